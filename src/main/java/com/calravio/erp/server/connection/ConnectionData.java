package com.calravio.erp.server.connection;

import com.calravio.webtop.server.lang.Contract;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * This class holds all information needed to validate and connect a WebTop
 * session with a backend. Those fields cover:
 * <ul>
 * <li>location of the bsesystem
 * <li>name of the computer on which the client runs
 * <li>connection method
 * <li>backend name
 * <li>username & password
 * </ul>
 * 
 */
public class ConnectionData implements Serializable, Cloneable
{
    /**
     * Identifying key for the parameter that determines if startup messages
     * should be output to the logfile.
     */
    public static final String STARTUP_MSGS = "startup.messages";

    /**
     * the Strings that represent the contents of the BaanConnection.
     */
    private Map<String, String> m_strings = new HashMap<String, String>();

    /**
     * Keys for table entries.
     */
    private static final String BACKEND          = "backend";
    private static final String CONNECTIONMETHOD = "conn.method";
    private static final String USERNAME         = "username";
    private static final String PASSWORD         = "password";
    private static final String BSE              = "bse.path";
    private static final String PORT             = "port.number";
    private static final String BSHELL           = "bshell.name";
    private static final String COMMAND          = "command";
    private static final String CLIENTLOCATION   = "client.location";
    private static final String ENVIRONMENT      = "environment";

    /*
     * properties of the connection data
     */
    private boolean m_hasUserInfo = false;
    private boolean m_baanIV      = false;
    private String  m_tenant;

    /**
     * Assigns a value to the key.
     * 
     * @param a_key
     *            the identifying key. Must not be <code>null</code>.
     * @param a_value
     *            the value. If <code>null</code>, the entry for the key
     *            will be removed.
     */
    public void putString(String a_key, String a_value)
    {
        // A null value removes the key, so getString then returns null and not an empty string.
        if (a_key != null)
        {
            if (a_value != null) {
                m_strings.put(a_key, a_value);
            } else {
                m_strings.remove(a_key);
            }
        } else {
            // The message is null when contracts are off, so the check then does nothing and the
            // call is ignored.
            Contract.require(!Contract.isOff() && a_key == null ? "a_key must not be null" : null);
        }
    }

    /**
     * Gets a value by its name
     * 
     * @param a_key
     *            the identifying key.
     * @return the value, or <code>null</code> if it doesn't have a value.
     */
    public String getString(String a_key)
    {
        if (a_key != null)
        {
            return m_strings.get(a_key);
        } else {
            Contract.require(!Contract.isOff() && a_key == null ? "a_key must not be null" : null);
            return null;
        }
    }

    /**
     * Removes a value by its name.
     * 
     * @param a_key
     *            the key identifying the value to be removed.
     */
    public void removeString(String a_key)
    {
        // no contract. a non-existing key is simply ignored, already OK.
        m_strings.remove(a_key);
    }

    /**
     * set the name of the back end which you want to connect to.
     * 
     * @param a_backendName
     *            the name of the backend
     */
    public void setBackend(String a_backendName)
    {
        putString(BACKEND, a_backendName);
    }

    /**
     * Set the connection method.
     * 
     * @param a_connectionMethod
     *            the connection method
     */
    public void setConnectionMethod(ConnectionMethod a_connectionMethod)
    {
        // Stored as its string form and read back with ConnectionMethod.info.value, so the two
        // must round-trip; a null method throws here.
        putString(CONNECTIONMETHOD, a_connectionMethod.toString());
    }

    /**
     * set the user you want to use for loging on to the back end.
     * 
     * @param a_userName
     *            the user name
     */
    public void setUser(String a_userName)
    {
        putString(USERNAME, a_userName);
    }

    /**
     * set the password you want to use for loging on to the back end
     * 
     * @param a_password
     *            the password
     */
    public void setPassword(String a_password)
    {
        putString(PASSWORD, a_password);
    }

    /**
     * set the path to the BSE where the VBS you want to execute is located
     * 
     * @param a_bsePath
     *            the bse path
     */
    public void setBSE(String a_bsePath)
    {
        putString(BSE, a_bsePath);
    }

    /**
     * sets the port number to be used by ipcboot and bshell to start
     * 
     * @param a_portNumber
     *            the port number
     */
    public void setPort(int a_portNumber)
    {
        // Stored as text; getPort parses it back.
        putString(PORT, String.valueOf(a_portNumber));
    }

    /**
     * sets the name of the bshell to be used in this BaanConnection.
     * 
     * @param a_bshellName
     */
    public void setBshellName(String a_bshellName)
    {
        putString(BSHELL, a_bshellName);
    }

    /**
     * sets the command to be used by ipcboot in this BaanConnection.
     * 
     * @param a_command
     */
    public void setCommand(String a_command)
    {
        putString(COMMAND, a_command);
    }

    /**
     * sets the machine name that the Baan client is running on
     * 
     * @param a_clientLocation
     *            the client location
     */
    public void setClientLocation(String a_clientLocation)
    {
        putString(CLIENTLOCATION, a_clientLocation);
    }
    
    /**
     * Sets the tenant to be used by this BaanConnection.
     * 
     * @param a_tenant
     */
    public void setTenant(String a_tenant)
    {
        // The tenant is a field, not a map entry, so toString leaves it out and clone shares the
        // reference.
        m_tenant = a_tenant;
    }

    /*
     * getters for the different fields
     */
    public String getBackend()
    {
        return getString(BACKEND);
    }

    public ConnectionMethod getConnectionMethod()
    {
        String method = getString(CONNECTIONMETHOD);
        return ConnectionMethod.info.value(method);
    }

    public String getUser()
    {
        return getString(USERNAME);
    }

    public String getPassword()
    {
        return getString(PASSWORD);
    }

    public String getBSE()
    {
        return getString(BSE);
    }

    public int getPort()
    {
        int portNumber = 0;
        try {
            // A missing port gives null, which parseInt rejects with NumberFormatException, so an
            // unset or invalid port returns 0.
            portNumber = Integer.parseInt(getString(PORT));
        } catch (NumberFormatException a_nfe) {
            // no valid port stored; 0 is returned
        }
        return portNumber;
    }

    public String getBshellName()
    {
        return getString(BSHELL);
    }

    public String getCommand()
    {
        return getString(COMMAND);
    }

    public String getClientLocation()
    {
        return getString(CLIENTLOCATION);
    }

    /**
     * returns the ip address of the computer that this client is running on.
     * the possible values are:
     * <ul>
     * <li>the ip address of the computer on which the client is running, if
     * supplied
     * <li>127.0.0.1 otherwise.
     * </ul>
     * 
     * @return the ip address, represented as a String.
     */
    public String getClientLocationIP()
    {
        String result = "127.0.0.1"; // defaults to localhost if not supplied
        String location = getString(CLIENTLOCATION);
        if ((location != null) && (location.indexOf("@") > 0)) {
            result = location.substring(location.indexOf("@") + 1);
        }
        return result;
    }

    /**
     * returns the value of the host name of the computer that this client is
     * running on.
     * 
     * @return the host name
     */
    public String getClientLocationHost()
    {
        String result = "localhost"; // defaults to localhost if not supplied
        String location = getString(CLIENTLOCATION);
        if ((location != null) && (location.indexOf("@") > 0)) {
            result = location.substring(0, location.indexOf("@"));
        }
        return result;
    }
    
    /**
     * Gets the tenant to be used by this ConnectionData
     * 
     * @return the name of the tenant
     */
    public String getTenant()
    {
        return m_tenant;
    }

    /**
     * signals this object uses user information in it.
     */
    public void setHasUserInfo()
    {
        // There is no way to clear the flag once set.
        m_hasUserInfo = true;
    }

    /**
     * Gets whether this object uses user info
     * 
     * @return <code>true</code> if this object uses user info,
     *         <code>false</code> otherwise.
     */
    public boolean hasUserInfo()
    {
        return m_hasUserInfo;
    }

    /**
     * Sets the status of the connection; if set to true will indicate that the
     * connection goes to a Baan IV business services backend.
     * 
     * @param a_baanIV
     *            boolean value to set.
     */
    public void setBaanIV(boolean a_baanIV)
    {
        m_baanIV = a_baanIV;
    }

    /**
     * Checks whether this connection is to the Baan IV Business Services backend
     * 
     * @return true if this is a Baan IV connection, false otherwise
     */
    public boolean isBaanIV()
    {
        return m_baanIV;
    }
    
    /**
     * Sets the environment
     * 
     * @param a_environment The name of the environment
     */
    public void setEnvironment(String a_environment)
    {
        putString(ENVIRONMENT, a_environment);
    }
    
    /**
     * Gets the environment
     * 
     * @return The name of the environment
     */
    public String getEnvironment()
    {
        return getString(ENVIRONMENT);
    }

    /**
     * returns a copy of this ConnectionData with its own map of strings
     * 
     * @return the copy of this ConnectionData.
     */
    public Object clone()
    {
        try {
            ConnectionData copy = (ConnectionData) super.clone();
            // The map is copied so changes to the copy do not affect this object; the strings
            // inside are shared.
            copy.m_strings = new HashMap<String, String>(m_strings);
            return copy;
        } catch (CloneNotSupportedException e) {
            // This case should never occur.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This method returns a String representation of the object for printing.
     * 
     * @return the String representation.
     */
    public String toString()
    {
        String result = "";
        if (m_strings != null) {
            for (String key : m_strings.keySet()) {
                if (PASSWORD.equals(key)) {
                    // The password value is masked so it never reaches logs through toString.
                    result += key + ": <password>" + "; ";
                } else {
                    result += key + ": " + m_strings.get(key) + "; ";
                }
            }
        }
        return result;
    }
}
