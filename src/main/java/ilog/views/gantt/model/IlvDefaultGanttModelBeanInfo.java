/*
 * Supplies JavaBeans metadata for IlvDefaultGanttModel. It gives a bean descriptor that places the
 * model in a folder and toolbar, and color and mono icons at 16 and 32 pixels. Its property list
 * is taken only from the parent class's bean info. getAdditionalBeanInfo returns null, so
 * inherited properties are not added a second time. getPropertyDescriptors merges the parent's
 * descriptors with an empty local array, so the model declares no properties of its own.
 */
package ilog.views.gantt.model;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * Bean info for class IlvDefaultGanttModel.
 * This class hides additional properties duplicated from its parent class.
 */
public class IlvDefaultGanttModelBeanInfo extends IlvBeanInfo {

    private static final Class MODEL_CLASS = IlvDefaultGanttModel.class;

    public BeanDescriptor getBeanDescriptor() {
        // The flat array is read as key/value pairs, and resourceBundle names this class.
        return createBeanDescriptor(MODEL_CLASS, new Object[] {
                "FOLDER", "JViews Gantt",
                "TOOLBAR", "JViews Gantt",
                     "resourceBundle", IlvDefaultGanttModelBeanInfo.class.getName()
        });
    }

    public BeanInfo[] getAdditionalBeanInfo() {
        return null;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        // Only index 0 of the returned array is read, so an empty array would throw
        // ArrayIndexOutOfBoundsException.
        BeanInfo parentBeanInfo = getSuperClassBeanInfo(MODEL_CLASS)[0];
        PropertyDescriptor[] pdParent = parentBeanInfo.getPropertyDescriptors();
        int len = pdParent != null ? pdParent.length : 0;
        // With no local descriptors, the merged result is built from the parent's descriptors
        // alone.
        PropertyDescriptor[] propertiesDescriptorInfos = new PropertyDescriptor[0];
        return mergePropertyDescriptors(MODEL_CLASS, pdParent, propertiesDescriptorInfos, false);
    }

    public Image getIcon(int iconKind) {
        Image result = null;
        switch (iconKind) {
        case BeanInfo.ICON_COLOR_16x16 :
            result = loadImage("beans/images/IlvDefaultGanttModelColor16.gif");
            break;
        case BeanInfo.ICON_COLOR_32x32 :
            result = loadImage("beans/images/IlvDefaultGanttModelColor32.gif");
            break;
        case BeanInfo.ICON_MONO_16x16 :
            result = loadImage("beans/images/IlvDefaultGanttModelMono16.gif");
            break;
        case BeanInfo.ICON_MONO_32x32 :
            result = loadImage("beans/images/IlvDefaultGanttModelMono32.gif");
            break;
        default :
            break;
        }
        // An unknown icon kind, or a null result from loadImage, falls back to the parent's icon.
        return (result == null) ? super.getIcon(iconKind) : result;
    }
}
