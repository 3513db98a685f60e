package com.calravio.webtop.client;

import com.calravio.laf.IIconId;

import javax.swing.JMenu;

/*
This class extends JMenu and creates an icon menu button.
Uses the id string to retrieve a specific Icon and render it acordingly.
*/
public class IconMenuButton extends JMenu implements IIconId
{
    /**
     * Doubles as the icon key, so changing it changes the rendered icon.
     */
    protected String id;
    protected String testId;


    //---------------------------------------------------------
    // CONSTRUCTORS
    //---------------------------------------------------------

    public IconMenuButton(String iBtnId, String iTestId)
    {
        // Empty label, so only the icon keyed by id is shown.
        super("");
        this.id = iBtnId;
        this.testId = iTestId;
        setOpaque(false);
    }


    //---------------------------------------------------------
    // PUBLIC METHODS
    //---------------------------------------------------------

    public String getUIClassID()
    {
        // Selects the look-and-feel delegate that draws the icon instead of the standard menu UI.
        return "IconMenuButtonUI";
    }

    public String getIconId()
    {
        return id;
    }
  
  public String getId()
  {
    return id;
  }

    public String getTestId()
    {
        return testId;
    }
}
