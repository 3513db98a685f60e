package com.calravio.eboks.util;

public class GeneralUtil
{
    private static final String VERSION_LABEL = " version ";

    /**
     * get the Backend name from the given id
     * 
     * @param id a id of a node
     * @return the backend name
     */
    public static String getBackendViaID(String id)
    {
        // Remove '\' and '/' from beginning.
        id = getRealID(id);
        
        // The firstpart of the id is the backend.
        int slashpos = id.indexOf('/');
        // Without a '/', the whole id is the backend name.
        if (slashpos == -1)
        {
            slashpos = id.length();
        }
        return id.substring(0,slashpos);
    }

    /**
     * Return the nodeid without the backend in front.
     * 
     * @param id containing the backend
     * @return the node id without a backend
     */
    public static String getIDWithoutBackend(String id)
    {
        id = getRealID(id);
        // With no '/', indexOf returns -1, so the whole id is returned unchanged.
        return id.substring(id.indexOf('/')+1,id.length());
    }
    
    /**
     * Return the 'real' id (without prevailing '\' or '/').
     * And with a consistent slash always.
     * 
     * @param id with possibly prevailing '\' or '/'
     * @return the id without
     */
    public static String getRealID(String id)
    {
        // Remove '\' and '/' from beginning.
        if (id != null && id.length() > 0)
        {
            // Only one leading separator is removed; "//a" becomes "/a".
            if (id.charAt(0) == '/' || id.charAt(0) == '\\')
            {
                id = id.substring(1,id.length());
            }
            // Backslashes are replaced after the strip, so ids with either separator compare the
            // same.
            id = id.replace('\\','/');
        }
        return id;
    }

    /**
     * Appends " (backend version v)", e.g. "Sales" with "erp" and "7" gives "Sales (erp version
     * 7)"; an empty text gets no leading space.
     */
    public static String includeBackendAndVersion(String text, String backendName, String version)
    {
        // if not empty, give a space
        if(text.length() > 0)
        {
            text += " ";
        }
        return text + "(" + backendName + GeneralUtil.VERSION_LABEL + version + ")";
    }
    
    public static String excludeBackendAndVersion(String text)
    {
        // if no backend and/or version available
        int versionPos = text.indexOf(GeneralUtil.VERSION_LABEL);
        // Text without the label is returned as it is.
        if(versionPos == -1)
        {
            return text;
        }
        text = text.substring(0,versionPos);
        
        // The last '(' before the label opens the suffix; the character before it is the space
        // added by includeBackendAndVersion.
        int backendPos = text.lastIndexOf('(');
        // Without a '(' there is no suffix; the text before the label is returned.
        if(backendPos == -1)
        {
            return text;
        }
        
        // -1 to get rid of space; an empty name has no space before the '('
        return text.substring(0,Math.max(backendPos - 1, 0));
    }
    
    // put the "current" backend and version on the text
    public static String includeBackendAndVersion(String text, String id)
    {
        // Here id must already hold a "(backend version v)" suffix; the backend and version are
        // read from it.
        return includeBackendAndVersion(text, getIncludedBackend(id), getIncludedVersion(id));
    }
    
    public static boolean containsBackendAndVersion(String text)
    {
        int labelLength = text.lastIndexOf(GeneralUtil.VERSION_LABEL);
        if(labelLength != -1)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    public static String getIncludedBackend(String text)
    {
        // For "Sales (erp version 7)" this gives "erp": from after the last '(' up to the last
        // label.
        int backendStart = text.lastIndexOf('(')+1;
        int labelLength = text.lastIndexOf(GeneralUtil.VERSION_LABEL);
        return text.substring(backendStart,labelLength);
    }
    
    public static String getIncludedVersion(String text)
    {
        // For "Sales (erp version 7)" this gives "7". The -1 check below can never be true for
        // versionStart, because the label length is already added.
        int versionStart = text.lastIndexOf(GeneralUtil.VERSION_LABEL) + GeneralUtil.VERSION_LABEL.length();
        int versionEnd = text.lastIndexOf(')');
        // sanity
        if(versionStart == -1 || versionEnd == -1)
        {
            System.out.println(text);
            
        }
        return text.substring(versionStart,versionEnd);
    }
   
    /**
     * Trims, turns tabs and newlines into spaces, then collapses runs of spaces to one, e.g. "a \t
     * b" becomes "a b".
     */
    public static String fix(String node)
    {
       
        node = node.trim();
        node = node.replace('\t',' ');
        node = node.replace('\n',' ');
       
        String stripped = "";
        boolean spaces = false;
        for(int idx=0; idx<node.length(); idx++)
        {
            char cur = node.charAt(idx);
            
            // A space is kept only when the previous character was not a space.
            if( !(spaces == true && cur == ' ') )
            {
                stripped += cur;
            }
            spaces = ( cur == ' ' ? true : false );
        }
        return stripped;
    }
}
