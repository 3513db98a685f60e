package com.calravio.erp.server.formgen.baanerp.type;

/**
 * The <code>BuildArea</code> class defines different types of the build areas that are used by BaanERP to construct
 * different types of the controls.
 *
 *
 */
public enum BuildArea
{
    /**
     * Only the constant names are shown; any mapping to ERP values lives with the code that uses
     * them.
     */
    REGULAR, VIEW, INDEXVIEW, INDEXGRID;
}
