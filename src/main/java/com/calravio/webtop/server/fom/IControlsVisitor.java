/*
 * Visitor callback invoked for a whole control section object.
 */
package com.calravio.webtop.server.fom;

public interface IControlsVisitor {
	void visitControls(Controls a_controls);
}
