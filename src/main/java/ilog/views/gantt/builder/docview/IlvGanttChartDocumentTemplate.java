/*
 * Recognises Gantt activity XML files for the builder. Both matchPathName overloads apply the
 * superclass check first. They then parse the file as XML and accept it only when the root
 * element's type attribute equals "activity", ignoring case. Any failure is logged and treated as
 * no match.
 */
package ilog.views.gantt.builder.docview;

import ilog.views.appframe.docview.IlvFileDocumentTemplate;
import ilog.views.util.internal.IlvURLUtil;

import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Document template to open activity XML documents in the Gantt Builder.
 */
public class IlvGanttChartDocumentTemplate extends IlvFileDocumentTemplate {

    /**
     * Blank constructor.
     */
    public IlvGanttChartDocumentTemplate() {
        super();
    }

    /**
     * String constructor
     * @param type The template Type
     */
    public IlvGanttChartDocumentTemplate(String type) {
        super(type);
    }

    public boolean matchPathName(String pathName) {
        if (!super.matchPathName(pathName)) {
            return false;
        }
        boolean result = true;
        try {
            // The file name is turned into an absolute URL. A conversion error is caught below,
            // logged, and gives false.
            URL url = IlvURLUtil.convertFilenameToAbsoluteURL(pathName);
            result = matchesActivityDocument(url);
        }
        catch (Exception e) {
            IlvGanttBuilderDocument.log(e);
            result = false;
        }
        return result;
    }

    public boolean matchPathName(URL pathName) {
        if (!super.matchPathName(pathName)) {
            return false;
        }
        // No try is needed here because matchesActivityDocument catches and logs its own
        // exceptions.
        return matchesActivityDocument(pathName);
    }

    /** Returns true if document matches gantt document type */
    private boolean matchesActivityDocument(URL url) {
        try {
                // Parse the XML file.
                InputSource domSource = new InputSource(url.toString());
                DocumentBuilderFactory factory =DocumentBuilderFactory.newInstance();
                // Do not resolve external entities or DTDs
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                factory.setExpandEntityReferences(false);
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document doc = builder.parse(domSource);
                Element element = doc.getDocumentElement();

                String gridType = element.getAttribute("type");

                // type="Activity" matches and type="resource" does not. A root without a type
                // attribute does not match either.
                return "activity".equalsIgnoreCase(gridType);
            }
            catch (Exception e) {
                IlvGanttBuilderDocument.log(e);
            }
            // Reached only after an exception has been logged.
            return false;
    }
}
