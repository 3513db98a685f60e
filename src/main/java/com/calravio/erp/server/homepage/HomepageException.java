package com.calravio.erp.server.homepage;

import java.util.HashMap;
import java.util.Map;

/**
 * <code>HomepageException</code> indicates that there is a problem with Homepage.
 *
 * <p/>
 * Description:  Homepage
 * <p/>
 *
 */
public class HomepageException extends Exception
{
    /** Current status value - defaults to no error */
    private int m_status = 0;
    
    /**
     * Negative codes are used; the value 0 means no error was given.
     */
    public static final int ERROR_MISSING_PACKAGE_VRC = -11; // Missing package VRC
    public static final int ERROR_MISSING_MODULE = -12; // No Module
    public static final int ERROR_OWNERSHIP = -13; // Object does not belong to homepage
    public static final int ERROR_EXISTS = -21; // Object exists
    public static final int ERROR_PATH_NOT_FOUND = -31; // Path not found
    public static final int ERROR_READ_SOURCE = -32; // Error reading original source
    public static final int ERROR_CREATE_FILE = -33; // Error creating file

    public static final int ERROR_PARAMETER =  -100; // Missing or wrong parameter

    public static final int ERROR_STORE = -101; // Storing or creating archive failed
    public static final int ERROR_UNSUPPORTED = -102; // Unsupported operation, not implemented
    public static final int ERROR_PARSE = -103; // When parsing XML happens
    public static final int ERROR_IO = -104; // Error on IO operation
    public static final int ERROR_EXECUTING_ERP_FUNCTION = -105;
    public static final int ERROR_FILENAME_FORMAT = -106; // Wrong format in filename
    public static final int ERROR_PROGRAMMING = -107;
    public static final int ERROR_NO_HOMEPAGE = -108; // Couldn't find a specified homepage 
    public static final int ERROR_NO_ARCHIVE = -109; // Couldn't find a specified archive 
    public static final int ERROR_USER_OR_PROFILE = -110; // Couldn't find a specified user or profile
    public static final int ERROR_CONFIG = -111; // Couldn't find that configuration in the WebtopProperties.XML file
    public static final int ERROR_INPUTFILE_FORMAT = -112; // Wrong format in inputfile
    public static final int ERROR_CONNECTION = -113;

    /**
     * Codes not in this map, such as 0, show only the plain message.
     */
    private static Map<Integer, String> m_statusMap = new HashMap<Integer, String>();

    static
    {
        m_statusMap.put(ERROR_MISSING_PACKAGE_VRC, "ERROR_MISSING_PACKAGE_VRC");
        m_statusMap.put(ERROR_MISSING_MODULE, "ERROR_MISSING_MODULE");
        m_statusMap.put(ERROR_OWNERSHIP, "ERROR_OWNERSHIP");
        m_statusMap.put(ERROR_EXISTS, "ERROR_EXISTS");
        m_statusMap.put(ERROR_PATH_NOT_FOUND, "ERROR_PATH_NOT_FOUND");
        m_statusMap.put(ERROR_READ_SOURCE, "ERROR_READ_SOURCE");
        m_statusMap.put(ERROR_CREATE_FILE, "ERROR_CREATE_FILE");

        // Several printed names differ from the constant names, so search logs by the mapped text.
        m_statusMap.put(ERROR_PARAMETER, "ERROR_MISSING_OR_WRONG_PARAMETER");
        m_statusMap.put(ERROR_STORE, "ERROR_STORING_ARCHIVE");
        m_statusMap.put(ERROR_UNSUPPORTED, "ERROR_STORAGE_UNSUPPORTED");
        m_statusMap.put(ERROR_PARSE, "ERROR_PARSING_XML");
        m_statusMap.put(ERROR_IO, "ERROR_IO_OPERATION");
        m_statusMap.put(ERROR_EXECUTING_ERP_FUNCTION, "ERROR_EXECUTING_ERP_FUNCTION");
        m_statusMap.put(ERROR_FILENAME_FORMAT, "ERROR_FILENAME_FORMAT");
        m_statusMap.put(ERROR_PROGRAMMING, "ERROR_GENERAL_PROGRAMMING");
        m_statusMap.put(ERROR_NO_HOMEPAGE, "ERROR_MISSING_HOMEPAGE");
        m_statusMap.put(ERROR_NO_ARCHIVE, "ERROR_MISSING_ARCHIVE");
        m_statusMap.put(ERROR_USER_OR_PROFILE, "ERROR_MISSING_USER_OR_PROFILE");
        m_statusMap.put(ERROR_CONFIG, "ERROR_CONFIG");
        m_statusMap.put(ERROR_INPUTFILE_FORMAT, "ERROR_INPUTFILE_FORMAT");
        m_statusMap.put(ERROR_CONNECTION, "ERROR_CONNECTION");
    }


    /**
     * Constructs a <code>HomepageException</code> with no detail message. A detail message is a
     * String that describes this particular exception.
     */
    public HomepageException(int a_status)
    {
        super();
        m_status = a_status;
    }


    /**
     * Constructs a <code>HomepageException</code> with the specified detail message. A detail
     * message is a String that describes this particular exception.
     *
     * @param a_message    the String that contains a detailed message
     * @param a_cause      the Throwable that caused this exception
     */
    public HomepageException(String a_message, Throwable a_cause, int a_status)
    {
        super(a_message, a_cause);
        m_status = a_status;
    }


    /**
     * Constructs a <code>HomepageException</code> with the specified detail message. A detail message is
     * a String that describes this particular exception.
     *
     * @param a_message the String that contains a detailed message
     */
    public HomepageException(String a_message, int a_status)
    {
        super(a_message);
        m_status = a_status;
    }


    /**
     * Constructs a <code>HomepageException</code> with the specified Throwable. A detail message is
     * a String that describes this particular exception.
     *
     * @param a_cause      the Throwable that caused this exception
     */
    public HomepageException(Throwable a_cause, int a_status)
    {
        super(a_cause);
        m_status = a_status;
    }


    /**
     * Returns the current status type that this exception refers to.
     *  
     * @return Returns the integer value of the status 
     */
    public final int getStatus()
    {
        return m_status;
    }

    
    @Override
    public String getMessage()
    {
        // With a code but no message the output ends with " --- null".
        return m_statusMap.get(m_status) != null ? m_statusMap.get(m_status) + " --- " + super.getMessage() : super.getMessage();
    }
}
