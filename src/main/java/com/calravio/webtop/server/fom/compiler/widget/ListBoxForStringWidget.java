/*
 * A list box data widget that visitors reach through visitListBoxForString. Its type is SHOW when
 * read-only and EDIT otherwise, and subclasses cannot change that.
 */
package com.calravio.webtop.server.fom.compiler.widget;

import com.calravio.webtop.server.fom.compiler.widget.type.WidgetType;

public class ListBoxForStringWidget extends SimpleDataWidget {
    
    @Override public void acceptEditCompiler(IDataWidgetVisitor a_visitor) {
        a_visitor.visitListBoxForString(this);
    }

    public final WidgetType getType() {
        boolean readOnly = getReadOnly();
        if(readOnly) return WidgetType.SHOW;
        return WidgetType.EDIT;
    }

}
