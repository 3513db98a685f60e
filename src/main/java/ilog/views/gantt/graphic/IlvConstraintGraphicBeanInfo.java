/*
 * Describes IlvConstraintGraphic to bean tools. getPropertyDescriptors merges five extra
 * properties onto those of the superclass, and getIcon supplies the icons. Every descriptor names
 * the same resource bundle for its localized texts. beanClass is assigned in the static
 * initializer at the end of the class, before any method can run.
 */
package ilog.views.gantt.graphic;

import ilog.views.gantt.beans.editor.ConnectionTypeEditor;
import ilog.views.util.beans.IlvBeanInfo;
import ilog.views.util.beans.editor.IlvEndCapPropertyEditor;
import ilog.views.util.beans.editor.IlvLineJoinPropertyEditor;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

public class IlvConstraintGraphicBeanInfo
  extends IlvBeanInfo
{
  private static final Class beanClass;
  
  public BeanDescriptor getBeanDescriptor()
  {
    // Marks the bean as a non-container and gives it a short description.
    return createBeanDescriptor(beanClass, new Object[] { "shortDescription", "A constraint connecting two activities", "isContainer", Boolean.FALSE, "resourceBundle", "ilog.views.gantt.graphic.IlvConstraintGraphicBeanInfo" });
  }
  
  public BeanInfo[] getAdditionalBeanInfo()
  {
    // Null means there is no additional BeanInfo beyond the one returned for the superclass.
    return null;
  }
  
  public PropertyDescriptor[] getPropertyDescriptors()
  {
    // Uses the first BeanInfo returned for the superclass; a null descriptor array is handled by
    // the ternary below.
    BeanInfo superBeanInfo = getSuperClassBeanInfo(beanClass)[0];
    PropertyDescriptor[] superDescriptors = superBeanInfo.getPropertyDescriptors();
    int i = superDescriptors != null ? superDescriptors.length : 0;
    // Each of the five names must match a getter on IlvConstraintGraphic, and the shown class
    // declares all five. connectionType, endCap and lineJoin get custom editors so tools can offer
    // named choices instead of raw ints.
    PropertyDescriptor[] descriptors = { createPropertyDescriptor(beanClass, "horizontalExtremitySegmentLength", new Object[] { "shortDescription", "The length of fixed horizontal segments of the link in view pixels.", "displayName", "horizontal extremity segment length", "resourceBundle", "ilog.views.gantt.graphic.IlvConstraintGraphicBeanInfo" }), createPropertyDescriptor(beanClass, "arrowSize", new Object[] { "displayName", "arrow size", "resourceBundle", "ilog.views.gantt.graphic.IlvConstraintGraphicBeanInfo" }), createPropertyDescriptor(beanClass, "connectionType", new Object[] { "propertyEditorClass", ConnectionTypeEditor.class, "displayName", "connection type", "resourceBundle", "ilog.views.gantt.graphic.IlvConstraintGraphicBeanInfo" }), createPropertyDescriptor(beanClass, "endCap", new Object[] { "propertyEditorClass", IlvEndCapPropertyEditor.class, "shortDescription", "The decoration applied at the end of the polyline.", "displayName", "end cap", "resourceBundle", "ilog.views.gantt.graphic.IlvConstraintGraphicBeanInfo" }), createPropertyDescriptor(beanClass, "lineJoin", new Object[] { "propertyEditorClass", IlvLineJoinPropertyEditor.class, "shortDescription", "The decoration applied when two line segments are joined.", "displayName", "line join", "resourceBundle", "ilog.views.gantt.graphic.IlvConstraintGraphicBeanInfo" }) };
    return mergePropertyDescriptors(beanClass, superDescriptors, descriptors, false);
  }
  
  /**
   * Only the four BeanInfo ICON_ kinds are mapped. Other kinds, or an image that fails to load,
   * fall back to the superclass icon.
   */
  public Image getIcon(int kind)
  {
    Image image = null;
    switch (kind)
    {
    case BeanInfo.ICON_COLOR_16x16: 
      image = loadImage("IlvConstraintGraphicColor16.gif");
      break;
    case BeanInfo.ICON_COLOR_32x32: 
      image = loadImage("IlvConstraintGraphicColor32.gif");
      break;
    case BeanInfo.ICON_MONO_16x16: 
      image = loadImage("IlvConstraintGraphicMono16.gif");
      break;
    case BeanInfo.ICON_MONO_32x32: 
      image = loadImage("IlvConstraintGraphicMono32.gif");
    }
    return image == null ? super.getIcon(kind) : image;
  }
  
  static
  {
    // Runs at class initialization, so beanClass is set before any instance method uses it.
    beanClass = IlvConstraintGraphic.class;
  }
}
