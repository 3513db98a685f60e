package ilog.views.gantt.xml;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.model.IlvSimpleActivity;

import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Element;

/**
 * This class reads a simplified {@link IlvActivity}.
 */
public class IlvSimpleActivityReader implements IlvActivityReader
{
    /**
     * Has no default; setTimeReader must be called before reading, otherwise the time reads below
     * end in IlvGanttReaderException.
     */
    private IlvTimeReader timeReader;

    public IlvActivity readActivity(Element element,
                                    IlvGanttDocumentReader.Context context)
        throws IlvGanttReaderException
    {
        // id and name are required attributes; start and end are parsed afterwards.
        String id = element.getAttribute("id");
        if (id == null) {
            throw new IlvGanttReaderException(element,
                                              "Attribute \"id\" not found");
        }
        String name = element.getAttribute("name");
        if (name == null) {
            throw new IlvGanttReaderException(element,
                                              "Attribute \"name\" not found");
        }

        // Both times are parsed with the same locale argument, so start and end must share one
        // format.
        Date start = readTimeWithLocale(element, "start", context.getLocale());
        Date end = readTimeWithLocale(element, "end", context.getLocale());
        // Subclasses override createActivity to return another activity type while reusing this
        // parsing.
        return createActivity(id, name, start, end);
    }

    protected IlvActivity createActivity(String id, String name,
                                         Date start, Date end) {
        return new IlvSimpleActivity(id, name, start, end);
    }

    /**
     * Gets the time reader used by this
     * {@link IlvSimpleActivityReader}.
     * @return the time reader used by this
     * {@link IlvSimpleActivityReader}.
     */
    public IlvTimeReader getTimeReader() {
        return timeReader;
    }

    /**
     * Sets the time reader used by this
     * {@link IlvSimpleActivityReader}.
     * Only those who create custom time readers should
     * call this method.
     * @param timeReader the time reader used by this
     * {@link IlvSimpleActivityReader}.
     */
    public void setTimeReader(IlvTimeReader timeReader) {
        // Null is rejected, so once set the time reader stays non-null.
        if (timeReader == null) {
            throw new IllegalArgumentException("time reader cannot be null");
        }
        this.timeReader = timeReader;
    }

    /**
     * Reads a time from a DOM element.
     * @param element a DOM element.
     * @param attrname the name of the attribute to be read.
     * @return the time read.
     * @exception IlvGanttReaderException thrown if the time format is incorrect.
     */
    public Date readTime(Element element, String attrname)
         throws IlvGanttReaderException  {
        // Any parsing failure, including a missing attribute, is reported as
        // IlvGanttReaderException naming the attribute, with the original exception as cause.
        String text = element.getAttribute(attrname);
        try {
            return getTimeReader().readTime(text);
        } catch (Exception e) {
            throw new IlvGanttReaderException(element,
                    "Error during the attribute \""
                    + attrname + "\".\nPlease check the date format.", e);
        }
    }

    /**
     * Reads a time from an attribute of a DOM element, using the given
     * locale.
     */
    Date readTimeWithLocale(Element element, String attrname, Locale locale)
         throws IlvGanttReaderException  {
        // Package-private variant used by readActivity; it reports errors exactly as readTime
        // does.
        String text = element.getAttribute(attrname);
        Date date=null;
        try {
            return getTimeReader().a(text, locale);
        } catch (Exception e) {
            throw new IlvGanttReaderException(element,
                    "Error during the attribute \""
                    + attrname + "\".\nPlease check the date format.", e);
        }
    }
}
