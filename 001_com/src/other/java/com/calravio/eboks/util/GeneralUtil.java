package com.calravio.eboks.util;

public class GeneralUtil {
    private static final String VERSION_LABEL = " version ";

    /**
     * @param a_ID The ID which can be prepended with a backend symbol,
     * which is the first part of the ID, followed by a slash '/'
     *
     * @return Returns the part of the ID before the first slash, or the whole ID if there is none.
     */
    public static String getBackendViaID( String a_ID ) {
        // A leading slash or backslash is dropped first, so "/ln6/x" gives "ln6", and an ID
        // without a slash is returned whole; a null ID throws here.
        String realID = getRealID( a_ID );
        int index = realID.indexOf( '/' );
        if( index == -1 ){
            index = realID.length();
        }
        return realID.substring( 0, index );
    }

    /**
     * @param a_ID The ID which can contain a backend symbol, which is the first
     * part of the ID, followed by a slash '/'
     *
     * @return Returns the part of the ID after the first slash.
     */
    public static String getIDWithoutBackend( String a_ID ) {
        String realID = getRealID( a_ID );
        int index = realID.indexOf( '/' );
        // With no slash indexOf gives -1, so index + 1 is 0 and the whole ID comes back.
        return realID.substring( index + 1, realID.length() );
    }

    public static String getRealID( String a_ID ){
        if( a_ID != null && a_ID.length() > 0 ){
            // Only one leading separator is removed; "//a" becomes "/a". Backslashes are then
            // turned into slashes so both separators split the same way.
            if( a_ID.charAt( 0 ) == '/' || a_ID.charAt( 0 ) == '\\' ){
                a_ID = a_ID.substring( 1, a_ID.length() );
            }
            a_ID = a_ID.replace( '\\', '/' );
        }
        return a_ID;
    }

    /**
     * @param version may be null
     */
    public static String includeBackendAndVersion( String s, String backend, String version ) {
        if( s.length() > 0 )
            s += " ";
        // Produces e.g. "Item (ln6 version 7.1)"; an empty s gets no leading space, and a null
        // version is written as "null".
        return s + "(" + backend + VERSION_LABEL + version + ")";
    }

    public static String excludeBackendAndVersion( String s ) {
        int index = s.indexOf( VERSION_LABEL );
        if( index== -1 ) {
            return s;
        }

        s = s.substring( 0, index );
        // The -1 also drops the space that includeBackendAndVersion put before "(", so "Item (ln6
        // version 7.1)" gives "Item". An empty s has no such space, so the result is then an
        // empty string.
        int parenIndex = s.lastIndexOf( '(' );
        if( parenIndex == -1 ) {
            return s;
        }
        s = s.substring( 0, parenIndex == 0 ? 0 : parenIndex - 1 );
        return s;
    }

    public static String includeBackendAndVersion( String s, String s2 ) {
        String backend = getIncludedBackend( s2 );
        String version = getIncludedVersion( s2 );
        return includeBackendAndVersion( s, backend, version );
    }

    public static boolean containsBackendAndVersion( String s ) {
        int index = s.lastIndexOf( VERSION_LABEL );
        return index != -1;
    }

    public static String getIncludedBackend( String s ) {
        int index1 = s.lastIndexOf( '(' ) + 1;
        int index2 = s.lastIndexOf( VERSION_LABEL );
        return s.substring( index1, index2 );
    }

    public static String getIncludedVersion( String s ) {
        // Adding the label length means index1 is never -1 here, so the check below only catches a
        // missing ")".
        int index1 = s.lastIndexOf( VERSION_LABEL ) + VERSION_LABEL.length();
        int index2 = s.lastIndexOf( ')' );
        if( index1 == -1 || index2 == -1 ){
            System.out.println( s );
        }
        return s.substring( index1, index2 );
    }

    /**
    * Trims a string and replaces all tabs and line-endings with spaces
    * and makes sure that there is only one space where this replacement causes
    * a sequence of spaces.
    *
    * @return The fixed string
    */
    public static String fix(String a_string)
    {
        a_string = a_string.trim();
        a_string = a_string.replace( '\t', ' ' );
        a_string = a_string.replace( '\n', ' ' );

        String fixedString = "";
        boolean prevIsSpace = false;
        for (int i = 0; i < a_string.length(); i++)
        {
            char c = a_string.charAt(i);
            // A space is kept only when the previous character was not a space, so runs of spaces
            // collapse to one; "\r" is not replaced.
            if (!prevIsSpace || c != ' ')
                fixedString += c;
            prevIsSpace = c == ' ';
        }

        return fixedString;
    }
}
