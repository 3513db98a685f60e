package ilog.views.gantt.builder.docview;

import ilog.views.appframe.docview.IlvFileDocumentTemplate;
import ilog.views.util.internal.IlvURLUtil;

import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;

/**
 * A file document template that matches only documents whose root
 * element has the type attribute "resource".
 */
public class IlvScheduleChartDocumentTemplate
    extends IlvFileDocumentTemplate {

    /**
     * @see ilog.views.appframe.docview.IlvDocumentTemplate#matchPathName(String filePath)
     *
     * Matches only files whose root element has the "resource" type.
     */
    public boolean matchPathName(String filePath) {
        // The file must first pass the inherited match, so the XML is only parsed for candidate
        // files.
        if(!super.matchPathName(filePath)) {
            return false;
        }

        try {
            URL url = IlvURLUtil.convertFilenameToAbsoluteURL(filePath);
            return isResourceDocument(url);
        } catch (Exception ex) {
            // Any failure converting the path or reading the file counts as no match.
            IlvGanttBuilderDocument.log(ex);
        }

        return false;
    }

    /**
     * @see ilog.views.appframe.docview.IlvDocumentTemplate#matchPathName(URL url)
     *
     * Matches only files whose root element has the "resource" type.
     */
    public boolean matchPathName(URL url) {
        if(!super.matchPathName(url)) {
            return false;
        }

        return isResourceDocument(url);
    }

    private boolean isResourceDocument(URL url) {
        try
        {
            InputSource input = new InputSource(url.toString());
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities or DTDs
            try {
                // Feature names unsupported by the parser throw ParserConfigurationException,
                // which is ignored so parsing still proceeds.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException ignored) {
                // the parser does not support these features
            }
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            org.w3c.dom.Document dom =
                builder.parse(input);
            org.w3c.dom.Element docEl = dom.getDocumentElement();

            // if there is no type attribute or it is not "resource", the document is not a resource document.
            String type = docEl.getAttribute("type");
            // The comparison ignores case, so "Resource" also matches; a missing attribute yields
            // an empty string and fails.
            if (!"resource".equalsIgnoreCase(type)) {
                return false;
            }
        } catch (Exception ex) {
            // Parse or I/O errors are logged and treated as a non-resource document.
            IlvGanttBuilderDocument.log(ex);
            return false;
        }

        return true;
    }
}
