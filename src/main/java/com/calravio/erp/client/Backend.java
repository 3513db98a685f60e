/*
 * Connects the webtop client to an ERP server and turns framework start requests into server
 * sessions and the forms that show them. initialize first calls getBackendInfo, which sends one
 * synchronous DataServlet request and fills the connection facts and dozens of feature flags. It
 * then builds the home page and the options-menu commands, and every later decision reads those
 * fields. createForm either starts a session on the server (startSession or doDllCall, then send)
 * or takes a Session from the caller, picks the first front-end controller session and builds its
 * form on the event dispatch thread through getForm4Session; other sessions go to the
 * SessionManager. Company, data-language, message-mode and activity changes go out as asynchronous
 * requests whose callbacks notify the company listeners and the status bar, and framework messages
 * are passed to registered sessions as XML converted from JSON.
 */
package com.calravio.erp.client;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;
import com.calravio.admin.client.forms.DiagnosticsForm;
import com.calravio.erp.client.adminforms.AutoCompleteForm;
import com.calravio.erp.client.adminforms.CleanActivitiesForm;
import com.calravio.erp.client.adminforms.CompanyColorsForm;
import com.calravio.erp.client.adminforms.DeleteCacheForm;
import com.calravio.erp.client.adminforms.EnvironmentsForm;
import com.calravio.erp.client.adminforms.HelpContentForm;
import com.calravio.erp.client.adminforms.HomepageExportForm;
import com.calravio.erp.client.adminforms.HomepageImportForm;
import com.calravio.erp.client.adminforms.LogicalIdMappingForm;
import com.calravio.erp.client.adminforms.NewOfflineCacheForm;
import com.calravio.erp.client.adminforms.NewOnlineCacheForm;
import com.calravio.erp.client.adminforms.PrintToDisplayForm;
import com.calravio.erp.client.adminforms.ReportviewerForm;
import com.calravio.erp.client.adminforms.SmartLinksForm;
import com.calravio.erp.client.adminforms.SynchronizerForm;
import com.calravio.erp.client.bi.BiPanel;
import com.calravio.erp.client.commands.ERPFormCommand;
import com.calravio.erp.client.commands.ERPHandlerFormCommand;
import com.calravio.erp.client.gantt.PlanChartForm;
import com.calravio.internet.client.BrowserForm;
import com.calravio.internet.client.InternetForm;
import com.calravio.laf.SSALookAndFeel;
import com.calravio.webtop.client.AbstractAuthenticator;
import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractBackendSavingState;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.CenteredPane;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.FixedBoxLayout;
import com.calravio.webtop.client.FormCommand;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.IClassName;
import com.calravio.webtop.client.IMessageListener;
import com.calravio.webtop.client.INodeProvider;
import com.calravio.webtop.client.NavigationWindow;
import com.calravio.webtop.client.ScreenCapturePage;
import com.calravio.webtop.client.Workbook;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.communication.SystemMessage;
import com.calravio.webtop.client.communication.Tracer;
import com.calravio.webtop.client.communication.UserContext;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.trusted.SystemUtil;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.client.utils.SwingUtil;
import com.calravio.webtop.client.widgets.JTextComponentCreator;
import com.calravio.webtop.client.widgets.XEdit;
import com.calravio.webtop.client.xml.XMLElement;
import com.calravio.webtop.client.xml.XMLParseException;
import com.calravio.webtop.util.PipelineUtil;
import com.calravio.webtop.util.StringUtil;
import com.calravio.webtop.util.URLDecoder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class Backend extends AbstractBackendSavingState implements IShowCompanyListener, IMessageListener
{
  /**
   * Callback type for requests sent by this backend; the anonymous subclasses below read the
   * inherited m_response field once the reply has arrived.
   */
  public abstract static class InvokeLater extends CommLib.InvokeLater
  {
    public Runnable m_runAfter;
  }

  /**
   * mergeTypeAndIndex uses these two constants to build the form type: index "1" adds nothing,
   * while an index such as "3" appends "_3" to the type.
   */
  private static final String INDEX_PREFIX 				= "_";
  private static final String FIRST_INDEX_ID 			= "1";
  /**
   * mergeTypeAndIndex compares the type with this value and never appends an index suffix to it.
   */
  private static final String SATELLITE 							= "satellite";		// used as mode for satellite session
  private static final String REPORT_FORMLABEL = "Print to display";
  private static final String DIAGNOSTICS_FORMLABEL  = "Diagnostics";
  /**
   * createAdminForm appends this servlet class name to the webtop base URL plus "servlet/" to get
   * the diagnostics page address.
   */
  private static final String DIAGNOSTICS_SERVLET    = "com.calravio.erp.servlet.DiagnosticsServlet";
  private static final String REPORT_SERVLET = "com.calravio.erp.servlet.ReportServlet";

  /**
   * Bounds of the auto-suggest list: 7 is used when the user context holds no value, and
   * AutoSuggestDialog.beforeOK rejects anything outside 2..15.
   */
  private static final int DEFAULT_AUTOCOMPLETE_ENTRIES = 7;
  private static final int MINIMUM_AUTOCOMPLETE_ENTRIES = 2;
  private static final int MAXIMUM_AUTOCOMPLETE_ENTRIES = 15;
  /**
   * Starting value of m_maxNumberCompanyCodeDigits and the pad width in companyThreeDigits, so
   * company "5" is looked up as "005".
   */
  private static final int DEFAULT_MAX_NUMBER_COMPANY_DIGITS = 3;

  /**
   * Start tab of this backend. It cannot be closed, listens to company changes for its title, and
   * shows a three-slot footer: company, previous login and data language.
   */
  private class ERPHomePage extends AbstractFormWidget implements IShowCompanyListener
  {
    private String m_title = "";
    /**
     * Field initializers run before the constructor body, so this reads the outer m_prevLogin.
     * initialize calls getBackendInfo before it creates the home page, so the value is already set
     * here. An empty login gives an empty label; otherwise the label is the resource text, ": "
     * and the formatted date.
     */
    private String m_prevLogin = "".equals(getPreviousLogin()) ? "" :
      getFramework().getResource("WT_ABOUT.previouslogin")+": "+getPreviousLogin();

    /**
     * Slot widths: 300 pixels for the company, the measured width of the previous-login text, and
     * 200 for the data language only when the server reported data-language support, otherwise 0.
     */
    FooterStatusBar m_footer = new FooterStatusBar(300, getFramework().getLabelWidth(m_prevLogin), m_supportsDatalanguage ? 200 : 0);

    public ERPHomePage()
    {
      // The name "startpage_erp" identifies this widget to the framework.
      super(Backend.this, "startpage_erp");
      m_title = getBasicTitle();
      addCompanyListener(this);

      setFocusable (true);
      
      // Common UI shows the recently closed forms page in a scroll pane and registers it with the
      // framework. The classic UI builds a centered pane with an optional background picture, tips
      // and an optional company logo.
      if (getFramework().getWebtop().inCommonUI())
      {
        ScreenCapturePage lafp = new ScreenCapturePage(getFramework()); 
        getFramework().setLastAccessedFormsPage(lafp);  
        JScrollPane pane = new JScrollPane(lafp); 
        add(pane,BorderLayout.CENTER);
      }
      else
      {          
        CenteredPane startpage = new CenteredPane(getFramework());
        startpage.setCenteredPanePosition(CenteredPane.CENTERED_HORIZONTAL_AND_VERTICAL);
        startpage.setBackground(SSALookAndFeel.getERPHomeBackground());

        // setBackgroundPicture and setCompanyLogo each send a synchronous request to
        // WebtopAdminServlet, so building the home page waits for two server round trips.
        setBackgroundPicture(startpage);

        TipGroup tippies = new TipGroup(Backend.this.getFramework());
        startpage.setTopEastComponent(tippies, 2);

        setCompanyLogo(startpage);

        add(startpage, BorderLayout.CENTER);
      }
      
      JPanel southPanel = new JPanel();
      southPanel.setLayout(new FixedBoxLayout(southPanel, 3));
      m_footer.updateStatus2(m_prevLogin);
      southPanel.add(m_footer);
      add(southPanel, BorderLayout.SOUTH);

      // A hidden backend leaves the footer empty; the update methods below check isHidden again,
      // so later changes stay empty too.
      if ( !Backend.this.isHidden() )
      {
        // Labels take the form "number (description)", for example "100 (Sales)".
        updateERPCompanyInStatusBar(m_currentCompany + " (" + m_currentCompanyDescription +")");
        updateDatalangInStatusBar(m_datalangCode + " (" + m_datalangDesc + ") ");
      }
      
      setPreferredSize(new Dimension(600,400));
    }

    /**
     * Base text of the tab and header title. companyShowChanged appends " [company]" to it when
     * the company is shown in the title.
     */
    private String getBasicTitle()
    {
      if (getFramework().getWebtop().inCommonUI())
        return getFramework().getResource("ERP_RECENTLY_CLOSED");
      else
        return getFramework().getResource("ERP_STARTPAGE");
    }

    public String getTitleForTab()
    {
      return m_title;
    }

    public String getTitleForHeader()
    {
      return m_title;
    }

    public ImageIcon getTabIconActiveTab()
    {
      return ResourceFactory.makeIcon("erp/client/icons/home.png");
    }

    /**
     * The "ERP: " prefix is added only while a visible DEM backend exists, so the ERP company can
     * be told apart from the DEM company written by updateDEMCompanyInStatusBar.
     */
    public void updateERPCompanyInStatusBar(String newCompanyString)
    {
      if ( !Backend.this.isHidden() )
      {
        if ( isDemEnabled() )
          m_footer.updateStatus1("ERP: "+newCompanyString); // NOT TRANSLATED
        else
          m_footer.updateStatus1(newCompanyString);
      }
    }

    /**
     * With the ERP backend hidden, the DEM company takes the first slot without a prefix.
     * Otherwise it goes to the general status slot with a "DEM: " prefix, next to the ERP company.
     */
    public void updateDEMCompanyInStatusBar(String a_newCompanyString)
    {
      if ( Backend.this.isHidden() )
          m_footer.updateStatus1(a_newCompanyString);
      else
          m_footer.updateStatus("DEM: "+a_newCompanyString); // NOT TRANSLATED
    }

    public void updateDatalangInStatusBar(String newDatalangString)
    {
      if ( !Backend.this.isHidden() )
          m_footer.updateStatus3(newDatalangString);
    }

    /**
     * A "Remove" item is added only for a recently closed entry that is not a dummy. The method
     * returns true in every case, including clicks that add nothing to the menu.
     */
    protected boolean constructPopupMenu(JPopupMenu popupMenu, Component clickedComponent)
    {
      if (clickedComponent instanceof ScreenCapturePage.RecentlyClosedItem)
      {
        final ScreenCapturePage.RecentlyClosedItem lb = (ScreenCapturePage.RecentlyClosedItem)clickedComponent;
        if (!lb.isDummy())
        {
          JMenuItem menuItem = new JMenuItem(getFramework().getResource("REMOVE"));
          menuItem.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              lb.delete();
            }
          });
          popupMenu.add(menuItem);
        }
      }
      return true;
    }
    
    private static final String PROP_REMOVE       = "REMOVE";

    /**
     * Returning false keeps the home tab from being closed by the user.
     */
    public boolean getEnableClose()
    {
      return false;
    }
    
    /**
     * The picture is shown by default and also when the request fails. A reply without
     * "show.image" hides it, because Boolean.parseBoolean(null) is false; only the text "true", in
     * any case, shows it.
     */
    private void setBackgroundPicture(CenteredPane startpage)
    {
      boolean showPicture = true;

      try
      {
        Request req = new Request(getFramework(), "WebtopAdminServlet", "webtop"); // NOT TRANSLATED
        req.setArg("webtop.method", "read.erphomepage");                           // NOT TRANSLATED
        Response response = req.send(); 
        showPicture = Boolean.parseBoolean(response.getArg("show.image"));         // NOT TRANSLATED
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }

      if(showPicture)
      {
        JLabel picture = new JLabel(ResourceFactory.makeIcon("webtop/ssa/header/erphomebackground.jpg")); // NOT TRANSLATED
        startpage.setCenteredComponent(picture, 0);
      }
    }

    /**
     * Same rule as setBackgroundPicture, using the "read.companylogo" method; the logo goes into
     * the bottom-east corner of the centered pane.
     */
    private void setCompanyLogo(CenteredPane startpage)
    {
      boolean showPicture = true;

      try
      {
        Request req = new Request(getFramework(), "WebtopAdminServlet", "webtop"); // NOT TRANSLATED
        req.setArg("webtop.method", "read.companylogo");                           // NOT TRANSLATED
        Response response = req.send(); 
        showPicture = Boolean.parseBoolean(response.getArg("show.image"));         // NOT TRANSLATED
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }

      if(showPicture)
      {
        ImageIcon icon = ResourceFactory.makeIcon("webtop/ssa/header/companylogo.gif"); // NOT TRANSLATED
        JLabel companyLogo = new JLabel(icon);
        startpage.setBottomEastComponent(companyLogo, 3);
      }
    }

    /**
     * Updates the footer and rebuilds the title from the event. For company 100 shown in the title
     * the title becomes the base text plus " [100]"; updateTitle then repaints the tab and the
     * header.
     */
    public void companyShowChanged(IShowCompanyListener.ShowCompanyChangeEvent e)
    {
      updateERPCompanyInStatusBar(e.getCompanyNr() + " (" + e.getCompDescription() + ")");
        if (e.doShowInTitle())
          m_title = getBasicTitle() + " [" + e.getCompanyNr() +"]";
        else
          m_title = getBasicTitle();

        super.updateTitle();
    }

      public boolean isStartedByFrontend()
      {
        return false;
      }

      public boolean isFloating()
      {
        return false;
      }

        public boolean isShortcutPossible()
        {
          return false;
        }

        /**
         * An empty active session ID makes getActiveApplicationERP return null unless the last
         * active form is itself an ERP form.
         */
        public void onSelect(boolean a_stillSameTabPage)
        {
          super.onSelect(a_stillSameTabPage);

          Backend.this.setActiveSessionID(""); // if currently focus on a form of this backend then we now switch to ERP home page
        }

  }

  /**
   * Immutable pair of company number and description. Only the enclosing backend can create one
   * (getCurrentCompany); toString joins the two parts with two spaces, for example "100  Sales".
   */
  public class Company
  {
    private String m_nr;
    private String m_desc;

    private Company(String nr, String desc)
    {
      m_nr    = nr;
      m_desc  = desc;
    }
    public String toString()
    {
      return m_nr +"  "+ m_desc;
    }

    public String getNr()
    {
      return m_nr;
    }

    public String getDesc()
    {
      return m_desc;
    }
  }

  /*==========================================================================
   * Auto Suggest Dialog
   *==========================================================================*/
  private class AutoSuggestDialog extends InternalFrame
  {
    /**
     * The checkbox switches auto-suggest on and off; the number field beside it is enabled only
     * while the box is checked.
     */
    private JCheckBox m_autoComplete;
    private JTextField m_maxEntries;
    
    private AutoSuggestDialog()
    {
      super(Backend.this.getFramework());

      setTitle(getFramework().getResource("WT_AUTOSUGGEST.text"));
      setName("dialog_autoSuggest");

      JPanel panel = new JPanel();
      panel.setLayout(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();
      c.insets = new Insets(3, 3, 3, 3);
      c.fill = GridBagConstraints.BOTH;
      c.gridheight = 1;
      c.gridwidth = 1;

      c.gridx = 1;
      c.gridy = 1;
      m_autoComplete = new JCheckBox(getFramework().getResource("WT_AUTOSUGGEST.enable"));
      // Checking the box with an empty count fills in the default of 7, so OK does not immediately
      // fail validation.
      m_autoComplete.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          if(m_autoComplete.isSelected() && m_maxEntries.getText().length() == 0)
          {
            m_maxEntries.setText(Integer.toString(DEFAULT_AUTOCOMPLETE_ENTRIES));
          }

          m_maxEntries.setEnabled(m_autoComplete.isSelected());
        }
      });
      panel.add(m_autoComplete, c);

      c.gridy = 2;
      JLabel l1 = new JLabel(getFramework().getResource("WT_AUTOSUGGEST.noentries"));
      panel.add(l1, c);

      c.gridx = 2;
      m_maxEntries = JTextComponentCreator.createTextField(4);
      panel.add(m_maxEntries, c);

      setContent(panel);

      addOKButton();
      addCancelButton();

      initialize();
    }

    /**
     * Reads the stored limit. A positive value checks the box and shows the number. The value -1,
     * stored by beforeOK when the feature is off, leaves the box unchecked and the field disabled.
     */
    private void initialize()
    {
      int maxEntries = getAutoSuggestValue();

      if (maxEntries > 0)
      {
        m_autoComplete.setSelected(true);
        m_maxEntries.setText(Integer.toString(maxEntries));
      }
      else
      {
        m_maxEntries.setEnabled(false);
      }
    }

    /**
     * Returning false keeps the dialog open. With the box checked, "20" fails the maximum of 15,
     * "1" fails the minimum of 2 and "abc" shows the numeric error. With the box unchecked, -1 is
     * stored, and setAutoSuggestValue also sends the value to the server.
     */
    public boolean beforeOK()
    {
      int maxEntries;
      if (m_autoComplete.isSelected())
      {
        try
        {
          maxEntries = Integer.parseInt(m_maxEntries.getText());

          if (maxEntries < MINIMUM_AUTOCOMPLETE_ENTRIES)
          {
            ModalDialog.showError(getFramework(), getFramework().getResource("WT_AUTOSUGGEST.toolow") + Integer.toString(MINIMUM_AUTOCOMPLETE_ENTRIES));
            return false;
          }

          if (maxEntries > MAXIMUM_AUTOCOMPLETE_ENTRIES)
          {
            ModalDialog.showError(getFramework(), getFramework().getResource("WT_AUTOSUGGEST.toohigh") + Integer.toString(MAXIMUM_AUTOCOMPLETE_ENTRIES));
            return false;
          }
        }
        catch (NumberFormatException e)
        {
          ModalDialog.showError(getFramework(), getFramework().getResource("WT_AUTOSUGGEST.numeric"));
          return false;
        }
      }
      else  // auto suggest disabled
      {
        // -1 is the stored marker for "auto-suggest off"; initialize treats every value of 0 or
        // below as off.
        maxEntries = -1;
      }
      setAutoSuggestValue(maxEntries);
      return true;
    }
  }

  /*==========================================================================
     * ERPClassName
     *=========================================================================*/
  private class ERPClassName implements IClassName
  {
    /**
     * Root package under which the Java classes generated for ERP forms are named and looked up.
     */
    private static final String NAMESPACE = "com.calravio.javaforms";  // NOT TRANSLATED
    private final String m_sessionId;
    private final Session m_session;

    ERPClassName(String a_sessionId, Session a_session)
    {
      m_sessionId = a_sessionId;
      m_session = a_session;
    }

    /**
     * Joins the package, the session code and the type with its extension without a separator. For
     * example, package P, code "xxxxx1234m000" and type "detail" give "P.xxxxx1234m000detail".
     */
    public String getClassName()
    {
      StringBuffer buffer = getPackageSB();
      buffer.append('.');
      buffer.append(m_sessionId);
      buffer.append(getTypeWithExt(m_session));
      return buffer.toString();
    }

    public String getPackageName()
    {
      return getPackageSB().toString();
    }

    /**
     * Segments in order: namespace, form generator version, host, BSE path, then either
     * "l"+language and the form VRC (when the session has one) or the package combination and
     * "l"+language, and last the first five characters of the session code. The session code must
     * therefore have at least five characters.
     */
    private StringBuffer getPackageSB()
    {
      StringBuffer buffer = new StringBuffer();
      buffer.append(NAMESPACE);
      buffer.append('.');
      buffer.append(getFormGeneratorVersion());
      buffer.append('.');
      buffer.append(getJavaValidHostname());
      buffer.append('.');
      buffer.append(getJavaValidBse());
      buffer.append('.');
      // With a form VRC the language segment comes before the VRC; without one it comes after the
      // package combination. Changing either order changes every generated class name, so classes
      // built earlier would no longer be found.
      if (m_session.hasPVRC())
      {
        // the FormVRC string drives this part of the package name
        buffer.append('l');
        buffer.append(getLanguageNumber());
        buffer.append('.');
        buffer.append(getJavaValidFormVRC(m_session));
      }
      else
      {
        // otherwise the package combination is used
        buffer.append(getJavaValidPacketCombination());
        buffer.append('.');
        buffer.append('l');
        buffer.append(getLanguageNumber());
      }
      buffer.append('.');
      // The five-character prefix of the session code becomes its own package level, which groups
      // generated classes by that prefix.
      buffer.append(m_sessionId.substring(0, 5));
      return buffer;
    }

    private String getJavaValidFormVRC(Session a_session)
    {
      return PipelineUtil.makeValidJava(a_session.getFormVRC());
    }

    private String getJavaValidBse()
    {
      return PipelineUtil.makeValidJava(getBse());
    }

    private String getJavaValidHostname()
    {
      return PipelineUtil.makeValidJava(getHostname());
    }

    /**
     * The "pc_" prefix is added before makeValidJava, so the segment starts with letters even when
     * the package combination starts with a digit.
     */
    private String getJavaValidPacketCombination()
    {
      return PipelineUtil.makeValidJava("pc_" + getPackageCombination()); // NOT TRANSLATED
    }
  }

  /**
   * Created in initialize and null before it; calculateNumLines and the combined-form sizing in
   * getForm4Session read the size of its frame.
   */
  private ERPHomePage m_erpHomePage = null;
  private String m_hostname         = ""; // NOT TRANSLATED
  private String m_environment      = ""; // NOT TRANSLATED
  private String m_bse              = ""; // NOT TRANSLATED
  private String m_packageCombination = ""; // NOT TRANSLATED
  /**
   * Language number sent in form requests and used in class and navigation keys; getBackendInfo
   * replaces "2" only with a non-empty server value.
   */
  private String m_languageNumber = "2"; // NOT TRANSLATED
  /**
   * Null until getBackendInfo or a company change sets it; showCompany and getCurrentCompany pass
   * it on as it is.
   */
  private String m_currentCompany = null; // NOT TRANSLATED
  private String m_currentCompanyDescription = null; // NOT TRANSLATED

  private boolean m_showCompanyInTitle = false;
  private boolean m_showCurrentViewInTitle = false;

  /**
   * Version numbers 1 to 4 are set from the "backendVersion" string in getBackendInfo; the version
   * predicates further down compare against these numbers.
   */
  private int m_erpVersion = 2;   // Corelli by default // NOT TRANSLATED
  /**
   * Both authorization flags are true only when the server sends exactly "1"; customizeApplication
   * needs the CUFI flag.
   */
  private boolean m_cufiAuthByUser = false;
  private boolean m_cdfAuthByUser = false;

  /**
   * The supports* flags are set from the "thinerpFeatures" XML in getBackendInfo and stay false
   * unless their element appears. Text management is the exception and starts true.
   */
  private boolean m_supportsTextManagement = true;
  private boolean m_supportsFiltering              = false;
  private boolean m_supportsEasyFiltering = false;
  private boolean m_supportsFind             		   = false;
  private boolean m_isFocusMaster = false;
  private boolean m_numGridRowsBasedOnScreensize = false; // default is not  true
  private boolean m_supportsNewOccurrence = false;  
  private boolean m_supportsCUFI = false;
  private boolean m_supportsCUFIWidth = false;
  private boolean m_supportsToolbarAndMenuCustomization = false;
  private boolean m_supportsCUFISatellite = false;
  private boolean m_supportsCUFIGuid = false;
  private boolean m_supportsCUFICDFMove = false;
  private boolean m_supportsCUFIGridTabMove = false;
  private boolean m_supportsCUFISaveHideField = false;
  private boolean m_easyFilterLinked = false;
  private boolean m_allowedFields = false;
  private boolean m_filterMatchCase = false;
  private boolean m_supportsKeyPress = false;
  /**
   * After getBackendInfo this is true unless the server said "false", or always true in a web part
   * applet; isRunProgramAllowed combines it with a whitelist.
   */
  private boolean m_runProgramAllowed = true;
  private boolean m_systemMessageAllowed = true;
  private boolean m_supportsChangeCompany = false;
  private boolean m_supportsChangeCompanyOverview = false;
  private boolean m_supportsChangeDEMCompany = false;
  private boolean m_supportsResizing = false;
  private boolean m_supportsNumberOfLines = false;
  private boolean m_supportNumberOfTuples = false;
  private boolean m_supportNumTuplesNewGroup = false;
  private boolean m_supportsGridScrolling    		   = false;
  private boolean m_supportsCollectGridScrolling    		   = false;
  private boolean m_supportsAutoComplete = false;
  private boolean m_supportsAutoSuggest = false;
  private boolean m_supportsFuf = false;
  private boolean m_supportsOldCopyToExcel = false;
  private boolean m_supportsNewCopyToExcel = false;
  private boolean m_supportsJCAActivation = false;
  private boolean m_supportsFormDate = false;
  private boolean m_sessionActivateByBackend = false;
  private boolean m_supportsMessageMode = false;
  private boolean m_supportsServerDate = false;
  private boolean m_supportsSendTo = false;
  private boolean m_supportsActivate = false;
  /**
   * -1 means the server sent no XMLForm element. Any positive version makes checkERPForm skip
   * class generation, and 2 or higher enables the XML form select button.
   */
  private int m_XMLFormVersion = -1;
  private boolean m_inBPATmode = false;
  private boolean m_supportsStartupSessions = false;
  private String  m_smartLinkSessionCode;
  /**
   * The keys are three-digit company numbers; lookups pad the requested company with
   * companyThreeDigits first.
   */
  private Hashtable<String, String> m_companyColors = new Hashtable<String, String>();
  private Hashtable<String, String> m_companyNumbersVisible = new Hashtable<String, String>();
  private Hashtable<String, String> m_sessionCodesVisible = new Hashtable<String, String>();
  private SessionManager m_sessionManager;
  /**
   * An empty string means that no ERP session is active, for example after the home page is
   * selected.
   */
  private String m_activeSessionID = "";
  private String m_aboutString = "";
  private Command m_changeCompany;
  private Command m_commShowCompInTitle;
  private Command m_commShowCurrentViewInTitle;
  private Command m_showSystemMsg;
  private Command m_changeDatalanguage;
  private Command m_autoSuggest;
  private Command m_selectMessageMode;
  private String m_messageMode;
  private Command m_selectActivity;

  /**
   * Holds at most one open "form changed" dialog; getERPForm cancels it before it builds the next
   * generated form.
   */
  private InternalFrame m_formChangedMsg = null;
  private String        m_datalangCode;
  private String        m_datalangDesc;
  private boolean       m_supportsDatalanguage;
  private String 	    m_prevLogin;
  private boolean       m_supportsActivitySelect;
  private boolean       m_isShowCurrentViewOptionRequired = true;  
  /**
   * Replaced by the NUM_OF_DIGITS attribute of an EXTENDED_COMPANY_RANGE feature element.
   */
  private int           m_maxNumberCompanyCodeDigits = DEFAULT_MAX_NUMBER_COMPANY_DIGITS;

  /**
   * Created in initialize with the framework date format's time zone, so it is null until
   * initialize has run.
   */
  private SimpleDateFormat m_backEndFormat; // ALWAYS USE AN YYYYMMDD FORMAT TO COMMUNICATE WITH ERP BACKEND

  /**
   * showCompany notifies the listeners in the order they were added; a Vector accepts the same
   * listener twice, and it would then be notified twice.
   */
  private Vector<IShowCompanyListener> m_companyListeners;
  private BiPanel m_biPanel;
  private RefreshTimer m_refreshTimer;
  /**
   * @return m_bshellName
   */
  public final String getBshellName()
  {
    return m_bshellName;
  }

  private SessionHandler.NonInterruptingMessageFrame m_nonInterruptingMessageFrame;
  private MessageTypeRegistry m_messageRegistry = new MessageTypeRegistry();
  /**
   * Last non-null form code passed to createForm, kept even when that start fails.
   */
  private String              m_lastSessionCode = null;
  private String              m_bshellCommand;
  private String              m_bshellName;

  private String              m_tenant;

  /**
   * One-shot hand-over from createForm to renderRunningSession: set while a printer request is
   * prepared and cleared as soon as the next session is rendered.
   */
  private boolean m_renderSessionShouldFloat = false;
  private boolean m_isWebpartSession = false;
  private String m_treePathStore;
  
  /**
   * Created on the first getPackageVersion call; it caches one version per package so later help
   * lookups need no server call.
   */
  private Hashtable<String,String> m_packageVersions;

  /**
   * Registers two icon variants per node type ("erp", "session", "folder") under the "erp"
   * backend, before any navigation tree is built.
   */
  public Backend()
  {
    super("erp"); // NOT TRANSLATED

    m_sessionManager = new SessionManager(this);
    m_companyListeners = new Vector<IShowCompanyListener>();

    ResourceFactory.storeResource("erp", "erp", true, "erp/client/icons/erp.png");
    ResourceFactory.storeResource("erp", "session", true, "webtop/client/icons/program.gif");
    ResourceFactory.storeResource("erp", "session", false, "erp/client/icons/baan_ses32.gif");
    ResourceFactory.storeResource("erp", "folder", true, "erp/client/icons/folder16.gif");
    ResourceFactory.storeResource("erp", "folder", false, "erp/client/icons/folder32.gif");
  }

  @Override
  public void initialize()
  {
    // The format must exist before super.initialize, which may already trigger work that formats
    // dates for the backend in yyyyMMdd.
    m_backEndFormat = new SimpleDateFormat("yyyyMMdd");
    m_backEndFormat.setTimeZone(SystemUtil.getDateFormat(getFramework()).getTimeZone());
    
    super.initialize();
    UserContext uc = UserContext.getInstance(getFramework().getCommLib());

    // Must run before the window title and the home page, which read the version, the environment,
    // the previous login and the data-language flag filled in here.
    getBackendInfo();
    
    getFramework().getWebtop().changeWindowTitle(getPrettyNameForVersion(getERPVersion(), getFramework()), getEnvironmentName(), uc.getUserContextLabel());
    
    m_erpHomePage = new ERPHomePage();
    
    // Create generic change company options
    m_changeCompany = new Command(getFramework(), "WT_COMPANIES", this, "openCompanyDialog");
    // The command starts hidden. Outside DEM, setChangeCompanyCommand shows it at once; with DEM
    // the command waits until setChangeCompanyCommand is called and checks the DEM permission.
    m_changeCompany.hide();
    // for DEM users, only enable the change company menu option based on discrimination of the filter type
    if ( ! isDemEnabled() )
        setChangeCompanyCommand();

    // Stored as "1" or "0" by toggleShowCompTitle; a missing or other value means off.
    String value = uc.getWUCValue("erp", "settings", "options", "show.company");
    m_showCompanyInTitle = false;
    if ("1".equals(value))
    {
      m_showCompanyInTitle = true;
    }
    // Common UI gets no show-company command. isCompanyShownInTitle returns false there anyway,
    // and getOptionsMenu skips the null command.
    if (!getFramework().getWebtop().inCommonUI())
    {
      m_commShowCompInTitle = new Command(getFramework(), "WT_SHOWCOMPTITLE", this, "toggleShowCompTitle");
      m_commShowCompInTitle.select(isCompanyShownInTitle());
    }

    m_commShowCurrentViewInTitle = new Command(getFramework(), "WT_SHOWVIEWTITLE", this, "toggleShowCurrentViewTitle");
    // Stored with Boolean.toString, so "true" switches it on; a missing value parses as false.
    value = uc.getWUCValue("erp", "settings", "options", "show.current.view");
    m_showCurrentViewInTitle = Boolean.parseBoolean(value);
    m_commShowCurrentViewInTitle.select(m_showCurrentViewInTitle);
    m_showSystemMsg = new Command(getFramework(), "WT_SYSMESSAGE", this, "showSystemMessage");
    // The last Command argument names the public method of this backend that the command runs, so
    // renaming such a method breaks the menu entry.
    m_changeDatalanguage = new Command(getFramework(), "WT_MULTILANGUAGE", this, "startChangeDataLanguage");
    if ( ! m_supportsDatalanguage )
        m_changeDatalanguage.hide();

    m_selectMessageMode = new Command(getFramework(), "WT_MESSAGE_MODE", this, "startChangeMessageMode");
    if ( ! supportsMessageMode() )
      m_selectMessageMode.hide();

    m_autoSuggest = new Command(getFramework(), "WT_AUTOSUGGEST", this, "autoSuggestDialog");
    if (!m_supportsAutoSuggest)
    {
      m_autoSuggest.hide();
    }

    // The backend itself listens so that the navigation window title follows the company, just
    // like the home page tab.
    addCompanyListener(this);

    m_selectActivity = new Command(getFramework(), "WT_ACTIVITY", this, "openSelectActivity");
    if (!m_supportsActivitySelect)
    {
      m_selectActivity.hide();
    }
    
  }
  
  public void setBiPanel(BiPanel a_biPanel)
  {
    m_biPanel = a_biPanel;
  }

  public BiPanel getBiPanel()
  {
    return m_biPanel;
  }
  
  public void setRefreshTimer(RefreshTimer a_rt)
  {
    m_refreshTimer = a_rt;
  }

  public RefreshTimer getRefreshTimer()
  {
    return m_refreshTimer;
  }
  
  public void setNonInterruptingMessageFrame(SessionHandler.NonInterruptingMessageFrame a_nonInterruptingMessageFrame)
  {
    m_nonInterruptingMessageFrame = a_nonInterruptingMessageFrame;
  }
  public SessionHandler.NonInterruptingMessageFrame getNonInterruptingMessageFrame()
  {
    return m_nonInterruptingMessageFrame;
  }

  protected AbstractFormWidget getStartPage()
  {
    return m_erpHomePage;
  }

  public String getAboutString()
  {
    return m_aboutString;
  }

  public SessionManager getSessionManager()
  {
    return m_sessionManager;
  }

  public boolean supportsFind()
  {
    return m_supportsFind;
  }

  public boolean supportsFiltering()
  {
    return m_supportsFiltering;
  }

  public boolean supportsEasyFiltering()
  {
    return m_supportsEasyFiltering;
  }

  public boolean isEasyFilterLinked()
  {
    return m_easyFilterLinked;
  }

  public boolean isFilterFieldsPassed()
  {
    return m_allowedFields;
  }

 public boolean isFilterMatchCaseSupported()
  {
    return m_filterMatchCase;
  }


  public boolean supportsTextManagement()
  {
    return m_supportsTextManagement;
  }
  
  public boolean supportsNewOccurrence()
  {
    return m_supportsNewOccurrence;
  }

  //CUFI
  public boolean supportsCUFI()
  {
    return m_supportsCUFI;
  }

  public boolean supportsCUFIWidth()
  {
    return m_supportsCUFIWidth;
  }
  
  public boolean supportsToolbarAndMenuCustomization()
  {
	  return m_supportsToolbarAndMenuCustomization;
  }

  public boolean supportsCUFISatellite()
  {
    return m_supportsCUFISatellite;
  }
  
  public boolean supportsCUFIGuid()
  {
    return m_supportsCUFIGuid;
  }

  public boolean supportsCDFMove()
  {
    return m_supportsCUFICDFMove;
  }

  public boolean supportsTabMove()
  {
    return m_supportsCUFIGridTabMove;
  }

  public boolean supportsSaveHideField()
  {
    return m_supportsCUFISaveHideField;
  }
  public boolean supportsKeyPress()
  {
    return m_supportsKeyPress;
  }

  public boolean isFocusMaster()
  {
    return m_isFocusMaster;
  }

  public boolean supportsChangeCompany()
  {
    return m_supportsChangeCompany;
  }

  public boolean supportsChangeCompanyOverview()
  {
    return m_supportsChangeCompanyOverview;
  }

  /**
   * Picks the overview-style change-company session when the CHANGECOMPANY feature came with
   * VERSION "2.0", otherwise the older session; openCompanyDialog starts the result.
   */
  public String getChangeCompanySessionCode()
  {
    if (supportsChangeCompanyOverview())
    {
      return "ttdsk2007m000";
    }
    return "ttdsk2003m000";
  }

  public boolean supportsChangeDEMCompany()
  {
    return m_supportsChangeDEMCompany;
  }

  public boolean supportsResizing()
  {
    return m_supportsResizing;
  }

  public boolean supportsNumberOfLines()
  {
    return m_supportsNumberOfLines;
  }

  public boolean supportsNumberOfTuples()
  {
    return m_supportNumberOfTuples;
  }

  public boolean supportsNumerOfTuplesNewGroup()
  {
    return m_supportNumTuplesNewGroup;
  }

  public boolean supportsGridScrolling()
  {
    return m_supportsGridScrolling;
  }

  public boolean supportsCollectGridScrolling()
  {
    return m_supportsCollectGridScrolling;
  }

  /**
   * True from version 3 up, the inverse of isERPVersionCorelliOrOlder.
   */
  public boolean supportsDateLocalization()
  {
    return !isERPVersionCorelliOrOlder();
  }

  public boolean supportsDatalanguage()
  {
      return m_supportsDatalanguage;
  }

  public boolean supportsFuf()
  {
	  return m_supportsFuf;
  }

  public boolean supportsOldCopyToExcel()
  {
    return m_supportsOldCopyToExcel;
  }

  public boolean supportsNewCopyToExcel()
  {
    return m_supportsNewCopyToExcel;
  }

  public boolean supportsJCAActivation()
  {
    return m_supportsJCAActivation;
  }

  public boolean supportsFormDate()
  {
    return m_supportsFormDate;
  }
  
  public boolean supportsMessageMode()
  {
    return m_supportsMessageMode;
  }
  
  public boolean supportsServerDate()
  {
    return m_supportsServerDate;
  }
  
  public boolean supportsSendTo()
  {
    return m_supportsSendTo;
  }
  
  public boolean supportsActivate()
  {
    return m_supportsActivate;
  }

  /**
   * Only XMLForm VERSION 2 and above enable the select button; -1 (no element) and 1 do not.
   */
  public boolean supportsXMLFormSelectbutton()
  {
    return m_XMLFormVersion >= 2;
  }

  public boolean isSessionActivateByBackend()
  {
    return m_sessionActivateByBackend;
  }

  public boolean isInBPATMode()
  {
    return m_inBPATmode;
  }
  /**
   * Running programs by code needs a visible backend and server permission; a hidden backend never
   * allows it.
   */
  public boolean hasRunProgram()
  {
    return (!isHidden() && m_runProgramAllowed);
  }

  /**
   * These six codes are accepted case-insensitively even when running programs is not allowed.
   * They include the change-company sessions, the data-language and activity sessions and the
   * debug session that this class starts itself. Null or any other code falls back to
   * hasRunProgram.
   */
  public boolean isRunProgramAllowed(String a_code)
  {
    if (a_code != null)
    {
      if (a_code.equalsIgnoreCase("workflow-session"))
      {
        return true;
      }
      if (a_code.equalsIgnoreCase("ttdsk2003m000"))
      {
        return true;
      }
      if (a_code.equalsIgnoreCase("ttdsk2007m000"))
      {
        return true;
      }
      if (a_code.equalsIgnoreCase("ttdsk2006m000"))
      {
        return true;
      }
      if (a_code.equalsIgnoreCase("ttadv1123m000"))
      {
        return true;
      }
      if (a_code.equalsIgnoreCase("ttstpbshdebug"))
      {
        return true;
      }
    }
    return hasRunProgram();
  }

  /**
   * Version 1 sizes grids by screen height whatever the feature element says; startSession then
   * sends line counts instead of a stored record count.
   */
  public boolean numGridRowsBasedOnScreensize()
  {
    return (m_numGridRowsBasedOnScreensize || isERPVersionBaanIV());
  }
  public boolean numGridRowsBasedOnFixedNumber()
  {
    return !numGridRowsBasedOnScreensize();
  }

  /**
   * Runs once from initialize, on the calling thread, and blocks until the DataServlet answers;
   * the order matters where one flag depends on a value read earlier.
   */
  private final void getBackendInfo()
  {
    Request request = new Request(getFramework(), "DataServlet", "erp"); // NOT TRANSLATED
    request.setArg("method", "getUserInfo");                  // NOT TRANSLATED
    Response response = request.send();

    // Without a response every field keeps its default; isValid then reports false because the
    // package combination stays empty.
    if (response == null)
    {
      return;
    }

    m_packageCombination = response.getArg("packageCombination"); // NOT TRANSLATED
    m_bse       = response.getArg("bse.path");                    // NOT TRANSLATED
    m_hostname  = response.getArg("backend");                     // NOT TRANSLATED
    m_environment = response.getArg("environment");               // NOT TRANSLATED
    m_bshellName = response.getArg("bshell");                     // NOT TRANSLATED
    m_bshellCommand = response.getArg("command");                 // NOT TRANSLATED
    m_tenant = response.getArg("tenant");                         // NOT TRANSLATED

    m_currentCompany = response.getArg("currentCompanyNumber");   // NOT TRANSLATED
    m_currentCompanyDescription = response.getArg("currentCompanyDescription");   // NOT TRANSLATED
    // An empty default keeps "null" out of the status-bar label "number (description)".
    if (m_currentCompanyDescription == null)
    {
      m_currentCompanyDescription = "";
    }

    // Only a non-empty value replaces the default "2".
    String languageNumber = response.getArg("languageNumber");    // NOT TRANSLATED
    if(languageNumber != null && (!languageNumber.equals("")))
      m_languageNumber = languageNumber;
    
    // support for bidiMode in ERP
    String bidiMode = response.getArg("bidiMode"); 
    // Boolean.valueOf returns true only for "true" in any case; a missing argument leaves the
    // bidirectional mode as it was.
    if (Boolean.valueOf(bidiMode))
      getFramework().setBidiMode(true);
    
    String firstdayOfWeek = response.getArg("firstdayofweek");    // NOT TRANSLATED
    if(StringUtil.notEmpty(firstdayOfWeek))
    {
      // A non-numeric value is ignored and the framework keeps its own first day of the week.
      try { setFirstDayOfWeek(Integer.parseInt(firstdayOfWeek)); } catch(NumberFormatException e) {}
    }

    // Every value except "false" (in any case), including a missing one, becomes "true". A web
    // part applet allows running programs no matter what the server says.
    String runProgramAllowed = response.getArg("runprogramallowed"); // NOT TRANSLATED
    if(!"false".equalsIgnoreCase(runProgramAllowed))
      runProgramAllowed = "true";
    if (getFramework().getWebtop().isWebPartApplet())
      m_runProgramAllowed = true;
    else
      m_runProgramAllowed = Boolean.valueOf(runProgramAllowed);

    // Outside a web part applet, every value except "false" counts as allowed. Inside one the raw
    // value is kept, so only an explicit "true" allows system messages and a missing value gives
    // false.
    String systemMessageAllowed = response.getArg("systemmessageallowed"); // NOT TRANSLATED
    if(!"false".equalsIgnoreCase(systemMessageAllowed) && !getFramework().getWebtop().isWebPartApplet())
      systemMessageAllowed = "true";
    m_systemMessageAllowed = Boolean.valueOf(systemMessageAllowed);
    
    // Four exact version strings map to 1..4; any other string keeps the default 2.
    String backendVersion = response.getArg("backendVersion");    // NOT TRANSLATED
    if (backendVersion.equals("Baan 4.0c"))             // NOT TRANSLATED
      m_erpVersion = 1;
    else if (backendVersion.equals("iBaanERP 5.0c"))    // NOT TRANSLATED
      m_erpVersion = 2;
    else if (backendVersion.equals("iBaanERP 5.2a"))    // NOT TRANSLATED
      m_erpVersion = 3;
    else if (backendVersion.equals("iBaanERP 6.0"))    // NOT TRANSLATED
      m_erpVersion = 4;
    
    // BPAT mode is set only by the exact lower-case text "true".
    m_inBPATmode = "true".equals(response.getArg("BPAT")); // NOT TRANSLATED

    m_cufiAuthByUser = "1".equals(response.getArg("cufiAuthorization"));    // NOT TRANSLATED
    m_cdfAuthByUser = "1".equals(response.getArg("cdfAuthorization"));    // NOT TRANSLATED

    String helpServer = response.getArg("helpServer"); // NOT TRANSLATED
    // An empty or missing help server leaves the framework setting unchanged.
    if (helpServer != null && !helpServer.equals(""))  // NOT TRANSLATED
    {
      getFramework().setEboksServer(helpServer);
    }

    m_messageMode = response.getArg("messageMode");    // NOT TRANSLATED

    String datalangCode = response.getArg("datalangCode"); // NOT TRANSLATED
    m_datalangCode = datalangCode != null ? datalangCode : "";

    String datalangDesc = response.getArg("datalangDesc"); // NOT TRANSLATED
    m_datalangDesc = datalangDesc != null ? datalangDesc : "";

    // The previous login arrives as a number; a missing or non-numeric value becomes 0 before it
    // is formatted, and a null formatting result becomes "".
    long prevLoginVal;
    String prevLogin = response.getArg("previous.login"); // NOT TRANSLATED
    try
    {
      prevLoginVal = Long.valueOf(prevLogin).longValue();
    }
    catch(Exception e)
    {
      prevLoginVal = 0L;
    }
    String strDate = SystemUtil.getFormattedDateFromBackendUTC(getFramework(), prevLoginVal);
    m_prevLogin = strDate != null ? strDate : "";

    // get the company colors
    Enumeration e = response.getArgNames();
    while (e.hasMoreElements())
    {
      String argName = (String)e.nextElement();
      if(argName.startsWith("companycolor."))                                    // NOT TRANSLATED
      {
        int pos = argName.indexOf(".");
        String company = argName.substring(pos+1);
        m_companyColors.put(company, response.getArg(argName));
      }
    }


    // A missing, empty or non-numeric ping interval leaves the framework's current interval in
    // place.
    String pingInterval = response.getArg("ping.interval"); // NOT TRANSLATED
    if ((pingInterval != null) && (!pingInterval.equals("")))  // NOT TRANSLATED
    {
      try
      {
        int interval = Integer.parseInt(pingInterval);
        getFramework().setPingInterval(interval);
      }
      catch (NumberFormatException e1) {}
    }

    // Each child element of the feature XML is matched by name without regard to case and sets its
    // flags; unknown names are skipped. Attribute flags are true only for "YES" in any case.
    // NUM_OF_DIGITS and the XMLForm VERSION go through Integer.parseInt, so a non-numeric value
    // throws out of getBackendInfo.
    String featuresXmlString = response.getArg("thinerpFeatures"); // NOT TRANSLATED
    boolean useClientNumSymbols = false;
    if (featuresXmlString != null && featuresXmlString.length() > 0)
    {
      XMLElement featuresNode = new XMLElement();
      featuresNode.parseString(featuresXmlString);

      for (Enumeration children = featuresNode.enumerateChildren(); children.hasMoreElements(); )
      {
        XMLElement child = (XMLElement) children.nextElement();
        String name = child.getName();

        if (name.equalsIgnoreCase("TEXTMAN"))   // NOT TRANSLATED
        {
          m_supportsTextManagement = true;
        }
        else if (name.equalsIgnoreCase("FIND")) // NOT TRANSLATED
        {
          m_supportsFind = true;
        }
        else if (name.equalsIgnoreCase("FILTER"))       // NOT TRANSLATED
        {
          m_supportsFiltering = true;
        }
         else if (name.equalsIgnoreCase("EASYFILTER")) // NOT TRANSLATED
        {
          m_supportsEasyFiltering = true;
          // Linked filtering, passing of allowed fields and case matching are three separate
          // options of easy filtering; each is on only when its attribute reads YES.
          m_easyFilterLinked = "YES".equalsIgnoreCase(child.getStringAttribute("LINKEDWITHFILTER")); // NOT TRANSLATED
          m_allowedFields = "YES".equalsIgnoreCase(child.getStringAttribute("ALLOWEDFIELDS")); // NOT TRANSLATED
          m_filterMatchCase = "YES".equalsIgnoreCase(child.getStringAttribute("MATCHCASE")); // NOT TRANSLATED
        }
         else if (name.equalsIgnoreCase("FOCUS")) // NOT TRANSLATED
        {
          String master = child.getStringAttribute("MASTER"); // NOT TRANSLATED
          m_isFocusMaster = "YES".equalsIgnoreCase(master); // NOT TRANSLATED
        }
        else if (name.equalsIgnoreCase("NUMGRIDROWS")) // NOT TRANSLATED
        {
          String basedOn = child.getStringAttribute("BASEDON"); // NOT TRANSLATED
          // Any BASEDON value other than SCREENSIZE keeps the fixed record count per session.
          m_numGridRowsBasedOnScreensize = "SCREENSIZE".equalsIgnoreCase(basedOn); // NOT TRANSLATED
        }
        else if (name.equalsIgnoreCase("NEWOCC")) // NOT TRANSLATED
        {
          m_supportsNewOccurrence = true;
        }
        else if  (name.equalsIgnoreCase("CUFI")) // NOT TRANSLATED
        {
          m_supportsCUFI = true;
          m_supportsCUFIWidth = "YES".equalsIgnoreCase(child.getStringAttribute("WIDTH")); // NOT TRANSLATED
          m_supportsToolbarAndMenuCustomization="YES".equalsIgnoreCase(child.getStringAttribute("TOOLBAR_MENU")); // NOT TRANSLATED
          m_supportsCUFISatellite = "YES".equalsIgnoreCase(child.getStringAttribute("SATELLITE")); // NOT TRANSLATED
          m_supportsCUFIGuid = "YES".equalsIgnoreCase(child.getStringAttribute("GUID")); // NOT TRANSLATED
          m_supportsCUFICDFMove = "YES".equalsIgnoreCase(child.getStringAttribute("MOVE")); // NOT TRANSLATED
          m_supportsCUFIGridTabMove = "YES".equalsIgnoreCase(child.getStringAttribute("MOVEALL")); // NOT TRANSLATED
          m_supportsCUFISaveHideField = "YES".equalsIgnoreCase(child.getStringAttribute("SAVE_HIDEFIELD")); // NOT TRANSLATED
        }
        else if (name.equalsIgnoreCase("KEYPRESS")) // NOT TRANSLATED
        {
          m_supportsKeyPress = true;
        }
        else if (name.equalsIgnoreCase("CHANGECOMPANY")) // NOT TRANSLATED
        {
          m_supportsChangeCompany = true;
          // VERSION "2.0" adds the overview variant, which getChangeCompanySessionCode uses to
          // choose the session code.
          if ("2.0".equals(child.getStringAttribute("VERSION")))
          {
            m_supportsChangeCompanyOverview = true;
          }
        }
        else if (name.equalsIgnoreCase("CHANGEDEMCOMPANY")) // NOT TRANSLATED
        {
          m_supportsChangeDEMCompany = true;
        }
        else if (name.equalsIgnoreCase("RESIZABLE")) // NOT TRANSLATED
        {
          m_supportsResizing = true;
        }
        else if (name.equalsIgnoreCase("NUMLINES")) // NOT TRANSLATED
        {
          m_supportsNumberOfLines = true;
          // VERSION "2.0" adds tuple counting and SUBVERSION "1" adds its new-group variant; the
          // two checks are independent of each other.
          if ("2.0".equals(child.getStringAttribute("VERSION")))   // NOT TRANSLATED
            m_supportNumberOfTuples= true;           
          if ("1".equals(child.getStringAttribute("SUBVERSION")))   // NOT TRANSLATED
            m_supportNumTuplesNewGroup = true;
        }
        else if (name.equalsIgnoreCase("GRIDSCROLL")) // NOT TRANSLATED
        {
          m_supportsGridScrolling = true;
          if ("2".equals(child.getStringAttribute("VERSION")))   // NOT TRANSLATED
            m_supportsCollectGridScrolling = true;
        }
        else if (name.equalsIgnoreCase("STARTUPSESSIONS")) // NOT TRANSLATED
        {
          m_supportsStartupSessions = true;
        }
        else if (name.equalsIgnoreCase("AUTOCOMPLETE"))
        {
          // VERSION "2.0" selects the newer auto-suggest; any other version selects the older
          // auto-complete, so one element never sets both.
          if ("2.0".equals(child.getStringAttribute("VERSION")))
          {
            m_supportsAutoSuggest = true;
          }
          else
          {
            m_supportsAutoComplete = true;
          }
        }
        else if (name.equalsIgnoreCase("CHANGEDATALANG")) // NOT TRANSLATED
        {
            // Data-language support also needs a non-empty datalangCode, which is read from the
            // response above, before this loop.
            m_supportsDatalanguage = (m_datalangCode != null && m_datalangCode.length() != 0);
        }
        else if (name.equalsIgnoreCase("FUF")) // NOT TRANSLATED
        {
            m_supportsFuf = true;
        }
        else if (name.equalsIgnoreCase("COPYTOEXCEL")) // NOT TRANSLATED
        {
          // Worked cases: 0.8 sets neither flag, 0.9 sets the old copy, and 1.0 or 1.2 set the new
          // copy.
          Double version = Double.parseDouble(child.getStringAttribute("VERSION")); // NOT TRANSLATED
          if (!version.equals(new Double("0.8")) && (version.compareTo(new Double("1.0"))<0))
            m_supportsOldCopyToExcel = true;
          if (version.compareTo(new Double("1.0"))>=0)
            m_supportsNewCopyToExcel = true;
        }
        else if (name.equalsIgnoreCase("JCAACTIVATION")) // NOT TRANSLATED
        {
          m_supportsJCAActivation  = true;
        }
        else if (name.equalsIgnoreCase("FORMDATE")) // NOT TRANSLATED
        {
          m_supportsFormDate = true;
        }
        else if (name.equalsIgnoreCase("SESSIONACTIVATE")) // NOT TRANSLATED
        {
          m_sessionActivateByBackend = true;
        }
        else if (name.equalsIgnoreCase("MESSAGEMODE")) // NOT TRANSLATED
        {
          m_supportsMessageMode = true;
        }
        else if (name.equalsIgnoreCase("SERVER_DATE")) // NOT TRANSLATED
        {
          // Enabled only when the element's trimmed text is "1"; the element alone is not enough.
          if ("1".equals(child.getContentTrimmed()))
            m_supportsServerDate = true;
        }
        else if (name.equalsIgnoreCase("ACTIVITYSELECT")) // NOT TRANSLATED
        {
            m_supportsActivitySelect = true;
        }
        else if (name.equalsIgnoreCase("ACTIVATEEVENT")) // NOT TRANSLATED
            {
                m_supportsActivate = true;
            }
        else if (name.equalsIgnoreCase("SENDTO")) // NOT TRANSLATED
            {
                m_supportsSendTo = true;
            }
        else if (name.equalsIgnoreCase("CLIENTINFO"))
        {
          // Makes getBackendInfo send date, time, number symbols and time zone to the server
          // below.
          useClientNumSymbols = true;
        }
        else if (name.equalsIgnoreCase("ENABLEWINTITLE"))
        {
            // A server that handles the window title itself hides the "show current view" option
            // from the options menu.
            m_isShowCurrentViewOptionRequired = false;
        }
        else if(name.equalsIgnoreCase("EXTENDED_COMPANY_RANGE"))
        {
            m_maxNumberCompanyCodeDigits = Integer.parseInt(child.getStringAttribute("NUM_OF_DIGITS"));
        }
        else if(name.equalsIgnoreCase("XMLForm"))
        {
          m_XMLFormVersion = Integer.parseInt(child.getStringAttribute("VERSION"));
        }
      }
    }

    // && binds tighter than ||, so client info is sent only by the first applet and only when
    // auto-suggest or CLIENTINFO is supported. In every other case common UI reads the filter
    // information straight from this response.
    if (!m_supportsAutoSuggest && !useClientNumSymbols || !getFramework().getWebtop().isFirstApplet())
    {
      if (getFramework().getWebtop().inCommonUI())
        handleFilterInfo(response);
    }
    else // send clientInfo request to the server
    {
      int maxEntries = getAutoSuggestValue();
      String dateFormat = DataSource.getDateFormat(getFramework()).toPattern();
      String timeFormat = SystemUtil.getTimeFormatWithSeconds(getFramework()).toPattern().replaceFirst("aa", "tt"); // ERP4GL needs 'tt' for AM/PM
      DecimalFormatSymbols numSymbols = SystemUtil.getNumFormatSymbols();
      String windowsTimeZone = SystemUtil.getWindowsTimezone(getFramework());
      sendclientInfo(maxEntries, dateFormat, timeFormat, numSymbols, windowsTimeZone);
    }

    // Older servers set up auto-complete from the "autocomplete" and "timer" arguments; a missing
    // timer defaults to 10. Inside the branch autocomplete is already true, so only the feature
    // flag decides the first argument.
    if (!m_supportsAutoSuggest)
    {
      // pick up timer information (old ERPs)
      // and also used to set up auto suggest (old ERPs)
      boolean autocomplete = "true".equals(response.getArg("autocomplete")); // NOT TRANSLATED
      if (autocomplete)
      {
        String interval = response.getArg("timer"); // NOT TRANSLATED
        XEdit.setAutoCompleteSupported
            (m_supportsAutoComplete && autocomplete,
             interval == null ? 10 : new Integer(interval).intValue());
      }
    }

    // report any license info
    String licenseInfo = response.getArg("licenseInfo");
    // The license XML may hold "message" and "continueProcess". Startup continues by default, and
    // the dialog appears only when a message is present.
    if (licenseInfo != null && (!"".equals(licenseInfo)))
    {
      final XMLElement licenseInfoNode = new XMLElement();
      licenseInfoNode.parseString(licenseInfo);
    
      String licenseMess = null;
      boolean contStarting = true;
      for (Enumeration children = licenseInfoNode.enumerateChildren(); children.hasMoreElements(); )
      {
        XMLElement child = (XMLElement) children.nextElement();
        if ("message".equals(child.getName())) // NOT TRANSLATED
          licenseMess = child.getContentTrimmed();
        else if ("continueProcess".equals(child.getName())) // NOT TRANSLATED
        {
          String value = child.getContentTrimmed();
          contStarting = "1".equals(value); // NOT TRANSLATED
        }
      }
      // The runnable given to the dialog logs the user off unless continueProcess was exactly "1".
      if (licenseMess != null)
      {
        final boolean doLogOff = !contStarting;
        Runnable r = new Runnable()
        {
          public void run()
          {
            if (doLogOff)
              getFramework().logOff(true);
          }
        };
        JPanel panel = new JPanel();
        JLabel label = new JLabel(licenseMess);
        String title = getFramework().getResource("WT_LICENSEEXP.title"); // NOT TRANSLATED
        panel.add(label);

        ModalDialog.showModalDialog(getFramework(), panel, title, r, null, false, false);
      }
    }

    // Only versions below 4 send the second request for about text; from version 4 on,
    // m_aboutString stays "".
    if (!isERPVersionGeminiOrLater ())
    {
    Request request2 = new Request(getFramework(), "DataServlet", "erp"); // NOT TRANSLATED
    request2.setArg("method", "getAboutInfo");    // NOT TRANSLATED
    Response response2 = request2.send();
    m_aboutString = response2.getArg("aboutInfo"); // NOT TRANSLATED
    }
  }


  /**
   * Returns null both when no color is stored and when the stored value is "default" in any case,
   * so hasCompanyColor reports false for both.
   */
  public String getCompanyColor(String a_company)
  {    
    String color = m_companyColors.get(companyThreeDigits(a_company));
    
    if("default".equalsIgnoreCase(color)) // NOT TRANSLATED
    {
      color = null;
    }
        
    return color;
  }

  public boolean hasCompanyColor(String a_company)
  {
    return getCompanyColor(a_company) != null;
  }
  
  /**
   * A company without an entry shows its number in session titles, while
   * showSessionCodeInSessionTitle defaults to hiding the session code.
   */
  public boolean showCompanyNumberInSessionTitle(String a_company)
  {
    String companyNumberVisible = m_companyNumbersVisible.get(companyThreeDigits(a_company));
    
    if(companyNumberVisible == null)
    {
      return true;
    }
    
    return companyNumberVisible.equalsIgnoreCase("Yes"); // NOT TRANSLATED
  }

  public boolean showSessionCodeInSessionTitle(String a_company)
  {
    String sessionCodeVisible = m_sessionCodesVisible.get(companyThreeDigits(a_company));
    
    if(sessionCodeVisible == null)
    {
      return false;
    }
    
    return sessionCodeVisible.equalsIgnoreCase("Yes"); // NOT TRANSLATED
  }

  /**
   * Left-pads with zeros to three characters: "7" becomes "007", and "1234" stays as it is because
   * the loop runs zero times. The company must not be null.
   */
  private String companyThreeDigits(String a_company)
  {
    String company = a_company;
    int length = a_company.length();
    for ( int i=0; i<DEFAULT_MAX_NUMBER_COMPANY_DIGITS-length; i++ )
    {
      company = "0" + company; // NOT TRANSLATED
    }
    return company;
  }

  /**
   * Accepts only 13-character codes: five letters, four digits, a letter and three digits, for
   * example "abcde1234m000". Character.isLetter and isDigit also accept non-ASCII letters and
   * digits.
   */
  public boolean recognizedAsProgram(String a_value)
  {
     boolean valid = false;
    if(a_value.length() == 13)
    {
      char[] valuechar = a_value.toCharArray();
      valid = Character.isLetter(valuechar[0]) &&
      Character.isLetter(valuechar[1]) &&
      Character.isLetter(valuechar[2]) &&
      Character.isLetter(valuechar[3]) &&
      Character.isLetter(valuechar[4]) &&
      Character.isDigit(valuechar[5]) &&
      Character.isDigit(valuechar[6]) &&
      Character.isDigit(valuechar[7]) &&
      Character.isDigit(valuechar[8]) &&
      Character.isLetter(valuechar[9]) &&
      Character.isDigit(valuechar[10]) &&
      Character.isDigit(valuechar[11]) &&
      Character.isDigit(valuechar[12]);
    }
    return valid;
  }

  /**
   * Accepts 5 to 14 characters: five letters, then only letters or digits. "abcde" passes, "abcd1"
   * and null fail.
   */
  public boolean isValidProgram(String a_value)
  {
    boolean valid = false;
    if(a_value == null || a_value.length() > 14 || a_value.length() < 5)
    {
      return false;
    }
    // must start with 5 letters and after that the characters consist of letters and digits
    char[] valuechar = a_value.toCharArray();
      valid =     Character.isLetter(valuechar[0]) &&
                  Character.isLetter(valuechar[1]) &&
                  Character.isLetter(valuechar[2]) &&
                  Character.isLetter(valuechar[3]) &&
                  Character.isLetter(valuechar[4]);
    if(valid)
    {
      for(int i = 5; i < valuechar.length; i++)
      {
        valid = valid && Character.isLetterOrDigit(valuechar[i]);
      }
    }
    return valid;
  }

  /**
   * Completes a code of 9 to 12 characters that starts with five ASCII letters and four digits by
   * adding the missing tail of "m000". "abcde1234" gives "abcde1234m000", "abcde1234m" adds "000",
   * and "abcde1234m00" adds "0". The characters after position 9 are not checked.
   */
  public String autoCompleteProgram(String a_value)
  {
    if(a_value == null)
    {
      return null;
    }

    // must start with 5 letters followed by 4 digits
    if(a_value.length() < 9 || a_value.length() >= 13)
   {
     return null;
   }

    char c;
    for(int i = 0; i < 5; i++)
    {
      c = a_value.charAt(i);
      if(!isLetter(c))
      {
        return null;
      }
    }
    for(int j = 5; j < 9; j++)
    {
      c = a_value.charAt(j);
      if(!isDigit(c))
      {
        return null;
      }
    }
    // The input length minus 9 is the number of tail characters already typed, so substring keeps
    // only the rest of "m000".
    String addition = "m000".substring(a_value.length()-9); // NOT TRANSLATED
    a_value += addition;
    return a_value;
  }

  /**
   * ASCII-only checks, unlike Character.isLetter in recognizedAsProgram, so accented letters fail
   * autoCompleteProgram.
   */
  private boolean isLetter(char a_char)
  {
    return (('a' <= a_char) && ('z' >= a_char)) || (('A' <= a_char) && ('Z' >= a_char));
  }
  private boolean isDigit(char a_char)
  {
    return ('0' <= a_char) && ('9' >= a_char);
  }

  public boolean hasHelpPage()
  {
    return true;
  }

  /**
   * The connection is closed only by its last user, or during a restart; other backends that share
   * the connection keep it open.
   */
  public void close()
  {
    if (getFramework().getWebtop().getNumConnectionReferences() == 1 || getFramework().getWebtop().isInRestart())
    {
      // send close to server only if this backend has a connection to a server
      // and the this is the last one using that connection
      Tracer tracer = Tracer.getInstance();
      tracer.traceStart("Closing ERP connection..."); // NOT TRANSLATED

      Request request = new Request(getFramework(), "DataServlet", "erp"); // NOT TRANSLATED
      request.setArg("method", "closeConnection"); // NOT TRANSLATED
      request.setArg("restart", String.valueOf(getFramework().getWebtop().isRestartedWithUrl()));

      // The second send carries the callback that closes the open forms once the server reply has
      // been handled.
      request.send(null);
      request.send(new CommLib.InvokeLater()
          {
            public void run()
            {
              Vector<AbstractFormWidget> closeForms = new Vector<AbstractFormWidget>();
              // The loop runs over a clone, so it does not depend on the live form vector while
              // closing changes it.
              closeForms = (Vector)getBackendForms().clone();

              for ( AbstractFormWidget closeForm : closeForms )
              {
                closeForm.close();
              }
            }
          });
    }
  }

  public boolean hasCloseMessage()
  {
    return true;
  }           

  public String getLastSessionCode()
  {
    return m_lastSessionCode;            
  }

  /**
   * Called by the framework for each start. It returns the form to show, or null when no tab is
   * needed yet: the sessions were handed to the SessionManager, the start failed, or the form was
   * embedded in another form.
   */
  protected AbstractFormWidget createForm(String a_formCode, Hashtable a_nameValuePairs, int a_formId)
  {
    if ( a_formCode != null )
    {
      // getHelpId fills the package-version cache as a side effect; it returns at once for codes
      // under six characters.
      m_lastSessionCode = a_formCode;
      getHelpId(a_formCode, null); // pick up the version as side-effect
    }

    SessionList sessionList = null;
    Session session2CreateFormFor = null;

    // A Session object passed by the caller skips the server start below.
    if (a_nameValuePairs.get("session") instanceof Session)
    {
      session2CreateFormFor = (Session)a_nameValuePairs.get("session");  // NOT TRANSLATED
    }

    // Customize mode is checked before everything else and needs the "session" entry in the map.
    String startInCustomizeMode = (String)a_nameValuePairs.get("customize"); // NOT TRANSLATED
    if ("true".equals(startInCustomizeMode)) // NOT TRANSLATED
    {
      return createCustomizeForm(a_formCode, a_nameValuePairs);
    }

    // A "browser" URL opens an embedded browser form in applets and an external browser elsewhere,
    // where null is returned. If ClassNotFoundException is caught, the method continues with the
    // session start below.
    String url = (String)a_nameValuePairs.get("browser"); // NOT TRANSLATED
    if(url != null)
    {
      try
      {
        String title = (String)a_nameValuePairs.get("description"); // NOT TRANSLATED
        if(title == null)
        {
          title = url;
        }
        IBrowserListener listener = (IBrowserListener)a_nameValuePairs.get("listener"); // NOT TRANSLATED
        BrowserForm browserForm = null;
        if(getFramework().getWebtop().isStartedAsApplet())
        {
          browserForm = new EmbeddedBrowserForSession(this, url, title, listener);
        }
        else
        {
          launchBrowser(url);
        }
        return browserForm;
      }
      catch(ClassNotFoundException e)
      {
        e.printStackTrace();
      }
    }

    boolean startOnBackend = false;

    // Without a session the server is asked first: a "dllcall" entry uses doDllCall, any other
    // request uses startSession.
    if(session2CreateFormFor == null)
    {
      if (a_nameValuePairs.get("dllcall") != null) // NOT TRANSLATED
      {
        startOnBackend = true;
        sessionList = doDllCall((String)a_nameValuePairs.get("dllcall"), (String)a_nameValuePairs.get("id"), (String)a_nameValuePairs.get("amount"), (String)a_nameValuePairs.get("additionalInfo")); // NOT TRANSLATED
      }
      else
      {
        sessionList = startSession(a_formCode, a_nameValuePairs);
      }
      // send stores a link session code from the reply; it replaces the form code once and is then
      // cleared.
      if (m_smartLinkSessionCode != null)
      {
        a_formCode = m_smartLinkSessionCode;
        m_smartLinkSessionCode = null;
      }
      // startSession returns null when no workflow backend exists or the server gave no response.
      if(sessionList == null) // an error occured: don't create the form
      {
        return null;
      }
      session2CreateFormFor = getSession2CreateFormFor(sessionList);
    }

    // No controller in the list needs a form now. The first session is tagged with what rendering
    // needs later (title, initial code, docking target, form to replace, tree path), and the whole
    // list goes to the SessionManager.
    if(session2CreateFormFor == null)
    {
      if(sessionList.getSessionCount() > 0)
      {
        if (sessionList.getSession(0).getTitle() != null)
          a_nameValuePairs.put("runprogram_ok", sessionList.getSession(0).getTitle()); // NOT TRANSLATED
        else
          a_nameValuePairs.put("runprogram_ok", ""); // NOT TRANSLATED
        sessionList.getSession(0).setInitialCode(a_formCode);

        sessionList.getSession(0).m_initialDockingManager = (DockingManager) a_nameValuePairs.get("dockingManager");         // NOT TRANSLATED
        sessionList.getSession(0).m_initialFormToBeReplaced = (AbstractFormWidget)a_nameValuePairs.get("formToBeReplaced"); // NOT TRANSLATED

        sessionList.getSession(0).setIsStartedOnBackend(startOnBackend);

        sessionList.getSession(0).setTreePath((String)a_nameValuePairs.get("treepath")); 
      
        // A session whose request action is "printers" carries the floating and tree-path choice
        // over to renderRunningSession through one-shot fields.
        boolean requestingPrinters = false;
        if(sessionList.getSession(0).getRequestAction() != null && "printers".equals(sessionList.getSession(0).getRequestAction().getAction())) 
          requestingPrinters = true;
          
        if("true".equals(a_nameValuePairs.get("floating")) &&  requestingPrinters)
        {
          m_renderSessionShouldFloat = true;
        }

        if("true".equals(a_nameValuePairs.get("webpartsession")))
        {
          m_isWebpartSession = true;
        }
        
        if(requestingPrinters)
          m_treePathStore = (String)a_nameValuePairs.get("treepath");             
      }

      m_sessionManager.handleSessionList(sessionList);
      return null;
    }

    // a controller session started by the front-end: keep its session list pending
    if(sessionList == null)
    {
      // A caller-supplied session gets a list holding only itself, so every controller session has
      // a pending list.
      sessionList = new SessionList();
      sessionList.addSession(session2CreateFormFor);
    }
    session2CreateFormFor.setPendingSessionList(sessionList);

    // The generation message is shown unless the caller passed exactly "false".
    boolean showFormGenerationMessage = !"false".equals(a_nameValuePairs.get("showFormGenerationMessage"));  // NOT TRANSLATED

    String fc = a_formCode;
    Session ses = session2CreateFormFor;
    // One-element holder, so the runnable on the event dispatch thread can hand its form back to
    // this method.
    AbstractFormWidget[] form = new AbstractFormWidget[1];
    boolean floating = mustStartFloating(session2CreateFormFor, a_nameValuePairs);
    Class clazz = null;

    // checkERPForm may generate a form class on the server. A null result for a session without a
    // form element means no form is built here; the handler branch below then takes over.
    if ( !session2CreateFormFor.hasErpFormElement() )
      clazz = checkERPForm(a_formCode, session2CreateFormFor, showFormGenerationMessage);

    Runnable r = new Runnable()
    {
      public void run()
      {
        form[0] = getForm4Session(fc, a_formId, ses, showFormGenerationMessage, floating);
      }
    };
    // invokeOnEventDispatchThreadAndWait blocks until getForm4Session has finished, so form[0] is
    // set before it is read below.
    if ( clazz != null || session2CreateFormFor.hasErpFormElement() )
    {
      // create the form on the event dispatch thread
      SwingUtil.invokeOnEventDispatchThreadAndWait(getFramework(), r);

      // In a web part, the first form session created becomes the web part session; later ones do
      // not replace it.
      if (getFramework().getWebtop().isWebPartApplet())
      {
        if (getFramework().getWebtop().getWebPartSessionID() == null)
          getFramework().getWebtop().setWebPartSessionID(session2CreateFormFor.getID());            // Webpart
      }
    }

    if (form[0] != null)
      form[0].getHelpId();

    if(form[0] != null && a_nameValuePairs != null)
      form[0].setStartedAsDrillback(a_nameValuePairs.get("drillback") != null); // NOT TRANSLATED

    // Without a form the session still needs a handler; one is created only when the
    // SessionManager has none for this ID.
    if (form[0] == null && session2CreateFormFor != null)
    {
      SessionHandler handler = getSessionManager().getHandler(session2CreateFormFor.getID());
      if (handler == null)
      {
        handler = getSessionManager().createSessionHandler(session2CreateFormFor.getID());
        handler.handleSession(session2CreateFormFor);      
      }
    }
    return form[0];
  }

  /**
   * A session floats when the caller or the server asks for it, or when its parent's form floats.
   * In each floating case "floating" is written back into the map for the steps that read it
   * later.
   */
  private boolean mustStartFloating(Session a_session, Hashtable a_nameValuePairs)
  {
    // the programmer could have indicated that the session should float
    // or the backend
    boolean floating = "true".equals(a_nameValuePairs.get("floating")) || a_session.shouldFloatSession(); // NOT TRANSLATED

    // otherwise float along with a floating parent form
    if (!floating)
    {
      if (a_session.getParentID() != null)
      {
        FourGLSessionHandler handler = getERPApplication(a_session.getParentID());
        if (handler != null)
        {
          AbstractFormWidget parentForm = handler.getForm();
          if (parentForm != null && parentForm.isFloating())
          {
            floating = true;
            a_nameValuePairs.put("floating", "true");         // NOT TRANSLATED
          }
        }
      }
    }
    else
    {
      a_nameValuePairs.put("floating", "true");
    }
    return floating;
  }

  // Create the forms for ERP sessions in the response handle thread.
  protected boolean createFormInResponseHandleThread()
  {
    // True makes the framework build ERP forms on the response-handling thread; createForm then
    // moves the widget work to the event dispatch thread itself.
    return true;
  }

  public boolean allowSmartLinks()
  {
    // Passing null skips the whitelist, so this equals hasRunProgram.
    boolean hasRunPrograms = isRunProgramAllowed(null);
    return ( ( (ERPNodeProvider) getNodeProvider()).hasNodes() ||
        hasRunPrograms );
  }

  /**
   * Builds the widget for the session's mode. Forms that get embedded in another form (combined
   * slaves, MMT satellites, composite children) return null so that no separate tab opens.
   */
  private AbstractFormWidget getForm4Session(String a_formCode, int a_formId,
      Session a_session2CreateFormFor,
      boolean showFormGenerationMessage, boolean floating
      )
  {
    ERPForm form = null;

    SessionMode mode = a_session2CreateFormFor.getMode();
    switch(mode)
    {
      case GBF_FORM:
      case GBF_FORM_SMALL: form = new GBFForm(this, a_formCode, a_session2CreateFormFor, a_formId, mode.equals(SessionMode.GBF_FORM_SMALL)); break;
      case PDLG_FORM: form = new PDLGForm(this, a_formCode, a_session2CreateFormFor, a_formId); break;
      case TEXT_FORM: form = new TextForm(this, a_formCode, a_session2CreateFormFor, a_formId); break;
      case PLCM_FORM: form = new PlanChartForm(this, a_formCode, a_session2CreateFormFor, a_formId); break;
      case CHAR_FORM:
        // A CHAR_FORM with code "ottstpmess" goes to the BiPanel message queue and yields no form.
        if (a_formCode.equals("ottstpmess")) // check for BI dsMessage program
             // if it's a message session, don't create a form; instead push it directly to the pending queue
             BiPanel.getInstance(this).handleDsMessages(a_session2CreateFormFor);
        else
             form = new BiForm(this, a_formCode, a_session2CreateFormFor);
        break;
      case CPS_FORM:
      case CPS_FORM_SMALL: form = new CPSController(this, a_formCode, a_session2CreateFormFor); break;
      case EXT_DESK:
        // External desk sessions get a browser form only when floating; docked ones get a
        // placeholder form.
        if (floating)
        {
          // browser form only for floating sessions
          form = new ExternalDeskBrowserForm(this, a_session2CreateFormFor.getID(), a_formCode, a_session2CreateFormFor);
        }
        else
        {
          form = new ExternalDeskDummyForm(this, a_session2CreateFormFor.getID(), a_formCode, a_session2CreateFormFor);
        }
        break;
      case VWR:
        // The viewer works only when started as an applet; elsewhere the user sees an error and no
        // form is built.
        if (getFramework().getWebtop().isStartedAsApplet())                               // Webpart
        {
          form = new DocumentViewerForm(this, a_session2CreateFormFor.getID(), a_session2CreateFormFor);
        }
        else
        {
          ModalDialog.showError(getFramework(), getFramework().getResource("VWR_ERROR.message")); // Webpart
        }
        break;
      default:
        // an XML form
        form = ERPFormParser.parseForm(this, a_formCode, a_session2CreateFormFor);
        // A parsed XML form is preferred. A generated Java class is tried only when the server
        // announced no XMLForm version, that is, while m_XMLFormVersion is still -1.
        if (form == null && m_XMLFormVersion == -1)
             form = getERPForm(a_formCode, a_session2CreateFormFor, showFormGenerationMessage);

        break;
    }

    if (form == null)
      return null;

    // The steps that follow run in a fixed order: stacking and substitution first, then the
    // embedding cases that return null.
    form.setShowStacked(a_session2CreateFormFor.getShowStacked());
    // A substituting form is placed below the form it replaces and takes over its initial code. An
    // unknown target turns stacking off. The ID is cleared so that a later render does not
    // substitute again.
    if (a_session2CreateFormFor.getSubstID() != null)
    {
      FourGLSessionHandler app = getERPApplication(a_session2CreateFormFor.getSubstID());
      if (app != null)
      {
        form.setFormBelowThisForm(app.getForm());
        form.setSubstituteBelowForm(true);

        if(form.getStartupSession() != null
            && app.getForm() != null
            && app.getForm().getStartupSession() != null)
        {
          form.getStartupSession().setInitialCode(app.getForm().getStartupSession().getInitialCode());
        }
      }
      else
      {
        // the substituted session is unknown: don't show this form stacked
        form.setShowStacked(false);
      }
      a_session2CreateFormFor.clearSubstID();
    }

    // A combined slave is initialized and inserted at the top of the master (COMBINED_TOP) or
    // appended to it, after which the master frame is resized to fit.
    if (form.isBaanIVCombinedSlaveForm())
    {
      ERPForm masterForm = (ERPForm) form.getParentForm();
      if(masterForm != null)
      {
        ERPForm slaveForm = form;
        slaveForm.initialize();

        // insert below or above the master form
        if (mode.equals(SessionMode.COMBINED_TOP))
          masterForm.getTopLevelContainer().insertWidgetAtBeginning(slaveForm.getTopLevelContainer());
        else
          masterForm.getTopLevelContainer().addWidget(slaveForm.getTopLevelContainer());

        masterForm.getFormContainer().getInternalFrame().pack();
        masterForm.getFormContainer().getInternalFrame().invalidate();
        // Inside a web part the master frame gets the home page size minus 20 by 50 at position
        // 10,10, so an 800x600 home page gives 780x550.
        if (masterForm.getFormContainer() instanceof Workbook.InternalFrame) // web part
        {
          int w = m_erpHomePage.getFormContainer().getInternalFrame().getSize().width;
          int h = m_erpHomePage.getFormContainer().getInternalFrame().getSize().height;
          masterForm.getFormContainer().getInternalFrame().setSize(w - 20, h - 50);
          masterForm.getFormContainer().getInternalFrame().setLocation(10,10);
        }
        else
        {
          masterForm.getFormContainer().getInternalFrame().setSize(new Dimension(m_erpHomePage.getFormContainer().getInternalFrame().getSize()));
        }
      }
      return null;
    }

    // if it's a non-controller session, do not create a form but add the session handler
    // to the controller...
    if (form.isMMTForm())
    {
      // A non-controller MMT session is attached to its controller as a satellite tab. A
      // controller without a form raises a RuntimeException that names both session codes.
      if (!a_session2CreateFormFor.isController())
      {
        FourGLSessionHandler handler = getERPApplication(a_session2CreateFormFor.getParentID());
        ERPForm controllerForm = handler.getForm();
        if(controllerForm != null)
        {
          controllerForm.addSatelliteForm(form, a_session2CreateFormFor.getSatelliteID());
          return null;
        }
        else
          throw new RuntimeException("Failed to get parent session " + handler.getSessionCode() + " for " + a_session2CreateFormFor.getSatelliteID());
      }

      // only for controller: now we have a form, create a tabwidget
      form.addSatelliteTabWidget();
    }

    // A composite child is added to its CPSController parent under its CPS ID. For any other kind
    // of parent nothing is attached, and null is still returned.
    if (form.isCompositeChild())
    {
      FourGLSessionHandler handler = getERPApplication(a_session2CreateFormFor.getParentID());
      ERPForm parent = handler.getForm();
      if (parent instanceof CPSController)
      {
        CPSController controller = (CPSController) parent;
        controller.addForm(a_session2CreateFormFor.getCpsId(), form);
      }
      return null;
    }

    return form;
  }

  /**
   * The returned Class only signals whether a form can be built. Hidden sessions and state 2 give
   * null, and the built-in modes give ERPForm.class.
   */
  private Class checkERPForm(final String a_formCode, final Session a_session2CreateFormFor, boolean showFormGenerationMessage)
  {
    if (a_session2CreateFormFor.getHideSession())
         return null;

    if (a_session2CreateFormFor.getState() == 2)
        return null;

    SessionMode mode = a_session2CreateFormFor.getMode();
    if(mode.equals(SessionMode.GBF_FORM) || mode.equals(SessionMode.GBF_FORM_SMALL) ||
       mode.equals(SessionMode.PDLG_FORM) ||
       mode.equals(SessionMode.TEXT_FORM) ||
       mode.equals(SessionMode.PLCM_FORM) ||
       mode.equals(SessionMode.CHAR_FORM) ||
       mode.equals(SessionMode.EXT_DESK))
      return ERPForm.class;

    // an XML form ?
    if (m_XMLFormVersion > 0)
       return ERPForm.class;

    // For other modes with no XML form support, the generated class is looked up, and if missing,
    // the FormServlet is asked to "convert" it.
    IClassName erpClassName = new ERPClassName(a_formCode, a_session2CreateFormFor);

    Class formClass = getFormClass(erpClassName);

    // generateFormClass is passed the request and the generation-message choice, so a new form
    // class may be produced here.
    if(formClass == null)
    {
      // we need to create a java class for this
      final Request request = createFormRequest("convert", a_formCode, a_session2CreateFormFor, erpClassName, true); // NOT TRANSLATED

      formClass = generateFormClass(a_formCode, getTypeWithExt(a_session2CreateFormFor), getLanguageNumber(), erpClassName, null, request, true, showFormGenerationMessage);
    }

    return formClass;
  }

  /**
   * Builds a form from an already generated class, then queues a check on the response thread that
   * compares the class with the server's current definition. Without a class it returns null.
   */
  private ERPForm getERPForm(final String a_formCode, final Session a_session2CreateFormFor, boolean showFormGenerationMessage)
  {
    ERPForm erpForm;
    IClassName erpClassName = new ERPClassName(a_formCode, a_session2CreateFormFor);
    boolean checkforNewForm = false;

    Class formClass = getFormClass(erpClassName);

    if(formClass == null)
    {
      return null;
    }

    checkforNewForm = true;

    if(checkforNewForm)
    {
      // close a pending form changed message
      if( m_formChangedMsg != null )
      {
        // Only one "form changed" dialog stays open at a time; the previous one is cancelled
        // before the next form is built.
        m_formChangedMsg.doCancel();
        m_formChangedMsg = null;
      }
    }

    try
    {
      final Class fc = formClass;
      // Generated classes must have this four-argument constructor; false is the customize flag
      // that createCustomizeForm passes as true.
      Class[] params = { Backend.class, String.class, Session.class, Boolean.TYPE };
      Constructor constructor = fc.getDeclaredConstructor(params);
      Object[] args = { this, a_formCode, a_session2CreateFormFor, Boolean.FALSE };
      erpForm = (ERPForm)constructor.newInstance(args);

      if(checkforNewForm)
      {
        final ERPForm form = erpForm;
        final String formCode = a_formCode;
        final Session session2CreateFormFor = a_session2CreateFormFor;

        // Runs later on the response-handling thread, so the form is already shown when the
        // "check" request goes out.
        Runnable checkForm = new Runnable()
        {
          public void run()
          {
            if (!isValidForm(formCode, session2CreateFormFor))
            {
              // Outside applets the outdated class is deleted with "deletechecked", a dialog is
              // shown, and the form is restarted. Applets delete with "delete" and only warn.
              if (!getFramework().getWebtop().isStartedAsApplet())
              {

                m_formChangedMsg = new InternalFrame(getFramework());
                String message = getFramework().getResource("ERPFORM_CHANGED", null);
                m_formChangedMsg.setTitle(getFramework().getResource("ERPFORM_CHANGED_TITLE", null)+" ("+formCode+")"); // NOT TRANSLATED
                m_formChangedMsg.setContent(ModalDialog.getMessagePanel(getFramework(), message, "warning.png", false)); // NOT TRANSLATED
                m_formChangedMsg.setClosable(false);
                m_formChangedMsg.showModal();

                sendDeleteFormWithCheckRequest(a_session2CreateFormFor, erpClassName, formCode);
                // The restart is queued behind the delete on the response thread and then moved to
                // the event dispatch thread, so it runs after the deletion.
                getFramework().getCommLib().getResponseHandleThread().addRunnable(new Runnable()
                {
                  public void run()
                  {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                      public void run()
                      {
                        form.restart();
                      }
                    });
                  }
                });
              }                                                                                          // else Webpart
              else                                                                                       // else Webpart
              {
                sendDeleteFormRequest(a_session2CreateFormFor, erpClassName, formCode);                  // else Webpart
                ModalDialog.showWarning(getFramework(), getFramework().getResource("ERPFORM_CHANGED_APPLET"));
              }                                                                                          // else Webpart
            }
          }

          private void sendDeleteFormRequest(Session a_session2CreateFormFor, IClassName a_erpClassName, String a_formCode)
          {
            deleteForm("delete", a_session2CreateFormFor, a_erpClassName, a_formCode); // NOT TRANSLATED
          }

          private void sendDeleteFormWithCheckRequest(Session a_session2CreateFormFor, IClassName a_erpClassName, String a_formCode)
          {
            deleteForm("deletechecked", a_session2CreateFormFor, a_erpClassName, a_formCode); // NOT TRANSLATED
          }

          private void deleteForm(String a_action, Session a_session2CreateFormFor, IClassName a_erpClassName, String a_formCode)
          {
            Request request = createFormRequest(a_action, a_formCode, a_session2CreateFormFor, a_erpClassName, true); // NOT TRANSLATED
            // A "failed" reply is only traced; the open form keeps working.
            String response = request.sendGetString(true, false);
            if (response.equals("failed"))                          // NOT TRANSLATED
            {
              Tracer.getInstance().trace("Failed to delete outdated form class "+a_session2CreateFormFor.getCode()+ // NOT TRANSLATED
                  a_session2CreateFormFor.getModeAsString());
            }
          }
        };

        getFramework().getCommLib().getResponseHandleThread().addRunnable(checkForm);
      }
    }
    catch (InvocationTargetException e)
    {
      // A failure inside the constructor of the generated class is unwrapped for the trace, and
      // null is returned, as for any other reflection failure.
      Tracer.getInstance().trace("Exception thrown in ERPForm constructor"); // NOT TRANSLATED
      Throwable t = e.getTargetException();
      t.printStackTrace();
      return null;
    }
    catch(Exception e)
    {
      e.printStackTrace();
      return null;
    }
    return erpForm;
  }

  /**
   * With a_callDefaultFormServlet true the request goes to the "webtop" FormServlet and names this
   * backend in "backend"; otherwise it goes to this backend's own ID. Every caller in this class
   * passes true.
   */
  private Request createFormRequest(String a_action, String a_formCode, Session a_session, IClassName a_className, boolean a_callDefaultFormServlet)
  {
    String id = a_callDefaultFormServlet ? "webtop" : getId();
    Request req = new Request(getFramework(), "FormServlet", id); // NOT TRANSLATED
    if (a_callDefaultFormServlet)
    {
      req.setArg("backend", getId()); // NOT TRANSLATED
    }

    req.setArg("action", a_action);      // NOT TRANSLATED
    req.setArg("sessionid", a_formCode); // NOT TRANSLATED

    req.setArg("sessiontype", getType(a_session)); // NOT TRANSLATED

    String topLines = a_session.getToplines();
    if (topLines != null)
      req.setArg("toplines", topLines);                    // NOT TRANSLATED

    req.setArg("lang", getLanguageNumber());               // NOT TRANSLATED
    req.setArg("hostname", getHostname());                 // NOT TRANSLATED
    req.setArg("bse", getBse());                           // NOT TRANSLATED
    // Spaces become '+' in the package combination and the VRC values, so "a b" is sent as "a+b".
    req.setArg("pacc", getPackageCombination().replace(' ', '+'));        // NOT TRANSLATED

    // get formVRC
    String sessionvrc = a_session.getSessionVRC();
    if (sessionvrc != null)
      req.setArg("sessionvrc", sessionvrc.replace(' ', '+')); // NOT TRANSLATED
    String formvrc = a_session.getFormVRC();
    if (formvrc != null)
      req.setArg("formvrc", formvrc.replace(' ', '+'));     // NOT TRANSLATED

    // The form date is sent only when the FORMDATE feature was announced.
    if (supportsFormDate())
    {
      long formdate = a_session.getFormDate();
      req.setArg("formdate", Long.toString(formdate));      // NOT TRANSLATED
    }
    // getCorelli-dependant Index
    String corelliIndex = a_session.getCorelliIndex();
    // The index is sent only when it is not empty.
    if (StringUtil.notEmpty(corelliIndex))
      req.setArg("corindex", corelliIndex);                 // NOT TRANSLATED

    req.setArg("classname", a_className.getClassName()); // NOT TRANSLATED

    return req;
  }

  /**
   * @return the first open controller session started by the front-end
   * that needs a form, or null if there is none.
   */
  private Session getSession2CreateFormFor(SessionList sessionList)
  {
    for(int i = 0; i < sessionList.getSessionCount(); i++)
    {
      Session session = sessionList.getSession(i);
      if(session.isController()
          && session.isStartedByFrontend()
          && !session.isClosed()
          && session.mustCreateFormFor())
      {
        return session;
      }
    }
    return null;
  }

  private boolean isValidForm(String a_formCode, Session a_session2CreateFormFor)
  {
    IClassName erpClassName = new ERPClassName(a_formCode, a_session2CreateFormFor);

    Request req = createFormRequest("check", a_formCode, a_session2CreateFormFor, erpClassName, true); // NOT TRANSLATED
    String response = req.sendGetString(true, false);

    // Only the exact reply "uptodate" counts as valid; any other text, including an error text,
    // marks the form as changed.
    if (response.equals("uptodate"))                      // NOT TRANSLATED
      return true;
    else
      return false;
  }

  /**
   * Version 1 servers use an empty type. Otherwise MMT forms use "detail" and other modes their
   * lower-cased name, plus the index suffix from mergeTypeAndIndex.
   */
  private String getType(Session a_session2CreateFormFor)
  {
    String type = "";

    // Locale.ENGLISH keeps the lower-casing the same on every client locale, so class names do not
    // depend on the user's language.
    if ( !isERPVersionBaanIV() )
    {
      if (a_session2CreateFormFor.getMode().equals(SessionMode.MMT_FORM))
        type = "detail"; // NOT TRANSLATED
      else
        type = a_session2CreateFormFor.getModeAsString().toLowerCase(Locale.ENGLISH);

      type = mergeTypeAndIndex(a_session2CreateFormFor, type);
    }

    return type;
  }

  /**
   * Appends the top-lines count, so mode DETAIL, index "2" and top lines "3" give "detail_2_tl3".
   */
  private String getTypeWithExt(Session a_session2CreateFormFor)
  {
    String type = getType(a_session2CreateFormFor);
    if (a_session2CreateFormFor.getToplines() != null)
      type += "_tl"+a_session2CreateFormFor.getToplines();

    return type;
  }

  /**
   * Index "1" adds nothing and "4" adds "_4". An empty index falls back to the session's corelli
   * index when that is non-empty. The satellite type is never changed.
   */
  private String mergeTypeAndIndex(Session a_session2CreateFormFor, String type)
  {
    if ((type != null) && (!SATELLITE.equals(type)))
    {
      String index = a_session2CreateFormFor.getIndex();
      if ( StringUtil.isEmpty(index) )
      {
        // if SQL search was done on a satellite, we usually get an empty index
        // -> for form mapping we should default it to 1 or use the CorelliIndex
        index = a_session2CreateFormFor.getCorelliIndex();
        if ( !StringUtil.isEmpty(index) )
          type += INDEX_PREFIX + index;
      }
      else if (!FIRST_INDEX_ID.equals(index))
      {
        type += INDEX_PREFIX + index;
      }
    }

    return type;
  }

  /**
   * Two paths: sessions without a form element get an instance of the generated class with the
   * customize flag set to true. Sessions with an element fetch the personalization detail from the
   * server and parse it in customize mode.
   */
  protected AbstractFormWidget createCustomizeForm(final String a_formCode, Hashtable a_nameValuePairs)
  {
    final Session session = (Session)a_nameValuePairs.get("session"); // NOT TRANSLATED
    final AbstractFormWidget[] forms = new AbstractFormWidget[1];

    if (session.getErpFormElement() == null)
    {
      IClassName erpClassName = new ERPClassName(a_formCode, session);
      Class formClass = getFormClass(erpClassName);

      if(formClass == null)
      {
        // we need to create a java class for this
        Request request = createFormRequest("convert", a_formCode, session, erpClassName, true); // NOT TRANSLATED
        // The generation message is turned off here, unlike the normal start path.
        formClass = generateFormClass(a_formCode, getTypeWithExt(session), getLanguageNumber(), erpClassName, null, request, true, false);
      }

      final Class fc = formClass;
      final Runnable r = new Runnable()
      {
        public void run()
        {
          try
          {
            Class[] params = { Backend.class, String.class, Session.class, Boolean.TYPE };
            Constructor constructor = fc.getDeclaredConstructor(params);
            Object[] args = { Backend.this, a_formCode, session, Boolean.TRUE };
            AbstractFormWidget form = (AbstractFormWidget)constructor.newInstance(args);
            forms[0] = form;
          }
          catch (InvocationTargetException e)
          {
            Tracer.getInstance().trace("Exception thrown in ERPForm constructor"); // NOT TRANSLATED
            Throwable t = e.getTargetException();
            t.printStackTrace();
          }
          catch(Exception e)
          {
            e.printStackTrace();
          }
        }
      };

      // Blocks until the form is built on the AWT thread, so forms[0] is set before it is
      // returned.
      callInAWTThreadAndWaitForIt(r);
    }
    else
    {
      // call the personalize details function on the erp backend
      // we need the datadictionary for this

      ERPHandlerFormCommand request = new ERPFormCommand(getActiveSessionID(), "personalize.get.detail");
      // The request is built for the active session ID, not for the session being customized.
      SessionList sessList = send(request.getRequest(getFramework()));
      if(sessList.getSessionCount() > 0)
      {
        // The do-while loop starts at -1 and stops at the first session with a form element. If
        // none has one, i ends equal to the session count.
        int i = -1;
        do
          i++;
        while(i < sessList.getSessionCount() && sessList.getSession(i).getErpFormElement() == null);

        if (i < sessList.getSessionCount())
        {
          session.setErpFormElement(sessList.getSession(i).getErpFormElement());
        }
        else
          Tracer.getInstance().trace("Personalization: No form: " + a_formCode); // NOT TRANSLATED
      }

      final Runnable r = new Runnable()
      {
        public void run()
        {
          try
          {
            ERPForm form = ERPFormParser.parseForm(Backend.this, a_formCode, session, true);
            forms[0] = form;
          }
          catch(Exception e)
          {
            e.printStackTrace();
          }
        }
      };

      callInAWTThreadAndWaitForIt(r);
    }

    return forms[0];
  }

  /**
   * @return true if the DEM company should follow the ERP company
   */
  public boolean demCompanyShouldBeSameAsErpCompany()
  {
    // A missing setting counts as "follow"; the result is also false unless DEM is visible and the
    // server supports DEM company changes.
    String wucValue = UserContext.getInstance(getFramework().getCommLib()).getWUCValue("erp", "demsettings", "options", "dem.company");  // NOT TRANSLATED
    return (wucValue == null || "1".equals(wucValue))
             && isDemEnabled()
                && supportsChangeDEMCompany();
  }

  /**
   * Builds one getFormFieldData request from the caller's map and sends it through send, which
   * throws on error replies and returns null only when there is no response.
   */
  protected SessionList startSession(String a_sessionCode, Hashtable a_nameValuePairs)
  {
    Request request = new Request(getFramework(), "DataServlet", "erp"); // NOT TRANSLATED
    request.setArg("method", "getFormFieldData"); // NOT TRANSLATED
    if ("true".equals(a_nameValuePairs.get("floating"))) // NOT TRANSLATED
    {
      request.setArg("float", "yes");        // NOT TRANSLATED
    }

    // A request keyed by logical ID copies every "rbhp." entry and then sends neither the session
    // code nor the session company.
    boolean rbhp = a_nameValuePairs.containsKey("rbhp.LogicalId"); // NOT TRANSLATED
    if (rbhp)
    {
      for (Enumeration e = a_nameValuePairs.keys(); e.hasMoreElements();)
      {
        String key = (String)e.nextElement();
        if (key.startsWith("rbhp."))                           // NOT TRANSLATED
        {
          String value = (String)a_nameValuePairs.get(key);
          request.setArg(key, value);
        }
      }

    }
    else
    {
      request.setArg("sessionCode", a_sessionCode); // NOT TRANSLATED

      String company = (String)a_nameValuePairs.get("sessionCompany"); // NOT TRANSLATED
      if(company != null && !"".equals(company)) // NOT TRANSLATED
      {
        request.setArg("sessionCompany", company); // NOT TRANSLATED
      }
    }

    if(a_nameValuePairs.get("workflow.callinfo") != null) // Workflow // NOT TRANSLATED
    {
      request.setArg("workflow.callinfo", (String)(a_nameValuePairs.get("workflow.callinfo"))); // NOT TRANSLATED
      AbstractBackend wfBackend = null;
      if ((wfBackend = getFramework().getBackend("workflow")) == null) // NOT TRANSLATED
      {
        ModalDialog.showError(getFramework(), getFramework().getResource("NO_WORKFLOW")); // NOT TRANSLATED
        return null;
      }
      try
      {
        // setCallBackUrl is looked up by reflection on the workflow backend; any failure is
        // printed and the request is still sent.
        wfBackend.getClass().getMethod("setCallBackUrl", String.class).invoke(wfBackend, a_nameValuePairs.get("callback")); // NOT TRANSLATED
      }
      catch (Exception e) // Wrap in try block as we are using reflection.
      {
        e.printStackTrace();
      }
    }

    // "company" is always set, even to null, while the session company above is set only when it
    // is not empty.
    request.setArg("company", (String)a_nameValuePairs.get("company")); // NOT TRANSLATED

    // Arguments come as a Vector (argument1..n in element order), as a single String (argument1),
    // or as separate "argumentN" entries copied until the first missing number.
    Object args = a_nameValuePairs.get("arguments"); // to support Vector with argument list // NOT TRANSLATED
    if (args == null) // else use old method
    {
      for (int i = 1; a_nameValuePairs.containsKey("argument"+i); i++) // NOT TRANSLATED
      {
        request.setArg("argument"+i, (String)a_nameValuePairs.get("argument"+i)); // NOT TRANSLATED
      }
    }
    else
    {
      if (args instanceof Vector)
      {
        Enumeration arguments = ((Vector)args).elements();
         for (int i = 1; arguments.hasMoreElements(); i++)
          request.setArg("argument"+i, (String) arguments.nextElement()); // NOT TRANSLATED

      }
      else if (args instanceof String) // single argument
      {
        request.setArg("argument1", (String)args); // NOT TRANSLATED
      }
    }

    // Parsable DEM options get a "followerp" attribute with the current follow rule; text that
    // does not parse as XML is sent unchanged.
    String demArgument = (String)a_nameValuePairs.get("demArgument");
    if (demArgument != null)
    {
      // Check if options is a valid xml document
      XMLElement xmlDoc = new XMLElement(new Hashtable(), false, false);
      try
      {
        xmlDoc.parseString(demArgument);
        xmlDoc.setAttribute("followerp", "" + demCompanyShouldBeSameAsErpCompany());
        demArgument = xmlDoc.toString();
      }
      catch (XMLParseException e)
      {
        // Ignore
      }
      request.setArg("demoptions", demArgument);
    }

    // Key/value pairs are copied from key1/value1 upward and stop at the first missing key, so a
    // gap hides every later pair.
    int i = 1;
    String key = (String)a_nameValuePairs.get("key"+i); // NOT TRANSLATED
    while (key != null)
    {
      String value = (String)a_nameValuePairs.get("value"+i); // NOT TRANSLATED
      request.setArg("key"+i, key);     // NOT TRANSLATED
      request.setArg("value"+i, value); // NOT TRANSLATED
      i++;
      key = (String)a_nameValuePairs.get("key"+i); // NOT TRANSLATED
    }

    // The where clause arrives URL-encoded and is decoded before it is sent.
    String whereClause = (String)a_nameValuePairs.get("where"); // NOT TRANSLATED
    if(whereClause != null)
    {
      request.setArg("whereClause", URLDecoder.URLdecode(whereClause)); // NOT TRANSLATED
    }

    // Reference pairs from a smart link are sent only together with "fromField"; like key/value,
    // copying stops at the first missing refN.
    String fromField = (String)a_nameValuePairs.get("fromField"); // NOT TRANSLATED
    if(fromField != null)
    {
      String ref = "";
      String value = "";
      int j = 1;

      while(ref != null)
      {
        ref = (String)a_nameValuePairs.get("ref"+j); // NOT TRANSLATED
        value = (String)a_nameValuePairs.get("value"+j); // NOT TRANSLATED
        if(ref != null)
        {
          request.setArg("ref"+j, ref); // NOT TRANSLATED
          request.setArg("value"+j, value); // NOT TRANSLATED
        }
        j++;
      }
      String zoomSession = (String)a_nameValuePairs.get("zoomSession"); // NOT TRANSLATED
      request.setArg("zoomSession", zoomSession); // NOT TRANSLATED
      request.setArg("fromField", fromField); // NOT TRANSLATED
    }

    // Without a mode the session opens as OVERVIEW. DETAIL asks for exactly one record, and other
    // modes use the user's stored count when rows are fixed.
    String mode = (String)a_nameValuePairs.get("mode");
    if(mode != null) // NOT TRANSLATED
    {
      request.setArg("sessionMode", mode); // NOT TRANSLATED
    }
    else
    {
      request.setArg("sessionMode", "OVERVIEW");// NOT TRANSLATED
    }

    if (mode != null && mode.equalsIgnoreCase("DETAIL")) // NOT TRANSLATED
    {
      request.setArg("numRecords", "1"); // NOT TRANSLATED
    }
    else if (numGridRowsBasedOnFixedNumber())
    {
      String numRecords = getNumberOfRecordsToDisplayForSession(a_sessionCode);
      if (numRecords != null)
        request.setArg("numRecords", numRecords); // NOT TRANSLATED
    }

    // Screen-based sizing sends the same line count for normal and maximized overviews.
    if (numGridRowsBasedOnScreensize())
    {
      int numLines = calculateNumLines();
      request.setArg("numLines", "" + numLines);          // NOT TRANSLATED
      request.setArg("linesforMaximized", "" + numLines); // NOT TRANSLATED
      request.setArg("maximizeOverview", "TRUE");         // NOT TRANSLATED
    }

    if (m_supportsDatalanguage)
      request.setArg("datalang", m_datalangCode); // NOT TRANSLATED

     return send(request);
  }

  /**
   * Sends the request and turns its "callResult" into a SessionList. Returns null only without a
   * response; an unusable list or generic errors throw a RuntimeException.
   */
  protected SessionList send(Request a_request)
  {
    Response response = a_request.send();
    if(response == null)
      return null;

    SessionList sessionList = null;

    if(response != null)
    {
      // The link session code is stored for createForm, which applies it to the next form code.
      sessionList = buildSessionList(response.getArgAsElt("callResult")); // NOT TRANSLATED

    if (response.getArg("linkSessionCode") != null)
        m_smartLinkSessionCode = response.getArg("linkSessionCode");
    }

    if(sessionList == null)
    {
      throw new RuntimeException("Backend returned invalid response!");
    }

    // Generic errors are joined with "; " and inserted into the ERP_ERRORS text, so errors "A" and
    // "B" give "A; B; " in the message.
    if(sessionList.hasGenericError())
    {

      String errorString = "";
      for(String indError : sessionList.getGenericErrors())
        errorString += indError + "; ";
      
      MessageFormat messageFormat = new MessageFormat(getFramework().getResource("ERP_ERRORS"));
      Object[] parameterArray = {errorString};
      
      String errorMessage = messageFormat.format(parameterArray);
      
      throw new RuntimeException(errorMessage);
    }
    return sessionList;
  }


  /**
   * calculate the number of lines based on the current screen height
   *
   * @return number of lines
   */
  protected int calculateNumLines()
  {
    // Starts from the workbook height in a web part, otherwise from the home page container
    // height, then corrects for the frame style and the total field.
    int numPixels;

    if(getFramework().getWebtop().isWebPartApplet())                         // Webpart
      numPixels = getFramework().getWorkbook().getHeight();                 // Webpart
    else
      numPixels =  m_erpHomePage.getFormContainer().getHeight();

    // The classic UI with at most one tab loses 25 pixels to the internal frame style.
    if (!getFramework().getWebtop().inCommonUI() && getFramework().getWorkbook().getNumberOfTabs() <= 1) // Common UI
      numPixels -= 25; // normal internal frame style

    if (supportsNumberOfTuples()) // there is a Total field underneath the grid
    {
      // account for the Total field
      numPixels += (Framework.TEXTFIELD_HEIGHT + 2) * 10;
    }

    return calculateNumLines(numPixels);
  }
  
  /**
   * Converts a pixel height into grid rows. Older servers use a larger line height that grows as
   * space shrinks. Servers with NUMLINES use the text-field height plus 2 and keep four rows in
   * reserve.
   */
  protected int calculateNumLines(int numPixels)
  {
    // A missing filter header setting counts as "yes", so the filter row is subtracted unless the
    // user turned it off.
    String easyFiltering = getFramework().getCommLib().getKeyValue("erp", "BaanERP", "filter", "header");

      // convert pixels to rows
    if (UIManager.getLookAndFeel().getName().equalsIgnoreCase("Metal")) // NOT TRANSLATED
      numPixels -= 25;

    // Older path example with TEXTFIELD_HEIGHT 20 and 450 pixels: correction 3 gives a line height
    // of 28. The filter removes 33 pixels, leaving 417, and 417/28 - 2 = 12 rows.
    if(!supportsNumberOfLines())
    {
      // the fewer pixels are available, the larger the correction of the line height
      int correction = 0;
      // Fewer pixels give a larger correction: under 300 adds 10, and 800 or more adds nothing.
      if (numPixels < 300)
        correction = 10;
      else if (numPixels < 400)
        correction = 7;
      else if (numPixels < 450)
        correction = 5;
      else if (numPixels < 500)
        correction = 3;
      else if (numPixels < 600)
        correction = 2;
      else if (numPixels < 800)
        correction = 1;

      int typicalWidgetHeight = Framework.TEXTFIELD_HEIGHT;
      int fontsizeParam       = (2*typicalWidgetHeight) - 15 + correction;

      if (easyFiltering == null || easyFiltering.equalsIgnoreCase("yes"))
        numPixels -= fontsizeParam + 5; // substract 5: in between label/textfield
        
      return numPixels / fontsizeParam - 2;
    }

      int typicalWidgetHeight = Framework.TEXTFIELD_HEIGHT;
      // NUMLINES path example with TEXTFIELD_HEIGHT 20 and 450 pixels: the line height is 22 and
      // the filter leaves 428. No button row is removed because 20 exceeds 15, so 428/22 - 4 = 15
      // rows.
      int fontsizeParam       = typicalWidgetHeight + 2;

    // substract the filter field
    if (easyFiltering == null || easyFiltering.equalsIgnoreCase("yes")) // if not defined, the filter panel is supported // NOT TRANSLATED
      numPixels -= fontsizeParam;

    // substract the button bar
    if (typicalWidgetHeight <= 15) // size of the Small button, which is smaller
      numPixels -= fontsizeParam;

   // Integer division rounds down, and small heights can give zero or negative counts.
   return numPixels / fontsizeParam - 4;
 }

  /**
   * Returns the user's stored record count for this session code, or null when none is stored, in
   * which case startSession sends no count.
   */
  public String getNumberOfRecordsToDisplayForSession(String a_sessionCode)
  {
    String numRecords = UserContext.getInstance(getFramework().getCommLib()).getWUCValue("erp", "BaanERP", a_sessionCode, "numRecords");
    return numRecords;
  }

  protected INodeProvider createNodeProvider()
  {
    return new ERPNodeProvider();
  }

  public boolean hasNavigationAdminNodes()
  {
    return true;
  }

  protected INodeProvider createAdminNodeProvider()
  {
      return new AdminNodeProvider();
  }

  public AbstractAuthenticator getAuthenticator()
  {
    return new Authenticator();
  }

  public String getLanguageNumber()
  {
    return m_languageNumber;
  }

  /**
   * Renders a running session: replaces an existing form or starts a new application for it.
   */
  void renderRunningSession(Session a_session, final Runnable a_invokeLater)
  {
    // Satellites take their code from the controller form and the satellite mode. If the parent
    // handler is already gone, only the callback runs, on the event dispatch thread.
    if(a_session.isSatellite())
    {
      // now we know the session id so we can set the code
      FourGLSessionHandler handler = getERPApplication(a_session.getParentID());

      // this could happen when starting a session and instantly closing it (e.g. ZOOM)
      // soon followed by closing the parent session
      if (handler == null)
      {
        SwingUtilities.invokeLater(a_invokeLater);
        return;
      }

      ERPForm controllerForm = handler.getForm();
      String satelliteFormCode = controllerForm.getSatelliteFormCode(a_session.getSatelliteID());

      // and also the functional code to itself for successive calls.
      a_session.setCode(satelliteFormCode);
      // After this, mergeTypeAndIndex leaves the type without an index suffix.
      a_session.setMode(SATELLITE);
    }
    else if (a_session.hasParent())
    {
      // register the parent-child relationship with the parent, for handling when things close
      String parentID = a_session.getParentID();
      SessionHandler parentHandler = m_sessionManager.getHandler(parentID);
      if (parentHandler instanceof FourGLSessionHandler)
        ((FourGLSessionHandler)parentHandler).registerChildSession(a_session);
    }

    // A form named by the caller is replaced first. Otherwise replaceApplication tries the
    // session's old ID, and only when that fails is a new application started.
    if(a_session.m_initialFormToBeReplaced != null)
    {
      getFramework().replaceApplication(getId(), a_session.getCode(), a_session.toNameValuePairs(), a_session.m_initialFormToBeReplaced, a_invokeLater);
    }
    else if (!replaceApplication(a_session, a_invokeLater))
    {
      // The one-shot floating, web-part and tree-path markers set by createForm are copied into
      // the start properties and cleared, so they apply to this render only.
      Hashtable props = a_session.toNameValuePairs();
      if(m_renderSessionShouldFloat && props != null)
      {
        props.put("floating", "true"); // NOT TRANSLATED
        m_renderSessionShouldFloat = false;
      }
      if (a_session.shouldFloatSession())
      {
        if (props == null)
        {
          props = new Hashtable();
        }
        props.put("floating", "true"); // NOT TRANSLATED
      }
      
      if(m_isWebpartSession)
      {
        if (props == null)
        {
          props = new Hashtable();
        }
        props.put("webpartsession", "true");
        m_isWebpartSession = false;
      }
      
      if(m_treePathStore != null)
      {
        if (props == null)
        {
          props = new Hashtable();
        }
        props.put("treepath", m_treePathStore);
        m_treePathStore = null;
      }
        
      // The start goes back through the framework, which later calls createForm with these
      // properties.
      getFramework().startApplication(getId(), a_session.getCode(), props, false, a_invokeLater);
    }
  }

  public final boolean getCufiAuthByUser()
  {
  	return m_cufiAuthByUser;
  }

  public final boolean getCdfAuthByUser()
  {
  	return m_cdfAuthByUser;
  }

  /**
   * Needs both the user's and the session's customization rights. The start map sets "customize",
   * so createForm goes on to createCustomizeForm with this session and one tuple.
   */
  public boolean customizeApplication(ERPForm a_originalForm, String a_formCode, Session a_session, String a_windowType, boolean a_cufiAuthBySession)
  {
    if(getCufiAuthByUser() && a_cufiAuthBySession)
    {
      Hashtable<String, Object> nameValues = new Hashtable<String, Object>();
      nameValues.put("customize", "true");
      nameValues.put("session", a_session);
      nameValues.put("index", a_session.getIndex());
      nameValues.put("tuplecount", new Integer(1));

      nameValues.put("originalform", a_originalForm);

      a_session.setCode(a_formCode);

      getFramework().startApplication( getId(), a_formCode, nameValues, false, null );

      return true;
    }
    else
    {
      ModalDialog.showError( // customization authorization is not set
          getFramework(),
          getFramework().getResource("CUSTOMIZE.noauthorization"),
          "",
          null);
      return false;
    }
  }

  /**
   * Swaps the open customize form for a new customize form of the same session.
   */
  public void replaceCustomize(ERPForm a_customizeForm, Session a_session)
  {
    Hashtable<String, Object> nameValues = new Hashtable<String, Object>();
    nameValues.put("customize", "true");  // NOT TRANSLATED
    nameValues.put("session", a_session);  // NOT TRANSLATED
    nameValues.put("tuplecount", new Integer(1));  // NOT TRANSLATED

    getFramework().replaceApplication("erp", a_session.getCode(), nameValues, a_customizeForm, null); // NOT TRANSLATED
  }

  /**
   * Splits the comma lists by position. refFields "a,b,c" with values "1,2,3" give ref1=a/value1=1
   * up to ref3=c/value3=3, and a missing last value becomes "". The loop stops when no further
   * comma is found.
   */
  public boolean smartLinkApplication(String a_sessionCode, String a_zoomSessionCode,
      String a_fromField, String a_refFields, String a_refFieldValues)
  {
    Hashtable<String, String> nameValues = new Hashtable<String, String>();

    nameValues.put("mode", "DETAIL");                   // NOT TRANSLATED
    nameValues.put("state", "MODELESS");                // NOT TRANSLATED
    nameValues.put("zoomSession", a_zoomSessionCode);   // NOT TRANSLATED
    nameValues.put("fromField", a_fromField);           // NOT TRANSLATED

    int i = 1;
    int keyIndex1 = 0;
    int keyIndex2 = a_refFields.indexOf(",");  // NOT TRANSLATED
    int valIndex1 = 0;
    int valIndex2 = a_refFieldValues.indexOf(","); // NOT TRANSLATED
    String key;
    String value;

    while (keyIndex2 > 0)
    {
      key =  a_refFields.substring(keyIndex1, keyIndex2);
      value = a_refFieldValues.substring(valIndex1, valIndex2);
      nameValues.put("ref"+i, key);   // NOT TRANSLATED
      nameValues.put("value"+i, value); // NOT TRANSLATED

      i++;
      keyIndex1 = keyIndex2 + 1;
      keyIndex2 = a_refFields.indexOf(",", keyIndex1+1); // NOT TRANSLATED

      valIndex1 = valIndex2 + 1;
      valIndex2 = a_refFieldValues.indexOf(",", valIndex2+1); // NOT TRANSLATED
    }

    // Takes the part after the last comma as the final reference.
    if (keyIndex1 < a_refFields.length())
    {
      key = a_refFields.substring(keyIndex1);
      value = "";   // NOT TRANSLATED
      if (valIndex1 < a_refFieldValues.length())
      {
        value = a_refFieldValues.substring(valIndex1);
      }
      nameValues.put("ref"+i, key);   // NOT TRANSLATED
      nameValues.put("value"+i, value); // NOT TRANSLATED
    }

    getFramework().startApplication(getId(), a_sessionCode, nameValues, false, null);
    return true;
  }

  /**
   * Replaces the form of the session's old ID with this session. Returns false, so the caller
   * starts a new application, when there is no old ID or the old handler has no form.
   */
  private boolean replaceApplication(Session a_session, Runnable a_invokeLater)
  {
    String oldSessionID = a_session.getOldID();
    if (oldSessionID == null)
      return false;

    String sessionMode = a_session.getModeAsString();
    String index = a_session.getIndex();
    String sessionID = a_session.getID();

    // same id: make it unique to avoid endless recursion
    if (oldSessionID.equalsIgnoreCase(sessionID))
      sessionID += "~";

    // Equal IDs get "~" appended so that the replacement is not treated as the same session again.
    Hashtable<String, Object> nameValues = new Hashtable<String, Object>();

    nameValues.put("mode", sessionMode);                // NOT TRANSLATED
    nameValues.put("index", index);                     // NOT TRANSLATED
    nameValues.put("pid", sessionID);                   // NOT TRANSLATED

    // The old ID is cleared before the replacement so that a later render of this session does not
    // try to replace again.
    a_session.setOldID(null);
    nameValues.put("session", a_session);               // NOT TRANSLATED

    final FourGLSessionHandler application = getERPApplication(oldSessionID);
    if ((application != null) && (application.getForm() != null))
    {
      Tracer.getInstance().trace("getFramework().replaceApplication...."); // NOT TRANSLATED;

      final String ID = sessionID;

      // After the swap, child sessions move from the old handler to the new one, and only then
      // does the caller's callback run.
      Runnable r = new Runnable()
      {
        public void run()
        {
          getERPApplication(ID).replaceChildSessions(application);

          // render this sessions with the correct running session - saved with the session handler
          if(a_invokeLater != null)
          {
            a_invokeLater.run();
          }
        }
      };

      getFramework().replaceApplication("erp", a_session.getCode(), nameValues, application.getForm(), r);                // NOT TRANSLATED
      return true;
    }
    else
    {
      Tracer.getInstance().trace("Warning: cannot find application object with session id " + oldSessionID); // NOT TRANSLATED
    }
    return false;
  }

  /**
   * An ID without a handler is stored as active so that it can be applied when its form appears; a
   * handler with an open modal child is not activated.
   */
  public void activateApplicationERP(String a_pid)
  {
    FourGLSessionHandler app = getERPApplication(a_pid);
    if(app == null)
    {
      // will be handled later when the form is created
      setActiveSessionID(a_pid);
      return;
    }
    if (app.hasModalChild())
    {
      // do not activate any forms (at this moment) if there's a modal child open
      return;
    }
    app.onActivate();
  }


  /**
   * Prefers the ERP form that last had focus and falls back to the stored active session ID; an
   * empty ID gives null.
   */
  public FourGLSessionHandler getActiveApplicationERP()
  {
    AbstractFormWidget form = getLastActiveForm();
    if (form instanceof ERPForm)
      return ((ERPForm) form).getFourGLSessionHandler();
    else if ((m_activeSessionID != null) && (m_activeSessionID.length() > 0))
      return getERPApplication(m_activeSessionID);

    return null;
  }

  /**
   * Returns null for a null ID and for handlers that are not 4GL session handlers.
   */
  public FourGLSessionHandler getERPApplication(String a_pid)
  {
    if (a_pid == null)
      return null;

    SessionHandler handler = m_sessionManager.getHandler(a_pid);

    if(!(handler instanceof FourGLSessionHandler))
      return null;

    FourGLSessionHandler sessionHandler = (FourGLSessionHandler)handler;

    return sessionHandler;
  }

  public boolean hasHandler(String a_pid)
  {
    if (a_pid == null)
      return false;

    SessionHandler handler = m_sessionManager.getHandler(a_pid);

    return (handler != null);
  }


  public AbstractFormWidget getLastActiveForm()
  {
    // Note: this method is needed only for combined forms.  In this case,
    // the active form could be the master form, or else the slave
    // form.  Since the slave doesn't find out that he has been focused,
    // we must use the master object which communicates, unlike the widgets
    // in an ERP form, with the backend.
    if (m_lastActiveForm instanceof ERPForm && ((ERPForm) m_lastActiveForm).isBaanIVCombinedSlaveForm())
      return (AbstractFormWidget) m_lastActiveForm.getParent();

    return m_lastActiveForm;
  }

  public Enumeration<AbstractFormWidget> getAllApplicationERP()
  {
    return getBackendForms().elements();
  }

  /**
   * Stores the company at once and tells the server asynchronously; the callback notifies
   * listeners and lets the DEM side pick a model from the reply.
   */
  public void setCurrentCompany(String a_company, String a_description)
  {
    m_currentCompany = a_company;
    m_currentCompanyDescription = a_description;

    Request a_req = getFramework().getCommLib().createRequest("DataServlet", "erp"); // NOT TRANSLATED
    a_req.setArg("method", "setCompany"); // NOT TRANSLATED
    a_req.setArg("company", a_company); // NOT TRANSLATED

    InvokeLater r = new InvokeLater()
    {
      public void run()
      {
        showCompany(m_currentCompany, m_currentCompanyDescription);
        handleDEMChangeCompany(m_response, m_currentCompany);
      }
    };
    a_req.send(r);
  }

  /**
   * Sends the company change with optional DEM flags. The callback runs off the AWT thread. For -1
   * the request is still sent, but the callback changes nothing.
   */
  public void setCurrentCompanyByNumber(int a_company, String a_description, boolean a_alsoChangeDEMCompany, boolean a_onlyChangeDEMCompany)
  {
    Request a_req = getFramework().getCommLib().createRequest("DataServlet", "erp"); // NOT TRANSLATED
    a_req.setArg("method", "setCompanyByNumber"); // NOT TRANSLATED
    a_req.setArg("company", Integer.toString(a_company)); // NOT TRANSLATED
    // The flag value only has to be present; the text "yep" is what is sent.
    if (a_alsoChangeDEMCompany)
      a_req.setArg("alsoChangeDEMCompany", "yep"); // NOT TRANSLATED
    if (a_onlyChangeDEMCompany) // SHOULD ONLY BE SENT WHEN a_alsoChangeDEMCompany
      a_req.setArg("onlyChangeDEMCompany", "yep"); // NOT TRANSLATED

    InvokeLater r = new InvokeLater()
    {
      public void run()
      {
        if (a_company == -1) // invalid
          return;

        // A DEM-only change leaves the ERP company, the listeners and the home pages untouched.
        if (!a_onlyChangeDEMCompany)
        {
          m_currentCompany = Integer.toString(a_company);
          m_currentCompanyDescription = a_description;

          showCompany(m_currentCompany, m_currentCompanyDescription);

          // Now, refresh user forms

          com.calravio.homepages.client.Backend homePagesBackend =
            (com.calravio.homepages.client.Backend) (Object) getFramework().getBackend("homepages"); // NOT TRANSLATED

          // The home-pages backend is optional; without it no home page is refreshed.
          if (homePagesBackend != null)
            homePagesBackend.refreshAllHomePages();
        }

        if (a_alsoChangeDEMCompany)
          handleDEMChangeCompany(m_response, a_company+"");
      }
    };
    r.m_callRunInAWTThread = false; // run outside the AWT thread

    a_req.send(r);
  }

  /**
   * Whether DEM follows the ERP company is decided by demCompanyShouldBeSameAsErpCompany.
   */
  public void setCurrentCompanyByNumber(int a_company, String a_description)
  {
    setCurrentCompanyByNumber(a_company, a_description, demCompanyShouldBeSameAsErpCompany(), false);
  }

  private class ListItem
  {
    public String m_model;
    public String m_version;
    public String m_phase;

    public ListItem(String a_model, String a_version, String a_optimizationPhase)
    {
      m_model   = a_model;
      m_version = a_version;
      m_phase = a_optimizationPhase;
    }

    /**
     * Example: model "M", phase "P" and version "2" give "M (P):2"; without a phase "M:2".
     */
    public String toString()
    {
      if (m_phase != null && !m_phase.equals(""))
        return m_model+" ("+m_phase+")"+":"+m_version; // NOT TRANSLATED

      return m_model+":"+m_version; // NOT TRANSLATED
    }
  }

  /**
   * Reads the "models" element of the reply. A "model" attribute on the element itself means a
   * single model; otherwise each child is one model. More than one asks the user, exactly one is
   * used directly, and none, or no reply, refreshes without a model.
   */
  private void handleDEMChangeCompany(Response a_response, String a_company)
  {
    if (a_response == null)
    {
      refreshDEMTree(a_company, null, null, null);
      return;
    }
    
    XMLElement models = a_response.getArgAsElt("models"); // NOT TRANSLATED

    if (models != null)
    {
      Vector<ListItem> items = new Vector<ListItem>();
      if (models.getStringAttribute("model") != null) // NOT TRANSLATED
      {
        ListItem item = new ListItem(models.getStringAttribute("model"), // NOT TRANSLATED
            models.getStringAttribute("version"), // NOT TRANSLATED
            models.getStringAttribute("optimization.phase")); // NOT TRANSLATED
        items.addElement(item);
      }
      else
      {
        for (Enumeration e = models.enumerateChildren(); e.hasMoreElements(); )
        {
          XMLElement model = (XMLElement)e.nextElement();
    
          ListItem item = new ListItem(model.getStringAttribute("model"), // NOT TRANSLATED
                                       model.getStringAttribute("version"), // NOT TRANSLATED
                                       model.getStringAttribute("optimization.phase")); // NOT TRANSLATED
          items.addElement(item);
        }
      }

      if (items.size() > 1)
      {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        JLabel label = new JLabel();
        label.setText(getFramework().getResource("DEM_COMPANY.selectmodel")); // NOT TRANSLATED
        panel.add(label, BorderLayout.NORTH);

        final JList list = new JList<ListItem>();
        JScrollPane scroll = new JScrollPane(list);
        scroll.setPreferredSize(new Dimension(300,200));
        panel.add(scroll, BorderLayout.CENTER);
        list.setListData((Vector)items);

        final InternalFrame dialog = new InternalFrame(getFramework())
        {
          public boolean afterOk()
          {
            ListItem item = (ListItem)list.getSelectedValue();
            // Confirming with nothing selected closes the dialog without refreshing the tree.
            if (item != null)
              refreshDEMTree(a_company, item.m_model, item.m_version, item.m_phase);

            return true;
          }
        };
        dialog.setContent(panel);
        dialog.setTitle(getFramework().getResource("DEM_COMPANY.selectmodel")); // NOT TRANSLATED

        dialog.addOKButton();
        dialog.addCancelButton();
        dialog.showModal();
      }
      else
      if (items.size() == 1)
      {
        ListItem item = items.elementAt(0);
        refreshDEMTree(a_company, item.m_model, item.m_version, item.m_phase);
      }
      else
        refreshDEMTree(a_company, null, null, null);
    }
    else
      refreshDEMTree(a_company, null, null, null);
  }

  private void refreshDEMTree(String a_company, String a_model, String a_version, String a_optimizationPhase)
  {
    AbstractBackend demBackend = getDemBackend();
    if (demBackend != null)
    {
      try
      {
        // refreshTree is called by reflection with four strings; a missing method or a failure is
        // ignored.
        Method refresh = demBackend.getClass().getMethod("refreshTree", new Class[]{String.class, String.class, String.class, String.class}); // NOT TRANSLATED
        refresh.invoke(demBackend, new Object[] {a_company, a_model, a_version, a_optimizationPhase});  // NOT TRANSLATED
      }
      catch (Exception e)                                       // NOT TRANSLATED
      {
        // no problem we are not using the demo explorer anyway
      }
    }
  }

  /**
   * Acts only while no company is set and takes it from the stored DEM data set. A missing stored
   * number makes Integer.parseInt throw.
   */
  public void switchToDEMRuntimeCompany()
  {
    // still unknow? if so, take it from the user context information
    if (m_currentCompany == null)
    {
      String currentCompany = UserContext.getInstance(getFramework().getCommLib()).getWUCValue("erp", "demsettings", "dataset", "company");  // NOT TRANSLATED
      String companyDesc = UserContext.getInstance(getFramework().getCommLib()).getWUCValue("erp", "demsettings", "dataset", "companyDesc"); // NOT TRANSLATED
      setCurrentCompanyByNumber(Integer.parseInt(currentCompany), companyDesc);
    }
  }

  /**
   * Returns a new snapshot on every call; later company changes do not update it.
   */
  public Company getCurrentCompany()
  {
    return new Company(m_currentCompany, m_currentCompanyDescription);
  }

  public void openCompanyDialog()
  {
    getFramework().startApplication(getId(), getChangeCompanySessionCode(), null);
  }
  /**
   * Stored as "1"/"0" and saved at once, then the title is redrawn through showCompany.
   */
  public void toggleShowCompTitle()
  {
    m_showCompanyInTitle = !m_showCompanyInTitle;
    UserContext uc = UserContext.getInstance(getFramework().getCommLib());
    String value = m_showCompanyInTitle ? "1" : "0";
    uc.setWUCValue("erp", "settings", "options", "show.company", value);
    uc.save();

    m_commShowCompInTitle.select(m_showCompanyInTitle);
    showCompany(m_currentCompany, m_currentCompanyDescription);
  }

  public void toggleShowCurrentViewTitle()
  {
    // Stored as "true"/"false" and saved; only the menu check state is refreshed here.
    m_showCurrentViewInTitle = !m_showCurrentViewInTitle;
    UserContext uc = UserContext.getInstance(getFramework().getCommLib());
    uc.setWUCValue("erp", "settings", "options", "show.current.view", Boolean.toString(m_showCurrentViewInTitle));
    uc.save();

    m_commShowCurrentViewInTitle.select(m_showCurrentViewInTitle);
  }

  public boolean isCompanyShownInTitle()
  {
    return getFramework().getWebtop().inCommonUI() ? false : m_showCompanyInTitle;
  }

  /**
   * The number must be numeric text: "100" becomes 100, and non-numeric text throws.
   */
  public void changeCompany(String defaultc, String defaultDesc)
  {
    setCurrentCompanyByNumber(Integer.parseInt(defaultc), defaultDesc);
  }

  public void changeDatalanguage(String datalangCode, String datalangDesc)
  {
      m_datalangCode = datalangCode;
      m_datalangDesc = datalangDesc;
      showDatalang(datalangCode, datalangDesc );
  }

  public void changeActivity(String a_activityGUID)
  {
    setActivityContext(a_activityGUID);
  }


  /**
   * One event, carrying the title choice, goes to every listener; the shortcuts frame title is
   * updated after them.
   */
  private void showCompany(String a_company, String a_description)
  {

    IShowCompanyListener.ShowCompanyChangeEvent compChangeEvent = new IShowCompanyListener.ShowCompanyChangeEvent(a_company, a_description, isCompanyShownInTitle());
		Enumeration<IShowCompanyListener> listeners = m_companyListeners.elements();
		while(listeners.hasMoreElements())
		{
			IShowCompanyListener listener = listeners.nextElement();
			listener.companyShowChanged(compChangeEvent);
		}
    // update the title of the shortcuts frame as well
    updateShortcutsTitle(compChangeEvent);
  }

  private void updateShortcutsTitle(IShowCompanyListener.ShowCompanyChangeEvent e)
  {
    DockingManager man = getFramework().getDockingManager();
    if (man != null)
    {
      // Only a docked frame named "Shortcuts" is retitled; without a docking manager or that frame
      // nothing happens.
      DockableFrame shortcuts = man.getFrame("Shortcuts"); // NOT TRANSLATED
      if (shortcuts != null)
      {
        String title = getFramework().getResource("WT_SCTITLEBAR.text");  // NOT TRANSLATED
        if (e.doShowInTitle())
          title = title + " [" + e.getCompanyNr() +"]";                   // NOT TRANSLATED
        shortcuts.setTitle(title);
      }
    }
  }

  // invoked from DEM
  public void showDEMCompany(String a_company)
  {
    if (m_erpHomePage != null)
      m_erpHomePage.updateDEMCompanyInStatusBar(a_company);
  }

  /**
   * The description is trimmed, so padded server text still gives "code (description)".
   */
  private void showDatalang(String a_code, String a_description)
    {
      if (m_erpHomePage != null)
           m_erpHomePage.updateDatalangInStatusBar(a_code + " (" + a_description.trim() + ")");
    }

  public void showSystemMessage()
  {
    SystemMessage.getInstance(getFramework()).retrieveSystemMessageNow();
  }

  public void autoSuggestDialog()
  {
    AutoSuggestDialog autoSuggestDialog = new AutoSuggestDialog();
    autoSuggestDialog.showModal();
  }

  /**
   * A missing value gives 7. setAutoSuggestValue deletes the setting for 7 and stores -1 when the
   * feature is off. Non-numeric stored text makes Integer.parseInt throw.
   */
  public int getAutoSuggestValue()
  {
    int maxEntries = DEFAULT_AUTOCOMPLETE_ENTRIES;

    UserContext uc = UserContext.getInstance(getFramework().getCommLib());

    String entries = uc.getWUCValue("erp","BaanERP","autocomplete","max.entries");// NOT TRANSLATED
    if (entries != null)
    {
      maxEntries = Integer.parseInt(entries);
    }
    return maxEntries;
  }

  public void setAutoSuggestValue(int maxEntries)
  {
    UserContext uc = UserContext.getInstance(getFramework().getCommLib());

    // The default is kept by removing the whole fragment, not by storing 7.
    if (maxEntries == DEFAULT_AUTOCOMPLETE_ENTRIES)
    {
      uc.deleteWUCFragment("erp","BaanERP","autocomplete",null);// NOT TRANSLATED
    }
    else
    {
      uc.setWUCValue("erp", "BaanERP", "autocomplete", "max.entries", Integer.toString(maxEntries)); // NOT TRANSLATED
    }

    // Only the count is sent; the warning tells the user that the change takes effect later.
    sendclientInfo(maxEntries);
    ModalDialog.showWarning(getFramework(), getFramework().getResource("WT_AUTOSUGGEST.warning")); // NOT TRANSLATED  
  }

  private void sendclientInfo(int maxEntries)
  {
    sendclientInfo(maxEntries, null, null, null, null);
  }

  /**
   * Null format arguments are left out of the request, so the one-argument overload sends only the
   * count.
   */
  private void sendclientInfo(int maxEntries, String dateFormat, String timeFormat,
                              DecimalFormatSymbols numSymbols, String windowsTimeZone)
  {
    Request request = getFramework().getCommLib().createRequest("DataServlet", "erp"); // NOT TRANSLATED
    request.setArg("method", "setClientInfo"); // NOT TRANSLATED
    request.setArg("value", Integer.toString(maxEntries)); // NOT TRANSLATED

    if (dateFormat != null)
      request.setArg("dateformat", dateFormat);
    if (timeFormat != null)
      request.setArg("timeformat", timeFormat);
    if (numSymbols != null)
    {
      request.setArg("numdecimalsymbol", "" + numSymbols.getDecimalSeparator());
      request.setArg("numthousandsymbol", "" + numSymbols.getGroupingSeparator());
    }
    if (windowsTimeZone != null)
      request.setArg("timezone", windowsTimeZone);

    if (getFramework().getWebtop() != null)
      request.setArg("commonui", String.valueOf(getFramework().getWebtop().inCommonUI())); // NOT TRANSLATED

    // Only common UI uses the reply, and it reads the filter information from it.
    InvokeLater r = new InvokeLater()
    {
      public void run()
      {
        handleFilterInfo(m_response);
      }
    };

    // in Common UI the filter information is taken from the response to this request
    if (getFramework().getWebtop().inCommonUI())
      request.send(false, false, false, r);
    else
      request.send(false, false, false, null);
  }
  
  /**
   * Follows filter.info, then USERINFO, then FILTER; a missing step anywhere leaves the
   * framework's filter setup unchanged.
   */
  private void handleFilterInfo(Response a_response)
  {
    XMLElement userinfoXMLElement = null;
    XMLElement filterXMLElement = null;

    if (a_response != null && a_response.getArg("filter.info") != null)
    {
      XMLElement responseXMLElement = a_response.getArgAsElt("filter.info"); // NOT TRANSLATED
      if (responseXMLElement != null )
       userinfoXMLElement = getXMLElement(responseXMLElement, "USERINFO"); // NOT TRANSLATED

      if (userinfoXMLElement != null )
       filterXMLElement = getXMLElement(userinfoXMLElement, "FILTER"); // NOT TRANSLATED

      if (filterXMLElement != null )
       parseFilterElement(filterXMLElement.getChildren());
    }
  }
 

  /**
   * Matches case-insensitively; when several children match, the last one wins. Returns null when
   * none matches.
   */
  private XMLElement getXMLElement(XMLElement xmlElement, String elementName)
  {
    XMLElement elementChildren = null;
    List<XMLElement> elementsList = xmlElement.getChildren();

    for (XMLElement element : elementsList)
    {
     if (elementName.equalsIgnoreCase(element.getName()))
      elementChildren = element;
    } 
    return elementChildren;
  }


  /**
   * OPERATORS is matched regardless of case, while FIELDTYPE must be upper case. A field type is
   * registered only with a non-empty TYPE and at least one operator ID.
   */
  private void parseFilterElement(List<XMLElement> element)
  {
     Framework framework = getFramework();

     List<XMLElement> opElements;
     String fieldType;
     
     for (XMLElement filterElement : element)
     {
        String name = filterElement.getName();

        if ("OPERATORS".equalsIgnoreCase(name) ) // NOT TRANSLATED
        {
          opElements = filterElement.getChildren();
          if (opElements != null)
             createFilterOperators(opElements);
        }
        if ("FIELDTYPE".equals(name) ) // NOT TRANSLATED
        {
         fieldType = filterElement.getStringAttribute("TYPE"); // NOT TRANSLATED
         opElements = filterElement.getChildren();
         if (opElements != null && !"".equals(fieldType))
         {
            Vector<String> operators = createFiledTypes(opElements);

            if (operators != null && operators.size() > 0 && !"".equals(fieldType))
              framework.addFieldType(fieldType, operators);
         }
        }
      }
   }
 

  /**
   * Registers each "O" child whose ID and DESC are both non-empty.
   */
  private void createFilterOperators(List<XMLElement> operators)
  {
    Framework framework = getFramework();
    String id, description;
    
    for ( XMLElement operator : operators)
    {
      String name = operator.getName();
      if ("O".equalsIgnoreCase(name) ) // NOT TRANSLATED
      {
        id = operator.getStringAttribute("ID"); // NOT TRANSLATED
        description = operator.getStringAttribute("DESC"); // NOT TRANSLATED
        if (!"".equals(id) && !"".equals(description))
          framework.addFilterOperator(id, description);
      }
    }
  }
  
  
  /**
   * Collects the IDs of "O" children in document order, leaving out empty ones; the result may be
   * empty but is never null.
   */
  private Vector<String> createFiledTypes(List<XMLElement> operators)
  {
    Vector<String> operatorsId = new Vector<String>();
    String id;
    
    for ( XMLElement operator : operators)
    {
      String name = operator.getName();
      
      if ("O".equalsIgnoreCase(name) ) // NOT TRANSLATED
      {
        id = operator.getStringAttribute("ID"); // NOT TRANSLATED
        if (!"".equals(id))
          operatorsId.add(id);
      }
    }
    return operatorsId;
  }

  public int getVersion()
  {
    return m_erpVersion;
  }

  public int getERPVersion()
  {
    return m_erpVersion;
  }

  /**
   * The predicates below compare the numbering 1..4 from getBackendInfo, so an unrecognized server
   * still counts as version 2.
   */
  public boolean isERPVersionBaanIV()
  {
    return m_erpVersion == 1;
  }
  /** True if this ERP version does not support major new features of Corelli */
  public boolean isERPVersionCorelliOrOlder()
  {
    return m_erpVersion <= 2;
  }
  public boolean isERPVersionCorelli()
  {
    return m_erpVersion == 2;
  }
  public boolean isERPVersionReger()
  {
    return m_erpVersion == 3;
  }
  
  public boolean isERPVersionGemini()
  {
    return m_erpVersion == 4;
  }
  
  public boolean isERPVersionGeminiOrLater()
  {
    return m_erpVersion >= 4;
  }

  /**
   * True only when getBackendInfo received a non-empty package combination.
   */
  public final boolean isValid()
  {
    return m_packageCombination != null && ! m_packageCombination.equals(""); // NOT TRANSLATED
  }

  public final String getPackageCombination()
  {
    return m_packageCombination;
  }

  public String getDatalanguageCode()
    {
        return m_datalangCode;
    }

  // for help support
  public String[] getHelpId(String a_sessionCode, String a_fieldName)
  {
    // Codes under six characters have no help ID.
    if (a_sessionCode == null || a_sessionCode.length() < 6)
      return null;

    // A field adds "^field" with any ".segment." part cut off, so "fld.segment.x" becomes "^fld".
    if (a_fieldName != null && ! a_fieldName.equals("") ) // NOT TRANSLATED
    {
      // be sure that we will return the external form of the help id
      // containing the name of the field.
      // remove the segment attribute as it's designed for the eBOKS searcher
      int index = a_fieldName.indexOf(".segment."); // NOT TRANSLATED
      if (index != -1)
        a_fieldName = a_fieldName.substring(0, index);

      a_sessionCode += "^" + a_fieldName; // NOT TRANSLATED
    }

    // The first two characters are the package and the next three the module; module "con" becomes
    // "conn". Code "abcde1234m000" gives the path "ab/cde/abcde1234m000" after the fixed prefix.
    String packag = a_sessionCode.substring(0, 2);
    String module = a_sessionCode.substring(2, 5);
    if (module.equals("con")) // CON-->CONN
      module = "conn"; // NOT TRANSLATED

    String helpid = "/baanerp/" + packag + "/" + module + "/" + a_sessionCode; // NOT TRANSLATED

    // add on version info too
    String packageVersion = getPackageVersion(packag);

    // strip out the final dash and what follows it
    int index = helpid.lastIndexOf('-');
    // Everything from the last '-' onward is removed from the help path.
    if (index != -1)
      helpid = helpid.substring(0,index);

    return new String[] {helpid, packageVersion};
  }

  /**
   * Cached per package. Version 2 uses one value for "tt" and another for every other package,
   * version 1 uses a fixed value, and newer servers are asked. A missing reply caches "noversion".
   */
  public String getPackageVersion(String a_package)
  {
    if(m_packageVersions == null)
    {
      m_packageVersions = new Hashtable<String,String>();
    }
    
    String packageVersion = m_packageVersions.get(a_package);
    
    if(packageVersion == null)
    {
      if(isERPVersionCorelli())
      {
        if(a_package.equals("tt"))
        {
          packageVersion = "71a";
        }
        else
        {
          packageVersion = "B50c";
        }
      }
      else if (isERPVersionBaanIV())
      {
        // all packages on 40c
        packageVersion = "B40c";
      }
      else
      { // ask backend for info
        Request request = new Request(getFramework(), "DataServlet", "erp"); // NOT TRANSLATED
        request.setArg("method", "getPackageVersion"); // NOT TRANSLATED
        request.setArg("package", a_package); // NOT TRANSLATED
        Response response = null;

        // On the event dispatch thread the request runs on the response-handling thread instead,
        // and this thread yields up to 1000 times waiting for it. If it is not done by then, the
        // response stays null and "noversion" is cached.
        if (SwingUtilities.isEventDispatchThread())
        {
        	final Response[] responseArray = { null };
        	final boolean[] readyStatus = { false };
        	Runnable r = new Runnable()
          {
        		public void run()
        		{
        			responseArray[0] = request.send();
        			readyStatus[0] = true;
        		}
          };
          getFramework().getCommLib().getResponseHandleThread().addRunnable(r);

          int count = 0;
          while (!readyStatus[0] && count < 1000)
          {
            // can't issue a new request in the AWT thread, so wait
            count++;
            Thread.yield();
          }

          response = responseArray[0];
        }
        else
        {
        	response = request.send();
        }

      	if(response == null)
        {
          packageVersion = "noversion";
        }
        else
        {
          packageVersion = response.getArg("packageVersion"); // NOT TRANSLATED
        }
      }
      
      // Every answer is cached, so each package is looked up at most once per backend.
      m_packageVersions.put(a_package, packageVersion);
    }
    
    return packageVersion;
  }

  public final SessionList buildSessionList(XMLElement aXML)
  {
    return SessionBuilder.build(this, aXML);
  }

  public String getDefaultType()
  {
    return "session"; // NOT TRANSLATED
  }

  public void sync(String a_node)
  {
  }

  public boolean hasHelp()
  {
    return true;
  }

  public String getActiveSessionID()
  {
    return m_activeSessionID;
  }

  public void setActiveSessionID(String a_id)
  {
    m_activeSessionID = a_id;
  }
  
  public boolean isBusy()
  {
    return getFramework().getBusy();
  }

  public boolean isSystemMessageAllowed()
  {
    return m_systemMessageAllowed;
  }
  
  public String getMessageMode()
  {
    return m_messageMode;
  }
  
  public void setMessageMode(String a_messageMode)
  {
    m_messageMode = a_messageMode;
  }
  
  /*==========================================================================
   * Preload images for performance increase.
   *==========================================================================*/
  public void preLoadImages()
  {
    // Loads the icons into the resource cache ahead of use; in bidirectional mode the mirrored
    // return icons are loaded instead.
    ResourceFactory.makeIcon("erp/client/icons/baan_help16.gif");       // NOT TRANSLATED
    ResourceFactory.makeIcon("erp/client/icons/baan_help16_mo.gif");    // NOT TRANSLATED
    ResourceFactory.makeIcon("erp/client/icons/baan_help32.gif");       // NOT TRANSLATED
    ResourceFactory.makeIcon("erp/client/icons/baan_help32_mo.gif");    // NOT TRANSLATED
    ResourceFactory.makeIcon("erp/client/icons/baan_ses32.gif");        // NOT TRANSLATED
    ResourceFactory.makeIcon("erp/client/icons/baan_ses32_mo.gif");     // NOT TRANSLATED
    ResourceFactory.makeIcon("erp/client/icons/folder16.gif");          // NOT TRANSLATED
    ResourceFactory.makeIcon("erp/client/icons/folder16_mo.gif");       // NOT TRANSLATED
    ResourceFactory.makeIcon("erp/client/icons/folder16_open.gif");     // NOT TRANSLATED
    ResourceFactory.makeIcon("erp/client/icons/folder32.gif");          // NOT TRANSLATED
    ResourceFactory.makeIcon("erp/client/icons/folder32_mo.gif");       // NOT TRANSLATED
    ResourceFactory.makeIcon("erp/client/icons/home.gif");              // NOT TRANSLATED
    ResourceFactory.makeIcon("erp/client/icons/next.gif");              // NOT TRANSLATED
    ResourceFactory.makeIcon("erp/client/icons/previous.gif");          // NOT TRANSLATED
    if (getFramework().isInBidiMode())
    {
      ResourceFactory.makeIcon("erp/client/icons/returnfrombrowse_bidi.gif");       // NOT TRANSLATED
      ResourceFactory.makeIcon("erp/client/icons/returnfrombrowse_bidi_mo.gif");      // NOT TRANSLATED
    }
    else
    {
      ResourceFactory.makeIcon("erp/client/icons/returnfrombrowse.gif");       // NOT TRANSLATED
      ResourceFactory.makeIcon("erp/client/icons/returnfrombrowse_mo.gif");       // NOT TRANSLATED
    }
    ResourceFactory.makeIcon("erp/client/icons/tabs/tabs-customize.gif");    // NOT TRANSLATED
    ResourceFactory.makeIcon("erp/client/icons/tabs/tabs-customize_di.gif"); // NOT TRANSLATED
    ResourceFactory.makeIcon("erp/client/icons/tabs/tabs-customize_md.gif"); // NOT TRANSLATED
    ResourceFactory.makeIcon("erp/client/icons/tabs/tabs-customize_mo.gif"); // NOT TRANSLATED
    ResourceFactory.makeIcon("erp/client/icons/tabs/tabs-zoom.gif");         // NOT TRANSLATED

    ResourceFactory.makeIcon("webtop/client/icons/actions/copydata.gif");       // NOT TRANSLATED
  }

  /**
   * Runs only while the command is hidden, so repeated calls after a DEM company change send no
   * further request.
   */
  public void setChangeCompanyCommand()
  {
    if ( ! m_changeCompany.isVisible() )
    {
      // only deal with this if it is currently not visible -> this saves further requests after demo company change
      m_changeCompany.show();
      // The permission check runs only when DEM is visible and no visible "erp" backend exists. An
      // empty stored company leaves the command shown with its current enabled state.
      boolean erpBackend = ( getFramework().getBackend("erp") != null ) && ( ! getFramework().getBackend("erp").isHidden() );  // NOT TRANSLATED
      if ( isDemEnabled() && ( ! erpBackend ) )
      {
        String cmcomp = UserContext.getInstance(getFramework().getCommLib()).getWUCValue("erp", "demsettings", "dataset", "cm.company"); // NOT TRANSLATED
        if ( StringUtil.isEmpty(cmcomp) ) return;

        Request request = getFramework().getCommLib().createRequest("DataServlet", "dem"); // NOT TRANSLATED
        request.setArg("method", "allowedToChangeCompany"); // NOT TRANSLATED
        request.setArg("cm.company", cmcomp);  // NOT TRANSLATED

        Response res = request.send();
        if ( res != null )
        {
          m_changeCompany.enable("true".equals(res.getArg("allowed")));  // NOT TRANSLATED
        }
      }
    }
  }

  /**
   * Sends the activity asynchronously; a non-empty "errMess" shows an error, otherwise a
   * confirmation, and with no reply nothing is shown.
   */
  public void setActivityContext(String a_activityGUID)
  {
    Request request = getFramework().getCommLib().createRequest("DataServlet", "erp"); // NOT TRANSLATED
    request.setArg("method", "setActivityContext"); // NOT TRANSLATED
    request.setArg("value", a_activityGUID); // NOT TRANSLATED

    InvokeLater r = new InvokeLater()
    {
      public void run()
      {
        String title = getFramework().getResource("WT_ACTIVITY.text");
        if ( m_response != null )
        {
          if ((m_response.getArg("errMess") != null) && !"".equals(m_response.getArg("errMess")))   // NOT TRANSLATED
          {
            ModalDialog.showError(getFramework(), getFramework().getResource("WT_ACTIVITY_SET_ERROR"), title, m_response.getArg("errMess")); // NOT TRANSLATED
          }
          else
          {
            ModalDialog.showInfo(getFramework(), getFramework().getResource("WT_ACTIVITY_SET"), title); // NOT TRANSLATED
          }
        }
      }
    };
    request.send(r);
  }

  /**
   * Starts the debug session, which isRunProgramAllowed lets through even when running programs is
   * not allowed.
   */
  public void debug()
  {
    getFramework().startApplication("erp", "ttstpbshdebug", null); // NOT TRANSLATED
  }

  public void trace()
  {
    Tracer.getInstance().enable();
  }
  
  /**
   * Reads the user's settings on every call and pushes them into the framework before it builds
   * the menu, so the framework state matches the check marks.
   */
  public FormCommand[] getOptionsMenu()
  {
    Command debug = new Command(this, "debug");                  // NOT TRANSLATED
    debug.setText(getFramework().getResource("CMD_OPTIONS.ERP.debugbshell"));       // NOT TRANSLATED

    Command trace = new Command(this, "trace");                  // NOT TRANSLATED
    trace.setText(getFramework().getResource("CMD_OPTIONS.ERP.trace"));      // NOT TRANSLATED

    Command mouseOverInGrid = new Command(getFramework(), "WT_MOUSE_OVER_IN_GRID", null, null, null);         // NOT TRANSLATED
    mouseOverInGrid.setExecutable(getFramework(), "toggleMouseOverInGrid", new Object[] {mouseOverInGrid});      // NOT TRANSLATED
    String mouseOver = UserContext.getInstance(getFramework().getCommLib()).getWUCValue("webtop", "framework", "options", "mouse.over.in.grid"); // NOT TRANSLATED
    // Mouse-over in grids is on unless "0" is stored, while a new window needs an explicit "1".
    boolean mo = !"0".equals(mouseOver);                                                               // NOT TRANSLATED
    getFramework().setMouseOverInGrid(mo);
    mouseOverInGrid.select(mo);

    Command newWindow = new Command(getFramework(), "WT_NEW_WINDOW", null, null, null);         // NOT TRANSLATED
    newWindow.setExecutable(getFramework(), "toggleNewWindow", new Object[] {newWindow});          // NOT TRANSLATED
    String nw = UserContext.getInstance(getFramework().getCommLib()).getWUCValue("webtop", "framework", "options", "new.window");  // NOT TRANSLATED
    boolean newwin = "1".equals(nw);                                                                                                   // NOT TRANSLATED
    getFramework().setNewWindow(newwin);
    newWindow.select(newwin);

    FormCommand[] options;

    // From version 4 on the menu carries keyed commands and more options; older servers get a
    // short fixed list.
    if ( isERPVersionGeminiOrLater() )
    {

    Command showMandatoryFields = new Command(getFramework(), "WT_SHOW_MANDATORY", null, null, null);
    showMandatoryFields.setExecutable(getFramework(), "toggleMandatoryFieldIndication",
                                                       new Object[] {showMandatoryFields});

    // setup userOptions
    String showMandatoryFieldsWUC = UserContext.getInstance(getFramework().getCommLib()).getWUCValue("webtop",
                                                                                             "framework",
                                                                                             "options",
                                                                                             "mandatory.indication");
    // Mandatory-field marking is on only when "1" is stored.
    boolean showMandatoryIndication = "1".equals(showMandatoryFieldsWUC);

    getFramework().setShowMandatoryFieldIndication(showMandatoryIndication);
    showMandatoryFields.select(showMandatoryIndication);

    if (supportsMessageMode())
        m_selectMessageMode.select("2".equals(getMessageMode()));

    List<FormCommand> optionCommands = new ArrayList<FormCommand>();
	optionCommands.add(new FormCommand(m_changeCompany, 0, "change.company"));
    // Null in common UI, where the show-company option is left out.
    if (m_commShowCompInTitle != null)
    	optionCommands.add(new FormCommand(m_commShowCompInTitle, 2, "show.company.in.title"));
    if (m_isShowCurrentViewOptionRequired)
        optionCommands.add(new FormCommand(m_commShowCurrentViewInTitle, 2, "show.current.view.in.title"));
    optionCommands.add(new FormCommand(m_changeDatalanguage, 0, "change.data.language"));
	optionCommands.add(new FormCommand(m_selectActivity, 0, "select.activity"));
    optionCommands.add(new FormCommand(m_showSystemMsg, 0, "show.system.msg"));
    optionCommands.add(new FormCommand(showMandatoryFields, 2, "show.mandatory.fields"));
    optionCommands.add(new FormCommand(m_selectMessageMode, 2, "select.message.mode"));
    optionCommands.add(new FormCommand(m_autoSuggest, 0, "auto.suggest"));
    optionCommands.add(new FormCommand(mouseOverInGrid, 2, "mouse.over.in.grid"));
    optionCommands.add(new FormCommand(newWindow, 2, "new.window"));
    // An empty FormCommand separates the user options from debug and trace.
    optionCommands.add(new FormCommand());
    optionCommands.add(new FormCommand(debug, 0, "debug"));
    optionCommands.add(new FormCommand(trace, 0, "trace"));
    options = optionCommands.toArray(new FormCommand[optionCommands.size()]);
  }
    else
  options = new FormCommand[]
                          {
        new FormCommand(m_changeCompany),
        new FormCommand(m_changeDatalanguage),
                            new FormCommand(m_showSystemMsg),
        new FormCommand(mouseOverInGrid, 2),
        new FormCommand(newWindow, 2),
        new FormCommand(),
        new FormCommand(debug),
        new FormCommand(trace),
    		  };

    // These options are appended after the options of the base class.
    return concatenateOptions(super.getOptionsMenu(), options);
  }



  public boolean maximizedOverviewSessions()
  {
    return true;
  }

  private static final String DIAGNOSTICS_FORMCODE = "diagnostics"; // NOT TRANSLATED
  private static final String ENVIRONMENTS_FORMCODE = "environments"; // NOT TRANSLATED
  private static final String COMPANYSETTINGS_FORMCODE = "companySettings";     // NOT TRANSLATED
  private static final String AUTO_COMPLETE_FORMCODE = "autocomplete";  // NOT TRANSLATED
  private static final String PRINT_FORMCODE = "print"; // NOT TRANSLATED

    // SMARTLINKS
  private static final String SMARTLINKS_FORMCODE = "smartlinks"; // NOT TRANSLATED
  private static final String HELP_CONTENT_FORMCODE = "helpContent";      // NOT TRANSLATED
  private static final String OFFLINE_CACHE_FORMCODE = "offlineCache";  // NOT TRANSLATED
  private static final String ONLINE_CACHE_FORMCODE = "onlineCache";  // NOT TRANSLATED
  private static final String DELETE_CACHE_FORMCODE = "deleteCache";  // NOT TRANSLATED
  private static final String REPORTVIEWER_FORMCODE = "reportviewer";  // NOT TRANSLATED
  private static final String HPEXPORT_FORMCODE = "homepageExport";  // NOT TRANSLATED
  private static final String HPIMPORT_FORMCODE = "homepageImport";  // NOT TRANSLATED

  private static final String CLEAN_ACTIVITIES_FORMCODE = "cleanActivities"; // NOT TRANSLATED
  private static final String LOGICAL_IDS_MAPPING_FORMCODE = "logicalIdMapping";  //Logical-Id Mapping
  private static final String SYNCHRONIZER_FORMCODE = "synchronizerController"; // NOT TRANSLATED

  /**
   * Maps each admin form code to its form; an unknown code returns null.
   */
  public AbstractFormWidget createAdminForm(String a_formCode, Hashtable a_nameValues, int a_formId)
  {
    Object o = null;
    String base = getFramework().getCommLib().getWebtopBaseUrl() + "servlet/"; // NOT TRANSLATED

    if(a_formCode.equals(ENVIRONMENTS_FORMCODE))
    {
      o = new EnvironmentsForm(this, a_formCode);
    }
    else if(a_formCode.equals(DIAGNOSTICS_FORMCODE))
    {
      String urlString = base + DIAGNOSTICS_SERVLET;
      try
      {
        // If the diagnostics form cannot be built, the same servlet URL opens in a plain internet
        // form.
        o = new DiagnosticsForm(this, urlString, DIAGNOSTICS_FORMLABEL);
      }
      catch ( Exception ex )
      {
        ex.printStackTrace();
        o = new InternetForm(this, urlString, DIAGNOSTICS_FORMLABEL);
      }
    }
    else if(a_formCode.equals(COMPANYSETTINGS_FORMCODE))
    {
      o = new CompanyColorsForm(this, a_formCode);
    }
    else if(a_formCode.equals(SMARTLINKS_FORMCODE))
    {
      o = new SmartLinksForm(this, a_formCode);
    }
    else if(a_formCode.equals(AUTO_COMPLETE_FORMCODE))
    {
      o = new AutoCompleteForm(this, a_formCode);
    }
    else if(a_formCode.equals(PRINT_FORMCODE))
    {
      String urlString = base + REPORT_SERVLET;
      new InternetForm(this, urlString, REPORT_FORMLABEL);
      try
      {
        o = new PrintToDisplayForm(this, a_formCode);
      }
      catch ( Exception ex )
      {
        ex.printStackTrace();
        o = new InternetForm(this, urlString, REPORT_FORMLABEL);
      }
    }
    else if(a_formCode.equals(HELP_CONTENT_FORMCODE))
    {
      o = new HelpContentForm(this, a_formCode);
    }
    else if(a_formCode.equals(OFFLINE_CACHE_FORMCODE))
    {
      o = new NewOfflineCacheForm(this, a_formCode);
    }
    else if(a_formCode.equals(ONLINE_CACHE_FORMCODE))
    {
      o = new NewOnlineCacheForm(this, a_formCode);
    }
    else if(a_formCode.equals(DELETE_CACHE_FORMCODE))
    {
      o = new DeleteCacheForm(this, a_formCode);
    }
    else if(a_formCode.equals(REPORTVIEWER_FORMCODE))
    {
      o = new ReportviewerForm(this, a_formCode);
    }
    else if(a_formCode.equals(HPEXPORT_FORMCODE))
    {
      o = new HomepageExportForm(this, a_formCode);
    }
    else if(a_formCode.equals(HPIMPORT_FORMCODE))
    {
      o = new HomepageImportForm(this, a_formCode);
    }
    else if(a_formCode.equals(CLEAN_ACTIVITIES_FORMCODE))
    {
      o = new CleanActivitiesForm(this, a_formCode);
    }
    //Logical-Id Mapping
    else if(a_formCode.equals(LOGICAL_IDS_MAPPING_FORMCODE))
    {
      o = new LogicalIdMappingForm(this, a_formCode);
    }
    else if(a_formCode.equals(SYNCHRONIZER_FORMCODE))
    {
      o = new SynchronizerForm(this, a_formCode);
    }

    return (AbstractFormWidget)o;
  }

  /**
   * Lower-cased with the English locale so that class names and navigation keys do not change with
   * the user's locale.
   */
  public String getBse()
  {
      return m_bse.toLowerCase(Locale.ENGLISH);
  }

    /**
     * @param a_bse
     */
  public void setBse(String a_bse)
  {
      m_bse = a_bse;
  }

  public String getBshellCommand()
  {
    return m_bshellCommand;
  }
  
  public String getEnvironmentName()
  {
    return m_environment;
  }

  public String getHostname()
  {
      return m_hostname.toLowerCase(Locale.ENGLISH);
  }

    /**
     * @param a_hostname
     */
    public void setHostname(String a_hostname)
    {
        m_hostname = a_hostname;
    }

  /**
   * Startup sessions are fetched synchronously and handed to the SessionManager; the company is
   * shown whether or not they are supported.
   */
  public void processStartupInfo()
  {
  	if (m_supportsStartupSessions)
  	{
      Request startupSessionRequest = getFramework().getCommLib().createRequest("DataServlet", "erp"); // NOT TRANSLATED
      startupSessionRequest.setArg("method", "getStartupSessions");        // NOT TRANSLATED
      Response startupResponse = startupSessionRequest.send();
      if (startupResponse != null)
      {
        SessionList startupSessionList = buildSessionList(startupResponse.getArgAsElt("callResult")); // NOT TRANSLATED
        m_sessionManager.handleSessionList(startupSessionList);
      }
  	}

    // Show company after the startup sessions are handled
    showCompany(m_currentCompany, m_currentCompanyDescription);
  }

    public void startChangeDataLanguage()
    {
      getFramework().startApplication(getId(), "ttdsk2006m000", null); // NOT TRANSLATED
    }
	
	public void openSelectActivity()
    {
      getFramework().startApplication(getId(), "ttadv1123m000", null); // NOT TRANSLATED
    }

    /**
     * Switches between "1" and "2"; any other stored mode switches to "2". The reply decides the
     * mode that is actually stored.
     */
    public void startChangeMessageMode()
    {
      Request request = getFramework().getCommLib().createRequest("DataServlet", "erp"); // NOT TRANSLATED
      request.setArg("method", "setMessageMode"); // NOT TRANSLATED
      String NewMessageMode = "1".equals(getMessageMode()) ? "2" : "1"; // NOT TRANSLATED
      request.setArg("value", NewMessageMode); // NOT TRANSLATED
  
      InvokeLater r = new InvokeLater()
        {
          public void run()
          {
          	if ( m_response != null )
          	{
          	  // A returned "msg.mode" is stored and any message is shown as a warning; without it
          	  // the message, or a fixed text, is shown as an error.
          	  if ( m_response.getArg("msg.mode") != null ) // Current Message Mode as a digit // NOT TRANSLATED
          	  {
                setMessageMode(m_response.getArg("msg.mode")); // NOT TRANSLATED
                if (m_response.getArg("out.mess") != null )
                  ModalDialog.showWarning(getFramework(), m_response.getArg("out.mess")); // No Translation option possible // NOT TRANSLATED
          	  }
          	  else
          	  {
                if (m_response.getArg("out.mess") != null )
                  ModalDialog.showError(getFramework(), m_response.getArg("out.mess")); // No Translation option possible  // NOT TRANSLATED
                else
                  ModalDialog.showError(getFramework(), "ERROR DURING CHANGE OF MESSAGE MODE");

              }
            }
            // The menu check is synchronized in every case, including when no reply arrived.
            m_selectMessageMode.select("2".equals(getMessageMode()));
          }
        };
      request.send(r);
    }
    
  public boolean allowsHomepageCreation()
  {
    return isERPVersionGeminiOrLater();
  }

  public boolean supportsPredefinedHomepagePanes()
  {
    return isERPVersionGeminiOrLater();
  }

  /**
   * Three homepage pane types map to server methods that do not throw on an empty result; any
   * other type gives null.
   */
  public XMLElement getPredefinedHomepagePanes(String a_type)
  {
    if( "HOMEPAGE_WORKLOAD".equals(a_type))    
        return getXmlElementFromMethod("otcmcsdll8000.get.available.workload.panes", false);  // NOT TRANSLATED
    else if( "HOMEPAGE_ALERT".equals(a_type))
        return getXmlElementFromMethod("otcmcsdll8000.get.available.alert.panes", false);  // NOT TRANSLATED
    else if( "HOMEPAGE_REPORT".equals(a_type))
        return getXmlElementFromMethod("otcmcsdll8000.get.available.report.panes", false);  // NOT TRANSLATED
    return null;
  }

  public XMLElement getXmlElementFromMethod(String a_method)
  {
    return getXmlElementFromMethod(a_method, true);
  }

  // a_throwException tells whether an exception is thrown if the given method returned no result
  public XMLElement getXmlElementFromMethod(String a_method, boolean a_throwException)
  {
    // "throwException" is sent as text, and the element is read from "xmlElement" in the reply.
    Request request = new Request(getFramework(), "DataServlet", "erp"); // NOT TRANSLATED
    request.setArg("method", "getXmlElementFromMethod"); // NOT TRANSLATED
    request.setArg("dllcall", a_method);                     // NOT TRANSLATED
    request.setArg("throwException", a_throwException ? "true" : "false");
    return request.send().getArgAsElt("xmlElement"); // NOT TRANSLATED
  }

  /**
   * Runs a server call that returns sessions; send throws on error replies and returns null when
   * there is no response.
   */
  public SessionList doDllCall(String a_dllCall, String a_id, String a_amount, String a_additionalInfo)
  {
    Request request = new Request(getFramework(), "DataServlet", "erp"); // NOT TRANSLATED
    request.setArg("method", "dllcall"); // NOT TRANSLATED
    request.setArg("dllcall", a_dllCall); // NOT TRANSLATED
    request.setArg("id", a_id);           // NOT TRANSLATED
    if (a_amount != null)
      request.setArg("amount", a_amount); // NOT TRANSLATED
    if (a_additionalInfo != null)
      request.setArg("additionalInfo", a_additionalInfo); // NOT TRANSLATED

    return send(request);
  }

  /**
   * "hasValue" is sent only for a non-null value, while "value" itself is always set. Alert counts
   * use the same request.
   */
  public XMLElement getWorkLoadCount(String a_id, String a_dllCall, String a_value, String a_type, XMLElement a_additionalInfo)
  {
    Request request = new Request(getFramework(), "DataServlet", "erp"); // NOT TRANSLATED
    request.setArg("method", "retrieveCount"); // NOT TRANSLATED
    request.setArg("function", a_dllCall); // NOT TRANSLATED
    request.setArg("id", a_id);            // NOT TRANSLATED
    if (a_value != null)                   // NOT TRANSLATED
      request.setArg("hasValue", "true");  // NOT TRANSLATED
    if (a_additionalInfo != null)
    {
      request.setArg("additionalInfo", a_additionalInfo.toPrettyString(true));
    }
    request.setArg("value", a_value);      // NOT TRANSLATED
    request.setArg("type", a_type);        // NOT TRANSLATED
    return request.send().getArgAsElt("result"); // NOT TRANSLATED
  }

  public XMLElement getAlertCount(String a_id, String a_dllCall, String a_value, String a_type, XMLElement a_additionalInfo)
  {
    return getWorkLoadCount(a_id, a_dllCall, a_value, a_type, a_additionalInfo);
  }

  /**
   * The request element is sent as text, and the "response" element of the reply is returned.
   */
  public XMLElement executeBdeCall(String a_bde, String a_method, XMLElement a_request)
  {
    Request request = new Request(getFramework(), "DataServlet", "erp"); // NOT TRANSLATED
    request.setArg("method", "bdecall");      // NOT TRANSLATED
    request.setArg("bde", a_bde);             // NOT TRANSLATED
    request.setArg("bdemethod", a_method);    // NOT TRANSLATED
    request.setArg("request", a_request.toString());  // NOT TRANSLATED
    return request.send().getArgAsElt("response"); // NOT TRANSLATED
  }

  /**
   * Each form gets onBeforeClose before close, and the loop runs over a clone of the form list.
   */
  public void closeAllForms()
  {
    Vector<AbstractFormWidget> closeForms = new Vector<AbstractFormWidget>();
    closeForms = (Vector)getBackendForms().clone();

    for ( AbstractFormWidget closeForm : closeForms )
    {
      closeForm.onBeforeClose();
      closeForm.close();
    }
  }

  public SimpleDateFormat getBackendDateFormat()
  {
    return m_backEndFormat;
  }

  /**
   * Writes seven elements in a fixed order without a root element, so the caller supplies the
   * enclosing element.
   */
  public void writeHeaderData(Writer writer) throws IOException
  {
    writer.write("<backend>");               // NOT TRANSLATED
    writer.write(getId());
    writer.write("</backend>");              // NOT TRANSLATED
    writer.write("<hostname>");              // NOT TRANSLATED
    writer.write(getHostname());
    writer.write("</hostname>");             // NOT TRANSLATED
    writer.write("<user>");                  // NOT TRANSLATED
    writer.write(getUser());
    writer.write("</user>");                 // NOT TRANSLATED
    writer.write("<bse>");                   // NOT TRANSLATED
    writer.write(getBse());
    writer.write("</bse>");                  // NOT TRANSLATED
    writer.write("<packageCombination>");    // NOT TRANSLATED
    writer.write(getPackageCombination());
    writer.write("</packageCombination>");   // NOT TRANSLATED
    writer.write("<language>");              // NOT TRANSLATED
    writer.write(getLanguageNumber());
    writer.write("</language>");             // NOT TRANSLATED
    writer.write("<startupMenu>");           // NOT TRANSLATED
    writer.write(getCurrentStartupMenu());
    writer.write("</startupMenu>");          // NOT TRANSLATED
  }

  /**
   * Builds "Menu_" plus the ID, user, host, BSE, package combination and language, each joined by
   * "_". The host and BSE are lower-cased, so differences in letter case give the same key.
   */
  public String getNavigationKey(boolean duringLoad)
  {
    String key = "Menu_";     // NOT TRANSLATED
    key += getId()+"_";
    key += getUser()+"_";
    key += getHostname()+"_";
    key += getBse()+"_";
    key += getPackageCombination()+"_";
    key += getLanguageNumber();
    return key;
  }

  /**
   * Without a node provider the startup menu is written as "".
   */
  private String getCurrentStartupMenu()
  {
    if (getNodeProvider() != null)
      return getNodeProvider().getMenuId();

    return "";
  }

  /**
   * Any failure while reading the user context gives "".
   */
  private String getUser()
  {
    try
    {
      UserContext uc = UserContext.getInstance(getFramework().getCommLib());
      return uc.getUserName();
    }
    catch(Exception e)
    {
      return "";
    }
  }
  private String getPreviousLogin()
  {
      return m_prevLogin;
  }

  /**
   * Six slots. Without a tenant: environment, host, BSE, shell name and shell command, plus the
   * previous login when known. With a tenant only the environment, the tenant and optionally the
   * login are filled, and the remaining slots stay null.
   */
  public String[] getAboutInfo()
  {
    String[] info = new String[6];

    int row = 0;
    info[row++] = getFramework().getResource("WT_ABOUT.environment") + ":\t" + getEnvironmentName();
    
    if(StringUtil.isEmpty(m_tenant))
    {
        info[row++] = getFramework().getResource("WT_ABOUT.hostname") + ":\t" + getHostname();
        info[row++] = getFramework().getResource("WT_ABOUT.bse") + ":\t" + getBse();
        info[row++] = getFramework().getResource("WT_ABOUT.bshellname") + ":\t" + getBshellName();
        info[row++] = getFramework().getResource("WT_ABOUT.bshellcommand") + ":\t" + getBshellCommand();
    }
    else
    {
        info[row++] = getFramework().getResource("WT_ABOUT.tenant") + ":\t" + m_tenant;
    }
    
    if ( StringUtil.notEmpty(getPreviousLogin()) )
        info[row++] = getFramework().getResource("WT_ABOUT.previouslogin") + ":\t" + getPreviousLogin();
        
    return info;
  }

  public void getNavigationWindowMenu(JPopupMenu a_menu)
  {
    a_menu.addSeparator();
    a_menu.add(getChangeCompanyMenuItem());
  }

  /**
   * The menu item triggers the same command and copies its enabled state once, when the item is
   * created.
   */
  public JMenuItem getChangeCompanyMenuItem()
  {
      JMenuItem changeCompany = new JMenuItem(getFramework().getResource("ERP_CONTEXTMENU.description"));
      changeCompany.addActionListener(m_changeCompany);
      changeCompany.setEnabled(m_changeCompany.isEnabled());

      // In GUI test mode the item gets a fixed name for test scripts.
      if ( Webtop.inGuiTestMode() )
         changeCompany.setName("nav_popup.menu_change.company");         // NOT TRANSLATED

      return changeCompany;
  }

  /**
   * Ensure that the backend registers its related company listener
   */
  public void addCompanyListener(IShowCompanyListener listener)
  {
    m_companyListeners.add(listener);
  }

  public void removeCompanyListener(IShowCompanyListener listener)
  {
    m_companyListeners.remove(listener);
  }

  /**
   * Titles the navigation frame with the application name, plus " [company]" when the company is
   * shown in the title.
   */
  public void companyShowChanged(IShowCompanyListener.ShowCompanyChangeEvent e)
  {
    NavigationWindow navWindow = getNavigationWindow();
    String title = getApplicationName();
    if (e.doShowInTitle())
      title = title + " ["+e.getCompanyNr()+"]"; // NOT TRANSLATED
    if (navWindow != null)
      navWindow.setNavigationFrameTitle(getId(), title);
    }

    /**
     * Return the state of 'Show Information In Title' in user context.
     */
    public boolean isShowCurrentViewInTitle()
    {
        // Reflects the saved user choice read in initialize and changed by
        // toggleShowCurrentViewTitle.
        return m_showCurrentViewInTitle;
    }

    /**
     * Used to disable 'Show Current View' option
     * @return True if the option is visible in the menu
     *
     */
    public boolean  isAllowShowCurrentViewOption()
    {
       return m_isShowCurrentViewOptionRequired;
    }


    /**
     * Used to disable 'Show Current View' option.
     * @param a_allowShowCurrentViewOption
     *
     */
    public void setAllowShowCurrentViewOption(boolean a_allowShowCurrentViewOption)
    {
       m_isShowCurrentViewOptionRequired = a_allowShowCurrentViewOption;
    }

    public MessageTypeRegistry getMessageRegistry()
  {
    return m_messageRegistry;
  }

  /**
   * The backend registers for framework messages as soon as it gets its framework; messageReceived
   * then passes them on.
   */
  public void setFramework(Framework a_framework)
  {
    super.setFramework(a_framework);
    assert(a_framework != null);
    a_framework.addMessageListener(this);
  }

  /**
   * Each session registered for the message type receives the message; unregistered types are
   * ignored.
   */
  public void messageReceived(String messageType, String messageData)
  {
    if(getMessageRegistry().hasSessionsForMessageType(messageType))
    {
      Iterator<String> sessionIterator = getMessageRegistry().getSessionsForMessageType(messageType);

      while(sessionIterator.hasNext())
      {
        String sessionId = sessionIterator.next();

        sendMessageEvent(sessionId, messageType, messageData);
      }
    }
  }

  /**
   * Drops messages for sessions without a handler and messages that are not valid JSON. Otherwise
   * org.json converts the data, so {"a":1} reaches the handler as "<DATA><a>1</a></DATA>".
   */
  private void sendMessageEvent(String sessionId, String messageType, String messageData)
  {
    if(!hasHandler(sessionId))
      return; // session has been closed or was never activated

    SessionHandler handler = m_sessionManager.getHandler(sessionId);
    String xmlData = "";

    try
    {
      JSONObject jsonData = new JSONObject(messageData);
      xmlData = XML.toString(jsonData, "DATA"); // wrapped in a DATA element
    }
    catch (JSONException e)
    {
      Tracer.getInstance().trace("Cannot convert JSON string to XML "+e.getMessage()); // NOT TRANSLATED
      return;
    }

    handler.sendIncomingMessage(messageType, xmlData);
  }

  public int getMaximumNumberOfCompanyCodeDigits()
  {
    return m_maxNumberCompanyCodeDigits;
  }
  
  /**
   * True only when a "dem" backend exists and is not hidden.
   */
  private boolean isDemEnabled()
  {
    return getDemBackend() != null && ! getDemBackend().isHidden();
  }
  
  private AbstractBackend getDemBackend()
  {
    return getFramework().getBackend("dem"); // NOT TRANSLATED
  }


    public String getApplicationName() 
    {
        return AbstractBackend.getNameForVersion(this.getERPVersion(), true, getFramework());
    }
    
    // Common UI has it's own properties.
    @Override 
    protected String getApplicationNameResourceId()
    {
        // In common UI the resource key is built from the upper-cased ID, so backend "erp" uses
        // "ERP_COMMONUI_NAME".
        if(getFramework().getWebtop().inCommonUI())
            return getId().toUpperCase() + "_COMMONUI" + "_NAME";
        else
            return super.getApplicationNameResourceId();
    }
}
