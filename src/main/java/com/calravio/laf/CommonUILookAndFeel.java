/*
 * Defines the CommonUI look and feel on top of SSALookAndFeel. Construction reads the skin's font
 * size and font name into three static fonts. The init methods then fill the Swing UIDefaults
 * table: initClassDefaults maps component UI IDs to renderer classes in this package, and Swing
 * builds those through their static createUI methods. initComponentDefaults and
 * initSystemColorDefaults add fonts, borders, icons and colors taken from the skin's color
 * properties. The fonts are static and shared, so constructing another instance replaces them, and
 * they must exist before initComponentDefaults copies them into the table.
 */
package com.calravio.laf;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.LookAndFeel;
import javax.swing.UIDefaults;
import javax.swing.border.Border;
import javax.swing.plaf.FontUIResource;


public class CommonUILookAndFeel extends SSALookAndFeel
{
    public static final String NAME = "CommonUI";
    /**
     * Rebuilt by every setSkin call; because they are static they hold whatever the most recently
     * constructed instance loaded, and initComponentDefaults stores them under many font keys.
     */
    public static FontUIResource arial;
    public static FontUIResource arialBold;
    public static FontUIResource arial12Bold;

	private static final long serialVersionUID = 1L;

    /**
     * Loads the skin named by getName, which is "CommonUI", so the static fonts exist before the
     * defaults table is filled.
     */
    public CommonUILookAndFeel()
    {
        setSkin(getName());
    }

    protected void setSkin(String skin)
    {
        super.setSkin(skin);
        // The skin's FontSize and FontName properties choose the size and family, with 11 and a
        // fallback font name passed as the default arguments of the lookups.
        int size = getIntProperty("FontSize", 11);
        String fontName = getProperty("FontName", "Arial");
        System.getProperty("os.name").toLowerCase();

        // Wrapping in FontUIResource marks these as look-and-feel values, which Swing replaces on
        // a later look-and-feel switch instead of treating them as fonts set by the application.
        arial = new FontUIResource(new Font(fontName, Font.PLAIN, size));
        arialBold = new FontUIResource(new Font(fontName, Font.BOLD, size));
        // Adds 12 to the configured size, so the fallback size of 11 gives a 23-point bold font,
        // used for internal frame titles, dialogs and WebtopLabel.
        arial12Bold = new FontUIResource(new Font(fontName, Font.BOLD, size + 12)); // set font based on prefered size
    }

    public String getDescription()
    {
        return "CommonUI look and feel";
    }

    public String getID() {
        return NAME;
    }

    public String getName() {
        return NAME;
    }

    /**
     * Super runs first, so the XGrid.mouseOver entry put afterwards replaces any value the
     * superclass stored under that key.
     */
    protected void initSystemColorDefaults(UIDefaults table)
    {
        super.initSystemColorDefaults(table);
        table.put("XGrid.mouseOver",
        	getColorProperty("XGrid.mouseOver"));
     }

    /**
     * Each pair maps a UI class ID to a class name; when a component asks for its UI, Swing loads
     * the named class and calls its static createUI. Several IDs share one class, for example all
     * three menu item IDs use CommonUIMenuItemUI.
     */
    protected void initClassDefaults(UIDefaults table)
    {
        super.initClassDefaults(table);

        String pkg = "com.calravio.laf.";
        Object[] classes = {
            "PanelUI", pkg + "CommonUIPanelUI",
            "MenuUI", pkg + "CommonUIMenuUI",
            "PopupMenuUI", pkg + "CommonUIPopupMenuUI",
            "ButtonUI", pkg + "CommonUIButtonUI",
            "MenuItemUI", pkg + "CommonUIMenuItemUI",
            "RadioButtonMenuItemUI", pkg + "CommonUIMenuItemUI",
            "CheckBoxMenuItemUI", pkg + "CommonUIMenuItemUI",
            "CurrentAppsItemUI", pkg + "CommonUICurrentAppsItemUI",
            "ButtonContainerButtonUI", pkg + "CommonUIButtonUI",
            "TabbedPaneUI", pkg + "CommonUITabbedPaneUI",
            "ScrollBarUI", pkg + "CommonUIScrollBarUI",
            "ComboBoxUI", pkg + "CommonUIComboBoxUI",
            "CheckBoxUI", pkg + "CommonUICheckBoxUI",
            "RadioButtonUI", pkg + "CommonUIRadioButtonUI",
            "InternalFrameUI", pkg + "CommonUIInternalFrameUI",
            "MenuBarUI", pkg + "CommonUIMenuBarUI",
            "SplitPaneUI", pkg + "CommonUISplitPaneUI",
            "SplitButtonMenuUI", pkg + "CommonUISplitButtonUI",
            "SplitDropDownMenuUI", pkg + "CommonUISplitDropDownMenuUI",
            "IconMenuButtonUI", pkg + "CommonUIIconMenuButtonUI",
            "LabelUI", pkg + "CommonUILabelUI",
            "IconFilterButtonUI", pkg + "CommonUIIconFilterButtonUI",
            "TextFieldUI", pkg + "CommonUITextFieldUI",
            "TextPaneUI", pkg + "CommonUITextPaneUI",
        };
        table.putDefaults(classes);
    }


    /**
     * One border per look-and-feel instance, shared by the button, toolbar button and button
     * container entries of the defaults table.
     */
    Border buttonBorderCommonUI = new CommonUIButtonUI.CommonUIButtonBorder();
        
    /**
     * These overrides supply CommonUI-specific objects, returning a fresh CommonUITextFieldBorder
     * or CommonUIIconFactory on each call.
     */
    protected SSATextFieldUI.SSATextFieldBorder createFieldBorder()
    {
        return new CommonUITextFieldBorder();
    }
    protected IIconFactory getIconFactory()
    {
        return new CommonUIIconFactory();
    }
    protected void initComponentDefaults(UIDefaults table)
    {
        // Super runs first, so every key listed below replaces the superclass value; the
        // single-pixel menu border uses the skin's main menu bar color.
        super.initComponentDefaults(table);
        Border mainMenuBorder = BorderFactory.createLineBorder(getColorProperty("MainMenuBar.borderColor"));
        
        // Flat list in which even indexes are keys and odd indexes their values; checkBoxIcon,
        // radioButtonIcon, emptyBorder and fieldBorder are not declared in this class.
        Object[] defaults = {
            "Button.border", buttonBorderCommonUI,
            "Button.font", arial,
            "Button.foreground",getColorProperty("Button.foregroundColor"),
            "Button.borderColor", getColorProperty("Button.borderColor"),
            "ToolbarButton.border", buttonBorderCommonUI,
            "ButtonContainerButtonUI", buttonBorderCommonUI,
            "ToolbarButton.font", arial,
            "ToolbarButton.background",getColorProperty("Button.backgroundColor"),
            "ToolbarButton.foreground", getColorProperty("Button.foregroundColor"),
            "ToolbarButton.borderColor", getColorProperty("Button.borderColor"),
            "ToolbarButton.border", buttonBorderCommonUI,
            
            "Filter.Top", getColorProperty("Filter.Top"),
            "Filter.Bottom", getColorProperty("Filter.Bottom"),
            "XTabPanel.background", getColorProperty("XTabPanel.backgroundColor"),
            "TabbedPane.highlight", getColorProperty("TabbedPane.borderColor"),
            "TabbedPane.darkShadow", getColorProperty("TabbedPane.borderColor"),
          
            "MainMenuBar.border", mainMenuBorder,
            "MainMenuBar.borderColor", getColorProperty("MainMenuBar.borderColor"),

            "SessionLabel.background", getColorProperty("SessionLabel.backgroundBackgroundColor"),
            "MenuItem.checkIcon", new UIDefaults.ProxyLazyValue(
                "javax.swing.plaf.basic.BasicIconFactory", "getCheckBoxMenuItemIcon"),
            "CheckBox.icon", checkBoxIcon,
            "CheckBox.font", arial,
            "RadioButton.icon", radioButtonIcon,
            "RadioButton.font", arial,
            "NoFocusButton.border", emptyBorder,
            "ComboBox.font", arial,
            "ComboBox.border", fieldBorder,
            "GroupBarGroup.font", arialBold,
            "InternalFrame.titleFont", arial12Bold,
            "InternalFrame.closeIcon", LookAndFeel.makeIcon(this.getClass(),
                               "icons/commonui/icon_close_enabled.png"),
            "Label.font", arial,
            "Label.fontBold", arialBold,
            "MenuBar.font", arial,
            "MenuItem.font", arial,
            "MenuItem.acceleratorFont", arial,
            "CheckBoxMenuItem.font", arial,
            "Menu.font", arial,
            "RadioButtonMenuItem.font", arial,
            "TabbedPane.font", arial,
            "TextField.font", arial,
            "TextArea.font", arial,
            "TextPane.font", arial,
            "FormattedTextField.border", fieldBorder,
            "FormattedTextField.font", arial,
            "PasswordField.font", arial,
            "TitledBorder.font", arialBold,
            "ToggleButton.font", arial,
            "ToolTip.font", arial,
            "List.font", arial,
            "Tree.font", arial,
            "EditorPane.font", arial,

            "WebtopLabel.font", arial12Bold,
            
            "MenuItem.mouseOverBack", getColorProperty("MenuItem.mouseOverBackColor"),
            "MenuItem.fontDisable", getColorProperty("MenuItem.fontDisableColor"),
            "Menu.separator", getColorProperty("Menu.separatorColor"),
            "Popup.background", getColorProperty("Popup.backgroundColor"),
            "Popup.border", getColorProperty("Popup.borderColor"),

            "Divider.fore", getColorProperty("Divider.foreColor"),
            "Divider.back", getColorProperty("Divider.backColor"),

            "TopLevelMenu.top", getColorProperty("TopMenu.topColor"),
            "TopLevelMenu.bottom", getColorProperty("TopMenu.bottomColor"),
            "TopLevelMenu.line", getColorProperty("TopMenu.lineColor"),

            "LightScrollPane.border", getColorProperty("LightScrollPane.borderColor"),
            "Dialog.font", arial12Bold,
            "Dialog.sideBorder", getColorProperty("Dialog.sideBorderColor"),
        };
        // Puts pairs in order, so a key listed twice, like ToolbarButton.border, keeps its last
        // value; the array must have even length or the i+1 read runs past the end. The
        // ProxyLazyValue and makeIcon entries build their icons only when first looked up, the
        // close icon resolved relative to the runtime class of this look and feel.
        for(int i=0;i<defaults.length;i+=2)
        {
            table.put(defaults[i], defaults[i+1]);
        }
    }
}
