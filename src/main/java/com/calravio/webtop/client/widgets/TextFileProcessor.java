/*
 * Drag-and-paste file processor whose process and setFramework bodies are empty, so calls to it do
 * nothing.
 */
package com.calravio.webtop.client.widgets;

import com.branerix.image.ImageResource;
import com.calravio.webtop.client.Framework;

import java.awt.Component;

public class TextFileProcessor implements IDragAndPasteFileProcessor {

    public TextFileProcessor(){
        super();
    }

    public void process(ImageResource ip, Component component) {  }

    public void setFramework(Framework m_framework) {
    }
}
