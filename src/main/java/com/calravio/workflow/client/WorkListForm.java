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

import javax.swing.JComboBox;

/**
 * The work list of the logged in user: a paged grid of activities with accept, decline, execute,
 * reassign, attachments and properties commands for the selected activity.
 */
public class WorkListForm extends AbstractFormWidget implements IWorkflowDatasourceListener, IDataSourceActionListener
{
  /**
   * Key under which this form registers as a row listener on the work list data source.
   */
  private static String FORM_ID = "worklist_form";

  /**
   * A template of the template list, offered in the filter of the template name column.
   */
  public static class Template
  {
    public String m_id;
    public String m_name;

    public Template(String a_id, String a_name)
    {
      m_id = a_id;
      m_name = a_name;
    }

    public String toString()
    {
      return m_name;
    }
  }

  private Command m_custViewCommand, m_acceptCommand, m_declineCommand, m_executeCommand, m_reassignCommand,
                  m_attachmentsCommand, m_propertiesCommand, m_refreshCommand;
  private WorkListDataSource m_ds = null;
  private XGrid m_grid = null;

  protected WorkListForm(final AbstractBackend a_backend, String a_formCode, int a_formId, Hashtable a_nameValuePairs)
  {
    super(a_backend, a_formCode);

    setActionType("worklist");

    setTabIconActiveTab("workflow/client/icons/worklist16.gif");
    setTabIconInactiveTab("workflow/client/icons/worklist16.gif");

    m_custViewCommand = new Command("customize.view.worklist", new String[] { getFramework().getResource("WF_MENU.CustomizeView") }, "");
    m_custViewCommand.setExecutable(this, "onCustomizeView");

    m_acceptCommand = createCommand("accept.activity", "WORKFLOW_NPPOP_ACCEPT.text", "onAccept");
    m_declineCommand = createCommand("decline.activity", "WORKFLOW_NPPOP_DECLINE.text", "onDecline");
    m_executeCommand = createCommand("execute.activity", "WORKFLOW_NPPOP_EXECUTE.text", "onExecute");
    m_reassignCommand = createCommand("reassign.activity", "WORKFLOW_NPPOP_REASSIGN.text", "onReassign");
    m_attachmentsCommand = createCommand("attachments.activity", "WORKFLOW_NPPOP_ATTACHMENTS.text", "onAttachments");
    m_propertiesCommand = createCommand("properties.activity", "WORKFLOW_NPPOP_PROPERTIES.text", "onProperties");
    m_refreshCommand = new Command("refresh.worklist", new String[] { getFramework().getResource("WORKFLOW_NPPOP_REFRESH.text") }, "");
    m_refreshCommand.setExecutable(this, "onRefreshWorkList");

    setButtonContainer(new ButtonContainer(getFramework()));
    getButtonContainer().showTabCommandButton(m_acceptCommand, false, false, "");
    getButtonContainer().showTabCommandButton(m_declineCommand, false, false, "");
    getButtonContainer().showTabCommandButton(m_executeCommand, false, false, "");
    getButtonContainer().showTabCommandButton(m_reassignCommand, false, false, "");
    getButtonContainer().showTabCommandButton(m_attachmentsCommand, false, false, "");
    getButtonContainer().showTabCommandButton(m_propertiesCommand, false, false, "");
    getButtonContainer().showTabCommandButton(m_refreshCommand, false, false, "");
    getButtonContainer().refresh();
  }

  /**
   * Activity commands stay disabled until changeRowSelection sees a selected activity.
   */
  private Command createCommand(String a_id, String a_resource, String a_method)
  {
    Command command = new Command(a_id, new String[] { getFramework().getResource(a_resource) }, "");
    command.setExecutable(this, a_method);
    command.disable();
    return command;
  }

  public void initializeInResponseHandleThread()
  {
    showGrid();
  }

  /**
   * Creates the work list data source, builds the grid on it and then fetches the first page: the
   * grid's navigation buttons must be attached before the list is parsed.
   */
  private void showGrid()
  {
    Backend backend = (Backend)getBackend();
    m_ds = backend.createWorkListDataSource();
    m_ds.addWorkflowDatasourceListener(this);
    m_ds.setDataSourceActionListener(this);

    XWidgetFactory WF = getWF();
    XContainer xContainer = WF.createXContainer("-1");
    XGroup xGroup = WF.createXGroup(1, 1, false, true, 0, null, null, false);
    Command rowCommand = new Command("row_command", new String[] { "" }, "workflow/client/icons/activity16.gif");
    m_grid = WF.createXGrid(m_ds, rowCommand, FORM_ID);
    m_grid.setGridCustomizationProvider(new GridCustomizationProvider(FORM_ID, m_ds));
    JComboBox templates = backend.allowTemplateList() ? createTemplates(backend.getTemplateListDataSource()) : null;
    String[] columns = m_ds.getDefaultColumns();
    for (int i = 0; i < columns.length; i++)
    {
      XGrid.Column c = m_grid.addColumn(m_ds.getColumnLabel(columns[i]), columns[i], null, 20, 40, true, false);
      if (templates != null && WorkflowDataSource.DATA_TYPE_TEMPLATE.equals(m_ds.getColumnType(columns[i])))
        m_ds.setColumnTemplateType(c, templates);
      else
        m_ds.setColumnType(c);
    }
    m_ds.initializeDataSourceRowListener(FORM_ID);

    xGroup.addItem(m_grid, 0, 0, 1, 1);
    xContainer.addWidget(xGroup);
    this.add(xContainer, BorderLayout.CENTER);

    m_ds.refreshContent(true, false, null);
  }

  /**
   * Item 0 is the empty choice; one Template follows for each row of the template list.
   */
  private JComboBox createTemplates(TemplateListDataSource a_templates)
  {
    JComboBox templates = new JComboBox();
    templates.addItem(new Template("", ""));
    for (int row = 0; row < a_templates.getRowCount(); row++)
      templates.addItem(new Template(a_templates.getField(row, "ID").getValue(), a_templates.getField(row, "NAME").getValue()));
    return templates;
  }

  public String getTitleForHeader()
  {
    return getFramework().getResource("WORKLIST_NAME");
  }

  public String getTitleForTab()
  {
    return getFramework().getResource("WORKLIST_NAME");
  }

  /**
   * Detaches the form from the data source, which the backend drops with the form.
   */
  public void onBeforeClose()
  {
    super.onBeforeClose();
    if (m_ds != null)
    {
      m_ds.removeDataSourceRowListener(FORM_ID);
      m_ds.removeWorkflowDatasourceListener(this);
      m_ds.setDataSourceActionListener(null);
    }
    ((Backend)getBackend()).destroyWorklistDataSource();
  }

  public FormCommand[] getMenu()
  {
    String label = getFramework().getResource("WF_MENU_VIEW");
    return new FormCommand[] { new FormCommand(label, label, label, new FormCommand[] { new FormCommand(m_custViewCommand) }) };
  }

  public void onCustomizeView()
  {
    m_grid.customizeColumns();
  }

  private String getSelected(String a_column)
  {
    return m_ds.getSelectedFieldValue(a_column);
  }

  public void onAccept()
  {
    ((Backend)getBackend()).acceptActivity(getSelected("ID"), true, null);
  }

  public void onDecline()
  {
    ((Backend)getBackend()).declineActivity(getSelected("ID"));
  }

  public void onExecute()
  {
    ((Backend)getBackend()).executeActivity(getSelected("ID"), getSelected("TYPE"));
  }

  public void onReassign()
  {
    ((Backend)getBackend()).reassignActivity(getSelected("ID"));
  }

  public void onAttachments()
  {
    ((Backend)getBackend()).showAttachments(getSelected("ID"));
  }

  public void onProperties()
  {
    int row = m_ds.getSelectedRows().firstElement().intValue();
    ((Backend)getBackend()).showProperties(m_ds, row);
  }

  public void onRefreshWorkList()
  {
    onRefreshWorkList(false);
  }

  public void onRefreshWorkList(final boolean a_useCache)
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
   * An activity with an ID enables its commands; accept and decline only while it is ACTIVE,
   * reassign only when the server allows it.
   */
  public void changeRowSelection(Vector rows2select, Vector rows2deselect)
  {
    boolean enable = rows2select.size() > 0;
    boolean active = false;
    if (enable)
    {
      int row = ((Integer)rows2select.firstElement()).intValue();
      enable = m_ds.getField(row, "ID").getValue() != null;
      active = WorkflowDataSource.STATE_ACTIVE.equals(m_ds.getField(row, "STATE").getValue());
    }
    m_acceptCommand.enable(enable && active);
    m_declineCommand.enable(enable && active);
    m_executeCommand.enable(enable);
    m_reassignCommand.enable(enable && ((Backend)getBackend()).authorizedForReassign());
    m_attachmentsCommand.enable(enable);
    m_propertiesCommand.enable(enable);
  }

  public void notifyRefresh(String a_listType)
  {
    m_grid.refreshGrid();
  }

  public void addAttribute(String a_attr)
  {
    XGrid.Column c = m_grid.addColumn(a_attr, a_attr, null, 20, 40, true, false);
    m_ds.setColumnType(c);
  }

  public boolean isFilterHeaderWanted()
  {
    return true;
  }

  public void onFieldChange(AbstractDatasource.Field a_field, AbstractDatasource.Field a_gotFocusField)
  {
    m_ds.addFilterField(a_field);
    onRefreshWorkList(true);
  }

  public void onBrowse(String a_name, String a_value, int a_row)
  {
  }

  public void onRowSelect(Vector rows2select, boolean a_shiftKey, boolean a_ctrlKey)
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
}
