package com.calravio.erp.server.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface representing the Connection object used for connecting to an ERP back end. 
 */
public interface Connection
{
    /**
     * Sets the name of the backend this Connection connects to.
     * 
     * @param a_backend
     *            the name of the backend
     */
    public void setBackend(String a_backend);

    /**
     * Sets the method of this Connection.
     * 
     * @param a_connectionMethod
     *            the method.
     */
    public void setConnectionMethod(ConnectionMethod a_connectionMethod);

    /**
     * Sets the name of the user this Connection uses.
     * 
     * @param a_userName
     *            the user.
     */
    public void setUser(String a_userName);

    /**
     * Sets the name of the password this Connection uses.
     * 
     * @param a_password
     *            the password.
     */
    public void setPassword(String a_password);

    /**
     * Sets the directory of the BSE this connection uses.
     * 
     * @param a_bsePath
     *            the BSE path
     */
    public void setBSE(String a_bsePath);

    /**
     * This code sets the name of the machine the client is running on for
     * this connection.
     * 
     * @param a_machineName
     *            the name of the machine
     */
    public void setClientLocation(String a_machineName);

    /**
     * This sets the port number to be used by ipcboot and bshell to start this
     * BaanConnection.
     * 
     * @param a_portNumber
     */
    public void setPort(int a_portNumber);

    /**
     * This sets the name of the bshell for this BaanConnection.
     * 
     * @param a_bshellName
     *            the name of the bshell.
     */
    public void setBshellName(String a_bshellName);

    /**
     * This sets the command to be used by ipcboot for this BaanConnection.
     * 
     * @param a_command
     */
    public void setCommand(String a_command);
    
    /**
     * Sets the tenant for this BaanConnection.
     * 
     * @param a_tenant
     */
    public void setTenant(String a_tenant);

    /**
     * validates the different aspects of the BaanConnection. so the user the
     * host, bse path, etc. if this does not verify, it reports what is not
     * verified.
     */
    public void validate() throws BaanConnectionException;

    /**
     * creates a connection with the data filled in
     */
    public void connect() throws BaanConnectionException;

    /**
     * closes this connection.
     */
    public void close();

    /**
     * Getter for the ConnectionData.
     * 
     * @return the ConnectionData object used by this Connection.
     */
    public ConnectionData getConnectionData();

    /**
     * Gets the object which identifies this Connection within the
     * ConnectionManager.
     * 
     * @return the ConnectionID object used by this Connection.
     */
    public ConnectionID getID();

    /**
     * Creates a BaanDLLCall for this connection. The connection does not have
     * to be made to call this method.
     * 
     * @return the created BaanDLLCall
     */
    public BaanDLLCall createDLLCall();

    /**
     * Creates a fully specified BaanDLLCall, tied to this connection. The
     * connection does not have to be made to call this method.
     * 
     * @param a_DLL
     *            the name of the .DLL of the created BaanDLLCall.
     * @param a_function
     *            the name of the function of the created BaanDLLCall.
     * @param a_returnType
     *            the return type of the created BaanDLLCall.
     * @param a_parameters
     *            the parameters of the created BaanDLLCall.
     * @return the created, specified BaanDLLCall.
     */
    public BaanDLLCall createDLLCall(String a_DLL, String a_function, String a_returnType, Parameter[] a_parameters);

    /**
     * Executes a DLL call on this connection.
     * 
     * @param a_dllCall
     *            the BaanDLLCall to execute.
     * @throws BaanDLLCallException
     */
    public void executeDLLCall(BaanDLLCall a_dllCall) throws BaanDLLCallException;

    /**
     * Opens a file on the server for reading.
     * 
     * @param a_fileName
     *            the name of the file to be read.
     * @param a_useSourceCodeManagementSystem
     *            if true, the file will be transferred from version management.
     * @return an InputStream object that can be used to obtain the contents of
     *         the file.
     * @throws IOException
     */
    public InputStream openForRead(String a_fileName, boolean a_useSourceCodeManagementSystem) throws IOException;

    /**
     * Opens a file on the server for writing.
     * 
     * @param a_fileName
     *            the name of the file to be transferred.
     * @return an OutputStream object that can be used to write the contents
     *         of the file.
     * @throws IOException
     */
    public OutputStream openForWrite(String a_fileName, boolean a_overwrite) throws IOException;

    /**
     * Sets the ID for this BaanConnection.
     * 
     * @param a_ID
     *            the ID
     */
    public void setID(ConnectionID a_ID);

    /**
     * Checks whether this connection is open.
     * 
     * @return true if the connection is open, false otherwise.
     */
    public boolean isOpen();
    
    /**
     * Sets whether this connection is to the Baan IV Business Services backend
     * 
     * @param a_baanIV
     *      boolean value to set
     */
    public void setBaanIV(boolean a_baanIV);
    
    /**
     * Checks whether this connection is to the Baan IV Business Services backend
     * 
     * @return true if this is a Baan IV connection, false otherwise
     */
    public boolean isBaanIV();
    
    /**
     * Sets the environment
     * 
     * @param a_environment The name of the environment
     */
    public void setEnvironment(String a_environment);
    
    /**
     * Gets the environment
     * 
     * @return The name of the environment
     */
    public String getEnvironment();
    
    /**
     * Adds a hook (modifier class) to this connection, that will set/override the data in the
     * ConnectionData object of this Connection right before it connects.
     * 
     * @param a_hook The ConnectionHook to be added to this Connection.
     */
    public void addHook(ConnectionHook a_hook);
    
    /**
     * Removes the given ConnectionHook from this Connection.
     * 
     * @param a_hook The ConnectionHook to be removed from this Connection
     */
    public void removeHook(ConnectionHook a_hook);
}
