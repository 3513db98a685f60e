/*
 * Client backend registered under the id "dem": it opens process-flow forms by finding the
 * matching node in the navigation tree, serves layout metadata from bundled resources, and asks
 * the "dem" servlets for help text, roles, properties and cache deletion. Option commands and
 * popup-menu items change settings stored through UserContext.getWUCValue/setWUCValue, save them
 * and then refresh or reload the tree. Refresh and reload work follows one path: a confirmation
 * dialog, then closeAllForms, then a Runnable queued on the CommLib response handle thread that
 * ends in reloadAndRestoreTreeState. State shared across calls is a metadata cache, a cached
 * server flag and a show-company switch fed by the "erp" backend's company listener.
 */
package com.calravio.dem.client;

import com.calravio.erp.client.IShowCompanyListener;
import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.FormCommand;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.INodeProvider;
import com.calravio.webtop.client.NavigationWindow;
import com.calravio.webtop.client.Tree;
import com.calravio.webtop.client.TreeNode;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.communication.UserContext;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.client.xml.XMLElement;
import com.calravio.webtop.util.CompanyUtil;
import com.calravio.webtop.util.StringUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class Backend extends AbstractBackend implements IShowCompanyListener {
	/**
	 * Cache from metadata id to resource text, created on first use in requestMetaData; only
	 * non-empty texts are stored, so an empty or failed read is tried again on the next call.
	 */
	private Hashtable m_metaTable;
	/**
	 * Null means the server has not been asked yet; getEvaluateStaticConditions fills it and
	 * deleteProcessCache resets it to null.
	 */
	private String m_evaluateStaticConditions = null;
	/**
	 * Set from the "erp" backend's ShowCompanyChangeEvent and read by refreshTitle to decide
	 * whether the company number is appended to the title.
	 */
	private boolean doShowCompany = false; 

	public Backend() {
		// The id "dem" is the key used with showNavigationPath and checked by getId() in
		// reloadTree.
		super("dem");
	}
	
	public void setFramework(Framework framework) {
		super.setFramework(framework);
		
		// The company listener is registered only when an "erp" backend exists; without it
		// companyShowChanged is never called and doShowCompany stays false.
		com.calravio.erp.client.Backend backend = (com.calravio.erp.client.Backend) framework.getBackend("erp");
		if (backend != null)
			backend.addCompanyListener(this);
		
		initIcons();
	}
	
	public void close() {
		getNodeProvider().init();		
	}

	public DEMNodeProvider getNodeProvider() {
		return (DEMNodeProvider) super.getNodeProvider();
	}

	protected AbstractFormWidget createForm(String p_entryId, Hashtable a_nameValuePairs, int a_mode) {			
		// Only an empty map is filled in here; a caller that supplies pairs gets them passed to
		// PVForm unchanged, with p_entryId kept as given.
		if (a_nameValuePairs.size() == 0) {
			a_nameValuePairs.put("processid", p_entryId);

			String proc_ver = getNodeProvider().getVersionId();
			// For p_entryId "P1" and version "3" the token is <process id="P1" process.id=""
			// proc_vers="3" nested.proc.id=""/>; the lookup below compares it with each node's
			// action.
			String token = "<process id=\"" + p_entryId + "\" process.id=\"\" proc_vers=\"" + proc_ver + "\" nested.proc.id=\"\"/>";
			Tree tree = getNodeProvider().getTree();
			// The first node's navigation path is shown and the node returned by
			// showNavigationPath is cast to a DEMTreeNode and used as the root of the search.
			TreeNode start_node = getStartUpTreeNode(
				(DEMNodeProvider.DEMTreeNode) getFramework().showNavigationPath(
					"dem",
					tree.getFirstNode().getNavigationPath()),
				p_entryId,
				token);
			TreeNode parent = null;
			if (start_node != null) {
				getFramework().showNavigationPath("dem", start_node.getNavigationPath());
				// id_list collects the ids of the start node's siblings, each followed by ";",
				// skipping the four listed types; siblings process "A", processflow "B",
				// application "C" give "A;C;".
				String id_list = "";
				parent = start_node.getParentNode();
				for (int i=0; i<parent.getChildCount(); i++) {
					TreeNode dem_child = (TreeNode) parent.getChildAt(i);
					if (!dem_child.getType().equals("processflow") &&
						!dem_child.getType().equals("support_app") &&
						!dem_child.getType().equals("demhelp") &&
						!dem_child.getType().equals("url")) {
						id_list += dem_child.getNodeId() + ";";
					}
				}
				a_nameValuePairs.put("idlist", id_list);
				// With a match, the node's own argument, description and action replace the raw
				// entry id and token.
				a_nameValuePairs.put("processid", start_node.getArgument());
				a_nameValuePairs.put("title", start_node.getDescription());
				a_nameValuePairs.put("demkey", start_node.getAction());
			} else {				
				// Without a match the token serves both as "demkey" and as the entry id handed to
				// PVForm.
				a_nameValuePairs.put("demkey", token);
				p_entryId = token;
			}
			
			// Each dataset value is read from the node provider through getDatasetInfoFromWUC.
			a_nameValuePairs.put("companynr", getDatasetInfoFromWUC("company"));
			a_nameValuePairs.put("companydesc", getDatasetInfoFromWUC("companydesc"));
			a_nameValuePairs.put("versionid", getDatasetInfoFromWUC("version"));
			a_nameValuePairs.put("versiondesc", getDatasetInfoFromWUC("versiondesc"));
			a_nameValuePairs.put("modelid", getDatasetInfoFromWUC("model"));
			a_nameValuePairs.put("modeldesc", getDatasetInfoFromWUC("modeldesc"));
			a_nameValuePairs.put("phaseid", getDatasetInfoFromWUC("optimization.phase"));
			a_nameValuePairs.put("phasedesc", getDatasetInfoFromWUC("phasedesc"));
			a_nameValuePairs.put("language", getDatasetInfoFromWUC("language"));
			a_nameValuePairs.put("main", getDatasetInfoFromWUC("main"));
			a_nameValuePairs.put("printAfterCreation", "false");
		}
		// The one-element array lets the anonymous Runnable return the form; p_entryId is copied
		// into a final local because the parameter may have been reassigned above.
		final PVForm[] newForm = new PVForm[1];		
		final String p_entryId1 = p_entryId;
		// The return below reads newForm[0] right after this call, so it relies on the Runnable
		// having finished by then.
		callInAWTThreadAndWaitForIt(new Runnable() {
			public void run() {
				newForm[0] = new PVForm(Backend.this, p_entryId1, a_nameValuePairs);
			}
		});
		return newForm[0];
	}
	
	protected boolean createFormInResponseHandleThread() {
		return true;
	}	

	// Descends along the matching nodes until the process flow with the given action is found.
	private TreeNode getStartUpTreeNode(DEMNodeProvider.DEMTreeNode a_node, String a_nodeId, String a_action) {
		// The node is expanded before its children are read, so the loop sees its child nodes.
		a_node.expand();
		for (int i=0; i<a_node.getChildCount(); i++) {
			DEMNodeProvider.DEMTreeNode child = (DEMNodeProvider.DEMTreeNode) a_node.getChildAt(i);
			// A child whose own id or whose parent's id equals a_nodeId is followed. If it is not
			// the wanted processflow, the search goes down into it, then on to the remaining
			// siblings.
			if (child.getNodeId().equals(a_nodeId) || 
				child.getParentNode().getNodeId().equals(a_nodeId)) {
				if (child.getAction().equals(a_action) && child.getType().equals("processflow")) {
					return child;		
				}
				// The search is depth-first in child order, so the first matching processflow
				// found is returned.
				TreeNode found = getStartUpTreeNode(child, a_nodeId, a_action);
				if (found != null)
					return found;
			}
		}
		// Null tells createForm to fall back to the raw token.
		return null;
	}

	public boolean hasRunProgram() {
		return false;
	}

	public boolean isRunProgramAllowed() {
		return true;
	}
	
	/**
	 * The resource path depends on the current look and feel: with InforLookAndFeel, id "a.xml" is
	 * read from "dem/client/meta/Infor/a.xml", otherwise from "dem/client/meta/a.xml".
	 */
	public String requestMetaData(String a_id) {
		if (m_metaTable == null)
			m_metaTable = new Hashtable();
		if (m_metaTable.containsKey(a_id)) {
			return (String) m_metaTable.get(a_id);
		} else {
			String path = "";
			if (UIManager.getLookAndFeel() instanceof com.calravio.laf.InforLookAndFeel)
				path = "dem/client/meta/Infor/" + a_id;
			else 
				path = "dem/client/meta/" + a_id;
			try {
				byte[] xmlStr = com.calravio.webtop.client.utils.ResourceFactory.getResource(path);
				// The bytes are decoded as UTF-8 ("UTF8" is a Java charset alias).
				String result = new String(xmlStr, "UTF8");
				if (result != null && !result.equals(""))
					m_metaTable.put(a_id, result);
				return result;
			} catch (Exception e) {
			  e.printStackTrace();
			  return null;
			}
		}
	}
	
	protected INodeProvider createNodeProvider() {
		return new DEMNodeProvider(getFramework());
	}		
        
        /**
         * Each icon is stored under the "dem" group except "help" and one "demhelp" pair under
         * "eboks"; the entries passed true use the *16 files and those passed false use the *32
         * files.
         */
        protected void initIcons() {
            ResourceFactory.storeResource( "dem", "dem", true, "dem/client/icons/dem.png");
            ResourceFactory.storeResource( "dem", "user", true, "dem/client/icons/user16.gif");
            ResourceFactory.storeResource( "dem", "role", true, "dem/client/icons/role16.gif");
            ResourceFactory.storeResource( "dem", "processflow", true, "dem/client/icons/process16.gif");
            ResourceFactory.storeResource( "dem", "process", true, "dem/client/icons/process_folder16.gif");
            ResourceFactory.storeResource( "dem", "application", true, "dem/client/icons/application16.gif");
            
            ResourceFactory.storeResource( "dem", "file_based", true, "dem/client/icons/file_based16.gif");
            ResourceFactory.storeResource( "dem", "manual", true, "dem/client/icons/manual16.gif");
            ResourceFactory.storeResource( "dem", "url", true, "dem/client/icons/url16.gif");

            ResourceFactory.storeResource( "dem", "support_app", true, "dem/client/icons/support_app16.gif");
            ResourceFactory.storeResource( "dem", "app_by_support_app", true, "dem/client/icons/app_by_support_app16.gif");
            ResourceFactory.storeResource( "dem", "demhelp", true, "dem/client/icons/demhelp16.gif");
            
            ResourceFactory.storeResource( "eboks", "help", true, "eboks/client/icons/help.png");
            // The "eboks" group gets the same help icon files as "dem", in both sizes.
            ResourceFactory.storeResource( "eboks", "demhelp", true, "dem/client/icons/demhelp16.gif");

            ResourceFactory.storeResource( "dem", "user", false, "dem/client/icons/user32.gif");
            ResourceFactory.storeResource( "dem", "role", false, "dem/client/icons/role32.gif");
            ResourceFactory.storeResource( "dem", "processflow", false, "dem/client/icons/process32.gif");
            ResourceFactory.storeResource( "dem", "process", false, "dem/client/icons/process_folder32.gif");
            ResourceFactory.storeResource( "dem", "application", false, "dem/client/icons/application32.gif");
            
            ResourceFactory.storeResource( "dem", "file_based", false, "dem/client/icons/file_based32.gif");
            ResourceFactory.storeResource( "dem", "manual", false, "dem/client/icons/manual32.gif");
            ResourceFactory.storeResource( "dem", "url", false, "dem/client/icons/url32.gif");

            ResourceFactory.storeResource( "dem", "support_app", false, "dem/client/icons/support_app32.gif");
            ResourceFactory.storeResource( "dem", "app_by_support_app", false, "dem/client/icons/app_by_support_app32.gif");
            ResourceFactory.storeResource( "dem", "demhelp", false, "dem/client/icons/demhelp32.gif");
            ResourceFactory.storeResource( "eboks", "demhelp", false, "dem/client/icons/demhelp32.gif");
        }
	
	public String getDatasetInfoFromWUC(String a_attr) {
		return getNodeProvider().getDatasetInfoFromWUC(a_attr);
	}
	
	public String getHtmlHelp(String a_helpId) {
		// Sends the help id to "HtmlServlet" and returns the reply as a string.
		Request request = new Request(getFramework(), "HtmlServlet", "dem");
		request.setArg("id", a_helpId);
		return request.sendGetString(false, false, false);
	}
	
	public String getEvaluateStaticConditions() {
		// The value is set to "false" before the request, so with a null response "false" stays
		// cached and the server is not asked again until deleteProcessCache clears it.
		if (m_evaluateStaticConditions == null) {
			m_evaluateStaticConditions = "false";
			Request request = new Request(getFramework(), "DataServlet", "dem");
			request.setArg("method", "evaluateStaticConditions");
			Response response = request.send();
			if (response != null)
				m_evaluateStaticConditions = (String) response.getArgAsString("evaluate", "false");
		}
		return m_evaluateStaticConditions; 
	}
	
	public void showRoles(String nodeId, final String a_title) {
		Request request = new Request(getFramework(), "DataServlet", "dem");
		request.setArg("method", "getRoles");
		request.setArg("nodeID", nodeId);
		// The callback runs once the reply arrives; with a null response no dialog is shown.
		request.send( new CommLib.InvokeLater() {
			public void run() {
				if (m_response == null) return;
				
				final XMLElement roles = m_response.getArgAsElt("roles");
				
				final Framework invoker = getFramework();				
				// A dialog with only an OK button whose afterOk just returns true, holding a
				// RoleForm built from the "roles" element, sized 500 by 300.
				ModalDialog rolesOnly = new ModalDialog(getFramework()) {
					public boolean afterOk() {
						return true;
					}
				};
				rolesOnly.setTitle(a_title + " " + invoker.getResource("WT_NPPOP_ROLES.text"));
				
			    final String id = "RoleForm";
				
			    RoleForm rolesForm = new com.calravio.dem.client.RoleForm(
			    			Backend.this,
			    			id, 
			    			roles);
			    rolesOnly.setContent(rolesForm);
			    
				rolesOnly.addOKButton();
				rolesOnly.setPreferredSize(new Dimension(500, 300));
				rolesOnly.showModal();
			}
		} );
	}

	public void showProperties(String nodeId, final String a_title) {
		Request request = new Request(getFramework(), "DataServlet", "dem");
		request.setArg("method", "getProperties");
		request.setArg("nodeID", nodeId);
		// Same flow as showRoles, but for the "properties" element, a PropertiesForm and a 600 by
		// 400 dialog.
		request.send( new CommLib.InvokeLater() {
			public void run() {
				if (m_response == null) return;
				
				final XMLElement props = m_response.getArgAsElt("properties");
				
				final Framework invoker = getFramework();				
				ModalDialog propsOnly = new ModalDialog(getFramework()) {
					public boolean afterOk() {
						return true;
					}
				};
				propsOnly.setTitle(a_title + " " + invoker.getResource("WT_NPPOP_PROPERTIES.text"));
				
			    final String id = "PropertiesForm";
			    
			    PropertiesForm propsForm = new com.calravio.dem.client.PropertiesForm(
			    			Backend.this,
			    			id, 
			    			props);
				propsOnly.setContent(propsForm);

				propsOnly.addOKButton();
				propsOnly.setPreferredSize(new Dimension(600, 400));
				propsOnly.showModal();
			}
		} );
	}
	
	public boolean onlyStartIfExistInNavigationTree() {
		return true;
	}
	
	public void sync(String queryStr) {
		// The query string is used directly as the "dem" navigation path.
		getFramework().showNavigationPath("dem", queryStr);
	}

	public String translateNavigationPathFromNode(String a_navStr) {
		// "%20" is decoded first; start skips the 11 characters of node_path=" and end is the next
		// quote. For node_path="p1;p2;demhelp" and user "u", erpPath becomes "u,p1,p2,demhelp" and
		// "demhelp" is then replaced by the help id.
		String tmp = StringUtil.replace(a_navStr, "%20", " ");
		int start = tmp.indexOf("node_path=\"") + 11;
		int end = tmp.indexOf("\"", start + 1);
		String erpPath = getNodeProvider().getUserId() + "," + tmp.substring(start, end);
		erpPath = StringUtil.replace(erpPath, ";", ",");
		String helpId = DEMNodeProvider.getHelpIdFromNodeId(tmp);
		// The pair "demhelp,ao.document" is replaced as a whole when present, so the segment after
		// "demhelp" is dropped as well.
		if (erpPath.indexOf("demhelp,ao.document") != -1)
			return StringUtil.replace(erpPath, "demhelp,ao.document", helpId);
		else
			return StringUtil.replace(erpPath, "demhelp", helpId);
	}
	
	public boolean addHelpFeedback() {
		return false;
	}		

	public boolean hasHelp() {
		return true;
	}
	
	public boolean hasCloseMessage() {
		return true;
	}

	
	public FormCommand[] getOptionsMenu() {
		//showExcludedProcesses
		Command showExcluded = new Command(getFramework(), "DEM_OPTION_EXCLUDED", this, "toggleShowExcludedProcesses");
		// Each command is given itself as the argument, so the toggle methods receive the command
		// whose selection they flip.
		showExcluded.setExecutable(this, "toggleShowExcludedProcesses", new Object[] {showExcluded});
		Command onlyMainProcess = new Command(getFramework(), "DEM_OPTION_MAIN", this, "toggleShowOnlyMainProcess");
		onlyMainProcess.setExecutable(this, "toggleShowOnlyMainProcess", new Object[] {onlyMainProcess});

		// A command starts selected only when its stored value is exactly "1"; null or any other
		// value leaves it unselected.
		showExcluded.select("1".equals(UserContext.getInstance(getFramework().getCommLib()).getWUCValue("erp", "demsettings", "options", "show.excluded")));
		onlyMainProcess.select("1".equals(UserContext.getInstance(getFramework().getCommLib()).getWUCValue("erp", "demsettings", "options", "main")));

		// The third option appears only when an "erp" backend exists and reports
		// supportsChangeDEMCompany.
		if (getFramework().getBackend("erp") != null && ((com.calravio.erp.client.Backend) getFramework().getBackend("erp")).supportsChangeDEMCompany()) {
	        Command demCompanyCommand = new Command(getFramework(), "DEM_COMPANY", this, "toggleDemCompanySameAsErpCompany");
	        demCompanyCommand.select(demCompanyShouldBeSameAsErpCompany());
			return new FormCommand[]{
				new FormCommand(showExcluded, 2, "show.excluded"), 
				new FormCommand(onlyMainProcess, 2, "only.main"),
				new FormCommand(demCompanyCommand, 2, "dem.company") };
		} else
			return new FormCommand[]{
				new FormCommand(showExcluded, 2, "show.exluded"), 
				new FormCommand(onlyMainProcess, 2, "only.main") };
	}

	public void toggleShowExcludedProcesses(final Command command) {
		// The state is captured before the dialog so that both outcomes can set the command from
		// the same starting value.
		final boolean origState = command.isSelected();  
		runWithRefreshWarning(new Runnable() {
			public void run() {
				String showExcluded = UserContext.getInstance(getFramework().getCommLib()).getWUCValue("erp", "demsettings", "options", "show.excluded");
				// The stored value flips: null or "0" becomes "1", anything else becomes "0".
				String enabled = (showExcluded == null || showExcluded.equals("0")) ? "1" : "0";
				UserContext.getInstance(getFramework().getCommLib()).setWUCValue("erp", "demsettings", "options", "show.excluded", enabled);
				getFramework().saveWUC();
				// refreshTree(false) is used because the confirmation was already given in this
				// dialog.
				refreshTree(false);
				changeCommandSelect(command, !origState);
			}
		},
		new Runnable() {
			public void run() {
				// On cancel the original selection is restored through SwingUtilities.invokeLater,
				// so it runs later on the Swing event thread.
				SwingUtilities.invokeLater(
						new Runnable() {
							public void run() {
								changeCommandSelect(command, origState);	
							}
						}
					);				
			}					
		}			
		);
	}

	private void changeCommandSelect(Command command, boolean selected) {
		command.select(selected);
		// notifyObservers follows select so that observers of the command see the new state.
		command.notifyObservers();
	}	

	public void toggleShowOnlyMainProcess(final Command command) {
		// Same flow as toggleShowExcludedProcesses, applied to the "main" option.
		final boolean origState = command.isSelected();
		runWithRefreshWarning(new Runnable() {
			public void run() {
				String onlyMain = UserContext.getInstance(getFramework().getCommLib()).getWUCValue("erp", "demsettings", "options", "main");
				String enabled = (onlyMain == null || onlyMain.equals("0")) ? "1" : "0";
				UserContext.getInstance(getFramework().getCommLib()).setWUCValue("erp", "demsettings", "options", "main", enabled);
				getFramework().saveWUC();
				refreshTree(false);
				changeCommandSelect(command, !origState);
			}
		},
		new Runnable() {
			public void run() {
				SwingUtilities.invokeLater(
						new Runnable() {
							public void run() {
								changeCommandSelect(command, origState);	
							}
						}
					);				
			}					
		}			
		);
	}
	
	public void toggleDemCompanySameAsErpCompany() {
		UserContext userContext = UserContext.getInstance(getFramework().getCommLib());
		// The setting becomes the opposite of what demCompanyShouldBeSameAsErpCompany reports
		// right now.
		String enabled = demCompanyShouldBeSameAsErpCompany() ? "0" : "1";
		userContext.setWUCValue("erp", "demsettings", "options", "dem.company", enabled);
		getFramework().saveWUC();
		
		if (enabled.equals("1")) {
			com.calravio.erp.client.Backend backend = (com.calravio.erp.client.Backend) getFramework().getBackend("erp");			
			// When DEM follows ERP, the ERP backend's current company is set again from its own
			// number, which must parse as an int.
			backend.setCurrentCompanyByNumber(Integer.parseInt(backend.getCurrentCompany().getNr()), backend.getCurrentCompany().getDesc());			
		} else {
			com.calravio.erp.client.Backend backend = (com.calravio.erp.client.Backend) getFramework().getBackend("erp");			
			String company = UserContext.getInstance(getFramework().getCommLib()).getWUCValue("erp", "demsettings", "dataset", "company");
			String companyDesc = UserContext.getInstance(getFramework().getCommLib()).getWUCValue("erp", "demsettings", "dataset", "companyDesc");
			// When DEM keeps its own company, the stored dataset company, model, version and phase
			// are queued on the node provider before the ERP company is switched; with no stored
			// company only the setting changes.
			if (company != null) {
				getNodeProvider().setCompanyToBeSetOnRequest(
					company,
					UserContext.getInstance(getFramework().getCommLib()).getWUCValue("erp", "demsettings", "dataset", "model"),
					UserContext.getInstance(getFramework().getCommLib()).getWUCValue("erp", "demsettings", "dataset", "version"),
					UserContext.getInstance(getFramework().getCommLib()).getWUCValue("erp", "demsettings", "dataset", "optimization.phase"));
				backend.setCurrentCompanyByNumber(Integer.parseInt(company), companyDesc, true, true);
			}
		}
	}
	
	public boolean demCompanyShouldBeSameAsErpCompany() {
		// False when no "erp" backend is registered.
		com.calravio.erp.client.Backend backend = (com.calravio.erp.client.Backend) getFramework().getBackend("erp");
		return backend != null && backend.demCompanyShouldBeSameAsErpCompany();		
	}	
	public void getNavigationWindowMenu(JPopupMenu a_menu) {
		Framework fw = (Framework) getFramework();
		
		a_menu.add(new JSeparator());
		
		JMenuItem refreshMenuItem = new JMenuItem();		
		// Refresh asks for confirmation first (refreshTree(true)); Reload opens its own
		// confirmation dialog.
		Action refreshAction = new AbstractAction(fw.getResource("WT_NPPOP_REFRESH.text"), null) {			
			public void actionPerformed(ActionEvent e) {						
				refreshTree(true);					
			}				
		}; 
		refreshMenuItem.setAction(refreshAction);
		a_menu.add(refreshMenuItem);
		
		JMenuItem reloadMenuItem = new JMenuItem();		
		Action reloadAction = new AbstractAction(fw.getResource("WT_NPPOP_RELOAD.text"), null) {			
			public void actionPerformed(ActionEvent e) {						
				reloadTree();					
			}				
		}; 
		reloadMenuItem.setAction(reloadAction);
		a_menu.add(reloadMenuItem);
		
		// The ERP change-company item is added only while the DEM company follows the ERP company.
		if (demCompanyShouldBeSameAsErpCompany()) {
			a_menu.add(new JSeparator());
			a_menu.add(((com.calravio.erp.client.Backend) getFramework().getBackend("erp")).getChangeCompanyMenuItem());
		}
	}
		
	public void refreshTree(final String a_company, final String a_model, final String a_version, final String a_optimizationPhase) {
		// Runs on the response handle thread without a dialog; a null company skips
		// setCompanyToBeSetOnRequest and only closes forms and reloads the tree.
		Runnable reload = new Runnable() {			
			public void run() {				
				closeAllForms();
				if (a_company != null)
					getNodeProvider().setCompanyToBeSetOnRequest(a_company, a_model, a_version, a_optimizationPhase);
				reloadAndRestoreTreeState();
			}				
		};
		getFramework().getCommLib().getResponseHandleThread().addRunnable(reload);
	}
	
	public void refreshTree(boolean doWarning) {
		Framework fw = (Framework) getFramework();
		
		Runnable refresh = new Runnable() {			
			public void run() {				
				// Forms are closed at once (or on OK), while the tree reload is queued on the
				// response handle thread.
				closeAllForms();
				CommLib.InvokeLater reload = new CommLib.InvokeLater() {
					public void run() {									
						reloadAndRestoreTreeState();
					}
				};					
				getFramework().getCommLib().getResponseHandleThread().addRunnable(reload);									
			}				
		};							
		if (doWarning)
			runWithRefreshWarning(refresh, null);
		else
			refresh.run();
	}
	
	/**
	 * Either Runnable may be null; OK runs afterOk and returns true, Cancel runs afterCancel
	 * before the base doCancel.
	 */
	private void runWithRefreshWarning(final Runnable afterOk, final Runnable afterCancel) {
		Framework fw = (Framework) getFramework();
		
		ModalDialog refreshDlg = new ModalDialog(getFramework()) {
			public boolean afterOk() {
				if (afterOk != null)
					afterOk.run();
				return true;
			}
			
			public void doCancel() {
				if (afterCancel != null) {
					afterCancel.run();
				}
				super.doCancel();
			}
		};
		refreshDlg.setTitle(fw.getResource("WT_NPPOP_REFRESH.text"));
		refreshDlg.setName("dialog_refreshAll");
		refreshDlg.setContent(new JLabel(fw.getResource("WT_NPPOP_REFRESH.warning")));
		refreshDlg.addOKButton();
		refreshDlg.addCancelButton();
		refreshDlg.showModal();
	}	
	
	public void reloadTree() {
		Framework fw = (Framework) getFramework();
		
		ModalDialog reloadDlg = new ModalDialog(getFramework()) {
			public boolean afterOk() {
				// Forms are closed and the work is queued only when getId() equals "dem", ignoring
				// case.
				if (getId().equalsIgnoreCase("dem")) {
					closeAllForms();
					
					CommLib.InvokeLater reload = new CommLib.InvokeLater() {
						public void run() {									
							// Both cache-deletion requests are sent before the tree is rebuilt, so
							// the reload follows them.
							deleteNodeCache();
							deleteProcessCache();
							reloadAndRestoreTreeState();
						}
					};					
					getFramework().getCommLib().getResponseHandleThread().addRunnable(reload);				
				}
				return true;
			}
		};
		reloadDlg.setTitle(fw.getResource("WT_NPPOP_RELOAD.text"));
		reloadDlg.setContent(new JLabel(fw.getResource("WT_NPPOP_RELOAD.warning")));
		reloadDlg.addOKButton();
		reloadDlg.addCancelButton();
		reloadDlg.showModal();
	}
	
	private void reloadAndRestoreTreeState() {
		// In the common UI the menu is refreshed instead of the navigation tree.
		if (((Framework) getFramework()).getWebtop().inCommonUI())
			((Framework) getFramework()).refreshCommonUIMenu();
		else
			getNodeProvider().getTree().reloadAndRestoreState();
	}
	
	public void deleteProcessCache() {
		// Clearing the flag makes the next getEvaluateStaticConditions call ask the server again.
		m_evaluateStaticConditions = null;
		
		Request request = new Request(getFramework(), "ProcessViewerServlet", "dem");
		request.setArg("method", "deleteCache");
		request.send();
	}
	
	public void deleteNodeCache() {
		Request request = new Request(getFramework(), "DataServlet", "dem");
		request.setArg("method", "deleteCache");
		request.send();		
	}

	public void companyShowChanged(ShowCompanyChangeEvent a_evt) {		
		// The title is rebuilt at once so the change shows without a tree refresh.
		doShowCompany = a_evt.doShowInTitle();
		refreshTitle();
	}

	public void refreshTitle(){
		NavigationWindow navWin = getNavigationWindow();
		String title = getApplicationName();
		if (doShowCompany) {
			// With the flag set, a title "X" becomes "X [n]", where n is the node provider's
			// company number formatted by CompanyUtil.formatCompanyNr.
			int company = getNodeProvider().getWucCompany();
			title += " [" + CompanyUtil.formatCompanyNr(company) +"]";
		}			
		if (navWin != null) {
			navWin.setNavigationFrameTitle(getId(), title);
		}
	}
	
	public ImageIcon getSmallApplicationIcon(String id, String type) {
		// Types pass through translateType, so "session" nodes use the "application" icons.
		return super.getSmallApplicationIcon(id, translateType(type));
	}
	public ImageIcon getLargeApplicationIcon(String id, String type) {
		return super.getLargeApplicationIcon(id, translateType(type));
	}
	
	private String translateType(String type) {
	        if (type.equals("session"))
        	        return "application";
		return type;
	}
	
        public boolean usesIdAttributeInNodeIdWhenApplyingNavigationPath() {
                return true;
        }	
	
}
