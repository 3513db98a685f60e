package com.calravio.eboks.server;

import com.branerix.webui.server.util.StringUtils;

import java.io.PrintStream;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
* This class provides static methods to log output.
* Each thread can have its own print stream for logging.
*
**/
public class LogUtil 
{
  /**
   * Messages go to the logger of EBoksException, so its level settings control this output.
   */
  private static final Logger LOG = Logger.getLogger(EBoksException.class);
  /**
   * Keys are Thread objects, so each thread logs to its own stream and entries stay until
   * endLogging removes them.
   */
  private static Hashtable s_printStreams = new Hashtable();
  private static Hashtable s_tempStoppedPrintStreams = new Hashtable();

  /**
  * starts logging output to the given print stream.
  *
  **/
  public static void startLogging(PrintStream a_printStream)
  {
    s_printStreams.put(Thread.currentThread(), a_printStream);
  }

  /**
  * ends logging output for the print stream of the current thread.
  *
  **/
  public static void endLogging()
  {
    PrintStream ps = (PrintStream)s_printStreams.get(Thread.currentThread());
    if(ps != null)
    {
      ps.flush();
      ps.flush();
      try
      {
        // Flushes and waits 500 ms before closing the stream.
        Thread.sleep(500);
      } 
      catch (InterruptedException e) 
      {
      }
      ps.flush();
      ps.close();
    }
    // Runs even with no stream, so calling it twice is harmless.
    s_printStreams.remove(Thread.currentThread());
  }

  /**
  * ends logging for the print stream of the current thread temporarily.
  * Later logging can be started again.
  *
  **/
  public static void tempEndLogging()
  {
    PrintStream ps = (PrintStream)s_printStreams.get(Thread.currentThread());
    if(ps != null)
    {
      // The stream stays in the stopped table after tempStartLogging, so a later tempStartLogging
      // can restore it again.
      s_tempStoppedPrintStreams.put(Thread.currentThread(), ps);
      s_printStreams.remove(Thread.currentThread());
    }
  }

  /**
  * re-starts logging of a temporarily stopped logging
  *
  **/
  public static void tempStartLogging()
  {
    PrintStream ps = (PrintStream)s_tempStoppedPrintStreams.get(Thread.currentThread());
    if(ps != null)
      startLogging(ps);
  }

  /**
  * logs a line to Log4j and the print stream of the current thread.
  *
  **/
  public static void println(String a_line) 
  {
    // use Log4j
    LOG.info(a_line);
    // Each line is sent at both info and debug levels.
    LOG.debug(a_line);
    PrintStream ps = (PrintStream)s_printStreams.get(Thread.currentThread());
    if(ps != null)
    {
      ps.println(a_line);
      ps.flush();
    }
  }

  /**
  * logs a part of a line to Log4j and the print stream of the current thread.
  *
  **/
  public static void print(String a_part) 
  {
    // use Log4j
    LOG.info(a_part);
    LOG.debug(a_part);

    PrintStream ps = (PrintStream)s_printStreams.get(Thread.currentThread());
    if(ps != null)
    {
      ps.print(a_part);
      ps.flush();
    }
  }

  /**
  * prints the stacktrace of the given throwable.
  * plays attention that the throwable is printed correctly
  *
  **/
  public static void printStackTrace(Throwable a_throwable) 
  {
    // use Log4j
    LOG.error(StringUtils.logSanitize(a_throwable.getMessage()),a_throwable);

    PrintStream ps = (PrintStream)s_printStreams.get(Thread.currentThread());
    if(ps != null)
    {
      a_throwable.printStackTrace(ps);
      ps.flush();
    }
    else
      a_throwable.printStackTrace();
  }

} // end class LogUtil
