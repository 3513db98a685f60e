/*
 * Supplies JavaBean metadata for IlvScheduleChart: a bean descriptor that marks it as not a
 * container and gives it a folder and toolbar label, the superclass's properties merged with four
 * of its own covering activity layout and reservation caching, and color or mono icons at two
 * sizes loaded from a beans/images path. Icon kinds that match no case, or that load as null, fall
 * back to the superclass.
 */
package ilog.views.gantt;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * Bean information for <code>IlvScheduleChart</code>.
 */
public class IlvScheduleChartBeanInfo extends IlvBeanInfo {

    /**
     * Single class reference shared by the descriptor, property and icon methods.
     */
    private static final Class beanClass = IlvScheduleChart.class;

    public BeanDescriptor getBeanDescriptor() {
        // Entries alternate between a name and its value; isContainer is given as Boolean.FALSE,
        // and the bundle is this class's qualified name.
        Object[] params = {"isContainer",      Boolean.FALSE,
                           "FOLDER",           "JViews Gantt",
                           "TOOLBAR",          "JViews Gantt",
                           "resourceBundle",
			   "ilog.views.gantt.IlvScheduleChartBeanInfo"};
        return createBeanDescriptor(beanClass, params);
    }

    public BeanInfo[] getAdditionalBeanInfo() {
        // Null tells the java.beans introspector that there are no additional BeanInfo objects.
        return null;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        // Inherited properties come from the first superclass BeanInfo only.
        BeanInfo supInfo = IlvBeanInfo.getSuperClassBeanInfo(beanClass)[0];
        PropertyDescriptor[] supDs = supInfo.getPropertyDescriptors();
        PropertyDescriptor[] filteredDs =
        new PropertyDescriptor[supDs != null ? supDs.length : 0];

        // Four slots, one for each property declared below; only the two cache load properties
        // carry a shortDescription.
        PropertyDescriptor[] ownDs = new PropertyDescriptor[4];
        ownDs[0] =
            createPropertyDescriptor(
                beanClass, "activityLayout",
                new Object[] {
		    "displayName",
		    "activity layout",
		    "resourceBundle",
		    "ilog.views.gantt.IlvScheduleChartBeanInfo"}
	    );
        ownDs[1] =
	    createPropertyDescriptor(
		beanClass, "reservationCachingEnabled",
		new Object[] {
		    "displayName",
		    "reservation caching enabled",
		    "resourceBundle",
		    "ilog.views.gantt.IlvScheduleChartBeanInfo"}
	    );
        ownDs[2] =
            createPropertyDescriptor(
                beanClass,
                "reservationCacheLoadThreshold",
                new Object[] {
                    "shortDescription",
                    "The threshold that will trigger the chart to query the Gantt data model for additional reservations to be displayed.",
                    "displayName",
                    "reservation cache load threshold",
                    "resourceBundle",
		    "ilog.views.gantt.IlvScheduleChartBeanInfo"}
	    );
        ownDs[3] =
            createPropertyDescriptor(
                beanClass,
                "reservationCacheLoadFactor",
                new Object[] {
                    "shortDescription",
                    "The time duration that the chart will use when it queries the Gantt data model for additional reservations to be displayed.",
                    "displayName",
                    "reservation cache load factor",
                    "resourceBundle",
		    "ilog.views.gantt.IlvScheduleChartBeanInfo"}
	    );
        // Merges the inherited descriptors with these four into the returned array.
        return mergePropertyDescriptors(beanClass, supDs, ownDs, false);
    }

  
    public Image getIcon(int iconKind) {
	Image rc = null;
        switch (iconKind) {
	case ICON_COLOR_16x16 :
            rc = loadImage("beans/images/IlvScheduleChartColor16.gif");
            break;
	case ICON_COLOR_32x32 :
            rc = loadImage("beans/images/IlvScheduleChartColor32.gif");
            break;
	case ICON_MONO_16x16 :
            rc = loadImage("beans/images/IlvScheduleChartMono16.gif");
            break;
	case ICON_MONO_32x32 :
            rc = loadImage("beans/images/IlvScheduleChartMono32.gif");
            break;
        }
        // Any iconKind not matched above, or a null from loadImage, falls back to the superclass
        // icon.
        return rc == null ? super.getIcon(iconKind) : rc;
    }

}
