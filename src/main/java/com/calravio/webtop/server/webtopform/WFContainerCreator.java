/*
 * Builds form structure (groups, grids, split groups and tab sets) inside the container of the
 * WFContainer it wraps, working directly on its FOM Group tree. Each public-facing
 * WFControlContainer method makes a fresh creator and calls one method here, so instance state is
 * just the delegator. Sub-group rows are tracked on the delegator through its sub-group counter
 * and container, so successive group calls on the same delegator depend on one another. The tab
 * set and its container are static, so tabs made through different creators can end up in the same
 * tab set Group.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.Edit;
import com.calravio.webtop.server.fom.Group;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;
import com.calravio.webtop.server.fom.MultiGroup;
import com.calravio.webtop.server.fom.type.LayoutType;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.Position;
import com.calravio.webtop.server.webtopform.type.WFAlignment;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

class WFContainerCreator {


    /**
     * The WFContainer whose underlying FOM container receives everything created here; also
     * consulted for sub-group row state in handleSubGroups.
     */
    private final WFContainer m_delegator;

    WFContainerCreator (WFContainer a_delegator) {
        m_delegator = a_delegator;
    }

    /**
     * The new group gets a visible box and an explicit size on top of the given position, and is
     * always REGULAR, never IN_GRID.
     */
    final WFGroup creaddWFGroupBox(WFPosition a_wfPosition, WFSize a_wfSize) {
        // Precondition: rejected when the form does not use absolute positioning.
        Contract.require(!Contract.isOff() && !WFForm.usesAbsolutePositioning()
                ? "Absolute aligned groups only allowed on an absolute positioned WFForm" : null);
        WFGroup wfGroup = new WFGroup(getDelegatorContainer(),a_wfPosition,WFControlContainerType.REGULAR);
        wfGroup.setBox(WFGroup.Box.SHOWBOX);
        wfGroup.setSize(a_wfSize);
        return wfGroup;
    }

    private IControlOrGroupContainer getDelegatorContainer() {
        return m_delegator.getContainer();
    }

    /**
     * The overloads only fill in defaults (REGULAR type, no id) and all end in the five-argument
     * version.
     */
    final WFGroup creaddWFGroup(WFAlignment an_alignment, int a_numberOfSubGroups, WFGroup.Layout a_showNextToOther, String a_groupId) {
        return this.creaddWFGroup(an_alignment,a_numberOfSubGroups, a_showNextToOther, WFControlContainerType.REGULAR, a_groupId);
    }

    final WFGroup creaddWFGroup (WFAlignment an_alignment, int a_numberOfSubGroups, WFGroup.Layout a_showNextToOther) {
        return this.creaddWFGroup(an_alignment,a_numberOfSubGroups, a_showNextToOther, WFControlContainerType.REGULAR);
    }

    final WFGroup creaddWFGroup (WFAlignment an_alignment, int a_numberOfSubGroups, WFGroup.Layout a_showNextToOther, WFControlContainerType a_type/*for grids*/) {
        return this.creaddWFGroup(an_alignment, a_numberOfSubGroups, a_showNextToOther, a_type, null);
    }

    final WFGroup creaddWFGroup(WFAlignment an_alignment, int a_numberOfSubGroups, WFGroup.Layout a_showNextToOther, WFControlContainerType a_type/*for grids*/, String a_groupId) {
        // Null type falls back to REGULAR and null alignment to ALL_ALIGNED.
        WFControlContainerType type = a_type == null ? WFControlContainerType.REGULAR : a_type;
        WFAlignment alignment = an_alignment == null ? WFAlignment.ALL_ALIGNED : an_alignment;

        // Groups inside a grid always get ALL_ALIGNED, whatever the caller asked for.
        if (type.equals(WFControlContainerType.IN_GRID)) {
            alignment = WFAlignment.ALL_ALIGNED;
        }

        // The parent may be a row-group rather than the delegator's own container; note
        // handleSubGroups receives the raw alignment argument, and getColumns maps null to ALL.
        IControlOrGroupContainer container = handleSubGroups(a_showNextToOther, an_alignment);
        WFGroup wfGroup = new WFGroup(container, alignment, a_numberOfSubGroups, a_showNextToOther, type);
        // The id is only set when one is given, so null leaves the WFGroup's own id untouched.
        if (a_groupId != null) {
			wfGroup.setId(a_groupId);
		}
        Contract.require(!Contract.isOff() && wfGroup == null ? "Result should not be null" : null);
        return wfGroup;
    }

    /**
     * Chooses where a new group goes, and updates the delegator's sub-group row state as it goes.
     */
    private IControlOrGroupContainer handleSubGroups(WFGroup.Layout a_showNextToOther, WFAlignment an_alignment) {
        IControlOrGroupContainer container = this.getDelegatorContainer();
        // Row handling only applies to groups and tabs, only when a layout was passed, when more
        // than one sub-group per row is configured (layoutApplicable), and when the delegator is
        // not in a grid.
        if (m_delegator instanceof WFGroup || m_delegator instanceof WFTab) {
            WFControlContainer delegator = (WFControlContainer) m_delegator;
            if (a_showNextToOther != null && delegator.layoutApplicable() && ! delegator.getType().equals(WFControlContainerType.IN_GRID)) {
                if (a_showNextToOther.equals(WFGroup.Layout.NEXT_TO_OTHER)) {
                    // A new row Group is made only when none is current. Example with 2 per row:
                    // first call, count 0, none current, so a Group with 2 children per row is
                    // added, count becomes 1; the second and later calls reuse that Group because
                    // it is no longer null.
                    if (delegator.getNumberOfSubGroups() % delegator.getSubGroupsNextToEachOther() == 0 && delegator.getSubGroupContainer() == null) {
                        Group group = new Group();
                        group.setChildrenPerRow( delegator.getSubGroupsNextToEachOther());
                        // The row Group takes its columns and alignment from the requested
                        // WFAlignment.
                        group.exposeColumns(WFControlContainer.getColumns(an_alignment));
                        group.setGroupAlignment(WFGroup.getAlignment(an_alignment));
                        container.add(group);
                        delegator.setSubGroupContainer(group);
                    }
                    container = delegator.getSubGroupContainer();
                    delegator.incrementNumberOfSubGroups();
                } else {
                    // Any other layout ends the current row: count and row Group are reset, so the
                    // next NEXT_TO_OTHER call starts a fresh row Group.
                    delegator.setNumberOfSubGroups(0);
                    delegator.setSubGroupContainer(null);
                }
            }
        }
        return container;
    }

    final WFGrid creaddWFGrid() {
        // If there is already something on the form, decouple this
        if (!getDelegatorContainer().isEmpty()) {
            this.decoupleView();
        }

        WFGrid wfGrid = new WFGrid(this.getDelegatorContainer(), WFForm.getInstance().getDefaultWFBackend());

        return wfGrid;

    }

    /**
     * Cuts the delegator Group at the grid: rows above firstRow stay, rows at or beyond the last
     * grid occurrence move to a new bottom group, and edits in the first occurrence become grid
     * headers.
     */
    final WFGrid creaddWFGrid(int firstRow, int lastRow, int formOffSet, int nrOfOccurances, int gridStepSize) {
        IControlOrGroupContainer delegatorContainer = this.getDelegatorContainer();
        boolean splitGroup = false;
        WFGrid wfGrid = null;

        Contract.require(!Contract.isOff() && !WFForm.usesAbsolutePositioning()
                ? "Absolute positioning of grid is only allowed on static forms" : null);
        // The delegator container is cast to Group below, so it must be one.
        Contract.require(!Contract.isOff() && !(delegatorContainer instanceof Group)
                ? "Delegate container should be a group" : null);

        Group delegatorGroup = (Group)delegatorContainer;
        IControlOrGroupContainer groupContainer = delegatorGroup.getContainer();

        // If there is already something on the form, split the group
        if (!delegatorContainer.isEmpty()) {
            splitGroup = true;
        }

        // The grid and the bottom group are created on the delegator Group's parent, as siblings
        // of it.
        wfGrid = new WFGrid(groupContainer, WFForm.getInstance().getDefaultWFBackend());
        if (splitGroup){
            WFGroup wfBottomGroup = new WFGroup(groupContainer, null, 0, null, WFControlContainerType.REGULAR);
        	Group bottomGroup = (Group)wfBottomGroup.getControlOrGroup();
            // First row after the last occurrence. Example: firstRow 5, lastRow 7, formOffSet 1, 3
            // occurrences, step 3 gives 7 + 2*3 + 1 = 14; the bottom group is height minus 14 tall
            // and the delegator shrinks to 5 - 1 = 4 rows.
            int bottomGroupOffSet = lastRow + (nrOfOccurances-1)*gridStepSize +1;
            wfBottomGroup.setSize(new WFSize(delegatorGroup.getSize().getWidth(),
                                             delegatorGroup.getSize().getHeight() - bottomGroupOffSet + formOffSet -1));
            delegatorGroup.setSize(delegatorGroup.getSize().getWidth(), firstRow -formOffSet);

            // Items below the grid go to the bottom group, edits within the grid rows become grid headers
            List sourceList = delegatorContainer.getControlOrGroups();
            //Do a safe clone, protect against clone strategy
            Contract.require(!Contract.isOff() && !(sourceList instanceof Vector)
                    ? "getControlGroups should return a Vector as the List implementation because it should support the clone method"
                    : null);
            // Items are removed from the container inside the loop, so the loop walks a copy of
            // the list.
            List containerContents = (List)(((java.util.Vector)sourceList).clone());

            for (int i = 0; i < containerContents.size(); i++) {

                ControlOrGroup controlOrGroup = (ControlOrGroup)containerContents.get(i);
                // Continue if it is an collapsed group.
                if (controlOrGroup instanceof Group && ((Group)controlOrGroup).isArea()) {
					continue;//Proceed with next one
				}
                // Positions are group-relative, so formOffSet converts them to form rows before
                // comparison.
                int currentYPosition = controlOrGroup.getPositionY()+formOffSet;
                if (currentYPosition >= bottomGroupOffSet) {
                    bottomGroup.add(controlOrGroup);
                    // Re-based to the bottom group: an item at form row 14 in the example lands at
                    // row 0.
                    controlOrGroup.setPosition(Position.createXY(controlOrGroup.getPositionX(), currentYPosition-bottomGroupOffSet));
                    delegatorContainer.remove((ControlOrGroup)containerContents.get(i));
                } else if (currentYPosition >= firstRow) {
                    // Only edits in the first occurrence (rows 5 to 7 in the example) become
                    // headers; edits in later occurrences and all other items in the grid area are
                    // removed without being placed elsewhere.
                    if ( controlOrGroup instanceof Edit && currentYPosition <= lastRow) {
                        ((Edit)controlOrGroup).setPartOfGridHeader(true);
                        ((Edit)controlOrGroup).setPosition((Position)null);
                        ((MultiGroup)wfGrid.getControlOrGroup()).add(controlOrGroup);
                    }
                    delegatorContainer.remove((ControlOrGroup)containerContents.get(i));
                }
            }
            // A bottom group that received nothing is taken out of the parent again.
            if (bottomGroup.isEmpty()) {
                groupContainer.remove(bottomGroup);
            }
        }

        return wfGrid;

    }

    /**
     * Moves the items whose form rows lie in firstRow..lastRow into a new group, sized lastRow -
     * firstRow + 1 rows, placed beside the delegator Group in its parent.
     */
    WFGroup SplitGroup(int firstRow, int lastRow, int oldOffSet, int newOffSet) {
        IControlOrGroupContainer delegatorContainer = this.getDelegatorContainer();
        int currentRow = 0;
        Group delegatorGroup = (Group)delegatorContainer;
        IControlOrGroupContainer groupContainer = delegatorGroup.getContainer();
        WFGroup wfNewGroup = new WFGroup(groupContainer, null, 0, null, WFControlContainerType.REGULAR);
        Group newGroup = (Group)wfNewGroup.getControlOrGroup();
        wfNewGroup.setSize(new WFSize(delegatorGroup.getSize().getWidth(),
                                      lastRow - firstRow + 1) );

        // Move the items between firstRow and lastRow into the new group
        List sourceList = delegatorContainer.getControlOrGroups();
        //Do a safe clone, protect against clone strategy
        Contract.require(!Contract.isOff() && !(sourceList instanceof Vector)
                ? "getControlGroups should return a Vector as the List implementation because it should support the clone method"
                : null);
        List containerContents = (List)(((java.util.Vector)sourceList).clone());

        for (int i = 0; i < containerContents.size(); i++) {

            ControlOrGroup controlOrGroup = (ControlOrGroup)containerContents.get(i);
            //continue if it is an collapsed group.
            if (controlOrGroup instanceof Group && ((Group)controlOrGroup).isArea()) {
				continue;//Proceed with next one
			}
            currentRow = controlOrGroup.getPositionY()+oldOffSet;
            // Both bounds are inclusive and measured after adding oldOffSet.
            if (currentRow >= firstRow && currentRow <= lastRow) {
                newGroup.add(controlOrGroup);
                // Example: firstRow 10, oldOffSet 2, newOffSet 0, item at Y 9 is form row 11 and
                // gets new Y 9 - 10 + 2 - 0 = 1.
                controlOrGroup.setPosition(Position.createXY(controlOrGroup.getPositionX(),
                                                             controlOrGroup.getPositionY()-firstRow+oldOffSet-newOffSet));
                delegatorContainer.remove((ControlOrGroup)containerContents.get(i));
            }
        }
        return wfNewGroup;
    }

    /**
     * Moves all non-area children into one single-column, unaligned Group, then adds that Group
     * back to the same container; nothing happens unless at least one child is layouted.
     */
    private void decoupleView() {
        IControlOrGroupContainer delegatorContainer = this.getDelegatorContainer();
        if (hasLayouted(delegatorContainer)) {
            List sourceList = delegatorContainer.getControlOrGroups();
            //Do a safe clone, protect against clone strategy
            Contract.require(!Contract.isOff() && !(sourceList instanceof Vector)
                    ? "getControlGroups should return a Vector as the List implementation because it should support the clone method"
                    : null);
            List containerContents = (List)(((Vector)sourceList).clone());

            // Create group that will hold new objects
            Group group = new Group();
            group.setChildrenPerRow(1); // We only want a single column
            ControlOrGroup.Columns columns = WFControlContainer.getColumns(WFAlignment.NONE_ALIGNED);// Defaulted to No alignment
            group.exposeColumns(columns);

            for (int i = 0; i < containerContents.size(); i++) {
                ControlOrGroup controlOrGroup = (ControlOrGroup)containerContents.get(i);
                // Continue if it is an collapsed group.
                if (controlOrGroup instanceof Group && ((Group)controlOrGroup).isArea()) {
					continue;//Proceed with next one
				}
                // Order is kept, since items are added to the new group in list order.
                group.add(controlOrGroup);
                delegatorContainer.remove((ControlOrGroup)containerContents.get(i));
            }
            // Put the collapsed WFGroup on the delegatorcontainer
            delegatorContainer.add(group);
        }
    }

    /**
     * Tabs made while the same container is current share one tabbed Group; a different container
     * (or the first call) decouples that container and starts a new tab set.
     */
    final WFTab creaddWFTab(int a_numberOfNextToEachOther, WFTab.Box a_box) {
        if(m_tabSetContainer == null || m_tabSetContainer != this.getDelegatorContainer()) {
            this.decoupleView();
            m_tabSetContainer = this.getDelegatorContainer();
            m_tabSet = null;
        }

        // The tab set Group is made lazily on the first tab for a container and marked TABBED and
        // shown as tabs.
        if (m_tabSet == null) {
            m_tabSet = new Group();
            m_tabSetContainer.add((ControlOrGroup)m_tabSet);

            ((Group)m_tabSet).setLayoutType(LayoutType.TABBED);
            ((Group)m_tabSet).setShowAsTabs(true);
        }

        return new WFTab(m_tabSet, a_numberOfNextToEachOther, a_box);
    }

    /**
     * Stops at the first layouted child; an empty container yields false.
     */
    private boolean hasLayouted(IControlOrGroupContainer a_container) {
        // Returns true as soon as one of the children of the specified container is layouted
        boolean result = false;
        Iterator iter = a_container.getControlOrGroups().iterator();

        while (iter.hasNext()) {
            ControlOrGroup controlOrGroup = (ControlOrGroup) iter.next();
            if (controlOrGroup.isLayouted()) {
                result = true;
                break;
            }
        }
        return result;
    }

    // Note the Tab set Group is static, it contains all the created Tabs (pages) of the WFForm into one Object.
    private static IControlOrGroupContainer m_tabSet;    // The Group that contains all of the Tabs
    /**
     * Shared by every creator in the process, which is what lets separate creaddWFTab calls add to
     * the same tab set.
     */
    private static IControlOrGroupContainer m_tabSetContainer; // The Container to which the Tab set as a whole has been added

}
