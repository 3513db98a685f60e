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
  
  /**
   * Text keys are looked up in the resource bundle named here, which is also this class's name.
   */
  public BeanDescriptor getBeanDescriptor()
  {
    return createBeanDescriptor(beanClass, new Object[] { "shortDescription", "A constraint connecting two activities", "isContainer", Boolean.FALSE, "resourceBundle", "ilog.views.gantt.graphic.IlvConstraintGraphicBeanInfo" });
  }
  
  /**
   * Null because superclass properties are merged by hand in getPropertyDescriptors.
   */
  public BeanInfo[] getAdditionalBeanInfo()
  {
    return null;
  }
  
  /**
   * Appends the five properties of this class to those of the first superclass bean info. That
   * array must not be empty.
   */
  public PropertyDescriptor[] getPropertyDescriptors()
  {
    BeanInfo localBeanInfo = getSuperClassBeanInfo(beanClass)[0];
    PropertyDescriptor[] arrayOfPropertyDescriptor1 = localBeanInfo.getPropertyDescriptors();
    int i = arrayOfPropertyDescriptor1 != null ? arrayOfPropertyDescriptor1.length : 0;
    PropertyDescriptor[] arrayOfPropertyDescriptor2 = { createPropertyDescriptor(beanClass, "horizontalExtremitySegmentLength", new Object[] { "shortDescription", "The length of fixed horizontal segments of the link in view pixels.", "displayName", "horizontal extremity segment length", "resourceBundle", "ilog.views.gantt.graphic.IlvConstraintGraphicBeanInfo" }), createPropertyDescriptor(beanClass, "arrowSize", new Object[] { "displayName", "arrow size", "resourceBundle", "ilog.views.gantt.graphic.IlvConstraintGraphicBeanInfo" }), createPropertyDescriptor(beanClass, "connectionType", new Object[] { "propertyEditorClass", ConnectionTypeEditor.class, "displayName", "connection type", "resourceBundle", "ilog.views.gantt.graphic.IlvConstraintGraphicBeanInfo" }), createPropertyDescriptor(beanClass, "endCap", new Object[] { "propertyEditorClass", IlvEndCapPropertyEditor.class, "shortDescription", "The decoration applied at the end of the polyline.", "displayName", "end cap", "resourceBundle", "ilog.views.gantt.graphic.IlvConstraintGraphicBeanInfo" }), createPropertyDescriptor(beanClass, "lineJoin", new Object[] { "propertyEditorClass", IlvLineJoinPropertyEditor.class, "shortDescription", "The decoration applied when two line segments are joined.", "displayName", "line join", "resourceBundle", "ilog.views.gantt.graphic.IlvConstraintGraphicBeanInfo" }) };
    return mergePropertyDescriptors(beanClass, arrayOfPropertyDescriptor1, arrayOfPropertyDescriptor2, false);
  }
  
  /**
   * Only kinds 1 to 4 are mapped. Other kinds, or an image that fails to load, fall back to the
   * superclass icon.
   */
  public Image getIcon(int paramInt)
  {
    Image localImage = null;
    switch (paramInt)
    {
    case 1: 
      localImage = loadImage("IlvConstraintGraphicColor16.gif");
      break;
    case 2: 
      localImage = loadImage("IlvConstraintGraphicColor32.gif");
      break;
    case 3: 
      localImage = loadImage("IlvConstraintGraphicMono16.gif");
      break;
    case 4: 
      localImage = loadImage("IlvConstraintGraphicMono32.gif");
    }
    return localImage == null ? super.getIcon(paramInt) : localImage;
  }
  
  static
  {
    beanClass = IlvConstraintGraphic.class;
  }
}
