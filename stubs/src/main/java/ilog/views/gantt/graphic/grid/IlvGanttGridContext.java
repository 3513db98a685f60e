/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.graphic.grid;

import com.ibm.icu.util.ULocale;
import ilog.views.*;
import ilog.views.gantt.graphic.*;

/** What a grid renderer needs to know of the sheet it draws. */
public interface IlvGanttGridContext
{
  ULocale getULocale();
  IlvTransformer getTransformer();
  IlvTimeConverter getTimeConverter();
  int getVisibleGanttRowCount();
  IlvGanttRow getVisibleGanttRowAt(int index);
  IlvGanttRow getVisibleGanttRowAt(IlvPoint point);
}
