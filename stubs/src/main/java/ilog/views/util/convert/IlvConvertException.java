/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.util.convert;

public class IlvConvertException extends Exception
{
  public IlvConvertException(String message) { super(message); }
}
