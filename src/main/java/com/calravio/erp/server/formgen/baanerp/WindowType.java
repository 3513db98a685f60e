/*
 * Defines a closed set of Baan ERP window types, each wrapping a constant name string. The private
 * constructor means the nine public constants are the only instances, so callers can compare
 * window types by reference.
 */
package com.calravio.erp.server.formgen.baanerp;

/**
 * A type safe way of managing the Baan ERP window types.
 *
 * Enforces the construction contract of BaanEnumeratedType
 *
 */
public class WindowType extends BaanEnumeratedType {

 	public static final WindowType MODELESS = new WindowType("modeless");
 	public static final WindowType MODAL_CHILD = new WindowType("modal.child");
 	public static final WindowType MODAL_DIALOG = new WindowType("modal.dialog");
 	public static final WindowType MODAL_NO_TITLE = new WindowType("modal.no.title");
 	public static final WindowType SYNCHRONIZED = new WindowType("synchronized");
 	public static final WindowType LIST_WINDOW = new WindowType("list.window");
 	public static final WindowType WIZARD = new WindowType("wizard");
 	public static final WindowType PARAMETER = new WindowType("parameter");
 	public static final WindowType MMT = new WindowType("mmt.controller");

 	/**
 	 * Passes this class and the name "ttadv.ztyp" to BaanEnumeratedType.BaanInfo.
 	 */
 	public static final BaanEnumeratedType.BaanInfo info = new BaanEnumeratedType.BaanInfo(WindowType.class, "ttadv.ztyp");

	private WindowType
		(String a_constantName) {
		super(a_constantName);
	}
}
