package com.calravio.workflow.server;

import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.servlet.WebTopServlet;
import com.calravio.workflow.wfcontroller.WFControllerException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * This class manages a Wrapper for the Workflow controller
 *
 */
public class WorkflowController {

    private static final Logger LOG = Logger.getLogger(WorkflowController.class);

    
    /**
     * String identifying the session attribute that holds the WFController connection.
     */
    public static String WFCONTROLLER_CONNECTION = "WFCONTROLLER";

    /**
     * Returns the Workflow controller wrapper stored in the session, creating and storing one if absent.
     * @param session current user session.
     * @return the Workflow controller wrapper
     */
    public static WorkflowControllerWrapper getWorkflowControllerWrapper(HttpSession session) {
        // The wrapper is cached per session, so each user session holds its own controller.
        WorkflowControllerWrapper workflowControllerWrapper = (WorkflowControllerWrapper) WebTopServlet.getAttribute(session, WFCONTROLLER_CONNECTION);

        // create the wrapper if the session does not hold one yet
        if (workflowControllerWrapper == null) {
            try {

                // initialize Workflow controller
                workflowControllerWrapper = new WorkflowControllerWrapper();
                WebTopServlet.setAttribute(session, WFCONTROLLER_CONNECTION, workflowControllerWrapper);
            }catch (java.lang.Throwable e) {
                throw WebTopException.createGeneralException(null, "Could not instantiate WFController", e, true);
            }
        }
        return workflowControllerWrapper;
    }
         

    /**
     * Remove the Workflow controller connection.
     *
     * This method removes the value stored under the key WFCONTROLLER_CONNECTION.
     * @param session current user session.
     */
    public static void removeWFController(HttpSession session) {

        // remove attribute from session
        WebTopServlet.removeAttribute(session, WFCONTROLLER_CONNECTION);
    }

    /**
     * This method checks out an attachment and returns its contents; the size is stored in the session.
     * @return stream over the attachment contents
     * @param session
     * @param name
     * @param attachmentId
     * @param locked
     * @throws IOException
     */
    public static InputStream getAttachment(HttpSession session, long attachmentId, String name, boolean locked) throws IOException {
        // Creates the session controller first if needed, so this call can throw a WebTopException
        // rather than an IOException.
        WorkflowControllerWrapper workflowControllerWrapper = WorkflowController.getWorkflowControllerWrapper(session);

        // get the file and file size
        LOG.debug("Get attachment: [" + attachmentId + "] with name [" + name + "] and locked [" + locked + "]");
        ByteArrayInputStream bais = null;
        ByteArrayOutputStream baos = null;
        try {
            byte[] contents = workflowControllerWrapper.getWFController().checkOutWFAttachmentToContents(attachmentId, name, locked);
            // The size is kept in the session under "file.size", so later readers in the same
            // session see the length of the last attachment fetched.
            WebTopServlet.setAttribute(session, "file.size", new Integer(contents.length));

            // The whole attachment is held in memory; the returned stream only reads that byte
            // array.
            bais = new ByteArrayInputStream(contents);
            return bais;
        }catch (WFControllerException e) {
            LOG.error(e);
            // Controller failures are logged and rethrown as IOException carrying only the message
            // text.
            throw new IOException(e.toString());
        }
    }

    public static void saveAttachment(HttpSession session, long attachmentId, String fileName, ByteArrayOutputStream baos) throws IOException {
        WorkflowControllerWrapper workflowControllerWrapper =  WorkflowController.getWorkflowControllerWrapper(session);
        LOG.debug("Save attachment: [" + attachmentId + "] with name [" + fileName + "]");
        try {
            // The buffer is copied out in full, so the data written to baos up to this point is
            // what gets checked in.
            workflowControllerWrapper.getWFController().checkInWFAttachmentFromContents(attachmentId, fileName, baos.toByteArray());
        }catch (WFControllerException e) {
            LOG.error(e);
            throw new IOException(e.toString());
        }
    }

    /**
     * Adds a new attachment to a process instance node, in contrast to saveAttachment, which
     * checks content back into an existing attachment id.
     */
    public static void addAttachment(HttpSession session, long processInstanceId, String nodeId, String fileName, ByteArrayOutputStream baos, boolean isImmediateUpload) throws IOException {
        WorkflowControllerWrapper workflowControllerWrapper =  WorkflowController.getWorkflowControllerWrapper(session);
        LOG.debug("Add attachment: [" + processInstanceId + "] with name [" + nodeId + "] and file name [" + fileName + "]");
        try {
            workflowControllerWrapper.getWFController().addWFAttachmentFromContents(processInstanceId, nodeId, fileName, baos.toByteArray(), isImmediateUpload);
        }catch (WFControllerException e) {
            LOG.error(e);
            throw new IOException(e.toString());
        }
    }



}
