package com.calravio.webtop.server.fom.compiler.dhtml;

/**
 * Visits the parts of a command (menu) tree.
 */
public interface IDHTMLCommandTreeVisitor
{
    /**
     * One method for each kind of tree part; a visitor must handle all three.
     */
    void visitCommandGroup(DHTMLCommandGroup a_commandGroup);

    void visitCommand(DHTMLCommand a_command);

    void visitCommandSeparator(DHTMLCommandSeparator a_commandSeparator);
}
