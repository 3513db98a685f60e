/*
 * Draws one scheduling constraint as a link between two activity graphics, routed as an orthogonal
 * polyline of two, four or six points. getLinkPoints first calls getConnectionPoints, which picks
 * an end point on each activity from the constraint type and the connection type. It then adds
 * horizontal stubs of horizontalExtremitySegmentLength and, where the ends would cross, a detour
 * row offset by half the row height of the from activity's layer. Both methods read
 * getConstraint().getType(), so a constraint must be set before the link is laid out or drawn.
 * Drawing and visibility follow both end activities, and the route cannot be edited point by
 * point.
 */
package ilog.views.gantt.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicBag;
import ilog.views.IlvLinkImage;
import ilog.views.IlvLinkImageSelection;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvSelection;
import ilog.views.IlvTransformer;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.swing.IlvPopupMenuConstraintContext;
import ilog.views.swing.IlvPopupMenuManager;
import ilog.views.util.swing.IlvSwingUtil;

import java.awt.Graphics;

import javax.swing.JPopupMenu;

public class IlvConstraintGraphic
  extends IlvLinkImage
{
  /**
   * Length of the horizontal stub at each end, in view units; getLinkPoints never scales it by the
   * transformer.
   */
  public static final float DEFAULT_HORIZONTAL_EXTREMITY_SEGMENT_LENGTH = 10.0F;
  /**
   * Vertical length used only when the graphic is not held by an IlvManager.
   */
  public static final float DEFAULT_VERTICAL_EXTREMITY_SEGMENT_LENGTH = 10.0F;
  public static final int TIME_INTERVAL_CONNECTION = 0;
  public static final int BOUNDING_BOX_CONNECTION = 1;
  /**
   * getConnectionPoints treats every value other than TIME_INTERVAL_CONNECTION like
   * BOUNDING_BOX_CONNECTION.
   */
  private int connectionType = TIME_INTERVAL_CONNECTION;
  /**
   * Null after the no-arg constructor; getConnectionPoints, getLinkPoints and getToolTipText
   * dereference it without a check.
   */
  private IlvConstraint constraint;
  private float horizontalExtremitySegmentLength = DEFAULT_HORIZONTAL_EXTREMITY_SEGMENT_LENGTH;
  /**
   * Null means the arrow size is derived from the horizontal stub length; setArrowSize replaces
   * that with a fixed value.
   */
  private Float arrowSize;
  
  public IlvConstraintGraphic()
  {
    // Builds a link with no ends and no constraint; both must be supplied before layout, drawing
    // or tool tips.
    this(null, null, null);
  }
  
  public IlvConstraintGraphic(IlvActivityGraphic from, IlvActivityGraphic to, IlvConstraint constraint)
  {
    super(from, to, true);
    this.constraint = constraint;
  }
  
  public IlvConstraint getConstraint()
  {
    return this.constraint;
  }
  
  public void setConstraint(IlvConstraint constraint)
  {
    this.constraint = constraint;
  }
  
  private IlvManager getManager()
  {
    // Casts the bag directly, so a bag that is not an IlvManager throws ClassCastException; a null
    // bag gives null.
    return (IlvManager)getGraphicBag();
  }
  
  public IlvGanttSheet getGanttSheet()
  {
    IlvManager manager = getManager();
    // Also returns null when the graphic is not in any bag, since instanceof is false for null.
    if (!(manager instanceof IlvGanttSheet.Grapher)) {
      return null;
    }
    return ((IlvGanttSheet.Grapher)manager).getGanttSheet();
  }
  
  public float getHorizontalExtremitySegmentLength()
  {
    return this.horizontalExtremitySegmentLength;
  }
  
  public void setHorizontalExtremitySegmentLength(float length)
  {
    this.horizontalExtremitySegmentLength = length;
  }
  
  /**
   * Half the row height of the layer holding the from graphic, so a row height of 20 gives 10.
   * That layer must be an IlvActivityGraphicLayer or the cast fails. Outside a manager it falls
   * back to DEFAULT_VERTICAL_EXTREMITY_SEGMENT_LENGTH, which is 10.
   */
  private float computeDefaultVerticalExtremitySegmentLength()
  {
    IlvGraphicBag bag = getGraphicBag();
    if ((bag instanceof IlvManager))
    {
      IlvGraphic fromGraphic = getFrom();
      IlvActivityGraphicLayer layer = (IlvActivityGraphicLayer)((IlvManager)bag).getManagerLayer(fromGraphic);
      return layer.getRowHeight() / 2.0F;
    }
    return DEFAULT_VERTICAL_EXTREMITY_SEGMENT_LENGTH;
  }
  
  public void getConnectionPoints(IlvPoint fromPoint, IlvPoint toPoint, IlvTransformer t)
  {
    IlvActivityGraphic fromGraphic = (IlvActivityGraphic)getFrom();
    IlvActivityGraphic toGraphic = (IlvActivityGraphic)getTo();
    IlvRect fromRect;
    IlvRect toRect;
    switch (this.connectionType)
    {
    case TIME_INTERVAL_CONNECTION: 
      // Definition rects are untransformed, so they are mapped through t below; boundingBox(t) in
      // the default branch already applies t.
      fromRect = fromGraphic.getDefinitionRect();
      toRect = toGraphic.getDefinitionRect();
      if (null != t)
      {
        t.apply(fromRect);
        t.apply(toRect);
      }
      break;
    default: 
      fromRect = fromGraphic.boundingBox(t);
      toRect = toGraphic.boundingBox(t);
    }
    // Each end sits at the vertical centre of its rect: y 40 with height 20 gives 50.
    fromPoint.y = (fromRect.y + fromRect.height / 2.0F);
    toPoint.y = (toRect.y + toRect.height / 2.0F);
    IlvConstraintType type = getConstraint().getType();
    // A transformer that flips the x axis swaps the start and end sides.
    if ((null != t) && (t.getx11() < 0.0D)) {
      if (type == IlvConstraintType.START_END) {
        type = IlvConstraintType.END_START;
      } else if (type == IlvConstraintType.START_START) {
        type = IlvConstraintType.END_END;
      } else if (type == IlvConstraintType.END_START) {
        type = IlvConstraintType.START_END;
      } else if (type == IlvConstraintType.END_END) {
        type = IlvConstraintType.START_START;
      }
    }
    // The first word of the type names the side on the from activity and the second names the side
    // on the to activity. Start means the left edge x and end means x + width. For END_START with
    // a from rect at x 100 and width 50, fromPoint.x is 150 and toPoint.x is toRect.x.
    if (type == IlvConstraintType.START_END)
    {
      fromPoint.x = fromRect.x;
      toPoint.x = (toRect.x + toRect.width);
    }
    else if (type == IlvConstraintType.START_START)
    {
      fromPoint.x = fromRect.x;
      toPoint.x = toRect.x;
    }
    else if (type == IlvConstraintType.END_START)
    {
      fromPoint.x = (fromRect.x + fromRect.width);
      toPoint.x = toRect.x;
    }
    else if (type == IlvConstraintType.END_END)
    {
      fromPoint.x = (fromRect.x + fromRect.width);
      toPoint.x = (toRect.x + toRect.width);
    }
  }
  
  public int getPointsCardinal()
  {
    // Reports only the two end points, even though getLinkPoints can return four or six points.
    return 2;
  }
  
  public IlvPoint getPointAt(int index, IlvTransformer t)
  {
    // Recomputes the whole route on every call; index 1 maps to the last point, whatever the route
    // length.
    IlvPoint[] points = getLinkPoints(t);
    if ((index == 0) || (index == 1))
    {
      if (index == 0) {
        return points[0];
      }
      return points[(points.length - 1)];
    }
    throw new IllegalArgumentException("index should be 0 or 1");
  }
  
  public IlvPoint[] getLinkPoints(IlvTransformer t)
  {
    IlvPoint fromPoint = new IlvPoint();
    IlvPoint toPoint = new IlvPoint();
    getConnectionPoints(fromPoint, toPoint, t);
    // Ends that are closer vertically than the vertical length get a straight line. With a row
    // height of 20 and no transformer the threshold is 10, so ends at y 50 and 55 give two points.
    if (Math.abs(fromPoint.y - toPoint.y) < getVerticalExtremitySegmentLength(t)) {
      return new IlvPoint[] { fromPoint, toPoint };
    }
    IlvPoint fromStub = new IlvPoint();
    IlvPoint toStub = new IlvPoint();
    fromStub.y = fromPoint.y;
    toStub.y = toPoint.y;
    float horizontalLength = getHorizontalExtremitySegmentLength();
    IlvConstraintType type = getConstraint().getType();
    // A transformer that flips the x axis swaps the start and end sides.
    if ((null != t) && (t.getx11() < 0.0D)) {
      if (type == IlvConstraintType.START_END) {
        type = IlvConstraintType.END_START;
      } else if (type == IlvConstraintType.START_START) {
        type = IlvConstraintType.END_END;
      } else if (type == IlvConstraintType.END_START) {
        type = IlvConstraintType.START_END;
      } else if (type == IlvConstraintType.END_END) {
        type = IlvConstraintType.START_START;
      }
    }
    // Each stub leaves its activity outward: from a start side it goes left by horizontalLength,
    // and from an end side it goes right.
    if (type == IlvConstraintType.START_END)
    {
      fromStub.x = (fromPoint.x - horizontalLength);
      toStub.x = (toPoint.x + horizontalLength);
    }
    else if (type == IlvConstraintType.START_START)
    {
      fromStub.x = (fromPoint.x - horizontalLength);
      toStub.x = (toPoint.x - horizontalLength);
    }
    else if (type == IlvConstraintType.END_START)
    {
      fromStub.x = (fromPoint.x + horizontalLength);
      toStub.x = (toPoint.x - horizontalLength);
    }
    else if (type == IlvConstraintType.END_END)
    {
      fromStub.x = (fromPoint.x + horizontalLength);
      toStub.x = (toPoint.x + horizontalLength);
    }
    // The stubs are aligned to one x so the middle segment is vertical. START_START takes the
    // leftmost stub and END_END the rightmost. END_START and START_END keep four points only when
    // the stubs do not cross, and otherwise need a six-point detour. For END_START with a from end
    // at 150, a to start at 300 and a length of 10, the stubs are 160 and 290. Because 160 < 290,
    // toStub moves to 160, which gives the route (150,y1) (160,y1) (160,y2) (300,y2).
    int pointCount = 4;
    if (type == IlvConstraintType.START_START)
    {
      if (fromStub.x < toStub.x) {
        toStub.x = fromStub.x;
      } else {
        fromStub.x = toStub.x;
      }
    }
    else if (type == IlvConstraintType.END_START)
    {
      if (fromStub.x < toStub.x) {
        toStub.x = fromStub.x;
      } else {
        pointCount = 6;
      }
    }
    else if (type == IlvConstraintType.START_END)
    {
      if (fromStub.x > toStub.x) {
        toStub.x = fromStub.x;
      } else {
        pointCount = 6;
      }
    }
    else if (type == IlvConstraintType.END_END) {
      if (fromStub.x > toStub.x) {
        toStub.x = fromStub.x;
      } else {
        fromStub.x = toStub.x;
      }
    }
    IlvPoint[] points = new IlvPoint[pointCount];
    if (pointCount == 4)
    {
      points[0] = fromPoint;
      points[1] = fromStub;
      points[2] = toStub;
      points[3] = toPoint;
    }
    else
    {
      // The detour row sits one vertical length from the to row, on the side facing the from row,
      // with y growing downward. For END_START from (300,50) to (100,90), with length 10 and
      // vertical 10, the route is (300,50) (310,50) (310,80) (90,80) (90,90) (100,90).
      float toY = toStub.y;
      float detourY;
      if (fromStub.y < toStub.y) {
        detourY = toY - getVerticalExtremitySegmentLength(t);
      } else {
        detourY = toY + getVerticalExtremitySegmentLength(t);
      }
      IlvPoint fromDetour = new IlvPoint(fromStub.x, detourY);
      IlvPoint toDetour = new IlvPoint(toStub.x, detourY);
      points[0] = fromPoint;
      points[1] = fromStub;
      points[2] = fromDetour;
      points[3] = toDetour;
      points[4] = toStub;
      points[5] = toPoint;
    }
    return points;
  }
  
  public void draw(Graphics g, IlvTransformer t)
  {
    // Skips drawing when either activity is hidden, even if the link itself is visible.
    if ((getFrom().isVisible()) && (getTo().isVisible())) {
      super.draw(g, t);
    }
  }
  
  /**
   * The route is always recomputed from the activities, so users cannot add or remove points.
   */
  public boolean allowsPointInsertion()
  {
    return false;
  }
  
  public boolean allowsPointRemoval()
  {
    return false;
  }
  
  public boolean isVisible()
  {
    return (super.isVisible()) && (getFrom().isVisible()) && (getTo().isVisible());
  }
  
  public boolean zoomable()
  {
    return false;
  }
  
  public IlvGraphic copy()
  {
    return null;
  }
  
  private float getVerticalExtremitySegmentLength(IlvTransformer t)
  {
    // The vertical length follows the y scale of t: a row height of 20 with getx22 of 2 gives 20.
    float length = computeDefaultVerticalExtremitySegmentLength();
    if (null != t) {
      length = (float)(length * t.getx22());
    }
    return length;
  }
  
  protected float getArrowSize(float lineWidth, IlvTransformer t)
  {
    // Ignores line width and transformer, so the arrow keeps the same size at any zoom.
    return getArrowSize();
  }
  
  public float getArrowSize()
  {
    if (this.arrowSize == null) {
      // A horizontal length of 10 gives an arrow size of about 3.33.
      return getHorizontalExtremitySegmentLength() / 3.0F;
    }
    return this.arrowSize.floatValue();
  }
  
  public void setArrowSize(float size)
  {
    // Once this is set, later changes to the horizontal stub length no longer affect the arrow.
    this.arrowSize = new Float(size);
  }
  
  public int getConnectionType()
  {
    return this.connectionType;
  }
  
  public void setConnectionType(int connectionType)
  {
    this.connectionType = connectionType;
  }
  
  /**
   * Only delegates to the superclass; IlvConstraintGraphicBeanInfo publishes it as the endCap
   * property.
   */
  public int getEndCap()
  {
    return super.getEndCap();
  }
  
  /**
   * Only delegates to the superclass; IlvConstraintGraphicBeanInfo publishes it as the lineJoin
   * property.
   */
  public int getLineJoin()
  {
    return super.getLineJoin();
  }
  
  public IlvSelection makeSelection()
  {
    IlvLinkImageSelection selection = new IlvLinkImageSelection(this);
    selection.setHandlesShape(1);
    return selection;
  }
  
  public String getToolTipText(IlvPoint p, IlvTransformer t)
  {
    // Explicitly set tool tip text takes priority. Otherwise the tip shows three lines: the
    // constraint type, the from activity's name and the to activity's name.
    String toolTip = getToolTipText();
    if (toolTip != null) {
      return toolTip;
    }
    IlvConstraint constraint = getConstraint();
    IlvActivity fromActivity = constraint.getFromActivity();
    IlvActivity toActivity = constraint.getToActivity();
    IlvConstraintType type = constraint.getType();
    return IlvSwingUtil.createMultiLineToolTipText(new String[] { type.toString(), fromActivity.getName(), toActivity.getName() }, 2);
  }
  
  public JPopupMenu getPopupMenu(IlvPoint p, IlvTransformer t, IlvManagerView view, IlvPopupMenuManager popupManager)
  {
    // Only when the superclass supplies a menu, a context is attached to it that carries the click
    // point, this graphic, its constraint, the transformer and the view.
    JPopupMenu menu = super.getPopupMenu(p, t, view, popupManager);
    if (menu != null)
    {
      IlvPopupMenuConstraintContext context = new IlvPopupMenuConstraintContext(p, null, this, getConstraint(), t, view);
      IlvPopupMenuManager.setPopupMenuContext(menu, context);
    }
    return menu;
  }
}
