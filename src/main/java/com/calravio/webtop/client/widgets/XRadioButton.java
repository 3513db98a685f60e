package com.calravio.webtop.client.widgets;

import com.calravio.webtop.client.Framework;

import javax.swing.JRadioButton;

/**
 * This class represents a JRadioButton widget. All radio buttons are grouped by radio groups.
 *
 */
public class XRadioButton extends XWidget
{

    private XRadioGroup m_radioGroup = null;
    private boolean m_inEnumMask = false;
    private String m_value;


    /**
     * Constructs a new <code>XRadioButton</code> component.
     *
     * @param a_fw Framework reference.
     * @param a_value Value that this radio button has.
     * @param a_label Label that will be associated with this radio button.
     */
    public XRadioButton(Framework a_fw, String a_value, String a_label)
    {
        // The field name is empty until setRadioGroup copies the group's field name.
        super(a_fw, "", new JRadioButton(a_label), false);
        m_value = a_value;

        getRadioButton().setActionCommand(m_value);
        getRadioButton().setFocusable(true);
        getRadioButton().setOpaque(true);
    }

    /**
     * Constructs a new <code>XRadioButton</code> component and adds it to the specified radio group.
     *
     * @param a_fw Framework reference.
     * @param a_value Value that this radio button has.
     * @param a_label Label that will be associated with this radio button.
     * @param a_group Radio group to which this radio button belongs.
     */
    public XRadioButton(Framework a_fw, String a_value, String a_label, XRadioGroup a_group)
    {
        this(a_fw, a_value, a_label);
        a_group.addButton(this);
    }


    protected JRadioButton getRadioButton()
    {
        return (JRadioButton)m_mainComponent;
    }


    public boolean isSelected()
    {
        return getRadioButton().isSelected();
    }


    public void setSelected(boolean a_b)
    {
        getRadioButton().setSelected(a_b);
    }


    public String getValue()
    {
        return m_value;
    }


    public void clear()
    {
        getRadioButton().setSelected(false);
    }


    public void setVisible(boolean visible)
    {
        // A button in the enum mask stays hidden whatever visibility is asked for.
        super.setVisible(visible && !m_inEnumMask);
    }
    

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
    }


    public void setEnumMask(boolean a_inMask)
    {
        // Needs the radio group to be set first. Leaving the mask re-enables the button only when
        // it was masked and the group is enabled. Visibility is not restored here.
        if (a_inMask && m_radioGroup.isEnabled())
        {
            setVisible(false);
            setEnabled(false);
        }
        else
        {
            if (m_radioGroup.isEnabled())
            {
                if (m_inEnumMask)
                {
                    setEnabled(true);
                }
            }
        }
        m_inEnumMask = a_inMask;
    }


    public void setEnumState(boolean a_inState)
    {
        // A button is enabled only while its group is enabled and it is not in the enum state.
        setEnabled(m_radioGroup.isEnabled() && !a_inState);
    }


    public XRadioGroup getRadioGroup()
    {
        return m_radioGroup;
    }


    /**
     * Wires the group as action and key listener. Calling this twice adds the listeners twice.
     */
    public void setRadioGroup(XRadioGroup a_group)
    {
        m_radioGroup = a_group;
        m_radioGroup.add(this);
        getRadioButton().addActionListener(m_radioGroup);
        getRadioButton().addKeyListener(m_radioGroup);
        m_fieldName = a_group.getFieldName();
    }

    public boolean canBeFocusedIfEnabled()
    {
        return isVisible();
    }
}
