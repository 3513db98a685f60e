package com.calravio.webtop.servlet;

import com.calravio.webtop.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Category;

/**
 * WebtopServletRequest wraps an HttpServletRequest and delegates to it. The
 * request body is read and parsed into the parameters of this request. Some
 * methods are called reflectively on the wrapped request.
 */
public class WebtopServletRequest implements HttpServletRequest, Serializable {
	private final static Category LOG = Category.getInstance(WebtopServletRequest.class);
	/*
	 * m_realRequest is the wrapped request, to which every request method is
	 * delegated.
	 */
	private HttpServletRequest m_realRequest;
	/*
	 * Database of parameters.
	 */
	private Hashtable m_parameters;
	/*
	 * The encoded query string. May be used by the application, for instance,
	 * to reconstruct or forward the URL.
	 */
	private String m_encodedQueryString;

	/**
	 * Creates a new WebtopServletRequest, based on a "real" servlet request.
	 */
	public WebtopServletRequest(HttpServletRequest request) throws SecurityException, IOException {
		// Save the given servlet request as the one to which
		// this class will delegate every servlet request method.
		m_realRequest = request;

		// The "WebtopServletRequest" attribute lives on the wrapped request, so a second wrapper
		// around the same request (after a forward, for instance) finds it set. That wrapper
		// rebuilds the parameters from attributes instead of reading a body that has already been
		// consumed.
		if (getAttribute("WebtopServletRequest") == null) {
			/*
			 * Read in the request body, joining its lines with new lines.
			 */
			InputStreamReader isr = new InputStreamReader(request.getInputStream(), "UTF8");
			BufferedReader reader = new BufferedReader(isr);
			StringBuffer buffer = new StringBuffer();
			try {

				LOG.debug("Reading request");

				String line = null;
				boolean first = true;
				// readLine() drops line terminators, so "a=1\r\nb=2\n" is rebuilt as "a=1\nb=2".
				// Newlines stay inside values.
				while ((line = reader.readLine()) != null) {
					if (!first) {
						buffer.append('\n');
					}
					buffer.append(line);
					first = false;
				}
			} catch (Exception e) {
				// A read failure is only logged. Parsing goes ahead on whatever was read, which
				// may be empty.
				LOG.debug("", e);
			}
			try {
				reader.close();
				isr.close();
			} catch (IOException e) {
				LOG.debug("", e);
			}

			/*
			 * Create parameters database. getNameValues() parses the body as
			 * "name=value&name2=value2".
			 */
			m_encodedQueryString = buffer.toString();

			// The guard avoids building the log string when debug output is off.
			if (LOG.isDebugEnabled()) {
				LOG.debug("Query:" + m_encodedQueryString);
			}

			// Get all of the parameters.
			m_parameters = getNameValues(buffer.toString(), false);
			// Set the attributes for the parameters.
			Enumeration enum1 = m_parameters.keys();
			while (enum1.hasMoreElements()) {
				String key = (String) enum1.nextElement();
				// Each parameter is also stored as a request attribute so that a later wrapper can
				// recover it in the else branch below.
				setAttribute(key, (String) m_parameters.get(key));
			}

			// Indicate that we've read the request, to catch nested calls.
			setAttribute("WebtopServletRequest", "read");
		} else {

			LOG.debug("Forwarded request");

			// Set the attributes for the parameters.
			m_parameters = new Hashtable();
			Enumeration enum1 = getAttributeNames();
			while (enum1.hasMoreElements()) {
				String key = (String) enum1.nextElement();
				Object o = getAttribute(key);
				// Only String attributes become parameters. Attributes of other types set on the
				// request are left out.
				if (o instanceof String) {
					if (LOG.isDebugEnabled()) {
						LOG.debug(key + "=" + (String) o);
					}
					m_parameters.put(key, (String) o);
				}
			}
		}
	}

	/**
	 * This method parses a string of the form
	 * "nameA=valueA&nameB=valueB&nameN=valueN" and produces a Hashtable
	 * database for storage. Anything up to and including a question mark is
	 * skipped. Names and values are not URL-decoded; only the private-use
	 * characters standing for '&', '=' and '?' are turned back into those
	 * characters.
	 */
	public static Hashtable getNameValues(String query, boolean replaceSpaces) {
		Hashtable result = new Hashtable();

		if (query == null) {
			return result;
		}

		if (replaceSpaces) {
			// Only "%20" is replaced. The constructor passes false, so body parameters keep "%20"
			// as it is.
			query = StringUtil.replace(query, "%20", " ");
		}
		/*
		 * Check for a question mark and start at the index after it.
		 */
		String sOut = query.substring(query.indexOf('?') + 1, query.length());
		/*
		 * Force an ampersand at the end of the request.
		 */
		if (sOut.length() == 0 || sOut.charAt(sOut.length() - 1) != '&') {
			// The loop stores a pair only when it reaches '&', so the last pair needs a
			// terminator. An empty query becomes "&", which is then stripped to "" and yields an
			// empty table.
			sOut = sOut + '&';
		}
		/*
		 * Some requests have an extra ampersand at the beginning; skip it.
		 */
		if (sOut.startsWith("&")) {
			// Only one leading ampersand is removed. "&&a=1" leaves "&a=1", so the name becomes
			// "&a".
			sOut = sOut.substring(1, sOut.length());
		}
		/*
		 * Put all the NameValues into the database.
		 */
		StringBuffer name = new StringBuffer();
		StringBuffer value = new StringBuffer();
		boolean lookingForName = true;
		int len = sOut.length();
		/*
		 * Parse the encoded string. This just breaks "aName=aValue" into
		 * parameterName and parameterValue.
		 */
		char ch;
		// Only the first '=' of a pair separates name from value, so "a=b=c" maps a to "b=c". '&'
		// ends a pair only after that '='. In "a&b=1" the name is "a&b".
		for (int i = 0; i < len; i++) {
			ch = sOut.charAt(i);
			/*
			 * If we are looking for a name, continue until we reach the first
			 * equals sign.
			 */
			if (lookingForName) {
				/*
				 * Look for equal sign.
				 */
				if (ch == '=') {
					lookingForName = false;
					continue;
				}
				name.append(ch);
			} else /*
			 * We have reached the equals sign, and we are now looking for the
			 * end of the value.
			 */
			{
				/*
				 * When we have reached the end of a parameter, put the NameValue
				 * pair in the hashtable and prepare to look for a name again.
				 */
				if (ch == '&') {
					lookingForName = true;
					// Decoding happens after splitting, so the private-use characters can carry a
					// literal '&', '=' or '?' without breaking the split. When a name repeats, the
					// last value wins.
					result.put(decode(name.toString()), decode(value.toString()));
					name = new StringBuffer();
					value = new StringBuffer();
					continue;
				}
				value.append(ch);
			}
		}

		return result;
	}

	/*
	 * Turns U+E001, U+E002 and U+E003 back into '&', '=' and '?'.
	 */
	private static String decode(String str) {
		return str.replace((char) 57345, '&').replace((char) 57346, '=').replace((char) 57347, '?');
	}

	/**
	 * Returns the inner request, which forms the final destination of every
	 * servlet request method of this request
	 */
	public HttpServletRequest getRealRequest() {
		return m_realRequest;
	}

	/**
	 * Returns the authorisation type according to the HTTP 1.0
	 * specification.
	 */
	public String getAuthType() {
		return m_realRequest.getAuthType();
	}

	public Object getAttribute(String name) {
		return m_realRequest.getAttribute(name);
	}

	public Enumeration getAttributeNames() {
		return m_realRequest.getAttributeNames();
	}

	public String getCharacterEncoding() {
		return m_realRequest.getCharacterEncoding();
	}

	public int getContentLength() {
		return m_realRequest.getContentLength();
	}

	public String getContentType() {
		return m_realRequest.getContentType();
	}

	public Cookie[] getCookies() {
		return m_realRequest.getCookies();
	}

	public long getDateHeader(String name) {
		return m_realRequest.getDateHeader(name);
	}

	/**
	 * Gets the value of the named header.
	 */
	public String getHeader(String name) {
		return m_realRequest.getHeader(name);
	}

	/**
	 * Returns a string Enumeration of header names.
	 */
	public Enumeration getHeaderNames() {
		return m_realRequest.getHeaderNames();
	}

	/**
	 * Returns the servlet input stream.
	 */
	public ServletInputStream getInputStream() throws IOException {
		return m_realRequest.getInputStream();
	}

	public int getIntHeader(String name) {
		return m_realRequest.getIntHeader(name);
	}

	public String getMethod() {
		return m_realRequest.getMethod();
	}

	/**
	 * Returns the value of the named parameter.
	 */
	public String getParameter(String name) {
		Object result = m_parameters.get(name);
		return result != null ? (String) result : null;
	}

	/**
	 * Returns a string Enumeration of parameter names.
	 */
	public Enumeration getParameterNames() {
		return m_parameters.keys();
	}

	/**
	 * Returns the single value of the named parameter in an array.
	 */
	public String[] getParameterValues(String name) {
		String values[] = { getParameter(name) };
		return values;
	}

	public String getPathInfo() {
		return m_realRequest.getPathInfo();
	}

	public String getPathTranslated() {
		return m_realRequest.getPathTranslated();
	}

	public String getProtocol() {
		return m_realRequest.getProtocol();
	}

	/**
	 * Returns the request body as it was read.
	 */
	public String getQueryString() {
		// This returns the body read in the constructor, not the URL query string of the wrapped
		// request. It is null on the forwarded branch.
		return m_encodedQueryString;
	}

	public BufferedReader getReader() throws IOException {
		return m_realRequest.getReader();
	}

	/**
	 * HttpServletRequest interface method.
	 */
	public String getRealPath(String path) {
		return m_realRequest.getRealPath(path);
	}

	public String getRemoteAddr() {
		return m_realRequest.getRemoteAddr();
	}

	public String getRemoteHost() {
		return m_realRequest.getRemoteHost();
	}

	public String getRemoteUser() {
		return m_realRequest.getRemoteUser();
	}

	public String getRequestedSessionId() {
		return m_realRequest.getRequestedSessionId();
	}

	public String getRequestURI() {
		return m_realRequest.getRequestURI();
	}

	public StringBuffer getRequestURL() {
		return m_realRequest.getRequestURL();
	}

	public void setCharacterEncoding(String a_encoding) throws java.io.UnsupportedEncodingException {
		m_realRequest.setCharacterEncoding(a_encoding);
	}

	/**
	 * The parameters read from the request body, each with its single value.
	 */
	public java.util.Map getParameterMap() {
		java.util.Map map = new java.util.HashMap();
		for (Enumeration names = m_parameters.keys(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			// Each value is wrapped in a one-element array, the shape the servlet API uses for
			// this map. A new map is built on each call, so changing it leaves the parameters
			// untouched.
			map.put(name, new String[] { (String) m_parameters.get(name) });
		}
		return map;
	}

	public int getRemotePort() {
		return m_realRequest.getRemotePort();
	}

	public String getLocalName() {
		return m_realRequest.getLocalName();
	}

	public String getLocalAddr() {
		return m_realRequest.getLocalAddr();
	}

	public int getLocalPort() {
		return m_realRequest.getLocalPort();
	}

	public String getScheme() {
		return m_realRequest.getScheme();
	}

	public String getServerName() {
		return m_realRequest.getServerName();
	}

	public int getServerPort() {
		return m_realRequest.getServerPort();
	}

	public String getServletPath() {
		return m_realRequest.getServletPath();
	}

	public HttpSession getSession() {
		return m_realRequest.getSession();
	}

	public HttpSession getSession(boolean create) {
		return m_realRequest.getSession(create);
	}

	public boolean isRequestedSessionIdFromCookie() {
		return m_realRequest.isRequestedSessionIdFromCookie();
	}

	public boolean isRequestedSessionIdFromURL() {
		return m_realRequest.isRequestedSessionIdFromURL();
	}

	public boolean isRequestedSessionIdFromUrl() {
		return m_realRequest.isRequestedSessionIdFromUrl();
	}

	public boolean isRequestedSessionIdValid() {
		return m_realRequest.isRequestedSessionIdValid();
	}

	public void setAttribute(String name, Object value) {
		m_realRequest.setAttribute(name, value);
	}

	/**
	 * The following methods are called reflectively on the wrapped request.
	 * The reflective call yields null if the method doesn't exist.
	 */

	/**
	 * Gets a string Enumeration containing all of the values for the
	 * requested header. Not on all platforms.
	 */
	public Enumeration getHeaders(String name) {
		return (Enumeration) invoke(m_realRequest, "getHeaders", new Class[] { String.class }, new Object[] { name });
	}

	/**
	 * Gets the context path. Not on all platforms.
	 */
	public String getContextPath() {
		return (String) invoke(m_realRequest, "getContextPath");
	}

	/**
	 * Removes the given attribute. Not on all platforms.
	 */
	public void removeAttribute(String name) {
		invoke(m_realRequest, "removeAttribute", new Class[] { String.class }, new Object[] { name });
	}

	/**
	 * Returns the desired locale of the response, if there is one. Not on
	 * all platforms.
	 */
	public Locale getLocale() {
		return (Locale) invoke(m_realRequest, "getLocale");
	}

	/**
	 * Enumerates the requestor's desired response locales. Not on all
	 * platforms.
	 */
	public Enumeration getLocales() {
		return (Enumeration) invoke(m_realRequest, "getLocales");
	}

	/**
	 * Returns true if the request is secure (ie HTTPS). Not on all
	 * platforms.
	 */
	public boolean isSecure() {
		return ((Boolean) invoke(m_realRequest, "isSecure")).booleanValue();
	}

	/**
	 * Returns a request dispatcher. Not on all platforms.
	 */
	public RequestDispatcher getRequestDispatcher(String path) {
		return (RequestDispatcher) invoke(m_realRequest, "getRequestDispatcher", new Class[] { String.class },
				new Object[] { path });
	}

	/**
	 * Returns the authenticated user's principal. Not on all platforms.
	 */
	public Principal getUserPrincipal() {
		return (Principal) invoke(m_realRequest, "getUserPrincipal");
	}

	/**
	 * Returns a boolean indicating whether the authenticated user is
	 * included in the specified logical "role". Not on all platforms.
	 */
	public boolean isUserInRole(String role) {
		return ((Boolean) invoke(m_realRequest, "isUserInRole", new Class[] { String.class }, new Object[] { role })).booleanValue();
	}

	/**
	 * Invokes the named method on the specified object with the specified
	 * parameters. This returns null if the method does not actually exist,
	 * so the caller should be aware of calling non-existent methods. Can
	 * take a method with no parameters.
	 */
	private Object invoke(Object object, String method, Class parTypes[], Object parValues[]) {
		try {
			// getMethod finds only public methods. Any exception, including one thrown by the
			// target method itself, is turned into null.
			return object.getClass().getMethod(method, parTypes).invoke(object, parValues);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Invokes the named method on the specified object without any
	 * parameters. This returns null if the method does not actually exist,
	 * so the caller should be aware of calling non-existent methods.
	 */
	private Object invoke(Object object, String method) {
		try {
			return object.getClass().getMethod(method).invoke(object);
		} catch (Exception ex) {
			return null;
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
