/*
 * An admin form that lists backends in a grid and lets the user add a backend by implementation
 * class name, remove a backend, or upload a plugin jar. Server calls made through sendRequest use
 * webtop.method "manage.backends" with an action, and handleResponse loads the comma-separated
 * name, implementation and removable lists from the reply into the inner data source and redraws
 * the grid. The first data is fetched with "getdata" on the response thread, while the widgets are
 * built on the AWT thread. Remove is enabled only when exactly one row is selected and that
 * backend is removable.
 */
package com.calravio.admin.client.forms;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.ButtonContainer;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.IDataSourceActionListener;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.widgets.XContainer;
import com.calravio.webtop.client.widgets.XEdit;
import com.calravio.webtop.client.widgets.XGrid;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.client.widgets.XWidgetFactory;
import com.calravio.webtop.util.VersionInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class BackendsForm extends AdminForm implements ActionListener, IDataSourceActionListener
{
	/**
	 * Column keys shared by the data source and the grid columns.
	 */
	private static String BACKEND = "Backend";
	private static String BACKEND_IMPL = "BackendImpl";
	private static String BACKEND_DEPENDENT = "Dependent";

	private BackendDataSource m_backendsDS;
	private XGrid m_backendGrid;

	private Command m_add;
	private Command m_remove;
	private XEdit m_newBackendEditbox;
	//m_fileName is a JTextField.
	private JTextField m_fileName;

	public BackendsForm(AbstractBackend backend, String id)
	{
		super(backend, id);
		setButtonContainer(new ButtonContainer(backend.getFramework()));
		m_backendsDS = new BackendDataSource();
		m_backendsDS.addColumn(BACKEND, "string", false,false, "", BACKEND);
		m_backendsDS.addColumn(BACKEND_IMPL, "string", false,false, "", BACKEND_IMPL);
		m_backendsDS.addColumn(BACKEND_DEPENDENT, "boolean", false,false, "", BACKEND_IMPL);
	}

	public String[] getHelpId()
	{
		return new String[]{"webtop/administration/onlinehelp_admin_console/manage_backends", VersionInfo.getVersion()};
	}

	protected void initializeInResponseHandleThread()
	{
		// Synchronous fetch of the current backend lists, which arrive through handleResponse.
		sendRequest("getdata", null, false);
	}

	protected void initializeInAWTThread()
	{
		m_add = m_backendsDS.createCommand("Add", new String[]{"Add"});
		m_remove = m_backendsDS.createCommand("Remove", new String[]{"Remove"});
		m_add.enable();
		// Remove stays disabled until changeRowSelection sees a single removable row.
		m_remove.disable();
		getButtonContainer().showTabCommandButton(m_remove, false, false, "");
		getButtonContainer().refresh();
		m_backendsDS.setDataSourceActionListener(this);

		XWidgetFactory wf = getWF();
		XContainer mainCont = wf.createXContainer("-1");

		// Three stacked rows: plugin upload, add backend, then the grid.
		final XGroup group = wf.createXGroup(3, 1, false, true, 0, null, null, false);

		// Two rows by three columns: the label spans the top row, and the path field, browse and
		// upload buttons share the second.
		final XGroup group1 = wf.createXGroup(2, 3, true, true, 0, "Install Plugin", null, false);

		JLabel label1 = new JLabel("The plugin jar file: (upload from client)");
		group1.addItem(label1, 0, 0, 1, 3);
		m_fileName =  new JTextField();
		m_fileName.setFocusable(true);
		m_fileName.setColumns(50);
		group1.addItem(m_fileName, 1, 0, 1, 1);
		
		final JButton button2 = new JButton("browse");
		button2.setFocusable(true);
		button2.setActionCommand("browse");
		button2.addActionListener(this);
		group1.addItem( button2, 1, 1,  1, 1);

		JButton button3 = new JButton("upload");
		button3.setFocusable(true);
		button3.setActionCommand("upload");
		button3.addActionListener(this);

		group1.addItem(button3, 1, 2, 1, 1);

		group.addItem(group1, 0, 0, 1, 1);

		final XGroup group2 = wf.createXGroup(1, 2, true, true, 0, "Add backend (implementation class)", null, false);
		m_newBackendEditbox = wf.createXEdit(50, 200, 1);
		group2.addItem(m_newBackendEditbox, 0, 0, 1, 1);
		group2.addItem(wf.createXButton(m_add), 0, 1, 1, 1);
		group.addItem(group2, 1, 0, 1, 1);

		// The grid id "grid1" must match the id given to initializeDataSourceRowListener so
		// selection changes reach the data source.
		m_backendGrid = getWF().createXGrid(m_backendsDS, null, "grid1");

		m_backendGrid.addColumn("Backend", BACKEND, null, 10, 10, true, false).setTypeToEdit(2, "");
		m_backendGrid.addColumn("Backend implementation", BACKEND_IMPL, null, 40, 40, true, false).setTypeToEdit(2, "");
		// The checkbox reads the same "true"/"false" strings that populate writes.
		m_backendGrid.addColumn("Dependent", BACKEND_DEPENDENT, null, 10, 10, true, false).setTypeToCheckBox("true", "false", "", "true", "false");

		m_backendsDS.initializeDataSourceRowListener("grid1");
		group.addItem(m_backendGrid, 2, 0, 1, 1);

		mainCont.addWidget(group);
		add(group, BorderLayout.CENTER);
	}


	public String getTitleForHeader()
	{
		return "Manage Backends";
	}

	public void actionPerformed(ActionEvent evt)
	{
		String theHELP = "com.calravio.eboks.servlet.AdminServlet?helpdir=true&undo=true";
		// Servlet URLs are built on the webtop base URL plus "servlet/".
		String baseUrl = getFramework().getCommLib().getWebtopBaseUrl()+"servlet/";

		if ("browse".equals(evt.getActionCommand()))
		{
			JFileChooser fc = new JFileChooser();
			int returnVal = fc.showOpenDialog(BackendsForm.this);
			// Only an approved choice copies the path, so cancelling leaves the field's previous
			// text.
			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				File file = fc.getSelectedFile();
				m_fileName.setText(file.getPath());
			}
		}
		else if ("upload".equals(evt.getActionCommand()))
		{
			String postingurl = baseUrl+"com.calravio.eboks.servlet.AdminServlet?uploadPlugin=true&posting=true";
			// The jar is posted from whatever path is in the text field, whether typed or chosen
			// by browse.
			new ProgressDialog(getFramework(), m_fileName.getText(),postingurl );
		}
		else
		{
			// Any other action command is sent as the action name, asynchronously.
			sendRequest(evt.getActionCommand(), null, true);
		}

	}

	private void sendRequest(String action, String value, boolean asynchronous)
	{
		Request req = new Request(getFramework(), "WebtopAdminServlet", "webtop");
		req.setArg("webtop.method", "manage.backends");
		req.setArg("action", action);
		// Only the add action uses the backend argument, and removals put the name into the action
		// itself.
		if( value != null )
			req.setArg("backend", value);
		sendRequest(req, asynchronous);
	}

	protected void handleResponse(Response res)
	{
		if( res == null )
			return;

		String sBackends = res.getArg("backends");
		String sImplementations = res.getArg("backend.implementations");
		String sRemovable = res.getArg("removable.backends");
		// custom error message sent by the server
		String errStr = res.getArg("errorString");
		m_backendsDS.backends = sBackends.split(",");
		m_backendsDS.backend_implementations = sImplementations.split(",");
		m_backendsDS.removable_backends = sRemovable.split(",");
		m_backendsDS.populate();
		// The grid is created in initializeInAWTThread, so this guards a response handled before
		// the widgets exist.
		if (m_backendGrid != null)
			m_backendGrid.rebuildGrid();
		
		// The error is shown after repopulating, so the grid already shows the server's current
		// lists.
		if(errStr != null && !errStr.equals(""))
		{
			ModalDialog.showError(getFramework(), errStr);
		}
	}

	public void onCommand(String command, Integer rowIndex, Component placement)
	{
		if ("Remove".equals(command))
		{
			Vector vSelectedItems = m_backendGrid.getSelectedRows();
			Iterator i = vSelectedItems.iterator();
			while (i.hasNext())
			{
				Integer selectedRow = (Integer) i.next();
				int j = selectedRow.intValue();
				// Selected row indexes map directly into backends, and each removal is its own
				// request, e.g. "remove.foo".
				String sBackendToRemove = m_backendsDS.backends[j];
				sendRequest("remove."+sBackendToRemove, null, true);
			}
		}
		else if ("Add".equals(command))
		{
			// The server adds the backend of the implementation class typed in the edit box.
			String value = m_newBackendEditbox.getText();
			// The class name from the edit box travels as the backend argument of the "add."
			// action.
			sendRequest("add.", value, true);
		}

	}

	protected class BackendDataSource extends AdminDataSource
	{
		/**
		 * Index-aligned arrays, replaced as a whole by each response: row i uses backends[i],
		 * backend_implementations[i] and removable_backends[i].
		 */
		protected String[] backends;
		protected String[] backend_implementations;
		protected String[] removable_backends; // same length as backends but empty for non-removable backends

		public void populate()
		{
			AbstractDatasource.FieldRow oFieldRow;
			Field oField;
			// Extra rows from an earlier, longer list are deleted from the end, e.g. 5 rows and 3
			// backends removes rows 4 and 3.
			setLastRow(backends.length-1);
			while (getRowCount() > backends.length)
				deleteFieldRow(getRowCount() - 1);

			for (int i=0; i<backends.length;i++)
			{
				oFieldRow = getFieldRow(i);
				if (oFieldRow == null) {
					oFieldRow = addFieldRow(i);
				}
				if (i > getLastRow()) {
					// Clear the off-screen rows.
					oFieldRow.clear();
					oFieldRow.setSelected(false);
				}
				else
				{
					oField = oFieldRow.getField(BACKEND);
					oField.setState(2);
					oField.setValue(backends[i]);
					oField = oFieldRow.getField(BACKEND_IMPL);
					oField.setState(2);
					oField.setValue(backend_implementations[i]);
					oField = oFieldRow.getField(BACKEND_DEPENDENT);
					oField.setState(2);
					// Written as strings to match the checkbox's true and false values.
					if (isBackedDependent(i)) {
						oField.setValue("true");
					}
					else {
						oField.setValue("false");
					}
					// Each repopulate deselects every row, so Remove falls back to disabled until
					// the user picks again.
					oFieldRow.setSelected(false);
				}
			}
		}

		public void changeRowSelection(Vector selectedFieldRows, Vector deselectedFieldRows, boolean key, boolean userInitiated)
		{
			super.changeRowSelection(selectedFieldRows, deselectedFieldRows, key, userInitiated);
			// Remove needs a single selection whose backend is not dependent; zero or several
			// selected rows disable it.
			if( m_backendGrid.getSelectedRows().size() == 1 )
			{
				int i = m_backendGrid.getSelectedRows().get(0).intValue();
				m_remove.enable( !isBackedDependent(i));
			}
			else
			{
				m_remove.enable(false);
			}
		}

		private boolean isBackedDependent(int iBackendRow)
		{
			// String.split drops trailing empty entries, so "a,b" with removable "b," gives a
			// one-element list and row 1 counts as dependent; a leading empty entry, as in ",b",
			// keeps the length but fails the equality test for row 0.
			if (removable_backends.length<=iBackendRow) {
				return true;
			}
			if (backends[iBackendRow].equals(removable_backends[iBackendRow])) {
				return false;
			}
			return true;
		}

	}
}
