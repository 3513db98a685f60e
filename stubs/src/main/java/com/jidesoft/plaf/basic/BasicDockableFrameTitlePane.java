/*
 * Plain Swing stand-in for the commercial docking library (JIDE Docking Framework), which no
 * registry serves. Written from the calls this program makes; it is not the library.
 */
package com.jidesoft.plaf.basic;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Title bar of a DockableFrame: icon and title, and the autohide, maximize and close buttons
 * that the frame offers. A right click opens the frame's popup menu; a click activates it.
 */
public class BasicDockableFrameTitlePane extends JComponent {
    /**
     * Title bar button that never takes the focus from the frame's content.
     */
    public static class NoFocusButton extends JButton {
        public NoFocusButton(String name) {
            setName(name);
            setFocusable(false);
            setRequestFocusEnabled(false);
            setBorderPainted(false);
            setContentAreaFilled(false);
            setOpaque(false);
            setMargin(new Insets(0, 2, 0, 2));
        }
    }

    protected DockableFrame _frame;
    protected Color _selectedTitleColor;
    protected Color _notSelectedTitleColor;
    protected Color _selectedTextColor;
    protected Color _notSelectedTextColor;
    protected int _gripperWidth = 5;
    protected NoFocusButton _autohideButton;
    protected NoFocusButton _maximizeButton;
    protected NoFocusButton _closeButton;
    private final JLabel _titleLabel = new JLabel();

    public BasicDockableFrameTitlePane(DockableFrame frame) {
        _frame = frame;
        _selectedTitleColor = color("DockableFrame.activeTitleBackground", "activeCaption", new Color(0x99b4d1));
        _notSelectedTitleColor = color("DockableFrame.inactiveTitleBackground", "inactiveCaption", new Color(0xbfcddb));
        _selectedTextColor = color("DockableFrame.activeTitleForeground", "activeCaptionText", Color.BLACK);
        _notSelectedTextColor = color("DockableFrame.inactiveTitleForeground", "inactiveCaptionText", Color.DARK_GRAY);
        Font font = UIManager.getFont("DockableFrameTitlePane.font");
        setFont(font != null ? font : UIManager.getFont("Label.font"));
        Insets margin = UIManager.getInsets("DockableFrameTitlePane.margin");
        setBorder(new EmptyBorder(margin != null ? margin : new Insets(2, 4, 2, 4)));
        setLayout(new BorderLayout());
        setOpaque(true);

        _titleLabel.setFont(getFont());
        add(_titleLabel, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        buttons.setOpaque(false);
        _autohideButton = createButton(buttons, "autohide", "DockableFrameTitlePane.autohideIcon", "-",
                e -> manager().toggleAutohideState(_frame.getKey()));
        _maximizeButton = createButton(buttons, "maximize", "DockableFrameTitlePane.maximizeIcon", "+",
                e -> manager().toggleMaximizeState(_frame));
        _closeButton = createButton(buttons, "close", "DockableFrameTitlePane.hideIcon", "x",
                e -> manager().hideFrameByUser(_frame));
        add(buttons, BorderLayout.EAST);

        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (manager() == null) {
                    return;
                }
                if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) {
                    manager().showPopupMenu(_frame, BasicDockableFrameTitlePane.this, e.getX(), e.getY(), false);
                }
                else {
                    manager().activateFrame(_frame.getKey());
                }
            }
        });
        _frame.addPropertyChangeListener("active", e -> updateTitlePane());
        updateTitlePane();
    }

    private static Color color(String key, String systemKey, Color fallback) {
        Color c = UIManager.getColor(key);
        if (c == null) {
            c = UIManager.getColor(systemKey);
        }
        return c != null ? c : fallback;
    }

    private NoFocusButton createButton(JPanel panel, String name, String iconKey, String text, ActionListener action) {
        NoFocusButton button = new NoFocusButton(name);
        Icon icon = UIManager.getIcon(iconKey);
        if (icon != null) {
            button.setIcon(icon);
        }
        else {
            button.setText(text);
        }
        button.addActionListener(e -> {
            if (manager() != null) {
                action.actionPerformed(e);
            }
        });
        panel.add(button);
        return button;
    }

    private DockingManager manager() {
        return _frame.getDockingManager();
    }

    /**
     * Takes over the frame's title, icon, active state and the buttons it offers.
     */
    public void updateTitlePane() {
        _titleLabel.setText(_frame.getTitle());
        _titleLabel.setIcon(_frame.getFrameIcon());
        _titleLabel.setForeground(_frame.isActive() ? _selectedTextColor : _notSelectedTextColor);
        int buttons = _frame.getAvailableButtons();
        _autohideButton.setVisible((buttons & DockableFrame.BUTTON_AUTOHIDE) != 0 && _frame.isAutohidable());
        _maximizeButton.setVisible((buttons & DockableFrame.BUTTON_MAXIMIZE) != 0 && _frame.isMaximizable());
        _closeButton.setVisible((buttons & DockableFrame.BUTTON_CLOSE) != 0 && _frame.isHidable());
        revalidate();
        repaint();
    }

    public void paintComponent(Graphics g) {
        paintTitleBackground(g);
    }

    protected void paintTitleBackground(Graphics g) {
        g.setColor(_frame.isActive() ? _selectedTitleColor : _notSelectedTitleColor);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    public int getTitleBarHeight() {
        return getHeight();
    }

    /**
     * The title, cut and ended with "..." where it is wider than the given width.
     */
    protected String getTitle(String title, FontMetrics fm, int width) {
        if (fm.stringWidth(title) <= width) {
            return title;
        }
        String text = title;
        while (text.length() > 0 && fm.stringWidth(text + "...") > width) {
            text = text.substring(0, text.length() - 1);
        }
        return text + "...";
    }

    /**
     * The x of the leftmost visible button in the given component, or the width when none shows.
     */
    protected int getLeftmostButtonX(int width, Component titlePane) {
        int x = width;
        for (JButton button : new JButton[]{_autohideButton, _maximizeButton, _closeButton}) {
            if (button.isVisible()) {
                x = Math.min(x, SwingUtilities.convertPoint(button.getParent(), button.getX(), 0, titlePane).x);
            }
        }
        return x;
    }
}
