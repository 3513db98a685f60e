package com.calravio.erp.server.formgen.baanerp;

import org.w3c.dom.Node;

/*
 * Factory (forms) of FormInfo objects for dynamic sessions
 * 
 */
class DynFormCollection extends FormCollection {
	DynFormCollection(SessionDefinition sessionDefinition)
	{	super(sessionDefinition);
	}

	/**
	 * Delegates to the dynamic session definition so each form node becomes a dynamic FormInfo.
	 */
	FormInfo newFormInfo(Node formNode) throws FormParseException
	{	return getSessDefReference().asDynamic().createFormInfo(formNode);
	}
}
