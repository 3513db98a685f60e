/*
 * A form label that shows either fixed text or a datasource field's label, and can also head a
 * group during customizing. The datasource sends three label variants, and m_labelRow picks the
 * one this label follows. When customizeFor has set a group, label changes, visibility changes and
 * mandatory checks go to the customize handler for that group instead of the base widget. A cached
 * mandatory flag is recomputed from the mandatory state, enabled state, the framework setting and
 * the accompanying widget whenever one of these setters runs.
 */
package com.calravio.webtop.client.widgets;

import com.calravio.laf.CommonUILookAndFeel;
import com.calravio.laf.InforLookAndFeel;
import com.calravio.laf.ux3.Ux3LookAndFeel;
import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.ICustomizeHandler;
import com.calravio.webtop.client.TableLayout;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.init.Webtop;

import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * XLabel represents a label on a form.
 *
 */
public class XLabel extends XWidget
{

    /**
     * Kept only so cloneWidget can rebuild the label with the same alignment.
     */
    private String m_alignment;
    private XGroup m_customizeFor;
    /**
     * The input widget this label describes; the mandatory flag needs it to be present and not
     * display-only.
     */
    private XWidget m_accompanyingXWidget;
    private boolean m_showMandatory = false;
    /**
     * 0, 1 or 2 selects the first, second or third datasource label; any other value makes the
     * label ignore all three.
     */
    private int m_labelRow = 0;


    /**
     * Creates a new label with a datasource.
     * @param a_fw Framework instance
     * @param a_label static display label
     * @param a_alignment Alignment
     * @param a_fieldName Datasource field name
     */
    public XLabel(Framework a_fw, String a_label, String a_alignment, String a_fieldName)
    {
        this(a_fw, a_label, a_alignment, a_fieldName, true);
    }


    /**
     * Creates a new label with no datasource.
     * @param a_fw Framework instance
     * @param a_label static display label
     */
    public XLabel(Framework a_fw, String a_label)
    {
        // Has no field name and leaves m_alignment null.
        super(a_fw, null, new SessionLabel(a_label), true);
    }


    /**
     * Creates a new label with an optional datasource.
     * @param a_fw Framework instance
     * @param a_label static display label
     * @param a_alignment Alignment
     * @param a_fieldName Datasource field name
     * @param a_showAsLabel whether the widget is shown in label style
     */
    public XLabel(final Framework a_fw, final String a_label, final String a_alignment,
                  final String a_fieldName, final boolean a_showAsLabel)
    {

        super(a_fw, a_fieldName, new JLabel(), true, false, 0, 0, a_showAsLabel);
        setOpaque(false);

		// In GUI test mode the label is named after the field, for example "nameLabel_price", or
		// "nameLabel_null" when the field name is null.
		if(Webtop.inGuiTestMode())
		{
			m_mainComponent.setName("nameLabel_"+ a_fieldName);
		}

        // Adds 2 pixels of padding on the left side, or on the right side in bidi mode.
        if (a_fw.isInBidiMode())
        {
            setBorder(new EmptyBorder(0, 0, 0, 2));
        }
        else
        {
            setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
        }
        setFocusable(false);

        if (a_label != null)
        {
            setLabel(a_label);
        }

        if (a_alignment != null)
        {
            m_alignment = a_alignment;
            // Only "right" changes the alignment, and it is mirrored to LEFT in bidi mode. Any
            // other value is stored but keeps the default alignment.
            if ("right".equals(a_alignment))
            {
                ((JLabel)m_mainComponent).setHorizontalAlignment(m_framework.isInBidiMode() ? SwingConstants.LEFT : SwingConstants.RIGHT);
            }
        }

        // In these three look and feels, label-style text is always right-aligned, or left-aligned
        // in bidi mode, overriding the alignment set above. Its colour is taken from the UI
        // defaults.
        if(showAsLabel() && (UIManager.getLookAndFeel() instanceof InforLookAndFeel || 
        		UIManager.getLookAndFeel() instanceof CommonUILookAndFeel || 
              UIManager.getLookAndFeel() instanceof Ux3LookAndFeel))
        {
            ((JLabel)m_mainComponent).setHorizontalAlignment(m_framework.isInBidiMode() ? SwingConstants.LEFT : SwingConstants.RIGHT);

            java.awt.Color labelColor = UIManager.getColor("SessionLabel.foreground");
            ((JLabel)m_mainComponent).setForeground(labelColor);
        }
    }

    public void datasourceLabelChanged(final String a_newLabel)
    {
        if (m_labelRow == 0)
        {
            changeLabel(a_newLabel);
        }
    }

    public void datasourceLabel2Changed(final String a_newLabel) 
    {
        if (m_labelRow == 1)
        {
            changeLabel(a_newLabel);
        }
    }

    public void datasourceLabel3Changed(final String a_newLabel)
    {
        if (m_labelRow == 2)
        {
            changeLabel(a_newLabel);
        }
    }

    /**
     * Precondition: the label must already have a parent. A TableLayout parent has its layout
     * recalculated before the new text is set.
     */
    private void changeLabel(String a_newLabel)
    {
        LayoutManager layout = getParent().getLayout();
        if (layout != null && layout instanceof TableLayout) 
        {
            ((TableLayout)layout).recalculateLayout();
        }
        setLabel(a_newLabel);
    }

    public Dimension getPreferredSize()
    {
        if (m_mainComponent != null)
        {
            m_mainComponent.getPreferredSize();
        }
        return super.getPreferredSize();
    }


    /**
     * The value itself is not displayed; this only runs checkForDots. setLabel also calls it after
     * each text change.
     */
    public void datasourceValueChanged(String a_newValue)
    {
        checkForDots();
    }


    public void setLabel(String a_text)
    {
        // Null or empty text becomes a single space, so the JLabel never receives empty text.
        if (a_text == null || "".equals(a_text))
        {
            a_text = " ";
        }


        super.setLabel(a_text);
        ((JLabel)m_mainComponent).setText(a_text);
        datasourceValueChanged(a_text);
        if (m_customizeFor != null)
        {
            // While heading a customized group, each text change is also passed to that group.
            m_customizeFor.setLabel(a_text, true);
        }
    }


    public XWidget cloneWidget()
    {
        // Rebuilt from the displayed text, alignment, field name and label style; the customized
        // group, label row and accompanying widget are not copied.
        return new XLabel(getFramework(), ((JLabel)m_mainComponent).getText(), m_alignment, m_fieldName, m_showAsLabel);
    }


    protected void labelChanged(String a_label)
    {
        if (m_customizeFor != null && m_customize != null) // m_customize is set from customizeFor(), so might be null here
        {
            // The group id is sent as a string, together with the label's customize visibility and
            // initial-hidden state.
            m_customize.groupLabelChanged(m_customizeFor.getVirtualGroup().getGroupId() + "",
                                          a_label,
                                          isVisibleCustomize(),
                                          isInitialHidden());
        }
        else
        {
            super.labelChanged(a_label);
        }
    }


    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        checkForMandatoryIcon(enabled);
    }


    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        if (visible)
        {
            if (getMandatory() && m_widgetListener != null)
            {
                // Precondition: a mandatory label's widget listener must be an
                // AbstractDatasource.Field, or this cast fails. When the field's state is anything
                // other than 1, the label's icon is removed.
                AbstractDatasource.Field datasourceField = (AbstractDatasource.Field)m_widgetListener;
                if (datasourceField.getState() != 1)
                {
                    ((JLabel)m_mainComponent).setIcon(null);
                }
            }
        }
    }


    protected void visibilityChanged(boolean a_visible)
    {
        if (m_customizeFor != null && m_customize != null)  // m_customize is set from customizeFor(), so might be null here
        {
            // The label text is sent only when it differs from the original label. For example,
            // original "Name" and current "Customer" sends "Customer", and an unchanged label
            // sends "".
            m_customize.groupVisibilityChanged(m_customizeFor.getVirtualGroup().getGroupId() + "",
                                               a_visible,
                                               isInitialHidden(),
                                               m_originalLabel != m_label &&
                                               !m_label.equals(m_originalLabel) ? m_label : "");
        }
        else
        {
            super.visibilityChanged(a_visible);
        }
    }


    public void customizeFor(XGroup a_component, ICustomizeHandler a_handler)
    {
        m_customizeFor = a_component;
        // The group must be stored before customize runs, since m_customize is only set by this
        // call.
        customize(false, a_handler, false);
    }


    public boolean isHideable()
    {
        // Only a label that heads a customized group can be hidden.
        return m_customizeFor != null;
    }


    public boolean hasLabel()
    {
        // A datasource-bound label or a group header counts as having a label; a static label does
        // not.
        return getFieldName() != null || m_customizeFor != null;
    }


    public boolean hasLabelStyle()
    {
        return m_customizeFor == null;
    }


    public void checkMandatory(Runnable a_onOk)
    {
        if (m_customizeFor != null)
        {
            // For a group with mandatory items, a_onOk runs only after the user answers the
            // warning question; otherwise it runs immediately.
            if (m_customizeFor.containsMandatoryItems())
            {
                ModalDialog.showQuestion(getFramework(), getFramework().getResource("CUSTOMIZE.group_mandatorywarning"), "", a_onOk);
            }
            else
            {
                a_onOk.run();
            }
        }
        else
        {
            super.checkMandatory(a_onOk);
        }
    }


    /**
     * Overrode for mandatory
     */
    public void setDataSource(AbstractDatasource a_ds, int a_rowNumber)
    {
        super.setDataSource(a_ds, a_rowNumber);
        // The mandatory flag is recomputed as if the label were enabled.
        checkForMandatoryIcon(true);
    }


    public void setAccompanyingXWidget(XWidget widget)
    {
        // The mandatory flag is not recomputed here, so the new widget takes effect on the next
        // setEnabled, setMandatory or setDataSource call.
        m_accompanyingXWidget = widget;
        setLabelFor(widget);
    }


    public void setMandatory(boolean a_mandatory)
    {
        super.setMandatory(a_mandatory);
        checkForMandatoryIcon(true);
    }


    private void checkForMandatoryIcon(boolean a_enabled)
    {
        // All four conditions must hold: mandatory, enabled, the framework's mandatory indication
        // on, and an accompanying widget that is not display-only.
        boolean mandatory = getMandatory()
                            && a_enabled
                            && getFramework().isMandatoryFieldIndicationOn();

        if (mandatory && m_accompanyingXWidget != null && !m_accompanyingXWidget.isDisplayOnly())
        {
            m_showMandatory = true;
        }
        else
        {
            m_showMandatory = false;
        }
    }

    /**
     * Returns the cached flag instead of computing it on each call.
     */
    protected boolean showMandatory()
    {
        return m_showMandatory;
    }

    private void setLabelFor(XWidget widget)
    {
        // Only in accessibility mode is the JLabel linked to the widget's main component;
        // otherwise no link is made.
        if (getFramework().isAccessibility() && widget != null)
        {
            ((JLabel)m_mainComponent).setLabelFor(widget.getMainComponent());
        }
    }

    public int getLabelRow() {
        return m_labelRow;
    }

    public void setLabelRow(int a_labelRow) {
        m_labelRow = a_labelRow;
    }
}
