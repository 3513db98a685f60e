/*
 * Describes the IlvActivityTileLayout class to bean tools. getPropertyDescriptors reads the
 * descriptors of the first superclass BeanInfo and builds four more, for the tiling policy, the
 * bounding-box comparison, the constant row height and the subrow padding. It then merges both
 * sets into one array. getIcon maps the four standard icon kinds to image names and otherwise
 * defers to the superclass.
 */
package ilog.views.gantt.graphic;

import ilog.views.util.beans.IlvBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * The <CODE>IlvActivityTileLayoutBeanInfo</CODE> class describes the
 * publicly accessible properties of the IlvActivityTileLayout class.
 * 
 */
public class IlvActivityTileLayoutBeanInfo extends IlvBeanInfo
{
    /**
     * The class every descriptor below is created against, and the class passed to the superclass
     * lookup.
     */
    private static final Class beanClass = IlvActivityTileLayout.class;

    /**
     * The standard bean constructor
     */
    public IlvActivityTileLayoutBeanInfo() {
    }

    /**
     * Returns the bean descriptor for the IlvActivityTileLayout class
     */
    public BeanDescriptor getBeanDescriptor() {
        return createBeanDescriptor(beanClass,
                                    new Object[] { "resourceBundle",
                                                  "ilog.views.gantt.graphic.IlvActivityTileLayoutBeanInfo" });
    }

    /**
     * Returns <CODE>null</CODE>: no additional BeanInfo objects are provided
     * for the IlvActivityTileLayout class.
     */
    public BeanInfo[] getAdditionalBeanInfo() {
        return null;
    }

    /**
     * Returns an array of PropertyDescriptor objects describing the loggable
     * properties of the IlvActivityTileLayout class.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        BeanInfo[] bi = getSuperClassBeanInfo(beanClass);
        // Only bi[0] is used, so the lookup must return a non-empty array; an empty one throws
        // ArrayIndexOutOfBoundsException here.
        PropertyDescriptor[] pdparent = bi[0].getPropertyDescriptors();
        PropertyDescriptor[] pd;
        int part1, part2;
        // Zero when the superclass returns null descriptors, otherwise their count.
        part1 = (pdparent != null) ? pdparent.length : 0;

        // Sized for exactly four descriptors: cpt goes 0, 1, 2, 3 and ends at 4, so a fifth
        // property needs this raised.
        part2 = 4;

        pd = new PropertyDescriptor[part2];

        int cpt = 0;

        // The only property here that gets a shortDescription in addition to its display name and
        // bundle.
        pd[cpt++] = createPropertyDescriptor(beanClass, "tilingPolicy",
                                             new Object[] { "shortDescription",
                                                           "The tiling policy that controls how many subrows are created",
                                                           "displayName",
                                                           "tiling policy",
                                                           "resourceBundle",
                                                           "ilog.views.gantt.graphic.IlvActivityTileLayoutBeanInfo" });

        // Each options array is a flat list of key/value pairs, key first, so it always has an
        // even length.
        pd[cpt++] = createPropertyDescriptor(beanClass, "compareBoundingBoxes",
                                             new Object[] { "displayName",
                                                           "compare bounding boxes",
                                                           "resourceBundle",
                                                           "ilog.views.gantt.graphic.IlvActivityTileLayoutBeanInfo" });

        pd[cpt++] = createPropertyDescriptor(beanClass, "constantRowHeight",
                                             new Object[] { "displayName",
                                                           "constant row height",
                                                           "resourceBundle",
                                                           "ilog.views.gantt.graphic.IlvActivityTileLayoutBeanInfo" });

        pd[cpt++] = createPropertyDescriptor(beanClass, "subrowPadding",
                                             new Object[] { "displayName",
                                                           "subrow padding",
                                                           "resourceBundle",
                                                           "ilog.views.gantt.graphic.IlvActivityTileLayoutBeanInfo" });

        // The inherited descriptors and the four built here are combined into the returned array.
        return mergePropertyDescriptors(beanClass, pdparent, pd, false);
    }

    public java.awt.Image getIcon(int iconType) {
        java.awt.Image im = null;

        // Each of the four standard BeanInfo icon kinds picks its own image; any other value
        // leaves im null.
        switch (iconType) {
        case BeanInfo.ICON_COLOR_16x16:
            im = loadImage("IlvActivityTileLayoutColor16.gif");
            break;
        case BeanInfo.ICON_COLOR_32x32:
            im = loadImage("IlvActivityTileLayoutColor32.gif");
            break;
        case BeanInfo.ICON_MONO_16x16:
            im = loadImage("IlvActivityTileLayoutMono16.gif");
            break;
        case BeanInfo.ICON_MONO_32x32:
            im = loadImage("IlvActivityTileLayoutMono32.gif");
            break;
        default:
            break;
        }

        // Defers to the superclass icon when no case matched or loadImage returned null.
        return im == null ? super.getIcon(iconType) : im;
    }
}
