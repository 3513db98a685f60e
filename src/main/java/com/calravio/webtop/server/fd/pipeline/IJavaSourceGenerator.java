package com.calravio.webtop.server.fd.pipeline;

import com.calravio.webtop.server.fd.pipeline.document.FormDefinitionDocument;
import com.calravio.webtop.server.fd.pipeline.document.ISessionProperties;

import java.util.Set;

/**
 *         This interface specifies the method for Java source code
 *         generation.
 *  
 */
public interface IJavaSourceGenerator {

    /**
     * This method controls the Java source code generation
     * 
     * @param a_document
     * @param a_sessionProperties
     * @param a_mode
     */
    public Set generate(FormDefinitionDocument a_document,
            ISessionProperties a_sessionProperties, String a_mode);

}
