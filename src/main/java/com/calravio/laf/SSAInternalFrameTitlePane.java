/*
 * Title pane for internal frames. Under InforLookAndFeel it keeps the frame title upper-cased and
 * paints the title background through DockableFrameUI. Whenever it paints a title, it widens the
 * frame so the bold title fits. The minimize, maximize and close buttons get an empty border and
 * are made transparent.
 */
package com.calravio.laf;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JInternalFrame;
import javax.swing.UIManager;

public class SSAInternalFrameTitlePane extends WebUIInternalFrameTitlePane
{
	/**
	 * Reentrancy guard: the listener's own setTitle fires another TITLE_PROPERTY change, and this
	 * flag makes that nested event do nothing instead of recursing.
	 */
	private boolean m_fromHere = false;
	
    public SSAInternalFrameTitlePane(JInternalFrame f)
    {
        super(f);
        m_frame = f;
        m_frame.addPropertyChangeListener(JInternalFrame.TITLE_PROPERTY,
                new PropertyChangeListener()
                {
                    public void propertyChange(PropertyChangeEvent evt)
                    {
                        if (m_frame != null && UIManager.getLookAndFeel() instanceof InforLookAndFeel && !m_fromHere)
                        {
                        	// The flag is set before setTitle and cleared after it, so only the
                        	// nested event is skipped.
                        	m_fromHere = true;
                        	if (m_frame.getTitle() != null)
                        		m_frame.setTitle(m_frame.getTitle().toUpperCase());
                        	m_fromHere = false;
                        }
                    }
                });
    }
    
    public void paintComponent(Graphics g)
    {
    	if (frame.getTitle() != null)
    	{
	    	Font font = frame.getFont().deriveFont(Font.BOLD);
	    	FontMetrics metrics = g.getFontMetrics(font);	    	
	    	int width = metrics.stringWidth(frame.getTitle());
	    	// Example: a bold title 120 pixels wide needs 170, so a 150-wide frame is resized to
	    	// 170 and keeps its height.
	    	width += 50;//extra buffer needed for buttons and whatnot.
	    	if (frame.getWidth() < width)
	    		frame.setSize(new Dimension(width, frame.getHeight()));
    	}
    	// Resizing happens before the superclass paints, so the title is laid out against the new
    	// width.
    	super.paintComponent(g);
    }
    
    protected void paintTitleBackground(Graphics g)
    {
    	if(UIManager.getLookAndFeel() instanceof InforLookAndFeel) {
    		DockableFrameUI.paintTitleBackground(g, null, m_frame, false, "", false);
    	}
    	else {    		
        	super.paintTitleBackground(g);
    	}	
    }
    
	public Dimension getPreferredSize()
    {
		// A fixed preferred size, whatever the title length.
		return new Dimension(300, 21);
    }
	
	protected void createButtons()
    {
        super.createButtons();
        // Runs after super.createButtons, because the buttons it styles are created there.
        iconButton.setBorder(handyEmptyBorder);
        iconButton.setOpaque(false);
        maxButton.setBorder(handyEmptyBorder);
        maxButton.setOpaque(false);
        closeButton.setBorder(handyEmptyBorder);
        closeButton.setOpaque(false);
    }
}
