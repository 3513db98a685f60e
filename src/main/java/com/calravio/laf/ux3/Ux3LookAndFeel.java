/*
 * Defines the Ux3 look and feel on top of SSALookAndFeel. The constructor loads the Ux3 skin,
 * which also builds the shared static fonts. The init methods then register the Ux3 delegate
 * classes and component defaults in the UIDefaults table. initComponentDefaults reads the fonts
 * that setSkin writes, so the skin must be set before the defaults are built, and each new
 * instance replaces the fonts for every reader. Colors, integers and strings come from the
 * inherited property lookups, keyed by names such as "azure".
 */
package com.calravio.laf.ux3;

import com.calravio.laf.IIconFactory;
import com.calravio.laf.SSALookAndFeel;
import com.calravio.laf.SSATextFieldUI;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.UIDefaults;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.FontUIResource;


/**
 * This class bridges the Swing Look and Feel mechanism with what our laf
 * needs.
 */
public class Ux3LookAndFeel extends SSALookAndFeel {
	public static final String NAME = "Ux3";
	
	/**
	 * Plain font at the configured size, used by most of the font keys in initComponentDefaults.
	 */
	public static FontUIResource arial;
    public static FontUIResource arialBold;
    /**
     * Bold and 12 points larger than the base size: with the default of 11 this is 23 points. It
     * is used for internal frame titles, WebtopLabel and Dialog.
     */
    public static FontUIResource arial12Bold;
    
    private static final long serialVersionUID = 1L; 
 
    public Ux3LookAndFeel()
    {
    	// getName returns "Ux3", so the skin of that name is loaded, and the override of setSkin
    	// below builds the fonts as part of it.
    	setSkin(getName());
    }
    
    protected void setSkin(String skinName)
    {
        super.setSkin(skinName);
    
        // FontSize falls back to 11 and FontName to Arial when the skin does not define them.
        int size = getIntProperty("FontSize", 11);
        String fontName = getProperty("FontName", "Arial");
        
        System.getProperty("os.name").toLowerCase();

		// Wrapping the fonts in FontUIResource marks them as look-and-feel values, which Swing may
		// replace when the look and feel changes, unlike fonts set by application code.
		arial = new FontUIResource(new Font(fontName, Font.PLAIN, size));
		arialBold = new FontUIResource(new Font(fontName, Font.BOLD, size));
		arial12Bold = new FontUIResource(new Font(fontName, Font.BOLD, size + 12));
    }    
    
    public String getDescription() {
		return "Ux3";
	}

    
	public String getID() {
		return "Ux3";
	}

	
	public String getName() 
	{
		return "Ux3";
	}

	protected void initSystemColorDefaults(UIDefaults table)
	{
		super.initSystemColorDefaults(table);
		// Adds the grid hover color next to the inherited system colors, so delegates can read it
		// from UIManager.
		table.put("XGrid.mouseOver", getColorProperty("XGrid.mouseOver"));
	}
	
	
	protected void initClassDefaults(UIDefaults table) 
	{
		super.initClassDefaults(table);
		final String pkg = "com.calravio.laf.ux3.";

		// Pairs of a UI class ID and a delegate class name. For each component Swing looks up its
		// getUIClassID here and calls the static createUI of the named class. Several IDs share
		// one delegate; for example, all three menu item kinds use Ux3MenuItemUI.
		Object[] defaults = {
			"PanelUI", pkg + "Ux3PanelUI",
			"MenuUI", pkg + "Ux3MenuUI",
			"PopupMenuUI", pkg + "Ux3PopupMenuUI",
			"ButtonUI", pkg + "Ux3ButtonUI",
			"MenuItemUI", pkg + "Ux3MenuItemUI",
			"RadioButtonMenuItemUI", pkg + "Ux3MenuItemUI",
			"CheckBoxMenuItemUI", pkg + "Ux3MenuItemUI",
			"CurrentAppsItemUI", pkg + "Ux3CurrentAppsItemUI",
			"ButtonContainerButtonUI", pkg +"Ux3ButtonUI",
			"TabbedPaneUI", pkg + "Ux3TabbedPaneUI", 
			"ScrollBarUI", pkg + "Ux3ScrollBarUI", 
			"ComboBoxUI", pkg + "Ux3ComboBoxUI", 
			"ListUI", pkg + "Ux3ListUI", 
			"CheckBoxUI", pkg + "Ux3CheckBoxUI",
			"RadioButtonUI", pkg + "Ux3RadioButtonUI",
			"InternalFrameUI", pkg + "Ux3InternalFrameUI", 
			"MenuBarUI", pkg + "Ux3MenuBarUI", 
			"SeparatorUI", pkg + "Ux3SeparatorUI",
            "SplitPaneUI", pkg + "Ux3SplitPaneUI",
            "SplitButtonMenuUI", pkg + "Ux3SplitButtonUI", 
            "SplitDropDownMenuUI", pkg + "Ux3SplitDropDownMenuUI",
            "IconMenuButtonUI", pkg + "Ux3IconMenuButtonUI",
            "LabelUI", pkg + "Ux3LabelUI",
            "IconFilterButtonUI", pkg + "Ux3IconFilterButtonUI",
            "TextFieldUI", pkg + "Ux3TextFieldUI",
            "TextPaneUI", pkg + "Ux3TextPaneUI",
            "TextAreaUI", pkg + "Ux3TextAreaUI",
            "ToolTipUI", pkg + "Ux3ToolTipUI",
            "NavPanelButtonUI", pkg + "Ux3NavPanelButtonUI",            
			"SpinnerUI", pkg + "Ux3SpinnerUI",
		};
		
		// Entries the superclass registered under the same IDs are replaced by the Ux3 delegates.
		table.putDefaults(defaults);
	}
	
	protected SSATextFieldUI.SSATextFieldBorder createFieldBorder()
	{
		// Builds a new Ux3TextFieldBorder on each call; initComponentDefaults calls it directly
		// for Spinner.border.
		return new Ux3TextFieldBorder();
	}

	protected IIconFactory getIconFactory()
	{
		// Returns a new Ux3 icon factory on each call.
		return new Ux3IconFactory();
	}

	protected void initComponentDefaults(UIDefaults table) 
    {
        super.initComponentDefaults(table);

        Border mainMenuBorder = BorderFactory.createLineBorder(getColorProperty("MainMenuBar.borderColor"));
        
		Border outside = BorderFactory.createLineBorder(getColorProperty("ToolTip.borderBorder"));
        Border inside = BorderFactory.createEmptyBorder(8, 8, 8, 8);
        // Tooltips get a one-pixel line in the ToolTip.borderBorder color around 8 pixels of empty
        // space on every side.
        Border tooltipBorder = new CompoundBorder(outside, inside);
        
		// Flat key and value array: even indexes hold keys and odd indexes hold their values.
		// Pairs must stay aligned, because the loop below reads index i+1 for every even i.
		// checkBoxIcon, radioButtonIcon, emptyBorder and fieldBorder are inherited values.
		Object[] defaults = {
        	"Button.border", null, 
            "Button.font", arial,
        	"Button.foreground", getColorProperty("Button.foregroundColor"),
        	"Button.borderColor", getColorProperty("Button.borderColor"),
			"ToolbarButton.border", null,
			"ButtonContainerButtonUI", null,
			"ToolbarButton.font", arial,
			"ToolbarButton.background", getColorProperty("Button.backgroundColor"),
			"ToolbarButton.foreground", getColorProperty("Button.foregroundColor"),
			"ToolbarButton.borderColor", getColorProperty("Button.borderColor"),
			"ToolbarButton.border", null,
			"TabbedPane.selected", getColorProperty("white"), 
			"TabbedPane.shadow", getColorProperty("white"), 
			"TabbedPane.darkShadow", getColorProperty("azure"), 
			"TabbedPane.highlight", getColorProperty("white"), 
			"MainMenuBar.border",  mainMenuBorder,
			"MainMenuBar.borderColor", getColorProperty("MainMenuBar.borderColor"), 
        	"MenuItem.checkIcon", new UIDefaults.ProxyLazyValue("javax.swing.plaf.basic.BasicIconFactory", "getCheckBoxMenuItemIcon"),
            "CheckBox.icon", checkBoxIcon,
            "CheckBox.font", arial,
			"RadioButton.icon", radioButtonIcon,
			"RadioButton.font", arial,
            "NoFocusButton.border", emptyBorder,
            "ComboBox.font", arial,
			"ComboBox.border", fieldBorder,
			"GroupBarGroup.font", arialBold,
			"InternalFrame.titleFont", arial12Bold,
			"InternalFrame.closeIcon", LookAndFeel.makeIcon(getClass(), "icons/commonui/icon_close_enabled.png"),
            "Label.font", arial,
        	"Label.fontBold", arialBold,
            "MenuBar.font", arial,
            "MenuItem.font", arial,
            "MenuItem.acceleratorFont", arial,
            "CheckBoxMenuItem.font", arial,
            "Menu.font", arial,
            "RadioButtonMenuItem.font", arial,
            "Spinner.border", createFieldBorder(),
            "TabbedPane.font", arial,
            "TextField.font", arial,
            "TextArea.border", fieldBorder,
            "TextArea.font", arial,
            "TextPane.border", fieldBorder,
            "TextPane.font", arial,
			"FormattedTextField.border", fieldBorder,
            "FormattedTextField.font", arial,
            "PasswordField.font", arial,
            "TitledBorder.font", arialBold,
            "ToggleButton.font", arial,
            "ToolTip.font", arial,
        	"ToolTip.background", getColorProperty("white"),
        	"ToolTip.foreground", getColorProperty("ToolTip.foregroundColor"),
        	"ToolTip.border", tooltipBorder,
            "List.font", arial,
            "Tree.font", arial,
        	"Tree.selectionBorderColor", getColorProperty("Tree.selectionBorderColor"),
        	"Tree.selectionBackground", getColorProperty("Tree.selectionBackground"),
        	"Tree.selectionForeground", getColorProperty("Tree.selectionForeground"),
            "EditorPane.font", arial,
            "WebtopLabel.font", arial12Bold,
        	
//        	 Background colors and border colors
            "ComboBox.selectionBackground", getColorProperty("listselected"), 
            "ComboBox.selectionForeground", getColorProperty("white"),
           	"List.selectionBackground", getColorProperty("listselected"),
           	"List.selectionForeground", getColorProperty("white"),
           	"MenuItem.mouseOverBack", getColorProperty("MenuItem.mouseOverBackColor"),
           	"MenuItem.fontDisable", getColorProperty("MenuItem.fontDisableColor"),
			"Menu.separator", getColorProperty("Menu.separatorColor"), 

           	"TextField.foreground", getColorProperty("TextField.foregroundColor"),
           	"FormattedTextField.foreground", getColorProperty("FormattedTextField.foregroundColor"),
           	"PasswordField.foreground", getColorProperty("PasswordField.foregroundColor"),
 
           	"ComboBox.foreground", getColorProperty("ComboBox.foregroundColor"),
           	"ComboBox.disabledForeground", getColorProperty("disabledtext"), 
            "LightScrollPane.border", getColorProperty("LightScrollPane.borderColor"),            
            "ScrollPane.border", new BorderUIResource.LineBorderUIResource(getColorProperty("ScrollPane.borderColor"), getIntProperty("ScrollPane.borderThickness", 0)),

            "Dialog.font", arial12Bold,	
        };

        // Each pair is applied with put, in order. UIDefaults.put with a null value removes the
        // key, so entries such as Button.border end up absent rather than keeping an inherited
        // value.
        for (int i = 0; i < defaults.length; i = i + 2) 
        {
            // The cast throws ClassCastException if a key slot holds anything other than a String.
            table.put((String) defaults[i], defaults[i+1]);
        }
    }
	
	/**
	 * Disabled components show the very icon they show when enabled, with no greyed copy derived
	 * from it.
	 */
	public Icon getDisabledIcon(JComponent component, Icon icon) {
		return icon;
	}
}
