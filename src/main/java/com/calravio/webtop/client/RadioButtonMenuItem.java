/*
 * Radio-button menu item that carries the Command given at construction and hands it out through
 * getCommand.
 */
package com.calravio.webtop.client;

import javax.swing.JRadioButtonMenuItem;

public class RadioButtonMenuItem extends JRadioButtonMenuItem implements ICommandEnabledComponent,IToolbarItem
{
    private Command command;


    public RadioButtonMenuItem(String text, Command command)
    {
        super(text);
        this.command = command;
    }

    public Command getCommand()
    {
        return command;
    }
}
