/*
 * Describes IlvActivityCompositeRenderer to JavaBeans tools. It exposes the sub-renderer count,
 * the indexed sub-renderer list and the pop-up menu name through descriptors that are bound to a
 * resource bundle named after this class. It also returns a per-kind icon. None of the descriptors
 * come from a superclass.
 */
package ilog.views.gantt.graphic.renderer;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * JavaBean information object for IlvActivityCompositeRenderer.
 */
public class IlvActivityCompositeRendererBeanInfo extends IlvBeanInfo
{
    /**
     * Every descriptor is resolved against this class, so the getter and setter names in the
     * arrays below must exist on IlvActivityCompositeRenderer.
     */
    private static final Class beanClass = IlvActivityCompositeRenderer.class;

    /**
     * Creates the associated bean descriptor.
     */
    public BeanDescriptor getBeanDescriptor() {
        // The key/value array only names the resource bundle used for the descriptor texts.
        return createBeanDescriptor(beanClass,
                                    new Object[] {
                                        "resourceBundle",
                                        "ilog.views.gantt.graphic.renderer.IlvActivityCompositeRendererBeanInfo"
                                    });
    }

    /**
     * Returns any additional BeanInfo object
     */
    public BeanInfo[] getAdditionalBeanInfo()
    {
        // Null tells introspection, per the BeanInfo contract, that there is no extra BeanInfo to
        // merge.
        return null;
    }

    /** 
     * Returns the property descriptors.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {

        // IlvActivityCompositeRenderer only implements IlvActivityRenderer and extends no bean
        // class, so no inherited descriptors are looked up.
        PropertyDescriptor[] sups =  null;
        int count = sups != null ? sups.length : 0;

        // "size" names only the getter getSize, and the class has no setSize, so this property is
        // read-only and changes only through addRenderer, insertRendererAt or setRenderer. The
        // indexed "renderer" property maps to getRenderer(int), which returns null at or past the
        // end, and to setRenderer(int, renderer), which pads the list with nulls. For example,
        // setting index 3 on an empty list leaves slots 0 to 2 null.
        PropertyDescriptor[] descs = new PropertyDescriptor[] {
            createPropertyDescriptor(beanClass,
                                     "size",
                                     new Object[] {
                                         "getterName",
                                         "getSize",
                                         "resourceBundle",
                                         "ilog.views.gantt.graphic.renderer.IlvActivityCompositeRendererBeanInfo"
                                     }
                ),
            createIndexedPropertyDescriptor(beanClass,
                                            "renderer",
                                            new Object[] {
                                                "indexedGetterName",
                                                "getRenderer",
                                                "indexedSetterName",
                                                "setRenderer",
                                                "resourceBundle",
                                                "ilog.views.gantt.graphic.renderer.IlvActivityCompositeRendererBeanInfo"
                                            }
                ),
            createPropertyDescriptor(beanClass,
                                     "popupMenuName",
                                     new Object[] {
                                         "displayName",
                                         "pop-up menu name",
                                         "shortDescription",
                                         "The name of the pop-up menu of this activity composite renderer.",
                                         "resourceBundle",
                                         "ilog.views.gantt.graphic.renderer.IlvActivityCompositeRendererBeanInfo"
                                     }
                )
        };
        // With sups null, the returned descriptors come only from the three declared here.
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
        // Selects one of four image files by the standard BeanInfo icon constant; other kinds fall
        // through to default with im still null.
        switch(iconKind)
            {
            case BeanInfo.ICON_COLOR_16x16:
                im = loadImage("IlvActivityCompositeRendererColor16.gif");
                break;
            case BeanInfo.ICON_COLOR_32x32:
                im = loadImage("IlvActivityCompositeRendererColor32.gif");
                break;
            case BeanInfo.ICON_MONO_16x16:
                im = loadImage("IlvActivityCompositeRendererMono16.gif");
                break;
            case BeanInfo.ICON_MONO_32x32:
                im = loadImage("IlvActivityCompositeRendererMono32.gif");
                break;
            default :
                break;
            }
        // When no image was obtained, the superclass icon is used instead.
        return im == null ? super.getIcon(iconKind) : im;
    }
}
