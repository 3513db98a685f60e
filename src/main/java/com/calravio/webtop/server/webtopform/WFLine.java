/*
 * Line control, created either empty or at a position. Its text, alignment and vertical flag are
 * written on the underlying Line, and resetLabel clears the text to null.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.IControlOrGroupContainer;
import com.calravio.webtop.server.fom.Line;

public class WFLine extends WFVisibleControl implements IWFControlFactory
{
	WFLine( final IControlOrGroupContainer a_container )
	{
		super(a_container, new Line());
	}

	WFLine( final IControlOrGroupContainer a_container, final WFPosition a_position )
	{
		super(a_container, new Line(a_position.getPosition()));
	}

	public String getLabel()
	{
		String result = null;
		// Returns null when no control is attached instead of failing.
		if (getControlOrGroup() != null)
			result = getControlOrGroup().getLabel();
		return result;
	}

	public void setLabel(final String a_label)
	{
		getControlOrGroup().setLabel(a_label);
	}

	public void setAlignment( final WFFieldAlignment a_fieldAlignment)
	{
		( (Line) getControlOrGroup() ).setFieldAlignment(getFOMFieldAlignment( a_fieldAlignment));
	}

	/**
	 * The flag goes straight to the Line; true makes it a vertical line.
	 */
	public void setVertical( final boolean isVertical )
	{
		( (Line) getControlOrGroup() ).setVerticalLine( isVertical );
	}

	public void resetLabel()
	{
		getControlOrGroup().setLabel(null);
	}

}
