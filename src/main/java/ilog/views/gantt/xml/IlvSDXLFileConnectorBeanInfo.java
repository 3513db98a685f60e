/*
 * Describes the file connector to bean builder tools. It supplies a bean descriptor with folder,
 * toolbar and resource bundle entries, and two exposed properties, fileName and chart. It also
 * provides four icon images, and any kind that gives no image falls back to the superclass icon.
 */
package ilog.views.gantt.xml;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * The <code>BeanInfo</code> class to describe the
 * <code>IlvSDXLFileConnector</code> object.
 */
public class IlvSDXLFileConnectorBeanInfo
    extends IlvBeanInfo
{
    private static final Class beanClass = IlvSDXLFileConnector.class;

    /**
     * Returns a bean descriptor of the bean.
     */
    public BeanDescriptor getBeanDescriptor() {
        // Laid out as alternating keys and values.
        Object values[] = {
            "FOLDER", "JViews Gantt",
            "TOOLBAR", "JViews Gantt",
            "resourceBundle", "ilog.views.gantt.xml.IlvSDXLFileConnectorBeanInfo"
        };
        return createBeanDescriptor(beanClass, values);
    }

    /**
     * Gets the additional java beans info for this one.
     */
    public BeanInfo[] getAdditionalBeanInfo() {
        // null means no further BeanInfo objects are added to this one.
        return null;
    }

    /**
     * Returns a list of the property descriptors of the bean.
     */
    public PropertyDescriptor[] getPropertyDescriptors(){
        PropertyDescriptor[] actualPD = null;
        int size = actualPD == null ? 0 : actualPD.length;
        // Exactly two properties are exposed, so the array size must match the two assignments
        // below.
        PropertyDescriptor[] propertyDescriptors = new PropertyDescriptor[2];

        // fileName gets an explicit display name, while chart relies on the resource bundle alone.
        propertyDescriptors[0] =
            createPropertyDescriptor(beanClass, "fileName",
            new Object[] {
                "displayName", "file name",
                "resourceBundle",
                    "ilog.views.gantt.xml.IlvSDXLFileConnectorBeanInfo"
            });

        propertyDescriptors[1] =
            createPropertyDescriptor(beanClass, "chart",
            new Object[] {
                "resourceBundle",
                    "ilog.views.gantt.xml.IlvSDXLFileConnectorBeanInfo"
            });

        // actualPD is null, so the two descriptors built above are the only ones passed in.
        return mergePropertyDescriptors(beanClass, actualPD,
                                        propertyDescriptors, false);
    }

    /**
     * Loads and returns an icon for this JavaBean.
     */
    public Image getIcon(int iconKind) {
        Image image = null;
        switch (iconKind) {
            case ICON_COLOR_16x16:
                image =
                     loadImage("beans/images/IlvSDXLFileConnectorColor16.gif");
                break;
            case ICON_COLOR_32x32:
                image =
                   loadImage("beans/images/IlvSDXLFileConnectorColor32.gif");
                break;
            case ICON_MONO_16x16:
                image =
                    loadImage("beans/images/IlvSDXLFileConnectorMono16.gif");
                break;
            case ICON_MONO_32x32:
                image =
                    loadImage("beans/images/IlvSDXLFileConnectorMono32.gif");
                break;
        }
        // Unknown icon kinds and images that fail to load both fall back to the superclass icon.
        return image == null ? super.getIcon(iconKind) : image;
    }
}
