/*
 * Describes the IlvActivityLogisticLayout class to bean tools through a bean descriptor, a set of
 * icons and a property list. getPropertyDescriptors reads the property descriptors of the
 * superclass's BeanInfo and builds descriptors for the arrange mode and the cascade offset. It
 * then merges both sets, so a tool sees the inherited margin properties together with the two
 * properties of this layout.
 */
package ilog.views.gantt.graphic;

import ilog.views.gantt.beans.editor.LogisticLayoutArrangeModeEditor;
import ilog.views.util.beans.IlvBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * The <CODE>IlvActivityLogisticLayoutBeanInfo</CODE> class describes the
 * publicly accessible properties of the IlvActivityLogisticLayout class.
 * 
 */
public class IlvActivityLogisticLayoutBeanInfo extends IlvBeanInfo
{
    /**
     * Shared by the bean descriptor, both property descriptors and the merge, so all of them
     * describe the same class.
     */
    private static final Class beanClass = IlvActivityLogisticLayout.class;

    /**
     * The standard bean constructor
     */
    public IlvActivityLogisticLayoutBeanInfo() {
    }

    /**
     * Returns the bean descriptor for the IlvActivityLogisticLayout class
     */
    public BeanDescriptor getBeanDescriptor() {
        // The options array is read as key/value pairs; the same bundle name is repeated in each
        // property's options below.
        return createBeanDescriptor(beanClass,
                                    new Object[] { "resourceBundle",
                                                  "ilog.views.gantt.graphic.IlvActivityLogisticLayoutBeanInfo" });
    }

    /**
     * Returns <CODE>null</CODE>: no additional BeanInfo objects are provided
     * for the IlvActivityLogisticLayout class.
     */
    public BeanInfo[] getAdditionalBeanInfo() {
        return null;
    }

    /**
     * Returns an array of PropertyDescriptor objects describing the loggable
     * properties of the IlvActivityLogisticLayout class.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        BeanInfo[] bi = getSuperClassBeanInfo(beanClass);
        // Only the first element is read, so the superclass lookup must return at least one
        // BeanInfo, or this line throws ArrayIndexOutOfBoundsException.
        PropertyDescriptor[] pdparent = bi[0].getPropertyDescriptors();
        PropertyDescriptor[] pd;
        int part1, part2;
        // Counts the inherited descriptors, and is zero when the superclass returns null.
        part1 = (pdparent != null) ? pdparent.length : 0;

        // Must equal the number of createPropertyDescriptor calls below; a third property added
        // without raising it overflows pd on the next cpt++.
        part2 = 2;

        pd = new PropertyDescriptor[part2];

        int cpt = 0;

        // The arrange mode is given a dedicated property editor class; cascade offset below gets
        // only a display name and bundle.
        pd[cpt++] = createPropertyDescriptor(beanClass, "arrangeMode",
                                             new Object[] {
             "propertyEditorClass",
             LogisticLayoutArrangeModeEditor.class,
             "displayName",
             "arrange mode",
             "resourceBundle",
             "ilog.views.gantt.graphic.IlvActivityLogisticLayoutBeanInfo",
            });

        pd[cpt++] = createPropertyDescriptor(beanClass, "cascadeOffset",
                                             new Object[] {
             "displayName",
             "cascade offset",
             "resourceBundle",
             "ilog.views.gantt.graphic.IlvActivityLogisticLayoutBeanInfo",
            });

        // Inherited descriptors from pdparent are combined here with the two built above.
        return mergePropertyDescriptors(beanClass, pdparent, pd, false);
    }

    public java.awt.Image getIcon(int iconType) {
        java.awt.Image im = null;
        // Each of the four standard BeanInfo icon kinds maps to its own image name; any other
        // value leaves im null.
        switch (iconType) {
        case BeanInfo.ICON_COLOR_16x16:
            im = loadImage("IlvActivityLogisticLayoutColor16.gif");
            break;
        case BeanInfo.ICON_COLOR_32x32:
            im = loadImage("IlvActivityLogisticLayoutColor32.gif");
            break;
        case BeanInfo.ICON_MONO_16x16:
            im = loadImage("IlvActivityLogisticLayoutMono16.gif");
            break;
        case BeanInfo.ICON_MONO_32x32:
            im = loadImage("IlvActivityLogisticLayoutMono32.gif");
            break;
        default:
            break;
        }
        // Falls back to the superclass icon when no case matched or loadImage returned null.
        return im == null ? super.getIcon(iconType) : im;
    }

}
