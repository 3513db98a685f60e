/*
 * Keeps an ordered list of widgets for an IContainer, the delegator, and stamps that delegator on
 * each widget as it is added. It can return a copy sorted by row and then column, and it passes a
 * WidgetSet to every widget in insertion order so each can add itself or its parts.
 */
package com.calravio.webtop.server.fom.compiler.widget;

import com.calravio.webtop.server.util.Rectangle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WidgetContainer 
{
	private final IContainer m_delegator;
	private List<Widget> m_widgets = new ArrayList<Widget>();
	
	public WidgetContainer(IContainer a_delegator)
	{
		m_delegator = a_delegator;
	}
	
    public void addWidget(Widget a_widget)
	{
		// Duplicates are not checked, so adding the same widget twice lists it twice.
		m_widgets.add(a_widget);
		a_widget.setContainer(m_delegator);
	}
	
	public void removeWidget(Widget a_widget)
	{
		// Removes only the first equal entry and leaves the widget's container as it was.
		m_widgets.remove(a_widget);
	}
	
	/**
	 * Returns the live list, so changes made by callers in this package alter the container.
	 */
	final List<Widget> getWidgets()
	{
		return m_widgets;
	}

	/**
	 * Sorts a copy by row, then column; widgets without a position are placed after all positioned
	 * widgets and keep their relative order.
	 */
	public List<Widget> getSortedWidgets()
	{
		List<Widget> sortedList = new ArrayList<Widget>(m_widgets);
		Collections.sort(sortedList, new Comparator<Widget>() 
		{
			public int compare(Widget a_widget0, Widget a_widget1) 
			{
				if((a_widget0 instanceof Widget) && (a_widget1 instanceof Widget))
				{
					Rectangle rectangle0 = (a_widget0).getPosition();
					Rectangle rectangle1 = (a_widget1).getPosition();
					int indexDelta = 0;
					
					if(rectangle0 != null && rectangle1 != null)
					{
						// For widgets at row 2 column 5 and row 2 column 1, the row delta is 0 and
						// the column delta is 4, so the second widget sorts first.
						indexDelta = rectangle0.getRow() - rectangle1.getRow();
						if(indexDelta == 0)
							indexDelta = rectangle0.getColumn() - rectangle1.getColumn();
					}
					else if (rectangle0 != null)
						indexDelta = -1;
					else if (rectangle1 != null)
						indexDelta = 1;
 					return indexDelta;
				}
				else
				{
					throw new ClassCastException("Cannot compare this type of object");
				}
			}
		});
		return sortedList;
	}
	
	public void addAllWidgetsTo(WidgetSet a_widgetSet)
	{
		// Uses insertion order, not the sorted order from getSortedWidgets.
		for (final Widget widget : getWidgets()) 
		{
			widget.addAllWidgetsTo(a_widgetSet);
		}
	}
	
	public int getNumberOfWidgets()
	{
		return m_widgets.size();
	}
	
	public Widget getWidget(int a_widgetIndex)
	{
		// Throws IndexOutOfBoundsException for an index outside zero to size minus one.
		return m_widgets.get(a_widgetIndex);
	}
}
