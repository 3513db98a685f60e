/*
 * Leaf cell contents that collect FOM groups paired with their layout tables and, in build, turn
 * them into a DHTMLTabs widget through builder callbacks. addTab has to be called for every tab
 * before build or getContentsWidth, because both read the collected list. The width is folded from
 * the tab tables, while the height is a fixed approximate value.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

import com.calravio.webtop.server.fom.Group;
import com.calravio.webtop.server.fom.compiler.tables.ApproximateWidth;
import com.calravio.webtop.server.fom.compiler.tables.IWidth;
import com.calravio.webtop.server.fom.compiler.tables.Table;
import com.calravio.webtop.server.util.ICommand;

import java.util.ArrayList;
import java.util.List;

/**
 * The DHTMLTabsLeafCellContents class represents a set of tabs.
 */
public class DHTMLTabsLeafCellContents extends DHTMLLeafCellContents
{
  private static class Tab
  {
    private final Group m_group;
    private final Table m_table;

    public Tab(Group group, Table table)
    {
      m_group = group;
      m_table = table;
      // The table takes the group's id and records the group as its source, which ties the layout
      // back to the FOM group.
      m_table.setId(group.getId());
      m_table.setDerivedFrom(m_group);
    }

    public Table getTable()
    {
      return m_table;
    }

    public Group getGroup()
    {
      return m_group;
    }

    public String getLabel()
    {
      return m_group.getLabel();
    }
  }

  private final List m_fomTabs;

  public DHTMLTabsLeafCellContents()
  {
    m_fomTabs = new ArrayList();
  }

  /**
   * @see DHTMLLeafCellContents#build()
   */
  final void build()
  {
    DHTMLTabs tabs = new DHTMLTabs();

    getBuilder().buildTabs(tabs, new ICommand()
      {
        public void execute()
        {
          for (final Tab fomTab : (List<Tab>)m_fomTabs)
          {
            DHTMLTabs.Tab tab = DHTMLTabs.createTab();
            tab.setLabel(fomTab.getLabel());

            getBuilder().buildTab(tab, new ICommand()
              {
                public void execute()
                {
                  // Inside the command given to buildTab, the group's areas are handled before its
                  // table.
                  getCompiler().handleAreas(fomTab.getGroup());
                  getCompiler().handleTable(fomTab.getTable());
                }
              });
          }
        }
      });
  }

  /**
   * @see com.calravio.webtop.server.fom.compiler.tables.
   * ILeafCellContents#getContentsWidth()
   */
  public IWidth getContentsWidth()
  {
    // The fold starts at approximate 0, so with no tabs the width stays zero; with tables
    // totalling 120 and 300 it computes max(max(0, 120), 300).
    IWidth width = new ApproximateWidth(0);

    for (Tab tab : (List<Tab>)m_fomTabs)
    {
      width =
        width.max(tab.getTable().getWidths().getTotalWidth());
    }

    return width;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.calravio.webtop.server.fom.compiler.tables.ILeafCellContents#
   * getContentsHeight()
   */
  public IWidth getContentsHeight()
  {
    // A fixed value that does not depend on how many tabs or tables there are.
    return new ApproximateWidth(1);
  }

  public void addTab(Group group, Table table)
  {
    m_fomTabs.add(new Tab(group, table));
  }

}
