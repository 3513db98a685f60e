package com.calravio.webtop.client;

import com.calravio.laf.IconIdSupplier;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.client.widgets.ToolbarButton;
import com.calravio.webtop.client.widgets.XWidget;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

/**
 * This class represents a GUI-Command. 
 * 
 * A command can be associated with graphical components, e.g. a JButton or
 * JMenuItem. The command provides a central place to specify the active state
 * of a command, e.g. its visibility or enabled state.
 * To synchronize a command with a widget's state use 
 * attachWidget(Component a_widget).
 * 
 * The active state of a command (enabled, visible, selected) is represented by a shared
 * state variable which is modified through a specific API 
 */
public class Command extends AbstractAction implements IExecutable, Runnable, IconIdSupplier {
	/**
	 * A command is "enabled" if the associated component should be enabled
	 */
	static public final short ENABLED = 1;
	
	/**
	 * A command is "visible" if the associated component should be visible
	 */
	static public final short VISIBLE = 2;
	
	/**
	 * A command is "selected" if the associated component represents this command
	 */
	static public final short SELECTED = 4;
	
	/**
	 * A command is initially hidden if the backend script returned a hidden 
	 */
	static public final short INITIALHIDDENBYBACKEND = 8;
	
	/**
	 * A command is "toolbar hidden" if the command should be hidden in a toolbar 
	 */
	static public final short HIDETOOLBAR = 16;
	
	/**
	 * A command is "menu item hidden" if the command should be hidden in a menu item 
	 */
	static public final short HIDEMENUITEM = 32;
	
	
	/**
	 * Executes a named method on an object via reflection, using the
	 * classes of the given arguments to look the method up.
	 */
	class ReflectionExecutable implements IExecutable {
		private Object m_object;
		private Class m_class;
		private String m_method;
		private Object[] m_args;
		private Method m_reflectMethod;
		public ReflectionExecutable(Object a_object, String a_method, Object[] a_args) {
			m_object = a_object;
			m_class = m_object.getClass();
			m_method = a_method;
			m_args = a_args;
		}
		/**
		 * Implementation of reflective execution of the method m_method
		 * with the classes of its arguments.
		 */
		public void execute(Object a_widget) {
			try {
				// Stays null when there are no arguments, which getMethod treats as a no-argument
				// lookup.
				Class[] classes = null;
				if(m_args!=null) {
					int len = m_args.length;
					classes = new Class[len];
					for(int i=0;i<len;i++) {
						// The lookup uses the exact runtime classes of the arguments, so a method
						// declared with a supertype or primitive parameter is not found and ends
						// in NoSuchMethodException.
						classes[i] = m_args[i].getClass();
					}
				}
				// The Method is resolved once and cached; later calls reuse it even if the
				// argument classes would differ.
				if(m_reflectMethod==null) 
					m_reflectMethod = m_class.getMethod(m_method, classes);
				
				m_reflectMethod.invoke(m_object, m_args);
				
			} 
			catch (IllegalAccessException e1) {
				e1.printStackTrace();
				String message = "Cannot access method '" + m_method + "' on object of class '" + m_class + "' to execute command.";
				System.out.println(message);
			} 
			catch (InvocationTargetException e2) {
				// Runtime exceptions from the target method are rethrown unwrapped, so
				// executeCommand can catch and log them; checked ones are only printed here.
				Throwable t = e2.getTargetException();
				if(t instanceof RuntimeException) {
					RuntimeException rte = (RuntimeException)t;
					throw rte;
				}
				t.printStackTrace();	
			} 
			catch (NoSuchMethodException e3) {
				String args = "";
				if(m_args!=null) {
					for(int i=0; i<m_args.length; i++) {
						args += m_args[i].getClass().toString() + ' ';
					}
				}
				e3.printStackTrace();	
				String message = "Method '" + m_method + "' with arguments '" 
					+ args + "' of object of class '" + m_class + "' does not exist.";
				System.out.println(message);
			}
		}

		/**
		 * Returns the execution string
		 */
		public String toString() {
			return "Executing: method '" + m_method + "' of object of class '" + m_class + "'.";
		}
	}

	public class ExecutableAlreadySetException extends RuntimeException {
		
	};
	
	public class Exception extends RuntimeException {
		
	}

	/**
	 * defines a regular command
	 */
	final static public int REGULAR_CMD = 0;

	/**
	 * defines a radio button command
	 */
	final static public int RADIO_CMD = 1;

	/**
	 * defines a check box command
	 */
	final static public int CHECK_CMD = 2;
	
	/**
	 * defines a context sensitive command
	 */
	final static public int CONTEXT_CMD = 3;
	
	/**
	 * defines a fixed radio button command
	 */
	final static public int FIXED_RADIO_CMD = 4;

	/**
	 * defines a quick flow command
	 */
	final static public int QFLOW_CMD = 5;
	
	/**
	 * type of command: REGULAR_CMD | CHECK_CMD | RADIO_CMD
	 */
	private int m_type = REGULAR_CMD;
	
	/**
	 * list of GUI components attached to this command
	 */
	private List<Component> m_Observers = new ArrayList<Component>();

	/**
	 * Unique identifier
	 */
	private String m_Id;
	
	/**
	 * the text displayed in a button
	 */
	private String[] m_text = new String[] {""};
	
	/**
	 * an alternative text for the command (e.g to overcome screen resolution restrictions)
	 */
	private String m_alternativeText;
	
	/**
	 * the reference of the command image
	 */
	private String m_imageRef = "";
	
	/**
	 * the command image
	 */
	private ImageIcon m_image = null;
	
	/**
	 * the tooltip 
	 */
	private String m_tooltip = "";
	
	/**
	 * the accesskey 
	 */
	private String m_acceskey = "";
	
	/**
	 * the name for the GUI test 
	 */
	private String m_name = "";
	
	/**
	 * the keyStroke shortcut for the command 
	 */
	private KeyStroke m_keyStroke = null;
	
	/** 
	 * the current state of the command: a combination of ENABLED, VISIBLE
	 * 	 and SELECTED
	 */
	private short m_state = (ENABLED | VISIBLE);
	
	/**
	 * whether the command should always be shown as a button
	 */
	private boolean m_alwaysShowAsButton = false;

	/**
	 * reference to the object that actually executes the command
	 */
	private IExecutable m_executable;
	

	/**
	 * Additional application info used to execute a command
	 */
	private Object m_info;

	/**
	 * Additional application info used to execute a command
	 */
	private Object m_info2;
	
	
	/**
	 * map of arbitrary UserObject objects
	 */
	private Map m_userObjects;
	
	private boolean m_defaultcommand = false;
	
	/**
	 * turned on via enable(boolean, boolean)
	 */
	private boolean m_checked = false;
	
	/**
	 * A command is initially hidden
	 */
	private boolean m_initialHidden = false;
	
	private Icon m_origIcon = null;
	private boolean m_newIconSet = false;
	
	/**
	 * whether this is a filter command
	 */
	private boolean m_isFilter = false;
	
	/** 
	 * command type
	 */
	private CommandType m_commandType;
	
	/**
	 * alias of the command
	 */
	private String m_alias;
	
	/** replacement text */
	private String m_replacementText;
	
	/**
	 * id used for groups (multiple buttons-> one is active) 
	 */
	private String m_groupId;
	
	/**
	 * Whether the UI should use the icon associated with the command
	 */
	private boolean m_useCommandIcon = false;
	
	/**
	 * icons
	 */
	static public final ImageIcon s_radioIcon = ResourceFactory.makeIcon( "webtop/client/icons/radio.png" );	
	static public final ImageIcon s_checkIcon = ResourceFactory.makeIcon( "webtop/client/icons/check.png" );

	/**
	 * QuickFlow state
	 */
	private String m_qflowState = "disabled";

	/**
	 * constructor 
	 */
	public Command() {
		// no op
	}
	
	/**
	 * Creates a Command with all associated information taken from
	 * the framework resources
	 */
	public Command(Framework a_fw, String a_resourceId, Object a_object, String a_method) {
		this(a_fw,  a_resourceId,  a_object, a_method, null);
	}
	
	public Command(Framework a_fw, String a_resourceId, Object a_object, String a_method, String a_category) {
		this();
		m_text = new String[] {a_fw.getResource(a_resourceId+".text")};
		m_tooltip = a_fw.getResource(a_resourceId+".description");
		m_acceskey = a_fw.getResource(a_resourceId+".accesskey");
		String shortcut = a_fw.getResource(a_resourceId+".shortcut");
		if(shortcut!=null&&shortcut.length()>0) {
			m_keyStroke = KeyStroke.getKeyStroke(shortcut);
		}
		if(a_object!=null&&a_method!=null)
			setExecutable(a_object, a_method);
		
		// In GUI test mode the command name is the method name, so it is null when no method was
		// given.
		if (Webtop.inGuiTestMode()) {
			// set the name for the GUI test with the method name
			setName(a_method);
		}
	}
	
	/**
	 * Creates a command with an id whose image is set via image-ref
	 */
	public Command(String a_id, String a_image) {
		this();
		m_Id = a_id;
		setImage(a_image);
	}
	
	/**
	 * Creates a command with an id and texts whose image is set via image-ref
	 */
	public Command(String a_id, String[] a_text, String a_image) {
		// The fourth argument is used as the tooltip: the second text when there is one, otherwise
		// the first, and "" for an empty array.
		this(a_id, a_text, a_image, a_text.length==0 ? "" : (a_text.length>1 ? a_text[1] : (a_text.length==0 ? "":a_text[0])),"","");
	}
	
	/**
	 * Creates a command with an executable defined via
	 * a_object and a_method
	 */
	public Command(Object a_object, String a_method) {
		this();
		setExecutable(a_object, a_method);
	}
	
	/**
	 * Creates a command with an executable defined via
	 * a_object and a_method
	 */
	public Command(Object a_object, String a_method, String[] a_text) {
		this();
		setExecutable(a_object, a_method);
		m_text = a_text;
	}
	
	/**
	 * Creates a command with an executable defined via
	 * a_object and a_method
	 */
	public Command(Object a_object, String a_method, Object[] a_args) {
		this();
		setExecutable(a_object, a_method, a_args);
	}
	
	/**
	 * Creates a command with an executable defined via
	 * a_object and a_method
	 */
	public Command(String a_id, Object a_object, String a_method, Object[] a_args) {
		this(a_object, a_method, a_args);
		m_Id = a_id;
	}
	
	/**
	 * Creates a fully defined command
	 */
	public Command(String a_id, Object a_object, String a_method, String[] a_text, String a_image, String a_tooltip, String a_accesskey) {
		this(a_id, a_text, a_image, a_tooltip, a_accesskey, "");
		setExecutable(a_object, a_method);
	}
	
	/**
	 * Creates a fully defined command
	 */
	public Command(String a_id, String[] a_text, String a_image, String a_tooltip, String a_acceskey, String a_shortcut) {
		this(a_id, a_image);
		m_text = a_text;
		m_tooltip = a_tooltip;
		m_acceskey = a_acceskey;
		if(a_shortcut!=null&&a_shortcut.length()>0) {
			m_keyStroke = KeyStroke.getKeyStroke(a_shortcut);
		}
	}

	/**
	 * @see AbstractAction#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent a_event) {
		execute(null);
	}
	
	public void run() {
		execute(null);
	}

	
	/**
	 * The command is only executed if it is both enabled AND visible. Executes the executable attached to
	 * 	 the command via setExecutable or the constructor. 
	 * @see IExecutable#execute(Object)
	 */
	final public void execute(Object a_widget) {
		// Commands that are disabled or hidden do nothing here, so widget events on a greyed or
		// hidden control cannot run the executable.
		if(!isEnabled()||!isVisible()) return;
		executeCommand(a_widget);
		// For check and radio commands enable() sets ENABLED and VISIBLE and calls
		// notifyObservers, so attached widgets repaint their selection after the executable has
		// changed it.
		if (m_type == CHECK_CMD || m_type == RADIO_CMD) {
			enable();  // need to refresh buttons
		}
	}

	protected void executeCommand(Object a_widget) {
		if(m_executable != null) {
			// A runtime failure in the executable is logged and swallowed, so the caller of
			// execute never sees it.
			try {
				m_executable.execute(a_widget);
			} catch(RuntimeException rte) {
				rte.printStackTrace();
				System.out.println("Could not execute command: " + rte.toString() + ". (See also the java-console for the stack-trace)");
			}
		}
	}
	
	/**
	 * Assigns an executable object to this command. A command is executed when its
	 * execute() method is invoked. If executable is set to null nothing is
	 * executed. If not null, the executable is executed. 
	 */
	public void setExecutable(IExecutable a_executable) {
		m_executable = a_executable;
	}

	/**
	 * Set the name for this command for the GUI test.
	 * @param a_name
	 */
	public void setName(String a_name) {
		m_name = a_name;
	}
	
	/**
	 * Returns the name for this command for the GUI test.
	 */
	public String getName() {
		return m_name;
	}
	
	/**
	 * Assigns an object to be executed when the command is activated and executed.
	 * The object is assumed to have a method called <code>a_method</code>. Note that
	 * more complex methods can only be called if m_executable is set to another
	 * class. 
	 */
	public void setExecutable(Object a_object, String a_method, Object[] a_args) {
		m_executable = new Command.ReflectionExecutable(a_object, a_method, a_args);
	}
	
	/**
	 * Assigns an object to be executed when the command is activated and executed.
	 * The object is assumed to have a method called <code>a_method</code>. Note that
	 * more complex methods can only be called if m_executable is set to another
	 * class. 
	 */
	public void setExecutable(Object a_object, String a_method) {
		 setExecutable( a_object,  a_method, null);
	}
	
	/**
	 * returns the cmd id. 
	 */
	public String getId() {
		return m_Id;
	}
	
	/**
	 * return the default text for menus and buttons
	 * 
	 * @see #getLongText()
	 */
	public String getText() {
		// Expects m_text to hold at least one entry; getDescription is the only text getter that
		// copes with an empty array.
		return Framework.replaceText(m_text[0], m_replacementText);
	}
	
	/**
	 * return the used text for the function
	 * 
	 * @return String
	 */
	public String getLongText() {
		if(m_text.length > 1) {
			return Framework.replaceText(m_text[1], m_replacementText);
		} else {
			return Framework.replaceText(m_text[0], m_replacementText);
		}
	}
	
	/**
	 * return an alternative text (e.g. to prevent button resizing via setText(String))
	 * 
	 * @return alternative text if previuosly set otherwise returns the short description
	 */
	public String getAlternativeText() {
		if(m_alternativeText != null) {
			return m_alternativeText;
		} else {
			return m_text[0];
		}
	}
	
	/**
	 * Specifies an alternative text, e.g. to prevent button resizing via setText(String)
	 */
	public void setAlternativeText(String a_text) {
		m_alternativeText = a_text;
	}

	public void setTextSet(String[] a_text) {
		m_text = a_text;
	}
	
	public String[] getTextSet() {
		return m_text;
	}
	
	/**
	 * Set the command text.  This method is preferable as it calls notify.
	 */
	public void setText(String a_text) {
		setTextSet(new String[] { a_text });
		notifyObservers();
	}
	
	/**
	 * Set the command text and clear the alternative text.  This does NOT call notify.
	 */
	public void forceText(String a_text) {
		if (m_text == null) {
			m_text = new String[] { a_text };
		} else {
			// Writes into the existing array, so a caller that got it from getTextSet sees the
			// change; observers are not notified.
			m_text[0] = a_text;
		}
		m_alternativeText = null;
	}
	
	/**
	 * Get the command image
	 */
	public ImageIcon getImage() {
		return m_image;
	}
	
	public ImageIcon getHoverImage() {
		if (m_imageRef != null && ResourceFactory.isAvailableAtClient(m_imageRef)) {
			// Drops the last four characters, assuming a three-letter extension, e.g.
			// "icons/save.png" gives "icons/save-active.png"; the "-hover.png" variant is tried
			// next.
			ImageIcon icon = ResourceFactory.makeIcon(m_imageRef.substring(0, m_imageRef.length() - 4) + "-active.png");
			// A missing resource is detected by identity with the shared missing icon.
			if (icon != ResourceFactory.getMissingIcon()) {
				return icon;
			} else {
				icon = ResourceFactory.makeIcon(m_imageRef.substring(0, m_imageRef.length() - 4) + "-hover.png");
				if (icon != ResourceFactory.getMissingIcon()) {
					return icon;
				}
			}
		}
		return null;
	}
	
    /*
     * Sets the image via an image reference; a_bidi loads a bidi aware icon.
     * A null or empty reference clears the image.
     */
	public void setImage(String a_image, boolean a_bidi) {
		if(a_image==null||a_image.equals("")) {
			m_imageRef = null;
			m_image = null;
		} else {
			m_imageRef = a_image;
			if (a_bidi) {
				m_image = ResourceFactory.makeIcon(a_image, true, a_bidi);
			} else {
				m_image = ResourceFactory.makeIcon(a_image);
			}
		}
	}
	
	/**
	 * Sets the image via an image reference url 
	 */
	public void setImage(String a_image) {
		setImage(a_image, false);
	}
	
	/**
	 * Directly sets an image reference
	 */
	public void setImageIcon(ImageIcon a_image) {
		m_image = a_image;
	}
	
	/**
	 * Return the tooltip for the button command
	 * 
	 * @see #getDescription()
	 */
	public String getTooltip() {
		String tooltip = Framework.replaceText(m_tooltip, m_replacementText);
		// The shortcut is appended after three spaces, e.g. "Save   Ctrl+S", but only when a
		// tooltip text exists.
		if(m_keyStroke != null && !"".equals(tooltip)) {
			tooltip += "   " + getKeyStrokeText();
		}
		// An empty tooltip is returned as null so Swing shows no tooltip.
		return "".equals(tooltip) ? null : tooltip;
	}
	
	/**
	 * Set the tooltip for the button command
	 * 
	 * @see #getTooltip()
	 */
	public void setTooltip(String a_tooltip) {
		m_tooltip = a_tooltip;
	}
	
	/**
	 * @param a_type defines the command type
	 */
	public void setType(int a_type) {
		m_type = a_type;
	}
	
	/**
	 * @return the command type
	 */
	public int getType() {
		return m_type; 
	}
	
	/**
	 * Returns the description or the text of status bars
	 */
	public String getDescription() {
		if(m_text.length>1) {
			return m_text[1];
		} else if(m_text.length==1) {
			return m_text[0];
		} else {
			return "";
		}
	}
	
	/**
	 * Returns the acceskey for the button command
	 */
	public String getAccesskey() {
		return m_acceskey;
	}
	
	/**
	 * Set the acceskey for the button command
	 * 
	 * @see #getAccesskey()
	 */
	public void setAccesskey(String a_accessKey) {
		m_acceskey = a_accessKey;
	}
	
	/**
	 * 
	 * Always returns an empty string.
	 */
	public String getShortcut()	{
		return "";
	}
	 
	public KeyStroke getKeyStroke() {
		return m_keyStroke;
	}
	
	public void setKeyStroke(KeyStroke keyStroke) {
		m_keyStroke = keyStroke;
	}
	
	private String getKeyStrokeText() {
		String acceleratorText = "";
		if (m_keyStroke != null) {
		    int modifiers = m_keyStroke.getModifiers();

		    // Modifier text comes first with a plus, e.g. "Ctrl+S"; without modifiers only the key
		    // name is used.
		    if (modifiers > 0) {
		        acceleratorText = KeyEvent.getKeyModifiersText(modifiers);
		        acceleratorText += "+";
		    }

		    int keyCode = m_keyStroke.getKeyCode();
		    if (keyCode != KeyEvent.VK_UNDEFINED) {
		        acceleratorText += KeyEvent.getKeyText(keyCode);
		    }
		    else {
		    	// Key-typed strokes have no key code, so the typed character is shown instead.
		    	acceleratorText += m_keyStroke.getKeyChar();
		    }
		}
	    return acceleratorText;
	}
	/**
	 * Sets the shortcut from a KeyStroke description
	 * 
	 * @see #getKeyStroke()
	 */
	public void setShortcut(String a_shortcut) {
		// An empty string keeps the current keystroke; any other text replaces it with whatever
		// KeyStroke.getKeyStroke returns for it.
		if(!"".equals(a_shortcut)) {
			m_keyStroke = KeyStroke.getKeyStroke(a_shortcut);
		}
	}
	
	/**
	 * @return  state of the command: "enabled" , "visible", "selected" values 
	 * 	 are defined by ENABLED, VISIBLE, SELECTED
	 * 
	 * @see #isEnabled()
	 * @see #isVisible()
	 * @see #isSelected()
	 */
	public short getState() {
		return m_state;
	}
	
	
	/**
	 * Marks the command as a filter command.
	 * 
	 * @param a_isFilter
	 */
	public void setIsFilter(boolean a_isFilter) {
		m_isFilter = a_isFilter;
	}
	
	/**
	 * returns true if the command is a filter commando
	 * @return true if it's a filter
	 */
	public boolean isFilter() {
		return m_isFilter;
	}
	
	/**
	 * 
	 * @return  true if command is enabled
	 * 
	 * @see #getState()
	 * @see #enable()
	 * @see #disable()
	 */
	public boolean isEnabled() {
		return (m_state & ENABLED) == ENABLED;
	}

	/**
	 * @return  true if command is visible
	 * 
	 * @see #getState()
	 * @see #show()
	 * @see #hide()
	 */
	public boolean isVisible() {
		return (m_state & VISIBLE) == VISIBLE;
	}
	
	/**
	 * @return  true if command is selected
	 * 
	 * @see #getState()
	 * @see #select()
	 * @see #unselect()
	 */
	public boolean isSelected() {
		return (m_state & SELECTED) ==  SELECTED;
	}
		
	/**
	 * enables the command
	 * 
	 * @see #getState()
	 * @see #disable()
	 * @see #isEnabled()
	 */
	public void enable() {
		m_initialHidden = false;
		// Enabling always makes the command visible too, e.g. a state of 0 becomes 3 (ENABLED |
		// VISIBLE).
		m_state = (short)(m_state | ENABLED | VISIBLE);
		notifyObservers();
	}
	
	/**
	 * set the enable state
	 */
	public void enable(boolean a_enable) {
		if(a_enable) {
			enable();
		} else {
			disable();
		}
	}
	
	public void enable(boolean a_enable, boolean a_check) {
		m_checked = a_check;
		enable(a_enable);
	}
	
	/**
	 * Clears the bits only when all of them are set; a mask whose bits are only partly set leaves
	 * the state unchanged. For single flags this is a plain clear, e.g. 7 minus ENABLED gives 6.
	 */
	private void remove(int a_state) {
		if((m_state & a_state)==a_state) {
			m_state -= a_state;
		}
	}
	
	private void add(int a_state) {
		m_state |= a_state;
	}
	
	/**
	 * disables the command
	 * 
	 * @see #enable()
	 * @see #getState()
	 * @see #isEnabled()
	 */
	public void disable() {
		m_initialHidden = false;
		remove(ENABLED);
		// A disabled command stays visible, so its widget is shown greyed instead of vanishing.
		add(VISIBLE);
		notifyObservers();
	}
	
	/**
	 * hides the command if it is visible
	 * 
	 * @see #show()
	 * @see #getState()
	 * @see #isVisible()
	 */
	public void hide() {
		m_initialHidden = false;
		remove(VISIBLE);
		notifyObservers();
	}
	
	/**
	 * hides the command until the command is explictely enabled/activated
	 * 
	 * @param a_initialHiddenByBackend does the backend explicitly set the command to hidden?
	 * @see #isStillInitialHidden()
	 */
	public void initialHidden(boolean a_initialHiddenByBackend) {
		// hide() resets m_initialHidden, so the flag has to be set after this call, not before.
		this.hide();
		if (a_initialHiddenByBackend) {
			// This bit lives in m_state, so setState(short) overwrites it and no other method here
			// clears it.
			add(INITIALHIDDENBYBACKEND);
		}
		m_initialHidden = true;
	}
	
	/**
	 * is command still initial hidden?
	 * 
	 * @return true if command is initial hidden
	 * @see #initialHidden(boolean)
	 * @see #wasInitialHiddenByBackend()
	 */
	public boolean isStillInitialHidden() {
		return m_initialHidden;
	}
	
	/**
	 * was the command initally hidden and is the command explicitly set to hidden via the backend?
	 * 
	 * @return true if the command was initial hidden by the backend
	 * @see #initialHidden(boolean)
	 * @see #isStillInitialHidden()
	 */
	public boolean wasInitialHiddenByBackend() {
		return (m_state & INITIALHIDDENBYBACKEND) == INITIALHIDDENBYBACKEND;
	}
	
	/**
	 * hides the command from toolbar
	 * 
	 * @see #showToolBar()
	 * @see #isToolBarHidden()
	 */
	public void hideToolBar() {
		add(HIDETOOLBAR);
		notifyObservers();
	}
	
	/**
	 * shows the command from toolbar
	 * 
	 * @see #hideToolBar()
	 * @see #isToolBarHidden()
	 */
	public void showToolBar() {
		remove(HIDETOOLBAR);
		notifyObservers();
	}
	
	/**
	 * is the command hidden for toolbar
	 * 
	 * @return true if the command is hidden from toolbar
	 * @see #showToolBar()
	 * @see #hideToolBar()
	 */
	public boolean isToolBarHidden() {
		return (m_state & HIDETOOLBAR) == HIDETOOLBAR;
	}
	
	/**
	 * hides the command from menu item
	 * 
	 * @see #showMenuItem()
	 * @see #isMenuItemHidden()
	 */
	public void hideMenuItem() {
		add(HIDEMENUITEM);
		notifyObservers();
	}
	
	/**
	 * shows the command from menu item if required
	 * 
	 * @see #hideMenuItem()
	 * @see #isMenuItemHidden()
	 */
	public void showMenuItem() {
		remove(HIDEMENUITEM);
		notifyObservers();
	}
	
	/**
	 * is the command hidden for menu item
	 * 
	 * @return true if the command is hidden from menu item
	 * @see #showMenuItem()
	 * @see #hideMenuItem()
	 */
	public boolean isMenuItemHidden() {
		return (m_state & HIDEMENUITEM) == HIDEMENUITEM;
	}
	
	/**
	 * shows the command if required
	 * 
	 * @see #hide()
	 * @see #isVisible()
	 */
	public void show() {
		// if the command is already vis, then do nothing...
		if (isVisible()) {
			// Returns without notifying observers and leaves m_initialHidden as it is.
			return;
		}
		add(VISIBLE);
		notifyObservers();
	}
	
	/**
	 * selects the command
	 * 
	 * @see #unselect()
	 * @see #isSelected()
	 */
	public void select() {
		m_initialHidden = false;
		add(SELECTED);
		add(VISIBLE);
		notifyObservers();
	}
	
	public void select(boolean a_select) {
		if(a_select) {
			select();
		} else {
			unselect();
		}
	}

	/**
	 * unselects the command
	 * 
	 * @see #select()
	 * @see #isSelected()
	 */
	public void unselect() {
		// The initial-hidden flag is reset even when the command was not selected and the method
		// returns early.
		m_initialHidden = false;
		if(!isSelected()) return;
		remove( SELECTED );
		add(VISIBLE);
		notifyObservers();
	}
	
	/**
	 * sets the complete state of the command
	 * 
	 * @see #isEnabled()
	 * @see #isVisible()
	 * @see #isSelected()
	 */
	public void setState(short a_state) {
		// Replaces every flag at once, including HIDETOOLBAR, HIDEMENUITEM and
		// INITIALHIDDENBYBACKEND.
		m_initialHidden = false;
		m_state = a_state;
		notifyObservers();
	}
	
	/**
	 * Sets additional application info used to execute the command
	 * 
	 * @see #getInfo()
	 */
	public void setInfo(Object a_info) {
		m_info = a_info;
	}
	
	/**
	 * Additional application info used to execute the command
	 * 
	 * @return the command info
	 * @see #setInfo(Object)
	 */
	public Object getInfo() {
		return m_info;
	}
	
	public void setInfo2(Object a_info) {
		m_info2 = a_info;
	}
	
	public Object getInfo2() {
		return m_info2;
	}
	
	public ImageIcon getRollOverImage() {
		// get the base image ref
		if (m_imageRef == null) {
			return null;
		}
		int index = m_imageRef.lastIndexOf('.');
		// Needs a dot after the first character; a reference without an extension or starting with
		// a dot yields no rollover image.
		if (index < 1) {
			return null;
		}
		
		// e.g. "icons/save.png" becomes "icons/save_mo.gif"; the rollover image is always looked
		// up as GIF.
		String mouseOverImageRef = m_imageRef.substring(0, index) + "_mo.gif";
		ImageIcon mouseOverImage = ResourceFactory.makeIcon(mouseOverImageRef);
		
		// A missing rollover image is recognised by the description "missing", and the normal
		// image is used instead.
		if (mouseOverImage.getDescription() != null && mouseOverImage.getDescription().equals("missing")) {
			return getImage();
		} else {
			// The icon is made a second time rather than reusing mouseOverImage.
			return ResourceFactory.makeIcon(mouseOverImageRef);
		}
	}
	
	/**
	 * The property "Always Show As Button" defines if a command should
	 * always be shown as a button.
	 * 
	 * @param a_alwaysShowAsButton
	 */
	public void setAlwaysShowAsButton(boolean a_alwaysShowAsButton) {
		m_alwaysShowAsButton = a_alwaysShowAsButton;
	}
	
	/**
	 * see description at {@link #setAlwaysShowAsButton}
	 * 
	 * @return 
	 */
	public boolean getAlwaysShowAsButton() {
		return m_alwaysShowAsButton;
	}

	/**
	 * attaches the widget and calls notifyObservers() to synchronize
	 * widget with command state
	 */
	public void attachWidget(Component a_widget) {
		attachWidget(a_widget, true);
	}
	
	/**
	 * Add a component to the observer-list of the command. This is used to synchronize
	 * the state of the component and the command. The actual synchronization happens
	 * when notifyObservers is called.
	 * 
	 * @param a_widget
	 * @param a_notify true if notifyObservers should be called after attaching the
	 * 	 component. Otherwise the the actual notification of the observers must be
	 *   called seperately using notifyObservers
	 */
	public void attachWidget(Component a_widget, boolean a_notify) {
		// Attaching the same widget twice keeps a single entry, so it is updated only once per
		// notification.
		if(!m_Observers.contains(a_widget)) {
			m_Observers.add(a_widget);
		}
		if(a_notify) {
			notifyObservers();
		}
	}
	
	/**
	 * Detaches a widget from the observer list
	 * 
	 * @param a_widget
	 */
	public void detachWidget(Component a_widget) {
		m_Observers.remove(a_widget);
	}
	
	/**
	 * Synchronizes widget with the command by copying the command's state to all widgets.
	 * In addition, according to the type of x-button synchronizes the x-button's select
	 * state with the intended state.
	 */
	public void notifyObservers() {
		Iterator<Component> it = m_Observers.iterator();
		for (Component observer; it.hasNext();) {
			observer = it.next();
			// Plain menus are not enabled or hidden from the command state; their enabled state is
			// derived from their items further down.
			if(!(observer instanceof JMenu) || observer instanceof SplitToolbarButtonMenu) { // menus are not enabled or hidden directly, except split toolbar menus
				observer.setEnabled(isEnabled());
				observer.setVisible(isVisible());
				// if the item is a menu item and the command should be hidden in the menu item, then hide it.
				if ((!(observer instanceof ToolbarButton)) && (isMenuItemHidden())) {
					observer.setVisible(false);
				}
			}
			
			// Split toolbar menus only get enabled and visible state, no selection handling.
			if(observer instanceof SplitToolbarButtonMenu) {
				// do nothing for the menu containing the rollover icon
				continue;
			}
			
			if(observer instanceof JCheckBoxMenuItem) {
				((JCheckBoxMenuItem)observer).setSelected(isSelected()||m_checked);
			} else if(observer instanceof JCheckBox) {
				((JCheckBox)observer).setSelected(isSelected()||m_checked);
			} else if( observer instanceof JRadioButtonMenuItem) { 
				JRadioButtonMenuItem item = (JRadioButtonMenuItem) observer;
				// m_checked counts as selected as well, so enable(boolean, true) shows the item
				// selected even without SELECTED.
				boolean radio = isSelected()||m_checked;
				if(radio) {
					item.setSelected(radio);	
					// For each radio item of this command, deselects all same-group radio siblings
					// in its popup and selects only that item.
					for (Component comp : m_Observers) {
						if(!(comp instanceof  JRadioButtonMenuItem)) continue;
						item = (JRadioButtonMenuItem) comp;
						
						if(item.getParent() instanceof JPopupMenu) {
							JPopupMenu parent = (JPopupMenu)item.getParent();
							for(int i = 0; i < parent.getComponentCount();i++) {
								Component c = parent.getComponent(i);
								if(!(c instanceof  JRadioButtonMenuItem)) continue;
								// Only siblings of the same group are touched; see
								// isMemberOfSameGroup.
								if(!isMemberOfSameGroup(c)) continue;
								JRadioButtonMenuItem item2 = (JRadioButtonMenuItem) c;
								item2.setSelected(item2== item);
							}
						}
					}
				}
			} else if( observer instanceof SplitButtonMenu) {
				((JMenu)observer).setEnabled(isEnabled() || isSelected() || m_checked);
			} else if( observer instanceof JMenu ) {
				boolean anyItemVisible = false;
				Component[] menuItems = ((JMenu)observer).getMenuComponents();
				if (menuItems != null) {
					// Loop stops at the first visible item; the menu is enabled only when it has
					// at least one visible entry, and an empty menu is disabled.
					for (int i = 0, length = menuItems.length;
					!anyItemVisible && i < length;
					anyItemVisible = menuItems[i].isVisible(), i++);
					((JMenu)observer).setEnabled(anyItemVisible);
				}
			} else if(observer instanceof JMenuItem) {
				JMenuItem observerMI = (JMenuItem)observer;
				// m_newIconSet is per command, so only the first menu item reached while checked
				// gets the wrapping icon, and m_origIcon keeps that item's original icon.
				if(m_checked && !m_newIconSet) {
					m_origIcon = observerMI.getIcon();
					m_newIconSet = true;
					Icon newIcon = new Icon() {
						public void paintIcon(Component c, Graphics g, int x, int y) {
							if(m_origIcon != null) {
								m_origIcon.paintIcon(c, g, x, y);
							}
							if (m_checked) {
								if(m_origIcon != null) {
									// With an original icon the check or radio mark is drawn
									// shifted 6 pixels left and 5 down over it; without one it is
									// drawn at the icon origin.
									getIcon(m_type==RADIO_CMD).paintIcon(c, g, x - 6, y + 5);
								} else {
									getIcon(m_type == RADIO_CMD).paintIcon(c, g, x, y);
								}
							}
						}
					
						public int getIconWidth() {
							if(m_origIcon != null) {
								return m_origIcon.getIconWidth();
							}  else {
								// With no original icon the wrapper takes the size of the check or
								// radio image.
								return getIcon(m_type == RADIO_CMD).getIconWidth();
							}
						}
					
						public int getIconHeight() {
							if(m_origIcon != null) {
								return m_origIcon.getIconHeight();
							} else {
								return getIcon(m_type == RADIO_CMD).getIconHeight();
							}
						}
						};
						observerMI.setIcon(newIcon);
				}
				
				// The menu item selection follows m_checked alone, not SELECTED.
				observerMI.setSelected(m_checked);
				observerMI.setText(getLongText());
				
				// Assumes the item's parent is a JPopupMenu or null.
				JPopupMenu popup = (JPopupMenu) observerMI.getParent();
				
				// hide invisible submenus
				if (popup != null && popup.getInvoker() != null && popup.getInvoker() instanceof JMenu && popup.getInvoker() != null && popup.getInvoker() instanceof JMenu) {
					JMenu menu = (JMenu) popup.getInvoker();
					// don't hide top level menus
					if(menu != null && !menu.isTopLevelMenu()) {
						if (!isVisible()){
							// if any of the submenu items are visible this one shall stay as well
							boolean visible = false;
							// A hidden command keeps its submenu visible as long as any menu item
							// in the same popup is still visible.
							int count = popup.getComponentCount();
							for(int i = 0; i < count; i++) {
								Component comp = popup.getComponent(i);
								if (comp instanceof JMenuItem) {
									JMenuItem item = (JMenuItem)comp;
									if (item.isVisible()) {
										visible = true;
										break;
									}
								}
							}
							menu.setVisible(visible);
						} else {
							menu.setVisible(true);
						}
					}
				}	
				
				// set state of qflow menu item
				if( observer instanceof CommonUIPrintFlowMenuItem ){
					CommonUIPrintFlowMenuItem item = (CommonUIPrintFlowMenuItem)observer;
					item.setQuickModeState(m_qflowState);
				}

			} else if(observer instanceof ICheckableButton) {
				((ICheckableButton)observer).setChecked(m_checked);
				
				// if the item is a toolbar item and the command should be hidden in the toolbar item, then hide it.
				if((m_state & HIDETOOLBAR) == HIDETOOLBAR) {
					// Toolbar-hidden commands hide checkable buttons after the general visibility
					// was applied.
					observer.setVisible(false);
				}
				
			}
		}
	}
	
	private boolean isMemberOfSameGroup(Component c) {
		// With no group id on this command every radio sibling counts as a member of the group.
		if(getGroupId() == null) return true;
		boolean isMemberOfSameGroup = true;
		if( c instanceof ICommandEnabledComponent) {
			Command componentCommand = ((ICommandEnabledComponent)c).getCommand();
			String componentsGroupId = componentCommand!=null ? componentCommand.getGroupId() : null;
			// Components that do not carry a command count as members; command-carrying ones match
			// only on an equal, non-null group id.
			isMemberOfSameGroup = componentsGroupId == null ? false : componentsGroupId.equals(getGroupId());
		}	
		return isMemberOfSameGroup;
	}

	
	public void setDefaultCommand(boolean a_default) {
		m_defaultcommand = a_default;
	}
	
	public boolean isDefaultCommand() {
		return m_defaultcommand;
	}
	
	public String toString() {
		if(m_executable==null) 
			return m_Id;
		else
			return m_executable.toString();
	}
	
	public boolean isChecked() {
		return m_checked;
	}

	/**
	 * Does nothing.
	 */
	public void setAutoExecutable() {
	}
	
	public void addUserObject(String a_objectId, Object a_userObject) {
		if(m_userObjects==null) {
			m_userObjects = new HashMap<String, Object>();
		}
		m_userObjects.put(a_objectId, a_userObject);
	}
	
	public Object getUserObject(String a_objectId) {
		if(m_userObjects!=null) {
			// Unknown ids and a command without user objects both return null.
			return m_userObjects.get(a_objectId);
		}
		return null;
	}
	
    public static ImageIcon getCheckIcon() {
        ImageIcon icon = getIcon("icons/check.png");
        return icon;
	}
	
	public static ImageIcon getRadioIcon() {
		ImageIcon icon = getIcon("icons/radio.png");
		return icon;
	}

	public static ImageIcon getIcon(boolean a_radio) {
		if(a_radio) {
			return getRadioIcon();
		} else {
			return getCheckIcon();
		}
	}
	    
	/**
	 * This method loads the specified resource, relative to the Framework
	 * class, as an ImageIcon.
	 * 
	 * @param resource  the name of the image to load
	 * @return the icon, or null if reading failed
	 */
	 private static ImageIcon getIcon(String resource)
	 {
        ImageIcon icon = null;
        try {
            byte[] buffer = new byte[1024];
            InputStream is = Framework.class.getResourceAsStream(resource);
            BufferedInputStream in = new BufferedInputStream(is);
            ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
            int n;
            // Reads until the stream reports no more bytes; the resource path is resolved relative
            // to the Framework class.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.flush();
            buffer = out.toByteArray();
            icon = new ImageIcon(buffer);
        } catch (IOException e) {
        	e.printStackTrace();
        }
        return icon;
	 }

	/** @param a_type */
	public void setCommandType(CommandType a_type) {
		m_commandType = a_type;
	}
	
	/** 
	 * @return type of the command
	 */
	public CommandType getCommandType() {
		// A command without an explicit type is fixed to STANDARD on first access.
		if(m_commandType == null) {
			m_commandType = CommandType.STANDARD;
		}
		
		return m_commandType;
	}
	
	/**
	 * @param a_alias
	 */
	public void setAlias(String a_alias) {
		m_alias = a_alias;
	}
	
	/* (non-Javadoc)
	 * @see com.calravio.webtop.client.IExecutable#getAlias()
	 */
	public String getAlias() {
		return m_alias;
	}
	

	public String getFieldName() {
		// Returns the field name of the first attached XWidget, or null when none is attached.
		Iterator<Component> it = m_Observers.iterator();
		for (Component observer; it.hasNext();) {
			observer = it.next();
			if(observer instanceof XWidget) {
                return ((XWidget)observer).getFieldName();
            }
        }
        return null;
    }
    
	public void setReplacementText(String a_text) {
		m_replacementText = a_text;
	}
	
	/**
	 * Returns the QuickFlow mode state.
	 */
	public String getQflowState()
	{
		return m_qflowState;
	}
	
	/**
	 * Sets the qflow state and optionally notifies the observers.
	 * @param a_quickFlow
	 * @param a_notify
	 */	
	public void setQflowState( String a_quickFlow, boolean a_notify )
	{
		m_qflowState = a_quickFlow;
		
		if( a_notify ) this.notifyObservers();
	}
	
	public void setGroupId(String a_groupId) {
		m_groupId = a_groupId;
	}
	
	public String getGroupId() {
		return m_groupId;
	}
	
	public boolean isUseCommandIcon() {
		return m_useCommandIcon;
	}

	public void setUseCommandIcon(boolean a_useCommandIcon) {
		m_useCommandIcon = a_useCommandIcon;
	}
	
	/**
	 * Merges the given texts into the texts of the command. The result is
	 * sorted by length; null and empty texts are dropped.
	 * 
	 * @param a_text
	 */
	public void changeText(String[] a_text) {
		
		// Duplicate texts collapse because equal strings compare as 0 in the sorted set.
		Set<String> textSet = newSetSortedByLength();
		if (m_text != null) textSet.addAll(Arrays.asList(m_text));
		if (a_text != null) textSet.addAll(Arrays.asList(a_text));
		textSet.remove(null);
		textSet.remove("");
		
		if (textSet.isEmpty()) {
			// Keeps at least one entry so getText and getAlternativeText can read index 0.
			m_text = new String[] {""};
		} else {
			// Shortest text first, e.g. {"Save all", "Save", "Sv"} becomes ["Sv", "Save", "Save
			// all"], so getText returns the shortest and getLongText the second shortest.
			m_text = textSet.toArray(new String[textSet.size()]);
		}
	}
	
	private Set<String> newSetSortedByLength() {
		Set<String> textSet = new TreeSet<String>(new Comparator<String>() {
			public int compare(String a_text1, String a_text2) {
				
				if (a_text1 == null && a_text2 == null) {
					return 0;
				} else if (a_text1 == null && a_text2 != null) {
					// Nulls sort last; changeText removes them anyway.
					return 1;
				} else if (a_text1 != null && a_text2 == null) {
					return -1;
				} else if (a_text1 != null && a_text1.equals(a_text2)) {
					return 0;
				} else if (a_text1 != null && a_text2 != null) {
					// Orders by length first and breaks ties alphabetically, so distinct texts of
					// equal length are both kept.
					int diff = a_text1.length() - a_text2.length();
					if (diff == 0) {
						return a_text1.compareTo(a_text2);
					} else {
						return diff;
					}
				} else {
					return 0;
				}
				
			}
			
		});
		return textSet;
	}
}
