/*
 * Binds a hierarchy chart to an SDXL file or URL. Once both a name and a chart are set, each
 * change of either reloads the chart, and write() saves the chart's current model back to the
 * file. Reading parses the source with a DOM builder and fills a fresh default Gantt model through
 * the document reader. Writing builds an empty DOM document, fills it through the document writer
 * and serializes it with the stream writer.
 */
package ilog.views.gantt.xml;

import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.model.IlvDefaultGanttModel;
import ilog.views.util.internal.IlvURLUtil;

import java.io.FileOutputStream;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * A utility class for loading/saving gantt from/to a SDXL file.
 */
public class IlvSDXLFileConnector
{
    private IlvHierarchyChart chart;
    private String fileName;

    private final IlvGanttStreamWriter streamWriter;
    private final IlvGanttDocumentWriter documentWriter;
    private final IlvGanttDocumentReader documentReader;

    /**
     * Constructor used by bean.
     */
    public IlvSDXLFileConnector() {
        // The no-argument form used by bean tools writes dates with the US locale.
        this(new IlvGanttDocumentReader(),
             new IlvGanttDocumentWriter(Locale.US));
    }

    public IlvSDXLFileConnector(IlvGanttDocumentReader docReader,
                                IlvGanttDocumentWriter docWriter) {
        documentReader = docReader;
        documentWriter = docWriter;
        // The stream writer is always created here; only the document reader and writer can be
        // supplied by the caller.
        streamWriter = new IlvGanttStreamWriter();
    }

    /**
     * Returns SDXL file name.
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Sets the SDXL file name and loads the file.
     */
    public void setFileName(String name) {
        fileName = name;
        // read does nothing until a chart is also set, so the two setters can be called in either
        // order, and the second one triggers the load.
        read();
    }

    /**
     * Returns gantt chart.
     */
    public IlvHierarchyChart getChart() {
        return chart;
    }

    /**
     * Sets gantt chart.
     */
    public void setChart(IlvHierarchyChart chart) {
        this.chart = chart;
        read();
    }


    /**
     * @return true if the Name is an url.
     */
    private boolean isUrlName() {
        // Only these three prefixes count as URLs; any other name is treated as a local path and
        // converted to a URL in read, and write skips URL names.
        if (fileName.startsWith("file:") ||
            fileName.startsWith("http://") ||
            fileName.startsWith("ftp://"))
            return true;
        return false;
    }

    /**
     * Loads SDXL file.
     */
    public void read() {
        if (fileName == null || chart == null)
            return;
        // A new model is built on each read and installed even when parsing fails, so a failed
        // read leaves the chart with an empty or partly filled model.
        IlvDefaultGanttModel ganttModel = new IlvDefaultGanttModel();
        DocumentBuilder builder;
        try {
            String fn;
            if (isUrlName())
                fn = fileName;
            else
                fn = IlvURLUtil.convertFilenameToURL(fileName).toString();
            InputSource source = new InputSource(fn);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities of the read document.
            try {
                // Both features are turned off so that the parser does not fetch external entities
                // referenced by the file; a parser that rejects these features is still used,
                // unchanged.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException unsupported) {
                // the parser does not support these features
            }
            builder = factory.newDocumentBuilder();
            Document document = builder.parse(source);
            documentReader.readGanttModel(document, ganttModel);
        } catch(Exception ex) {
            // Errors are only printed here, and control goes on to setGanttModel below.
            ex.printStackTrace();
        }
        chart.setGanttModel(ganttModel);
    }

    /**
     * Writes gantt chart as a SDXL file.
     */
    public void write() {
        // URL sources are read-only: saving is skipped for them, just as for a missing name or
        // chart.
        if (fileName == null || chart == null || isUrlName())
            return;
        try {
            DocumentBuilder builder;
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            builder = factory.newDocumentBuilder();
            Document document = builder.newDocument();

            documentWriter.writeGanttModel(document, chart.getGanttModel());

            FileOutputStream out = new FileOutputStream(fileName);
            streamWriter.writeDocument(out, document);
            out.close();
        } catch(Exception ex) {
            System.err.println(ex);
        }
    }
}
