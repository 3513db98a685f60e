package com.calravio.admin.client.forms;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.utils.ArrayableVector;
import com.calravio.webtop.client.widgets.XContainer;
import com.calravio.webtop.client.widgets.XEdit;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.client.widgets.XListBox;
import com.calravio.webtop.client.widgets.XListItem;
import com.calravio.webtop.client.widgets.XWidgetFactory;
import com.calravio.webtop.util.VersionInfo;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

public class LanguageForm extends AdminForm implements ActionListener
{
	private XEdit               m_fileName;
	private XEdit               m_lc;
	private XListBox            m_languageListbox;
	private JList	            m_languageList;
	private JButton				m_setDefaultLanguage;
	private JButton				m_uploadFile;
	private JButton				m_browse;
	private String[]			m_languages;


	/**
	 * Constructor for LanguageForm
	 *
	 * @param a_backend - AbstractBackend that contains data for the formcode.
	 * @param a_formCode - Code used to identify a particular AbstractFormWidget
	 * that has all the contents (Widgets) for a Form.
	 */
	public LanguageForm(AbstractBackend a_backend, String a_formCode)
	{
		super(a_backend, a_formCode);
		XWidgetFactory wf = getWF();
		XContainer xContainer = wf.createXContainer("-1");
        XGroup xGroup = wf.createXGroup(2, 1, false, true, 0, null, null, false);

        // create languages group
        XGroup group1 = wf.createXGroup(5, 8, true, true, 0, "Languages", null, false);

        // main language part in the languages group
        JLabel languagesLabel = new JLabel("Currently installed Languages");
        group1.addItem(languagesLabel, 0, 0, 1, 1);

        // Disabled and unfocusable, so this list only displays the installed languages; the choice
        // is made in m_languageListbox.
        m_languageList = new JList();
        m_languageList.setFocusable(false);
        m_languageList.setEnabled(false);

        m_languageList.setVisibleRowCount(4);
        group1.addItem( m_languageList, 0,1,4,1);

        JLabel defaultLabel = new JLabel("Default language");
        group1.addItem(defaultLabel, 4, 0, 1, 1);

        m_languageListbox = wf.createXListBox(null, 15, null, "language", null, -1, 1, false, null);
        m_languageListbox.setFocusable(true);
        group1.addItem(m_languageListbox, 4, 1, 1, 1);

        m_setDefaultLanguage = new JButton("Submit");
        m_setDefaultLanguage.setFocusable(true);
        m_setDefaultLanguage.setActionCommand("set.default.language");
        m_setDefaultLanguage.addActionListener(this);
        group1.addItem(m_setDefaultLanguage, 4, 2, 1, 1);

        xGroup.addItem(group1, 0, 0, 1, 1);

        // create install group
        XGroup group2 = wf.createXGroup(3, 3, true, true, 0, "Install other language", null, false);
        JPanel p = new JPanel();
        p.add(new JLabel("Language code:"), "West");
        m_lc = wf.createXEdit(2, 2, 1);
        p.add(m_lc, "East");
        group2.addItem(p, 0, 0, 1, 3);

        JLabel lblClient = new JLabel("The language pack zip file: (upload from client)");
        group2.addItem(lblClient, 1, 0, 1, 3 );

        // third row in install group (buttons)
        m_fileName = wf.createXEdit(50, 500, 1);
        group2.addItem(m_fileName, 2, 0, 1, 1);

        // The button named m_uploadFile triggers "browse" and m_browse triggers "upload"; the
        // action command, not the field name, decides what happens.
        m_uploadFile = new JButton("browse");
        m_uploadFile.setFocusable(true);
        m_uploadFile.setActionCommand("browse");
        m_uploadFile.addActionListener(this);
        group2.addItem(m_uploadFile, 2, 1, 1, 1);

        m_browse = new JButton("upload");
        m_browse.setFocusable(true);
        m_browse.setActionCommand("upload");
        m_browse.addActionListener(this);
        group2.addItem(m_browse, 2, 2, 1, 1);

        xGroup.addItem(group2, 1, 0, 1, 1);

        xContainer.addWidget(xGroup);

    	// The group goes straight onto this form, so xContainer only holds it for the widget
    	// framework.
    	add(xGroup, BorderLayout.CENTER);
	}

    /**
     * Returns array of Strings used as key into the Application Help
     *
     * @return array of Strings
     */
    public String[] getHelpId()
    {
        return new String[] {"webtop/administration/onlinehelp_admin_console/languages", VersionInfo.getVersion() };
    }

	/**
	 * Called when the form is opening. Requests the language data from the server.
	 */
	protected void initializeInResponseHandleThread()
	{
		// Same request as refresh(); the reply is handled by handleResponse.
		sendRequest("getdata", false);
	}

	/**
	 * Helper function to get the title.
	 *
	 * @return the title of this form.
	 */
	public String getTitleForHeader()
	{
		return "Languages";
	}

	/**
	 * Send requests to servlet to get languages and set default language
	 *
	 * @param action - action to be sent to the server
	 * @param invokeLater - whether or not to wait for a response
	 */
	private void sendRequest(String action, boolean invokeLater)
	{
		Request req = new Request(getFramework(), "WebtopAdminServlet", "webtop");
		req.setArg("webtop.method", "manage.languages");
		req.setArg("action", action);
		// Only this action carries the chosen language; "getdata" sends just the method and
		// action.
		if ("set.default.language".equals(action))
			req.setArg("defaultlang", m_languageListbox.getValue());
		sendRequest(req, invokeLater);
	}

	/**
	 * Handles the response to a request.
	 *
	 * @param a_response Response to handle.
	 */
	protected void handleResponse(Response a_response)
	{
		if (a_response == null)
			return;

		String errorString = a_response.getArg("errorString");
		String languages   = a_response.getArg("languages");
		// A null "languages" argument throws here; an empty one still yields a single empty entry,
		// so the lists show one blank language.
		m_languages = languages.split(",");
		// Sorting before both fills keeps the read-only list and the default-language box in the
		// same order.
		Arrays.sort ( m_languages );
		fillLanguageTextArea ();
		fillLanguageListBox();
		// Runs after the box is refilled, so the lookup sees the new items; a default not among
		// them leaves the box's selection unchanged.
		setDefaultLanguage(a_response.getArg("defaultLanguage"));

		if (errorString != null && !errorString.equals(""))
		{
			ModalDialog.showError(getFramework(), errorString);
		}
		if (getFormContainer() != null)
			doLayout();
	}

     /**
      * Open ProgressDialog to show the progress of the file upload
      *
      * @param a_fileName
      * @param a_url
      */
     private void show(String a_fileName, String a_url)
     {
         // The progress dialog runs this command when done, which calls refresh() by name and
         // reloads the language list.
         Command refresh = new Command(this, "refresh");
         new ProgressDialog(getFramework(), a_fileName, a_url, refresh);
     }

    /**
     * Get the latest languages data
     *
     */
    public void refresh()
    {
        sendRequest("getdata", false);
    }

	public void actionPerformed(ActionEvent a_e)
	{
		if ("set.default.language".equals(a_e.getActionCommand()))
			sendRequest("set.default.language", true);
		else if ("browse".equals(a_e.getActionCommand()))
		{
			JFileChooser fileChooser = new JFileChooser();
			int retvalue = fileChooser.showOpenDialog(this);
			if (retvalue == JFileChooser.APPROVE_OPTION)
			{
				File file = fileChooser.getSelectedFile();
				m_fileName.datasourceValueChanged(file.getPath());
			}
		}
         else if ("upload".equals(a_e.getActionCommand()))
         {
             String base = getFramework().getCommLib().getWebtopBaseUrl() + "servlet/";
             // The language code is appended to the query string as typed, so the server receives
             // whatever text m_lc holds.
             String url = base + "com.calravio.eboks.servlet.AdminServlet?uploadLanguage=true&posting=true&lc=" + m_lc.getText();

             show(m_fileName.getText(), url );
         }
	}

	private void fillLanguageTextArea()
	{
		// removeAll only drops child components; the rows themselves are replaced by setListData
		// below.
		m_languageList.removeAll();
		m_languageList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		m_languageList.setListData ( m_languages );
	}

	/**
	 * Fills the default language list box with the installed languages.
	 */
	private void fillLanguageListBox()
	{
		XListItem listItem = null;
		String firstValue = null;
		ArrayableVector listItems = new ArrayableVector();
		for (int i = 0; i < m_languages.length; i++) {
			listItem = new XListItem(m_languages[i],m_languages[i]);
			listItems.addElement(listItem);
		}
		if(listItems.getSize() > 0){
			m_languageListbox.setListItems(listItems);
			// firstValue is never assigned, so this always passes null and clears the selection
			// until setDefaultLanguage picks one.
			m_languageListbox.datasourceValueChanged(firstValue);
		}
	}

	/**
	 * Selects the given language in the list box, if it is listed.
	 *
	 * @param a_defaultLanguage
	 */
	private void setDefaultLanguage(String a_defaultLanguage)
	{
		XListItem listItem= m_languageListbox.lookupListItemByValue(a_defaultLanguage);
		if(listItem != null)
			m_languageListbox.datasourceValueChanged(a_defaultLanguage);
	}

	/**
	 * Gets the default button for this AbstractFormWidget, the default button
	 * is responsible for performing the primary action of an AbstractFormWidget.
	 *
	 * @return JButton that is set as the default for this AbstractFormWidget.
	 */
	public JButton getDefaultButton()
	{
		return m_setDefaultLanguage;
	}
}
