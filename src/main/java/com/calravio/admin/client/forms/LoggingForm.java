package com.calravio.admin.client.forms;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.RowLayout;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.widgets.JTextComponentCreator;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.util.VersionInfo;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * This form allows configuring the log files of the server.
 * Several sections can get configured. One, the main, server log,
 * one log file for the synchronizer as well as several, optional
 * log files for specific users.
 */

public class LoggingForm extends AbstractFormWidget implements ActionListener
{
	/** Data for characteristic for main logging file */
	private MainData m_mainData;
	/** Data for characteristic for synchronizer logging file */	
	private SyncData m_syncData;
	/** Data for characteristic for all user specific logging files */
	private Vector< UserData > m_userData = new Vector< UserData >();
	/** Holds all log characteristic for all user specific log files */
	private JPanel m_centrePane;
	
	/**
	 * Constructor for LoggingForm.
	 *
	 * @param a_backend  AbstractBackend that contains data for the formcode.
	 * @param a_formCode  Code used to identify a particular AbstractFormWidget
	 * that has all the contents (Widgets) for a Form.
	 */
	public LoggingForm(AbstractBackend a_backend, String a_formCode)
	{
		super(a_backend, a_formCode);

		m_mainData = new MainData();
		m_syncData = new SyncData();
		setLayout( new BorderLayout() );
		JPanel northPanel = new JPanel( new BorderLayout() );
		JPanel contentPanel = new JPanel( new BorderLayout() );
		contentPanel.add( m_mainData.getGroup(), BorderLayout.CENTER );
		contentPanel.add( m_syncData.getGroup(), BorderLayout.SOUTH );
		northPanel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
		northPanel.add( contentPanel, BorderLayout.WEST );
		add( northPanel, BorderLayout.NORTH );
		m_centrePane = new JPanel( new RowLayout() );
		JPanel midPanel = new JPanel( new BorderLayout() );
		midPanel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
		midPanel.add( m_centrePane, BorderLayout.WEST );
		JScrollPane scrollPane = new JScrollPane( midPanel,
				                          		  JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				                          		  JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
		JButton submitButton = new JButton( "Submit" );
		submitButton.setFocusable( true );
		submitButton.setActionCommand( "submit" );
		submitButton.addActionListener( this );
		JButton newUserButton = new JButton("Add user log");
		newUserButton.setActionCommand("addUser");
		newUserButton.addActionListener(this);
		add( scrollPane , BorderLayout.CENTER );
		JPanel southPanel = new JPanel();
		JPanel buttonPanel = new JPanel(new FlowLayout());
		buttonPanel.add( newUserButton );
		buttonPanel.add( submitButton );
		southPanel.add( buttonPanel, BorderLayout.WEST );
		add( southPanel, BorderLayout.SOUTH );
	}
	/**
	 * Returns array of Strings used as key into the Application Help
	 *
	 * @return array of Strings
	 */
	public String[] getHelpId()
	{
	    return new String[] {"webtop/administration/onlinehelp_admin_console/logging", VersionInfo.getVersion()};
	}
	/**
	 * Called when a form is opening. Requests the current logging configuration from the server.
	 */
	public void open()
	{
		super.open();
		sendRequest( "getdata" );
	}

	/**
	 * @return the title of this form.
	 */
	public String getTitleForHeader()
	{
		return "Logging";
	}


	/**
	 * Helper function to get the title for the tab
	 *
	 * @return Title of the tab
	 */
	public String getTitleForTab()
	{
		return "Logging";
	}
	/**
	 * React on a click by the user
	 * 
	 * This method performs following actions:
	 * - "addUser": add a panel where user specific log can be defined
	 * - any other action, e.g. "submit", is sent to the server.
	 * 
	 * @param a_actionEvent the event triggered.
	 */
	
	public void actionPerformed( ActionEvent a_actionEvent )
	{
		String action = a_actionEvent.getActionCommand();
		if ("addUser".equals( action ))
		{
			// A new empty user panel is only added when every existing one validates, so at most
			// one unnamed entry exists at a time.
			if (checkEnteredData())
			{
				UserData user = new UserData();
				m_userData.add( user );
				m_centrePane.add( user.getGroup() );
				m_centrePane.revalidate();
			}
		}
		else {
			sendRequest(action);
		}
	}

	private void sendRequest(final String action) 
	{
		Request req = new Request( getFramework(), "WebtopAdminServlet", "webtop" );
		req.setArg("webtop.method", "logging.configuration" );
		req.setArg("action", action );
		if (action.equals( "submit" ))
		{
			createMainArg( m_mainData, req );
			createSyncArg( m_syncData, req );
			// Main and sync settings are already on the request; if a user entry fails validation
			// the request is still sent, just without any user arguments.
			boolean ok = checkEnteredData();
			if (ok)
			{
				// iterate over a copy, since removed users are taken out of m_userData
				Enumeration< UserData > userEnum = new Vector< UserData >( m_userData ).elements();
				while (userEnum.hasMoreElements() )
				{
					UserData data = userEnum.nextElement();
					// Once submitted, a user's name is locked so it keeps matching the
					// "logger.user.<name>." keys on the server.
					data.setNameEditable( false );
					if (data.isRemoved())
					{
						// Removal is signalled by an empty-valued key; the entry is dropped
						// locally so it is not sent again.
						req.setArg("logger.user." + data.getUser() + ".remove", "");
						m_userData.remove( data );
					}
					else {
						createUserArg( data, req );
					}
				}
			}
		}
		CommLib.InvokeLater r = new CommLib.InvokeLater()
		{
			public void run()
			{
				if (m_response == null)
					return;
				// Only "getdata" replies update the form; a "submit" reply is ignored apart from
				// the null check.
				if ("getdata".equals( action ))
				{
					Enumeration< String > args = m_response.getArgNames();
					while (args.hasMoreElements() )
					{
						String arg = args.nextElement();
						if (arg.startsWith( "logger.main." ))
						{
							handleMainArg( arg, m_response.getArg( arg ) );
						}
						else if (arg.startsWith( "logger.sync."))
						{
							handleSyncArg( arg, m_response.getArg( arg ) );
						}
						else if (arg.startsWith( "logger.user." ))
						{
							handleUserArg( arg, m_response.getArg( arg ) );
						}
					}
					// Every known user group not marked removed is added again, including ones
					// already shown, so repeated "getdata" calls rely on Container.add moving an
					// already-present component instead of duplicating it.
					Enumeration< UserData > users = m_userData.elements();
					while (users.hasMoreElements())
					{
						UserData user = users.nextElement();
						if (! user.isRemoved())
							m_centrePane.add( user.getGroup());
					}
					revalidate();
				}
			}
		};
			
		req.send(r);
	}
	
	private boolean checkEnteredData()
	{
		if (! m_mainData.isOk())
			return false;
		Enumeration< UserData > userEnum = m_userData.elements();
		while (userEnum.hasMoreElements() )
		{
			UserData data = userEnum.nextElement();
			if (! data.isOk())
				return false;
		}
		return true;
	}

	/**
	 * Takes the logging data for the main logger and writes it to argument field.
	 * 
	 * @param a_mainData data to put in the protocol.
	 * @param a_request  request to set the arguments to.
	 */
	private void createMainArg( MainData a_mainData,
			                Request a_request )
	{
		String baseArg = "logger.main." ;
		String arg = baseArg + "file";
		String value = a_mainData.getFile();
		a_request.setArg( arg, value );
		arg = baseArg + "level";
		value = a_mainData.getLevel();
		a_request.setArg( arg, value);
		arg = baseArg + "filesize";
		value = a_mainData.getFileSize();
		a_request.setArg( arg, value );
		arg = baseArg + "fileNr";
		value = a_mainData.getNrFiles();
		a_request.setArg( arg, value );
	}
	
    /**
     * Adds the synchronizer log data to the request arguments.
     * 
     * @param a_data the synchronizer log data to add.
     * @param a_request Request to set the argument to.
     */
	private void createSyncArg(SyncData a_data, Request a_request)
    {
        String baseArg = "logger.sync." ;
        String arg = baseArg + "file";
        String value = a_data.getFile();
        a_request.setArg( arg, value );
    }
	/**
	 * Adds one user data to arg list of string. 
	 * 
	 * @param a_data one object of user data to add.
	 * @param a_request Request to set the argument to.
	 */
	private void createUserArg(UserData a_data, Request a_request)
	{
		String baseArg = "logger.user." + a_data.getUser() + "." ;
		String arg = baseArg + "file";
		String value = a_data.getFile();
		a_request.setArg( arg, value );
		arg = baseArg + "level";
		value = a_data.getLevel();
		a_request.setArg( arg, value);
	}
	
	
	/**
	 * Handles the main log part.
	 * 
	 * @param a_arg name of the field.
	 * @param a_value value of the field.
	 */
	private void handleMainArg( String a_arg, String a_value )
	{
		// Checks are suffix-based; "filesize" does not end in "file", so the order here does not
		// cause mismatches.
		if (a_arg.endsWith( "file" ))
		{
			m_mainData.setFileName( a_value );
		}
		else if (a_arg.endsWith( "level" ))
		{
			m_mainData.setLevel( a_value );
		}
		else if (a_arg.endsWith( "filesize" ))
		{
			m_mainData.setFileSize( a_value );
		}
		else if (a_arg.endsWith( "fileNr" ))
		{
			m_mainData.setNrFiles( a_value );
		}
	}
	/**
	 * Handles the sync log part.
	 * 
	 * @param a_arg name of the field.
	 * @param a_value value of the field.
	 */
	private void handleSyncArg( String a_arg, String a_value )
	{
		if (a_arg.endsWith( "file" ))
		{
			m_syncData.setFileName( a_value );
		}
	}

	/**
	 * Handle one user log. If a new user is found,
	 * add it to the list. If an old user was found,
	 * change the settings.
	 *
	 * @param a_arg Name of one attribute of a logfile for a user.
	 * @param a_value Associated value.
	 */
	private void handleUserArg(String a_arg, String a_value)
	{
		String userName = getUserName( a_arg );
		UserData data = findUser( userName );
	
		if (data == null)
		{
			data = new UserData();
			data.setUser( userName );
			data.setNameEditable( false );
			m_userData.add( data );
		}
		// Matched by suffix, so any other attribute still creates the user entry but sets nothing.
		if (a_arg.endsWith( "file" ))
		{
			data.setFileName( a_value );
		}
		else if (a_arg.endsWith( "level" ))
		{
			data.setLevel( a_value );
		}
		
	}
	/**
	 * Scrolls the known users for the same user name.
	 * 
	 * @param a_user name of the user for which to search.
	 * @return userData if found, otherwise null. 
	 */
	private UserData findUser(String a_user)
	{
		return findUser( a_user, null );
	}
	/**
	 * Scrolls the known users for the same user name.
	 *
	 * @param a_user name of the user for which to search. 
	 * @param a_notUser user that should not be used in the search string
	 * @return userData if found, otherwise null.
	 */
	private UserData findUser(String a_user, UserData a_notUser )
	{
		Enumeration< UserData > users = m_userData.elements();
		while (users.hasMoreElements() )
		{
			UserData user = users.nextElement();
			if (user.getUser().equals( a_user ))
			{
				// Excluding a_notUser lets a panel check its own name without matching itself.
				if (a_notUser == null || a_notUser.equals( user ) == false )
					return user;
			}
		}
		return null;
	}
	
	/**
	 * Takes all characters from the argument string that
	 * appear after logger.user. up to the next dot. This should result in
	 * username.
	 * 
	 * @param a_arg Argument string, looks something like:
	 * 	 logger.user.&lt;name&gt;.level
	 * 
	 * @return part that is the user name.
	 */
	private String getUserName( String a_arg )
	{
		// For "logger.user.bob.level" this skips 12 characters, leaving "bob.level", then cuts at
		// the first dot to give "bob"; a name containing a dot is truncated, and a key with no
		// further dot throws.
		int startPos = "logger.user.".length() ;
		String user = a_arg.substring( startPos );
		int dotPos = user.indexOf( '.' );
		user = user.substring( 0, dotPos );
		return user;
	}

	/**
	 * Removes a user log area from the window.
	 *
	 * @param a_data Data enclosed by the group to remove.
	 */
	public void removeUserLog(UserData a_data)
	{
		m_centrePane.remove( a_data.getGroup() );
		m_centrePane.revalidate();
	}
	
	/**
	 * This class holds the data for one logger.
	 *
	 */
	private abstract class Data 
	{
		protected JTextField m_fileField = JTextComponentCreator.createTextField( 30 );
		protected JComboBox m_logLevel = null;
		private XGroup m_group;
	
		/**
		 * Constructor. Creates the Data object
		 */
		public Data(String a_fileName, String a_value)
		{
			String[] data = new String[] { "DEBUG", "INFO", "ERROR"};
			m_logLevel = new JComboBox(data);
		
			m_fileField.setFocusable(true);
			m_logLevel.setFocusable(true);
		
			// A value not among the three levels, such as "" or null, leaves the combo's current
			// selection (DEBUG) in place.
			m_logLevel.setSelectedItem(a_value);
			setFileName(a_fileName);
		}

		/**
		 * Get the interesting field of the object.
		 * 
		 * @return fileName for the log file.
		 */
	    public String getFile()
	    {
	        String fileName = m_fileField.getText();
	        // Backslashes are doubled on the way out, e.g. C:\logs becomes C:\\logs; setFileName
	        // undoes this on the way in.
	        fileName = fileName.replace("\\", "\\\\");

	        return fileName;
	    }

	   /**
		 * Sets the interesting field of the object to the value
		 * <CODE>a_fileName</CODE>.
		 * 
		 *@param  a_fileName  fileName.
		 */
	    public void setFileName(String a_fileName)
	    {
	        // Reverses the doubling from getFile; a null name throws here, so callers pass "" at
	        // least.
	        a_fileName = a_fileName.replace("\\\\", "\\");
	        m_fileField.setText(a_fileName);
	    }
		/**
		 * Get the level of logging which this object displays.
		 * 
		 * @return the selected logging level.
		 */
		public String getLevel()
		{
			return (String)m_logLevel.getSelectedItem();
		}
	   /**
	 	 * Sets the level of logging displayed by this object to the value
		 * <CODE>a_level</CODE>.
		 * 
		 *@param  a_level  logging level.
		 */
		public void setLevel( String a_level )
		{
			m_logLevel.setSelectedItem( a_level );
		}

		public XGroup getGroup()
		{
			// Built lazily once, so the same widgets are reused each time the group is added.
			if (m_group == null)
				m_group = createGroup();
			return m_group;
		}
		protected abstract XGroup createGroup();
		
		public abstract boolean isOk();
	}
	/**
	 * Holds all data for the main log file.
	 * In addition to the data in the base class
	 * this class also holds a JTextField for the
	 * max file size and the max number of log files kept.
	 */
	private class MainData extends Data
	{
		private JTextField m_fileSizeField = JTextComponentCreator.createTextField( 4 );
		private JTextField m_nrFilesField = JTextComponentCreator.createTextField( 2 );
		
		public MainData()
		{
			// Defaults until "getdata" fills the real values: empty file and size, level ERROR,
			// zero backups.
			this( "", "ERROR", "", "0" );
		}
		
		/**
		 * Creates a new object, setting all fields to the given value/
		 * 
		 * @param a_fileName fileName for the logging.
		 * @param a_level level of logging.
		 * @param a_fileSize max size of file, before creating a new one.
		 * @param a_nrOfFiles max number of log file to keep.
		 */
		public MainData( String a_fileName, String a_level, String a_fileSize, String a_nrOfFiles )
		{
		    super( a_fileName, a_level );
			m_fileSizeField.setText( a_fileSize );
			m_nrFilesField.setText( a_nrOfFiles );
		}
		
		/**
		 * Get maximum file size.
		 * 
		 * @return max. size of a log file in KB.
		 */
		public String getFileSize()
		{
			return m_fileSizeField.getText();
		}
		
		/**
		 * Set max file size to <CODE>a_size</CODE>.
		 * 
		 * @param a_size new max. size value.
		 */
		public void setFileSize( String a_size )
		{
			m_fileSizeField.setText( a_size );
		}
		
		/**
		 * Get max number of log files,
		 * shall equal max number of files beside the
		 * active log file.
		 * 
		 * @return number of max files.
		 */
		public String getNrFiles()
		{
			return m_nrFilesField.getText();
		}
		
		/**
		 * Set max number of log files,
		 * shall equal max number of files beside the
		 * active log file.
		 * 
		 * @param a_nrOfFiles number of max files.
		 */
		public void setNrFiles( String a_nrOfFiles )
		{
			m_nrFilesField.setText( a_nrOfFiles );
		}
		


		/**
		 * Formats the data in a nice, readable way.
		 * 
		 * @return returns a group object that survive
		 * to layout the data. 
		 */
		protected XGroup createGroup()
		{
			XGroup mainGroup = new XGroup( getFramework(), 10, 10, false, true, "" );
			mainGroup.addItem( new JLabel( "Logging Level:" ), 0,0, 1, 1 );
			mainGroup.addItem( m_logLevel, 0,1, 1, 2 );
			mainGroup.addItem( new JLabel( "Log file:" ), 1,0, 1, 1 );
			mainGroup.addItem( m_fileField, 1,1, 1, 2 );
			mainGroup.addItem( new JLabel( "Maximum file size:" ), 2,0, 1, 1 );
			mainGroup.addItem( m_fileSizeField, 2,1, 1, 1 );
			mainGroup.addItem( new JLabel( "KB" ), 2,2, 1, 1 );
			mainGroup.addItem( new JLabel( "Maximum nr. of backup files:" ), 3,0, 1, 1 );
			mainGroup.addItem( m_nrFilesField, 3,1, 1, 2 );
			return mainGroup;
		}
		public boolean isOk() 
		{
			return true;
		}
	}
	
	/**
	 * Holds all data for the Synchronizer log file. Only the log file
     * is shown; the logging level field is not used.
     */
	private class SyncData extends Data
	{
		public SyncData()
		{
		    // No level is given, so the combo keeps its default; createGroup never shows it and
		    // createSyncArg never sends it.
		    super("", null );
		}

		/**
		 * Formats the data in a nice, readable way.
		 *
		 * @return returns a group object that survive
		 * to layout the data.
		 */
		protected XGroup createGroup()
		{
			XGroup mainGroup = new XGroup( getFramework(), 2, 2, false, true, "" );
			mainGroup.addItem( new JLabel( "<html><b>Synchronizer</b></html>" ), 0,0, 1, 2 );
			mainGroup.addItem( new JLabel( "Log file:" ), 1,0, 1, 1 );
			mainGroup.addItem( m_fileField, 1,1, 1, 1 );
			return mainGroup;
		}
		public boolean isOk()
		{
			return true;
		}
	}
	
	private class UserData extends Data implements ActionListener
	{
		private JTextField m_userField = JTextComponentCreator.createTextField( 20 );
		private boolean m_isNameEditable = true;
		private boolean m_isRemoved = false;
		
		public UserData()
		{
			this("", "", "" );
		}
		
		public UserData(String a_fileName, String a_level, String a_user)
		{
			super( a_fileName, a_level );
			m_userField.setText( a_user );
			m_userField.addFocusListener( new FocusListener() 
					{
						public void focusGained(FocusEvent e) {}
						
						public void focusLost(FocusEvent e)
						{
							// Validate only on a permanent focus move to another text field or
							// combo box, so closing the error dialog or switching windows does not
							// retrigger the check.
							if ( e.isTemporary() == false
								&&  (e.getOppositeComponent() instanceof JTextField ||
								e.getOppositeComponent() instanceof JComboBox ))
							{
								if (! checkUserNameOk())
								{
									m_userField.requestFocusInWindow();
								}
							}
						}
						
					} 

					);
		}

		/**
		 * Get the users name for which this object is displayed.
		 */
		public String getUser()
		{
			return m_userField.getText();
		}
		
		/**
		 * Check if the name of the user is not used and
		 * has a length of at least 1.
		 * 
		 * If these two criteria are not met,
		 * returns false an shows an error dialog.
		 * 
		 * @return true if ok, otherwise false.
		 */
		private boolean checkUserNameOk() 
		{
			String userName = getUser();
			if (userName == null || userName.equals( "" ))
			{
				ModalDialog.showError( getFramework(), "Please fill in a username" );
				return false;
			}
			UserData sameUser = findUser( userName, this );
			if (sameUser != null)
			{
				if (sameUser.isRemoved() == false)
				{
					ModalDialog.showError( getFramework(), "User already has logging" );
					return false;
				}
				else {
					// A removed entry with the same name is dropped so the name can be reused; its
					// remove key is then never sent on submit.
					m_userData.remove( sameUser );
				}
				
			}
			return true;
		}

		public void setUser(String a_user)
		{
			m_userField.setText( a_user );
		}
		
		public void setNameEditable(boolean a_editable)
		{
			m_isNameEditable = a_editable;
			m_userField.setEditable( m_isNameEditable );
		}
		
		public boolean isRemoved() 
		{
			return m_isRemoved;
		}
		
		protected XGroup createGroup()
		{
			XGroup userGroup = new XGroup( getFramework(), 10, 10, false, true, "" );
			JButton remove = new JButton( "Remove" );
			remove.addActionListener( this );
			userGroup.addItem( new JLabel( "User:" ), 0,0, 1, 1 );
			userGroup.addItem( m_userField	, 0,1, 1, 1 );
			m_userField.setEditable( m_isNameEditable );
			userGroup.addItem( new JLabel( "Logging Level:" ), 1,0, 1, 1 );
			userGroup.addItem( m_logLevel, 1,1, 1, 1 );
			userGroup.addItem( new JLabel( "Log file:" ), 2,0, 1, 1 );
			userGroup.addItem( m_fileField, 2,1, 1, 1 );
			userGroup.addItem( remove, 3, 1, 1, 1);			
			return userGroup;
		}

		public void actionPerformed( ActionEvent e )
		{
			// Only marks the entry and hides its panel; it stays in m_userData until the next
			// submit sends the removal.
			m_isRemoved = true;
			removeUserLog( this );
		}

		public boolean isOk() 
		{
			// Removed entries always pass, so a blank or duplicate name on a removed panel does
			// not block submit.
			if (! isRemoved() && ! checkUserNameOk())
				return false;
			return true;
		}
		
	}
}
