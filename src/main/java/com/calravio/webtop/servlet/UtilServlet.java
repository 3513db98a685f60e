package com.calravio.webtop.servlet;

import com.calravio.webtop.server.util.LanguageToLCConverter;
import com.calravio.webtop.server.util.WebTopResponse;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class UtilServlet extends WebTopServlet {

	public void handleDoPost(HttpServletRequest request,
			HttpServletResponse response) throws java.io.IOException {
		String method = request.getParameter("method");
		
		// A missing or unknown method writes nothing to the response.
		if("LC2Language".equals(method)){
			LC2Language(request, response);
		}else if("isAnonymousUser".equals(method)){
			isAnonymousUser(request, response);
		}
		
	}

	/**
	 * @param request
	 * @param response
	 * @throws IOException 
	 */
	private void LC2Language(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		String UserPreference = request.getParameter("code");
		// The "code" parameter is passed on as received and may be null.
		String languageName = LanguageToLCConverter.getLanguage(UserPreference);
		
		// stash it in the WebTopResponse
		WebTopResponse wtResponse = new WebTopResponse();
		wtResponse.setArg("language", languageName);
		
		// send it all back
		wtResponse.send(response);
	}
	
	/**
	 * Check for a session variable to see if they are anonymous
	 * or not.
	 * @param request
	 * @param response
	 * @throws IOException 
	 */
	private void isAnonymousUser(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		String isAnonymousUser = "false";
		HttpSession session = request.getSession(false);
		
		// With no session the answer is "false". With a session it is the "anonymous" attribute,
		// which is null if it was never set.
		if (session != null)
			isAnonymousUser = (String) session.getAttribute("anonymous");
		
		// stash it in the WebTopResponse
		WebTopResponse wtResponse = new WebTopResponse();
		wtResponse.setArg("isAnonymousUser", isAnonymousUser);
		
		// send it all back
		wtResponse.send(response);
	}

}
