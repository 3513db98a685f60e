/*
 * Turns one form's XML description into a single object. readFormInfo needs a HEADER descendant
 * and reads the id, title, orientation, type, short description, occurrence count and active
 * standard commands from it. The version, default button, form commands and fields come from the
 * form node itself. The order of steps matters: the default button is read before the form
 * commands, because marking the default command reads it. Each collection is built through the
 * SessionDefinition passed to the constructor, which also supplies the session-wide commands used
 * as fallbacks.
 */
package com.calravio.erp.server.formgen.baanerp;

import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The non-final getters return fixed defaults (1, 0, empty string, null) that a subclass can
 * override, while the final ones expose parsed state.
 */
class FormInfo
    extends InfoObject
{
    private String              m_id;
    private String              m_version;
    private String              m_title;
    private FieldCollection     m_fieldCollection        = null;
    private StandardCommandCollection m_standardCommands;
    private CommandCollection   m_formCommandCollection  = null;

    private DefaultButtonInfo   m_defaultButton;

    /**
     * Parsed from the ID attribute of the FORM_TYPE element, not from its text.
     */
    private int                 m_formType;
    private String              m_shortDescription;
    /**
     * Stays 0 when NUMBER_OF_OCCURRENCES is absent or empty; hasOverviewFields treats only exactly
     * 1 as a single-occurrence form.
     */
    private int                 m_numberOfOccurrences;
    private boolean             m_horizontalGrid;

    /**
     * -1 means not yet known; these are assigned only through setRowCount and setColumnCount,
     * never by parsing.
     */
    private int                 m_columnCount            = -1;
    private int                 m_rowCount               = -1;

    /**
     * The session definition must be stored before initialize, since every collection is created
     * through it.
     */
    FormInfo(SessionDefinition sessDef)
    {
        setSessDefReference(sessDef);
    }

    /**
     * A FormParseException leaves the fields read before the failing step populated and later ones
     * at their defaults.
     */
    void initialize(Node node)
        throws FormParseException
    {
        readFormInfo(node);
    }

    protected void readFormInfo(Node node)
        throws FormParseException
    {

        // A missing HEADER aborts parsing before any field is assigned.
        Element headerElement = (Element) Util.descendTag(node, "HEADER");
        if (headerElement == null)
        {
            throw new FormParseException("BaanERP form should have a HEADER tag");
        }

        setId(headerElement);
        // Version is taken from the form node, not from the header.
        setVersion((Element) node);
        setTitle(headerElement);
        // Must run before setFormCommandCollection, whose markTheDefaultButton call reads
        // m_defaultButton.
        setDefaultButton((Element) node);
        setOrientation(headerElement);
        setFormType(headerElement);
        setShortDescription(headerElement);
        setNumberOfOccurrences(headerElement);
        setStandardCommandCollection(headerElement);
        // Throws when FORM_COMMANDS is missing, so in that case the field collection is never
        // built.
        setFormCommandCollection((Element) node);
        setFieldCollection((Element) node);
    }

    private void setFieldCollection(Element elem)
        throws FormParseException
    {
        m_fieldCollection = getSessDefReference().createFieldCollection(this, elem);
    }

    final FieldCollection getFieldCollection()
    {
        return m_fieldCollection;
    }

    final boolean hasFieldCollection()
    {
        // An empty collection is treated the same as a null one.
        return (m_fieldCollection != null && m_fieldCollection.size() > 0);
    }

    /**
     * Example: 5 occurrences with one overview field gives true; 1 occurrence gives false even
     * with overview fields; 0 (tag absent) still scans the fields.
     */
    final boolean hasOverviewFields()
    {
        if (getNumberOfOccurrences() == 1)
        {
            return false;
        }
        if (hasFieldCollection())
        {
            Iterator fields = getFieldCollection().getFieldInfo().iterator();
            while (fields.hasNext())
            {
                FieldInfo tmpFieldInfo = (FieldInfo) fields.next();
                if (tmpFieldInfo.isOverviewField())
                {
                    return true;
                }
            }
        }
        return false;
    }

    private void setStandardCommandCollection(Element headerElement)
        throws FormParseException
    {
        Element optActiveElement = (Element) Util.descendTag(headerElement, "OPTION_ACTIVE");

        // An OPTION_ACTIVE element with no children is rejected just like a missing one.
        if (optActiveElement == null || !optActiveElement.hasChildNodes())
        {
            throw new FormParseException("BaanERP form should have OPTION_ACTIVE tag");
        }
        else
        {
            m_standardCommands = getSessDefReference().createStandardCommandCollection(optActiveElement);
        }
    }

    final StandardCommandCollection getStandardCommandCollection()
    {
        return m_standardCommands;
    }

    private void setFormCommandCollection(Element elem)
        throws FormParseException
    {

        // Looks up the FORM_COMMANDS element by a backslash-separated path from the form node.
        Element elemForm = (Element) Util.matchPath(elem, "\\FORM\\CHILDREN\\FORM_COMMANDS");
        if (elemForm != null)
        {
            m_formCommandCollection = getSessDefReference().createCommandCollection(elemForm);
            // Runs only after the collection is stored, because the default-button search looks at
            // it first.
            markTheDefaultButton();
        }
        else
        {
            throw new FormParseException("BaanERP form should have FORM_COMMANDS tag");
        }
    }

    final CommandCollection getFormCommandCollection()
    {
        return m_formCommandCollection;
    }

    private void setId(Element headerElement)
        throws FormParseException
    {
        m_id = headerElement.getAttribute("ID");
        // The DOM returns an empty string for an absent attribute, so the empty check is what
        // catches a missing ID.
        if (m_id == null || m_id.equals(""))
        {
            throw new FormParseException("Form should have a form id");
        }
    }

    final String getId()
    {
        return m_id;
    }

    private void setTitle(Element headerElement)
    {
        Element descriptElement = (Element) Util.descendTag(headerElement, "DESCRIPTION");
        if (descriptElement != null && descriptElement.hasChildNodes())
        {
            // Only the first child node's value is used, trimmed; text split across several nodes
            // keeps just the first part.
            m_title = descriptElement.getFirstChild().getNodeValue().trim();
        }
        else
        {
            m_title = "";
        }
    }

    final String getTitle()
    {
        return m_title;
    }

    private void setVersion(Element headerElement)
        throws FormParseException
    {
        m_version = headerElement.getAttribute("FORM_VERSION");
        if (m_version == null || m_version.equals(""))
        {
            throw new FormParseException("Form should have a FORM_VERSION");
        }
    }

    final String getVersion()
    {
        return m_version;
    }

    private void setFormType(Element headerElement)
        throws FormParseException
    {
        Element formTyElement = (Element) Util.descendTag(headerElement, "FORM_TYPE");
        if (formTyElement == null || !formTyElement.hasChildNodes())
        {
            throw new FormParseException("Form should have a form type");
        }
        else
        {
            // The element must have children, yet the number comes from its ID attribute;
            // Integer.parseInt throws NumberFormatException, not FormParseException, for an empty
            // or non-numeric value.
            m_formType = Integer.parseInt(formTyElement.getAttribute("ID"));
        }
    }

    final int getFormType()
    {
        return m_formType;
    }

    private void setShortDescription(Element headerElement)
    {
        Element shortDescriptElement = (Element) Util.descendTag(headerElement, "SHORT_DESCRIPTION");
        if (shortDescriptElement != null && shortDescriptElement.hasChildNodes())
        {
            m_shortDescription = shortDescriptElement.getFirstChild().getNodeValue().trim();
        }
        else
        {
            m_shortDescription = "";
        }
    }

    final String getShortDescription()
    {
        return m_shortDescription;
    }

    private void setNumberOfOccurrences(Element headerElement)
    {
        Element numOfOccurrencesElement = (Element) Util.descendTag(headerElement, "NUMBER_OF_OCCURRENCES");
        if (numOfOccurrencesElement != null && numOfOccurrencesElement.hasChildNodes())
        {
            // Non-numeric text here throws NumberFormatException out of initialize.
            m_numberOfOccurrences = Integer.parseInt(numOfOccurrencesElement.getFirstChild().getNodeValue().trim());
        }
        else
        {
            m_numberOfOccurrences = 0;
        }
    }

    final int getNumberOfOccurrences()
    {
        return m_numberOfOccurrences;
    }

    int getGridStepSize()
    {
        return 1;
    }

    private void setDefaultButton(Element elem)
    {

        m_defaultButton = new DefaultButtonInfo(elem);
    }

    final DefaultButtonInfo getDefaultButton()
    {
        return m_defaultButton;
    }

    private void setOrientation(Element headerElement)
    {
        // isVerticalGrid is simply the negation of this flag, so exactly one orientation is
        // reported.
        m_horizontalGrid = Util.getERPEngineBoolean(headerElement, "HORIZONTAL");
    }

    final boolean isHorizontalGrid()
    {
        return m_horizontalGrid;
    }

    final boolean isVerticalGrid()
    {
        return !m_horizontalGrid;
    }

    int getFormOffset()
    {
        return 0;
    }

    String getFormSize()
    {
        return "";
    }

    GroupBoxCollection getGroupBoxCollection()
    {
        return null;
    }

    LabelCollection getLabelCollection()
    {
        return null;
    }

    final int getRowCount()
    {
        return m_rowCount;
    }

    final int getColumnCount()
    {
        return m_columnCount;
    }

    final void setRowCount(int inRows)
    {
        m_rowCount = inRows;
    }

    final void setColumnCount(int inCols)
    {
        m_columnCount = inCols;
    }

    /**
     * A search happens only for default button type 2. It returns the first command whose id
     * matches the default button's id, and null when nothing matches, the collection is null, or
     * the type is anything else.
     */
    private CommandInfo getTheDefaultButton(CommandCollection cmdCollection)
    {
        CommandInfo theDefault = null;
        // type 2: the default button refers to a command by id
        if ((cmdCollection != null) && m_defaultButton.getDefaultButtonType() == 2)
        {
            Iterator iter = cmdCollection.getCommandInfo().iterator();
            while (iter.hasNext())
            {
                CommandInfo theCommand = (CommandInfo) iter.next();
                if (theCommand.getId() == m_defaultButton.getId())
                {
                    theDefault = theCommand;
                    break;
                }
            }
        }
        return theDefault;
    }

    private void markTheDefaultButton()
    {
        // Form-level commands win; the session-wide collection is consulted only when the form has
        // no match, so at most one command gets flagged.
        CommandInfo theDefault = getTheDefaultButton(m_formCommandCollection);
        if (theDefault == null)
        {
            theDefault = getTheDefaultButton(getCommonCommandCollection());
        }

        if (theDefault != null)
        {
            theDefault.setDefaultButton(true);
        }
    }

    private CommandCollection getCommonCommandCollection()
    {
        return getSessDefReference().getCommandCollection();
    }

    /**
     * Returns null in detail mode. A non-zero default button type returns that button's action
     * directly. For type 0 in zoom mode it picks file.save_and_close, else file.open_readonly,
     * else null. Outside zoom mode, defAction is still null when the save-and-close comparison
     * runs, so the result stays null.
     */
    final String getDefaultAction(TabInfo tabInfo)
    {
        String defAction = null;
        if (!inDetail())
        {
            if (getDefaultButton().getDefaultButtonType() != 0)
            {
                defAction = getDefaultButton().getDefaultButtonAction();
            }
            else
            {
                if (inZoom())
                {
                    // Default to "save and close" for zoomed forms
                    if (getSessDefReference().getFirstFormInfo().getStandardCommandCollection().hasStandardCommand("file.save_and_close"))
                    {
                        defAction = "file.save_and_close";
                    }
                    else
                    {
                        // Use "open readonly" if "save and close" is not available
                        if (getSessDefReference().getFirstFormInfo().getStandardCommandCollection().hasStandardCommand("file.open_readonly"))
                        {
                            defAction = "file.open_readonly";
                        }
                    }
                }
                else
                {
                    if ("file.save_and_close".equals(defAction)
                            && !hasButtonsOnForm(tabInfo))
                    {
                        defAction = null;
                    }
                }
            }
        }
        return defAction;
    }

    /**
     * Overview forms return false at once. Otherwise session-wide commands are checked before the
     * tab's own commands, and the first command shown as a button returns true. tabInfo is used
     * only when no session command is a button.
     */
    private boolean hasButtonsOnForm(TabInfo tabInfo)
    {
        if (inOverview())
        {
            // overview forms never count as having buttons
            return false;
        }

        Iterator commandIter = getSessDefReference().getCommandCollection().getCommandInfo().iterator();
        while (commandIter.hasNext())
        {
            CommandInfo tmpCommand = (CommandInfo) commandIter.next();
            if (tmpCommand.showAsButton())
            {
                return true;
            }
        }

        commandIter = tabInfo.getTabCommandCollection().getCommandInfo().iterator();
        while (commandIter.hasNext())
        {
            CommandInfo tmpCommand = (CommandInfo) commandIter.next();
            if (tmpCommand.showAsButton())
            {
                return true;
            }
        }
        return false;
    }
}
