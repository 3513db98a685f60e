package ilog.views.gantt.xml;

import ilog.views.gantt.IlvConstraint;

import org.w3c.dom.Element;

/**
 * This interface proposes a mean to customize the writing of constraints. To
 * customize this operation, this interface should be implemented and then the
 * constraint writer should be registered to {@link IlvGanttDocumentWriter}.
 */
public interface IlvConstraintWriter {
    /**
     * Write a constraint to an XML document.
     * 
     * @param parent
     *            The constraint should be added to this DOM node.
     * @param constraint
     *            The constraint to be written.
     * @param context
     *            The writing context.
     */
    public void writeConstraint(Element parent, IlvConstraint constraint,
            IlvGanttDocumentWriter.Context context);

}
