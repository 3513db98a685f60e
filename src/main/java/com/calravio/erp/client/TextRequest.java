/*
 * Builds a DataServlet request for the erp backend that calls business logic for one text command
 * in a session; text and textcode are set only when non-null, so unchanged text is simply absent
 * from the request.
 */
package com.calravio.erp.client;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;

public class TextRequest extends Request
{

	public TextRequest(   
                       	Framework framework,
                        String pid,
                        String textCommand,
                        String content, 
                        String txtcode )
	{
        super(framework,"DataServlet", "erp");
	    
        setArg("method", "callBusinessLogic");
        setArg("sessionId", pid);
        setArg("textCommandId", textCommand);
        
        if(content != null)
            setArg("text", content);        
        
        if(txtcode != null)
            setArg("textcode", txtcode);        
	}
}
