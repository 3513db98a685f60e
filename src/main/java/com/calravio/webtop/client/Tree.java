/*
 * Shows TreeNode objects in a Swing tree and runs a node's action on a qualifying click or on
 * Enter/Space. Each node is drawn either as one label or as aligned columns. Every stored node is
 * indexed by id in a table that drives state capture. Navigation paths of the deepest expanded
 * nodes are saved before a reload and replayed after it, or written to XML and read back. A
 * navigation path is a comma-separated list of node ids matched child by child from the root.
 * Matching may run on a worker thread, while expansion, selection and callbacks are posted to the
 * EDT.
 */
package com.calravio.webtop.client;

import com.calravio.webtop.client.communication.Tracer;
import com.calravio.webtop.client.shortcutbar.ShortcutItem;
import com.calravio.webtop.client.trusted.SystemUtil;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.client.xml.XMLElement;
import com.calravio.webtop.client.xml.XMLParseException;
import com.calravio.webtop.util.StringUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Acts as its own listener for internal-frame closing (to close the search form), drag gestures
 * and drag-source events, and keys (F5 reload). The constructor registers the drag recognizer and
 * key listener, and setSearchForm attaches the frame listener.
 */
public class Tree extends JTree implements InternalFrameListener, DragGestureListener, DragSourceListener, KeyListener
{
    private INodeProvider m_nodeProvider;
    /**
     * Maps node id to TreeNode for every node passed to storeTreeNode. findTreeNode reads it,
     * reload clears it, and both state snapshots iterate it. A second node with the same id
     * replaces the first.
     */
    private Hashtable m_allTreeNodes = new Hashtable();
    protected boolean m_searchAll = false;
    protected boolean m_continueSearch;

    private SearchForm m_searchForm = null;

    // allows the tree to have a rollover effect -- in other words, as the mouse hovers over a TreeNode,
    // it changes it's color to the color of the m_mouseOverColor field.
    private Object m_mouseOverObject;
    private Color  m_mouseOverColor;

    // a vector of navigation paths of the expanded nodes in the treeview.
    // we capture those so that later on, after reloading the treeview (and removing all nodes),
    // we can restore the tree by going down the navigation paths.
    private Vector m_treeStateNavPaths = new Vector();

    /**
     * Default renderer label border: one pixel of right padding only. It is replaced when an icon
     * is set in the common UI or in column mode.
     */
    private static Border EMPTYBORDER          = new EmptyBorder(0, 0, 0, 1);
    /**
     * Unfocused row border of ColumnPanel. Its one-pixel insets match SELECTEDLINEBORDER, so
     * moving focus on and off a row does not shift its contents.
     */
    private static Border LINEBORDER           = new EmptyBorder(1, 1, 1, 1);
    private static Border HEADERCELLBORDER     = new MatteBorder(
            0, 0, 0, 0, Color.LIGHT_GRAY);

    /**
     * The colour is read from the look and feel once, when the class is loaded.
     */
    private static Border SELECTEDLINEBORDER =
            new MatteBorder(1, 1, 1, 1, UIManager.getColor("Tree.selectionBorderColor"));
    
    /**
     * Icon-to-text gap of the renderer label, captured from the first rendered TreeNode; -1 means
     * not yet captured. It feeds the padding that aligns column icons.
     */
    private static int s_iconTextGap = -1;
    
	/**
	 * Renders a console node (one whose labels array is set) as its icon followed by fixed-width
	 * labels, so sibling rows line up as columns. A single instance serves every such row, so show
	 * must reconfigure it fully each time.
	 */
	public class ColumnPanel extends JPanel {
		/**
		 * Pool of column labels reused across show calls. It only grows, up to the largest number
		 * of labels needed so far.
		 */
		private Vector m_labels = new Vector();
		private int m_index;

		public ColumnPanel() {
			setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		}

		/**
		 * Returns the next pooled label, creating one when the pool is exhausted. For example,
		 * with two pooled labels and m_index at 1, the call moves to 2 and adds a third label.
		 */
		private JLabel getNextLabel() {
			m_index++;
			if (m_index > m_labels.size() - 1)
				m_labels.add(new JLabel());
			return (JLabel) m_labels.get(m_index);
		}

		public void show(JTree a_tree, JLabel a_icon, TreeNode a_node,
				boolean a_selected, boolean a_hasFocus) {
			// Restart at the front of the pool so this row reuses the labels the previous row
			// used.
			m_index = -1;

			removeAll();

			// A data row shows the renderer's label with its icon. The header gets a blank cell of
			// the same width instead, so its titles sit over the data columns.
			if (!isHeader()) {
				add(a_icon);
			} else {
				// empty instead of icon and offset remaining label
				JLabel empty = getNextLabel();
				empty.setPreferredSize(new Dimension(a_icon.getPreferredSize().width, 17));
				empty.setBorder(HEADERCELLBORDER);
				add(empty);
			}
			// The last entry of the labels array is the node key and is not displayed. For labels
			// {"Name", "Size", "k1"} the loop runs for i = 0 and 1 and produces two columns.
			for (int i = 0; i < (a_node.getLabels().length - 1); i++) // skip key
			{
				JLabel col = getNextLabel();
				col.setIcon(null);
				add(col);
				col.setText(a_node.getLabels()[i]);
				int w = 60; // default width when no column width is known
				// A column beyond the cached array keeps the 60 default. With a cached width of
				// 100, the label gets a preferred size of 108 by 17.
				if (i < getWidths(a_node).length)
					w = getWidths(a_node)[i];
				col.setPreferredSize(new Dimension(w + 8, 17)); // +8 for pad
				col.setForeground(a_node.getColor());
				// The hovered node takes the rollover colour set through setMouseOverObject,
				// overriding its own colour.
				if (a_node == m_mouseOverObject)
					col.setForeground(m_mouseOverColor);
				if (isHeader()) {
				    col.setBorder(HEADERCELLBORDER);
				}
			}
			// Selection is shown by the panel background, not by the column labels.
			if (a_selected) {
				setBackground(UIManager.getColor("Tree.selectionBackground"));
			} else {
				setBackground(Color.WHITE);
			}

			// Focus is drawn by the panel border. The renderer asks for its label without focus
			// for column rows, so no second focus mark appears.
			if (a_hasFocus) {
				setBorder(SELECTEDLINEBORDER);
			} else {
				setBorder(LINEBORDER);
			}
		}

		public boolean isHeader() {
			return false;
		}

		/**
		 * Returns, for each displayed column, the width of the widest sibling text as measured by
		 * the framework. The array is cached on the parent and built on the first request only, so
		 * later label changes are not picked up here.
		 */
		public int[] getWidths(TreeNode a_node) {
			if (a_node.getParentNode().m_childrenLabelWidths == null) {
				a_node.getParentNode().m_childrenLabelWidths = new int[a_node
						.getLabels().length - 1];
				for (int i = 0; i < a_node.getLabels().length - 1; i++) // skip key
				{
					int maxWidth = 0;
					// Measures column i of every sibling; a sibling with fewer labels counts as an
					// empty string. For column texts "ab", "abcdef" and "", the cached width is
					// that of "abcdef".
					for (int j = 0; j < a_node.getParent().getChildCount(); j++) {
						TreeNode node = (TreeNode) a_node.getParent().getChildAt(j);
						String label = (node.getLabels() != null && node.getLabels().length > i) ? node.getLabels()[i] : "";
						maxWidth = Math.max(maxWidth, m_framework.getLabelWidth(label));
					}
					a_node.getParentNode().m_childrenLabelWidths[i] = maxWidth;
				}
			}

			return a_node.getParentNode().m_childrenLabelWidths;
		}
	}

	/**
	 * Same layout as ColumnPanel, but isHeader returning true switches on the blank icon cell and
	 * the header borders.
	 */
	public class ColumnHeaderPanel extends ColumnPanel {
		public ColumnHeaderPanel() {
			super();
		}

		public boolean isHeader() {
			return true;
		}
	}
	/**
	 * Each is created on first use by the renderer, then shared by all header rows or all data
	 * rows respectively.
	 */
	private ColumnHeaderPanel m_columnHeaderPanel = null;
	private ColumnPanel m_columnPanel = null;

    
    
    private boolean m_isNodeDownloadingAllowed = true;
    private Framework m_framework;
    private JPanel m_cellRendererPanel;
    private String m_identification = null;
	private boolean m_isFirstLoad = true;

    /**
     * Defaults to no backend id and to building the model immediately.
     */
    public Tree(Framework a_fw, String a_identification, INodeProvider a_nodeProvider)
    {
        this(a_fw, a_identification, a_nodeProvider, (String)null);
    }

    public Tree(Framework a_fw, String a_identification, INodeProvider a_nodeProvider, boolean a_createModel)
    {
    	this(a_fw, a_identification, a_nodeProvider, null, a_createModel);
    }
    
    public Tree(Framework a_fw, String a_identification, INodeProvider a_nodeProvider, String backendId)
    {
    	this(a_fw, a_identification, a_nodeProvider, backendId, true);
    }
    
    /**
     * Wires keys, mouse, drag and rendering first, and installs the model last. With a_createModel
     * false, a placeholder root is installed that restoreTreeFromXml recognises. createModel must
     * then be called later to install the real model.
     */
    public Tree(Framework a_fw, String a_identification, INodeProvider a_nodeProvider, String backendId, boolean a_createModel)
    {
        m_framework = a_fw;
    	m_identification  = a_identification;
        // Registering with the tooltip manager is what lets the per-node tooltips set by the
        // renderer appear.
        showTooltips();

        m_nodeProvider = a_nodeProvider;
        InputMap keyMap = getInputMap(WHEN_FOCUSED);
        ActionMap actionMap = getActionMap();
        // Enter and Space both run the selected node's action, the same action a qualifying click
        // runs.
        keyMap.put(KeyStroke.getKeyStroke("ENTER"), "startaction");
        keyMap.put(KeyStroke.getKeyStroke("SPACE"), "startaction");
        // Frees Ctrl+F1 from the tree's focused input map, so the tree does not consume that key.
        keyMap.remove(KeyStroke.getKeyStroke("ctrl F1"));

        actionMap.put("startaction", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Acts only when exactly one node is selected; with none or several selected, the
                // key does nothing.
                if(getSelectionCount()==1)
                {
                    TreePath selPath = getSelectionPath();

                    if (selPath!=null)
                    {
                        TreeNode node=(TreeNode) selPath.getLastPathComponent();

                        if (node!=null)
                        {
                            node.doActionInOtherThread();
                        }
                    }
                }
            }
        });

        // Runs a node's action only when a qualifying press and release land on the same node.
        // Pressing on one node and releasing on another does nothing. Both events must use the
        // left button or no button, and both must have a click count equal to the toggle click
        // count (two by JTree default).
        MouseListener ml = new MouseAdapter() {
            // keeps track of a mouse pressed event -- if the mouse released happens on the same node that we had
            // mouse pressed on, we perform action.
            private TreeNode m_nodePressed;
            private boolean m_mousePressed;
            public void mouseReleased(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1 ||
                    e.getButton() == MouseEvent.NOBUTTON)
                {
                    TreePath selPath = getPathForLocation(e.getX(), e.getY());
                    if (selPath != null)
                    {
                        TreeNode node = (TreeNode)selPath.getLastPathComponent();
                        if(node != null)
                        {
                            boolean action;
                            // On macOS, Ctrl always cancels the action and Shift cancels it only
                            // outside single-selection mode. Elsewhere, Shift always cancels it
                            // and Ctrl cancels it only outside single selection. The constructor
                            // sets single selection, so in that mode only Ctrl on macOS, or Shift
                            // elsewhere, blocks the action.
                            if(SystemUtil.isMacOS())
                            {
                                action = e.getClickCount() == getToggleClickCount()
                                            && !e.isControlDown() && !(e.isShiftDown() && (getSelectionModel().getSelectionMode() != TreeSelectionModel.SINGLE_TREE_SELECTION));
                            }
                            else                                
                                action = e.getClickCount() == getToggleClickCount()
                                            && !e.isShiftDown() && !(e.isControlDown() && (getSelectionModel().getSelectionMode() != TreeSelectionModel.SINGLE_TREE_SELECTION));
                            
                            if(action)
                            {
                                // Nodes that are not leaves and have no action run nothing, so the
                                // click only toggles them as JTree does.
                                if(m_mousePressed && m_nodePressed==node && (node.isLeaf() || node.hasAction()))
                                {
                                    node.doActionInOtherThread();
                                }
                                // Cleared after any qualifying release, so a later release cannot
                                // reuse this press.
                                m_mousePressed = false;
                                m_nodePressed = null;
                            }
                        }
                    }
                }
            }

            public void mousePressed(MouseEvent e) {
                if (e.getButton()==MouseEvent.BUTTON1||e.getButton()==MouseEvent.NOBUTTON)
                {
                    // Every left press clears the previous record first. A press that misses a
                    // node or has the wrong click count therefore cancels a pending action.
                    m_mousePressed=false;
                    TreePath selPath = getPathForLocation(e.getX(), e.getY());
                    if (selPath!=null)
                    {
                        TreeNode node=(TreeNode) selPath.getLastPathComponent();
                        if (node!=null&&e.getClickCount()==getToggleClickCount())
                        {
                            m_mousePressed=true;
                            m_nodePressed=node;
                        }
                    }
                }
            }
        };
        addMouseListener(ml);
        addKeyListener(this);

        DragSource dragSource = DragSource.getDefaultDragSource ();
        // The recognizer registers itself on this component, so the local reference is not needed
        // after creation.
        @SuppressWarnings("unused")
        DragGestureRecognizer dragGestureRecognizer = dragSource.createDefaultDragGestureRecognizer(this,
            DnDConstants.ACTION_COPY_OR_MOVE, this);

        // Renders a TreeNode as a label with text, colour, font, tooltip and icon. When the node
        // has a labels array instead of a label, that label becomes the icon cell of a ColumnPanel
        // or ColumnHeaderPanel. One renderer serves all rows, so every property is set on each
        // call.
        TreeCellRenderer cellRenderer = new DefaultTreeCellRenderer() {
            public Component getTreeCellRendererComponent(javax.swing.JTree tree,
                                                          Object value,
                                                          boolean selected,
                                                          boolean expanded,
                                                          boolean leaf,
                                                          int row,
                                                          boolean hasFocus) {
                // Values that are not TreeNode objects get the default rendering.
                if (!(value instanceof TreeNode))
                    return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

                TreeNode node = (TreeNode) value;
                // Only trees that enable columns let the node split its label into columns before
                // rendering.
                if(canConvertLabelToColumns())
                	node.convertLabelToColumns();
                JLabel cellComp = null;
                // Column rows pass hasFocus as false so the label paints no focus mark; the
                // ColumnPanel border shows focus instead.
                if (node.getLabels() != null)
                	cellComp = (JLabel) super.getTreeCellRendererComponent(tree, value, selected,
                                                                                       expanded, leaf, row,false);
                else
                	cellComp = (JLabel) super.getTreeCellRendererComponent(tree, value, selected,
                                                                                       expanded, leaf, row,hasFocus);
                
                if(s_iconTextGap == -1)
                {
                	s_iconTextGap = cellComp.getIconTextGap();
                }
                String[] labels = null;
                String label = node.getLabel();
                // An empty label means either a console node, whose text is set to empty so the
                // columns carry it, or a node with no text at all, which gets a fixed placeholder.
                if(label == null || label.equals(""))
                {
                	if(node.getLabels()!=null)
                	{
                		labels = node.getLabels();
                		label = "";
                	}
                	else
                		label = "<NZN>";
                }

                // Bold is done with HTML markup so the font chosen below still applies; the text
                // goes through StringUtil.normalize before being embedded.
                if(node.isBold()) {
                    // need to make it strong if the node is bold.
                    label = "<html><strong>"+StringUtil.normalize(label)+"</strong></html>";
                }

                // Fixed-width font detection runs only in column-capable trees and only for
                // plain-label nodes. The parent is flagged when it has more than one child and any
                // child's trimmed label contains three consecutive spaces. Every sibling then
                // renders in the fixed font. The flag is not cleared here.
                if (canConvertLabelToColumns())
                {
                    if (labels==null && node.getParentNode()!=null && !node.getParentNode().m_childrenUseFixedFont)
                    {
                        // The scan runs when the first child is rendered, not once for each
                        // sibling.
                        if (node.getParentNode().getChildAt(0)==node)
                        {
                            for (int i=0;i<node.getParentNode().getChildCount();i++)
                            {
                                TreeNode child = (TreeNode)node.getParentNode().getChildAt(i);
                                String childLabel = child.getLabel();
                                if (childLabel!=null&&childLabel.trim().indexOf("   ")!=-1&&node.getParentNode().getChildCount()>1)
                                {
                                    node.getParentNode().m_childrenUseFixedFont=true;
                                }
                            }
                        }
                    }
                    if (node.getParentNode()!=null && node.getParentNode().m_childrenUseFixedFont)
                    {
                        cellComp.setFont(m_framework.getFont(m_framework.getDefaultFixedFont()));
                    }
                    else
                        cellComp.setFont(m_framework.getFont(m_framework.getDefaultFont()));
                }
                else
                    cellComp.setFont(m_framework.getFont(m_framework.getDefaultFont()));
					
                cellComp.setBorder(EMPTYBORDER);
                cellComp.setText(label);
                // get the foreground color of the node.
				Color nodeTextColour = node.getColor();
				// special handling for Windows high contrast theme
				if ("Windows".equals(UIManager.getLookAndFeel().getID())) {
					// On the Windows look and feel with high contrast on, node text is white
					// whatever the node colour; a missing property counts as off.
					Toolkit toolkit = Toolkit.getDefaultToolkit();
					Boolean highContrast = (Boolean) toolkit.getDesktopProperty("win.highContrast.on");
					nodeTextColour = highContrast != null && highContrast.booleanValue() ? Color.WHITE : node.getColor();
				}
				
                // Header nodes are left out of rollover colouring, as they are left out of the
                // hand cursor and of selection.
                if(value == m_mouseOverObject && (!((TreeNode)value).isHeaderNode()))
                {
                    // if the mouse is hovering over this node and it's not a header node, then set the node's
                    // foreground color to the m_mouseOverColor so that the node changes color as the mouse moves over
                    // it.
                    nodeTextColour = m_mouseOverColor;
                }

                cellComp.setForeground(nodeTextColour);
                // Nodes with m_visible false render disabled.
                cellComp.setEnabled(node.m_visible);
                cellComp.setToolTipText(node.getToolTip() );

                if(node.getIcon()!=null)
                {
                	// Console node icons are padded to a common width, so the first column starts
                	// at the same x for every sibling.
                	if(labels != null)//in case of console node we need to dump the icons in to the columns
                	{
                		// -1 marks the parent's common icon width as not yet computed. The width
                		// is the largest among siblings whose icon loads; icons that fail to load
                		// are skipped. If none load, -1 is stored again and the scan repeats on
                		// the next render.
                		if(node.getParentNode()!=null && node.getParentNode().m_childrenIconWith == -1)  //in case of console for the first time get the maximum icon size so that all the columns are aligned
                		{
                			int max = -1;
                			for(int i=0;i<node.getParentNode().getChildCount();i++)
                			{
                				TreeNode child = (TreeNode) node.getParentNode().getChildAt(i);
                				if(child.getIcon() != null)
                	            {
                					try
                					{	
										ImageIcon imageIcon = ResourceFactory.makeIconViaAlias(child.getBackend(),child.getIcon(), true);
										max = Math.max(imageIcon.getIconWidth(),max);
                					}
                					catch(Exception e)
                					{
                						
                					}

                	            	
                	            }
                			}
                			node.getParentNode().m_childrenIconWith = max;
                		}
                		
                		String icon = node.getIcon();
                		String backend = node.getBackend();
                		
                		// The icon name "folder" shows no icon. Any other name is loaded from
                		// client resources or through the node's backend alias.
                		if(!icon.equals("folder"))
                		{
                			try
                			{
                				ImageIcon imageIcon = null;  
                				if (node.isIconFromClient())
                					imageIcon = ResourceFactory.makeIcon(icon);
                				else
                					imageIcon = ResourceFactory.makeIconViaAlias(backend,icon, true);
                				
                				cellComp.setIcon(imageIcon); 
                				// In the common UI, the label gets a one-pixel top inset instead
                				// of the default right padding.
                				if(m_framework.getWebtop().inCommonUI())
                				{
                					cellComp.setBorder(new EmptyBorder(1, 0, 0, 0));
                				}
                            	if(node.getParentNode()!=null && (labels != null))//in case of console we have to dump all the icons into the columns
                				{
                            		// Pads the right side so every sibling's text starts after the
                            		// widest icon plus the usual gap. With a widest icon of 20,
                            		// this icon at 16 and a gap of 4, the padding is 20 - 16 + 4 =
                            		// 8. This border replaces the common-UI border set just above.
                            		int gap = node.getParentNode().m_childrenIconWith-imageIcon.getIconWidth()+s_iconTextGap;
                            		cellComp.setBorder(new EmptyBorder(0, 0, 0, gap));
                				}
                			}
                			catch(Exception e)
                			{
                				e.printStackTrace();
                			}
                			
                		}
                		else
                			cellComp.setIcon(null); 
                			
                    }
                	else
                	{
                		String icon = node.getIcon();
                		String backend = node.getBackend();
                
                		if(!icon.equals("folder"))
	                	{
                			try
                			{
                				ImageIcon imageIcon = null;  
                				if (node.isIconFromClient())
                					imageIcon = ResourceFactory.makeIcon(icon);
                				else
                					imageIcon = ResourceFactory.makeIconViaAlias(backend,icon, true);

                				cellComp.setIcon(imageIcon);
                				if(m_framework.getWebtop().inCommonUI())
                				{
                					cellComp.setBorder(new EmptyBorder(1, 0, 0, 0));
                				}
                			}
                			catch(Exception e)
                			{
                				e.printStackTrace();
                			}
	                   }
	                    else
	                    	cellComp.setIcon(null);
                	}
                }
                else
        		{
                	// The label is shared between rows, so an icon left from a previous row must
                	// be cleared.
                	cellComp.setIcon(null);
                	
        		}
                
                
                // Plain nodes render as the label itself. Console nodes wrap it in the header or
                // data panel, each a single instance reused for every row of its kind.
                if (labels == null)
                {
                	return cellComp;
                }
                else //if it is console node
                {
                    if (node.isHeaderNode())
                    {
                        if (m_columnHeaderPanel == null)
                            m_columnHeaderPanel = new ColumnHeaderPanel();
                        m_columnHeaderPanel.show(Tree.this, cellComp, node, selected, hasFocus);
                        return m_columnHeaderPanel;
                    }
                    if (m_columnPanel == null)
                        m_columnPanel = new ColumnPanel();
                    m_columnPanel.show(Tree.this, cellComp, node, selected, hasFocus);
                    return m_columnPanel;
                }
            }
        };
        setCellRenderer(cellRenderer);
        
        // Shows a hand cursor over selectable nodes and the default cursor over header nodes.
        // Moving off every row leaves the last cursor in place.
        addMouseMotionListener(new MouseAdapter()
        {
        	
        	public void mouseMoved(MouseEvent e)
        	{
        		TreePath path = getPathForLocation(e.getX(), e.getY());
        		if (path != null)
                {
					TreeNode node = (TreeNode) path.getLastPathComponent();
					if (node != null)
					{
						if (node.isHeaderNode())
							setCursor(Cursor.getDefaultCursor());		
						else
							setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					}
                }

        	}
        });
                
        // Hides the root so its children appear as the top-level rows, and allows single selection
        // only, which the click modifier rules take into account.
        setRootVisible(false);
        setShowsRootHandles(true);
        putClientProperty("JTree.lineStyle", "None");
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        // Either installs the real model now, or a root with no children whose description is
        // DUMMY_ROOT_NODE.
        if(a_createModel)
        {
        	createModel(backendId,true);
        }
        else
        {
        	final TreeNode dummy = new TreeNode(this, DUMMY_ROOT_NODE, DUMMY_ROOT_NODE, DUMMY_ROOT_NODE, false, null, null, backendId, false);
        	dummy.setChildren(new TreeNode[0], false, false);
        	setModel(new DefaultTreeModel(dummy));
        	
        }
    }
    
    
    /**
     * Creates TreeModel for this Tree component and sets it to the Tree. 
     * Can be done in the calling thread or later in the EDT.
     *
     */
    public void createModel(final String backendId, boolean setModelInThisThread)
    {
    	final TreeNode root = new TreeNode(this, "#virtual_root_node#", "#virtual_root_node#",
                "#virtual_root_node#", false, null, null, backendId, false);
    	
    	if(!setModelInThisThread)
    	{
    		//make root with no children in sync. This will cause the treemodel to be empty
            root.getChildCount();    
    	}
            
    	// The root and model are built in the calling thread; only setModel and the path replay go
    	// through the runnable. The runnable is queued on the EDT only when the caller is off the
    	// EDT and asked for deferral; otherwise it runs right away.
    	final DefaultTreeModel model = new DefaultTreeModel(root);
    	
    	// Replays, once, the navigation paths kept by restoreTreeFromXml while the placeholder
    	// root was installed, then clears them.
    	Runnable r = new Runnable()
        {
    		public void run()
    		{
    			setModel(model);
            	
            	if(m_navPaths != null) // filled in restoreTreeFromXml
            	{
            		// load the navigation paths again
					Vector<XMLElement> paths = m_navPaths.getChildren();
				
					applyNextNavigationPath(paths, -1);
            	}
            	m_navPaths = null;
            
    		}
        };
    	
    	//modification of the model can only happen in the EDT
    	if(!SwingUtilities.isEventDispatchThread() && !setModelInThisThread)
        	SwingUtilities.invokeLater(r);
        else
        	r.run();    
    }

    
    public Framework getFramework()
    {
    	return m_framework;
    }
    
    public void showTooltips()
    {
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    /**
     * Repaints only when the hovered object changes. Passing the current object with a new colour
     * keeps the old colour. Passing null matches no node and so clears the rollover.
     */
    public void setMouseOverObject(Object object, Color color)
    {
        if (m_mouseOverObject!=object)
        {
            m_mouseOverObject=object;
            m_mouseOverColor=color;
            repaint();
        }
    }

    protected boolean hasSearchForm()
    {
        return m_searchForm!=null;
    }

    /**
     * Closing the enclosing internal frame also closes any open search form.
     */
    public void internalFrameClosing(InternalFrameEvent a_event) {
        if (hasSearchForm())
        {
            m_searchForm.close();
        }
    }

    public void fireTreeExpanded(TreePath path)
    {
        super.fireTreeExpanded(path);
    }

    public void internalFrameDeactivated(InternalFrameEvent a_event) {
    }

    public void internalFrameDeiconified(InternalFrameEvent a_event) {
    }

    public void internalFrameIconified(InternalFrameEvent a_event) {
    }

    public void internalFrameOpened(InternalFrameEvent a_event) {
    }

    public void internalFrameActivated(InternalFrameEvent a_event) {
    }

    public void internalFrameClosed(InternalFrameEvent a_event) {
    }

    /**
     * Attaches or detaches this tree as a listener on the nearest enclosing JInternalFrame, so the
     * form closes with the frame. The walk ends at the first parent that is not a JComponent; if
     * no internal frame is found, nothing is attached. Passing null removes the listener.
     */
    protected void setSearchForm(SearchForm a_form)
    {
        m_searchForm = a_form;
        // add internal frame listener to listen for close events of search form
        JComponent component = this;
        while (component != null && component.getParent() instanceof JComponent) {
        	component = (JComponent) component.getParent();
        	if (component instanceof JInternalFrame)
        		break;
        }
        if (a_form != null) {
        	if (component instanceof JInternalFrame)
        	    ((JInternalFrame)component).addInternalFrameListener(this);
        }
        else {
        	if (component instanceof JInternalFrame)
        	    ((JInternalFrame)component).removeInternalFrameListener(this);
        }
    }

    /**
     * The node fills in its own menu items; the menu then takes the framework's component
     * orientation, such as right-to-left.
     */
    public JPopupMenu createPopupMenu(TreeNode a_node)
    {
        JPopupMenu popupMenu = new JPopupMenu();
        a_node.fillPopupMenu(popupMenu);
        popupMenu.applyComponentOrientation(m_framework.getComponentOrientation());
        return popupMenu;
    }

    protected boolean isSelectedTreeNode(TreeNode a_node)
    {
        return getSelectedTreeNode()==a_node;
    }

    public TreeNode getSelectedTreeNode()
    {
        TreePath path=getSelectionPath();
        if (path==null)
            return null;
        TreeNode node=(TreeNode)path.getLastPathComponent();
        return node;
    }

    protected void setSelectedTreeNode(TreeNode a_node)
    {
        TreePath path=a_node.getTreePath();
        if (path!=null)
            setSelectionPath(path);
    }
    
    /**
     * Header nodes are rejected here and in the two array overrides below, so they never become
     * selected. An accepted path is also scrolled into view.
     */
    public void setSelectionPath(TreePath a_path)
    {
    	if (canPathBeAdded(a_path)) 
    	{
    		super.setSelectionPath(a_path);
    		scrollPathToVisible(a_path);
    	}
    }

    public void setSelectionPaths(TreePath[] paths) 
    {
    	// Header paths are filtered out before the selection model is called. For three paths
    	// where the second ends in a header node, only the first and the third are selected.
    	paths = getFilteredPaths(paths);
    	selectionModel.setSelectionPaths(paths);
    }

    public void addSelectionPaths(TreePath[] paths) 
    {
    	paths = getFilteredPaths(paths);
    	selectionModel.addSelectionPaths(paths);
    }
 
    public void removeSelectionPath(TreePath path) 
    {
    	selectionModel.removeSelectionPath(path);
    }
    
    /**
     * True unless the path ends in a header node; a null path also yields true.
     */
    private boolean canPathBeAdded(TreePath a_path)
    {
    	if (a_path != null)
    	{
    		TreeNode node = (TreeNode)a_path.getLastPathComponent();
    		if (node != null)
    		{
    			if (node.isHeaderNode())
    			{
    				return false;
    			}
    		}
    	}
    	return true;
    }
    
    /**
     * Keeps the order of paths and drops header paths. Null entries pass through, and an empty
     * array yields an empty array.
     */
    private TreePath[] getFilteredPaths(TreePath[] paths)
    {
    	List returnedPaths = new ArrayList(paths.length);
    	for (int i = 0; i < paths.length; i++)
    	{    		
    		if (canPathBeAdded(paths[i]))
    		{
    			returnedPaths.add(paths[i]);
    		}
    	}
    	return (TreePath[])returnedPaths.toArray(new TreePath[returnedPaths.size()]);
    }

    public TreeNode findTreeNode(String a_nodeId)
    {
        // The null check matters because Hashtable rejects null keys.
        return (a_nodeId == null) ? null : (TreeNode)m_allTreeNodes.get(a_nodeId);
    }

    protected void storeTreeNode(TreeNode a_treeNode)
    {
        m_allTreeNodes.put(a_treeNode.getNodeId(), a_treeNode);
    }

    protected void removeTreeNodeFromStore(TreeNode a_treeNode)
    {
        m_allTreeNodes.remove(a_treeNode.getNodeId());
    }

    // go through the m_allTreeNodes table, and for all expanded nodes, store their navigation path in the
    // m_treeStateNavPaths vector.
    private void storeTreeState()
    {
        // Captures only the deepest expanded nodes, since replaying a path expands every node
        // along it. If A is expanded and its child B is expanded, only B's path is kept.
        m_treeStateNavPaths.removeAllElements();

        for (Enumeration e = m_allTreeNodes.elements(); e.hasMoreElements();)
        {
            TreeNode node = (TreeNode) e.nextElement();

            if (node.isExpanded() && !hasExpandedChild(node.getChildren()))
            {
                m_treeStateNavPaths.addElement(node.getNavigationPath());
            }
        }

    }

    // a node does not have any expanded child if either it has all children that are not expanded, or it has
    // no children.
    private boolean hasExpandedChild(TreeNode[] a_node)
    {
        // Null children (not loaded) and an empty array both count as having no expanded child, so
        // such an expanded node is recorded.
        if (a_node != null)
        {
            for(int i=0; i<a_node.length; i++)
            {
                if(a_node[i].isExpanded())
                {
                    return true;
                }
            }

            return false;
        }
        else
        {
            return false;
        }
    }


    // restores the tree state from the vector m_treeStateNavPaths.
    private void restoreTreeState()
    {
        String path;
        for (Enumeration e = m_treeStateNavPaths.elements() ; e.hasMoreElements() ;)
        {
            path = (String)e.nextElement();
            // Each path is applied with download on and no callback. Off the EDT, each path is
            // resolved in the calling thread and its expansion is posted to the EDT.
            applyNavigationPath(path, false, null);
        }
    }

    /**
     * Drops every cached node, fetches the root's children again, then tells the model the whole
     * structure changed. On the EDT the work is queued to the response handler thread; off it, the
     * work runs in the caller's thread. The callback runs after the fetch but before the model
     * notification.
     */
    public void reload(final ICallbackNotifyExecutor callbackExecutor)
    {
        // reloads the tree by clearing off all children of root, then expand root to bring down again all nodes.
        Runnable downloadChildren = new Runnable() {
            public void run() {
                m_allTreeNodes.clear();

                // Forgets the JTree's record of expanded paths, which refer to nodes about to be
                // replaced.
                clearToggledPaths();

                DefaultTreeModel model = (DefaultTreeModel) getModel();
                TreeNode root = (TreeNode)model.getRoot();
                root.cleanCache();

                // children() will end up calling children retrieved, but in case we are not in the EDT, we will
                // queue the rebuilding of gui to the swing thread.
                getRootNode().children();

                if(callbackExecutor != null)
                    callbackExecutor.executeCallback();

                Runnable r = new Runnable() {
                    public void run() {
                      childrenRetrieved(getRootNode());
                    }
                };
                // The model notification is posted to the EDT, the thread where model changes must
                // happen.
                SwingUtilities.invokeLater(r);
            }
        };

        if (SwingUtilities.isEventDispatchThread()) {
            m_framework.getCommLib().getResponseHandleThread().addRunnable(downloadChildren);
        }
        else {
            downloadChildren.run();
        }
    }


    /**
     * Takes the snapshot first, in the calling thread, while m_allTreeNodes still holds the
     * current nodes, because the reload clears that table. The reload and then the replay are
     * queued as one task on the response handler thread.
     */
    public void reloadAndRestoreState()
    {
        this.storeTreeState();
        Runnable r = new Runnable() {
            public void run() {
                reload(null);
                restoreTreeState();
            }
        };
        m_framework.getCommLib().getResponseHandleThread().addRunnable(r);
    }


    public TreeNode getRootNode() {
        DefaultTreeModel model=(DefaultTreeModel)getModel();
        TreeNode root=(TreeNode)model.getRoot();
        return root;
    }

    public Enumeration getVisibleRootNodes() {
        DefaultTreeModel model=(DefaultTreeModel)getModel();
        TreeNode root=(TreeNode)model.getRoot();
        return root.children();
    }

    public TreeNode getVisibleRootNode(int a_index) {
        DefaultTreeModel model=(DefaultTreeModel)getModel();
        TreeNode root=(TreeNode)model.getRoot();
        return (TreeNode)root.getChildAt(a_index);
    }

    public void setNodes(TreeNode[] a_nodes) {
        TreeNode root=(TreeNode)getModel().getRoot();
        
        root.setChildren(a_nodes, true, false);
    }


    public TreeNode getFirstNode() {
        DefaultTreeModel model=(DefaultTreeModel)getModel();
        TreeNode root=(TreeNode)model.getRoot();
        if (root.getChildCount()==0)
            return null;
        return (TreeNode)root.getChildAt(0);
    }

    protected INodeProvider getNodeProvider()
    {
        return m_nodeProvider;
    }

    public void selectTreeNode(TreeNode a_node) {
        setSelectedTreeNode(a_node);
    }

    // Expand all the currently loaded nodes in the tree.
    public void expandAvailableNodes(TreeNode a_treeNode) {
        // A null argument starts at the root. Only nodes whose children are already loaded are
        // expanded and descended into, so the walk covers what is in memory.
        if (a_treeNode == null) {
            a_treeNode = (TreeNode)getModel().getRoot();
        }

        if (a_treeNode.m_children!=null) {
            if (!a_treeNode.isExpanded()) {
                a_treeNode.expand();
            }

            Enumeration e = a_treeNode.children();
            while (e.hasMoreElements()) {
                TreeNode childNode = (TreeNode)e.nextElement();
                expandAvailableNodes(childNode);
            }
        }
    }


    /**
     * Tells the model that everything below a_node changed, so the tree rebuilds those rows.
     */
    protected void childrenRetrieved(TreeNode a_node) {
        DefaultTreeModel model=(DefaultTreeModel)getModel();
        model.nodeStructureChanged(a_node);
    }

    /**
     * Column rendering and fixed-font detection are off here; a subclass returns true to enable
     * them.
     */
    protected boolean canConvertLabelToColumns() 
    {
    	return false;
    }

    /**
     * Splits a navigation path into node ids. In plain mode every comma separates ids. In
     * id-attribute mode, ids are XML fragments that may hold commas inside double quotes, so only
     * commas outside quotes split.
     */
    public static String[] getNodes(String a_navPath, boolean a_useIdAttributeInNodeIdWhenApplyingNavigationPath)
    {
		if (!a_useIdAttributeInNodeIdWhenApplyingNavigationPath)
			return a_navPath.split(",");
		else
		{
			// node ids can contain commas inside quotes, so a plain split does not work
			Vector<String> nodesVector = new Vector<String>();
			String np = a_navPath;
			if (!np.endsWith(","))
				np = np + ","; // force last tokenize
			// A path that already ends in a comma gets no extra one, so no empty trailing id
			// appears.
			char[] navPath = np.toCharArray();
			boolean withinQuotes = false;
			int startIndex = 0;
			int count = 0;
			for (int i = 0; i < navPath.length; i++)
			{
				// Each double quote toggles the state, so quotes are expected to come in pairs.
				if (navPath[i] == '"')
					withinQuotes = !withinQuotes;
				if (navPath[i] ==',' && !withinQuotes)
				{
					// count is the length of the current id. For a,"b,c",d the ids are a, "b,c"
					// and d; the comma inside the quotes stays part of the id.
					nodesVector.add(new String(navPath, startIndex, count));
					startIndex = i + 1;
					// Set to -1 because the increment below also runs for the comma, which brings
					// the next id's length to 0.
					count = -1;
				}
				count++;
			}
			String[] nodes = new String[nodesVector.size()];
			nodesVector.toArray(nodes);
			return nodes;
		}
    }

    /**
     * The call to a_listener always runs on the EDT. When called on the EDT with a_checkExistenceInCurrentCache
     * false, a thread is spawned to handle the call so that the event thread can continue while child nodes are
     * retrieved; null is returned in that case.
     * @param a_navPath
     * @param a_checkExistenceInCurrentCache
     * @param a_listener
     * @return TreeNode
     */
    public TreeNode applyNavigationPath(final String a_navPath, final boolean a_checkExistenceInCurrentCache, final NavigationPathCallback a_listener)
    {        
    	// A one-element array lets the inner runnables update and read the path being built.
    	final TreePath[] path = new TreePath[1]; // hack way of a method level 'effectively final' variable!! 
    	
    	Runnable r = new Runnable()
        {
            public void run()
            {
                // first split the navPath into its node's ids. nodes are separated by a comma (,).

                String[] nodes = getNodes(a_navPath, m_useIdAttributeInNodeIdWhenApplyingNavigationPath);

                // find the root node.
                DefaultTreeModel model=(DefaultTreeModel)getModel();
                TreeNode root=(TreeNode)model.getRoot();

                path[0] = new TreePath(root);
              
                // we now go down the nodes. downloads children automatically in case the required nodes are not
                // loaded in memory.
                applyNavigationPath(nodes, root, 0, path, !a_checkExistenceInCurrentCache);
                final TreePath treePath=path[0];

                ((TreeNode) path[0].getLastPathComponent()).getChildCount();
                
                // Nothing is posted when only checking the existing cache without a listener.
                // Otherwise an EDT task expands and selects the path, unless only checking the
                // cache. It then notifies the listener with the last node reached, which is the
                // root or a partial match when not all ids were found.
                if (!(a_checkExistenceInCurrentCache && a_listener == null))
                {
                    Runnable r = new Runnable()
                    {
                        public void run()
                        {
                            if(!a_checkExistenceInCurrentCache)
                            {
                                expandPath(treePath);
                                setSelectionPath(treePath);
                            }
        					
                            if (a_listener!=null)
                            {
                                a_listener.navigationCompleted((TreeNode) path[0].getLastPathComponent());
                            }
                        }
                    };
                    
                    SwingUtilities.invokeLater(r); // invoke later ensures event is processed after any nested event code
                }
            }
        };
        
        // On the EDT with downloading allowed, resolution runs on a new thread so child downloads
        // do not block the EDT, and null is returned. Otherwise it runs in the caller's thread and
        // returns the last node reached, which is the root when nothing matched.
        if(SwingUtilities.isEventDispatchThread() && !a_checkExistenceInCurrentCache)
        {
        	Thread t = new Thread(r);
        	t.start();
        	
        	return null;
        }
        else
        {
        	r.run();
         
        	return (TreeNode) path[0].getLastPathComponent();
        }
    }
    
    /**
     * Set by useIdAttributeInNodeIdWhenApplyingNavigationPath and never cleared in this class. It
     * changes both how paths are split and how ids are compared.
     */
    private boolean m_useIdAttributeInNodeIdWhenApplyingNavigationPath = false;
    
    public void useIdAttributeInNodeIdWhenApplyingNavigationPath()
    {
    	m_useIdAttributeInNodeIdWhenApplyingNavigationPath = true;
    }
    
    public boolean usesIdAttributeInNodeIdWhenApplyingNavigationPath()
    {
    	return m_useIdAttributeInNodeIdWhenApplyingNavigationPath;
    }

    /**
     * Handles one id per level. It looks among current's children for one whose id or alternative
     * id equals nodes[index], appends it to path[0] and recurses into it. The walk stops at the
     * first level without a match, leaving path[0] at the deepest node found.
     */
    private void applyNavigationPath(String[] nodes, TreeNode current, int index, TreePath[] path, boolean download)
    {
        if (index < nodes.length)
        {
            String id = nodes[index];
            
            // In id-attribute mode the wanted id is parsed as XML and its id attribute is used. If
            // parsing fails or there is no id attribute, the raw string is compared.
            if (m_useIdAttributeInNodeIdWhenApplyingNavigationPath)
			{
				// node id is an XML element; compare by its id attribute
				XMLElement elem = new XMLElement();
				try {
					elem.parseString(id);
					if (elem.getAttribute("id") != null)
						id = (String)elem.getAttribute("id");
				} catch (XMLParseException e) {}
			}

            // download is false when the caller only checks the existing cache. In that case an
            // unloaded level ends the walk instead of being fetched.
            if (!download && !current.areChildrenDownloaded())
                // we have to know the children (if we are not downloading), so return.
                return;
            
            for (int i = 0; i < current.getChildCount(); i++)
            {
                TreeNode child = (TreeNode) current.getChildAt(i);
                
                String childId = child.getNodeId();
                
                // Child ids are reduced the same way. A child whose id parses but has no id
                // attribute gets a null childId, so only its alternative id can match.
                if (m_useIdAttributeInNodeIdWhenApplyingNavigationPath)
				{
					// node id is an XML element; compare by its id attribute
					XMLElement elem = new XMLElement();
					try {
						elem.parseString(childId);
						childId = (String)elem.getAttribute("id");
					} catch (XMLParseException e) {}
				}
                    
                if (id.equals(childId) || id.equals(child.getAlternativeNodeId()))
                {
                    path[0] = path[0].pathByAddingChild(child);
                    index++;
                    if (index < nodes.length) // more nodes to go
                    {
                        applyNavigationPath(nodes, child, index, path, download);
                        return;
                    }
                    else
                        break; // we've found the node
                }
            }
            // If the first id matched no child, the walk retries from the same node with the
            // second id. For ids X,A,B where no child is X, A is looked up at the same level. With
            // a single id, the retry returns at once.
            if (index == 0) {
                // it is possible that we have to attach to the dummy node.
                applyNavigationPath(nodes, current, 1, path, download);
            }
        }
    }

    /**
     * Collapses from the bottom row up, so collapsing a row does not renumber the rows still to be
     * visited.
     */
    public void collapseTree()
    {
        // collapse tree.
        for (int i=getRowCount();i>=0;i--)
            collapseRow(i);
    }

    public void dragDropEnd (DragSourceDropEvent dragSourceDropEvent) {
    }

    public void dragEnter (DragSourceDragEvent dragSourceDragEvent) {
    }

    public void dragExit (DragSourceEvent dragSourceEvent) {
    }

    public void dragOver (DragSourceDragEvent dragSourceDragEvent) {
    }

    public void dropActionChanged (DragSourceDragEvent dragSourceDragEvent) {
    }

    /**
     * A drag gesture has occurred
     */
    public void dragGestureRecognized (DragGestureEvent dragGestureEvent) {
        // On macOS, drags start only where SystemUtil permits them for the source component.
        if (SystemUtil.isMacOS() && !SystemUtil.isDragAndDropAllowedOnMac(dragGestureEvent.getComponent())) {
            return;
        }

    	// Only the selected node can be dragged, and only if it has a shortcut description. The
    	// matching shortcut item goes into the static ShortcutItem.s_draggedItem for the drop
    	// side. The description itself travels as plain text in a copy drag, with this tree as the
    	// drag-source listener.
    	if (this.getSelectedTreeNode() != null)
        {
        	String desc = this.getSelectedTreeNode().getShortcutDescription();
        	if (desc != null)
        	{
        		ShortcutItem item = ShortcutItem.createShortcutItemFromShortDescription(m_framework, desc);
				ShortcutItem.s_draggedItem = item;
            
				dragGestureEvent.startDrag (DragSource.DefaultCopyDrop, new StringSelection (desc), this);
        	}
        }
    }

	public boolean isNodeDownloadingAllowed() 
	{
		return m_isNodeDownloadingAllowed;
	}
    
    public void disallowNodeDownloading() 
    {
    	this.m_isNodeDownloadingAllowed = false;
    }
    
    public String getIdentfication() 
    {
    	return m_identification;
    }
    
    public boolean isFirstLoad() 
    {
    	return m_isFirstLoad;
    }

	public void firstLoadDone() 
	{
		m_isFirstLoad = false;
    }


	private boolean m_loadingFromXml = false;
	
	public void loadingFromXml()
    {
		m_loadingFromXml = true;
	}
	
	public void loadingFromXmlDone()
	{
		m_loadingFromXml = false;
	}
	
	public boolean isLoadingFromXml()
	{
		return m_loadingFromXml;
	}

	/**
	 * Time of the last accepted F5 press, used to throttle reloads.
	 */
	private Date m_execDate;
	
	public void keyPressed(KeyEvent e)
	{
		if(e.getKeyCode() == KeyEvent.VK_F5)
		{
			Date curDate = new Date();
			
			// Accepts F5 only if more than 3000 ms have passed since the last accepted press;
			// ignored presses do not restart the window. Presses at 0 s, 2 s and 3.5 s reload at 0
			// s and 3.5 s.
			if(m_execDate == null || (curDate.getTime() - m_execDate.getTime()) > 3000)
			{
				m_execDate = new Date();
				this.reloadAndRestoreState();
			}
		}
		
	}

	public void keyReleased(KeyEvent e) 
	{
		
	}


	public void keyTyped(KeyEvent e) 
	{
		
	}
	
	/**
	 * store the navigation paths of the EXPANDED nodes in this tree to the writer in XML format.
	 * 
	 * @param writer
	 * @see restoreTreeFromXml
	 */
	public void storeTreeStateToXml(Writer writer) throws IOException
	{
		// Writes one <path> per deepest expanded node, chosen as in storeTreeState, with each
		// navigation path inside CDATA so quotes and angle brackets in ids survive. The order
		// follows the table's enumeration. restoreTreeFromXml reads this layout.
		writer.write("<paths>");
		for (Enumeration<TreeNode> e = m_allTreeNodes.elements(); e.hasMoreElements();)
        {
            TreeNode node = e.nextElement();

            if (node.isExpanded() && !hasExpandedChild(node.m_children))
            {
            	writer.write("<path>");
            	writer.write("<![CDATA[");
                writer.write(node.getNavigationPath());
            	writer.write("]]>");
            	writer.write("</path>");
            	writer.flush();
            }
        }
		writer.write("</paths>");
	}

	/**
	 * Paths kept by restoreTreeFromXml while the placeholder root is installed. createModel
	 * replays them once and sets this back to null.
	 */
	private XMLElement m_navPaths;
	
	/**
	 * Description of the placeholder root built when the constructor is called with a_createModel
	 * false.
	 */
	private static String DUMMY_ROOT_NODE = "#dummy_root_node#"; 
	
	/**
	 * restore the state of this tree using the XMLElement provided. If the tree still has its dummy root node,
	 * the navigation paths are kept and applied once createModel sets the model; otherwise they are applied
	 * one by one right away.
	 * @param root
	 * @see storeTreeStateToXml
	 */
	public void restoreTreeFromXml(XMLElement root)
	{
		// Reads the <paths> element written by storeTreeStateToXml.
		XMLElement navigation = root.getElement("paths");
		// check if we have a dummy root node (this is set in the constructor)
		if(DUMMY_ROOT_NODE.equals(this.getRootNode().getDescription()))
		{
			// set the navigation paths as class variable
			// they are applied after the model has been set in createModel
			m_navPaths = navigation; 
		}
		else // the model is set already
		{
			// load the navigation paths again
			Vector<XMLElement> paths = navigation.getChildren();
			// -1 means no path has been applied yet, so path 0 is applied next.
			applyNextNavigationPath(paths, -1);
		}
	}
	
	/**
	 * Applies one navigation path after the previous has been applied.
	 * The method is recursively called to apply next paths.
	 * 
	 * @param paths children of the <paths> XML tag
	 * @param index navigation path which has been restored last (the next one is applied)
	 */
	private void applyNextNavigationPath(final Vector<XMLElement> paths, final int index)
	{
		// Applies path index+1 and starts the following one from its completion callback, so paths
		// are resolved one after another rather than all at once. With three paths the calls go
		// -1, 0, 1, 2, and the call with index 2 finds that 3 is not below 3 and stops.
		if (index + 1 < paths.size())
		{
			NavigationPathCallback callback = new NavigationPathCallback() 
			{
				public void navigationCompleted(TreeNode node) 
				{
					applyNextNavigationPath(paths, index + 1);
				}
			};
			final String path = paths.elementAt(index + 1).getContent();
			Tracer.getInstance().trace("Apply nav. path from cache: " + path);
			// Download is on, so missing levels are fetched. A callback is always passed, so the
			// EDT task posted by applyNavigationPath runs it and the chain continues even when a
			// path only partly matches.
			applyNavigationPath(path, false, callback);
		}
	}
}
