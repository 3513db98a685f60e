/*
 * Turns a collection of label info objects into a JDOM document and writes such a document to a
 * file as compact XML. One shared converter comes from getInstance. Its createDocument builds a
 * LABELS root holding one LABEL element per item, each with CODE, LENGTH, HEIGHT, CONTEXT and ID
 * attributes. The inner JDOMWriter is created from a converter and writes through that converter's
 * outputter when run is called. main chains the steps: read the label infos, build the document,
 * write it.
 */
package com.calravio.erp.server.fd.pipeline;

import com.calravio.erp.server.fd.pipeline.document.XFELabelInfo;
import com.calravio.erp.server.fd.pipeline.document.XFELabelInfoReader;
import com.calravio.webtop.server.fd.pipeline.ExecutionException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.SAXException;

public class XFELabelInfoConverter
{
    private static final String ID_ATTR = "ID";
    private static final String CONTEXT_ATTR = "CONTEXT";
    private static final String HEIGHT_ATTR = "HEIGHT";
    private static final String LENGTH_ATTR = "LENGTH";
    private static final String CODE_ATTR = "CODE";

    private static final String LABEL_TAG = "LABEL";
    private static final String ROOT_TAG = "LABELS";

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static XFELabelInfoConverter s_instance;

    /**
     * A non-static inner class, so each writer is tied to a converter instance (created as
     * converter.new JDOMWriter) and uses that instance's m_xmlOutputter.
     */
    public class JDOMWriter implements Runnable
    {
        private final Document m_jdomDocument;
        private final File m_targetFile;
        private static final String FAILED_TO_WRITE_LABELINFO_FILE_MESSAGE = "Failed to write to labelinfo file ";

        public JDOMWriter(Document a_jdomDocument, File a_targetFile)
                throws IOException
        {
            m_jdomDocument = a_jdomDocument;
            m_targetFile = a_targetFile;
            // The fields are assigned first, but a null argument still fails here with
            // NullPointerException before any file is touched.
            if (a_jdomDocument == null || a_targetFile == null)
            {
                throw new NullPointerException(
                        "None of the passed arguments should be null");
            }
            // A missing target file is created empty here, so an I/O problem shows up as an
            // IOException from the constructor rather than later in run.
            if (!a_targetFile.exists())
            {
                a_targetFile.createNewFile();
            }
        }

        public void run()
        {
            try
            {
                // FileWriter replaces any existing content of the target file rather than
                // appending to it.
                Writer writer = new BufferedWriter(new FileWriter(m_targetFile));
                m_xmlOutputter.output(m_jdomDocument, writer);
                writer.close();
            }
            catch (IOException e)
            {
                // ExecutionException is unchecked, so a failed write reaches the caller of run().
                throw ExecutionException
                        .createGeneratorException(
                                FAILED_TO_WRITE_LABELINFO_FILE_MESSAGE
                                        + m_targetFile.getName(), e, false);
            }
        }
    }

    /**
     * Compact format, so the written XML has no added indentation or line breaks.
     */
    private XMLOutputter m_xmlOutputter = new XMLOutputter(Format
            .getCompactFormat());

    private XFELabelInfoConverter()
    {
    }

    public static XFELabelInfoConverter getInstance()
    {
        if (s_instance == null)
        {
            s_instance = new XFELabelInfoConverter();
        }
        return s_instance;
    }

    public Document createDocument(Collection a_xfeLabelInfoCollection)
    {
        if (a_xfeLabelInfoCollection == null)
        {
            throw new NullPointerException("Argument should not be null");
        }
        Element rootElement = new Element(ROOT_TAG);
        Iterator iter = a_xfeLabelInfoCollection.iterator();
        while (iter.hasNext())
        {
            // The collection is untyped, so an element of any other class fails with
            // ClassCastException; an empty collection gives a LABELS root with no children.
            XFELabelInfo labelInfo = (XFELabelInfo) iter.next();
            Element labelElement;
            labelElement = new Element(LABEL_TAG);
            labelElement.setAttribute(CODE_ATTR, labelInfo.getCode());
            labelElement.setAttribute(LENGTH_ATTR, labelInfo.getLength());
            labelElement.setAttribute(HEIGHT_ATTR, labelInfo.getHeight());
            labelElement.setAttribute(CONTEXT_ATTR, labelInfo.getContext());
            labelElement.setAttribute(ID_ATTR, labelInfo.getId());
            rootElement.addContent(labelElement);
        }
        return new Document(rootElement);
    }

    public static void main(String[] args) throws SAXException, IOException
    {
        XFELabelInfoReader reader;
        Collection infos;
        XFELabelInfoConverter labelInfoWriter;
        reader = new XFELabelInfoReader();
        // args[0] must name the label info file that the reader parses.
        infos = reader.getXFELabelInfoSet(new File(args[0]));
        labelInfoWriter = XFELabelInfoConverter.getInstance();
        Document jdomDocument = labelInfoWriter.createDocument(infos);
        XFELabelInfoConverter.JDOMWriter writer = labelInfoWriter.new JDOMWriter(
                jdomDocument, new File("c:\\temp\\test.xml"));
        writer.run();
    }
}
