// Stand-in for JDIC's internal browser helper (org.jdesktop.jdic.browser.internal.WebBrowserUtil): the OS flag only.
package org.jdesktop.jdic.browser.internal;

public class WebBrowserUtil
{
	public static final boolean IS_OS_WINDOWS = System.getProperty("os.name", "").startsWith("Windows");
}
