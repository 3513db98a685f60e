/*
 * Tab-strip widget holding an ordered list of Tab pages, each a DHTMLPage with its own root group,
 * label and position. Tabs come from the createTab factories, since their constructors are
 * private, and addTab numbers them. Setting a root group links it back to its tab, and
 * addAllWidgetsTo walks every tab's root group, so each tab needs one before that call.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The DHTMLTabs class represents tabs in HTML.
 */
public class DHTMLTabs extends DHTMLBaseWidget
{
  private final List m_tabs;

  public static class Tab extends DHTMLPage
  {
    private DHTMLGroup m_rootGroup;

    private String m_label;

    private int m_tabIndex;
    
    private Tab()
    {
    }

    private Tab(String label)
    {
      setLabel(label);
    }
    
    public void setRootGroup(DHTMLGroup rootGroup)
    {
      m_rootGroup = rootGroup;
      // The back-link lets the group reach its tab; passing a null group throws here.
      rootGroup.setTab(this);
    }

    public DHTMLGroup getRootGroup()
    {
      return m_rootGroup;
    }

    public void setLabel(String label)
    {
      m_label = label;
    }

    public String getLabel()
    {
      return m_label;
    }
    
    public int getTabIndex()
    {
      return m_tabIndex;
    }
    
    void setTabIndex(int n)
    {
      m_tabIndex = n;
    }
  }

  public DHTMLTabs()
  {
    m_tabs = new ArrayList();
  }
  
  public static Tab createTab()
  {
    return new Tab();
  }
  
  public static Tab createTab(String label)
  {
    return new Tab(label);
  }

  public void accept(IDHTMLWidgetVisitor visitor) throws DHTMLException
  {
    visitor.visitTabs(this);
  }

  /*
   * (non-Javadoc)
   *
   * @see com.calravio.webtop.server.fom.compiler.dhtml.DHTMLWidget#getLabel()
   */
  public String getLabel()
  {
    // The tab strip has no label of its own; each Tab carries its own label.
    return null;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.calravio.webtop.server.fom.compiler.dhtml.DHTMLBaseWidget#addAllWidgetsTo(com.calravio.webtop.server.fom.compiler.dhtml.DHTMLWidgetSet)
   */
  public void addAllWidgetsTo(DHTMLWidgetSet allWidgets)
  {
    allWidgets.add(this);
    List flatTabs = getTabs();

    for (Iterator it = flatTabs.iterator(); it.hasNext();)
    {
      DHTMLTabs.Tab tab = (DHTMLTabs.Tab)it.next();
      DHTMLGroup rootGroup = tab.getRootGroup();
      rootGroup.addAllWidgetsTo(allWidgets);
    }
  }

  public void addTab(Tab tab)
  {
    m_tabs.add(tab);
    // The index is the list size after adding, so numbering starts at 1: the first tab gets 1 and
    // the third gets 3.
    tab.setTabIndex(m_tabs.size());
  }

  public List<Tab> getTabs()
  {
    // Returns the live list, not a copy.
    return m_tabs;
  }

}
