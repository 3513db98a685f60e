package com.calravio.erp.client.adminforms;

import com.calravio.admin.client.forms.ProgressDialog;
import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.widgets.JTextComponentCreator;
import com.calravio.webtop.client.widgets.XGroup;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Window for online cache initialization.
 */
public class OnlineCacheForm extends AbstractCacheForm implements ActionListener
{
	/**
	 * A constant containing form title.
	 */
	private static final String TITLE = "Online Cache Initialization";

	// HTML text for the Help panel
	private static final String HELP_TEXT = "<html>" + CacheFormUtil.getStyle() + "<body><p>"
			+ "When you start Online Cache Initialization, this webserver connects to the Baan server that you have selected. "
			+ "XFE dumps are generated on the selected Baan server for the selected range of packages and transferred to this webserver. " 
			+ "Subsequently a process is started on this webserver that converts the XFE dumps and stores the resulting Java classes into the form cache. " 
			+ "XFE dumps are stored in a directory structure that originates from the XFE root directory."
			+ "</p><p>"
			+ "NOTE: Cache initialization may take a long time."
			+ "</p></body></html>";
	
	/**
	 * A map that stores labels and values of form components.
	 */
	private Map m_componentMap = new LinkedHashMap();
	
	/**
	 * A button for initialization process.
	 */
	private JButton m_button;
	
	/**
	 * Public constructor.
	 * 
	 * @param a_backend 
	 * 			AbstractBackend backend instance
	 * @param a_formCode
	 *			String formcode instance
	 */
	public OnlineCacheForm(AbstractBackend a_backend, String a_formCode)
	{
		super(a_backend, a_formCode);

		// Insertion order in the LinkedHashMap sets the row order. The environment comes first
		// here, ahead of the credentials.
		m_componentMap.put("baanenv", new JComponent[] {  new JLabel("Baan environment"), new JComboBox()});
		m_componentMap.put("username", new JComponent[] { new JLabel("User name"), JTextComponentCreator.createTextField(20)});
		m_componentMap.put("password", new JComponent[] { new JLabel("Password"), new JPasswordField(20)});
		m_componentMap.put("packfrom", new JComponent[] { new JLabel("Package from"), JTextComponentCreator.createTextField(2)});
		m_componentMap.put("packto", new JComponent[] { new JLabel("Package to"), JTextComponentCreator.createTextField(2)});
		m_componentMap.put("xferootdir", new JComponent[] { new JLabel("XFE directory"), JTextComponentCreator.createTextField(30)});
		m_componentMap.put("logdir", new JComponent[] { new JLabel("Log directory"), JTextComponentCreator.createTextField(30)});
		m_componentMap.put("cachedir", new JComponent[] { new JLabel("Form cache directory"), JTextComponentCreator.createTextField(45)});

		int numberOfRows = m_componentMap.size();
		// The group gets one more row than there are fields, so the button lands in row
		// numberOfRows.
		XGroup group = new XGroup(getFramework(), numberOfRows + 1, 2, true, false, null);
		buildXGroup(m_componentMap, group);
		
		m_button = new JButton("Start Initialization");   
		m_button.setFocusable(true);
		m_button.addActionListener(this);
		group.addItem(m_button, numberOfRows, 1, 1, 1);

		JEditorPane pane = new JEditorPane();
		pane.setPreferredSize(new Dimension(350, 150));
		pane.setContentType("text/html");
		pane.setEditable(false);
		pane.setText(HELP_TEXT);
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(group, BorderLayout.NORTH);
		panel.add(pane, BorderLayout.SOUTH);
		add(panel, BorderLayout.CENTER);
		
		sendRequest("getenvs");
		sendRequest("getlru");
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
	 * @param a_action		check, getenvs, getlru
	 */
	void sendRequest(final String a_action) 
	{
		Request req = new Request(getFramework(), "OnlineCacheServlet", "erp");
		req.setArg("action", a_action);
		// The "refresh" method sets this servlet apart from the offline form's "reuse".
		req.setArg("method", "refresh");

		if (a_action.equals("check"))
		{
			// Only the check request carries the form values. The fill URL below reuses this
			// request, so it carries the same values.
			setCacheInitArguments(req, m_componentMap);
		}
		
		CommLib.InvokeLater r = new CommLib.InvokeLater() 
		{		
		    
			public void run() 
		    {
			    if (m_response == null)
			    {
			    	return;
			    }
				if (a_action.equals("getlru")) 
				{
					initFields(m_response, m_componentMap);
				}
				else if (a_action.equals("getenvs")) 
					initEnvironmentComboBox(m_response, m_componentMap);
				
				else if (a_action.equals("check"))
				{
					// The fill goes ahead on "ready", or on a reply that is neither ready nor
					// alert but has a "confirm" argument. An alert only shows the message and
					// never starts the fill.
					boolean ok = false;
					String status = m_response.getArg("status");
					if ("ready".equals(status))
					{
						ok = true;
					}
					else if ("alert".equals(status))
		    		{
		    			displayErrorDialog(m_response);
		    		}
					else if (m_response.getArg("confirm") != null)
		    		{
		    			ok = true;
		    		}
					if (ok)
					{
			    		// The action is changed on the same request so that the check arguments
			    		// stay in the fill URL. The request is not sent again; its URL goes to the
			    		// progress dialog.
			    		req.setArg("action", "fill");
			    		req.setArg("method", "refresh");
			    		show(req.getRequestUrl());
					}
				}
		    }	
	    };

	    req.send(r);
	}

	/**
	 * It shows a progress bar window.
	 * 
	 * @param a_url 
	 * 			a String with full URL
	 */
	private void show(String a_url)
	{
		new ProgressDialog(getFramework(), a_url, true);
	}

    /**
     * Returns button which is marked as default one for the form.
     */
	final public JButton getDefaultButton()
	{
		return m_button;
	}
	
	/**
	 * Called when a response has been received.
	 * Right now it is not used.
	 * 
	 * @param a_response Response
	 */
	protected void handleResponse(Response a_response)
	{
		System.err.println("HandleResponse was called");
	}
}
