/*
 * Line widget with an optional label and a vertical flag; it is horizontal by default. It adds
 * only itself to widget sets and dispatches to visitLineWidget.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

public class DHTMLLineWidget extends DHTMLWidget {
	private boolean m_isVertical = false;
	private String m_label;

	public void setLabel(final String a_label) {
		m_label = a_label;
	}

	public String getLabel() {
		return m_label;
	}

	/**
	 * Only null counts as no label.
	 */
	public boolean hasLabel() {
		return m_label != null;
	}

	public boolean isVertical() {
		return m_isVertical;
	}

	public void setIsVertical(final boolean a_vertical) {
		m_isVertical = a_vertical;
	}

	/**
	 * It has no children, so only the line itself is added.
	 */
	public void addAllWidgetsTo(final DHTMLWidgetSet a_widgetSet) {
		a_widgetSet.add(this);
	}

	public void accept(IDHTMLWidgetVisitor a_visitor) {
		a_visitor.visitLineWidget(this);
	}
}
