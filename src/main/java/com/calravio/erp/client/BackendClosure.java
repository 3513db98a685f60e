package com.calravio.erp.client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/* Double-clicking a company in the list selects it and confirms the dialog. */
class BackendClosure extends MouseAdapter {

	private final Backend.CompanyDialog dialog;

	BackendClosure(Backend.CompanyDialog companyDialog) {
		dialog = companyDialog;
	}

	/**
	 * Only a double click acts. The row under the pointer is selected before doOk, so the dialog
	 * confirms that row rather than any earlier selection.
	 */
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2) {
			int index = dialog.m_list.locationToIndex(e.getPoint());
			dialog.m_list.setSelectedIndex(index);
			dialog.doOk();
		}
	}
}
