package com.calravio.webtop.client;

import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.widgets.CommandButton;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingConstants;

/**
 * Handles toolbars and menubars for forms. This is done to properly generate
 * these components and provide hooks into them for customization.
 */
public abstract class AbstractMenuToolBarHandler
    implements IMenuToolBarHandler
{
  /**
   * The button container for standard ERP buttons.
   */
  protected ButtonContainer buttonContainer;

  /**
   * This component holds the label for the forms title.
   */
  protected JPanel headerContainer;

  /**
   * Abstract procedure to add a toolbar item to the appropriate map.
   * 
   * @param commandId
   *            the id of the command from the action
   * @param toolBarItem
   *            the component that was created
   */
  protected abstract void addToolBarItemToMap(String commandId, JComponent toolBarItem);

  /**
   * Generates the text that is associated with the tooltip for the specified
   * FormCommand.
   * 
   * @param formCommand
   *            the formCommand we're generating the tooltip for
   * @param replaceText
   *            the text for text replacement in the tooltip
   * @param command
   *            the command try getting the tooltip from, before looking in the
   *            formCommand.
   * @return the generated tooltip text
   */
  protected String createTooltipText(FormCommand formCommand, String replaceText, Command command)
  {
    String tooltip = command.getTooltip();
    // A null or empty command tooltip falls back to the form command's text before text
    // replacement is applied.
    tooltip = (tooltip == null || tooltip.equals("") ? formCommand.getText() : tooltip);
    tooltip = Framework.replaceText(tooltip, replaceText);
    return tooltip;
  }

  /**
   * Retrieves the current form this handler is installed into.
   * 
   * @return the form object
   */
  protected abstract AbstractFormWidget getForm();

  /**
   * Instantiates the toolbar button for the specified command.
   * 
   * @param cmd
   *            the generic command to add to the toolbar
   * @param style
   *            the style to use, either icon by itself or icon and text (or
   *            text by itself)
   * @return a component designed to be put onto the toolbar
   */
  protected abstract CommandButton createToolBarButton(Command cmd, short style);

  /**
   * Generates a new menu item by type (checkbox, radio, image).
   * 
   * @param command
   *            the command to parse for type (and state)
   * @param title
   *            the text label for the menuitem
   */
  protected JMenuItem createMenuByType(Command command, String title)
  {
    int type = command.getType();

    JMenuItem item;

    // type 1 is a radio item, type 2 a checkbox item
    if (type == 1)
    {
      item = new JRadioButtonMenuItem(title);
      item.setSelected(command.isSelected());
    }
    else if (type == 2)
    {
      item = new JCheckBoxMenuItem(title);
      item.setSelected(command.isSelected());
    }
    else
    {
      if (command.getImage() != null)
      {
        item = new JMenuItem(title, command.getImage());
      }
      else
      {
        item = new JMenuItem(title);
      }
    }

    return item;
  }

  /**
   * Adds a new toolbar button to the toolbar container.
   * 
   * @param toolBar
   *            the toolbar to add the button to
   * @param formCommand
   *            the formCommand we're creating the button for
   * @param replaceText
   *            the text to use replacement in the tooltip for
   * @param command
   *            the command we're using for this button
   * @param id
   *            the button command identifier
   */
  protected void addStandardToolButton(JComponent toolBar, FormCommand formCommand, String replaceText, Command command,
      String id)
  {
    CommandButton toolBarItem = createToolBarButton(command, CommandButton.ICON_ONLY);
    toolBarItem.setAlignmentY(Component.CENTER_ALIGNMENT);
    toolBar.add(toolBarItem);

    String tooltip = createTooltipText(formCommand, replaceText, command);
    toolBarItem.setToolTipText(tooltip);

    toolBarItem.setEnabled(command.isEnabled());
    // A checked command is drawn pressed, using a lowered bevel border.
    if (command.isChecked())
    {
      toolBarItem.setBorder(BorderFactory.createLoweredBevelBorder());
    }

    // Test names are set only in GUI test mode and combine the form test id, "_tb_" and the
    // command id.
    if (Webtop.inGuiTestMode())
    {
      toolBarItem.setName(getForm().getTestId() + "_tb_" + id);
    }
    // Registered after being added to the toolbar, so subclasses can look the button up by command
    // id.
    addToolBarItemToMap(id, toolBarItem);
  }

  /**
   * Does nothing by default.
   */
  @Override
  public void refreshButtonContainerSettings()
  {
  }

  /**
   * Creates the Sensitivity Panel that will be placed above the Form.
   * 
   * @param componentOrientation
   *            the orientation (LTR or RTL) to use for the components
   * @return the container for the label
   */
  protected JPanel createSensitivityPanel(ComponentOrientation componentOrientation)
  {
    JLabel label = new JLabel(getForm().getSensitivityLabel(), SwingConstants.LEFT);
    Font font = label.getFont();

    // The label uses a bold font at 1.5 times the default size, e.g. 12 becomes 18.
    float size = new Float(font.getSize() * 1.5);
    font = font.deriveFont(Font.BOLD, size);
    label.setFont(font);
    label.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
    label.applyComponentOrientation(componentOrientation);
    label.setAlignmentX(Component.CENTER_ALIGNMENT);

    // -1 means no color is set
    if (getForm().getSensitivityLabelForegroundColor() != -1)
    {
      label.setForeground(AbstractFormWidget.getColor(getForm().getSensitivityLabelForegroundColor()));
    }

    if (getForm().getSensitivityLabelBackgroundColor() != -1)
    {
      // The label's background is set here, but a JLabel is not opaque by default, so the visible
      // fill comes from the panel background below.
      label.setBackground(AbstractFormWidget.getColor(getForm().getSensitivityLabelBackgroundColor()));
    }

    JPanel sensitivityLabelContainer = new JPanel();
    sensitivityLabelContainer.setLayout(new FixedBoxLayout(sensitivityLabelContainer, BoxLayout.PAGE_AXIS));
    sensitivityLabelContainer.applyComponentOrientation(componentOrientation);
    sensitivityLabelContainer.setAlignmentX(Component.LEFT_ALIGNMENT);
    // The height is capped at 25 pixels while the width may stretch across the form.
    sensitivityLabelContainer.setMaximumSize(new Dimension(Short.MAX_VALUE, 25));

    if (getForm().getSensitivityLabelBackgroundColor() != -1)
    {
      sensitivityLabelContainer.setBackground(AbstractFormWidget.getColor(getForm().getSensitivityLabelBackgroundColor()));
    }

    sensitivityLabelContainer.add(label);

    return sensitivityLabelContainer;
  }
}
