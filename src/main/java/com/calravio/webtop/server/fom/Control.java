/*
 * Abstract base for single controls, holding the layout and rendering settings that concrete
 * controls share: label position, field alignment, right alignment, group id, dependency links and
 * a serial number. Setters map missing input to defaults, so the label position and field
 * alignment getters return non-null values. toXML extends the superclass element with these
 * settings, and subclasses such as commands extend it further.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.server.util.Position;
import com.calravio.webtop.util.EnumeratedType;

import org.jdom.Element;

public abstract class Control extends ControlOrGroup
{
    private int m_serialNumber;
    private String m_groupId;
    /**
     * Parent dependency number, 0 until set; written as PARENT_DEPENDENCY.
     */
    private int m_dependencyParent;
    
    public static class LabelPosition extends EnumeratedType
    {
        public static final LabelPosition BEFORE = new LabelPosition("BEFORE");
        public static final LabelPosition BEFORERIGHT = new LabelPosition("BEFORERIGHT"); 
        public static final LabelPosition ABOVE = new LabelPosition("ABOVE");
        public static final LabelPosition AFTER = new LabelPosition("AFTER");
        
        /**
         * Registry of the constants above, used to look a position up from its name.
         */
        public static final EnumeratedType.Info info = new EnumeratedType.Info(LabelPosition.class);

        private LabelPosition(String a_constantName)
        {
            super(a_constantName);    
        }        
    };
    
    private boolean m_childFieldBehind = false;
    /**
     * Defaults to BEFORE and is reset to BEFORE on null, which keeps toXML's lower-casing call
     * from receiving null.
     */
    private LabelPosition m_labelPosition = LabelPosition.BEFORE;    
    /**
     * Starts as NONE; null arguments to the setter leave it unchanged.
     */
    private FieldAlignment m_fieldAlignment = FieldAlignment.NONE;
	private boolean m_rightAligned = false;

    /**
     * Control this one depends on, null until set; unlike the numeric parent dependency it is not
     * serialised.
     */
    private Control m_dependsOnControl;
    
    public Control()
    {        
    }

    public Control(Position a_position)
    {
        super(a_position);

    }
    
    public boolean isContainer()
    {
        return false;
    }

    public void setParentDependency(int a_parent)
    {
        m_dependencyParent = a_parent;
    }

    public int getParentDependency()
    {
        return m_dependencyParent;
    }
    
    public final Control getDependsOnControl()
    {
        return m_dependsOnControl;
    }

    public void setDependsOnControl(Control a_control)
    {
        m_dependsOnControl = a_control;
    }

    public void setLabelPosition(LabelPosition a_position)
    {
        if (a_position == null)
        {
            // A null position falls back to BEFORE instead of clearing the field.
            m_labelPosition = LabelPosition.BEFORE;
        }
        else
        {
            m_labelPosition = a_position;
        }
    }
    
    public void setLabelPosition(String a_position)
    {
        LabelPosition position = null;
        
        // Null or empty text leaves position null, which the overload below turns into BEFORE.
        if ((a_position != null) && (!"".equals(a_position)))
        {
            // Upper-casing lets names such as "above" match the ABOVE constant.
            position = (LabelPosition)LabelPosition.info.value(a_position.toUpperCase());            
        }
        
        setLabelPosition(position);
    }
    
    public LabelPosition getLabelPosition()
    {
    	return m_labelPosition;    	
    }
    
    public final String getGroupId()
    {
        return m_groupId;
    }
    
    public boolean hasGroupId()
    {
        return m_groupId != null;
    }
    
    public final void setGroupId(String a_groupId)
    {
        m_groupId = a_groupId;
    }
    
    Element toXML()
    {
        Element element = super.toXML();

        // Each setting becomes a child element in this order; booleans are written as
        // "true"/"false" and the label position in lower case.
        element.addContent(new Element("CHILDFIELDBEHIND").setText(new Boolean(getChildFieldBehind()).toString()));
        element.addContent(new Element("PARENT_DEPENDENCY").setText(String.valueOf(getParentDependency())));
        element.addContent(new Element("GROUPID").setText(getGroupId()));
        element.addContent(new Element("LABELPOSITION").setText(getLabelPosition().toString().toLowerCase()));
        element.addContent(new Element("CONTROL_IS_RIGHTALIGNED").setText(new Boolean(isRightAligned()).toString()));
        return element;
    }
    
    /*===========================================================
     * ATTRIBUTE: childfieldbehind
     *==========================================================*/
    public void setChildFieldBehind()
    {
    	// The flag can only be switched on; no method resets it to false.
    	m_childFieldBehind = true;
    }
    
    public boolean getChildFieldBehind()
    {
    	return m_childFieldBehind;
    }
    
    public void setFieldAlignment(FieldAlignment a_fieldAlignment)
    {
        // Null is ignored, so the previous alignment (initially NONE) is kept.
        if (a_fieldAlignment != null)
        {
            m_fieldAlignment = a_fieldAlignment;
        }
    }
    
    public FieldAlignment getFieldAlignment()
    {
        return m_fieldAlignment;
    }
    
    public String getFieldAlignmentString()
    {
        return m_fieldAlignment.toString();
    }

    public boolean isFieldAlignmentDefault()
    {
        // NONE and LEFT are both treated as the default alignment.
        return m_fieldAlignment.equals(FieldAlignment.NONE) ||
               m_fieldAlignment.equals(FieldAlignment.LEFT);
    }

	/**
	 * Sets whether this control's value should be right aligned.
	 * 
	 * @param rightAligned whether this control's field is right aligned
	 */
	public void setRightAligned(boolean rightAligned)
    {
		m_rightAligned = rightAligned;
	}

	/**
	 * Returns whether this control's value should be right aligned.
	 * 
	 * @return whether this control's field is right aligned
	 */
	public boolean isRightAligned()
    {
		return m_rightAligned;
	}
	
    public int getWidth()
    {
    	// Width and height are read from the size held by the superclass.
    	return getSize().getWidth();
    }
    
    public int getHeight()
    {
    	return getSize().getHeight();
    }
    
    /*===========================================================
     * METHOD: getSerialNumber
     *
     * REMARKS: Get the serial number assigned to the field
     *
     * RETURN TYPE: int
     *
     *==========================================================*/
    public int getSerialNumber()
    {
        return m_serialNumber;
    }
    
    public void setSerialNumber(int a_serialNumber)
    {
        // Serial number assigned to this control, 0 until set.
        m_serialNumber = a_serialNumber;
    }
}
