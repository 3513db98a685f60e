/*
 * Swing look-and-feel delegate that sizes, paints and handles mouse input for the webtop's JMenu
 * subclasses: top-level navigation menus, toolbar split and icon buttons, text menu buttons and
 * ordinary submenus. createUI records the component in a static field, and installUI adjusts the
 * check icon, submenu delay, font and arrow per component type. getPreferredSize, paint and
 * paintText each test the concrete class in a fixed order, so the first matching instanceof branch
 * decides size, images and text position. Painting reads the button model's rollover, pressed,
 * selected and enabled flags, loads images through ResourceFactory, and mirrors positions and
 * arrows by component orientation. The inner mouse handler drives the shared MenuSelectionManager
 * path, opening popups either at once or after the submenu delay.
 */
package com.calravio.laf.ux3;

import com.calravio.laf.IIconId;
import com.calravio.webtop.client.CommonUIToolBarButton;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.ITextIdentifyableButton;
import com.calravio.webtop.client.IconFilterButton;
import com.calravio.webtop.client.IconMenuButton;
import com.calravio.webtop.client.MenuButton;
import com.calravio.webtop.client.SplitButtonMenu;
import com.calravio.webtop.client.SplitDropDownMenu;
import com.calravio.webtop.client.SplitTextDropDownMenu;
import com.calravio.webtop.client.SplitToolbarButton;
import com.calravio.webtop.client.SplitToolbarButtonMenu;
import com.calravio.webtop.client.SplitToolbarDropDownMenu;
import com.calravio.webtop.client.ToolbarMenu;
import com.calravio.webtop.client.ToolbarMenuButton;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.toplevelmenu.CommonUIHeaderPanel;
import com.calravio.webtop.client.toplevelmenu.CurrentAppsMenu;
import com.calravio.webtop.client.toplevelmenu.DynamicLoadingMenu;
import com.calravio.webtop.client.toplevelmenu.NavigationElement;
import com.calravio.webtop.client.toplevelmenu.NavigationMenu;
import com.calravio.webtop.client.toplevelmenu.TopLevelMenu;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.client.utils.WebtopFinder;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.UIManager;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicMenuUI;

/**
 * Delegate for JMenu components; paint casts its component to JMenu, so it must only be installed
 * on menus.
 */
public class Ux3MenuUI extends BasicMenuUI {
	//Constants
    private static final int BUTTON_HEIGHT = 20;
    /**
     * Delay in milliseconds passed to JMenu.setDelay in installUI; mouseEntered uses a nonzero
     * delay to open submenus through the post timer instead of at once.
     */
    private static final int SUBMENU_DELAY = 600;
    /**
     * Extra width added to the basic preferred width of ToolbarMenu items, leaving room beyond
     * their text.
     */
    private static final int ADDITIONAL_HORIZONTAL_POPUP_TEXT_GAP = 10;

    //ToolBar Menu constants
    private static final int SPLIT_TOOLBAR_BUTTON_WIDTH_LEFT = 18;
    private static final int SPLIT_TOOLBAR_BUTTON_WIDTH_RIGHT = 12;
    /**
     * Total split toolbar button width, 18 + 12 = 30 pixels, returned as the preferred width of
     * SplitToolbarButton.
     */
    private static final int SPLIT_TOOLBAR_BUTTON_WIDTH = 
            SPLIT_TOOLBAR_BUTTON_WIDTH_LEFT + SPLIT_TOOLBAR_BUTTON_WIDTH_RIGHT;
    protected static final int SPLIT_BUTTON_WIDTH_RIGHT = 12;
    private static final int NAVIGATE_SESSIONS_MENU_ITEM_WIDTH = 26;
    /**
     * Preferred height of top-level menus and CurrentAppsMenu; paintText also derives the
     * right-to-left text x of top-level menus from it (42 - 15 = 27).
     */
    private static final int TOP_LEVEL_MENU_ITEM_HEIGHT = 42;
    private static final int TOOLBAR_MENU_BUTTON_WIDTH = 26;
    /**
     * Side padding of a top-level menu: added to its preferred width and used as the left-to-right
     * text x in paintText.
     */
    private static final int TOP_LEVEL_MENU_SIDE_BORDER = 15;
    public static final int NAVIGATION_ELEMENT_HEIGHT = 35;
    /**
     * A TopLevelMenu whose description equals this value gets the shorter navigation element
     * height in getPreferredSize.
     */
    private static final String CHEVRON_DESCRIPTION = "chevronMenu";
    private static final int TOOLBAR_BUTTON_HEIGHT = 20;
    private static final int MENU_BUTTON_HEIGHT = 20;
    protected static final int SPLIT_BUTTON_HEIGHT_RIGHT = 20;

    /**
     * Static, so it holds the component most recently passed to createUI, shared by every
     * instance; getPreferredSize uses it to find the Webtop.
     */
    private static JComponent m_component;

    /**
     * Looked up lazily in getPreferredSize and kept once found, so the lookup is not repeated for
     * this delegate.
     */
    private Webtop m_webtop;

    /**
     * Create a UI delegate.
     * @param c
     *            the component to create the UI for
     */
    public static ComponentUI createUI(JComponent c) {
        // Stores the component before creating a new delegate; each call overwrites the value seen
        // by all instances.
        m_component = c;
        return new Ux3MenuUI();
    }

    /**
     * Runs the basic setup first, then overrides per component type, so these settings replace the
     * defaults installed by super.installUI.
     */
    public void installUI(JComponent c) {
        super.installUI(c);
        // Only check box and radio menu items keep a check icon; other items drop it, so the basic
        // layout reserves no check-mark space for them.
        if (!(c instanceof JCheckBoxMenuItem) && !(c instanceof JRadioButtonMenuItem)) {
            checkIcon = null;
        }
        if (c instanceof JMenu) {
            ((JMenu) c).setDelay(SUBMENU_DELAY);
        }
        // Top-level and navigation menus get the label font two points larger and plain, for
        // example a 12 point label font becomes 14 point plain.
        if (c instanceof TopLevelMenu || c instanceof NavigationElement){
        	Font f = (Font)UIManager.get("Label.font");
            Font font = new Font(f.getFamily(), Font.PLAIN, f.getSize() + 2);
            c.setFont(font);
        }
        
        if (c instanceof NavigationElement) {
            // Navigation elements start with the right-pointing arrow; paint may later replace
            // arrowIcon according to orientation.
            arrowIcon = new ImageIcon(ResourceFactory.makeIcon("laf/ux3/icons/rightarrow_12x12.png").getImage());
        }
    }

    /**
     * Returns a fixed or derived size per component type; the instanceof tests run in order and
     * the first match returns, so a class matching several tests takes the earliest size.
     */
    public Dimension getPreferredSize(JComponent c) {
        int height;
        Dimension dim;

        if (c instanceof CommonUIHeaderPanel.ChevronTopLevelMenu) {
            /////////////////////////////////////////////////////////////////
            // sets chevron menu item properly, note that this will only run
            // the first time.
            /////////////////////////////////////////////////////////////////
            CommonUIHeaderPanel.ChevronTopLevelMenu ctlm = (CommonUIHeaderPanel.ChevronTopLevelMenu)c;
            // While the description is still non-empty, the text is set from the framework
            // resource "MORE" and the description is cleared, which marks the work as done; if no
            // Webtop or Framework is found, nothing changes and the next call tries again.
            if (!"".equals(ctlm.getDescription())){
            	if (m_webtop == null) {
            		// The lookup starts from the static m_component, not from c.
            		m_webtop = WebtopFinder.find(m_component);
            	}

            	if (m_webtop != null) {
	                Framework framework = m_webtop.getFramework();
	
	                if (framework != null) {
	                	ctlm.setText(framework.getResource("MORE"));
	                	ctlm.setDescription("");
	                }
            	}
            }
        }

        if (c instanceof CurrentAppsMenu) {
            // Current-apps menus are a fixed 26 by 42 pixel cell regardless of text.
            return new Dimension(
                    NAVIGATE_SESSIONS_MENU_ITEM_WIDTH, TOP_LEVEL_MENU_ITEM_HEIGHT);
        }
        if (c instanceof TopLevelMenu) {
            height = TOP_LEVEL_MENU_ITEM_HEIGHT;
            // Reads the description from the installed menuItem field rather than from c; a
            // description equal to the chevron value gives height 35 instead of 42.
            if (((TopLevelMenu) menuItem).getDescription().equals(CHEVRON_DESCRIPTION)) {
                height = NAVIGATION_ELEMENT_HEIGHT;
            }
            // Width is the basic width plus 15 + 4 + 12 = 31 pixels for padding and the arrow, so
            // a basic width of 60 gives 91.
            return new Dimension(super.getPreferredSize(c).width
                + TOP_LEVEL_MENU_SIDE_BORDER + 4
                + SPLIT_BUTTON_WIDTH_RIGHT, height);
        }
        if (c instanceof SplitToolbarButton) {
            return new Dimension(SPLIT_TOOLBAR_BUTTON_WIDTH, TOOLBAR_BUTTON_HEIGHT);
        }
        if (c instanceof SplitToolbarButtonMenu) {
            return new Dimension(SPLIT_TOOLBAR_BUTTON_WIDTH_LEFT, TOOLBAR_BUTTON_HEIGHT);
        }
        if (c instanceof ToolbarMenuButton) {
            // Toolbar menu buttons are 20 pixels high; without an arrow they are 22 wide, with one
            // 26 wide, the extra room used by the arrow drawn in paint.
            if (!hasArrow((IIconId) c)) {
                return new Dimension(
                        TOOLBAR_MENU_BUTTON_WIDTH-4, TOOLBAR_MENU_BUTTON_WIDTH-6);
            } else {
                return new Dimension(
                        TOOLBAR_MENU_BUTTON_WIDTH, TOOLBAR_MENU_BUTTON_WIDTH-6);
            }
        }
        if (c instanceof MenuButton || c instanceof SplitButtonMenu) {
            // Text menu buttons take a width computed by UIUtils from the component and a fixed 20
            // pixel height.
            dim = new Dimension(UIUtils.calcButtonWidth(c), MENU_BUTTON_HEIGHT);
            return dim;
        }
        if (c instanceof NavigationElement) {
            // Navigation elements keep the basic width but use a fixed 35 pixel height.
            return new Dimension(super.getPreferredSize(c).width,
                NAVIGATION_ELEMENT_HEIGHT);
        }
        if (c instanceof ToolbarMenu) {
            dim = super.getPreferredSize(c);
            dim.width += ADDITIONAL_HORIZONTAL_POPUP_TEXT_GAP;
            return dim;
        }
        if (c instanceof IconMenuButton) {
            // Without an arrow, an icon button is exactly the size of its normal (non-hover)
            // image; with an arrow it is a fixed 32 by 20 to fit the icon plus the 12 pixel arrow
            // drawn at x 16.
            Image image = getImage((IIconId) c, false);
            if (!hasArrow((IIconId) c)) {
                return new Dimension(image.getWidth(null), image.getHeight(null));
            } else {
                return new Dimension(32, TOOLBAR_BUTTON_HEIGHT);
            }
        }
        return super.getPreferredSize(c);
    }

    /**
     * Reads the icon id from the installed menuItem cast to IconMenuButton, while the
     * filter-button test uses the argument; the ids "filter.run" and "grid.menu.options" and any
     * IconFilterButton report no arrow, everything else reports one.
     */
    private boolean hasArrow(IIconId button) {
    	String iconId = ((IconMenuButton)menuItem).getIconId();
    	boolean noArrow = "filter.run".equals(iconId) || 
    		"grid.menu.options".equals(iconId) ||
    		button instanceof IconFilterButton; 
    	return !noArrow;
    }

    /**
     * Used by paintText to choose the side from which ToolbarMenu text is placed.
     */
    static boolean isLeftToRight(Component comp) {
        ComponentOrientation        orientation;

        orientation = comp.getComponentOrientation();
        return orientation.isLeftToRight();
    }

    /**
     * The basic background fill is skipped for menu buttons, split button menus, split toolbar
     * buttons and top-level menus with an empty description; paint fills or leaves the background
     * for those itself.
     */
    public void paintBackground(Graphics g, JMenuItem menuItem, Color bgColor) {
        if ((!(menuItem instanceof TopLevelMenu) || 
        	!"".equals(((TopLevelMenu)menuItem).getDescription())) &&
        	!(menuItem instanceof MenuButton) &&
        	!(menuItem instanceof SplitButtonMenu) &&
        	!(menuItem instanceof SplitToolbarButton)) {
            super.paintBackground(g, menuItem,  bgColor);
        }
    }

    /**
     * Draws a three-part hover image: left cap, stretched middle, right cap, each 20 pixels high
     * and vertically centred; the images are loaded on every call.
     */
    public static void paintHover(Graphics g, JComponent c) {
    	Image left = null;
    	Image center = null;
    	Image right = null;
    	
        left = ResourceFactory.makeIcon("laf/ux3/icons/icon_hover_l.png").getImage();
        center = ResourceFactory.makeIcon("laf/ux3/icons/icon_hover_m.png").getImage();
        right = ResourceFactory.makeIcon("laf/ux3/icons/icon_hover_r.png").getImage();
        
        // Centres the 20 pixel strip vertically, for example a 26 pixel tall component gives y =
        // 3.
        int y = (int)(.5 * (c.getHeight() - BUTTON_HEIGHT));
        // The strip spans the preferred width, not the actual width; in right-to-left orientation
        // it is anchored at the right edge, starting at getWidth() - w.
        int w = c.getPreferredSize().width;
        
    	if (left != null) {
	    	if (c.getComponentOrientation().isLeftToRight()) {
				g.drawImage(left, 0, y, left.getWidth(null), BUTTON_HEIGHT, null);
			} else {
				g.drawImage(left, c.getWidth() - w, y, left.getWidth(null), BUTTON_HEIGHT, null);
			}
    	}
    	if (center != null){
    		if (c.getComponentOrientation().isLeftToRight()) {
    			// The middle piece fills the gap between the caps, so its width is w minus both
    			// cap widths, for example 80 - 4 - 4 = 72.
    			g.drawImage(center, left.getWidth(null), y, w-right.getWidth(null)-left.getWidth(null), BUTTON_HEIGHT, null);
    		} else {
    			g.drawImage(center, (c.getWidth()-w)+left.getWidth(null), y, w-right.getWidth(null)-left.getWidth(null),BUTTON_HEIGHT, null);    			
    		}
    	}

    	if (right != null) {
	    	if (c.getComponentOrientation().isLeftToRight()) {
				g.drawImage(right, w - right.getWidth(null), y, right.getWidth(null), BUTTON_HEIGHT, null);
			} else {
				g.drawImage(right, c.getWidth() - right.getWidth(null), y, right.getWidth(null),BUTTON_HEIGHT, null);
			}
    	}
    }

    /**
     * Clears a previous hover strip by filling opaque components with white; non-opaque components
     * are left untouched.
     */
    public static void unpaintHover(Graphics g, JComponent c) {
    	if (c.isOpaque()) {
    		g.setColor(Color.WHITE);
    		g.fillRect(0, 0, c.getWidth(), c.getHeight());
    	}
    }

    /**
     * Reports true for check boxes, radio buttons, common toolbar buttons, split toolbar buttons
     * and menus, split toolbar drop-downs, menu buttons, split button menus, split text drop-downs
     * and toolbar menu buttons; any other component returns false.
     */
    public static boolean isHovered(JComponent c) {
    	if (c instanceof JCheckBox) {
            return true;
    	} else {
    		if (c instanceof JRadioButton) {
            return true;
    		} else {
    			if (c instanceof CommonUIToolBarButton) {
    				return true;
    			} else {
    				if (c instanceof SplitToolbarButton) {
    					return true;
    				} else {
    					if (c instanceof SplitToolbarButtonMenu) {
    						return true;
    					} else {
    						if (c instanceof SplitToolbarDropDownMenu) {
    							return true;
    						} else {
    							if (c instanceof MenuButton) {
    								return true;
    							} else {
    								if (c instanceof SplitButtonMenu) {
    									return true;
    								} else {
    									if (c instanceof SplitTextDropDownMenu) {
    										return true;
    									} else {
    										if (c instanceof ToolbarMenuButton) {
    											return true;
    										} else {
    											return false;
    										}
    									}
    								}
    							}
    						}
    					}
    				}
    			}
    		}
    	}
    }

    /**
     * Only buttons accepted by isHovered are affected; rollover is enabled on each call so the
     * model tracks the mouse, then the hover strip is drawn or cleared by the current rollover
     * state.
     */
    public static void hover(Graphics g, JComponent c) {
        if (c instanceof AbstractButton && isHovered(c)) {
            AbstractButton b = (AbstractButton)c;

            b.setRolloverEnabled(true);
            if (b.getModel().isRollover()) {
                paintHover(g, c);
            } else {
                unpaintHover(g, c);
            }
        }
    }

    /**
     * Picks images, colours and positions by component type, with the first matching branch
     * drawing; several branches draw only images and never call super.paint, so no basic text or
     * icon appears for them.
     */
    public void paint(Graphics g, JComponent c) {
        JMenuItem            item;
        JMenu                buttonMenu;
        ButtonModel          model;
        Image                arrow;
        Color                foregroundColor;
        Color                back;
        Dimension            dimension;

        // Setup for anti-alias the text on this menu.
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(
            RenderingHints.KEY_TEXT_ANTIALIASING,
            RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        // The hover strip is painted first, so everything the branches draw lands on top of it.
        hover(g, c);
        AbstractButton b = (AbstractButton)c;

        model = b.getModel();
        b.setRolloverEnabled(true);

        // The parameter c is used as item in the first branch; later branches use the installed
        // menuItem field instead.
        item = (JMenu)c;

        // Reset on every paint so the basic painting always uses the current mouse-over colour
        // from UIManager.
        selectionBackground =
            UIManager.getColor("MenuItem.mouseOverBack");

        if ((item instanceof TopLevelMenu) ||
        	(item instanceof NavigationElement)) {
            // Top-level and navigation menus start from a white background, replaced below by the
            // pressed or hover colour.
            arrow = null;
            back = Color.WHITE;
            boolean doSuperPaint = true;
            // The current-apps menu draws only its arrow; skipping super.paint means no text or
            // basic icon is painted for it.
            if (item instanceof CurrentAppsMenu) {
                doSuperPaint = false;
                arrow = ResourceFactory.makeIcon(
                        "laf/ux3/icons/appsarrow_12x12.png").getImage();
            } else if (item instanceof TopLevelMenu 
					&& "".equals(((TopLevelMenu) item).getDescription())) {
				arrow = ResourceFactory.makeIcon(
                   		"laf/ux3/icons/downarrow_12x12.png").getImage();
			} else {

				// Other top-level and navigation menus draw no arrow here; instead arrowIcon, the
				// icon the basic painting uses for a submenu arrow, is set to point away from the
				// text according to orientation.
				if (item.getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT) {
					arrowIcon = new ImageIcon(ResourceFactory.makeIcon(
                       			"laf/ux3/icons/leftarrow_12x12.png").getImage());
				} else {
					arrowIcon = new ImageIcon(ResourceFactory.makeIcon(
                       			"laf/ux3/icons/rightarrow_12x12.png").getImage());
				}
			}

            // Pressed or selected takes precedence over rollover, so an open menu keeps the border
            // colour while the mouse is over it.
            if (model.isPressed() ||
                model.isSelected() ||
                item.isSelected()) {
                back = Ux3LookAndFeel.getColorProperty("normalborder");
            } else if (model.isRollover()) {
                back = Ux3LookAndFeel.getColorProperty("hover");
            }
            int menuItemHeight = item.getHeight();
            int menuItemWidth = item.getWidth();
            // Guards against a colour property that the look and feel does not define.
            if (back != null) {
                g.setColor(back);
                g.fillRect(0, 0, menuItemWidth, menuItemHeight);
            }
            if (arrow != null) {
                int arrowWidth = arrow.getWidth(null);
                int arrowHeight = arrow.getHeight(null);
                // The arrow sits 15 pixels in from the trailing edge: a 100 pixel wide item with a
                // 12 pixel arrow gives x = 73; right-to-left puts it 15 pixels from the left
                // instead.
                int x = menuItemWidth - arrowWidth - 15;

                if (item.getComponentOrientation() ==
                            ComponentOrientation.RIGHT_TO_LEFT) {
                    x = 15;
                }

                // Items painted without super paint get the arrow at a fixed offset
                if (!doSuperPaint) {
                    // This overrides the orientation-based x, so the current-apps arrow is at x 7
                    // in both orientations.
                    x = 7;
                }
                // Vertical centring, for example a 42 pixel item and 12 pixel arrow give y = 15.
                int y = (int)(.5 * (menuItemHeight - arrowHeight));
                g.drawImage(arrow, x, y, arrowWidth, arrowHeight, null);
            }
            if (doSuperPaint) {
                super.paint(g, item);
            }
        } else if (menuItem instanceof MenuButton) {

            // Menu buttons draw their arrow here and then let super.paint draw text, resizing
            // themselves on each paint to fit the text.
            buttonMenu = (JMenu)menuItem;
            int     width;

            foregroundColor = Color.BLACK;
            // The arrow image is requested with the orientation flag so it can be mirrored for
            // right-to-left; the hover variant replaces it on rollover.
            arrow = ResourceFactory.makeIcon(
                "laf/ux3/icons/listarrow_12x12.png", true,
                !menuItem.getComponentOrientation().isLeftToRight()).getImage();

            if (model.isRollover()) {
                arrow = ResourceFactory.makeIcon(
                    "laf/ux3/icons/listarrow_12x12_hover.png", true,
                    !menuItem.getComponentOrientation().isLeftToRight()).getImage();
            }

            // Split text drop-downs swap the list arrow for the split arrow, again choosing hover
            // or normal by rollover.
            if (menuItem instanceof SplitTextDropDownMenu) {
                if (model.isRollover()) {
                    arrow = ResourceFactory.makeIcon(
                        "laf/ux3/icons/splitarrow_hover_12x12.png", true, 
                        !menuItem.getComponentOrientation().isLeftToRight()).getImage();
                } else {
                    arrow = ResourceFactory.makeIcon(
                        "laf/ux3/icons/splitarrow_12x12.png", true,
                        !menuItem.getComponentOrientation().isLeftToRight()).getImage();
                }
            }
            buttonMenu.setForeground(foregroundColor);

            // Set the width of the button dynamically based on the width
            // of the text.
            dimension = buttonMenu.getPreferredSize();
            // Measures the text with the graphics' current font metrics, so the width follows the
            // font in use when painting.
            width = getLabelWidth(buttonMenu.getText(), g.getFontMetrics());

            boolean paintArrow = 
            	((menuItem instanceof MenuButton) ||
            		(menuItem instanceof SplitDropDownMenu)) ? true : false;
            	
            //do not add arrow image width when this button/menu
            //does not have it
            if (paintArrow) {
                // Width is text width plus 3 pixels padding each side plus 16 for the arrow, for
                // example 50 pixel text gives 72; height keeps the current preferred height.
                dimension.setSize(width + 3 + 3 + 16,
                    buttonMenu.getPreferredSize().getHeight());
            } else {
                dimension.setSize(width + 3 + 3, 
                    buttonMenu.getPreferredSize().getHeight());
            }
            // Stores the computed size as the preferred size, so later layout uses the width
            // measured here rather than getPreferredSize of this delegate.
            buttonMenu.setPreferredSize(dimension);

            if (paintArrow) {            
                // Necessary graphics settings for legibility.
                g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
                            RenderingHints.VALUE_COLOR_RENDER_QUALITY);
                g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
                            RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
                if (!(model.isEnabled())) {
                    // Disabled buttons draw their arrow at 30 percent opacity.
                    g2d.setComposite(AlphaComposite.getInstance(
                            AlphaComposite.SRC_OVER, 0.3f));
                }

                // Place the small arrow according to the component orientation.
                if (menuItem.getComponentOrientation().isLeftToRight()) {
                    // Left-to-right puts the arrow 3 pixels from the right edge, right-to-left 3
                    // pixels from the left; both are 3 pixels from the top.
                    g.drawImage(arrow, buttonMenu.getWidth() - 3 - arrow.getWidth(null), 
                            3, arrow.getWidth(null),
                            arrow.getHeight(null), null);
                } else {
                     g.drawImage(arrow, 3, 3,
                                arrow.getWidth(null),
                                arrow.getHeight(null), null);
                }
                // Restores full opacity so the text painted next is not faded.
                g2d.setComposite(AlphaComposite.getInstance(
                    AlphaComposite.SRC_OVER, 1.0f));                     
            }

            // Rollover shows the azure colour, otherwise black, before super.paint draws the text.
            if (model.isRollover()) {
                g.setColor(Ux3LookAndFeel.getColorProperty("azure"));
            } else {
                g.setColor(Color.BLACK);
            }
            super.paint(g, menuItem);

        //paint SplitToolbarButton buttons ***
        } else if ((menuItem instanceof SplitToolbarButton)&&
                (((SplitToolbarButton)menuItem).isTopLevelMenu())) {

            // Top-level split toolbar buttons draw only a 12 by 12 arrow at the top-left corner;
            // no super.paint call follows.
            if (model.isRollover()) {
                arrow = ResourceFactory.makeIcon(
                    "laf/ux3/icons/splitarrow_hover_12x12.png").getImage();
                g.drawImage(arrow, 0, 0, 12,12,
                        null);
            } else {
                arrow = ResourceFactory.makeIcon(
                    "laf/ux3/icons/splitarrow_12x12.png").getImage();
                g.drawImage(arrow, 0,0, 12,12,
                        null);
            }
        //paint SplitToolbarButtonMenu buttons ***
        }else if ((menuItem instanceof SplitToolbarButtonMenu)&&
                (((SplitToolbarButtonMenu)menuItem).isTopLevelMenu())){

            // Top-level split toolbar button menus draw only their icon, scaled to 16 by 16 and
            // centred plus one pixel: a 20 pixel item with a 16 pixel image gives y = 3.
            arrow = getImage((SplitToolbarButtonMenu)menuItem, model.isRollover());
            int y = (int)(.5 * (menuItem.getHeight() - arrow.getHeight(null))) + 1; 
			g.drawImage(arrow, 0, y, 16, 16, null);
        //paint SplitDropDownMenu buttons ***
        }else if ((menuItem instanceof SplitDropDownMenu)&&
        		(((SplitDropDownMenu)menuItem).isTopLevelMenu())) {

            //hover Images
            if (model.isRollover()) {
                // Top-level split drop-downs draw only a 12 by 12 split arrow at x 0, centred
                // vertically plus one pixel.
                arrow = ResourceFactory.makeIcon(
                    "laf/ux3/icons/splitarrow_12x12_hover.png").getImage();
                int y = (int)(.5 * (menuItem.getHeight() - arrow.getHeight(null))) + 1; 
                g.drawImage(arrow, 0, y, 12,12,
                        null);
            } else {
                arrow = ResourceFactory.makeIcon(
                    "laf/ux3/icons/splitarrow_12x12.png").getImage();
                int y = (int)(.5 * (menuItem.getHeight() - arrow.getHeight(null))) + 1; 
                g.drawImage(arrow, 0, y, 12,12,
                		null);
            }

        //paint IconMenuButton buttons ***
        } else if ((menuItem instanceof IconMenuButton)&&
        		(((IconMenuButton)menuItem).isTopLevelMenu())) {

        	int y;
            // Icon buttons draw the hover or normal icon at its natural size, then an optional
            // list arrow; none of this goes through super.paint.
            Image icon = getImage((IconMenuButton) menuItem, model.isRollover());
        	y = (int)(.5 * (menuItem.getHeight() - icon.getHeight(null))) + 1; 
            boolean hasArrow = hasArrow((IIconId) menuItem);
            if (menuItem.getComponentOrientation().isLeftToRight()) {
                g.drawImage(icon, 0, y, icon.getWidth(null), icon.getHeight(null),
                    null);
            } else if (menuItem instanceof ToolbarMenuButton && hasArrow) {
                g.drawImage(icon, 10, y,
                    icon.getWidth(null), icon.getHeight(null), null);
            } else {
                g.drawImage(icon, 0, y,
                    icon.getWidth(null),
                    icon.getHeight(null), null);
            }

            // Same arrow decision as getPreferredSize, so the 32 pixel width reserved there
            // matches the arrow drawn here at x 16.
            if (hasArrow) {
                //hover Images
                if (model.isRollover()) {
                    arrow = ResourceFactory.makeIcon(
                    	"laf/ux3/icons/listarrow_12x12_hover.png", true,
                    	!menuItem.getComponentOrientation().isLeftToRight()).getImage();
                } else {
                    arrow = ResourceFactory.makeIcon(
                    	"laf/ux3/icons/listarrow_12x12.png", true,
                    	!menuItem.getComponentOrientation().isLeftToRight()).getImage();
                }

                // Handle RTL rendering
        		y = (int)(.5 * (menuItem.getHeight() - arrow.getHeight(null))) + 1; 
                if (menuItem.getComponentOrientation().isLeftToRight()) {
                    g.drawImage(arrow, 16, y, 12,12, null);
                } else {
                    g.drawImage(arrow, -2, y, 12,12, null);
                }
            }
        } else if (menuItem instanceof NavigationMenu) {
            // Navigation menus always use the right arrow, whatever the orientation, and leave the
            // rest to the basic painting.
            arrow = ResourceFactory.makeIcon(
                    "laf/ux3/icons/rightarrow_12x12.png").getImage();
            arrowIcon = new ImageIcon(arrow);
            super.paint(g, menuItem);
        } else {
            // Any other menu gets an arrow pointing away from the text by orientation, then the
            // basic painting draws it with colour set by rollover.
            if (menuItem.getComponentOrientation().isLeftToRight()) {
                arrow = ResourceFactory.makeIcon(
                        "laf/ux3/icons/rightarrow_12x12.png").getImage();
            } else {
                arrow = ResourceFactory.makeIcon(
                        "laf/ux3/icons/leftarrow_12x12.png").getImage();
            }
            arrowIcon = new ImageIcon(arrow);
            if (model.isRollover()) {
                g.setColor(Ux3LookAndFeel.getColorProperty("azure"));
            } else {
                g.setColor(Color.BLACK);
            }
            super.paint(g, menuItem);
        }
    }

    /**
     * Builds an image path from the lowercased icon id: filter buttons use "btn_" images without
     * the orientation flag, others use "icon_" images with it; for example id "Save" in hover
     * gives laf/ux3/icons/icon_save_hover.png.
     */
    protected Image getImage(IIconId button, boolean hover) {
    	JComponent comp = (JComponent) button;
        String id = button.getIconId().toLowerCase();

        if (button instanceof IconFilterButton) {
            if (hover) {
                return ResourceFactory.makeIcon("laf/ux3/icons/btn_" + id + "_hover.png").getImage();
            } else {
                return ResourceFactory.makeIcon("laf/ux3/icons/btn_" + id + ".png").getImage();
            }
        } else {
            if (hover) {
                return ResourceFactory.makeIcon("laf/ux3/icons/icon_" + id +
                            "_hover.png", true,
                    !comp.getComponentOrientation().isLeftToRight()).getImage();
            } else {
                return ResourceFactory.makeIcon("laf/ux3/icons/icon_" + id + ".png", true,
                    !comp.getComponentOrientation().isLeftToRight()).getImage();
            }
        }
    }

    /**
     * Replaces the basic mouse handling with the inner handler below.
     */
    protected MouseInputListener createMouseInputListener(JComponent c) {
        return new WindowsMouseInputHandler();
    }

    protected class WindowsMouseInputHandler extends BasicMenuUI.MouseInputHandler {
        protected WindowsMouseInputHandler() {
        }

        /**
         * The empty body means clicks trigger nothing beyond what press and release do.
         */
        public void mouseClicked(MouseEvent e) {
        }

        /**
         * Top-level menus toggle: a second press on a selected menu clears the whole selection,
         * otherwise the menu bar and menu become the selected path.
         */
        public void mousePressed(MouseEvent e) {
            JMenu menu = (JMenu)menuItem;

            if (!menu.isEnabled()) {
                return;
            }

            MenuSelectionManager manager =
                MenuSelectionManager.defaultManager();

            if (menu.isTopLevelMenu()) {
                if (menu.isSelected()) {
                    manager.clearSelectedPath();
                } else {
                    Container cnt = menu.getParent();

                    // Without a JMenuBar parent no path is set for a top-level menu, so the popup
                    // step below works from whatever path already exists.
                    if ((cnt != null) && (cnt instanceof JMenuBar)) {
                        MenuElement[] me = new MenuElement[2];

                        me[0] = (MenuElement)cnt;
                        me[1] = menu;
                        manager.setSelectedPath(me);
                    }
                }
            }

            MenuElement selectedPath[];

            selectedPath = manager.getSelectedPath();
            // Does nothing when the path is empty or this menu's popup already ends it, so
            // repeated presses do not append the popup twice.
            if ((selectedPath.length > 0) &&
                (selectedPath[selectedPath.length-1] != menu.getPopupMenu())) {

                if (!menu.isTopLevelMenu() &&
                    (menu.getDelay() != 0)) {

                    // Delayed submenus that load dynamically are selected and opened at once and
                    // flagged as opened by a click; other delayed submenus wait for the post
                    // timer.
                    if (menu instanceof DynamicLoadingMenu) {
                        menu.getModel().setSelected(true);
                        appendPath(getPath(), menu.getPopupMenu());
                        ((DynamicLoadingMenu)menu).setIsMouseClick(true);
                    } else {
                        setupPostTimer(menu);
                    }
                } else {
                    // Top-level menus and submenus with zero delay append the popup straight to
                    // the current path.
                    appendPath(selectedPath, menu.getPopupMenu());
                }
            }
        }

        public void mouseReleased(MouseEvent e) { 
            super.mouseReleased(e);
        }

        public void mouseEntered(MouseEvent e) {
            // Disabled menus ignore entry unless the look and feel marks disabled items as
            // navigable.
            JMenu menu = (JMenu)e.getSource();

            if (!menu.isEnabled()
                && !UIManager.getBoolean("MenuItem.disabledAreNavigable")) {
                return;
            }

            MenuSelectionManager manager =
                MenuSelectionManager.defaultManager();

            MenuElement selectedPath[] = manager.getSelectedPath();
            if (!menu.isTopLevelMenu()) {
                // Submenus react only when their popup is not already the last element of the
                // selected path.
                if ((selectedPath.length <= 0 ||
                     selectedPath[selectedPath.length-1] != menu.getPopupMenu())) {
                    if (menu.getDelay() == 0) {
                        appendPath(getPath(), menu.getPopupMenu());
                    } else {
                        if (menu instanceof DynamicLoadingMenu) {

                            // Don't change the selection in this case!
                            // We aren't making a selection, we are
                            // loading a menu dynamically.
                            menu.getModel().setArmed(true);
                        } else {
                            // The selection moves to this menu now, while its popup opens only
                            // when the post timer fires after the delay.
                            manager.setSelectedPath(getPath());
                            setupPostTimer(menu);
                        }
                    }
                }

            } else {
                // Top-level menus only switch on rollover and repaint, which drives the hover
                // drawing in paint.
                if (menu.isRolloverEnabled()) {
                    menu.getModel().setRollover(true);
                    menuItem.repaint();
                }
            }
        }

        public void mouseExited(MouseEvent e) {
            JMenu menu = (JMenu)e.getSource();
            ButtonModel model = menu.getModel();

            // Undoes the arming done in mouseEntered, so dynamic menus stay armed only while the
            // mouse is over them.
            if (menu instanceof DynamicLoadingMenu) {
                menu.getModel().setArmed(false);
            }

            if (menu.isRolloverEnabled()) {
                model.setRollover(false);
                menuItem.repaint();
            }
        }
    }

    /**
     * Sets a selected path one element longer than the given one, for example menu bar and menu
     * plus popup gives three elements; the given array is copied and not changed.
     */
    private static void appendPath(MenuElement[] path, MenuElement elem) {
        MenuElement newPath[] = new MenuElement[path.length+1];
        System.arraycopy(path, 0, newPath, 0, path.length);
        newPath[path.length] = elem;
        MenuSelectionManager.defaultManager().setSelectedPath(newPath);
    }

    /**
     * Width in pixels of the label in the given font metrics; paint uses it to size menu buttons.
     */
    public static int getLabelWidth(String label, FontMetrics fontMetrics) {
        return fontMetrics.stringWidth(label);
    }

    protected void paintText(Graphics g, JMenuItem menuItem, Rectangle textRect,
                             String text) {
        if ((menuItem instanceof TopLevelMenu) &&
            ((TopLevelMenu) menuItem).getDescription().equals("")) {
            textRect = new Rectangle(textRect.x, textRect.y,
                textRect.width, textRect.height);
        }
        // Buttons that can identify their text paint their shortened text instead of the full
        // text.
        if (menuItem instanceof ITextIdentifyableButton) {
            text = ((ITextIdentifyableButton)menuItem).getShortenedText();
        }
        if (menuItem instanceof MenuButton ||
            menuItem instanceof SplitButtonMenu) {
            textRect = new Rectangle(textRect.x, textRect.y,
                textRect.width, textRect.height);
        }
        if (menuItem instanceof ToolbarMenu) {
            // The parent might not be a pop-up menu (e.g. a menu under a
            // JMenuBar), so check before using it as one.
        	int margin = UIUtils.getSmallerMargin();
        	// The margin defaults to UIUtils' smaller margin and comes from the popup's items when
        	// the parent is a pop-up menu.
        	if (menuItem.getParent() instanceof JPopupMenu) {
        		margin = UIUtils.checkItemsInPopup((JPopupMenu)menuItem.getParent());
        	}
        	// Left-to-right text starts at the margin; right-to-left ends at the margin, for
        	// example width 150, text 80 and margin 10 give x = 60.
        	if (isLeftToRight(menuItem)) {
        		textRect = new Rectangle(margin, textRect.y,
        				textRect.width, textRect.height);
        	} else {
        		textRect = new Rectangle(
        				menuItem.getSize().width - textRect.width - margin,
                		textRect.y, textRect.width, textRect.height);
        	}
        }

        ButtonModel model = menuItem.getModel();
        FontMetrics fm = menuItem.getFontMetrics(menuItem.getFont());
        // Underline position of the mnemonic, passed to every draw call below.
        int mnemIndex = menuItem.getDisplayedMnemonicIndex();

        //draw menu item text
        if (!model.isEnabled()){
            // *** paint the text disabled
            if (UIManager.get("MenuItem.disabledForeground") instanceof Color) {
                // The disabled colour comes from UIManager when it is a Color; otherwise the text
                // is drawn twice, a lighter copy and a darker copy offset one pixel up and left.
                g.setColor(UIManager.getColor("MenuItem.disabledForeground"));
                drawStringUnderlineCharAt(menuItem, g, text,  
		                mnemIndex, textRect.x, 
		                textRect.y + fm.getAscent());
            } else {
                g.setColor(menuItem.getBackground().brighter());
                drawStringUnderlineCharAt(menuItem, g, text,  
		                mnemIndex, textRect.x, 
		                textRect.y + fm.getAscent());
                g.setColor(menuItem.getBackground().darker());
                drawStringUnderlineCharAt(menuItem, g, text,  
		                mnemIndex, textRect.x - 1, 
		                textRect.y + fm.getAscent() - 1);
            }
        } else {
            // draw text enabled
            // *** special provision for TopLevelMenus ***
        	if (menuItem instanceof TopLevelMenu) {
        		// Top-level menus ignore textRect and use fixed positions: x 15 left-to-right or
        		// 27 right-to-left, baseline 24 with an empty description, otherwise 10 pixels
        		// above the bottom.
        		g.setColor(Ux3MenuItemUI.NAVIGATION_FOREGROUND_COLOR);
                if (menuItem.getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT) {
                    if (((TopLevelMenu) menuItem).getDescription().equals("")) {
                    	drawStringUnderlineCharAt(menuItem, g, text,  
    		                mnemIndex, TOP_LEVEL_MENU_ITEM_HEIGHT-15, 24);
                    } else {
                    	drawStringUnderlineCharAt(menuItem, g, text,  
    		                mnemIndex, TOP_LEVEL_MENU_ITEM_HEIGHT-15, 
    		                menuItem.getHeight()-10);
                    }
                } else {
                    if (((TopLevelMenu) menuItem).getDescription().equals("")) {
                        drawStringUnderlineCharAt(menuItem, g, text,  
    		                mnemIndex, TOP_LEVEL_MENU_SIDE_BORDER, 24);
                    } else {
                        drawStringUnderlineCharAt(menuItem, g, text,  
    		                mnemIndex,TOP_LEVEL_MENU_SIDE_BORDER, 
    		                menuItem.getHeight()-10);
                    }
                }
        	}
        	else {
        		if ((menuItem instanceof NavigationElement) ||
        			(menuItem instanceof DynamicLoadingMenu)) {
        				// Navigation elements and dynamic loading menus draw at x 10 in
        				// left-to-right, or 5 pixels left of textRect in right-to-left.
        				g.setColor(Ux3MenuItemUI.NAVIGATION_FOREGROUND_COLOR);
                            if (menuItem.getComponentOrientation() == 
        		                    ComponentOrientation. RIGHT_TO_LEFT) {
        			                drawStringUnderlineCharAt(menuItem, g, text,  
        	                			mnemIndex, textRect.x-5, 
        	                			textRect.y + fm.getAscent());
        		            } else {
        			            drawStringUnderlineCharAt(menuItem, g, text,  
        	                			mnemIndex, 10, 
        	                			textRect.y + fm.getAscent());
        		            }
        		} else {
        			// Other menus draw at textRect with the baseline one ascent below its top.
        			drawStringUnderlineCharAt(menuItem, g, text, 
                        mnemIndex, textRect.x, 
                        textRect.y + fm.getAscent());
        		}
        	}
        }
    }

    /**
     * Delegates to the basic helper, which draws s at the baseline x, y and underlines the
     * character at index.
     */
    private void drawStringUnderlineCharAt(JComponent c, Graphics g,String s, int index, int x, int y){
            BasicGraphicsUtils.drawStringUnderlineCharAt(g, s, index, x, y);
    }
}
