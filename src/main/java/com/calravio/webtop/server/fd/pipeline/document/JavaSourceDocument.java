package com.calravio.webtop.server.fd.pipeline.document;

import com.calravio.webtop.server.fd.pipeline.ExecutionException;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;

/**
 * This class represents a Java source document.
 *  
 */
public class JavaSourceDocument extends JavaDocument {

    private StringWriter m_stringWriter; // stores java source code in memory 
    private static final int BUFFER_SIZE = 9000;
    
    public JavaSourceDocument(
        ISessionProperties a_sessionProperties,
        String a_destinationDir) {

        super(a_sessionProperties, a_destinationDir);
    }

    
    /**
     * 
     * @return PrintWriter initialized with BUFFER_SIZE elements (used for writing java source code to a string 
     */
    public PrintWriter getStringPrintWriter() {
        // The writer is created once and reused, so each new PrintWriter appends to the same
        // buffer rather than replacing it.
        if (m_stringWriter == null) {                        
            m_stringWriter= new StringWriter(BUFFER_SIZE);
        }
        return new PrintWriter(m_stringWriter, true);
    }
        
    /**
     * 
     * @return Reader connected to the fully qualified file name of the java source document 
     */
    public Reader getReader() {
        FileReader reader = null;
        try {
            // FileReader uses the platform default charset, while JavaClassGenerator writes this
            // file as UTF-8.
            reader = new FileReader(getFullyQualifiedFileName());
            return reader;
        } catch (FileNotFoundException e) {
            throw ExecutionException.createGeneratorException(
                "Could not open "
                    + getFullyQualifiedFileName()
                    + " for reading",
                e,
                false);
        }
    }

    /**
     * 
     * @return String containing fully qualified file name of the java source document 
     */
    @Override
    String createFullyQualifiedFileName() {
        StringBuffer fullName =
            super.createFullyQualifiedNameWithoutExt();
        fullName.append(".java");
        return fullName.toString();
    }

    @Override
    public String toString() {
        
        if (m_stringWriter != null)
            return m_stringWriter.toString();
        else
            return null;
    }

    /**
     * 
     * @return StringBuffer contaning Java Source Document
     */
    public StringBuffer getBuffer() {
        if (m_stringWriter != null)
            return m_stringWriter.getBuffer();
        else
            return null;
    }
}
