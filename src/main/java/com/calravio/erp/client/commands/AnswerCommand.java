/*
 * Builds a callBusinessLogic request for the session and copies every entry of the given table
 * into it as an argument.
 */
package com.calravio.erp.client.commands;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;

import java.util.Enumeration;
import java.util.Hashtable;

public class AnswerCommand extends ERPHandlerFormCommand {
    private String m_sessionID;
    private Hashtable m_params;

    public AnswerCommand(String sessionID, Hashtable params) {
        super(sessionID);
        m_sessionID = sessionID;
        // Only the reference is kept, so the table's entries at the time getRequest runs are the
        // ones sent.
        m_params = params;
    }

    public Request getRequest(Framework framework) {

        Request req = getCommLib(framework).createRequest("DataServlet", "erp");
        req.setArg("method", "callBusinessLogic");
        req.setArg("sessionId", m_sessionID);

        for(Enumeration e = m_params.keys(); e.hasMoreElements();) {
            // Keys and values are cast to String; any other type in the table throws
            // ClassCastException here.
            String key = (String)e.nextElement();
            req.setArg(key, (String)m_params.get(key));
        }

        return req;

    }
}
