/*
 * Holds the product's version constants and, when run as a program, reports them. It builds six
 * text lines, reads command-line flags, prints the lines to standard error, and shows them in a
 * Swing message dialog. It then exits with status zero.
 */
package ilog.views.gantt;

class IlvGanttProductData {
    static final int VERSION = 8;
    static final int MINOR_VERSION = 8;
    static final int SUB_MINOR_VERSION = 0;
    static final int PATCH_LEVEL = 7;
    static final int BUILD_NUMBER = 3032;
    static final int RELEASE_DATE = 20120625;
    static final boolean JLM_MANAGED = false;
    static final boolean FULL_INSTALLER = true;
    public static boolean isFullInstaller() { return FULL_INSTALLER; }

    
    public static void main(String []args) {
	// Each array element is one line, both on the console and in the dialog, because
	// showMessageDialog stacks an array message vertically.
	String []versionStr = new String[] {
	    "Version: " + VERSION + "." + MINOR_VERSION + "."
		+ SUB_MINOR_VERSION,
		"Patch Level: " + PATCH_LEVEL,
		"Build Number: " + BUILD_NUMBER,
		"Release Date: " + RELEASE_DATE,
		"License Manager: " + (JLM_MANAGED ?
				       "JLM" :
				       "none"),
		"Installer Type: " + (FULL_INSTALLER ?
				      "full" :
				      "library")
		};
	boolean showException = false;
	boolean displayConsole = true;
	boolean displayPopup = true;
	// Flags match case-insensitively, and unrecognized arguments are ignored.
	if (args != null)
	    for (int i = 0; i < args.length; i++) {
		if ("-showException".equalsIgnoreCase(args[i])) {
		    showException = true;
		}
		else if ("-noconsole".equalsIgnoreCase(args[i]))
		    displayConsole = false;
		else if ("-nopopup".equalsIgnoreCase(args[i]))
		    displayPopup = false;
	    }
	if (displayConsole) {
	    for (int i = 0; i < versionStr.length; i++)
		System.err.println(versionStr[i]);
	}
	if (displayPopup) {
	    try {
		javax.swing.JOptionPane.
		    showMessageDialog(null, versionStr);
	    }
	    catch (Exception ex) {
		// If the dialog fails, for example with no display, the stack trace is printed only when
		// -showException was given or the system property jviews.product.version.show.exception is
		// "true".
		if (!showException) {
		    try {
			showException =
			    Boolean.getBoolean
			    ("jviews.product.version.show.exception");
		    }
		    catch (Exception ex2) {
			// no exception
		    }
		}
		if (showException) {
		    ex.printStackTrace(System.err);
		}
	    }
	}
	// If exiting throws an exception, main simply returns.
	try {
	    System.exit(0);
	}
	catch (Exception ex) { }
    }

}
