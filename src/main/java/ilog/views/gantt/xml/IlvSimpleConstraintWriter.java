package ilog.views.gantt.xml;

import ilog.views.gantt.IlvConstraint;

import org.w3c.dom.Element;

/**
 * This class writes an {@link ilog.views.gantt.IlvConstraint} named
 * <em>constraint</em> into an XML DOM Element.
 */
public class IlvSimpleConstraintWriter
    implements IlvConstraintWriter
{
    /**
     * Sets the attributes <em>from</em>, <em>to</em> and <em>type</em>
     * of <em>constraintElement</em>.
     * @param constraintElement  The parent DOM element.
     * @param c                  The constraint to be written.
     * @param context  The writer context.
     */
    public void writeConstraint(Element constraintElement,
				IlvConstraint c,
				IlvGanttDocumentWriter.Context context)
    {
	// Activities are stored by ID only; the reader looks them up by this ID in its context.
	constraintElement.setAttribute("from", c.getFromActivity().getID());
	constraintElement.setAttribute("to", c.getToActivity().getID());
	// The toString text must be one of the four names GetConstraintType accepts, or the file
	// cannot be read back.
	constraintElement.setAttribute("type", c.getType().toString());
    }
}
