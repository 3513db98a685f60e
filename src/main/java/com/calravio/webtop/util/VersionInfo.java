package com.calravio.webtop.util;

/**
 * Obtain current version information.  Run this class standalone to display
 * the build number to the console.
 */
public class VersionInfo
{

    /**
     * Print the version information to stdout.
     *
     * @param a_arguments ignore parameters
     */
    public static void  main(final String[] a_arguments)
    {
        System.out.println("Webtop version          :  " + getVersion());
        System.out.println("Build number            :  " + getBuildNumber());
        System.out.println("Build date              :  " + getBuildDate());
        System.out.println("Build time              :  " + getBuildTime());
        System.out.println("Form Generator Version  :  " + getFormGeneratorVersion());
    }

    /**
     * Version strings are fixed here; only the build fields below are checked for unreplaced
     * placeholders.
     */
    private static final String  s_version              = "10.19";
    private static final String s_formGeneratorVersion = "v047";
    /**
     * These fields are not final so the getters can swap an unreplaced placeholder for a fallback
     * text.
     */
    private static String        s_buildNumber          = "OR0025";
    private static String        s_buildTime            = "03:47";
    private static String        s_buildDate            = "25-Mar-2016";

    /**
     * Returns the product version string.
     *
     * @return version
     */
    public static String getVersion()
    {
        return s_version;
    }

    /**
     * Returns the build number, or "unspecified" if the build placeholder
     * was not replaced.
     *
     * @return the build number
     */
    public static String getBuildNumber()
    {
        // If the build did not substitute the token, report "unspecified" instead of the raw
        // placeholder; the field is overwritten so later calls skip the check.
        if (s_buildNumber.equals("@build.number@"))
        {
            s_buildNumber = "unspecified";
        }

        return s_buildNumber;
    }

    /**
     * Returns the time (HH:MM) the build was started, or "unknown" if the
     * build placeholder was not replaced.
     *
     * @return build time
     */
    public static String getBuildTime()
    {
        // An unreplaced time token is turned into "unknown" and stored, so the check runs
        // effectively once.
        if (s_buildTime.equals("@build.time@"))
        {
            s_buildTime = "unknown";
        }

        return s_buildTime;
    }

    /**
     * Returns the date the build was started, or "unknown" if the build
     * placeholder was not replaced.
     *
     * @return build date
     */
    public static String getBuildDate()
    {
        // An unreplaced date token is turned into "unknown" and stored for later calls.
        if (s_buildDate.equals("@build.date@"))
        {
            s_buildDate = "unknown";
        }

        return s_buildDate;
    }

    /**
     * Returns the version tag of the form generator.
     *
     * @return version
     */
    public static String getFormGeneratorVersion()
    {
        return s_formGeneratorVersion;
    }

}
