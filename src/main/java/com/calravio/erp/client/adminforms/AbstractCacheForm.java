/*
 * Holds the shared labels, sizes and helpers that concrete cache forms use to build a two-column
 * label and field group from a map, fill it from a server response and copy its values into a
 * request. Each map key is a request argument name, and each value is a component array whose
 * element 0 is the label and element 1 is the input field, either a text field or a combo box. The
 * "cachedir" entry is made to look read-only and is never sent back. Pressing the button whose
 * action command equals START_BUTTON_TITLE calls the subclass's sendRequest with "check".
 */
package com.calravio.erp.client.adminforms;

import com.calravio.admin.client.forms.AdminForm;
import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.widgets.XEdit;
import com.calravio.webtop.client.widgets.XGroup;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Common functionality for the form cache admin forms.
 */
public abstract class AbstractCacheForm extends AdminForm
{
	final static int FORM_HEIGHT = 150;
	final static int FORM_WIDTH = 350;

	final static String LABEL_XFEDIR = "XFE directory";
	final static String LABEL_LOGDIR = "Log directory";
	final static String LABEL_CACHEDIR = "Form cache directory";
	final static String LABEL_ENVIRONMENT = "Baan environment";
	final static String LABEL_PACKAGEFROM = "Package from";
	final static String LABEL_PACKAGETO = "Package to";
	final static String LABEL_PACKCOMB = "Package combination";
	final static String LABEL_LANGUAGE = "Language code";
	final static String LABEL_USERNAME = "User name";
	final static String LABEL_PASSWORD = "Password";

	/**
	 * Column widths for text fields; buildXGroup caps input at two characters on any text field
	 * whose width is exactly 2.
	 */
	final static int SIZE_XFEDIR = 30;
	final static int SIZE_LOGDIR = 30;
	final static int SIZE_CACHEDIR = 45;
	final static int SIZE_PACKFROM = 2;
	final static int SIZE_PACKTO = 2;
	final static int SIZE_PACKCOMB = 15;
	final static int SIZE_LANGUAGE = 2;
	final static int SIZE_USERNAME = 20;
	final static int SIZE_PASSWORD = 20;

	protected final static String CONNECT_BUTTON_TITLE = "Connect";
	protected final static String START_BUTTON_TITLE = "Start Initialization";

	public AbstractCacheForm(AbstractBackend backend, String id) {
		super(backend, id);
	}

	/**
	 * Subclasses build and send the request for the named server method; actionPerformed passes
	 * "check".
	 */
	abstract void sendRequest(String method);

	/**
	 * Shows the response's title, message and detail arguments in a modal error dialog.
	 */
	final void displayErrorDialog(Response response) {
		String title = response.getArg("title");
		String message = response.getArg("message");
		String detail = response.getArg("detail");
		ModalDialog.showError(this.getFramework(), message, title, detail);
	}

	/**
	 * Only the start button's command is handled, so the Connect command and any other command do
	 * nothing here.
	 */
	public void actionPerformed(ActionEvent event) {
		String command = event.getActionCommand();

		if (START_BUTTON_TITLE.equals(command)) {
			sendRequest("check");
		}
	}

	/**
	 * Drops the border and matches the background so a component looks like plain text without
	 * being disabled.
	 */
	final void setReadOnly(JComponent component, Color color) {
		component.setBorder(BorderFactory.createEmptyBorder());
		component.setBackground(color);
	}

	/**
	 * Anything that is not a JTextField is cast to JComboBox, so any other component type throws
	 * ClassCastException, and the selected item must be a String.
	 */
	final String getValue(JComponent component) {
		String val;

		if (component instanceof JTextField) {
			val = ((JTextField) component).getText();
		}
		else {// JComboBox
			val = (String) ((JComboBox) component).getSelectedItem();
		}

		return val;
	}

	/** Builds and adds components to a XGroup object */
	final void buildXGroup(Map table, XGroup group) {
		// Row advances only after a field is added, so each map entry takes exactly one row.
		int row = 0;
		String key;
		JComponent[] components;

		// Rows follow the map's own iteration order; for example, three entries fill rows 0, 1 and
		// 2.
		Iterator i = table.entrySet().iterator();

		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			key = (String) entry.getKey();
			components = (JComponent[]) entry.getValue();

			// add label
			group.addItem(components[0], row, 0, 1, 1);

			// allow for selection by keystroke
			components[1].setFocusable(true);

			// make cachedir field look read-only
			if (key.equals("cachedir")) {
				// Kept enabled, with only its border and background changed, so the field looks
				// read-only without being disabled.
				components[1].setEnabled(true);
				setReadOnly(components[1], group.getBackground());
			}

			// add character limit to two-column text fields
			if (components[1] instanceof JTextField) {
				JTextField jcomp = (JTextField) components[1];
				// Text fields with exactly two columns, such as those sized by SIZE_PACKFROM,
				// SIZE_PACKTO or SIZE_LANGUAGE, get a document limited to two characters; a
				// 15-column field stays unlimited.
				if (jcomp.getColumns() == 2)
					jcomp.setDocument(new XEdit.JTextFieldLimit(2));
			}

			// add field
			group.addItem(components[1], row++, 1, 1, 1);
		}

	}

	/** Sets arguments based on form fields for Init Cache request */
	final void setCacheInitArguments(Request request, Map table) {
		String key;
		String val;
		Iterator i = table.entrySet().iterator();

		// Each entry except cachedir becomes a request argument named by its key, with getValue
		// reading the input field in element 1.
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			key = (String) entry.getKey();

			// don't send cachedir
			if (!key.equals("cachedir")) {
				val = getValue(((JComponent[]) entry.getValue())[1]);
				request.setArg(key, val);
			}
		}

	}

	/** Initializes form fields with arguments in response object */
	final void initFields(Response response, Map table) {
		Iterator i = table.keySet().iterator();
		String key;
		String val;

		while (i.hasNext()) {
			key = (String) i.next();
			// A key with no matching response argument leaves its field unchanged.
			val = response.getArg(key);

			if (val != null) {
				JComponent[] components = (JComponent[]) table.get(key);

				if (components[1] instanceof JTextField) {
					((JTextField) components[1]).setText(val);
				}
				else if (components[1] instanceof JComboBox) {
					((JComboBox) components[1]).setSelectedItem(val);
				}
			}

		}

	}

	/** Initializes baan environment combo box */
	final void initEnvironmentComboBox(Response resp, Map table) {
		// envlist is read as a comma-separated list, so "a,b" adds a and b, and an empty string
		// adds one empty item; a missing envlist makes split throw NullPointerException.
		String strList = resp.getArg("envlist");
		String[] entries = strList.split(",");
		JComboBox combo;

		if (entries != null) {
			// Items are appended to whatever the combo box already holds, so a second call lists
			// each environment twice.
			combo = (JComboBox) ((JComponent[]) table.get("baanenv"))[1];
			for (int i = 0; i < entries.length; i++)
				combo.addItem(entries[i]);
		}

	}

}
