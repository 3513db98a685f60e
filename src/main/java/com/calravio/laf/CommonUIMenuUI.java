/*
 * Sizes and paints Swing menus of several custom kinds from state-dependent image resources:
 * top-level navigation menus, chevron and session buttons, menu buttons, split toolbar buttons and
 * navigation submenus. getPreferredSize and paint each test the component's runtime type in a
 * fixed instanceof order, and the first match decides. Most paint branches draw images found
 * through ResourceFactory.seekIcon with the component's WebtopUIType path hierarchy, then call
 * BasicMenuUI.paint, which calls back into paintBackground and paintText here. installUI must run
 * before painting because it creates the chevron font that paintText uses. A replacement mouse
 * handler opens menus on press and drives rollover state through the shared MenuSelectionManager.
 */
package com.calravio.laf;

import com.calravio.webtop.client.ITextIdentifyableButton;
import com.calravio.webtop.client.MenuButton;
import com.calravio.webtop.client.SplitButtonMenu;
import com.calravio.webtop.client.SplitToolbarButton;
import com.calravio.webtop.client.SplitToolbarButtonMenu;
import com.calravio.webtop.client.ToolbarMenu;
import com.calravio.webtop.client.ToolbarMenuButton;
import com.calravio.webtop.client.toplevelmenu.CommonUIHeaderPanel;
import com.calravio.webtop.client.toplevelmenu.CurrentAppsMenu;
import com.calravio.webtop.client.toplevelmenu.DynamicLoadingMenu;
import com.calravio.webtop.client.toplevelmenu.NavigationElement;
import com.calravio.webtop.client.toplevelmenu.NavigationMenu;
import com.calravio.webtop.client.toplevelmenu.TopLevelMenu;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.UIManager;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicMenuUI;

public class CommonUIMenuUI extends BasicMenuUI
{
  // constants
  private static final int BUTTON_HEIGHT = 20;
  /**
   * installUI gives every JMenu this delay, so the mouse handler takes its delayed branches: the
   * post timer, or the DynamicLoadingMenu path, for menus that are not top-level.
   */
  private static final int SUBMENU_DELAY = 600;          // 600 ms
  /**
   * X position of the text for NavigationElement and DynamicLoadingMenu items in left-to-right
   * orientation, used in place of the basic text rectangle's x.
   */
  private static final int ADDITIONAL_HORIZONTAL_POPUP_TEXT_GAP = 10;
  private static final int SPLIT_TOOLBAR_BUTTON_WIDTH_LEFT = 22;
  private static final int SPLIT_TOOLBAR_BUTTON_WIDTH_RIGHT = 16;
  /**
   * Width of a SplitToolbarButton, 22 + 16 = 38, one part for the icon and one for the dropdown
   * image drawn beside it.
   */
  private static final int SPLIT_TOOLBAR_BUTTON_WIDTH = SPLIT_TOOLBAR_BUTTON_WIDTH_LEFT + SPLIT_TOOLBAR_BUTTON_WIDTH_RIGHT;
  protected static final int SPLIT_BUTTON_WIDTH_RIGHT = 16;
  /**
   * Chevron menus get a fixed 26 by 27 size no matter what their text or icon is.
   */
  private static final int CHEVRON_MENU_ITEM_WIDTH = 26;
  private static final int NAVIGATE_SESSIONS_MENU_ITEM_WIDTH = 26;
  private static final int CHEVRON_MENU_ITEM_HEIGHT = 27;
  /**
   * Height of ordinary top-level menus. A TopLevelMenu whose description is the chevron marker
   * gets NAVIGATION_ELEMENT_HEIGHT instead.
   */
  private static final int TOP_LEVEL_MENU_ITEM_HEIGHT = 28;
  private static final int TOOLBAR_MENU_BUTTON_WIDTH = 34;
  /**
   * Added once to the basic width of a top-level menu, and used as the text x position for
   * left-to-right top-level menus without the chevron description.
   */
  private static final int TOP_LEVEL_MENU_SIDE_BORDER = 12;
  /**
   * Added twice (20 px) to a NavigationElement's width and once to a ToolbarMenu's width. Also the
   * text x position for chevron-described top-level menus.
   */
  private static final int MENU_ITEM_SIDE_BORDER = 10;
  private static final int NAVIGATION_ELEMENT_HEIGHT = 18;
  /**
   * Both fonts are created only when the installed component is a TopLevelMenu, so they stay null
   * for every other kind of component.
   */
  private Font navigationMenuFont;
  private Font chevronNavigationMenuFont;
  /**
   * A TopLevelMenu with this description is shorter, gets black text when it is selected or armed,
   * and draws its text in the smaller chevron font.
   */
  private static final String CHEVRON_DESCRIPTION = "chevronMenu";
  private static final int TOOLBAR_BUTTON_HEIGHT = 20;
  private static final int MENU_BUTTON_HEIGHT = 20;
  protected static final int SPLIT_BUTTON_HEIGHT_RIGHT = 20;
  
  /**
   * Each component gets its own delegate, so per-component state such as the fonts, checkIcon and
   * arrowIcon is never shared between menus.
   */
  public static ComponentUI createUI(JComponent c)
  {
    return new CommonUIMenuUI();
  }

  public void installUI(JComponent c)
  {    
    super.installUI(c);

    // The check runs after super.installUI, which loads the default check icon, so clearing the
    // field here discards that icon for every other kind of item.
    if (!(c instanceof JCheckBoxMenuItem) && !(c instanceof JRadioButtonMenuItem))
    {
      checkIcon = null;    // only check box and radio button items keep a check icon
    }
    // Any nonzero delay makes a submenu open through a timer instead of opening on the spot.
    if (c instanceof JMenu) {
      ((JMenu) c).setDelay(SUBMENU_DELAY);
    }
    // Both fonts take the family of the look and feel's Label.font. The 12 pt font becomes the
    // component's font, and the 11 pt font is kept for the chevron text drawn in paintText.
    if(c instanceof TopLevelMenu) {
      // set font for Navigation Elements
      chevronNavigationMenuFont = new Font(((Font)UIManager.get("Label.font")).getFamily(), Font.PLAIN, 11);
      navigationMenuFont = new Font(((Font)UIManager.get("Label.font")).getFamily(), Font.PLAIN, 12);
      ((TopLevelMenu)c).setFont(navigationMenuFont);
    }
  }
  
  /**
   * The branches are tested in order and the first match wins, so a component that matches several
   * checks gets the earliest size. Example: a TopLevelMenu whose basic width is 60 becomes 72 by
   * 28, or 72 by 18 when its description equals "chevronMenu".
   */
  public Dimension getPreferredSize(JComponent c)
  {
    if (c instanceof CommonUIHeaderPanel.ChevronTopLevelMenu)
      return new Dimension(CHEVRON_MENU_ITEM_WIDTH,CHEVRON_MENU_ITEM_HEIGHT);
    else if (c instanceof CurrentAppsMenu)
      return new Dimension(NAVIGATE_SESSIONS_MENU_ITEM_WIDTH,TOP_LEVEL_MENU_ITEM_HEIGHT);
    else if (c instanceof TopLevelMenu) {
      int height = TOP_LEVEL_MENU_ITEM_HEIGHT;
      // The description is read from the menuItem field, which BasicMenuItemUI sets to the
      // component this delegate was installed on.
      if (((TopLevelMenu)menuItem).getDescription().equals(CHEVRON_DESCRIPTION))
        height = NAVIGATION_ELEMENT_HEIGHT;
      return new Dimension(super.getPreferredSize(c).width + TOP_LEVEL_MENU_SIDE_BORDER, height);
    }
    else if (c instanceof SplitToolbarButton)
      return new Dimension(SPLIT_TOOLBAR_BUTTON_WIDTH,BUTTON_HEIGHT);
    else if (c instanceof SplitToolbarButtonMenu)
      return new Dimension(SPLIT_TOOLBAR_BUTTON_WIDTH_LEFT,BUTTON_HEIGHT);
    else if (c instanceof ToolbarMenuButton)
      return new Dimension(TOOLBAR_MENU_BUTTON_WIDTH,BUTTON_HEIGHT);
    else if (c instanceof MenuButton || c instanceof SplitButtonMenu)
      return new Dimension(UIUtils.calcButtonWidth(c),BUTTON_HEIGHT);
    else if (c instanceof NavigationElement)
      return new Dimension(super.getPreferredSize(c).width + MENU_ITEM_SIDE_BORDER*2, NAVIGATION_ELEMENT_HEIGHT);
    else  if (c instanceof ToolbarMenu) {
      // A ToolbarMenu keeps its basic height and gains 10 px of width, which leaves room for the
      // gap that paintText puts in front of its text.
      Dimension d = super.getPreferredSize(c);
      d.width += MENU_ITEM_SIDE_BORDER;
      return d;
    }
    else
      return super.getPreferredSize(c);
  }

  /**
  * <code>true</code> if <code>c</code>'s ComponentOrientation property is
  * <code>LEFT_TO_RIGHT</code>.
  */
  static boolean isLeftToRight(Component c)
  {
    return c.getComponentOrientation().isLeftToRight();
  }

  /**
   * These kinds are skipped because paint has already drawn their image backgrounds before it
   * calls super.paint. The basic fill would paint over those images.
   */
  public void paintBackground(Graphics g, JMenuItem menuItem, Color bgColor)
  {
    if ((menuItem instanceof TopLevelMenu && ((TopLevelMenu)menuItem).getDescription().equals("")) ||
        menuItem instanceof MenuButton || menuItem instanceof SplitButtonMenu ||
        menuItem instanceof SplitToolbarButton)
      return;
    super.paintBackground(g,menuItem,bgColor);
  }
  
  public void paint(Graphics g, JComponent c)
  {
    boolean isLeftToRight = isLeftToRight(c);
    AbstractButton b = (AbstractButton) c;
    ButtonModel model = b.getModel();
    // Every seekIcon call in paint passes this hierarchy, so the same file name can resolve to
    // different images for different WebtopUIType values.
    String[] iconPathHierarchy = WebtopUIType.getTypeOf(c).getIconPathHierarchy();
    Image centerImg = null, leftImg = null, rightImg = null, btnImage = null;
    // The field is refreshed from UIManager on every paint, so the basic background fill for armed
    // or selected items uses the current mouse-over color.
    selectionBackground = UIManager.getColor("MenuItem.mouseOverBack");

    // Chevron menus show a press image while selected, an over image on rollover and an enabled
    // image otherwise. The image is drawn at its natural size at x = 1, next to the divider at x =
    // 0. super.paint is never called, so no text or arrow appears.
    if(c instanceof CommonUIHeaderPanel.ChevronTopLevelMenu) {
      // Rollover is switched on during paint because mouseEntered and mouseExited only update
      // rollover when isRolloverEnabled is true.
      if ((model.isEnabled()) || ((TopLevelMenu)c).isEnabled())
        b.setRolloverEnabled(true);
           
      if (((TopLevelMenu)c).isSelected()) {
        btnImage = ResourceFactory.seekIcon("btn_MoreChevron_26x28_press.png",c,iconPathHierarchy).getImage();
      }
      else if(model.isRollover()) {
      	btnImage = ResourceFactory.seekIcon("btn_MoreChevron_26x28_over.png",c,iconPathHierarchy).getImage();
      } else { 
	      btnImage = ResourceFactory.seekIcon("btn_MoreChevron_26x28_enabled.png",c,iconPathHierarchy).getImage();
      }

      int width = btnImage.getWidth(null);
      int height = btnImage.getHeight(null);

	    drawDivider(g, c.getHeight());

			g.drawImage(btnImage, 1, 0, width, height, null);      					
		}
		else if (c instanceof TopLevelMenu && ((TopLevelMenu)c).getDescription().equals("session")) {
      if ((model.isEnabled()) || ((TopLevelMenu)c).isEnabled())
        b.setRolloverEnabled(true);
      
      if (((TopLevelMenu)c).isSelected()) {
        btnImage = ResourceFactory.seekIcon("btn_navigateSessions_26x28_press.png",c,iconPathHierarchy).getImage();
      }
      else if(model.isRollover()) {
        btnImage = ResourceFactory.seekIcon("btn_navigateSessions_26x28_over.png",c,iconPathHierarchy).getImage();
      } 
      else if (c.isEnabled()) { 
        btnImage = ResourceFactory.seekIcon("btn_navigateSessions_26x28_enabled.png",c,iconPathHierarchy).getImage();
      }
      else if (!c.isEnabled()){
        btnImage = ResourceFactory.seekIcon("btn_navigateSessions_26x28_enabled.png",c,iconPathHierarchy).getImage();
      }

		  int width = btnImage.getWidth(null);
		  int height = btnImage.getHeight(null);
    
      // setPreferredSize fixes the size that JComponent.getPreferredSize reports from now on, so
      // later layouts use the image size instead of the delegate's computed size.
      c.setPreferredSize(new Dimension(width,height));

      g.drawImage(btnImage, 0, 0, width, height, null);      					
    }
    else if (c instanceof TopLevelMenu && ((TopLevelMenu)c).getDescription().equals("")) {
      // handle image for Navigation Elements
      Image imgArrow = null;
      if ((model.isEnabled()) || ((TopLevelMenu)c).isEnabled())
        b.setRolloverEnabled(true);

      // In the pressed or selected state a single 1 px wide background is stretched across the
      // whole width, so the side pieces are left null.
      if (model.isPressed() || model.isSelected() || ((TopLevelMenu)c).isSelected()) {
  	    imgArrow = ResourceFactory.seekIcon("arrow_down_7x4_white.png",c,iconPathHierarchy).getImage();
        leftImg = null;
	      centerImg = null;
	      rightImg = null;
        btnImage = ResourceFactory.seekIcon("bg_appNav_press_1x28.png",c,iconPathHierarchy).getImage();
      }
      else if(model.isRollover()) {
        imgArrow = ResourceFactory.seekIcon("arrow_down_7x4_202125.png",c,iconPathHierarchy).getImage();
	      centerImg = ResourceFactory.seekIcon("bg_appNav_ctr_over_1x28.png",c,iconPathHierarchy).getImage();
	      leftImg = ResourceFactory.seekIcon("bg_appNav_lft_over_12x28.png",c,iconPathHierarchy).getImage();
	      rightImg = ResourceFactory.seekIcon("bg_appNav_rt_over_12x28.png",c,iconPathHierarchy).getImage();
      } else {
        imgArrow = ResourceFactory.seekIcon("arrow_down_7x4_999999.png",c,iconPathHierarchy).getImage();
        btnImage = ResourceFactory.seekIcon("bg_appNav_enabled_1x28.png",c,iconPathHierarchy).getImage();
      }
      int height = c.getHeight();
      int width = c.getWidth();
			// drawDivider takes column x = 0, which is why every background image below starts at
			// x = 1.
			drawDivider(g, height);
      if (btnImage != null) {
  			g.drawImage(btnImage, 1, 0, c.getWidth(), height, null);      					
      }
      if (leftImg != null) {
  			g.drawImage(leftImg, 1, 0, leftImg.getWidth(null),
  		    height, null);
      }
		  if (centerImg != null) {
		    // The center piece starts at the left piece's width. Example: with width 100 and two
		    // 12 px side pieces, it is drawn from x = 12 with width 88, and the right piece drawn
		    // next at x = 88 covers its last 12 px.
		    g.drawImage(centerImg, leftImg.getWidth(null), 0, width-rightImg.getWidth(null), height, null);
		  }
      if (rightImg != null) {
        g.drawImage(rightImg, width - rightImg.getWidth(null), 0,
                        rightImg.getWidth(null), height, null);
      }

      if (imgArrow != null) {
        int arrowWidth = imgArrow.getWidth(null);
        int arrowHeight = imgArrow.getHeight(null);
  			// Example: width 100, height 28 and a 7 by 4 arrow give x = 50 - 3 = 47 and y = 28 - 4
  			// - 3 = 21, so the arrow is centered and sits 3 px above the bottom.
  			g.drawImage(imgArrow, (width/2) - (arrowWidth/2),
  		    height - arrowHeight - 3, arrowWidth, arrowHeight, null);
      }
      // super.paint draws the text on top. paintBackground returns early for this kind, so the
      // images drawn above stay visible.
      super.paint(g,c);
		}
    //------------------------------------------------------
    // Menu Button Background
    //------------------------------------------------------
    else if (c instanceof MenuButton && ((MenuButton)c).isTopLevelMenu()) 
    {
      MenuButton mb = (MenuButton)c;
      
	    if ((model.isEnabled()) || (mb.isEnabled()))
          b.setRolloverEnabled(true);
      // set default text color.
      Color textColor = Color.BLACK;
      
      // The disabled images are chosen if either the button model or the component itself is
      // disabled.
      if (!model.isEnabled() || !mb.isEnabled()) {
	      centerImg = ResourceFactory.seekIcon("btn_bkgd_disabled_ctr.png",c,iconPathHierarchy).getImage();
        if (isLeftToRight) {
		      leftImg = ResourceFactory.seekIcon("btn_bkgd_disabled_lft.png",c,iconPathHierarchy).getImage();
		      rightImg = ResourceFactory.seekIcon("btn_menu_disabled.png",c,iconPathHierarchy).getImage();
        } else {
		      leftImg = ResourceFactory.seekIcon("btn_menu_disabled.png",c,iconPathHierarchy).getImage();
		      rightImg = ResourceFactory.seekIcon("btn_bkgd_disabled_rt.png",c,iconPathHierarchy).getImage();
        }
      } else {
        // Pressed, model-selected and component-selected all count as pressed, and this state is
        // checked before rollover.
        if (model.isPressed() || model.isSelected() || ((MenuButton)c).isSelected()) {
		      centerImg = ResourceFactory.seekIcon("btn_bkgd_press_ctr.png",c,iconPathHierarchy).getImage();
          if (isLeftToRight) {
		        leftImg = ResourceFactory.seekIcon("btn_bkgd_press_lft.png",c,iconPathHierarchy).getImage();
		        rightImg = ResourceFactory.seekIcon("btn_menu_press.png",c,iconPathHierarchy).getImage();
          } else {
		        leftImg = ResourceFactory.seekIcon("btn_menu_press.png",c,iconPathHierarchy).getImage();
		        rightImg = ResourceFactory.seekIcon("btn_bkgd_press_rt.png",c,iconPathHierarchy).getImage();
          }
          textColor = Color.WHITE;
        }
        else if(model.isRollover()) {
		      centerImg = ResourceFactory.seekIcon("btn_bkgd_over_ctr.png",c,iconPathHierarchy).getImage();
          if (isLeftToRight) {
		        leftImg = ResourceFactory.seekIcon("btn_bkgd_over_lft.png",c,iconPathHierarchy).getImage();
		        rightImg = ResourceFactory.seekIcon("btn_menu_over.png",c,iconPathHierarchy).getImage();
          } else {
		        leftImg = ResourceFactory.seekIcon("btn_menu_over.png",c,iconPathHierarchy).getImage();
		        rightImg = ResourceFactory.seekIcon("btn_bkgd_over_rt.png",c,iconPathHierarchy).getImage();
          }
          textColor = Color.WHITE;
        }
        else  {
		      centerImg = ResourceFactory.seekIcon("btn_bkgd_default_ctr.png",c,iconPathHierarchy).getImage();
          if (isLeftToRight) {
		        leftImg = ResourceFactory.seekIcon("btn_bkgd_default_lft.png",c,iconPathHierarchy).getImage();
		        rightImg = ResourceFactory.seekIcon("btn_menu_default.png",c,iconPathHierarchy).getImage();
          } else {
		        leftImg = ResourceFactory.seekIcon("btn_menu_default.png",c,iconPathHierarchy).getImage();
		        rightImg = ResourceFactory.seekIcon("btn_bkgd_default_rt.png",c,iconPathHierarchy).getImage();
          }
        }
      }

      // The foreground is set before super.paint, so text drawn later in this paint can use the
      // color picked above.
      mb.setForeground(textColor);
      // resize the button to fit the label and the side images
      Dimension d = mb.getPreferredSize();
      // Width = label width + left image width + right image width, and the height is kept.
      // Example: text 50, left 5 and right 16 give 71. The new size only takes effect at the next
      // layout.
      d.setSize(getLabelWidth(mb.getText(),g.getFontMetrics()) + leftImg.getWidth(null) + rightImg.getWidth(null), mb.getPreferredSize().getHeight());
      mb.setPreferredSize(d);
	    if (leftImg != null) {
	      g.drawImage(leftImg, 0, 0, leftImg.getWidth(null),
	                      c.getHeight(), null);
	    }

	    // The center piece fills the gap between the two side pieces: the component width minus
	    // both side widths.
	    if (centerImg != null && leftImg != null && rightImg != null) {
	      g.drawImage(centerImg, leftImg.getWidth(null), 0, 
	                      c.getWidth() - rightImg.getWidth(null) - leftImg.getWidth(null), mb.getHeight(), null);
	    }    
	    
	    if (rightImg != null) {
        g.drawImage(rightImg, mb.getWidth() - rightImg.getWidth(null), 0,
                        rightImg.getWidth(null), mb.getHeight(), null);
      }
      super.paint(g,c);
    }     
    //------------------------------------------------------
    // Split Toolbar Button Background
    //------------------------------------------------------
    else if (c instanceof SplitToolbarButton && ((SplitToolbarButton)c).isTopLevelMenu()) 
    {
      SplitToolbarButton splitToolbarButton = (SplitToolbarButton)c;
      String name = splitToolbarButton.getIconId();
      
	    if ((model.isEnabled()) || (splitToolbarButton.isEnabled()))
          b.setRolloverEnabled(true);

      // firstImg is drawn at the left edge, secondImg right after it
      Image firstImg = null;      
      Image secondImg = null;      
      // The enabled images need both the model and the component to be enabled. Any other
      // combination uses the disabled pair.
      if (model.isEnabled() && splitToolbarButton.isEnabled()) {
        if (model.isPressed() || model.isSelected() || ((SplitToolbarButton)c).isSelected()) {
          if (isLeftToRight) {
		        firstImg = ResourceFactory.seekIcon("icn_"+name+"_press_menu.png",c,iconPathHierarchy).getImage();
		        secondImg = ResourceFactory.seekIcon("btn_dropdown_press.png",c,iconPathHierarchy).getImage();
          } else {
		        firstImg = ResourceFactory.seekIcon("btn_dropdown_press.png",c,iconPathHierarchy).getImage();
		        secondImg = ResourceFactory.seekIcon("icn_"+name+"_press_menu.png",c,iconPathHierarchy).getImage();
          }
        }
        else if(model.isRollover()) {
          if (isLeftToRight) {
		        firstImg = ResourceFactory.seekIcon("icn_"+name+"_over_menu.png",c,iconPathHierarchy).getImage();
		        secondImg = ResourceFactory.seekIcon("btn_dropdown_over.png",c,iconPathHierarchy).getImage();
          } else {
		        firstImg = ResourceFactory.seekIcon("btn_dropdown_over.png",c,iconPathHierarchy).getImage();
		        secondImg = ResourceFactory.seekIcon("icn_"+name+"_over_menu.png",c,iconPathHierarchy).getImage();
          }
        }
        else  {
          if (isLeftToRight) {
		        firstImg = ResourceFactory.seekIcon("icn_"+name+"_defaultenabled_menu.png",c,iconPathHierarchy).getImage();
		        secondImg = ResourceFactory.seekIcon("btn_dropdown_default.png",c,iconPathHierarchy).getImage();
          } else {
		        firstImg = ResourceFactory.seekIcon("btn_dropdown_default.png",c,iconPathHierarchy).getImage();
		        secondImg = ResourceFactory.seekIcon("icn_"+name+"_defaultenabled_menu.png",c,iconPathHierarchy).getImage();
          }
        }
      } else {
        if (isLeftToRight) {
		      firstImg = ResourceFactory.seekIcon("icn_"+name+"_disabled_menu.png",c,iconPathHierarchy).getImage();
		      secondImg = ResourceFactory.seekIcon("btn_dropdown_disabled.png",c,iconPathHierarchy).getImage();
        } else {
		      firstImg = ResourceFactory.seekIcon("btn_dropdown_disabled.png",c,iconPathHierarchy).getImage();
		      secondImg = ResourceFactory.seekIcon("icn_"+name+"_disabled_menu.png",c,iconPathHierarchy).getImage();
        }
      }

      // resize the button to fit both images
      Dimension d = splitToolbarButton.getPreferredSize();
      // The width is the sum of the two image widths, and the height is fixed at BUTTON_HEIGHT.
      // Example: a 22 px icon and a 16 px dropdown give 38. Both images are dereferenced here,
      // ahead of the null checks that guard the drawing.
      d.setSize(firstImg.getWidth(null) + secondImg.getWidth(null),BUTTON_HEIGHT);
      splitToolbarButton.setPreferredSize(d);

      // Both images are drawn at their natural sizes, the second one starting exactly where the
      // first one ends.
      if (firstImg != null)
	      g.drawImage(firstImg,0,0,firstImg.getWidth(null),firstImg.getHeight(null),null);

      if (firstImg != null && secondImg != null)
	      g.drawImage(secondImg,firstImg.getWidth(null),0,secondImg.getWidth(null),secondImg.getHeight(null),null);

      // The background was drawn above and paintBackground skips SplitToolbarButton, so
      // super.paint only adds the label and icon over it.
      super.paint(g,c);
    }
    //------------------------------------------------------
    // Split Toolbar Button Menu Background
    //------------------------------------------------------
    else if (c instanceof SplitToolbarButtonMenu && ((SplitToolbarButtonMenu)c).isTopLevelMenu()) 
    {
      SplitToolbarButtonMenu menu = (SplitToolbarButtonMenu)c;
      String name = menu.getIconId();
      
	    if ((model.isEnabled()) || (menu.isEnabled()))
          menu.setRolloverEnabled(true);
      Image arrowImg = null;

      if (model.isEnabled() && menu.isEnabled()) {
        if (model.isPressed() || model.isSelected() || ((SplitToolbarButtonMenu)c).isSelected()) {
		        arrowImg = ResourceFactory.seekIcon("icn_"+name+"_press_menu.png",c,iconPathHierarchy).getImage();
        }
        else if(model.isRollover()) {
		        arrowImg = ResourceFactory.seekIcon("icn_"+name+"_over_menu.png",c,iconPathHierarchy).getImage();
        }
        else  {
		        arrowImg = ResourceFactory.seekIcon("icn_"+name+"_defaultenabled_menu.png",c,iconPathHierarchy).getImage();
        }
      } else {
		      arrowImg = ResourceFactory.seekIcon("icn_"+name+"_disabled_menu.png",c,iconPathHierarchy).getImage();
      }

      if (arrowImg != null)
	      g.drawImage(arrowImg,0,0,arrowImg.getWidth(null),arrowImg.getHeight(null),null);

      super.paint(g,c);
    }

    //------------------------------------------------------
    // Split Button Menu Background
    //------------------------------------------------------
    else if (c instanceof SplitButtonMenu && ((SplitButtonMenu)c).isTopLevelMenu()) 
    {
      SplitButtonMenu splitButtonMenu = (SplitButtonMenu)c;
      // A non-opaque menu bar does not fill its own background, so the bar does not paint over the
      // area around these image pieces.
      if (splitButtonMenu.getParent() instanceof JMenuBar)
        ((JMenuBar)splitButtonMenu.getParent()).setOpaque(false);
      Color textColor = Color.BLACK;
      
	    if (WebtopUIType.getTypeOf(c) == WebtopUIType.HomepageUI) {
	    }	      
        b.setRolloverEnabled(true);

      if (model.isPressed() || model.isSelected() || ((SplitButtonMenu)c).isSelected()) {
        if (isLeftToRight) {
		      leftImg = ResourceFactory.seekIcon("btn_bkgd_press_lft.png",c,iconPathHierarchy).getImage();
		      centerImg = ResourceFactory.seekIcon("btn_bkgd_press_ctr.png",c,iconPathHierarchy).getImage();
        } else {
		      leftImg = ResourceFactory.seekIcon("btn_bkgd_press_ctr.png",c,iconPathHierarchy).getImage();
		      centerImg = ResourceFactory.seekIcon("btn_bkgd_press_ctr.png",c,iconPathHierarchy).getImage();
        }
        textColor = Color.WHITE;
      }
      else if(model.isRollover()) {
        if (isLeftToRight) {
		      leftImg = ResourceFactory.seekIcon("btn_bkgd_over_lft.png",c,iconPathHierarchy).getImage();
		      centerImg = ResourceFactory.seekIcon("btn_bkgd_over_ctr.png",c,iconPathHierarchy).getImage();
        } else {
		      leftImg = ResourceFactory.seekIcon("btn_bkgd_over_ctr.png",c,iconPathHierarchy).getImage();
		      centerImg = ResourceFactory.seekIcon("btn_bkgd_over_lft.png",c,iconPathHierarchy).getImage();
        }
        textColor = Color.WHITE;
      }
      else  {
        // In the right-to-left default state only centerImg and rightImg are set, and this picks
        // the third drawing case below.
        if (isLeftToRight) {
		      leftImg = ResourceFactory.seekIcon("btn_bkgd_default_lft.png",c,iconPathHierarchy).getImage();
		      centerImg = ResourceFactory.seekIcon("btn_bkgd_default_ctr.png",c,iconPathHierarchy).getImage();
        } else {
		      centerImg = ResourceFactory.seekIcon("btn_bkgd_default_ctr.png",c,iconPathHierarchy).getImage();
		      rightImg = ResourceFactory.seekIcon("btn_bkgd_default_rt.png",c,iconPathHierarchy).getImage();
        }
      }
      
      b.setForeground(textColor);
	    if (leftImg != null)
  			g.drawImage(leftImg, 0, 0, leftImg.getWidth(null), c.getHeight(), null);

      // When there is a left piece, the center is drawn from the left piece's width with the full
      // component width.
      if (centerImg != null && leftImg != null)
				g.drawImage(centerImg, leftImg.getWidth(null), 0, c.getWidth(), splitButtonMenu.getHeight(), null);

      // Example: width 80 and a 5 px right piece give a center from x = 0 with width 75, and the
      // right piece at x = 75.
      if (centerImg != null && leftImg == null && rightImg != null) {
				g.drawImage(centerImg, 0, 0, c.getWidth() - rightImg.getWidth(null), splitButtonMenu.getHeight(), null);
				g.drawImage(rightImg, c.getWidth() - rightImg.getWidth(null), 0, rightImg.getWidth(null), splitButtonMenu.getHeight(), null);
      }

      super.paint(g,c);
    }

    //------------------------------------------------------
    // Navigational Submenus aka Favorites
    //------------------------------------------------------
    else if (c instanceof NavigationMenu)
    {
      Image arrowImg;
      if (model.isSelected()) {
        if (isLeftToRight)
		      arrowImg = ResourceFactory.seekIcon("arrow_right_6x7_333333.png",c,iconPathHierarchy).getImage();
        else
		      arrowImg = ResourceFactory.seekIcon("arrow_left_6x7_333333.png",c,iconPathHierarchy).getImage();
      } else {
        if (isLeftToRight)
		      arrowImg = ResourceFactory.seekIcon("arrow_right_6x7_999999.png",c,iconPathHierarchy).getImage();
        else
		      arrowImg = ResourceFactory.seekIcon("arrow_left_6x7_999999.png",c,iconPathHierarchy).getImage();
      }
      // A new ImageIcon is set on every paint, so the arrow always matches the state and
      // orientation at the moment of painting.
      arrowIcon = new ImageIcon(arrowImg);
      super.paint(g,c);
    }
    //------------------------------------------------------
    // Force Right/Left Arrow for all subsequent sub menu items
    //------------------------------------------------------
    else
		{
      Image arrowImg;
      if (isLeftToRight) {
        if (c.isEnabled())
		      arrowImg = ResourceFactory.seekIcon("arrow_right_6x7_333333.png",c,iconPathHierarchy).getImage();
        else
		      arrowImg = ResourceFactory.seekIcon("arrow_right_6x7_999999.png",c,iconPathHierarchy).getImage();
      } else {
        if (c.isEnabled())
		      arrowImg = ResourceFactory.seekIcon("arrow_left_6x7_333333.png",c,iconPathHierarchy).getImage();
        else
		      arrowImg = ResourceFactory.seekIcon("arrow_left_6x7_999999.png",c,iconPathHierarchy).getImage();
      }
      arrowIcon = new ImageIcon(arrowImg);
      super.paint(g,c);
		}
  }


	/**
	 * Draws a full-height line at x = 0 in Divider.back, then an 18 px segment in Divider.fore
	 * centered on the middle. Example: height 28 gives midWay 14 and a segment from 5 to 23. The
	 * Graphics color is left set to Divider.fore.
	 */
	private void drawDivider(Graphics g, int height) 
	{		
        	int midWay = height/2;
 		g.setColor(UIManager.getColor("Divider.back"));
	        g.drawLine(0,0,0,height);
	        g.setColor(UIManager.getColor("Divider.fore"));
        	g.drawLine(0,midWay-9,0,midWay+9);
	}

  /**
   * BasicMenuItemUI installs the returned listener as both the mouse listener and the mouse motion
   * listener, so this handler replaces the basic menu behavior.
   */
  protected MouseInputListener createMouseInputListener(JComponent c) {
    return new WindowsMouseInputHandler();
  }
  
  /**
   * Clicks do nothing, releases keep the basic handling, and press, enter and exit are replaced to
   * control when popups open and how rollover and arming are set.
   */
  protected class WindowsMouseInputHandler extends MouseInputHandler 
  {

    public void mouseClicked(MouseEvent e) {}
    
    /**
     * Pressing a top-level menu toggles it. If it is selected, the selection is cleared.
     * Otherwise, when the parent is a JMenuBar, the path becomes [bar, menu]. A disabled menu
     * ignores the press entirely.
     */
    public void mousePressed(MouseEvent e) {
      JMenu menu = (JMenu) menuItem;
      if (!menu.isEnabled())
      	return;
  		
        MenuSelectionManager manager =
	    MenuSelectionManager.defaultManager();
      
        if(menu.isTopLevelMenu()) {
    	if(menu.isSelected()) {
                manager.clearSelectedPath();
            } else {
                Container cnt = menu.getParent();
                if(cnt != null && cnt instanceof JMenuBar) {         
                    MenuElement me[] = new MenuElement[2];
                    me[0] = (MenuElement)cnt;
                    me[1] = menu;
                    manager.setSelectedPath(me);
                }                	
            }
      }
      
      // The path is read again after the toggle. When it was cleared, its length is 0 and nothing
      // opens. When it is [bar, menu], the last element is not the popup, so the popup is appended
      // and shown.
      MenuElement selectedPath[] = manager.getSelectedPath();
      if((selectedPath.length > 0) && 
								 (selectedPath[selectedPath.length-1] != menu.getPopupMenu())) {
		
		// Submenus with a delay either open at once with a mouse-click flag (DynamicLoadingMenu)
		// or wait for the basic post timer. Top-level menus and zero-delay submenus append the
		// popup to the current path right away.
		if(!menu.isTopLevelMenu() && menu.getDelay() != 0) {
		  if (menu instanceof DynamicLoadingMenu) {
        // set the menu selected state
        menu.getModel().setSelected(true);
            // getPath() gives the selection path that ends at this menu, so the new path selects
            // the menu and shows its popup.
            appendPath(getPath(), menu.getPopupMenu());
            ((DynamicLoadingMenu)menu).setIsMouseClick(true);
          } else {
            setupPostTimer(menu);
		    }
		} else {
	          appendPath(selectedPath, menu.getPopupMenu());
		}
            }
      }

    public void mouseReleased(MouseEvent e) {
    	super.mouseReleased(e);
    }

    /**
     * A disabled menu reacts only when the look and feel sets MenuItem.disabledAreNavigable.
     * Top-level menus never change the selection path here; they only show rollover.
     */
    public void mouseEntered(MouseEvent e) {
      JMenu menu = (JMenu) e.getSource();
      if (!menu.isEnabled() && !UIManager.getBoolean("MenuItem.disabledAreNavigable"))
        return;
      MenuSelectionManager manager = MenuSelectionManager.defaultManager();
      MenuElement path[] = manager.getSelectedPath();
      if (!menu.isTopLevelMenu()) {
        // Nothing happens if this menu's popup is already the last element of the path, so
        // hovering an open submenu does not reset it.
        if (path.length <= 0 || (path[path.length-1] != menu.getPopupMenu())) {
          if(menu.getDelay() == 0) {
	    appendPath(getPath(), menu.getPopupMenu());
                } else {
          // A DynamicLoadingMenu is only armed on hover. It does not select a path or start a
          // timer, so it opens only through a press.
          if (menu instanceof DynamicLoadingMenu) {
            menu.getModel().setArmed(true);
          } else {
                    // The menu is selected first and the timer opens its popup later. Moving on
                    // before the timer fires can replace this path.
                    manager.setSelectedPath(getPath());
                    setupPostTimer(menu);
                }
            }
        }
      } else {
        if (menu.isRolloverEnabled()) {
          menu.getModel().setRollover(true);
          // The repaint lets paint choose the rollover images straight away.
          menuItem.repaint();
            }
        }
    }
  
    public void mouseExited(MouseEvent e) {
        JMenu menu = (JMenu)e.getSource();
        ButtonModel model = menu.getModel();
		// Disarming here undoes the arming done in mouseEntered for DynamicLoadingMenu.
		if(menu instanceof DynamicLoadingMenu) {
		   menu.getModel().setArmed(false);
		}
        
        if (menu.isRolloverEnabled()) {
            model.setRollover( false );
            menuItem.repaint();
        }
    }
  }


  /**
   * Copies the path into an array one element longer with elem at the end, then installs it as the
   * selection. Example: [bar, menu] plus popup gives a 3-element path. An empty path gives a path
   * holding only elem.
   */
  private static void appendPath(MenuElement []path, MenuElement elem) {
    MenuElement newPath[] = new MenuElement[path.length+1];
    System.arraycopy(path, 0, newPath, 0, path.length);
    newPath[path.length] = elem;
    MenuSelectionManager.defaultManager().setSelectedPath(newPath);
  }
  
  /**
   * Returns the pixel width of s in the given metrics. paint uses it to size menu buttons around
   * their labels.
   */
  public static int getLabelWidth(String s, FontMetrics fm)
  {
    return fm.stringWidth(s);
  }
  
  protected void paintText(Graphics g, JMenuItem menuItem,
  													Rectangle textRect, String text)
  {          
    if (menuItem instanceof TopLevelMenu && ((TopLevelMenu)menuItem).getDescription().equals("")) {
      textRect.x = textRect.x;
      textRect.y = textRect.y;
      textRect.width = textRect.width;
      textRect.height = textRect.height;
    }

    // The shortened text replaces the given text before any drawing, so every branch below draws
    // the shortened form.
    if (menuItem instanceof ITextIdentifyableButton)
      text = ((ITextIdentifyableButton)menuItem).getShortenedText();
    
    if (menuItem instanceof MenuButton || menuItem instanceof SplitButtonMenu) {
      textRect.x = textRect.x;
      textRect.y = textRect.y;
      textRect.width = textRect.width;
      textRect.height = textRect.height;
    }
    
    // if we are a ToolbarMenu, and we have any other menu items
    // above or below us, the text gap has to be checked to ensure
    // that all are spaced appropriately
    if (menuItem instanceof ToolbarMenu) {
      // The smaller margin is the default. Items inside a popup use the gap that
      // UIUtils.checkItemsInPopup works out from the popup's items.
      int gap = UIUtils.getSmallerMargin();
      if (menuItem.getParent() instanceof JPopupMenu)
        gap = UIUtils.checkItemsInPopup((JPopupMenu)menuItem.getParent());
      if (isLeftToRight(menuItem)) {
        // LTR
        textRect = new Rectangle(gap,
                                textRect.y,
                                textRect.width,
                                textRect.height);
      }
      else {
        // RTL
        textRect = new Rectangle(menuItem.getSize().width - textRect.width - gap,
                                textRect.y,
                                textRect.width,
                                textRect.height);
      }
    }
    
    ButtonModel model = menuItem.getModel();
    // The baseline is textRect.y plus the ascent of the item's own font, which is not necessarily
    // the font currently set on g.
    FontMetrics fm = menuItem.getFontMetrics(menuItem.getFont());
    int mnemIndex = menuItem.getDisplayedMnemonicIndex();
    
    // Render the text
    if( !model.isEnabled() ) {        // *** paint the text disabled
      // When the look and feel defines a disabled color, the text is drawn once in it. Otherwise
      // it is drawn twice, brighter at the position and darker 1 px up and to the left, for an
      // embossed look.
      if (UIManager.get("MenuItem.disabledForeground") instanceof Color) {
        g.setColor(UIManager.getColor("MenuItem.disabledForeground"));
        drawStringUnderlineCharAt(menuItem,g,text,mnemIndex,
                                  textRect.x,
                                  textRect.y + fm.getAscent());   
      }
      else {
        g.setColor( menuItem.getBackground().brighter() );
        drawStringUnderlineCharAt(menuItem,g,text,mnemIndex,
                                  textRect.x,
                                  textRect.y + fm.getAscent());
        g.setColor( menuItem.getBackground().darker() );
        drawStringUnderlineCharAt(menuItem,g,text,mnemIndex,
                                    textRect.x - 1,
                                    textRect.y + fm.getAscent() - 1);
      }
    } else {                // *** paint the text normally
      // Top-level text is white, or black for chevron-described menus that are selected or armed.
      // Most branches use a fixed baseline of 17 instead of the text rectangle.
      if (menuItem instanceof TopLevelMenu) {
		g.setColor( Color.WHITE);
        if (((TopLevelMenu)menuItem).getDescription().equals(CHEVRON_DESCRIPTION) &&
            (model.isSelected() || model.isArmed())) {
		  g.setColor(Color.BLACK);
        }
        if (menuItem.getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT)
          drawStringUnderlineCharAt(menuItem,g,text,mnemIndex,
      			          textRect.x - 6,17);
        else 
          if (((TopLevelMenu)menuItem).getDescription().equals(CHEVRON_DESCRIPTION)) {
             // Chevron text uses the 11 pt font created in installUI and starts 10 px from the
             // left edge.
             g.setFont(chevronNavigationMenuFont);
             drawStringUnderlineCharAt(menuItem,g,text,mnemIndex,
      			          MENU_ITEM_SIDE_BORDER,textRect.y + fm.getAscent());
          }
          else {
            drawStringUnderlineCharAt(menuItem,g,text,mnemIndex,
      			          TOP_LEVEL_MENU_SIDE_BORDER,17);
          }
      }
      else if (menuItem instanceof NavigationElement || menuItem instanceof DynamicLoadingMenu) {
		g.setColor( Color.WHITE);
	    if (model.isSelected() || model.isArmed()) {
		  g.setColor(Color.BLACK);
	    }
	    if (menuItem.getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT)
              drawStringUnderlineCharAt(menuItem,g,text,mnemIndex,
    			                    textRect.x - 5,textRect.y + fm.getAscent());
            else
    	      drawStringUnderlineCharAt(menuItem,g,text,mnemIndex,
    	          ADDITIONAL_HORIZONTAL_POPUP_TEXT_GAP,textRect.y + fm.getAscent());
      }
      else
	      drawStringUnderlineCharAt(menuItem,g,text,mnemIndex,
	                              textRect.x,
	                              textRect.y + fm.getAscent());
  	}
	}

  /**
   * The component argument is not used. BasicGraphicsUtils underlines the character at
   * underlinedIndex only when that index lies inside the text, so -1 draws no underline.
   */
  private void drawStringUnderlineCharAt(JComponent c,Graphics g, String text,
						  int underlinedIndex, int x, int y) {
    BasicGraphicsUtils.drawStringUnderlineCharAt(g,text,underlinedIndex,x,y);
  }  
}
