/*
 * Builds a titled pane whose title component is a checkbox, using a new checkbox when none is
 * given, and whose content is an inner panel with a button above a text field. The outer pane uses
 * BorderLayout and puts the checkbox-titled pane in its centre.
 */
package com.calravio.webtop.client.widgets;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class XCheckBoxGroup extends ComponentTitledPane
{

    ComponentTitledPane p1 = null;

    public XCheckBoxGroup(int a_numrow, int a_numcolumn, boolean a_showBox,
        boolean a_makeMaxWidth, int a_aligment, String a_label,
        XVirtualGroup a_group, boolean a_isDashboard, JCheckBox a_checkbox)
    {
        super();

        setLayout(new BorderLayout());

        APanel p2 = new APanel();

        if (a_checkbox == null)
        {
            a_checkbox = new JCheckBox("test title");
        }

        p1 = new ComponentTitledPane(a_checkbox);
        p1.getContentPane().add(p2);
        this.add(p1, BorderLayout.CENTER);
    }

    public void addItem(Component c, int a_rownumber, int a_columnnumber,
        int a_rowSpan, int a_colSpan)
    {

    }

    public void addItem(XGroup group, int a_rownumber, int a_columnnumber,
        int a_rowSpan, int a_colSpan)
    {

    }

    /**
     * Content panel for the titled pane: BorderLayout with the button at the north and the text
     * field at the south.
     */
    class APanel extends JPanel
    {
        JButton button;

        JTextField textField;

        APanel()
        {
            this.setLayout(new BorderLayout());
            button = new JButton("abc");
            // The text field comes from JTextComponentCreator, sized to 10 columns.
            textField = JTextComponentCreator.createTextField(10);
            textField.setText("text");
            add(button, BorderLayout.NORTH);
            add(textField, BorderLayout.SOUTH);
        }
    }
}
