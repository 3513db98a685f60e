/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.graphic.interactor;

import ilog.views.interactor.IlvSelectInteractor;

/** Drags a copy of a reservation to another resource row. */
public class IlvActivityGraphicDuplicateInteractor extends IlvActivityGraphicMoveInteractor
{
  public IlvActivityGraphicDuplicateInteractor(IlvSelectInteractor parent) { super(parent); }
}
