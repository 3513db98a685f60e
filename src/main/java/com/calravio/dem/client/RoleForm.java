/*
 * Shows the children of the given roles element as rows in one grid, with id, description,
 * authorization and excluded columns. The constructor defines the four datasource columns, fills a
 * RoleDataSource from the XML and builds a grid bound to it under the id "grid1". It registers the
 * row listener under that same id and places the group in the centre of the form. While filling
 * rows, RoleDataSource turns the two-digit authorization code into a readable label and the
 * excluded flag into Yes or No.
 */
package com.calravio.dem.client;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.widgets.XContainer;
import com.calravio.webtop.client.widgets.XGrid;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.client.widgets.XWidgetFactory;
import com.calravio.webtop.client.xml.XMLElement;

import java.awt.BorderLayout;

public class RoleForm extends AbstractFormWidget
{

   public RoleForm(AbstractBackend a_backend, String a_formCode, XMLElement a_roles)
   {
      super(a_backend, a_formCode);

      // create the datasource
      RoleDataSource dataSource = new RoleDataSource();
      // These names must match the fields that populate fills and the keys the grid columns bind
      // to; populate runs after the columns exist so that getField finds them.
      dataSource.addColumn("id", "string", false, false, "", "");
      dataSource.addColumn("description", "string", false, false, "", "");
      dataSource.addColumn("authorization_type", "string", false, false, "", "");
      dataSource.addColumn("excluded", "string", false, false, "", "");
      dataSource.populate(a_roles);

      XWidgetFactory WF = getWF();
      // create xcontainer
      XContainer xContainer = WF.createXContainer("-1");
      // create group
      XGroup xGroup = WF.createXGroup(1, 1, false, true, 0, null, null, false);
      // create Grid - initialize the Grid listeners
      XGrid xGrid = WF.createXGrid(dataSource, null, "grid1");
      // make the columns (gui)
      xGrid.addColumn(getFramework().getResource("ROLES_DIALOG.id"), "id", null, 6, 6, true, true);
      xGrid.addColumn(getFramework().getResource("ROLES_DIALOG.description"), "description", null, 20, 40, true, true);
      xGrid.addColumn(getFramework().getResource("ROLES_DIALOG.authorization"), "authorization_type", null, 15, 15, true, true);
      xGrid.addColumn(getFramework().getResource("ROLES_DIALOG.excluded"), "excluded", null, 8, 8, true, true);

      // sets up the xgrid listeners
      dataSource.initializeDataSourceRowListener("grid1");

      // add the xgrid into the xgroup
      xGroup.addItem(xGrid, 0, 0, 1, 1);
      xContainer.addWidget(xGroup);

      this.add(xGroup, BorderLayout.CENTER);
   }

   public boolean isGridSelectionWanted()
   {
      return false;
   }

   public class RoleDataSource extends AbstractDatasource
   {

      /**
       * Matches the code by exact string comparison, so "25" gives "Print/Display", while "00" and
       * any code not listed, such as "26", give an empty string. A null code throws
       * NullPointerException because equals is called on it.
       */
      private String getAuthLabel(String a_auth)
      {
         //Returns the english equivalent of authorization strings
         if(a_auth.equals("00"))
            return "";
         if(a_auth.equals("01"))
            return "No authorization";
         if(a_auth.equals("09"))
            return "Display";
         if(a_auth.equals("25"))
            return "Print/Display";
         if(a_auth.equals("29"))
            return "Modify/Print/Display";
         if(a_auth.equals("31"))
            return "Insert/Modify/Print/Display";
         // The else belongs only to this last test; every earlier match has already returned
         // before this point.
         if(a_auth.equals("32"))
            return "Full authorization";
         else
            return "";
      }

      /**
       * Each child of a_roles becomes the row at index i, and its id and description are copied
       * unchanged.
       */
      public void populate(XMLElement a_roles)
      {
         for (int i=0; i<a_roles.countChildren(); i++) {
            XMLElement role = (XMLElement)a_roles.getChildren().elementAt(i);
            FieldRow row = this.addFieldRow(i);
            Field field = row.getField("id");
            field.setValue(role.getStringAttribute("id"));

            field = row.getField("description");
            field.setValue(role.getStringAttribute("description"));

            field = row.getField("authorization_type");
            // The grid stores the readable label, not the raw two-digit code.
            field.setValue(getAuthLabel(role.getStringAttribute("authorization_type")));

            field = row.getField("excluded");
            // Only an excluded value of exactly "2" shows "No"; every other string, including an
            // empty one, shows "Yes".
            field.setValue((role.getStringAttribute("excluded").equals("2"))?"No":"Yes");
         }
      }
   }
}
