package ilog.views.gantt.property;

import java.util.Date;

/**
 * Interface to be implemented by classes representing properties of a
 * gantt object whose value is a date.
 */
public interface IlvTimeProperty
    extends IlvProperty
{
    /**
     * Returns the <CODE>Date</CODE> value of the specified bean.
     * @param bean A bean associated with a gantt object.
     * @return The object's property value as a <CODE>Date</CODE> or
     * <CODE>null</CODE> if the property is not set or can not be computed.
     */
    public Date getValue(Object bean);
    /**
     * Sets the <CODE>Date</CODE> value of the specified bean.
     * @param bean A bean associated with a gantt object.
     * @param value The property value to be set as a <CODE>Date</CODE>.
     */
    public void setValue(Object bean, Object value);
}
