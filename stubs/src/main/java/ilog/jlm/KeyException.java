/*
 * Plain stand-in for the licence manager of the gantt/graphics library, which no registry serves.
 * It always refuses: no bundle, module or key is ever licensed, nothing is decoded.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.jlm;

/** A licence key could not be parsed; the code is the key status. */
public class KeyException extends Exception
{
  private final int code;
  public KeyException(int code) { super("key status " + code); this.code = code; }
  public int getCode() { return code; }
}
