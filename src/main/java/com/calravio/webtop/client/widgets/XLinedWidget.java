package com.calravio.webtop.client.widgets;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.FrameworkReferent;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Constructs a label divided by lines.
 *
 */
public class XLinedWidget extends JPanel implements FrameworkReferent
{
    public static final int LEFT_ALIGNED = 0;
    public static final int CENTER_ALIGNED = 1;
    public static final int RIGHT_ALIGNED = 2;

    private String m_label;
    private int m_orientation;
    private final Framework m_framework;

    /**Creates a widget that has this structure: <p>
     * __________ somelabel ________________ <p>
     * The label is provided, and an alignment.
     *
     * @param a_fw basic Framework
     * @param a_label the label the user wants to divide
     * @param a_orientation the orientation the user wants to enforce
     */
    public XLinedWidget(Framework a_fw, String a_label, int a_orientation)
    {
        m_framework = a_fw;
        m_label = a_label;
        m_orientation = a_orientation;
        setLayout(new BorderLayout());
        construct();
    }

    private void construct()
    {
        // A two-row, three-column grid. Row 0 holds the label and row 1 holds the lines and a
        // spacer. Its width follows this panel.
        XGroup group = new XGroup(m_framework, 2, 3, false, true, "")
        {
            public int getWidth()
            {
                return XLinedWidget.this.getWidth();
            }
        };
        JLabel labelWidget = new JLabel(m_label);
        //make an empty widget to balance the other ones
        String spaceLabel = "";
        // The spacer has one blank per label character, so its column is roughly as wide as the
        // label above it.
        for (int i = 0; i < m_label.length(); i++)
        {
            spaceLabel += " ";
        }
        JLabel emptyWidget = new JLabel(spaceLabel);
        XLine leftLine = new XLine(false);
        XLine rightLine = new XLine(false);

        // The spacer sits in the label's column so the lines take the other two columns. Any
        // unknown orientation centres the label.
        switch (m_orientation)
        {
            case LEFT_ALIGNED:
                group.addItem(emptyWidget, 1, 0, 1, 1);
                group.addItem(leftLine, 1, 1, 1, 1);
                group.addItem(rightLine, 1, 2, 1, 1);
                group.addItem(labelWidget, 0, 0, 1, 1);
                break;
            case RIGHT_ALIGNED:
                group.addItem(leftLine, 1, 0, 1, 1);
                group.addItem(rightLine, 1, 1, 1, 1);
                group.addItem(emptyWidget, 1, 2, 1, 1);
                group.addItem(labelWidget, 0, 2, 1, 1);
                break;
            default:
                group.addItem(leftLine, 1, 0, 1, 1);
                group.addItem(emptyWidget, 1, 1, 1, 1);
                group.addItem(rightLine, 1, 2, 1, 1);
                group.addItem(labelWidget, 0, 1, 1, 1);
                break;
        }
        add(group);
    }

    public Framework getFramework()
    {
        return m_framework;
    }

}
