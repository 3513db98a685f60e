/*
 * Keeps a Gantt sheet's constraint links in step with the constraints of the configured model.
 * Insert, remove and property events are turned into graphic creation, removal or update. Creation
 * goes through the sheet's factory and its layer policy, and a link is made only when both
 * activities already have graphics. addConstraintGraphics(IlvActivityGraphic) fills in links for
 * an activity whose graphic appears later. A configuration must be set through
 * setExpandableGanttConfigurationImpl before the model-based methods can work.
 */
package ilog.views.gantt.graphic;

import ilog.views.IlvManager;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvGanttConfiguration;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.event.ConstraintEvent;
import ilog.views.gantt.event.ConstraintInsertedEvent;
import ilog.views.gantt.event.ConstraintListener;
import ilog.views.gantt.event.ConstraintPropertyEvent;
import ilog.views.gantt.event.ConstraintRemovedEvent;
import ilog.views.gantt.event.GanttModelChangedEvent;

import java.util.Iterator;

class IlvConstraintGraphicLayerExpandableAdapter
  implements ConstraintListener
{
  private IlvGanttSheet ganttSheet;
  /**
   * Null until setExpandableGanttConfigurationImpl is called, which leaves getGanttModel null too.
   */
  private IlvGanttConfiguration configuration;
  
  public IlvConstraintGraphicLayerExpandableAdapter(IlvGanttSheet ganttSheet)
  {
    this.ganttSheet = ganttSheet;
  }
  
  private IlvGanttConfiguration getConfiguration()
  {
    return this.configuration;
  }
  
  private IlvGanttModel getGanttModel()
  {
    IlvGanttConfiguration configuration = getConfiguration();
    return configuration == null ? null : configuration.getGanttModel();
  }
  
  private IlvGanttSheet getGanttSheet()
  {
    return this.ganttSheet;
  }
  
  private IlvActivityGraphicLayer getActivityGraphicLayer()
  {
    return getGanttSheet().getActivityGraphicLayer();
  }
  
  private IlvConstraintGraphicLayer getConstraintGraphicLayer()
  {
    return getGanttSheet().getConstraintGraphicLayer();
  }
  
  private IlvManager getManager()
  {
    return getGanttSheet().getManager();
  }
  
  private IlvActivityGraphic findActivityGraphic(IlvActivity activity)
  {
    IlvActivityGraphicLayer layer = getActivityGraphicLayer();
    return layer != null ? layer.getActivityGraphic(activity) : null;
  }
  
  public void setExpandableGanttConfigurationImpl(IlvGanttConfiguration configuration)
  {
    // Before switching, detaches from the old configuration and clears the links built for its
    // model.
    if (this.configuration != null)
    {
      this.configuration.removeListener(this);
      removeConstraintGraphics(getGanttModel());
    }
    this.configuration = configuration;
    if (this.configuration != null) {
      this.configuration.addConstraintListener(this);
    }
  }
  
  public void ganttModelChanged(GanttModelChangedEvent event)
  {
    // Reacts only to a real model change, and only clears the links of the old model; it adds none
    // for the new one.
    if (!event.isChangedEvent()) {
      return;
    }
    removeConstraintGraphics(event.getOldGanttModel());
  }
  
  public void constraintChanged(ConstraintEvent event)
  {
    if ((event instanceof ConstraintInsertedEvent))
    {
      addConstraintGraphic(event.getConstraint());
    }
    else if ((event instanceof ConstraintRemovedEvent))
    {
      // No graphic means none was drawn for this constraint, so there is nothing to remove.
      IlvConstraintGraphic graphic = getGanttSheet().getConstraintGraphic(event.getConstraint());
      if (graphic != null) {
        removeConstraintGraphic(graphic);
      }
    }
    else if (((event instanceof ConstraintPropertyEvent)) && (((ConstraintPropertyEvent)event).isChangedEvent()))
    {
      IlvConstraintGraphic graphic = getGanttSheet().getConstraintGraphic(event.getConstraint());
      if (graphic != null) {
        // The manager is redrawn even when no graphic matched the constraint.
        getGanttSheet().getConstraintGraphicLayerPolicy().updateConstraintGraphic(graphic, (ConstraintPropertyEvent)event);
      }
      getManager().reDraw();
    }
  }
  
  private void removeConstraintGraphic(IlvConstraintGraphic graphic)
  {
    // Removes the graphic through the manager directly, not through the layer policy.
    getGanttSheet().getManager().removeObject(graphic, true);
  }
  
  final void addConstraintGraphics(IlvGanttModel model)
  {
    if (model == null) {
      return;
    }
    Iterator iterator = model.constraintIterator();
    while (iterator.hasNext())
    {
      IlvConstraint constraint = (IlvConstraint)iterator.next();
      addConstraintGraphic(constraint);
    }
  }
  
  final void removeConstraintGraphics(IlvGanttModel model)
  {
    if (model == null) {
      return;
    }
    // The model is only checked for null; the policy then clears every constraint link, whichever
    // model it came from.
    getGanttSheet().getConstraintGraphicLayerPolicy().removeAllConstraintGraphics();
  }
  
  /**
   * Requires a configuration with a model and an activity layer. Constraints that already have a
   * graphic are skipped, so a second call adds nothing. A constraint from an activity to itself is
   * added by the first loop and skipped by the second.
   */
  final void addConstraintGraphics(IlvActivityGraphic activityGraphic)
  {
    IlvActivity activity = activityGraphic.getActivity();
    IlvGanttModel model = getGanttModel();
    IlvActivityGraphicLayer layer = getActivityGraphicLayer();
    Iterator iterator = model.constraintIteratorFromActivity(activity);
    while (iterator.hasNext())
    {
      IlvConstraint constraint = (IlvConstraint)iterator.next();
      if (getGanttSheet().getConstraintGraphic(constraint) == null)
      {
        IlvActivityGraphic otherGraphic = layer.getActivityGraphic(constraint.getToActivity());
        if (otherGraphic != null) {
          addConstraintGraphic(activityGraphic, otherGraphic, constraint);
        }
      }
    }
    iterator = model.constraintIteratorToActivity(activity);
    while (iterator.hasNext())
    {
      IlvConstraint constraint = (IlvConstraint)iterator.next();
      if (getGanttSheet().getConstraintGraphic(constraint) == null)
      {
        IlvActivityGraphic otherGraphic = layer.getActivityGraphic(constraint.getFromActivity());
        if (otherGraphic != null) {
          addConstraintGraphic(otherGraphic, activityGraphic, constraint);
        }
      }
    }
  }
  
  private void addConstraintGraphic(IlvConstraint constraint)
  {
    addConstraintGraphic(findActivityGraphic(constraint.getFromActivity()), findActivityGraphic(constraint.getToActivity()), constraint);
  }
  
  private IlvConstraintGraphic addConstraintGraphic(IlvActivityGraphic from, IlvActivityGraphic to, IlvConstraint constraint)
  {
    // If either activity has no graphic, nothing is created and null is returned.
    if ((from == null) || (to == null)) {
      return null;
    }
    IlvConstraintGraphic graphic = createConstraintGraphic(from, to, constraint);
    getGanttSheet().getConstraintGraphicLayerPolicy().addConstraintGraphic(graphic);
    return graphic;
  }
  
  private IlvConstraintGraphic createConstraintGraphic(IlvActivityGraphic from, IlvActivityGraphic to, IlvConstraint constraint)
  {
    return getGanttSheet().getConstraintGraphicFactory().createConstraintGraphic(from, to, constraint);
  }
}
