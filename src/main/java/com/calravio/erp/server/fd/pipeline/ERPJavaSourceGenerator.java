package com.calravio.erp.server.fd.pipeline;

import com.calravio.erp.server.fd.pipeline.document.ERPSessionProperties;
import com.calravio.erp.server.fd.pipeline.document.XFEDocument;
import com.calravio.erp.server.formgen.baanerp.SessionDefinition;
import com.calravio.webtop.server.fd.pipeline.document.ISessionProperties;
import com.calravio.webtop.server.fd.pipeline.document.JavaSourceDocument;
import com.calravio.webtop.server.fom.Form;
import com.calravio.webtop.server.fom.compiler.FormCompiler;
import com.calravio.webtop.server.fom.compiler.FormOutputTarget;
import com.calravio.webtop.server.fom.generator.IFormSourceGenerator;
import com.calravio.webtop.util.StringUtil;

import java.io.PrintWriter;

public class ERPJavaSourceGenerator
{
    private static final String LINE_TERMINATOR = ";";
    private static final String PACKAGE = "package ";
    /**
     * One static compiler instance is shared by all calls.
     */
    private static final IFormSourceGenerator m_formSourceGenerator = new FormCompiler();
    private String m_FOMFileName;

    /**
     * Generate Java source for the specified form with the specified session
     * properties.
     * 
     * @param a_form
     *            form model to generate.
     * @param a_sessionProperties
     *            session properties for the form.
     * @param a_destinationDir
     *            directory where the java source file will be placed.
     * @return Java source document, null if form is null.
     */
    public static JavaSourceDocument generateDocument(Form a_form,
            ISessionProperties a_sessionProperties, String a_destinationDir)
    {
        JavaSourceDocument javaSourceDocument = null;
        
        if (a_form != null)
        {
            javaSourceDocument = new JavaSourceDocument(a_sessionProperties, a_destinationDir);

            String className = a_sessionProperties.getClassName();  // this comes from the meta info - session name
            // extract package name from class name
            String packageName = className.substring(0, className.lastIndexOf('.'));
    
            PrintWriter printWriter = javaSourceDocument.getStringPrintWriter();
            // Produces a header like "package a.b;".
            a_form.setHeader(PACKAGE + packageName + LINE_TERMINATOR);
            m_formSourceGenerator.generate(a_form, a_sessionProperties.getSessionMode(), new FormOutputTarget(printWriter));
            // Closing the writer finishes the document's string contents.
            printWriter.close();
        }

        return javaSourceDocument;
    }

    /**
     * Generate a form model from the specified XFE document.
     * 
     * @param a_xfeDocument
     *            XFE document to generate from.
     * @param a_erpSessionProperties 
     *            the sessionProperties object
     * @return form model.
     */
    public static Form createForm(XFEDocument a_xfeDocument, ERPSessionProperties a_erpSessionProperties)
    {
        Form form = null;
        // Returns null when the document has no root node.
        if (a_xfeDocument.hasRootNode())
        {
            SessionDefinition sessionDefinition = SessionDefinition.create(a_xfeDocument.getRootNode());
            
            // inform session definition, whether it should assume dynamic index switching for Corelli
            sessionDefinition.setDynamicIndexSwitchingForCorelli(a_erpSessionProperties.hasCorelliIndex());
            
            String sessionMode = a_erpSessionProperties.getSessionMode();
            if (StringUtil.notEmpty(sessionMode))
            {
                // A mode like "X_Y" passes X and Y; "X" or "X_Y_Z" passes the first part and "".
                String[] modeParts = sessionMode.split("_");
                form = sessionDefinition.generate(modeParts[0], (modeParts.length == 2) ? modeParts[1] : "");
            }
            else
            {
                form = sessionDefinition.generateAll();
            }
            
            if (form != null)
            {
                int toplines = a_erpSessionProperties.getToplines();
                // -1 means no top-lines value, and no TOPLINES variable is added.
                if (toplines != -1)
                    form.addUserVar("TOPLINES", String.valueOf(toplines));
            }
        }
        return form;
    }

    public String getFOMFileName()
    {
        return m_FOMFileName;
    }

    public void setFOMFileName(String a_fileName)
    {
        m_FOMFileName = a_fileName;
    }
}
