package com.calravio.webtop.server.fom.parser;

import com.calravio.webtop.server.fom.Form;
import com.calravio.webtop.server.fom.FormSource;

/**
 * The source of a form that was built from an XML form definition.
 */
public class XMLFormSource extends FormSource
{
    /**
     * Adds nothing to FormSource; the type marks a form built from XML.
     */
    public XMLFormSource(Form a_form)
    {
        super(a_form);
    }
}
