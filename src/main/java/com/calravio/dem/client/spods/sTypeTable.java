/*
 * Maps names to one shared sType each, so that identity checks in isOfType work across lookups of
 * the same name.
 */
package com.calravio.dem.client.spods;

import java.util.Hashtable;

public class sTypeTable extends Hashtable
{
 /**
  * Hashtable rejects a null key, so a null name throws.
  */
 public sType	 xlate(String name)
 {
  if( containsKey(name) )
   return (sType)get(name);
  else
  {
   sType aType = new sType();
   aType.setName(name);
   put(name, aType);
   return aType;
  }
 }

}
