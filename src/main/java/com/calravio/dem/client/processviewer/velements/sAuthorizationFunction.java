package com.calravio.dem.client.processviewer.velements;

import com.calravio.dem.client.spods.sElement;
import com.calravio.dem.client.spods.sElementFunction;
import com.calravio.dem.client.spods.sValue;

import java.util.Vector;

/**
 * Marks visible activities that are dimmed, are triggers or whose id is not in the given list as
 * not authorized.
 */
public class sAuthorizationFunction extends sElementFunction {
    private Vector m_idList;


    /**
     * Constructor for the sAuthorizationFunction object. Saves the vector of ids
     *
     * @param idList  list of access ids
     */
    public sAuthorizationFunction(Vector idList) {
        m_idList = idList;
    }


    /**
     * Tests the input sElement. If it is a VSymbol, a visible element then
     * test if contained in tree
     *
     * @param elem  the <CODE>sElement</CODE> to be tested.
     * @return      true if the element is to be marked as not authorized
     */
    public boolean test(sElement elem) {
        sValue tmpval;

        // Only visible VSymbols are candidates.
        if (!(elem instanceof VSymbol) || (tmpval = elem.getValue(VSymbol.s_visibleKey)) == null ||
                !tmpval.isEqual(VElement.s_oneVal)) {
            return false;
        }

        // only activities are checked
        if (!((VSymbol) elem).isOfType(VSymbol.s_activityType)) {
            return false;
        }

        // dimmed elements and triggers are always marked
        if (((tmpval = ((VSymbol) elem).getValue(VSymbol.s_isdimmedKey)) != null) &&
                tmpval.isEqual(VElement.s_oneVal) ||
                (tmpval = elem.getValue(VSymbol.s_categorydescrKey)) != null &&
                tmpval.isEqual(new sValue("Trigger"))) {
            return true;
        }

        return !presentInTree(elem);
    }



    /**
     * Marks the element as not authorized and synchronizes it with the graph
     *
     * @param elem  the <CODE>sElement</CODE> to be processed.
     */
    public void process(sElement elem) {
        // Zero means not authorized; the symbol and its children are then redrawn.
        elem.setValue(VSymbol.s_isauthorizedKey, VElement.s_zeroVal);
        ((VSymbol) elem).syncToGraph();

        vSyncToGrapher syncer = new vSyncToGrapher();
        elem.recurse(syncer);

    }


    /**
     * Is the element identified by id contained in tree
     *
     * @param elem  the element whose id is looked up
     * @return      true id in tree
     */
    private boolean presentInTree(sElement elem) {
        String id = elem.getValue(VSymbol.s_idKey).getString();

        // Pads the id to at least four digits with leading zeros to match the list format.
        // Example: "7" becomes "0007".
        while (id.length() < 4) {
            id = "0" + id;
        }
        return m_idList.contains(id);
    }


}
