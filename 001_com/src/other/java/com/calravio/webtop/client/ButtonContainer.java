/*
 * Provides a Swing toolbar of command buttons with two ordered lists: general buttons registered
 * through showTabCommandButton and tab-specific buttons set through setTabSpecificCommands. Both
 * lists take their buttons from one per-command cache. Nothing is displayed until refresh clears
 * the panel and re-adds the buttons in order, making their heights equal as it goes. Layout
 * depends on whether the webtop is in common UI mode. After showTabCommandButton or empty, refresh
 * must be called for the change to show; setTabSpecificCommands calls refresh itself.
 */
package com.calravio.webtop.client;

import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.widgets.CommandButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class ButtonContainer extends JToolBar implements FrameworkReferent
{
    private Vector<JButton> m_buttons                            = new Vector<JButton>();
    private Vector<JButton> m_tabSpecificButtons                 = new Vector<JButton>();
    /**
     * Shared by both lists and never cleared in this class, so a command keeps the same button for
     * the container's lifetime, even across empty and setTabSpecificCommands.
     */
    private Hashtable<Command, JButton> m_buttonsByCommandId     = new Hashtable<Command, JButton>();
    /**
     * When true, refresh does not pull the first tab-specific button ahead of the general buttons.
     */
    private boolean m_hasMarkedFirstButton                       = false;
    private final Framework m_framework;

    private JPanel buttonPanel  = new JPanel();

    //Buttons added to the container
    List<JButton> allDisplayedButtons = new ArrayList();

    public ButtonContainer(Framework framework)
    {
        setOpaque(false);
        m_framework = framework;

        setFloatable(false);
        setRollover(true);
        setComponentOrientation(m_framework.getComponentOrientation());
        setBorderPainted(true);

        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
        buttonPanel.applyComponentOrientation(m_framework.getComponentOrientation());

        // In common UI mode the panel uses a connecting horizontal layout and the toolbar a plain
        // X-axis box with an empty border; otherwise the toolbar uses a BorderLayout and the panel
        // a wrapping flow layout.
        if(m_framework.getWebtop().inCommonUI())
        {
          buttonPanel.setLayout(new ConnectingHorizontalLayoutManager(buttonPanel,SwingConstants.LEFT,new Class[]{}));
        }
        buttonPanel.setOpaque(false);
        buttonPanel.applyComponentOrientation(m_framework.getComponentOrientation());

        if(!m_framework.getWebtop().inCommonUI())
        {
          setLayout(new BorderLayout());
          buttonPanel.setLayout(new WrappingFlowLayout(m_framework, 3, 0));
        }
        else
        {
          setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		  setBorder (javax.swing.BorderFactory.createEmptyBorder ());
        }
        repaint();
    }

    /**
     * Called only from refresh, after it has removed every component, so the display order is the
     * order of these calls.
     */
    private void addButton(JButton button)
    {
        allDisplayedButtons.add(button);

        // Every displayed button gets the same preferred height, the largest found so far, so the
        // row stays even. The loop compares preferred heights, so a button that has not been
        // laid out yet also raises the value.
        double buttonHeight = button.getPreferredSize().getHeight();

        for( JButton i : allDisplayedButtons )
        {
          if( i.getPreferredSize().getHeight() > buttonHeight)
          {
            buttonHeight = (int)i.getPreferredSize().getHeight();
          }
        }

        // A button's width stays as it is and only its height is forced; for example, heights 20
        // then 24 leave both buttons at 24.
        for( JButton i : allDisplayedButtons )
        {
          i.setPreferredSize(new Dimension((int)i.getPreferredSize().getWidth(), (int)buttonHeight));
        }

        buttonPanel.add(button);
        buttonPanel.repaint();

        // The toolbar was emptied at the start of refresh, so re-adding the same panel on each
        // call keeps it as the toolbar's only child.
        add(buttonPanel);
        repaint();
    }


    /**
     * Registers the command and returns its button without displaying it. If the command has a
     * keystroke, a window-wide binding keyed by command id is set on every call; at key press it
     * runs the command only if the command is visible and enabled at that moment.
     */
    public JButton showTabCommandButton(final Command a_command, boolean useAlternativeText, boolean insertFirst, String evalObjectReplacement)
    {
        String buttonText  = Framework.replaceText((useAlternativeText ? a_command.getAlternativeText() : a_command.getText()), evalObjectReplacement);
        Framework.replaceText(a_command.getTooltip(), evalObjectReplacement);

        if (a_command.getKeyStroke() != null)
        {
        	 InputMap inputMap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
             ActionMap actionMap = getActionMap();

             inputMap.put(a_command.getKeyStroke(), a_command.getId());

             actionMap.put(a_command.getId(), new AbstractAction()
            	       {
            	            public void actionPerformed(ActionEvent e)
            	            {
            	               if( a_command.isVisible() && a_command.isEnabled() )
            	               {
            	                 a_command.execute(null);
            	               }
            	            }
            	       });
        }

        // Buttons are cached per command, so a repeated call returns the existing button without
        // updating its text or state, adding it to m_buttons only if it is not already there.
        ButtonContainerButton button = (ButtonContainerButton) m_buttonsByCommandId.get(a_command);
        if(button == null)
        {
            // In common UI mode buttons are always text-only, even when the command has an image.
            if((a_command.getImage() == null) || m_framework.getWebtop().inCommonUI())
            {
                button = new ButtonContainerButton(a_command, CommandButton.TEXT_ONLY);
            }
            else
            {
                button = new ButtonContainerButton(a_command, CommandButton.ICON_AND_TEXT);
            }
            button.setText(buttonText);

            button.setVisible(a_command.isVisible());
            button.setEnabled(a_command.isEnabled());

            m_buttonsByCommandId.put(a_command,button);

            if(Webtop.inGuiTestMode())
                addTestIdToButton(a_command, button);
        }

        // Duplicates are skipped, so calling again with insertFirst does not move a button that is
        // already in the list.
        if(!m_buttons.contains(button))
        {
            if(!insertFirst)
                m_buttons.addElement(button);
            else
                m_buttons.insertElementAt(button,0);
        }

        return button;
    }

    /**
     * Names the button after the nearest enclosing AbstractFormWidget's test id, or "bc" when
     * there is none; a command with id "save" and no form ancestor gives "bc_tb_save".
     */
    private void addTestIdToButton( Command a_command, ButtonContainerButton button )
    {
        String  testId = "bc";

        Component parent;
		// The loop body is empty: it only climbs parents until it reaches a form widget or the top
		// of the hierarchy.
		for( parent = this;
			 parent.getParent() != null && !( parent instanceof AbstractFormWidget );
			 parent = parent.getParent() );

        if( parent instanceof AbstractFormWidget )
        {
            testId = ((AbstractFormWidget)parent).getTestId();
        }

        button.setName(testId + "_tb_" + a_command.getId());
    }

    /**
     * This empties the m_buttons vector.
     */
    public void empty()
    {
        // Clears only the general list; tab-specific buttons and the cache are untouched, and the
        // display changes only at the next refresh.
        m_buttons.removeAllElements();
    }

	public boolean isEmpty()
	{
		return m_buttons.isEmpty();
	}

    public boolean hasEnabledButton()
    {
         // Check button container commands
         for(int i=m_buttons.size()-1; i >= 0; i--)
        {
            if ( m_buttons.elementAt(i).isEnabled() )
            {
                return true;
            }
        }

        // Check tab specific commands
        for(int i=m_tabSpecificButtons.size()-1; i >= 0; i--)
        {
            if ( m_tabSpecificButtons.elementAt(i).isEnabled() )
            {
                return true;
            }
        }

        return false;
    }

   
    public boolean hasVisibleButton()
    {
         for(int i=m_buttons.size()-1; i >= 0; i--)
        {  
            if ( m_buttons.elementAt(i).isVisible() )
            {              
                return true;
            }
        }
        for(int i=m_tabSpecificButtons.size()-1; i >= 0; i--)
        {           
            if ( m_tabSpecificButtons.elementAt(i).isVisible() )
            {
                return true;
            }
        }

        return false;
    }

    public boolean hasVisibleTabSpecificButton()
    {

        for( int i=m_tabSpecificButtons.size()-1; i >= 0; i-- )
        {
            if( m_tabSpecificButtons.elementAt(i).isVisible() )
            {
                return true;
            }
        }

        return false;
    }

    /**
     * the refresh function of ButtonContainer
     *
     */
    public void refresh()
    {
        //Removing any stale buttons if any present in the button container.
        buttonPanel.removeAll();
        ButtonContainer.this.removeAll();

        //emptying allButtons before refresh
        allDisplayedButtons.clear();

        // Visibility is decided over both lists, but every button is still added below, hidden
        // ones included.
        if( !hasVisibleButton())
        {
            ButtonContainer.this.setVisible(false);
        }
        else
        {
            ButtonContainer.this.setVisible(true);
        }

        Enumeration e = m_tabSpecificButtons.elements();
        // The enumeration is shared with the loop at the end, so a first button taken here is not
        // added again there; tab [A,B] and general [X] display as A, X, B with the flag false, and
        // as X, A, B with it true.
        if(!m_hasMarkedFirstButton && e.hasMoreElements())
        {
            addButton((JButton) e.nextElement());
        }

        Enumeration enumberationNonTabButtons = m_buttons.elements();
        while (enumberationNonTabButtons.hasMoreElements())
        {
            addButton((JButton) enumberationNonTabButtons.nextElement());
        }
        while (e.hasMoreElements())
        {
            addButton((JButton) e.nextElement());
        }

        // Reapplies the look and feel so the rebuilt panel is laid out and painted again.
        updateUI();

    }

    public void setTabSpecificCommands(List<Command> tabSpecificCommands)
    {
        // Rebuilds the tab list from scratch in the given order, reusing cached buttons and
        // creating text-only ones for new commands.
        m_tabSpecificButtons.removeAllElements();

        for (int i = 0, n = tabSpecificCommands.size(); i < n; i++)
        {
            Command command = (Command) tabSpecificCommands.get(i);
            command.setAutoExecutable();
            ButtonContainerButton button = (ButtonContainerButton) m_buttonsByCommandId.get(command);
            if (button == null)
            {
                button = new ButtonContainerButton(command, CommandButton.TEXT_ONLY);
                m_buttonsByCommandId.put(command, button);
                if( Webtop.inGuiTestMode() )
                    addTestIdToButton( command, button );
            }

            m_tabSpecificButtons.addElement(button);
        }

        refresh();
    }


    /**
     * Takes effect only at the next refresh.
     */
    public void setHasMarkedFirstButton(boolean hasFirstButton)
    {
        this.m_hasMarkedFirstButton = hasFirstButton;
    }

    /**
     * Count of the number of buttons added to the container
     *
     * @return Integer representing number of displayed buttons
     */
    public int getButtonCount()
    {
        // Counts buttons added in the last refresh, invisible ones included, not the size of
        // either list.
        return allDisplayedButtons.size();
    }

    /**
     * Returns the Framework
     *
     */
    public Framework getFramework()
    {
      return m_framework;
    }
}
