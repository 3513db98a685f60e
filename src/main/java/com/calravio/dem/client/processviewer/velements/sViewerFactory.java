/*
 * Maps element types to viewer element classes: each type is checked in a fixed order, the first
 * match decides the class, and a type matched by none falls back to the base factory. The bdml
 * type yields null, so no element is built for it. Both the header and attribute types yield
 * VGraphAttribute.
 */
package com.calravio.dem.client.processviewer.velements;

import com.calravio.dem.client.spods.sElement;
import com.calravio.dem.client.spods.sElementFactory;
import com.calravio.dem.client.spods.sType;

public class sViewerFactory extends sElementFactory implements vCommonKeys {
    public sElement doCreateElement(sType aType)
    {
        if (aType.isOfType(s_bdmlType)) {
            return null; // no element needed for bdml
        } else if (aType.isOfType(s_GEDiagramType)) {
            return new VDiagram();
        } else if (aType.isOfType(s_GERelationType)) {
            return new VRelation();
        } else if (aType.isOfType(s_headersymbType)) {
            return new VHeader();   // are these headers or node labels?
        } else if (aType.isOfType(s_GEHeaderType)) {
            return new VGraphAttribute();
        } else if (aType.isOfType(s_GESymbolType)) {
            return new VSymbol();
        } else if (aType.isOfType(s_GEListType)) {
            return new VList();
        } else if (aType.isOfType(s_GEAttrType)) {
            return new VGraphAttribute();
        } else
            return super.doCreateElement(aType);
    }
}
