package com.calravio.laf;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.utils.WebtopFinder;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboBoxUI;

public class SSAComboBoxUI extends BasicComboBoxUI
{
	protected static final EmptyBorder ZERO_BORDER = new EmptyBorder(0, 0, 0, 0);
	
	/**
	 * Width is the arrow button's width and height is the fixed combo height under this look and
	 * feel; both the preferred size and the layout read it.
	 */
	protected static Dimension ARROW_DIMENSION = new Dimension(14, 20);
	
	private final JComponent m_component;
	
	/**
	 * Creates a UI for a JComboBox.  Passed in is the JComboBox that this 
	 * SSAComboBoxUI will be the UI for.
	 * 
	 * @param a_component the JComboBox instance this SSAComboBoxUI will be derived from
	 */
	public SSAComboBoxUI(JComponent a_component)
	{
		m_component = a_component;
	}
	
	/**
	 * Creates a UI for a JComboBox.  Passed in is the JComboBox that the
	 * SSAComboBoxUI will be the UI for.
	 * 
	 * @param a_component the JComboBox to create a SSAComboBoxUI for
	 * 
	 * @return the UI for the passed in JComboBox
	 */
	public static ComponentUI createUI(JComponent a_component)
    {
        return new SSAComboBoxUI(a_component);
    }
	
	/** 
	 * Returns the insets.
	 * 
	 * @return the insets.
	 */
	protected Insets getInsets()
    {
		// Under SSALookAndFeel the combo gets a 2 pixel left inset; other look and feels keep the
		// basic insets.
		if (UIManager.getLookAndFeel() instanceof SSALookAndFeel)
			return new Insets(0, 2, 0, 0);
        return super.getInsets();
    }
	
	/**
	 * Returns the preferred size for the JComboBox; under the SSA look and feel
	 * the height is fixed to the arrow height.
	 * 
	 * @param a_component the JComponent to determine preferred size for
	 * 
	 * @return the preferred size of the passed in JComponent
	 */
	public Dimension getPreferredSize(JComponent a_component)
    {
		if (UIManager.getLookAndFeel() instanceof SSALookAndFeel)
		{
			// Keeps the basic preferred width but forces the height to the arrow height (20),
			// whatever the font size.
			return new Dimension(super.getPreferredSize(a_component).width, ARROW_DIMENSION.height);
		}			
        return super.getPreferredSize(a_component);
    }
	
	/**
	 * Creates a layout manager for managing the components which make up the combo box.
	 * Here, it returns a simple layout manager designed specifically for 
	 * components that make up a combo box.
	 * 
	 * @return A homemade layout manager designed specifically for the combo box.
	 */
	protected LayoutManager createLayoutManager()
    {
        // Expects child 0 to be the arrow button and child 1 the editor; getComponent throws if
        // the combo has fewer than two children.
        return new LayoutManager()
        {
            public void addLayoutComponent(String a_name, Component a_comp)
            {}

            public void removeLayoutComponent(Component a_comp)
            {}

            public Dimension preferredLayoutSize(Container a_comboBox)
            {
            	return new Dimension(a_comboBox.getPreferredSize().width, ARROW_DIMENSION.height);	
            }

            public Dimension minimumLayoutSize(Container a_comboBox)
            {
                return preferredLayoutSize(a_comboBox);
            }

            public void layoutContainer(Container a_comboBox)
            {
            	int width = ARROW_DIMENSION.width;
            	int height = ARROW_DIMENSION.height;
            	// Example for a combo 100 wide: left to right, child 1 spans x 0 to 86 and the
            	// arrow sits at 86, 14 wide. In bidi mode the arrow sits at 0 and child 1 spans 14
            	// to 100.
            	if (isInBidiMode())
            	{
            		// Orientation is reapplied on every layout pass, so it follows the current
            		// bidi state.
            		a_comboBox.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            		a_comboBox.getComponent(1).setBounds(width, 0, a_comboBox.getWidth() - width, height);
            		a_comboBox.getComponent(0).setBounds(0, 0, width, height);
            		// Any third child is inset 4 pixels from the text edge and 3 from the top, and
            		// its height is the arrow width (14).
            		if (a_comboBox.getComponentCount() > 2)
            			a_comboBox.getComponent(2).setBounds(width+4, 3, a_comboBox.getWidth() - (width+4), width);
            	}
            	else
            	{	
                	a_comboBox.getComponent(1).setBounds(0, 0, a_comboBox.getWidth() - width, height);
                    a_comboBox.getComponent(0).setBounds(a_comboBox.getWidth() - width, 0, width, height);
                    if (a_comboBox.getComponentCount() > 2)
                    	a_comboBox.getComponent(2).setBounds(4, 3, a_comboBox.getWidth() - (width+4), width);            			
            	}
            }
        };
    }
	
	/**
	 * Derives the webtop from the JComponent and returns true if the framework
	 * in the webtop is in bi-directional mode, else false.
	 * 
	 * @return true if the framework in the webtop we belong to is in bi-dir mode
	 */
    public boolean isInBidiMode()
    {
    	// Gives false when the component has no webtop or the webtop has no framework, for example
    	// before it is added to one.
    	Webtop webtop = WebtopFinder.find(m_component);
		Framework framework = (webtop != null ? webtop.getFramework() : null);
    	return (framework != null && framework.isInBidiMode());
    }
}
