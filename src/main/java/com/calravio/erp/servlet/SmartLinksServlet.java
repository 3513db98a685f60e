package com.calravio.erp.servlet;

import com.calravio.eboks.servlet.EBoksServlet;
import com.calravio.webtop.server.SmartLink;
import com.calravio.webtop.server.SmartLinkProperties;
import com.calravio.webtop.server.util.SortedList;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.server.util.WebtopUtils;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**  
 * SmartLinksServlet is used to manage Smartlinks on web.
 */
public class SmartLinksServlet extends EBoksServlet {
    private SmartLinkProperties m_smartLinkProperties;
    /**
     * Static and set from the first request only; every later request uses the same directory.
     */
    private static String m_htmlDirectory = null;

    // BaanERP Version List
    public static String[] m_baanVersions = { "iBaanERP 5.0c",
            "iBaanERP 5.2a",
            "iBaanERP 6.0"};

    /**
     * Handles the HTTP 'GET' and 'POST' methods.
     * 
     * @param a_request
     *            object that contains the request the client has made of the
     *            servlet.
     * @param a_response
     *            object that contains the response the servlet sends to the
     *            client.
     * @exception java.io.IOException
     */
    public void handleDoGetAndPost(HttpServletRequest a_request, HttpServletResponse a_response)
            throws java.io.IOException {

        //
        // get html directory
        //
        if (m_htmlDirectory == null)
            m_htmlDirectory = WebtopUtils.getHTMLDirectory(a_request);

        //
        // Operational parameters...
        //

        String method = a_request.getParameter("method");
        SmartLink smartLink = new SmartLink(a_request);
        smartLink.baanEnvIndex = a_request.getParameter("baanenv");
        // Resolved before the method is looked at, so a bad baanenv index fails every method,
        // getenvs included.
        smartLink.baanEnv = getBaanEnvironment(smartLink.baanEnvIndex);

        String errorMsg = "";

        //
        // get environments
        //

        if ("getenvs".equals(method)) {
            WebTopResponse response = new WebTopResponse();
            // The list is written out by hand and has to be kept in step with m_baanVersions,
            // whose index baanenv selects.
            response.setArg("envs", "iBaanERP 5.0c,iBaanERP 5.2a,iBaanERP 6.0");
            response.send(a_response);
        }

        //
        // add or modify smart link
        //

        else if ("Save".equals(method)) {
            if (!m_smartLinkProperties.editSmartLink(smartLink)) {
                throw WebTopException.createGeneralException("Failed to save this smartlink (missing parameters)", "", null,
                    false);
            }
        }

        //
        // remove smart link
        //

        else if ("Remove".equals(method)) {
            m_smartLinkProperties.removeSmartLink(smartLink.baanEnv, smartLink.fromSession, smartLink.fromField);
        }

        //
        // refresh view
        //
        if (!"getenvs".equals(method)) {
            StringBuffer out = new StringBuffer();
            generateView(out, smartLink.baanEnv, "");

            WebTopResponse response = new WebTopResponse();
            response.setArg("links", out.toString());
            response.send(a_response);
        }
        
        // errorMsg is never set in this method, so this exception is not thrown.
        if (errorMsg.length() > 0) {
            throw WebTopException.createGeneralException(errorMsg, "", null, false);
        }
    }


    /**
     * Generate the smart links view
     * 
     * @param  a_out         output string buffer
     * @param  a_baanEnv     baan environment
     * @param  a_fromSession from session
     */
    public void generateView(StringBuffer a_out, String a_baanEnv, String a_fromSession) {
        SortedList sessions = m_smartLinkProperties.getAllFromFields(a_baanEnv, a_fromSession);

        for (int i = 0; i < sessions.size(); i++) {
            // get from session info
            String fromSessionField = (String) sessions.elementAt(i);
            // Each entry has the form "session,field"; an entry without a comma makes indexOf give
            // -1 and substring throw.
            String fromSession = fromSessionField.substring(0, fromSessionField.indexOf(","));
            String fromField = fromSessionField.substring(fromSessionField.indexOf(",") + 1);

            // get to session
            String toSession = m_smartLinkProperties.getToSession(a_baanEnv, fromSession, fromField);

            // get session detail
            String toDetailsSession = m_smartLinkProperties.getDetailSession(a_baanEnv, fromSession, fromField);
            if (toDetailsSession == null)
                toDetailsSession = SmartLink.getDefaultDetail(toSession);                       
                
            // get ref info
            String[] refFields = m_smartLinkProperties.getRefFields(a_baanEnv, fromSession, fromField);
            String[] keyFields = m_smartLinkProperties.getKeyFields(a_baanEnv, fromSession, fromField);       

            // output info
            a_out.append(fromSession);
            a_out.append(',');
            a_out.append(fromField);
            a_out.append(',');
            a_out.append(toString(refFields));
            a_out.append(',');
            a_out.append(toSession);
            a_out.append(',');
            a_out.append(toDetailsSession);
            a_out.append(',');
            a_out.append(toString(keyFields));
            a_out.append(',');
            a_out.append('#');
        }
    }

    private String toString(String[] a) {
        StringBuffer s = new StringBuffer();
        // Each element gets a trailing space, e.g. {"a","b"} gives "a b ".
        for (int i = 0; i < a.length; i++) {
            s.append(a[i]);
            s.append(' ');
        }
        return s.toString();
    }

    private String getBaanEnvironment(String a_index) {
        int index = 0;
        // null or "-1" selects the first version; a non-numeric value throws NumberFormatException
        // and one out of range throws ArrayIndexOutOfBoundsException.
        if (a_index != null && !a_index.equals("-1"))
            index = Integer.valueOf(a_index).intValue();

        return m_baanVersions[index];
    }

    /**
     * Called by the servlet engine to init the servlet.
     * 
     * @exception ServletException
     */
    @Override
    public void init(ServletConfig aServletConfig) throws ServletException {

        super.init(aServletConfig);

        // get smart link properties
        m_smartLinkProperties = SmartLinkProperties.getInstance();
        // getRealPath can return null when the application is not unpacked to a directory.
        m_smartLinkProperties.setAppletsDirectory(getServletContext().getRealPath("/applets"));
    }
}
