/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.util;

public class IlvRuntimeException extends RuntimeException
{
  public IlvRuntimeException() { }
  public IlvRuntimeException(String message) { super(message); }
  public IlvRuntimeException(Throwable cause) { super(cause); }
  public IlvRuntimeException(String message, Throwable cause) { super(message, cause); }
}
