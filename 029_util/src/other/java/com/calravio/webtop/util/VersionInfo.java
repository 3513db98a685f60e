/*
 * Holds fixed version and build strings and prints them from the command line. The main method
 * reads each value through the same getters other code calls, so its output matches theirs.
 */
package com.calravio.webtop.util;

/**
 * Allows easy access to the build version, date and time for the build.
 */
public class VersionInfo {

    private static final String s_version = "10.6";
    private static final String s_formGeneratorVersion = "v047";
    /**
     * Not final, because getBuildNumber may overwrite it; the build time and date fields are the
     * same.
     */
    private static String s_buildNumber = "BL0081";
    private static String s_buildTime = "22:59";
    private static String s_buildDate = "05-Dec-2012";

    /**
     * Prints one labelled line per value and ignores its arguments.
     */
    public static void main(String args[]) {
        System.out.println("Webtop version          :  " + getVersion());
        System.out.println("Build number            :  " + getBuildNumber());
        System.out.println("Build date              :  " + getBuildDate());
        System.out.println("Build time              :  " + getBuildTime());
        System.out.println("Form Generator Version  :  " + getFormGeneratorVersion());
    }

    public static String getVersion() {
        return s_version;
    }

    public static String getBuildNumber() {
        // If the field still holds this literal token, it is replaced once with a fallback that
        // later calls return directly.
        if (s_buildNumber.equals("@build.number@")) {
            s_buildNumber = "unspecified";
        }
        return s_buildNumber;
    }

    public static String getBuildTime() {
        // Unlike the build number, the fallback here is unknown.
        if (s_buildTime.equals("@build.time@")) {
            s_buildTime = "unknown";
        }
        return s_buildTime;
    }

    public static String getBuildDate() {
        if (s_buildDate.equals("@build.date@")) {
            s_buildDate = "unknown";
        }
        return s_buildDate;
    }

    public static String getFormGeneratorVersion() {
        return s_formGeneratorVersion;
    }

}
