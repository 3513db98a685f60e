package com.calravio.webtop.servlet;

import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.util.StringUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

public class RemoteServletDispatcher
{

	/**
	 * Forward on HttpServletRequest(request) to a servlet represented by the second argument(servletName) and map the response 
	 * back to HttpServletResponse(response) object passed in tothe API.
	 * 
	 * If remoteServer (the server that the request parameter "forward" names) is given in the below format, the
	 * server is assumed to be on a system different than this to be remotely called and the relative servlet name
	 * path is formed. All the request parameters other than "forward" is mapped and passed into request of the other server.
	 * remoteServer = <IPAddress>:<Port>
	 * If remoteServer is null, forwarding is done within the same server. 
	 */
	public static void forward(HttpServletRequest request, HttpServletResponse response, String remoteServer,
			String servletName, String ssoToken) {
		URL servlet = null;
		DataOutputStream output = null;
		URLConnection servletConnection = null;
		InputStream servletResponse = null;
		String requestedURL;
		String uriQuery;
		try {
			// This is used to forward to a specific server: the one the "forward" parameter names.
			String forwardParam = remoteServer;
			// if the forward parameter exists on the URL, forward to a remote server. Otherwise forward to the 
			// servlet on the same server.
			if (forwardParam != null) {
				requestedURL = "http://" + forwardParam;
				if (!requestedURL.endsWith("/")) {
					requestedURL += "/";
				}
				// servlet name
				requestedURL += "servlet/" + servletName;

				uriQuery = request.getQueryString();
				uriQuery = StringUtil.replace(uriQuery, "forward", "forwarded");
			} else { // same server
				requestedURL = HttpUtils.getRequestURL(request).toString();
				uriQuery = request.getQueryString();
				uriQuery = StringUtil.replace(uriQuery, "JSESSIONID", "passedsessionid");
			}

			// StringUtil.replace passes a missing query string on as null; it is sent as empty.
			uriQuery = uriQuery == null ? "" : uriQuery.replaceAll("%20", " ");

			servlet = new URL(requestedURL);

			servletConnection = servlet.openConnection();

			servletConnection.setDoInput(true);
			servletConnection.setDoOutput(true);
			servletConnection.setUseCaches(false);

			if (ssoToken != null) {
				// This is set before the header copy, so a Cookie header on the incoming request
				// replaces this value, because setRequestProperty overwrites an existing key.
				servletConnection.setRequestProperty("Cookie", "JSESSIONID=" + ssoToken);
			}

			Enumeration headers = request.getHeaderNames();
			while (headers.hasMoreElements()) {
				String header = (String) headers.nextElement();
				// Host is left for the connection to set from the target URL. Only the exact
				// lowercase name "host" is skipped.
				if (!"host".equals(header)) {
					servletConnection.setRequestProperty(header, request.getHeader(header));
				}
			}

			output = new DataOutputStream(servletConnection.getOutputStream());
			// The query string is sent as the request body, so the target reads the parameters
			// from the body rather than from the URL.
			output.write(uriQuery.getBytes("UTF8"));
			// The body must be complete before getInputStream sends the request and reads the
			// reply.
			output.close();

			servletResponse = servletConnection.getInputStream();

			String contentEncoding = servletConnection.getHeaderField("Content-Encoding");
			if (contentEncoding != null) {
				response.setHeader("Content-Encoding", contentEncoding);
			}

			String contentType = servletConnection.getContentType();
			if (contentType != null) {
				response.setContentType(contentType);
			} else {
				response.setContentType("text/html");
			}
			copy(servletResponse, response.getOutputStream());
		} catch (Exception e) {
			// Any failure, including an HTTP error status that makes getInputStream throw, ends as
			// a "forward.error" exception.
			throw WebTopException.createGeneralException("forward.error",null,e,true);
		}
	}

	private static void copy(InputStream input, OutputStream output) {
		try {
			synchronized (input) {
				synchronized (output) {
					byte[] buffer = new byte[4 * 1024];
					int n = input.read(buffer);
					// read returns -1 at end of stream, and a return of 0 also ends the loop.
					while (n > 0) {
						output.write(buffer, 0, n);
						n = input.read(buffer);
					}
				}
			}
		} catch(IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}

}
