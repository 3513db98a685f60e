/*
 * Holds one FreeMarker configuration that loads templates from the templates resource directory
 * next to this class. Each template is cached by id after its first load. Maps in the data model
 * reach templates as simple hashes.
 */
package com.calravio.webtop.server.fom.generator.swing;

import com.calravio.webtop.server.fd.pipeline.ExecutionException;

import freemarker.ext.beans.BeansWrapper;
import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Cache of templates for reuse.
 * <p/>
 * This class implements the Singleton pattern (enforced).
 */
public class SwingTemplateFactory
{
    private static SwingTemplateFactory m_instance;

    private Configuration m_configuration;
    private Map m_templates = new HashMap(4);  // of Template


    //=========================================================================
    // SINGLETON managing methods
    //=========================================================================

    private SwingTemplateFactory()
    {
        // The resource URL is turned into a File through its URI, so the templates directory must
        // be reachable as a file system path.
        final URL templateDir = this.getClass().getResource("templates");

        // Standard configuration for Form Source templates
        m_configuration = new Configuration();

        try {
            m_configuration.setDirectoryForTemplateLoading(new File(URI.create(templateDir.toString())));
        } catch (IOException e) {
            throw ExecutionException.createGeneratorException(e.getMessage(), e, false);
        }

        // Wrap Maps as simple hashes
        final BeansWrapper bw = new BeansWrapper();
        // With simple map wrapping, a Map such as the group structure reaches templates as a hash
        // keyed by its entries.
        bw.setSimpleMapWrapper(true);
        m_configuration.setObjectWrapper(bw);
    }

    static SwingTemplateFactory instance()
    {
        // Created on the first call and then shared by every generator.
        if (m_instance == null) {
            m_instance = new SwingTemplateFactory();
        }

        return m_instance;
    }


    //=========================================================================
    // Template access
    //=========================================================================

    final Template getTemplate(String id) {
        if (!m_templates.containsKey(id)) {
            try {
                // The id gets the .ftl extension, so detail loads detail.ftl. A load failure is
                // rethrown as a generator exception, and nothing is cached for that id.
                m_templates.put(id, m_configuration.getTemplate(id + ".ftl"));
            } catch (IOException e) {
                throw ExecutionException.createGeneratorException(e.getMessage(), e, false);
            }
        }
        return (Template)m_templates.get(id);
    }
}
