package com.calravio.dem.client.spods;

import java.io.BufferedWriter;
import java.io.StringWriter;
import java.io.UncheckedIOException;

import org.junit.Test;

/**
 * Elements written out to a stream.
 */
public class sElementTest
{
  /** A stream that fails while the element is written fails the write. */
  @Test(expected = UncheckedIOException.class)
  public void writeToAClosedStreamFails() throws Exception
  {
    BufferedWriter writer = new BufferedWriter(new StringWriter());
    writer.close();
    new sElement().write(new sWritableContext(writer));
  }
}
