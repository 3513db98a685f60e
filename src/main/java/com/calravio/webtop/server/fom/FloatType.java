/*
 * Floating-point data type that dispatches to visitFloatType and is never a set.
 */
package com.calravio.webtop.server.fom;

public class FloatType extends DataType {
	public boolean isSet() {
		return false;
	}

	public void accept(IDataTypeVisitor a_visitor) {
		a_visitor.visitFloatType(this);
	}
}
