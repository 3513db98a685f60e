/*
 * Lays out a single button or dashboard button as a leaf table cell. build dispatches on the
 * command's runtime type to emit the matching widget through the inherited builder. The width,
 * height and XML methods report the cell's approximate size, which they derive from the command's
 * labels and size.
 */
package com.calravio.webtop.server.fom.compiler;

import com.calravio.webtop.server.fom.BaseCommand;
import com.calravio.webtop.server.fom.Button;
import com.calravio.webtop.server.fom.DashboardButton;
import com.calravio.webtop.server.fom.IButtonVisitor;
import com.calravio.webtop.server.fom.compiler.tables.ApproximateWidth;
import com.calravio.webtop.server.fom.compiler.tables.IWidth;
import com.calravio.webtop.server.fom.compiler.widget.ButtonWidget;
import com.calravio.webtop.server.fom.compiler.widget.DashboardButtonWidget;

import org.jdom.Element;

public class ButtonLeafCellContents extends LeafCellContents implements IButtonVisitor {

    public ButtonLeafCellContents(BaseCommand a_command)
    {
        super(a_command);
        m_command = a_command;
    }

    void build() {
        // Double dispatch: the command calls back visitButton or visitDashboardButton depending on
        // its own type.
        m_command.accept(this);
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
        button.setParentDependency(a_button.getParentDependency());
        // The builder gets the type's index plus one, so an index of 0 is passed as 1.
        button.setType(a_button.getType().index() + 1);
        getBuilder().buildDashboardButton(button, a_button.getDataSource());
    }

    /**
     * Width is the length of the shortest label. For example, {"Save","OK","Cancel"} starts at 4,
     * then min(2,4)=2, then min(6,2)=2. Null labels give 0, and an empty first label keeps the
     * width at 0, because each pass re-reads labels[0] while the width is 0.
     */
    public IWidth getContentsWidth()
    {
        String[] labels = m_command.getLabels();
        int width = 0;

        if (labels != null)
        {
            for (int i=0; i<labels.length; i++)
            {
                // set initial width
                if (width==0)
                {
                    width = labels[0].length();
                    continue;
                }

                // set width to smallest label width
                width = Math.min(labels[i].length(), width);
            }
        }

        return new ApproximateWidth(width);
    }

    public IWidth getContentsHeight()
    {
        // Uses the declared height when the size has one, otherwise one unit.
        return new ApproximateWidth(m_command.getSize().hasHeight() ? m_command.getSize().getHeight() : 1);
    }

    public Element toXML()
    {
        Element element = super.toXML();
        element.setAttribute("label", m_command.getLabel());
        element.setAttribute("actionid", m_command.getActionID());
        // bindid is written only when a bind object is present; the label, actionid, width and
        // height attributes are always set.
        if (m_command.getBindObjectId() != null) element.setAttribute("bindid", m_command.getBindObjectId());
        element.setAttribute("width", String.valueOf(getContentsWidth().getValue()));
        element.setAttribute("height", String.valueOf(getContentsHeight().getValue()));
        return element;
    }
        
    private final BaseCommand m_command;
}
