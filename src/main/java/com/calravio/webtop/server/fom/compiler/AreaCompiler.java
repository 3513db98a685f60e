/*
 * Turns an area Group into form widgets by visiting its children and calling the IFormBuilder for
 * each one. compile stores the builder, builds a CommandSetArea and hands the builder a deferred
 * command that visits the area's children. A nested CommandGroup repeats that pattern for its own
 * children, so command sets can nest to any depth while sharing this one instance and builder.
 * Only command groups, menu commands, buttons and dashboard buttons produce widgets; multigroups,
 * edits, labels and lines hit Contract.unreachable.
 */
package com.calravio.webtop.server.fom.compiler;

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
import com.calravio.webtop.server.fom.compiler.widget.ButtonWidget;
import com.calravio.webtop.server.fom.compiler.widget.Command;
import com.calravio.webtop.server.fom.compiler.widget.CommandHandler;
import com.calravio.webtop.server.fom.compiler.widget.CommandSeparator;
import com.calravio.webtop.server.fom.compiler.widget.CommandSet;
import com.calravio.webtop.server.fom.compiler.widget.CommandSetArea;
import com.calravio.webtop.server.fom.compiler.widget.DashboardButtonWidget;
import com.calravio.webtop.server.fom.type.LayoutType;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.ICommand;

public class AreaCompiler implements IControlOrGroupVisitor {

	public void visitCommandGroup(CommandGroup a_group) {
		
		String label = a_group.getLabel();

		// The group's contents are not visited here but wrapped in a command passed to
		// buildCommandGroup, so its nested commands are produced only when the builder executes
		// that command.
		CommandSet group = new CommandSet(label, a_group.getActionId());
		group.setButtonMode(convert2ButtonMode(a_group.getLayoutType()));
		group.setShowOnSyncronizedMenuBar(a_group.isShowOnSyncronizedMenuBar());
		m_builder.buildCommandGroup(group, createCommandToBuildGroupContents(a_group));
		
		// The separator is built after buildCommandGroup returns, so it follows the group in the
		// builder's call sequence.
		if (a_group.hasSeparator()) m_builder.buildCommandSeparator(new CommandSeparator());
	}

	public void visitGroup(Group a_group) {
		
		Contract.check("AreaCompiler cannot handle Group objects");
	}

	public void visitMultiGroup(MultiGroup a_group) {
		
		Contract.unreachable("MultiGroup not allowed within area");
	}

	public void visitCommand(MenuCommand a_command) {
		
		Command command = new Command();
		command.setLabels(a_command.getLabels());
		command.setActionID(a_command.getActionID());
		command.setButtonMode(convert2ButtonMode(a_command.getLayoutType()));
		command.setShortcutKey(a_command.getShortcutKey());
		command.setBindObject(a_command.getBindObjectId());
		command.setAlwaysShowAsButton(a_command.isAlwaysShowAsButton());
		command.setShowOnSyncronizedMenuBar(a_command.isShowOnDetails());
		m_builder.buildCommand(command);
		
		if (a_command.hasSeparator()) m_builder.buildCommandSeparator(new CommandSeparator());
	}

	/**
	 * BUTTON and FORCE_BUTTON both map to ButtonMode.BUTTON, while NO_BUTTON and DEFAULT_BUTTON
	 * map to their namesakes; any other layout type, or a null argument, returns null, which
	 * callers pass straight on to setButtonMode.
	 */
	private CommandHandler.ButtonMode convert2ButtonMode(LayoutType a_layoutType)
	{
		if (a_layoutType == LayoutType.BUTTON || a_layoutType == LayoutType.FORCE_BUTTON) {
			return CommandHandler.ButtonMode.BUTTON;
		}
		if (a_layoutType == LayoutType.NO_BUTTON) {
			return CommandHandler.ButtonMode.NO_BUTTON;
		}
        if (a_layoutType == LayoutType.DEFAULT_BUTTON)
        {
            return CommandHandler.ButtonMode.DEFAULT_BUTTON;
        }
		return null;
	}

	public void visitButton(Button a_button) {

		ButtonWidget button = new ButtonWidget();
		button.setLabels(a_button.getLabels());
		button.setActionID(a_button.getActionID());
		button.setBindObject(a_button.getBindObjectId());
		button.setShowOnSyncronizedlMenuBar(a_button.isShowOnDetails());
		m_builder.buildButton(button);
	}

	public void visitDashboardButton(DashboardButton a_button) {
        
        // Only labels and action id are carried over, and dashboard buttons in an area go through
        // the same buildButton call as plain buttons.
        DashboardButtonWidget button = new DashboardButtonWidget(a_button.getLabels(), a_button.getActionID());
        m_builder.buildButton(button);
	}

	public void visitEdit(Edit a_edit) {

		Contract.unreachable("Edit not allowed within area");
	}

	public void visitLabel(Label a_label) {
		
		Contract.unreachable("Label not allowed within area");
	}

	public void visitLine(Line a_line) {
		
		Contract.unreachable("Line not allowed within area");
	}

	public void compile(Group a_group, IFormBuilder a_builder) {

		// The builder must be stored before buildArea runs, since every visit method reaches it
		// through this field; a later compile call replaces it.
		m_builder = a_builder;
		CommandSet area = new CommandSetArea(a_group.getLabel());
		// The area's children are visited only when the builder executes the command returned by
		// createCommandToBuildGroupContents.
		m_builder.buildArea(area, createCommandToBuildGroupContents(a_group)); 
	}

    private ICommand createCommandToBuildGroupContents(final Group a_group)
	{
		return new ICommand() {
			public void execute() {
				buildGroupContents(a_group);
			}
		};
	}

	private void buildGroupContents(Group a_group) {
		
		// Each child dispatches back to the matching visit method on this compiler, in list order.
		for (ControlOrGroup controlOrGroup : a_group.getControlOrGroups()) {
			controlOrGroup.accept(this);
		}
	}

	/**
	 * Stays null until compile is first called, so visiting a tree before then would dereference
	 * null.
	 */
	private IFormBuilder m_builder;
}
