package com.calravio.workflow.server;

import com.calravio.workflow.wfcontroller.WFController;
import com.calravio.workflow.wfcontroller.WFControllerWorkListListener;

/**
 * Passed to the controller as its work list listener, so change notifications set a flag that the
 * session can poll.
 */
public class WorkflowControllerWrapper implements WFControllerWorkListListener {

    private WFController m_wfcontroller = null;
    private boolean m_worklistChanged = false;

    /**
     * Class constructor
     */
    public WorkflowControllerWrapper() throws Throwable {
        // The constructor passes on any failure from getParms or the WFController constructor
        // unchanged.
        String parms[];

        // get the controller parameters
        parms = WFController.getParms();

        // create WFController instance
        m_wfcontroller = new WFController(parms, this);
    }

    /**
     * This method returns the Workflow WFController objects which must be used to call Workflow server services.
     * @return     the WFController instance.
     */
    public WFController getWFController() {
        return m_wfcontroller;
    }

    /**
     * Only raises the flag; clearing happens through hasWorklistChanged.
     */
    public void invokeWFWorkListChangeNotification() {
        m_worklistChanged = true;
    }
    /**
     * Returns the flag as it was before this call; with isClear true, one change is reported once.
     * The field is not volatile and access is not synchronized.
     */
    public boolean hasWorklistChanged(boolean isClear){
        boolean wklstChangd = m_worklistChanged;
        if (isClear){
            m_worklistChanged = false;
        }
        return wklstChangd;
    }
}
