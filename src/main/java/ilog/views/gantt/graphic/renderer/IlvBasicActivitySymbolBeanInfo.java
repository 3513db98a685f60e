/*
 * Describes IlvBasicActivitySymbol to JavaBeans tools. getPropertyDescriptors exposes four
 * properties (alignment, background, foreground and shape), each built by createDescriptor with
 * its own property editor and short description. getAdditionalBeanInfo adds the introspected bean
 * info of the symbol's superclass, so inherited properties are described as well.
 */
package ilog.views.gantt.graphic.renderer;

import ilog.views.gantt.beans.editor.ActivitySymbolAlignmentEditor;
import ilog.views.gantt.beans.editor.ActivitySymbolShapeEditor;
import ilog.views.util.beans.editor.IlvColorPropertyEditor;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * The BeanInfo class of IlvBasicActivitySymbol.
*/
public class IlvBasicActivitySymbolBeanInfo extends SimpleBeanInfo {
	/**
	 * Returns an array of PropertyDescriptor for IlvBasicActivitySymbol.
	 */
	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		PropertyDescriptor[] properties = null;
		try {
			properties = new PropertyDescriptor[] { 
					createDescriptor("alignment", ActivitySymbolAlignmentEditor.class, "alignment"),
					createDescriptor("background", IlvColorPropertyEditor.class, "background color"),
					createDescriptor("foreground", IlvColorPropertyEditor.class, "foreground color"),
					createDescriptor("shape", ActivitySymbolShapeEditor.class, "shape"), };
		} catch (IntrospectionException e) {
			// If any one descriptor fails introspection, the trace is printed and null is
			// returned, not a partial array.
			e.printStackTrace();
		}
		return properties;
	}

	PropertyDescriptor createDescriptor(String name, Class editorClass, String shortDescription) throws IntrospectionException {
		// Introspection looks for the accessor pair named after the property on
		// IlvBasicActivitySymbol, such as getShape and setShape for "shape", and throws
		// IntrospectionException if they are not found.
		PropertyDescriptor property = new PropertyDescriptor(name, IlvBasicActivitySymbol.class);
		// A null editor class keeps whatever editor the property type gets by default.
		if (editorClass != null) {
			property.setPropertyEditorClass(editorClass);
		}
		property.setShortDescription(shortDescription);
		return property;
	}

	/**
	 * Returns the additional BeanInfos for this class.
	 * 
	 * @return An array of BeanInfos.
	 */
	public BeanInfo[] getAdditionalBeanInfo() {
		try {
			// The superclass is read at run time, so this extra bean info follows whatever class
			// IlvBasicActivitySymbol extends.
			BeanInfo[] beanInfo = new BeanInfo[] { Introspector.getBeanInfo(IlvBasicActivitySymbol.class.getSuperclass()) };
			return beanInfo;
		} catch (IntrospectionException ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
