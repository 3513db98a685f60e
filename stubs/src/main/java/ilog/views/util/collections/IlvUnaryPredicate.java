/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.util.collections;

public interface IlvUnaryPredicate<T>
{
  boolean evaluate(T object);
}
