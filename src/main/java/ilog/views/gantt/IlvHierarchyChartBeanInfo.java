/*
 * Describes the IlvHierarchyChart bean to JavaBeans tools: its bean descriptor, its editable
 * properties and its icons. Each descriptor is built by an inherited create helper from the fixed
 * beanClass plus an array of alternating attribute names and values. Each array names the same
 * resource bundle, the fully qualified name of this class. getPropertyDescriptors first fetches
 * the superclass's descriptors, then builds the chart's own, then merges the two sets, so a caller
 * gets inherited and chart-specific properties from one call. getIcon picks a GIF for each
 * standard icon kind and hands any kind it cannot supply back to the superclass.
 */
package ilog.views.gantt;

import ilog.views.gantt.beans.editor.ScrollBarVisibilityPolicyEditor;
import ilog.views.gantt.beans.editor.VerticalScrollModeEditor;
import ilog.views.util.beans.IlvBeanInfo;
import ilog.views.util.beans.editor.IlvBaseTextDirectionEditor;
import ilog.views.util.beans.editor.IlvFormattedDatePropertyEditor;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
* BeanInfo of IlvHierarchyChart
*/
public class IlvHierarchyChartBeanInfo extends IlvBeanInfo {
  /**
   * The one class against which the bean descriptor, every property descriptor and the superclass
   * lookup are resolved. Being static and final, it is fixed when the class loads and shared by
   * all instances, so changing it retargets the whole description at once.
   */
  private final static Class beanClass = IlvHierarchyChart.class;
  
  /**
   * Builds the descriptor from beanClass and a two-element attribute array holding only the
   * resourceBundle key and its value. Display names, descriptions and editors for individual
   * properties are set per property in getPropertyDescriptors, not here.
   */
  public BeanDescriptor getBeanDescriptor() {
    // The attribute array alternates names and values. Adding an attribute means appending both a
    // key and its value, so the length stays even and later pairs are not shifted.
    return createBeanDescriptor(beanClass,
                                new Object[] { "resourceBundle",
                                               "ilog.views.gantt.IlvHierarchyChartBeanInfo" });
  }
  
  /**
   * Returning null follows the java.beans.BeanInfo convention for having no additional BeanInfo
   * objects. Inherited properties are still exposed, because getPropertyDescriptors merges the
   * superclass descriptors itself.
   */
  public BeanInfo[] getAdditionalBeanInfo() {
    return null;
  }

  /**
   * Returns the superclass's descriptors merged with the chart's own. Both arrays are rebuilt on
   * every call and nothing is cached in a field. The steps must run in this order, because the
   * merge at the end needs both arrays already built.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    // Only the first element of the returned BeanInfo array is consulted. If that array were
    // empty, the index would throw ArrayIndexOutOfBoundsException, and a null first element would
    // throw NullPointerException on the getPropertyDescriptors call. The descriptor array it
    // yields may itself be null, and it is passed to the merge as is.
    PropertyDescriptor[] gixSuperDescriptors =
      getSuperClassBeanInfo(beanClass)[0].getPropertyDescriptors();
    int length =gixSuperDescriptors==null?0:gixSuperDescriptors.length;
    // Each entry names a chart property by its string and attaches attributes as name/value pairs.
    // Every entry sets resourceBundle, all but "project" set a displayName, four add a
    // shortDescription, and six name a propertyEditorClass. For example, minVisibleTime,
    // maxVisibleTime and visibleTime all use IlvFormattedDatePropertyEditor, while
    // verticalScrollBarPolicy uses ScrollBarVisibilityPolicyEditor. The link to the chart is by
    // name alone, so renaming a chart property means renaming its string here too. A key left
    // without its value would shift every later pair in that entry.
    PropertyDescriptor[] ownPropertyDescriptors = {
      createPropertyDescriptor(beanClass,
                               "ganttModel",
                               new Object[] {
                                 "displayName",
                                 "Gantt model",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
        createPropertyDescriptor(beanClass,
                               "insideBorder",
                               new Object[] {
                                 "displayName",
                                 "inside border",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
      createPropertyDescriptor(beanClass,
                               "tableFont",
                               new Object[] {
                                 "displayName",
                                 "table font",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
      createPropertyDescriptor(beanClass,
                               "tableForeground",
                               new Object[] {
                                 "displayName",
                                 "table foreground",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
      createPropertyDescriptor(beanClass,
                               "tableBackground",
                               new Object[] {
                                 "displayName",
                                 "table background",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
      createPropertyDescriptor(beanClass,
                               "tableGridColor",
                               new Object[] {
                                 "displayName",
                                 "table grid color",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
      createPropertyDescriptor(beanClass,
                               "tableHeaderBackground",
                               new Object[] {
                                 "displayName",
                                 "table header background",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
      createPropertyDescriptor(beanClass,
                               "tableHeaderForeground",
                               new Object[] {
                                 "displayName",
                                 "table header foreground",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
      createPropertyDescriptor(beanClass,
                               "tableHeaderFont",
                               new Object[] {
                                 "displayName",
                                 "table header font",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
      createPropertyDescriptor(beanClass,
                               "tableVisible",
                               new Object[] {
                                 "displayName",
                                 "table visible",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
      createPropertyDescriptor(beanClass,
                               "minimumTableWidth",
                               new Object[] {
                                 "displayName",
                                 "minimum table width",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
      createPropertyDescriptor(beanClass,
                               "ganttSheetBackground",
                               new Object[] {
                                 "displayName",
                                 "Gantt sheet background",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
      createPropertyDescriptor(beanClass,
                               "minimumGanttSheetWidth",
                               new Object[] {
                                 "displayName",
                                 "minimum Gantt sheet width",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
      createPropertyDescriptor(beanClass,
                               "ganttSheetVisible",
                               new Object[] {
                                 "displayName",
                                 "Gantt sheet visible",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
      createPropertyDescriptor(beanClass,
                               "displayingConstraints",
                               new Object[] {
                                 "displayName",
                                 "displaying constraints",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
      createPropertyDescriptor(beanClass,
                               "constraintLayerVisible",
                               new Object[] {
                                 "displayName",
                                 "constraint layer visible",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
      createPropertyDescriptor(beanClass,
                               "ganttSheetToolTipsEnabled",
                               new Object[] {
                                 "displayName",
                                 "Gantt sheet tooltips enabled",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
      createPropertyDescriptor(beanClass,
                               "multipleRowActivityGraphicsEnabled",
                               new Object[] {
                                 "shortDescription",
                                 "Whether activity graphics are allowed "+
                                   "to be drawn over multiple rows.",
                                 "displayName",
                                 "multiple row activity graphics enabled",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
      createPropertyDescriptor(beanClass,
                               "constantZoomFactorOnWidthChange",
                               new Object[] {
                                 "displayName",
                                 "constant zoom factor on width change",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
      createPropertyDescriptor(beanClass,
                               "verticalScrollBarPolicy",
                               new Object[] {
                                 "propertyEditorClass",
                                 ScrollBarVisibilityPolicyEditor.class,
                                 "displayName",
                                 "vertical scroll bar policy",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
      createPropertyDescriptor(beanClass,
                               "horizontalScrollBarVisible",
                               new Object[] {
                                 "displayName",
                                 "horizontal scroll bar visible",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
      createPropertyDescriptor(beanClass,
                               "dividerLocation",
                               new Object[] {
                                 "displayName",
                                 "divider location",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
      createPropertyDescriptor(beanClass,
                               "dividerOpaqueMove",
                               new Object[] {
                                 "displayName",
                                 "divider opaque move",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
      createPropertyDescriptor(beanClass,
                               "dividerSize",
                               new Object[] {
                                 "displayName",
                                 "divider size",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
      createPropertyDescriptor(beanClass,
                               "dividerOneTouchExpandable",
                               new Object[] {
                                 "displayName",
                                 "divider one touch expandable",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
      createPropertyDescriptor(beanClass,
                               "timeScale",
                               new Object[] {
                                 "displayName",
                                 "time scale",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
      createPropertyDescriptor(beanClass,
                               "timeScaleForeground",
                               new Object[] {
                                 "displayName",
                                 "time scale foreground",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
      createPropertyDescriptor(beanClass,
                               "timeScaleBackground",
                               new Object[] {
                                 "displayName",
                                 "time scale background",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
      createPropertyDescriptor(beanClass,
                               "timeScaleFont",
                               new Object[] {
                                 "displayName",
                                 "time scale font",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
      createPropertyDescriptor(beanClass,
                               "baseTextDirection",
                               new Object[] {
                                 "propertyEditorClass",
                                 IlvBaseTextDirectionEditor.class,
                                 "displayName",
                                 "base text direction",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
      createPropertyDescriptor(beanClass,
                               "rootRowVisible",
                               new Object[] {
                                 "displayName",
                                 "root row visible",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
      createPropertyDescriptor(beanClass,
                               "rowHeight",
                               new Object[] {
                                 "displayName",
                                 "row height",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
      createPropertyDescriptor(beanClass,
                               "project",
                               new Object[] {
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
      createPropertyDescriptor(beanClass,
                               "verticalScrollMode",
                               new Object[] {
                                 "propertyEditorClass",
                                 VerticalScrollModeEditor.class,
                                 "displayName",
                                 "vertical scroll mode",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
      createPropertyDescriptor(beanClass,
                               "mouseWheelEnabled",
                               new Object[] {
                                 "shortDescription",
                                 "Flag for enabling/disabling mouse wheel scrolling",
                                 "displayName",
                                 "mouse wheel enabled",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
      createPropertyDescriptor(beanClass,
                               "minVisibleTime",
                               new Object[] {
                                 "propertyEditorClass",
                                 IlvFormattedDatePropertyEditor.class,
                                 "displayName",
                                 "min visible time",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
      createPropertyDescriptor(beanClass,
                               "maxVisibleTime",
                               new Object[] {
                                 "propertyEditorClass",
                                 IlvFormattedDatePropertyEditor.class,
                                 "displayName",
                                 "max visible time",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
      createPropertyDescriptor(beanClass,
                               "visibleTime",
                               new Object[] {
                                 "propertyEditorClass",
                                 IlvFormattedDatePropertyEditor.class,
                                 "displayName",
                                 "visible time",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
      createPropertyDescriptor(beanClass,
                               "visibleIntervalAnimationSteps",
                               new Object[] {
                                 "shortDescription",
                                 "The number of steps in the animation of changes to the visible interval of the chart.",
                                 "displayName",
                                 "visible interval animation steps",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  }),
      createPropertyDescriptor(beanClass,
                               "timeConverter",
                               new Object[] {
                                 "shortDescription",
                                 "The time converter used by the Gantt sheet and the time scale.",
                                 "displayName",
                                 "time converter",
                                 "resourceBundle",
                                 "ilog.views.gantt.IlvHierarchyChartBeanInfo"
                  })
    };
    // Combines the inherited and own descriptors into the single array handed to tools. The false
    // argument is passed through to mergePropertyDescriptors, which decides how it is used and
    // which descriptor survives when a property name appears in both arrays.
    return mergePropertyDescriptors(beanClass, gixSuperDescriptors,
                                    ownPropertyDescriptors, false);
  }

  /**
   * Maps the four standard BeanInfo icon kinds, colour and monochrome at 16x16 and 32x32 pixels,
   * to GIF names loaded through loadImage. For example, ICON_MONO_32x32 loads
   * "IlvHierarchyChartMono32.gif". An iconType outside these four constants matches no case and
   * leaves image null.
   */
  public Image getIcon(int iconType) {
    // Starting at null lets the final return tell whether any case produced an image.
    Image image = null;
    // The switch has no default branch, so an unmatched value skips every case and goes straight
    // to the fallback below.
    switch(iconType) {
    // Each case ends in break. Without it, control would fall into the next case and overwrite
    // image with a different size or palette, so a 16x16 colour request would end up with a 32x32
    // image.
    case(ICON_COLOR_16x16) :
    image = loadImage("IlvHierarchyChartColor16.gif");
    break;
    case(ICON_COLOR_32x32) :
    image = loadImage("IlvHierarchyChartColor32.gif");
    break;
    case(ICON_MONO_16x16) :
    image = loadImage("IlvHierarchyChartMono16.gif");
    break;
    case(ICON_MONO_32x32) :
    image = loadImage("IlvHierarchyChartMono32.gif");
    break;
    }
    // Falls back to the inherited getIcon whenever no case matched or loadImage returned null. In
    // that case the superclass decides the result for the same iconType, and that result may
    // itself be null.
    return image == null ? super.getIcon(iconType) : image;
  }
}
