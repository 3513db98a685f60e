/*
 * Builds a form with one tab for each child of the "properties" element in the given XML, and each
 * tab holds a grid of name, value and description rows. For each category, the constructor fills a
 * new PropertiesDataSource from that category's children. It then creates a grid bound to that
 * datasource under the id "grid_" plus the category label, and registers the row listener under
 * the same id. The tabs are placed in the centre of the form.
 */
package com.calravio.dem.client;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.widgets.XContainer;
import com.calravio.webtop.client.widgets.XGrid;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.client.widgets.XTab;
import com.calravio.webtop.client.widgets.XWidgetFactory;
import com.calravio.webtop.client.xml.XMLElement;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class PropertiesForm extends AbstractFormWidget
{
   public PropertiesForm(AbstractBackend a_backend, String a_formCode, XMLElement a_properties)
   {
      super(a_backend, a_formCode);

      // The given element must contain a "properties" child, and each child of that element is
      // treated as one category, which gives one tab.
      XMLElement properties = a_properties.getElement("properties");

      XWidgetFactory WF = getWF();
      XTab tabs = WF.createXTab();

      for (int i=0; i<properties.countChildren(); i++) {
         XMLElement category = (XMLElement)properties.getChildren().elementAt(i);

         // create dataSource
         PropertiesDataSource dataSource = new PropertiesDataSource();
         // These column names must match the field names that populate looks up and the names the
         // grid columns bind to; populate runs after this so its rows already have these fields.
         dataSource.addColumn("name", "string", false, false, "", "");
         dataSource.addColumn("value", "string", false, false, "", "");
         dataSource.addColumn("description", "string", false, false, "", "");
         dataSource.populate(category);

         // create xcontainer
         XContainer xContainer = WF.createXContainer("-1");
         // create group
         XGroup xGroup = WF.createXGroup(1, 1, false, true, 0, null, null, false);
         // create Grid - initialize the Grid listeners
         XGrid xGrid = WF.createXGrid(dataSource, null, "grid_" + category.getStringAttribute("label"));
         // make the columns (gui)
         xGrid.addColumn(getFramework().getResource("PROPERTIES_DIALOG.name"), "name", null, 20, 40, true, true);
         xGrid.addColumn(getFramework().getResource("PROPERTIES_DIALOG.value"), "value", null, 20, 40, true, true);
         xGrid.addColumn(getFramework().getResource("PROPERTIES_DIALOG.description"), "description", null, 30, 40, true, true);

         // sets up the xgrid listeners
         dataSource.initializeDataSourceRowListener("grid_" + category.getStringAttribute("label"));

         // add the xgrid into the xgroup (creates tabs for each category)
         xGroup.addItem(xGrid, 0, 0, 1, 1);
         xContainer.addWidget(xGroup);

         // The tab is titled with the category label and shows the group that holds this
         // category's grid.
         tabs.addTab(category.getStringAttribute("label"), xGroup);
      }

      // Gives the whole tab set a preferred size of 600 by 300.
      tabs.setPreferredSize(new Dimension(600, 300));
      this.add(tabs, BorderLayout.CENTER);
   }

   /**
    * Always false for this form.
    */
   public boolean isGridSelectionWanted()
   {
      return false;
   }

   public class PropertiesDataSource extends AbstractDatasource
   {
      /**
       * Each child element becomes the row at its own index i: its label fills name, its code
       * fills value and its description fills description. For example, a child with label "Owner"
       * and code "x" gives a row whose name is "Owner" and value is "x".
       */
      public void populate(XMLElement a_properties)
      {
         for (int i=0; i<a_properties.countChildren(); i++) {
            XMLElement role = (XMLElement)a_properties.getChildren().elementAt(i);
            FieldRow row = this.addFieldRow(i);
            Field field = row.getField("name");
            field.setValue(role.getStringAttribute("label"));

            field = row.getField("value");
            field.setValue(role.getStringAttribute("code"));

            field = row.getField("description");
            field.setValue(role.getStringAttribute("description"));
         }
      }
   }
}
