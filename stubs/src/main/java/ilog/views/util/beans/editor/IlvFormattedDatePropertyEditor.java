/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.util.beans.editor;

import java.beans.PropertyEditorSupport;
import java.text.*;
import java.util.*;

/** Edits a Date as text in a date format. */
public class IlvFormattedDatePropertyEditor extends PropertyEditorSupport
{
  private DateFormat format = DateFormat.getDateTimeInstance();
  private Locale locale = Locale.getDefault();
  public void setFormat(DateFormat f) { format = f; }
  public DateFormat getFormat() { return format; }
  public void setLocale(Locale l) { locale = l; }
  public Locale getLocale() { return locale; }
  public String getAsText() { Object v = getValue(); return v == null ? "" : format.format((Date) v); }
  public void setAsText(String text)
  {
    try { setValue(text == null || text.length() == 0 ? null : format.parse(text)); }
    catch (ParseException e) { throw new IllegalArgumentException(text, e); }
  }
}
