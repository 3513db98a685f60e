package com.calravio.webtop.client;

import com.calravio.webtop.util.StringUtil;

import java.util.Hashtable;

/**
 * Handles drillback operations by starting the ERP application.
 *
 */
public class DrillbackHandler
{
    private static final String
        ERP = "erp";

    private final Framework
        m_framework;


    public DrillbackHandler(Framework a_framework)
    {
        m_framework = a_framework;
    }


    /**
     * Starts the erp application with the parameters of the given drillback context.
     *
     * @param a_context
     *
     */
    public void drillback(String a_context)
    {
        // A null context is ignored and no application is started.
        if (a_context != null)
        {
            Hashtable<String, String>
                extractedParameters = StringUtil.extractParameters(a_context, "rbhp.");
            extractedParameters.put("drillback", "true"); // indicate to the app that this is a drillback call
            m_framework.startApplication(ERP, null, extractedParameters);
        }
    }
}
