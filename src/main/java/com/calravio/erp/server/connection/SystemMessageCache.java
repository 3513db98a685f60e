/*
 * Keeps, per backend environment, the last fetched SystemMessage, the time of the last poll and a
 * count of backend calls in progress, all in one lazily created singleton. Entries are keyed by
 * the id that getEnvironmentID builds from a connection's data. That method also registers an
 * empty entry the first time an id is seen. Lookups on a missing key fall back to null, false, -1
 * or true instead of failing. SystemMessageManager gets the id first and then reads and updates
 * the poll time, the busy count and the message under it.
 */
package com.calravio.erp.server.connection;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Helper class - Do not use directly!
 */
class SystemMessageCache {

  /**
   * Mutable state for one environment key; a new instance has lastPoll 0, no message and a zero
   * call count.
   */
  private class SystemMessageEnvironment {
    private long          m_lastPoll;
    private SystemMessage m_systemMessage;
    /**
     * Counter, not a flag: each true passed to setDoingCallToBackend adds one and each false
     * subtracts one, so the value can go negative if the falses outnumber the trues.
     */
    private int           m_nrOfCallsToBackend = 0;

    public long getLastPoll() {
      return m_lastPoll;
    }

    public void setLastPoll(long a_lastPoll) {
      m_lastPoll = a_lastPoll;
    }

    public void setDoingCallToBackend(boolean a_callGoingOn) {
      if (a_callGoingOn) {
        m_nrOfCallsToBackend++;
      }
      else {
        m_nrOfCallsToBackend--;
      }
    }

    /**
     * Reports busy only above three outstanding calls: after four unmatched true calls the count
     * is 4 and this returns true, while at 3 it still returns false.
     */
    public boolean isDoingCallToBackend() {
      return m_nrOfCallsToBackend > 3;
    }

    public SystemMessage getSystemMessage() {
      return m_systemMessage;
    }

    public void setSystemMessage(SystemMessage a_systemMessage) {
      m_systemMessage = a_systemMessage;
    }
  }

  //////////////////////////////////////////////////////////////////////////////
  //Constants
  //////////////////////////////////////////////////////////////////////////////

  private static Logger                                  LOG           = Logger.getLogger(SystemMessageCache.class);

  /**
   * Keyed by the string from getEnvironmentID; entries are added but never removed here.
   */
  private final Map<String, SystemMessageEnvironment> m_cache       = new HashMap<String, SystemMessageEnvironment>();

  private static SystemMessageCache                      s_instance    = null;

  //////////////////////////////////////////////////////////////////////////////
  //Constructor and static getInstance
  //////////////////////////////////////////////////////////////////////////////

  private SystemMessageCache() {
    // singleton
  }

  /**
   * Creates the instance on the first call and returns that same object afterwards.
   */
  static SystemMessageCache getInstance() {
    if (null == s_instance) {
      s_instance = new SystemMessageCache();
    }
    return s_instance;
  }

  //////////////////////////////////////////////////////////////////////////////
  //package visible get-/set- functions for cache
  //////////////////////////////////////////////////////////////////////////////

  final SystemMessage getSystemMessage(String a_environment) {
    // Null both for an unknown key and for a known key whose message has not been set yet.
    SystemMessageEnvironment systemMessageEnvironment = m_cache.get(a_environment);
    if (systemMessageEnvironment != null) {
      return systemMessageEnvironment.getSystemMessage();
    }
    return null;
  }

  final boolean environmentExists(String a_environment) {
    return m_cache.containsKey(a_environment);
  }

  final boolean addNewEnvironment(String a_environment) {
    return addNewEnvironment(a_environment, null);
  }

  private boolean addNewEnvironment(String a_environment, SystemMessage a_systemMessage) {
    // An existing entry is left untouched, so a second registration keeps the stored message and
    // poll time and returns false.
    if (!m_cache.containsKey(a_environment)) {
      LOG.debug("Create for " + a_environment);
      SystemMessageEnvironment systemMessageEnvironment = new SystemMessageEnvironment();
      systemMessageEnvironment.setSystemMessage(a_systemMessage);
      m_cache.put(a_environment, systemMessageEnvironment);
      return true;
    }
    return false;
  }

  /**
   * Does not create an entry for an unknown key; it returns false instead.
   */
  final boolean setSystemMessage(String a_environment, SystemMessage a_systemMessage) {
    SystemMessageEnvironment systemMessageEnvironment = m_cache.get(a_environment);
    if (systemMessageEnvironment != null) {
      systemMessageEnvironment.setSystemMessage(a_systemMessage);
      return true;
    }
    return false;
  }

  final boolean setLastPoll(String a_environment) {
    SystemMessageEnvironment systemMessageEnvironment = m_cache.get(a_environment);
    if (systemMessageEnvironment != null) {
      // Stores wall-clock milliseconds, which getLastPoll later compares against.
      systemMessageEnvironment.setLastPoll(new Date().getTime());
      return true;
    }
    return false;
  }

  public void setDoingCallToBackend(String a_environment, boolean a_callGoingOn) {
    SystemMessageEnvironment systemMessageEnvironment = m_cache.get(a_environment);
    if (systemMessageEnvironment != null) {
      systemMessageEnvironment.setDoingCallToBackend(a_callGoingOn);
    }
  }

  /**
   * An unknown key counts as busy (true), so no backend call is started for an environment that
   * was never registered.
   */
  public boolean isDoingCallToBackend(String a_environment) {
    SystemMessageEnvironment systemMessageEnvironment = m_cache.get(a_environment);
    if (systemMessageEnvironment != null) {
      return systemMessageEnvironment.isDoingCallToBackend();
    }
    return true;
  }

  final long getLastPoll(String a_environment) {
    SystemMessageEnvironment systemMessageEnvironment = m_cache.get(a_environment);
    if (systemMessageEnvironment != null) {
      return systemMessageEnvironment.getLastPoll();
    }
    // -1 marks an unknown key; a registered but never polled entry returns 0 instead.
    return -1;
  }

  /**
   * Builds the key as BSE@backend with ":tenant" appended only for a non-blank tenant, e.g.
   * "a@b:t" or just "a@b".
   */
  final String getEnvironmentID(Connection a_connection) {
    try {
      ConnectionData connectionData = a_connection.getConnectionData();
      StringBuffer id = new StringBuffer();
      id.append(connectionData.getBSE());
      id.append("@");
      id.append(connectionData.getBackend());
      String tenant = connectionData.getTenant();
      if (StringUtils.isNotBlank(tenant)) {
        id.append(':').append(tenant);
      }
      String key = id.toString();
      // Registers the key on first sight so that the setters called later with it find an entry.
      if (!environmentExists(key)) {
        addNewEnvironment(key);
      }
      return key;
    }
    /*
     * Note that we use a NullPointerException to stop processing AND to be sure to return a non null environmentID This prevents the code from
     * doing a lot of if .. null - checks It is a performance penalty like throwing an exception, but I think only very rare the connectionData =
     * null
     */
    catch (NullPointerException n) {
      // No entry exists for "unknown", so later lookups on it return null or -1, and it counts as
      // busy.
      return "unknown";
    }
  }

}
