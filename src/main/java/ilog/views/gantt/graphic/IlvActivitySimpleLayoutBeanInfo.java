/*
 * Describes the IlvActivitySimpleLayout class to bean tools through a bean descriptor tied to its
 * resource bundle, icons by size and colour, and the top and bottom margin properties. Unlike the
 * logistic and tile layout descriptors, it asks no superclass for its BeanInfo. As a result, the
 * merge in getPropertyDescriptors starts with no inherited descriptors.
 */
package ilog.views.gantt.graphic;

import ilog.views.util.beans.IlvBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * The <CODE>IlvActivitySimpleLayoutBeanInfo</CODE> class describes the
 * publicly accessible properties of the IlvActivitySimpleLayout class.
 * 
 */
public class IlvActivitySimpleLayoutBeanInfo extends IlvBeanInfo
{
    /**
     * Shared by the bean descriptor and both margin descriptors, so they all describe the same
     * class.
     */
    private static final Class beanClass = IlvActivitySimpleLayout.class;

    /**
     * The standard bean constructor
     */
    public IlvActivitySimpleLayoutBeanInfo() {
    }

    /**
     * Returns the bean descriptor for the IlvActivitySimpleLayout class
     */
    public BeanDescriptor getBeanDescriptor() {
        return createBeanDescriptor(beanClass,
                                    new Object[] { "resourceBundle",
                                                  "ilog.views.gantt.graphic.IlvActivitySimpleLayoutBeanInfo" });
    }

    /**
     * Returns <CODE>null</CODE>: no additional BeanInfo objects are provided
     * for the IlvActivitySimpleLayout class.
     */
    public BeanInfo[] getAdditionalBeanInfo() {
        return null;
    }

    /**
     * Returns an array of PropertyDescriptor objects describing the loggable
     * properties of the IlvActivitySimpleLayout class.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        // A null parent array makes part1 zero, and null is handed to mergePropertyDescriptors as
        // the inherited set.
        PropertyDescriptor[] pdparent = null;
        PropertyDescriptor[] pd;
        int part1, part2;
        part1 = (pdparent != null) ? pdparent.length : 0;

        // One slot each for topMargin and bottomMargin; another createPropertyDescriptor call
        // needs this raised first, or cpt++ runs past the array.
        part2 = 2;

        pd = new PropertyDescriptor[part2];

        int cpt = 0;
        // The property names match the getTopMargin/setTopMargin and
        // getBottomMargin/setBottomMargin pairs of IlvActivitySimpleLayout; the display names are
        // only labels.
        pd[cpt++] = createPropertyDescriptor(beanClass, "topMargin",
                                             new Object[] { "displayName",
                                                           "top margin",
                                                           "resourceBundle",
                                                           "ilog.views.gantt.graphic.IlvActivitySimpleLayoutBeanInfo" });

        pd[cpt++] = createPropertyDescriptor(beanClass, "bottomMargin",
                                             new Object[] { "displayName",
                                                           "bottom margin",
                                                           "resourceBundle",
                                                           "ilog.views.gantt.graphic.IlvActivitySimpleLayoutBeanInfo" });

        // The two margin descriptors are merged with the null parent set built above.
        return mergePropertyDescriptors(beanClass, pdparent, pd, false);
    }

    public java.awt.Image getIcon(int iconType) {
        java.awt.Image im = null;
        // The four standard BeanInfo icon constants each select one image; other values fall to
        // default and leave im null.
        switch (iconType) {
        case BeanInfo.ICON_COLOR_16x16:
            im = loadImage("IlvActivitySimpleLayoutColor16.gif");
            break;
        case BeanInfo.ICON_COLOR_32x32:
            im = loadImage("IlvActivitySimpleLayoutColor32.gif");
            break;
        case BeanInfo.ICON_MONO_16x16:
            im = loadImage("IlvActivitySimpleLayoutMono16.gif");
            break;
        case BeanInfo.ICON_MONO_32x32:
            im = loadImage("IlvActivitySimpleLayoutMono32.gif");
            break;
        default:
            break;
        }
        // Uses the superclass icon when the switch matched nothing or loadImage returned null.
        return im == null ? super.getIcon(iconType) : im;
    }

}
