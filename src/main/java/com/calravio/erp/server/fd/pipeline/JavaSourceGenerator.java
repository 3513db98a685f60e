/*
 * Turns an XFE session document into Java source, one document per form mode. A document arrives
 * either through the constructor or through setFormDefinitionDocument after the no-argument
 * constructor. Both routes take the session properties and call createForm, which builds the form
 * from the root node and records the form's control types as the available modes.
 * generate(formCode) then compiles the shared form once per mode with DHTMLFormCompiler and
 * returns the resulting documents as a set.
 */
package com.calravio.erp.server.fd.pipeline;

import com.calravio.erp.server.fd.pipeline.document.SessionProperties;
import com.calravio.erp.server.fd.pipeline.document.XFEDocument;
import com.calravio.erp.server.formgen.baanerp.SessionDefinition;
import com.calravio.webtop.server.fd.pipeline.AbstractJavaSourceGenerator;
import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.fd.pipeline.document.FormDefinitionDocument;
import com.calravio.webtop.server.fd.pipeline.document.FormProperties;
import com.calravio.webtop.server.fd.pipeline.document.JavaSourceDocument;
import com.calravio.webtop.server.fom.Form;
import com.calravio.webtop.server.fom.FormSource;
import com.calravio.webtop.server.fom.IFormSource;
import com.calravio.webtop.server.fom.compiler.dhtml.DHTMLFormCompiler;
import com.calravio.webtop.server.fom.compiler.dhtml.DHTMLFormOutputTarget;
import com.calravio.webtop.server.lang.Contract;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class JavaSourceGenerator extends AbstractJavaSourceGenerator
{
    private Form m_form;
    /**
     * Shared with the XFEDocument; createForm writes the available modes and the secondary title
     * into it.
     */
    private SessionProperties m_sessionProperties;

    public JavaSourceGenerator()
    {
    }
    
    public JavaSourceGenerator(XFEDocument xfeDocument)
	{
        // && binds tighter than ?:, so a message is passed only when contracts are on and the
        // argument is null, and null is passed otherwise.
        Contract.require(!Contract.isOff() && xfeDocument == null ? "Argument should not be null" : null);
        m_sessionProperties = xfeDocument.getSessionProperties();
        createForm(xfeDocument);
    }
 
    /**
     * Null when no form was built, in which case generate(formMode, formCode) returns a null
     * document.
     */
    final IFormSource getFormSource()
    {
		if (m_form != null)
			return new FormSource(m_form);
		return null;
	}

	final Set getFormModes()
	{
		return m_sessionProperties.getAvailableFormModes();
	}
    

    /**
     * Each mode yields one document; a document equal to one already in the set raises an XFE
     * exception.
     */
    public Set generate(String formCode)
    {
        Contract.require(!Contract.isOff() && formCode == null ? "Null argument not allowed" : null);
        Set sourceCodeSet = new HashSet();
        for (Iterator i = m_sessionProperties.getAvailableFormModes().iterator(); i.hasNext();)
        {
            JavaSourceDocument document = generate((String) i.next(), formCode);
            if (!sourceCodeSet.add(document))
            {
                throw ExecutionException.createXFEException("Attempt to duplicate sessioncode in set", null, false);
            }
        }
        return sourceCodeSet;
		}
        
    /**
     * Returns null when no form exists; otherwise the document carries the compiled source for
     * this mode.
     */
    public JavaSourceDocument generate(String formMode, String formCode)
    {
        Contract.require(!Contract.isOff() && formMode == null ? "First argument should not be null" : null);
        Contract.require(!Contract.isOff() && formCode == null ? "Second argument should not be null" : null);
        JavaSourceDocument document = null;
        IFormSource formSource = getFormSource();
        if (formSource != null)
        {
            FormProperties formProperties = m_sessionProperties.getFormPropertiesForMode(formMode);
            document = new JavaSourceDocument(formProperties, formCode);
            try
            {
                PrintWriter printWriter = document.getStringPrintWriter();
  		        DHTMLFormCompiler compiler = new DHTMLFormCompiler();
                // The source declares the package of its class name, so the class is compiled into
                // the package directory its JavaClassDocument names.
                String className = formProperties.getClassName();
                // The header is set on the shared form on every call, replacing the previous
                // mode's header; e.g. the class name a.b.SessionX gives "package a.b;". A class
                // name without a dot makes substring throw, and the catch turns that into a
                // generator exception.
                formSource.getForm().setHeader("package " + className.substring(0, className.lastIndexOf('.')) + ";");
                compiler.generate(formSource.getForm(), formMode, new DHTMLFormOutputTarget(printWriter));
                // Closing the PrintWriter flushes the compiled output into the document's writer.
                printWriter.close();
            }
            catch (Exception e)
            {
                throw ExecutionException.createGeneratorException("Failed to generate Java source code for " 
                    + formProperties.getSessionId() + formMode, e, false);
            }
        }
        return document;
    }
    
    final void createForm(FormDefinitionDocument xmlSessionDefinitionDocument)
    {
        // A parse failure comes out of SessionDefinition.create as an XFE exception.
        if (xmlSessionDefinitionDocument.hasRootNode())
        {
            SessionDefinition sessionDefinition = SessionDefinition.create(xmlSessionDefinitionDocument.getRootNode());
            m_form = sessionDefinition.generateAll();
        }
        // When the document has no root node, m_form keeps whatever it held before (null on a
        // fresh generator), and the properties below are only updated if that form exists.
        if (m_form != null)
        {
		// The form's control types become the modes that generate(formCode) iterates over.
		m_sessionProperties.setAvailableFormModes(m_form.getControlsTypes());
		m_sessionProperties.setSecondarySessionTitle(m_form.getUserVars().get("u_SECONDARY_TITLE"));
		// The form writer takes the top lines into the class name as the session id extension does.
		if (m_sessionProperties.hasToplines())
			m_form.addUserVar("TOPLINES", String.valueOf(m_sessionProperties.getToplines()));
        }
    }

    /**
     * Expects an XFEDocument; for any other FormDefinitionDocument the cast throws a
     * ClassCastException.
     */
    protected void setFormDefinitionDocument(FormDefinitionDocument document)
    {
        Contract.require(!Contract.isOff() && document == null ? "Argument should not be null" : null);
        XFEDocument xfeDocument = (XFEDocument) document;
        m_sessionProperties = xfeDocument.getSessionProperties();
        createForm(xfeDocument);
    }

}
