package com.calravio.erp.server.formgen.baanerp.type;

/**
 * The <code>ActivationType</code> class define static final activation types information that mapped to BaanERP values.
 *
 *
 */
public enum ActivationType
{
    UNDEFINED, SESSION, MENU, SUBMENU, FUNCTION, BUSINESS_METHOD;

    /** Value's prefix. */
    private static final String s_prefix = "ttadv.otyp.";

    /**
     * Gets ERP value as ActivationType object.
     *    
     * @param a_erpValue    ERP value    
     * 
     * @return ActivationType object
     */
    public static final ActivationType getActivationType(final String a_erpValue)
    {
        ActivationType activationType = UNDEFINED;

        // A null value throws NullPointerException; anything without the prefix is UNDEFINED.
        if (a_erpValue.startsWith(s_prefix))
        {
            try
            {
                // Only the text after the prefix is matched, case-insensitively, against the
                // constant names, so "ttadv.otyp.session" gives SESSION.
                activationType = ActivationType.valueOf(a_erpValue.substring(s_prefix.length()).toUpperCase());
            }
            catch (IllegalArgumentException e)
            {
                return UNDEFINED;
            }
        }
        return activationType;
    }
}
