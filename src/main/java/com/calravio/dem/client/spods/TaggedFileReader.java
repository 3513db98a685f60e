package com.calravio.dem.client.spods;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/** Reads data from a tagged flatfile, using a receiver to parse the file.
 * 	A flatfile is a sequential stream of bytes, in tagged data format.
 *
 */
public class TaggedFileReader extends TaggedDataReader
{
  /**
   * The constructor that takes a stream does not set this to 0 itself; it only gets a value once
   * read runs.
   */
  private int m_lastError;

  public TaggedFileReader(TaggedDataReceiver rcv)
  {
    setReceiver(rcv);
    m_lastError = 0;
  }

  /**
   * The stream is read and parsed inside the constructor, so the result is available only through
   * getLastError.
   */
  public TaggedFileReader(TaggedDataReceiver rcv, BufferedReader reader)
  {
    setReceiver(rcv);
    read(reader);
  }

  public TaggedFileReader(TaggedDataReceiver rcv, String filename)
  {
    setReceiver(rcv);
    read(filename);
  }

  /** Read the file specified by the given stream.
   *  This operates synchronously, so it does not return until all of
   *  the file has been read and parsed.  Returns the receiver's result
   *  (0 on success), or -1 if parsing could not be started.
   */
  public int read(BufferedReader reader)
  {
    if (getReceiver().signalParseStart() != 0)
    {
      m_lastError = -1;
      return(-1);
    }

    try
    {
      String line = "";
      // Reading stops at end of stream or at the first line feedLine rejects. An IOException ends
      // reading quietly, and signalParseStop still runs.
      for (line = reader.readLine();
           line != null &&
           feedLine(line) == 0;
           line = reader.readLine());
    }
    catch(IOException e) { }

    m_lastError = getReceiver().signalParseStop();
    return(m_lastError);
  }

  /** Read the file specified by the given name.
   *  This operates synchronously, so it does not return until all of
   *  the file has been read and parsed.  Returns the result of reading
   *  the stream, or -2 if the file was not found.
   */
  public int read(String filename)
  {
    try
    {
      // The reader is not closed here.
      BufferedReader reader = new BufferedReader(new FileReader(filename));
      int result = read(reader);
      m_lastError = result;
      return(result);
    }
    catch(FileNotFoundException e)
    {
      m_lastError = -2;
      return(-2);
    }
  }

  public int getLastError()
  {
    return(m_lastError);
  }
}
