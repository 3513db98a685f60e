package ilog.views.gantt.xml;

import ilog.views.util.xml.XMLUtil;

import java.io.OutputStream;
import java.util.Set;

import org.w3c.dom.Document;

/**
 * Serializes scheduling data documents into an XML stream.
 * <p>
 * The written document declares the public Document Type Definition
 * identifier ({@link #getPublicDTD}) and the system Document Type Definition
 * ({@link #getSystemDTD}). These identifiers are used when applications are
 * using XML validators.
 */
public class IlvGanttStreamWriter {
    private String systemDTD;

    private String publicDTD;

    /**
     * Constructs a file writer.
     */
    public IlvGanttStreamWriter() {
        // Defaults for the document type declaration of written files; the setters below can
        // replace them.
        systemDTD = "sdxl.dtd";
        publicDTD = "-//ILOG//JViews/SDXL 5.5";
    }

    /**
     * Writes the given <code>document</code> to the output stream.
     */
    public void writeDocument(OutputStream outputStream, Document document)
            throws Exception {
        // The identifiers are read through the getters at write time. Setter changes or subclass
        // overrides therefore apply to each later call.
        XMLUtil.WriteDocument(document, outputStream, getPublicDTD(),
                getSystemDTD(), (Set) null);
    }

    /**
     * Sets the public Document Type Definition identifier.
     * 
     * @param newValue
     *            the identifier of the document type definition.
     */
    public void setPublicDTD(String newValue) {
        publicDTD = newValue;
    }

    /**
     * Returns the public Document Type Definition identifier.
     * 
     * @return the identifier of the document type definition.
     */
    public String getPublicDTD() {
        return publicDTD;
    }

    /**
     * Changes the meta data system Document Type Definition.
     * 
     * @param newValue
     *            the URL of the document type definition.
     */
    public void setSystemDTD(String newValue) {
        systemDTD = newValue;
    }

    /**
     * Returns the URL of the system Document Type Definition.
     * 
     * @return the URL of the document type definition.
     */
    public String getSystemDTD() {
        return systemDTD;
    }
}
