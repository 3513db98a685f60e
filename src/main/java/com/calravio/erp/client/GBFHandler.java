/*
 * Turns user actions in a tree-based form into server calls. These actions are expand, select,
 * activate, menu and context-menu commands, and drops. Each call builds a GBFRequest carrying the
 * current node selection as XML, wraps it in a GBFCommand and passes it to handleRequest. Drag
 * completion is reported with a DragCommand instead. buildInitialForm must run before the menu,
 * toolbar or later session updates are used, because those all go through the builder it creates.
 * handleAdditionalLogic applies later session data, building the menu and toolbar the first time
 * the session supplies GBF commands.
 */
package com.calravio.erp.client;

import com.calravio.erp.client.commands.DragCommand;
import com.calravio.erp.client.commands.GBFCommand;
import com.calravio.webtop.client.FormCommand;
import com.calravio.webtop.client.TreeNode;
import com.calravio.webtop.client.xml.XMLElement;

import java.awt.Component;
import java.util.Date;

public class GBFHandler extends FourGLSessionHandler {

	/**
	 * Stays null until buildInitialForm runs; getToolBar, getMenu and handleAdditionalLogic all
	 * dereference it.
	 */
	private GBFBuilder m_builder = null;
	/**
	 * Records whether the session has supplied GBF commands, so the menu and toolbar are created
	 * at most once.
	 */
	private boolean m_hasMenuAndToolbar = false;

	public GBFHandler(GBFForm form, String pakkagePath, String sessionId) {
		super(form, pakkagePath, sessionId, false);
	}

	/**
	 * The id and source are ignored: every command becomes a MENU_CMD request with the current
	 * selection.
	 */
	public void onCommand(String command, final Integer id,
			final Component source) {
		sendMenuCommand(command);
	}

	public void onActivate() {
		if (m_isRunning) {
			return;
		}
	}

	public void onClose() {
		// Without a process ID there is no server process to notify, so the form closes locally;
		// otherwise the close goes to the server as the "file.close" command with id -1.
		if (getPID() == null) {
			close();
		} else {
			super.onCommand("file.close", new Integer(-1), null);
		}
	}

	public void buildInitialForm(GBFTree tree, Session session) {
		m_builder = new GBFBuilder(tree);
		// Null commands mean the server sent no menu or toolbar yet; handleAdditionalLogic builds
		// them when they arrive.
		m_hasMenuAndToolbar = (session.getGBFCommands() != null);
		m_builder.buildInitialForm(session.getGBFCommands(), session
				.getNodes(), session.getActions(), session.getIconsets(), session.getSelectedNode());
	}

	public FormCommand[] getToolBar() {
		return m_builder.getToolbar();
	}

	public FormCommand[] getMenu() {
		return m_builder.getMenu();
	}

	public void sendExpand(TreeNode node) {
		sendCommand(new GBFRequest(getFramework(), getPID(),
				GBFRequest.EXPAND_CMD, GBFTree.getXMLFromNodes(
						getNodeSelection()), node));
	}

	public void sendSelect(TreeNode treeNode) {
		// The request is built now, so it carries the selection at the moment of the click even if
		// sending is delayed below.
		final GBFRequest req = new GBFRequest(getFramework(), getPID(),
				GBFRequest.SELECT_CMD, GBFTree
						.getXMLFromNodes(getNodeSelection()));
		if (m_form.isCompositeChild()) {
			// Wait up to five seconds for the parent composite to initialize,
			// then send the request if the node is still selected.
			new Thread() {
				public void run() {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}
					boolean notInitialized = true;
					Date timeoutDate = new Date(new Date().getTime() + 5000);
					while (notInitialized && timeoutDate.after(new Date())) {
						notInitialized = !((CPSController) m_parentSessionHandler.m_form)
								.isInitialized();
						if (notInitialized) {
							try {
								Thread.sleep(50);
							} catch (InterruptedException e) {
							}
						}
					}
					if (notInitialized) {
						getFramework().getCommLib().trace(
								"Failed to initialize "
										+ m_parentSessionHandler.m_form
												.getFormCode());
					}
					// Runs on the response handling thread and sends only if the node is still
					// selected, so a selection the user has since changed is dropped. It also runs
					// after a timeout, when the parent never initialized.
					Runnable task = new Runnable() {
						public void run() {
							if (treeNode.isSelected()) {
								sendCommand(req);
							}
						}
					};
					getFramework().getCommLib().getResponseHandleThread()
							.addRunnable(task);
				}
			}.start();
		} else {
			sendCommand(req);
		}
	}

	public void sendActivateNodeCommand(TreeNode node) {
		sendCommand(new GBFRequest(getFramework(), getPID(),
				GBFRequest.ACTIVATE_CMD, GBFTree
						.getXMLFromNodes(getNodeSelection()), node));
	}

	public void sendMenuCommand(String command) {
		sendCommand(new GBFRequest(getFramework(), getPID(),
				GBFRequest.MENU_CMD, GBFTree.getXMLFromNodes(
						getNodeSelection()), command));
	}

	public void sendContextMenuCommand(TreeNode node, String command) {
		sendCommand(new GBFRequest(getFramework(), getPID(),
				GBFRequest.MENU_CMD, GBFTree.getXMLFromNodes(getNodeSelection()), node, command));
	}
	
	public void sendDrop(XMLElement nodeElt, TreeNode node, boolean shift, boolean ctrl) {
		sendCommand(new GBFRequest(getFramework(), getPID(),
				GBFRequest.DROP_CMD, nodeElt, node, shift, ctrl));
	}

	public void draggingDone(TreeNode node, boolean isCanceled, String commandType) {
		DragCommand command = new DragCommand(commandType, getPID(), isCanceled);
		command.setTargetNode(node);
		handleRequest(command);
	}

	public void draggingDone(XMLElement selectionElt, TreeNode node, boolean isCanceled, String commandType) {
		DragCommand command = new DragCommand(commandType, getPID(), isCanceled);
		command.setTargetNode(node);
		command.setTreeSelection(selectionElt);
		handleRequest(command);
	}
	
	protected void handleAdditionalLogic(Session session) {
		// The first session that brings GBF commands after the initial build without them triggers
		// a full rebuild plus menu and toolbar creation. Every other session only refreshes nodes,
		// actions, icon sets and the selected node.
		if (session.getGBFCommands() != null && !m_hasMenuAndToolbar) {
			m_hasMenuAndToolbar = true;
			m_builder.buildInitialForm(session.getGBFCommands(),
					session.getNodes(), session.getActions(), session.getIconsets(), session
							.getSelectedNode());
			m_form.createMenuAndToolbar();
		} else {
			m_builder.buildBusinessLogic(session.getNodes(), session
					.getActions(), session.getIconsets(), session.getSelectedNode());
		}
	}

	protected void sendCommand(GBFRequest request) {
		((GBFForm) m_form).storeNodeSelection();
		GBFCommand command = new GBFCommand(request, getPID());
		// While a modal element is active, the command is discarded rather than queued. A null PID
		// has already thrown in the GBFRequest constructor.
		if (!hasSomethingModalActive()) {
			handleRequest(command);
		}
	}

	private TreeNode[] getNodeSelection() {
		return ((GBFForm) getForm()).getNodeSelection();
	}
}
