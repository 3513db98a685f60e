/*
 * Defines a fixed set of shared DomainType constants, each created once when the class loads by
 * passing a lowercase name string to the BaanEnumeratedType constructor, plus one static BaanInfo
 * built from this class and a string key.
 */
package com.calravio.erp.server.formgen.baanerp;

/**
 * Instance of DomainType represents different Baan server data type formats.
 */
class DomainType extends BaanEnumeratedType {
    static final DomainType DT_NODATA = new DomainType("no_data");
    static final DomainType DT_UBYTE8 = new DomainType("byte");
    static final DomainType DT_INTEGER16 = new DomainType("integer");
    static final DomainType DT_LONG32 = new DomainType("long");
    static final DomainType DT_FLOAT32 = new DomainType("float");
    static final DomainType DT_DOUBLE64 = new DomainType("double");
    static final DomainType DT_STRING = new DomainType("string");
    static final DomainType DT_STRING_MB = new DomainType("string.mb");
    static final DomainType DT_ENUMERATED = new DomainType("enumerated");
    static final DomainType DT_DATE = new DomainType("date");
    static final DomainType DT_TEXT = new DomainType("text");
    static final DomainType DT_UTCDATE = new DomainType("utc_date");
    static final DomainType DT_SET = new DomainType("set");
    /**
     * Declared after all the constants, so Java's textual static initialization order builds it
     * only once every constant above exists.
     */
    static final BaanInfo info = new BaanInfo(DomainType.class, "ttadv.type");
    
    /**
     * @param name
     */
    DomainType(String name) {
        // Passes the name to the superclass unchanged.
        super(name);
    }
}
