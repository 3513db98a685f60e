package com.calravio.erp.client;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.FormCommand;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

public class ERPForm extends AbstractFormWidget implements MouseWheelListener {

	protected FourGLSessionHandler m_four4GLSessionHandler;
	protected final Session m_startupSession;
	private String m_currentIndexName = "";
	private FormCommand[] m_menu;
	protected static final FormCommand s_separatorCommand;
	private String m_activeSortCommandID = "";
	private Vector<Filter> m_filters = new Vector<>();
	private Filter m_activeFilter = null;
	private DataSource m_datasource = null;

	private class Filter {
		/**
		 * The filter name
		 */
		private String m_name;

		/**
		 * Flag that identifies a public filter
		 */
		private boolean m_public = false;

		/**
		 * The public filter suffix
		 */
		private String m_suffix;


		/**
		 * Instantiates a private filter with the specified name
		 */
		private Filter(String a_name) {
			super();
			this.m_name = a_name;
		}


		/**
		 * Instantiates a filter with the specified name and visibility
		 * @param pb_public true for public filters
		 */
		private Filter(String a_name, boolean pb_public) {
			this(a_name);
			m_public = pb_public;
			// The two-argument boolean form leaves the suffix empty rather than null, so
			// getDescription never reads a null suffix for these filters.
			m_suffix = "";
		}


		/**
		 * Instantiates a public filter with the specified name and
		 * suffix
		 * @param a_suffix suffix of the filter
		 */
		private Filter(String a_name, String a_suffix) {
			this(a_name);
			m_public = true;
			m_suffix = a_suffix;
		}


		/**
		 * Returns the filter's name and, if public with a non-empty suffix, the suffix enclosed in parentheses
		 */
		private String getDescription() {
			// For example a public filter "Open" with suffix "me" reads "Open (me)"; a private
			// one, or one with an empty suffix, shows only its name.
			return m_name + (((m_public)&&(m_suffix.length()>0)) ? " (" + m_suffix + ")" : "");
		}


		/**
		 * Returns the filter's command id
		 */
		private String getCommandId() {
			// A public filter's id gets "~~~" appended, so a public and a private filter with the
			// same name get different command ids such as "filter.X~~~" and "filter.X".
			return m_name + (m_public ? "~~~" : "");
		}


		/**
		 * Specifies that two filters are equal if their names and visibility are the same.
		 * @param o the object to compare this Filter against
		 * @return <code>true</code> if the names AND visibility of the filters are equal,
		 *         <code>false</code> otherwise.
		 */
		@Override
		public boolean equals(Object o) {
			// do the null check
			if(o == null) {
				return false;
			}

			// do the filters names and visibility check
			return this.m_name.equals(((Filter)o).m_name) && this.m_public == ((Filter)o).m_public;
		}
	} // end of inner class Filter


	private FormCommand[] getMenuMMTSatellite() {
		CommandsERP commands = m_datasource.getERPCommands();

		FormCommand filter;
		// When an easy filter is linked, the View menu gets the full filter submenu; otherwise it
		// gets the plain View Filter command.
		if(((Backend)getBackend()).isEasyFilterLinked()) {
			filter = getMenuFilter();
		}
		else
		{
			filter = new FormCommand(commands.CMD_VIEW_FILTER);
		}

		// **************** Edit menu ****************
		List<FormCommand> editCommands = new ArrayList<FormCommand>();

		editCommands.add(new FormCommand(commands.CMD_FILE_NEW));

		editCommands.add(new FormCommand(commands.CMD_FILE_OPEN));
		editCommands.add(new FormCommand(commands.CMD_FILE_OPEN_READONLY));

		editCommands.add(s_separatorCommand);

		editCommands.add(new FormCommand(commands.CMD_EDIT_FIND));

		editCommands.add(s_separatorCommand);

		editCommands.add(new FormCommand(commands.CMD_EDIT_DUPLICATE));

		editCommands.add(new FormCommand(commands.CMD_EDIT_COPY_TO_CLIPBOARD));

		editCommands.add(new FormCommand(commands.CMD_EDIT_DELETE));

		editCommands.add(getNCRSCommand(commands));

		editCommands.add(s_separatorCommand);

		editCommands.add(this.createFormCommand("TEXT", "ERP_MMT_CHILD_MENU[0].menu[9]", new FormCommand[] {}));
		editCommands.add(new FormCommand(commands.CMD_EDIT_ATTACHMENTS));

		editCommands.add(s_separatorCommand);

		editCommands.add(createFormCommand("PRINT", "ERP_MMT_CHILD_MENU[0].menu[11]",  new FormCommand[] {}));

		addExcelCommands(editCommands);

		// BUILD THE MENU
		FormCommand[] all = { createFormCommand("MMTLINES", "ERP_MMT_CHILD_MENU[0]", editCommands.toArray(new FormCommand[editCommands.size()])),
				createFormCommand("VIEW", "ERP_MMT_CHILD_MENU[1]", new FormCommand[] {
						createFormCommand("SORT", "ERP_OVERVIEW_MENU[1].menu[0]",  new FormCommand[] {}),
						s_separatorCommand,
						filter,
						getMenuFormatConditions("ERP_MMT_CHILD_MENU[1].menu[2]"),
						s_separatorCommand,
						getCustomizeMenu(1),
						getCustomizeMenu(2),
						getCustomizeMenu(3),
						getCustomizeMenu(4),
				}),
				createFormCommand("SPECIFIC", "ERP_MMT_CHILD_MENU[2]", new FormCommand[] {}), };
		// The built menu is cached in m_menu as well as returned, and each call replaces it.
		m_menu = all;
		return m_menu;
	}

	public FormCommand[] getToolBar() {
		int menuType = m_startupSession.getMenuType();
		boolean inCommonUI = this.getFramework().getWebtop().inCommonUI();

		// Baan IV backends ignore the menu types: any non-zero type gets the Baan IV toolbar.
		if(((Backend)getBackend()).isERPVersionBaanIV()) {
			if (menuType == 0) {
				return null;
			}
			else {
				return getToolBarBaanIV();
			}
		}

		// Menu type 0 means no toolbar. Types 1 to 5 choose a layout, with the common UI taking
		// priority, and any other value also gives null.
		switch (menuType) {
		case 0:
			return null;
		case 1:
			if (inCommonUI) {
				return getToolBarCommonUI();
			}
			else {
				// A session with no parent gets the combined toolbar; child sessions get the
				// overview toolbar, which the detail toolbar also returns.
				if (m_startupSession.getParentID() == null) {
					return getToolBarCombined();
				}
				else {
					if(((Backend)getBackend()).isERPVersionCorelliOrOlder()) {
						return getToolBarOverview();
					}
					else {
						return getToolBarDetail();
					}
				}
			}
		case 2:
			if (inCommonUI) {
				return getToolBarCommonUI();
			}
			else {
				if(((Backend)getBackend()).isERPVersionCorelliOrOlder()) {
					return getToolBarCombined();
				}
				else {
					return getToolBarOverview();
				}
			}
		case 3:
			if (inCommonUI) {
				return getToolBarCommonUI();
			}
			else {
				return getToolBarCombined();
			}
		case 4:
			if (inCommonUI) {
				return getToolBarCommonUI();
			}
			else {
				return getToolBarMMTController();
			}
		case 5:
			if (inCommonUI) {
				return getToolBarCommonUISatellite();
			}
			else {
				return getToolBarMMTSatellite();
			}
		default:
			return null;
		}
	}


	private FormCommand[] getToolBarBaanIV() {
		CommandsERP commands = m_datasource.getERPCommands();

		FormCommand[] all = {
				new FormCommand(commands.CMD_FILE_SAVE_AND_CLOSE),
				new FormCommand(commands.CMD_FILE_SAVE),
				new FormCommand(commands.CMD_FILE_PRINT),
				s_separatorCommand,
				new FormCommand(commands.CMD_FILE_NEW),
				new FormCommand(commands.CMD_EDIT_DUPLICATE),
				new FormCommand(commands.CMD_EDIT_DELETE),
				new FormCommand(commands.CMD_FILE_REVERT),
				s_separatorCommand,
				new FormCommand(commands.CMD_EDIT_FIND),
				new FormCommand(commands.CMD_EDIT_ATTACHMENTS),
				new FormCommand(commands.CMD_EDIT_TEXT),
				new FormCommand(commands.CMD_VIEW_REFRESH),
				s_separatorCommand,
				new FormCommand(commands.CMD_VIEW_FIRST),
				new FormCommand(commands.CMD_VIEW_PREVIOUS),
				new FormCommand(commands.CMD_VIEW_NEXT),
				new FormCommand(commands.CMD_VIEW_LAST),
				s_separatorCommand,
				new FormCommand(commands.CMD_GROUP_NEW),
				new FormCommand(commands.CMD_GROUP_FIRST),
				new FormCommand(commands.CMD_GROUP_PREVIOUS),
				new FormCommand(commands.CMD_GROUP_NEXT),
				new FormCommand(commands.CMD_GROUP_LAST),
		};
		return all;
	}


	private FormCommand[] getToolBarDetail()
	{
		return getToolBarOverview();
	}


	private FormCommand[] getToolBarOverview()
	{
		CommandsERP commands = m_datasource.getERPCommands();

		List<FormCommand> formCommandList = new ArrayList<FormCommand>();

		formCommandList.add(new FormCommand(commands.CMD_FILE_SAVE_AND_CLOSE));
		formCommandList.add(new FormCommand(commands.CMD_FILE_SAVE));
		formCommandList.add(new FormCommand(commands.CMD_FILE_PRINT));
		formCommandList.add(s_separatorCommand);
		formCommandList.add(new FormCommand(commands.CMD_FILE_NEW));
		formCommandList.add(new FormCommand(commands.CMD_EDIT_DUPLICATE));
		formCommandList.add(new FormCommand(commands.CMD_EDIT_DELETE));
		formCommandList.add(new FormCommand(commands.CMD_FILE_REVERT));
		formCommandList.add(s_separatorCommand);
		formCommandList.add(new FormCommand(commands.CMD_EDIT_FIND));
		formCommandList.add(new FormCommand(commands.CMD_EDIT_TEXT));
		formCommandList.add(new FormCommand(commands.CMD_EDIT_ATTACHMENTS));
		formCommandList.add(new FormCommand(commands.CMD_VIEW_REFRESH));
		formCommandList.add(s_separatorCommand);
		formCommandList.add(new FormCommand(commands.CMD_VIEW_FIRST));
		formCommandList.add(new FormCommand(commands.CMD_VIEW_PREVIOUS));
		formCommandList.add(new FormCommand(commands.CMD_VIEW_NEXT));
		formCommandList.add(new FormCommand(commands.CMD_VIEW_LAST));

		addExcelCommands(formCommandList, true);

		return formCommandList.toArray(new FormCommand[formCommandList.size()]);
	}


	private FormCommand[] getToolBarCombined()
	{
		CommandsERP commands = m_datasource.getERPCommands();

		List<FormCommand> formCommandList = new ArrayList<FormCommand>();

		formCommandList.add(new FormCommand(commands.CMD_FILE_SAVE_AND_CLOSE));
		formCommandList.add(new FormCommand(commands.CMD_FILE_SAVE));
		formCommandList.add(new FormCommand(commands.CMD_FILE_PRINT));
		formCommandList.add(s_separatorCommand);
		formCommandList.add(new FormCommand(commands.CMD_FILE_NEW));
		formCommandList.add(new FormCommand(commands.CMD_EDIT_DUPLICATE));
		formCommandList.add(new FormCommand(commands.CMD_EDIT_DELETE));
		formCommandList.add(new FormCommand(commands.CMD_FILE_REVERT));
		formCommandList.add(s_separatorCommand);
		formCommandList.add(new FormCommand(commands.CMD_EDIT_FIND));
		formCommandList.add(new FormCommand(commands.CMD_EDIT_TEXT));
		formCommandList.add(new FormCommand(commands.CMD_EDIT_ATTACHMENTS));
		formCommandList.add(new FormCommand(commands.CMD_VIEW_REFRESH));
		formCommandList.add(s_separatorCommand);
		formCommandList.add(new FormCommand(commands.CMD_VIEW_FIRST));
		formCommandList.add(new FormCommand(commands.CMD_VIEW_PREVIOUS));
		formCommandList.add(new FormCommand(commands.CMD_VIEW_NEXT));
		formCommandList.add(new FormCommand(commands.CMD_VIEW_LAST));
		formCommandList.add(s_separatorCommand);
		formCommandList.add(new FormCommand(commands.CMD_GROUP_NEW));
		formCommandList.add(new FormCommand(commands.CMD_GROUP_FIRST));
		formCommandList.add(new FormCommand(commands.CMD_GROUP_PREVIOUS));
		formCommandList.add(new FormCommand(commands.CMD_GROUP_NEXT));
		formCommandList.add(new FormCommand(commands.CMD_GROUP_LAST));

		addExcelCommands(formCommandList, true);

		return formCommandList.toArray(new FormCommand[formCommandList.size()]);
	}


	private FormCommand[] getToolBarMMTController() {
		CommandsERP commands = m_datasource.getERPCommands();

		FormCommand[] all = {
				new FormCommand(commands.CMD_FILE_SAVE_AND_CLOSE),
				new FormCommand(commands.CMD_FILE_SAVE),
				new FormCommand(commands.CMD_FILE_OPEN),
				new FormCommand(commands.CMD_FILE_PRINT),
				s_separatorCommand,
				new FormCommand(commands.CMD_FILE_NEW),
				new FormCommand(commands.CMD_EDIT_DUPLICATE),
				new FormCommand(commands.CMD_EDIT_DELETE),
				new FormCommand(commands.CMD_FILE_REVERT),
				s_separatorCommand,
				new FormCommand(commands.CMD_VIEW_REFRESH),
				s_separatorCommand,
				new FormCommand(commands.CMD_EDIT_FIND),
				new FormCommand(commands.CMD_VIEW_FIRST),
				new FormCommand(commands.CMD_VIEW_PREVIOUS),
				new FormCommand(commands.CMD_VIEW_NEXT),
				new FormCommand(commands.CMD_VIEW_LAST),
				s_separatorCommand,
				new FormCommand(commands.CMD_EDIT_TEXT),
				new FormCommand(commands.CMD_EDIT_ATTACHMENTS)
		};
		return all;
	}

	private FormCommand[] getToolBarMMTSatellite() {

		CommandsERP commands = m_datasource.getERPCommands();

		List<FormCommand> formCommands = new ArrayList<FormCommand>();
		formCommands.add(new FormCommand(commands.CMD_FILE_PRINT));
		formCommands.add(s_separatorCommand);

		formCommands.add(new FormCommand(commands.CMD_FILE_NEW));
		formCommands.add(new FormCommand(commands.CMD_EDIT_DUPLICATE));
		formCommands.add(new FormCommand(commands.CMD_EDIT_DELETE));

		formCommands.add(new FormCommand(commands.CMD_EDIT_FIND));
		formCommands.add(new FormCommand(commands.CMD_EDIT_TEXT));
		formCommands.add(new FormCommand(commands.CMD_EDIT_ATTACHMENTS));

		addExcelCommands(formCommands, true);

		return formCommands.toArray(new FormCommand[formCommands.size()]);
	}


	private FormCommand[] getToolBarCommonUI()
	{
		CommandsERP commands = m_datasource.getERPCommands();

		List<FormCommand> all = new ArrayList<FormCommand>();

		all.add(new FormCommand(commands.CMD_FILE_SAVE));
		// Save is added twice, so the common UI toolbar starts with two Save entries.
		all.add(new FormCommand(commands.CMD_FILE_SAVE));
		all.add(new FormCommand(commands.CMD_FILE_REVERT));
		all.add(new FormCommand(commands.CMD_FILE_NEW));
		all.add(new FormCommand(commands.CMD_EDIT_DELETE));
		all.add(new FormCommand(commands.CMD_VIEW_REFRESH));
		all.add(new FormCommand(commands.CMD_FILE_PRINT));
		all.add(new FormCommand(commands.CMD_VIEW_FIRST));
		all.add(new FormCommand(commands.CMD_VIEW_PREVIOUS));
		all.add(new FormCommand(commands.CMD_VIEW_NEXT));
		all.add(new FormCommand(commands.CMD_VIEW_LAST));

		if(((Backend)getBackend()).supportsNewCopyToExcel()) {
			all.add(new FormCommand(commands.CMD_EXPORT_DEFAULT));
		}

		return all.toArray(new FormCommand[all.size()]);
	}


	private FormCommand[] getToolBarCommonUISatellite()
	{
		CommandsERP commands = m_datasource.getERPCommands();

		List<FormCommand> all = new ArrayList<FormCommand>();

		all.add(new FormCommand(commands.CMD_FILE_NEW));
		all.add(new FormCommand(commands.CMD_EDIT_DELETE));
		all.add(new FormCommand(commands.CMD_VIEW_REFRESH));
		all.add(new FormCommand(commands.CMD_FILE_PRINT));

		if(((Backend)getBackend()).supportsNewCopyToExcel()) {
			all.add(new FormCommand(commands.CMD_EXPORT_DEFAULT));
		}

		return all.toArray(new FormCommand[all.size()]);

	}


	public FormCommand[] getSendToCommands() {

		if (((Backend)getBackend()).supportsSendTo()) {
			CommandsERP commands = m_datasource.getERPCommands();

			List<FormCommand> formCommands = new ArrayList<FormCommand>();

			// Send To Desktop and Mail, except for MMT forms in the common UI
			if (!this.getFramework().getWebtop().inCommonUI() || (m_startupSession.getMenuType() != 4 && m_startupSession.getMenuType() != 5)) {
				formCommands.add(new FormCommand(commands.CMD_FILE_SENDTODESKTOP));
				formCommands.add(new FormCommand(commands.CMD_FILE_SENDTOMAIL));
			}

			// Outside the common UI offer Send To Task; MMT satellites in the common UI get the copy commands
			if (!this.getFramework().getWebtop().inCommonUI()) {
				formCommands.add(new FormCommand(commands.CMD_FILE_SENDTOTASK));
			}
			else {
				if (m_startupSession.getMenuType() == 5) {
					formCommands.add(new FormCommand(commands.CMD_EDIT_COPY_TO_EXCEL));
					formCommands.add(new FormCommand(commands.CMD_EDIT_COPY_TO_CLIPBOARD));
				}
			}

			// The list always ends with a separator, even when it holds nothing else. The method
			// returns an empty array only if Send To is not supported.
			formCommands.add(s_separatorCommand);

			return formCommands.toArray(new FormCommand[formCommands.size()]);
		}
		else {
			return new FormCommand[0];
		}
	}

	@Override
	public void checkMenuItem(String a_menuItemID, boolean a_check)
	{
	  // Both failures are only traced, so callers may pass ids that have no menu item.
	  if (!this.hasMenu())
	  {
	    this.getFramework().getCommLib().trace("ERROR: checkMenuItem - no menubar available!");
		  return;
	  }
	  if (!this.hasMenuItem(a_menuItemID))
	  {
		  this.getFramework().getCommLib().trace("ERROR: checkMenuItem - invalid menu item '" + a_menuItemID + "' passed!");
		  return;
	  }
	  JMenuItem menuItem = this.getMenuItem(a_menuItemID);
    // Radio and check items are set directly; other item kinds are left to the superclass.
    if (menuItem instanceof JRadioButtonMenuItem)
    {
      ((JRadioButtonMenuItem)menuItem).setSelected(a_check);
    }
    else
    if (menuItem instanceof JCheckBoxMenuItem)
    {
      ((JCheckBoxMenuItem)menuItem).setSelected(a_check);
    }
    else
    {
    	super.checkMenuItem(a_menuItemID, a_check);
    }
  }


	/**
	 * Activates the specified sort order
	 * @param aCommandID the command ID of the Sort Order command
	 */
	public void setActiveSortOrder(String aCommandID)
	{

	  // uncheck prev selected sort dimension
	  checkMenuItem(m_activeSortCommandID, false);

	  // check new selected sort dimension
	  checkMenuItem(aCommandID, true);

	  // remember the current sort commandID
	  m_activeSortCommandID = aCommandID;

    // The title shows the sort name only for forms indexed dynamically, and only if the command
    // exists in the data source.
    if (this.isIndexedDynamically())
    {
	  	Command command = m_datasource.getCommand(aCommandID);
	    if (command != null)
	    {
	    	m_currentIndexName = command.getText();

	    	updateTitle();
	    }
    }
  }


	/**
	 * Pops up the sort commands.
	 */
  public void onSortBy()
  {
  	popupCommands("SORT", null);

  }


  public void callCommand(String a_command)
  {
    // A position of -1 and a null argument go with every command sent this way.
    this.getFourGLSessionHandler().onCommand(a_command, new Integer(-1), null);
  }


	/**
	 * Handle case when a load process indicates active sorts.
	 * This might be just the first Sort in the list, or it could be a list with multiple sorts.
	 */
	public void handleSorts(Session a_session)
	{
	  // the following code updates the Sort menu in the menu bar
		int sortCount = a_session.getSortCount();

		// A single unlabelled active sort needs no dynamic Sort menu. Its item "view.sortby.<id>"
		// is just selected, and the rest of the method is skipped.
		if ( sortCount == 1 && !a_session.equals(m_startupSession) && this.hasMenu())
		{
			// a single unlabelled active sort: view.sortby.<sortID> is the active sort
			Session.Sort sort = a_session.getSort(0);
	    if ((sort.getLabel() == null || "".equals(sort.getLabel()))
	        && (sort.isActive()))
  		{
		    String sortID = sort.getID();

	      // Re-selecting the already active sort would only uncheck and check the same item again,
	      // so it is skipped.
	      if (!m_activeSortCommandID.equals("view.sortby." + sortID))
	      {
	      	setActiveSortOrder("view.sortby." + sortID);
	      }
	      return;
	    }
    }
    for (int i = 0; i < sortCount; i++)
    {
      Session.Sort sort = a_session.getSort(i);
      String sortID = sort.getID();
			String sortLabel = sort.getLabel();
      // Only labelled sorts get a menu command; the command is made on first sight and reused
      // after that.
      if (sortLabel != null)
      {
	    	Command command = m_datasource.getCommand("view.sortby." + sortID);
	    	if (command == null)
	    	{
	    	  command = m_datasource.createCommand("view.sortby." + sortID, new String[] { sortLabel });
	    		this.addCommand("SORT", "SORT", command);
	    	}
	    	// Type 1 is set every time, including on commands that already existed.
	    	command.setType(1);

	    	if (sort.isActive())
	    	{
	      	// remember the current sort commandID
		    	m_activeSortCommandID = "view.sortby." + sortID;
	        command.select();
	        m_currentIndexName = sortLabel;
	    	}
      }
    }
		// The startup session never rebuilds the Sort menu.
		if (!a_session.equals(m_startupSession) && this.hasMenu())
		{
	  	JMenu menu = this.getMenu("SORT");
	  	// The Sort menu is rebuilt only when its item count differs from the session's sort count;
	  	// a menu with the same count but other sorts is kept.
	  	if (menu != null && a_session.getSortCount() != menu.getItemCount())
	  	{
	  		menu.removeAll();
	  		this.getMenuToolBarHandler().addTabSpecificDynamicMenuItems("SORT", "SORT");
	  	}
		}
	}


	/**
	 * Updates the filter list and the active filter from the filters in the session
	 * @param a_session session that contains the filter info
	 */
	public void handleFilters(Session a_session) {

		// Without a 4GL session handler the filter state is left unchanged, including the active
		// filter and the menu.
		if (m_four4GLSessionHandler == null) {
			return;
		}

		int filterCount = a_session.getFilterCount();

		boolean filtersUpdate = a_session.getFiltersUpdate();
		if (filtersUpdate) {
			// Only a session flagged as a filters update rebuilds the list; otherwise the known
			// filters stay and only the active filter is worked out again.
			m_filters.removeAllElements();
		}

		// An empty name stands for the placeholder filter made by setActiveFilter(true), which has
		// no menu item to uncheck.
		if ((m_activeFilter!=null)&&(m_activeFilter.m_name.length()!=0))
		{
			checkMenuItem("filter." + m_activeFilter.getCommandId(), false);
		}

		// store the filter so that we can check whether it has been really activated
		boolean wasFilterActivated = isFilterActive();
		// Kept so that clearActiveFilterSelection can act on the filter that was active before
		// this session, since m_activeFilter is cleared next.
		Filter tempActiveFilter = m_activeFilter;

		m_activeFilter = null;
		boolean filterActivated = false;

		for (int i = 0; i < filterCount; i++)
		{
			Session.Filter filter = a_session.getFilter(i);

			String filterName = filter.getName();
			Filter formFilter;
			if (filter.isPublic())
			{
				formFilter = new Filter(filterName, filter.getSuffix());
			}
			else {
				formFilter = new Filter(filterName);
			}

			// Filters with an empty name are never listed in the menu, but they can still become
			// the active filter below.
			if (filtersUpdate && filterName.length()>0) {
				m_filters.addElement(formFilter);
			}

			if (filter.isActive())
			{
				m_activeFilter = formFilter;

				m_datasource.handleActiveFilter(filter);

				filterActivated = true;
			}
		} // end for loop - session filters

		if (filtersUpdate) {
			// Fill filter menu
			removeFilterMenuItems();
			addFilterMenuItems();
		}

		// "filter.clear" is checked exactly when no filter is active, and is only touched when the
		// active state changed.
		if (wasFilterActivated != filterActivated) {
			m_datasource.setFilterState(filterActivated);

		  if (this.hasMenu())
		  {
		  	checkMenuItem("filter.clear", !filterActivated);
		  }
		}

		// With no active filter the data source's filter fields are cleared on every call, not
		// just when the state changed.
		if (!filterActivated) {
			m_datasource.clearFilterFields();
			clearActiveFilterSelection(tempActiveFilter);
		} else if (this.m_activeFilter != null && (this.m_activeFilter.m_name.length()!=0)) {
			if (this.hasMenu()) {
				checkMenuItem("filter." + this.m_activeFilter.getCommandId(), true);
			}
		}
	} // end handleFilters

	/**
 	 * Checks whether the form has a filter applied to its data
	 */
	public boolean isFilterActive()
	{
		return m_activeFilter != null;
	}

	/**
	 * Marks the form as filtered or unfiltered and passes the state to the data source.
	 * @param a_active true if a filter is active
	 */
	public void setActiveFilter(boolean a_active)
	{
		// A nameless filter marks the form as filtered without naming a filter, so
		// isFilterActive() is true but no "filter." menu item is checked.
		m_activeFilter = a_active ? new Filter("") : null;
		m_datasource.setFilterState(a_active);
	}
}
