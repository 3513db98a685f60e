package com.calravio.erp.client;

import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.client.widgets.XGroupLabel;
import com.calravio.webtop.client.widgets.XVirtualGroup;
import com.calravio.webtop.client.widgets.XWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Use this handler in your ERPForm, create with this handler with default customize behavior
 */
public class CustomizeHandler4DefaultERPForm extends CustomizeHandler
{
 

  public CustomizeHandler4DefaultERPForm( ERPForm form, String backend, String sessionCode, boolean isdistributed )
  {
    super(form,backend,sessionCode,isdistributed); 

  }


 
 
  /**
   * Collects the visible widgets of the given group, including those of nested personalize groups.
   */
  public List<XWidget> getXWidgetsInGroup( XGroup visualGroup )
  {
    // An immutable empty list is returned when there are no entries. With entries, an ArrayList is
    // used so results can be added.
    List<XWidget> xwidgetsInGroup = Collections.emptyList();

    Set widgetEntrySet = this.getWidgetEntrySet();
    if (!widgetEntrySet.isEmpty())
    {
      xwidgetsInGroup = new ArrayList<XWidget>();
    }

    for (Iterator iter = widgetEntrySet.iterator(); iter.hasNext();)
    {
      Map.Entry xwidgetEntry = (Map.Entry) iter.next();

      String xwidgetId = (String) xwidgetEntry.getKey();
      // Map keys are prefixed: "field:" marks widgets and "group:" marks groups.
      if (xwidgetId.startsWith("field:"))
      {
        XWidget xwidget = (XWidget) xwidgetEntry.getValue();

        // the widget is visible, add it to the list
        if (xwidget.isVisibleCustomize())
        {
          // A group id of -1 means no visual group was set, so the widget's virtual group is used
          // if it has one. If it has none, -1 stays and matches only a group whose id is -1.
          int xgroupId = xwidget.getVisualGroupId();
          // -1 means the visualgroup of the widget is not explicitly set
          if (xgroupId == -1)
          {
            XVirtualGroup xvirtualGroup = xwidget.getVirtualGroup();
            if (xvirtualGroup != null)
            {
              xgroupId = xvirtualGroup.getGroupId();
            }
          }

          if (xgroupId == visualGroup.getGroupId())
          {
            xwidgetsInGroup.add(xwidget);
          }
        }
      }
      else if (xwidgetId.startsWith("group:"))
      {
        Object groupValue = xwidgetEntry.getValue();
        XGroup xgroup = (XGroup) groupValue;
        // Only personalize groups are searched, and only those whose parent is this group. The
        // recursion then collects the widgets of nested groups too.
        if (groupValue instanceof XGroupLabel.PersonalizeGroup)
        {
          // for all xgroups we have to list the widgets in that xgroup, because each customize group can contain widgets
          int groupID = visualGroup.getGroupId();
          int parentID = ((XGroupLabel.PersonalizeGroup) groupValue).getParentGroupId();
          if (groupID == parentID)
            xwidgetsInGroup.addAll(getXWidgetsInGroup(xgroup));
        }
      }
    }

    return xwidgetsInGroup;
  }

}
