package com.calravio.erp.server.homepage;

/**
 * Homepage stores details about homepages. These details include:
 * <ul>
 * <li>name of the homepage,</li>
 * <li>the title of the homepage,</li>
 * <li>the name of the package,</li>
 * <li>and the name of the module.</li>
 * </ul>
 * The homepage id is the name without its extension.
 * 
 */
public class HomepageInfo implements IHomepageInfo
{
    /**
     * Upper bound for the homepage name length. No code shown here enforces it.
     */
    private static final int MAX_SIZE_NAME = 28;
    private String     m_name;
    private String     m_title;
    private String     m_package;
    private String     m_module;

    /**
     * Default constructor.
     */
    HomepageInfo()
    {
    } // HomepageInfo

    public HomepageInfo(String a_name, String a_title, String a_package, String a_module)
    {
        m_name = a_name;
        m_title = a_title;
        m_package = a_package;
        m_module = a_module;
    } // HomepageInfo

    @Override
    public final String getTitle()
    {
        return m_title;
    }

    final void setTitle(String a_title)
    {
        m_title = a_title;
    }

    @Override
    public final String getName()
    {
        return m_name;
    }

    final void setName(String a_name)
    {
        m_name = a_name;
    }

    @Override
    public String getModule()
    {
        return m_module;
    }

    @Override
    public String getPackage()
    {
        return m_package;
    }

    public final void setModule(String a_module)
    {
        m_module = a_module;
    }

    public final void setPackage(String a_package)
    {
        m_package = a_package;
    }

    /**
     * The type is the upper-cased text after the last dot, for example "XML" for "hp1.xml", or
     * null when there is no dot.
     */
    @Override
    public String getType()
    {
        int index = m_name.lastIndexOf(".");
        if (index != -1) return m_name.substring(index + 1).toUpperCase();
        return null;
    }

    /**
     * The id is the name without its last extension, for example "a.b.xml" gives "a.b". Without a
     * dot the full name is returned.
     */
    @Override
    public String getId()
    {
        int index = m_name.lastIndexOf(".");
        if (index != -1) return m_name.substring(0, index);
        return m_name;
    }
} // class HomepageInfo
