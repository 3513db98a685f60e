/*
 * Builds and drives a Swing form for one backend 4GL session. It creates the form's menus,
 * toolbars and session button bar from command vectors. It carries filter, sort, text, icon and
 * command-state updates from Session data into menu items and data-source commands, and it sets up
 * key bindings, focus policies and popup menus. Each form owns one FourGLSessionHandler, made in
 * the constructor, which sends its requests to the backend, while the DataSource from
 * createDataSource holds the Command objects that menus and buttons share. Commands are collected
 * per id in m_commands by addCommand, then turned into buttons by updateButtonContainer and into
 * menu entries by the builders reached through getMenu. MMT controllers hold satellite forms in a
 * tab widget, and composite children and satellites pass title, status, shortcut and restart work
 * up to their parent form.
 */
package com.calravio.erp.client;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.ButtonContainer;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.FormCommand;
import com.calravio.webtop.client.FormCommandTypeContainer;
import com.calravio.webtop.client.IMenuToolBarHandler;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.widgets.JTextComponentCreator;
import com.calravio.webtop.client.widgets.XContainer;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.client.widgets.XTab;

import java.awt.AWTKeyStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import com.calravio.erp.client.commands.FormPersonalize;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.shortcutbar.ShortcutItem;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.client.widgets.ImageButton;
import com.calravio.webtop.client.widgets.XGrid;
import com.calravio.webtop.client.widgets.XWidget;
import java.awt.ComponentOrientation;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import com.calravio.erp.client.commands.FormFilter;
import com.calravio.webtop.client.widgets.XImage;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractAction;
import javax.swing.text.JTextComponent;
import com.calravio.webtop.client.IDataSourceRowListener;
import com.calravio.webtop.client.widgets.FocusManager;
import com.calravio.webtop.client.widgets.LightScrollPane;
import java.awt.BorderLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.util.Iterator;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JInternalFrame;
import com.calravio.erp.client.commands.FormEvent;
import com.calravio.webtop.client.Login;
import com.calravio.webtop.client.communication.UserContext;
import com.calravio.webtop.client.trusted.SystemUtil;
import com.calravio.webtop.client.utils.BrowserLauncher;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Collections;
import javax.swing.JList;
import com.calravio.webtop.client.CommandSet;
import com.calravio.webtop.client.FormCommandTypeEnum;
import com.jidesoft.docking.DockingManager;
import com.calravio.webtop.client.AbstractDatasource;
import java.awt.KeyboardFocusManager;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseWheelEvent;
import java.util.Comparator;

/**
 * The form implements MouseWheelListener so that initialize can register it on its own scroll
 * pane; mouseWheelMoved then turns wheel turns into record navigation.
 */
public class ERPForm extends AbstractFormWidget implements MouseWheelListener {
    private static final String CONTINUE_PROCESS_ID = "form:exec.cont.process";

    private static final String PRINT_PREVIEW_ID = "form:exec.print.preview";

    /**
     * Ids of the dynamic submenus; they match the ids that the menu builders pass to
     * createFormCommand and the keys used with getCommands, so menu lookups such as
     * getMenu("SORT") and the command vectors line up.
     */
    public static final String MENU_SENDTO = "SENDTO";
    public static final String MENU_TEXT = "TEXT";
    public static final String MENU_PRINT = "PRINT";
    public static final String MENU_SPECIFIC = "SPECIFIC";

    public static final String MENU_SORT = "SORT";

    /**
     * Area names that addCommand stores as a command's info; updateButtonContainer,
     * canFindOrPrintBeOkCommand and commandAllowed compare them, for example to leave std-area
     * commands off the button bar when the menu already has them.
     */
    public static final String AREA_PRINT = "print";
    public static final String AREA_STD = "std";
    public static final String AREA_SESSION = "session";
    public static final String AREA_SESSION_TAB = "session-tab";

    private static final String CONDITIONAL_FORMAT_STATE_CHANGE = "fuf.statechange.";

    public static final String ID_SENDTO = "SENDTO";
    public static final String ID_SORT = "SORT";
    public static final String ID_TEXT = "TEXT";
    public static final String ID_VIEW = "VIEW";

    static final String CONDITIONAL_FORMATTING_MENU_ID = "FUF";
    static final String SETTINGS_TOOLBAR_MENU_ID = "SETTINGS";
    static final String HELP_TOOLBAR_MENU_ID = "HELP";

    static final int QUICK_ADVANCED_FLOW_UPDATE = 1;
    static final int CHECK_COMMAND_UPDATE = 2;

    static final String ID_PRINT = "PRINT";

    /**
     * Maps a menu FormCommand id to the lowercase key under which getStaticFormCommandMap stores
     * that menu; the static block fills it, so for example the SPECIFIC menu is stored under
     * action and MMTLINES under lines.
     */
    static final Map<String, String> WEBUI_ERP_MENU_NAME_MAP = new HashMap<String, String>();
    /**
     * Read by getMenuId; the static block maps only file.print to the PRINT menu id, so every
     * other command id gives null.
     */
    static final Map<String, String> COMMAND_MENU_MAPPING = new HashMap<String, String>();
    /**
     * One-key sets that tabCreated installs as a tab widget's forward and backward traversal keys.
     * They replace the default sets, so only plain TAB and shift TAB move focus out of the tab
     * widget.
     */
    private static final Set<AWTKeyStroke> TABKEY_SET;
    private static final Set<AWTKeyStroke> SHIFT_TABKEY_SET;

    /**
     * Built lazily by getStaticFormCommandMap; that method does not rebuild it once it is set, so
     * later changes to the menus or toolbar are not reflected in it.
     */
    HashMap<String, FormCommandTypeContainer> commandIdFormCommandMap;

    /**
     * Set once in the constructor; links between parent and child forms are read through its
     * getParent(), and most requests from this form to the backend go through it.
     */
    protected FourGLSessionHandler m_four4GLSessionHandler;
    protected final Session m_startupSession;
    private boolean m_customize = false;
    private FormFooterStatusBar m_footer;
    private String m_currentIndexName = "";
    /**
     * The key is the command ID and the value is a vector of commands.
     */
    private Hashtable<String, Vector> m_commands = new Hashtable<String, Vector>();

    /**
     * Set by addCommand when an id contains :TABSPECIFIC or :TABPRINT. setTabMenu then rebuilds
     * the SPECIFIC and PRINT menus on each tab change, and handleCommands may reveal a hidden
     * button container.
     */
    private boolean m_hasTabSpecificMenuItems = false;

    /**
     * Set by addCommand for :TABTOOLBAR ids. setTabMenu then rebuilds the button bar per tab and
     * refreshes it itself, which is why updateButtonContainer skips its own final refresh while
     * this is true.
     */
    private boolean m_hasTabSpecificTabCommands = false;
    /**
     * Set at the start of updateButtonContainer; once true, updateButtonContainerIfNeeded does
     * nothing.
     */
    private boolean m_tabcommandsUpdated = false;
    /**
     * Explicit override for getShowStacked; while it is false, stacking is derived from the
     * session instead.
     */
    private boolean m_showStacked = false;

    public String getMenuId(String commandId) {
        return COMMAND_MENU_MAPPING.get(commandId);
    }

    private XContainer m_topLevelContainer = null;
    private FormCommand[] m_menu;
    /**
     * Counts print-area commands added to SESSIONBUTTONBAR. updateButtonContainer merges them into
     * one print button and then sets the counter to -1, which marks the merge as done.
     */
    private int m_nPrintCommands = 0;
    /**
     * One shared placeholder FormCommand used wherever a menu or toolbar needs a separator;
     * getFormCommands maps every non-Command entry of a command vector to it.
     */
    protected static final FormCommand s_separatorCommand = new FormCommand();

    /**
     * Id of the checked sort command, for example view.sortby.2. It is empty until a sort is
     * activated, and setActiveSortOrder uses it to uncheck the previous item.
     */
    private String m_activeSortCommandID = "";

    /**
     * Filters listed in the FILTER menu, refilled by handleFilters when the session reports a
     * filter update. m_activeFilter is null when no filter is active; setActiveFilter may store an
     * unnamed Filter as a bare marker.
     */
    private Vector<Filter> m_filters = new Vector<Filter>();
    private Filter m_activeFilter = null;

    protected IMenuToolBarHandler createInternalMenuToolBarHandler() {
        return new ERPFormInternalMenuToolBarHandler(this);
    }

    protected IMenuToolBarHandler createCommonUIToolBarHandler() {
        return new MenuHandler(this);
    }

    private Vector<Command> m_textCommands;
    private Hashtable<String, Vector<TextField>> m_textFields;
    private String m_backendVersion = "Gemini";
    private boolean m_cufiAuthBySession = true;
    /**
     * Set by createDataSource. The menu builders, the filter code and the command-state handling
     * all dereference it, so they must not run before it exists.
     */
    DataSource m_datasource = null;
    /**
     * Target of the ENTER binding installed by setDefaultCommand. The binding reads this field
     * when the key is pressed, so a later setDefaultCommand changes what ENTER runs without
     * rebinding.
     */
    Command m_defaultCommand;
    private boolean m_isStaticForm = false;
    /**
     * The three status strings last passed to setStatus; entries 0, 1 and 2 feed the footer parts
     * updated through updateStatus, updateStatus1 and updateStatus7.
     */
    private String[] m_statusMessage;
    private String m_ncrsStatus = null;
    private boolean m_sendFocusChanges;
    private XTab m_satelliteTabWidget;
    private Vector<SatelliteInfo> m_satelliteInfos;
    /**
     * First satellite passed to addSatelliteForm; isFormShowing of an MMT controller delegates to
     * it, and restart uses it to start a satellite again.
     */
    private ERPForm m_firstStartedSatelliteForm = null;

    private ERPForm m_controllerForm;
    private String m_activeTabId;

    protected boolean m_tuplesReceived = false;

    /**
     * Set by the first paintComponent call; the waiting thread of adjustrows polls it.
     */
    boolean m_painted = false;

    /**
     * Keeps adjustrows from starting a second waiting thread while one is already polling.
     */
    boolean m_inAdjustRows = false;
    private boolean m_firstResizeDone = false;
    /**
     * Header widgets recorded by fillHeaderWidgets with their visibility at that time. While it is
     * null, updateGroupVisibilityInHeader has nothing to keep in step and returns at once.
     */
    private Vector<Component> m_visibleWidgetsInHeader;
    private Vector<Component> m_invisibleWidgetsInHeader;
    private String m_testId = "";

    /**
     * Static data for one satellite tab. Entries sit in m_satelliteInfos in addSatellite order, so
     * satellite id n maps to index n-1 there and to original tab index n-1 in the satellite tab
     * widget.
     */
    private class SatelliteInfo {
	private String m_formCode;
	private String m_shortDescription;
	private String m_longDescription;

	private SatelliteInfo(String a_Id, String a_formCode, String a_shortDescription, String a_longDescription) {
	    m_formCode = a_formCode;
	    m_shortDescription = a_shortDescription;
	    m_longDescription = a_longDescription;
	}
    }

    /**
     * A button-only command that stands for a whole command vector: its text is used for all its
     * labels, and m_actionID holds the form:-prefixed id built by addFakeCommand.
     * updateButtonContainer shows it only when the vector under its id holds an enabled, visible
     * Command.
     */
    public class FakeCommand extends Command {
	protected String m_actionID;

	FakeCommand(String a_text, String a_accessKey, String a_actionId) {
	    super(a_text, a_text, null, new String[] { a_text }, "", a_text, a_accessKey);
	    m_actionID = a_actionId;
	}

	/**
	 * A click then opens popupCommands for this command's id with an empty filter, which lists
	 * every enabled command in that vector for the user to pick.
	 */
	public void setAutoExecutable() {
	    setExecutable(ERPForm.this, "popupCommands", new Object[] { getId(), "" });
	}
    }

    /**
     * A saved filter as listed in the FILTER menu. Public filters get a suffix in their
     * description and a trailing ~~~ in their command id, which is how filterActivate and
     * clearActiveFilterSelection tell them apart from private filters of the same name.
     */
    private class Filter {
	private String m_name;
	private boolean m_public = false;
	private String m_suffix;

	/**
	 * Private filter with a null suffix; getDescription reads m_suffix only for public filters, so
	 * the null is never dereferenced there.
	 */
	private Filter(String a_name) {
	    m_name = a_name;
	}

	private Filter(String a_name, boolean a_public) {
	    this(a_name);
	    m_public = a_public;
	    m_suffix = "";
	}

	private Filter(String a_name, String a_suffix) {
	    this(a_name);
	    m_public = true;
	    m_suffix = a_suffix;
	}

	/**
	 * For example, public Orders with suffix shared gives Orders (shared); a public filter with an
	 * empty suffix, or any private filter, gives just the name.
	 */
	private String getDescription() {
	    return m_name + ((m_public && m_suffix.length() > 0) ? " (" + m_suffix + ")" : "");
	}

	/**
	 * For example, public Orders gives Orders~~~ and private Orders gives Orders; callers put
	 * filter. in front to build the menu command id.
	 */
	private String getCommandId() {
	    return m_name + (m_public ? "~~~" : "");
	}

	/**
	 * Equality uses the name and the public flag only, so a private and a public filter of the
	 * same name differ, while filters that differ only in suffix are equal.
	 */
	public boolean equals(Object o) {
	    return o == null ? false : m_name.equals(((Filter) o).m_name) && m_public == ((Filter) o).m_public;
	}
    }

    /**
     * Modal dialog that asks for the name to save the current filter under. beforeOK checks the
     * name and then either saves at once or asks before overwriting an existing filter.
     */
    private class FilterSaveDialog extends InternalFrame {
	JTextField m_name;
	private static final int COMPONENT_GAP = 10;

	public FilterSaveDialog(String desc) {
	    super(ERPForm.this.getFramework());
	    setTitle(getFramework().getResource("FILTER_DIALOG.title"));
	    JPanel panel = new JPanel();
	    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
	    JLabel label = new JLabel(getFramework().getResource("FILTER_DIALOG.filtername"));
	    m_name = JTextComponentCreator.createTextField(18);
	    m_name.setText(desc);
	    // The dialog itself listens to keys on the name field, so that arrow keys and TAB move
	    // between the field and the buttons; see keyPressed.
	    m_name.addKeyListener(this);
	    setDefaultComponent(m_name);
	    JPanel internPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, COMPONENT_GAP, 0));
	    internPanel.add(label);
	    internPanel.add(m_name);
	    panel.add(Box.createVerticalGlue());
	    panel.add(internPanel);
	    setContent(panel);
	    addOKButton();
	    addCancelButton();
	}

	/**
	 * Left arrow or shift TAB goes to the previous component and right arrow or TAB to the next,
	 * as given by the dialog's focus traversal policy. Focus moves only onto buttons or text
	 * fields, but the event is consumed either way, so the field does not treat these keys as
	 * caret moves. Any exception from the policy is swallowed.
	 */
	public void keyPressed(KeyEvent ev) {
	    try {
		if (ev.getKeyCode() == KeyEvent.VK_LEFT || (ev.isShiftDown() && ev.getKeyChar() == '\t')) {
		    Component comp = getFocusTraversalPolicy().getComponentBefore(this, (Component) ev.getSource());
		    if (comp != null && (comp instanceof JButton || comp instanceof JTextField)) {
			comp.requestFocusInWindow();
		    }
		    ev.consume();
		} else if (ev.getKeyCode() == KeyEvent.VK_RIGHT || (!ev.isShiftDown() && ev.getKeyChar() == '\t')) {
		    Component comp = getFocusTraversalPolicy().getComponentAfter(this, (Component) ev.getSource());
		    if (comp != null && (comp instanceof JButton || comp instanceof JTextField)) {
			comp.requestFocusInWindow();
		    }
		    ev.consume();
		}
	    } catch (Exception ex) {
	    }
	}

	/**
	 * An empty name shows an error and returns false, which keeps the dialog open. A name that
	 * matches an existing filter command opens FilterSaveMsg to ask about overwriting; otherwise
	 * the filter is saved at once under the typed name.
	 */
	public boolean beforeOK() {
	    boolean ret = true;
	    if ("".equals(m_name.getText())) {
		ret = false;
		ModalDialog.showError(getFramework(), getFramework().getResource("WT_MESSAGE.m_filter_4"));
	    } else if (filterExists()) {
		FilterSaveMsg dlg = new FilterSaveMsg(m_name.getText());
		dlg.setTabPage(getFramework().getWorkbook().getSelectedTabPage());
		dlg.showModal();
	    } else
		m_four4GLSessionHandler.onFilterSave(m_name.getText());
	    return ret;
	}

	/**
	 * Compares the typed name with the descriptions of the filter commands in the data source; the
	 * match is exact and case-sensitive.
	 */
	private boolean filterExists() {
	    Enumeration cmds = ERPForm.this.getDataSource().getCommands();
	    String desiredName = m_name.getText();
	    while (cmds.hasMoreElements()) {
		Command cmd = (Command) cmds.nextElement();
		if (cmd.isFilter() && cmd.getDescription().equals(desiredName))
		    return true;
	    }
	    return false;
	}

	/**
	 * Yes/no question shown when the name is taken: yes saves over the old filter through afterOk,
	 * no brings the save dialog back with the same name.
	 */
	public class FilterSaveMsg extends InternalFrame {
	    boolean m_ret = false;

	    public FilterSaveMsg(String desc) {
		super(ERPForm.this.getFramework());

		setTitle(getFramework().getResource("FILTER_DIALOG.title"));
		setContent(new JLabel(desc + getFramework().getResource("WT_MESSAGE.m_filter_2")));
		addYesNoButtons();
	    }

	    /**
	     * The new save dialog is posted with invokeLater, so it opens only after this question has
	     * finished cancelling and closed.
	     */
	    public void doCancel() {
		Runnable r = new Runnable() {
		    public void run() {
			filterSave(m_name.getText());
		    }
		};
		SwingUtilities.invokeLater(r);
		super.doCancel();
	    }

	    public boolean afterOk() {
		m_four4GLSessionHandler.onFilterSave(m_name.getText());
		return true;
	    }
	}

    } // FilterSaveDialog

    /**
     * Present only while a positive refresh timeout applies; createRefreshTimer and
     * changeRefreshTimer create, retime or drop it.
     */
    private RefreshTimer m_refreshTimer;
    private boolean m_personalizable = true;

    /**
     * Chosen in setUpFilterHandlers by UI mode. It stays null when there is no backend, and the
     * filter query methods then answer false.
     */
    private IFilterHandler m_filterHandler;

    private boolean m_backendSupportsPersonalization;

    /**
     * Set by initialize only when the form is wrapped in a scroll pane; mouseWheelMoved reads its
     * vertical scroll bar.
     */
    private JScrollPane m_scrollPane;

    static {
	// Builds the TAB and shift TAB key sets for tabCreated and fills the two static lookup maps
	// once, when the class is loaded.
	TABKEY_SET = new HashSet<AWTKeyStroke>();
	TABKEY_SET.add(AWTKeyStroke.getAWTKeyStroke("TAB"));

	SHIFT_TABKEY_SET = new HashSet<AWTKeyStroke>();
	SHIFT_TABKEY_SET.add(AWTKeyStroke.getAWTKeyStroke("shift TAB"));

	COMMAND_MENU_MAPPING.put("file.print", ID_PRINT);

	WEBUI_ERP_MENU_NAME_MAP.put("VIEW", "view");
	WEBUI_ERP_MENU_NAME_MAP.put("REFERENCE", "reference");
	WEBUI_ERP_MENU_NAME_MAP.put("SPECIFIC", "action");
	WEBUI_ERP_MENU_NAME_MAP.put("SPECIAL1", "special1");
	WEBUI_ERP_MENU_NAME_MAP.put("SPECIAL2", "special2");
	WEBUI_ERP_MENU_NAME_MAP.put("EDIT", "edit");
	WEBUI_ERP_MENU_NAME_MAP.put("GROUP", "group");
	WEBUI_ERP_MENU_NAME_MAP.put("MMTLINES", "lines");
    }

    /**
     * Shortcut constructor: not in customize mode and sending no focus changes.
     */
    public ERPForm(Backend a_backend, String a_formCode, Session a_startupSession) {
	this(a_backend, a_formCode, a_startupSession, false, false);
    }

    /**
     * Forwards to the main constructor with customize mode and focus changes switched off.
     */
    public ERPForm(Backend a_backend, String a_formCode, Session a_startupSession, int a_formId, boolean a_useFormServlet) {
	this(a_backend, a_formCode, a_startupSession, false, false);
    }

    /**
     * Forwards the customize and focus-change flags to the main constructor.
     */
    public ERPForm(Backend a_backend, String a_formCode, Session a_startupSession, int a_formId, boolean a_useFormServlet,
	    boolean a_customize, boolean a_sendFocusChanges) {
	this(a_backend, a_formCode, a_startupSession, a_customize, a_sendFocusChanges);
    }

    /**
     * Builds the form for one startup session. It takes the docking, toolbar and personalization
     * settings from the session and backend, creates the 4GL session handler, finds the form to
     * show below this one, and sets up the refresh timer and the filter handlers.
     */
    public ERPForm(Backend a_backend, String a_formCode, Session a_startupSession, boolean a_customize, boolean a_sendFocusChanges) {
	super(a_backend, a_formCode);
	setAllowSmartLinks(a_backend.allowSmartLinks());
	setActionType(AREA_SESSION);
	setButtonContainer(new ButtonContainer(getFramework()));
	m_startupSession = a_startupSession;
	if (a_startupSession.m_initialDockingManager != null)
	    setDockingManager(a_startupSession.m_initialDockingManager);

	setPersonalizable(a_startupSession.isAllowPersonalization());

	// Personalization needs both backend support (supportsCUFI) and user authorization
	// (getCufiAuthByUser).
	m_backendSupportsPersonalization = a_backend.supportsCUFI() && a_backend.getCufiAuthByUser();

	// Order matters here: m_customize must be set before createFourGLSessionHandler, which checks
	// isInCustomizeMode to choose a CustomizeHandler, and the handler must exist before
	// createRefreshTimer, which registers it with the timer.
	m_customize = a_customize;
	m_sendFocusChanges = a_sendFocusChanges;

	m_satelliteInfos = new Vector<SatelliteInfo>();
	m_four4GLSessionHandler = createFourGLSessionHandler(this, getFormCode(), m_startupSession.getID(), m_sendFocusChanges);
	// Walk up past parent sessions that are still starting or are satellites
	FourGLSessionHandler fourGLSession = m_four4GLSessionHandler;
	// The walk stops at the first ancestor whose state is nonzero and that is not a satellite, or
	// at the root session. For example, a chain of satellite, then satellite, then a controller
	// with nonzero state ends at the controller.
	while (fourGLSession.getParent() != null
		&& (fourGLSession.getState() == 0 || fourGLSession.isSatellite()))
	    fourGLSession = fourGLSession.getParent();
	if (getMode().equals(SessionMode.DETAIL_FORM)) {
	    setTabIconActiveTab("erp/client/icons/erp.png");
	} else
	    setTabIconActiveTab("erp/client/icons/erp.png");
	// A lower form is recorded only when the walk moved up, so a top-level session gets none.
	if (fourGLSession != null && fourGLSession != m_four4GLSessionHandler)
	    setFormBelowThisForm(fourGLSession.getForm());

	m_refreshTimer = createRefreshTimer();

	if (Webtop.inGuiTestMode())
	    initTestId();

	// A form that may get a shortcut but has no form code takes the backend's last session code
	// instead.
	if (isShortcutPossible() && getFormCode() == null)
	    setFormCode(((Backend) getBackend()).getLastSessionCode());

	setUpFilterHandlers();
    }

    /**
     * Picks the backend-driven filter handler in the common UI and the user-profile handler
     * otherwise, then sets the direct-filter and match-case toggle commands to the handler's
     * stored preferences. Without a backend nothing is set and m_filterHandler stays null.
     */
    protected void setUpFilterHandlers() {
	if (getBackend() != null) {
	    if (getFramework().getWebtop().inCommonUI())
		m_filterHandler = new BackendFilterHandler(this);
	    else
		m_filterHandler = new UserProfileFilterHandler(getFramework().getCommLib(), getBackend(), this);

	    m_toggleDirectFilter.select(isDirectFilteringWanted());
	    m_toggleMatchCase.select(isMatchCaseWanted());
	}
    }

    /**
     * Walks up from a_component to the top-level container and returns true as soon as any level
     * has another visible child; false means the component and its ancestors are alone on screen.
     * a_component must lie inside the top-level container, since only reaching it ends the walk.
     */
    private boolean hasVisibleNoGrids(Component a_component) {
	if (a_component.equals(getTopLevelContainer()))
	    return false;
	Container parent = a_component.getParent();
	int len = parent.getComponentCount();
	Component child;
	for (int i = 0; i < len; i++) {
	    child = parent.getComponent(i);
	    if (!child.equals(a_component) && child.isVisible())
		return true;
	}
	return hasVisibleNoGrids(parent);
    }

    /**
     * Walks the same path as hasVisibleNoGrids. At each level it records every sibling in the
     * visible or invisible header list by its current visibility, and then sets the sibling to
     * a_visible, so the lists keep the original state for a later restore.
     */
    private void fillHeaderWidgets(Component a_component, boolean a_visible) {
	if (a_component.equals(getTopLevelContainer()))
	    return;
	Container parent = a_component.getParent();
	int len = parent.getComponentCount();
	Component child;
	for (int i = 0; i < len; i++) {
	    child = parent.getComponent(i);
	    if (!child.equals(a_component)) {
		if (child.isVisible())
		    m_visibleWidgetsInHeader.add(child);
		else
		    m_invisibleWidgetsInHeader.add(child);
		child.setVisible(a_visible);
	    }
	}
	fillHeaderWidgets(parent, a_visible);
    }

    /**
     * Keeps the recorded header lists in step when a group changes visibility. A group being shown
     * moves to the visible list, along with those of its children recorded as invisible that are
     * now visible; a group being hidden moves the other way, with children that are now hidden. A
     * group not found in the expected list is left alone, and the result is true in every case.
     */
    public boolean updateGroupVisibilityInHeader(XGroup a_group, boolean a_visible) {
	if (m_visibleWidgetsInHeader == null) // header widgets not collected yet
	    return true;
	if (a_visible) {
	    if (m_invisibleWidgetsInHeader.contains(a_group)) {
		m_invisibleWidgetsInHeader.removeElement(a_group);
		m_visibleWidgetsInHeader.addElement(a_group);
		Component[] comps = a_group.getComponents();
		for (int i = 0; i < comps.length; i++) {
		    if (m_invisibleWidgetsInHeader.contains(comps[i]) && comps[i].isVisible()) {
			m_invisibleWidgetsInHeader.removeElement(comps[i]);
			m_visibleWidgetsInHeader.addElement(comps[i]);
		    }
		}
		return true;
	    }
	} else {
	    if (m_visibleWidgetsInHeader.contains(a_group)) {
		m_visibleWidgetsInHeader.removeElement(a_group);
		m_invisibleWidgetsInHeader.addElement(a_group);
		Component[] comps = a_group.getComponents();
		for (int i = 0; i < comps.length; i++) {
		    if (m_visibleWidgetsInHeader.contains(comps[i]) && !comps[i].isVisible()) {
			m_visibleWidgetsInHeader.removeElement(comps[i]);
			m_invisibleWidgetsInHeader.addElement(comps[i]);
		    }
		}
	    }
	}
	return true;
    }

    /**
     * In customize mode the handler can be cast to CustomizeHandler because
     * createFourGLSessionHandler makes one whenever m_customize is set; init1 then runs on the
     * response handle thread.
     */
    protected void initializeInResponseHandleThread() {
	getHelpId();
	if (isInCustomizeMode()) {
	    CustomizeHandler handler = (CustomizeHandler) getFourGLSessionHandler();
	    handler.init1();
	}
    }

    /**
     * After the superclass has opened the form, the menu and toolbars are hidden through the
     * handler. A session whose toolbar is not visible shrinks the button container to zero size,
     * keeping it in place rather than removing it.
     */
    public void open() {
	super.open();

	openMenuToolBars();
	if (getButtonContainer() != null) {
	    if (!m_startupSession.isToolBarVisible())
		getButtonContainer().setPreferredSize(new Dimension(0, 0));
	}
    }

    /**
     * A composite child selects the form of its parent session instead of itself, so selecting any
     * child brings up the whole composite.
     */
    public boolean select() {
	if (isCompositeChild())
	    return m_four4GLSessionHandler.getParent().m_form.select();
	return super.select();
    }

    protected void openMenuToolBars() {
	getMenuToolBarHandler().hideMenuToolBars();
    }

    /**
     * Restarts by replacing this application with a new one for the same startup session, without
     * the form-generation message. A satellite instead restarts its parent, provided it has a form
     * container. An MMT controller also queues, on the response handle thread and then on the
     * Swing thread, a new start of its first satellite form with that satellite's own session and
     * form code.
     */
    public void restart() {
	Hashtable<String, Object> nameValuePairs = new Hashtable<String, Object>();
	nameValuePairs.put("session", m_startupSession);
	nameValuePairs.put("showFormGenerationMessage", "false");
	if (!isMMTForm()) {
	    getFramework().replaceApplication("erp", getFormCode(), nameValuePairs, this, null);
	} else {
	    if (isSatellite()) {
		if (getFormContainer() != null)
		    ((ERPForm) getParentForm()).restart();
	    } else {
		getFramework().replaceApplication("erp", getFormCode(), nameValuePairs, this, null);
		getFramework().getCommLib().getResponseHandleThread().addRunnable(new Runnable() {
		    public void run() {
			SwingUtilities.invokeLater(new Runnable() {
			    public void run() {
				Hashtable<String, Object> nameValuePairs = new Hashtable<String, Object>();
				nameValuePairs.put("session", m_firstStartedSatelliteForm.getStartupSession());
				nameValuePairs.put("showFormGenerationMessage", "false");
				getFramework().startApplication("erp", m_firstStartedSatelliteForm.getFormCode(), nameValuePairs);
			    }
			});
		    }
		});
	    }
	}
    }

    /**
     * Customize mode never maximizes. Otherwise the session's maximized flag wins, and failing
     * that the backend's maximizedOverviewSessions setting applies to the session types picked by
     * sessionTypeToBeMaximized.
     */
    public boolean maximizeAtStartup() {
	boolean maximizeForm = false;
	if (!m_customize) {
	    if (m_startupSession.isMaximized()
		    || (((Backend) getBackend()).maximizedOverviewSessions() && sessionTypeToBeMaximized())) {
		maximizeForm = true;
	    }
	}
	return maximizeForm;
    }

    /**
     * Overview-like modes (overview, MMT, combined top or bottom, external desk) qualify at state
     * 1; detail forms need type 1 and state 1; 4GL forms qualify at type 0 whatever their state.
     * For example, a detail form of type 0 and state 1 returns false.
     */
    public boolean sessionTypeToBeMaximized() {
	SessionMode mode = getMode();
	int state = m_startupSession.getState();
	if ((mode.equals(SessionMode.OVERVIEW_FORM) || mode.equals(SessionMode.MMT_FORM) || mode.equals(SessionMode.COMBINED_TOP)
		|| mode.equals(SessionMode.COMBINED_BOTTOM) || mode.equals(SessionMode.EXT_DESK))
		&& state == 1)
	    return true;
	int type = m_startupSession.getType();
	if (mode.equals(SessionMode.DETAIL_FORM) && type == 1 && state == 1)
	    return true;
	if (mode.equals(SessionMode.FOURGL_FORM) && type == 0)
	    return true;

	return false;
    }

    /**
     * Only overview forms pass the initial maximize on to the handler.
     */
    public void notifyInitialMaximize(boolean a_replace) {
	if (getMode().equals(SessionMode.OVERVIEW_FORM))
	    getFourGLSessionHandler().notifyInitialMaximize();
    }

    /**
     * Footer bar whose third status label shows the company, framed in the session's company color
     * when that color can be parsed.
     */
    public class FormFooterStatusBar extends FooterStatusBar {

	public FormFooterStatusBar(JComponent a_component, int statusPart5Width, int statusPart1Width, int statusPart2Width,
		int statusPart3Width, String company, int statusPart6Width, int statusPart7Width) {
	    // The company string is not passed to the superclass; it is set afterwards through
	    // setCompany, which also applies the color frame.
	    super(a_component, statusPart5Width, statusPart1Width, statusPart2Width, statusPart3Width, statusPart6Width,
		    statusPart7Width);
	    setCompany(company);
	}

	/**
	 * Sets the company text on each call and adds a 2-pixel border in the company color only when
	 * getCompanyColor gives one.
	 */
	public void setCompany(String company) {
	    JLabel compLabel = getStatus3();
	    Color color = getCompanyColor();

	    compLabel.setText(company);
	    if (color != null) {
		LineBorder border = new LineBorder(color, 2);
		compLabel.setBorder(border);
	    }
	}

	/**
	 * Reads the handler's color string as a decimal RGB integer, for example 255 gives pure blue.
	 * Null, empty or non-numeric text raises NumberFormatException, which is swallowed, so the
	 * result is then null.
	 */
	private Color getCompanyColor() {
	    String strColor = m_four4GLSessionHandler.getCompanyColor();
	    Color c = null;
	    try {
		c = new Color(Integer.parseInt(strColor));
	    } catch (NumberFormatException e) {
	    }
	    return c;
	}

    }

    /**
     * Records the first paint before painting, so that adjustrows can stop waiting.
     */
    @Override
    public void paintComponent(Graphics g)
    {
        m_painted = true;
        super.paintComponent(g);
    }

    /**
     * If we are in the home page and the page has not been painted yet,
     * spawns a thread that keeps checking until the page has painted and
     * then runs this check again.
     */
    public void adjustrows()
    {
        // The check runs on the Swing thread. While the home-page form is unpainted, a helper
        // thread polls m_painted every 50 ms and then posts this same Runnable again;
        // m_inAdjustRows stops a second call from starting another poller meanwhile.
        Runnable r = new Runnable()
        {
            public void run()
            {
                if (isInHomePage())
                {
                    if (m_inAdjustRows)
                    {
                        return;
                    }

                    if (!m_painted)
                    {
                        m_inAdjustRows = true;
                        final Runnable adjustRowsRunnable = this;
                        Thread wait = new Thread()
                        {
                            public void run()
                            {
                                while (!m_painted)
                                {
                                    try
                                    {
                                        Thread.sleep(50);
                                    }
                                    catch (InterruptedException e)
                                    {
                                    }
                                }
                                m_inAdjustRows = false;
                                SwingUtilities.invokeLater(adjustRowsRunnable);
                            }
                        };
                        wait.start();
                        return;
                    }
                }
            }
        };
        SwingUtilities.invokeLater(r);
    }
    
    private boolean isFirstResizeDone() {
        return m_firstResizeDone;
    }

    /**
     * Sets whether a valid first resize has been done.
     */
    public void setFirstResizeDone(boolean a_done)
    {
        m_firstResizeDone = a_done;
    }


    /**
     * Returns true if this form is displayed to the user.
     * 
     * For forms with data grids this means a valid first resize
     * must have been done.
     * For all other forms it is sufficient to be initialized to
     * be considered showing.
     */
    public boolean isFormShowing() 
    {
        // Until the first satellite has been added, an MMT controller is never reported as
        // showing.
        if (isMMTForm() && !isSatellite())
        {
            // this form is possibly controlled by a satellite.
            // so we have to ask this form.            
            if (m_firstStartedSatelliteForm == null)
            {
                return false;
            }
            return m_firstStartedSatelliteForm.isFormShowing();
        }
        else
        {
            // this form is not controlled by a satellite, 
            // so for this form we have to check the resize events.
            boolean doesResize = false;
            // A form counts as resizing when its data source has at least one grid. For example,
            // with two grids isFormShowing waits for setFirstResizeDone(true); with none it only
            // needs isInitialized().
            if (getDataSource() != null)
            {
                doesResize = getDataSource().getGrids().size() > 0;
            }
            if (doesResize)
            {
                return isFirstResizeDone();
            }
            return isInitialized();
        }
    }

    public ERPForm getFirstStartedSatelliteForm()
    {
        return m_firstStartedSatelliteForm;
    }

    /**
     * Sets the flag that this form is static, thus contains one fixed page.
     */
    public void setStaticForm(boolean a_isStatic)
    {
        m_isStaticForm = a_isStatic;
    }

    /**
     * Returns true if this is a form that is static.
     */
    public boolean isStaticForm()
    {
        return m_isStaticForm;
    }

    /**
     * Sets the status; composite children pass it on to their parent form.
     */
    public void setStatus(String a_status[], String a_ncrsStatus)
    {
        // Composite children forward to their parent form, so all children share one footer. The
        // literal string null means no new NCRS status and keeps the previous one. a_status must
        // hold at least three entries when a footer exists, since entries 0 to 2 are read.
        if (isCompositeChild())
        {
            getFourGLSessionHandler().getParent().getForm().setStatus(a_status, a_ncrsStatus);
        }
        else
        {
            m_statusMessage = a_status;
            if (!"null".equals(a_ncrsStatus))
            {
                m_ncrsStatus = a_ncrsStatus;
            }
            if (m_footer != null)
            {
                if (m_ncrsStatus != null)
                {
                    m_footer.updateStatus5(m_ncrsStatus);
                }
                m_footer.updateStatus(m_statusMessage[0]);
                m_footer.updateStatus1(m_statusMessage[1]);
                m_footer.updateStatus7(m_statusMessage[2]);
            }
        }
    }
    
    private void initTestId()
    {
        m_testId = getFormCode();
        // A test id is the form code plus a mode suffix; for example form code abc in overview
        // mode gives abc_m, and modes without a case keep the bare code.
        switch (getMode())
        {
            case OVERVIEW_FORM:
            case ZOOM_FORM:
            case SATELLITE_FORM:
                m_testId += "_m";
                break;
            case MMT_FORM:
            case DETAIL_FORM:
                m_testId += "_s";
                break;

            case TEXT_FORM:
                m_testId += "_t";
                break;

            case GBF_FORM:
            case GBF_FORM_SMALL:
                m_testId += "_g";
                break;

            case PDLG_FORM:
                m_testId += "_p";
                break;

            case CPS_FORM_SMALL:
                m_testId += "_c";
                break;
            default:
        }
    }

    public String getTestId()
    {
        return m_testId; 
    }
    
    /**
     * Template method to create a suitable handler for this form.
     * In customize mode a customize handler is created and registered.
     */
    protected FourGLSessionHandler createFourGLSessionHandler(ERPForm a_form, String a_formCode, String a_pid, boolean a_sendFocusChanges)
    {
        if (isInCustomizeMode())
        {
            CustomizeHandler handler = createCustomizeHandler(a_formCode, a_pid, a_sendFocusChanges);
            getWF().setCustomizeHandler(handler);
            return handler;
        }
        else
        {
            return new FourGLSessionHandler(this, a_formCode, a_pid, a_sendFocusChanges);
        }
    }
    
    CustomizeHandler createCustomizeHandler(String a_formCode, String a_pid, boolean a_sendFocusChanges)
    {
        return new CustomizeHandler(this, a_formCode, a_pid, a_sendFocusChanges);
    }
    
    public void setTopLevelContainer(XContainer a_container)
    {
        m_topLevelContainer = a_container;
    }
    
    public XContainer getTopLevelContainer()
    {
        return m_topLevelContainer;
    }
    
    /**
     * Returns the replacement text: satellites use the long description
     * given by their controller, other forms their secondary title.
     */
    protected String getReplacementText()
    {
        String replaceText = null;
        if (isSatellite())
        {
            ERPForm controller = (ERPForm) getParentForm();
            if (controller != null)
            {
                replaceText = controller.getSatelliteLongDescription(getFormCode());
            }
            else
            {
                replaceText = "";
            }
        }
        else
        {
            replaceText = getSecondaryTitle();
        }
        return replaceText;
    }

    
    public boolean isInCustomizeMode()
    {
        return m_customize;
    }

    
    public boolean isPersonalizationDialogByBackend()
    {
        return ((Backend) getBackend()).supportsTabMove();
    }

    
    public boolean isPersonalizationSaveHideField()
    {
        return ((Backend) getBackend()).supportsSaveHideField();
    }

    /**
     * Returns true if this form supplies a &lt;selectButton&gt; tag in the XML.
     */
    public boolean isSelectButtonSupplied()
    {
        return ((Backend) getBackend()).supportsXMLFormSelectbutton();
    }
    
    /**
     * Acts only when the footer's extra component is the customize ImageButton.
     * createApplicationFooter puts null there in the common UI or when the form is not
     * customizable, and the call then does nothing.
     */
    public void setEnableCustomize(boolean a_b)
    {
        if (m_footer != null && m_footer.getComponent() instanceof ImageButton)
        {
            ImageButton customize = (ImageButton) m_footer.getComponent();
            customize.setVisible(a_b);
        }
    }

    /**
     * Swaps the button icon between the customized and the plain label image; it needs the same
     * footer button as setEnableCustomize and otherwise does nothing.
     */
    public void setShowCustomizedIcon(boolean a_b)
    {
        if (m_footer != null && m_footer.getComponent() instanceof ImageButton)
        {
            ImageButton customize = (ImageButton) m_footer.getComponent();
            if (a_b)
            {
                customize.setIcon(ResourceFactory.makeIcon("webtop/client/icons/customize/customized_label.gif"));
            }
            else
            {
                customize.setIcon(ResourceFactory.makeIcon("webtop/client/icons/customize/customize_label.gif"));
            }
        }
    }

    public String getDynamicIndex()
    {
        return m_startupSession.getIndex();
    }

    public boolean hasTopLines()
    {
        return m_startupSession.getToplines() != null;
    }

    protected boolean hasSensitivityLabel()
    {
        return m_startupSession.getSensitivityLabel() != null
            && !"".equals(m_startupSession.getSensitivityLabel());
    }

    protected String getSensitivityLabel()
    {
        return m_startupSession.getSensitivityLabel();
    }

    protected int getSensitivityLabelForegroundColor()
    {
        return m_startupSession.getSensitivityLabelForegroundColor();
    }

    protected int getSensitivityLabelBackgroundColor()
    {
        return m_startupSession.getSensitivityLabelBackgroundColor();
    }

    /**
     * Creates the application footer status bar.
     */
    protected JPanel createApplicationFooter()
    {
        // Satellites, composite children and sessions with a hidden status bar get no footer; null
        // is returned and initialize adds nothing at the south edge.
        if (!isSatellite() 
         && !isCompositeChild() 
         && m_startupSession.isStatusBarVisible())
        {
            ImageButton customize = null;
            // The customize button is made only outside the common UI; a click runs the data
            // source's customize command.
            if (isCustomizable() && !getFramework().getWebtop().inCommonUI())
            {
                customize = new ImageButton(getFramework(), ResourceFactory.makeIcon("webtop/client/icons/customize/customize_label.gif"));
                customize.setRolloverIcon(ResourceFactory.makeIcon("webtop/client/icons/customize/customize_label_mo.gif"));
                customize.setFocusable(false);
                customize.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        m_datasource.getERPCommands().CMD_VIEW_CUSTOMIZE.execute(null);
                    }
                });
                if (Webtop.inGuiTestMode())
                {
                    customize.setName(getTestId() + "_pf");
                }
            }
             
            // Optional footer parts get zero width when their feature is missing. Widths are
            // PIXELS_PER_CHAR times a character count: with 7 pixels per character, the NCRS part
            // is 105 pixels and the currency part 84.
            int ncrsStatusWidth = m_startupSession.supportsNCRS() ? (int)(Framework.PIXELS_PER_CHAR*15.0) : 0;
            int dataLangStatusWidth = ((Backend)getBackend()).supportsDatalanguage() ? (int)(Framework.PIXELS_PER_CHAR*3.0) : 0;
            Session.Command rotcurr = m_startupSession.getCommand("tools.rotate_currency");
            int currStatusWidth = rotcurr != null ? (int)(Framework.PIXELS_PER_CHAR*12.0) : 0;
            
            // When the session offers currency rotation but has no third status text, the third
            // entry is filled with the local-currency resource text. A three-slot array is created
            // if the session has none, and the result is stored back in the session.
            if (currStatusWidth > 0 && (m_startupSession.getStatusMessage() == null || m_startupSession.getStatusMessage()[2] == null) && ((Backend)getBackend()).isERPVersionGeminiOrLater())
            {
                String[] statusMsg = m_startupSession.getStatusMessage();
                if (statusMsg == null)
                {
                    statusMsg = new String[] {null, null, null};
                }
                statusMsg[2]=getFramework().getResource("ROTATE_CURR_LOCAL");
                m_startupSession.setStatusMessage(statusMsg);
            }
            
            // The company part is sized by the backend's maximum number of company digits; for
            // example 3 digits at 7 pixels per character give 21 pixels.
            int maxNumberOfCompanyDigits = ((Backend)getBackend()).getMaximumNumberOfCompanyCodeDigits();
            
            m_footer = new FormFooterStatusBar(customize, ncrsStatusWidth, (int)(Framework.PIXELS_PER_CHAR*10.0), (int)(Framework.PIXELS_PER_CHAR*13.0), 
                (int)(Framework.PIXELS_PER_CHAR*maxNumberOfCompanyDigits), m_four4GLSessionHandler.getCompanyNr(),dataLangStatusWidth, currStatusWidth);
            // Right-to-left frameworks mirror the footer and align it to the right.
            if (getFramework().getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT)
            {
                m_footer.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
                m_footer.setAlignmentX(Component.RIGHT_ALIGNMENT);
            }
            return m_footer;
        }
        return null;
    }

    protected boolean isCustomizable()
    {
        return true;
    }
    
    /**
     * While a mark-and-occur request is pending, this returns null and a helper thread polls every
     * 100 ms. Once the request is over and nothing modal is open, the menu is built again and
     * shown on the Swing thread at offset 10,10 of the clicked component. Grid filter buttons get
     * the filter menu; everything else uses the superclass menu.
     */
    public JPopupMenu createPopupMenu(final Component clickedComponent)
    {
        if (m_four4GLSessionHandler != null && m_four4GLSessionHandler.hasPendingMarkOccur())
        {
            // while a mark&occur request is pending, the popup is only shown
            // once that transaction in the backend is over.
            Thread t = new Thread()
            {
                public void run()
                {
                    while (m_four4GLSessionHandler.hasPendingMarkOccur())
                    {
                        try
                        {
                            Thread.sleep(100);
                        }
                        catch (InterruptedException e)
                        {
                        }
                    }
                    if (!m_four4GLSessionHandler.hasSomethingModalActive())
                    {
                        Runnable r = new Runnable()
                        {
                            public void run()
                            {
                                JPopupMenu menu = createPopupMenu(clickedComponent);
                                if (menu != null)
                                {
                                    menu.show(clickedComponent, 10, 10);
                                }
                            }
                        };
                        SwingUtilities.invokeLater(r);
                    }
                }

            };
            t.start();
            return null;
        }
        else if ((Object) clickedComponent instanceof XGrid.ColumnHeader.FilterButton)
        {
            boolean showFilter = ((XGrid.ColumnHeader.FilterButton) (Object) clickedComponent).isFilterHeaderShown();
            return createFilterPopupMenu(showFilter);
        }
        else
        {
            return super.createPopupMenu(clickedComponent);
        }
    }

    /**
     * Looks up a submenu or a single item of the form's menu bar by id and returns a copy for a
     * popup, or null when the menu bar has no such entry; addSessionPopUpOptions skips those
     * nulls.
     */
    private JMenuItem copyMenuSubtree(boolean subMenu, String id)
    {
        JMenuItem item = subMenu ? getMenu(id) : getMenuItem(id);
        JMenuItem clonedItem = null;
        if (item != null)
        {
            clonedItem = cloneSubMenu(item);
        }
        return clonedItem;
    }

    /**
     * JMenu is tested first because it is itself a JMenuItem.
     */
    private JMenuItem cloneSubMenu(JMenuItem item)
    {
        JMenuItem clonedItem = null;
        if (item instanceof JMenu)
        {
            clonedItem = cloneJMenu((JMenu) item);
        }
        else if (item instanceof JMenuItem)
        {
            clonedItem = cloneJMenuItem(item);
        }
        return clonedItem;
    }

    /**
     * A JMenu's sub-elements are its popup menu, whose own sub-elements are the items, hence the
     * two loops. Only MenuElement children are visited, so separators, which are not menu
     * elements, are not copied. Nested menus recurse, and checkbox and radio items are tested
     * before the plain JMenuItem case because they are subclasses of it.
     */
    private JMenu cloneJMenu(JMenu item)
    {
        JMenu clonedItem = new JMenu(item.getText());
        MenuElement[] subElements = item.getSubElements();
        for (int i = 0; i < subElements.length; i++)
        {
            MenuElement[] subElementsOfThisElement = subElements[i].getSubElements();
            for (int j = 0; j < subElementsOfThisElement.length; j++)
            {
                if (subElementsOfThisElement[j].getComponent() instanceof JMenu)
                {
                    JMenu originalMenu = (JMenu) subElementsOfThisElement[j].getComponent();
                    JMenu menuItem = cloneJMenu(originalMenu);
                    clonedItem.add(menuItem);
                }
                else
                    if (subElementsOfThisElement[j].getComponent() instanceof JCheckBoxMenuItem)
                    {
                        JCheckBoxMenuItem originalMenu = (JCheckBoxMenuItem) subElementsOfThisElement[j].getComponent();
                        JCheckBoxMenuItem menuItem = cloneJCheckBoxMenuItem(originalMenu);
                        clonedItem.add(menuItem);
                    }
                    else
                        if (subElementsOfThisElement[j].getComponent() instanceof JRadioButtonMenuItem)
                        {
                            JRadioButtonMenuItem originalMenu = (JRadioButtonMenuItem) subElementsOfThisElement[j].getComponent();
                            JRadioButtonMenuItem menuItem = cloneJRadioButtonMenuItem(originalMenu);
                            clonedItem.add(menuItem);
                        }
                        else if(subElementsOfThisElement[j].getComponent() instanceof JMenuItem)
                        {
                            JMenuItem originalMenuItem = (JMenuItem) subElementsOfThisElement[j].getComponent();
                            JMenuItem menuItem = cloneJMenuItem(originalMenuItem);
                            clonedItem.add(menuItem);
                        }
            }
        }
        // The copy takes the source menu's enabled state once its children are in place.
        clonedItem.setEnabled(item.isEnabled());
        return clonedItem;
    }

    private JMenuItem cloneJMenuItem(JMenuItem item)
    {
        JMenuItem clonedItem = new JMenuItem(item.getText());
        fillBasicMenuValues(clonedItem, item);
        return clonedItem;
    }

    private JRadioButtonMenuItem cloneJRadioButtonMenuItem(JRadioButtonMenuItem item)
    {
        JRadioButtonMenuItem clonedItem = new JRadioButtonMenuItem(item.getText());
        fillBasicMenuValues(clonedItem, item);
        return clonedItem;
    }

    private JCheckBoxMenuItem cloneJCheckBoxMenuItem(JCheckBoxMenuItem item)
    {
        JCheckBoxMenuItem clonedItem = new JCheckBoxMenuItem(item.getText());
        fillBasicMenuValues(clonedItem, item);
        return clonedItem;
    }

    /**
     * Copies icon, mnemonic, visibility and enabled state. The action listeners are shared with
     * the source item rather than copied, so the copy fires the same commands; Command listeners
     * also get the copy through attachWidget. An accelerator is copied only when the source has
     * one.
     */
    private void fillBasicMenuValues(JMenuItem clonedItem, JMenuItem item)
    {
        clonedItem.setIcon(item.getIcon());
        clonedItem.setMnemonic(item.getMnemonic());
        clonedItem.setVisible(item.isVisible());
        clonedItem.setEnabled(item.isEnabled());

        ActionListener[] actionListeners = item.getActionListeners();
        for (int k = 0; k < actionListeners.length; k++)
        {
            clonedItem.addActionListener(actionListeners[k]);
            if (actionListeners[k] instanceof Command)
            {
                Command command = (Command) actionListeners[k];
                command.attachWidget(clonedItem);
            }
        }

        KeyStroke keystroke = item.getAccelerator();
        if (keystroke != null)
        {
            clonedItem.setAccelerator(keystroke);
        }
    }

    /**
     * False in customize mode; otherwise true when the session was started by the frontend or
     * carries an initial code.
     */
    public boolean isStartedByFrontend()
    {
        return !m_customize 
            && (getStartupSession().isStartedByFrontend() 
                || getStartupSession().getInitialCode()!=null);
    }

    /**
     * Returns true if a shortcut for this form is possible.
     * Composite children and satellites ask their parent form; forms whose
     * startup session has a parent ID get no shortcut.
     * @return true if a shortcut for this form is possible;
     */
    public boolean isShortcutPossible()
    {
        if (!isStartedByFrontend())
        {
            return false;
        }
        if (getParentForm() != null && (isCompositeChild() || isSatellite()))
        {
            return getParentForm().isShortcutPossible();
        }
        if (getStartupSession() != null && getStartupSession().getParentID() != null)
        {
            return false;
        }
        
        return true;
    }
    
    /**
     * Returns true if screen capture is enabled for this form, false otherwise.
     * Composite children and satellites always return false.
     * @return true if page screen capture is enabled, false otherwise
     */
    public boolean isScreenCapturePageEnabled()
    {
        if (isCompositeChild() || isSatellite())
        {
            return false;
        }
        return super.isScreenCapturePageEnabled();
    }
    
    /**
     * Returns a shortcut item for this form.
     * Composite children and satellites return the item of their parent form.
     * @return the shortcut item.
     */
    public ShortcutItem getShortcutItem(boolean a_forInfor10Workspace)
    {
        if (isCompositeChild() || isSatellite())
        {
            return getParentForm().getShortcutItem(a_forInfor10Workspace);
        }
        return super.getShortcutItem(a_forInfor10Workspace);
    }
    
    /**
     * This method hides the selected component.
     * A confirm(&quot;Continue Mandatory?&quot;) is displayed if necessary.
     */
    protected void hideSelectedComponent(final XWidget a_component)
    {
        if (a_component != null)
        {
            if (a_component.getMandatory())
            {
                final Runnable onYes = new Runnable()
                {
                    public void run()
                    {
                        requestHideComponent(a_component);
                    }
                };
                
                // The hide request is sent only when the user answers yes to the mandatory-field
                // warning; any other answer drops it.
                ModalDialog.showQuestion(getFramework(), getFramework().getResource("CUSTOMIZE.mandatorywarning"), getFramework().getResource("WT_APPLPOPUP_HIDEFIELD.text"), onYes);
            }
            else
            {
                requestHideComponent(a_component);
            }
        }
    }
    
    /**
     * Asks the backend, under this session's PID, to hide the widget's field by its field name
     * through a personalization request.
     */
    private void requestHideComponent(XWidget a_widget)
    {
        m_four4GLSessionHandler.handleRequest(new FormPersonalize(m_four4GLSessionHandler.getPID(),
                a_widget.getFieldName()));
    }

    /**
     * Cut for text components in the popup. The selected text is read before cut() removes it and
     * is then put on the system clipboard again with this action as owner. Enabled only for
     * editable, enabled, focusable components that have a selection.
     */
    class CutAction
        extends AbstractAction
        implements ClipboardOwner
    {
        JTextComponent comp;

        public CutAction(JTextComponent a_comp)
        {
            super(getFramework().getResource("WT_TXTPOPUP_CUT.text"));
            comp = a_comp;
        }

        public void actionPerformed(ActionEvent e)
        {
            String selectedText = comp.getSelectedText();
            comp.cut();
            // we must set the selected text to the clip too 
    
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            StringSelection stringSelection = new StringSelection(selectedText);
            clipboard.setContents(stringSelection, this);
        }

        public boolean isEnabled()
        {
            return (comp.isEditable() && comp.isEnabled() && comp.isFocusable() &&
                (comp.getSelectedText() != null));
        }

        public void lostOwnership(Clipboard arg0, Transferable arg1)
        {
        } // lostOwnership

    }

    /**
     * replaceSelection(null) removes the selected text without touching the clipboard.
     */
    class DeleteAction
        extends AbstractAction
    {
        JTextComponent comp;

        public DeleteAction(JTextComponent a_comp)
        {
            super(getFramework().getResource("WT_TXTPOPUP_DELETE.text"));
            comp = a_comp;
        }

        public void actionPerformed(ActionEvent e)
        {
            comp.replaceSelection(null);
        }

        public boolean isEnabled()
        {
            return (comp.isEditable() && comp.isEnabled() && comp.isFocusable() &&
                (comp.getSelectedText() != null));
        }

    }

    /**
     * Copy with no selection copies the whole text, since selectAll runs first. Unlike the other
     * text actions it is always enabled.
     */
    class CopyAction
        extends AbstractAction
        implements ClipboardOwner
    {
        JTextComponent comp;

        public CopyAction(JTextComponent a_comp)
        {
            super(getFramework().getResource("WT_TXTPOPUP_COPY.text"));
            comp = a_comp;
        }

        public void actionPerformed(ActionEvent e)
        {
            if (comp.getSelectedText() == null)
                comp.selectAll();

            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            StringSelection stringSelection = new StringSelection(comp.getSelectedText());
            clipboard.setContents(stringSelection, this);
        }

        public boolean isEnabled()
        {
            return true;
        }

        public void lostOwnership(Clipboard arg0, Transferable arg1)
        {
        } // lostOwnership

    }

    /**
     * Enabled only when the component is enabled, focusable and holds some text.
     */
    class SelectAllAction
        extends AbstractAction
    {
        JTextComponent comp;

        public SelectAllAction(JTextComponent a_comp)
        {
            super(getFramework().getResource("WT_TXTPOPUP_SELECTALL.text"));
            comp = a_comp;
        }

        public void actionPerformed(ActionEvent e)
        {
            comp.selectAll();
        }

        public boolean isEnabled()
        {
            return (comp.isEnabled() && comp.isFocusable() && (comp.getText().length() > 0));
        }

    }

    /**
     * Asks the image widget to send its delete request; enabled only while the widget is enabled
     * and holds an image.
     */
    class DeleteImageAction
        extends AbstractAction
    {
        private final XImage m_image;

        public DeleteImageAction(XImage a_comp)
        {
            super(getFramework().getResource("WT_IMGPOPUP_DELETE.text"));
            m_image = a_comp;
        }

        public void actionPerformed(ActionEvent e)
        {
            m_image.sendDeleteImage();
        }

        public boolean isEnabled()
        {
			return (m_image.isEnabled() && m_image.hasImage());
        }

    }

    /**
     * Fills the context menu by where the click happened. Inside a grid it adds copies of session
     * menu entries (when a menu bar exists outside the common UI), the subclass hook and the text
     * actions, and returns isShortcutPossible(). A text component outside a grid gets the text
     * actions and true; a label inside an XImage gets only the delete-image action and false;
     * anything else adds nothing and returns true.
     */
    protected boolean constructPopupMenu(JPopupMenu popupMenu, Component sourceComponent)
    {
        // if our source component is within the grid, add the session menu options 
        // from the WT menubar to the context menu - if we are not
        // running inside CUFI
		Component parent = sourceComponent;
        // Walks up the parents until a grid or this form is reached; the source must lie inside
        // this form for the walk to end.
        while (!(parent instanceof XGrid) && !parent.equals(this))
        {
            parent = parent.getParent();
        }
		
        boolean sourceIsGridComponent = parent instanceof XGrid;
        if (sourceIsGridComponent)
        {
            if (hasMenu() && !getFramework().getWebtop().inCommonUI())
            {
                addSessionPopUpOptions(popupMenu);
            }
		
            // hook for subclasses
            addGridRowContextMenuOptions(popupMenu);
	
            // do our own thing here too
            if (sourceComponent instanceof JTextComponent)
            {
                JTextComponent tc = (JTextComponent)sourceComponent;
                // Cut, paste, delete and select-all need the component to own the focus; copy is
                // offered without it.
                if (sourceComponent.hasFocus())
                {
                    popupMenu.add(new CutAction(tc));
                }
                popupMenu.add(new CopyAction(tc));
                if (sourceComponent.hasFocus())
                {
                    popupMenu.add(new PasteAction(tc));
                    popupMenu.add(new DeleteAction(tc));
                    popupMenu.add(new SelectAllAction(tc));
                    popupMenu.addSeparator();
                }
            }
            return isShortcutPossible();
        }
        else if (sourceComponent instanceof JTextComponent)
        {
            JTextComponent tc = (JTextComponent)sourceComponent;
            if (sourceComponent.hasFocus())
            {
                popupMenu.add(new CutAction(tc));
            }
            popupMenu.add(new CopyAction(tc));
            if (sourceComponent.hasFocus())
            {
                popupMenu.add(new PasteAction(tc));
                popupMenu.add(new DeleteAction(tc));
                popupMenu.add(new SelectAllAction(tc));
            }
            popupMenu.addSeparator();
        }
        else if (sourceComponent instanceof JLabel)
        {
            // if it's within a XImage, add the delete image option only
            for (parent = sourceComponent.getParent();
                parent != null && !parent.equals(this); parent = parent.getParent())
            {
                if ((Object)parent instanceof XImage)
                {
                    XImage xc = (XImage)(Object)parent;
                    popupMenu.add(new DeleteImageAction(xc));
                    return false;
                }
            }
        }

        return true;
    }

    protected void addGridRowContextMenuOptions(JPopupMenu a_popupMenu)
    {
        // subclasses may add their own items here
    }

    /**
     * Each copied submenu is preceded by a separator and the block ends with one; entries missing
     * from the menu bar arrive as null and are skipped.
     */
    private void addSessionPopUpOptions(JPopupMenu a_popupMenu)
    {
        for (JMenuItem menuItem : createSessionPopUpOptions())
        {
            if (menuItem != null)
            {
                // sub menus are preceded by a separator
                if (menuItem instanceof JMenu)
                {
                    a_popupMenu.addSeparator();
                }
                a_popupMenu.add(menuItem);
            }
        }
        a_popupMenu.addSeparator();
    }

    /**
     * Create a list of pop-up options, based on options found in the menu of the form
     * 
     * @return a list of menu options
     */
    private List<JMenuItem> createSessionPopUpOptions()
    {
        // Fixed order: the open and delete items, then the SENDTO, TEXT and SPECIFIC submenus,
        // with null wherever the menu bar lacks the entry.
        List<JMenuItem> sessionOptions = new ArrayList<JMenuItem>();

        sessionOptions.add(copyMenuSubtree(false, "file.open"));
        sessionOptions.add(copyMenuSubtree(false, "edit.delete"));
        sessionOptions.add(copyMenuSubtree(true, "SENDTO"));
        sessionOptions.add(copyMenuSubtree(true, "TEXT"));
        sessionOptions.add(copyMenuSubtree(true, "SPECIFIC"));

        return sessionOptions;
    }


    /**
     * Add menu items for setting 4gl session customizations to the given popup 
     * menu.
     * 
     * @param popupMenu the menu to add the items to
     */
    protected void addAdditionalGridHeaderPopupMenuItems(JPopupMenu popupMenu)
    {
        // we don't allow filtering in customization mode
        if (!isInCustomizeMode() && m_datasource.getERPCommands().CMD_VIEW_GRIDFILTER.isEnabled())
        {
            // The filter checkbox mirrors the grid-filter command's selected state, and the
            // direct-filter and match-case toggles appear only while that filter is on; in the
            // common UI no filter items are added at all.
            boolean showFilter = m_datasource.getERPCommands().CMD_VIEW_GRIDFILTER.isSelected();
            JCheckBoxMenuItem popupItem = new JCheckBoxMenuItem();

            if (!getFramework().getWebtop().inCommonUI())
            {
                // filter (on/off)
                popupItem = new JCheckBoxMenuItem();
                popupItem.setText(getFramework().getResource("CMD_VIEW_GRIDFILTER.text"));
                popupItem.setToolTipText(getFramework().getResource("CMD_VIEW_GRIDFILTER.tooltip"));
                popupItem.setSelected(showFilter);
                popupItem.addActionListener(m_datasource.getERPCommands().CMD_VIEW_GRIDFILTER);
				if(Webtop.inGuiTestMode()){
					popupItem.setName(getTestId()+"_pi_ch_gridFilter");
				}                
                popupMenu.add(popupItem);

                // only add the items below, if the filter is on
                if (showFilter)
                {
                    // toggle direct filtering
                    Command toggleDirectFiltering = getToggleDirectFilterCommand();
                    popupItem = new JCheckBoxMenuItem();
                    popupItem.setText(toggleDirectFiltering.getText());
                    popupItem.setToolTipText(toggleDirectFiltering.getTooltip());
                    popupItem.setSelected(toggleDirectFiltering.isSelected());
                    popupItem.addActionListener(toggleDirectFiltering);
		    if(Webtop.inGuiTestMode()){
			popupItem.setName(getTestId()+"_pi_ch_toggleDirectFiltering");
		    }
                    popupMenu.add(popupItem);

                    // match case, if supported by the back end
                    if (((Backend)getBackend()).isFilterMatchCaseSupported())
                    {
                        Command toggleMatchCase = getToggleMatchCaseCommand();
                        popupItem = new JCheckBoxMenuItem();
                        popupItem.setText(toggleMatchCase.getText());
                        popupItem.setToolTipText(toggleMatchCase.getTooltip());
                        popupItem.setSelected(toggleMatchCase.isSelected());
                        popupItem.addActionListener(toggleMatchCase);
			if(Webtop.inGuiTestMode()){
						popupItem.setName(getTestId()+"_pi_ch_toggleMatchCase");
			}                        
                        popupMenu.add(popupItem);
                    }
                }
            }
        }

        // customize number of rows
        if (((Backend)getBackend()).numGridRowsBasedOnFixedNumber()
            && !m_startupSession.getMode().equals(SessionMode.ZOOM_FORM))
        {
            JMenuItem popupItem = new JMenuItem();
            popupItem.setText(getFramework().getResource("CMD_CUSTOMIZE_NUMROWS"));
            popupItem.setToolTipText(getFramework().getResource("CMD_CUSTOMIZE_NUMROWS_TOOLTIP"));
            popupItem.addActionListener(new Command(this, "onCustomizeNumberOfRows"));
	    if(Webtop.inGuiTestMode()){
			popupItem.setName(getTestId()+"_pi_ch_onCustomizeNumberOfRows");
	    }
            
            popupMenu.add(popupItem);
        }
    }

    /**
     * Create the popup menu for the filter button of the grid core
     * 
     * @param a_showFilter is filtering currently enabled?
     * @return the menu to show at the filter button
     */
    private JPopupMenu createFilterPopupMenu(boolean a_showFilter)
    {
        // A FILTER submenu in the menu bar is reused as is, so the grid button and the menu bar
        // show the same popup menu; only without it is a new menu built.
        JMenu filterMenu = getMenu("FILTER");
        
        if (filterMenu != null)
        {
        	return filterMenu.getPopupMenu();        		
        }
        
        JMenu popupMenu = new JMenu();
        
        JMenuItem popupItem;

        CommandsERP commands = m_datasource.getERPCommands();

        // if easy filter is linked, add these entries
        // incl. a separator
        if (((Backend)getBackend()).isEasyFilterLinked())
        {
            // filter-session
            popupItem = new JMenuItem();
            popupItem.setText(getFramework().getResource("CMD_FILTER_SESSION.text"));
            popupItem.setToolTipText(getFramework().getResource("CMD_FILTER_SESSION.tooltip"));
            popupItem.addActionListener(commands.CMD_VIEW_FILTER);
            popupMenu.add(popupItem);

            // filter-save
            popupItem = new JMenuItem();
            popupItem.setText(getFramework().getResource("CMD_FILTER_SAVE.text"));
            popupItem.setToolTipText(getFramework().getResource("CMD_FILTER_SAVE.tooltip"));
            popupItem.addActionListener(commands.CMD_FILTER_SAVE);
            popupItem.setEnabled(commands.CMD_FILTER_SAVE.isEnabled());
            popupMenu.add(popupItem);

            popupMenu.addSeparator();

            //clear filter
            if (isFilterActive())
            {
                popupItem = new JMenuItem();
                popupItem.setText(getFramework().getResource("CMD_FILTER_CLEAR.text"));
                popupItem.setToolTipText(getFramework().getResource("CMD_FILTER_CLEAR.tooltip"));
            }
            else
            {
                popupItem = new JCheckBoxMenuItem();
                popupItem.setText(getFramework().getResource("CMD_FILTER_CLEAR.text"));
                popupItem.setToolTipText(getFramework().getResource("CMD_FILTER_CLEAR.tooltip"));
                popupItem.setSelected(true);
            }
        }
        else
        {
            //clear filter
            popupItem = new JMenuItem();
            popupItem.setText(getFramework().getResource("CMD_FILTER_CLEAR.tooltip"));
            popupItem.setToolTipText(getFramework().getResource("CMD_FILTER_CLEAR.tooltip"));
        }
        // The clear item follows the clear command's enabled state in both layouts.
        popupItem.setEnabled(commands.CMD_FILTER_CLEAR.isEnabled());
        popupItem.addActionListener(commands.CMD_FILTER_CLEAR);
        popupMenu.add(popupItem);

        // add dynamic filter items
        if (((Backend)getBackend()).isEasyFilterLinked())
        {
            // Each saved filter becomes an item that calls filterActivate with that Filter; the
            // active one is a checked checkbox, the others plain items.
            if (m_filters != null)
            {
                for (Filter filter : m_filters)
                {
                    String filterName=filter.getDescription();

                    if (filter.equals(m_activeFilter))
                    {
                        popupItem = new JCheckBoxMenuItem();
                        popupItem.setText(filterName);
                        popupItem.setToolTipText(filterName);
                        popupItem.setSelected(true);
                    }
                    else
                    {
                        popupItem = new JMenuItem();
                        popupItem.setText(filterName);
                        popupItem.setToolTipText(filterName);
                    }
                    popupItem.addActionListener(new Command(this, "filterActivate",
                        new Object[] { filter }));
                    popupMenu.add(popupItem);
                }
            }
            popupMenu.addSeparator();
        }

        // view filter
        popupItem = new JCheckBoxMenuItem();
        popupItem.setText(getFramework().getResource("CMD_VIEW_GRIDFILTER.text"));
        popupItem.setToolTipText(getFramework().getResource("CMD_VIEW_GRIDFILTER.tooltip"));
        popupItem.setSelected(a_showFilter);
        popupItem.addActionListener(commands.CMD_VIEW_GRIDFILTER);
        popupMenu.add(popupItem);

        // toggle direct filtering
        Command toggleDirectFiltering = getToggleDirectFilterCommand();
        popupItem = new JCheckBoxMenuItem();
        popupItem.setText(toggleDirectFiltering.getText());
        popupItem.setToolTipText(toggleDirectFiltering.getTooltip());
        popupItem.addActionListener(toggleDirectFiltering);
        toggleDirectFiltering.attachWidget(popupItem);
        popupMenu.add(popupItem);
        
        // match case, if supported by the back end
        if (((Backend)getBackend()).isFilterMatchCaseSupported())
        {
            // toggle match case
            Command toggleMatchCase = getToggleMatchCaseCommand();
            popupItem = new JCheckBoxMenuItem();
            popupItem.setText(toggleMatchCase.getText());
            popupItem.setToolTipText(toggleMatchCase.getTooltip());
            popupItem.addActionListener(toggleMatchCase);
            toggleMatchCase.attachWidget(popupItem);
            popupMenu.add(popupItem);
        }
        
        popupMenu.applyComponentOrientation(getFramework().getComponentOrientation());
        
        // The menu is built as a JMenu to use its item API; its popup menu is what gets returned.
        return popupMenu.getPopupMenu();
    }

    /**
     * Set the given filter to be the new active filter.
     * 
     * @param filterName name of the filter to activate; public filters end with "~~~"
     */
    public void filterActivate(String filterName)
    {
    	// A trailing ~~~ marks a public filter and is removed, so Orders~~~ activates the public
    	// filter Orders and Orders the private one.
    	boolean filterPublic=filterName.endsWith("~~~");
    	if (filterPublic)
    		filterActivate(new Filter(filterName.substring(0,filterName.lastIndexOf("~~~")),filterPublic));
    	else
    		filterActivate(new Filter(filterName,filterPublic));
    		
    }
       
    public void filterActivate(Filter filter)
    {
    	// Only a different filter goes to the backend; choosing the active one again just checks
    	// its menu item again, since clicking a checkbox item toggles it off.
    	if (!filter.equals(m_activeFilter))
        {
            m_four4GLSessionHandler.onFilterActivate(filter.m_name, filter.m_public);
        }
        else
        {
            checkMenuItem("filter." + m_activeFilter.getCommandId(), true);
        }
    }

    public void clearActiveFilterSelection()
    {
    	clearActiveFilterSelection(m_activeFilter);
    }
    
    /**
     * Unselect the given active filter in the menu
     */
    public void clearActiveFilterSelection(Filter activeFilter)
    {
        // unselect a previous active filter
        if (((Backend)getBackend()).isEasyFilterLinked() && activeFilter != null)
        {
        	// The menu id is the filter's command id, with filter. in front outside the common UI
        	// and any trailing ~~~ removed; for example public Orders gives filter.Orders, or
        	// Orders in the common UI.
        	String filterCommandId = 
				getFramework().getWebtop().inCommonUI()? 
					activeFilter.getCommandId(): 
					"filter." + activeFilter.getCommandId();
			filterCommandId = filterCommandId.endsWith("~~~")?
				filterCommandId.substring(0,filterCommandId.lastIndexOf("~~~")):
				filterCommandId;
			checkMenuItem(filterCommandId, false);
        }
    }
    
    /**
     * Request a filter clearing on the 4GL side
     */
    public void filterClear()
    {
        // clearing an active filter is redirected to onFilterDeactivate
        if (((Backend)getBackend()).isEasyFilterLinked())
        {
            if (m_activeFilter != null)
            {
                // unselect a previous active filter
                clearActiveFilterSelection();
                // select "clear filter (session)" in menu
                checkMenuItem("filter.clear", true);
                m_four4GLSessionHandler.onFilterDeactivate();
            }
            else
            {
                // No filter-action necessary; just ensure the menu is correct
                checkMenuItem("filter.clear", true); // select "clear filter"
            }
        }
        else
        {
            // If easy filter is not supported, just clear the filter                         
            FormFilter req = new FormFilter(m_four4GLSessionHandler.getPID(), "");
            m_four4GLSessionHandler.handleRequest(req);
        }
				
        // reset the active filter
        if (m_activeFilter != null)
        {
            // When a filter was active, local state is reset after the backend request on either
            // path: the data source loses its active filter and its filter state is set to false.
            m_activeFilter = null;
            // notify the data source that no filter is active
            m_datasource.handleActiveFilter(null);

            m_datasource.setFilterState(false);
        }
    }

    /**
     * Show the filter save dialog
     * 
     * @param a_defaultDesc the description to propose as a default.
     *   if null, the description of the active filter's command is used  
     */
    public void filterSave(String a_defaultDesc)
    {
        // With no description given, the default is the description of the active filter's
        // command. No active filter, or a name equal to NO_FILTER_ACTIVE, looks up the command for
        // an empty name, and a missing command gives an empty default.
        String defaultDesc = a_defaultDesc;
        if (defaultDesc == null)
        {
            final String NO_FILTER_ACTIVE = "!#@$";

            String filterName = (m_activeFilter != null)
                && !NO_FILTER_ACTIVE.equals(m_activeFilter.m_name)
                    ? m_activeFilter.m_name
                    : "";
            Command command = getDataSource().getCommand(
                getFramework().getWebtop().inCommonUI() ? filterName : "filter." + filterName);
            defaultDesc = (command == null) ? "" : command.getDescription();
        }
        FilterSaveDialog dlg = new FilterSaveDialog(defaultDesc);
        dlg.setTabPage(getFramework().getWorkbook().getSelectedTabPage());
        dlg.showModal();
    }

    /**
     * Invoke onClose in the 4GL
     */
    public void onBeforeClose()
    {
    	// do not ask 4GL to close web part session if in web part mode
		if (!getFramework().getWebtop().isWebPartApplet() || 
			(getFramework().getWebtop().isWebPartApplet() && 
				!getFramework().getWebtop().getWebPartSessionID().equals(m_four4GLSessionHandler.getPID())))
		{
            // The condition comes down to: not a web-part applet, or this session is not the web
            // part's own session, which is left open. Unregistering from the refresh timer stops
            // further refreshes for this session.
            m_four4GLSessionHandler.onClose();
 
	        // unregister from the refresh timer if it exists
            if (m_refreshTimer != null)
            {
                m_refreshTimer.unRegisterSession(m_startupSession.getID());
            }
    	}
    }

    /**
     * Notify the close listeners, also those of the internal forms of the
     * session handler.
     */
    public void notifyCloseListeners()
    {
        super.notifyCloseListeners();
        if (m_four4GLSessionHandler != null)
        {
            m_four4GLSessionHandler.notifyCloseListenersForInternalForms();
        }
    }

    /**
     * Clean up on form close receiving a close event
     */
    public void onClose()
    {
        // remove the focus traversal policy
		if (m_formContainer != null && m_formContainer.getInternalFrame() != null)
			m_formContainer.getInternalFrame().setFocusTraversalPolicy(null);
			
        // The focus policy is removed before the superclass closes the form; a combined slave then
        // takes its top-level container out of the parent's top-level container.
        super.onClose();
        if (isBaanIVCombinedSlaveForm())
        {
            ERPForm parent = (ERPForm)getParentForm();
            parent.getTopLevelContainer().remove(getTopLevelContainer());
        }
    }

    public void close()
    {
        super.close();
    }

    /**
     * Close the session when the form is being replaced with another form in 
     * the same window
     */
    public void replacedFormClose()
    {
        m_four4GLSessionHandler.close();
    }

    /**
     * Show the dialog to customize the toolbar
     */
    public void onCustomizeToolbar()
    {
        // The dialog is filled from the form's TOOLBAR command vector, including its separator
        // entries.
        CustomizeToolbarDialog dlg =
            new CustomizeToolbarDialog(getFramework(), "erp", getFormCode(),
                getCustomizationsSessionMode(), getDynamicIndex());
        dlg.setTabPage(getFramework().getWorkbook().getSelectedTabPage());
        dlg.populate(getCommands("TOOLBAR").elements());
        dlg.showModal();
    }

    /**
     * Show the dialog to customize the menubar.
     */
    public void onCustomizeMenu()
    {
        CustomizeMenuDialog dlg =
            new CustomizeMenuDialog(getFramework(), "erp", getFormCode(),
                getCustomizationsSessionMode(), getDynamicIndex());
        dlg.setTabPage(getFramework().getWorkbook().getSelectedTabPage());
        // The dialog gets the form and the tab id last passed to setTabMenu, which is null before
        // any tab change.
        dlg.populate(this, m_activeTabId);
        dlg.showModal();
    }

    /**
     * Show the dialog for modifying the maximum number of rows.
     */
    public void onCustomizeNumberOfRows()
    {
        CustomizeNumRowsDialog dlg = new CustomizeNumRowsDialog();
        dlg.setTabPage(getFramework().getWorkbook().getSelectedTabPage());
        dlg.showModal();
    }

    private String getCustomizationsSessionMode()
    {
        // the satellite session mode is treated as the overview mode for
        // customizations, unless satellite customizations are supported
        String mode = getModeAsString();
        if (!((Backend)getBackend()).supportsCUFISatellite() && "satellite".equals(mode))
        {
            mode = "OVERVIEW";
        }
        return mode;
    }

    public AbstractFormWidget getParentForm()
    {
        // The parent form is the form of the handler's parent session; top-level sessions give
        // null.
        FourGLSessionHandler parentApp = m_four4GLSessionHandler.getParent();
        if (parentApp != null)
        {
            return parentApp.getForm();
        }
        return null;
    }

    /**
     * @return the 4GL session handler associated with this form
     */
    public FourGLSessionHandler getFourGLSessionHandler()
    {
        return m_four4GLSessionHandler;
    }

    public String getTitleForTab()
    {
    	// An empty or missing title is replaced in place with ..., so later calls see ... as the
    	// title too.
    	if (m_title == null || m_title.length() == 0)
    	{
            m_title = "...";
        }
                
    	return m_title;
    }
	
	/**
	 * Used when the backend is the focus master. Returning null for next, previous, first and last
	 * leaves Swing no component to move focus to, so moves come from the backend through the up
	 * and down bindings set in initialize.
	 */
	private class FocusMasterFocusTraversalPolicy extends FocusTraversalPolicy
	{
		public FocusMasterFocusTraversalPolicy()
		{
			super();
		}

		public Component getComponentAfter(Container arg0, Component arg1)
		{
			return null;
		}

		public Component getComponentBefore(Container arg0, Component arg1)
		{
			return null;
		}

		public Component getDefaultComponent(Container arg0)
		{
			Component comp = getFocusManager().getCurrentFocusOwner();
			//Without a current focus owner a text form falls back to its text pane.
			if (comp == null && ERPForm.this instanceof TextForm)
			{
				comp = ((TextForm)ERPForm.this).getTextPane();
				if (!comp.isFocusable() || !comp.isEnabled())
				{
					comp = null;
				}
			}
			return comp;
		}

		public Component getFirstComponent(Container arg0)
		{
			return null;
		}

		public Component getLastComponent(Container arg0)
		{
			return null;
		}
	}
	
	
	
	/**
	 * The title plus, when the backend shows the current view and the form is indexed dynamically,
	 * the current index name; for example Orders (View: By date), if the resource text is View.
	 */
	public String getTitleForHeader()
	{
		StringBuilder titleForHeader = new StringBuilder();
		if (m_title != null)
		{
			titleForHeader.append(m_title);
		}
		if (((Backend)getBackend()).isShowCurrentViewInTitle() && isIndexedDynamically())
		{
			if (m_currentIndexName != null && m_currentIndexName.length() > 0)
			{
				titleForHeader.append(" (").append(getFramework().getResource("ERPFORM_CURRENTVIEW")).append(": ").append(m_currentIndexName).append(")");
			}
		}
		return titleForHeader.toString();
	}

	public String getShortTooltipForTab()
	{
		return m_four4GLSessionHandler.getShortTitle();
	}

	/**
	 * Builds parent title/title (view) (session code) [company]. The company is padded to three
	 * digits: parent Sales, title Orders, code abc and company 7 give Sales/Orders (abc) [007]. An
	 * empty company drops the brackets.
	 */
	public String getTooltipForTab()
	{
		StringBuilder tooltipForTab = new StringBuilder();
		AbstractFormWidget parent = getParentForm();
		if (parent != null)
		{
			tooltipForTab.append(parent.getTitle()).append("/");
		}
		tooltipForTab.append(m_title);
		if (isIndexedDynamically())
		{
			if (m_currentIndexName != null && m_currentIndexName.length() > 0)
			{
				tooltipForTab.append(" (").append(getFramework().getResource("ERPFORM_CURRENTVIEW")).append(": ").append(m_currentIndexName).append(")");
			}
		}
		tooltipForTab.append(" (").append(m_four4GLSessionHandler.getSessionCode()).append(")");
		String company = m_four4GLSessionHandler.getCompanyNr();
		if (company.length() > 0) {
			tooltipForTab.append(" [");
			if (company.length() == 3) {
				tooltipForTab.append(company);
			} else if (company.length() == 2) {
				tooltipForTab.append("0").append(company);
			} else if (company.length() == 1) {
				tooltipForTab.append("00").append(company);
			}
			tooltipForTab.append("]");
		}
		return tooltipForTab.toString();
	}

	/**
	 * Customize mode shows no company color; otherwise the handler's color string is returned, in
	 * the decimal form that getCompanyColor parses.
	 */
	public String getColorForHeader(){
	    if (m_customize){
			return null;
		}else{
			return m_four4GLSessionHandler.getCompanyColor();
		}
	}	

	public String getColorForTab(){
	    if (m_customize){
			return null;
		}else{
			return m_four4GLSessionHandler.getCompanyColor();
		}
	}	

	public void setShowStacked(boolean a_showStacked){
		m_showStacked = a_showStacked;
	}
	
	/**
	 * Unless forced by setShowStacked, a form is stacked when it is a modal child session, or when
	 * it runs the backend's change-company session, compared by session code without regard to
	 * case.
	 */
	public boolean getShowStacked(){
	    if (!m_showStacked){
			return (m_four4GLSessionHandler.getParent() != null && m_four4GLSessionHandler.isModal())||(m_four4GLSessionHandler._backend.getChangeCompanySessionCode().equalsIgnoreCase(getFourGLSessionHandler().getSessionCode()));
	    }
	    return m_showStacked;
	}

	/** 
 	 * If true always show as modal, otherwise as non-modal.
 	 */
	public boolean getShowStackedModal(){
		return (getShowCurrent()==2);
	}
	
	public boolean getShowMaximizedIfShownStacked(){
		return m_satelliteTabWidget != null;
	}
	
	/**
	 * Return codes: 1 stacked and non-modal, 2 stacked and modal, 5 combined slave, 0 otherwise. A
	 * stacked session is shown modal when its startup state is 0 or when it is the change-company
	 * session; for example a stacked state-1 session that is not the change-company one gives 1.
	 */
	public short getShowCurrent(){
	    if (getShowStacked()) {
			if (m_startupSession.getState()!=0 
			    && !m_four4GLSessionHandler._backend.getChangeCompanySessionCode().equalsIgnoreCase(getFourGLSessionHandler().getSessionCode())){
				return 1;
			}
			return 2;  //show modal
	    } else if (isBaanIVCombinedSlaveForm()) {
			return 5;
	    } else {
			return 0;
		}
	}
	
	public boolean getEnableClose(){
		return true;
	}
	
	/**
	 * Looks up help ids for one field of this session from the backend registered under erp.
	 */
	public String[] getHelpId(String fieldName) {
		Backend backend = (Backend)getFramework().getBackend("erp");
		return backend.getHelpId(m_four4GLSessionHandler.getSessionCode(), fieldName);
	}

	/**
	 * When the backend supports a tuple count, a form with at least one grid gets no scroll pane,
	 * and each XGrid first tells the data source how many records to create. With no grid, or
	 * without that support, the scroll pane is used.
	 */
	protected boolean needScrollPane(){
		boolean needScrollPane = true;
		if (((Backend)getBackend()).supportsNumberOfTuples()){
			boolean hasGrid = m_datasource.getGrids().size() > 0;
			if (hasGrid){
				Iterator<IDataSourceRowListener> grids = m_datasource.getGrids().values().iterator();
				while (grids.hasNext()){
					IDataSourceRowListener listener = grids.next();
					if (listener instanceof XGrid){
						XGrid grid = (XGrid)listener;
						grid.tellDataSourceTheNumberOfRecordsToCreate();
					}
				}
			}
			needScrollPane = !hasGrid;
		}
		return needScrollPane;
	}
	
	/**
	 * A composite child without grids runs the command on a sibling child that has one, found
	 * through the composite controller; the command runs only when present and enabled.
	 */
	private void executeOnGrid(String a_commandId) {
		DataSource dataSource = getFourGLSessionHandler().getDataSource();
		if (isCompositeChild() && dataSource.getGrids().size()==0)
		{
			CPSInfo child = ((CPSController)m_four4GLSessionHandler.getParent().m_form).getCPSChildWithGrid();
			if(child != null)
					dataSource = child.getForm().getDataSource();
		}

		if (dataSource!=null) {
			Command command = dataSource.getCommand(a_commandId);
			if (command!=null && command.isEnabled()) {
				command.execute(null);
			}
		}
	}
	
	/**
	 * Lays out the form and wires it up: the top-level container with or without a scroll pane,
	 * the footer, the customize button, the focus policy and manager, pending sessions, the
	 * handler and the active tab, then all key bindings, and finally the superclass. The top-level
	 * container and the data source must be set before this runs.
	 */
	public void initialize(){
		if (m_topLevelContainer != null)
		{
			boolean needScrollPane = needScrollPane();
			if (!needScrollPane)
			{
				add(m_topLevelContainer, BorderLayout.CENTER);
			}
			else
			{
				// This layout reports the container's preferred size to the scroll pane, so it
				// scrolls when the viewport is smaller, while layoutContainer stretches the
				// container over whatever size the panel actually gets.
				LayoutManager simpleLayout = new LayoutManager2() {

					public void removeLayoutComponent(Component comp) {
					}

					public Dimension preferredLayoutSize(Container parent) {
						return new Dimension(m_topLevelContainer.getPreferredSize().width,m_topLevelContainer.getPreferredSize().height);
					}

					public Dimension minimumLayoutSize(Container parent) {
						return preferredLayoutSize(parent);
					}

					public void layoutContainer(Container parent) {
						m_topLevelContainer.setBounds(0,0,parent.getWidth(),parent.getHeight());
					}

					public void addLayoutComponent(String name, Component comp) {
					}

					public Dimension maximumLayoutSize(Container target) {
						return preferredLayoutSize(target);
					}

					public void invalidateLayout(Container target) {
					}

					public float getLayoutAlignmentY(Container target) {
						return 0;
					}

					public float getLayoutAlignmentX(Container target) {
						return 0;
					}

					public void addLayoutComponent(Component comp,
							Object constraints) {
					}
					
				};
				
				JPanel panel = new JPanel();
				panel.applyComponentOrientation(getFramework().getComponentOrientation());
				panel.setLayout(simpleLayout);
				panel.add(m_topLevelContainer);
				m_scrollPane = LightScrollPane.createScrollPane(getFramework(), panel);
				// Only the backend for which isERPVersionBaanIV() holds gets wheel events here;
				// mouseWheelMoved turns them into record navigation when no vertical scroll bar
				// shows.
				if (((Backend)getBackend()).isERPVersionBaanIV()){
					m_scrollPane.addMouseWheelListener(this);
				}		
				add(m_scrollPane, BorderLayout.CENTER);
			}
		}
		
		JPanel panel = createApplicationFooter();
		if (panel != null){
			add(panel, BorderLayout.SOUTH);
			if (panel instanceof FormFooterStatusBar) m_footer = (FormFooterStatusBar)panel;
		}
		
		// Outside customize mode, and except for one fixed session code, the customize button
		// follows backend support, its icon shows whether the session is customized, and silent
		// messages follow the backend version.
		if (!m_customize && !"ttadv9593m000".equalsIgnoreCase(getFourGLSessionHandler().getSessionCode())){
			Session session = m_four4GLSessionHandler.getLastProcessedSessionData();
			setEnableCustomize(((Backend)getBackend()).supportsCUFI());   

			setShowCustomizedIcon(session != null && (session.customized()));
			//Only use the silent messages option on ERP versions Gemini and later
			setEnableSilentMessages(((Backend)getBackend()).isERPVersionGeminiOrLater());
		}

		// no customizing while already in customize mode
		if (m_customize) setEnableCustomize(false);
		
		// The form container must already be set here, since its internal frame receives the focus
		// policy.
		JInternalFrame  iframe = getFormContainer().getInternalFrame();

		//Focus policy to suit Focus Master requirements.
		if (((Backend)getBackend()).isFocusMaster()){
			iframe.setFocusTraversalPolicy(new FocusMasterFocusTraversalPolicy());

			//TODO: Magic strings
			getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "focusDown");
			Action focusDown =  new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					m_four4GLSessionHandler.moveFocus("DOWN");
				}
			};	
			getActionMap().put("focusDown", focusDown);

			//TODO: Magic strings
			getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "focusUp");
			Action focusUp =  new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					m_four4GLSessionHandler.moveFocus("UP");
				}
			};	
			getActionMap().put("focusUp", focusUp);
		}
		else if (!isCompositeChild() && !isSatellite())
		{
			ERPLNFocusTraversalPolicy policy = new ERPLNFocusTraversalPolicy(this, getFramework().isAccessibility());

			iframe.setFocusTraversalPolicy(policy);
		}
		
		// A focus master gets a new FocusManager with the true flag; composite children set none
		// here.
		if (((Backend)getBackend()).isFocusMaster()){
			setFocusManager(new FocusManager(getFramework()), true);
		}
		else if (isSatellite()){
			/* A satellite shares the FocusManager of its parent form.
			 */
			setFocusManager(getParentForm().getFocusManager(), false);
		}
		else if (!isCompositeChild())
		{
			setFocusManager(new FocusManager(getFramework()), false);
		}
		
		//handle pending sessions only if not in customize mode
		if (!m_customize) m_startupSession.handlePendingSessionList();
		
		m_four4GLSessionHandler.initialize();

		// The first active tab of the startup session picks the tab. Tab numbers are 1-based, so
		// tab 3 gives index 2, and no active tab gives 0.
		int tabId = 0;
		if (m_startupSession != null)
		{
			for (int i = 0; i < m_startupSession.getTabCount(); ++i)
			{
				if (m_startupSession.getTab(i).isActive())
				{
					tabId = m_startupSession.getTab(i).getNumber() - 1;
					break;
				}
			}
		}
		m_four4GLSessionHandler.updateTabSpecificCommands(tabId);
		
		InputMap keyMap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		ActionMap actionMap = getActionMap(); 
		
		//TODO: Magic strings
		keyMap.put(KeyStroke.getKeyStroke(isSatellite() ? "ctrl W" : "ctrl T"), isSatellite() ? "showtextsSAT" : "showtexts");
		actionMap.put(isSatellite() ? "showtextsSAT" : "showtexts", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (getFourGLSessionHandler().getDataSource().isTextManagementAllowed()) {
					if (hasMenu("TEXT")){
						popupCommands("TEXT", null);
					}
					else{
						getFourGLSessionHandler().onCommand("edit.text", new Integer(-1), null);
					}
				}
			}
		});
		
		// Common UI specific shortcut mapping 
		if (getFramework().getWebtop().inCommonUI()){
			
			//Control+O -> File Open (Filter)
			addSimpleCommandKeyMapping(keyMap, actionMap, "ctrl O", "file.open", m_datasource.getERPCommands().CMD_FILE_OPEN);
			
			//Ctrl+A -> Select All
			addSimpleCommandKeyMapping(keyMap, actionMap, "ctrl A", "selectAll", m_datasource.getERPCommands().CMD_EDIT_SELECTALL);
		}

		//Ctrl+P (Ctrl+K on a satellite) -> print
		keyMap.put(KeyStroke.getKeyStroke(isSatellite() ? "ctrl K" : "ctrl P"), isSatellite() ? "showprintsSAT" : "showprints");
		actionMap.put(isSatellite() ? "showprintsSAT" : "showprints", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (getFourGLSessionHandler().getDataSource().isPrintCommandAllowed()) {
					m_datasource.getERPCommands().CMD_FILE_PRINT.execute(null);
				}
			}
		});

		// Ctrl C runs the copy-to-clipboard command for NCRS sessions and asks the backend
		// otherwise.
		keyMap.put(KeyStroke.getKeyStroke("ctrl C"), "copytoClipboardByCtrlC");
		actionMap.put("copytoClipboardByCtrlC", new AbstractAction() {
			public void actionPerformed(ActionEvent e){
				if(m_startupSession.supportsNCRS())
				{
					m_datasource.getERPCommands().CMD_EDIT_COPY_TO_CLIPBOARD.execute(null);
				}
				else
				{
					getFourGLSessionHandler().onCopyToClipboardByCtrlC();
				}
			}
		});
		// Ctrl Q closes through onBeforeClose, so the backend is asked to close the session.
		if (getFramework().getWebtop().inCommonUI() && !isSatellite()){
			keyMap.put(KeyStroke.getKeyStroke("ctrl Q"), "closeFormByCtrlQ");
			actionMap.put("closeFormByCtrlQ", new AbstractAction() {
				public void actionPerformed(ActionEvent e){
					onBeforeClose();
				}
			});
		}
		//Add appropriate key mappings for tab navigation.
		if (m_satelliteTabWidget != null)
		{
			keyMap.put(KeyStroke.getKeyStroke("ctrl TAB"), "nextMMTTab");
			actionMap.put("nextMMTTab", new AbstractAction() {
				public void actionPerformed(ActionEvent e){
					((XTab.SingleSelectionModelExt)m_satelliteTabWidget.getModel()).selectNextTab();
				}
			});
			
			keyMap.put(KeyStroke.getKeyStroke("ctrl shift TAB"), "previousMMTTab");
			actionMap.put("previousMMTTab", new AbstractAction() {
				public void actionPerformed(ActionEvent e){
					((XTab.SingleSelectionModelExt)m_satelliteTabWidget.getModel()).selectPreviousTab();
				}
			});
		
		}
		else if (!isMMTForm())
		{
			keyMap.put(KeyStroke.getKeyStroke("ctrl TAB"), "nextTab");
			actionMap.put("nextTab", new AbstractAction() {
				public void actionPerformed(ActionEvent e){
					if (m_four4GLSessionHandler.hasTabs()) m_four4GLSessionHandler.nextTab();
				}
			});
			
			keyMap.put(KeyStroke.getKeyStroke("ctrl shift TAB"), "previousTab");
			actionMap.put("previousTab", new AbstractAction() {
				public void actionPerformed(ActionEvent e){
					if (m_four4GLSessionHandler.hasTabs()) m_four4GLSessionHandler.previousTab();
				}
			});
		}
		//Add appropriate key mappings for navigation of the data of an MMT
		if (isMMTForm())
		{
			keyMap.put(KeyStroke.getKeyStroke("ctrl HOME"), "viewfirstsat");
			actionMap.put("viewfirstsat", new AbstractAction() {
				public void actionPerformed(ActionEvent e){
					if (isSatellite())
					{
						//Execute view.first
						Command viewCommand = getFourGLSessionHandler().getDataSource().getERPCommands().CMD_VIEW_FIRST;
						if (viewCommand.isEnabled()) viewCommand.execute(null);
					}
					else
					{
						//Get the currently selected tab.
						XTab.SingleSelectionModelExt model = (XTab.SingleSelectionModelExt)m_satelliteTabWidget.getModel();
						XTab.TabPage page = m_satelliteTabWidget.getPageByOriginalIndex(model.getOriginalIndexOfSelectedPage());
						ERPForm form = (ERPForm)page.getForm();
						//Execute view.first
						Command viewCommand = form.getFourGLSessionHandler().getDataSource().getERPCommands().CMD_VIEW_FIRST;
						if (viewCommand.isEnabled()) viewCommand.execute(null);
					}
				}
			});
			
			keyMap.put(KeyStroke.getKeyStroke("ctrl END"), "viewlastsat");
			actionMap.put("viewlastsat", new AbstractAction() {
				public void actionPerformed(ActionEvent e){
					if (isSatellite())
					{
						//Execute view.last
						Command viewCommand = getFourGLSessionHandler().getDataSource().getERPCommands().CMD_VIEW_LAST;
						if (viewCommand.isEnabled()) viewCommand.execute(null);
					}
					else
					{
						//Get the currently selected tab.
						XTab.SingleSelectionModelExt model = (XTab.SingleSelectionModelExt)m_satelliteTabWidget.getModel();
						XTab.TabPage page = m_satelliteTabWidget.getPageByOriginalIndex(model.getOriginalIndexOfSelectedPage());
						ERPForm form = (ERPForm)page.getForm();
						//Execute view.last
						Command viewCommand = form.getFourGLSessionHandler().getDataSource().getERPCommands().CMD_VIEW_LAST;
						if (viewCommand.isEnabled()) viewCommand.execute(null);
					}
				}
			});
		}
		
		
		//Add appropriate key mappings for navigation of the data on a Zoom Form
		if (isZoom()||isSatellite()||isCompositeChild())
		{
			keyMap.put(KeyStroke.getKeyStroke("ctrl HOME"), "zoomscrollhome");
			actionMap.put("zoomscrollhome", new AbstractAction() {
				public void actionPerformed(ActionEvent e){
					executeOnGrid("view.first");
				}
			});
			
			keyMap.put(KeyStroke.getKeyStroke("PAGE_UP"), "zoomscrollup");
			actionMap.put("zoomscrollup", new AbstractAction() {
				public void actionPerformed(ActionEvent e){
					executeOnGrid("view.previous");
				}
			});
			
			keyMap.put(KeyStroke.getKeyStroke("PAGE_DOWN"), "zoomscrolldown");
			actionMap.put("zoomscrolldown", new AbstractAction() {
				public void actionPerformed(ActionEvent e){
					executeOnGrid("view.next");
				}
			});
			
			keyMap.put(KeyStroke.getKeyStroke("ctrl END"), "zoomscrollend");
			actionMap.put("zoomscrollend", new AbstractAction() {
				public void actionPerformed(ActionEvent e){
					executeOnGrid("view.last");
				}
			});
		}
		
		//Add mapping for the F5 refresh
		if (!isMMTForm() || isMMTHeader())
		{
			// F5 is bound for non-MMT forms and MMT controllers only; the refresh command is
			// looked up once, when the action is created.
			keyMap.put(KeyStroke.getKeyStroke("F5"), "view.refresh");
			actionMap.put("view.refresh", new AbstractAction() {
				private final Command com = getFourGLSessionHandler().getDataSource().getERPCommands().CMD_VIEW_REFRESH;
				public void actionPerformed(ActionEvent e){
					if (com.isEnabled())
						com.execute(null);
				}
			});
		}
	
		// The superclass initializes last, after all bindings and the handler are set up.
		super.initialize();
	}
	
	/**
	 * Add a key mapping with an instance of the command as the object for the execution.
	 * No checks are done to make sure the command should be executed.
	 */
	private void addSimpleCommandKeyMapping(InputMap keyMap, ActionMap actionMap, String keyStroke, String actionName, final Command command)
	{
		keyMap.put(KeyStroke.getKeyStroke(keyStroke), actionName);
		actionMap.put(actionName, new AbstractAction() {
			public void actionPerformed(ActionEvent e){
				command.execute(null);
			}
		});
	}
     
      /**
       * Silent-login address: the webtop base URL, then the login servlet path with the silent
       * method, the backend and the form code, then the environment from the user context. The
       * values are appended as they are, without URL-encoding.
       */
      private String getSilentUrl()
      {
        StringBuilder url = new StringBuilder();
		url.append(getFramework().getWebtop().getWebtopBaseUrl())
			.append("servlet/login?webtop.method=silent.login&startupbackend=erp&startupform=").append(getFormCode())
			.append("&baan.environment=").append(UserContext.getInstance(getFramework().getCommLib()).getWUCValue("erp", "settings", "environment", "baan.environment"));
		return url.toString();
      }

      /**
       * The shortcut title is the form code, then on, then the environment.
       */
      public void sendToDesktop() throws IOException, SecurityException {
        SystemUtil.createDesktopShortcut(getSilentUrl(), getFormCode() + " on " + UserContext.getInstance(getFramework().getCommLib()).getWUCValue("erp", "settings", "environment", "baan.environment"));
      }

     /**
      * Opens a mail draft whose subject is the form title and whose body is the silent-login
      * address, both URL-encoded as UTF-8, so spaces become +.
      */
     public void sendToMail() throws IOException {
       BrowserLauncher.openURL(getFramework(), "mailto:?subject=" + URLEncoder.encode(getTitle(), "UTF-8") + "&body=" + URLEncoder.encode(getSilentUrl(), "UTF-8") + "");
     }



     public boolean canSendFileClose()
     {
     	return getDataSource().getERPCommands().CMD_FILE_CLOSE.isEnabled();
     }
     
    /**
     * Satellites change no title at all. Composite children skip the window title but still
     * refresh the footer: session code, company, and the data language from the session or else
     * the backend default.
     */
    @Override
    public void updateTitle()
    {
        if(isSatellite())return;
        if(!isCompositeChild())
            super.updateTitle();

        if (m_footer != null)
        {
            m_footer.updateStatus2(m_four4GLSessionHandler.getSessionCodeForFooter());
            m_footer.setCompany(m_four4GLSessionHandler.getCompanyForFooter());
            if (((Backend) getBackend()).supportsDatalanguage())
                m_footer.updateStatus6(m_startupSession.hasDatalanguage()? m_startupSession.getDatalanguage() :   ((Backend) getBackend()).getDatalanguageCode() );
        }
    }

    /**
     * Builds the button bar on the first session data that brings commands or tuples, or at once
     * in customize mode; after that m_tabcommandsUpdated stops further builds through this method.
     */
    public void updateButtonContainerIfNeeded()
    {
        if(!m_tabcommandsUpdated)
        {
            Session a_session = getFourGLSessionHandler().getLastProcessedSessionData();
            if(m_customize || a_session.getCommandCount() > 0 || a_session.getTupleCount() > 0)
            {
                updateButtonContainer();
            }
        }
    }

    /**
     * Removes the dynamic filter names between the fixed items. It removes at the start index each
     * time, so the following items shift down; for example a ten-item non-MMT menu has start 4 and
     * end 6, and two names are removed.
     */
    private void removeFilterMenuItems()
    {
        if(null != m_filters && hasMenu())
        {
            JMenu menu = getMenu("FILTER");
            if(null != menu)
            {
                int endPos = getFilterNamesEndPosition(menu.getItemCount());
                for(int i = getFilterNamesStartPosition(); i < endPos; i++)
                    menu.remove(getFilterNamesStartPosition());
            }
        }
    }

    /**
     * Size of the FILTER menu's fixed head: 3 items in the MMT controller's filter menu (filter,
     * separator, clear) and 4 in getMenuFilter's (filter, save, separator, clear).
     */
    private int getFilterNamesStartPosition()
    {
       return m_datasource.isMMTController() ? 3 : 4;
    }
    /**
     * getMenuFilter ends with four fixed items (a separator and three toggles), so the names end
     * four before the end; the MMT controller's filter menu has no tail.
     */
    private int getFilterNamesEndPosition(int menusize)
    {
       return m_datasource.isMMTController() ? menusize : menusize -4 ;
    }

    /**
     * Shows each Command of a tab-specific vector as a button; separators carry no command and are
     * skipped. Secondary sessions use the alternative button style.
     */
    private void addDynamicTabCommands(String a_id)
    {
        Session session = m_four4GLSessionHandler.getLastProcessedSessionData();
        String type = null != session ? session.getTypeAsString() : null;
        boolean useAlternative = null != type ? type.equals("SECONDARY") : false;

        Vector<FormCommand> commands = getFormCommands(a_id);
        int length = commands.size();
        for(int i = 0; i < length; i++)
        {
            FormCommand formCommand = commands.elementAt(i);
            Command theCommand = formCommand.getCommand();
            if( null != theCommand)
                getButtonContainer().showTabCommandButton(theCommand, useAlternative, false, "");
        }
    }

	public void addDynamicToolbarItems() {
		getMenuToolBarHandler().addDynamicToolBarItems();
	}

    /**
     * Copies to v the commands that need a button: those forced to show as buttons, all of them
     * when the form has no menu, and, for the backend of isERPVersionBaanIV(), those with a key
     * stroke. Non-Command entries such as separators are copied in every case.
     */
    private void addToButtonBarIfNeeded(Vector commands,Vector v)
    {
      //add to main tab commands if not in any menu
      boolean baan4 = ((Backend)getBackend()).isERPVersionBaanIV();
      int length = commands.size();

        for(int i = 0; i < length; i++)
        {
            Object command = commands.get(i);
            if(command instanceof Command)
            {
                Command c = (Command)command;
                if(c.getAlwaysShowAsButton() || !hasMenu())
                    v.addElement(c);
                else
                {
                  // maybe we need to show commands with a key stroke
                  if(baan4 && c.getKeyStroke() != null)
                    v.addElement(c);
                }
            }
            else v.addElement(command);
        }
    }
    
   /**
    * Returns a new vector: every SESSIONBUTTONBAR entry, then, outside customize mode, the
    * SPECIFIC and PRINT commands that need a button. Callers can sort or change it without
    * touching the stored vectors.
    */
   private Vector getWBTabCommands()
   {
     Vector v = new Vector();
     Vector wbTabCommands = getCommands("SESSIONBUTTONBAR");
     int length = wbTabCommands.size();

       for(int i = 0; i < length; i++)
       {
           v.addElement(wbTabCommands.get(i));
       }
      if(!isInCustomizeMode())
        {
          addToButtonBarIfNeeded(getCommands("SPECIFIC"), v);
          addToButtonBarIfNeeded(getCommands("PRINT"), v);
        }
      return v;
   }


     /**
     * Updates the command buttons in the ButtonContainer.
     */
    private void updateButtonContainer()
    {
        // Rebuilds the session button bar from scratch; the flag is set first, so
        // updateButtonContainerIfNeeded will not start another build.
        m_tabcommandsUpdated = true;
        ButtonContainer buttonContainer = getButtonContainer();
        if(buttonContainer == null)return;
        boolean wasEmpty = buttonContainer.isEmpty();
        buttonContainer.empty();

        Vector<FormCommand> tbItems = getFormCommands("TOOLBAR");
        // With a secondary toolbar in use and a menu type other than 0, the buttons live on that
        // toolbar, so the container only gets an empty list of tab-specific commands.
        boolean hasSecondaryToolbar = getMenuToolBarHandler().hasSecondaryToolBar(tbItems.size()) && m_startupSession.getMenuType() != 0;
        if(!hasSecondaryToolbar)
        {

            Session session = m_four4GLSessionHandler.getLastProcessedSessionData();
            String type = null != session ? session.getTypeAsString() : null;
            boolean useAlternative = null != type ? type.equals("SECONDARY") : false;

            CommandsERP erpCommands = m_datasource.getERPCommands();
            Command defaultCommand = null;
            Command okCommand = null;
            Command cancelCommand = null;
            Command helpCommand = null;

            // Special buttons come from SESSIONBUTTONBAR: the stored default command if present
            // there; an ok command, trying save-and-close, find, print and, for non-XML forms, the
            // first session-area command, where only the first of these that is present is tried;
            // and a cancel command, close before cancel.
            Vector commands = getCommands("SESSIONBUTTONBAR");
            if(commands.contains(m_defaultCommand))
            {
                defaultCommand = m_defaultCommand;
            }

            if(commands.contains(erpCommands.CMD_FILE_SAVE_AND_CLOSE))
            {
                okCommand = erpCommands.CMD_FILE_SAVE_AND_CLOSE;
            }
            else if(commands.contains(erpCommands.CMD_EDIT_FIND))
            {
                if(canFindOrPrintBeOkCommand(erpCommands.CMD_EDIT_FIND, session))
                    okCommand = erpCommands.CMD_EDIT_FIND;
            }
            else if(null == okCommand && commands.contains(erpCommands.CMD_FILE_PRINT))
            {
                if(canFindOrPrintBeOkCommand(erpCommands.CMD_FILE_PRINT, session))
                    okCommand = erpCommands.CMD_FILE_PRINT;
            }
            else if(null == okCommand && !isXmlForm())
            {
                okCommand = retrieveFirstFormSpecificCommand();
            }

            if(commands.contains(erpCommands.CMD_FILE_CLOSE))
            {
                cancelCommand = erpCommands.CMD_FILE_CLOSE;
            }
            else if(commands.contains(erpCommands.CMD_CANCEL))
            {
                cancelCommand = erpCommands.CMD_CANCEL;
            }


            boolean doDefaultCommand = false;
            boolean doOkCommand = false;
            // For the backend of isERPVersionBaanIV(), a stored default command also becomes the
            // ok command and gets the ok treatment even if the loop never meets it.
            if((null != m_defaultCommand) && ((Backend)getBackend()).isERPVersionBaanIV())
            {
                okCommand = m_defaultCommand;
                doOkCommand = true;
            }
            boolean doCancelCommand = false;
            boolean doHelpCommand = false;

            Vector<String> fakeCommandVector = new Vector<String>();

            // get copy so sort doesn't sort master
            List sessionButtonBarCommands = new ArrayList(getWBTabCommands());
            Collections.sort(sessionButtonBarCommands, new SessionButtonBarComparator(erpCommands));
                
            int length = sessionButtonBarCommands.size();
            for(int i = 0; i < length; i++)
            {
                Object element = sessionButtonBarCommands.get(i);

                // A fake command is shown when its vector holds an enabled, visible Command.
                // Action ids starting with form: are remembered, so a later fake command with the
                // same action id is skipped.
                if(element instanceof FakeCommand)
                {
                    boolean show = false;
                    FakeCommand fakeCommand = (FakeCommand)element;
                    String id = fakeCommand.getId();
                    if(!fakeCommandVector.contains(fakeCommand.m_actionID))
                    {
                        Enumeration e = getCommands(id).elements();
                        while(e.hasMoreElements())
                        {
                            Object next = e.nextElement();
                            if(next instanceof Command)
                            {
                                Command c = (Command)next;
                                if(c.isEnabled() && c.isVisible())
                                {
                                    show = true;
                                    break;
                                }
                            }
                        }
                    }
                    if(show)
                    {
                        if(fakeCommand.m_actionID.startsWith("form:")){
                            fakeCommandVector.addElement(fakeCommand.m_actionID);
                        }
                        fakeCommand.setAutoExecutable();
                        buttonContainer.showTabCommandButton(fakeCommand, useAlternative, false, "");
                    }
                }
                else if(element instanceof Command)
                {
                    Command command = (Command)element;
                    String area = (String)command.getInfo();
                    // The first print-area command met while the counter is at least 1 becomes the
                    // print command with ... added to its text: with exactly one, print runs that
                    // command; with more, it opens a chooser over the print commands. The counter
                    // then becomes -1, so later print-area commands, in this and later builds, are
                    // skipped, as they are whenever a menu exists.
                    if(area.equalsIgnoreCase("print"))
                    {
                        if(m_nPrintCommands >= 1)
                        {
                            Command printCommand = erpCommands.CMD_FILE_PRINT;
                            printCommand.setTextSet(new String[]{printCommand.getText() + "..."});
                            printCommand.enable();
                            if (m_nPrintCommands == 1)
                                printCommand.setExecutable(command);
                            else printCommand.setExecutable(this, "popupCommands", new Object[]{"SESSIONBUTTONBAR","print"});
                            command = printCommand;
                            m_nPrintCommands = -1;
                        }
                        else if(m_nPrintCommands==-1 || hasMenu()) continue;
                    }

                    String commandId = command.getId();
                    // A command becomes a button when it is not on the toolbar, unless forced,
                    // and, for std-area commands, when the menu lacks it, unless forced, and it is
                    // not sort-by while a SORT menu exists. Default, ok, cancel and help commands
                    // are only flagged here and are added after the loop.
                    if((!hasToolBarItem(commandId) || command.getAlwaysShowAsButton()) && (!"std".equals(area) || (!menuContainsCommand(commandId) || command.getAlwaysShowAsButton())
                          && !(commandId.equals("view.sortby") && hasMenu("SORT"))))
                    {
                        if(command.equals(defaultCommand))
                        {
                            doDefaultCommand = true;
                        }
                        else if(command.equals(okCommand))
                        {
                            doOkCommand = true;
                        }
                        else if(command.equals(cancelCommand))
                        {
                            doCancelCommand = true;
                        }
                        else if(command.equals(helpCommand))
                        {
                            command.setImage("erp/client/icons/baan_help16.gif");
                            doHelpCommand = true;
                        }
						else if (getFramework().getWebtop().inCommonUI() && command.getId().equals("help.current")){
							//do not add the command in the common UI
						} 
                        else if("form:exec.print.preview".equals(command.getId()))
                        {
                          // do not add the command, preview is added next to the default command when needed
                        }
                        else buttonContainer.showTabCommandButton(command, useAlternative,false,"");
                    }

                }
            }
            // Cancel also becomes the default command and ESC runs onBeforeClose. Its
            // setDefaultCommand call comes first, so an ok or default command set below replaces
            // it as the ENTER target.
            if(doCancelCommand)
            {
                buttonContainer.showTabCommandButton(cancelCommand, useAlternative || ((Backend)getBackend()).isERPVersionBaanIV(), true,"");
                setDefaultCommand(cancelCommand);
                InputMap keyMap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
                ActionMap actionMap = getActionMap();
                keyMap.put(KeyStroke.getKeyStroke("ESCAPE"), "close");
                actionMap.put ("close", new AbstractAction() {
                    @Override
                    public void actionPerformed (ActionEvent e) {
                        // do close
                        ERPForm.this.onBeforeClose();
                    }
                });

            }
            if(doOkCommand)
            {
                // Ok gets the continue image and the ENTER binding only when no default command is
                // shown; otherwise the default command below takes them.
                if((okCommand != null) && !doDefaultCommand)
                {
                    okCommand.setImage("webtop/client/icons/actions/continue.gif");
                    buttonContainer.setHasMarkedFirstButton(true);
                    setDefaultCommand(okCommand);
                }
                buttonContainer.showTabCommandButton(okCommand, useAlternative || ((Backend)getBackend()).isERPVersionBaanIV(), true,"");
            }
            if(doDefaultCommand)
            {
                Command secondaryCommand = null;
                if(defaultCommand != null)
                {
                    defaultCommand.setImage("webtop/client/icons/actions/continue.gif");
                    buttonContainer.setHasMarkedFirstButton(true);
                    setDefaultCommand(defaultCommand);
                    // When the default is print or the continue-process command, the print preview
                    // command, if it is in SESSIONBUTTONBAR, is shown just before it.
                    if(defaultCommand.equals(erpCommands.CMD_FILE_PRINT) || "form:exec.cont.process".equals(defaultCommand.getId()))
					{
                      secondaryCommand = getPrintPreviewCommand(commands);
                    }
                }

                if(secondaryCommand != null)
                      buttonContainer.showTabCommandButton(secondaryCommand, useAlternative || ((Backend)getBackend()).isERPVersionBaanIV(), true, "");

                buttonContainer.showTabCommandButton(defaultCommand, useAlternative || ((Backend)getBackend()).isERPVersionBaanIV(), true,"");
            }
            if(doHelpCommand)
                buttonContainer.showTabCommandButton(helpCommand, useAlternative, false, "");
            // A refresh happens only when tab-specific tab commands are not in play, since
            // setTabMenu refreshes then, and when the bar was or is non-empty, so a bar that stays
            // empty is not refreshed.
            if(!m_hasTabSpecificTabCommands && (!wasEmpty || !buttonContainer.isEmpty()))
            {
                buttonContainer.refresh();
                // Refresh the toolbar too
                getMenuToolBarHandler().refreshButtonContainerSettings();
            }
        }
        else
        {
        	buttonContainer.setTabSpecificCommands(new Vector<Command>());
        }
    }
    
    
   
    /**
     * Expects the vector to hold only Commands; returns the first with the print-preview id, or
     * null.
     */
    private Command getPrintPreviewCommand(Vector a_commands)
    {
      if (a_commands != null)
      {
        for (int i=0;i<a_commands.size();i++)
        {
          Command command = (Command)a_commands.get(i);
          if ("form:exec.print.preview".equals(command.getId())) return command;
        }
      }
      return null;
    }

    /**
     * Find or print may be the ok command only when no default command is stored and the command
     * is not on the toolbar. A std-area command must also be among the session's commands when
     * session data exists, and in the end it must be visible.
     */
    private boolean canFindOrPrintBeOkCommand(Command a_command, Session session)
    {
        if(null != m_defaultCommand)
            return false;
        String area = (String) a_command.getInfo();
        String commandId = a_command.getId();
        if(!hasToolBarItem(commandId))
        {
            if("std".equals(area))
            {
                if(null != session && !session.hasCommand(commandId))
                    return false;
            }
            return a_command.isVisible();
        }
        return false;
    }

    /**
     * The first session-area command in SESSIONBUTTONBAR, then in SPECIFIC, or null when neither
     * has one.
     */
    private Command retrieveFirstFormSpecificCommand()
    {
        Iterator iterator = getCommands("SESSIONBUTTONBAR").iterator();
        while( iterator.hasNext())
        {
            Command command = (Command)iterator.next();
            String area = (String) command.getInfo();
            if(area.equalsIgnoreCase("session"))
                return command;
        }
        Enumeration e = getCommands("SPECIFIC").elements();
        while(e.hasMoreElements())
        {
            Object element = e.nextElement();
            if(element instanceof Command)
            {
                Command command = (Command)element;
                String area = (String)command.getInfo();
                if(area.equalsIgnoreCase("session"))
                    {
                        return command;
                    }
            }
        }
        return null;
    }
     public final Command getDefaultCommand()
    {
        return m_defaultCommand;
    }
        
     public final void setDefaultCommand(Command a_defaultCommand)
     {
            m_defaultCommand = a_defaultCommand;
            InputMap keyMap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
            ActionMap actionMap = getActionMap();
            // Binds ENTER across the focused window; the action looks up m_defaultCommand when it
            // runs, so it always runs the latest default.
            keyMap.put(KeyStroke.getKeyStroke("ENTER"), "defaultcommand");
            actionMap.put ("defaultcommand", new AbstractAction() {
               @Override
               public void actionPerformed (ActionEvent e) {
                 // A data source with its own default command takes ENTER, and this binding does
                 // nothing.
                 if (m_datasource.hasDefaultCommand())
                 {
                   return;
                 }
                 FocusManager fm = getFocusManager();
                 // If the focused field holds unsaved input, focus loss is simulated first and the
                 // command is queued on the response handle thread, so it runs after the field
                 // change has been processed; PDLG forms skip this and run at once.
                 if (!(ERPForm.this instanceof PDLGForm) && fm != null && fm.getCurrentFocusField() != null
                       && fm.getCurrentFocusField().isDirty())
                 {
                   // we wait until any registered focuslistener has done its work
                   fm.simulateFocusLostOnCurrentFocussedField();
                   getFramework().getCommLib().getResponseHandleThread().addRunnable(new Runnable()
                   {
                     @Override
                     public void run()
                     {
                       m_defaultCommand.actionPerformed(e);
                     }
                   });
                 }
                 else
                 {
                   // Otherwise the command runs unless the last session data marks the session as
                   // closed.
                   if(!m_four4GLSessionHandler.getLastProcessedSessionData().isClosed())
                   {
                     m_defaultCommand.actionPerformed(e);
                   }
                 }
               }
            });

     }
    
    
    /**
    * show popup window with commands from the menu - used with customizable buttonbar
    * @param a_id
    */
    public void popupCommands(String a_id, String a_filter)
    {
        // Lists the enabled Commands of vector a_id in the chooser. A non-empty filter keeps only
        // commands whose area matches it, ignoring case, or is TOOLBAR; for example filter print
        // keeps print and TOOLBAR areas and drops std. Entries with the same text are listed once,
        // the first one winning.
        Vector<Login.ListItem> items = new Vector<Login.ListItem>();
        Set<String> addedCommands = new HashSet<String>();
        
        Enumeration commands = getCommands(a_id).elements();
        while(commands.hasMoreElements())
        {
            Object element = commands.nextElement();
            if(element instanceof Command)
            {
                Command command = (Command)element;
                String area = (String)command.getInfo();
                boolean add=true;
                if(a_filter!=null && !a_filter.equals(""))
                {
                	if(a_filter.equalsIgnoreCase(area) || "TOOLBAR".equals(area)) add=true;
                	else add = false;
                }
                add&=command.isEnabled();
                if(add)
                {
                    String txt = command.getText();
                    if (!addedCommands.contains(txt))
                    {
                        Login.ListItem item = new Login.ListItem(command.getId(),txt);
                        items.add(item);
                        addedCommands.add(txt);
                    }
                }
            }
        }
        popupCommands(items);
    }
   
    /**
     * Shows a list dialog of Login.ListItem entries with the first one preselected; OK or a double
     * click invokes the chosen command id on the data source, and a cancel invokes nothing. Focus
     * is moved to the list after showModal through invokeLater.
     */
    public void popupCommands(Vector items)
    {
        final JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        JLabel label = new JLabel();
        label.setText(getFramework().getResource("SELECT_DIALOG.label"));
        panel.add(label,BorderLayout.NORTH);

        final JList list = new JList();
        JScrollPane l_ScrollPane = new JScrollPane(list);
         l_ScrollPane.setPreferredSize(new Dimension(300,200));
        panel.add(l_ScrollPane,BorderLayout.CENTER);

        list.setListData(items);
        list.setSelectedIndex(0);

        final InternalFrame dialog = new InternalFrame(getFramework())
        {
            public boolean afterOk()
            {
                Login.ListItem item = (Login.ListItem) list.getSelectedValue();
                if (item!=null)
                {
                    String commandId = item.m_id;

                    m_datasource.invokeCommand(commandId);

                }
                return true;
            }
        };

        dialog.setContent(panel);
        dialog.setTabPage(getFramework().getWorkbook().getSelectedTabPage());
        dialog.setTitle(m_four4GLSessionHandler.getTitle());
        dialog.addOKButton();
        dialog.addCancelButton();

        list.addMouseListener(new MouseAdapter()
                              {
                                  @Override
                                  public void mouseClicked(MouseEvent e)
                                  {
                                      if (e.getClickCount()==2)
                                          dialog.doOk();
                                  }
                              }
        );

        dialog.showModal();
        Runnable run = new Runnable()
        {
            @Override
            public void run()
            {
                list.requestFocus(true);
            }
        };
        SwingUtilities.invokeLater(run);
    }



    /**
     * overwrite: send onSelect message to server
     */
    @Override
    public void onSelect(boolean a_stillSameTabPage)
    {
        if(m_datasource!=null)
        {
            m_datasource.setBlockedForResizes(false);
        }
        super.onSelect(a_stillSameTabPage);
        if(!m_customize)
              ((Backend)getBackend()).setActiveSessionID(m_four4GLSessionHandler.getPID());

        if (getFramework().getWebtop().inCommonUI() && ((Backend)getBackend()).supportsActivate() && !m_customize && isInitialized() && !getFormContainer().getTabPage().isFloating()  && !a_stillSameTabPage && !(this instanceof BiForm))
            m_four4GLSessionHandler.handleRequest(new FormEvent(m_four4GLSessionHandler.getPID(), "onactivate"));
    }

    @Override
    public void onDeselect()
    {
        if(m_datasource!=null)
        {
            m_datasource.setBlockedForResizes(true);
        }
    }

    /**
     * Wraps each Command in a new FormCommand and maps separator entries to the shared separator.
     */
    public Vector<FormCommand> getFormCommands(String a_id)
    {
        Vector<FormCommand> formCommands = new Vector();
        Enumeration commands = getCommands(a_id).elements();
        while(commands.hasMoreElements())
        {
            Object command = commands.nextElement();
            if(command instanceof Command)
            {
                formCommands.add(new FormCommand((Command)command));
            }
            else formCommands.add(s_separatorCommand);
        }
        return formCommands;
    }
     /**
      * Returns the live vector stored for a_id, creating and storing an empty one on first use;
      * callers such as handleIcons and createDataSource change the stored list through it.
      */
     public Vector getCommands(String a_id)
    {
        Vector commands = m_commands.get(a_id);
        if(commands==null)
        {
            commands = new Vector();
            m_commands.put(a_id, commands);
        }
        return commands;
    }
    
    public void addCommand(String a_id, Command a_command,
            boolean a_showAsButton, boolean a_showSynchronizedOnMenuBar)
    {
        addCommand(a_id, a_id, a_command, a_showAsButton,
                a_showSynchronizedOnMenuBar);
    }
    
    /**
     * The action id gets a form: prefix: action id x gives form:x; with no action id, text Print
     * gives form:Print; with neither, the text itself, empty or null, is used. The command is
     * enabled before it is added.
     */
    public FakeCommand addFakeCommand(String a_id, String a_area, String a_text,
            String a_accessKey, String a_actionId,
            boolean a_showButtonInDialogOrZoom, boolean a_showButtonInDetails)
    {
        
        // prefix the action id with "form:"
        if (a_actionId != null && !a_actionId.equals(""))
        {
            a_actionId = "form:" + a_actionId;
        }
        else if (a_text != null && !a_text.equals(""))
        {
            a_actionId = "form:" + a_text;
        }
        else
        {
            a_actionId = a_text;
        }
        
        FakeCommand c = new FakeCommand(a_text, a_accessKey, a_actionId);
        c.enable();
        addCommand(a_id, a_area, c, a_showButtonInDialogOrZoom,
                a_showButtonInDetails);
        
        return c;
    }
    
    public void addCommand(String a_id, String a_area, Command a_command)
    {
        addCommand(a_id, a_area, a_command, true, true);
    }
    
    
    /**
     * Each Command sits in a vector only once; a repeated add changes neither the vector nor the
     * command's area. Ids containing :TABSPECIFIC, :TABPRINT or :TABTOOLBAR mark the form as
     * having tab-specific items, even when the command itself is already present.
     */
    public void addCommand(String a_id, String a_area, Command a_command,
            boolean a_showButtonInDialogOrZoom, boolean a_showButtonInDetails)
    {
        
        if (!commandAllowed(
                a_id,
                a_area,
                a_showButtonInDialogOrZoom,
                a_showButtonInDetails))
        {
            // this command is not allowed for this form context
            return;
        }
        
        // customized forms get no session button bar commands
        if (m_customize && "SESSIONBUTTONBAR".equals(a_id))
        {
            return;
        }
        
        
        if (idOfType(a_id, new String[]{ ":TABSPECIFIC", ":TABPRINT" }))
        {
            m_hasTabSpecificMenuItems = true;
        }
        if (idOfType(a_id, new String[]{ ":TABTOOLBAR" }))
        {
            m_hasTabSpecificTabCommands = true;
        }
        
        Vector commands = getCommands(a_id);
        
        // the same command is added only once
        if (!commands.contains(a_command))
        {
            commands.addElement(a_command);
            a_command.setInfo(a_area);
            
            // keep track of the number of print commands in the ses button bar
            if ("print".equalsIgnoreCase(a_area)
                    && "SESSIONBUTTONBAR".equalsIgnoreCase(a_id))
            {
                m_nPrintCommands++;
            }
        }
    }
    
    public boolean hasTabSpecificMenuItems()
    {
        return m_hasTabSpecificMenuItems;
    }
    
    public String getActiveSortCommandID()
    {
        return m_activeSortCommandID;
    }
    
    public boolean getCustomizeFlag()
    {
        return m_customize;
    }
    
    /**
     * Checked in order: satellites take no SESSIONBUTTONBAR commands. Overviews take none when
     * primary, all when isERPVersionCorelliOrOlder() holds, else only those flagged for dialogs or
     * zoom; zoom forms take only flagged ones. Detail forms: combined non-modal refuse std
     * commands; primary non-modal take either flag, plus session areas before
     * isERPVersionGeminiOrLater(); secondary modal need the dialog flag. For example, a newer
     * primary non-modal detail form refuses a session-area command with both flags false.
     */
    private boolean commandAllowed(String a_id, String a_area,
            boolean a_showButtonInDialogOrZoom, boolean a_showButtonInDetails)
    {
        if (isSatellite() && "SESSIONBUTTONBAR".equals(a_id))
        {
            return false;
        }
        
        if (isOverview() && "SESSIONBUTTONBAR".equals(a_id))
        {
            // if primary, none allowed!
            if (this.isPrimary())
            {
                return false;
            }
            
            // Corelli and older versions allow all button bar commands
            if (((Backend) getBackend()).isERPVersionCorelliOrOlder())
            {
                return true;
            }
            
            return a_showButtonInDialogOrZoom;
        }
        if (isZoom() && "SESSIONBUTTONBAR".equals(a_id))
        {
            return a_showButtonInDialogOrZoom;
        }
        
        
        if (isDetail())
        {
            if (isCombined() && !isModal())
            {
                // no "std" commands
                return (!"std".equals(a_area));
            }
            else if (this.isPrimary() && !isModal())
            {
                if (!((Backend) getBackend()).isERPVersionGeminiOrLater())
                {
                    // before Gemini, session and session-tab commands are
                    // always allowed
                    if ("session".equals(a_area)
                            || "session-tab".equals(a_area))
                    {
                        return true;
                    }
                }
                return (a_showButtonInDetails || a_showButtonInDialogOrZoom);
            }
            else if (this.isSecondary() && isModal())
            {
                return a_showButtonInDialogOrZoom;
            }
        }
        
        return true;
    }
    
    /**
     * Substring test, so for example 3:TABPRINT matches :TABPRINT wherever it sits in the id.
     */
    private boolean idOfType(String a_id, String[] a_idTypes)
    {
        for (int i = 0; i < a_idTypes.length; i++)
        {
            String type = a_idTypes[i];
            if (a_id.indexOf(type) != -1)
            {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Adds the separator string only right after a Command, so this method never puts a separator
     * first or two in a row.
     */
    public void addSeparator(String a_id)
    {
        Vector commands = getCommands(a_id);
        
        if (commands.size() != 0
                && (commands.elementAt(commands.size() - 1) instanceof Command))
        {
            commands.addElement("separator");
        }
    }
    

    /**
     * Swaps the tab-specific parts on a tab change: SPECIFIC and PRINT drop their dynamic items
     * and get the standard ones plus those stored under tab:TABSPECIFIC and tab:TABPRINT, and the
     * button bar is rebuilt with the tab:TABTOOLBAR commands. For example, tab 2 uses vector
     * 2:TABSPECIFIC.
     */
    public void setTabMenu(String a_tabId)
    {
    	m_activeTabId = a_tabId;
        if (m_hasTabSpecificMenuItems)
        {
            // SPECIFIC
            getMenuToolBarHandler().removeDynamicMenuItems("SPECIFIC");
            // For the backend of isERPVersionBaanIV(), the tab's items come before the standard
            // ones.
            if (((Backend) getBackend()).isERPVersionBaanIV())
            {
                String id = a_tabId + ":TABSPECIFIC";
                getMenuToolBarHandler().addTabSpecificDynamicMenuItems(
                		"SPECIFIC", id);
                getMenuToolBarHandler().addDynamicMenuItems("SPECIFIC");
            }
            else
            {
                // this order puts the menu items for the new tab
                // after the items for the standard tab
                getMenuToolBarHandler().addDynamicMenuItems("SPECIFIC");
                
                String id = a_tabId + ":TABSPECIFIC";
                getMenuToolBarHandler().addTabSpecificDynamicMenuItems(
                		"SPECIFIC", id);
            }
            
            // PRINT
            getMenuToolBarHandler().removeDynamicMenuItems("PRINT");
            
            // this order puts the menu items for the new tab
            // after the items for the standard tab
            getMenuToolBarHandler().addDynamicMenuItems("PRINT");
            
            String printid = a_tabId + ":TABPRINT";
            getMenuToolBarHandler().addTabSpecificDynamicMenuItems("PRINT",
                    printid);
            
            // Menus that now hold items are enabled again if they were disabled.
            JMenu specificMenu = getMenu("SPECIFIC");
            if (specificMenu != null && specificMenu.getItemCount() > 0
                    && !specificMenu.isEnabled())
            {
                specificMenu.setEnabled(true);
            }
            
            JMenu printMenu = getMenu("PRINT");
            
            if (printMenu != null && printMenu.getItemCount() > 0
                    && !printMenu.isEnabled())
            {
                printMenu.setEnabled(true);
            }
        }
        
        if (m_hasTabSpecificTabCommands)
        {
            // this order puts the tool bar items for the new tab
            // after the items for the standard tab
            updateButtonContainer();
            
            String id = a_tabId + ":TABTOOLBAR";
            addDynamicTabCommands(id);
            getButtonContainer().refresh();
        }
        
        getMenuToolBarHandler().handleTabSpecificElements(
                a_tabId);
    }
    
    
    /**
     * @param a_id -
     *            the real id of the FormCommand we are constructing
     * @param a_menuLabel -
     *            the label of the menu, used to construct the resource strings.
     */
    protected FormCommand createFormCommand(String a_id, String a_menuLabel,
            FormCommand[] children)
    {
        Framework fw = getFramework();
        
        
        FormCommand f = new FormCommand(a_id, fw.getResource(a_menuLabel + ".text"),
                fw.getResource(a_menuLabel + ".accesskey"),
                fw.getResource(a_menuLabel + ".shortcut"), children);
        
        return f;
    }
    
    
    /**
     * @param a_menuLabel -
     *            the label of the menu, used to construct the resource strings.
     */
    protected FormCommand createFormCommand(String a_menuLabel, FormCommand[] children)
    {
        
        // Same resource lookup as above, for a menu that gets no explicit id.
        Framework fw = getFramework();
        FormCommand f = new FormCommand(fw.getResource(a_menuLabel + ".text"),
                fw.getResource(a_menuLabel + ".accesskey"),
                fw.getResource(a_menuLabel + ".shortcut"), children);
        
        
        return f;
    }
    
    
    
    private boolean menuContainsCommand(String a_commandId)
    {
        return hasMenuItem(a_commandId);
    }
    
    /**
     * Built once: toolbar entries and the rightmost common-UI entries are keyed by their ids as
     * toolbar commands, menus by their lowercase name from WEBUI_ERP_MENU_NAME_MAP as menu
     * commands, so the SPECIFIC menu is found under action. Null menu entries, such as a missing
     * workflow menu, are skipped.
     */
    public HashMap<String, FormCommandTypeContainer> getStaticFormCommandMap()
    {
        if (commandIdFormCommandMap == null)
        {
            commandIdFormCommandMap =
                    new HashMap<String, FormCommandTypeContainer>();
            
            for (int i = 0; i < getToolBar().length; i++)
            {
                FormCommandTypeContainer formCommandTypeContainer =
                        new FormCommandTypeContainer(
                        FormCommandTypeEnum.TOOLBAR_FORM_COMMAND,
                        getToolBar()[i]);
                commandIdFormCommandMap.put(getToolBar()[i].getId(),
                        formCommandTypeContainer);
            }
            
            for (int i = 0; i < getRightmostMenuForCommonUI().length; i++)
            {
                FormCommandTypeContainer formCommandTypeContainer =
                        new FormCommandTypeContainer(
                        FormCommandTypeEnum.TOOLBAR_FORM_COMMAND,
                        getRightmostMenuForCommonUI()[i]);
                commandIdFormCommandMap.put(getRightmostMenuForCommonUI()[i]
                        .getId(), formCommandTypeContainer);
            }
            
            for (int i = 0; i < getMenu().length; i++)
            {
                if (getMenu()[i] != null)
                {
                    FormCommandTypeContainer formCommandTypeContainer =
                            new FormCommandTypeContainer(
                            FormCommandTypeEnum.MENU_FORM_COMMAND,
                            getMenu()[i]);
                    
                    String key =
                            WEBUI_ERP_MENU_NAME_MAP.get(getMenu()[i].getId());
                    commandIdFormCommandMap.put(key, formCommandTypeContainer);
                }
            }
        }
        return commandIdFormCommandMap;
    }
    
    /**
     * Cached in m_menu, where the builders also store their result. A null from createMenu is not
     * cached, so a form without a menu runs createMenu on each call.
     */
    public FormCommand[] getMenu()
    {
        if (m_menu != null)
            return m_menu;
        
        m_menu = createMenu();
        
        return m_menu;
    }
    
    /**
     * Collects key strokes depth-first over the menu tree, skipping null entries; a null or empty
     * array gives an immutable empty list.
     */
    private List<KeyStroke> formCommandsKeystrokes(FormCommand[] commands)
    {
        if (commands != null && commands.length > 0)
        {
            List<KeyStroke> accelerators = new ArrayList<KeyStroke>();
            
            for (FormCommand command : commands)
            {
                if (command != null)
                {
                    if (command.getKeyStroke() != null)
                    {
                        accelerators.add(command.getKeyStroke());
                    }
                    if (command.getChildren() != null)
                    {
                        List<KeyStroke> children =
                                formCommandsKeystrokes(command.getChildren());
                        for (KeyStroke child : children)
                        {
                            if (child != null)
                            {
                                accelerators.add(child);
                            }
                        }
                    }
                }
            }
            
            return accelerators;
        }
        else
        {
            return Collections.emptyList();
        }
    }
    
    
    public List<KeyStroke> getAccelerators()
    {
        return formCommandsKeystrokes(getMenu());
    }
    
    
    
    /****************************************************************************
     * CREATE DEFAULT MENU
     ***************************************************************************/
    
    private FormCommand[] createMenu()
    {
        // The menu follows the session's menu type: 0 none; 1 combined for a session without
        // parent, else overview or detail by backend version; 2 combined or overview by version; 3
        // combined; 4 MMT controller; 5 MMT satellite; other values none. Combined slaves have
        // none, and the backend of isERPVersionBaanIV() uses one menu for any nonzero type.
        if (isBaanIVCombinedSlaveForm())
        {
            // combined slave sessions have no menu
            return null;
        }
        
        int menuType = m_startupSession.getMenuType();
        if (((Backend) getBackend()).isERPVersionBaanIV())
        {
            if (menuType == 0)
            {
                return null;
            }
            else
            {
                return getMenuBaanIV();
            }
        }
          
        switch (menuType)
        {
            case 0:
                return null;
            case 1:
                
                if (m_startupSession.getParentID() == null)
                {
                    // a combined form has the combined menu
                    return getMenuCombined();
                }
                else
                {
                    if (((Backend) getBackend()).isERPVersionCorelliOrOlder())
                    {
                        return getMenuOverview();
                    }
                    else
                    {
                        return getMenuDetail();
                    }
                }
                
            case 2:
                
                if (((Backend) getBackend()).isERPVersionCorelliOrOlder())
                {
                    return getMenuCombined();
                }
                else
                {
                    return getMenuOverview();
                }
                
            case 3:
                return getMenuCombined();
            case 4:
                return getMenuMMTController();
            case 5:
                return getMenuMMTSatellite();
                
            default:
                return null;
        }
    }
    
    
    public boolean showMenuAndToolbarsOnSeparateRows()
    {
        if (m_startupSession.isSatellite())
        {
            // MMT child toolbar and menu share one row
            return false;
        }
        else
        {
            return true;
        }
        
    }
    
    /**
     * Returns the items for the rightmost position in the menubar, shown as
     * buttons in the toolbar in commonUI mode.
     *
     * @return array of single commands to be shown in rightmost position of
     *         the menubar, or null without a datasource
     */
    public FormCommand[] getRightmostMenuForCommonUI()
    {
        // With a menu, the ask-help-info command is always listed; without one it is listed only
        // when SESSIONBUTTONBAR holds it. A SETTINGS entry follows when there is any personalize
        // command, and its items come from getSplitButtonCommandSets.
        if (m_datasource == null)
        {
            return null;
        }
        CommandsERP commands = m_datasource.getERPCommands();
        List<FormCommand> formList = new ArrayList<FormCommand>();
        
        if (getMenu() == null)
        {
            Vector< Command > toolbarFormCommands =
                    getCommands("SESSIONBUTTONBAR");
            for (Command command : toolbarFormCommands)
            {
                if (command.getId().equals(commands.CMD_ASK_HELPINFO.getId()))
                {
                    formList.add(new FormCommand(command));
                    break;
                }
            }
        }
        else
        {
            formList.add(new FormCommand(commands.CMD_ASK_HELPINFO));
        }
        
        // show settings menu if needed
        ArrayList<FormCommand> personalizeCommands =
                this.getPersonalizeFormCommands();
        if (personalizeCommands != null && personalizeCommands.size() > 0)
            formList.add(createFormCommand("SETTINGS",
                    "CMD_VIEW_CUSTOMIZE",
                    new FormCommand[]{}));
        
        return formList.toArray(new FormCommand[formList.size()]);
    }
    
    /**
     * @return the personalize form commands in this order: personalization,
     *         conditional formatting, automatic refresh, Excel CDF
     */
    private ArrayList<FormCommand> getPersonalizeFormCommands()
    {
        // Gives null for customize forms, forms that are not customizable and unknown menu types,
        // and an empty list when personalization is off. Otherwise, in the listed order: customize
        // when the user may and the backend supports toolbar and menu customization, the
        // format-condition submenu for the menu type (none for type 0), refresh rate when enabled,
        // and data fields when visible and authorized.
        ArrayList<FormCommand> personalizeCommands =
                new ArrayList<FormCommand>();
        if (isPersonalizable())
        {// allowed form type
            CommandsERP commands = m_datasource.getERPCommands();
            if (m_customize || !isCustomizable())
            {// inner customization form, or not customizable
                return null;
            }
            FormCommand conditionalFormattingCommand = null;
            switch (m_startupSession.getMenuType())
            {
                case 0:
                    break;
                case 1:
                    if (m_startupSession.getParentID() == null)
                    {// primary/combined overview
                        conditionalFormattingCommand =
                                getMenuFormatConditions("ERP_OVERVIEW_MENU[2].menu[3]");
                    }
                    else
                    {// detail below a primary
                        conditionalFormattingCommand =
                                getMenuFormatConditions("ERP_DETAIL_MENU[1].menu[2]");
                    }
                    break;
                case 2:
                case 3:
                case 4:
                    conditionalFormattingCommand =
                            getMenuFormatConditions("ERP_OVERVIEW_MENU[2].menu[3]");
                    break;
                case 5:
                    conditionalFormattingCommand =
                            getMenuFormatConditions("ERP_MMT_CHILD_MENU[1].menu[2]");
                    break;
                default:
                    return null;
            }
            if (((Backend) getBackend()).getCufiAuthByUser() &&
                    ((Backend) getBackend()).supportsToolbarAndMenuCustomization())
            {
                personalizeCommands.add(new FormCommand(
                        commands.CMD_VIEW_CUSTOMIZE));
            }
            if (conditionalFormattingCommand != null)
            {
                personalizeCommands.add(conditionalFormattingCommand);
            }
            if (commands.CMD_VIEW_REFRESH_RATE.isEnabled())
            {
                personalizeCommands.add(new FormCommand(
                        commands.CMD_VIEW_REFRESH_RATE));
            }
            if (commands.CMD_VIEW_CDF.isVisible() &&
                    ((Backend) getBackend()).getCdfAuthByUser())
            {
                personalizeCommands
                .add(new FormCommand(commands.CMD_VIEW_CDF));
            }
        }
        
        return personalizeCommands;
    }
    
    
    /**
     * This method provides the results to be displayed on the drop down area of the split buttons.
     * It provides the list of FormCommand that should be shown for the split button and which one
     * should be executed when the user clicks directly on the button/image
     *
     * @param commandId id of the command that has the split button, commonUI mode
     *            only
     */
    CommandSet getSplitButtonCommandSets(String commandId)
    {
        // SETTINGS gives only the personalize commands, with no default; the save, new, help and
        // export buttons get their own command as the click default plus the list for the
        // drop-down. Unknown ids, or no data source, give null.
        CommandSet result = new CommandSet();
        
        if (m_datasource == null)
        {
            return null;
        }
        
        CommandsERP commands = m_datasource.getERPCommands();
        // the main button command and its default command to be executed when the button
        // is clicked directly (not the split)!!
        
        if ("SETTINGS".equals(commandId))
        {
            result.setCommands(this.getPersonalizeFormCommands());
            
        }
        else if (commands.CMD_FILE_SAVE.getId().equals(commandId))
        { // save button
            result.setDefaultCommand(new FormCommand(commands.CMD_FILE_SAVE));
            result.addCommands(new FormCommand[]{
                new FormCommand(commands.CMD_FILE_SAVE),
                new FormCommand(commands.CMD_FILE_SAVE_AND_CLOSE),
                new FormCommand(commands.CMD_DOA_REVERTTOAPPROVED),
                new FormCommand(commands.CMD_FILE_CLOSE) });
            
        }
        else if (commands.CMD_FILE_NEW.getId().equals(commandId))
        { // new button
            result.setDefaultCommand(new FormCommand(commands.CMD_FILE_NEW));
            result.addCommands(new FormCommand[]{
                new FormCommand(commands.CMD_FILE_NEW),
                new FormCommand(commands.CMD_EDIT_DUPLICATE) });
        }
        else if (commands.HELP_CURRENTSESSION.getId().equals(commandId))
        { // help button
            result.setDefaultCommand(new FormCommand(
                    commands.HELP_CURRENTSESSION));
            result.addCommands(new FormCommand[]{
                new FormCommand(commands.HELP_CURRENTSESSION),
                new FormCommand(commands.HELP_ABOUTBAAN) });
        }
        else if (commands.CMD_EXPORT_DEFAULT.getId().equals(commandId))
        { // export default command
            result.setDefaultCommand(new FormCommand(
                    commands.CMD_EXPORT_DEFAULT));
            result.addCommands(new FormCommand[]{
                new FormCommand(commands.CMD_EXPORT_QUICK),
                new FormCommand(commands.CMD_EXPORT_ADVANCED),
                new FormCommand(commands.CMD_EXPORT_SELFIELDS),
                new FormCommand(commands.CMD_EXPORT_SETTINGS) });
        }
        else
        {
            return null;
        }
        
        return result;
    }
    
   
    private FormCommand getNCRSCommand(CommandsERP commands)
    {
        // NCRS sessions get select-all in this menu slot, other sessions delete-range.
        if (m_startupSession.supportsNCRS())
        {
            return new FormCommand(commands.CMD_EDIT_SELECTALL);
        }
        return new FormCommand(commands.CMD_EDIT_DELETE_RANGE);
    }
    
    /**
     * Fixed menu for the backend of isERPVersionBaanIV(). The grid-filter submenu is used only
     * when the form has a grid; otherwise the menu has a single filter command.
     */
    private FormCommand[] getMenuBaanIV()
    {
        CommandsERP commands = m_datasource.getERPCommands();
        FormCommand filter;
        if (m_datasource.getGrids().size() > 0)
        {
            // We only show grid filter for sessions with grids.
            filter =
                    createFormCommand("FILTER",
                    "ERP_OVERVIEW_MENU[2].menu[2]",
                    new FormCommand[]{
                new FormCommand(commands.CMD_VIEW_FILTER),
                s_separatorCommand,
                new FormCommand(commands.CMD_FILTER_CLEAR),
                new FormCommand(commands.CMD_VIEW_GRIDFILTER, 2),
                new FormCommand(getToggleDirectFilterCommand(), 2) });
        }
        else
        {
            filter = new FormCommand(commands.CMD_VIEW_FILTER);
        }
        
        FormCommand[] all =
        { createFormCommand(
                "ERP_OVERVIEW_MENU[0]",
                new FormCommand[]
                        {
            new FormCommand(commands.CMD_FILE_NEW),
            new FormCommand(commands.CMD_FILE_OPEN),
            new FormCommand(commands.CMD_FILE_OPEN_READONLY),
            s_separatorCommand,
            new FormCommand(commands.CMD_FILE_SAVE),
            new FormCommand(commands.CMD_FILE_SAVE_AND_CLOSE),
            new FormCommand(commands.CMD_FILE_REVERT),
            s_separatorCommand,
            createFormCommand("PRINT",
                    "ERP_OVERVIEW_MENU[0].menu[8]",
                    new FormCommand[]{}),
                    
                    s_separatorCommand,
                    createFormCommand("SENDTO",
                            "ERP_OVERVIEW_MENU[0].menu[9]",
                            new FormCommand[]{}),
                            s_separatorCommand,
                            new FormCommand(commands.CMD_FILE_CLOSE)
                        }),
                        
                        createFormCommand(
                                "ERP_OVERVIEW_MENU[1]",
                                new FormCommand[]
                                        {
              new FormCommand(commands.CMD_EDIT_FIND),
              s_separatorCommand,
              new FormCommand(commands.CMD_EDIT_DUPLICATE),
              new FormCommand(commands.CMD_EDIT_COPY_TO_CLIPBOARD),
              new FormCommand(commands.CMD_EDIT_DELETE),
              getNCRSCommand(commands),
              s_separatorCommand,
              new FormCommand(commands.CMD_EDIT_ATTACHMENTS),
              new FormCommand(commands.CMD_EDIT_TEXT)
                                        }), addWorkflowCommand(),
                                        
                                        createFormCommand(
                                                "VIEW",
                                                "ERP_OVERVIEW_MENU[2]",
                                                new FormCommand[]
                                                        {
              createFormCommand("SORT",
                      "ERP_OVERVIEW_MENU[2].menu[0]",
                      new FormCommand[]{}),
                      new FormCommand(commands.CMD_VIEW_FIRST),
                      new FormCommand(commands.CMD_VIEW_PREVIOUS),
                      new FormCommand(commands.CMD_VIEW_NEXT),
                      new FormCommand(commands.CMD_VIEW_LAST),
                      s_separatorCommand,
                      filter,
                      s_separatorCommand,
                      new FormCommand(commands.CMD_VIEW_REFRESH),
                      new FormCommand(commands.CMD_VIEW_REFRESH_RATE),
                      s_separatorCommand,
                      getCustomizeMenu(0),
                      getCustomizeMenu(1),
                      getCustomizeMenu(2),
                      getCustomizeMenu(3),
                      getCustomizeMenu(4)
                                                        }),
                                                        
                                                        createFormCommand(
                                                                "ERP_OVERVIEW_MENU[3]",
                                                                new FormCommand[]
                                                                        {
              new FormCommand(commands.CMD_GROUP_NEW),
              new FormCommand(commands.CMD_GROUP_DUPLICATE),
              s_separatorCommand,
              new FormCommand(commands.CMD_GROUP_FIRST),
              new FormCommand(commands.CMD_GROUP_PREVIOUS),
              new FormCommand(commands.CMD_GROUP_NEXT),
              new FormCommand(commands.CMD_GROUP_LAST)
                                                                        }),
                                                                        
                                                                        createFormCommand(
                                                                                "ERP_OVERVIEW_MENU[4]",
                                                                                new FormCommand[]
                                                                                        {
              new FormCommand(commands.CMD_TOOLS_CALENDAR),
              s_separatorCommand,
              new FormCommand(commands.CMD_TOOLS_MAKE_JOB)
                                                                                        }),
                                                                                        
                                                                                        // this menu must exist always because of
                                                                                        // tab specific commands
                                                                                        // which may be added/removed with
                                                                                        // setTabMenu()
                                                                                        createFormCommand(
                                                                                                "SPECIFIC",
                                                                                                "ERP_OVERVIEW_MENU[5]",
                                                                                                new FormCommand[]{}),
                                                                                                
                                                                                                createFormCommand(
                                                                                                        "ERP_OVERVIEW_MENU[6]",
                                                                                                        new FormCommand[]
                                                                                                                {
              new FormCommand(commands.CMD_WINDOW_SAVE_DEFAULTS),
              new FormCommand(commands.CMD_WINDOW_GET_DEFAULTS),
              s_separatorCommand,
              new FormCommand(commands.CMD_WINDOW_SWITCH)
                                                                                                                }),
                                                                                                                
                                                                                                                createFormCommand(
                                                                                                                        "ERP_OVERVIEW_MENU[7]",
                                                                                                                        new FormCommand[]
                                                                                                                                {
              new FormCommand(commands.HELP_CURRENTSESSION),
              new FormCommand(commands.HELP_ABOUTBAAN)
                                                                                                                                })
        };
        
        m_menu = all;
        
        return m_menu;
    }

	
	/**
	 * Detail menu: file, view, an optional workflow menu, tools, SPECIFIC and help. Entries that
	 * may be null (workflow, format conditions, customize items) stay in the array; the consumers
	 * shown here skip them.
	 */
	private FormCommand[] getMenuDetail()
	{
        CommandsERP commands = m_datasource.getERPCommands();
        final FormCommand commandsDetail[] =
        {
            createFormCommand("ERP_DETAIL_MENU[0]", new FormCommand[]
               {
                    new FormCommand(commands.CMD_FILE_NEW),
                        s_separatorCommand,
                    new FormCommand(commands.CMD_FILE_SAVE),
                    new FormCommand(commands.CMD_FILE_SAVE_AND_CLOSE),
                    new FormCommand(commands.CMD_FILE_REVERT),
                        s_separatorCommand,
                    new FormCommand(commands.CMD_EDIT_DUPLICATE),
                    createFormCommand("PRINT", "ERP_DETAIL_MENU[0].menu[7]",new FormCommand[0]),
                    createFormCommand("TEXT", "ERP_DETAIL_MENU[0].menu[8]",new FormCommand[0]),
                    new FormCommand(commands.CMD_EDIT_ATTACHMENTS),
                        s_separatorCommand,
                    new FormCommand(commands.CMD_FILE_CLOSE)
               }),
           createFormCommand("ERP_DETAIL_MENU[1]", new FormCommand[]
               {
                    new FormCommand(commands.CMD_VIEW_REFRESH),
                    new FormCommand(commands.CMD_VIEW_REFRESH_RATE),
                        s_separatorCommand,
                    getMenuFormatConditions("ERP_DETAIL_MENU[1].menu[2]"),
                        s_separatorCommand,
                    getCustomizeMenu(0),getCustomizeMenu(1),getCustomizeMenu(2),getCustomizeMenu(3),getCustomizeMenu(4)
               }),
           addWorkflowCommand(),              
           createFormCommand("ERP_DETAIL_MENU[2]", new FormCommand[]
               {
                    new FormCommand(commands.CMD_TOOLS_ROTATE_CURRENCY)
               }),
           createFormCommand("SPECIFIC","ERP_DETAIL_MENU[3]",new FormCommand[0]),
           createFormCommand("ERP_DETAIL_MENU[4]", new FormCommand[]
                {
                     new FormCommand(commands.HELP_CURRENTSESSION),
                     new FormCommand(commands.HELP_ABOUTBAAN),
                })
        };

        m_menu = commandsDetail;
        return m_menu;    
	}
	
    
    /**
     * Adds a command for accessing workflow functionality.
     * <p>
     * This command is only added when the workflow is controlling the ERP session.
     * 
     * @return the command used to access workflow functionality, or null
     */
    private FormCommand addWorkflowCommand()
    {
		// Null when the session is not workflow-controlled; callers place the result straight into
		// their menu arrays.
		if(m_startupSession != null && m_startupSession.getWorkflowControlled())
		{
           CommandsERP commands = m_datasource.getERPCommands();
                                
           FormCommand workflowCommand = createFormCommand("WORKFLOW","WORKFLOW",new FormCommand[]
           {
              new FormCommand(commands.WORKFLOW_CANCEL),
           });

           return workflowCommand;
        }

       return null;
    }     
    
    /**
     * Create a sub menu for the format condition commands.
     */
    private FormCommand getMenuFormatConditions(String menuLabel)
	{
    	FormCommand returnCommand;

		// Needs backend support and user authorization, else null. Each condition becomes a
		// command fuf.statechange.id labelled description (level), for example Late (2), with
		// level and description kept as user objects; active ones are given state 7. The edit
		// command follows after a separator.
		if(((Backend) getBackend()).supportsFuf() && ((Backend) getBackend()).getCufiAuthByUser())
		{
	        CommandsERP commands = m_datasource.getERPCommands();
            List<FormCommand> childCommands = new ArrayList<FormCommand>();

            List<Session.FormatCondition> formatConditionList = m_startupSession.getFormatConditions();
            if(formatConditionList != null)
            {
            	for (Session.FormatCondition formatCondition : formatConditionList)
                {
                	String id = "fuf.statechange." + formatCondition.getId();
                	String label = formatCondition.getDescription() + " (" + formatCondition.getLevel() + ")";
                	Command command = m_datasource.createCommand(id, new String[] { label} , "",true,"","");
                	
                    // set the user objects needed for identifying the condition
                	command.addUserObject("level", formatCondition.getLevel());
                	command.addUserObject("description", formatCondition.getDescription());
                	
                	if(formatCondition.isActive())
                	{
						final short state = 7;
						command.setState(state);
                	}
                	
                	FormCommand formCommand = new FormCommand(command, 2);
                	childCommands.add(formCommand);
                }
            }
            
            childCommands.add(s_separatorCommand);
            childCommands.add(new FormCommand(commands.CMD_FUF_EDIT));
            
            returnCommand = createFormCommand("FUF", menuLabel, childCommands.toArray(new FormCommand[childCommands.size()]));
		}
		else
		{
			returnCommand = null;
		}
		
		return returnCommand;
	}
    
    /**
     * Add 'Export to Excel' commands to the given list, for the menu.
     * @param commandList the commandList for adding them.
     */
    private void addExcelCommands(List<FormCommand> commandList)
    {
        addExcelCommands(commandList, false);
    }
    
    /**
     * Add 'Export to Excel' commands to the given list.
     * @param commandList the commandList for adding them.
     * @param isForToolbar for the toolbar.
     */
    private void addExcelCommands(List<FormCommand> commandList, boolean isForToolbar)
    {
        if (m_datasource.getGrids().size() > 0)
        {
            CommandsERP commands = m_datasource.getERPCommands();
            if (((Backend) getBackend()).supportsOldCopyToExcel())
            {
                commandList.add(new FormCommand(commands.CMD_EDIT_COPY_TO_EXCEL));
            }
            else if (((Backend) getBackend()).supportsNewCopyToExcel() && !getFramework().getWebtop().inCommonUI())
            // The toolbar gets just the default command.
            // The menu gets a submenu with the export items.
            {
                commandList.add(s_separatorCommand);
                if (isForToolbar)
                {
                    commandList.add(new FormCommand(commands.CMD_EXPORT_DEFAULT));
                }
                else
                {
                    commandList.add(createFormCommand("Export", "CMD_EXPORT_DEFAULT", new FormCommand[]
                    {
                        new FormCommand(commands.CMD_EXPORT_QUICK),
                        new FormCommand(commands.CMD_EXPORT_ADVANCED),
                        new FormCommand(commands.CMD_EXPORT_SELFIELDS),
                        new FormCommand(commands.CMD_EXPORT_SETTINGS),
                    }));
                }
            }
        }
    }

    /**
     * Generate the Filter submenu. 
     * @return FormCommand for the filter menu.
     */
    private FormCommand getMenuFilter()
    {
        // Filter submenu: filter and save, clear, then grid filter, direct filtering and match
        // case; removeFilterMenuItems and addFilterMenuItems rely on its four leading and four
        // trailing items.
        CommandsERP commands = m_datasource.getERPCommands();
        FormCommand filter = createFormCommand("FILTER", "ERP_OVERVIEW_MENU[2].menu[2]", new FormCommand[]
        {
         new FormCommand(commands.CMD_VIEW_FILTER),
         new FormCommand(commands.CMD_FILTER_SAVE),
         s_separatorCommand,
         new FormCommand(commands.CMD_FILTER_CLEAR, 2),
         s_separatorCommand,
         new FormCommand(commands.CMD_VIEW_GRIDFILTER, 2),
         new FormCommand(getToggleDirectFilterCommand(),2),
         new FormCommand(getToggleMatchCaseCommand(),2),
        });
        return filter;
    }

    /**
     * Return an item for customizing menu.
     * @param index: 0=Customize, 1=Customize toolbar, 2=Customize menu, 3=Configurable Data Fields separator, 4=Configurable Data Fields
     * @return FormCommand.
     */
    private FormCommand getCustomizeMenu(int index)
    {
        // Index 0 is always customize. 1 and 2 are the toolbar and menu customize commands when
        // supported, else null. 3 and 4, the separator and the data-field command, come back only
        // while the CDF command is visible; any other index gives null.
        CommandsERP commands = m_datasource.getERPCommands();

        // Toolbar and menu
        if (((Backend) getBackend()).supportsToolbarAndMenuCustomization())
        {
            switch(index)
            {
                case 0: return new FormCommand(commands.CMD_VIEW_CUSTOMIZE);           // Customize
                case 1: return new FormCommand(commands.CMD_VIEW_CUSTOMIZE_TOOLBAR);   // Customize toolbar
                case 2: return new FormCommand(commands.CMD_VIEW_CUSTOMIZE_MENU);      // Customize menu
            }
        }
        else
        {
            switch(index)
            {
                case 0: return new FormCommand(commands.CMD_VIEW_CUSTOMIZE);           // Customize
                case 1: return null;
                case 2: return null;
            }
        }

        // Configurable Data Fields
        if (commands.CMD_VIEW_CDF.isVisible())
        {
            switch(index)
            {
                case 3: return s_separatorCommand;
                case 4: return new FormCommand(commands.CMD_VIEW_CDF);
            }
        }

        return null;
    }

    /**
     * This method will generate the menu for screens that have no detail page - aka "Overview".
     */
    private FormCommand[] getMenuOverview()
    {
        // Overview menu, with the filter submenu when easy filter is linked and a single filter
        // command otherwise.
        CommandsERP commands = m_datasource.getERPCommands();

        // Build filter submenu.
        FormCommand filter;
        if (((Backend) getBackend()).isEasyFilterLinked())
        {
            filter = getMenuFilter(); 
        }
        else
        {
            filter = new FormCommand(commands.CMD_VIEW_FILTER);
        }
        
        List<FormCommand> editCommands = new ArrayList<FormCommand>();
        editCommands.add(new FormCommand(commands.CMD_EDIT_FIND));
        editCommands.add(s_separatorCommand);
        editCommands.add(new FormCommand(commands.CMD_EDIT_DUPLICATE));
        editCommands.add(new FormCommand(commands.CMD_EDIT_COPY_TO_CLIPBOARD));
        editCommands.add(new FormCommand(commands.CMD_EDIT_DELETE));
        editCommands.add(getNCRSCommand(commands));
        editCommands.add(s_separatorCommand);
        editCommands.add(createFormCommand("TEXT", "ERP_OVERVIEW_MENU[1].menu[5]",new FormCommand[0]));
        editCommands.add(new FormCommand(commands.CMD_EDIT_ATTACHMENTS));
        addExcelCommands(editCommands);
        
        final FormCommand commandsOverview[] =
        {
            createFormCommand("ERP_OVERVIEW_MENU[0]", new FormCommand[]
            {
                 new FormCommand(commands.CMD_FILE_NEW),
                 new FormCommand(commands.CMD_FILE_OPEN),
                 new FormCommand(commands.CMD_FILE_OPEN_READONLY),
                     s_separatorCommand,
                 new FormCommand(commands.CMD_FILE_SAVE),
                 new FormCommand(commands.CMD_FILE_SAVE_AND_CLOSE),
                 new FormCommand(commands.CMD_FILE_REVERT),
                     s_separatorCommand,
                 createFormCommand("PRINT", "ERP_OVERVIEW_MENU[0].menu[8]",new FormCommand[0]),
                     s_separatorCommand,
                 createFormCommand("SENDTO", "ERP_OVERVIEW_MENU[0].menu[9]",getSendToCommands()),
                     s_separatorCommand,
                 new FormCommand(commands.CMD_FILE_CLOSE)
            }),
            createFormCommand("ERP_OVERVIEW_MENU[1]",editCommands.toArray(new FormCommand[editCommands.size()])),
            
            addWorkflowCommand(),
            
            createFormCommand("VIEW", "ERP_OVERVIEW_MENU[2]", new FormCommand[]
            {
                 createFormCommand("SORT", "ERP_OVERVIEW_MENU[2].menu[0]", new FormCommand[0]),
                 new FormCommand(commands.CMD_VIEW_FIRST),
                 new FormCommand(commands.CMD_VIEW_PREVIOUS),
                 new FormCommand(commands.CMD_VIEW_NEXT),
                 new FormCommand(commands.CMD_VIEW_LAST),
                 s_separatorCommand,
                 filter,   
                 getMenuFormatConditions("ERP_OVERVIEW_MENU[2].menu[3]"),
                 s_separatorCommand,
                 new FormCommand(commands.CMD_VIEW_REFRESH),
                 new FormCommand(commands.CMD_VIEW_REFRESH_RATE),
                     s_separatorCommand,
                 getCustomizeMenu(0),getCustomizeMenu(1),getCustomizeMenu(2),getCustomizeMenu(3),getCustomizeMenu(4)
            }),
           createFormCommand("ERP_OVERVIEW_MENU[4]", new FormCommand[]
            {
                 new FormCommand(commands.CMD_TOOLS_CALENDAR),
                 s_separatorCommand,
                 new FormCommand(commands.CMD_TOOLS_ROTATE_CURRENCY)
            }),            
            createFormCommand("SPECIFIC", "ERP_OVERVIEW_MENU[5]",new FormCommand[0]),          
            createFormCommand("ERP_OVERVIEW_MENU[6]", new FormCommand[]
            {
                 new FormCommand(commands.CMD_WINDOW_SAVE_DEFAULTS),
                 new FormCommand(commands.CMD_WINDOW_GET_DEFAULTS),
                     s_separatorCommand,
                 new FormCommand(commands.CMD_WINDOW_SWITCH)
            }),
            createFormCommand("ERP_OVERVIEW_MENU[7]", new FormCommand[]
            {
                 new FormCommand(commands.HELP_CURRENTSESSION),
                 new FormCommand(commands.HELP_ABOUTBAAN),
            })
        };

        // Newer versions leave out the window menu.
        final FormCommand commandsOverviewCorelli[] = 
        {
                commandsOverview[0],
                commandsOverview[1],
                commandsOverview[2],
                commandsOverview[3],
                commandsOverview[4],
                commandsOverview[5],
                commandsOverview[7]
        };
        
        if (((Backend) getBackend()).isERPVersionCorelliOrOlder())
        {
            m_menu = commandsOverview;
        }
        else
        {
            m_menu = commandsOverviewCorelli;
        }
        return m_menu;    
    
    }

    /**
     * Like the overview menu but with the group menu at index 4, so the copy for newer versions
     * drops index 7, the window menu, instead of index 6.
     */
    private FormCommand[] getMenuCombined()
    {
        CommandsERP commands = m_datasource.getERPCommands();

        //build filter submenu.
        FormCommand filter;
        if(((Backend) getBackend()).isEasyFilterLinked())
        {
            filter = getMenuFilter();            
        }
        else
        {
            filter = new FormCommand(commands.CMD_VIEW_FILTER);
        }
        
        List<FormCommand> editCommands = new ArrayList<FormCommand>();
        editCommands.add(new FormCommand(commands.CMD_EDIT_FIND));
        editCommands.add(s_separatorCommand);
        editCommands.add(new FormCommand(commands.CMD_EDIT_DUPLICATE));
        editCommands.add(new FormCommand(commands.CMD_EDIT_COPY_TO_CLIPBOARD));
        editCommands.add(new FormCommand(commands.CMD_EDIT_DELETE));
        editCommands.add(getNCRSCommand(commands));
        editCommands.add(s_separatorCommand);
        editCommands.add(createFormCommand("TEXT", "ERP_OVERVIEW_MENU[1].menu[5]",new FormCommand[0]));
        editCommands.add(new FormCommand(commands.CMD_EDIT_ATTACHMENTS));
        addExcelCommands(editCommands);        

        final FormCommand commandsCombined[] =
        {
            createFormCommand("ERP_OVERVIEW_MENU[0]", new FormCommand[]
            {
                 new FormCommand(commands.CMD_FILE_NEW),
                 new FormCommand(commands.CMD_FILE_OPEN),
                 new FormCommand(commands.CMD_FILE_OPEN_READONLY),
                     s_separatorCommand,
                 new FormCommand(commands.CMD_FILE_SAVE),
                 new FormCommand(commands.CMD_FILE_SAVE_AND_CLOSE),
                 new FormCommand(commands.CMD_FILE_REVERT),
                     s_separatorCommand,
                 createFormCommand("PRINT", "ERP_OVERVIEW_MENU[0].menu[8]",new FormCommand[0]),
                     s_separatorCommand,
                 createFormCommand("SENDTO", "ERP_OVERVIEW_MENU[0].menu[9]",getSendToCommands()),
                     s_separatorCommand,
                 new FormCommand(commands.CMD_FILE_CLOSE)
            }),
            createFormCommand("ERP_OVERVIEW_MENU[1]",editCommands.toArray(new FormCommand[editCommands.size()])),
            
            addWorkflowCommand(),
            
            createFormCommand("VIEW", "ERP_OVERVIEW_MENU[2]", new FormCommand[]
            {
                 createFormCommand("SORT", "ERP_OVERVIEW_MENU[2].menu[0]", new FormCommand[0]),
                 new FormCommand(commands.CMD_VIEW_FIRST),
                 new FormCommand(commands.CMD_VIEW_PREVIOUS),
                 new FormCommand(commands.CMD_VIEW_NEXT),
                 new FormCommand(commands.CMD_VIEW_LAST),
                     s_separatorCommand,
                 filter,
                 getMenuFormatConditions("ERP_OVERVIEW_MENU[2].menu[3]"),
                 s_separatorCommand,
                 new FormCommand(commands.CMD_VIEW_REFRESH),
                 new FormCommand(commands.CMD_VIEW_REFRESH_RATE),
                     s_separatorCommand,
                 getCustomizeMenu(0),getCustomizeMenu(1),getCustomizeMenu(2),getCustomizeMenu(3),getCustomizeMenu(4)
            }),
            createFormCommand("ERP_OVERVIEW_MENU[3]", new FormCommand[]
            {
                 new FormCommand(commands.CMD_GROUP_NEW),
                 new FormCommand(commands.CMD_GROUP_DUPLICATE),
                     s_separatorCommand,
                 new FormCommand(commands.CMD_GROUP_FIRST),
                 new FormCommand(commands.CMD_GROUP_PREVIOUS),
                 new FormCommand(commands.CMD_GROUP_NEXT),
                 new FormCommand(commands.CMD_GROUP_LAST),
            }),
        
           createFormCommand("ERP_OVERVIEW_MENU[4]", new FormCommand[]
            {
                 new FormCommand(commands.CMD_TOOLS_CALENDAR),
                 s_separatorCommand,
                 new FormCommand(commands.CMD_TOOLS_ROTATE_CURRENCY)
            }),            
            createFormCommand("SPECIFIC", "ERP_OVERVIEW_MENU[5]",new FormCommand[0]),
            createFormCommand("ERP_OVERVIEW_MENU[6]", new FormCommand[]
            {
                 new FormCommand(commands.CMD_WINDOW_SAVE_DEFAULTS),
                 new FormCommand(commands.CMD_WINDOW_GET_DEFAULTS),
                     s_separatorCommand,
                 new FormCommand(commands.CMD_WINDOW_SWITCH)
            }),
            createFormCommand("ERP_OVERVIEW_MENU[7]", new FormCommand[]
            {
                 new FormCommand(commands.HELP_CURRENTSESSION),
                 new FormCommand(commands.HELP_ABOUTBAAN),
            })
        };

        // Newer versions leave out the window menu.
        final FormCommand commandsCombinedCorelli[] = 
        {
                commandsCombined[0],
                commandsCombined[1],
                commandsCombined[2],
                commandsCombined[3],
                commandsCombined[4],
                commandsCombined[5],
                commandsCombined[6],
                commandsCombined[8]
        };

        if (((Backend) getBackend()).isERPVersionCorelliOrOlder())
        {
            m_menu = commandsCombined;
        }
        else
        {
            m_menu = commandsCombinedCorelli;
        }
        return m_menu;    
    }
    
    /**
     * MMT controller menu. It uses the MMTFILE and MMTEDIT ids, and its Edit menu has no copy or
     * range commands.
     */
    private FormCommand[] getMenuMMTController()
    {
    	FormCommand commandsHardcoded[];
    	
    	CommandsERP commands = m_datasource.getERPCommands();
    	// Hide the configurable data fields for MMT
    	commands.CMD_VIEW_CDF.hide();

        // build filter submenu.  This is different from general filter menu.
    	FormCommand filter = getMenuMMTControllerFilter(commands);
    	
    	commandsHardcoded = new FormCommand[] {
    			
    			//The File menu
    			createFormCommand("MMTFILE", "ERP_OVERVIEW_MENU[0]",new FormCommand[]
    		         { new FormCommand(commands.CMD_FILE_NEW),
    		           new FormCommand(commands.CMD_FILE_OPEN),
    		           s_separatorCommand,
    		           new FormCommand(commands.CMD_FILE_SAVE),
    	               new FormCommand(commands.CMD_FILE_SAVE_AND_CLOSE),
    		           new FormCommand(commands.CMD_FILE_REVERT),
    		           s_separatorCommand,
    		           createFormCommand("PRINT", "ERP_OVERVIEW_MENU[0].menu[8]",new FormCommand[0]), //Print submenu
    		           s_separatorCommand,
    		           createFormCommand("SENDTO", "ERP_OVERVIEW_MENU[0].menu[9]", new FormCommand[0]), //Send To submenu
    			       s_separatorCommand,
    		           new FormCommand(commands.CMD_FILE_CLOSE)
    		        }),
    		        

                //The Edit menu
                createFormCommand("MMTEDIT", "ERP_OVERVIEW_MENU[1]", new FormCommand[] 
                 {
                     new FormCommand(commands.CMD_EDIT_FIND),
                     s_separatorCommand,
                     new FormCommand(commands.CMD_EDIT_DUPLICATE),
                     new FormCommand(commands.CMD_EDIT_DELETE),
                     s_separatorCommand,
                     createFormCommand("TEXT", "ERP_OVERVIEW_MENU[1].menu[6]",new FormCommand[0]), //Text submenu
                     new FormCommand(commands.CMD_EDIT_ATTACHMENTS),  // View Attachments
                 }),
                
    			addWorkflowCommand(),
                
               //The View menu
               createFormCommand("ERP_OVERVIEW_MENU[2]", new FormCommand[]
                {
                     createFormCommand("SORT", "ERP_OVERVIEW_MENU[2].menu[0]",new FormCommand[0]),
                     new FormCommand(commands.CMD_VIEW_FIRST),
                     new FormCommand(commands.CMD_VIEW_PREVIOUS),
                     new FormCommand(commands.CMD_VIEW_NEXT),
                     new FormCommand(commands.CMD_VIEW_LAST),
                         s_separatorCommand,
                     filter,
                     getMenuFormatConditions("ERP_OVERVIEW_MENU[2].menu[3]"),
                         s_separatorCommand,
                     new FormCommand(commands.CMD_VIEW_REFRESH),
                      s_separatorCommand,
                      getCustomizeMenu(0),getCustomizeMenu(1),getCustomizeMenu(2),getCustomizeMenu(3),getCustomizeMenu(4)
                 }),
                 
                 createFormCommand("ERP_OVERVIEW_MENU[4]", new FormCommand[]
                 {
                      new FormCommand(commands.CMD_TOOLS_ROTATE_CURRENCY)
                 }),                            
                 createFormCommand("SPECIFIC", "ERP_OVERVIEW_MENU[5]",new FormCommand[0]),          

                 createFormCommand("ERP_OVERVIEW_MENU[7]", new FormCommand[] //Help
                 {
                      new FormCommand(commands.HELP_CURRENTSESSION),
                      new FormCommand(commands.HELP_ABOUTBAAN),
                 })
              };
    	
        m_menu = commandsHardcoded;
        return m_menu;    

    }
    
    /**
     * Three-item submenu with no save item or toggles; getFilterNamesStartPosition counts on this
     * for MMT controllers.
     */
    private FormCommand getMenuMMTControllerFilter(CommandsERP commands)
    {
    	FormCommand filter = null;
        if (((Backend) getBackend()).isEasyFilterLinked())
        {
            filter = createFormCommand("FILTER", "ERP_OVERVIEW_MENU[2].menu[2]", new FormCommand[]
            {
             new FormCommand(commands.CMD_VIEW_FILTER),
             s_separatorCommand,
             new FormCommand(commands.CMD_FILTER_CLEAR, 2),
            });
        }
        else
        {
            filter = new FormCommand(commands.CMD_VIEW_FILTER);
        }
        
    	return filter;
    }


	/**
	 * Satellite menu: a lines menu with file, edit, text, attachment and print entries, a view
	 * menu without customize item 0, and SPECIFIC.
	 */
	private FormCommand[] getMenuMMTSatellite() {
		CommandsERP commands = m_datasource.getERPCommands();

		FormCommand filter;
		if(((Backend)getBackend()).isEasyFilterLinked()) {
			filter = getMenuFilter();
		}
		else
		{
			filter = new FormCommand(commands.CMD_VIEW_FILTER);
		}

		// **************** Edit menu ****************
		List<FormCommand> editCommands = new ArrayList<FormCommand>();

		editCommands.add(new FormCommand(commands.CMD_FILE_NEW));

		editCommands.add(new FormCommand(commands.CMD_FILE_OPEN));
		editCommands.add(new FormCommand(commands.CMD_FILE_OPEN_READONLY));

		editCommands.add(s_separatorCommand);

		editCommands.add(new FormCommand(commands.CMD_EDIT_FIND));

		editCommands.add(s_separatorCommand);

		editCommands.add(new FormCommand(commands.CMD_EDIT_DUPLICATE));

		editCommands.add(new FormCommand(commands.CMD_EDIT_COPY_TO_CLIPBOARD));

		editCommands.add(new FormCommand(commands.CMD_EDIT_DELETE));

		editCommands.add(getNCRSCommand(commands));

		editCommands.add(s_separatorCommand);

		editCommands.add(this.createFormCommand("TEXT", "ERP_MMT_CHILD_MENU[0].menu[9]", new FormCommand[] {}));
		editCommands.add(new FormCommand(commands.CMD_EDIT_ATTACHMENTS));

		editCommands.add(s_separatorCommand);

		editCommands.add(createFormCommand("PRINT", "ERP_MMT_CHILD_MENU[0].menu[11]",  new FormCommand[] {}));

		addExcelCommands(editCommands);

		// BUILD THE MENU
		FormCommand[] all = { createFormCommand("MMTLINES", "ERP_MMT_CHILD_MENU[0]", editCommands.toArray(new FormCommand[editCommands.size()])),
				createFormCommand("VIEW", "ERP_MMT_CHILD_MENU[1]", new FormCommand[] {
						createFormCommand("SORT", "ERP_OVERVIEW_MENU[1].menu[0]",  new FormCommand[] {}),
						s_separatorCommand,
						filter,
						getMenuFormatConditions("ERP_MMT_CHILD_MENU[1].menu[2]"),
						s_separatorCommand,
						getCustomizeMenu(1),
						getCustomizeMenu(2),
						getCustomizeMenu(3),
						getCustomizeMenu(4),
				}),
				createFormCommand("SPECIFIC", "ERP_MMT_CHILD_MENU[2]", new FormCommand[] {}), };
		m_menu = all;
		return m_menu;
	}

	/**
	 * Follows the menu choice of createMenu by menu type, except that in the common UI types 1 to
	 * 4 use the common-UI toolbar and type 5 its satellite variant.
	 */
	public FormCommand[] getToolBar() {
		int menuType = m_startupSession.getMenuType();
		boolean inCommonUI = this.getFramework().getWebtop().inCommonUI();

		if(((Backend)getBackend()).isERPVersionBaanIV()) {
			if (menuType == 0) {
				return null;
			}
			else {
				return getToolBarBaanIV();
			}
		}

		switch (menuType) {
		case 0:
			return null;
		case 1:
			if (inCommonUI) {
				return getToolBarCommonUI();
			}
			else {
				if (m_startupSession.getParentID() == null) {
					return getToolBarCombined();
				}
				else {
					if(((Backend)getBackend()).isERPVersionCorelliOrOlder()) {
						return getToolBarOverview();
					}
					else {
						return getToolBarDetail();
					}
				}
			}
		case 2:
			if (inCommonUI) {
				return getToolBarCommonUI();
			}
			else {
				if(((Backend)getBackend()).isERPVersionCorelliOrOlder()) {
					return getToolBarCombined();
				}
				else {
					return getToolBarOverview();
				}
			}
		case 3:
			if (inCommonUI) {
				return getToolBarCommonUI();
			}
			else {
				return getToolBarCombined();
			}
		case 4:
			if (inCommonUI) {
				return getToolBarCommonUI();
			}
			else {
				return getToolBarMMTController();
			}
		case 5:
			if (inCommonUI) {
				return getToolBarCommonUISatellite();
			}
			else {
				return getToolBarMMTSatellite();
			}
		default:
			return null;
		}
	}


	private FormCommand[] getToolBarBaanIV() {
		CommandsERP commands = m_datasource.getERPCommands();

		FormCommand[] all = {
				new FormCommand(commands.CMD_FILE_SAVE_AND_CLOSE),
				new FormCommand(commands.CMD_FILE_SAVE),
				new FormCommand(commands.CMD_FILE_PRINT),
				s_separatorCommand,
				new FormCommand(commands.CMD_FILE_NEW),
				new FormCommand(commands.CMD_EDIT_DUPLICATE),
				new FormCommand(commands.CMD_EDIT_DELETE),
				new FormCommand(commands.CMD_FILE_REVERT),
				s_separatorCommand,
				new FormCommand(commands.CMD_EDIT_FIND),
				new FormCommand(commands.CMD_EDIT_ATTACHMENTS),
				new FormCommand(commands.CMD_EDIT_TEXT),
				new FormCommand(commands.CMD_VIEW_REFRESH),
				s_separatorCommand,
				new FormCommand(commands.CMD_VIEW_FIRST),
				new FormCommand(commands.CMD_VIEW_PREVIOUS),
				new FormCommand(commands.CMD_VIEW_NEXT),
				new FormCommand(commands.CMD_VIEW_LAST),
				s_separatorCommand,
				new FormCommand(commands.CMD_GROUP_NEW),
				new FormCommand(commands.CMD_GROUP_FIRST),
				new FormCommand(commands.CMD_GROUP_PREVIOUS),
				new FormCommand(commands.CMD_GROUP_NEXT),
				new FormCommand(commands.CMD_GROUP_LAST),
		};
		return all;
	}


	/**
	 * Detail forms share the overview toolbar.
	 */
	private FormCommand[] getToolBarDetail()
	{
		return getToolBarOverview();
	}


	private FormCommand[] getToolBarOverview()
	{
		CommandsERP commands = m_datasource.getERPCommands();

		List<FormCommand> formCommandList = new ArrayList<FormCommand>();

		formCommandList.add(new FormCommand(commands.CMD_FILE_SAVE_AND_CLOSE));
		formCommandList.add(new FormCommand(commands.CMD_FILE_SAVE));
		formCommandList.add(new FormCommand(commands.CMD_FILE_PRINT));
		formCommandList.add(s_separatorCommand);
		formCommandList.add(new FormCommand(commands.CMD_FILE_NEW));
		formCommandList.add(new FormCommand(commands.CMD_EDIT_DUPLICATE));
		formCommandList.add(new FormCommand(commands.CMD_EDIT_DELETE));
		formCommandList.add(new FormCommand(commands.CMD_FILE_REVERT));
		formCommandList.add(s_separatorCommand);
		formCommandList.add(new FormCommand(commands.CMD_EDIT_FIND));
		formCommandList.add(new FormCommand(commands.CMD_EDIT_TEXT));
		formCommandList.add(new FormCommand(commands.CMD_EDIT_ATTACHMENTS));
		formCommandList.add(new FormCommand(commands.CMD_VIEW_REFRESH));
		formCommandList.add(s_separatorCommand);
		formCommandList.add(new FormCommand(commands.CMD_VIEW_FIRST));
		formCommandList.add(new FormCommand(commands.CMD_VIEW_PREVIOUS));
		formCommandList.add(new FormCommand(commands.CMD_VIEW_NEXT));
		formCommandList.add(new FormCommand(commands.CMD_VIEW_LAST));

		addExcelCommands(formCommandList, true);

		return formCommandList.toArray(new FormCommand[formCommandList.size()]);
	}


	private FormCommand[] getToolBarCombined()
	{
		CommandsERP commands = m_datasource.getERPCommands();

		List<FormCommand> formCommandList = new ArrayList<FormCommand>();

		formCommandList.add(new FormCommand(commands.CMD_FILE_SAVE_AND_CLOSE));
		formCommandList.add(new FormCommand(commands.CMD_FILE_SAVE));
		formCommandList.add(new FormCommand(commands.CMD_FILE_PRINT));
		formCommandList.add(s_separatorCommand);
		formCommandList.add(new FormCommand(commands.CMD_FILE_NEW));
		formCommandList.add(new FormCommand(commands.CMD_EDIT_DUPLICATE));
		formCommandList.add(new FormCommand(commands.CMD_EDIT_DELETE));
		formCommandList.add(new FormCommand(commands.CMD_FILE_REVERT));
		formCommandList.add(s_separatorCommand);
		formCommandList.add(new FormCommand(commands.CMD_EDIT_FIND));
		formCommandList.add(new FormCommand(commands.CMD_EDIT_TEXT));
		formCommandList.add(new FormCommand(commands.CMD_EDIT_ATTACHMENTS));
		formCommandList.add(new FormCommand(commands.CMD_VIEW_REFRESH));
		formCommandList.add(s_separatorCommand);
		formCommandList.add(new FormCommand(commands.CMD_VIEW_FIRST));
		formCommandList.add(new FormCommand(commands.CMD_VIEW_PREVIOUS));
		formCommandList.add(new FormCommand(commands.CMD_VIEW_NEXT));
		formCommandList.add(new FormCommand(commands.CMD_VIEW_LAST));
		formCommandList.add(s_separatorCommand);
		formCommandList.add(new FormCommand(commands.CMD_GROUP_NEW));
		formCommandList.add(new FormCommand(commands.CMD_GROUP_FIRST));
		formCommandList.add(new FormCommand(commands.CMD_GROUP_PREVIOUS));
		formCommandList.add(new FormCommand(commands.CMD_GROUP_NEXT));
		formCommandList.add(new FormCommand(commands.CMD_GROUP_LAST));

		addExcelCommands(formCommandList, true);

		return formCommandList.toArray(new FormCommand[formCommandList.size()]);
	}


	private FormCommand[] getToolBarMMTController() {
		CommandsERP commands = m_datasource.getERPCommands();

		FormCommand[] all = {
				new FormCommand(commands.CMD_FILE_SAVE_AND_CLOSE),
				new FormCommand(commands.CMD_FILE_SAVE),
				new FormCommand(commands.CMD_FILE_OPEN),
				new FormCommand(commands.CMD_FILE_PRINT),
				s_separatorCommand,
				new FormCommand(commands.CMD_FILE_NEW),
				new FormCommand(commands.CMD_EDIT_DUPLICATE),
				new FormCommand(commands.CMD_EDIT_DELETE),
				new FormCommand(commands.CMD_FILE_REVERT),
				s_separatorCommand,
				new FormCommand(commands.CMD_VIEW_REFRESH),
				s_separatorCommand,
				new FormCommand(commands.CMD_EDIT_FIND),
				new FormCommand(commands.CMD_VIEW_FIRST),
				new FormCommand(commands.CMD_VIEW_PREVIOUS),
				new FormCommand(commands.CMD_VIEW_NEXT),
				new FormCommand(commands.CMD_VIEW_LAST),
				s_separatorCommand,
				new FormCommand(commands.CMD_EDIT_TEXT),
				new FormCommand(commands.CMD_EDIT_ATTACHMENTS)
		};
		return all;
	}

	private FormCommand[] getToolBarMMTSatellite() {

		CommandsERP commands = m_datasource.getERPCommands();

		List<FormCommand> formCommands = new ArrayList<FormCommand>();
		formCommands.add(new FormCommand(commands.CMD_FILE_PRINT));
		formCommands.add(s_separatorCommand);

		formCommands.add(new FormCommand(commands.CMD_FILE_NEW));
		formCommands.add(new FormCommand(commands.CMD_EDIT_DUPLICATE));
		formCommands.add(new FormCommand(commands.CMD_EDIT_DELETE));

		formCommands.add(new FormCommand(commands.CMD_EDIT_FIND));
		formCommands.add(new FormCommand(commands.CMD_EDIT_TEXT));
		formCommands.add(new FormCommand(commands.CMD_EDIT_ATTACHMENTS));

		addExcelCommands(formCommands, true);

		return formCommands.toArray(new FormCommand[formCommands.size()]);
	}


	private FormCommand[] getToolBarCommonUI()
	{
		CommandsERP commands = m_datasource.getERPCommands();

		List<FormCommand> all = new ArrayList<FormCommand>();

		all.add(new FormCommand(commands.CMD_FILE_SAVE));
		all.add(new FormCommand(commands.CMD_FILE_SAVE));
		all.add(new FormCommand(commands.CMD_FILE_REVERT));
		all.add(new FormCommand(commands.CMD_FILE_NEW));
		all.add(new FormCommand(commands.CMD_EDIT_DELETE));
		all.add(new FormCommand(commands.CMD_VIEW_REFRESH));
		all.add(new FormCommand(commands.CMD_FILE_PRINT));
		all.add(new FormCommand(commands.CMD_VIEW_FIRST));
		all.add(new FormCommand(commands.CMD_VIEW_PREVIOUS));
		all.add(new FormCommand(commands.CMD_VIEW_NEXT));
		all.add(new FormCommand(commands.CMD_VIEW_LAST));

		if(((Backend)getBackend()).supportsNewCopyToExcel()) {
			all.add(new FormCommand(commands.CMD_EXPORT_DEFAULT));
		}

		return all.toArray(new FormCommand[all.size()]);
	}


	private FormCommand[] getToolBarCommonUISatellite()
	{
		CommandsERP commands = m_datasource.getERPCommands();

		List<FormCommand> all = new ArrayList<FormCommand>();

		all.add(new FormCommand(commands.CMD_FILE_NEW));
		all.add(new FormCommand(commands.CMD_EDIT_DELETE));
		all.add(new FormCommand(commands.CMD_VIEW_REFRESH));
		all.add(new FormCommand(commands.CMD_FILE_PRINT));

		if(((Backend)getBackend()).supportsNewCopyToExcel()) {
			all.add(new FormCommand(commands.CMD_EXPORT_DEFAULT));
		}

		return all.toArray(new FormCommand[all.size()]);

	}


	/**
	 * Empty without backend support. Desktop and mail entries appear outside the common UI and,
	 * inside it, for menu types other than 4 and 5; the task entry appears only outside the common
	 * UI, and type 5 in the common UI gets the two copy commands. A separator always ends the
	 * list.
	 */
	public FormCommand[] getSendToCommands() {

		if (((Backend)getBackend()).supportsSendTo()) {
			CommandsERP commands = m_datasource.getERPCommands();

			List<FormCommand> formCommands = new ArrayList<FormCommand>();

			// Send To Desktop and Mail, except for MMT forms in the common UI
			if (!this.getFramework().getWebtop().inCommonUI() || (m_startupSession.getMenuType() != 4 && m_startupSession.getMenuType() != 5)) {
				formCommands.add(new FormCommand(commands.CMD_FILE_SENDTODESKTOP));
				formCommands.add(new FormCommand(commands.CMD_FILE_SENDTOMAIL));
			}

			// Outside the common UI offer Send To Task; MMT satellites in the common UI get the copy commands
			if (!this.getFramework().getWebtop().inCommonUI()) {
				formCommands.add(new FormCommand(commands.CMD_FILE_SENDTOTASK));
			}
			else {
				if (m_startupSession.getMenuType() == 5) {
					formCommands.add(new FormCommand(commands.CMD_EDIT_COPY_TO_EXCEL));
					formCommands.add(new FormCommand(commands.CMD_EDIT_COPY_TO_CLIPBOARD));
				}
			}

			formCommands.add(s_separatorCommand);

			return formCommands.toArray(new FormCommand[formCommands.size()]);
		}
		else {
			return new FormCommand[0];
		}
	}

	/**
	 * Checkbox and radio items are set directly; other items go to the superclass. A missing menu
	 * bar or an unknown item id is traced as an error and ignored.
	 */
	@Override
	public void checkMenuItem(String a_menuItemID, boolean a_check)
	{
	  if (!this.hasMenu())
	  {
	    this.getFramework().getCommLib().trace("ERROR: checkMenuItem - no menubar available!");
		  return;
	  }
	  if (!this.hasMenuItem(a_menuItemID))
	  {
		  this.getFramework().getCommLib().trace("ERROR: checkMenuItem - invalid menu item '" + a_menuItemID + "' passed!");
		  return;
	  }
	  JMenuItem menuItem = this.getMenuItem(a_menuItemID);
    if (menuItem instanceof JRadioButtonMenuItem)
    {
      ((JRadioButtonMenuItem)menuItem).setSelected(a_check);
    }
    else
    if (menuItem instanceof JCheckBoxMenuItem)
    {
      ((JCheckBoxMenuItem)menuItem).setSelected(a_check);
    }
    else
    {
    	super.checkMenuItem(a_menuItemID, a_check);
    }
  }


	/**
	 * Activates the specified sort order
	 * @param aCommandID the command ID of the Sort Order command
	 */
	public void setActiveSortOrder(String aCommandID)
	{

	  // uncheck prev selected sort dimension
	  checkMenuItem(m_activeSortCommandID, false);

	  // check new selected sort dimension
	  checkMenuItem(aCommandID, true);

	  // remember the current sort commandID
	  m_activeSortCommandID = aCommandID;

    // With a dynamic index, the sort command's text becomes the current index name and the title
    // is refreshed to show it.
    if (this.isIndexedDynamically())
    {
	  	Command command = m_datasource.getCommand(aCommandID);
	    if (command != null)
	    {
	    	m_currentIndexName = command.getText();

	    	updateTitle();
	    }
    }
  }


	/**
	 * Pops up the sort commands.
	 */
  public void onSortBy()
  {
  	popupCommands("SORT", null);

  }


  /**
   * Sends a command id to the backend with -1 as the integer argument.
   */
  public void callCommand(String a_command)
  {
    this.getFourGLSessionHandler().onCommand(a_command, new Integer(-1), null);
  }


	/**
	 * Handle case when a load process indicates active sorts.
	 * This might be just the first Sort in the list, or it could be a list with multiple sorts.
	 */
	public void handleSorts(Session a_session)
	{
	  // the following code updates the Sort menu in the menu bar
		int sortCount = a_session.getSortCount();

		// Fast path for later sessions on a form with a menu: one active sort without a label only
		// moves the check to view.sortby.id, for example view.sortby.2, and returns.
		if ( sortCount == 1 && !a_session.equals(m_startupSession) && this.hasMenu())
		{
			// a single unlabelled active sort: view.sortby.<sortID> is the active sort
			Session.Sort sort = a_session.getSort(0);
	    if ((sort.getLabel() == null || "".equals(sort.getLabel()))
	        && (sort.isActive()))
  		{
		    String sortID = sort.getID();

	      if (!m_activeSortCommandID.equals("view.sortby." + sortID))
	      {
	      	setActiveSortOrder("view.sortby." + sortID);
	      }
	      return;
	    }
    }
    // Otherwise each labelled sort gets a view.sortby.id command, created and added to SORT when
    // missing, and set to type 1; the active one is selected and its label kept as the index name.
    for (int i = 0; i < sortCount; i++)
    {
      Session.Sort sort = a_session.getSort(i);
      String sortID = sort.getID();
			String sortLabel = sort.getLabel();
      if (sortLabel != null)
      {
	    	Command command = m_datasource.getCommand("view.sortby." + sortID);
	    	if (command == null)
	    	{
	    	  command = m_datasource.createCommand("view.sortby." + sortID, new String[] { sortLabel });
	    		this.addCommand("SORT", "SORT", command);
	    	}
	    	command.setType(1);

	    	if (sort.isActive())
	    	{
	      	// remember the current sort commandID
		    	m_activeSortCommandID = "view.sortby." + sortID;
	        command.select();
	        m_currentIndexName = sortLabel;
	    	}
      }
    }
		// The SORT menu is rebuilt only when its item count differs from the session's sort count.
		if (!a_session.equals(m_startupSession) && this.hasMenu())
		{
	  	JMenu menu = this.getMenu("SORT");
	  	if (menu != null && a_session.getSortCount() != menu.getItemCount())
	  	{
	  		menu.removeAll();
	  		this.getMenuToolBarHandler().addTabSpecificDynamicMenuItems("SORT", "SORT");
	  	}
		}
	}


	/**
	 * Updates the filter list and the active filter from the filters in the session
	 * @param a_session session that contains the filter info
	 */
	public void handleFilters(Session a_session) {

		if (m_four4GLSessionHandler == null) {
			return;
		}

		// Reads the session's filters into the list and finds the active one, then brings the menu
		// and the data source in line.
		int filterCount = a_session.getFilterCount();

		boolean filtersUpdate = a_session.getFiltersUpdate();
		if (filtersUpdate) {
			m_filters.removeAllElements();
		}

		// The old active item is unchecked first; wasFilterActivated and tempActiveFilter keep the
		// old state to compare with after the loop.
		if ((m_activeFilter!=null)&&(m_activeFilter.m_name.length()!=0))
		{
			checkMenuItem("filter." + m_activeFilter.getCommandId(), false);
		}

		// store the filter so that we can check whether it has been really activated
		boolean wasFilterActivated = isFilterActive();
		Filter tempActiveFilter = m_activeFilter;

		m_activeFilter = null;
		boolean filterActivated = false;

		for (int i = 0; i < filterCount; i++)
		{
			Session.Filter filter = a_session.getFilter(i);

			String filterName = filter.getName();
			Filter formFilter;
			if (filter.isPublic())
			{
				formFilter = new Filter(filterName, filter.getSuffix());
			}
			else {
				formFilter = new Filter(filterName);
			}

			// Filters are added to the list only on a filter update and unnamed ones are skipped;
			// when several are active, the last one wins.
			if (filtersUpdate && filterName.length()>0) {
				m_filters.addElement(formFilter);
			}

			if (filter.isActive())
			{
				m_activeFilter = formFilter;

				m_datasource.handleActiveFilter(filter);

				filterActivated = true;
			}
		} // end for loop - session filters

		if (filtersUpdate) {
			// Fill filter menu
			removeFilterMenuItems();
			addFilterMenuItems();
		}

		// The data source and the clear item change only when the filtered state flips, for
		// example from filtered to unfiltered.
		if (wasFilterActivated != filterActivated) {
			m_datasource.setFilterState(filterActivated);

		  if (this.hasMenu())
		  {
		  	checkMenuItem("filter.clear", !filterActivated);
		  }
		}

		// With no active filter, the filter fields are cleared and the previous filter's item
		// unchecked; with a named one, its item is checked.
		if (!filterActivated) {
			m_datasource.clearFilterFields();
			clearActiveFilterSelection(tempActiveFilter);
		} else if (this.m_activeFilter != null && (this.m_activeFilter.m_name.length()!=0)) {
			if (this.hasMenu()) {
				checkMenuItem("filter." + this.m_activeFilter.getCommandId(), true);
			}
		}
	} // end handleFilters

	/**
 	 * Checks whether the form has a filter applied to its data
	 */
	public boolean isFilterActive()
	{
		return m_activeFilter != null;
	}

	/**
	 * Marks the form as filtered or unfiltered and passes the state to the data source.
	 * @param a_active true if a filter is active
	 */
	public void setActiveFilter(boolean a_active)
	{
		// An unnamed Filter marks the filtered state without a menu item; handleFilters skips menu
		// checks for such a filter.
		m_activeFilter = a_active ? new Filter("") : null;
		m_datasource.setFilterState(a_active);
	}
    
    /**
     * Each filter becomes a check command filter.command-id, appended by the menu handler and then
     * moved after the fixed head, so names keep list order; with start 4, the first name lands at
     * index 4 and the next at 5. If the handler adds no item, nothing is moved.
     */
    private void addFilterMenuItems()
    {
        if (getMenuToolBarHandler().hasMenuButtonsOrItems())
        {
            JMenu menu = getMenu("FILTER");
            if (menu != null && m_filters != null)
            {
                int i = getFilterNamesStartPosition();
                for (Filter filter : m_filters)
                {
                    Command command = m_datasource.createCommand("filter." + filter.getCommandId(), new String[]{filter.getDescription()}, "", true, "", "");
                    int count = menu.getItemCount();
                    getMenuToolBarHandler().createMenuItem(menu, new FormCommand(command, 2), "");
                    if (count != menu.getItemCount())
                    {
                        JMenuItem item = menu.getItem(menu.getItemCount() - 1);
                        menu.remove(menu.getItemCount() - 1);
                        menu.insert(item, i++);
                    }
                }
            }
        }
    }
    
   
    
    /**
     * Applies backend command states, walking the list from last to first. A label updates the
     * command text, except for icons. An invisible command is hidden, or for icons removed from
     * the toolbar; with no command object, outside MMT satellites, form commands hide matching
     * fake buttons. Disabled commands whose state is not 5 are disabled; all others, disabled
     * state-5 ones included, are enabled.
     */
    public void handleCommandStateChanges(List<Session.Command> a_commandStateChanges)
    {
        if (m_datasource != null
            && a_commandStateChanges != null
            && !a_commandStateChanges.isEmpty())
        {
            Vector wbtabCommands = getWBTabCommands();
            for (int i = a_commandStateChanges.size()-1; i >= 0; i--)
            {
                Session.Command command = a_commandStateChanges.get(i);
                String commandID = command.getID();
                if (command.hasLabel())
                {
                    Command commandObj = m_datasource.getCommand(commandID);
                    if (commandObj != null && !(command instanceof Session.Icon))
                    {
                        commandObj.setText(command.getLabel());
                    }
                }
                
                if (!command.isVisible())
                {
                    Command commandObj = m_datasource.getCommand(commandID);
                    if (commandObj != null)
                    {
                        if (command instanceof Session.Icon)
                        {
                            commandObj.hideToolBar();
                        }
                        else
                        {
                      commandObj.hide();
                        }
                    }
                    else if (!m_datasource.isMMTSatellite())
                    {
                        if (command.isFormCommand())
                        {
                            int size = wbtabCommands.size();
                            for (int j = 0; j < size; j++)
                            {
                                Object elem = wbtabCommands.elementAt(j);
                                if (elem instanceof FakeCommand && ((FakeCommand) elem).m_actionID.equals(commandID))
                                {
                                    ((FakeCommand) elem).hide();
                                }
                            }
                        }
                    }
                }
                else if (!command.isEnabled() && command.getState() != 5)
                { 
                    // Icons are shown whether the backend enables them or not; only non-icon
                    // commands get their enabled, checked and radio state here.
                    if (command instanceof Session.Icon)
                    {
                        m_datasource.showCommand(commandID, true);
                    }
                    else
                    {
                        m_datasource.enableCommand(commandID, false, command.isChecked(), command.isRadioed(), command.getQFlowState());
                    }
                    // Some commands pull companions along: view.previous and view.next set their
                    // .record variants, edit.text the per-text commands, and view.filter the grid
                    // filter and clear commands.
                    if (commandID.equalsIgnoreCase("view.previous"))
                    {
                        m_datasource.enableCommand("view.previous.record", false);
                    }
                    else if (commandID.equalsIgnoreCase("view.next"))
                    {
                        m_datasource.enableCommand("view.next.record", false);
                    }
                    else if (commandID.equalsIgnoreCase("edit.text"))
                    {
                        enableTextCommands(false);
                    }
                    else if (commandID.equalsIgnoreCase("edit.attachments"))
                    {
                        m_datasource.enableCommand("edit.attachments", false);
                    }
                    else if (commandID.equalsIgnoreCase("view.filter") && ((Backend)getBackend()).supportsEasyFiltering())
                    {
                    	m_datasource.enableCommand("view.gridfilter", false);
                    	m_datasource.setEasyFilter(false);
                    	if (((Backend)getBackend()).isEasyFilterLinked())
                    	{
                    		m_datasource.enableCommand("filter.clear", false);
                    	}
                    }
                }
                else
                {
                    if (command instanceof Session.Icon)
                    {
                        m_datasource.showCommand(commandID, true);
                    }
                    else
                    {
                        m_datasource.enableCommand(commandID, true, command.isChecked(), command.isRadioed(), command.getQFlowState());
                    }
                    if (getFramework().getWebtop().inCommonUI() && command.isCheckCommand())
                    {
                        getMenuToolBarHandler().handleCommandTypeChange(commandID, 2, command.isFormCommand());
                    }
                   
                    if (commandID.equalsIgnoreCase("view.previous"))
                    {
                        m_datasource.enableCommand("view.previous.record", true);
                    }
                    else if (commandID.equalsIgnoreCase("view.next"))
                    {
                        m_datasource.enableCommand("view.next.record", true);
                    }
                    else if (commandID.equalsIgnoreCase("edit.text"))
                   {
                        enableTextCommands(true);
                    }
                    else if (commandID.equalsIgnoreCase("edit.attachments"))
                    {
                        m_datasource.enableCommand("edit.attachments", true);
                    }
                    else if (commandID.equalsIgnoreCase("view.filter"))
                    {
                    	if (m_datasource.getGrids().size() > 0 && ((Backend)getBackend()).supportsEasyFiltering())
                    	{
                    		m_datasource.enableCommand("view.gridfilter", true);
                        	m_datasource.setEasyFilter(true);
                    	}
                    	if (((Backend)getBackend()).isEasyFilterLinked())
                    	{
                    		m_datasource.enableCommand("filter.clear", true);
                    	}
                    }
                    else if (commandID.equalsIgnoreCase("cancel.work"))
                    {
                            if (m_startupSession != null && m_startupSession.getWorkflowControlled())
                            {
                                CommandsERP commands = m_datasource.getERPCommands();
                                addCommand("SESSIONBUTTONBAR", "std", commands.WORKFLOW_CANCEL);
                                updateButtonContainer();
                            }
                    }
                }
                // A hidden menu flag hides only the menu item, whichever branch ran above.
                if (!command.isMenuVisible() && m_datasource.getCommand(commandID) != null)
                {
                    m_datasource.getCommand(commandID).hideMenuItem();
                }
            }
        }
    }
    
    private void enableTextCommands(boolean aEnable)
    {
        if (m_textCommands != null)
        {
            for (Command textCommand : m_textCommands)
            {
                if (aEnable)
                {
                    textCommand.enable();
                }
                else
                {
                    textCommand.disable();
                }
            }
        }
    }

    
    public void handleMenus(Session aSession)
    {
        int menuCount = aSession.getMenuCount();
        for(int i = 0; i < menuCount; i++)
        {
            getMenuToolBarHandler().handleMenuState(aSession.getMenu(i).getState(), aSession.getMenu(i).getID());
        }
    }

    
    public void handleCommands(Session aSession)
    {
        // Commands come before icons in the list handed on, so the reverse walk processes icons
        // first.
        List<Session.Command> commandStateChanges = new ArrayList<Session.Command>();
		int commandCount = aSession.getCommandCount();
		for (int i = 0; i < commandCount; i++)
		{
			commandStateChanges.add(aSession.getCommand(i));
		}
		int toolBarCommandCount = aSession.getIconCount();
		for (int i = 0; i < toolBarCommandCount; i++)
		{
			commandStateChanges.add(aSession.getIcon(i));
		}
        handleCommandStateChanges(commandStateChanges);

        // Forms with tab-specific menu items reveal a hidden button container once it holds a
        // visible button.
        if (m_hasTabSpecificMenuItems && getButtonContainer() != null && !getButtonContainer().isVisible() && getButtonContainer().hasVisibleButton())
        {
            getButtonContainer().setVisible(true);
        }
    }


    public void handleSendToCommands(Session aSession)
    {
        // Each send-to entry becomes a command that calls onSendTo with its id and is added to
        // SENDTO.
        int commandCount = aSession.getSendToCommandCount();
        for (int i = 0; i < commandCount; ++i)
        {
            Session.SendToCommand stCommand = aSession.getSendToCommand(i);
            Command command = new Command(this, "onSendTo", new Object[] {stCommand.getID()});
            command.setText(stCommand.getLabel());
            addCommand("SENDTO", "SENDTO", command);
        }
    }


    public void onSendTo(String a_commandId)
    {
        m_four4GLSessionHandler.onSendToCommand(a_commandId);
    }


    //*************************************************************************
    //     All about TextField Widget stuff
    //*************************************************************************
    /**
     * Registers a text field for the given satellite.
     * @param a_satelliteID The satellite identification
     * @param a_textID The text field identification
     * @param a_textLabel The text field label
     */
    private void addTextField(String a_satelliteID, String a_textID, String a_textLabel)
    {
        TextField textField = new TextField(a_textID, a_textLabel);
    
        // Both the map and the per-satellite vectors are created on first use; fields keep their
        // arrival order for each satellite.
        if (m_textFields == null)
        {
            m_textFields = new Hashtable<String, Vector<TextField>>();
        }
        Vector<TextField> fields =m_textFields.get(a_satelliteID);
        if (fields == null)
        {
           fields = new Vector<TextField>();
           m_textFields.put(a_satelliteID, fields);
        }
        fields.addElement(textField);
    }
    
    //*************************************************************************
    //  All about TAB Widget stuff
    //*************************************************************************
    /**
     * Adds a tab widget on this form that holds the satellite forms
     */
    public void addSatelliteTabWidget()
    {
        // One tab page per SatelliteInfo in registration order, titled with its short description,
        // and the handler listens for tab changes; satellites must be registered with addSatellite
        // before this runs.
        m_satelliteTabWidget = new XTab(getFramework());
        XTab.SingleSelectionModelExt model = (XTab.SingleSelectionModelExt)m_satelliteTabWidget.getModel();
        model.setType(String.valueOf(SessionMode.MMT_FORM));
        int size = m_satelliteInfos.size();
        for (int i = 0; i < size; i++)
        {                                                        
            SatelliteInfo satInfo = m_satelliteInfos.elementAt(i);
            m_satelliteTabWidget.addTabPage(satInfo.m_shortDescription, null);
        }
        model.addChangeListener(m_four4GLSessionHandler);
        getTopLevelContainer().addWidget(m_satelliteTabWidget);
        if (Webtop.inGuiTestMode())
        {
            m_satelliteTabWidget.setName(getTestId() + "_sats");
        }
    }
    
    /**
     * Return the tab widget which holds the satellite forms
     * @return the satelite tab widget
     */
    public XTab getSatelliteTabWidget()
    {
         return m_satelliteTabWidget;
    }
    
    /**
     * Add a satellite form
     * @param a_satelliteForm The satellite form to be added
     * @param a_satelliteID The satellite id
     */
    public void addSatelliteForm(ERPForm a_satelliteForm, String a_satelliteID)
    {
    	if (Webtop.inGuiTestMode() && a_satelliteForm != null)
    	{
    		a_satelliteForm.setName(a_satelliteForm.getTestId());
    	}
        boolean firstOne = m_firstStartedSatelliteForm == null;
        a_satelliteForm.setControllerForm(this);
        if (m_firstStartedSatelliteForm == null)
        {
          m_firstStartedSatelliteForm = a_satelliteForm;
        }
        // Satellite ids are 1-based strings: id 2 uses SatelliteInfo index 1 and the tab whose
        // original index is 1, and a non-numeric id throws NumberFormatException.
        int satID = Integer.parseInt(a_satelliteID) - 1;
        SatelliteInfo satInfo = m_satelliteInfos.elementAt(satID);
        if (satInfo.m_longDescription == null && a_satelliteForm.getSecondaryTitle() != null)
        {
            satInfo.m_longDescription = a_satelliteForm.getSecondaryTitle();
        }
        int realIndex = m_satelliteTabWidget.getRealIndexByOriginalIndex(satID);
        String currentTitle = m_satelliteTabWidget.getTitleAt(realIndex);
        if (currentTitle.equals(satInfo.m_formCode))
        {// No proper label provided from backend, use default title
            m_satelliteTabWidget.setTitleAt(realIndex, a_satelliteForm.getTitleForTab());
        }
        
        XTab.TabPage tabpage = m_satelliteTabWidget.getPageByOriginalIndex(satID);
        a_satelliteForm.open();
        tabpage.addForm(a_satelliteForm);

        a_satelliteForm.updateUI();
        // For later satellites, when the user changed tabs, focus moves to the component after the
        // new form in its frame's traversal order.
        if (!firstOne)
        {
            XTab xtab = tabpage.getXTab();
            if (xtab.lastTabChangeCausedByUser())
            {
                JInternalFrame iframe = a_satelliteForm.getFormContainer().getInternalFrame();
                Component comp = iframe.getFocusTraversalPolicy().getComponentAfter(iframe, a_satelliteForm);
                if (comp != null)
                {
                    comp.requestFocusInWindow();
                }
            }
        }
    }
    
    public void addSatellite(String a_Id, String a_formCode, String a_shortDescription, String a_longDescription)
    {
        m_satelliteInfos.add(new SatelliteInfo(a_Id, a_formCode, a_shortDescription, a_longDescription));
    }
    
    public String getSatelliteFormCode(String a_satelliteID)
    {
        // Same 1-based id rule as addSatelliteForm.
        int satID = Integer.parseInt(a_satelliteID)-1;
        SatelliteInfo satInfo = m_satelliteInfos.elementAt(satID);
        return satInfo.m_formCode;
    }

    public String getSatelliteLongDescription(String a_formCode)
    {
        // Returns the long description of the first satellite with that form code, or an empty
        // string.
        int size = m_satelliteInfos.size();
        for (int i = 0; i < size; i++)
        {                                                        
            SatelliteInfo satInfo = m_satelliteInfos.elementAt(i);
            if (satInfo.m_formCode.equals(a_formCode))
            {
                return satInfo.m_longDescription;
            }
        }
        return "";
    }
    
    
    public int getTextFieldLength(String a_satelliteID)
    {
        if (m_textFields == null)
        {
            return 0;
        }
        else
        {
            Vector<TextField> fields =m_textFields.get(a_satelliteID);
            if (fields == null)
            {
                // No text fields defined
                return 0;
            }
            else
            {
                return fields.size();
            }
        }
    }

    
    public TextField getTextFieldAt(String a_satelliteID, int a_index)
    {
        if (m_textFields == null)
        {
            return null;
        }
        else
        {
            Vector<TextField> fields =m_textFields.get(a_satelliteID);
            if (fields == null)
            {
                // No text fields defined
                return null;
            }
            else
            {
                // An index outside the vector throws from Vector.elementAt.
                return fields.elementAt(a_index);
            }
        }
    }


    public void handleTexts(Session aSession)
    {
		if (m_four4GLSessionHandler == null)
		{
			return;
		}
		// Each text is recorded as a field for the session's satellite. With a TEXT menu it also
		// gets a disabled command edit.text.id, which is enabled later together with edit.text
		// through enableTextCommands.
		String satelliteID = aSession.getSatelliteID();
		String textID;
		String textLabel;
		int textCount = aSession.getTextCount();
		for (int i = 0; i < textCount; i++)
		{
			final Session.Text text = aSession.getText(i);
			textID = text.getID();
			textLabel = text.getLabel();
	
			addTextField(satelliteID, textID, textLabel);
	
			if (hasMenu("TEXT"))	
			{
				Command command = m_datasource.createCommand("edit.text." + textID, new String[] { textLabel }, "", true, "", "");
				command.disable();
				if (m_textCommands == null)
				{
					m_textCommands = new Vector<Command>();
				}
				m_textCommands.add(command);
				addCommand("TEXT", "TEXT", command);
			}
		}
    }

    
    public void handleIcons(Session aSession)
    {
		String annotationTypeID;
		int iconCount = aSession.getIconCount();
    	for (int i = 0; i < iconCount; i++)
		{
			final Session.Icon icon = aSession.getIcon(i);
			annotationTypeID = icon.getID();

			// An id ending in SEPARATOR, in any case, adds a toolbar separator instead of a
			// command.
			if (annotationTypeID.toUpperCase().endsWith("SEPARATOR"))
			{
				addSeparator("TOOLBAR");
			}
			else
			{
			// Icon reference: erp/ plus the path, else bin: plus the binary, else null.
			String iconRef = null;
			if (icon.getPath() != null)
			{
				iconRef = "erp/" + icon.getPath();
			}
			else if (icon.getIconBinary() != null)
			{
				iconRef = "bin:" + icon.getIconBinary();
			}
			Command command = m_datasource.createCommand(annotationTypeID, new String[] { icon.getLabel() }, iconRef, true, "", "", icon.wasInitialHidden());
			addCommand("TOOLBAR", "TOOLBAR", command);
			}
		}

		// Toolbar icons replace the default session buttons.
		if (iconCount > 0 && hasToolBar())
		{
			// Clears the live SESSIONBUTTONBAR vector in place, so later button bar builds see it
			// empty.
			getCommands("SESSIONBUTTONBAR").removeAllElements();
		}
    }




    //*************************************************************************
    // Runtime handling of Menus and Commands and initial enabling/disabling
    //*************************************************************************
    
    public void setMenuEnabled(String a_id, String a_enabled)
    {
      // Only the exact text true enables; TRUE or yes disable, and null throws.
      setMenuEnabled(a_id, a_enabled.equals("true"));
    }
    
    //*************************************************************************
    // Refresh Timer
    //*************************************************************************
    /**
     * Create a <code>RefreshTimer</code> for this form (when needed)
     * and register the startup session with it
     */
    private RefreshTimer createRefreshTimer()
    {
      // Only a positive timeout creates a timer; it also sets m_refreshTimer, which the
      // constructor then assigns again.
      if ( (m_startupSession != null) && (m_startupSession.getRefreshTimeOut() > 0))
      {
          m_refreshTimer = RefreshTimer.createInstance(m_startupSession.getRefreshTimeOut(), m_startupSession.getID(), m_four4GLSessionHandler);
      }
    return m_refreshTimer;
    }

    /**
     * Set or reset the timeout value for Refresh
     * @param a_timeOut The new value for the timeout
     * (0 is special value to switch off so unregister session from refreshTimer)
     */
    public void changeRefreshTimer(int a_timeOut)
    {
        // 0 unregisters and drops the timer; any other value retimes an existing timer or creates
        // one.
        if (a_timeOut == 0)
        {
            if (m_refreshTimer != null)
            {
                m_refreshTimer.unRegisterSession(m_startupSession.getID());
                m_refreshTimer = null;
            }
        }
        else
        {// a_timeout != 0
            if (m_refreshTimer == null)
            {// No m_refreshTimer so create one
                m_refreshTimer = RefreshTimer.createInstance(a_timeOut, m_startupSession.getID(), m_four4GLSessionHandler);
            }
            else
            {
                m_refreshTimer.setTimeout(a_timeOut);
            }
        }
    }
   
    public void setBackendVersion(String a_version)
    {
        m_backendVersion = a_version;
    }
    public String getBackendVersion()
    {
        return m_backendVersion;
    }
    public void setCufiAuthBySession(boolean a_authorized)
    {
        m_cufiAuthBySession = a_authorized;
    }
    public boolean getCufiAuthBySession()
    {
        return m_cufiAuthBySession;
    }

    public boolean authorizedToCustomizeGrid()
    {
        // True when the backend lacks the feature; otherwise both user and session must be
        // authorized and, where the backend drives personalization, the session must allow it.
        boolean rc = true;
        if (((Backend)getBackend()).supportsCUFI())
        {
            boolean isCufiAuthorized = ((Backend)getBackend()).getCufiAuthByUser() &&
                                       getCufiAuthBySession();
			rc = (isCufiAuthorized  
					&& (!isPersonalizationDialogByBackend() || 
						getStartupSession().isAllowPersonalization()));
        }
        return rc;
    }

    /**
     * Create DataSource, where all form commands can be found.
     */
    public DataSource createDataSource()
    {
        // Creates and stores the data source. In customize mode the session button bar is filled
        // directly, since addCommand refuses SESSIONBUTTONBAR then: commands (without toolbar and
        // menu customization), reset, the optional data-field move, save and save-and-close, all
        // in the session area and enabled except the data-field move, which starts disabled.
        DataSource ds = new DataSource(this);
        m_datasource = ds;
        if (m_customize)
        {
            CommandsERP commands = m_datasource.getERPCommands();
            Vector buttoncommands = getCommands("SESSIONBUTTONBAR");
            // Add customize commands
            if (!((Backend)getBackend()).supportsToolbarAndMenuCustomization())
            {
                buttoncommands.addElement(commands.CMD_CUSTOMIZE_COMMANDS);
            }
            buttoncommands.addElement(commands.CMD_CUSTOMIZE_RESET);
            if (((Backend)getBackend()).supportsCDFMove())
            {
                buttoncommands.addElement(commands.CMD_CUSTOMIZE_CDF);
                commands.CMD_CUSTOMIZE_CDF.setInfo("session");
                commands.CMD_CUSTOMIZE_CDF.disable();
            }
            buttoncommands.addElement(commands.CMD_CUSTOMIZE_SAVE);
            buttoncommands.addElement(commands.CMD_CUSTOMIZE_SAVEANDCLOSE);
            commands.CMD_CUSTOMIZE_COMMANDS.setInfo("session");
            commands.CMD_CUSTOMIZE_RESET.setInfo("session");
            commands.CMD_CUSTOMIZE_SAVE.setInfo("session");
            commands.CMD_CUSTOMIZE_SAVEANDCLOSE.setInfo("session");
            // Enable customize commands

            if (!((Backend)getBackend()).supportsToolbarAndMenuCustomization())
            {
                commands.CMD_CUSTOMIZE_COMMANDS.enable();
            }
            commands.CMD_CUSTOMIZE_RESET.enable();
            commands.CMD_CUSTOMIZE_SAVE.enable();
            commands.CMD_CUSTOMIZE_SAVEANDCLOSE.enable();
            // Change the icon
            setTabIconActiveTab("erp/client/icons/tabs/tabs-customize.gif");
        }
        return ds;
    }
    
    
    /**
     * Returns the data source of this form
     */
    public DataSource getDataSource()
    {
        return m_datasource;
    }

    public Session getStartupSession()
    {
        return m_startupSession;
    }

     public boolean isMMTForm()
     {
         return m_startupSession.getMode().equals(SessionMode.MMT_FORM) || m_startupSession.isSatellite();
     }

     public boolean isMMTHeader()
     {
         return m_startupSession.getMode().equals(SessionMode.MMT_FORM);
     }

     public boolean isCompositeController()
     {
       return m_startupSession.isCompositeController();
     }
     
     public boolean isCompositeChild()
     {
       return m_startupSession.isCompositeChild();
     }
     
     public boolean isSatellite()
     {
       return m_startupSession.isSatellite();
     }

     public boolean isBaanIVCombinedSlaveForm()
     {
      // A combined form is the slave when its parent has the opposite combined mode, for example
      // this form bottom with a top parent, or top with a bottom parent.
      if (isCombinedBaanIV())
      {
        SessionMode opposite = SessionMode.COMBINED_TOP;
        if (m_startupSession.getMode().equals(SessionMode.COMBINED_TOP))
        {
          opposite = SessionMode.COMBINED_BOTTOM;
        }
        ERPForm parentForm = (ERPForm)getParentForm();
        if (parentForm != null && parentForm.getMode() == opposite)
        {
          return true;
        }
      }
      return false;
    }

     public boolean isCombinedBaanIV()
     {
      return m_startupSession.getMode().equals(SessionMode.COMBINED_TOP) ||
              m_startupSession.getMode().equals(SessionMode.COMBINED_BOTTOM);
    }

     public SessionMode getMode()
     {
        return m_startupSession.getMode();
     }

      public String getModeAsString()
     {
        return m_startupSession.getModeAsString();
     }

    public boolean isModal()
    {
        // Startup state 0 counts as modal; session types are 0 primary, 1 secondary and 2
        // combined.
        return m_startupSession.getState() == 0;
    }

    public boolean isSecondary()
    {
        return m_startupSession.getType() == 1;
    }

    public boolean isPrimary()
    {
        return m_startupSession.getType() == 0;
    }

    public boolean isCombined()
    {
        return m_startupSession.getType() == 2;
    }

    /**
     * Does this Form support the use of Date Localization? Default is true.
     */
    public boolean supportsDateLocalization() {
        return true;
    }

    public boolean isDetail() {
        return m_startupSession.getMode().equals(SessionMode.DETAIL_FORM);
    }

    public boolean isOverview() {
        return m_startupSession.getMode().equals(SessionMode.OVERVIEW_FORM);
    }

    public boolean isZoom() {
        return m_startupSession.getMode().equals(SessionMode.ZOOM_FORM);
    }

    public boolean isIndexedDynamically() {
        return getDynamicIndex() != null && !getDynamicIndex().equals("");
    }

    /**
     * Registers the 4GL session handler with a newly created tab folder and
     * sets its focus traversal keys.
     *
     * @param tab
     *            the tab that was just created
     */
    public void tabCreated(XTab tab) {
        FourGLSessionHandler handler = getFourGLSessionHandler();
        tab.getModel().addChangeListener(handler);
        handler.setTabSelectionModel(tab.getModel());
        // With a focus-master backend the tab gets empty traversal key sets, so TAB and shift TAB
        // do not move focus from it.
        if (((Backend) getBackend()).isFocusMaster()) {
            tab.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
            tab.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
        }
        else {
            // set the back focus policy to remove the tab key and add it to the
            // 4gl
            tab.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, TABKEY_SET);
            tab.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, SHIFT_TABKEY_SET);
        }
        if (Webtop.inGuiTestMode())
            tab.setName(getTestId() + "_tabs");
    }

    /**
     * @return <code>true</code> if we will display a Filter header
     */
    public boolean isFilterHeaderWanted() {
        if (isBaanIVCombinedSlaveForm())
            return false;
        return m_filterHandler == null ? false : m_filterHandler.isFilterHeaderWanted();
    }

    /**
     * @return <code>true</code> if we will display a Filter header
     */
    public boolean isFilterHeaderEnabled() {
        if (isBaanIVCombinedSlaveForm())
            return false;
        return m_filterHandler == null ? false : m_filterHandler.isFilterHeaderEnabled();
    }

    /**
     * @return <code>true</code> if direct filtering is wanted; forms without a
     *         filter handler don't support filtering
     */
    public boolean isDirectFilteringWanted() {
        return m_filterHandler != null ? m_filterHandler.isDirectFilteringWanted() : false;
    }

    public void toggleDirectFiltering() {
        // Needs a filter handler; the toggle command is then set to match the handler's new state.
        m_filterHandler.toggleDirectFiltering();
        if (isDirectFilteringWanted())
            m_toggleDirectFilter.select();
        else
            m_toggleDirectFilter.unselect();
    }

    public boolean isMatchCaseWanted() {
        return m_filterHandler != null ? m_filterHandler.isMatchCaseWanted() : false;
    }

    public void toggleMatchCase() {
        m_filterHandler.toggleMatchCase();
        if (isMatchCaseWanted())
            m_toggleMatchCase.select();
        else
            m_toggleMatchCase.unselect();
    }

    public void toggleEasyFilter() {
        m_filterHandler.toggleEasyFilter();
    }

    public boolean isGridNavigationWanted() {
        if (isBaanIVCombinedSlaveForm())
            return false;
        return true;
    }

    public boolean isGridScrollingWanted() {
        if ((getBackend()).supportsGridScrolling() && m_startupSession.isScrollable())
            return true;
        return false;
    }

    public boolean isGridCollectScrollingWanted() {
        return getBackend().supportsCollectGridScrolling();
    }

    public boolean isGridSelectionWanted() {
        if (isBaanIVCombinedSlaveForm())
            return false;
        return true;
    }

    public boolean shouldUpdateButtonContainer() {
        boolean result = false;
        // True without toolbar commands or with menu type 0.
        if (getFormCommands("TOOLBAR").size() == 0 || m_startupSession.getMenuType() == 0)
            result = true;
        return result;
    }

    public String getPID() {
        return m_four4GLSessionHandler != null ? m_four4GLSessionHandler.getPID() : null;
    }

    /**
     *
     * @return <code>true</code> if we have to shrink the number of tuples in 4gl
     *         before doing a collect
     */
    public boolean checkTupleCorrection() {
        if (((Backend) getBackend()).supportsResizing() && !((Backend) getBackend()).supportsNumberOfTuples())
            return true;
        return false;
    }

    public String getShortcutCode() {
        // The initial code, when present, wins over the superclass's code.
        if (m_startupSession.getInitialCode() != null)
            return m_startupSession.getInitialCode();
        return super.getShortcutCode();
    }

    /**
     * Update the pane in the homepage that refreshes this form. If the company
     * number has changed, the application is replaced by a new one.
     */
    protected void onRefreshPaneInHomePage(String a_homePageId) {
        Backend backend = ((Backend) this.getBackend());
        // A company mismatch replaces this application with a new one under the initial code or
        // form code, passing the docking manager on and closing this form afterwards; otherwise
        // the backend is asked to synchronize the home page.
        if (!backend.getCurrentCompany().equals(getFourGLSessionHandler().getCompanyNr())) {
            Hashtable<String, DockingManager> props = new Hashtable<String, DockingManager>();
            props.put("dockingManager", this.getDockingManager());

            // now close this application, and open a new one
            Runnable r = new Runnable() {
                public void run() {
                    onBeforeClose();
                    close();
                }
            };
            getFramework().replaceApplication("erp", getStartupSession().getInitialCode() == null ? getFormCode()
                    : getStartupSession().getInitialCode(), props, ERPForm.this, r);
        }
        else {
            getFourGLSessionHandler().onCommand("homepage.synchronize", new Integer(-1), null);
        }
    }

    public void setCompanyNr(String company) {
        // Updates the footer company and the tab page's titles, each only if present.
        if (m_footer != null)
            m_footer.setCompany(company);
        if (m_formContainer != null && m_formContainer.getTabPage() != null)
            m_formContainer.getTabPage().updateTitlesFromForm();
    }

    private class CustomizeNumRowsDialog extends InternalFrame {
        JTextField m_numRows = JTextComponentCreator.createTextField();

        public CustomizeNumRowsDialog() {
            super(ERPForm.this.getFramework());
            JPanel content = new JPanel();
            setTitle(getFramework().getResource("CMD_CUSTOMIZE_NUMROWS"));
            content.add(new JLabel(getFramework().getResource("CUSTOMIZE_NUMROWS_LABEL")));
            m_numRows.setText(((Backend) ERPForm.this.getBackend())
                    .getNumberOfRecordsToDisplayForSession(ERPForm.this.getFormCode()));
            m_numRows.setColumns(4);
            content.add(m_numRows);
            setContent(content);
            addOKButton();
        }

        /**
         * Accepts whole numbers from 5 to 50: 4 or 51 show the range error, abc or 7.5 the number
         * error, and both keep the dialog open. A valid value is stored per form code in the user
         * context and the user is told of the change.
         */
        public boolean beforeOK() {
            String numRecords = m_numRows.getText();
            try {
                int d = Integer.valueOf(numRecords).intValue();
                if (d < 5 || d > 50) {
                    ModalDialog.showError(getFramework(), getFramework().getResource("CUSTOMIZE_NUMROWS_RANGEERROR"));
                    return false;
                }
            }
            catch (NumberFormatException e) {
                ModalDialog.showError(getFramework(), getFramework().getResource("CUSTOMIZE_NUMROWS_NUMBERERROR"));
                return false;
            }
            UserContext.getInstance(getFramework().getCommLib()).setWUCValue("erp", "BaanERP",
                    ERPForm.this.getFormCode(), "numRecords", numRecords);
            ModalDialog.showMessage(getFramework(), getFramework().getResource("CUSTOMIZE_NUMROWS_CHANGEMSG"),
                    getFramework().getResource("CMD_CUSTOMIZE_NUMROWS"), "info.gif", "");

            return true;
        }
    }

    class PasteAction extends AbstractAction {

        JTextComponent comp;

        int m_caretPos = 1;

        public PasteAction(JTextComponent a_comp) {
            super(getFramework().getResource("WT_TXTPOPUP_PASTE.text"));
            comp = a_comp;
        }

        /**
         * Pastes clipboard text over the selection; if the contents give no string, their
         * toString() text is pasted instead. The end of the pasted text is recorded now and set as
         * the caret later through invokeLater.
         */
        public void actionPerformed(ActionEvent e) {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            Transferable data = clipboard.getContents(this);
            String pastedText;
            try {
                pastedText = (String) data.getTransferData(DataFlavor.stringFlavor);
            }
            catch (Exception ex) {
                pastedText = data.toString();
            }
            comp.replaceSelection(pastedText);
            m_caretPos = comp.getSelectionEnd();
            // set the caret behind the pasted text once the paste has been processed
            Runnable pasteRunnable = new Runnable() {
                public void run() {
                    comp.setCaretPosition(m_caretPos);
                }
            };
            SwingUtilities.invokeLater(pasteRunnable);

        }

        /**
         * Enabled only for editable, enabled, focusable components while the clipboard offers a
         * string.
         */
        public boolean isEnabled() {
            if (comp.isEditable() && comp.isEnabled() && comp.isFocusable()) {
                Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
                return contents.isDataFlavorSupported(DataFlavor.stringFlavor);
            }
            else
                return false;
        }
    }

    /**
     * Orders button bar commands: ask-help-info last; for non-XML forms, known commands in list
     * order, for example save before close, ahead of all others. Other pairs compare equal, and
     * Collections.sort is stable, so they keep their order.
     */
    private class SessionButtonBarComparator implements Comparator {

        private List<Command> sortedERPCommands = new ArrayList<Command>();

        private final CommandsERP m_erpCommands;

        private SessionButtonBarComparator(CommandsERP a_erpCommands) {
            this.m_erpCommands = a_erpCommands;
            sortedERPCommands.add(a_erpCommands.CMD_FILE_SAVE);
            sortedERPCommands.add(a_erpCommands.CMD_FILE_SAVE_AND_CLOSE);
            sortedERPCommands.add(a_erpCommands.CMD_FILE_REVERT);
            sortedERPCommands.add(a_erpCommands.CMD_FILE_CLOSE);
            sortedERPCommands.add(a_erpCommands.CMD_CANCEL);
            sortedERPCommands.add(a_erpCommands.CMD_WINDOW_SAVE_DEFAULTS);
            sortedERPCommands.add(a_erpCommands.CMD_WINDOW_GET_DEFAULTS);
            sortedERPCommands.add(a_erpCommands.CMD_TOOLS_MAKE_JOB);
            sortedERPCommands.add(a_erpCommands.CMD_TOOLS_ROTATE_CURRENCY);
            sortedERPCommands.add(a_erpCommands.CMD_FILE_PRINT);

        }

        public int compare(Object a_command1, Object a_command2) {

            if (a_command1.equals(m_erpCommands.CMD_ASK_HELPINFO))
                return 1;
            if (a_command2.equals(m_erpCommands.CMD_ASK_HELPINFO))
                return -1;
            if (!isXmlForm()) {
                if (sortedERPCommands.contains(a_command1) && sortedERPCommands.contains(a_command2))
                    return sortedERPCommands.indexOf(a_command1) - sortedERPCommands.indexOf(a_command2);
                if (sortedERPCommands.contains(a_command1))
                    return -1;
                if (sortedERPCommands.contains(a_command2))
                    return 1;
            }
            return 0;
        }
    }

    public boolean isXmlForm() {
        return false;
    }

    public JPanel getSearchPanel() {
        return null;
    }

    /**
     * Handles focus request.
     */
    public void handleFocusRequest(AbstractDatasource.Field a_from, AbstractDatasource.Field a_to, Component a_componentFrom,
                                   Component a_componentTo, AbstractFormWidget a_formFrom, AbstractFormWidget a_formTo,
                                   int a_tabbing, Object a_focusRequestedBy) {
        // Customize mode uses the superclass. Otherwise the session ids of both forms, this one
        // standing in for null, are compared, and equal ids become empty strings. A GBF source
        // empties the source id and hands the request to the target's handler; a GBF target
        // empties the target id. A dirty source field is marked clean and sent as a field change,
        // otherwise a focus change is sent.
        if (m_customize) {
            super.handleFocusRequest(a_from, a_to, a_componentFrom, a_componentTo, a_formFrom, a_formTo, a_tabbing,
                    a_focusRequestedBy);
            return;
        }
        String pidFrom = a_formFrom == null ? m_four4GLSessionHandler.getPID() : ((ERPForm) a_formFrom)
                .m_four4GLSessionHandler.getPID();
        String pidTo = a_formTo == null ? m_four4GLSessionHandler.getPID() : ((ERPForm) a_formTo)
                .m_four4GLSessionHandler.getPID();
        if (pidTo == null || pidTo.equals(pidFrom))
            pidFrom = pidTo = "";
        FourGLSessionHandler handler = m_four4GLSessionHandler;
        if (a_formFrom instanceof GBFForm) {
            ERPForm to = (ERPForm) a_formTo;
            pidFrom = "";
            if (to != null)
                handler = to.m_four4GLSessionHandler;
        }
        if (a_formTo instanceof GBFForm)
            pidTo = "";
        if (a_from != null && a_from.isDirty()) {
            a_from.markAsNotDirty();
            handler.onFieldChange(a_from, a_to, pidTo, a_tabbing, true, a_componentTo);
        }
        else
            handler.onFocusChange(a_from, a_to, pidFrom, pidTo, a_tabbing, a_componentFrom, a_componentTo);

    }

    /**
     * Enables the key listener in case of unfocusable panes.
     */
    public void enableKeyListenerForUnfocusableForm() {
        // Except for the backend of isERPVersionBaanIV(), key presses on the form go to the
        // handler as special keys.
        if (!((Backend) getBackend()).isERPVersionBaanIV()) {
            super.enableKeyListenerForUnfocusableForm();
            final FourGLSessionHandler keyHandler = m_four4GLSessionHandler;
            addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    keyHandler.onSpecialkeyCommand(e);
                }
            });
        }
    }

    /**
     * Refresh the menu of the form.
     */
    public void refreshMenu() {
        getMenuToolBarHandler().refreshMenu();
    }

    public void setPersonalizable(boolean a_personalizable) {
        m_personalizable = a_personalizable;
    }

    public boolean isPersonalizable() {
        return m_personalizable;
    }

    public boolean isClosed() {
        // A form without a handler counts as closed.
        if (m_four4GLSessionHandler == null)
            return true;
        return m_four4GLSessionHandler.isClosed();
    }

    public MenuHandler getMenuHandler() {
        if (getMenuToolBarHandler() instanceof MenuHandler)
            return (MenuHandler) getMenuToolBarHandler();
        return null;
    }

    public Command createCommand(String a_commandID, String[] a_textSet, String a_tooltip, String a_accessKey,
            String a_shortcut) {
        return getDataSource().newCommand(a_commandID, a_textSet, a_tooltip, a_accessKey, a_shortcut);
    }

    public Command createCommand(String a_commandID, String[] a_textSet, String a_accessKey, String a_shortcut) {
        return getDataSource().newCommand(a_commandID, a_textSet, a_accessKey, a_shortcut);
    }

    public Command getClientCommand(String name) {
        return null;
    }

    /**
     * Set a controller form. Ignored for MMT headers.
     *
     * @param controllerForm
     */
    public void setControllerForm(ERPForm controllerForm) {
        if (!isMMTHeader())
            m_controllerForm = controllerForm;
    }

    public ERPForm getControllerForm() {
        return m_controllerForm;
    }

    /**
     * @return <code>true</code> if the backend supports personalization
     */
    protected boolean isBackendSupportsPersonalization() {
        return m_backendSupportsPersonalization;
    }

    /**
     * Handler for mouse wheel event. If there's no vertical scroll bar, wheel
     * forward moves to the next record and wheel backward to the previous one.
     *
     * @param a_event the mouse wheel event
     */
    public void mouseWheelMoved(MouseWheelEvent a_event) {
        // Acts only while no vertical scroll bar shows; otherwise the scroll pane scrolls as
        // usual. Positive rotation goes to the next record, negative to the previous, and zero
        // does nothing.
        if (m_scrollPane != null) {
            if (!m_scrollPane.getVerticalScrollBar().isVisible()) {
                int wheelRotation = a_event.getWheelRotation();
                if (wheelRotation > 0) {
                    // mouse wheel forward
                    m_datasource.getERPCommands().CMD_VIEW_NEXT_RECORD.execute(null);
                }
                else if (wheelRotation < 0) {
                    // mouse wheel backward
                    m_datasource.getERPCommands().CMD_VIEW_PREVIOUS_RECORD.execute(null);
                }
            }
        }
    }

}
