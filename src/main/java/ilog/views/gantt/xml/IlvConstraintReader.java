package ilog.views.gantt.xml;

import ilog.views.gantt.IlvConstraint;

import org.w3c.dom.Element;

/**
 * This interface proposes a mean to customize the reading of constraints. To
 * customize this operation, this interface should be implemented and then the
 * constraint reader should be registered to {@link IlvGanttDocumentReader}.
 * 
 * <br />
 * Instances of this interface will then be called to read constraints whenever
 * necessary.
 */
public interface IlvConstraintReader {
    /**
     * Reads a constraint from an XML document.
     * 
     * @param node
     *            The DOM node from which constraints should be read.
     * @param context
     *            The reading context.
     * @return The constraint that has been read.
     * @throws IlvGanttReaderException
     *             If the method cannot completly read a constraint.
     */
    public IlvConstraint readConstraint(Element node, IlvGanttDocumentReader.Context context)
            throws IlvGanttReaderException;
}
