/*
 * Shows one help page, either by opening a document outside the application or by fetching HTML
 * into an in-app pane. The constructor rewrites the form code so it carries a backend and version,
 * and picks the content cluster and the display mode. For PDF or booklet codes it opens a browser
 * (or a local file) and returns before any UI is built. Otherwise it builds an optional toolbar
 * and an HtmlPane. initializeInResponseHandleThread then fetches the page through getHelpHtml, and
 * initializeInAWTThread does nothing until that page exists. The code, version and LC read from
 * the page feed the anchor, shortcut and mail actions.
 */
package com.calravio.eboks.client;

import com.calravio.eboks.util.GeneralUtil;
import com.calravio.internet.client.HtmlPane;
import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.UserContext;
import com.calravio.webtop.client.trusted.SystemUtil;
import com.calravio.webtop.client.utils.BrowserLauncher;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class EBoksForm extends AbstractFormWidget {

	/**
	 * Stays null for popup help and for direct-URL forms; open and refreshLocateButtonState check
	 * for that.
	 */
	private EBoksButtons					m_buttons;
	private String							m_titleForHeader;
	private String							m_pageHtml;
	/**
	 * Rewritten in the constructor, and again in initializeInAWTThread when the fetched page
	 * reports a different version.
	 */
	private String							m_formCodeIncludingBackendAndVersion;
	protected String						m_version;
	/**
	 * Content cluster the page is requested from; the short constructor passes "eboks".
	 */
	private String							m_fromBackend;
	/**
	 * Cluster id used for the tab title: taken from the form code for "eboks", otherwise the same
	 * as m_fromBackend.
	 */
	private String							m_content;
	private Backend							m_eboksBackend;
	private String							m_anchor		= "";
	private boolean							m_directUrl		= false;
	private boolean							m_popupHelp		= false;
	private HtmlPane						m_htmlPane;
	/**
	 * Set only when the page has both a VERSION tag and an LC tag; getSilentUrl writes it into the
	 * link.
	 */
	protected String						m_lc;
	private String							m_query;

	// If version is null then get the version from formcode (if it's in it)
	public EBoksForm(AbstractBackend a_backend, String a_formCode, String a_version, int a_formId) {
		// Defaults to the "eboks" cluster with no query.
		this(a_backend, a_formCode, a_version, a_formId, "eboks", null);
	}

	public EBoksForm(AbstractBackend a_backend, String a_formCode, String a_version, int a_formId, String a_fromBackend, String a_query) {
		super(a_backend, a_formCode);
		setActionType("help");
		m_eboksBackend = (Backend) a_backend;
		m_formCodeIncludingBackendAndVersion = a_formCode;
		m_fromBackend = a_fromBackend;
		m_query = a_query;
		setTabIconActiveTab("eboks/client/icons/help.png");
		// With no version passed, the version is read from the form code only when one is
		// embedded; otherwise m_version stays null and getHelpHtml sends no version argument.
		if (a_version == null) {
			if (GeneralUtil.containsBackendAndVersion(a_formCode)) { // No
																		// version
																		// set
																		// and
																		// it's
																		// there
																		// then
																		// set
																		// it
				m_version = GeneralUtil.getIncludedVersion(a_formCode);
			}
		} else {
			m_version = a_version;
			if (m_fromBackend.equals("eboks") && !GeneralUtil.containsBackendAndVersion(a_formCode)) { // Version
																										// is
																										// set
																										// and
																										// it
																										// didn't contain it initially
																										// so
																										// set
																										// it
				String backend = GeneralUtil.getBackendViaID(m_formCodeIncludingBackendAndVersion);
				// Codes for other clusters, or codes that already carry a backend and version, are
				// left as passed.
				m_formCodeIncludingBackendAndVersion = GeneralUtil.includeBackendAndVersion(m_formCodeIncludingBackendAndVersion, backend, m_version);
			}
		}

		// check if my helpfile will be in eboks or another content cluster
		if (m_fromBackend.equals("eboks")) {
			m_content = GeneralUtil.getBackendViaID(m_formCodeIncludingBackendAndVersion);
		} else {
			m_content = m_fromBackend; // m_fromBackend saves other content
										// cluster id's if needed...
		}

		String lowerCasedFormCode = m_formCodeIncludingBackendAndVersion.toLowerCase();
		boolean demHelp = lowerCasedFormCode.indexOf("<demhelp") != -1;
		// The match ignores case. For example "Guide.PDF" or "booklet:x" opens directly, while
		// "<demhelp>x.pdf" stays in the HTML view.
		m_directUrl = !demHelp && (lowerCasedFormCode.indexOf(".pdf") != -1 || lowerCasedFormCode.startsWith("booklet:"));
		String urlString = null;
		if (m_directUrl) {
			try {
				if (getFramework().isLocalApp()) {
					String helpID = GeneralUtil.excludeBackendAndVersion(m_formCodeIncludingBackendAndVersion);
					helpID = GeneralUtil.getRealID(helpID);
					// In a local application the PDF path comes from FileUtil.getFile(id, version,
					// language), looked up by name at runtime, and that path is opened in the
					// browser.
					Class fileUtilClass = Class.forName("com.calravio.eboks.server.FileUtil");
					Method getFileMethod = fileUtilClass.getMethod("getFile", String.class, String.class, String.class);
					File pdfFile = (File) getFileMethod.invoke(null, helpID, m_version, getFramework().getLanguage());
					BrowserLauncher.openURL(getFramework(), pdfFile.getAbsolutePath());
				} else {
					// A PDF file
					// Open it through the dispatchservlet...
					urlString = getFramework().getCommLib().getServletMapping() + "/com.calravio.webtop.servlet.DispatchServlet?";
					urlString += "service=HtmlServlet&target=" + m_fromBackend + "&id=" + m_formCodeIncludingBackendAndVersion + "&skin=" + getFramework().getSkin() + "&language=" + getFramework().getLanguage() + "&version=" + m_version + "&forward=helpServer";
					// Only spaces are escaped; other characters in the id, skin or language are
					// passed through unchanged.
					urlString = StringUtil.replace(urlString, " ", "%20");
					BrowserLauncher.openURL(getFramework(), urlString);
				}
				// For direct URLs the constructor ends here, so m_htmlPane and m_buttons stay
				// null; getScrollPosition, isShowable and scrollToAnchor all test m_directUrl
				// before touching the pane.
				return;
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure is printed and rethrown unchecked with only its message, so the form
				// is not constructed.
				throw new RuntimeException(e.getMessage());
			}
		} else {
			// The popup test runs before '#' is turned into '^', so only a literal '^' makes popup
			// help. A code such as "id#sec" becomes "id^sec" but still gets the toolbar and the
			// 800x600 pane.
			m_popupHelp = m_formCodeIncludingBackendAndVersion.indexOf('^') != -1;
			m_formCodeIncludingBackendAndVersion = m_formCodeIncludingBackendAndVersion.replace('#', '^');
			if(!m_popupHelp) {
				m_buttons = new EBoksButtons(this);
				m_buttons.setParent(this);
				this.setLayout(new BorderLayout());
				add(m_buttons, BorderLayout.NORTH);
			}
			// Stays the form code until initializeInAWTThread finds a title tag.
			m_titleForHeader = m_formCodeIncludingBackendAndVersion;
			m_htmlPane = new HtmlPane(getFramework()); 
			if(m_popupHelp) {
				m_htmlPane.setPreferredSize(new Dimension(550, 300));
			} else {
				m_htmlPane.setPreferredSize(new Dimension(800, 600));					
			}
			add(m_htmlPane, BorderLayout.CENTER);
			if (m_directUrl) {
				try {
					m_htmlPane.setPage(new URL(urlString));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	protected void initializeInResponseHandleThread() {
		if (m_directUrl == false) {
			// Only the server request runs here; the result is shown later, on the AWT side.
			m_pageHtml = getHelpHtml(m_formCodeIncludingBackendAndVersion, m_version, m_fromBackend, m_query);
		}
	}

	protected void initializeInAWTThread() {
		if (m_directUrl == false) {
			if(m_pageHtml == null) {
				return;
			}
			
			// optionally update the title
			int startIndex = m_pageHtml.indexOf("<title>");
			int endIndex = m_pageHtml.indexOf("</title>");
			// The search is case-sensitive and uses the first occurrence; 7 is the length of
			// "<title>", so "<title>Orders</title>" gives "Orders".
			if (startIndex != -1 && endIndex != -1) {
				m_titleForHeader = m_pageHtml.substring(startIndex + 7, endIndex);
			}

			// optionally update the version
			startIndex = m_pageHtml.indexOf("<VERSION>");
			endIndex = m_pageHtml.indexOf("</VERSION>");
			String lc = "?";
			if (startIndex != -1 && endIndex != -1) {
				// 9 is the length of "<VERSION>". If the version differs, the code is re-encoded
				// with its old backend and the new version, so anchors and links then point at the
				// version actually served.
				String version = m_pageHtml.substring(startIndex + 9, endIndex);
				if (!version.equals(m_version)) { // The version has changed
					String backend = GeneralUtil.getBackendViaID(m_formCodeIncludingBackendAndVersion);
					m_formCodeIncludingBackendAndVersion = GeneralUtil.excludeBackendAndVersion(m_formCodeIncludingBackendAndVersion);
					m_formCodeIncludingBackendAndVersion = GeneralUtil.includeBackendAndVersion(m_formCodeIncludingBackendAndVersion, backend, version);
					m_version = version;
				}
				// optionally read the LC tag
				startIndex = m_pageHtml.indexOf("<LC>");
				// LC is read only inside the VERSION branch; without a VERSION tag, m_lc keeps its
				// previous value.
				endIndex = m_pageHtml.indexOf("</LC>");
				if (startIndex != -1 && endIndex != -1) {
					lc = m_pageHtml.substring(startIndex + 4, endIndex);
					m_lc = lc;
				}
			}
			m_htmlPane.setPage(m_pageHtml, false);
			m_htmlPane.applyComponentOrientation(getFramework().getComponentOrientation());
			// Called after the title may have changed above.
			updateTitle();
		}
	}

	public void open() {
		if (m_buttons != null) {
			m_buttons.changeState();
		}
	}

	public boolean isShowable() {
		// Direct-URL forms are never shown here; HTML forms are shown only once a page was
		// fetched.
		if (m_directUrl) {
			return false;
		}
		return getFormHtml() != null;
	}

	public boolean canHaveApplet() {
		return m_directUrl;
	}
	
	public boolean isPopupHelp() {
		return m_popupHelp;
	}

	public Backend getEBoksBackend() {
		return m_eboksBackend;
	}

	public String getFromBackend() {
		return m_fromBackend;
	}

	// implementation of AbstractFormWidget

	public String getTitleForTab() {
		// The cluster's description for this version, then a space, then a resource text.
		return m_eboksBackend.getContentDescription(m_content, m_version) + ' ' + getFramework().getResource("WT_APPL_BAANERP.text");
	}

	public String getTitleForHeader() {
		return m_titleForHeader;
	}

	public short getShowCurrent() {
		return 4;
	}

	public String getReplaceFirstId() {
		return m_popupHelp ? "popuphelpwindow" : "helpwindow";
	}

	public boolean getEnableClose() {
		return true;
	}

	public boolean getShowStackedModal() {
		return false;
	}

	protected String getTitleForShortcut() {
		return getTitleForHeader();
	}

	// help utility methods

	public String getHelpHtml(String a_formCode, String a_version, String a_fromBackend, String a_query) {
		// Goes to HtmlServlet in the given cluster. Version and query are sent only when non-null,
		// and bidi only in bidi mode.
		Request req = new Request(getFramework(), "HtmlServlet", a_fromBackend);
		req.setArg("id", a_formCode);
		if (a_version != null) {
			req.setArg("version", a_version);
		}
		if (a_query != null) {
			req.setArg("query", a_query);
		}
		req.setArg("skin", getFramework().getSkin());
		req.setArg("font",getFramework().getDefaultFontStyle(true));
		req.setArg("fixedfont",getFramework().getDefaultFixedFontStyle(true));
		req.setArg("webtop", "true");
		if (getFramework().isInBidiMode()) {
			req.setArg("bidi", "true");
		}
		return req.sendGetString(false, m_popupHelp);
	}

	public String getFormHtml() {
		return m_pageHtml;
	}

	public String getAnchor() {
		return m_anchor;
	}

	public int getScrollPosition() {
		if (!m_directUrl) {
			int i = m_htmlPane.getVerticalScrollBar().getValue();
			return i;
		}
		// Direct-URL forms have no pane, so 0 is returned.
		return 0;
	}

	public void scroll(final int a_scrollPosition) {
		// A position of -1 means scroll to the stored anchor instead. Otherwise the value is set
		// again on later event-queue turns while the value read back still differs. For example,
		// if it never takes, runs 1 to 9 set it and run 10 stops.
		if (a_scrollPosition != -1) {
			final int[] count = { 0 };

			Runnable r = new Runnable() {
				public void run() {
					count[0]++;
					if (getScrollPosition() != a_scrollPosition) {
						if(count[0] >= 10) {
							// give up after ten attempts
							return;
						}
						m_htmlPane.getVerticalScrollBar().setValue(a_scrollPosition);
						SwingUtilities.invokeLater(this);
					}
				}
			};
			SwingUtilities.invokeLater(r);
		} else {
			String anchor = getAnchor();
			if (anchor != "") {
				internalScrollToAnchor(anchor);
			}
		}
	}

	public void scrollToAnchor(String a_anchor) {
		if (!m_directUrl) {
			if (a_anchor.startsWith("#")) {
				// A leading '#' is stripped, so "#sec2" and "sec2" behave the same. The help is
				// reopened through the backend as "code#sec2", which the constructor then turns
				// into "code^sec2".
				a_anchor = a_anchor.substring(1, a_anchor.length());
			}
			m_eboksBackend.startApplicationWithVersion(m_formCodeIncludingBackendAndVersion + '#' + a_anchor, m_version, "eboks");
		}
	}

	protected void internalScrollToAnchor(String a_anchor) {
		m_htmlPane.scrollToInternalAnchor(a_anchor);
	}

	public String getFormCode() {
		return super.getFormCode();
	}

	public String getFormCodeIncludingBackendAndVersion() {
		return m_formCodeIncludingBackendAndVersion;
	}

	public String getVersion() {
		return m_version;
	}

	// toolbar actions...
	public void changeButtonsState() {
		m_buttons.changeState();
	}

	public void print() {
		m_htmlPane.print();
	}

	public void search() {
		m_htmlPane.find();
	}

	public void printHtml() {
		System.out.println(m_pageHtml);
	}

	
	private String getSilentUrl() {
		StringBuffer link = new StringBuffer();
		// Uses the configured eboks server unless it is "this", in which case the webtop base URL
		// is used. The path is appended with no separator, so the base must end with '/';
		// parameter values are not URL-encoded.
		if (!"this".equals(getFramework().getEboksServer())) {
			link.append(getFramework().getEboksServer());
		} else {
			link.append(getFramework().getWebtop().getWebtopBaseUrl());
		}
		link.append("servlet/webhelp?helpid=");
		link.append(GeneralUtil.excludeBackendAndVersion(m_formCodeIncludingBackendAndVersion));
		link.append("&version=" +m_version);
		link.append("&lc=" +m_lc);
		link.append("&ebokslight=true");
		return link.toString();
	}
	
	public void sendToDesktop() throws IOException, SecurityException {
		// The shortcut label is the plain form code plus the ERP environment value from the user
		// context.
		SystemUtil.createDesktopShortcut(getSilentUrl(),	getFormCode() + 
				" on " + UserContext.getInstance(getFramework().getCommLib()).getWUCValue("erp", "settings", "environment", "baan.environment"));			
	}

	public void sendToMail() throws IOException {
		// The recipient is empty, so the mail client asks for one; subject and body are
		// URL-encoded with the platform default encoding.
		BrowserLauncher.openURL(getFramework(), "mailto:?subject="+URLEncoder.encode(getTitleForHeader().trim()) +"&body="+URLEncoder.encode(getSilentUrl())+"");
	}

	protected boolean constructPopupMenu(JPopupMenu popupMenu, Component sourceComponent) {

		// The mail-link item is added only for forms from the "eboks" cluster; true is returned in
		// every case.
		if (m_fromBackend.equals("eboks")) {

			JMenuItem item = null;
			item = new JMenuItem();
			item.setText(getFramework().getResource("WT_MAIL_LINK.text"));
			item.setToolTipText(getFramework().getResource("WT_MAIL_LINK.description"));
			item.setIcon(ResourceFactory.makeIcon("eboks/client/icons/mail.gif"));
			item.addActionListener(new Command(this, "sendToMail"));
			popupMenu.add(item);

		}

		return true;
	}
	
	public void setOriginalBackend(String a_originalBackend)
	{
		m_originalBackend = a_originalBackend;
		// A null argument falls back to the cluster this form was loaded from.
		if(m_originalBackend == null) {
			m_originalBackend = m_fromBackend;
		}
	}
	
	public void refreshLocateButtonState(String parentIds)
	{
		if(m_buttons != null) {
			m_buttons.refreshLocateButtonState(parentIds);
		}
	}
}
