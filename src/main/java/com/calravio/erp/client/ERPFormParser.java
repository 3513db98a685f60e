/*
 * Builds a DefaultERPForm and its Swing widgets from the XML a startup Session carries, and
 * separately fills a form's MenuHandler from menu XML. parseForm takes the MODEL and LAYOUT
 * children of the form element and of the optional search element, registers each model ITEM as a
 * column, and only then parses layouts, the search layout before the main one. Layout children go
 * to the menu bar, button bar, view and search toolbar parsers. Views become page groups built by
 * parseWidgets, parseGrid and createContainer, or tabs when several PAGE elements exist. All
 * methods are static and keep no state; results go to the form, its data source or its menu
 * handler.
 */
package com.calravio.erp.client;

import com.calravio.laf.ux3.Ux3LookAndFeel;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.CommandType;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.SessionDragHandler;
import com.calravio.webtop.client.TableLayout;
import com.calravio.webtop.client.TableLayoutFactory;
import com.calravio.webtop.client.communication.Tracer;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.client.widgets.DropDownListButton;
import com.calravio.webtop.client.widgets.LightScrollPane;
import com.calravio.webtop.client.widgets.MGrid2;
import com.calravio.webtop.client.widgets.SessionLabel;
import com.calravio.webtop.client.widgets.SplitPane;
import com.calravio.webtop.client.widgets.XButton;
import com.calravio.webtop.client.widgets.XCheckBox;
import com.calravio.webtop.client.widgets.XDashBoardButton;
import com.calravio.webtop.client.widgets.XEdit;
import com.calravio.webtop.client.widgets.XGrid;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.client.widgets.XImage;
import com.calravio.webtop.client.widgets.XLabel;
import com.calravio.webtop.client.widgets.XListItem;
import com.calravio.webtop.client.widgets.XRadioButton;
import com.calravio.webtop.client.widgets.XRadioGroup;
import com.calravio.webtop.client.widgets.XTab;
import com.calravio.webtop.client.widgets.XWidget;
import com.calravio.webtop.client.xml.XMLElement;
import com.calravio.webtop.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Only static methods and one nested panel type live here, so nothing is shared between calls
 * except the form, session and XML elements that callers pass in; two forms can be parsed one
 * after another without any reset.
 */
public class ERPFormParser
{
    /**
     * Parses a form that is not customizable: the form is constructed with customizable false and
     * the CDF customize command is left as the data source created it.
     */
    public static DefaultERPForm parseForm(Backend backend, String formCode, Session m_startupSession)
    {
        return parseForm(backend, formCode, m_startupSession, false);
    }

    /**
     * Returns null when the session holds no form element, throws RuntimeException when MODEL or
     * LAYOUT is missing, and otherwise returns the filled form. The form is constructed before
     * those checks, so a failure leaves a partly built form that no caller receives. Duplicate
     * MODEL or LAYOUT children are not rejected: each later match replaces the earlier one, so
     * only the last of each kind is parsed.
     */
    public static DefaultERPForm parseForm(Backend backend, String formCode, Session m_startupSession,
            boolean customizable)
    {
        DefaultERPForm form = null;
        XMLElement erpFormElement = m_startupSession.getErpFormElement();
        // A session without a form element yields null here, before any form object is created.
        if (erpFormElement == null)
        {
            return null;
        }
        form = new DefaultERPForm(backend, formCode, m_startupSession, customizable, true);

        // The session title wins over the TITLE attribute; with neither, the default passed to
        // getAttribute makes the title the empty string rather than null.
        if (m_startupSession.hasTitle())
        {
            form.setTitle(m_startupSession.getTitle());
        }
        else
        {
            form.setTitle((String) erpFormElement.getAttribute("TITLE", ""));
        }

        XMLElement smodelElement = null, slayoutElement = null; // the search
        // panel children
        XMLElement modelElement = null, layoutElement = null; // the main
        // panel children

        // handle search panel
        XMLElement searchElement = m_startupSession.getSearchElement();
        // The search element is optional. When it is null or has no children, smodelElement and
        // slayoutElement stay null and the search model and search layout steps below are skipped.
        if (searchElement != null)
        {
            List searchElementsAndProperties = searchElement.getChildren();
            if (searchElementsAndProperties != null)
            {
                for (Iterator iterator = searchElementsAndProperties.iterator(); iterator.hasNext();)
                {
                    XMLElement element = (XMLElement) iterator.next();
                    // Tag names match here ignoring case, so model, Model and MODEL are all taken;
                    // any other child is ignored.
                    if ("MODEL".equalsIgnoreCase(element.getName()))
                        smodelElement = element; // set smodel child name so
                                                 // that later on we can
                                                 // access its data.

                    else if ("LAYOUT".equalsIgnoreCase(element.getName()))
                        slayoutElement = element; // set slayout child name so
                                                  // that later on we can
                    // access its data.
                }
            }
        }

        /** Add C D F presence attached with ERPFORM, to disable customize in Search form * */

        if (customizable)
        {
            // HASCDF only enables CDF customisation on detail forms. In any other mode the command
            // is hidden, whatever the flag says.
            boolean isCDFform = getBooleanAttribute(erpFormElement, "HASCDF");

            // The customize-CDF command comes from the data source's ERP command set; when that
            // set is null, HASCDF and the mode have no effect at all.
            CommandsERP commandsERP = form.getDataSource().getERPCommands();
            if (commandsERP != null)
            {
                if (m_startupSession.getMode().equals(SessionMode.DETAIL_FORM))
                {
                    // On a detail form without HASCDF="Y" the command is neither enabled nor
                    // hidden, so it keeps whatever state the data source gave it.
                    if (isCDFform)
                    {
                        commandsERP.CMD_CUSTOMIZE_CDF.enable();
                    }

                }
                else
                {
                    commandsERP.CMD_CUSTOMIZE_CDF.hide();
                }
            }
        }

        /** ** */

        // handle the main panel
        List erpFormElementsAndProperties = erpFormElement.getChildren();
        // Same scan as for the search element: MODEL and LAYOUT are matched ignoring case, other
        // children are skipped, and a second MODEL or LAYOUT replaces the one found before it.
        if (erpFormElementsAndProperties != null)
        {
            for (Iterator iterator = erpFormElementsAndProperties.iterator(); iterator.hasNext();)

            {
                XMLElement element = (XMLElement) iterator.next();
                if ("MODEL".equalsIgnoreCase(element.getName()))
                    // the model
                    // element
                    modelElement = element; // so it can be parsed later
                // on.

                else if ("LAYOUT".equalsIgnoreCase(element.getName()))
                    // the layout
                    // element
                    layoutElement = element; // so it can be parsed later
                // on.
            }

        }

        // the model element is required, so if it is null, we can safely say it
        // is missing.
        if (modelElement == null)
        {
            // The MODEL check runs before LAYOUT is checked, so a form missing both reports MODEL.
            throw new RuntimeException("Required MODEL element is missing");
        }
        else
        {
            // The main model is parsed before the search model, so its columns are added first;
            // both models feed the same form.
            parseModel(modelElement, form);
        }

        // model and layout are separate. The model of the search panel is part
        // of the normal model, and is as such successfully parsed above.
        if (smodelElement != null)
            parseModel(smodelElement, form);

        // LAYOUT is checked only after both models ran, so a form with a MODEL but no LAYOUT has
        // already had its columns added when this throws.
        if (layoutElement == null)
        {
            throw new RuntimeException("Required LAYOUT element is missing");
        }
        else
        {
            // The search layout is parsed before the main layout. parseView and parseButtonBar add
            // to the form's search panel when searchPanel is true.
            if (slayoutElement != null)
            {
                parseLayout(slayoutElement, form, true);
            }
            // The main layout always receives searchPanel false, so its single-page views and
            // extra buttons go to the main view area rather than to the search panel.
            parseLayout(layoutElement, form, false);
        }

        return form;

    }

    /**
     * Each ITEM child becomes one column in document order; other tags are ignored and a MODEL
     * without children adds nothing. For ITEM NAME="QTY" TYPE="NUMERIC" MANDATORY="Y" with no CASE
     * or SMART, the call is addColumn("QTY", "NUMERIC", false, true, null, null), since
     * getStringAttribute yields null for an absent attribute.
     */
    private static void parseModel(XMLElement modelAndProperties, DefaultERPForm erpForm)
    {
        List modelElements = modelAndProperties.getChildren();
        if (modelElements != null)
        {

            for (Iterator iterator = modelElements.iterator(); iterator.hasNext();)
            {
                XMLElement modelElement = (XMLElement) iterator.next();
                if ("ITEM".equalsIgnoreCase(modelElement.getName()))
                {
                    String fieldName = modelElement.getStringAttribute("NAME");
                    String fieldType = modelElement.getStringAttribute("TYPE");
                    String fieldCase = modelElement.getStringAttribute("CASE");
                    String fieldSmartAttr = modelElement.getStringAttribute("SMART");
                    boolean mandatory = getBooleanAttribute(modelElement, "MANDATORY");
                    boolean smartValue = false;
                    // Any non-empty SMART value switches the smart flag on and is also passed on
                    // as text; SMART="" and an absent SMART both give false.
                    if (StringUtil.notEmpty(fieldSmartAttr))
                    {
                        smartValue = true;
                    }

                    erpForm.addColumn(fieldName, fieldType, smartValue, mandatory, fieldCase, fieldSmartAttr);
                }
            }
        }
    }



    /**
     * Children are dispatched by tag name ignoring case, in document order, and unknown tags are
     * skipped. VIEW and BASIC both go to parseView, which tells them apart by the element name.
     * Every branch casts the form, so it must be a DefaultERPForm or the cast throws
     * ClassCastException.
     */
    public static void parseLayout(XMLElement erpFormLayoutElement, ERPForm form, boolean searchPanel)
    {
        List erpFormLayoutChildren = erpFormLayoutElement.getChildren();
        if (erpFormLayoutChildren != null)
        {
            for (Iterator iterator = erpFormLayoutChildren.iterator(); iterator.hasNext();)
            {
                XMLElement child = (XMLElement) iterator.next();
                String elementName = child.getName();
                if ("MENUBAR".equalsIgnoreCase(elementName))
                {
                    // The menu bar does not receive searchPanel, so menu commands from a search
                    // layout register exactly as those from the main layout.
                    parseMenuBar(child, (DefaultERPForm) form);
                }
                else if ("BUTTONBAR".equalsIgnoreCase(elementName))
                {
                    parseButtonBar(child, (DefaultERPForm) form, searchPanel);
                }
                else if ("VIEW".equalsIgnoreCase(elementName))
                {
                    parseView(child, (DefaultERPForm) form, searchPanel);
                }
                else if ("BASIC".equalsIgnoreCase(elementName))
                {
                    parseView(child, (DefaultERPForm) form, searchPanel);
                }
                else if ("SEARCHTOOLBAR".equalsIgnoreCase(elementName))
                {
                    parseSearchPanelToolBar(child, (DefaultERPForm) form);
                }
            }
        }
    }



    /**
     * Tag names are matched case-sensitively here, unlike parseLayout, so an element named iconbar
     * is ignored. Each known element is handled as soon as it is reached, and nothing stops a
     * second ICONBAR or GRIDBUTTON from calling the matching setter again.
     */
    public static void parseXmlMenu(XMLElement pageForXML, ERPForm form)
    {
        List groups = pageForXML.getChildren();
        if (groups == null)
        {
            return;
        }
        for (Iterator iter = groups.iterator(); iter.hasNext();)
        {
            XMLElement group = (XMLElement) iter.next();
            String name = group.getName();
            if ("ICONBAR".equals(name))
            {
                parseIconBar(group, form);
            }
            else if ("CMDPOOL".equals(name))
            {

                parseCommandPool(group, form);
            }
            else if ("MENUPOOL".equals(name))
            {
                parseMenuPool(group, form);
            }
            else if ("GRIDBUTTON".equals(name))
            {
                // These three buttons need an MNAME attribute: without it parseButton builds a
                // plain ButtonElement and this cast throws ClassCastException.
                MenuHandler.MenuButtonElement element = (MenuHandler.MenuButtonElement) parseButton(group, form);
                form.getMenuHandler().setGridButton(element);
            }



            else if ("FILTERBUTTON".equals(name))
            {
                MenuHandler.MenuButtonElement element = (MenuHandler.MenuButtonElement) parseButton(group, form);
                form.getMenuHandler().setFilterButton(element);
            }
            else if ("SELECTBUTTON".equals(name))
            {
                MenuHandler.MenuButtonElement element = (MenuHandler.MenuButtonElement) parseButton(group, form);
                form.getMenuHandler().setSelectButton(element);
            }
            else if ("CONTEXT_MENU".equals(name))
            {
                parseContextMenu(group, form);
            }
        }
    }

    /**
     * Returns without touching anything when the form has no menu handler. Otherwise BUTTON and
     * SEPARATOR children are collected in document order, other tags are dropped, and the list is
     * handed over with two flags that need exact, case-sensitive values: POSITION="LEFT" and
     * TYPE="GRID". POSITION="left" therefore counts as false.
     */
    public static void parseIconBar(XMLElement iconBar, ERPForm form)
    {
        if (form.getMenuHandler() == null)
        {
            return;
        }
        Vector buttons = new Vector();
        List children = iconBar.getChildren();
        if (children != null)
        {
            for (Iterator iter = children.iterator(); iter.hasNext();)
            {
                XMLElement element = (XMLElement) iter.next();
                String type = element.getName();
                if ("BUTTON".equals(type))
                {
                    buttons.add(parseButton(element, form));
                }
                else if ("SEPARATOR".equals(type))
                {
                    // A separator is an empty ComponentElement, created through the menu handler
                    // instance because the element classes are inner classes of MenuHandler.
                    buttons.add(form.getMenuHandler().new ComponentElement());
                }
            }
        }
        if (form.getMenuHandler() != null)
        {
            form.getMenuHandler().setIconBar(
                    buttons,
                    "LEFT".equals(iconBar.getStringAttribute("POSITION")),
                    "GRID".equals(iconBar.getStringAttribute("TYPE")));
        }
    }

    /**
     * An MNAME attribute makes a MenuButtonElement, otherwise a plain ButtonElement. Returns null
     * when the form has no menu handler, which the GRIDBUTTON/FILTERBUTTON/SELECTBUTTON casts pass
     * on.
     */
    private static MenuHandler.ButtonElement parseButton(XMLElement buttonEl, ERPForm form)
    {
        if (form.getMenuHandler() == null)
        {
            return null;
        }
        MenuHandler.ButtonElement button;
        if (buttonEl.getStringAttribute("MNAME") != null)
        {
            button = form.getMenuHandler().new MenuButtonElement();
        }
        else
        {
            button = form.getMenuHandler().new ButtonElement();
        }
        // Every flag below is an exact, case-sensitive comparison: CTYPE must be "FORM", DTYPE
        // "ICON", SPLIT and DEFAULT "Y". Any other value, an absent attribute included, leaves the
        // flag false, and MNAME and SPLIT are applied only to menu buttons.
        button.setCName(buttonEl.getStringAttribute("CNAME"));
        button.setForm("FORM".equals(buttonEl.getStringAttribute("CTYPE")));
        if (button instanceof MenuHandler.MenuButtonElement)
        {
            ((MenuHandler.MenuButtonElement) button).setMName(buttonEl.getStringAttribute("MNAME"));
        }
        button.setDesc(buttonEl.getStringAttribute("DESC"));
        button.setIcon("ICON".equals(buttonEl.getStringAttribute("DTYPE")));
        if (button instanceof MenuHandler.MenuButtonElement)
        {
            ((MenuHandler.MenuButtonElement) button).setSplit("Y".equals(buttonEl.getStringAttribute("SPLIT")));
        }
        button.setDefault("Y".equals(buttonEl.getStringAttribute("DEFAULT")));
        return button;
    }

    /**
     * Every child is taken as a command entry, whatever its tag name. For each one the steps run
     * in a fixed order: create, group, radio and checked state, filter flag, image, command type,
     * text set, client state, alias, and finally entry in the menu handler's pool. The alias runs
     * after the image, so an alias that resolves replaces the image and texts taken from the XML.
     */
    public static void parseCommandPool(XMLElement element, ERPForm form)
    {
        List entries = element.getChildren();
        if (entries == null)
        {
            return;
        }
        for (Iterator iter = entries.iterator(); iter.hasNext();)
        {
            XMLElement entry = (XMLElement) iter.next();
            String name = entry.getStringAttribute("NAME");
            if ("FORM".equals(entry.getStringAttribute("TYPE")))
            {
                // FORM-type commands are looked up under a "form:" prefix, matching the names
                // built in parseCommands and the field buttons.
                name = "form:" + name;
            }
            // A one-element array so SHORTDESC can replace DESC and the same array can later
            // become the text set of STANDARD commands.
            String[] desc = { entry.getStringAttribute("DESC") };
            String shortDesc = entry.getStringAttribute("SHORTDESC");
            if (shortDesc != null)
            {
                desc[0] = shortDesc;
            }
            Command command = form.createCommand(name, desc, entry.getStringAttribute("TOOLTIP"), entry
                    .getStringAttribute("ACC"), entry.getStringAttribute("SHORT"));
            String group = entry.getStringAttribute("GRP");
            if (StringUtil.notEmpty(group))
            {
                // GRP is applied only when non-empty, so GRP="" leaves the command's group
                // untouched.
                command.setGroupId(group);
            }
            if ("TRUE".equals(entry.getStringAttribute("RADIO")) || "Y".equals(entry.getStringAttribute("RADIO")))
            {
                command.setType(1);
            }
            // CHECKED must be exactly "TRUE"; unlike RADIO, the value "Y" does not select the
            // command, and lower-case "true" does not either.
            if ("TRUE".equals(entry.getStringAttribute("CHECKED")))
            {
                command.select();
            }
            // FILTER="Y" marks the command as a filter; any other value, absence included,
            // explicitly sets the flag to false.
            command.setIsFilter("Y".equals(entry.getStringAttribute("FILTER")));

            String imageName = entry.getContentTrimmed();
            // The image comes from the element text first and falls back to a nested ICON element.
            // The name gets the "bin:" prefix.
            if (imageName == null || imageName.equals(""))
            {
                XMLElement iconEl = entry.getElement("ICON"); // check
                // nested
                // element
                if (iconEl != null)
                {
                    imageName = iconEl.getContentTrimmed();
                }
            }
            // For content "save.png" the image becomes "bin:save.png"; when both the text and the
            // ICON element are empty or absent, no image is set at all.
            if (imageName != null && !imageName.equals(""))
            {
                command.setImage("bin:" + imageName);
            }

            String commandType = entry.getStringAttribute("TYPE");
            if (commandType == null)
            {
                commandType = "STANDARD";
            }
            // A missing TYPE means STANDARD. An unknown value makes valueOf throw
            // IllegalArgumentException.
            command.setCommandType(CommandType.valueOf(commandType));

            // Only STANDARD commands get the text set, which is the one-element desc array. With
            // DESC="Save record" and SHORTDESC="Save" it holds {"Save"}, the same text
            // createCommand received.
            if (command.getCommandType().equals(CommandType.STANDARD))
            {
                command.setTextSet(desc);
            }

            // The client state is applied after CHECKED, so for the two ids handled there the
            // form's preference is the last selection state set.
            if (command.getCommandType().equals(CommandType.CLIENT))
            {
                handleClientCommandStates(form, command);
            }

            String aliasName = entry.getStringAttribute("COMMANDALIAS");
            // The alias name is stored even when null or empty; handleCommandAlias then ignores
            // such values and copies only from a command the data source knows.
            command.setAlias(aliasName);
            handleCommandAlias(command, aliasName, form);

            // Without a menu handler the command is still created on the form but entered in no
            // pool.
            if (form.getMenuHandler() != null)
            {
                form.getMenuHandler().addCommandPoolElement(command);
            }
        }
    }

    /**
     * Only the ids "filter.match" and "filter.instant" are handled; every other CLIENT command
     * keeps the state set while parsing. Their selection follows the form's match-case and
     * direct-filtering settings.
     */
    private static void handleClientCommandStates(ERPForm form, Command command)
    {

        if ("filter.match".equals(command.getId()))
        {
            command.select(form.isMatchCaseWanted());
        }
        else if ("filter.instant".equals(command.getId()))
        {
            command.select(form.isDirectFilteringWanted());
        }
    }

    /**
     * With an alias that resolves in the data source, the text, shortcut, access key, keystroke,
     * tooltip and image are all copied over and replace what the XML set.
     */
    private static void handleCommandAlias(Command command, String aliasName, ERPForm form)
    {
        if (aliasName != null && !aliasName.equals(""))
        {
            Command commandInModel = form.getDataSource().getCommand(aliasName);
            // An alias the data source does not know leaves all values from the XML in place, with
            // no warning.
            if (commandInModel != null)
            {
                command.setText(commandInModel.getText());
                command.setShortcut(commandInModel.getShortcut());
                command.setAccesskey(commandInModel.getAccesskey());
                command.setKeyStroke(commandInModel.getKeyStroke());
                command.setTooltip(commandInModel.getTooltip());
                command.setImageIcon(commandInModel.getImage());
            }
        }
    }

    /**
     * Returns at once without a menu handler. Every child is treated as a menu whatever its tag
     * name, filled recursively by parseMenu and added to the pool in document order.
     */
    public static void parseMenuPool(XMLElement element, ERPForm form)
    {
        if (form.getMenuHandler() == null)
        {
            return;
        }
        List menus = element.getChildren();
        if (menus == null)
        {
            return;
        }
        for (Iterator iter = menus.iterator(); iter.hasNext();)
        {
            XMLElement menu = (XMLElement) iter.next();
            MenuHandler.MenuElement menuElement = form.getMenuHandler().new MenuElement();
            parseMenu(menu, menuElement, form);
            form.getMenuHandler().addMenuPoolElement(menuElement);
        }
    }

    /**
     * REFCMD and REFMENU children become entries, and REFMENU keeps only its MNAME as the name.
     * The finished Vector is passed to the menu handler in one call after all children are read;
     * an element with no children hands over an empty Vector.
     */
    public static void parseContextMenu(XMLElement element, ERPForm form)
    {
        Vector elements = new Vector();
        List children = element.getChildren();
        if (children != null)
        {
            for (Iterator iter = children.iterator(); iter.hasNext();)
            {
                XMLElement child = (XMLElement) iter.next();
                String name = child.getName();
                MenuHandler.Element subElement = null;
                if ("REFCMD".equals(name))
                {
                    subElement = parseRefCmd(child, form);
                }
                else if ("REFMENU".equals(name))
                {
                    subElement = form.getMenuHandler().new RefMenu();
                    subElement.setName(child.getStringAttribute("MNAME"));
                }
                // An unknown child name adds a null element, so the positions in the context menu
                // follow the XML children.
                elements.add(subElement);
            }
        }
        form.getMenuHandler().setContextMenu(elements);
    }

    /**
     * Name and description are set before the children are checked, so a MENU without children
     * still carries its NAME and DESC. Nested MENU elements recurse, so the menu tree has the
     * depth of the XML; REFCMD and SEPARATOR add entries in order, other tags are ignored, and all
     * names are compared case-sensitively.
     */
    public static void parseMenu(XMLElement menu, MenuHandler.MenuElement menuElement, ERPForm form)
    {
        menuElement.setName(menu.getStringAttribute("NAME"));
        menuElement.setDesc(menu.getStringAttribute("DESC"));
        List items = menu.getChildren();
        if (items == null)
        {
            return;
        }
        for (Iterator iter = items.iterator(); iter.hasNext();)
        {
            XMLElement item = (XMLElement) iter.next();
            String name = item.getName();
            if ("MENU".equals(name))
            {
                MenuHandler.MenuElement subMenu = form.getMenuHandler().new MenuElement();
                parseMenu(item, subMenu, form);
                menuElement.addMenu(subMenu);
            }
            else if ("REFCMD".equals(name))
            {
                menuElement.addRefCmd(parseRefCmd(item, form));
            }
            else if ("SEPARATOR".equals(name))
            {
                menuElement.addSeparator();
            }
        }
    }

    /**
     * CTYPE sets two flags that cannot both be true: "CLIENT" sets client, "FORM" sets form, and
     * any other value leaves both false. MENUDEFAULT needs "Y" but QFLOW needs "T", so QFLOW="Y"
     * leaves quick flow off.
     */
    private static MenuHandler.RefCmdElement parseRefCmd(XMLElement refCmd, ERPForm form)
    {
        MenuHandler.RefCmdElement refCmdElement = form.getMenuHandler().new RefCmdElement();
        refCmdElement.setName(refCmd.getStringAttribute("CNAME"));
        refCmdElement.setClient("CLIENT".equals(refCmd.getStringAttribute("CTYPE")));
        refCmdElement.setForm("FORM".equals(refCmd.getStringAttribute("CTYPE")));
        refCmdElement.setMName(refCmd.getStringAttribute("MNAME"));
        refCmdElement.setMenuDefault("Y".equals(refCmd.getStringAttribute("MENUDEFAULT")));
        refCmdElement.setQuickFlow("T".equals(refCmd.getStringAttribute("QFLOW")));
        return refCmdElement;
    }




    /**
     * PRINT children are handled once as a set: parsePrintCommands reads every PRINT child of the
     * menu bar, so it runs only when the loop reaches the first PRINT, compared by identity. With
     * three PRINT children, the commands of all three are added at the position of the first, and
     * the other two are passed over here. The two checks are separate ifs, but a tag can only
     * match one of them.
     */
    private static void parseMenuBar(XMLElement xmlMenuBarElement, DefaultERPForm erpForm)
    {
        List erpMenuBarElementsOrProperties = xmlMenuBarElement.getChildren();
        if (erpMenuBarElementsOrProperties != null)
        {
            for (Iterator iterator = erpMenuBarElementsOrProperties.iterator(); iterator.hasNext();)
            {
                XMLElement element = (XMLElement) iterator.next();
                String tagName = element.getName();
                if ("PRINT".equalsIgnoreCase(tagName) && element == getListOfType(xmlMenuBarElement, "PRINT").get(0))
                {
                    parsePrintCommands(xmlMenuBarElement, erpForm);
                }
                if ("SPECIFIC".equalsIgnoreCase(tagName))
                {
                    // Each SPECIFIC child is parsed once, on its own.
                    parseCommands(null, "SPECIFIC", "session", element.getChildren(), erpForm, false);
                }
            }
        }
    }

    /**
     * Adds nothing to JPanel; it only gives the search toolbar panel its own class.
     */
    public static class ToolBarPanel extends JPanel
    {
    }

    /**
     * LISTBOX and BUTTON children become widgets on one FlowLayout panel in document order, and
     * other tags are ignored. The panel is handed to the form even when no widget was added to it.
     */
    private static void parseSearchPanelToolBar(XMLElement erpSearchElement, DefaultERPForm erpForm)
    {

        JPanel tPanel = new ToolBarPanel();
        tPanel.setLayout(new FlowLayout());

        Vector items = erpSearchElement.getChildren();

        for (Iterator iter = items.iterator(); iter.hasNext();)
        {
            XMLElement toolbarAndProperties = (XMLElement) iter.next();

            String elementTagName = toolbarAndProperties.getName();

            if ("LISTBOX".equalsIgnoreCase(elementTagName))
            {
                // add the favorite search list to the tool panel
                XListItem[] listItems = parseListItems(toolbarAndProperties);
                int type = 1;
                // NAME must be non-empty; WIDTH defaults to 0 and must be an integer, otherwise
                // Integer.valueOf throws NumberFormatException.
                String name = getMandatoryAttribute(toolbarAndProperties, "NAME");
                int width = Integer.valueOf(toolbarAndProperties.getStringAttribute("WIDTH", "0")).intValue();
                tPanel
                        .add(erpForm.createListBox(listItems, width, name, null, type, -1,
                                false, false));

            }
            else if ("BUTTON".equalsIgnoreCase(elementTagName))
            {
                new Command().setImage("laf/icons/icn_searchlist_enabled.png");
                DropDownListButton searchListButton = new DropDownListButton(erpForm.getDataSource());
                searchListButton.setFocusable(false);
                // The search list button takes three icons from the laf/icons path, for its
                // normal, rollover and pressed states, and is kept out of the focus order.
                searchListButton.setIcon(ResourceFactory.makeIcon("laf/icons/icn_searchlist_enabled.png"));
                searchListButton.setRolloverEnabled(true);
                searchListButton.setRolloverIcon(ResourceFactory.makeIcon("laf/icons/icn_searchlist_over.png"));

                searchListButton.setPressedIcon(ResourceFactory.makeIcon("laf/icons/icn_searchlist_press.png"));
                // Each ITEM child adds a two-element array holding the COMMAND attribute and the
                // untrimmed content, in document order; other tags are skipped, and an absent
                // COMMAND stays null in its array.
                Vector menuitems = new Vector();
                for (Iterator menuIter = toolbarAndProperties.getChildren().iterator(); menuIter.hasNext();)
                {
                    XMLElement item = (XMLElement) menuIter.next();
                    if ("ITEM".equalsIgnoreCase(item.getName()))
                    {
                        final String command = item.getStringAttribute("COMMAND");
                        String desc = item.getContent();
                        menuitems.add(new String[] { command, desc });
                    }
                }
                searchListButton.setMenu(menuitems);
                tPanel.add(searchListButton);
            }

        }
        erpForm.setAdditionalToolbarComponent(tPanel);
    }

    /**
     * STANDARD children become standard commands, SPECIFIC children go to the SESSIONBUTTONBAR
     * group, and BUTTON children become field buttons on a FlowLayout panel that is created only
     * when the first BUTTON appears. Other tags are ignored.
     */
    private static void parseButtonBar(XMLElement erpButtonBarElement, DefaultERPForm erpForm, boolean searchPanel)
    {
        JPanel tPanel = null;

        Vector buttonBarElementsAndProperties = erpButtonBarElement.getChildren();

        for (Iterator iter = buttonBarElementsAndProperties.iterator(); iter.hasNext();)
        {
            XMLElement erpButtonBarElementsAndProperties = (XMLElement) iter.next();

            String elementTagName = erpButtonBarElementsAndProperties.getName();

            if ("STANDARD".equalsIgnoreCase(elementTagName))
            {
                // add a standard buttonbar element
                parseStandardToolBarButtons(erpButtonBarElementsAndProperties, erpForm);
            }
            else if ("SPECIFIC".equalsIgnoreCase(elementTagName))
            {
                // add a specific buttonbar element
                parseCommands(null, "SESSIONBUTTONBAR", "session", erpButtonBarElementsAndProperties.getChildren(),
                        erpForm, false);
            }
            else if ("BUTTON".equalsIgnoreCase(elementTagName))
            {
                if (tPanel == null)
                {
                    tPanel = new JPanel();
                    tPanel.setLayout(new FlowLayout());
                }
                // Unlike FLDBUTTON widgets and PRINT commands, the command id here is NAME exactly
                // as written, with no "form:" prefix, and NAME must be non-empty.
                String id = getMandatoryAttribute(erpButtonBarElementsAndProperties, "NAME");
                String title = erpButtonBarElementsAndProperties.getContentTrimmed();
                Command cmd = erpForm.createCommand(id, new String[] { title }, "", null);
                XButton button = erpForm.createFieldButton(cmd, "");
                tPanel.add(button);
            }
        }

        // Extra buttons are placed only on the search panel. Outside it they are built and their
        // commands created, but the panel is not attached.
        if (searchPanel && tPanel != null)
        {
            // The panel and every nested JPanel are made non-opaque before the panel is placed at
            // the south edge of the search panel.
            makeTransparant(tPanel);
            erpForm.getSearchPanel().add(tPanel, BorderLayout.SOUTH);
        }
    }

    /**
     * Only COMMAND children count. NAME must be non-empty, DEFAULT is passed as read and may be
     * null, and the trimmed content is the command text.
     */
    private static void parseStandardToolBarButtons(XMLElement erpStandardToolBarButtonElements,
            DefaultERPForm erpForm)
    {
        List erpToolBarButtonChildren = erpStandardToolBarButtonElements.getChildren();
        if (erpToolBarButtonChildren != null)
        {
            for (Iterator iterator = erpToolBarButtonChildren.iterator(); iterator.hasNext();)
            {
                XMLElement toolBarButton = (XMLElement) iterator.next();
                if ("COMMAND".equalsIgnoreCase(toolBarButton.getName()))
                {
                    erpForm.addStandardCommand(getMandatoryAttribute(toolBarButton, "NAME"), toolBarButton
                            .getStringAttribute("DEFAULT"), toolBarButton.getContentTrimmed());
                }
            }
        }
    }

    /**
     * Takes the parent menu bar, not a single PRINT element, and registers the children of every
     * PRINT child, whatever their tags. Each child becomes a command named "form:" plus NAME, so
     * NAME="invoice" gives "form:invoice" and a missing NAME gives "form:null"; the trimmed
     * content is the text and ACC the third argument.
     */
    private static void parsePrintCommands(XMLElement erpToolBarButtonsElement, DefaultERPForm erpForm)
    {
        List printElements = getListOfType(erpToolBarButtonsElement, "PRINT");
        int numberOfPrints = printElements.size();
        if (numberOfPrints > 0)
        {
            Iterator iter = printElements.iterator();
            while (iter.hasNext())
            {
                XMLElement printElement = (XMLElement) iter.next();

                Iterator iterator = printElement.getChildren().iterator();
                while (iterator.hasNext())
                {
                    XMLElement command = (XMLElement) iterator.next();
                    String name = "form:" + command.getStringAttribute("NAME");
                    String description = command.getContentTrimmed();
                    String acc = command.getStringAttribute("ACC");
                    erpForm.addPrintCommand(erpForm.createCommand(name, new String[] { description }, acc, null));
                }
            }
        }
    }

    /**
     * Same as the six-argument form with alwaysShowOnToolBar false. A tab's MENUBAR goes through
     * here, so its commands reach the tab toolbar only when they carry a TEXTBUTTON.
     */
    private static void parseSpecificCommands(XTab.TabPage page, String containerId, String containerName,
            XMLElement specifieElement, DefaultERPForm erpForm)
    {
        parseSpecificCommands(page, containerId, containerName, specifieElement, erpForm, false);
    }

    private static void parseSpecificCommands(XTab.TabPage page, String containerId, String containerName,
            XMLElement specifieElement, DefaultERPForm erpForm, boolean alwaysShowOnToolBar)

    {
        // Each SPECIFIC child, matched ignoring case, has its own children parsed as one command
        // list under the same group and container; other children of the element are ignored.
        List specificElements = getListOfType(specifieElement, "SPECIFIC");
        if (specificElements != null)
        {
            for (Iterator iterator = specificElements.iterator(); iterator.hasNext();)
            {
                XMLElement specificElement = (XMLElement) iterator.next();
                parseCommands(page, containerId, containerName, specificElement.getChildren(), erpForm,
                        alwaysShowOnToolBar);
            }
        }
    }

    /**
     * Used for the recursion into group entries, which always resets alwaysShowOnToolBar to false.
     */
    private static void parseCommands(XTab.TabPage page, String groupName, String containerType,
            List erpSpecificButtonElements, DefaultERPForm erpForm)
    {
        parseCommands(page, groupName, containerType, erpSpecificButtonElements, erpForm, false);
    }

    /**
     * Walks a command list in document order: SEPARATOR adds a separator to groupName, a COMMAND
     * with nested COMMANDs becomes a group entry, and any other COMMAND becomes a real command;
     * other tags are ignored. A real command always joins groupName, joins the tab page when one
     * is given, may become the form default, and is placed on a toolbar only when it has a
     * TEXTBUTTON child or alwaysShowOnToolBar is set.
     */
    private static void parseCommands(XTab.TabPage page, String groupName, String containerType,
            List erpSpecificButtonElements, DefaultERPForm erpForm, boolean alwaysShowOnToolBar)
    {

        for (Iterator iterator = erpSpecificButtonElements.iterator(); iterator.hasNext();)
        {
            XMLElement buttonElement = (XMLElement) iterator.next();
            String tagName = buttonElement.getName();
            if ("SEPARATOR".equalsIgnoreCase(tagName))
            {
                erpForm.addSeparator(groupName);
            }
            if ("COMMAND".equalsIgnoreCase(tagName))
            {

                // Only direct TEXTBUTTON and COMMAND children are found, matched ignoring case; a
                // TEXTBUTTON deeper down has no effect on this command.
                List tButtonbarButtons = getListOfType(buttonElement, "TEXTBUTTON");
                List commandsUnderTheCommand = getListOfType(buttonElement, "COMMAND");
                // A COMMAND with nested COMMANDs becomes a group entry. Its content is the group
                // name, and the children are parsed recursively under that name with the default
                // toolbar flag of false.
                if (commandsUnderTheCommand.size() > 0)
                {

                    String groupEntryName = buttonElement.getContentTrimmed();
                    // The group entry is registered through addSpecificFakeCommand in the current
                    // group with its name and ACC; the copy on the session button bar below gets
                    // only a name.
                    erpForm.addSpecificFakeCommand(groupName, containerType, groupEntryName, buttonElement
                            .getStringAttribute("ACC"));

                    // The text of the first TEXTBUTTON replaces the group name on the session
                    // button bar, otherwise the group name is used.
                    String buttonbarName = (tButtonbarButtons.size() > 0) ? ((XMLElement) tButtonbarButtons.get(0))
                            .getContentTrimmed() : groupEntryName;
                    if (tButtonbarButtons.size() > 0 || alwaysShowOnToolBar)
                    {
                        erpForm.addSpecificFakeCommand("SESSIONBUTTONBAR", "session", buttonbarName);
                    }

                    // The tab page is passed on, so leaf commands nested inside a group still join
                    // the page's command list.
                    parseCommands(page, groupEntryName, containerType, buttonElement.getChildren(), erpForm);
                }
                else
                {

                    // NAME is not checked, so a COMMAND without it produces the id "form:null".
                    String name = "form:" + buttonElement.getStringAttribute("NAME");
                    String acc = buttonElement.getStringAttribute("ACC");
                    String shortcut = buttonElement.getStringAttribute("SHORT");
                    String description = buttonElement.getStringAttribute("DEFAULT");
                    String category = buttonElement.getStringAttribute("CATDESC");
                    String nonStaticDescription = buttonElement.getContentTrimmed();
                    // CATDESC, when present, replaces the content text as the menu text. The
                    // content is still used as the second argument to createCommand.
                    String desc = StringUtil.isEmpty(category) ? nonStaticDescription : category;
                    Command command = erpForm.createCommand(name, new String[] { desc }, nonStaticDescription, acc,
                            shortcut);
                    // RADIO accepts "true" in any case (Boolean.parseBoolean) or "Y", whereas
                    // parseCommandPool accepts only "TRUE" or "Y".
                    if (Boolean.parseBoolean(buttonElement.getStringAttribute("RADIO"))
                            || "Y".equals(buttonElement.getStringAttribute("RADIO")))
                    {
                        command.setType(1);

                    }
                    // CHECKED goes through Boolean.parseBoolean alone, so "true" in any case
                    // selects the command but "Y" does not.
                    if (Boolean.parseBoolean(buttonElement.getStringAttribute("CHECKED")))
                    {
                        command.select();
                    }

                    String aliasName = buttonElement.getStringAttribute("COMMANDALIAS");
                    command.setAlias(aliasName);
                    handleCommandAlias(command, aliasName, erpForm);

                    // Entry into the menu group happens before any toolbar placement, so a command
                    // shown on a toolbar is also present in its group.
                    erpForm.addSpecificCommand(groupName, containerType, command);

                    if (page != null)
                    {
                        page.addCommand(command);
                    }

                    // Only whether DEFAULT is present matters, not its value. The last such
                    // command parsed becomes the default.
                    if (description != null)
                    {
                        erpForm.setDefaultCommand(command);
                    }
                    // With a TEXTBUTTON, the text set holds the button text first and then the
                    // command text. Otherwise it holds the command text alone.
                    String[] commandsArray = (tButtonbarButtons.size() > 0) ? new String[] {
                            ((XMLElement) tButtonbarButtons.get(0)).getContentTrimmed(), command.getText() } : new String[] { command.getText() };
                    // The text set is built after the alias step, so command.getText() is the
                    // alias text when the alias resolved. For TEXTBUTTON content "Go" and command
                    // text "Start" the set is {"Go", "Start"}.
                    if (tButtonbarButtons.size() > 0 || alwaysShowOnToolBar)
                    {
                        command.setTextSet(commandsArray);

                        // Commands outside a tab go to the session button bar. Tab commands go to
                        // "<page id>:TABTOOLBAR".
                        if (page == null)
                        {
                            erpForm.addSpecificCommand("SESSIONBUTTONBAR", "session", command);
                        }
                        else
                        {
                            String pageGroupName = page.getContainerId();
                            erpForm.addSpecificCommand(pageGroupName + ":TABTOOLBAR", "session-tab", command);
                        }
                    }
                }
            }
        }
    }



    /**
     * Runs in a fixed order: satellites, secondary title, page flattening, then one page group for
     * the view. With more than one PAGE the pages become tabs in a workbook combined with the
     * view-level group and always added as a view. Otherwise the single group goes to the search
     * panel or the form's views, and a null group adds nothing.
     */
    private static void parseView(XMLElement viewElement, DefaultERPForm erpForm, boolean searchPanel)
    {
        List erpSatellites = getListOfType(viewElement, "SATELLITE");

        int current = 1;
        for (Iterator iterator = erpSatellites.iterator(); iterator.hasNext();)
        {
            XMLElement satelliteElement = (XMLElement) iterator.next();

            String description = satelliteElement.getStringAttribute("DESC");
            String name = satelliteElement.getStringAttribute("NAME");
            String sid = satelliteElement.getStringAttribute("SID");
            // SID is required and numeric: a missing SID also ends in NumberFormatException, since
            // Integer.parseInt rejects null.
            int id = Integer.parseInt(sid);

            // Satellite ids must form a dense 1-based sequence. For SIDs 1 and 4, placeholders "2"
            // and "3" with empty name and description are added first. A SID lower than the
            // running counter adds no placeholder, and a non-numeric SID throws
            // NumberFormatException.
            while (current < id)
            {
                erpForm.addSatellite(Integer.toString(current), "", "", null);
                current++;
            }

            // The real satellite keeps its SID text as written, while placeholders use
            // Integer.toString of the counter.
            erpForm.addSatellite(sid, name, description, null);

            // make sure the next current value is one more than the current
            // value.
            current++;
        }

        List erpSecondaryTitle = getListOfType(viewElement, "STITLE");
        // STITLE is used only when exactly one exists; zero or several leave the secondary title
        // unset. Its content is taken untrimmed.
        if (erpSecondaryTitle.size() == 1)
        {
            erpForm.setSecondaryTitle(((XMLElement) erpSecondaryTitle.get(0)).getContent());
        }

        List erpPages = getListOfType(viewElement, "PAGE");


        // A BASIC view, or a view with exactly one PAGE, is flattened so that its widgets are
        // parsed as if they sat directly under the view. erpPages is then emptied so the
        // single-page path below is taken.
        if ("BASIC".equals(viewElement.getName()))
        {
            extractPageElement(viewElement);
            erpPages = Collections.emptyList();
        }

        else if (erpPages.size() == 1)
        {
            extractPageElement(viewElement);
            erpPages = Collections.emptyList();

        }
        // Parsed after flattening, so for a single page this holds the whole page content. For a
        // multi-page view it holds only the widgets outside the PAGE elements.
        JComponent erpPageComponent = createPageGroup("1", viewElement, erpForm); // can be null

        // searchPanel is not consulted on this path: a multi-page view always goes to the form's
        // views, even from a search layout.
        if (erpPages.size() > 1)
        {

            XTab xtab = erpForm.createWorkBook();

            for (Iterator iterator = erpPages.iterator(); iterator.hasNext();)
            {
                XMLElement pageElement = (XMLElement) iterator.next();
                // The tab title is the first PAGELABEL's trimmed text, or null when the page has
                // none.
                String pageTitle = getPageLabel(pageElement);
                // indexOf gives the 0-based position, so tab group names run "1", "2", … and match
                // the "1" used for the view-level group. This relies on each PAGE element being a
                // distinct object in the list.
                int value = erpPages.indexOf(pageElement);
                String pageGroupName = "" + (value + 1);

                JComponent pageComponent = createPageGroup(pageGroupName, pageElement, erpForm);
                pageComponent.setOpaque(false);

                // The returned tab page collects the commands of this page's MENUBAR and BUTTONBAR
                // children parsed next.
                XTab.TabPage tabPage = erpForm.addTabPage(pageTitle, pageGroupName, pageComponent, xtab);

                List pageChildren = pageElement.getChildren();
                if (pageChildren != null)
                {
                    for (Iterator pageChildIterator = pageChildren.iterator(); pageChildIterator.hasNext();)
                    {
                        XMLElement child = (XMLElement) pageChildIterator.next();
                        String tagName = child.getName();
                        // A tab MENUBAR puts commands on the tab toolbar only when they have a
                        // TEXTBUTTON, while a tab BUTTONBAR passes true, so each of its leaf
                        // commands goes there too. Both register under "<page group>:TABSPECIFIC"
                        // with container "session-tab", and the tags are matched ignoring case.
                        if ("MENUBAR".equalsIgnoreCase(tagName))
                        {
                            parseSpecificCommands(tabPage, pageGroupName + ":TABSPECIFIC", "session-tab", child,
                                    erpForm);
                        }
                        else if ("BUTTONBAR".equalsIgnoreCase(tagName))
                        {
                            parseSpecificCommands(tabPage, pageGroupName + ":TABSPECIFIC", "session-tab", child,
                                    erpForm, true);
                        }

                    }
                }
            }

            // The view-level group goes in createContainer's widget slot and the workbook in its
            // grid slot, so with both present the tabs sit below the view-level widgets. With no
            // view-level widgets, the workbook alone is wrapped in a BorderLayout panel.
            erpForm.addView(createContainer(erpPageComponent, xtab, erpForm));

        }
        else
        {
            if (erpPageComponent != null)
            {
                // On the search panel the component is wrapped in a FlowLayout panel, made
                // transparent and placed in the centre; outside it, it becomes a form view.
                if (searchPanel)
                {

                    JPanel tPanel = new JPanel();
                    tPanel.setLayout(new FlowLayout());
                    tPanel.add(erpPageComponent);
                    makeTransparant(tPanel);
                    erpForm.getSearchPanel().add(tPanel, BorderLayout.CENTER);
                }
                else
                {
                    erpForm.addView(erpPageComponent);
                }
            }

        }
    }

    /**
     * Recurses only into JPanel children; other components keep their opacity and their
     * descendants are not visited.
     */
    private static void makeTransparant(JComponent panel)
    {
        panel.setOpaque(false);
        for (int i = 0; i < panel.getComponentCount(); i++)
        {
            if (panel.getComponent(i) instanceof JPanel)
                makeTransparant((JComponent) panel.getComponent(i));
        }
    }

    /**
     * Only the first GRID child is used, and the method returns null if there is none. Drag and
     * drop comes from the startup session: drop is enabled only when there are drop sources.
     */
    private static XGrid parseGrid(String pageGroupName, XMLElement erpPageElement, DefaultERPForm erpForm)
    {

        XGrid grid = null;

        Vector children = erpPageElement.getChildren();
        for (Iterator iterator = children.iterator(); iterator.hasNext();)
        {
            XMLElement element = (XMLElement) iterator.next();
            if ("GRID".equalsIgnoreCase(element.getName()))
            {
                Vector gridColumns = element.getChildren();
                String vertical = (String) element.getAttribute("VERTICAL");
                Session m_startupSession = null;
                // VERTICAL must be "Y", ignoring case, for the Y grid; an absent attribute gives
                // false. Both grids get the form's default command as it stands now, so only a
                // DEFAULT command parsed earlier in document order reaches the grid.
                if ("Y".equalsIgnoreCase(vertical))
                {
                    grid = erpForm.createYGrid(erpForm.getDefaultCommand(), pageGroupName);
                }
                else
                {
                    grid = erpForm.createGrid(erpForm.getDefaultCommand(), pageGroupName);
                }

                // CDF="Y" on the GRID element marks the whole grid; each column reads its own CDF
                // flag separately.
                if (getBooleanAttribute(element, "CDF"))
                    grid.setisCDF();

                grid.setGridCustomizationProvider(new GridCustomizationProvider(erpForm, grid));

                /** Added drag and drop * */
                m_startupSession = erpForm.m_startupSession;
                grid.setDragEnabled(m_startupSession.isDragEnabled());
                grid.setDropEnaled(m_startupSession.getDropFroms() == null ? false : !m_startupSession.getDropFroms()
                        .isEmpty());

                // A transfer handler is installed only when drag or drop is on. It is built from
                // the session id, the form code, the drop sources and the form's
                // getFourGLSessionHandler() result.
                if (grid.isDropEnabled() || m_startupSession.isDragEnabled())
                {
                    grid.setTransferHandler(SessionDragHandler.createDragHandler(m_startupSession.getID(), erpForm
                            .getFormCode(), m_startupSession.getDropFroms(), erpForm.getFourGLSessionHandler()));
                }

                String freezed = (String) element.getAttribute("FREEZED");

                // FREEZED must be an integer, otherwise parseInt throws.
                if (freezed != null)
                    grid.setNoOfFrozenColumns(Integer.parseInt(freezed));

                // Every child of the GRID becomes a column, whatever its tag; parseGridColumn
                // traces unknown tags and still adds the column.
                parseGridColumns(gridColumns, erpForm, grid);
                break;
            }
        }
        return grid;
    }

    /**
     * Columns are added in document order; an exception from one column, such as a missing NAME,
     * stops the remaining columns.
     */
    private static void parseGridColumns(List gridColumns, DefaultERPForm erpForm, XGrid grid)
    {
        for (Iterator iterator = gridColumns.iterator(); iterator.hasNext();)
        {
            XMLElement columnElement = (XMLElement) iterator.next();
            parseGridColumn(columnElement, erpForm, grid);
        }
    }

    /**
     * Reads the attributes with defaults, adds the column to the grid, then sets its type from the
     * tag name and TYPE. For INPUT NAME="QTY" TYPE="NUMERIC" ALIGN="RIGHT" the column is added
     * with width 0, maxlen 0 and the virtual group for -1, align becomes "right", and
     * setTypeToEdit(9, "", "right") follows.
     */
    protected static XGrid.Column parseGridColumn(XMLElement columnElement, DefaultERPForm erpForm, XGrid grid)
    {

        XGrid.Column column = null;
        String type = columnElement.getName();
        LayoutType layoutType = null;

        // An unknown element name leaves layoutType null. The column is still added but keeps its
        // default type.
        try
        {
            layoutType = LayoutType.valueOf(type);
        }
        catch (IllegalArgumentException iae)
        {
            Tracer.getInstance().trace("WARNING --- Element " + type + " may not be valid!");
        }

        String columnName = columnElement.getStringAttribute("NAME");
        if (columnName == null)
            throw new IllegalArgumentException("Attribute NAME is mandatory!");

        String dType = columnElement.getStringAttribute("TYPE", "STRING");

        String align = columnElement.getStringAttribute("ALIGN", "LEFT");
        // ALIGN is lowercased before use, so "RIGHT" and "Right" both arrive as "right"; it
        // defaults to "left".
        align = align.toLowerCase();

        // WIDTH, PIXELS, DISPLAYLEN and GRP go through Integer.valueOf, so a non-integer value
        // throws NumberFormatException; DISPLAYLEN and GRP default to -1, the others to 0.
        int width = Integer.valueOf(columnElement.getStringAttribute("WIDTH", "0")).intValue();
        int pixelwidth = Integer.valueOf(columnElement.getStringAttribute("PIXELS", "0")).intValue();

        int maxlen = columnElement.getIntAttribute("MAXLEN", 0);

        int displaylength = Integer.valueOf(columnElement.getStringAttribute("DISPLAYLEN", "-1")).intValue();

        // The group number, -1 when GRP is absent, is mapped through getVirtualGroup before it
        // reaches the column.
        int group = Integer.valueOf(columnElement.getStringAttribute("GRP", "-1")).intValue();

        String gText = columnElement.getContentTrimmed();

        // hidden column
        boolean colHide = getBooleanAttribute(columnElement, "IH");
        // cdf is true if its cdf field irrespective its hidden or not.
        boolean cdf = getBooleanAttribute(columnElement, "CDF");
        // The model column must exist. An unknown NAME fails here with a NullPointerException once
        // getColumn returns null.
        boolean browsable = erpForm.getDataSource().getColumn(columnName).isBrowsable();
        // Empty content means no header text, and null is passed on.
        if (gText.equals(""))
            gText = null;

        // Date columns are widened to at least the framework date-format size so the formatted
        // date fits.
        if (("DATE_UTC".equalsIgnoreCase(dType) || "DATE".equalsIgnoreCase(dType))
                && ((width < DataSource.getSizeDateFormat(grid.getFramework()))))
        {
            // If the framework reports a date-format size of 10, WIDTH 6 becomes 10 while WIDTH 12
            // stays 12; the check covers DATE and DATE_UTC, ignoring case.
            width = DataSource.getSizeDateFormat(grid.getFramework());
        }

        column = grid.addColumn(gText, columnName, erpForm.getVirtualGroup(group), width, maxlen, true,
                browsable, colHide, cdf, pixelwidth);

        // For INPUT, DATE and DATE_UTC share edit type 4, STRING uses 1 and NUMERIC 9, and
        // DISPLAYLEN is applied only to STRING and only when given. TIME passes SECONDS as a Y/N
        // flag that is false when absent, and TEXT keeps the default type.
        if (layoutType == LayoutType.INPUT)
        {
            if ("STRING".equalsIgnoreCase(dType))
            {
                column.setTypeToEdit(1, "", align);
                if (displaylength > -1)
                    column.setDisplaylength(displaylength);
            }
            else if ("DATE_UTC".equalsIgnoreCase(dType))
                column.setTypeToEdit(4, "", align);
            else if ("TIME".equalsIgnoreCase(dType))
                column.setTypeToTime(false, getBooleanAttribute(columnElement, "SECONDS"));
            else if ("NUMERIC".equalsIgnoreCase(dType))
                column.setTypeToEdit(9, "", align);
            else if ("DATE".equalsIgnoreCase(dType))
                column.setTypeToEdit(4, "", align);
            else if ("TEXT".equalsIgnoreCase(dType))
            {
            }
        }
        else if (layoutType == LayoutType.OUTPUT)
        {
            // For OUTPUT, STRING and NUMERIC share type 2, while DATE gets 7 and DATE_UTC 8,
            // unlike the INPUT case where both get 4.
            if ("STRING".equalsIgnoreCase(dType))
                column.setTypeToEdit(2, "", align);
            else if ("DATE_UTC".equalsIgnoreCase(dType))
                column.setTypeToEdit(8, "", align);
            else if ("TIME".equalsIgnoreCase(dType))
                column.setTypeToTime(true, getBooleanAttribute(columnElement, "SECONDS"));
            else if ("NUMERIC".equalsIgnoreCase(dType))
                column.setTypeToEdit(2, "", align);
            else if ("DATE".equalsIgnoreCase(dType))
                column.setTypeToEdit(7, "", align);
            else if ("TEXT".equalsIgnoreCase(dType))
            {
            }
        }
        else if (layoutType == LayoutType.LISTBOX)
        {
            // SHOW="Y" passes 2 instead of 1, and MUSEL="Y" picks the multi-select list. The items
            // come from all children and are null when there are none.
            XListItem[] values = parseListItems(columnElement);
            int dtype = 1;
            if (getBooleanAttribute(columnElement, "SHOW"))
                dtype = 2;
            if (getBooleanAttribute(columnElement, "MUSEL"))
                column.setTypeToMultiSelectListBox(dtype, values);
            else
                column.setTypeToListBox(dtype, values);
        }

        else if (layoutType == LayoutType.IMGLISTBOX)
        {
            // Same choices as LISTBOX, but each item also carries an image name from its child's
            // DESC.
            XListItem[] values = parseImageListItems(columnElement);
            int dtype = 1;
            if (getBooleanAttribute(columnElement, "SHOW"))
                dtype = 2;
            if (getBooleanAttribute(columnElement, "MUSEL"))
                column.setTypeToMultiSelectListBox(dtype, values);
            else
                column.setTypeToListBox(dtype, values);
        }
        else if (layoutType == LayoutType.COMBOBOX)
        {
            // A grid COMBOBOX column gets no items, only the SHOW choice of 2 or 1, whereas a
            // COMBOBOX widget in parseWidgets receives parsed items.
            column.setTypeToListBox(getBooleanAttribute(columnElement, "SHOW") ? 2 : 1,
                    null);
        }
        else if (layoutType == LayoutType.CHECKBOX)
        {
            // If several CHK or UNCHK children exist, the last of each wins; their content is
            // taken untrimmed and SHOW="Y" is passed as the final argument.
            Boolean show = getBooleanAttribute(columnElement, "SHOW");
            String cVal = null;
            String cText = null;
            String ncVal = null;
            String ncText = null;

            for (Iterator iter = columnElement.getChildren().iterator(); iter.hasNext();)
            {
                XMLElement e = (XMLElement) iter.next();
                String name = e.getName();
                if ("CHK".equals(name))
                {
                    cVal = e.getStringAttribute("VALUE");
                    cText = e.getContent();
                }
                else if ("UNCHK".equals(name))
                {
                    ncVal = e.getStringAttribute("VALUE");
                    ncText = e.getContent();
                }
            }
            // All four of the CHK/UNCHK values and texts are required, and a missing one throws.
            if (cVal == null || cText == null || ncVal == null || ncText == null)
                throw new RuntimeException("Checked/Unchecked information for checkbox is mandatory");

            column.setTypeToCheckBox(cVal, ncVal, null, cText, ncText, show);
        }
        else if (layoutType == LayoutType.BROWSE)
        {
            // BROWSE uses 6 only for DATE; every other TYPE, DATE_UTC included, gets 3.
            if ("DATE".equalsIgnoreCase(dType))
                column.setTypeToEdit(6, "", align);
            else
                column.setTypeToEdit(3, "", align);
        }

        return column;

    }

    /**
     * Every child is an item whatever its tag; VALUE must be non-empty and the untrimmed content
     * is the description. An ITEM with VALUE="A" and content Active gives an XListItem of "A" and
     * "Active".
     */
    private static XListItem[] parseListItems(XMLElement listBoxElement)
    {
        List listItems = listBoxElement.getChildren();
        List itemList = null;
        for (Iterator iter = listItems.iterator(); iter.hasNext();)
        {
            if (itemList == null)
                itemList = new ArrayList();
            XMLElement element = (XMLElement) iter.next();
            String value = getMandatoryAttribute(element, "VALUE");
            String desc = element.getContent();
            itemList.add(new XListItem(value, desc));
        }
        // Returns null, not an empty array, when the element has no children. Callers pass that
        // null straight on to the widget factories.
        return (itemList != null) ? (XListItem[]) itemList.toArray(new XListItem[itemList.size()]) : null;

    }

    /**
     * Mirrors parseListItems: each child, whatever its tag, becomes one XRadioButton on the given
     * framework with its mandatory VALUE and untrimmed content, in document order.
     */
    private static XRadioButton[] parseRadioButtons(Framework fw, XMLElement optionsetElement)
    {
        List listItems = optionsetElement.getChildren();
        List buttonList = null;
        for (Iterator iter = listItems.iterator(); iter.hasNext();)
        {
            if (buttonList == null)
                buttonList = new ArrayList();
            XMLElement buttonElement = (XMLElement) iter.next();
            String value = getMandatoryAttribute(buttonElement, "VALUE");
            String desc = buttonElement.getContent();
            buttonList.add(new XRadioButton(fw, value, desc));
        }
        // Returns null when there are no options, and the OPTIONSET branch then creates no widget.
        return (buttonList != null) ? (XRadioButton[]) buttonList.toArray(new XRadioButton[buttonList.size()]) : null;

    }

    /**
     * Returns the shared immutable empty list when nothing matches and allocates a list only on
     * the first match. Callers must not add to the result. Name matching ignores case.
     */
    private static List<XMLElement> getListOfType(XMLElement parentElement, String type)
    {
        List<XMLElement> elements = Collections.emptyList();

        if (parentElement != null)
        {
            Vector children = parentElement.getChildren();
            for (Iterator iterator = children.iterator(); iterator.hasNext();)
            {
                XMLElement element = (XMLElement) iterator.next();
                if (type.equalsIgnoreCase(element.getName()))
                {
                    if (elements.isEmpty())
                    {
                        elements = new ArrayList<XMLElement>();
                    }
                    elements.add(element);
                }
            }
        }
        return elements;
    }

    /**
     * Builds one page from the same XML element around a grid: the first parseWidgets call keeps
     * the widgets that sit with the form fields, parseGrid builds the first GRID, and the second
     * call collects the under-grid widgets. The result comes from createContainer and is null when
     * the page has neither widgets nor a grid.
     */
    private static JComponent createPageGroup(String pageGroupName, XMLElement pageElement, DefaultERPForm erpForm)
    {
        // A one-element array lets parseWidgets report back whether any widget asked to sit under
        // the grid. A second parseWidgets pass is made only when that flag is set and a grid
        // exists.
        boolean[] hasComponentsUnderGrid = new boolean[] { false };

        JComponent widgetPanel = parseWidgets(pageGroupName, pageElement, erpForm, true, hasComponentsUnderGrid);
        XGrid grid = parseGrid(pageGroupName, pageElement, erpForm);
        if (grid != null)
        {

            // The data source is told how many records to create only when a grid was built.
            grid.tellDataSourceTheNumberOfRecordsToCreate();

        }
        // An empty widget panel is dropped so that createContainer can treat the page as grid-only
        // or as empty.
        if (widgetPanel.getComponentCount() == 0)
        {
            widgetPanel = null;
        }
        // Five pixels of empty space go above a non-empty widget panel.
        if (widgetPanel != null)
            widgetPanel.setBorder(new EmptyBorder(5, 0, 0, 0));

        JComponent gridComponent = grid;
        if (hasComponentsUnderGrid[0] && grid != null)
        {
            JComponent widgetPanelUnderGrid = parseWidgets(pageGroupName, pageElement, erpForm, false,
                    hasComponentsUnderGrid);

            // The grid fills the centre and the under-grid widgets run along the bottom edge of
            // one BorderLayout panel, which then stands in for the grid.
            JPanel totalPanelWithGridAndWidgets = new JPanel();
            totalPanelWithGridAndWidgets.setLayout(new BorderLayout());
            totalPanelWithGridAndWidgets.add(grid, BorderLayout.CENTER);
            totalPanelWithGridAndWidgets.add(widgetPanelUnderGrid, BorderLayout.SOUTH);
            gridComponent = totalPanelWithGridAndWidgets;
        }

        return createContainer(widgetPanel, gridComponent, erpForm);

    }

    /**
     * Returns null only when both parts are null, and parseView relies on that to skip adding a
     * view. With both parts present, a split pane is used if the data source already has grids,
     * otherwise a two-row XGroup.
     */
    private static JComponent createContainer(JComponent widgetPanel, JComponent grid, DefaultERPForm erpForm)
    {
        // Each single-part case wraps that part alone in the centre of a new BorderLayout panel.
        if (grid == null && widgetPanel != null)
        {
            JPanel cPanel = new JPanel();
            cPanel.setLayout(new BorderLayout());
            cPanel.add(widgetPanel, BorderLayout.CENTER);
            return cPanel;
        }
        else if (widgetPanel == null && grid != null)
        {
            JPanel cPanel = new JPanel();
            cPanel.setLayout(new BorderLayout());
            cPanel.add(grid, BorderLayout.CENTER);
            return cPanel;
        }
        else if (widgetPanel != null && grid != null)
        {
            // A null data source, or one with no grids, leads to the two-row XGroup instead of the
            // split pane.
            if (erpForm.getDataSource() != null && erpForm.getDataSource().getGrids().size() > 0)
            {

                JPanel aboveGridPanel = new JPanel();
                JPanel gridPlustabToolbarPanel = new JPanel();
                gridPlustabToolbarPanel.setLayout(new BorderLayout());
                gridPlustabToolbarPanel.add(aboveGridPanel, BorderLayout.NORTH);
                gridPlustabToolbarPanel.add(grid, BorderLayout.CENTER);

                // The empty NORTH panel is handed to the form so that later content can be placed
                // above the grid.
                erpForm.setAboveGridPanel(aboveGridPanel);
                return createSplitPane(erpForm.getFramework(), widgetPanel, gridPlustabToolbarPanel);
            }
            else
            {
                // The widget panel fills row 0 and the grid row 1, each in column 0 spanning one
                // cell.
                XGroup group = erpForm.createPageGroup(2);
                group.addItem(widgetPanel, 0, 0, 1, 1);
                group.addItem(grid, 1, 0, 1, 1);
                return group;
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * The top part gets a minimum size of 0 so the split can collapse it. If an XTab is found as
     * topComp or as a direct child, the tab is made scrollable and the height is kept at 21 so the
     * tab headers stay visible. Otherwise the whole top part is wrapped in a scroll pane. The last
     * XTab child wins.
     */
    public static JSplitPane createSplitPane(Framework fw, JComponent topComp, JComponent bottomComp)
    {
        topComp.setMinimumSize(new Dimension(0, 0));
        XTab xtab = null;
        JComponent compToUse = topComp;
        if (topComp instanceof XTab)
            xtab = (XTab) topComp;

        for (int i = 0; i < topComp.getComponentCount(); i++)
        {
            if (topComp.getComponent(i) instanceof XTab)
            {
                xtab = (XTab) topComp.getComponent(i);
            }
        }

        if (xtab == null)
        {
            // Without a tab the top part scrolls inside a LightScrollPane, and that scroll pane,
            // not topComp, becomes the split's top component.
            compToUse = LightScrollPane.createScrollPane(fw, topComp);
        }
        else
        {
            xtab.makeScrollable();
            topComp.setMinimumSize(new Dimension(0, 21));
        }

        // VERTICAL_SPLIT stacks the parts, the top part above bottomComp.
        return new SplitPane(JSplitPane.VERTICAL_SPLIT, compToUse, bottomComp);
    }

    /**
     * Builds one TableLayout panel from a page's children in three loops: the first counts CHART
     * elements, the second creates widgets and places them at Rectangle(COL, ROW, width, rows),
     * and the last adds GROUP boxes after every other component. returnFormFields picks which half
     * is built, widgets above the grid or below it, until an MGrid2 exists, after which nothing is
     * skipped. It never returns null; an empty panel means nothing was placed.
     */
    private static JComponent parseWidgets(String pageGroupName, XMLElement pageElement, DefaultERPForm erpForm,
            boolean returnFormFields, boolean[] hasComponentsUnderGrid)
    {
        // commonUI selects the table layout variant, the GROUP title borders and placement, and
        // whether GROUP boxes get a titled border.
        boolean commonUI = erpForm.getFramework().getWebtop().inCommonUI();
        Framework fw = erpForm.getFramework();
        JPanel groupPanel = new TableLayout.WidgetPanel();
        MGrid2 mgrid = null;
        groupPanel.setOpaque(false);
        groupPanel.setLayout(TableLayoutFactory.createTableLayout(commonUI));
        // The panel takes the framework's component orientation, so right-to-left layouts apply to
        // the widgets inside.
        groupPanel.applyComponentOrientation(fw.getComponentOrientation());
        List pageChildren = pageElement.getChildren();

        List labelComponents = new ArrayList();
        // Set Total Number of Chart
        int totalNumberOfChart = 0;
        if (pageChildren != null)
        {
            for (Iterator iterator = pageChildren.iterator(); iterator.hasNext();)
            {
                XMLElement e = (XMLElement) iterator.next();

                if ("CHART".equalsIgnoreCase(e.getName()))
                    totalNumberOfChart++;
            }
        }

        // previousComponent is the last widget created without CHILD="Y"; only INPUT, OUTPUT,
        // BROWSE, the list boxes, COMBOBOX, CHART and CHECKBOX update it, so LABEL, FLDBUTTON,
        // IMAGE, DBUTTON and OPTIONSET never become a parent.
        Component previousComponent = null;

        boolean isAllowedCustomization = erpForm.isInCustomizeMode();

        if (pageChildren != null)
        {
            for (Iterator iterator = pageChildren.iterator(); iterator.hasNext();)
            {
                XMLElement child = (XMLElement) iterator.next();
                String type = child.getName();
                // TAB_SPECIFIC entries are collected only in the first pass, so the under-grid
                // pass does not register them twice.
                if ("TAB_SPECIFIC".equalsIgnoreCase(type) && returnFormFields)
                {
                    for (Iterator iter = child.getChildren().iterator(); iter.hasNext();)
                    {
                        XMLElement element = (XMLElement) iter.next();
                        if ("BUTTON".equals(element.getName()))
                        {
                            MenuHandler.ButtonElement button = parseButton(element, erpForm);
                            erpForm.getMenuHandler().addTabSpecificElement(pageGroupName, button);
                        }
                        else if ("REFCMD".equals(element.getName()))
                        {
                            MenuHandler.RefCmdElement refCmd = parseRefCmd(element, erpForm);
                            erpForm.getMenuHandler().addTabSpecificElement(pageGroupName, refCmd);
                        }
                    }
                }
                else if (!"PAGELABEL".equalsIgnoreCase(type))
                {
                    // PAGELABEL was skipped above; getPageLabel reads it as the tab title instead.
                    // In the under-grid pass a TAB_SPECIFIC child falls through to here, is traced
                    // as invalid, and creates nothing.
                    LayoutType layoutType = null;

                    try
                    {
                        layoutType = LayoutType.valueOf(type);
                    }
                    catch (IllegalArgumentException iae)
                    {
                        Tracer.getInstance().trace("WARNING --- Element " + type + " may not be valid!");
                    }

                    // ROW, COL and GRP default to -1 and, like WIDTH, must be integers or
                    // Integer.valueOf throws NumberFormatException.
                    int group = Integer.valueOf(child.getStringAttribute("GRP", "-1")).intValue();
                    int row = Integer.valueOf(child.getStringAttribute("ROW", "-1")).intValue();
                    int col = Integer.valueOf(child.getStringAttribute("COL", "-1")).intValue();
                    String width_x = child.getStringAttribute("WIDTH", "0");
                    int width = Integer.valueOf(width_x).intValue();
                    int rows = child.getIntAttribute("ROWS");
                    // A missing ROWS means one row. A zero WIDTH falls back to COLS, and MAXLEN
                    // defaults to the WIDTH text as written, so a zero width gives maxlen 0.
                    if (rows == 0)
                        rows = 1;
                    int cols = child.getIntAttribute("COLS");
                    if (width == 0)
                        width = cols;

                    // MAXLEN falls back to the WIDTH text, so WIDTH="20" without MAXLEN gives
                    // maxlen 20.
                    int maxlen = Integer.valueOf(child.getStringAttribute("MAXLEN", width_x)).intValue();

                    String name = child.getStringAttribute("NAME");
                    String align = child.getStringAttribute("ALIGN");
                    String dType = child.getStringAttribute("TYPE", "STRING");
                    boolean colHide = getBooleanAttribute(child, "IH");
                    boolean aslabel = getBooleanAttribute(child, "ASLABEL");
                    boolean isChild = getBooleanAttribute(child, "CHILD");
                    // CHILD only links a widget to the previous one in customize mode. Otherwise
                    // parent stays null.
                    boolean useThis = isAllowedCustomization ? isChild : false;

                    // In customize mode a CHILD widget gets previousComponent as its parent, null
                    // when no earlier widget exists; outside customize mode every parent is null.
                    XWidget parent = (useThis == true) ? (XWidget) previousComponent : null;

                    String extraClass = "";

                    // -1 means no pixel size was given; only IMAGE reads these two values.
                    int pixelWidth = Integer.valueOf(child.getStringAttribute("PIXELWIDTH", "-1")).intValue();
                    int pixelHeight = Integer.valueOf(child.getStringAttribute("PIXELHEIGHT", "-1")).intValue();

                    // UNDERGRID="Y" makes underGrid false, so the name reads inverted: true means
                    // the widget sits above the grid with the form fields, false means it goes
                    // below the grid.
                    boolean underGrid = "Y".equals(child.getStringAttribute("UNDERGRID")) ? false : true;
                    if (!underGrid && mgrid == null)
                        hasComponentsUnderGrid[0] = true;

                    boolean inMgrid = false;
                    String isInMgrid = child.getStringAttribute("MGRID");
                    if ("Y".equals(isInMgrid))
                        inMgrid = true;

                    boolean useBiggerRow = false; // needs to be defaulted to
                    // false

                    if (underGrid != returnFormFields && mgrid == null)
                        continue; // skip this record

                    // Only widgets that passed the check above get here: the first pass
                    // (returnFormFields true) drops UNDERGRID="Y" widgets and the second pass
                    // drops all others, until an MGrid2 exists.
                    Object widget = null;
                    Component createdComponent = null;

                    // Within INPUT the TYPE picks the factory: STRING, DATE_UTC, TIME, NUMERIC,
                    // DATE, TEXT and PASSWORD each have their own, and an unknown TYPE creates no
                    // widget. TIME passes SECONDS as a Y/N flag that is false when absent.
                    if (layoutType == LayoutType.INPUT)
                    {
                        if ("STRING".equalsIgnoreCase(dType))
                        {
                            // final int WIDTH, final int MAXLEN, final String
                            // NAME, final XWidget PARENT, final int GROUP, final
                            // boolean NOLABEL, final String ALIGN, final boolean
                            // HIDE, final String EXTRACLASS)
                            createdComponent = erpForm.createInput(width, maxlen, name, parent, group, aslabel, align,
                                    colHide, extraClass);
                            // A display width larger than the stored length widens the edit field,
                            // for example WIDTH 20 with MAXLEN 10.
                            if (width > maxlen)
                                ((XEdit) createdComponent).setDisplaylength(width);

                        }
                        else if ("DATE_UTC".equalsIgnoreCase(dType))
                            createdComponent = erpForm.createDateUTCInput(width, maxlen, name, parent, group, aslabel,
                                    align, colHide, extraClass);

                        else if ("TIME".equalsIgnoreCase(dType))
                            createdComponent = erpForm.createTimeInput(width, maxlen, name, parent, group,
                                    getBooleanAttribute(child, "SECONDS"), colHide);
                        else if ("NUMERIC".equalsIgnoreCase(dType))
                            createdComponent = erpForm.createNumericInput(width, maxlen, name, parent, group, aslabel,
                                    align, colHide, extraClass);
                        else if ("DATE".equalsIgnoreCase(dType))
                            createdComponent = erpForm.createDateInput(width, maxlen, name, parent, group, aslabel,
                                    align, colHide, extraClass);
                        else if ("TEXT".equalsIgnoreCase(dType))
                        {
                            // Input text areas get 1.5 times the ROWS, rounded down: ROWS 3 gives
                            // 4.
                            int dRows = (int) Math.floor(1.5
                                    * Integer.valueOf(child.getStringAttribute("ROWS", "0")).intValue());
                            createdComponent = erpForm.createTextArea(name, width, dRows,
                                    1, parent, false, group);
                        }
                        else if ("PASSWORD".equalsIgnoreCase(dType))
                            createdComponent = erpForm.createPassWord(width, maxlen, name, parent, group, aslabel,
                                    align, colHide, extraClass);
                        // Only non-child widgets become the parent candidate for a following CHILD
                        // widget.
                        if (createdComponent != null && !isChild)
                            previousComponent = createdComponent;

                    }
                    else if (layoutType == LayoutType.OUTPUT)
                    {
                        // For OUTPUT, STRING, NUMERIC and PASSWORD share createOutput. TIME passes
                        // true for seconds unless SECONDS="N", the reverse default of INPUT, and
                        // TEXT uses ROWS unscaled with 2 and true in place of the input's 1 and
                        // false.
                        if ("STRING".equalsIgnoreCase(dType) || "NUMERIC".equalsIgnoreCase(dType))
                            createdComponent = erpForm.createOutput(width, maxlen, name, parent, group, aslabel, align,
                                    colHide, extraClass);
                        else if ("DATE_UTC".equalsIgnoreCase(dType))
                            createdComponent = erpForm.createDateUTCOutput(width, maxlen, name, parent, group, aslabel,
                                    align, colHide, extraClass);
                        else if ("TIME".equalsIgnoreCase(dType))
                            createdComponent = erpForm.createTimeOutput(width, maxlen, name, parent, group,
                                    !"N".equals(child.getStringAttribute("SECONDS")), colHide);
                        else if ("DATE".equalsIgnoreCase(dType))
                            createdComponent = erpForm.createDateOutput(width, maxlen, name, parent, group, aslabel,
                                    align, colHide, extraClass);
                        else if ("TEXT".equalsIgnoreCase(dType))
                        {
                            createdComponent = erpForm.createTextArea(name, width, Integer.valueOf(
                                    child.getStringAttribute("ROWS", "0")).intValue(), 2, parent, true, group);
                        }
                        else if ("PASSWORD".equalsIgnoreCase(dType))
                            createdComponent = erpForm.createOutput(width, maxlen, name, parent, group, aslabel, align,
                                    colHide, extraClass);
                        if (createdComponent != null && !isChild)
                            previousComponent = createdComponent;
                    }
                    else if (layoutType == LayoutType.BROWSE)
                    {
                        // For BROWSE, a STRING field gets its display length set whenever WIDTH
                        // differs from MAXLEN, so WIDTH 10 with MAXLEN 30 sets display length 10.
                        // NUMERIC and TIME reuse the input factories, TIME passing true unless
                        // SECONDS="N", and TEXT creates nothing.
                        if ("STRING".equalsIgnoreCase(dType))
                        {
                            createdComponent = erpForm.createBrowse(width, maxlen, name, parent, group, aslabel, align,
                                    colHide, extraClass);
                            if (width != maxlen)
                                ((XEdit) createdComponent).setDisplaylength(width);
                        }
                        else if ("DATE_UTC".equalsIgnoreCase(dType))
                            createdComponent = erpForm.createDateBrowse(width, maxlen, name, parent, group, aslabel,
                                    align, colHide, extraClass);
                        else if ("TIME".equalsIgnoreCase(dType))
                            createdComponent = erpForm.createTimeInput(width, maxlen, name, parent, group,
                                    !"N".equals(child.getStringAttribute("SECONDS")), colHide);
                        else if ("NUMERIC".equalsIgnoreCase(dType))
                            createdComponent = erpForm.createNumericInput(width, maxlen, name, parent, group, aslabel,
                                    align, colHide, extraClass);
                        else if ("DATE".equalsIgnoreCase(dType))
                            createdComponent = erpForm.createDateBrowse(width, maxlen, name, parent, group, aslabel,
                                    align, colHide, extraClass);
                        else if ("TEXT".equalsIgnoreCase(dType))
                        {
                        }
                        if (createdComponent != null && !isChild)
                            previousComponent = createdComponent;
                    }
                    else if (layoutType == LayoutType.LABEL)
                    {
                        // ASLABEL defaults to true for labels, unlike the false read into aslabel
                        // above. Labels are collected so that later widgets can bind them, take
                        // WIDTH as their widget size, and never become a parent for CHILD widgets.
                        XLabel xlabel = erpForm
                                .createLabel(child.getContentTrimmed(), parent, child.getStringAttribute("OWNER"),
                                        group, align, colHide, getBooleanAttribute(child, "ASLABEL", true));
                        labelComponents.add(xlabel);
                        xlabel.setXWidgetSize(width);
                        createdComponent = xlabel;
                    }
                    else if (layoutType == LayoutType.IMGLISTBOX)
                    {
                        XListItem[] values = parseImageListItems(child);
                        boolean multiSelect = getBooleanAttribute(child, "MUSEL");
                        createdComponent = erpForm
                                .createListBox(values, width, name, parent,
                                        getBooleanAttribute(child, "SHOW") ? 2 : 1, group,
                                        colHide, multiSelect);
                        if (!isChild)
                            previousComponent = createdComponent;
                    }
                    else if (layoutType == LayoutType.LISTBOX)
                    {
                        XListItem[] values = parseListItems(child);
                        boolean multiSelect = getBooleanAttribute(child, "MUSEL");
                        createdComponent = erpForm
                                .createListBox(values, width, name, parent,
                                        getBooleanAttribute(child, "SHOW") ? 2 : 1, group,
                                        colHide, multiSelect);
                        if (!isChild)
                            previousComponent = createdComponent;
                    }
                    else if (layoutType == LayoutType.COMBOBOX)
                    {
                        // The combo box receives the parsed items, null when it has no children,
                        // and the same SHOW choice of 2 or 1 as the list boxes.
                        createdComponent = erpForm.createComboBox(parseListItems(child), width, name, parent, getBooleanAttribute(
                                child, "SHOW") ? 2 : 1, group, colHide);
                        if (!isChild)
                            previousComponent = createdComponent;
                    }
                    else if (layoutType == LayoutType.CHART)
                    {
                        int chartHeight = 600;
                        int chartWidth = 800;
                        // Pages with more than one chart use 700×400 instead of 800×600. The chart
                        // takes a 200-column big row.
                        if (totalNumberOfChart > 1)
                        {
                            chartHeight = 400;
                            chartWidth = 700;
                        }

                        createdComponent = erpForm.createChart(name, child.getStringAttribute("ALLOWED"), child
                                .getStringAttribute("DEFAULT"), chartWidth, chartHeight);
                        width = 200;
                        cols = width;
                        rows = 1;
                        useBiggerRow = true;
                        if (!isChild)
                            previousComponent = createdComponent;
                    }
                    else if (layoutType == LayoutType.CHECKBOX)
                    {

                        // The untrimmed content is the checkbox text; CHK and UNCHK follow the
                        // same last-wins, all-required rule as grid checkbox columns, and WIDTH
                        // becomes the widget size.
                        String text = child.getContent();
                        String cVal = null;
                        String cText = null;
                        String ncVal = null;
                        String ncText = null;

                        for (Iterator iter = child.getChildren().iterator(); iter.hasNext();)
                        {
                            XMLElement e = (XMLElement) iter.next();
                            String elName = e.getName();
                            if ("CHK".equals(elName))
                            {
                                cVal = e.getStringAttribute("VALUE");
                                cText = e.getContent();
                            }
                            else if ("UNCHK".equals(elName))
                            {
                                ncVal = e.getStringAttribute("VALUE");
                                ncText = e.getContent();
                            }
                        }
                        if (cVal == null || cText == null || ncVal == null || ncText == null)
                            throw new RuntimeException("Checked/Unchecked information for checkbox is mandatory");

                        createdComponent = erpForm.createCheckBox(cVal, cText, ncVal, ncText, name, text, parent, group, aslabel,
                                colHide);
                        ((XWidget) createdComponent).setXWidgetSize(width);
                        if (!isChild)
                            previousComponent = createdComponent;
                    }
                    else if (layoutType == LayoutType.GROUP)
                    {
                        // This pass builds only the group's title label; the box itself is added
                        // in the last loop. ROWS and COLS are re-read raw here, so a missing ROWS
                        // stays 0 instead of the 1 used for widgets, which decides the label
                        // column below.
                        group = Integer.valueOf(child.getStringAttribute("GRP", "-1")).intValue();
                        row = Integer.valueOf(child.getStringAttribute("ROW", "-1")).intValue();
                        col = Integer.valueOf(child.getStringAttribute("COL", "-1")).intValue();
                        rows = child.getIntAttribute("ROWS");
                        cols = child.getIntAttribute("COLS");
                        // The result is discarded; DASH is read again in the group pass below.
                        child.getBooleanAttribute("DASH", "Y", "N", false);


                        List components = child.getChildren();
                        // a CHECKBOX child serves as the group label
                        XMLElement checkBoxGroupLabel = null;
                        // Only the first CHECKBOX child can serve as the title. The children of a
                        // GROUP are not walked as widgets by this method, so that checkbox is
                        // created only as the title.
                        for (Iterator iter = components.iterator(); iter.hasNext();)
                        {
                            XMLElement e = (XMLElement) iter.next();

                            if ("CHECKBOX".equalsIgnoreCase(e.getName()))
                            {
                                checkBoxGroupLabel = e;
                                break;
                            }
                        }
                        {
                            String text = child.getContent();
                            JComponent label = null;
                            
                            TableLayout.ShiftedLabel labelPanel = new TableLayout.ShiftedLabel();
                            labelPanel.setLayout(new BorderLayout());
                            // The CHECKBOX becomes the group title only outside customize mode and
                            // only when all four CHK/UNCHK parts exist. Otherwise a plain label is
                            // used.
                            if (checkBoxGroupLabel != null && !isAllowedCustomization)
                            {
                                String mname = checkBoxGroupLabel.getStringAttribute("NAME");
                                String cVal = null;
                                String cText = null;
                                String ncVal = null;
                                String ncText = null;

                                for (Iterator iter = checkBoxGroupLabel.getChildren().iterator(); iter.hasNext();)
                                {
                                    XMLElement e = (XMLElement) iter.next();
                                    String elName = e.getName();
                                    if ("CHK".equals(elName))
                                    {
                                        cVal = e.getStringAttribute("VALUE");
                                        cText = e.getContent();
                                    }
                                    else if ("UNCHK".equals(elName))
                                    {
                                        ncVal = e.getStringAttribute("VALUE");
                                        ncText = e.getContent();
                                    }
                                }
                                if (cVal != null && cText != null && ncVal != null && ncText != null)
                                {
                                    XCheckBox cBox = erpForm
                                            .createCheckBox(cVal, cText, ncVal, ncText, mname, text, group);

                                    // The title checkbox gets a negative top inset of 3 pixels,
                                    // then setOnBorderColor is applied.
                                    cBox.setBorder(new EmptyBorder(-3, 0, 0, 0));
                                    cBox.setOnBorderColor();
                                    label = cBox;
                                }
                            }
                            if (label == null)
                            {
                                // Without a usable checkbox title, customize mode builds an
                                // XGroupLabel that also receives PARENTGRP, default -1, while
                                // normal mode uses a plain SessionLabel with the group's content.
                                if (isAllowedCustomization)
                                    label = erpForm.createXGroupLabel(text, group, Integer.valueOf(
                                            child.getStringAttribute("PARENTGRP", "-1")).intValue());
                                else
                                    label = new SessionLabel(text);
                            }
                            // Both common-UI branches leave 10 pixels on the leading side, the
                            // right in bidi mode and the left otherwise, and only a look and feel
                            // other than Ux3LookAndFeel also turns the foreground white. Outside
                            // common UI the panel is transparent and the label opaque.
                            if (commonUI)
                            {
                                if (UIManager.getLookAndFeel() instanceof Ux3LookAndFeel)
                                {
                                    labelPanel.setBorder((erpForm.getFramework().isInBidiMode() ? BorderFactory
                                            .createEmptyBorder(0, 0, 0, 10) : BorderFactory.createEmptyBorder(0, 10,
                                            0, 0)));
                                }
                                else
                                {
                                    labelPanel.setBorder((erpForm.getFramework().isInBidiMode() ? BorderFactory
                                            .createEmptyBorder(0, 0, 0, 10) : BorderFactory.createEmptyBorder(0, 10,
                                            0, 0)));
                                    labelPanel.setForeground(Color.WHITE);
                                }
                            }
                            else
                            {
                                labelPanel.setOpaque(false);
                                label.setOpaque(true);
                            }
                            // The label sits on the leading edge, EAST in bidi mode and WEST
                            // otherwise. In common UI it starts one column left of COL and spans
                            // COLS + 1, so COL 3, ROW 5, COLS 4 gives Rectangle(2, 5, 5, 1).
                            // Otherwise it starts at COL, or COL + 1 when ROWS is positive, spans
                            // COLS - 1 and is left out when COLS is not positive, so COL 3, ROWS
                            // 2, COLS 4 gives Rectangle(4, 5, 3, 1).
                            labelPanel.add(label, erpForm.getFramework().isInBidiMode() ? BorderLayout.EAST
                                    : BorderLayout.WEST);
                            // Set Layout for common/webtop
                            if (commonUI)
                                groupPanel.add(labelPanel, new Rectangle(col - 1, row, cols + 1, 1));
                            else
                            {
                            	int labelcol = col;
                            	if (rows > 0)
                            		labelcol++;
                            	if (cols > 0)
                            		groupPanel.add(labelPanel, new Rectangle(labelcol, row, cols - 1, 1));
                            }
                        }
                    }
                    else if (layoutType == LayoutType.FLDBUTTON)
                    {
                        // FLDBUTTON commands are named "form:" plus NAME, with the trimmed content
                        // as text and SHORT as the last argument. The button goes straight into
                        // widget, not createdComponent, so it gets no VISIGRP, binds no labels and
                        // never becomes a parent.
                        String commandName = "form:" + child.getStringAttribute("NAME");
                        String title = child.getContentTrimmed();

                        String owner = child.getStringAttribute("OWNER");

                        Command cmd = erpForm.createCommand(commandName, new String[] { title }, "",
                                child.getStringAttribute("SHORT"));
                        XButton fieldButton = erpForm.createFieldButton(cmd, owner);
                        fieldButton.setXWidgetSize(width);
                        widget = fieldButton;
                    }
                    else if (layoutType == LayoutType.IMAGE)
                    {
                        // Without PIXELWIDTH the image is 8 pixels per WIDTH unit, so WIDTH 10
                        // gives 80; without PIXELHEIGHT it is ROWS times TEXTFIELD_HEIGHT + 2.
                        // Pixel sizing is flagged only when both pixel values are given.
                        int imageWidth;
                        if (pixelWidth != -1)
                            imageWidth = pixelWidth;
                        else
                            imageWidth = width * 8;

                        int imageHeight;
                        if (pixelHeight != -1)
                            imageHeight = pixelHeight;
                        else
                            imageHeight = rows * (Framework.TEXTFIELD_HEIGHT + 2);

                        XImage ximage = new XImage(erpForm.getFramework(), name, imageWidth, imageHeight);
                        ximage.setDataSource(erpForm.getDataSource(), 0);
                        ximage.setIsPixelSize(pixelWidth != -1 && pixelHeight != -1);
                        widget = ximage;
                    }
                    else if (layoutType == LayoutType.DBUTTON)
                    {
                        String commandName = "form:" + child.getStringAttribute("NAME");
                        String owner = child.getStringAttribute("OWNER");
                        Command cmd = erpForm.createCommand(commandName, new String[] { child.getContentTrimmed() }, "",
                                child.getStringAttribute("SHORT"));


                        String cVal = null;
                        String cText = null;
                        String ncVal = null;
                        String ncText = null;

                        for (Iterator iter = child.getChildren().iterator(); iter.hasNext();)
                        {
                            XMLElement e = (XMLElement) iter.next();
                            String name2 = e.getName();
                            if ("CHK".equals(name2))
                            {
                                cVal = e.getStringAttribute("VALUE");
                                cText = e.getContent();
                            }
                            else if ("UNCHK".equals(name2))
                            {
                                ncVal = e.getStringAttribute("VALUE");
                                ncText = e.getContent();
                            }
                        }

                        // A DBUTTON with only some CHK/UNCHK parts still takes the two-state
                        // branch with the missing ones passed as null; a lone CHK child, for
                        // example, passes null for ncVal and ncText.
                        XDashBoardButton dashBoardButton = null;
                        // Without any CHK/UNCHK data a plain dashboard button is created,
                        // otherwise a two-state one.
                        if (cVal == null && cText == null && ncVal == null && ncText == null)
                        {
                            dashBoardButton = erpForm.createDashBoardButton(cmd, owner);
                        }
                        else
                        {
                            dashBoardButton = erpForm.createDashBoardButton(cVal, ncVal, cText, ncText, owner, parent,
                                    cmd);
                        }
                        dashBoardButton.setXWidgetSize(0);
                        widget = dashBoardButton;
                    }
                    else if (layoutType == LayoutType.OPTIONSET)
                    {
                        // Options are placed on the panel one per row from ROW, so ROW 4 with
                        // three options fills rows 4, 5 and 6. The radio group built afterwards
                        // becomes the widget and goes through the placement below; with no options
                        // nothing is created.
                        XRadioButton[] buttons = parseRadioButtons(erpForm.getFramework(), child);
                        XRadioGroup xRadiogroup;
                        if (buttons != null)
                        {
                            for (int i = 0; i < buttons.length; i++)
                            {
                                // Options stack one per row starting at ROW, all in the same
                                // column and width.
                                groupPanel.add(buttons[i], new Rectangle(col, row + i, width, 1));
                            }
                            xRadiogroup = erpForm.createRadioGroup(buttons, name, parent, group);
                            for (int i = 0; i < buttons.length; i++)
                            {
                                buttons[i].setXWidgetSize(width);
                            }
                            widget = xRadiogroup;
                        }
                    }
                    else if (layoutType == LayoutType.SECRET)
                    {
                    }

                    // Only widgets held in createdComponent get a visual group from VISIGRP,
                    // default -1; field buttons, images, dashboard buttons and option sets set
                    // widget directly and skip this.
                    if (createdComponent != null)
                    {



                        ((XWidget) createdComponent).setVisualGroupId(Integer.valueOf(
                                child.getStringAttribute("VISIGRP", "-1")).intValue());

                        widget = createdComponent;
                    }
                    if (widget != null)
                    {
                        // The first MGRID widget creates the MGrid2 and switches the layout to use
                        // all space. Later MGRID widgets are cloned into it.
                        if (mgrid == null && inMgrid)
                        {
                            mgrid = new MGrid2(erpForm.getFramework(), erpForm.getDataSource(),
                                    erpForm, groupPanel, pageGroupName);

                            ((TableLayout) groupPanel.getLayout()).setUseAllSpace(true);
                        }
                        // An MGRID widget is handed to the MGrid2 as a template to clone, with its
                        // rectangle, instead of being added to the panel; a widget that is not an
                        // XWidget is dropped.
                        if (inMgrid)
                        {
                            if (widget instanceof XWidget)
                                mgrid.addWidgetToBeCloned((XWidget) widget, new Rectangle(col, row, width, rows));
                        }
                        else if (mgrid != null && !underGrid)
                        {
                            // Once an MGrid2 exists, widgets with UNDERGRID="Y" go to it as
                            // under-grid widgets instead of onto the panel.
                            mgrid.addUnderGridWidget((JComponent) widget, new Rectangle(col, row, width, rows));
                        }
                        // Chart components use a big row.
                        else if (useBiggerRow)
                        {
                            // With exactly one chart on the page the form's scroll pane is
                            // switched off through noScrollPane; the chart is then registered as a
                            // big row after being added.
                            if (totalNumberOfChart == 1)
                                erpForm.noScrollPane();
                            TableLayout layout = (TableLayout) groupPanel.getLayout();
                            groupPanel.add((Component) widget, new Rectangle(col, row, width, rows));
                            layout.addBigRow((Component) widget);
                        }
                        else
                        {
                            groupPanel.add((Component) widget, new Rectangle(col, row, width, rows));
                        }
                    }

                    // Labels whose field name matches this widget are bound to it. Consecutive
                    // labels for the same field get increasing label rows.
                    if (createdComponent != null && name != null && !"".equals(name))
                    {
                        // Only labels that appear before this widget in the XML are in
                        // labelComponents, so a label written after its field is never bound.
                        // Three labels for field "QTY" get label rows r, r + 1 and r + 2, where r
                        // is the first label's row; the chain is recomputed each time a named
                        // widget is created.
                        XLabel oldLabel = null;
                        for (Iterator iterator2 = labelComponents.iterator(); iterator2.hasNext();)
                        {
                            XLabel label = (XLabel) iterator2.next();
                            if (name.equals(label.getFieldName()))
                                label.setAccompanyingXWidget((XWidget) createdComponent);

                            if (oldLabel != null)
                            {
                                String oldLabelFieldName = oldLabel.getFieldName();
                                String labelFieldName = label.getFieldName();
                                if (oldLabelFieldName != null && labelFieldName != null
                                        && oldLabelFieldName.equals(labelFieldName))
                                {
                                    label.setLabelRow(oldLabel.getLabelRow() + 1);
                                }
                            }
                            oldLabel = label;
                        }
                    }
                }
            }

            // groups need to be last component in order to get 'container' done
            // correctly
            for (Iterator iterator = pageChildren.iterator(); iterator.hasNext();)
            {

                XMLElement child = (XMLElement) iterator.next();
                String type = child.getName();
                if ("GROUP".equalsIgnoreCase(type))
                {
                    // Position and size are re-read here, and ROWS and COLS are used raw as the
                    // box's height and width, so COL 2, ROW 1, COLS 6, ROWS 4 gives Rectangle(2,
                    // 1, 6, 4).
                    int group = Integer.valueOf(child.getStringAttribute("GRP", "-1")).intValue();
                    int row = Integer.valueOf(child.getStringAttribute("ROW", "-1")).intValue();
                    int col = Integer.valueOf(child.getStringAttribute("COL", "-1")).intValue();
                    int rows = child.getIntAttribute("ROWS");
                    int cols = child.getIntAttribute("COLS");
                    boolean dashed = child.getBooleanAttribute("DASH", "Y", "N", false);
                    boolean underGrid = "Y".equals(child.getStringAttribute("UNDERGRID")) ? false : true;
                    if (!underGrid && mgrid == null)
                        hasComponentsUnderGrid[0] = true;

                    // The same UNDERGRID pass rule as for widgets decides whether the box is built
                    // in this pass.
                    if (underGrid != returnFormFields && mgrid == null)
                        continue; // skip this record
                    {
                        // The box is a transparent ShiftedPanel whose titled border has an empty
                        // title; the group's visible title is the separate label added in the
                        // widget loop.
                        JPanel groupbox = new TableLayout.ShiftedPanel();
                        groupbox.setOpaque(false);
                        TitledBorder titledBorder = new TitledBorder("");

                        if (!commonUI)
                        {
                            // Only the non-common UI draws a titled border, with 10 pixels of
                            // space above it.
                            groupbox.setBorder(new CompoundBorder(new EmptyBorder(10, 0, 0, 0), titledBorder));
                        }
                        groupPanel.add(groupbox, new Rectangle(col, row, cols, rows));
                    }
                }
            }
        }
        // The panel is returned even when empty; createPageGroup tests its component count rather
        // than null.
        return groupPanel;
    }

    /**
     * Moves the children of the one PAGE (or of a BASIC element itself) up into the parent and
     * then removes that page. Throws when no PAGE exists or more than one does. For a BASIC
     * element that also holds a PAGE, count reaches 2 and the call throws.
     */
    private static void extractPageElement(XMLElement parent)
    {

        List children = parent.getChildren();

        int count = 0;
        XMLElement pageElement = null;

        for (Iterator iter = children.iterator(); iter.hasNext();)
        {
            XMLElement element = (XMLElement) iter.next();
            if ("PAGE".equalsIgnoreCase(element.getName()))
            {
                count++;
                pageElement = element;
            }
        }

        // BASIC is its own page: its children are re-added to itself and then removeChild is
        // called on itself.
        if ("BASIC".equals(parent.getName()))
        {
            count++;
            pageElement = parent;
        }
        // can not copy itself to parent, first manually copy children of the
        // page
        if (count == 1)
        {
            // The page's children are appended after the parent's existing children, so widgets
            // outside the PAGE come first in document order.
            for (Iterator it = pageElement.getChildren().iterator(); it.hasNext();)
            {
                XMLElement child = (XMLElement) it.next();
                parent.addChild(child);
            }
            // The emptied page element is then removed, leaving one level of widgets under the
            // parent.
            parent.removeChild(pageElement);
        }
        else
        {
            throw new RuntimeException("Page extraction not allowed - multiple Page elements present");
        }

    }

    /**
     * The first PAGELABEL, matched ignoring case, supplies the trimmed label; later ones are
     * ignored, and null comes back when none exists.
     */
    private static String getPageLabel(XMLElement xmlPageElement)
    {
        String label = null;
        Vector children = xmlPageElement.getChildren();
        for (Iterator iterator = children.iterator(); iterator.hasNext();)
        {
            XMLElement element = (XMLElement) iterator.next();
            if ("PAGELABEL".equalsIgnoreCase(element.getName()))
            {
                label = element.getContentTrimmed();
                break;
            }
        }
        return label;
    }

    /**
     * An absent value and an empty value are both rejected with a RuntimeException that names the
     * attribute.
     */
    private static String getMandatoryAttribute(XMLElement element, String attributeString)
    {
        String attributeValue = element.getStringAttribute(attributeString);

        if (StringUtil.isEmpty(attributeValue))
        {
            throw new RuntimeException("The attribute \"" + attributeString + "\" is mandatory");
        }
        else
        {
            return attributeValue;
        }
    }

    /**
     * Gives the attribute value, or null when the attribute is absent; an empty value is returned
     * as is, unlike getMandatoryAttribute.
     */
    private static String getNonMandatoryAttribute(XMLElement element, String attributeString)
    {
        String returnValue = null;
        if (element.getStringAttribute(attributeString) != null)
        {
            returnValue = element.getStringAttribute(attributeString);
        }
        return returnValue;
    }

    /**
     * Every child is an item whatever its tag: VALUE is required, DESC is an optional image name
     * and the untrimmed content the description. VALUE="1", DESC="ok.png" and content Done give
     * "1", "ok.png" and "Done"; no children give null.
     */
    private static XListItem[] parseImageListItems(XMLElement imageListBoxElement)
    {
        List listItems = imageListBoxElement.getChildren();
        List itemList = null;
        for (Iterator iterator = listItems.iterator(); iterator.hasNext();)
        {
            if (itemList == null)
                itemList = new ArrayList();
            XMLElement element = (XMLElement) iterator.next();
            String value = getMandatoryAttribute(element, "VALUE");
            String imageName = getNonMandatoryAttribute(element, "DESC");
            String desc = element.getContent();
            itemList.add(new XListItem(value, imageName, desc));
        }
        return (itemList != null) ? (XListItem[]) itemList.toArray(new XListItem[itemList.size()]) : null;
    }


    /**
     * Only "Y" and "N" are recognised, and anything else falls back to false.
     */
    private static boolean getBooleanAttribute(XMLElement element, String attribute)
    {
        return element.getBooleanAttribute(attribute, "Y", "N", false);
    }

    /**
     * Same Y/N reading, but values other than Y and N give the caller's default; LABEL uses it
     * with true for ASLABEL.
     */
    private static boolean getBooleanAttribute(XMLElement element, String attribute, boolean defaultValue)
    {
        return element.getBooleanAttribute(attribute, "Y", "N", defaultValue);
    }

    /**
     * valueOf matches these names case-sensitively, so a tag such as "input" is traced as invalid
     * and creates nothing. GRID and PAGE are constants, so such children pass valueOf silently in
     * parseWidgets and match no widget branch.
     */
    private static enum LayoutType
    {
        INPUT, OUTPUT, BROWSE, LISTBOX, IMGLISTBOX, COMBOBOX, CHECKBOX, LABEL, CHART, GROUP, FLDBUTTON, IMAGE, DBUTTON, OPTIONSET, SECRET, GRID, PAGE
    }
}
