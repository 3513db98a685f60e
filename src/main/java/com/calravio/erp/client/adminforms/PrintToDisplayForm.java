/*
 * Shows a form with two checkboxes for the report servlet's company-logo and navigation-image
 * flags, loading their stored values and saving them back. initializeInResponseHandleThread asks
 * the servlet for the parameters without waiting, and handleResponse ticks the boxes from the
 * reply. The Ok and Cancel commands are made through the inner data source and reach onCommand or
 * actionPerformed. Both of these pass the command name to sendRequest and then close the form.
 * Only the save command sends the two flags; cancel returns before any request is built.
 */
package com.calravio.erp.client.adminforms;

import com.calravio.admin.client.forms.AdminDataSource;
import com.calravio.admin.client.forms.AdminForm;
import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.ButtonContainer;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.widgets.XContainer;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.client.widgets.XWidgetFactory;
import com.calravio.webtop.util.VersionInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class PrintToDisplayForm extends AdminForm implements ActionListener
{
	private static final String HEADER_LABEL            = "Print To Display";
	/**
	 * The method names double as command ids: the Ok and Cancel commands carry SAVE_METHOD and
	 * CANCEL_METHOD, and sendRequest compares against them to decide what to send.
	 */
	private static final String GET_METHOD              = "get.report.parameters";
	private static final String SAVE_METHOD             = "simple.save.report.parameters";
	private static final String CANCEL_METHOD           = "cancel";
	/**
	 * These keys are used both in the save request and when reading the reply, so both sides must
	 * use these exact names.
	 */
	private static final String SHOW_COMPANY_LOGO_ARGUMENT  = "show.companylogo";
	private static final String SHOW_NAVIGATION_ARGUMENT = "show.navigation";
	private static final String SERVLET_NAME            = "ReportServlet";
	private JCheckBox               showCompanyLogoCheckBox, showNavigationImagesCheckBox;
	private AdminDataSource         dataSource        = new PrintToDisplayDataSource();
	private Command                 okCommand, cancelCommand;
	
	/**
	 * Constructor for PrintToDisplayForm
	 * 
	 * @param back backend the form belongs to
	 * @param formCode form name
	 */
	public PrintToDisplayForm(AbstractBackend back, String formCode)
	{
		super(back, formCode);
		// Registers this form as the data source's action listener, so the commands made from it
		// come back to this form.
		dataSource.setDataSourceActionListener(this);
		XWidgetFactory wf = getWF();
        XContainer   container     = wf.createXContainer("-1");
        XGroup group = wf.createXGroup(2, 3, true, true, 0, getTitleForHeader(), null, false); 
        
        JLabel showCompanyLogoLabel = new JLabel("Show company logo on report");
        group.addItem(showCompanyLogoLabel, 0, 0, 1, 1);
        
        showCompanyLogoCheckBox = new JCheckBox();
        showCompanyLogoCheckBox.setFocusable(true);
        group.addItem(showCompanyLogoCheckBox, 0, 1, 1, 1);
        
        JLabel showNavigationImagesLabel = new JLabel("Show navigation images on report ");
        group.addItem(showNavigationImagesLabel, 1, 0, 1, 1);
        
        showNavigationImagesCheckBox = new JCheckBox();        
        showNavigationImagesCheckBox.setFocusable(true);
        group.addItem(showNavigationImagesCheckBox, 1, 1, 1, 1);
        
        container.addWidget(group);
        add(group, BorderLayout.CENTER);
        
        // buttons

        setButtonContainer(new ButtonContainer(getFramework()));
        // Create command objects for the buttons
        okCommand = dataSource.createCommand(SAVE_METHOD, new String[] {"Ok"});
        cancelCommand = dataSource.createCommand(CANCEL_METHOD, new String[] {"Cancel"});
        // Both commands are enabled from the start, so saving is never refused on the client side.
        okCommand.enable();
        cancelCommand.enable();
        getButtonContainer().showTabCommandButton(okCommand, false, false, "");
        getButtonContainer().showTabCommandButton(cancelCommand, false, false, "");
        getButtonContainer().refresh();
       
        dataSource.setDataSourceActionListener(this);

	}

    public String[] getHelpId()
    {
        return new String[]{"webtop/administration/onlinehelp_admin_console/print_to_display", VersionInfo.getVersion()};
    }
    
	/**
	 * Command click event handler
	 * 
	 * @param evt the action event
	 */
	public void actionPerformed(ActionEvent evt)
	{
		// The command name becomes the servlet method and the reply is awaited, then the form
		// closes whatever was sent; for cancel nothing is sent.
		sendRequest(evt.getActionCommand(), true);
        this.close();
	}
	
    protected void handleResponse(Response response)
    {
        // A null response leaves both boxes as they were.
        if (response == null)
            return;

        String showcompanylogo = response.getArg(SHOW_COMPANY_LOGO_ARGUMENT);
        // Boolean.parseBoolean gives false for a missing argument or for any text other than true
        // (in any case), so an absent flag shows as unticked.
        showCompanyLogoCheckBox.setSelected(Boolean.parseBoolean(showcompanylogo));
        
        String shownavigation = response.getArg(SHOW_NAVIGATION_ARGUMENT);
        showNavigationImagesCheckBox.setSelected(Boolean.parseBoolean(shownavigation));
    }
    
    // Callback of buttons at right bottom of the palette ... from ButtonContainer.java
	public void onCommand(String commandId, Integer rowNumber, Component sourceComponent)
	{
		// Same path as actionPerformed: the command id is the method name, and the form closes
		// after the blocking request.
		sendRequest(commandId, true);
        this.close();
	}

	

    /**
     * Send my request to the server.
     *
     */
    private void sendRequest(String method, boolean wait)
    {    	
    	
    	// Cancel needs no server call, so closing the form is the only effect of the Cancel
    	// button.
    	if (CANCEL_METHOD.equals(method)) {
    		return;
    	}
    	
        Request request = new Request(getFramework(), SERVLET_NAME, "erp");  
        request.setArg("method", method);

        if (SAVE_METHOD.equals(method)) {
	        // The flags travel as the strings true or false, the same form that handleResponse
	        // parses on the way back.
	        request.setArg(SHOW_COMPANY_LOGO_ARGUMENT, Boolean.valueOf(showCompanyLogoCheckBox.isSelected()).toString());
	        request.setArg(SHOW_NAVIGATION_ARGUMENT, Boolean.valueOf(showNavigationImagesCheckBox.isSelected()).toString());
        }        
        
        sendRequest(request, wait);
    }


    /**
     * Requests the current report parameters from the server.
     *
     */
    protected void initializeInResponseHandleThread()
    {
        // Sent without waiting; the reply arrives later through handleResponse, which fills the
        // checkboxes.
        sendRequest(GET_METHOD, false);
    }


	/**
	 * Header of palette
	 * 
	 * @return String header
	 */
	public String getTitleForHeader()
	{
		return HEADER_LABEL;
	}

	protected class PrintToDisplayDataSource extends AdminDataSource
	{
		/**
		 * Empty because the form's values come from handleResponse, not from rows of this data
		 * source; it serves only to create and route the commands.
		 */
		public void populate()
		{
		}

		public PrintToDisplayDataSource()
		{
		}
	}
}
