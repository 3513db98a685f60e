/*
 * Generates the Java source of a form class from a FormDefinition and writes it line by line to a
 * PrintWriter. writeForm prints the package, the imports and the class header, then a constructor
 * whose body adds data-source columns, function keys, a top-level container c0 and one outer group
 * holding a widget per format group, and finally closes the class. All output passes through
 * print/println, which escape non-ASCII text and add indentation from shared state (indent level
 * and a beginning-of-line flag). setPrintWriter must be called before writeForm, because
 * finishPrinting drops the writer afterwards and isActive then reports false.
 */
package com.calravio.inabler.server.formgen;

import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.util.StringUtil;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FormWriter 
{
	private static final String DEFAULT_ROWPARAMETER = "0";
	private static final String CONTAINER_WIDGET_NAME = "c0";
	/**
	 * Backs getWidgetIdentifier and is only ever incremented, so a second writeForm on the same
	 * instance continues numbering instead of restarting at w1.
	 */
	private int m_identifierCounter = 0;
	/**
	 * Ignores its argument and increments before building the name, so the first id is "w1", then
	 * "w2", and so on; the generated code uses these ids as local variable names, so each widget
	 * needs a fresh one.
	 */
	public String getWidgetIdentifier(Object a_object)
	{
		m_identifierCounter++;
		return "w" + m_identifierCounter;	
	}
	
	/**
	 * The order matters: printHead opens the class and indents it, printConstructor writes the
	 * whole constructor, and finishPrinting closes the class brace and detaches the writer.
	 */
	public void writeForm( FormDefinition form )
	{
		m_form = form;
		printHead( );
		printConstructor( );
		finishPrinting( );
	}
	
	private void startIndent( )
	{
		Contract.require( !Contract.isOff() && !m_atBeginningOfLine ? "indentation can only be changed at beginning of a line" : null );
		m_currentIndentLevel++;
	}
	
	private void endIndent( )
	{
		Contract.require( !Contract.isOff() && !m_atBeginningOfLine ? "indentation can only be changed at beginning of a line" : null );
		// On an unbalanced end, a marker line is written straight to the writer, bypassing
		// indentation and escaping, and the level stays at zero.
		if( m_currentIndentLevel == 0 )
		{
			m_printWriter.println( "<!-- Warning: end indent without start -->" );
			return;
		}
		m_currentIndentLevel--;
	}
	
	private void print( String a_string )
	{
		printIndentation();
		// Leaves the line open, so a following print or println continues on the same line without
		// being indented again.
		m_printWriter.print( StringUtil.escapeNonAscii( a_string ) );
		m_atBeginningOfLine = false;
	}
	
	private void println( String a_string )
	{
		printIndentation();
		m_printWriter.println( StringUtil.escapeNonAscii( a_string ) );
		m_atBeginningOfLine = true;
	}
	
	private void println()
	{
		println( "" );
	}
	
	private void printIndentation( )
	{
		// Indentation is written only at the start of a line, three spaces per level (level 2
		// gives six spaces). Because m_atBeginningOfLine starts false, the first line written gets
		// none.
		if( !m_atBeginningOfLine )
			return;
		if( m_useIndentation )
		{
			for( int i = 0; i < m_currentIndentLevel; i++ )
				m_printWriter.print( "   " );
		}
		if( m_javaScriptCommentMode )
			m_printWriter.print( "// " );
	}
	
	private void finishPrinting()
	{
		// Closes the class brace opened in printHead; setting the writer to null makes isActive
		// report false.
		println( "}" );
		m_printWriter.flush();
		m_printWriter = null;
	}
	
	public boolean isActive()
	{
		return m_printWriter != null;
	}
	
	public void setPrintWriter( PrintWriter a_printWriter )
	{
		m_printWriter = a_printWriter;		
	}
	
	private void printHead(  )
	{
		
		println( "package com.calravio.inabler.javaforms;" );
		println( "" );
		println( "import com.calravio.webtop.client.Command;" );
		println( "import com.calravio.inabler.client.*;" );
		println( "import com.calravio.inabler.client.DataSource;" );
		println( "import com.calravio.webtop.client.widgets.*;" );
		println( "");
		// The generated class is named after the form's session id, so that value has to be usable
		// as a Java class name.
		println( "public class " + m_form.getSessionId() + " extends InablerForm");
		println("{"); 
		startIndent();
	}
	
	private void printConstructor( )
	{
		println("public " + m_form.getSessionId());
		println("(Backend a_backend, String a_formCode, int a_formId,boolean a_useFormServlet)");
		println("{");
		startIndent();
		println("super(a_backend, a_formCode, a_formId, a_useFormServlet);");
		// The locals handler, d0 and WF are referred to by name in every later generated
		// statement, so these lines must come before the column, function-key and widget output.
		println("SessionHandler handler = getSessionHandler();");
		println("DataSource d0 = handler.getDataSource();");
		println("XWidgetFactory WF = getWF();");
		// Add columns to the data source
		printDataSourceConstructionScripts();
		// Add function keys
		printFunctionKeys(m_form.getFunctionKeys());
		// c0 must be declared before printFormatGroups runs, because the outer group it generates
		// is added with c0.addWidget.
		println("XContainer c0 = WF.createXContainer(\"-1\");");
		println("setTopLevelContainer(c0);");
		
		printFormatGroups( m_form.getFormatGroups() );
		
		endIndent();
		println("}");
	}
	
	/**
	 * Declares the outer group with one row per format group and a single column; for example,
	 * three format groups give rows 3 and columns 1, followed by the fixed remaining arguments.
	 */
	private void printXGroupConstructor( Vector formats, String a_widgetId )
	{
		int numberOfRows = formats.size();
		int numberOfColumns = 1;
		boolean showBox = false;
		boolean makeMaxWidth = true;
		int groupAlignment = 0;
				
		// Determine Args
		CommaSeparatedList argumentList = new CommaSeparatedList();
		argumentList.append( numberOfRows );
		argumentList.append( numberOfColumns );
		argumentList.append( showBox );
		argumentList.append( makeMaxWidth );
		argumentList.append( groupAlignment );
		argumentList.appendInDoubleQuotes("");
		argumentList.append("null");
		argumentList.append(false);
		// Print Group Construction Instruction	
		println( "XGroup " + a_widgetId + " = WF.createXGroup" + argumentList.getInBrackets() + ";");
		println("c0.addWidget(" + a_widgetId + ");");
	}
	
	
	
	/**
	 * Id of the character group being filled; print and printLabel add their widgets to whatever
	 * it holds when they run, so it must be set before printFields is called.
	 */
	private String m_currentCharacterGroup = "";	
	/**
	 * Takes one outer-group id, then for each format declares a new character group and places
	 * either that group or a grid into the outer group. groupNumber advances once per format,
	 * giving consecutive positions.
	 */
	public void printFormatGroups( Vector formats )
	{
		
		// Subtracted from each field's row, so that rows become relative to the grid's first row.
		int a_rowOffSet = 0;						
		String groupIdentifier = getWidgetIdentifier( null );
		printXGroupConstructor( formats, groupIdentifier );
		
		Enumeration i = formats.elements();
		int groupNumber = 0;
		while( i.hasMoreElements() ) 
		{
			try
			{
				// Taken before any of this format's widgets get ids, so the character group always
				// has a lower number than its contents.
				m_currentCharacterGroup = getWidgetIdentifier( null );
				FormatGroup format = (FormatGroup) i.nextElement();
	
				// Each format gets its own character group.
				CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
				commaSeparatedList.append(0);
				commaSeparatedList.append(0);
				commaSeparatedList.append(false);
				
				String callPart = "XCharacterGroup " + m_currentCharacterGroup + " = WF.createXCharacterGroup";
				println( callPart + commaSeparatedList.getInBrackets() + ";"  );
	
				
				if ( format instanceof Grid )
				{
					Grid gridDef = (Grid) format;
					// A record spanning several screen rows is laid out as a character group and
					// then used as the grid's single column. For example, first row 5 and highest
					// field row 7 give height 3, and a field on row 7 is placed at row 2. A height
					// of 1 instead turns each edit field into a grid column.
					if ( gridDef.getRowHeight() > 1 )
					{
						a_rowOffSet = gridDef.getFirstRow();
						// In this case an Xlabel is printed for all fields including
						// the column headers in a grid on its right. 
						// The created character group has to be added to the 
						// grid as a column.
												
						// Print the fields immediately					
						printFields( format.getFields(), a_rowOffSet );
						
						String gridId = getWidgetIdentifier( null );
						String gridCall = "XGrid " + gridId + " = WF.createXGrid" + "(d0, " + "null" + ",\"grid1\")";
						println(gridCall + ";");
						println( gridId + ".addColumn(" + 
										m_currentCharacterGroup + ");");
						println( groupIdentifier + ".addItem(" + gridId + ","+ groupNumber + ",0,1,1);"); 
						groupNumber++;
					}
					else
					{
						String gridId = getWidgetIdentifier( null );
						String gridCall = "XGrid " + gridId + " = WF.createXGrid" + "(d0, " + "null" + ",\"grid1\")";
						println(gridCall + ";");					
							printColumns( format.getFields(), gridId );
							println( groupIdentifier + ".addItem(" + gridId + ","+ groupNumber + ",0,1,1);"); 
							groupNumber++;
					}
					String dataSourceId = "d0";
					// Emitted once per grid format after that grid's widgets, using the same
					// "grid1" name that every generated grid is created with.
					println( dataSourceId + ".initializeDataSourceRowListener(\"grid1\");");	       
				}
				else
				{
					// Print Character Group here
					a_rowOffSet = 0;
	
					// The character group is added to the outer group before its own fields are
					// generated.
					println( groupIdentifier + ".addItem(" + m_currentCharacterGroup + ","+ groupNumber + ",0,1,1);"); 
					groupNumber++;
					printFields( format.getFields(), 0 );
				}
			}
			catch (NullPointerException e)
			{
				throw e;
			}
			
		}
		
	}

	
	/**
	 * Each child carrying a "Value" attribute becomes one createFunction call; children without
	 * attributes, such as text nodes, are skipped. The child's text is split on "=", so "F3=Exit"
	 * gives key "F3" and text "Exit", and anything after a second "=" is dropped. A missing Access
	 * attribute or missing text gives empty strings, and the arguments follow the order value,
	 * text, access, key.
	 */
	private void printFunctionKeys( Node a_functionKeys )
	{
		NodeList nodeList = a_functionKeys.getChildNodes();
		if( nodeList != null && nodeList.getLength() > 0)
		{
			for( int i = 0; i < nodeList.getLength(); i++ )
			{
				CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
				Node functionKeyNode = nodeList.item( i );
				if (  functionKeyNode.getAttributes() != null && functionKeyNode.getAttributes().getNamedItem("Value")  != null )
				{				
					String value = functionKeyNode.getAttributes().getNamedItem("Value").getNodeValue();
					String accesskey = "";
					if (  functionKeyNode.getAttributes().getNamedItem("Access")  != null )
					{				
						accesskey = functionKeyNode.getAttributes().getNamedItem("Access").getNodeValue();
					}
					String functionkey = "";
					String text = "";
					if  ( functionKeyNode.getFirstChild() != null && functionKeyNode.getFirstChild().getNodeValue() != null) 
					{
						String functionkey_text[] = functionKeyNode.getFirstChild().getNodeValue().split("=");
						if (functionkey_text.length > 0)
							functionkey = functionkey_text[0];
						if (functionkey_text.length > 1)
							text = functionkey_text[1];
					}
					commaSeparatedList.appendInDoubleQuotes(value);
					commaSeparatedList.appendInDoubleQuotes(text);
					commaSeparatedList.appendInDoubleQuotes(accesskey);
					commaSeparatedList.appendInDoubleQuotes(functionkey);
					
					println( "createFunction" + commaSeparatedList.getInBrackets() + ";" );
				}
			}
		}
	}
		
	
	/**
	 * Only UI type "F" (edit field) and "C" (label) produce output; null entries and other types
	 * are skipped, while a null UI type throws.
	 */
	protected void printFields( Vector fields, int a_rowOffSet )
	{
		// Edit fields and labels
		
		Enumeration i = fields.elements();
		while( i.hasMoreElements() ) 
		{
			try
			{
				Field field = (Field) i.nextElement();
				if( field != null )
				{
					if ( field.getUiType().equals( "F" ))
					{
						print( field, a_rowOffSet );
					}
					else if ( field.getUiType().equals( "C" ))
					{
						printLabel( field, a_rowOffSet );
					}
				}
			}
			catch (NullPointerException e)
			{
				throw e;
			}
		}

	}
	
	/**
	 * An id whose second "_" segment is "STDHDR", as in "A_STDHDR", makes the edit hidden. Field
	 * type 7 produces option commands instead of an edit.
	 */
	private void print( Field editField, int a_rowOffSet )
	{
		boolean hiddenField = false;
		
		String[] idArray = editField.getId().split("_");
		
		if(idArray.length > 1 && idArray[1].equals("STDHDR")) {
			hiddenField = true;
		}
		
		if(editField.getFieldType()==7) 
		{
			printOptionsList(editField);
		}
		else
		{
		
			try
			{
				int width = editField.getSize();
				int maxLength = editField.getLength();
				String type = "1";
				if ( editField.isBrowse() )
				{
					// The type is "3" for browse fields and "1" otherwise, and is emitted
					// unquoted.
					type = "3";
				}
				String dataSourceIdentifier = "d0";
				String columnName = editField.getId();
					String hasSmartLink = "";
				String id = getWidgetIdentifier(editField);
				String indicatorString = editField.getIndicatorString();

				String callPart = "XEdit " + id + " = WF.createXEdit";
				CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
				commaSeparatedList.append( width );
				commaSeparatedList.append( maxLength );
				commaSeparatedList.append( type );
				commaSeparatedList.append( dataSourceIdentifier );
				commaSeparatedList.appendInDoubleQuotes( columnName );
				commaSeparatedList.append( false );
				commaSeparatedList.append( "0" );
				commaSeparatedList.appendInDoubleQuotes( hasSmartLink );
				commaSeparatedList.append( null );
				commaSeparatedList.appendInDoubleQuotes( indicatorString );

				
				
				println( callPart + commaSeparatedList.getInBrackets() + ";"  );
				// The edit is placed at its row minus the offset, its column, height 1, and a
				// width taken from getLength (the XEdit itself got getSize). For example, row 7,
				// offset 5, column 10 and length 8 give row 2, column 10, 1, 8.
				println(m_currentCharacterGroup + ".addItem(" + id + ", " + (editField.getRow() - a_rowOffSet) + "," + editField.getColumn() + ", " + 1 + "," + editField.getLength()+ ");");
				
				if(editField.isHidden() || hiddenField) {

					println(id+".setVisible(false);");
				}
			}
			catch (NullPointerException e)
			{
				throw e;
			}
		}
	}
	
	/**
	 * Treats the first field decoration as an OptionsField. Each option with a non-blank value
	 * becomes a command shown as a tab button, with its own widget id and the option text as its
	 * caption. Values and texts are placed inside the generated string literals as they are.
	 */
	private void printOptionsList(Field editField) {
		OptionsField options = (OptionsField)editField.getFieldDecorations().get(0);
		Enumeration optionsEnum = options.getOptionItems().elements();	
		while (optionsEnum.hasMoreElements())
		{
			OptionsField.OptionItem listItem = (OptionsField.OptionItem)optionsEnum.nextElement();
			if (!listItem.getValue().trim().equals(""))
			{
				String id = getWidgetIdentifier(editField);
				println("Command " + id + "= d0.createCommand(\"" + listItem.getValue() + "\", new String[]{\"" + listItem.getText() + "\"});");
				println(id + ".setState(Command.ENABLED);");		
				println("getButtonContainer().showTabCommandButton(" + id + " ,false, false, \"\"" + ");");
	
			}
		}
			
	}
	
	private void printLabel( Field label, int a_rowOffSet )
	{
		// The label's width in addItem is the length of its text, and its row is shifted by the
		// same offset as the edits.
		String id = getWidgetIdentifier(label);
		
		String dataSourceIdentifier = "d0";
		
		String sourceId = "d0";
		CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
		commaSeparatedList.appendInDoubleQuotes( label.getLabel() );
		commaSeparatedList.append( dataSourceIdentifier );
		commaSeparatedList.append( false );
		if( sourceId != null && !sourceId.equals( "" ) )
		{
		}
		
		commaSeparatedList.append(null);
		String callPart = "XLabel " + id + " = WF.createXLabel";
		println( callPart + commaSeparatedList.getInBrackets() + ";"  );
		println(m_currentCharacterGroup + ".addItem(" + id + ", " + (label.getRow() - a_rowOffSet) + "," + label.getColumn() + ", " + 1 + "," + label.getLabel().length()+ ");");
		if(label.isHidden()) {
			println(id+".setVisible(false);");
		}
	}


	/**
	 * Only "F" fields become grid columns, so labels in a single-row grid produce no output.
	 */
	protected void printColumns( Vector fields, String a_gridId )
	{
		Enumeration i = fields.elements();
		while( i.hasMoreElements() ) 
		{
			try
			{
				Field field = (Field) i.nextElement();
				if( field != null && field.getUiType().equals( "F" ))
				{
					printColumn( field, a_gridId );					
				}
			}
			catch (NullPointerException e)
			{
				throw e;
			}
		}
	}	

	private void printColumn( Field editField, String a_gridId )
	{
		if(editField.getFieldType()==7)
		{
			printOptionsList(editField);
		}
		else
		{
			String colWidgetId = getWidgetIdentifier(null);

			int width = editField.getSize();
			// Widths above 4 shrink to 70% and are truncated: 10 becomes 7 and 5 becomes 3, while
			// 4 stays 4.
			if (width > 4)
				width = (int) (width * 0.7);
			CommaSeparatedList commaSeparatedList = new CommaSeparatedList();
			commaSeparatedList.appendInDoubleQuotes( editField.getLabel() );
			commaSeparatedList.appendInDoubleQuotes( editField.getId() );
			commaSeparatedList.append( null );
			commaSeparatedList.append( width );
			commaSeparatedList.append( width );
			commaSeparatedList.append( true );
			
			commaSeparatedList.append( false );
			String callPart = "XGrid.Column " + colWidgetId + " = " + a_gridId + ".addColumn";
			
			println( callPart + commaSeparatedList.getInBrackets() + ";"  );
			// A fresh list, so setTypeToEdit receives only its own arguments (1 and an empty
			// string).
			commaSeparatedList = new CommaSeparatedList();
			commaSeparatedList.append(1);
			commaSeparatedList.appendInDoubleQuotes("");
			println(colWidgetId + ".setTypeToEdit" + commaSeparatedList.getInBrackets() + ";"  );
		}
		
	}
	
	/**
	 * Walks every field of every format and emits one d0.addColumn per distinct non-null id. The
	 * first occurrence decides the type, and the Hashtable serves as a set of names already
	 * emitted. The extra indent level applies only to these lines.
	 */
	private void printDataSourceConstructionScripts( )
	{
		// Populate a Hash Table with Columns
		Hashtable colums = new Hashtable();
		Vector formats = m_form.getFormatGroups();
		startIndent();
		Enumeration i = formats.elements();
		while( i.hasMoreElements() ) 
		{
			FormatGroup format = (FormatGroup) i.nextElement();
			Vector fields = format.getFields();			
			Enumeration fieldEnum = fields.elements();
			while( fieldEnum.hasMoreElements() ) 
			{
				Field field = (Field) fieldEnum.nextElement();
				String colName = field.getId();
				if ( colName != null && !colums.containsKey( colName ) )
				{
					String colType = field.getTypeAsString();
					String colCase = "";
					boolean colIsBrowsable = false;
					boolean colIsMandatory = false;
					
					// Built from several print calls so that the whole call stays on one line;
					// only the first piece is indented.
					print( "d0.addColumn(\"" + colName + "\",\"" +colType + "\"" );
					print( "," + colIsBrowsable );
					print( "," +colIsMandatory);
					println( ",\"" + colCase + "\", \"" + "" + "\");" );
					colums.put( colName, colName );
				}
			}
		}
		endIndent();
	}	

	/**
	 * Set by writeForm and read by the header, constructor and data-source methods.
	 */
	private FormDefinition m_form;


	private PrintWriter m_printWriter;
	private int m_currentIndentLevel;
	/**
	 * True when the next output starts a new line; printIndentation only indents in that case.
	 */
	private boolean m_atBeginningOfLine;
	private boolean m_useIndentation = true;
	private boolean m_javaScriptCommentMode;
}
