/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt;

import ilog.views.gantt.event.*;

public interface IlvVerticalScrollable
{
  int getMaxVerticalPosition();
  void setMaxVerticalPosition(int max);
  int getVerticalPosition();
  void setVerticalPosition(int position);
  int getVerticalExtent();
  void setVerticalExtent(int extent);
  void addVerticalScrollListener(VerticalScrollListener l);
  void removeVerticalScrollListener(VerticalScrollListener l);
}
