/*
 * Element function that writes each processed element into the writing context it holds.
 */
package com.calravio.dem.client.spods;

public class sElementWriter extends sElementFunction
{
 private sWritableContext m_wctxt;

 public sElementWriter(sWritableContext aContxt)
 {
  m_wctxt = aContxt;
 }

 public  void process(sElement elem)
 {
  elem.write(m_wctxt);
 }
}
