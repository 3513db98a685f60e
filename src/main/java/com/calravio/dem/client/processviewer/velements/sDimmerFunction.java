/*
 * Propagates dimming through a process graph. process collects the visible symbols and relations
 * that have an id, splitting transitions (edges) from all other elements (nodes). stop then walks
 * the edges from the begin state. A relation is dimmed when its source is dimmed, and a node is
 * dimmed once all of its incoming relations that do not close a loop are dimmed. Decisions go into
 * m_dimStates, and set_result walks the original element again so that each element recorded as
 * dimmed gets the dimmed value and is synchronized to the graph. stop works only on what process
 * has collected, so it must run after the collecting pass.
 */
package com.calravio.dem.client.processviewer.velements;

import com.calravio.dem.client.spods.sAttribute;
import com.calravio.dem.client.spods.sElement;
import com.calravio.dem.client.spods.sElementFunction;
import com.calravio.dem.client.spods.sKey;
import com.calravio.dem.client.spods.sType;
import com.calravio.dem.client.spods.sValue;

import java.util.Hashtable;
import java.util.Vector;

public class sDimmerFunction extends sElementFunction {
    private Vector m_objects;
    private Vector m_relations;
    /**
     * Dimming decision per collected element, keyed by its hashCode as an Integer; process seeds
     * every entry with false and recurse_dimmed later changes them.
     */
    private Hashtable m_dimStates;
    /**
     * Used only as a key/value store: holds, per target id, how many times recurse_dimmed has
     * arrived at that node over an edge.
     */
    private sElement m_times_been_here;
    /**
     * Set when no begin state exists or an id cannot be resolved; from then on get_successors and
     * get_predecessors return null, which stops the walk.
     */
    private boolean m_bug_found;
    private sElement m_origElem;

    /**
     * Set to the original element by set_result at the end of stop.
     */
    public sElement m_result;

    private static final sType s_transitionType = sElement.name2type("transition");

    public sDimmerFunction(sElement elem) {
        m_origElem = elem;
        m_objects = new Vector();
        m_relations = new Vector();
        m_dimStates = new Hashtable();
        m_times_been_here = new sElement();
        m_bug_found = false;
    }

    /**
     * Pairs a relation with the node at its other end: the target for successors, the source for
     * predecessors.
     */
    private class RecursionObject {
        sElement object;
        sElement relation;
    }


    private class sUpdateFunction extends sElementFunction {
        /**
         * Selects visible symbols and relations whose recorded dim state is true; elements never
         * collected have no entry and are not selected.
         */
        public boolean test(sElement elem) {
            boolean dimmed = false;
            sValue tmpval = null;

            if ((elem instanceof VSymbol || elem instanceof VRelation) &&
                    ((tmpval = elem.getValue(VGraphObject.s_visibleKey)) != null) &&
                    tmpval.isEqual(VElement.s_oneVal)) {

                Integer hashKey = new Integer(elem.hashCode());
                if (m_dimStates.containsKey(hashKey)) {
                    dimmed = ((Boolean) m_dimStates.get(hashKey)).booleanValue();
                }
            }

            return dimmed;
        }

        /**
         * Marks the element dimmed, redraws it, and then synchronizes its children as well.
         */
        public void process(sElement elem) {
            elem.setValue(VGraphObject.s_isdimmedKey, VElement.s_oneVal);

            ((VGraphObject) elem).syncToGraph();

            vSyncToGrapher syncer = new vSyncToGrapher();
            elem.recurse(syncer);
        }
    }


    public boolean test(sElement elem) {
        sValue tmpval = null;

        // Only visible symbols and relations are passed on to process.
        if ((elem instanceof VSymbol || elem instanceof VRelation) && (tmpval = elem.getValue(VGraphObject.s_visibleKey)) != null &&
                tmpval.isEqual(VElement.s_oneVal)) {
            return true;
        } else {
            return false;
        }
    }


    public void process(sElement elem) {
        sValue id = elem.getValue(VGraphObject.s_idKey);

        // Elements without an id are skipped, so they get no dim state and are never dimmed by the
        // update pass.
        if (id != null && !id.isEmpty()) {
            // Transitions become edges; every other collected element is a node that get_object
            // can find.
            if (elem.isOfType(s_transitionType)) {
                m_relations.addElement(elem);
            } else {
                m_objects.addElement(elem);
            }
            m_dimStates.put(new Integer(elem.hashCode()), new Boolean(false));
        }
    }


    public void stop() {
        // Without a begin state nothing is walked, but set_result still runs and sets m_result.
        sElement start = get_start();
        if (start != null) {
            recurse_dimmed(start);
        }

        set_result();
    }


    /**
     * Depth-first walk along outgoing edges; a node is entered only on the arrival that completes
     * its count, so each node is decided once and loops end.
     */
    private void recurse_dimmed(sElement elem) {
        int n;
        Vector suc = get_successors(elem);

        if (suc != null) {
            n = suc.size();
            for (int i = 0; i < n; i++) {
                // a dimmed element dims its outgoing relation
                sValue isDimmedVal = elem.getValue(VGraphObject.s_isdimmedKey);
                // The edge takes the dim state its source has at this point, so a source must be
                // decided before its own edges are walked.
                if (isDimmedVal != null &&
                    isDimmedVal.isEqual(VElement.s_oneVal)) {
                    ((RecursionObject) suc.elementAt(i)).relation.setValue(VGraphObject.s_isdimmedKey, VElement.s_oneVal);

                    Integer hashKey = new Integer(((RecursionObject) suc.elementAt(i)).relation.hashCode());
                    m_dimStates.put(hashKey, new Boolean(true));
                }


                sKey key = sAttribute.str2key(((RecursionObject) suc.elementAt(i)).object.getValue(VGraphObject.s_idKey).getString());
                long old_times = 0, new_times;
                sValue timesVal = m_times_been_here.getValue(key);

                if (timesVal != null) {
                    old_times = timesVal.getLong();
                }

                // Counts arrivals per target id; the successor is decided once, when every
                // incoming relation that does not close a loop has been passed.
                new_times = old_times + 1;
                m_times_been_here.setValue(key, new sValue(new_times));

                Vector pred_of_suc = get_predecessors(((RecursionObject) suc.elementAt(i)).object);
                if (pred_of_suc != null) {
                    int m = pred_of_suc.size();
                    // relations from nodes reached only after the successor close a loop and are not
                    // waited for
                    boolean[] closesLoop = new boolean[m];
                    // Example: a node with three incoming edges, one of them from a node reached
                    // only through it, gets needed 2. The second arrival decides it, and the later
                    // arrival over the loop edge raises the count to 3, which never equals needed
                    // again.
                    int needed = m;
                    sElement succ = ((RecursionObject) suc.elementAt(i)).object;
                    for (int j = 0; j < m; j++) {
                        sElement pred = ((RecursionObject) pred_of_suc.elementAt(j)).object;
                        // A predecessor closes a loop when the successor reaches it and the start
                        // cannot reach it without passing through the successor.
                        closesLoop[j] = reaches(succ, pred, null, new Hashtable())
                                && !reaches(get_start(), pred, succ, new Hashtable());
                        if (closesLoop[j]) {
                            needed--;
                        }
                    }
                    // all other predecessors visited: decide about the successor
                    if (new_times == needed) {
                        isDimmedVal = ((RecursionObject) suc.elementAt(i)).object.getValue(VGraphObject.s_isdimmedKey);
                        // The node is first assumed dimmed, then reset below if any waited-for
                        // incoming edge is not dimmed; a node that is already dimmed keeps its
                        // value and skips this check.
                        if (isDimmedVal== null || !isDimmedVal.isEqual(VElement.s_oneVal)) {
                            ((RecursionObject) suc.elementAt(i)).object.setValue(VGraphObject.s_isdimmedKey,  VElement.s_oneVal);
                            Integer hashKey = new Integer(((RecursionObject) suc.elementAt(i)).object.hashCode());
                            m_dimStates.put(hashKey, new Boolean(true));

                            for (int j = 0; j < m; j++) {
                                if (closesLoop[j]) {
                                    continue;
                                }
                                isDimmedVal = ((RecursionObject) pred_of_suc.elementAt(j)).relation.getValue(VGraphObject.s_isdimmedKey);
                                if (isDimmedVal== null || !isDimmedVal.isEqual(VElement.s_oneVal)) {
                                    // an incoming relation is not dimmed: the object stays undimmed
                                    ((RecursionObject) suc.elementAt(i)).object.setValue(VGraphObject.s_isdimmedKey, VElement.s_zeroVal);
                                    m_dimStates.put(hashKey, new Boolean(false));
                                }
                            }
                        }
                        // Recursion happens once per node, right after its decision, whatever the
                        // outcome.
                        recurse_dimmed(((RecursionObject) suc.elementAt(i)).object);
                    }
                    pred_of_suc.removeAllElements();
                }
            }
            suc.removeAllElements();
        }
    }


    /**
     * Depth-first reachability over the collected edges; avoid blocks paths through that node, and
     * seen guards against cycles.
     */
    private boolean reaches(sElement from, sElement to, sElement avoid, Hashtable seen) {
        if (from == null || from == avoid || seen.containsKey(from)) {
            return false;
        }
        if (from == to) {
            return true;
        }
        seen.put(from, from);
        Vector next = get_successors(from);
        if (next != null) {
            for (int k = 0; k < next.size(); k++) {
                if (reaches(((RecursionObject) next.elementAt(k)).object, to, avoid, seen)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Returns the first collected state whose beginstate value is one.
     */
    private sElement get_start() {
        for (int i = 0; i < m_objects.size(); i++) {
            sElement elem = (sElement) m_objects.elementAt(i);
            if (elem.isOfType(VGraphObject.s_stateType)) {
                sValue beginStateVal = elem.getValue(VGraphObject.s_beginstateKey);
                if (beginStateVal != null
                    && beginStateVal.isEqual(VElement.s_oneVal)) {
                    return elem;
                }
            }
        }

        m_bug_found = true;
        return null;
    }


    /**
     * Collects the incoming relations of the element together with their
     * source objects.
     *
     * @param elem  the target element
     * @return      the vector of predecessors, or null if an id could not be resolved
     */
    private Vector get_predecessors(sElement elem) {
        // Matches edges by comparing their target id string with this element's id; a source id
        // with no collected node sets m_bug_found through get_object.
        sValue theID = elem.getValue(VGraphObject.s_idKey);
        int n = 0;
        Vector predecessors = new Vector();

        n = m_relations.size();
        for (int i = 0; i < n; i++) {
            if (((sElement) m_relations.elementAt(i)).getValue(VGraphObject.s_targetKey).getString().equals(theID.getString())) {
                RecursionObject recObject = new RecursionObject();
                recObject.object = get_object(((sElement) m_relations.elementAt(i)).getValue(VGraphObject.s_sourceKey));
                recObject.relation = (sElement) m_relations.elementAt(i);
                predecessors.addElement(recObject);
            }
        }

        if (!m_bug_found) {
            return predecessors;
        } else {
            predecessors.removeAllElements();
            return null;
        }
    }


    /**
     * Collects the outgoing relations of the element together with their
     * target objects.
     *
     * @param elem  the source element
     * @return      the vector of successors, or null if an id could not be resolved
     */
    private Vector get_successors(sElement elem) {
        // Same lookup as get_predecessors, matching on the source id and resolving the target node
        // instead.
        sValue theID = elem.getValue(VGraphObject.s_idKey);
        int n = 0;
        Vector successors = new Vector();

        n = m_relations.size();
        for (int i = 0; i < n; i++) {
            if (((sElement) m_relations.elementAt(i)).getValue(VGraphObject.s_sourceKey).getString().equals(theID.getString())) {
                RecursionObject sucObject = new RecursionObject();
                sucObject.object = get_object(((sElement) m_relations.elementAt(i)).getValue(VGraphObject.s_targetKey));
                sucObject.relation = (sElement) m_relations.elementAt(i);
                successors.addElement(sucObject);
            }
        }

        if (!m_bug_found) {
            return successors;
        } else {
            successors.removeAllElements();
            return null;
        }
    }


    /**
     * Linear search of the collected nodes by id string; when nothing matches it sets m_bug_found,
     * which makes the current neighbour lookup return null.
     */
    sElement get_object(sValue anID) {
        int n = m_objects.size();
        for (int i = 0; i < n; i++) {
            if (((sElement) m_objects.elementAt(i)).getValue(VGraphObject.s_idKey).getString().equals(anID.getString())) {
                return (sElement) m_objects.elementAt(i);
            }
        }

        m_bug_found = true;
        return null;
    }


    private void set_result() {
        // Hashtable.contains checks values, so the second pass over the original element runs only
        // if at least one element ended up dimmed.
        if (m_dimStates.contains(new Boolean(true))) {
            sUpdateFunction update = new sUpdateFunction();
            m_origElem.recurse(update);
        }

        m_result = m_origElem;
    }

}
