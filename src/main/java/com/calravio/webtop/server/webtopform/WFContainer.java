package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;

/**
 * The WFContainer represents a container in the 
 * hierarchical WFElement structure of the WFForm.
 */

abstract class WFContainer extends WFBasicFormElement
{
    private WFCommandAreaSet m_wfCommandAreaSet;

    WFContainer()
    {
    }

    WFContainer(IControlOrGroupContainer a_parent, ControlOrGroup a_controlOrGroup)
    {
        super(a_parent, a_controlOrGroup);
    }

    /**
     * Returns the command area of the given type for this container,
     * creating it on first request.
     * @param an_areaType the area type.
     * @return the command area.
     */
    WFCommandArea creaddWFCommandArea(WFCommandArea.AreaType an_areaType)
    {
        // Lazily created so that containers without command areas do not hold an empty set.
        if (m_wfCommandAreaSet == null)
        {
            m_wfCommandAreaSet = new WFCommandAreaSet(this);
        }
        WFCommandArea wfCommandArea = m_wfCommandAreaSet.getWFCommandArea(an_areaType);
        return wfCommandArea;
    }

    boolean positioningIsValid(WFPosition a_position)
    {
        // Exactly one mode applies: absolute needs a position, relative needs null, so a position
        // on a relative form is invalid.
        return absolutePositioningIsValid(a_position) || relativePositioningIsValid(a_position);
    }

    boolean absolutePositioningIsValid(WFPosition a_position)
    {
        return WFForm.usesAbsolutePositioning() && a_position != null; 
    }

    boolean relativePositioningIsValid(WFPosition a_position)
    {
        return WFForm.usesRelativePositioning() && a_position == null;
    }

    final boolean isWFContainer()
    {
        return true;
    }

    IControlOrGroupContainer getContainer()
    {
        // Only an element that reports itself as a container is returned; leaves such as commands
        // give null.
        ControlOrGroup cog = getControlOrGroup();
        if (cog != null && cog.isContainer())
        {
            return (IControlOrGroupContainer)cog;
        }        
        return null;
    }

    /**
     * The container where command areas should 
     * be created can be overridden.
     */
    IControlOrGroupContainer getCommandContainer()
    {
        // Command areas are created here unless a subclass overrides this method.
        return getContainer();
    }

    /**
     * Returns the label which is used as displayed title of the element.
     */
    public String getLabel()
    {
        // Fails with a NullPointerException on a container built with the no-argument constructor,
        // since it has no ControlOrGroup.
        return getControlOrGroup().getLabel();
    }

    /**
     * Sets the title of this element.
     */
    public void setLabel(String a_label)
    {
        getControlOrGroup().setLabel(a_label);
    }

   
}
