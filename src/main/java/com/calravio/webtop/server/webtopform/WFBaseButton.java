package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;

/**
 * A button of the WFForm; further controls can be placed behind it.
 */
public abstract class WFBaseButton extends WFVisibleControl
{
    /**
     * The constructor is package-private, so only classes of this package create buttons.
     */
    WFBaseButton(IControlOrGroupContainer a_container, ControlOrGroup a_controlOrGroup)
    {
        super(a_container, a_controlOrGroup);
    }
}
