/*
 * Writer that writes only elements of a type, or, when inverted, only elements that are not of it.
 */
package com.calravio.dem.client.spods;

public class sTypedElementWriter extends sElementWriter
{
 private boolean m_isInverted;
 private sType m_type;

 public sTypedElementWriter(sWritableContext ctxt, sType t)
 {
  super(ctxt);
  m_type = t;
  m_isInverted = false;
 }

 public sTypedElementWriter(sWritableContext ctxt, sType t, boolean inv)
 {
  super(ctxt);
  m_type = t;
  m_isInverted = inv;
 }

 /**
  * This acts as an exclusive-or of the inverted flag and the type match.
  */
 public  boolean test(sElement elem)
 {
  boolean isa = elem.isOfType(m_type);
  return 
   (!m_isInverted && isa)
    ||
   (m_isInverted && !isa);
 }

 /**
  * This can be switched between passes to write the complementary set of elements.
  */
 public void invert(boolean inverted)
 {
  m_isInverted = inverted;
 }
}
