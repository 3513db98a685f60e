/*
 * A font picker dialog shows the local font family names, a size list of 8 to 20 and a sample text
 * that re-renders with each selection. The constructor builds the lists, selects the given font,
 * wires one listener to both lists, adds OK and Cancel and shows itself modally, so creating it
 * displays it. On OK, beforeOK stores the selection as "name,size" for getFontResult. A Reset
 * button added through the addOtherButtons hook reselects the skin's default font, or its
 * fixed-width default when only fixed fonts were requested.
 */
package com.calravio.webtop.client.dialogs;

import com.calravio.webtop.client.Framework;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * JFontChooser is a font chooser dialog. Use this to get the font for
 * a certain component. The dialog lists all available font families. 
 */

public class JFontChooser extends InternalFrame 
{
	public static int OK_OPTION = 0 ;
	public static int CANCEL_OPTION = 1 ;
	private JList fontList ;
	private JList sizeList ;
	private JTextArea txtSample ;
	/**
	 * Changes only the sample text and the Reset default; the font list is not filtered by it.
	 */
	private boolean m_onlyFixedFonts ;
	/**
	 * Selectable sizes run from 8 to 20. A font with any other size leaves nothing selected in the
	 * size list, and getCurrentFont then keeps the size of the sample font.
	 */
	private String[] sizes = {"8","9","10","11","12","13","14","15","16","17","18","19","20"} ;
	/**
	 * Set only in beforeOK, so it stays null when the dialog is cancelled or closed another way.
	 */
	private String m_font ;

	public JFontChooser(Framework framework, Font font, boolean onlyFixedFonts)
	{
		super(framework) ;
		setResizable(false) ;
		m_onlyFixedFonts = onlyFixedFonts ;
		JPanel content = new JPanel() ;

		final ListSelectionListener listListener ;

		final String[] fonts = getAllFonts() ;

		fontList = new JList(fonts)	{
			// The viewport overrides fix the preferred scroll pane sizes: 150 by 144 for fonts, 25
			// by 144 for sizes.
			public Dimension getPreferredScrollableViewportSize(){ return new Dimension(150,144);}
		};
		fontList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION) ;
		
		sizeList = new JList(sizes){
			public Dimension getPreferredScrollableViewportSize(){ return new Dimension(25,144);}
		} ;
		sizeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION) ;

		txtSample = new JTextArea() {
			public Dimension getPreferredScrollableViewportSize(){ return new Dimension(350,80);}
		} ;

		if( m_onlyFixedFonts )
		{
			String topBottom = "\u250c\u2500\u2500\u2500\u252c\u2500\u2500\u2500\u2500\u2500\u252c\u2500\u2500\u2500\u2500\u2500\u252c\u2500\u2500\u2500\u252c\u2500\u2500\u2500\u2500\u2500\u252c\u2500\u2500\u2500\u2500\u252c\u2500\u2500\u2500\u252c\u2500\u2500\u2500\u2500\u252c\u2500\u2500\u2500\u2510" ;
			String txt = "\u2502The\u2502quick\u2502brown\u2502fox\u2502jumps\u2502over\u2502the\u2502lazy\u2502dog\u2502" ;
			txtSample.setText(topBottom+"\n"+txt+"\n"+"\u2514\u2500\u2500\u2500\u2534\u2500\u2500\u2500\u2500\u2500\u2534\u2500\u2500\u2500\u2500\u2500\u2534\u2500\u2500\u2500\u2534\u2500\u2500\u2500\u2500\u2500\u2534\u2500\u2500\u2500\u2500\u2534\u2500\u2500\u2500\u2534\u2500\u2500\u2500\u2500\u2534\u2500\u2500\u2500\u2518") ;
			// Columns come from the middle line's character count; the plain sentence gives 43.
			txtSample.setColumns(txt.length()) ;
			txtSample.setRows(4) ;
		}
		else
		{
			String txt = "The quick brown fox jumps over the lazy dog" ;
			txtSample.setText(txt) ;
			txtSample.setColumns(txt.length()) ;
			txtSample.setRows(3);
		}
		listListener = new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent event)
			{
				String fontName = getCurrentFont() ;
				
				// getCurrentFont yields the same "name,size" string form that setFont(String)
				// passes to Framework.getFont.
				Font newFont = Framework.getFont(fontName) ;
				txtSample.setFont(newFont) ;
			}
		} ;

		ActionListener actionListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
					listListener.valueChanged(null) ;
			} 
		} ;


		JPanel left = new JPanel() ;
		left.setLayout(new BorderLayout()) ;
		left.add(new JScrollPane(fontList),BorderLayout.CENTER) ;
		// In bidi mode the size list sits on the west side, mirroring the usual layout.
		left.add(new JScrollPane(sizeList),getFramework().isInBidiMode()?BorderLayout.WEST:BorderLayout.EAST) ;	
		content.add(left,BorderLayout.CENTER) ;	

		JPanel east = new JPanel() ;
		east.setLayout(new BorderLayout()) ;
		content.add(east, getFramework().isInBidiMode()?BorderLayout.WEST:BorderLayout.EAST) ;

		content.add(new JScrollPane(txtSample), BorderLayout.SOUTH) ;

		// Runs before the listeners are attached, so its selection changes do not re-render the
		// sample; the explicit valueChanged call below then derives the sample font from the
		// selection.
		setFont(font) ;

		fontList.addListSelectionListener(listListener) ;
		sizeList.addListSelectionListener(listListener) ;
		listListener.valueChanged(null) ;

		setContent(content) ;
		addOKButton() ;
		addCancelButton() ;

		setTitle(getFramework().getResource("WT_CHANGE_SKIN.font")) ;
		// showModal queues the display with invokeLater, so the constructor returns before the
		// frame is built and shown.
		showModal() ;
	}

	protected void addOtherButtons(JPanel buttons)
	{
		JButton reset = new JButton(getFramework().getResource("WT_GRID.LDReset")) ;
		reset.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String sysfont = Framework.getDefaultFontForSkin();
				if(m_onlyFixedFonts)
				{
					sysfont = Framework.getDefaultFixedFontForSkin();
				}

				setFont(sysfont) ;
			}
		}) ;
		buttons.add(reset) ;
	}

	public static String[] getAllFonts()
	{
		// Entries are family names, while setFont matches against Font.getName, so a font whose
		// name is not a family name selects nothing.
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames() ;
	}

	public boolean beforeOK()
	{
			// Runs before close, so the result is captured while the lists are still populated.
			m_font = getCurrentFont() ;
			return true ;
	}

	public String getFontResult()
	{
		return m_font;
	}

	/**
	 * use this to select a Font in the dialog from its string form
	 */
	public void setFont(String font)
	{
		setFont(Framework.getFont(font)) ;
	}

	public void setFont(Font font)
	{
		String fontName = font.getName() ;
		// A size of 12 becomes "12" and matches a list entry; a size of 22 matches none and leaves
		// the size list unselected.
		String size = font.getSize() + "" ;
		txtSample.setFont(font) ;
		fontList.setSelectedValue(fontName,true) ;
		fontList.ensureIndexIsVisible(fontList.getSelectedIndex()) ;
		sizeList.setSelectedValue(size,true) ;
		sizeList.ensureIndexIsVisible(sizeList.getSelectedIndex()) ;
	}

	/**
	 * @return the font as a string FontName,FontSize
	 */
	private String getCurrentFont()
	{
		// Null when no family is selected, for example when the given font's name matched no list
		// entry.
		String fontName = (String)fontList.getSelectedValue() ;
		Object selectedSize = sizeList.getSelectedValue() ;
		// With "Serif" and "14" selected this gives "Serif,14"; with no size selected and a
		// 22-point sample it gives "Serif,22".
		int size = selectedSize == null ? txtSample.getFont().getSize() : Integer.parseInt((String)selectedSize) ;

		return fontName + "," + size ;
	}
}
