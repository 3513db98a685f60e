/*
 * Leaf cell contents that show a control's label: the size estimates come from the label text and
 * the control's size, build emits a LabelWidget through the current builder, and toXML records
 * label, width and height.
 */
package com.calravio.webtop.server.fom.compiler;

import com.calravio.webtop.server.fom.Control;
import com.calravio.webtop.server.fom.compiler.tables.ApproximateWidth;
import com.calravio.webtop.server.fom.compiler.tables.IWidth;
import com.calravio.webtop.server.fom.compiler.widget.LabelWidget;

import org.jdom.Element;

public class LabelLeafCellContents extends LeafCellContents
{
    public LabelLeafCellContents(Control control)
    {
        super(control);
    }

    public IWidth getContentsWidth()
    {
        // Width is the label's character count, so "Name" gives 4.
        return new ApproximateWidth(getControl().getLabel().length());
    }

    public IWidth getContentsHeight()
    {
        // Height is the control's set height, or 1 when none is set.
        return new ApproximateWidth(getControl().getSize().hasHeight() ? getControl().getSize().getHeight() : 1);
    }

    public String getLabel()
    {
        return getControl().getLabel();
    }

    final void build()
    {
        LabelWidget lw = new LabelWidget(getControl());
        getBuilder().buildLabel(lw);
    }

    public Element toXML()
    {
        Element element = super.toXML();
        element.setAttribute("label", getLabel());
        element.setAttribute("width", String.valueOf(getContentsWidth().getValue()));
        element.setAttribute("height", String.valueOf(getContentsHeight().getValue()));
        return element;
    }
}
