/*
 * Extends the Swing tabbed pane so that listeners can veto a tab change before it happens and are
 * told about it afterwards, and so that callers can tell user-driven changes from programmatic
 * ones. Each tab holds a TabPage wrapping an XContainer. Pages are also kept in a table keyed by
 * their original index, the tab count when they were added, so they can still be found after
 * earlier tabs are removed. The custom selection model drives both the veto flow and a single-page
 * mode, in which the tab strip is hidden and the page's container sits directly in the pane's
 * parent.
 */
package com.calravio.webtop.client.widgets;

import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.FrameworkReferent;
import com.calravio.webtop.client.ICustomizeHandler;
import com.calravio.webtop.client.init.Webtop;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.DefaultSingleSelectionModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SingleSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

public class XTab extends JTabbedPane
                        implements MouseListener, MouseMotionListener, FrameworkReferent
{
	/**
	 * Selection model installed by the XTab constructor. As an inner class, it reads and writes
	 * the enclosing pane's flags, page table and parent container.
	 */
	public class SingleSelectionModelExt extends DefaultSingleSelectionModel
	{
	    private String m_modelType = "";
		/**
		 * The subset of registered change listeners that also take part in the before/after
		 * tab-change protocol.
		 */
		private List<TabChangeListener> m_tabChangeListener = new ArrayList<TabChangeListener>();
	    
        @Override
        public void addChangeListener(ChangeListener l)
        {
        	// Listeners implementing TabChangeListener are kept in both lists, so they also
        	// receive ordinary change events from the superclass.
        	if (l instanceof TabChangeListener)
        		m_tabChangeListener.add((TabChangeListener)l);
            super.addChangeListener(l);
        }
        
        @Override
        public void removeChangeListener(ChangeListener l)
        {
        	if (l instanceof TabChangeListener) m_tabChangeListener.remove(l);
            super.removeChangeListener(l);
        }
        
        public void setSelectedIndex(int index)
		{
    		// The user flag is derived from m_programmaticSetSelectedIndexCall, which only
    		// setSelectedPage sets.
    		m_lastTabChangeCausedByUser = !m_programmaticSetSelectedIndexCall;
    		boolean callSuper = true;
			int previousIndex = getSelectedIndex();
        	// Every TabChangeListener is asked, even after one returns false, because &= evaluates
        	// its right side each time; any false vetoes the change. The after hooks run whether
        	// or not the change happened, with the old index and the requested index.
        	for (TabChangeListener tabChangeListene : m_tabChangeListener)
        	{
        		callSuper &= tabChangeListene.beforeTabChange(XTab.this, getModel(), index);
        	}
        	if (callSuper)
        	{
        		super.setSelectedIndex(index);
        	}
        	for (TabChangeListener tabChangeListene : m_tabChangeListener)
        	{
        		tabChangeListene.afterTabChange(XTab.this, previousIndex, index);
        	}
		}
        
        /**
         * Changes the selection directly: no listener is consulted and the user flag keeps its
         * value.
         */
        public void setSelectedIndexWithoutCallingBeforeTabChangeFirst(int index)
		{
        	super.setSelectedIndex(index);
		}
 
        // Shows only the given tab page's container, placed directly in the parent container.
        private void selectPageForMaxTabsIs1(TabPage a_tabPage)
        {
            // Inside an XGroup, the container goes in column 0 of the group's last row and fills
            // both directions with full weight. Any other parent simply receives it with its
            // layout's defaults.
            if (m_parentContainer instanceof XGroup)
            {
                GridBagConstraints constr = new GridBagConstraints();
                constr.anchor = GridBagConstraints.FIRST_LINE_START;
                constr.ipadx = 5;
                constr.weightx = 1.0;
                constr.weighty = 1.0;
                constr.fill = GridBagConstraints.BOTH;
                constr.gridy = ((XGroup)m_parentContainer).getNumberOfRows() - 1;
                constr.gridx = 0;
                constr.gridwidth = 1;
                constr.gridheight = 1;
                m_parentContainer.add(a_tabPage.m_container, constr);
            }
            else
                m_parentContainer.add(a_tabPage.m_container);
        }        
        
        /**
         * A maximum of 1 switches to single-page mode: all change listeners on this model are
         * dropped, the tab pane is hidden, its parent is remembered and the first page's container
         * is moved into that parent. Any other maximum removes tabs from the end until at most
         * that many remain. Example: five tabs with maximum 3 hides index 4, then index 3.
         */
        public void setMaximumTabPages(int a_max)
        {
            if (a_max == 1)
            {
                m_maxTabsIs1 = true;
                ChangeListener[] cls = getChangeListeners();
                for (int i = 0; i < cls.length; i++)
                    removeChangeListener(cls[i]);
                setVisible(false);
                // Captured before any page container is added, since later selections add and
                // remove page containers in this same parent.
                m_parentContainer = getParent();
                selectPageForMaxTabsIs1(getPageAt(0));
            }
            else
            {
                int noTabs = getTabCount();
                for (int i = noTabs; i > a_max; i--)
                   hideTabPage(i - 1);
            }
        }


        public void setType(String a_modelType)
        {
            m_modelType = a_modelType;
        }

        public String getType()
        {
            return m_modelType;
        }
        
        public boolean isTabEnabled(int i)
        {
            return isEnabledAt(i);
        }
        
        public void setTabEnabled(int i, boolean a_enabled)
        {
            setEnabledAt(i, a_enabled);
        }
        
        public List<Command> getCommandsAtTabPage(int a_index) 
        {
            return getPageAt(a_index).getCommands();
        }
        
        public String getContainerIdAtTabPage(int a_index)
        {
            return getPageAt(a_index).getContainerId();
        }

        public int getOriginalIndexOfSelectedPage()
        {
            return getOrignalIndexOfPage(getSelectedIndex());
        }
        
        /**
         * Maps a current tab index to the tab count at the moment that page was added. The
         * component at that index must be a TabPage.
         */
        public int getOrignalIndexOfPage(int pageIndex)
        {
            TabPage page = (TabPage) getComponentAt( pageIndex );
            return page.m_originalIndex;
        }
        
        /**
         * Looks up the page by original index and selects it as a programmatic change; an unknown
         * index selects nothing.
         */
        public void setSelectedPageByOriginalIndex(int a_orignalIndex)
        {
            TabPage page = getPageByOriginalIndex(a_orignalIndex);
            setSelectedPage(page);
        }

        public void setSelectedPageAt(int a_index)
        {
            TabPage page = getPageAt(a_index);
            setSelectedPage(page);
        }

		private void setSelectedPage(TabPage page)
		{
			// Marks the change as programmatic, so setSelectedIndex, reached through
			// setSelectedComponent, records it as not caused by the user.
			m_programmaticSetSelectedIndexCall = true;
            if (page != null)
            {
                if (!m_maxTabsIs1)
                    setSelectedComponent(page);
                else
                {
                    setSelectedComponent(page);
                    // In single-page mode only one page container may sit in the parent, so any
                    // page container currently there is removed before the chosen one is added.
                    for (TabPage shown : m_pagesByOriginalIndex.values())
                        if (shown.m_container != null && shown.m_container.getParent() == m_parentContainer)
                            m_parentContainer.remove(shown.m_container);
                    selectPageForMaxTabsIs1(page);
                }
            }
			m_programmaticSetSelectedIndexCall = false;
		}
        
        public XTab getXTab()
        {
            return XTab.this; 
        }

        /**
         * Moves to the next enabled tab, wrapping from the last tab to the first. The cycle
         * counter stops the loop after two wraps, so if no tab is enabled it ends on index 0 and
         * selects that tab anyway. Example: with four tabs, 3 selected, tab 0 disabled and tab 1
         * enabled, index 1 is selected. The change goes through setSelectedIndex, so the veto
         * listeners apply.
         */
        public void selectNextTab()
        {
            int index = getSelectedIndex();
            int count = getXTab().getTabCount();
            int cycle = 0;
            int nextIndex = index+1;
            if (index == count-1)
                nextIndex = 0;
            
            while ( !isTabEnabled(nextIndex) && (cycle<2))
            {
                if (nextIndex == count-1)
                {
                    nextIndex = 0;
                    ++cycle;
                }
                else
                    ++nextIndex;
            }
            setSelectedIndex(nextIndex);
        }
        
        /**
         * Mirror of selectNextTab, wrapping from the first tab to the last. If no tab is enabled,
         * it ends on the last index.
         */
        public void selectPreviousTab()
        {
            int index = getSelectedIndex();
            int count = getXTab().getTabCount();
            
            int cycle = 0;
            int prevIndex = index-1;
            if (index == 0)
                prevIndex = count-1;
            
            while ( !isTabEnabled(prevIndex) && (cycle<2))
            {
                if (prevIndex == 0)
                {
                    prevIndex = count-1;
                    ++cycle;
                }
                else
                    --prevIndex;
            }
            setSelectedIndex(prevIndex);
        }
	}

	/**
	 * Tab content panel holding one XContainer, its commands and its container id. It finds its
	 * own tab by component identity, so its methods keep working after other tabs move.
	 */
	public class TabPage extends JPanel
	{
	    List<Command> m_commands = new ArrayList<Command>();
        /**
         * Stays "-1" when the page is built without a container.
         */
        String m_containerId = "-1";
        XContainer m_container;        
        int m_originalIndex;
        boolean m_formAdded = false;
        
		public TabPage(XContainer a_container)
		{
		    this.setFocusable(false);
			this.setLayout(new BorderLayout());
            // Read before addTab appends this page, so it equals the index the page gets when
            // added at the end, and it stays fixed afterwards.
            m_originalIndex = getTabCount();
            if (a_container != null)
            {
                m_container = a_container;
                m_container.setOpaque(false);
                m_container.m_tabPage = this;
                this.add(a_container, BorderLayout.CENTER);
                m_containerId = a_container.getContainerId();
                // Registration only happens if customize was called before this page was built.
                if (m_customize && m_customizeHandler != null)
                    m_customizeHandler.registerWidget(this);
                if (m_scrollable)
                    makeScrollable();
            }
		}
		
        /**
         * Wraps the first child in a scroll pane unless it already is one; the pane then takes the
         * CENTER position of the BorderLayout.
         */
        public void makeScrollable()
        {
            if (getComponentCount() > 0 && !(getComponent(0) instanceof JScrollPane))
            {
                Component comp = getComponent(0);
                JScrollPane pane = LightScrollPane.createScrollPane(m_framework, comp);
                pane.setOpaque(false);
                pane.getViewport().setOpaque(false);
                this.add(pane, BorderLayout.CENTER);
            }
        }

        
        public XTab getXTab()
        {
            return XTab.this; 
        }
        
        /**
         * The form takes the CENTER position, and getForm later assumes it is child 0.
         */
        public void addForm(AbstractFormWidget a_form)
        {             
    		this.add(a_form, BorderLayout.CENTER);
            m_formAdded = true;
        }
        
        public AbstractFormWidget getForm()
        {
            if (m_formAdded)
            {
                return (AbstractFormWidget)getComponent(0);
            }            
            return null;
        }
        
        /**
         * Removes its own tab if it is still present. The page stays in the original-index table,
         * so lookups by original index still return it.
         */
        public void remove()
        {
            int tabIndex = indexOfComponent(this);
            if (tabIndex != -1)
                removeTabAt(tabIndex);
        }
		
		public void addCommand(Command a_command)
		{
		    m_commands.add(a_command);
		}
		
		public List<Command> getCommands()
		{
		    return m_commands;
		}
		
		public String getContainerId()
		{
		    return m_containerId;
		}

        public void setLabel(String a_label)
        {
            int tabIndex = indexOfComponent(this);
            if (tabIndex != -1)
                setTitleAt(tabIndex, a_label);
        }

        public int getOrginalIndex()
        {
            return m_originalIndex;
        }

        public boolean isSelected()
        {
            return getSelectedComponent() == this;
        }
	}
	
	/**
	 * beforeTabChange returns false to veto a change; afterTabChange runs even after a veto.
	 */
	public interface TabChangeListener extends ChangeListener
	{
		public boolean beforeTabChange(XTab a_tab, SingleSelectionModel a_model, int a_index);
		public void afterTabChange(XTab a_tab, int a_previousIndex, int a_index);
	}
    private boolean m_customize = false;
    private ICustomizeHandler m_customizeHandler;
    /**
     * Keyed by the tab count when each page was added, and removing tabs never deletes entries.
     * Because keys come from the current count, a page added after a removal can take a key
     * already in use and replace that entry.
     */
    private Hashtable<Integer,TabPage> m_pagesByOriginalIndex = new Hashtable<Integer,TabPage>();
    /**
     * Parent that receives page containers directly in single-page mode; it is captured by
     * setMaximumTabPages(1).
     */
    private Container m_parentContainer;
    private boolean m_maxTabsIs1 = false;
    /**
     * True unless the latest setSelectedIndex call ran inside setSelectedPage.
     */
    private boolean m_lastTabChangeCausedByUser = true;
	private boolean m_programmaticSetSelectedIndexCall = false;
    private final Framework m_framework;
    private boolean m_scrollable = false;
    
    //Use FW reference to switch tab organization depending on layout orientation.
    public XTab(Framework a_fw)
	{
    	m_framework = a_fw;
        // The extended model is installed before any tab exists, so every selection change goes
        // through its veto logic.
        setModel(new SingleSelectionModelExt());
        setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        setFocusable(true);
        ActionMap actionMap = SwingUtilities.getUIActionMap(this);
        // Removing these UI actions stops the paging keys from switching tabs.
        actionMap.remove("navigatePageUp");
        actionMap.remove("navigatePageDown");
        applyComponentOrientation(m_framework.getComponentOrientation());
        addMouseListener(this);
        addMouseMotionListener(this);
    }
    
    /**
     * Sets the flag so that pages created later also scroll, and wraps every existing page now.
     */
    public void makeScrollable()
    {
        m_scrollable = true;
        for (int i = 0; i < getTabCount(); i++)
        {
            TabPage page = getPageAt(i);
            page.makeScrollable();
        }
    }
    public Dimension getPreferredSize()
    {
    	Dimension dim = super.getPreferredSize();
    	// Enforces a preferred width of at least 300 pixels; the height is left as computed.
    	if (dim.width < 300)
        {
    		dim.width = 300;
        }
    	return dim;		
    }

    public TabPage addTabPage(String a_text, XContainer a_container)
    {
        TabPage page = new TabPage(a_container);
        
        // In GUI test mode, pages whose container has a form are named with the form's test id, an
        // underscore and the number of table entries so far.
        if (Webtop.inGuiTestMode() && a_container != null && a_container.getForm() != null)
        {
            page.setName(a_container.getForm().getTestId() + "_" + m_pagesByOriginalIndex.size());
        }
        
        // Keyed by the tab count before addTab, which matches the page's m_originalIndex.
        m_pagesByOriginalIndex.put(new Integer(getTabCount()), page);
        if (m_customize && a_container != null)
            a_container.setCustomizeLabel(a_text);
        super.addTab(a_text, page);
        return page;
    }

    public void customize(ICustomizeHandler a_handler)
    {
        m_customize = true;
        m_customizeHandler = a_handler;
    }
    
    public boolean lastTabChangeCausedByUser()
    {
        return m_lastTabChangeCausedByUser;
    }
    
    public void setEnabledAtByOriginalIndex(int a_originalIndex, boolean enabled)
    {
        // Unknown or removed pages give -1 and are ignored.
        int index  = getRealIndexByOriginalIndex(a_originalIndex);
        if (index != -1)
            setEnabledAt(index, enabled);
    }
    
    public TabPage getPageAt(int a_index)
    {
        return (TabPage)getComponentAt(a_index);
    }
    
    public TabPage getPageByOriginalIndex(int a_originalIndex)
    {
        return m_pagesByOriginalIndex.get(a_originalIndex);
    }
    
    public int getRealIndexByOriginalIndex(int a_originalIndex)
    {
        TabPage page = getPageByOriginalIndex(a_originalIndex);
        if (page != null)
            return indexOfComponent(page);
        return -1;
    }

    public void hideTabPage(int a_index)
    {
        // Takes a current tab index; getComponentAt throws for an index out of range rather than
        // returning null.
        TabPage page = getPageAt(a_index);
        if (page != null)
            page.remove();
    }

    public void hideTabPageByOriginalIndex(int a_originalIndex)
    {
        TabPage page = getPageByOriginalIndex(a_originalIndex);
        if (page != null)
            page.remove();
    }
	public void mouseClicked(MouseEvent e)
	{
	}
	public void mousePressed(MouseEvent e)
	{	
	}
	public void mouseReleased(MouseEvent e)
	{		
	}
	public void mouseEntered(MouseEvent e)
	{		
		// Entering, leaving, moving over or dragging across the pane repaints it; click, press and
		// release do nothing.
		XTab.this.repaint();
	}
	
	public void mouseExited(MouseEvent e)
	{	
		XTab.this.repaint();
	}
	public void mouseDragged(MouseEvent e)
	{
		XTab.this.repaint();
	}
	public void mouseMoved(MouseEvent e)
	{		
		XTab.this.repaint();
	}

    public Framework getFramework()
    {
        return m_framework;
    }
}
