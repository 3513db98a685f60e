/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views;

public interface IlvLabelInterface
{
  String getLabel();
  void setLabel(String label);
  IlvRect getLabelBBox(IlvTransformer t);
}
