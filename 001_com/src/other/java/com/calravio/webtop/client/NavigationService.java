package com.calravio.webtop.client;

import com.calravio.webtop.client.init.INavigationApplet;
import com.calravio.webtop.client.toplevelmenu.CommonUIHeaderPanel;

import java.util.Vector;

/**
 * This class defines the abstractions and API which are
 * available for Applets to access Webtop navigation features.
 */
public class NavigationService {
	/**
	 * Built lazily by getRootNodes and kept across calls; reload() refreshes it in place instead
	 * of replacing it.
	 */
	private Tree m_erpTree;
	private Tree m_demTree;
	
	private TreeNode[] m_rootErpNodes=null;
	private TreeNode[] m_rootDemNodes=null;
	
	private CommonUIHeaderPanel m_headerPanel;
	private final Framework m_framework;
	private INavigationApplet m_navigationApplet=null;

	public NavigationService(Framework framework) {
		m_framework = framework;
	}
	
	/**
	 * Only "erp" and "dem" are checked, in that order; a provider drops out when its backend is
	 * missing or hidden, so the result may be empty but never null.
	 */
	public String[] getNavigationProviders(){
		 Vector vec = new Vector();
		 String[] providers = new String[]{"erp","dem"};
		 for(String id : providers){
			 AbstractBackend ab = m_framework.getBackend(id);
			 if(ab != null && !ab.isHidden()){
				 vec.add(id);
			 }
		 }
		 return (String[])vec.toArray(new String[]{});
	 }
	
	/**
	 * Used to get nodes for displaying a navigation tree for the passed in provider
	 * 
	 * @param providerID the provider to get a navigation tree for. Can be "erp" or "dem"
	 * @param refreshNodes if true we force reload of tree otherwise use cached version of tree
	 * 
	 * @return The nodes for the given provider, or null if invalid provider
	 */
	public synchronized TreeNode[] getRootNodes(String providerID,boolean refreshNodes){
		
		// The erp tree is reused and reloaded, while the dem tree is rebuilt from scratch on
		// refresh, so an old Tree returned by getDEMTree stops tracking later refreshes.
		if("erp".equals(providerID)){

			// A null tree skips reload because the block below creates and loads it, which makes a
			// first call with refreshNodes true cost one load, not two.
			if(refreshNodes &&  m_erpTree !=null){
				m_erpTree.reload();
			}
				
			if(m_erpTree == null){
				INodeProvider nodeProvider = m_framework.getBackend("erp").getNodeProvider();
				// placeholder navigation key for backends that do not save state
				String navKey= "fakeErpTree"; 

				// Backends that save state key the tree by their parsed navigation key, so saved
				// expansion state follows that backend.
				AbstractBackend backend = m_framework.getBackend("erp");
				if(backend instanceof AbstractBackendSavingState){
					navKey = ((AbstractBackendSavingState)backend).getParsedNavigationKey(true);
				}
				m_erpTree = new Tree(m_framework, navKey, nodeProvider,"erp");
				m_erpTree.useIdAttributeInNodeIdWhenApplyingNavigationPath();
			}
			// Root children are fetched again on every erp call, even when no refresh was asked
			// for.
			m_rootErpNodes = m_erpTree.getRootNode().getChildren();

			return m_rootErpNodes;

		}else if ("dem".equals(providerID)){

			// Refresh also applies when the tree was never built, so the first call always builds
			// it.
			if (m_rootDemNodes==null || refreshNodes){
				INodeProvider nodeProvider = m_framework.getBackend("dem").getNodeProvider();
				m_demTree = new Tree(m_framework, "fakeDemTree", nodeProvider);
				m_demTree.useIdAttributeInNodeIdWhenApplyingNavigationPath();
				m_rootDemNodes = m_demTree.getRootNode().getChildren();
			}
			return m_rootDemNodes;
		}else{
			// Unknown ids, including null, give null, which refreshProvider ignores before
			// notifying listeners.
			return null;
		}
	}
	
	public Tree getDEMTree(){
		return m_demTree;
	}
	
	public Framework getFramework(){
		return m_framework;
	}
	
	public void setNavigationApplet(INavigationApplet applet){
		m_navigationApplet = applet;
	}
	
	public void setHeaderPanel(CommonUIHeaderPanel panel){
		m_headerPanel= panel;
	}
	
	public CommonUIHeaderPanel getHeaderPanel(){
		return m_headerPanel;
	}
	
	/**
	 * Listeners are notified after the nodes are reloaded, so they read fresh nodes.
	 */
	public void refreshProvider(String id){
		getRootNodes(id, true);
		if(m_headerPanel != null){
			m_headerPanel.refreshMenuNodes();
		}
		if(m_navigationApplet != null){
			m_navigationApplet.onRefreshProviders(new String[]{id});
		}
	}
	
	/**
	 * This method displays a navigation path in the "dem" provider navigation tree.
	 * 
	 * @param nd the node whose navigation path is shown
	 */
	public void showNavigationPath(TreeNode nd){
		// The applet takes precedence; the header panel is used only when no applet is set, and
		// the call does nothing when neither is set.
		if (m_navigationApplet != null){
			m_navigationApplet.onShowNavigationPath("dem", nd);
		}else if (m_headerPanel != null){
			m_headerPanel.showNavigationPath(nd);
		}
	}

}
