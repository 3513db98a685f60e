package com.calravio.erp.server.formgen.baanerp.type;

/**
 * Helper class to define different types of representation of the BaanERP field.
 *
 *
 */
public enum Representation
{
    /**
     * No ERP prefix or parser is defined here, so these names are matched only in code that refers
     * to them.
     */
    DETAIL, OVERVIEW, ZOOM, SATELLITE;
}
