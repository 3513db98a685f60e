package ilog.views.gantt.xml;

import ilog.views.gantt.IlvReservation;

import org.w3c.dom.Element;

/**
 * A reader is an object that creates an {@link IlvReservation} from a
 * {@link org.w3c.dom.Element DOM element}.
 * @see IlvReservationWriter
 * @see IlvGanttDocumentReader
 */
public interface IlvReservationReader {

    /**
     * Reads an {@link IlvReservation} from a DOM element.
     * @param element  A DOM element.
     * @param context  The reader context.
     * @return An {@link IlvReservation}.
     * @exception IlvGanttReaderException raised if the reservation is
     * incorrectly defined.
     */
    public IlvReservation readReservation(Element element,
                                          IlvGanttDocumentReader.Context
                                          context)
        throws IlvGanttReaderException;
}
