package ilog.views.gantt.xml;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.model.general.IlvGeneralReservation;
import ilog.views.gantt.property.IlvUserPropertyHolder;

import org.w3c.dom.Element;

/**
 * This class reads {@link IlvGeneralReservation} named
 * <em>reservation</em> from a SDXL document.
 */
public class IlvGeneralReservationReader
    extends IlvSimpleReservationReader
{
    /**
     * Creates and returns an {@link IlvGeneralReservation} from an
     * XML element in a SDXL document.
     * @param element  A DOM element.
     * @param context  The reader context.
     */
    public IlvReservation readReservation(Element element,
                                          IlvGanttDocumentReader.Context
                                          context)
        throws IlvGanttReaderException
    {
	// The base reader builds the object through createReservation, which this class overrides to
	// return a property holder.
	IlvReservation reservation = super.readReservation(element, context);
        // Skipped when a subclass's createReservation returns a type without user properties.
        if (reservation instanceof IlvUserPropertyHolder) {
            IlvGeneralUtil.readProperties(element, context,
                                          (IlvUserPropertyHolder)reservation);
        }
        return reservation;
    }

    /**
     * Hook called by the base reader; the general type is what lets the properties above be
     * restored.
     */
    protected IlvReservation createReservation(IlvResource resource,
                                               IlvActivity activity) {
        return new IlvGeneralReservation(resource, activity);
    }
}
