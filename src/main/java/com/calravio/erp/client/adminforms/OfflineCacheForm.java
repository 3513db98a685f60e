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

/**
 * Window for offline cache initialization.
 */
public class OfflineCacheForm extends AbstractCacheForm implements ActionListener
{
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
	public OfflineCacheForm(AbstractBackend a_backend, String a_formCode)
	{
		super(a_backend, a_formCode);
		
		// Insertion order in the LinkedHashMap sets the row order of the fields in the group.
		m_componentMap.put("xferootdir", new JComponent[] { new JLabel("XFE directory"), JTextComponentCreator.createTextField(30)});
		m_componentMap.put("baanenv", new JComponent[] { new JLabel("Baan environment"), new JComboBox()});
		m_componentMap.put("packcomb", new JComponent[] { new JLabel("Package combination"), JTextComponentCreator.createTextField(15)});
		m_componentMap.put("lang", new JComponent[] { new JLabel("Language code"), JTextComponentCreator.createTextField(2)});
		m_componentMap.put("packfrom", new JComponent[] { new JLabel("Package from"),  JTextComponentCreator.createTextField(2)});
		m_componentMap.put("packto", new JComponent[] { new JLabel("Package to"),  JTextComponentCreator.createTextField(2)});		
		m_componentMap.put("logdir", new JComponent[] { new JLabel("Log directory"), JTextComponentCreator.createTextField(30)});
		m_componentMap.put("cachedir", new JComponent[] { new JLabel("Form cache directory"), JTextComponentCreator.createTextField(45)});
		
		int numberOfRows = m_componentMap.size();
		// The group gets two rows more than there are fields, and the button goes in row
		// numberOfRows + 1.
		XGroup group = new XGroup(getFramework(), numberOfRows +2, 2, true, false, null);
		buildXGroup(m_componentMap, group);
	
		m_button = new JButton("Start Initialization");   
		m_button.setFocusable(true);
		m_button.addActionListener(this);
		group.addItem(m_button, numberOfRows + 1, 1, 1, 1);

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
		
		// Both requests are sent one after the other without waiting. Their responses may come
		// back in either order.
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
	 * 
	 * @param a_action	getenvs, check, getlru
	 * 
	 */
	final void sendRequest(final String a_action) 
	{
		// The same request object is reused on "ready" to build the fill URL. This carries the
		// check arguments into the fill.
		Request req = new Request(getFramework(), "OfflineCacheServlet", "erp");
		req.setArg("action", a_action);
		req.setArg("method", "reuse");

        if (a_action.equals("check"))
		{
			setCacheInitArguments(req, m_componentMap);
		}
		
        CommLib.InvokeLater r = new CommLib.InvokeLater() 
		{
			/**
			 * Handling response from server.
			 */
			public void run() 
		    {
			    if (m_response == null)
				{
			    	return;	// TODO: output error message
				}
				
				// This is a separate if, not an else-if, so the getenvs branch below is still
				// tested for every action.
				if (a_action.equals("getlru")) 
				{
					initFields(m_response, m_componentMap);
				}
				
				if (a_action.equals("getenvs"))	
				    initEnvironmentComboBox(m_response, m_componentMap);
				
				else if (a_action.equals("check"))
				{
					String status = m_response.getArg("status");
					
					if ("ready".equals(status))
					{
						// The request is not sent again. Its URL, now with action=fill, is handed
						// to the progress dialog, which drives the long-running fill.
						req.setArg("action", "fill");
						show(req.getRequestUrl());
					}
					else if ("alert".equals(status))
					{
						displayErrorDialog(m_response);	// Display error or warning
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
     * Returns button component to be marked as default one for the form.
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
