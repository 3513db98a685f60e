package com.calravio.webtop.server.fom.compiler.dhtml;

import com.calravio.webtop.server.util.Rectangle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DHTMLContainer 
{
	private final IDHTMLContainer m_delegator;

	private List<DHTMLWidget> m_widgets = new ArrayList<>();

	public DHTMLContainer(IDHTMLContainer a_delegator)
	{
		m_delegator = a_delegator;
	}

	public void addWidget(DHTMLWidget a_widget)
	{
		m_widgets.add(a_widget);

		// The widget points back to the delegating container, not to this helper.
		a_widget.setContainer(m_delegator);
	}

	public void removeWidget(DHTMLWidget a_widget)
	{
		m_widgets.remove(a_widget);
	}
	
	final List<DHTMLWidget> getWidgets()
	{
		return m_widgets;
	}

	/**
	 * Returns a copy ordered by row, then column; widgets without a position are placed after
	 * all positioned widgets and keep their relative order.
	 */
	public List<DHTMLWidget> getSortedWidgets()
	{
		List<DHTMLWidget> sortedList = new ArrayList<>(m_widgets);

		Collections.sort(sortedList, new Comparator<DHTMLWidget>()
		{
			public int compare(DHTMLWidget a_widget0, DHTMLWidget a_widget1)
			{
				if ((a_widget0 instanceof DHTMLWidget)
						&& (a_widget1 instanceof DHTMLWidget))
				{
					Rectangle rectangle0 = a_widget0.getPosition();
					Rectangle rectangle1 = a_widget1.getPosition();

					int result = 0;

					if ((rectangle0 != null) && (rectangle1 != null))
					{
						// Rows are compared first, then columns.
						result = Integer.compare(rectangle0.getRow(), rectangle1.getRow());
						if (result == 0)
							result = Integer.compare(rectangle0.getColumn(), rectangle1.getColumn());
					}
					else if (rectangle0 != null)
						result = -1;
					else if (rectangle1 != null)
						result = 1;

					// The Collections documentation says the
					// comparator should be consistent with equals;
					// however, we do not take the captions into
					// account.
					return result;
				}
				else
					throw new ClassCastException(
							"Cannot compare this type of object");
			}
		});

		return sortedList;
	}

	/**
	 * Each widget adds itself and any nested widgets to the set.
	 */
	public void addAllWidgetsTo(DHTMLWidgetSet a_widgetSet)
	{
		Iterator iter = getWidgets().iterator();
		while (iter.hasNext())
		{
			DHTMLWidget widget = (DHTMLWidget)iter.next();
			widget.addAllWidgetsTo(a_widgetSet);
		}
	}
	
	public int getNumberOfWidgets()
	{
		return m_widgets.size ();
	}
	
	public DHTMLWidget getWidget (int a_widgetIndex)
	{
		return m_widgets.get (a_widgetIndex);
	}
}
