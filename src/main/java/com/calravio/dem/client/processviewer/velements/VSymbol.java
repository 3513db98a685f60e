package com.calravio.dem.client.processviewer.velements;

import com.calravio.dem.client.processviewer.vcomponents.vDiagramContainer;
import com.calravio.dem.client.processviewer.vcomponents.vImage;
import com.calravio.dem.client.processviewer.vcomponents.vRectangle;
import com.calravio.dem.client.spods.sAttribute;
import com.calravio.dem.client.spods.sColour;
import com.calravio.dem.client.spods.sElement;
import com.calravio.dem.client.spods.sKey;
import com.calravio.dem.client.spods.sValue;
import com.calravio.laf.ux3.Ux3LookAndFeel;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Container;
import java.util.StringTokenizer;

import javax.swing.UIManager;

/**
 *  DEM VSymbol component
 *  Extends VGraphObject
 *
 */

public class VSymbol extends VGraphObject
{
  private vImage m_icomp;
  private boolean m_initiate = false;
  private int m_killedStateX = -1;
  private int m_killedStateY = -1;
  
  /**
   *  syncIn() Copies functionality from VGraphObject
   *
   */
  public void syncIn()
  {
     super.syncIn();
  }
  
  /**
   * Applies only under the UX3 look and feel. It hides state shapes, adds begin and end icons in
   * their place, and marks activity rectangles for UX3 drawing.
   */
  public void killStatesForUx3()
  {
    // Kill any state icons for UX3
    if (UIManager.getLookAndFeel() instanceof Ux3LookAndFeel && getType() != null)
    {
      if ("state".equals(getType().getName()))
      {
        // Records the centre of the shape, for example x 40 and width 30 give 55. The getters
        // report this point, and -1 means no state icon was replaced.
        int x = m_comp.getXPos() + (int)(0.5 * m_comp.getWidth());
        int y = m_comp.getYPos() + (int)(0.5 * m_comp.getHeight());
        m_killedStateX = x;
        m_killedStateY = y;
        
        // Initial / final state adjustment
        m_comp.setVisible(false); // hide old icons
        
        if (isBegin() || isEnd())
        {
          // Begin and end states get a replacement icon, so they are not reported as killed
          // states.
          m_killedStateX = -1;
          m_killedStateY = -1;
          
          // Retrieve icon
          vImage icon = new vImage();
          if (isBegin())
            icon.setImage(ResourceFactory.makeIcon("laf/ux3/icons/dem/active1.png").getImage());
          else
            icon.setImage(ResourceFactory.makeIcon("laf/ux3/icons/dem/end1.png").getImage());
          // Offsets by half of the 16 pixel icon size so the icon is centred on the hidden state's
          // centre.
          icon.setXPos(x - 8);
          icon.setYPos(y - 8);
          icon.setWidth(16);
          icon.setHeight(16);
          
          // Add to diagram
          getDiagram().getDiagramContainer().addvComponent(icon);
        }
      }
      
      if ("activity".equals(getType().getName()))
      {
        ((vRectangle)m_comp).setUx3Activity(true);
      }
    }
  }
  
  /**
   * Returns -1 unless a plain state shape was hidden for UX3.
   */
  public int getKilledStateX()
  {
    return m_killedStateX;
  }
  
  public int getKilledStateY()
  {
    return m_killedStateY;
  }
  
  //convenience function to check if it is a begin symbol
  public boolean isBegin()
  {
  	sValue v = getValue(s_beginstateKey);
  	if (v == null)
  		return false;
  		
	 	// A begin symbol is one whose beginstate value is exactly 1; a missing value counts as not
	 	// begin.
	 	return (v.getLong() == 1); 	
  }
  
  //convenience function to check if it is an end symbol
  public boolean isEnd()
  {
  	sValue v = getValue(s_endstateKey);
  	if (v == null)
  		return false;
  		
  	return (v.getLong() == 1);
  }
  
  /**
   *  syncToGraph Copies functionality from VGraphObject
   *              with addition of special cases for Symbols
   *
   *
   */
  public void syncToGraph()
  {
    super.syncToGraph();

	// Basic null protection
	if (m_comp == null)
		return;
	
    // Grab the parent
    sElement parent = getParent();
    
    // Special cases by type.
    if (isOfType(s_inputstateType))  // Return nothing if drawing an input state for an end state
    {
      // An input state whose parent has beginstate equal to two gets no component. Clearing m_comp
      // and returning early skips every property step and the container registration below.
      if ((m_tmpval = parent.getValue(s_beginstateKey)) != null)
      {
        if (m_tmpval.isEqual(s_twoVal))
        {
          m_comp = null;
          return;
        }
      }
    }

    if (isOfType(s_outputstateType))  // Return nothing if drawing an output state for a begin state
    {
      // An output state whose parent has endstate equal to two likewise gets no component, so
      // nothing is drawn for it.
      if ((m_tmpval = parent.getValue(s_endstateKey)) != null)
      {
        if (m_tmpval.isEqual(s_twoVal))
        {
          m_comp = null;
          return;
        }
      }
    }

    // Component properties
    // Height
    if (m_comp != null && (m_tmpval = getValue(s_heightKey)) != null)
    {
      m_comp.setHeight((int)m_tmpval.getLong());
    }
    // Width
    if (m_comp != null && (m_tmpval = getValue(s_widthKey)) != null)
    {
      m_comp.setWidth((int)m_tmpval.getLong());
    }
    // Graphical Element (Symbol) posy data
    int x = 0;
    int y = 0;
    if (parent.isOfType(s_GESymbolType))
    {
      // PosX
      if ((m_tmpval = parent.getValue(s_posxKey)) != null && !m_initiate)
      {
        x = (int)m_tmpval.getLong();
      }
      // PosY
      if ((m_tmpval = parent.getValue(s_posyKey)) != null && !m_initiate)
      {
        y = (int)m_tmpval.getLong();
      }
    }
    // PosX
    if (m_comp != null && (m_tmpval = getValue(s_posxKey)) != null)
    {
      m_comp.setXPos(x + (int)m_tmpval.getLong());
      String tmpx = String.valueOf((int)m_tmpval.getLong()+x);
      // Stores the absolute position back as a string value, so after the first sync posx no
      // longer means an offset from the parent.
      setValue(s_posxKey, new sValue(tmpx));
    }
    // PosY
    if (m_comp != null && (m_tmpval = getValue(s_posyKey)) != null)
    {
      m_comp.setYPos(y+(int)m_tmpval.getLong());
      String tmpy = String.valueOf((int)m_tmpval.getLong()+y);
      setValue(s_posyKey, new sValue(tmpy));
    }
    // IsDimmed
    if (isOfType(s_outputstateType))
    {
      // An output state whose parent has endstate 1 takes its dimmed flag from the parent rather
      // than from itself.
      if ((m_tmpval = parent.getValue(s_endstateKey)) != null && m_tmpval.isEqual(s_oneVal))
        m_comp.setDimmed(((m_tmpval = getParent().getValue(s_isdimmedKey)) != null && m_tmpval.isEqual(s_oneVal)));
      else
        m_comp.setDimmed(((m_tmpval = getValue(s_isdimmedKey)) != null && m_tmpval.isEqual(s_oneVal)));
    }
    else
    {
      // Dimmed
      m_comp.setDimmed(((m_tmpval = getValue(s_isdimmedKey)) != null && m_tmpval.isEqual(s_oneVal)));
    }
    // IsTransparent
    m_comp.setTransparent(((m_tmpval = getValue(s_transparentKey)) != null && m_tmpval.isEqual(s_oneVal)));
    // Frame
    if ((m_tmpval = getValue(s_frameKey)) != null && !m_tmpval.isEmpty())
    {
      m_comp.setFrame((int)m_tmpval.getLong());
    }
    // Special override for activities
    if (isOfType(s_activityType))
    {
      // Any non-empty nested process id forces frame style 4, overriding the frame set just above.
      if ((m_tmpval = getValue(s_nestedprocidKey)) != null && !m_tmpval.isEmpty())
        m_comp.setFrame(4);
    }

    // Selected
    m_comp.setSelected(((m_tmpval = getValue(s_isselectedKey)) != null && m_tmpval.isEqual(s_oneVal)));
    // Color
    sColour scol = null;
    if ((m_tmpval = getValue(s_colorKey)) != null && !m_tmpval.isEmpty())
    {
      scol = new sColour(m_tmpval.getString());
    	// Colour override takes precedence
      if ((m_tmpval = getValue(s_colorOverrideKey)) != null && !m_tmpval.isEmpty())
      {
      	scol = new sColour(m_tmpval.getString());
      }
      
      m_comp.setCompColor((int)scol.getColourValue());
    }
    // ColorGradientTop
    if ((m_tmpval = getValue(s_colorGradienttopKey)) != null && !m_tmpval.isEmpty())
    {
      scol = new sColour(m_tmpval.getString());
      m_comp.setTopGradientColor((int)scol.getColourValue());
    }
    // DimmedColor
    if ((m_tmpval = getValue(s_dimmedcolorKey)) != null && !m_tmpval.isEmpty())
    {
      scol = new sColour(m_tmpval.getString());
      m_comp.setDimmedColor((int)scol.getColourValue());
      // not authorized to view, override the color
      if ((m_tmpval = getValue(s_isauthorizedKey)) != null && "0".equals(m_tmpval.getString()))
        m_comp.setCompColor((int)scol.getColourValue());
    }
    // DimmedBorderColor
    if ((m_tmpval = getValue(s_dimmedbordercolorKey)) != null && !m_tmpval.isEmpty())
    {
      scol = new sColour(m_tmpval.getString());
      m_comp.setDimmedBorderColor((int)scol.getColourValue());
    }
    
    // BorderColor
    if ((m_tmpval = getValue(s_bordercolorKey)) != null && !m_tmpval.isEmpty())
    {
      scol = new sColour(m_tmpval.getString());
      m_comp.setBorderColor((int)scol.getColourValue());
    }
    // BorderWidth
    if ((m_tmpval = getValue(s_borderwidthKey)) != null && !m_tmpval.isEmpty())
    {
      m_comp.setBorderWidth((int)m_tmpval.getLong());
    }
    //BorderTopWidth
    if ((m_tmpval = getValue(s_bordertopwidthKey)) != null && !m_tmpval.isEmpty())
    {
      m_comp.setBorderTopWidth((int)m_tmpval.getLong());
    }

    // Add the component to the DiagramContainer
    vDiagramContainer container = getDiagram().getDiagramContainer();
    if (m_comp != null)
    {
      // Shapes and bitmaps are both placed on layer 1.
      m_comp.setLayerInfo(1);
      container.addvComponent(m_comp);
      setMaxDiagramDimension();
      container.addVGraphObject(this); // VSymbol adds itself
    }
    // Bitmap
    if ((m_tmpval = getValue(s_bitmapKey)) != null && !m_tmpval.isEmpty())
    {
      String imgName = m_tmpval.getString();
      // Removes the image from the previous sync first, so repeated syncs do not stack images in
      // the container.
      if (m_icomp != null)
        container.removeComponent(m_icomp);

      m_icomp = new vImage(container);
      // Dimmed symbols use a separate image whose name carries a "_d" suffix.
      if (m_comp.isDimmed())
        imgName = imgName + "_d";
      m_icomp.setId(imgName);
      // Tweak for icons for ESD
      if (getDiagram().isOfType(s_ESDDiagramType))
      {
        // For ESD diagrams the name is cut at its first dot, given a .gif extension and looked up
        // under Categories. For example, "task.bmp" gets the id "task.gif" and is loaded from
        // "Categories\task.gif".
        StringTokenizer st = new StringTokenizer(imgName, ".");
        imgName = st.nextToken();
        imgName = imgName + ".gif";
        m_icomp.setId(imgName);
        imgName = "Categories\\" + imgName;
      }
      m_icomp.setImage(container.getImage(imgName));
      m_icomp.setLayerInfo(1);
      m_icomp.addListener(this);
      m_icomp.setXPos(m_comp.getXPos());
      m_icomp.setYPos(m_comp.getYPos());
      container.addvComponent(m_icomp);
      // The underlying shape is made unselectable, so clicks are taken by the image, which has
      // this object as its listener.
      m_comp.setSelectable(false);
      // Set the width of the symbol to the image width.
      m_comp.setWidth(m_icomp.getWidth());
      m_comp.setHeight(m_comp.getHeight());
      // From here on the symbol is represented by the image, so killStatesForUx3 and later syncs
      // act on the image rather than the original shape.
      m_comp = m_icomp;
    }

    killStatesForUx3();

    // Marks the first sync as done, which stops the parent position from being added again on
    // later syncs.
    m_initiate = true;
  }

  /**
   *  onClick() Signals a single click to the connector.
   */
  public void onClick()
  {
    super.onClick();
    // Create the context packet
    sElement context = new sElement();
    // Walks this element and its chain of attribute elements. Values are always read from this
    // symbol through getValue, so each key takes the value resolved on this object.
    for (sElement elem = (sElement)this; elem != null; elem = elem.getPostAttribs())
    {
      context.setValue(s_idKey, getValue(s_idKey));
      for (int x = 0; x < elem.getNAttrs(); x++)
      {
        // Add all the attribute values.
        if (elem.getAttr(x).hasType())
        {
          sKey aKey = elem.getAttr(x).getKey();
          context.setValue(aKey, getValue(aKey));
        }
      }
    }
    // When no container or connector is present, the resulting NullPointerException is caught and
    // the click is dropped.
    try
    {
      getDiagram().getDiagramContainer().getConnector().signalClick(context, getType().getName(), false);
    }
    catch (NullPointerException ex)
    {
      // Nothing to signal to.
    }
  }

  /**
   *  onDoubleClick() Pops true value to AppFrame.
   */
  public void onDoubleClick()
  {
    super.onDoubleClick();
    // Create a packet.
    sElement context = new sElement();
    // Create the context packet
    // Parse through the attributes, adding to the packet as we go
    // Add this elements ID first
    for (sElement elem = (sElement)this; elem != null; elem = elem.getPostAttribs())
    {
      context.setValue(s_idKey, getValue(s_idKey));
      for (int x = 0; x < elem.getNAttrs(); x++)
      {
        // Add all the attribute values.
        if (elem.getAttr(x).hasType())
        {
          sKey aKey = elem.getAttr(x).getKey();
          context.setValue(aKey, getValue(aKey));
        }
      }
    }
    // Check to see if this object is a BPD or Program(file), in which case, create a new BPD window, otherwise, signal to AppFrame
    if (isOfType(s_activityType))
    {
      if ((m_tmpval = getValue(s_nestedprocidKey)) != null && !m_tmpval.isEmpty()) // Nested diagram
      {
        sValue authorized = null;
        // Only the exact string "0" blocks opening the nested diagram; a missing value lets it
        // open.
        if ((authorized = getValue(s_isauthorizedKey)) != null && "0".equals(authorized.getString())) // Nested diagram not authorized for viewing.
        {
          Container comp = getDiagram().getDiagramContainer();
          // Climbs the parent containers until the enclosing form is found, because the form
          // supplies the framework used for the message resources.
          while ( !(comp instanceof AbstractFormWidget))
            comp = comp.getParent();
          AbstractFormWidget form = (AbstractFormWidget)comp;
          String title = form.getFramework().getResource("DEM_CANNOT_START_ACTIVITY");
          String msg = form.getFramework().getResource("DEM_NOT_AUTHORIZED");
  		    ModalDialog.showMessage(form.getFramework(), msg, title, "error.gif", null /*anchor*/);

          return;
        }
        
        // The nested process id is passed as the name of the new BPD diagram.
        context.setValue(s_nameKey, m_tmpval);
        context.setValue(s_typeKey, new sValue("bpd"));
        context.setValue(s_diagramseqKey, new sValue("bpds"));
        if ((m_tmpval = getValue(s_descriptionKey)) != null && !m_tmpval.isEmpty())
          context.setValue(s_descriptionKey, m_tmpval);
        getDiagram().getDiagramContainer().getConnector().createDiagram(context);
      }
      else if ((m_tmpval = getValue(s_applicationKey)) != null && !m_tmpval.isEmpty()) // Application
      {
        context.setValue(s_applicationKey, m_tmpval);
        getDiagram().getDiagramContainer().getConnector().signalClick(context, getType().getName(), true);
      }
      else if ((m_tmpval = getValue(s_activitytypeKey)) != null) // Activity
      {
        context.setValue(s_activitytypeKey, m_tmpval);
        // Activity with an argument attribute, pass it on as file based.
        if ((m_tmpval.isEqual(s_sevenVal) || m_tmpval.isEqual(s_fourVal)) && (m_tmpval = getValue(sAttribute.str2key("argument"))) != null)
        {
          context.setValue(sAttribute.str2key("file_based"),m_tmpval);
          getDiagram().getDiagramContainer().getConnector().signalClick(context, getType().getName(), true);
        }
        else if (m_tmpval != null && m_tmpval.isEqual(s_sixVal))
        {
          getDiagram().getDiagramContainer().getConnector().signalClick(context, getType().getName(), true);
        }
      }
    }
    else
    {
      getDiagram().getDiagramContainer().getConnector().signalClick(context, getType().getName(), true);
    }
  }

}
