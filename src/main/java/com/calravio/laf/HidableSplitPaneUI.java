/*
 * Split pane look whose divider shows tiled line images and a thumb image only while the mouse is
 * over it and the pane is enabled, and is painted solid white otherwise. The Divider's mouse
 * listener sets a hover flag and repaints, and paint reads that flag together with the
 * orientation. The same Divider class serves as both the normal and the non-continuous layout
 * divider. During non-continuous dragging, the drag indicator is drawn by tiling another line
 * image along the last drag location.
 */
package com.calravio.laf;

import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Split pane UI whose divider is painted blank until the mouse hovers over it,
 * at which point the drag handle images are revealed.
 */
public class HidableSplitPaneUI extends BasicSplitPaneUI {

	public class Divider extends BasicSplitPaneDivider {

		private boolean m_mouseIsOverDivider = false;

		public Divider(BasicSplitPaneUI ui) {
			super(ui);

			// Track whether the mouse is over the divider, so paint can show
			// the handle images while hovering and hide them otherwise.
			this.addMouseListener(new MouseAdapter() {
			    public void mouseEntered(MouseEvent e) {
			    	m_mouseIsOverDivider = true;
			        Divider.this.repaint();
			    }
			    public void mouseExited(MouseEvent e) {
			    	m_mouseIsOverDivider = false;
			        Divider.this.repaint();
			    }
			});
		}

		public void paint(Graphics g) {

			// Orientation 0 is JSplitPane.VERTICAL_SPLIT, a horizontal bar: the line image repeats
			// every 8 pixels across it, and the do-while paints at least once, so width 20 gives
			// tiles at 0, 8 and 16; the thumb is placed 23 pixels left of centre.
			if (getOrientation() == 0 &&  m_mouseIsOverDivider && splitPane.isEnabled()) {
				final Image line = ResourceFactory.makeIcon("laf/icons/splitter_line.png").getImage();
				final Image thumb = ResourceFactory.makeIcon("laf/icons/splitter.png").getImage();

				int x = 0;
				do {
					g.drawImage(line, x, 0, null);
					x += 8;
				} while (x <= getWidth());

				x = (getWidth() / 2) - 23 ;
				g.drawImage(thumb, x, 0, null);
			}

			if (getOrientation() == 1 &&  m_mouseIsOverDivider && splitPane.isEnabled()) {
				final Image line = ResourceFactory.makeIcon("laf/icons/splitter_line_vert.png").getImage();
				final Image thumb = ResourceFactory.makeIcon("laf/icons/splitter_vert.png").getImage();

				int y = 0;
				do {
					g.drawImage(line, 0 , y, null);
					y += 8;
				} while (y <= getHeight());

				y = (getHeight() / 2 ) - 23 ;
				g.drawImage(thumb, 0, y, null);
			}

			if(!m_mouseIsOverDivider || !splitPane.isEnabled() ) {
				g.setColor(Color.WHITE);
				g.fillRect(0,0,getWidth(), getHeight());
			}
		}

	}

	public void installUI (JComponent c){
		super.installUI(c);
	    c.setBorder(new EmptyBorder(0,0,0,0));

	}

	public void installDefaults(){
	    super.installDefaults();
	    // 8 matches the 8-pixel tile step used when painting, and the divider's own size is set to
	    // match the UI field.
	    dividerSize = 8;
	    divider.setDividerSize( 8 );
	}

	public void uninstallUI(JComponent c) {
		super.uninstallUI(c);
	}

	public BasicSplitPaneDivider createDefaultDivider() {
		return new Divider( this );
	}

	protected Component createDefaultNonContinuousLayoutDivider() {
		return new Divider( this );
	}

	public void finishedPaintingChildren( JSplitPane jc, java.awt.Graphics g ) {
		// Only paints while a non-continuous drag is in progress, marked by a last drag location
		// other than -1.
		if( jc == splitPane && getLastDragLocation() != -1 && !isContinuousLayout() && !draggingHW  ) {

			final Dimension size = splitPane.getSize();
			int y, x;
			Image line;

			if (getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
				line = ResourceFactory.makeIcon("laf/icons/commonui/splitter_line_vert.png").getImage();
				y = 0;
				do {
					g.drawImage(line, getLastDragLocation() , y, null);
					y += 8;
				} while (y <= size.height - 1);
			} else {
			    line = ResourceFactory.makeIcon("laf/icons/commonui/splitter_line_hor.png").getImage();
			    x = 0;
				do {
					g.drawImage(line, x, getLastDragLocation(), null);
					x += 8;
				} while (x <= size.width - 1);
			}
		}
	}
}
