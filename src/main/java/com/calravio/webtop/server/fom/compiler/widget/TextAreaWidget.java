/*
 * A multi-line text data widget that visitors reach through visitTextArea.
 */
package com.calravio.webtop.server.fom.compiler.widget;

public class TextAreaWidget extends SimpleDataWidget {

    public TextAreaWidget() {

    }

    public void acceptEditCompiler(IDataWidgetVisitor a_comiler) {
        a_comiler.visitTextArea(this);
    }

}
