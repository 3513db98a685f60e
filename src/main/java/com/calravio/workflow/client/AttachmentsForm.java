package com.calravio.workflow.client;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.ButtonContainer;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.trusted.AppStarter;
import com.calravio.webtop.client.trusted.FileTransferer;
import com.calravio.webtop.client.trusted.SystemUtil;
import com.calravio.webtop.client.widgets.XButton;
import com.calravio.webtop.client.widgets.XCheckBox;
import com.calravio.webtop.client.widgets.XContainer;
import com.calravio.webtop.client.widgets.XEdit;
import com.calravio.webtop.client.widgets.XGrid;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.client.widgets.XLabel;
import com.calravio.webtop.client.widgets.XWidgetFactory;
import com.calravio.webtop.client.xml.XMLElement;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A Jporte form containing a set of widgets allowing the user to perform operations 
 * on an activity attachments.
 */
public class AttachmentsForm extends AbstractFormWidget implements IWorkflowDatasourceListener
{
    private static final String ELT_ATTACHMENTS = "ATTACHMENTS";
    private static final String ATTR_NAME = "NAME";
    private static final String ATTR_PATH = "PATH";
    
    private WorkflowDataSource m_ds = null;
    private XGrid m_dg = null;
    private String m_activityId = "";
    
    /********** WIDGETS **********************************************************************************/
    private XEdit m_nameAttachment = null;            //Holds the name of the new attachment
    private XCheckBox m_overwriteAttachment = null;   //Indicates if the new attachment should overwrite an existing one
    
    /********** COMMANDS **********************************************************************************/
    private Command m_addCommand = null;        //Used to add a new attachment
    private Command m_viewCommand = null;       //Used to view the value of the selected attachment
    private Command m_editCommand = null;       //Used to edit the value of the selected attachment
    private Command m_deleteCommand = null;     //Used to delete the selected attachment
    
    
    /**
     * Data source holding the name and path of each attachment of the activity.
     */
    private class AttachmentsDataSource extends WorkflowDataSource
    {
        public AttachmentsDataSource(Framework a_fw, IContentProvider a_contentProvider)
        {
            super(a_fw, a_contentProvider, "ATTACHMENTS.DIALOG");
        }
        
        protected void initColumnInfo()
        {
            m_defaultColumns = new String[] {"NAME"   , "PATH"              };
            m_defaultColumnsType = new String[] {"STRING" , "STRING"        };
            m_defaultColumnsWidth = new String[] {"20"    , "50"            };
        }
        
        public void refreshContent(boolean a_notifyDataListeners, boolean a_useCache, String a_action)
        {
        	//Retreive the activity attachments from the server
        	Backend workflow = (Backend)getFramework().getBackend("workflow");
        	// Only the first element of the details array is used, and it is expected to hold the
        	// activity XML with the ATTACHMENTS element.
        	String attachmentsXML = workflow.getActivityDetails(m_activityId, false)[0];
            // Rows are cleared before parsing so a refresh replaces the list rather than appending
            // duplicates.
            deleteFieldRows();
            parseContentXML(attachmentsXML);
            
            if (a_notifyDataListeners)
            {
                // Listeners are told only after the rows are rebuilt, so a grid refreshing in
                // notifyRefresh reads the new content.
                Enumeration e = m_datasourceListeners.elements();
                while (e.hasMoreElements()) 
                {
                    IWorkflowDatasourceListener listener = (IWorkflowDatasourceListener) e.nextElement();
                    listener.notifyRefresh(getListType());
                }
            }
        }
        
        public void parseContentXML(String a_xml)
        {
            //Parse the activity details XML
            XMLElement xmlActivity = new XMLElement();
            xmlActivity.parseString(a_xml);
            
            //Extract the attachemnts node
            XMLElement xmlAttachments = xmlActivity.getElement(ELT_ATTACHMENTS);
            // No ATTACHMENTS element leaves the data source with no rows, with no error shown.
            if (xmlAttachments == null)
            {
                return;
            }
            
            //Extract the NAME and PATH attributes of all ATTACHMENT XML nodes
            Vector columnIds = new Vector();
            Vector columnIdsValue = new Vector();
            
            Enumeration attachmentsEnum = xmlAttachments.enumerateChildren();
            while (attachmentsEnum.hasMoreElements())
            {
                XMLElement attachment = (XMLElement)attachmentsEnum.nextElement();
                
                // Missing NAME or PATH attributes become empty strings, so every row gets both
                // fields set.
                columnIds.addElement(ATTR_NAME);
                columnIdsValue.addElement(attachment.getStringAttribute(ATTR_NAME, ""));
                
                columnIds.addElement(ATTR_PATH);
                columnIdsValue.addElement(attachment.getStringAttribute(ATTR_PATH, ""));

                //Convert columnIds Vector into an array of strings.
                String[] columnIdsArray = new String[columnIds.size()];
                columnIds.copyInto(columnIdsArray);

                //Convert columnIdsValue Vector into an array of strings.
                String[] columnIdsValueArray = new String[columnIdsValue.size()];
                columnIdsValue.copyInto(columnIdsValueArray);
            
                //Add the new row to the data source
                addRow(columnIdsArray, columnIdsValueArray);
                // The vectors are reused for the next attachment, so they must be emptied after
                // each row or the next row would receive the previous pair again.
                columnIds.removeAllElements();
                columnIdsValue.removeAllElements();
            }
        }
        
        public void addRow(String[] a_columns, String[] a_values)
        {
            // The row is appended at the current row count, keeping rows in the order of the XML
            // children.
            AbstractDatasource.FieldRow row = addFieldRow(getRowCount());
            for (int i = 0; i < a_columns.length; i++)
            {
                AbstractDatasource.Field field = row.getField(a_columns[i]);
                // a_columns and a_values are paired by index and must have the same length.
                field.setValue(a_values[i]);
            }
        }
        
        public void executeRowCommand(int a_row)
        {
            String name = getField(a_row, ATTR_NAME).getValue();
            String file = getField(a_row, ATTR_PATH).getValue();
            
            // A row whose name is null is ignored on double-click instead of starting a download.
            if (name != null)
            {
                view(name, file);
            }
        }

        /**
         * Easy Filter is not allowed for this datasource
         */
        public boolean isEasyFilterAllowed()
        {
            return false;
        }
    }
    
    protected AttachmentsForm (AbstractBackend a_backend, String a_formCode, String a_activityId, String a_xml)
    {
    	super(a_backend, a_formCode);
    	
        /****** COMMANDS *****************************************************************/
        m_activityId = a_activityId;
        // The backend is cast to the workflow Backend; the data source uses it as its content
        // provider.
        Backend workflow = (Backend)getFramework().getBackend("workflow");
        
        //Add attachment command
        m_addCommand = new Command("add.attachment", new String[] {getFramework().getResource("ATTACHMENTS.Add")}, "");
        m_addCommand.setExecutable(this, "onAdd");
        m_addCommand.enable();
        
        //View attachment command
        m_viewCommand = new Command("view.attachment", new String[] {getFramework().getResource("ATTACHMENTS.View")}, "");
        m_viewCommand.setExecutable(this, "onView");
        // View, edit and delete start disabled because no row is selected yet; changeRowSelection
        // enables them.
        m_viewCommand.disable();
        
        //Edit attachment command
        m_editCommand = new Command("edit.attachment", new String[] {getFramework().getResource("ATTACHMENTS.Edit")}, "");
        m_editCommand.setExecutable(this, "onEdit");
        m_editCommand.disable();

        //Delete attachment command
        m_deleteCommand = new Command("delete.attachment", new String[] {getFramework().getResource("ATTACHMENTS.Delete")}, "");
        m_deleteCommand.setExecutable(this, "onDelete");
        m_deleteCommand.disable();
        
        /****** STANDARD BUTTON BAR *********************************************************/
        setButtonContainer(new ButtonContainer(getFramework()));   
        
        //Toolbar
        getButtonContainer().showTabCommandButton(m_viewCommand, false, false, "");
        getButtonContainer().showTabCommandButton(m_editCommand, false, false, "");
        getButtonContainer().showTabCommandButton(m_deleteCommand, false, false, "");
        getButtonContainer().refresh();
        
        /****** DATASOURCE ***************************************************************/
        //Create an instance of the data source
        m_ds = new AttachmentsDataSource(getFramework(), workflow);
        m_ds.addWorkflowDatasourceListener(this);
        // The initial rows come from the XML passed in rather than a server call, so the grid is
        // filled without a round trip.
        m_ds.parseContentXML(a_xml);
        
        /****** GRID ********************************************************************/
        XWidgetFactory WF = getWF();
        
        // Create layout wrapper for ALL the Widgets
        XContainer xContainer = WF.createXContainer("-1");

        //Create the main widget holder for parent dialog
        XGroup groupAll = WF.createXGroup(2, 1, false, true, 0, null, null, false);
        
        //Create the command to perform on double-click event
        Command rowCommand = new Command("attachment.view", new String[] {"onView"}, "workflow/client/icons/attachment16.gif");
        //Create the grid
        m_dg = WF.createXGrid(m_ds, rowCommand, "attachments.grid");
        m_dg.setGridCustomizationProvider(new GridCustomizationProvider("attachments.grid", m_ds));
        m_dg.addColumn(getFramework().getResource("ATTACHMENTS.Name"), ATTR_NAME, null, 20, 50, true, true);
        m_dg.addColumn(getFramework().getResource("ATTACHMENTS.File"), ATTR_PATH, null, 50, 500, true, true);
        
        //Add the grid on the first line
        groupAll.addItem(m_dg, 0, 0 , 1, 1);
        
        //Initialize the row listener of the datasource for the grid
        m_ds.initializeDataSourceRowListener("attachments.grid");
        
        //Create a group containing the widget used to add an attachment
        XGroup groupAdd = WF.createXGroup(4, 2, true, true, 1, getFramework().getResource("ATTACHMENTS.ADD.description"), null, false);
        
        //Label holding the word Name
        XLabel nameLabel = WF.createXLabel(getFramework().getResource("ATTACHMENTS.ADD.name"));
        groupAdd.addItem(nameLabel, 0, 0, 1, 1);
        
        //Edit text holding the name of the new attachment
        m_nameAttachment = WF.createXEdit(20, 50, 1);
        m_nameAttachment.setLabel("");
        groupAdd.addItem(m_nameAttachment, 0, 2, 1, 1);
        
        //Checkbox indicating if the new attachment should overwrite the existing one
        m_overwriteAttachment = WF.createXCheckBox("true", "false", getFramework().getResource("ATTACHMENTS.ADD.overwrite"), "true", "false", null);
        groupAdd.addItem(m_overwriteAttachment, 1, 0, 1, 1);
        
        //Button pushed to add the new attachment
        XButton addCommand = WF.createXButton(m_addCommand);
        groupAdd.addItem(addCommand, 2, 0, 1, 1);
        
        //Add the groupAdd on the second line
        groupAll.addItem(groupAdd, 1, 0, 1, 1);
        
        //Add everything to the container
        xContainer.addWidget(groupAll);
        add(xContainer, "Center");
        
        //Open the form
        open();
    }
    
    /**
     * Adds a new attachment
     */
    public void onAdd()
    {
    	final String name = m_nameAttachment.getText();
    	// An empty name is rejected before any transfer; a null name is not caught by this check.
    	if ("".equals(name))
    	{
    		ModalDialog.showError(getFramework(), getFramework().getResource("ATTACHMENTS.message.provide.name"));
    		return;
    	}
    	final boolean overwrite = m_overwriteAttachment.isSelected();
    	
    	// The upload is queued on the response handling thread so the UI does not block during the
    	// transfer.
    	Runnable r = new Runnable()
        {
            public void run()
            {
            	//Upload a file to the server as a new attachment.
            	Hashtable paramsUpload = new Hashtable();
                paramsUpload.put("backend", "workflow");
                paramsUpload.put("method", "uploadFile");
                // An empty clientFile gives no local file, so the choice of file is left to the
                // file transferer.
                paramsUpload.put("clientFile", "");
                paramsUpload.put("overwrite", overwrite ? "TRUE" : "FALSE");
                paramsUpload.put("lock", "FALSE");
                paramsUpload.put("id", m_activityId);
                paramsUpload.put("name", name);
                paramsUpload.put("add", "TRUE");
                int result = FileTransferer.uploadFile(getFramework(), paramsUpload, 0).getStatus();
            
                // A status of 0 means success; only then is the list reloaded from the server with
                // the cache bypassed.
                if (result == 0)
                {
                	m_ds.refreshContent(true, false, null);
                }
                else
                {
                	ModalDialog.showError(getFramework(), getFramework().getResource("ATTACHMENT.ADD.ERROR"));
                }
            }
        };
        getFramework().getCommLib().getResponseHandleThread().addRunnable(r);	
    }
    
    /**
     * View the content of the selected attachment
     */
    public void onView()
    {
        view(m_ds.getSelectedFieldValue(ATTR_NAME), m_ds.getSelectedFieldValue(ATTR_PATH));
    }
    	
    /**
     * View the content of an attachment
     * It is run in a run-able so as to not hang the UI while displaying the file.
     * @param a_name the name of the activity attachment
     * @param a_file the path where the activity attachment is stored when on the server.
     */
    public void view(final String a_name, final String a_file)
    {                                  
        Runnable r = new Runnable()
        {
            public void run()
            {
            	//Download the attachment to the client's temp directory
            	String file = SystemUtil.getTemporaryDirectory() + getFileName(a_file);
            	
            	Hashtable<String, String> params = new Hashtable<String, String>();
                params.put("backend", "workflow");
                params.put("method", "downloadFile");
                params.put("dialogTitle", file);
                params.put("clientFile", file);
                params.put("textMode", "FALSE");
                params.put("readOnly", "FALSE");
                params.put("lock", "FALSE");
                params.put("id", m_activityId);
                params.put("name", a_name);
                int result = FileTransferer.downloadFile(getFramework(), params, 0).getStatus();
                
            	if (result == 0)
            	{
            		//Start local application
            		result = AppStarter.startLocalApplication(getFramework(), file, false, "", null);
            	}
            	
                // Only -1 shows an error; other non-zero statuses from download or launch pass
                // silently.
                if (result == -1)
                {
                    ModalDialog.showError(getFramework(), getFramework().getResource("ATTACHMENT.VIEW.ERROR"));
                }
                
            }
        };
        getFramework().getCommLib().getResponseHandleThread().addRunnable(r);
    }
    
    /**
     * Edit the content of the selected attachment
     */
    public void onEdit()
    {
    	// The name is read now, but the path is read later inside the runnable, so a selection
    	// change in between could pair them from different rows.
    	final String name = m_ds.getSelectedFieldValue(ATTR_NAME);
    	
    	Runnable r = new Runnable()
        {
            public void run()
            {
            	//Download the attachment to the client's temp directory
            	String file = SystemUtil.getTemporaryDirectory() + getFileName(m_ds.getSelectedFieldValue(ATTR_PATH));
            	Hashtable<String, String> paramsDownload = new Hashtable<String, String>();
                paramsDownload.put("backend", "workflow");
                paramsDownload.put("method", "downloadFile");
                paramsDownload.put("dialogTitle", file);
                paramsDownload.put("clientFile", file);
                paramsDownload.put("textMode", "FALSE");
                paramsDownload.put("readOnly", "FALSE");
                // The attachment is locked on download for editing, unlike view, which does not
                // lock.
                paramsDownload.put("lock", "TRUE");
                paramsDownload.put("id", m_activityId);
                paramsDownload.put("name", name);
                int result = FileTransferer.downloadFile(getFramework(), paramsDownload, 0).getStatus();

                if (result == 0)
            	{
            		//Start local application
                	StringBuffer output = new StringBuffer();
            		// The true flag makes the call wait for the application so the edited file is
            		// uploaded only after it closes.
            		result = AppStarter.startLocalApplication(getFramework(), file, true, "", output);
            	}
                
                // Upload is attempted only if both download and launch returned 0; "add" is FALSE
                // because this replaces an existing attachment.
                if (result == 0)
                {
                	Hashtable<String, String> paramsUpload = new Hashtable<String, String>();
                    paramsUpload.put("backend", "workflow");
                    paramsUpload.put("method", "uploadFile");
                    paramsUpload.put("dialogTitle", file);
                    paramsUpload.put("clientFile", file);
                    paramsUpload.put("overwrite", "FALSE");
                    paramsUpload.put("id", m_activityId);
                    paramsUpload.put("name", name);
                    paramsUpload.put("add", "FALSE");
                    result = FileTransferer.uploadFile(getFramework(), paramsUpload, 0).getStatus();
                }
            
                // Any non-zero status from the download, launch or upload ends here with the edit
                // error.
                if (result == 0)
                {
                	m_ds.refreshContent(true, false, null);
                }
                else
                {
                	ModalDialog.showError(getFramework(), getFramework().getResource("ATTACHMENT.EDIT.ERROR"));
                }
            }
        };
        getFramework().getCommLib().getResponseHandleThread().addRunnable(r);	
    }
    
    /**
     * Delete the selected attachment
     */
    public void onDelete()
    {
    	// The refresh is handed to deleteAttachment as a callback so the list reloads only after
    	// the delete is processed.
    	Runnable refresh = new Runnable ()
    	{
    		public void run()
    		{
    			m_ds.refreshContent(true, false, null);
    		}
    	};
    	
    	String name = m_ds.getSelectedFieldValue(ATTR_NAME);
    	Backend workflow = (Backend)getFramework().getBackend("workflow");
    	workflow.deleteAttachment(m_activityId, name, refresh);
    }
    
    /**
     * Extract from a_file the name of the server file, without the path
     * @param a_file the path+filename to process
     * @return the name of the server file
     */
    private String getFileName(String a_file)
    {
    	String file = a_file;
    	if (file != null)
    	{
    		// Forward slash is tried first; backslash is used only when there is none. With
    		// "a\b/c.txt" the result is "c.txt", with "a\b.txt" it is "b.txt".
    		int beginOfFile = file.lastIndexOf("/");
    		if (beginOfFile == -1)
    		{
    			beginOfFile = file.lastIndexOf("\\");
    		}
    		// With no separator the index is -1, so substring(0) keeps the whole string.
    		file = file.substring(beginOfFile + 1);
    	}
    	else 
    	{
    		// A null path gives an empty file name, so the download goes to the temp directory
    		// path itself.
    		file = "";
    	}
    	return file;
    }

    /**
     * Enable View/Edit/Delete buttons whenever a row is selected in m_dg (in the form)
     */
    public void changeRowSelection(Vector rows2select, Vector rows2deselect)
    {
        // Commands are enabled whenever at least one row is being selected; the deselected rows
        // are not examined.
        boolean enable = (rows2select.size() > 0);
        
        m_viewCommand.enable(enable);
        m_editCommand.enable(enable);
        m_deleteCommand.enable(enable);
    }
    
    /**
     * Reloads the grid whenever the datasource has been refreshed
     */
    public void notifyRefresh(String a_listType)
    {
        m_dg.refreshGrid();
    }
    
    /****** DATASOURCE LISTENER *******************************************************/
    /**
     * Implementation of IWorkflowDatasourceListener.
     * 
     * @param a_attr attribute name to add
     */
    public void addAttribute(String a_attr)
    {
    // NOT Implemented
    }
}
