/*
 * Builds a constraint between two activities from the from, to and type attributes of a constraint
 * element. The from and to attributes hold activity IDs that are resolved through the reader
 * context, so the activities must have been read before the constraints. The type text is matched
 * against the four names that the constraint writer produces with the type's toString. A failed
 * lookup or an unknown type ends the read with an exception that carries the element. The object
 * itself comes from createConstraint, which subclasses such as the general constraint reader
 * replace to build another constraint class.
 */
package ilog.views.gantt.xml;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.model.IlvSimpleConstraint;

import org.w3c.dom.Element;

/**
 * This class reads an {@link IlvConstraint} named <em>constraint</em>
 * from a XML DOM element.
 */
public class IlvSimpleConstraintReader
    implements IlvConstraintReader
{

    public IlvConstraint readConstraint(Element constraintElt,
                                        IlvGanttDocumentReader.Context
                                        context)
        throws IlvGanttReaderException
    {
        String fromActivity = constraintElt.getAttribute("from");
        if (fromActivity == null) {
            throw new IlvGanttReaderException(constraintElt,
                                              "Attribute \"from\" expected."
                                              );
        }

        String toActivity = constraintElt.getAttribute("to");
        if (toActivity == null) {
            throw new IlvGanttReaderException(constraintElt,
                                              "Attribute \"to\" expected."
                                              );
        }

        String typeName   = constraintElt.getAttribute("type");
        if (typeName == null) {
            throw new IlvGanttReaderException(constraintElt,
                                              "Attribute \"type\" expected."
                                              );
        }

        // Lookup uses the activity ID that the constraint writer stores; an ID with no registered
        // activity fails the read.
        IlvActivity fromAct = context.getActivity(fromActivity);
        if (fromAct == null) {
            throw new IlvGanttReaderException(constraintElt,
                                              "Activity \""+fromActivity+
                                              "\" not found.");
        }

        IlvActivity toAct  = context.getActivity(toActivity);
        if (toAct == null) {
            throw new IlvGanttReaderException(constraintElt,
                                              "Activity \""+toActivity+
                                              "\" not found.");
        }
        // The type is resolved only after both activities, so a bad activity ID is reported before
        // a bad type.
        IlvConstraintType type = GetConstraintType(typeName);
        if (type == null) {
            throw new IlvGanttReaderException(constraintElt,
                                              "Incorrect constraint type.");
        }
        return createConstraint(fromAct, toAct, type);
    }

    /**
     * Translates the description of an {@link ilog.views.gantt.IlvConstraint
     * IlvConstraint} type to a real {@link ilog.views.gantt.IlvConstraintType
     * IlvConstraintType}.
     * Based on the description writen by the <code>toString</code> of
     * <code>IlvConstraintType</code>
     * @param str A <code>String</code> that describes an
     *            {@link ilog.views.gantt.IlvConstraintType
     *            IlvConstraintType}
     * @return The corresponding <code>IlvConstraintType</code> or
     *         <em>null</em> if the string could not be recognized.
     */
    public static IlvConstraintType GetConstraintType(String str) {
        // Matching is exact and case-sensitive: End-Start gives END_START, while end-start or
        // End_Start falls through to null, and readConstraint then reports an incorrect type.
        if (str.equals("Start-Start"))
            return IlvConstraintType.START_START;
        else
            if (str.equals("Start-End"))
                return IlvConstraintType.START_END;
            else
                if (str.equals("End-Start"))
                    return IlvConstraintType.END_START;
                else
                    if (str.equals("End-End"))
                        return IlvConstraintType.END_END;
        return null;
    }

    /**
     * Factory hook called last in readConstraint, with both activities and the type already
     * resolved and non-null.
     */
    protected IlvConstraint createConstraint(IlvActivity fromAct,
                                             IlvActivity toAct,
                                             IlvConstraintType type) {
        return new IlvSimpleConstraint(fromAct, toAct, type);
    }
}
