/*
 * Handles form requests for the Inabler backend. After reading the action, form id, type and
 * language parameters, it first checks for literal test mode, in which an HTML file from the
 * configured test directory is written out directly after a check that its path stays inside that
 * directory. Otherwise it builds an OnLineSessionPipeLine for the HTTP session, sets its
 * keep-source flag from the WebTop properties, resolves the language and prints the response
 * value. WebTopExceptions are wrapped in ServletExceptions, with the session code added to the log
 * info when the form was not found.
 */
package com.calravio.inabler.servlet;

import com.calravio.inabler.server.fdpipeline.OnLineSessionPipeLine;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.AbstractFormServlet;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Category;

/**
 * The InablerFormServlet handles form requests for the Inabler backend.
 * In literal test mode it sends a literal DHTML file from the
 * test directory (the property "test.html.dir").
 */
public class InablerFormServlet extends AbstractFormServlet
{
    //---
    // Log4J Category for this class.
    //---
    private final static Category LOG = Category.getInstance(InablerFormServlet.class);

    //---
    // The directory for temporary form files.
    //---
    private String m_tempDir;

    public void handleDoGetAndPost(HttpServletRequest a_request,
        HttpServletResponse a_response) 
        throws ServletException, IOException
    {
        String action = a_request.getParameter("action");  
        String formID = a_request.getParameter("id"); 
        String formType = a_request.getParameter("type");  
        // An empty type parameter is treated the same as an absent one.
        if ( formType != null && formType.equals("") )
        {
            formType = null; 
        }
        String languageCode = a_request.getParameter("lang");  
        if  (languageCode == null)
        {
            languageCode = getDefaultLanguageCode();
        }
        // Test mode is checked before any session work; when it returns true, the response has
        // already been written, either with the file or with a 404.
        boolean inLiteralTestMode = 
            handleLiteralTestMode(a_request, a_response, formID);
        if  (inLiteralTestMode)
        {
            return; //The DHTML file has been printed to the output.
        }
        String responseValue = null;
        try
        {
            HttpSession httpSession = a_request.getSession();
            // A new pipeline is built on every request, using the web app's "/applets" directory
            // as class cache and its root as base class path.
            OnLineSessionPipeLine sessionPipeLine = 
                getSessionPipeLine(
                    httpSession, 
                    getServletContext().getRealPath("/applets"),
                    getServletContext().getRealPath("/"));
            sessionPipeLine.setKeepSource(
                WebtopProperties.getInstance().getFormKeepSource()
                               );
            // As shown, getUserLanguageCode always returns "2", so this branch is always taken and
            // replaces any "lang" parameter with "2".
            if (hasUserLanguageCode(httpSession))
            {
                languageCode = getUserLanguageCode(httpSession);
            }
            
			if (action.equals("get"))
			{
			}
        
            a_response.getOutputStream().print(responseValue);
        }
        catch(WebTopException e)
        {
            String errorCode = e.getMessageId();
            // Only the "session.form.not.found" message id gets a stack trace and the session code
            // in its logging info; every WebTopException is still rethrown.
            if (errorCode != null && 
                errorCode.equals("session.form.not.found"))
            {
                e.printStackTrace();
                e.addLoggingInfo("sessionCode " + formID);
            }
            throw new ServletException(e);
        }
    }

    /**
     * Returns the default language code.
     */
    public String getDefaultLanguageCode()
    {
        return "2";
    }

    private OnLineSessionPipeLine getSessionPipeLine(
        HttpSession a_httpSession, String a_classCacheDir, String a_baseClassPath)
    {
        // The temp directory is resolved once per servlet instance and then reused for all
        // requests, falling back to the JVM temp directory when "form.temp.dir" is not set.
        if (m_tempDir == null)
        {
            m_tempDir =
                WebtopProperties.getInstance().getProperty(
				"inabler",
                    "form.temp.dir",
                    System.getProperty("java.io.tmpdir"));
        }
        //---
        // Create a session pipe-line object.
        //---
        OnLineSessionPipeLine sessionPipeLine =
            new OnLineSessionPipeLine(a_httpSession, m_tempDir, a_classCacheDir, a_baseClassPath);
        return sessionPipeLine;
    }

    /**
     * Handles literal test mode. Returns <CODE>true</CODE> if the
     * literal test mode has been handled. Only reads test HTML files and
	 * sends them over the HTTP channel.
     */
	private boolean handleLiteralTestMode
        (HttpServletRequest a_currentRequest, HttpServletResponse a_currentResponse,
        String a_formID) throws IOException {
        // Test mode is active only when "test" is exactly "literal"; a missing parameter gives
        // false.
        boolean inLiteralTestMode = "literal".equals(
            a_currentRequest.getParameter("test"));
        if  (inLiteralTestMode)
        {
            //---
            // Literal test mode reads the DHTML file from the test directory.
            //---
            WebtopProperties webtopProperties = WebtopProperties.getInstance();
            String formDefinitionDirectory =
                webtopProperties.getProperty(
                    "webserver", "test.html.dir");
            // The path is built by plain concatenation, so the directory property needs a trailing
            // separator, e.g. "/t/" and form "F1" give "/t/F1.html".
            String fileName = formDefinitionDirectory + a_formID + ".html";
            // An id that resolves outside the directory, such as "../x", gets a 404 but still
            // returns true so the caller writes nothing more.
            if (!isInsideDirectory(formDefinitionDirectory, fileName))
            {
                LOG.warn("Literal test mode: form file outside of test directory: " + fileName);
                a_currentResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
                return inLiteralTestMode;
            }
            LOG.info("Literal test mode: using literal DHTML file: " + fileName);
            printFileToPrintWriter(fileName,  a_currentResponse.getWriter());
        }
        return inLiteralTestMode;
    }

    private static boolean isInsideDirectory(String a_prefix, String a_fileName)
        throws IOException
    {
        // Appending "x" and taking the parent gives the directory itself when the prefix ends in a
        // separator, e.g. "/t/" becomes "/t/x" and then "/t"; canonical paths resolve ".." and
        // symbolic links.
        String base = new File(a_prefix + "x").getAbsoluteFile()
            .getParentFile().getCanonicalPath();
        // The trailing separator keeps a base of "/t" from matching a sibling such as
        // "/tother/a.html".
        if (!base.endsWith(File.separator))
        {
            base = base + File.separator;
        }
        String target = new File(a_fileName).getCanonicalPath();
        return target.startsWith(base);
    }

    private boolean hasUserLanguageCode(HttpSession a_httpSession)
    {
        return !getUserLanguageCode(a_httpSession).equals("");
    }

    private String getUserLanguageCode(HttpSession a_httpSession)
    {
        return "2";
    }
}
