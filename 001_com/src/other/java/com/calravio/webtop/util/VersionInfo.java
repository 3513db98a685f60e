package com.calravio.webtop.util;

public class VersionInfo
{
    /**
     * Version, form generator version and build fields are fixed strings; only the build fields
     * are checked for a build placeholder.
     */
    private static final String s_version              = "10.23";
    private static final String s_formGeneratorVersion = "v047";
    /**
     * Not final, because the getters below replace an unreplaced build token with a readable
     * default on first read.
     */
    private static       String s_buildNumber          = "OR0084";
    private static       String s_buildTime            = "03:51";
    private static       String s_buildDate            = "31-Aug-2017";

    /**
     * Prints the version info to stdout.
     *
     * @param a_arguments not used
    **/
    public static void main (String[] a_arguments)
    {
        System.out.println ("Webtop version          :  " + getVersion ());
        System.out.println ("Build number            :  " + getBuildNumber ());
        System.out.println ("Build date              :  " + getBuildDate ());
        System.out.println ("Build time              :  " + getBuildTime ());
        System.out.println ("Form Generator Version  :  " + getFormGeneratorVersion());
    }
    
    /**
     * Method returns current webtop version.
     *
     * @return s_version String containing webtop full version string.
    **/
    public static String getVersion ()
    {
        return s_version;
    }

    /**
     * Method returns current webtop build number.
     *
     * @return s_buildNumber String containing webtop build number data.
    **/
    public static String getBuildNumber ()
    {
        // The "@build.number@" token shows the build did not substitute a value; it is then
        // reported as "unspecified" from here on.
        if (s_buildNumber.equals ("@build.number@"))
        {
            s_buildNumber = "unspecified";
        }

        return s_buildNumber;
    }

    /**
     * Method returns the webtop build time.
     *
     * @return s_buildTime String containing webtop build time data.
    **/
    public static String getBuildTime ()
    {
        // An unsubstituted "@build.time@" is reported as "unknown".
        if (s_buildTime.equals ("@build.time@"))
        {
            s_buildTime = "unknown";
        }

        return s_buildTime;
    }

    /**
     * Method returns the webtop build date.
     *
     * @return s_buildDate String containing webtop build date data.
    **/
    public static String getBuildDate ()
    {
        // An unsubstituted "@build.date@" is reported as "unknown".
        if (s_buildDate.equals ("@build.date@"))
        {
            s_buildDate = "unknown";
        }
        
        return s_buildDate;
    }
    
    public static String getFormGeneratorVersion()
    {
        return s_formGeneratorVersion;
    }
}
