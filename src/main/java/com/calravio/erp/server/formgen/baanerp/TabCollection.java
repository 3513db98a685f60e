package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.webtopform.IWFContainerFactory;
import com.calravio.webtop.server.webtopform.WFCanvas;
import com.calravio.webtop.server.webtopform.WFCommandArea;
import com.calravio.webtop.server.webtopform.WFTab;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered list of tabs for one session; each added tab takes the collection's session definition.
 */
abstract class TabCollection extends InfoObject
{

	private final List<TabInfo> m_tabInfos = new ArrayList<TabInfo>();

	/**
	 * Counter for default tab labels; it starts at 1 and only goes up when a tab has no label of
	 * its own.
	 */
	private int m_tabCnt = 1;

	abstract void initialize(SessionDefinition a_sessDef);

	/**
	 * Adds a tab
	 * 
	 * @param a_tabInfo
	 */
	final void addTab(TabInfo a_tabInfo)
	{
		m_tabInfos.add(a_tabInfo);
		// The tab takes the reference set at this moment, so the collection must be initialized
		// before tabs are added.
		a_tabInfo.setSessDefReference(getSessDefReference());
	}

	/**
	 * Get's the first tab in the collection which matches the representation of
	 * the collection. If no tab matches, the first tab is returned when there
	 * is a repeating group, otherwise null.
	 * 
	 * @return a TabInfo that builds a Define Session.
	 */
	final TabInfo getSingleTab()
	{
		TabInfo singleTabInfo = null;
		// Returns the first matching tab in insertion order; later matches are ignored.
		for (TabInfo tabInfo : getTabInfos())
		{
			if (tabInfo.matchesRepresentation())
			{
				singleTabInfo = tabInfo;
				break;
			}
		}
		if (singleTabInfo == null && hasRepeatingGroup())
		{
			singleTabInfo = getFirstTab();
		}
		return singleTabInfo;
	}

	/**
	 * Adds multiple tabs in the configured TabCollection to the WFCard.
	 * 
	 * @param a_wfCanvas
	 * @throws FormParseException
	 */
	abstract void buildMultipleTabs(WFCanvas a_wfCanvas) throws FormParseException;

	/**
	 * Adds a single tab in the configured TabCollection to the WFCard.
	 * 
	 * @param a_wfCanvas
	 * @throws FormParseException
	 */
	abstract void buildSingleTab(WFCanvas a_wfCanvas) throws FormParseException;

	abstract void build(WFCanvas a_wfCanvas) throws FormParseException;

	final List<TabInfo> getTabInfos()
	{
		return m_tabInfos;
	}

	/**
	 * Gets the first TabInfo in the TabCollection.
	 * 
	 * @return the first TabInfo if it exists
	 */
	final TabInfo getFirstTab()
	{
		if (m_tabInfos != null && m_tabInfos.size() > 0)
		{
			return m_tabInfos.get(0);
		}
		return null;
	}

	/**
	 * Shows if the TabCollection has zero tabs. A TabCollection must always
	 * contain at least one tab.
	 * 
	 * @return true if no tabs exist
	 */
	final boolean hasNoTabs()
	{
		return m_tabInfos.size() == 0;
	}

	/**
	 * Shows if the TabCollection contains just one tab.
	 * 
	 * @return true if the TabCollections consists of one tab
	 */
	boolean hasSingleTab()
	{
		return m_tabInfos.size() == 1;
	}

	/**
	 * Shows if the TabCollection contains multiple tabs.
	 * 
	 * @return true if there are multiple tabs in the Tab Collectionse
	 */
	boolean hasMultipleTabs()
	{
		return m_tabInfos.size() > 1;
	}

	/**
	 * Builds the group and print tabs in the TabCollection.
	 * 
	 * @param a_wfContainerFactory
	 * @param a_tabInfo
	 * @throws FormParseException
	 */
	final void buildAreas(IWFContainerFactory a_wfContainerFactory, TabInfo a_tabInfo) throws FormParseException
	{
		// Command areas are only added when there are several tabs; a single tab gets none here.
		if (hasMultipleTabs())
		{
			SessionDefinition sesDef = getSessDefReference();
			CommandCollection cmdCol = a_tabInfo.getTabCommandCollection();
			CommandCollection.SortedSubset cmdSet = new CommandCollection.SortedSubset(cmdCol,
					BindType.GROUP);

			if (cmdSet.size() > 0)
			{
				sesDef.buildAreaUnder(a_wfContainerFactory, WFCommandArea.AreaType.SESSION_TAB,
						cmdSet);
			}
			// Group commands are placed before print-group commands, and an empty subset adds no
			// area.
			cmdSet = new CommandCollection.SortedSubset(cmdCol, BindType.PRINT_GROUP);
			if (cmdSet.size() > 0)
			{
				sesDef.buildAreaUnder(a_wfContainerFactory, WFCommandArea.AreaType.PRINT_TAB,
						cmdSet);
			}
		}
	}

	/**
	 * @param a_wfCanvas
	 * @param a_tabInfo
	 * @throws FormParseException
	 */
	final WFTab buildOneMultiTab(WFCanvas a_wfCanvas, TabInfo a_tabInfo)
			throws FormParseException
	{
		WFTab.Box box = WFTab.Box.NOBOX;
		if (a_tabInfo.hasGroupBox())
		{
			box = WFTab.Box.SHOWBOX;

		}
		WFTab wfTab = a_wfCanvas.creaddWFTab(a_tabInfo.getSubGroupsNextToEachOther(), box);

		// A check box is only set when the tab also shows a group box.
		if (a_tabInfo.hasCheckBox() && a_tabInfo.hasGroupBox())
		{
			wfTab.setCheckBox(a_tabInfo.getCheckBoxLabel(), a_tabInfo.getCheckBoxWFDataSource());
		}

		String tabLabel = a_tabInfo.getLabel();
		if (tabLabel == null)
		{
			// Unlabeled tabs are numbered by how many unlabeled tabs came before, for example
			// "Form 1", "Form 2", even between labeled ones.
			tabLabel = "Form " + m_tabCnt;
			m_tabCnt++;
		}
		wfTab.setLabel(tabLabel);

		// The tab content is built before its command areas, so the areas are added after the
		// content.
		a_tabInfo.build(wfTab);
		buildAreas(wfTab, a_tabInfo);
		return wfTab;
	}

}
