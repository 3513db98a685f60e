package ilog.views.gantt.graphic.renderer;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * Describes the <a
 * href="../../../../../ilog/views/gantt/graphic/renderer/IlvActivitySummary.html">IlvActivitySummary</a>
 * configuration bean.
 * <p>
 * This is a "simplified" bean information, in the sense that:
 * <ul>
 * <li>it uses {@link IlvBeanInfo} automatic descriptor creation mechanism
 * <li>only a minimal number of property or design time doc strings or bundles
 * are provided.
 * <li>only the properties mainBar,
 * <a
 * href="../../../../../ilog/views/gantt/graphic/renderer/IlvActivitySummary.html#getStartSymbol()">startSymbol</a>
 * and
 * <a
 * href="../../../../../ilog/views/gantt/graphic/renderer/IlvActivitySummary.html#getEndSymbol()">endSymbol</a>
 * have been added to the super class bean information list, other super class
 * ones are simply inherited.
 * </ul>
 */
public class IlvActivitySummaryBeanInfo extends IlvBeanInfo
{
    /**
     * Every descriptor in this class is built for this bean class, and the super class bean info
     * is looked up from it.
     */
    private final static Class beanClass = IlvActivitySummary.class;

    // Methods
    // ----------------------------------------------------------------------

    /**
     * Method from super class. Description of the bean itself.
     */
    public BeanDescriptor getBeanDescriptor() {
	// The resource bundle has the same name as this class.
	return createBeanDescriptor(beanClass,
				    new Object[] {
					"resourceBundle",
					"ilog.views.gantt.graphic.renderer.IlvActivitySummaryBeanInfo"
				    });
    }

    /**
     * Method from super class.
     * 
     * @return <code>null</code>.
     */
    public BeanInfo[] getAdditionalBeanInfo() {
	// No additional bean info is chained. The super class properties are merged directly in
	// getPropertyDescriptors.
	return null;
    }

    /**
     * Method from super class. Description of the design time properties in
     * addition to the super class' ones.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
	// Only element 0 is read below, so the lookup must return at least one bean info.
	final BeanInfo [] superClassBeanInfo =
	    getSuperClassBeanInfo(beanClass);
	// The super class may report no properties. Merging then works from the three descriptors
	// below alone.
	final PropertyDescriptor [] superClassProperties =
	    superClassBeanInfo[0].getPropertyDescriptors();
	final int superLength =
	    ((superClassProperties == null)? 0 : superClassProperties.length);
	// The size must match the number of slots filled below. A slot left unset would pass a null
	// descriptor to the merge.
	final PropertyDescriptor [] propertyDescriptors =
	    new PropertyDescriptor[3];

	propertyDescriptors[0] = createPropertyDescriptor(beanClass,
							  "mainBar",
							  new Object[] {
							      "displayName",
							      "main bar",
							      "resourceBundle",
							      "ilog.views.gantt.graphic.renderer.IlvActivitySummaryBeanInfo",
							  });
	propertyDescriptors[1] = createPropertyDescriptor(beanClass,
							  "startSymbol",
							  new Object[] {
							      "displayName",
							      "start symbol",
							      "resourceBundle",
							      "ilog.views.gantt.graphic.renderer.IlvActivitySummaryBeanInfo",
							  });
	    
	propertyDescriptors[2] = createPropertyDescriptor(beanClass,
							  "endSymbol",
							  new Object[] {
							      "displayName",
							      "end symbol",
							      "resourceBundle",
							      "ilog.views.gantt.graphic.renderer.IlvActivitySummaryBeanInfo",
							  });
	    
	// The result holds the inherited properties plus mainBar, startSymbol and endSymbol.
	return mergePropertyDescriptors(beanClass,
					superClassProperties,
					propertyDescriptors,
					false);
    }

    /**
     * Method from super class. Icons for <code>IlvActivitySummary</code>.
     */
    public Image getIcon(int kind) {
	// This stays null for an unknown kind or an image that fails to load. In both cases the super
	// class icon is returned instead.
	Image cachedIcon = null;
	switch (kind) {
	case ICON_COLOR_16x16:
	    cachedIcon = loadImage("IlvActivitySummaryColor16.gif");
	    break;
	case ICON_COLOR_32x32:
	    cachedIcon = loadImage("IlvActivitySummaryColor32.gif");
	    break;
	case ICON_MONO_16x16:
	    cachedIcon = loadImage("IlvActivitySummaryMono16.gif");
	    break;
	case ICON_MONO_32x32:
	    cachedIcon = loadImage("IlvActivitySummaryMono32.gif");
	    break;
	default:
	    break;
	}
	return (cachedIcon == null)? super.getIcon(kind) : cachedIcon;
    }
}
