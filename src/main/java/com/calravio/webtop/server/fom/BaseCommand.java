/*
 * Abstract base for command controls, which carry an action id, an optional bound control or
 * group, a list of labels and a flag for showing a button in detail views. The bound object counts
 * only when it is a data-source reference; its data source's id is then what gets reported and
 * serialised. toXML builds on the element made by Control and appends the action id, the bound id
 * if present, and only the first label.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.Position;

import org.jdom.Element;

public abstract class BaseCommand extends Control implements IMultiLabelControl
{
    private final String m_actionID; //can be null
    private ControlOrGroup m_bindObject;
    private String[] m_labels;
    private final boolean m_showButtonInDetails;

    BaseCommand()
    {
        m_actionID = null;
        m_showButtonInDetails = true;
    }

    BaseCommand(String a_actionID, boolean a_showButtonInDetails)
    {
        // Operator precedence makes this pass a message only when contract checking is on and the
        // id is null, and null otherwise; only the no-argument constructor leaves the id unset.
        Contract.require(!Contract.isOff() && a_actionID == null ? "For a command the actionID must always been set" : null);

        m_showButtonInDetails = a_showButtonInDetails;
        m_actionID = a_actionID;
    }

    BaseCommand(String a_actionID, Position a_position)
    {
        super(a_position);

        Contract.require(!Contract.isOff() && a_actionID == null ? "For a command the actionID must always been set" : null);

        m_actionID = a_actionID;
        m_showButtonInDetails = true;
    }

    public abstract void accept(IButtonVisitor a_visitor);

    public String getActionID()
    {
        return m_actionID;
    }

    public ControlOrGroup getBindObject()
    {
        return m_bindObject;
    }

    public void setBindObject(ControlOrGroup a_bindObject)
    {
        m_bindObject = a_bindObject;
    }

    public String getBindObjectId()
    {
        if (hasBindObject())
        {
            // The cast is guarded by hasBindObject's instanceof check, so a bound object that is
            // not a data-source reference yields null here.
            return ((IDataSourceRef) m_bindObject).getDataSource().getId();
        }

        return null;
    }

    public boolean hasBindObject()
    {
        return m_bindObject != null && m_bindObject instanceof IDataSourceRef;
    }

    public String[] getLabels()
    {
        return m_labels;
    }

    public void setLabels(String[] a_labels)
    {
        // The array is stored by reference, so converting each entry below also rewrites the
        // caller's array; a null array is kept as null.
        m_labels = a_labels;

        if (m_labels != null)
        {
            for (int i = 0 ; i < m_labels.length; i++)
            {
                m_labels[i] = LineFeed.convert(m_labels[i]);
            }
        }
    }

    public boolean hasLabels()
    {
        return m_labels != null && m_labels.length > 0;
    }

    public void resetLabels()
    {
        m_labels = null;
    }

    public boolean hasLabel()
    {
        return hasLabels();
    }

    public String getLabel()
    {
        // Only the first label is exposed as the single label; an empty array counts as having no
        // label.
        return hasLabel() ? m_labels[0] : null;
    }

    Element toXML()
    {
        Element element = super.toXML();

        element.addContent(new Element("ACTION_ID").setText(getActionID()));

        if (hasBindObject())
        {
            // Written only when the bound object is a data-source reference, so the XML may omit
            // BINDOBJECT even when setBindObject was called.
            element.addContent(new Element("BINDOBJECT").setText(getBindObjectId()));
        }

        if (hasLabel())
        {
            element.addContent(new Element("LABEL").setText(getLabel()));
        }

        return element;
    }

    public final boolean isShowOnDetails()
    {
        return m_showButtonInDetails;
    }
}
