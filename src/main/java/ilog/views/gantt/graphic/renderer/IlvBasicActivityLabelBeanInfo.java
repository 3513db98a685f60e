/*
 * Describes IlvBasicActivityLabel to the JavaBeans Introspector. It builds nine property
 * descriptors, with editors for the colors, the font and the two alignment properties. The
 * superclass's bean information is returned as additional info, so inherited renderer properties
 * are kept. Every descriptor is made by the shared createPropertyDescriptor, so all of them
 * resolve against the same class.
 */
package ilog.views.gantt.graphic.renderer;

import ilog.views.gantt.beans.editor.ActivityLabelHorizontalAlignmentEditor;
import ilog.views.gantt.beans.editor.ActivityLabelVerticalAlignmentEditor;
import ilog.views.util.beans.editor.IlvColorPropertyEditor;
import ilog.views.util.beans.editor.IlvFontPropertyEditor;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * The BeanInfo class associated with the IlvBasicActivityLabel class.
 *
 */
public class IlvBasicActivityLabelBeanInfo extends SimpleBeanInfo
{
    /**
     * Single class reference used both to resolve property accessors and to find the superclass
     * whose bean information is appended.
     */
    private final static Class beanClass = IlvBasicActivityLabel.class;

    public PropertyDescriptor[] getPropertyDescriptors() {
        PropertyDescriptor[] descriptors = null;
        try {
            // Any IntrospectionException aborts the whole initializer and leaves descriptors null.
            // Capitalizing "YOffset" leaves it unchanged, so that descriptor binds to getYOffset
            // and setYOffset. The alignment editors front int properties that the label's setters
            // restrict to fixed constants.
            descriptors =
                new PropertyDescriptor[] {
                    createPropertyDescriptor("mainRenderer",
                                             null,
                                             "main renderer"),
                    createPropertyDescriptor("foreground",
                                             IlvColorPropertyEditor.class,
                                             "foreground color"),
                    createPropertyDescriptor("font",
                                             IlvFontPropertyEditor.class,
                                             "font color"),
                    createPropertyDescriptor("antialiasing",
                                             null,
                                             "anti-aliasing"),
                    createPropertyDescriptor("horizontalAlignment",
                                             ActivityLabelHorizontalAlignmentEditor.class,
                                             "horizontal alignment"),
                    createPropertyDescriptor("verticalAlignment",
                                             ActivityLabelVerticalAlignmentEditor.class,
                                             "vertical alignment"),
                    createPropertyDescriptor("offset",null,"x offset"),
                    createPropertyDescriptor("YOffset",null,"y offset"),
                    createPropertyDescriptor("label",null,"label")
                    };
        } catch (IntrospectionException exception) {
            exception.printStackTrace();
        }
        // A null result tells the Introspector to fall back to reflection for this class's
        // properties.
        return descriptors;
    }
    
    PropertyDescriptor createPropertyDescriptor(String propertyName,
                                                Class propertyEditor,
                                                String shortDescription)
    throws IntrospectionException {
        // Throws IntrospectionException when beanClass lacks a reader or writer matching the name;
        // for "mainRenderer" these are getMainRenderer and setMainRenderer.
        PropertyDescriptor descriptor =
            new PropertyDescriptor(propertyName,
                                    beanClass);
        // Only the color, font and alignment properties get an editor; the others keep the default
        // editor found for their type.
        if (propertyEditor != null) {
            descriptor.setPropertyEditorClass(propertyEditor);
        }
        descriptor.setShortDescription(shortDescription);
        return descriptor;
    }
    
    public BeanInfo[] getAdditionalBeanInfo() {
        try {
            // The superclass is taken from beanClass, so its properties come from whatever class
            // IlvBasicActivityLabel extends.
            return new BeanInfo[] { 
                Introspector.getBeanInfo(beanClass.getSuperclass())
            };
        } catch (IntrospectionException exception) {
            exception.printStackTrace();
        }
        // Reached only when introspecting the superclass fails.
        return null;
    }
}
