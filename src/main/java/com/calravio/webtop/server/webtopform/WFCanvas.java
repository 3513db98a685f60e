package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.Controls;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.webtopform.type.WFAlignment;

/**
 * The WFCanvas represents the top most (root) element in the 
 * hierarchical WFElement structure of the WFForm; it holds the
 * <code>Controls</code> object of the form.
 */

public class WFCanvas extends WFContainer implements IWFContainerFactory {
    /**
     * Set once in the constructor and never reassigned here, so getControls and getContainer
     * return the same object for the life of the canvas.
     */
    private Controls m_controls = null;

    /**
     * Created lazily on the first creaddWFCommandArea call; stays null for a canvas that never
     * asks for a command area.
     */
    private WFCommandAreaSet m_wfCommandAreaSet;

    /**
     * Constructs a WFCanvas with the given title, it is a top level container element.
     * Use the factory methods to create a set of other elements like <code>WFContainer</code> to
     * this element.
     * @param a_title the name of the Canvas.
     */
    WFCanvas(IControlOrGroupContainer a_container,
             String a_title,
             String a_type)
    {
        // No ControlOrGroup is passed up, so the canvas exposes its Controls through getContainer
        // instead of the inherited lookup.
        super(a_container, null);
        m_controls = new Controls(a_type, a_title);
    }

    /**
     * Returns a <code>Controls</code> object.
     * <p>
     * @return Controls
     * <p>
     * @pre m_controls != null
     */
    final Controls getControls()
    {
        // The message is non-null only when checks are on and m_controls is null; a null message
        // means the requirement is met.
        Contract.require(
            !Contract.isOff() &&
            m_controls == null
            ? "No Controls object present" : null);

        return m_controls;
    }

    /**
     * Creates and adds an absolute positioned WFGroup to the set of groups
     * of this WFForm.
     * @param a_wfPosition the position of the box.
     * @param a_wfSize the size of the box.
     * @return the newly created group.
     * @pre WFForm.usesAbsolutePositioning()
     */
    public WFGroup creaddWFGroupBox(WFPosition a_wfPosition,
                                    WFSize a_wfSize)
    {
        // Fails only when checks are on and the form is not absolutely positioned; with checks off
        // any form may create a box.
        Contract.require(
            !Contract.isOff() && !WFForm.usesAbsolutePositioning()
            ? "Absolute aligned groups only allowed on an absolute positioned WFForm" : null);

        return new WFContainerCreator(this).creaddWFGroupBox(a_wfPosition,
                                                   a_wfSize);
    }
	
	/**
	 * Creates and adds a relative group to this WFCanvas.
	 * @return the newly created WFGroup.
	 */
	public WFGroup creaddWFGroup()
	{
		// Null alignment, zero subgroups and null layout mean a plain relative group with no
		// alignment and no nested subgroups.
		return creaddWFGroup(null, 0, null);
	}

    /**
     * Creates and adds a relative group with the given id to this WFCanvas.
     * @return the newly created WFGroup.
     */
    public WFGroup creaddWFGroup(String a_groupId)
    {
        // Same defaults as the no-argument overload, plus the caller's group id.
        return creaddWFGroup(null, 0, null, a_groupId);
    }

	/**
	 * Creates and adds a relative group to this WFCanvas.
	 * <br>The parameters of this method decide how the group and its subgroups will look
	 * in the canvas.
	 * @param an_alignment an alignment for this group and its subgroups, use null for no alignment.
	 * @param a_numberOfSubGroups the number of subgroups directly nested under this group
	 * @param a_showNextToOther determines if this group will be shown next to or below the previous
	 * group
	 * @return the newly created WFGroup.
	 */
	public WFGroup creaddWFGroup(WFAlignment an_alignment, int a_numberOfSubGroups, WFGroup.Layout a_showNextToOther)
	{
        // A fresh creator per call; each call adds a new group to this canvas rather than reusing
        // an earlier one.
        return new WFContainerCreator(this).creaddWFGroup(an_alignment, a_numberOfSubGroups, a_showNextToOther);
	}

    /**
     * Creates and adds a relative group with the given id to this WFCanvas.
     * @return the newly created WFGroup.
     */
    public WFGroup creaddWFGroup(WFAlignment an_alignment, int a_numberOfSubGroups, 
                                 WFGroup.Layout a_showNextToOther, 
                                 String a_groupId)
    {
		return new WFContainerCreator(this).creaddWFGroup(an_alignment, a_numberOfSubGroups, 
                                                          a_showNextToOther, a_groupId);
    }

    /**
     * Creates and adds a new grid to this WFCanvas.
     *
     * @return a new WFGrid object based on the defaults.
     */
    public final WFGrid creaddWFGrid()
    {
        WFGrid wfGrid = new WFContainerCreator(this).creaddWFGrid();
        return wfGrid;
    }

    /**
     * Creates and adds a new tab to this WFCanvas.
     *
     * @param a_numberOfNextToEachOther the number of tabs shown next to each other
     * @param a_box does it need to be put in a box or not
     * @return a new WFTab object based on the defaults.
     */
    public WFTab creaddWFTab(int a_numberOfNextToEachOther, WFTab.Box a_box)
    {
        WFTab wfTab = new WFContainerCreator(this).creaddWFTab(a_numberOfNextToEachOther, a_box);
        return wfTab;
    }

    /**
     * Returns the command area of the given type for this WFCanvas,
     * creating it on first request.
     * @param an_areaType the area type.
     * @return the command area.
     */
    public WFCommandArea creaddWFCommandArea(WFCommandArea.AreaType an_areaType)
    {
        // Both the canvas and its WFContainer superclass keep their own area set; only this one is
        // used by calls through the canvas.
        if (m_wfCommandAreaSet == null)
        {
            m_wfCommandAreaSet = new WFCommandAreaSet(this);
        }
        // Repeated calls with the same area type return the same area instance.
        WFCommandArea wfCommandArea = m_wfCommandAreaSet.getWFCommandArea(an_areaType);
        return wfCommandArea;
    }

    /**
     * Sets the group structure of this canvas.
     */
    public final void setGroupStructure(IWFGroupStructure a_groupStructure)
    {
        // A null structure throws a NullPointerException here, since getStructure is called on it
        // directly.
        m_controls.setGroupStructure(a_groupStructure.getStructure());
    }


    /**
     * Returns the controls object as the container of this canvas.
     * <br>Do not use this object directly to add elements to: use the creadd methods!
     */
    final IControlOrGroupContainer getContainer()
    {
        // Null only if construction did not complete; the Controls object is the container for
        // everything added through the creadd methods.
        if (m_controls != null)
        {
            return m_controls;
        }
        return null;
    }
}
