/*
 * Turns a compiled FormPage into the Java source of a form class that extends ERPForm, and writes
 * that source to a PrintWriter. printForm first resets all per-form state. It then names every
 * widget, tab, grid column and data source, builds the control dependency table, and prints the
 * header, fields, constructor, data-source setup, helper methods and virtual-group setup in that
 * order. WidgetProperties objects, keyed by widget class, return the generated lines for
 * construction, grid columns and extra methods. The inner MenuWriter returns the lines for
 * commands, submenus and separators. The identifier tables, the indent string and the tab and grid
 * state are shared fields, so the calls must run in this order.
 */
package com.calravio.webtop.server.fom.writer;

import com.calravio.webtop.server.SmartLinkProperties;
import com.calravio.webtop.server.fom.Control;
import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.DataType;
import com.calravio.webtop.server.fom.FieldAlignment;
import com.calravio.webtop.server.fom.Group;
import com.calravio.webtop.server.fom.ISetType;
import com.calravio.webtop.server.fom.Value;
import com.calravio.webtop.server.fom.compiler.IFormWriter;
import com.calravio.webtop.server.fom.compiler.widget.BaseWidget;
import com.calravio.webtop.server.fom.compiler.widget.ButtonWidget;
import com.calravio.webtop.server.fom.compiler.widget.CharacterGroupBoxWidget;
import com.calravio.webtop.server.fom.compiler.widget.CharacterGroupWidget;
import com.calravio.webtop.server.fom.compiler.widget.CheckBoxWidget;
import com.calravio.webtop.server.fom.compiler.widget.ComboBoxWidget;
import com.calravio.webtop.server.fom.compiler.widget.Command;
import com.calravio.webtop.server.fom.compiler.widget.CommandHandler;
import com.calravio.webtop.server.fom.compiler.widget.CommandSeparator;
import com.calravio.webtop.server.fom.compiler.widget.CommandSet;
import com.calravio.webtop.server.fom.compiler.widget.CommandTree;
import com.calravio.webtop.server.fom.compiler.widget.DashboardButtonWidget;
import com.calravio.webtop.server.fom.compiler.widget.DateWidget;
import com.calravio.webtop.server.fom.compiler.widget.EditWidget;
import com.calravio.webtop.server.fom.compiler.widget.FormPage;
import com.calravio.webtop.server.fom.compiler.widget.GridWidget;
import com.calravio.webtop.server.fom.compiler.widget.GroupWidget;
import com.calravio.webtop.server.fom.compiler.widget.ICommandHandler;
import com.calravio.webtop.server.fom.compiler.widget.IContainer;
import com.calravio.webtop.server.fom.compiler.widget.LabelWidget;
import com.calravio.webtop.server.fom.compiler.widget.LineWidget;
import com.calravio.webtop.server.fom.compiler.widget.ListBoxForStringWidget;
import com.calravio.webtop.server.fom.compiler.widget.ListBoxWidget;
import com.calravio.webtop.server.fom.compiler.widget.MenuType;
import com.calravio.webtop.server.fom.compiler.widget.Page;
import com.calravio.webtop.server.fom.compiler.widget.PictureWidget;
import com.calravio.webtop.server.fom.compiler.widget.RadioButtonWidget;
import com.calravio.webtop.server.fom.compiler.widget.RadioGroupWidget;
import com.calravio.webtop.server.fom.compiler.widget.SimpleDataWidget;
import com.calravio.webtop.server.fom.compiler.widget.TabSetWidget;
import com.calravio.webtop.server.fom.compiler.widget.TextAreaWidget;
import com.calravio.webtop.server.fom.compiler.widget.TimeWidget;
import com.calravio.webtop.server.fom.compiler.widget.Widget;
import com.calravio.webtop.server.fom.compiler.widget.WidgetDataSource;
import com.calravio.webtop.server.fom.compiler.widget.WidgetException;
import com.calravio.webtop.server.fom.compiler.widget.type.WidgetType;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.CommaSeparatedList;
import com.calravio.webtop.server.util.Rectangle;
import com.calravio.webtop.util.StringUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Writes a JavaWebtopForm for a baan form
 * 
 */
public class JavaFormWriter implements IFormWriter
{
    private static Logger LOG = Logger.getLogger(JavaFormWriter.class);

    /**
     * Name of the generated field that holds the top-level container; virtual groups are reached
     * through it, as in m_c0.getXVirtualGroup(5). printVirtualGroupsInitializationMethod writes
     * the literal "m_c0" itself, so the two must change together.
     */
    private static final String TOP_LEVEL_CONTAINER_WIDGET_NAME = "m_c0";

    /**
     * Prefix for form-specific command variables. getCommandIdentifier appends the upper-cased,
     * identifier-converted action id and an optional alternative-number suffix.
     */
    private static final String COMMAND_PREFIX = "CMD_";

    /**
     * Name of the generated XWidgetFactory field. Every createX... call in the generated code goes
     * through it, for example m_wf.createXEdit(...).
     */
    private static final String WIDGET_FACTORY_VARIABLE = "m_wf";

    /**
     * Generated field holding the standard commands; the constructor assigns it from the data
     * source's getERPCommands() before any command is referenced.
     */
    private static final String STANDARD_COMMAND_CONTAINER_VARIABLE = "m_erpCommands";

    /**
     * Standard commands are referenced as members of the command container, giving
     * m_erpCommands.CMD_ followed by the converted action id.
     */
    private static final String STANDARD_COMMAND_PREFIX = STANDARD_COMMAND_CONTAINER_VARIABLE
            + ".CMD_";

    /**
     * Written as-is as the row argument of field constructors such as createXEdit, createXTime and
     * createXListBox.
     */
    private static final String DEFAULT_ROWPARAMETER = "0";

    /**
     * Type prefix, with a trailing space, that turns the first fakeCommand assignment on a tab
     * into a declaration. MenuWriter.m_commandString starts with this value and printForm restores
     * it for each form.
     */
    private static final String COMMAND_TYPE = "com.calravio.webtop.client.Command ";

    /**
     * Generated name of the form's data source field: "m_" plus the first data source's id, such
     * as m_d0, or "undefined" when the form has none. printForm sets it before any generator reads
     * it.
     */
    private String m_dataSourceIdentifier;

    /**
     * Number of spaces that incIndent adds and decIndent removes per level.
     */
    private static final int INDENT_SIZE = 2;

    /**
     * Maps a GridColumnWidget onto a generated unique variable name for that
     * widget
     */
    private Map<Widget, String> m_columnWidgets = new HashMap<Widget, String>();

    /**
     * Maps a Widget onto a Widget specific method printer method
     */
    private Map<Class<? extends Widget>, WidgetProperties> m_widgetProperties;

    /**
     * A Writer for Menus
     */
    private final MenuWriter m_menuWriter = new MenuWriter();

    /**
     * The output writer
     */
    private PrintWriter m_printWriter;

    /**
     * The form in FOM that will be transformed
     */
    private FormPage m_form;

    /**
     * A map that maps internal objects onto their string representations in in
     * the target language (XWidgets, DataSources, Containers)
     */
    private final Map<Object, String> m_idTable = new HashMap<Object, String>();

    /**
     * A set to keep track of the XWidgets that have already been declared
     */
    private final Set<String> m_declaredXWidgets = new HashSet<String>();

    /**
     * The current indent level of this writer
     */
    private String m_currentIndent = "";

    /**
     * Maps a tab's XContainer variable name to its tab index as text. The TabSetWidget script
     * fills it before writing that tab's menus, and those menus prefix their ids with the index
     * and a colon.
     */
    private Map<String, String> m_tabGroupIDToIndex = new HashMap<String, String>();

    /**
     * XContainer id of the tab whose menus are being written. It is non-null only while the
     * TabSetWidget script generates that tab's menus and is reset to null after each tab.
     */
    private String m_currentTabId = null;

    /**
     * Variable name of the current XTab.TabPage, such as w4page0, to which tab commands are
     * attached. It is not reset after a tab, so MenuWriter.onTab() also checks the current menu
     * type.
     */
    private String m_currentTabPageId = null;

    /**
     * Variable of the character group flagged as grid content. The GroupWidget script records it
     * and a later MGrid script reads it, so that character group must be generated before the
     * grid.
     */
    private String m_gridcontentid = "";

    /**
     * Variable of the character group flagged as grid label. Like the grid content id, it is
     * recorded by the GroupWidget script and consumed by an MGrid's addColumn call.
     */
    private String m_gridlabelid = "";

    /**
     * Maps a nonzero serial number to the variable name of the first non-label BaseWidget with
     * that serial. Later widgets with the same serial keep their own names but do not replace the
     * entry.
     */
    private Map<Integer, String> m_serialToWidgetIds = new HashMap<Integer, String>();

    /**
     * Maps a child variable name to a parent variable name when the parent was not yet declared as
     * the child's constructor was written. getSingleGroupContainer turns each entry into a
     * setDependentParent call and then clears the map.
     */
    private Map<String, String> m_setParentLaterMap = new HashMap<String, String>();

    /**
     * Maps a child widget to the widget of the control it depends on, as built by
     * createDependencyTable. The value is null when that control has no widget.
     */
    private Map<BaseWidget, BaseWidget> m_dependencyTable = new HashMap<BaseWidget, BaseWidget>();

    /**
     * Virtual group ids passed to any generated constructor. filterGroupMap uses this set to drop
     * unused groups, so it is complete only after every widget script has been generated.
     */
    private Set<String> m_referencedGroupIds = new HashSet<String>();

    /**
     * Code generator for one CommandTree class; MenuWriter chooses it by the tree's exact runtime
     * class.
     */
    private abstract class MenuProperties
    {
        abstract String[] getConstructionScript(CommandTree a_commandTree);
    }

    /**
     * Generates addCommand, addFakeCommand and addSeparator lines for the session button bar, the
     * session menus and tab menus. The get... entry methods set the state fields below before
     * walking the command trees, and the construction scripts read those fields rather than taking
     * them as parameters.
     */
    private class MenuWriter
    {
        /**
         * Maps a menu tree class onto a method that returns the menu code
         */
        private Map<Class<? extends CommandTree>, MenuProperties> m_menuProperties = new HashMap<Class<? extends CommandTree>, MenuProperties>();

        /**
         * indicates whether we are currently in a menu construction
         */
        private boolean m_inMenu = true;

        /**
         * indicates whether we are currently in a tab construction
         */
        private boolean m_onTab = false;

        /**
         * the identifier of the current menu / button bar
         */
        private MenuType m_currentId;

        /**
         * the current area of the menu, e.g. std, session, print
         */
        private String m_currentArea;

        /**
         * the label of the current submenu
         */
        private String m_currentSubMenuLabel;

        /**
         * the type prefix for declaring the fake command variable on a tab;
         * cleared after its first use so the variable is declared only once
         */
        private String m_commandString = COMMAND_TYPE;

        /**
         * Registers one generator each for Command, CommandSet and CommandSeparator. Lookup uses
         * getClass(), so any other tree class finds no entry and getMenuConstructionScript throws
         * a NullPointerException.
         */
        public MenuWriter()
        {
            /* Command */
            m_menuProperties.put(Command.class,
                    new JavaFormWriter.MenuProperties()
                    {
                        // Builds the lines for one command: an optional label override, the
                        // always-as-button flag, and the addCommand call with menu id, area,
                        // command variable and the two button flags.
                        @Override
                        String[] getConstructionScript(CommandTree a_commandTree)
                        {
                            Command command = (Command) a_commandTree;
                            List<String> lines = new ArrayList<String>();

                            String commandIdentifier = getCommandIdentifier(command);

                            // Only standard commands get their labels overridden. When getLabels()
                            // returns null the label list stays empty and setText is still
                            // written.
                            if (command.isStandardCommand() && command.hasLabels())
                            {
                                CommaSeparatedList labelList = new CommaSeparatedList();
                                String[] menuLabels = command.getLabels();
                                if (menuLabels != null)
                                {
                                    for (int i = 0; i < menuLabels.length; i++)
                                    {
                                        labelList.appendInDoubleQuotes(menuLabels[i]);
                                    }
                                }
                                lines.add(indent() + commandIdentifier + ".setText( new String[] " + labelList.getInBraces() + ");");
                            }

                            if (command.isAlwaysShowAsButton())
                            {
                                lines.add(indent() + commandIdentifier + ".setAlwaysShowAsButton(true);");
                            }

                            // A command whose action id is exactly "file.continue" is also added
                            // to the SPECIFIC session area, in addition to the regular addCommand
                            // below. The action id must not be null here.
                            if (command.getActionID().equals("file.continue"))
                            {
                                lines.add(indent() + "addCommand(\"SPECIFIC\", \"session\", " + commandIdentifier + ");");
                            }

                            // On forms with satellites, session button bar commands get no
                            // addCommand, tab-page or default-command line; every other menu type
                            // is written normally.
                            if (!(m_form.hasSatellites() && m_currentId.equals(MenuType.SESSIONBUTTONBAR)))
                            {
                                CommaSeparatedList argumentList = new CommaSeparatedList();
                                String commandId = null;
                                // Inside a submenu the menu id is the submenu's label; everywhere
                                // else it is the MenuType's toString().
                                if (m_currentId.equals(MenuType.SUBMENU))
                                {
                                    commandId = m_currentSubMenuLabel;
                                }
                                else
                                {
                                    commandId = m_currentId.toString();
                                }

                                // Tab menu ids are prefixed with the tab index. A command on the
                                // tab with index 2 is therefore added under "2:" followed by the
                                // menu type text.
                                if (m_currentTabId != null && (m_currentId.equals(MenuType.TABSPECIFIC) || m_currentId.equals(MenuType.TABPRINT)))
                                    commandId = m_tabGroupIDToIndex.get(m_currentTabId) + ":" + commandId;
                                argumentList.appendInDoubleQuotes(commandId);
                                argumentList.appendInDoubleQuotes(m_currentArea);
                                argumentList.append(commandIdentifier);
                                argumentList.append(command.showButtonInDialogOrBrowse());
                                argumentList.append(command.showButtonInDetails());
                                lines.add(indent() + "addCommand" + argumentList.getInBrackets() + ";");

                                // Commands shown as buttons in dialog or browse mode on a tab are
                                // also attached to the current tab page variable.
                                if (command.showButtonInDialogOrBrowse() && (m_currentId.equals(MenuType.TABSPECIFIC) || m_currentId.equals(MenuType.TABPRINT)))
                                {
                                    lines.add(indent() + m_currentTabPageId + ".addCommand(" + commandIdentifier + ");");
                                }

                                // Only a command with ButtonMode.DEFAULT_BUTTON that is in the
                                // session button bar becomes the form's default command.
                                if (command.getButtonMode().equals(CommandHandler.ButtonMode.DEFAULT_BUTTON) && m_currentId.equals(MenuType.SESSIONBUTTONBAR))
                                {
                                    lines.add(indent() + "setDefaultCommand(" + commandIdentifier + ");");
                                }
                            }
                            return lines.toArray(new String[lines.size()]);
                        }
                    });

            /* The submenu */
            m_menuProperties.put(CommandSet.class,
                    new JavaFormWriter.MenuProperties()
                    {
                        // Writes an addFakeCommand entry for the submenu itself, then recursively
                        // writes its children under MenuType.SUBMENU, one indent level deeper.
                        @Override
                        String[] getConstructionScript(CommandTree a_commandTree)
                        {
                            CommandSet commandGroup = (CommandSet) a_commandTree;
                            List<String> lines = new ArrayList<String>();

                            String commandId = m_currentId.toString();
                            String addFakeCommand = "addFakeCommand";

                            // On a tab, the first submenu declares the fakeCommand variable with
                            // its type; clearing m_commandString makes later ones assign to it.
                            // The string is reset for each form in printForm.
                            if (onTab())
                            {
                                commandId = m_tabGroupIDToIndex.get(m_currentTabId) + ":" + commandId;
                                addFakeCommand = m_commandString + "fakeCommand = " + addFakeCommand;
                                m_commandString = "";
                            }

                            // The arguments are menu id, area, label, access key, action id and
                            // the two button flags; all five strings are quoted.
                            CommaSeparatedList argumentList = new CommaSeparatedList();
                            argumentList.appendInDoubleQuotes(commandId);
                            argumentList.appendInDoubleQuotes(m_currentArea);
                            argumentList.appendInDoubleQuotes(commandGroup.getLabel());
                            argumentList.appendInDoubleQuotes(commandGroup.getAccessKey());
                            argumentList.appendInDoubleQuotes(commandGroup.getActionId());
                            argumentList.append(commandGroup.showButtonInDialogOrBrowse());
                            argumentList.append(commandGroup.showButtonInDetails());
                            lines.add(indent() + addFakeCommand + argumentList.getInBrackets() + ";");

                            // Only on tabs is the fake command stored in a variable and attached
                            // to the tab page; elsewhere the addFakeCommand result is not kept.
                            if (onTab())
                                lines.add(indent() + m_currentTabPageId + ".addCommand(fakeCommand);");

                            // Submenu items are written with SUBMENU as the id and the submenu
                            // label as the menu id; the previous id is restored afterwards.
                            // m_currentSubMenuLabel is restored as well, so items after a nested
                            // submenu keep the outer label.
                            MenuType saveCurrentId = m_currentId;
                            String saveSubMenuLabel = m_currentSubMenuLabel;
                            m_currentSubMenuLabel = commandGroup.getLabel();
                            m_currentId = MenuType.SUBMENU;
                            // The children are indented one level deeper, and the indent is
                            // restored before the saved id and label are put back.
                            incIndent();
                            lines.addAll(Arrays.asList(getMenu(commandGroup)));
                            decIndent();
                            m_currentId = saveCurrentId;
                            m_currentSubMenuLabel = saveSubMenuLabel;

                            return lines.toArray(new String[lines.size()]);
                        }
                    });

            /* A separator */
            m_menuProperties.put(CommandSeparator.class,
                    new JavaFormWriter.MenuProperties()
                    {
                        // Separators are never written into the session button bar. Elsewhere the
                        // id is chosen as it is for a command, so tab 2 yields addSeparator("2:"
                        // followed by the menu type text).
                        @Override
                        String[] getConstructionScript(CommandTree a_commandTree)
                        {
                            if (m_currentId.equals(MenuType.SESSIONBUTTONBAR))
                            {
                                return new String[0];
                            }

                            String commandId = null;
                            if (m_currentId.equals(MenuType.SUBMENU))
                            {
                                commandId = m_currentSubMenuLabel;
                            }
                            else
                            {
                                commandId = m_currentId.toString();
                            }

                            if (m_currentTabId != null && (m_currentId.equals(MenuType.TABSPECIFIC) || m_currentId.equals(MenuType.TABPRINT)))
                                commandId = m_tabGroupIDToIndex.get(m_currentTabId) + ":" + commandId;

                            return new String[] { indent() + "addSeparator(\"" + commandId + "\");" };
                        }
                    });

        }

        /**
         * Dispatches on the tree's runtime class. The submenu script calls getMenu, which calls
         * back here, so nested submenus recurse through this method.
         */
        public String[] getMenuConstructionScript(CommandTree a_commandTree)
        {
            JavaFormWriter.MenuProperties menuProperties = m_menuProperties.get(a_commandTree.getClass());
            return menuProperties.getConstructionScript(a_commandTree);
        }

        /**
         * Prints the lines exactly as built, including the indent that was current when they were
         * generated.
         */
        public void printSessionButtonBar()
        {
            String[] lines = getSessionButtonBar();
            int lineCount = lines.length;
            for (int i = 0; i < lineCount; i++)
            {
                println(lines[i]);
            }
        }

        /**
         * Returns the code for the sessionButtonBar property of the form
         */
        public String[] getSessionButtonBar()
        {
            // Requires at least one data source, because the first one's backend source name
            // decides which areas are written.
            List<String> lines = new ArrayList<String>();
            // For the backend source equal to this constant, only the "session" area is written;
            // every other form gets the "std", "session" and "print" areas in that order.
            final String filterSession = "ttadv9593m000";
            String sessionId = m_form.getDataSources().iterator().next().getBackendSourceName();
            // With m_inMenu and m_onTab false, getMenu keeps only trees shown as buttons, or
            // children of a set shown as a button, because a button bar holds no menu-only items.
            m_inMenu = false;
            m_onTab = false;
            m_currentId = MenuType.SESSIONBUTTONBAR;
            if (!filterSession.equals(sessionId))
            {
                lines.addAll(Arrays.asList(getAreaMenuTree(m_form, "std")));
                lines.addAll(Arrays.asList(getAreaMenuTree(m_form, "session")));
                lines.addAll(Arrays.asList(getAreaMenuTree(m_form, "print")));
            }
            else
                lines.addAll(Arrays.asList(getAreaMenuTree(m_form, "session")));

            return lines.toArray(new String[lines.size()]);
        }

        public void printSessionMenus()
        {
            String[] lines = getSessionMenus();
            int lineCount = lines.length;
            for (int i = 0; i < lineCount; i++)
            {
                println(lines[i]);
            }
        }

        /**
         * Returns the code for the "print" and "specific" property of the
         * form
         */
        public String[] getSessionMenus()
        {
            List<String> lines = new ArrayList<String>();
            // With m_inMenu true, every tree is written. The print area goes under MenuType.PRINT
            // and the session area under MenuType.SPECIFIC; the std area is not part of these
            // menus.
            m_inMenu = true;
            m_onTab = false;
            m_currentId = MenuType.PRINT;
            lines.addAll(Arrays.asList(getAreaMenuTree(m_form, "print")));
            m_currentId = MenuType.SPECIFIC;
            lines.addAll(Arrays.asList(getAreaMenuTree(m_form, "session")));
            return lines.toArray(new String[lines.size()]);
        }

        public String[] getTabMenus(Page a_page)
        {
            List<String> lines = new ArrayList<String>();
            // m_onTab true makes getMenu keep every tree. Callers must first set m_currentTabId
            // and m_currentTabPageId for the tab, as the TabSetWidget script does. "session-tab"
            // maps to TABSPECIFIC and "print-tab" to TABPRINT.
            m_inMenu = true;
            m_onTab = true;

            m_currentId = MenuType.TABSPECIFIC;
            lines.addAll(Arrays.asList(getAreaMenuTree(a_page, "session-tab")));
            m_currentId = MenuType.TABPRINT;
            lines.addAll(Arrays.asList(getAreaMenuTree(a_page, "print-tab")));
            return lines.toArray(new String[lines.size()]);
        }

        /**
         * A missing area yields no lines and leaves m_currentArea unchanged. A present area
         * becomes the current area, which every addCommand and addFakeCommand line quotes.
         */
        private String[] getAreaMenuTree(Page a_page, String a_areaName)
        {
            String[] resultData;
            if (a_page.containsArea(a_areaName))
            {
                m_currentArea = a_areaName;
                resultData = getMenu(a_page.getArea(a_areaName));
            }
            else
            {
                resultData = new String[0];
            }
            return resultData;
        }

        /**
         * Walks the set's direct children in order, applies the visibility filter, drops a
         * separator that follows another separator, and concatenates each kept child's
         * construction lines.
         */
        private String[] getMenu(CommandSet a_commandGroup)
        {
            List<String> lines = new ArrayList<String>();
            CommandTree lastTree = null;

            Iterator<CommandTree> iterator = a_commandGroup.getTrees().iterator();
            while (iterator.hasNext())
            {
                CommandTree tree = iterator.next();

                // add menuitem if we are in a menu, if it has to be displayed
                // on a button or details or if submenus or tree menus contain
                // button
                if (m_onTab || m_inMenu || tree.showButtonInDialogOrBrowse() || tree.showButtonInDetails() || a_commandGroup.showButtonInDialogOrBrowse())
                {
                    // a separator directly after another separator is skipped
                    if (lastTree != null && tree instanceof CommandSeparator && lastTree instanceof CommandSeparator)
                    {
                        continue;
                    }
                    else
                    {
                        lines.addAll(Arrays.asList(getMenuConstructionScript(tree)));
                    }
                }
                // lastTree advances over every tree, including those the visibility test rejected.
                // The repeated-separator check therefore compares with the previous tree in the
                // set, whether or not that tree was written.
                lastTree = tree;
            }
            return lines.toArray(new String[lines.size()]);
        }

        /**
         * True only if a tab page has been set at some point and the current menu type is TABPRINT
         * or TABSPECIFIC. m_currentTabPageId alone is not enough because it is never reset.
         */
        private boolean onTab()
        {
            return (m_currentTabPageId != null && (m_currentId.equals(MenuType.TABPRINT) || m_currentId.equals(MenuType.TABSPECIFIC)));
        }
    };

    /**
     * Code generator for one widget class. Every hook returns lines already indented with the
     * writer's current indent instead of printing them, so container scripts can splice in their
     * children's lines. The defaults return no lines.
     */
    private abstract class WidgetProperties
    {

        /**
         * Returns the widget specific code needed to construct the
         * appropriate XWidget instance
         */
        public String[] getConstructionScript(Widget a_widget)
        {
            return new String[0];
        }

        /**
         * Returns the column specific property methods of a widget
         */
        public String[] getConstructionScriptForGridColumn(Widget a_widget, String a_colName)
        {
            return new String[0];
        }

        /**
         * Some widgets need a method to construct their content
         */
        public String[] getConstructionScriptForMethods(Widget a_widget)
        {
            return new String[0];
        }

        /**
         * Returns the parent variable name for a widget's dependent-parent constructor argument.
         * If the parent has not had its identifier requested yet, the pair is queued in
         * m_setParentLaterMap and null is returned, so the generated constructor never names an
         * undeclared variable. With no parent, null is returned and nothing is queued.
         */
        final String tryToGetDependencyXWidget(BaseWidget a_widget, String a_childId)
        {
            String dependentXWidgetId = getDependencyXWidget(a_widget);
            if (dependentXWidgetId != null && !m_declaredXWidgets.contains(dependentXWidgetId))
            {
                m_setParentLaterMap.put(a_childId, dependentXWidgetId);
                return null;
            }
            return dependentXWidgetId;
        }
    }

    /**
     * Fills m_widgetProperties with one generator per widget class. Lookup is by exact runtime
     * class, so a widget whose class is not registered here causes a NullPointerException when its
     * script is requested.
     */
    public JavaFormWriter()
    {
        m_widgetProperties = new HashMap<Class<? extends Widget>, WidgetProperties>();

        /* Button */
        m_widgetProperties.put(ButtonWidget.class, new WidgetProperties()
        {
            // The XButton is built from the command variable, the data source field and the bind
            // object, with an empty string when the button has no bind object.
            @Override
            public String[] getConstructionScript(Widget a_widget)
            {
                ButtonWidget button = (ButtonWidget) a_widget;
                CommaSeparatedList argumentList = new CommaSeparatedList();
                argumentList.append(getCommandIdentifier(button));
                argumentList.append(m_dataSourceIdentifier);
                argumentList.appendInDoubleQuotes(button.hasBindObject() ? button.getBindObject() : "");
                return new String[] { indent() + "XButton " + getXWidgetIdentifier(button) + " = " + WIDGET_FACTORY_VARIABLE + ".createXButton"
                        + argumentList.getInBrackets() + ";" };
            }

            @Override
            public String[] getConstructionScriptForGridColumn(Widget a_widget, String a_colName)
            {
                assert false : "XButton has no construction script for grid column";
                return new String[0];
            }
        });

        /* Dashboard button */
        m_widgetProperties.put(DashboardButtonWidget.class, new WidgetProperties()
        {
            // With a data source, the column's type must be an ISetType. Its "truevalue" and
            // "falsevalue" entries supply the stored values and descriptions, followed by data
            // source, column, dependent parent and command. Without a data source only command,
            // data source and column are passed.
            @Override
            public String[] getConstructionScript(Widget a_widget)
            {
                DashboardButtonWidget button = (DashboardButtonWidget) a_widget;
                String id = getXWidgetIdentifier(button);
                String columnName = button.getDataSourceColumnName();
                CommaSeparatedList argumentList = new CommaSeparatedList();
                if (button.hasDataSource())
                {
                    WidgetDataSource dataSource = button.getDataSource();
                    WidgetDataSource.Column column = dataSource.getColumn(columnName);
                    DataType dataType = column.getType();
                    Contract.require(!Contract.isOff() && !(dataType instanceof ISetType) ? "ModelItemType should implement ISetType" : null);
                    Value trueValue = ((ISetType) dataType).getValueOfType("truevalue");
                    Value falseValue = ((ISetType) dataType).getValueOfType("falsevalue");
                    argumentList.appendInDoubleQuotes(trueValue.getValue());
                    argumentList.appendInDoubleQuotes(falseValue.getValue());
                    argumentList.appendInDoubleQuotes(trueValue.getDescription());
                    argumentList.appendInDoubleQuotes(falseValue.getDescription());
                    argumentList.append(m_dataSourceIdentifier);
                    argumentList.appendInDoubleQuotes(columnName);
                    argumentList.append(tryToGetDependencyXWidget(button, id));
                    argumentList.append(getCommandIdentifier(button));
                }
                else
                {
                    argumentList.append(getCommandIdentifier(button));
                    argumentList.append(m_dataSourceIdentifier);
                    argumentList.appendInDoubleQuotes(columnName);
                }
                return new String[] { indent() + "XDashBoardButton " + id + " = " + WIDGET_FACTORY_VARIABLE + ".createXDashBoardButton"
                        + argumentList.getInBrackets() + ";" };
            }

            @Override
            public String[] getConstructionScriptForGridColumn(Widget a_widget, String a_colName)
            {
                assert false : "XDashBoardButton has no construction script for grid column";
                return new String[0];
            }
        });

        /* Label */
        m_widgetProperties.put(LabelWidget.class, new WidgetProperties()
        {
            @Override
            public String[] getConstructionScript(Widget a_widget)
            {
                // Argument order: HTML-converted text, data source, dependent parent or null,
                // source id or null, virtual group reference, initial-hidden flag, alignment or
                // null, show-as-label flag.
                LabelWidget label = (LabelWidget) a_widget;
                String id = getXWidgetIdentifier(label);
                String dataSourceIdentifier = m_dataSourceIdentifier;
                String sourceId = label.getDataSourceId();
                CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
                commaSeparatedList.appendInDoubleQuotes(getLabelAsHTML(label.getText()));
                commaSeparatedList.append(dataSourceIdentifier);
                commaSeparatedList.append(tryToGetDependencyXWidget(label, id));
                if (sourceId != null && !sourceId.equals(""))
                {
                    commaSeparatedList.appendInDoubleQuotes(sourceId);
                }
                else
                {
                    commaSeparatedList.appendNull();
                }
                // Registering the group id keeps its virtual group from being filtered out of
                // initializeVirtualGroups.
                String groupId = getGroupId(label);
                addToReferencedSet(groupId);
                commaSeparatedList.append(printVirtualGroupRef(groupId));
                commaSeparatedList.append(label.isInitialHidden());
                FieldAlignment alignment = label.getFieldAlignment();
                // NONE, LEFT and a null alignment all pass null, so only other alignments such as
                // CENTER or RIGHT are written, as quoted enum text.
                if (alignment != null && !alignment.equals(FieldAlignment.NONE) && !alignment.equals(FieldAlignment.LEFT))
                {
                    commaSeparatedList.appendInDoubleQuotes(alignment.toString());
                }
                else
                {
                    commaSeparatedList.appendNull();
                }
                commaSeparatedList.append(label.showAsLabel());
                String callPart = "XLabel " + id + " = " + WIDGET_FACTORY_VARIABLE + ".createXLabel";
                return new String[] { indent() + callPart + commaSeparatedList.getInBrackets() + ";" };
            }

            @Override
            public String[] getConstructionScriptForGridColumn(Widget a_widget, String a_colName)
            {
                assert false : "XLabel has no construction script for grid column";
                return new String[0];
            }

            /**
             * Wraps multi-line label text in html, replacing newlines by line
             * breaks
             */
            private String getLabelAsHTML(String a_labelText)
            {
                // Wraps only text that has a newline after its first character. "A\nB" becomes
                // "<html>A<br>B</html>", while null and "A<br>B" without a newline are returned
                // unchanged.
                if (a_labelText != null && (a_labelText.indexOf("<br>") > 0 || a_labelText.indexOf("\n") > 0) && a_labelText.indexOf("\n") > 0)
                {
                    return "<html>" + StringUtil.replace(a_labelText, "\n", "<br>") + "</html>";
                }
                return a_labelText;
            }
        });

        /* Group */
        m_widgetProperties.put(GroupWidget.class, new WidgetProperties()
        {
            @Override
            public String[] getConstructionScript(Widget a_widget)
            {
                // Writes the XGroup constructor, then each child's construction lines followed by
                // an addItem call with row, column, row span and column span, all one level
                // deeper.
                GroupWidget group = (GroupWidget) a_widget;
                List<String> lines = new ArrayList<String>();
                String id = getXWidgetIdentifier(group);
                // The virtual group id comes from the Group this widget was derived from. It is
                // null when there is none, and printVirtualGroupRef then writes null.
                Group parentGroup = (Group) group.getDerivedFrom();
                String groupWidgetId = parentGroup != null ? parentGroup.getId() : null;
                lines.add(getXGroupConstructor(group, id, groupWidgetId));

                // radio groups are added after all other widgets
                List<RadioGroupWidget> radioGroups = new ArrayList<RadioGroupWidget>();
                incIndent();
                for (Widget widget : group.getSortedWidgets())
                {
                    if (widget instanceof RadioGroupWidget)
                    {
                        radioGroups.add((RadioGroupWidget) widget);
                        continue;
                    }
                    lines.addAll(Arrays.asList(getWidgetConstructionScript(widget)));
                    Rectangle position = widget.getPosition();
                    // Character groups flagged as grid content or grid label are constructed but
                    // never added to the group; only their variable names are kept for a following
                    // MGrid.
                    if (widget instanceof CharacterGroupWidget)
                    {
                        if (((CharacterGroupWidget) widget).isGridContent())
                        {
                            m_gridcontentid = getXWidgetIdentifier(widget);
                            continue;
                        }
                        if (((CharacterGroupWidget) widget).isGridLabel())
                        {
                            m_gridlabelid = getXWidgetIdentifier(widget);
                            continue;
                        }
                        lines.add(indent() + id + ".addItem(" + getXWidgetIdentifier(widget) + ", " + position.getRow() + "," + position.getColumn() + ", "
                                + position.getRowSpan() + "," + position.getColSpan() + ");");
                        continue;
                    }
                    // A positive alignment is passed as a sixth addItem argument; otherwise the
                    // call has five arguments.
                    if (widget.getAligment() > 0)
                    {
                        lines.add(indent() + id + ".addItem(" + getXWidgetIdentifier(widget) + ", " + position.getRow() + "," + position.getColumn() + ", "
                                + position.getRowSpan() + "," + position.getColSpan() + "," + widget.getAligment() + ");");
                        continue;
                    }
                    lines.add(indent() + id + ".addItem(" + getXWidgetIdentifier(widget) + ", " + position.getRow() + "," + position.getColumn() + ", "
                            + position.getRowSpan() + "," + position.getColSpan() + ");");
                }
                // Radio groups are constructed after all other children and registered with
                // addRadioGroup rather than addItem, so they take no grid position.
                for (RadioGroupWidget radioGroup : radioGroups)
                {
                    lines.addAll(Arrays.asList(getWidgetConstructionScript(radioGroup)));
                    lines.add(indent() + id + ".addRadioGroup(" + getXWidgetIdentifier(radioGroup) + ");");
                }
                decIndent();
                return lines.toArray(new String[lines.size()]);
            }

            @Override
            public String[] getConstructionScriptForGridColumn(Widget a_widget, String a_colName)
            {
                assert false : "Group has no construction script for grid column";
                return new String[0];
            }

            // Collects extra methods from direct children only. A child GroupWidget recurses
            // through its own generator, which is how nested tab sets are found.
            @Override
            public String[] getConstructionScriptForMethods(Widget a_widget)
            {
                GroupWidget group = (GroupWidget) a_widget;
                List<String> lines = new ArrayList<String>();
                for (Widget widget : group.getWidgets())
                {
                    String[] methodScript = getWidgetConstructionScriptForMethods(widget);
                    if (methodScript.length > 0)
                    {
                        lines.addAll(Arrays.asList(methodScript));
                    }
                }
                return lines.toArray(new String[lines.size()]);
            }
        });

        /* Character group */
        m_widgetProperties.put(CharacterGroupWidget.class, new WidgetProperties()
        {
            @Override
            public String[] getConstructionScript(Widget a_widget)
            {
                // Creates an XCharacterGroup sized by its row and column counts, with the box flag
                // false, then writes each sorted child and its placement.
                CharacterGroupWidget characterGroup = (CharacterGroupWidget) a_widget;
                List<String> lines = new ArrayList<String>();
                String id = getXWidgetIdentifier(characterGroup);
                int numberOfRows = characterGroup.getNumberOfRows();
                int numberOfColumns = characterGroup.getNumberOfColumns();
                lines.add(indent() + "XCharacterGroup " + id + " = " + WIDGET_FACTORY_VARIABLE + ".createXCharacterGroup(" + numberOfRows + ", "
                        + numberOfColumns + ", false);");
                incIndent();

                // collect the widgets spanning more than one row
                List<Widget> multiLineWidgets = new ArrayList<Widget>();
                // Multi-line widgets are gathered from all children first, because a widget's free
                // width depends on multi-line widgets that can come before or after it in sorted
                // order.
                for (Widget widget : characterGroup.getWidgets())
                {
                    if (widget.getPosition().getRowSpan() > 1)
                    {
                        multiLineWidgets.add(widget);
                    }
                }
                List<Widget> sortedWidgets = characterGroup.getSortedWidgets();
                // Each child is placed using its sorted neighbours: the next widget on the same
                // row limits its width, and a preceding group box can take it as a border widget.
                for (int i = 0; i < sortedWidgets.size(); i++)
                {
                    Widget widget = sortedWidgets.get(i);
                    Widget nextwidget = null;
                    Widget previouswidget = null;
                    if (i + 1 < sortedWidgets.size())
                    {
                        nextwidget = sortedWidgets.get(i + 1);
                    }
                    if (i > 0)
                    {
                        previouswidget = sortedWidgets.get(i - 1);
                    }
                    lines.addAll(Arrays.asList(getWidgetConstructionScript(widget)));
                    lines.addAll(Arrays.asList(getAddCharGroupItem(multiLineWidgets, characterGroup, previouswidget, widget, nextwidget)));
                }
                decIndent();
                return lines.toArray(new String[lines.size()]);
            }

            @Override
            public String[] getConstructionScriptForGridColumn(Widget a_widget, String a_colName)
            {
                assert false : "XCharacterGroup has no construction script for grid column";
                return new String[0];
            }
        });

        /* Character group box */
        m_widgetProperties.put(CharacterGroupBoxWidget.class, new WidgetProperties()
        {
            @Override
            public String[] getConstructionScript(Widget a_widget)
            {
                // The box becomes an XCharacterGroup with its row span as rows, its column span as
                // columns and the box flag true. The label stays null unless hasLabel() is true.
                CharacterGroupBoxWidget characterGroupBox = (CharacterGroupBoxWidget) a_widget;
                int xSize = characterGroupBox.getPosition().getColSpan();
                int ySize = characterGroupBox.getPosition().getRowSpan();
                String label = null;
                if (characterGroupBox.hasLabel())
                {
                    label = characterGroupBox.getLabel();
                }
                CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
                commaSeparatedList.append(ySize);
                commaSeparatedList.append(xSize);
                commaSeparatedList.append("true");
                commaSeparatedList.appendInDoubleQuotes(label);
                String id = getXWidgetIdentifier(characterGroupBox);
                String callPart = "XCharacterGroup " + id + " = " + WIDGET_FACTORY_VARIABLE + ".createXCharacterGroup" + commaSeparatedList.getInBrackets();
                return new String[] { indent() + callPart + ";" };
            }

            @Override
            public String[] getConstructionScriptForGridColumn(Widget a_widget, String a_colName)
            {
                assert false : "group box has no construction script for grid column";
                return new String[0];
            }
        });

        /* Tabs */
        m_widgetProperties.put(TabSetWidget.class, new WidgetProperties()
        {
            @Override
            public String[] getConstructionScript(Widget a_widget)
            {
                // First writes one XContainer per tab and records its tab index, then the XTab
                // with one page per tab and that tab's menus. Containers come first because the
                // menu code reads m_tabGroupIDToIndex.
                TabSetWidget tabs = (TabSetWidget) a_widget;
                List<String> lines = new ArrayList<String>();
                incIndent();
                List<TabSetWidget.Tab> tabList = tabs.getTabs();
                for (TabSetWidget.Tab tab : tabList)
                {
                    String XContainerId = getXWidgetIdentifier(tab);
                    int tabIndex = tab.getTabIndex();
                    m_tabGroupIDToIndex.put(XContainerId, String.valueOf(tabIndex));
                    // When isBaanIV() is true, the container comes from a CreateXContainer<id>
                    // method that printForm writes later. Otherwise it is created here and filled
                    // by an addContentToContainer<id> method from getConstructionScriptForMethods.
                    if (isBaanIV())
                    {
                        lines.add(indent() + "XContainer " + XContainerId + " = CreateXContainer" + XContainerId + "(" + WIDGET_FACTORY_VARIABLE + ", "
                                + m_dataSourceIdentifier + ", " + STANDARD_COMMAND_CONTAINER_VARIABLE + ");");
                        continue;
                    }
                    lines.add(indent() + "XContainer " + XContainerId + " = " + WIDGET_FACTORY_VARIABLE + ".createXContainer(\"" + tabIndex + "\");");
                    lines.add(indent() + "addContentToContainer" + XContainerId + "(" + XContainerId + ");");
                }
                decIndent();
                String tabsId = getXWidgetIdentifier(tabs);
                lines.add(indent() + "XTab " + tabsId + " = " + WIDGET_FACTORY_VARIABLE + ".createXTab();");
                incIndent();
                int tabsSize = tabList.size();
                for (int i = 0; i < tabsSize; i++)
                {
                    TabSetWidget.Tab tab = tabList.get(i);
                    String XContainerId = getXWidgetIdentifier(tab);
                    String tabLabel = tab.getLabel();
                    Contract.require(!Contract.isOff() && tabLabel == null ? "each tab should have a label" : null);
                    // Page variables are named from the tab set's id and the tab's position, for
                    // example w3page0 and w3page1.
                    String pageId = tabsId + "page" + i;
                    lines.add(indent() + "XTab.TabPage " + pageId + " = " + tabsId + ".addTabPage(" + StringUtil.jsDoubleQuoted(tabLabel) + ", "
                            + XContainerId + ");");
                    m_currentTabPageId = pageId;
                    m_currentTabId = XContainerId;
                    incIndent();
                    lines.addAll(Arrays.asList(m_menuWriter.getTabMenus(tab)));
                    decIndent();
                    // Only the tab id is cleared; m_currentTabPageId keeps the last page name.
                    m_currentTabId = null;
                }
                decIndent();
                return lines.toArray(new String[lines.size()]);
            }

            @Override
            public String[] getConstructionScriptForGridColumn(Widget a_widget, String a_colName)
            {
                assert false : "Tab pane has no construction script for grid column";
                return new String[0];
            }

            @Override
            public String[] getConstructionScriptForMethods(Widget a_widget)
            {
                // Applies only when isBaanIV() is false. Writes one addContentToContainer<id>
                // method per tab containing that tab's root group script. Because it goes through
                // getSingleGroupContainer, pending setDependentParent calls recorded while writing
                // a tab end up in that tab's method.
                if (!isBaanIV())
                {
                    TabSetWidget tabs = (TabSetWidget) a_widget;
                    List<String> lines = new ArrayList<String>();
                    List<TabSetWidget.Tab> tabList = tabs.getTabs();
                    int tabsSize = tabList.size();
                    for (int i = 0; i < tabsSize; i++)
                    {
                        TabSetWidget.Tab tab = tabList.get(i);
                        String XContainerId = getXWidgetIdentifier(tab);
                        lines.add(indent() + "private void addContentToContainer" + XContainerId + "(XContainer " + XContainerId + ")");
                        lines.add(indent() + "{");
                        incIndent();
                        lines.addAll(Arrays.asList(getSingleGroupContainer(tab, XContainerId)));
                        decIndent();
                        lines.add(indent() + "}");
                        lines.add("");
                    }
                    return lines.toArray(new String[lines.size()]);
                }
                return new String[0];
            }
        });

        /* Grid */
        m_widgetProperties.put(GridWidget.class, new WidgetProperties()
        {
            @Override
            public String[] getConstructionScript(Widget a_widget)
            {
                // Writes the grid constructor and its customization provider, then one header
                // field or one column per child widget. Each column is followed by its
                // type-specific setTypeTo... call.
                CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
                GridWidget grid = (GridWidget) a_widget;
                String id = getXWidgetIdentifier(grid);
                List<String> lines = new ArrayList<String>();
                String gridType = grid.getType();
                // tabIndex stays -1 when the container is not a GroupWidget. It becomes the tab's
                // index for a group on a tab and 1 for a group on no tab, and it is passed quoted,
                // for example "-1".
                int tabIndex = -1;
                IContainer container = grid.getContainer();
                if (container instanceof GroupWidget)
                {
                    TabSetWidget.Tab tab = ((GroupWidget) container).getTab();
                    if (tab != null)
                    {
                        tabIndex = tab.getTabIndex();
                    }
                    else
                    {
                        tabIndex = 1;
                    }
                }
                commaSeparatedList.append(m_dataSourceIdentifier);
                commaSeparatedList.append(getCommandIdentifier(grid));
                commaSeparatedList.appendInDoubleQuotes(tabIndex);
                lines.add(indent() + gridType + " " + id + " = " + WIDGET_FACTORY_VARIABLE + ".create" + gridType + commaSeparatedList.getInBrackets() + ";");
                lines.add(indent() + id + ".setGridCustomizationProvider(new GridCustomizationProvider(this," + id + "));");
                // An MGrid takes its first column from the character groups recorded as grid label
                // and grid content, plus the grid's step size.
                if ("MGrid".equals(gridType))
                {
                    commaSeparatedList = new CommaSeparatedList();
                    commaSeparatedList.append(m_gridlabelid);
                    commaSeparatedList.append(m_gridcontentid);
                    commaSeparatedList.append(grid.getStepSize());
                    lines.add(indent() + id + ".addColumn" + commaSeparatedList.getInBrackets() + ";");
                }
                int numberOfWidgets = grid.getNumberOfWidgets();
                for (int i = 0; i < numberOfWidgets; i++)
                {
                    Widget widget = grid.getWidget(i);
                    commaSeparatedList = new CommaSeparatedList();
                    String columnLabel = null;
                    // A label exists only for SimpleDataWidget children; a null or empty label is
                    // passed as null.
                    if (widget instanceof SimpleDataWidget)
                    {
                        columnLabel = ((SimpleDataWidget) widget).getLabel();
                    }
                    if (columnLabel != null && !columnLabel.equals(""))
                    {
                        commaSeparatedList.appendInDoubleQuotes(columnLabel);
                    }
                    else
                    {
                        commaSeparatedList.append((String) null);
                    }
                    boolean smartLinkable = false;
                    if (widget instanceof SimpleDataWidget)
                    {
                        SimpleDataWidget myWidget = (SimpleDataWidget) widget;
                        String columnName = myWidget.getDataSourceColumnName();
                        int width = -1;
                        int maxLength = -1;
                        // Only these widget kinds get a measured width of at least 2 and a max
                        // length; other widgets keep -1 for both.
                        if (widget instanceof EditWidget || widget instanceof DateWidget || widget instanceof TimeWidget || widget instanceof ListBoxWidget
                                || widget instanceof ComboBoxWidget || widget instanceof CheckBoxWidget)
                        {
                            width = Math.max(myWidget.getSize().getWidth(), 2);
                            if (!"YGrid".equals(gridType))
                            {
                                // a wide label may extend over the following
                                // columns without a label of their own
                                int columnLabelWidth = StringUtil.getColumnLabelWidth(columnLabel) - getExtraWidgetTypeSize(myWidget);
                                // Example: label width 12 on a BROWSE edit of width 5 gives
                                // 12-1=11. An unlabelled next column of width 3 leaves 8, and a
                                // labelled column after that stops the loop, so the width becomes
                                // max(5,8)=8. YGrid columns skip this and keep the widget width.
                                int nextColumnPosition = i + 1;
                                while (columnLabelWidth > width && nextColumnPosition < numberOfWidgets)
                                {
                                    Widget nextWidget = grid.getWidget(nextColumnPosition);
                                    // Widgets that are not data widgets are skipped without
                                    // reducing the remaining label width.
                                    if (!(nextWidget instanceof SimpleDataWidget))
                                    {
                                        nextColumnPosition++;
                                        continue;
                                    }
                                    SimpleDataWidget myNextWidget = (SimpleDataWidget) nextWidget;
                                    if (myNextWidget.getLabel() != null)
                                    {
                                        break;
                                    }
                                    columnLabelWidth -= Math.max(myNextWidget.getSize().getWidth(), 2);
                                    columnLabelWidth -= getExtraWidgetTypeSize(myNextWidget);
                                    nextColumnPosition++;
                                }
                                width = Math.max(width, columnLabelWidth);
                            }
                            maxLength = myWidget.getMaxLength();
                        }
                        // Header fields become addGridHeaderListBox or addGridHeaderField calls
                        // instead of columns. They get no column variable or type call, and the
                        // label list built above is discarded for them.
                        if (myWidget.getPartOfGridHeader())
                        {
                            commaSeparatedList = new CommaSeparatedList();
                            commaSeparatedList.append(m_dataSourceIdentifier);
                            commaSeparatedList.appendInDoubleQuotes(columnName);
                            commaSeparatedList.append(width);
                            if (myWidget instanceof ListBoxWidget)
                            {
                                commaSeparatedList.append(buildListItems((ListBoxWidget) myWidget));
                                commaSeparatedList.append(((ListBoxWidget) myWidget).isMultiSelect());
                                commaSeparatedList.append("XListBox." + myWidget.getType());
                                lines.add(indent() + id + ".addGridHeaderListBox" + commaSeparatedList.getInBrackets() + ";");
                            }
                            else
                            {
                                commaSeparatedList.append("XEdit." + myWidget.getType());
                                lines.add(indent() + id + ".addGridHeaderField" + commaSeparatedList.getInBrackets() + ";");
                            }
                        }
                        else
                        {
                            // Column arguments: label or null, column name, group reference,
                            // width, max length, visible flag, smart-link flag, and the
                            // initial-hidden flag only when it is set.
                            commaSeparatedList.appendInDoubleQuotes(columnName);
                            String groupId = getGroupId((BaseWidget) widget);
                            addToReferencedSet(groupId);
                            commaSeparatedList.append(printVirtualGroupRef(groupId));
                            commaSeparatedList.append(width);
                            commaSeparatedList.append(maxLength);
                            commaSeparatedList.append(!myWidget.isHidden());
                            WidgetDataSource ds = myWidget.getDataSource();
                            WidgetDataSource.Column col = ds.getColumn(columnName);
                            // A column is smart-linkable when it is browsable and has a non-empty
                            // zoom session code that does not start with "m".
                            if (col.isBrowsable() && col.getZoomSessionCode() != null && col.getZoomSessionCode().length() > 0
                                    && !col.getZoomSessionCode().startsWith("m"))
                            {
                                smartLinkable = true;
                            }
                            commaSeparatedList.append(smartLinkable);
                            // The initial-hidden flag is appended only when it is true, so visible
                            // columns are written with one argument fewer.
                            if (myWidget.isInitialHidden())
                            {
                                commaSeparatedList.append(myWidget.isInitialHidden());
                            }
                            // Column variables c1, c2 and so on were assigned in
                            // createWidgetIdentifiers and are numbered across all grids of the
                            // form.
                            String columnVarId = m_columnWidgets.get(widget);
                            lines.add(indent() + "XGrid.Column " + columnVarId + " = " + id + ".addColumn" + commaSeparatedList.getInBrackets() + ";");
                            // The type-specific call targets the column variable, for example
                            // c3.setTypeToEdit(...).
                            String[] widgetScript = getWidgetPropertiesFor(widget).getConstructionScriptForGridColumn(widget, columnVarId);
                            for (int j = 0; j < widgetScript.length; j++)
                            {
                                lines.add(widgetScript[j]);
                            }
                        }
                    }
                }
                return lines.toArray(new String[lines.size()]);
            }

            /**
             * Returns the extra width taken by the widget type, e.g. by a
             * browse or date button
             */
            private int getExtraWidgetTypeSize(SimpleDataWidget a_widget)
            {
                // Extra width: a ListBox shown as EDIT gets 2, a Date of type DATE or BROWSE_DATE
                // gets 2, an Edit of type BROWSE gets 1, and anything else gets 0.
                WidgetType type = a_widget.getType();
                if (a_widget instanceof ListBoxWidget)
                {
                    return type == WidgetType.EDIT ? 2 : 0;
                }
                if (a_widget instanceof DateWidget)
                {
                    return type != WidgetType.DATE && type != WidgetType.BROWSE_DATE ? 0 : 2;
                }
                if (a_widget instanceof EditWidget)
                {
                    return type == WidgetType.BROWSE ? 1 : 0;
                }
                return 0;
            }
        });

        /* Edit field */
        m_widgetProperties.put(EditWidget.class, new WidgetProperties()
        {
            @Override
            public String[] getConstructionScript(Widget a_widget)
            {
                // Argument order: width, max length, XEdit type constant, data source, column,
                // dependent parent or null, row, comma-joined smart-link fields, group reference,
                // initial hidden, alignment or null, show-as-label. getFieldAlignment() must not
                // be null here, because equals is called on it directly.
                EditWidget editField = (EditWidget) a_widget;
                int width = editField.getSize().getWidth();
                int maxLength = editField.getMaxLength();
                String type = "XEdit." + editField.getType();
                WidgetDataSource ds = editField.getDataSource();
                String columnName = editField.getDataSourceColumnName();
                String id = getXWidgetIdentifier(a_widget);
                String callPart = "XEdit " + id + " = " + WIDGET_FACTORY_VARIABLE + ".createXEdit";
                CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
                commaSeparatedList.append(width);
                commaSeparatedList.append(maxLength);
                commaSeparatedList.append(type);
                commaSeparatedList.append(m_dataSourceIdentifier);
                commaSeparatedList.appendInDoubleQuotes(columnName);
                commaSeparatedList.append(tryToGetDependencyXWidget(editField, id));
                commaSeparatedList.append(DEFAULT_ROWPARAMETER);
                commaSeparatedList.appendInDoubleQuotes(getSmartLinks(ds, columnName));
                String groupId = getGroupId(editField);
                addToReferencedSet(groupId);
                commaSeparatedList.append(printVirtualGroupRef(groupId));
                commaSeparatedList.append(editField.isInitialHidden());
                FieldAlignment fieldAlignment = editField.getFieldAlignment();
                if (!fieldAlignment.equals(FieldAlignment.NONE) && !fieldAlignment.equals(FieldAlignment.LEFT))
                {
                    commaSeparatedList.appendInDoubleQuotes(fieldAlignment.toString());
                }
                else
                {
                    commaSeparatedList.appendNull();
                }
                commaSeparatedList.append(editField.showAsLabel());
                return new String[] { indent() + callPart + commaSeparatedList.getInBrackets() + ";" };
            }

            @Override
            public String[] getConstructionScriptForGridColumn(Widget a_widget, String a_colName)
            {
                // The alignment is appended only when it is neither NONE nor LEFT; otherwise the
                // setTypeToEdit call has two arguments.
                EditWidget editField = (EditWidget) a_widget;
                WidgetDataSource ds = editField.getDataSource();
                String columnName = editField.getDataSourceColumnName();
                String type = "XEdit." + editField.getType();
                String hasSmartLink = getSmartLinks(ds, columnName);
                CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
                commaSeparatedList.append(type);
                commaSeparatedList.appendInDoubleQuotes(hasSmartLink);
                FieldAlignment fieldAlignment = editField.getFieldAlignment();
                if (!fieldAlignment.equals(FieldAlignment.NONE) && !fieldAlignment.equals(FieldAlignment.LEFT))
                {
                    commaSeparatedList.appendInDoubleQuotes(fieldAlignment.toString());
                }
                return new String[] { indent() + a_colName + ".setTypeToEdit" + commaSeparatedList.getInBrackets() + ";" };
            }
        });

        /* Text area */
        m_widgetProperties.put(TextAreaWidget.class, new WidgetProperties()
        {
            @Override
            public String[] getConstructionScript(Widget a_widget)
            {
                // Argument order: data source, column, width, height, the fixed XTextArea.EDIT
                // type, dependent parent or null, read-only flag, group reference.
                TextAreaWidget textArea = (TextAreaWidget) a_widget;
                CommaSeparatedList argumentList = new CommaSeparatedList();
                argumentList.append(m_dataSourceIdentifier);
                argumentList.appendInDoubleQuotes(textArea.getDataSourceColumnName());
                argumentList.append(textArea.getSize().getWidth());
                argumentList.append(textArea.getSize().getHeight());
                argumentList.append("XTextArea.EDIT");
                String id = getXWidgetIdentifier(a_widget);
                argumentList.append(tryToGetDependencyXWidget(textArea, id));
                argumentList.append(textArea.getReadOnly());
                String groupId = getGroupId(textArea);
                addToReferencedSet(groupId);
                argumentList.append(printVirtualGroupRef(groupId));
                String callPart = "XTextArea " + id + " = " + WIDGET_FACTORY_VARIABLE + ".createXTextArea";
                return new String[] { indent() + callPart + argumentList.getInBrackets() + ";" };
            }

            @Override
            public String[] getConstructionScriptForGridColumn(Widget a_widget, String a_colName)
            {
                // In a grid, a text area becomes an edit column using its own type and smart
                // links.
                TextAreaWidget textArea = (TextAreaWidget) a_widget;
                WidgetDataSource ds = textArea.getDataSource();
                String columnName = textArea.getDataSourceColumnName();
                String smartLinks = getSmartLinks(ds, columnName);
                CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
                commaSeparatedList.append("XEdit." + textArea.getType());
                commaSeparatedList.appendInDoubleQuotes(smartLinks);
                return new String[] { indent() + a_colName + ".setTypeToEdit" + commaSeparatedList.getInBrackets() + ";" };
            }
        });

        /* Date field */
        m_widgetProperties.put(DateWidget.class, new WidgetProperties()
        {
            @Override
            public String[] getConstructionScript(Widget a_widget)
            {
                // Uses the same createXEdit argument layout as the edit field, but passes null in
                // place of smart links and show-as-label is always false.
                DateWidget dateField = (DateWidget) a_widget;
                String id = getXWidgetIdentifier(a_widget);
                CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
                commaSeparatedList.append(String.valueOf(dateField.getSize().getWidth()));
                commaSeparatedList.append(String.valueOf(dateField.getMaxLength()));
                commaSeparatedList.append("XEdit." + dateField.getType());
                commaSeparatedList.append(m_dataSourceIdentifier);
                commaSeparatedList.appendInDoubleQuotes(dateField.getDataSourceColumnName());
                commaSeparatedList.append(tryToGetDependencyXWidget(dateField, id));
                commaSeparatedList.append(DEFAULT_ROWPARAMETER);
                commaSeparatedList.appendNull();
                String groupId = getGroupId(dateField);
                addToReferencedSet(groupId);
                commaSeparatedList.append(printVirtualGroupRef(groupId));
                commaSeparatedList.append(dateField.isInitialHidden());
                FieldAlignment fieldAlignment = dateField.getFieldAlignment();
                if (!fieldAlignment.equals(FieldAlignment.NONE) && !fieldAlignment.equals(FieldAlignment.LEFT))
                {
                    commaSeparatedList.appendInDoubleQuotes(fieldAlignment.toString());
                }
                else
                {
                    commaSeparatedList.appendNull();
                }
                commaSeparatedList.append(false);
                String callPart = "XEdit " + id + " = " + WIDGET_FACTORY_VARIABLE + ".createXEdit";
                return new String[] { indent() + callPart + commaSeparatedList.getInBrackets() + ";" };
            }

            @Override
            public String[] getConstructionScriptForGridColumn(Widget a_widget, String a_colName)
            {
                // Date columns get an empty smart-link string, and an alignment only when it is
                // neither NONE nor LEFT.
                DateWidget dateField = (DateWidget) a_widget;
                CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
                commaSeparatedList.append("XEdit." + dateField.getType());
                commaSeparatedList.appendInDoubleQuotes("");
                FieldAlignment fieldAlignment = dateField.getFieldAlignment();
                if (!fieldAlignment.equals(FieldAlignment.NONE) && !fieldAlignment.equals(FieldAlignment.LEFT))
                {
                    commaSeparatedList.appendInDoubleQuotes(fieldAlignment.toString());
                }
                return new String[] { indent() + a_colName + ".setTypeToEdit" + commaSeparatedList.getInBrackets() + ";" };
            }
        });

        /* Time field */
        m_widgetProperties.put(TimeWidget.class, new WidgetProperties()
        {
            @Override
            public String[] getConstructionScript(Widget a_widget)
            {
                // Argument order: data source, column, dependent parent or null, row, read-only
                // flag, long-format flag, group reference, and initial hidden only when it is
                // true.
                TimeWidget timeField = (TimeWidget) a_widget;
                String columnName = timeField.getDataSourceColumnName();
                String id = getXWidgetIdentifier(a_widget);
                CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
                commaSeparatedList.append(m_dataSourceIdentifier);
                commaSeparatedList.appendInDoubleQuotes(columnName);
                commaSeparatedList.append(tryToGetDependencyXWidget(timeField, id));
                commaSeparatedList.append(DEFAULT_ROWPARAMETER);
                commaSeparatedList.append(timeField.getReadOnly());
                commaSeparatedList.append(timeField.hasLongTimeFormat());
                String groupId = getGroupId(timeField);
                addToReferencedSet(groupId);
                commaSeparatedList.append(printVirtualGroupRef(groupId));
                if (timeField.isInitialHidden())
                {
                    commaSeparatedList.append(timeField.isInitialHidden());
                }
                String callPart = "XTime " + id + " = " + WIDGET_FACTORY_VARIABLE + ".createXTime";
                return new String[] { indent() + callPart + commaSeparatedList.getInBrackets() + ";" };
            }

            @Override
            public String[] getConstructionScriptForGridColumn(Widget a_widget, String a_colName)
            {
                CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
                commaSeparatedList.append(((SimpleDataWidget) a_widget).getReadOnly());
                TimeWidget timeField = (TimeWidget) a_widget;
                // A max length of 8 or more selects the long time format; for example 8 gives true
                // and 5 gives false.
                commaSeparatedList.append(timeField.getMaxLength() >= 8);
                return new String[] { indent() + a_colName + ".setTypeToTime" + commaSeparatedList.getInBrackets() + ";" };
            }
        });

        /* List box */
        m_widgetProperties.put(ListBoxWidget.class, new WidgetProperties()
        {
            @Override
            public String[] getConstructionScript(Widget a_widget)
            {
                // The items come from buildListItems as an XListItem array literal. The
                // multi-select flag is the last argument.
                ListBoxWidget listBox = (ListBoxWidget) a_widget;
                String id = getXWidgetIdentifier(a_widget);
                String listItems = buildListItems(listBox);
                String columnName = listBox.getDataSourceColumnName();
                CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
                commaSeparatedList.append(listItems);
                commaSeparatedList.append(listBox.getSize().getWidth());
                commaSeparatedList.append(m_dataSourceIdentifier);
                commaSeparatedList.appendInDoubleQuotes(columnName);
                commaSeparatedList.append(tryToGetDependencyXWidget(listBox, id));
                commaSeparatedList.append(DEFAULT_ROWPARAMETER);
                commaSeparatedList.append("XListBox." + listBox.getType());
                commaSeparatedList.append(listBox.isInitialHidden());
                String groupId = getGroupId(listBox);
                addToReferencedSet(groupId);
                commaSeparatedList.append(printVirtualGroupRef(groupId));
                commaSeparatedList.append(listBox.isMultiSelect());
                String callPart = "XListBox " + id + " = " + WIDGET_FACTORY_VARIABLE + ".createXListBox";
                return new String[] { indent() + callPart + commaSeparatedList.getInBrackets() + ";" };
            }

            @Override
            public String[] getConstructionScriptForGridColumn(Widget a_widget, String a_colName)
            {
                // Multi-select list boxes call setTypeToMultiSelectListBox; all others call
                // setTypeToListBox with the same type and items.
                ListBoxWidget listBox = (ListBoxWidget) a_widget;
                String listItems = buildListItems(listBox);
                String callPart = "";
                if (listBox.isMultiSelect())
                {
                    callPart = a_colName + ".setTypeToMultiSelectListBox";
                }
                else
                {
                    callPart = a_colName + ".setTypeToListBox";
                }
                CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
                commaSeparatedList.append("XListBox." + listBox.getType());
                commaSeparatedList.append(listItems);
                return new String[] { indent() + callPart + commaSeparatedList.getInBrackets() + ";" };
            }
        });

        /* List box for strings */
        m_widgetProperties.put(ListBoxForStringWidget.class, new WidgetProperties()
        {
            @Override
            public String[] getConstructionScript(Widget a_widget)
            {
                // Passes null in place of an item array; otherwise the createXListBox arguments
                // match the list box's, minus the multi-select flag.
                ListBoxForStringWidget listBox = (ListBoxForStringWidget) a_widget;
                String columnName = listBox.getDataSourceColumnName();
                String id = getXWidgetIdentifier(a_widget);
                CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
                commaSeparatedList.append((String) null);
                commaSeparatedList.append(listBox.getSize().getWidth());
                commaSeparatedList.append(m_dataSourceIdentifier);
                commaSeparatedList.appendInDoubleQuotes(columnName);
                commaSeparatedList.append(tryToGetDependencyXWidget(listBox, id));
                commaSeparatedList.append(DEFAULT_ROWPARAMETER);
                commaSeparatedList.append("XListBox." + listBox.getType());
                commaSeparatedList.append(listBox.isInitialHidden());
                String groupId = getGroupId(listBox);
                addToReferencedSet(groupId);
                commaSeparatedList.append(printVirtualGroupRef(groupId));
                String callPart = "XListBox " + id + " = " + WIDGET_FACTORY_VARIABLE + ".createXListBox";
                return new String[] { indent() + callPart + commaSeparatedList.getInBrackets() + ";" };
            }

            @Override
            public String[] getConstructionScriptForGridColumn(Widget a_widget, String a_colName)
            {
                // In a grid the column becomes a list box of the widget's type with a null item
                // list.
                ListBoxForStringWidget listBox = (ListBoxForStringWidget) a_widget;
                CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
                commaSeparatedList.append("XListBox." + listBox.getType());
                commaSeparatedList.append((String) null);
                String callPart = a_colName + ".setTypeToListBox";
                return new String[] { indent() + callPart + commaSeparatedList.getInBrackets() + ";" };
            }
        });

        /* Combo box */
        m_widgetProperties.put(ComboBoxWidget.class, new WidgetProperties()
        {
            @Override
            public String[] getConstructionScript(Widget a_widget)
            {
                // Same argument layout as the string list box, created as XComboBox, with the
                // restrictValues() flag appended last.
                ComboBoxWidget comboBox = (ComboBoxWidget) a_widget;
                String columnName = comboBox.getDataSourceColumnName();
                String id = getXWidgetIdentifier(a_widget);
                CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
                commaSeparatedList.append((String) null);
                commaSeparatedList.append(comboBox.getSize().getWidth());
                commaSeparatedList.append(m_dataSourceIdentifier);
                commaSeparatedList.appendInDoubleQuotes(columnName);
                commaSeparatedList.append(tryToGetDependencyXWidget(comboBox, id));
                commaSeparatedList.append(DEFAULT_ROWPARAMETER);
                commaSeparatedList.append("XListBox." + comboBox.getType());
                commaSeparatedList.append(comboBox.isInitialHidden());
                String groupId = getGroupId(comboBox);
                addToReferencedSet(groupId);
                commaSeparatedList.append(printVirtualGroupRef(groupId));
                commaSeparatedList.append(comboBox.restrictValues());
                String callPart = "XComboBox " + id + " = " + WIDGET_FACTORY_VARIABLE + ".createXComboBox";
                return new String[] { indent() + callPart + commaSeparatedList.getInBrackets() + ";" };
            }

            @Override
            public String[] getConstructionScriptForGridColumn(Widget a_widget, String a_colName)
            {
                // In a grid, a combo box becomes a BROWSE edit column with its smart-link fields.
                ComboBoxWidget combolistBox = (ComboBoxWidget) a_widget;
                CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
                commaSeparatedList.append("XEdit.BROWSE");
                String hasSmartLink = getSmartLinks(combolistBox.getDataSource(), combolistBox.getDataSourceColumnName());
                commaSeparatedList.appendInDoubleQuotes(hasSmartLink);
                String callPart = a_colName + ".setTypeToEdit";
                return new String[] { indent() + callPart + commaSeparatedList.getInBrackets() + ";" };
            }
        });

        /* Check box */
        m_widgetProperties.put(CheckBoxWidget.class, new WidgetProperties()
        {
            @Override
            public String[] getConstructionScript(Widget a_widget)
            {
                CheckBoxWidget checkBox = (CheckBoxWidget) a_widget;
                String label = checkBox.getLabel();
                if (label != null)
                {
                    // only the first line of the label is used
                    int index = label.indexOf("<br>");
                    if (index >= 0)
                    {
                        label = label.substring(0, index);
                    }
                }
                String id = getXWidgetIdentifier(a_widget);
                CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
                // Argument order: checked and unchecked values, first label line, data source,
                // column, dependent parent or null, row, both value descriptions, group reference,
                // initial hidden, as-label flag.
                commaSeparatedList.appendInDoubleQuotes(checkBox.getCheckedValue());
                commaSeparatedList.appendInDoubleQuotes(checkBox.getUncheckedValue());
                if (label != null && label.indexOf("<br>") > 0)
                {
                    commaSeparatedList.appendInDoubleQuotes("<html>" + label + "</html>");
                }
                else
                {
                    commaSeparatedList.appendInDoubleQuotes(label);
                }
                commaSeparatedList.append(m_dataSourceIdentifier);
                commaSeparatedList.appendInDoubleQuotes(checkBox.getDataSourceColumnName());
                commaSeparatedList.append(tryToGetDependencyXWidget(checkBox, id));
                commaSeparatedList.append(DEFAULT_ROWPARAMETER);
                commaSeparatedList.appendInDoubleQuotes(checkBox.getCheckedValueDescription());
                commaSeparatedList.appendInDoubleQuotes(checkBox.getUncheckedValueDescription());
                String groupId = getGroupId(checkBox);
                addToReferencedSet(groupId);
                commaSeparatedList.append(printVirtualGroupRef(groupId));
                commaSeparatedList.append(checkBox.isInitialHidden());
                commaSeparatedList.append(checkBox.isAsLabel());
                String callPart = "XCheckBox " + id + " = " + WIDGET_FACTORY_VARIABLE + ".createXCheckBox";
                return new String[] { indent() + callPart + commaSeparatedList.getInBrackets() + ";" };
            }

            @Override
            public String[] getConstructionScriptForGridColumn(Widget a_widget, String a_colName)
            {
                // The grid version passes the literal null where the field version passes the
                // label.
                CheckBoxWidget checkBox = (CheckBoxWidget) a_widget;
                CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
                commaSeparatedList.appendInDoubleQuotes(checkBox.getCheckedValue());
                commaSeparatedList.appendInDoubleQuotes(checkBox.getUncheckedValue());
                commaSeparatedList.append("null");
                commaSeparatedList.appendInDoubleQuotes(checkBox.getCheckedValueDescription());
                commaSeparatedList.appendInDoubleQuotes(checkBox.getUncheckedValueDescription());
                return new String[] { indent() + a_colName + ".setTypeToCheckBox" + commaSeparatedList.getInBrackets() + ";" };
            }
        });

        /* Radio group */
        m_widgetProperties.put(RadioGroupWidget.class, new WidgetProperties()
        {
            @Override
            public String[] getConstructionScript(Widget a_widget)
            {
                // The buttons are listed by variable name in a new XRadioButton[] array literal
                // ahead of the data source and column.
                RadioGroupWidget radioGroup = (RadioGroupWidget) a_widget;
                String radioButtons = getRadioButtons(radioGroup);
                String columnName = radioGroup.getDataSourceColumnName();
                String id = getXWidgetIdentifier(a_widget);
                CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
                commaSeparatedList.append(radioButtons);
                commaSeparatedList.append(m_dataSourceIdentifier);
                commaSeparatedList.appendInDoubleQuotes(columnName);
                commaSeparatedList.append(tryToGetDependencyXWidget(radioGroup, id));
                commaSeparatedList.append(DEFAULT_ROWPARAMETER);
                String groupId = getGroupId(radioGroup);
                addToReferencedSet(groupId);
                commaSeparatedList.append(printVirtualGroupRef(groupId));
                String callPart = "XRadioGroup " + id + " = " + WIDGET_FACTORY_VARIABLE + ".createXRadioGroup";
                return new String[] { indent() + callPart + commaSeparatedList.getInBrackets() + ";" };
            }

            @Override
            public String[] getConstructionScriptForGridColumn(Widget a_widget, String a_colName)
            {
                Contract.require(!Contract.isOff() && !a_widget.getInGrid() ? null : "A radio group cannot occur in a grid.");
                return new String[0];
            }

            // Requesting each button's identifier also marks that button as declared for
            // dependency checks.
            private String getRadioButtons(RadioGroupWidget radioGroup)
            {
                CommaSeparatedList buttonList = new CommaSeparatedList();
                for (RadioButtonWidget button : radioGroup.getButtons())
                {
                    String buttonID = getXWidgetIdentifier(button);
                    buttonList.append(buttonID);
                }
                return "new XRadioButton[] " + buttonList.getInBraces();
            }
        });

        /* Radio button */
        m_widgetProperties.put(RadioButtonWidget.class, new WidgetProperties()
        {
            @Override
            public String[] getConstructionScript(Widget a_widget)
            {
                // Each button is created from its Value: the stored value and its description,
                // both quoted.
                RadioButtonWidget radioButton = (RadioButtonWidget) a_widget;
                CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
                commaSeparatedList.appendInDoubleQuotes(radioButton.getValue().getValue());
                commaSeparatedList.appendInDoubleQuotes(radioButton.getValue().getDescription());
                String id = getXWidgetIdentifier(a_widget);
                String callPart = "XRadioButton " + id + " = " + WIDGET_FACTORY_VARIABLE + ".createXRadioButton";
                return new String[] { indent() + callPart + commaSeparatedList.getInBrackets() + ";" };
            }

            @Override
            public String[] getConstructionScriptForGridColumn(Widget a_widget, String a_colName)
            {
                Contract.require(!Contract.isOff() && !a_widget.getInGrid() ? null : "A radio group cannot occur in a grid.");
                return new String[0];
            }
        });

        /* Picture */
        m_widgetProperties.put(PictureWidget.class, new WidgetProperties()
        {
            @Override
            public String[] getConstructionScript(Widget a_widget)
            {
                // Emits a Java comment line holding the picture's label, with no indent, into the
                // generated source. No widget variable is declared.
                return new String[] { "// Picture should be generated here: " + ((SimpleDataWidget) a_widget).getLabel() };
            }

            @Override
            public String[] getConstructionScriptForGridColumn(Widget a_widget, String a_colName)
            {
                return new String[] { "// Picture should be generated here: " + ((SimpleDataWidget) a_widget).getLabel() };
            }
        });

        /* Line */
        m_widgetProperties.put(LineWidget.class, new WidgetProperties()
        {
            @Override
            public String[] getConstructionScript(Widget a_widget)
            {
                // A labelled horizontal line becomes an XLinedWidget with the quoted label and the
                // widget's alignment; any other line becomes an XLine carrying the vertical flag.
                LineWidget lineWidget = (LineWidget) a_widget;
                String id = getXWidgetIdentifier(a_widget);
                String callPart;
                if (lineWidget.hasLabel() && !lineWidget.isVertical())
                {
                    String label = lineWidget.getLabel();
                    int alignment = lineWidget.getAligment();
                    callPart = "XLinedWidget " + id + " = " + WIDGET_FACTORY_VARIABLE + ".createXLinedWidget(" + StringUtil.jsDoubleQuoted(label) + ","
                            + alignment + ");";
                }
                else
                {
                    callPart = "XLine " + id + " = " + WIDGET_FACTORY_VARIABLE + ".createXLine(" + lineWidget.isVertical() + ");";
                }
                return new String[] { indent() + callPart };
            }

            @Override
            public String[] getConstructionScriptForGridColumn(Widget a_widget, String a_colName)
            {
                assert false : "XLinedWidget has no construction script for grid column";
                return new String[] { "// Line should be generated here: " };
            }
        });
    }

    /*
     * look for the widget a baseWidget depends on. This is a helper
     * method.
     * 
     * @param a_baseWidget
     *            the widget for which to find the widget it depends on
     * 
     * @return the identifier of the XWidget this widget depends on or null if
     *         there's none
     */
    private String getDependencyXWidget(BaseWidget a_baseWidget)
    {
        // The name comes from m_idTable. Radio buttons are never returned as dependent parents.
        BaseWidget dependentWidget = m_dependencyTable.get(a_baseWidget);

        if (dependentWidget == null || dependentWidget instanceof RadioButtonWidget)
            return null;

        return m_idTable.get(dependentWidget);
    }

    private String getSmartLinks(WidgetDataSource ds, String columnName)
    {
        String hasSmartLink = "";
        SmartLinkProperties links = SmartLinkProperties.getInstance();
        // Joins the reference fields with commas, so {"a","b"} gives "a,b". Without a
        // SmartLinkProperties instance, or without a link for this backend version, source and
        // column, the result is "". ds must not be null.
        if (links != null && links.linkExists(this.getBackendVersion(), ds.getBackendSourceName(), columnName))
        {
            String[] refFields = links.getRefFields(this.getBackendVersion(), ds.getBackendSourceName(), columnName);
            int n = refFields.length;
            for (int i = 0; i < n; i++)
            {
                if (i > 0)
                    hasSmartLink += ",";
                hasSmartLink += refFields[i];
            }
        }
        return hasSmartLink;
    }

    /**
     * Gets the WidgetProperties based on a widget. This is a convenience
     * method.
     * 
     * @param a_widget
     *            a widget
     * @return the appropriate WidgetProperties
     */
    private WidgetProperties getWidgetPropertiesFor(Widget a_widget)
    {
        return getWidgetPropertiesFor(a_widget.getClass());
    }

    /**
     * Gets the WidgetProperties based on a widget class
     * 
     * @param a_widgetClass
     *            a widget class
     * @return the appropriate WidgetProperties
     */
    private WidgetProperties getWidgetPropertiesFor(Class<? extends Widget> a_widgetClass)
    {
        // Exact-class lookup; returns null for any class not registered in the constructor.
        return m_widgetProperties.get(a_widgetClass);
    }

    /**
     * Returns the identifier of the command variable, derived from the
     * upper-cased ActionID of the command. Standard commands are referenced
     * through the ERP command container.
     */
    private String getCommandIdentifier(ICommandHandler a_commandHandler)
    {
        // Without an action id the result starts as "null", which generated calls receive as a
        // null argument. The alternative-number suffix is still appended in that case.
        String identifier = "null";
        String actionID = a_commandHandler.getActionID();

        if (actionID != null && !actionID.equals(""))
        {
            if (a_commandHandler.isStandardCommand())
            {
                identifier = STANDARD_COMMAND_PREFIX + StringUtil.stringToIdentifier(actionID.toUpperCase());
            }
            else
            {
                identifier = COMMAND_PREFIX + StringUtil.stringToIdentifier(actionID.toUpperCase());
            }
        }

        // Example: a form command whose converted action id is SAVE becomes CMD_SAVE_2 with
        // alternative number 2, and stays CMD_SAVE with number 0.
        if (a_commandHandler.getAlternativeNumber() > 0)
            identifier += "_" + a_commandHandler.getAlternativeNumber();

        return identifier;
    }

    /**
     * For BaanIV form commands with an alternative number, inserts the
     * alternative number after the "form:" prefix of the actionID.
     */
    private String getFullActionID(ICommandHandler a_commandHandler)
    {
        // Example: "form:abc" with alternative number 3 becomes "form:3:abc"; substring(5) drops
        // the five characters of "form:". When isBaanIV() is false, or the number is 0, the id is
        // returned unchanged.
        String actionID = a_commandHandler.getActionID();
        if (isBaanIV() && actionID.startsWith("form:"))
        {
            if (a_commandHandler.getAlternativeNumber() > 0)
            {
                actionID = "form:" + a_commandHandler.getAlternativeNumber() + ":" + actionID.substring(5);
            }
        }
        return actionID;
    }

    /**
     * Returns the addItem or addBorderWidget line that places a_widget inside its character group.
     * Aligned data widgets and widgets in grid label or content groups keep their own position.
     * All others start at their column and stretch right up to the group's edge, an overlapping
     * multi-line widget, or the next widget on the same row.
     */
    private String[] getAddCharGroupItem(List<Widget> multiLineWidgets, CharacterGroupWidget a_characterGroup, Widget previouswidget, Widget a_widget, Widget nextwidget)
    {
        List<String> lines = new ArrayList<String>();
        int calculatedColSpan = 0;

        // All widgets will receive a starting column
        int calculatedStartColumn = 0;

        // the maximum column width of this widget
        // this initial value is a default. It assume we can expand the widget
        // to the end of the page.
        int maxColumn = a_characterGroup.getNumberOfColumns();

        // Labels stop one column earlier before the next widget: a next widget at column 30 limits
        // a label to 29 but an edit field to 30.
        int labelcorrection = 0;

        Rectangle position = a_widget.getPosition();
        int widgetRow = position.getRow();
        int widgetRowSpan = position.getRowSpan();
        int widgetColumn = position.getColumn();
        int widgetColSpan = position.getColSpan();
        calculatedStartColumn = widgetColumn;

        String characterGroupid = getXWidgetIdentifier(a_characterGroup);

        if (a_widget instanceof CharacterGroupBoxWidget)
        {
            CharacterGroupBoxWidget box = (CharacterGroupBoxWidget) a_widget;
            widgetRowSpan = Math.max(widgetRowSpan, box.getPosition().getRowSpan());
        }

        // write out infomation about this field
        int alignment = Widget.LEFT_ALIGNED;
        // First case: a SimpleDataWidget with a positive alignment is placed exactly where the
        // form put it, with that alignment.
        if (a_widget.getAligment() > 0 && a_widget instanceof SimpleDataWidget)
        {
            lines.add(indent() + characterGroupid + ".addItem(" + getXWidgetIdentifier(a_widget) + ", " + widgetRow + "," + widgetColumn + ", "
                    + position.getRowSpan() + "," + widgetColSpan + "," + a_widget.getAligment() + ");");
        }
        else if (a_characterGroup.isGridLabel() || a_characterGroup.isGridContent())
        {
            // Second case: inside grid label or grid content groups, positions are kept as given,
            // without stretching.
            lines.add(indent() + characterGroupid + ".addItem(" + getXWidgetIdentifier(a_widget) + ", " + widgetRow + "," + widgetColumn + ", "
                    + position.getRowSpan() + "," + widgetColSpan + ");");
        }
        else
        {
            // There is no alignment. We have to find the maximum column width

            // if we have a label, we have to deal with alignment of the
            // label and set the startcolumn accordingly
            if (a_widget instanceof LabelWidget)
            {
                // Centred and right labels are limited to their own span (maxColumn = column +
                // span) and get the matching alignment constant; left labels use the general
                // stretching below.
                labelcorrection = 1;
                LabelWidget labelWidget = (LabelWidget) a_widget;
                if (labelWidget.getFieldAlignment().equals(FieldAlignment.CENTER))
                {
                    maxColumn = widgetColumn + widgetColSpan;
                    alignment = Widget.CENTER_ALIGNED;
                }
                else if (labelWidget.getFieldAlignment().equals(FieldAlignment.RIGHT))
                {
                    alignment = Widget.RIGHT_ALIGNED;
                    maxColumn = widgetColumn + widgetColSpan;
                    // A right label that starts its row moves to column 0, or just past a
                    // multi-line widget on its row. Example: a multi-line widget at row 1 with row
                    // span 3, column 0 and column span 8, and a label at row 2, column 2, span 4:
                    // the label lies inside it, so start becomes 0+1 = 1.
                    if (previouswidget == null || previouswidget.getPosition().getRow() != widgetRow)
                    {
                        // If this is the first widget on its row,
                        // set startcolumn to 0
                        calculatedStartColumn = 0;
                        // start after any multi-line widget on this row
                        Iterator<Widget> iterator = multiLineWidgets.iterator();
                        while (iterator.hasNext())
                        {
                            Widget multiLineWidget = iterator.next();
                            int multiLineWidgetRow = multiLineWidget.getPosition().getRow();
                            int multiLineWidgetRowSpan = multiLineWidget.getPosition().getRowSpan();
                            int multiLineWidgetColumn = multiLineWidget.getPosition().getColumn();
                            int multiLineWidgetColSpan = multiLineWidget.getPosition().getColSpan();
                            // The row test also accepts row multiLineWidgetRow + rowSpan, one past
                            // the multi-line widget's last row.
                            if (widgetRow >= multiLineWidgetRow && widgetRow <= multiLineWidgetRow + multiLineWidgetRowSpan)
                            {
                                if (widgetColumn >= multiLineWidgetColumn && widgetColumn + widgetColSpan <= multiLineWidgetColumn + multiLineWidgetColSpan)
                                    calculatedStartColumn = multiLineWidgetColumn + 1;
                                if (widgetColumn + widgetColSpan >= multiLineWidgetColumn + multiLineWidgetColSpan)
                                    calculatedStartColumn = multiLineWidgetColumn + multiLineWidgetColSpan + 1;
                            }
                        }
                    }
                }
            }

            // intialize the maximum column width by the size of the
            // characterGroup, get the mulitline items and check if these are in
            // the way.
            int multiLineWidgetsSize = multiLineWidgets.size();
            // A multi-line widget covering this widget's columns caps maxColumn at its own last
            // column (column + span - 1). One starting to the right caps it just before its first
            // column. Example: with a multi-line widget at column 40 on this row and a widget at
            // columns 10 to 14, maxColumn becomes 39.
            for (int i = 0; i < multiLineWidgetsSize; i++)
            {
                Widget multiLineWidget = multiLineWidgets.get(i);
                int multiLineWidgetRow = multiLineWidget.getPosition().getRow();
                int multiLineWidgetRowSpan = multiLineWidget.getPosition().getRowSpan();
                int multiLineWidgetColumn = multiLineWidget.getPosition().getColumn();
                int multiLineWidgetColSpan = multiLineWidget.getPosition().getColSpan();
                if (widgetRow >= multiLineWidgetRow && widgetRow <= multiLineWidgetRow + multiLineWidgetRowSpan)
                {
                    if (widgetColumn >= multiLineWidgetColumn && widgetColumn + widgetColSpan <= multiLineWidgetColumn + multiLineWidgetColSpan)
                        maxColumn = Math.min(maxColumn, multiLineWidgetColumn + multiLineWidgetColSpan - 1);
                    if (widgetColumn + widgetColSpan <= multiLineWidgetColumn)
                        maxColumn = Math.min(maxColumn, multiLineWidgetColumn - 1);
                }
            }

            // and now try to get the first starting widget after this widget
            // on the same row
            if (a_widget instanceof CharacterGroupBoxWidget)
            {
                // Group boxes keep their own column span and are not stretched.
                calculatedColSpan = widgetColSpan;
            }
            else
            {
                // Example: an edit at column 10 in an 80-column group, with the next widget on the
                // same row at column 30, gets span 30-10 = 20; a label there gets 19. The span is
                // never below 1.
                if (nextwidget != null && position.getRow() == nextwidget.getPosition().getRow())
                    maxColumn = Math.min(maxColumn, nextwidget.getPosition().getColumn() - labelcorrection);
                calculatedColSpan = Math.max(maxColumn - calculatedStartColumn, 1);
            }

            // if we are a simple widget right after a group box on the same
            // row, do not display on a new line, but extend border
            boolean printWidgetOnBorder = false;
            // A data widget directly after a group box on the same row, 1 to 5 columns to the
            // box's right and followed by a widget on another row, is attached to the box's border
            // instead of the layout. The last widget in the group (nextwidget null) never
            // qualifies.
            if (previouswidget != null && previouswidget instanceof CharacterGroupBoxWidget && a_widget instanceof SimpleDataWidget)
                if (position.getRow() == previouswidget.getPosition().getRow())
                    if (nextwidget != null && position.getRow() != nextwidget.getPosition().getRow())
                    {
                        int widgetOffSet = position.getColumn() - previouswidget.getPosition().getColumn();
                        if (widgetOffSet > 0 && widgetOffSet <= 5)
                            printWidgetOnBorder = true;
                    }
            if (printWidgetOnBorder)
            {
                String boxid = getXWidgetIdentifier(previouswidget);
                lines.add(indent() + boxid + ".addBorderWidget(" + getXWidgetIdentifier(a_widget) + ");");
            }
            else
            {

                // The sixth argument is added only when alignment is positive.
                if (alignment > 0)
                    lines.add(indent() + characterGroupid + ".addItem(" + getXWidgetIdentifier(a_widget) + ", " + widgetRow + "," + calculatedStartColumn + ", "
                            + position.getRowSpan() + "," + calculatedColSpan + "," + alignment + ");");
                else
                    lines.add(indent() + characterGroupid + ".addItem(" + getXWidgetIdentifier(a_widget) + ", " + widgetRow + "," + calculatedStartColumn + ", "
                            + position.getRowSpan() + "," + calculatedColSpan + ");");
            }
        }
        return lines.toArray(new String[lines.size()]);
    }

    /**
     * Entry point for one form. The identifier, dependency and data source tables are built before
     * any output because every generator reads them. The virtual-group method is printed last
     * because it filters on group ids referenced by all earlier widget scripts.
     */
    @Override
    public void printForm(FormPage a_form, PrintWriter a_printWriter) throws WidgetException
    {
        m_form = a_form;

        Contract.require(!Contract.isOff() && a_printWriter == null ? "cannot write to null, valid PrintWriter instance required" : null);

        m_printWriter = a_printWriter;

        m_referencedGroupIds.clear();

        /* Clean object variables for local and global scope reasons */
        m_columnWidgets.clear();
        m_idTable.clear();
        m_tabGroupIDToIndex.clear();
        m_dependencyTable.clear();
        m_declaredXWidgets.clear();
        m_serialToWidgetIds.clear();
        m_setParentLaterMap.clear();
        // Restoring the prefix makes the first tab submenu of this form declare the fakeCommand
        // variable again.
        m_menuWriter.m_commandString = COMMAND_TYPE;

        m_currentIndent = "";

        // Widget names must exist before the dependency and data source steps and before any
        // script calls getXWidgetIdentifier.
        createWidgetIdentifiers();
        createDependencyTable();
        createDataSourceIdentifiers();

        // Example: with one data source whose id is d0, the field becomes m_d0.
        m_dataSourceIdentifier = (formHasDataSources() ? "m_" + getDataSourceId() : "undefined");

        // getClassName needs at least one data source. The package header from getHeader() is
        // printed as-is when it is non-empty.
        String className = getClassName();
        String packageName = a_form.getHeader();

        printHead(className, packageName);

        // When isBaanIV() is true, command fields are declared initialised to null and are created
        // in a generated createCommands method. Otherwise they are declared in printHead and
        // created inline in the constructor.
        if (isBaanIV())
        {
            printCommandDeclarations();
        }

        printConstructor(className);

        printDataSourceInitializationMethod();

        println();

        // Prints the helper methods widgets need, such as the addContentToContainer methods for
        // tabs, after initializeDataSource.
        printWidgetConstructionMethods(m_form);

        if (isBaanIV())
        {
            printCommandInitialisationMethod();
        }

        // create all Tab methods.
        if (isBaanIV())
        {
            // print the methods with their contents
            for (Widget widget : m_form.getAllWidgets())
            {
                // Tab containers are numbered from 1 in list order here, while the other path
                // passes tab.getTabIndex() to createXContainer.
                if (widget instanceof TabSetWidget)
                {
                    TabSetWidget dhtmlTabs = (TabSetWidget) widget;
                    List<TabSetWidget.Tab> tabs = dhtmlTabs.getTabs();
                    int tabindex = 1;
                    for (TabSetWidget.Tab tab : tabs)
                    {
                        String XContainerId = getXWidgetIdentifier(tab);
                        printSingleGroupContainerMethod(tab, XContainerId, tabindex);
                        tabindex++;
                    }
                }
            }
        }

        // Printed last because the referenced-group set is complete only after every widget
        // script, including the tab containers, has been generated.
        printVirtualGroupsInitializationMethod();

        // Closes the class body that printHead opened and flushes the writer.
        finishPrinting();
    }

    /**
     * Prints one initializeDataSource method per data source; each adds that source's columns
     * through m_dataSourceIdentifier.
     */
    private void printDataSourceInitializationMethod()
    {
        for (WidgetDataSource dataSource : m_form.getDataSources())
        {
            println();
            println(indent() + "private void initializeDataSource()");
            println(indent() + "{");
            incIndent();

            addColumnsToDataSource(dataSource);
            decIndent();
            println(indent() + "}");
        }
    }

    /**
     * The class name is the first data source's backend source name plus the representation. The
     * representation is dropped when the backend version is the value isBaanIV() tests for, and
     * u_TOPLINES adds "_tl" plus its value. Example: source "abc", representation "zoom", toplines
     * "3" gives "abczoom_tl3".
     */
    private String getClassName()
    {
        String className;
        String formName = m_form.getDataSources().iterator().next().getBackendSourceName();
        Map<String, String> userVars = m_form.getUserVars();
        String formRepresentation = m_form.getRepresentation();
        String backendVersion = null;
        String toplines = null;

        if (userVars != null)
        {
            backendVersion = userVars.get("u_BACKEND_VERSION");
            toplines = userVars.get("u_TOPLINES");
        }

        if (!"BaanIV".equals(backendVersion))
            className = formName + formRepresentation;
        else
            className = formName;

        if (toplines != null)
            className += "_tl" + toplines;

        return className;
    }

    private void printHead(String className, String header)
    {
        // A non-empty header is printed first, unindented, before the imports.
        if (header != null && header.length() > 0)
        {
            println(header);
        }
        println(indent() + "import com.calravio.webtop.client.Command;");
        println(indent() + "import com.calravio.erp.client.*;");
        println(indent() + "import com.calravio.webtop.client.widgets.*;");
        println();
        // The class body opens here and the indent rises by one level; finishPrinting closes it.
        println(indent() + "public class " + className + " extends ERPForm");
        println(indent() + "{");
        incIndent();
        println(indent() + "private XWidgetFactory " + WIDGET_FACTORY_VARIABLE + ";");
        println(indent() + "private XContainer " + TOP_LEVEL_CONTAINER_WIDGET_NAME + ";");
        println(indent() + "private CommandsERP " + STANDARD_COMMAND_CONTAINER_VARIABLE + ";");
        printDataSourceDeclarations();
        // Command fields are declared here only when isBaanIV() is false; printCommandDeclarations
        // declares them otherwise.
        if (!isBaanIV())
            printLocalHandlerDeclarations();
        println();
    }

    private void printConstructor(String className)
    {

        // Find if there is a focus event need for the
        // datasource that has been passed.
        boolean focusEventsAreNeeded = false;
        // Only the first data source decides whether focus events are requested.
        List<WidgetDataSource> dataSources = m_form.getDataSources();

        if (!dataSources.isEmpty())
        {
            // For now obtain the first dataSource
            WidgetDataSource dataSource = dataSources.get(0);
            focusEventsAreNeeded = dataSource.focusEventsAreNeeded();
        }

        printUserVars();
        println(indent() + "public " + className + "(Backend a_backend, String a_formCode, Session a_startupSession, boolean a_customize)");
        println(indent() + "{");
        incIndent();
        // The focus flag is written as a literal true or false in the generated super call.
        println(indent() + "super(a_backend, a_formCode, a_startupSession, a_customize," + Boolean.valueOf(focusEventsAreNeeded).toString() + ");");
        println();

        printSetters();

        if (m_form.hasSatellites())
        {
            // Each satellite array supplies its first four entries as quoted addSatellite
            // arguments.
            Iterator<String[]> iterator = m_form.getSatellites().iterator();
            while (iterator.hasNext())
            {
                String[] sateliteInfo = iterator.next();
                CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
                commaSeparatedList.appendInDoubleQuotes(sateliteInfo[0]);
                commaSeparatedList.appendInDoubleQuotes(sateliteInfo[1]);
                commaSeparatedList.appendInDoubleQuotes(sateliteInfo[2]);
                commaSeparatedList.appendInDoubleQuotes(sateliteInfo[3]);
                println(indent() + "addSatellite" + commaSeparatedList.getInBrackets() + ";");
            }
        }

        // Declares the local handler that printDataSourceConstructionScripts later hands the data
        // source to.
        println(indent() + "FourGLSessionHandler handler = getFourGLSessionHandler();");
        println(indent() + WIDGET_FACTORY_VARIABLE + " = " + "getWF();");
        printDataSourceConstructionScripts();
        // m_erpCommands must be assigned before the menu lines, which reference standard commands
        // through it.
        println(indent() + STANDARD_COMMAND_CONTAINER_VARIABLE + " = " + m_dataSourceIdentifier + ".getERPCommands();");

        if (isBaanIV())
        {
            println(indent() + "createCommands(" + m_dataSourceIdentifier + ");");
        }
        else
        {
            printLocalHandlerInitializations();
        }

        CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
        commaSeparatedList.appendInDoubleQuotes(m_form.getTitle());
        println(indent() + "setTitle" + commaSeparatedList.getInBrackets() + ";");

        // * Print the sessionButtonBar
        m_menuWriter.printSessionButtonBar();

        // * Print the print, specific, and standard menus if the form is not in
        // * zoom mode
        final String formRepresentation = m_form.getRepresentation();
        // Zoom forms, compared case-insensitively, get no print or specific menus unless
        // isBaanIV() is true.
        if (!"zoom".equalsIgnoreCase(formRepresentation) || isBaanIV())
        {
            m_menuWriter.printSessionMenus();
        }

        // The top-level container is created before initializeVirtualGroups and the root content,
        // both of which use m_c0.
        println(indent() + TOP_LEVEL_CONTAINER_WIDGET_NAME + " = " + WIDGET_FACTORY_VARIABLE + ".createXContainer(\"-1\");");
        println(indent() + "setTopLevelContainer(" + TOP_LEVEL_CONTAINER_WIDGET_NAME + ");");
        // The call is emitted only when the form has a group structure, the same condition under
        // which printVirtualGroupsInitializationMethod defines the method.
        if (m_form.hasGroupStructure())
            println(indent() + "initializeVirtualGroups();");
        printSingleGroupContainer(m_form, TOP_LEVEL_CONTAINER_WIDGET_NAME);

        decIndent();
        println(indent() + "}");
    }

    private void printUserVars()
    {
        // Declares each user variable as a public static final String named by its key, in map
        // iteration order. printSetters and the constructor refer to some of these constants by
        // name.
        Map<String, String> userVars = m_form.getUserVars();
        if (userVars != null)
        {
            for (Map.Entry<String, String> entry : userVars.entrySet())
            {
                String name = entry.getKey();
                String value = entry.getValue();
                if (name.equals("u_CUSTOMIZATION_PROHIBITED"))
                    continue;
                // u_SECONDARY_TITLE is declared only with satellites, matching the
                // setSecondaryTitle call printSetters writes under the same condition.
                if (name.equals("u_SECONDARY_TITLE"))
                {
                    if (m_form.hasSatellites())
                        println(indent() + "public final static String " + name + " = " + StringUtil.jsDoubleQuoted(value) + ";");
                    continue;
                }
                println(indent() + "public final static String " + name + " = " + StringUtil.jsDoubleQuoted(value) + ";");
            }
            println();
        }
    }

    private void printSetters()
    {
        String cufiProhibited = null;
        Map<String, String> userVars = m_form.getUserVars();
        if (userVars != null)
        {
            // The generated call refers to the u_BACKEND_VERSION constant, which printUserVars
            // declares when the map holds that key.
            println(indent() + "setBackendVersion(u_BACKEND_VERSION );");
            cufiProhibited = userVars.get("u_CUSTOMIZATION_PROHIBITED");
            // Customization authorisation is switched off only when the value equals "true",
            // ignoring case.
            if (cufiProhibited != null && cufiProhibited.equalsIgnoreCase("true"))
                println(indent() + "setCufiAuthBySession(false);");
            if (m_form.hasSatellites())
                println(indent() + "setSecondaryTitle(u_SECONDARY_TITLE);");
            println();
        }
    }

    private String getBackendVersion()
    {
        // Maps the four recognised u_BACKEND_VERSION values to the version strings used for
        // smart-link lookups. Any other value, or missing user variables, gives "".
        Map<String, String> userVars = m_form.getUserVars();
        String value;
        if (userVars != null)
        {
            // The assignment inside the condition stores the value so the else-if branches can
            // compare it without looking it up again.
            if ("BaanIV".equals(value = userVars.get("u_BACKEND_VERSION")))
                return "Baan 4.0c";
            else if ("Corelli".equals(value))
                return "iBaanERP 5.0c";
            else if ("Reger".equals(value))
                return "iBaanERP 5.2a";
            else if ("Gemini".equals(value))
                return "iBaanERP 6.0";
        }
        return "";
    }

    private boolean isBaanIV()
    {
        // False when the form has no user variables or u_BACKEND_VERSION holds any other value.
        Map<String, String> userVars = m_form.getUserVars();
        if (userVars != null)
        {
            return "BaanIV".equals(userVars.get("u_BACKEND_VERSION"));
        }
        else
            return false;
    }

    private void printLocalHandlerDeclarations()
    {
        // Declares one Command field per non-standard handler; standard commands live in
        // m_erpCommands instead.
        for (ICommandHandler handler : m_form.getCommandHandlers())
        {
            if (!handler.isStandardCommand())
            {
                String id = getCommandIdentifier(handler);
                println(indent() + "private com.calravio.webtop.client.Command " + id + ";");
            }
        }

    }

    private void printLocalHandlerInitializations()
    {
        // Creates each non-standard command through the data source's newCommand with full action
        // id, labels, access key or null, and shortcut or "".
        for (ICommandHandler handler : m_form.getCommandHandlers())
        {
            if (!handler.isStandardCommand())
            {
                CommaSeparatedList labelList = new CommaSeparatedList();
                String[] menuLabels = handler.getLabels();
                if (menuLabels != null)
                {
                    for (int i = 0; i < menuLabels.length; i++)
                    {
                        labelList.appendInDoubleQuotes(menuLabels[i]);
                    }
                }
                else
                {
                    // A handler without labels gets a single placeholder label made of "ERROR - "
                    // and its action id.
                    labelList.appendInDoubleQuotes("ERROR - " + handler.getActionID());
                }

                CommaSeparatedList argumentList = new CommaSeparatedList();
                argumentList.appendInDoubleQuotes(getFullActionID(handler));
                argumentList.append("new String[] " + labelList.getInBraces());

                String accessKey = null;
                if (handler instanceof CommandTree)
                {
                    CommandTree command = (CommandTree) handler;
                    accessKey = command.getAccessKey();
                }

                String id = getCommandIdentifier(handler);
                String callPart = id + " = " + m_dataSourceIdentifier + ".newCommand";

                if (accessKey == null)
                {
                    argumentList.append("null");
                }
                else
                {
                    argumentList.appendInDoubleQuotes(accessKey);
                }

                String shortcutKey = handler.getShortcutKey();
                if (shortcutKey != null)
                {
                    // Converts the shortcut notation, so "Ctrl+Shift+S" becomes "ctrl shift S".
                    shortcutKey = StringUtil.replace(shortcutKey, "Ctrl+", "ctrl ");
                    shortcutKey = StringUtil.replace(shortcutKey, "Alt+", "alt ");
                    shortcutKey = StringUtil.replace(shortcutKey, "Shift+", "shift ");
                    argumentList.appendInDoubleQuotes(shortcutKey);
                }
                else
                {
                    argumentList.appendInDoubleQuotes("");
                }
                println(indent() + callPart + argumentList.getInBrackets() + ";");
            }
        }
    }

    private void printCommandDeclarations()
    {
        // Fields are initialised to null because createCommands assigns them after construction of
        // the data source.
        for (ICommandHandler handler : m_form.getCommandHandlers())
        {
            if (!handler.isStandardCommand())
            {
                print(indent() + "private com.calravio.webtop.client.Command ");
                println(getCommandIdentifier(handler) + " = null;");
            }
        }
        println();
    }

    /**
     * writes the method that intializes all commands in the backend
     */
    private void printCommandInitialisationMethod()
    {
        // Same command creation as printLocalHandlerInitializations, but inside a generated method
        // that takes the data source as parameter.
        println();
        println(indent() + "private void createCommands(DataSource a_datasource)");
        println(indent() + "{");
        incIndent();

        for (ICommandHandler handler : m_form.getCommandHandlers())
        {
            if (!handler.isStandardCommand())
            {
                CommaSeparatedList labelList = new CommaSeparatedList();
                String[] menuLabels = handler.getLabels();
                if (menuLabels != null)
                {
                    for (int i = 0; i < menuLabels.length; i++)
                    {
                        labelList.appendInDoubleQuotes(menuLabels[i]);
                    }
                }
                else
                {
                    labelList.appendInDoubleQuotes("ERROR - " + handler.getActionID());
                }
                CommaSeparatedList argumentList = new CommaSeparatedList();
                argumentList.appendInDoubleQuotes(getFullActionID(handler));
                argumentList.append("new String[] " + labelList.getInBraces());
                String accessKey = null;
                if (handler instanceof CommandTree)
                {
                    CommandTree command = (CommandTree) handler;
                    accessKey = command.getAccessKey();
                }
                String id = getCommandIdentifier(handler);
                String callPart = "";
                // The generated call uses the method parameter a_datasource, not the data source
                // field.
                callPart = id + " = a_datasource.newCommand";

                if (accessKey == null)
                    argumentList.append("null");
                else
                    argumentList.appendInDoubleQuotes(accessKey);

                String shortcutKey = handler.getShortcutKey();
                if (shortcutKey != null)
                {
                    shortcutKey = StringUtil.replace(shortcutKey, "Ctrl+", "ctrl ");
                    shortcutKey = StringUtil.replace(shortcutKey, "Alt+", "alt ");
                    shortcutKey = StringUtil.replace(shortcutKey, "Shift+", "shift ");
                    argumentList.appendInDoubleQuotes(shortcutKey);
                }
                else
                    argumentList.appendInDoubleQuotes("");

                println(indent() + callPart + argumentList.getInBrackets() + ";");
            }
        }
        decIndent();
        println(indent() + "}");
    }

    private void printSingleGroupContainerMethod(Page a_page, String a_containerID, int a_tabIndex)
    {
        println();
        // Generated when isBaanIV() is true: one factory method per tab that builds and returns
        // that tab's filled container.
        println(indent() + "private XContainer CreateXContainer" + a_containerID + "(XWidgetFactory WF, DataSource d0, CommandsERP erpCommands)");
        println(indent() + "{");
        incIndent();

        // The container is created with the tab number passed in by printForm, quoted, for example
        // "1".
        println(indent() + "XContainer " + a_containerID + " = WF.createXContainer(\"" + a_tabIndex + "\");");
        incIndent();
        printSingleGroupContainer(a_page, a_containerID);
        decIndent();
        println(indent() + "return " + a_containerID + ";");

        decIndent();
        println(indent() + "}");
    }

    private void printSingleGroupContainer(Page a_page, String a_containerID)
    {
        // Prints the lines from getSingleGroupContainer, so pending dependent-parent calls are
        // flushed here as well.
        String[] lines = getSingleGroupContainer(a_page, a_containerID);
        for (int i = 0; i < lines.length; i++)
        {
            println(lines[i]);
        }

    }

    /**
     * The root group script is generated first, because it records the pending parents in
     * m_setParentLaterMap. The setDependentParent calls must come after it, when both variables
     * are declared. The map is cleared after each container, so each container prints only its
     * own entries.
     */
    private String[] getSingleGroupContainer(Page a_page, String a_containerID)
    {
        List<String> lines = new ArrayList<String>();

        GroupWidget rootGroup = a_page.getRootGroup();

        lines.addAll(Arrays.asList(getWidgetConstructionScript(rootGroup)));
        // Each entry becomes child.setDependentParent(parent); both variables are declared by now
        // because the whole root group script precedes these lines.
        for (Map.Entry<String, String> entry : m_setParentLaterMap.entrySet())
            lines.add(indent() + entry.getKey() + ".setDependentParent(" + entry.getValue() + ");");
        m_setParentLaterMap.clear();
        lines.add(indent() + a_containerID + ".addWidget(" + getXWidgetIdentifier(rootGroup) + ");");
        return lines.toArray(new String[lines.size()]);

    }

    private void printWidgetConstructionMethods(Page a_page)
    {
        // Collects the extra methods of the root group's widget tree, such as
        // addContentToContainer methods for tabs.
        GroupWidget rootGroup = a_page.getRootGroup();
        String[] lines = getWidgetConstructionScriptForMethods(rootGroup);
        for (int i = 0; i < lines.length; i++)
        {
            println(lines[i]);
        }
    }

    private void printDataSourceConstructionScripts()
    {
        // The data source is created, filled with columns by initializeDataSource, and then handed
        // to the local handler, in that order.
        print(indent() + m_dataSourceIdentifier + " = ");
        println("createDataSource();");
        println(indent() + "initializeDataSource();");
        println(indent() + "handler.setDataSource(" + m_dataSourceIdentifier + ");");
    }

    private void printDataSourceDeclarations()
    {
        // No field is declared when the form has no data source, in which case
        // m_dataSourceIdentifier is "undefined".
        if (formHasDataSources())
            println(indent() + "private DataSource " + m_dataSourceIdentifier + ";");
    }

    /**
     * If there are no dataSources, returns null. Otherwise returns the id of
     * the first dataSource in the form.
     */
    private String getDataSourceId()
    {
        // Needs the identifiers from createDataSourceIdentifiers; getDataSourceIdentifier looks
        // them up in m_idTable.
        if (!formHasDataSources())
        {
            return null;
        }
        WidgetDataSource dataSource = m_form.getDataSources().get(0);
        return getDataSourceIdentifier(dataSource);
    }

    private void addColumnsToDataSource(WidgetDataSource dataSource)
    {
        // Writes one addColumn call per column, for example
        // m_d0.addColumn("name","type",true,false,"", "code") with name, type name, browsable,
        // mandatory, case and zoom session.
        Iterator<WidgetDataSource.Column> iterator = dataSource.getColumns().iterator();
        while (iterator.hasNext())
        {
            WidgetDataSource.Column column = iterator.next();

            String colName = column.getName();
            String colType = column.getTypeName();

            String toSession = null;

            // Use the column's zoom session, otherwise an empty
            // (wildcarded) session.
            if (toSession == null)
            {
                toSession = column.getZoomSessionCode();
            }

            if (toSession == null)
            {
                toSession = "";
            }

            boolean colIsBrowsable = column.isBrowsable();
            boolean colIsMandatory = column.isMandatory();

            print(indent() + "" + m_dataSourceIdentifier + ".addColumn(\"" + colName + "\",\"" + colType + "\"");
            print("," + colIsBrowsable);
            print("," + colIsMandatory);
            // Get the case the backend wants this column to be changed to
            WidgetDataSource.Column.Case colCase = column.getCase();
            // NOCASE becomes an empty string; any other case is written as its constant name in
            // lower case.
            String caseId = "";
            if (colCase != WidgetDataSource.Column.Case.NOCASE)
                caseId = colCase.toString().toLowerCase();
            println(",\"" + caseId + "\", \"" + toSession + "\");");
        }
    }

    /**
     * Returns the widget specific code needed to construct the appropriate
     * XWidget instance
     */
    private String[] getWidgetConstructionScript(Widget a_widget)
    {
        // Throws a NullPointerException for widget classes not registered in the constructor.
        WidgetProperties widgetProperties = getWidgetPropertiesFor(a_widget);
        return widgetProperties.getConstructionScript(a_widget);
    }

    /**
     * Returns the methods that some widgets need to construct their content
     */
    private String[] getWidgetConstructionScriptForMethods(Widget a_widget)
    {
        // Only GroupWidget and TabSetWidget override the method hook; every other class returns no
        // lines.
        WidgetProperties widgetProperties = getWidgetPropertiesFor(a_widget);
        return widgetProperties.getConstructionScriptForMethods(a_widget);
    }

    private void incIndent()
    {
        // Each call adds INDENT_SIZE spaces, so "" becomes two spaces and two spaces become four.
        char[] indent = new char[INDENT_SIZE + m_currentIndent.length()];
        Arrays.fill(indent, ' ');
        m_currentIndent = String.valueOf(indent);
    }

    private void decIndent()
    {
        // Never goes below zero: from two spaces the result is "", and "" stays "".
        int newIndentLength = m_currentIndent.length() - INDENT_SIZE;
        if (newIndentLength > 0)
        {
            char[] indent = new char[newIndentLength];
            Arrays.fill(indent, ' ');
            m_currentIndent = String.valueOf(indent);
        }
        else
        {
            m_currentIndent = "";
        }
    }

    private String indent()
    {
        return m_currentIndent;
    }

    private void print(String a_string)
    {
        // Every piece of output passes through StringUtil.escapeNonAscii before it reaches the
        // writer.
        m_printWriter.print(StringUtil.escapeNonAscii(a_string));
    }

    private void println(String a_string)
    {
        m_printWriter.println(StringUtil.escapeNonAscii(a_string));
    }

    private void println()
    {
        println("");
    }

    /**
     * Drops back from the class body level to close the class opened in printHead.
     */
    private void finishPrinting()
    {
        decIndent();
        println(indent() + "}");
        m_printWriter.flush();
    }

    private void createDependencyTable()
    {
        // Maps each non-label widget's source Control to the widget. If two widgets derive from
        // one control, the later one in getAllWidgets order wins. Labels are never children or
        // parents.
        Map<Control, Widget> constrolToWidgetMap = new HashMap<Control, Widget>();
        for (Widget widget : m_form.getAllWidgets())
        {
            if (widget instanceof BaseWidget)
            {
                // labels are left out of the dependencies
                if (!(widget instanceof LabelWidget))
                {
                    ControlOrGroup derivedFrom = ((BaseWidget) widget).getDerivedFrom();
                    if (derivedFrom instanceof Control)
                    {
                        constrolToWidgetMap.put((Control) derivedFrom, widget);
                    }
                }
            }
        }
        for (Map.Entry<Control, Widget> entry : constrolToWidgetMap.entrySet())
        {
            Control control = entry.getKey();
            Control dependsOnControl = control.getDependsOnControl();
            if (dependsOnControl != null)
            {
                BaseWidget childWidget = (BaseWidget) entry.getValue();
                // parentWidget is null when the parent control has no widget; getDependencyXWidget
                // then returns null.
                BaseWidget parentWidget = (BaseWidget) constrolToWidgetMap.get(dependsOnControl);
                m_dependencyTable.put(childWidget, parentWidget);
            }
        }
    }

    private void createWidgetIdentifiers()
    {
        // Example: widgets [group, tab set with 2 tabs, edit] get w0, w1, then w2 and w3 for the
        // tabs, then w4; grid children get c1, c2, and so on across the whole form.
        int id = 0;
        int colomnVarCntr = 1;
        for (Widget widget : m_form.getAllWidgets())
        {
            String widgetName = "w" + id;
            m_idTable.put(widget, widgetName);

            if (widget instanceof BaseWidget && !(widget instanceof LabelWidget))
            { 

                // Serial number 0 is not mapped, and an existing entry is never overwritten.
                Integer serialNumber = new Integer(((BaseWidget) widget).getSerialNumber());
                if (serialNumber != 0)
                {
                    if (!m_serialToWidgetIds.containsKey(serialNumber))
                        m_serialToWidgetIds.put(serialNumber, widgetName);
                }
            }

            // every tab gets an id of its own
            id++;
            // Tabs are numbered right after their tab set, so the next widget's number skips past
            // all of that set's tabs.
            if (widget instanceof TabSetWidget)
            {
                TabSetWidget dhtmlTabs = (TabSetWidget) widget;
                List<TabSetWidget.Tab> tabs = dhtmlTabs.getTabs();
                int tabsSize = tabs.size();
                for (int i = 0; i < tabsSize; i++)
                {
                    TabSetWidget.Tab tab = tabs.get(i);
                    m_idTable.put(tab, "w" + id);
                    id++;
                }
            }
            else if (widget instanceof GridWidget)
            {
                // Grid children keep their w names too; the c names are additional and are used
                // for generated column variables.
                GridWidget grid = (GridWidget) widget;
                Iterator<Widget> iterator = grid.getWidgets().iterator();
                while (iterator.hasNext())
                {
                    Widget gridWidget = iterator.next();
                    String columnVarId = "c" + String.valueOf(colomnVarCntr++);
                    m_columnWidgets.put(gridWidget, columnVarId);
                }
            }
        }
    }

    private void createDataSourceIdentifiers()
    {
        // Data sources are named with the prefix "d" and stored in the same m_idTable as widgets;
        // the first one is d0.
        int id = 0;
        Iterator<WidgetDataSource> iterator = m_form.getDataSources().iterator();
        while (iterator.hasNext())
        {
            WidgetDataSource dataSource = iterator.next();
            String idName = "d" + id;
            m_idTable.put(dataSource, idName);
        }
    }

    /**
     * Looks up the data source identifier for the specified data source.
     * 
     * @return - a non-null non-empty string containing the data source
     *         identifier
     */
    private String getDataSourceIdentifier(WidgetDataSource a_dataSource)
    {
        // The result is used directly as the suffix of the generated field name m_ plus this id.
        Contract.require(!Contract.isOff() && (!m_idTable.containsKey(a_dataSource)) ? "Table should contain a datasource" : null);
        return m_idTable.get(a_dataSource);
    }

    private boolean formHasDataSources()
    {
        // Only checks whether the list has a first element.
        return m_form.getDataSources().iterator().hasNext();
    }

    private void printVirtualGroupsInitializationMethod()
    {
        // Writes the initializeVirtualGroups method that the constructor calls; it declares one
        // XVirtualGroup per kept id and then links parents to children.
        if (m_form.hasGroupStructure())
        {
            println();
            println(indent() + "private void initializeVirtualGroups()");
            println(indent() + "{");
            incIndent();

            Map<String, List<String>> groupMap = m_form.getGroupStructure();

            // Modifies the map it is given, dropping groups nothing references.
            filterGroupMap(groupMap);

            // Create XVirtualGroup variables.
            Set<String> idSet = new TreeSet<String>();
            for (Map.Entry<String, List<String>> entry : groupMap.entrySet())
            {
                idSet.add(entry.getKey());

                List<String> childGroupIds = entry.getValue();
                if (childGroupIds != null && !childGroupIds.isEmpty())
                {
                    for (String childGroupId : childGroupIds)
                    {
                        idSet.add(childGroupId);
                    }
                }
            }
            // Ids sort as strings in the TreeSet, so "10" comes before "2". Each id is written
            // unquoted as the createVirtualGroup argument and as the suffix of g<id>.
            for (String groupId : idSet)
            {
                println(indent() + "XVirtualGroup " + "g" + groupId + " = " + "m_c0" + ".createVirtualGroup(" + groupId + ");");
            }

            // Set virtual group tree.
            groupMap = new TreeMap<String, List<String>>(groupMap);
            for (Map.Entry<String, List<String>> entry : groupMap.entrySet())
            {
                String parentId = entry.getKey();
                List<String> childIds = entry.getValue();
                for (String childId : childIds)
                {
                    println(indent() + "g" + parentId + ".addMember(g" + childId + ");");
                }
            }

            decIndent();
            println(indent() + "}");
        }
    }

    private void filterGroupMap(Map<String, List<String>> a_groupMap)
    {
        // Example: {1:[2], 2:[3]} with no referenced ids. First pass: 3 is removed from 2's list
        // and 2 becomes removable, while child 2 of 1 stays because 2 is still a parent. The
        // second pass removes child 2 and then 1, leaving the map empty.
        List<String> entriesToRemove = new ArrayList<String>();
        Set<String> parentGroupIds = a_groupMap.keySet();
        for (Map.Entry<String, List<String>> entry : a_groupMap.entrySet())
        {
            List<String> childList = entry.getValue();
            ListIterator<String> childListIterator = childList.listIterator();
            while (childListIterator.hasNext())
            {
                String groupId = childListIterator.next();
                // A child survives if some widget references it or if it is itself a parent,
                // because its own members may still be referenced.
                if (!inReferencedSet(groupId) && !parentGroupIds.contains(groupId))
                {
                    childListIterator.remove();
                }
            }

            String parentId = entry.getKey();
            // A parent is dropped only if it is unreferenced and has no children left.
            if (!inReferencedSet(parentId) && childList.isEmpty())
            {
                entriesToRemove.add(parentId);
            }
        }

        if (!entriesToRemove.isEmpty())
        {
            for (String toRemove : entriesToRemove)
            {
                a_groupMap.remove(toRemove);
            }
            // Removing parents can orphan them in other lists, so filtering repeats until a pass
            // removes nothing.
            filterGroupMap(a_groupMap);
        }
    }

    private String getXGroupConstructor(GroupWidget a_group, String a_widgetId, String a_groupWidgetId)
    {
        // Argument order: rows, columns, box flag, max-width flag, XGroup alignment constant,
        // label, then optionally the checkbox field, data source and both descriptions, then group
        // reference and dashboard flag.
        int numberOfRows = a_group.getNumberOfRows();
        int numberOfColumns = a_group.getNumberOfColumns();
        boolean showBox = a_group.getShowBox();
        String checkboxField = a_group.getCheckboxField();
        boolean makeMaxWidth = a_group.getMakeMaxWidth();
        String label = a_group.getLabel();

        CommaSeparatedList argumentList = new CommaSeparatedList();
        argumentList.append(numberOfRows);
        argumentList.append(numberOfColumns);
        argumentList.append(showBox);
        argumentList.append(makeMaxWidth);
        argumentList.append("XGroup." + a_group.getGroupAlignment().toString());
        argumentList.appendInDoubleQuotes(label);

        // A group with a checkbox field reads its values from that column of the first data
        // source. The four checkbox arguments are added only when both values are found.
        if (checkboxField != null)
        {
            WidgetDataSource dataSource = m_form.getDataSources().iterator().next();
            WidgetDataSource.Column column = dataSource.getColumn(checkboxField);
            Value checkedValue = getCheckboxValue(column, "truevalue", "1");
            Value uncheckedValue = getCheckboxValue(column, "falsevalue", "2");
            if (checkedValue != null && uncheckedValue != null)
            {
                String checkedDescription = checkedValue.getDescription();
                String uncheckedDescription = uncheckedValue.getDescription();
                argumentList.appendInDoubleQuotes(checkboxField);
                argumentList.append(m_dataSourceIdentifier);
                argumentList.appendInDoubleQuotes(checkedDescription);
                argumentList.appendInDoubleQuotes(uncheckedDescription);
            }
        }

        // Registering the group id keeps its virtual group from being filtered out.
        addToReferencedSet(a_groupWidgetId);
        argumentList.append(printVirtualGroupRef(a_groupWidgetId));
        argumentList.append(a_group.isDashboardGroup());
        return indent() + "XGroup " + a_widgetId + " = " + WIDGET_FACTORY_VARIABLE + ".createXGroup" + argumentList.getInBrackets() + ";";
    }

    private Value getCheckboxValue(WidgetDataSource.Column column, String a_type, String a_value)
    {
        // The column type must be an ISetType. The value is looked up by type name first, then by
        // the given stored value ("1" or "2") when the type lookup returns null.
        Value checkedValue = ((ISetType) column.getType()).getValueOfType(a_type);
        if (checkedValue == null)
        {
            checkedValue = ((ISetType) column.getType()).getValue(a_value);
        }
        return checkedValue;
    }

    private String buildListItems(ListBoxWidget a_listBox)
    {
        // Each value becomes new XListItem with its stored value and description quoted, collected
        // into an XListItem array literal.
        CommaSeparatedList listItemList = new CommaSeparatedList();

        for (Value value : a_listBox.getValues())
        {
            String description = value.getDescription();
            CommaSeparatedList listItemArguments = new CommaSeparatedList();
            listItemArguments.appendInDoubleQuotes(value.getValue());
            listItemArguments.appendInDoubleQuotes(description);

            String listItem = "new XListItem" + listItemArguments.getInBrackets();
            listItemList.append(listItem);
        }
        return "new XListItem[] " + listItemList.getInBraces();
    }

    private String getGroupId(BaseWidget a_widget)
    {
        // An empty group id is treated like a missing one, so callers only need to check for null.
        String id = a_widget.getGroupId();
        if (id == null || id.equals(""))
            return null;
        else
            return id;
    }

    private String getXWidgetIdentifier(Object a_widget)
    {
        // Each lookup also marks the name as declared. A widget's own generator calls this before
        // its constructor line, so dependants written later can name it directly.
        String id = m_idTable.get(a_widget);
        m_declaredXWidgets.add(id);
        return id;
    }

    private String printVirtualGroupRef(String a_id)
    {
        // Null or empty ids are written as the literal null; any other id becomes
        // m_c0.getXVirtualGroup(id), unquoted.
        if (a_id == null || "".equals(a_id))
        {
            return "null";
        }
        else
        {
            return TOP_LEVEL_CONTAINER_WIDGET_NAME + ".getXVirtualGroup(" + a_id + ")";
        }
    }

    private void addToReferencedSet(String a_groupId)
    {
        // Null and empty ids are ignored, so they never keep a group alive.
        if (StringUtil.notEmpty(a_groupId))
        {
            m_referencedGroupIds.add(a_groupId);
        }
    }

    private boolean inReferencedSet(String a_groupId)
    {
        // Membership decides in filterGroupMap whether a group id is kept.
        if (m_referencedGroupIds != null)
        {
            return m_referencedGroupIds.contains(a_groupId);
        }
        else
        {
            return false;
        }
    }
}
