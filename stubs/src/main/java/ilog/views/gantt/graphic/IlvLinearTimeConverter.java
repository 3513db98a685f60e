/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.graphic;

import ilog.views.gantt.IlvDuration;
import java.util.Date;

/** One unit per given duration, counted from a reference time. */
public class IlvLinearTimeConverter implements IlvTimeConverter, java.io.Serializable
{
  private final Date reference;
  private final IlvDuration unit;
  public IlvLinearTimeConverter() { this(DEFAULT_REFERENCE_TIME, IlvDuration.ONE_HOUR); }
  public IlvLinearTimeConverter(Date reference, IlvDuration unit) { this.reference = reference; this.unit = unit; }
  public Date getReferenceTime() { return reference; }
  public IlvDuration getUnit() { return unit; }
  public double getUnits(Date time) { return (time.getTime() - reference.getTime()) / (double) unit.getMillis(); }
  public Date getTime(double units) { return new Date(reference.getTime() + Math.round(units * unit.getMillis())); }
  public boolean isLinear() { return true; }
}
