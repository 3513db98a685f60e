/*
 * Shows one colored entry per company, using the company color service, and lets the user add,
 * change and remove those colors. populate() sends a get request; populate(Response) rebuilds the
 * panel from comma-separated company and color lists matched by index. Each ColorLabel shows a
 * company number with a border in its color. Hiding a label sends Remove, and editing opens a
 * modal dialog whose save sends Save. After each request succeeds, the panel is rebuilt from the
 * response. The New command calls addColor, which opens that dialog with the placeholder company
 * "-1".
 */
package com.calravio.erp.client.adminforms;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.ButtonContainer;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.ICustomizeHandler;
import com.calravio.webtop.client.RowLayout;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.widgets.JTextComponentCreator;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.client.widgets.XLabel;
import com.calravio.webtop.client.widgets.XWidget;
import com.calravio.webtop.util.VersionInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

public class CompanyColorsForm extends AbstractFormWidget implements
		ICustomizeHandler {
	/**
	 * Parallel arrays filled by populate(Response): m_colors[i] holds the color of m_companies[i].
	 */
	private String[] m_companies, m_colors;

	private JPanel m_colorsPanel;

	/**
	 * The label text is the company number, and the border shows the color, which is kept as a
	 * decimal RGB integer string.
	 */
	public class ColorLabel extends XLabel {
		protected String m_company;

		protected String m_color;

		public ColorLabel(String a_company, String a_color) {
			super(CompanyColorsForm.this.getFramework(), a_company, null, null);
			customize(false, CompanyColorsForm.this, false);
			// setColor parses the string as an int, so a non-numeric color throws
			// NumberFormatException while the label is being built.
			setColor(a_color);
			m_company = a_company;
		}

		public boolean isHideable() {
			return true;
		}

		public boolean hasLabel() {
			return true;
		}

		/**
		 * Hiding a label asks the server to remove that company color instead of calling
		 * super.setVisible. The label goes away only when the returned list rebuilds the panel,
		 * and setVisible(true) does nothing.
		 */
		@Override
		public void setVisible(boolean a_visible) {
			if (!a_visible) {
				Request req = new Request(getFramework(),
						"CompanyColorServlet", "erp");
				req.setArg("method", "Remove");
				req.setArg("company", m_company);
				req.setArg("color", m_color);

				// handle the remove request on the server asynchronously
				CommLib.InvokeLater r = new CommLib.InvokeLater() {
					@Override
					public void run() {
						// When the request fails, the panel stays as it was.
						if (!hasError()) {
							// update color list
							populate(m_response);
						}
					}

				};
				req.send(r);

			}
		}

		public void editLabel() {
			XGroup group = new XGroup(getFramework(), 2, 2, false, false, null);

			// get company number
			group.addItem(new JLabel("Company number: "), 0, 0, 1, 1);
			final JTextField company = JTextComponentCreator.createTextField();
			company.setColumns(3);
			// Existing companies keep their number; only the placeholder branch below enables the
			// field.
			company.setEnabled(false);
			group.addItem(company, 0, 1, 1, 1);

			// "-1" is the placeholder that addColor passes. The field is enabled, filled with
			// "000" and fully selected, so typing replaces it.
			if (m_company.equals("-1")) {
				company.setEnabled(true);
				company.setText("000");
				company.setSelectionStart(0);
				company.setSelectionEnd(3);
			} else {
				company.setText(m_company);
			}

			// get company color
			group.addItem(new JLabel("Company color: "), 1, 0, 1, 1);
			final JColorChooser color = new JColorChooser();
			// For a new label the color "0" gives black, because new Color(0) has red, green and
			// blue all zero.
			color.setColor(new Color(Integer.parseInt(m_color)));
			group.addItem(color, 1, 1, 1, 1);

			Runnable save = new Runnable() {
				@Override
				public void run() {
					// send save request
					Request req = new Request(getFramework(),
							"CompanyColorServlet", "erp");
					req.setArg("method", "Save");
					req.setArg("company", company.getText());
					// getRGB includes the alpha bits, so opaque colors become negative numbers.
					// For example, pure red is 0xFFFF0000, sent as "-65536". setColor parses it
					// back, and new Color(int) ignores the alpha.
					req.setArg("color", "" + color.getColor().getRGB());

					// handle the save request on the server asynchronously
					CommLib.InvokeLater r = new CommLib.InvokeLater() {
						@Override
						public void run() {
							if (!hasError()) {
								// update color list
								populate(m_response);
							}
						}

					};
					req.send(r);

				}
			};
			// The dialog receives save as its action, so nothing is sent unless the dialog runs
			// that runnable.
			ModalDialog.showModalDialog(getFramework(), group,
					"Company color", save, null, false, true);
		}

		public void setColor(String a_color) {
			m_color = a_color;
			// The color is shown as a 5 pixel border around the label.
			setBorder(new LineBorder(new Color(Integer.parseInt(a_color)), 5));
		}

		public void setText(String a_color) {
			setLabel(a_color);
		}
	}

	public CompanyColorsForm(AbstractBackend a_backend, String a_formId) {
		super(a_backend, "");

		setButtonContainer(new ButtonContainer(getFramework()));
		// The New command carries the name addColor, which matches the public method that opens
		// the new-color dialog.
		Command add = new Command(this, "addColor");
		add.setText("New");
		getButtonContainer().showTabCommandButton(add, false, false, null);
		getButtonContainer().refresh();

		m_colorsPanel = new JPanel();
		m_colorsPanel.setLayout(new RowLayout(5, true));

		JScrollPane pane = new JScrollPane(m_colorsPanel);
		pane.setPreferredSize(new Dimension(500, 200));
		add(pane, BorderLayout.CENTER);
		pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		// Sends the first get request; the panel stays empty until the response is handled.
		populate();
	}

	@Override
	public String[] getHelpId() {
		return new String[] {
				"webtop/administration/onlinehelp_admin_console/company_settings",
				VersionInfo.getVersion() };
	}

	public void addColor() {
		// The placeholder label is never added to the panel; the new color appears only after Save
		// succeeds and the panel is rebuilt.
		ColorLabel newLabel = new ColorLabel("-1", "0");
		newLabel.editLabel();
	}

	public String getTitleForHeader() {
		return "Company colors";
	}

	public String getTitleForTab() {
		return "Company colors";
	}

	public void populate() {
		// get companies + colors
		Request req = new Request(getFramework(), "CompanyColorServlet", "erp");
		req.setArg("method", "get");

		// handle the get request on the server asynchronously
		CommLib.InvokeLater r = new CommLib.InvokeLater() {
			@Override
			public void run() {

				if (!hasError()) {
					// If the callback runs off the event dispatch thread, it reschedules itself
					// with invokeLater. On that second run it is on the event dispatch thread, so
					// Swing components are changed only there.
					if (SwingUtilities.isEventDispatchThread())
						populate(m_response);
					else
						SwingUtilities.invokeLater(this);
				}
			}

		};
		req.send(r);
	}

	public void populate(Response a_response) {
		String companies = a_response.getArg("companies");
		String colors = a_response.getArg("colors");

		// Both arguments must be present and the color list must have at least as many entries as
		// the company list, since m_colors[i] is indexed by company position.
		m_companies = companies.split(",");
		m_colors = colors.split(",");

		m_colorsPanel.removeAll();
		for (int i = 0; i < m_companies.length; i++) {
			// Blank entries are skipped but keep their index. For example, companies "1,,3" with
			// colors "10,20,30" give labels 1/10 and 3/30, and an empty list gives no labels.
			if (m_companies[i].equals(""))
				continue;

			ColorLabel label = new ColorLabel(m_companies[i], m_colors[i]);
			m_colorsPanel.add(label);
		}
		// Required after removeAll and add so the layout and painting show the new set of labels.
		m_colorsPanel.revalidate();
		m_colorsPanel.repaint();
	}

	/**
	 * The customize-handler callbacks below ignore field and group changes; this form only uses
	 * ColorLabel's own hide and edit hooks.
	 */
	public void fieldLabelChanged(String a_name, String a_group,
			String a_newLabel) {

	}

	public void fieldLabelStyleChanged(String a_name, String a_group,
			String a_newStyle) {

	}

	public void fieldVisibilityChanged(String a_name, String a_group,
			boolean a_visible, boolean a_initialHidden, String a_defaultValue) {

	}

	public void fieldDefaultValueChanged(String a_name, String a_group,
			String a_newValue, boolean a_visible, boolean a_initialHidden) {

	}

	public void groupLabelChanged(String a_id, String a_newLabel,
			boolean a_visible, boolean a_initialHidden) {

	}

	public void groupVisibilityChanged(String a_id, boolean a_visible,
			boolean a_initialHidden, String a_label) {

	}

	@Override
	public void commandVisibilityChanged(String a_id, boolean a_visible) {

	}

	public void registerWidget(JComponent a_widget) {

	}

	/**
	 * Reports every object as forever hidden, whatever is passed.
	 */
	public boolean isForeverHidden(Object a_object) {
		return true;
	}

	@Override
	public boolean isInitialized() {
		return true;
	}

	public List<XWidget> getXWidgetsInGroup(XGroup a_group) {
		return null;
	}
}
