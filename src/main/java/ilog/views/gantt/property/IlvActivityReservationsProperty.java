package ilog.views.gantt.property;

import com.ibm.icu.text.Collator;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.event.ReservationEvent;
import ilog.views.gantt.event.ReservationInsertedEvent;
import ilog.views.gantt.event.ReservationRemovedEvent;
import ilog.views.gantt.event.ReservedResourceEvent;
import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.collections.IlvCollections;
import ilog.views.util.collections.internal.IlvArrayIterator;
import ilog.views.util.text.IlvListFormat;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This class implements property access on an activity through the
 * reservations the activity is associated with. The property value
 * of an activity <tt>a</tt> associated with two resources <tt>r1</tt>
 * and <tt>r2</tt> depends on the way property values for <tt>r1</tt>
 * and <tt>r2</tt> are derived.
 * The default behavior of this property is to display all 
 * the resources with their IDs, joined by the list format. 
 * 
 * @see IlvResourceIDProperty
 */
public class IlvActivityReservationsProperty implements IlvStringProperty {

    private IlvStringProperty resourceProperty;
    private IlvHierarchyChart chart;
    private Comparator<IlvReservation> sortingCriterion;
    private IlvListFormat listFormat;

    /**
     * A null chart is rejected at once because getValue and changedRowsIterator read the model
     * through it.
     */
    public IlvActivityReservationsProperty(IlvHierarchyChart chart,
            IlvStringProperty resourceProperty) {
        if (chart == null) {
            throw new IllegalArgumentException("chart cannot be null");
        }
        this.resourceProperty = resourceProperty;
        this.chart = chart;
        // The default order compares the resources' displayed values with a collator for the
        // current locale, so the list reads in locale-aware alphabetical order.
        this.sortingCriterion = new Comparator<IlvReservation>(){
            private Collator collator = Collator.getInstance(IlvLocaleUtil.getCurrentULocale());
            public int compare(IlvReservation left, IlvReservation right) {
                final IlvStringProperty property = IlvActivityReservationsProperty.this.resourceProperty;
                final String lval = property.getValue(left.getResource());
                final String rval = property.getValue(right.getResource());
                return collator.compare(lval, rval);
            }};
        // Style 0 is passed unchanged to IlvListFormat; setListFormat can replace this format.
        this.listFormat = IlvListFormat.getInstance(0,
                IlvLocaleUtil.getCurrentLocale());
    }
    
    /**
     * Creates a IlvActivityReservationsProperty property using the
     * default IlvResourceIDProperty property.
     * @param chart The chart where reservations and resources are retrieved
     */
    public IlvActivityReservationsProperty(
            final IlvHierarchyChart chart) {
        this(chart, new IlvResourceIDProperty());
    }
    
    /**
     * Returns the comparator used to sort the resources of the activity.
     * @return The comparator used to sort the resources of the activity.
     */
    public Comparator<IlvReservation> getSortingCriterion() {
        return sortingCriterion;
    }
    
    /**
     * Sets the comparator used to sort the resources of the activity.
     * @param sortingCriterion The new comparator, or <code>null</code> for no sorting
     */
    public void setSortingCriterion(Comparator<IlvReservation> sortingCriterion) {
        this.sortingCriterion = sortingCriterion;
    }
    
    /**
     * Set the formatter used to display the results.
     * @see IlvListFormat
     * @param listFormat The new formatter
     */
    public void setListFormat(final IlvListFormat listFormat) {
        this.listFormat = listFormat;
    }
    
    /**
     * Returns the formatter used to display the results.
     * @return The formatter used to display the results.
     */
    public IlvListFormat getListFormat() {
        return listFormat;
    }

    /**
     * Returns the value of an activity. This value is
     * based on the values of the reserved resources.
     * Collects the resource property value of each reservation of the
     * activity, sorted by the sorting criterion if any, and formats
     * the list with the list format.
     */
    public String getValue(Object o) {
        IlvActivityPropertyDebug.check(o);
        final IlvActivity activity = (IlvActivity) o;
        final IlvGanttModel model = chart.getGanttModel();
        // No model gives the empty string, while an activity with no reservations gets the list
        // format's output for an empty list.
        if (model == null) {
            return "";
        }
        Iterator i = model.reservationIterator(activity);
        if (i.hasNext()) {
            // A null criterion keeps the model's iteration order.
            if (sortingCriterion != null) {
                // Sorting needs an array; the iterator is replaced by one over the sorted array,
                // which is not empty because the original iterator was not.
                final IlvReservation[] reservations = (IlvReservation[]) IlvCollections.toArray(
                        i, IlvReservation.class, true);
                Arrays.sort(reservations, sortingCriterion);
                i = new IlvArrayIterator(reservations);
                assert i.hasNext();
            }
            final ArrayList<String> toConcat = new ArrayList<String>();
            // A do-while is enough since hasNext was already true; each reservation adds its
            // resource's value, so duplicates are kept.
            do {
                final IlvResource resource = ((IlvReservation) (i.next())).getResource();
                toConcat.add(resourceProperty.getValue(resource));    
            } while (i.hasNext());
            return listFormat.format(toConcat.toArray(new String[toConcat.size()]));
        } else {
            return listFormat.format(new String[0]);
        }
    }
    
    public void setValue(Object node, String newValue) throws ParseException {
        IlvActivityPropertyDebug.check(node);
        // Composite values are read-only; every call fails with a ParseException at offset 0,
        // after the node check.
        throw new ParseException("Setting composite properties not supported", 0);
    }

    public Class getEventClass() {
        // Changes come from unrelated event types, so the broadest class is declared and
        // isPropertyChangedEvent does the filtering.
        return EventObject.class;
    }
    
    public boolean isPropertyChangedEvent(EventObject event) {
        // Adding or removing a reservation always changes the list; reassigning a reservation's
        // resource counts only when the event says it changed.
        if(event instanceof ReservationInsertedEvent || event instanceof ReservationRemovedEvent) {
            return true;
        } else if(event instanceof ReservedResourceEvent) {
            return ((ReservedResourceEvent) event).isChangedEvent();
        } else {
            // Any other event matters only if it changes a resource's displayed value.
            return resourceProperty.isPropertyChangedEvent(event);
        }
    }

    public Iterator<IlvHierarchyNode> changedRowsIterator(EventObject event) {
        if(event instanceof ReservationInsertedEvent || event instanceof ReservationRemovedEvent) {
            // The affected row is the reservation's activity, not the event source.
            return Collections.<IlvHierarchyNode>singletonList(((ReservationEvent)event).getReservation().getActivity()).iterator();
        } else if(event instanceof ReservedResourceEvent) {
            return ((ReservedResourceEvent) event).isChangedEvent()
                    ? Collections.<IlvHierarchyNode>singletonList(((ReservedResourceEvent) event).getReservation().getActivity()).iterator()
                    : IlvCollections.<IlvHierarchyNode>emptyIterator();
        } else {
            if (resourceProperty.isPropertyChangedEvent(event)) {
                // A resource value change affects every activity that reserves that resource; the
                // set drops duplicates when one activity reserves several changed resources.
                final Set<IlvHierarchyNode> set = new HashSet<IlvHierarchyNode>();
                for (final Iterator<IlvHierarchyNode> i = resourceProperty.changedRowsIterator(event); i.hasNext();) {
                    final IlvHierarchyNode n = i.next();
                    if (n instanceof IlvActivity) {
                        set.add(n);
                    } else {
                        // Collect all activities that use this resource
                        final IlvResource resource = (IlvResource) n;
                        final IlvGanttModel model = chart.getGanttModel();
                        // Without a model no activities can be found, so that resource adds no
                        // rows.
                        if (model != null) {
                            for (Iterator j = model.reservationIterator(resource); j.hasNext();) {
                                set.add(((IlvReservation) j.next()).getActivity());
                            }
                        }
                    }
                }
                return set.iterator();
            } else {
                return IlvCollections.emptyIterator();
            }
        }
    }
}
