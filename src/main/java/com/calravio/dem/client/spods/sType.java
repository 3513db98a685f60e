/*
 * Named type that can have a single base type. Type checks walk the base chain by identity, and a
 * type with no name of its own takes its name from its bases.
 */
package com.calravio.dem.client.spods;

public class sType
{
 private String m_name;
 private sType m_base;

 /**
  * A null type matches anything. For example, if A has base B, then A.isOfType(B) is true but
  * B.isOfType(A) is false.
  */
 public boolean isOfType(sType aType)
 {
  if( aType == null )
   return true;

  for( sType globalPtr = this; globalPtr != null; globalPtr = globalPtr.m_base )
   if( globalPtr == aType ) // Types compare by identity
    return true;
  return false;
 }

 public sType setName(String aName)
 {
  m_name = aName;
  return this;
 }

 public String getName()
 {
  // Recurses up the chain until it finds a type with a name, or returns null.
  if( m_name == null && m_base != null)
   return m_base.getName(); // inherit name from parent if you don't have your own

  return m_name;
 }

 public sType()
 {
 }

 /**
  * A base can be set only once. Setting the same base again returns true, while a different base
  * or null returns false and leaves the base unchanged.
  */
 public boolean setBase(sType aType)
 {
  if( m_base != null ) 
  {
   if (aType != m_base)
    return false;
  }
 

  m_base = aType;
  return true;
 }

 public sType getBase()
 {
  return m_base;
 }
}
