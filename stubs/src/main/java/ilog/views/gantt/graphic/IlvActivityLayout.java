/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.graphic;

/** Places the activity graphics of a row. */
public interface IlvActivityLayout
{
  void arrange(IlvGanttRow row, IlvActivityGraphic[] graphics);
  void arrange(IlvGanttRow row, IlvActivityGraphic graphic);
}
