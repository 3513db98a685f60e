/*
 * Label control, created either empty or at a position. Its text, alignment and show-as-label flag
 * are read and written on the underlying Label, and resetLabel clears the text to null.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.IControlOrGroupContainer;
import com.calravio.webtop.server.fom.Label;

public class WFLabel extends WFVisibleControl implements IWFControlFactory
{
	WFLabel( final IControlOrGroupContainer a_container )
	{
		super(a_container, new Label());
	}

	WFLabel( final IControlOrGroupContainer a_container, final WFPosition a_position )
	{
		super(a_container, new Label(a_position.getPosition()));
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

	/**
	 * The alignment is converted to its form-model value by getFOMFieldAlignment before it is
	 * stored.
	 */
	public void setAlignment( final WFFieldAlignment a_fieldAlignment)
	{
		( (Label) getControlOrGroup() ).setFieldAlignment(getFOMFieldAlignment( a_fieldAlignment));
	}

	public void resetLabel()
	{
		getControlOrGroup().setLabel(null);
	}

	public void setShowAsLabel(final Boolean a_asLabel)
	{
		((Label)getControlOrGroup()).setShowAsLabel(a_asLabel);
	}
}
