/*
 * Turns XML sent by the server into client UI: icon paths keyed by iconset id, GBFTreeNode
 * branches for the tree, a menu tree under m_topMenu, context menus keyed by id, and toolbar
 * buttons ordered by iconset id. buildInitialForm runs the whole build once, while
 * buildBusinessLogic can rerun the icon, node, action and selection steps alone. Icons must be
 * resolved before nodes and commands, because both look paths up in m_icons. m_dynamicFormCommands
 * exists only during buildInitialForm, so applyCommandAction updates dynamic commands then and the
 * form's own menu items otherwise.
 */
package com.calravio.erp.client;

import com.calravio.laf.ux3.Ux3LookAndFeel;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.FormCommand;
import com.calravio.webtop.client.TreeNode;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.client.xml.XMLElement;

import java.awt.Color;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Build dynamic items for menus, toolbar, and nodes of the tree.
 */
public class GBFBuilder
{
    // xml tags
    public static final String ID               = "ID";
    public static final String TYPE             = "TYPE";
    public static final String LABEL            = "LABEL";
    public static final String ICONSETS         = "ICONSETS";
    public static final String ICONSET          = "ICONSET";
    public static final String ICONSETID        = "ICONSETID";
    public static final String NAME             = "NAME";

    /**
     * Icon TYPE values that buildIcons records; any other type is ignored.
     */
    public static final String NORMAL           = "NORMAL";
    public static final String UNSELECTED_CLOSED = "UNSELECTED_CLOSED";

    // commands
    public static final String COMMANDS         = "GBFCOMMANDS";
    /**
     * Tags and attributes read by buildCommands and createDynamicFormCommand.
     */
    public static final String GROUP            = "GROUP";
    public static final String COMMAND          = "GBFCOMMAND";
    public static final String SEPARATOR        = "SEPARATOR";
    public static final String ITEM_ID          = "ITEM_ID";
    public static final String BUTTON           = "BUTTON";
    public static final String MFLAG            = "MFLAG";
    public static final String MENU_MASK        = "MENU_MASK";
    public static final String BUTTONONLY       = "BUTTONONLY";
    public static final String SHORT            = "SHORT";

    // nodes
    public static final String NODES            = "NODES";
    public static final String ROOT             = "ROOT";
    public static final String NODE             = "NODE";
    public static final String OBJECTID         = "OBJECTID";
    public static final String DNR              = "DNR";
    public static final String KEY              = "KEY";
    public static final String CONTEXT          = "CONTEXT";
    public static final String COLOR            = "COLOR";
    public static final String TOOLTIP          = "TOOLTIP";

    // node types
    public static final String HEADER           = "HEADER";
    public static final String LEAF             = "LEAF";
    public static final String EXPAND           = "EXPAND";
    public static final String COLLAPSE         = "COLLAPSE";
    public static final String REMOVE           = "REMOVE";
    public static final String RESTART          = "RESTART";
    public static final String SELECTED         = "SELECTED";

    /**
     * Marks the access key in a label, so "&File" gives label "File" and key "F".
     */
    public static final char AMP = '&';

    // Prefix one can add to a name of an icon to indicate that client should provide the icon from
    // its look and feel icon set rather than trying to fetch it from the server.
    private static final String CLIENT_FETCH = "client_fetch:";

    // if an icon name starts with these then it should be taken from the laf icon set
    private static final String STARTS_WITH_LAF = "laf";

    /**
     * Root of the labelled menu tree; buildCommands hangs top-level groups under it and getMenu
     * reads it.
     */
    private DynamicFormCommand m_topMenu;
    /**
     * Built lazily by the first getToolbar call and then kept, so buttons added to m_toolButtons
     * after that call are not added to it.
     */
    private DynamicFormCommand m_toolbar;
    /**
     * Keyed by the numeric ICONSETID, so buttons come out in ascending id order and a later
     * command with the same id replaces the earlier one.
     */
    private TreeMap<Integer, DynamicFormCommand> m_toolButtons;     // sorted by ICONSETID
    /**
     * Groups without a LABEL are stored here by ITEM_ID instead of being attached to a parent
     * menu; createNode looks them up by a node's CONTEXT id.
     */
    private Map<String, DynamicFormCommand> m_contextMenus;         // generally, each context menu is an item in this map disguised as a DynamicFormCommand
                                                                    // the label is null in DynamicFormCommand

    private Map<String, String> m_icons;
    /**
     * Non-null only inside buildInitialForm, where createDynamicFormCommand registers each command
     * by ITEM_ID for applyCommandAction to find.
     */
    private Map<String, DynamicFormCommand> m_dynamicFormCommands;  // map of DynamicFormCommands

    private GBFHandler m_application;
    private GBFForm m_form;
    private GBFTree m_tree;
    /**
     * Stays false until the first buildInitialForm ends; while false, buildBusinessLogic expands
     * every available node.
     */
    private boolean m_initialized;

    /**
     * The tree's form must return a GBFHandler as its session handler and that handler's form must
     * be a GBFForm, or the casts below throw ClassCastException.
     */
    public GBFBuilder(GBFTree a_tree)
    {
        m_topMenu = new DynamicFormCommand("topmenu", "topmenu", null);
        m_toolbar = null;
        m_toolButtons = new TreeMap<Integer, DynamicFormCommand>();
        m_contextMenus = new HashMap<String, DynamicFormCommand>(10);
        m_icons = new HashMap<String, String>();
        m_dynamicFormCommands = null;
        m_initialized = false;

        m_application = (GBFHandler) a_tree.getForm().getFourGLSessionHandler();
        m_form = (GBFForm) m_application.getForm();
        m_tree = a_tree;
    }

    /**
     * Creates the command registry before building and drops it afterwards, so later
     * applyCommandAction calls take the branch that updates the form's own menu items.
     */
    public void buildInitialForm( XMLElement a_commands, XMLElement a_nodes, XMLElement a_actions, XMLElement a_iconsets, XMLElement a_selection )
    {
        m_dynamicFormCommands = new HashMap<String, DynamicFormCommand>();
        buildBusinessLogic(a_nodes, a_actions, a_iconsets, a_selection);
        // menus are built after the tree has been updated
        buildMenusAndToolbar(a_commands);
        m_dynamicFormCommands.clear();
        m_dynamicFormCommands = null;
        m_initialized = true;
    }

    public void buildBusinessLogic( XMLElement a_nodes, XMLElement a_actions, XMLElement a_iconsets, XMLElement a_selection )
    {
        // Icons first: createNode resolves node icons from m_icons.
        buildIcons(a_iconsets);
        // Brackets the node, action and selection updates; the flag is reset at the end of this
        // method, before the deferred runnable runs.
        m_tree.setUpdatingTree(true);
        GBFTreeNode topNode = buildNodes(a_nodes);
        boolean treeRefresh = topNode == null || topNode.equals(m_tree.getRootNode()) ? true : false;

        // These next two are done after tree is updated because they could refer to tree nodes.
        applyActions(a_actions);
        applyNodeSelection(a_selection);

        // m_initialized is false the first time the tree is opened. We want to expand
        // the entire tree the first time, so expand all.
        if( ! m_initialized )
            m_tree.expandAvailableNodes(null);

        // Queued on the event thread so it runs after the current updates; it refreshes the tree
        // state and focuses the tree unless the form sits inside a composite.
        Runnable select = new Runnable()
        {
            public void run()
            {
                m_tree.updateTreeState(false);
                if( ! m_form.isCompositeChild() )
                    m_tree.requestFocusInWindow();
            }
        };

        SwingUtilities.invokeLater(select);

        m_tree.setUpdatingTree(false);
    }

    public FormCommand [] getMenu()
    {
        return m_topMenu.createFormCommandArray();
    }

    /**
     * Builds the toolbar once, adding buttons in ascending ICONSETID order.
     */
    public FormCommand [] getToolbar()
    {
        if( m_toolbar == null )
        {
            m_toolbar = new DynamicFormCommand("toolbar", "toolbar", null);
            Collection<DynamicFormCommand> collection = m_toolButtons.values();
            for( DynamicFormCommand dynCommand : collection )
                m_toolbar.addChild(dynCommand);
        }

        return m_toolbar.createFormCommandArray();
    }

    /**
     * Returns the existing node whose branch was refreshed, or null when the whole tree was
     * replaced or nothing was sent.
     */
    protected GBFTreeNode buildNodes(XMLElement a_nodes)
    {
        if( a_nodes == null )
        {
        	// Without nodes, a form with no startup title is hidden unless it is a composite
        	// child.
        	if( m_form.getStartupSession().getTitle() == null && ! m_form.getStartupSession().isCompositeChild() )
        		m_form.setVisible(false);  // don't go away if hosted in composite
            return null;
        }

        XMLElement topNodeElement = (XMLElement) a_nodes.getChildren().firstElement();
        if( topNodeElement == null )
            return( null );

        // if root is returned then this is the first time a tree is shown therefore
        // do not look it up because it will not be there.
        GBFTreeNode existingTopNode = null;
        // A ROOT element means the tree is new, so no existing node is looked up and the whole
        // tree is replaced below.
        if(! topNodeElement.getName().equalsIgnoreCase(ROOT))
        	existingTopNode = (GBFTreeNode) m_tree.findTreeNode(topNodeElement.getStringAttribute(OBJECTID));


        // If an existing top node is found then its children list is replaced with the new list.

        TreeNode [] newNodes = null;
        // ONLYTHIS="TRUE" updates only the top node's labels and color, leaving its children as
        // they are.
        if( ! "TRUE".equals(topNodeElement.getAttribute("ONLYTHIS")) )
        	newNodes = createNodeBranch(existingTopNode, topNodeElement);
        // createNodeBranch has already attached the children to this node; they are set again here
        // with different flags.
        if( existingTopNode != null )
        {
            if( newNodes != null )
                existingTopNode.setChildren(newNodes, true, true);

            String nCols = topNodeElement.getStringAttribute(DNR);
            String color = topNodeElement.getStringAttribute(COLOR);
            // DNR must be a number; it is the count of D1..Dn label attributes read.
            String[] labels = convertDescsToArray(topNodeElement, Integer.parseInt(nCols));

            existingTopNode.setLabels(labels);
            if( color != null)
            {
                // COLOR is a decimal packed RGB value, e.g. "16711680" (0xFF0000) gives red; an
                // unparseable value leaves the color unchanged.
                try { existingTopNode.setColor(new Color(Integer.parseInt(color))); }
                catch(NumberFormatException x) { };
            }
    	}
        else
        {
            // No existing node (ROOT or not found): the tree's node list is replaced outright,
            // with null if no branch was built.
            m_tree.setNodes(newNodes);
        }

        return( existingTopNode );
    }

    protected void applyActions(XMLElement a_actions)
    {
        if( a_actions == null )
            return;

        // Every child except NODE is treated as a command whose MFLAG state is applied.
        for(Enumeration actions = a_actions.enumerateChildren(); actions.hasMoreElements(); )
        {
            XMLElement action = (XMLElement)actions.nextElement();
            String tag = action.getName();
            if( tag.equalsIgnoreCase(NODE) )
            {
                // node actions are not yet supported!
            }
            else
            {
                applyCommandAction(action);
            }
        }
    }

    protected void applyNodeSelection(XMLElement a_selection)
    {
        if( a_selection == null )
            return;
        
        // The node id is only stored on the tree here; the tree uses it later.
        String nodeId = a_selection.getStringAttribute(OBJECTID);
        m_tree.storeNodeSelection(nodeId);
    }
    
    protected void buildMenusAndToolbar(XMLElement a_commands)
    {
        // Starts from the top menu in non-context mode; unlabelled groups switch to context mode.
        buildCommands(a_commands, m_topMenu, false);
    }

    protected void buildIcons(XMLElement a_iconsets)
    {
        if( a_iconsets == null )
            return;

        // Only the first icon of each iconset is used.
        for(Enumeration iconsets = a_iconsets.enumerateChildren(); iconsets.hasMoreElements(); )
        {
            XMLElement iconset = (XMLElement)iconsets.nextElement();
            XMLElement icon = (XMLElement)iconset.getChildren().firstElement();
            String id = iconset.getStringAttribute(ICONSETID);
            // we don't yet support selected icons
            String type = icon.getStringAttribute(TYPE);
            if( type.equalsIgnoreCase(NORMAL) || type.equalsIgnoreCase(UNSELECTED_CLOSED) )
            {
                String name = icon.getStringAttribute(NAME);
                // Client-fetched icons come from the look and feel: a name ending in "/save" maps
                // to "laf/icons/commonui/icn_save_defaultenabled.png", or
                // "laf/ux3/icons/icon_save.png" under the Ux3 look and feel.
                if( name.startsWith(CLIENT_FETCH) )
                {
                    // Strip off everything up to and including the first '/' character and map the
                    // rest to an icon path of the current look and feel.
                    int slash = name.indexOf('/');
                    String commandName = name.substring(slash+1);
                    String commonUIIcon = "laf/icons/commonui/icn_" + commandName + "_defaultenabled.png";
                    if( UIManager.getLookAndFeel() instanceof Ux3LookAndFeel )
                        commonUIIcon = "laf/ux3/icons/icon_" + commandName + ".png";
                    m_icons.put(id, commonUIIcon);
                }
                else if( name.indexOf('/') == 2 && name.indexOf('/', 3) == 6 )
                    m_icons.put(id, name); // client-specific icon path, used as is
                else
                {
                    // we assume gif
                    m_icons.put(id, "gif/" + name);
                }
                String base64Image = icon.getContent();
                if( base64Image != null )
                {
                    // Embedded Base64 image data is cached under the raw icon name, not the mapped
                    // path.
                    ResourceFactory.cacheBase64Icon("erp", name, base64Image);
                }
            }
        }
    }

    // a_parent == null implies the branch is not attached to an existing node.
    protected TreeNode[] createNodeBranch(TreeNode a_parent, XMLElement a_topNode)
    {
        Vector childNodes = new Vector(30,10);
        Vector childElements = a_topNode.getChildren();
        // An element without children yields null, so leaf nodes get no children array.
        if (childElements.size() == 0)
            return null;

        for( int i = 0; i < childElements.size(); i++ )
        {
            XMLElement node = (XMLElement) childElements.elementAt(i);
            TreeNode treeNode = createNode(node);

            childNodes.addElement(treeNode);
            createNodeBranch(treeNode, node);
        }

        TreeNode[] array = new TreeNode[childNodes.size()];
        childNodes.copyInto(array);

        // With a null parent the caller attaches the array itself.
        if( a_parent!=null )
            a_parent.setChildren(array, false, true);

        return array;
    }

    /**
     * Walks one level of command XML: GROUP recurses into a submenu, GBFCOMMAND adds a command,
     * SEPARATOR adds an empty entry; other tags are skipped.
     */
    protected void    buildCommands(XMLElement a_item, DynamicFormCommand a_parentMenu, boolean a_isContextMenu)
    {
        if( a_item == null )
            return;

        Enumeration<XMLElement> items = a_item.enumerateChildren();
        while( items.hasMoreElements() )
        {
            // The parameter is reused as the loop's current element.
            a_item = items.nextElement();
            String tag = a_item.getName();

            if( tag.equalsIgnoreCase(GROUP) )
            {
                // Null for a BUTTONONLY group, so its commands get no parent menu and only reach
                // the toolbar if they have an ICONSETID.
                DynamicFormCommand menu = createMenu(a_item, a_parentMenu);
                if( a_item.countChildren() > 0 )
                {
                    boolean isContextMenu = a_isContextMenu;
                    if( ! isContextMenu )
                    {
                        // get the items isContextMenu flag off of the top group item
                        // never a context menu if label is present
                        isContextMenu = menu == null ? false : (menu.getText() == null);
                    }

                    buildCommands(a_item, menu, isContextMenu);
                }
            }
            else if( tag.equalsIgnoreCase(COMMAND) )
            {
                // Type 3 marks context-menu items, 0 plain menu items; applyCommandAction may
                // later change it to 1 (radio) or 2 (check box).
                int type = 0;
                if( a_isContextMenu )
                    type = 3;

                createDynamicFormCommand(a_item, a_parentMenu, type);
            }
            else if( tag.equals(SEPARATOR) )
            {
                a_parentMenu.addChild( new DynamicFormCommand() );
            }
        }
    }

    /**
     * DNR, TYPE and any MENU_MASK must be present and numeric where parsed, or this throws; a
     * missing TOOLTIP becomes an empty string.
     */
    protected TreeNode createNode(XMLElement a_node)
    {
        String objectId = a_node.getStringAttribute(OBJECTID);
        String type = a_node.getStringAttribute(TYPE);
        String nCols = a_node.getStringAttribute(DNR);
        String iconSet = a_node.getStringAttribute(ICONSETID);
        String contextID = a_node.getStringAttribute(CONTEXT);
        String menuMask = a_node.getStringAttribute(MENU_MASK);
        String color = a_node.getStringAttribute(COLOR);
        String tooltip = (a_node.getStringAttribute(TOOLTIP) != null ? a_node.getStringAttribute(TOOLTIP) : "");
        String[] labels = convertDescsToArray(a_node, Integer.parseInt(nCols));

        boolean isLeaf = true;
        boolean isClickable = true;
        String icon = (iconSet != null ? m_icons.get(iconSet) : null);
        // True for paths starting with "laf", such as those made from client_fetch names.
        boolean isIconFromClient = iconStartsWithLaf(icon);
        // Decided before the LEAF default below, so a leaf without an iconset icon gets "session"
        // and still uses the theme.
        boolean useTheme = icon == null;

        FormCommand [] contextMenuItems = null;

        // HEADER nodes are leaves that can't be clicked and are flagged as headers; LEAF nodes are
        // clickable leaves; every other type is an expandable node.
        if( type.equalsIgnoreCase(HEADER) )
        {
            isClickable = false;
        }
        else if( type.equalsIgnoreCase(LEAF) )
        {
            if( icon == null )
                icon = "session";
        }
        else
        {
            // EXPAND, COLLAPSE, REMOVE, RESTART
            isLeaf = false;
        }

        if( contextID != null )
        {
            // An unknown CONTEXT id leaves the node without a context menu.
            DynamicFormCommand menu = m_contextMenus.get(contextID);
            if( menu != null )
                contextMenuItems = menu.createFormCommandArray();
        }

        Integer iMask = menuMask != null ? new Integer(menuMask) : null;
        GBFTreeNode node = new GBFTreeNode(m_tree, objectId, labels, isLeaf, icon, isIconFromClient, isClickable, useTheme,
        		contextMenuItems, iMask, tooltip, contextID);

        if( color != null)
        {
            try { node.setColor(new Color(Integer.parseInt(color))); }
            catch(NumberFormatException x) { };
        }

        if( type.equalsIgnoreCase(HEADER) )
            node.setHeaderNode(true);

        if( ! isLeaf && a_node.countChildren() > 0 )
        {
            // The node is added to its parent after it is returned, so it expands later.
            SwingUtilities.invokeLater(new Runnable() { public void run() { node.expand(); } });
        }

        return node;
    }

    /**
     * Returns null for BUTTONONLY groups, with any value; an unlabelled group is stored as a
     * context menu by ITEM_ID, and a later group with the same id replaces it.
     */
    protected DynamicFormCommand createMenu(XMLElement a_group, DynamicFormCommand a_parentMenu)
    {
        String buttonOnly = a_group.getStringAttribute(BUTTONONLY);
        if( buttonOnly != null )
            return null;

        String id = a_group.getStringAttribute(ITEM_ID);
        String[] labelAndAccessKey = getLabelAndAccessKey(a_group);
        DynamicFormCommand menu = new DynamicFormCommand(id, labelAndAccessKey[0], labelAndAccessKey[1]);
        if( labelAndAccessKey[0] == null )
            m_contextMenus.put(id, menu);
        else
            a_parentMenu.addChild(menu);

        return menu;
    }

    /**
     * Creates the command through the handler's data source and registers it;
     * m_dynamicFormCommands must be non-null, which holds only while buildInitialForm builds the
     * menus.
     */
    protected DynamicFormCommand createDynamicFormCommand(XMLElement a_command, DynamicFormCommand a_parentMenu, int a_type)
    {
        String id = a_command.getStringAttribute(ITEM_ID);
        String[] labelAndAccessKey = getLabelAndAccessKey(a_command);
        String iconsetID = a_command.getStringAttribute(ICONSETID);
        String mask = a_command.getStringAttribute(MENU_MASK);
        String mflag = a_command.getStringAttribute(MFLAG);
        String button = a_command.getStringAttribute(BUTTON);
        String shortcut = a_command.getStringAttribute(SHORT);

        String icon = iconsetID != null ? m_icons.get(iconsetID) : null;
        // Non-laf paths get "erp/" in front, e.g. "gif/open.gif" becomes "erp/gif/open.gif";
        // "laf/..." paths stay as they are.
        if (icon != null)
        {
            // if this is not a laf icon (e.g. "laf/ux3/...") then
            // prepend "erp/" to tell ERPGui that this icon is in our folder and not
            // the laf icon folder
            if (!iconStartsWithLaf(icon))
                icon = "erp/" + icon;
        }

        Command cmd = m_application.getDataSource().createCommand(id,
        														new String[] { labelAndAccessKey[0] },
        	    												icon,
        	    												( a_type != 3 ),
        	    												labelAndAccessKey[1],
        	    												shortcut );
        DynamicFormCommand dynamicFormCommand = new DynamicFormCommand(cmd, a_type);
        m_dynamicFormCommands.put( id, dynamicFormCommand );

        // A command becomes a toolbar button when it has an iconset and either a BUTTON attribute
        // or no parent menu; ICONSETID must be numeric here.
        if( iconsetID != null && ( button != null || a_parentMenu == null ) )
        {
            Integer sortKey = Integer.valueOf(iconsetID);
            m_toolButtons.put(sortKey, dynamicFormCommand);
        }

        Integer iMask = mask != null ? new Integer(mask) : null;
        cmd.setInfo(iMask);

        // the menu flag is passed on as the command's second info
        Integer iMFlag = mflag != null ? new Integer(mflag) : null;
        cmd.setInfo2(iMFlag);

        if( a_parentMenu != null )
            a_parentMenu.addChild(dynamicFormCommand);

        // Runs after the command is registered, so applyCommandAction finds it and can set its
        // check-box or radio type.
        applyCommandAction(a_command);

        return dynamicFormCommand;
    }

    private boolean iconStartsWithLaf(String a_icon)
    {
        if (a_icon == null)
            return false;
        else
            return a_icon.startsWith(STARTS_WITH_LAF);
    }

    /**
     * MFLAG bits: 1 disables, 2 checks, 8 turns a radio item on. For "10" (8|2) the command stays
     * enabled with both checked and radioOn set, and the check-box branch wins for dynamic
     * commands.
     */
    protected void applyCommandAction(XMLElement a_command)
    {
        String commandId = a_command.getStringAttribute(ITEM_ID);
        String mflag = a_command.getStringAttribute(MFLAG);

        boolean disabled = false;
        boolean checked = false;
        boolean radioOn = false;

        if( mflag != null )
        {
            int flags = Integer.parseInt(mflag);
            disabled = (flags & 1) == 1;
            checked = (flags & 2) == 2;
            radioOn = (flags & 8) == 8;
        }

        Command command = m_application.getDataSource().getCommand(commandId);
        if (command != null)
        {
            // Enablement is applied whether or not the command is part of the dynamic structure.
            command.enable( disabled ? false : true);

            // Found only during buildInitialForm, since the registry is null at other times.
            DynamicFormCommand dfCommand = m_dynamicFormCommands != null ? m_dynamicFormCommands.get(commandId) : null;
            if( dfCommand != null )
            {
                // Dyn-menu/check-box/radio button is used only if it exists in dynamic UI structure.
                if (checked)
                {
                    dfCommand.setType(2);
                    command.select(true);
                }
                else if (radioOn)
                {
                    dfCommand.setType(1);
                    command.select(true);
                }
            }
            else
            {
                // command not part of the dynamic structure, update the form's menu item
                JMenuItem item = m_form.getMenuItem(commandId);
                // A check-box item follows the checked bit for both the command and the item; a
                // radio item follows only the radioOn bit.
                if (item instanceof JCheckBoxMenuItem)
                {
                    command.select(checked);
                    item.setSelected(checked);
                }
                else if(item instanceof JRadioButtonMenuItem)
                {
                    item.setSelected(radioOn);
                }
                else
                {
                    m_form.checkMenuItem(commandId, checked);
                    m_form.radioMenuItem(commandId, radioOn);
                }
            }
        }
        else
        {
            // No command with this id: only the form's menu entry is enabled or disabled.
            m_form.setMenuEnabled(commandId, disabled ? false : true);
        }
    }

    /**
     * Split a label which may contain an '&' marker into the label without the marker
     * and the access key following it.
     *
     * @return label and access key pair
     */
    protected String[] getLabelAndAccessKey(XMLElement a_elem)
    {
        String label = a_elem.getStringAttribute(LABEL);
        String accessKey = null;

        if( label != null )
        {
            int index = label.indexOf(AMP);
            if( index >= 0 && (index < label.length()-1) )
            {
                // Only the first '&' counts: "Save &As" gives "Save As" and "A"; a trailing '&',
                // as in "A&", stays in the label with no key.
                accessKey = new String(new char[] { label.charAt(index+1) });
                label = label.substring(0, index) + label.substring(index+1);
            }
        }

        return new String[] { label, accessKey };
    }

    protected String[] convertDescsToArray(XMLElement a_node, int a_nCols)
    {
        // Reads D1..Dn in order; a missing one becomes "-", so with nCols 3, D1="Order" and
        // D3="Open" the result is ["Order","-","Open"].
        String[] descs = new String[a_nCols];
        String attrName;
        String attr;
        for( int i = 0; i < a_nCols; i++ )
        {
            Integer index = new Integer(i+1);
            attrName = "D" + index.toString();
            attr = a_node.getStringAttribute(attrName);
            if( attr != null )
                descs[i] = attr;
            else
                descs[i] ="-";
        }
        return( descs );
    }

    protected String convertArrayToString(String[] a_strings)
    {
        // Each entry is followed by a space, trailing one included: ["a","b"] gives "a b ".
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < a_strings.length; i++)
        {
            str.append(a_strings[i]);
            str.append(" ");
        }
        return( str.toString() );
    }

    /**
     * remove all occurrences of a_substr from a_str
     */
    protected String removeString(String a_str, String a_substr)
    {
        StringBuffer str = new StringBuffer();
        int end = 0;
        int size = a_str.length();
        int sizeSubstr = a_substr.length();

        // Copies the text before each match and jumps past it, so removing "--" from "a--b--c"
        // gives "abc".
        for(int start = 0; start < size; start = (end+sizeSubstr))
        {
            end = a_str.indexOf(a_substr, start);
            if(end == -1)
                end = a_str.length();

            if(end > start)
                str.append(a_str.substring(start, end));
        }
        return str.toString();
    }
}
