/*
 * Supplies the tree nodes for the DEM backend of the webtop client and acts on them. Each request
 * the base provider builds gets two user-settings flags and, where available, a dataset element
 * naming company, version, model and optimization phase. That dataset comes from a pending
 * selection or from the stored user settings. Root loading runs init1, which may queue a company
 * switch and return no nodes, then the base loading, then init2, which clears the pending
 * selection and descends one level below the first root. Nodes parsed from XML carry the DEM keys;
 * a node of type user copies them into this provider's fields, which the getters and
 * getDatasetInfoFromWUC report, while the inner DEMTreeNode dispatches double-click actions by
 * node type.
 */
package com.calravio.dem.client;

import com.calravio.webtop.client.AbstractNodeProvider;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.Login;
import com.calravio.webtop.client.Tree;
import com.calravio.webtop.client.TreeNode;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.UserContext;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.shortcutbar.ShortcutItem;
import com.calravio.webtop.client.trusted.AppStarter;
import com.calravio.webtop.client.trusted.SystemUtil;
import com.calravio.webtop.client.xml.XMLElement;
import com.calravio.webtop.util.StringUtil;

import java.io.IOException;
import java.io.Writer;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * AbstractNodeProvider for DEM.
 * <BR>The node provider adds the DEM specializations 
 * like the model id to the readNode/writeNode functionality.
 */
public class DEMNodeProvider extends AbstractNodeProvider 
{
	//keys of the current dataset
	private String m_userId = "";
	/**
	 * The company numbers stay -1 until a user node has been converted, so getDatasetInfoFromWUC
	 * reports them as the text "-1" before that.
	 */
	private int m_centralModelingCompany = -1;
	private int m_company = -1;
	/**
	 * Version, model and phase stay empty until setGeneralDEMData copies them from a user node.
	 */
	private String m_versionId = "";
	private String m_modelId = "";
	private String m_phaseId = "";

	/**
	 * Label of the last user node, set only by setGeneralDEMData and shown after the user resource
	 * text in the company banner.
	 */
	private String m_userLabel = "";
	
	/**
	 * Pending dataset selection: while the company is non-null, setExtraArgsOnRequest sends these
	 * four values instead of the stored settings; only init and init2 clear the company.
	 */
	private String m_modelToBeSetOnRequest;
	private String m_versionToBeSetOnRequest;
	private String m_companyToBeSetOnRequest;
	private String m_optimizationPhaseToBeSetOnRequest;
	/**
	 * Set once the user has picked a company in the login wizard; from then on, with the ERP
	 * backend hidden, setGeneralDEMData writes the dataset of each user node into the stored user
	 * settings and saves them.
	 */
	private boolean m_storeCompanyInWuc = false;
    private Framework m_framework;
    
    /**
     * Resets the dataset keys and the pending selection to their start values, so later requests
     * fall back to the stored settings until a new selection is recorded.
     */
    public void init() {
        m_userId = "";
        m_centralModelingCompany = -1;
        m_company = -1;

        m_versionId = "";
        m_modelId = "";
        m_phaseId = "";

        m_modelToBeSetOnRequest = null;
        m_versionToBeSetOnRequest = null;
        m_companyToBeSetOnRequest = null;
        m_optimizationPhaseToBeSetOnRequest = null;
    }
      
	
	/**
	 * Most backend lookups, resource texts and user-context calls in this class go through this
	 * framework; setGeneralDEMData uses the framework passed to it instead.
	 */
	public DEMNodeProvider(Framework a_fw) 
	{
		m_framework = a_fw;
	}
    
	/**
	 * Records a dataset to send with the next requests, but only when no company is pending: a
	 * second call before init or init2 clears the company is ignored, so the first selection wins.
	 */
	protected void setCompanyToBeSetOnRequest(String a_company, String a_model, String a_version, String a_optimizationPhase)
	{
		if (m_companyToBeSetOnRequest == null)
		{
			m_companyToBeSetOnRequest = a_company;
			m_versionToBeSetOnRequest = a_version;
			m_modelToBeSetOnRequest = a_model;
			m_optimizationPhaseToBeSetOnRequest = a_optimizationPhase;
		}
	}
    
	/**
	 * Maps a dataset key to the value taken from the last user node: cm.company and company come
	 * back as decimal text, version, model and optimization.phase as stored strings. Any other
	 * name yields the empty string, never null; a null name throws NullPointerException.
	 */
	public String getDatasetInfoFromWUC(String a_name)
	{
		if (a_name.equals("cm.company"))
			return ""+m_centralModelingCompany;
		if (a_name.equals("company"))
			return ""+m_company;
		if (a_name.equals("version"))
			return m_versionId;
		if (a_name.equals("model"))
			return m_modelId;
		if (a_name.equals("optimization.phase"))
			return m_phaseId;
		
		return "";
	}
    
    /**
     * Builds one empty XML element whose four attributes hold the given values, each null written
     * as an empty attribute. Example: company 100, version 2, model M1 and phase null give
     * <dataset company="100" version="2" model="M1" optimization.phase=""></dataset>.
     */
    private String createDataset(String company, String version, String model, String optPhase){
        StringBuffer dataset = new StringBuffer();
        
        dataset.append("<dataset company=\"");
        if(company != null) dataset.append(company);
        dataset.append("\"");
        dataset.append(" version=\"");
        if(version != null) dataset.append(version);
        dataset.append("\"");
        dataset.append(" model=\"");
        if(model != null) dataset.append(model);
        dataset.append("\"");
        dataset.append(" optimization.phase=\"");
        if(optPhase != null) dataset.append(optPhase);
        dataset.append("\"");

        dataset.append("></dataset>");
        
        return dataset.toString();
    }
    
	/**
	 * Adds the DEM arguments to each outgoing request. The main and show.excluded flags become the
	 * text true only when the stored setting is exactly 1, so a missing setting sends false. The
	 * dataset comes from the pending selection when one exists, otherwise from the stored settings
	 * when the ERP backend is hidden; with the ERP backend visible and nothing pending, no dataset
	 * argument is added.
	 */
	protected void setExtraArgsOnRequest(Request a_request)
	{  
        String dataset;
		UserContext uc = UserContext.getInstance(m_framework.getCommLib());

        //@todo: Create an UserSettings object?
		a_request.setArg("main",""+("1".equals( uc.getWUCValue("erp","demsettings","options","main"))));
		a_request.setArg("show.excluded",""+("1".equals( uc.getWUCValue("erp","demsettings","options","show.excluded"))));

		if(m_companyToBeSetOnRequest!=null)
		{
			dataset = createDataset(m_companyToBeSetOnRequest, m_versionToBeSetOnRequest, m_modelToBeSetOnRequest, m_optimizationPhaseToBeSetOnRequest );
			a_request.setArg("dataset", dataset);
			// Only model and version are cleared here; the company stays pending, so later
			// requests keep sending it, with model and version as empty attributes, until init or
			// init2 clears it.
			m_modelToBeSetOnRequest=null;
			m_versionToBeSetOnRequest=null;
		}
		else 
		{
            com.calravio.erp.client.Backend erpBackend = (com.calravio.erp.client.Backend)m_framework.getBackend("erp");
			if (erpBackend.isHidden()) 
			{
				String comp = uc.getWUCValue("erp","demsettings","dataset","company");
				// With no stored company, the login wizard is shown so the user can pick one, and
				// the exception below ends this method before any dataset argument is set.
				if (comp ==null)
				{
					Login login = new Login(m_framework);
					login.show("wizard.next.erp.1", "UserSettingsServlet", "webtop", false);
					// Callback handed to the modal dialog. It reads the wizard choice: demcompany
					// names the company, and the argument named models followed by that number,
					// e.g. models100, holds version, model and an optional phase separated by
					// commas.
					Runnable r =  new Runnable()
					{
						public void run ()
						{
							Request req = login.getRequest("","","");
							String demCompany = req.getArg("demcompany");
							String model = req.getArg("models"+demCompany);
							// With no company or no model chosen, the same dialog is shown again
							// with this runnable, so the wizard repeats for as long as nothing is
							// chosen.
							if (demCompany==null||model==null)
							{
								//nothing selected, show the dialog again
								ModalDialog.showModalDialog(m_framework,login,"",this,null,false,false);
							}
							else
							{
								// From here on setGeneralDEMData stores each user node's dataset
								// in the user settings, which is how the choice is kept for later
								// requests.
								m_storeCompanyInWuc = true;
                	    		Backend demBackend = (Backend)m_framework.getBackend("dem");
								// Example: "3,MAIN,1" gives version 3, model MAIN and phase 1,
								// while "3,MAIN" leaves the phase null. A value with fewer than
								// two parts throws ArrayIndexOutOfBoundsException.
								String[] values = model.split(",");
								String version = values[0]; 
								String modelId = values[1]; 
								String optimizationPhase = values.length>2?values[2]:null;
								// The tree is reloaded for the chosen dataset only when the DEM
								// backend is visible.
								if(!demBackend.isHidden())
								{
									demBackend.refreshTree(demCompany,modelId,version,optimizationPhase);
								}
							}
						}
					};
					ModalDialog.showModalDialog(m_framework,login,"",r,null,false,false);
					// Thrown after the dialog is shown, so the caller does not continue building
					// this request; the user's choice arrives later through the runnable.
					throw new  RuntimeException("DEM company not given...");
				}
				
                // The stored settings supply no phase here, so the optimization.phase attribute is
                // sent empty.
                dataset = createDataset(uc.getWUCValue("erp","demsettings","dataset","company"),
                        uc.getWUCValue("erp","demsettings","dataset","version"),
                        uc.getWUCValue("erp","demsettings","dataset","model"),
                        null);
                
                a_request.setArg("dataset", dataset); 
            }
        }
	}
	
	/**
	 * Decides whether root loading must wait for a company switch. When DEM must follow the ERP
	 * company, no selection is pending and the ERP company number differs from the stored DEM
	 * company, a re-selection of the current ERP company is queued on the response thread, and
	 * true tells the caller to skip loading. A missing stored company also counts as different,
	 * because equals(null) is false.
	 */
	private boolean init1()
	{
        com.calravio.erp.client.Backend erpBackend = (com.calravio.erp.client.Backend)m_framework.getBackend("erp");
		Backend demBackend = (Backend)m_framework.getBackend("dem");
		UserContext uc = UserContext.getInstance(m_framework.getCommLib());
		//reset the current company when the stored DEM company differs from the ERP company
		if (demBackend.demCompanyShouldBeSameAsErpCompany() && m_companyToBeSetOnRequest==null&&
				!erpBackend.getCurrentCompany().getNr().equals(uc.getWUCValue("erp","demsettings","dataset","company")))
		{
			Runnable r = new Runnable()
			{
				public void run()
				{
					// Integer.parseInt throws NumberFormatException if the ERP company number is
					// not numeric.
					erpBackend.setCurrentCompanyByNumber(Integer.parseInt( erpBackend.getCurrentCompany().getNr()),erpBackend.getCurrentCompany().getDesc());
				}
			};
			m_framework.getCommLib().getResponseHandleThread().addRunnable(r);
			return true;
		}

		return false;
	}
	
	/**
	 * Finishes root loading. It clears the pending selection, so later requests fall back to the
	 * stored settings, and it sets the change-company command in both branches. With no roots, the
	 * DEM company banner is blanked and the empty result is returned. Otherwise the result is the
	 * child nodes of the first root, fetched from the backend when that root has no children
	 * loaded yet.
	 */
	private TreeNode[] init2(Tree a_tree,TreeNode[] a_rootNodes)
	{
        com.calravio.erp.client.Backend erpBackend = (com.calravio.erp.client.Backend)m_framework.getBackend("erp");
        Backend demBackend = (Backend)m_framework.getBackend("dem");
        
		TreeNode[] result = a_rootNodes;
		m_companyToBeSetOnRequest = null;
		
		if (result==null||result.length == 0)
		{
			erpBackend.showDEMCompany("");
			erpBackend.setChangeCompanyCommand();
		}
		else
		{
			TreeNode[] childNodes = null;
			if(result[0].getChildren()==null)
				childNodes = getChildNodes(result[0],a_tree);
			erpBackend.setChangeCompanyCommand();
			return childNodes;
		}
		
		return result;
	}
    
	/**
	 * Entry point for loading the tree top. The tree is registered first because init2 may fetch
	 * children through it, and an empty array is returned while a company switch queued by init1
	 * is pending.
	 */
	public TreeNode[] getRootNodes(Tree a_tree) 
	{
		setTree(a_tree);
		
		if (init1()) return new TreeNode[0];
		
		TreeNode[] result = super.getRootNodes(a_tree);
		result = init2(a_tree,result);
		return result;
	}
    
	/**
	 * Besides the base registration, this tells the tree to use the id attribute in node ids when
	 * applying a navigation path; a null tree is registered without that step.
	 */
	public void setTree(Tree a_tree) 
	{
		super.setTree(a_tree);

		if (a_tree != null)
		{
			a_tree.useIdAttributeInNodeIdWhenApplyingNavigationPath();
		}
	}

	/**
	 * Each child element of the response becomes a TreeNode through createDEMNodeInfo and
	 * convertNodeToTreeNode, appended in document order. A user node also updates this provider's
	 * dataset keys along the way.
	 */
	public void extractNodesFromXML(Vector a_children, XMLElement xmlDoc) 
	{
		Enumeration nodes = xmlDoc.enumerateChildren();
		
		while (nodes.hasMoreElements())
		{
			XMLElement node = (XMLElement)nodes.nextElement();
			
			//@todo: Reuse the old xmlelement? Perhaps with rootnodes?
            a_children.addElement(convertNodeToTreeNode(createDEMNodeInfo(node, xmlDoc)));
		}

	}

    /**
     * Extends the base node info with seven DEM fields read from the node's child elements.
     * convertNodeToTreeNode reads showProcessChanged and lastModifiedDate, and setGeneralDEMData
     * reads the company, version, model and phase keys.
     */
    private AbstractNodeProvider.NodeInfo createDEMNodeInfo(XMLElement a_node, XMLElement xmlDoc)
	{
		AbstractNodeProvider.NodeInfo demNodeInfo =  new NodeInfo(a_node, xmlDoc);
		
		demNodeInfo.put("showProcessChanged", XMLElement.findElement(a_node,"showProcessChanged").getContent());
		demNodeInfo.put("lastModifiedDate", XMLElement.findElement(a_node,"lastModifiedDate").getContent());
		demNodeInfo.put("company",    XMLElement.findElement(a_node,"company").getContent());
		demNodeInfo.put("cm.company", XMLElement.findElement(a_node,"cm.company").getContent());
		demNodeInfo.put("versionid",   XMLElement.findElement(a_node,"versionid").getContent());
		demNodeInfo.put("modelid",     XMLElement.findElement(a_node,"modelid").getContent());
		demNodeInfo.put("phaseid",     XMLElement.findElement(a_node,"phaseid").getContent());
		
		return demNodeInfo;
	}
	
	
	public String getUserId()
	{
		return m_userId;
	}

	public String getUserLabel()
	{
		return m_userLabel;
	}
	
	/**
	 * Takes the dataset keys and the label from a user node and publishes them. Company numbers
	 * are parsed with Integer.parseInt, so non-numeric text throws NumberFormatException. With the
	 * ERP backend hidden and a wizard choice made, the whole dataset is stored and saved.
	 * Otherwise, if no company is stored yet, the current ERP company number and description are
	 * set without a save call. Finally the company banner and the DEM title are refreshed.
	 */
	public void setGeneralDEMData(Framework a_fw, AbstractNodeProvider.NodeInfo a_nodeInfo)
	{
        com.calravio.erp.client.Backend erpBackend = (com.calravio.erp.client.Backend)a_fw.getBackend("erp");
		UserContext uc = UserContext.getInstance(a_fw.getCommLib());

		m_centralModelingCompany = Integer.parseInt( a_nodeInfo.get("cm.company") );
		m_company = Integer.parseInt( a_nodeInfo.get("company"));
		m_versionId = a_nodeInfo.get("versionid");
		m_modelId   = a_nodeInfo.get("modelid");
		m_phaseId   = a_nodeInfo.get("phaseid");
		m_userLabel  = a_nodeInfo.get("label");		
		
		if (erpBackend.isHidden()&& m_storeCompanyInWuc)
		{
			uc.setWUCValue("erp","demsettings","dataset","cm.company",""+m_centralModelingCompany);
			uc.setWUCValue("erp","demsettings","dataset","company",""+m_company);
			uc.setWUCValue("erp","demsettings","dataset","companyDesc","");
			uc.setWUCValue("erp","demsettings","dataset","version",m_versionId);
			uc.setWUCValue("erp","demsettings","dataset","model",m_modelId);
			uc.setWUCValue("erp","demsettings","dataset","optimization.phase",m_phaseId);
			uc.save();
		}
		else if (uc.getWUCValue("erp","demsettings","dataset","company")==null)
		{
			//no DEM information, use active company
			uc.setWUCValue("erp","demsettings","dataset","company", erpBackend.getCurrentCompany().getNr());
			uc.setWUCValue("erp","demsettings","dataset","companyDesc", erpBackend.getCurrentCompany().getDesc());
		}
		
		// Banner example: company 100, model " M1 ", version "2" and user label admin give "100,
		// M1 (2), " followed by the user resource text and ": admin".
		String userString = a_fw.getResource("WT_ABOUT.user") + ": " + getUserLabel();
		erpBackend.showDEMCompany(""+m_company+", "+
		                          m_modelId.trim()+
		                          " ("+m_versionId.trim()+")"+", "+
								  userString);
		
		Backend demBackend = (Backend)a_fw.getBackend("dem");
		demBackend.refreshTitle();
	}

	/**
	 * Company number from the last user node, -1 before one has been seen; doAction sends it as
	 * the company argument for application nodes.
	 */
	public int getWucCompany()
	{
		return m_company;
	}
	
	public int getCentralModelingCompany()
	{
		return m_centralModelingCompany;
	}
	
	public String getVersionId()
	{
		return m_versionId;
	}
	
	public String getModelId()
	{
		return m_modelId;
	}

	public String getPhaseId()
	{
		return m_phaseId;
	}
	
	/**
	 * Turns a backend node id into a short id by trying, in order, the id attribute, the url
	 * attribute and the help codes. The first non-empty result wins, and when all three are empty
	 * the input is returned unchanged.
	 */
	public static String getIdFromBackendID(String a_backendNodeId)
	{
		String id = getIdFromNodeId(a_backendNodeId);
		
		if(id.equals(""))
		{
			id = getURLIdFromNodeID(a_backendNodeId);
			if(id.equals(""))
			{
				id=getHelpIdFromNodeId(a_backendNodeId);			
			}
		}
			
		if (id.equals("")) return a_backendNodeId;
			
		return id;
	}


	//@todo: cache
	public static String getIdFromNodeId(String a_nodeId)
	{
		// Scans word by word: the text after the first space is checked for a leading id=, and if
		// it is not there the method recurses on that remainder. A node id with no space, or one
		// ending in a space, yields the empty string.
		int index_left  = a_nodeId.indexOf(' ')+1;
	    if (index_left > 0 && index_left < a_nodeId.length())
	    {
			String remainder = a_nodeId.substring(index_left, a_nodeId.length()); 
			if (remainder.startsWith("id="))
			{
				// Example: x type="a" id="42"> recurses once to id="42">; the next quote after
				// index 4 is at 6, so substring(4, 6) gives 42. Index 4 skips the opening quote.
				int index_right = remainder.indexOf('"', 4);
				// A value with no closing quote runs to the end of the string.
				if (index_right == -1) index_right = remainder.length();
				String result = remainder.substring(4, index_right);
				result = result.trim();
				return result;
			}
			return getIdFromNodeId(remainder);
	    }
		return "";
		
	}	

	/**
	 * Takes the text from just after the first url= up to the next double quote after the opening
	 * one, then removes all double quotes. Example: a url="page1" b gives page1. Without url=, the
	 * result is the empty string.
	 */
	public static String getURLIdFromNodeID(String a_nodeId) 
	{
		String url = "";
		// find the beginning of the line
		int start = a_nodeId.indexOf("url=");
		if (start != -1)
		{
			// find the end of the url
			int end = a_nodeId.indexOf("\"", start+5);
			if (end == -1) end = a_nodeId.length();
			// create a string of only the url
			url = a_nodeId.substring(start + 4, end);
		}
		// strip out redundant quotes
		url = StringUtil.replace(url, "\"","");
		return url;
	}

	/**
	 * Collects help codes from the last occurrences of text.code, model.text.code and ao.document,
	 * joined with spaces. Each value starts two characters after its key, skipping the = and the
	 * opening quote, and ends before the next double quote. Example: text.code="A1" gives "A1 ",
	 * with the trailing space kept. bp_repos_help and bp_model_help are read only when none of the
	 * first three matched. A key with no closing quote after it makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	public static String getHelpIdFromNodeId(String a_nodeId)
	{
		String id = "";
		int start;
		int end;
		// find the beginning of the line
		start = a_nodeId.lastIndexOf("text.code");
		if (start != -1)
		{
			// find the end of the id
			end = a_nodeId.indexOf("\"", start+11);
			// create a string of only the id
			id = id + a_nodeId.substring(start+11, end) + " ";
		}
		start = a_nodeId.lastIndexOf("model.text.code");
		if (start != -1)
		{
			// find the end of the id
			end = a_nodeId.indexOf("\"", start+17);
			// create a string of only the id
			id = id + a_nodeId.substring(start+17, end) + " ";
		}
		start = a_nodeId.lastIndexOf("ao.document");
		if (start != -1)
		{
			// find the end of the id
			end = a_nodeId.indexOf("\"", start+13);
			// create a string of only the id
			id = id + a_nodeId.substring(start+13, end);
		}
		if (id.equals(""))
		{
			start = a_nodeId.lastIndexOf("bp_repos_help");
			if (start != -1)
			{
				// find the end of the id
				end = a_nodeId.indexOf("\"", start+15);
				// create a string of only the id
				id = id + a_nodeId.substring(start+15, end) + " ";
			}
			start = a_nodeId.lastIndexOf("bp_model_help");
			if (start != -1)
			{
				// find the end of the id
				end = a_nodeId.indexOf("\"", start+15);
				// create a string of only the id
				id = id + a_nodeId.substring(start+15, end);
			}
		}
		return id;
	}	

	protected String getBackend()
	{
		return "dem";
	}
    

	//converts a node to a treenode
	protected TreeNode convertNodeToTreeNode(AbstractNodeProvider.NodeInfo a_nodeInfo)
	{
		// A user node first updates the provider's dataset keys and banner, then becomes a tree
		// node. isFolder equal to "false" marks a leaf, and the change marker is set only when
		// showProcessChanged is exactly "true".
		if(a_nodeInfo.get("type").equals("user"))
			setGeneralDEMData(m_framework, a_nodeInfo);
		
		return createTreeNode(null,
                              a_nodeInfo.get("id"),
                              a_nodeInfo.get("label"),
                              a_nodeInfo.get("description"),
                              a_nodeInfo.get("isFolder").equals("false"),
                              a_nodeInfo.get("icon"),
                              a_nodeInfo.get("action"),
                              a_nodeInfo.get("actionBackend"),
                              a_nodeInfo.get("type"),
                              a_nodeInfo.get("argument"),
                              a_nodeInfo.get("showProcessChanged").equals("true"),
                              a_nodeInfo.get("lastModifiedDate"));
	}
    
	/**
	 * Main node factory that the other overloads call. A null tree means the provider's current
	 * tree. User and role nodes lose their icon, and a user node also records its short id as the
	 * user id. The backend node id is passed both as the node id and as the backend id.
	 */
	public TreeNode createTreeNode(Tree a_tree,
                                   String a_backendNodeId, 
                                   String a_label, 
                                   String a_description,
                                   boolean a_isLeaf,
								   String a_icon, 
                                   String a_info1, 
                                   String a_info2, 
                                   String a_type, 
                                   String a_argument,
                                   boolean a_showProcessChanged, 
                                   String a_lastModifiedDate) 
	{
		Tree tree = a_tree == null ? getTree() : a_tree;
        String id = a_backendNodeId;

        if("user".equals(a_type))
        {
            this.m_userId = getIdFromBackendID(id);
            a_icon = null;
        }
        else if ("role".equals(a_type))
        {
            //empty icon for roles
            a_icon = null;
        }
        
        return new DEMTreeNode(tree, 
                id, a_label, a_description, a_isLeaf, 
                a_icon, a_info1, a_info2, a_type, 
                a_argument, a_showProcessChanged, a_lastModifiedDate, a_backendNodeId);
	}


	/**
	 * Overload without change marker or modification time: it passes false and an empty date,
	 * which DEMTreeNode turns into 0.
	 */
	public TreeNode createTreeNode(Tree a_tree,
								   String a_backendNodeId, 
								   String a_label, 
								   String a_description,
								   boolean a_isLeaf,
								   String a_icon, 
								   String a_info1, 
								   String a_info2, 
								   String a_type, 
								   String a_argument)
	{	
		return createTreeNode(a_tree,a_backendNodeId,a_label,a_description,a_isLeaf,a_icon,a_info1,a_info2,a_type,a_argument,false,"");
	}
	
	/**
	 * Overload that uses the provider's current tree.
	 */
	public TreeNode createTreeNode(String a_backendNodeId, 
								   String a_label, 
								   String a_description,
								   boolean a_isLeaf,
								   String a_icon, 
								   String a_info1, 
								   String a_info2, 
								   String a_type, 
								   String a_argument)
	{
		return createTreeNode(null,a_backendNodeId,a_label,a_description,a_isLeaf,a_icon,a_info1,a_info2,a_type,a_argument);
	}
	
	/**
	 * Fetches a node's children from the backend by its backend id, and may put an extra leaf with
	 * node id 0000 in front of them that repeats the parent's label, action, argument,
	 * modification time and backend id. A process parent gets a processflow leaf, and its own info
	 * is then reset through setInfo. In the common UI, any other parent with an action gets a copy
	 * of itself. The parent must be a DEMTreeNode, or the cast throws ClassCastException.
	 */
	public TreeNode[] getChildNodes(TreeNode a_parentNode, Tree a_tree)
	{
		setTree(a_tree);

		Vector<TreeNode> children = getTreeNodes(((DEMTreeNode)a_parentNode).getBackendId());
		
		//if this is a process node, add a Flow Process action as first node
		if (a_parentNode.getType().equals("process"))
		{
			DEMTreeNode parent = (DEMTreeNode)a_parentNode;
			DEMTreeNode processFlowNode = new DEMTreeNode(a_tree,"0000", parent.getLabel(),parent.getLabel(),
														true, "processflow",parent.getAction(),"dem","processflow",
														parent.getArgument(),false,""+parent.getLastModified(),parent.getBackendId());
			
			children.insertElementAt(processFlowNode,0);
			a_parentNode.setInfo("","dem");
		}
		//in common UI a parent with an action gets one more entry, namely the parent itself
		else if (m_framework.getWebtop().inCommonUI() &&  a_parentNode.hasAction())
		{
			DEMTreeNode parent = (DEMTreeNode)a_parentNode;
			DEMTreeNode extraNode = new DEMTreeNode(a_tree,"0000", parent.getLabel(),parent.getLabel(),
														true, parent.getIcon(),parent.getAction(),"dem",parent.getType(),
														parent.getArgument(),false,""+parent.getLastModified(),parent.getBackendId());
			
			children.insertElementAt(extraNode,0);
		}
		
		TreeNode[] nodes = new TreeNode[children.size()];
		
		children.copyInto(nodes);
		
		return nodes;
	}

    /**
     * Rebuilds a node from saved tree XML, reading type, lastModified and backendId from its child
     * elements; lastModified and backendId are the values writeNodeData writes. The change marker
     * is false, and an empty lastModified becomes 0.
     */
    protected TreeNode createTreeNode(Tree a_tree, 
                                      String a_nodeId, 
                                      String a_label, 
                                      String a_description,
                                      boolean a_leaf, 
                                      String a_icon, 
                                      String a_action, 
                                      String a_backend,
                                      boolean a_isClickable, 
                                      XMLElement a_element)
    {
        String type = a_element.getElement("type").getContent();
        String lastModified = a_element.getElement("lastModified").getContent();
        String backendId = a_element.getElement("backendId").getContent();
        
        return new DEMTreeNode(a_tree,
                               a_nodeId,
                               a_label,
                               a_description,
                               a_leaf,
                               a_icon,
                               a_action,
                               a_backend,
                               type,
                               //@todo: argument could be named too
                               null,
                               false,
                               lastModified,
                               backendId);
    }
    
	/**
	 * After a tree is restored from saved XML, this runs the same company check as getRootNodes.
	 * When no switch is pending, the roots are reloaded and init2 runs on the restored root's
	 * children, which also clears the pending selection.
	 */
	protected void loadedFromXml(Tree a_tree) 
	{
		if (!init1())
		{
		    super.getRootNodes(a_tree);
			init2(a_tree,a_tree.getRootNode().getChildren());
		}
	}
    
    //all nodes are saved
    protected boolean nodeToBeSaved(TreeNode node)
    {
        return true;
    }

    //Appends the DEM specific node data
	public void writeNodeData(TreeNode treeNode, Writer writer) throws IOException
	{
		// The root gets only the base data. Every other node also writes its modification time,
		// backend id and print mode; a node that is not a DEMTreeNode gets only the base data, and
		// the cast error is printed.
		super.writeNodeData(treeNode, writer);
		if ( ! treeNode.equals(getTree().getRootNode())){
			try {
				DEMTreeNode demTreeNode = (DEMTreeNode) treeNode;
			
				writeXMLElement("lastModified", demTreeNode.m_lastModified, writer);
				writeXMLElement("backendId", demTreeNode.m_backendId, writer);
                writeXMLElement("printMode", demTreeNode.m_printMode, writer);
			} catch (ClassCastException e){
				e.printStackTrace();
			}
		}
	}   
    
	/**
	 * Tree node that keeps a backend id and a modification time alongside the base node data and
	 * carries out the DEM actions. As an inner class, it reads the enclosing provider's framework
	 * and company.
	 */
	public class DEMTreeNode extends TreeNode 
	{
		/**
		 * Parsed from the date text as a long; 0 when that text is null or empty.
		 */
		private long m_lastModified;
		private String m_backendId;
        /**
         * Sent to a newly started process flow form as printAfterCreation, and saved with the
         * node.
         */
        private boolean m_printMode = false;

        public DEMTreeNode(Tree a_tree, 
                           String a_nodeId, 
                           String a_label, 
                           String a_description,
                           boolean a_leaf, 
                           String a_icon, 
                           String a_action, 
                           String a_actionBackend, 
                           String a_type, 
                           String a_argument,
                           boolean a_showProcessChanged, 
                           String a_lastModifiedDate, 
                           String a_backendNodeId)
		{
			// A processflow node shows the localized process flow text instead of the label it was
			// given; every node is created clickable.
			super(a_tree, 
                  a_nodeId, 
                  a_type.equalsIgnoreCase("processflow") ? m_framework.getResource("DEM_PROCESSFLOW") : a_label, 
                  a_description, 
                  a_leaf, 
                  a_icon, 
                  a_action, 
                  a_actionBackend, 
                  true, //clickable
                  a_type,
                  a_argument,
                  a_showProcessChanged);
			
			m_backendId = a_backendNodeId;
			// A non-numeric date throws NumberFormatException.
			m_lastModified = a_lastModifiedDate!=null && a_lastModifiedDate.length()>0 ?  Long.parseLong(a_lastModifiedDate)  : 0;
		}

		//Action on double-click
		public void onAction()
		{
            //run the action privileged
			AccessController.doPrivileged(new PrivilegedAction<Object>() 
			{
				public Object run() 
				{
					// doAction runs inside doPrivileged, so starting local programs and opening
					// forms are checked against this code's own permissions rather than those of
					// its callers.
					doAction();
					return null;
				}
			});
		}
        
        /**
         * Gathers the parameters shared by all node types: the docking options, the argument when
         * non-empty, the navigation path and the type. It then dispatches on the type; types not
         * matched below do nothing.
         */
        private void doAction()
		{

			Framework frameWork = DEMNodeProvider.this.m_framework;
			Hashtable nameValues = new Hashtable();			
			if (m_params != null)
			{
				if (m_params.containsKey("dockingManager"))
					nameValues.put("dockingManager",m_params.get("dockingManager"));
				if (m_params.containsKey("floating"))
					nameValues.put("floating",m_params.get("floating"));
			}
			String argument = getArgument();
			
			if (argument!=null &&argument.length()>0)
			{
				nameValues.put("demArgument", argument);
			}
			String type = getType();
			
			nameValues.put("treepath", getNavigationPath());
			nameValues.put("actiontype",type);
			
			//Check the component type and apply the correct action
			if (type.equals("application") || type.equals("app_by_support_app")) 
			{
				nameValues.put("originalbackend", "dem");
                nameValues.put("activityname", this.getLabel());
				nameValues.put("company", String.valueOf(getWucCompany()));
				// clse 1 runs a program on this machine, and clse 2 shows that server programs
				// cannot be started here. Otherwise the node's action is started through the ERP
				// backend, and an error is shown when there is no action.
				if(m_backendId.indexOf("component.clse=\"1\"")!= -1){
				//execute locally
					XMLElement app = new XMLElement();
					// The backend id is parsed as an XML element to read the command and its
					// optional argument, which are joined with one space.
					app.parseString(m_backendId);
				
					String arg = app.getStringAttribute("component.argu");
					if(arg!=null)
						arg = " " + arg;
					else
						arg= "";
				
					int exitVale = AppStarter.startLocalApplication(DEMNodeProvider.this.m_framework, 
                                                                    app.getStringAttribute("component.exec") + arg, 
                                                                    false, 
                                                                    null, 
                                                                    null);
				//if running on UNIX platforms and the app was not started
	        	//show message showing name of app and path
				
					if(SystemUtil.isUnixOS() && exitVale != 0){
						// Only on UNIX is a non-zero start result reported, with a message naming
						// the command.
						ModalDialog.showMessage(frameWork,
						        				frameWork.getResource("WT_APPSTART.starterror")+ app.getStringAttribute("component.exec"),
							    				frameWork.getResource("WT_APPSTART.errortitle"),
          						    			"error.gif", null );
						return;
					}
				
				}else if(m_backendId.indexOf("component.clse=\"2\"")!= -1){
					//SERVER EXECUTE CLSE="2"
					String msg = frameWork.getResource("DEM_CANNOT_START_SERVER_APP");
					ModalDialog.showError(DEMNodeProvider.this.m_framework, msg, "", null);
				}else if (!getAction().equals("")){
					DEMNodeProvider.this.m_framework.startApplication("erp", getAction(), nameValues);
				}else{
					String title = frameWork.getResource("DEM_CANNOT_LAUNCH_SESSION");
					String msg = frameWork.getResource("DEM_SESSION_NOT_DEFINED");
					ModalDialog.showError(DEMNodeProvider.this.m_framework, msg, title, null);
				}
			}else if (type.equals("demhelp") )
			{
				nameValues.put("frombackend", "dem");
				nameValues.put("originalbackend", "dem");
				nameValues.put("no_sharepoint_please", "yes");
                
				// Help nodes are started in the eboks backend with the node's action and are
				// marked as coming from dem.
				frameWork.startApplication("eboks", getAction(),nameValues,true,null);
			}else if(type.equals("url") || type.equals("file_based")) {
				//url and file based nodes are opened as url
				String theUrl = getAction();
    		    // The node's action is the address that is opened.
    		    PVForm.startUrl(DEMNodeProvider.this.m_framework, theUrl);
			}else if(type.equals("processflow") || (DEMNodeProvider.this.m_framework.getWebtop().inCommonUI() && type.equals("process"))){
			//if using common UI, run a process flow

				Backend demBackend = (Backend)frameWork.getBackend("dem");
				// A form already open for this action is reused: once it has been selected, it
				// gets the sibling id list and moves to its first entry, and if selecting it fails
				// nothing else happens. Without an open form, a new dem application is started
				// with the id list and the full dataset.
				PVForm form = (PVForm)demBackend.checkFormAlreadyOpen(getAction());
				
				if(form != null)
				{
					if (demBackend.selectForm(form))
					{
						String idList = createIdList();
						
						//set id list on form
						form.setIdList(idList);
				 
						form.setViewerIdList(idList);
						//make the first applet active 
						form.first();	
					}
				}
				else
				{
					String idList = createIdList();
					nameValues.put("idlist", idList);
				
					nameValues.put("processid",getArgument());
					nameValues.put("title",getDescription());
					nameValues.put("demkey",getAction());
					nameValues.put("companynr", demBackend.getDatasetInfoFromWUC("company"));
					nameValues.put("companydesc", demBackend.getDatasetInfoFromWUC("companydesc"));
					nameValues.put("versionid", demBackend.getDatasetInfoFromWUC("version"));
					nameValues.put("versiondesc", demBackend.getDatasetInfoFromWUC("versiondesc"));
					nameValues.put("modelid",   demBackend.getDatasetInfoFromWUC("model"));
					nameValues.put("modeldesc", demBackend.getDatasetInfoFromWUC("modeldesc"));
					nameValues.put("phaseid",   demBackend.getDatasetInfoFromWUC("optimization.phase"));
					nameValues.put("phasedesc", demBackend.getDatasetInfoFromWUC("phasedesc"));
					nameValues.put("language",  demBackend.getDatasetInfoFromWUC("language"));
					nameValues.put("main",      demBackend.getDatasetInfoFromWUC("main"));
					nameValues.put("printAfterCreation", m_printMode ? "true" : "false");
					nameValues.put("treeNode", this);

					frameWork.startApplication("dem", getAction(),nameValues);
				}
			}
		}

		// now compute chosen id list
		private String createIdList() 
		{
			// Joins the short ids of all children of this node's parent, in child order and each
			// followed by a semicolon, skipping processflow, support_app, demhelp and url nodes.
			// Example: a processflow leaf followed by nodes whose ids hold id="7" and id="9" gives
			// "7;9;".
			String idList ="";
			String curId="";

			TreeNode p = getParentNode();

			//loop through and get all ids for flowlist
			for(int i=0; i<p.getChildCount();i++)
			{
				TreeNode node =  (TreeNode) p.getChildAt(i);
                
				if (node.getType().equals("processflow") ||
						node.getType().equals("support_app") ||
						node.getType().equals("demhelp") ||
						node.getType().equals("url"))
				{
					continue;
				}
				curId = getIdFromNodeId(node.getNodeId());
				idList += curId + ";";
			}
			return idList;
		}

   
		/**
		 * Adds the roles and properties entries after the default menu items. Both are always
		 * added, but are enabled only for some types, compared ignoring case: roles for manual,
		 * application, file_based, process and processflow, and properties for those types plus
		 * role.
		 */
		public void createSpecificPartOfPopupMenuAfterDefault(JPopupMenu a_menu)
		{
			
			JMenuItem item = new JMenuItem();
			
			item.setText(m_framework.getResource("WT_NPPOP_ROLES.text"));
			item.setToolTipText(m_framework.getResource("WT_NPPOP_ROLES.description"));
			item.addActionListener(new Command(this,"onShowRoles"));
			if(!getType().equalsIgnoreCase("manual") &&
				!getType().equalsIgnoreCase("application") &&
				!getType().equalsIgnoreCase("file_based") &&
				!getType().equalsIgnoreCase("process") &&
				!getType().equalsIgnoreCase("processflow"))
			{
				item.setEnabled(false);
			}

			a_menu.add(item);			

			item = new JMenuItem();
			
			item.setText(m_framework.getResource("WT_NPPOP_PROPERTIES.text"));
			item.setToolTipText(m_framework.getResource("WT_NPPOP_PROPERTIES.description"));
			item.addActionListener(new Command(this,"onShowProperties"));
			if(!getType().equalsIgnoreCase("manual") &&
				!getType().equalsIgnoreCase("application") &&
				!getType().equalsIgnoreCase("file_based") &&
				!getType().equalsIgnoreCase("role") &&
				!getType().equalsIgnoreCase("process") &&
				!getType().equalsIgnoreCase("processflow"))
			{
				item.setEnabled(false);
			}
			a_menu.add(item);			
		}
		
		/**
		 * Shows the roles for this node's backend id and description, run inside doPrivileged in
		 * the same way as onAction.
		 */
		public void onShowRoles()
		{
            //run privileged
			AccessController.doPrivileged(new PrivilegedAction<Object>() 
			{
				public Object run() 
				{ 
					Backend demBackend = (Backend)m_framework.getBackend("dem");
					demBackend.showRoles(getBackendId(), getDescription());
                    return null;
				}
			});
		}

		public void onShowProperties()
		{
            //run privileged
			AccessController.doPrivileged(new PrivilegedAction<Object>() 
			{
				public Object run() 
				{ 
					Backend demBackend = (Backend)m_framework.getBackend("dem");
					demBackend.showProperties(getBackendId(), getDescription());
					return null;
				}
			});			
		}

		public String getBackendId()
		{
			return m_backendId;
		}
		
		public long getLastModified()
		{
			return m_lastModified;
		}
		
		/**
		 * A processflow entry uses its description, which getChildNodes sets to the parent's
		 * label, because its own label is replaced by the localized process flow text; other nodes
		 * use their label.
		 */
		public String getShortcutDescription()
		{
			//special handling of processflow entry
			return ShortcutItem.createShortcutDescription(
					(getType().equalsIgnoreCase("processflow"))?getDescription():getLabel(),
					"dem",
					getNavigationPath(),
					getAction(),
					getType());
		}

		public String getSearchId()
		{
			return getAction();
		}
		
		
		/**
		 * Short id parsed from the node id; empty when no id attribute follows a space.
		 */
		public String getAlternativeNodeId()
		{
			return getIdFromNodeId(getNodeId());
		}
		
	}
}
