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
   * Used as the default horizontal length below. getArrowSize derives from the horizontal length,
   * so a 10 length gives an arrow of about 3.33.
   */
  public static final float DEFAULT_HORIZONTAL_EXTREMITY_SEGMENT_LENGTH = 10.0F;
  public static final float DEFAULT_VERTICAL_EXTREMITY_SEGMENT_LENGTH = 10.0F;
  public static final int TIME_INTERVAL_CONNECTION = 0;
  public static final int BOUNDING_BOX_CONNECTION = 1;
  /**
   * 0 is TIME_INTERVAL_CONNECTION. getConnectionPoints treats every value other than 0 like
   * BOUNDING_BOX_CONNECTION.
   */
  private int connectionType = 0;
  private IlvConstraint constraint;
  private float horizontalExtremitySegmentLength = 10.0F;
  /**
   * Null means no explicit size, so the arrow follows the horizontal extremity length until
   * setArrowSize is called.
   */
  private Float arrowSize;
  
  /**
   * Both ends and the constraint are null here. They must be set before the link is laid out or
   * drawn, because layout reads both ends and the constraint type.
   */
  public IlvConstraintGraphic()
  {
    this(null, null, null);
  }
  
  public IlvConstraintGraphic(IlvActivityGraphic paramIlvActivityGraphic1, IlvActivityGraphic paramIlvActivityGraphic2, IlvConstraint paramIlvConstraint)
  {
    super(paramIlvActivityGraphic1, paramIlvActivityGraphic2, true);
    this.constraint = paramIlvConstraint;
  }
  
  public IlvConstraint getConstraint()
  {
    return this.constraint;
  }
  
  public void setConstraint(IlvConstraint paramIlvConstraint)
  {
    this.constraint = paramIlvConstraint;
  }
  
  /**
   * Throws ClassCastException if the graphic sits in a bag that is not an IlvManager.
   */
  private IlvManager getManager()
  {
    return (IlvManager)getGraphicBag();
  }
  
  /**
   * Returns null when the link is not held by an IlvGanttSheet.Grapher, including when it is in no
   * manager at all.
   */
  public IlvGanttSheet getGanttSheet()
  {
    IlvManager localIlvManager = getManager();
    if (!(localIlvManager instanceof IlvGanttSheet.Grapher)) {
      return null;
    }
    return ((IlvGanttSheet.Grapher)localIlvManager).getGanttSheet();
  }
  
  public float getHorizontalExtremitySegmentLength()
  {
    return this.horizontalExtremitySegmentLength;
  }
  
  public void setHorizontalExtremitySegmentLength(float paramFloat)
  {
    this.horizontalExtremitySegmentLength = paramFloat;
  }
  
  /**
   * Half the row height of the layer holding the from graphic, so a row height of 20 gives 10.
   * That layer must be an IlvActivityGraphicLayer or the cast fails. Outside a manager it falls
   * back to 10, the same value as DEFAULT_VERTICAL_EXTREMITY_SEGMENT_LENGTH.
   */
  private float computeDefaultVerticalExtremitySegmentLength()
  {
    IlvGraphicBag localIlvGraphicBag = getGraphicBag();
    if ((localIlvGraphicBag instanceof IlvManager))
    {
      IlvGraphic localIlvGraphic = getFrom();
      IlvActivityGraphicLayer localIlvActivityGraphicLayer = (IlvActivityGraphicLayer)((IlvManager)localIlvGraphicBag).getManagerLayer(localIlvGraphic);
      return localIlvActivityGraphicLayer.getRowHeight() / 2.0F;
    }
    return 10.0F;
  }
  
  /**
   * The first point lies on the from activity and the second on the to activity, each at the
   * vertical middle of its rectangle. x takes the left or right edge given by the constraint type.
   * For any other type, x is left untouched.
   */
  public void getConnectionPoints(IlvPoint paramIlvPoint1, IlvPoint paramIlvPoint2, IlvTransformer paramIlvTransformer)
  {
    IlvActivityGraphic localIlvActivityGraphic1 = (IlvActivityGraphic)getFrom();
    IlvActivityGraphic localIlvActivityGraphic2 = (IlvActivityGraphic)getTo();
    Object localObject1;
    Object localObject2;
    switch (this.connectionType)
    {
    case 0: 
      localObject1 = localIlvActivityGraphic1.getDefinitionRect();
      localObject2 = localIlvActivityGraphic2.getDefinitionRect();
      if (null != paramIlvTransformer)
      {
        paramIlvTransformer.apply((IlvRect)localObject1);
        paramIlvTransformer.apply((IlvRect)localObject2);
      }
      break;
    default: 
      localObject1 = localIlvActivityGraphic1.boundingBox(paramIlvTransformer);
      localObject2 = localIlvActivityGraphic2.boundingBox(paramIlvTransformer);
    }
    paramIlvPoint1.y = (((IlvRect)localObject1).y + ((IlvRect)localObject1).height / 2.0F);
    paramIlvPoint2.y = (((IlvRect)localObject2).y + ((IlvRect)localObject2).height / 2.0F);
    IlvConstraintType localIlvConstraintType = getConstraint().getType();
    // A transformer that flips the x axis swaps the start and end sides.
    if ((null != paramIlvTransformer) && (paramIlvTransformer.getx11() < 0.0D)) {
      if (localIlvConstraintType == IlvConstraintType.START_END) {
        localIlvConstraintType = IlvConstraintType.END_START;
      } else if (localIlvConstraintType == IlvConstraintType.START_START) {
        localIlvConstraintType = IlvConstraintType.END_END;
      } else if (localIlvConstraintType == IlvConstraintType.END_START) {
        localIlvConstraintType = IlvConstraintType.START_END;
      } else if (localIlvConstraintType == IlvConstraintType.END_END) {
        localIlvConstraintType = IlvConstraintType.START_START;
      }
    }
    if (localIlvConstraintType == IlvConstraintType.START_END)
    {
      paramIlvPoint1.x = ((IlvRect)localObject1).x;
      paramIlvPoint2.x = (((IlvRect)localObject2).x + ((IlvRect)localObject2).width);
    }
    else if (localIlvConstraintType == IlvConstraintType.START_START)
    {
      paramIlvPoint1.x = ((IlvRect)localObject1).x;
      paramIlvPoint2.x = ((IlvRect)localObject2).x;
    }
    else if (localIlvConstraintType == IlvConstraintType.END_START)
    {
      paramIlvPoint1.x = (((IlvRect)localObject1).x + ((IlvRect)localObject1).width);
      paramIlvPoint2.x = ((IlvRect)localObject2).x;
    }
    else if (localIlvConstraintType == IlvConstraintType.END_END)
    {
      paramIlvPoint1.x = (((IlvRect)localObject1).x + ((IlvRect)localObject1).width);
      paramIlvPoint2.x = (((IlvRect)localObject2).x + ((IlvRect)localObject2).width);
    }
  }
  
  /**
   * Always 2, even though getLinkPoints may return 4 or 6 points. Only the two ends are
   * addressable.
   */
  public int getPointsCardinal()
  {
    return 2;
  }
  
  /**
   * Index 1 maps to the last computed point, whatever the number of intermediate points.
   */
  public IlvPoint getPointAt(int paramInt, IlvTransformer paramIlvTransformer)
  {
    IlvPoint[] arrayOfIlvPoint = getLinkPoints(paramIlvTransformer);
    if ((paramInt == 0) || (paramInt == 1))
    {
      if (paramInt == 0) {
        return arrayOfIlvPoint[0];
      }
      return arrayOfIlvPoint[(arrayOfIlvPoint.length - 1)];
    }
    throw new IllegalArgumentException("index should be 0 or 1");
  }
  
  /**
   * Returns 2 points when the rows are closer than the vertical extremity length. Otherwise it
   * returns 4 points, or 6 when the link has to turn back. Example with length 10, END_START: from
   * end x=100, to start x=150 gives (100,y1),(110,y1),(110,y2),(150,y2).
   */
  public IlvPoint[] getLinkPoints(IlvTransformer paramIlvTransformer)
  {
    IlvPoint localIlvPoint1 = new IlvPoint();
    IlvPoint localIlvPoint2 = new IlvPoint();
    getConnectionPoints(localIlvPoint1, localIlvPoint2, paramIlvTransformer);
    if (Math.abs(localIlvPoint1.y - localIlvPoint2.y) < getVerticalExtremitySegmentLength(paramIlvTransformer)) {
      return new IlvPoint[] { localIlvPoint1, localIlvPoint2 };
    }
    IlvPoint localIlvPoint3 = new IlvPoint();
    IlvPoint localIlvPoint4 = new IlvPoint();
    localIlvPoint3.y = localIlvPoint1.y;
    localIlvPoint4.y = localIlvPoint2.y;
    // Not scaled by the transformer, unlike the vertical length, so these stubs keep a fixed view
    // size at every zoom.
    float f1 = getHorizontalExtremitySegmentLength();
    IlvConstraintType localIlvConstraintType = getConstraint().getType();
    // A transformer that flips the x axis swaps the start and end sides.
    if ((null != paramIlvTransformer) && (paramIlvTransformer.getx11() < 0.0D)) {
      if (localIlvConstraintType == IlvConstraintType.START_END) {
        localIlvConstraintType = IlvConstraintType.END_START;
      } else if (localIlvConstraintType == IlvConstraintType.START_START) {
        localIlvConstraintType = IlvConstraintType.END_END;
      } else if (localIlvConstraintType == IlvConstraintType.END_START) {
        localIlvConstraintType = IlvConstraintType.START_END;
      } else if (localIlvConstraintType == IlvConstraintType.END_END) {
        localIlvConstraintType = IlvConstraintType.START_START;
      }
    }
    if (localIlvConstraintType == IlvConstraintType.START_END)
    {
      localIlvPoint3.x = (localIlvPoint1.x - f1);
      localIlvPoint4.x = (localIlvPoint2.x + f1);
    }
    else if (localIlvConstraintType == IlvConstraintType.START_START)
    {
      localIlvPoint3.x = (localIlvPoint1.x - f1);
      localIlvPoint4.x = (localIlvPoint2.x - f1);
    }
    else if (localIlvConstraintType == IlvConstraintType.END_START)
    {
      localIlvPoint3.x = (localIlvPoint1.x + f1);
      localIlvPoint4.x = (localIlvPoint2.x - f1);
    }
    else if (localIlvConstraintType == IlvConstraintType.END_END)
    {
      localIlvPoint3.x = (localIlvPoint1.x + f1);
      localIlvPoint4.x = (localIlvPoint2.x + f1);
    }
    // START_START and END_END always give 4 points: both stubs are pulled to the outermost x,
    // leftmost or rightmost. The other two types need 6 points when the stubs cross, for example
    // END_START with the to start at x=105 gives stubs at 110 and 95.
    int i = 4;
    if (localIlvConstraintType == IlvConstraintType.START_START)
    {
      if (localIlvPoint3.x < localIlvPoint4.x) {
        localIlvPoint4.x = localIlvPoint3.x;
      } else {
        localIlvPoint3.x = localIlvPoint4.x;
      }
    }
    else if (localIlvConstraintType == IlvConstraintType.END_START)
    {
      if (localIlvPoint3.x < localIlvPoint4.x) {
        localIlvPoint4.x = localIlvPoint3.x;
      } else {
        i = 6;
      }
    }
    else if (localIlvConstraintType == IlvConstraintType.START_END)
    {
      if (localIlvPoint3.x > localIlvPoint4.x) {
        localIlvPoint4.x = localIlvPoint3.x;
      } else {
        i = 6;
      }
    }
    else if (localIlvConstraintType == IlvConstraintType.END_END) {
      if (localIlvPoint3.x > localIlvPoint4.x) {
        localIlvPoint4.x = localIlvPoint3.x;
      } else {
        localIlvPoint3.x = localIlvPoint4.x;
      }
    }
    IlvPoint[] arrayOfIlvPoint = new IlvPoint[i];
    if (i == 4)
    {
      arrayOfIlvPoint[0] = localIlvPoint1;
      arrayOfIlvPoint[1] = localIlvPoint3;
      arrayOfIlvPoint[2] = localIlvPoint4;
      arrayOfIlvPoint[3] = localIlvPoint2;
    }
    else
    {
      // The detour runs one vertical length short of the target row, on the side facing the
      // source. For y1=10, y2=50 and length 10, it runs at y=40.
      float f2 = localIlvPoint4.y;
      float f3;
      if (localIlvPoint3.y < localIlvPoint4.y) {
        f3 = f2 - getVerticalExtremitySegmentLength(paramIlvTransformer);
      } else {
        f3 = f2 + getVerticalExtremitySegmentLength(paramIlvTransformer);
      }
      IlvPoint localIlvPoint5 = new IlvPoint(localIlvPoint3.x, f3);
      IlvPoint localIlvPoint6 = new IlvPoint(localIlvPoint4.x, f3);
      arrayOfIlvPoint[0] = localIlvPoint1;
      arrayOfIlvPoint[1] = localIlvPoint3;
      arrayOfIlvPoint[2] = localIlvPoint5;
      arrayOfIlvPoint[3] = localIlvPoint6;
      arrayOfIlvPoint[4] = localIlvPoint4;
      arrayOfIlvPoint[5] = localIlvPoint2;
    }
    return arrayOfIlvPoint;
  }
  
  /**
   * Nothing is drawn unless both end activities are visible.
   */
  public void draw(Graphics paramGraphics, IlvTransformer paramIlvTransformer)
  {
    if ((getFrom().isVisible()) && (getTo().isVisible())) {
      super.draw(paramGraphics, paramIlvTransformer);
    }
  }
  
  /**
   * Points are recomputed from the activities on every layout, so inserted or removed points would
   * not persist.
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
  
  /**
   * Link geometry is computed per transformer with unscaled horizontal stubs and arrow.
   */
  public boolean zoomable()
  {
    return false;
  }
  
  public IlvGraphic copy()
  {
    return null;
  }
  
  /**
   * Half the row height scaled by the vertical factor of the transformer. For example, 10 at a y
   * scale of 2 gives 20.
   */
  private float getVerticalExtremitySegmentLength(IlvTransformer paramIlvTransformer)
  {
    float f = computeDefaultVerticalExtremitySegmentLength();
    if (null != paramIlvTransformer) {
      f = (float)(f * paramIlvTransformer.getx22());
    }
    return f;
  }
  
  /**
   * Ignores both arguments, so the arrow size does not change with zoom.
   */
  protected float getArrowSize(float paramFloat, IlvTransformer paramIlvTransformer)
  {
    return getArrowSize();
  }
  
  public float getArrowSize()
  {
    if (this.arrowSize == null) {
      return getHorizontalExtremitySegmentLength() / 3.0F;
    }
    return this.arrowSize.floatValue();
  }
  
  public void setArrowSize(float paramFloat)
  {
    this.arrowSize = new Float(paramFloat);
  }
  
  public int getConnectionType()
  {
    return this.connectionType;
  }
  
  public void setConnectionType(int paramInt)
  {
    this.connectionType = paramInt;
  }
  
  public int getEndCap()
  {
    return super.getEndCap();
  }
  
  public int getLineJoin()
  {
    return super.getLineJoin();
  }
  
  public IlvSelection makeSelection()
  {
    IlvLinkImageSelection localIlvLinkImageSelection = new IlvLinkImageSelection(this);
    localIlvLinkImageSelection.setHandlesShape(1);
    return localIlvLinkImageSelection;
  }
  
  /**
   * An explicitly set tooltip wins. Otherwise the tooltip lists the constraint type, then the from
   * name, then the to name.
   */
  public String getToolTipText(IlvPoint paramIlvPoint, IlvTransformer paramIlvTransformer)
  {
    String str = getToolTipText();
    if (str != null) {
      return str;
    }
    IlvConstraint localIlvConstraint = getConstraint();
    IlvActivity localIlvActivity1 = localIlvConstraint.getFromActivity();
    IlvActivity localIlvActivity2 = localIlvConstraint.getToActivity();
    IlvConstraintType localIlvConstraintType = localIlvConstraint.getType();
    return IlvSwingUtil.createMultiLineToolTipText(new String[] { localIlvConstraintType.toString(), localIlvActivity1.getName(), localIlvActivity2.getName() }, 2);
  }
  
  /**
   * The constraint context is attached only when the superclass supplies a menu.
   */
  public JPopupMenu getPopupMenu(IlvPoint paramIlvPoint, IlvTransformer paramIlvTransformer, IlvManagerView paramIlvManagerView, IlvPopupMenuManager paramIlvPopupMenuManager)
  {
    JPopupMenu localJPopupMenu = super.getPopupMenu(paramIlvPoint, paramIlvTransformer, paramIlvManagerView, paramIlvPopupMenuManager);
    if (localJPopupMenu != null)
    {
      IlvPopupMenuConstraintContext localIlvPopupMenuConstraintContext = new IlvPopupMenuConstraintContext(paramIlvPoint, null, this, getConstraint(), paramIlvTransformer, paramIlvManagerView);
      IlvPopupMenuManager.setPopupMenuContext(localJPopupMenu, localIlvPopupMenuConstraintContext);
    }
    return localJPopupMenu;
  }
}
