/*
 * Maps names to one shared sKey each, creating and storing a key on first request.
 */
package com.calravio.dem.client.spods;

import java.util.Hashtable;

public class sKeyTable extends Hashtable
{
 /**
  * Repeated calls with an equal name return the same instance, so keys can be compared with ==.
  */
 public sKey	 xlate(String name)
 {
  if( containsKey(name) )
   return (sKey)get(name);
  else
  {
   sKey aKey = new sKey();
   aKey.setName(name);
   put(name, aKey);
   return aKey;
  }
 }

}
