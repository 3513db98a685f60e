/*
 * Named key object; keys are meant to be compared by identity.
 */
package com.calravio.dem.client.spods;

public class sKey
{
 private String m_key;

 public sKey()
 {
  m_key = new String();
 }
 
 public String getName()
 {
  return m_key;
 }

 /**
  * Returns this so that calls can be chained.
  */
 public sKey setName(String name)
 {
  m_key = name;
  return this;
 }

}
