/*
 * Defines three group alignment values as EnumeratedType constants. The private constructor means
 * no other instances can be made outside this class, and getIntValue maps each value to a number.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.util.EnumeratedType;

public class GroupAlignment extends EnumeratedType {
	private GroupAlignment(String name) {
		super(name);
	}
	public static final GroupAlignment FIRST_ALIGNED = new GroupAlignment("first_aligned");
	public static final GroupAlignment ALL_ALIGNED = new GroupAlignment("all_aligned");
	public static final GroupAlignment NONE_ALIGNED = new GroupAlignment("none_aligned");

	/**
	 * Runs after the three constants exist. groupAlignmentClass is still null during static
	 * initialization, so the class is found by name and cached in that field.
	 */
	public static final Info info =
			new Info(
				GroupAlignment.groupAlignmentClass == null
					? (GroupAlignment.groupAlignmentClass =
						(classForName("com.calravio.webtop.server.fom.GroupAlignment")))
					: GroupAlignment.groupAlignmentClass);
	static Class groupAlignmentClass;

	/**
	 * Adds one to index(), so a constant whose index is 0 reports 1.
	 */
	public int getIntValue() {
		return index() + 1;
	}

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e2) {
			throw new NoClassDefFoundError(e2.getMessage());
		}
	}

}
