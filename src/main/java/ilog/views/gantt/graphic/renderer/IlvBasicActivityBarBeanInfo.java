/*
 * Describes IlvBasicActivityBar to the JavaBeans Introspector using plain java.beans classes. It
 * builds seven property descriptors, each with a short description; the color, font and style
 * properties also get a custom editor. The superclass's bean information is returned as additional
 * info, so inherited properties are still reported.
 */
package ilog.views.gantt.graphic.renderer;

import ilog.views.gantt.beans.editor.ActivityBarStyleEditor;
import ilog.views.util.beans.editor.IlvColorPropertyEditor;
import ilog.views.util.beans.editor.IlvFontPropertyEditor;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * The BeanInfo class associated with the IlvBasicActivityBar class.
 *
 */
public class IlvBasicActivityBarBeanInfo extends SimpleBeanInfo
{
    public PropertyDescriptor[] getPropertyDescriptors() {
        PropertyDescriptor[] descriptors = null;
        // Because every descriptor is built inside one array initializer, a single
        // IntrospectionException drops them all, for example a property without matching
        // accessors.
        try {
            descriptors =
                new PropertyDescriptor[] {
                    createPropertyDescriptor("background",
                                             IlvColorPropertyEditor.class,
                                             "background color"),
                    createPropertyDescriptor("font",
                                             IlvFontPropertyEditor.class,
                                             "font color"),
                    createPropertyDescriptor("antialiasing",
                                             null,
                                             "anti-aliasing"),
                    createPropertyDescriptor("foreground",
                                             IlvColorPropertyEditor.class,
                                             "foreground color"),
                    createPropertyDescriptor("label",
                                             null,
                                             "label"),
                    createPropertyDescriptor("style",
                                             ActivityBarStyleEditor.class,
                                             "style"),
                    createPropertyDescriptor("thickness",
                                             null,
                                             "thickness")
                    };
        } catch (IntrospectionException exception) {
            exception.printStackTrace();
        }
        // After a failure this is null, which under the BeanInfo contract tells the Introspector
        // to find properties by reflection instead.
        return descriptors;
    }
    
    PropertyDescriptor createPropertyDescriptor(String propertyName,
                                                Class propertyEditor,
                                                String shortDescription)
    throws IntrospectionException {
        // The two-argument constructor resolves accessors from the capitalized name and needs both
        // a reader and a writer. For example, "antialiasing" resolves to isAntialiasing and
        // setAntialiasing, and "style" resolves to getStyle and setStyle.
        PropertyDescriptor descriptor =
            new PropertyDescriptor(propertyName,
                                   IlvBasicActivityBar.class);
        // A null editor class leaves the default editor lookup for the property's type, as for
        // antialiasing, label and thickness.
        if (propertyEditor != null) {
            descriptor.setPropertyEditorClass(propertyEditor);
        }
        descriptor.setShortDescription(shortDescription);
        return descriptor;
    }
    
    public BeanInfo[] getAdditionalBeanInfo() {
        try {
            // The parent is read from IlvBasicActivityBar at run time, so the inherited properties
            // follow whatever that superclass declares.
            return new BeanInfo[] { 
                Introspector.getBeanInfo(IlvBasicActivityBar.class.getSuperclass())
            };
        } catch (IntrospectionException exception) {
            exception.printStackTrace();
        }
        // Reached only when introspecting the superclass fails, leaving no additional bean
        // information.
        return null;
    }
}
