package com.calravio.webtop.client.widgets;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BoxView;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * A styled editor kit for a given document that wraps its text at the width a WidthProvider
 * gives, whatever the size of the text component.
 */
public class FixedWidthEditorKit extends StyledEditorKit
{
	private static final long serialVersionUID = 1L;

	/**
	 * Gives the width in pixels at which the text wraps.
	 */
	public interface WidthProvider
	{
		int getWidth();
	}

	private final WidthProvider m_widthProvider;
	private final StyledDocument m_document;

	public FixedWidthEditorKit(final int a_width, StyledDocument a_document)
	{
		this(new WidthProvider()
		{
			public int getWidth()
			{
				return a_width;
			}
		}, a_document);
	}

	public FixedWidthEditorKit(WidthProvider a_widthProvider, StyledDocument a_document)
	{
		m_widthProvider = a_widthProvider;
		m_document = a_document;
	}

	public Document createDefaultDocument()
	{
		// Every document the kit is asked to create is this same one, so a component using the kit
		// shows a_document.
		return m_document;
	}

	public ViewFactory getViewFactory()
	{
		final ViewFactory styledFactory = super.getViewFactory();
		return new ViewFactory()
		{
			public View create(Element a_element)
			{
				// Only the section view, the root of a styled document, is replaced. Paragraph and
				// run views stay the styled kit's.
				if (AbstractDocument.SectionElementName.equals(a_element.getName()))
				{
					return new FixedWidthSectionView(a_element);
				}
				return styledFactory.create(a_element);
			}
		};
	}

	/**
	 * The section view: it lays its paragraphs out at the fixed width.
	 */
	private class FixedWidthSectionView extends BoxView
	{
		FixedWidthSectionView(Element a_element)
		{
			super(a_element, View.Y_AXIS);
		}

		protected void layout(int a_width, int a_height)
		{
			int width = m_widthProvider.getWidth();
			// A width of 0 or less falls back to the width the component gives, which turns the
			// fixed wrap off.
			super.layout(width > 0 ? width : a_width, a_height);
		}

		public float getPreferredSpan(int a_axis)
		{
			int width = m_widthProvider.getWidth();
			// Only the X span is fixed; the height still follows the wrapped lines.
			return a_axis == View.X_AXIS && width > 0 ? width : super.getPreferredSpan(a_axis);
		}
	}
}
