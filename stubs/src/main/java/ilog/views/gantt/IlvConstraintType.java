/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt;

public final class IlvConstraintType implements java.io.Serializable
{
  public static final IlvConstraintType END_START = new IlvConstraintType("End-Start");
  public static final IlvConstraintType START_START = new IlvConstraintType("Start-Start");
  public static final IlvConstraintType END_END = new IlvConstraintType("End-End");
  public static final IlvConstraintType START_END = new IlvConstraintType("Start-End");
  private static final IlvConstraintType[] ALL = { END_START, START_START, END_END, START_END };
  private final String name;
  private IlvConstraintType(String name) { this.name = name; }
  /** Returns the type whose name is given (case-insensitive), or null. */
  public static IlvConstraintType get(String name)
  {
    for (IlvConstraintType t : ALL)
      if (t.name.equalsIgnoreCase(name)) return t;
    return null;
  }
  public static IlvConstraintType[] getTypes() { return ALL.clone(); }
  public String getName() { return name; }
  public String toString() { return name; }
  private Object readResolve() { return get(name); }
}
