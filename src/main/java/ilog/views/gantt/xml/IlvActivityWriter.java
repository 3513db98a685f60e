package ilog.views.gantt.xml;

import ilog.views.gantt.IlvActivity;

import org.w3c.dom.Element;

/**
 * An activity writer is the object used by {@link IlvGanttDocumentWriter
 * IlvGanttDocumentWriter} to write an activity to an XML document. You can
 * create custom writers to process application-specific scheduling data.
 * <p>
 * To register a custom activity writer, you should do so using
 * {@link IlvGanttDocumentWriter#setActivityWriter
 * IlvGanttDocumentWriter.setActivityWriter} method.
 * 
 * @see IlvActivityReader
 * @see IlvGeneralActivityWriter
 */
public interface IlvActivityWriter {
    /**
     * Writes an activity and its properties to the specified element.
     * 
     * @param node
     *            Node to write to.
     * @param activity
     *            Activity to write.
     * @param context
     *            The writing context.
     * @exception Exception
     *                If an error occurs while writing.
     */
    void writeActivity(Element node, IlvActivity activity, IlvGanttDocumentWriter.Context context)
            throws Exception;

    /**
     * Returns the date and time format used to encode activity times.
     * 
     * @return The date and time format used to encode activity times.
     * @see java.text.SimpleDateFormat
     */
    String getDateFormat();

    /**
     * Sets the date and time format used to encode activity times.
     * 
     * @param dateFormat
     *            The date and time format used to encode activity times.
     * @see java.text.SimpleDateFormat
     */
    void setDateFormat(String dateFormat);

}
