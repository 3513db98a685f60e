/*
 * Base node of the menu tree: it stores an id, label, argument, last-modified time and modeling
 * identifiers, all set once by the constructors and only read afterwards. Shorter constructors
 * chain to the eight-argument one, which fills the gaps with defaults. Its own answers describe a
 * leaf whose type and icon are "url" and whose application is "erp"; Menu and Session override
 * some of these.
 */
package com.calravio.erp.server.tree;

import com.calravio.webtop.server.tree.INode;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class
MenuElement
    implements INode
{
    private     String      m_id;
    private     String      m_label;
	private     String      m_argument;
	private long m_lastModifiedDate;

    /**
     * Shorter constructors pass -1 here and empty strings for the version, model and phase ids
     * below.
     */
    private int m_centralModelingCompany = -1;
    private String m_versionId = "";
    private String m_modelId = "";
    private String m_phaseId = "";

    public
    MenuElement(
        String  a_id,
        String  a_label)
    {
        this(a_id, a_label, "");
    }

    public
    MenuElement(
        String  a_id,
        String  a_label, 
		String  a_argument)
	{
		// No date given becomes 0.
		this(a_id, a_label, a_argument, 0);
	}



    public
    MenuElement(
        String  a_id,
        String  a_label, 
		String  a_argument, 
		long a_lastModifiedDate) 
	{
		this(a_id, a_label, a_argument, a_lastModifiedDate, -1, "", "", "");
	}

    public
    MenuElement(
        String  a_id,
        String  a_label,
        String  a_argument,
        long a_lastModifiedDate,
        int a_cmcompany,
        String a_versionId,
        String a_modelId,
        String a_phaseId)
    {
        m_id            = a_id;
        m_label         = a_label;

        // A null argument is stored as the empty string, so getArguments never returns null; the
        // version, model and phase ids get no such check.
        if (a_argument == null)
        {
            m_argument = EMPTY_STRING;
        }
        else
        {
            m_argument  = a_argument;
        }

        m_lastModifiedDate = a_lastModifiedDate;

        m_centralModelingCompany = a_cmcompany;

        m_versionId = a_versionId;
        m_modelId   = a_modelId;
        m_phaseId   = a_phaseId;
    }

    public String
    getID()
    {
        return m_id;
    }



    public String
    getLabel()
    {
        return m_label;
    }



    public String
    getDescription()
    {
        // Plain elements use the label as description; Session overrides this to add its code.
        return getLabel();
    }



    public String
    getIcon()
    {
        return URL;
    }



    public String
    getType()
    {
        return URL;
    }



    public boolean
    hasChildren()
    {
        return false;
    }



    public Enumeration
    getChildren(boolean requestMoreLevels)
    {
        // Leaves have no children, so null is returned rather than an empty enumeration.
        return null;
    }



    public String
    getAction()
    {
        return EMPTY_STRING;
    }



    public String
    getApplication()
    {
        return ERP;
    }



    public String
    getArguments()
    {
        return m_argument;
    }



    public Hashtable
    getAdditionalProperties()
    {
        return null;
    }


    public boolean
    getShowProcessChanged()
    {
        return false;
    }

	public long getLastModifiedDate()
	{
		return m_lastModifiedDate;
	}

    public int getCentralModelingCompany()
    {
        return m_centralModelingCompany;
    }

    public String getVersionId()
    {
        return m_versionId;
    }

    public String getModelId()
    {
        return m_modelId;
    }

    public String getPhaseId()
    {
        return m_phaseId;
    }

    private static final    String  URL             = "url";
    private static final    String  ERP             = "erp";
    private static final    String  EMPTY_STRING    = "";
}
