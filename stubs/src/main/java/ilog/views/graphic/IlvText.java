/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.graphic;

import ilog.views.*;
import java.awt.*;
import java.awt.geom.*;

/** A text graphic; drawn like a label. */
public class IlvText extends IlvLabel
{
  /**
   * Drawn as one centred line, unlike the library text, which lays out multi-line text.
   */
  public IlvText(IlvPoint p, String text) { super(p, text); }
}
