/*
 * Base class for form controls. Each one wraps a fom ControlOrGroup and passes its position, size
 * and group id on to it, turning each WF value into its fom form.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.Control;
import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;

/**
 * A control (not a container) of the WFForm.
 */
public abstract class WFBaseControl extends WFBasicFormElement implements IWFControl
{
    WFBaseControl(IControlOrGroupContainer a_container, ControlOrGroup a_controlOrGroup)
    {
        super(a_container, a_controlOrGroup);
    }

    /**
     * Final and false, so every subclass is treated as a control and never as a container.
     */
    @Override
    final boolean isWFContainer()
    {
        return false;
    }

    public void setPosition(WFPosition a_wfPosition)
    {
        getControlOrGroup().setPosition(a_wfPosition.getPosition());
    }

    public void setSize(WFSize a_wfSize)
    {
        getControlOrGroup().setSize(a_wfSize.getSize());
    }

    /**
     * The wrapped element must be a fom Control; any other type makes the cast throw.
     */
    public void setGroupId(String a_groupId)
    {
        ((Control)getControlOrGroup()).setGroupId(a_groupId);
    }
}
