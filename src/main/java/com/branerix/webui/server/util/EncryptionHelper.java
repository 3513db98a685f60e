package com.branerix.webui.server.util;

import Acme.Crypto.SE;

import com.calravio.webtop.server.util.XMLProperties;

/**
 * Reads properties that are stored encrypted with SE.
 */
public final class EncryptionHelper
{
    /**
     * Stateless, so the one instance created on class load is shared.
     */
    private static final EncryptionHelper s_instance = new EncryptionHelper();

    private EncryptionHelper()
    {
    }

    public static EncryptionHelper getInstance()
    {
        return s_instance;
    }

    /**
     * @return the decrypted value of the property; "" if it is not set
     */
    public String getDecrypted(XMLProperties a_properties, String a_category, String a_property)
    {
        String value = a_properties.getProperty(a_category, a_property, "");
        // An unset and an empty property both give "" without calling SE.
        return value.length() == 0 ? "" : SE.getInstance().ds(value);
    }
}
