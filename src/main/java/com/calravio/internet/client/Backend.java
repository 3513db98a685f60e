/*
 * Backend for internet pages: it registers the URL icons, treats URL-like strings as programs and
 * turns a URL into a form. createForm picks an InternetForm for URLs under the webtop base URL, a
 * docked BrowserForm when running as an applet, and otherwise hands the URL to the external
 * browser and returns null. replaceConnectionParameters swaps a webui flag in a URL for connection
 * parameters fetched from the server, and BrowserForm.createURL uses it before loading any page.
 */
package com.calravio.internet.client;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.utils.BrowserLauncher;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.io.IOException;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend extends AbstractBackend
{
	
	public Backend()
	{
		super("internet");

		// The same small and large icons serve both the "session" and "url" kinds.
		ResourceFactory.storeResource("internet", "session", true, "internet/client/icons/url16.gif");
		ResourceFactory.storeResource("internet", "session", false, "internet/client/icons/url32.gif");
		ResourceFactory.storeResource("internet", "url", true, "internet/client/icons/url16.gif");
		ResourceFactory.storeResource("internet", "url", false, "internet/client/icons/url32.gif");
	}

	/**
	 * Implements AbstractBackend.recognizedAsProgram
	 */
    public boolean recognizedAsProgram(String a_value) {
        
        // In the common UI no string counts as an internet program.
        if(getFramework().getWebtop().inCommonUI())
            return false;
        
		if (a_value.startsWith("http:") || a_value.startsWith("https:") || a_value.startsWith("www.") || a_value.endsWith(".html")
				|| a_value.endsWith(".htm"))
		{
			return true;
		}
		return false;
	}
    
	@Override
	public String getModeDefault() {
		return "false";
	}

	/**
	 * Implements AbstractBackend.hasNavigationNodes
	 */
	public boolean hasNavigationNodes()
	{
		return false;
	}

	protected AbstractFormWidget createForm(String a_url, Hashtable a_nameValuePairs, int a_formId)
	{
		// Only URLs under the webtop base URL stay inside the framework, and the
		// "showInsideFramework" pair set to "false" can turn even those off.
		boolean showInsideFramework = a_url.startsWith(
					getFramework().getWebtop().getWebtopBaseUrl());
		
		if(a_nameValuePairs != null)
		{
			if("false".equals(a_nameValuePairs.get("showInsideFramework")))
			{
				showInsideFramework = false; 
			}
		}

		if (showInsideFramework)
		{
			InternetForm form = new InternetForm(this, a_url);
			return form;
		}
		else
		{
			try
			{
				//Check run mode. If undocked, run in (hopefully) supported browser
				Hashtable pairs = a_nameValuePairs != null ? a_nameValuePairs : new Hashtable();
				// Docking is on unless "docked" is exactly "false"; the tab description falls back
				// to the URL itself.
				boolean showDocked = !("false").equals((String)pairs.get("docked"));
				String description = (String)pairs.get("description");
				boolean shownAtStartup = "true".equals((String)pairs.get("showAtStartup"));
				
				if(description == null)
					description = a_url; 
				
				// If the BrowserForm constructor throws, for example when not started as an
				// applet, the error is printed and control falls through to the external browser.
				if (showDocked && getFramework().getWebtop().isStartedAsApplet() 
						&& !getFramework().getWorkbook().nextTabPageWillFloat())
				{					
					try {
				        return new BrowserForm(this, a_url, description, shownAtStartup);
				        } 
				    catch (Exception ex) { ex.printStackTrace(); }
				}
				showExternalBrowser(a_url);
				return null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * Runs on the response handle thread because createURL may send a server request; any
	 * IOException, including a malformed URL, is shown as an error dialog.
	 */
	public void showExternalBrowser(String a_url)
	{
		final String url = a_url;
		Runnable r = new Runnable() {
			public void run() {
				try {
					String changedUrl = BrowserForm.createURL(getFramework(), url);
					BrowserLauncher.openURL(getFramework(), changedUrl);
				}
				catch (IOException e) {
					ModalDialog.showError(getFramework(), e.getMessage());
				}
			}
			
		};
		getFramework().getCommLib().getResponseHandleThread().addRunnable(r);
	}
	
	/**
	 * Internet pages cannot be restarted with runprogram in the common UI
	 */
	public boolean hasRunProgram()
	{
		if( getFramework().getWebtop().inCommonUI())
			return false;
		else
			return true;
	}
	
	protected static String replaceConnectionParameters(Framework a_fw, String a_url)
	{
		// The word boundaries keep values such as "webui=yesno" from matching; "WebUI=1" matches
		// because of CASE_INSENSITIVE.
		Pattern webuiPattern = Pattern.compile("\\bwebui=(true|yes|y|1)\\b",
		                                       Pattern.CASE_INSENSITIVE);
		Matcher matcher = webuiPattern.matcher(a_url);
		
		if (matcher.find())
		{
			String connParams = getConnectionParameters(a_fw);
			StringBuilder newUrl = new StringBuilder(a_url);
			// Only the first match is replaced, so "r.html?webui=Yes&x=1" becomes "r.html?" +
			// parameters + "&x=1".
			newUrl.replace(matcher.start(),
			               matcher.end(),
			               connParams);
			return newUrl.toString();
		}
		
		return a_url;
	}

	private static String getConnectionParameters(Framework a_fw)
	{
		// Sends "get.conn.params" to the BIRTReportServlet on the "erp" backend and returns the
		// "result" argument of the reply.
		Request req = new Request(a_fw, "BIRTReportServlet", "erp");
		req.setArg("method", "get.conn.params");
		Response r = req.send();
		return r.getArg("result");
	}
}
