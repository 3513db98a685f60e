/*
 * A JMenu used as a toolbar button: it reports a fixed height, works out how much width its label
 * may use, caches a shortened label, and builds the component name used in GUI tests. The
 * constructor also passes the menu to a MenuScroller.
 */
package com.calravio.webtop.client;

import com.calravio.webtop.client.toplevelmenu.MenuScroller;
import com.calravio.webtop.util.StringUtil;

import javax.swing.JMenu;

/**
 * Provides common shared logic for all buttons in toolbar.
 */
public class MenuButton extends JMenu implements ITextIdentifyableButton
{
	public static final String NAME_PREFIX = "_tb_";
	private static final int BUTTON_HEIGHT = 20;
	private static final int DROPDOWN_ICON_WIDTH = 16;
	private static final int PADDING = 5;

	private String description = "";
	private String shortText = null;
	private String testId;
	private String m_testingName = "";

	public MenuButton(String menutext,String ident)
	{
		super(menutext);
		testId = ident;
		new MenuScroller(this);
	}

	public int getHeight()
	{
		return BUTTON_HEIGHT;
	}

	public void setDescription(String descritpion)
	{
		this.description = descritpion;
	}

	public String getDescription()
	{
		return this.description;
	}

	public boolean isTextButton()
	{
		return !StringUtil.isEmpty(this.getText());
	}

	public int getMaxTextPixels(int totalPixels)
	{
		// Subtracts padding on both sides and the dropdown icon width. For example, 100 total
		// pixels leaves 100 - 10 - 16 = 74 for text.
		return totalPixels - PADDING*2 - DROPDOWN_ICON_WIDTH;
	}

	public String getShortenedText()
	{
		// On the first call without a stored value, the current text is taken once and kept. Later
		// text changes show here only after setShortenedText. Storing null makes the next call
		// read the text again.
		if ( shortText == null )
			shortText = this.getText();

		return shortText;
	}

	public void setShortenedText(String text)
	{
		shortText = text;
	}

	public boolean isShrinkingToolTipRequired()
	{
		return true;
	}

	public String getName()
	{
		// With testId "file" and testing name "open" this gives "file_tb_open". Before
		// setTestingName is called, the name ends in "_tb_".
		return testId+NAME_PREFIX+m_testingName;
	}

	public void setTestingName(String a_testingName)
	{
		m_testingName = a_testingName;
	}
}
