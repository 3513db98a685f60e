// Stand-in for the Kopi compiler (com.kopiright), which is not served: only what the form pipeline calls.
package com.kopiright.compiler.base;

import java.text.MessageFormat;

/**
 * A compiler error that has no place in a source.
 */
public class UnpositionedError extends Exception
{
    public UnpositionedError(String a_format, Object a_first, Object a_second)
    {
        super(MessageFormat.format(a_format, new Object[] { a_first, a_second }));
    }
}
