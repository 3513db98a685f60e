package com.calravio.webtop.server.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XMLReadWriteProperties 
 * loads properties/category from specified file,
 * updates file when/if anything changes.
 */
public class XMLReadWriteProperties extends XMLProperties {
    File m_propertiesfile;
    /** Set when the file could not be read or parsed; flush then leaves the file as it is. */
    boolean m_unreadable;

    /**
     * Loads the file immediately, creating it with an empty PROPERTIES root if it does not exist.
     */
    public XMLReadWriteProperties(String fileName) {
        super();
        init(fileName);
    }
    
    private void init(String fileName) {
        DOMParser parser = new DOMParser();
        try {
            m_propertiesfile = new File(fileName);
            m_unreadable = false;
            if (!m_propertiesfile.exists()) {
                // Parent directories must exist before flush can open the file for writing.
                m_propertiesfile.getAbsoluteFile().getParentFile().mkdirs();
                flush();
            }
            FileInputStream fis = new FileInputStream(m_propertiesfile);
            parser.parse(new InputSource(fis));
            m_document = parser.getDocument();    
        } catch (IOException ioe) {
            // Read or parse failures are only logged; m_document keeps its previous value,
            // possibly null, and later changes are not written over the file.
            m_unreadable = true;
            System.out.println("Error reading XML properties file " + fileName);
        } catch (SAXException saxe) {
            m_unreadable = true;
            System.out.println("Error parsing XML properties file " + fileName);
        }        
    }
    
    /**
     * Switches m_propertiesfile to the other file, so later writes go there too.
     */
    public void reloadFromOtherFile(String otherFile) {
        init(otherFile);
    }
    
    public boolean isWritable() {
        return m_propertiesfile.canWrite();
    }
    
    public void flush() {
        try {
            // Ensures the document has a PROPERTIES root; a document whose first node has another
            // name is discarded and replaced by an empty one.
            if (m_document == null) m_document = new DocumentImpl();
            Node firstNode = m_document.getFirstChild();
            if (firstNode == null) {
                m_document.appendChild(m_document.createElement("PROPERTIES"));
            } else if (!firstNode.getNodeName().equalsIgnoreCase("PROPERTIES")) {
            	m_document = new DocumentImpl();
                m_document.appendChild(m_document.createElement("PROPERTIES"));
            }
            if (m_unreadable) return;
            // Every flush rewrites the whole file from m_document.
            FileOutputStream fos = new FileOutputStream(m_propertiesfile);
            OutputStreamWriter writer = new OutputStreamWriter(fos, "UTF-8");
            try {
                DOMWriter domWriter = new DOMWriter(writer);
                domWriter.setUnformatted(false);
                domWriter.print(m_document,0);
                fos.flush();
            } finally {
                writer.close();
            }
        } catch (IOException ioe) {
            System.out.println("Error writing XML properties file " + m_propertiesfile.getPath());
        }
    }
    
    public void changeProperty(String category, String property, String value) {
        if (m_document == null) flush();
        // The root is assumed to be the first child, which flush guarantees to be PROPERTIES.
        Element categoryElement = createChildElement((Element)m_document.getFirstChild(), "CATEGORY", category);
        Element propertyElement = createChildElement(categoryElement,"PROPERTY", property);
        Node valueNode = propertyElement.getFirstChild();
        
        // Only a leading text node is updated in place; otherwise a new text node is appended
        // after any existing children.
        if (valueNode == null || valueNode.getNodeType() != Node.TEXT_NODE) {
            propertyElement.appendChild(m_document.createTextNode(value));
        } else {
            ((Text)valueNode).setData(value);
        }
        flush();
    }
    
    /**
     * When the property is absent from this file, it is removed from the in-memory defaults
     * instead, which are not written to disk.
     */
    public void deleteProperty(String category, String property) {
        if (m_document == null) {
            m_document = new DocumentImpl();
            m_document.appendChild(m_document.createElement("PROPERTIES"));
        }
        
        // find the top element
        Element propertiesElement = (Element)m_document.getFirstChild();
        // if nothing in this Document instance, delete from the defaults instead
        if (propertiesElement == null) {
            deletePropertyFromDefaults(category,property);
            return;
        }
        
        // find the category-specific element
        Element categoryElement = findChildElement(propertiesElement, "CATEGORY", category);
        // if it doesn't exist, delete from the defaults instead
        if (categoryElement == null) {
            deletePropertyFromDefaults(category,property);
            return;
        }
        
        // finally find the property within that category
        Element propertyElement = findChildElement(categoryElement, "PROPERTY", property);
        // again if it doesn't exist, then check the defaults
        if (propertyElement == null) {
            deletePropertyFromDefaults(category,property);
            return;
        }
        
        // alright! kill the property and get out.
        categoryElement.removeChild(propertyElement);
        flush();
    }
    
    private void deletePropertyFromDefaults(String category, String property) {
        // find the top element
        Element propertiesElement = (Element)m_defaults.getFirstChild();
        // Empty defaults mean there is nothing to delete.
        if (propertiesElement == null) return;
        
        // find the category-specific element
        Element categoryElement = findChildElement(propertiesElement, "CATEGORY", category);
        // if it doesn't exist? then get out since there's nothing to delete
        if (categoryElement == null) return;
        
        // finally find the property within that category
        Element propertyElement = findChildElement(categoryElement, "PROPERTY", property);
        // again if it doesn't exist, there's nothing to delete
        if (propertyElement == null) return;
        
        // alright! kill the property and get out.
        categoryElement.removeChild(propertyElement);        
    }

}
