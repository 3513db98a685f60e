/*
 * Base for data widgets: it binds a widget to a WidgetDataSource and a column name, and carries
 * label, size, max length, hidden, read-only, control type, alignment and grid-header state. Each
 * subclass implements acceptEditCompiler by calling its own visit method on the
 * IDataWidgetVisitor, so a visitor receives the concrete type without casts.
 */
package com.calravio.webtop.server.fom.compiler.widget;

import com.calravio.webtop.server.fom.ControlType;
import com.calravio.webtop.server.fom.Edit;
import com.calravio.webtop.server.fom.FieldAlignment;
import com.calravio.webtop.server.fom.compiler.widget.type.WidgetType;
import com.calravio.webtop.server.util.Size;

/**
 * An abstract widget representing a data widget
 */
public abstract class SimpleDataWidget extends BaseWidget implements IDataSourceRef {
    private WidgetDataSource m_dataSource;
    private String m_columnName;
    private boolean m_hidden;
    private boolean m_readOnly;
    /**
     * -1 means no maximum. hasMaxLength tests only for -1, so any other value, even another
     * negative one, counts as a limit.
     */
    private int m_maxLength = -1;
    private Size m_size;
    private String m_label;
    private ControlType m_controlType;
    /**
     * Starts at NONE rather than null, so getFieldAlignment returns null only if null is set
     * explicitly.
     */
    private FieldAlignment m_fieldAlignment = FieldAlignment.NONE;
    private boolean m_partOfGridHeader = false;

    public abstract void acceptEditCompiler(IDataWidgetVisitor a_visitor);

    public void setDataSource(WidgetDataSource a_dataSource) {
        m_dataSource = a_dataSource;
    }

    public WidgetDataSource getDataSource() {
        return m_dataSource;
    }

    public void setPartOfGridHeader(boolean a_partOfGridHeader) {
        m_partOfGridHeader = a_partOfGridHeader;
    }

    public boolean getPartOfGridHeader() {
        return m_partOfGridHeader;
    }

    public void setDataSourceColumnName(String a_columnName) {
        m_columnName = a_columnName;
    }

    public String getDataSourceColumnName() {
        return m_columnName;
    }

    public void setHidden(boolean a_hidden) {
        m_hidden = a_hidden;
    }

    public boolean isHidden() {
        return m_hidden;
    }

    public final void setMaxLength(int a_maxLength) {
        m_maxLength = a_maxLength;
    }

    public final int getMaxLength() {
        return m_maxLength;
    }

    public final boolean hasMaxLength() {
        return m_maxLength != -1;
    }

    public final void setSize(Size a_size) {
        m_size = a_size;
    }

    public final Size getSize() {
        return m_size;
    }

    /**
     * Only null counts as no size.
     */
    public final boolean hasSize() {
        return m_size != null;
    }

    /**
     * Which concrete widget comes back is decided by DataWidgetFactory, not by this class.
     */
    public static SimpleDataWidget createDataWidget(Edit a_edit) {
        return DataWidgetFactory.create(a_edit);
    }

    public String getLabel() {
        return m_label;
    }

    public void setLabel(String a_label) {
        m_label = a_label;
    }

    public boolean hasLabel() {
        return m_label != null;
    }

    public void setReadOnly(boolean a_readOnly) {
        m_readOnly = a_readOnly;
    }

    public boolean getReadOnly() {
        return m_readOnly;
    }

    public void setControlType(ControlType a_controlType) {
        m_controlType = a_controlType;
    }

    public ControlType getControlType() {
        return m_controlType;
    }

    /**
     * Read-only widgets report SHOW and all others EDIT; for example, after setReadOnly(true) this
     * returns SHOW.
     */
    public WidgetType getType() {
        boolean readOnly = getReadOnly();
        if (readOnly) return WidgetType.SHOW;
        return WidgetType.EDIT;
    }

    public FieldAlignment getFieldAlignment() {
        return m_fieldAlignment;
    }

    public void setFieldAlignment(FieldAlignment alignment) {
        m_fieldAlignment = alignment;
    }
}
