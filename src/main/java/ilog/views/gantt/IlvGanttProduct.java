package ilog.views.gantt;

import ilog.jlm.Jlm;

/**
 * The <code>IlvGanttProduct</code> holds version information about the current installation.
 */
public class IlvGanttProduct {
    /**
     * These constants are duplicated in IlvGanttProductData, and the two copies must be kept equal
     * by hand.
     */
    private static final int VERSION = 8;
    private static final int MINOR_VERSION = 8;
    private static final int SUB_MINOR_VERSION = 0;
    private static final int PATCH_LEVEL = 7;
    private static final long BUILD_NUMBER = 3032L;
    private static final int RELEASE_DATE = 20120625;
    
    static {
	// Registration runs once, when the class is first loaded, so it only happens if some code
	// touches this class.
	Jlm.registerBundle(
		new Jlm.Bundle("JViews-Gantt",
			       new Jlm.ProductAtMinimumVersion[] {
				   new Jlm.ProductAtMinimumVersion("JViews-Gantt",
				       VERSION + MINOR_VERSION * .09999f + 0F),
				   new Jlm.ProductAtMinimumVersion("JViews-Enterprise",
				       VERSION + MINOR_VERSION * .09999f + 0F)
			       }) {
			   public int getBundleVersion() {
			       return VERSION;
			   }
			   public int getBundleMinorVersion() {
			       return MINOR_VERSION;
			   }
			   public int getBundleSubMinorVersion() {
			       return SUB_MINOR_VERSION;
			   }
			   public int getBundlePatchLevel() {
			       return PATCH_LEVEL;
			   }
			   public int getBundleReleaseDate() {
			       return RELEASE_DATE;
			   }

			   // Reports that this bundle is not managed by the license manager, matching
			   // JLM_MANAGED in IlvGanttProductData.
			   public boolean isJLMManaged() {
			       return false;
			   }

			   public boolean isFullInstaller() {
			       return true;
			   }
		       }

		);
    }
    
    /**
     * There is no instance state, so construction is blocked and all access goes through the
     * static getters.
     */
    private IlvGanttProduct() { }

    /**
     * Returns the major version number of the current installation of JViews Gantt.
     */
    public static final int getVersion() {
        return VERSION;
    }

    /**
     * Returns the minor version number of the current installation of JViews Gantt.
     */
    public static final int getMinorVersion() {
        return MINOR_VERSION;
    }

    /**
     * Returns the sub-minor version number of the current installation of JViews Gantt.
     */
    public static final int getSubMinorVersion() {
        return SUB_MINOR_VERSION;
    }

    /**
     * Returns the patch level of the current installation of JViews Gantt.
     */
    public static final int getPatchLevel() {
        return PATCH_LEVEL;
    }

    /**
     * Returns the build number of the current installation of JViews Gantt.
     */
    public static final long getBuildNumber() {
        return BUILD_NUMBER;
    }

    /**
     * Returns the release date of the current installation of JViews Gantt.
     */
    public static final int getReleaseDate() {
        return RELEASE_DATE;
    }

}
