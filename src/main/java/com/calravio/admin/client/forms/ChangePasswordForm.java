/*
 * Form for changing the administrator password, with old, new and confirmation fields and a Submit
 * button. Submit sends all three values to the admin servlet's "change.admin.password" method
 * asynchronously. handleResponse treats a null reply as success and any other reply as failure,
 * showing its errorString.
 */
package com.calravio.admin.client.forms;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.util.VersionInfo;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EmptyBorder;

/**
 * Lets the administrator change the Admin password
 */
public class ChangePasswordForm extends AdminForm implements ActionListener
{
    /**
     * Textfield to enter the old password in
     */
    private JPasswordField m_oldPassword;
    
    /**
     * Textfield to enter the new Password in
     */
    private JPasswordField m_newPassword;
     
    /**
     * Textfield to reenter the new password so we can be sure the new password is correct
     */
    private JPasswordField m_newConfirmPassword;
    
    /**
     * Button that submits the changes
     */
    private JButton m_submitButton;
  
    /**
     * Simple constructor
     * The constructor just initializes the basic properties
     * 
     * @param a_backend The backend this form is associated with
     * @param a_formCode The unique identifier of this form
     */
    public ChangePasswordForm(AbstractBackend a_backend, String a_formCode) 
    {
        super(a_backend, a_formCode);
        
        // Each password field is 15 columns wide and masks its input.
        m_oldPassword = new JPasswordField(15);
        m_oldPassword.setFocusable(true);
        m_newPassword = new JPasswordField(15);
        m_newPassword.setFocusable(true);
        m_newConfirmPassword = new JPasswordField(15);
        m_newConfirmPassword.setFocusable(true);
        
        m_submitButton = new JButton("Submit");
        m_submitButton.setFocusable(true);
        m_submitButton.setActionCommand("submit");
        // actionPerformed reacts only to this "submit" command.
        m_submitButton.addActionListener(this);

        JPanel group = new JPanel();
        group.setBorder(new EmptyBorder(5, 5, 5, 5));
        group.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.gridx = 0;
        // Labels go in column 0 and fields in column 1, all anchored east, so the labels line up
        // against their fields.
        c.anchor = GridBagConstraints.EAST;
        group.add(new JLabel("Old Password:"), c);
        c.gridx++;
        group.add(m_oldPassword, c);
        c.gridy = 1;
        c.gridx = 0;
        group.add(new JLabel("New Password:"), c);
        c.gridx++;
        group.add(m_newPassword, c);
        c.gridy = 2;
        c.gridx = 0;
        group.add(new JLabel("Confirm New Password:"), c);
        c.gridx++;
        group.add(m_newConfirmPassword, c);
        c.gridy = 3;
        // The button sits in column 1 of row 3, under the fields.
        c.gridx = 1;
        group.add(m_submitButton, c);
        add(group, BorderLayout.CENTER);
    }

    @Override
    public String[] getHelpId() 
    {
        return new String[] {"webtop/administration/onlinehelp_admin_console/change_admin_password", VersionInfo.getVersion()};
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
            req.setArg("webtop.method", "change.admin.password");
            // String.valueOf builds a String from the char array returned by getPassword. The new
            // and confirmation values are sent as typed without being compared here, so the server
            // decides whether they match.
            req.setArg("old.password", String.valueOf(m_oldPassword.getPassword()));
            req.setArg("new.password", String.valueOf(m_newPassword.getPassword()));
            req.setArg("confirm.new.password", String.valueOf(m_newConfirmPassword.getPassword()));
            // Asynchronous; the result is reported later in handleResponse.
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
        if(a_response == null)
        {
            // Success is shown only for a null reply; the field contents stay as typed.
            ModalDialog.showInfo(getFramework(), "The password has been changed succesfully.", getTitle());
        }
        else
        {
            // Any non-null reply is treated as a failure and its errorString is shown.
            String errorString = a_response.getArg("errorString");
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
        return "Change Administrator Password";
    }
    
    /*
     * (non-Javadoc)
     * @see com.calravio.admin.client.forms.AdminForm#getTitleForTab()
     */
    @Override
    public String getTitleForTab() 
    {
        return "Change Administrator Password";
    }

    /*
     * (non-Javadoc)
     * @see com.calravio.admin.client.forms.AdminForm#getDefaultButton()
     */
    @Override
    public final JButton getDefaultButton()
    {
        // Returns the Submit button; final, so subclasses cannot change it.
        return m_submitButton;
    }
}
