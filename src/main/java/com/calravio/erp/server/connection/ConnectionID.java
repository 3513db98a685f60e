package com.calravio.erp.server.connection;

import java.io.Serializable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.log4j.Logger;

/**
 * An identifier used by the ConnectionManager to identify a particular
 * Connection. The object is added to the HttpSession as an attribute. When the
 * HttpSession expires, the ConnectionID handles the closing of the connection.
 * 
 */
public class ConnectionID implements HttpSessionBindingListener, Serializable
{
    /**
     * the (invisible) connection accross multiple sessions.
     */
    private Connection m_connection;

    /**
     * descriptive string used by the toString method.
     */
    private String     m_identification;

    /**
     * object logger used for this class
     */
    private static Logger LOG = Logger.getLogger(ConnectionID.class);

    /**
     * Creates a new object representing a NON BOUND identification for a
     * connection
     * 
     * @param a_identification 
     *            an identifying string for the connection
     */
    public ConnectionID(String a_identification, Connection a_connection)
    {
        m_connection = a_connection;
        m_identification = a_identification;
    }

    /**
     * Gets the Connection represented by this ConnectionID.
     * 
     * @return the Connection.
     */
    public Connection getConnection()
    {
        return m_connection;
    }

    /**
     * gets the string representation of the object
     */
    public String toString()
    {
        return m_identification;
    }

    /**
     * Binding only logs; the connection is opened elsewhere.
     */
    public void valueBound(HttpSessionBindingEvent a_event)
    {
        LOG.debug("Calling valueBound (added ConnectionID to HttpSession) for session " + m_identification);
    }

    public void valueUnbound(HttpSessionBindingEvent a_event)
    {
        LOG.debug("Calling valueUnbound (because HttpSession was invalidated) for session " + m_identification);
        // Unbinding from the session, for example on expiry or invalidation, closes the
        // connection, so removing this attribute ends the backend session.
        ConnectionManager.closeConnection(this);
    }
}
