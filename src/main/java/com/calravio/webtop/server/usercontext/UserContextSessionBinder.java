/*
 * Links an HTTP session to a pooled document element. When the servlet container unbinds this
 * object from a session, the element is told which session id went away; binding does nothing.
 */
package com.calravio.webtop.server.usercontext;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class UserContextSessionBinder implements HttpSessionBindingListener
{
    private UserContextPool.DocumentPoolElement m_poolElement = null;
    private String m_sessionId;


    public UserContextSessionBinder( UserContextPool.DocumentPoolElement a_element,
                                     String a_sessionId )
    {
        m_poolElement = a_element;
        m_sessionId = a_sessionId;
    }

    public void valueBound(HttpSessionBindingEvent event) {
    }

    public void valueUnbound(HttpSessionBindingEvent event) {
        // The element is null only when the constructor was given null, and then unbinding has no
        // effect.
        if( m_poolElement != null )
        {
            m_poolElement.sessionUnbound( m_sessionId );
        }
    }
}
