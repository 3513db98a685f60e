package com.calravio.erp.server.fd.pipeline.cache;

import com.calravio.erp.server.connection.BaanConnectionException;
import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionData;
import com.calravio.erp.server.connection.ConnectionHook;
import com.calravio.erp.server.connection.ConnectionID;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.erp.server.connection.ConnectionMethod;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Creates a connection from a Baan environment description.
 */
public class ConnectionByEnvironment implements Connection {
   /**
    * Every Connection method on this class forwards to this instance, which initConnection creates
    * once per object. The only state held here is m_interface, and setTenant is not forwarded at
    * all.
    */
   private Connection m_connection;
   /**
    * Stays "newgemif" until setInterface replaces it. It is never passed on to the wrapped
    * connection.
    */
   private String m_interface = "newgemif";

   /**
    * Creates a Connection object.
    * 
    * @param a_environment
    *           Baan Environment referencing a section in the Webtop
    *           properties file (may be <code>null</code>, signifying the
    *           default environment).
    * @param a_userName
    *           The Baan user name
    * @param a_passWord
    *           The Baan Passord.
    */
   public ConnectionByEnvironment(String a_environment, String a_userName,
         String a_passWord) {
      // Host name and ip address are passed as null, so no client location is set on the wrapped
      // connection.
      this(a_environment, a_userName, a_passWord, null, null);
   }

   /**
    * Creates a Connection object.
    * 
    * @param a_environment
    *           Baan Environment referencing a section in the Webtop properties
    *           file (may be <code>null</code>, signifying the default
    *           environment).
    * @param a_userName
    *           The Baan user name
    * @param a_passWord
    *           The Baan Passord.
    * @param a_hostName
    *           The machine name or <code>null</code> if unknown
    * @param a_ipAddress
    *           The ip address of the host or <code>null</code> if unknown
    */
   public ConnectionByEnvironment(String a_environment, String a_userName,
         String a_passWord, String a_hostName, String a_ipAddress) {
      initConnection(a_environment, a_userName, a_passWord, a_hostName,
            a_ipAddress);
   }

   /*
    * (non-Javadoc)
    * 
    * @see java.lang.Object#finalize()
    */
   public void finalize() {
      // Closing here releases the wrapped connection when this object is collected, even if the
      // caller never called close.
      m_connection.close();
      m_connection = null;
   }

   /**
    * Initializes a Connection object.
    * 
    * @param a_environment
    *           Baan Environment referencing a section in the Webtop properties
    *           file (may be <code>null</code>, signifying the default
    *           environment).
    * @param a_userName
    *           The Baan user name
    * @param a_passWord
    *           The Baan Passord.
    * @param a_hostName
    *           The machine name or <code>null</code> if unknown
    * @param a_ipAddress
    *           The ip address of the host or <code>null</code> if unknown
    */
   private void initConnection(String a_environment, String a_userName,
         String a_passWord, String a_hostName, String a_ipAddress) {
      // The keys read below come from the environment's section of the Webtop properties; a null
      // a_environment selects the default section.
      Map parameters = WebtopProperties.getInstance()
            .getBaanEnvironmentParams(a_environment);
      String protocol = (String) parameters.get("PROTOCOL");
      // The connection type is chosen from PROTOCOL before any setting is applied, because every
      // setter below goes to the object created here.
      m_connection = ConnectionManager.createConnection(ConnectionMethod.info
            .value(protocol));
      m_connection.setBackend((String) parameters.get("HOST"));
      m_connection.setBSE((String) parameters.get("BSE"));
      // Only the exact, case-sensitive value "BaanIV" turns Baan IV mode on. A missing key or any
      // other value leaves it off.
      m_connection.setBaanIV("BaanIV".equals((String) parameters
            .get("BAANVERSION")));
      m_connection.setBshellName((String) parameters.get("BSHELL"));
      m_connection.setCommand((String) parameters.get("COMMAND"));
      // PORT must be present and hold a decimal integer. Integer.parseInt throws
      // NumberFormatException for null or non-numeric text, and the constructor then fails with
      // it.
      m_connection.setPort(Integer.parseInt((String) parameters.get("PORT")));
      m_connection.setUser(a_userName);
      m_connection.setPassword(a_passWord);
      // The client location, in the form "host@ip", is set only when both parts are non-empty; if
      // either is null or empty it is left unset.
      if (StringUtil.notEmpty(a_hostName) && StringUtil.notEmpty(a_ipAddress))
         m_connection.setClientLocation(a_hostName + "@" + a_ipAddress);
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.calravio.erp.server.connection.Connection#close()
    */
   public void close() {
      m_connection.close();
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.calravio.erp.server.connection.Connection#connect()
    */
   public void connect() throws BaanConnectionException {
      m_connection.connect();
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.calravio.erp.server.connection.Connection#createDLLCall()
    */
   public BaanDLLCall createDLLCall() {
      return m_connection.createDLLCall();
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.calravio.erp.server.connection.Connection#createDLLCall(java.lang.String,
    *      java.lang.String, java.lang.String,
    *      com.calravio.erp.server.connection.Parameter[])
    */
   public BaanDLLCall createDLLCall(String a_dll, String a_function,
         String a_returnType, Parameter[] a_parameters) {
      return m_connection
            .createDLLCall(a_dll, a_function, a_returnType, a_parameters);
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.calravio.erp.server.connection.Connection
    *      #executeDLLCall(com.calravio.erp.server.connection.BaanDLLCall)
    */
   public void executeDLLCall(BaanDLLCall a_dllCall)
         throws BaanDLLCallException {
      m_connection.executeDLLCall(a_dllCall);
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.calravio.erp.server.connection.Connection#getConnectionData()
    */
   public ConnectionData getConnectionData() {
      return m_connection.getConnectionData();
   }

   /**
    * @throws BaanConnectionException
    */
   public void validate() throws BaanConnectionException {
      m_connection.validate();
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.calravio.erp.server.connection.Connection
    *      #openForRead(java.lang.String, boolean)
    */
   public InputStream openForRead(String a_serverFile, boolean a_textMode)
         throws IOException {
      return m_connection.openForRead(a_serverFile, a_textMode);
   }

   /**
    * Retrieves a connection parameter's value with the given key.
    * 
    * @param a_key
    *           Connection parameter's key.
    * @return Connection parameter's value (may be <code>null</code>).
    */
   public String getConnectionParameter(String a_key) {
      // User info is collected on every call, before the key is checked, so an empty key still
      // triggers it. A null or empty key then returns null without a lookup.
      ConnectionManager.collectUserInfo(m_connection);
      return StringUtil.notEmpty(a_key) ? m_connection.getConnectionData()
            .getString(a_key) : null;
   }

   /**
    * @return Returns the interface.
    */
   public final String getInterface() {
      return m_interface;
   }

   /**
    * @param a_interface
    *           The interface to set.
    */
   public final void setInterface(String a_interface) {
      m_interface = a_interface;
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.calravio.erp.server.connection.Connection#addHook(com.calravio.erp.server.connection.ConnectionHook)
    */
   public void addHook(ConnectionHook a_hook) {
      m_connection.addHook(a_hook);
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.calravio.erp.server.connection.Connection#getEnvironment()
    */
   public String getEnvironment() {
      return m_connection.getEnvironment();
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.calravio.erp.server.connection.Connection#getID()
    */
   public ConnectionID getID() {
      return m_connection.getID();
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.calravio.erp.server.connection.Connection#isBaanIV()
    */
   public boolean isBaanIV() {
      return m_connection.isBaanIV();
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.calravio.erp.server.connection.Connection#isOpen()
    */
   public boolean isOpen() {
      return m_connection.isOpen();
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.calravio.erp.server.connection.Connection
    *      #openForWrite(java.lang.String, boolean)
    */
   public OutputStream openForWrite(String a_serverFile, boolean a_textMode)
         throws IOException {
      return m_connection.openForWrite(a_serverFile, a_textMode);
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.calravio.erp.server.connection.Connection#removeHook(com.calravio.erp.server.connection.ConnectionHook)
    */
   public void removeHook(ConnectionHook a_hook) {
      m_connection.removeHook(a_hook);
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.calravio.erp.server.connection.Connection#setBSE(java.lang.String)
    */
   public void setBSE(String a_bsePath) {
      m_connection.setBSE(a_bsePath);
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.calravio.erp.server.connection.Connection#setBaanIV(boolean)
    */
   public void setBaanIV(boolean a_baanIV) {
      m_connection.setBaanIV(a_baanIV);
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.calravio.erp.server.connection.Connection#setBackend(java.lang.String)
    */
   public void setBackend(String a_backend) {
      m_connection.setBackend(a_backend);
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.calravio.erp.server.connection.Connection#setBshellName(java.lang.String)
    */
   public void setBshellName(String a_bshellName) {
      m_connection.setBshellName(a_bshellName);
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.calravio.erp.server.connection.Connection#setClientLocation(java.lang.String)
    */
   public void setClientLocation(String a_machineName) {
      m_connection.setClientLocation(a_machineName);
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.calravio.erp.server.connection.Connection#setCommand(java.lang.String)
    */
   public void setCommand(String a_command) {
      m_connection.setCommand(a_command);
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.calravio.erp.server.connection.Connection#setConnectionMethod(com.calravio.erp.server.connection.ConnectionMethod)
    */
   public void setConnectionMethod(ConnectionMethod a_connectionMethod) {
      m_connection.setConnectionMethod(a_connectionMethod);
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.calravio.erp.server.connection.Connection#setEnvironment(java.lang.String)
    */
   public void setEnvironment(String a_environment) {
      m_connection.setEnvironment(a_environment);
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.calravio.erp.server.connection.Connection#setID(com.calravio.erp.server.connection.ConnectionID)
    */
   public void setID(ConnectionID a_ID) {
      m_connection.setID(a_ID);
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.calravio.erp.server.connection.Connection#setPassword(java.lang.String)
    */
   public void setPassword(String a_password) {
      m_connection.setPassword(a_password);
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.calravio.erp.server.connection.Connection#setPort(int)
    */
   public void setPort(int a_portNumber) {
      m_connection.setPort(a_portNumber);
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.calravio.erp.server.connection.Connection#setTenant(java.lang.String)
    */
   public void setTenant(String a_tenant) {
   } // ignored

   /*
    * (non-Javadoc)
    * 
    * @see com.calravio.erp.server.connection.Connection#setUser(java.lang.String)
    */
   public void setUser(String a_userName) {
      m_connection.setUser(a_userName);
   }
}
