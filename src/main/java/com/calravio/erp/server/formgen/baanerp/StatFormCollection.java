/*
 * Form collection for static sessions: it inherits the collection behaviour and only changes how
 * each form node becomes a FormInfo, by delegating to the session definition's static view.
 */
package com.calravio.erp.server.formgen.baanerp;

import org.w3c.dom.Node;

class StatFormCollection extends FormCollection
{
	/******************************************************************************************************************
	 * 
	 * 		Constructors
	 * 
	 ******************************************************************************************************************/
	StatFormCollection(SessionDefinition a_sessDef)
    {
        super(a_sessDef);
    }

    //parsing
    @Override
    FormInfo newFormInfo(Node a_node) throws FormParseException
    {
    	return getSessDefReference().asStatic().createFormInfo(a_node);
    }
}
