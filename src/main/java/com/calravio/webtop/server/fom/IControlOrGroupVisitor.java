/*
 * Visitor over every control and group kind; extending IButtonVisitor means implementers must also
 * handle both button kinds.
 */
package com.calravio.webtop.server.fom;

public interface IControlOrGroupVisitor extends IButtonVisitor {
	void visitGroup(Group a_group);
	void visitMultiGroup(MultiGroup a_multiGroup);
	void visitEdit(Edit a_edit);
	void visitLabel(Label a_label);
	void visitLine(Line a_line);
	void visitCommand(MenuCommand a_command);
	void visitCommandGroup(CommandGroup a_commandGroup);
}
