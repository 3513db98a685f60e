package com.calravio.webtop.client;

import com.calravio.laf.SSALookAndFeel;
import com.calravio.laf.ux3.Ux3LookAndFeel;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.UIManager;

/*
 * Class contains a look and feel dependent dividing line that fills
 * the gap between cells of a command row.
 */
public class SeparatorFiller extends JComponent
{   
	private static final String NAME_PREFIX = "_Separator";
	private String testId;
    /**
     * Construct with a fixed size and a test id.
     * @param dim a <code>Dimension</code> that defines min preferred and max size.
     * @param testId the id used to build the name of this component.
     */
    public SeparatorFiller(Dimension dim, String testId) {
    	
    	setMinimumSize(dim);
        setPreferredSize(dim);
        setMaximumSize(dim);
        this.testId = testId; 
   }
    
    /*
	 * Paint a vertical line in the middle of the component.
	 * @param g AWT graphics object
	 */
    public void paint(Graphics g) 
    {
    	// The line colour depends on the installed look and feel and is chosen again on every
    	// paint.
    	if (UIManager.getLookAndFeel() instanceof Ux3LookAndFeel)
    		g.setColor(SSALookAndFeel.getColorProperty("normal"));
    	else
    		g.setColor(SSALookAndFeel.getColorProperty("inforSmokeGray"));
    		
    	// The line runs the full height at the horizontal middle; for a width of 9 it is drawn at
    	// x = 4.
    	g.drawLine(getWidth() / 2, 0,
				getWidth() / 2, getHeight());
    }
    
    /* (non-Javadoc)
     * @see javax.swing.JComponent#getName()
     */
    public String getName() {
        // For a test id of "row1" the name is "row1_Separator"; a null test id gives
        // "null_Separator".
        return testId + NAME_PREFIX;
    }
}
