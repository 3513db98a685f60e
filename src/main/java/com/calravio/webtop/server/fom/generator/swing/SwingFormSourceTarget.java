/*
 * Adapts a file name, writer, output stream or print writer into a form source target. It
 * delegates to one PrintWriterTarget, which supplies the print writer and is closed along with it.
 */
package com.calravio.webtop.server.fom.generator.swing;

import com.calravio.webtop.server.fom.generator.IFormSourceTarget;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.PrintWriterTarget;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;

public class SwingFormSourceTarget implements IFormSourceTarget
{
    private final PrintWriterTarget m_printWriterTarget;

    /**
     * Declares IOException because the named file is opened here.
     */
    public SwingFormSourceTarget(String filename) throws IOException
    {
        m_printWriterTarget = new PrintWriterTarget(filename);
    }

    public SwingFormSourceTarget(Writer writer)
    {
        m_printWriterTarget = new PrintWriterTarget(writer);
    }

    public SwingFormSourceTarget(OutputStream out)
    {
        m_printWriterTarget = new PrintWriterTarget(out);
    }

    public SwingFormSourceTarget(PrintWriter out)
    {
        m_printWriterTarget = new PrintWriterTarget(out);
    }

    public void close()
    {
        try {
            m_printWriterTarget.close();
        } catch (IOException e) {
            // An IOException on close is passed to Contract.unreachable instead of being declared
            // to callers.
            Contract.unreachable("Unexpected exception: " + e);
        }
    }

    public PrintWriter getPrintWriter()
    {
        return m_printWriterTarget.getPrintWriter();
    }
}
