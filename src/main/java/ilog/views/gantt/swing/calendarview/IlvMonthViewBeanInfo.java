/*
 * Supplies JavaBeans metadata for IlvMonthView: a bean descriptor, ten property descriptors merged
 * with the superclass BeanInfo's, and icons for the four standard icon kinds, all built with
 * IlvBeanInfo helpers and one resource bundle named after this class. The view's accessors forward
 * to its IlvMonthPanel, except monthScrollRange, which reads and sets the month range of the
 * view's own scroll bar. As a result, nine of the ten descriptors here mirror ones that
 * IlvMonthPanelBeanInfo also declares.
 */
package ilog.views.gantt.swing.calendarview;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * A BeanInfo for {@link IlvMonthView}.
 */
public class IlvMonthViewBeanInfo extends IlvBeanInfo {

    private static final Class beanClass = IlvMonthView.class;

    public BeanDescriptor getBeanDescriptor() {
        return createBeanDescriptor(beanClass, new Object[] { "resourceBundle",
                "ilog.views.gantt.swing.calendarview.IlvMonthViewBeanInfo" });
    }

    public BeanInfo[] getAdditionalBeanInfo() {
        return null;
    }

    /**
     * Returns the list of PropertyDescriptor of this bean class.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        BeanInfo superbi[] = getSuperClassBeanInfo(beanClass);
        // Only the first superclass BeanInfo is read, so the lookup must return at least one
        // element.
        PropertyDescriptor[] properties = superbi[0].getPropertyDescriptors();
        int l = properties != null ? properties.length : 0;
        // Ten slots cover indexes 0 through 9. The size must change along with the list, since an
        // extra index throws and an unset one leaves a null entry.
        PropertyDescriptor[] newProperties = new PropertyDescriptor[10];

        // This property is backed by the scroll bar's month range, 24 by default. Setting it
        // re-centers the bar on 0 with minimum -12 and maximum 13 at extent 1, so values run 12
        // months either side of the shown month.
        newProperties[0] = createPropertyDescriptor(beanClass, "monthScrollRange", new Object[] {
                "displayName", "month scroll range", "resourceBundle",
                "ilog.views.gantt.swing.calendarview.IlvMonthViewBeanInfo" });
        newProperties[1] = createPropertyDescriptor(beanClass, "calendarModel", new Object[] {
                "displayName", "calendar model", "resourceBundle",
                "ilog.views.gantt.swing.calendarview.IlvMonthViewBeanInfo" });
        // The calendar and date descriptors carry only the resource bundle, with no displayName.
        newProperties[2] = createPropertyDescriptor(beanClass, "calendar",
                new Object[] { "resourceBundle",
                        "ilog.views.gantt.swing.calendarview.IlvMonthViewBeanInfo" });
        newProperties[3] = createPropertyDescriptor(beanClass, "date",
                new Object[] { "resourceBundle",
                        "ilog.views.gantt.swing.calendarview.IlvMonthViewBeanInfo" });
        newProperties[4] = createPropertyDescriptor(beanClass, "ganttModel", new Object[] {
                "displayName", "Gantt model", "resourceBundle",
                "ilog.views.gantt.swing.calendarview.IlvMonthViewBeanInfo" });
        newProperties[5] = createPropertyDescriptor(beanClass, "holidayModel", new Object[] {
                "displayName", "holiday model", "resourceBundle",
                "ilog.views.gantt.swing.calendarview.IlvMonthViewBeanInfo" });
        newProperties[6] = createPropertyDescriptor(beanClass, "activityRenderer", new Object[] {
                "displayName", "activity renderer", "resourceBundle",
                "ilog.views.gantt.swing.calendarview.IlvMonthViewBeanInfo" });
        newProperties[7] = createPropertyDescriptor(beanClass, "holidayRenderer", new Object[] {
                "displayName", "holiday renderer", "resourceBundle",
                "ilog.views.gantt.swing.calendarview.IlvMonthViewBeanInfo" });
        newProperties[8] = createPropertyDescriptor(beanClass, "milestoneRenderer", new Object[] {
                "displayName", "milestone renderer", "resourceBundle",
                "ilog.views.gantt.swing.calendarview.IlvMonthViewBeanInfo" });
        newProperties[9] = createPropertyDescriptor(beanClass, "mouseSelectionEnabled",
                new Object[] { "displayName", "mouse selection enabled", "resourceBundle",
                        "ilog.views.gantt.swing.calendarview.IlvMonthViewBeanInfo" });
        return mergePropertyDescriptors(beanClass, properties, newProperties, false);
    }

    /**
     * Returns an icon image for the bean. this includes icons of size 16x16 and 32x32, in color and
     * mono.
     */
    public Image getIcon(int iconType) {
        Image im = null;
        switch (iconType) {
        // Each standard icon constant selects the GIF with the matching mode and size.
        case ICON_COLOR_16x16:
            im = loadImage("IlvMonthViewColor16.gif");
            break;
        case ICON_COLOR_32x32:
            im = loadImage("IlvMonthViewColor32.gif");
            break;
        case ICON_MONO_16x16:
            im = loadImage("IlvMonthViewMono16.gif");
            break;
        case ICON_MONO_32x32:
            im = loadImage("IlvMonthViewMono32.gif");
            break;
        default:
            break;
        }
        // Unknown icon types and failed loads fall back to the inherited getIcon.
        return im == null ? super.getIcon(iconType) : im;
    }

}
