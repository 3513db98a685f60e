package com.calravio.dem.client.spods;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class TranslationTable
{
  private Hashtable m_htable;

  /**
   * These are XML-style escape characters, for example "&amp;" has name "amp" between them.
   */
  protected static char s_escapeStarter  = '&';
  protected static char s_escapeStopper  = ';';
  protected static String s_translationsStr = "translations";
  protected static String s_translationStr = "translation";
  protected static String s_toStr = "to";
  protected static String s_fromStr = "from";

  public TranslationTable()
  {
    m_htable = new Hashtable(10);
  }

  /** Returns the translation for the given string.
   */
  public String translate(String text)
  {
    // Returns null for an unknown entry.
    return((String)m_htable.get(text));
  }

  /** Adds an entry into the translation table.
   */
  public int add(String entry, String translation)
  {
    try
    {
      // Hashtable rejects null keys and values. Such entries are skipped silently, and 0 is still
      // returned.
      m_htable.put(entry, translation);
    }
    catch(NullPointerException e) { }
    return(0);
  }

  /** Removes an entry from the translation table.
   */
  public int remove(String entry)
  {
    try
    {
      m_htable.remove(entry);
    }
    catch(NullPointerException e) { }
    return(0);
  }

  /** Returns the number of entries in the translation table.
   */
  public int getSize()
  {
    return(m_htable.size());
  }

  /** Removes all entries from the translation table.
   */
  public int empty()
  {
    m_htable.clear();
    return(0);
  }

  /** Appends all entries from the given stream to the table.
   *	Returns the number of entries added.
   */
  public int read(BufferedReader reader)
  {
    int nOldEntries = getSize();
    // Parse the stream and collect the entries:
    TableBuilder tbuilder = new TableBuilder(this);
    // The constructor parses the whole stream, and the builder adds entries to this table. The
    // returned count is only the size growth, so entries that replace existing keys are not
    // counted.
    TaggedFileReader gobbler = new TaggedFileReader(tbuilder, reader);

    return(getSize() - nOldEntries);
  }

  /** Writes out the translations in the given stream.
   */
  public void write(BufferedWriter writer)
  {
    try
    {
      String text = "";
      writer.write((text = SgmlStartTag(s_translationsStr)),0,text.length());
      writer.newLine();
      String key, data;
      // Entries come out in hash order, not insertion order. Keys and values are written as they
      // are, without escaping.
      Enumeration keys = m_htable.keys();
      while(keys.hasMoreElements())
      {
        key = (String)keys.nextElement();
        data = (String)m_htable.get(key);
        writer.write((text = spaces(2) + SgmlStartTag(s_translationStr)),0,text.length());
        writer.newLine();
        writer.write((text = spaces(4) + SgmlStartTag(s_fromStr) + key),0,text.length());
        writer.write((text = SgmlStopTag(s_fromStr)),0,text.length());
        writer.newLine();
        writer.write((text = spaces(4) + SgmlStartTag(s_toStr) + data),0,text.length());
        writer.write((text = SgmlStopTag(s_toStr)),0,text.length());
        writer.newLine();
        writer.write((text = spaces(2) + SgmlStopTag(s_translationStr)),0,text.length());
        writer.newLine();
      }
      writer.write((text = SgmlStopTag(s_translationsStr)),0,text.length());
      writer.newLine();
    }
    catch(IOException e) { }
  }

  private String SgmlStartTag(String name)
  {
    StringBuffer buf = new StringBuffer("");

    buf.append('<');
    buf.append(name);
    buf.append('>');

    return(buf.toString());
  }

  private String SgmlStopTag(String name)
  {
    StringBuffer buf = new StringBuffer("");

    buf.append('<');
    buf.append('/');
    buf.append(name);
    buf.append('>');

    return(buf.toString());
  }

  private String spaces(int number)
  {
    StringBuffer buf = new StringBuffer("");

    for(int k=0; k < number; k++)
      buf.append(' ');

    return(buf.toString());
  }

}
