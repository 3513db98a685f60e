package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.webtopform.IWFControlFactory;

/**
 * A field of a form definition that builds its control under a parent for each representation
 * (detail, detail inside zoom, overview, zoom) and returns the factory it built.
 */
interface IFieldInfo
{
    /**
     * Each method builds the field under the given parent factory and returns the factory it
     * created. This one is for the detail form.
     */
    IWFControlFactory buildOneDetailField(IWFControlFactory a_wfControlFactory) throws FormParseException;

    IWFControlFactory buildOneDetailInZoomField(IWFControlFactory a_wfControlFactory) throws FormParseException;

    /**
     * Overview counterpart of the detail build above.
     */
    IWFControlFactory buildOneOverviewField(IWFControlFactory a_wfControlFactory) throws FormParseException;

    IWFControlFactory buildOneZoomField(IWFControlFactory a_wfControlFactory) throws FormParseException;
}
