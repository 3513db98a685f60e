/*
 * A tab form that shows one process diagram in a scrollable ViewerPanel and offers print, zoom,
 * fit, locate and back/forward commands for it. The constructor reads the process data from the
 * passed table and the DEM node provider and creates every command disabled.
 * initializeInResponseHandleThread then loads the diagram into the viewer, initializeInAWTThread
 * builds the scroll pane and button bar, and formCreated enables the main commands. Navigation
 * helpers rebuild tree paths and go through the framework's "dem" navigation. Scroll positions are
 * kept per diagram key through storeScrollPositions and applyScrollPositions.
 */
package com.calravio.dem.client;

import com.calravio.erp.client.WBTabCommandsWidget;
import com.calravio.laf.InforLookAndFeel;
import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.FormCommand;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.IMenuToolBarHandler;
import com.calravio.webtop.client.InternalMenuToolBarHandler;
import com.calravio.webtop.client.NavigationPathCallback;
import com.calravio.webtop.client.TreeNode;
import com.calravio.webtop.client.communication.Tracer;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.trusted.AppStarter;
import com.calravio.webtop.client.utils.BrowserLauncher;
import com.calravio.webtop.client.utils.ComponentPrinter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.util.Hashtable;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Each command is bound to this form by the name of one of its public methods, such as "print" or
 * "zoomin", so renaming one of those methods means changing its string in the constructor too.
 */
public class PVForm extends AbstractFormWidget
{

	/**
	 * One shared entry that getToolBar places twice, once before the zoom group and once before
	 * back/forward.
	 */
	protected static final FormCommand s_separatorCommand = new FormCommand();
	
	/**
	 *  Driver for process viewer drawing.
	 */
	private ViewerPanel m_viewer;

	/**
	 *  Scroll pane which contains the viewer panel.
	 */
	private JScrollPane m_scrollpane;
	
	/**
	 * Created only when the look and feel is not InforLookAndFeel and stays null otherwise; under
	 * Infor the commands reach the user through getToolBar instead.
	 */
	private WBTabCommandsWidget m_wbTabCommandsWidget;
	private Command m_printCommand;
	private Command m_zoomInCommand;
	private Command m_zoomOutCommand;
	private Command m_actualSizeCommand;
	private Command m_fitToWindowCommand;
	private Command m_locateCommand;
	private Command m_backCommand;
	private Command	m_forwardCommand;

	/**
	 * The key of the process as it came from the backend.
	 */
	private String m_demkey;
	
	/**
	 * This id is only a process id.
	 */	
	private String m_processId;
	
	private String m_processDesc;
	/**
	 * Taken from the node provider's central modeling company, not from the constructor table, so
	 * it holds a decimal integer string.
	 */
	private String m_companyNr;

   private String m_companyDesc;
  
   private String m_versionId;
   
	private String m_versionDesc;

	private String m_projectModelId;

   private String m_projectModelDesc;
	
	private String  m_phaseId;
	
	private String m_phaseDesc;  
	
   private String m_language;
       
   private String m_showMain;
    
    /**
     * Read once from the "printAfterCreation" entry; formCreated clears it before printing, so the
     * automatic print happens at most once per form.
     */
    private boolean m_printAfterCreate = false;

	/**
	 * Semicolon-separated activity ids; startApplication checks requested activity ids against
	 * this string, and locateSubProcess rebuilds it.
	 */
	private String m_idList;
	
    /**
     * Its parent node is the target of the roles and properties entries added by createPopupMenu;
     * when it is null those entries are left out.
     */
    private TreeNode m_treeNode;

    /**
     * Key of the diagram currently shown; used to remember its scroll position.
     */
    private String m_keyCurrentPV;

    /**
     * Stored horizontal and vertical scroll positions per diagram key.
     */
    private Hashtable<String, int[]> m_scrollPositions;

	/**
	 * The backend's node provider must be a DEMNodeProvider, or the cast throws
	 * ClassCastException. Keys missing from the table leave their fields null, and the getters
	 * later turn null into an empty string.
	 */
	protected PVForm(AbstractBackend backend, String name, Hashtable hashtable)
	{
		super(backend, name);

		// The same "processflow" type is skipped when locateSubProcess collects activity ids from
		// sibling nodes.
		setActionType("processflow");
		// Both tab icons come from one of two sets chosen by the current Swing look and feel.
		if(UIManager.getLookAndFeel() instanceof InforLookAndFeel)
		{
			setTabIconActiveTab("dem/client/icons/dem.png");
			setTabIconInactiveTab("dem/client/icons/dem.png");
		}
		else
		{
			setTabIconActiveTab("dem/client/icons/tabs/dem_activeprocess16.gif");
			setTabIconInactiveTab("dem/client/icons/tabs/dem_inactiveprocess16.gif");
		}

		Framework framework = getFramework();
		
		// The label comes from the framework resource named by the key plus ".label"; the command
		// starts disabled until formCreated or the viewer enables it.
		m_printCommand = new Command("pv.print", new String[] {framework.getResource(("PV_BUTTON_PRINT"  + ".label"))}, "dem/client/icons/icon-tb_print20x20_enabled.png");		
		m_printCommand.setExecutable(this, "print");
		m_printCommand.disable();
 		   		
		m_zoomInCommand = new Command("pv.zoomin", new String[] {framework.getResource(("PV_BUTTON_ZOOMIN" + ".label"))}, "dem/client/icons/icon-tb_zoom_in20x20_enabled.png");
		m_zoomInCommand.setExecutable(this, "zoomin");
		m_zoomInCommand.disable();

		m_zoomOutCommand = new Command("pv.zoomout", new String[] {framework.getResource(("PV_BUTTON_ZOOMOUT" + ".label"))}, "dem/client/icons/icon-tb_zoom_out20x20_enabled.png");
		m_zoomOutCommand.setExecutable(this, "zoomout");
		m_zoomOutCommand.disable();

		m_actualSizeCommand = new Command("pv.actualsize", new String[] {framework.getResource(("PV_BUTTON_ACTUALSIZE" + ".label"))}, "dem/client/icons/icon-tb_actualsize20x20_enabled.png");
		m_actualSizeCommand.setExecutable(this, "actualSize");
		m_actualSizeCommand.disable();

		m_fitToWindowCommand = new Command("pv.fittowindow", new String[] {framework.getResource(("PV_BUTTON_FITTOWINDOW" + ".label"))}, "dem/client/icons/icon-tb_fit_window20x20_enabled.png");
		m_fitToWindowCommand.setExecutable(this, "fitToWindow");
		m_fitToWindowCommand.disable();

		m_locateCommand = new Command("pv.locate", new String[] {framework.getResource(("PV_BUTTON_LOCATE" + ".label"))}, "dem/client/icons/icon-tb_locate20x20_enabled.png");
		m_locateCommand.setExecutable(this, "locate");
		m_locateCommand.disable();
		
		m_backCommand = new Command("pv.back", new String[] {framework.getResource(("PV_BUTTON_BACK" + ".label"))}, "dem/client/icons/icon-tb_previous20x20_enabled.png");
		m_backCommand.setExecutable(this, "back");
		m_backCommand.disable();
		
		m_forwardCommand = new Command("pv.forward", new String[] {framework.getResource(("PV_BUTTON_FORWARD" + ".label"))}, "dem/client/icons/icon-tb_next20x20_enabled.png");
		m_forwardCommand.setExecutable(this, "forward");
		m_forwardCommand.disable();
		
		m_demkey = (String)hashtable.get("demkey");
		m_processId = (String)hashtable.get("processid");
		m_processDesc = (String)hashtable.get("title");

		m_companyDesc = (String) hashtable.get("companydesc");
		m_versionDesc = (String) hashtable.get("versiondesc");
		m_projectModelDesc = (String) hashtable.get("modeldesc");
		m_phaseDesc = (String) hashtable.get("phasedesc");
		m_language = (String) hashtable.get("language");
		m_showMain = (String) hashtable.get("main");
		m_idList = (String) hashtable.get("idlist");
        m_treeNode = (TreeNode) hashtable.get("treeNode");

		DEMNodeProvider nodeProvider = (DEMNodeProvider)backend.getNodeProvider();        
        m_companyNr = Integer.toString(nodeProvider.getCentralModelingCompany());
        m_projectModelId = nodeProvider.getModelId();
        m_phaseId = nodeProvider.getPhaseId();
        m_versionId = nodeProvider.getVersionId();
        
        // Boolean.valueOf yields true only for "true" in any letter case; a missing entry (null)
        // or any other text gives false.
        m_printAfterCreate = Boolean.valueOf((String) hashtable.get("printAfterCreation")).booleanValue();
        
        setTreePath((String)hashtable.get("treepath"));
        
        setLayout(new BorderLayout());
        
		// The viewer is created last and receives this form, while the scroll pane that holds it
		// is built later in initializeInAWTThread.
		m_viewer = new ViewerPanel(this);
	}

	protected void initializeInResponseHandleThread()
	{
		//
		// THIS METHOD IS CALLED OUTSIDE THE AWT THREAD. To be more
		// precise, it's called from the comm library's response
		// handle thread
		//
		m_viewer.addNewDiagram(getProcessId(), getProcessDesc(), getDemkey(), getIdList(), getTreePath());
	}

	protected void initializeInAWTThread()
	{
		//
		// THIS METHOD IS CALLED FROM THE AWT THREAD.
		//
		m_scrollpane = new JScrollPane(this.m_viewer);

		// One arrow click scrolls 20 pixels in each direction.
		m_scrollpane.getVerticalScrollBar().setUnitIncrement(20);
		m_scrollpane.getHorizontalScrollBar().setUnitIncrement(20);
				
		m_scrollpane.setPreferredSize(new Dimension(600,400));
		add(m_scrollpane, BorderLayout.CENTER);
		
		createButtons();		
	}

	@Override
	public void open()
	{
		// The toolbar is capped at 32767 pixels wide and 30 high; the fit button state is
		// refreshed for the size the form opens with.
		super.open();		
		if (hasToolBar())
             getMenuToolBarHandler().setToolbarMaxSizeIfExists(new Dimension(32767, 30));
		updateFittoWindowButton();
	}

	public String getTitleForTab()
	{
		return getProcessDesc();
	}

	/**
	 * Example: description "Order", id "P1", company 100, version "2", model "M" and empty phase
	 * give "Order (P1) [100] [<DEM_VERSION>2] [<DEM_MODEL>M]", where the bracketed names are the
	 * resource texts; the phase part appears only when the phase id is non-empty.
	 */
	public String getTitleForHeader()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(getProcessDesc());

        buffer.append(" (");
        buffer.append(getProcessId());
        buffer.append(")");
        
        buffer.append(" [");
        buffer.append(getCompanyNr());
        buffer.append("]");        

        buffer.append(" [");
        buffer.append(getFramework().getResource("DEM_VERSION"));
        buffer.append(getVersionId());
        buffer.append("]");
        
        buffer.append(" [");
        buffer.append(getFramework().getResource("DEM_MODEL"));
        buffer.append(getProjectModelId());
        buffer.append("]");
        
        String phaseId = getPhaseId();
        if (!phaseId.equals("")) {
        	buffer.append(" [");
            buffer.append(getFramework().getResource("DEM_PHASE"));
            buffer.append(phaseId);
            buffer.append("]");
        }

        return(buffer.toString());
	}

		/**
		 * Under InforLookAndFeel nothing is built here; the framework takes the same commands from
		 * getToolBar.
		 */
		protected void createButtons()
		{
			if (!(UIManager.getLookAndFeel() instanceof InforLookAndFeel))
			{			
				m_wbTabCommandsWidget = new WBTabCommandsWidget(this);
				
				m_wbTabCommandsWidget.showTabCommandButton(this, m_zoomInCommand, false, false, "");
				m_wbTabCommandsWidget.showTabCommandButton(this, m_zoomOutCommand, false, false, "");
				m_wbTabCommandsWidget.showTabCommandButton(this, m_actualSizeCommand, false, false, "");
				m_wbTabCommandsWidget.showTabCommandButton(this, m_fitToWindowCommand, false, false, "");
				m_wbTabCommandsWidget.showTabCommandButton(this, m_printCommand, false, false, "");
				m_wbTabCommandsWidget.showTabCommandButton(this, m_locateCommand,  false, false, "");
				m_wbTabCommandsWidget.showTabCommandButton(this, m_backCommand,  false, false, "");
				m_wbTabCommandsWidget.showTabCommandButton(this, m_forwardCommand,  false, false, "");
				
				m_wbTabCommandsWidget.buttonsAdded();
				
				this.add(m_wbTabCommandsWidget, BorderLayout.NORTH);
			}
		}

	/**
	 * Returns null outside InforLookAndFeel, where createButtons has already put the commands into
	 * a button bar at the top of the form.
	 */
	public FormCommand[] getToolBar()
	{
		if(UIManager.getLookAndFeel() instanceof InforLookAndFeel)
		{
			FormCommand[] formCommand = {
				new FormCommand(m_printCommand),
				new FormCommand(m_locateCommand),
				s_separatorCommand,
				new FormCommand(m_zoomInCommand),
				new FormCommand(m_zoomOutCommand),
				new FormCommand(m_actualSizeCommand),
				new FormCommand(m_fitToWindowCommand),
				s_separatorCommand,
				new FormCommand(m_backCommand),
				new FormCommand(m_forwardCommand)
			};
			return formCommand;
		}
		return null;
   }

	public void print()
	{
		// The panel is printed shifted back to the origin by its offset.
		Point offSet = m_viewer.getPrintOffSet();
		// The viewer is printed shifted by the negative of its print offset, which moves that
		// offset point to the page origin.
		ComponentPrinter.printComponent(m_viewer, -offSet.x, -offSet.y); 
	}

	/**
	 * Each zoom step changes the viewer size, so the fit button is rechecked afterwards; back,
	 * first and forward do not recheck it.
	 */
	public void zoomin()
	{
		m_viewer.zoomIn();
		updateFittoWindowButton();
	}

	public void zoomout()
	{
		m_viewer.zoomOut();
		updateFittoWindowButton();
	}

	public void actualSize()
	{
		m_viewer.actualSize();
		updateFittoWindowButton();
	}


	public void back()
	{
		m_viewer.back();
	}

	public void first()
	{
		m_viewer.first();
	}

	public void forward()
	{
		m_viewer.forward();
	}	
	
	public void locate() {
		// Shows the stored tree path of this diagram in the "dem" navigation.
		Framework framework = getFramework();
		framework.showNavigationPath("dem",getTreePath());
	}

	/**
	 * Zooms the viewer to the smaller of the height and width ratios between
	 * the scroll pane and the viewer, so that the diagram fits into the window.
	 */
	public void fitToWindow() {
		// Example: pane 402x302 and viewer 800x1000 give width ratio (402-2)/800 = 0.5 and height
		// ratio (302-2)/1000 = 0.3; the smaller one, 0.3, is used, so the diagram fits both ways.
		Dimension scrollpaneSize = m_scrollpane.getSize();
		Dimension viewerSize = m_viewer.getSize();

		double scrollPaneHeightDouble = scrollpaneSize.height;
		double viewerHeightDouble = viewerSize.height;
		double heightRatioDouble = (scrollPaneHeightDouble - 2.0) / viewerHeightDouble;

		double scrollPaneWidthDouble = scrollpaneSize.width;
		double viewerWidthDouble =  viewerSize.width;
		double widthRatioDouble = (scrollPaneWidthDouble - 2.0) / viewerWidthDouble;

		if (heightRatioDouble < widthRatioDouble) {
			m_viewer.zoomToRatio(heightRatioDouble);
		}
		else {
			m_viewer.zoomToRatio(widthRatioDouble);
		}
		updateFittoWindowButton();
	}

	public String getDemkey()
	{
		return(m_demkey);
	}

	public String getProcessId()
	{
		return(m_processId);
	}

	/**
	 * A null description gives an empty string, while an empty description falls back to the
	 * process id.
	 */
	public String getProcessDesc()
	{
		if (m_processDesc != null)
		{
			if (!m_processDesc.equals(""))
			{
				return(m_processDesc);
			}
			else
				return(getProcessId());
		}
		else
			return("");
	}

	/**
	 * Like the other id and description getters below, this turns a null field into an empty
	 * string, so callers such as getTitleForHeader can use equals and append without null checks.
	 */
	protected String getCompanyNr()
	{
		if (m_companyNr != null)
		{
			return(m_companyNr);
		}
		else
			return("");
	}

   protected String getCompanyDesc()
   {
      if (m_companyDesc != null)
      {
         return(m_companyDesc);
      }
      else
         return("");
   }
   
	protected String getVersionId()
	{
		if (m_versionId != null)
		{
			return (m_versionId);
		}
		else
			return ("");
	}

   protected String getVersionDesc()
   {
      if (m_versionDesc != null)
      {
         return(m_versionDesc);
      }
      else
         return("");
   }

	protected String getProjectModelId()
	{
		if (m_projectModelId != null)
		{
			return (m_projectModelId);
		}
		else
			return ("");
	}

   protected String getProjectModelDesc()
   {
      if (m_projectModelDesc != null)
      {
         return(m_projectModelDesc);
      }
      else
         return("");
   }

	protected String getPhaseId()
	{
		if (m_phaseId != null)
		{
			return (m_phaseId);
		}
		else
			return ("");
	}
	
	protected String getPhaseDesc()
	{
		if (m_phaseDesc != null)
     {
        return(m_phaseDesc);
     }
     else
        return("");
	}

   protected String getLanguage()
   {
      if (m_language != null)
      {
         return(m_language);
      }
      else
         return("");
   }

   protected String getShowMain()
   {
      if (m_showMain != null)
      {
         return(m_showMain);
      }
      else
         return("");
   }


	/**
	* Waits 200ms and then executes the print command.
	*/
	public synchronized void executePrint() {
		// wait needs this object's monitor, which the synchronized method holds, and it blocks the
		// calling thread for up to 200 ms; if the thread is interrupted, the trace is printed and
		// the print still runs.
		try {
			wait(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		m_printCommand.execute(this);
	}

	/**
	 * It disables zoom in links and buttons.
	 */
	public void disableZoomIn()
	{
		m_zoomInCommand.disable();
	}

	/**
	 * It disables zoom out links and buttons.
	 */
	public void disableZoomOut()
	{
		m_zoomOutCommand.disable();
	}

	/**
	 * It enables the zoom in and zoom out links and buttons.
	 */
	public void enableZoomInAndZoomOut()
	{
		m_zoomInCommand.enable();
		m_zoomOutCommand.enable();
	}

	/**
	 * It disables back links and buttons.
	 */
	public void disableBack()
	{
		m_backCommand.disable();
	}

	/**
	 * It disables forward links and buttons.
	 */
	public void disableForward()
	{
		m_forwardCommand.disable();
	}

	/**
	 * It enables the back buttons and links.
	 */
	public void enableBack()
	{
		m_backCommand.enable();
	}

	/**
	 * It enables the forward buttons and links.
	 */
	public void enableForward()
	{
		m_forwardCommand.enable();
	}

	/**
	 * Shows the requested text.  If the type string is "url", then the text string is
	 * the url to open.  If the type string is "text.code" or "model.text.code", the help
	 * for the current node path is started; otherwise the text is passed to the
	 * "internet" application.
	 * @param text The string stored in the node.
	 * @param type The type of text stored in the node.
	 */
	public void requestText(String text, String type) {
		// type must not be null, because the equals calls are made on it.
		if (type.equals("url")) {
			startUrl(getFramework(), text);
		}
		else if (type.equals("text.code") || type.equals("model.text.code")) {
			Hashtable hashtable = new Hashtable();
			hashtable.put("frombackend", "dem");
			// Example: tree path "a,b" becomes "idA;idB;" in the loop, and the final substring
			// drops the last semicolon, giving "idA;idB".
			String[] pathParts = getTreePath().split(",");
			String ids = "";
			for (int i=0; i<pathParts.length; i++)
			{
				ids += DEMNodeProvider.getIdFromNodeId(pathParts[i]);
				ids += ';';
			}
			ids = ids.substring(0, ids.length()-1);
			// The ids open the node_path attribute, and the node's text is appended directly after
			// them, so the text supplies whatever markup follows.
			String msg = "<demhelp node_path=\"" + ids + text;
			getFramework().startApplication("eboks", msg, hashtable);
		} 
		else {
			// Any other type is traced and its text is handed to the "internet" application.
			getFramework().getCommLib().trace("Type requested text is "+type);
			getFramework().startApplication("internet", text, null);
		}
	}

	/**
	 * It enables the zoom, actual size, print and locate buttons and menu items,
	 * and prints if a print after creation was requested.
	 */
	public void formCreated()
	{
		// Fit-to-window, back and forward are not enabled here; their state is set through
		// updateFittoWindowButton and the enable and disable methods.
		m_zoomInCommand.enable();
		m_zoomOutCommand.enable();
		m_actualSizeCommand.enable();
		m_printCommand.enable();
		// Locate is enabled only when the webtop is not running in the common UI.
		if (!(getFramework().getWebtop().inCommonUI()))
			m_locateCommand.enable();

		if (m_printAfterCreate) {
            m_printAfterCreate = false; // print only once
            this.executePrint();
        }  
	}

	public void startApplication(String session, String act_id)
	{
		// The id is accepted if it occurs anywhere inside the semicolon-separated id list string.
		if(getIdList().indexOf(act_id)==-1)
		{
			String title = getFramework().getResource("DEM_CANNOT_START_ACTIVITY");
			String text = getFramework().getResource("DEM_NOT_AUTHORIZED");
			ModalDialog.showMessage(getFramework(), text, title, "error.gif", null);
			return;
		}
		// If the session name is empty display error message and return

		if(!session.equals(""))
		{
			// The anonymous Runnable needs a final copy of the parameter.
			final String activityId = act_id;
			Runnable r = new Runnable()
			{
				public void run()
				{
					TreeNode node = showNavigationPath(activityId, false);
					node.onAction();
				}
			};
			// Navigation and the node's action run later on the comm library's response handle
			// thread, not on the calling thread.
			getFramework().getCommLib().getResponseHandleThread().addRunnable(r);
		}
		else
		{
			String title = getFramework().getResource("DEM_CANNOT_LAUNCH_SESSION");
			String text = getFramework().getResource("DEM_SESSION_NOT_DEFINED");
			ModalDialog.showMessage(getFramework(), text, title, "error.gif", null);
		}
	}


	public void startFileBasedActivity(String session, String activity_type)
	{
		startUrl(getFramework(), session);
	}
    
	/**
	 * A null, empty or whitespace-only url only shows a warning. When run as an applet the url
	 * goes to the browser, and an exception there counts as return code -1; otherwise AppStarter's
	 * return code is used. Any non-zero code shows a warning with the url appended after a line
	 * break.
	 */
	public static void startUrl(Framework m_framework, String url) {
        int appreturn = 0;
        String message = null;
        if ((url == null) || (url.equals("")) || (url.trim().equals("") )){
            String title = m_framework.getResource("DEM_CANNOT_START_EMPTY_URL");
            ModalDialog.showWarning(m_framework,
                m_framework.getResource("DEM_CANNOT_START_EMPTY_URL"),
                title,
                null);
        } 
        else {
            if (m_framework.getWebtop().isStartedAsApplet()) {
                try {
                    BrowserLauncher.openURL(m_framework,url);
                } catch (Exception e) {
                    e.printStackTrace();
                    appreturn = -1;
                } 
            } else {
                appreturn = AppStarter.startLocalApplication(m_framework, url, false, "noverb", null);
            }
                
            if (appreturn!=0) {
                String title = m_framework.getResource("DEM_CANNOT_START_LOCAL_APP.title");
                message = m_framework.getResource("DEM_CANNOT_START_LOCAL_APP.message");
                ModalDialog.showWarning(m_framework, message+"<BR>"+url, title, null);
            }                  
        }
    }

	/**
	 * Replaces the last element of the tree path with nodeid. Example: path "A,B,C" and nodeid "X"
	 * give "A,B,X,". The path must contain a comma, otherwise substring(0, -1) throws
	 * StringIndexOutOfBoundsException.
	 */
	public TreeNode showNavigationPath(String nodeid, boolean commonUI)
	{
		String treePath = getTreePath();
		int last = treePath.lastIndexOf(",");
		String newPath = treePath.substring(0,last);
		newPath += ("," + nodeid + ",");
		
		NavigationPathCallback presenter  = null;
		
		// A callback that forwards the reached node to the common UI is passed only when the
		// webtop is in the common UI and the caller asked for it; otherwise null is passed.
		if (getFramework().getWebtop().inCommonUI() && commonUI)
		{
			// In the common UI the navigation result is shown there as well.
			presenter = new NavigationPathCallback()
			{
				public void navigationCompleted(TreeNode tn)
				{
					getFramework().showNavigationPathInCommonUI(tn);
				}
			};        
		}
		
		return getFramework().showNavigationPath("dem",newPath, presenter);
	}

	public void locateSupportSessions(String nodeid, String sessionid) {
	
		String currentId="";
		
		// With path "A,B,C", nodeid "N" and session "S", the navigation target becomes "A,B,N,S,".
		currentId += (nodeid + "," + sessionid);

		showNavigationPath(currentId, true);
	}
	

	public String locateSubProcess(String processId) 
	{
		class Wrap {
			public TreeNode m_node;
		}
		Wrap wrap = new Wrap();
		// Navigates to the node "0000" under the given process; the form's tree path, description
		// and id list are then taken from that node and its siblings.
		wrap.m_node = showNavigationPath(processId + "," + "0000", false);
		setTreePath(wrap.m_node.getNavigationPath());
		setProcessDesc(wrap.m_node.getParentNode().getLabel());  
		
		String idList="";
		// Walks all children of the located node's parent; process flows, support apps, help and
		// url nodes are skipped, and each remaining id gets a trailing ';', so a non-empty result
		// ends with a semicolon.
		for(int i=0;i<wrap.m_node.getParent().getChildCount();i++){
			TreeNode childNode=(TreeNode)wrap.m_node.getParent().getChildAt(i);
			if(!childNode.getType().equals("processflow") && !childNode.getType().equals("support_app") && !childNode.getType().equals("demhelp") && !childNode.getType().equals("url") )
				idList+= DEMNodeProvider.getIdFromBackendID(childNode.getNodeId())+";";
		}
		setIdList(idList);
		return idList;
	}

	public String getIdList()
	{
		if (m_idList != null)
		{
			return (m_idList);
		}
		else
			return ("");
	}

	/**
	 * Updates only the form's copy of the list; setViewerIdList passes a list on to the viewer,
	 * and callers that need both must call both.
	 */
	public void setIdList(String idList)
	{
		m_idList = idList;
	}
	public void setViewerIdList(String idList)
	{
		if ( m_viewer != null )
			m_viewer.setIdList(idList);
	}	
	
	/**
	 * It sets the process id.
	 * @param id The new id of the process.
	 */
	public void setProcessId(String id) {
		m_processId = id;
	}

	/**
	 * It sets the process description.
	 * @param desc String:  The new description of the process.
	 */
	public void setProcessDesc(String desc) {
		m_processDesc = desc;
	}
	
	public void updateTitles() {
		// The header title is rebuilt from the current fields, so changes made by setProcessDesc
		// or locateSubProcess show up only after this call.
		setTitle(getTitleForHeader());
		updateTitle();
	}

	public boolean getEnableClose() {
		return true;
	}
		    
    public void minimizeForm() {
    }
    
    public void resetFormSize() {
    }

	public boolean canHaveApplet() {
		return true;
	}
	
	private void updateFittoWindowButton()
	{
		Dimension scrollpaneSize = m_scrollpane.getSize();
		Dimension viewerSize = m_viewer.getSize();
		// Example: viewer 500x900 in a pane of 600x400 keeps the button enabled, because the
		// height exceeds the pane; it is disabled only when both dimensions fit.
		if ((viewerSize.width <= scrollpaneSize.width) && (viewerSize.height <= scrollpaneSize.height)) {
			m_fitToWindowCommand.disable();			
		}	
		else {
			m_fitToWindowCommand.enable();
		}
	}

	/**
	 * Resizing the form changes the pane size, which can make fit-to-window needed or not needed.
	 */
	public void componentResized(ComponentEvent e)
	{
		updateFittoWindowButton();
	}
	
	public void componentShown(ComponentEvent e) {}
	public void componentMoved(ComponentEvent e) {}
	public void componentHidden(ComponentEvent e) {}

    /**
     * Returns whether overview sessions are maximized, as set in the erp backend.
     */
    public boolean maximizeAtStartup() {
        // The framework must have a backend registered as "erp" of the erp Backend type, or the
        // cast fails.
        return(((com.calravio.erp.client.Backend)getFramework().getBackend("erp")).maximizedOverviewSessions());                
    }
    
    @Override
    public JPopupMenu createPopupMenu(Component comp) {
    	Tracer.getInstance().trace("entering the modified popupcreator");
    	// The entries from the framework's menu come first, then a separator and, when a tree node
    	// is set, the roles and properties entries.
    	JPopupMenu popupMenu = super.createPopupMenu(comp);
    	popupMenu.addSeparator();
    	if (m_treeNode != null) {
          JMenuItem item;

          // add show roles menuitem
          item = new JMenuItem();
          item.setText(getFramework().getResource("WT_NPPOP_ROLES.text"));
          item.setToolTipText(getFramework().getResource("WT_NPPOP_ROLES.description"));
          item.addActionListener(new Command(m_treeNode.getParentNode(), "onShowRoles"));

          // add show properties menuitem
          JMenuItem item2 = new JMenuItem();
          item2.setText(getFramework().getResource("WT_NPPOP_PROPERTIES.text"));
          item2.setToolTipText(getFramework().getResource("WT_NPPOP_PROPERTIES.description"));
          item2.addActionListener(new Command(m_treeNode.getParentNode(), "onShowProperties"));

          // For parent types manual, application, file_based and process (any letter case) both
          // entries stay enabled; for any other type roles is disabled, and properties is disabled
          // as well only when the type is "role".
          if (!m_treeNode.getParentNode().getType().equalsIgnoreCase("manual") && !m_treeNode.getParentNode().getType().equalsIgnoreCase("application")
                    && !m_treeNode.getParentNode().getType().equalsIgnoreCase("file_based") && !m_treeNode.getParentNode().getType().equalsIgnoreCase("process")) 
          {
                if (m_treeNode.getParentNode().getType().equalsIgnoreCase("role"))
                   item2.setEnabled(false);

                item.setEnabled(false);
  	      }
          
          popupMenu.add(item);
          popupMenu.add(item2);
          
        } else {
          Tracer.getInstance().trace("Node was not a DemNode");
        }
     
        // apply the framework's orientation to the popup menu
        popupMenu.applyComponentOrientation(getFramework().getComponentOrientation());
        return popupMenu;
        	
	}
    
    public void setTreeNode(TreeNode m_treeNode) {
      this.m_treeNode = m_treeNode;
    }
    public TreeNode getTreeNode() {
      return m_treeNode;
    }

	public boolean createThumbOfCenter()
	{
		return (true);		
	}
 
    protected IMenuToolBarHandler createCommonUIToolBarHandler() {
    	return new InternalMenuToolBarHandler(this);
    }
    
    public void storeScrollPositions(){
        // Does nothing until applyScrollPositions has set a current key; the table is created on
        // the first store, and a later store under the same key overwrites the earlier pair.
        if (m_keyCurrentPV == null)
            return;
        else {
            int ihs = m_scrollpane.getHorizontalScrollBar().getValue(); 
            int ivs = m_scrollpane.getVerticalScrollBar().getValue();
            if(m_scrollPositions == null)
                m_scrollPositions = new Hashtable<String, int[]>();
            m_scrollPositions.put(m_keyCurrentPV, new int[] {ihs,ivs});
        }    
    }

    /**
     * To keep the position of the diagram being left, storeScrollPositions must be called before
     * this. Because the key changes only inside the deferred Runnable, a store made right after
     * this call but before the Runnable runs still files the position under the old key.
     */
    public void applyScrollPositions(final String a_key){
        SwingUtilities.invokeLater(new Runnable(){
            public void run(){

                // On the first call no key is current yet, so nothing is restored and the key is
                // only recorded; later calls restore the pair stored for a_key if one exists.
                if (m_keyCurrentPV != null){
                    int[] icoords = m_scrollPositions == null ? null : m_scrollPositions.get(a_key);
                    if(icoords != null){
                        m_scrollpane.getHorizontalScrollBar().setValue(icoords[0]); 
                        m_scrollpane.getVerticalScrollBar().setValue(icoords[1]);
                    }
                }
                m_keyCurrentPV = a_key;
            }
        });
    }
}
