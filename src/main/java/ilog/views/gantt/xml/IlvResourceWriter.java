package ilog.views.gantt.xml;

import ilog.views.gantt.IlvResource;

import org.w3c.dom.Element;

/**
 * This class writes an {@link IlvResource} into a SDXL document.
 * @see IlvResourceReader
 * @see IlvGanttDocumentWriter
 */
public interface IlvResourceWriter {

    /**
     * Writes an {@link IlvResource} as an XML element in a SDXL document.
     * @param parent  The parent element.
     * @param resource   The {@link IlvResource} to be visited.
     * @param context  The writer context.
     */
    public void writeResource(Element parent, IlvResource resource,
			      IlvGanttDocumentWriter.Context context)
        throws Exception;
}
