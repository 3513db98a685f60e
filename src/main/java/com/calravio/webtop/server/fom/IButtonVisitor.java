/*
 * Visitor callbacks for the two button kinds, plain and dashboard buttons.
 */
package com.calravio.webtop.server.fom;

public interface IButtonVisitor {
	void visitButton(Button a_button);
	void visitDashboardButton(DashboardButton a_dashboardButton);
}
