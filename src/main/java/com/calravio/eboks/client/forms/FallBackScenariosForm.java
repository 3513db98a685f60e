/*
 * Maintains a list of fallback scenarios, each a from-version mapped to a to-version, through an
 * admin form that talks to the EboksAdminServlet. Every round trip goes through sendRequest, which
 * always calls the server method get.fallback.scenarios and varies only the action argument; the
 * first one is sent with the action get.fallback.scenarios itself when the form initialises.
 * handleResponse then rebuilds the whole view from the reply: the comma-separated version lists go
 * into ScenarioDataSource and its grid, and the default add values and scenario options refill the
 * edit boxes and list box. The Add, Change and Remove commands reach the server through onCommand,
 * which maps them to the action names sendRequest checks.
 */
package com.calravio.eboks.client.forms;

import com.calravio.admin.client.forms.AdminDataSource;
import com.calravio.admin.client.forms.AdminForm;
import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.ButtonContainer;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.IDataSourceActionListener;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.utils.ArrayableVector;
import com.calravio.webtop.client.widgets.XContainer;
import com.calravio.webtop.client.widgets.XEdit;
import com.calravio.webtop.client.widgets.XGrid;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.client.widgets.XListBox;
import com.calravio.webtop.client.widgets.XListItem;
import com.calravio.webtop.client.widgets.XWidgetFactory;
import com.calravio.webtop.util.VersionInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

public class FallBackScenariosForm extends AdminForm
implements ActionListener, IDataSourceActionListener{
	
	/**
	 * Serves both as the data source column name and as the field key that the grid column and
	 * populate look up, so all three uses must stay equal.
	 */
	private static String FROMVERSION = "FromVersion";
	private static String TOVERSION = "ToVersion";
	
	/**
	 * Holds the rows shown in the grid; each server response replaces its arrays wholesale.
	 */
	private ScenarioDataSource m_scenariosDS;
	private XGrid m_scenariosGrid;
    private Command m_add;
    private Command m_change;
    private Command m_remove;
    private XEdit m_newFromEditbox;
    private XEdit m_newToEditbox;
    private XListBox m_fallBackScenario;
	
	public FallBackScenariosForm(final AbstractBackend abstractbackend, String name)
	{
		super(abstractbackend, name);
		setButtonContainer(new ButtonContainer(getFramework()));

		m_scenariosDS = new ScenarioDataSource();		
		m_scenariosDS.addColumn(FROMVERSION, "string", false, false, "", FROMVERSION);
		m_scenariosDS.addColumn(TOVERSION, "string", false, false, "", TOVERSION);
		
		// All three commands come from the data source, whose action listener is this form, so
		// clicks arrive in onCommand with the names Change, Add and Remove.
		m_change = m_scenariosDS.createCommand("Change", new String[] {
			"Change Scenario"
        });
		
		m_add = m_scenariosDS.createCommand("Add", new String[] {
			"Add"
        });
		
		m_remove = m_scenariosDS.createCommand("Remove", new String[] {
			"Remove"
        });
		
		m_change.enable();
		m_add.enable();
		m_remove.enable();
		
	
		// Only Remove is placed in the tab button container; Add and Change are shown as buttons
		// inside the modify group below.
		getButtonContainer().showTabCommandButton(m_remove, false, false, "");		
        getButtonContainer().refresh();

		m_scenariosDS.setDataSourceActionListener(this);

		XWidgetFactory xwidgetfactory = getWF();
		XContainer container = xwidgetfactory.createXContainer("-1");
		XGroup xgroup = xwidgetfactory.createXGroup(1, 2, false, true, 0, null,
				null, false);
		
		XGroup modifyGroup = xwidgetfactory.createXGroup(2, 3, true, true, 0,
				"Modify Fallback Scenarios", null, false);
		
		m_newFromEditbox = xwidgetfactory.createXEdit(20, 20, 1);
		modifyGroup.addItem(m_newFromEditbox, 0, 0, 1, 1);

		m_newToEditbox = xwidgetfactory.createXEdit(20, 20, 1);
		modifyGroup.addItem(m_newToEditbox, 0, 1, 1, 1);
		
		modifyGroup.addItem(xwidgetfactory.createXButton(m_add), 0, 2, 1, 1);

		// Starts empty; handleResponse fills its items and selection from scenario_options and
		// selected_scenario.
		m_fallBackScenario = xwidgetfactory.createXListBox(null, -1, null, "fallback", null, -1, 1, false, null);
		m_fallBackScenario.setPreferredSize(new Dimension(150, 20));
        
		
        

		modifyGroup.addItem(m_fallBackScenario, 1, 0, 1, 1);
		modifyGroup.addItem(xwidgetfactory.createXButton(m_change), 1, 2, 1, 1);
		
		
		xgroup.addItem(modifyGroup, 0, 0, 1, 1);
		
		m_scenariosGrid = getWF().createXGrid(m_scenariosDS, null, "grid1");
		m_scenariosGrid.addColumn("From version", FROMVERSION, null, 20, 50, true, false).setTypeToEdit(2, "");
		m_scenariosGrid.addColumn("To version", TOVERSION, null, 10, 50, true, false).setTypeToEdit(2, "");
	    m_scenariosDS.initializeDataSourceRowListener("grid1");
	    xgroup.addItem(m_scenariosGrid, 1, 0, 1, 1);


	    container.addWidget(xgroup);
		add(xgroup, "Center");
	}
	
	
    public String[] getHelpId()
    {
        return (new String[] {
        		"webtop/administration/onlinehelp_admin_console/fallback_scenarios", VersionInfo.getVersion()
            });
    }
	
	protected void initializeInResponseHandleThread()
    {
		// The initial load also sends get.fallback.scenarios as the action, so none of the add,
		// change or remove branches in sendRequest attach arguments.
		sendRequest("get.fallback.scenarios",true);
    }
	
	
	public String getTitleForHeader()
    {
        return "Fallback Scenarios";
    }
	
	public void actionPerformed(ActionEvent e)
    {	    	
	    // The action command is forwarded unchanged; sendRequest only attaches extra arguments
	    // when it equals add, change or remove exactly.
	    sendRequest(e.getActionCommand(), true);
    }

    private void sendRequest(String action, boolean wait) {
        Request request = new Request(getFramework(), "EboksAdminServlet", "eboks");
        // The server method is the same for every action; only the action argument tells the
        // server what to do.
        request.setArg("webtop.method", "get.fallback.scenarios");
        request.setArg("action", action);        
        
        if("add".equals(action))
        {
            request.setArg("addFallback", m_newFromEditbox.getText());
            request.setArg("fallbackValue", m_newToEditbox.getText());            
        }
        if("change".equals(action)){
        	request.setArg("changeScenario", getFallBackScenario());
        }
        if("remove".equals(action)){
        	request.setArg("removeFallback", getSelectedFallBack());

        }
        super.sendRequest(request, wait);
    }
    
    private String getFallBackScenario() {			
		return m_fallBackScenario.getValue();
    }
    
    // From-version of the first selected grid row, or "" when nothing is selected
    private String getSelectedFallBack() {
        Iterator iterator = m_scenariosGrid.getSelectedRows().iterator();
        if (iterator.hasNext()) {
            // The grid row number is used directly as an index into fromVersions, the array that
            // populate fills the rows from.
            return m_scenariosDS.fromVersions[((Integer) iterator.next()).intValue()];
        }
        return "";
    }
	
	protected void handleResponse(Response response)
    {		
		if(response == null)
            return;
		// Both lists arrive as comma-separated strings and are split in parallel; for example
		// fromversions "1.0,2.0" and toversions "3.0,3.0" give two rows, 1.0 to 3.0 and 2.0 to
		// 3.0. An empty string still splits into one empty element, so one blank row appears.
		String fromVersions = response.getArg("fromversions");
		String toVersions = response.getArg("toversions");
		this.m_scenariosDS.fromVersions = fromVersions.split(",");
		this.m_scenariosDS.toVersions = toVersions.split(",");
		this.m_scenariosDS.populate();
		m_newFromEditbox.datasourceValueChanged(response.getArg("add_fromversiondefault"));
		m_newToEditbox.datasourceValueChanged(response.getArg("add_toversiondefault"));		
		String scenarioOptions = response.getArg("scenario_options");
		String selectedScenario = response.getArg("selected_scenario");
		// Each option becomes a list item whose value and label are the same text, so
		// getFallBackScenario returns the displayed option.
		String options[] = scenarioOptions.split(",");
		ArrayableVector listItems = new ArrayableVector();
		for (int i = 0; i < options.length; i++)
		{
			XListItem item = new XListItem(options[i], options[i]);
			listItems.addElement(item);
		}
		m_fallBackScenario.setListItems(listItems);
		m_fallBackScenario.datasourceValueChanged(selectedScenario);	
    }
	
	public void onCommand(String action, Integer integer, Component component)
    {
	    // Maps the command names created in the constructor to the lowercase action names that
	    // sendRequest checks; any other name sends nothing.
	    if("Remove".equals(action))
		        sendRequest("remove",true);
	    
	    else if("Add".equals(action))
	    	sendRequest("add",true);
	    
	    else if("Change".equals(action))
    		sendRequest("change",true);
	    
    }
	

    /**
     * Adapts the two parallel version arrays to the row and field model the grid reads; populate
     * must run after both arrays are assigned.
     */
    protected class ScenarioDataSource extends AdminDataSource 
    {
    	
    	protected String[] fromVersions;
    	protected String[] toVersions;
    	   	
 	    /**
 	     * Sizes the data source to one row per from-version, reusing existing field rows and
 	     * creating missing ones, then writes both columns with field state 2. Because toVersions
 	     * is read with the same index, it must be at least as long as fromVersions.
 	     */
 	    public void populate()
        {        			    	
    		setLastRow(fromVersions.length - 1);

            for(int i = 0; i < fromVersions.length; i++)
            {
                AbstractDatasource.FieldRow fieldrow = getFieldRow(i);
                if(fieldrow == null)
                    fieldrow = addFieldRow(i);
                
                if(i > getLastRow())
                {
                    fieldrow.clear();
                    fieldrow.setSelected(false);
                }
                else
                {
                    AbstractDatasource.Field field = null;
                    field = fieldrow.getField(FallBackScenariosForm.FROMVERSION);
                    field.setState(2);
                    // Values are read at getCurrentTopRow() plus the row index, so with a top row
                    // of 0, row i shows the i-th pair.
                    field.setValue(fromVersions[getCurrentTopRow() + i]);
                		
                    field = fieldrow.getField(FallBackScenariosForm.TOVERSION);
                    field.setState(2);
                    field.setValue(toVersions[getCurrentTopRow() + i]);                    
                }
            }
        }
		
		// Remove is only available while exactly one row is selected
		public void changeRowSelection(Vector firstRows, Vector secondRows, boolean firstFlag, boolean secondFlag)
        {
			// Recomputed from the grid's current selection on every selection change, before the
			// base class handles it.
			m_remove.enable(m_scenariosGrid.getSelectedRows().size() == 1);
	        super.changeRowSelection(firstRows, secondRows, firstFlag, secondFlag);
        }
    	
    }  
}
