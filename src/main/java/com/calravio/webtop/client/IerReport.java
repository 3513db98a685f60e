/*
 * A mutable holder for the five strings describing a report run. Constructor and setters store
 * values as given with no checks, so any field may be null. The no-argument constructor leaves all
 * five null, to be filled through the setters.
 */
package com.calravio.webtop.client;

/**
 * Container for run report parameters
 */
public class IerReport
{
    private String reportCode;
    private String erpLnData;
    private String locale;
    private String viewer;
    private String arguments;

    public IerReport()
    {
    }

    public IerReport(String reportCode, String erpLnData, String locale, String viewer, String arguments)
    {
        // Chains to the empty constructor first, so any setup added there also runs here.
        this();
        this.reportCode = reportCode;
        this.erpLnData = erpLnData;
        this.locale = locale;
        this.viewer = viewer;
        this.arguments = arguments;
    }

    public String getReportCode()
    {
        return reportCode;
    }

    public void setReportCode(String reportCode)
    {
        this.reportCode = reportCode;
    }

    public String getErpLnData()
    {
        return erpLnData;
    }

    public void setErpLnData(String erpLnData)
    {
        this.erpLnData = erpLnData;
    }

    public String getLocale()
    {
        return locale;
    }

    public void setLocale(String locale)
    {
        this.locale = locale;
    }

    public String getViewer()
    {
        return viewer;
    }

    public void setViewer(String viewer)
    {
        this.viewer = viewer;
    }

    public String getArguments()
    {
        return arguments;
    }

    public void setArguments(String arguments)
    {
        this.arguments = arguments;
    }
}
