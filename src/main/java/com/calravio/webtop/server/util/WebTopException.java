package com.calravio.webtop.server.util;

import java.util.HashMap;
import java.util.Map;

public class WebTopException extends RuntimeException
implements IExceptionContainer
{

    /**
     * Fallback texts looked up when the resource manager returns the id unchanged; [n]
     * placeholders are filled by replaceArgs.
     */
    private static final Map<String, String> s_messages = new HashMap<String, String>();

    public static final int INFO = 1;
    public static final int GENERAL = 2;
    public static final int SESSION_FATAL = 3;
    public static final int WEBTOP_FATAL = 4;

    private String m_userMessage;
    private StringBuffer m_loggingInfo;
    private String m_additionalDetails;
    private int m_category;
    private Throwable m_throwable;
    private boolean m_doi18n;
    private String m_icon;
    private String[] m_args;

    public static WebTopException createInfoException(String a_userMessage, String a_additionalDetails, Throwable a_throwable, boolean a_doi18n)
    {
        return new WebTopException(INFO, a_userMessage, a_additionalDetails, a_throwable, a_doi18n);
    }

    public static WebTopException createGeneralException(String a_userMessage, String a_additionalDetails, Throwable a_throwable, boolean a_doi18n)
    {
        return new WebTopException(GENERAL, a_userMessage, a_additionalDetails, a_throwable, a_doi18n);
    }

    public static WebTopException createSessionFatalException(String a_userMessage, String a_additionalDetails, Throwable a_throwable, boolean a_doi18n)
    {
        return new WebTopException(SESSION_FATAL, a_userMessage, a_additionalDetails, a_throwable, a_doi18n);
    }

    public static WebTopException createWebtopFatalException(String a_userMessage, String a_additionalDetails, Throwable a_throwable, boolean a_doi18n)
    {
        return new WebTopException(WEBTOP_FATAL, a_userMessage, a_additionalDetails, a_throwable, a_doi18n);
    }

    private String m_language = null;

    static
    {
        /* fallback messages used when the resource manager does not know
         * a message id
         */
        s_messages.put("message.not.found", "Message with code \"[0]\" has not been found!");
        s_messages.put("message.test.1", "Errorcode {[0]} with args {[1]},{[2]} and {[3]} has occurred!");
        s_messages.put("message.test.2", "Errorcode {[0]} with args {[1]},{[a]} and {[3]} has occurred!");
        s_messages.put("message.test.3", "Errorcode {[0]} with args {[1]},{[2]} and {[6]} has occurred!");
        s_messages.put("message.test.4", "Errorcode {[0]} with args {[1]},{[2]} and {[3} has occurred!");
        s_messages.put("message.test.5", "Errorcode {[0]} with args {[1]},{[]} and {[3} has occurred!");
    }

    /**
     * Constructs a webtop exception of the given category, optionally wrapping
     * the exception that caused it.
     */
    protected WebTopException(int a_category, String a_userMessage, String a_additionalDetails, Throwable a_throwable, boolean a_doi18n)
    {
        m_category = a_category;
        m_userMessage = a_userMessage;
        m_additionalDetails = (a_additionalDetails != null ? a_additionalDetails : "");
        m_throwable = a_throwable;
        if (m_throwable != null)
        {
            // The " <= " marker is appended for any cause; only the details of a WebTopException
            // cause are chained after it.
            m_additionalDetails += " <= ";
            if (m_throwable instanceof WebTopException)
                m_additionalDetails += ((WebTopException)m_throwable).getDetails();
        }
        m_doi18n = a_doi18n;
        m_loggingInfo = new StringBuffer();

        // Only INFO gets the info icon; every other category value, including unknown ones, gets
        // the error icon.
        switch (m_category)
        {
        case INFO:
            m_icon = "info.gif";
            break;
        default:
            m_icon = "error.gif";
            break;
        }
    }


    /**
     * Returns the error message.
     * @return java.lang.String
     */
    public String getMessage()
    {
        // Precedence: the user message (translated when doi18n is set), then the cause's message
        // or toString, then the category text.
        String msg;
        if (m_userMessage == null)
        {
            Throwable t = getException();
            if (t != null)
            {
                msg = t.getMessage();
                if (msg == null)
                    msg = t.toString();
            }
            else
                msg = getCategoryMessage();
        }
        else
        {
            if(m_doi18n)
                msg = getResourceString(m_userMessage);
            else
                msg = m_userMessage;
        }

        return replaceArgs(msg, m_args);
    }

    public Throwable getException()
    {
        return m_throwable;
    }

    /**
     * Returns the category of this exception.
     * @return int
     */
    public final int getCategory()
    {
        // Reports the more severe of this category and the cause's category, checked recursively
        // through WebTopException causes; higher values are more severe.
        int category = m_category;
        Throwable t = getException();
        if (t != null)
        {
            if(t instanceof WebTopException)
                if (((WebTopException)t).getCategory() > category)
                    category = ((WebTopException)t).getCategory();
        }
        return category;
    }

    /**
     * Returns the message describing the category of this exception.
     * @return java.lang.String
     */
    public final String getCategoryMessage()
    {
        return getResourceString("webtop.error.category." + m_category);
    }

    /**
     * Translate the a_resourceId using the resource correspondent to
     * the language passed.
     * @param String the message id.
     * @return String the translated message.
     */
    protected String getResourceString(String a_resourceId)
    {
        String msg = ResourceManager.getMessage(m_language, a_resourceId);
        // The resource manager is taken to return the id itself when no message is found, which
        // triggers the fallback table.
        if (msg.equals(a_resourceId))
        {
            // the resource could not be not found in the resource manager, try our hardcoded test messages
            msg = s_messages.get(a_resourceId);
            if (msg == null)
            {
                msg = s_messages.get("message.not.found");
            }
        }
        return msg;
    }

    /**
     * Returns the stack trace of this exception.
     * @return java.lang.String
     */
    public String getDetailsMessage()
    {
        return ExceptionUtil.stackTraceFor(this);
    }

    //--------------------------------------------------
	// Get and Set Methods
	//--------------------------------------------------
    /**
     * Method to set the user language.
     * Warning: This is NOT thread safe!!
     * @param String the user language.
     */
    public final void setLanguage(String a_language)
    {
        m_language = a_language;
    }
/**
 * Returns the m_language.
 * @return String
 */
public final String getLanguage()
{
	return m_language;
}

/**
 * Sets the values to be replaced.
 * @param String[] the values to be replaced.
 */
public void setMessageArgs(String[] a_args)
{
    m_args = a_args;
}

/**
 * Returns the further details of this exception.
 * @return java.lang.String
 */
public String getDetails()
{
    return (m_additionalDetails != null ? m_additionalDetails : "");
}

/**
 * Returns the m_icon.
 * @return String
 */
public String getIcon()
{
    return m_icon;
}

/**
 * Sets the m_icon.
 */
public void setIcon(String a_icon)
{
    m_icon = a_icon;
}

/**
 * Get all logging information.
 * @return java.lang.String
 */
public final String getLoggingInfo()
{
    StringBuffer info = new StringBuffer(m_loggingInfo.toString());
    if (m_throwable != null)
    {
        info.append(": ");
        if (m_throwable instanceof WebTopException)
            info.append(((WebTopException)m_throwable).getLoggingInfo());
        else
            info.append(m_throwable.toString());
	}
    return info.toString();
}

/**
 * Add logging information.
 * @param a_loggingInfo any information which might be useful in logging.
 */
public final void addLoggingInfo(String a_loggingInfo)
{
    m_loggingInfo.append(a_loggingInfo);
}

public String getMessageId()
{
    if(m_doi18n)
        return m_userMessage;
    else
        return null;
}

/**
 * Replaces the literal text "[i]" with args[i], for example "[0]" becomes args[0]; a null element
 * in args makes String.replace throw.
 */
private String replaceArgs(String a_str, String[] a_args)
{
    String result = a_str;
    if (a_args != null)
    {
        for (int i = 0; i < a_args.length; i++)
        {

            String replace = "[" + i + "]";
            result = result.replace(replace, a_args[i]);
        }
    }

    return result.toString();
}

}
