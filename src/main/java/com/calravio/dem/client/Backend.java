/*
 * Acts as the client backend for the "dem" navigation application. It registers the tree and
 * dialog icons, opens process forms, shows role and property dialogs fetched from the server, and
 * handles refreshing and reloading the navigation tree. A form request with no parameters is
 * resolved against the navigation tree: the matching processflow node and its siblings supply the
 * form's arguments, and the node provider supplies the dataset values. The option toggles and the
 * company option store their state as user-context (WUC) values under "erp"/"demsettings", save
 * them, and then rebuild the tree. Every refresh path closes the open forms first and queues the
 * tree reload on the communication library's response-handle thread.
 */
package com.calravio.dem.client;

import com.calravio.erp.client.IShowCompanyListener;
import com.calravio.laf.InforLookAndFeel;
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
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class Backend extends AbstractBackend implements IShowCompanyListener
{
	/**
	 * Cache of meta resource texts keyed by the requested file name, created on first use. Only
	 * non-empty texts are stored, so an empty or failed load is tried again on the next call.
	 */
	private Map<String, String> m_metaTable;
	/**
	 * Cached server answer for evaluateStaticConditions. Null means it has not been fetched yet,
	 * and deleteProcessCache sets it back to null.
	 */
	private String m_evaluateStaticConditions = null;
	
    public Backend()
    {
        // "dem" is also the id this class uses for navigation paths, icon groups and the
        // reloadTree check.
        super("dem");
    }
    
    public void setFramework(Framework a_fw)
    {
        // The base class gets the framework first, because every call below reads it.
        super.setFramework(a_fw);
	  	com.calravio.erp.client.Backend erpBackend = (com.calravio.erp.client.Backend)a_fw.getBackend("erp");
	  	// The company listener is attached only when an "erp" backend is registered. Without one,
	  	// companyShowChanged is never called and doShowCompany stays false.
	  	if (erpBackend != null)
	  		erpBackend.addCompanyListener(this);
        initIcons();
    }
    
    public void close()
    {
        // Closing resets the node provider through its init method.
        getNodeProvider().init();
    }
    
    public DEMNodeProvider getNodeProvider()
    {
        // The cast relies on createNodeProvider below returning a DEMNodeProvider.
        return (DEMNodeProvider) super.getNodeProvider();
    }
    
    //This method can be called on either the Swing Thread or one of the Communication library threads
    //if it gets to creating the form part it will make sure it is created on the Swing Thread
    protected AbstractFormWidget createForm(String a_formCode, final Hashtable a_nameValuePairs, int a_formId)
    {
        // Parameters are derived only when the caller passed none. The caller's table is then
        // filled in place. A non-empty table is handed to the form unchanged.
        if(a_nameValuePairs.size() == 0)
        {
        		//need to see how the DEM is set up
        		//if it has more then one process linked to it then only that parent with process should be expanded. 
        	a_nameValuePairs.put("processid", a_formCode);
        	String versionId = getNodeProvider().getVersionId();		//this has been set already in get tree, so can simply reuse that value.
        	// Builds the key that identifies a processflow node by its action. For example, form
        	// code "P1" with version "2" gives <process id="P1" process.id="" proc_vers="2"
        	// nested.proc.id=""/>.
        	String demKey = "<process id=\"" + a_formCode + "\" process.id=\"\" proc_vers=\"" + versionId + "\" nested.proc.id=\"\"/>";
        	
        	Tree theTree = getNodeProvider().getTree();
        	// Opening the first node's navigation path returns the top node, which becomes the
        	// root of the depth-first search.
        	TreeNode topNode = getFramework().showNavigationPath("dem", theTree.getFirstNode().getNavigationPath());
        	TreeNode foundNode = getStartUpTreeNode((DEMNodeProvider.DEMTreeNode)topNode, a_formCode, demKey);
        	if (foundNode != null) // don't call getNavigationPath on node that was not set
        	{
        		//Add the navigation path to the tree and select it in the tree
        		getFramework().showNavigationPath("dem", foundNode.getNavigationPath());
        		
        		// Collects the ids of the found node's siblings, skipping processflow,
        		// support_app, demhelp and url nodes, with each id followed by ";". For example,
        		// children a (application), b (processflow, the found node) and c (manual) give
        		// "a;c;".
        		String idList = "";
        		// The found node always has a parent here, because getStartUpTreeNode only returns
        		// children of a node it expanded.
        		TreeNode parent = foundNode.getParentNode();
        		for (int i = 0; i < parent.getChildCount(); i++)
        		{
        			TreeNode node = (TreeNode)parent.getChildAt(i); 
        			if (!node.getType().equals("processflow") && 
        					!node.getType().equals("support_app") &&
        					!node.getType().equals("demhelp") &&
        					!node.getType().equals("url"))
        			{
        				idList = idList + node.getNodeId() + ";";
        			}
        		}
        		
        		a_nameValuePairs.put("idlist", idList);
                // This replaces the "processid" entry written from the form code at the start with
                // the node's own argument.
                a_nameValuePairs.put("processid", foundNode.getArgument());
        		a_nameValuePairs.put("title", foundNode.getDescription());
        		a_nameValuePairs.put("demkey", foundNode.getAction());
           }
        	else
        	{
        		a_nameValuePairs.put("demkey", demKey);  //found no actionable node in dem that is linked to the given process
        		// With no matching node, the XML key itself becomes the form code, and the PVForm
        		// below receives it.
        		a_formCode = demKey;
        	}
        		
        	//Datastorage info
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
        	a_nameValuePairs.put("printAfterCreation", "false");   //printprocess
        }
        
        // The one-element array carries the form out of the anonymous Runnable. formCode is a
        // final copy because a_formCode may have been reassigned above.
        final PVForm[] forms = new PVForm[1];
        final String formCode = a_formCode;
        Runnable r = new Runnable() {
            public void run()
            {
                forms[0] =  new PVForm(Backend.this, formCode, a_nameValuePairs);
            }
        };
        // This blocks until the form exists on the AWT thread, so forms[0] is set when it is
        // returned.
        callInAWTThreadAndWaitForIt(r);
        return forms[0];

    }
    
    protected boolean createFormInResponseHandleThread()
    {
    	// Tells the base class that forms may be built on the response-handle thread. createForm
    	// handles this by moving construction to the AWT thread.
    	return true;
    }
    
    /**
     * Performs a depth-first search that expands each visited node. It descends only into children
     * whose own id, or whose parent's id, equals the process id. It returns the first processflow
     * child whose action equals the DEM key, or null when no branch holds one. Because a child's
     * parent is a_topNode, a top node whose id equals the process id makes every one of its
     * children eligible.
     */
    private TreeNode getStartUpTreeNode(DEMNodeProvider.DEMTreeNode a_topNode, String a_processId, String a_demKey)
    {

        a_topNode.expand();
        for(int i=0;i<a_topNode.getChildCount();i++)
        {
            DEMNodeProvider.DEMTreeNode child = (DEMNodeProvider.DEMTreeNode)a_topNode.getChildAt(i);
            
            // the id of a node underneath the parent can be equal to the process id
            // although the descriptions are different.
            if(child.getNodeId().equals(a_processId) || child.getParentNode().getNodeId().equals(a_processId))
            {
                //demkey identifies the node uniquely
                if (child.getAction().equals(a_demKey) && child.getType().equals("processflow"))
                {
                    // processId does not equal the id of the node in the tree, but demkey does
                    return child;
                }
                else
                {
                    //Method on Recursion
                    TreeNode found = getStartUpTreeNode(child,a_processId, a_demKey);
                    // A null result from one branch lets the loop go on to the remaining siblings.
                    if (found != null)
                        return found;
                }
            }
        }
        
        return null;
    }
    
    //Methods needed for the ERP
    public boolean hasRunProgram()
    {
        // The "dem" backend reports that it has no run-program support, while isRunProgramAllowed
        // allows every code.
        return false;
    }

    public boolean isRunProgramAllowed(String a_code)
    {
        return true;
    }

    
    /**
     * Looks up the cache first. On a miss it loads the file from a look-and-feel-specific folder
     * and decodes it as UTF-8. The cache key leaves out that folder choice, so the text loaded
     * first for a name is returned from then on. Any exception, including a null byte array, is
     * printed and yields null.
     */
    public String requestMetaData(String a_fileName)
    {
        if (m_metaTable == null) {
        	m_metaTable = new HashMap<String, String>();
        }
        
        if (m_metaTable.containsKey(a_fileName))
        	return m_metaTable.get(a_fileName);
        
        String fileName;
		if (UIManager.getLookAndFeel() instanceof InforLookAndFeel) {
			fileName = "dem/client/meta/Infor/" + a_fileName;
		} else {
			fileName = "dem/client/meta/" + a_fileName;
		}
        
        try
        {
            byte[] bs = ResourceFactory.getResource(fileName);
            // new String never returns null, so the check that follows only keeps empty texts out
            // of the cache.
            String result = new String(bs, "UTF8");           
            if (result != null && !result.equals(""))
            	m_metaTable.put(a_fileName, result);
            return result;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
    
    protected INodeProvider createNodeProvider()
    {
        // Every node provider created here is bound to the current framework.
        return new DEMNodeProvider(getFramework());
    }
    
    /**
     * Registers icon files per node type. The boolean selects the small set (16-pixel files) or
     * the large set (32-pixel files). The "dem" type and the "eboks" help entry have only a small
     * icon. The "eboks" group also reuses the DEM help images.
     */
    protected void initIcons()
    {
        //Tree icons
        ResourceFactory.storeResource("dem", "dem", true, "dem/client/icons/dem.png");
        ResourceFactory.storeResource("dem", "user", true, "dem/client/icons/user16.gif");
        ResourceFactory.storeResource("dem", "role", true, "dem/client/icons/role16.gif");
        ResourceFactory.storeResource("dem", "processflow", true, "dem/client/icons/process16.gif");
        ResourceFactory.storeResource("dem", "process", true, "dem/client/icons/process_folder16.gif");
        ResourceFactory.storeResource("dem", "application", true, "dem/client/icons/application16.gif");
        ResourceFactory.storeResource("dem", "file_based", true, "dem/client/icons/file_based16.gif");
        ResourceFactory.storeResource("dem", "manual", true, "dem/client/icons/manual16.gif");
        ResourceFactory.storeResource("dem", "url", true, "dem/client/icons/url16.gif");
        ResourceFactory.storeResource("dem", "support_app", true, "dem/client/icons/support_app16.gif");
        ResourceFactory.storeResource("dem", "app_by_support_app", true, "dem/client/icons/app_by_support_app16.gif");
        ResourceFactory.storeResource("dem", "demhelp", true, "dem/client/icons/demhelp16.gif");
        
        ResourceFactory.storeResource("eboks", "help", true, "eboks/client/icons/help.png");
        ResourceFactory.storeResource("eboks", "demhelp", true, "dem/client/icons/demhelp16.gif");
        
        //Larges icons
        
        ResourceFactory.storeResource("dem", "user", false, "dem/client/icons/user32.gif");
        ResourceFactory.storeResource("dem", "role", false, "dem/client/icons/role32.gif");
        ResourceFactory.storeResource("dem", "processflow", false, "dem/client/icons/process32.gif");
        ResourceFactory.storeResource("dem", "process", false, "dem/client/icons/process_folder32.gif");
        ResourceFactory.storeResource("dem", "application", false, "dem/client/icons/application32.gif");
        ResourceFactory.storeResource("dem", "file_based", false, "dem/client/icons/file_based32.gif");
        ResourceFactory.storeResource("dem", "manual", false, "dem/client/icons/manual32.gif");
        ResourceFactory.storeResource("dem", "url", false, "dem/client/icons/url32.gif");
        ResourceFactory.storeResource("dem", "support_app", false, "dem/client/icons/support_app32.gif");
        ResourceFactory.storeResource("dem", "app_by_support_app", false, "dem/client/icons/app_by_support_app32.gif");
        ResourceFactory.storeResource("dem", "demhelp", false, "dem/client/icons/demhelp32.gif");
        
        ResourceFactory.storeResource("eboks", "demhelp", false, "dem/client/icons/demhelp32.gif");
    }

    
    
    public String getDatasetInfoFromWUC(String a_name)
    {
        // Dataset values such as company, model, version and language come from the node
        // provider's user-context data.
        return getNodeProvider().getDatasetInfoFromWUC(a_name);
    }

    //DEM specific methods
    public String getHtmlHelp(String a_id)
    {
        // Requests the help HTML for a node id from the server's help servlet and returns the
        // response text.
        Request req = new Request(getFramework(), "HtmlServlet", "dem");
        req.setArg("id", a_id);
        return req.sendGetString(false, false);
    }
    
    public String getEvaluateStaticConditions()
    {
    	// The server is asked only once. "false" is stored before sending, so a null response
    	// leaves "false" cached until deleteProcessCache clears it. A response with
    	// evaluate="true" caches "true".
    	if (m_evaluateStaticConditions == null)
    	{
    		m_evaluateStaticConditions = "false";
    		Request request = new Request(getFramework(), "DataServlet", "dem");
    		request.setArg("method", "evaluateStaticConditions");
    		Response response = request.send();
    		if (response != null)
    			m_evaluateStaticConditions = response.getArgAsString("evaluate", "false");
    	}
    	
    	return m_evaluateStaticConditions;
    }
    
    public void showRoles(String a_id, final String a_title)
    {
    	// Sends the request asynchronously. The callback below builds the dialog from the
    	// response.
    	Request request = new Request(getFramework(), "DataServlet", "dem");
        request.setArg("method", "getRoles");
        request.setArg("nodeID", a_id);
        
        CommLib.InvokeLater r = new CommLib.InvokeLater()
        {
			public void run()
			{				
				// A null response shows no dialog at all.
				if (m_response == null)
					return;
				
				XMLElement roles = m_response.getArgAsElt("roles");
		        
		        //show dialog
		        final Framework framework = Backend.this.getFramework();
		    	ModalDialog message = new ModalDialog(Backend.this.getFramework())
		    	{
		    		// OK only closes the dialog, because nothing has to be saved.
		    		public boolean afterOk()
		    		{
		    			return true;
		    		}
		    	};
		    	
		    	// The title is the caller's title followed by the localized "roles" text. The
		    	// dialog is 500 by 300 pixels.
		    	message.setTitle(a_title + " " + framework.getResource("WT_NPPOP_ROLES.text"));
		    	message.setContent(new RoleForm(Backend.this,"RoleForm", roles));
		    	message.addOKButton();
		    	message.setPreferredSize(new Dimension(500, 300));
		    	message.showModal();
			}
        };
        
        request.send(r);
    }
    
    public void showProperties(String a_id, final String a_title)
    {
    	// Works the same way as showRoles, but uses the "getProperties" method, a PropertiesForm
    	// and a 600 by 400 dialog.
    	Request request = new Request(getFramework(), "DataServlet", "dem");
        request.setArg("method", "getProperties");
        request.setArg("nodeID", a_id);
        
        CommLib.InvokeLater r = new CommLib.InvokeLater()
        {
			public void run()
			{				
				if (m_response == null)
					return;
				
				XMLElement properties = m_response.getArgAsElt("properties");
		        
		        //show dialog
		        final Framework framework = Backend.this.getFramework();
		    	ModalDialog message = new ModalDialog(Backend.this.getFramework())
		    	{
		    		public boolean afterOk()
		    		{
		    			return true;
		    		}
		    	};
		    	
		    	message.setTitle(a_title + " " + framework.getResource("WT_NPPOP_PROPERTIES.text"));
		    	message.setContent(new PropertiesForm(Backend.this,"PropertiesForm", properties));
		    	message.addOKButton();
		    	message.setPreferredSize(new Dimension(600, 400));
		    	message.showModal();
			}
        };
        
        request.send(r);
    }
    
    public boolean onlyStartIfExistInNavigationTree()
    {
        // Tells the framework that a "dem" application may start only when it exists in the
        // navigation tree.
        return true;
    }
    
    public void sync(final String a_path)
    {
        // Selects the given path in the "dem" navigation tree.
        getFramework().showNavigationPath("dem", a_path);
    }
    
    /**
     * Turns a node description into a comma-separated navigation path. It decodes %20 to spaces,
     * takes the node_path attribute value, prefixes the user id, and turns ";" into ",". A help
     * segment is then replaced by the help id. For example, node_path="A;B;demhelp" with user "u1"
     * gives "u1,A,B,demhelp", and then "u1,A,B," followed by the help id.
     */
    public String translateNavigationPathFromNode(String a_node)
    {
    	String parentIDs = a_node;
    	parentIDs = StringUtil.replace(parentIDs, "%20", " ");
    	//get the node_path
    	int index_left = parentIDs.indexOf("node_path=\"") + 11;
    	int index_right = parentIDs.indexOf("\"", index_left + 1);
    	//add the userid
    	String userId = getNodeProvider().getUserId();
    	String navPath = userId + "," + parentIDs.substring(index_left, index_right);
    	
    	navPath = StringUtil.replace(navPath, ";", ",");
    	
    	String helpId = DEMNodeProvider.getHelpIdFromNodeId(parentIDs);
    	// The longer "demhelp,ao.document" form is replaced first, so it is replaced as a whole
    	// and not only its "demhelp" part.
    	if (navPath.indexOf("demhelp,ao.document") != -1)
    		return StringUtil.replace(navPath, "demhelp,ao.document", helpId );
    	
    	return StringUtil.replace(navPath, "demhelp", helpId );
    }
    
    public boolean addHelpFeedback()
    {
    	return false;
    }
    
    public boolean hasHelp()
    {
    	return true;
    }
    
    public boolean hasCloseMessage()
    {
    	// The framework is told that this backend has a close message and help, and that it adds
    	// no help feedback.
    	return true;
    }

    public FormCommand[] getOptionsMenu()
    {    	
    	// A hidden backend offers no options menu.
    	if (isHidden())
    		return null;

    	final Command showExcluded = new Command(getFramework(), "DEM_OPTION_EXCLUDED", this, "toggleShowExcludedProcesses");
    	// Each command is passed to its own toggle method, so the toggle can set its selection
    	// afterwards.
    	showExcluded.setExecutable(this, "toggleShowExcludedProcesses", new Object[] {showExcluded});
    	
    	final Command onlyMain = new Command(getFramework(), "DEM_OPTION_MAIN", this, "toggleShowOnlyMainProcess");
    	onlyMain.setExecutable(this, "toggleShowOnlyMainProcess", new Object[] {onlyMain});
    	
    	// update the option stay in sync with (wuc) demsettings
    	String showExcludedWUC = UserContext.getInstance(getFramework().getCommLib()).getWUCValue("erp", "demsettings", "options", "show.excluded");
    	// Only the stored value "1" shows the option as selected. Null or any other value leaves
    	// it unselected.
    	showExcluded.select("1".equals(showExcludedWUC));
    	
    	String showMainWUC = UserContext.getInstance(getFramework().getCommLib()).getWUCValue("erp", "demsettings", "options", "main");
    	onlyMain.select("1".equals(showMainWUC));

    	com.calravio.erp.client.Backend erpBackend = (com.calravio.erp.client.Backend)getFramework().getBackend("erp");
    	// The company option is offered only when an "erp" backend exists and supports changing
    	// the DEM company. toggleDemCompanySameAsErpCompany relies on this.
    	if (erpBackend != null && erpBackend.supportsChangeDEMCompany())
    	{
	    	final Command demCompany = new Command(getFramework() ,"DEM_COMPANY", this, "toggleDemCompanySameAsErpCompany");
	    	demCompany.setExecutable(this, "toggleDemCompanySameAsErpCompany", new Object[] {demCompany});
	    	
	    	demCompany.select( demCompanyShouldBeSameAsErpCompany() );

	    	return new FormCommand[] {new FormCommand(showExcluded, 2,"show.excluded"), new FormCommand(onlyMain, 2,"only.main"), new FormCommand(demCompany, 2,"dem.company")};

    	}
    	return new FormCommand[] {new FormCommand(showExcluded, 2,"show.exluded"), new FormCommand(onlyMain, 2,"only.main")};
    }

    /**
     * Asks for confirmation before acting. On OK, the new value is taken from the stored setting,
     * not from the menu state: null or "0" becomes "1", and anything else becomes "0". The setting
     * is saved, the tree is refreshed without a second question, and the command is set to the
     * opposite of its original state. On cancel, the original selection is put back.
     */
    public void toggleShowExcludedProcesses(final Command command)
    {
    	final boolean origState = command.isSelected();
        Runnable action = new Runnable()
        {  public void run()
           {    String showExcluded = UserContext.getInstance(getFramework().getCommLib()).getWUCValue("erp", "demsettings", "options", "show.excluded");
        	    String value = (showExcluded == null || showExcluded.equals("0")) ? "1" : "0";
                UserContext.getInstance(getFramework().getCommLib()).setWUCValue("erp", "demsettings", "options", "show.excluded", value);
                getFramework().saveWUC();
                refreshTree(false);
        		changeCommandSelect(command, !origState);
           }
        };

        Runnable cancel = new Runnable()
        {  public void run()
           {  Runnable later = new Runnable()
              {  public void run() { changeCommandSelect(command, origState); }
              };
              // invokeLater queues the restore on the Swing event thread, so it runs after the
              // current event has been handled.
              SwingUtilities.invokeLater(later);
           }
        };

        runWithRefreshWarning(action, cancel);
    }
    
    private void changeCommandSelect(Command command, boolean select)
    {
    	command.select(select);
    	// Observers are notified explicitly so that views of the command pick up the new
    	// selection.
    	command.notifyObservers();  	
    }

    /**
     * Works like toggleShowExcludedProcesses, but for the "main" option.
     */
    public void toggleShowOnlyMainProcess(final Command command)
    {
    	final boolean origState = command.isSelected();
        Runnable action = new Runnable()
        {  public void run()
           {    String showMain = UserContext.getInstance(getFramework().getCommLib()).getWUCValue("erp", "demsettings", "options", "main");
        	    String value = (showMain == null || showMain.equals("0")) ? "1" : "0";
                UserContext.getInstance(getFramework().getCommLib()).setWUCValue("erp", "demsettings", "options", "main", value);
                getFramework().saveWUC();
                refreshTree(false);
        		changeCommandSelect(command, !origState);
           }
        };

        Runnable cancel = new Runnable()
        {  public void run()
           {  Runnable later = new Runnable()
              {  public void run() { changeCommandSelect(command, origState); }
              };
              SwingUtilities.invokeLater(later);
           }
        };

        runWithRefreshWarning(action, cancel);
    }

    /**
     * Flips the "dem.company" option from the erp backend's current answer; a missing erp backend
     * counts as false, so the new value is "1". The value is saved before any company switch. "1"
     * re-applies the erp backend's current company. "0" switches to the DEM dataset company stored
     * in the WUC, if one is stored. Integer.parseInt throws NumberFormatException when a company
     * number is not numeric.
     */
    public void toggleDemCompanySameAsErpCompany(final Command command)
    {
    	UserContext uc = UserContext.getInstance(getFramework().getCommLib());
    	String newValue = demCompanyShouldBeSameAsErpCompany() ? "0" : "1";    	
        uc.setWUCValue("erp", "demsettings", "options", "dem.company", newValue);
        getFramework().saveWUC();
        
        if (newValue.equals("1"))
        {
        	com.calravio.erp.client.Backend erpBackend = (com.calravio.erp.client.Backend)getFramework().getBackend("erp");
    	  	// The erp backend is used without a null check. This matches getOptionsMenu, which
    	  	// offers the command only when an erp backend exists.
    	  	erpBackend.setCurrentCompanyByNumber(Integer.parseInt(erpBackend.getCurrentCompany().getNr()), erpBackend.getCurrentCompany().getDesc());
    	  	changeCommandSelect(command, true);
        }
        else
        {
        	com.calravio.erp.client.Backend erpBackend = (com.calravio.erp.client.Backend)getFramework().getBackend("erp");
        	String demCompany = UserContext.getInstance(getFramework().getCommLib()).getWUCValue("erp", "demsettings", "dataset", "company");
           	String demCompanyDesc = UserContext.getInstance(getFramework().getCommLib()).getWUCValue("erp", "demsettings", "dataset", "companyDesc");    
           	// With no stored DEM company, no company switch happens, but the command is still
           	// shown as unselected.
           	if (demCompany != null)
           	{
           		// First set the dataset values for specified company, then DEM can function
           		getNodeProvider().setCompanyToBeSetOnRequest(
           				demCompany, 
           				UserContext.getInstance(getFramework().getCommLib()).getWUCValue("erp", "demsettings", "dataset", "model"),
           				UserContext.getInstance(getFramework().getCommLib()).getWUCValue("erp", "demsettings", "dataset", "version"),
           				UserContext.getInstance(getFramework().getCommLib()).getWUCValue("erp", "demsettings", "dataset", "optimization.phase")
           				);		
           	
           		// The dataset is queued on the node provider before the company changes, so the
           		// next request carries the DEM company, model, version and phase.
           		erpBackend.setCurrentCompanyByNumber(Integer.parseInt(demCompany), demCompanyDesc, true, true);
           	}
        	changeCommandSelect(command, false);
        }
        
    }
    
    public boolean demCompanyShouldBeSameAsErpCompany()
    {
    	com.calravio.erp.client.Backend erpBackend = (com.calravio.erp.client.Backend)getFramework().getBackend("erp");
    	// The answer is false when no "erp" backend is registered.
    	return erpBackend != null && erpBackend.demCompanyShouldBeSameAsErpCompany();
    	
    }
    
    /**
     * Appends Refresh, which asks for confirmation, and Reload to the navigation window menu. The
     * erp backend's change-company item is added only while the DEM company follows the erp
     * company.
     */
    public void getNavigationWindowMenu(JPopupMenu a_menu)
    {
    	final Framework frameWork = getFramework();
    	a_menu.add(new JSeparator());
    	
	    JMenuItem popupItem = new JMenuItem();
	    AbstractAction action = new AbstractAction(frameWork.getResource("WT_NPPOP_REFRESH.text"),null){
	        public void actionPerformed(ActionEvent event)
	        {
	            refreshTree(true);
	        }
	     };
	     popupItem.setAction(action);
	     a_menu.add(popupItem);

    	 JMenuItem popupItem2 = new JMenuItem();
	     AbstractAction action2 = new AbstractAction(frameWork.getResource("WT_NPPOP_RELOAD.text"),null){
	        public void actionPerformed(ActionEvent event)
	        {
	            reloadTree();
	        }
	     };
	     popupItem2.setAction(action2);
	     a_menu.add(popupItem2);
	     
	     if (demCompanyShouldBeSameAsErpCompany())
	     {
	    	a_menu.add(new JSeparator());
 	    	com.calravio.erp.client.Backend erpBackend = (com.calravio.erp.client.Backend)getFramework().getBackend("erp");
		    a_menu.add(erpBackend.getChangeCompanyMenuItem());
	     }		    
    }
    
    public void refreshTree(final String a_company, final String a_model, final String a_version, final String a_optimizationPhase) 
    {
    	// Everything, including closing the forms, runs on the response-handle thread. A null
    	// company skips the dataset change and only reloads.
    	Runnable r = new Runnable()
		{
        	public void run()
        	{
            	closeAllForms();
                if (a_company != null)
                {
                	getNodeProvider().setCompanyToBeSetOnRequest(a_company, a_model, a_version, a_optimizationPhase);
                }
        		reloadAndRestoreTreeState();
        	}
		};
		getFramework().getCommLib().getResponseHandleThread().addRunnable(r);
    }

    /**
     * Closes the forms on the calling thread, then queues the reload on the response-handle
     * thread. With askQuestion true this happens only after OK on the warning dialog. The toggles
     * pass false because they already run after a confirmation.
     */
    public void refreshTree(boolean askQuestion) 
    {
        Runnable action = new Runnable()
        {  public void run()
           {  
           	   closeAllForms();
        	   CommLib.InvokeLater r = new CommLib.InvokeLater()
           	   {
        	        public void run()
        	        {  
        	        	reloadAndRestoreTreeState();
        	        }
           	   };
           	   getFramework().getCommLib().getResponseHandleThread().addRunnable(r);
           }
        };
        
        if (askQuestion) {
        	runWithRefreshWarning(action, null);
        } else {
        	action.run();
        }
    }
    
    /**
     * Shows an OK/Cancel warning. OK runs afterOk and returns true. Cancel runs afterCancel before
     * the dialog's own cancel handling. Either runnable may be null.
     */
    private void runWithRefreshWarning(final Runnable afterOk, final Runnable afterCancel)
    {
    	final Framework framework = getFramework();
    	ModalDialog message = new ModalDialog(getFramework())
    	{
    		public boolean afterOk()
    		{
    			if (afterOk != null)
    				afterOk.run();
    			return true;
    		}

    		public void doCancel()
    		{
    			if (afterCancel != null) {
    				afterCancel.run();
    			}
    			super.doCancel();
    		}
    	};
    	
    	message.setTitle(framework.getResource("WT_NPPOP_REFRESH.text"));
    	message.setName("dialog_refreshAll");
    	message.setContent(new JLabel(framework.getResource("WT_NPPOP_REFRESH.warning")));
    	message.addOKButton();
    	message.addCancelButton();
    	message.showModal();    	
    }
    
    /**
     * Asks for confirmation. On OK, and only for a backend whose id is "dem" in any letter case,
     * it closes the forms. It then clears both caches and reloads the tree on the response-handle
     * thread. The dialog returns true in both cases.
     */
    public void reloadTree()
    {
    	final Framework framework = getFramework();
    	ModalDialog message = new ModalDialog(getFramework())
    	{
    		public boolean afterOk()
    		{
    			if (Backend.this.getId().equalsIgnoreCase("dem"))
    			{
	    	 		Backend.this.closeAllForms();
	    	 		CommLib.InvokeLater r = new CommLib.InvokeLater()
	    	 		{
	    	 			public void run()
	    	 			{
	    	 				deleteNodeCache();
	    	 				deleteProcessCache();
	    	 				reloadAndRestoreTreeState();
	    	 			}
	    	 		};
	    	 		getFramework().getCommLib().getResponseHandleThread().addRunnable(r);
    			}
    			return true;
    		}
    	};
    	
    	message.setTitle(framework.getResource("WT_NPPOP_RELOAD.text"));
    	message.setContent(new JLabel(framework.getResource("WT_NPPOP_RELOAD.warning")));
    	message.addOKButton();
    	message.addCancelButton();
    	message.showModal();
    }  
    
    private void reloadAndRestoreTreeState() 
    {
        Tree tree;
        // In the common UI the "dem" menu is refreshed in place of the tree. Outside it, a null
        // tree means nothing is reloaded.
        if(getFramework().getWebtop().inCommonUI())
        {
        	getFramework().refreshCommonUIMenu("dem");
        }
        else if((tree = getNodeProvider().getTree()) != null)
        {
        	tree.reloadAndRestoreState();
        }
    }
    
    public void deleteProcessCache()
    {
    	// Clearing the cached flag makes the next getEvaluateStaticConditions call ask the server
    	// again.
    	m_evaluateStaticConditions = null;
    }
    
    public void deleteNodeCache()
    {
    }

    /**
     * Holds whether the navigation title shows the company number. It is set only by
     * companyShowChanged.
     */
    private boolean doShowCompany = false;
	public void companyShowChanged(ShowCompanyChangeEvent e) 
	{
		// The title is rebuilt right away, so the change shows without waiting for the next
		// refresh.
		doShowCompany = e.doShowInTitle();
		refreshTitle();
	}
	
	//adjusts the title of the navigationframe to include the company nr when it changes progammatically
	public void refreshTitle()
	{
		NavigationWindow navWindow = getNavigationWindow();
		String title = getApplicationName();
		if(doShowCompany)
		{
			// The company number comes from the node provider's WUC data and is shown in square
			// brackets after the application name.
			int company = getNodeProvider().getWucCompany();
			title = title + " [" + CompanyUtil.formatCompanyNr(company) + "]";
		}
		// Without a navigation window the title is computed but not applied.
		if(navWindow!=null)
		{
			navWindow.setNavigationFrameTitle(getId(), title);
		}
	}
	
	public ImageIcon getSmallApplicationIcon(String a_action, String a_type) 
	{
		// The type must not be null. A "session" type is shown with the "application" icons,
		// because no "session" icon is registered.
		a_type = translateType(a_type);
		return super.getSmallApplicationIcon(a_action, a_type);
	}
	
	public ImageIcon getLargeApplicationIcon(String a_action, String a_type) 
	{
		a_type = translateType(a_type);
		return super.getLargeApplicationIcon(a_action, a_type);
	}
	
	private String translateType(String a_type)
	{
		// Only the exact string "session" is mapped. Every other type passes through unchanged.
		if(a_type.equals("session"))
			return "application";
		else
			return a_type;
	}
	
    public boolean usesIdAttributeInNodeIdWhenApplyingNavigationPath()
    {
    	// Tells the framework to use the id attribute in node ids when applying a navigation path.
    	return true;
    }    
}
