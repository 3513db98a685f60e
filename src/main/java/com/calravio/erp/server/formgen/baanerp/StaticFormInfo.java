/*
 * Reads the header of one static form and keeps its layout data: form offset, form size, grid step
 * size and grid header rows, along with the form's group boxes and labels. readFormInfo reads the
 * grid values, lets the base class read the form, then reads the offset, size, group boxes and
 * labels in that order. For Baan IV sessions it also marks which commands show as buttons,
 * configures the OK, Cancel and Continue buttons, and sets the Continue label.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.util.LabelSet;
import com.calravio.webtop.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class StaticFormInfo extends FormInfo
{
    private static final String LABEL_CONTINUE_BUTTON_TAG = "LABEL_CONTINUE_BUTTON";
    private static final String ZB_OCDB_TAG = "ZB_OCDB";
    private static final String ZC_OPTN_TAG = "ZC_OPTN";
    private static final String LAST_GRID_HEADER_ROW_TAG = "LAST_GRID_HEADER_ROW";
    private static final String FIRST_GRID_HEADER_ROW_TAG = "FIRST_GRID_HEADER_ROW";
    private static final String STEP_SIZE_TAG = "STEP_SIZE";
    private static final String SIZE_ATTR = "SIZE";
    private static final String HEADER_TAG = "HEADER";
    private static final String FORM_OFFSET_ATTR = "FORM_OFFSET";

    /**
     * Raw FORM_OFFSET value; getFormOffset adds 1 to it.
     */
    private int m_formOffset = 0;
    /**
     * These defaults of 1 and 0 stand when the matching header tags are missing or empty.
     */
    private int m_gridStepSize = 1;
    private int m_firstGridHeaderRow = 0;
    private int m_lastGridHeaderRow = 0;
    /**
     * Not read from XML; only setFirstGridRow changes it.
     */
    private int m_firstGridRow = 0;
    private GroupBoxCollection m_groupboxCollection = null;
    private LabelCollection m_labelCollection = null;
    private LabelSet         m_continueLabelSet;

    StaticFormInfo(SessionDefinition a_sessDef)
    {
        super(a_sessDef);
    }

    final void initialize(Node a_formNode)
        throws FormParseException
    {
        super.initialize(a_formNode);
    }

    //
    // template method
    //
    protected void readFormInfo(Node a_formNode)
        throws FormParseException
    {
        // HEADER is looked up as a child of the form node; the grid setters tolerate its absence,
        // but the offset and size readers need it.
        Element headerElement = (Element) Util.getChildNode(a_formNode, HEADER_TAG);

        // Grid values are read before super.readFormInfo so they are already in place while the
        // base class reads the form.
        setGridStepSize(headerElement);
        setFirstHeaderGridRow(headerElement);
        setLastHeaderGridRow(headerElement);

        super.readFormInfo(a_formNode);

        setFormOffset(headerElement);

        setFormSize(headerElement);

        setGroupBoxCollection(a_formNode);

        setLabelCollection(a_formNode);

        // Command buttons are read only for Baan IV sessions.
        if (getSessDefReference().isBaanIV())
            readButtons(headerElement);
    }

    final void setFormOffset(Element a_headerElement)
        throws FormParseException
    {
        String formOffset = a_headerElement.getAttribute(FORM_OFFSET_ATTR);

        // A missing or empty FORM_OFFSET attribute aborts parsing, and a non-numeric one throws
        // NumberFormatException.
        if (StringUtil.isEmpty(formOffset))
        {
            throw new FormParseException("Form should have a form offset");
        }

        m_formOffset = Integer.parseInt(formOffset);
    }

    final int getFormOffset()
    {
        // Returns the stored offset plus one, so FORM_OFFSET "3" gives 4.
        return m_formOffset + 1;
    }

    final void setFormSize(Element a_headerElement)
        throws FormParseException
    {
        String formSize = a_headerElement.getAttribute(SIZE_ATTR);

        if (StringUtil.isEmpty(formSize))
        {
            throw new FormParseException("Form should have a form size");
        }

        // SIZE is column first: "80,24" gives 80 columns and 24 rows. Without a comma, extractRow
        // parses the whole string and extractColumn then throws StringIndexOutOfBoundsException.
        setRowCount(extractRow(formSize));
        setColumnCount(extractColumn(formSize));
    }

    private void setGridStepSize(Element a_headerElement)
    {
        Element gridStepSizeElement =
            (Element) Util.getChildNode(a_headerElement, STEP_SIZE_TAG);

        // The first child's text is trimmed and parsed, and an absent or empty element keeps the
        // default.
        if (gridStepSizeElement != null && gridStepSizeElement.hasChildNodes())
        {
            m_gridStepSize =
                Integer.parseInt(gridStepSizeElement.getFirstChild().getNodeValue().trim());
        }
    }
    
    private void setFirstHeaderGridRow(Element a_headerElement)
    {
        Element gridElement =
            (Element) Util.getChildNode(a_headerElement, FIRST_GRID_HEADER_ROW_TAG);
        if(gridElement != null && gridElement.hasChildNodes())
        {
        	m_firstGridHeaderRow = 
        		Integer.parseInt(gridElement.getFirstChild().getNodeValue().trim());
        }
        	
    	
    }
    private void setLastHeaderGridRow(Element a_headerElement)
    {
        Element gridStepSizeElement =
            (Element) Util.getChildNode(a_headerElement, LAST_GRID_HEADER_ROW_TAG);

        if (gridStepSizeElement != null && gridStepSizeElement.hasChildNodes())
        {
            m_lastGridHeaderRow =
                Integer.parseInt(gridStepSizeElement.getFirstChild().getNodeValue().trim());
        }

    }

    int getGridStepSize()
    {
        return m_gridStepSize;
    }

	int getFirstGridRow() {
		return m_firstGridRow;
	}

	public void setFirstGridRow(int row){
		m_firstGridRow = row;
	}

    private int extractColumn(String formSize)
    {
        String column = formSize.substring(0, formSize.indexOf(','));
        return Integer.parseInt(column);
    }

    private int extractRow(String formSize)
    {
        String row = formSize.substring(formSize.indexOf(',') + 1);
        return Integer.parseInt(row);
    }

    final void setGroupBoxCollection(Node a_formNode)
        throws FormParseException
    {
        m_groupboxCollection = getSessDefReference().createGroupBoxCollection(a_formNode);
    }

    final GroupBoxCollection getGroupBoxCollection()
    {
        return m_groupboxCollection;
    }

    final void setLabelCollection(Node a_formNode)
        throws FormParseException
    {
        m_labelCollection = getSessDefReference().createLabelCollection(a_formNode);
    }

    final LabelCollection getLabelCollection()
    {
        return m_labelCollection;
    }

    //
    /// command button are turned ON here
    //
    private void readButtons(Node a_headerElement)
    {
        Element buttonsElement = (Element) Util.getChildNode(a_headerElement, ZC_OPTN_TAG);

        // ZC_OPTN holds a comma-separated list of command ids.
        Collection optionButtonFlags = StringUtil.split(Util.getNodeDataValue(buttonsElement), ',');

        // Copies the form's commands and appends the session-wide ones, so both sets are checked
        // against the same flags while the form's own list stays unchanged; the cast assumes a
        // static session definition.
        List commandCollection =
            new ArrayList(getFormCommandCollection().getCommandInfo());

        commandCollection.addAll(
            ((StatSessionDefinition) getSessDefReference())
                .getCommandCollection()
                .getCommandInfo());

        for (Iterator iter = commandCollection.iterator(); iter.hasNext();)
        {
            StatCommandInfo commandinfo = (StatCommandInfo) iter.next();

            // Ids are compared as strings: with ZC_OPTN "1,4" the commands with ids 1 and 4 become
            // buttons, and all others keep their current setting.
            if (optionButtonFlags.contains(String.valueOf(commandinfo.getId())))
            {
                commandinfo.setShowAsButton(true);
            }

        }
        //
        /// verify OK/Cancel Continue button
        //
        Element ocdbElement = (Element) Util.getChildNode(a_headerElement, ZB_OCDB_TAG);
        getStandardCommandCollection().setOKCancelContinueButtons(ocdbElement);

        Element continueLabel = (Element) Util.getChildNode(a_headerElement, LABEL_CONTINUE_BUTTON_TAG);
        // The label set is created here if needed, so it exists when its labels are copied below.
        setContinueLabelSet(continueLabel);
        
        // Labels are passed only when the standard commands include file.continue.
        if(getStandardCommandCollection().hasStandardCommand("file.continue")){
        	getStandardCommandCollection().setContinueLabelArray(m_continueLabelSet.getLabels());
        }
    }
    
    void setContinueLabelSet(Element a_fieldElement) {
    	// Created lazily and then reused, so repeated calls read labels into the same set.
    	if(m_continueLabelSet == null)
    		m_continueLabelSet = new LabelSet();
        Util.readLabelsInto(m_continueLabelSet, a_fieldElement);
    }	
	
	public int getFirstGridHeaderRow(){
		return m_firstGridHeaderRow;
	}
	
	public int getLastGridHeaderRow(){
		return m_lastGridHeaderRow;
	}
}
