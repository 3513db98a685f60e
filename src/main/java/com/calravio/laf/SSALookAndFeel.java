/*
 * Supplies the client's skinned Metal look and feel, whose values come from properties files.
 * loadSkin reads SSA.properties and then a skin's own file over it into one shared static set,
 * which every static getter reads; it also empties the colour cache built from the previous set.
 * Colours are resolved by following entries that name other entries until a "#" value, then
 * decoded and cached per key. The UIDefaults hooks register the SSA delegate classes and fill
 * component defaults from those properties, reading Metal values that super has already put in the
 * table.
 */
package com.calravio.laf;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.UIDefaults;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * The default skin ("SSA") of the client: the Metal look and feel with the SSA delegates. Its
 * colours, fonts and sizes are the skin properties, read from skins/SSA.properties beside this
 * class and then from skins/&lt;skin&gt;.properties, which holds what a skin changes. A colour is
 * written as #rrggbb or as the name of another entry, such as a palette colour.
 */
public class SSALookAndFeel extends MetalLookAndFeel
{
    public static final String NAME = "SSA";

    private static final long serialVersionUID = 1L;

    /**
     * Static, so it is shared by every instance; the last loadSkin replaces it as a whole.
     */
    private static Properties s_properties = new Properties();
    /**
     * Decoded colours by property key; loadSkin clears it because cached colours belong to the
     * previous skin.
     */
    private static final Map<String, Color> s_colors = new HashMap<String, Color>();

    /**
     * Static initialisers run in text order, so this must precede white and copper; otherwise they
     * would be resolved from the empty initial properties and be null.
     */
    static
    {
        loadSkin(NAME);
    }

    public static final Color white = getColorProperty("white");
    public static final Color copper = getColorProperty("copper");

    protected Icon checkBoxIcon;
    protected Icon radioButtonIcon;
    protected Border fieldBorder;
    protected Border emptyBorder;

    public SSALookAndFeel()
    {
        // getName can be overridden, so a subclass with another name loads its own skin over SSA
        // when it is constructed.
        setSkin(getName());
    }

    /**
     * Loads the skin properties of the given skin over those of SSA.
     */
    protected void setSkin(String a_skin)
    {
        loadSkin(a_skin);
    }

    private static synchronized void loadSkin(String a_skin)
    {
        Properties properties = new Properties();
        // SSA is read first and the skin afterwards, so the skin overwrites only the keys it
        // defines; for SSA itself the file is read once.
        readSkin(properties, NAME);
        if (!NAME.equals(a_skin))
        {
            readSkin(properties, a_skin);
        }
        s_properties = properties;
        s_colors.clear();
    }

    private static void readSkin(Properties a_properties, String a_skin)
    {
        // The path is relative to this class's package. A skin without a file is skipped silently,
        // and an I/O error is printed, keeping whatever was loaded before it.
        InputStream in = SSALookAndFeel.class.getResourceAsStream("skins/" + a_skin + ".properties");
        if (in == null)
        {
            return;
        }
        try
        {
            try
            {
                a_properties.load(in);
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public static String getProperty(String a_key)
    {
        String value = s_properties.getProperty(a_key);
        // Values are trimmed, so trailing spaces in a properties file do not reach number or
        // colour parsing.
        return value == null ? null : value.trim();
    }

    /**
     * The property a_key; if the skin has none, the property named by a_default, else a_default
     * itself.
     */
    public static String getProperty(String a_key, String a_default)
    {
        // Example: getProperty("FontName", "Dialog") returns FontName if present, else the value
        // of a key named "Dialog", else "Dialog" itself.
        String value = getProperty(a_key);
        if (value == null)
        {
            value = getProperty(a_default);
        }
        return value == null ? a_default : value;
    }

    public static int getIntProperty(String a_key, int a_default)
    {
        String value = getProperty(a_key);
        // A value that is not an integer throws NumberFormatException instead of falling back to
        // a_default.
        return value == null ? a_default : Integer.parseInt(value);
    }

    public static float getFloatProperty(String a_key)
    {
        String value = getProperty(a_key);
        // With no entry the factor is 1; an unparsable value throws NumberFormatException.
        return value == null ? 1f : Float.parseFloat(value);
    }

    /**
     * The colour of a_key, or null when the skin has none.
     */
    public static synchronized Color getColorProperty(String a_key)
    {
        Color color = s_colors.get(a_key);
        if (color == null)
        {
            String value = getProperty(a_key);
            // a value that is no colour names another entry
            for (int i = 0; value != null && !value.startsWith("#") && i < 8; i++)
            {
                value = getProperty(value);
            }
            if (value == null || !value.startsWith("#"))
            {
                // Unresolved keys are not cached, so each call looks them up again.
                return null;
            }
            // ColorUIResource marks the value as a look-and-feel default, which Swing replaces on
            // a later look-and-feel change. A malformed "#" value makes Color.decode throw
            // NumberFormatException.
            color = new ColorUIResource(Color.decode(value));
            s_colors.put(a_key, color);
        }
        return color;
    }

    public static Color getERPHomeBackground()
    {
        return getColorProperty("ERPHome.backgroundColor");
    }

    public String getName()
    {
        return NAME;
    }

    public String getID()
    {
        return NAME;
    }

    public String getDescription()
    {
        return "SSA look and feel";
    }

    protected IIconFactory getIconFactory()
    {
        return new SSAIconFactory();
    }

    protected SSATextFieldUI.SSATextFieldBorder createFieldBorder()
    {
        return new SSATextFieldUI.SSATextFieldBorder();
    }

    protected void initSystemColorDefaults(UIDefaults table)
    {
        super.initSystemColorDefaults(table);
        // Added next to Metal's system colours; it is null when the skin defines no such colour.
        table.put("gridHighlight", getColorProperty("gridHighlight"));
    }

    protected void initClassDefaults(UIDefaults table)
    {
        // Runs after Metal's defaults, so these delegate class names replace Metal's for the same
        // UI class ids. The array alternates key and value for putDefaults.
        super.initClassDefaults(table);
        String pkg = "com.calravio.laf.";
        Object[] classes = {
            "ButtonUI", pkg + "SSAButtonUI",
            "ButtonContainerButtonUI", pkg + "InforButtonContainerButtonUI",
            "CheckBoxUI", pkg + "SSACheckBoxUI",
            "ComboBoxUI", pkg + "SSAComboBoxUI",
            "InternalFrameUI", pkg + "SSAInternalFrameUI",
            "LabelUI", pkg + "SSALabelUI",
            "MenuBarUI", pkg + "SSAMenuBarUI",
            "MenuItemUI", pkg + "SSAMenuItemUI",
            "MenuUI", pkg + "SSAMenuUI",
            "PanelUI", pkg + "SSAPanelUI",
            "PasswordFieldUI", pkg + "SSAPasswordFieldUI",
            "PopupMenuUI", pkg + "SSAPopupMenuUI",
            "RadioButtonMenuItemUI", pkg + "SSARadioButtonMenuItemUI",
            "RadioButtonUI", pkg + "SSARadioButtonUI",
            "ScrollBarUI", pkg + "SSAScrollBarUI",
            "SeparatorUI", pkg + "SSASeparatorUI",
            "TabbedPaneUI", pkg + "SSATabbedPaneUI",
            "TextFieldUI", pkg + "SSATextFieldUI",
            "ToggleButtonUI", pkg + "SSAToggleButtonUI",
            "ToolBarSeparatorUI", pkg + "SSAToolBarSeparatorUI",
            "ToolBarUI", pkg + "SSAToolBarUI",
            "TreeUI", pkg + "SSATreeUI",
        };
        table.putDefaults(classes);
    }

    protected void initComponentDefaults(UIDefaults table)
    {
        super.initComponentDefaults(table);
        IIconFactory iconFactory = getIconFactory();
        // The icons and borders are kept in protected fields for subclasses, and getIconFactory
        // and createFieldBorder are the hooks that change them.
        checkBoxIcon = iconFactory.getCheckBoxIcon();
        radioButtonIcon = iconFactory.getRadioButtonIcon();
        fieldBorder = createFieldBorder();
        emptyBorder = new BorderUIResource.EmptyBorderUIResource(0, 0, 0, 0);

        // The same font name and size feed all three fonts: size 12 gives bold 12 and WebtopLabel
        // bold 14.
        String fontName = getProperty("FontName", "Dialog");
        int size = getIntProperty("FontSize", 12);
        Font bold = new FontUIResource(fontName, Font.BOLD, size);
        // The table.get calls read Metal's values, which exist only because
        // super.initComponentDefaults ran first. A colour the skin lacks is null in this array.
        Object[] defaults = {
            "CheckBox.icon", checkBoxIcon,
            "RadioButton.icon", radioButtonIcon,
            // SSACheckBoxIcon draws its box and check mark in the radio button's colours
            "CheckBox.shadow", table.get("RadioButton.shadow"),
            "CheckBox.highlight", table.get("RadioButton.highlight"),
            "CheckBox.darkShadow", table.get("RadioButton.darkShadow"),
            "CheckBox.disabledBackground", table.get("control"),
            "TextField.border", fieldBorder,
            "PasswordField.border", fieldBorder,
            "FormattedTextField.border", fieldBorder,
            "NoFocusButton.border", emptyBorder,
            "Button.dashedRectGapX", Integer.valueOf(2),
            "Button.dashedRectGapY", Integer.valueOf(2),
            "Button.dashedRectGapWidth", Integer.valueOf(4),
            "Button.dashedRectGapHeight", Integer.valueOf(4),

            "Label.fontBold", bold,
            "GroupBarGroup.font", bold,
            "WebtopLabel.font", new FontUIResource(fontName, Font.BOLD, size + 2),

            "Button.mouseOverColor", getColorProperty("Button.mouseOverColor"),
            "ToolbarButton.background", getColorProperty("Button.backgroundColor"),
            "ToolbarButton.foreground", getColorProperty("Button.foregroundColor"),
            "ContainerTitleBar.background", getColorProperty("ContainerTitleBar.background"),
            "ContainerTitleBar.foreground", getColorProperty("ContainerTitleBar.foreground"),
            "XTabPanel.background", getColorProperty("XTabPanel.backgroundColor"),
            "GroupBarGroup.background", getColorProperty("GroupBarGroup.background"),
            "GroupBarGroup.foreground", getColorProperty("GroupBarGroup.foreground"),
            "GridHeader.background", getColorProperty("GridHeader.backgroundColor"),
            "GridHeader.foreground", getColorProperty("GridHeader.foreground"),
            "HeaderPanel.background", getColorProperty("HeaderPanel.background"),
            "Footer.background", getColorProperty("Footer.background"),
            "Footer.foreground", getColorProperty("Footer.foreground"),
            "WebtopLabel.background", getColorProperty("ContainerTitleBar.background"),
            "WebtopLabel.foreground", getColorProperty("ContainerTitleBar.foreground"),
            "SessionLabel.foreground", getColorProperty("SessionLabel.foreground"),
            "MainMenuBar.background", getColorProperty("MainMenuBar.backgroundColor"),
            "MainMenuBar.foreground", getColorProperty("MainMenuBar.foregroundColor"),
            "XGrid.mouseOver", getColorProperty("XGrid.mouseOver"),
            "XGrid.mouseOverForeground", getColorProperty("XGrid.mouseOverForeground"),
        };
        table.putDefaults(defaults);
    }
}
