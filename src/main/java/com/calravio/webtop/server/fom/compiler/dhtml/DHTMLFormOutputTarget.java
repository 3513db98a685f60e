/*
 * Adapts a PrintWriterTarget to IFormSourceTarget so the form compiler can write to a named file,
 * an output stream or an existing PrintWriter, and close it afterwards.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

import com.calravio.webtop.server.fom.generator.IFormSourceTarget;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.PrintWriterTarget;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

public class DHTMLFormOutputTarget
    implements IFormSourceTarget
{
    private final PrintWriterTarget m_printWriterTarget;


    /**
     * Opening the named file can fail with an IOException.
     */
    public DHTMLFormOutputTarget(String fileName)
	throws IOException
    {
	super();
	m_printWriterTarget = new PrintWriterTarget(fileName);

    }

    public DHTMLFormOutputTarget(OutputStream stream)
    {
	super();
	m_printWriterTarget = new PrintWriterTarget(stream);
    }

    public DHTMLFormOutputTarget(PrintWriter printWriter)
    {
	super();
	m_printWriterTarget = new PrintWriterTarget(printWriter);
    }

    public void close()
    {
	try {
	    m_printWriterTarget.close();
	}
	catch (IOException e) {
	    // An IOException from close is treated as impossible and reported through
	    // Contract.unreachable, not thrown.
	    Contract.unreachable(new StringBuffer().append("Unexpected exception: ").append(e).toString());
	}
    }

    public PrintWriter getPrintWriter()
    {
	return m_printWriterTarget.getPrintWriter();
    }

}
