package com.calravio.workflow.server;

import com.calravio.webtop.server.util.WebTopException;
import com.calravio.workflow.wfcontroller.WFControllerException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Category;

public class WorkflowController
{	

	private static final Category LOG = Category.getInstance(WorkflowController.class);
	
	public static String WFCONTROLLER_CONNECTION = "WFCONTROLLER";

	public static WorkflowControllerWrapper getWorkflowControllerWrapper(HttpSession httpSession)
	{
		// One wrapper is cached per HTTP session under WFCONTROLLER_CONNECTION, so every call in a
		// session shares the same controller connection.
		WorkflowControllerWrapper workflowControllerWrapper = (WorkflowControllerWrapper) httpSession.getAttribute(WFCONTROLLER_CONNECTION);
    
		if (workflowControllerWrapper == null)
		{
			try
			{
				// The wrapper is stored only after construction succeeds, so a failed attempt
				// leaves nothing in the session and the next call tries again.
				workflowControllerWrapper = new WorkflowControllerWrapper();
				httpSession.setAttribute(WFCONTROLLER_CONNECTION, workflowControllerWrapper);     
			}
			catch (Throwable ex)
			{
				// Any Throwable, including errors, is turned into a WebTopException so callers see
				// a single failure type.
				throw WebTopException.createGeneralException(null, "Could not instantiate WFController", ex, true);
			}
		}
    
		return workflowControllerWrapper;
	}

	/**
	 * Remove the Workflow Controller from the session
	 * 
	 * @param httpSession
	 */
	public static void removeWFController(HttpSession httpSession)
	{
		// The next getWorkflowControllerWrapper call on this session then builds a fresh wrapper.
		httpSession.removeAttribute(WFCONTROLLER_CONNECTION);
	}

	/**
	 * Retrieve the attachment's contents for the document with the given file name
	 * that is attached to the workflow identified by workitemId.
	 * 
	 * Command returns data as InputStream and sets as session attribute file.size 
	 * the size of the returned data 
	 */  
	public static InputStream getAttachment(HttpSession httpSession, long workitemId, String fileName, boolean locked)
			throws IOException
	{
		WorkflowControllerWrapper workflowControllerWrapper = getWorkflowControllerWrapper(httpSession);
		
		LOG.debug("Get attachment: [" + workitemId + "] with name [" + fileName + "] and locked [" + locked + "]");
		
		String checkinReason = null;
		String owner = null;
		
		try
		{ 
			byte[] attachFile;
			attachFile = workflowControllerWrapper.getWFController().checkOutWFAttachmentToContents(workitemId, fileName, locked);
			
			// Set before returning so the caller can read the byte count from "file.size"; a later
			// call in the same session overwrites it.
			httpSession.setAttribute("file.size", new Integer(attachFile.length));
			return new ByteArrayInputStream(attachFile);
		}
		catch (WFControllerException ex)
		{
			LOG.error(ex);
			// Controller failures are logged and rethrown as IOException carrying only the message
			// text, so callers handle them like stream errors.
			throw new IOException(ex.toString());
		}
	}

	/**
	 * Save the attachment's contents for the document with the given file name, that may be attached to the workflow identified by workitemId.
	 */
	public static void saveAttachment(HttpSession httpSession, long workitemId, String fileName, ByteArrayOutputStream data)
			throws IOException
	{
		WorkflowControllerWrapper workflowControllerWrapper = getWorkflowControllerWrapper(httpSession);
		
		LOG.debug("Save attachment: [" + workitemId + "] with name [" + fileName + "]");
		
		try
		{
			// The whole buffer is copied into one array, so the full attachment is held in memory
			// during check-in.
			workflowControllerWrapper.getWFController().checkInWFAttachmentFromContents(workitemId, fileName, data.toByteArray() );
		}
		catch (WFControllerException ex)
		{
      LOG.error(ex);
			throw new IOException(ex.toString());
		}
	}	

	/**
	 * Add an attachment to a workflow instance identified by workitemId with a certain file name and set immediate checkout for the file.
	 */  	
	public static void addAttachment(HttpSession httpSession, long workitemId, String filePath, String fileName, ByteArrayOutputStream data, boolean checkoutImmediately)
			throws IOException
	{
		WorkflowControllerWrapper workflowControllerWrapper = getWorkflowControllerWrapper(httpSession);
		
		LOG.debug("Add attachment: [" + workitemId + "] with name [" + filePath + "] and file name [" + fileName + "]");
		
		try
		{
			workflowControllerWrapper.getWFController().addWFAttachmentFromContents(workitemId, filePath, fileName, data.toByteArray(), checkoutImmediately);
		}
		catch (WFControllerException ex)
		{
			LOG.error(ex);
			throw new IOException(ex.toString());
		}
	}
}
