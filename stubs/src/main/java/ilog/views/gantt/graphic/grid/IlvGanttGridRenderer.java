/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.graphic.grid;

import java.awt.Graphics;

public interface IlvGanttGridRenderer
{
  void draw(Graphics g, IlvGanttGridContext context);
}
