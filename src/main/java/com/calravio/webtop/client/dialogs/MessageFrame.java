/*
 * Base for resizable, closable internal frames that show read-only text in a scroll pane;
 * subclasses reach the pane through getTextPane to fill it. The constructor puts the text pane
 * into the frame content and installs a focus policy that prefers the root pane's default button.
 */
package com.calravio.webtop.client.dialogs;

import com.calravio.webtop.client.Framework;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.LayoutFocusTraversalPolicy;

public abstract class MessageFrame extends InternalFrame {

    JTextPane m_textPane = new JTextPane();
    
    public MessageFrame(Framework framework, String title) {
        super(framework);
        JScrollPane jsp = new JScrollPane(m_textPane);
        jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // The vertical scroll bar stays visible even for short text, while the horizontal one
        // appears only when lines overflow.
        jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        this.setContent(jsp);
        m_textPane.setEditable(false);
        this.setResizable(true);
        this.setClosable(true);
        this.setTitle(title);

        // focus starts on the default button of the root pane, if there is one
        setFocusTraversalPolicy(new LayoutFocusTraversalPolicy()
            {
                /** Where we start focus traversal */
                public Component getFirstComponent(Container con)
                {
                    // With no root pane or no default button, focus falls back to the normal
                    // layout order.
                    if(getRootPane()!=null)
                    {
                        JButton jb = getRootPane().getDefaultButton();
                        if(jb!=null)
                        	return jb;
                    }
                    return super.getFirstComponent(con);
                }
             });
    }
    
    protected JTextPane getTextPane()
    {
        return m_textPane;
    }
    
}
