/*
 * Builds a paged list of workflow activities from an XML string and the paging, sorting and filter
 * commands around it. parseContentXML turns each child element and its PROCESS child into one row
 * of fixed columns plus any non-hidden process attributes, then enables the next-page button only
 * when a full page came back. Page changes, sort order and page size are all requested by passing
 * command strings to refreshContent, and only the current page is held. attachNextSet must run
 * before parseContentXML or isNextPageEnabled, since both use the stored button.
 */
package com.calravio.workflow.client;

import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.xml.XMLElement;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;

public class WorkListDataSource extends WorkflowDataSource
{
  /**
   * Values of the row being passed through addRow, in the column order of parseContentXML (index 0
   * is ID, index 2 is STATE); non-null only during that call.
   */
  private String[] m_currentRowValues = null;
  /**
   * Page size; it starts at 0, so the first setNumberOfRecords call with a nonzero value triggers
   * a refresh.
   */
  private int m_numberOfRecordsToDisplay;
  /**
   * Set only by attachNextSet and null until then.
   */
  private JButton m_nextPageButton;
    
  public WorkListDataSource(Framework a_fw,IContentProvider a_contentProvider)
  {
    super(a_fw,a_contentProvider,"worklist");
  }
  
  protected void initColumnInfo()
  {
    // WARNING: ID & NAME & STATE fields are hardcoded elsewhere in this class ! DO NOT change these names !!
    m_defaultColumns = new String[] {"ID","NAME","STATE","TYPE","CREATIONDATE","TEMPLATENAME","CREATIONDATEPROCESS","INITIATORPROCESS","NAMEPROCESS","PRIORITYPROCESS","HASATTACHMENTSPROCESS"};
    m_defaultColumnsType = new String[] {"LONG","STRING","STATE","ACTIVITY_TYPE","DATE","TEMPLATE_TYPE","DATE","STRING","STRING","PRIORITY","STRING"};
    m_defaultColumnsWidth = new String[] {"6","30","15","20","20","20","20","10","30","15","15"};    
  }
  
  public void parseContentXML(String a_xmlWorkList)
  {
    // On an empty list the method returns after this reset, before the next-page button is
    // touched, so the button keeps its previous state.
    setInitialContent();
        
    XMLElement xmlWorkList = new XMLElement();
    xmlWorkList.parseString(a_xmlWorkList);
    Enumeration activitiesEnum = xmlWorkList.enumerateChildren();
    if (!activitiesEnum.hasMoreElements())
    {// nothing
      return;
    }
    Vector columnIds = new Vector();
    Vector columnIdsValue = new Vector();
    while (activitiesEnum.hasMoreElements())
    {
      XMLElement elt = (XMLElement)activitiesEnum.nextElement();
      
      // ID, NAME and STATE are added first so that isRowEnabled can read ID at index 0 and STATE
      // at index 2 of the value array.
      columnIds.addElement("ID");
      columnIdsValue.addElement(elt.getStringAttribute("ID",""));
      columnIds.addElement("NAME");
      columnIdsValue.addElement(elt.getStringAttribute("NAME",""));
      columnIds.addElement("STATE");
      columnIdsValue.addElement(elt.getStringAttribute("STATE",""));
      columnIds.addElement("TYPE");
      columnIdsValue.addElement(elt.getStringAttribute("TYPE",""));
      columnIds.addElement("CREATIONDATE");
      columnIdsValue.addElement(elt.getStringAttribute("CREATIONDATE",""));
      columnIds.addElement("TEMPLATENAME");
      columnIdsValue.addElement(elt.getStringAttribute("TEMPLATENAME",""));
      
      // Process attributes get a PROCESS suffix so they do not clash with the activity's own
      // CREATIONDATE and NAME columns.
      XMLElement process = elt.getElement("PROCESS");
              
      columnIds.addElement("CREATIONDATEPROCESS");
      columnIdsValue.addElement(process.getStringAttribute("CREATIONDATE",""));
      columnIds.addElement("INITIATORPROCESS");
      columnIdsValue.addElement(process.getStringAttribute("INITIATOR",""));
      columnIds.addElement("NAMEPROCESS");
      columnIdsValue.addElement(process.getStringAttribute("NAME",""));
      columnIds.addElement("PRIORITYPROCESS");
      columnIdsValue.addElement(process.getStringAttribute("PRIORITY",""));
      columnIds.addElement("HASATTACHMENTSPROCESS");
      columnIdsValue.addElement(process.getStringAttribute("HASATTACHMENTS",""));
      
      XMLElement attributesAct = process.getElement("ATTRIBUTES");
      if (attributesAct != null)
      {
        Enumeration attrEnum = attributesAct.enumerateChildren();
        while (attrEnum.hasMoreElements())
        {
          XMLElement attr = (XMLElement)attrEnum.nextElement();
          String attrName = attr.getStringAttribute("NAME","");
          // Attributes whose names begin with "__" are skipped; each other one becomes an extra
          // column, typed STRING when TYPE is absent.
          if (!attrName.startsWith("__"))
          {// not a hidden attribute
            columnIds.addElement(attrName);
            columnIdsValue.addElement(attr.getStringAttribute("VALUE",""));            
            addAttributeColumn(attrName,attr.getStringAttribute("TYPE","STRING"));
          }
        }
      }
      
      // The two Vectors are reused for every activity and cleared after addRow, so each row starts
      // empty.
      String[] columnIdsArray = new String[columnIds.size()];
      columnIds.copyInto(columnIdsArray);
      String[] columnIdsValueArray = new String[columnIdsValue.size()];
      columnIdsValue.copyInto(columnIdsValueArray);
      addRow(columnIdsArray,columnIdsValueArray,createCommand4RowType(elt.getStringAttribute("TYPE","")));
      
      columnIds.removeAllElements();
      columnIdsValue.removeAllElements();
    }
    // With a page size of 20, 15 rows disable the button and 20 rows enable it, even when no
    // further activity exists.
    if (getRowCount() < m_numberOfRecordsToDisplay)
    {
      m_nextPageButton.setEnabled(false);
    }else
    {
      m_nextPageButton.setEnabled(true);
    }
  }
  
  /**
   * The three ERP activity types share one icon, and any other or empty type falls back to the
   * form icon; the tooltip comes from a resource key such as "ACTIVITY_TYPE.VOTING_ACTIVITY".
   */
  public Command createCommand4RowType(String a_rowType)
  {
    String image = ""; 
    Command rowCommand = null;
    if ("BAANIV_ACTIVITY".equals(a_rowType) ||
      "BAANV_ACTIVITY".equals(a_rowType) ||
      "SSA_ERP_LN_ACTIVITY".equals(a_rowType)
     )
    {
      image = "workflow/client/icons/activity16.gif";      
    }else if ("LOCAL_APPLICATION".equals(a_rowType))
    {
      image = "workflow/client/icons/localapp16.gif";
    }else if ("VOTING_ACTIVITY".equals(a_rowType))
    {
      image = "workflow/client/icons/voting16.gif";
    }else
    {
      image = "workflow/client/icons/formactivity16.gif";
    }    
    String tooltip = getFramework().getResource("ACTIVITY_TYPE."+a_rowType);
    rowCommand = new Command("row_command",new String[]{tooltip},image);  
    return rowCommand;
  }
  
  public void executeRowCommand(int a_row)
  {
    // execute the activity
    String id = getField(a_row,"ID").getValue();
    // The row's ID and TYPE are handed to the "workflow" backend, which runs the activity.
    String type = getField(a_row,"TYPE").getValue();
    ((Backend)getFramework().getBackend("workflow")).executeActivity(id,type);
  }
  
  public boolean holdsCompleteDataSet()
  {
    // Only the current page is held, since paging is done through refreshContent.
    return false;
  }
  
  /**
   * Linear search over the fixed columns; columns added from process attributes are never default,
   * so they cannot be sorted or easy-filtered.
   */
  private boolean isDefaultColumn(String a_name)
  {
    boolean defaultCol = false;
    for(int i=0;i<m_defaultColumns.length;i++)
    {
      if (m_defaultColumns[i].equals(a_name))
      {
        defaultCol = true;
        break;
      }
    }
    return defaultCol;
  }
  
  public boolean isSortingAllowed(String a_name)                      
  {
    // E.g. NAME is sortable, while TYPE, HASATTACHMENTSPROCESS and any attribute column are not.
    return (!a_name.equals("HASATTACHMENTSPROCESS")) && 
            !(a_name.equals("TYPE")) &&
            isDefaultColumn(a_name);
  }
  
  public void sortColumn(String a_columnId,boolean a_ascending)
  {
    if (a_ascending)
    {
      // The sort is requested as a command string such as "set.order.ascending:NAME".
      refreshContent(true,false,"set.order.ascending:"+a_columnId);
    }else
    {
      refreshContent(true,false,"set.order.descending:"+a_columnId);
    }
  }
  
  public boolean isEasyFilterAllowed(String fieldName)
  {
    boolean allowed = super.isEasyFilterAllowed(fieldName);
    // Unlike sorting, HASATTACHMENTSPROCESS stays filterable when the superclass allows it.
    return (allowed && !fieldName.equals("TYPE") && isDefaultColumn(fieldName));
  }
  
  public AbstractDatasource.Field getField(int a_row,String a_colName)
  {
    AbstractDatasource.Field field = super.getField(a_row,a_colName);
    // Row -2 is the filter row; its STATE filter defaults to accepted and active activities until
    // a value is set, and an empty value (the user's cleared filter) stays.
    if (a_row == -2)
    {// filter row
      if (a_colName.equals("STATE"))
      {
        if (field.getValue() == null)
        {
          field.setValue("ACCEPTED+ACTIVE");// default filter
        }
        // The STATE field is registered as a filter on every lookup of the filter row, not only
        // when the default is set.
        addFilterField(field);
      }
    }
    return field;
  }
  
  public void attachFirstSet(JButton a_component)
  {
    a_component.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        refreshContent(true,false,"first.page");
      }});
  }
  
  public void attachPreviousSet(JButton a_component)
  {
    a_component.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        refreshContent(true,false,"previous.page");
      }});
  }
  
  public void attachPreviousItem(JButton a_component)
  {
    // Single-item stepping is not offered, so this button stays disabled.
    a_component.setEnabled(false); 
  }
  
  public void attachNextItem(JButton a_component)
  {
    a_component.setEnabled(false); 
  }
  
  public void attachNextSet(JButton a_component)
  {
    // Kept so parseContentXML can enable or disable it after each load.
    m_nextPageButton = a_component;       
    a_component.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        refreshContent(true,false,"next.page");
      }});
  }
  
  public void attachLastSet(JButton a_component)
  {
    // The last page cannot be reached directly because the full set is never held here.
    a_component.setEnabled(false); 
  }
  
  public void setNumberOfRecords(int a_numberOfRecords)
  {
    // A refresh happens only on a change, and the new size is stored first so the following parse
    // compares the row count against it.
    if (m_numberOfRecordsToDisplay != a_numberOfRecords)
    {
      m_numberOfRecordsToDisplay = a_numberOfRecords;
      refreshContent(true,false,"number.of.records:"+a_numberOfRecords);       
    }
  }
  
  public void addRow(String[] a_columns,String[] a_values,Command a_command)
  {
    // Exposed only for the duration of the superclass call, then cleared.
    m_currentRowValues = a_values;
    super.addRow(a_columns,a_values,a_command);
    m_currentRowValues = null;
  }
   
  public boolean isRowEnabled(int a_rowNumber)
  {
    boolean enable = true;
    AbstractDatasource.Field idField = getField(a_rowNumber,"ID");
    AbstractDatasource.Field stateField = getField(a_rowNumber,"STATE");
    
    String activityId;
    String activityState;
    // While a row is being added its values come from the array rather than from getField.
    if (m_currentRowValues != null)
    {
      if (m_currentRowValues == null || m_currentRowValues.length < 3)
      {
        return false;
      }
      activityId = m_currentRowValues[0];
      activityState = m_currentRowValues[2];
    }else
    {
      if (idField == null)
      {
        return false;
      }      
      activityId = idField.getValue();
      activityState = stateField.getValue();
    }
    // ID "12" with STATE "ACCEPTED" is enabled, STATE "ACTIVE" is enabled even with a null ID, and
    // any other state is disabled.
    enable = ((activityId != null && "ACCEPTED".equals(activityState)) || "ACTIVE".equals(activityState));
    return enable;
  }
  
  public boolean isNextPageEnabled()
  {
    // Reflects the state set by the last parseContentXML that returned rows.
    return m_nextPageButton.isEnabled();
  }
}
