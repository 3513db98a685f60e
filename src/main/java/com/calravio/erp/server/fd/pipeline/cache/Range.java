/*
 * Holds the packages, their modules and their sessions selected from an environment for one
 * package combination and language, plus a flag for whether session-level data is available.
 * Lookups search by code, and the list getters sort the backing list in place before returning a
 * read-only view. getSubRange applies a RangeFilter to each session and builds a new Range that
 * contains only the packages and modules that still have a passing session.
 */
package com.calravio.erp.server.fd.pipeline.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class Range
{
    private final String m_packageCombination;
    private final String m_language;
    private List m_packages = new ArrayList();
    /**
     * Read by callers to choose between session-level and module-level handling, and copied into
     * every sub-range.
     */
    private boolean m_supportsSessions;

    /**
     * Both final fields must be assigned, so the no-argument constructor sets them to null.
     */
    private Range()
    {
        m_packageCombination = null;
        m_language = null;
    }

    /**
     * Construct a new range.
     * 
     * @param a_packageCombination
     *            range package combination.
     * @param a_language
     *            range language.
     */
    Range(String a_packageCombination, String a_language)
    {
        m_packageCombination = a_packageCombination;
        m_language = a_language;
    }

    /**
     * Add a package code to this range.
     * 
     * @param a_packageInfo
     *            package code that will be added for the current range.
     */
    final void addPackageInfo(PackageInfo a_packageInfo)
    {
        m_packages.add(a_packageInfo);
    }

    final List getPackageInfoList()
    {
        // The in-place sort also changes the order that getPackageInfo and getSubRange iterate
        // afterwards. Entries that are not PackageInfo compare as equal.
        Collections.sort(m_packages, new Comparator()
        {
            public int compare(Object first, Object second)
            {
                if (first instanceof PackageInfo && second instanceof PackageInfo)
                {
                    String code0 = ((PackageInfo) first).getCode();
                    String code1 = ((PackageInfo) second).getCode();
                    return code0.compareTo(code1);
                }
                else
                {
                    return 0;
                }
            }
        });
        // The view is backed by the live list, so packages added later appear in it, but callers
        // cannot modify the list through it.
        return Collections.unmodifiableList(m_packages);
    }

    final PackageInfo getPackageInfo(String a_code)
    {
        // Linear search by exact code. If codes repeat, the first match in the current order wins;
        // if none matches, null is returned.
        for (Iterator iter = m_packages.iterator(); iter.hasNext();)
        {
            PackageInfo packageInfo = (PackageInfo) iter.next();
            if (packageInfo.getCode().equals(a_code))
            {
                return packageInfo;
            }
        }
        return null;
    }

    final int getPackageInfoCount()
    {
        return m_packages.size();
    }

    final boolean supportsSessions()
    {
        return m_supportsSessions;
    }

    final void setSupportsSessions(boolean a_supportsSessions)
    {
        m_supportsSessions = a_supportsSessions;
    }

    /**
     * Retrieve the language code for this range.
     * 
     * @return <code>String</code> value representing the language code.
     */
    final String getLanguage()
    {
        return m_language;
    }

    /**
     * Retrieve the package combination code for this range.
     * 
     * @return <code>String</code> value representing the package combination
     *         code.
     */
    final String getPackageCombination()
    {
        return m_packageCombination;
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("pc:" + m_packageCombination + "; ");
        sb.append("l:" + m_language + "; ");
        sb.append("#p:" + ((m_packages != null) ? String.valueOf(m_packages.size()) : "null") + "; ");
        return sb.toString();
    }

    final Range getSubRange(RangeFilter a_rangeFilter)
    {
        // The new range shares the combination and language, and copies the session flag directly,
        // because it has no setter call here.
        Range subRange = new Range(m_packageCombination, m_language);
        subRange.m_supportsSessions = m_supportsSessions;
        //passes packages
        if (m_packages != null)
        {
            for (Iterator piter = m_packages.iterator(); piter.hasNext();)
            {
                //passes modules
                PackageInfo packageInfo = (PackageInfo) piter.next();
                // getModuleInfoList sorts the source modules by code, so modules in the sub-range
                // are created in code order.
                List moduleInfoList = packageInfo.getModuleInfoList();
                if (moduleInfoList != null)
                {
                    for (Iterator miter = moduleInfoList.iterator(); miter.hasNext();)
                    {
                        //passes sessions
                        ModuleInfo moduleInfo = (ModuleInfo) miter.next();
                        List sessionInfoList = moduleInfo.getSessionInfoList();
                        if (sessionInfoList != null)
                        {
                            for (Iterator siter = sessionInfoList.iterator(); siter.hasNext();)
                            {
                                SessionInfo sessionInfo = (SessionInfo) siter.next();
                                // Packages and modules are created lazily, only when a session
                                // passes. A package or module with no passing session is left out
                                // of the sub-range entirely.
                                if (a_rangeFilter.pass(sessionInfo))
                                {
                                    String packageInfoCode = packageInfo.getCode();
                                    // Looking up by code ensures that several passing sessions in
                                    // the same package or module share one sub-package and one
                                    // sub-module instead of creating duplicates.
                                    PackageInfo subPackageInfo = subRange.getPackageInfo(packageInfoCode);
                                    if (subPackageInfo == null)
                                    {
                                        subPackageInfo = new PackageInfo(packageInfoCode);
                                        subRange.addPackageInfo(subPackageInfo);
                                    }
                                    String moduleInfoCode = moduleInfo.getCode();
                                    ModuleInfo subModuleInfo = subPackageInfo.getModuleInfo(moduleInfoCode);
                                    if (subModuleInfo == null)
                                    {
                                        subModuleInfo = new ModuleInfo(moduleInfoCode);
                                        subRange.getPackageInfo(packageInfoCode).addModuleInfo(subModuleInfo);
                                    }
                                    // Sessions are cloned before being added to the sub-range
                                    // rather than added as the same instances.
                                    subModuleInfo.addSession((SessionInfo) sessionInfo.clone());
                                }

                            }
                        }
                    }
                }
            }
        }
        return subRange;
    }

}
