package com.calravio.erp.client;

import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.FormCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a wrapper for either Command or FormCommand's. It provides a constructor to set up the correct
 * kind of object, depending on where this class is used. Thanks to this class, we can use one code path to set up
 * the dynamic forms towbars.
 *
 */
public class DynamicFormCommand
{
    private String m_id, m_label, m_accessKey;
    private Command m_command;
    private List<DynamicFormCommand> m_children; // ordered list of DynamicFormCommand
    private int m_type;
    
    /**
     * Constructor for the bars: holds a submenu made of child commands.
     */
    public DynamicFormCommand(String id, String label, String accessKey)
    {
        this.m_id = id;
        this.m_label = label;
        this.m_accessKey = accessKey;
        // Only this constructor creates the child list; toFormCommand uses a null list to
        // recognise a leaf.
        m_children = new ArrayList<DynamicFormCommand>();
    }

    /**
     * Constructor that just sets up the command and type.
     */
    public DynamicFormCommand(Command command, int type)
    {
        this.m_command = command;
        this.m_type = type;
    }

    public DynamicFormCommand()
    {
    } // empty command

    /**
     * Add child to this DFC: used to create submenu structure, which eventually will become a hierarchy of FormCommands
     */
    public void addChild(DynamicFormCommand formCommand)
    {
        m_children.add(formCommand);
    }

    /**
     * set the type to the DynamicFormCommand; this will be applied to a real Command object when toFormCommand() is executed
     * @param type int describing the type
     */
    public void setType(int type)
    {
        this.m_type = type;
    }

    /**
     * @return id argument
     */
    public String getId()
    {
        return m_id;
    }
    
    /**
     * @return label argument
     */
    public String getText()
    {
        return m_label;
    }

    /**
     * Iterates over the list of children, and creates a hierarchical
     * FormCommand structure.
     */
    public FormCommand[] createFormCommandArray()
    {
        // convert my children to FormCommands
        FormCommand[] formCommandArray = new FormCommand[m_children.size()];

        // Children are converted recursively in insertion order, so menu order follows the order
        // of addChild calls.
        for (int i = 0; i < formCommandArray.length; i++)
        {
            formCommandArray[i] = m_children.get(i).toFormCommand();
        }
        return formCommandArray;
    }

    /**
     * returns a FormCommand object if this DynamicFormCommand has no children,
     * otherwise builds and returns a new FormCommand object based on child FormCommands
     */
    private FormCommand toFormCommand()
    {
        if (m_children == null) // no submenu
        {
            if (m_command != null)
            {
                return new FormCommand(m_command, m_type);
            }
            else
            // empty DynamicFormCommand
            {
                return new FormCommand();
            }
        }
        else
        {
            // build a submenu from the children
            return new FormCommand(m_id, m_label, m_accessKey, null, createFormCommandArray());
        }
    }
}
