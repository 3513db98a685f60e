/*
 * Compiles a character-mode Group into one leaf cell holding a CharacterGroupWidget. build sizes
 * the widget from the group and passes the builder a deferred command that walks the group's
 * children, moves the builder to each child's rectangle and then visits it. Nested areas are
 * skipped, a nested Group becomes only a labelled box, and menu commands become plain buttons.
 * Edits go to a per-cell EditCompiler, while multigroups and command groups hit
 * Contract.unreachable.
 */
package com.calravio.webtop.server.fom.compiler;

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
import com.calravio.webtop.server.fom.compiler.widget.ButtonWidget;
import com.calravio.webtop.server.fom.compiler.widget.CharacterGroupBoxWidget;
import com.calravio.webtop.server.fom.compiler.widget.CharacterGroupWidget;
import com.calravio.webtop.server.fom.compiler.widget.DashboardButtonWidget;
import com.calravio.webtop.server.fom.compiler.widget.LabelWidget;
import com.calravio.webtop.server.fom.compiler.widget.LineWidget;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.ICommand;

public class CharacterGroupLeafCellContents extends LeafCellContents implements IControlOrGroupVisitor {

    public CharacterGroupLeafCellContents(Group a_group)
    {
        m_group = a_group;
    }

    private static boolean isArea(ControlOrGroup a_controlOrGroup)
    {
        // True only for a Group flagged as an area; any other control, or a Group that is not an
        // area, gives false.
        return (a_controlOrGroup instanceof Group && ((Group) a_controlOrGroup).isArea());
    }

    final void build()
    {
        CharacterGroupWidget group = new CharacterGroupWidget();
        // The arguments go height first, then width.
        group.setSize(m_group.getSize().getHeight(), m_group.getSize().getWidth());
        group.setGridContent(m_group.isGridcontent());
        group.setGridLabel(m_group.isGridlabel());

        getBuilder().buildCharacterGroup(group, new ICommand() {
            public void execute()
            {
                for (ControlOrGroup controlOrGroup : m_group.getControlOrGroups())
                {
                    // Areas are left out of the character group and are never visited from this
                    // loop.
                    if (!isArea(controlOrGroup))
                    {
                        // The position must be set before accept, because the visit methods pass
                        // no coordinates, so this is the only placement the builder receives for
                        // that child.
                        getBuilder().setPosition(controlOrGroup.getRectangle());
                        controlOrGroup.accept(CharacterGroupLeafCellContents.this);
                    }
                }
            }
        });
    }

    public IWidth getContentsWidth()
    {
        return new ApproximateWidth(m_group.getSize().getWidth());
    }

    public IWidth getContentsHeight()
    {
        return new ApproximateWidth(m_group.getSize().getHeight());
    }

    /**
     * A nested Group yields just a labelled box; its own children are not visited, so they produce
     * no widgets here.
     */
    public void visitGroup(Group a_group)
    {
        CharacterGroupBoxWidget group = new CharacterGroupBoxWidget();
        group.setLabel(a_group.getLabel());
        getBuilder().buildCharacterGroupBox(group);
    }

    public void visitMultiGroup(MultiGroup a_group)
    {
        Contract.unreachable("MultiGroup within a CharacterGroupWidget not allowed");
    }

    public void visitCommandGroup(CommandGroup a_group)
    {
        Contract.unreachable("CommandGroup within a CharacterGroupWidget not allowed");
    }

    /**
     * A menu command inside a character group is rendered as an ordinary ButtonWidget with the
     * same fields a Button gets.
     */
    public void visitCommand(MenuCommand a_command)
    {
        ButtonWidget button = new ButtonWidget();
        button.setLabels(a_command.getLabels());
        button.setActionID(a_command.getActionID());
        button.setBindObject(a_command.getBindObjectId());
        button.setShowOnSyncronizedlMenuBar(a_command.isShowOnDetails());
        getBuilder().buildButton(button);
    }

    public void visitButton(Button a_button)
    {
        ButtonWidget button = new ButtonWidget();
        button.setLabels(a_button.getLabels());
        button.setActionID(a_button.getActionID());
        button.setBindObject(a_button.getBindObjectId());
        button.setShowOnSyncronizedlMenuBar(a_button.isShowOnDetails());
        getBuilder().buildButton(button);
    }

    public void visitDashboardButton(DashboardButton a_button)
    {
        DashboardButtonWidget button = new DashboardButtonWidget(a_button.getLabels(), a_button.getActionID());
        getBuilder().buildButton(button);
    }

    public void visitEdit(Edit a_edit)
    {
        // The checkbox flag is true only when the control type equals ControlType.CHECKBOX.
        m_editCompiler.compile(a_edit, a_edit.getControlType().equals(ControlType.CHECKBOX), getBuilder());
    }

    public void visitLabel(Label a_label)
    {
        LabelWidget label = new LabelWidget();
        label.setText(a_label.getText());
        // derivedFrom keeps a link from the widget back to its source Label.
        label.setDerivedFrom(a_label);
        label.setParentDependency(a_label.getParentDependency());
        label.setFieldAlignment(a_label.getFieldAlignment());
        getBuilder().buildLabel(label);
    }

    public void visitLine(Line a_line)
    {
        LineWidget line = new LineWidget();
        line.setLabel(a_line.getText());
        line.setDerivedFrom(a_line);
        line.setIsVertical(a_line.isVerticalLine());
        getBuilder().buildLine(line);
    }

    private final Group m_group;
    /**
     * One EditCompiler is created per cell and reused for every edit in the group.
     */
    private final EditCompiler m_editCompiler = new EditCompiler();
}
