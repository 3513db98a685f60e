/*
 * Presents a set of XRadioButton widgets as one datasource-bound field whose value is the value of
 * the selected button. Buttons are kept in m_buttons in insertion order, and that list drives
 * datasource updates, enum mask, state and description changes, enabling, visibility, label style
 * and colour propagation through the unfocusable main panel. Selection flows two ways:
 * datasourceValueChanged selects the matching button from outside, while actionPerformed reports a
 * newly selected button to the widget listener. The Up and Down arrow keys move the selection to
 * the previous or next enabled button, wrapping around the ends, by clicking that button.
 */
package com.calravio.webtop.client.widgets;

import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.ICustomizeHandler;
import com.calravio.webtop.util.StringUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

public class XRadioGroup extends XWidget implements ActionListener
{
    //Button group is what implements all the re-selection logic
    private ButtonGroup m_buttonGroup = new ButtonGroup();
    /**
     * Buttons in insertion order; an index into this list is the index used by getButton, by
     * keyboard navigation and by every loop in the class. Within this class only addButton appends
     * to it.
     */
    protected Vector<XRadioButton> m_buttons = new Vector<XRadioButton>();
    /**
     * Last JRadioButton recorded as selected. It is updated both when the datasource pushes a
     * value and when actionPerformed reports a selection.
     */
    private JRadioButton selectedButton = null;

    /**
     * Main component of the group. It refuses focus and forwards colour changes to every button in
     * the group, so the buttons match the panel.
     */
    private static class UnfocusablePanel extends JPanel
    {
        XRadioGroup m_group;
        public void setFocusable(boolean a_focusable)
        {
            // The argument is ignored, so the panel stays unfocusable even if a caller asks
            // otherwise.
            super.setFocusable(false);
        }

        public void setBackground(Color a_bg)
        {
            super.setBackground(a_bg);
            // m_group is null until the XRadioGroup constructor links it, so colour calls made
            // while the panel is being built only affect the panel itself.
            if (m_group != null)
            {
                for (int i = 0; i < m_group.m_buttons.size(); i++)
                {
                    XRadioButton radioButton = m_group.getButton(i);
                    radioButton.setBackground(a_bg);
                }
            }
        }

        public void setForeground(Color a_fg)
        {
            super.setForeground(a_fg);
            if (m_group != null)
            {
                for (int i = 0; i < m_group.m_buttons.size(); i++)
                {
                    XRadioButton radioButton = m_group.getButton(i);
                    radioButton.setForeground(a_fg);
                }
            }
        }
    }

    /**
     * Same as the full constructor, with no validation type and an empty field name.
     */
    public XRadioGroup(Framework a_fw, XRadioButton[] a_buttons)
    {
        this(a_fw, a_buttons, null, "");
    }

    public XRadioGroup(Framework a_fw, XRadioButton[] a_buttons, String a_validationType, String a_fieldName)
    {
        super(a_fw, a_fieldName, new UnfocusablePanel(), false);
        ((UnfocusablePanel)m_mainComponent).m_group = this;
        m_mainComponent.setOpaque(true);
         setFocusable(false);
        m_mainComponent.setFocusable(false);
        setOpaque(true);
        // A null array yields a group with no buttons; buttons can still be appended later with
        // addButton.
        if (a_buttons != null)
        {
            for (int i = 0; i < a_buttons.length; i++)
            {
                addButton(a_buttons[i]);
            }
        }
    }

    /**
     * Moves the show/hide control, taken as child 0 of this widget after the superclass has
     * customized it, into the first button: on the east side in bidi mode and on the west side
     * otherwise. Every other button instead gets a 16-pixel empty border on that same side, so its
     * contents start at the same offset as the first button's.
     */
    public void customize(boolean a_depOnParent, ICustomizeHandler a_handler, boolean a_initialHidden)
    {
        super.customize(a_depOnParent, a_handler, a_initialHidden);
        Component showHideButton = getComponent(0);
        for (int i = 0; i < m_buttons.size(); i++)
        {
            XRadioButton button = m_buttons.elementAt(i);
            button.getParent();

            //If the button is the first one, place the show/hide button to be displayed before the widget
            //Otherwise, put a padding around it so that it looks like the widgets are alined properly.
            if (i == 0)
            {
                button.add(showHideButton, getFramework().isInBidiMode() ? "East" : "West");
            }
            else
            {
                //Add padding around radio button so that its aligned with widgets that have show/hide buttons
                if (getFramework().isInBidiMode())
                    button.setBorder(new EmptyBorder(0,0,0,16));
                else
                    button.setBorder(new EmptyBorder(0,16,0,0));
            }
        }
    }

    /**
     * Registers the button's JRadioButton in the Swing ButtonGroup, which deselects the other
     * members when one is selected. This is separate from addButton, which only records the button
     * in m_buttons.
     */
    public void add(XRadioButton a_button)
    {
        m_buttonGroup.add(a_button.getRadioButton());
    }

    /**
     * Selects each button whose value equals the new value, deselects all others and records the
     * match as selectedButton. A value that matches no button, including null, leaves every button
     * deselected. Example: with values A, B, C and new value B, the buttons end up false, true,
     * false.
     */
    public void datasourceValueChanged(String a_newValue)
    {
        for (int i = 0; i < m_buttons.size(); i++)
        {
            XRadioButton radioButton = getButton(i);
            if (radioButton.getValue().equals(a_newValue))
            {
                selectedButton  = radioButton.getRadioButton();
                radioButton.setSelected(true);
            }
            else
                radioButton.setSelected(false);
        }
   }

   public void onSetEnumMask(String a_enumMask)
   {
        // Splits the comma-separated list and marks each button as in or out of the mask. Example:
        // mask "A,C" over buttons A, B, C calls setEnumMask with true, false, true.
        Vector elements = StringUtil.split(a_enumMask, ",");
        String[] enumMask = new String[elements.size()];

        for (int i=0; i<elements.size(); i++)
            enumMask[i] = (String)elements.elementAt(i);

        applyEnumMask(enumMask);
   }

   public void onSetEnumState(String a_enumState)
   {
        // A null state is treated as an empty list before splitting.
        if (a_enumState == null)
            a_enumState = "";
        Vector elements = StringUtil.split(a_enumState, ",");
        String[] enumState = new String[elements.size()];

        for (int i=0; i<elements.size(); i++)
            enumState[i] = (String)elements.elementAt(i);

        applyEnumState(enumState);
   }

   /**
    * Only the first button whose value matches gets the new label; later buttons with the same
    * value keep theirs, and an unknown value changes nothing.
    */
   public void onSetEnumDesc(String a_value, String a_desc)
   {
        for (int i=0; i<m_buttons.size(); i++)
        {
            if (getButton(i).getValue().equals(a_value))
            {
                getButton(i).getRadioButton().setText(a_desc);
                break;
            }
        }
   }

   /**
    * For each button, a linear search over the mask decides membership, so the cost is the number
    * of buttons times the number of mask entries. Mask values that belong to no button are
    * ignored.
    */
   private void applyEnumMask(String[] a_enumMask)
   {
        boolean inEnumMask;
        for (int i=0; i<m_buttons.size(); i++)
        {
            inEnumMask = false;
            for (int j=0; j<a_enumMask.length; j++)
            {
                if (getButton(i).getValue().equals(a_enumMask[j]))
                {
                    inEnumMask = true;
                   break;
                }
            }

           if (inEnumMask == true)
               getButton(i).setEnumMask(true);
           else
               getButton(i).setEnumMask(false);
        }
   }

   /**
    * Uses the same membership test as applyEnumMask, applied through setEnumState.
    */
   private void applyEnumState(String[] a_enumState)
   {
        boolean inEnumState;
        for (int i=0; i<m_buttons.size(); i++)
        {
            inEnumState = false;
            for (int j=0; j<a_enumState.length; j++)
            {
                if (getButton(i).getValue().equals(a_enumState[j]))
                {
                    inEnumState = true;
                    break;
                }
            }
            if (inEnumState == true)
               getButton(i).setEnumState(true);
            else
               getButton(i).setEnumState(false);
        }
   }

    public XRadioButton getButton(int a_index)
    {
        // Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to size
        // minus 1.
        return m_buttons.elementAt(a_index);
    }

    /**
     * Appends the button to m_buttons and gives it a reference to this group. It does not add the
     * button to m_buttonGroup; that is done through add.
     */
    public void addButton(XRadioButton a_button)
    {
        m_buttons.addElement(a_button);
        a_button.setRadioGroup(this);
    }

    public void setLabelStyle(String a_labelStyle)
    {
        // m_buttons is assigned by a field initializer that runs only after the superclass
        // constructor, so this guard covers calls made while the superclass is still being built.
        if (m_buttons != null)
        {
            Iterator iter = m_buttons.iterator();
            while(iter.hasNext())
            {
                XRadioButton button = (XRadioButton )iter.next();
                button.setLabelStyle(a_labelStyle);
            }
        }
    }

    public String getLabelStyle()
    {
        // Reports the first button's style as the group's style, or null when there are no
        // buttons.
        return (m_buttons != null && m_buttons.size() > 0) ? m_buttons.elementAt(0).getLabelStyle() : null;
    }

    public void setReadOnly(boolean readonly)
    {
        super.setReadOnly(readonly);
        // This is the same construction-time guard as in setLabelStyle. Read-only here only
        // disables the buttons, so setReadOnly and setEnabled overwrite each other's effect on
        // them.
        if (m_buttons == null) return;
        for (int i = 0; i < m_buttons.size(); i++)
        {
            XRadioButton radioButton = getButton(i);
            radioButton.setEnabled(!readonly);
        }
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        if (m_buttons == null) return;
        for (int i = 0; i < m_buttons.size(); i++)
        {
            XRadioButton radioButton = getButton(i);
            radioButton.setEnabled(enabled);
        }
    }

    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        if (m_buttons == null) return;
        for (int i = 0; i < m_buttons.size(); i++)
        {
            XRadioButton radioButton = getButton(i);
            radioButton.setVisible(visible);
        }
    }

    /**
     * The listener is copied after the superclass call, so each button gets whatever listener that
     * call leaves in m_widgetListener. Buttons added later do not receive it from here.
     */
    public void setDataSource(AbstractDatasource a_ds,int a_rowNumber)
    {
        super.setDataSource(a_ds,a_rowNumber);
        for(int i = 0;i< m_buttons.size();i++)
        {       //Set Listener for Decendants of this Radio group
            XRadioButton radioButton = getButton(i);
            radioButton.m_widgetListener = m_widgetListener;
        }
    }

    /**
     * Scans all buttons. For a selected button that does not match selectedButton, it records the
     * button and reports its value and label text to the widget listener, if one is set.
     */
    public void actionPerformed(ActionEvent e)
    {
        for (int i=0; i<m_buttons.size(); i++)
        {
            XRadioButton radioButton = getButton(i);
            if (radioButton.isSelected() && !radioButton.equals(selectedButton))
            {
                selectedButton = radioButton.getRadioButton();
                if (m_widgetListener != null)
                    m_widgetListener.valueChanged(radioButton.getValue(),radioButton.getRadioButton().getText(), false,null);
            }
        }
    }

    /**
     * The Down and Up arrows move the selection before the superclass handles the key, so that
     * handling already sees the new selection.
     */
    public void keyPressed(KeyEvent e)
    {
        if (e.getKeyCode() == KeyEvent.VK_DOWN)
            selectNextButton();
        else if (e.getKeyCode() == KeyEvent.VK_UP)
            selectPreviousButton();
        super.keyPressed(e);
    }

    /**
     * Finds the first selected button; if none is selected, nothing happens. From the last button,
     * the search covers 0 to size minus 2; otherwise it looks forward to the end, then wraps to 0
     * through selected minus 1. Example: with four buttons, 1 selected, 2 and 3 disabled and 0
     * enabled, the next index is 0. If no enabled button is found, the selection stays.
     */
    private void selectNextButton()
    {
        int selectedIndex = -1;
        XRadioButton selectedButton = null;
        for (int i = 0; i < m_buttons.size(); i++)
        {
            XRadioButton radioButton = getButton(i);
            if (radioButton.isSelected())
            {
                selectedButton = radioButton;
                selectedIndex = i;
                break;
            }
        }
        if (selectedIndex != -1)
        {
            int nextIndex = -1;
            int startpoint = -1;
            int endpoint = -1;
            if (selectedIndex == m_buttons.size()-1)
            {
                startpoint  = 0;
                // Math.max keeps the end at 0 for a one-button group, so the loop then checks that
                // single button.
                endpoint = Math.max(m_buttons.size()-2, 0);
                for (int i = startpoint; i <= endpoint; i++)
                {
                    XRadioButton button = m_buttons.elementAt(i);
                    if (button.isEnabled())
                    {
                        nextIndex = i;
                        break;
                    }
                }
            }
            else
            {
                startpoint = selectedIndex + 1;
                // When the first button is selected, this end is 0, so the wrap loop can land back
                // on the selected button itself.
                endpoint = Math.max(selectedIndex-1, 0);
                for (int i = startpoint; i <= (m_buttons.size()-1); i++)
                {
                    XRadioButton button = m_buttons.elementAt(i);
                    if (button.isEnabled())
                    {
                        nextIndex = i;
                        break;
                    }
                }
                if (nextIndex == -1)
                {
                    for (int i = 0; i <= endpoint; i++)
                    {
                        XRadioButton button = m_buttons.elementAt(i);
                        if (button.isEnabled())
                        {
                            nextIndex = i;
                            break;
                        }
                    }
                }
            }

            if (nextIndex != -1)
            {
                XRadioButton nextButton = m_buttons.elementAt(nextIndex);
                // doClick acts like a user press, so the button's normal action handling runs, not
                // just a state change; focus then follows the new selection.
                nextButton.getRadioButton().doClick();
                nextButton.getRadioButton().requestFocusInWindow();
            }
        }
    }

    /**
     * Mirror of selectNextButton. From the first button, the search runs from the last button down
     * to 1; otherwise it looks back to 0, then wraps from the last button down to selected plus 1.
     * Example: with four buttons, 2 selected and 1 and 0 disabled, the previous index is 3 if
     * button 3 is enabled.
     */
    private void selectPreviousButton()
    {
        int selectedIndex = -1;
        XRadioButton selectedButton = null;
        for (int i = 0; i < m_buttons.size(); i++)
        {
            XRadioButton radioButton = getButton(i);
            if (radioButton.isSelected())
            {
                selectedButton = radioButton;
                selectedIndex = i;
                break;
            }
        }
        if (selectedIndex != -1)
        {
            int prevIndex = -1;
            int startpoint = -1;
            int endpoint = -1;
            if (selectedIndex == 0)
            {
                startpoint = m_buttons.size()-1;
                endpoint = 1;
                for (int i = startpoint; i >= endpoint; i--)
                {
                    XRadioButton button = m_buttons.elementAt(i);
                    if (button.isEnabled())
                    {
                        prevIndex = i;
                        break;
                    }
                }
            }
            else
            {
                startpoint = selectedIndex - 1;
                // Math.min keeps the end in range when the last button is selected; in that case
                // the wrap loop only checks that button.
                endpoint = Math.min(selectedIndex+1, m_buttons.size()-1);
                for (int i = startpoint; i >= 0; i--)
                {
                    XRadioButton button = m_buttons.elementAt(i);
                    if (button.isEnabled())
                    {
                        prevIndex = i;
                        break;
                    }
                }

                if (prevIndex == -1)
                {
                    for (int i = m_buttons.size()-1; i >= endpoint; i--)
                    {
                        XRadioButton button = m_buttons.elementAt(i);
                        if (button.isEnabled())
                        {
                            prevIndex = i;
                            break;
                        }
                    }
                }
            }
            if (prevIndex != -1)
            {
                XRadioButton prevButton = m_buttons.elementAt(prevIndex);
                prevButton.getRadioButton().doClick();
                prevButton.getRadioButton().requestFocusInWindow();
            }
        }
    }

}
