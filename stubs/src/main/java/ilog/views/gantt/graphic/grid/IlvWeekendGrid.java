/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.graphic.grid;

/** The default vertical grid: a line at each day. */
public class IlvWeekendGrid extends IlvVerticalGanttGrid
{
}
