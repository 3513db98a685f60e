package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.BaseGroup;
import com.calravio.webtop.server.fom.Control;
import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.FieldAlignment;
import com.calravio.webtop.server.fom.Group;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;
import com.calravio.webtop.server.fom.type.ContainerOrientation;

import java.util.List;

/**
 * Base for form controls that sit visibly in a layout container, where each creadd method builds a
 * child control through WFControlCreator and adds it next to this one.
 */
public abstract class WFVisibleControl extends WFBaseControl {
	public WFVisibleControl(IControlOrGroupContainer a_container, ControlOrGroup a_controlOrGroup) {
		super(a_container, a_controlOrGroup);
	}

	public
	WFEdit creaddWFEdit(WFEdit.Type an_editType, WFSize a_size, int a_maxLength, WFDataSource a_dataSource) {
		return new WFControlCreator(this).creaddWFEdit(an_editType, a_size, a_maxLength, a_dataSource);
	}

	public
	WFEdit creaddWFEdit(
		WFEdit.Type an_editType,
		WFPosition a_position,
		WFSize a_size,
		int a_maxLength,
		WFDataSource a_dataSource) {
		return new WFControlCreator(this).creaddWFEdit(an_editType, a_position, a_size, a_maxLength, a_dataSource);
	}

	/*
	 * The childFieldBehind attribute for the button needs to be true, so that the button aligns
	 * with the field just above. The button afterwards gets the previous value of this control.
	 */
	public
	WFButton creaddWFButton(String[] a_labelSet, String an_actionId) {
		boolean hadCFB = false;
		ControlOrGroup controlOrGroup = this.getControlOrGroup();
		if (controlOrGroup instanceof Control) /* will always be */
			hadCFB = ((Control) controlOrGroup).getChildFieldBehind();

		// This control is marked childFieldBehind before the button is created so the button lines
		// up with the field above; the flag it had before is passed on to the button afterwards.
		setChildFieldBehind(true);
		WFButton wfButton = new WFControlCreator(this).creaddWFButton(a_labelSet, an_actionId);
		wfButton.setChildFieldBehind(hadCFB);
		return wfButton;
	}

	public WFDashboardButton creaddWFDashboardButton(String[] a_labelSet, String a_action, WFDataSource a_dataSource) {
		return new WFControlCreator(this).creaddWFDashBoardButton(a_labelSet, a_action, a_dataSource);
	}

	public WFDashboardButton creaddWFDashboardButton(String[] a_labelSet, String a_action) {
		return new WFControlCreator(this).creaddWFDashBoardButton(a_labelSet, a_action, null);
	}

	public WFLabel creaddWFLabel(String a_label) {
		return new WFControlCreator(this).creaddWFLabel(a_label);
	}

	public
	WFLabel creaddWFLabel(String a_label, WFSize a_size, WFPosition a_position) {
		return new WFControlCreator(this).creaddWFLabel(a_label, a_size, a_position);
	}

	public
	WFLine creaddWFLine(String a_label, WFSize a_size, WFPosition a_position, boolean isVertical) {
		return new WFControlCreator(this).creaddWFLine(a_label, a_size, a_position, isVertical);
	}

	/**
	 * The flag can only be switched on here; passing false leaves whatever the underlying Control
	 * already holds.
	 */
	/**
	 * A control has no id; only groups have one.
	 */
	public String getId() {
		return null;
	}

	public void setChildFieldBehind(boolean a_childFieldBehind) {
		if (a_childFieldBehind)
			((Control) this.getControlOrGroup()).setChildFieldBehind();
	}

	final boolean childFieldBehind() {
		return ((Control) this.getControlOrGroup()).getChildFieldBehind();
	}

	@Override
	final IControlOrGroupContainer getContainer() {
		ControlOrGroup controlOrGroup = this.getControlOrGroup();

		// if container is not horizontal, wrap the control in a new child
		// container with cpr -1; otherwise the controls following it are
		// wrapped in a new child container with cpr 1
		// this handles the case where subsequent controls must be
		// inserted side by side but with no cpr specified

		IControlOrGroupContainer container = controlOrGroup.getContainer();
		// In a row-oriented container, whatever follows this control is moved into its own child
		// container so that controls added later line up side by side.
		if (hasHorizontalAspect(container)) {
			if (controlOrGroup.hasNextInContainer()) {
				ControlOrGroup nextInContainer = controlOrGroup.getNextInContainer();

				// A following single-column container is reused as it is rather than being wrapped
				// again.
				if (nextInContainer.isContainer() &&
						((IControlOrGroupContainer) nextInContainer).getOrientation().equals(
								ContainerOrientation.SINGLE_COLUMN))
					container = (IControlOrGroupContainer) nextInContainer;

				else if (nextInContainer.hasNextInContainer()) {
					// if there is a sequence, put all of them in a container
					// of its own
					List<ControlOrGroup> remainingChilds = nextInContainer.getAllNextInContainer();
					//this is a sub-grid, so set it cpr to -1, so that it takes the entire row space
					IControlOrGroupContainer remainingChildContainer = createContainer(-1);
					// The first follower moves into a full-row sub-grid with cpr -1 and hands its
					// exposed columns to that grid, keeping the alignment it had before.
					remainingChildContainer.add(nextInContainer);

					// the new container takes over the exposed columns of the first child
					((Group) remainingChildContainer).exposeColumns(nextInContainer.getExposedColumns());
					nextInContainer.exposeColumns(ControlOrGroup.Columns.ALL);

					// now remove the remaining children and add them to the new
					// child container
					container.remove(nextInContainer);
					int remainingChildsSize = remainingChilds.size();

					// The list of followers was taken before any removal, so removing entries from
					// the container does not change how far this loop runs.
					for (int i = 0; i < remainingChildsSize; i++) {
						nextInContainer = remainingChilds.get(i);
						remainingChildContainer.add(nextInContainer);
						container.remove(nextInContainer);
					}
					// now insert the new child container as the
					// next in container to the control just added
					container = insertInNewContainer(container, 1, (ControlOrGroup) remainingChildContainer);
				}
				else
					container = insertInNewContainer(container, 1, nextInContainer);
			}
		}
		else {
			// Outside a row layout the control itself is wrapped in a full-row container with cpr
			// -1.
			container = insertInNewContainer(container, -1, controlOrGroup);
		}

		// When something follows, the alignment is placed on that follower; otherwise the control
		// gets a container of its own that takes over its alignment.
		if (childFieldBehind()) {
			if (controlOrGroup.hasNextInContainer())
				alignForChildFieldBehind(controlOrGroup);
			else
				container = this.getContainerForChildFieldBehind(controlOrGroup, container);
		}

		if (controlOrGroup.isContainer()) {
			//
			// If the control is a container with table view or is a table,
			// moved to upper container and aligned for each column
			//
			ControlOrGroup.Columns columns = controlOrGroup.getExposedColumns();
			// A container that exposes only some columns is wrapped, and the wrapper takes over
			// those columns so it aligns within the outer grid.
			if (!columns.equals(ControlOrGroup.Columns.ALL))
				container = this.groupForAlignment(controlOrGroup, container);
		}

		return container;
	}

	private boolean hasHorizontalAspect(IControlOrGroupContainer container) {
		return (container.getOrientation().equals(ContainerOrientation.SINGLE_ROW) ||
				container.getOrientation().equals(ContainerOrientation.MULTI_ROW_AND_COLUMN));
	}

	/**
	 * Only the container directly after the control is given CFB alignment; its children are reset
	 * to ALL so that just the group aligns.
	 */
	private void alignForChildFieldBehind(ControlOrGroup a_controlOrGroup) {
		// if the control is followed by a container, that container is aligned for cfb
		// and all of its children expose all columns
		if (a_controlOrGroup.getNextInContainer().isContainer()) {
			ControlOrGroup group = a_controlOrGroup.getNextInContainer();
			ControlOrGroup.Columns columns = ControlOrGroup.Columns.CFB;
			group.exposeColumns(columns);
			columns = ControlOrGroup.Columns.ALL;
			for (ControlOrGroup someEdit : ((BaseGroup) group).getControlOrGroups())
				someEdit.exposeColumns(columns);
		}
	}

	private IControlOrGroupContainer getContainerForChildFieldBehind(
		ControlOrGroup a_controlOrGroup,
		IControlOrGroupContainer a_container) {
		IControlOrGroupContainer container = this.insertInNewContainer(a_container, -1, a_controlOrGroup);
		this.moveAlignment(a_controlOrGroup, container);
		return container;
	}

	private IControlOrGroupContainer groupForAlignment(
		ControlOrGroup a_controlOrGroup,
		IControlOrGroupContainer a_container) {
		a_container = this.insertInNewContainer(a_container, -1, a_controlOrGroup);
		this.moveAlignment(a_controlOrGroup, a_container);
		return a_container;
	}

	private void moveAlignment(ControlOrGroup a_controlOrGroup, IControlOrGroupContainer a_container) {
		if (a_container instanceof ControlOrGroup)
			this.moveAlignment(a_controlOrGroup, (ControlOrGroup) a_container);
	}

	/**
	 * Passes the exposed columns to the target and resets the source to ALL, so only one of the
	 * two carries the alignment.
	 */
	private void moveAlignment(ControlOrGroup a_from, ControlOrGroup a_to) {
		a_to.exposeColumns(a_from.getExposedColumns());
		a_from.exposeColumns(ControlOrGroup.Columns.ALL);
	}

	/**
	 * Swaps a_containerMember for a new group of cpr a_cpr in the same container and puts the
	 * member inside that group; the group is added at the container's add position, not
	 * necessarily where the member stood.
	 */
	private IControlOrGroupContainer insertInNewContainer(
		IControlOrGroupContainer a_container,
		int a_cpr,
		ControlOrGroup a_containerMember) {
		IControlOrGroupContainer newContainer = this.createContainer(a_cpr);
		a_container.remove(a_containerMember);
		a_container.add((ControlOrGroup) newContainer);
		newContainer.add(a_containerMember);
		return newContainer;
	}

	private IControlOrGroupContainer createContainer(int a_cpr) {
		Group group = new Group();
		group.setChildrenPerRow(a_cpr);
		return group;
	}

	public void setParentDependency(int a_parent) {
		((Control) this.getControlOrGroup()).setParentDependency(a_parent);
	}

	public void setDependsOn(WFVisibleControl a_wfControl) {
		if (a_wfControl != null)
			((Control) this.getControlOrGroup()).setDependsOnControl((Control) a_wfControl.getControlOrGroup());
	}

	/**
	 * A null or empty position falls back to BEFORE; any other value is upper-cased and looked up
	 * by name, and a name that is not found sets null.
	 */
	public void setLabelPosition(String a_position) {
		if (a_position != null && !a_position.equals(""))
			((Control) this.getControlOrGroup()).setLabelPosition(
				(Control.LabelPosition) Control.LabelPosition.info.value(a_position.toUpperCase()));
		else
			((Control) this.getControlOrGroup()).setLabelPosition(Control.LabelPosition.BEFORE);
	}

	public void setSerialNumber(int a_serialNumber) {
		((Control) this.getControlOrGroup()).setSerialNumber(a_serialNumber);
	}

	/**
	 * The spelling "centre" is mapped to "center" so it matches the FieldAlignment name.
	 */
	FieldAlignment getFOMFieldAlignment(WFFieldAlignment a_fieldAlignment) {
		String alignment = a_fieldAlignment.toString();
		if(alignment.equals("centre")){
			alignment = "center";
		}
		
		FieldAlignment fomFieldAlignment = (FieldAlignment) FieldAlignment.info.value(alignment);
		return fomFieldAlignment;
	}
}
