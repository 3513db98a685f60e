package com.calravio.webtop.client;

import com.calravio.webtop.client.utils.ResourceFactory;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * A Command for a Form or tool bar - includes image, access key information. Used either directly (in a 1:1 relationship with a Command), or
 * in multiple instances to implement a single logical command
 * 
 */
public class FormCommand
{
	private Command m_command;
	private String m_id;
	private String m_text;
	private String m_tooltip;
	private ImageIcon m_image;
	private String m_accessKey;
	private KeyStroke m_keyStroke;
	private FormCommand[] m_children;
	private String m_name;

	public FormCommand(Command a_command)
	{
		if (a_command != null)
		{
			m_command = a_command;
			// An empty id is stored as null, so callers only need to test for null.
			m_id = (m_command.getId() != null && !m_command.getId().equals("")) ? m_command.getId() : null;
			m_text = m_command.getText();
			m_image = m_command.getImage();
			m_accessKey = m_command.getAccesskey();
			m_keyStroke = m_command.getKeyStroke();
		}
	}

	/**
	 * Construct 1:1 command/element using a specific type (i.e. form command vs toolbar command)
	 */
	public FormCommand(Command a_command, int a_type)
	{
		this(a_command);
		// Sets the type on the shared Command itself, so every FormCommand wrapping that Command
		// sees the change; a null command throws here after the delegate constructor skipped it.
		a_command.setType(a_type);
	}

	/**
	 * Construct 1:1 command/element using a specific type (i.e. form command vs toolbar command)
	 * Also sets name of associate field
	 */
	public FormCommand(Command a_command, int a_type, String a_name)
	{
		this(a_command, a_type);
		m_name = a_name;
	}

	/**
	 * Construct command NOT associated with 1:1 command/element (i.e. a menu), w/ as hortcut accelerator key
	 */
	public FormCommand(String a_text, String a_accessKey, String a_shortcut, FormCommand[] a_children)
	{
		m_text = a_text;
		m_accessKey = a_accessKey;
		// A null or empty shortcut leaves the key stroke null; an unparsable one also yields null
		// from KeyStroke.getKeyStroke.
		if (a_shortcut != null && a_shortcut.length() > 0)
			m_keyStroke = KeyStroke.getKeyStroke(a_shortcut);
		m_children = a_children;
	}

	/**
	 * Construct command NOT associated with 1:1 command/element (i.e. a menu):
	 * @param a_id internal id 
	 */
	public FormCommand(String a_id, String a_text, String a_accessKey, String a_shortcut, FormCommand[] a_children)
	{
		this(a_text, a_accessKey, a_shortcut, a_children);
		m_id = a_id;
	}

	/**
	 * Construct command NOT associated with 1:1 command/element (i.e. a menu), w/ and image
	 */
	public FormCommand(String a_id, String a_text, String a_accessKey, String a_shortcut, String a_image, FormCommand[] a_children)
	{
		this(a_id, a_text, a_accessKey, a_shortcut, a_children);
		m_image = ResourceFactory.makeIcon(a_image);
	}

	/**
	 * Tooltip, access key and key stroke stay null here; they are not copied from the command.
	 */
	public FormCommand(String a_id, Command a_command, String a_text, ImageIcon imageIcon)
	{
		m_id = a_id;
		m_command = a_command;
		m_text = a_text;
		m_image = imageIcon;
	}

	/**
	 * Construct new FormCommand that acts as a separator only
	 */
	public FormCommand()
	{
	}

	/**
	 * A form command without a command and without text is a separator.
	 * @return true if the command should be used as a separator, false if the command is real
	 */
	public boolean isSeparator()
	{
		// A command-backed item with null text is still real; only a missing command and missing
		// text together mean separator.
		return m_command == null && m_text == null;
	}

	/**
	 * Return the command this form command executes
	 */
	public Command getCommand()
	{
		return m_command;
	}

	/**
	 * Internal id of this form command
	 */
	public String getId()
	{
		return m_id;
	}

	/**
	 * Text associated with this form command
	 */
	public String getText()
	{
		return m_text;
	}

	/**
	 * Imaged associated with this form command
	 */
	public ImageIcon getImage()
	{
		return m_image;
	}

	/**
	 * Tooltip of this form command
	 */
	public String getTooltip()
	{
		return m_tooltip;
	}

	/**
	 * Mnemonic to follow this form command
	 */
	public String getAccessKey()
	{
		return m_accessKey;
	}

	/**
	 * Name (if any) associated with when using FormCommands for Field commands. Not applicable in toolbar context
	 */
	public String getName()
	{
		return m_name;
	}

	/**
	 * Used to associated this FCommand with a Field Menu
	 */
	public void setName(String a_name)
	{
		m_name = a_name;
	}

	/**
	 * Keyboard short for this form command
	 */
	public KeyStroke getKeyStroke()
	{
		return m_keyStroke;
	}
	
	/**
	 * Return submenu items, where m_children is null for buttons
	 */
	public FormCommand[] getChildren()
	{
		return m_children;
	}
}
