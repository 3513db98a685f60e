/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views;

/** A manager that also holds links between its graphics. */
public class IlvGrapher extends IlvManager
{
  public IlvGrapher() { }
  public IlvGrapher(int layerCount) { super(layerCount); }
  public void addLink(IlvLinkImage link, int layer, boolean redraw) { addObject(link, layer, redraw); }
  public void addLink(IlvLinkImage link, boolean redraw) { addObject(link, redraw); }
}
