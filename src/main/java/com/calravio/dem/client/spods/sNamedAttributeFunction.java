/*
 * Attribute filter that accepts only attributes whose key is this exact sKey instance.
 */
package com.calravio.dem.client.spods;

public class sNamedAttributeFunction extends sAttributeFunction
{
 private sKey m_key;

 public sNamedAttributeFunction(sKey aKey)
 {
  m_key = aKey;
 }

 public boolean test(sAttribute attr)
 {
  return attr.getKey() == m_key;
 }
}
