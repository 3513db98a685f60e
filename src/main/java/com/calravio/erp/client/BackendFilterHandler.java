/*
 * Backs three filter switches (instant filtering, match case and the grid filter header) with the
 * checked state of named commands in the form's data source. Each toggle reads the current state,
 * sets the command to the opposite state and passes the new value to the session handler, which
 * saves it. Data source and session handler are fetched from the form on every call.
 */
package com.calravio.erp.client;

import com.calravio.webtop.client.Command;

/**
 * This is a Filterhandler that passes filtering command changes to the session handler
 */
public class BackendFilterHandler implements IFilterHandler
{
	private ERPForm form;
	
	public BackendFilterHandler(ERPForm form)
	{
		this.form = form;
	}
	
	public boolean isDirectFilteringWanted() 
	{
		// A missing data source or command reads as "off" rather than failing.
		return getDataSource() != null && getDataSource().getCommand("filter.instant") != null ? getDataSource().getCommand("filter.instant").isChecked() : false;
	}
  
	public void toggleDirectFiltering()
	{
		// State is read before the change, so both the command and the saved value get its
		// inverse.
		boolean isFilteringWanted = isDirectFilteringWanted();
		Command c = getDataSource().getCommand("filter.instant");
		c.enable(c.isEnabled(), !isFilteringWanted);
		getSessionHandler().saveFilteringCommandChange("filter.instant", !isFilteringWanted);
	}

  public boolean isMatchCaseWanted() 
	{
		return getDataSource() != null && getDataSource().getCommand("filter.match") != null ? getDataSource().getCommand("filter.match").isChecked() : false;
	}

	public void toggleMatchCase()
	{
		boolean isFilteringWanted = isMatchCaseWanted();
		Command c = getDataSource().getCommand("filter.match");
		c.enable(c.isEnabled(), !isFilteringWanted);
    getSessionHandler().saveFilteringCommandChange("filter.match", !isFilteringWanted);
	}
	
	public boolean isFilterHeaderWanted()
	{
		return getDataSource().getCommand("view.gridfilter").isChecked();
	}
	
	public boolean isFilterHeaderEnabled()
	{
		return getDataSource().getCommand("view.gridfilter").isEnabled();
	}
	
	public void toggleEasyFilter()
	{
		boolean filterHeaderDesired = !getDataSource().getCommand("view.gridfilter").isChecked();
    Command cmd = getDataSource().getCommand("view.gridfilter");
    getSessionHandler().saveFilteringCommandChange("view.gridfilter", filterHeaderDesired);
    cmd.enable(cmd.isEnabled(), filterHeaderDesired);
    // The data source's easy filter is switched too, so the grid header follows the new setting.
    getDataSource().setEasyFilter(filterHeaderDesired);
	}
	
	private DataSource getDataSource()
	{
		return form.getDataSource();
	}

	private FourGLSessionHandler getSessionHandler()
	{
		return form.getFourGLSessionHandler();
	}
}
