package com.calravio.dem.client.processviewer.velements;

import com.calravio.dem.client.processviewer.vcomponents.vDiagramContainer;
import com.calravio.dem.client.processviewer.vcomponents.vImage;
import com.calravio.dem.client.spods.sAttribute;
import com.calravio.dem.client.spods.sColour;
import com.calravio.dem.client.spods.sElement;
import com.calravio.dem.client.spods.sKey;
import com.calravio.dem.client.spods.sValue;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.dialogs.ModalDialog;

import java.awt.Container;
import java.util.StringTokenizer;

/**
 * The VSymbol class is any graphical symbol (box, chevron, triangle, circle, etc)
 *
 */
public class VSymbol extends VGraphObject
{


    /** the vImage used to hold the image that can be attached to this symbol */
    private vImage m_icomp;

    /** determines if this symbol has already been synced to the graph */
    private boolean m_initiate;

    /**
     * The default constructor.
     */
    public VSymbol()
    {
	m_initiate = false;
    }


    /**
     * This sets values from the Graphical System to the DEM server.
     * Delegates to the superclass.
     * @see com.calravio.dem.client.processviewer.velements.VGraphObject#syncIn()
     */
    public void syncIn()
    {
	super.syncIn();
    }

    /**
     * This synchronizes the local values to the corresponding visual values within the Diagram.
     * @see com.calravio.dem.client.processviewer.velements.VGraphObject#syncToGraph()
     */
    public void syncToGraph()
    {
	super.syncToGraph();


	// Ignore all objects setup to be skipped
	if (m_comp == null) return ; // needed for inputstates/outputstate that are
	// attached to swimlane as a child
	sElement par = getParent();
	// Input and output states are hidden when the parent's begin or end state flag equals two;
	// clearing m_comp makes the rest of this sync and later syncs skip them.
	if ((isOfType(s_inputstateType)) && ((m_tmpval = par.getValue(s_beginstateKey)) != null) && (m_tmpval.isEqual(s_twoVal))) { m_comp = null; return; }
	if ((isOfType(s_outputstateType)) && ((m_tmpval = par.getValue(s_endstateKey)) != null) && (m_tmpval.isEqual(s_twoVal))) { m_comp = null; return; }

	if ((m_comp != null) && ((m_tmpval = getValue(s_heightKey)) != null)) m_comp.setHeight((int)m_tmpval.getLong());
	if ((m_comp != null) && ((m_tmpval = getValue(s_widthKey )) != null)) m_comp.setWidth((int)m_tmpval.getLong());
	int xOffset = 0, yOffset = 0;
	if (par.isOfType(s_GESymbolType))
	{
	    // The parent's position is added only before the first sync, so a symbol nested in a GE
	    // symbol moves by its parent's offset once and is not shifted again on later syncs.
	    if(((m_tmpval = par.getValue(s_posxKey)) != null) && (!m_initiate)) xOffset = (int)m_tmpval.getLong();
	    if(((m_tmpval = par.getValue(s_posyKey)) != null) && (!m_initiate)) yOffset = (int)m_tmpval.getLong();
	}
	if ((m_comp != null) && ((m_tmpval = getValue(s_posxKey)) != null))
	{
	    m_comp.setXPos(xOffset + (int)m_tmpval.getLong());
	    String strxpos = String.valueOf((int)m_tmpval.getLong() + xOffset);
	    // The offset position is written back so the stored value becomes absolute; this is why
	    // the offset must not be applied twice.
	    setValue(s_posxKey, new sValue(strxpos));
	}
	if ((m_comp != null) && ((m_tmpval = getValue(s_posyKey)) != null))
	{
	    m_comp.setYPos(yOffset + (int)m_tmpval.getLong());
	    String stryPos = String.valueOf((int)m_tmpval.getLong() + yOffset);
	    setValue(s_posyKey, new sValue(stryPos));
	}
	//parent the dim flag to outputStates in its parent
	if(isOfType(s_outputstateType))
	{
	    // When the parent's end state flag is one, an output state takes its dimmed state from the
	    // parent instead of from its own flag.
	    if(((m_tmpval = par.getValue(s_endstateKey)) != null) && (m_tmpval.isEqual(s_oneVal)))
	    {
		m_comp.setDimmed(((m_tmpval = getParent().getValue(s_isdimmedKey)) != null) && (m_tmpval.isEqual(s_oneVal)));
	    }
	    else
		m_comp.setDimmed(((m_tmpval = getValue(s_isdimmedKey)) != null) && (m_tmpval.isEqual(s_oneVal)));

	}
	else
	    m_comp.setDimmed(((m_tmpval = getValue(s_isdimmedKey)) != null) && (m_tmpval.isEqual(s_oneVal)));


	m_comp.setTransparent(((m_tmpval = getValue(s_transparentKey)) != null) && (m_tmpval.isEqual(s_oneVal)));
	if((m_tmpval = getValue(s_frameKey)) != null && !m_tmpval.isEmpty())
	    m_comp.setFrame((int)m_tmpval.getLong());

	// An activity with a nested process id always gets frame 4, overriding the frame value set
	// just above.
	if(isOfType(s_activityType))	// lets put a box by nestedprocid
	    if((m_tmpval = getValue(s_nestedprocidKey)) != null && !m_tmpval.isEmpty())
		m_comp.setFrame((int)4);

	m_comp.setSelected(((m_tmpval = getValue(s_isselectedKey)) != null) && (m_tmpval.isEqual(s_oneVal)));
	sColour tmpColour = null;
	if((m_tmpval = getValue(s_colorKey)) != null && !m_tmpval.isEmpty())
	{
	    // The colour override is read only when a base colour exists; an override alone leaves the
	    // fill colour unchanged.
	    tmpColour = new sColour(m_tmpval.getString());
	    // box color override
	    if((m_tmpval = getValue(s_colorOverrideKey)) != null && !m_tmpval.isEmpty())
		tmpColour = new sColour(m_tmpval.getString());
	    m_comp.setCompColor((int) tmpColour.getColourValue());
	}

	if((m_tmpval = getValue(s_colorGradienttopKey)) != null && !m_tmpval.isEmpty())
	{
	    tmpColour = new sColour(m_tmpval.getString());
	    m_comp.setTopGradientColor((int)tmpColour.getColourValue());
	}

	if((m_tmpval = getValue(s_dimmedcolorKey)) != null && !m_tmpval.isEmpty())
	{
	    tmpColour = new sColour(m_tmpval.getString());
	    m_comp.setDimmedColor((int)tmpColour.getColourValue());
	    // When not authorized ("0"), the dimmed colour also becomes the fill colour,
	    // replacing any colour set above.
	    if((m_tmpval = getValue(s_isauthorizedKey)) != null && "0".equals(m_tmpval.getString()))
		m_comp.setCompColor((int)tmpColour.getColourValue());

	}

	// dimmed border color
	if((m_tmpval = getValue(s_dimmedbordercolorKey)) != null && !m_tmpval.isEmpty())
	{
	    tmpColour = new sColour(m_tmpval.getString());
	    m_comp.setDimmedBorderColor((int)tmpColour.getColourValue());
	}

	// border color
	if((m_tmpval = getValue(s_bordercolorKey)) != null && !m_tmpval.isEmpty())
	{
	    tmpColour = new sColour(m_tmpval.getString());
	    m_comp.setBorderColor((int)tmpColour.getColourValue());
	}

	if((m_tmpval = getValue(s_borderwidthKey)) != null && !m_tmpval.isEmpty())
	    m_comp.setBorderWidth((int)m_tmpval.getLong());

	if((m_tmpval = getValue(s_bordertopwidthKey)) != null && !m_tmpval.isEmpty())
	    m_comp.setBorderTopWidth((int)m_tmpval.getLong());

	vDiagramContainer diagramContainer = getDiagram().getDiagramContainer();
	if(m_comp != null)
	{
	    // The layer is set before the component is added so that it is placed on layer 1.
	    m_comp.setLayerInfo(1);
	    diagramContainer.addvComponent(m_comp);
	    setMaxDiagramDimension();
	}

	// attach the bitmap image, if any, on top of the symbol
	if ((m_tmpval = getValue(s_bitmapKey)) != null && !m_tmpval.isEmpty())
	{
	    String pathname = m_tmpval.getString();
	    // Any earlier image is removed first, so repeated syncs do not stack images.
	    if (m_icomp != null)
		diagramContainer.removeComponent(m_icomp);
	    m_icomp = new vImage(diagramContainer);
	    // if component has been marked dimmed then append _d
	    // find the corresponding "grey" image for the component
	    if(m_comp.isDimmed())
		pathname = pathname + "_d";
	    m_icomp.setId(pathname);

	    // If this is an ESD, use the default image for that category: take what is in
	    // front of the . and look it up in the Categories folder
	    if(getDiagram().isOfType(s_ESDDiagramType))
	    {
		// Only the text before the first dot is kept; for example "task.bmp" becomes
		// "Categories\task.gif", while the id is set to "task.gif".
		StringTokenizer st = new StringTokenizer (pathname, ".");
		String remove = st.nextToken();
		pathname = remove + ".gif";
		m_icomp.setId(pathname);
		pathname = "Categories" + "\\" + pathname;
	    }

	    m_icomp.setImage(diagramContainer.getImage(pathname));
	    m_icomp.setLayerInfo(1);
	    m_icomp.addListener(this);
	    m_icomp.setXPos(m_comp.getXPos());
	    m_icomp.setYPos(m_comp.getYPos());
	    diagramContainer.addvComponent(m_icomp);
	    m_comp.setSelectable(false);
	    m_comp.setWidth(m_icomp.getWidth());
	    m_comp.setHeight(m_comp.getHeight());
	    // From here on m_comp is the image, so later position, size and selection changes on this
	    // symbol act on the image rather than the original shape.
	    m_comp = m_icomp;
	}

	// parent position offsets are only applied on the first sync
	m_initiate = true;
    }


    public void onClick()
    {
	super.onClick();
	sElement element = new sElement();
	sElement curr_element = this;
	// Attributes are gathered from this element and every element in its post-attribute chain, but
	// values are always read from this symbol; only attributes that have a type are copied.
	for(;curr_element != null; curr_element = curr_element.getPostAttribs())
	{
	    element.setValue(s_idKey, this.getValue(s_idKey));
	    int n = curr_element.getNAttrs();
	    for(int index = 0; index < n; index++)
	    {
		if(curr_element.getAttr(index).hasType())
		{
		    sKey key = curr_element.getAttr(index).getKey();
		    element.setValue(key, this.getValue(key));
		}
	    }
	}

	// A null diagram, container or connector means the click is not signalled, and no error is
	// raised.
	try
	{
	    getDiagram().getDiagramContainer().getConnector().signalClick(element, getType().getName(), false);
	}
	catch(NullPointerException e){}
    }

    public void onDoubleClick()
    {
	super.onDoubleClick();
	sElement element = new sElement();
	sElement curr_element = this;
	for(;curr_element != null; curr_element = curr_element.getPostAttribs())
	{
	    element.setValue(s_idKey, this.getValue(s_idKey));
	    int n = curr_element.getNAttrs();
	    for(int index = 0; index < n; index++)
	    {
		if(curr_element.getAttr(index).hasType())
		{
		    sKey key = curr_element.getAttr(index).getKey();

		    element.setValue(key, this.getValue(key));
		}
	    }
	}

	sValue value = null;
	if(isOfType(s_activityType))
	{
	    if(((m_tmpval=getValue(s_nestedprocidKey))!=null) && (!m_tmpval.isEmpty()))
	    {
		value = null;
		//Checking for Authorisation  While nestedlevelProcessing
		if((value = getValue(s_isauthorizedKey)) !=null && ("0".equals(value.getString())))
		{
		    Container parent = getDiagram().getDiagramContainer();
		    // The dialog needs the framework, so the code walks up the container tree until it
		    // reaches the enclosing form widget.
		    while(!(parent instanceof AbstractFormWidget))
			parent = parent.getParent();
		    AbstractFormWidget w = (AbstractFormWidget)parent;
		    String title = w.getFramework().getResource("DEM_CANNOT_START_ACTIVITY");
		    String message = w.getFramework().getResource("DEM_NOT_AUTHORIZED");
		    ModalDialog.showMessage(w.getFramework(), message, title, "error.gif", null);
		    return;
		}
		// Opening a nested process asks the connector to create a "bpd" diagram named after the
		// nested process id.
		element.setValue(s_nameKey, m_tmpval);
		element.setValue(s_typeKey, new sValue("bpd"));
		element.setValue(s_diagramseqKey, new sValue("bpds"));
		if((m_tmpval=getValue(s_descriptionKey))!=null && !m_tmpval.isEmpty())
		    element.setValue(s_descriptionKey, m_tmpval);
		this.getDiagram().getDiagramContainer().getConnector().createDiagram(element);
	    }
	    else if(((m_tmpval=getValue(s_applicationKey))!=null) && (!m_tmpval.isEmpty()))
	    {
		element.setValue(s_applicationKey, m_tmpval);
		getDiagram().getDiagramContainer().getConnector().signalClick(element, getType().getName(), true);
	    }
	    else	if((m_tmpval=getValue(s_activitytypeKey)) != null)
	    {
		element.setValue(s_activitytypeKey, m_tmpval);

		// For activity types seven and four, the argument is sent as "file_based" only when it
		// exists; otherwise nothing is signalled.
		if ((m_tmpval.isEqual(s_sevenVal) || m_tmpval.isEqual(s_fourVal)) && (((m_tmpval =getValue(sAttribute.str2key("argument"))) != null)))
		{
		    element.setValue(sAttribute.str2key("file_based"), m_tmpval);
		    this.getDiagram().getDiagramContainer().getConnector().signalClick(element, getType().getName(), true);
		}
		else if (m_tmpval != null && m_tmpval.isEqual(s_sixVal))
		{
		    this.getDiagram().getDiagramContainer().getConnector().signalClick(element, getType().getName(), true);
		}
	    }
	}
	else
	    getDiagram().getDiagramContainer().getConnector().signalClick(element, getType().getName(), true);
    }


}
