/*
 * Builds a Swing button from a Command, taking its icon, hover icon, text and tooltip according to
 * a display mode, and registers the command as the button's action listener.
 */
package com.calravio.webtop.client.widgets;

import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.ICommandEnabledComponent;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class CommandButton extends JButton implements ICommandEnabledComponent
{
  public static short ICON_AND_TEXT = 0;
  public static short ICON_ONLY = 1;
  public static short TEXT_ONLY = 2;

  private Command command;

  public CommandButton( Command command, int a_display )
  {
    this.command = command;
    if (command == null)
    {
      return;
    }

    // A mode value other than the three constants sets neither icon nor text, only the tooltip.
    if ( a_display == ICON_AND_TEXT || a_display == ICON_ONLY )
    {
      setIcon(command.getImage());
      ImageIcon hoverIcon = command.getHoverImage();
      if ( hoverIcon!=null )
      {
        setRolloverEnabled(true);
        setRolloverIcon(hoverIcon);
      }
    }
    if ( a_display == ICON_AND_TEXT || a_display == TEXT_ONLY )
    {
      setText(command.getText());
    }
    setToolTipText(command.getTooltip());
    this.command.attachWidget(this);
    // The command is added as an action listener rather than set on this component.
    addActionListener(command);
    // Focus is turned off only when the text read back is exactly empty.
    setFocusable( !"".equals(getText()) );
  }

  /**
   * Getter for property command.
   * @return Value of property command.
   */
  public Command getCommand()
  {
    return command;
  }

  public String toString()
  {
    return command.getText();
  }

}
