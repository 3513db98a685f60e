/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views;

public interface IlvApplyObject
{
  void apply(IlvGraphic obj, Object arg);
}
