package com.calravio.webtop.client;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;
import com.calravio.homepages.client.HomePageForm;
import com.calravio.laf.ux3.Ux3LookAndFeel;
import com.calravio.webtop.client.communication.UserContext;
import com.calravio.webtop.client.dragndrop.CustomDragAndDropHorizontalLayoutManager;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.shortcutbar.ShortcutItem;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.client.widgets.FocusManager;
import com.calravio.webtop.client.widgets.XGrid;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.client.widgets.XTab;
import com.calravio.webtop.client.widgets.XWidget;
import com.calravio.webtop.client.widgets.XWidgetFactory;
import com.calravio.webtop.util.VersionInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

public abstract class AbstractFormWidget extends JPanel implements ComponentListener, FrameworkReferent
{
  public static final short NEW_TABPAGE = 0;
  public static final short STACKED = 1;
  public static final short STACKED_BORDER = 2;
  public static final short REPLACE = 3;
  public static final short REPLACE_FIRST = 4;
  public static final short HIDDEN = 5;
  public static final short NO_TABPAGE = 6;


  private String m_formCode;
  private AbstractBackend m_backend;
  protected FormContainer m_formContainer;
  private Workbook.TabPage m_tabPage;
  private TreeNode m_treeNode; // the backend tree this form was opened from (or null if not opened from a backend tree)
  private AbstractFormWidget m_formBelowThisForm;
  private boolean m_substituteBelowForm = false; // this is set to yes when the substitution of a form by another takes
                                                 // place. In this case the system should not attempt to select the
                                                 // "formBelowThisForm" as this does not reflect the formContainer
                                                 // to be shown anymore.
  private XWidgetFactory m_widgetFactory;
  protected String m_title;
  private String m_secondaryTitle;
  private String m_iconActiveTab;
  private String m_iconInActiveTab;
  protected boolean m_enableClose = true;
  private boolean m_enableSilentMessages = false;
  private String m_treePath; // the tree path if the form was opened from the tree
  protected String m_actionType;
  /**
   * The original backend, as it can be looked up based on the treePath of the form. Typically this backend is the
   * source of the opened form. However, some forms show the form of a different backend, created by the other
   * backend. Because of this, the formContainer and formBelowThisForm of a given form may not contain forms created
   * by the original backend.
   */
  protected String m_originalBackend;
  protected Hashtable m_params;
  private PopupHelpManager m_popupHelpManager;
  protected Command m_toggleDirectFilter;
  protected Command m_toggleMatchCase;
  private boolean m_allowSmartLinks = true;
  private DockingManager m_dockingManager;
  private FocusManager m_focusManager;
  private IMenuToolBarHandler m_menuToolBarHandler;
  private boolean m_initialized = false;
  private Vector<ActionListener> m_closeListeners;
  private boolean m_isStartedAsDrillback;

  /**
   * The backend may be null; then no filter commands are created, and the getters for them return
   * null.
   */
  public AbstractFormWidget(AbstractBackend a_backend, String a_formCode)
  {
    super(new BorderLayout(0, 0));
    this.m_backend = a_backend;
    this.m_formCode = a_formCode;
    if (a_backend != null)
    {
      m_toggleDirectFilter = new Command(a_backend.getFramework(), "WT_DIRECT_FILTERING", this, "toggleDirectFiltering");
      // The command checkmarks start from the user's stored settings, so the settings must be
      // readable while the form is being constructed.
      m_toggleDirectFilter.select(isDirectFilteringWanted());
      m_toggleMatchCase = new Command(a_backend.getFramework(), "WT_MATCH_CASE", this, "toggleMatchCase");
      m_toggleMatchCase.select(isMatchCaseWanted());
      // Under the common UI a subclass may supply its own handler; every other case uses the
      // internal handler.
      if(getFramework().getWebtop().inCommonUI())
      {
        m_menuToolBarHandler = this.createCommonUIToolBarHandler();        
      }
      else
      {
        // return the internal toolbar handler  
        m_menuToolBarHandler = this.createInternalMenuToolBarHandler();        
      }
    }
    else
    {
      // return the internal toolbar handler  
      m_menuToolBarHandler = this.createInternalMenuToolBarHandler();    
    }
  }
  
  /**
   * Default to using the internal menus and toolbars.
   *
   * @return InternalMenuToolBarHandler
   */
  protected IMenuToolBarHandler createCommonUIToolBarHandler()
  {
    return createInternalMenuToolBarHandler();
  }

  /**
   * Create the menubar handler that internal supports the menu and toolbar.
   *
   * @return InternalMenuToolBarHandler
   */
  protected IMenuToolBarHandler createInternalMenuToolBarHandler()
  {
    return new InternalMenuToolBarHandler(this);
  }

  protected IMenuToolBarHandler getMenuToolBarHandler()
  {
    return m_menuToolBarHandler;
  }

  /**
   * Call this method in order to prevent that this form will make use of the common UI. This
   * call can only follow after a call to the super.
   *
   */
  public void useInternalMenuToolBarHandler()
  {
    m_menuToolBarHandler = createInternalMenuToolBarHandler();
  }

  /** Used to support Common UI's keyboard accelerators for grid navigation */
  public JComponent getGridButton()
  {
    return null;
  }

  /** Used to support Common UI's keyboard accelerators for filtering */
  public JComponent getFilterButton()
  {
    return null;
  }

  public void componentResized(ComponentEvent e)
  {
  }

  public void componentShown(ComponentEvent e)
  {
  }

  public void componentMoved(ComponentEvent e)
  {
  }

  public void componentHidden(ComponentEvent e)
  {
  }

  private void manageHelpPopups()
  {
    if (m_popupHelpManager == null)
    {
      m_popupHelpManager = new PopupHelpManager(m_backend.getFramework());
    }
  }

  /**
   * The popup help manager is created lazily on first registration, so forms without field help
   * never allocate one.
   */
  public void registerPopupHelp(JComponent a_component, String a_helpId, String a_version)
  {
    manageHelpPopups();
    m_popupHelpManager.registerComponent(a_component, a_helpId, a_version);
  }

  /**
   * Field help is registered only when the form supplies a help id for the field; the returned
   * array holds the help id first and the version second.
   */
  public void registerPopupHelp(JComponent component, String fieldName)
  {
    String[] help = getHelpId(fieldName);
    if (help != null)
      registerPopupHelp(component, help[0], help[1]);
  }

  public void unregisterPopupHelp(JComponent a_component)
  {
    if (m_popupHelpManager != null)
    {
      m_popupHelpManager.unregisterComponent(a_component);
    }
  }

  /**
   * Returns false when no help was ever registered, without creating the manager.
   */
  public boolean showHelpPopup(JComponent a_component)
  {
    if (m_popupHelpManager == null) return false;
    return m_popupHelpManager.showPopupHelp(a_component);
  }


  /**
   * Walks up from the permanent focus owner until a component shows its own popup help, an
   * IPopupHelpProvider is reached, or the form itself is reached; only then does it fall back to
   * form-level help.
   */
  public void onHelp()
  {
    // First see if the focused component or one of its parents has popup help
    Component activeComponent = null;
    if (getFramework().getWorkbook().getSelectedFrame() != null)
    {
      activeComponent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
      // Stopping at the form keeps the search from climbing into the workbook or frame that holds
      // the form.
      while ((activeComponent != null) && !(activeComponent instanceof IPopupHelpProvider) && !(activeComponent instanceof AbstractFormWidget))
      {
        if ((activeComponent instanceof JComponent)
            && showHelpPopup((JComponent) activeComponent))
        {
          return;
        }
        else activeComponent = activeComponent.getParent();
      }
    }

    // Reached with a provider only when the walk stopped on one; if the focus owner was null or no
    // frame was selected, the form-level help is used.
    if (activeComponent instanceof IPopupHelpProvider)
    {
      getFramework().onHelp((IPopupHelpProvider) activeComponent);
    }
    else
    {
      String[] help = getHelpId();

      // A pane on a home page has no help of its own, so it borrows the help of the home page
      // form; HomePageForm is excluded so a home page never looks itself up.
      if (null == help && isInHomePage() && !(this instanceof HomePageForm))
      {
        // This form is a pane on a home page: try the help of the home page form
        String homePageId = getHomePageId();
        AbstractFormWidget homePageForm = m_backend.getFramework().getBackend("homepages").checkFormAlreadyOpen(homePageId);

        if (null != homePageForm)
          help = homePageForm.getHelpId();
      }
      
      // if no help id get the welcome help id
      if(null == help)
      {
        // Last fallback, so the help request is always issued with some help id.
        help = new String[]{"webtop/webui/c_wui_welcome_introduction", VersionInfo.getVersion()};
      }

      if (null != help)
        getFramework().onHelp(help, null, false);
    }

  }

  public Framework getFramework()
  {
    return m_backend.getFramework();
  }

  public AbstractBackend getBackend()
  {
    return m_backend;
  }

  public String getFormCode()
  {
    return m_formCode;
  }

  /**
   * This can be used in order to change formcode. Use with caution.
   */
  public void setFormCode(String a_formCode)
  {
    this.m_formCode = a_formCode;
  }

  public String getShortcutCode()
  {
    return getFormCode();
  }

  public String getTitleForTab()
  {
    if (m_title != null)
      return m_title;
    return "tab title";
  }

  public String getTitleForHeader()
  {
    if (m_title != null)
      return m_title;
    return "header title";
  }

  public AbstractFormWidget getParentForm()
  {
    return null;
  }

  public short getShowCurrent()
  {
    return 0;
  }

  public boolean getShowStacked()
  {
    return false;
  }

  public boolean getShowStackedModal()
  {
    return false;
  }

  public boolean getShowMaximizedIfShownStacked()
  {
    return false;
  }

  public String getReplaceFirstId()
  {
    return "";
  }

  /**
   * An explicit "floating"="false" parameter overrides the framework-wide new-window setting, so
   * it is tested before that setting.
   */
  public boolean isFloating()
  {
    // If the param is explicitly false then we should treat this as windowOpen and present
    // as NEW_WINDOW instead
    boolean notfloating = m_params != null
        && "false".equals(m_params.get("floating"));
    if (notfloating) return false;

    // Without an explicit "false", the form floats when the framework runs in new-window mode or
    // the "floating" parameter is exactly "true"; any other value, or no parameters, falls back to
    // the framework setting.
    return getFramework().isNewWindow()
        || (m_params != null && "true".equals(m_params.get("floating")));
  }

  public boolean getEnableClose()
  {
    return true;
  }

  public ImageIcon getTabIconActiveTab()
  {
    if (m_iconActiveTab != null)
    {
      return ResourceFactory.makeIcon(m_iconActiveTab);
    }
    else if (m_originalBackend != null)
    {
      AbstractBackend originalBackend = getFramework().getBackend(m_originalBackend);
      return originalBackend.getSmallApplicationIcon(getFormCode(), m_actionType);
    }
    else
    {
      return m_backend.getSmallApplicationIcon(getFormCode(), m_actionType);
    }
  }

  public ImageIcon getTabIconInActiveTab()
  {
    return ResourceFactory.makeIcon(m_iconInActiveTab);
  }

  public String getColorForTab()
  {
    return null;
  }

  public String getTooltipForTab()
  {
    return getTitleForHeader();
  }

  public String getShortTooltipForTab()
  {
    return getTooltipForTab();
  }

  public String getAccessKey()
  {
    return null;
  }

  // returns null by default
  public String[] getHelpId(String fieldName)
  {
	  return null;
  }

  public String[] getHelpId()
  {
    return getHelpId(null);
  }

  public Command getToggleDirectFilterCommand()
  {
    return m_toggleDirectFilter;
  }

  public Command getToggleMatchCaseCommand()
  {
    return m_toggleMatchCase;
  }

  public boolean maximizeAtStartup()
  {
    return false;
  }

  public void setFormContainer(FormContainer a_formContainer)
  {
    m_formContainer = a_formContainer;
    updateTitle();
  }

  /**
   * A form without its own container uses its parent's, walking up the parent forms; it returns
   * null when no form in the chain has one.
   */
  public FormContainer getFormContainer()
  {
    if (m_formContainer == null)
    {
      AbstractFormWidget parent = getParentForm();
      if (parent != null)
      {
        return parent.getFormContainer();
      }
    }
    return m_formContainer;
  }

  public void setTabPage(Workbook.TabPage a_tabPage)
  {
    m_tabPage = a_tabPage;
  }

  public Workbook.TabPage getTabPage()
  {
    return m_tabPage;
  }

  protected void removedFromContainer()
  {
    // Remove the menu toolbar.
    getMenuToolBarHandler().removeMenuToolBarFromContainer();
  }

  public void onBeforeClose()
  {
    close();
  }

  public void setButtonContainer(ButtonContainer a_buttonContainer)
  {
    getMenuToolBarHandler().setButtonContainer(a_buttonContainer);
  }

  public ButtonContainer getButtonContainer()
  {
    return getMenuToolBarHandler().getButtonContainer();
  }

  /**
   * Translate negative colors in screen definition to UIManager defaults.
   * 
   * @param a_color
   * @return Color.
   */
  public static Color getColor(int a_color)
  {
    // Values from -2 to -22 name a look-and-feel default color; any other value, including -1 and
    // all positive values, is an RGB value passed straight to the Color constructor.
    if (a_color <= -2 && a_color >= -22)
    {
      UIDefaults defaults = UIManager.getLookAndFeel().getDefaults();
      switch (a_color)
      {
        case -22:
          return defaults.getColor("controlHighlight");
        case -21:
          return defaults.getColor("inactiveCaptionText");
        case -20:
          return defaults.getColor("controlText");
        case -19:
          return defaults.getColor("textInactiveText");
        case -18:
          return defaults.getColor("controlShadow");
        case -17:
          return defaults.getColor("control");
        case -16:
          return defaults.getColor("textHighlightText");
        case -15:
          return defaults.getColor("textHighlight");
        case -14:
          return defaults.getColor("desktop");
        case -13:
          return defaults.getColor("inactiveCaptionBorder");
        case -12:
          return defaults.getColor("activeCaptionBorder");
        case -11:
          return defaults.getColor("activeCaptionText");
        case -10:
          return defaults.getColor("windowText");
        case -9:
          return defaults.getColor("menuText");
        case -8:
          return defaults.getColor("windowBorder");
        case -7:
          return defaults.getColor("window");
        case -6:
          return defaults.getColor("menu");
        case -5:
          return defaults.getColor("activeBorderColor");
        case -4:
          return defaults.getColor("activeCaption");
        // Both -3 and -14 map to "desktop"; keep them equal unless the screen definitions
        // distinguish them.
        case -3:
          return defaults.getColor("desktop");
        case -2:
          return defaults.getColor("scrollbar");
        // Unreachable while the range check above holds, since every value from -2 to -22 has its
        // own case; red marks an unmapped code if the range is widened without adding a case.
        default:
          return Color.RED;
      }
    }
    // Only the low 24 bits are used as RGB and alpha is always opaque, so -1 gives white, e.g.
    // 0xFF0000 gives pure red.
    return new Color(a_color);
  }

  protected void initializeInResponseHandleThread()
  {
  }

  protected void initializeInAWTThread()
  {
  }

  /**
   * The menu and toolbar must exist before initialize() runs, because initialize sets them up
   * through the same handler.
   */
  public void open()
  {
    createMenuAndToolbar();
    initialize();
  }

  public boolean displayOnlyOneRow()
  {
    return !showMenuAndToolbarsOnSeparateRows();
  }

  /**
   * If the form container does not yet have a menu bar, add the menu and/or the tool bar for this form. If the form
   * container already has a menu bar, menu items will be added if this form contains a menu, stubs will be added for
   * each menu item if it does not yet have them, menu buttons will be set to the menu item and added if the menu item
   * does not yet have them, etc..
   */
  public void createMenuAndToolbar()
  {
    getMenuToolBarHandler().addMenuAndToolbar();
  }

  protected String getReplacementText()
  {
    return "";
  }

  /**
   * Listeners get a null event, so they must not read it. The list is walked as it stands, so a
   * listener that adds another during the walk makes the iteration fail.
   */
  public void notifyCloseListeners()
  {
    if (m_closeListeners != null)
    {
      for (ActionListener action : m_closeListeners)
      {
        action.actionPerformed(null);
      }
    }
  }

  //This message is sent to the parent when a modal dialog is opened
  public void onModalChildOpened()
  {
  }

  public void onModalChildClosed()
  {
  }

  /**
   * Order matters: listeners hear of the close first, then the tab page is closed, then the
   * backend releases its data sources, and the menu toolbar is removed while the container
   * reference is still set.
   */
  public void onClose()
  {
    // Notify registered close listeners.
    notifyCloseListeners();

    //remove popup help
    if (m_popupHelpManager != null)
    {
      m_popupHelpManager.removePopupHelpIds();
    }

    // first close form container
    closeFormContainer();
    // release datasources in backend
    if (m_backend != null)
    {
      m_backend.closeForm(this);
    }
    // remove from form container and decide for container is empty
    if (m_formContainer != null)
    {
      // removedFromContainer goes through the handler, so it runs before the container reference
      // is cleared.
      removedFromContainer();
      m_formContainer = null;
    }
    // release Container
    if (m_tabPage != null)
    {
      m_tabPage = null;
    }
    // remove from Focus Manager, in case the form is removed from the client entirely and not just 
    // from the workbooks, for instance when an embedded form is removed because its tab page is removed
    if (m_focusManager != null)
    {
      m_focusManager.removeForm(this);
    }
  }

  /** Call this to correctly close a form */
  public void close()
  {
    // Only take screen shot if running in common UI and NOT embedded webpart
    Webtop webtop = getFramework().getWebtop();
    if (webtop.inCommonUI() && !webtop.isWebPartApplet() && !isStartedAsDrillback())
    {
      getFramework().getLastAccessedFormsPage().takeScreenCapture(this);
    }

    onClose();
  }

  public void replacedFormClose()
  {
    this.close();
  }

  /**
   * Clears m_tabPage, so the later check in onClose finds it already null.
   */
  protected void closeFormContainer()
  {
    if (m_tabPage != null)
    {
      m_tabPage.close(this);
      m_tabPage = null;
    }
  }

  /**
   * trying to select this form.
   * 
   * @return true if form could be selected, false if not.
   */
  public boolean select()
  {
    boolean success = false;

    if (m_formContainer != null)
    {
      try
      {
        getFramework().getWorkbook().setSelectedForm(this);
        success = true;
      }
      catch (Exception e)
      {
        success = false;
      }
    }
    return success;
  }

  /**
   * Under the common UI, selecting a form publishes a shortcut context for it, built without the
   * form parameters; web part applets are excluded, as in close().
   */
  public void onSelect(boolean a_stillSameTabPage)
  {
    if(getFramework().getWebtop().inCommonUI() && !getFramework().getWebtop().isWebPartApplet())
    {
      ShortcutItem item = getShortcutItem(true, false);
      if (null != item)
      {
        // Create shortcut context
        ShortcutContext context = new ShortcutContext();
        context.setName(getTitleForHeader());
        context.setDescription(getTitleForHeader());
        context.setAbsoluteURL(false);
        String c = item.saveForInfor10Workspace();
        context.setContext(c);
        getFramework().setShortcutContext(context);
      }
    }

    if (m_backend != null)
      m_backend.onSelectForm(this);
    updateTitle();

    scrollInView();
  }

  public void scrollInView()
  {
    // may be overridden to scroll form
  }

  public void onDeselect()
  {
  }

  public void onShowMessages()
  {
  }
  
  public void onFormCommand(String a_cmdId, Hashtable<String, String> a_nameValuePairs, boolean a_acknowledge)
  {
  }
  
  public void setFormBelowThisForm(AbstractFormWidget a_form)
  {
    m_formBelowThisForm = a_form;
  }

  public AbstractFormWidget getFormBelowThisForm()
  {
    return m_formBelowThisForm;
  }

  public void setSubstituteBelowForm(boolean a_substitute)
  {
    m_substituteBelowForm = a_substitute;
  }

  public boolean getSubstituteBelowForm()
  {
    return m_substituteBelowForm;
  }

  public void setTitle(String a_title)
  {
    m_title = a_title;
  }

  public String getTitle()
  {
    return m_title;
  }

  public void setSecondaryTitle(String a_secTitle)
  {
    m_secondaryTitle = a_secTitle;
  }

  public String getSecondaryTitle()
  {
    return m_secondaryTitle != null ? m_secondaryTitle : "";
  }

  public void setTabIconActiveTab(String a_icon)
  {
    m_iconActiveTab = a_icon;
    m_iconInActiveTab = a_icon;
  }

  public void setTabIconInactiveTab(String a_icon)
  {
    m_iconInActiveTab = a_icon;
  }

  public void setEnableClose(boolean a_enableClose)
  {
    m_enableClose = a_enableClose;
  }

  public void setEnableSilentMessages(boolean a_enableSilentMessages)
  {
    m_enableSilentMessages = a_enableSilentMessages;
  }

  public void initialize()
  {
    updateTitle();
    getMenuToolBarHandler().initializeMenuAndToolbar();
  }

  public void tabShown()
  {
  }

  public void tabHidden()
  {
  }

  public void updateTitle()
  {
    if (m_formContainer != null
        && m_formContainer.getTabPage() != null)
    {
      m_formContainer.setTitle(getTitleForHeader());
      m_formContainer.getTabPage().updateTitlesFromForm();
    }
  }

  /** Overload this method to create a menu. Don't add menu separators - those are added automatically. */
  public FormCommand[] getMenu()
  {
    return null;
  }

  /** Overload this method to create a toolbar. Don't add toolbar separators - those are added automatically. */
  public FormCommand[] getToolBar()
  {
    return null;
  }

  public boolean showMenuAndToolbarsOnSeparateRows()
  {
    return true;
  }

  public JMenu getMenu(String a_id)
  {
    return getMenuToolBarHandler().getMenu(a_id);
  }

  public boolean hasMenu(String a_id)
  {
    return getMenu(a_id) != null;
  }

  public void setMenuEnabled(String a_id, boolean a_enabled)
  {
    final JMenu menu = getMenu(a_id);

    if (menu != null)
      menu.setEnabled(a_enabled);
  }

  public JMenuItem getMenuItem(String a_id)
  {
    return getMenuToolBarHandler().getMenuItem(a_id);
  }

  public boolean hasMenuItem(String a_id)
  {
    return getMenuItem(a_id) != null;
  }

  public boolean hasMenuButtonsOrItems()
  {
    return getMenuToolBarHandler().hasMenuButtonsOrItems();
  }

  public boolean hasToolBarItem(String a_id)
  {
    return getMenuToolBarHandler().hasToolBarItem(a_id);
  }

  public void garbageCollectMenuBars()
  {
    getMenuToolBarHandler().garbageCollectMenuBars();
  }

  /**
   * A real checkbox item is simply selected; any other kind of menu item shows a check icon
   * instead, and the icon is cleared only if it is still the check icon, so a custom icon is kept.
   */
  public void checkMenuItem(String a_commandId, boolean a_check)
  {
    try
    {
      final JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem) getMenuItem(a_commandId);
      if (menuItem != null)
      {
        menuItem.setSelected(a_check);
      }
    }
    catch (ClassCastException ex)
    {
      final JMenuItem menuItem = getMenuItem(a_commandId);
      if (menuItem != null)
      {
        if (a_check)
        {
          menuItem.setIcon(Command.s_checkIcon);
        }
        else if (menuItem.getIcon() == Command.s_checkIcon)
        {
          menuItem.setIcon(null);
        }
        menuItem.setSelected(a_check);
      }
    }
  }

  /**
   * Same scheme as checkMenuItem, using the radio icon for items that are not radio button items.
   */
  public void radioMenuItem(String a_commandId, boolean a_radio)
  {
    try
    {
      final JRadioButtonMenuItem menuItem = (JRadioButtonMenuItem) getMenuItem(a_commandId);
      if (menuItem != null)
      {
        menuItem.setSelected(a_radio);
      }
    }
    catch (ClassCastException ex)
    {
      final JMenuItem menuItem = getMenuItem(a_commandId);
      if (menuItem != null)
      {
        if (a_radio)
        {
          menuItem.setIcon(Command.s_radioIcon);
        }
        else if (menuItem.getIcon() == Command.s_radioIcon)
        {
          menuItem.setIcon(null);
        }
      }
      // This line runs even when no menu item was found; checkMenuItem does the same step inside
      // its null check.
      menuItem.setSelected(a_radio);
    }
  }

  public boolean hasMenu()
  {
    return getMenuToolBarHandler().hasMenu();
  }

  public boolean hasToolBar()
  {
    return getMenuToolBarHandler().hasToolBar();
  }

  protected boolean hasSensitivityLabel()
  {
    return false;
  }

  protected String getSensitivityLabel()
  {
    return null;
  }

  protected int getSensitivityLabelForegroundColor()
  {
    return -1;
  }

  protected int getSensitivityLabelBackgroundColor()
  {
    return -1;

  }

  /**
   * Walks up from the clicked component; a click anywhere inside a grid column header gets the
   * header menu, and the form's own context menu is then not built.
   */
  public JPopupMenu createPopupMenu(Component clickedComponent)
  {
    JPopupMenu popupMenu = null;
    boolean popupCreatorFound = false;
    Component popupCreator = clickedComponent;
    while (!popupCreatorFound && popupCreator != null)
    {
      // check whether popup creator is a header of a grid
      if (popupCreator instanceof XGrid.ColumnHeader)
      {
        popupMenu = createGridHeaderPopupMenu((XGrid.ColumnHeader) popupCreator);
        popupCreatorFound = true;
      }
      popupCreator = popupCreator.getParent();
    }
    if ( !popupCreatorFound )
    {
      popupMenu = new JPopupMenu();
      // The subclass returns false to keep the shortcut item out; the hide-field item is still
      // added either way.
      boolean addMoreItemsAllowed = constructPopupMenu(popupMenu, clickedComponent);

      addHideFieldMenu(popupMenu, clickedComponent);

      // add shortcut (only when not in common UI).
      if(addMoreItemsAllowed && !getFramework().getWebtop().inCommonUI() && isShortcutPossible())
      {
        JMenuItem addShortcutItem = new JMenuItem();
        addShortcutItem.setText(getFramework().getResource("WT_APPLPOPUP_SC.text"));
        addShortcutItem.setToolTipText(getFramework().getResource("WT_APPLPOPUP_SC.description"));
        addShortcutItem.addActionListener(new Command(this, "onAddShortcut"));
        popupMenu.add(addShortcutItem);
      }
    }
    // add Help for Field menu
    if ((m_popupHelpManager != null)
        && (clickedComponent instanceof JComponent)
        && m_popupHelpManager.hasPopupHelp((JComponent) clickedComponent))
    {
      // The header menu can be null when the header has no popup, so a help-only menu is created
      // here.
      if (popupMenu == null)
      {
        popupMenu = new JPopupMenu();
      }
      else if (popupMenu.getComponentCount() > 0
          && !(popupMenu.getComponent(popupMenu.getComponentCount() - 1) instanceof JSeparator))
      {
        popupMenu.addSeparator();
      }

      JMenuItem popupItem = new JMenuItem();
      popupItem.setText(getFramework().getResource("WT_APPLPOPUP_FIELDHELP.text"));
      popupItem.setToolTipText(getFramework().getResource("WT_APPLPOPUP_FIELDHELP.description"));
      if (!(UIManager.getLookAndFeel() instanceof Ux3LookAndFeel))
        popupItem.setIcon(ResourceFactory.makeIcon("eboks/client/icons/baan_help16.gif"));
      final JComponent comp = (JComponent) clickedComponent;
      popupItem.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          showHelpPopup(comp);
        }
      });

      popupMenu.add(popupItem);
    }
    // The result is null when the clicked header has no popup and the component has no field help.
    if(popupMenu != null)
    {
      popupMenu.applyComponentOrientation(getFramework().getComponentOrientation());
    }
    return popupMenu;
  }

  /**
   * Adds nothing unless the form saves hidden fields, is personalizable, and a source is given.
   * When the backend lacks personalization support the item is shown but disabled.
   */
  private void addHideFieldMenu(JPopupMenu a_popupMenu, final Component a_source)
  {
    final boolean personalizationEnabled = isBackendSupportsPersonalization();

    if (isPersonalizationSaveHideField() && isPersonalizable() && a_source != null)
    {
      final Container parent2 = a_source.getParent();
      if (parent2 instanceof XWidget)
      {
        final XWidget xwidget = (XWidget) parent2;
        // Fields inside a grid are not offered for hiding here; grid columns are hidden from the
        // header menu instead.
        if (!xwidget.isInGrid())
        {
          final JMenuItem hideFieldMenuItem = new JMenuItem(getFramework().getResource("WT_APPLPOPUP_HIDEFIELD.text"));
          if(Webtop.inGuiTestMode())
          {
            hideFieldMenuItem.setName("wt_applpopup_hidefield");
          }
          hideFieldMenuItem.setEnabled(personalizationEnabled);
          if (personalizationEnabled)
          {
            hideFieldMenuItem.addActionListener(new ActionListener()
            {
              public void actionPerformed(ActionEvent e)
              {
                hideSelectedComponent(xwidget);
              }
            });
          }
          a_popupMenu.add(hideFieldMenuItem);
        }
      }
      else
      {
        // a_source is not inside an XWidget: check for an orderable component
        final Component orderableComponent = getOrderableComponent(a_source);
        if (orderableComponent != null)
        {
          //  hide selected task
          final JMenuItem hideItem = new JMenuItem();
          hideItem.setText(getFramework().getResource("WT_APPLPOPUP_HIDE.text"));
          hideItem.setToolTipText(getFramework().getResource("WT_APPLPOPUP_HIDE.description"));
          hideItem.setEnabled(personalizationEnabled);
          // The hide action is wired only when the parent's layout can save its order; otherwise
          // the item is added without any action.
          LayoutManager layoutManager = orderableComponent.getParent().getLayout();
          if (layoutManager instanceof CustomDragAndDropHorizontalLayoutManager)
          {
            final CustomDragAndDropHorizontalLayoutManager dragAndDropLayoutManager = (CustomDragAndDropHorizontalLayoutManager) layoutManager;

            if (personalizationEnabled)
            {
              hideItem.addActionListener(new ActionListener()
              {
                public void actionPerformed(ActionEvent e)
                {
                //  hide orderableComponent
                  orderableComponent.getParent().remove(orderableComponent);
                  dragAndDropLayoutManager.saveComponentOrder();
                }
              });
            }
          }
          if(Webtop.inGuiTestMode())
          {
            hideItem.setName(getTestId() + "_tb_popup_Hide");
          }
          a_popupMenu.add(hideItem);
        }
      }
    }
  }
  
  /**
   * Overridden by forms which support personalization, so that the hide items in the popup menu are enabled.
  **/
  protected boolean isBackendSupportsPersonalization()
  {
    return false;
  }
  
  
  public boolean isPersonalizationSaveHideField()
  {
    return false;
  }

  public boolean isPersonalizable()
  {
    return false;
  }

  protected void hideSelectedComponent(XWidget a_component)
  {
  }

  /**
   * Inspect the component and the parent until a form widget is reached. If a component is found that is orderable, the
   * checked component is returned else null is returned.
   *
   * @param comp traced Component
   * @return The first orderable component
   */
  private Component getOrderableComponent(Component comp)
  {
    if (getMenuToolBarHandler().isOrderableComponent(comp))
    {
      return comp;
    }
    Component parent = comp.getParent();
    while (parent != null
        && !(parent instanceof AbstractFormWidget))
    {
      if (getMenuToolBarHandler().isOrderableComponent(parent))
      {
        return parent;
      }
      parent = parent.getParent();
    }
    return null;
  }

  /**
   * Overload this method to construct a context menu for the given popup creator.
   * 
   * @param popupMenu The popup menu to fill with popup menu items
   * @param sourceComponent the source component on which has been right-clicked to invoke this context menu
   * @return <code>true</code> if additional popup menu items are allowed (that is, if the implementing method does not
   *         return early).
   */
  protected boolean constructPopupMenu(JPopupMenu popupMenu, Component sourceComponent)
  {
    return true;
  }

  /**
   * Overload this method to add extra items to the grid header popup menu.
   * 
   * @param popupMenu The popup menu to fill with popup menu items
   */

  protected void addAdditionalGridHeaderPopupMenuItems(JPopupMenu popupMenu)
  {
    // Not used by default.  This is a placeholder method.
  }

  /**
   * The menu is built before the check but dropped when the header has no popup; a null return
   * then leaves the caller's menu null.
   */
  protected JPopupMenu createGridHeaderPopupMenu(XGrid.ColumnHeader columnHeader)
  {
    JPopupMenu popupMenu = new JPopupMenu();
    if (!columnHeader.hasPopupMenu())
    {
      return null;
    }

    if (authorizedToCustomizeGrid())
    {
      JMenuItem popupItem;
      
      // The customize item is left out under the common UI, so there the first item is hide.
      if(!getFramework().getWebtop().inCommonUI())
      {
        popupItem = new JMenuItem();
        popupItem.setText(getFramework().getResource("WT_GRID.popupchange"));
        popupItem.setToolTipText(getFramework().getResource("WT_GRID.popupchangetooltip"));
        popupItem.setIcon(ResourceFactory.makeIcon("webtop/client/icons/customizebutton.gif"));
        popupItem.addActionListener(new Command(columnHeader, "onCustomizeColumns"));
        if(Webtop.inGuiTestMode())
        {
          popupItem.setName(getTestId() + "_pi_ch_onCustomizeColumns");
        }
        popupMenu.add(popupItem);
      }
      popupItem = new JMenuItem();
      popupItem.setText(getFramework().getResource("WT_GRID.popuphide"));
      popupItem.setToolTipText(getFramework().getResource("WT_GRID.popuphidetooltip"));
      popupItem.setIcon(ResourceFactory.makeIcon("webtop/client/icons/hidecolumns.gif"));
      popupItem.addActionListener(new Command(columnHeader, "onHide"));
      if(Webtop.inGuiTestMode())
      {
        popupItem.setName(getTestId() + "_pi_ch_onHide");
      }
      popupMenu.add(popupItem);

      popupItem = new JMenuItem();
      String text = getFramework().getResource("WT_GRID.popupfreeze");
      if (columnHeader.isFrozen())
      {
        text = getFramework().getResource("WT_GRID.popupunfreeze");
      }
      popupItem.setText(text);
      popupItem.addActionListener(new Command(columnHeader, "toggleFreeze"));
      if(Webtop.inGuiTestMode())
      {
        popupItem.setName(getTestId() + "_pi_ch_toggleFreeze");
      }
      popupMenu.add(popupItem);

      // Reset is offered only when the backend does not run its own personalization dialog.
      if (!isPersonalizationDialogByBackend())
      {
        popupItem = new JMenuItem();
        popupItem.setText(getFramework().getResource("WT_GRID.popupreset"));
        popupItem.setToolTipText(getFramework().getResource("WT_GRID.popupresettooltip"));
        popupItem.addActionListener(new Command(columnHeader, "onResetCustomizations"));
        if(Webtop.inGuiTestMode())
        {
          popupItem.setName(getTestId() + "_pi_ch_onResetCustomizations");
        }
        popupMenu.add(popupItem);
      }
    }
    // Extra items from subclasses are added even when the user may not customize the grid, so this
    // menu can be empty.
    addAdditionalGridHeaderPopupMenuItems(popupMenu);
    popupMenu.applyComponentOrientation(getFramework().getComponentOrientation());
    return popupMenu;
  }

  public boolean authorizedToCustomizeGrid()
  {
    return true;
  }

  protected String getTitleForShortcut()
  {
    return this.getTitleForTab();
  }

  /** Can be called by commands in onPopup event */
  public void onAddShortcut()
  {
    // With the default of true for isShortcutPossible the item is non-null, but an override that
    // returns false makes this hand null to the framework.
    ShortcutItem item = getShortcutItem(false, true);
    getFramework().addShortcut(item);
  }

  public ShortcutItem getShortcutItem(boolean a_forInfor10Workspace)
  {
    return getShortcutItem(a_forInfor10Workspace, true);
  }

  /**
   * Returns null when shortcuts are not possible. For the workspace the title and parameters are
   * left out; the backend id falls back to this form's backend when no original backend is set.
   */
  public ShortcutItem getShortcutItem(boolean a_forInfor10Workspace, boolean a_alsoParams)
  {
    ShortcutItem item = null;

    if (isShortcutPossible())
    {
      String desc = ShortcutItem.createShortcutDescription(
          a_forInfor10Workspace ? "" : getTitleForShortcut(),
          m_originalBackend == null ? m_backend.getId() : m_originalBackend,
          m_treePath,
          getShortcutCode(),
          m_actionType,
          a_forInfor10Workspace || !a_alsoParams ? null : m_params);

      item = ShortcutItem.createShortcutItemFromShortDescription(getFramework(), desc);
    }

    return item;
  }

  /**
   * This method can be used by the BackEnd as a form-specific place to get hold of the fact that the
   * form was started by the frontend, so it is a prospective candidate for being included in the LastAccessedForms
   * list.
   * @return whether the form was started by the frontend
   */
  public boolean isStartedByFrontend()
  {
    return true; // default
  }

  /**
   * Whether this form should be included in LastAccessedForms and allow the user to add it as a shortcut.
   *
   * @return whether a shortcut is possible
   */
  public boolean isShortcutPossible()
  {
    return true;
  }

  /**
   *
   * @return whether a screen capture page should be created when the form is closed.
   */
  public boolean isScreenCapturePageEnabled()
  {
    return isShortcutPossible(); // nice default
  }

  public String getTreePath()
  {
    return m_treePath;
  }

  public void setTreePath(String a_treePath)
  {
    m_treePath = a_treePath;
  }

  public void setActionType(String a_actionType)
  {
    m_actionType = a_actionType;
  }

  public String getActionType()
  {
    return m_actionType;
  }

  public void setParams(Hashtable a_params)
  {
    m_params = a_params;
  }

  public void setOriginalBackend(String a_originalBackend)
  {
    m_originalBackend = a_originalBackend;
  }

  public String getOriginalBackend()
  {
    return m_originalBackend;
  }

  /**
   * Typically used to close a selection popup list box (not the form) when another master field is re-selected. Do not
   * use this method for closing modal dialogs as a response to a leave event.
   */
  public void closeListBox()
  {
  }

  /**
   * Called when the last button in the last button container receives focus.
   */
  public void lastButtonTab()
  {
  }

  /**
   * You can use this property to enable / disable the default filter header in grids.
   * 
   * @return <code>true</code> if the filter header is wanted
   */
  public boolean isFilterHeaderWanted()
  {
    return false;
  }

  /**
   * Overload this method to allow to disable the filter header for web clients.
   */
  public boolean isFilterHeaderEnabled()
  {
    return false;
  }

  public boolean isGridSelectionWanted()
  {
    return true;
  }

  public boolean isGridNavigationWanted()
  {
    return true;
  }

  /**
   * @return <code>true</code> if grid needs special code to provide collect scrolling, <code>false</code> otherwise.
   */
  public boolean isGridScrollingWanted()
  {
    return false;
  }

  /**
   * @return <code>true</code> if grid needs special code to provide collect scrolling
   */
  public boolean isGridCollectScrollingWanted()
  {
    return false;
  }

  /**
   * You can use this property to enable / disable direct filtering. The user setting is read from the
   * "webtop/settings/filter/directfilter" key; direct filtering is wanted by default.
   * 
   * @return <code>true</code> when direct filtering is wanted
   */
  public boolean isDirectFilteringWanted()
  {
    boolean isDirectFilteringWanted = true;
    
    // override with user preference
    String directFilter = getFramework().getCommLib().getKeyValue("webtop", "settings", "filter", "directfilter");
    if (directFilter != null && !"".equals(directFilter))
    {
      isDirectFilteringWanted = "YES".equals(directFilter) ? true : false;
    }
    else
    {
      isDirectFilteringWanted = true;
    }
    return isDirectFilteringWanted;
  }
  
  public boolean isPersonalizationDialogByBackend()
  {
    return false;
  }

  public boolean isSelectButtonSupplied()
  {
    return false;
  }

  /**
   * Toggles the internal flag that keeps track of our decision to use direct filtering or not. You can use the method
   * <code>isDirectFilteringWanted()</code> to evaluate.
   */
  public void toggleDirectFiltering()
  {

    // Flips the stored value and saves it to the user profile before the command checkmark is set,
    // so the checkmark is read back from what was stored.
    String sDirectFilter = isDirectFilteringWanted() ? "NO" : "YES";
    getFramework().getCommLib().setKeyValue("webtop", "settings", "filter", "directfilter", sDirectFilter);

    // Save the filter to user profile.
    UserContext.getInstance(getFramework().getCommLib()).save();

    // now we can actually update the checkmark for the command in the menu
    if (isDirectFilteringWanted())
    {
      m_toggleDirectFilter.select();
    }
    else
    {
      m_toggleDirectFilter.unselect();
    }
  }

  /**
   * Returns if the filter has the match-case property.
   * 
   * @return <code>true</code> if the filter has the match case
   */
  public boolean isMatchCaseWanted()
  {
    // Unlike direct filtering, a missing or empty setting means off; only "YES" turns it on.
    String matchcase = getFramework().getCommLib().getKeyValue("webtop", "settings", "filter", "matchcase");
    if (matchcase != null && !"".equals(matchcase))
    {
      if ("YES".equals(matchcase))
      {
        return true;
      }

      return false;
    }
    else
    {
      return false; // Defaulted to false for match-case.
    }
  }

  /**
   * Called on toolbar toggle changes.
   */
  public void toggleMatchCase()
  {
    // Same store, save and read-back order as toggleDirectFiltering.
    String sMatchCase = isMatchCaseWanted() ? "NO" : "YES";
    getFramework().getCommLib().setKeyValue("webtop", "settings", "filter", "matchcase", sMatchCase);

    // Save the filter to user profile.
    UserContext.getInstance(getFramework().getCommLib()).save();

    // Update UI based on state.
    if (isMatchCaseWanted())
    {
      m_toggleMatchCase.select();
    }
    else
    {
      m_toggleMatchCase.unselect();
    }
  }

  /**
   * The widget factory is created lazily and the same instance is reused for the life of the form.
   */
  public XWidgetFactory getWF()
  {
    if (m_widgetFactory == null)
    {
      m_widgetFactory = new XWidgetFactory(this);
    }
    return m_widgetFactory;
  }

  public boolean isInCustomizeMode()
  {
    return false;
  }

  public void tabCreated(XTab a_tab)
  {
    //Not used
  }

  /** @returns true if the form supports date localization */
  public boolean supportsDateLocalization()
  {
    return false;
  }

  /** @returns true if this field is to render as a password field */
  public boolean isPasswordField(String a_fieldName)
  {
    return false;
  }

  public void setAllowSmartLinks(boolean a_smart)
  {
    m_allowSmartLinks = a_smart;
  }

  public boolean smartLinksAllowed()
  {
    return m_allowSmartLinks;
  }

  /**
   * This method will validate whether the focused-on tuple has changed.
   * 
   * @return <code>true</code> if a refetch is to occur.
   */
  public boolean checkTupleCorrection()
  {
    boolean performRefetch = false;
    return performRefetch;
  }

  public void formSizeCorrection(int a_deltaWidth)
  {
     //do nothing
  }

  public void notifyInitialMaximize(boolean a_replace)
  {
    //do nothing
  }

  /**
   * Get the unique ID for input field
   * In client-server forms id is FormCode. ID will be used for GUI testing purposes and also identify particular instance of the form.
   *
   * @return the test id of this component
   */
  public String getTestId()
  {
    return getFormCode();
  }

  /**
   * Giving the form a docking manager other than the framework's means it sits on a home page, so
   * its pane is loaded right away with that workspace's name.
   */
  public void setDockingManager(DockingManager a_manager)
  {
    m_dockingManager = a_manager;

    // Load the pane when shown on a home page
    if (m_dockingManager != getFramework().getDockingManager())
      onLoadPaneInHomePage(getDockingManager().getWorkspace().getName());
  }

  /**
   * A form without a backend is never treated as on a home page, which keeps getFramework from
   * being reached through a null backend.
   */
  public boolean isInHomePage()
  {
    if (m_backend == null) return false;
    return (getDockingManager() != null) && (getDockingManager() != getFramework().getDockingManager());
  }

  /**
   * Falls back to the framework's docking manager, so a form that was never given one counts as
   * not on a home page.
   */
  public DockingManager getDockingManager()
  {
    if (m_dockingManager == null)
      return getFramework().getDockingManager();
    return m_dockingManager;
  }

  public String getHomePageId()
  {
    String id = null;
    DockableHolderPanel dhp = getDockableHolderPanel();
    if (dhp != null)
    {
      id = dhp.getId();
    }
    return id;
  }

  public DockableHolderPanel getDockableHolderPanel()
  {
    DockingManager dm = getDockingManager();
    // On a home page the holder panel is found as the docking manager's popup menu customizer; a
    // home page form asks itself instead; any other form gets null.
    if (isInHomePage())
    {
      DockableHolderPanel dhp = (DockableHolderPanel) dm.getPopupMenuCustomizer();
      return dhp;
    }
    else
    {
      if (this instanceof HomePageForm)
      {
        HomePageForm homePageForm = (HomePageForm) this;
        return homePageForm.getDockableHolderPanel();
      }
    }

    return null;
  }

  /**
   * Runs only on home page panes or on a home page form, and is queued on the response handle
   * thread instead of running right away.
   */
  public void refreshPanesInHomePage()
  {
    if ((getDockingManager() != getFramework().getDockingManager()) || (this instanceof HomePageForm))
    {
      Runnable r = new Runnable()
      {
        public void run()
        {
          DockingManager dm = getDockingManager();
          // A home page form walks the frames of its own holder panel, not the docking manager it
          // sits in.
          if (AbstractFormWidget.this instanceof HomePageForm)
          {
            HomePageForm homePageForm = (HomePageForm) AbstractFormWidget.this;
            dm = ( (homePageForm).getDockableHolderPanel()).getDockingManager();
          }

          String homePageId = getHomePageId();

          List<String> frames = dm.getAllFrameNames();
          for (int i = 0, size = frames.size(); i < size; i++)
          {
            String frameName = frames.get(i);
            DockableFrame frame = dm.getFrame(frameName);
            if ( (frame != null) && (frame instanceof Workbook.Frame))
            {
              Workbook.Frame workbookFrame = (Workbook.Frame)frame;
              if (workbookFrame.getTabPage() != null)
              {
                AbstractFormWidget bottomForm = workbookFrame.getTabPage().getBottomForm();
                // Every pane except this form is told to refresh; a tab page whose bottom form is
                // null would fail at this call.
                if (bottomForm != AbstractFormWidget.this)
                  bottomForm.onRefreshPaneInHomePage(homePageId);
              }
            }
          }
        }
      };

      getFramework().getCommLib().getResponseHandleThread().addRunnable(r);
    }
  }

  /** To be called from Home page when form is open and refreshed form pane title in home page */
  protected void onRefreshPaneInHomePage(String a_homePageId)
  {
  }

  /** To be called from Home page when form is not open */
  protected void onSavePaneInHomePage(String a_homePageId)
  {
  }

  /** Called when the form is placed on a home page to load its pane */
  protected void onLoadPaneInHomePage(String a_homePageId)
  {
  }

  public boolean updateGroupVisibilityInHeader(XGroup a_group, boolean a_visible)
  {
    return true;
  }

  /**
   * Set an intelligent focus manager that will tab between all sensitive components of a page, which need 
   * not be nested within a panel or other container.
   * 
   * @param a_focusManager the focus manager that will handle tabbing within the form
   * @param a_tabKeysAlreadyHandled tells whether the tab keys are already handled
   */
  public void setFocusManager(FocusManager a_focusManager, boolean a_tabKeysAlreadyHandled)
  {
    a_focusManager.addForm(this, a_tabKeysAlreadyHandled);
    m_focusManager = a_focusManager;
  }

  public FocusManager getFocusManager()
  {
    return m_focusManager; 
  }

  /**
   * Default implementation of the handleFocusRequest, if no focuscontroller is used. Can be overriden. Does nothing
   * except making sure the focus request is handled.
   * @param a_from
   * @param a_to
   * @param a_componentFrom
   * @param a_componentTo
   * @param a_formFrom
   * @param a_formTo
   * @param a_tabbing if 1, forward, if 2 backward tabbing. 0 if neither.
   */
  public void handleFocusRequest(AbstractDatasource.Field a_from, AbstractDatasource.Field a_to, Component a_componentFrom, Component a_componentTo, AbstractFormWidget a_formFrom, AbstractFormWidget a_formTo, int a_tabbing, Object a_focusRequestedBy)
  {
    if (m_focusManager != null)
    {
      m_focusManager.focusRequestHandled(true,false);  
    }
  }

  /**
   * Lets a form with no focusable children receive key events by taking focus itself.
   */
  public void enableKeyListenerForUnfocusableForm()
  {
    this.setFocusable(true);
    this.requestFocusInWindow();
  }

  public List<JMenuItem> getAllMenuItems()
  {
    return getMenuToolBarHandler().getAllMenuItems();
  }

  public void setTreeNode(TreeNode m_treeNode)
  {
    this.m_treeNode = m_treeNode;
  }

  public TreeNode getTreeNode()
  {
    return m_treeNode;
  }

  public JComponent getAdditionalToolbarComponent()
  {
    return null;
  }

  public FormCommand[] getRightmostMenuForCommonUI()
  {
    return null;
  }

  /**
   * Standard way for setting if a form is initialized
   */
  public void setInitialized()
  {
    m_initialized = true;
  }

  /**
   * Should be set to true by calling setInitialized()
   */
  public boolean isInitialized()
  {
    return  m_initialized;
  }

  /**
   * getStaticFormCommandMap
   *
   * Overwrite me to make form commands for common UI dynamic.
   *
   * @return HashMap which contains mapping of the formcommand id to the FormCommandTypeContainer.
   * By default this method returns NULL.
   */
  public HashMap<String, FormCommandTypeContainer> getStaticFormCommandMap(){
    return null;
  }


  /**
   * Add a listener to get callback when {@link #onClose()} is called.
   * @param a_listener
   */
  public void addCloseListener(ActionListener a_listener)
  {
    if (m_closeListeners == null)
    {
      m_closeListeners = new Vector<ActionListener>();
    }
    m_closeListeners.add(a_listener);
  }

  private boolean isStartedAsDrillback()
  {
    return m_isStartedAsDrillback;
  }

  public void setStartedAsDrillback(boolean a_isStartedAsDrillback)
  {
    m_isStartedAsDrillback = a_isStartedAsDrillback;
  }

  public boolean showDialogsHeavy()
  {
    return false;
  }

 }
