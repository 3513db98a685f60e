package com.calravio.webtop.server.fom.compiler.dhtml;

import com.calravio.webtop.server.util.Size;

/**
 * Simple DHTML class thst represents a picture. It keeps the uri
 * reference of the picture. 
 */
public class DHTMLPicture extends DHTMLSimpleDataWidget {

	public DHTMLPicture() {}

	public DHTMLPicture(String resourceName, Size size) {
	    // The resource name is stored as the widget label.
	    setLabel(resourceName);
		setSize(size);
	}

	public void accept(IDHTMLWidgetVisitor visitor) {
		visitor.visitPicture(this);
	}

	public void acceptEditCompiler(IDHTMLDataWidgetVisitor visitor) {
		visitor.visitPicture(this);
	}
}
