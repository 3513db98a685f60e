// Stand-in for the inabler application server's library (com.infinium, not in this tree; the server
// is a host this tree does not hold): the application of an HTTP request: its user is the one kept in the session.
package com.infinium.so;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.xml.sax.XMLReader;

import com.infinium.base.Application;
import com.infinium.base.Context;
import com.infinium.base.User;

public class SoServletProxy implements Application
{
    private final HttpServletRequest m_request;
    private String m_contentType;

    public SoServletProxy(HttpServletRequest a_request, HttpServletResponse a_response, Object a_config)
    {
        m_request = a_request;
    }

    public void setContentType(String a_type)
    {
        m_contentType = a_type;
    }

    public User getUser(boolean a_isLogin)
    {
        HttpSession session = m_request.getSession(false);
        return session == null ? null : (User) session.getAttribute(User.class.getName());
    }

    public Context getContext()
    {
        User user = getUser(false);
        return user == null ? null : user.getContext();
    }

    public XMLReader getXMLReader(XMLReader a_source, Context a_context)
    {
        return new SoParser(a_source, a_context);
    }
}
