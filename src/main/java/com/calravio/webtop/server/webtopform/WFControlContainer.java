package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.Group;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;
import com.calravio.webtop.server.fom.type.LayoutType;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.webtopform.type.WFAlignment;

/**
 * A WFControlContainer represents an <underline>area</underline> in which
 * controls or subgroups can be placed.
 *
 */
abstract class WFControlContainer extends WFContainer {

    /**
     * REGULAR unless setType marks this container as IN_GRID. Many creadd methods treat IN_GRID
     * specially.
     */
    private WFControlContainerType m_type = WFControlContainerType.REGULAR;
    /**
     * Stays at least 1: setSubGroupsNextToEachOther maps 0 to 1. That keeps the modulo in
     * WFContainerCreator.handleSubGroups from dividing by zero.
     */
    private int m_subGroupsNextToEachOther = 1;
    /**
     * Counts the NEXT_TO_OTHER subgroups added in the current run; it is reset to 0 when a
     * subgroup with another layout is added.
     */
    private int m_numberOfSubGroups;
    /**
     * The open row group that collects NEXT_TO_OTHER subgroups, or null when no run is open.
     */
    private Group m_subGroupContainer;

    /**
     * Never instantiated directly by white-label developers.
     */
    WFControlContainer() {
    }

    public WFControlContainer(IControlOrGroupContainer a_parent,
                              ControlOrGroup a_controlOrGroup) {
        super(a_parent, a_controlOrGroup);
    }

    public WFEdit creaddWFEdit(WFEdit.Type an_editType, WFSize a_size,
                               int a_maxLength, WFDataSource a_dataSource) {
        // Fails only on a form that does not use relative positioning, and never inside a grid.
        Contract.require(!Contract.isOff() && !WFForm.usesRelativePositioning()
                && !this.getType().equals(WFControlContainerType.IN_GRID)
                ? "Relative positioned WFEdit objects cannot be added to a WFForm that has been initilized with absolute positioning."
                : null);
        return new WFControlCreator(this).creaddWFEdit(an_editType,
                a_size, a_maxLength, a_dataSource);
    }

    public WFEdit creaddWFEdit(WFEdit.Type an_editType, WFPosition a_position,
                               WFSize a_size, int a_maxLength, WFDataSource a_dataSource) {
        // Only null is checked here; whether the position suits the form's positioning mode is not
        // checked.
        Contract.require(!Contract.isOff() && a_position == null
                ? "Argument a_postion is mandatory and should not be null" : null);
        return new WFControlCreator(this).creaddWFEdit(an_editType,
                a_position, a_size, a_maxLength, a_dataSource);
    }

    public WFLabel creaddWFLabel(String a_label) {
        return new WFControlCreator(this).creaddWFLabel(a_label);
    }

    public WFLabel creaddWFLabel(String a_label, WFSize a_size,
                                 WFPosition a_wfPosition) {
        Contract.require(!Contract.isOff() && !positioningIsValid(a_wfPosition)
                ? "Attempt to create a WFLabel with incorrect positioning parameter" : null);
        return new WFControlCreator(this)
                .creaddWFLabel(a_label, a_size, a_wfPosition);
    }

    public WFLine creaddWFLine(String a_label, WFSize a_size,
                                 WFPosition a_wfPosition, boolean isVertical) {
        Contract.require(!Contract.isOff() && !positioningIsValid(a_wfPosition)
                ? "Attempt to create a WFLine with incorrect positioning parameter" : null);
        return new WFControlCreator(this)
                .creaddWFLine(a_label, a_size, a_wfPosition, isVertical);
    }

    /**
     * Adds a new <code>WFDashboardButton</code> to this container.
     *
     * @param a_labelSet
     *                The labels to display on the button
     * @param a_action
     *                The action that the button should perform
     * @param a_dataSource
     *                The datasource object to notify of progress
     * @return The newly created WFDashboardButton object.
     */
    public WFDashboardButton creaddWFDashboardButton(String[] a_labelSet,
                                                     String a_action, WFDataSource a_dataSource) {

        return new WFControlCreator(this).creaddWFDashBoardButton(a_labelSet,
                a_action, a_dataSource);

    }
    /**
     * Adds a new <code>WFDashboardButton</code> to this container, no data
     * source is used with this button.
     *
     * @param a_labelSet
     *                The labels to display on the button
     * @param a_action
     *                The action that the button should perform
     * @return The newly created WFDashboardButton object.
     */
    public WFDashboardButton creaddWFDashboardButton(String[] a_labelSet,
                                                     String a_action) {
        return new WFControlCreator(this).creaddWFDashBoardButton(a_labelSet,
                a_action, null);
    }

    @Override
    public WFCommandArea creaddWFCommandArea(WFCommandArea.AreaType an_areaType) {
        WFCommandArea wfCommandArea = super.creaddWFCommandArea(an_areaType);
        return wfCommandArea;
    }
    /**
     * Adds a WFGrid object to the parent container. If the container already holds layouted
     * objects, these are first moved into a separate group.
     * <p>
     * The size of the WFGrid is not set here.
     */
    public WFGrid creaddWFGrid() {
        // Fails when this container is already in a grid, so grids are never nested.
        Contract.require(!Contract.isOff() && this.getType().equals(WFControlContainerType.IN_GRID)
                ? "It is not possible to nest WFGrid objects" : null);
        return new WFContainerCreator(this).creaddWFGrid();
    }
    /**
     * Adds a WFGrid object to the parent container.  Before doing so, it will split the group until the location
     * where the grid is supposed to be and move the edits directly embedded into the grid.
     *
     * @param firstRow      The row in the form where the grid is supposed to begin.
     * @param lastRow       The row in the form where the grid is supposed to end.
     * @param formOffSet    If there are any offsets starting at the specified firstRow, these will have to be taken into account.
     * @param nrOfOccurances The number of times the grid will appear on the screen
     * @param gridStepSize  The number of rows the grid should step down before it will appear again
     */
    public WFGrid creaddWFGrid(int firstRow, int lastRow, int formOffSet, int nrOfOccurances, int gridStepSize) {
        Contract.require(!Contract.isOff() && this.getType().equals(WFControlContainerType.IN_GRID)
                ? "It is not possible to nest WFGrid objects" : null);
        return new WFContainerCreator(this).creaddWFGrid(firstRow, lastRow, formOffSet, nrOfOccurances, gridStepSize);
    }

    /**
     * Fails inside a grid. The split itself needs this container's fom object to be a Group.
     */
    public WFGroup splitWFGroup(int firstRow, int lastRow, int oldOffSet, int newOffSet) {
        Contract.require(!Contract.isOff() && this.getType().equals(WFControlContainerType.IN_GRID)
                ? "It is not possible to nest WFGrid objects" : null);
        return new WFContainerCreator(this).SplitGroup(firstRow, lastRow, oldOffSet, newOffSet);
    }

    public WFGroup creaddWFGroupBox(WFPosition a_wfPosition, WFSize a_wfSize) {
        Contract.require(!Contract.isOff() && !WFForm.usesAbsolutePositioning()
                ? "Absolute aligned groups only allowed on an absolute positioned WFForm" : null);
        return new WFContainerCreator(this).creaddWFGroupBox(a_wfPosition,a_wfSize);
    }
    /**
     * Adds a WFGroup object to the parent container. If you want to give this
     * group an Id use the overloaded creaddWFGroup(String);<p>
     *
     * The use of this method is restricted to grids and/or absolute positioned
     * forms. At all times, it is possible to use another creaddWFGroup method with correct parameters and WFAlignment.NONE_ALIGNED
     *
	 */
	public WFGroup creaddWFGroup() {
	    // Fails only when this container is not in a grid and the form is not absolutely
	    // positioned.
	    Contract.require(!Contract.isOff() && !this.getType().equals(WFControlContainerType.IN_GRID)
	            && !WFForm.usesAbsolutePositioning()
	            ? "Unaligned groups only allowed inside a grid and/or an absolute positioned WFForm" : null);
		return this.creaddWFGroup(null, 0, null);
	}

	/**
	 * Adds a WFGroup object to the parent container. <p>
	 *
	 * The use of this method is restricted to grids and/or absolute positioned
	 * forms. At all times, it is possible to use another creaddWFGroup method with correct parameters and WFAlignment.NONE_ALIGNED
	 *
	 * @param a_groupId the id of the group
	 */
	public WFGroup creaddWFGroup(String a_groupId) {
	    Contract.require(!Contract.isOff() && !this.getType().equals(WFControlContainerType.IN_GRID)
	            && !WFForm.usesAbsolutePositioning()
	            ? "Unaligned groups only allowed inside a grid and/or an absolute positioned WFForm" : null);

		return this.creaddWFGroup(null, 0, null, a_groupId);
	}

    /**
     * Adds a WFGroup object to the parent container. If you want to give this group an Id
     * use the overloaded creaddWFGroup(WFAlignment, int, Layout, String)
     *
     * @param an_alignment The column alignment you want the WFGroup elements to have.
     * @param a_numberOfSubGroups The number of subgroups
     * @param a_showNextToOther How the group is laid out relative to its siblings
     */
    public WFGroup creaddWFGroup(WFAlignment an_alignment, int a_numberOfSubGroups,
                                 WFGroup.Layout a_showNextToOther) {
        // The XOR fails when exactly one of alignment and layout is null, so both are given or
        // both are null. The container's own type is passed on, so groups inside a grid stay
        // IN_GRID.
        Contract.require(!Contract.isOff() && ((an_alignment == null) ^ (a_showNextToOther == null))
                ? "First and last argument should either be both null or both not null" : null);
        return new WFContainerCreator(this).creaddWFGroup(an_alignment, a_numberOfSubGroups, a_showNextToOther, this.getType());
    }

    /**
     * Adds a WFGroup object to the parent container.
     */
    public WFGroup creaddWFGroup(WFAlignment an_alignment,
            int a_numberOfSubGroups,
            WFGroup.Layout a_showNextToOther,
            String a_groupId) {
		Contract.require(!Contract.isOff() && ((an_alignment == null) ^ (a_showNextToOther == null))
		        ? "First and last argument should either be both null or both not null" : null);
		return new WFContainerCreator(this).creaddWFGroup(an_alignment, a_numberOfSubGroups, a_showNextToOther, this.getType(), a_groupId);
	}

    /**
     * Does nothing and returns null.
     * @param a_numberOfNextToEachOther
     * @param a_box The type of box to create around the TAB
     */
    public WFTab creaddWFTab(int a_numberOfNextToEachOther, WFTab.Box a_box) {
        return null;
    }

	/**
	 * Switches the fom object to POSITIONED before setting the position, and the same in setSize
	 * below. A null argument throws NullPointerException.
	 */
	public final void setPosition(WFPosition a_wfPosition) {
	    this.getControlOrGroup().setLayoutType(LayoutType.POSITIONED);
		this.getControlOrGroup().setPosition(a_wfPosition.getPosition());
	}

	public final void setSize(WFSize a_wfSize) {
	    this.getControlOrGroup().setLayoutType(LayoutType.POSITIONED);
		this.getControlOrGroup().setSize(a_wfSize.getSize());
	}

    final void setType(WFControlContainerType a_type) {
        m_type = a_type;
    }

    final WFControlContainerType getType() {
        return m_type;
    }

    /*
     * Find the matching fom column based on the WFAlignment.  default ALL_ALIGNED
     * Package visibility
     */
    static final ControlOrGroup.Columns getColumns(WFAlignment an_alignment) {
        WFAlignment alignment = an_alignment;
        if (an_alignment == null) {
            alignment = WFAlignment.ALL_ALIGNED;
        }
        if(alignment.equals(WFAlignment.FIRST_ALIGNED)) return ControlOrGroup.Columns.FIRST;
        if(alignment.equals(WFAlignment.NONE_ALIGNED)) return ControlOrGroup.Columns.NONE;
        if(alignment.equals(WFAlignment.ALL_ALIGNED)) return ControlOrGroup.Columns.ALL;

        Contract.unreachable("Unknown type of WFAlignment specified");
        return null;
    }

    /**
     * A value of 0 is stored as 1. The group itself always shows one child per row, and the column
     * count is used only by handleSubGroups.
     */
    void setSubGroupsNextToEachOther(int a_numberOfSubGroups) {
        m_subGroupsNextToEachOther = a_numberOfSubGroups;
        if (m_subGroupsNextToEachOther == 0 ) {
            m_subGroupsNextToEachOther = 1; //1 column
        }
        ((Group)this.getControlOrGroup()).setChildrenPerRow(1);//for subgroups, do not use the must_next_to_each_other, but break "automatically"
    }

    int getSubGroupsNextToEachOther() {
        return m_subGroupsNextToEachOther;
    }

    /**
     * True only with more than one column; with one column every subgroup goes straight into the
     * container.
     */
    final boolean layoutApplicable() {
        return m_subGroupsNextToEachOther > 1;
    }
    final int getNumberOfSubGroups() {
        return m_numberOfSubGroups;
    }

    final void setNumberOfSubGroups(int numberOfSubGroups) {
        m_numberOfSubGroups = numberOfSubGroups;
    }

    final Group getSubGroupContainer() {
        return m_subGroupContainer;
    }

    final void setSubGroupContainer(Group subGroupContainer) {
        m_subGroupContainer = subGroupContainer;
    }

    final void incrementNumberOfSubGroups() {
        m_numberOfSubGroups++;
    }
    /**
     * {@inheritDoc}
     *
     */
    public void setParentId(String a_parentId) {
    	ControlOrGroup controlOrGroup = this.getControlOrGroup();
        if(controlOrGroup instanceof Group) {
            ( (Group)controlOrGroup).setParentId(a_parentId);
        }
    }
}
