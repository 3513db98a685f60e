package ilog.views.gantt.styling;

/**
 * Class defining the functions in an {@link ilog.views.util.css.model.IlvExpressionParser}
 * namespace for Gantt-specific properties.
 * 
 */
public final class IlvGanttFunction
{
    /**
     * Private constructor: the class only groups nested function types and is never instantiated.
     */
    private IlvGanttFunction() {
    }

    /**
     * <p>The Darker Color function computes a color slightly darker than the
     * specified color. It has one parameter, which is the name of a color.</p>
     * 
     * <p>Available in the "gantt" namespace.
     */
    static class DarkerColor
        extends
            ilog.views.gantt.graphic.renderer.IlvGanttFunction.DarkerColor
    {
        /**
         * Creates a <code>ilog.views.gantt.styling.IlvGanttFunction.DarkerColor</code>.
         */
        public DarkerColor() {
            super();
        } 
    }

    /**
     * <p>The Format Duration function formats a duration according to the 
     * given format. The duration to format can be retrieved in two ways:
     * as a property from the activity (passed as the second parameter) or
     * by calculation (time between its start time and its end time). 
     * The format is a string 
     * that can contain any characters and may include 
     * the days, hours, minutes, seconds, and tenths of seconds of the duration
     * (in brackets). Zero days, hours, or minutes are omitted if there is 
     * no higher non-zero value and no lower value. Lower values
     * are included when present and wrapped in optional brackets or as part 
     * of the format string, if present. Zero seconds are omitted if there
     * are no higher non-zero values unless tenths of a second are present and
     * non-zero; however, they are included and wrapped in optional brackets
     * as part of the format string.</p>
     * 
     * <p>Here are some example formats :</p>
     * <ul>
     *   <li>"[d:]h:[mm:]ss" : format that retains all values lower than any
     *       non-zero value, e.g. 33 minutes displays as "0:33:00", 1 day and
     *       1 hour displays as "1 day, 1:00:00".</li>
     *   <li>"HH:mm:ss.t" : format that retains all values including zeros,
     *       e.g. 2 hours displays as "2:00:00".</li>
     *   <li>"d [day[s]], [h:]mm[:ss]", displays the days as "day" or "days",
     *       but not if the days are 0.</li>
     * </ul>
     * 
     * <p>Available in the "gantt" namespace.</p>
     */
    static class FormatDuration
        extends
            ilog.views.gantt.graphic.renderer.IlvGanttFunction.FormatDuration
    {
        /**
         * Creates a <code>ilog.views.gantt.styling.IlvGanttFunction.FormatDuration</code>.
         */
        public FormatDuration() {
            super();
        }  
    }

    /**
     * <p>The Format Date function formats a date according to the given 
     * date and time formatter specification contained in the first parameter.
     * You can use this function, for example, to display a date or an activity
     * start time in a specific way.</p>
     * 
     * <p>For detailed information about the date/time formatting language, see the 
     * <a href="http://userguide.icu-project.org/formatparse/datetime"> ICU documentation.</a></p>
     * 
     * <p>Some examples of DateTime formatting in the default locale are 
     * (from the ICU documentation):</p>
     *   <ul>
     *       <li><code>dd-MMM-yyyy HH:mm</code> 20-Oct-2006 15:19</li>
     *       <li><code>dd-MMM-yy</code> 20-Oct-06</li>
     *       <li><code>dd/MM/yy</code> 20/10/06</li>
     *       <li><code>'at' h:mmaa, d MMM, yyyy</code> at 11:22AM, 2 Nov, 2006</li>
     *       <li><code>HH:mm:ss</code> 15:19:12</li>
     *       <li><code>HH 'heure de la prière,' mm 'minutes,' ss 'seconds'</code> 15 heure de la prière, 19 minutes, 12 seconds</li>
     *   </ul>
     * </p>
     * 
     * <p>Available in the "gantt" namespace.</p>
     */
    static class FormatDate
        extends
            ilog.views.gantt.graphic.renderer.IlvGanttFunction.FormatDate
    {
        /**
         * Creates a <code>FormatDate</code>.
         */
        public FormatDate() {
            super();
        }  
    }
    
    /**
     * <p>The Activity Property function returns an activity property whose
     * name is given. The optional second parameter is the default returned 
     * value if the property is not found.</p>
     * 
     * <p>Use this function to get an activity property 
     * from within a style sheet. It can be useful to set the label of an
     * activity from an activity property.
     * 
     * <p>Available in the "gantt" namespace.</p>
     */
    static class ActivityProperty
        extends
            ilog.views.gantt.graphic.renderer.IlvGanttFunction.ActivityProperty
    {
        /**
         * Creates an <code>ActivityProperty</code>.
         */        
        public ActivityProperty() {
            super();
        }  
    }
}
