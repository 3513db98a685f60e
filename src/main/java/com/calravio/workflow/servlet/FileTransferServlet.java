/*
 * Overrides the upload and download handlers of the ERP file-transfer servlet so that the bytes
 * move between the HTTP body and WorkflowController attachments tied to the caller's session. An
 * upload buffers the whole request body in memory with the inherited read, then either adds a new
 * attachment or saves over an existing one. A download streams the attachment's stream into the
 * response. In both handlers an IOException becomes a 500 error carrying the exception text, and
 * all parameters arrive as strings in aParameterMap.
 */
package com.calravio.workflow.servlet;

import com.calravio.webtop.servlet.WebTopServlet;
import com.calravio.workflow.server.WorkflowController;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileTransferServlet extends com.calravio.erp.servlet.FileTransferServlet
{
	public void uploadFile( HttpServletRequest aRequest,
							HttpServletResponse aResponse,
							Hashtable aParameterMap ) throws IOException
	{
		try
		{

			//*************** Get the Parameters ***************
			long   id            = Long.parseLong((String)aParameterMap.get("id"));
			String name          = (String)aParameterMap.get("name");
			// True only for "TRUE" in any letter case; every other value means false.
			boolean overwrite    = ((String)aParameterMap.get("overwrite")).equalsIgnoreCase("TRUE");
			boolean add          = ((String)aParameterMap.get("add")).equalsIgnoreCase("TRUE");
			String sSize         = (String)aParameterMap.get("size");
			long   lSize         = (new Long(sSize)).longValue();
			String clientFile    = (String)aParameterMap.get("clientFile");
			
			// The whole upload is held in memory before it is passed on, so memory use grows with
			// the file size.
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			
			BufferedInputStream is = new BufferedInputStream(aRequest.getInputStream());
			read(is, os);
			
			// For example, a clientFile of "docs/report.pdf" becomes "report.pdf", because
			// lastIndexOf gives 4 and the substring starts at 5; a name with no slash gives -1 + 1
			// = 0 and is kept whole.
			if(add)
			{
				// ignore the client directory info and just use the file name
				clientFile = clientFile.substring(clientFile.lastIndexOf("/") + 1, clientFile.length());
				WorkflowController.addAttachment(aRequest.getSession(), id, name, clientFile, os, overwrite);
									  					
			}
			else
			{
				// A save passes only the id, the name and the bytes; the overwrite flag and the
				// client file name are not used on this path.
				WorkflowController.saveAttachment(aRequest.getSession(), id, name, os);
			}
		}
		catch ( IOException ioe )
		{
			aResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,ioe.toString());			
		}
	} 	
	
	public void downloadFile( HttpServletRequest aRequest,
							  HttpServletResponse aResponse,
							  Hashtable aParameterMap ) throws IOException
	{
		try
		{			
			long   id			 = Long.parseLong((String)aParameterMap.get("id"));
			String name          = (String)aParameterMap.get("name");
			boolean lock         = ((String)aParameterMap.get("lock")).equalsIgnoreCase("TRUE");

			BufferedOutputStream os = new BufferedOutputStream(aResponse.getOutputStream());
			
			InputStream  is = WorkflowController.getAttachment(aRequest.getSession(), id, name, lock);
			// The "file.size" session attribute is read right after getAttachment and then
			// removed, so it does not carry over into the next request in the same session.
			int size        = ((Integer)WebTopServlet.getAttribute(aRequest.getSession(), "file.size")).intValue();
			WebTopServlet.removeAttribute(aRequest.getSession(), "file.size");
			read(is, os);

		}
		catch ( IOException ioe )
		{
			aResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,ioe.toString());
		}
	}
    
}
