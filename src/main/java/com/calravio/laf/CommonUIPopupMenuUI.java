/*
 * Chooses how a popup menu looks from the component that opened it. Popups opened from one of the
 * toolbar button or drop-down classes, directly or through nested popups, get a thick top and
 * bottom border. Popups opened by a TopLevelMenu or NavigationElement get a rounded border and a
 * rounded fill. Other popups keep the border super.installUI gives them and, like toolbar popups,
 * are painted with a vertical gradient. The invoker tests run again on each installUI and paint
 * call.
 */
package com.calravio.laf;

import com.calravio.webtop.client.IconFilterButton;
import com.calravio.webtop.client.MenuButton;
import com.calravio.webtop.client.SplitDropDownMenu;
import com.calravio.webtop.client.SplitTextDropDownMenu;
import com.calravio.webtop.client.SplitToolbarDropDownMenu;
import com.calravio.webtop.client.ToolbarMenu;
import com.calravio.webtop.client.ToolbarMenuButton;
import com.calravio.webtop.client.toplevelmenu.NavigationElement;
import com.calravio.webtop.client.toplevelmenu.TopLevelMenu;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPopupMenuUI;

public class CommonUIPopupMenuUI extends BasicPopupMenuUI {
	/**
	 * Read from UIManager each time createUI builds an instance.
	 */
	private Color backgroundColor = UIManager.getColor("Popup.background");
	private Color gridHeaderBottomColor = SSALookAndFeel.getColorProperty("MainColour.light");
	private Color gridHeaderTopColor = new java.awt.Color(250, 250, 250);
	// grid header gradient

	/*
	 * Corner radius
	 */
	private static final int arc = 6;
	/**
	 * The rounded fill starts this far above the popup, so its top corners fall outside the
	 * visible area and only the bottom corners look rounded.
	 */
	private static final int ROUND_CORNERS = 5;

	public static ComponentUI createUI(JComponent c) {
		return new CommonUIPopupMenuUI();
	}

	public void installUI(JComponent c) {

		if (isToolbarPopup(c)) {
			c.setBorder(new ThickTopBottomBorder(Color.white, 10, Color.black));
		} else if (isTopLevelMenu(c)) {
			c.setBorder(new RoundThickTopBottomBorder(Color.black, 10, Color.black, arc));
		}

		super.installUI(c);
		// Cleared after super.installUI so that this value is the one kept; paint then fills only
		// the shapes it draws.
		c.setOpaque(false);
		c.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

	}

	public void uninstallUI(JComponent c) {
		super.uninstallUI(c);
		c.setCursor(Cursor.getDefaultCursor());
	}

	private boolean isToolbarPopup(JComponent c) {
		return c instanceof JPopupMenu
				&& (isInvokedByClass(MenuButton.class, c) || isInvokedByClass(SplitDropDownMenu.class, c)
						|| isInvokedByClass(ToolbarMenuButton.class, c) || isInvokedByClass(IconFilterButton.class, c)
						|| isInvokedByClass(ToolbarMenu.class, c) || isInvokedByClass(SplitToolbarDropDownMenu.class, c) || isInvokedByClass(
						SplitTextDropDownMenu.class, c));
	}

	private boolean isTopLevelMenu(JComponent c) {
		return c instanceof JPopupMenu
				&& (((JPopupMenu) c).getInvoker() instanceof TopLevelMenu || ((JPopupMenu) c).getInvoker() instanceof NavigationElement);
	}

	public void paint(java.awt.Graphics g, JComponent c) {
		if (isTopLevelMenu(c)) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			JPopupMenu menu = (JPopupMenu) c;
			g2.setColor(backgroundColor);
			g2.fillRoundRect(0, -1 * ROUND_CORNERS, menu.getWidth(), menu.getHeight() + ROUND_CORNERS, arc, arc);
		} else {
			Graphics2D g2 = (Graphics2D) g;
			Paint oldPaint = g2.getPaint();
			Dimension dim = c.getSize();
			Insets insets = c.getInsets();
			// The fill reaches 2 pixels into each side inset and 1 pixel into the top and bottom
			// insets. For example, a size of 100x50 with insets of 3 gives a width of 98 and a
			// height of 46, filled from x=1, y=3.
			int width = dim.width - (insets.left - 2) - (insets.right - 2);
			int height = dim.height - (insets.top - 1) - (insets.bottom - 1);
			Paint p;
			// Both points share x, so the blend is vertical. With the numbers above, the bottom
			// colour covers y=46 and below, blends up to y=3+46*3/4=37, and the top colour covers
			// everything above that.
			p = new GradientPaint(width, height, gridHeaderBottomColor, width, insets.top + height * 3 / 4,
					gridHeaderTopColor);
			g2.setPaint(p);
			g.fillRect(insets.left - 2, insets.top, width, height);
			g2.setPaint(oldPaint);
		}
	}

	/**
	 * Indicates whether the invoker of the given popup menu, or of a popup menu
	 * further up the invoker chain, is of class clazz
	 * 
	 * @param clazz the class to look for
	 * @param invoker the popup menu to start from
	 * @return true if an invoker of this class is found
	 */
	private static boolean isInvokedByClass(Class clazz, java.awt.Component invoker) {
		if (!(invoker instanceof JPopupMenu))
			return false;

		// Next it tests the invoker's parent, which for a submenu item is its enclosing popup, so
		// submenus of a matched button match too. The class test is exact equality, so subclasses
		// of clazz are not found.
		Component parent = ((JPopupMenu) invoker).getInvoker();
		if (parent == null)
			return false;

		if (parent.getClass().equals(clazz))
			return true;

		return isInvokedByClass(clazz, parent.getParent());
	}

}
