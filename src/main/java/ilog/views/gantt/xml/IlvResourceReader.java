package ilog.views.gantt.xml;

import ilog.views.gantt.IlvResource;

import org.w3c.dom.Element;

/**
 * A reader is an object that creates an {@link IlvResource}
 * from a {@link org.w3c.dom.Element DOM element}.
 * @see IlvResourceWriter
 * @see IlvGanttDocumentReader
 */
public interface IlvResourceReader {

    /**
     * Reads an {@link IlvResource} from a DOM element.
     * @param element  The parent DOM element.
     * @param context  The reader context.
     * @return An {@link IlvResource}.
     * @exception IlvGanttReaderException raised if the resource is incorrectly
     * defined.
     */
    public IlvResource readResource(Element element,
                                    IlvGanttDocumentReader.Context context)
        throws IlvGanttReaderException;
}
