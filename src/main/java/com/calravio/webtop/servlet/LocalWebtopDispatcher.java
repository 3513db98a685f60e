/*
 * Serves servlet requests inside the current JVM. dispatch splits a URL into path and query,
 * builds an in-memory request and response, and runs the servlet named by the last path segment.
 * It then returns the bytes written, along with any Content-Encoding header. Servlets are created
 * once per class name, initialised with a LocalServletConfig that shares one LocalContext, and
 * kept in a static map. Every request shares one session, created when it is first needed. The
 * request, response, session, context and dispatcher are dynamic proxies built by defaults: a call
 * goes to a public method of the same name and parameters on a plain object, or gets a fixed
 * default answer.
 */
package com.calravio.webtop.servlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Runs the servlets inside the client's own JVM when there is no servlet engine (a local app, whose
 * base URL starts with "local"). A request URL ".../servlet/CLASS?QUERY" is served by an instance of
 * CLASS, with one session for the whole client.
 */
public class LocalWebtopDispatcher
{
    /**
     * Keyed by fully qualified class name; an instance created by the first request is reused by
     * all later ones, so its fields outlive single requests. Access goes through the synchronized
     * getServlet.
     */
    private static final Map<String, HttpServlet> s_servlets = new HashMap<String, HttpServlet>();

    /**
     * Null until getSession first runs; it is never reset afterwards, not even by invalidate.
     */
    private static HttpSession s_session;

    /**
     * One proxy serves every servlet config. LocalContext supplies getRequestDispatcher and
     * getRealPath, and every other ServletContext method gives a default answer.
     */
    private static final ServletContext s_context = (ServletContext)defaults(ServletContext.class, new LocalContext());

    /**
     * Only the static methods are used, so no instance is ever made.
     */
    private LocalWebtopDispatcher()
    {
    }

    /**
     * Serves the URL and returns the body of the response.
     *
     * @param a_url the request URL with its query
     * @param a_encoding gets the content encoding of the response (for example "gzip"), if any
     */
    public static InputStream dispatch(String a_url, StringBuffer a_encoding) throws ServletException, IOException
    {
        // The URL is split at the first '?'. For example, "local/servlet/a.B?x=1&y=2" gives the
        // path "local/servlet/a.B" and the query "x=1&y=2"; a URL without '?' gets an empty query.
        int query = a_url.indexOf('?');
        String path = query < 0 ? a_url : a_url.substring(0, query);
        LocalServletRequest request = new LocalServletRequest(path, query < 0 ? "" : a_url.substring(query + 1));
        LocalServletResponse response = new LocalServletResponse();
        // The servlet runs synchronously, so the response is complete when forward returns.
        forward(request, response, path);
        // Read only after the servlet has finished. When the header is absent, the caller's buffer
        // gets nothing.
        String encoding = response.getHeader("Content-Encoding");
        if (encoding != null)
            a_encoding.append(encoding);
        // getBody flushes the writer first, so text the servlet printed is part of the returned
        // bytes.
        return new ByteArrayInputStream(response.getBody());
    }

    /**
     * Serves the request with the servlet whose class name ends the path (".../servlet/CLASS").
     */
    public static void forward(HttpServletRequest a_request, HttpServletResponse a_response, String a_servlet)
            throws ServletException, IOException
    {
        // The class name is the text after the last '/', for example "com.x.Y" from
        // ".../servlet/com.x.Y". A path with no '/' is used whole.
        getServlet(a_servlet.substring(a_servlet.lastIndexOf('/') + 1)).service(a_request, a_response);
    }

    /**
     * Synchronized so that two concurrent first requests for the same class cannot create two
     * instances.
     */
    private static synchronized HttpServlet getServlet(String a_className) throws ServletException
    {
        HttpServlet servlet = s_servlets.get(a_className);
        if (servlet == null)
        {
            try
            {
                // The servlet class needs a no-argument constructor. Any failure is wrapped in a
                // ServletException, and nothing is cached, so the next request tries again.
                servlet = (HttpServlet)Class.forName(a_className).getDeclaredConstructor().newInstance();
            }
            catch (Exception e)
            {
                throw new ServletException("Cannot create servlet " + a_className, e);
            }
            // init runs before the servlet is cached, so a servlet whose init throws is not stored
            // and is created afresh on the next request.
            servlet.init(new LocalServletConfig(a_className));
            s_servlets.put(a_className, servlet);
        }
        return servlet;
    }

    private static synchronized HttpSession getSession()
    {
        if (s_session == null)
            s_session = (HttpSession)defaults(HttpSession.class, new LocalSession());
        return s_session;
    }

    /**
     * An object of the interface whose methods are served by a_target where it has a method of the
     * same name and parameters; any other method answers null, false or 0.
     */
    private static Object defaults(final Class<?> a_interface, final Object a_target)
    {
        // The proxy uses this class's loader and implements only the one interface.
        return Proxy.newProxyInstance(LocalWebtopDispatcher.class.getClassLoader(), new Class<?>[] { a_interface },
            new InvocationHandler()
            {
                public Object invoke(Object a_proxy, Method a_method, Object[] a_args) throws Throwable
                {
                    try
                    {
                        // The lookup uses the target's public methods, matched by name and exact
                        // parameter types. This includes inherited Object methods, so toString,
                        // equals and hashCode on a proxy reach the target.
                        Method method = a_target.getClass().getMethod(a_method.getName(), a_method.getParameterTypes());
                        return method.invoke(a_target, a_args);
                    }
                    catch (NoSuchMethodException e)
                    {
                        // Without a matching method, boolean answers false, int and long answer 0,
                        // and any other return type, void included, answers null.
                        Class<?> type = a_method.getReturnType();
                        if (type == boolean.class)
                            return Boolean.FALSE;
                        if (type == int.class)
                            return Integer.valueOf(0);
                        if (type == long.class)
                            return Long.valueOf(0);
                        return null;
                    }
                    catch (java.lang.reflect.InvocationTargetException e)
                    {
                        // The target's own exception is thrown again, so callers see, for example,
                        // the servlet's IOException rather than the reflection wrapper.
                        throw e.getTargetException();
                    }
                }
            });
    }

    /**
     * A request of the local client, posted like the client posts to a servlet engine: the query
     * is both the body and the query string.
     */
    public static class LocalServletRequest extends HttpServletRequestWrapper
    {
        private final String m_uri;

        /**
         * Kept undecoded; it serves as both the query string and the request body.
         */
        private final String m_query;

        /**
         * A LinkedHashMap, so getParameterNames lists the names in the order they first appear in
         * the query.
         */
        private final Map<String, String[]> m_parameters = new LinkedHashMap<String, String[]>();

        private final Map<String, Object> m_attributes = new HashMap<String, Object>();

        LocalServletRequest(String a_uri, String a_query) throws UnsupportedEncodingException
        {
            // The wrapped request is a proxy over a bare Object, so every request method not
            // overridden below gives a default answer.
            super((HttpServletRequest)defaults(HttpServletRequest.class, new Object()));
            m_uri = a_uri;
            m_query = a_query;
            // Each '&'-separated pair is URL-decoded as UTF-8. For example, "a=1&a=2&b" gives a
            // with ["1","2"] and b with [""]. Empty pairs, as from "&&", are skipped.
            for (String pair : a_query.split("&"))
            {
                if (pair.length() == 0)
                    continue;
                int equals = pair.indexOf('=');
                String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
                String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
                String[] values = m_parameters.get(name);
                // Each repeat of a name grows its array by one, keeping the values in query order.
                String[] added = new String[values == null ? 1 : values.length + 1];
                if (values != null)
                    System.arraycopy(values, 0, added, 0, values.length);
                added[added.length - 1] = value;
                m_parameters.put(name, added);
            }
        }

        public String getParameter(String a_name)
        {
            String[] values = m_parameters.get(a_name);
            // Only the first of several values is returned; an unknown name gives null.
            return values == null ? null : values[0];
        }

        public String[] getParameterValues(String a_name)
        {
            return m_parameters.get(a_name);
        }

        public java.util.Enumeration getParameterNames()
        {
            return Collections.enumeration(m_parameters.keySet());
        }

        public Map getParameterMap()
        {
            // A read-only view of the live map, not a copy.
            return Collections.unmodifiableMap(m_parameters);
        }

        public Object getAttribute(String a_name)
        {
            return m_attributes.get(a_name);
        }

        public void setAttribute(String a_name, Object a_value)
        {
            m_attributes.put(a_name, a_value);
        }

        public void removeAttribute(String a_name)
        {
            m_attributes.remove(a_name);
        }

        public java.util.Enumeration getAttributeNames()
        {
            return Collections.enumeration(m_attributes.keySet());
        }

        public HttpSession getSession()
        {
            return LocalWebtopDispatcher.getSession();
        }

        /**
         * a_create is ignored; the shared session is returned, and created if it does not exist
         * yet.
         */
        public HttpSession getSession(boolean a_create)
        {
            return LocalWebtopDispatcher.getSession();
        }

        public String getMethod()
        {
            // Always POST, to match the query being offered as the body as well.
            return "POST";
        }

        public ServletInputStream getInputStream()
        {
            // A new stream on each call, so every call reads the query bytes from the start,
            // encoded as UTF-8.
            final ByteArrayInputStream body = new ByteArrayInputStream(m_query.getBytes(StandardCharsets.UTF_8));
            return new ServletInputStream()
            {
                public int read()
                {
                    return body.read();
                }
            };
        }

        public String getRequestURI()
        {
            return m_uri;
        }

        public StringBuffer getRequestURL()
        {
            // The request URL is the bare URI, with no scheme or host in front.
            return new StringBuffer(m_uri);
        }

        public String getQueryString()
        {
            return m_query;
        }

        public String getCharacterEncoding()
        {
            return "UTF-8";
        }

        public String getRemoteHost()
        {
            return "localhost";
        }

        public String getServerName()
        {
            return "localhost";
        }

        public String getScheme()
        {
            return "http";
        }

        public String getContextPath()
        {
            return "";
        }

        public String getProtocol()
        {
            return "HTTP/1.1";
        }

        public java.util.Enumeration getHeaderNames()
        {
            // The request carries no headers at all.
            return Collections.enumeration(Collections.emptyList());
        }

        public java.util.Enumeration getHeaders(String a_name)
        {
            return Collections.enumeration(Collections.emptyList());
        }

        public java.util.Locale getLocale()
        {
            return java.util.Locale.getDefault();
        }
    }

    /**
     * The response to a LocalServletRequest, kept in memory.
     */
    static class LocalServletResponse extends HttpServletResponseWrapper
    {
        /**
         * Collects the bytes from both getOutputStream and getWriter.
         */
        private final ByteArrayOutputStream m_body = new ByteArrayOutputStream();

        /**
         * Holds one value per name, so addHeader replaces an earlier value instead of adding a
         * second one.
         */
        private final Map<String, String> m_headers = new HashMap<String, String>();

        /**
         * Created on the first getWriter call, with the encoding in force at that moment; later
         * encoding changes do not affect it.
         */
        private PrintWriter m_writer;

        /**
         * ISO-8859-1 until setContentType or setCharacterEncoding changes it.
         */
        private String m_characterEncoding = "ISO-8859-1";

        private String m_contentType;

        LocalServletResponse()
        {
            super((HttpServletResponse)defaults(HttpServletResponse.class, new Object()));
        }

        public ServletOutputStream getOutputStream()
        {
            // A new, unbuffered stream on each call, writing straight into the body.
            return new ServletOutputStream()
            {
                public void write(int a_byte)
                {
                    m_body.write(a_byte);
                }
            };
        }

        public PrintWriter getWriter() throws UnsupportedEncodingException
        {
            if (m_writer == null)
                m_writer = new PrintWriter(new OutputStreamWriter(m_body, m_characterEncoding));
            return m_writer;
        }

        public void setHeader(String a_name, String a_value)
        {
            m_headers.put(a_name, a_value);
        }

        public void addHeader(String a_name, String a_value)
        {
            m_headers.put(a_name, a_value);
        }

        public boolean containsHeader(String a_name)
        {
            return m_headers.containsKey(a_name);
        }

        String getHeader(String a_name)
        {
            return m_headers.get(a_name);
        }

        public void setContentType(String a_contentType)
        {
            m_contentType = a_contentType;
            // The search for "charset=" ignores case, but the value is cut from the original
            // string. For example, "text/xml; Charset=UTF-8" sets the encoding to "UTF-8".
            int charset = a_contentType == null ? -1 : a_contentType.toLowerCase().indexOf("charset=");
            if (charset >= 0)
                m_characterEncoding = a_contentType.substring(charset + 8).trim();
        }

        public String getContentType()
        {
            return m_contentType;
        }

        public void setCharacterEncoding(String a_characterEncoding)
        {
            m_characterEncoding = a_characterEncoding;
        }

        public String getCharacterEncoding()
        {
            return m_characterEncoding;
        }

        public String encodeURL(String a_url)
        {
            return a_url;
        }

        public String encodeRedirectURL(String a_url)
        {
            return a_url;
        }

        /**
         * The status is not recorded; only the message is written to the body.
         */
        public void sendError(int a_status, String a_message) throws IOException
        {
            getWriter().print(a_message);
        }

        public void flushBuffer()
        {
            if (m_writer != null)
                m_writer.flush();
        }

        /**
         * Flushes first, so text still buffered in the writer is included.
         */
        byte[] getBody()
        {
            flushBuffer();
            return m_body.toByteArray();
        }
    }

    /**
     * The one session of the local client; attribute listeners are told when they are bound and unbound.
     */
    public static class LocalSession
    {
        /**
         * A Hashtable cannot hold null values, which is why setAttribute turns a null value into a
         * removal.
         */
        private final Hashtable<String, Object> m_attributes = new Hashtable<String, Object>();

        /**
         * Fixed when the session is created, which is the first time any request asks for it.
         */
        private final long m_creationTime = System.currentTimeMillis();

        public Object getAttribute(String a_name)
        {
            return m_attributes.get(a_name);
        }

        public java.util.Enumeration getAttributeNames()
        {
            return m_attributes.keys();
        }

        public void setAttribute(String a_name, Object a_value)
        {
            if (a_value == null)
            {
                removeAttribute(a_name);
                return;
            }
            Object old = m_attributes.put(a_name, a_value);
            // Putting the same object back does not unbind it, but it is told it is bound again. A
            // replaced listener is told it was unbound before the new value is told it was bound.
            if (old instanceof HttpSessionBindingListener && old != a_value)
                ((HttpSessionBindingListener)old).valueUnbound(new HttpSessionBindingEvent(s_session, a_name, old));
            if (a_value instanceof HttpSessionBindingListener)
                ((HttpSessionBindingListener)a_value).valueBound(new HttpSessionBindingEvent(s_session, a_name, a_value));
        }

        public void removeAttribute(String a_name)
        {
            Object old = m_attributes.remove(a_name);
            if (old instanceof HttpSessionBindingListener)
                ((HttpSessionBindingListener)old).valueUnbound(new HttpSessionBindingEvent(s_session, a_name, old));
        }

        public void invalidate()
        {
            // The keys are copied into a list first, so removing attributes does not disturb the
            // loop. Every listener gets valueUnbound, but the session object itself stays in use.
            for (String name : Collections.list(m_attributes.keys()))
                removeAttribute(name);
        }

        public String getId()
        {
            return "local";
        }

        public long getCreationTime()
        {
            return m_creationTime;
        }

        public long getLastAccessedTime()
        {
            // Always reports the current time as the last access.
            return System.currentTimeMillis();
        }
    }

    /**
     * The servlet context of the local client: it dispatches to the local servlets, and the web
     * application directory is the system property WT_WEBAPPPATH (default the working directory).
     */
    public static class LocalContext
    {
        public RequestDispatcher getRequestDispatcher(final String a_path)
        {
            // Only forward is implemented; every other RequestDispatcher method gives a default
            // answer.
            return (RequestDispatcher)defaults(RequestDispatcher.class, new Object()
            {
                public void forward(ServletRequest a_request, ServletResponse a_response) throws ServletException, IOException
                {
                    // The dispatcher's path is passed on as the servlet path, so its last segment
                    // must be a servlet class name.
                    LocalWebtopDispatcher.forward((HttpServletRequest)a_request, (HttpServletResponse)a_response, a_path);
                }
            });
        }

        public String getRealPath(String a_path)
        {
            // Resolved against the WT_WEBAPPPATH property; with the property unset, "conf" becomes
            // "conf" inside the working directory ".".
            return new File(System.getProperty("WT_WEBAPPPATH", "."), a_path).getPath();
        }
    }

    /**
     * The configuration of a servlet of the local client: no init parameters.
     */
    private static class LocalServletConfig implements ServletConfig
    {
        private final String m_name;

        LocalServletConfig(String a_name)
        {
            m_name = a_name;
        }

        public String getServletName()
        {
            return m_name;
        }

        public ServletContext getServletContext()
        {
            // Every servlet gets the same shared context proxy.
            return s_context;
        }

        public String getInitParameter(String a_name)
        {
            // Null for every name, so servlets always fall back to their own defaults.
            return null;
        }

        public java.util.Enumeration getInitParameterNames()
        {
            return Collections.enumeration(Collections.emptyList());
        }
    }
}
