package ilog.views.gantt.xml;

import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.property.IlvUserPropertyHolder;
import ilog.views.util.IlvRuntimeException;

import org.w3c.dom.Element;

/**
 * This class writes {@link IlvGeneralConstraint} named <em>constraint</em>
 * in a SDXL document.
 */
public class IlvGeneralConstraintWriter
    extends IlvSimpleConstraintWriter
{

    /**
     * Fills in a <em>constraint</em> element, with its user properties
     * as children.
     * @param element The constraint element.
     * @param constraint The constraint to add.
     * @param context  The writer context.
     */
    public void writeConstraint(Element element, IlvConstraint constraint,
                                IlvGanttDocumentWriter.Context context)
    {
        // The from, to and type attributes are written first; property children are then appended
        // to the same element.
        super.writeConstraint(element, constraint, context);
        if (constraint instanceof IlvUserPropertyHolder) {
            try {
                IlvGeneralUtil.writeProperties(element, context,
                                               (IlvUserPropertyHolder)
                                               constraint);
            }
            catch (Exception e) {
                // writeConstraint declares no checked exceptions, so a failure while writing
                // properties is rethrown unchecked with the original as cause.
                throw new IlvRuntimeException(e);
            }
        }
    }

}
