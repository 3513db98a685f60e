/*
 * Draws a curve through three midpoints as a cubic Bezier segment, on top of whatever the parent
 * class draws. draw loads the control points into static arrays and multiplies them by the Bezier
 * basis matrix to get polynomial coefficients. It then multiplies those by calcEMatrix's matrix to
 * get forward differences and walks 25 short straight segments. Each segment goes to a solid,
 * dashed or dotted helper chosen by m_linestyle. The dashed and dotted helpers keep the pattern's
 * position in two instance fields, so the pattern runs on across segment joins instead of
 * restarting at each one.
 */
package com.calravio.dem.client.processviewer.vcomponents;

import java.awt.Color;
import java.awt.Graphics;

public class vBezierCurve extends vPolygon   {
    /**
     * Length of gap still owed from the previous segment; when non-zero, the next segment starts
     * that far along before anything is drawn.
     */
    private double m_whiteleftover;
    /**
     * Length of dash still owed from the previous segment. It never goes negative: each assignment
     * is zero, a modulo result, or a difference first checked to be non-negative. So a zero-length
     * segment always takes the first branch of the pattern helpers.
     */
    private double m_colorleftover;
    /**
     * Set only in draw, and only when there are exactly three midpoints.
     */
    private Color m_linecolor;

    /**
     * Static, so shared by every instance and every draw call. newPoint fills them as P0,P0,P0
     * then P2,P2,P2, and draw overwrites index 3 with P1, giving P0,P0,P0,P1,P2,P2.
     */
    private static int[] s_x = new int[6];
    private static int[] s_y = new int[6];
    /**
     * Number of straight segments per curve; calcEMatrix turns 25 into a step of 0.04.
     */
    private static int s_precision = 25;
    private static int s_point_count = 0;
    private static float[][] s_eMatrix = new float[4][4];
    /**
     * Cubic Bezier basis: multiplied by the four control points, it gives the coefficients of t
     * cubed, t squared, t and 1.
     */
    private static float[][] s_bezierMatrix = {{-1,3,-3,1},{3,-6,3,0},
                                    {-3,3,0,0},{1,0,0,0}};

    public void draw(Graphics g) {
        super.draw(g);

        // Only with exactly three midpoints are the control points rebuilt and width, style and
        // colour forced to 1, solid and black. With any other count, the static arrays keep what
        // an earlier call left.
        if (m_midpoints.length==3) {
            calcEMatrix(s_precision);

            s_point_count = 0;
            newPoint(m_midpoints[0].x,m_midpoints[0].y);
            // Moves past the three copies of P0 so that the P2 copies land at indices 3 to 5.
            s_point_count+=3;
            newPoint(m_midpoints[2].x,m_midpoints[2].y);
            s_x[3] = m_midpoints[1].x;
            s_y[3] = m_midpoints[1].y;
            m_linewidth = 1;
            m_linestyle = 0;
            m_linecolor = Color.black;
        }
        checkValues();
        g.setColor(m_linecolor);

        float[][] geom = new float[4][2];
        float[][] mg = new float[4][2];
        float[][] plot = new float[4][2];

        // Indices 1 to 4 give the control points P0, P0, P1, P2, so the first control point
        // repeats the start point.
        for (int j=0;j<4;j++) {
            geom[j][0] = s_x[1+j];
            geom[j][1] = s_y[1+j];
        }

        multMatrix(s_bezierMatrix,geom,mg);
        // plot row 0 is the start point, and rows 1 to 3 are the first, second and third forward
        // differences for a step of 0.04.
        multMatrix(s_eMatrix,mg,plot);

        float startX = plot[0][0];
        float x= startX;
        float startY = plot[0][1];
        float y = startY;
        // step along the curve by forward differences
        for (int j=0;j<s_precision;j++) {
            // Each coordinate advances by the first difference, and then the first and second
            // differences are updated from the next order. After 25 steps x and y reach t = 1 (up
            // to float rounding) without evaluating the cubic directly.
            x+= plot[1][0];
            plot[1][0]+=plot[2][0];
            plot[2][0]+=plot[3][0];

            y+=plot[1][1];
            plot[1][1]+=plot[2][1];
            plot[2][1]+=plot[3][1];
            // Style 0 is solid, 1 dashed and 2 dotted; checkValues has already mapped any other
            // value to 0.
            if (m_linestyle==0) {

                drawLine((int)startX,(int)startY,(int)x,(int)y,g);
            }
            else if (m_linestyle==1) {
                drawDashedLine((int)startX,(int)startY,(int)x,(int)y,g);
            }
            else if (m_linestyle==2) {
                drawDottedLine((int)startX,(int)startY,(int)x,(int)y,g);
            }
            startX=x;
            startY=y;
        }
    }//**end public void draw(Graphics g)

    /**
     * Caps the width at 6 and maps any style outside 0 to 2 to solid; widths below 1 are left as
     * they are.
     */
    private void checkValues() {
        if (m_linewidth>6) m_linewidth = 6;
        if (m_linestyle<0||m_linestyle>2) m_linestyle = 0;
    }

    /**
     * Thickens the line by redrawing the segment shifted right by t and down by t, for t from 0 to
     * m_linewidth/2 (integer division). For example, width 1 gives only t = 0, and width 6 gives t
     * = 0 to 3.
     */
    private void drawLine(int startX,int startY,int x,int y, Graphics g) {
        for (int t=0;t<=m_linewidth/2;t++)   {
            g.drawLine(startX,startY,x,y);
            g.drawLine(startX+t,startY,x+t,y);
            g.drawLine(startX,startY+t,x,y+t);
        }
    }

    /**
     * Draws 17-pixel dashes and 7-pixel gaps, a period of 24. For example, with nothing carried
     * and a 60-pixel segment, 60 % 24 = 12 and counter = 2.5. Two dash-gap periods are drawn, then
     * 12 pixels of dash reach the end, leaving 17 - 12 = 5 pixels of dash carried into the next
     * segment.
     */
    private void drawDashedLine(int fromX,int fromY,int toX,int toY,Graphics g)
    {
        double fromlineX = (double)fromX;
        double fromlineY = (double)fromY;
        double tolineX = (double) toX;
        double tolineY = (double) toY;
        int whiteStep = 7;
        int drawStep = 17;

        double Xdistance = (fromlineX - tolineX)*(fromlineX - tolineX);
        double Ydistance = (fromlineY - tolineY)*(fromlineY - tolineY);
        double Tdistance = Math.abs(Math.sqrt(Xdistance+Ydistance));
        double counter = Tdistance / (whiteStep+drawStep);

        // The carried dash covers the whole segment, so all of it is drawn and the carry shrinks
        // by its length.
        if (m_colorleftover >= Tdistance)
        {
            drawLine((int)fromlineX,(int)fromlineY,(int)tolineX,(int)tolineY,g);
            m_colorleftover = m_colorleftover - Tdistance;
            m_whiteleftover = 0;
            return;
        }

        // The carried gap covers the whole segment, so nothing is drawn.
        if (m_whiteleftover >= Tdistance)
        {
            m_colorleftover  = 0;
            m_whiteleftover = m_whiteleftover - Tdistance ;
            return;
        }

        // Finishes the carried dash, starts a full 7-pixel gap from its end, and measures what
        // remains of the segment.
        if ((m_colorleftover != 0))
        {
            double leftoverX;
            double leftoverY;
            leftoverX = ((m_colorleftover/Tdistance))*(tolineX - fromlineX);
            leftoverY = ((m_colorleftover/Tdistance))*(tolineY - fromlineY);
            tolineX = fromlineX + leftoverX;
            tolineY = fromlineY + leftoverY;
            drawLine((int)fromlineX,(int)fromlineY,(int)tolineX,(int)tolineY,g);
            fromlineX = tolineX;
            fromlineY = tolineY;
            tolineX = (double)toX;
            tolineY = (double)toY;

            Xdistance = (fromlineX - tolineX)*(fromlineX - tolineX);
            Ydistance = (fromlineY - tolineY)*(fromlineY - tolineY);
            Tdistance = Math.abs(Math.sqrt(Xdistance+Ydistance));
            m_whiteleftover = whiteStep;

            if (m_whiteleftover >= Tdistance)
            {
                m_colorleftover  = 0;
                m_whiteleftover = m_whiteleftover - Tdistance ;
                return;
            }
        }

        // Skips the gap by moving the start point that many pixels along the segment.
        if (( m_whiteleftover != 0 ))
        {
            double leftoverX;
            double leftoverY;

            leftoverX = (m_whiteleftover/Tdistance)*(tolineX - fromlineX);
            leftoverY = (m_whiteleftover/Tdistance)*(tolineY - fromlineY);
            fromlineX = fromlineX + leftoverX;
            fromlineY = fromlineY + leftoverY;

        }

        tolineX = (double)toX;
        tolineY = (double)toY;

        Xdistance = (fromlineX - tolineX)*(fromlineX - tolineX);
        Ydistance = (fromlineY - tolineY)*(fromlineY - tolineY);
        Tdistance = Math.abs(Math.sqrt(Xdistance+Ydistance));

        // Length left after the whole periods, measured from the adjusted start point.
        m_colorleftover = Tdistance%(whiteStep+drawStep);

        counter = (Tdistance / (whiteStep+drawStep));

        // StepX and StepY advance one full period; the drawn part is 17/24 of it.
        double StepX = (tolineX - fromlineX)/counter;
        double StepY = (tolineY - fromlineY)/counter;
        double colorStepX = ((drawStep*1.0)/(whiteStep+drawStep))*StepX;
        double colorStepY = ((drawStep*1.0)/(whiteStep+drawStep))*StepY;

        for (int i = 0; i < (int)(counter) ; i++)
        {
            // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest pixel.
            drawLine((int)(fromlineX+0.5),(int)(fromlineY+0.5),(int)(fromlineX+colorStepX+0.5),(int)(fromlineY+colorStepY+0.5),g);
            fromlineX = fromlineX + StepX;
            fromlineY = fromlineY + StepY;
        }

        // The tail is no longer than a dash: it is drawn to the end and the rest of the dash is
        // carried.
        if (m_colorleftover <= drawStep)
        {
            drawLine((int)(fromlineX+0.5),(int)(fromlineY+0.5),(int)(tolineX+0.5),(int)(tolineY+0.5),g);
            m_colorleftover = drawStep - m_colorleftover;
            m_whiteleftover = 0;
            return;
        }

        else if (m_colorleftover > drawStep)
        {
            // The tail is longer than a dash: one full dash is drawn and the rest of the gap is
            // carried. For example, a tail of 20 leaves 3 pixels of gap here and 24 - 20 = 4 to
            // skip on the next segment.
            drawLine((int)(fromlineX+0.5),(int)(fromlineY+0.5),(int)(fromlineX+colorStepX+0.5),(int)(fromlineY+colorStepY+0.5),g);
            m_whiteleftover = drawStep+whiteStep-m_colorleftover;
            m_colorleftover = 0;
            return;
        }
        else {
            m_whiteleftover = 0;
            m_colorleftover = 0;
            return;

        }

    }

    /**
     * Uses the same carry scheme as drawDashedLine with a period of 7. Each one-pixel dash is a
     * filled oval of (2+width) by (1+width), shifted up and left by width/2, followed by 6 pixels
     * of gap.
     */
    private void drawDottedLine(int fromX,int fromY,int toX,int toY,Graphics g)
    {
        double fromlineX = (double)fromX;
        double fromlineY = (double)fromY;
        double tolineX = (double) toX;
        double tolineY = (double) toY;
        int whiteStep = 6;
        int drawStep = 1;

        double Xdistance = (fromlineX - tolineX)*(fromlineX - tolineX);
        double Ydistance = (fromlineY - tolineY)*(fromlineY - tolineY);
        double Tdistance = Math.abs(Math.sqrt(Xdistance+Ydistance));
        double counter = Tdistance / (whiteStep+drawStep);

        if (m_colorleftover >= Tdistance)
        {
            g.fillOval((int)(fromlineX+0.5 - (m_linewidth / 2)),(int)(fromlineY+0.5 - (m_linewidth / 2)),2+m_linewidth,1+m_linewidth);
            m_colorleftover = m_colorleftover - Tdistance;
            m_whiteleftover = 0;
            return;
        }
        if (m_whiteleftover >= Tdistance)
        {
            m_colorleftover  = 0;
            m_whiteleftover = m_whiteleftover - Tdistance ;
            return;
        }
        if ((m_colorleftover != 0))
        {
            double leftoverX;
            double leftoverY;
            leftoverX = ((m_colorleftover/Tdistance))*(tolineX - fromlineX);
            leftoverY = ((m_colorleftover/Tdistance))*(tolineY - fromlineY);
            tolineX = fromlineX + leftoverX;
            tolineY = fromlineY + leftoverY;
            // The carried dash here is at most one pixel, so a single dot at the segment start
            // stands for it.
            g.fillOval((int)(fromlineX+0.5 - (m_linewidth / 2)),(int)(fromlineY+0.5 - (m_linewidth / 2)),2+m_linewidth,1+m_linewidth);

            fromlineX = tolineX;
            fromlineY = tolineY;
            tolineX = (double)toX;
            tolineY = (double)toY;
            Xdistance = (fromlineX - tolineX)*(fromlineX - tolineX);
            Ydistance = (fromlineY - tolineY)*(fromlineY - tolineY);
            Tdistance = Math.abs(Math.sqrt(Xdistance+Ydistance));
            m_whiteleftover = whiteStep;

            if (m_whiteleftover >= Tdistance)
            {
                m_colorleftover  = 0;
                m_whiteleftover = m_whiteleftover - Tdistance ;
                return;
            }
        }
        if (( m_whiteleftover != 0 ))
        {
            double leftoverX;
            double leftoverY;
            leftoverX = (m_whiteleftover/Tdistance)*(tolineX - fromlineX);
            leftoverY = (m_whiteleftover/Tdistance)*(tolineY - fromlineY);
            fromlineX = fromlineX + leftoverX;
            fromlineY = fromlineY + leftoverY;
        }

        tolineX = (double)toX;
        tolineY = (double)toY;
        Xdistance = (fromlineX - tolineX)*(fromlineX - tolineX);
        Ydistance = (fromlineY - tolineY)*(fromlineY - tolineY);
        Tdistance = Math.abs(Math.sqrt(Xdistance+Ydistance));
        m_colorleftover = Tdistance%(whiteStep+drawStep);
        counter = (Tdistance / (whiteStep+drawStep));
        double StepX = (tolineX - fromlineX)/counter;
        double StepY = (tolineY - fromlineY)/counter;
        for (int i = 0; i < (int)(counter) ; i++)
        {
            g.fillOval((int)(fromlineX+0.5 - (m_linewidth / 2)),(int)(fromlineY+0.5 - (m_linewidth / 2)),2+m_linewidth,1+m_linewidth);
            fromlineX = fromlineX + StepX;
            fromlineY = fromlineY + StepY;
        }
        if (m_colorleftover <= drawStep)
        {
            g.fillOval((int)(fromlineX+0.5 - (m_linewidth / 2)),(int)(fromlineY+0.5 - (m_linewidth / 2)),2+m_linewidth,1+m_linewidth);
            m_colorleftover = drawStep - m_colorleftover;
            m_whiteleftover = 0;
            return;
        }
        else if (m_colorleftover > drawStep)
        {
            g.fillOval((int)(fromlineX+0.5 - (m_linewidth / 2)),(int)(fromlineY+0.5 - (m_linewidth / 2)),2+m_linewidth,1+m_linewidth);
            m_whiteleftover = drawStep+whiteStep-m_colorleftover;
            m_colorleftover = 0;
            return;
        }
        else {
            m_whiteleftover = 0;
            m_colorleftover = 0;
            return;
        }
    }


    /* Forward-difference matrix for stepping the curve in prec steps. */
    private void calcEMatrix(int prec) {
        // With step d = 1/prec, row 0 picks the constant term, and rows 1 to 3 give the first (d
        // cubed, d squared, d), second (6 d cubed, 2 d squared) and third (6 d cubed) differences.
        // Coefficients are ordered t cubed, t squared, t, 1; for prec 25, d = 0.04.
        float step = (float)(1./(float)prec);

        s_eMatrix[0][0] = 0;   s_eMatrix[0][1] = 0;
        s_eMatrix[0][2] = 0;   s_eMatrix[0][3] = 1;

        s_eMatrix[1][2] = step;   s_eMatrix[1][1] = s_eMatrix[1][2]*step;
        s_eMatrix[1][0] = s_eMatrix[1][1]*step;     s_eMatrix[1][3] = 0;

        s_eMatrix[2][0] = 6*s_eMatrix[1][0];    s_eMatrix[2][1] = 2*s_eMatrix[1][1];
        s_eMatrix[2][2] = 0;   s_eMatrix[2][3] = 0;

        s_eMatrix[3][0] = s_eMatrix[2][0];   s_eMatrix[3][1] = 0;
        s_eMatrix[3][2] = 0;   s_eMatrix[3][3] = 0;
    }

    /**
     * Writes three copies starting at s_point_count, so s_point_count must be at most 3 for the
     * six-entry arrays.
     */
    private void newPoint(int nx, int ny) {
       s_x[s_point_count] = nx;s_x[s_point_count+1] = nx;     s_x[s_point_count+2] = nx;
       s_y[s_point_count] = ny;  s_y[s_point_count+1] = ny;      s_y[s_point_count+2] = ny;
    }

    /* Multiply a 4x4 matrix by a 4x2 matrix into mc */
    private void multMatrix(float[][] m, float[][]g, float[][]mc) {
        // Cleared first because the product is accumulated with +=; for the same reason, mc must
        // not be the same array as m or g.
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
