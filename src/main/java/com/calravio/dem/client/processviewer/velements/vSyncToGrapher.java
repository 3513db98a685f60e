/*
 * Element function that pushes each VElement's state to the graph; test admits only VElement
 * instances, so the cast in process holds for them.
 */
package com.calravio.dem.client.processviewer.velements;

import com.calravio.dem.client.spods.sElement;
import com.calravio.dem.client.spods.sElementFunction;

public class vSyncToGrapher extends sElementFunction {

    public vSyncToGrapher() {
    }

    public boolean test(sElement elem) {
        return elem instanceof VElement;
    }

    public void process(sElement elem) {
        ((VElement)elem).syncToGraph();
    }

}
