/*
 * Edits the host, ports, virtual directory and secure flag that the admin servlet stores for a
 * report viewer application. The constructor lays out labelled fields in a grid. It then sends a
 * blocking get request carrying host and port defaults worked out from the webtop base URL, and
 * handleResponse fills whichever fields the reply names. Submit sends a set request with every
 * field plus the same defaults. The three default helpers parse the base URL afresh on each call.
 */
package com.calravio.erp.client.adminforms;

import com.calravio.admin.client.forms.AdminForm;
import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.util.VersionInfo;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class ReportviewerForm extends AdminForm implements ActionListener 
{
    private JTextField m_hostName;
    private JTextField m_portNumber;
    private JTextField m_httpsPortNumber;
    private JTextField m_virtualDir;
	private JCheckBox m_secure;
    private JButton m_submit;



	public ReportviewerForm(AbstractBackend back, String formCode)
	{
		super(back, formCode);

        m_hostName = new JTextField( 25 );
        m_hostName.setFocusable(true);

        m_portNumber = new JTextField( 6 );
        m_portNumber.setFocusable(true);

        m_httpsPortNumber = new JTextField( 6 );
        m_httpsPortNumber.setFocusable(true);

        m_virtualDir = new JTextField( 25 );
        m_virtualDir.setFocusable(true);
		
		m_secure = new JCheckBox();
        m_secure.setFocusable(true);
        m_secure.setSelected(false);

        m_submit = new JButton( "Submit" );
        m_submit.setFocusable(true);
        m_submit.setActionCommand( "submit" );
        m_submit.addActionListener( this );

        JPanel contentPane = new JPanel();
        contentPane.setBorder( new EmptyBorder( 5, 5, 5, 5 ));
        contentPane.setLayout( new GridBagLayout() );
        GridBagConstraints c = new GridBagConstraints();
        // Row 0 holds only the bold heading, placed in column 1 above the inputs; each later row
        // puts its label in column 0 and its input in column 1.
        c.gridy = 0;

        c.gridx = 1;
        // This WEST anchor stays in force for every row until the submit button switches it to
        // EAST.
        c.anchor = GridBagConstraints.WEST;
        JLabel parametersLabel = new JLabel( "Parameters of the Report Viewer application:" );
        parametersLabel.setFont( contentPane.getFont().deriveFont( Font.BOLD ));
        contentPane.add( parametersLabel, c );

        c.gridx = 0;
        // The pre-increment moves gridy to the next row; assigning the result back to the same
        // field adds nothing more.
        c.gridy = ++c.gridy;
        contentPane.add( new JLabel( "Hostname:" ), c);
        c.gridx = ++c.gridx;
        contentPane.add( m_hostName, c );

        c.gridx = 0;
        c.gridy = ++c.gridy;
        contentPane.add( new JLabel( "Http port number:" ), c );
        c.gridx = ++c.gridx;
        contentPane.add( m_portNumber, c );

        c.gridx = 0;
        c.gridy = ++c.gridy;
        contentPane.add( new JLabel( "Https port number:" ), c );
        c.gridx = ++c.gridx;
        contentPane.add( m_httpsPortNumber, c );

        c.gridx = 0;
        c.gridy = ++c.gridy;
        contentPane.add( new JLabel( "Virtual directory:" ), c );
        c.gridx = ++c.gridx;
        contentPane.add( m_virtualDir, c );

		c.gridx = 0;
        c.gridy = ++c.gridy;
        contentPane.add( new JLabel( "Use secure http:" ), c );
        c.gridx = ++c.gridx;
        contentPane.add( m_secure, c );
		
		// note: using secure http results in empty reports due to modal dialogs in the embedded browser
        c.gridx = 0;
        // The note lines span both columns so their long text is not squeezed into the label
        // column.
        c.gridwidth = 2;
        c.gridy = ++c.gridy;
        contentPane.add( new JLabel( "Note: using secure http can (and probably will) result in empty reports, " ), c );
		
        c.gridx = 0;
        c.gridwidth = 2;
        c.gridy = ++c.gridy;
        contentPane.add( new JLabel( "because the embedded browser cannot display modal dialogs." ), c );

		c.gridx = 0;
        c.gridwidth = 2;
        c.gridy = ++c.gridy;
        contentPane.add( new JLabel( "The easiest way the avoid this is by using an official certificate for the web server hosting the report viewer." ), c );
        
        c.gridx = 0;
        // The button goes back to a single cell in column 0, anchored east so it sits against the
        // input column.
        c.gridwidth = 1;
        c.gridy = ++c.gridy;
        c.anchor = GridBagConstraints.EAST;
        contentPane.add( m_submit, c );

		add(contentPane, BorderLayout.CENTER);

        // Fetches the stored viewer settings as soon as the form is built and waits for the reply;
        // the defaults derived from this client's base URL go along with the request.
        Request request = new Request(getFramework(), "AdminServlet", "erp"); //$NON-NLS-1$
        request.setArg("method", "reportviewer"); //$NON-NLS-1$
        request.setArg("action", "get.local.viewer");
        request.setArg("server.hostdefault", getHostDefault());
        request.setArg("server.portdefault", getPortDefault());
        request.setArg("server.httpsportdefault", getHttpsPortDefault());
        sendRequest(request, true);
    }

    public String[] getHelpId()
    {
        return new String[]{"webtop/administration/onlinehelp_admin_console/report_viewer", VersionInfo.getVersion()};
    }

    protected void handleResponse(Response response)
	{
        // A field is overwritten only when its argument is present, so a missing argument leaves
        // what the field held, which is empty on first load.
        if (response == null) return;

        String hostname = response.getArg("server.host");
        if( hostname != null )
            m_hostName.setText( hostname );

        String portnumber = response.getArg("server.port");
        if( portnumber != null )
            m_portNumber.setText( portnumber );

        String httpsportnumber = response.getArg("server.https.port");
        if( httpsportnumber != null )
            m_httpsPortNumber.setText( httpsportnumber );

        String virtualdir = response.getArg("local.viewer");
        if( virtualdir != null )
            m_virtualDir.setText( virtualdir );       

		String secure = response.getArg("server.secure");
		// Only the exact string true ticks the box; any other non-null value, including TRUE,
		// clears it.
		if( secure != null )
			m_secure.setSelected( secure.equals("true") ? true : false );
    }

    public JButton getDefaultButton()
    {
    	return m_submit;
    }
    
	public void actionPerformed(ActionEvent evt) 
	{
        // Only the submit command is acted on, and the submit button is the only component this
        // form registers with the listener.
        if( "submit".equals( evt.getActionCommand() ) )
        {
            Request request = new Request(getFramework(), "AdminServlet", "erp"); //$NON-NLS-1$
            request.setArg("method", "reportviewer"); //$NON-NLS-1$
            request.setArg("action", "set.local.viewer");
            request.setArg("server.host", m_hostName.getText());
            request.setArg("server.hostdefault", getHostDefault());
            request.setArg("server.portdefault", getPortDefault());
            request.setArg("server.httpsportdefault", getHttpsPortDefault());
            request.setArg("server.port", m_portNumber.getText());
            request.setArg("server.https.port", m_httpsPortNumber.getText());
            request.setArg("local.viewer", m_virtualDir.getText());
			// String concatenation sends the flag as true or false, which is what handleResponse
			// expects back.
			request.setArg("server.secure", "" + m_secure.isSelected());
            sendRequest(request, true);
        }
    }

	public String getTitleForHeader()
	{
		return "Report Viewer";
	}
    
    private String getHostDefault()
    {
        // A null or empty base URL gives localhost. Example: for scheme http, host h, port 8080
        // and path /webtop, dropping the 7-character scheme leaves h:8080/webtop, cutting at the
        // first slash leaves h:8080, and cutting at the colon below leaves h.
        String url = getFramework().getWebtop().getWebtopBaseUrl();
        String result = url;

        if ((url == null) || (url.equals("")))
        {
            result = "localhost";
        }
        else
        {
            if (url.startsWith("http://"))
            {
                result = url.substring(7);
                int i = result.indexOf("/");
                if (i > -1)
                {
                    result = result.substring(0, i);
                }
            }
            else if (url.startsWith("https://"))
            {
                result = url.substring(8); // Chop the https part
                int i = result.indexOf("/");
                if (i > -1)
                {
                    result = result.substring(0, i); // Chop the webtop name and stuff
                }
            }

            // This cut applies whatever the scheme, so a URL with neither prefix also loses
            // everything from its first colon.
            int i = result.indexOf(":");
            if (i > -1)
            {
                result = result.substring(0, i); // Chop the port number 
            }
        }

        return result;
    }

    private String getPortDefault()
    {
        // Gives the http port: 80 for a missing base URL, an https one, or an http one without a
        // port. For scheme http, host h, port 8080 and path /webtop, the path cut leaves h:8080
        // and the text after the colon gives 8080.
        String url = getFramework().getWebtop().getWebtopBaseUrl();
        String result = url;
        int i;
        
        if ((url == null) || (url.equals("")))
        {
            result = "80";
        }
        else
        {
            if (url.startsWith("http://"))
            {
                result = url.substring(7);
                i = result.indexOf("/");
                if (i > -1)
                {
                    result = result.substring(0, i);
                }
            }
            else if (url.startsWith("https://"))
            {
                // An https base URL says nothing about the http port; the colon search below finds
                // none in 80 and falls back to 80 again.
                result = "80";
            }
            i = result.indexOf(":");
            if (i > -1)
            {
                result = result.substring(i + 1);
            }
            else
            {
                result = "80";
            }
        }
        return result;
    }

    private String getHttpsPortDefault()
    {
        // Mirrors getPortDefault for https: 443 for a missing base URL, an http one, or an https
        // one without a port. For scheme https, host h and port 8443, the result is 8443.
        String url = getFramework().getWebtop().getWebtopBaseUrl();
        String result = url;
        int i;
        
        if ((url == null) || (url.equals("")))
        {
            result = "443";
        }
        else
        {
            if (url.startsWith("http://"))
            {
				result = "443";
            }
            else if (url.startsWith("https://"))
            {
				result = url.substring(8); // Chop the https part
                i = result.indexOf("/");
                if (i > -1)
                {
                    result = result.substring(0, i); // Chop the webtop name and stuff
                }
            }
            i = result.indexOf(":");
            if (i > -1)
            {
                result = result.substring(i + 1); // Chop the port number 
            }
            else
            {
                result = "443";
            }
        }
        return result;
    }
}
