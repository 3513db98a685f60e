/*
 * For GET and POST alike, serves an uncached UTF-8 HTML page that loads the navigation web part
 * scripts and embeds a hidden navigation applet through AppletBuilderServlet. handleDoGet gathers
 * the request language, a locale from the inforCurrentLanguage parameter, whether the User-Agent
 * is Internet Explorer, and the raw query string. It then hands all four to
 * writeStartupHtmlDocument.
 */
package com.calravio.webtop.servlet.login;

import com.calravio.webtop.servlet.WebTopServlet;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebPartNavigationServlet extends HttpServlet
{

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		handleDoGet(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		handleDoGet(request, response);
	}
	
	public void handleDoGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		response.setContentType("text/html; charset=utf-8");
		// These headers, with Expires at the epoch, keep browsers and proxies from reusing an
		// earlier copy of the page.
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);	

		
		OutputStream outputStream = response.getOutputStream();
		Writer writer = new OutputStreamWriter(outputStream, "UTF8");

		String language = WebTopServlet.getLanguage(request);
		
		String locale = request.getParameter("inforCurrentLanguage");
		
		// A missing parameter gives en, and hyphens become underscores. For example, en-US becomes
		// en_US, the form written into the gwt:property locale.
		if(locale == null)
			locale = "en";
		else
			 locale = locale.replace('-', '_');
		
		boolean isIExplorer = false;
		String header = request.getHeader("User-Agent");
		
		// The check is a case-insensitive substring match on msie. A request without a User-Agent
		// header counts as not Internet Explorer.
		if (header != null)
			isIExplorer = header.toLowerCase().indexOf("msie") != -1;
		
		// The finally block flushes and closes the writer before the stream, even when writing the
		// page throws. This pushes the writer's buffered characters into the stream first.
		try
		{
			writeStartupHtmlDocument(writer, isIExplorer, language, locale, request.getQueryString());
		}
		finally
		{
			if (writer != null)
			{
				writer.flush();
				writer.close();
			}
	
			if (outputStream != null)
			{
				outputStream.flush();
				outputStream.close();
			}
		}
	}

	private void writeStartupHtmlDocument(Writer out, boolean isIExplorer, String language, String locale, String courtesy) throws IOException
    {
		write(out, "<!doctype html>");
		write(out, "<html>");
		write(out, "<head>");
    	write(out, "<meta http-equiv='content-type' content='text/html; charset=UTF-8'>");
    	// This asks Internet Explorer to render the page in its IE8 document mode.
    	write(out, "<meta http-equiv='X-UA-Compatible' content='IE=8' />");

    	// handleDoGet always passes a non-null locale here. It is escaped because its value comes
    	// straight from the request.
    	if(locale!=null)
    		write(out, "<meta name='gwt:property' content='locale=" + escapeHtml(locale) + "'/>");
    	
    	write(out, "<title>Navigation</title>");
      
    	write(out, "<script TYPE=\"text/javascript\" src=\"../scripts/jquery-1.4.2.js\"></script>");
    	write(out, "<script TYPE=\"text/javascript\" src=\"../scripts/jquery.json-2.2.js\"></script>");
    	write(out, "<script TYPE=\"text/javascript\" src=\"../scripts/infor-companyon-client.js\"></script>");
    	write(out, "<script TYPE=\"text/javascript\" src=\"../scripts/infor-webui-client.js\"></script>");
    	
    	write(out, "<script type='text/javascript' language='javascript' src='../navigation_webpart/navigation_webpart.nocache.js'></script>");
        write(out, "</head>");
        write(out, "<body style='background: #2b2d30'>");
        
        write(out, "<noscript>");
        write(out, "<div style='width: 22em; position: absolute; left: 50%; margin-left: -11em; color: red; background-color: white; border: 1px solid red; padding: 4px; font-family: sans-serif'>");
        write(out, "Your web browser must have JavaScript enabled in order for this application to display correctly.");
        write(out, "</div>");
        write(out, "</noscript>");
        
        // The raw query string is passed through as courtesy to the applet builder, together with
        // the language and browser flag.
        AppletBuilderServlet.writeHiddenApplet(out, isIExplorer, "com.branerix.client.navigation.NavigationApplet.class", "navapplet", language,courtesy);
        write(out, "</body>");
        write(out, "</html>");
        
    }
	
	private static void write(Writer out, String s) throws IOException
	{
		// Each piece goes out on its own line.
		out.write(s + "\n");
	}

	// Escapes text written into an html attribute
	private static String escapeHtml(String s)
	{
		if (s == null)
			return null;
		// The single quote is escaped as well, because the attributes on this page are
		// single-quoted. The ampersand is replaced first so the entities added later are not
		// escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

}
