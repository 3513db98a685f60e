/*
 * Static helpers that write trace lines through a TeePrinter, prefixing non-empty messages with
 * the current time, or to System.out when no printer is given.
 */
package com.calravio.erp.server.fd.pipeline.cache;

import com.calravio.webtop.util.StringUtil;

import java.text.DateFormat;
import java.util.Date;

public class TracePrinter
{
    private static final String EMPTY_STRING = "";

    private TracePrinter()
    {
    }

    public static void println(TeePrinter teePrinter)
    {
        println(teePrinter, null);
    }

    public static void println(TeePrinter teePrinter, String message)
    {
        if (teePrinter != null)
        {
            if (StringUtil.isEmpty(message))
            {
                teePrinter.println();
            }
            else
            {
                teePrinter.println(timeStamp() + message);
            }
        }
        else
        {
        	// Without a printer the message gets no time stamp, and a null message prints as a
        	// blank line rather than the text null.
        	System.out.println(message != null ? message : EMPTY_STRING);
        }
    }

    private static String timeStamp()
    {
        return (DateFormat.getTimeInstance(DateFormat.MEDIUM).format(new Date())) + " - ";
    }
}
