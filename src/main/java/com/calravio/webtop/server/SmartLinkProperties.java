package com.calravio.webtop.server;

import com.calravio.webtop.server.util.CacheDisposer;
import com.calravio.webtop.server.util.DOMWriter;
import com.calravio.webtop.server.util.SortedList;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.server.util.WebtopUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Locale;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Object wrapper for smart_link property file.
 */


public class SmartLinkProperties
{
    /** Log4j, log4j.properties specifies where the file is to be logged */
    private static Logger LOG = null;


    /** File name of property file */
    private static String DEFAULT_FILENAME =  "smartlink.properties";

    /** Single instance*/
    private static SmartLinkProperties s_smartLinkProperties = null;

    /** Smart link property file in xml format*/
    private Document m_document = null;

    /** Reference to file */
    private File m_file = null;

    /** JAVAFORMS directory*/
    private String m_appletsDir = null;


    /* Returns a reference to singleton */
    public static SmartLinkProperties getInstance()
    {
        // Lazily created on the first call. If the constructor throws IOException the instance
        // stays null and null is returned, so the next call tries again.
        if (s_smartLinkProperties == null)
        {
            try {
                // The logger must be assigned before the constructor runs, because the constructor
                // logs through LOG.
                Log4jProperties.initialize();
                LOG = Logger.getLogger(SmartLinkProperties.class);
                s_smartLinkProperties = new SmartLinkProperties(WebtopUtils.getWebtopConfigPath() + DEFAULT_FILENAME);
            }
            catch (IOException e)
            {
                s_smartLinkProperties = null;
            }
        }
        return s_smartLinkProperties;
    }


    /**
     * Constructor for SmartLinkProperties.
     * Parses property file and cache in memory.
     *
     * @param a_fileName
     *            Properties file name
     * @exception IOException
     *                Throws exception
     */
    private SmartLinkProperties (String a_fileName)
    throws IOException
    {
        // A missing file and a parse failure are handled differently. A missing file becomes an
        // empty document written by flush(). A SAXException is logged and passed on as an
        // IOException, so no instance is created without a document.
        DOMParser parser = new DOMParser();
        try
        {
            File file = new File(a_fileName);
            FileInputStream inputStream = null;
            // When the file does not exist, no stream is opened and the branch below creates and
            // writes an empty <smartlinks> document.
            if (file.exists())
            {
                inputStream = new FileInputStream(file);
            }
            if (inputStream == null)
            {
                flush();
                LOG.info("Cannot find smart link file");
            }
            else
            {
                InputSource inputSource = new InputSource(inputStream);
                parser.parse(inputSource);
                m_document = parser.getDocument();

                // flush() replaces a null document with an empty <smartlinks> root and writes it
                // to the file.
                if (m_document == null)
                {
                    flush();
                }
            }
        }
        catch (IOException e)
        {
            LOG.error("Failed reading smartlink.properties");
            System.out.println("Error reading XML properties file " + a_fileName);
            // IOException is passed on to the caller, and getInstance() then returns null.
            throw e;
        }
        catch (SAXException e) {
            LOG.error("Failed parsing smartlink.properties");
            System.out.println("Error parsing XML properties file "
                + a_fileName + "\n" + e.toString());
            throw new IOException("Error parsing XML properties file " + a_fileName + ": " + e.toString());
        }
    }

    /**
     * @param a_baanEnv
     * @param a_fromSession
     * @param a_fromField
     * @return <code>true</code> if smart link exists; <code>false</code> otherwise.
     */
    public boolean linkExists(String a_baanEnv, String a_fromSession, String a_fromField)
    {
        // Lookups are case-insensitive for the environment, session and field codes.
        return getFromFieldElement(a_baanEnv, a_fromSession, a_fromField) != null;
    }


    public void setAppletsDirectory(String a_dir)
    {
        m_appletsDir = a_dir;
    }

    /**
     * Returns details session from match.txt
     *
     * @param a_baanEnv
     *            Baan environment
     * @param a_fromSession
     *            From session in match.txt
     * @param a_fromField
     *            From field
     * @return Details session
     */
    public String getDetailSession(
        String a_baanEnv,
        String a_fromSession,
        String a_fromField)
    {
        // Returns null when the environment, from session, from field or to element is missing.
        Element toSessionElement = getToSessionElement(a_baanEnv, a_fromSession, a_fromField);
        if (toSessionElement == null)
        {
            return null;
        }

        String detail = null;
        try
        {
            // The returned value comes straight from the "detail" attribute of the to element.
            detail = toSessionElement.getAttribute("detail");
            if (detail == null)
            {
                LOG.info("Detail session unspecified for session " + a_fromSession + " field " + a_fromField);
            }
        }
        catch (Throwable t)
        {
            LOG.info("Session " + a_fromSession + " field " + a_fromField + " not found");
        }

        return detail;
    }

    /**
     * Returns the key fields from match.txt
     *
     * @param a_baanEnv
     *            Baan environment
     * @param a_fromSession
     *            From session in match.txt
     * @param a_fromField
     *            From field
     * @return Key fields
     */
    public String[] getKeyFields(String a_baanEnv, String a_fromSession, String a_fromField)
    {
        Element toSessionElement = getToSessionElement(a_baanEnv, a_fromSession, a_fromField);
        if (toSessionElement != null)
        {
            try
            {
                // Any failure while reading the fields, such as a bad index, is logged and
                // reported as null instead of a partial array.
                return getFields("key", toSessionElement);
            }
            catch (Throwable t)
            {
                LOG.info("Invalid key fields for session "
                    + a_fromSession
                    + " field "
                    + a_fromField
                    + "\n"
                    + t.toString());
                return null;
            }
        }

        return null;
    }

    /**
     * Returns the reference fields in an array.
     * Should only be called if a smartLink exists, otherwise, will return null.
     *
     * @param a_baanEnv
     *            Baan environment
     * @param a_fromSession
     *            From session in match.txt
     * @param a_fromField
     *            From field
     * @return Reference fields
     */
    public String[] getRefFields(String a_baanEnv, String a_fromSession, String a_fromField)
    {
        Element toSessionElement = getToSessionElement(a_baanEnv, a_fromSession, a_fromField);
        if (toSessionElement != null)
        {
            try
            {
                return getFields("ref", toSessionElement);
            }
            catch (Throwable t)
            {
                LOG.info("Invalid reference fields for session "
                    + a_fromSession
                    + " field "
                    + a_fromField
                    + "\n"
                    + t.toString());
                return null;
            }
        }

        return null;
    }

    /**
     * Returns the ref or key fields of a "to" session element, ordered by
     * their index attribute.
     *
     * @param a_elementName
     *            Field element name (key or ref)
     * @param a_toSessionElement
     *            The "to" session element
     * @return Field values
     */
    private String[] getFields(
       String a_elementName,
       Element a_toSessionElement )
    {
        // Each field element carries a 1-based "index" that gives its slot. The indexes must cover
        // 1..count with no gaps or repeats. For example, key elements with index 2 then index 1
        // fill fields[1] and then fields[0].
        NodeList list = a_toSessionElement.getElementsByTagName(a_elementName);
        String[] fields = new String[list.getLength()];
        Element fieldElement;
        Node value;
        String indexValue;
        int index;
        
        int len = list.getLength();
        
        for (int i = 0; i < len; i++)
        {
            fieldElement = 
                (Element) list.item(i);
            indexValue = fieldElement.getAttribute("index");
            // A missing or non-numeric index makes parseInt throw NumberFormatException, which the
            // callers catch and log.
            index = Integer.parseInt(indexValue);

            // The index must lie between 1 and the number of field elements, or the array would
            // have an unfilled slot or be written out of bounds.
            if ((index < 1) || (index > list.getLength()))
            {
                throw new RuntimeException("Invalid index sequence");
            }

            value = fieldElement.getFirstChild();

            // Two elements with the same index would leave another slot empty, so a repeated index
            // is rejected.
            if (fields[index - 1] != null)
            {
                throw new RuntimeException("Redundant index value!");
            }
            // The text of the first child is trimmed. An element with no text child fails here,
            // and the callers catch that.
            fields[index - 1] = value.getNodeValue().trim();
        }

        return fields;
    }

    /**
     * Returns all FROM session codes.
     *
     * @param a_baanEnv
     *            Baanenv session
     * @return All from session codes from file
     */
    public SortedList getAllFromSessionCodes(String a_baanEnv)
    {
        // The codes are gathered into a SortedList with a US locale, so callers get them already
        // ordered.
        SortedList sessionCodes = new SortedList(Locale.US, true);

        NodeList fromSessionList = getAllFromSessions(a_baanEnv);
        int len = fromSessionList.getLength();
        for (int i = 0; i < len; i++)
        {
            Element fromSessionElement = 
                (Element) fromSessionList.item(i);
            // Each element in the list contributes its "session" attribute.
            sessionCodes.addObject(fromSessionElement.getAttribute("session"));
        }

        return sessionCodes;
    }


    /**
     * @param a_baanEnv
     * @param a_fromSession Search all fields within this session (null for all fields in all sessions)
     * @return All fromSession,fromField in the match text file
     */
    public SortedList getAllFromFields(String a_baanEnv, String a_fromSession)
    {
        SortedList sessionCodes = new SortedList(Locale.US, true);
        String fromSessionCode;
        String fromFieldCode;

        NodeList fromSessionList = getAllFromSessions(a_baanEnv);
        try
        {
            int len = fromSessionList.getLength();
            for (int i = 0; i < len; i++)
            {
                Element fromSession = 
                    (Element) fromSessionList.item(i);
                
                // The session filter below compares against this code by prefix.
                fromSessionCode = fromSession.getAttribute("session");

                NodeList fromFieldList = fromSession.getElementsByTagName("from");

                int len2 = fromFieldList.getLength();
                
                for (int j = 0; j < len2; j++)
                {
                    Element fromField = 
                     (Element) fromFieldList.item(j);
                    
                    fromFieldCode = fromField.getAttribute("field");

                    // A null filter accepts every session. Otherwise the session code only has to
                    // start with a_fromSession.
                    if ((a_fromSession == null) || (fromSessionCode.startsWith(a_fromSession)))
                    {
                        // Each entry has the form "session,field".
                        sessionCodes.addObject(fromSessionCode + "," + fromFieldCode);
                    }
                }
            }
        }
        catch (Throwable t)
        {
            // A failure part way through is logged at debug level, and the codes collected up to
            // that point are still returned.
            LOG.debug("Failure when reading session codes\n" + t.toString());
        }

        return sessionCodes;
    }

    /**
     * Converts a from session code to a table name.
     * @param a_sessionCode - from session code of at least 13 characters
     * @return table name built from parts of the session code, or an empty
     * string if the session code is missing or too short
     */
    public String getDefaultTable(String a_sessionCode)
    {
        // The three substrings below reach up to index 9, so codes shorter than 13 characters give
        // an empty string.
        if ((a_sessionCode == null) || (a_sessionCode.length() < 13))
        {
            return "";
        }
        
        // 012345678901234567890
        // dsdas117m1104070200
        // dsdas C M 1
        // dsdas A C M 1
        return a_sessionCode.substring(0, 5) + a_sessionCode.substring(5, 6) + a_sessionCode.substring(7, 9);
    }


    /**
     * Adds (or edits) a smart link. Flush all to file. The command works
     * as follows:
     *
     * 1. Find the FROM element that matches both a_baanEnv and
     *    a_fromSession; if not exists, create one.
     * 2. Then find the FROM field element that matches the attribute field;
     *    if not exists, create one.
     * 3. Edits the <TO...> element.
     *
     * If no modified FROM session and field code are specified, previous
     * values used.
     *
     * @param a_smartLink
     *            Smart link object which contains all the information for a link
     * @throws IOException
     * @return <code>true</code> if the link was saved; <code>false</code> if it cannot be saved.
     */
    public boolean editSmartLink(SmartLink a_smartLink)
        throws IOException
    {
        Element baanEnvElement;
        Element fromSessionElement;
        Element fromFieldElement;
        Element toSessionElement;

        // Nothing is changed or written when the link cannot be saved, and false is returned.
        if (a_smartLink.canBeSaved())
        {
            // If no FROM session and field specified for original, use new one.
            if ((a_smartLink.selFromSession.length() == 0) && (a_smartLink.selFromField.length() == 0))
        	{
        	    a_smartLink.selFromSession = a_smartLink.fromSession;
        	    a_smartLink.selFromField = a_smartLink.fromField;
            }

            // The existing entry is found by the original (selected) codes, so an edit can rename
            // the session and field in place.
            fromSessionElement = getFromSessionElement(a_smartLink.baanEnv, a_smartLink.selFromSession);
            fromFieldElement = null;

            // If no session element exists yet, a new one is created under the environment
            // element, which is itself created if missing.
            if (fromSessionElement == null)
            {
                // create new from session item
                fromSessionElement = m_document.createElement("from");
                fromSessionElement.setAttribute("session", a_smartLink.fromSession);

                baanEnvElement = getBaanEnvironmentElement(a_smartLink.baanEnv);
                baanEnvElement.appendChild(fromSessionElement);
            }
            else
            {
                fromFieldElement = getFromFieldElement(a_smartLink.baanEnv, a_smartLink.selFromSession, a_smartLink.selFromField);
            }

            if (fromFieldElement == null)
            {
                // create new from field item
                fromFieldElement = m_document.createElement("from");
                fromFieldElement.setAttribute("field", a_smartLink.fromField);
                fromSessionElement.appendChild(fromFieldElement);
            }

            toSessionElement = null;

            // Only the first to element is replaced. A from field is expected to hold at most one.
            if (fromFieldElement.hasChildNodes())
    	    {
                NodeList list = fromFieldElement.getElementsByTagName("to");
                toSessionElement = 
                    (Element) list.item(0);
            }

            //Remove previous to element
            if (toSessionElement != null)
            {
                fromFieldElement.removeChild(toSessionElement);
            }

            //Update the from field with a new value
            fromFieldElement.setAttribute("field", a_smartLink.fromField);
            // The session and field are renamed to the new codes after the lookup by the old ones.
            // This is why both attributes are set again even on existing elements.
            fromSessionElement.setAttribute("session", a_smartLink.fromSession);

            toSessionElement = m_document.createElement("to");

            toSessionElement.setAttribute("session", a_smartLink.toOverviewSession);
            toSessionElement.setAttribute("detail", a_smartLink.toDetailsSession);

            updateFields("key", toSessionElement, a_smartLink.keyFields);
            updateFields("ref", toSessionElement, a_smartLink.refFields);

            //Add <to> element
            fromFieldElement.appendChild(toSessionElement);
            // The document is written to the file before the form cache is cleared, so the saved
            // link is kept even if clearing the cache throws.
            flush();

            // Cached forms are cleared only for the new from session.
            removeForm(a_smartLink.fromSession);
            return true;
        }

        return false;
    }

    /**
     * Returns true if a smart link already exists for baan session.
     *
     * @param a_smartLink
     *            Smartlink object.
     * @return <code>true</code> if smartlink already exists; false otherwise.
     */
    public boolean smartLinkAlreadyExists(SmartLink a_smartLink)
    {
        Element fromSessionElement;
        Element fromFieldElement;
        
        // The check only runs when the edit changes the session or field code, compared without
        // regard to case. Editing a link under its own codes never counts as a clash with itself.
        if (
            !a_smartLink.fromSession.equalsIgnoreCase(a_smartLink.selFromSession)
            || !a_smartLink.fromField.equalsIgnoreCase(a_smartLink.selFromField))
        {
            fromSessionElement = getFromSessionElement(a_smartLink.baanEnv, a_smartLink.fromSession);
            fromFieldElement = null;

            if (fromSessionElement != null)
            {
                fromFieldElement = getFromFieldElement(a_smartLink.baanEnv, a_smartLink.fromSession, a_smartLink.fromField);
                if (fromFieldElement != null)
            	{
                    return true;
            	}
            }
        }

        return false;
    }


    /**
     * Removes SmartLink from file and writes property to file.
     *
     * @param a_baanEnv
     *            String Baan environment
     * @param a_fromSession
     *            String From session
     * @param a_fromField
     *            String From field
     * @throws IOException
     */
    public void removeSmartLink(String a_baanEnv, String a_fromSession, String a_fromField)
        throws IOException
    {
        Element fromSessionElement;
        Element baanEnvElement;
        Element fromFieldElement;
        
        //Remove smart link
        //Retrieve FROM Element
        fromFieldElement = getFromFieldElement(a_baanEnv, a_fromSession, a_fromField);
        if (fromFieldElement != null)
        {
            //Remove FROM element
            fromSessionElement = getFromSessionElement(a_baanEnv, a_fromSession);
            // If the field was found, its session element exists too, because the field lookup
            // goes through the same session lookup.
            if (fromSessionElement != null)
        	{
        	    fromSessionElement.removeChild(fromFieldElement);
        	}

            //If this is the last FROM field element, remove a_fromSession
            //element.
            if (fromSessionElement.getFirstChild() == null)
            {
                baanEnvElement = getBaanEnvironmentElement(a_baanEnv);
                baanEnvElement.removeChild(fromSessionElement);
            }

            removeForm(a_fromSession);
        }

        // The file is written even when no link matched.
        flush();
    }

    /**
    * Removes all the smart link specified in file.
    *
    */
    public void removeAll()
    {
        if (m_file != null)
        {
            // After the file is deleted, flush() recreates it with an empty <smartlinks> document.
            m_file.delete();
        }
        m_document = null;
        flush();
    }

    /**
     * Retrieve all FROM elements below the Baan environment element.
     *
     * @return the list of FROM nodes that are descendants of the
     * a_baanEnv node
     */
    private NodeList getAllFromSessions( String a_baanEnv)
    {
        NodeList fromSessionList;
        Element baanEnvElement;
        
        // This lookup creates the environment element in memory if it does not exist, so the
        // returned list is never null. It is empty for an unknown environment.
        baanEnvElement = getBaanEnvironmentElement(a_baanEnv);

        //Find the list of FROM elements below baanEnvElement.
        fromSessionList = baanEnvElement.getElementsByTagName("from");
        return fromSessionList;
    }


    /**
     * Returns the from session object matching both a_baanEnv and
     * a_fromSession; returns null if not found.
     *
     * @param a_baanEnv
     *            Baanenv session id.
     * @param a_fromSession
     *            From session id from match.txt file.
     * @return Smart link from session object matching both a_baanEnv and
     * a_fromSession; returns null if not found.
     */
    private Element getFromSessionElement( String a_baanEnv, String a_fromSession)
    {
        Element baanEnvElement;
        NodeList list;
        Element sessionElement;
        Element fromSessionElement;

        try
        {
            //Find the baan environment element.
            baanEnvElement = getBaanEnvironmentElement(a_baanEnv);

            //Find all our from session.
            list = baanEnvElement.getElementsByTagName("from");

            int len = list.getLength();
            for (int i = 0; i < len; i ++)
            {
                sessionElement = 
                    (Element) list.item(i);
                // The session comparison ignores case. The first match in document order wins.
                if (a_fromSession.equalsIgnoreCase(sessionElement.getAttribute("session")))
                {
                    fromSessionElement = sessionElement;
                    return fromSessionElement;
                }
            }
        }
        catch (Throwable t)
        {
            LOG.debug("Failure when finding reference (from) session "
                + a_fromSession
                + "\n"
                + t.toString());
        }

        // not found, return null.
        return null;
    }

    /**
     * Returns the from field object matching both a_fromSession and
     * a_fromField; returns null if not found.
     *
     * @param a_baanEnv
     *            Baanenv session id.
     * @param a_fromSession
     *            From session id from match.txt file.
     * @param a_fromField
     *            From field name from match.txt file.
     * @return the from field object matching both a_fromSession and
     * a_fromField; returns null if not found.
     */
    private Element getFromFieldElement(String a_baanEnv, String a_fromSession, String a_fromField)
    {
        Element fromFieldElement;
        Element sessionElement;
        NodeList list;
        Element fieldElement;
        
        try
        {
            sessionElement = getFromSessionElement(a_baanEnv, a_fromSession);
                
            if (sessionElement != null)
        	{
                list = sessionElement.getElementsByTagName("from");

                int len = list.getLength();
                for (int i = 0; i < len; i ++)
                {
                    fieldElement = 
                        (Element) list.item(i);
                    // The field comparison ignores case. The first matching element below the
                    // session element is returned.
                    if (a_fromField.equalsIgnoreCase(fieldElement.getAttribute("field")))
                    {
                        fromFieldElement = fieldElement;
                        return fromFieldElement;
                    }
                }
        	}
        }
        catch (Throwable t)
        {
            LOG.info("Failure when finding reference (from) field "
                + a_fromField
                + "\n"
                + t.toString());
        }

        // not found, return null.
        return null;
    }

    /**
     * Returns the "to" session code, or null if not exists.
     *
     * @param a_baanEnv
     *            Baanenv session id.
     * @param a_fromSession
     *            From session id from match.txt file.
     * @param a_fromField
     *            From field name from match.txt file.
     * @return "to" session code, or null if not exists.
     */
    public String getToSession(String a_baanEnv, String a_fromSession, String a_fromField)
    {
        Element sessionElement = getToSessionElement(a_baanEnv, a_fromSession, a_fromField);
        if (sessionElement != null)
        {
            // Find the value of attribute session and return.
            return sessionElement.getAttribute("session");
        }

        // Not found or failure, return null.
        return null;
    }

    /**
     * Returns the "to" element of the from field matching both
     * a_fromSession and a_fromField; returns null if not found.
     *
     * @param a_baanEnv
     *            Baanenv session id.
     * @param a_fromSession
     *            From session id from match.txt file.
     * @param a_fromField
     *            From field name from match.txt file.
     * @return "to" element or null if not exists
     */
    private Element getToSessionElement(
        String a_baanEnv,
        String a_fromSession,
        String a_fromField)
    {
        Element fromFieldElement;
        Element toSessionElement;

        fromFieldElement = getFromFieldElement(a_baanEnv, a_fromSession, a_fromField);
        if (fromFieldElement != null)
        {
            toSessionElement = getToSessionElement(fromFieldElement);
            return toSessionElement;
        }
        return null;
    }

    /**
     * Returns the first toSession element child of from field element;
     * returns null if not found.
     *
     * @param a_fromFieldElement
     *            From part element.
     * @return First toSession element child of from field element
     */
    private Element getToSessionElement(Element a_fromFieldElement)
    {
        NodeList list;
        Element toSessionElement;

        // A null argument returns null instead of throwing.
        if (a_fromFieldElement == null)
        {
            // Important: check null argument to debug easily. otherwise,
            //            there will be a null exception.
            return null;
        }

        try
        {
            list = a_fromFieldElement.getElementsByTagName("to");
            if (list.getLength() > 0)
            {
                toSessionElement = 
                     (Element) list.item(0);

                // Found, return it.
                return toSessionElement;
            }
        }
        catch (Throwable t) {
            LOG.info("Failure when finding to session from field element");
        }

        // not found or exception, return null.
        return null;
    }

    /**
     * This function retrieves the smart link element.
     *
     * @return Root element of file
     */
    private Element getRootElement()
    {
        try
        {
            Element rootElement = m_document.getDocumentElement();
            // A document without a root element is logged and reported as null.
            if (rootElement == null)
            {
                throw new RuntimeException("No root element!");
            }
            return rootElement;
        }
        catch (Throwable t)
        {
            LOG.info("Failed getting root element\n" + t.toString());
        }

        return null;
    }

    /**
     * This function returns the element of this baanenv session
     * if found; if not, creates a new one, appends it to the root
     * element and returns it.
     *
     * @param a_baanEnv
     *           String  Baanenv session id.
     * @return The element of this baanenv session, existing or newly created.
     */
    private Element getBaanEnvironmentElement(String a_baanEnv)
    {
        Element rootElement;
        NodeList baanEnvs;
        Element e;
        Element baanEnvElement;
        
        rootElement = getRootElement();
        if (rootElement != null)
        {

            baanEnvs = rootElement.getElementsByTagName("baan_environment");

            int len = baanEnvs.getLength();

            for (int j = 0; j < len; j++)
            {
                e  = 
                    (Element) baanEnvs.item(j);
                // The environment ID comparison ignores case.
                if (e.getAttribute("ID").equalsIgnoreCase(a_baanEnv))
                {
                    return e;
                }
            }
        }

        // not found or failure, create new one.
        baanEnvElement = m_document.createElement("baan_environment");
        baanEnvElement.setAttribute("ID", a_baanEnv);
        getRootElement().appendChild(baanEnvElement);

        return baanEnvElement;
    }

    /**
     * Updates (or creates) key or reference fields for session element.
     *
     * @param a_elementName
     *            Element name(key,ref,etc...)
     * @param a_toSessionElement
     *            All session info will be stored in this
     * @param a_fields
     *            Vector of fields (String)
     */
    private void updateFields(
        String a_elementName,
        Element a_toSessionElement,
        Vector<String> a_fields)
    {
        NodeList fieldList;
        Element[] fields;
        Node field;

        // 1. VERY IMPORTANT: first remove key items in
        //    this toSessionElement_Part, otherwise, will have duplicate
        //    keys, which we don't wish.
        fieldList = a_toSessionElement.getElementsByTagName(a_elementName);

        // The NodeList is live, so removing item(0) repeatedly empties it. Indexing with a growing
        // counter would skip nodes.
        if (fieldList != null)
        {
            while (fieldList.getLength() > 0)
            {
                a_toSessionElement.removeChild(fieldList.item(0));
            }
        }

        // 2. Create all new keys
        fields = new Element[a_fields.size()];
        
        int len = a_fields.size();
        // Indexes are written 1-based in Vector order, which is the range and order that
        // getFields() expects when reading.
        for (int j = 0; j < len; j++)
        {
            fields[j] = m_document.createElement(a_elementName);
            fields[j].setAttribute("index", new Integer(j+1).toString());
            String fieldName = a_fields.elementAt(j);
            field = m_document.createTextNode(fieldName);
            fields[j].appendChild(field);
            a_toSessionElement.appendChild(fields[j]);
        }
    }

    /**
     * Responsible for writting document to file.
     */
    private void flush()
    {
        try {
            // A null document is replaced by an empty one with a <smartlinks> root, so there is
            // always something to write.
            if (m_document == null) {
                m_document = new DocumentImpl();

                m_document.appendChild(
                    m_document.createElement("smartlinks"));
            }
            // The target file is resolved here on first use, under the webtop config path.
            if (m_file == null) {
                m_file = new File(WebtopUtils.getWebtopConfigPath() + DEFAULT_FILENAME);
            }

            FileOutputStream out = new FileOutputStream(m_file);
            OutputStreamWriter outWriter = new OutputStreamWriter(out);
            DOMWriter dw = new DOMWriter(outWriter);
            dw.setPropertyFile(true);
            dw.print(m_document, 0);
            out.flush();
            outWriter.close();
            out.close();
        }
        catch (IOException e)  {
            // Write errors are only printed and never thrown, so callers of flush() cannot tell
            // that the save failed.
            System.out.println("Error writing smart link properties file " + m_file.getPath());
        }
    }

    /**
     * This function removes the cached form files that relate to the
     * specified fromSession-code. See CacheDisposer.clear function for more
     * information.
     *
     * @param a_fromSessionCode - String
     *            The session-code involved.
     * @throws IOException
     */
    public void removeForm(String a_fromSessionCode)
        throws IOException
    {
        // The "java.forms.dir" property of the "BaanERP" section is used. m_appletsDir is the
        // value used when that property is absent, so setAppletsDirectory() matters only in that
        // case.
        String path =
            WebtopProperties.getInstance().getProperty("BaanERP", "java.forms.dir", m_appletsDir);
        CacheDisposer disposer =
            new CacheDisposer(new File(path));

        // Every cached file whose name starts with the given session code is cleared.
        disposer.clear(new CacheDisposer.PrefixCacheFileFilter(a_fromSessionCode));
    }
}
