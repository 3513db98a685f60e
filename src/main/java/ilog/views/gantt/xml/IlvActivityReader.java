package ilog.views.gantt.xml;

import ilog.views.gantt.IlvActivity;

import org.w3c.dom.Element;

/**
 * An activity reader is the object used by {@link IlvGanttDocumentReader
 * IlvGanttDocumentReader} to read an activity from an XML document. You can
 * create custom readers to process application-specific scheduling data.
 * <p>
 * To register a custom activity reader, you should do so using
 * {@link IlvGanttDocumentReader#setActivityReader
 * IlvGanttDocumentReader.setActivityReader} method.
 * 
 * @see IlvActivityWriter
 * @see IlvGeneralActivityReader
 */
public interface IlvActivityReader {
    /**
     * Reads an activity and all its properties from the specified element.
     * 
     * @param node
     *            The node to read from.
     * @param context
     *            Reading context.
     * @return The activity to read.
     * @exception IlvGanttReaderException
     *                If an error occurs while reading.
     */
    IlvActivity readActivity(Element node, IlvGanttDocumentReader.Context context)
            throws IlvGanttReaderException;

    /**
     * Retrieves the time reader that is used to read activity times.
     * 
     * @return The time reader that is used to read activity times.
     */
    IlvTimeReader getTimeReader();

    /**
     * Sets the time reader that is used to read activity times.
     * <p>
     * If no time reader is set when the activities of a document are read,
     * {@link IlvGanttDocumentReader} creates one from the
     * <code>dateFormat</code> attribute of the <code>activities</code> element
     * and sets it on this reader.
     * 
     * @param timeReader
     *            The time reader.
     */
    void setTimeReader(IlvTimeReader timeReader);

}
