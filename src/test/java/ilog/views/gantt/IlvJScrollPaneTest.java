/*
 * Lays out an IlvJScrollPane holding a 50-pixel-tall view in a 200 by 300 pane and checks the
 * vertical scroll state it then reports. The maximum position and the extent both equal the
 * viewport height. Listeners hear exactly a max change followed by an extent change, with no
 * position change.
 */
package ilog.views.gantt;

import static org.junit.Assert.assertEquals;

import ilog.views.gantt.event.VerticalScrollEvent;
import ilog.views.gantt.event.VerticalScrollListener;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.junit.Test;

/**
 * The scroll pane of the chart rows: the vertical scroll state it reports after the pane is laid
 * out anew at another size.
 */
public class IlvJScrollPaneTest
{
	@Test
	public void aTallerPaneOverAShortViewReportsItsNewExtent()
	{
		final JPanel rows = new JPanel();
		// The view's preferred height of 50 is shorter than the viewport will be, so the whole
		// view fits.
		rows.setPreferredSize(new Dimension(100, 50));
		final IlvJScrollPane pane = new IlvJScrollPane(rows);
		final List<String> heard = new ArrayList<String>();
		pane.addVerticalScrollListener(new VerticalScrollListener() {
			public void verticalPositionChanged(VerticalScrollEvent a_event)
			{
				heard.add("position");
			}

			public void maxVerticalPositionChanged(VerticalScrollEvent a_event)
			{
				heard.add("max");
			}

			public void verticalExtentChanged(VerticalScrollEvent a_event)
			{
				heard.add("extent");
			}
		});

		pane.setSize(200, 300);
		pane.doLayout();

		assertEquals(pane.getViewport().getHeight(), pane.getMaxVerticalPosition());
		assertEquals(pane.getViewport().getHeight(), pane.getVerticalExtent());
		// The order max then extent and the lack of a position event are both part of what is
		// checked.
		assertEquals("[max, extent]", heard.toString());
	}
}
