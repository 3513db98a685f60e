/*
 * A picture data widget with an optional label and size, passed to visitors through visitPicture.
 */
package com.calravio.webtop.server.fom.compiler.widget;

import com.calravio.webtop.server.util.Size;

public class PictureWidget extends SimpleDataWidget {

    public PictureWidget() {

    }
    
    public PictureWidget(String a_label, Size a_size) {
        setLabel(a_label);
        setSize(a_size);
    }

    @Override public void acceptEditCompiler(IDataWidgetVisitor a_visitor) {
        a_visitor.visitPicture(this);
    }
}
