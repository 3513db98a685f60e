package com.calravio.webtop.server.fom.compiler.widget;

/**
 * Any class implementing this interface can be passed to an ICommandCompiler to
 * compile a command tree or group
 */
public interface ICommandTreeVisitor {
    /**
     * Called once for each commandGroup node in the command tree. Note that a
     * menu tree can contain command groups within command groups.
     * @param a_commandGroup
     */
    void visitCommandGroup(CommandSet a_commandGroup);

    /**
     * Called once for each command in the command tree.
     * @param a_command
     */
    void visitCommand(CommandTree a_command);

    /**
     * Called once for each separating line. This can only occur inside
     * pulldowns or popups.
     *
     */
    void visitCommandSeparator(CommandSeparator a_commandSeparator);
}
