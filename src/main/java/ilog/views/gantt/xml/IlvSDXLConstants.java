package ilog.views.gantt.xml;

/**
 * The interface used by various IBM (R) JViews Gantt packages to read/write
 * XML structures from/to SDXL files.
 * Most of that code is needed to write the right tags to XML.
 */
public interface IlvSDXLConstants {

    /** The tag for schedule element. */
    public static final String SCHEDULE_ELEMENT = "schedule";

    /** The tag for activities element. */
    public static final String ACTIVITIES_ELEMENT = "activities";

    /** The tag for activity element. */
    public static final String ACTIVITY_ELEMENT = "activity";


    /** The tag for resources element. */
    public static final String RESOURCES_ELEMENT = "resources";

    /** The tag for resource element. */
    public static final String RESOURCE_ELEMENT = "resource";

    /** The tag for constraints element. */
    public static final String CONSTRAINTS_ELEMENT = "constraints";

    /** The tag for constraint element. */
    public static final String CONSTRAINT_ELEMENT = "constraint";

    /** The tag for reservations element. */
    public static final String RESERVATIONS_ELEMENT = "reservations";

    /** The tag for reservation element. */
    public static final String RESERVATION_ELEMENT = "reservation";

    // The attribute to set the format of the dates in the SDXL file.
    public static final String DATE_FORMAT_ATTRIBUTE = "dateFormat";

    // The attribute to set the language (locale) of time values in the
    // SDXL file.
    public static final String LANGUAGE_ATTRIBUTE = "xml:lang";
}
