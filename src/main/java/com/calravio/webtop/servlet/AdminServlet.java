/*
 * Serves an administration console: an administrator logs in once, and later requests pick an
 * operation by the webtop.method parameter, with the action parameter choosing a sub-step inside
 * most operations. The operations read and change settings held by WebtopProperties,
 * Log4jProperties and CredentialProperties, and edit per-user profile files that end in .wuc. A
 * successful login stores the session attribute isAdministrator, and any request that gets past
 * the logindialog, button.login and read. branches must carry it. Replies are built as
 * WebTopResponse arguments; lists go out as comma-terminated strings or small XML documents
 * wrapped in CDATA. Helpers read and rewrite the USERCONTEXT line of a profile, locate profile
 * files, and keep the most recent lines of the main log in a fixed-size circular buffer.
 */
package com.calravio.webtop.servlet;

import Acme.Crypto.SE;

import com.calravio.eboks.server.FileUtil;
import com.calravio.webtop.server.AbstractBackend;
import com.calravio.webtop.server.Log4jProperties;
import com.calravio.webtop.server.login.CredentialProperties;
import com.calravio.webtop.server.util.LanguageToLCConverter;
import com.calravio.webtop.server.util.ResourceManager;
import com.calravio.webtop.server.util.SortedList;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.server.util.WebtopUtils;
import com.calravio.webtop.util.StringUtil;
import com.calravio.webtop.util.URLDecoder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Category;

/**
 * Handles requests through the handleDoGet and handleDoPost hooks of WebTopServlet; the settings
 * it edits live in shared singletons, not in this instance.
 */
public class AdminServlet extends WebTopServlet 
{
	private static Category LOG = Category.getInstance(AdminServlet.class);
	/**
	 * Set in init and read by every handler and helper, so init must run before any request is
	 * served.
	 */
	private WebtopProperties m_webtopProperties;
	private String m_htmldir;

	/**
	 * POST requests get exactly the same handling as GET requests.
	 */
	public void handleDoPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		handleDoGet(request, response);
	}

	public void handleDoGet(HttpServletRequest request,                          HttpServletResponse response)
											throws ServletException, IOException {

  		// Set before any branch writes, so every reply of this servlet carries this content type.
  		response.setContentType("text/plain");
  		String stringUser;

  		String method = request.getParameter("webtop.method");
  		// Defaults to the empty string so the many comparisons on action below need no null test.
  		String action = request.getParameter("action");

  		if (action == null) action = "";

		// make sure a session exists
		HttpSession session = request.getSession(true);

		WebTopResponse webTopResponse = new WebTopResponse();
		String language = getLanguage(request);

		// make sure system=admin is passed to the client when the user logs in
		if (method.equals("logindialog")) {
			// Answered before the administrator check, so a client without a session flag can
			// still fetch the dialog.
			getLoginDialog(language, webTopResponse);
			webTopResponse.setArg("language", language);
			webTopResponse.send(response);
			return;
		} else if (method.equals("button.login")) {

			String password = request.getParameter("webtop.password");
			String decryptedPassword = SE.getInstance().ds(password);
			
			// With no administrator password configured the first test admits the login; otherwise
			// the value returned by ds must equal it exactly.
			String adminPassword = m_webtopProperties.getAdminPassword();
				
			if (adminPassword == null || decryptedPassword.equals(adminPassword))
			{
				// After this the request falls through to the administrator check, which now
				// passes; no branch in the try matches button.login, so the reply sent here is the
				// only one.
				session.setAttribute("isAdministrator","true");
				// Tells the client to reload with system=admin so later requests reach the admin
				// operations.
				webTopResponse.setArg("webtopurl", "<![CDATA["+"system=admin"+"]]>");
				webTopResponse.send(response);
			} else {
				// invalid login
        		throw WebTopException.createGeneralException("webtop.login.failed", null, null, true);
			}
		} else if (method.startsWith("read.")) {
			// every user's home page reads whether the company logo or background picture is shown
			webTopResponse.setArg("show.image", String.valueOf(m_webtopProperties.getProperty("General", "no." + method.substring(5)) == null));
			// show.image is true unless a General property named no. plus the rest of the method
			// exists; read.companylogo, for example, tests no.companylogo, the same key the
			// manage.companylogo branch writes.
			webTopResponse.send(response);
			return;
		}

		if (!"true".equals(session.getAttribute("isAdministrator"))) {
			// A plain RuntimeException is not caught by the WebTopException handler below, so it
			// is neither localized nor logged there.
			throw new RuntimeException("Sorry, you are not authenticated as an Administrator");
		}

		// get the user from the request
		stringUser = request.getRemoteUser();
		// The container's user name is only logged; authorization here rests on the session flag
		// alone.
		LOG.debug("user: (from request) " + stringUser);

		// Perform operations
		try {
			if (method == null) {
				LOG.fatal("No method given");
			} else if (method.equals("get.all.backends")) {

				String response_parameter = "";
				// Each backend name is followed by a comma, so backends A and B are sent as "A,B,"
				// with a trailing comma.
				java.util.Collection availableBackends = m_webtopProperties.getAvailableBackends(true);

				for (Iterator i = availableBackends.iterator(); i.hasNext();) {
					String backEndName = (String) i.next();
					response_parameter = response_parameter + backEndName + ",";
				}
				webTopResponse.setArg("backends", "<![CDATA["+response_parameter+"]]>");
				webTopResponse.send(response);
			} else if (method.equals("get.size.for.compression")) {
				webTopResponse.setArg("result",Integer.toString(WebtopProperties.getInstance().getMinimumSize4Compression()));
				webTopResponse.send(response);
			} else if (method.equals("set.size.for.compression")) {
				String param = request.getParameter("min.size.compression");
				// No reply is sent for this method; the raw parameter string is handed to
				// WebtopProperties unparsed.
				WebtopProperties.getInstance().setMinimumSize4Compression(param);
			} else if (method.equals("logging.configuration"))	{

				// getdata shows the current settings, submit stores new ones, clear empties the
				// log file and view adds the last lines of the log; each ends by sending the
				// settings page.
				if (action.equals("getdata")) {
					createLoggingConfigPage(response, false);
				} else if (action.equals("submit")) {
					Log4jProperties log4jProps = Log4jProperties.getInstance();

					String logFile = request.getParameter("logger.main.file");
					// The file name arrives URL-encoded and is decoded before the comparison; a
					// name that differs only in letter case is treated as unchanged and not
					// stored.
					logFile = URLDecoder.URLdecode(logFile);
					if (!logFile.equalsIgnoreCase(log4jProps.getMainLogFile())) {
						log4jProps.setMainLogFile(logFile);
					}

					String logLevel = request.getParameter("logger.main.level");
					// The level is compared with the exact string form of the current level, so a
					// different letter case counts as a change and is stored.
					if (!logLevel.equals(log4jProps.getMainLevel().toString())) {
						log4jProps.setMainLevel(logLevel);
					}

					createLoggingConfigPage(response, false);
				} else if (action.equals("clear")) {
					Log4jProperties log4jProps = Log4jProperties.getInstance();
					String logFile = log4jProps.getMainLogFile();
					// A FileOutputStream opened without append truncates the log file to zero
					// length; closing it at once leaves the file empty.
					OutputStream out = new FileOutputStream(logFile);
					out.flush();
					out.close();
					createLoggingConfigPage(response, false);
				} else if (action.equals("view")) {
					createLoggingConfigPage(response, true);
				}
			} else if (method.equals("manage.companylogo") || method.equals("manage.erphomepage")) {
				// Showing the image deletes the flag key, and hiding it stores an empty value; the
				// read. branch tests only whether the key exists, so the empty value counts as
				// hidden. substring(7) drops the "manage." prefix.
				if (Boolean.parseBoolean(request.getParameter("show.image")))
					m_webtopProperties.deleteProperty("General", "no." + method.substring(7));
				else
					m_webtopProperties.changeProperty("General", "no." + method.substring(7), "");
				webTopResponse.send(response);
			} else if (method.equals("manage.backends")) {
				String listOfBackends 		   = "";
				String listOfBackendsImplementations = "";
				String listOfRemoveableBackends = "";
				String errorString				= "";
				if (action.startsWith("remove.")) {
					// Takes everything after the first dot, so "remove.X" removes X and
					// "remove.X.Y" removes "X.Y".
					String backendToRemove = action.substring(action.indexOf(".")+1, action.length());
					m_webtopProperties.removeBackend(backendToRemove);
				} else if (action.startsWith("add.")) {
					String backend = request.getParameter("backend");
					// A backend that cannot be added only sets errorString; the current list is
					// still sent back.
					if (!m_webtopProperties.addBackend(backend)) {
						errorString = "Could not find or initiate backend implementation class: " + backend;
					}
				}

				// The three lists are built in one loop so position i in each refers to the same
				// backend; for backend A (independent) and B (dependent) they read "A,B,", the two
				// class names, and "A,,".
				java.util.Collection availableBackends = m_webtopProperties.getAvailableBackends(true);
				for (Iterator i = availableBackends.iterator(); i.hasNext();) {
					String backEndName = (String) i.next();
					AbstractBackend backEndImplementation = m_webtopProperties.getBackend(backEndName);
					listOfBackends 		   += backEndName + ",";
					listOfBackendsImplementations += backEndImplementation.getClass().getName() + ",";

					if (!backEndImplementation.isDependent()) {
						listOfRemoveableBackends += backEndName +",";
					} else {
						//include dependents too keep indexes in sync
						listOfRemoveableBackends += ",";
					}
				}

				webTopResponse.setArg("backends", "<![CDATA["+listOfBackends+"]]>");
				webTopResponse.setArg("backend.implementations", "<![CDATA["+listOfBackendsImplementations+"]]>");
				webTopResponse.setArg("removable.backends", "<![CDATA["+listOfRemoveableBackends+"]]>");
				webTopResponse.setArg("errorString", errorString);
				webTopResponse.send(response);
			} else if (method.equalsIgnoreCase("manage.userprofiles")) {
			  String s;
			  if (action.equalsIgnoreCase("get.data")) {
				//extract all the user profile information
				s = m_webtopProperties.getUserContextDirectory();
				// get.data sends the configured profile directory and the XML list built by
				// getUserProfiles.
				webTopResponse.setArg("userprofiledir", "<![CDATA["+s+"]]>");
				//file paths are escaped so that '\' does not cause havoc in the browser
				s = getUserProfiles();
				webTopResponse.setArg("userprofiles", "<![CDATA["+s+"]]>");
			  } else if (action.equalsIgnoreCase("userprofile.submit.global.options")) {
				s = request.getParameter("userprofiledir");
				s = URLDecoder.URLdecode(s);
				// The decoded directory is stored before getUserProfiles runs, so the returned
				// list already reflects the new directory.
				m_webtopProperties.setUserContextDirectory(s);
				m_webtopProperties.setUserContextSuppressWarningInUse(request.getParameter("userprofile.suppress.warning.in.use"));
				webTopResponse.setArg("userprofiledir", "<![CDATA["+s+"]]>");
				//file paths are escaped so that '\' does not cause havoc in the browser
				s = getUserProfiles();
				webTopResponse.setArg("userprofiles", "<![CDATA["+s+"]]>");
			  } else if (action.equalsIgnoreCase("trace.on")) {
				s = request.getParameter("param");
				// trace.on and trace.off take the profile file path straight from the param
				// parameter, unlike the branch below, which resolves it through getWucFile.
				saveOption("TRACE", "ON", s);
			  } else if (action.equalsIgnoreCase("trace.off")) {
				s = request.getParameter("param");
				saveOption("TRACE", "OFF", s);
			  } else if (action.equalsIgnoreCase("trace") || action.equalsIgnoreCase("edit.help") || action.equalsIgnoreCase("setrole")) {
				// the client names the profile by user and context, sends the new switch or role and
				// takes the same arguments back
				String option = action.equalsIgnoreCase("trace") ? "TRACE" : action.equalsIgnoreCase("edit.help") ? "EDITHELP" : "ROLE";
				// trace maps to TRACE, edit.help to EDITHELP and setrole to ROLE; the new value
				// comes from the role parameter for ROLE and from switch for the other two.
				String[] args = { "action", "userid", "context", "customer", "switch", "role" };
				saveOption(option, request.getParameter(option.equals("ROLE") ? "role" : "switch"), getWucFile(request));
				// Only the parameters the client actually sent are echoed, so the client can match
				// the reply to its request.
				for (int i = 0; i < args.length; i++) {
					if (request.getParameter(args[i]) != null)
						webTopResponse.setArg(args[i], request.getParameter(args[i]));
				}
				webTopResponse.setArg("status", "status.ok");
			  } else if (action.equalsIgnoreCase("remove.wuc")) {
				s = getWucFile(request);
				File file = new File(s);
				file.delete();
			  }
			  // Every action of this method, known or not, ends by sending the suppress-warning
			  // setting.
			  webTopResponse.setArg("userprofile.suppress.warning.in.use", m_webtopProperties.getUserContextSuppressWarningInUse());
			  webTopResponse.send(response);
			} else if (method.equalsIgnoreCase("login.configuration")) {
				String listOfBackends 		   = "";
				String listOfBackendsImplementations = "";
				String errorString				= "";
				if (action.equals("submit")) {
					String newAuthenticator = request.getParameter("authenticator");
					String newAuthorizer = request.getParameter("authorizer");
					// Each class is checked and stored on its own, so a valid authenticator is
					// saved even when the authorizer is rejected; if both fail, the authorizer
					// message replaces the authenticator one.
					if (!implementsInterface(newAuthenticator, "com.calravio.webtop.server.login.IAuthenticate"))
						errorString = "The specified authenticator class is not found or does not implement the com.calravio.webtop.server.login.IAuthenticate interface";
					else
						this.m_webtopProperties.changeProperty("Login", "webtoplogin.authenticator", newAuthenticator);
					if (!implementsInterface(newAuthorizer, "com.calravio.webtop.server.login.IAuthorize"))
						errorString = "The specified authorizer is not found or does not implement the com.calravio.webtop.server.login.IAuthorize interface";
					else
						this.m_webtopProperties.changeProperty("Login", "webtoplogin.authorizer", newAuthorizer);
				}

				// The reply reports the stored values, so a rejected class name does not appear in
				// it.
				String authenticator = m_webtopProperties.getLoginAuthenticator();
				String authorizer = m_webtopProperties.getLoginAuthorizer();

				webTopResponse.setArg("authenticator", authenticator);
				webTopResponse.setArg("authorizer", authorizer);
				webTopResponse.setArg("errorString", errorString);
				webTopResponse.send(response);
			} else if (method.equals("manage.basic.authorizer")) {
				String errorString = "";

				// The default is stored under webtoplogin.allowmodifyusercontext and each user's
				// setting under that key plus a dot and the user name.
				if (action.equalsIgnoreCase("changecreatemodify.default")) {
					String allowCreateModify = request.getParameter("allowCreateModify");
					allowCreateModify = URLDecoder.URLdecode(allowCreateModify);

					m_webtopProperties.changeProperty("Login", "webtoplogin.allowmodifyusercontext", allowCreateModify);
				} else if (action.equalsIgnoreCase("addcreatemodify.user") || action.equalsIgnoreCase("updatecreatemodify.user")) {
					String username = request.getParameter("username");
					String allowCreateModify = request.getParameter("allowCreateModify");
					username = URLDecoder.URLdecode(username);
					allowCreateModify = URLDecoder.URLdecode(allowCreateModify);
					// Only add and update trim the name and reject an empty one; remove.user uses
					// the decoded name as it comes.
					username = username.trim();
					if (username.equals("")) {
						errorString = "An empty username is not allowed";
					} else {
						m_webtopProperties.changeProperty("Login", "webtoplogin.allowmodifyusercontext" + "." + username, allowCreateModify);
					}
				} else if (action.equalsIgnoreCase("remove.user")) {
					String username = request.getParameter("username");
					username = URLDecoder.URLdecode(username);
					m_webtopProperties.deleteProperty("Login", "webtoplogin.allowmodifyusercontext" + "." + username);
				}
				// Reported as false only when the stored default equals false ignoring case; any
				// other stored value is reported as true.
				webTopResponse.setArg("defaultCreateModifyAllowed", (m_webtopProperties.getProperty("Login", "webtoplogin.allowmodifyusercontext").equalsIgnoreCase("false"))?"false":"true");
				webTopResponse.setArg("users", "<![CDATA["+getAuthorizorUsers()+"]]>");
				webTopResponse.setArg("errorString", errorString);
				webTopResponse.send(response);
			} else if (method.equals("manage.basic.authenticator")) {
				CredentialProperties credentialProperties =
					CredentialProperties.getInstance();
				 
				// Starts as null rather than empty, so setArg receives null when nothing goes
				// wrong.
				String errorString = null;
				String username  = request.getParameter("username");
				String password = request.getParameter("password");

				try {
					if (action.equalsIgnoreCase("change.password")) {
						if (username.equals("")) {
							errorString  =  "An empty username is not allowed";
						} else {
							credentialProperties.put(username, password);
						}
					} else if (action.equalsIgnoreCase("add.user") || action.equalsIgnoreCase("updatecreatemodify.user")) {
						if (username.equals("")) {
							errorString =  "An empty username is not allowed";
						} else {
							credentialProperties.put(username, password);
						}
					} else if (action.equalsIgnoreCase("remove.user")) {
						credentialProperties.remove(username);
					}
					// save runs after every action, including unknown ones; an IOException turns
					// into the error text while the user list is still sent.
					credentialProperties.save();
				} catch (IOException e) {
					errorString = "Unable to write to configuration file.";
				}
				// The user list is rebuilt from the stored credentials after the change, so it
				// shows the saved state.
				webTopResponse.setArg("users", "<![CDATA["+getAuthenticatorUsers()+"]]>");
				webTopResponse.setArg("errorString", errorString);
				webTopResponse.send(response);
			} else if (method.equals("manage.languages") ) {
				if ("set.default.language".equals(action))
				{
					String defaultLanguageCode = request.getParameter("defaultlang");
					if (defaultLanguageCode != null) {
						WebtopProperties webtopProps = WebtopProperties.getInstance();
						// The code is stored as a resource file name, so "de" is saved as
						// "de.properties"; the suffix is stripped again when the default is read
						// back below.
						String resourceFile = defaultLanguageCode + ".properties";
						webtopProps.changeProperty("I18N",
						                           "default",
					                               resourceFile);
					}
				}

				if ("install.language".equals(action)) {
					request.getParameter("fileName");
				}
				String languages = "";
				// Codes are joined with a trailing comma, as in the other list replies.
				Enumeration availableLanguages = LanguageToLCConverter.getAvailableLanguages();
				while(availableLanguages.hasMoreElements())
				{
					String langCode = (String) availableLanguages.nextElement();
					languages += langCode + ",";
				}

				String defaultLanguage = m_webtopProperties.getProperty("I18N", "default");
  				if (defaultLanguage.endsWith(".properties")) {
  					defaultLanguage = defaultLanguage.substring(0, defaultLanguage.length() - ".properties".length());
  				}
				webTopResponse.setArg("languages", "<![CDATA["+languages+"]]>");
				webTopResponse.setArg("defaultLanguage", "<![CDATA["+defaultLanguage+"]]>");
				webTopResponse.send(response);
			}
		} catch (WebTopException e) {
			// The exception gets the request's language before its message is read, so the logged
			// and rethrown message is localized.
			e.setLanguage(WebTopServlet.getLanguageCode(request));
			String msg = e.getMessage();
			LOG.fatal(msg + "\n" + e.getDetailsMessage());
			throw e;
		} 
	}


	/**
	 * The superclass init runs first; the properties singleton is then cached for all handlers.
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		m_webtopProperties = WebtopProperties.getInstance();
	}

	/**
	 * Builds an XML list with one user element per .wuc file, found directly in a user directory
	 * or one level deeper in the user's environment directories, with users in the order
	 * SortedList gives.
	 */
	private String getUserProfiles() {
	  StringBuffer outXMLStr = new StringBuffer("<?xml version=\"1.0\"?><users>");

	  String userProfileDir = m_webtopProperties.getUserContextDirectory();
	  userProfileDir = FileUtil.checkPath(userProfileDir);
	  File f = new File(userProfileDir);
	  if (f.exists() && f.isDirectory()) {
		String[] usersList = f.list();
		SortedList sortedUserList = new SortedList(true);
		// Every entry name of the profile directory is added; entries that are not directories are
		// dropped by the isDirectory test below.
		for (int i = 0; i < usersList.length; i++) {
			sortedUserList.addObject(usersList[i]);
		}
		String userDirs = "";
		for (int i = 0; i < sortedUserList.size(); i++) {
			userDirs = (String)sortedUserList.elementAt(i);
			String currDir = FileUtil.checkPath(userProfileDir + userDirs);
			f = new File(currDir);
			if (f.exists() && f.isDirectory()) {
			  // profiles are kept in the user's environment directories too
			  List<String> wucs = new ArrayList<String>();
			  // For each entry its children come first and then the entry itself; entries "a.wuc"
			  // and directory "prod" holding "x.wuc" give "a.wuc", "prod/x.wuc", "prod". list()
			  // returns null for a plain file, hence the null guard.
			  for (String name : f.list()) {
				String[] inEnv = new File(f, name).list();
				for (int j = 0; inEnv != null && j < inEnv.length; j++)
					wucs.add(name + File.separator + inEnv[j]);
				wucs.add(name);
			  }
			  String[] wucList = wucs.toArray(new String[wucs.size()]);
			  for (int j = 0; j < wucList.length; j++) {
				//curr file full path
				String currFile = escapeBackslash(currDir + wucList[j]);

				// The suffix test keeps only profile files and drops directory names; the path was
				// escaped first so backslashes survive in the XML attribute.
				if (currFile.endsWith(".wuc")) {
				  // Tracing counts as on only when the TRACE attribute is exactly ON.
				  boolean isTraceOn = "ON".equals(getOption(currFile, "TRACE"));
				  String traceOn = "false";
				  if (isTraceOn)
					traceOn = "true";

				 int ind = wucList[j].lastIndexOf(".wuc");
				 // Keeps the part after the last separator and before the extension, so
				 // "prod/x.wuc" becomes "x".
				 wucList[j] = wucList[j].substring(wucList[j].lastIndexOf(File.separator) + 1,ind);
				 String role = getOption(currFile, "ROLE");
	              // A profile without a ROLE attribute is reported as normaluser, and edithelp is
	              // true only when EDITHELP is ON.
	              outXMLStr.append("<user name=\"" + userDirs + "\" wucname=\"" + wucList[j]+"\" wucfile=\"" +currFile+ "\" traceenabled=\"" +traceOn+"\""
	            		  + " edithelp=\"" + "ON".equals(getOption(currFile, "EDITHELP")) + "\" role=\"" + (role == null ? "normaluser" : role) + "\" />");
				}
			  }
			}
		
		}
	  }
	  outXMLStr.append("</users>");
	  return outXMLStr.toString();
	}

	private String getAuthorizorUsers() {
		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\"?><users>");
		// Only per-user keys are listed; the default key has no trailing dot and is not matched.
		List props = m_webtopProperties.getPropertiesStartingWith("Login", "webtoplogin.allowmodifyusercontext" + ".");

		for(Iterator i = props.iterator(); i.hasNext(); ) {
			String key = (String) i.next();

			// The name is the text after the last dot, so key
			// webtoplogin.allowmodifyusercontext.user1 gives user1.
			String userName= key.substring(key.lastIndexOf(".")+1);
			String createModify = m_webtopProperties.getProperty("Login", key);
			createModify = (createModify.equalsIgnoreCase("false") ? "false" : "true");
			sb.append("<user name=\"" + userName + "\" createmodify=\"" + createModify + "\" />");
		}
		sb.append("</users>");
		return sb.toString();
	}

	private String getAuthenticatorUsers() {
		CredentialProperties credentialProperties = CredentialProperties.getInstance();
		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\"?><users>");
		// A TreeSet puts the user names in natural string order.
		SortedSet users = new TreeSet(credentialProperties.keySet());
		for(Iterator i = users.iterator(); i.hasNext(); ) {
			String userName = (String) i.next();
			String password = (String) credentialProperties.get(userName);
			sb.append("<user name=\"" + userName + "\" password=\""+ password + "\" />");
		}
		sb.append("</users>");
		return sb.toString();
	}

	/** The value of the attribute a_option of the profile's USERCONTEXT element, or null */
	private String getOption(String wucFile, String a_option)
	{ 	String value = null; boolean lineRead = false; String line = "";
		// Reads lines until the first one holding "<USERCONTEXT " and looks only there. The match
		// covers a space, the name and =", which is the name's length plus 3, so start points at
		// the value; a missing attribute gives -1 plus length plus 3, which fails the test. For
		// ROLE on `<USERCONTEXT ROLE="admin" USER="u">` the match is at 12, start is 19, and the
		// value read is admin. A missing file or read error gives null.
		try {
			FileInputStream in = new FileInputStream(wucFile);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF8"));
			line = reader.readLine();
			
			while (!lineRead && line != null) {
				if(line.indexOf("<USERCONTEXT ") != -1) {
					int start = line.indexOf(" " + a_option + "=\"") + a_option.length() + 3;
					if(start > a_option.length() + 2)
						value = line.substring(start, line.indexOf('"', start));
					lineRead = true;
				} else {
					line = reader.readLine();
				}
			}
			reader.close();
			in.close();
		} catch (IOException e) {
			return null;
		}
		return value;
	}

	/** Sets the attribute a_option of the profile's USERCONTEXT element to a_value */
	private void saveOption(String a_option, String a_value, String wucFileName) throws IOException {
		//read line rewrite file with <usercontext>
		StringBuffer usercontext = new StringBuffer();
		// Reads the whole file into memory first, because the same file is overwritten below.
		FileInputStream in = new FileInputStream(wucFileName);
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF8"));
		String line = reader.readLine();
		boolean lineRead = false;
		
		while (line != null) {
			// Only the first USERCONTEXT line is changed; later matching lines are copied
			// unchanged.
			if(lineRead == false && line.indexOf("<USERCONTEXT ") != -1) {
				int start = line.indexOf(" " + a_option + "=\"") + a_option.length() + 3;
				if(start > a_option.length() + 2) {
					// Keeps the text up to the start of the old value and from its closing quote
					// on, so only the value itself is replaced.
					line = line.substring(0, start) + a_value + line.substring(line.indexOf('"', start));
				} else {
					// A missing attribute is added in front of the USER=" attribute, as
					// OPTION="value" followed by a space.
					line = StringUtil.replace(line, "USER=\"", a_option + "=\"" + a_value +"\" USER=\"" );
				}
	
				lineRead = true;
			}
			// Each line is written back followed by \n, so the rewritten file ends with a newline
			// and uses \n line endings.
			usercontext.append(line+'\n');
			line = reader.readLine();
		}
		reader.close();
		in.close();
		
    	// Opening the output stream truncates the file, which is then filled with the buffered
    	// content in UTF-8.
    	FileOutputStream outputfile = new FileOutputStream(wucFileName);
        OutputStreamWriter writer   = new OutputStreamWriter(outputfile, "UTF8");
		BufferedWriter bw = new BufferedWriter(writer);
		bw.write(usercontext.toString());
		bw.close();
    	writer.close();
	}

	/**
	 * The file of the profile the client names by the user and the context: in the user's
	 * directory or the first of its environment directories that holds it
	 */
	private String getWucFile(HttpServletRequest request) {
		// Builds the separator-led path user/context that is passed to WebtopUtils.checkFilePath
		// and used for the fallback below.
		String path = File.separator + request.getParameter("userid") + File.separator + request.getParameter("context");
		WebtopUtils.checkFilePath(path);
		File userDir = new File(m_webtopProperties.getUserContextDirectory(), request.getParameter("userid"));
		File[] envDirs = userDir.listFiles();
		// Returns the first entry of the user directory that holds context.wuc; listFiles gives no
		// fixed order, so with several matches the one chosen may vary.
		for (int i = 0; envDirs != null && i < envDirs.length; i++) {
			if (new File(envDirs[i], request.getParameter("context") + ".wuc").exists())
				return new File(envDirs[i], request.getParameter("context") + ".wuc").getPath();
		}
		// Falls back to the file directly in the user directory; substring(1) drops the leading
		// separator, so user u and context c give the profile directory path followed by u/c.wuc.
		return FileUtil.checkPath(m_webtopProperties.getUserContextDirectory()) + path.substring(1) + ".wuc";
	}

	/**
	 * Keeps only the last capacity entries added; m_index is the next write position, the list
	 * grows until full and then old slots are overwritten.
	 */
	private class CircularBuffer {
		private List m_circularBuffer; // circular buffer of List of Strings.
		private int m_capacity;    // limit of circular buffer.
		private int m_index;       // index of head.
		private boolean m_wrappedAround; // indicates if we have filled up buffer once

		// constructor where capacity is the capacity of the buffer
		CircularBuffer(int capacity) {
			m_capacity = capacity;
			m_circularBuffer = new ArrayList(capacity);
			m_index = 0; // index of first element.
			m_wrappedAround = false;
		}

		// adds items to the buffer
		void add(Object entry) {
			// check to see if we have reach end of the buffer.
			if (m_index == m_capacity) {
				// reset to head of buffer
				m_index = 0;
				// Once the index reaches capacity it returns to 0 and the flag stays set, so every
				// later add overwrites the oldest entry. With capacity 3, adding a, b, c, d gives
				// [d, b, c] and index 1.
				m_wrappedAround = true;
			}
			// now we can finally replace an element
			if (m_wrappedAround) {
				// replace the old object at index with the new one
				m_circularBuffer.set(m_index++, entry);
			} else {
				// simply add the new object to the list
				m_circularBuffer.add(m_index++, entry);
			}
		}

		// return the head element (the one that was inserted last.
		Object getHead() {
			// The newest entry sits just before m_index; in [d, b, c] with index 1 that is d.
			if (m_circularBuffer.isEmpty()) {
				return null;
			}

			try {
				// return the element at index position
				return m_circularBuffer.get(m_index - 1);
			} catch (IndexOutOfBoundsException ie) {
				if (m_wrappedAround) {
					// user moved the head, but now replaced the array element
					// return the element at last true index of the buffer
					return m_circularBuffer.get(m_circularBuffer.size() - 1);
				} else {
					// We may have moved the head index beyond array beginning
					return null;
				}
			}
		}

		// return the tail element.
		Object getTail() {
			if (m_circularBuffer.isEmpty()) {
				return null;
			}

			// After wrapping, the oldest entry is at m_index, b in the example; when m_index
			// equals capacity, get throws and the oldest is at position 0.
			if (m_wrappedAround) {
				try {
					// Once we have wrapped around the buffer
					// the oldest element is the one at current index
					// return the element at tail position (index)
					return m_circularBuffer.get(m_index);
				} catch (IndexOutOfBoundsException ie) {
					// The index may have moved beyond array end
					// Now the oldest element is the first element in array.
					return m_circularBuffer.get(0);
				}
			}
			
			// we haven't yet wrapped around the buffer
			// i.e. the head is still in the beginning of the buffer.
			// Now the oldest element is the first element in array.
			return m_circularBuffer.get(0);

		}

		// return a List of the items in buffer arranged from most recent to least
		// recent. For example all items of the iniital buffer are added, the
		// last item is inserted as the head of the buffer, and the first item
		// inserted as the tail of the buffer.
		List getBuffer() {
			// Walks backwards from the head and jumps to the last slot when it drops below 0,
			// giving entries newest first; [d, b, c] with head 0 yields d, c, b.
			List newList = new ArrayList(m_circularBuffer.size());
			
			int headIndex = getHeadIndex();
			
			for(int i=0; i<m_circularBuffer.size(); ++i) {
				try {
					newList.add(i, m_circularBuffer.get(headIndex--));
				} catch (IndexOutOfBoundsException e) {
						headIndex = m_circularBuffer.size() - 1;
						newList.add(i, m_circularBuffer.get(headIndex--));
					}
			}

			return newList;
		}

		/**
		 * The position just before m_index, with the last slot used when that would be -1 after
		 * wrapping.
		 */
		private int getHeadIndex() {

			// the head index is simply the index of last element
			int head = m_index - 1;

			if ( (head == -1) && (m_wrappedAround) ) {
				// user replaced last
				// return last one
				head = m_capacity-1 ;
			}

			return head;
		}
	}

	/**
	 * Sends its own WebTopResponse with the main log file and level, plus the log's last lines
	 * when showContent is true.
	 */
	private void createLoggingConfigPage(HttpServletResponse response, boolean showContent) {

		Log4jProperties log4jProps = Log4jProperties.getInstance();
		String logFile = log4jProps.getMainLogFile();
		String logLevel = log4jProps.getMainLevel().toString();

		WebTopResponse webtopResponse = new WebTopResponse();
		webtopResponse.setArg("logger.main.file", logFile);
		webtopResponse.setArg("logger.main.level", logLevel);

		if (showContent) {
			// view last page of log contents (simulates tail Log)

			// to keep memory requirements low (read large lof file line by line),
			// read in file contents into a cicular buffer
			// read until done with current file, then write out contents of
			// buffer to Web Component.

			CircularBuffer tailLog = new CircularBuffer(1000);

			// The whole log is read line by line, but the 1000-line buffer keeps only the most
			// recent 1000 lines in memory.
			try {
				BufferedReader reader = new BufferedReader(new FileReader(logFile));

				String currentInputLine = reader.readLine();   // init to 1st line
				while (currentInputLine != null) {
					tailLog.add(currentInputLine);
					currentInputLine = reader.readLine();
				}
				reader.close();

			} catch (IOException e) {
				// A read failure only adds an error argument; lines read before it are still sent.
				webtopResponse.setArg("error", "Error reading file: " + logFile);
			}

			// fomat contents of buffer without newline chars
			StringWriter writer = new StringWriter();
			PrintWriter pw = new PrintWriter(writer);

			// getBuffer returns the lines newest first, so the log is shown in reverse order.
			List logInOrder = tailLog.getBuffer();
			Iterator i = logInOrder.iterator();
			while (i.hasNext()) {
				pw.println((String)i.next());
			}
			webtopResponse.setArg("logfilecontent", writer.toString());
		}

		try {
			// A failure to send is printed to standard output and not passed on to the caller.
			webtopResponse.send(response);
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * getInterfaces lists only interfaces the class declares itself, so an interface inherited
	 * from a superclass gives false; an unknown class name also gives false.
	 */
	private boolean implementsInterface(String className, String interfaceName) {
		try {
			Class c = Class.forName(className);
            Class[] interfaces = c.getInterfaces();

            for (int i = 0; i < interfaces.length; i++) {
	            if (interfaces[i].getName().equals(interfaceName)) {
		            return true;
	            }
            }
        } catch (ClassNotFoundException e) {
			return false;
        }
		return false;
    }

  /**
   * Doubles each lone backslash and keeps an existing pair as it is: "a\b" becomes "a\\b", "a\\b"
   * is unchanged, and a trailing backslash is doubled.
   */
  private String escapeBackslash(String in)
  {
      if(in == null || in.equals(""))
          return in;

      StringCharacterIterator iterator=new StringCharacterIterator(in);
	  StringBuffer buffer = new StringBuffer();

      char currentChar=iterator.first();
      while(currentChar != CharacterIterator.DONE)
      {
       	buffer.append(currentChar);
       	if(currentChar=='\\') {
        	char tempchar = iterator.next();
        	// A following backslash means the pair is already escaped, so no extra one is added.
        	if (tempchar != '\\')
         		buffer.append('\\');
        	if (tempchar != CharacterIterator.DONE)
         		buffer.append(tempchar);
        }
      	currentChar=iterator.next();
	  }
	  return buffer.toString();
  }

  /**
   * Builds the markup of the login dialog with localized labels; the user field is fixed to
   * Administrator and disabled, the password field's ID webtop.password is the parameter
   * button.login reads, and the button's ID equals the method name that branch tests.
   */
  private void getLoginDialog(String language, WebTopResponse webTopResponse) {
	String localizedTitlebarTitle = ResourceManager.getMessage(language, "webtop.login.title");
	String usernameLabel = ResourceManager.getMessage(language, "webtop.login.group1.name");
	String passwordLabel = ResourceManager.getMessage(language, "webtop.login.group1.password");
	String loginbuttonLabel = ResourceManager.getMessage(language, "webtop.login.loginbutton");

	StringBuffer buf = new StringBuffer();
	buf.append("<DIALOG NAME=\"");
	buf.append(localizedTitlebarTitle);
	buf.append("\">");

	buf.append("<GROUP>");
	buf.append("<EDIT NAME=\"");
	buf.append(usernameLabel);
	buf.append("\" SIZE=\"8\" ID=\"webtop.user\" DOMAIN=\"mandatory\" COOKIE=\"TRUE\" ENABLED=\"FALSE\">Administrator</EDIT>");

	buf.append("<PASSWORD NAME=\"");
	buf.append(passwordLabel);
	buf.append("\" ID=\"webtop.password\" DOMAIN=\"mandatory\" ENCRYPT=\"TRUE\"></PASSWORD>");
	buf.append("</GROUP>");

	buf.append("<GROUP ALIGN=\"CENTER\">");
	buf.append("<BUTTON NAME=\"");
	buf.append(loginbuttonLabel);
    buf.append("\" ID=\"button.login\" DEFAULT=\"TRUE\" TARGET=\"webtop\" SERVICE=\"WebtopAdminServlet\" LOCATION=\"BOTTOM\" />");
	buf.append("</GROUP>");
	buf.append("<DOMAINS>");
	buf.append("<DOMAIN ID=\"mandatory\" REQUIRED=\"YES\"/>");
	buf.append("</DOMAINS></DIALOG>");


	webTopResponse.setArg("dialog", buf.toString());

  }
}
