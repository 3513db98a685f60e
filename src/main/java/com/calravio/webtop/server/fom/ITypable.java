/*
 * Declares attaching a DataType to an object; Typable implements it for another object by
 * delegation.
 */
package com.calravio.webtop.server.fom;

public interface ITypable
{
   void setDataType(DataType a_dataType);
   DataType getDataType();
}
