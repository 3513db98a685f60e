/*
 * Supplies JavaBeans metadata for IlvMonthPanel through helpers inherited from IlvBeanInfo: a bean
 * descriptor, twenty-three panel property descriptors merged with the superclass BeanInfo's
 * descriptors, and icons for the four standard icon kinds. Every descriptor names the same
 * resource bundle, which is this class's own fully qualified name. The properties cover the models
 * the panel draws from, mouse selection, activity layout, the three renderers, the grid, header,
 * day-of-week and day-of-month styling, and the weekend background. Several of these names match
 * accessors that IlvMonthView forwards to its panel. getIcon falls back to the inherited icon
 * whenever no image is loaded.
 */
package ilog.views.gantt.swing.calendarview;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * A BeanInfo for {@link IlvMonthPanel}.
 */
public class IlvMonthPanelBeanInfo extends IlvBeanInfo {

    /**
     * This is the single target for the bean descriptor, every property descriptor and the merge,
     * and all of them must describe the same class.
     */
    private static final Class beanClass = IlvMonthPanel.class;

    public BeanDescriptor getBeanDescriptor() {
        // Passes only the resource bundle option, named after this class, which all the property
        // descriptors share.
        return createBeanDescriptor(beanClass, new Object[] { "resourceBundle",
                "ilog.views.gantt.swing.calendarview.IlvMonthPanelBeanInfo" });
    }

    public BeanInfo[] getAdditionalBeanInfo() {
        // Per the java.beans.BeanInfo contract, null means there are no additional BeanInfo
        // objects.
        return null;
    }

    /**
     * Returns the list of PropertyDescriptor of this bean class.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        BeanInfo superbi[] = getSuperClassBeanInfo(beanClass);
        // Only the first BeanInfo returned for the superclass is read, so the lookup must produce
        // a non-null, non-empty array, or this line throws before any descriptor is built.
        PropertyDescriptor[] properties = superbi[0].getPropertyDescriptors();
        int l = properties != null ? properties.length : 0;
        // The size is fixed at 23 to match indexes 0 through 22 below. A new property needs this
        // size raised, and any index left unset reaches the merge as a null entry.
        PropertyDescriptor[] newProperties = new PropertyDescriptor[23];

        // The options are name/value pairs: a displayName string followed by the shared resource
        // bundle name.
        newProperties[0] = createPropertyDescriptor(beanClass, "calendarModel", new Object[] {
                "displayName", "calendar model", "resourceBundle",
                "ilog.views.gantt.swing.calendarview.IlvMonthPanelBeanInfo" });
        // The calendar and date descriptors carry no displayName, only the bundle, unlike every
        // other entry here.
        newProperties[1] = createPropertyDescriptor(beanClass, "calendar",
                new Object[] { "resourceBundle",
                        "ilog.views.gantt.swing.calendarview.IlvMonthPanelBeanInfo" });
        newProperties[2] = createPropertyDescriptor(beanClass, "date",
                new Object[] { "resourceBundle",
                        "ilog.views.gantt.swing.calendarview.IlvMonthPanelBeanInfo" });
        newProperties[3] = createPropertyDescriptor(beanClass, "ganttModel", new Object[] {
                "displayName", "Gantt model", "resourceBundle",
                "ilog.views.gantt.swing.calendarview.IlvMonthPanelBeanInfo" });
        // The holiday model sits beside the Gantt model, and the matching holidayRenderer
        // descriptor appears at index 10.
        newProperties[4] = createPropertyDescriptor(beanClass, "holidayModel", new Object[] {
                "displayName", "holiday model", "resourceBundle",
                "ilog.views.gantt.swing.calendarview.IlvMonthPanelBeanInfo" });
        newProperties[5] = createPropertyDescriptor(beanClass, "mouseSelectionEnabled",
                new Object[] { "displayName", "mouse selection enabled", "resourceBundle",
                        "ilog.views.gantt.swing.calendarview.IlvMonthPanelBeanInfo" });
        newProperties[6] = createPropertyDescriptor(beanClass, "activityHeight", new Object[] {
                "displayName", "activity height", "resourceBundle",
                "ilog.views.gantt.swing.calendarview.IlvMonthPanelBeanInfo" });
        newProperties[7] = createPropertyDescriptor(beanClass, "activityMargin", new Object[] {
                "displayName", "activity margin", "resourceBundle",
                "ilog.views.gantt.swing.calendarview.IlvMonthPanelBeanInfo" });
        newProperties[8] = createPropertyDescriptor(beanClass, "activitySpacing", new Object[] {
                "displayName", "activity spacing", "resourceBundle",
                "ilog.views.gantt.swing.calendarview.IlvMonthPanelBeanInfo" });
        // Indexes 9 to 11 cover the activity, holiday and milestone renderers, which IlvMonthView
        // also forwards to its panel.
        newProperties[9] = createPropertyDescriptor(beanClass, "activityRenderer", new Object[] {
                "displayName", "activity renderer", "resourceBundle",
                "ilog.views.gantt.swing.calendarview.IlvMonthPanelBeanInfo" });
        newProperties[10] = createPropertyDescriptor(beanClass, "holidayRenderer", new Object[] {
                "displayName", "holiday renderer", "resourceBundle",
                "ilog.views.gantt.swing.calendarview.IlvMonthPanelBeanInfo" });
        newProperties[11] = createPropertyDescriptor(beanClass, "milestoneRenderer", new Object[] {
                "displayName", "milestone renderer", "resourceBundle",
                "ilog.views.gantt.swing.calendarview.IlvMonthPanelBeanInfo" });
        newProperties[12] = createPropertyDescriptor(beanClass, "gridColor", new Object[] {
                "displayName", "grid color", "resourceBundle",
                "ilog.views.gantt.swing.calendarview.IlvMonthPanelBeanInfo" });
        // Indexes 13 to 22 set the sizes, fonts and colors for the header, day-of-week and
        // day-of-month areas, ending with the weekend background.
        newProperties[13] = createPropertyDescriptor(beanClass, "headerHeight",
                new Object[] { "displayName", "header height", "resourceBundle",
                        "ilog.views.gantt.swing.calendarview.IlvMonthPanelBeanInfo" });
        newProperties[14] = createPropertyDescriptor(beanClass, "headerFont", new Object[] {
                "displayName", "header font", "resourceBundle",
                "ilog.views.gantt.swing.calendarview.IlvMonthPanelBeanInfo" });
        newProperties[15] = createPropertyDescriptor(beanClass,
                "headerForeground",
                new Object[] { "displayName", "header foreground", "resourceBundle",
                        "ilog.views.gantt.swing.calendarview.IlvMonthPanelBeanInfo" });
        newProperties[16] = createPropertyDescriptor(beanClass, "dayOfWeekHeight",
                new Object[] { "displayName", "day of week height", "resourceBundle",
                        "ilog.views.gantt.swing.calendarview.IlvMonthPanelBeanInfo" });
        newProperties[17] = createPropertyDescriptor(beanClass, "dayOfWeekFont", new Object[] {
                "displayName", "day of week font", "resourceBundle",
                "ilog.views.gantt.swing.calendarview.IlvMonthPanelBeanInfo" });
        newProperties[18] = createPropertyDescriptor(
                beanClass,
                "dayOfWeekForeground",
                new Object[] { "displayName", "day of week foreground", "resourceBundle",
                        "ilog.views.gantt.swing.calendarview.IlvMonthPanelBeanInfo" });
        newProperties[19] = createPropertyDescriptor(
                beanClass,
                "dayOfWeekBackground",
                new Object[] { "displayName", "day of week background", "resourceBundle",
                        "ilog.views.gantt.swing.calendarview.IlvMonthPanelBeanInfo" });
        newProperties[20] = createPropertyDescriptor(beanClass, "dayOfMonthFont", new Object[] {
                "displayName", "day of month font", "resourceBundle",
                "ilog.views.gantt.swing.calendarview.IlvMonthPanelBeanInfo" });
        newProperties[21] = createPropertyDescriptor(
                beanClass,
                "dayOfMonthForeground",
                new Object[] { "displayName", "day of month foreground", "resourceBundle",
                        "ilog.views.gantt.swing.calendarview.IlvMonthPanelBeanInfo" });
        newProperties[22] = createPropertyDescriptor(beanClass, "weekendBackground", new Object[] {
                "displayName", "weekend background", "resourceBundle",
                "ilog.views.gantt.swing.calendarview.IlvMonthPanelBeanInfo" });
        return mergePropertyDescriptors(beanClass, properties, newProperties, false);
    }

    /**
     * Returns an icon image for the bean. this includes icons of size 16x16 and 32x32, in color and
     * mono.
     */
    public Image getIcon(int iconType) {
        Image im = null;
        // Each of the four java.beans.BeanInfo icon constants maps to one GIF with the matching
        // color mode and size; for example, ICON_MONO_32x32 loads IlvMonthPanelMono32.gif.
        switch (iconType) {
        case ICON_COLOR_16x16:
            im = loadImage("IlvMonthPanelColor16.gif");
            break;
        case ICON_COLOR_32x32:
            im = loadImage("IlvMonthPanelColor32.gif");
            break;
        case ICON_MONO_16x16:
            im = loadImage("IlvMonthPanelMono16.gif");
            break;
        case ICON_MONO_32x32:
            im = loadImage("IlvMonthPanelMono32.gif");
            break;
        default:
            break;
        }
        // When the type is not one of the four, or loadImage returns null, the inherited getIcon
        // decides the result.
        return im == null ? super.getIcon(iconType) : im;
    }
}
