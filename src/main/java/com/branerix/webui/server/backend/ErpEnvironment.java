/*
 * Reads and writes the ERP connection settings (host, port, protocol, shell, command, version,
 * system-message options and default font) held in one named properties environment. Callers read
 * with get, change one value with set, or replace a whole positional list with update. Nothing
 * reaches storage until save is called. Instances come only from the static create method, because
 * the constructor is private.
 */
package com.branerix.webui.server.backend;

import com.calravio.webtop.server.util.EnvironmentCollection;

import org.apache.log4j.Logger;

public final class ErpEnvironment {
    private static final Logger LOG = Logger.getLogger(ErpEnvironment.class);

    public static final String BSE = "BSE";
    public static final String BSHELL = "BSHELL";
    public static final String COMMAND = "COMMAND";
    public static final String PROTOCOL = "PROTOCOL";
    public static final String BAANVERSION = "BAANVERSION";
    public static final String SYSTEMMESSAGEALLOWED = "SYSTEMMESSAGEALLOWED";
    public static final String SYSTEMMESSAGEPOLL = "SYSTEMMESSAGEPOLL";
    public static final String HOST = "HOST";
    public static final String PORT = "PORT";
    public static final String USERNAME = "USERNAME";
    public static final String PASSWORD = "PASSWORD";
    public static final String DAEMON_DIRECTORY = "DIRECTORY";
    public static final String DEFAULTFONTNAME = "DEFAULTFONTNAME";
    public static final String DEFAULTFONTSIZE = "DEFAULTFONTSIZE";

    /**
     * The backing named environment; every read and write goes through it, and its name appears in
     * the log messages.
     */
    private final EnvironmentCollection.PropertiesEnvironment m_properties;

    public String get(String key) {
        final String value = m_properties.get(key);
        return value;
    }

    private ErpEnvironment(EnvironmentCollection.PropertiesEnvironment environment) {
        m_properties = environment;
    }

    /**
     * Unlike update, this logs each change, so one value at a time can be traced; the value is not
     * persisted until save.
     */
    public void set(String key, String value) {
        // never write the password itself to the log
        LOG.info("Environment " + getName() + ": " + key + " set to " + (PASSWORD.equalsIgnoreCase(key) ? "********" : value));
        m_properties.put(key, value);
    }

    /**
     * Maps list positions onto keys: index 0 is HOST through index 8, SYSTEMMESSAGEPOLL. A list
     * shorter than nine entries throws ArrayIndexOutOfBoundsException partway, after some keys are
     * already written. Nothing is logged or saved here.
     */
    public void update(String[] parameterList) {
        m_properties.put(HOST, parameterList[0]);
        m_properties.put(BSE, parameterList[1]);
        m_properties.put(PROTOCOL, parameterList[2]);
        m_properties.put(PORT, parameterList[3]);
        m_properties.put(BSHELL, parameterList[4]);
        m_properties.put(COMMAND, parameterList[5]);
        m_properties.put(BAANVERSION, parameterList[6]);
        m_properties.put(SYSTEMMESSAGEALLOWED, parameterList[7]);
        m_properties.put(SYSTEMMESSAGEPOLL, parameterList[8]);
        // Font name and size are taken from positions 9 and 10 only when there are at least 11
        // entries. With exactly 9 or 10 entries both become empty strings, so an earlier font
        // setting does not linger.
        if (parameterList.length >= 11) {
            m_properties.put(DEFAULTFONTNAME, parameterList[9]);
            m_properties.put(DEFAULTFONTSIZE, parameterList[10]);
        } else {
            m_properties.put(DEFAULTFONTNAME, "");
            m_properties.put(DEFAULTFONTSIZE, "");
        }
    }

    /**
     * Persists first and logs afterwards, so a failing persist leaves no "saved" line.
     */
    public void save() {
        m_properties.persist();
        LOG.info("Environment " + getName() + " saved");
    }

    public String getName() {
        return m_properties.getName();
    }

    public static ErpEnvironment create(final EnvironmentCollection.PropertiesEnvironment environment) {
        return new ErpEnvironment(environment);
    }
}
