/*
 * Swing button delegate that skins buttons by their concrete type, using theme images found
 * through WebtopUIType's icon path hierarchy and ResourceFactory.seekIcon. paint chooses one
 * branch per type. Toolbar buttons go to the parent painter, scroll-tab buttons draw one
 * directional image, text and container buttons draw a three-slice background, and arrow buttons
 * get dropdown icons. paintIcon and getImage choose an icon image from the button id and model
 * state. getPreferredSize and the nested border set fixed sizes and insets per type. paint also
 * changes foreground, icons, text and opacity each time it runs.
 */
package com.calravio.laf;

import com.calravio.webtop.client.ButtonContainerButton;
import com.calravio.webtop.client.CommonUIToolBarButton;
import com.calravio.webtop.client.groupbar.GroupBar;
import com.calravio.webtop.client.shortcutbar.ShortcutItem;
import com.calravio.webtop.client.widgets.IdentifiableImageButton;
import com.calravio.webtop.client.widgets.ImageButton;
import com.calravio.webtop.client.widgets.ToolbarButton;
import com.calravio.webtop.client.widgets.ToolbarTextButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.border.AbstractBorder;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;

public class CommonUIButtonUI extends SSAButtonUI {
	
	/**
	 * Height that getPreferredSize gives toolbar, container and text buttons.
	 */
	private static final int BUTTON_HEIGHT = 20;

	/**
	 * A fresh delegate per component; the class holds no instance fields.
	 */
	public static ComponentUI createUI( final JComponent c ) {
		return new CommonUIButtonUI();
	}
	
	public void paint( final Graphics g, final JComponent component ) {
		final AbstractButton button = (AbstractButton)component;
		final ButtonModel model = button.getModel();
		final String [] iconPaths = WebtopUIType.getTypeOf( component ).getIconPathHierarchy();

		// Foreground is white, except that a toolbar text button at rest gets black. Pressing,
		// selecting or hovering it turns it white again. The cast assumes a ToolbarTextButton is a
		// JButton.
		Color foregroundColor = Color.WHITE;
		if( component instanceof ToolbarTextButton ) {
			foregroundColor = Color.BLACK;
			if( model.isPressed() || model.isSelected()
					|| ((JButton)component).isSelected() || model.isRollover() ) {
				foregroundColor = Color.WHITE;
			}
		}
		button.setForeground( foregroundColor );
		// Clearing the text means later paints no longer match, while the drilldown icons set here
		// stay on the button.
		if( "...".equals( button.getText() )) {
			button.setRolloverEnabled( true );
			button.setIcon(com.calravio.webtop.client.utils.ResourceFactory.seekIcon( "btn_drilldown_enabled.png", button, iconPaths));
			button.setRolloverIcon(com.calravio.webtop.client.utils.ResourceFactory.seekIcon( "btn_drilldown_over.png", button, iconPaths ));
			button.setPressedIcon(com.calravio.webtop.client.utils.ResourceFactory.seekIcon( "btn_drilldown_press.png", button, iconPaths ));
			button.setDisabledIcon(com.calravio.webtop.client.utils.ResourceFactory.seekIcon( "btn_drilldown_disabled.png", button, iconPaths ));
			button.setText( "" );
			button.setOpaque( false );
		}
		
		// Text buttons lose their border, matching the zero insets getBorderInsets gives them.
		if( UIUtils.isButtonWithText( component )) {
			component.setBorder( BorderFactory.createEmptyBorder() );
		}

		// Toolbar buttons are made non-opaque and drawn only by the parent painter, with no theme
		// background from this class.
		if( component instanceof ToolbarButton || component instanceof CommonUIToolBarButton ) {
			button.setOpaque( false );
			super.paint( g,  button );
		}
		else if( component instanceof CommonUITabbedPaneUI.CommonUIScrollTabButton ) {
			final CommonUITabbedPaneUI.CommonUIScrollTabButton scrollTabbutton
					= (CommonUITabbedPaneUI.CommonUIScrollTabButton)component;

			// Only EAST picks the right-hand images; any other direction uses the left ones. For
			// example, EAST while hovered seeks btn_tabScroll_rt_over.png.
			final String directionCode = scrollTabbutton.getDirection() == SwingConstants.EAST ? "rt" : "lft";
			Image image = null;
			// Both model and button must be enabled, or the disabled image is used. Pressed or
			// selected wins over rollover.
			if( model.isEnabled() && scrollTabbutton.isEnabled() ) {
				if( model.isPressed() || model.isSelected() || scrollTabbutton.isSelected() ) {
					image = com.calravio.webtop.client.utils.ResourceFactory.seekIcon(
							"btn_tabScroll_" + directionCode + "_press.png",
							component, iconPaths ).getImage();
				}
				else if( model.isRollover() ) {
					image = com.calravio.webtop.client.utils.ResourceFactory.seekIcon(
							"btn_tabScroll_" + directionCode + "_over.png",
							component, iconPaths ).getImage();
				}
				else {
					image = com.calravio.webtop.client.utils.ResourceFactory.seekIcon(
							"btn_tabScroll_" + directionCode + "_enabled.png",
							component, iconPaths ).getImage();
				}
			}
			else {
				image = com.calravio.webtop.client.utils.ResourceFactory.seekIcon(
						"btn_tabScroll_" + directionCode + "_disabled.png",
						component, iconPaths ).getImage();
			}
			// Drawn at the image's own width and stretched to the button height. This branch calls
			// no parent painter.
			if( image != null ) {
				g.drawImage(image, 0, 0, image.getWidth( null ), button.getHeight(), null);
			}
		}
		else if( !( component instanceof GroupBar.Group ) && !( component instanceof ShortcutItem )
				&& ( component instanceof ButtonContainerButton || UIUtils.isButtonWithText(component) ) ) {
			// Three-slice background for container and text buttons, excluding group bar groups
			// and shortcut items. The caps keep their own widths and the centre stretches between
			// them. For example, a width of 80 with 4-pixel caps draws the centre at x 4, width
			// 72, and the right cap at x 76.
			Image left   = null, center = null, right  = null;
			if( model.isEnabled() && button.isEnabled() ) {
				if( model.isPressed() || model.isSelected() || button.isSelected() ) {
					left = com.calravio.webtop.client.utils.ResourceFactory.seekIcon(
							"btn_bkgd_press_lft.png", component, iconPaths ).getImage();
					center = com.calravio.webtop.client.utils.ResourceFactory.seekIcon(
							"btn_bkgd_press_ctr.png", component, iconPaths ).getImage();
					right = com.calravio.webtop.client.utils.ResourceFactory.seekIcon(
							"btn_bkgd_press_rt.png", component, iconPaths ).getImage();
				}
				else if( model.isRollover() ) {
					left = com.calravio.webtop.client.utils.ResourceFactory.seekIcon(
							"btn_bkgd_over_lft.png", component, iconPaths).getImage();
					center = com.calravio.webtop.client.utils.ResourceFactory.seekIcon(
							"btn_bkgd_over_ctr.png", component, iconPaths ).getImage();
					right = com.calravio.webtop.client.utils.ResourceFactory.seekIcon(
							"btn_bkgd_over_rt.png", component, iconPaths ).getImage();
				}
				else {
					String formText = "";
					// At rest, toolbar text buttons use the plain default slices and others use
					// the _form ones, for example btn_bkgd_form_default_lft.png.
					if( !( button instanceof ToolbarTextButton ) ) { formText = "_form"; }
					left = com.calravio.webtop.client.utils.ResourceFactory.seekIcon(
							"btn_bkgd" + formText + "_default_lft.png", component, iconPaths ).getImage();
					center = com.calravio.webtop.client.utils.ResourceFactory.seekIcon(
							"btn_bkgd" + formText + "_default_ctr.png", component, iconPaths ).getImage();
					right = com.calravio.webtop.client.utils.ResourceFactory.seekIcon(
							"btn_bkgd" + formText + "_default_rt.png", component, iconPaths ).getImage();
				}
			}
			else {
				left = com.calravio.webtop.client.utils.ResourceFactory.seekIcon(
						"btn_bkgd_disabled_lft.png", component, iconPaths ).getImage();
				center = com.calravio.webtop.client.utils.ResourceFactory.seekIcon(
						"btn_bkgd_disabled_ctr.png", component, iconPaths ).getImage();
				right = com.calravio.webtop.client.utils.ResourceFactory.seekIcon(
						"btn_bkgd_disabled_rt.png", component, iconPaths ).getImage();
			}
			if( left != null ) {
				g.drawImage(left, 0, 0, left.getWidth( null ), button.getHeight(), null);
			}
			if( center != null && left != null ) {
				g.drawImage(center, left.getWidth(null), 0,
						button.getWidth() - right.getWidth(null) - left.getWidth( null ),
						button.getHeight(), null);
			}
			if( right != null && left != null ) {
				g.drawImage(right, button.getWidth() - right.getWidth(null), 0,
						right.getWidth(null), button.getHeight(), null);
			}
			
			// Marked non-opaque; the parent painter then draws over the slices already on g.
			button.setOpaque( false );
			super.paint( g, button );
		}
		else if( button instanceof ArrowButton ) {
			
			// Arrow buttons use a single icon path, not the hierarchy, and their four dropdown
			// icons are rebuilt with makeIcon on every paint.
			final String iconPath = WebtopUIType.getTypeOf( button ).getIconPath();
			button.setIcon( com.calravio.webtop.client.utils.ResourceFactory.makeIcon( iconPath + "btn_dropdown_enabled.png", button ));
			button.setRolloverIcon( com.calravio.webtop.client.utils.ResourceFactory.makeIcon( iconPath + "btn_dropdown_over.png", button ));
			button.setPressedIcon( com.calravio.webtop.client.utils.ResourceFactory.makeIcon( iconPath + "btn_dropdown_press.png", button ));
			button.setDisabledIcon( com.calravio.webtop.client.utils.ResourceFactory.makeIcon( iconPath + "btn_dropdown_disabled.png", button ));
		
			super.paint(g, button);
		}
		else superPaint( g, component );

		// Applies after whichever branch above painted a scroll-bar button.
		if( component instanceof SSAScrollBarUI.ScrollButton ) 
			button.setOpaque( false );
	}

	/**
	 * Border that draws an outer rounded outline and an inner one offset by a pixel while pressed.
	 * It draws nothing for toolbar buttons, container buttons, or JButtons with an icon.
	 */
	public static class CommonUIButtonBorder extends AbstractBorder implements UIResource {
		public void paintBorder( final Component c, final Graphics g, final int x,
				final int y, final int width, final int height) 
		{
			boolean isPressed = false;
			if ((c instanceof ToolbarButton) || (c instanceof ButtonContainerButton)) {
				return;
			}
			
			if( c instanceof JButton ) {
				if( ((JButton)c).getIcon() != null ) { return; }
			}
			
			if( c instanceof AbstractButton ) {
				final AbstractButton b = (AbstractButton)c;
				final ButtonModel model = b.getModel();
				// Pressed counts only while the model is also armed, so dragging off the button
				// drops the offset.
				isPressed = model.isPressed() && model.isArmed();
			}
			
			int px = x, py = y, pw = width, ph = height;
			
			g.setColor(SSALookAndFeel.getColorProperty( "Button.borderColor" ));
			g.drawRoundRect( px, py, pw, ph, 5, 5 );

			// The parent's background colour paints over two pixels at each of the four corners of
			// the outer outline, so c must have a parent.
			g.setColor( c.getParent().getBackground() );

			// Clear 4 corners.
			g.drawLine(px, py, px+1, py); 
			g.drawLine(px, py, px, py+1);
			
			g.drawLine(px+pw-1, py, px+pw-1-1, py); 
			g.drawLine(px+pw-1, py, px+pw-1, py+1);

			g.drawLine(px+pw-1, py+ph-1, px+pw-1-1, py+ph-1); 
			g.drawLine(px+pw-1, py+ph-1, px+pw-1, py+ph-1-1);

			g.drawLine(px, py+ph-1, px+1, py+ph-1); 
			g.drawLine(px, py+ph-1, px, py+ph-1-1);
						
			// Pressing shifts the inner outline one pixel right and down. pw and ph shrink by one,
			// and drawRoundRect takes one more, so the box is width-2 by height-2. For example, 60
			// by 20 draws 58 by 18.
			if( isPressed ) { px++; py++; }
			pw--;
			ph--;
			
			g.setColor(SSALookAndFeel.getColorProperty( "Button.borderColor" ));
			g.drawRoundRect( px, py, pw-1, ph-1, 2, 2 );
		}

		/**
		 * Order is top, left, bottom, right. Toolbar, container and text buttons get zero insets;
		 * all others get 2, 5, 3, 6.
		 */
		public Insets getBorderInsets( final Component c ) {
			if( c instanceof CommonUIToolBarButton ) {
				return new Insets( 0, 0, 0, 0 );
			}
			if( c instanceof ButtonContainerButton || UIUtils.isButtonWithText(c)) {
				return new Insets( 0, 0, 0, 0 );
			}
			else {
				return new Insets( 2, 5, 3, 6 );
			}
		}
	}
	
	/**
	 * Checks run in order, so a toolbar button is 22 by 20 even if it also counts as a text
	 * button. Text and container buttons take UIUtils.calcButtonWidth at height 20, scroll-tab
	 * buttons are 16 by 22, and the rest defer to the parent.
	 */
	public Dimension getPreferredSize( final JComponent c ) {
		if( c instanceof CommonUIToolBarButton ) {
			return new Dimension( 22, BUTTON_HEIGHT );
		}
		else if( c instanceof ButtonContainerButton || UIUtils.isButtonWithText(c ) ) {
			final Dimension dimension = new Dimension();
			dimension.setSize( UIUtils.calcButtonWidth( c ), BUTTON_HEIGHT );
			return dimension;
		}
		else if( c instanceof CommonUITabbedPaneUI.CommonUIScrollTabButton ) {
			return new Dimension( 16, 22 );
		}
		else {
			return super.getPreferredSize( c );
		}
	}

	/**
	 * Exposes the parent's icon painting; paintIcon falls back to it when no themed image applies.
	 */
	protected void superPaintIcon(Graphics g, JComponent c, Rectangle iconRect) {
		super.superPaintIcon(g, c, iconRect);
	}

	protected void paintIcon( final Graphics g, final JComponent c,
			final Rectangle iconRect ) {

		// Toolbar buttons draw at (0, 0) at natural size, ignoring iconRect. With no icon id, the
		// "blank" image is tried and the parent's icon painting also runs. Any missing result
		// becomes ResourceFactory's missing icon.
		if( c instanceof CommonUIToolBarButton ) {
			final CommonUIToolBarButton b = (CommonUIToolBarButton)c;
			final String id = b.getIconId();
			Image center = id != null ? getImage( b, id ) : getImage( b, "blank" );
			if (center == null) {
				center = com.calravio.webtop.client.utils.ResourceFactory.getMissingIcon().getImage();
			}
			if( center != null ) {
				g.drawImage(center, 0, 0,
						center.getWidth(null), center.getHeight(null), null);
			}
			if( id == null ) { // No icon id is specified, so
				// just paint it with the super method.
				superPaintIcon(g, c, iconRect);
			}
		} 
		else if( c instanceof IdentifiableImageButton ) {
			final IdentifiableImageButton b = (IdentifiableImageButton)c;
			final String id = b.getId();
			// A null id paints nothing. Buttons that use their icon skip the id lookup. With no
			// image, a set icon is painted by the parent, otherwise the missing icon is drawn into
			// iconRect.
			if( id != null ) {
				Image image = null;
				if( !b.isUseIcon() ) image = getImage( b, id );
				if( image == null) {
					if( ((IdentifiableImageButton)c).getIcon() != null )
						superPaintIcon(g, c, iconRect);
					else
						image = com.calravio.webtop.client.utils.ResourceFactory.getMissingIcon().getImage();
				}
				if( image != null ) {
					g.drawImage(image, iconRect.x, iconRect.y, iconRect.width, iconRect.height, null);
				}
			}
		}
		else {
			// The button doesn't have an ID specified so just paint it with the
			// super method.
			superPaintIcon(g, c, iconRect);
		}
	}

	/**
	 * Looks up the icon image matching the button's current state.
	 * If it can't find one it returns null.
	 * @param a_button The button we're interested in.
	 * @param a_id    The ID attribute of the button we're interested in.
	 * @return The icon image we found or null if there is no icon for this ID.
	 */
	private Image getImage( final AbstractButton a_button, final String a_id ) {
		// State order is pressed or selected, then disabled, then rollover or focus (both use
		// _over), then _defaultenabled. For example, id "save" while hovered seeks
		// icn_save_over.png.
		final ButtonModel model = a_button.getModel();
		final String [] iconPaths = WebtopUIType.getTypeOf( a_button ).getIconPathHierarchy();

		ImageIcon imageIcon = null;
		if ( model.isPressed() || model.isSelected() ) {
			imageIcon = com.calravio.webtop.client.utils.ResourceFactory.seekIcon( "icn_" + a_id + "_press.png", a_button, iconPaths );
		} 
		else {
			if ( !model.isEnabled() ) {
				imageIcon = com.calravio.webtop.client.utils.ResourceFactory.seekIcon("icn_" + a_id + "_disabled.png", a_button, iconPaths);
			} 
			else if (model.isRollover()) {
				imageIcon = com.calravio.webtop.client.utils.ResourceFactory.seekIcon( "icn_" + a_id + "_over.png", a_button, iconPaths );
			} 
			else if( a_button.hasFocus() ) {
				imageIcon = com.calravio.webtop.client.utils.ResourceFactory.seekIcon( "icn_" + a_id + "_over.png", a_button, iconPaths );
			} 
			else {
				imageIcon = com.calravio.webtop.client.utils.ResourceFactory.seekIcon( "icn_" + a_id + "_defaultenabled.png", a_button, iconPaths );
			}
		}
		// An icon described as "missing" counts as not found, so callers substitute their own
		// fallback.
		return imageIcon != null && !"missing".equals( imageIcon.getDescription() ) ? imageIcon.getImage() : null;
	}

	/**
	 * Sets four state icons for BROWSE and AUTOCOMPLETE buttons and three for CALENDAR, which gets
	 * no disabled icon here. Returns true only when icons were set; other types and
	 * non-ImageButtons return false.
	 */
	protected boolean changeIcon( final JComponent component ) {
		if( component instanceof ImageButton ) {
			final String [] iconPaths = WebtopUIType.getTypeOf( component ).getIconPathHierarchy();
			
			final ImageButton button = (ImageButton)component;
			final ImageButton.Type componentType = button.getType();
			if (ImageButton.Type.BROWSE.equals(componentType)) {
				button.setIcon(com.calravio.webtop.client.utils.ResourceFactory.seekIcon("btn_lookup_enabled.png", component, iconPaths));
				button.setRolloverIcon(com.calravio.webtop.client.utils.ResourceFactory.seekIcon("btn_lookup_over.png", component, iconPaths));
				button.setPressedIcon(com.calravio.webtop.client.utils.ResourceFactory.seekIcon("btn_lookup_press.png", component, iconPaths));
				button.setDisabledIcon(com.calravio.webtop.client.utils.ResourceFactory.seekIcon("btn_lookup_disabled.png", component, iconPaths)); 
			} else if (ImageButton.Type.AUTOCOMPLETE.equals(componentType)) {
				button.setIcon(com.calravio.webtop.client.utils.ResourceFactory.seekIcon("btn_auto-complete_enabled.png", component, iconPaths));
				button.setRolloverIcon(com.calravio.webtop.client.utils.ResourceFactory.seekIcon("btn_auto-complete_over.png", component, iconPaths));
				button.setPressedIcon(com.calravio.webtop.client.utils.ResourceFactory.seekIcon("btn_auto-complete_press.png", component, iconPaths));
				button.setDisabledIcon(com.calravio.webtop.client.utils.ResourceFactory.seekIcon("btn_auto-complete_disabled.png", component, iconPaths)); 
			} else if (ImageButton.Type.CALENDAR.equals(componentType)) {
				button.setIcon(com.calravio.webtop.client.utils.ResourceFactory.seekIcon( "icn_datepicker_enabled.png", component, iconPaths ));
				button.setRolloverIcon(com.calravio.webtop.client.utils.ResourceFactory.seekIcon( "icn_datepicker_over.png", component, iconPaths ));
				button.setPressedIcon(com.calravio.webtop.client.utils.ResourceFactory.seekIcon( "icn_datepicker_press.png", component, iconPaths ));
			}
			else return false;
			return true;
		}
		return false;
	}
}
