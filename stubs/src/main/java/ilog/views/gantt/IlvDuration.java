/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt;

public class IlvDuration implements Comparable, java.io.Serializable
{
  public static final IlvDuration ONE_MINUTE = new IlvDuration(60000L);
  public static final IlvDuration ONE_HOUR = new IlvDuration(3600000L);
  public static final IlvDuration ONE_DAY = new IlvDuration(86400000L);
  public static final IlvDuration ONE_WEEK = new IlvDuration(7 * 86400000L);
  private final long millis;
  public IlvDuration(long millis) { this.millis = millis; }
  public long getMillis() { return millis; }
  public IlvDuration add(IlvDuration d) { return new IlvDuration(millis + d.millis); }
  public java.util.Date add(java.util.Date d) { return new java.util.Date(d.getTime() + millis); }
  public IlvDuration subtract(IlvDuration d) { return new IlvDuration(millis - d.millis); }
  public IlvDuration multiply(double f) { return new IlvDuration((long) (millis * f)); }
  public IlvDuration negate() { return new IlvDuration(-millis); }
  public int compareTo(Object o) { return Long.compare(millis, ((IlvDuration) o).millis); }
  public boolean equals(Object o) { return o instanceof IlvDuration && ((IlvDuration) o).millis == millis; }
  public int hashCode() { return Long.hashCode(millis); }
  public String toString() { return millis + " ms"; }
}
