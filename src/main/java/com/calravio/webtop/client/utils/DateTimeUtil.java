package com.calravio.webtop.client.utils;

import com.calravio.webtop.util.StringUtil;

/**
 * Utilities to help formatting dates and time entities within the application
 */
public abstract class DateTimeUtil {

    private DateTimeUtil() {
    }

    /**
     * Converts an Infor 24-hour clock time to the equivalent am/pm
     * representation. Afternoon times get 12 hours subtracted and the pm
     * marker. If pattern doesn't contain hh (hour) and end with aa (am/pm
     * marker) then a_time is returned 
     *  
     * @param a_time The time to convert, for example 1619
     * @param a_pattern The pattern, e.g hhaa, hhmmaa
     * @return The 12-hour clock representation, for example 0419pm
     */
    public static String convertInfor24to12HourClock(final String a_time, final String a_pattern) {
        // a_pattern must be non-null whenever a_time is non-empty. Non-numeric input, or a value
        // too large for an int, is returned unchanged.
        if ((StringUtil.notEmpty(a_time)) &&
                (a_pattern.contains("hh")) &&
                (a_pattern.endsWith("aa")) &&
                (StringUtil.isNumeric(a_time))) {
            String timeWithMarker = a_time;
            // The index of "aa" is the digit count, e.g. 4 for "hhmmaa".
            final int numericalSizeOfPattern = a_pattern.indexOf("aa");
            String marker = "am";
            try {
                // Scales 12 to the hour position: 4 digits give factor 100 and 1200, 2 digits give
                // factor 1 and 12.
                final int factor = (int) Math.pow(10D, Math.max(0, numericalSizeOfPattern - 2));
                final int twelveOClock = 12 * factor; //12 o' clock
                int intTime = Integer.valueOf(a_time);
                if (intTime >= twelveOClock) {
                    marker = "pm";
                    intTime -= twelveOClock; // Subtract 12 hours if its afternoon
                }
                // Hour zero becomes 12: 0030 gives 1230am, 1205 gives 1205pm, 1619 gives 0419pm.
                if (intTime / factor == 0) {
                    intTime += twelveOClock; // Add 12 hours as midnight or midday
                }
                timeWithMarker = String.format("%0" + numericalSizeOfPattern + "d" , Integer.valueOf(intTime)) + marker;
            } 
            catch(final NumberFormatException e) {
                //Just pass through
            }
            return timeWithMarker;
        }
        return a_time;
    }
}
