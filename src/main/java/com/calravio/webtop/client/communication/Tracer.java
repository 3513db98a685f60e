/*
 * Writes timestamped diagnostic messages to standard output through one shared instance that stays
 * silent until it is enabled. Plain messages go through trace, which drops null or blank text and
 * hands the rest to printMessage. traceStart and traceEnd bracket an operation: the start time is
 * pushed on a stack and popped by the next traceEnd, so nested pairs close in reverse order.
 */
package com.calravio.webtop.client.communication;

import com.calravio.webtop.util.VersionInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Stack;

public class Tracer
{
    /**
     * Messages longer than this are split on newlines and printed line by line. Shorter ones go
     * out in one println. Nothing is cut off either way.
     */
    private static final int MAX_MESSAGE_LENGTH = 1024;

    private boolean        m_disabled = true;
    /**
     * Start times from traceStart, popped last-in first-out by traceEnd.
     */
    private Stack<Long>    m_timings  = new Stack<Long>();
    private static Tracer  m_tracer   = new Tracer();

    protected Tracer()
    {
    }

    public static Tracer getInstance()
    {
        return m_tracer;
    }

    /**
     * The header lines are written after the flag is cleared, because trace prints nothing while
     * the tracer is disabled.
     */
    public void enable()
    {
        m_disabled = false;

        // Put the version information at the top of the trace.
        trace("WebTop version: " + VersionInfo.getBuildNumber());
        trace("Form generation version: " + VersionInfo.getFormGeneratorVersion());
        trace("");
    }

    public void enableWithoutMentioningVersion()
    {
        m_disabled = false;
    }

    public void disable()
    {
        m_disabled = true;
    }

    public boolean isEnabled()
    {
        return !m_disabled;
    }

    private String dateTimePrinter()
    {
        // The prefix is the current time as day-month-year and a 24-hour clock with milliseconds,
        // in square brackets, followed by a colon and a space.
        DateFormat lDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS");
        Date lDate = new Date();
        return "["+lDateFormat.format(lDate)+"]: ";
    }

    public synchronized void trace(String a_message)
    {
        if (m_disabled)
        {
            return;
        }
        if (a_message != null && !a_message.trim().equals(""))
        {
            printMessage(dateTimePrinter() + a_message);
        }
    }

    /*
     * method traceStart
     *
     * Starts a timing measurement; the elapsed time is printed by the matching traceEnd.
     */
    public synchronized void traceStart(String aMessage)
    {
        if (m_disabled)
        {
            return;
        }

        // Store the current time before doing anything else, so we can use it later
        long timeStart = System.currentTimeMillis();

        // The leading newline starts a fresh line. No trailing newline is printed, so the matching
        // traceEnd output continues on the same line with its message and elapsed time.
        System.out.print("\n"+dateTimePrinter()+aMessage);
        m_timings.push(new Long(timeStart));
    }
    
    public synchronized void traceEnd(String aMessage)
    {
        if (m_disabled)
        {
            return;
        }

        long timeEnd = System.currentTimeMillis();

        // A traceEnd with no pending start prints a fallback line and ignores aMessage.
        if (m_timings.isEmpty())
        {
            System.out.println(dateTimePrinter() + "done (no associated traceStart)");
        }
        else
        {
            long timeStart = m_timings.pop().longValue();
            // For example, a start at 1000 ms and an end at 1250 ms prints aMessage followed by
            // "(250 ms)".
            long delta = timeEnd - timeStart;
            System.out.println(aMessage + "(" + delta + " ms)");
        }
    }

    private void printMessage(String a_message)
    {
        if (a_message != null)
        {
            if (a_message.length() <= MAX_MESSAGE_LENGTH)
            {
                System.out.println(a_message);
            }
            else
            {
                String lines[] = a_message.split("\n");

                for (String line: lines)
                {
                    System.out.println(line);
                }
            }
        }
    }
}
