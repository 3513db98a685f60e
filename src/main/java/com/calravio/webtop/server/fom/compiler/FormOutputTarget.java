/*
 * Adapts a PrintWriterTarget to IFormSourceTarget, creating it from a file name, an output stream
 * or an existing writer, and hands out its PrintWriter for the compiler to write to.
 */
package com.calravio.webtop.server.fom.compiler;

import com.calravio.webtop.server.fom.generator.IFormSourceTarget;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.PrintWriterTarget;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

public class FormOutputTarget implements IFormSourceTarget
{
    private final PrintWriterTarget m_printWriterTarget;

    /**
     * Only this constructor declares IOException.
     */
    public FormOutputTarget(String fileName) throws IOException
    {
        m_printWriterTarget = new PrintWriterTarget(fileName);
    }

    public FormOutputTarget(OutputStream outputStream)
    {
        m_printWriterTarget = new PrintWriterTarget(outputStream);       
    }

    public FormOutputTarget(PrintWriter writer)
    {
        m_printWriterTarget = new PrintWriterTarget(writer);
    }

    public void close()
    {
        try
        {
            // An IOException on close is passed to Contract.unreachable rather than thrown, so
            // close declares no checked exception.
            m_printWriterTarget.close();
        }
        catch (IOException e)
        {
            Contract.unreachable("Unexpected exception: " + e);
        }
    }

    public PrintWriter getPrintWriter()
    {
        return m_printWriterTarget.getPrintWriter();
    }
}
