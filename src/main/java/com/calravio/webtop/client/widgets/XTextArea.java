/*
 * A multi-line text widget built on a JTextPane that wraps its text to the visible width and keeps
 * a data source in step with what the user types. Document events from user edits call
 * updateDatasourceWithValue, which sends the full text to the widget listener. Values coming from
 * the data source arrive through datasourceValueChanged, which sets m_ignoreTextFieldChanges so
 * they are not sent back. calculateWidth supplies both the pane's preferred width and the wrap
 * width used by the editor kit.
 */
package com.calravio.webtop.client.widgets;

import com.calravio.webtop.client.Framework;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class XTextArea extends XWidget implements DocumentListener
{
	public static final int EDIT=1;
	public static final int SHOW=2;

	protected int m_rows					= -1;
	protected int m_cols					= -1;
	protected int m_type 					= EDIT;

	private boolean m_readOnly				= false;
	private boolean m_ignoreTextFieldChanges = false;

	public XTextArea(Framework a_framework, int a_rows, int a_cols, int a_type, boolean a_readOnly, String a_fieldName)
	{
		// setText moves the caret to 0 so newly loaded text is shown from its start.
		super(a_framework, a_fieldName, new JTextPane(){
			public void setText(String t)
			{
				super.setText(t);
				setCaretPosition(0);
			}
			/**
			 * The preferred width follows the visible width of the enclosing
			 * scroll pane (or of the component itself) instead of the content.
			 */
			@Override
			public Dimension getPreferredSize()
			{
				int width = calculateWidth(this);
				// A width that is still 0 or negative before layout is reported as 0, while the
				// height still comes from the content.
				return new Dimension(width > 0 ? width : 0, super.getPreferredSize().height);
			}
		}, a_type == SHOW, true, 20, 31, false);

		JTextPane textPane = (JTextPane) getMainComponent();
		JTextComponentCreator.attachBindings(textPane);
		/**
		 * The editor kit wraps text to the current visible width, reduced by a small margin.
		 */
		textPane.setEditorKit(new FixedWidthEditorKit(new FixedWidthEditorKit.WidthProvider()
		{
			public int getWidth()
			{
				// The wrap width is 5 pixels less than the visible width, so a 300-pixel viewport
				// wraps at 295; a width of 0 before layout would give -5, which is raised to 0.
				int width = calculateWidth(textPane) - 5;
				return width < 0 ? 0 : width;
			}
		},  new LinkStyledDocument(a_framework,textPane)));

		setXWidgetSize(a_cols);
		// Only EDIT (1) and SHOW (2) are accepted, and the check runs only after the superclass
		// and editor kit are already set up.
		if(a_type < XTextArea.EDIT || a_type > XTextArea.SHOW)
			throw new RuntimeException("Wrong text area type");

		m_type = a_type;
		m_rows = a_rows;
		m_cols = a_cols;
		m_readOnly = a_readOnly;

		if(m_readOnly)
		{
			setReadOnly(true);
			setEnabled(false);
		}

		m_fieldName = a_fieldName;

		setOpaque(false);

		// Display-only widgets get no document or key listener, so they never report edits.
		if(!m_displayOnly)
		{
			((JTextPane) m_mainComponent).setMargin(new Insets(0, 1, 0, 1));
			((JTextPane) m_mainComponent).getDocument().addDocumentListener(this);
			((JTextPane) m_mainComponent).addKeyListener(this);
		}
	}

	protected Color getNormalBackgroundColor()
	{
		if(isDisplayOnly())
			return super.getNormalBackgroundColor();
		return XEdit.getBackgroundColorByState(this);
	}

	public void datasourceValueChanged(String a_newValue)
	{
		// Equal text returns early, which avoids firing document events and resetting the caret; a
		// null value throws NullPointerException here.
		if(a_newValue.equals(((JTextPane) m_mainComponent).getText()))
			return;

		// setText fires remove and insert events synchronously; the flag stops those events from
		// writing the same value back to the data source.
		m_ignoreTextFieldChanges = true;
		((JTextPane) m_mainComponent).setText(a_newValue);
		m_ignoreTextFieldChanges = false;
	}

	/**
	 * Left empty because the width follows the viewport, not a column count.
	 */
	public void setColumns(int columns){}

	public XWidget cloneWidget()
	{
		return new XTextArea(getFramework(), m_rows, m_cols, m_type, m_readOnly, m_fieldName);
	}

	public void setWidgetSpecificReadOnly(boolean readonly)
	{
		m_mainComponent.setFocusable(!m_displayOnly);
		((JTextPane) m_mainComponent).setEditable(!readonly);
	}

	protected boolean isTooltipped()
	{
		return false;
	}

	public void changedUpdate(DocumentEvent e)
	{
		if(!m_ignoreTextFieldChanges)
		{
			updateDatasourceWithValue(true);
		}
	}

	public void insertUpdate(DocumentEvent ev)
	{
		if(!m_ignoreTextFieldChanges)
		{
			updateDatasourceWithValue(true);
		}
	}

	public void removeUpdate(DocumentEvent e)
	{
		if(!m_ignoreTextFieldChanges)
		{
			updateDatasourceWithValue(true);
		}
	}

	protected void updateDatasourceWithValue(boolean cacheChange)
	{
		String text = ((JTextPane) m_mainComponent).getText();

		// The text is passed as both arguments, and without a listener the change is dropped.
		if(m_widgetListener != null)
			m_widgetListener.valueChanged(text, text, cacheChange, null);
	}

	public boolean canBeFocusedIfEnabled()
	{
		return m_type == EDIT && isVisible() && !isReadOnly();
	}

	protected boolean isSomeSortOfEdit()
	{
		return true;
	}

	public void keyPressed(KeyEvent e)
	{
		// Tab without Alt is given to FocusManager along with the Shift state; the event is
		// consumed only when that call returns true.
		if (e.getKeyCode() == KeyEvent.VK_TAB && !e.isAltDown())
		{
			if(FocusManager.tabPressed(e.isShiftDown()))
				e.consume();
		}
		super.keyPressed(e);
	}

	public boolean isDecorationAllowed()
	{
		return isDisplayOnly();
	}

	/**
	 * Calculates the width of the text area.
	 * Traverse ancestors until you encounter JScrollPane. If no parent found then
	 * the component is not inside a JScrollPane so return the width of the component.
	 */
	private static int calculateWidth(JComponent a_component)
	{
		Container p = null;
		// The loop has an empty body: it stops at the first JScrollPane ancestor, or at null.
		for(p = a_component.getParent(); p != null && !(p instanceof JScrollPane); p = p.getParent());
		if(p != null)
		{
			JViewport viewPort = ((JScrollPane) p).getViewport();
			// The viewport's width is used because it stays at the visible width, while the pane
			// inside it can grow with its content.
			return viewPort.getSize().width;
		}
		else
		{
			return a_component.getSize().width;
		}
	}
}
