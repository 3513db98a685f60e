/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.graphic.renderer;

import ilog.views.*;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.interactor.IlvActivityGraphicSelection;
import ilog.views.gantt.property.IlvUserPropertyHolder;
import ilog.views.swing.IlvPopupMenuManager;
import java.awt.*;
import java.util.Date;
import javax.swing.JPopupMenu;

/**
 * A renderer that draws an activity with one graphic, reshaped to the activity's definition
 * rectangle (less the top and bottom margins, given as fractions of the height).
 */
public abstract class IlvActivityGraphicRenderer implements IlvActivityRenderer
{
  private IlvGraphic graphic;
  private float topMargin, bottomMargin;
  private String toolTipText;
  private String popupMenuName;
  private String startTimeProperty, endTimeProperty;

  protected IlvActivityGraphicRenderer(IlvGraphic graphic) { this.graphic = graphic; }

  public IlvGraphic getGraphic() { return graphic; }
  public void setGraphic(IlvGraphic graphic) { this.graphic = graphic; }
  public float getTopMargin() { return topMargin; }
  public void setTopMargin(float m) { topMargin = m; }
  public float getBottomMargin() { return bottomMargin; }
  public void setBottomMargin(float m) { bottomMargin = m; }
  public Color getForeground() { return graphic.getForeground(); }
  public void setForeground(Color c) { graphic.setForeground(c); }
  public Color getBackground() { return graphic.getBackground(); }
  public void setBackground(Color c) { graphic.setBackground(c); }
  public String getToolTipText() { return toolTipText; }
  public void setToolTipText(String s) { toolTipText = s; }
  public String getPopupMenuName() { return popupMenuName; }
  public void setPopupMenuName(String s) { popupMenuName = s; }
  public String getStartTimeProperty() { return startTimeProperty; }
  public void setStartTimeProperty(String p) { startTimeProperty = p; }
  public String getEndTimeProperty() { return endTimeProperty; }
  public void setEndTimeProperty(String p) { endTimeProperty = p; }
  public boolean isPropertyEditable(String property) { return true; }

  private Date time(IlvActivityGraphic ag, String property, boolean start)
  {
    IlvActivity a = ag.getActivity();
    if (property != null && a instanceof IlvUserPropertyHolder) {
      Object v = ((IlvUserPropertyHolder) a).getProperty(property);
      if (v instanceof Date) return (Date) v;
    }
    return start ? a.getStartTime() : a.getEndTime();
  }
  public Date getStartTime(IlvActivityGraphic ag) { return time(ag, startTimeProperty, true); }
  public Date getEndTime(IlvActivityGraphic ag) { return time(ag, endTimeProperty, false); }

  /** The definition rectangle of the graphic in view coordinates. */
  public IlvRect getDefinitionRect(IlvActivityGraphic ag, IlvTransformer t) { return ag.getDefinitionRect(t); }

  public IlvRect getBounds(IlvActivityGraphic ag, IlvTransformer t)
  {
    IlvRect r = getDefinitionRect(ag, t);
    float h = r.height;
    r.y += h * topMargin;
    r.height = h * (1 - topMargin - bottomMargin);
    return r;
  }

  /** Shapes the graphic to the bounds of the activity graphic; the result is in view coordinates. */
  protected IlvGraphic prepareGraphic(IlvActivityGraphic ag, IlvTransformer t)
  {
    graphic.reshape(getBounds(ag, t));
    return graphic;
  }

  public void draw(Graphics g, IlvActivityGraphic ag, IlvTransformer t)
  {
    IlvGraphic gr = prepareGraphic(ag, t);
    if (gr.isVisible()) gr.draw(g, null);
  }

  public boolean contains(IlvActivityGraphic ag, IlvPoint p, IlvPoint tp, IlvTransformer t)
  {
    return getBounds(ag, t).inside(tp.x, tp.y);
  }

  public boolean isRelayoutNeeded(IlvActivityGraphic ag, ActivityEvent evt) { return false; }
  public boolean isRedrawNeeded(IlvActivityGraphic ag, ActivityEvent evt) { return true; }
  public boolean isRedrawNeeded(ActivityEvent evt) { return true; }
  public IlvSelection makeSelection(IlvActivityGraphic ag) { return new IlvActivityGraphicSelection(ag, null); }
  public String getToolTipText(IlvActivityGraphic ag, IlvPoint p, IlvTransformer t)
  {
    return toolTipText != null ? toolTipText : ag.getActivity().getName();
  }
  public JPopupMenu getPopupMenu(IlvActivityGraphic ag, IlvPoint p, IlvTransformer t, IlvManagerView view, IlvPopupMenuManager m)
  {
    return popupMenuName == null || m == null ? null : m.getRegisteredMenu(popupMenuName);
  }
}
