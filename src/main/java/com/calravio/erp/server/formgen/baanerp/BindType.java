package com.calravio.erp.server.formgen.baanerp;

/**
 * abstraction of basic Baan bind types, uses BaanInfo in order to
 * allow use of baanValue() and systemValue() to deal with Baan string
 * values in data
 */
class BindType extends BaanEnumeratedType {

    static final BindType FORM = new BindType("form");

    static final BindType GROUP = new BindType("group");

    static final BindType FIELD = new BindType("field");

    // Printer
    static final BindType PRINT = new BindType("print");

    // Printer Group
    static final BindType PRINT_GROUP = new BindType("print group");

    /**
     * Maps between the Baan domain "ttadv.btyp" and the constants above, so baanValue() can turn a
     * string read from the form definition into one of them.
     */
    static final BaanInfo info = new BaanInfo(BindType.class,"ttadv.btyp");

    private BindType(String systemValue) {
        super(systemValue);
    }
}
