/*
 * Fixed set of field alignment constants, none, left, right and center, built on EnumeratedType
 * with an info lookup; getIntValue adds one to the base index, so index 0 gives 1.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.util.EnumeratedType;

public class FieldAlignment extends EnumeratedType {
	// class constants
	public static final FieldAlignment NONE   = new FieldAlignment("none");
	public static final FieldAlignment LEFT   = new FieldAlignment("left");
	public static final FieldAlignment RIGHT  = new FieldAlignment("right");
	public static final FieldAlignment CENTER = new FieldAlignment("center");
	public static final Info info = new Info(FieldAlignment.class);
	
	
	// constructors
	private FieldAlignment(String a_constantName) {
		super(a_constantName);
	}

	public int getIntValue() {
		return super.index()+1;
	}
}
