/*
 * Builds a request that asks the erp DataServlet to call business logic for one send-to command id
 * in the current session. When created for use outside a form, the constructor also builds a
 * silent-login URL that carries the user's environment setting, and getRequest adds it as the url
 * argument.
 */
package com.calravio.erp.client.commands;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.UserContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SendToCommand extends ERPHandlerFormCommand
{
    private String m_commandID = "";
    /**
     * Stays null unless the command was built with outsideForm true, and getRequest sends a url
     * argument only when it is set.
     */
    private String m_url = null;

    public SendToCommand(Framework framework, String label, String commandID)
    {
        // Defaults to inside-form use, so no login URL is built.
        this(framework, label, commandID, false);
    }

    public SendToCommand(Framework framework, String label, String commandID, boolean outsideForm)
    {
        super(label);
        m_commandID = commandID;
        if (outsideForm)
        {
            // Create the URL to the logon servlet so the environment parameter can be set for the silent logon
            StringBuffer envUrl = new StringBuffer();
            envUrl.append(framework.getWebtop().getWebtopBaseUrl());
            envUrl.append("servlet/jws/login?webtop.method=silent.login&startupbackend=erp");
            envUrl.append("&baan.environment=");

            String env = UserContext.getInstance(framework.getCommLib()).getWUCValue("erp",
                    "settings", "environment", "baan.environment");


            // Escape the environment value; fall back to the raw value if encoding fails
            try
            {
                // Escaping keeps characters such as spaces or ampersands in the environment value
                // from breaking the query string; a space, for example, becomes a plus sign.
                envUrl.append(URLEncoder.encode(env,"UTF-8"));
            }
            catch (UnsupportedEncodingException e)
            {
                envUrl.append(env);
            }

            m_url = envUrl.toString();

        }
    }

    public Request getRequest(Framework framework)
    {
        Request request = getCommLib(framework).createRequest("DataServlet", "erp");
        request.setArg("method", "callBusinessLogic");
        request.setArg("sessionId", getSessionID());
        request.setArg("sendToCommandId", m_commandID);
        if (m_url != null)
        {
            request.setArg("url", m_url);
        }
        return request;
    }

    public String getCommandID()
    {
        return m_commandID;
    }



}
