/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.util.swing;

import java.awt.event.InputEvent;

public final class IlvEventUtil
{
  private IlvEventUtil() { }
  /** Turns old-style modifier masks (SHIFT_MASK...) into their extended (..._DOWN_MASK) form. */
  public static int convertModifiersMask(int mask)
  {
    int m = mask;
    if ((mask & InputEvent.SHIFT_MASK) != 0) m |= InputEvent.SHIFT_DOWN_MASK;
    if ((mask & InputEvent.CTRL_MASK) != 0) m |= InputEvent.CTRL_DOWN_MASK;
    if ((mask & InputEvent.META_MASK) != 0) m |= InputEvent.META_DOWN_MASK;
    if ((mask & InputEvent.ALT_MASK) != 0) m |= InputEvent.ALT_DOWN_MASK;
    if ((mask & InputEvent.BUTTON1_MASK) != 0) m |= InputEvent.BUTTON1_DOWN_MASK;
    return m;
  }
}
