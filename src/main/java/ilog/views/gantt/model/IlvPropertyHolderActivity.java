package ilog.views.gantt.model;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.property.IlvUserPropertyHolder;

/**
 * This interface represents an activity that can hold user property.
 * It allows to specify the time properties that need to be considered as times when formatting.
 */

public interface IlvPropertyHolderActivity extends IlvActivity, IlvUserPropertyHolder {
  /**
   * Defines a property name to represent the start time of an activity.
   * This value can be used as a value for {@link #setTimeProperties}.
   */
  public static final String START_TIME_PROPERTY = "startTime"; //$NON-NLS-1$
  
  /**
   * Defines a property name to represent the end time of an activity.
   * This value can be used as a value for {@link #setTimeProperties}.
   */
  public static final String END_TIME_PROPERTY = "endTime"; //$NON-NLS-1$
  
  /**
   * Defines the special property name of {@link #getTimeProperties}.
   */
  public static final String TIME_PROPERTIES_PROPERTY = "timeProperties"; //$NON-NLS-1$
  
  
  /**
   * Returns the list of the user property names that represent time values.
   * @return the list of user property names that represent time values.
   */
  public String[] getTimeProperties();
  
  /**
   * Associates a set of user property names with time values.
   * @param timeProperties the user property names that represent time values.
   */
  public void setTimeProperties(String[] timeProperties);
}
