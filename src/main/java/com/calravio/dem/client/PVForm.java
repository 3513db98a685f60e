/*
 * A Swing form tab that shows one process-flow diagram in a ViewerPanel inside a scroll pane and
 * wraps it with print, zoom, fit, locate, back and forward commands. The constructor reads the
 * diagram's parameters from the name/value table and the backend's node provider and creates every
 * command disabled. Next, initializeInResponseHandleThread loads the diagram and
 * initializeInAWTThread builds the scroll pane and buttons; formCreated then enables the commands
 * and may print once. Commands appear either as a text button strip or as toolbar entries,
 * depending on the look and feel. Scrollbar positions are kept per diagram key, so returning to a
 * diagram restores its view.
 */
package com.calravio.dem.client;

import com.calravio.erp.client.WBTabCommandsWidget;
import com.calravio.laf.InforLookAndFeel;
import com.calravio.laf.ux3.Ux3LookAndFeel;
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
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.util.Hashtable;

import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class PVForm extends AbstractFormWidget
{
	/**
	 * One shared separator instance, placed twice in the array that getToolBar returns.
	 */
	protected static final FormCommand	s_separatorCommand				= new FormCommand();

	private ViewerPanel					m_viewer;
	private JScrollPane					m_scrollpane;
	private WBTabCommandsWidget			m_wbTabCommandsWidget;
	private Command						m_printCommand;
	private Command						m_zoomInCommand;
	private Command						m_zoomOutCommand;
	private Command						m_actualSizeCommand;
	private Command						m_fitToWindowCommand;
	private Command						m_locateCommand;

	private Command						m_backCommand;
	private Command						m_forwardCommand;

	private String						m_demkey;
	private String						m_processId;
	private String						m_processDesc;
	private String						m_companyNr;
	private String						m_companyDesc;
	private String						m_versionId;
	private String						m_versionDesc;
	private String						m_projectModelId;
	private String						m_projectModelDesc;
	private String						m_phaseId;
	private String						m_phaseDesc;
	private String						m_language;
	private String						m_showMain;
	/**
	 * Read from the "printAfterCreation" parameter and cleared in formCreated, so the automatic
	 * print happens at most once per form.
	 */
	private boolean						m_printAfterCreate				= false;
	private String						m_idList;
	private TreeNode					m_treeNode;
	/**
	 * Key of the diagram currently shown, set only by applyScrollPositions; while it is null,
	 * storeScrollPositions records nothing.
	 */
	private String						m_keyCurrentPV;
	/**
	 * Created lazily; maps a diagram key to its {horizontal, vertical} scrollbar values.
	 */
	private Hashtable<String, int[]>	m_scrollPositions;

	protected PVForm(AbstractBackend a_backend, String a_formCode, Hashtable a_nameValuePairs)
	{
		super(a_backend, a_formCode);
		this.setActionType("processflow");
		if (UIManager.getLookAndFeel() instanceof InforLookAndFeel)
		{
			setTabIconActiveTab("dem/client/icons/dem.png");
			setTabIconInactiveTab("dem/client/icons/dem.png");
		}
		else
		{
			setTabIconActiveTab("dem/client/icons/tabs/dem_activeprocess16.gif");
			setTabIconInactiveTab("dem/client/icons/tabs/dem_inactiveprocess16.gif");
		}
		Framework fw = getFramework();
		// Each command gets a localized label and a default icon, is bound by method name to this
		// form through setExecutable, and starts disabled. Zoom, actual size, print and locate are
		// enabled in formCreated, fit to window by updateFittoWindowButton, and back and forward
		// only through enableBack and enableForward.
		m_printCommand = new Command("pv.print", new String[] { fw.getResource("PV_BUTTON_PRINT.label") }, "dem/client/icons/icon-tb_print20x20_enabled.png");
		m_printCommand.setExecutable(this, "print");
		m_printCommand.disable();
		m_zoomInCommand = new Command("pv.zoomin", new String[] { fw.getResource("PV_BUTTON_ZOOMIN.label") }, "dem/client/icons/icon-tb_zoom_in20x20_enabled.png");
		m_zoomInCommand.setExecutable(this, "zoomin");
		m_zoomInCommand.disable();
		m_zoomOutCommand = new Command("pv.zoomout", new String[] { fw.getResource("PV_BUTTON_ZOOMOUT.label") }, "dem/client/icons/icon-tb_zoom_out20x20_enabled.png");
		m_zoomOutCommand.setExecutable(this, "zoomout");
		m_zoomOutCommand.disable();
		m_actualSizeCommand = new Command("pv.actualsize", new String[] { fw.getResource("PV_BUTTON_ACTUALSIZE.label") }, "dem/client/icons/icon-tb_actualsize20x20_enabled.png");
		m_actualSizeCommand.setExecutable(this, "actualSize");
		m_actualSizeCommand.disable();
		m_fitToWindowCommand = new Command("pv.fittowindow", new String[] { fw.getResource("PV_BUTTON_FITTOWINDOW.label") }, "dem/client/icons/icon-tb_fit_window20x20_enabled.png");
		m_fitToWindowCommand.setExecutable(this, "fitToWindow");
		m_fitToWindowCommand.disable();
		m_locateCommand = new Command("pv.locate", new String[] { fw.getResource("PV_BUTTON_LOCATE.label") }, "dem/client/icons/icon-tb_locate20x20_enabled.png");
		m_locateCommand.setExecutable(this, "locate");
		m_locateCommand.disable();

		m_backCommand = new Command("pv.back", new String[] { fw.getResource("PV_BUTTON_BACK.label") }, "dem/client/icons/icon-tb_previous20x20_enabled.png");
		m_backCommand.setExecutable(this, "back");
		m_backCommand.disable();
		m_forwardCommand = new Command("pv.forward", new String[] { fw.getResource("PV_BUTTON_FORWARD.label") }, "dem/client/icons/icon-tb_next20x20_enabled.png");
		m_forwardCommand.setExecutable(this, "forward");
		m_forwardCommand.disable();

		// Under the Ux3 look and feel, the default icons set above are replaced with that theme's
		// icons.
		if (UIManager.getLookAndFeel() instanceof Ux3LookAndFeel)
		{
			m_printCommand.setImage("laf/ux3/icons/dem/print.png");
			m_zoomInCommand.setImage("laf/ux3/icons/dem/zoom-in.png");
			m_zoomOutCommand.setImage("laf/ux3/icons/dem/zoom-out.png");
			m_actualSizeCommand.setImage("laf/ux3/icons/dem/actual-size.png");
			m_fitToWindowCommand.setImage("laf/ux3/icons/dem/zoom2fit.png");
			m_locateCommand.setImage("laf/ux3/icons/dem/relocate.png");
			m_backCommand.setImage("laf/ux3/icons/dem/previous.png");
			m_forwardCommand.setImage("laf/ux3/icons/dem/next.png");
		}
		m_demkey = (String) a_nameValuePairs.get("demkey");
		m_processId = (String) a_nameValuePairs.get("processid");
		m_processDesc = (String) a_nameValuePairs.get("title");
		m_companyDesc = (String) a_nameValuePairs.get("companydesc");
		m_versionDesc = (String) a_nameValuePairs.get("versiondesc");
		m_projectModelDesc = (String) a_nameValuePairs.get("modeldesc");
		m_phaseDesc = (String) a_nameValuePairs.get("phasedesc");
		m_language = (String) a_nameValuePairs.get("language");
		m_showMain = (String) a_nameValuePairs.get("main");
		m_idList = (String) a_nameValuePairs.get("idlist");
		m_treeNode = (TreeNode) a_nameValuePairs.get("treeNode");
		DEMNodeProvider nodeProvider = (DEMNodeProvider) a_backend.getNodeProvider();
		// Company, model, phase and version come from the backend's node provider, not from the
		// parameter table; the company number is turned from an int into a String.
		m_companyNr = Integer.toString(nodeProvider.getCentralModelingCompany());
		m_projectModelId = nodeProvider.getModelId();
		m_phaseId = nodeProvider.getPhaseId();
		m_versionId = nodeProvider.getVersionId();
		// Boolean.valueOf returns false for null or any text other than "true", so a missing
		// parameter means no automatic print.
		m_printAfterCreate = Boolean.valueOf((String) a_nameValuePairs.get("printAfterCreation")).booleanValue();
		// The overridden setTreePath also looks the path up and, if a node is found, replaces the
		// "treeNode" value read above.
		setTreePath((String) a_nameValuePairs.get("treepath"));
		this.setLayout(new BorderLayout());
		// The viewer is only created here; initializeInAWTThread wraps it in the scroll pane and
		// adds it to the form.
		m_viewer = new ViewerPanel(this);
	}

	protected void initializeInResponseHandleThread()
	{
		// Loads the diagram from the fields filled in by the constructor.
		m_viewer.addNewDiagram(getProcessId(), getProcessDesc(), getDemkey(), getIdList(), getTreePath());
	}

	protected void initializeInAWTThread()
	{
		m_scrollpane = new JScrollPane(m_viewer);
		// Each scrollbar arrow click scrolls 20 pixels.
		m_scrollpane.getVerticalScrollBar().setUnitIncrement(20);
		m_scrollpane.getHorizontalScrollBar().setUnitIncrement(20);
		m_scrollpane.setPreferredSize(new Dimension(600, 400));
		this.add(m_scrollpane, BorderLayout.CENTER);
		createButtons();
	}

	public void open()
	{
		super.open();
		if (hasToolBar())
		{
			// 32767 is Short.MAX_VALUE, so the toolbar's width is in effect unbounded while its
			// height is capped at 30 pixels.
			getMenuToolBarHandler().setToolbarMaxSizeIfExists(new Dimension(32767, 30));
		}
		// Reads m_scrollpane, so it relies on initializeInAWTThread having run first.
		updateFittoWindowButton();
	}

	public String getTitleForTab()
	{
		return getProcessDesc();
	}

	public String getTitleForHeader()
	{
		// For example, description "Order", id "P1", company 100, version V2, model M1 and phase
		// PH gives "Order (P1) [100] [<DEM_VERSION>V2] [<DEM_MODEL>M1] [<DEM_PHASE>PH]". The phase
		// part is added only when the phase id is not empty.
		StringBuffer headerTitle = new StringBuffer();
		headerTitle.append(getProcessDesc());
		headerTitle.append(" (");
		headerTitle.append(getProcessId());
		headerTitle.append(") [");
		headerTitle.append(getCompanyNr());
		headerTitle.append("] [");
		headerTitle.append(getFramework().getResource("DEM_VERSION"));
		headerTitle.append(getVersionId());
		headerTitle.append("] [");
		headerTitle.append(getFramework().getResource("DEM_MODEL"));
		headerTitle.append(getProjectModelId());
		headerTitle.append("]");
		String phase = getPhaseId();
		if (!phase.equals(""))
		{
			headerTitle.append(" [");
			headerTitle.append(getFramework().getResource("DEM_PHASE"));
			headerTitle.append(phase);
			headerTitle.append("]");
		}
		return headerTitle.toString();
	}

	private boolean showTextButtons()
	{
		// True only for look and feels other than Infor and Ux3. createButtons and getToolBar both
		// check this, so the commands appear either as text buttons or as a toolbar, never both.
		return (!(UIManager.getLookAndFeel() instanceof InforLookAndFeel) && !(UIManager.getLookAndFeel() instanceof Ux3LookAndFeel));
	}

	protected void createButtons()
	{
		if (showTextButtons())
		{
			// The text buttons go in a strip at the top of the form, in a different order from the
			// toolbar array.
			m_wbTabCommandsWidget = new WBTabCommandsWidget(this);
			//add buttons here
			m_wbTabCommandsWidget.showTabCommandButton(this, m_zoomInCommand, false, false, "");
			m_wbTabCommandsWidget.showTabCommandButton(this, m_zoomOutCommand, false, false, "");
			m_wbTabCommandsWidget.showTabCommandButton(this, m_actualSizeCommand, false, false, "");
			m_wbTabCommandsWidget.showTabCommandButton(this, m_fitToWindowCommand, false, false, "");
			m_wbTabCommandsWidget.showTabCommandButton(this, m_printCommand, false, false, "");
			m_wbTabCommandsWidget.showTabCommandButton(this, m_locateCommand, false, false, "");
			m_wbTabCommandsWidget.showTabCommandButton(this, m_backCommand, false, false, "");
			m_wbTabCommandsWidget.showTabCommandButton(this, m_forwardCommand, false, false, "");
			m_wbTabCommandsWidget.buttonsAdded();
			this.add(m_wbTabCommandsWidget, BorderLayout.NORTH);
		}
	}

	public FormCommand[] getToolBar()
	{
		if (showTextButtons())
		{
			// Returning null means this form supplies no toolbar.
			return null;
		}
		else
		{
			FormCommand[] all = { new FormCommand(m_printCommand), new FormCommand(m_locateCommand), s_separatorCommand, new FormCommand(m_zoomInCommand),
					new FormCommand(m_zoomOutCommand), new FormCommand(m_actualSizeCommand), new FormCommand(m_fitToWindowCommand), s_separatorCommand,
					new FormCommand(m_backCommand),
					new FormCommand(m_forwardCommand) };
			return all;
		}
	}

	public void print()
	{
		// Printing zooms the viewer to 2.0 first. The capture is deferred with invokeLater so it
		// runs after the events now queued, and the saved zoom is restored once the print call
		// returns.
		final double zoomFactor = m_viewer.getZoom();
		m_viewer.setZoom(2.0);
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				Rectangle r = m_viewer.getPrintRect();
				ComponentPrinter.printComponent(m_viewer.getView(), r);
				m_viewer.setZoom(zoomFactor);
			}
		};
		SwingUtilities.invokeLater(runnable);
	}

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

	public void locate()
	{
		getFramework().showNavigationPath("dem", this.getTreePath());
	}

	public void fitToWindow()
	{
		Dimension size = m_scrollpane.getSize();
		Dimension scrollSize = m_viewer.getSize();
		// The 2 pixels subtracted allow for the scroll pane border. The smaller ratio is used so
		// both sides fit: a 602x402 pane with a 1200x1600 viewer gives a width ratio of 0.5 and a
		// height ratio of 0.25, so the zoom is 0.25.
		double heightRatio = (((double) size.height) - 2) / scrollSize.height;
		double widthRatio = (((double) size.width) - 2) / scrollSize.width;
		if (heightRatio < widthRatio)
		{
			m_viewer.zoomToRatio(heightRatio);
		}
		else
		{
			m_viewer.zoomToRatio(widthRatio);
		}
		updateFittoWindowButton();
	}

	public String getDemkey()
	{
		return m_demkey;
	}

	public String getProcessId()
	{
		return m_processId;
	}

	public String getProcessDesc()
	{
		// A null description gives "", and an empty description falls back to the process id.
		if (m_processDesc != null)
		{
			if (!m_processDesc.equals(""))
				return m_processDesc;
			else
				return getProcessId();
		}
		else
		{
			return "";
		}
	}

	/**
	 * This getter and the ones below it return "" in place of null, so callers can append or
	 * compare the result without a null check.
	 */
	protected String getCompanyNr()
	{
		if (m_companyNr != null)
		{
			return m_companyNr;
		}
		else
		{
			return "";
		}
	}

	protected String getCompanyDesc()
	{
		if (m_companyDesc != null)
		{
			return m_companyDesc;
		}
		else
		{
			return "";
		}
	}

	protected String getVersionId()
	{
		if (m_versionId != null)
		{
			return m_versionId;
		}
		else
		{
			return "";
		}
	}

	protected String getVersionDesc()
	{
		if (m_versionDesc != null)
		{
			return m_versionDesc;
		}
		else
		{
			return "";
		}
	}

	protected String getProjectModelId()
	{
		if (m_projectModelId != null)
		{
			return m_projectModelId;
		}
		else
		{
			return "";
		}
	}

	protected String getProjectModelDesc()
	{
		if (m_projectModelDesc != null)
		{
			return m_projectModelDesc;
		}
		else
		{
			return "";
		}
	}

	protected String getPhaseId()
	{
		if (m_phaseId != null)
		{
			return m_phaseId;
		}
		else
		{
			return "";
		}
	}

	protected String getPhaseDesc()
	{
		if (m_phaseDesc != null)
		{
			return m_phaseDesc;
		}
		else
		{
			return "";
		}
	}

	protected String getLanguage()
	{
		if (m_language != null)
		{
			return m_language;
		}
		else
		{
			return "";
		}
	}

	protected String getShowMain()
	{
		if (m_showMain != null)
		{
			return m_showMain;
		}
		else
		{
			return "";
		}
	}

	/**
	 * Holding this form's monitor, which wait requires, the method pauses for up to 200 ms and
	 * then runs the print command through the command framework.
	 */
	public synchronized void executePrint()
	{
		try
		{
			this.wait(200);
		}
		catch (InterruptedException ex)
		{
			ex.printStackTrace();
		}
		m_printCommand.execute(this);
	}

	public void disableZoomIn()
	{
		m_zoomInCommand.disable();
	}

	public void disableZoomOut()
	{
		m_zoomOutCommand.disable();
	}

	public void enableZoomInAndZoomOut()
	{
		m_zoomInCommand.enable();
		m_zoomOutCommand.enable();
	}

	public void disableBack()
	{
		m_backCommand.disable();
	}

	public void disableForward()
	{
		m_forwardCommand.disable();
	}

	public void enableBack()
	{
		m_backCommand.enable();
	}

	public void enableForward()
	{
		m_forwardCommand.enable();
	}

	public void requestText(String a_text, String a_type)
	{
		// "url" goes to startUrl, the two text-code types open the "eboks" application, and any
		// other type is traced and opened with the "internet" application.
		if (a_type.equals("url"))
		{
			startUrl(getFramework(), a_text);
		}
		else if (a_type.equals("text.code") || a_type.equals("model.text.code"))
		{
			Hashtable table = new Hashtable();
			table.put("frombackend", "dem");
			String path = getTreePath();
			// Each comma-separated tree-path segment is turned into an id and the ids are joined
			// with ';'. For example, "a,b" becomes "idA;idB" once the trailing ';' is removed.
			String[] nodes = path.split(",");
			String end = "";
			for (int i = 0; i < nodes.length; i++)
			{
				end += DEMNodeProvider.getIdFromNodeId(nodes[i]);
				end += ';';
			}
			end = end.substring(0, end.length() - 1);
			// a_text is appended right after the node_path value, which has no closing quote, so
			// it has to carry on the demhelp markup from there.
			a_text = "<demhelp node_path=\"" + end + a_text;
			table.put("no_sharepoint_please", "yes");
			getFramework().startApplication("eboks", a_text, table);
		}
		else
		{
			getFramework().getCommLib().trace("Type requested text is " + a_type);
			getFramework().startApplication("internet", a_text, null);
		}
	}

	public void formCreated()
	{
		m_zoomInCommand.enable();
		m_zoomOutCommand.enable();
		m_actualSizeCommand.enable();
		m_printCommand.enable();
		// Locate is enabled only outside the common UI.
		if (!getFramework().getWebtop().inCommonUI())
		{
			m_locateCommand.enable();
		}
		if (m_printAfterCreate)
		{
			// The flag is cleared before printing, so another call to formCreated does not print
			// again.
			m_printAfterCreate = false;
			executePrint();
		}
	}

	public void startApplication(String a_session, final String a_id)
	{
		// indexOf is a plain substring test on the ';'-separated id list. An id that is not found
		// shows an authorization error and nothing is started.
		if (getIdList().indexOf(a_id) == -1)
		{
			String title = getFramework().getResource("DEM_CANNOT_START_ACTIVITY");
			String msg = getFramework().getResource("DEM_NOT_AUTHORIZED");
			ModalDialog.showMessage(getFramework(), msg, title, "error.gif", null);
			return;
		}
		if (!a_session.equals(""))
		{
			// Navigation and the node's action are queued to the communication library's
			// response-handle thread instead of running on the caller's thread.
			Runnable r = new Runnable()
			{
				public void run()
				{
					TreeNode selectedNode = showNavigationPath(a_id, false, false);
					selectedNode.onAction();
				}
			};

			getFramework().getCommLib().getResponseHandleThread().addRunnable(r);
		}
		else
		{
			String title = getFramework().getResource("DEM_CANNOT_LAUNCH_SESSION");
			String msg = getFramework().getResource("DEM_SESSION_NOT_DEFINED");
			ModalDialog.showMessage(getFramework(), msg, title, "error.gif", null);
		}
	}

	public void startFileBasedActivity(String a_url, String a_id)
	{
		startUrl(getFramework(), a_url);
	}

	public static void startUrl(Framework a_fw, String a_url)
	{
		// Null, empty or whitespace-only URLs only produce a warning. result stays 0 on success;
		// it becomes -1 when the browser launch throws, or takes AppStarter's return value when
		// not running as an applet.
		if (a_url != null && !a_url.equals("") && !a_url.trim().equals(""))
		{
			int result = 0;
			if (a_fw.getWebtop().isStartedAsApplet())
			{
				try
				{
					BrowserLauncher.openURL(a_fw, a_url);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					result = -1;
				}
			}
			else
			{
				result = AppStarter.startLocalApplication(a_fw, a_url, false, "noverb", null);
			}
			if (result != 0)
			{
				String title = a_fw.getResource("DEM_CANNOT_START_LOCAL_APP.title");
				String msg = a_fw.getResource("DEM_CANNOT_START_LOCAL_APP.message");
				ModalDialog.showWarning(a_fw, msg + "<BR>" + a_url, title, null);
			}
		}
		else
		{
			String title = a_fw.getResource("DEM_CANNOT_START_EMPTY_URL");
			String msg = a_fw.getResource("DEM_CANNOT_START_EMPTY_URL");
			ModalDialog.showWarning(a_fw, msg, title, null);
		}
	}

	public TreeNode showNavigationPath(String a_id, boolean a_expandCommonUIMenu, boolean a_checkExistenceOnly)
	{
		String path = getTreePath();
		// The last segment of the tree path is replaced by a_id, and a trailing comma is added.
		// For example, "root,proc,old" becomes "root,proc,a_id,". The path must contain a comma,
		// or substring is called with -1 and throws.
		String path2 = path.substring(0, path.lastIndexOf(","));
		path = path2 + "," + a_id + ",";
		NavigationPathCallback callBack = null;
		// The callback that also shows the node in the common UI is created only when running in
		// the common UI and a_expandCommonUIMenu is set.
		if (getFramework().getWebtop().inCommonUI() && a_expandCommonUIMenu)
		{
			callBack = new NavigationPathCallback()
			{
				public void navigationCompleted(TreeNode a_node)
				{
					getFramework().showNavigationPathInCommonUI(a_node);
				}
			};
		}
		if (a_checkExistenceOnly)
		{
			// With a_checkExistenceOnly, the node is only looked up and no navigation takes place;
			// null means there is no such path.
			TreeNode node = getFramework().getTreeNode("dem", path);
			return node;
		}
		else
		{
			TreeNode node = getFramework().showNavigationPath("dem", path, callBack);
			return node;
		}
	}

	public void locateSupportSessions(String a_id, String a_subid)
	{
		// a_id and a_subid become two path segments below the current process.
		showNavigationPath(a_id + "," + a_subid, true, false);
	}

	public String locateSubProcess(String a_id)
	{
		class Wrap
		{
			public TreeNode	m_node;
		}
		final Wrap tempWrap = new Wrap();
		// Navigates to the "0000" child of the sub-process. That node's path becomes this form's
		// tree path, and its parent's label becomes the process description.
		tempWrap.m_node = showNavigationPath(a_id + ",0000", false, false);
		setTreePath(tempWrap.m_node.getNavigationPath());
		setProcessDesc(tempWrap.m_node.getParentNode().getLabel());
		String idList = "";
		for (int i = 0; i < tempWrap.m_node.getParent().getChildCount(); i++)
		{
			TreeNode node = (TreeNode) tempWrap.m_node.getParent().getChildAt(i);
			// Sibling nodes of the four listed types are left out; every other sibling adds its
			// backend id plus ';' to the new id list, which is stored and returned.
			if (!node.getType().equals("processflow") && !node.getType().equals("support_app") && !node.getType().equals("demhelp") && !node.getType().equals("url"))
				idList += DEMNodeProvider.getIdFromBackendID(node.getNodeId()) + ";";
		}
		setIdList(idList);
		return idList;
	}

	public String getIdList()
	{
		if (m_idList != null)
			return m_idList;
		else
			return "";
	}

	public void setIdList(String a_idList)
	{
		m_idList = a_idList;
	}

	public void setViewerIdList(String a_idList)
	{
		// Forwards the list to the viewer only, leaving this form's own m_idList unchanged.
		if (this.m_viewer != null)
			this.m_viewer.setIdList(a_idList);
	}

	public void setProcessId(String a_processId)
	{
		m_processId = a_processId;
	}

	public void setProcessDesc(String a_processDesc)
	{
		m_processDesc = a_processDesc;
	}

	public void updateTitles()
	{
		// Sets the header title first, then refreshes the tab title.
		this.setTitle(getTitleForHeader());
		updateTitle();
	}

	public boolean getEnableClose()
	{
		return true;
	}

	public void minimizeForm()
	{
		//do nothing
	}

	public void resetFormSize()
	{
		//do nothing
	}

	/**
	 * Process flows can have an applet.
	 */
	public boolean canHaveApplet()
	{
		return true;
	}

	/**
	 * help function for enabling or disabling the fit to window button based on the current size of
	 * the diagrams compared to the visible area
	 */
	private void updateFittoWindowButton()
	{
		Dimension size = m_scrollpane.getSize();
		Dimension scrollSize = m_viewer.getSize();
		// Fit to window is disabled when the whole diagram already fits in the pane, and enabled
		// as soon as either dimension overflows.
		if (scrollSize.width <= size.width && scrollSize.height <= size.height)
		{
			m_fitToWindowCommand.disable();
		}
		else
		{
			m_fitToWindowCommand.enable();
		}
	}

	public void componentResized(ComponentEvent e)
	{
		updateFittoWindowButton();
	}

	public void componentShown(ComponentEvent e)
	{
	}

	public void componentMoved(ComponentEvent e)
	{
	}

	public void componentHidden(ComponentEvent e)
	{
	}

	/**
	 * Returns <code>true</code> if the form should maximize by default, as configured in the erp backend.
	 */
	public boolean maximizeAtStartup()
	{
		// Assumes the "erp" backend is registered and is a com.calravio.erp.client.Backend.
		com.calravio.erp.client.Backend erpBackend = (com.calravio.erp.client.Backend) getFramework().getBackend("erp");
		return erpBackend.maximizedOverviewSessions();
	}

	public JPopupMenu createPopupMenu(Component clickedComponent)
	{
		Tracer.getInstance().trace("entering the modified popupcreator");
		JPopupMenu popupMenu = super.createPopupMenu(clickedComponent);
		popupMenu.addSeparator();

		TreeNode treeNode = null;
		// The menu's extra entries come from the tree node of the viewer's current element if that
		// node exists, and otherwise from the form's own tree node.
		String id = m_viewer.getCurrentId();
		if (id != null)
		{
			treeNode = showNavigationPath(id, false, true);
		}
		if (treeNode == null)
		{
			treeNode = this.m_treeNode;
		}
		treeNode.createSpecificPartOfPopupMenuAfterDefault(popupMenu);
		popupMenu.applyComponentOrientation(getFramework().getComponentOrientation());
		return popupMenu;

	}

	/**
	 * Overwritten from abstract form
	 */
	public void setTreePath(String a_treePath)
	{
		super.setTreePath(a_treePath);
		// The stored node is replaced only when the framework finds one for the new path.
		TreeNode node = getFramework().getTreeNode("dem", a_treePath);
		if (node != null)
			m_treeNode = node;
	}

	public void setTreeNode(TreeNode m_treeNode)
	{
		this.m_treeNode = m_treeNode;
	}

	public TreeNode getTreeNode()
	{
		return m_treeNode;
	}

	protected IMenuToolBarHandler createCommonUIToolBarHandler()
	{
		return new InternalMenuToolBarHandler(this);
	}

	/**
	 * store the current scroll positions of this diagram (same key as used for scrollPositions)
	 */
	public void storeScrollPositions()
	{

		// Nothing is stored until applyScrollPositions has set a current key; later calls
		// overwrite the earlier entry for the same key.
		if (m_keyCurrentPV != null)
		{
			int x = m_scrollpane.getHorizontalScrollBar().getValue();
			int y = m_scrollpane.getVerticalScrollBar().getValue();
			if (m_scrollPositions == null)
				m_scrollPositions = new Hashtable<String, int[]>();
			m_scrollPositions.put(m_keyCurrentPV, new int[] { x, y });
		}
	}

	/**
	 * set the scrollbars of the process viewer to the values which have been stored for this diagram
	 * @param a_key key which is used to retrieve the values; also sets m_keyCurrentPV to this key
	 */
	public void applyScrollPositions(final String a_key)
	{
		// Deferred to the event dispatch thread. Saved positions are applied only when a key was
		// already current, so the first call only records a_key; after that, a_key becomes the
		// current key for storeScrollPositions.
		Runnable r = new Runnable()
		{
			public void run()
			{
				if (m_keyCurrentPV != null)
				{
					int positions[] = (m_scrollPositions == null) ? null : m_scrollPositions.get(a_key);
					if (positions != null)
					{
						m_scrollpane.getHorizontalScrollBar().setValue(positions[0]);
						m_scrollpane.getVerticalScrollBar().setValue(positions[1]);
					}
				}
				m_keyCurrentPV = a_key;
			}
		};
		SwingUtilities.invokeLater(r);

	}
}
