/*
 * Lets the administrator manage which users may create or modify user profiles, through a default
 * flag, an add-user row and a grid of managed users. Every action goes through the private
 * sendRequest, which builds a "manage.basic.authorizer" request for the admin servlet and hands it
 * to AdminForm.sendRequest. Each reply comes back to handleResponse, which sets the default
 * checkbox, parses the "users" XML into the inner UserDataSource, then repopulates and rebuilds
 * the grid. The grid, the remove command and onFieldChange all index the same m_users list held by
 * that data source. The first load is a synchronous "getdata" request; button and checkbox actions
 * are sent asynchronously.
 */
package com.calravio.admin.client.forms;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.ButtonContainer;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.IDataSourceActionListener;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.utils.ArrayableVector;
import com.calravio.webtop.client.widgets.XButton;
import com.calravio.webtop.client.widgets.XCheckBox;
import com.calravio.webtop.client.widgets.XContainer;
import com.calravio.webtop.client.widgets.XEdit;
import com.calravio.webtop.client.widgets.XGrid;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.client.widgets.XWidgetFactory;
import com.calravio.webtop.client.xml.XMLElement;
import com.calravio.webtop.util.StringUtil;
import com.calravio.webtop.util.VersionInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * Basic Authorizor Form
 */
public class BasicAuthorizorForm extends AdminForm implements IDataSourceActionListener
{
    /**
     * Data source behind the users grid; it holds the parsed user list and copies it into the
     * grid's field rows.
     */
    private class UserDataSource extends AdminDataSource
    {
        @Override
        public void populate()
        {
                // setUsers must have run first, because m_users stays unset until then. Example:
                // with 3 users the last row becomes 2 and rows 0 to 2 are filled; with 0 users the
                // last row becomes -1.
                FieldRow fieldRow;
                Field fld;
                setLastRow(m_users.getSize() - 1);
                // An empty list still keeps one field row, creating row 0 if it is missing, but
                // cleared and unselected, so the grid shows a blank line instead of no rows.
                if (m_users.getSize() == 0)
                {
                    fieldRow = getFieldRow(0);
                    if (fieldRow == null)
                    {
                        fieldRow = addFieldRow(0);
                    }
                	fieldRow.setSelected(false);
                    fieldRow.clear();
                }
                else
                {
                    // Deletes field rows at indexes at or past the user count, which are left over
                    // from a longer earlier list.
                    for (int i = m_users.getSize() ; i < getRowCount() ; i++)
                    {
                        deleteFieldRow(i);
                    }
    
                    // Reuses the field row at each index and adds one only where none exists yet.
                    for (int i = 0 ; i < m_users.getSize() ; i++)
                    {
                        fieldRow = getFieldRow(i);
                        if (fieldRow == null)
                        {
                            fieldRow = addFieldRow(i);
                        }
                        User user = m_users.getElementAt(i);
                        fld = fieldRow.getField(USER);
                        fld.setState(2);
                        fld.setValue(user.getUser());
                        fld = fieldRow.getField(CHANGE_ALLOWED);
                        fld.setState(1);
                        // Boolean.toString gives "true" or "false", the same values the grid
                        // column's checkbox is set up with.
                        fld.setValue(Boolean.toString(user.isCreateChangeAllowed()).toLowerCase());
                        // Each populate leaves every row unselected, so a reload clears any
                        // earlier selection.
                        fieldRow.setSelected(false);
                    }
                }

        }
        /* (non-Javadoc)
         * @see com.calravio.webtop.client.AbstractDatasource#changeRowSelection(java.util.Vector, java.util.Vector, boolean, boolean)
         */
        @Override
        public void changeRowSelection(Vector rows2select, Vector rows2deselect, boolean a_shiftKey, boolean a_ctrlKey)
        {
            // Remove is enabled only when exactly one row is selected. The check runs after the
            // superclass updates the selection.
            super.changeRowSelection(rows2select, rows2deselect, a_shiftKey, a_ctrlKey);
            m_remove.enable(m_usersGrid.getSelectedRows().size() == 1);
        }
        
        /**
         * Stores the Users from the server
         * @param xmlDoc XMLElement containing all managed users
         */
        public void setUsers(XMLElement xmlDoc)
        {
            // A new list replaces the old one, so each server reply fully defines which users the
            // grid shows.
            m_users = new ArrayableVector<User>();
            for(Enumeration enumChildren = xmlDoc.getChildren().elements(); enumChildren.hasMoreElements();)
            {
                XMLElement xmlUser = (XMLElement)enumChildren.nextElement();
                User user = new User();
                user.setUser( (String)xmlUser.getAttribute("name"));
                // Only the exact attribute value "true" sets the flag; a missing attribute or any
                // other text leaves it false.
                user.setCreateChangeAllowed( "true".equals(xmlUser.getAttribute("createmodify")));
                m_users.addElement(user);
            }
        }

        /**
         * Contains the User Profiles
         */
        private ArrayableVector<User> m_users;
    }

    /**
     * Plain holder for a username and its create/modify flag, filled from XML by setUsers and read
     * by populate and the command handlers.
     */
    protected class User{
        private String m_user;
        private boolean m_createChangeAllowed;
        /**
         * @return The username.
         */
        protected String getUser(){
            return m_user;
        }
        /**
         * @return Whether create/modify is allowed.
         */
        protected boolean isCreateChangeAllowed(){
            return m_createChangeAllowed;
        }
        /**
         * @param a_createChangeAllowed Whether create/modify is allowed.
         */
        public void setCreateChangeAllowed(boolean a_createChangeAllowed){
            m_createChangeAllowed = a_createChangeAllowed;
        }
        
        /**
         * Sets the user name.
         * @param a_user The username to set.
         */
        public void setUser(String a_user){
            m_user = a_user;
        }
    }
    
    /**
     * These names link the data source columns, the grid columns and the field lookups in populate
     * and onFieldChange, so each use must match.
     */
    private static String USER = "username";
    private static String CHANGE_ALLOWED = "changeAllowed";
    
    /**
     * m_add and m_changeDefault stay enabled; m_remove is enabled only while exactly one grid row
     * is selected.
     */
    private Command m_remove;
    private Command m_add;
    private Command m_changeDefault;
    
    private UserDataSource m_userDS;

    /**
     * m_newUser and m_newUserChangeAllowed are read by the add command; m_defaultChangeAllowed is
     * set from each reply and read by the change-default command.
     */
    private XEdit m_newUser;
    private XCheckBox m_newUserChangeAllowed;
    
    private XCheckBox m_defaultChangeAllowed;
    private XGrid m_usersGrid;
    
    /**
     * @param a_backend The backend this form is associated with
     * @param a_formCode The unique identifier of this form
     */
    public BasicAuthorizorForm(AbstractBackend a_backend, String a_formCode) 
    {
        super(a_backend, a_formCode);
        // The button container has to be set here, because showTabCommandButton and refresh below
        // use it.
        setButtonContainer(new ButtonContainer(a_backend.getFramework()));
        
        m_userDS = new UserDataSource();
        
        m_userDS.addColumn(USER, "string", false, false, "", USER);
        m_userDS.addColumn(CHANGE_ALLOWED, "boolean", false, false, "", CHANGE_ALLOWED);        

        // Each command id is both the string onCommand compares against and the "action" argument
        // sent to the server.
        m_add = m_userDS.createCommand("addcreatemodify.user", new String[]{"Add"});
        m_remove = m_userDS.createCommand("remove.user", new String[]{"Remove"});
        m_changeDefault = m_userDS.createCommand("changecreatemodify.default", new String[]{"Change"});
        
        m_add.enable();
        // Remove starts disabled because no row is selected yet.
        m_remove.disable();
        m_changeDefault.enable();
        
        // Only the remove command goes into the tab's button container; add and change appear as
        // buttons inside the form.
        getButtonContainer().showTabCommandButton(m_remove, false, false, "");
        getButtonContainer().refresh();
        // Registers this form so that onCommand and onFieldChange receive the data source's
        // events.
        m_userDS.setDataSourceActionListener(this);
        
        XWidgetFactory wf = getWF();
        XContainer xContainer = wf.createXContainer("-1");
        
        XGroup xGroup1 = wf.createXGroup(1,3, false, true, 0, null, null, false);
            XGroup xGroup2 = new XGroup(getFramework(), 5, 10, true, true, "Allow users to create/modify user profiles");
                XEdit defaultEdit = wf.createXEdit(20, 200, 2);
                // Shows the fixed text "Default" in front of the default checkbox in the first
                // row.
                defaultEdit.datasourceValueChanged("Default");;
                xGroup2.addItem(defaultEdit,0,1,1,1);
                
                m_defaultChangeAllowed = wf.createXCheckBox("true", "false", "create/modify user profile allowed", "true", "false", null);
                xGroup2.addItem(m_defaultChangeAllowed, 0 ,2 ,1 ,1);
                
                xGroup2.addItem(wf.createXLabel("Username"),1,0,1,1);
                m_newUser = wf.createXEdit(20, 200, 1); 
                xGroup2.addItem(m_newUser, 1, 1, 1, 1);
            
                m_newUserChangeAllowed = wf.createXCheckBox("true", "false", "create/modify user profile allowed", "true", "false", null);
                xGroup2.addItem(m_newUserChangeAllowed,1,2,1,1);
                // The new-user checkbox starts checked, so an added user gets create/modify
                // allowed unless it is unticked.
                m_newUserChangeAllowed.datasourceValueChanged("true");
                
                XButton addUserButton = wf.createXButton(m_add);
                XButton changeDefaultButton = wf.createXButton(m_changeDefault);
                xGroup2.addItem(changeDefaultButton,0,3,1,1);
                xGroup2.addItem(addUserButton, 1,3,1,1);
            
            xGroup1.addItem(xGroup2,1,0,1,1);
                // The grid name "grid1" must match the name passed to
                // initializeDataSourceRowListener below, which links the data source's row events
                // to this grid.
                m_usersGrid = getWF().createXGrid(m_userDS, null, "grid1");
                XGrid.Column col = m_usersGrid.addColumn("User", USER, null, 10, 10, true, false);
                col.setTypeToEdit(2, "");

                col = m_usersGrid.addColumn("create/change allowed", CHANGE_ALLOWED, null, 15, 15, true, false);
                col.setTypeToCheckBox("true", "false", "", "true", "false");

                m_userDS.initializeDataSourceRowListener("grid1");

            xGroup1.addItem(m_usersGrid, 3,0,1,5);
        
        xContainer.addWidget(xGroup1);
        add(xGroup1, BorderLayout.CENTER);
    }
    
    @Override
    public String[] getHelpId() 
    {
        return new String[] {"webtop/administration/onlinehelp_admin_console/basic_authorizer", VersionInfo.getVersion()};
    }
    
    /* (non-Javadoc)
     * @see com.calravio.webtop.client.AbstractFormWidget#initializeInResponseHandleThread()
     */
    @Override
    protected void initializeInResponseHandleThread() 
    {
        // Sends "getdata" with no username or flag and waits for the reply (invokeLater false), so
        // handleResponse fills the form before initialization ends.
        sendRequest("getdata", null, null, false);
    }
    
    /* (non-Javadoc)
     * @see com.calravio.webtop.client.AbstractFormWidget#initializeInAWTThread()
     */
    @Override
    protected void initializeInAWTThread() 
    {
        //do nothing
    }
    
    /* (non-Javadoc)
     * @see com.calravio.webtop.client.AbstractFormWidget#getTitleForHeader()
     */
    @Override
    public String getTitleForHeader()
    {
        return "Basic Authorizer";
    }
   
    /**
     * @param action Action being performed by this request
     * @param userName Username affected by this request
     * @param changeAllowed Whether the user is allowed to change Create/Modify options on their profiles
     * @param invokeLater Whether the request should be processed asynchronously
     */
    private void sendRequest(String action, String userName, String changeAllowed, boolean invokeLater)
    {
        // Every action uses the same servlet method and differs only in "action". Username and
        // allowCreateModify are added only when not null, so "getdata" and the default change send
        // no username, while remove sends an empty allowCreateModify.
        Request req = new Request(getFramework(), "WebtopAdminServlet", "webtop");
        req.setArg("webtop.method", "manage.basic.authorizer");
        req.setArg("action", action);
        if (userName != null)
        {
            req.setArg("username", userName);
        }
        if (changeAllowed != null)
        {
            req.setArg("allowCreateModify", changeAllowed);
        }
        // With invokeLater true, AdminForm.sendRequest passes handleResponse as the callback and
        // returns without waiting.
        sendRequest(req, invokeLater);
    }

    /* (non-Javadoc)
     * @see com.calravio.admin.client.forms.AdminForm#handleResponse(com.calravio.webtop.client.communication.Response)
     */
    @Override
    protected void handleResponse(Response a_response)
    {
        // A null reply leaves the whole form unchanged.
        if(a_response == null)
        {
        	return;
        }

        String defaultCreateModifyAllowed = a_response.getArg("defaultCreateModifyAllowed");
        String users = a_response.getArg("users");
        String errorString = a_response.getArg("errorString");

        // The checkbox is checked only when the argument is exactly "true", so a missing argument
        // unchecks it; this runs even when an error is reported below.
        m_defaultChangeAllowed.setSelected("true".equals(defaultCreateModifyAllowed));
        
        XMLElement xmlDoc = new XMLElement();
        try
        {
            // A missing or empty "users" argument skips parsing and leaves xmlDoc as a new,
            // unparsed element.
            if(users != null && users.length() > 0)
            {
                xmlDoc.parseString(users);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            // A parse failure goes through the same error dialog as a server errorString and
            // replaces that message.
            errorString = e.getMessage();
        }

        // On error the user list and the grid keep their previous contents.
        if (StringUtil.notEmpty(errorString))
        {
            ModalDialog.showError(getFramework(), errorString);
        }
        else
        {
            // setUsers must come before populate, which reads the list that setUsers builds.
            m_userDS.setUsers(xmlDoc);
            m_userDS.populate();
            if (m_usersGrid != null)
            {
                m_usersGrid.rebuildGrid();
            }
        }
    }

    /* (non-Javadoc)
     * @see com.calravio.webtop.client.AbstractFormWidget#onBrowse(java.lang.String, java.lang.String, int)
     */
    @Override
    public void onBrowse(String a_name, String a_value, int a_row) 
    {
        //do nothing
    }

    /**
     * Sends the new create/modify setting of a user when its checkbox changes
     * @param a_field The changed field
     * @param a_gotFocusField The field that got the focus
     */
    public void onFieldChange(AbstractDatasource.Field a_field, AbstractDatasource.Field a_gotFocusField)
    {
        // Only changes in the checkbox column are sent; other fields are ignored here.
        if (a_field.getName().equals(CHANGE_ALLOWED))
        {
            // The field's row is relative to the visible page, so the data source's top row is
            // added. Example: top row 5 and field row 2 give the user at index 7.
            User user = m_userDS.m_users.getElementAt(a_field.getRow() + m_userDS.getCurrentTopRow());
            // Sends the checkbox's backend value for that user asynchronously; the reply then
            // reloads the grid through handleResponse.
            sendRequest("updatecreatemodify.user", user.getUser(), a_field.getValue2Send2Backend(), true);
        }
    }

    /* (non-Javadoc)
     * @see com.calravio.admin.client.forms.AdminForm#onFocusChange(com.calravio.webtop.client.AbstractDatasource.Field)
     */
    @Override
    public void onFocusChange(AbstractDatasource.Field a_field){}

    /* (non-Javadoc)
     * @see com.calravio.webtop.client.IDataSourceActionListener#onCommand(java.lang.String, java.lang.Integer, java.awt.Component)
     */
    @Override
    public void onCommand(String commandID, Integer a_row, Component a_source) 
    {
        // Sends one asynchronous "remove.user" request per selected row, skipping rows with no
        // user; each reply passes separately through handleResponse.
        if ("remove.user".equals(commandID))
        {
            Iterator iter = m_usersGrid.getSelectedRows().iterator();
            while (iter.hasNext())
            {
                Integer selectedRow = (Integer) iter.next();
                User user = m_userDS.m_users.getElementAt(selectedRow);
                if (user != null)
                {
                    String userName = user.getUser();
                    sendRequest("remove.user", userName, "", true);
                }
            }
        }
        else if ("addcreatemodify.user".equals(commandID))
        {
            // The username is sent exactly as typed, with "true" or "false" taken from the
            // new-user checkbox.
            String userName = m_newUser.getText();
            String changeAllowed;
            if (m_newUserChangeAllowed.isSelected())
            {
                changeAllowed = "true";
            }
            else
            {
                changeAllowed = "false";
            }
            sendRequest("addcreatemodify.user", userName, changeAllowed, true);
        }
        else if ("changecreatemodify.default".equals(commandID))
        {
            String changeAllowed;
            if (m_defaultChangeAllowed.isSelected())
            {
                changeAllowed = "true";
            }
            else
            {
                changeAllowed = "false";
            }
            // Sends no username; the reply's defaultCreateModifyAllowed then sets the default
            // checkbox again in handleResponse.
            sendRequest("changecreatemodify.default", null, changeAllowed, true);
        }
    }
}
