/*
 * Supplies design-time bean information for IlvActivitySymbol through the IlvBeanInfo helpers. It
 * builds a bean descriptor tied to a resource bundle and merges the superclass's property
 * descriptors with one for toolTipDateFormat. Icons are loaded from image files, falling back to
 * the inherited icon.
 */
package ilog.views.gantt.graphic.renderer;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * Describes the <a
 * href="../../../../../ilog/views/gantt/graphic/renderer/IlvActivitySymbol.html">IlvActivitySymbol</a>
 * configuration bean.
 */
public class IlvActivitySymbolBeanInfo extends IlvBeanInfo
{
    private final static Class beanClass = IlvActivitySymbol.class;

    // Methods
    // ----------------------------------------------------------------------

    /**
     * Method from super class. Description of the bean itself.
     */
    public BeanDescriptor getBeanDescriptor() {
	// The Object array holds alternating key and value entries; its single pair names the resource
	// bundle, which shares this class's fully qualified name.
	return createBeanDescriptor(beanClass,
				    new Object[] {
					"resourceBundle",
					"ilog.views.gantt.graphic.renderer.IlvActivitySymbolBeanInfo"
				    });
    }

    /**
     * Method from super class.
     * 
     * @return <code>null</code>.
     */
    public BeanInfo[] getAdditionalBeanInfo() {
	return null;
    }

    /**
     * Method from super class. Description of the design time properties in
     * addition to the super class' ones.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
	// Only the first element of the superclass bean information is read, so the helper must return
	// a non-empty array.
	final BeanInfo [] superClassBeanInfo =
	    getSuperClassBeanInfo(beanClass);
    final PropertyDescriptor [] superClassProperties =
        superClassBeanInfo[0].getPropertyDescriptors();
    final int superLength =
        ((superClassProperties == null)? 0 : superClassProperties.length);
    final PropertyDescriptor [] propertyDescriptors =
        new PropertyDescriptor[1];

	// "toolTipDateFormat" pairs with getToolTipDateFormat and setToolTipDateFormat on
	// IlvActivitySymbol, which formats the start time when the symbol alignment is 0 and the end
	// time otherwise.
	propertyDescriptors[0] = createPropertyDescriptor(beanClass,
               "toolTipDateFormat",
               new Object[] {
                   "displayName",
                   "tooltip date format",
                   "shortDescription",
                "The format used to display the symbol's alignment time in the tooltip.",
                   "resourceBundle",
                   "ilog.views.gantt.graphic.renderer.IlvActivitySymbolBeanInfo",
               });

        return mergePropertyDescriptors(beanClass,
                                        superClassProperties,
                                        propertyDescriptors,
                                        false);
    }

    /**
     * Method from super class. Icons for <code>IlvActivitySymbol</code>.
     */
    public Image getIcon(int kind) {
	Image cachedIcon = null;
	// The four cases are the standard BeanInfo icon kinds; any other kind leaves cachedIcon null.
	switch (kind) {
	case ICON_COLOR_16x16:
	    cachedIcon = loadImage("IlvActivitySymbolColor16.gif");
	    break;
	case ICON_COLOR_32x32:
	    cachedIcon = loadImage("IlvActivitySymbolColor32.gif");
	    break;
	case ICON_MONO_16x16:
	    cachedIcon = loadImage("IlvActivitySymbolMono16.gif");
	    break;
	case ICON_MONO_32x32:
	    cachedIcon = loadImage("IlvActivitySymbolMono32.gif");
	    break;
	default:
	    break;
	}
	// A null image, from an unknown kind or from loadImage returning nothing, falls back to the
	// superclass icon.
	return (cachedIcon == null)? super.getIcon(kind) : cachedIcon;
    }
}
