// Stand-in for the Kopi compiler (com.kopiright), which is not served: only what the form pipeline calls.
package com.kopiright.kopi.comp.kjc;

import com.kopiright.compiler.tools.antlr.extra.InputBuffer;
import com.kopiright.compiler.tools.antlr.runtime.ParserException;

/**
 * Reads a compilation unit; checking the source is left to the compiler in Main.genCode.
 */
public class KjcParser
{
    private final InputBuffer m_buffer;

    public KjcParser(Main a_compiler, InputBuffer a_buffer, KjcEnvironment a_environment)
    {
        m_buffer = a_buffer;
    }

    public JCompilationUnit jCompilationUnit() throws ParserException
    {
        try
        {
            return new JCompilationUnit(m_buffer.getName(), m_buffer.readAll());
        }
        catch (java.io.IOException e)
        {
            throw new ParserException(e.getMessage());
        }
    }

    public Exception beautifyParseError(ParserException a_exception)
    {
        return a_exception;
    }
}
