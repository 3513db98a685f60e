/*
 * Admin form that shows a header image and lets the user replace it and turn its display on or
 * off. The browse button fills the path field through a file chooser limited to one extension. The
 * upload button hands that path and an admin servlet URL to a ProgressDialog, together with a
 * Command naming refresh, which reloads the image. A "Show picture" checkbox mirrors a backend
 * flag: initializeInResponseHandleThread reads the flag, and initializeInAWTThread adds the
 * checkbox and a listener. That listener queues the write on the response-handle thread and
 * enables or disables the other controls to match.
 */
package com.calravio.admin.client.forms;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.ButtonContainer;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.client.widgets.JTextComponentCreator;
import com.calravio.webtop.client.widgets.XContainer;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.client.widgets.XWidgetFactory;
import com.calravio.webtop.util.VersionInfo;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class CompanyLogoForm extends AbstractFormWidget implements ActionListener {
  
  private JTextField m_fileName;  
  private JLabel m_companyLogo;
  /**
   * Lower-cased name used in the resource path with spaces removed, and in the servlet parameter
   * with spaces turned into dots. For example, "Company Logo" with "gif" gives
   * "webtop/ssa/header/companylogo.gif" and "companylogo=true"… wait, "company.logo=true".
   */
  private String m_which;
  private String m_extension;
  private String m_title;
  
  protected XGroup m_interactionGroup;
  private JCheckBox m_chkIsEnabled;
  
  /**
   * Constructor
   */
  public CompanyLogoForm(AbstractBackend a_backend, String a_formCode, String a_which, String a_extension) {
    super(a_backend, a_formCode);
    
    // The title keeps the caller's casing for headers and tabs.
    m_title = a_which;
    m_which = a_which.toLowerCase();
    m_extension = a_extension;
    setButtonContainer(new ButtonContainer(a_backend.getFramework()));
    
    m_interactionGroup = createInteractionGroup(m_title);   
    m_chkIsEnabled = new JCheckBox("Show picture");
    
    XWidgetFactory xWidgetFactory = getWF();
    XContainer xContainer = xWidgetFactory.createXContainer("-1");
    XGroup xGroup = xWidgetFactory.createXGroup(2, 1, false, true, 0, null, null, false);
    
    JLabel lblClient = new JLabel("The " + m_which + " (upload from client)");
    m_interactionGroup.addItem(lblClient, 0, 0,  1,3);
    m_fileName = JTextComponentCreator.createTextField();
    m_fileName.setFocusable(true);
    m_fileName.setColumns(40);
    m_interactionGroup.addItem(m_fileName, 1, 0, 1,1);
    // The button held in uploadFile is labelled and commanded "browse", and the one held in browse
    // is "upload"; the command strings decide the action.
    final JButton uploadFile = new JButton("browse");
    uploadFile.setFocusable(true);
    uploadFile.setActionCommand("browse");
    uploadFile.addActionListener(this);
    m_interactionGroup.addItem(uploadFile, 1, 1, 1,1);   
    final JButton browse = new JButton("upload");
    browse.setFocusable(true);
    browse.setActionCommand("upload");
    browse.addActionListener(this);
    m_interactionGroup.addItem(browse, 1, 2, 1,1);   
    xGroup.addItem(m_interactionGroup, 0, 0, 1, 1);    
    xContainer.addWidget(xGroup);    
    
    // Icon loaded from the same path that refresh evicts and reloads.
    ImageIcon icon = ResourceFactory.makeIcon("webtop/ssa/header/" + m_which.replaceAll(" ","") + "." + m_extension);
    m_companyLogo = new JLabel(icon); 
    xGroup.addItem(m_companyLogo, 1, 0, 1, 1);
         
    add(xGroup, BorderLayout.CENTER);
  }
  
  public String[] getHelpId() {
    return new String[] {"webtop/administration/onlinehelp_admin_console/company_logo", VersionInfo.getVersion()};
  }
  
  public String getTitleForHeader() {
    return m_title;
  }

  public String getTitleForTab() {
    return m_title;
  }
  
  public void actionPerformed(ActionEvent event) {
    // Base servlet URL, built for every action but used only by the upload branch.
    String base = getFramework().getCommLib().getWebtopBaseUrl() + "servlet/";
    if ("browse".equals(event.getActionCommand())) {
      // Open a fileChooser with default setting
      final JFileChooser fileChooser = new JFileChooser();
      // add private filefilter to filter files on extension
      FileFilter ff = new FileFilter() {
        // accept only files with the right extension, and directories
        public boolean accept(File f) {
          // The match is a plain case-sensitive suffix test on the path. Directories are accepted
          // so the user can navigate into them.
          return (f.getAbsolutePath().endsWith(m_extension) || f.isDirectory());
        }

        // description
        public String getDescription() {
          return "Image files with " + m_extension + "-extension";
        }        
      };
      fileChooser.setFileFilter(ff);
      // On cancel or error the path field keeps its previous text.
      int retvalue = fileChooser.showOpenDialog(this);
      if (retvalue == JFileChooser.APPROVE_OPTION) {
        final File file = fileChooser.getSelectedFile();
        // set filename to textfield                  
        m_fileName.setText(file.getAbsolutePath());
      }
    } else if ("upload".equals(event.getActionCommand())) {
      // action servlet url + parameter
      String url = base + "com.calravio.eboks.servlet.AdminServlet?" + m_which.replaceAll(" ",".") + "=true";
      // create command for refresh after succesfull transport
      Command c = new Command(this, "refresh");
      // open progressdialog to show status of transport              
      new ProgressDialog(getFramework(), m_fileName.getText(), url, c);        
    }
  }
  
  /**
   * Evicts the cached icon for the resource path, then loads it again so a newly uploaded image is
   * shown; the upload branch names this method in its Command.
   */
  public void refresh(){
    ResourceFactory.cleanCache("webtop/ssa/header/" + m_which.replaceAll(" ","")+ "." + m_extension);
    ImageIcon icon = ResourceFactory.makeIcon("webtop/ssa/header/" + m_which.replaceAll(" ","") + "." + m_extension, false);
    m_companyLogo.setIcon(icon);
  }
  
  protected XGroup createInteractionGroup(String a_title)
  {
    XWidgetFactory xWidgetFactory = getWF();
    // The group's caption is "Change " followed by the title.
    return xWidgetFactory.createXGroup(2, 3, true, true, 0, "Change " + a_title, null, false);
  }
  
  /**
   * Uses the fixed type "companylogo" for both reading and writing the show flag.
   */
  protected Response sendRequest(boolean update) {
    return sendRequest(update, "companylogo");
  }
  
  protected Response sendRequest(boolean update, String type) {
		// With update set, the method is manage.<type> and the checkbox state goes as show.image;
		// otherwise it is read.<type> with no other argument.
		Request req = new Request(getFramework(), "WebtopAdminServlet", "webtop");
		if (update)
		{
			req.setArg("webtop.method", "manage."+type);
		    req.setArg("show.image",Boolean.toString(m_chkIsEnabled.isSelected()));
		}
		else
		{
			req.setArg("webtop.method", "read."+type);
		}
		// A null response skips the error check and is returned as null.
		Response response = req.send();
		if(response!=null) {
			// A non-empty errorString is shown in a modal error dialog, and the response is still
			// returned to the caller.
			String failure = response.getArg("errorString");
			if (failure != null && !"".equals(failure))
				ModalDialog.showMessage(getFramework(), failure, getTitleForHeader(), "error.gif", null);
		}
		return response;
	}
  
  protected void editableFields()
  {
	// Enables or disables every component in the group except the checkbox to match its state, so
	// unchecking disables the path field and both buttons. The checkbox only joins this group in
	// initializeInAWTThread.
	for (int i = 0; i < m_interactionGroup.getComponentCount(); i++)
	{
		if (m_interactionGroup.getComponent(i) != m_chkIsEnabled)
			m_interactionGroup.getComponent(i).setEnabled(m_chkIsEnabled.isSelected());
	}
  }
  
  private boolean isEnabledOnBackend() {
	// With no response, the checkbox is selected and true is written back. Otherwise show.image
	// decides, and a missing argument parses as false.
	boolean retValue = true;
	Response result = sendRequest(false);
	if (result == null) {
		//no answer from the backend: enable and store the setting
		m_chkIsEnabled.setSelected(true);
		sendRequest(true);
		retValue = true; 
	}
	else
	{
		retValue = Boolean.parseBoolean(result.getArg("show.image"));
	}
	
	return retValue;
  }
  
  protected void setEnableOnBackend()
  {
	 sendRequest(true);
  }
  
  /**
   * Runs on the response-handle thread, where the blocking backend read happens, and copies the
   * flag into the checkbox.
   */
  protected void initializeInResponseHandleThread() {
		super.initializeInResponseHandleThread();
		m_chkIsEnabled.setSelected(isEnabledOnBackend()); 
  }
  
  protected void initializeInAWTThread()
  {
	  super.initializeInAWTThread();
	  // Each click queues the backend write on the response-handle thread, then updates the
	  // enabled state at once on the calling thread.
	  ActionListener enabledListener = new ActionListener() {
		      public void actionPerformed(ActionEvent event) {
		    	Runnable r = new Runnable() {
					public void run() {
						setEnableOnBackend();
					}
				};
				getFramework().getCommLib().getResponseHandleThread().addRunnable(r);
				editableFields();
		      }
		    };
	  m_chkIsEnabled.addActionListener(enabledListener);
	  // Added here rather than in the constructor, so the editableFields call below already sees
	  // the checkbox and skips it.
	  m_interactionGroup.addItem(m_chkIsEnabled, 1, 3, 1, 1);
	  editableFields();
  }
}
