/*
 * Builds an absolute login URL for a GET or POST request and returns it as the url argument of a
 * WebTopResponse. When webtop.method is start.profile, the query to forward is taken from the
 * query.string parameter. Otherwise it is the request's own query string. Its baan.environment
 * value decides whether the URL points at the login or the fslogin servlet.
 */
package com.calravio.webtop.servlet.login;

import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;
import com.calravio.webtop.servlet.WebtopServletRequest;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class URLBuilderServlet extends WebTopServlet
{
	
	@Override
	public void handleDoGet(HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException
	{
		handleDoGetAndPost(request, response);
	}

	@Override
	public void handleDoPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException
	{
		handleDoGetAndPost(request, response);
	}

	public void handleDoGetAndPost(HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException
	{
		String webtopMethod = request.getParameter("webtop.method");

		String queryString;
		if ("start.profile".equals(webtopMethod))
		{
			queryString = request.getParameter("query.string");
		}
		else
		{
			queryString = request.getQueryString();
		}

		StringBuffer url = new StringBuffer();
		url.append(!request.isSecure() ? "http://" : "https://");
		url.append(request.getServerName());
		url.append(':');
		url.append(request.getServerPort());

		String path = request.getContextPath();
		if (path != null)
		{
			if (!path.startsWith("/"))
				url.append("/");

			url.append(path);
		}

		WebtopProperties props = WebtopProperties.getInstance();
		String baanEnvironment = (String) WebtopServletRequest.getNameValues(queryString, false).get("baan.environment");
		// With no environment, or one in the non-SSO set, the URL goes to /servlet/login. Any
		// other environment goes to /servlet/fslogin.
		if (baanEnvironment == null || props.getNonSSOEnvironments().contains(baanEnvironment))
			url.append("/servlet/login?");
		else
			url.append("/servlet/fslogin?");

		url.append(queryString);

		WebTopResponse webtopResponse = new WebTopResponse();
		webtopResponse.setArg("url", url.toString());
		response.setContentType("text/plain");
		webtopResponse.send(response);
	}
	
}
