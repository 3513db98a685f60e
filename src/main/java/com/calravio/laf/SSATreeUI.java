package com.calravio.laf;

import com.calravio.laf.ux3.Ux3LookAndFeel;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Method;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.plaf.metal.MetalTreeUI;
import javax.swing.tree.TreePath;

/**
 * Tree UI.
 */
public class SSATreeUI extends MetalTreeUI
{
    /**
     * Set by installUI only when the tree class has a public setMouseOverObject(Object, Color);
     * null otherwise, which turns the hover highlighting off.
     */
    private Method m_treeMouseOver = null;

// Factory Methods
///////////////////////////////////////////////////////////////////////
    public static ComponentUI createUI(JComponent c)
    {
        return(new SSATreeUI());
    }

    public void installUI(JComponent c)
	{
        JTree tree = (JTree)c;
        super.installUI(tree);

        // A single click toggles expansion while this UI is installed; uninstallUI puts it back to
        // 2.
        tree.setToggleClickCount(1);
        tree.putClientProperty("JTree.lineStyle", "None");
              
        ImageIcon icon = null;
        icon = ResourceFactory.makeIcon("webtop/client/icons/TreeClosed.gif");
        setCollapsedIcon(icon);
        
        // test to see if each item is mouse overable
        try
        {
        	// Looked up by reflection so any JTree subclass that offers the hook gets hover
        	// highlighting without a compile-time dependency; a missing method is ignored.
        	m_treeMouseOver = tree.getClass().getMethod("setMouseOverObject", new Class[]{Object.class, Color.class});
        }
        catch(Exception ex)
        {
        }
        
		// The look-and-feel icons replace the TreeClosed.gif set above; with any other look and
		// feel the expanded icon stays the Metal default.
		if(UIManager.getLookAndFeel() instanceof Ux3LookAndFeel){
			// In bidi mode the collapsed arrow points left so it faces the reading direction.
			if (Framework.getLastBidiMode()) {
				setCollapsedIcon(ResourceFactory.makeIcon("laf/ux3/icons/arrowleft.png"));
			}else{
				setCollapsedIcon(ResourceFactory.makeIcon("laf/ux3/icons/arrowright.png"));
			}
	        setExpandedIcon (ResourceFactory.makeIcon("laf/ux3/icons/arrowdown.png"));
		}
		  else if(UIManager.getLookAndFeel() instanceof InforLookAndFeel){
			  setCollapsedIcon (ResourceFactory.makeIcon("laf/icons/btn-tree_expand_enabled.png"));
		      setExpandedIcon (ResourceFactory.makeIcon("laf/icons/btn-tree_collapse_enabled.png"));
		  }
		  else if(UIManager.getLookAndFeel() instanceof CommonUILookAndFeel){
			  setCollapsedIcon (ResourceFactory.makeIcon("laf/icons/btn_collapsed_enabled.png"));
		      setExpandedIcon (ResourceFactory.makeIcon("laf/icons/btn_expanded_enabled.png"));
		  }
	}
	
    public void uninstallUI(JComponent c) 
    {
        JTree tree = (JTree)c;
        // Restores the Swing default toggle count before the superclass uninstalls, so the tree is
        // not left with single-click toggling.
        tree.setToggleClickCount(2);
        super.uninstallUI(tree);
    }

    protected MouseListener createMouseListener() 
    {
        return(new MouseHandler());
    }

///////////////////////////////////////////////////////////////////////
// MouseHandler
///////////////////////////////////////////////////////////////////////

    public class MouseHandler extends BasicTreeUI.MouseHandler 
    {
        public MouseHandler() 
        {
            super();
        }

        public void mouseMoved(MouseEvent e)
        {
            //retrieve the tree and the tree path from the JTree for the
            // area that the mouse is over
            JTree tree = (JTree)e.getComponent();
            // A null path means the pointer is not over a row; node then stays null and the
            // highlight is cleared.
            TreePath treePath = tree.getPathForLocation(e.getX(),e.getY());
            Object node = null;
            //if the mouse is over a valid node, change to a hand cursor
            // and get the node object
            if (treePath != null)
            {
                tree.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                node = treePath.getLastPathComponent();
            }
            //else, change to the default cursor
            else
                tree.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                                
            //if the method to perform mouse overs is valid, invoke it
            if (m_treeMouseOver != null)
            {
            	try
            	{
            		// Reflection failures are swallowed so a failing hook never breaks normal
            		// mouse handling.
            		m_treeMouseOver.invoke(tree,new Object[]{node,SSALookAndFeel.getColorProperty("TreeMouseOver.foregroundColor")});
            	}
            	catch(Exception ex) {}
            }
            // Called last so the base handler still sees every move after the cursor and highlight
            // are updated.
            super.mouseMoved(e);
        }
        
        public void mouseExited(MouseEvent e)
        {
        	if (m_treeMouseOver != null)
			{
				try
				{
					// Passing null clears any highlight left from the last mouseMoved.
					m_treeMouseOver.invoke((JTree)e.getComponent(),new Object[]{null,SSALookAndFeel.getColorProperty("TreeMouseOver.foregroundColor")});
				}
				catch(Exception ex) {}
			}
			super.mouseExited(e);
        }
    }  //MouseHandler
}  //SSATreeUI
