// Stand-in for the workflow server's client library (not in this tree): told when the work list
// of the logged-in user changes.
package com.calravio.workflow.wfcontroller;

public interface WFControllerWorkListListener
{
    void invokeWFWorkListChangeNotification();
}
