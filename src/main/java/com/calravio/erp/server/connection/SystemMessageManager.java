package com.calravio.erp.server.connection;

import com.branerix.webui.server.util.StringUtils;
import com.calravio.webtop.server.util.WebtopProperties;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Singleton that caches one system message per environment key and refreshes it on a poll
 * interval.
 */
public class SystemMessageManager implements ConnectionHook {

  private static final Logger              LOG                     = Logger.getLogger(SystemMessageManager.class);

  private static SystemMessageManager      s_instance              = null;

  private final WebtopProperties           m_webtopProperies       = WebtopProperties.getInstance();
  private final SystemMessageCache         m_cache                 = SystemMessageCache.getInstance();

  private SystemMessageManager() {
    // private singleton construct
  }

  public static final SystemMessageManager getInstance() {
    if (null == s_instance) {
      s_instance = new SystemMessageManager();
    }
    return s_instance;
  }

  /**
   * Get the cached systemMessage for the connections backend
   * 
   * @param a_connection context
   * @return SystemMessage
   */
  public final SystemMessage getSystemMessage(Connection a_connection) {
    // quick check to see if we have a connection. The connection pool
    // in certain use cases should be activated to have a connection.
    // If session has timed out and user is logged out the null condition
    // will occur.
    if (null != a_connection) {
      // Polling first may start a background refresh. The value returned below is whatever is
      // cached at this moment.
      pollForMessageIfNeeded(a_connection, true);
      String environmentId = m_cache.getEnvironmentID(a_connection);

      SystemMessage systemMessage = m_cache.getSystemMessage(environmentId);
      // Fetches synchronously when nothing is cached. The result can still be null when the
      // environment key is "unknown" or counted as busy.
      if (systemMessage == null) {
        // no System message object yet - call server immediately
        getSystemMessageNow(a_connection);
        systemMessage = m_cache.getSystemMessage(environmentId);
      }
      return systemMessage;
    }
    return null;
  }

  /**
   * See if system messages are allowed for the environment of the connection
   * 
   * @param a_connection a user connection
   * @return false if disabled for the environment or no connection is given
   */
  final boolean systemMessageIsAllowed(Connection a_connection) {
    if (null != a_connection) {
      String baanEnvironment = a_connection.getEnvironment();
      // Any value other than "disabled" (in any case), including null, allows messages.
      String systemMessageAllowed = m_webtopProperies.getBaanEnvironmentParam(baanEnvironment, "SYSTEMMESSAGEALLOWED");
      if ("disabled".equalsIgnoreCase(systemMessageAllowed)) {
        return false;
      }
      else {
        return true;
      }
    }
    return false;
  }

  /**
   * See if we need to request for a new system message and do so in a background thread if needed
   * 
   * @param a_connection a user connection
   */
  private void pollForMessageIfNeeded(final Connection a_connection, final boolean a_inCurrentThread) {
    String environmentId = m_cache.getEnvironmentID(a_connection);
    String poll = m_webtopProperies.getBaanEnvironmentParam(a_connection.getEnvironment(), "SYSTEMMESSAGEPOLL");
    // The setting is multiplied by 500 to give milliseconds, e.g. 120 gives 60000.
    long pollInterval = Integer.parseInt(poll) * 500;

    if (pollNeeded(m_cache, environmentId, pollInterval)) {
      // The fetch runs on its own thread so the caller is not held up by the backend round trip.
      Thread t = new Thread() {
        @Override
        public void run() {
          retrieveSystemMessage(a_connection);
        }
      };

      t.start();
    }
  }

  /**
   * Synchronized so that two threads cannot both find the poll due. The new poll time is stamped
   * inside the same lock.
   */
  private synchronized boolean pollNeeded(SystemMessageCache a_cache, String a_environmentId, long a_pollInterval) {
    long currentTime = new Date().getTime();

    long lastPolled = a_cache.getLastPoll(a_environmentId);
    // Example: last poll at 1000 with an interval of 60000 is due only once the clock passes
    // 61000.
    if (lastPolled + a_pollInterval < currentTime) {
      // Update last poll, to prevent another
      // call to mark this spot as being used.
      // When it is no in use it will be reset
      a_cache.setLastPoll(a_environmentId);
      return true;
    }
    return false;

  }

  public boolean getSystemMessageNow(Connection a_connection) {
    retrieveSystemMessage(a_connection);
    return true;
  }

  private void retrieveSystemMessage(Connection a_connection) throws BaanDLLCallException
  {
    // Reload the system message for this environment
    String environmentId = m_cache.getEnvironmentID(a_connection);
    // Stamping the poll time before the busy check keeps other threads from polling again while
    // this one proceeds.
    m_cache.setLastPoll(environmentId);

    if (m_cache.isDoingCallToBackend(environmentId)) {
      // This can occur if end users log in/out very fast or otherwise
      // (creating a new sessionid) can create many many times the amount
      // of active calls for a certain environment ... When this occurs
      // we simply reject to call LSF for this update ...
      // eventually after quite a few active calls this function will be
      // allowed to do a call to backend again.
      return;
    }

    //Create SystemMessage for cache for this environment if needed
    SystemMessage systemMessage = m_cache.getSystemMessage(environmentId);
    // A placeholder is stored before the backend call so that later reads see a message object and
    // the update has one to fill.
    if (systemMessage == null) {
      systemMessage = new SystemMessage();
      m_cache.setSystemMessage(environmentId, systemMessage);
    }
    if (a_connection.isOpen()) {
      // Raise and lower are paired around the two calls. Both calls catch BaanDLLCallException
      // themselves, so that exception does not skip the decrement.
      m_cache.setDoingCallToBackend(environmentId, true);
      long modifiedTime = executeGetSystemMessageFstatsCall(a_connection, environmentId, systemMessage);
      // The full text is fetched only when the file stamp is newer than the cached one, so an
      // unchanged file costs only the stats call.
      if (modifiedTime > systemMessage.getLastModified()) {
        executeGetSystemMessageCall(a_connection, environmentId, systemMessage, modifiedTime);
      }
      m_cache.setLastPoll(environmentId);
      m_cache.setDoingCallToBackend(environmentId, false);
    }
    else {
      LOG.error("Failed to retrieve system message - connection status: " + (a_connection.isOpen() ? "open" : "closed"));
    }
  }

  private void executeGetSystemMessageCall(Connection a_connection, String a_environmentId, SystemMessage a_systemMessage, long modifiedTime) {
    Parameter modifyTimeParam  = new Parameter("o.mtime", "inout");                
    modifyTimeParam.setType("i8");
    // o.mtime is inout and starts at 0.
    modifyTimeParam.setValue(0L);
    
    try {
      BaanDLLCall call = a_connection.createDLLCall("ottdllreadmenu", "getSystemMessageWithTime", "string", new Parameter[]{ modifyTimeParam });
      
      if (call != null) {
        m_cache.setLastPoll(a_environmentId);
        call.execute();
        if (LOG.isDebugEnabled()) {
          LOG.debug("Succesfully retrieved system message for "+a_environmentId + " last modified on "+new Date(modifiedTime>0?modifiedTime:(modifyTimeParam.getLongValue()*1000l)));
        }
        // Uses the stamp from the stats call when it is positive. Otherwise it uses the backend's
        // o.mtime in seconds, times 1000.
        a_systemMessage.update(call.getReturnStringValue(), modifiedTime>0?modifiedTime:(modifyTimeParam.getLongValue()*1000l));
      }
    }
    catch (BaanDLLCallException e) {
      LOG.error("Failed to retrieve system message for environment: " + StringUtils.logSanitize(a_environmentId), e);
    }
  }

  /**
   * Returns the file modification time in milliseconds, or 0 when the call fails, returns zero or
   * reports size zero.
   */
  private long executeGetSystemMessageFstatsCall(Connection a_connection, String a_environmentId, SystemMessage a_systemMessage) {
    Parameter sizeParam  = new Parameter("size", "out");        
    sizeParam.setType("i8");
    Parameter ctimeParam = new Parameter("c_time", "out");
    ctimeParam.setType("i8");
    Parameter mtimeParam = new Parameter("m_time", "out");
    mtimeParam.setType("i8");
    
    long modifiedTime = 0;
    
    try {
      BaanDLLCall call = a_connection.createDLLCall("ottdllreadmenu", "getSystemMessageFstats", "i8",
          new Parameter[]{ sizeParam, ctimeParam, mtimeParam });
      
      if (call != null) {
        m_cache.setLastPoll(a_environmentId);
        call.execute();
        long size = sizeParam.getLongValue();
        modifiedTime = mtimeParam.getLongValue();
        // The backend reports seconds, e.g. 1500 becomes 1500000 ms.
        modifiedTime *= 1000l;
        // A zero return or zero size means there is no message. The cache is cleared and returning
        // 0 keeps the caller from fetching.
        if (call.getReturnLongValue()==0 || size==0) {
          a_systemMessage.clear();
          modifiedTime = 0;
        }
      }
    }
    catch (BaanDLLCallException e) {
      LOG.error("Failed to retrieve system message file stats for environment: " + StringUtils.logSanitize(a_environmentId), e);
      modifiedTime = 0;
    }
    
    return modifiedTime;
  }

  @Override
  public void executeHook(Connection a_connection) {
    // See if in the background someone wants us to execute the systemMessagePoll
    pollForMessageIfNeeded(a_connection, false);
  }

}
