package com.calravio.webtop.servlet;

import com.calravio.webtop.server.usercontext.UserContext;
import com.calravio.webtop.server.util.LanguageToLCConverter;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.server.util.WebtopUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Category;

/**
 * WebTopServlet is an abstract servlet container provided for convenience when
 * implementing custom servlets within the WebTop framework. The following is an
 * example of how to use WebTopServlet:
 * 
 * <pre>
 * public class ExampleServlet extends WebTopServlet
 * {
 * 	public void handleDoGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
 * 	{
 * 	}
 * 
 * 	public void handleDoPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
 * 	{
 * 	}
 * }
 * </pre>
 * 
 */
public abstract class WebTopServlet extends HttpServlet {
	private final static Category LOG = Category.getInstance(WebTopServlet.class);

	/**
	 * Initialises the servlet.
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);

		WebtopUtils.setServletConfig(config);

		// Read the WebTop properties as part of the servlet initialisation.
		WebtopProperties.getInstance();
	}

	/**
	 * Services a GET request.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		handleRequest(request, response, true);
	}

	/**
	 * Services a POST request.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		handleRequest(request, response, false);
	}

	/**
	 * Parses and handles a servlet request
	 */
	public final void handleRequest(HttpServletRequest request, HttpServletResponse response, boolean doGet) throws IOException {
		try {
			HttpServletRequest request2 = request;
			if (!doGet) {
				request2 = new WebtopServletRequest(request);
			}

			if ((request2.getParameter("forward") != null) && (!request2.getParameter("forward").equals("this"))) {
				RemoteServletDispatcher.forward(request2, response, getClass().getName(), null);
			} else if (doGet) {
				response.setContentType("text/html");
				handleDoGet(request2, response);
			} else {
				handleDoPost(request2, response);
			}
		} catch (Throwable e) {
			handleException(request, response, e);
		}
	}

	public final void handleException(HttpServletRequest request, HttpServletResponse response, Throwable t) throws IOException {
		t.printStackTrace();

		while (t instanceof ServletException && ((ServletException) t).getRootCause() != null) {
			t = ((ServletException) t).getRootCause();
		}

		while (t instanceof ExceptionInInitializerError) {
			t = ((ExceptionInInitializerError) t).getException();
		}

		WebTopException wte;
		if (t instanceof WebTopException) {
			wte = (WebTopException) t;
		} else {
			wte = WebTopException.createGeneralException(t.getMessage(), null, t, false);
		}

		// Add the language to the exception, to enable language-specific
		// exception messages.
		wte.setLanguage(getLanguage(request));

		// Log a detailed error message
		LOG.error("-- WEBTOPSERVLET HANDLEREQUEST EXCEPTION --");
		LOG.error("User message: " + wte.getMessage());
		LOG.error("Details: " + wte.getDetailsMessage());
		LOG.error("Additional logging info: " + wte.getLoggingInfo());

		// Send the error response to the user
		sendError(response, wte.getCategory() + "", wte.getMessage(), wte.getIcon(), wte.getDetailsMessage());
	}

	public static String getVirtualDirectory(HttpServletRequest request) {
		String requestURL = request.getRequestURI();
		int servletIdx = requestURL.indexOf("/servlet");
		String directory = "";
		if (servletIdx == -1 || servletIdx == 0) {
			directory = "/webtop";
		} else {
			directory = requestURL.substring(0, servletIdx);
		}

		return directory;
	}

	/**
	 * Handles a GET request.
	 */
	public void handleDoGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
	}

	/**
	 * Handles a POST request.
	 */
	public void handleDoPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	}

	/**
	 * Returns a PrintWriter for the given response, writing UTF-8.
	 */
	public PrintWriter getResponseWriter(HttpServletResponse response) throws IOException {
		return new PrintWriter(new OutputStreamWriter(response.getOutputStream(),"UTF8"));

	}

	/**
	 * Convenience method to send a simple error message.
	 */
	public final void sendError(HttpServletResponse response, String category, String message, String detail) throws IOException {
		sendError(response, category, message, null, detail);
	}

	/**
	 * Convenience method to send a simple error message and error information.
	 */
	public final void sendError(HttpServletResponse response, String category, String message, String icon, String detail) throws IOException {
		// Create the WebtopResponse object.
		WebTopResponse wr = new WebTopResponse();

		// Set the WT Response with the details.
		wr.setArg("error.category", category);
		wr.setArg("error.message", message);
		wr.setArg("error.detail", detail);
		if (icon != null)
			wr.setArg("error.icon", icon);

		// Send the WT Response to the response object.
		wr.send(response);
	}

	/**
	 * Returns the language code for the WebTop language of the user.
	 */
	public static final String getLanguageCode(HttpServletRequest request) {
		return LanguageToLCConverter.getLC(getLanguage(request));
	}

	/**
	 * Returns the WebTop language of the user.
	 */
	public static final String getLanguage(HttpServletRequest request) {
		String language = null;
		HttpSession session = request.getSession();

		try {
			// See if the language is available in the UserContext
			String userID = (String) session.getAttribute("webtop.user");
			String password = (String) session.getAttribute("webtop.user.context");
			if (userID != null && password != null) {
				UserContext uc = new UserContext(userID, password);
				Enumeration langs = uc.getWUCValues("webtop", "framework", "i18n", "NameValue");
				if (langs != null) {
					String lang = (String) langs.nextElement();
					language = lang.substring(lang.indexOf("=") + 1).toLowerCase();
				}
			}
		} catch (Exception e) {
			// Ignore; try other ways to get language.
		}

		if (language == null && session != null) {
			language = request.getParameter("language");
		}
		if (language == null && request.getLocale() != null) {
			language = request.getLocale().getDisplayLanguage(Locale.ENGLISH).toLowerCase();
		}
		if (language == null && session != null) {
			language = (String) session.getAttribute("language");
		}
		if (language == null || language.equals("")) {
			language = LanguageToLCConverter.DEFAULT_LANGUAGE;
		} else {
			// Store the language in the session for later use.
			if (session != null && !language.equals("null")) {
				session.setAttribute("language", language);
			}
		}

		return language;
	}

	/**
	 * Returns the WebTop UserContext object from an HttpSession.
	 */
	public static final UserContext getUserContext(HttpSession session) {
		UserContext uc = null;

		// Return null if there is no session.
		if (session == null) {
			LOG.warn("Cannot return UserContext: no session available!");
			return null;
		}

		// Pull the login information from the session.

		String userId = (String) session.getAttribute("webtop.user");

		String password = (String) session.getAttribute("webtop.user.context");
		try {
			uc = new UserContext(userId, password);
		} catch (Exception e) {
			LOG.info("UserContext unavailable! On remote systems this is not a problem.");
		}

		return uc;
	}

	/**
	 * Forwards the given request to the given servlet path. Subclasses
	 * should call this instead of forwarding the request directly.
	 * 
	 * @param servletName servlet path.
	 */
	public void forward(HttpServletRequest request, HttpServletResponse response, String servletName) throws ServletException, IOException {
		if (request instanceof LocalWebtopDispatcher.LocalServletRequest) {
			LocalWebtopDispatcher.forward(request, response, servletName);
		} else {
			// Unwind the wrappings.
			if (request instanceof WebtopServletRequest)
				request = ((WebtopServletRequest) request).getRealRequest();
			// Forward with the unwrapped request.
			getServletContext().getRequestDispatcher(servletName).forward(request, response);
		}
	}

	static Class class$(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}


}
