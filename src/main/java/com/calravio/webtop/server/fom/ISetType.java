/*
 * Declares a set of Value entries that can be added, looked up by value or by type, listed, and
 * marked as multi-select.
 */
package com.calravio.webtop.server.fom;

import java.util.List;

public interface ISetType
{
   public void addValue(Value a_value);
   public Value getValue(String a_value);
   public List<Value> getValues();
   public Value getValueOfType(String a_type);
   public boolean isMultiSelect();
}
