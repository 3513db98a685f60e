package ilog.views.gantt.util.log;

/**
 * A list of confidence levels for log messages. This list contains the values
 * that can be assigned to the confidence level of a {@link Log}, as well as the
 * confidence level of any {@link LogFacility}, in order to filter some of the
 * messages issued by a component of the application.
 * 
 */
public interface LogConstants {

    /**
     * No log.
     */
    final static int DEACTIVATE_LEVEL = 0;

    /**
     * Log confidence level for critical messages that are typically logged when
     * an exception is thrown. This level should preferably <b>not</b> be used in
     * other conditions.
     */
    final static int CRITICAL_ERROR_LEVEL = 1;

    /**
     * Log confidence level for error messages that are typically logged when an
     * error occurs and that cannot be recovered.
     */
    final static int ERROR_LEVEL = 2;

    /**
     * Log confidence level for warning messages that are typically logged when
     * an error occurs but can be recovered.
     */
    final static int WARNING_LEVEL = 3;

    /**
     * Log confidence level that is typically used to disclose various
     * information.
     */
    final static int INFO_LEVEL = 4;

    /**
     * Log confidence level that is typically used to disclose debug information
     * for the public API's method.
     */
    final static int API_PUBLIC_LEVEL = 5;

    /**
     * Log confidence level that is typically used to disclose debug information
     * for the non public API's method. This is reserved for non public method
     */
    final static int API_PRIVATE_LEVEL = 6;

    /**
     * Log confidence level that is typically used to debug the execution of the
     * component (chronologies and so on).
     */
    final static int TRACE_LEVEL = 7;

}
