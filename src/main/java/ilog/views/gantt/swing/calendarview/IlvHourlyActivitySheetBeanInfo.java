/*
 * Supplies JavaBeans metadata for IlvHourlyActivitySheet using helpers inherited from IlvBeanInfo:
 * a bean descriptor, property descriptors and icons. Every descriptor names one resource bundle,
 * which is this class's fully qualified name. The property descriptors come from two sources,
 * those of the superclass BeanInfo and ten declared here, and are merged into the single array
 * returned. Icons are looked up by file name for the four standard BeanInfo icon kinds, and the
 * inherited getIcon is used whenever no image is loaded.
 */
package ilog.views.gantt.swing.calendarview;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * A BeanInfo for {@link IlvHourlyActivitySheet}.
 * 
 */
public class IlvHourlyActivitySheetBeanInfo extends IlvBeanInfo {

    /**
     * Every descriptor in this file is built for this one class, so changing it retargets the bean
     * descriptor, all ten property descriptors and the merge together.
     */
    private static final Class beanClass = IlvHourlyActivitySheet.class;

    /**
     * Returns the bean descriptor.
     */
    public BeanDescriptor getBeanDescriptor() {
        // The option array pairs names with values; here only the resource bundle is given, and
        // the property descriptors below use the same bundle.
        return createBeanDescriptor(beanClass, new Object[] { "resourceBundle",
                "ilog.views.gantt.swing.calendarview.IlvHourlyActivitySheetBeanInfo" });
    }

    public BeanInfo[] getAdditionalBeanInfo() {
        // Under the java.beans.BeanInfo contract, null means there are no additional BeanInfo
        // objects to consult.
        return null;
    }

    /**
     * Returns the list of property descriptors for this bean.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        BeanInfo superbi[] = getSuperClassBeanInfo(beanClass);
        // Only the first element of the lookup result is read, so the superclass lookup must
        // return a non-null array holding at least one BeanInfo, or this line throws.
        PropertyDescriptor[] properties = superbi[0].getPropertyDescriptors();
        int l = properties != null ? properties.length : 0;
        // Sized for exactly the ten descriptors filled below. A new property needs a larger array,
        // or its index throws ArrayIndexOutOfBoundsException, and a slot left unfilled reaches the
        // merge as null.
        PropertyDescriptor[] newProperties = new PropertyDescriptor[10];

        // Unlike the other nine entries, this descriptor sets no displayName, only the resource
        // bundle.
        newProperties[0] = createPropertyDescriptor(beanClass, "calendar",
                new Object[] { "resourceBundle",
                        "ilog.views.gantt.swing.calendarview.IlvHourlyActivitySheetBeanInfo" });
        newProperties[1] = createPropertyDescriptor(beanClass, "hourHeight",
                new Object[] { "displayName", "hour height", "resourceBundle",
                        "ilog.views.gantt.swing.calendarview.IlvHourlyActivitySheetBeanInfo" });
        newProperties[2] = createPropertyDescriptor(beanClass, "activitySpacing",
                new Object[] { "displayName", "activity spacing", "resourceBundle",
                        "ilog.views.gantt.swing.calendarview.IlvHourlyActivitySheetBeanInfo" });
        newProperties[3] = createPropertyDescriptor(
                beanClass,
                "preferredVisibleHours",
                new Object[] { "displayName", "preferred visible hours", "resourceBundle",
                        "ilog.views.gantt.swing.calendarview.IlvHourlyActivitySheetBeanInfo" });
        newProperties[4] = createPropertyDescriptor(beanClass, "hourPaint", new Object[] {
                "displayName", "hour paint", "resourceBundle",
                "ilog.views.gantt.swing.calendarview.IlvHourlyActivitySheetBeanInfo" });
        newProperties[5] = createPropertyDescriptor(beanClass, "hourStroke", new Object[] {
                "displayName", "hour stroke", "resourceBundle",
                "ilog.views.gantt.swing.calendarview.IlvHourlyActivitySheetBeanInfo" });
        newProperties[6] = createPropertyDescriptor(beanClass, "halfHourPaint", new Object[] {
                "displayName", "half hour paint", "resourceBundle",
                "ilog.views.gantt.swing.calendarview.IlvHourlyActivitySheetBeanInfo" });
        newProperties[7] = createPropertyDescriptor(beanClass, "halfHourStroke", new Object[] {
                "displayName", "half hour stroke", "resourceBundle",
                "ilog.views.gantt.swing.calendarview.IlvHourlyActivitySheetBeanInfo" });
        newProperties[8] = createPropertyDescriptor(beanClass, "activityRenderer",
                new Object[] { "displayName", "activity renderer", "resourceBundle",
                        "ilog.views.gantt.swing.calendarview.IlvHourlyActivitySheetBeanInfo" });
        newProperties[9] = createPropertyDescriptor(beanClass, "milestoneRenderer",
                new Object[] { "displayName", "milestone renderer", "resourceBundle",
                        "ilog.views.gantt.swing.calendarview.IlvHourlyActivitySheetBeanInfo" });
        return mergePropertyDescriptors(beanClass, properties, newProperties, false);
    }

    /**
     * Returns an icon image for the bean. This includes icons of size 16x16 and 32x32, in color and
     * mono.
     */
    public Image getIcon(int iconType) {
        Image im = null;
        switch (iconType) {
        case ICON_COLOR_16x16:
            im = loadImage("IlvHourlyActivitySheetColor16.gif");
            break;
        case ICON_COLOR_32x32:
            im = loadImage("IlvHourlyActivitySheetColor32.gif");
            break;
        case ICON_MONO_16x16:
            im = loadImage("IlvHourlyActivitySheetMono16.gif");
            break;
        case ICON_MONO_32x32:
            im = loadImage("IlvHourlyActivitySheetMono32.gif");
            break;
        default:
            break;
        }
        // An icon type outside the four cases, or a load that yields null, falls through to the
        // base class's icon.
        return im == null ? super.getIcon(iconType) : im;
    }
}
