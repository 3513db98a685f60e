/*
 * Convenience writer that wraps a BufferedWriter in a new sWritableContext, optionally starting at
 * a given indent level.
 */
package com.calravio.dem.client.spods;

import java.io.BufferedWriter;

public class sElementWriter2 extends sElementWriter
{
 public sElementWriter2(BufferedWriter strm)
 {
  super(new sWritableContext(strm));
 }

 public sElementWriter2(BufferedWriter strm, int indent)
 {
  super(new sWritableContext(strm, indent));
 }
}
