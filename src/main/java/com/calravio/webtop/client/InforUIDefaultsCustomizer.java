/*
 * Fills a Swing UIDefaults table so that JIDE tabbed panes, dockable frames, split panes, side
 * panes and the menus match the active look and feel. customize first sets a few keys for every
 * look and feel, then stops unless the look and feel is an SSALookAndFeel. For those it copies
 * colors from SSALookAndFeel properties, picks menu UI delegates by subtype, and adds icons,
 * borders and insets for InforLookAndFeel and CommonUILookAndFeel. A later put replaces an earlier
 * one for the same key, so the order of the blocks decides each final value. The Framework given
 * to the constructor supplies the title font and the bidi mode.
 */
package com.calravio.webtop.client;

import com.jidesoft.plaf.LookAndFeelFactory;
import com.calravio.laf.CommonUILookAndFeel;
import com.calravio.laf.InforLookAndFeel;
import com.calravio.laf.SSALookAndFeel;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.InsetsUIResource;

@SuppressWarnings({"unchecked", "serial", "restriction", "deprecation"})
public class InforUIDefaultsCustomizer implements LookAndFeelFactory.UIDefaultsCustomizer
{
    // Holds the table passed to the most recent customize call; every put in that method goes
    // through it.
    private UIDefaults m_uiDefaults;
    // Read during customize for the title font and for bidi mode, which sets the title alignment.
    private final Framework m_framework;

    public InforUIDefaultsCustomizer(final Framework framework)
    {
        m_framework = framework;
    }

    @Override
    public void customize(final UIDefaults uiDefaults)
    {
        // Tab text is black for every look and feel; the Infor and CommonUI branch below may later
        // replace the tabbed pane UI class set here.
        m_uiDefaults = uiDefaults;
        m_uiDefaults.put("JideTabbedPane.unselectedTabTextForeground", new ColorUIResource(0, 0, 0));
        m_uiDefaults.put("JideTabbedPane.selectedTabTextForeground", new ColorUIResource(0, 0, 0));
        m_uiDefaults.put("JideTabbedPaneUI", "com.calravio.laf.BidiTabbedPaneUI");

        final LookAndFeel lookAndFeel = UIManager.getLookAndFeel();

        // A Windows look and feel is matched either by its ID or by the name "Windows Classic".
        // The SSA branch further down can replace this DockableFrameUI value.
        if ("Windows".equals(lookAndFeel.getID()) || "Windows Classic".equals(lookAndFeel.getName()))
        {
            m_uiDefaults.put("DockableFrameUI", "com.calravio.laf.WindowsDockableFrameUI");
        }

        // Everything below runs only for SSALookAndFeel instances, so any instanceof test that
        // follows is true only for look and feels that are also SSALookAndFeel.
        if (!(lookAndFeel instanceof SSALookAndFeel))
        {
            return;
        }

        // The divider size is boxed, since UIDefaults stores objects. 2 is passed with the key as
        // the second argument.
        m_uiDefaults.put("JideSplitPane.dividerSize", new Integer(SSALookAndFeel.getIntProperty("SplitPane.dividerSize", 2)));
        m_uiDefaults.put("JideButton.background", SSALookAndFeel.getColorProperty("TabbedPane.backgroundColor"));
        m_uiDefaults.put("JideTabbedPane.shadow", SSALookAndFeel.getColorProperty("TabbedPane.borderShadowColor"));
        m_uiDefaults.put("JideTabbedPane.light", SSALookAndFeel.getColorProperty("TabbedPane.borderLightColor"));
        // The tabbed pane background reuses the border light color, the same value stored under
        // JideTabbedPane.light.
        m_uiDefaults.put("JideTabbedPane.background", SSALookAndFeel.getColorProperty("TabbedPane.borderLightColor"));
        m_uiDefaults.put("Workspace.background", SSALookAndFeel.getColorProperty("Workspace.backgroundColor"));

        m_uiDefaults.put("DockableFrame.activeTitleBackground", SSALookAndFeel.getColorProperty("DockableFrame.activeTitleBackgroundColor"));
        m_uiDefaults.put("DockableFrame.activeTitleBorderColor", SSALookAndFeel.getColorProperty("DockableFrame.activeTitleBorderColor"));
        m_uiDefaults.put("DockableFrame.activeTitleForeground", SSALookAndFeel.getColorProperty("DockableFrame.activeTitleForegroundColor"));
        m_uiDefaults.put("DockableFrame.inactiveTitleBackground", SSALookAndFeel.getColorProperty("DockableFrame.inactiveTitleBackgroundColor"));
        m_uiDefaults.put("DockableFrame.inactiveTitleBorderColor", SSALookAndFeel.getColorProperty("DockableFrame.inactiveTitleBorderColor"));
        m_uiDefaults.put("DockableFrame.inactiveTitleForeground", SSALookAndFeel.getColorProperty("DockableFrame.inactiveTitleForegroundColor"));

        // Only a non-null framework font is used. It becomes a plain-style copy with the same name
        // and size, so a bold 12pt font yields a plain 12pt title font. Wrapping it in
        // FontUIResource marks it as a look-and-feel value.
        final Font font = m_framework.getFont();

        if (font != null)
        {
            m_uiDefaults.put("DockableFrameTitlePane.font", new FontUIResource(new Font(font.getName(), Font.PLAIN, font.getSize())));
        }

        // Menu, menu bar and menu item colors are each read from the SSALookAndFeel key formed by
        // appending "Color" to the UIDefaults key.
        m_uiDefaults.put("Menu.selectionBackground", SSALookAndFeel.getColorProperty("Menu.selectionBackgroundColor"));
        m_uiDefaults.put("Menu.selectionForeground", SSALookAndFeel.getColorProperty("Menu.selectionForegroundColor"));
        m_uiDefaults.put("MainMenuBar.background", SSALookAndFeel.getColorProperty("MainMenuBar.backgroundColor"));
        m_uiDefaults.put("MainMenuBar.foreground", SSALookAndFeel.getColorProperty("MainMenuBar.foregroundColor"));
        m_uiDefaults.put("MenuItem.foreground", SSALookAndFeel.getColorProperty("MenuItem.foregroundColor"));
        m_uiDefaults.put("MenuItem.background", SSALookAndFeel.getColorProperty("MenuItem.backgroundColor"));
        m_uiDefaults.put("MenuItem.disabledForeground", SSALookAndFeel.getColorProperty("MenuItem.disabledForegroundColor"));
        m_uiDefaults.put("MenuItem.selectionBackground", SSALookAndFeel.getColorProperty("MenuItem.selectionBackgroundColor"));
        m_uiDefaults.put("MenuItem.selectionForeground", SSALookAndFeel.getColorProperty("MenuItem.selectionForegroundColor"));
        m_uiDefaults.put("MenuItem.acceleratorSelectionForeground", SSALookAndFeel.getColorProperty("MenuItem.acceleratorSelectionForegroundColor"));
        m_uiDefaults.put("MenuItem.shadowColor", SSALookAndFeel.getColorProperty("MenuItem.shadowColor"));
        m_uiDefaults.put("MenuItem.selectionBorder", SSALookAndFeel.getColorProperty("MenuItem.selectionBorderColor"));

        m_uiDefaults.put("CheckBoxMenuItem.foreground", SSALookAndFeel.getColorProperty("CheckBoxMenuItem.foregroundColor"));
        m_uiDefaults.put("CheckBoxMenuItem.background", SSALookAndFeel.getColorProperty("CheckBoxMenuItem.backgroundColor"));
        m_uiDefaults.put("CheckBoxMenuItem.disabledForeground", SSALookAndFeel.getColorProperty("CheckBoxMenuItem.disabledForegroundColor"));
        m_uiDefaults.put("CheckBoxMenuItem.selectionBackground", SSALookAndFeel.getColorProperty("CheckBoxMenuItem.selectionBackgroundColor"));
        m_uiDefaults.put("CheckBoxMenuItem.selectionForeground", SSALookAndFeel.getColorProperty("CheckBoxMenuItem.selectionForegroundColor"));
        m_uiDefaults.put("CheckBoxMenuItem.acceleratorSelectionForeground", SSALookAndFeel.getColorProperty("CheckBoxMenuItem.acceleratorSelectionForegroundColor"));
        // The check box item selection border takes the plain MenuItem color, not a
        // CheckBoxMenuItem-specific key.
        m_uiDefaults.put("CheckBoxMenuItem.selectionBorder", SSALookAndFeel.getColorProperty("MenuItem.selectionBorderColor"));

        m_uiDefaults.put("RadioButtonMenuItem.foreground", SSALookAndFeel.getColorProperty("RadioButtonMenuItem.foregroundColor"));
        m_uiDefaults.put("RadioButtonMenuItem.background", SSALookAndFeel.getColorProperty("RadioButtonMenuItem.backgroundColor"));
        m_uiDefaults.put("RadioButtonMenuItem.disabledForeground", SSALookAndFeel.getColorProperty("RadioButtonMenuItem.disabledForegroundColor"));
        m_uiDefaults.put("RadioButtonMenuItem.selectionBackground", SSALookAndFeel.getColorProperty("RadioButtonMenuItem.selectionBackgroundColor"));
        m_uiDefaults.put("RadioButtonMenuItem.selectionForeground", SSALookAndFeel.getColorProperty("RadioButtonMenuItem.selectionForegroundColor"));
        m_uiDefaults.put("RadioButtonMenuItem.acceleratorSelectionForeground", SSALookAndFeel.getColorProperty("RadioButtonMenuItem.acceleratorSelectionForegroundColor"));
        // As with check box items, the radio item selection border shares the MenuItem color.
        m_uiDefaults.put("RadioButtonMenuItem.selectionBorder", SSALookAndFeel.getColorProperty("MenuItem.selectionBorderColor"));

        // The JideButton states read the MenuButton colors.
        m_uiDefaults.put("JideButton.selectedAndFocusedBackground", SSALookAndFeel.getColorProperty("MenuButton.selectedAndFocusedBackgroundColor"));
        m_uiDefaults.put("JideButton.selectedBackground", SSALookAndFeel.getColorProperty("MenuButton.selectedBackgroundColor"));
        m_uiDefaults.put("JideButton.focusedBackground", SSALookAndFeel.getColorProperty("MenuButton.focusedBackgroundColor"));
        m_uiDefaults.put("JideButton.highlight", SSALookAndFeel.getColorProperty("MenuButton.highlightColor"));

        // CommonUILookAndFeel is tested first, so it gets the CommonUI delegates even when it is
        // also an SSALookAndFeel. Check box and radio items share the plain menu item delegate.
        if (lookAndFeel instanceof CommonUILookAndFeel)
        {
            m_uiDefaults.put("MenuUI", "com.calravio.laf.CommonUIMenuUI");
            m_uiDefaults.put("MenuItemUI", "com.calravio.laf.CommonUIMenuItemUI");
            m_uiDefaults.put("MenuBarUI", "com.calravio.laf.CommonUIMenuBarUI");
            m_uiDefaults.put("CheckBoxMenuItemUI", "com.calravio.laf.CommonUIMenuItemUI");
            m_uiDefaults.put("RadioButtonMenuItemUI", "com.calravio.laf.CommonUIMenuItemUI");
        }
        else if (lookAndFeel instanceof SSALookAndFeel)
        {
            m_uiDefaults.put("MenuUI", "com.calravio.laf.SSAMenuUI");
            m_uiDefaults.put("MenuItemUI", "com.calravio.laf.SSAMenuItemUI");
            m_uiDefaults.put("MenuBarUI", "com.calravio.laf.SSAMenuBarUI");
            m_uiDefaults.put("CheckBoxMenuItemUI", "com.calravio.laf.SSAMenuItemUI");
            m_uiDefaults.put("RadioButtonMenuItemUI", "com.calravio.laf.SSAMenuItemUI");
            m_uiDefaults.put("DockableFrameUI", "com.calravio.laf.DockableFrameUI");
        }

        // The extra styling applies to Infor and CommonUI look and feels only, and it depends on
        // the SSA values already put above.
        if (lookAndFeel instanceof InforLookAndFeel || lookAndFeel instanceof CommonUILookAndFeel)
        {
            // The border paints only a 5-pixel top band in the active title color. The one
            // instance is wrapped twice, for the dockable frame title and for JideButton.
            final MatteBorder titleBorder = new MatteBorder(5, 0, 0, 0, SSALookAndFeel.getColorProperty("DockableFrame.activeTitleBackgroundColor"));
            m_uiDefaults.put("DockableFrame.titleBorder", new BorderUIResource(titleBorder));
            m_uiDefaults.put("JideButton.border", new BorderUIResource(titleBorder));

            m_uiDefaults.put("SidePaneUI", "com.calravio.laf.SidePaneUI");
            // This replaces the bidi tabbed pane UI set at the start of customize.
            m_uiDefaults.put("JideTabbedPaneUI", "com.calravio.laf.TabbedPaneUI");

            m_uiDefaults.put("ContentContainer.background", SSALookAndFeel.getColorProperty("ContentContainer.background"));

            m_uiDefaults.put("JideTabbedPane.tabAreaBackground", SSALookAndFeel.getColorProperty("inforGrayLight"));

            m_uiDefaults.put("SidePane.background", SSALookAndFeel.getColorProperty("SidePane.backgroundColor"));
            // The insets are top, left, bottom, right, so the side pane has no left margin and 6
            // pixels elsewhere.
            m_uiDefaults.put("SidePane.margin", new InsetsUIResource(6, 0, 6, 6));
            m_uiDefaults.put("SidePane.textBorderGap", new Integer(8));
            m_uiDefaults.put("SidePane.iconTextGap", new Integer(4));
            m_uiDefaults.put("SidePane.itemGap", new Integer(8));
            m_uiDefaults.put("SidePane.groupGap", new Integer(8));
            m_uiDefaults.put("SidePane.lineColor", SSALookAndFeel.getColorProperty("white"));

            // Each call to ResourceFactory.makeIcon builds its own entry. Close, hide and
            // autohide-hide share the close image, and iconify and minimize share the restore
            // image.
            m_uiDefaults.put("DockableFrameTitlePane.hideIcon", ResourceFactory.makeIcon("laf/icons/close.png"));
            m_uiDefaults.put("DockableFrameTitlePane.hideAutohideIcon", ResourceFactory.makeIcon("laf/icons/close.png"));
            m_uiDefaults.put("DockableFrameTitlePane.autohideIcon", ResourceFactory.makeIcon("laf/icons/autohide.png"));
            m_uiDefaults.put("DockableFrameTitlePane.stopAutohideIcon", ResourceFactory.makeIcon("laf/icons/autoshow.png"));
            m_uiDefaults.put("DockableFrameTitlePane.restoreIcon", ResourceFactory.makeIcon("laf/icons/restore.png"));
            m_uiDefaults.put("DockableFrameTitlePane.maximizeIcon", ResourceFactory.makeIcon("laf/icons/maximize.png"));
            // This margin is replaced by the unconditional put after this branch ends, so it is
            // not the final value.
            m_uiDefaults.put("DockableFrameTitlePane.margin", new InsetsUIResource(3, 8, 3, 8));
            m_uiDefaults.put("InternalFrame.closeIcon", ResourceFactory.makeIcon("laf/icons/close.png"));
            m_uiDefaults.put("InternalFrame.maximizeIcon", ResourceFactory.makeIcon("laf/icons/maximize.png"));
            m_uiDefaults.put("InternalFrame.iconifyIcon", ResourceFactory.makeIcon("laf/icons/restore.png"));
            m_uiDefaults.put("InternalFrame.minimizeIcon", ResourceFactory.makeIcon("laf/icons/restore.png"));

            // Titles align LEADING normally and TRAILING in bidi mode. The int constant is
            // autoboxed to an Integer.
            m_uiDefaults.put("DockableFrameTitlePane.titleAlignment", !m_framework.isInBidiMode() ? SwingConstants.LEADING : SwingConstants.TRAILING);
            m_uiDefaults.put("DockableFrameTitlePane.buttonGap", new Integer(0));
            m_uiDefaults.put("JideTabbedPane.ignoreContentBorderInsetsIfNoTabs", Boolean.FALSE);

            // The anonymous border fills a 4-pixel top band and 3-pixel side strips with the
            // workspace background. It draws one-pixel border lines just inside those strips and
            // stretches a shadow image along the bottom. Unlike the other borders here it is not
            // wrapped in BorderUIResource.
            final Border jideTabbedPaneBorder = new Border()
            {
                @Override
                public void paintBorder(final Component c, final Graphics g, final int x, final int y, final int width, final int height)
                {
                    // Both colors are looked up on every paint. For x=0, y=0, width 200 and height
                    // 100, the top band is 200 by 4, the strips cover columns 0 to 2 and 197 to
                    // 199, and the lines run at x=3 and x=196 from y=4 to y=96.
                    g.setColor(SSALookAndFeel.getColorProperty("Workspace.backgroundColor"));
                    g.fillRect(x, y, width, 4);
                    g.fillRect(x, y, 3, height);
                    g.fillRect(x + width - 3, y, 3, height);
                    g.setColor(SSALookAndFeel.getColorProperty("JideTabbedPane.borderColor"));
                    g.drawLine(x + 3, y + 4, x + 3, y + height - 4);
                    g.drawLine(x + width - 4, y + 4, x + width - 4, y + height - 4);
                    // The shadow image is loaded on each paint and scaled into width minus 6 by 4
                    // pixels at the bottom, 194 by 4 at y=96 in the example above. A null observer
                    // is passed to drawImage.
                    g.drawImage(ResourceFactory.makeIcon("laf/icons/shadowbottom2.png").getImage(), x + 3, y + height - 4, width - 6, 4, null);
                }

                @Override
                public boolean isBorderOpaque()
                {
                    // Returning false tells Swing that the border does not paint every pixel of
                    // its area, so what lies behind it must be painted first.
                    return false;
                }

                @Override
                public Insets getBorderInsets(final Component c)
                {
                    // A new Insets of 4 on each side is returned per call and matches the 4-pixel
                    // bands painted above.
                    return new Insets(4, 4, 4, 4);
                }
            };
            m_uiDefaults.put("JideTabbedPane.border", jideTabbedPaneBorder);
            // The content border insets are zero, so only this custom border's 4-pixel insets
            // space the content.
            m_uiDefaults.put("JideTabbedPane.contentBorderInsets", new InsetsUIResource(0, 0, 0, 0));
            m_uiDefaults.put("JideTabbedPane.buttonSize", new Integer(0));
            m_uiDefaults.put("JideTabbedPane.fitStyleFirstTabMargin", new Integer(0));
        }

        // This runs for every SSA look and feel after the Infor and CommonUI branch, so the final
        // title pane margin is always 3, 3, 0, 3.
        m_uiDefaults.put("DockableFrameTitlePane.margin", new InsetsUIResource(3, 3, 0, 3));
        // Both split pane dividers get an empty border of zero size, wrapped as a UIResource.
        m_uiDefaults.put("SplitPaneDivider.border", new BorderUIResource(new EmptyBorder(0, 0, 0, 0)));
        m_uiDefaults.put("JideSplitPaneDivider.border", new BorderUIResource(new EmptyBorder(0, 0, 0, 0)));

        // UIDefaults.put with a null value removes the key, so no gripper painter entry remains in
        // the table.
        m_uiDefaults.put("JideSplitPaneDivider.gripperPainter", null);
    }
}
