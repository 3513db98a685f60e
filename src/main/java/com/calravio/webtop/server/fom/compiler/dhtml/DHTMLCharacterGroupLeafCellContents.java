/*
 * Turns a Group into grid output: build makes a DHTMLCharacterGroup of the group's size and gives
 * the builder a command that walks the group's children. For each child that is not an area group,
 * the command first sets the builder position to the child's rectangle and then visits the child.
 * Each visit method creates the matching DHTML widget and passes it to the builder. Nested
 * multi-groups and command groups are rejected through Contract.unreachable.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

import com.calravio.webtop.server.fom.Button;
import com.calravio.webtop.server.fom.CommandGroup;
import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.ControlType;
import com.calravio.webtop.server.fom.DashboardButton;
import com.calravio.webtop.server.fom.Edit;
import com.calravio.webtop.server.fom.Group;
import com.calravio.webtop.server.fom.IControlOrGroupVisitor;
import com.calravio.webtop.server.fom.Label;
import com.calravio.webtop.server.fom.Line;
import com.calravio.webtop.server.fom.MenuCommand;
import com.calravio.webtop.server.fom.MultiGroup;
import com.calravio.webtop.server.fom.compiler.tables.ApproximateWidth;
import com.calravio.webtop.server.fom.compiler.tables.IWidth;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.ICommand;

import java.util.Iterator;

/*
 * @tag FOM
 */
public class DHTMLCharacterGroupLeafCellContents extends DHTMLLeafCellContents
   implements IControlOrGroupVisitor
{
   private final Group m_group;
   /**
    * One edit compiler per instance, reused for every edit child of the group.
    */
   private final DHTMLEditCompiler m_editCompiler = new DHTMLEditCompiler();

   public DHTMLCharacterGroupLeafCellContents(Group a_group)
   {
      m_group = a_group;
   }
   
   /**
    * True only for a Group whose isArea is set; every other control or group gives false.
    */
   private static boolean isArea(ControlOrGroup a_controlOrGroup)
   {
      return a_controlOrGroup instanceof Group
         && ((Group)a_controlOrGroup).isArea();
   }

   final void build()
   {
      DHTMLCharacterGroup characterGroup = new DHTMLCharacterGroup();
      // setSize takes height first, then width.
      characterGroup.setSize(m_group.getSize().getHeight(), m_group.getSize().getWidth());
      characterGroup.setGridContent(m_group.isGridcontent());
      characterGroup.setGridLabel(m_group.isGridlabel());
      
      // Children are built inside the command, so their widgets are produced only when the builder
      // runs it.
      getBuilder().buildCharacterGroup(characterGroup, new ICommand()
      {
         public void execute()
         {
            for(Iterator iter = m_group.getControlOrGroups().iterator(); iter.hasNext();)
            {
               ControlOrGroup controlOrGroup = (ControlOrGroup)iter.next();
               // Area groups produce no widget here.
               if (isArea(controlOrGroup))
                  continue;
      
               // Position must be set before accept, since the visit methods build widgets without
               // passing a position.
               getBuilder().setPosition(controlOrGroup.getRectangle());
               controlOrGroup.accept(DHTMLCharacterGroupLeafCellContents.this);
            }
         }
      });
   }

   public IWidth getContentsWidth()
   {
      // Width and height are approximations taken directly from the group's size.
      return new ApproximateWidth(m_group.getSize().getWidth());
   }
   
   public IWidth getContentsHeight()
   {
      return new ApproximateWidth(m_group.getSize().getHeight());
   }


   // IControlOrGroupVisitor
   public void visitGroup(Group a_group)
   {
      // A nested group becomes a box with only its label; no Border is set, so the box's border
      // stays null.
      DHTMLCharacterGroupBox characterGroupBox = new DHTMLCharacterGroupBox();
      characterGroupBox.setLabel(a_group.getLabel());
      getBuilder().buildCharacterGroupBox(characterGroupBox);
   }
   
   public void visitMultiGroup(MultiGroup a_group)
   {
      Contract.unreachable("MultiGroup within a CharacterGroup not allowed");
   }

   public void visitCommandGroup(CommandGroup a_group)
   {
      Contract.unreachable("CommandGroup within a CharacterGroup not allowed");
   }

   public void visitCommand(MenuCommand a_command)
   {
      DHTMLButton button = new DHTMLButton();
      button.setLabels(a_command.getLabels());
      button.setActionID(a_command.getActionID());
      button.setBindObject(a_command.getBindObjectId());
      button.setShowOnSyncronizedlMenuBar(a_command.isShowOnDetails());
      
      getBuilder().buildButton(button);
   }

   public void visitButton(Button a_button)
   {
      DHTMLButton button = new DHTMLButton();
      button.setLabels(a_button.getLabels());
      button.setActionID(a_button.getActionID());
      button.setBindObject(a_button.getBindObjectId());
      button.setShowOnSyncronizedlMenuBar(a_button.isShowOnDetails());
      
      getBuilder().buildButton(button);
   }
   
   public void visitDashboardButton(DashboardButton a_button)
   {
      DHTMLDashboardButton button = new DHTMLDashboardButton(a_button.getLabels(), a_button.getActionID());
      getBuilder().buildButton(button);
   }

   public void visitEdit(Edit a_edit)
   {
      // Only CHECKBOX edits pass true, so the edit compiler builds them as checkboxes; all other
      // control types pass false.
      m_editCompiler.compile(a_edit, a_edit.getControlType().equals(ControlType.CHECKBOX), getBuilder());
   }

   public void visitLabel(Label a_label)
   {
      DHTMLLabel label = new DHTMLLabel();
      label.setText(a_label.getText());
      label.setDerivedFrom(a_label);
      label.setParentDependency( a_label.getParentDependency() );
      label.setFieldAlignment(a_label.getFieldAlignment());
      
      getBuilder().buildLabel(label);
   }

   public void visitLine(Line a_line)
   {
      DHTMLLineWidget line = new DHTMLLineWidget();
      line.setLabel(a_line.getText());
      line.setDerivedFrom(a_line);
      line.setIsVertical(a_line.isVerticalLine());
      
      getBuilder().buildLine(line);
   }
}
