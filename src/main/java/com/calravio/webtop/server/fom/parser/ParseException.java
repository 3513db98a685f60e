/*
 * Exception that both parse methods throw, carrying either a message or a causing throwable.
 */
package com.calravio.webtop.server.fom.parser;

import com.calravio.webtop.server.util.ExceptionWrapper;

public class ParseException extends ExceptionWrapper
{

    public ParseException(String s)
    {
        super(s);
    }

    public ParseException(Throwable aThrowable)
    {
        super(aThrowable);
    }

}
