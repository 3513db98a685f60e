/*
 * Element function that asks each processed element to sync itself in.
 */
package com.calravio.dem.client.spods;

public class sInSyncer extends sElementFunction
{
 public  void process(sElement elem)
 {
  elem.syncIn();
 }
}
