/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.swing;

import ilog.views.*;
import javax.swing.JComponent;

/** Where and on what a popup menu was opened. */
public class IlvPopupMenuContext
{
  private final IlvPoint location;
  private final JComponent component;
  private final IlvGraphic graphic;
  private final IlvTransformer transformer;
  private final IlvManagerView view;
  public IlvPopupMenuContext(IlvPoint location, JComponent component, IlvGraphic graphic, IlvTransformer transformer, IlvManagerView view)
  { this.location = location; this.component = component; this.graphic = graphic; this.transformer = transformer; this.view = view; }
  public IlvPoint getLocation() { return location; }
  public JComponent getComponent() { return component; }
  public IlvGraphic getGraphic() { return graphic; }
  public IlvTransformer getTransformer() { return transformer; }
  public IlvManagerView getManagerView() { return view; }
}
