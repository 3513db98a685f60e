/*
 * Installs the framework's skins by class name through UIManager and checks what their delegates
 * and properties give. Tests cover the default SSA skin's delegates, colours, properties and
 * check-box painting, the CommonUI fonts, and the CommonUI scrolling tab row in left-to-right and
 * right-to-left layout. They also check that a split button runs its command once per click under
 * two skins. Every test installs its own skin, and resetSkin puts back the cross-platform one
 * afterwards.
 */
package com.calravio.laf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.SplitButton;
import com.calravio.webtop.client.SplitButtonMenu;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Test;

/**
 * The skins the framework installs by class name (Framework's "skin" cookie), with the skin
 * properties their delegates ask for.
 */
public class SSALookAndFeelTest
{
	/**
	 * Puts the cross-platform look back so that no skin carries over into the next test.
	 */
	@After
	public void resetSkin() throws Exception
	{
		UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
	}

	@Test
	public void defaultSkinInstallsItsDelegatesAndProperties() throws Exception
	{
		UIManager.setLookAndFeel("com.calravio.laf.SSALookAndFeel");

		assertTrue(UIManager.getLookAndFeel() instanceof SSALookAndFeel);
		assertTrue(UIManager.getUI(new JButton("x")) instanceof SSAButtonUI);
		assertTrue(UIManager.getBorder("TextField.border") instanceof SSATextFieldUI.SSATextFieldBorder);
		// a property naming a palette colour resolves to that colour
		assertEquals(new Color(0x999999), SSALookAndFeel.getColorProperty("Button.borderColor"));
		assertEquals(SSALookAndFeel.getColorProperty("azure"), UIManager.getColor("ContainerTitleBar.background"));
		// a frame type without a colour of its own takes the default frame colour
		assertEquals("MainColour", SSALookAndFeel.getProperty("erp.FrameColor", "default.FrameColor"));
		assertEquals("Arial", SSALookAndFeel.getProperty("FontName", "Arial"));
		// The skin sets 4, so the default 2 is not used.
		assertEquals(4, SSALookAndFeel.getIntProperty("SplitPane.dividerSize", 2));
		float alpha = SSALookAndFeel.getFloatProperty("Dialog.alphacomposite");
		assertTrue(alpha > 0f && alpha <= 1f);
	}

	@Test
	public void defaultSkinDrawsTheCheckMarkOfATickedBoxOnly() throws Exception
	{
		UIManager.setLookAndFeel("com.calravio.laf.SSALookAndFeel");
		JCheckBox box = new JCheckBox("ERP");

		// At (5,7) an unticked box shows the highlight colour and a ticked one the dark shadow of
		// the check mark.
		assertEquals(UIManager.getColor("CheckBox.highlight").getRGB(), paintCheckBox(box, 5, 7));
		box.setSelected(true);
		assertEquals(UIManager.getColor("CheckBox.darkShadow").getRGB(), paintCheckBox(box, 5, 7));
		// The two colours must differ, or the two asserts above could not tell a ticked box from
		// an unticked one.
		assertFalse(UIManager.getColor("CheckBox.highlight").equals(UIManager.getColor("CheckBox.darkShadow")));
	}

	/** The colour of the pixel at (a_x, a_y) of the look's check box icon painted for the box. */
	private static int paintCheckBox(JCheckBox a_box, int a_x, int a_y)
	{
		Icon icon = UIManager.getIcon("CheckBox.icon");
		// A 20 by 20 ARGB image starts transparent; the icon is painted from its top-left corner.
		BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
		Graphics g = image.getGraphics();
		icon.paintIcon(a_box, g, 0, 0);
		g.dispose();
		return image.getRGB(a_x, a_y);
	}

	@Test
	public void commonUiSkinBuildsItsFontsFromTheSkin() throws Exception
	{
		UIManager.setLookAndFeel("com.calravio.laf.InforBlueCommonUILookAndFeel");

		// The fonts are built when the skin installs: arial at size 11 and arial12Bold at size 23.
		assertEquals(11, CommonUILookAndFeel.arial.getSize());
		assertEquals(23, CommonUILookAndFeel.arial12Bold.getSize());
		assertSame(CommonUILookAndFeel.arial, UIManager.getFont("Label.font"));
		assertTrue(UIManager.getUI(new JLabel()) instanceof CommonUILabelUI);
	}

	@Test
	public void commonUiScrollingTabsStayInOneRowAndScrollWhenTooWide() throws Exception
	{
		UIManager.setLookAndFeel("com.calravio.laf.CommonUILookAndFeel");
		// With scroll layout the tabs stay in one row, and arrows appear only when they do not
		// fit.
		JTabbedPane tabs = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
		assertTrue(tabs.getUI() instanceof CommonUITabbedPaneUI);
		for (int i = 0; i < 20; i++)
		{
			tabs.addTab("Session " + i, new JLabel("content " + i));
		}
		CommonUITabbedPaneUI ui = (CommonUITabbedPaneUI) tabs.getUI();

		// 5000 pixels hold all 20 tabs, so there is no forward arrow and the first and last tabs
		// share a row.
		tabs.setSize(5000, 300);
		tabs.doLayout();
		assertFalse(ui.tabScroller.scrollForwardButton.isVisible());
		Rectangle first = ui.getTabBounds(tabs, 0);
		assertEquals(first.y, ui.getTabBounds(tabs, 19).y);

		// At 400 pixels the row no longer fits, so both arrows show.
		tabs.setSize(400, 300);
		tabs.doLayout();
		assertTrue(ui.tabScroller.scrollForwardButton.isVisible());
		assertTrue(ui.tabScroller.scrollBackwardButton.isVisible());
		ui.tabScroller.scrollForwardButton.doClick();
		tabs.doLayout();
		// the row moved by the first tab, and a click there hits the tab that is shown there
		assertEquals(first.width, ui.tabScroller.viewport.getViewPosition().x);
		Rectangle second = ui.getTabBounds(tabs, 1);
		// Two pixels inside the second tab's bounds have to hit tab 1, so bounds and hit tests
		// both allow for the scrolled view.
		assertEquals(1, ui.tabForCoordinate(tabs, second.x + 2, second.y + 2));
		assertEquals(first.y, ui.getTabBounds(tabs, 19).y);
	}

	@Test
	public void commonUiScrollButtonsMoveARightToLeftTabRowTheWayTheyPoint() throws Exception
	{
		UIManager.setLookAndFeel("com.calravio.laf.CommonUILookAndFeel");
		JTabbedPane tabs = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
		// In right-to-left order the row starts at its right end, so the arrows have to work the
		// other way round.
		tabs.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		for (int i = 0; i < 20; i++)
		{
			tabs.addTab("Session " + i, new JLabel("content " + i));
		}
		CommonUITabbedPaneUI ui = (CommonUITabbedPaneUI) tabs.getUI();
		tabs.setSize(400, 300);
		tabs.doLayout();
		// The view position before any click, used to check the return after one backward and one
		// forward click.
		int shown = ui.tabScroller.viewport.getViewPosition().x;
		// the backward (west) arrow moves the row to the left, the forward arrow back
		ui.tabScroller.scrollBackwardButton.doClick();
		tabs.doLayout();
		assertTrue(ui.tabScroller.viewport.getViewPosition().x < shown);
		ui.tabScroller.scrollForwardButton.doClick();
		tabs.doLayout();
		assertEquals(shown, ui.tabScroller.viewport.getViewPosition().x);
	}

	@Test(timeout = 30000)
	public void splitButtonsRunTheirCommandOncePerClickAlsoAfterAClickThatMovedALittle() throws Exception
	{
		// Two clicks, one of them moving a little, must give exactly two runs under each skin.
		assertEquals(2, runsOfAClickThatMovedALittleAndAPlainClick("com.calravio.laf.CommonUILookAndFeel"));
		assertEquals(2, runsOfAClickThatMovedALittleAndAPlainClick("com.calravio.laf.ux3.Ux3LookAndFeel"));
	}

	/** How often a split button's command runs for the two clicks under the given look. */
	private static int runsOfAClickThatMovedALittleAndAPlainClick(String a_lookAndFeel) throws Exception
	{
		UIManager.setLookAndFeel(a_lookAndFeel);
		// Counts runs from inside the command lambda.
		final AtomicInteger runs = new AtomicInteger();
		Command command = new Command();
		command.setExecutable(a_param -> runs.incrementAndGet());
		final SplitButtonMenu print = new SplitButtonMenu("Print", command, "print");
		final JFrame frame = new JFrame();
		// The frame and menu bar are built and shown on the event thread.
		SwingUtilities.invokeAndWait(() ->
		{
			SplitButton split = new SplitButton();
			split.add(print);
			JMenuBar bar = new JMenuBar();
			bar.add(split);
			frame.setJMenuBar(bar);
			frame.setBounds(50, 50, 300, 200);
			frame.setVisible(true);
		});
		try
		{
			// Waits until the frame is shown before events are sent to the button.
			new Robot().waitForIdle();
			// The events are dispatched on the event thread in this order: a press at x 10, a drag
			// to 13 and a release with no click event, then a plain press, release and click at
			// 10.
			SwingUtilities.invokeAndWait(() ->
			{
				// the mouse moves a little while the button is down: no click follows the release
				mouse(print, MouseEvent.MOUSE_PRESSED, 10, InputEvent.BUTTON1_DOWN_MASK);
				mouse(print, MouseEvent.MOUSE_DRAGGED, 13, InputEvent.BUTTON1_DOWN_MASK);
				mouse(print, MouseEvent.MOUSE_RELEASED, 13, 0);
				// then a plain click
				mouse(print, MouseEvent.MOUSE_PRESSED, 10, InputEvent.BUTTON1_DOWN_MASK);
				mouse(print, MouseEvent.MOUSE_RELEASED, 10, 0);
				mouse(print, MouseEvent.MOUSE_CLICKED, 10, 0);
			});
			return runs.get();
		}
		finally
		{
			// The frame is disposed on the event thread even when an event fails.
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}

	/** Dispatches a left button mouse event at (a_x, 8) of the component. */
	private static void mouse(JComponent a_component, int a_id, int a_x, int a_modifiers)
	{
		// The event always has a click count of 1, is not a popup trigger, uses button 1 and sits
		// at y 8.
		a_component.dispatchEvent(new MouseEvent(a_component, a_id, System.currentTimeMillis(), a_modifiers, a_x, 8, 1, false,
			MouseEvent.BUTTON1));
	}
}
