package com.calravio.webtop.client;

import java.awt.Container;

import javax.swing.SizeRequirements;

/**
 * Size requirements of one component laid out by the ConnectingHorizontalLayoutManager. Each
 * requirement remembers the class of its component, so the tiling can leave the connector padding
 * after every component that is not of a connecting class, and after the last one.
 */
public class ConnectingHorizontalSizeRequirements extends SizeRequirements
{
  /**
   * Null in the totals made by copyOf.
   */
  private Class<?> m_componentClass;

  public ConnectingHorizontalSizeRequirements(int a_min, int a_pref, int a_max, float a_alignment, Class<?> a_componentClass)
  {
    super(a_min, a_pref, a_max, a_alignment);
    m_componentClass = a_componentClass;
  }

  public static ConnectingHorizontalSizeRequirements getTiledSizeRequirements(ConnectingHorizontalSizeRequirements[] a_children)
  {
    // The result is copied so callers get this type. The copy carries no component class.
    return copyOf(SizeRequirements.getTiledSizeRequirements(a_children));
  }

  public static ConnectingHorizontalSizeRequirements getAlignedSizeRequirements(ConnectingHorizontalSizeRequirements[] a_children)
  {
    return copyOf(SizeRequirements.getAlignedSizeRequirements(a_children));
  }

  private static ConnectingHorizontalSizeRequirements copyOf(SizeRequirements a_req)
  {
    return new ConnectingHorizontalSizeRequirements(a_req.minimum, a_req.preferred, a_req.maximum, a_req.alignment, null);
  }

  /**
   * Tiles the children like SizeRequirements does in the space that is left after the padding,
   * then moves each child right by the padding left after the children before it. a_total holds
   * that padding in its preferred and maximum size.
   */
  public static void calculateTiledPositions(int a_allocated, ConnectingHorizontalSizeRequirements a_total,
                                             ConnectingHorizontalSizeRequirements[] a_children, int[] a_offsets,
                                             int[] a_spans, boolean a_forward, Container a_target, int a_padding,
                                             Class<?>[] a_connectingClasses)
  {
    // Padding follows every non-connecting child, and always the last one. With three children
    // where only the middle one is connecting, and padding 4, extra is 8.
    int extra = 0;
    for (int i = 0; i < a_children.length; i++)
    {
      if (hasPaddingAfter(a_children, i, a_connectingClasses))
      {
        extra += a_padding;
      }
    }
    // The padding is taken out of the preferred and maximum sizes, so the standard tiling sees
    // only the children.
    SizeRequirements total = new SizeRequirements(a_total.minimum, a_total.preferred - extra, a_total.maximum - extra, a_total.alignment);
    // The space never goes below 0, even when less is allocated than the padding needs.
    SizeRequirements.calculateTiledPositions(Math.max(0, a_allocated - extra), total, a_children, a_offsets, a_spans, a_forward);

    int shift = 0;
    for (int i = 0; i < a_children.length; i++)
    {
      // The shift grows only after child i is placed, so its padding moves the later children. In
      // the example, offsets 0, 10, 20 become 0, 14, 24, or are moved left when going backward.
      a_offsets[i] += a_forward ? shift : -shift;
      if (hasPaddingAfter(a_children, i, a_connectingClasses))
      {
        shift += a_padding;
      }
    }
  }

  public static void calculateAlignedPositions(int a_allocated, ConnectingHorizontalSizeRequirements a_total,
                                               ConnectingHorizontalSizeRequirements[] a_children, int[] a_offsets, int[] a_spans)
  {
    SizeRequirements.calculateAlignedPositions(a_allocated, a_total, a_children, a_offsets, a_spans);
  }

  private static boolean hasPaddingAfter(ConnectingHorizontalSizeRequirements[] a_children, int a_index, Class<?>[] a_connectingClasses)
  {
    // The last child is always padded, even when it is of a connecting class.
    return a_index == a_children.length - 1
      || !ConnectingHorizontalLayoutManager.isObjectInstanceOfAConnectingClass(a_children[a_index].m_componentClass, a_connectingClasses);
  }
}
