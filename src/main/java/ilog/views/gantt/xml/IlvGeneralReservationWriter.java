package ilog.views.gantt.xml;

import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.property.IlvUserPropertyHolder;
import ilog.views.util.IlvRuntimeException;

import org.w3c.dom.Element;

/**
 * This class writes {@link IlvGeneralReservation} named <em>reservation</em>
 * in SDXL.
 */
public class IlvGeneralReservationWriter
    extends IlvSimpleReservationWriter
{

    /**
     * Fill in a &lt;reservation&gt; node with the {@link IlvGeneralReservation}
     * property as in :
     * <pre>
     * &lt;reservation&gt;
     *   &lt;property name="a_property"&gt;A_VALUE&lt;/property&gt;
     * &lt;/reservation&gt;
     * </pre>
     * @param element  The parent element.
     * @param res      The reservation.
     * @param context  The writer context.
     */
    public void writeReservation(Element element,
				IlvReservation res,
				IlvGanttDocumentWriter.Context context)
    {
	// Base attributes are written before property children are appended.
	super.writeReservation(element, res, context);
        // Reservations that hold no user properties are written with base attributes only.
        if (res instanceof IlvUserPropertyHolder) {
            try {
                IlvGeneralUtil.writeProperties(element, context,
                                               (IlvUserPropertyHolder)res);
            }
            catch (Exception e) {
                // The interface method declares no checked exceptions, so failures are rethrown
                // unchecked with the original as cause.
                throw new IlvRuntimeException(e);
            }
        }
    }

}
