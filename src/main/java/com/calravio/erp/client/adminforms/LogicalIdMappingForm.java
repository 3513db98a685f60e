/*
 * Admin form for listing, adding and removing mappings from logical ids to environments.
 * Response-thread initialization first fetches the environment list and waits for it, then
 * requests the current mappings. AWT initialization builds the combo from that environment list,
 * so it needs the response-thread step to have run first. Server replies arrive as '#'-separated
 * rows of comma-separated fields; they are stored in the data source, copied into grid rows and
 * shown in the grid. Grid commands and row selection drive the edit field, the combo and the save
 * and remove requests.
 */
package com.calravio.erp.client.adminforms;

import com.calravio.admin.client.forms.AdminDataSource;
import com.calravio.admin.client.forms.AdminForm;
import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.ButtonContainer;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.IDataSourceActionListener;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.widgets.XContainer;
import com.calravio.webtop.client.widgets.XGrid;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.client.widgets.XWidgetFactory;
import com.calravio.webtop.util.VersionInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class LogicalIdMappingForm extends AdminForm implements IDataSourceActionListener, ItemListener {
	/**
	 * Column names, also used as grid field keys and labels. Index 0 is the logical id and index 1
	 * the environment, matching the field order inside each mapping row.
	 */
	private static String[] PARAMS = { "Logical Id", "Name" };
	private LogicalIdMappingDataSource m_dataSource;
	private XGrid m_grid;

	private Command m_add;
	private Command m_remove;
	private Command m_save;

	private Edit m_logicalIdEdit;
	private JComboBox m_environmentCombo;

	/**
	 * Each entry is a comma-separated environment record, of which the combo shows only the first
	 * field.
	 */
	private String[] m_backends;

	/**
	 * Pairs a display string with a submitted value; the one-argument constructor uses the same
	 * string for both.
	 */
	public class Item {
		private String m_string;
		private String m_value;

		public Item(String a_string) {
			m_string = a_string;
			m_value = a_string;
		}

		public Item(String a_string, String a_value) {
			m_string = a_string;
			m_value = a_value;
		}

		public String toString() {
			return m_string;
		}

		public String toValue() {
			return m_value;
		}

		/**
		 * Compares this item's value with either a plain String or another Item's value. This lets
		 * onRowSelect match a combo entry directly against a stored environment string; for
		 * example, new Item("dev").equals("dev") is true.
		 */
		public boolean equals(Object a_item) {
			String value = null;
			if (a_item instanceof String) {
				value = (String) a_item;
			} else {
				value = ((Item) a_item).m_value;
			}

			return m_value.equals(value);
		}
	}

	/**
	 * Reports its preferred size as its minimum, so layouts keep the 30-column width.
	 */
	public class Edit extends JTextField {
		public Edit() {

			setColumns(30);
		}

		public Dimension getMinimumSize() {
			return getPreferredSize();
		}
	}

	/**************************************************** DataSource *****************************************************/

	protected class LogicalIdMappingDataSource extends AdminDataSource {
		/**
		 * One array per mapping, with [0] the logical id and [1] the environment; handleResponse
		 * fills it before calling populate.
		 */
		protected String[][] m_stuff;

		/**
		 * Sets the last row to count minus one, then writes each mapping's fields into a grid row,
		 * creating rows as needed, with field state 2 and the row deselected. Afterwards it clears
		 * the row at index length, so that after 3 mappings shrink to 2, row 2 is emptied.
		 */
		public void populate() {
			setLastRow(m_stuff.length - 1);
			for (int i = 0; i < m_stuff.length; i++) {
				AbstractDatasource.FieldRow row = getFieldRow(i);
				if (row == null) {
					row = addFieldRow(i);
				}
				if (i > getLastRow()) {
					row.clear();
					row.setSelected(false);
				} else {
					for (int j = 0; j < PARAMS.length; j++) {
						AbstractDatasource.Field field = row.getField(PARAMS[j]);
						field.setState(2);
						field.setValue(m_stuff[i][j]);
					}
					row.setSelected(false);
				}
			}
			AbstractDatasource.FieldRow row = getFieldRow(m_stuff.length);
			if (row != null) {
				row.clear();
			}
		}
	}

	/******************************************** Construction and Initialization *****************************************/

	public LogicalIdMappingForm(AbstractBackend a_backend, String a_formCode) {
		// Registers one string column per PARAMS entry, before the grid that reads these columns
		// is built.
		super(a_backend, a_formCode);
		setButtonContainer(new ButtonContainer(getFramework()));
		m_dataSource = new LogicalIdMappingDataSource();
		for (int j = 0; j < PARAMS.length; j++) {
			m_dataSource.addColumn(PARAMS[j], "string", false, false, "", PARAMS[j]);
		}
	}

	public String[] getHelpId() {
		return new String[] { "webtop/administration/onlinehelp_admin_console/logical_id_mapping",
				VersionInfo.getVersion()};
	}

	/**
	 * Takes the reply of send() directly, then asks for the mappings with invokeLater false. For
	 * example, "dev,a#prod,b" splits into two records, while an empty reply splits into [""],
	 * which becomes an empty array so that no blank environment is offered.
	 */
	protected void initializeInResponseHandleThread() {
		Request req = new Request(getFramework(), "AdminServlet", "erp");
		req.setArg("method", "environments");
		req.setArg("action", "getdata");
		Response resp = req.send();
		String environments = resp.getArg("environments");
		String envs[] = environments.split("#");
		if (envs.length == 1 && envs[0].equals("")) {
			envs = new String[0];
		}
		m_backends = envs;
		sendRequest("getdata", false);
	}

	/**
	 * Remove starts disabled and is enabled only when exactly one row is selected.
	 */
	protected void initializeInAWTThread() {

		m_save = m_dataSource.createCommand("Save", new String[] { "Save" });
		m_add = m_dataSource.createCommand("New", new String[] { "New" });
		m_remove = m_dataSource.createCommand("Remove", new String[] { "Remove" });
		m_save.enable();
		m_add.enable();
		m_remove.disable();
		getButtonContainer().showTabCommandButton(m_save, false, false, "");
		getButtonContainer().showTabCommandButton(m_add, false, false, "");
		getButtonContainer().showTabCommandButton(m_remove, false, false, "");
		getButtonContainer().refresh();
		m_dataSource.setDataSourceActionListener(this);

		XWidgetFactory xWidgetFactory = getWF();
		XContainer xContainer = xWidgetFactory.createXContainer("-1");

		// Main panel
		XGroup xGroup;
		xGroup = xWidgetFactory.createXGroup(2, 1, false, true, 0, null, null, false);

		XGroup l1;
		l1 = xWidgetFactory.createXGroup(2, 2, true, true, 0, "Mapping Logical Id to LN environment", null, false);

		JLabel l2 = new JLabel(PARAMS[0]);
		l1.addItem(l2, 0, 0, 1, 1);
		m_logicalIdEdit = new Edit();
		m_logicalIdEdit.setFocusable(true);
		l1.addItem(m_logicalIdEdit, 0, 1, 1, 1);

		l2 = new JLabel(PARAMS[1]);
		l1.addItem(l2, 1, 0, 1, 1);
		// Example: the record "prod,host,1" yields the combo item "prod". The -1 limit keeps empty
		// trailing fields.
		Item backends[] = new Item[m_backends.length];
		for (int i = 0; i < m_backends.length; i++) {
			String params[] = m_backends[i].split(",", -1);
			backends[i] = new Item(params[0]);
		}
		m_environmentCombo = new JComboBox(backends);
		m_environmentCombo.setFocusable(true);
		m_environmentCombo.addItemListener(this);
		l1.addItem(m_environmentCombo, 1, 1, 1, 1);

		xGroup.addItem(l1, 0, 0, 1, 1);

		// Grid columns use the same names as the data source columns, which binds each column to
		// its field.
		m_grid = getWF().createXGrid(m_dataSource, null, "grid1");
		for (int j = 0; j < PARAMS.length; j++) {
			XGrid.Column col = m_grid.addColumn(PARAMS[j], PARAMS[j], null, 20, 20, true, false);
			col.setTypeToEdit(2, "");
		}
		m_dataSource.initializeDataSourceRowListener("grid1");

		xGroup.addItem(m_grid, 1, 0, 1, 1);

		xContainer.addWidget(xGroup);
		add(xGroup, BorderLayout.CENTER);
	}

	public String getTitleForHeader() {
		return "Map Logical Ids to Webtop environments";
	}

	/**************************************************** Event Handlers *****************************************************/

	public void actionPerformed(ActionEvent a_event) {
		// Forwards the button's action command as the server action.
		sendRequest(a_event.getActionCommand(), true);
	}

	/**
	 * Ignores a null response. The -1 split limit keeps empty trailing fields, so "A1," gives
	 * ["A1", ""] and each row keeps two fields. The grid is rebuilt only if it exists, since
	 * m_grid stays null until initializeInAWTThread has built it.
	 */
	protected void handleResponse(Response a_response) {
		if (a_response == null) {
			return;
		}
		String mappings = a_response.getArg("logicalIdMappings");
		String envs[] = mappings.split("#");
		if (envs.length == 1 && envs[0].equals("")) {
			envs = new String[0];
		}
		m_dataSource.m_stuff = new String[envs.length][];
		for (int i = 0; i < envs.length; i++) {
			String params[] = envs[i].split(",", -1);
			m_dataSource.m_stuff[i] = params;
		}
		m_dataSource.populate();
		if (m_grid != null) {
			m_grid.rebuildGrid();
		}
	}

	/**
	 * A "getdata" request sends only the method and the action; other actions also send the typed
	 * logical id and the selected environment's value.
	 */
	private void sendRequest(String action, boolean invokeLater) {
		Request req = new Request(getFramework(), "AdminServlet", "erp");
		req.setArg("method", "logicalIdMappings");
		req.setArg("action", action);
		if (!action.equals("getdata")) {
			req.setArg("logicalId", m_logicalIdEdit.getText());
			req.setArg("environment", ((Item) m_environmentCombo.getSelectedItem()).m_value);
		}
		sendRequest(req, invokeLater);
	}

	/**
	 * Does nothing; setFieldsNew calls it directly with null.
	 */
	public void itemStateChanged(ItemEvent a_event) {
	}

	/**
	 * Save and Remove are sent to the server. New and Remove then reset the edit fields, so Remove
	 * does both.
	 */
	public void onCommand(String a_commandId, Integer a_row, Component a_source) {
		if (a_commandId.equals("Save") || a_commandId.equals("Remove")) {
			// Send the save or remove request
			sendRequest(a_commandId, true);
		}
		if (a_commandId.equals("New") || a_commandId.equals("Remove")) {
			setFieldsNew();
		}
	}

	/**
	 * Unlocks the logical id field for a new entry, clears it and selects the first environment.
	 */
	private void setFieldsNew() {
		m_logicalIdEdit.setEnabled(true);
		m_logicalIdEdit.setText("");
		m_environmentCombo.setSelectedIndex(0);
		itemStateChanged(null);
	}

	/**
	 * With exactly one row selected, loads that mapping into the fields and locks the logical id
	 * so an existing key is not edited. The combo entry is matched through Item.equals against the
	 * stored environment, and the selection stays unchanged when nothing matches. Any other
	 * selection count disables Remove.
	 */
	public void onRowSelect(Vector a_row, boolean a_shiftKey, boolean a_ctrlKey) {
		if (m_grid.getSelectedRows().size() == 1) {
			m_remove.enable();
			m_logicalIdEdit.setEnabled(false);
			int row = (m_grid.getSelectedRows().elementAt(0)).intValue();
			m_logicalIdEdit.setText(m_dataSource.m_stuff[row][0]);
			for (int j = 0; j < m_environmentCombo.getItemCount(); j++) {
				if (m_environmentCombo.getItemAt(j).equals(m_dataSource.m_stuff[row][1])) {
					m_environmentCombo.setSelectedIndex(j);
				}
			}
		} else {
			m_remove.disable();
		}
	}
}
