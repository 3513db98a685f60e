/*
 * Declares one callback for each data type; IntegerType and StringType call their matching method
 * from accept, so code can branch on the type without instanceof checks.
 */
package com.calravio.webtop.server.fom;

public interface IDataTypeVisitor
{
   public void visitStringType(StringType a_stringType);
   public void visitIntegerType(IntegerType a_intType);
   public void visitFloatType(FloatType a_floatType);
   public void visitDateType(DateType a_dateType);
   public void visitEnumeratedSet(EnumeratedSet a_enumeratedSet);
}
