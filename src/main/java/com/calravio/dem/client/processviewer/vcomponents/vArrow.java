/*
 * Draws a polyline arrow on top of the inherited vPolygon line. After the base drawing it adds
 * filled triangular heads at the target end, the source end or both, chosen by m_direction when
 * m_arrowHead is 1; a crow's-foot at the source when it is 23; and optional filled-circle footers.
 * The helpers share state that getCalcValues sets for one segment (endpoints m_fromline and
 * m_toline, length m_Tdistance), so each calls it for its segment before computing points.
 */
package com.calravio.dem.client.processviewer.vcomponents;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

public class vArrow extends vPolygon
{
	/**
	 * When true, a filled dot marks the end opposite the head.
	 */
	private boolean m_footer = false;

	public vArrow()
	{
	}


	public void setArrowHead(int aHead)
	{
		m_arrowHead = aHead;
	}

	public void setDrawFooter(boolean a_drawFooter)
	{
		m_footer = a_drawFooter;
	}


	public void setSource(int source)
	{
	}

	public void setTarget(int target)
	{
	}


	@Override
	public void draw(Graphics g)
	{
		super.draw(g);

		// In print mode heads and footers are forced to black, whatever colour the base draw left
		// set.
		if(this.getParent().isInPrintMode())
		{
			g.setColor(Color.black);
		}
		// Direction 1 puts the head on the last segment (starting at index length-2), 2 on both
		// ends, 3 only on the source.
		if(m_arrowHead==1)
		{
			if(m_direction == 1)
			{
				drawtargetArrowhead(m_midpoints.length-2,g);
				if(m_footer)
				{
					drawsourceFooter(0,g);
				}
			}
			else if(m_direction == 2)
			{
				drawtargetArrowhead(m_midpoints.length-2,g);
				drawsourceArrowhead(g);
			}
			else if(m_direction == 3)
			{
				drawsourceArrowhead(g);
				if(m_footer)
				{
					drawsourceFooter(m_midpoints.length-1,g);
				}
			}
		}
		else if(m_arrowHead==23)
		{					
			drawCrowfeetSource(0,g);
		}
		if(m_footer)//draw footer
		{
			if(m_direction == 1)
			{
				drawsourceFooter(0,g);
			}
			else if(m_direction == 2)
			{
				//no footer when drawing both directions
			}
			else if(m_direction == 3)
			{
				drawsourceFooter(m_midpoints.length-1,g);
			}
		}
	}//end of draw

	private void drawsourceFooter(int a_index, Graphics g)
	{
		// Radius scales with m_z: at m_z 1.0 the dot is 8 pixels across, centred on the midpoint.
		int r = (int)(m_z * 4);
		g.fillOval(m_midpoints[a_index].x - r, m_midpoints[a_index].y - r,
				   2*r, 2*r);
	}

	private void drawtargetArrowhead(int tel, Graphics g)
	{
		getCalcValues(tel);
		Point nextpoint = calculateLatePoint(m_pointsize);
		int[]exes = new int[3];
		int[]eyes = new int[3];
		// Adding half pi turns the segment angle perpendicular, so changex and changey offset the
		// base corners sideways from the segment.
		double angle = getAngle(m_fromlineX, m_fromlineY, m_tolineX, m_tolineY) + s_halfPI;
		int changey=(int)(m_pointsize*Math.cos(angle));
		int changex=(int)(m_pointsize*Math.sin(angle));
		// The target head's base extends 2*change to each side, twice the source head's, and its
		// tip sits at the segment end m_toline.
		eyes[0]=nextpoint.y+2*changey;
		eyes[1]=nextpoint.y-2*changey;
		eyes[2]=m_tolineY;
		exes[0]=nextpoint.x-2*changex;
		exes[1]=nextpoint.x+2*changex;
		exes[2]=m_tolineX;

		int lineWidth = m_linewidth;
		setLineWidth(lineWidth);
			g.fillPolygon(exes,eyes,3);
	}

	private void drawsourceArrowhead(Graphics g)
	{
		// The source head always uses the first segment and puts its tip at the first midpoint.
		getCalcValues(0);
		Point nextpoint = calculateNextPoint(m_pointsize);
		int[]exes = new int[3];
		int[]eyes = new int[3];
		double angle = getAngle(m_fromlineX, m_fromlineY, m_tolineX, m_tolineY) + s_halfPI;
		int changey=(int)(m_pointsize*Math.cos(angle));
		int changex=(int)(m_pointsize*Math.sin(angle));
		eyes[0]=nextpoint.y+changey;
		eyes[1]=nextpoint.y-changey;
		eyes[2]=m_midpoints[0].y;
		exes[0]=nextpoint.x-changex;
		exes[1]=nextpoint.x+changex;
		exes[2]=m_midpoints[0].x;
		g.fillPolygon(exes,eyes,3);		
	}

	private void drawCrowfeetSource(int tel, Graphics g)
	{
		getCalcValues(tel);
		Point nextpoint = calculateNextPoint(m_pointsize);
		int[]exes = new int[3];
		int[]eyes = new int[3];
		double angle = getAngle(m_fromlineX, m_fromlineY, m_tolineX, m_tolineY) + s_halfPI;
		int changey=(int)(m_pointsize*Math.cos(angle));
		int changex=(int)(m_pointsize*Math.sin(angle));
		// The crow's-foot is two thick lines from a point 2*pointsize along the segment, fanning
		// out to either side of the segment start.
		eyes[0]=m_fromlineY+changey;
		eyes[1]=m_fromlineY-changey;
		eyes[2]=nextpoint.y;
		exes[0]=m_fromlineX-changex;
		exes[1]=m_fromlineX+changex;
		exes[2]=nextpoint.x;
		drawFatLine(exes[2],eyes[2],exes[1],eyes[1],g);
		drawFatLine(exes[2],eyes[2],exes[0],eyes[0],g);
	}

	private Point calculateLatePoint (double pointsize)
	{
		Point end=new Point(0,0);
			// Fraction of the segment to step back from its end: pointsize 5 on a 100-pixel
			// segment gives 0.1, i.e. 10 pixels back from m_toline.
			double reduction=2*pointsize/m_Tdistance;
			end.x=(int)(m_tolineX-reduction*(m_tolineX-m_fromlineX));
			end.y=(int)(m_tolineY-reduction*(m_tolineY-m_fromlineY));
		return end;
	}
	private Point calculateNextPoint (double pointsize)
	{
		Point end=new Point(0,0);
			// The same fraction measured forward from the segment start m_fromline.
			double addition=2*pointsize/m_Tdistance;
			end.x=(int)(m_fromlineX+addition*(m_tolineX-m_fromlineX));
			end.y=(int)(m_fromlineY+addition*(m_tolineY-m_fromlineY));
		return end;
	}
}
