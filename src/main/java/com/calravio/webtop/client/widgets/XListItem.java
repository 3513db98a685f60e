package com.calravio.webtop.client.widgets;

import com.calravio.webtop.client.Base64;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;

/**
 * Represents a list item
 *
 */
public class XListItem implements Cloneable
{
	private String m_text;
	protected String m_value;
	private int m_intValue;
	private boolean m_visible = true;
	private JCheckBox m_checkBox;
	private ImageIcon m_icon;

	/**
	 * intValue is an integer value for this item, as compared to String value.
	 */
	protected int getIntValue()
	{
		return m_intValue;
	}

	/**
	 * text is the display text for this item.
	 */

	public String getText()
	{
		return m_text;
	}

	/**
	 * value is the string value for this item, as compared to intvalue.
	 */

	public String getValue()
	{
		return m_value;
	}


	/**
	 * visible is the visibility of this item. Necessary for filtering/
	 */
	protected boolean isVisible() {
		return m_visible;
	}

	/**
	 * visible is the visibility of this item. Necessary for filtering/
	 */
	protected void setVisible(boolean a_visible) {
		m_visible = a_visible;
	}

	/**
	 * Creates a new ListItem with the given value and text.
	 */
	public XListItem(String a_value, String a_text)
	{
		m_value = a_value;
		try
		{
			m_intValue = Integer.parseInt(a_value);
		}
		catch (Exception e)
		{
			// Values that are not integers, including null, get 999 as their integer value.
			m_intValue = 999;
		}
		m_text = a_text;
	}

	public XListItem(String a_value, String a_text, String a_base64EncodedImage)
	{
		this(a_value, a_text);
		// The image string must be Base64 image bytes.
		byte[] bytes = Base64.decode(a_base64EncodedImage);
		setIcon(new ImageIcon(bytes));
	}

	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	/**
	 * toString defines how an item gets printed, and in this case we print text.
	 */

	public String toString()
	{
		return m_text;
	}

	protected JCheckBox getCheckBox()
	{
		// Created lazily and then kept, so later text changes are not reflected in the checkbox.
		if (m_checkBox == null)
		{
			m_checkBox = new JCheckBox();
			m_checkBox.setText(m_text);
		}
		return m_checkBox;
	}

	public void setIcon(ImageIcon a_icon)
	{
		this.m_icon = a_icon;
	}

	public ImageIcon getIcon()
	{
		return m_icon;
	}
}
