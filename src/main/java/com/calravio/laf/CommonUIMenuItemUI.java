/*
 * Paints and handles mouse input for menu items, placing text at margins of its own instead of
 * where the Swing layout put it. paintMenuItem lays the item out with MenuItemLayoutHelper, then
 * draws background, check icon, icon, text, accelerator and arrow in that order, restoring the
 * caller's font and colour at the end. Item subclasses change the result: toolbar items get wider
 * and have icons pinned near the left edge, print-flow items widen and shift the accelerator text
 * of their popup, and navigation items lose their armed state on exit. Hovering selects the item;
 * releases are left to the base handler.
 */
package com.calravio.laf;

import com.calravio.webtop.client.CommonUIPrintFlowMenuItem;
import com.calravio.webtop.client.ToolbarMenuItem;
import com.calravio.webtop.client.toplevelmenu.NavigationCheckBoxMenuItem;
import com.calravio.webtop.client.toplevelmenu.NavigationElement;
import com.calravio.webtop.client.toplevelmenu.NavigationMenuItem;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.MenuSelectionManager;
import javax.swing.UIManager;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuItemUI;

import sun.swing.MenuItemLayoutHelper;
import sun.swing.SwingUtilities2;

public class CommonUIMenuItemUI extends BasicMenuItemUI {

	/**
	 * Extra preferred width, in pixels, for toolbar menu items.
	 */
	private static final int ADDITIONAL_HORIZONTAL_POPUP_TEXT_GAP = 10;
	/**
	 * Extra preferred width, in pixels, for print-flow menu items.
	 */
	private static final int ADDITIONAL_HORIZONTAL_MODE_BUTTON_GAP = 30;
	/**
	 * Fixed x, in pixels, at which toolbar items draw their check icon and icon.
	 */
	private static final int CHECK_ICON_MARGIN = 6;
	/**
	 * Pixels the accelerator text moves toward the item text when its popup holds a print-flow
	 * item.
	 */
	private static final int ACC_TEXT_GAP = 15;
	/**
	 * Separator placed between modifier names in accelerator text; read at install time,
	 * defaulting to "+".
	 */
	private String acceleratorDelimiter;

    public CommonUIMenuItemUI() {
    }

    public static ComponentUI createUI(JComponent c) {
        return new CommonUIMenuItemUI();
    }

    /**
     * Clearing checkIcon for items that are neither check box nor radio items means plain items
     * are painted without a check icon; paintMenuItem then decides per item which check icon to
     * show.
     */
    public void installUI(JComponent c) {
        super.installUI(c);
        c.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        if (!(c instanceof JCheckBoxMenuItem) && !(c instanceof JRadioButtonMenuItem)) {
            checkIcon = null;
        }
        acceleratorDelimiter = 
            UIManager.getString("MenuItem.acceleratorDelimiter");
        if (acceleratorDelimiter == null) { acceleratorDelimiter = "+"; }
    }
    
    /**
     * Returns a new Dimension holding the widened size; for example a toolbar item preferred at
     * 120x24 comes back as 130x24.
     */
    public Dimension getPreferredSize(JComponent c) {
    	Dimension dim = super.getPreferredSize(c);
        if (c instanceof ToolbarMenuItem) {
        	dim.width += ADDITIONAL_HORIZONTAL_POPUP_TEXT_GAP;
        } else if (c instanceof CommonUIPrintFlowMenuItem) {
        	dim.width += ADDITIONAL_HORIZONTAL_MODE_BUTTON_GAP;
        }
        return new Dimension(dim.width, dim.height);
    }


	/**
	 * The colour found in g on entry (white for navigation elements) becomes accForeground, the
	 * colour each painting step restores afterwards. A check box shows its check icon only when
	 * selected, and a radio item swaps in its own icon when selected.
	 */
	protected void paintMenuItem(
		Graphics g,
		JComponent c,
		Icon checkIcon,
		Icon arrowIcon,
		Color background,
		Color foreground,
		int defaultTextIconGap) {
		Color mouseOverBackground = UIManager.getColor("MenuItem.mouseOverBack");		
		if (c instanceof NavigationElement) {
			g.setColor(Color.WHITE);
		}
		if (c instanceof JCheckBoxMenuItem) {
			if (!((JCheckBoxMenuItem)c).isSelected()) {
				checkIcon = null;
			}
		} else if (c instanceof JRadioButtonMenuItem) {
			if (!((JRadioButtonMenuItem)c).isSelected()) {
				checkIcon = null;
			} else {
				checkIcon = ResourceFactory.makeIcon("laf/icons/icon_currentsession_8x8.png");
			}
		} else if (c instanceof CommonUIFilterItemUI) {
			mouseOverBackground = UIManager.getColor("gridHighlight");
		}

		// Saved so the caller's font and colour can be restored once painting ends.
		Font font = g.getFont();
		Color accForeground = g.getColor();

		JMenuItem menuItem = (JMenuItem) c;
		g.setFont(menuItem.getFont());

		Rectangle viewRect = new Rectangle(0, 0, menuItem.getWidth(), menuItem.getHeight());
		Insets insets = menuItem.getInsets();
		applyInsets(viewRect, insets);
		MenuItemLayoutHelper mli =
			new MenuItemLayoutHelper(
				menuItem,
				checkIcon,
				arrowIcon,
				viewRect,
				defaultTextIconGap,
				acceleratorDelimiter,
				isLeftToRight(menuItem),
				menuItem.getFont(),
				acceleratorFont,
				MenuItemLayoutHelper.useCheckAndArrow(this.menuItem),
				getPropertyPrefix());
		MenuItemLayoutHelper.LayoutResult lr = mli.layoutMenuItem();
			
		paintBackground(g, menuItem, mouseOverBackground);
		paintCheckIcon(g, mli, lr, accForeground, foreground);
		paintIcon(g, mli, lr, accForeground);
		paintText(g, mli, lr);
		paintAccText(g, mli, lr);
		paintArrowIcon(g, mli, lr, foreground);

		g.setColor(accForeground);
		g.setFont(font);
	}	
	
	/**
	 * Shrinks rect to the area inside insets; width is reduced by right plus the already shifted
	 * x, so a 100-wide item with left 4 and right 6 becomes x 4, width 90. Null insets leave rect
	 * unchanged.
	 */
	private void applyInsets(Rectangle rect, Insets insets) {
		if (insets != null) {
			rect.x += insets.left;
			rect.y += insets.top;
			rect.width -= (insets.right + rect.x);
			rect.height -= (insets.bottom + rect.y);
		}
	}
	
	private void paintCheckIcon(
		Graphics g,
		MenuItemLayoutHelper mli,
		MenuItemLayoutHelper.LayoutResult lr,
		Color holdc,
		Color foreground) {
		// Draws nothing without a check icon; the icon is drawn in foreground while armed or as a
		// selected JMenu, otherwise in holdc, and g returns to holdc afterwards.
		if (mli.getCheckIcon() != null) {
			ButtonModel model = mli.getMenuItem().getModel();
			if (model.isArmed()
				|| ((mli.getMenuItem() instanceof JMenu) && model.isSelected())) {
				g.setColor(foreground);
			} else {
				g.setColor(holdc);
			}
			if (mli.useCheckAndArrow()) {
				int x = lr.getCheckRect().x;
				// Toolbar items ignore the layout's x and use the fixed margin.
				if (mli.getMenuItem() instanceof ToolbarMenuItem) {
					x = CHECK_ICON_MARGIN;
				}
				mli.getCheckIcon().paintIcon(
					mli.getMenuItem(),
					g,
					x,
					lr.getCheckRect().y);
			}
			g.setColor(holdc);
		}
	}
	
	private void paintIcon(
		Graphics g,
		MenuItemLayoutHelper mli,
		MenuItemLayoutHelper.LayoutResult lr,
		Color holdc) {
		if (mli.getIcon() != null) {
			Icon icon;
			ButtonModel model = mli.getMenuItem().getModel();
			// Chooses the disabled icon, then the pressed icon while pressed and armed, else the
			// normal icon; a null choice draws nothing.
			if (!model.isEnabled()) {
				icon = mli.getMenuItem().getDisabledIcon();
			} else if (model.isPressed() && model.isArmed()) {
				icon = mli.getMenuItem().getPressedIcon();
				if (icon == null) {
					// Use default icon
					icon = mli.getMenuItem().getIcon();
				}
			} else {
				icon = mli.getMenuItem().getIcon();
			}

			if (icon != null) {
				int x = lr.getIconRect().x;
				if (mli.getMenuItem() instanceof ToolbarMenuItem) {
					x = CHECK_ICON_MARGIN;
				}
				icon.paintIcon(
					mli.getMenuItem(),
					g,
					x,
					lr.getIconRect().y);
				g.setColor(holdc);
			}
		}
	}	
	
	private void paintText(
		Graphics g,
		MenuItemLayoutHelper mli,
		MenuItemLayoutHelper.LayoutResult lr) {
		// Empty text draws nothing; HTML text goes to its view inside the layout rectangle, plain
		// text to the overload below.
		if (!mli.getText().equals("")) {
			if (mli.getHtmlView() != null) {
				// Text is HTML
				mli.getHtmlView().paint(g, lr.getTextRect());
			} else {
				// Text isn't HTML
				paintText(g, mli.getMenuItem(), lr.getTextRect(), mli.getText());
			}
		}
	}
	
    /**
     * Only y, width and height of textRect set the final position; x is replaced by a margin
     * counted from the leading edge. For example, in a right-to-left item 200 wide with text 80
     * wide and a margin of 20, text starts at x 100. The baseline is the rectangle's top plus the
     * font ascent.
     */
    protected void paintText(Graphics g, JMenuItem menuItem,
		Rectangle textRect, String text) {
		ButtonModel model = menuItem.getModel();
		FontMetrics fm = SwingUtilities2.getFontMetrics(menuItem, g);
		int mnemIndex = menuItem.getDisplayedMnemonicIndex();
		
		//the navigation menu items have to be left-aligned so further adjustment is neccessary
		if( menuItem instanceof NavigationMenuItem ){
			if( menuItem.getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT ){
				textRect = new Rectangle( menuItem.getSize().width - textRect.width - UIUtils.getSmallerMargin(), textRect.y, textRect.width, textRect.height );				
			}else{
				textRect = 	new Rectangle( UIUtils.getSmallerMargin(), textRect.y, textRect.width, textRect.height );
			}
		}
		//the margin depends on the items of the parent popup, for both ComponentOrientations
		int defaultMargin = UIUtils.getSmallerMargin();

		Rectangle newTextRect = null;

		// A popup parent decides the margin from its items, and navigation check box items
		// override that with the larger margin.
		if( menuItem.getParent() instanceof JPopupMenu ){
			JPopupMenu parentPopup = (JPopupMenu) menuItem.getParent();
			defaultMargin = UIUtils.checkItemsInPopup( parentPopup );
		}
		
		if( menuItem instanceof NavigationCheckBoxMenuItem ){
			defaultMargin = UIUtils.getBiggerMargin();
		}

		if( isLeftToRight( menuItem ) ){
			newTextRect = new Rectangle ( defaultMargin, textRect.y, textRect.width, textRect.height );
		}
		else{
			newTextRect = new Rectangle ( menuItem.getSize().width - textRect.width - defaultMargin, textRect.y, textRect.width, textRect.height );
		}
						
		// Disabled text uses MenuItem.disabledForeground when that key holds a Color, otherwise
		// MenuItem.fontDisable.
		if (!model.isEnabled()) {
			// *** paint the text disabled		
			if( UIManager.get( "MenuItem.disabledForeground" ) instanceof Color ){
				// if specific Disabled foreground is defined, try to use it
				g.setColor( UIManager.getColor("MenuItem.disabledForeground"));
				SwingUtilities2.drawStringUnderlineCharAt( menuItem, g, text, mnemIndex, newTextRect.x, newTextRect.y + fm.getAscent() );
			}else{
				Color disabledForeground =UIManager.getColor("MenuItem.fontDisable");
				g.setColor( disabledForeground );
				SwingUtilities2.drawStringUnderlineCharAt( menuItem, g, text, mnemIndex, newTextRect.x, newTextRect.y + fm.getAscent() );
			}
		} else {
			// *** paint the text normally
			if (model.isArmed()
					|| (menuItem instanceof JMenu && model.isSelected())) {
				g.setColor(selectionForeground); // Uses protected field.
			}
			SwingUtilities2.drawStringUnderlineCharAt(menuItem, g, text,
				mnemIndex, newTextRect.x, newTextRect.y + fm.getAscent());			
		}
	}
	
	private void paintAccText(
		Graphics g,
		MenuItemLayoutHelper mli,
		MenuItemLayoutHelper.LayoutResult lr) {
		// Empty accelerator text draws nothing; the accelerator font replaces the item font here
		// and paintMenuItem restores it.
		if (!mli.getAccText().equals("")) {
			ButtonModel model = mli.getMenuItem().getModel();
			g.setFont(mli.getAccFontMetrics().getFont());
			int x = lr.getAccRect().x;
			// The shift goes toward the item text: left in left-to-right items, right otherwise.
			if (mli.getMenuItem().getParent() instanceof JPopupMenu && hasQuickAdvancedFlow((JPopupMenu) mli.getMenuItem().getParent())) {
				// Shift the accelerator text when the popup holds a print flow item
				if (isLeftToRight(mli.getMenuItem())) {
					x -= ACC_TEXT_GAP;
				} else {
					x += ACC_TEXT_GAP;
				}
			}
			// Without a disabled colour the text is drawn twice, a brighter copy of the background
			// and then a darker copy one pixel up and left, for an etched look.
			if (!model.isEnabled()) {
				// *** paint the accText disabled
				if (disabledForeground != null) {
					g.setColor(disabledForeground);
					SwingUtilities2.drawString(
						mli.getMenuItem(),
						g,
						mli.getAccText(),
						x,
						lr.getAccRect().y +
						mli.getAccFontMetrics().getAscent());
				} else {
					g.setColor(mli.getMenuItem().getBackground().brighter());
					SwingUtilities2.drawString(
						mli.getMenuItem(),
						g,
						mli.getAccText(),
						x,
						lr.getAccRect().y +
						mli.getAccFontMetrics().getAscent());
					g.setColor(mli.getMenuItem().getBackground().darker());
					SwingUtilities2.drawString(
						mli.getMenuItem(),
						g,
						mli.getAccText(),
						x - 1,
						lr.getAccRect().y +
						mli.getFontMetrics().getAscent() - 1);
				}
			} else {
				// *** paint the accText normally
				if (model.isArmed()
					|| (mli.getMenuItem() instanceof JMenu && model.isSelected())) {
					g.setColor(acceleratorSelectionForeground);
				} else {
					g.setColor(acceleratorForeground);
				}
				SwingUtilities2.drawString(
					mli.getMenuItem(),
					g,
					mli.getAccText(),
					x,
					lr.getAccRect().y + mli.getAccFontMetrics().getAscent());
			}
		}		
	}
	
	private void paintArrowIcon(
		Graphics g,
		MenuItemLayoutHelper mli,
		MenuItemLayoutHelper.LayoutResult lr,
		Color foreground) {
		if (mli.getArrowIcon() != null) {
			ButtonModel model = mli.getMenuItem().getModel();
				// The colour changes only when armed or a selected menu; otherwise the arrow uses
				// g's current colour, and nothing is drawn unless the layout uses check and arrow
				// columns.
				if (model.isArmed() ||
					(mli.getMenuItem() instanceof JMenu && model.isSelected())) {
					g.setColor(foreground);
				}
				if (mli.useCheckAndArrow()) {
					mli.getArrowIcon().paintIcon(
						mli.getMenuItem(),
						g,
						lr.getArrowRect().x,
						lr.getArrowRect().y);
				}
		}
	}
	
	/**
	 * Looks only at the popup's direct children, so a print-flow item nested deeper is not found.
	 */
	private boolean hasQuickAdvancedFlow(JPopupMenu popupMenu) {
		Component[] comps = popupMenu.getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof CommonUIPrintFlowMenuItem) {
				return true;
			}			
		}
		return false;
	}	

	static boolean isLeftToRight( Component a ) {
		return a.getComponentOrientation().isLeftToRight();			
	}	
	
	
	/**
	 * Puts back the default cursor in place of the hand cursor set by installUI.
	 */
	public void uninstallUI(JComponent c) {
		super.uninstallUI(c);
		c.setCursor(Cursor.getDefaultCursor());
	}	
	

	protected MouseInputListener createMouseInputListener(JComponent c) {
		return new WindowsMouseInputHandler();
	}

	/**
	 * Presses and clicks are ignored, releases and drags go to the base handler, and entering
	 * changes the selection.
	 */
	protected class WindowsMouseInputHandler extends BasicMenuItemUI.MouseInputHandler {
		protected WindowsMouseInputHandler() {
			
		}
		public void mouseClicked(MouseEvent e) { }
		
		public void mousePressed(MouseEvent e) { }

		public void mouseReleased(MouseEvent e) {
	    	super.mouseReleased(e);
	    }

		public void mouseEntered(MouseEvent e) {
            MenuSelectionManager manager = MenuSelectionManager.defaultManager();
            JMenuItem menuItem = (JMenuItem)e.getSource();
            // With any mouse button held, the event goes to the selection manager so dragging
            // across items is handled there; otherwise the item is selected directly from its
            // path.
            if ( (e.getModifiers() & (InputEvent.BUTTON1_MASK | InputEvent.BUTTON2_MASK | InputEvent.BUTTON3_MASK) ) != 0) {
                MenuSelectionManager.defaultManager().processMouseEvent(e);
            } else {
                manager.setSelectedPath(getPath());
            }
		}

		public void mouseExited(MouseEvent e) {
			super.mouseExited(e);

			JMenuItem menuItem = (JMenuItem)e.getSource();
			// Navigation items drop their armed state when the mouse leaves.
			if (menuItem instanceof NavigationMenuItem) {
				menuItem.getModel().setArmed(false);
			}			
		}

		public void mouseDragged(MouseEvent e) {
			super.mouseDragged(e);
		}

		public void mouseMoved(MouseEvent e) {}
	}	
	
}
