package com.calravio.webtop.server.fd.pipeline;

import com.calravio.webtop.server.fd.pipeline.document.FormDefinitionDocument;
import com.calravio.webtop.server.fd.pipeline.document.JavaSourceDocument;

import java.util.Set;

/**
 * This interface must be implemented by code generators
 */
public abstract class AbstractJavaSourceGenerator
{

	/**
	 * Generate code from the document
	 * 
	 * @param intermediateDir
	 *            Directory where the files should be written to.
	 * @return a set of all java classes used in while generating code.
	 */
	public abstract Set generate(String intermediateDir);

	/**
	 * 
	 * @param mode
	 *            The mode to generate the source for
	 * 
	 * @param intermediateDir
	 *            Directory where the files should be written to.
	 * @return The generated source document.
	 */
	public abstract JavaSourceDocument generate(String mode, String intermediateDir);

	/**
	 * This method is called by the framework. This document will be used to
	 * generate the code.
	 */
	protected abstract void setFormDefinitionDocument(FormDefinitionDocument formDefinitionDocument);

}
