/*
 * Stand-in for the connector library of the business-logic server (not in this tree, served by
 * no registry). Written from the calls this program makes; it is not the library. The cipher is
 * the project's own com.calravio.erp.server.ds.BaanCrypt.
 */
package com.branerix.erpln.util.encryption;

import com.calravio.erp.server.ds.BaanCrypt;

/**
 * Encrypts the user name and password that the BaanLogin protocol sends.
 */
public final class PasswordEncryption
{
    private PasswordEncryption()
    {
    }

    public static String getEncryptionPassword(String a_text)
    {
        return BaanCrypt.crypt(a_text);
    }
}
