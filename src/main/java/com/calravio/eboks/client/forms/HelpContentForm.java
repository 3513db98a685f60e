/*
 * Provides an admin panel for help content: choosing the content directory, uploading a content
 * zip file, and running index and link-check jobs on a chosen help directory version. On
 * initialisation, one request to EboksAdminServlet reads the current base path and the list of
 * help directories into the directory field and the version combo box. Every button shares
 * actionPerformed, which routes by action command. browse only fills the file name field locally,
 * while every other command builds an AdminServlet URL under the webtop servlet path and opens a
 * ProgressDialog for it. The index and link actions pass the combo box selection as startdir, so
 * they depend on that list having been loaded.
 */
package com.calravio.eboks.client.forms;

import com.calravio.admin.client.forms.ProgressDialog;
import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.widgets.XContainer;
import com.calravio.webtop.client.widgets.XEdit;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.client.widgets.XWidgetFactory;
import com.calravio.webtop.util.VersionInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;

public class HelpContentForm extends AbstractFormWidget
implements ActionListener{
	private XEdit m_fileContentDir;
    private XEdit m_fileName;
    private JComboBox m_versionListbox;
    private JButton m_uploadFile;
    private JButton m_browse;
    private JButton m_changeDir;
    private JButton m_resetDir;
    private JButton m_updateIndex;    
    private JButton m_rebuildIndex;
    private JButton m_checkLinks;

	public HelpContentForm(AbstractBackend abstractbackend, String name) {
        super(abstractbackend, name);        
        XWidgetFactory xwidgetfactory = getWF();
        XContainer container = xwidgetfactory.createXContainer("-1");
        XGroup xgroup = xwidgetfactory.createXGroup(3, 1, false, true, 0, null,
                null, false);
        XGroup dirGroup = xwidgetfactory.createXGroup(5, 3, true, true, 0,
                "Help Content Directory", null, false);        
        dirGroup.addItem(new JLabel("Only provide if different than the help-directory of the webapp"), 0, 0, 1, 3);
        dirGroup.addItem(new JLabel("Help Content Directory"), 1, 0, 1, 1);        
        m_fileContentDir = xwidgetfactory.createXEdit(50, 500, 1);        
        dirGroup.addItem(m_fileContentDir, 1, 1, 1, 3);
        m_changeDir = new JButton("Change Directory");
        m_changeDir.setFocusable(true);
        // Each button's action command is what actionPerformed compares against; the label text
        // plays no part in routing.
        m_changeDir.setActionCommand("change.dir");
        m_changeDir.addActionListener(this);        
        dirGroup.addItem(m_changeDir, 2, 1, 1, 1);
        m_resetDir = new JButton("Reset");
        m_resetDir.setFocusable(true);
        m_resetDir.setActionCommand("reset.dir");
        m_resetDir.addActionListener(this);        
        dirGroup.addItem(m_resetDir, 2, 2, 1, 1);
        xgroup.addItem(dirGroup, 0, 0, 1, 1);
        
        XGroup installGroup = xwidgetfactory.createXGroup(2, 3, true, true, 0,
                "Install Help Content", null, false);
        installGroup.addItem(new JLabel("The help content zip file: (upload from client)"), 0, 0, 1, 3);
        m_fileName = xwidgetfactory.createXEdit(50, 500, 1);        
        installGroup.addItem(m_fileName, 1, 0, 1, 1);
        m_uploadFile = new JButton("browse");
        m_uploadFile.setFocusable(true);
        // The button stored in m_uploadFile fires browse, which opens the file chooser; the one in
        // m_browse fires upload.
        m_uploadFile.setActionCommand("browse");
        m_uploadFile.addActionListener(this);        
        installGroup.addItem(m_uploadFile, 1, 1, 1, 1);
        m_browse = new JButton("upload");
        m_browse.setFocusable(true);        
        m_browse.setActionCommand("upload");
        m_browse.addActionListener(this);        
        installGroup.addItem(m_browse, 1, 2, 1, 1);        
        xgroup.addItem(installGroup, 1, 0, 1, 1);      
        
        XGroup advancedGroup = xwidgetfactory.createXGroup(5, 3, true, true, 0,
                "Advanced", null, false);
        // Filled from the helpdirs reply in sendRequest; its selected item becomes the startdir of
        // index and link-check requests.
        m_versionListbox = new JComboBox();
        m_versionListbox.setFocusable(true);
        advancedGroup.addItem(m_versionListbox, 0, 0, 1, 1);
        m_updateIndex = new JButton("Update index and search in help content");
        m_updateIndex.setFocusable(true);
        m_updateIndex.setActionCommand("update.index");
        m_updateIndex.addActionListener(this);        
        advancedGroup.addItem(m_updateIndex, 0, 1, 1, 2);
        m_rebuildIndex = new JButton("Rebuild index and search in help content");
        m_rebuildIndex.setFocusable(true);
        m_rebuildIndex.setActionCommand("rebuild.index");
        m_rebuildIndex.addActionListener(this);        
        advancedGroup.addItem(m_rebuildIndex, 1, 1, 1, 2);
        m_checkLinks = new JButton("Check links in help content");
        m_checkLinks.setFocusable(true);
        m_checkLinks.setActionCommand("check.links");
        m_checkLinks.addActionListener(this);        
        advancedGroup.addItem(m_checkLinks, 2, 1, 1, 2);
        xgroup.addItem(advancedGroup, 2, 0, 1, 1);
        
        container.addWidget(xgroup);
        add(xgroup, "Center");
    }
	
    public String[] getHelpId()
    {
        return (new String[] {
                "webtop/administration/onlinehelp_admin_console/help_content", VersionInfo.getVersion()
            });
    }
    
	 protected void initializeInResponseHandleThread()
	    {
		// The action get.helpcontent.settings is sent under the server method config.help.content,
		// which every request built by sendRequest uses.
		sendRequest("get.helpcontent.settings");  
	    }
	 
	 public String getTitleForHeader()
	    {
	        return "Help Content";
	    }

	 public String getTitleForTab()
	    {
	        return "Help Content";
	    }	
	
	  private void sendRequest(String action) {
	       Request request = new Request(getFramework(), "EboksAdminServlet", "eboks");
	      
	       request.setArg("webtop.method", "config.help.content");
           request.setArg("action", action);
                      
	       // The reply is handled in the callback passed to send, which reads m_response; a null
	       // response leaves the form unchanged.
	       request.send(new CommLib.InvokeLater() {
	            public void run() {	            	
	                if(m_response == null)
	                    return;	                
	                m_fileContentDir.datasourceValueChanged(m_response.getArg("basepath"));
	                String versions = m_response.getArg("helpdirs");
	                // Directories arrive comma-separated and are appended to the combo box without
	                // clearing it, so each reply adds its entries after any already present; for
	                // example "v1,v2" adds two items.
	                String versionsArr[] = versions.split(",");
	                for(int i=0; i < versionsArr.length; i++  ) 
	                	m_versionListbox.addItem(versionsArr[i]);
	            }
	        });
	   }	 
	  
	
	  private void show(String title, String url)
	   {      
	       // The dialog is created and not kept; the form does nothing further with it.
	       new ProgressDialog(getFramework(), title, url);       
	   }

	@Override
	public void actionPerformed(ActionEvent event) {
		// Reset request: asks for the help directory setting with undo=true and no basePath.
		String helpDirUrl = "com.calravio.eboks.servlet.AdminServlet?helpdir=true&undo=true";
		String url;		

		// All URLs are relative to the webtop base URL plus servlet/, so each request targets
		// servlet/com.calravio.eboks.servlet.AdminServlet with its own query.
		String baseURL = getFramework().getCommLib().getWebtopBaseUrl() + "servlet/";
		
		if("browse".equals(event.getActionCommand()))
        {
            JFileChooser chooser = new JFileChooser();
            int result = chooser.showOpenDialog(this);
            // Cancelling the chooser leaves the file name field unchanged.
            if(result == JFileChooser.APPROVE_OPTION)
            {
                File file = chooser.getSelectedFile();
                m_fileName.datasourceValueChanged(file.getPath());
            }
        } else {   
  		    	
            // These are separate if statements rather than an else-if chain; since each compares
            // the same command against a different string, at most one branch runs.
            if ("rebuild.index".equals(event.getActionCommand()) ) {
            	url = baseURL + "com.calravio.eboks.servlet.AdminServlet?rebuild=true";			
            	
            	// The selected directory is appended by string concatenation: selecting v2 yields
            	// ...?rebuild=true&startdir=v2, and with no selection the text null is appended.
            	show(null, url+"&startdir="+m_versionListbox.getSelectedItem());
            
            } if ("update.index".equals(event.getActionCommand())) {
            	// Same startdir handling as rebuild, with update=true and isAdministrator=true in
            	// the query.
            	url = baseURL + "com.calravio.eboks.servlet.AdminServlet?update=true&isAdministrator=true";            	
            	show(null, url+"&startdir="+m_versionListbox.getSelectedItem());
            
            } if ("check.links".equals(event.getActionCommand())) {
            	url = baseURL + "com.calravio.eboks.servlet.AdminServlet?checklinks=true";			
            
				show(null, url+"&startdir="+m_versionListbox.getSelectedItem());
				
            } if ("reset.dir".equals(event.getActionCommand())) {
            	url = baseURL + helpDirUrl;            	    			
				show(null, url);
				
            } if ("change.dir".equals(event.getActionCommand())) {
            	
            	// The directory text is appended to basePath as typed, with no encoding applied
            	// here.
            	url = baseURL + "com.calravio.eboks.servlet.AdminServlet?helpdir=true&basePath="+m_fileContentDir.getText();			
				
				show(null, url);
				
            } if ("upload".equals(event.getActionCommand())) {
            	
            	url = baseURL + "com.calravio.eboks.servlet.AdminServlet?upload=true&posting=true";            	
            	
            	// The file path in m_fileName is passed as the first argument of show, which hands
            	// it to ProgressDialog as the title parameter, while the URL carries upload=true
            	// and posting=true.
            	show(m_fileName.getText(),url);               	
            }
		}
	}
}
