/*
 * Reads or changes the autocomplete settings held in the shared WebtopProperties instance. GET and
 * POST both reach one handler; for method "saveparams" it stores the request values first, then
 * for every method it reads the three settings back and sends them as autocomplete, maxentries and
 * interval1.
 */
package com.calravio.erp.servlet;

import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AutoCompleteServlet extends WebTopServlet 
{

	public void handleDoGet(HttpServletRequest request, HttpServletResponse response) throws IOException
   {
      handleDoGetAndPost(request, response);
   }
   
   public void handleDoPost(HttpServletRequest request, HttpServletResponse response) throws IOException
   {
      handleDoGetAndPost(request, response);
   }


	public void handleDoGetAndPost(HttpServletRequest request, HttpServletResponse response) throws IOException
	{

		String method = request.getParameter("method");
		String errorMessage = null;
				
		// A "getparams" call, like a missing or unknown method, only echoes the current settings.
		if ("getparams".equals(method))
		{
			// no changes
		}
		else if ("saveparams".equals(method)) 
		{
			// Any value but exactly "true", a missing one included, turns autocomplete off.
			WebtopProperties.getInstance().setAutoComplete("true".equals(request.getParameter("autocomplete")));
			// Integer.valueOf throws on a missing or non-numeric value; the flag set above then
			// stays changed.
			WebtopProperties.getInstance().setAutoCompleteEntries(Integer.valueOf(request.getParameter("maxentries")));
			WebtopProperties.getInstance().setAutoCompleteTimer(Integer.valueOf(request.getParameter("interval1")));
		}
		
			String autocomplete = WebtopProperties.getInstance().getAutoComplete() ? "true" : "false";
			String maxEntries = Integer.valueOf(WebtopProperties.getInstance().getAutoCompleteEntries()).toString();
			String timer = Integer.valueOf(WebtopProperties.getInstance().getAutoCompleteTimer()).toString();
		
		WebTopResponse webTopResponse = new WebTopResponse();
		webTopResponse.setArg("autocomplete", autocomplete);
		webTopResponse.setArg("maxentries", maxEntries);
		webTopResponse.setArg("interval1", timer);
		webTopResponse.send(response);
	}
	
}
