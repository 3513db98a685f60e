package ilog.views.gantt;

/** A node in a hierarchy.
 */
public interface IlvHierarchyNode {
}
