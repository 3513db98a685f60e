package ilog.views.gantt.graphic;

import ilog.views.util.beans.IlvBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * <CODE>DefaultTilingPolicyBeanInfo</CODE> class provides
 * programmatic access to the properties of the
 * <CODE>DefaultTilingPolicy</CODE> class for use in an IDE (integrated
 * development environment).
 * 
 * @see IlvBeanInfo
 * 
 */
public class IlvActivityTileLayout$DefaultTilingPolicyBeanInfo extends IlvBeanInfo
{
    /**
     * This refers to the nested class DefaultTilingPolicy. The file and class name use the '$'
     * form, while the resource names below use a dot.
     */
    private static final Class beanClass = IlvActivityTileLayout.DefaultTilingPolicy.class;

    /**
     * The standard bean constructor
     */
    public IlvActivityTileLayout$DefaultTilingPolicyBeanInfo() {
    }

    /**
     * Returns the bean descriptor for the DefaultTilingPolicy class
     */
    public BeanDescriptor getBeanDescriptor() {
        // The bundle name uses a dot before DefaultTilingPolicyBeanInfo, unlike the '$' in this
        // class's name.
        return createBeanDescriptor(beanClass,
                                    new Object[] { "resourceBundle",
                                                  "ilog.views.gantt.graphic.IlvActivityTileLayout.DefaultTilingPolicyBeanInfo" });
    }

    /**
     * Returns <CODE>null</CODE>: no additional BeanInfo objects are provided
     * for the DefaultTilingPolicy class.
     */
    public BeanInfo[] getAdditionalBeanInfo() {
        return null;
    }

    /**
     * Returns an array of PropertyDescriptor objects describing the loggable
     * properties of the DefaultTilingPolicy class.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        PropertyDescriptor[] pdparent = null;
        PropertyDescriptor[] pd;
        int part1, part2;
        part1 = (pdparent != null) ? pdparent.length : 0;

        // The policy exposes no properties of its own, so an empty array is merged.
        part2 = 0;

        pd = new PropertyDescriptor[part2];

        return mergePropertyDescriptors(beanClass, pdparent, pd, false);
    }

    /**
     * Unknown icon types and images that fail to load both fall back to the superclass icon.
     */
    public java.awt.Image getIcon(int iconType) {
        java.awt.Image im = null;
        switch (iconType) {
        case BeanInfo.ICON_COLOR_16x16:
            im = loadImage("IlvActivityTileLayout.DefaultTilingPolicyColor16.gif");
            break;
        case BeanInfo.ICON_COLOR_32x32:
            im = loadImage("IlvActivityTileLayout.DefaultTilingPolicyColor32.gif");
            break;
        case BeanInfo.ICON_MONO_16x16:
            im = loadImage("IlvActivityTileLayout.DefaultTilingPolicyMono16.gif");
            break;
        case BeanInfo.ICON_MONO_32x32:
            im = loadImage("IlvActivityTileLayout.DefaultTilingPolicyMono32.gif");
            break;
        default:
            break;
        }
        return im == null ? super.getIcon(iconType) : im;
    }

}
