package ilog.views.gantt.property;

import java.text.ParseException;

/**
 * Interface to be implemented by classes representing properties of beans associated
 * with a gantt object and presented as String objects to the user.
 */
public interface IlvStringProperty
    extends IlvProperty
{
    /**
     * Returns the string value of the specified bean.
     * @param bean A bean associated with a gantt object.
     * @return The string value or <CODE>null</CODE> if the value cannot be
     * computed (for example if the bean is not associated with a gantt
     * object).
     */
    public String getValue(Object bean);
    /**
     * Sets the string value in the bean associated with a gantt object.
     * @param bean A bean associated with a gantt object.
     * @param value A string value.
     * @exception ParseException If a <CODE>String</CODE> value cannot be
     * parsed.
     */
    public void setValue(Object bean, String value) throws ParseException;
}
