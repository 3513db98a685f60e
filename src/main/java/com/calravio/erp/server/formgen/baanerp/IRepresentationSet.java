package com.calravio.erp.server.formgen.baanerp;

import com.calravio.erp.server.formgen.baanerp.type.Representation;

/**
 * A form element that is built for a set of representations (detail, overview, zoom...).
 */
interface IRepresentationSet
{
    void addRepresentation(Representation a_representation);

    void removeRepresentation(Representation a_representation);

    /**
     * Tells whether this element is built for that representation.
     */
    boolean hasRepresentation(Representation a_representation);
}
