/*
 * Wraps label text for the DHTML output, optionally derived from a form Control. The constructor
 * that takes a Control copies its label, marks the widget as derived from it and takes the hidden
 * and show-as-label flags from Edit and Label controls. Other methods read the control's data
 * source id and group id, or map a FieldAlignment onto the widget's alignment.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

import com.calravio.webtop.server.fom.Control;
import com.calravio.webtop.server.fom.Edit;
import com.calravio.webtop.server.fom.FieldAlignment;
import com.calravio.webtop.server.fom.Label;

public class DHTMLLabel extends DHTMLBaseWidget {
	private String m_text;

	private Control m_control = null;

	private FieldAlignment m_fieldAlignment;
	private boolean m_showAsLabel;

	public DHTMLLabel() {
		super();
	}

	/**
	 * A null control leaves the text and all flags at their defaults.
	 */
	public DHTMLLabel(final Control a_control) {
		super();
		m_control = a_control;
		if (a_control != null) {
			setText(a_control.getLabel());
			setDerivedFrom(a_control);

			if (m_control instanceof Edit) {
				setInitialHidden(((Edit) m_control).isInitialHidden());
				// An Edit is shown as a label when it asks for that itself or when its parent
				// dependency is 0.
				setShowAsLabel(((Edit) m_control).showAsLabel() || m_control.getParentDependency() == 0);
			}
			if (m_control instanceof Label) {
				setShowAsLabel(((Label) m_control).showAsLabel());
			}
		}
	}

	public DHTMLLabel(final String a_text) {
		super();
		setText(a_text);
	}

	public String getLabel() {
		return getText();
	}

	public void setText(final String a_text) {
		m_text = a_text;
	}

	public String getText() {
		return m_text;
	}

	/**
	 * An Edit always reads its data source id, while a Label is read only when hasDataSource is
	 * true. Any other control, or no control at all, gives null.
	 */
	public String getDataSourceId() {
		String result = null;
		if (m_control != null) {
			if (m_control instanceof Edit) {
				result = ((Edit) m_control).getDataSource().getId();
			} else if (m_control instanceof Label) {
				if (((Label) m_control).hasDataSource()) {
					result = ((Label) m_control).getDataSource().getId();
				}
			}
		}
		return result;
	}

	public FieldAlignment getFieldAlignment() {
		return m_fieldAlignment;
	}

	/**
	 * Requires setFieldAlignment to have been called first, because the field starts out null.
	 */
	public int getFieldAlignmentIndex() {
		return m_fieldAlignment.getIntValue();
	}

	/**
	 * Only CENTER and RIGHT change the widget alignment; any other value is stored but leaves the
	 * alignment as it was. The argument must not be null, since equals is called on it.
	 */
	public void setFieldAlignment(final FieldAlignment a_alignment) {
		m_fieldAlignment = a_alignment;
		if (m_fieldAlignment.equals(FieldAlignment.CENTER)) {
			setAligment(CENTER_ALIGNED);
		} else if (m_fieldAlignment.equals(FieldAlignment.RIGHT)) {
			setAligment(RIGHT_ALIGNED);
		}

	}

	final String getGroupId() {
		if (m_control != null) {
			return m_control.getGroupId();
		}

		return null;
	}

	public final boolean showAsLabel() {
		return m_showAsLabel;
	}

	public final void setShowAsLabel(final boolean a_showAsLabel) {
		m_showAsLabel = a_showAsLabel;
	}

	public void accept(IDHTMLWidgetVisitor a_visitor) {
		a_visitor.visitLabel(this);
	}
}
