/*
 * Hosts a Gantt chart panel as a form and builds its menus, toolbar and client-side commands. It
 * also passes session results from the backend on to the panel. The constructor reads the title
 * and the COMMANDS tree from the session element, creates the panel, builds one Command per fixed
 * action and keeps most of them in a map for shortcut lookup. PlanChartHandler, created through
 * createFourGLSessionHandler, calls back into handleSession and handleCommand. handleSession
 * updates server-supplied menu labels and hands the session XML to the panel's handle method on
 * the Swing event thread, while initialize raises the shared tooltip dismiss delay and close puts
 * the saved value back.
 */
package com.calravio.erp.client.gantt;

import com.branerix.gantt.GanttPanel;
import com.calravio.erp.client.Backend;
import com.calravio.erp.client.DataSource;
import com.calravio.erp.client.ERPForm;
import com.calravio.erp.client.FourGLSessionHandler;
import com.calravio.erp.client.Session;
import com.calravio.erp.client.commands.ERPHandlerFormCommand;
import com.calravio.laf.ux3.Ux3LookAndFeel;
import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.FormCommand;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.xml.XMLElement;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PlanChartForm
	extends
	ERPForm
	implements ChangeListener
{
	/**
	 * The panel is given this form at construction and registers it as its chart selection
	 * listener, so the panel's change events arrive in stateChanged.
	 */
	private GanttPanel m_ganttPanel;

	/**
	 * Fixed client commands built in the constructor, each bound by method name to a target
	 * object; getMenu and getToolBar wrap these same instances.
	 */
	public Command CMD_EXPORT;

	public Command CMD_PRINT;

	public Command CMD_PRINTPREVIEW;

	public Command CMD_CLOSE;

	public Command CMD_ZOOMIN;

	public Command CMD_ZOOMOUT;

	public Command CMD_ZOOMTOFIT;

	public Command CMD_DELETE_OBJECT;
	
	public Command CMD_EXPANDALL;
	
	public Command CMD_COLLAPSEALL;
	
	public Command CMD_SHOWCOMPLETIONS;

	public Command CMD_HELP;

	/**
	 * Read from the session's TITLE attribute and returned unchanged as both the tab title and the
	 * header title.
	 */
	private String m_title;

	// Command tree to build the commands menu
	private XMLElement m_commands;

	// maintain a list of client commands for shortcuts
	private Hashtable<String, Command> m_clientCommands = new Hashtable<String, Command>();
	
	/**
	 * Holds the tooltip dismiss delay that was in effect before initialize changed it, so that
	 * close can restore it.
	 */
	private int m_originalDismissTooltipTime;

	public PlanChartForm(Backend backend, String formName, Session erpSession, int type)
	{
		super(backend, formName, erpSession);

		setEnableCustomize(false);
		setShowCustomizedIcon(false);

		m_title = erpSession.getSessionElement().getStringAttribute("TITLE");

		// retrieve command tree
		m_commands = erpSession.getSessionElement().getElement("COMMANDS");

		// The panel is created from the same session element before any command exists, so the
		// commands below can name it as their target.
		m_ganttPanel = new GanttPanel(erpSession.getSessionElement(), this);
		m_ganttPanel.applyComponentOrientation(getFramework().getComponentOrientation());
		m_ganttPanel.addChartSelectionListener(this);

		// initialize commands
		CMD_EXPORT = new Command("export", m_ganttPanel, "onExport", new String[] { getFramework().getResource(
				"CMD_EXPORT.text") }, "", getFramework().getResource("CMD_EXPORT.tooltip"), getFramework()
				.getResource("CMD_EXPORT.accesskey"));

		// Each command is stored under its id so getClientCommand can find it for shortcut
		// handling; export passes an empty icon string instead of a getIconString path.
		m_clientCommands.put(CMD_EXPORT.getId(), CMD_EXPORT);

		CMD_PRINT = new Command("print", m_ganttPanel, "onPrint", new String[] { getFramework().getResource(
				"CMD_FILE_PRINT.text") }, getIconString(backend,"print.png"), getFramework().getResource("CMD_FILE_PRINT.tooltip"), getFramework()
				.getResource("CMD_FILE_PRINT.accesskey"));

		CMD_PRINT.setAlias("file.print");

		m_clientCommands.put(CMD_PRINT.getId(), CMD_PRINT);

		CMD_PRINTPREVIEW = new Command("print.preview", m_ganttPanel, "onPrintPreview", new String[] { getFramework()
				.getResource("CMD_PRINTPREVIEW.text") }, "", getFramework().getResource("CMD_PRINTPREVIEW.tooltip"),
				getFramework().getResource("CMD_PRINTPREVIEW.accesskey"));

		m_clientCommands.put(CMD_PRINTPREVIEW.getId(), CMD_PRINTPREVIEW);

		// Close is bound to onClose of m_four4GLSessionHandler rather than to the panel; when that
		// handler is a PlanChartHandler, onClose either closes locally or sends file.close to the
		// backend.
		CMD_CLOSE = new Command("close", m_four4GLSessionHandler, "onClose",
				new String[] { getFramework().getResource("CMD_FILE_CLOSE.text") }, "", getFramework().getResource(
						"CMD_FILE_CLOSE.tooltip"), getFramework().getResource("CMD_FILE_CLOSE.accesskey"));

		m_clientCommands.put(CMD_CLOSE.getId(), CMD_CLOSE);

		CMD_ZOOMIN = new Command("zoom.in", m_ganttPanel, "onZoomIn", new String[] { getFramework().getResource(
				"CMD_ZOOMIN.text") }, getIconString(backend, "zoom_in.png"), getFramework().getResource("CMD_ZOOMIN.tooltip"), getFramework()
				.getResource("CMD_ZOOMIN.accesskey"));

		m_clientCommands.put(CMD_ZOOMIN.getId(), CMD_ZOOMIN);

		CMD_ZOOMOUT = new Command("zoom.out", m_ganttPanel, "onZoomOut", new String[] { getFramework().getResource(
				"CMD_ZOOMOUT.text") }, getIconString(backend,"zoom_out.png"), getFramework().getResource("CMD_ZOOMOUT.tooltip"), getFramework()
				.getResource("CMD_ZOOMOUT.accesskey"));

		m_clientCommands.put(CMD_ZOOMOUT.getId(), CMD_ZOOMOUT);

		CMD_ZOOMTOFIT = new Command("zoom.to.fit", m_ganttPanel, "onZoomToFit", new String[] { getFramework()
				.getResource("CMD_ZOOMTOFIT.text") }, getIconString(backend,"fit_window.png"), getFramework().getResource(
				"CMD_ZOOMTOFIT.tooltip"), getFramework().getResource("CMD_ZOOMTOFIT.accesskey"));

		m_clientCommands.put(CMD_ZOOMTOFIT.getId(), CMD_ZOOMTOFIT);

		CMD_DELETE_OBJECT = new Command("delete", m_ganttPanel, "onDelete", new String[] { getFramework().getResource(
				"CMD_DELETE_OBJECT.text") }, getIconString(backend, "delete.png"), getFramework().getResource(
				"CMD_DELETE_OBJECT.tooltip"), getFramework().getResource("CMD_DELETE_OBJECT.accesskey"));

		m_clientCommands.put(CMD_DELETE_OBJECT.getId(), CMD_DELETE_OBJECT);

		// Delete gets the DELETE key as its shortcut and edit.delete as an alias; it is placed
		// only in the toolbar, not in the menu tree built by getMenu.
		CMD_DELETE_OBJECT.setShortcut("DELETE");
		CMD_DELETE_OBJECT.setAlias("edit.delete");

		CMD_EXPANDALL = new Command("expand.all", m_ganttPanel, "onExpandAll", new String[] { getFramework()
				.getResource("CMD_EXPANDALL.text") }, getIconString(backend, "expand_all.png"), getFramework().getResource(
				"CMD_EXPANDALL.tooltip"), getFramework().getResource("CMD_EXPANDALL.accesskey"));

		m_clientCommands.put(CMD_EXPANDALL.getId(), CMD_EXPANDALL);
		
		CMD_COLLAPSEALL = new Command("collapse.all", m_ganttPanel, "onCollapseAll",
				new String[] { getFramework().getResource("CMD_COLLAPSEALL.text") }, getIconString(backend, "collapse_all.png"),
				getFramework().getResource("CMD_COLLAPSEALL.tooltip"), getFramework().getResource(
				"CMD_COLLAPSEALL.accesskey"));
		
		m_clientCommands.put(CMD_COLLAPSEALL.getId(), CMD_COLLAPSEALL);
		
		// Help targets the framework's onHelp and takes its shortcut from resources; it is not put
		// into m_clientCommands, so getClientCommand returns null for help.current.
		CMD_HELP = new Command("help.current", getFramework(), "onHelp",
				new String[] { getFramework().getResource("HELP_CURRENTSESSION.text") }, "", getFramework().getResource(
						"HELP_CURRENTSESSION.tooltip"), getFramework().getResource("HELP_CURRENTSESSION.accesskey"));
		CMD_HELP.setShortcut(getFramework().getResource("HELP_CURRENTSESSION.shortcut"));

		// Passes null as the icon and is set to type 2; setShowCompletions later selects or
		// unselects this instance.
		CMD_SHOWCOMPLETIONS = new Command("show.compl", m_ganttPanel, "onToggleShowCompletions", new String[] { getFramework().getResource("CMD_SHOWCOMPLETIONS.text") }, null, getFramework().getResource("CMD_SHOWCOMPLETIONS.tooltip"), getFramework().getResource("CMD_SHOWCOMPLETIONS.accesskey"));
		CMD_SHOWCOMPLETIONS.setType(2);
		m_clientCommands.put(CMD_SHOWCOMPLETIONS.getId(), CMD_SHOWCOMPLETIONS);
		
		// Only in the common UI does the form create a data source and hand it to the session
		// handler.
		if(backend.getFramework().getWebtop().inCommonUI())
		{
			DataSource datasource = createDataSource();
			getFourGLSessionHandler().setDataSource(datasource);
		}
	}
	
	/**
	 * Picks the icon folder by priority: the Ux3 look and feel comes before the common UI, which
	 * comes before the default actions folder. For zoom_in.png under Ux3 the result is
	 * laf/ux3/icons/gantt/zoom_in.png, and with another look and feel in the common UI it is
	 * webtop/client/icons/commonui/zoom_in.png.
	 */
	private String getIconString(AbstractBackend backend, String icon)
	{
		if (UIManager.getLookAndFeel() instanceof Ux3LookAndFeel)
		{
			return "laf/ux3/icons/gantt/" + icon;
		}
		else if (backend.getFramework().getWebtop().inCommonUI())
		{
			return "webtop/client/icons/commonui/" + icon;
		}
		else
		{
			return "webtop/client/icons/actions/" + icon;
		}
	}

	public void initialize()
	{
		// The current delay is saved before it is raised to 10000 ms so close can put it back;
		// ToolTipManager is a shared instance, so the longer delay applies to every component, not
		// just this form.
		m_originalDismissTooltipTime = ToolTipManager.sharedInstance().getDismissDelay();
		ToolTipManager.sharedInstance().setDismissDelay(10000);
		
		add(m_ganttPanel, "Center");
		m_startupSession.handlePendingSessionList();

		updateTitle();
		// Fills the SORTBYCOLUMN menu from the panel's current sort buttons; stateChanged repeats
		// this whenever the tab changes.
		changeSortMenu();
	}

	public boolean maximizeAtStartup()
	{
		return true;
	}

	public boolean getShowMaximizedIfShownStacked()
	{
		return true;
	}

	public void close()
	{
		// return to old tooltip dismiss time
		ToolTipManager.sharedInstance().setDismissDelay(m_originalDismissTooltipTime);
		super.close();
	}

	/**
	 * Empty override, so this form does no button container update.
	 */
	public void updateButtonContainerIfNeeded()
	{
	}

	public String getTitleForTab()
	{
		return m_title;
	}

	public String getTitleForHeader()
	{
		return m_title;
	}

	/**
	 * Ignores form and doNotCache and always returns a PlanChartHandler bound to this form, which
	 * lets that handler cast m_form back to PlanChartForm.
	 */
	protected FourGLSessionHandler createFourGLSessionHandler(ERPForm form, String accessPointName, String backendId, boolean doNotCache)
	{
		return new PlanChartHandler(this, accessPointName, backendId);
	}

	/**
	 * Wraps any request in a one-off command labelled with the method name; its getRequest ignores
	 * the framework and returns the captured request, so the session handler sends it exactly as
	 * given.
	 */
	public void handleRequest(String method, Request request)
	{
		// Create a command to send the request to backend.
		ERPHandlerFormCommand command = new ERPHandlerFormCommand(method)
		{
			public Request getRequest(Framework framework)
			{
				return request;
			}
		};
		getFourGLSessionHandler().handleRequest(command);
	}

	public void handleCommand(String commandId, String type)
	{
		// Commands from the SPECIFIC menu and from PlanChartHandler.onCommand both reach the panel
		// here, in both cases with type STANDARD.
		m_ganttPanel.handleCommand(commandId, type);
	}

	// Updates the command menu labels and passes the session to the gantt panel's handle() method
	protected void handleSession(Session erpSession)
	{
		try
		{
			// The panel's public handle(XMLElement) is looked up by reflection; if it is missing,
			// the exception is printed and neither the menu labels nor the panel are updated.
			final Method handleMethod = m_ganttPanel.getClass().getMethod("handle", XMLElement.class);
			
			XMLElement root = new XMLElement();
			
			// Without a session, assume an "ok" result
			if(erpSession == null)
			{
				// A null session, which PlanChartHandler passes when no session was handled, is
				// replaced by a SESSION element with EVENT ok and no COMMANDS child.
				root.parseString("<SESSION EVENT=\"ok\"></SESSION>");
			}
			else
			{
				root = erpSession.getSessionElement();
			}
	
			// Server-sent COMMANDS can relabel existing menu items: each child's ID selects the
			// item and its LABEL becomes the item's text, and ids without a matching menu item are
			// skipped.
			XMLElement menu = root.getElement("COMMANDS");
			if (menu != null)
			{
				int count = menu.getChildren().size();
				for (int i = 0; i < count; i++)
				{
					XMLElement item = (XMLElement) menu.getChildren().elementAt(i);
	
					String id = item.getStringAttribute("ID"); //$NON-NLS-1$
					JMenuItem menuItem = getMenuItem(id);
	
					if (menuItem != null)
					{
						menuItem.setText(item.getStringAttribute("LABEL")); //$NON-NLS-1$
					}
				}
			}
	
			// A final copy is needed because root is reassigned above, and the anonymous Runnable
			// can only capture effectively final locals.
			final XMLElement finalRoot = root;
			Runnable runnable = new Runnable()
			{
				public void run()
				{
					try
					{
						handleMethod.invoke(m_ganttPanel, new Object[] { finalRoot });
					}
					catch (Exception ex1)
					{
						ex1.printStackTrace();
					}
				}
			};
			
			// The panel is handled on the Swing event thread: directly when already on it, so the
			// update finishes before this method returns, and otherwise queued with invokeLater.
			if(SwingUtilities.isEventDispatchThread())
			{
				runnable.run();
			}
			else
			{
				SwingUtilities.invokeLater(runnable);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public FormCommand[] getMenu()
	{
		// The SPECIFIC submenu mirrors the COMMANDS tree read in the constructor; without that
		// tree, count stays 0 and the submenu is empty.
		int count = 0;

		if (m_commands != null)
		{
			count = m_commands.getChildren().size();
		}

		FormCommand[] specific = new FormCommand[count];

		for (int i = 0; i < count; i++)
		{
			XMLElement command = (XMLElement) m_commands.getChildren().elementAt(i);

			String id = command.getStringAttribute("ID");
			Command actionCommand = null;

			// A SEPARATOR id, in any letter case, becomes an empty FormCommand. Any other id
			// becomes a command that calls handleCommand(id, STANDARD) on this form and shows the
			// item's LABEL attribute.
			if ("SEPARATOR".equalsIgnoreCase(id)) //$NON-NLS-1$
				specific[i] = new FormCommand();

			else
			{
				actionCommand = new Command(command.getStringAttribute("ID"), this, "handleCommand", new Object[] { //$NON-NLS-1$ //$NON-NLS-2$
						command.getStringAttribute("ID"), "STANDARD" }); //$NON-NLS-1$//$NON-NLS-2$
				actionCommand.setText(command.getStringAttribute("LABEL")); //$NON-NLS-1$
				specific[i] = new FormCommand(actionCommand);
			}

		}

		// fill menu tree
		FormCommand[] root = new FormCommand[] {
				createFormCommand("FILE", "CHART_MENU[0]", new FormCommand[] { new FormCommand(CMD_EXPORT),
						s_separatorCommand, new FormCommand(CMD_PRINT), new FormCommand(CMD_PRINTPREVIEW),
						s_separatorCommand, new FormCommand(CMD_CLOSE) }),
				createFormCommand("VIEW", "CHART_MENU[1]", new FormCommand[] { new FormCommand(CMD_ZOOMIN),
						new FormCommand(CMD_ZOOMOUT), new FormCommand(CMD_ZOOMTOFIT),
						s_separatorCommand, new FormCommand(CMD_EXPANDALL), new FormCommand(CMD_COLLAPSEALL),
						s_separatorCommand, new FormCommand(CMD_SHOWCOMPLETIONS)}),
				createFormCommand("SORTBYCOLUMN", "CHART_MENU[2]", null),
				createFormCommand("SPECIFIC", "ERP_OVERVIEW_MENU[5]", specific),
				createFormCommand("ERP_OVERVIEW_MENU[7]", new FormCommand[] { new FormCommand(CMD_HELP) }) };

		// The SORTBYCOLUMN entry is created with no children; changeSortMenu fills it later by
		// looking it up by that name.
		return root;
	}

	public FormCommand[] getToolBar()
	{
		// Reuses the menu's command instances for print, zoom and expand/collapse, with the shared
		// s_separatorCommand between groups.
		return new FormCommand[] {
				new FormCommand(CMD_PRINT),
				s_separatorCommand,
				new FormCommand(CMD_ZOOMIN),
				new FormCommand(CMD_ZOOMOUT),
				new FormCommand(CMD_ZOOMTOFIT),
				s_separatorCommand,
				new FormCommand(CMD_EXPANDALL),
				new FormCommand(CMD_COLLAPSEALL),
				s_separatorCommand,
				new FormCommand(CMD_DELETE_OBJECT),
		};
	}

	// recognize changed sort menu
	public void stateChanged(ChangeEvent evt)
	{
		// Only changes coming from a JTabbedPane rebuild the sort menu; other chart selection
		// events are ignored here.
		if (evt.getSource() instanceof JTabbedPane)
		{
			changeSortMenu();
		}
	}

	private void changeSortMenu()
	{
		try
		{
			// The menu is emptied and refilled with the radio items of the panel's current button
			// group, then disabled when the group has no buttons; any exception is printed rather
			// than thrown.
			ButtonGroup sortButtonGroup = m_ganttPanel.getSortMenu();
			JMenu sortMenu = getMenu("SORTBYCOLUMN"); //$NON-NLS-1$

			sortMenu.removeAll();

			Enumeration buttons = sortButtonGroup.getElements();
			while (buttons.hasMoreElements())
				sortMenu.add((JRadioButtonMenuItem) buttons.nextElement());

			sortMenu.setEnabled(sortButtonGroup.getButtonCount() > 0);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void setShowCompletions(Object callobject, Boolean newValue)
	{
		// Covers a call made before the constructor has created CMD_SHOWCOMPLETIONS; the command
		// built here targets callobject instead of the panel, and the constructor's later
		// assignment replaces it.
		if(CMD_SHOWCOMPLETIONS == null)
		{
			CMD_SHOWCOMPLETIONS = new Command("show.compl", callobject, "onToggleShowCompletions", new String[] { getFramework().getResource("CMD_SHOWCOMPLETIONS.text") }, null, getFramework().getResource("CMD_SHOWCOMPLETIONS.tooltip"), getFramework().getResource("CMD_SHOWCOMPLETIONS.accesskey"));
			CMD_SHOWCOMPLETIONS.setType(2);
		}
		
		// newValue is unboxed, so it must not be null.
		if(newValue.booleanValue())
		{
			CMD_SHOWCOMPLETIONS.select();
		}
		else
		{
			CMD_SHOWCOMPLETIONS.unselect();
		}
	}

	// return commands to allow for shortcut handling
	public Command getClientCommand(String commandId)
	{
		// Backed by a Hashtable, so an unknown id returns null, while a null id throws instead.
		return m_clientCommands.get(commandId);
	}
}
