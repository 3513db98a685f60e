/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.*;
import java.util.*;

public class VerticalScrollEvent extends EventObject
{
  private final int value;
  public VerticalScrollEvent(Object source, int value) { super(source); this.value = value; }
  public int getValue() { return value; }
}
