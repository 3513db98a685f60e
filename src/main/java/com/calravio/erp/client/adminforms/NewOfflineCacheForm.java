/*
 * Builds the offline cache initialization screen and drives it through a chain of requests to one
 * servlet, where each answer fills one field and, if that field ends up empty, clears every field
 * that depends on it. Loading starts in the constructor with the directory list, whose callback
 * asks for the environments. Selecting an environment, package combination or language fires the
 * request for the next level, and leaving the directory field with a changed value reloads the
 * environments. m_valueMap keeps the last value seen per component so that only real changes send
 * requests, and clearRelatedFields drops those entries while emptying the dependent fields.
 */
package com.calravio.erp.client.adminforms;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.util.StringUtil;
import com.calravio.webtop.util.VersionInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Screen for offline cache initialization.
 */
public class NewOfflineCacheForm extends NewAbstractCacheForm implements FocusListener
{
	/**
	 * A constant containing servlet name.
	 */
	private static final String SERVICE = "OfflineCacheServlet";

	/**
	 * A constant containing form title.
	 */
	private static final String TITLE = "Offline Cache Initialization";

	// HTML text for the Help panel
	private static final String HELP_TEXT = "<html>" + CacheFormUtil.getStyle() + "<body><p>"
			+ "With Offline Cache Initialization the XFE dumps should already be present in the specified directory. When you "
			+ "press the Start Initialization button, a process is started on the webserver that converts the XFE dumps and "
			+ "stores the resulting Java classes into the form cache."
			+ "</p><p>"
			+ "NOTE: Cache initialization may take a long time."
			+ "</p></body></html>";
	
	/**
	 * A map that stores value of form components.
	 */
	private Map m_valueMap = new HashMap();
	
	/**
	 * A button for initialization process.
	 */
	private JButton m_defaultButton;
	
	
	public NewOfflineCacheForm(AbstractBackend a_backend, String a_formCode)
	{
		super(a_backend, a_formCode);
		
		// Column 0 stacks the directory panel (row 0, spanning columns 0 and 1), then the
		// environment, parameter and start panels in rows 1 to 3.
		WPanel mainPanel = new WPanel(new GridBagLayout());
	    GridBagConstraints gc = getDefaultGridbagConstraints();
	    gc.gridx = 0;
	    gc.gridy = 0;
	    gc.gridwidth = 2;
	    gc.weightx = 1;
	    gc.fill = GridBagConstraints.HORIZONTAL;
	    mainPanel.add(createDirectoryPanel(), gc);

	    gc.gridy = 1;
	    gc.gridwidth = 1;   
	    gc.weightx = 0;
	    mainPanel.add(createEnvironmentPanel(), gc);
	    
        // gridwidth stays 1 from the previous row, so these panels occupy column 0 only.
        gc.gridy = 2;
        gc.weightx = 0;
        gc.weighty = 0;
 	    gc.fill = GridBagConstraints.VERTICAL;
 	    mainPanel.add(createNewGeminiStyleParameterPanel(), gc);
 	    gc.gridy = 3;
 	    gc.gridx = 0;
 	    gc.weighty = 1;
 	    gc.fill = GridBagConstraints.NONE;
 	    mainPanel.add(createStartPanel(), gc);
 	    
 	    // The tree starts at row 1 because row 0 of this column is taken by the spanning directory
 	    // panel, and it covers rows 1 to 3 beside the stacked panels.
 	    gc.gridx = 1;
 	    gc.gridy = 1;
 	    gc.weightx = 1;
 	    gc.weighty = 0;
 	    gc.gridheight = 3;
 	    gc.fill = GridBagConstraints.VERTICAL;
 	    JScrollPane treePane = createPackageModuleTree();
 	    mainPanel.add(treePane, gc);
 	    

 	    gc.gridx = 2;
 	    gc.gridy = 0;
 	    gc.weightx = 0;
 	    gc.gridheight = 4;
	    // The zero insets apply to the help panel, which spans all four rows in column 2; its
	    // added one-pixel left matte border wraps the existing border to separate it from the
	    // tree.
	    gc.insets = new Insets(0, 0, 0, 0);
 	    gc.fill = GridBagConstraints.VERTICAL;
	    JComponent helpPanel = createHelpPanel();
	    helpPanel.setBorder(BorderFactory.createCompoundBorder(
		    		BorderFactory.createMatteBorder(0, 1, 0, 0, BORDER_COLOR),
		    		helpPanel.getBorder()));
 	    mainPanel.add(helpPanel, gc);
	    
	    add(mainPanel);
	    
	    mapNames(mainPanel);
	    
		// Starts the loading chain: the getdirlist callback fills the fields and then requests
		// getenvs.
		sendRequest("getdirlist");
		
		// The environment combo is registered as item source in createEnvironmentPanel; the
		// language combo is looked up by name here, after mapNames has run.
		JComboBox language = (JComboBox) getWComponent("lang");
		language.addItemListener(this);
	}

	/**
	 * Returns help id for the screen.
	 * 
	 * @return String[] help id
	 */
	public String[] getHelpId() 
	{
        // Pairs the help page path with the running version.
        return new String[] { "webtop/administration/onlinehelp_admin_console/offline_form_cache", VersionInfo.getVersion() };
    }

	/**
	 * Returns the environment panel.
	 */
	private JPanel createEnvironmentPanel()
	{
	    WPanel environmentPanel = new WPanel(new GridBagLayout());
	    environmentPanel.setBorder(GENERAL_MARGIN);
	    GridBagConstraints gc = getDefaultGridbagConstraints();
	    gc.gridx = 0;
	    gc.gridy = 0;
	    gc.weightx = 0;
	    environmentPanel.add(new WLabel("Baan environment"), gc);
	    JComboBox environment =  new EnvironmentComboBox();
	    // Selecting an environment reaches itemStateChanged, which requests the package
	    // combinations.
	    environment.addItemListener(this);
	    gc.gridx = GridBagConstraints.RELATIVE;
	    gc.weightx = 1;
	    environmentPanel.add(environment, gc);
	    return environmentPanel;
	}

	/**
	 * Returns the title to be used in the Window header
	 * 
	 * @return String
	 */
    public String getTitleForHeader()
	{
		return TITLE;
	}

	/**
	 * Returns the title to be used in the Tab on the Page
	 * 
	 * @return String
	 */
    public String getTitleForTab()
	{
		return getTitleForHeader();
	}
    
	/**
	 * Sending request to the server.
	 * 
	 * @param a_action	the action name
	 */
	final void sendRequest(final String a_action)
	{
		// "fill" is sent by requestFillAndShow and returns early, so none of the callbacks below
		// run for it.
		Request request = null;
		if ("getenvs".equals(a_action))
		{
			request = requestEnvironmentList(a_action);
		}
		else if ("getpackcombs".equals(a_action))
		{
			request = requestPackageCombList(a_action);
		}
		else if ("getlangs".equals(a_action))
		{
			request = requestLanguageList(a_action);
		}
		else if ("getpacksmods".equals(a_action))
		{
			request = requestPackageModuleList(a_action);
		}
		else if ("check".equals(a_action))
		{
			request = requestCheck(a_action);
		}
		else if ("setcachedir".equals(a_action))
		{
			request = requestSetCacheDir(a_action);
		}
		else if ("fill".equals(a_action))
		{
			requestFillAndShow(a_action);
			return;
		}
		else
		{
			// Actions without a dedicated builder, such as getdirlist and getlru, get a request
			// carrying only the action and method arguments.
			request = newRequest(a_action);
		}

	    CommLib.InvokeLater r = new CommLib.InvokeLater()
		{
			public void run()
			{
			    // Without a response no field is updated and the chain stops at this step.
			    if (m_response == null)
			    {
			    	return;	// TODO: output error message
			    }
				if ("getlru".equals(a_action))
				{
					fillFields(m_response);
				}
				else if ("getdirlist".equals(a_action))
				{
					fillFields(m_response);
					
					InputField xfeDir = (InputField) getWComponent("xferootdir");
					String value = xfeDir.getValue();
					
				    // An empty directory clears every dependent field, but the environment list is
				    // still requested afterwards.
				    if (StringUtil.isEmpty(value))
				    {
				    	clearRelatedFields(xfeDir);
				    }
				    sendRequest("getenvs");
				}
				else if ("getenvs".equals(a_action))
				{
					initEnvironmentList(m_response);
						
					InputField environment = (InputField) getWComponent("baanenv");
				    String value = environment.getValue();
				    
				    if (StringUtil.isEmpty(value))
				    {
				    	clearRelatedFields(environment);
				    }

					checkStatus(m_response);
				}
				else if ("getpackcombs".equals(a_action)) 
				{
					initPackageCombList(m_response);
					
					InputField packageComb = (InputField) getWComponent("packcomb");
				    String value = packageComb.getValue();
				    
				    if (StringUtil.isEmpty(value))
				    {
				    	clearRelatedFields(packageComb);
				    }
				}
				else if ("getlangs".equals(a_action)) 
				{
					initLanguageList(m_response);			
					
					InputField language = (InputField) getWComponent("lang");
				    // Start is enabled only when a language value is present; a package
				    // combination with no languages thus leaves Start disabled and the tree
				    // emptied.
				    boolean valueIsEmpty = StringUtil.isEmpty(language.getValue());
			    	if (valueIsEmpty)
				    {
				    	clearRelatedFields(language);
				    }
				    ((JButton) getWComponent("Start")).setEnabled(!valueIsEmpty);
				}
				else if ("getpacksmods".equals(a_action)) 
				{
					initPackageModuleTree(m_response);			
				}
				
				else if ("check".equals(a_action))
				{
					String status = m_response.getArg("status");
					
					// "ready" continues with the fill request, "alert" shows the server's message,
					// and any other status does nothing.
					if ("ready".equals(status))
					{
						sendRequest("fill");
					}
					else if ("alert".equals(status))
					{
						displayErrorDialog(m_response);	// display error or warning message
					}
				}
				else if ("setcachedir".equals(a_action) )
				{
					// Both texts come from the framework's resources.
					String title = getFramework().getResource("CACHEFORM_CHANGED_DIR_TITLE");
					String message = getFramework().getResource("CACHEFORM_CHANGED_DIR_MSG");
					ModalDialog.showInfo(getFramework(), message, title);
				}
			}
		};
		// request is null only if a builder method returned null; then nothing is sent.
		if (request != null) 
		{
			request.send(r);
		}
	}
	
	/**
	 * It creates new request object for specified action.
	 * 
	 * @param	a_action 	a string with action name.
	 * @return Request  new Request object.
	 */
	final Request newRequest(String a_action)
	{
		// Every request goes to SERVICE under "erp" with method "reuse"; the caller adds further
		// arguments.
		Request request = new Request(getFramework(), SERVICE, "erp");
		request.setArg("action", a_action);
		request.setArg("method", "reuse");
		return request;
	}
	
	/**
	 * Displays an error dialog if the response status is not ready.
	 * 
	 * @param a_response Object, response from server.
	 */
	private void checkStatus(Response a_response)
	{
	    String status = a_response.getArg("status");
	    
	    // Any status other than "ready", including a missing one, shows the dialog.
	    if (!"ready".equals(status)) 
	    {
			displayErrorDialog(a_response);	// Display error or warning
		}
	}
	
	/**
	 * Cascades down the dependency order xferootdir, baanenv, packcomb, lang, module tree: each
	 * step empties the next combo, forgets its stored value so the next selection counts as a
	 * change, and recurses on it. The combos are cast to InputField, so they must implement it.
	 * The chain ends at lang by removing all tree nodes and disabling Start; a null lookup stops
	 * it early.
	 */
	private void clearRelatedFields(InputField a_inputField) 
	{
		String name = a_inputField.getWName();
		if ("xferootdir".equals(name)) 
		{
			JComboBox environment = (JComboBox) getWComponent("baanenv");
			if (environment != null)
			{
				environment.removeAllItems();
				m_valueMap.remove(environment);
				clearRelatedFields((InputField)environment);
			}
		}
		else if ("baanenv".equals(name)) 
		{
			JComboBox packComb = (JComboBox) getWComponent("packcomb");
			if (packComb != null)
			{
				packComb.removeAllItems();
				m_valueMap.remove(packComb);
				clearRelatedFields((InputField)packComb);
			}
		}
		else if ("packcomb".equals(name)) 
		{
			JComboBox language = (JComboBox) getWComponent("lang");
			if (language != null)
			{
				language.removeAllItems();
				m_valueMap.remove(language);
				clearRelatedFields((InputField)language);
			}
		}
		else if ("lang".equals(name)) 
		{
			WCheckTree packModTree = (WCheckTree) (Object) getWComponent("packmodtree");
			if (packModTree != null)
			{
				packModTree.removeAllNodes();
				((JButton) getWComponent("Start")).setEnabled(false);
			}
		}
    }
	
	/**
	 * Called when a response has been received.
	 * Right now it is not used.
	 * 
	 * @param a_response  Response object from server.
	 */
	protected void handleResponse(Response a_response)
	{
		// Only logs; responses are handled in the callbacks built by sendRequest.
		System.err.println("HandleResponse was called");
	}

	String getHelpText()
	{
		return HELP_TEXT;
	}
	
    /**
     * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
     */
	public void itemStateChanged(ItemEvent a_itemEvent)
	{
		// 1 is ItemEvent.SELECTED, so the deselection event of a switch from one item to another
		// is ignored and each switch acts once.
		if (1 == a_itemEvent.getStateChange())
		{
			Component component = (Component) a_itemEvent.getSource();
			
			// The stored value is null on the first selection and after clearRelatedFields, so
			// equals fails and the request is sent.
			WItem value = (WItem) m_valueMap.get(component);

			WItem newValue = (WItem) a_itemEvent.getItem();
		    if (!newValue.equals(value))
		    {
				String name = ((InputField) component).getWName();

				// The request is sent before the new value is stored; components with other names
				// neither send a request nor store anything.
				if ("baanenv".equals(name)) 
		        {
		            sendRequest("getpackcombs");
					m_valueMap.put(component, newValue);
		        }
				else if ("packcomb".equals(name)) 
		        {
		            sendRequest("getlangs");
					m_valueMap.put(component, newValue);
		        }
				else if ("lang".equals(name)) 
		        {
		            sendRequest("getpacksmods");
					m_valueMap.put(component, newValue);
		        }
				
		    }
	    }
	}
	
    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
	public void actionPerformed(ActionEvent a_event)
	{
	    super.actionPerformed(a_event);
	}
	
    /**
     * Used to override in sub/inherited classes in the using of 
     * directory text field object
     */
    JComponent getXfeDirectoryField()
    {
        JComponent xfeDir = new DirectoryTextField("xferootdir");
        // This field registers the form as focus listener, so its focus changes drive focusGained
        // and focusLost.
        xfeDir.addFocusListener(this);
        
        return xfeDir;
    }
    
	/**
	 * Stores the value of the input field when focus is gained.
	 * 
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	public void focusGained(FocusEvent a_event)
	{
		Component component = a_event.getComponent();
		if (component instanceof InputField)
		{
			// Stores the text at focus time as the baseline for focusLost.
			m_valueMap.put(component, ((InputField) component).getValue());
		}
	}
	
	/**
	 * Reloads the environments when the XFE directory changed while focused.
	 * 
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	public void focusLost(FocusEvent a_event)
	{
		Component component = a_event.getComponent();
		if (component instanceof InputField)
		{
			String value = ((InputField) component).getValue();
			String lastValue = (String) m_valueMap.get(component);
			// A null baseline also counts as changed; for example, leaving the directory field
			// after typing a new path requests getenvs, while leaving it unchanged sends nothing.
			if (!value.equals(lastValue))
			{
				String name = ((InputField) component).getWName();
				if ("xferootdir".equals(name)) 
		        {
		            sendRequest("getenvs");
		        }
			}
		}
	}

    /**
     * @see java.awt.Component#getMinimumSize()
     */
    public Dimension getMinimumSize()
    {
        // Fixed at 650 by 350 pixels regardless of content.
        return new Dimension(650, 350);
    }
	
	public final JButton getDefaultButton()
	{
		// Null until setDefaultButton has been called.
		return m_defaultButton;
	}
	
	/**
	 * Sets a default button.
	 */
	final void setDefaultButton(JButton a_button)
	{
		m_defaultButton = a_button;
	}
}
