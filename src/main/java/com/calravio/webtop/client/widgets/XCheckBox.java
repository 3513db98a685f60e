/*
 * Binds a datasource field to a Swing checkbox that maps between two stored strings, one for
 * checked and one for unchecked. User clicks go through actionPerformed, which reports the
 * matching stored value and display value to the widget listener. datasourceValueChanged sets the
 * box from incoming values, selecting it only on an exact match with the checked value. When a
 * customize handler and virtual group are present, both directions also report the value as the
 * field default. The focus callbacks only set or clear the pending-focus and action flags.
 */
package com.calravio.webtop.client.widgets;

import com.calravio.laf.InforLookAndFeel;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.ICustomizeHandler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicGraphicsUtils;

public class XCheckBox extends XWidget implements ActionListener
{
	private String m_checkedValue;
	private String m_uncheckedValue;
	private boolean m_asLabel;
	private String m_yesValue;
	private String m_noValue;
	private boolean m_pendingFocusRequest = false;
	private boolean m_actionPerformed = false;
	
	private boolean m_hasLabel = true;

    /**
     * Draws a black dashed rectangle over the box while it is focused, and only when it has no
     * text, so a checkbox without a label still gets a visible focus mark.
     */
    public static class XCheckBoxCheckBox extends JCheckBox
    {
        private XCheckBoxCheckBox()
        {}
        
        public void paint( Graphics g )
        {
            super.paint( g );
            
            if( ( (getText() == null) || "".equals( getText() ) )
                    && hasFocus() )
            {
                g.setColor( Color.BLACK );
                BasicGraphicsUtils.drawDashedRect( g, 1, 1, getWidth()-1, getWidth()-1 );
            }
        }
    }
	
	public XCheckBox( Framework a_fw, String a_checkedValue
		, String a_uncheckedValue, String a_label, String a_yesValue
		, String a_noValue, String a_fieldName, boolean a_asLabel, boolean readOnly )
	{
		super(a_fw,a_fieldName,new XCheckBoxCheckBox(), false, a_asLabel );   
        
		setReadOnly(readOnly);
		init( a_fw, a_checkedValue, a_uncheckedValue, a_label, a_yesValue, a_noValue, a_fieldName, a_asLabel );
	}

	public XCheckBox( Framework a_fw, String a_checkedValue
		, String a_uncheckedValue, String a_label, String a_yesValue
		, String a_noValue, String a_fieldName, boolean a_asLabel  )
	{
		super(a_fw,a_fieldName,new XCheckBoxCheckBox(), false, a_asLabel );
        
		init( a_fw, a_checkedValue, a_uncheckedValue, a_label, a_yesValue, a_noValue, a_fieldName, a_asLabel );
	}

	private void init( Framework a_fw, String a_checkedValue
			, String a_uncheckedValue, String a_label, String a_yesValue
			, String a_noValue, String a_fieldName, boolean a_asLabel )
	{
		m_asLabel = a_asLabel;
		// The XOR toggles bold: a plain font becomes bold and an already bold font becomes plain.
		if( m_asLabel )
		{
			Font f = ((JCheckBox)m_mainComponent).getFont();
			((JCheckBox)m_mainComponent).setFont( f.deriveFont( f.getStyle() ^ Font.BOLD ) );
		}
		
		setLabel( a_label );
		
		m_checkedValue = a_checkedValue;
		m_uncheckedValue = a_uncheckedValue;
		m_yesValue = a_yesValue;
		m_noValue = a_noValue;
		
		// An empty string still counts as a label here, unlike hasLabel, which treats empty as
		// none; this flag only decides whether datasourceLabelChanged may replace the text.
		m_hasLabel = a_label != null;
		
		((JCheckBox)m_mainComponent).addActionListener( this );
        ((JCheckBox)m_mainComponent).addKeyListener(this);
        
        setOpaque( false );
        
        if( (a_label == null) || "".equals( a_label ) )
            ((JCheckBox)m_mainComponent).setFocusable( true );
	}
	
	public void setInGrid(boolean inGrid, boolean easyFilter) {

		// In a grid the box gets a 3-pixel empty border on each side before the base class
		// switches to grid mode.
		m_mainComponent.setBorder( new EmptyBorder( 3, 3, 3, 3 ) );

		super.setInGrid(inGrid, easyFilter);
	}
	
	public void actionPerformed( ActionEvent e )
	{
		// Without a listener a click changes only the box itself, and m_actionPerformed stays as
		// it was.
		if( m_widgetListener == null )
			return;
		
		m_actionPerformed = true;
		 
		JCheckBox cb = (JCheckBox)e.getSource();
		
		// Example: with checked value "Y" and yes value "Yes", selecting the box sends "Y" and
		// "Yes"; clearing it sends the unchecked and no pair instead.
		if( cb.isSelected() )
		{
			m_widgetListener.valueChanged( m_checkedValue, m_yesValue, false, null );
		}
		else 
		{
			m_widgetListener.valueChanged( m_uncheckedValue, m_noValue, false, null );
		}
				
		if ( m_customize != null && this.getVirtualGroup() != null)
		{
			m_customize.fieldDefaultValueChanged(this.getFieldName(),""+this.getVirtualGroup().getGroupId(), cb.isSelected() ? m_checkedValue : m_uncheckedValue
					, m_visible, isInitialHidden());
		}
		
	}
	
	public void datasourceLabelChanged( String a_newLabel )
	{
	    if( m_hasLabel )
	        setLabel( a_newLabel );
	}
	
	
	public void datasourceValueChanged( String a_newValue )
	{
		// Any value other than the exact checked string, including null or the unchecked string,
		// clears the box. JCheckBox.setSelected fires no ActionEvent, so this does not loop back
		// through actionPerformed.
		if ( a_newValue != null && a_newValue.equals( m_checkedValue ))
		{
			((JCheckBox)m_mainComponent).setSelected( true );
		}
		else
		{
			((JCheckBox)m_mainComponent).setSelected( false );
		}
		
		
		if ( m_customize != null && this.getVirtualGroup() != null)
		{
			// A null value is not reported as a default, though it has still cleared the box
			// above.
			if (a_newValue != null)
			{	
				m_customize.fieldDefaultValueChanged(this.getFieldName(),""+this.getVirtualGroup().getGroupId(), a_newValue
							, m_visible, isInitialHidden());	
			}
		}		
		
	}
	
	protected void visibilityChanged(boolean a_visible)
    {
		m_customize.fieldVisibilityChanged(this.getFieldName(),""+this.getContainingGroupId(), a_visible, isInitialHidden(), null);
    }
	
	public XWidget cloneWidget()
	{
		// The copy takes the box's current text as its label and the field name and label style of
		// this widget.
		return new XCheckBox(getFramework(),m_checkedValue,m_uncheckedValue,((JCheckBox)m_mainComponent).getText(),
		m_yesValue, m_noValue,m_fieldName, showAsLabel() );
	}
	
	public void setSelected( boolean select )
	{
		((JCheckBox)m_mainComponent).setSelected( select );
	}
	
	public boolean isSelected( )
	{
		return ((JCheckBox)m_mainComponent).isSelected();
	}
	
	public void setLabel( String a_label )
	{
		// Keeps the widget label and the box text equal, since the checkbox shows its own label.
		super.setLabel( a_label );
		((JCheckBox)m_mainComponent).setText( a_label );	
	}
	
	public void setOnBorderColor()
	{
        // Only under InforLookAndFeel is the text recoloured with the session-label foreground;
        // other look and feels keep their colour.
        if( UIManager.getLookAndFeel() instanceof InforLookAndFeel)
            ((JCheckBox)m_mainComponent).setForeground( UIManager.getColor( "SessionLabel.foreground" ) );
	}
    
    public boolean hasLabel()
    {
        // Null and empty labels both count as no label.
        if( (getLabel() != null) && !"".equals( getLabel() ) )
            return true;
        
        return false;
    }
    
    public boolean hasLabelStyle()
    {
        // because the checkbox is its own label...
        return hasLabel();
    }
    
    public void customize( boolean a_dependent, ICustomizeHandler a_handler, boolean a_initialHidden )
    {
        super.customize( a_dependent, a_handler, a_initialHidden );
    }
    
    public boolean isHideable()
    {       
        return true;        
    }
    
	protected  int getLeftMargin() {
		return 10;
	}
	
	protected int getRightMargin() {
		return 0;
	}
	
    public void reset()
    {        
        super.reset();
    }
    
    public boolean canBeFocusedIfEnabled()
    {       
        return isVisible();
    }
    
    public void focusRequested()
    {
        // A focus request clears any earlier action mark and marks focus as pending; accepting or
        // rejecting focus clears both flags.
        m_actionPerformed = false;
        m_pendingFocusRequest = true;        
    }
    
    public void focusAccepted()
    {
        m_pendingFocusRequest = false;
        m_actionPerformed = false;        
    }
        
    public void focusRejected()
    {
        m_pendingFocusRequest = false;
        m_actionPerformed = false;    
    }

    public int getSizeForContent()
    {
    	// Uses the box's current laid-out width, which is 0 before layout, plus the widget's left
    	// and right insets.
    	int width = m_mainComponent.getWidth();
    	width += getInsets().left + getInsets().right;
    	return width;
    }
    
    public Dimension getPreferredSize()
    {
    	Dimension d = super.getPreferredSize();
    	
    	// Label-style boxes get 5 extra pixels of preferred width on top of the base size.
    	if( m_asLabel )
    		d.width += 5;
    	return d;
    }
}
