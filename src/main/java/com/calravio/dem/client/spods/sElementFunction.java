/*
 * Base element callback whose hooks default to doing nothing, never finishing, and accepting every
 * element.
 */
package com.calravio.dem.client.spods;

public class sElementFunction
{
 public  void start()
 {
 }

 public  void stop()
 {
 }

 public  boolean isDone()
 {
  return false;
 }

 public  boolean test(sElement elem)
 {
  return true;
 }

 public  void process(sElement elem)
 {
 }
}
