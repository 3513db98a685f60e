package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.EnumeratedSet;
import com.calravio.webtop.util.EnumeratedType;

/**
 * Data type whose values form an EnumeratedSet. Each value is typed by the inner data type.
 */
public class WFEnumerate extends WFDataType {
    private EnumeratedSet m_enumType;

    public static class Option extends EnumeratedType {
        public static final Option NO_BLANK_OPTION = new Option("noBlankOption");
        public static final Option HAS_BLANK_OPTION = new Option("hasBlankOption");

        private Option(String a_constantName) {
            super(a_constantName);
        }

        public final static Info info = new Info(Option.class);
    }

    /**
     * Constructor for the WFEnumerate object, without a blank option.
     * 
     * @param a_wfDataType
     *            Data type of the enumerated values
     */
    public WFEnumerate(WFDataType a_wfDataType) {
        this(a_wfDataType, Option.NO_BLANK_OPTION);
    }

    /**
     * Constructor for the WFEnumerate object
     * 
     * @param a_wfDataType
     *            Data type of the enumerated values
     * @param a_option
     *            Whether a blank option is added
     */
    public WFEnumerate(WFDataType a_wfDataType, Option a_option) {
        // The EnumeratedSet created here is also kept as m_enumType so that values can be added to
        // it later. Its value type is taken from a_wfDataType.
        super(new EnumeratedSet());

        m_enumType = (EnumeratedSet) getDataType();
        m_enumType.setDataType(a_wfDataType.getDataType());

        // With HAS_BLANK_OPTION, the value "0" with an empty description is added before any other
        // value, so it always comes first in the set.
        if (a_option.equals(Option.HAS_BLANK_OPTION)) {
            creaddWFEnumValue("0", "");
        }
    }

    /**
     * Marks the data type of the enum as mandatory.
     * 
     */
    @Override
    public void setMandatory() {
        m_enumType.getDataType().setMandatory(true);
    }

    /**
     * Tells whether the data type of the enum is mandatory.
     * 
     * @return The mandatory value
     */
    public boolean getMandatory() {
        // Reads the flag from the inner data type, which is the same object that setMandatory
        // changes.
        return m_enumType.getDataType().isMandatory();
    }
    
    /**
     * Creates and adds an empty enum value.
     * 
     * @return The created WFEnumValue
     */
    public WFEnumValue creaddWFEnumValue() {
        return creaddWFEnumValue(null, null, null);
    }

    /**
     * Creates and adds an enum value.
     * 
     * @param a_value
     *            Value of the enum value
     * @param a_description
     *            Description of the enum value
     * @return The created WFEnumValue
     */
    public WFEnumValue creaddWFEnumValue(String a_value, String a_description) {
        return creaddWFEnumValue(a_value, a_description, null);
    }

    /**
     * Creates and adds an enum value.
     * 
     * @param a_value
     *            Value of the enum value
     * @param a_description
     *            Description of the enum value
     * @param a_type
     *            Type of the enum value
     * @return The created WFEnumValue
     */
    public WFEnumValue creaddWFEnumValue(String a_value, String a_description, String a_type) {
        // Values are appended in call order. Nothing here checks for duplicate values, and null
        // arguments are passed through unchanged.
        WFEnumValue wfEnumValue = new WFEnumValue(a_value, a_description, a_type);

        addEnumValue(wfEnumValue);

        return wfEnumValue;
    }

    private void addEnumValue(WFEnumValue a_wfEnumValue) {
        m_enumType.addValue(a_wfEnumValue.getFOMValue());
    }
    
    /**
     * Tells whether the drop-down list allows multiple selection or only
     * single selection.
     * 
     * @param select
     *            True if multiple selection is allowed, false if only single
     *            selection is allowed.
     */
    public void setMultiSelect(boolean select) {
        m_enumType.setMultiSelect(select);
    }
}
