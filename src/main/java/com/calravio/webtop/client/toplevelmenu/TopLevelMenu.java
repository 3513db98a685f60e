/*
 * A menu built on DynamicLoadingMenu that takes the framework's component orientation at
 * construction and holds a free-form description string.
 */
package com.calravio.webtop.client.toplevelmenu;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.TreeNode;

public class TopLevelMenu extends DynamicLoadingMenu
{
    boolean isDataAlreadyLoaded;
    /**
     * Starts empty rather than null, so getDescription returns a string even if setDescription is
     * never called.
     */
    private String description = "";

    public TopLevelMenu(Framework fw, String key)
    {
        super(fw, key);
        applyComponentOrientation(fw.getComponentOrientation());
        isDataAlreadyLoaded = false;
    }

    public TopLevelMenu(Framework fw, String key, TreeNode treeNode)
    {
        super(fw, key, treeNode);
        applyComponentOrientation(fw.getComponentOrientation());
        isDataAlreadyLoaded = false;
    }

    public void setDescription(String desc)
    {
        description = desc;
    }

    public String getDescription()
    {
        return description;
    }
}
