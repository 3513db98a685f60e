package com.calravio.erp.server.formgen.baanerp.type;

import java.util.HashMap;
import java.util.Map;

/**
 * The static <code>ControlType</code> class define control types that mapped to the values specific to BaanERP.
 *
 *
 */
public enum ControlType
{
    EDITBOX, LISTBOX, LISTBOX_STRING, CHECKBOX, LABELONLY, OPTIONSET, COMBOBOX, PICTURE, TEXTAREA;

    /** Values prefix. */
    private static final String s_prefix = "ttadv.ctrl.";

    /** String to enum map. */
    private static final Map<String, ControlType> s_stringToEnum = new HashMap<String, ControlType>();

    /**
     * Keys are the ERP suffixes after the prefix and are matched exactly and case-sensitively,
     * unlike the valueOf lookups in the other types.
     */
    static
    {
        // The key is spelled "nomal.string" and is matched exactly as written, so "normal.string"
        // falls back to EDITBOX anyway.
        s_stringToEnum.put("nomal.string", EDITBOX);
        s_stringToEnum.put("listbox", LISTBOX);
        s_stringToEnum.put("listbox.string", LISTBOX_STRING);
        s_stringToEnum.put("checkbox", CHECKBOX);
        s_stringToEnum.put("label.only", LABELONLY);
        s_stringToEnum.put("optionset", OPTIONSET);
        s_stringToEnum.put("combobox.string", COMBOBOX);
        s_stringToEnum.put("picture", PICTURE);
        s_stringToEnum.put("textarea", TEXTAREA);
    }

    /**
     * Gets ERP value as ControlType object. Default is EDITBOX.
     *
     * @param a_erpValue    ERP value
     *
     * @return ControlType object
     */
    public static final ControlType getControlType(final String a_erpValue)
    {
        ControlType controlType = null;

        // A null value throws NullPointerException here.
        if (a_erpValue.startsWith(s_prefix))
        {
            controlType = s_stringToEnum.get(a_erpValue.substring(s_prefix.length()));
        }
        // Both an unknown suffix and a missing prefix give EDITBOX, so this never returns null.
        return controlType != null ? controlType : EDITBOX;
    }
}
