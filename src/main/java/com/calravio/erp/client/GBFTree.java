package com.calravio.erp.client;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.SessionDragHandler;
import com.calravio.webtop.client.Tree;
import com.calravio.webtop.client.TreeNode;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.xml.XMLElement;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The tree used by forms represented as trees.
 */
public class GBFTree extends Tree implements DropTargetListener, java.awt.dnd.Autoscroll
{
	/**
	 * Owning form; its startup session decides drag/drop, multi-select and the session id compared
	 * against incoming drags.
	 */
	private GBFForm m_form;

	// Used to store/restore the state of the tree around reloads
	private Vector<String> m_expandedNodes = new Vector<String>();
	/**
	 * Ids the user collapsed. A node listed here, or with a listed ancestor, is not re-expanded by
	 * updateTreeState.
	 */
	private Vector<String> m_collapsedNodes = new Vector<String>();
	/**
	 * Ids to reselect after a reload. storeNodeSelection(String) keeps only one,
	 * storeNodeSelection() keeps every selected node.
	 */
	private Vector<String> m_selectedNodeIds = new Vector<String>();	// (Vector of Strings)

	// used to prevent changes during updating the tree in onTreeStateChanged()
	private boolean m_updatingTree = false;
	
	// used for drag/drop
	private boolean m_supportsDragDrop = false;
	/**
	 * Set from session.isDragEnabled(). Together with m_supportsDragDrop it gates starting a drag
	 * in dragGestureRecognized.
	 */
	private boolean m_acceptRemoteDrag = false;
	
	/**
	 * Only assigned through setTransferHandler with a SessionDragHandler. canAcceptDrag
	 * dereferences it, so a drop before one is installed throws.
	 */
	private SessionDragHandler m_dragHandler;
	
	private static final int MARGIN = 20;
	
	/**
	 * True between dragEnter and dragExit/drop. While set, selection changes are remembered
	 * instead of running onSelect.
	 */
	private boolean inDrag = false;
	
	/**
	 * Latest node selected while inDrag. drop() runs its onSelect once and then clears it.
	 */
	private GBFTreeNode lastSelectedNodeDuringDrag = null;
	private boolean m_small = false;
	
	/**
	 * Constructor for a tree belonging to the given form.
	 * An empty tree is created, with no root node.
	 * @param framework Framework
	 * @param form GBFForm
	 * @param small boolean - hides the expand/collapse icons
	 */
	public GBFTree( Framework framework, GBFForm form, boolean small )
	{
		// No root and no model yet, so the tree starts empty until nodes are added.
		super( framework, null, null );
		m_small = small;
		
		if(small)
		{
			// The expand/collapse handles can only be hidden through BasicTreeUI. Other
			// look-and-feels keep them.
			if(getUI() instanceof BasicTreeUI)
			{
				BasicTreeUI ui = (BasicTreeUI)getUI();
				// Zero-size icon, so no handle space is reserved and nothing is painted.
				Icon emptyIcon = new Icon() {
					public void paintIcon(Component c, Graphics g, int x, int y)
					{
					}

					public int getIconWidth()
					{
						return 0;
					}

					public int getIconHeight()
					{
						return 0;
					}
				};
				ui.setCollapsedIcon(emptyIcon);
				ui.setExpandedIcon(emptyIcon);
			}
		}
		
		m_form = form;
		if ( Webtop.inGuiTestMode() )
		{
			// The name is built from the form test id so GUI tests can find this tree.
			this.setName( m_form.getTestId() + "_tree" );
		}		
		Session session = m_form.m_startupSession;	// use the current session
		m_supportsDragDrop = session.supportsDragDrop();
		m_acceptRemoteDrag = session.isDragEnabled();
		
		
		// A drop target is registered only if the session lists drop sources or supports
		// drag/drop. Otherwise drops never reach this listener.
		if ((session.getDropFroms() != null && session.getDropFroms().size() > 0) || m_supportsDragDrop) 
		{
			new DropTarget(GBFTree.this, DnDConstants.ACTION_COPY_OR_MOVE, this);
		}

		if ( session.isMultiSelect() )
		{
			// Multi-select sessions allow non-contiguous selection. Otherwise the selection
			// model's default mode stays.
			getSelectionModel().setSelectionMode( TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION );
		}
		
			addTreeSelectionListener( new TreeSelectionListener()
			{
				public void valueChanged( TreeSelectionEvent e )
				{
					// Runs only for GBFTreeNode instances. instanceof is false for null, so the
					// null check that follows never fires.
					if ( GBFTree.this.getLastSelectedPathComponent() instanceof GBFTreeNode )
					{
						GBFTreeNode node = (GBFTreeNode)GBFTree.this.getLastSelectedPathComponent();
						if (node == null)
						{
							return;
						}
						if ( node.isSelected() )
						{
							// During a drag the hover-driven selection must not run onSelect
							// (command updates and a server round trip) on every row passed over.
							if(inDrag)
								lastSelectedNodeDuringDrag = node;
							else
								node.onSelect();
						}
					}
				}
			});
			
			// Two clicks toggle expansion, so a single click only selects.
			setToggleClickCount( 2 );	// a double click toggles expansion
			
			// we need to remove the action on this tree to allow
			// form level event maps to get run via the associated key
			getInputMap(JComponent.WHEN_FOCUSED).getParent().remove(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_PAGE_DOWN, java.awt.event.InputEvent.CTRL_DOWN_MASK));
			// These keys are removed from the parent (look-and-feel) input map, so the tree no
			// longer consumes them and form-level key bindings receive them.
			getInputMap(JComponent.WHEN_FOCUSED).getParent().remove(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_PAGE_UP, java.awt.event.InputEvent.CTRL_DOWN_MASK));
			getInputMap(JComponent.WHEN_FOCUSED).getParent().remove(KeyStroke.getKeyStroke("F2"));
			getInputMap(JComponent.WHEN_FOCUSED).getParent().remove(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_C, java.awt.event.InputEvent.CTRL_DOWN_MASK));
			getInputMap(JComponent.WHEN_FOCUSED).getParent().remove(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_X, java.awt.event.InputEvent.CTRL_DOWN_MASK));
			getInputMap(JComponent.WHEN_FOCUSED).getParent().remove(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_V, java.awt.event.InputEvent.CTRL_DOWN_MASK));
			
	}

	/**
	 * Returns the Form associated with this Tree.
	 * @return Form
	 */
	public GBFForm getForm()
	{
		return m_form;
	}

	/**
	 * Fires the collapse event (unless the tree is small) and records the
	 * node as collapsed.
	 * @param path TreePath
	 */
	public void fireTreeCollapsed(TreePath path)
	{
		// A small tree suppresses collapse listener notification, but the collapse is still
		// recorded below.
		if (!m_small)
		super.fireTreeCollapsed(path);
		String nodeID = ((TreeNode)path.getLastPathComponent()).getNodeId();
		storeNodeExpansion( nodeID, false );
	}

	/**
	 * Fires the expand event and records the node as expanded.
	 * @param path TreePath
	 */
	public void fireTreeExpanded(TreePath path)
	{
		super.fireTreeExpanded(path);
		String nodeID = ((TreeNode)path.getLastPathComponent()).getNodeId();
		storeNodeExpansion( nodeID, true );
	}

	/**
	 * A hook method run when any node's state changed (meaning, selection or expansion)
	 * in the underlying model was changed. Just stores the
	 * state for later selection/or expansion of the proper node(s).
	 * @param node TreeNode
	 */
	protected void onTreeStateChanged( GBFTreeNode node )
	{
		// while m_updatingTree is set the state is being changed
		// programmatically during a reload of the tree, which is not a user action
		if (m_updatingTree)
		{
			return;
		}
		String nodeId = node.getNodeId();
		if ( node.isSelected() )
		{
			storeNodeSelection( nodeId );
		}
		
		storeNodeExpansion( nodeId, node.isExpanded() );
	}
	
	/**
	 * True if the node or any ancestor is in m_collapsedNodes. A null node gives false.
	 */
	public boolean isExplicitlyCollapsed( TreeNode node )
	{
		// Check whether any of the given node or its ancestors
		// has been collapsed by the user.
		boolean collapsed = false;
		
		while( !collapsed && node != null )
		{
			collapsed = m_collapsedNodes.contains( node.getNodeId() );
			node = node.getParentNode();
		}
		return collapsed;
	}
	
	/**
	 * The two lists stay mutually exclusive for an id: expanding removes it from collapsed, and
	 * collapsing removes it from expanded. Duplicates are never added.
	 */
	protected void storeNodeExpansion( String nodeId, boolean expand )
	{
		// must keep track of nodes user has expanded up to when
		// tree reloaded (adding some nodes). Must remember which ones usr
		// has collapsed to avoid re-expanding them.

		boolean isCurrentlyExpanded = m_expandedNodes.contains( nodeId );
		boolean isExplicitlyCollapsed = m_collapsedNodes.contains( nodeId );

		if ( expand )
		{
			if ( !isCurrentlyExpanded )
			{
				m_expandedNodes.addElement( nodeId );
			}

			if ( isExplicitlyCollapsed )
			{
				m_collapsedNodes.removeElement( nodeId );
			}
		}
		else
		{
			if ( !isExplicitlyCollapsed )
			{
				m_collapsedNodes.addElement( nodeId );
			}

			if ( isCurrentlyExpanded )
			{
				m_expandedNodes.removeElement( nodeId );
			}
		}
	}

	/**
	 * Replaces the remembered selection with this single id.
	 */
	protected void storeNodeSelection( String nodeId )
	{
		// a new selection is occurring - forget the previous one
		m_selectedNodeIds.clear();

		// set the new one
		m_selectedNodeIds.add( nodeId );
	}


	/**
	 * Reapplies the remembered expansion, collapse and selection after a reload. Expansions run
	 * first, then collapses, so a collapse wins when both apply. Ids no longer found are dropped
	 * from the selection list. Scrolling happens only when reportInvalid is set and something was
	 * selected.
	 */
	protected void updateTreeState( boolean reportInvalid )
	{
		// if any of the previously expanded nodes exist in the tree now (reloaded),
		// get them expanded
		updateExpandOrCollapse( m_expandedNodes.elements(), true );

		// if any of the previously collapsed nodes exist in the tree now (reloaded),
		// get them collapsed
		updateExpandOrCollapse( m_collapsedNodes.elements(), false );

		// check which of the previously selected nodes still exist in the
		// tree, and only select those
		ArrayList<TreePath> treePathList = new ArrayList<TreePath>();
		TreePath[] treePathArray;

		for ( int i = 0; i < m_selectedNodeIds.size(); i++ )
		{
			String nodeId = m_selectedNodeIds.elementAt( i );

			// only select nodes which are already/still downloaded in the tree
			TreeNode node = findTreeNode( nodeId );
			
			if ( node == null )
			{                      
				m_selectedNodeIds.removeElement( nodeId );
				// The vector shifted down after the removal, so the index steps back to avoid
				// skipping the next id.
				i--;
			}
			else
			{                                                                          
				TreePath treePath = node.getTreePath();
				treePathList.add( treePath );
			}
		}

		treePathArray = treePathList .toArray( new TreePath[ treePathList.size() ] );
		// An empty array clears the selection when no remembered node survived.
		setSelectionPaths( treePathArray );

		// Note: after nodes which are not in the tree enymore are removed from the
		// selected nodes state, m_selectedNodeIds contains the ones still in the tree.

		if((treePathArray.length > 0) && reportInvalid )
		{
			// scroll to first selected path
			scrollPathToVisible(treePathArray[0]); 
		}
	}

	/**
	 * Snapshot of the current selection ids. With nothing selected the list ends up empty.
	 */
	public void storeNodeSelection()
	{
		m_selectedNodeIds.clear();

		TreeNode[] selectedNodes = getSelectedNodes();

		if ( selectedNodes != null )
		{                      
			for ( int i = 0; i < selectedNodes.length ; i++ )
			{
				String nodeId = selectedNodes[ i ].getNodeId();
				m_selectedNodeIds.addElement( nodeId );
			}
		}
	}

	protected void setUpdatingTree( boolean updatingTree )
	{
		m_updatingTree = updatingTree;
	}

	/**
	 * Expansion is skipped when the children are not downloaded yet, so a reload never triggers
	 * fetching them. Collapsing has no such condition.
	 */
	protected void updateExpandOrCollapse( Enumeration nodes, boolean expandOrCollapse )
	{
		// Iterate through the given set of node ids (e.g. previously
		// expanded or collapsed) and if their corresponding nodes
		// exist in the tree, expand/collapse them as appropriate.

		while( nodes.hasMoreElements() )
		{
			String nodeId = (String) nodes.nextElement();
			TreeNode node = findTreeNode( nodeId );

			if ( node != null )
			{
				if ( expandOrCollapse )
				{                                          
					if ( !node.isExpanded() )
					{ 
						// Only expand the node if neither it nor an ancestor was
						// explicitly collapsed, and its children are already downloaded
						if(!this.isExplicitlyCollapsed(node)){
							if (node.areChildrenDownloaded())        
							{
								node.expand();        
							}        
						}
       }
				}
				else
				{
					if ( node.isExpanded() )
					{
						node.collapse();
					}
				}
			}
		}
	}

	public void removeSelectionPath( TreePath path )
	{
    if (getSelectionModel().getSelectionMode() == TreeSelectionModel.SINGLE_TREE_SELECTION) 
    	return;
		super.removeSelectionPath( path );
	}

	/**
	 * Clears stored expansion state for the node's descendants but keeps the node's own state. If
	 * the id is not in the tree, all expand/collapse state is discarded. The selection list is
	 * left untouched.
	 */
	protected void removeStoredBranchState( String nodeId )
	{
		// remove state of passed node, as well of the rest of
		// passed node's branch, obtained via traversing the current tree

		// passed node must exist in the tree
		TreeNode node = findTreeNode( nodeId );

		if ( node != null )
		{
			removeStoredNodeStateRecursively( node, false );           
		}
                
    else
    {
      // Assume that we should clear out the entire tree
      m_expandedNodes.removeAllElements();
      m_collapsedNodes.removeAllElements();
    }
  }

	/**
	 * Depth-first. An id is removed from at most one list, which is enough given the exclusivity
	 * kept by storeNodeExpansion.
	 */
	protected void removeStoredNodeStateRecursively( TreeNode node, boolean removeOwnState )
	{
		// remove stored expansion state and traverse down through the children
		String nodeId = node.getNodeId();

		if ( removeOwnState )
		{
			if ( m_expandedNodes.contains( nodeId ) )
			{
				m_expandedNodes.removeElement( nodeId );
			}
			else if ( m_collapsedNodes.contains( nodeId ) )
			{
				m_collapsedNodes.removeElement( nodeId );
			}
		}

		for ( int i = 0; i < node.getChildCount(); i++ )
		{
			TreeNode childNode = (TreeNode) node.getChildAt( i );
			removeStoredNodeStateRecursively( childNode, true );
		}
	}

	public void reloadAndRestoreState()
	{
	}
        
	/**
	 * Returns the selected TreeNodes
	 * @return TreeNode[]
	 */
	public TreeNode[] getSelectedNodes()
	{
		TreePath[] paths = getSelectionPaths();

		if ( paths == null )
		{
			// No selection gives null rather than an empty array. Callers check for both.
			return null;
		}
		else
		{
			Vector nodes = new Vector();

			for ( int i = 0; i < paths.length; i++ )
			{
				nodes.addElement( paths[i].getLastPathComponent() );
			}

			TreeNode[] ft = new TreeNode[ paths.length ];
			nodes.copyInto( ft );
			return ft;
		}
	}        

	/**
	 * Select a node in the tree. Unless in single selection mode, a path
	 * which is already selected is not selected again.
	 * @param path TreePath
	 */
	public void setSelectionPath( TreePath path )
	{
		// In multi-select modes, reselecting a path that is already selected is skipped so the
		// existing multi-selection is not replaced by it alone. In single mode it is always set.
		if ( getSelectionModel().getSelectionMode() != TreeSelectionModel.SINGLE_TREE_SELECTION ) 
		{
			// select only if not already selected. In single selection mode,
			// always select the passed in path.
			TreePath[] selectedPaths = getSelectionPaths();

			if ( selectedPaths != null )
			{
				for ( int i = 0; i < selectedPaths.length; i++ )
				{
					if ( selectedPaths[ i ].equals( path ) )
					{
						return;
					}
				}
			}
		}

		super.setSelectionPath( path );
	}

	// ****************************** DRAG AND DROP SECTION - DRAG ************************************//
	
	public void setTransferHandler( TransferHandler h ) {
		// Handlers that are not SessionDragHandler are ignored entirely, keeping m_dragHandler
		// typed for canImport.
		if ( h instanceof SessionDragHandler ) {
			super.setTransferHandler( h );
			m_dragHandler = ( SessionDragHandler ) h;
		}
	}
	
	public void dragGestureRecognized( DragGestureEvent evt ) {
		if ( m_supportsDragDrop || m_acceptRemoteDrag ) { // This session is enabled for Drag and Drop						
			java.awt.Point dragPoint = evt.getDragOrigin(); // get start point
			// The node under the drag origin is added to the selection so it is included in the
			// dragged node XML. A null path is possible off-row.
			addSelectionPath( getPathForLocation( (int) dragPoint.getX(), (int) dragPoint.getY() ) );			
			Session session = m_form.m_startupSession;

			evt.startDrag( null, new SessionDragHandler.GBFTransferDataClass( session.getID(), 
					m_form.getFormCode(),
					getXMLFromNodes( getSelectedNodes() ) ), this );
		}
	}

	public void dragEnter( java.awt.dnd.DropTargetDragEvent e ) {
		inDrag = true;
	}

	public void dragExit( java.awt.dnd.DropTargetEvent e ) {
		inDrag = false;
		// selection events during the drag were deferred; process the last one now
		if (lastSelectedNodeDuringDrag != null) {
			lastSelectedNodeDuringDrag.onSelect();
			lastSelectedNodeDuringDrag = null;
		}
	}

	public void dragOver( java.awt.dnd.DropTargetDragEvent e ) {
		if ( canAcceptDrag( e ) ) {
			// we need to determine the row we are on do we do a mouse location
			if ( getSelectedNodes() == null || getSelectedNodes().length <= 1 ) {
				int xpos = e.getLocation().x;
				int ypos = e.getLocation().y;
				TreePath treePath = getPathForLocation( xpos, ypos );
				if ( treePath != null ) {					
					setSelectedTreeNode( (TreeNode) treePath.getLastPathComponent() );
				}
			}
			e.acceptDrag( e.getDropAction() );
		}
		else
			e.rejectDrag();
	}

	private boolean canAcceptDrag( java.awt.dnd.DropTargetDragEvent e ) {
		return canAcceptDrag( e.getCurrentDataFlavors(), unpackObjects( e ), e.getLocation() );
	}

	private boolean canAcceptDrag( java.awt.dnd.DropTargetDropEvent e ) {
		return canAcceptDrag( e.getCurrentDataFlavors(), unpackObjects( e ), e.getLocation() );
	}

	public void dropActionChanged( java.awt.dnd.DropTargetDragEvent e ) {

	}

	public void drop( DropTargetDropEvent event ) {
		inDrag = false;		
		
		if ( canAcceptDrag( event ) ) { 
			try {
				java.awt.Point dropPoint = event.getLocation(); // get start point
				TreePath closestPath = getClosestPathForLocation( (int) dropPoint.getX(), (int) dropPoint.getY() );

				TreeNode dropLoc = null;
				if (closestPath != null)
					dropLoc = (TreeNode)closestPath.getLastPathComponent();				
				else if(getVisibleRootNode( 0 ) == null)
					dropLoc = this.getRootNode();
				
				if ( dropLoc != null ) {
					int action = event.getDropAction();					
					
					// LINK counts as both move and copy.
					boolean isMove = ( action == DnDConstants.ACTION_MOVE )
							|| ( action == DnDConstants.ACTION_LINK );
					boolean isCopy = ( action == DnDConstants.ACTION_COPY )
							|| ( action == DnDConstants.ACTION_LINK );

					GBFHandler handler = (GBFHandler) m_form.getFourGLSessionHandler();
					// The drop is accepted before the payload is unpacked. If an exception occurs
					// later, dropComplete is never called.
					event.acceptDrop( DnDConstants.ACTION_COPY_OR_MOVE );

					Object[] dragObjects = unpackObjects( event );

					for ( int i = 0; i < dragObjects.length; i++ )
					{
						if ( dragObjects[ i ] instanceof SessionDragHandler.GBFTransferDataClass ) {
							SessionDragHandler.GBFTransferDataClass xferData =
									( SessionDragHandler.GBFTransferDataClass ) dragObjects[ i ];
							// is it drag from or dragto this one - sendDrag or draggingDone
							if (xferData.getFromSessionId().equals( m_form.m_startupSession.getID() ) )
								handler.sendDrop( xferData.getSelectedNodes(), dropLoc, isMove, isCopy );
							else
								handler.draggingDone( xferData.getSelectedNodes(), dropLoc, isCopy, 
										xferData.getFromSessionId() );
						} else if (dragObjects[ i ] instanceof SessionDragHandler.TransferDataClass )
							handler.draggingDone( dropLoc, isCopy, ( ( SessionDragHandler.TransferDataClass )dragObjects[ i ] ).getFromSessionId() );
					}
					event.dropComplete( true );
				}
			} catch ( Exception ex ) {
				ex.printStackTrace();
			}
		} else {
			// Inform that the drop failed:
			event.rejectDrop();
		}
		
		// selection events during the drag were deferred; process the last one now
		if (lastSelectedNodeDuringDrag != null) {	
			lastSelectedNodeDuringDrag.onSelect();
			lastSelectedNodeDuringDrag = null;
		}
	}

	/**
	 * Yields a "nodes" element with one "node" child per node, each carrying an "id" attribute.
	 * Null input gives an empty "nodes" element.
	 */
	public static XMLElement getXMLFromNodes( TreeNode[] nodes ) {
		XMLElement xml = new XMLElement();
		xml.setName( "nodes" );
		if ( nodes != null ) {
			for ( int i = 0; i < nodes.length; i++ ) {
				XMLElement xml_node = new XMLElement();
				xml_node.setName( "node" );
				xml_node.setAttribute( "id", nodes[ i ].getNodeId() );
				xml.addChild( xml_node );
			}
		}
		return xml;
	}

	private Object[] unpackObjects( java.awt.dnd.DropTargetDragEvent e ) {
		return unpackObjects( e.getCurrentDataFlavors(), e.getTransferable() );
	}

	private Object[] unpackObjects( java.awt.dnd.DropTargetDropEvent e ) {
		return unpackObjects( e.getCurrentDataFlavors(), e.getTransferable() );
	}

	/**
	 * One slot per flavor. If a flavor fails, it and the later ones stay null.
	 */
	private Object[] unpackObjects( DataFlavor[] flavors, java.awt.datatransfer.Transferable tr ) {
		Object[] ret = new Object[ flavors.length ];
		try {
			for ( int i = 0; i < flavors.length; i++ ) {
				ret[ i ] = tr.getTransferData( flavors[ i ] );
			}
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}

		return ret;
	}

	private boolean canAcceptDrag( DataFlavor[] flavors, Object[] dragObjects, 
			java.awt.Point dragPoint ) {
		// When the handler rejects the flavors, drag/drop sessions still accept if every payload
		// came from this session. Any cast failure or null payload rejects.
		if ( !m_dragHandler.canImport( null, flavors ) ) {
			if ( m_supportsDragDrop ) {
				// only accept drops coming from this session
				try {

					boolean ret = true;
					for ( int i = 0; i < dragObjects.length; i++ ) {
						SessionDragHandler.TransferDataClass xferData =
								( SessionDragHandler.TransferDataClass ) dragObjects[ i ];
						ret = xferData.getFromSessionId().equals( m_form.m_startupSession.getID() );
						if ( !ret ) {
							break;
						}
					}
					return ret;
				} catch ( Exception ex ) {
					ex.printStackTrace();
					return false;
				}
			} else {
				return false;
			}
		} else {
			// valid datatype
			return true;
		}
	}

	protected boolean canConvertLabelToColumns() {
		return true;
	}
	
	/**
	 * Scroll the tree one row up or down when the drag is near the edge.
	 * @param p Point
	 */
	public void autoscroll(Point p ) {
		
		// figure out which row we're on
		int realrow = getRowForLocation( p.x, p.y );
		if ( realrow < 0 ) {
			return;
		} else {
			Rectangle outer = getBounds();
			// Near the top margin it moves one row up, clamped at 0. Otherwise one row down,
			// clamped at the last row. For example, row 5 of 10 scrolls to row 6.
			realrow = p.y + outer.y <= MARGIN ? ( realrow < 1 ? 0 : realrow - 1 ) :
					( realrow < ( getRowCount() - 1 ) ? realrow + 1 : realrow );
			scrollRowToVisible( realrow );
		}                       
	}
	 
	 /**
	  * Provide the insets for the auto scrolling margin for a component.
	  * @return the insets
	  */
	 public Insets getAutoscrollInsets() {
		    Rectangle outer = getBounds();
		    Rectangle inner = getParent().getBounds();
		    // Each inset is the hidden part of the tree on that side plus MARGIN, so autoscroll
		    // starts 20px inside the visible area.
		    return new Insets( inner.y - outer.y + MARGIN, inner.x - outer.x + MARGIN,
		    		outer.height - inner.height - inner.y + outer.y + MARGIN,
		    		outer.width - inner.width - inner.x + outer.x + MARGIN );
		  }

	// ****************************** END DRAG AND DROP SECTION - DRAG ************************************//        

}
