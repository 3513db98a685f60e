/*
 * A separator node in a command tree, dispatched to visitCommandSeparator.
 */
package com.calravio.webtop.server.fom.compiler.widget;

public class CommandSeparator extends CommandTree
{
    public void accept(ICommandTreeVisitor visitor)
    {
        visitor.visitCommandSeparator(this);
    }
}
