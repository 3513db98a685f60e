/*
 * Gives servlet code session-scoped access to a WFController and moves workflow attachments in and
 * out as byte arrays. getWorkflowControllerWrapper creates one wrapper per HTTP session on first
 * use and stores it under WFCONTROLLER_CONNECTION. The attachment methods fetch that wrapper and
 * delegate to its controller. Controller errors are logged and rethrown as IOException carrying
 * the original text, so callers handle a single exception type.
 */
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

public class WorkflowController
{
    private static final Logger LOG = Logger.getLogger(WorkflowController.class);

    /**
     * Session attribute key under which the wrapper is cached; removeWFController clears it, so
     * the next call creates a fresh wrapper.
     */
    public static String WFCONTROLLER_CONNECTION = "WFCONTROLLER";

    public static WorkflowControllerWrapper getWorkflowControllerWrapper(HttpSession a_session)
    {

        WorkflowControllerWrapper wfc = (WorkflowControllerWrapper) WebTopServlet.getAttribute(a_session, WFCONTROLLER_CONNECTION);

        // Creation is lazy; any Throwable raised while building the controller is turned into a
        // WebTopException.
        if (wfc == null)
        {
            try
            {
                wfc = new WorkflowControllerWrapper();
                WebTopServlet.setAttribute(a_session, WFCONTROLLER_CONNECTION, wfc);
            }
            catch (Throwable e)
            {
                throw WebTopException.createGeneralException(null, "Could not instantiate WFController", e, true);
            }
        }
        return wfc;
    }

    public static void removeWFController(HttpSession a_session)
    {
        WebTopServlet.removeAttribute(a_session, WFCONTROLLER_CONNECTION);
    }

    public static InputStream getAttachment(HttpSession a_session,long a_id, String a_name, boolean a_lock) throws IOException
    {
        WorkflowControllerWrapper wfc = getWorkflowControllerWrapper(a_session);

        LOG.debug("Get attachment: [" + a_id + "] with name [" + a_name + "] and locked [" + a_lock + "]");
        ByteArrayInputStream bais = null;
        byte[] attachment = null;
        try
        {
            attachment = wfc.getWFController().checkOutWFAttachmentToContents(a_id, a_name, a_lock);
            // Stores the byte count in the session under "file.size", replacing any earlier value.
            WebTopServlet.setAttribute(a_session, "file.size", new Integer(attachment.length));
            // The whole attachment is already in memory; the returned stream just reads that
            // array.
            bais = new ByteArrayInputStream(attachment);
            return bais;
        }
        catch (WFControllerException e)
        {
            LOG.error(e);
            throw (new IOException(e.toString()));
        }
    }

    public static void saveAttachment(HttpSession a_session, long a_id, String a_name, ByteArrayOutputStream a_contents) throws IOException
    {
        WorkflowControllerWrapper wfc = getWorkflowControllerWrapper(a_session);

        LOG.debug("Save attachment: [" + a_id + "] with name [" + a_name + "]");

        try
        {
            // The buffered contents are copied to a byte array and checked in as one block.
            wfc.getWFController().checkInWFAttachmentFromContents(a_id, a_name, a_contents.toByteArray());
        }
        catch (WFControllerException e)
        {
            LOG.error(e);
            throw (new IOException(e.toString()));
        }
    }

    public static void addAttachment(HttpSession a_session, long a_id, String a_name, String a_fileName, ByteArrayOutputStream a_contents, boolean a_overwrite) throws IOException
    {
        WorkflowControllerWrapper wfc = getWorkflowControllerWrapper(a_session);
        LOG.debug("Add attachment: [" + a_id + "] with name [" + a_name + "] and file name [" + a_fileName + "]");
        try
        {
            // a_overwrite is passed to the controller unchanged.
            wfc.getWFController().addWFAttachmentFromContents(a_id, a_name, a_fileName, a_contents.toByteArray(), a_overwrite);
        }
        catch (WFControllerException e)
        {
            LOG.error(e);
            throw (new IOException(e.toString()));
        }
    }

}
