/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.graphic.interactor;

import ilog.views.*;
import ilog.views.gantt.graphic.IlvActivityGraphic;

/** An activity selection that may let some time columns be edited by handles. */
public class IlvActivityGraphicSelection extends IlvActivitySelection
{
  private final String[] columns;
  public IlvActivityGraphicSelection(IlvActivityGraphic g, String[] columns) { super(g); this.columns = columns; }
  public String[] getSelectedColumns() { return columns; }
}
