/*
 * Shows and changes the directory where the server keeps its configuration and user profiles. The
 * constructor builds the path field and Submit button and asks the admin servlet for the current
 * path with "get.config.path" asynchronously; Submit sends the field's text with
 * "change.config.path". Both replies arrive in handleResponse, which fills the field from
 * "config.path" and shows dialogs for an unwritable directory or an error string.
 */
package com.calravio.admin.client.forms;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.widgets.JTextComponentCreator;
import com.calravio.webtop.util.VersionInfo;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Lets the administrator specify a different Config Path
 */
public class ChangeConfigDirectory extends AdminForm implements ActionListener 
{
    /**
     * Textfield to display the config path in
     */
    private JTextField m_configPath;
    
    /**
     * The button that starts the request
     */
    private JButton m_submitButton;
  
    /**
     * Simple constructor
     * The constructor just initializes the basic properties
     * 
     * @param a_backend The backend this form is associated with
     * @param a_formCode The unique identifier of this form
     */
    public ChangeConfigDirectory(AbstractBackend a_backend, String a_formCode) 
    {
        super(a_backend, a_formCode);
        
        // The field must exist before the request below, because handleResponse writes the
        // returned path into it.
        m_configPath = JTextComponentCreator.createTextField(43);
        m_configPath.setFocusable(true);
  
        Request req = new Request(getFramework(), "WebtopAdminServlet", "webtop");
        req.setArg("webtop.method", "get.config.path");
 
        // Sent asynchronously, so the reply may arrive after the panel is built; it only needs
        // m_configPath.
        sendRequest(req, true);
        
        m_submitButton = new JButton("Submit");
        m_submitButton.setFocusable(true);
        // actionPerformed reacts only to this "submit" command.
        m_submitButton.setActionCommand("submit");
        m_submitButton.addActionListener(this);
        
        JPanel group = new JPanel();
        group.setBorder(new EmptyBorder(5, 5, 5, 5));
        group.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.gridx = 0;
        // The text lines are anchored west, each on its own grid row; the button alone is anchored
        // east below them.
        c.anchor = GridBagConstraints.WEST;
        group.add(new JLabel("The WebTop Configuration Directory is the place where all WebTop configurations"), c);
        c.gridy++;
        group.add(new JLabel("are stored. This includes the settings made via this Administration console, but"), c);
        c.gridy++;
        group.add(new JLabel("also the User Profiles."), c);
        c.gridy++;
        group.add(new JLabel(" "), c);
        c.gridy++;
        group.add(new JLabel("WebTop Configuration Directory:"), c);
        c.gridy++;
        group.add(m_configPath, c);
        c.gridy++;
        group.add(new JLabel(" "), c);
        c.gridy++;
        c.anchor = GridBagConstraints.EAST;
        group.add(m_submitButton, c);
        add(group, BorderLayout.CENTER);
    }

    @Override
    public String[] getHelpId() 
    {
        return new String[] {"webtop/administration/onlinehelp_admin_console/change_config_directory", VersionInfo.getVersion()};
    }
    
    /*
     * (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent ev) 
    {
        if ("submit".equals(ev.getActionCommand()))
        {
            Request req = new Request(getFramework(), "WebtopAdminServlet", "webtop");
            req.setArg("webtop.method", "change.config.path");
            // The path is sent exactly as typed; whether the directory is writable comes back in
            // "config.path.valid".
            req.setArg("new.config.path", m_configPath.getText());

            sendRequest(req, true);
        }
    }
    
    /*
     * (non-Javadoc)
     * @see com.calravio.admin.client.forms.AdminForm#handleResponse(com.calravio.webtop.client.communication.Response)
     */
    @Override
    protected void handleResponse(Response a_response)
    {
        if (a_response == null)
        {
            // A null reply is reported as a successful change and leaves the field as it is.
            ModalDialog.showInfo(getFramework(), "Configuration directory succesfully changed.", getTitle());
            return;
        }

        String configPath = a_response.getArg("config.path");
        // A missing or empty path leaves the field text unchanged.
        if (configPath != null && !"".equals(configPath)) 
        {
            m_configPath.setText(configPath);
        }
        
        String configPathValid = a_response.getArg("config.path.valid");
        // Only the exact value "false" shows the warning. The path, validity and error checks are
        // independent, so one reply can show two dialogs.
        if (configPathValid != null && "false".equals(configPathValid)) 
        {
            ModalDialog.showError(getFramework(), "This directory is not writable for the servlet container,\\nenter a different configuration directory.");
        }
        
        String errorString = a_response.getArg("errorString");
        // Any non-empty errorString is shown, also after the writability warning.
        if (errorString != null && !"".equals(errorString))
        {
            ModalDialog.showError(getFramework(), errorString);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.calravio.webtop.client.AbstractFormWidget#getTitleForHeader()
     */
    @Override
    public String getTitleForHeader() 
    {
        return "Change Configuration Directory";
    }

    /*
     * (non-Javadoc)
     * @see com.calravio.admin.client.forms.AdminForm#getTitleForTab()
     */
    @Override
    public String getTitleForTab() 
    {
        return "Change Configuration Directory";
    }

    /**
     * @return The default button of this form
     */
    @Override
    public final JButton getDefaultButton()
    {
        // Returns the Submit button; final, so subclasses cannot change it.
        return m_submitButton;
    }
}
