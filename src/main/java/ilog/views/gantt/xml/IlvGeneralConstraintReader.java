package ilog.views.gantt.xml;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.model.general.IlvGeneralConstraint;
import ilog.views.gantt.property.IlvUserPropertyHolder;

import org.w3c.dom.Element;

/**
 * This class reads {@link IlvGeneralConstraint} named <em>constraint</em>
 * from a SDXL document.
 */
public class IlvGeneralConstraintReader
    extends IlvSimpleConstraintReader
{
    /**
     * Creates and returns an {@link IlvGeneralConstraint} from an
     * XML element in a SDXL document.
     * @param element  A DOM element.
     * @param context  The reader context.
     */
    public IlvConstraint readConstraint(Element element,
                                        IlvGanttDocumentReader.Context
                                        context)
        throws IlvGanttReaderException
    {
        // The base reader resolves from, to and type, then calls the overridden createConstraint,
        // so the result is normally an IlvGeneralConstraint.
        IlvConstraint constraint = super.readConstraint(element, context);
        // Properties are read only when the created object can hold them; a subclass returning
        // another constraint type skips this step.
        if (constraint instanceof IlvUserPropertyHolder) {
            IlvGeneralUtil.readProperties(element, context,
                                          (IlvUserPropertyHolder)constraint);
        }
        return constraint;
    }

    /**
     * Hook called by the base reader; returning the general type here lets user properties be
     * restored above.
     */
    protected IlvConstraint createConstraint(IlvActivity fromAct,
                                             IlvActivity toAct,
                                             IlvConstraintType type) {
        return new IlvGeneralConstraint(fromAct, toAct, type);
    }
}
