// Stand-in for the Kopi compiler (com.kopiright), which is not served: only what the form pipeline calls.
package com.kopiright.compiler.tools.antlr.runtime;

/**
 * A source that cannot be read as a compilation unit.
 */
public class ParserException extends Exception
{
    public ParserException(String a_message)
    {
        super(a_message);
    }
}
