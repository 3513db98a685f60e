/*
 * A container group bound to a DataSource, with an optional action id and a step size; it is
 * physical but never an area. Child controls and groups must be added through the base group
 * before toXML is called. toXML writes ACTION_ID only when it is set, SOURCE_ID from the data
 * source or placeholder text, and STEP_SIZE, then appends each child's XML in list order.
 */
package com.calravio.webtop.server.fom;

import java.util.List;

import org.jdom.Element;

/**
 * MultiGroup/MultiRow/MultiColumnGroups Without child-Controls, child-controls
 * must be added explicitly
 */

public class MultiGroup extends BaseGroup implements IDataSourceRef
{
   private DataSource m_dataSource;
   private String m_actionID;
   private int m_stepSize;

   @Override
   public void accept(IControlOrGroupVisitor a_formVisitor)
   {
      a_formVisitor.visitMultiGroup(this);
   }

   @Override
   public boolean isContainer()
   {
      return true;
   }

   public void setDataSource(DataSource a_dataSource)
   {
      m_dataSource = a_dataSource;
   }

   public DataSource getDataSource()
   {
      return m_dataSource;
   }

   public String getActionID()
   {
      return m_actionID;
   }

   public void setActionID(String a_actionID)
   {
      m_actionID = a_actionID;
   }

   public boolean isArea()
   {
      return false;
   }

   public boolean isPhysicalGroup()
   {
      return true;
   }

   @Override
   Element toXML()
   {
      Element element = super.toXML();

      if (m_actionID != null)
         element.setAttribute("ACTION_ID", m_actionID);

      // A missing source and a source with a null id both produce the placeholder, so the
      // SOURCE_ID attribute is always present.
      if (m_dataSource != null && m_dataSource.getId() != null)
         element.setAttribute("SOURCE_ID", m_dataSource.getId());
      else
         element.setAttribute("SOURCE_ID", "!!! not initialized !!!");
      element.setAttribute("STEP_SIZE", new Integer(m_stepSize).toString());

      List<ControlOrGroup> controlOrGroups = getControlOrGroups();
      for (ControlOrGroup controlOrGroup : controlOrGroups)
      {
         element.addContent(controlOrGroup.toXML());
      }

      return element;
   }

   public int getStepSize()
   {
      return m_stepSize;
   }

   public void setStepSize(int a_stepsize)
   {
      m_stepSize = a_stepsize;
   }
}
