/*
 * Element function that asks each processed element to sync itself out.
 */
package com.calravio.dem.client.spods;

public class sOutsyncer extends sElementFunction
{
 public  void process(sElement elem)
 {
  elem.syncOut();
 }
}
