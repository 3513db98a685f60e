/*
 * Marks a list of points and tests whether a position lies near the line through them. draw
 * outlines two red squares around each point. contains tests against a band of 10 pixels either
 * side of each straight segment between consecutive points. For style 4 or 5 it instead uses 25
 * short segments of a cubic Bezier built from exactly three points, with the same control points
 * and forward differencing as vBezierCurve. Here the arrays are per instance, so calcEMatrix and
 * newPoint must run before the curve is stepped.
 */
package com.calravio.dem.client.processviewer.vcomponents;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;

public class vCompPolygon extends Polygon  {

    private static double s_halfPI = Math.PI/2.0;

    private Point[] m_linep;
    private int m_style;

    /**
     * newPoint fills these slots as P0,P0,P0,P2,P2,P2, then index 3 is set to P1; only indices 1
     * to 4 are read.
     */
    private int[] m_x = new int[6];
    private int[] m_y = new int[6];
    private int m_precision = 25;
    private int m_point_count = 0;
    private float[][] m_eMatrix = new float[4][4];

    private float[][] m_bezierMatrix = {{-1,3,-3,1},{3,-6,3,0},
                                    {-3,3,0,0},{1,0,0,0}};


    public vCompPolygon(Point[] midpoints, int style) {
        m_linep = midpoints;
        m_style = style;
    }

    public void draw(Graphics g) {
        g.setColor(Color.red);
        for (int i=0;i<m_linep.length;i++) {
            g.drawRect(m_linep[i].x-3,m_linep[i].y-3,6,6);
            g.drawRect(m_linep[i].x-4,m_linep[i].y-4,8,8);
        }
    }//**end public void draw(Graphics g)

    /**
     * True if any segment's band holds the point. With fewer than two points the loop never runs
     * and the result is false.
     */
    public boolean contains(int x,int y) {
        boolean chd = false;
        if (m_style==4||m_style==5) {
            chd = checkBezierCurve(new Point(x,y));
        }
        else {
            Polygon pl = new Polygon();
            for (int i=0;i<m_linep.length-1;i++) {
                pl = createCheckLine(m_linep[i],m_linep[i+1] );
                if (pl.contains(x,y))
                    chd = true;
            }
        }
        return chd;
    }

    public boolean contains(Point evt) {
        return contains(evt.x,evt.y);
    }

    /* Builds a band of half-width pointsize around the segment for hit testing. */
    private Polygon createCheckLine(Point start,Point end  ) {

        int[] exes = new int[4];
        int[] eyes = new int[4];
        double pointsize = 10.0;

        double angle = 0;
        // A horizontal segment gets angle PI, so cos is -1, sin is about 0, and the band reaches
        // 10 pixels up and down. This also avoids the zero divisor in the atan argument.
        if (start.y==end.y) {
            angle = 2*s_halfPI;
        }
        else {
            // Otherwise the angle points perpendicular to the segment. For example, start (0,0)
            // and end (10,10) give atan(10/-10) + PI/2 = PI/4, with offsets of about 7.07, so the
            // corners are (-7,7), (7,-7), (17,2) and (2,17).
            angle = Math.atan( (double)(end.x-start.x)/(start.y-end.y) ) + s_halfPI;
        }

        double cosAngle = Math.cos(angle);
        double sinAngle = Math.sin(angle);

        // Corners run start plus, start minus, end minus, end plus, so the quadrilateral does not
        // cross itself; int casts truncate toward zero.
        eyes[0] = (int)(start.y + (pointsize * cosAngle));
         eyes[1] = (int)(start.y - (pointsize * cosAngle));
         eyes[3] = (int)(end.y + (pointsize * cosAngle));
         eyes[2] = (int)(end.y - (pointsize * cosAngle));

         exes[0] = (int)(start.x - (pointsize * sinAngle));
         exes[1] = (int)(start.x + (pointsize * sinAngle));
         exes[3] = (int)(end.x - (pointsize * sinAngle));
         exes[2] = (int)(end.x + (pointsize * sinAngle));

         Polygon check = new Polygon(exes,eyes,4);
        return check;
    }

    private boolean checkBezierCurve(Point evt) {
        m_point_count = 0;
        // Control points are rebuilt only when there are exactly three points; otherwise the
        // arrays keep earlier contents, all zero before the first call.
        if (m_linep.length==3) {
            calcEMatrix(m_precision);

            newPoint(m_linep[0].x,m_linep[0].y);
            m_point_count+=3;
            newPoint(m_linep[2].x,m_linep[2].y);
            m_x[3] = m_linep[1].x;
            m_y[3] = m_linep[1].y;
        }

        boolean changed = false;
        Polygon pl = new Polygon();

        float[][] geom = new float[4][2];
        float[][] mg = new float[4][2];
        float[][] plot = new float[4][2];

        for (int j=0;j<4;j++) {
            geom[j][0] = m_x[1+j];
            geom[j][1] = m_y[1+j];
        }

        multMatrix(m_bezierMatrix,geom,mg);
        multMatrix(m_eMatrix,mg,plot);

        float startX = plot[0][0];
        float x= startX;
        float startY = plot[0][1];
        float y = startY;

        // Uses the same forward-difference walk as drawing, returning on the first of the 25
        // segments whose band contains the point.
        for (int j=0;j<m_precision;j++) {
            x+= plot[1][0];
            plot[1][0]+=plot[2][0];
            plot[2][0]+=plot[3][0];

            y+=plot[1][1];
            plot[1][1]+=plot[2][1];
            plot[2][1]+=plot[3][1];

            pl = createCheckLine(new Point((int)startX,(int)startY),new Point((int)x,(int)y));
            if (pl.contains(evt.x,evt.y)) {
                changed=true;
                return changed;
            }

            startX=x;
            startY=y;
        }
        return changed;
    }


    /* Forward-difference matrix for stepping the curve in prec steps. */
    private void calcEMatrix(int prec) {
        float step = (float)(1./(float)prec);

        m_eMatrix[0][0] = 0;   m_eMatrix[0][1] = 0;
        m_eMatrix[0][2] = 0;   m_eMatrix[0][3] = 1;

        m_eMatrix[1][2] = step;   m_eMatrix[1][1] = m_eMatrix[1][2]*step;
        m_eMatrix[1][0] = m_eMatrix[1][1]*step;     m_eMatrix[1][3] = 0;

        m_eMatrix[2][0] = 6*m_eMatrix[1][0];    m_eMatrix[2][1] = 2*m_eMatrix[1][1];
        m_eMatrix[2][2] = 0;   m_eMatrix[2][3] = 0;

        m_eMatrix[3][0] = m_eMatrix[2][0];   m_eMatrix[3][1] = 0;
        m_eMatrix[3][2] = 0;   m_eMatrix[3][3] = 0;
    }

    private void newPoint(int nx, int ny) {
       // Requires m_point_count to be at most 3 for the six-entry arrays.
       m_x[m_point_count] = nx;m_x[m_point_count+1] = nx;     m_x[m_point_count+2] = nx;
       m_y[m_point_count] = ny;  m_y[m_point_count+1] = ny;      m_y[m_point_count+2] = ny;
    }

    /* Multiply a 4x4 matrix by a 4x2 matrix into mc */
    private void multMatrix(float[][] m, float[][]g, float[][]mc) {

        // Zeroed first because results accumulate with +=.
        for (int i=0;i<4;i++)  {
            for (int j=0;j<2;j++) mc[i][j] = 0;
        }
        for (int i=0;i<4;i++)  {
            for (int j=0;j<2;j++)
            for (int k=0;k<4;k++) {
                mc[i][j]+=m[i][k]*g[k][j];
            }
        }
    }
}
