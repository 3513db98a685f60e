/*
 * Defines the fixed set of form-field control types, each constant passing its Baan constant name
 * to BaanEnumeratedType, plus a BaanInfo holder tying this class to the "ttadv.ctrl" domain;
 * elsewhere in the package such holders turn a string read from form XML into the matching
 * constant through baanValue.
 */
package com.calravio.erp.server.formgen.baanerp;

/**
 * Form Field Control Type
 */
class ControlType extends BaanEnumeratedType {

    /**
     * The constructor is private, so these ten constants are the only ControlType instances;
     * UNDEFINED is the one built from an empty name.
     */
    static final ControlType UNDEFINED          =   new ControlType("");
    static final ControlType EDITBOX            =   new ControlType("normal.string");
    static final ControlType LISTBOX            =   new ControlType("listbox");
    static final ControlType LISTBOX_STRING     =   new ControlType("listbox.string");
    static final ControlType CHECKBOX           =   new ControlType("checkbox");
    static final ControlType LABELONLY          =   new ControlType("label.only");
    static final ControlType OPTIONSET          =   new ControlType("optionset");
    static final ControlType COMBOBOX           =   new ControlType("combobox.string");
    static final ControlType PICTURE            =   new ControlType("picture");
    static final ControlType TEXTAREA           =   new ControlType("textarea");

    /**
     * Baan Information field holder
     */
    static final BaanInfo info = new BaanInfo(ControlType.class, "ttadv.ctrl");

    // Private constructor so no extended classes
    private ControlType(String a_constantName)
    {
        super(a_constantName);
    }
}
