/*
 * Keeps all of a connection's settings in one ConnectionData object created in the constructor.
 * Apart from setID, the setters and getters here forward to that object, so callers holding the
 * returned ConnectionData see the same state. The connection ID stays null until setID is called.
 * DLL calls created here are bound to this connection, so executing them comes back to its
 * executeDLLCall. The abstract class implements none of validate, connect, close, executeDLLCall
 * or the file and hook methods, so subclasses must supply them.
 */
package com.calravio.erp.server.connection;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Base implementation of Connection.
 */
public abstract class AbstractConnection implements Connection, Serializable
{
    /**
     * A class logger.
     */
    private static final Logger LOG = Logger.getLogger(AbstractConnection.class);
    
    /**
     * The data specific to this connection.
     */
    private ConnectionData m_connectionData;

    /**
     * The object that identifies this connection.
     */
    private ConnectionID   m_ID;

    /**
     * Creates a new object that implements Connection.
     * 
     * @param a_connectionMethod
     *            the method used for the connection
     */
    AbstractConnection(ConnectionMethod a_connectionMethod)
    {
        m_connectionData = new ConnectionData();
        
        // Calls toString on the method, so a null method throws NullPointerException before
        // anything is stored.
        LOG.info("Creating connection, method=" + a_connectionMethod.toString());
        
        // Stored as the method's string form; ConnectionData.getConnectionMethod converts it back
        // through ConnectionMethod.info.
        m_connectionData.setConnectionMethod(a_connectionMethod);
    }

    /*
     * The following methods pass on the commands to the ConnectionData.
     * Refer to a description in the interface.
     */

    public void setBackend(String a_backend)
    {
        // Like the other string setters, a null value removes the entry from ConnectionData's map
        // instead of storing null.
        m_connectionData.setBackend(a_backend);
    }
    
    public ConnectionData getConnectionData()
    {
        // Returns the live object, not a copy, so changes made through it alter this connection;
        // ConnectionData.clone gives an independent map.
        return m_connectionData;
    }

    public ConnectionID getID()
    {
        // Null until setID has been called; the constructor never assigns it.
        return m_ID;
    }
    
    public BaanDLLCall createDLLCall()
    {
        // The call keeps a reference to this connection, and its execute method hands itself back
        // to executeDLLCall here.
        return new BaanDLLCall(this);
    }
    
    public BaanDLLCall createDLLCall(String a_DLL, String a_function,
                                     String a_returnType, Parameter[] a_parameters)
    {
        BaanDLLCall call = new BaanDLLCall(this);
        
        call.setDLL(a_DLL);
        // setFunction also lowercases the name to label the return value, so a null function name
        // throws NullPointerException.
        call.setFunction(a_function);
        call.setReturnType(a_returnType);
        call.setParameters(a_parameters);
        
        return call;
    }

    public void setID(ConnectionID a_ID)
    {
        m_ID = a_ID;
    }

    public void setBSE(String a_bsePath)
    {
        m_connectionData.setBSE(a_bsePath);
    }

    public void setBshellName(String a_bshellName)
    {
        m_connectionData.setBshellName(a_bshellName);
    }

    public void setClientLocation(String a_machineName)
    {
        m_connectionData.setClientLocation(a_machineName);
    }

    public void setCommand(String a_command)
    {
        m_connectionData.setCommand(a_command);
    }

    public final void setConnectionMethod(ConnectionMethod a_connectionMethod)
    {
        m_connectionData.setConnectionMethod(a_connectionMethod);
    }

    public void setPassword(String a_password)
    {
        m_connectionData.setPassword(a_password);
    }

    public void setPort(int a_portNumber)
    {
        // Kept as a decimal string; getPort parses it back and yields 0 if the stored value is
        // missing or not a number.
        m_connectionData.setPort(a_portNumber);
    }

    public void setUser(String a_userName)
    {
        m_connectionData.setUser(a_userName);
    }

    @Override
    public void setBaanIV(boolean a_baanIV)
    {
        m_connectionData.setBaanIV(a_baanIV);
    }
    
    @Override
    public boolean isBaanIV()
    {
        return m_connectionData.isBaanIV();
    }
    
    @Override
    public void setEnvironment(String a_environment)
    {
        m_connectionData.setEnvironment(a_environment);
    }
    
    @Override
    public void setTenant(String a_tenant)
    {
        m_connectionData.setTenant(a_tenant);
    }
    
    /**
     * Gets the environment.
     * 
     * @return the environment
     */
    public String getEnvironment ()
    {
        return m_connectionData.getEnvironment ();
    }
}
