package com.branerix.webui.server.util;

/**
 * Escaping of values written to logs, HTML and HTTP headers.
 */
public final class StringUtils
{
    private StringUtils()
    {
    }

    /**
     * @return the value with CR and LF removed, so that it can go into an HTTP header; null stays null
     */
    public static String removeCRLF(String a_value)
    {
        // Only CR and LF are removed; other control characters pass through.
        return a_value == null ? null : a_value.replace("\r", "").replace("\n", "");
    }

    /**
     * @return the value with CR, LF and tab replaced by '_', so that a logged value cannot forge
     *         log lines; null stays null
     */
    public static String logSanitize(String a_value)
    {
        // Each character is replaced one for one, so the length is kept: "a\r\nb" becomes "a__b".
        return a_value == null ? null : a_value.replace('\r', '_').replace('\n', '_').replace('\t', '_');
    }

    /**
     * @return the value escaped for the content of an HTML element; null gives ""
     */
    public static String encodeHtmlContent(String a_value)
    {
        if (a_value == null)
            return "";
        // One pass over the input, so entities just produced are never escaped again: "<&>" gives
        // "&lt;&amp;&gt;".
        StringBuffer result = new StringBuffer(a_value.length());
        for (int i = 0; i < a_value.length(); i++)
        {
            char c = a_value.charAt(i);
            switch (c)
            {
                case '<': result.append("&lt;"); break;
                case '>': result.append("&gt;"); break;
                case '&': result.append("&amp;"); break;
                default: result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * @return the value escaped for a quoted HTML attribute value; null gives ""
     */
    public static String encodeHtmlAttribute(String a_value)
    {
        // Runs after encodeHtmlContent, so the '&' of the new entities is not escaped again:
        // "a\"b" gives "a&quot;b".
        return encodeHtmlContent(a_value).replace("\"", "&quot;").replace("'", "&#39;");
    }
}
