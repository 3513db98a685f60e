/*
 * Element function that selects transition elements and clears their dimmed flag, then syncs each
 * one to the graph. process casts to VGraphObject, so it must only receive elements of that class.
 */
package com.calravio.dem.client.processviewer.velements;

import com.calravio.dem.client.spods.sElement;
import com.calravio.dem.client.spods.sElementFunction;
import com.calravio.dem.client.spods.sType;

public class sRemoveIsDimmedFunction extends sElementFunction {

    private static final sType s_transitionType = sElement.name2type("transition");

    public sRemoveIsDimmedFunction()
    {
    }

    public boolean test(sElement elem) {
        // only transitions get their dimmed flag reset
        boolean result = false;
        result = elem.isOfType(s_transitionType);
        return result;
    }

    public void process(sElement elem) {
        elem.setValue(VGraphObject.s_isdimmedKey, VElement.s_zeroVal);
        ((VGraphObject)elem).syncToGraph();
    }
}
