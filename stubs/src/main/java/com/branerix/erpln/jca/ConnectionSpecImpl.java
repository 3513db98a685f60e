/*
 * Stand-in for the connector library of the business-logic server (not in this tree, served by
 * no registry): the connection spec that JcaConnectionSpec fills in. Written from the calls this
 * program makes; it is not the library.
 */
package com.branerix.erpln.jca;

import javax.resource.cci.ConnectionSpec;

/**
 * Where and how to connect. The subclass answers the getters from the connection data.
 */
public abstract class ConnectionSpecImpl implements ConnectionSpec, Cloneable
{
    private int m_company;
    private String m_activationType;

    public void setCompany(int a_company)
    {
        m_company = a_company;
    }

    public int getCompany()
    {
        return m_company;
    }

    public void setActivationType(String a_activationType)
    {
        m_activationType = a_activationType;
    }

    public String getActivationType()
    {
        return m_activationType;
    }

    public abstract String getBackend();

    public abstract int getPort();
}
