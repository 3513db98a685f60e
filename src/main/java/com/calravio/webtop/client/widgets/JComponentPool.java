/*
 * Hands out underlined text fields and combo boxes through a singleton that is created the first
 * time it is asked for. It also keeps two stacks of prebuilt components: low-priority background
 * threads top them up to a target size, and synchronized remove methods pop from them. The public
 * getters build a new component on every call. clear() drops both stacks and the instance, so the
 * next getInstance() starts over with empty stacks.
 */
package com.calravio.webtop.client.widgets;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Stack;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicGraphicsUtils;

/*
 * Do not set our own borders or margins on the returned components. 
 * Border : 
 * 
 * 1- Use the borders in UIManager.
 * or 2- Use EmptyBorder for textfields
 * or 3- Extend the class (like we did for JComboBox)
 * 
 */

public class JComponentPool {

    private static JComponentPool s_instance = null;

    /**
     * Fill target for the text field stack; with 30 fields already stacked, a fill thread pushes
     * 170 more.
     */
    private static int TEXTFIELD_POOLSIZE = 200;

    private static int COMBOBOX_POOLSIZE = 200;
    
    private static int MINTEXTFIELD_POOLSIZE = 100;
    
    private static int MINCOMBOBOX_POOLSIZE = 100;

    /**
     * Set before a fill thread starts and cleared when it finishes, so a second fill request made
     * while one runs returns at once.
     */
    private boolean m_fillTextFieldThreadRunning = false;

    private boolean m_fillComboBoxThreadRunning = false;

    private Stack m_textFieldPool = new Stack();

    private Stack m_comboBoxPool = new Stack();

    private JComponentPool() {
    }

    /**
     * Returns the single instance of this class
     */
    public static JComponentPool getInstance() {
        // After clear() nulls the instance, the next call builds a new one whose stacks start
        // empty.
        if(s_instance == null)
            s_instance = new JComponentPool();
        return s_instance;
    }

    /**
     * Returns a new underlined text field.
     */
    public JTextField getTextField() {
        return createTextField();
    }
    /**
     * Returns a new underlined text field set to columns width.
     */
    public JTextField getTextField(int columns) {
        return createTextField(columns);
    }

    /**
     * Pops the most recently pushed field; on an empty stack it builds one instead, so it never
     * returns null.
     */
    private synchronized JTextField removeTextField() {
        if(m_textFieldPool.size() > 0)
            return (JTextField)m_textFieldPool.pop();
        return createTextField();
    }

    private synchronized JComboBox removeComboBox() {
        if(m_comboBoxPool.size() > 0)
            return (JComboBox)m_comboBoxPool.pop();
        return createComboBox();
    }

    private synchronized void insertTextField() {
        m_textFieldPool.push(createTextField());
    }

    private synchronized void insertCombobox() {
        m_comboBoxPool.push(createComboBox());
    }

    private void fillTextFieldPool() {
        if(m_fillTextFieldThreadRunning)
            return;
        m_fillTextFieldThreadRunning = true;
        Thread t = new Thread() {
            public void run() {
                // The shortfall is computed once when the thread starts, so fields added or
                // removed meanwhile do not change how many are pushed.
                int n = TEXTFIELD_POOLSIZE-m_textFieldPool.size();
                for(int i=0;i<n;++i) {
                    insertTextField();
                }
                m_fillTextFieldThreadRunning = false;
            }
        };
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }
    /**
     * Creates a combobox
     */
    public JComboBox getComboBox() {
        return createComboBox();
    }
    private JComboBox createComboBox() {

        JComboBox component =  new JComboBox(){
            public void paint(Graphics g) {
                super.paint(g);
                
                // draw a dashed focus rectangle under the Windows look and feel
                if(this.hasFocus()) {
                	// Only under a look and feel whose class name contains "Windows"; for a 100x20
                	// box the dashed rectangle starts at (2,2) and is 76 by 16 pixels.
                	if (UIManager.getLookAndFeel().getClass().getName().contains("Windows")) {
		                g.setColor(Color.BLACK);
		                BasicGraphicsUtils.drawDashedRect(g,2,2,this.getWidth()-24,this.getHeight()-4);
                	}
                }
            }
        };
        return component;
    }
    /**
     * Creates a text field
     */
    private JTextField createTextField(int columns) {
        // Built directly rather than through JTextComponentCreator, so it does not get the
        // Ctrl+C/V/X bindings that the no-argument variant attaches.
        JTextField component =  new UnderlinedTextField(columns);
        return component;
    }
    private JTextField createTextField() {
        JTextField component =  JTextComponentCreator.createUnderlinedTextField();
        return component;
    }
    private void fillComboBoxPool() {
        if(m_fillComboBoxThreadRunning)
            return;
        m_fillComboBoxThreadRunning = true;
        Thread t = new Thread() {
            public void run() {
                int n = COMBOBOX_POOLSIZE-m_comboBoxPool.size();
                for(int i=0;i<n;++i) {
                    insertCombobox();
                }
                m_fillComboBoxThreadRunning = false;
            }
        };
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    /** 
     * Clears pool, used when disconnecting from app
     */
    public static synchronized void clear() {
        // Does nothing if getInstance() was never called or clear() already ran.
        if(s_instance == null)
            return;
        if(s_instance.m_textFieldPool != null) {
            s_instance.m_textFieldPool.clear();
            s_instance.m_textFieldPool = null;
        }
        if(s_instance.m_comboBoxPool != null) {
            s_instance.m_comboBoxPool.clear();
            s_instance.m_comboBoxPool = null;
        }
        s_instance = null;
    }

}
