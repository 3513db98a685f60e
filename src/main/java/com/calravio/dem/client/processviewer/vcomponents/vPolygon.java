package com.calravio.dem.client.processviewer.vcomponents;

import com.calravio.laf.ux3.Ux3LookAndFeel;

import java.awt.Graphics;
import java.awt.Point;

/**
 * This is an extension of vComponent. It is used for custom polygon
 * components, like lines and custom shapes. 
 * These polygons should be able to feed a vCompPolygon with an array of
 * points that represents the geometry of the polygon.
 */

public class vPolygon extends vComponent {
  protected vCompPolygon m_poly;
  // The direction which decides to draw an arrow or not
  protected int m_direction;
  // The arrow (if needed)
  private vArrow m_arrow;
  // The style of the arrowhead
  protected int m_arrowHead;
  // Internal values for calculating and drawing the lines itself
  protected int m_fromlineX, m_fromlineY, m_tolineX, m_tolineY;
  protected double m_Tdistance;
  protected double m_pointsize;
  // Variables for making linewidth possible
  protected int m_linewidth;
  protected int m_linestyle;
  private int m_style;
  protected Point m_midpoints[];
  private Point m_oldMP[];
  private boolean m_ux3Transition = false;

  public vPolygon() {
    super();
    // Set the arrow if wanted
    if (m_direction != 0) {
      m_arrow = new vArrow();
    }
  }

  /** If set, the fill color is taken from the UX3 look and feel when drawing */
  public void setUx3Transition(boolean b) {
    m_ux3Transition = b;
  }
  
  /**
   * save the points of the midle of the polygon and filter out the
   * consecutive duplicate ones.
   */
  public void setMidpoints(Point[] middlePoints) {
    // Only consecutive duplicates are removed, so [A, A, B, A] keeps [A, B, A]. A null array
    // throws NullPointerException.
    int count = middlePoints.length > 0 ? 1 : 0;
    Point ps[] = new Point[middlePoints.length];
    if (middlePoints.length > 0) {
      ps[0] = middlePoints[0];
      for (int i = 1; i < middlePoints.length; i++) {
        if (!middlePoints[i-1].equals(middlePoints[i])) {
          ps[count] = middlePoints[i];
          count++;
        }
      }
    }

    // Both arrays get independent copies of the same length. m_oldMP keeps the unzoomed points,
    // and draw overwrites m_midpoints with zoomed ones.
    m_oldMP = new Point[count];
    m_midpoints = new Point[count];
    for (int i = 0; i < count; i++) {
      int x = ps[i].x;
      int y = ps[i].y;
      m_midpoints[i] = new Point(x, y);
      m_oldMP[i] = new Point(x, y);
    }
  }

  /**
   * Return the middlepoints of the polygon. Handy when creating a line-component
   */
  public Point[] getMidpoints() {
    // This returns the internal array itself, which draw overwrites with zoomed points.
    return (m_midpoints);
  }

  /**
   * Set the style which is used to represent the geometry.
   */
  public void setStyle(int aStyle) {
    m_style = aStyle;
  }

  /**
   * Returns the style of representation.
   */
  public int getStyle() {
    return m_style;
  }
  
  /**
   * Set the style of the lines.
   */
  public void setLineStyle(int aLineStyle) {
    m_linestyle = aLineStyle;
  }

  /**
   * Get the style of the lines.
   */
  public int getLineStyle() {
    return (m_linestyle);
  }

  /**
   * Set the width of the polygone's lines.
   */
  public void setLineWidth(int aWidth) {
    m_linewidth = aWidth;
  }

  /**
   * Returns the zoomed line width, at least 1.
   */
  public int getLineWidth() {
    // A zoomed width of 0.5 or less still draws 1 px. Width 3 at zoom 0.5 gives (int)1.5 = 1.
    if (m_linewidth*m_z <= 0.5) {
      return (1);
    } else {
      return ((int)(m_linewidth*m_z));
    }
  }

  /**
   * Method to set the direction
   */
  public void setDirection(int adir) {
    m_direction = adir;
  }

  /**
   * Method to get the direction
   */
  public int getDirection() {
    return m_direction;
  }

  /**
   * Method to get the arrow
   */
  public vArrow getArrow() {
    return (m_arrow);
  }

  /**
   * Method to set the dimmed linewidth. Has no effect.
   */
  public void setDimmedLineWidth(int dimlinewidth) {
  }

  /**
   * Method to set the dimmed linepattern. Has no effect.
   */
  public void setDimmedLinePattern(int dimlinepattern) {
  }

  /**
   * Super-Method for drawing the polygon. draws the arrowheads if any
   * fixes the size of this object (according to sizeFactor) before it really
   * draws the shape
   */
  public void draw(Graphics g) {
  	if (m_ux3Transition) {
  		// Set before super.draw so the superclass already sees the look-and-feel fill color.
  		m_fillc = Ux3LookAndFeel.getColorProperty("normal");
  	}
    super.draw(g);
    if (m_poly == null) {
      // Built only once, before the midpoints are rescaled below. Later setMidpoints or setStyle
      // calls do not rebuild it.
      createPolygon();
    }

    // fix the middlepoints according to the SizeFactor
    for (int i = 0; i < m_oldMP.length; i++) {
      // Always rescaled from the unzoomed copies, so repeated draws do not compound the zoom.
      m_midpoints[i] = new Point((int)( m_oldMP[i].x * m_z), (int)( m_oldMP[i].y * m_z));
    }

    if (m_arrow != null) {
      m_arrow.draw(g);
    };
  }

  /**
   * Method to draw a line with fat lines (special custom line method)
   */
  protected void drawFatLine(double x1, double y1, double x2, double y2, Graphics g) {
    int yrpointsize = 0, ylpointsize = 0, ytpointsize = 0;
    int xtpointsize = 0, xlpointsize = 0, xrpointsize = 0;
    int[] exes = new int[4];
    int[] eyes = new int[4];
    // Draw a filled polygon which looks like a fat line
    // this is done by drawing 1 poly.
    double pointsize = (m_linewidth * m_z)/ 2;
    // Below half a pixel per side, or when printing, a plain 1 px line is used.
    if ((pointsize < 1) || getParent().isInPrintMode()) {
      g.drawLine((int)x1, (int)y1, (int)x2, (int)y2);
    } else {
      // Adding a quarter turn gives the direction perpendicular to the segment, along which the
      // thickness is spread.
      double angle = getAngle(x1, y1, x2, y2) + s_halfPI;
      double cosAngle = Math.cos(angle);
      double sinAngle = Math.sin(angle);
      ytpointsize = (int)(2 * pointsize * cosAngle);
      // The thickness is split into a rounded left part and a remainder right part so the total
      // stays 2*pointsize. A horizontal line of width 4 at zoom 1 gives 2 px above and 2 px below.
      ylpointsize = (int)(pointsize * cosAngle + 0.5);
      yrpointsize = ytpointsize - ylpointsize;
      xtpointsize = (int)(2 * pointsize * sinAngle);
      xlpointsize = (int)(pointsize * sinAngle + 0.5);
      xrpointsize = xtpointsize - xlpointsize;
      // Vertices go start-right, start-left, end-left, end-right, so the quad does not cross
      // itself.
      eyes[0] = (int)(y1 + yrpointsize);
      eyes[1] = (int)(y1 - ylpointsize);
      eyes[3] = (int)(y2 + yrpointsize);
      eyes[2] = (int)(y2 - ylpointsize);
      exes[0] = (int)(x1 - xrpointsize);
      exes[1] = (int)(x1 + xlpointsize);
      exes[3] = (int)(x2 - xrpointsize);
      exes[2] = (int)(x2 + xlpointsize);
      g.fillPolygon(exes, eyes, 4);
    }
  }

  /**
   * Method so that all the subclasses of vPolygon can get the right values
   * and use them.
   */
  protected void getCalcValues( int tel) {
    // Get the right values
    m_fromlineX = m_midpoints[tel].x;
    m_fromlineY = m_midpoints[tel].y;
    // Requires tel+1 to be a valid index, so tel ranges from 0 to length-2.
    m_tolineX = m_midpoints[tel+1].x;
    m_tolineY = m_midpoints[tel+1].y;
    // Calculate the total lenght to draw to correct according to the linepattern
    double a_Xdistance = (m_fromlineX - m_tolineX) * (m_fromlineX - m_tolineX);
    double a_Ydistance = (m_fromlineY - m_tolineY) * (m_fromlineY - m_tolineY);
    m_Tdistance = Math.abs((Math.sqrt(a_Xdistance + a_Ydistance)));
    m_pointsize = 1.5 * m_linewidth * m_z;
  }

  /**
   * Method to get the angle with given the correct values
   */
  public static double getAngle (double x1, double y1, double x2, double y2) {
    double angle = 0;
    // Horizontal segments are handled separately to avoid dividing by zero. atan loses the
    // direction, but only the orientation matters for the perpendicular.
    if (y1 == y2) {
      if (x1 < x2) {
        angle = -s_halfPI;
      } else {
        angle = s_halfPI;
      }
    } else {
      angle = Math.atan((x2 - x1) / (y1 - y2));
    }
    return (angle);
  }

  /**
   * Check if an x,y point on the paper contains within the object
   * do this by using the poly.contains method
   * if no poly has been created YET, then return false.
   */
  public boolean contains(int xpos, int ypos) {
    // Returns false until the first draw has created the polygon.
    if (m_poly != null) {
      return (m_poly.contains(xpos, ypos));
    } else {
      return (false);
    }
  }

  /**
   * Creates a vCompPolygon of this polygon.
   */
  public void createPolygon() {
    m_poly = new vCompPolygon(m_midpoints, m_style);
  }
}
