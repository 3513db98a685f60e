/*
 * A button control backed by a fom Button that holds the action id and the labels. setBindObject
 * links it to the sibling control whose data source has a given id.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.Button;
import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;
import com.calravio.webtop.server.fom.IDataSourceRef;

/**
 * A button that fires an action.
 */
public class WFButton extends WFBaseButton implements IWFControlFactory
{
    WFButton(IControlOrGroupContainer a_container, String[] a_labelSet, String an_actionId)
    {
        super(a_container, new Button(an_actionId));
        ((Button)getControlOrGroup()).setLabels(a_labelSet);
    }

    /**
     * Binds the button to the control of the container whose data source has the id.
     */
    public void setBindObject(String a_dataSourceId)
    {
        // A null id leaves any earlier binding in place.
        if (a_dataSourceId == null)
            return;
        // Searches every element of the container holding this button, in the container's order,
        // looking for a data source reference whose id matches.
        for (Object element : getControlOrGroup().getContainer().getControlOrGroups())
        {
            if (element instanceof IDataSourceRef && ((IDataSourceRef)element).getDataSource() != null
                    && a_dataSourceId.equals(((IDataSourceRef)element).getDataSource().getId()))
            {
                ((Button)getControlOrGroup()).setBindObject((ControlOrGroup)element);
                // The first match wins; if nothing matches, the binding is left unchanged.
                return;
            }
        }
    }
}
