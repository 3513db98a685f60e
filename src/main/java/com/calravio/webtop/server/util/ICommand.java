package com.calravio.webtop.server.util;

/**
 * The command interface defines a single method which represents any
 * action to be performed. This implements the Command design pattern
 * see the "Design Patterns" book by DOF for details.
 */


public interface ICommand
{
    /**
     * Performs the action represented by this command.
     */
    public void execute()
        ;
}
