package com.calravio.laf;

import java.io.Serializable;

import javax.swing.Icon;

/**
 * The Class SSAIconFactory.
 */
public class SSAIconFactory implements Serializable, IIconFactory
{

	/** The s_check box icon. */
	protected static Icon s_checkBoxIcon = null;
	
	/** The s_radio button icon. */
	protected static Icon s_radioButtonIcon = null;

	/** The s_bidi menu arrow icon. */
	protected static Icon s_bidiMenuArrowIcon = null;
	
	/* (non-Javadoc)
	 * @see com.calravio.laf.IIconFactory#getCheckBoxIcon()
	 */
	@Override
	public Icon getCheckBoxIcon ()
	{
		// Each icon is created on first request and, because the fields are static, shared by
		// every factory instance.
		if (s_checkBoxIcon == null) 
		{
			s_checkBoxIcon = new SSACheckBoxIcon ();
		}
		return s_checkBoxIcon;
	}
	
	/* (non-Javadoc)
	 * @see com.calravio.laf.IIconFactory#getRadioButtonIcon()
	 */
	@Override
	public Icon getRadioButtonIcon ()
	{
		if (s_radioButtonIcon == null) 
		{
			s_radioButtonIcon = new RadioButtonIcon ();
		}
		return s_radioButtonIcon;
	}

	/* (non-Javadoc)
	 * @see com.calravio.laf.IIconFactory#getBidiMenuArrowIcon()
	 */
	@Override
	public Icon getBidiMenuArrowIcon ()
	{
		if (s_bidiMenuArrowIcon == null) 
		{
			s_bidiMenuArrowIcon = new BidiMenuArrowIcon ();
		}
		return s_bidiMenuArrowIcon;
	}
}
