/*
 * Element function that accepts only elements of the given type or one derived from it.
 */
package com.calravio.dem.client.spods;

public class sTypedElementFunction extends sElementFunction
{
 private sType m_type;
 public sTypedElementFunction(sType aType)
 {
  m_type = aType;
 }

 public  boolean test(sElement elem)
 {
  return elem.isOfType(m_type);
 }
}
