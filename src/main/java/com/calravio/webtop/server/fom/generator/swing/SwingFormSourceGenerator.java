/*
 * Generates form source by running a FreeMarker template against a form wrapper. The template name
 * is the representation up to its first underscore. The wrapper class is chosen by the
 * representation's prefix, and the output goes to the target's print writer.
 */
package com.calravio.webtop.server.fom.generator.swing;

import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.fom.Form;
import com.calravio.webtop.server.fom.generator.IFormSourceGenerator;
import com.calravio.webtop.server.fom.generator.IFormSourceTarget;

import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;

public class SwingFormSourceGenerator implements IFormSourceGenerator
{
    private SwingTemplateFactory m_swingTemplateFactory = SwingTemplateFactory.instance();


    //=========================================================================
    // Implementation of IFormSourceGenerator INTERFACE
    //=========================================================================

    public String generate(Form form, String representation, IFormSourceTarget target)
    {
        // The template is looked up before the wrapper is built, so a missing template fails
        // before any DOM is constructed.
        final Template id = m_swingTemplateFactory.getTemplate(getIDWithoutSettings(representation));

        // Create an instance of id.ftl and output it to the target
        final FormWrapper formWrapper = createFormWrapper(form, representation);

        try {
            // The wrapper itself is the data model, so templates read its public getters; template
            // and I/O failures are rethrown as generator exceptions.
            id.process(formWrapper, target.getPrintWriter());
        } catch (TemplateException e) {
            throw ExecutionException.createGeneratorException(e.getMessage(), e, false);
        } catch (IOException e) {
            throw ExecutionException.createGeneratorException(e.getMessage(), e, false);
        }

        return representation;
    }


    //=========================================================================
    // HELPER methods
    //=========================================================================

    private FormWrapper createFormWrapper(Form form, String representation)
    {
        FormWrapper wrapper = null;

        // Zoom gets its own branch although ZoomFormWrapper extends the overview wrapper; an
        // unmatched prefix leaves the result null.
        if (representation.startsWith("overview")) {
            wrapper = new OverviewFormWrapper(form, representation);
        } else if (representation.startsWith("zoom")) {
            wrapper = new ZoomFormWrapper(form, representation);
        } else if (representation.startsWith("detail")) {
            wrapper = new DetailFormWrapper(form, representation);
        }

        return wrapper;
    }

    private String getIDWithoutSettings(String representation)
    {
        String id = representation;

        // Cuts at the first underscore, so detail_wide gives detail; a string without one is
        // returned whole.
        final int pos = representation.indexOf('_');
        if (pos != -1) {
            id = representation.substring(0, pos);
        }

        return id;
    }
}
