package ilog.views.gantt.xml;

import ilog.views.gantt.IlvReservation;

import org.w3c.dom.Element;

/**
 * This class writes an {@link IlvReservation} into an XML element in a
 * SDXL file.
 * @see IlvReservationReader
 * @see IlvGanttDocumentWriter
 */
public interface IlvReservationWriter {

    /**
     * Writes an {@link IlvReservation} into an XML element in a SDXL file.
     * @param element  The parent element.
     * @param reservation  The {@link IlvReservation} to be written.
     * @param context  The writer context.
     */
    public void writeReservation(Element element,
				IlvReservation reservation,
				IlvGanttDocumentWriter.Context context);
}
