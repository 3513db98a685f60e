/*
 * Describes IlvJScrollGanttSheet as a JavaBean: a bean descriptor tied to a resource bundle, the
 * superclass's properties plus two of its own, and four icon images. Each method works on the
 * single beanClass constant, and icon lookups fall back to the inherited implementation.
 */
package ilog.views.gantt;

import ilog.views.util.beans.IlvBeanInfo;
import ilog.views.util.beans.editor.IlvBaseTextDirectionEditor;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

public class IlvJScrollGanttSheetBeanInfo extends IlvBeanInfo {

    /**
     * Shared by every method here, so the bean descriptor, the property descriptors and the icons
     * all refer to the same class.
     */
    private static final Class beanClass = IlvJScrollGanttSheet.class;

    public BeanDescriptor getBeanDescriptor() {
        // Entries alternate between a name and its value; here only the resource bundle is named,
        // and it is this class's own qualified name.
        Object[] params = {"resourceBundle",
                           "ilog.views.gantt.IlvJScrollGanttSheetBeanInfo"};
        return createBeanDescriptor(beanClass, params);
    }

    public BeanInfo[] getAdditionalBeanInfo() {
        // Under the java.beans contract, null means no additional BeanInfo objects are supplied.
        return null;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        // Only the first BeanInfo returned for the superclass is consulted for inherited
        // properties.
        BeanInfo supInfo = IlvBeanInfo.getSuperClassBeanInfo(beanClass)[0];
        PropertyDescriptor[] supDs = supInfo.getPropertyDescriptors();
        PropertyDescriptor[] filteredDs =
        new PropertyDescriptor[supDs != null ? supDs.length : 0];

        // Sized for exactly the two properties declared below; baseTextDirection also carries its
        // own editor class.
        PropertyDescriptor[] ownDs = new PropertyDescriptor[2];
        ownDs[0] =
                createPropertyDescriptor(
                        beanClass,
                        "mouseWheelEnabled",
                        new Object[] { "shortDescription",
                                       "Flag for enabling/disabling mouse wheel",
                                       "displayName",
                                       "mouse wheel enabled",
                        "resourceBundle",
                        "ilog.views.gantt.IlvJScrollGanttSheetBeanInfo" });
        ownDs[1] =
                createPropertyDescriptor(
                        beanClass,
                        "baseTextDirection",
                        new Object[] { "propertyEditorClass",
                                       IlvBaseTextDirectionEditor.class,
                                       "displayName",
                                       "base text direction",
                       "resourceBundle",
                       "ilog.views.gantt.IlvJScrollGanttSheetBeanInfo"});

        // Inherited and own descriptors are combined into the array handed to bean tools.
        return mergePropertyDescriptors(beanClass, supDs, ownDs, false);
    }

    public Image getIcon(int iconKind) {
        Image rc = null;
        switch (iconKind) {
        case ICON_COLOR_16x16 :
            rc = loadImage("IlvJScrollGanttSheetColor16.gif");
            break;
        case ICON_COLOR_32x32 :
            rc = loadImage("IlvJScrollGanttSheetColor32.gif");
            break;
        case ICON_MONO_16x16 :
            rc = loadImage("IlvJScrollGanttSheetMono16.gif");
            break;
        case ICON_MONO_32x32 :
            rc = loadImage("IlvJScrollGanttSheetMono32.gif");
            break;
        }
        // An iconKind outside the four constants, or a load that yields null, defers to the
        // superclass icon.
        return rc == null ? super.getIcon(iconKind) : rc;
    }
}
