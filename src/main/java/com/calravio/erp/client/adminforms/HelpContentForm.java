/*
 * Form that starts installing help content for one chosen environment. The constructor lays out
 * environment, credential and two-character package-range fields, then asks HelpContentServlet for
 * the environment list. That list arrives asynchronously as a comma-separated "envs" value and
 * fills the combo. Pressing install builds a servlet URL with the entered values as URL-encoded
 * query arguments and opens a ProgressDialog on it.
 */
package com.calravio.erp.client.adminforms;

import com.calravio.admin.client.forms.ProgressDialog;
import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.widgets.XEdit;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.util.VersionInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class HelpContentForm extends AbstractFormWidget
    implements ActionListener
{
    private JComboBox m_envs;
    private JTextField m_userName;
    private JPasswordField m_password;
    private JTextField m_from;
    private JTextField m_to;
    private JButton m_install;

    public HelpContentForm(AbstractBackend backend, String id)
    {
        super(backend, id);

        XGroup xgr = new XGroup(getFramework(), 6, 2, true, false,
            "Install help content for BaanIV");
        xgr.addItem(new JLabel("Baan environment"), 0, 0, 1, 1);
        m_envs = new JComboBox();
        m_envs.setFocusable(true);
        xgr.addItem(m_envs, 0, 1, 1, 1);
        xgr.addItem(new JLabel("User name"), 1, 0, 1, 1);
        m_userName = new JTextField();
        m_userName.setFocusable(true);
        m_userName.setColumns(30);
        xgr.addItem(m_userName, 1, 1, 1, 1);
        xgr.addItem(new JLabel("Password"), 2, 0, 1, 1);
        m_password = new JPasswordField();
        m_password.setFocusable(true);
        m_password.setColumns(30);
        xgr.addItem(m_password, 2, 1, 1, 1);
        xgr.addItem(new JLabel("Package from"), 3, 0, 1, 1);
        m_from = new JTextField();
        m_from.setFocusable(true);
        m_from.setColumns(2);
        // Setting a new document replaces any existing text, so the default "aa" is set after the
        // two-character limit is installed.
        m_from.setDocument(new XEdit.JTextFieldLimit(2));
        m_from.setText("aa");
        xgr.addItem(m_from, 3, 1, 1, 1);
        xgr.addItem(new JLabel("Package to"), 4, 0, 1, 1);
        m_to = new JTextField();
        m_to.setFocusable(true);
        m_to.setColumns(2);
        // Same ordering as for the lower bound: the limit goes on first, then the default "zz".
        m_to.setDocument(new XEdit.JTextFieldLimit(2));
        m_to.setText("zz");
        xgr.addItem(m_to, 4, 1, 1, 1);
        m_install = new JButton("install");
        m_install.setFocusable(true);
        m_install.addActionListener(this);
        // The button's action command defaults to its label "install", which is the string
        // actionPerformed checks.
        xgr.addItem(m_install, 5 /* row */, 1 /* col */, 1, 1);

        JEditorPane message = new JEditorPane();
        message.setContentType("text/html");
        message.setPreferredSize(new Dimension(250, 150));
        message.setEditable(false);
        String notes = "<html><body>" +
            "<pre style='font-size:10pt'>";
        notes += "Note 1: getting help content from the Baan system and installing it<BR>";
        notes += "        as help content will take a lot of time (i.e. several hours).<BR>";
        notes += "Note 2: make sure there is enough free disk space (i.e. at least 100 MB)<BR>";
        notes += "        on the Baan system as well as on the webserver.<BR>";
        notes += "Note 3: help will be retrieved for the packages in the package combination<BR>";
        notes += "        and in the language of the given user." +
            "</pre></body></html>";
        message.setText(notes);

        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());
        p.add(xgr, BorderLayout.NORTH);
        p.add(message, BorderLayout.SOUTH);

        add(p, BorderLayout.CENTER);

        // The request goes out during construction, so the environment combo stays empty until the
        // reply is handled.
        sendRequest("get.envs");
    }

    public String[] getHelpId()
    {
        return new String[] { "webtop/administration/onlinehelp_admin_console/baaniv_helpcontent_installation",
            VersionInfo.getVersion() };
    }

    public String getTitleForHeader()
    {
        return "Install help content";
    }

    public String getTitleForTab()
    {
        return getTitleForHeader();
    }

    private void sendRequest(String action)
    {
        Request req = new Request(getFramework(),
            "HelpContentServlet", "erp");
        req.setArg("action", action);
        req.send(new CommLib.InvokeLater()
        {
            public void run()
            {
                // A null response leaves the combo empty; otherwise names are appended in received
                // order with no removal of duplicates, and an empty "envs" value adds one empty
                // item.
                if (m_response == null)
                    return;
                String[] envs = m_response.getArg("envs").split(",");
                for (int i = 0; i < envs.length; i++)
                    m_envs.addItem(envs[i]);
            }
        });
    }

    private void show(String title, String url)
    {
        new ProgressDialog(getFramework(), title, url, true);
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the fallback of returning the raw
     * value is not reached in practice.
     */
    private static String encodeArg(String value)
    {
        try
        {
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return value;
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        // The servlet path is appended to the base URL taken from the framework's communication
        // library.
        String url = getFramework().getCommLib().getWebtopBaseUrl() + "servlet/";
        if ("install".equals(e.getActionCommand()))
        {
            String cstr = url + "com.calravio.erp.servlet.HelpContentServlet?";
            cstr += "&baanenv=" + encodeArg(String.valueOf(m_envs.getSelectedItem()));
            cstr += "&username=" + encodeArg(m_userName.getText());
            // String.valueOf on the char array gives the typed characters rather than a
            // description of the array.
            cstr += "&password=" + encodeArg(String.valueOf(m_password.getPassword()));
            cstr += "&packfrom=" + encodeArg(m_from.getText());
            cstr += "&packto=" + encodeArg(m_to.getText());
            // Passes no title; the progress dialog opens directly on the assembled install URL.
            show(null, cstr);
        }
    }
}
