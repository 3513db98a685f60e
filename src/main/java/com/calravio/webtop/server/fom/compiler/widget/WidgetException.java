/*
 * Widget-domain exception that either wraps another throwable or carries a plain message, with
 * both forms handled by ExceptionWrapper.
 */
package com.calravio.webtop.server.fom.compiler.widget;

import com.calravio.webtop.server.util.ExceptionWrapper;

/**
 * Exceptions specifically derived for this domain.
 * 
 */
public class WidgetException extends ExceptionWrapper
{
    public WidgetException(Throwable a_throwable)
    {
        super(a_throwable);
    }

    public WidgetException(String a_message)
    {
        super(a_message);
    }
}
