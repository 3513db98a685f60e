package com.calravio.webtop.client.widgets;

import com.calravio.laf.ux3.Ux3LookAndFeel;
import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.ICustomizeHandler;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 *	This is a DashBoardButton widget that inherits from XWidget.
 *	
 *	This widget serves as a checkbox/link.
 *
 *	
 */
public class XDashBoardButton extends XWidget implements MouseListener
{
	/**
	 * A 2-pixel gap on the leading side: left normally and right in bidi mode. The focus borders
	 * below use the same insets so the layout does not shift when focus changes.
	 */
	private static Border s_border = BorderFactory.createEmptyBorder(0, 2, 0, 0);
	private static Border s_borderBidi = BorderFactory.createEmptyBorder(0, 0, 0, 2);
	private static Border s_focusBorder = new FocusBorder(0, 2, 0, 0);
	private static Border s_focusBorderBidi = new FocusBorder(0, 0, 0, 2);
	
	/** The button on this dashboard button */
	UnderlinedTextField m_button;

	/** The value of this dashboard button when it is checked */
	private String m_checkedValue;

	/** The value of this dashboard button when it is not checked */
	private String m_uncheckedValue;

	/** The value of this dashboard button when it is checked */
	private String m_yesValue;

	/** The value of this dashboard button when it is not checked */
	private String m_noValue;

	/** indicates if this widget is only a link (no checkbox) */
	private boolean m_onlyLink = false;
	
	/** The command associated with the widget */
	private Command m_command;

  /** indicates whether this widget is selected or not */
  private boolean m_selected = false;
    
  
  /** Constructor for creating a link (no datasource field) */
  public XDashBoardButton(Framework a_fw, Command a_command, String a_fieldName, AbstractDatasource a_ds)
  {
    // A link has no checked or unchecked values; m_onlyLink is set only after the chained
    // constructor returns, so its setSelected(false) still sets an icon, which is then cleared.
    this(a_fw, null, null, null, null, a_command, a_fieldName, a_ds);
    m_onlyLink = true;
    
    // Since checkboxes aren't used we're going to keep the menu item from painting them
    ((JLabel)m_mainComponent).setIcon(null);
  }


  /**
	 *	Constructor
	 *
	 */
	public XDashBoardButton(Framework a_fw, String a_checkedValue, String a_uncheckedValue, String a_yesValue, String a_noValue, Command a_command, String a_fieldName, AbstractDatasource a_ds)
	{
		super(a_fw, a_fieldName, new JLabel(), false);
		setOpaque(true);
	    m_mainComponentUsesAllRemainingSpace = false;       

	    // Sets the unchecked icon at once, so the label has an icon before any datasource value
	    // arrives.
	    setSelected(false);
	    
		//can't let this have the focus lest the button be unselectable
		((JLabel) m_mainComponent).setFocusable(false);
	    ((JLabel) m_mainComponent).addKeyListener(this);
	    
        // The text field is read-only and unfocusable; it acts only as a clickable, underlined
        // caption.
        m_button = JTextComponentCreator.createUnderlinedTextField();
        m_button.setOpaque(false);
        m_button.setComponentOrientation(getComponentOrientation());
		m_button.setEditable(false);
		m_button.setFocusable(false);

		m_button.setAlignmentY(Component.TOP_ALIGNMENT);
		((JLabel) m_mainComponent).setAlignmentY(Component.TOP_ALIGNMENT);
		if(getFramework().isInBidiMode())
		{
			m_mainComponent.setBorder(s_borderBidi);
			m_button.setBorder(s_borderBidi);
		}
		else
		{
			m_mainComponent.setBorder(s_border);
			m_button.setBorder(s_border);
		}
		
	    m_button.setText(a_command.getText());
	    m_button.setToolTipText(a_command.getTooltip());

	    // keep the button at its preferred size
        Dimension prefSize = m_button.getPreferredSize();
        m_button.setMaximumSize(prefSize);
        m_button.setMinimumSize(prefSize);

	    add(m_button);
		m_button.addMouseListener(this);
        
        // The command may be replaced by its root command for this datasource; that resolved
        // command is the one that gets stored, executed and attached.
        a_command = determineRootCommand(a_command,a_ds);
		m_command = a_command;
		a_command.attachWidget(this);
		
		m_checkedValue = a_checkedValue;
		m_uncheckedValue = a_uncheckedValue;
		m_yesValue = a_yesValue;
		m_noValue = a_noValue;
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		// Only a left click on an enabled button runs the command.
		if (isEnabled() && e.getButton() == MouseEvent.BUTTON1)
			m_command.execute(this);
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
	}
	
	@Override
	public void mouseReleased(MouseEvent e)
	{
	}
	
	@Override
	public void datasourceLabelChanged(String a_newLabel)
	{
		m_button.setText(a_newLabel);
	}
	
	@Override
	public void datasourceValueChanged(String a_newValue)
	{
	  // Throws if the value is null. Either the checked value or the yes value selects the button;
	  // anything else clears it.
	  if (a_newValue.equals(m_checkedValue) || a_newValue.equals(m_yesValue))
	    setSelected(true);
	  else
	    setSelected(false);  
	}

    public String getCheckedValue()
    {
        return m_checkedValue;
    }
    
    public String getUnCheckedValue()
    {
        return m_uncheckedValue;
    }
	
	public void clear()
	{
		if (!m_onlyLink)
		  setSelected(false);
	}

	@Override
	public String getValue()
	{
	  // The reported value is the yes or no value, not the checked or unchecked value, even though
	  // either kind selects the button on input.
	  if (isSelected())
	    return m_yesValue;
	  else
	    return m_noValue;
	}


  /**
   *  Shows the checked or unchecked icon that fits the current look and feel.
   *  Does nothing for a link.
   */
    public void setSelected(boolean a_checked)
    {
      if (m_onlyLink)
        return;
        
      if (a_checked)
      {
      	// The icon set depends on whether the current look and feel is Ux3.
      	if(javax.swing.UIManager.getLookAndFeel() instanceof Ux3LookAndFeel)
	  ((JLabel)m_mainComponent).setIcon(ResourceFactory.makeIcon("laf/ux3/icons/greencheck.gif", m_mainComponent));
	else
          ((JLabel)m_mainComponent).setIcon(ResourceFactory.makeIcon("webtop/client/icons/document_data.gif", m_mainComponent));
      }
      else
      {
      	if(javax.swing.UIManager.getLookAndFeel() instanceof Ux3LookAndFeel)
          ((JLabel)m_mainComponent).setIcon(ResourceFactory.makeIcon("laf/ux3/icons/cb_disabled.gif", m_mainComponent));
      	else
          ((JLabel)m_mainComponent).setIcon(ResourceFactory.makeIcon("webtop/client/icons/document_nodata.gif", m_mainComponent));
      }
       
      m_selected = a_checked;
    }

    public boolean isSelected()
    {
    	// A link never reports itself as selected, so getValue returns the no value.
    	if (m_onlyLink)
    		return false;
    	else
    		return m_selected;
    }

    public boolean hasOnlyLink()
    {
    	return m_onlyLink;
    }


  @Override
  public boolean isEnabled()
	{
		// Enabled state is taken from the caption field, which setEnabled keeps updated, rather
		// than from the widget itself.
		return m_button.isEnabled();
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		if (enabled)
		{
			// Enabled buttons show a hand cursor and an underline, and the icon label becomes
			// focusable so the keyboard can reach it.
			m_button.setCursor(new Cursor(Cursor.HAND_CURSOR));
			m_button.setUnderlined(true);
			((JLabel) m_mainComponent).setFocusable(true);
		}
		else 
		{
			m_button.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			// When disabling the dashboard button the disabled link follows 
			// according to what physical look and feel is being used. 
			// 
			if(javax.swing.UIManager.getLookAndFeel() instanceof Ux3LookAndFeel)
                m_button.setUnderlined(true);
			else
				m_button.setUnderlined(false);
			((JLabel) m_mainComponent).setFocusable(false);
		}
		m_button.setEnabled(enabled);
		
	}
	
	@Override
	public void setVisible(boolean visible)
	{
	  super.setVisible(visible);
	}

	/**
	 * Read-only mode is ignored; only setEnabled controls focusability.
	 */
	@Override
	public void setReadOnly(boolean readonly)
	{
    // if disabled, the label won't be focusable
	}
	


	@Override
	public void customize(boolean a_dependent, ICustomizeHandler a_handler, boolean a_initialHidden)
	{
		super.customize(a_dependent, a_handler, a_initialHidden);
		// In customize mode the button is disabled and detached from its command, so the command
		// no longer updates it.
		this.setEnabled(false);
		m_command.detachWidget(this);
	}

	@Override
	public boolean isHideable()
	{
		return true;
	}


	public String getCommandId()
	{
		return m_command.getId();
	}

	
	/**
	 * override the parent class implementation to update the menu 
	 * @param a_visible true if visible 
	 */
	@Override
	protected void visibilityChanged(boolean a_visible)
	{
		// Tells the customize handler about visibility by command id so the matching menu entry
		// can follow.
		m_customize.commandVisibilityChanged(getCommandId(), a_visible);
	}
	
	@Override
	public boolean canBeFocusedIfEnabled()
	{
    return isVisible();
	}

	@Override
	public void focusGained(FocusEvent focusGainedEvent)
	{
		super.focusGained(focusGainedEvent);
		if(getFramework().isInBidiMode())
			m_button.setBorder(s_focusBorderBidi);
		else
			m_button.setBorder(s_focusBorder);
	}

	@Override
	public void focusLost(FocusEvent focusLostEvent)
	{
		super.focusLost(focusLostEvent);
		if(getFramework().isInBidiMode())
			m_button.setBorder(s_borderBidi);
		else
			m_button.setBorder(s_border);
	}
	
	
  /**
   *  Trap key events and fire the commands if the user has the caret on one of the
   *  buttons and hits the space or enter key.
   */
  @Override
  public void keyPressed( KeyEvent e )
  {
    if( isEnabled() )
    {
      // Enter or Space acts like a click while enabled; the event is still passed to the parent
      // afterwards.
      if( e.getKeyCode() == KeyEvent.VK_ENTER ||
          e.getKeyCode() == KeyEvent.VK_SPACE )
      {
        m_command.execute( this );
      }
    }  // if this button is enabled...
    
    super.keyPressed( e );
  
  }
	

	/**
	 * This is the border for a focused button.
	 *
	 */
	public static class FocusBorder extends EmptyBorder
	{
		private int m_pointsize = 1;
		public FocusBorder(Insets borderInsets)
		{
			super(borderInsets);
		}
		public FocusBorder(int top, int left, int bottom, int right)
		{
			super(top, left, bottom, right);
		}
	  
		/**
		 * Paint the border for the component passed in at the inset specified.
		 * @param c the component to paint the border around
		 * @param g the graphics context
		 * @param x param of the graphial rect
		 * @param y param of the graphial rect
		 * @param width param of the graphial rect
		 * @param height param of the graphial recte
		 */
		@Override
		public void paintBorder(Component c, Graphics g, int x, int y,int width, int height)
		{
			Insets insets = getBorderInsets(c);
		
			int halfwidth = width / 2;
			int halfheight = height / 2;
			// Four corners plus one dot per step along each edge. For example, width 10 and height
			// 6 give 4 + 10 + 6 = 20 dots.
			int numpoints = (4 + (2 * halfwidth) + (2 * halfheight));
			Point2D []_focusPoints = new Point2D[numpoints];
			_focusPoints[0] = new Point2D.Double(x, y);
			_focusPoints[1] = new Point2D.Double(x + width - insets.right - 1, y);
			_focusPoints[2] = new Point2D.Double(x + width - insets.right - 1 , y - 1 + height - insets.bottom);
			_focusPoints[3] = new Point2D.Double(x, y + height - insets.bottom - 1);

			// Dots are spaced (width - right inset) / halfwidth apart using integer division. A
			// width or height under 2 makes half zero, so the loops do not run and only the four
			// corners are drawn.
			for ( int i = 1; i < halfwidth + 1; i++)
			{
				int a_x = i * ((width - insets.right) / halfwidth);
				_focusPoints[3 + i] = new Point2D.Double(x + a_x, y);
				_focusPoints[3 + halfwidth + i] = new Point2D.Double(x + a_x, y + height - insets.bottom - 1);
			}
				
			for ( int i = 1; i < halfheight + 1 ; i++)
			{
				int a_y = i * ((height - insets.bottom) / halfheight);
				_focusPoints[3 + (2 * halfwidth) + i] = new Point2D.Double(x, y + a_y);
				_focusPoints[3 + (2 * halfwidth) + halfheight + i] = new Point2D.Double(x + width - insets.right - 1, y + a_y);
			}
		
			// Drawing uses a copy of the graphics context so the colour change does not affect the
			// caller's context.
			Graphics2D dc = (Graphics2D)( g.create() );
			dc.setColor(Color.BLACK);
			for (int i = 0; i < numpoints; i++)
				dc.fill(getControlPoint(_focusPoints[i]));
		}
		protected Shape getControlPoint(Point2D p)
		{
			// Return a square whose top-left corner is the specified point.
			return new Rectangle2D.Double(p.getX( ), p.getY( ), (double)m_pointsize, (double)m_pointsize);
		}

	}

}
