/*
 * Fallback drag-and-paste file processor: process ignores the given resource and component, writes
 * a trace line and shows a modal error whose text and title come from the framework's resources.
 */
package com.calravio.webtop.client.widgets;

import com.branerix.image.ImageResource;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Tracer;
import com.calravio.webtop.client.dialogs.ModalDialog;

import java.awt.Component;

public class NullFileProcessor implements IDragAndPasteFileProcessor  {
    private final Framework framework;

    NullFileProcessor(Framework framework){
        this.framework = framework;
    }

    public void process(ImageResource imageResource, Component component) {
        Tracer.getInstance().trace("No suitable fileprocessor found");
        ModalDialog.showError(framework,framework.getResource("DND_ERROR_UNSUPPORTED.text"),framework.getResource("DND_ERROR_UNSUPPORTED.title"),null);
    }

}
