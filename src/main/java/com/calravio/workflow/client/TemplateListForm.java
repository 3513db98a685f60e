/*
 * Tab form showing the workflow backend's template list in a grid. The constructor builds commands
 * bound by method name to this form's on... methods and shows three of them as buttons;
 * create-process and properties start disabled. showGrid, run from
 * initializeInResponseHandleThread, attaches the form as listener to the backend's shared
 * TemplateListDataSource and builds the columns. initializeInAWTThread then brings command state
 * in line with any existing selection. changeRowSelection enables the row commands, filter edits
 * trigger refreshes on the response-handle thread, and onBeforeClose detaches the form's three
 * registrations.
 */
package com.calravio.workflow.client;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.ButtonContainer;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.FormCommand;
import com.calravio.webtop.client.IDataSourceActionListener;
import com.calravio.webtop.client.widgets.XContainer;
import com.calravio.webtop.client.widgets.XGrid;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.client.widgets.XWidgetFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Vector;

public class TemplateListForm extends AbstractFormWidget implements IWorkflowDatasourceListener, IDataSourceActionListener
{
  /**
   * Key for the grid, its customization provider and the row-listener registration; onBeforeClose
   * removes the row listener by this same key.
   */
  private static String FORM_ID = "templatelist_form";

  private Command m_custViewCommand, m_createProcessCommand, m_propertiesCommand, m_refreshCommand;
  private TemplateListDataSource m_ds = null;
  private XGrid m_grid = null;

  /**
   * Form constructor
   * 
   * @param a_backend
   *          backend object
   * @param a_formCode
   *          form code
   * @param a_formId
   *          form ID
   * @param a_nameValuePairs
   *          data
   */
  protected TemplateListForm(final AbstractBackend a_backend, String a_formCode, int a_formId, Hashtable a_nameValuePairs)
  {
    super(a_backend, a_formCode);

    // Setup Buttons and menu
    setActionType("templatelist");

    setTabIconActiveTab("workflow/client/icons/templatelist16.gif");
    setTabIconInactiveTab("workflow/client/icons/templatelist16_mo.gif");

    // set commands
    m_custViewCommand = new Command("customize.view.templatelist", new String[] { getFramework().getResource("WF_MENU.CustomizeView") }, "");
    // The string names the form method the command runs, so it must stay in step with that
    // method's name.
    m_custViewCommand.setExecutable(this, "onCustomizeView");

    m_createProcessCommand = new Command("create.process", new String[] { getFramework().getResource("TL_MENU.CreateProcess") }, "");
    m_createProcessCommand.setExecutable(this, "onCreateProcess");
    // Stays disabled until changeRowSelection sees a first selected row with an ID.
    m_createProcessCommand.disable();

    m_propertiesCommand = new Command("properties.template", new String[] { getFramework().getResource("TL_MENU.Properties") }, "");
    m_propertiesCommand.setExecutable(this, "onPropertiesTemplate");
    m_propertiesCommand.disable();

    m_refreshCommand = new Command("refresh.templatelist", new String[] { getFramework().getResource("TL_MENU.Refresh") }, "");
    m_refreshCommand.setExecutable(this, "onRefreshTemplateList");

    setButtonContainer(new ButtonContainer(getFramework()));
    // The customize-view command gets no button; it is reachable only through getMenu.
    getButtonContainer().showTabCommandButton(m_createProcessCommand, false, false, "");
    getButtonContainer().showTabCommandButton(m_propertiesCommand, false, false, "");
    getButtonContainer().showTabCommandButton(m_refreshCommand, false, false, "");
    getButtonContainer().refresh();
  }

  public void initializeInResponseHandleThread()
  {
    showGrid();
  }

  public void initializeInAWTThread()
  {
    // m_ds is assigned in showGrid, so this relies on initializeInResponseHandleThread having run
    // first.
    if (m_ds.getSelectedRows().size() > 0)
      changeRowSelection(m_ds.getSelectedRows(), null);
  }

  private void showGrid()
  {
    m_ds = ((Backend)getFramework().getBackend("workflow")).getTemplateListDataSource();
    m_ds.addWorkflowDatasourceListener(this);
    m_ds.setDataSourceActionListener(this);

    XWidgetFactory WF = getWF();
    XContainer xContainer = WF.createXContainer("-1");

    // create group for content
    XGroup xGroup = WF.createXGroup(1, 1, false, true, 0, null, null, false);
    Command templateCommand = new Command("template_command", new String[] { "Create Template" }, "workflow/client/icons/template16.gif");
    m_grid = WF.createXGrid(m_ds, templateCommand, FORM_ID);
    m_grid.setGridCustomizationProvider(new GridCustomizationProvider(FORM_ID, m_ds));
    // Default columns come first, then the data source's attributes; each column's type is set by
    // the data source.
    String[] columns = m_ds.getDefaultColumns();
    for (int i = 0; i < columns.length; i++)
    {
      XGrid.Column c = m_grid.addColumn(m_ds.getColumnLabel(columns[i]), columns[i], null, 20, 40, true, false);
      m_ds.setColumnType(c);
    }
    String[] attributes = m_ds.getAttributes();
    for (int i = 0; i < attributes.length; i++)
    {
      XGrid.Column c = m_grid.addColumn(attributes[i], attributes[i], null, 20, 40, true, false);
      m_ds.setColumnType(c);
    }

    // Registered under FORM_ID, which is the key onBeforeClose uses to remove it.
    m_ds.initializeDataSourceRowListener(FORM_ID);

    xGroup.addItem(m_grid, 0, 0, 1, 1);
    xContainer.addWidget(xGroup);
    this.add(xContainer, BorderLayout.CENTER);
  }

  /**
   * Get the title of the form. Used for the header and tab
   * 
   * @return form title
   */
  public String getTitleForHeader()
  {
    return getFramework().getResource("TEMPLATELIST_NAME");
  }

  public String getTitleForTab()
  {
    return getFramework().getResource("TEMPLATELIST_NAME");
  }

  /**
   * This method gets called just before the form is being closed. Detaches the form from the data source.
   */
  public void onBeforeClose()
  {
    super.onBeforeClose();
    ((Backend)getBackend()).getTemplateListDataSource().removeDataSourceRowListener(FORM_ID);
    ((Backend)getBackend()).getTemplateListDataSource().removeWorkflowDatasourceListener(this);
    ((Backend)getBackend()).getTemplateListDataSource().setDataSourceActionListener(null);
  }

  // ****************************** Menu implementation******************************

  public FormCommand[] getMenu()
  {
    // One View menu holding only the customize-view command.
    FormCommand[] all = { createFormCommand(getFramework().getResource("WF_MENU_VIEW"), new FormCommand[] { new FormCommand(m_custViewCommand) }) };

    return all;
  }

  private FormCommand createFormCommand(String label, FormCommand[] children)
  {
    getFramework();

    return new FormCommand(label, label, label, children);
  }

  /**
   * Customize view
   */
  public void onCustomizeView()
  {
    m_grid.customizeColumns();
  }

  /**
   * Create a process with the selected template
   */
  public void onCreateProcess()
  {
    TemplateListDataSource ds = ((Backend)getBackend()).getTemplateListDataSource();
    // Uses the first selected row only; the command is disabled while no row with an ID is
    // selected.
    int row = ds.getSelectedRows().firstElement().intValue();
    String templateId = ds.getField(row, "ID").getValue();
    String templateName = ds.getField(row, "NAME").getValue();
    String templateDescription = ds.getField(row, "DESCRIPTION").getValue();
    ((Backend)getBackend()).createProcess(templateId, templateName, templateDescription);
  }

  public void onRefreshTemplateList()
  {
    onRefreshTemplateList(false);
  }

  /**
   * The refresh is queued on the response-handle thread rather than run on the caller's thread;
   * the button path passes false for the cache and filter changes pass true.
   */
  public void onRefreshTemplateList(final boolean a_useCache)
  {
    Runnable r = new Runnable() {
      public void run()
      {
        m_ds.refreshContent(true, a_useCache, null);
      }
    };
    getFramework().getCommLib().getResponseHandleThread().addRunnable(r);
  }

  /**
   * Show the properties for the selected template
   */
  public void onPropertiesTemplate()
  {
    TemplateListDataSource ds = ((Backend)getBackend()).getTemplateListDataSource();
    int row = ds.getSelectedRows().firstElement().intValue();
    ((Backend)getBackend()).showProperties(ds, row);
  }

  /**
   * The selected rows in the grid changed; enable the commands for a selected template
   */
  public void changeRowSelection(java.util.Vector rows2select, java.util.Vector rows2deselect)
  {
    // Enabled only if the first selected row has a non-null ID; for example, selecting row 2 with
    // ID "7" enables both commands, and an empty selection disables them. rows2deselect is not
    // consulted.
    boolean enable = rows2select.size() > 0;
    if (enable)
    {
      int row = ((Integer)rows2select.firstElement()).intValue();
      String activityId = m_ds.getField(row, "ID").getValue();
      enable = activityId != null;
    }
    m_createProcessCommand.enable(enable);
    m_propertiesCommand.enable(enable);
  }

  public void onBrowse(String a_name, String a_value, int a_row)
  {
  }

  public void onRowSelect(java.util.Vector rows2select, boolean a_shiftKey, boolean a_ctrlKey)
  {
  }

  public void onCommand(String commandID, Integer a_row, Component a_source)
  {
  }

  public void onSmartLink(AbstractDatasource.DataColumn column)
  {
  }

  public void onSmartLink(AbstractDatasource.Field field, String refFields)
  {
  }

  public void onSpecialkeyCommand(KeyEvent e)
  {
  }

  public void onBeforeCalendar(String a_name, int a_row)
  {
  }

  public void onApplyFilter(Vector dirtyFilterFields)
  {
  }

  public void onPersonalize()
  {
  }

  public void addAttribute(String a_attr)
  {
  }

  public void notifyRefresh(String a_listType)
  {
    // Redraws the grid whatever list type is reported.
    m_grid.refreshGrid();
  }

  public boolean isFilterHeaderWanted()
  {
    return true;
  }

  public void onFieldChange(AbstractDatasource.Field a_field, AbstractDatasource.Field a_gotFocusField)
  {
    // Each changed filter field is added to the data source, and the list is then reloaded with
    // the cache allowed.
    m_ds.addFilterField(a_field);
    onRefreshTemplateList(true);
  }

}
