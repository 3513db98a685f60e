/*
 * Gives local paths for a report design and for data files fetched from the backend.
 */
package com.calravio.erp.server.qbr;

public interface IReportDesign
{
	public String getReportDesignPath()
                               throws ReportStatusException;
	public String getDataFile(String a_datafileName)
    throws ReportStatusException;

}
