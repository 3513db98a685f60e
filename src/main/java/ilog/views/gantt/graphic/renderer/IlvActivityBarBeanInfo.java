/*
 * Describes IlvActivityBar to JavaBeans tools. It builds a bean descriptor that names a resource
 * bundle, then combines the property descriptors inherited from the superclass bean info with
 * three declared here, and it picks an icon image by kind. The property names given as strings
 * must keep matching getter/setter pairs in IlvActivityBar, such as getLabel/setLabel.
 */
package ilog.views.gantt.graphic.renderer;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * JavaBean information object for IlvActivityBar.
 */
public class IlvActivityBarBeanInfo extends IlvBeanInfo
{
    /**
     * Both the bean descriptor and every property descriptor are created against this class, so
     * all the property strings below are resolved on IlvActivityBar.
     */
    private static final Class beanClass = IlvActivityBar.class;

    /**
     * Creates the associated bean descriptor.
     */
    public BeanDescriptor getBeanDescriptor() {
        // The Object array alternates attribute keys and values; here the only pair names the
        // resource bundle, whose name is this class's name.
        return createBeanDescriptor(beanClass,
                                    new Object[] {
                                        "resourceBundle",
                                        "ilog.views.gantt.graphic.renderer.IlvActivityBarBeanInfo"
                                    });
    }

    /**
     * Returns any additional BeanInfo object
     */
    public BeanInfo[] getAdditionalBeanInfo()
    {
        // Under the java.beans BeanInfo contract, null means there are no additional BeanInfo
        // objects to consult.
        return null;
    }

    /** 
     * Returns the property descriptors.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {

        // Inherited descriptors come from the first element of the array returned for
        // IlvActivityBar, whose superclass is IlvBasicActivityBar.
        BeanInfo supperBeanInfo = getSuperClassBeanInfo(beanClass)[0];

        PropertyDescriptor[] sups =  supperBeanInfo.getPropertyDescriptors();
        int count = sups != null ? sups.length : 0;

        // "label" is drawn only while "displayedProperty" is null, as setLabel,
        // setDisplayedProperty and draw in IlvActivityBar show, so an editor needs both entries to
        // control the text. "toolTipDateFormat" formats the start and end times in the edge
        // tooltips.
        PropertyDescriptor[] descs = new PropertyDescriptor[] {
            createPropertyDescriptor(beanClass,
                                     "label",
                                     new Object[] {
                                         "shortDescription",
                                         "The text label to be rendered.",
                                         "resourceBundle",
                                         "ilog.views.gantt.graphic.renderer.IlvActivityBarBeanInfo"}
                ),
            createPropertyDescriptor(beanClass,
                                     "displayedProperty",
                                     new Object[] {
                                         "displayName",
                                         "displayed property",
                                         "resourceBundle",
                                         "ilog.views.gantt.graphic.renderer.IlvActivityBarBeanInfo"}
                ),
            createPropertyDescriptor(beanClass,
                                     "toolTipDateFormat",
                                     new Object[] {
                                         "displayName",
                                         "tooltip date format",
                                         "shortDescription",
                                         "The format used to display the activity's start time and end time in the tooltip.",
                                         "resourceBundle",
                                         "ilog.views.gantt.graphic.renderer.IlvActivityBarBeanInfo"}
                )
        };

        // Passes the inherited array, which may be null, together with the three local
        // descriptors, and returns the result to introspection.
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
        // The four standard BeanInfo icon kinds each map to their own image file; any other kind
        // leaves im null.
        switch(iconKind)
            {
            case BeanInfo.ICON_COLOR_16x16:
                im = loadImage("IlvActivityBarColor16.gif");
                break;
            case BeanInfo.ICON_COLOR_32x32:
                im = loadImage("IlvActivityBarColor32.gif");
                break;
            case BeanInfo.ICON_MONO_16x16:
                im = loadImage("IlvActivityBarMono16.gif");
                break;
            case BeanInfo.ICON_MONO_32x32:
                im = loadImage("IlvActivityBarMono32.gif");
                break;
            default :
                break;
            }
        // When no image was obtained, for example for a kind outside the four constants, the
        // superclass icon is returned instead.
        return im == null ? super.getIcon(iconKind) : im;
    }
}
