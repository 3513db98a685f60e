package com.calravio.eboks.client;

import com.calravio.eboks.client.forms.FallBackScenariosForm;
import com.calravio.eboks.client.forms.HelpContentForm;
import com.calravio.eboks.util.GeneralUtil;
import com.calravio.internet.client.BrowserForm;
import com.calravio.internet.client.InternetForm;
import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.FormCommand;
import com.calravio.webtop.client.INodeProvider;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.UserContext;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Backend for the "eboks" help documents; it keeps a back/forward history of shown forms, the list
 * of help contents and the ids of groups hidden from browsing.
 */
public class Backend
  extends AbstractBackend {
  /**
   * Bounded to 100 entries by the constructor; each entry's extra info is a HistoryItem that also
   * stores the scroll position to restore on back/forward.
   */
  private History m_history; //extra info of each entry is a HistoryItem
  /**
   * Set by showBackForwardCallHelp just before reopening a history entry, and cleared again in
   * isValidForm once the form is accepted, so it only affects the next form created.
   */
  private boolean m_backForwardCall;
  private Vector m_contents;
  private Hashtable m_contentDescriptions;
  /**
   * Comma separated parent ids of the current document from the last locate request; null while
   * unknown or when the server gave no answer.
   */
  private String m_parentIDs;
  /**
   * Form code of the page shown last; a "#anchor" request is appended to it to build the code of
   * the scrolled page.
   */
  private String m_currentPageHelp;

  public Backend() {
    super("eboks");

    m_backForwardCall = false;
    this.m_history = new History(100);
    // Must exist before any isDisabledEBoksGroup or getHiddenEBoksBackendsCommaSeparated call,
    // which iterate it without a null check.
    this.m_disabledEBoksGroupIds = new Vector();
    ResourceFactory.storeResource(
      "eboks", "help", true, "eboks/client/icons/help.png");
    ResourceFactory.storeResource("eboks",
                                  "help",
                                  true,
                                  "eboks/client/icons/baan_help16.gif");
    ResourceFactory.storeResource("eboks",
                                  "help",
                                  false,
                                  "eboks/client/icons/baan_help32.gif");
    ResourceFactory.storeResource("eboks",
                                  "folder",
                                  true,
                                  "eboks/client/icons/folder16.gif");
    ResourceFactory.storeResource("eboks",
                                  "folder",
                                  false,
                                  "eboks/client/icons/folder32.gif");
  }

  /**
   * hasRunProgram tells whether a backend has a main program, that can display itself with a main menu
   *
   * @return boolean, indicating if this backend has a main program
   */
  public boolean hasRunProgram() {
    return false;
  }

  /**
   * One history entry: enough to reopen a document through startApplicationWithVersion, plus the
   * scroll position saved when leaving it.
   */
  class HistoryItem {
    public String m_formCode;
    public String m_version;
    public String m_fromBackend;
    public int m_scrollPosition;

    public HistoryItem(String formCode,
                       String version,
                       String fromBackend) {
      this.m_formCode = formCode;
      this.m_version = version;
      this.m_fromBackend = fromBackend;
    }
  }

  /**
   * onBeforeCreateForm, called before creating an Eboks Form
   *
   * @param formCode String
   * @param nameValuePairs Hashtable
   * @param formId int
   * @return boolean, true if the form can be created
   */
  protected boolean onBeforeCreateForm(String formCode,
                                       Hashtable nameValuePairs,
                                       int formId) {
    return true; //scrolling and regular form calls are allowed
  }

  /**
   * after creation of an EBoksForm scrollToAnchor if this was requested by the calling program
   *
   * @param widget AbstractFormWidget
   * @param nameValuePairs Hashtable
   * @return boolean
   */
  protected boolean isValidForm(AbstractFormWidget widget,
                                Hashtable nameValuePairs) {
    // Non-EBoksForm widgets pass unchanged; the "_" keys read below are the ones createForm put
    // into nameValuePairs.
    if (widget instanceof EBoksForm) {
      final String formCode = (String) nameValuePairs.get("_formCode");
      final String version = (String) nameValuePairs.get("_version");
      final String fromBackend = (String) nameValuePairs.get("_fromBackend");
      final String anchorToScrollTo = (String) nameValuePairs.get("_anchor");

      EBoksForm form = (EBoksForm) widget;
      boolean valid = form.isShowable();
      if (!valid) {
        return false;
      }
      if (!form.isPopupHelp()) {
        // A normal navigation records a new history entry after saving the scroll position of the
        // form being left; a back/forward call reuses the entry already made active and restores
        // its saved position instead.
        if (!m_backForwardCall) {
          this.storePositionOfCurrentForm();
          m_history.setItem(form.getTitleForShortcut(),
                            new HistoryItem(formCode, version, fromBackend));
          if (form != this.getLastActiveForm()) //reset scrolling on form change
          {
            form.scroll(0);
          }
        }
        else {
          // Assumes the history has an active entry here, which holds because back/forward only
          // set the flag after moving to an existing entry.
          form.scroll( ( (HistoryItem) m_history.getActiveExtraInfo()).m_scrollPosition);
        }
      }
      // Reset for every EBoksForm, popup help included, so a later ordinary open is recorded in
      // history again.
      m_backForwardCall = false;
      if (anchorToScrollTo != null) {
        final EBoksForm scrollForm = form;
        Runnable r = new Runnable() {
          public void run() {
            scrollForm.internalScrollToAnchor(anchorToScrollTo);
            scrollForm.changeButtonsState();
          }
        };
        // Scrolling to an anchor is posted to the Swing event queue so it runs after the form is
        // laid out.
        SwingUtilities.invokeLater(r);
        // With an anchor the existing form is reused, so false is returned to keep the framework
        // from showing it as a new form.
        form = null;
      }
      m_currentPageHelp = formCode; //this will give a new URL
      return form != null;
    }
    return true;
  }

  /**
   * createForm, creates an EBoksForm, using nameValuePairs to inspect parameters version indicates the version of the
   * document to show frombackend indicates the backends that can be used to select the document
   *
   * @param formCode String
   * @param nameValuePairs Hashtable
   * @param formId int
   * @return AbstractFormWidget
   */
  protected AbstractFormWidget createForm(String formCode,
                                          Hashtable nameValuePairs, int formId) {
    EBoksForm form;
    String version;
    String fromBackend;
    String anchorToScrollTo;

    // A popup help code contains '^' but not at the start, e.g. "a^b" is popup help while "^b" is
    // not.
    boolean popupHelp = (formCode.indexOf('^') != -1) && (!formCode.startsWith(
      "^"));

    fromBackend = (String) nameValuePairs.get("frombackend");

    // A back/forward call always builds a fresh form even if one with this code is open; otherwise
    // an already open form is only brought to the front.
    if (m_backForwardCall ||
        (checkFormAlreadyOpen(formCode) == null)) {
      form = null;
      version = null;

      if ( (fromBackend == null) || (fromBackend.equals(""))) {
        fromBackend = "eboks";
      }

      // A code like "#sec2" means scroll within the page shown last, e.g. m_currentPageHelp "doc1"
      // gives form code "doc1#sec2".
      anchorToScrollTo = this.scrollInCurrentForm(formCode);
      if (anchorToScrollTo != null) {
        formCode = m_currentPageHelp + formCode; //add current part
        form = (EBoksForm) this.getLastActiveForm();
      }
      else {
        // When nameValuePairs is null no form is built and null is returned; the puts below would
        // then fail, so callers must pass a table.
        if (nameValuePairs != null) {
          version = (String) nameValuePairs.get("version");
          // Falls back to "startupversion" when no "version" was given.
          if (version == null) {
            //maybe a custom url may use "startupversion"
            version = (String) nameValuePairs.get("startupversion");
          }
          String query = (String)nameValuePairs.get("query");
          form = new EBoksForm(this,
                               formCode, version, formId, fromBackend,query);
        }
      }

      // These keys carry the resolved values to isValidForm, which runs after creation with the
      // same table.
      if (formCode != null) {
        nameValuePairs.put("_formCode", formCode);
      }
      if (version != null) {
        nameValuePairs.put("_version", version);
      }
      if (fromBackend != null) {
        nameValuePairs.put("_fromBackend", fromBackend);
      }
      if (anchorToScrollTo != null) {
        nameValuePairs.put("_anchor", anchorToScrollTo);
      }
    }
    else { //request to open the same window; pop that window to the front
      form = (EBoksForm) checkFormAlreadyOpen(formCode);
      form.select(); //pop-in
      // Returns null so the framework creates no new form; the open one has already been selected.
      return null;
    }

    return form;
  }

  /**
   * createAdminForm, creates a form for the administration part of BaanHelp: help content, diagnostics, runtime
   * diagnostics and fallback scenarios
   *
   * @param formCode String
   * @param nameValuePairs Hashtable
   * @param formId int
   * @return AbstractFormWidget
   */
  public AbstractFormWidget createAdminForm(String formCode,
                                            Hashtable nameValuePairs,
                                            int formId) {
    AbstractFormWidget form = null;
    String base = getFramework().getCommLib().getWebtopBaseUrl();
    if (formCode.equals("helpcontent")) {
      form = new HelpContentForm(this, formCode);
    }
    else if (formCode.equals("diagnostics")) {
      String urlString = base + "servlet/" +
          "com.calravio.eboks.servlet.DiagnosticsServlet";
      // On any failure the page is shown in an InternetForm instead, so an admin request still
      // gets a form.
      try {
        form = createBrowserForm(this, urlString, "Diagnostics");
      }
      catch (Exception ex) {
        ex.printStackTrace();
        form = new InternetForm(this, urlString, "Diagnostics");
      }
    }
    else if (formCode.equals("runtime.diagnostics")) {

      String urlString = base + "servlet/" +
          "com.calravio.eboks.servlet.TestServlet";
      try {
        form = createBrowserForm(this, urlString, "Diagnostics");
      }
      catch (Exception ex) {
        ex.printStackTrace();
        form = new InternetForm(this, urlString, "Diagnostics");
      }
    }
    else if (formCode.equals("fallBackScenarios")) {
      form = new FallBackScenariosForm(this, formCode);
    }
    // Null for an unknown formCode, and also when createBrowserForm handed the page to the
    // workstation browser.
    return form;
  }

  /**
   * Create a form that can show Internet pages. In case the application started as an applet, a browser form is
   * returned. Otherwise the url is passed through to the browser of the workstation and null is returned.
   * @param backend AbstractBackend
   * @param url String
   * @param title String
   * @return AbstractFormWidget
   * @throws Exception
   */
  private AbstractFormWidget createBrowserForm(AbstractBackend backend,
                                               String url, String title) throws
      Exception {
    if (getFramework().getWebtop().isStartedAsApplet()) {
      return new BrowserForm(backend, url, title);
    }
    else {
      launchBrowser(url); //new window, different technlogy.
      return null;
    }
  }

  /**
   * scrollInCurrentForm, takes formCode of yet unknown format and returns an anchor to scroll to if formCode starts with
   * an '#', else it's a form to activate
   *
   * @param formCode String
   * @return String
   */
  private String scrollInCurrentForm(String formCode) {
    if (formCode.startsWith("#")) {
      return formCode;
    }
    return null;
  }

  /**
   * storePositionOfCurrentForm, if a form is shown potentially scrolled to some position, store that position in the
   * form history
   */
  private void storePositionOfCurrentForm() {
    // Only an EBoksForm has a scroll position; with no active history entry nothing is stored.
    if ( (this.getLastActiveForm() != null)
        && (this.getLastActiveForm() instanceof EBoksForm)) {
      int scrollPos = ( (EBoksForm) this.getLastActiveForm()).
          getScrollPosition();
      HistoryItem item = (HistoryItem) m_history.getActiveExtraInfo();
      if (item != null) {
        item.m_scrollPosition = scrollPos;
      }
    }
  }

  /**
   * hasHistory
   *
   * @param number int
   * @return boolean
   */
  public boolean hasHistory(int number) {
    return m_history.hasHistory(number);
  }

  /**
   * hasFuture
   *
   * @param number int
   * @return boolean
   */
  public boolean hasFuture(int number) {
    return m_history.hasFuture(number);
  }

  /**
   * back
   *
   * @param number int
   */
  public void back(int number) {
    // Out-of-range steps are ignored; the current scroll position is saved before moving so
    // returning later restores it.
    if (hasHistory(number)) {
      this.storePositionOfCurrentForm();
      m_history.back(number);
      HistoryItem item = (HistoryItem) m_history.getActiveExtraInfo();
      this.showBackForwardCallHelp(item);
    }
  }

  /**
   * forward
   *
   * @param number int
   */
  public void forward(int number) {
    if (hasFuture(number)) {
      this.storePositionOfCurrentForm();
      m_history.forward(number);
      HistoryItem item = (HistoryItem) m_history.getActiveExtraInfo();
      this.showBackForwardCallHelp(item);
    }
  }

  /**
   * getHistory
   *
   * @param number int
   * @return Enumeration
   */
  public Enumeration getHistory(int number) {
    return m_history.getHistory(number);
  }

  /**
   * getFuture
   *
   * @param number int
   * @return Enumeration
   */
  public Enumeration getFuture(int number) {
    return m_history.getFuture(number);
  }

  /**
   * showBackForwardCallHelp, when showing the result of a back or forward calls, the form that is in history (item) is
   * shown
   *
   * @param item HistoryItem
   */
  private void showBackForwardCallHelp(HistoryItem item) {
    // Must be set before starting the application, because createForm and isValidForm read it
    // during that call.
    m_backForwardCall = true;
    startApplicationWithVersion(item.m_formCode,
                                item.m_version, item.m_fromBackend);
  }

  /**
   * startApplication call standard version
   *
   * @param formCode String
   */
  public void startApplication(String formCode) {
    this.getFramework().startApplication("eboks", formCode, null);
  }

  /**
   * startApplicationWithVersion show a document with a certain version
   *
   * @param formCode String
   * @param version String
   */
  public void startApplicationWithVersion(String formCode,
                                          String version,
                                          String fromBackend) {
    Hashtable nameValues = new Hashtable(2);
    add(nameValues, "version", version);
    add(nameValues, "frombackend", fromBackend);
    this.getFramework().startApplication("eboks", formCode, nameValues);

  }

  /**
   * add add a name/value pair into a hashTable if the value is not empty
   *
   * @param nameValues Hashtable
   * @param name String
   * @param value String
   */
  private void add(Hashtable nameValues, String name, String value) {
    // Empty values and the literal text "null" are skipped so they do not override defaults such
    // as fromBackend "eboks" in createForm.
    if ( (value != null) &&
        (!value.equals("")) &&
        (!value.equals("null"))
        ) {
      nameValues.put(name, value);
    }
  }

  /**
   * hasNavigationNodes, do we have a navigation tree?
   *
   * @return boolean
   */
  public boolean hasNavigationNodes() {
    return true;
  }

  /**
   * createNodeProvider, create a node provider for EBoks linked with configuration items of this backend
   *
   * @return INodeProvider
   */
  protected INodeProvider createNodeProvider() {
    EboksNodeProvider nodeProvider = new EboksNodeProvider();
    return nodeProvider;
  }

  /**
   * hasNavigationAdminNodes, do we have a navigation hierarchy for admin data
   *
   * @return boolean
   */
  public boolean hasNavigationAdminNodes() {
    return true;
  }

  /**
   * createAdminNodeProvider, create a node provider for administration of one or more eboks groups
   *
   * @return INodeProvider
   */
  protected INodeProvider createAdminNodeProvider() {
    return new AdminNodeProvider();
  }

  /**
   * getId When the id contains backendname and version, return only the backendname and version part of the id.
   * Otherwise the id is returned unchanged.
   *
   * @param id String
   * @return String
   */
  protected String getId(String id) {
    if (GeneralUtil.containsBackendAndVersion(id)) {
      String backend = GeneralUtil.getIncludedBackend(id);
      String version = GeneralUtil.getIncludedVersion(id);
      // Keeps only the backend and version part, e.g. an id with backend "cats" and version "2" is
      // rebuilt with an empty prefix from those two parts.
      return GeneralUtil.includeBackendAndVersion("", backend, version);
    }
    else {
      return id;
    }
  }

  /**
   * hasIndex check if the backend has an index of all documents
   *
   * @return boolean true.
   */
  public boolean hasIndex() {
    return true;
  }

  /**
   * hasSearch check if the backend has an search interface to find documents
   *
   * @return boolean true
   */
  public boolean hasSearch() {
    return true;
  }

  /**
   * sync, navigate to the location on the tree where a document is stored
   */
  public void sync() {
    if (m_parentIDs != null) {
      getFramework().showNavigationPath("eboks", m_parentIDs);
    }
    else {
      // Callers must only call sync once a locate request has returned parent ids.
      throw new IllegalArgumentException(
          "No path provided to locate document.");
    }
  }

  /**
   * updateLocateButtonState request the parent names for a document and pass them to the form, so that the locate
   * button state can be refreshed
   *
   * @param node String
   * @param form EBoksForm
   */
  public void updateLocateButtonState(String node, final EBoksForm form) {
    Request req = new Request(getFramework(), "NavigationServlet",
                              "eboks");
    req.setArg("method", "getIDsOfParentsAsCommaSeparatedString");
    req.setArg("node", node);

    // Runs when the reply arrives; a missing response clears m_parentIDs so sync will not use
    // stale ids of a previous document.
    CommLib.InvokeLater r = new CommLib.InvokeLater() {
      public void run() {
        m_parentIDs = null;
        if (this.m_response != null) {
          m_parentIDs = this.m_response.getArg("parentIDs");
        }
        form.refreshLocateButtonState(m_parentIDs);
      }
    };
    req.send(false, true, false, r);
  }

  /**
   * getContentDescription, retrieve description belonging to a certain index
   *
   * @param index int
   * @return String
   */
  public String getContentDescription(int index) {
    // Each m_contents element is a String[] {description shown with version, id}; index must be
    // below getNumberOfContents.
    return ( (String[]) m_contents.elementAt(index))[0];
  }

  /**
   * getContentId, retrieve contentid belonging to a certain index
   *
   * @param index int
   * @return String
   */
  public String getContentId(int index) {
    return ( (String[]) m_contents.elementAt(index))[1];
  }

  /**
   * getNumberOfContents, return the number of contents
   *
   * @return int
   */
  public int getNumberOfContents() {
    if (m_contents == null) {
      return 0;
    }
    else {
      return m_contents.size();
    }
  }

  /**
   * getContentDescription, get the name belonging to a content
   *
   * @param content String
   * @return String
   */
  public String getContentDescription(String content, String version) {
    String id = GeneralUtil.includeBackendAndVersion("", content, version);
    if (m_contentDescriptions == null) {
      return content;
    }
    // The lookup key is built from content and version as in addContent; an unknown "booklet:"
    // content is retried with its included backend and version, otherwise the raw content is
    // returned.
    String description = (String) m_contentDescriptions.get(id);
    if (description == null) {
      if (content.startsWith("booklet:")) {
        String backend = GeneralUtil.getIncludedBackend(content);
        String includedVersion = GeneralUtil.getIncludedVersion(content);
        return this.getContentDescription(backend, includedVersion);
      }
      else {
        return content;
      }
    }
    else {
      return description;
    }
  }

  /**
   * addContent add a content to the m_contents vector, appending the version to the shown description when the id
   * contains one
   *
   * @param id String
   * @param description String
   */
  public void addContent(String id, String description) {
    // Only the list entry gets the version suffix, e.g. "Sales" becomes "Sales (2)"; the
    // description table keeps the plain text.
    String descriptionWithVersion = description;
    if (GeneralUtil.containsBackendAndVersion(id)) {
      String version = GeneralUtil.getIncludedVersion(id);
      descriptionWithVersion += " (" + version + ")";
    }

    // Both collections are created together, so m_contentDescriptions is non-null whenever
    // m_contents is.
    if (m_contents == null) {
      m_contents = new Vector();
      m_contentDescriptions = new Hashtable();
    }
    m_contents.addElement(new String[] {descriptionWithVersion, id});
    m_contentDescriptions.put(id, description);
  }

  /**
   * disableEBoksGroups, disable showing information of dissbled EBoks groups in the EBoksBrowsePane; optionally save
   * the setting in WUC
   *
   * @param ids Enumeration
   * @param saveIntoWuc boolean
   */
  public void disableEBoksGroups(Enumeration ids, boolean saveIntoWuc) {
    // Replaces the whole set rather than adding to it; duplicates in ids are kept.
    m_disabledEBoksGroupIds.removeAllElements();

    while (ids.hasMoreElements()) {
      String id = (String) ids.nextElement();
      m_disabledEBoksGroupIds.addElement(id);
    }
    if (saveIntoWuc) {
      UserContext.getInstance(getFramework().getCommLib()).
          setWUCValue("eboks", "backends", "hidden", "hiddenBackends",
                      getHiddenEBoksBackendsCommaSeparated());
    }
  }

  /**
   * getHiddenEBoksBackendsCommaSeparated, get the hidden m_disabledEBoksGroupIds as comma separated list as retrieved
   * from disableEBoksGroups();
   *
   * @return String
   */
  public String getHiddenEBoksBackendsCommaSeparated() {
    String hiddenBackends = "";
    String id;
    for (Enumeration e = m_disabledEBoksGroupIds.elements();
         e.hasMoreElements(); ) {
      id = (String) e.nextElement();
      // Every id, the last one included, is followed by a comma, e.g. "a,b,"; no ids give "".
      hiddenBackends += id + ',';
    }
    return hiddenBackends;
  }

  /**
   * getShownEboksBackendsCommaSeparated, fetch id's of all backends that should be displayed as comma separated
   * ("eb0ks:default,eboks:cats")
   *
   * @return String
   */
  public String getShownEboksBackendsCommaSeparated() {
    String shownBackends = "";
    String id;
    for (int i = 0; i < this.getNumberOfContents(); i++) {
      id = this.getContentId(i);
      if (!isDisabledEBoksGroup(id)) {
        shownBackends += id + ',';
      }
    }
    return shownBackends;
  }

  /**
   * getDisabledEBoksGroupIds get the disabled ebooks group ids
   *
   * @return Enumeration
   */
  public Enumeration getDisabledEBoksGroupIds() {
    return m_disabledEBoksGroupIds.elements();
  }

  /**
   * isDisabledEBoksGroup, check if a group id is in the collection of disabled groups; when this collection is empty,
   * all groups are valid: groups should not be ignored to show documents, when all groups are to be shown.
   *
   * @param groupId String
   * @return boolean
   */
  public boolean isDisabledEBoksGroup(String groupId) {
    for (Enumeration e = m_disabledEBoksGroupIds.elements(); e.hasMoreElements(); ) {
      String disabledGroupId = (String) e.nextElement();
      // Matching ignores case; with no disabled ids every group is shown.
      if (disabledGroupId.equalsIgnoreCase(groupId)) {
        return true;
      }
    }
    return false;
  }

  private Vector m_disabledEBoksGroupIds; //keeps ids of groups that should not be browsable

  /**
   * getOptionsMenu, create options menu
   *
   * @return FormCommand[]
   */
  public FormCommand[] getOptionsMenu() {
    Command conf = new Command(this.getFramework(), "WT_CONFHELP",
                               this.getFramework(),
                               "configureHelpContent");
    FormCommand configure = new FormCommand(conf);
    configure.setName("configure.help.content");
    FormCommand[] menu = {
        configure};
    return menu;
  }

  public void writeHeaderData(Writer writer) throws IOException {
    writer.write("<backend>");
    writer.write(this.getId());
    writer.write("</backend>");
    writer.write("<source>");
    writer.write(this.getFramework().getEboksServer());
    writer.write("</source>");
    writer.write("<user>");
    writer.write(this.getUser());
    writer.write("</user>");
  }

  public String getNavigationKey(boolean duringLoad) {
    return null;
  }

  private String getUser() {
    try {
      UserContext uc = UserContext.getInstance(this.getFramework().getCommLib());
      return uc.getUserName();
    }
    catch (Exception e) {
      // Any failure to read the user yields an empty user element rather than aborting the header.
      return "";
    }
  }

  public String[] getAboutInfo(){
  if(this.getFramework().getWebtop().inCommonUI())
    return super.getAboutInfo();
  else{
    String[] info = new String[1];
    // Outside the common UI only the server line is reported, separated from its label by a tab.
    info[0] = info[0] = this.getFramework().getResource("WT_ABOUT.server")+":\t"+this.getFramework().getEboksServer();
    return info;
  }

}

}
