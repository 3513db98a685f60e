/*
 * Shows one tab button per undockable frame in a horizontal strip, each with a small close button
 * layered above it, and mirrors the row in bidi mode. The panel's methods add, remove, select and
 * retitle frames, keeping an ordered frame list and a frame-to-button map in step. The selected
 * button sits in one shared field that both the buttons' isSelected and the layout read, so
 * changing the selection revalidates the panel. When the preferred widths don't fit, the layout
 * narrows the unselected tabs and hands space left over by narrow tabs to the wider ones.
 */
package com.calravio.webtop.client.toplevelmenu;

import com.calravio.laf.ux3.Ux3LookAndFeel;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.StackPanel;
import com.calravio.webtop.client.Workbook.UndockableFrame;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLayeredPane;
import javax.swing.border.MatteBorder;

public class Ux3NavPanel extends JLayeredPane
{
    /**
     * Registers itself with the stack panel, then installs the custom layout and a one-pixel
     * bottom line in the look and feel's normal color.
     */
    public Ux3NavPanel(Framework fw, StackPanel stackPanel)
    {
        m_fw = fw;
        m_buttons = new HashMap<UndockableFrame, Ux3NavPanelButton>();
        m_frames = new Vector<UndockableFrame>();
        stackPanel.setUx3NavPanel(this);

        // use our custom layout mgr
        setLayout(new NavPanelLayout());
        setBorder(new MatteBorder(0, 0, 1, 0, Ux3LookAndFeel.getColorProperty("normal")));
    }

    /**
     * Appends the frame at the end of the tab order. The list keeps that order for layout, while
     * the map finds each frame's button.
     */
    public void addFrame(UndockableFrame frame)
    {
        // add the button
        Ux3NavPanelButton btn = new Ux3NavPanelButton(frame);
        btn.setText(frame.getTitle());
        m_buttons.put(frame, btn);
        m_frames.add(frame);

        // add the button and close button to this panel at the appropriate z-components
        this.add(btn, new Integer(m_frames.size() * 2));
        // Layer numbers follow the new frame count n: the tab went on layer 2n and its close
        // button goes on 2n+1, one layer higher, so the close button paints over the tab. The
        // third frame, for instance, uses layers 6 and 7.
        this.add(btn.getCloseButton(), new Integer(m_frames.size() * 2 + 1));
        repaint();
    }

    /**
     * Drops the frame from both collections and removes both of its components. The validate call
     * re-runs the layout so the remaining tabs fill the freed space.
     */
    public void removeFrame(UndockableFrame frame)
    {
        Ux3NavPanelButton btn = m_buttons.get(frame);

        m_buttons.remove(frame);
        m_frames.remove(frame);
        this.remove(btn);
        this.remove(btn.getCloseButton());
        this.validate();
        this.repaint();
    }

    /**
     * Only moves the shared selection. Validation is needed because the preferred size, and the
     * width each tab gets when tabs are elided, both depend on which button is selected.
     */
    public void selectFrame(UndockableFrame frame)
    {
        Ux3NavPanelButton btn = m_buttons.get(frame);
        m_selectedButton = btn;
        this.validate();
        this.repaint();
    }

    public void setTitle(UndockableFrame frame, String title, String tip)
    {
        Ux3NavPanelButton btn = m_buttons.get(frame);
        btn.setText(title);
        btn.setToolTipText(tip);
    }

    /**
     * Shows or hides just the close button, replacing the visibility first taken from the frame's
     * closable flag.
     */
    public void setHidable(UndockableFrame frame, boolean hidable)
    {
        Ux3NavPanelButton btn = m_buttons.get(frame);
        btn.getCloseButton().setVisible(hidable);
    }

    private Framework m_fw;
    private Vector<UndockableFrame> m_frames;
    private HashMap<UndockableFrame, Ux3NavPanelButton> m_buttons;
    /**
     * Read by every button's isSelected and by the layout. It is null before any selectFrame call,
     * and then the panel's preferred size is zero.
     */
    private Ux3NavPanelButton m_selectedButton;

    /**
     * A tab for one frame that owns a separate close button and listens to both, so one handler
     * serves tab clicks and close clicks.
     */
    public class Ux3NavPanelButton extends JButton implements ActionListener
    {
        private UndockableFrame m_frame;
        private JButton m_closeButton;

        public Ux3NavPanelButton(UndockableFrame frame)
        {
            m_frame = frame;

            this.addActionListener(this);
            // Neither button takes focus, so clicking a tab or its close button leaves keyboard
            // focus where it was.
            this.setFocusable(false);

            m_closeButton = new JButton();
            // Initial close-button visibility follows the frame's closable flag; setHidable can
            // change it later.
            m_closeButton.setVisible(frame.isClosable());
            m_closeButton.setFocusable(false);
            m_closeButton.setBorderPainted(true);
            m_closeButton.setRolloverEnabled(true);
            m_closeButton.setIcon(ResourceFactory.makeIcon("laf/ux3/icons/xclose_10x10.png"));
            m_closeButton.setRolloverIcon(ResourceFactory
                    .makeIcon("laf/ux3/icons/xclose_10x10_hover.png"));
            m_closeButton.setPressedIcon(ResourceFactory
                    .makeIcon("laf/ux3/icons/xclose_10x10_hover.png"));
            m_closeButton.setDisabledIcon(ResourceFactory
                    .makeIcon("laf/ux3/icons/icon_open.detail_disabled.png"));
            m_closeButton.addActionListener(this);
        }

        /**
         * Swing looks up the UI delegate under this key in UIDefaults, so the button is painted by
         * whatever the look and feel registers for it rather than by the standard button UI.
         */
        @Override
        public String getUIClassID()
        {
            return "NavPanelButtonUI";
        }

        /**
         * Selection is not kept in the button model but compared with the panel's shared field, so
         * at most one tab reports selected and one selectFrame call updates them all.
         */
        @Override
        public boolean isSelected()
        {
            return (m_selectedButton == this);
        }

        public void closeFrame()
        {
            m_frame.closeByUserByPressingX();
        }

        /**
         * A click on the tab itself selects the frame's container. Any other source, which here
         * can only be the close button registered in the constructor, closes the frame as a user
         * close.
         */
        public void actionPerformed(ActionEvent e)
        {
            if (e.getSource() == this)
            {
                m_frame.selectContainer();
            }
            else
            {
                this.closeFrame();
            }
        }

        public JButton getCloseButton()
        {
            return m_closeButton;
        }
    }

    /**
     * Ignores per-component constraints and places tabs from the panel's frame list. It measures
     * against the enclosing panel's getWidth rather than the parent argument.
     */
    public class NavPanelLayout implements LayoutManager
    {
        public void addLayoutComponent(String name, Component comp)
        {
            // nothing happens here
        }

        public void removeLayoutComponent(Component comp)
        {
            // nothing happens here
        }

        /**
         * The height is one pixel more than the selected button, matching the one-pixel bottom
         * border. With nothing selected, the panel asks for no space at all.
         */
        public Dimension preferredLayoutSize(Container parent)
        {
            if (m_selectedButton == null)
            {
                return new Dimension(0, 0);
            }
            Dimension d = m_selectedButton.getPreferredSize();
            d.height = d.height + 1;
            return d;
        }

        public Dimension minimumLayoutSize(Container parent)
        {
            return this.preferredLayoutSize(parent);
        }

        public void layoutContainer(Container parent)
        {
            int totalTabDim = 0;
            int closeMargin = 10;
            // Centers the 10-pixel close button vertically: a 24-pixel-high panel gives (24 - 10)
            // / 2 = 7.
            int yOffset = (int) (0.5 * (parent.getHeight() - closeMargin));

            // calculate the sum of the preferred tab widths for determining if the eliding tabs
            // will be necessary
            for (UndockableFrame f : m_frames)
            {
                Ux3NavPanelButton tab = m_buttons.get(f);
                Dimension pref = tab.getPreferredSize();
                totalTabDim += pref.width;
            }

            // The comparison is strict, so a total exactly equal to the width still goes to the
            // eliding branch.
            if (totalTabDim < getWidth())
            {
                // the preferred widths fit in the available space so just lay them out
                int start = 0;
                for (UndockableFrame f : m_frames)
                {
                    Ux3NavPanelButton tab = m_buttons.get(f);
                    Dimension pref = tab.getPreferredSize();

                    // set the bounds based on the preferred width and the full height since no
                    // eliding is necessary
                    if (m_fw.isInBidiMode())
                    {
                        // In bidi mode x is mirrored from the right edge, so the first frame sits
                        // rightmost and its close button is 5 pixels in from the tab's left edge.
                        // Otherwise the close button starts 15 pixels before the tab's right edge,
                        // leaving a 5-pixel inset.
                        tab.setBounds(getWidth() - start - pref.width, 0, pref.width, pref.height);
                        tab.getCloseButton().setBounds(getWidth() - start - pref.width + 5,
                                yOffset, closeMargin, closeMargin);
                    }
                    else
                    {
                        tab.setBounds(start, 0, pref.width, pref.height);
                        tab.getCloseButton().setBounds(start + pref.width - 15, yOffset,
                                closeMargin, closeMargin);
                    }
                    start += pref.width;
                }
            }
            else
            {
                // do eliding
                int start = 0;
                // Unselected tabs share whatever the selected tab's preferred width leaves. For
                // example, width 300, selected 100 and three frames give (300 - 100) / 2 = 100
                // each. A single frame gives 0 here, which the check below turns into the full
                // width.
                int selWidth = m_selectedButton.getPreferredSize().width;
                int unselectedTabWidth = (m_frames.size() > 1) ? (getWidth() - selWidth)
                        / (m_frames.size() - 1) : 0;

                // if there isn't much space after the width of the selected tab, just equally
                // divide the tabs in the available space
                if (unselectedTabWidth < 25)
                {
                    // Below 25 pixels, every tab, the selected one included, gets an equal share.
                    // Width 120, selected 100 and three frames give 10, so each tab gets 120 / 3 =
                    // 40 instead.
                    unselectedTabWidth = getWidth() / m_frames.size();
                    selWidth = unselectedTabWidth;
                }

                // only use the space not needed for smaller labels on remaining tabs
                Vector small = new Vector<UndockableFrame>();
                // Tabs whose preferred width is below the current share keep their own width. The
                // loop recomputes the share until a pass finds no new narrow tab or no regular tab
                // left to take the space.
                boolean done = true;
                do
                {
                    // do a pass over to see if any tabs are less than the desired
                    // unselectedTabWidth
                    int amountSmall = 0;
                    int regularCount = 0;
                    for (UndockableFrame f : m_frames)
                    {
                        Ux3NavPanelButton tab = m_buttons.get(f);
                        Dimension pref = tab.getPreferredSize();

                        if (tab == m_selectedButton)
                        {
                            continue;
                        }

                        if (unselectedTabWidth > pref.width)
                        {
                            // we are a small one
                            if (small.contains(f) == false)
                            {
                                // A tab joins the small set only once, so its spare width is
                                // counted in one pass and never handed out twice.
                                amountSmall += (unselectedTabWidth - pref.width);
                                small.add(f);
                            }
                        }
                        else
                        {
                            regularCount++;
                        }
                    }

                    // Integer division drops any remainder. Take a share of 100 with unselected
                    // tabs of 60 and 150: the 60 tab frees 40, the one regular tab raises the
                    // share to 140, and the next pass finds nothing new and stops, giving 100 + 60
                    // + 140 = 300.
                    if (regularCount > 0)
                    {
                        // redistribute the space freed by newly found small tabs among the
                        // regular sized tabs
                        unselectedTabWidth += (amountSmall / regularCount);
                    }

                    // repeat while space was freed and there are regular tabs to claim it
                    done = !(amountSmall > 0 && regularCount > 0);
                }
                while (done == false);

                // In the final pass, the selected tab takes selWidth, small tabs take their
                // preferred width and the rest take the redistributed share. Each tab keeps its
                // preferred height and is placed in frame order, mirrored in bidi mode as in the
                // branch above.
                for (UndockableFrame f : m_frames)
                {
                    Ux3NavPanelButton tab = m_buttons.get(f);
                    Dimension pref = tab.getPreferredSize();
                    int thisWidth = unselectedTabWidth;

                    // find the tab width based on available space
                    if (tab == m_selectedButton)
                    {
                        thisWidth = selWidth;
                    }
                    else if (unselectedTabWidth > pref.width)
                    {
                        thisWidth = pref.width;
                    }

                    if (m_fw.isInBidiMode())
                    {
                        tab.setBounds(getWidth() - start - thisWidth, 0, thisWidth, pref.height);
                        tab.getCloseButton().setBounds(getWidth() - start - thisWidth + 5,
                                yOffset, closeMargin, closeMargin);
                    }
                    else
                    {
                        tab.setBounds(start, 0, thisWidth, pref.height);
                        tab.getCloseButton().setBounds(start + thisWidth - 15, yOffset,
                                closeMargin, closeMargin);
                    }
                    start += thisWidth;
                }
            }
        }
    }
}
