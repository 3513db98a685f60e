package com.calravio.webtop.client;

import com.calravio.webtop.client.init.Webtop;

import java.util.Map;

/**
 * This implementation of ICompanyOnClient forwards each message, with its type and data, to the hosting
 * Webtop component through the configured function name.
 */
public class CompanyOnAppletClient implements ICompanyOnClient
{
    private Webtop m_applet;
    private String m_functionName;
    
    /**
     * With this constructor the applet is null, so sendMessage fails with a NullPointerException.
     */
    public CompanyOnAppletClient()
    {
    }
    
    public CompanyOnAppletClient(Webtop a_applet,
                                   String a_functionName)
    {
        m_applet = a_applet;
        m_functionName = a_functionName;
    }

    /**
     * The message is handed on unchanged to the applet under the configured function name.
     */
    public void sendMessage(SharepointEntityType a_type, Map<String, String> a_data)
    {
        m_applet.sendMessage(m_functionName, a_type, a_data);
    }

}
