package ilog.views.gantt.xml;

import com.ibm.icu.util.ULocale;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.model.IlvNullActivity;
import ilog.views.gantt.model.IlvNullResource;
import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.text.IlvDateFormatFactory;
import ilog.views.util.xml.XMLUtil;

import java.beans.PropertyEditor;
import java.text.DateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Converts a {@link IlvGanttModel} into an XML document.
 */
public class IlvGanttDocumentWriter implements IlvSDXLConstants {
    /**
     * The writing context.
     */
    public final static class Context {
        private Document document;

        private IlvGanttModel ganttModel;

        private String dateFormatPattern;

        private Map<Class, PropertyEditor> propertyEditors;

        private Locale locale;

        private DateFormat dateFormat;

        /**
         * The locale is set last because setLocale needs dateFormatPattern to build the date
         * format.
         */
        private Context(Document document, IlvGanttModel ganttModel,
                String dateFormatPattern, Map<Class, PropertyEditor> propertyEditors, Locale locale) {
            this.document = document;
            this.ganttModel = ganttModel;
            this.dateFormatPattern = dateFormatPattern;
            // The writer's own map is stored, not a copy, so editors registered on the writer are
            // visible here.
            this.propertyEditors = propertyEditors;
            setLocale(locale);
        }

        /**
         * Returns the document being written.
         * 
         * @return The document being written.
         */
        public Document getDocument() {
            return document;
        }

        /**
         * Returns the Gantt model being written.
         * 
         * @return The Gantt model being written.
         */
        public IlvGanttModel getGanttModel() {
            return ganttModel;
        }

        Map<Class, PropertyEditor> getPropertyEditors() {
            return propertyEditors;
        }

        /**
         * Rebuilds the date format, keeping format and locale in step.
         */
        void setLocale(Locale locale) {
            this.locale = locale;
            dateFormat = IlvDateFormatFactory.getInstance(dateFormatPattern,
                    ULocale.forLocale(locale), null);
        }

        Locale getLocale() {
            return locale;
        }

        DateFormat getDateFormat() {
            return dateFormat;
        }
    }

    private String title;

    private String description;

    private String version;

    private IlvActivityWriter activityWriter;

    private IlvResourceWriter resourceWriter;

    private IlvConstraintWriter constraintWriter;

    private IlvReservationWriter reservationWriter;

    /**
     * Null means no xml:lang is written and the context falls back to the current locale.
     */
    private Locale locale;

    private Map<Class, PropertyEditor> propertyEditors;

    /**
     * Creates a writer with the default writers and no locale.
     */
    public IlvGanttDocumentWriter() {
        title = "Scheduling Data";
        description = "ILOG JViews Scheduling Data Exchange Language";
        version = "5.5";

        activityWriter = new IlvGeneralActivityWriter();
        resourceWriter = new IlvGeneralResourceWriter();
        constraintWriter = new IlvGeneralConstraintWriter();
        locale = null;
        reservationWriter = new IlvGeneralReservationWriter();
        // The map is created once per writer and shared with every Context it builds.
        propertyEditors = new HashMap<>();
    }

    /**
     * Creates a writer with the default writers and the specified locale.
     * 
     * @param locale
     *            The locale of the written document.
     */
    public IlvGanttDocumentWriter(Locale locale) {
        this();
        this.locale = locale;
    }

    /**
     * Returns the title of the written document.
     * 
     * @return The title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the title of the written document.
     * 
     * @param title
     *            The title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the description of the written document.
     * 
     * @return The description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the description of the written document.
     * 
     * @param description
     *            The description.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the version written in the schedule element.
     * 
     * @return The version.
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the version written in the schedule element.
     * 
     * @param version
     *            The version.
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns the locale of the written document.
     * 
     * @return The locale, or <code>null</code>.
     */
    public Locale getLocale() {
        return locale;
    }

    /**
     * Sets the locale of the written document.
     * 
     * @param locale
     *            The locale, or <code>null</code>.
     */
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Returns the date format of the activity writer.
     * 
     * @return The date and time format used to encode activity times.
     */
    public String getDateFormat() {
        // Delegates to the activity writer. Replacing the activity writer drops this setting, so
        // set the format after setting the writer.
        return getActivityWriter().getDateFormat();
    }

    /**
     * Sets the date format of the activity writer.
     * 
     * @param dateFormat
     *            The date and time format used to encode activity times.
     */
    public void setDateFormat(String dateFormat) {
        getActivityWriter().setDateFormat(dateFormat);
    }

    /**
     * Returns the current activity writer.
     * 
     * @return The activity writer.
     */
    public IlvActivityWriter getActivityWriter() {
        return activityWriter;
    }

    /**
     * Sets the activity writer. A <code>null</code> value is ignored.
     * 
     * @param activityWriter
     *            The activity writer.
     */
    public void setActivityWriter(IlvActivityWriter activityWriter) {
        if (activityWriter == null)
            return;

        this.activityWriter = activityWriter;
    }

    /**
     * Returns the current resource writer.
     * 
     * @return The resource writer.
     */
    public IlvResourceWriter getResourceWriter() {
        return resourceWriter;
    }

    /**
     * Sets the resource writer. A <code>null</code> value is ignored.
     * 
     * @param resourceWriter
     *            The resource writer.
     */
    public void setResourceWriter(IlvResourceWriter resourceWriter) {
        if (resourceWriter == null)
            return;

        this.resourceWriter = resourceWriter;
    }

    /**
     * Returns the current constraint writer.
     * 
     * @return The constraint writer.
     */
    public IlvConstraintWriter getConstraintWriter() {
        return constraintWriter;
    }

    /**
     * Sets the constraint writer. A <code>null</code> value is ignored.
     * 
     * @param constraintWriter
     *            The constraint writer.
     */
    public void setConstraintWriter(IlvConstraintWriter constraintWriter) {
        if (constraintWriter == null)
            return;

        this.constraintWriter = constraintWriter;
    }

    /**
     * Returns the current reservation writer.
     * 
     * @return The reservation writer.
     */
    public IlvReservationWriter getReservationWriter() {
        return reservationWriter;
    }

    /**
     * Sets the reservation writer. A <code>null</code> value is ignored.
     * 
     * @param reservationWriter
     *            The reservation writer.
     */
    public void setReservationWriter(IlvReservationWriter reservationWriter) {
        if (reservationWriter == null)
            return;

        this.reservationWriter = reservationWriter;
    }

    /**
     * Returns the property editor registered for the specified type.
     * 
     * @param type
     *            The property type.
     * @return The property editor, or <code>null</code>.
     */
    public PropertyEditor getPropertyEditor(Class type) {
        return propertyEditors.get(type);
    }

    /**
     * Registers a property editor for the specified type.
     * 
     * @param type
     *            The property type.
     * @param pe
     *            The property editor.
     */
    public void setPropertyEditor(Class type, PropertyEditor pe) {
        propertyEditors.put(type, pe);
    }

    private Element createElement(String name, Context ctx) {
        return ctx.getDocument().createElement(name);
    }

    private Text createTextNode(String text, Context ctx) {
        return ctx.getDocument().createTextNode(text);
    }

    private void writeResources(Node parentNode, Context ctx) throws Exception {
        IlvGanttModel model = ctx.getGanttModel();
        IlvResource root = model.getRootResource();

        // A model without a root resource gets no resources element.
        if (root == null)
            return;

        int rootResourceCount = model.getChildResourceCount(root);

        // A null root with no children also gets no element. Such an element would need at least
        // one resource child to be read back.
        if ((root instanceof IlvNullResource) && (rootResourceCount == 0))
            return;

        Element resourceListElement = createElement("resources", ctx);

        parentNode.appendChild(resourceListElement);

        // The null root is not written; its children go directly under resources. On reading,
        // several top-level elements give back a null root. A single child, however, comes back as
        // the root itself.
        if (root instanceof IlvNullResource) {
            for (Iterator i = model.childResourceIterator(root); i.hasNext();)
                writeResource(resourceListElement, (IlvResource) i.next(), ctx);
        } else {
            writeResource(resourceListElement, root, ctx);
        }
    }

    private void writeResource(Node parentNode, IlvResource resource,
            Context ctx) throws Exception {
        Element e = createElement("resource", ctx);
        // The custom writer fills the element before it is attached; children are appended after
        // it, so they follow its attributes and content.
        getResourceWriter().writeResource(e, resource, ctx);

        parentNode.appendChild(e);

        for (Iterator i = ctx.getGanttModel().childResourceIterator(resource); i
                .hasNext();)
            writeResource(e, (IlvResource) i.next(), ctx);
    }

    private void writeActivities(Node parentNode, Context ctx) throws Exception {
        IlvGanttModel model = ctx.getGanttModel();
        IlvActivity root = model.getRootActivity();

        if (root == null)
            return;

        int activityRootCount = model.getChildActivityCount(root);

        if ((root instanceof IlvNullActivity) && (activityRootCount == 0))
            return;

        Element activityListElement = createElement("activities", ctx);

        // Written so the reader can rebuild a time reader from it when none is set.
        activityListElement.setAttribute("dateFormat", getActivityWriter()
                .getDateFormat());

        parentNode.appendChild(activityListElement);

        // Same null-root rule as resources: only its children are written.
        if (root instanceof IlvNullActivity) {
            for (Iterator i = model.childActivityIterator(root); i.hasNext();)
                writeActivity(activityListElement, (IlvActivity) i.next(), ctx);
        } else {
            writeActivity(activityListElement, root, ctx);
        }
    }

    private void writeActivity(Node parentNode, IlvActivity activity,
            Context ctx) throws Exception {
        Element e = createElement("activity", ctx);
        getActivityWriter().writeActivity(e, activity, ctx);

        parentNode.appendChild(e);

        for (Iterator i = ctx.getGanttModel().childActivityIterator(activity); i
                .hasNext();)
            writeActivity(e, (IlvActivity) i.next(), ctx);
    }

    private void writeReservations(Node parentNode, Context ctx) {
        Iterator iter = ctx.getGanttModel().reservationIterator();

        // No reservations element is written for an empty set, which the reader accepts.
        if (!iter.hasNext())
            return;

        Element e = createElement("reservations", ctx);

        parentNode.appendChild(e);

        while (iter.hasNext()) {
            IlvReservation r = (IlvReservation) iter.next();

            Element reservationElement = createElement("reservation", ctx);
            getReservationWriter().writeReservation(reservationElement, r, ctx);

            e.appendChild(reservationElement);
        }
    }

    private void writeConstraints(Node parentNode, Context ctx) {
        Iterator iter = ctx.getGanttModel().constraintIterator();

        // No constraints element is written when there are none.
        if (!iter.hasNext())
            return;

        Element e = createElement("constraints", ctx);

        parentNode.appendChild(e);

        while (iter.hasNext()) {
            IlvConstraint c = (IlvConstraint) iter.next();

            Element constraintElement = createElement("constraint", ctx);
            getConstraintWriter().writeConstraint(constraintElement, c, ctx);

            e.appendChild(constraintElement);
        }
    }

    private void writeSchedule(Element targetElement, Context ctx)
            throws Exception {
        targetElement.setAttribute("version", getVersion());

        if (locale != null) {
            String localeAttrValue = XMLUtil.localeToW3cLang(locale);
            // Fall back to US English when the locale has no W3C language tag.
            if ("".equals(localeAttrValue)) {
                // This replaces the writer's own locale field, so later writes also use US. The
                // context for this write also switches to US, and so does its date format.
                locale = Locale.US;
                ctx.setLocale(locale);
                localeAttrValue = XMLUtil.localeToW3cLang(locale);
            }
            targetElement.setAttribute("xml:lang", localeAttrValue);
        }

        Element titleElement = createElement("title", ctx);
        targetElement.appendChild(titleElement);
        titleElement.appendChild(createTextNode(getTitle(), ctx));

        Element descriptionElement = createElement("desc", ctx);
        targetElement.appendChild(descriptionElement);
        descriptionElement.appendChild(createTextNode(getDescription(), ctx));

        // Resources and activities come before constraints and reservations. The reader registers
        // identifiers in document order, so later sections can resolve them through the context.
        writeResources(targetElement, ctx);
        writeActivities(targetElement, ctx);
        writeConstraints(targetElement, ctx);
        writeReservations(targetElement, ctx);
    }

    /**
     * Writes the Gantt model into the specified schedule element.
     * 
     * @param model
     *            The Gantt model to write.
     * @param scheduleNode
     *            The schedule element to write to.
     * @exception Exception
     *                If an error occurs while writing.
     */
    public void writeGanttModel(Element scheduleNode, IlvGanttModel model)
            throws Exception {
        Document document = scheduleNode.getOwnerDocument();
        String dateFormat = getDateFormat();

        // Pattern and locale are fixed per call. Without a writer locale, the current locale
        // drives the date format, but no xml:lang is written.
        Context ctx = new Context(document, model, dateFormat, propertyEditors,
                (locale != null) ? locale : IlvLocaleUtil.getCurrentLocale());

        writeSchedule(scheduleNode, ctx);
    }

    /**
     * Writes the Gantt model into a new schedule element appended to the
     * specified document.
     * 
     * @param model
     *            The Gantt model to write.
     * @param document
     *            The document to write to.
     * @exception Exception
     *                If an error occurs while writing.
     */
    public void writeGanttModel(Document document, IlvGanttModel model)
            throws Exception {

        Element scheduleNode = document.createElement("schedule");
        // A DOM document allows only one element child, so this fails if the document already has
        // a root element.
        document.appendChild(scheduleNode);
        writeGanttModel(scheduleNode, model);
    }
}
