/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.graphic;

import java.util.Date;

/** Converts times to horizontal units of the manager and back. */
public interface IlvTimeConverter
{
  Date DEFAULT_REFERENCE_TIME = new Date(0);
  double getUnits(Date time);
  Date getTime(double units);
  boolean isLinear();
}
