package com.calravio.erp.server.formgen.baanerp.type;

/**
 * The <code>AMPMFormatType</code> enum provides the possible AM/PM format positions
 * mapped to BaanERP values.
 * <p/>
 * Possible Values:<br/>
 * NO, BEFORE, AFTER;
 */
public enum AMPMFormatType
{
    NO, BEFORE, AFTER;

    /** Value's prefix. */
    private static final String s_prefix = "ttapfm.";

    /**
     * Gets ERP value as AMPMFormatType object.
     *
     * @param a_erpValue    ERP value
     *
     * @return AMPMFormatType object
     */
    public static final AMPMFormatType parse(final String a_erpValue)
    {
        AMPMFormatType type = NO;

        // Values without the prefix stay NO; a null value throws NullPointerException here.
        if (a_erpValue.startsWith(s_prefix))
        {
            try
            {
                // The suffix is upper-cased before lookup, so "ttapfm.before" and "ttapfm.BEFORE"
                // both give BEFORE; an unknown suffix falls back to NO.
                type = AMPMFormatType.valueOf(a_erpValue.substring(s_prefix.length()).toUpperCase());
            }
            catch (IllegalArgumentException e)
            {
                // Impossible value - set something sane as default.
                return NO;
            }
        }
        return type;
    }
}
