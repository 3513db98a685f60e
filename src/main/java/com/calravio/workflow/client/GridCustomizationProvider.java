package com.calravio.workflow.client;

import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.IGridCustomizationProvider;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.widgets.XGrid;
import com.calravio.webtop.util.StringUtil;

import java.util.Enumeration;
import java.util.Vector;

public class GridCustomizationProvider implements IGridCustomizationProvider
{
  private String m_component = "";
  private WorkflowDataSource m_ds = null;

  public GridCustomizationProvider(String a_component, WorkflowDataSource a_ds)
  {
    m_component = a_component;
    m_ds = a_ds;
  }


  /**
  * Apply the customization.
  * Arguments may be modified, or same as originals
  * @param columns The column definitions
  * @param noFreezedColumns Pointer to number of columns to freeze. Modify as needed from 0 to columns.size().
  */
  public void applyCustomization(Vector columns, int[] noFreezedColumns)
  {
    CommLib commLib = m_ds.getFramework().getCommLib();
   String columnsOrder = commLib.getKeyValue("workflow", "settings", m_component, "columns.visible");
   String columnsWidth = commLib.getKeyValue("workflow", "settings", m_component, "columns.width");
   // saved widths are in pixels, the default ones in characters of 7 pixels
   int pixelsPerWidth = columnsWidth == null ? 7 : 1;
   String columnsFreezed = commLib.getKeyValue("workflow", "settings", m_component, "columns.freezed");

   String[] defaultInfo = m_ds.getDefaultVisibleColumnsAndTheirWidths();
   if (columnsOrder==null)
   {
     columnsOrder=defaultInfo[0];
   }
   if (columnsWidth==null)
   {
     columnsWidth=defaultInfo[1];
   }

   Vector columnOrderVector = StringUtil.split(columnsOrder,";");
   Vector columnsWidthVector = StringUtil.split(columnsWidth,";");

   WorkListDataSource workListDataSource = null;

   if(m_ds instanceof WorkListDataSource)
      workListDataSource = (WorkListDataSource)m_ds;

   //if this is a worklist, then it will handle the case of adding the columns
   //to the datasource
   for(int i=0; i< columnOrderVector.size(); i++)
   {
     String col = (String)columnOrderVector.elementAt(i);
     if(workListDataSource != null)
     {
	 
	 int index = col.indexOf(':');
	 if (index != -1) // We have found it
         {
	    workListDataSource.addAttributeColumn(col.substring(0,index),col.substring(index+1,col.length()));
         }
     }
   }
   for(int i=0; i< columnOrderVector.size(); i++)
   {
     String col = (String)columnOrderVector.elementAt(i);
     int index = col.indexOf(':');
     if (index != -1) // We have found it
     {
	  columnOrderVector.setElementAt(col.substring(0,index),i);
     }

   }
   for(int i=0; i< columnsWidthVector.size(); i++)
   {
     String col = (String)columnsWidthVector.elementAt(i);
     int index = col.indexOf(':');
     if (index != -1) // We have found it
     {
	  columnsWidthVector.setElementAt(col.substring(0,index),i);
     }

   }

   if(columnsOrder != null)
   {
      //do the reordering
      for(int i=0; i< columns.size(); i++)
      {
	XGrid.Column column = (XGrid.Column)columns.elementAt(i);
        int order = columnOrderVector.indexOf(column.m_colName);
	if(order == -1){  //isn't supposed to be visible
	  if(!column.isForeverHidden())
	    column.setCufiVisible(false);
	}else{
	  column.setCufiVisible(true);
	  column.m_order = order;
	}
      }
   if (columnsWidth==null)
   {
     columnsWidth=defaultInfo[1];
   }
   if(columnsWidth!=null)
   {

     for(int i=0; i< columns.size(); i++)
     {
	 XGrid.Column column = (XGrid.Column)columns.elementAt(i);
	 int columnWidthIndex = columnsWidthVector.indexOf(column.m_colName);
	 // a saved width of 0 (a column with no width in pixels) leaves the column at its size
	 int width = columnWidthIndex == -1 ? 0 : Integer.parseInt((String)columnsWidthVector.elementAt(columnWidthIndex + 1)) * pixelsPerWidth;
	 if(width > 0)
	 {
	     // colName is in the list of columns to be resized
	     column.m_useColumnSize = true;
             column.m_sizeInpx=width;
         }

     }				
   	    
   } // if(columnsWidth!=null)


   }

   if(columnsFreezed != null)
      noFreezedColumns[0] = Integer.parseInt(columnsFreezed);
   
  }

  public void saveCustomizations(Vector originalColumns, Vector columns, Vector sortedColumns, int noFreezedColumns, boolean a_onClose)
  {
    StringBuffer order = new StringBuffer();
    StringBuffer widths = new StringBuffer();
    String orderedColumn = "";
    String orderedColumnOrder = "0";

    Object[] saveColumns = new Object[columns.size()];
    Enumeration e = columns.elements();
    for (; e.hasMoreElements();)
    {
      XGrid.Column c = (XGrid.Column) e.nextElement();
      if (c.isCufiVisible())
      {
	saveColumns[c.m_order] = c;
      }
      if (c.m_sorted != 0)
      {
        orderedColumn = c.m_colName;
        orderedColumnOrder = String.valueOf(c.m_sorted);
      }
    }

    for (int i = 0; i < saveColumns.length; i++)
    {
      Object c = saveColumns[i];
      if (c instanceof XGrid.Column)
      {
	XGrid.Column col = (XGrid.Column) c;
        AbstractDatasource.DataColumn sourceCol = col.getDataSourceColumn();
        String name = ((XGrid.Column)c).m_colName;

	if("ATTRIBUTE".equals(sourceCol.getReferenceCode()))
        {
          name = name + ":";
          name = name + sourceCol.getType();
        }
	order.append(name + ";");
	widths.append(name + ";" + col.m_sizeInpx + ";");
      }
    }
    if(m_ds.getFramework() != null)
    {
      CommLib commLib = m_ds.getFramework().getCommLib();
      commLib.setKeyValue("workflow", "settings", m_component, "columns.visible", order.toString());
      commLib.setKeyValue("workflow", "settings", m_component, "columns.width", widths.toString());
      commLib.setKeyValue("workflow", "settings", m_component, "columns.freezed", Integer.toString(noFreezedColumns));
    }
  }

  /**
  * Remove all possible existing customization and restore everything.
  * @param originalColumns The default column definitions as they were initially
  */
  public void removeAllCustomizations(Vector originalColumns)
  {
    CommLib commLib = m_ds.getFramework().getCommLib();
    commLib.removeKeyValue("workflow", "settings", m_component, "columns.visible");
    commLib.removeKeyValue("workflow", "settings", m_component, "columns.width");
    commLib.removeKeyValue("workflow", "settings", m_component, "columns.freezed");
    commLib.removeKeyValue("workflow", "settings", m_component, "sort.on.column");
    commLib.removeKeyValue("workflow", "settings", m_component, "sort.order");

    int dummy[] = new int[1];
    dummy[0] = 0;
    applyCustomization(originalColumns, dummy);
  }

  /**
  * @param column The column to check
  * @param reason Tooltip text explaining the answer
  * @return true if the column can now be hidden or moved, false otherwise.
  */
  public boolean mayColumnBeHiddenOrMoved(XGrid.Column column, StringBuffer reason)
  {
    return true;
  }

  /**
  * @param a_column The hidden column to check
  * @return true if the hidden column may be made visible
  */
  public boolean mayHiddenColumnBeVisible(XGrid.Column a_column)
  {
    return true;
  }

  /**
  * @param a_column The column to check
  * @return true if the column should always be hidden if it is (no restore is possible)
  */
  public boolean isForeverHidden(XGrid.Column a_column)
  {
    return false;
  }


  /**
  * Cdf state changed for column
  */
  public void cdfStateChanged(XGrid.Column a_column, boolean is_on)
  {
  }
  /**
  * @return version number of customizations, or -1 if not customizable
  */
  public long getVersion()
  {
    return 1;
  }

  public void onShowPersonalizationDialog()
  {
  }

  public void getHiddenFields(boolean force)
  {
  }
  /**
  * Responsibility of mutator to provide context to function (e.g. all customization on all datasources can be trapped here)
  * @param a_runAfter Can be null. Method needs to execute runAfter.run().
  */
  public void loadCustomizations(Runnable a_runAfter)
  {
    if (a_runAfter != null)
    {
      a_runAfter.run();
    }
  }
}
