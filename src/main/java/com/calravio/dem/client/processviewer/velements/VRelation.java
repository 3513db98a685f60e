/*
 * Draws a relation as a polyline (vLine) with an optional arrow (vArrow) in a process diagram.
 * syncToGraph copies the element's stored values (dimming, colours, widths, patterns, direction)
 * onto the line. It then sets the midpoints, either parsed from the stored midpoint string or, for
 * time-trigger relations, computed as a loop around the grandparent's box, and raises the
 * diagram's maximum size through setMaxDiagramDimension. When direction is positive it builds an
 * arrow from the same values and midpoints. Under the Ux3 look and feel, killStatesForUx3 then
 * moves the end points before the line is added to the diagram container.
 */
package com.calravio.dem.client.processviewer.velements;

import com.calravio.dem.client.processviewer.vcomponents.vArrow;
import com.calravio.dem.client.processviewer.vcomponents.vLine;
import com.calravio.dem.client.spods.sColour;
import com.calravio.dem.client.spods.sElement;
import com.calravio.dem.client.spods.sValue;
import com.calravio.laf.ux3.Ux3LookAndFeel;

import java.awt.Point;
import java.util.StringTokenizer;

import javax.swing.UIManager;

public class VRelation extends VGraphObject 
{
  /**
   * Takes the largest x and the largest y over the line's midpoints into m_newX/m_newY, then
   * raises s_maxX/s_maxY if either is exceeded. The maxima only ever grow here. Both values start
   * at 0, so negative coordinates never count, and with no line or no midpoints the shared maxima
   * are left as they were.
   */
  public void setMaxDiagramDimension()
  {
    m_newX = 0;
    m_newY = 0;
    vLine lcomp = (vLine) m_comp;
    
    if (lcomp != null && lcomp.getMidpoints() != null)
    {      
      // need to go thru the midpoints and get the max x and y so that we can dimension
      // the diagram.
      for (int i = 0; i < lcomp.getMidpoints().length; i++)
      {
        if (lcomp.getMidpoints()[i].x > m_newX)
        {
          m_newX = lcomp.getMidpoints()[i].x;
        }
        if (lcomp.getMidpoints()[i].y > m_newY)
        {
          m_newY = lcomp.getMidpoints()[i].y;
        }
      }
    }
    if (m_newX > s_maxX)
    {
      s_maxX = m_newX;
    }
    if (m_newY > s_maxY)
    {
      s_maxY = m_newY;
    }
  }
  
  
  public void syncIn()
  {
     super.syncIn();
  }

  /**
   * Order matters: midpoints must be set before setMaxDiagramDimension runs and before the arrow
   * copies them. killStatesForUx3 then edits them, and only after that is the line added to the
   * container.
   */
  public void syncToGraph()
  {
    super.syncToGraph();
    
    vLine lcomp = (vLine) m_comp;
    vArrow acomp = null;

    // update appearance
    //
    lcomp.setDimmed(((m_tmpval = getValue(s_isdimmedKey)) != null) && m_tmpval.isEqual(s_oneVal));
    lcomp.setTransparent(((m_tmpval = getValue(s_transparentKey)) != null) && m_tmpval.isEqual(s_oneVal));

    if ((m_tmpval = getValue(s_linewidthKey)) != null)
    {
      lcomp.setLineWidth((int) (m_tmpval.getLong()));
    }

    if ((m_tmpval = getValue(s_linestyleKey)) != null)
    {
      lcomp.setStyle((int) (m_tmpval.getLong()));
    }

    if ((m_tmpval = getValue(s_linepattern)) != null)
    {
      lcomp.setLineStyle((int) (m_tmpval.getLong()));
    }

    if ((m_tmpval = getValue(s_directionKey)) != null)
    {
      lcomp.setDirection((int) (m_tmpval.getLong()));
    }

    // scol and scal are kept outside their if-blocks so the arrow below can take the same colours
    // as the line.
    sColour scol = null;

    if ((m_tmpval = getValue(s_colorKey)) != null)
    {
      scol = new sColour(m_tmpval.getString());
      lcomp.setCompColor((int) scol.getColourValue());
    }

    sColour scal = null;

    if ((m_tmpval = getValue(s_dimmedcolorKey)) != null)
    {
      scal = new sColour(m_tmpval.getString());
      lcomp.setDimmedColor((int) scal.getColourValue());
    }

    if ((m_tmpval = getValue(s_dimlinewidthKey)) != null)
    {
      lcomp.setDimmedLineWidth((int) m_tmpval.getLong());
    }

    if ((m_tmpval = getValue(s_dimlinepatternKey)) != null)
    {
      lcomp.setDimmedLinePattern((int) m_tmpval.getLong());
    }

    // for the layering of the visual controls
    lcomp.setLayerInfo(2);

    // time trigger relations are only drawn when marked visible
    boolean visible = false;

    // A time-trigger relation gets a computed loop instead of stored midpoints.
    if (isOfType(s_TimeTriggerRelType))
    {
      if (((m_tmpval = getValue(s_visibleKey)) != null) && m_tmpval.isEqual(s_oneVal))
      	visible = true;
      
      // When it is not marked visible the method returns early, so neither the line nor an arrow
      // is added and no Ux3 adjustment runs.
      if (visible)
      {
	      lcomp.setMidpoints(calculateTriggerPosition());
	      setMaxDiagramDimension();
      }
      else
      	return;
    }
    else
    { 	    
	    lcomp.setMidpoints(parseMidpoints());
	    setMaxDiagramDimension();
    }  
    // Only a positive direction value produces an arrow. Zero or negative leaves the line without
    // one.
    if (lcomp.getDirection() > 0)
    {
      if (acomp != null)
      {
        getDiagram().getDiagramContainer().removeComponent(acomp);
      }

      acomp = new vArrow();
      // The arrow takes the container's current zoom so it scales with the line.
      acomp.setZoom(getDiagram().getDiagramContainer().getZoom());

      if (scol != null)
      {
        acomp.setCompColor((int) scol.getColourValue());
      }

      if (scal != null)
      {
        acomp.setDimmedColor((int) scal.getColourValue());
      }

      if ((m_tmpval = getValue(s_linewidthKey)) != null)
      {
        acomp.setLineWidth((int) m_tmpval.getLong());
      }

      if ((m_tmpval = getValue(s_arrowheadKey)) != null)
      {
        acomp.setArrowHead((int) m_tmpval.getLong());
      }

      if ((m_tmpval = getValue(s_sourceKey)) != null)
      {
        acomp.setSource((int) m_tmpval.getLong());
      }

      if ((m_tmpval = getValue(s_targetKey)) != null)
      {
        acomp.setTarget((int) m_tmpval.getLong());
      }

      acomp.setDimmed(lcomp.isDimmed());
      // The arrow is given the same midpoints the line just received, so both follow one path.
      acomp.setMidpoints(lcomp.getMidpoints());
      acomp.setLayerInfo(2);

      if ((m_tmpval = getValue(s_directionKey)) != null)
        acomp.setDirection((int) m_tmpval.getLong());

      getDiagram().getDiagramContainer().addvComponent(acomp);
    }
    //need to move them around if states are dead
    killStatesForUx3(lcomp,acomp);
    // The line is added after the arrow.
    getDiagram().getDiagramContainer().addvComponent(lcomp);
  }
  
  /**
   * Runs only under Ux3LookAndFeel and only for a typed element. The source and target values are
   * ids that are looked up in the diagram container. For each end that resolves to a VSymbol, the
   * first or last point either jumps to that symbol's killed-state position, or, when it lies
   * within 5 pixels of one of the symbol's edges, is pushed off that edge. The edited points are
   * then written back to the line and the arrow.
   */
  public void killStatesForUx3(vLine a_line, vArrow a_arrow)
  {
  	if (UIManager.getLookAndFeel() instanceof Ux3LookAndFeel && this.getType()!=null)
  	{
        a_line.setUx3Transition(true);
        if (a_arrow != null)
  	 	  a_arrow.setUx3Transition(true);
  	 	
	  	//alter midpoints and point at killed states
	  	sValue in  = getValue(s_sourceKey);
		sValue out = getValue(s_targetKey);
		
		// ps is edited in place; it throws if it holds a null point. Without midpoints nothing is
		// moved.
		Point[] ps = a_line.getMidpoints();
		
		// The footer is switched on first, and a killed source state may switch it off again
		// below.
		if (a_arrow != null)
		  a_arrow.setDrawFooter(true);
		
		// An empty point list leaves nothing to move, but the Ux3 flags and the footer setting
		// still apply.
		if (ps == null || ps.length == 0)
		  return;
		
		if (in != null)
		{
			
			VGraphObject start = getDiagram().getDiagramContainer().getVGraphOject(in.getString());
			
			if (start instanceof VSymbol)
			{
				VSymbol startState = (VSymbol) start;
				
				// A killed-state x of -1 means the symbol has no killed position, so the edge
				// snapping below is used instead.
				if (startState.getKilledStateX() != -1)
				{
					ps[0].x = startState.getKilledStateX();
					ps[0].y = startState.getKilledStateY();	
					
					// Starting from a killed state hides the arrow footer unless the source is a
					// begin state.
					if (a_arrow != null && !startState.isBegin()) 
						a_arrow.setDrawFooter(false);
				}
				else
				{
					// The symbol must carry posx, posy, width and height values for this branch.
					int x = (int) startState.getValue(s_posxKey).getLong();
					int y = (int) startState.getValue(s_posyKey).getLong();
					
					int w = (int) startState.getValue(s_widthKey).getLong();
					int h = (int) startState.getValue(s_heightKey).getLong();
					
					
					//ps[0].x and ps[0].y
					int corr = (int) (0.5 * (w - 16)) - 6;
					
//					intersection at x
					if (Math.abs(ps[0].x - x) <= 5)
					{
						ps[0].x = x - 6;
						if (startState.isBegin() || startState.isEnd())
							ps[0].x = x + corr;
					}
					else if (Math.abs(ps[0].x - x - w) <= 5)
					{
						ps[0].x = x + w + 6;
						if (startState.isBegin() || startState.isEnd())
							ps[0].x = x + w - corr;
					}
//					intersection at y
					else if (Math.abs(ps[0].y - y) <= 5)
					{
						ps[0].y = y - 6;
						if (startState.isBegin() || startState.isEnd())
							ps[0].y = y + corr;
					}
					else if (Math.abs(ps[0].y - y - h) <= 5)
					{
						ps[0].y = y + h + 6;
						if (startState.isBegin() || startState.isEnd())
							ps[0].y = y + h - corr;
					}
				}	
			}
		}
		
		if (out != null)
		{
			VGraphObject end = getDiagram().getDiagramContainer().getVGraphOject(out.getString());
			
			if (end instanceof VSymbol)
			{
				VSymbol endState = (VSymbol) end;
				
				if (endState.getKilledStateX() != -1)
				{
					ps[ps.length - 1].x = endState.getKilledStateX();
					ps[ps.length - 1].y = endState.getKilledStateY();
					
					
					if (a_arrow != null && !endState.isEnd())
					{
						// Ending at a killed state sets arrow head 0 unless the target is an end
						// state.
						a_arrow.setArrowHead(0);
					}
				}
				else
				{
					int x 	   = (int) endState.getValue(s_posxKey).getLong();
					int y      = (int) endState.getValue(s_posyKey).getLong();
					
					int w 	   = (int) endState.getValue(s_widthKey).getLong();
					int h 	   = (int) endState.getValue(s_heightKey).getLong();
					
					//ps[last].x and ps[ps.length -1].y
					int corr = (int) (0.5 * (w - 16)) - 2;
					
//					intersection at x
					if (Math.abs(ps[ps.length -1].x - x) <= 5)
					{
						ps[ps.length -1].x = x - 3;
						if (endState.isBegin() || endState.isEnd())
							ps[ps.length -1].x = x + corr;
					}
					else if (Math.abs(ps[ps.length -1].x - x - w) <= 5)
					{
						ps[ps.length -1].x = x + w + 3;
						if (endState.isBegin() || endState.isEnd())
							ps[ps.length -1].x = x + w - corr;
					}
//					intersection at y
					else if (Math.abs(ps[ps.length -1].y - y) <= 5)
					{
						ps[ps.length -1].y = y - 3;
						if (endState.isBegin() || endState.isEnd())
							ps[ps.length -1].y = y + corr;
					}
					else if (Math.abs(ps[ps.length -1].y - y - h) <= 5)
					{
						ps[ps.length -1].y = y + h + 3;
						if (endState.isBegin() || endState.isEnd())
							ps[ps.length -1].y = y + h - corr;
					}
				}
			}
		}
		
		
		// Writes the edited array back so that the line and the arrow share the adjusted path.
		a_line.setMidpoints(ps);
		
		if (a_arrow != null)
		{
		  a_arrow.setMidpoints(ps);
		}
  	}
  }

  /**
   * Returns null when no midpoint value exists. An empty string falls back to the computed trigger
   * loop. Otherwise the string is split on commas and semicolons, tokens are paired as x,y, parsed
   * as doubles and truncated. For example, "10.7,20;30,40" gives (10,20),(30,40). With an odd
   * token count the last token is ignored, since the array holds countTokens/2 points.
   */
  public Point[] parseMidpoints()
  {
    Point[] midpoints = null;

    if ((m_tmpval = getValue(s_midpointsKey)) == null)
    {
      return null;
    }

    String smids = m_tmpval.getString();

    if (smids.equals(""))
    {
      return calculateTriggerPosition();
    }

    StringTokenizer st = new StringTokenizer(smids, ",;");
    String pointx = "";
    String pointy = "";
    midpoints = new Point[st.countTokens() / 2];

    for (int teller = 0; teller < midpoints.length; teller++)
    {
      if ((pointx = st.nextToken()) == null)
      {
        break;
      }

      if ((pointy = st.nextToken()) != null)
      {
        midpoints[teller] = new Point(new Double(pointx).intValue(), new Double(pointy).intValue());
      }

      pointx = "";
      pointy = "";
    }

    return midpoints;
  }

  /**
   * Builds a five-point loop from the grandparent's box, where a missing value counts as 0. The
   * loop runs from the middle of the right edge, out by a margin of half the smaller side, down
   * below the bottom, left to the bottom middle, and up to it. For example, x=100, y=50, w=40,
   * h=20 give a margin of 10 and the points (140,60),(150,60),(150,80),(120,80),(120,70).
   */
  private Point[] calculateTriggerPosition()
  {
    String midpoints = "0,0; 0,0";
    int x = 0;
    int y = 0;
    int w = 0;
    int h = 0;
    // Requires both the parent and the grandparent to be non-null.
    sElement grandParent = getParent().getParent();

    if ((m_tmpval = grandParent.getValue(s_posxKey)) != null)
    {
      x = (int) m_tmpval.getLong();
    }

    if ((m_tmpval = grandParent.getValue(s_posyKey)) != null)
    {
      y = (int) m_tmpval.getLong();
    }

    if ((m_tmpval = grandParent.getValue(s_widthKey)) != null)
    {
      w = (int) m_tmpval.getLong();
    }

    if ((m_tmpval = grandParent.getValue(s_heightKey)) != null)
    {
      h = (int) m_tmpval.getLong();
    }

    Point source = new Point(x + w, y + h / 2);
    Point destin = new Point(x + w / 2, y + h);
    int nMarge = 0;

    if (w < h)
      nMarge = w / 2;
    else
      nMarge = h / 2;

    midpoints = ( source.x ) + "," + ( source.y ) + ";" + ( source.x + nMarge ) + "," + ( source.y ) + ";" + ( source.x + nMarge ) + "," + ( destin.y + nMarge ) + ";" + ( destin.x ) + "," + ( destin.y + nMarge ) + ";" + ( destin.x ) + "," + ( destin.y );

    Point[] midpoint = null;

    // The points are built as a string and reparsed with the same tokenizing as parseMidpoints.
    StringTokenizer st = new StringTokenizer(midpoints, ",;");
    String pointx = "";
    String pointy = "";
    midpoint = new Point[st.countTokens() / 2];

    for (int teller = 0; teller < midpoint.length; teller++)
    {
      if ((pointx = st.nextToken()) == null)
      {
        break;
      }

      if ((pointy = st.nextToken()) != null)
      {
        midpoint[teller] = new Point(new Double(pointx).intValue(), new Double(pointy).intValue());
      }

      pointx = "";
      pointy = "";
    }

    return midpoint;
  }
}
