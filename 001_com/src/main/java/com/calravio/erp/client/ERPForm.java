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

public class ERPForm extends AbstractFormWidget implements MouseWheelListener {
    private static final String CONTINUE_PROCESS_ID = "form:exec.cont.process";

    private static final String PRINT_PREVIEW_ID = "form:exec.print.preview";

    public static final String MENU_SENDTO = "SENDTO";
    public static final String MENU_TEXT = "TEXT";
    public static final String MENU_PRINT = "PRINT";
    public static final String MENU_SPECIFIC = "SPECIFIC";

    public static final String MENU_SORT = "SORT";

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

    static final Map<String, String> WEBUI_ERP_MENU_NAME_MAP = new HashMap<String, String>();
    static final Map<String, String> COMMAND_MENU_MAPPING = new HashMap<String, String>();
    private static final Set<AWTKeyStroke> TABKEY_SET;
    private static final Set<AWTKeyStroke> SHIFT_TABKEY_SET;

    HashMap<String, FormCommandTypeContainer> commandIdFormCommandMap;

    protected FourGLSessionHandler m_four4GLSessionHandler;
    protected final Session m_startupSession;
    private boolean m_customize = false;
    private FormFooterStatusBar m_footer;
    private String m_currentIndexName = "";
    /**
     * The key is the command ID and the value is a vector of commands.
     */
    private Hashtable<String, Vector> m_commands = new Hashtable<String, Vector>();

    private boolean m_hasTabSpecificMenuItems = false;

    private boolean m_hasTabSpecificTabCommands = false;
    private boolean m_tabcommandsUpdated = false;
    private boolean m_showStacked = false;

    public String getMenuId(String commandId) {
        return COMMAND_MENU_MAPPING.get(commandId);
    }

    private XContainer m_topLevelContainer = null;
    private FormCommand[] m_menu;
    private int m_nPrintCommands = 0;
    protected static final FormCommand s_separatorCommand = new FormCommand();

    private String m_activeSortCommandID = "";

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
    private DataSource m_datasource = null;
    private Command m_defaultCommand;
    private boolean m_isStaticForm = false;
    private String[] m_statusMessage;
    private String m_ncrsStatus = null;
    private boolean m_sendFocusChanges;
    private XTab m_satelliteTabWidget;
    private Vector<SatelliteInfo> m_satelliteInfos;
    private ERPForm m_firstStartedSatelliteForm = null;

    private ERPForm m_controllerForm;
    private String m_activeTabId;

    protected boolean m_tuplesReceived = false;

    private boolean m_painted = false;

    private boolean m_inAdjustRows = false;
    private boolean m_firstResizeDone = false;
    private Vector<Component> m_visibleWidgetsInHeader;
    private Vector<Component> m_invisibleWidgetsInHeader;
    private String m_testId = "";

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

    public class FakeCommand extends Command {
	protected String m_actionID;

	FakeCommand(String a_text, String a_accessKey, String a_actionId) {
	    super(a_text, a_text, null, new String[] { a_text }, "", a_text, a_accessKey);
	    m_actionID = a_actionId;
	}

	public void setAutoExecutable() {
	    setExecutable(ERPForm.this, "popupCommands", new Object[] { getId(), "" });
	}
    }

    private class Filter {
	private String m_name;
	private boolean m_public = false;
	private String m_suffix;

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
	 * The suffix is shown in parentheses only for public filters with a non-empty suffix, e.g.
	 * "Open" with suffix "all" gives "Open (all)".
	 */
	private String getDescription() {
	    return m_name + ((m_public && m_suffix.length() > 0) ? " (" + m_suffix + ")" : "");
	}

	private String getCommandId() {
	    // Public filters get "~~~" appended so that their command ID differs from a private filter
	    // with the same name.
	    return m_name + (m_public ? "~~~" : "");
	}

	/**
	 * Two filters are equal when name and public flag match; the suffix is not compared. A
	 * non-Filter argument throws ClassCastException.
	 */
	public boolean equals(Object o) {
	    return o == null ? false : m_name.equals(((Filter) o).m_name) && m_public == ((Filter) o).m_public;
	}
    }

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

	public void keyPressed(KeyEvent ev) {
	    try {
		// Left arrow or Shift+Tab moves focus back, and right arrow or plain Tab moves it forward,
		// but only onto buttons or text fields. The event is consumed even when no such target
		// exists, so focus then stays where it is.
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

	public boolean beforeOK() {
	    boolean ret = true;
	    // An empty name is rejected and keeps the dialog open. A name that matches an existing
	    // filter asks before overwriting. Any other name is saved at once.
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
	 * Looks for a filter command whose description equals the typed name exactly, so a match is
	 * case-sensitive.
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

	public class FilterSaveMsg extends InternalFrame {
	    boolean m_ret = false;

	    public FilterSaveMsg(String desc) {
		super(ERPForm.this.getFramework());

		setTitle(getFramework().getResource("FILTER_DIALOG.title"));
		setContent(new JLabel(desc + getFramework().getResource("WT_MESSAGE.m_filter_2")));
		addYesNoButtons();
	    }

	    /**
	     * Choosing "no" on the overwrite question reopens the save step through filterSave after
	     * the dialog is closed, so the user can enter another name.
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

    private RefreshTimer m_refreshTimer;
    private boolean m_personalizable = true;

    private IFilterHandler m_filterHandler;

    private boolean m_backendSupportsPersonalization;

    private JScrollPane m_scrollPane;

    static {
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

    public ERPForm(Backend a_backend, String a_formCode, Session a_startupSession) {
	this(a_backend, a_formCode, a_startupSession, false, false);
    }

    public ERPForm(Backend a_backend, String a_formCode, Session a_startupSession, int a_formId, boolean a_useFormServlet) {
	this(a_backend, a_formCode, a_startupSession, false, false);
    }

    public ERPForm(Backend a_backend, String a_formCode, Session a_startupSession, int a_formId, boolean a_useFormServlet,
	    boolean a_customize, boolean a_sendFocusChanges) {
	this(a_backend, a_formCode, a_startupSession, a_customize, a_sendFocusChanges);
    }

    public ERPForm(Backend a_backend, String a_formCode, Session a_startupSession, boolean a_customize, boolean a_sendFocusChanges) {
	super(a_backend, a_formCode);
	setAllowSmartLinks(a_backend.allowSmartLinks());
	setActionType(AREA_SESSION);
	setButtonContainer(new ButtonContainer(getFramework()));
	m_startupSession = a_startupSession;
	if (a_startupSession.m_initialDockingManager != null)
	    setDockingManager(a_startupSession.m_initialDockingManager);

	setPersonalizable(a_startupSession.isAllowPersonalization());

	m_backendSupportsPersonalization = a_backend.supportsCUFI() && a_backend.getCufiAuthByUser();

	m_customize = a_customize;
	m_sendFocusChanges = a_sendFocusChanges;

	m_satelliteInfos = new Vector<SatelliteInfo>();
	m_four4GLSessionHandler = createFourGLSessionHandler(this, getFormCode(), m_startupSession.getID(), m_sendFocusChanges);
	// Walk up past parent sessions that are still starting or are satellites
	FourGLSessionHandler fourGLSession = m_four4GLSessionHandler;
	// Climb toward the root session while the current handler has a parent and is either in state
	// 0 or a satellite; the loop stops at the first ancestor that is neither, or at the root when
	// no such ancestor exists.
	while (fourGLSession.getParent() != null
		&& (fourGLSession.getState() == 0 || fourGLSession.isSatellite()))
	    fourGLSession = fourGLSession.getParent();
	// Both branches set the same icon, so the active-tab icon does not depend on the session mode.
	if (getMode().equals(SessionMode.DETAIL_FORM)) {
	    setTabIconActiveTab("erp/client/icons/erp.png");
	} else
	    setTabIconActiveTab("erp/client/icons/erp.png");
	// Only when the climb moved past this form's own handler is the found session's form recorded
	// as the form below this one; a top-level session keeps no such link.
	if (fourGLSession != null && fourGLSession != m_four4GLSessionHandler)
	    setFormBelowThisForm(fourGLSession.getForm());

	m_refreshTimer = createRefreshTimer();

	if (Webtop.inGuiTestMode())
	    initTestId();

	// A shortcut start may arrive without a form code; in that case the backend's last session
	// code is used instead, so later calls such as getFormCode() see a non-null value.
	if (isShortcutPossible() && getFormCode() == null)
	    setFormCode(((Backend) getBackend()).getLastSessionCode());

	// Runs last in the constructor because the handler choice reads the backend and framework set
	// up by the super call, and the toggles read the wanted filter settings.
	setUpFilterHandlers();
    }

    protected void setUpFilterHandlers() {
	// Without a backend no filter handler is created and the direct-filter and match-case toggles
	// keep their prior state.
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
     * Walks from a component up to the top-level container and reports whether any sibling on the
     * way is visible; the top-level container itself yields false, which ends the recursion.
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
     * Records every sibling on the path up to the top-level container into the visible or
     * invisible header list by its current visibility, then sets it to a_visible. The lists keep
     * the state from before the change so it can be restored later.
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

    public boolean updateGroupVisibilityInHeader(XGroup a_group, boolean a_visible) {
	// A null visible list means the header widgets were never collected, so there is nothing to
	// keep in step and the call just reports true.
	if (m_visibleWidgetsInHeader == null) // header widgets not collected yet
	    return true;
	if (a_visible) {
	    // A group is moved only if it was recorded as invisible; its direct children move too, but
	    // only those that are visible now, so children hidden on their own stay in the invisible
	    // list.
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
	    // Mirror of the branch above: children move to the invisible list only when they are
	    // already hidden themselves.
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
	// Always true, whatever was moved.
	return true;
    }

    protected void initializeInResponseHandleThread() {
	getHelpId();
	if (isInCustomizeMode()) {
	    CustomizeHandler handler = (CustomizeHandler) getFourGLSessionHandler();
	    handler.init1();
	}
    }

    public void open() {
	super.open();

	openMenuToolBars();
	if (getButtonContainer() != null) {
	    if (!m_startupSession.isToolBarVisible())
		getButtonContainer().setPreferredSize(new Dimension(0, 0));
	}
    }

    public boolean select() {
	// A composite child is not selected on its own; the selection is passed to the form of its
	// parent session.
	if (isCompositeChild())
	    return m_four4GLSessionHandler.getParent().m_form.select();
	return super.select();
    }

    protected void openMenuToolBars() {
	getMenuToolBarHandler().hideMenuToolBars();
    }

    public void restart() {
	Hashtable<String, Object> nameValuePairs = new Hashtable<String, Object>();
	nameValuePairs.put("session", m_startupSession);
	nameValuePairs.put("showFormGenerationMessage", "false");
	// Non-MMT forms and MMT controllers are replaced in place. A satellite instead restarts its
	// parent form, and only while it still sits in a form container.
	if (!isMMTForm()) {
	    getFramework().replaceApplication("erp", getFormCode(), nameValuePairs, this, null);
	} else {
	    if (isSatellite()) {
		if (getFormContainer() != null)
		    ((ERPForm) getParentForm()).restart();
	    } else {
		getFramework().replaceApplication("erp", getFormCode(), nameValuePairs, this, null);
		// The first satellite is started again only after the replacement has been handled: queued
		// on the response handle thread, then moved onto the Swing event thread. This expects
		// m_firstStartedSatelliteForm to be set by then.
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

    public boolean maximizeAtStartup() {
	boolean maximizeForm = false;
	// Customize mode never maximizes at startup, whatever the session or backend says.
	if (!m_customize) {
	    if (m_startupSession.isMaximized()
		    || (((Backend) getBackend()).maximizedOverviewSessions() && sessionTypeToBeMaximized())) {
		maximizeForm = true;
	    }
	}
	return maximizeForm;
    }

    public boolean sessionTypeToBeMaximized() {
	SessionMode mode = getMode();
	int state = m_startupSession.getState();
	// Overview, MMT, combined and desk modes are maximized only in state 1; a detail form needs
	// type 1 and state 1; a 4GL form needs type 0 whatever its state.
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

    public void notifyInitialMaximize(boolean a_replace) {
	if (getMode().equals(SessionMode.OVERVIEW_FORM))
	    getFourGLSessionHandler().notifyInitialMaximize();
    }

    public class FormFooterStatusBar extends FooterStatusBar {

	public FormFooterStatusBar(JComponent a_component, int statusPart5Width, int statusPart1Width, int statusPart2Width,
		int statusPart3Width, String company, int statusPart6Width, int statusPart7Width) {
	    super(a_component, statusPart5Width, statusPart1Width, statusPart2Width, statusPart3Width, statusPart6Width,
		    statusPart7Width);
	    setCompany(company);
	}

	public void setCompany(String company) {
	    JLabel compLabel = getStatus3();
	    Color color = getCompanyColor();

	    compLabel.setText(company);
	    if (color != null) {
		LineBorder border = new LineBorder(color, 2);
		compLabel.setBorder(border);
	    }
	}

	private Color getCompanyColor() {
	    String strColor = m_four4GLSessionHandler.getCompanyColor();
	    Color c = null;
	    try {
		// The backend color string is read as a decimal packed RGB integer. A value that cannot be
		// parsed leaves the color null, and the company label then keeps its default border.
		c = new Color(Integer.parseInt(strColor));
	    } catch (NumberFormatException e) {
	    }
	    return c;
	}

    }

}
