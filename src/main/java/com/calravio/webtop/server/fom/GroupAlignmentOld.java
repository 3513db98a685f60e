/*
 * Fixed set of group alignment constants, first, all or none aligned, on EnumeratedType with an
 * info lookup; getIntValue is the base index plus one, so index 2 gives 3.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.util.EnumeratedType;

public class GroupAlignmentOld extends EnumeratedType {
	// class constants
	public static final GroupAlignmentOld FIRST_ALIGNED = new GroupAlignmentOld("first_aligned");
	public static final GroupAlignmentOld ALL_ALIGNED   = new GroupAlignmentOld("all_aligned");
	public static final GroupAlignmentOld NONE_ALIGNED  = new GroupAlignmentOld("none_aligned");
	public static final Info info = new Info(GroupAlignmentOld.class);
	
	
	// constructors
	private GroupAlignmentOld(String a_constantName) {
		super(a_constantName);
	}

	public int getIntValue() {
		return super.index() + 1;
	}
}
