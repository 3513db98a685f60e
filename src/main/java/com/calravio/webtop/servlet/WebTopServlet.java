package com.calravio.webtop.servlet;

import com.branerix.webui.server.util.StringUtils;
import com.calravio.webtop.server.usercontext.UserContext;
import com.calravio.webtop.server.usercontext.UserContextException;
import com.calravio.webtop.server.util.LanguageToLCConverter;
import com.calravio.webtop.server.util.LogContext;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.server.util.WebtopUtils;
import com.calravio.webtop.util.StringUtil;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Base class of all WebTop servlets. It contains code for common WebTop
 * functions like logging and exception handling.
 */
public abstract class WebTopServlet extends HttpServlet {
	private static final Logger LOG = Logger.getLogger(WebTopServlet.class);

	/**
	 * The name of the session attribute where the required language is stored.
	 */
	public static final String REQUIRED_LANGUAGE = "requiredLanguage";

	/**
	 * Name of the request attribute where the current language code is saved.
	 */
	public static final String CURRENT_LANGUAGE = "inforCurrentLanguage";

	/**
	 * Name of the font for the current session. Used to configure i18n
	 * languages.
	 */
	public static final String CURRENT_FONT_NAME = "inforFontName";

	/**
	 * Name of the font size for the current session. Used to configure i18n
	 * languages.
	 */
	public static final String CURRENT_FONT_SIZE = "inforFontSize";

	/**
	 * Name of the font including font size for the current session. Used to
	 * configure i18n languages.
	 */
	public static final String CURRENT_FONT = "inforFontNameSize";

	/**
	 * Standard servlet initialize method.
	 * 
	 * @param aServletConfig
	 *            servlet configuration parameters.
	 * @throws ServletException
	 *             if the servlet fails to initialize.
	 */
	public void init(ServletConfig aServletConfig) throws ServletException {
		// super.init must run first so getServletConfig() and getServletContext() work for this
		// servlet before the shared static config is published below.
		super.init(aServletConfig);
		/*
		 * Call setServletConfig to set the static servlet config so that the
		 * servlet config values can be accessed later.
		 */
		WebtopUtils.setServletConfig(aServletConfig);

		/* Read the properties file */
		WebtopProperties.getInstance();
	}

	/**
	 * Standard servlet HTTP GET handle method.
	 * 
	 * @param a_request
	 *            servlet HTTP Get request object.
	 * @param a_response
	 *            servlet HTTP Get response object.
	 * @throws IOException
	 */
	public void doGet(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException {
		handleRequest(a_request, a_response, true);
	}

	/**
	 * Standard servlet HTTP Post handle method.
	 * 
	 * @param a_request
	 *            servlet HTTP Post request object.
	 * @param a_response
	 *            servlet HTTP Post response object.
	 * @throws IOException
	 */
	public void doPost(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException {
		handleRequest(a_request, a_response, false);
	}

	/**
	 * The connection ID extracted from the request is stored in a thread local
	 * attribute in the session. setAttribute methods append the conn ID to any
	 * attribute that is set. This method is called from the handleRequest
	 * method. It is public and static to allow other servlets that do not fully
	 * extend WebTopServlet to call it anyway.
	 * 
	 * @param a_servlet
	 *            servlet to set the attribute on.
	 * @param a_request
	 *            servlet HTTP request object that contains the conn ID
	 *            parameter.
	 * @param a_getRequest
	 *            true if it was an HTTP get request.
	 */
	public static void setConnectionId(HttpServlet a_servlet, HttpServletRequest a_request, boolean a_getRequest) {
		// The session is created here if missing, because the per-connection ThreadLocal below
		// must live on it.
		HttpSession session = a_request.getSession(true);

		// try to get connection id from request
		String connId = (String) a_request.getAttribute("conn.id");

		// GET requests take the id from the request parameters
		if (a_getRequest) {
			// For GET requests the parameter replaces any request attribute, even when the
			// parameter is absent. In that case connId becomes null and the query string is parsed
			// below.
			connId = a_request.getParameter("conn.id");
		}

		// try URL
		if (connId == null) {
			// Last resort: parse the raw query string directly. This covers POST requests whose
			// body-based parameters do not expose conn.id.
			String query = a_request.getQueryString();
			Hashtable params = WebtopServletRequest.getNameValues(query, true);
			connId = (String) params.get("conn.id");
		}

		// get thread local attribute from session
		ThreadLocal<String> threadLocal = (ThreadLocal) session.getAttribute("current.id");
		if (threadLocal == null) {
			threadLocal = new ThreadLocal<String>();
			session.setAttribute("current.id", threadLocal);
		}

		// now set connId attribute. warning: could be null!
		if (connId != null) {
			threadLocal.set(connId);
		} else {
			// A null value is set explicitly so a pooled container thread never keeps the conn ID
			// of an earlier request. Otherwise unscoped calls would be wrongly suffixed.
			threadLocal.set(null);
		}
	}

	/**
	 * Set an attribute on a session taking the connection ID into account. If
	 * one wants to store an attribute related to a browser window this method
	 * should be used to prevent browser windows (using the same session)
	 * interfering with each other. The reverse getter method is getAttribute.
	 * 
	 * @param a_session
	 *            session to set the attribute on.
	 * @param a_name
	 *            name of the attribute.
	 * @param a_value
	 *            value of the attribute.
	 */
	public static void setAttribute(HttpSession a_session, String a_name, Object a_value) {
		// The attribute key is scoped by the current thread's conn ID. For example, name
		// "language" with conn ID "3" is stored as "language.3". Without a conn ID the plain name
		// is used.
		String connId = getConnectionId(a_session);
		if (connId != null) {
			a_session.setAttribute(a_name + "." + connId, a_value);
		} else {
			a_session.setAttribute(a_name, a_value);
		}
	}

	/**
	 * Get an attribute from a session taking the connection ID into account. If
	 * one wants to retrieve an attribute related to a browser window this
	 * method should be used to prevent browser windows (using the same session)
	 * interfering with each other. The reverse setter method is setAttribute.
	 * 
	 * @param a_session
	 *            session to get the attribute from.
	 * @param a_name
	 *            name of the attribute.
	 */
	public static Object getAttribute(HttpSession a_session, String a_name) {
		Object result = null;
		String connId = getConnectionId(a_session);
		if (connId != null) {
			// Looks up the window-scoped key first, for example "language.3".
			result = a_session.getAttribute(a_name + "." + connId);
		}
		// Falls back to the unscoped name. This covers values set without a conn ID and also
		// shared values.
		if (result == null) {
			// try no 'connId' attribute
			result = a_session.getAttribute(a_name);
		}
		return result;
	}

	/**
	 * Check if an attribute named a_name followed by a connection ID exists on
	 * the session. Inspects going over all attributes.
	 * 
	 * @param a_session
	 *            the session to check on.
	 * @param a_name
	 *            of the attribute to check.
	 * @return true if the attribute exists on the session. false if not.
	 */
	public static boolean hasAttribute(HttpSession a_session, String a_name) {
		// Matching is by prefix only. "connection.id" matches "connection.id.3" and any other name
		// beginning with "connection.id.", whatever follows the dot.
		Enumeration<String> e = a_session.getAttributeNames();
		while (e.hasMoreElements()) {
			String name = e.nextElement();
			if (name.startsWith(a_name + ".")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * invalidate the session if there are no browser windows left using it and
	 * the shell is not restarting.
	 * 
	 * @param a_session
	 *            the session to be invalidated.
	 * @return true if invalidate was successfull.
	 */
	public static boolean invalidate(HttpSession a_session) {
		// do not invalidate if the session is used by browser window(s) or
		// shell is restarting
		if (!hasAttribute(a_session, "connection.id") && !"true".equals(getAttribute(a_session, "restart.bshell"))) {
			// The session is invalidated only when no attribute starting with "connection.id."
			// remains and "restart.bshell" is not "true". Otherwise callers still relying on the
			// session would lose it.
			a_session.invalidate();
			// YES. It has been invalidated
			return true;
		}
		// no, because the session is still in use
		return false;
	}

	/**
	 * renew the session if there are no browser windows left using it. If the
	 * session could be invalidated a new session is created with the same
	 * thread local. Otherwise the session is unchanged and returned.
	 * 
	 * @param a_oldSession
	 *            the session to be renewed.
	 * @return the new session (might be the old if no renewal took place).
	 */
	public static HttpSession renewSession(HttpSession a_oldSession, HttpServletRequest a_request) {
		// The ThreadLocal must be read before invalidation. Attributes of an invalidated session
		// can no longer be read.
		ThreadLocal<String> threadLocal = (ThreadLocal<String>) a_oldSession.getAttribute("current.id");
		if (invalidate(a_oldSession)) {
			// ok, get a new session.
			HttpSession newSession = a_request.getSession(true);
			// and set the thread local.
			newSession.setAttribute("current.id", threadLocal);
			// The same ThreadLocal instance is carried over, so the conn ID set for this thread
			// stays valid on the new session.
			return newSession;
		} else {
			return a_oldSession;
		}
	}

	/**
	 * Get the connection Id from the session object. This ID is set by the
	 * setConnectionId method from the request.
	 * 
	 * @param a_session
	 *            session to get the attribute from.
	 */
	public static String getConnectionId(HttpSession a_session) {
		ThreadLocal<String> threadLocal = (ThreadLocal<String>) a_session.getAttribute("current.id");
		// Returns null when setConnectionId has not run for this session, or when it ran without
		// finding a conn ID.
		if (threadLocal != null && (threadLocal.get() != null)) {
			return threadLocal.get();
		}

		return null;
	}

	/**
	 * Remove an attribute from a session taking the connection ID into account.
	 * If one wants to remove an attribute related to a browser window this
	 * method should be used to prevent browser windows (using the same session)
	 * interfering with each other. This method removed both attribute
	 * a_sessionattr.connId and a_sessionattr.
	 * 
	 * @param a_session
	 *            session to remove the attribute from.
	 * @param a_name
	 *            name of the attribute.
	 */
	public static void removeAttribute(HttpSession a_session, String a_name) {
		String connId = getConnectionId(a_session);
		if (connId != null) {
			// Both the scoped and the unscoped attribute are removed, so a later getAttribute
			// cannot fall back to a stale plain value.
			a_session.removeAttribute(a_name + "." + connId);
		}
		a_session.removeAttribute(a_name);
	}

	/**
	 * Generic handleRequest method. Called by doGet and doPost servlet methods.
	 * POST requests are wrapped in a WebtopServletRequest. The connection ID is
	 * stored on the session and the user name is set on the log context. Then
	 * the request is forwarded to a remote server if asked for, or
	 * handleDoGet()/handleDoPost() of extending servlet classes is called,
	 * depending on its calling type.
	 */
	public final void handleRequest(HttpServletRequest a_request, HttpServletResponse a_response, boolean a_getRequest)
			throws IOException {
		HttpServletRequest req = a_request;
		String userName = null;

		try {
			// for POST requests we may not use the request objecy any more.
			if (!a_getRequest) {
				// POST requests are wrapped. All further parameter reads go through req, while the
				// session is still taken from the original request.
				req = new WebtopServletRequest(a_request);
			}

			HttpSession session = a_request.getSession(true); // ALWAYS USE
			// SESSION.

			setConnectionId(this, req, a_getRequest);

			// get username, for logging purposes

			if (a_request != null) {
				// The log user is taken from "webtop.user" if present, then from the remote host,
				// and finally "anonymous".
				userName = (String) getAttribute(session, "webtop.user");
				if (userName == null) {
					userName = a_request.getRemoteHost();
				}
			}
			if (userName == null) {
				userName = "anonymous";
			}

			String tenant = getWebtopTenant(session);
			if (StringUtil.isEmpty(tenant)) {
				LogContext.getInstance().setUsername(userName);
			} else {
				// With a tenant, the log user becomes tenant_user, for example "t1_user1".
				LogContext.getInstance().setUsername(tenant + "_" + userName);
			}

			// check if request needs to be forwarded
			String serverAttributeName = req.getParameter("forward");
			// The value "this" means the request is handled locally. Any other value must be
			// "helpServer", the session attribute that holds the remote server to forward to.
			if ((serverAttributeName != null) && !(serverAttributeName.equals("this"))) {
				String remoteServer = "helpServer".equals(serverAttributeName) ? (String) session
						.getAttribute(serverAttributeName) : null;
				// Any other name, or "helpServer" without its session attribute, is rejected. This
				// means only the help server the environment placed on the session can be forwarded to.
				if (remoteServer == null) {
					throw new IllegalArgumentException("Remote access not possible. "
							+ "Could be an illagal attempt to redirect" + ((serverAttributeName != null) ? " to "
							+ serverAttributeName : ""));
				}
				RemoteServletDispatcher.forward(req, a_response, remoteServer, this.getClass().getName(), null);
			} else {
				// call doGet method
				if (a_getRequest) {
					// Only GET responses get a default content type here. POST handlers must set
					// their own.
					a_response.setContentType("text/html");
					handleDoGet(req, a_response);
				} // call doPost method
				else {
					handleDoPost(req, a_response);
				}
			}
		} catch (java.lang.Throwable t) {
			// Every Throwable, Errors included, is turned into an error response rather than
			// reaching the container.
			handleException(req, a_response, t);
		}
	}

	/**
	 * Logs the given exception together with session details and sends it as
	 * an error back to the client.
	 */
	public final void handleException(HttpServletRequest a_request, HttpServletResponse a_response, Throwable t)
			throws IOException {

		// print stack trace.
		t.printStackTrace();

		// extract 'real' root cause if report is caused by exception.
		while (t instanceof ServletException && ((ServletException) t).getRootCause() != null) {
			// Unwraps nested ServletExceptions down to the innermost root cause, so the category
			// and message come from the real failure.
			t = ((ServletException) t).getRootCause();
		}
		while (t instanceof ExceptionInInitializerError && ((ExceptionInInitializerError) t).getException() != null) {
			// Static initializer failures are unwrapped the same way. This runs only after the
			// ServletException loop, so an ExceptionInInitializerError inside a ServletException
			// is also reached.
			t = ((ExceptionInInitializerError) t).getException();
		}

		// wrap other exceptions in a fatal WebTopException
		WebTopException webEx = null;
		if (t instanceof WebTopException) {
			webEx = (WebTopException) t;
		} else {
			// Anything that is not already a WebTopException is reported to the client as a fatal
			// error carrying the original message.
			webEx = WebTopException.createWebtopFatalException(t.getMessage(), null, t, false);
		}

		// set language to allow error msgs in native language
		webEx.setLanguage(getLanguage(a_request));

		// log error message depending on error cathegory
		Level level;
		// Categories 1 and 2 are logged at INFO. Every other category, including fatal wraps, is
		// logged at ERROR.
		switch (webEx.getCategory()) {
		case 1:
		case 2:
			level = Level.toLevel(Level.INFO_INT);
			break;
		default:
			level = Level.toLevel(Level.ERROR_INT);
		}

		LOG.log(level, "-- WEBTOPSERVLET HANDLEREQUEST EXCEPTION --");

		// getSession(false) does not create a session while handling an error. Session details are
		// logged only if a session already exists.
		HttpSession session = a_request.getSession(false);

		if (session != null) {
			// put common errors in log file to allow analyzing
			String env = (String) getAttribute(session, "baan.environment");

			if (env != null) {
				LOG.log(level, "Environment: " + StringUtils.logSanitize(env));
			}

			String wucName = (String) getAttribute(session, "webtop.user.context");

			if (wucName != null) {
				LOG.log(level, "User profile: " + StringUtils.logSanitize(wucName));
			}

			String userName = (String) getAttribute(session, "erp.username");
			if (userName != null) {
				LOG.log(level, "User name: " + StringUtils.logSanitize(userName));
			}

			String client = (String) getAttribute(session, "webtop.clientlocation");
			if (client != null) {
				LOG.log(level, "Client: " + StringUtils.logSanitize(client));
			}
		}

		LOG.log(level, "User message: " + StringUtils.logSanitize(webEx.getMessage()));
		LOG.log(level, "Details: " + webEx.getDetailsMessage());
		LOG.log(level, "Additional logging info: " + webEx.getLoggingInfo());

		// send the error back to the client
		sendError(a_response, "" + webEx.getCategory(), webEx.getMessage(), webEx.getIcon(), webEx.getDetailsMessage(),
				webEx.getMessageId());

	}

	/**
	 * Method called by the handleRequest Method to process a GET request. When
	 * overriding WebTopServlet implement this method, and not handleRequest.
	 */
	public void handleDoGet(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException,
			ServletException {
	}

	/**
	 * Method called by the handleRequest Method to process a POST request. When
	 * overriding WebTopServlet implement this method, and not handleRequest.
	 */
	public void handleDoPost(HttpServletRequest a_request, HttpServletResponse a_response) throws ServletException,
			IOException {
	}

	/**
	 * Helper Method to get the Virtual Directory of this End User Application.
	 * This method returns the part of the request URI before "/servlet", or
	 * "/webtop" if there is no such part. Ex: This will return "/webtop" if an
	 * input URL is "http://localhost:80/webtop/servlet/WebTopServlet".
	 * 
	 * @param a_request
	 *            servlet HTTP request object.
	 * @return Virtual Directory of this End User Application.
	 */
	public static String getVirtualDirectory(HttpServletRequest a_request) {

		// Example: "/app/servlet/X" gives "/app". A URI without "/servlet", or one starting with
		// it, gives "/webtop".
		String uri = a_request.getRequestURI();

		int index = uri.indexOf("/servlet");
		String htmldir = "";
		// Index 0 is excluded because substring(0, 0) would yield an empty directory.
		if (index != -1 && index != 0) {
			htmldir = uri.substring(0, index);
		} else {
			htmldir = "/webtop";
		}
		return htmldir;
	}

	/**
	 * Prepares the writer that is responsible for writing out response back
	 * encoding it in UTF8 in order to incorporate special characters.
	 * e.g.Turkish, Japanese.
	 * 
	 * @param a_response
	 *            servlet HTTP response object.
	 * @return PrintWriter that encodes response in UTF8 encoding.
	 */
	public PrintWriter getResponseWriter(HttpServletResponse a_response) throws IOException {

		// The writer is buffered and not flushed here. The caller must flush or close it, or the
		// output may never be sent.
		PrintWriter out = new PrintWriter(new java.io.OutputStreamWriter(a_response.getOutputStream(), "UTF8"));
		return out;
	}

	/**
	 * Sends an error back to the client. This method prints the errorType and
	 * errorMessage in an XML structure. The client interprets this and
	 * translates (native) strings in the GUI.
	 * 
	 * @param a_response
	 *            servlet HTTP response object.
	 * @param a_errorType
	 *            of the error.
	 * @param a_message
	 *            of the error.
	 * @param a_detail
	 *            of the error.
	 */
	public final void sendError(HttpServletResponse a_response, String a_errorType, String a_message, // text
			// from
			// the
			// error
			String a_detail) throws IOException {
		// Delegates with no icon. This path does not split nested CDATA and sends no message id.
		sendError(a_response, a_errorType, a_message, null, a_detail);
	}

	/**
	 * Sends an error back to the client. This method prints the errorType and
	 * errorMessage in an XML structure. The client interprets this and
	 * translates (native) strings in the GUI.
	 * 
	 * @param aResponse
	 *            servlet HTTP response object.
	 * @param aErrorType
	 *            of the error.
	 * @param aMessage
	 *            text from the error.
	 * @param aIcon
	 *            icon to display on the error.
	 * @param a_Detail
	 *            of the error.
	 * @param a_MessageId
	 *            id of the error message.
	 */
	public final void sendError(HttpServletResponse aResponse, String aErrorType, String aMessage,
	// text from the error
			String aIcon, String a_Detail, String a_MessageId) throws IOException {
		// CDATA cannot be nested. aMessage and aDetail might include CDATA if
		// they contain an exception coming from a CDATA

		String _MessageNew = replaceNestedCDATA(aMessage);
		// The detail string is escaped separately, because it may carry an exception text of its
		// own.
		String _DetailNew = replaceNestedCDATA(a_Detail);

		WebTopResponse response = new WebTopResponse();
		response.setArg("error.category", aErrorType);
		response.setArg("error.message", _MessageNew);
		response.setArg("error.detail", _DetailNew);
		response.setArg("error.message.id", a_MessageId);

		if (aIcon != null) {
			response.setArg("error.icon", aIcon);
		}

		// Every argument is sent, including null values for message, detail or message id. Only
		// the icon is omitted when null.
		response.send(aResponse);
	}

	/**
	 * Replaces the given nested CDATA String in case CDATA is nested in a CDATA.
	 * e.g. <![CDATA[asfahs dh ash dskfuiah sd f<![CDATA[adfsdf ]]>dfsdf]]>
	 * 
	 * @param a_string
	 *            the string that may contain nested CDATA.
	 * @return the string with the CDATA end markers split up.
	 */
	private String replaceNestedCDATA(String a_string) {
		String parsedString = a_string;
		// The replacement runs only when the text contains a CDATA start marker. A "]]>" in text
		// without one is left as is.
		if (a_string != null && a_string.contains("<![CDATA")) {
			// Each "]]>" closes the current section and opens a new one. For example, "a]]>b"
			// becomes "a]]]]><![CDATA[>b", which still reads back as "a]]>b".
			parsedString = a_string.replaceAll("]]>", "]]]]><![CDATA[>");
		}
		return parsedString;
	}

	/**
	 * Sends an error back to the client. This method prints the errorType,
	 * errorMessage and errorDetail in an XML structure. The client interprets
	 * this and translates (native) strings in the GUI.
	 * 
	 * @param aResponse
	 *            servlet HTTP response object.
	 * @param aErrorType
	 *            of the error.
	 * @param aMessage
	 *            of the error.
	 * @param aIcon
	 *            icon to display on the error.
	 * @param a_detail
	 *            optional. (often null)
	 */
	public final void sendError(HttpServletResponse aResponse, String aErrorType, String aMessage, // text
			// from
			// the
			// error
			String aIcon, String a_detail) throws IOException {
		WebTopResponse response = new WebTopResponse();

		response.setArg("error.category", aErrorType);
		response.setArg("error.message", aMessage);
		response.setArg("error.detail", a_detail);
		if (aIcon != null) {
			response.setArg("error.icon", aIcon);
		}

		response.send(aResponse);
	}

	/**
	 * Generic method to obtain the required font that the user selected menu
	 * item.
	 */
	public static final String getFont(HttpServletRequest a_request) {
		// ensure the session id on this request.
		a_request.getSession();
		String font = getRequiredFontFromSession(a_request);

		return font;
	}

	/**
	 * Return the font that is asked for, in order to display the GUI with the
	 * corresponding characters. The font is a string in the form 'Name,Size'
	 * (for example 'Tahoma,9'). This method will look it up, in order, on the
	 * following locations: <br>
	 * <li>Session Attribute WebTopServlet.CURRENT_FONT.
	 * <li>Request attributes WebTopServlet.CURRENT_FONT_NAME and
	 * WebTopServlet.CURRENT_FONT_SIZE, which are then stored on the session.
	 * 
	 * @return the font for display or null if now value could be found.
	 */
	protected static String getRequiredFontFromSession(HttpServletRequest a_request) {
		HttpSession session = a_request.getSession();// The Session is always
		// initalised.

		// try and get the fonst from the session as the first source, like in
		// the language.
		String font = (String) session.getAttribute(CURRENT_FONT);

		// The session value wins once set. Request attributes are consulted only until a font has
		// been stored.
		if (font == null) {
			// not available. We may not yet have set a font. Check if a new one
			// is available in the request.
			String fontName = (String) a_request.getAttribute(CURRENT_FONT_NAME);
			String fontSize = (String) a_request.getAttribute(CURRENT_FONT_SIZE);

			if (fontName != null || fontSize != null) {
				// The two parts are joined even if one is null. For example, a size of "9" with no
				// name gives "null,9", and that value is stored.
				font = setFontOnSession(session, fontName + "," + fontSize);
			}
		}
		return font;
	}

	/**
	 * Set the font for the session. The font is stored as a value unser the
	 * attribute CURRENT_FONT in the session.
	 * 
	 * @param a_session
	 *            The session to set the font on.
	 * @param a_font
	 *            to be set.
	 * @return the font that is set or null if no new font was set.
	 */
	public static String setFontOnSession(HttpSession a_session, String a_font) {
		String font = a_font;
		if (font != null) {
			a_session.setAttribute(CURRENT_FONT, font);
		}
		return font;
	}

	/**
	 * Returns the language used in the LC format, from WebTop I18N in short and
	 * lowercase.
	 */
	public static final String getLanguageCode(HttpServletRequest aRequest) {
		return LanguageToLCConverter.getLC(getLanguage(aRequest));
	}

	/**
	 * This metode will return the language that is set in following locations:
	 * <br>
	 * <li>The required language on the session or request.
	 * <li>If a user profile is selected and has a preferred language, use the
	 * preferred language from the user profile.
	 * <li>If a language parameter exists on the request.
	 * <li>The language of the locale of the request.
	 * <li>If none of the above applies, a previous request might have set a
	 * language on the session and it may be reused.
	 * <li>If all above fails LanguageToLCConverter.DEFAULT_LANGUAGE is used.
	 */
	public static final String getLanguage(HttpServletRequest a_request) {
		HttpSession session = a_request.getSession(false);
		// Step 1: the required language on the session, or the code in the CURRENT_LANGUAGE
		// request attribute.
		String languageID = getRequiredLanguageFromSession(a_request);

		if ((languageID == null) && (session != null)) {
			try {
				// Step 2: the user profile. A UserContextException only means no profile language,
				// and the lookup goes on.
				UserContext userContext = new UserContext(getWebtopTenant(session), getWebtopUsername(session),
						getWebtopUserContext(session), session, false);
				languageID = getPreferredLanguageFromUserContext(userContext);
			} catch (UserContextException ex) {
				// no user context available or it cannot be opened for read.
			}
		}

		if ((languageID == null) && (session != null)) {
			// Step 3: the request parameter "language". It is only used when a session exists.
			languageID = a_request.getParameter("language");
		}

		if ((languageID == null) && (a_request.getLocale() != null)) {
			// Step 4: the browser locale, as its English display name in lowercase. For example, a
			// German locale gives "german". Because of this step, the session fallback below is
			// reached only when the request has no locale.
			languageID = a_request.getLocale().getDisplayLanguage(Locale.ENGLISH).toLowerCase();
		}

		if ((languageID == null) && (session != null)) {
			languageID = (String) getAttribute(session, "language");
		}

		if ((languageID == null) || languageID.equals("")) {
			// An empty result also falls back to the default. The default itself is never stored
			// on the session.
			languageID = LanguageToLCConverter.DEFAULT_LANGUAGE;
		} else if ((session != null) && !languageID.equals("null")) {
			setAttribute(session, "language", languageID);
		}
		return languageID;
	}

	/**
	 * Return the Language (not language code) that is asked for, in order to
	 * display the GUI with the corresponding text. This method will look up, in
	 * order, the following locations. A difference between this method and
	 * getLanguage is that getLanguage also searches the User profile. <br>
	 * <li>Session Attribute REQUIRED_LANGUAGE.
	 * <li>Request attribute CURRENT_LANGUAGE, holding a language code that is
	 * then stored on the session.
	 * 
	 * @return the language, or null if there is no session or no language.
	 */
	protected static String getRequiredLanguageFromSession(HttpServletRequest a_request) {
		HttpSession session = a_request.getSession(false);

		String language = null;

		if (session != null) {
			// try and get the language from the session as the first source.
			language = (String) session.getAttribute(REQUIRED_LANGUAGE);

			if (language == null) {
				// Not available. We may not yet have set a language. Check if a
				// new one is set on the request.
				String requestedLanguageCode = (String) a_request.getAttribute(CURRENT_LANGUAGE);

				// The request carries a client-side language code. It is converted to a WebTop
				// language name and stored only if the conversion succeeds.
				language = setLanguageOnSessionByLanguageCode(session, requestedLanguageCode);
			}
		}
		return language;

	}

	/**
	 * Set the language for the session. The language is stored as a value under
	 * the attribute REQUIRED_LANGUAGE in the session. The language is the
	 * language as used at WebTop I18N, and may differ from the Language Code
	 * that is used in HTTP requests.
	 * 
	 * @param a_session
	 *            The session to set the language on.
	 * @param a_language
	 *            clientside language code to be set.
	 * @return the Language in WebTop I18N. Null if no new language was set.
	 */
	public static String setLanguageOnSessionByLanguageCode(HttpSession a_session, String a_language) {

		String language = a_language;
		language = LanguageToLCConverter.getLanguageIgnoringDefault(a_language);

		// The language may be null if none was found
		if (language != null) {
			a_session.setAttribute(REQUIRED_LANGUAGE, language);
		}
		return language;
	}

	/**
	 * Extracts the preferred language from a UserContext if it is available.
	 * 
	 * @param userContext
	 *            the user context to read from.
	 * @return preferred language if it is available, or null otherwise.
	 */
	protected static String getPreferredLanguageFromUserContext(UserContext userContext) throws UserContextException {
		// Try to find the stored langugage.
		String language = null;

		String languageProperty = userContext.getWUCValue("webtop", "framework", "i18n", "NameValue");

		if (languageProperty != null) {
			// The value is expected to have the form name=value, for example "language=English",
			// which yields "english". Only the text between the first and second "=" is used.
			language = languageProperty.split("=")[1].toLowerCase(); // second
			// part
			// of
			// the
			// string
		}
		return language;
	}

	/**
	 * Returns the WebTop UserContext object from an HttpSession (read-write), null if it is
	 * unavailable.
	 */
	public static final UserContext getUserContext(HttpSession a_session) {
		return getUserContext(a_session, true);
	}

	/**
	 * Retrieve a read-only UserContext if it is available
	 * 
	 * @return UserContext instance, null if UserContext is unavailable.
	 */
	public static final UserContext getUserContextForRead(HttpSession a_session) {
		return getUserContext(a_session, false);
	}

	/**
	 * Retrieve a read-write UserContext if it is available
	 * 
	 * @returns UserContext instance, null if UserContext is unavailable.
	 */
	public static final UserContext getUserContextForReadWrite(HttpSession a_session) {
		return getUserContext(a_session, true);
	}

	/**
	 * Get a UserContext with the given access level if it is available
	 */
	private static final UserContext getUserContext(HttpSession a_session, boolean a_writable) {

		UserContext userContext = null;
		if (a_session == null) {
			// A missing session is logged as an error, and null is returned, just as when the
			// context cannot be opened.
			LOG.error("Cannot return UserContext: no session available!");
			return null;
		}

		String tenant = getWebtopTenant(a_session);
		String userName = getWebtopUsername(a_session);
		String contextName = getWebtopUserContext(a_session);

		try {
			// Any failure while opening the context yields null rather than an exception, so
			// callers must always check the result for null.
			userContext = new UserContext(tenant, userName, contextName, a_session, a_writable);
		} catch (Exception e) {
			LOG.info("UserContext unavailable! On remote systems this is not a problem.");
		}
		return userContext;
	}

	/**
	 * Forwards a request to another servlet.
	 * 
	 * @param a_request
	 *            servlet HTTP request to forward.
	 * @param a_response
	 *            servlet HTTP response relevant for the forward.
	 * @param a_servlet
	 *            name of the servlet to forward this request to.
	 * @exception ServletException
	 * @exception IOException
	 */
	public void forward(HttpServletRequest a_request, HttpServletResponse a_response, String a_servlet)
			throws ServletException, IOException {
		/*
		 * if given request is a true local servlet request, ask
		 * LocalWebTopDispatcher to handle the forwarding
		 */
		if (a_request instanceof LocalWebtopDispatcher.LocalServletRequest) {
			// Local dispatch requests are handled by their own dispatcher and never reach the
			// container dispatcher.
			LocalWebtopDispatcher.forward(a_request, a_response, a_servlet);
			return;
		}

		// if we have a WebtopServletRquest we need to get back the real
		// request
		HttpServletRequest req = a_request;
		if (a_request instanceof WebtopServletRequest) {
			// The container dispatcher is given the underlying request, not the POST wrapper made
			// in handleRequest.
			req = ((WebtopServletRequest) a_request).getRealRequest();
		}

		getServletContext().getRequestDispatcher(a_servlet).forward(req, a_response);
	}

	/**
	 * Gets the Webtop tenant from the session.
	 * 
	 * @param a_session
	 *            servlet HTTP session.
	 * @return Webtop tenant value.
	 */
	public static String getWebtopTenant(HttpSession a_session) {
		// The tenant is read through getAttribute, so a window-scoped value takes precedence over
		// a session-wide one.
		return (String) getAttribute(a_session, "webtop.tenant");
	}

	/**
	 * Gets the Webtop user name from the session.
	 * 
	 * @param a_session
	 *            servlet HTTP session.
	 * @return Webtop username value.
	 */
	protected static String getWebtopUsername(HttpSession a_session) {
		return (String) getAttribute(a_session, "webtop.user");
	}

	/**
	 * Gets the Webtop user context from the session.
	 * 
	 * @param a_session
	 *            servlet HTTP session.
	 * @return Webtop user context.
	 */
	protected static String getWebtopUserContext(HttpSession a_session) {
		return (String) getAttribute(a_session, "webtop.user.context");
	}

}
