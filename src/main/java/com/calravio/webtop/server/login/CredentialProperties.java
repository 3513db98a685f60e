/*
 * A process-wide Properties table loaded once from the credentials file and written back by save.
 */
package com.calravio.webtop.server.login;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import com.calravio.webtop.server.util.WebtopUtils;

/**
 * The user names and passwords of the PropertiesAuthenticator, kept in credentials.properties in
 * the configuration directory.
 */
public class CredentialProperties extends Properties
{
    private static CredentialProperties s_instance;

    private final File m_file;

    private CredentialProperties(File a_file)
    {
        m_file = a_file;
        // A missing file leaves the table empty, so every lookup returns null until entries are
        // added.
        if (m_file.exists())
        {
            try
            {
                InputStream in = new FileInputStream(m_file);
                try
                {
                    load(in);
                }
                finally
                {
                    in.close();
                }
            }
            catch (IOException e)
            {
                // A read failure is printed and thrown as IllegalStateException; since the
                // constructor fails, s_instance stays null and the next getInstance tries again.
                System.out.println("Error reading credentials file " + m_file.getPath());
                throw new IllegalStateException("Error reading credentials file " + m_file.getPath(), e);
            }
        }
    }

    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    public static synchronized CredentialProperties getInstance()
    {
        if (s_instance == null)
            s_instance = new CredentialProperties(new File(WebtopUtils.getWebtopConfigPath(), "credentials.properties"));
        return s_instance;
    }

    public synchronized void save() throws IOException
    {
        // Replaces the whole file with the current entries; synchronized on the same monitor as
        // the Hashtable methods, so no put runs while storing.
        OutputStream out = new FileOutputStream(m_file);
        try
        {
            store(out, null);
        }
        finally
        {
            out.close();
        }
    }
}
