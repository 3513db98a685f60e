/*
 * Holds one WFController and acts as its work-list listener, turning change notifications into a
 * flag that callers can poll. The constructor passes itself to the controller as the listener, and
 * notifications arrive in invokeWFWorkListChangeNotification.
 */
package com.calravio.workflow.server;

import com.calravio.workflow.wfcontroller.WFController;
import com.calravio.workflow.wfcontroller.WFControllerWorkListListener;

public class WorkflowControllerWrapper implements WFControllerWorkListListener
{
    /** wfcontroller */
    private WFController m_wfcontroller = null;

    /** worklist changed flag*/
    private boolean m_worklistChanged = false;

    /**
     * Class constructor
     */
    public WorkflowControllerWrapper() throws Throwable  
    {
        // Connection parameters come from WFController itself.
        String[] params = WFController.getParms();

        m_wfcontroller = new WFController(params, this);
    }

    /**
     * 
     * Get the wfcontroller
     * 
     * @return WFController workflow controller
     * 
     */
    public WFController getWFController()
    {
        return m_wfcontroller;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.calravio.workflow.wfcontroller.WFControllerWorkListListener#invokeWFWorkListChangeNotification()
     */
    public void invokeWFWorkListChangeNotification()
    {
        m_worklistChanged = true;
    }

    /**
     * Returns whether a change was seen since the last reset; with a_reset true the flag is
     * cleared, so a later call reports only newer changes.
     */
    public boolean hasWorklistChanged(boolean a_reset)
    {
        boolean temp = m_worklistChanged;
        if (a_reset)
        {
            m_worklistChanged = false;
        }
        return temp;
    }
}
