package com.calravio.webtop.client;

import com.jidesoft.docking.DockableFrame;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.xml.XMLElement;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

/**
 * Builds one navigation frame per visible backend that has navigation nodes, plus a separate eboks
 * frame, and maps frame ids to frames for later lookup.
 */
public class NavigationWindow implements FrameworkReferent{

	// this is a table that keeps track of which frame has which backend associated with it.
	private Hashtable m_backendByFrame = new Hashtable(5);
	
	// this is a table that keeps track of which frame corresponds to the backend id.
	private Hashtable<String, DockableFrame> m_frameById = new Hashtable<String, DockableFrame>(5);

	private NavigationWindowEBoks m_navigationWindowEBoks;
	private Vector m_nodeProviders = new Vector();
	private final Framework m_framework;

	public NavigationWindow(Framework framework){
		m_framework = framework;
	}

	public void initialize(){
		
		// Eboks is left out here because show() builds its frame separately from
		// NavigationWindowEBoks.
		for(AbstractBackend backend : m_framework.getAvailableBackends()){
			// Add node provider for this backend if this backend is NOT hidden.
			if(!backend.isHidden() && backend.hasNavigationNodes()&& !"eboks".equals(backend.getId())){
				BackendNodeProvider nodeProvider = new BackendNodeProvider(backend);
				m_nodeProviders.addElement(nodeProvider);
				backend.setNavigationWindow(this);
			}		
		}
		
		// Created after the loop so configureHelpContent and show can use it; both fail if
		// initialize was not called first.
		m_navigationWindowEBoks = new NavigationWindowEBoks(m_framework);
	}
	
	public void show(){
		// Show and load all tabs for the non hidden backends.
		Enumeration providerEnum = m_nodeProviders.elements();
		while(providerEnum.hasMoreElements()){
			((BackendNodeProvider)providerEnum.nextElement()).show();
		}
		
		// show eBoks panes
		AbstractBackend eboksBackend = m_framework.getBackend("eboks"); 
    	// Assumes an "eboks" backend is registered; if getBackend returns null this call throws.
    	Workbook.Frame eboksframe = m_framework.getWorkbook().createFrame(
				null,"eboks",eboksBackend.getApplicationName(),eboksBackend.getApplicationName(),
				true,m_navigationWindowEBoks,false,eboksBackend.getFrameType(), false);
		
		eboksframe.setPreferredSize(new Dimension(250, 300));
		eboksframe.showForm(false);
		eboksframe.setFrameIcon(eboksBackend.getSmallApplicationIcon(null, "icon"));
		registerFrame(eboksframe, eboksBackend,"eboks");
	}
	
	/**
	 * This method accepts a frame in which an application is launched in and maps that frame
	 * to a specific backend. In addition this method accepts an id other than that of a backend
	 * because some frames may not correspond directly to a backend. This allows this map to be
	 * updated for any frame with an id.
	 * @param frame the frame in which an application is launched in
	 * @param backend the backend used to launch the application
	 * @param id the id of the frame to be used in this map
	 */
	private void registerFrame(DockableFrame frame, AbstractBackend backend, String id){
		// A second registration with the same id replaces the earlier frame in the id map, but the
		// old frame stays in the backend map.
		m_backendByFrame.put(frame, backend);
		m_frameById.put(id, frame);
	}
	
	private Tree getTree(DockableFrame frame) {
		Container container = frame.getContentPane();
		
		// A one-element array lets the recursive search hand back its result and stop early once a
		// tree is found.
		Tree[] result = {null};

		findTree(container, result);
		
		return result[0];
	}

	
	/**
	 * Depth-first search over the component hierarchy; the first Tree met wins, and the check at
	 * the top ends the remaining recursion once one is set.
	 */
	private void findTree(Container container, Tree[] result) {
		if (result[0] != null)
			return;
		
		for (int i = 0; i < container.getComponentCount(); i++) {
			Component comp = container.getComponent(i);
			if (comp instanceof Tree) {
				result[0] = (Tree)comp;
				break;
			}
			else
				if (comp instanceof Container)
					findTree((Container)comp, result);
		}
	}

	/**
	 * This method shows the frame associated with the passed in frame id and applies the
	 * navigation path in it.
	 * @param frameId the id of the frame in which the navigation path should be shown
	 * @param navigationPath the path of the node to find
	 * @param forceFilter passed on when applying the navigation path
	 * @param callback passed on when applying the navigation path
	 * @return TreeNode the node found by the passed in information, or null if no frame could be found
	 */
	public TreeNode showNavigationPath(String frameId, String navigationPath,boolean forceFilter, NavigationPathCallback callback){
		TreeNode nd = null;
		Tree tree = null;
		// Unknown ids return null without showing any frame.
		DockableFrame frame = (DockableFrame)m_frameById.get(frameId);
		if (frame != null){
			// Only switches frames when needed, so the one already shown keeps its state.
			if (frame != m_framework.getDockingManager().getActiveFrame()) {
				m_framework.getDockingManager().showFrame(frame.getKey());
			}
			if (frameId.equals("eboks")){
				nd = m_navigationWindowEBoks.showNavigationPath(navigationPath,forceFilter,callback);
			}else{
				tree = getTree(frame);
				// Non-eboks frames are assumed to contain a Tree; if none is found, tree is null
				// and this call throws.
				nd = tree.applyNavigationPath(navigationPath,forceFilter,callback);
			}
		}
		return nd;
	}
	
	public TreeNode showNavigationPath(String frameId, String navigationPath){
		return showNavigationPath(frameId,navigationPath,false,null);
	}
	
	public void configureHelpContent(){
		m_navigationWindowEBoks.configure();
	}
	
	public void setNavigationFrameTitle(String frameId, String label){
		DockableFrame frame = (DockableFrame)m_frameById.get(frameId);
		if (frame != null){
			frame.setTitle(label);
		}
	}
	
	public Framework getFramework(){
		return m_framework;
	}
	
	public class BackendNodeProvider implements INodeProvider{
		private AbstractBackend m_backend;
		private INodeProvider m_nodeProvider;
		private Tree m_tree;
		
		public BackendNodeProvider(AbstractBackend backend){
			m_backend = backend;
			m_nodeProvider = m_backend.getNodeProvider(); // Get backend specific node provider.
			// A saving backend gives the tree its parsed navigation key; otherwise the key is
			// null.
			if(m_backend instanceof AbstractBackendSavingState){ // Create the tree and install node provider.
				AbstractBackendSavingState savingBackend = (AbstractBackendSavingState)m_backend;
				// The tree is given this wrapper as its provider, not the backend provider, so the
				// popup and node calls pass through here.
				m_tree = new Tree(m_framework, savingBackend.getParsedNavigationKey(true), this);
			}else{
				m_tree = new Tree(m_framework, null, this);
			}

			// Hands the same tree to the backend provider so both refer to one tree.
			m_nodeProvider.setTree(m_tree);
			
			m_tree.addMouseListener
			(new MouseAdapter()
			 {
				public void mouseReleased(MouseEvent e) {
					// The menu is checked on release only; on platforms where the popup trigger
					// fires on press, no menu appears.
					if(e.isPopupTrigger()) {
						JPopupMenu popupMenu = createPopupMenu();
						popupMenu.show(e.getComponent(),e.getX(),e.getY());
					} 
				}
			 }
			);			
			
			// This label is worked out but not used later in the constructor; show() takes its
			// title from the application name.
			String label = m_nodeProvider.getMenuDescription();
			if (label == null || "".equals(label)){
				label = m_backend.getApplicationName();
			}
			
			if (m_framework.getWebtop().inGuiTestMode()){
				// Fixed component names are set only in GUI test mode, so test tools can find the
				// pane.
				m_tree.setName(m_backend.getId() + "_navigation_pane");
			}
		}
		
		public void show(){
			//	create a panel in which you can place other components
			JScrollPane treePaneWrapper = new JScrollPane(m_tree);

			//	relate the panel with a layout in the workbook
			Workbook.Frame frame = m_framework.getWorkbook().createFrame(
					null,m_backend.getId(),m_backend.getApplicationName(),m_backend.getApplicationName(),
					true,treePaneWrapper,false,m_backend.getFrameType(), false);
						
			frame.setPreferredSize(new Dimension(250, 300));			
			frame.setFrameIcon(m_backend.getSmallApplicationIcon(null, "icon"));
			frame.showForm(false);
			registerFrame(frame, m_backend, m_backend.getId());
		}
		
		public TreeNode[] getRootNodes(Tree tree) {
			return m_nodeProvider.getRootNodes(tree);
		}
	
		public TreeNode[] getChildNodes(TreeNode nd, Tree tree) {
			return m_nodeProvider.getChildNodes(nd,tree);
		}
	
		public Tree getTree(){
			return m_tree;				
		}
	
		public void setTree(Tree tree){
			m_tree = tree;
		}
	
		/**
		 * Node creation returns null here; nodes come from the wrapped provider through
		 * getRootNodes and getChildNodes.
		 */
		public TreeNode createTreeNode(String nodeId, String parentId, String name, boolean renderAsUrl, String urlOrScript, String icon, String tooltip, String target, String imageSelectedURL) {
			return null;
		}
	
		public TreeNode createTreeNode(Tree tree, String nodeId, String parentId, String name, boolean renderAsUrl, String urlOrScript, String icon, String tooltip, String target,String imageSelectedURL) {
			return null;
		}
	
		public String getMenuDescription(){
			return null;
		}
	
		public void getObjectMenuItems(JPopupMenu popupMenu){
			String collapseAll = m_framework.getResource("WT_NPPOP_COLLAPSEALL.text");
			JMenuItem item = new JMenuItem();
			AbstractAction action = new AbstractAction(collapseAll, null)		
			{
				public void actionPerformed(ActionEvent e)
				{
					collapseTree();
				}
			};
			item.setAction(action);				
			popupMenu.add(item);
			if (m_framework.getWebtop().inGuiTestMode()){
				item.setName("nav_popup_menu_collapse.all");
			}
			String refreshTree = m_framework.getResource("WT_NPPOP_REFRESHTREE.text");
			item = new JMenuItem();
			action = new AbstractAction(refreshTree, null) {
			
				/**
				 * Refresh the tree
				 */
				public void actionPerformed(ActionEvent actionEvent) {
					// Reload keeps the current expansion state, unlike collapse all.
					m_tree.reloadAndRestoreState();
				}
			};
			item.setAction(action);					
			popupMenu.add(item);     
			if (m_framework.getWebtop().inGuiTestMode()){
				item.setName("nav_popup_menu_refresh");
			}
		}

		public void getClassMenuItems(JPopupMenu popupMenu){
			m_backend.getNavigationWindowMenu(popupMenu);
		}

		
		/**
		 * Creates the popup menu of the navigation tree
		 */
		private JPopupMenu createPopupMenu() 
		{
			JPopupMenu popupMenu = new JPopupMenu();
			// Generic tree actions go first and backend-specific items come after them.
			getObjectMenuItems(popupMenu);
			getClassMenuItems(popupMenu);
			popupMenu.applyComponentOrientation(m_framework.getComponentOrientation());
			if (m_framework.getWebtop().inGuiTestMode()){
				popupMenu.setName("nav_popup_menu");
			}
			return popupMenu;
		}
		
		public void onHideNavigationPane(){
			
		}

		//	*******************************************************************************************
		//	Tree-related services
		//	*******************************************************************************************

		public void collapseTree(){
		    getTree().collapseTree();
		}

		//	*******************************************************************************************
		//	Accessors and Mutators
		//	*******************************************************************************************

		public AbstractBackend getBackend(){
			return m_backend;
		}
	
		public TreeNode loadFromXml(Tree tree, XMLElement parent, XMLElement self){
			return m_nodeProvider.loadFromXml(tree, parent, self);
		}
		
		public void writeToXmlFile(TreeNode node, Writer output) throws IOException {
			m_nodeProvider.writeToXmlFile(node, output);
		}
	}
}
