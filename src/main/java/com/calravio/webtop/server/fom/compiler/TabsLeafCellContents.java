/*
 * Holds the pages of a tabbed group leaf, each pairing a Group with its already laid-out Table;
 * LeafLayouter.visitGroup fills it via addTab. build later asks the builder for a tab set whose
 * callback creates one tab per page in insertion order, labelled from the group's label. Each
 * tab's own callback compiles that page's content.
 */
package com.calravio.webtop.server.fom.compiler;

import com.calravio.webtop.server.fom.Group;
import com.calravio.webtop.server.fom.compiler.tables.ApproximateWidth;
import com.calravio.webtop.server.fom.compiler.tables.IWidth;
import com.calravio.webtop.server.fom.compiler.tables.Table;
import com.calravio.webtop.server.fom.compiler.widget.TabSetWidget;
import com.calravio.webtop.server.util.ICommand;

import java.util.ArrayList;
import java.util.List;

/**
 * LeafCellContents that knows about (child) Tables and is combined with a container that is a LeafCellContents
 * (composition pattern).
 */
public class TabsLeafCellContents extends LeafCellContents
{
	/**
	 * Pages in insertion order; build, getContentsWidth and getFomTabs all use this same list.
	 */
	private final List<Tab> m_fomTabs;


	public TabsLeafCellContents()
	{
		m_fomTabs = new ArrayList<Tab>();
	}


	@Override
	final void build()
	{
		final TabSetWidget tabSetWidget = new TabSetWidget();

		getBuilder().buildTabs(tabSetWidget, new ICommand()
		{
			@Override
			public void execute()
			{
				for (final Tab fomTab : m_fomTabs)
				{
					TabSetWidget.Tab tabWidget = TabSetWidget.createTab();
			            tabWidget.setLabel(fomTab.getLabel());
					
			            getBuilder().buildTab(tabWidget, new ICommand()
					{
						@Override
						public void execute()
						{
							// Runs inside the tab's callback; the page group's areas are handled
							// before its table.
							getCompiler().handleAreas(fomTab.getGroup());

							getCompiler().handleTable(fomTab.getTable());
						}
					});
				}
			}
		});
	}


	@Override
	public IWidth getContentsWidth()
	{
		IWidth totalWidth = new ApproximateWidth(0);

		for (Tab tab : m_fomTabs)
		{
			Table tabTable = tab.getTable();
			// Takes the maximum over pages, starting from zero, so no tabs gives zero; pages of
			// widths 3 and 5 give 5.
			totalWidth = totalWidth.max(tabTable.getWidths().getTotalWidth());
		}

		return totalWidth;
	}


	@Override
	public IWidth getContentsHeight()
	{
		// fixed height of one
		return new ApproximateWidth(1);
	}


	public void addTab(Group fomTab, Table table)
	{
		m_fomTabs.add(new Tab(fomTab, table));
	}


	public List<Tab> getFomTabs()
	{
		return m_fomTabs;
	}

	public static class Tab
	{
		private final Group m_group;
		private final Table m_table;


		public Tab(Group group, Table table)
		{
			m_group = group;
			m_table = table;
			// Sets the table's id and derived-from to the group, replacing what the caller set
			// earlier.
			m_table.setId(m_group.getId());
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
		
		
		// TODO: update this to account for Icons too
		public String getLabel() 
		{
			return m_group.getLabel();
		}
	}
}
