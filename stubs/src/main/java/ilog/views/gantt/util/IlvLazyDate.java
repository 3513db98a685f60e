/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.util;

import java.util.Date;

/** A date set once from the data; frozen after it was read through getTime. */
public class IlvLazyDate extends Date
{
  private boolean frozen;
  public IlvLazyDate() { super(0); }
  public boolean isFrozen() { return frozen; }
  public void setValue(Date d) { if (!frozen) super.setTime(d.getTime()); }
  public long getTime() { frozen = true; return super.getTime(); }
}
