package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;
import com.calravio.webtop.server.fom.IMultiLabelControl;
import com.calravio.webtop.server.fom.MenuCommand;
import com.calravio.webtop.server.fom.type.LayoutType;
import com.calravio.webtop.util.EnumeratedType;

/**
 * Represents a command in the command set of the form.
 */

public class WFCommand extends WFBaseControl
{
    /**
     * Defines how a command shows up: as a menu item or as a button.
     */
    public static class ButtonMode extends EnumeratedType
        {
        /**
         * Private so the four constants below are the only ButtonMode values.
         */
        private ButtonMode(String a_constantName)
        {
            super(a_constantName);
        }

        public static final ButtonMode NO_BUTTON = new ButtonMode("no_button");
        public static final ButtonMode BUTTON = new ButtonMode("button");
        public static final ButtonMode DEFAULT_BUTTON = new ButtonMode("default_button");
        public static final ButtonMode FORCE_BUTTON = new ButtonMode("force_button");
        /**
         * Built after the constants so that Info sees them all when it inspects the class.
         */
        public static final Info info =
            new Info(ButtonMode.class);
    }
    
    /**
     * Creates a new instance.
     * @param a_container the container that will contain the command.
     * @param an_actionId the 4GL action id of this command.
     */
    WFCommand(IControlOrGroupContainer a_container, String[] a_labelSet,
              String an_actionId, ControlOrGroup a_bindObject,
              ButtonMode a_buttonMode,
              boolean a_showOnDetails)
    {
		// The wrapped MenuCommand is fixed at construction; every accessor below casts to it and
		// relies on that.
		super(a_container, new MenuCommand(
                    an_actionId,a_showOnDetails));
        
        // Binding happens only in this constructor; the positioned constructor never calls
        // setBindObject.
        setBindObject(a_bindObject);

        setLabels(a_labelSet);
        // A sequence number of -1 marks a command that has not yet been given a place in the
        // order.
        setSeqNo(-1);
        // Called last so the layout type is set on a fully built MenuCommand.
        setButtonMode(a_buttonMode);
    }

    /**
     * Constructs a WFCommand with the specified parameters at a given position.
     * @param a_container the container the command is (implicitly) assigned to
     * @param a_labelSet the labels of the command.
     * @param an_actionId the 4GL action Id that fires when this command is triggered
     * @param a_bindObject not used.
     * @param a_buttonMode the button mode of this command.
     * @param a_wfPosition the position of the command.
     */
    WFCommand(IControlOrGroupContainer a_container, String[] a_labelSet,
              String an_actionId, String a_bindObject,
              ButtonMode a_buttonMode,
              WFPosition a_wfPosition)
    {
		// a_wfPosition must be non-null, because getPosition is called on it directly.
		super(a_container, 
             new MenuCommand(an_actionId, a_wfPosition.getPosition()));

        setLabels(a_labelSet);

        setSeqNo(-1);

        setButtonMode(a_buttonMode);
    }

    /**
     * A command is no container; always returns null.
     */
    IControlOrGroupContainer getContainer()
    {
        // Overrides the container lookup so nothing can be added beneath a command.
        return null;
    }

    /**
     * Returns the 4GL actionID for the WFcommand
     * @return String 4GL actionID
     */
    public String getActionId()
    {
        return ((MenuCommand)getControlOrGroup()).getActionID();
    }

    /**
     * Sets the binding for a command.
     * @param a_bindObject the object you want this command to bind to.
     */
    public void setBindObject(ControlOrGroup a_bindObject)
    {
        ((MenuCommand)getControlOrGroup()).setBindObject(a_bindObject);
    }

    /**
     * Sets the sequence number of this command.
     */
    public void setSeqNo(int a_seqNo)
    {
        ((MenuCommand)getControlOrGroup()).setSeqNo(a_seqNo);
    }

    /**
     * Returns the seqNo of this command.
     * @return int the sequence number.
     */
    public int getSeqNo()
    {
        return ((MenuCommand)getControlOrGroup()).getSeqNo();
    }

    /**
     * Sets the button mode of this command; FORCE_BUTTON also makes it
     * always show as a button.
     */
    public void setButtonMode(ButtonMode a_buttonMode)
    {
        // A null or unknown mode matches no branch and leaves the layout type unchanged, but still
        // clears always-show-as-button.
        if (ButtonMode.FORCE_BUTTON.equals(a_buttonMode))
        {
            ((MenuCommand)getControlOrGroup()).setLayoutType(LayoutType.FORCE_BUTTON);
        }
        else if (ButtonMode.NO_BUTTON.equals(a_buttonMode))
        {
            ((MenuCommand)getControlOrGroup()).setLayoutType(LayoutType.NO_BUTTON);
        }
        else if (ButtonMode.BUTTON.equals(a_buttonMode))
        {
            ((MenuCommand)getControlOrGroup()).setLayoutType(LayoutType.BUTTON);
        }
        else if (ButtonMode.DEFAULT_BUTTON.equals(a_buttonMode))
        {
            ((MenuCommand)getControlOrGroup()).setLayoutType(LayoutType.DEFAULT_BUTTON);
        }

        ((MenuCommand)getControlOrGroup()).setAlwaysShowAsButton(ButtonMode.FORCE_BUTTON.equals(a_buttonMode));
    }

    /**
     * Sets the shortcut key for this command.
     */
    public void setShortcutKey(String a_shortcutKey)
    {
        ((MenuCommand)getControlOrGroup()).setShortcutKey(a_shortcutKey);
    }

    /**
	 * Returns the labels of this command, or null if the underlying
     * element has no labels.
	 *
	 * @return String[] labels of this command
	 */
    public String[] getLabels() 
    {
        String[] result = null;
        ControlOrGroup controlOrGroup = getControlOrGroup();
        if (controlOrGroup != null && controlOrGroup instanceof IMultiLabelControl)
        {
            // The instanceof check already rules out null, so getLabels returns null for any
            // element without labels.
            result = ((IMultiLabelControl)getControlOrGroup()).getLabels(); 
        }
        return result;
    }

    /**
     * Sets the labels of this command.
     */
    public void setLabels(String[] a_labelSet)
    {
        ((IMultiLabelControl)getControlOrGroup()).setLabels(a_labelSet);
    }
    
    /**
     * Removes the labels from this command
     */
    public void resetLabels()
    {
        ((IMultiLabelControl)getControlOrGroup()).resetLabels();
    }


    /**
     * Adds a separator to this command.
     */
    public void addSeparator()
    {
        ((MenuCommand)getControlOrGroup()).addSeparator();
    }
}
