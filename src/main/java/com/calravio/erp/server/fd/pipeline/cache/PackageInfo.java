package com.calravio.erp.server.fd.pipeline.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A package code and its modules, in insertion order until getModuleInfoList sorts them in place.
 * Duplicate module codes are not rejected; lookups find the first.
 */
public class PackageInfo
{
    private String m_code;
    private List m_modules = new ArrayList();

    /**
     * Construct a new package info.
     * 
     * @param a_code
     *            code assigned to this package.
     */
    PackageInfo(String a_code)
    {
        m_code = a_code;
    }

    final void addModuleInfo(ModuleInfo a_moduleInfo)
    {
        m_modules.add(a_moduleInfo);
    }

    final List getModuleInfoList()
    {
        // This sorts the backing list itself, so later iteration follows code order. Codes must
        // not be null.
        Collections.sort(m_modules, new Comparator()
        {
            public int compare(Object first, Object second)
            {
                if (first instanceof ModuleInfo && second instanceof ModuleInfo)
                {
                    String code0 = ((ModuleInfo) first).getCode();
                    String code1 = ((ModuleInfo) second).getCode();
                    return code0.compareTo(code1);
                }
                else
                {
                    return 0;
                }
            }
        });

        // The view reflects later additions and removals, and cannot be changed through itself.
        return Collections.unmodifiableList(m_modules);
    }

    final ModuleInfo getModuleInfo(String a_code)
    {
        for (Iterator iter = m_modules.iterator(); iter.hasNext();)
        {

            ModuleInfo moduleInfo = (ModuleInfo) iter.next();
            if (moduleInfo.getCode().equals(a_code))
            {
                return moduleInfo;
            }
        }
        return null;
    }

    final int getModuleInfoCount()
    {
        return m_modules.size();
    }

    /**
     * Returns the code assigned to this <code>PackageInfo</code>.
     * 
     * @return this <code>PackageInfo</code> code.
     */
    final String getCode()
    {
        return m_code;
    }

    /**
     * Remove a module from the list of modules. If the module is not present
     * for this package, nothing will happen.
     * 
     * @param a_code
     *            code of the module to remove.
     */
    final void removeModule(String a_code)
    {
        // Only the first module with a matching code is removed.
        for (ListIterator iter = m_modules.listIterator(); iter.hasNext();)
        {
            ModuleInfo moduleInfo = (ModuleInfo) iter.next();
            if (moduleInfo.getCode().equals(a_code))
            {
                iter.remove();
                return;
            }
        }
    }

    final void clearModuleList()
    {
        m_modules.clear();
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("code:" + m_code + "; ");
        sb.append("#m:" + ((m_modules != null) ? String.valueOf(m_modules.size()) : "null") + "; ");
        return sb.toString();
    }

    // Private constructor
    private PackageInfo()
    {
    }
}
