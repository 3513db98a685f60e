package com.calravio.dem.client.spods;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Tag parameters as the tagged data reader parses them out of a line.
 */
public class TagParameterTest
{
  /** A parameter without a value right before the tag's '>' or "/>" leaves the tag and what follows intact. */
  @Test
  public void parameterWithoutValueBeforeTheClosingBracket()
  {
    final StringBuilder events = new StringBuilder();
    TaggedDataReader reader = new TaggedDataReader();
    reader.setReceiver(new TaggedDataReceiver()
    {
      public int signalPushing(TagToken tag)
      {
        events.append("<" + tag.getName() + (tag.getValue("id") == null ? "" : " id=" + tag.getValue("id")) + ">");
        return 0;
      }

      public int signalData(DataToken data)
      {
        events.append(data.getData());
        return 0;
      }
    });
    reader.feedLine("<a selected>text<b checked/><c id=\"7\">");
    assertEquals("<a>text<b><c id=7>", events.toString());
  }
}
