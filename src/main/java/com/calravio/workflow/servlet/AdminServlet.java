/*
 * Handles workflow admin requests, choosing the action from the "webtop.method" request parameter.
 * It can read the workflow settings from the shared WebtopProperties into a WebTopResponse, write
 * URL-decoded request values back into those settings, or have WFUpdate download an update file
 * into the web application's lib directory. POST requests go to the same handler as GET, so both
 * verbs behave the same. Any other method value ends in a WebTopException. A private helper copies
 * a buffered input stream to an output stream in 50K chunks.
 */
package com.calravio.workflow.servlet;

import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;
import com.calravio.webtop.util.URLDecoder;
import com.calravio.workflow.wfcontroller.WFUpdate;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdminServlet extends WebTopServlet {
	/**
	 * Fetched once when the class loads, so every request handled here reads and writes through
	 * this same reference.
	 */
	private static WebtopProperties webtopProperties = WebtopProperties.getInstance();
	/* (non-Javadoc)
	 * @see javax.servlet.Servlet#init(javax.servlet.ServletConfig)
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}
	
	/**
	 * Delegating to the GET handler means clients may use either verb for all three methods.
	 */
	public void handleDoPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		handleDoGet(request, response);
	}
  
  /**
  * Handles GET-requests.
  *
  * @param request HTTP-request.
  * @param response HTTP-response.
  * @throws ServletException
  * @throws IOException
  */
  public void handleDoGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
response.setContentType("text/html");
    response.setHeader("Pragma", "no-cache"); 
    response.setHeader("Cache-Control", "no-cache");
    response.setDateHeader("Expires", 0);

	
	// Selects one of three branches; any other value falls through to the exception at the end.
	String method = request.getParameter("webtop.method");
	if (method.equals("get.workflow.parameters")) {
		WebTopResponse webtopResponse = new WebTopResponse();
		String version           = webtopProperties.getWorkflowVersion();
		String server            = webtopProperties.getWorkflowServer();
		String autoRefresh       = webtopProperties.getAutoRefresh();
		String autoRefreshWorklist= webtopProperties.getAutoRefreshWorklist();
		String refreshInterval   = webtopProperties.getAutoRefreshInterval();
		String allowSavePassword = webtopProperties.getAllowSavePassword();
		webtopResponse.setArg("wf.version", version);
		webtopResponse.setArg("wf.server", server);
		webtopResponse.setArg("wf.save.allow.password", allowSavePassword);
		webtopResponse.setArg("wf.auto.refresh", autoRefresh);
		webtopResponse.setArg("wf.auto.refresh.worklist", autoRefreshWorklist);
		webtopResponse.setArg("wf.refresh.interval", refreshInterval);
        // send the data
        webtopResponse.send(response);
	} else if (method.equals("save.workflow.parameters")) {
		// The client sends each value URL-encoded, so each one is decoded before it is stored;
		// this branch writes no body, so only the headers set above go out.
		String version           = URLDecoder.URLdecode(request.getParameter("wf.version"));
		String server            = URLDecoder.URLdecode(request.getParameter("wf.server"));
		String autoRefresh       = URLDecoder.URLdecode(request.getParameter("wf.auto.refresh"));
		String autoRefreshWorklist = URLDecoder.URLdecode(request.getParameter("wf.auto.refresh.worklist"));
		String refreshInterval   = URLDecoder.URLdecode(request.getParameter("wf.refresh.interval"));
		String allowSavePassword = URLDecoder.URLdecode(request.getParameter("wf.allow.save.password"));
		webtopProperties.setWorkflowVersion(version);
		webtopProperties.setWorkflowServer(server);
		webtopProperties.setAutoRefresh(autoRefresh);
		webtopProperties.setAutoRefreshWorklist(autoRefreshWorklist);
		webtopProperties.setAutoRefreshInterval(refreshInterval);
		webtopProperties.setAllowSavePassword(allowSavePassword);
	} else if (method.equals("update.workflow")) {
		String host = URLDecoder.URLdecode(request.getParameter("wf.update.server"));
		String port = URLDecoder.URLdecode(request.getParameter("wf.update.port"));
		// the downloaded update is stored next to the library jars
        String fullPath = this.getServletContext().getRealPath("/WEB-INF/lib/iFlow.jar.UPDATE");
        // Fetches the item named "wfupdate" from the given host and port into fullPath; the empty
        // response that follows is sent only after this call returns.
        WFUpdate.downLoadFile(host, port, "wfupdate", fullPath);
        WebTopResponse webtopResponse = new WebTopResponse();
        webtopResponse.send(response);
	} else {
		// The exception carries a short title plus a detail text that quotes the rejected method
		// value.
		throw WebTopException.createGeneralException("HTTP request posted for unknown method", "HTTP request posted for unknown method \"" + method, (Throwable)null, false);
	}
  }
  

   /**
		 readWrite

		 Copies the input stream to the output stream and closes both.
	
		@param  input  stream to read from
		@param  output stream to write to
	
		@return number of bytes copied.
	
		@throws IOException
   */
  private static long readWrite( BufferedInputStream input, 
		  						 OutputStream output )
				  throws IOException
	  {
	  //	########## Local Variable Definitions ##########
	      try
	      {
	        // Each pass reads up to BUFFER_SIZE bytes, writes exactly the number read and adds it
	        // to the count, so copying 120000 bytes takes three reads of 51200, 51200 and 17600
	        // before read returns -1.
	        int result = -1;
			int lastByte = -1;
	        long numberOfBytes = 0;
	        do  
	        {                                     
				byte[] buffer = new byte[BUFFER_SIZE];
		
				result = input.read(buffer);
			  
			  // A read that returns 0 writes nothing and the loop just tries again; only -1 ends
			  // it.
			  if (result > 0)
			  {
				output.write(buffer, 0, result);
			  
				numberOfBytes += result;
			  }
			  else if (lastByte != -1)
			  {
				output.write(lastByte);
				lastByte = -1;
			  }
		  
			output.flush();
	      }
	        while(result != -1);
		
		  output.flush();
          // Both streams are closed here, so callers must not use either stream after this
          // returns.
          input.close();
		  output.close();
		return numberOfBytes;
	      }
	      catch ( IOException ioe )
	      {
		throw ioe;
	      }
	  }
  
  /**
   * 5*1024*10 = 51200 bytes per read.
   */
  private static final int BUFFER_SIZE = 5*1024*10;//50K
    
  
  }
