package ilog.views.gantt.xml;

import com.ibm.icu.util.ULocale;

import ilog.views.gantt.IlvActivity;
import ilog.views.util.text.IlvDateFormatFactory;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.DateFormat;

import org.w3c.dom.Element;

/**
 * This class writes a simplified activity, without user properties.
 */
public class IlvSimpleActivityWriter
    implements IlvActivityWriter
{
    /**
     * Single-digit fields are not padded, so a time of 9:05:07 is written as 9:5:7.
     */
    private String dateFormat = "d-M-yyyy H:m:s";

    /**
     * Sets the attributes {@code id}, {@code name}, {@code start} and
     * {@code end} of {@code activityElement}.
     * @throws Exception if there is any error.
     */
    public void writeActivity(Element activityElement, IlvActivity act,
                              IlvGanttDocumentWriter.Context context)
        throws Exception
    {
        activityElement.setAttribute("id", act.getID());
        activityElement.setAttribute("name", act.getName());
        // A formatter is created on every call from the current pattern, so a pattern passed to
        // setDateFormat applies to the next write.
        DateFormat dateFormatter =
            IlvDateFormatFactory.getInstance(dateFormat,
                                             ULocale.forLocale(context.getLocale()),
                                             null);
        // The reader must be configured with a matching pattern, or the written start and end
        // cannot be read back.
        activityElement.setAttribute("start",
                                     dateFormatter.format(act.getStartTime()));
        activityElement.setAttribute("end",
                                     dateFormatter.format(act.getEndTime()));
    }

    /**
     * Retrieves the string date format used to convert dates to strings.
     */
    public String getDateFormat() {
        return dateFormat;
    }

    /**
     * Sets the string date format. see <code>SimpleDateFormat</code>
     * @see java.text.SimpleDateFormat
     * @see java.text.DateFormat
     */
    public void setDateFormat(String dateFormat) {
        // No check is made here; the pattern is only used on the next write.
        this.dateFormat = dateFormat;
    }

    /**
     * Performs default deserialization only, restoring dateFormat with the object.
     */
    private void readObject(ObjectInputStream s)
        throws IOException, ClassNotFoundException
    {
        s.defaultReadObject();
    }
}
