/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.util.convert;

import java.beans.*;

/** Converts a value to a type: through the type's property editor when the value is a text. */
public final class IlvConvert
{
  private IlvConvert() { }
  public static Object convert(Object value, Class type) throws IlvConvertException
  {
    if (value == null || type.isInstance(value)) return value;
    if (type == String.class) return value.toString();
    PropertyEditor pe = PropertyEditorManager.findEditor(type);
    if (pe == null) throw new IlvConvertException("Cannot convert " + value + " to " + type.getName());
    try { pe.setAsText(value.toString()); }
    catch (IllegalArgumentException e) { throw new IlvConvertException(e.getMessage()); }
    return pe.getValue();
  }
}
