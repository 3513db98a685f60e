/*
 * Loads named connection environments from the "BaanERP" category of an XMLReadWriteProperties
 * store, keeps them in memory keyed by display name, and writes changes back. build stores the XML
 * source and parses each "ds.connection." entry into a PropertiesEnvironment. Each environment
 * holds one comma-separated line split into named properties. Defaults set through setDefault fill
 * fields missing from that line, so they must be set before build. selectBy runs a Filter over the
 * loaded environments, and persist or delete write single entries back through the shared m_xml.
 */
package com.calravio.webtop.server.util;

import com.calravio.webtop.util.StringUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeSet;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

public class EnvironmentCollection {

    private final static String ENVIRONMENT_PREFIX = "ds.connection.";
    private final static String ERP_CATEGORY = "BaanERP";
    private final static String SSO_LOGIN_SSL = "jca.baanlogin.ssl";
    private final static String SSO_LOGIN_CAS = "jca.baanlogin.sso";

    /**
     * Keyed by display name, so create or build with an existing name replaces the earlier
     * environment in memory.
     */
    private final Map<String, PropertiesEnvironment> m_environments = new HashMap<>();
    /**
     * Set only by build, and shared by delete and each environment's persist and deserialize, so
     * those need build to have run first.
     */
    private XMLReadWriteProperties m_xml;

    private String m_defaultDirectory = "";
    private String m_defaultPassword = "";
    private String m_defaultUsername = "";

    private static final Logger LOG = Logger.getLogger(EnvironmentCollection.class);

    /**
     * Adds the environment to memory only; nothing reaches the XML store until its persist is
     * called.
     */
    public PropertiesEnvironment create(String displayName) {
        PropertiesEnvironment newEnvironment = new PropertiesEnvironment(displayName);
        m_environments.put(displayName, newEnvironment);
        return newEnvironment;
    }

    public PropertiesEnvironment get(String displayName) {
        PropertiesEnvironment environment = m_environments.get(displayName);
        return environment;
    }

    public void delete(String displayName) {
        PropertiesEnvironment environment = m_environments.get(displayName);
        if (environment != null) {
            m_environments.remove(displayName);
            // The store is keyed by the full prefixed name, for example "ds.connection.prod" for
            // display name "prod".
            m_xml.deleteProperty(ERP_CATEGORY, environment.m_fullName);
        }
    }

    public void build(XMLReadWriteProperties xmlProperties) {
        build(xmlProperties, false);
    }

    public void build(XMLReadWriteProperties xmlProperties, boolean log) {
        m_xml = xmlProperties;
        // Names without ENVIRONMENT_PREFIX in this category are skipped, and the prefix is cut off
        // to form the display name.
        Collection<String> allEnvironmentNames = xmlProperties.getPropertyNames(ERP_CATEGORY);
        for (String fullName : allEnvironmentNames) {
            if (fullName.startsWith(ENVIRONMENT_PREFIX)) {
                String displayName = fullName.substring(ENVIRONMENT_PREFIX.length(), fullName.length());
                PropertiesEnvironment newEnvironment = new PropertiesEnvironment(displayName);
                m_environments.put(displayName, newEnvironment);
                // Deserializing reads the stored line through m_xml, which is why m_xml is
                // assigned before this loop.
                newEnvironment.deserialize(log);
            }
        }
    }

    void setDefault(String key, String value) {
        if ("USERNAME".equals(key)) {
            m_defaultUsername = value;
        } else if ("PASSWORD".equals(key)) {
            if (StringUtil.notEmpty(value)) {
                // The password default is kept Base64-encoded, and an empty value is ignored so
                // the previous default stays.
                m_defaultPassword = Base64.encodeBase64String(value.getBytes());
            }
        } else if ("DIRECTORY".equals(key)) {
            m_defaultDirectory = value;
        } else {
            // Only the three keys above are accepted; any other key throws.
            throw new IllegalArgumentException("Key <" + key + "> not recognized");
        }
    }


    Collection<String> selectBy(Filter filter, String... protocol) {
        return selectBy(filter, false, protocol);
    }

    Collection<String> selectBy(Filter filter, boolean log, String... protocol) {
        // A TreeSet returns the names sorted and without duplicates.
        Collection<String> names = new TreeSet<>();
        for (PropertiesEnvironment environment : m_environments.values()) {
            if (filter.selects(environment, protocol)) {
                names.add(environment.m_displayName);
            }
        }

        if (log) {
            logCurrentEnvs();
        }

        if (log && (names.size() == 0)) {
            LOG.error("There are no environments in the filter");
        }
        return names;
    }

    private void logCurrentEnvs() {
        StringBuffer sb = new StringBuffer();
        sb.append("Current environments in m_environments:\n");
        for (PropertiesEnvironment environment : m_environments.values()) {
            sb.append("   Environment name       : " + environment.getName() + "\n");
            sb.append("   Environment properties : " + maskPassword(environment.getPropertiesSerialized()) + "\n\n");
        }
        LOG.error(sb.toString());
    }

    // Hides the password field of a serialized environment before it is logged.
    private static String maskPassword(String serialized) {
        if (serialized == null) {
            return null;
        }
        // The -1 limit keeps trailing empty fields, so index 10 still lines up with the PASSWORD
        // position written by getPropertiesSerialized. Lines with ten or fewer fields are returned
        // unchanged.
        String[] fields = serialized.split(",", -1);
        if (fields.length > 10) {
            fields[10] = "****";
        }
        return String.join(",", fields);
    }

    public class PropertiesEnvironment {

        private final String m_fullName;
        private final String m_displayName;
        private final Map<String, String> m_properties = new HashMap<>();

        public String getName() {
            return m_displayName;
        }

        public String get(String key) {
            return m_properties.get(key);
        }

        public void put(String key, String value) {
            m_properties.put(key, value);
        }

        /**
         * Deletes and then rewrites the entry under its full name, replacing any stored line with
         * the current properties.
         */
        public void persist() {
            m_xml.deleteProperty(ERP_CATEGORY, m_fullName);
            m_xml.changeProperty(ERP_CATEGORY, m_fullName, getPropertiesSerialized());
        }

        /**
         * Returns a separate Hashtable, so callers can change it without touching m_properties.
         */
        Hashtable<String, String> getPropertiesAsHashTable() {
            Hashtable<String, String> clone = new Hashtable<>();
            for (String key : m_properties.keySet()) {
                clone.put(key, m_properties.get(key));
            }
            return clone;
        }

        /**
         * Writes the fourteen fields in the fixed order deserialize reads them. A missing key is
         * appended by StringBuilder as the text "null".
         */
        private String getPropertiesSerialized() {
            StringBuilder serialized = new StringBuilder();

            serialized.append(m_properties.get("HOST")).append(',');
            serialized.append(m_properties.get("BSE")).append(',');
            serialized.append(m_properties.get("PROTOCOL")).append(',');
            serialized.append(m_properties.get("PORT")).append(',');
            serialized.append(m_properties.get("BSHELL")).append(',');
            serialized.append(m_properties.get("COMMAND")).append(',');
            serialized.append(m_properties.get("BAANVERSION")).append(',');
            serialized.append(m_properties.get("SYSTEMMESSAGEALLOWED")).append(',');
            serialized.append(m_properties.get("SYSTEMMESSAGEPOLL")).append(',');
            serialized.append(m_properties.get("USERNAME")).append(',');
            serialized.append(m_properties.get("PASSWORD")).append(',');
            serialized.append(m_properties.get("DIRECTORY")).append(',');
            serialized.append(m_properties.get("DEFAULTFONTNAME")).append(',');
            serialized.append(m_properties.get("DEFAULTFONTSIZE"));

            return serialized.toString();
        }

        /**
         * Fills every one of the fourteen keys, using defaults for missing trailing fields. The
         * first six fields are read without a length check, so the stored line needs at least six
         * fields.
         */
        private void deserialize(boolean log) {
            if (log) {
                LOG.error("Store environment in memory: " + m_fullName);
            }
            String all = m_xml.getProperty(ERP_CATEGORY, m_fullName);
            if (log) {
                LOG.error("Properties read from xml: " + maskPassword(all));
            }
            // Unlike maskPassword, this split drops trailing empty fields, so "h,b,p,1,s,c,,,"
            // yields six fields and every later key falls back to its default.
            String[] allProperties = all.split(",");
            m_properties.put("HOST", allProperties[0].trim());
            m_properties.put("BSE", allProperties[1].trim());
            m_properties.put("PROTOCOL", allProperties[2].trim());
            m_properties.put("PORT", allProperties[3].trim());
            m_properties.put("BSHELL", allProperties[4].trim());
            m_properties.put("COMMAND", allProperties[5].trim());
            if (allProperties.length > 6) {
                m_properties.put("BAANVERSION", allProperties[6].trim());
            } else {
                // Missing version fields default to the category name itself.
                m_properties.put("BAANVERSION", ERP_CATEGORY);
            }

            //message = true, poll = 60 are the defaults when properties do not exist!
            if (allProperties.length > 7) {
                m_properties.put("SYSTEMMESSAGEALLOWED", allProperties[7].trim());
            } else {
                m_properties.put("SYSTEMMESSAGEALLOWED", "true");
            }
            if (allProperties.length > 8) {
                m_properties.put("SYSTEMMESSAGEPOLL", allProperties[8].trim());
            } else {
                m_properties.put("SYSTEMMESSAGEPOLL", "60");
            }

            if (allProperties.length > 9) {
                m_properties.put("USERNAME", allProperties[9].trim());
            } else {
                // Username, password and directory defaults come from setDefault at the time of
                // deserializing.
                m_properties.put("USERNAME", m_defaultUsername);
            }
            if (allProperties.length > 10) {
                m_properties.put("PASSWORD", allProperties[10].trim());
            } else {
                m_properties.put("PASSWORD", m_defaultPassword);
            }
            if (allProperties.length > 11) {
                String daemonDirectory = (allProperties[11]).trim();
                // Unlike the other fields, an empty directory present in the line also falls back
                // to the default directory.
                m_properties.put("DIRECTORY", StringUtil.notEmpty(daemonDirectory) ? daemonDirectory : m_defaultDirectory);
            } else {
                m_properties.put("DIRECTORY", m_defaultDirectory);
            }
            if (allProperties.length > 12) {
                m_properties.put("DEFAULTFONTNAME", allProperties[12].trim());
            } else {
                m_properties.put("DEFAULTFONTNAME", "");
            }
            if (allProperties.length > 13) {
                m_properties.put("DEFAULTFONTSIZE", allProperties[13].trim());
            } else {
                m_properties.put("DEFAULTFONTSIZE", "");
            }

        }

        private PropertiesEnvironment(String displayName) {
            m_displayName = displayName;
            // The full name is the store key, and the display name is the map key and the name
            // shown to callers.
            m_fullName = ENVIRONMENT_PREFIX + displayName;
        }

    }

    enum Filter {
        NONE {
            boolean selects(PropertiesEnvironment environment, String... protocolName) {
                return true;
            }
        },
        NON_SSO {
            boolean selects(PropertiesEnvironment environment, String... protocolName) {
                String protocol = environment.get("PROTOCOL");
                if (protocol == null) {
                    return false;
                }
                // Excludes an exact match of the CAS login protocol and any protocol containing
                // the SSL login name. An environment without a protocol is excluded too.
                return !protocol.equals(SSO_LOGIN_CAS) && !protocol.contains(SSO_LOGIN_SSL);
            }
        },
        PROTOCOL_NAME {
            boolean selects(PropertiesEnvironment environment, String... protocolName) {
                if ((protocolName != null) && (environment.get("PROTOCOL") != null)) {
                    // Only the first protocol argument is compared, and it must match exactly. An
                    // empty argument list selects nothing.
                    return (protocolName.length > 0) && (environment.get("PROTOCOL").equals(protocolName[0]));
                } else {
                    return false;
                }
            }
        };

        abstract boolean selects(PropertiesEnvironment environment, String... protocolName);
    }
}
