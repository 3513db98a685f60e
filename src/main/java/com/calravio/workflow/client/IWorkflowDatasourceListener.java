package com.calravio.workflow.client;

import java.util.Vector;

/**
 * Definition of a Workflow Datasource listener.
 */
public interface IWorkflowDatasourceListener {

    /**
     * Called when the row selection has changed.
     * 
     * @param jobIDs Vector containing the selected job IDs.
     * @param processInstanceIDs Vector containing the selected process IDs.
     */
    public void changeRowSelection(Vector jobIDs, Vector processInstanceIDs);

    /**
     * Called when the datasource needs to be refreshed.
     * 
     * @param message message for this refresh cycle
     */
    public void notifyRefresh(String message);
    
    /**
     * Called when an attribute is to be added.
     * 
     * @param attribute the attribute to be added.
     */
    public void addAttribute(String attribute);
}
