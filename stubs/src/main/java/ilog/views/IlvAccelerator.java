/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views;

/** A key binding of a manager. */
public abstract class IlvAccelerator
{
  private final int type, key, modifiers;
  public IlvAccelerator(int type, int key, int modifiers) { this.type = type; this.key = key; this.modifiers = modifiers; }
  public int getEventType() { return type; }
  public int getKeyCode() { return key; }
  public int getModifiers() { return modifiers; }
  protected abstract boolean handleEvent(IlvManagerView view);
}
