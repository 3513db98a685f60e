/*
 * Combines three element functions: each processed element is handed to elem.apply with the first,
 * second and third function, always in that order.
 */
package com.calravio.dem.client.spods;

public class sElementTripleFunction extends sElementFunction
{
 private sElementFunction m_func1;
 private sElementFunction m_func2;
 private sElementFunction m_func3;

 public sElementTripleFunction(sElementFunction f1, sElementFunction f2, sElementFunction f3)
 {
  m_func1 = f1;
  m_func2 = f2;
  m_func3 = f3;
 }

 public  void process(sElement elem)
 {
  elem.apply(m_func1);
  elem.apply(m_func2);
  elem.apply(m_func3);
 }

}
