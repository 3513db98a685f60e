/*
 * Turns a FOM group into a DHTML command area. It visits each child control with this visitor and
 * calls the matching IDHTMLFormBuilder method. compile stores the builder and hands it the area
 * together with a command that walks the group's children when it is executed. A nested command
 * group is handed to the builder the same way, so all contents are built through these deferred
 * commands. Commands, buttons and dashboard buttons become builder widgets, while groups,
 * multi-groups, edits, labels and lines go to Contract calls instead. The builder field is set
 * only by compile, so the visit methods rely on compile having run first.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

import com.calravio.webtop.server.fom.Button;
import com.calravio.webtop.server.fom.CommandGroup;
import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.DashboardButton;
import com.calravio.webtop.server.fom.Edit;
import com.calravio.webtop.server.fom.Group;
import com.calravio.webtop.server.fom.IControlOrGroupVisitor;
import com.calravio.webtop.server.fom.Label;
import com.calravio.webtop.server.fom.Line;
import com.calravio.webtop.server.fom.MenuCommand;
import com.calravio.webtop.server.fom.MultiGroup;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.ICommand;

import java.util.Iterator;

/**
 * Compiles a FOM Area
 */
public class DHTMLAreaCompiler implements IControlOrGroupVisitor 
{
    /**
     * Set by compile and used by every visit method; it stays null until compile runs.
     */
    private IDHTMLFormBuilder m_builder;

    public void visitCommandGroup(CommandGroup a_group) 
    {
        String title = a_group.getLabel();
        DHTMLCommandGroup dhtmlGroup = new DHTMLCommandGroup(title, a_group.getActionId());
        // String.valueOf turns the layout type into text, so a null layout type becomes "null".
        // The text is then lowercased and looked up through ButtonMode.info, and the result is
        // cast to ButtonMode.
        dhtmlGroup.setButtonMode((DHTMLCommandHandler.ButtonMode)DHTMLCommandHandler.ButtonMode.info.value(String.valueOf(a_group.getLayoutType()).toLowerCase()));
        dhtmlGroup.setShowOnSyncronizedMenuBar(a_group.isShowOnSyncronizedMenuBar());
        
        // The group's children are not visited here. The builder receives a command that visits
        // them when executed, so nested contents are built in the builder's own order.
        m_builder.buildCommandGroup(dhtmlGroup, 
        		createCommandToBuildGroupContents(a_group));
        
        // The separator is built after the group itself, so it follows the group in the builder's
        // sequence.
        if (a_group.hasSeparator()) {
        	m_builder.buildCommandSeparator(new DHTMLCommandSeparator());
        }
    }

    public void visitGroup(Group a_group) 
    {
        Contract.check("DHTMLAreaCompiler cannot handle Group objects");
    }

    public void visitMultiGroup(MultiGroup a_group) 
    {
        Contract.unreachable("MultiGroup not allowed within area");
    }

    public void visitCommand(MenuCommand a_command) 
    {
        DHTMLCommand dhtmlCommand = new DHTMLCommand();
        dhtmlCommand.setLabels(a_command.getLabels());
        dhtmlCommand.setActionID(a_command.getActionID());
        
        String buttonMode = String.valueOf(a_command.getLayoutType()).toLowerCase();
        dhtmlCommand.setButtonMode((DHTMLCommandHandler.ButtonMode)DHTMLCommandHandler.ButtonMode.info.value(buttonMode));
        
        dhtmlCommand.setShortcutKey(a_command.getShortcutKey());
        dhtmlCommand.setBindObject(a_command.getBindObjectId());
        dhtmlCommand.setAlwaysShowAsButton(a_command.isAlwaysShowAsButton());
        // The command's show-on-details flag is what sets the synchronized menu bar flag.
        dhtmlCommand.setShowOnSyncronizedMenuBar(a_command.isShowOnDetails());
        m_builder.buildCommand(dhtmlCommand);
        
        if (a_command.hasSeparator()) {
            m_builder.buildCommandSeparator(new DHTMLCommandSeparator());
        }
    }

	public void visitButton(Button a_button) {
		DHTMLButton dhtmlButton = new DHTMLButton();
		dhtmlButton.setLabels(a_button.getLabels());
		dhtmlButton.setActionID(a_button.getActionID());
		dhtmlButton.setBindObject(a_button.getBindObjectId());
		dhtmlButton.setShowOnSyncronizedlMenuBar(a_button.isShowOnDetails());
		m_builder.buildButton(dhtmlButton);
	}

	public void visitDashboardButton(DashboardButton a_button) {
		DHTMLDashboardButton dhtmlButton = new DHTMLDashboardButton(
				a_button.getLabels(), a_button.getActionID());
		// Only the labels and action ID are copied here. Parent dependency and type are not set,
		// unlike the table-cell path in DHTMLButtonLeafCellContents.
		m_builder.buildButton(dhtmlButton);
	}
	
	public void visitEdit(Edit a_edit) 
	{
        Contract.unreachable("Edit not allowed within area");
	}

    public void visitLabel(Label a_label)  
    {
        Contract.unreachable("Label not allowed within area");
    }

    public void visitLine(Line a_line)
    {
        Contract.unreachable("Line not allowed within area");
    }

    public void compile(Group a_group, IDHTMLFormBuilder a_builder) 
    {
        // Stored first because the deferred command passed below calls back into the visit
        // methods, and they all use m_builder.
        m_builder = a_builder;

        // The area is held as a DHTMLCommandGroup but is a DHTMLCommandArea that carries only the
        // group's label.
        DHTMLCommandGroup dhtmlArea = new DHTMLCommandArea(a_group.getLabel());
        m_builder.buildArea(dhtmlArea, createCommandToBuildGroupContents(a_group));
    }


    /**
     * Captures the group in an anonymous ICommand so the builder decides when its contents are
     * visited; each call makes a new command.
     */
    private ICommand createCommandToBuildGroupContents(final Group a_group) {
        return new ICommand() {
            public void execute() {
                buildGroupContents(a_group);
            }
        };
    }

    private void buildGroupContents(Group a_group) {
        // The raw Iterator yields Objects, so each element is cast to ControlOrGroup, and an
        // element of any other type throws ClassCastException. Children are visited in list order,
        // which fixes the order of the builder calls.
        Iterator iter = a_group.getControlOrGroups().iterator();

        while (iter.hasNext()) {
            ControlOrGroup controlOrGroup = (ControlOrGroup)iter.next();
            controlOrGroup.accept(this);
        }
    }

}
