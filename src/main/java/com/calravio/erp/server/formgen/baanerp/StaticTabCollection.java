/*
 * Builds the tabs of a static form onto a canvas. build picks the path by tab count: a lone tab is
 * rendered straight onto the canvas, and otherwise each tab is wrapped in its own WFTab.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.webtopform.WFCanvas;

import java.util.Iterator;

class StaticTabCollection extends TabCollection
{

	final void initialize(SessionDefinition a_sessDef)
	{
		// Must run before tabs are added, because addTab hands this reference on to each tab.
		setSessDefReference(a_sessDef);
	}

	/**
	 * Adds static tabs to the card.
	 * 
	 * @param a_wfCanvas
	 * @throws FormParseException
	 */
	final void buildMultipleTabs(WFCanvas a_wfCanvas) throws FormParseException
	{
		// STATIC
		Iterator iter = getTabInfos().iterator();
		while (iter.hasNext())
		{
			TabInfo tab = (TabInfo) iter.next();
			buildOneMultiTab(a_wfCanvas, tab);
		}
	}

	final void buildSingleTab(WFCanvas a_wfCanvas) throws FormParseException
	{
		TabInfo singleTabInfo = getSingleTab();
		// Null when no tab matches the session's representation and there is no repeating group;
		// nothing is built then.
		if (singleTabInfo != null) 
		{
			singleTabInfo.build(a_wfCanvas);
		}
	}

	final void build(WFCanvas a_wfCanvas) throws FormParseException
	{
		Contract.require(!Contract.isOff() && hasNoTabs() ? "a tab collection must always have at least one tab" : null);
		if (hasSingleTab())
		{
			buildSingleTab(a_wfCanvas);
		}
		else
		{
			buildMultipleTabs(a_wfCanvas);
		}
	}
}
