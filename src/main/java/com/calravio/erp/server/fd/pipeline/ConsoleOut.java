package com.calravio.erp.server.fd.pipeline;

import com.calravio.eboks.server.LogUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * A <code>ConsoleOut</code> gives write access to the <i>console</i>.
 * A console can be the standard output, the standard error, or a console
 * opened on some file. Everything written is also passed to LogUtil.
 */
public class ConsoleOut implements IStatusListener
{
  private final PrintStream m_console;
  private final String m_location;

  /**
   * Starts as a null console that only forwards output to LogUtil until get(location) replaces it.
   */
  private static ConsoleOut m_consoleOut = new ConsoleOut ();

  /**
   *If the location is not set this is a 'null-console', i.o.w. all print
   * methods will be very brief.
   */
  private ConsoleOut ()
  {
    m_console = null;
    m_location = null;
  }

  /**
   *A new console is created at the given <code>location</code>. The location
   * of the console can be either <i>system out</i> (stdout), <i>system error
   * </i> (stderr) or a file.<br>
   * If the location is neither of the first two, a file is created and opened
   *  for write. If the file already exists, its previous contents are
   * overwritten.
   *
   *@param location of the console
   *@exception java.io.FileNotFoundException if a file is created for console
   * data, but e.g. the specified file is a directory.
   */
  private ConsoleOut (String location) throws FileNotFoundException
  {
    m_location = location;
    
    if (m_location != null)
    {
      if (m_location.equalsIgnoreCase("stdout"))
      {
        m_console = System.out;
      }
      else if (m_location.equalsIgnoreCase("stderr"))
      {
        m_console = System.err;
      }
      else
      {
        // Autoflush is on, so every println reaches the file right away.
        m_console = new PrintStream (new FileOutputStream (location), true);
      }
    }
    else
    {
      // A null location again gives a console that writes only to LogUtil.
      m_console = null;
    }
  }

  static ConsoleOut get (String location) throws FileNotFoundException
  {
    // A new console is made only when the location changes; the old one is closed first, but
    // stdout and stderr themselves are left open.
    if (m_consoleOut.m_location == null ||
        ! m_consoleOut.m_location.equals(location))
    {
        m_consoleOut.close ();
        m_consoleOut = new ConsoleOut(location) ;
    }

    return m_consoleOut;
  }

  static ConsoleOut get ()
  {
    return m_consoleOut;
  }

  void println ()
  {
    if (m_console != null)
    {
      m_console.println ();
    }
    
    // LogUtil always receives the output, even when there is no console stream.
    LogUtil.println("");

  }

  void println (String string)
  {
    if (m_console != null)
    {
      m_console.println (string);
    }
    
    LogUtil.println(string);

  }

  void print (String string)
  {
    if (m_console != null)
    {
      m_console.print (string);
    }
    
    LogUtil.print(string);

  }

  void print (char chr)
  {
    if (m_console != null)
    {
      m_console.print (chr);
    }
    
    // The char is turned into a String because LogUtil.print takes a String.
    LogUtil.print(chr+"");

  }

  void flush ()
  {
    if (m_console != null)
    {
      m_console.flush ();
    }
  }

  public void writeln ()
  {
    println ();
  }

  public void writeln (String msg)
  {
    println (msg);
  }

  private void close ()
  {
    if (m_console != null && m_console != System.out && m_console != System.err)
    {
      m_console.close ();
    }
  }
}
