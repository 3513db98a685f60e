package com.calravio.webtop.server.usercontext;

import java.io.BufferedWriter;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * A {@link Writer} implementation which collects the output in a temp stream 
 * in order to validate the document before writing it to a file.
 * 
 * This provides safety against the file being corrupted, e.g. if the JVM crashes 
 * while writing because the disk is full, or when the xml is otherwise invalid.
 */
public class UserContextValidatingFileWriter extends Writer
{
    /** FQN of the UC file. */
    private final String m_fullPathToWUC;
    
    /** The temporary storage of UC data. */
    private final StringWriter m_stringWriter = new StringWriter();

    /**
     * Stays null when the schema or the validator cannot be loaded; close then writes without
     * validating.
     */
    private Validator m_validator;
    
    private static final Logger LOG = Logger.getLogger(UserContextValidatingFileWriter.class);


    /**
     * Ctrs.
     * 
     * @param a_fullPathToWUC the full name & path of the file to write to
     * @throws IOException if an error occurs trying to create this writer
     */
    public UserContextValidatingFileWriter(String a_fullPathToWUC) throws IOException
    {
        m_fullPathToWUC = a_fullPathToWUC;
        
        // The schema is loaded from the classpath; a missing schema only disables validation.
        final URL schema = getClass().getClassLoader().getResource("com/calravio/webtop/server/usercontext/xsd/usercontext.xsd");
        if (schema != null)
        {
            try
            {
                final SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
                m_validator = factory.newSchema(schema).newValidator();    
            }
            catch (SAXException e)
            {
                // A schema that fails to load is logged and not thrown, so writing still works
                // without validation.
                LOG.warn("Failed to initialize the XML Validator");
            }
        }
    }
    

    /** {@inheritDoc} */
    public void write(final char[] a_cbuf, final int a_off, final int a_len)
            throws IOException
    {
        m_stringWriter.write(a_cbuf, a_off, a_len);
    }


    /** {@inheritDoc} */
    public void write(final int a_c) throws IOException
    {
        m_stringWriter.write(a_c);
    }


    /** {@inheritDoc} */
    public void write(final char[] a_cbuf) throws IOException
    {
        m_stringWriter.write(a_cbuf);
    }


    /** {@inheritDoc} */
    public void write(final String a_str) throws IOException
    {
        m_stringWriter.write(a_str);
    }


    /** {@inheritDoc} */
    public void write(final String a_str, final int a_off, final int a_len)
            throws IOException
    {
        m_stringWriter.write(a_str, a_off, a_len);
    }


    /** {@inheritDoc} */
    public Writer append(final CharSequence a_csq) throws IOException
    {
        return m_stringWriter.append(a_csq);
    }


    /** {@inheritDoc} */
    public Writer append(final CharSequence a_csq, final int a_start,
                         final int a_end) throws IOException
    {
        return m_stringWriter.append(a_csq, a_start, a_end);
    }


    /** {@inheritDoc} */
    public Writer append(final char a_c) throws IOException
    {
        return m_stringWriter.append(a_c);
    }


    /** {@inheritDoc} */
    public void flush() throws IOException
    {
        m_stringWriter.flush();
    }


    /** {@inheritDoc} */
    public void close() throws IOException
    {
        // The whole document is kept in memory until close; nothing is written to the file before
        // this point.
        final String output = m_stringWriter.toString();
        if (m_validator != null)
        {
            try
            {
                m_validator.validate(new StreamSource(new CharArrayReader(output.toCharArray())));
            }
            catch (SAXException e)
            {
                // An invalid document leaves the existing file untouched, because the file is
                // opened only after validation passes.
                throw new IOException("Userprofile not saved - document is invalid - see enclosed exception", e);
            }
        }
        else
        {
            LOG.warn("Failed to validate XML document as XML Validator was not initialized");
        }
        // FileOutputStream truncates the file before writing; the writer encodes in UTF-8. The buffer
        // is as large as the output, so one write fills it.
        final BufferedWriter bufferedWriter = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(m_fullPathToWUC), "UTF-8"),
                output.length());
        bufferedWriter.write(output);
        bufferedWriter.close();
    }
}
