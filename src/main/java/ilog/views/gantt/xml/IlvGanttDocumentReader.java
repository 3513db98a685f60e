package ilog.views.gantt.xml;

import com.ibm.icu.util.ULocale;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.model.IlvNullActivity;
import ilog.views.gantt.model.IlvNullResource;
import ilog.views.gantt.model.IlvSimpleActivity;
import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.text.IlvDateFormatFactory;
import ilog.views.util.xml.XMLUtil;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class is responsible to convert an XML document into a
 * {@link IlvGanttModel}.
 * <p>
 * This class proposes four levels of customization : activity, resource,
 * constraint and reservation readers. Each reader can be set by using the
 * corresponding setter methods.
 * 
 */
public class IlvGanttDocumentReader implements IlvSDXLConstants {
    /** The context. */
    public static class Context {
        /**
         * Document that supplies the locale; the context holds it for the whole read.
         */
        private Document document;

        private IlvGanttModel ganttModel;

        private HashMap activityMap;

        private HashMap resourceMap;

        /**
         * Starts at the current locale. It is replaced below only when the document element
         * carries a non-empty xml:lang.
         */
        private Locale locale = IlvLocaleUtil.getCurrentLocale();

        private Context(Document document, IlvGanttModel ganttModel) {
            this.document = document;
            this.ganttModel = ganttModel;

            // The language comes from the document's root element, which need not be the schedule
            // element passed to readGanttModel. A missing attribute gives an empty string, so the
            // default locale is kept.
            String lang = document.getDocumentElement()
                    .getAttribute("xml:lang");

            if (lang.length() > 0)
                this.locale = XMLUtil.w3cLangToLocale(lang);

            // Identifier lookups are scoped to one read. Each readGanttModel call builds a new
            // Context, so the maps start empty.
            this.activityMap = new HashMap();
            this.resourceMap = new HashMap();
        }

        /**
         * Returns the document.
         * 
         * @return The document.
         */
        public Document getDocument() {
            return document;
        }

        /**
         * Returns the JViews Gantt model object currently loaded.
         * 
         * @return The JViews Gantt model object currently loaded.
         */
        public IlvGanttModel getGanttModel() {
            return ganttModel;
        }

        /**
         * Keyed by getID(). A duplicate identifier replaces the earlier entry, so lookups return
         * the activity read last.
         */
        private void putActivity(IlvActivity activity) {
            activityMap.put(activity.getID(), activity);
        }

        /**
         * Returns the JViews Gantt activity object whose identifier is specified.
         * 
         * @return The JViews Gantt activity object whose identifier is specified.
         */
        public IlvActivity getActivity(String activityId) {
            // Returns null for identifiers not read yet. Sections are read in document order, so
            // only activities from earlier or current sections are found.
            return (IlvActivity) activityMap.get(activityId);
        }

        /**
         * Same keying rule as activities: a repeated identifier keeps the resource read last.
         */
        private void putResource(IlvResource resource) {
            resourceMap.put(resource.getID(), resource);
        }

        /**
         * Returns the JViews Gantt resource object whose identifier is specified.
         * 
         * @return The JViews Gantt resource object whose identifier is specified.
         */
        public IlvResource getResource(String resourceId) {
            return (IlvResource) resourceMap.get(resourceId);
        }

        /**
         * Changed per section by readScheduleChildren and restored after each one.
         */
        void setLocale(Locale locale) {
            this.locale = locale;
        }

        /**
         * Returns the current locale.
         * 
         * @return The current locale.
         */
        Locale getLocale() {
            return locale;
        }
    }

    private IlvActivityReader activityReader;

    private IlvResourceReader resourceReader;

    private IlvConstraintReader constraintReader;

    private IlvReservationReader reservationReader;

    /**
     * Creates a new reader by initializing its readers to use their default
     * value.
     */
    public IlvGanttDocumentReader() {
        // Each reader is non-null from construction on; the setters below ignore null, so this
        // holds for the reader's lifetime.
        activityReader = new IlvGeneralActivityReader();
        resourceReader = new IlvGeneralResourceReader();
        constraintReader = new IlvGeneralConstraintReader();
        reservationReader = new IlvGeneralReservationReader();
    }

    /**
     * Returns the current activity reader.
     * 
     * @return The current activity reader.
     * @see #setActivityReader
     */
    public IlvActivityReader getActivityReader() {
        return activityReader;
    }

    /**
     * Sets the activity reader to the specified reader.
     * 
     * @param reader
     *            an activity reader.
     * @see #getActivityReader
     */
    public void setActivityReader(IlvActivityReader reader) {
        if (reader == null)
            return;

        activityReader = reader;
    }

    /**
     * Returns the current resource reader.
     * 
     * @return The current resource reader.
     * @see #setResourceReader
     */
    public IlvResourceReader getResourceReader() {
        return resourceReader;
    }

    /**
     * Sets the resource reader to the specified reader.
     * 
     * @param reader
     *            an resource reader.
     * @see #getResourceReader
     */
    public void setResourceReader(IlvResourceReader reader) {
        if (reader == null)
            return;

        resourceReader = reader;
    }

    /**
     * Returns the current constraint reader.
     * 
     * @return The current constraint reader.
     * @see #setConstraintReader
     */
    public IlvConstraintReader getConstraintReader() {
        return constraintReader;
    }

    /**
     * Sets the constraint reader to the specified reader.
     * 
     * @param reader
     *            an constraint reader.
     * @see #getConstraintReader
     */
    public void setConstraintReader(IlvConstraintReader reader) {
        if (reader == null)
            return;

        constraintReader = reader;
    }

    /**
     * Returns the current reservation reader.
     * 
     * @return The current reservation reader.
     * @see #setReservationReader
     */
    public IlvReservationReader getReservationReader() {
        return reservationReader;
    }

    /**
     * Sets the reservation reader to the specified reader.
     * 
     * @param reader
     *            an reservation reader.
     * @see #getReservationReader
     */
    public void setReservationReader(IlvReservationReader reader) {
        if (reader == null)
            return;

        reservationReader = reader;
    }

    private void readActivities(Node node, Context ctx)
            throws IlvGanttReaderException {
        // A time reader already on the activity reader wins over the dateFormat attribute. It
        // stays set after this read, so later documents read with the same activity reader keep
        // that format.
        if (getActivityReader().getTimeReader() == null) {
            String dateFormat = ((Element) node).getAttribute("dateFormat");
            if (dateFormat == null || dateFormat.length() == 0)
                throw new IlvGanttReaderException(node,
                        "<dateFormat> attribute expected.");

            // Built with the context locale, which already reflects an xml:lang on the activities
            // element.
            DateFormat format = IlvDateFormatFactory.getInstance(dateFormat,
                    ULocale.forLocale(ctx.getLocale()), null);
            IlvTimeReader timeReader = new IlvTimeReader(format);
            getActivityReader().setTimeReader(timeReader);
        }

        // At least one activity element is required; an empty activities section is an error.
        Element rootNode = IlvGanttDomUtil.findChild(node, "activity");

        if (rootNode == null) {
            throw new IlvGanttReaderException(node, "<activity> element expected.");
        }

        // A single top-level activity is the root; several ones share a null root.
        if (IlvGanttDomUtil.findNextSibling(rootNode, "activity") == null) {
            IlvActivity root = readActivity(rootNode, ctx);
            ctx.getGanttModel().setRootActivity(root);

            // Nested activity elements of the single root become its descendants.
            readChildActivities(root, rootNode, ctx);
        } else {
            IlvActivity root = new IlvNullActivity();
            ctx.getGanttModel().setRootActivity(root);

            // Children are scanned from the activities element itself, so every top-level activity
            // becomes a child of the null root.
            readChildActivities(root, node, ctx);
        }
    }

    private void readChildActivities(IlvActivity parent, Node node, Context ctx)
            throws IlvGanttReaderException {
        // Auto-calculation from children is switched off while children are added, so the parent's
        // interval is not recomputed on every add.
        boolean autoCalc = false;
        IlvSimpleActivity simple = null;

        if (parent instanceof IlvSimpleActivity) {
            simple = (IlvSimpleActivity) parent;
            autoCalc = simple.getAutoCalcTimeIntervalFromChildren();
            simple.setAutoCalcTimeIntervalFromChildren(false);
        }

        try {
            // Only direct children named activity are read; other nodes are skipped. Recursion
            // depth equals the nesting depth of the XML.
            for (Node n = node.getFirstChild(); n != null; n = n
                    .getNextSibling()) {
                if (n.getNodeName().equals("activity")) {
                    IlvActivity child = readActivity((Element) n, ctx);
                    ctx.getGanttModel().addActivity(child, parent);

                    readChildActivities(child, n, ctx);
                }
            }

        } finally {
            // Runs even when a child fails to read, so the parent's auto-calc setting is always
            // restored.
            if (simple != null) {
                simple.setAutoCalcTimeIntervalFromChildren(autoCalc);
            }
        }
    }

    private IlvActivity readActivity(Element node, Context ctx)
            throws IlvGanttReaderException {
        IlvActivity activity = getActivityReader().readActivity(node, ctx);
        // Registered right after reading, so later elements can resolve this identifier through
        // the context.
        ctx.putActivity(activity);

        return activity;
    }

    private void readResources(Node node, Context ctx)
            throws IlvGanttReaderException {
        // At least one resource element is required, as for activities.
        Element rootNode = IlvGanttDomUtil.findChild(node, "resource");

        if (rootNode == null) {
            throw new IlvGanttReaderException(node,
                    "<resource> element expected.");
        }

        // One top-level resource becomes the root; several share a null root whose children are
        // read from the resources element itself.
        if (IlvGanttDomUtil.findNextSibling(rootNode, "resource") == null) {
            IlvResource root = readResource(rootNode, ctx);
            ctx.getGanttModel().setRootResource(root);

            readChildResources(root, rootNode, ctx);
        } else {
            IlvResource root = new IlvNullResource();
            ctx.getGanttModel().setRootResource(root);

            readChildResources(root, node, ctx);
        }
    }

    private void readChildResources(IlvResource parent, Node node, Context ctx)
            throws IlvGanttReaderException {
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeName().equals("resource")) {
                IlvResource child = readResource((Element) n, ctx);
                ctx.getGanttModel().addResource(child, parent);

                readChildResources(child, n, ctx);
            }
        }
    }

    private IlvResource readResource(Element node, Context ctx)
            throws IlvGanttReaderException {
        IlvResource r = getResourceReader().readResource(node, ctx);
        ctx.putResource(r);
        return r;
    }

    private void readConstraints(Node node, Context ctx)
            throws IlvGanttReaderException {
        // Unlike activities and resources, an empty section is accepted and adds nothing.
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeName().equals("constraint")) {
                IlvConstraint c = readConstraint((Element) n, ctx);
                ctx.getGanttModel().addConstraint(c);
            }
        }
    }

    private IlvConstraint readConstraint(Element node, Context ctx)
            throws IlvGanttReaderException {
        return getConstraintReader().readConstraint(node, ctx);
    }

    private void readReservations(Node node, Context ctx)
            throws IlvGanttReaderException {
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeName().equals("reservation")) {
                IlvReservation r = readReservation((Element) n, ctx);
                ctx.getGanttModel().addReservation(r);
            }
        }
    }

    private IlvReservation readReservation(Element node, Context ctx)
            throws IlvGanttReaderException {
        return getReservationReader().readReservation(node, ctx);
    }

    private void readScheduleChildren(Element scheduleNode, Context ctx)
            throws IlvGanttReaderException {
        Node node = scheduleNode.getFirstChild();

        Locale locale = ctx.getLocale();

        for (; node != null; node = node.getNextSibling()) {
            // Text and comment nodes between sections are skipped.
            if (!(node instanceof Element))
                continue;

            // An xml:lang on a section overrides the locale for that section only.
            String localeAttribute = ((Element) node).getAttribute("xml:lang");
            if (localeAttribute.length() > 0)
                ctx.setLocale(XMLUtil.w3cLangToLocale(localeAttribute));

            // Unknown element names are ignored. A repeated activities or resources section
            // replaces the root set by the earlier one.
            if (node.getNodeName().equals("activities")) {
                readActivities(node, ctx);
            } else if (node.getNodeName().equals("resources")) {
                readResources(node, ctx);
            } else if (node.getNodeName().equals("reservations")) {
                readReservations(node, ctx);
            } else if (node.getNodeName().equals("constraints")) {
                readConstraints(node, ctx);
            }

            // Restores the schedule-level locale so one section's xml:lang does not leak into the
            // next.
            ctx.setLocale(locale);
        }
    }

    /**
     * Read Gantt model informations from an XML document.
     * 
     * @param document
     *            an XML document that contains JViews Gantt data.
     * @param model
     *            a JViews Gantt model object to hold JViews Gantt data.
     * @throws IlvGanttReaderException
     *             if the data cannot be read properly.
     */
    public void readGanttModel(Document document, IlvGanttModel model)
            throws IlvGanttReaderException {
        // Only a direct child of the document node is searched, so schedule must be the document
        // element.
        Element rootNode = IlvGanttDomUtil.findChild(document, "schedule");

        if (rootNode == null) {
            throw new IlvGanttReaderException(document,
                    "<schedule> element not found");
        }

        readGanttModel(rootNode, model);
    }

    /**
     * Read Gantt model informations from an XML document.
     * 
     * @param scheduleNode
     *            a <i>&lt;schedule&gt;</i> node that contains JViews Gantt data.
     * @param model
     *            a JViews Gantt model object to hold JViews Gantt data.
     * @throws IlvGanttReaderException
     *             if the data cannot be read properly.
     */
    public void readGanttModel(Element scheduleNode, IlvGanttModel model)
            throws IlvGanttReaderException {
        Document document = scheduleNode.getOwnerDocument();
        Context ctx = new Context(document, model);

        readScheduleChildren(scheduleNode, ctx);
    }
}
