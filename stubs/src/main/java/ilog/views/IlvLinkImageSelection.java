/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views;

public class IlvLinkImageSelection extends IlvSelection
{
  private int handlesShape;
  public IlvLinkImageSelection(IlvLinkImage link) { super(link); }
  public void setHandlesShape(int shape) { handlesShape = shape; }
  public int getHandlesShape() { return handlesShape; }
}
