/*
 * Embeds a report in a browser component inside a form tab. When the tab is first shown, or at
 * construction under the common UI, a task on the communication layer's response-handling thread
 * does the loading. It fetches the design and parameters from the backend if none were given, then
 * asks the "BIRTReportServlet" on the "erp" backend for the report URL. It appends the escaped
 * parameters and hands the URL and query string to the browser. The servlet URL is cached: a
 * parameter refresh clears it, while resizes inside a homepage reuse it and only change the width
 * and height arguments.
 */
package com.calravio.homepages.client;

import com.calravio.internet.client.IBrowser;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.utils.BrowserLauncher;
import com.calravio.webtop.client.widgets.HTMLIFrame;
import com.calravio.webtop.client.xml.XMLElement;
import com.calravio.webtop.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * <b>Description</b>
 * <br>
 * ReportForm is a Form widget, within the Homepages Web Component,
 * that displays an embedded report
 */
public class ReportForm extends AbstractFormWidget {
	/**
	 * Carries the numeric report status returned by the servlet, where STATUS_OK (1) means
	 * success; getReportURLString throws it for any other status, and setURL turns it into an
	 * error page.
	 */
	private static class ReportStatusException extends Exception {
		public static final int STATUS_OK = 1;
		
		private final int m_status;

		ReportStatusException( int a_status ) {
			m_status = a_status;
		}

		ReportStatusException( String a_message, Throwable a_cause,
				int a_status ) {
			super( a_message, a_cause );
			m_status = a_status;
		}

		ReportStatusException( String a_message, int a_status ) {
			super( a_message );
			m_status = a_status;
		}

		ReportStatusException( Throwable a_cause, int a_status ) {
			super( a_cause );
			m_status = a_status;
		}

		final int getStatus() {
			return m_status;
		}

		/**
		 * True for any status other than 1 that is at least -10, which selects the first of the
		 * two error messages in createErrorPage; for example 0 and -10 give true, while -11 and 1
		 * give false.
		 */
		boolean causeIsERPLN() {
			return ( ( m_status != STATUS_OK ) && ( m_status >= -10 ) );
		}	
	}

	/**
	 * Class-wide counter shared by all instances, so each form gets a distinct id such as
	 * "report_0", then "report_1".
	 */
	private static int m_reportId = 0;
	private IBrowser m_browser;
	private boolean m_tabShown = false;
	private String m_designString = null;
    private Map m_parameters = new HashMap();
    private String m_parameterSession;
	private String m_formId = null;
	private String m_reportUrlString = null;
	private String m_reportDatafile = null;
	/**
	 * DS value returned by the servlet and sent back in every query; it is set only when a
	 * datafile property was given.
	 */
	private String m_report_DS = null;
	private boolean m_frameset = false;
	/**
	 * Browser size used for the last URL inside a homepage; the resize timer compares the current
	 * size against it.
	 */
	private int m_currentHeight;
	private int m_currentWidth;
	private boolean m_closing = false;
	/**
	 * Set once a report URL has been built; until then componentResized ignores all resizes.
	 */
	private boolean m_activated = false;
	private Timer m_resizeTimer;
 	/**
 	 * This the full constructor for ReportForm
 	 *
 	 * @param a_backend Backend instance that created this Form
	 * @param a_formCode setup code used to configure this Form
	 * @param a_nameValuePairs map of properties needed to establish this Form as an object
 	 */
	public ReportForm(Backend a_backend, String a_formCode,
			Hashtable a_nameValuePairs ) {
		super(a_backend, a_formCode );
		m_title = ( String ) a_nameValuePairs.get( "title" );
		m_formId = "report_" + m_reportId++;
		// A non-empty design makes the report a frameset. An absent or empty design leaves
		// m_frameset false, and getReportData later fetches the design from the backend.
		if ( a_nameValuePairs.containsKey( "design" ) ) {
			m_designString = ( String ) a_nameValuePairs.get( "design" );
			if (m_designString != null && !"".equals(m_designString)) {
				m_frameset = true;
			} else {
				m_frameset = false;
			}
		}
        if (a_nameValuePairs.containsKey("parameterSession"))
            m_parameterSession = (String) a_nameValuePairs.get("parameterSession");
		if (a_nameValuePairs.containsKey("parameters"))
			fillParametersFromElement((XMLElement)a_nameValuePairs.get("parameters"));
		if (a_nameValuePairs.containsKey("datafile"))
			m_reportDatafile = ( String ) a_nameValuePairs.get( "datafile" );
		setTabIconActiveTab("webtop/client/icons/homepages.png");
		// In the common UI the report loads at construction instead of waiting for the tab to be
		// shown.
		if (getFramework().getWebtop().inCommonUI()) {
			tabShown();
		}
	}
 
	protected void initializeInResponseHandleThread() {
		((Backend)getBackend()).startJCADaemonIfNecessary();
	}

	public void tabShown() {
		if (m_closing)
			return;

		// Runs on the response-handling thread. It loads data and builds the URL, adds a
		// parameters toolbar when a parameter session is known, then mounts the browser, or closes
		// the form when there is no browser.
		Runnable r = new Runnable() {
			public void run() {
				getReportData();
				setURL();
				if (null != m_parameterSession && !m_parameterSession.equals("")) {
					JToolBar toolBar = new JToolBar();
					
					toolBar.addSeparator();
					
					JButton button = new JButton(getFramework().getResource("HOMEPAGE_REPORT.parameters"));
					button.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent event) {
							// Starts the parameter session in the "erp" application with this
							// form's id as the only argument.
							Hashtable valuePair = new Hashtable();
							Vector vector = new Vector();
							vector.add(m_formId);
							valuePair.put("arguments", vector);
							getFramework().startApplication("erp", m_parameterSession, valuePair);
						}
					});
					toolBar.add(button);
					toolBar.addSeparator();
					add(toolBar, BorderLayout.NORTH);
				}
				if (m_browser != null) {
					JPanel panel = new JPanel(new BorderLayout());
					m_browser.addBrowserToParent(panel);
					add(panel, BorderLayout.CENTER);
					setPreferredSize(new Dimension(600, 400));
					validate();
					// Validates once more on the event dispatch thread after the events already
					// queued.
					Runnable r = new Runnable() {
						public void run() {
							validate();
						}};
					SwingUtilities.invokeLater(r);
				} else {
					close();
				}
			}
		};
		
		// Loads only once per form, because m_tabShown stays true afterwards. A browser is created
		// only when the webtop runs as an applet; otherwise m_browser stays null and the runnable
		// closes the form.
		if ( (m_browser == null) && (m_tabShown == false) ) {
			m_tabShown = true;
			if( getFramework().getWebtop().isStartedAsApplet()) {
				m_browser = new HTMLIFrame(getFramework());
			}
			getFramework().getCommLib().getResponseHandleThread().addRunnable(r);
		}
	}

	public String getFormId() {
		return m_formId;
	}
 
	/**
	 * Returns the title to be used for the tab
	 *
	 * @return String containing title
	 */
	public String getTitleForTab() {
		return getTitle();
	}

	/** 
	 * Returns title of object that is displayed at top of Form.
	 *
	 * @return		title to display in header
	 */
	public String getTitleForHeader() {
		return getTitle();
	}
	
	
	/**
	 * Merges the new parameter values and clears the cached URL so the servlet is asked again,
	 * then reloads. Work on the event dispatch thread is moved to the response-handling thread;
	 * other threads run it directly.
	 */
	public void refreshFromParameters(final XMLElement a_parameters) {
		Runnable r = new Runnable() {
			public void run() {
				fillParametersFromElement(a_parameters);
				getReportData();
				m_reportUrlString = null;
				setURL();
			}
		};
		if(SwingUtilities.isEventDispatchThread()) {
			getFramework().getCommLib().getResponseHandleThread().addRunnable(r);
		} else {
			r.run();
		}
	}
	
	/**
	 * Keeps only children named "parameter" in any case, keyed by their name attribute. Existing
	 * entries are not cleared, so a repeated name replaces the old value.
	 */
	private void fillParametersFromElement(XMLElement a_parameters) {
		for(Enumeration e = a_parameters.getChildren().elements(); e
        .hasMoreElements();) {
			XMLElement parm = (XMLElement) e.nextElement();
			if("parameter".equalsIgnoreCase(parm.getName())) {
				m_parameters.put(parm.getAttribute("name"), parm.getContent());
			}
		}
	}
	
	private String getParameterString() {
    	String parameterString = "";
    	Iterator iter = m_parameters.keySet().iterator();
    	while ( iter.hasNext() ) {
    		Object parameter = iter.next();
    		parameterString = parameterString + "&" + parameter;
    		parameterString = parameterString + "=" + m_parameters.get( parameter );
    	}
    	if (m_report_DS != null) {
			parameterString = parameterString + "&" + "DS" + "=" + m_report_DS;
		}
    	return parameterString;
    }
	
	/**
	 * Builds the query suffix for setURL from String values only, each escaped by encode, then
	 * adds "__parameterpage=false" and the DS value when set. Entry order follows the HashMap and
	 * is not fixed; for example, region="North West" gives
	 * "&region=North%20West&__parameterpage=false".
	 */
	private String getParameterStringEscaped() {
    	StringBuffer parameterString = new StringBuffer();
    	Iterator it = m_parameters.keySet().iterator();
    	while ( it.hasNext() ) {
    		Object parameter = it.next();
    		Object parameterValue = m_parameters.get(parameter);
    		if (parameterValue instanceof String) {
    			parameterString.append('&').append(parameter);
    			parameterString.append('=').append(encode((String)parameterValue));
    		}
    	}
    	parameterString.append("&__parameterpage=false");
    	if (m_report_DS != null) {
			parameterString.append("&").append("DS").append("=").append( m_report_DS);
		}
    	return parameterString.toString();
    }
	
	/**
	 * Escapes printable ASCII only where it would break the query: space becomes %20, and &, ?, =
	 * and % become % plus uppercase hex, so "a&b" gives "a%26b". Characters outside 0x20–0x7E are
	 * UTF-8 percent-encoded by URLEncoder.
	 */
	private String encode(String a_string) {
		if (a_string == null)
			return null;

		StringBuffer encoded = new StringBuffer();

		char[] characters = a_string.toCharArray();
		for (int i = 0; i < characters.length; i++) {
			char c = characters[i];
			if (c < 0x7f && c >= 0x20) {
				switch (c) {
				case ' ':
					encoded.append("%20"); // "%20" rather than "+"
					break;
				case '&':
				case '?':
				case '=':
				case '%':
					encoded.append("%" + Integer.toHexString(c).toUpperCase()); // uppercase hex digits
					break;
				default:
					encoded.append(c);
				}
			} else {
				try {
					encoded.append(URLEncoder.encode(String.valueOf(c), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					encoded.append(c);
				}
			}
		}
		return encoded.toString();
	}

	private void getReportData() {
		// The backend is queried only when no design came with the constructor properties.
		if (m_designString == null || "".equals(m_designString)) {
			getReportDataFromBackend();
		}
	}
	
	private void setURL() {
		if (m_closing)
			return;

		// Nothing happens until a browser exists and the tab was shown. If no URL is available
		// yet, the call is re-posted to the event dispatch thread, which routes it back to the
		// response-handling thread; this repeats until the browser has a width.
		if ( (m_browser != null) && m_tabShown ) {
			Runnable r = new Runnable() {
				public void run() {
					String url = null;
					try {
						url = getReportURLString();
						if( url != null && m_tabShown ) {
							// Marks the report as shown, so componentResized starts reacting.
							m_activated = true;
							url = url + getParameterStringEscaped();
							// Split off the query string and pass it separately
							int index = url.indexOf( 63 );
							if(index == -1) return;
							
							// Everything after the first '?' goes to the browser separately; for
							// example, "run?a=1&b=2" splits into "run" and "a=1&b=2".
							String params = url.substring(index+1,url.length());
							url = url.substring(0,index);
							if( m_browser != null ) {
								m_browser.setUrl( url, params );
							} else {
								// Open an external browser only outside a HomePage
								if( !isInHomePage() ) {
									try {
										BrowserLauncher.openURL( getFramework(), url + "?" + params );
									} catch( IOException e ) {
										ModalDialog.showError( getFramework(), e.getMessage() );
									}
								}
							}
						} else {	
							Runnable r = new Runnable(){
								public void run() {
									Thread.yield();
									setURL();
								}
							};
							SwingUtilities.invokeLater( r );
						}
					} catch( ReportStatusException e ) {
						// The error page picks its message from the status; without a browser the
						// error is only printed.
						e.printStackTrace();
						if( m_browser != null ) {
							m_browser.setContent( createErrorPage( e ) );
						}
					}
				}
			};
			if( SwingUtilities.isEventDispatchThread() ) {
					getFramework().getCommLib().getResponseHandleThread().addRunnable( r );
			}
			else {
				r.run();
			}
		} else {
			return;
		}
	}
	
	/**
	 * Builds a red HTML page with a status-dependent message naming the design, followed by a
	 * second resource message.
	 */
	private String createErrorPage( ReportStatusException a_r ) {
		final StringBuffer sb = new StringBuffer();
		sb.append( "<HTML><BODY><CENTER><BR><BR><P><FONT FACE=\"sans-serif\" SIZE=\"+1\" COLOR=\"RED\">" );
		String message;
		if( a_r.causeIsERPLN() ) {
			message = getFramework().getResource( "HOMEPAGE_REPORT_ERPERROR.message", new String[] { m_designString } );
		} else {
			message = getFramework().getResource( "HOMEPAGE_REPORT_WEBTOPERROR.message", new String[] { m_designString } );
		}
		sb.append( message );
		sb.append( "</FONT></P></CENTER><CENTER><P><FONT FACE=\"sans-serif\" COLOR=\"RED\">" );
		sb.append( getFramework().getResource( "HOMEPAGE_REPORT_ADMINISTRATOR.message" ) );
		sb.append( "</FONT></P></CENTER></BODY></HTML>" );
		return sb.toString();
	}
	
	/**
	 * The servlet is asked once and its URL cached until refreshFromParameters clears it. A
	 * missing or non-numeric report.status counts as OK, because Integer.parseInt throws
	 * NumberFormatException for both. Any other status throws ReportStatusException with the
	 * server's message. A non-empty locale is appended as __locale.
	 */
	private String getReportURLString() throws ReportStatusException {
		if (m_reportUrlString == null) {
			Request req = new Request(getFramework(), "BIRTReportServlet", "erp");
			req.setArg("method", "get.report.url");
			req.setArg("report.name", m_designString);
			req.setArg("webtop.baseurl", getFramework().getWebtop().getWebtopBaseUrl());
			if( m_frameset ) {
				req.setArg( "report.frameset", "true" );
			} else {
				req.setArg( "report.frameset", "false" );
			}
			if( m_reportDatafile != null ) {
				req.setArg( "report.datafile", m_reportDatafile );
			}
			if (((Backend)getBackend()).hasBackendUriString()) {
				req.setArg("backend.uriString", ((Backend)getBackend()).getBackendUriString());
			}
			Response response = req.send();
			
			// A Status code of 1 is OK else an error has occurred
			//
			int status = ReportStatusException.STATUS_OK;
			try {
				status = Integer.parseInt( response.getArg( "report.status" ) );
			} catch( NumberFormatException e ) {
				// status stays OK
			}
			if( status != ReportStatusException.STATUS_OK ) {
				throw new ReportStatusException(
					response.getArg( "report.status.message" ), status );
			}
				
			m_reportUrlString = response.getArg("report.url");
			
			String locale = response.getArg("report.locale");
			if (StringUtil.notEmpty(locale))
				m_reportUrlString = m_reportUrlString + "&__locale=" + locale;
			
			// The servlet returns the DS value only when a datafile was requested.
			if( m_reportDatafile != null ) {
				m_report_DS = response.getArg( "report.datafile" );
			}
		}
		
		// Inside a HomePage the report is sized to the browser component
		if (isInHomePage()) {
			// A width of 0 means the browser is not laid out yet; the null return makes setURL
			// retry.
			if (getBrowserWidth() == 0) return null;	// not initialized yet
			String chartUrlString = m_reportUrlString;
			m_currentWidth = getBrowserWidth();
			m_currentHeight = getBrowserHeight();
			// Leaves a 10-pixel margin, so a 610 × 410 browser gives "&width=600&height=400",
			// while the full size is stored for the resize check.
			chartUrlString = chartUrlString + "&width=" + (m_currentWidth - 10) + "&height=" + (m_currentHeight - 10 );
			return chartUrlString;
		} else {
			return m_reportUrlString;
		}
	}

	private int getBrowserWidth() {
		if( m_browser != null ) {
			return m_browser.getWidth();
		}
		return 0;
	}

	private int getBrowserHeight() {
		if( m_browser != null ) {
			return m_browser.getHeight();
		}
		return 0;
	}
	
	/**
	 * Splits the form code on dots: element 1 names the backend, and elements 2 onward, re-joined
	 * with dots, name the method. For example, "a.erp.report.sales" calls "report.sales" on
	 * backend "erp". A failure is printed and leaves the fields unchanged.
	 */
	private void getReportDataFromBackend() {
		String reportMethod  = "";		
		Vector args = StringUtil.split (getFormCode(), '.');
        String backend = (String) args.elementAt(1);
        for ( int i = 2; i < args.size(); i++) {
        	reportMethod = reportMethod + args.elementAt(i) + ".";
        }
        reportMethod = reportMethod.substring(0, reportMethod.length()-1);
        XMLElement list = null;
		try {
			list = getFramework().getBackend(backend).getXmlElementFromMethod(reportMethod);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (list != null) {
			for(Enumeration e = list.getChildren().elements(); e
	        .hasMoreElements();) {
				XMLElement parm = (XMLElement) e.nextElement();
				// Returned values overwrite the design and session, and merge into m_parameters.
				if ("design".equalsIgnoreCase(parm.getName())) {
					m_designString = parm.getContent();
				} else if ("parameterSession".equalsIgnoreCase(parm.getName())) {
					m_parameterSession = parm.getContent();
				} else if ("parameter".equalsIgnoreCase(parm.getName())) {
					m_parameters.put(parm.getAttribute("name"), parm.getContent());
				}
			}
		}
	}
	
	public void onClose() {
		// Set before the browser is destroyed, so later calls to tabShown, setURL and
		// componentResized return at once.
		m_closing = true;
		if (m_browser != null) {
			m_browser.destroy();
		}
		super.onClose();
	}
	
	/**
	 * isShortcutPossible() is used to determine when a 
	 * shortcut can be created to a form within a homepage.
	 * Return true if the form is in a homepage otherwise 
	 * return false.
	 *
	 * @return True if shortcut is possible, otherwise false.
	 */
	public boolean isShortcutPossible(){
		if( isInHomePage() ){
			return true;
		}
		return false;
	}

	/**
	 * onRefreshPaneInHomePage() is used so that HomePage shortcuts
	 * can refresh Report Form html.
	 * 
	 * @param a_homePageId
	 * 					Id of HomePage that ReportForm is located in.
	 */
	protected void onRefreshPaneInHomePage( String a_homePageId ){
		// Re-reads design and parameters but keeps the cached URL, so only the parameters and size
		// in the query change.
		getReportDataFromBackend();
		setURL();
	}

	/**
	 * Debounces resizes inside a homepage. Each event restarts a 500 ms timer; when it fires, the
	 * report reloads only if the width or height moved more than 10 pixels from the last build.
	 * For example, with a stored width of 610, a new width of 618 skips the reload and 625
	 * reloads.
	 */
	public void componentResized(ComponentEvent e) {
		if (m_closing)
			return;
		
		if( !m_activated ) 
			return;	// ignore resizes until the report has been shown
		
		if( isInHomePage() && m_browser != null ) {
			if( m_resizeTimer == null ) {
				ActionListener action = new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						m_resizeTimer.stop();
						m_resizeTimer = null;
						// Only reload when the size changed noticeably
						if ( m_browser != null &&
								(
								Math.abs( m_currentHeight - getBrowserHeight() ) > 10 ||
								Math.abs( m_currentWidth - getBrowserWidth() ) > 10
								)
							) {
								setURL();
						}
					} };
					// One timer is created per burst of resizes and discarded when it fires, so
					// the next resize builds a new one.
					m_resizeTimer = new Timer( 500, action );
			}
			m_resizeTimer.restart();
		}
	}
}
