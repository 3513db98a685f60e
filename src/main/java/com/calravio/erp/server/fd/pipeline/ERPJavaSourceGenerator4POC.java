package com.calravio.erp.server.fd.pipeline;

import com.calravio.webtop.server.fd.pipeline.document.SessionProperties;
import com.calravio.webtop.server.fom.Form;
import com.calravio.webtop.server.fom.parser.FOMParseException;
import com.calravio.webtop.server.fom.parser.FOMParser;
import com.calravio.webtop.server.util.WebtopProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class ERPJavaSourceGenerator4POC
{
    private static FOMParser s_fomParser = FOMParser.getInstance();
    /**
     * Read once at class load; with no poclist property every lookup returns null.
     */
    private static final File POCLIST = (WebtopProperties.getInstance().getProperty("BaanERP", "poclist", null) != null) ? new File(
            WebtopProperties.getInstance().getProperty("BaanERP", "poclist")) : null;
    /**
     * Declared after POCLIST, so POCLIST is already set when this initializer runs.
     */
    private static final Properties POCFILENAMES = getPOCFileNames();

    private ERPJavaSourceGenerator4POC()
    {
        // only static methods, so no instantiation
    }

    /**
     * Generate a form model from the specified session properties.
     * 
     * @param a_sessionProperties
     *            session properties for the Baan session.
     * @return form model.
     * @throws FOMParseException
     *             if parsing of a FOM file fails.
     */
    public static Form createForm(SessionProperties a_sessionProperties)
            throws FOMParseException
    {
        Form form = null;

        // try to generate file name
        if (POCLIST == null)
            return form;

        // The key is the session id joined directly to the mode, with no separator.
        String session = a_sessionProperties.getSessionId()
                + a_sessionProperties.getSessionMode();
        if (POCFILENAMES.containsKey(session))
        {
            String location = POCFILENAMES.getProperty(session);
            // Parses the FOM file at the given path; a parse failure propagates as
            // FOMParseException.
            if (location != null)
                form = s_fomParser.parse(new File(location));
        }

        return form;
    }

    /**
     * Retrieves from disk the poclist in case a proof-of-concept parsing is
     * required for certain sessions.
     * 
     * @return properties containing the FOM file locations per session.
     */
    private static Properties getPOCFileNames()
    {
        Properties poclist = new Properties();

        if (POCLIST != null)
        {
            try
            {
                // A missing or unreadable file gives an empty list, so no session gets a
                // proof-of-concept form. The input stream is not closed here.
                poclist.load(new FileInputStream(POCLIST));
            }
            catch (FileNotFoundException e)
            {
                // ignore
            }
            catch (IOException e)
            {
                // ignore
            }
        }

        return poclist;
    }
}
