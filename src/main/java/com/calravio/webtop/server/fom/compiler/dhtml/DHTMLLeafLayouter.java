/*
 * Turns one form control or group into a small Table of leaf cells by dispatching on its type
 * through the visitor methods. layoutLeaf clears m_table, lets the element accept this visitor and
 * returns the table that the matching visit method stored, or an empty Table if none was stored.
 * Most controls fill a label column and a content column. Placeholder cells, either blank or
 * building an empty label and both of zero size, keep rows aligned when neighbouring fields put
 * their labels above. Tabbed groups lay out each tab through LayoutEngine with a fresh layouter.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

import com.calravio.webtop.server.fom.Button;
import com.calravio.webtop.server.fom.CommandGroup;
import com.calravio.webtop.server.fom.Control;
import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.ControlType;
import com.calravio.webtop.server.fom.DashboardButton;
import com.calravio.webtop.server.fom.Edit;
import com.calravio.webtop.server.fom.Group;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;
import com.calravio.webtop.server.fom.IControlOrGroupVisitor;
import com.calravio.webtop.server.fom.Label;
import com.calravio.webtop.server.fom.Line;
import com.calravio.webtop.server.fom.MenuCommand;
import com.calravio.webtop.server.fom.MultiGroup;
import com.calravio.webtop.server.fom.compiler.layout.ILeafLayouter;
import com.calravio.webtop.server.fom.compiler.layout.LayoutEngine;
import com.calravio.webtop.server.fom.compiler.tables.ILeafCellContents;
import com.calravio.webtop.server.fom.compiler.tables.IWidth;
import com.calravio.webtop.server.fom.compiler.tables.Table;
import com.calravio.webtop.server.fom.type.ContainerOrientation;
import com.calravio.webtop.server.lang.Contract;

import java.util.Iterator;

public class DHTMLLeafLayouter implements ILeafLayouter, IControlOrGroupVisitor {
	/**
	 * Result of the most recent visit; it is reset at the start of every layoutLeaf call.
	 */
	private Table m_table;

	/**
	 * One column for the label and one for the content.
	 */
	public int getColumnsPerLeaf() {
		return 2;
	}

	public Table layoutLeaf(final ControlOrGroup a_controlOrGroup) {
		m_table = null;
		a_controlOrGroup.accept(this);
		// Visits that match no case, such as a label with an unhandled position, leave m_table
		// null and give an empty table.
		return m_table == null ? new Table() : m_table;
	}

	public void visitGroup(final Group a_group) {
		// The message is non-null only when contracts are on and the condition holds; when they
		// are off, && stops before the condition is tested.
		Contract.require(!Contract.isOff() && a_group.isArea() ? a_group + " may not be an area" : null);
		Contract.
			require(!Contract.isOff() && !a_group.getShowAsTabs() && !a_group.hasTypePositioned()
					? "only a ShowAsTabs group can be a leaf" : null);

		// A tabbed group becomes a single cell holding every tab's own table.
		if (a_group.getShowAsTabs()) {
			final DHTMLTabsLeafCellContents tabs = new DHTMLTabsLeafCellContents();
			for (Iterator iter = a_group.getControlOrGroups().iterator(); iter.hasNext();) {
				final ControlOrGroup controlOrGroup = (ControlOrGroup) iter.next();
				// A new layouter for each tab keeps the nested layout from overwriting this
				// layouter's m_table.
				final DHTMLLeafLayouter leafLayouter = new DHTMLLeafLayouter();
				final Table table = new LayoutEngine(leafLayouter).layoutIgnoringBoxAndLabel(controlOrGroup);
				table.setDerivedFrom(controlOrGroup);

				// The check comes before the cast below, because each tab's child must be a Group.
				Contract.
					check(!Contract.isOff() && !(controlOrGroup instanceof Group)
							? "only Group may occur within a <GROUP TYPE=\"tabbed\">" : null);
				tabs.addTab((Group) controlOrGroup, table);
			}
			m_table = new Table(tabs);
		} else {
			m_table = new Table(new DHTMLCharacterGroupLeafCellContents(a_group));
		}
		// Set in both branches, so the table always points back to the group.
		m_table.setDerivedFrom(a_group);
	}

	public void visitMultiGroup(final MultiGroup a_multiGroup) {
		m_table = new Table(new DHTMLGridLeafCellContents(a_multiGroup));
	}

	/**
	 * The button takes the first column and a blank filler the second.
	 */
	public void visitCommand(final MenuCommand a_command) {
		m_table = new Table(new ILeafCellContents[] { new DHTMLButtonLeafCellContents(a_command),
				createFakeLeafCellContents()
		});
	}

	public void visitButton(final Button a_button) {
		final ControlOrGroup bindObject = a_button.getBindObject();
		// When the bound Edit has its label above, an empty first row puts the button level with
		// the edit's field row instead of its label row.
		if (bindObject instanceof Edit && Control.LabelPosition.ABOVE.equals(((Edit) bindObject).getLabelPosition())) {
			m_table = new Table(new ILeafCellContents[][] { { null, null },
					{ new DHTMLButtonLeafCellContents(a_button), createFakeLeafCellContents() }
			});
		} else {
			m_table = new Table(new ILeafCellContents[] { new DHTMLButtonLeafCellContents(a_button),
					createFakeLeafCellContents()
			});
		}
	}

	/**
	 * The order is reversed here: the filler comes first and the button second.
	 */
	public void visitDashboardButton(final DashboardButton a_button) {
		m_table = new Table(new ILeafCellContents[] { createFakeLeafCellContents(),
				new DHTMLButtonLeafCellContents(a_button)
		});
	}

	public void visitEdit(final Edit a_edit) {
		// Stays null for checkboxes and for edits without a label, which leaves the label column
		// empty.
		DHTMLLabelLeafCellContents labelLeafCellContents = null;
		Contract.
			require(!Contract.isOff() && a_edit.getControlType() == null ? "Edit does not have a ControlType" : null);
		if (a_edit.hasLabel() && !a_edit.getControlType().equals(ControlType.CHECKBOX)) {
			labelLeafCellContents = new DHTMLLabelLeafCellContents(a_edit);
		}
		final ControlType controlType = a_edit.getControlType();
		// With the label above, the label and the field are stacked in the second column, or
		// LABELONLY shows just the label beside an empty label cell.
		if (a_edit.getLabelPosition().equals(Control.LabelPosition.ABOVE)) {
			if (controlType.equals(ControlType.LABELONLY)) {
				m_table = new Table(
						new ILeafCellContents[] { createEmptyLabelLeafCellContents(), labelLeafCellContents });
			} else {
				m_table = new Table(new ILeafCellContents[][] {
						{ null, labelLeafCellContents },
						{
								null,
								new DHTMLEditLeafCellContents(a_edit, controlType.equals(ControlType.CHECKBOX))
						}
				});
			}
		} else {

			// Another single-row field in the same container has its label above, so an empty
			// first row keeps this field level with those fields' second row.
			if (hasContentWithLabelAbove(a_edit.getContainer())) {
				m_table = new Table(
						new ILeafCellContents[][] { { null, null },
								{
										labelLeafCellContents,
										new DHTMLEditLeafCellContents(a_edit, controlType.equals(ControlType.CHECKBOX))
								}
						});
			} else {

				// If the next ControlOrGroup is a group spanning more than one row, an empty row is added below this control.
				final ControlOrGroup nextControlOrGroup = a_edit.getNextInContainer();
				// For example, a next group with 5 children and 2 children per row spans several
				// rows, so an empty row is added.
				if (nextControlOrGroup instanceof Group &&
						((Group) nextControlOrGroup).getChildCount() > ((Group) nextControlOrGroup).getActualChildrenPerRow()) {
					m_table = new Table(new ILeafCellContents[][] {
							{
									labelLeafCellContents,
									new DHTMLEditLeafCellContents(a_edit, controlType.equals(ControlType.CHECKBOX))
							},
							{
									createEmptyLabelLeafCellContents(),
									createEmptyLabelLeafCellContents()
							}
					});

					// If there is a group to the right and the group has labels above then we need 2 rows and the control's label is coupled with row 2
				} else if (nextControlOrGroup instanceof Group && hasContentWithLabelAbove((Group) nextControlOrGroup)) {
					m_table = new Table(
							new ILeafCellContents[][] { { createEmptyLabelLeafCellContents(),
									createEmptyLabelLeafCellContents()
							},
									{ labelLeafCellContents, new DHTMLEditLeafCellContents(a_edit, controlType.equals(ControlType.CHECKBOX)) }
							});
				} else {
					m_table = new Table(new ILeafCellContents[] { labelLeafCellContents,
							new DHTMLEditLeafCellContents(a_edit, controlType.equals(ControlType.CHECKBOX))
					});
				}
			}
		}

	}

	/**
	 * Positions other than BEFORE, BEFORERIGHT and ABOVE leave m_table null.
	 */
	public void visitLabel(final Label a_label) {
		final Control.LabelPosition labelPosition = a_label.getLabelPosition();
		if (labelPosition.equals(Control.LabelPosition.BEFORE) || labelPosition.equals(Control.LabelPosition.BEFORERIGHT)) {
			// Adds an empty first row so the label is level with fields whose labels sit above
			// them in the same single-row container.
			if (hasContentWithLabelAbove(a_label.getContainer())) {
				m_table = new Table(new ILeafCellContents[][] {
						{
								createEmptyLabelLeafCellContents(),
								createFakeLeafCellContents()
						},
						{
								new DHTMLLabelLeafCellContents(a_label),
								createFakeLeafCellContents()
						}
				});
			} else {
				m_table = new Table(new ILeafCellContents[] { new DHTMLLabelLeafCellContents(a_label),
						createFakeLeafCellContents()
				});
			}
		} else if (labelPosition.equals(Control.LabelPosition.ABOVE)) {
			m_table = new Table(new ILeafCellContents[] { createEmptyLabelLeafCellContents(),
					new DHTMLLabelLeafCellContents(a_label)
			});
		}
	}

	/**
	 * Same split as for labels, but with no extra row for label-above neighbours.
	 */
	public void visitLine(final Line a_line) {
		final Control.LabelPosition labelPosition = a_line.getLabelPosition();
		if (labelPosition.equals(Control.LabelPosition.BEFORE) || labelPosition.equals(Control.LabelPosition.BEFORERIGHT)) {
			m_table = new Table(new ILeafCellContents[] { new DHTMLLabelLeafCellContents(a_line),
					createFakeLeafCellContents()
			});
		} else if (labelPosition.equals(Control.LabelPosition.ABOVE)) {
			m_table = new Table(new ILeafCellContents[] { createEmptyLabelLeafCellContents(),
					new DHTMLLabelLeafCellContents(a_line)
			});
		}
	}

	public void visitCommandGroup(final CommandGroup a_commandGroup) {
		// Command groups are not expected to reach the leaf layouter.
		Contract.unreachable("visitCommandGroup should not be called here");
	}

	/**
	 * Filler cell: it builds nothing, takes no width or height and occupies one row.
	 */
	private DHTMLLeafCellContents createFakeLeafCellContents() {
		final DHTMLLeafCellContents fake = new DHTMLLeafCellContents() {
			void build() {
			}

			public IWidth getContentsWidth() {
				return IWidth.ZERO;
			}

			public IWidth getContentsHeight() {
				return IWidth.ZERO;
			}

			public int getNumberOfRows() {
				return 1;
			}
		};

		return fake;
	}

	/**
	 * Like the filler, but it builds a label with empty text, so the cell still yields a widget.
	 */
	final DHTMLLeafCellContents createEmptyLabelLeafCellContents() {
		final DHTMLLeafCellContents fake = new DHTMLLeafCellContents() {
			void build() {
				final DHTMLLabel label = new DHTMLLabel("");
				getBuilder().buildLabel(label);

			}

			public IWidth getContentsWidth() {
				return IWidth.ZERO;
			}

			public IWidth getContentsHeight() {
				return IWidth.ZERO;
			}

			public int getNumberOfRows() {
				return 1;
			}
		};

		return fake;
	}

	/**
	 * Returns true on the first direct Edit child with the given position, after which the loop
	 * stops. Other children are searched recursively only when this container is SINGLE_ROW.
	 */
	private boolean hasChildrenWithLabelPosition(
			final IControlOrGroupContainer a_controlOrGroup,
			final Control.LabelPosition a_labelPosition) {
		boolean hasLabelAbove = false;
		if (a_controlOrGroup != null) {
			for (Iterator iter = a_controlOrGroup.getControlOrGroups().iterator(); iter.hasNext() && !hasLabelAbove;) {
				final ControlOrGroup childControlOrGroup = (ControlOrGroup) iter.next();
				if (childControlOrGroup instanceof Edit) {
					final Edit edit = (Edit) childControlOrGroup;
					if (edit.getLabelPosition().equals(a_labelPosition)) {
						hasLabelAbove = true;
					}
				}
				// In a single row container, nested containers are searched as if their fields were in the same table.
				else {
					if (a_controlOrGroup.getOrientation().equals(ContainerOrientation.SINGLE_ROW)) {
						if (childControlOrGroup instanceof IControlOrGroupContainer) {
							hasLabelAbove = hasChildrenWithLabelPosition(
									(IControlOrGroupContainer) childControlOrGroup,
									a_labelPosition);
						}
					}
				}
			}
		}
		return hasLabelAbove;
	}

	/**
	 * Returns whether a single row container holds an Edit with its label above. Nested containers are
	 * checked recursively.
	 * @param a_controlOrGroup
	 */
	private boolean hasContentWithLabelAbove(final IControlOrGroupContainer a_controlOrGroup) {
		if (a_controlOrGroup != null) {
			// The orientation test applies at every level, so a nested container that is not
			// single-row contributes false. For example, a single-row container holding a
			// single-row group that holds an ABOVE edit gives true.
			if (a_controlOrGroup.getOrientation().equals(ContainerOrientation.SINGLE_ROW)) {
				for (Iterator iter = a_controlOrGroup.getControlOrGroups().iterator(); iter.hasNext();) {
					final ControlOrGroup childControlOrGroup = (ControlOrGroup) iter.next();
					if (childControlOrGroup instanceof Edit) {
						final Edit edit = (Edit) childControlOrGroup;
						if (edit.getLabelPosition().equals(Control.LabelPosition.ABOVE)) {
							return true;
						}
					} else if (childControlOrGroup instanceof IControlOrGroupContainer) {
						// Returns at once only on a nested match; otherwise later siblings are
						// still checked.
						if (hasContentWithLabelAbove((IControlOrGroupContainer) childControlOrGroup)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
}
