/*
 * Describes IlvActivityLabel to JavaBeans tools. It takes the property descriptors of the first
 * superclass bean info and adds one named "displayedProperty". It also names the resource bundle
 * for the descriptor texts and returns an icon chosen by kind.
 */
package ilog.views.gantt.graphic.renderer;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * JavaBean information object for IlvActivityLabel.
 */
public class IlvActivityLabelBeanInfo extends IlvBeanInfo
{

    /**
     * The bean descriptor and the added property are both created against this class.
     */
    private static final Class beanClass = IlvActivityLabel.class;

    /**
     * Creates the associated bean descriptor.
     */
    public BeanDescriptor getBeanDescriptor() {
        // The array holds key/value pairs; its single pair sets the resource bundle.
        return createBeanDescriptor(beanClass,
                                    new Object[] {
                                        "resourceBundle",
                                        "ilog.views.gantt.graphic.renderer.IlvActivityLabelBeanInfo"
                                    });
    }

    /**
     * Returns any additional BeanInfo object
     */
    public BeanInfo[] getAdditionalBeanInfo()
    {
        // Null means, per the BeanInfo contract, that there are no additional BeanInfo objects.
        return null;
    }

    /** 
     * Returns the property descriptors.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {

        // Inherited descriptors are read from the first element of the array returned for
        // IlvActivityLabel.
        BeanInfo supperBeanInfo = getSuperClassBeanInfo(beanClass)[0];

        PropertyDescriptor[] sups =  supperBeanInfo.getPropertyDescriptors();
        int count = sups != null ? sups.length : 0;

        // "displayedProperty" must match a getter/setter pair on IlvActivityLabel; only its
        // display name is given, with no short description.
        PropertyDescriptor[] descs = new PropertyDescriptor[] {
            createPropertyDescriptor(beanClass,
                                     "displayedProperty",
                                     new Object[] {
                                         "displayName",
                                         "displayed property",
                                         "resourceBundle",
                                         "ilog.views.gantt.graphic.renderer.IlvActivityLabelBeanInfo"
                                     }
                )
        };

        // Both the inherited and the local descriptors are handed over, and the combined array is
        // returned.
        return mergePropertyDescriptors(beanClass, sups, descs, false);
    }

    /**
     * Returns an icon bitmap for the JavaBean.
     * @param iconKind The kind of icon requested.
     * @return The icon image. May be null.
     */
    public Image getIcon(int iconKind)
    {
        Image im  = null;
        // Each of the four standard icon kinds loads its own file; any other value leaves im null.
        switch(iconKind)
            {
            case BeanInfo.ICON_COLOR_16x16:
                im = loadImage("IlvActivityLabelColor16.gif");
                break;
            case BeanInfo.ICON_COLOR_32x32:
                im = loadImage("IlvActivityLabelColor32.gif");
                break;
            case BeanInfo.ICON_MONO_16x16:
                im = loadImage("IlvActivityLabelMono16.gif");
                break;
            case BeanInfo.ICON_MONO_32x32:
                im = loadImage("IlvActivityLabelMono32.gif");
                break;
            default :
                break;
            }
        // Falls back to the superclass icon when no image was obtained.
        return im == null ? super.getIcon(iconKind) : im;
    }
}
