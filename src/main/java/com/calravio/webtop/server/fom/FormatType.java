/*
 * Defines three named format types, "no", "before" and "after", as EnumeratedType constants, and
 * an Info built from this class's Class object.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.util.EnumeratedType;

//=									FormatType
//=
public class FormatType extends EnumeratedType {
	public FormatType(String name) {
		super(name);
	}
	public static final FormatType NO = new FormatType("no");
	public static final FormatType BEFORE = new FormatType("before");
	public static final FormatType AFTER = new FormatType("after");

	/**
	 * The three constants are created before Info. At that point formatTypeClass is still null, so
	 * the class is looked up by name and the result is stored in that field.
	 */
	public static final Info info =
		new Info(
			FormatType.formatTypeClass == null
				? (formatTypeClass =
					(classForName("com.calravio.webtop.server.fom.FormatType")))
				: FormatType.formatTypeClass);
	static Class formatTypeClass;

	/**
	 * Rethrows a missing class as NoClassDefFoundError, which is unchecked, so the static
	 * initializer can call this without handling a checked exception.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e2) {
			throw new NoClassDefFoundError(e2.getMessage());
		}
	}

}
