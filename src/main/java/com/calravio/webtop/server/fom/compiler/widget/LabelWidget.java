/*
 * Models a piece of text on a form, built either from plain text or from a Control. From the
 * Control it reads the label, hidden state, show-as-label flag and data source id. A text
 * alignment set here is also passed to the inherited alignment as CENTER_ALIGNED or RIGHT_ALIGNED.
 */
package com.calravio.webtop.server.fom.compiler.widget;

import com.calravio.webtop.server.fom.Control;
import com.calravio.webtop.server.fom.Edit;
import com.calravio.webtop.server.fom.FieldAlignment;
import com.calravio.webtop.server.fom.Label;

/**
 * Represents a general text in the editor. Both edit fields and labels can
 * correspond to a label widget
 */
public class LabelWidget extends BaseWidget {

    private String m_text;
    private Control m_control = null;
    private FieldAlignment m_fieldAlignment;
    private boolean m_showAsLabel;

    public LabelWidget() {

    }

    /**
     * With a null control no field is set. For an Edit, the show-as-label flag comes from the Edit
     * only when its label position is ABOVE; any other position forces the flag to true. For a
     * Label, the flag always comes from the Label.
     */
    public LabelWidget(Control a_control) {
        m_control = a_control;
        if (a_control != null) {
            setText(a_control.getLabel());
            setDerivedFrom(a_control);//set the backpointer
            if(m_control instanceof Edit){
                setInitialHidden(((Edit)m_control).isInitialHidden());
                if(m_control.getLabelPosition().equals(Control.LabelPosition.ABOVE))
                    setShowAsLabel(((Edit)m_control).showAsLabel());
                else
                    setShowAsLabel(true);
            }
            if(m_control instanceof Label)
                setShowAsLabel(((Label)m_control).showAsLabel());
        }
    }

    public LabelWidget(String a_text) {
        setText(a_text);
    }

    public String getLabel() {
        return getText();
    }

    public void setText(String a_text) {
        m_text = a_text;
    }

    public String getText() {
        return m_text;
    }

    /**
     * Returns null when there is no control, when the control is neither an Edit nor a Label, or
     * when a Label has no data source. An Edit's data source is read without that check.
     */
    public String getDataSourceId() {
        String result = null;
        if (m_control != null) {
            if (m_control instanceof Edit) {
                result = ((Edit)m_control).getDataSource().getId();
            }
            else if (m_control instanceof Label) {
                if (((Label)m_control).hasDataSource()) {
                    result = ((Label)m_control).getDataSource().getId();
                }
            }
        }
        return result;
    }

    public FieldAlignment getFieldAlignment() {
        return m_fieldAlignment;
    }

    public int getFieldAlignmentIndex() {
        return m_fieldAlignment.getIntValue();
    }

    /**
     * Only CENTER and RIGHT change the inherited alignment; any other value, such as NONE, leaves
     * the alignment that was set before.
     */
    public void setFieldAlignment(FieldAlignment alignment) {
        m_fieldAlignment = alignment;

        if (m_fieldAlignment.equals(FieldAlignment.CENTER)) {
            setAligment(CENTER_ALIGNED);
        } else if (m_fieldAlignment.equals(FieldAlignment.RIGHT)) {
            setAligment(RIGHT_ALIGNED);
        }
    }

    public final String getGroupId() {
        if (m_control != null) {
            return m_control.getGroupId();
        }

        return null;
    }

    public final boolean showAsLabel() {
        return m_showAsLabel;
    }

    public final void setShowAsLabel(boolean a_showAsLabel) {
        m_showAsLabel = a_showAsLabel;
    }
}
