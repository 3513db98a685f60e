package com.calravio.webtop.server.fom.compiler;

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
import com.calravio.webtop.server.fom.compiler.widget.LabelWidget;
import com.calravio.webtop.server.fom.type.ContainerOrientation;
import com.calravio.webtop.server.lang.Contract;

/**
 * Helper class for the LayoutEngine that implements "leaf" (table with no rows or columns) layout functionality.
 */
public class LeafLayouter  implements ILeafLayouter, IControlOrGroupVisitor
{
	/**
	 * Holds the result of the current visit; layoutLeaf resets it, so one instance can lay out
	 * several leaves in turn.
	 */
	private Table m_table;


	@Override
	public int getColumnsPerLeaf()
	{
		// Every leaf is two columns wide, a label cell and a content cell, which is why each visit
		// below builds rows of two cells.
		return 2;
	}


	@Override
	public Table layoutLeaf(ControlOrGroup controlOrGroup)
	{
		// Cleared first so a visitor that sets nothing (a Label or Line whose position matches no
		// branch) does not hand back the previous leaf's table.
		m_table = null;

		controlOrGroup.accept(this);

		// An empty Table stands in when the visit produced nothing, so callers never receive null.
		return (m_table == null) ? new Table() : m_table;
	}


	@Override
	public void visitGroup(Group group)
	{
		// With contracts off the condition yields null and no check runs, so these preconditions
		// cost nothing at run time.
		Contract.require(!Contract.isOff() && group.isArea() ? group + " may not be an area" : null);
		Contract.require(!Contract.isOff() && !group.getShowAsTabs() && !group.hasTypePositioned()
				? "only a ShowAsTabs group can be a leaf" : null);

		if( group.getShowAsTabs() )
		{
			TabsLeafCellContents cellContents = new TabsLeafCellContents();

			ControlOrGroup[] fomTabs = group.getControlOrGroups().toArray(new ControlOrGroup[0]);

			for (int nTab = 0; nTab < fomTabs.length; nTab++)
			{
				ControlOrGroup fomTab = fomTabs[nTab];
				// Each tab gets its own layouter and engine, because this instance's m_table
				// belongs to the group being visited and a nested visit would overwrite it.
				LeafLayouter leafLayouter = new LeafLayouter();
				LayoutEngine layoutEngine = new LayoutEngine(leafLayouter);
				Table table = layoutEngine.layoutIgnoringBoxAndLabel(fomTab);
				table.setDerivedFrom(fomTab);

				// just to be on the safe side ...
				Contract.check(!Contract.isOff() && !(fomTab instanceof Group)
						? "only Group may occur within a <GROUP TYPE=\"tabbed\">" : null);
				// The cast is checked by the contract above only when contracts are on; with them
				// off a non-Group tab fails here with a ClassCastException.
				cellContents.addTab((Group) fomTab, table);
			}

			m_table = new Table(cellContents);
		}
		else
		{
			m_table = new Table(new CharacterGroupLeafCellContents(group));
		}

		// Set after either branch so both the tabbed and the character table point back to the
		// group.
		m_table.setDerivedFrom(group);
	}


	@Override
	public void visitMultiGroup(MultiGroup multiGroup)
	{
		m_table = new Table(new GridLeafCellContents(multiGroup));
	}


	@Override
	public void visitCommand(MenuCommand command)
	{
		// The command sits in the label column and a zero-size filler takes the content column,
		// keeping the two-column shape.
		m_table = new Table(new ILeafCellContents[] { new ButtonLeafCellContents(command), createFakeLeafCellContents()});
	}


	@Override
	public void visitButton(Button button)
	{
		ControlOrGroup bindTo = button.getBindObject();

		boolean isEditLabelAbove = false;

		if( bindTo instanceof Edit )
		{
			Edit editObject = (Edit) bindTo;

			// Inline buttons that are bound to Edit's with LPosition="Above" request have to appear beneath the
			// Edit's sibling Label column, even with Inline="No".
			if( Control.LabelPosition.ABOVE.equals( editObject.getLabelPosition() ) )
			{
				isEditLabelAbove = true;
			}
		}

		if( isEditLabelAbove )
		{
			// The empty first row matches the Edit's label row, so the button lines up under the
			// Edit's field rather than its label.
			m_table = new Table(new ILeafCellContents[][] 
			{	{null, null},
				{ new ButtonLeafCellContents(button), createFakeLeafCellContents()}});
		}
		else
		{
			m_table = new Table(new ILeafCellContents[] { new ButtonLeafCellContents(button), createFakeLeafCellContents()});
		}
	}


	@Override
	public void visitDashboardButton(DashboardButton dashboardButton)
	{
		// Reversed from the other buttons: the filler takes the label column so the dashboard
		// button lands in the content column.
		m_table = new Table(new ILeafCellContents[] { createFakeLeafCellContents(), new ButtonLeafCellContents(dashboardButton)});
	}


	@Override
	public void visitEdit(Edit edit)
	{
		// Stays null for checkboxes and unlabelled Edits, which leaves the label cell empty in
		// every layout below.
		LabelLeafCellContents labelLeafCellContents = null;

		// Must hold before getControlType() is dereferenced in the label check and the layouts
		// below.
		Contract.require(!Contract.isOff() && edit.getControlType() == null ? "Edit does not have a ControlType" : null);

		// if we have a label
		if ((edit.hasLabel() && !edit.getControlType().equals(ControlType.CHECKBOX)) )
		{
			labelLeafCellContents = new LabelLeafCellContents(edit);
		}
		ControlType controlType = edit.getControlType();
		// logic to display the label
		if( edit.getLabelPosition().equals(Control.LabelPosition.ABOVE) )
		{
			// Labels that appear above Edit fields are put into the cell above the Edit field instead
			// of to the left of the Edit field.

			// Control Label
			// Edit Field
			if (controlType.equals(ControlType.LABELONLY))
			{
				// A LABELONLY Edit has no field, so its label takes the content column in a single
				// row.
				m_table = new Table(new ILeafCellContents[]
					{
						createEmptyLabelLeafCellContents(),
						labelLeafCellContents
					});
			}
			else
			{
				m_table = new Table(new ILeafCellContents[][] 
				{	{ null,labelLeafCellContents },
					{ null, new EditLeafCellContents(edit, controlType.equals(ControlType.CHECKBOX))}});
			}
		}
		else
		{
            // If the container is single row and holds content with a label above it,
            // leave a blank row above so this Edit lines up with that content.
		    if (hasContentWithLabelAbove(edit.getContainer()))
		    {
				// A blank first row aligns this Edit with a sibling whose label is above it; both
				// rows stay two cells wide.
				m_table = new Table(new ILeafCellContents[][]
					{	{ null,null },
						{ labelLeafCellContents, new EditLeafCellContents(edit, controlType.equals(ControlType.CHECKBOX))}});
		    }
		    else
		    {
		        // Only a Group as the next sibling changes the layout; any other sibling, or none,
		        // gives the plain one-row form.
		        ControlOrGroup nextSibling = edit.getNextInContainer();
		        if ( nextSibling instanceof Group )
		        {
		            Group nextSiblingGroup = (Group)nextSibling;

				    // If the next sibling is a multicolumn Group and the number of children doesn't fit
				    // within the number of ncolumns, then kick down to the next render row.
				    if (nextSiblingGroup.getChildCount() > nextSiblingGroup.getActualChildrenPerRow())
				    {
					    // The trailing row of empty labels pushes what follows onto a new render
					    // row when the Group overflows its per-row count.
					    m_table = new Table(new ILeafCellContents[][]
							    {	{ labelLeafCellContents, new EditLeafCellContents(edit, controlType.equals(ControlType.CHECKBOX))},
								    {createEmptyLabelLeafCellContents(),createEmptyLabelLeafCellContents()}});
				    }
		            // If the next sibling is a Group whose content has Labels that
		            // are above any of the edits, then kick this Edit down to the next form row.
		            else if ( hasContentWithLabelAbove(nextSiblingGroup) )
		            {
		                // Leave an empty label cell and put the label's content in the next render row
		                m_table = new Table(new ILeafCellContents[][]
			            {	{ createEmptyLabelLeafCellContents(),createEmptyLabelLeafCellContents() },
						        { labelLeafCellContents, new EditLeafCellContents(edit, controlType.equals(ControlType.CHECKBOX))}});
		            }
				    else
				    {
					    // Control Label
					    // Edit Field
					    m_table = new Table(new ILeafCellContents[] 
						    {	labelLeafCellContents,
						      new EditLeafCellContents(edit, controlType.equals(ControlType.CHECKBOX))});
				    }
		        }  
			    else
			    {
				    // Control Label
				    // Edit Field
				    m_table = new Table(new ILeafCellContents[] 
					    {	labelLeafCellContents,
					      new EditLeafCellContents(edit, controlType.equals(ControlType.CHECKBOX))});
			    }
		    }
		}
	}


	@Override
	public void visitLabel(Label label)
	{
		// A Label with any position other than BEFORE, BEFORERIGHT or ABOVE leaves m_table null,
		// and layoutLeaf then returns an empty Table.
		if (label.getLabelPosition().equals(Control.LabelPosition.BEFORE)
			|| label.getLabelPosition().equals(Control.LabelPosition.BEFORERIGHT))
		{
		    // If this label is pairing with the content of a sibling Edit that has the same label above logic
		    // then we have a kicked down label
		    if (hasContentWithLabelAbove(label.getContainer()))
            {
		        // Kick this label down to the next render row to make room for the
		        // label above of its sibling content.
                m_table = new Table(new ILeafCellContents[][] 
				{	{ createEmptyLabelLeafCellContents(), createFakeLeafCellContents()},
				    { new LabelLeafCellContents(label), createFakeLeafCellContents()}
			    });
            }
		    else
			{
				// normal case where the Label goes into the label cell adjacent to the Edit's content
				m_table = new Table(new ILeafCellContents[] 
					{ new LabelLeafCellContents(label), createFakeLeafCellContents()});
			}
		}
		else if (label.getLabelPosition().equals(Control.LabelPosition.ABOVE))
		{
			// Leaves a blank label in the column label cell.
			m_table = new Table(new ILeafCellContents[] 
				{createEmptyLabelLeafCellContents(),
				    new LabelLeafCellContents(label) });
		}
	}


	@Override
	public void visitLine(Line line)
	{
		// Lines positioned BEFORE/BEFORERIGHT go into the label cell; lines positioned ABOVE go next to a blank label cell
		if (line.getLabelPosition().equals(Control.LabelPosition.BEFORE)
				|| line.getLabelPosition().equals(Control.LabelPosition.BEFORERIGHT))
			{
				// As with labels, a position outside these three cases produces no table.
				m_table = new Table(new ILeafCellContents[] 
					{ new LabelLeafCellContents(line), createFakeLeafCellContents()});
			}
		else if (line.getLabelPosition().equals(Control.LabelPosition.ABOVE))
			{
				// Leaves a blank label in the column label cell.
				m_table = new Table(new ILeafCellContents[] 
					{createEmptyLabelLeafCellContents(),
				    new LabelLeafCellContents(line) });
			}
	}


	@Override
	public void visitCommandGroup(CommandGroup commandGroup)
	{
		// Command groups are never handed to a leaf layouter; reaching here breaks a contract.
		Contract.unreachable("visitCommandGroup should not be called here");
	}


	/**
	 * Zero width and height with no output; it pads a row to two cells without taking space.
	 */
	private LeafCellContents createFakeLeafCellContents()
	{
		return new LeafCellContents()
		{
			@Override
			void build() {	// empty
				}


				@Override
				public IWidth getContentsWidth()
				{
					return IWidth.ZERO;
				}


				@Override
				public IWidth getContentsHeight()
				{
					return IWidth.ZERO;
				}
			};
	}

	/**
	 * Unlike the fake cell, this one emits an empty label so the renderer can still work out
	 * column spans, yet it reports zero size.
	 */
	final LeafCellContents createEmptyLabelLeafCellContents()
	{
		return new LeafCellContents()
		{
			@Override
			void build()
			{
				LabelWidget labelWidget = new LabelWidget(""); // Use empty string here so we can derive the colspan rendering

				getBuilder().buildLabel(labelWidget);
			}


			@Override
			public IWidth getContentsWidth()
			{
				return IWidth.ZERO;
			}


			@Override
			public IWidth getContentsHeight()
			{
				return IWidth.ZERO;
			}
		};
	}
	
	
	/**
	 * Only SINGLE_ROW containers qualify; a null or differently oriented parent gives false.
	 */
	private boolean hasContentWithLabelAbove( IControlOrGroupContainer parent )
	{
	    // Must be single row
		if ( parent != null && parent.getOrientation().equals( ContainerOrientation.SINGLE_ROW ))
		{
 	        ControlOrGroup contentItems[] = parent.getControlOrGroups().toArray(new ControlOrGroup[0]);
	        for (int i=0; i < contentItems.length; i++)
	        {
	            ControlOrGroup contentItem = contentItems[i];

			    // TODO: add Toolbars in the following "if" statement as well
			    if ( contentItem instanceof Edit )
	            {
	                Edit edit = (Edit)contentItem;
	                if ( edit.getLabelPosition().equals(Control.LabelPosition.ABOVE ))
	                {
	                    return true;
	                }
	            }
	            else if ( contentItem instanceof IControlOrGroupContainer )
	            {
	                // Search the branch; on no match the later items are still searched
	                if ( hasContentWithLabelAbove((IControlOrGroupContainer) contentItem) )
	                    return true;
	            }
	        }
			
		}
		
	    return false;
	}
}
