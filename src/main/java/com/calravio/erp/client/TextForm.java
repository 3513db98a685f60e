package com.calravio.erp.client;

import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.CommandSet;
import com.calravio.webtop.client.FormCommand;
import com.calravio.webtop.client.Framework;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

/**
 * A form comprising a text document with action commands that can be mapped to buttons and menu items.
 */
public class TextForm extends ERPForm
{
	private JTextPane m_textWidget; // Text pane
	private TextHandler m_handler; // The session handler

	/**
	 * Construct a text form
	 * @param p_backend The backend.
	 * @param p_fourGLBackendName The name of the backend
	 * @param p_session The Session object from which the text is built
	 * @param p_width The width of the form
	 */
	public TextForm(Backend p_backend, String p_fourGLBackendName, Session p_session, int p_width) {

		// The form code is fixed to "txtcode"; the handler returned by getFourGLSessionHandler is
		// assumed to be a TextHandler, so the cast below depends on createFourGLSessionHandler.
		super(p_backend, "txtcode", p_session);

		// No splitbuttons on this form
		setButtonContainer(null);

		m_textWidget = new JTextPane();

		// Get the session handler
		Session sess = p_session;
		m_handler = (TextHandler)getFourGLSessionHandler();

		// Set the datasource for this form
		DataSource dataSource = createDataSource();
		// The data source must be set before buildInitialForm, because buildCommands creates its
		// commands through getDataSource().
		m_handler.setDataSource(dataSource);

		// Set title
		if (sess.hasTextTitle()) {
			setTitle(sess.getTextTitle());
		} else {
			setTitle(getFramework().getResource("TEXTEDITOR.text"));
		}
		// Must run before the editor state, columns and rows are read below, since
		// buildInitialForm is what sets them from the session text element.
		m_handler.buildInitialForm(sess);

		int state = m_handler.getEditorState();

		// 3 is read-only, 1 is editable
		if (state == 3) {
			m_textWidget.setEditable(false);
			m_textWidget.setFocusable(true);
		} else {
			if (state == 1) {
				m_textWidget.setEnabled(true);
				m_textWidget.setFocusable(true);
			} else {
				m_textWidget.setEnabled(false);
				m_textWidget.setFocusable(false);
			}
		}

		int col = m_handler.getTextCols();
		int row = m_handler.getTextRows();

		LinkStyledDocument doc = new LinkStyledDocument(getFramework(),m_textWidget ) {
			public void insertString(int offset, String newStr, AttributeSet aSet) throws BadLocationException {
				// The null check only guards the quote replacement; toCharArray below still needs
				// a non-null string.
				if (newStr != null) {
					// Replace typographic quotes with plain ASCII quotes
					newStr = newStr.replace('\u2018', '\'').replace('\u2019', '\'').replace('\u201C', '\"').replace('\u201D', '\"');
				}
				char[] chars = newStr.toCharArray();
				for (int i = 0; i < chars.length; i++){
					char ch = chars[i];
					// Private use area characters and control characters other than tab, newline
					// and carriage return are shown as '*', so pasted or server text never inserts
					// them.
					if ((ch >= '\uE000' && ch <= '\uF8FF') // private use area characters
							|| ch < ' ' && ch != '\t' && ch != '\n' && ch != '\r') {
						chars[i] = '*';
					} else if (ch == '\u2010') { // hyphen
						chars[i] = '-';
					}
				}
				newStr = new String(chars);
				super.insertString(offset, newStr, aSet);
			}
		};
		m_textWidget.setDocument(doc);

		// Set font
		String fontName = Framework.getDefaultFixedFont();
		Font currentFont = Framework.getFont(fontName);

		// Set tab stops
		FontMetrics m = m_textWidget.getFontMetrics(currentFont);
		// Tab stops and width are based on the width of 'a' in the fixed font; with a width of 7,
		// tabs fall every 56 pixels and 80 columns give a 560 pixel pane.
		int charWidth = m.charWidth('a');
		int tabWidth = charWidth * 8;
		// Only 50 stops are defined, so tabs past 50 times the tab width have no stop of their
		// own.
		TabStop[] tabs = new TabStop[50];
		for (int i = 0; i < tabs.length; i++) {
			tabs[i] = new TabStop((i + 1) * tabWidth);
		}
		TabSet tabSet = new TabSet(tabs);

		SimpleAttributeSet sas = new SimpleAttributeSet();
		StyleConstants.setTabSet(sas, tabSet);
		final int maxCharacterLength = 1000;
		// The paragraph attributes cover col * 1000 characters, for example 80,000 with 80
		// columns; text beyond that range is not restyled by this call.
		int maxCharacters = col * maxCharacterLength;
		StyleConstants.setFontFamily(sas, currentFont.getFamily());
		StyleConstants.setFontSize(sas, currentFont.getSize());
		m_textWidget.getStyledDocument().setParagraphAttributes(0, maxCharacters, sas, true);

		// Set sizes
		m_textWidget.setPreferredSize(new Dimension(col * charWidth, row * 17));

		// Set border
		m_textWidget.setBorder(new EmptyBorder(3, 3, 3, 3));

		// Add a scrollpane that contains the textpane
		JScrollPane jsp = new JScrollPane(m_textWidget,ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		// Add a small margin to the preferred size
		Dimension prefSize = jsp.getPreferredSize();
		jsp.setPreferredSize(new Dimension(prefSize.width + 6, prefSize.height + 6));

		// The text sits at the west edge at its preferred size; the empty, darker center panel
		// fills any extra width.
		add(jsp, BorderLayout.WEST);

		JPanel space = new JPanel();
		space.setPreferredSize(new Dimension(0, 0));
		space.setBackground(space.getBackground().darker());
		add(space, BorderLayout.CENTER);

		ERPFormParser.parseXmlMenu(p_session.getErpFormElement(), this);
	}

	public void initialize() {
		super.initialize();

		// Customization is not supported on TEXT form
		setEnableCustomize(false);
		setShowCustomizedIcon(false);

	}

	/**
	 * Always creates a TextHandler, whatever the boolean argument; the constructor casts the
	 * handler to this type.
	 */
	protected FourGLSessionHandler createFourGLSessionHandler(ERPForm p_form, String p_fourGLBackendName, String p_pid, boolean p_sendFocusChanges) {
		return new TextHandler(this, p_fourGLBackendName, p_pid);
	}

	public boolean getShowStacked() {
		return true;
	}

	public boolean getShowStackedModal() {
		// Callable only after the constructor has set m_handler.
		return m_handler.isModal();
	}

	/**
	 * @see com.calravio.webtop.client.AbstractForm#getMenu()
	 */
	public FormCommand[] getMenu() {
		// Use dynamically updated top level menus
		return m_handler.getMenu();
	}

	public FormCommand[] getToolBar() {
		return getClassicUIToolBar();
	}

	/**
	 * Commands the data source does not know are left out, but the separator is always added, so
	 * the array can begin with it.
	 */
	private FormCommand[] getClassicUIToolBar()
	{
		Vector v = new Vector();

		DataSource dataSource = m_handler.getDataSource();
		addCommandItemIfSucces(v, dataSource, "txt.saveexit", "webtop/client/icons/actions/end_program.png");
		addCommandItemIfSucces(v, dataSource, "txt.save", "webtop/client/icons/actions/update_db.png");
		addCommandItemIfSucces(v, dataSource, "txt.print", "webtop/client/icons/actions/print_data.png");

		v.add(s_separatorCommand);
		addCommandItemIfSucces(v, dataSource, "txt.help", "erp/client/icons/baan_help16.png");

		FormCommand[] commands = (FormCommand[])v.toArray(new FormCommand[v.size()]);
		return commands;
	}

	/**
     * Return the CommandSet for a split button for the Common UI Style.
     * If the command is not recognized, null is returned. However the command set itself can be empty.
     * @param commandId the id of the command for which a command set should be created 
     * @return a CommandSet, if the command was recognized and creation was a success, else null. 
     */
	CommandSet getSplitButtonCommandSets(String commandId)
	{
		CommandSet commandSet = new CommandSet();
		DataSource dataSource = m_handler.getDataSource(); 
		
		// Only "file.save" is recognised. The default is txt.save, and the save/save-exit pair is
		// added only when txt.saveexit also exists; otherwise the set has a default but no list.
		if("file.save".equals(commandId))
		{
			Command cmdSave = dataSource.getCommand("txt.save");
			if(cmdSave != null)
			{
				commandSet.setDefaultCommand(new FormCommand(cmdSave));
				Command cmdSaveExit = dataSource.getCommand("txt.saveexit");
				if(cmdSaveExit != null)
				{
					FormCommand[] array = {new FormCommand(cmdSave), new FormCommand(cmdSaveExit)};
					commandSet.addCommands(array);	
				}
				return commandSet;
			}
		}
		
		return null;
	}
	
	/**
	 * Return the command that should be displayed at the extreme right end of the
	 * "site navigation bar" (if Common UI is active). This command is always the help command.
	 * @return The help command.
	 */
	public FormCommand[] getRightmostMenuForCommonUI()
	{
		DataSource dataSource = m_handler.getDataSource();
		Command cmdHelp = dataSource.getCommand("txt.help");
		if (cmdHelp != null)
		{
			// Changes the shared help command's image, so the classic toolbar's image-if-missing
			// rule will no longer fill in its icon.
			cmdHelp.setImage("x");
		    FormCommand[] array = {new FormCommand(cmdHelp)};
		    return array;
		}
		
		return null;
	}
	
	protected JTextPane getTextPane() {
		return m_textWidget;
	}

	public int getTextPosition() {
		return m_textWidget.getCaretPosition();
	}

	public void setTextPosition(int p_pos) {
		m_textWidget.setCaretPosition(p_pos);
	}

	public int getTextLength() {
		// The length comes from getText, the same string that getTextValue(int, int) cuts, so
		// positions from both agree.
		return m_textWidget.getText().length();
	}

	/**
	 * Returns the contents of the text document as a string.
	 * @return The value of the text document
	 */
	public String getTextValue() {
		return filterTabs(m_textWidget.getText());
	}

	/**
	 * Returns a part of the contents of the text document as a string.
	 * @return The value of the text document between the given positions
	 */
	public String getTextValue(int p_start, int p_end) {
		// Throws StringIndexOutOfBoundsException unless 0 <= p_start <= p_end <= text length.
		return m_textWidget.getText().substring(p_start, p_end);
	}

	/**
	 * Sets the contents of the text document as a string.
	 */
	public void setTextValue(String p_value) {

		m_textWidget.setText(filterTabs(p_value));

	}

	/**
	 * Return the selected word or expression.
	 * @return String of the selected word or expression, or null if nothing is selected.
	 */
	protected String getSelectedWord() {
		String currentWord = m_textWidget.getSelectedText();
		return currentWord;
	}

	public boolean getEnableClose() {
		return true;
	}

	/**
	 * Returns the value unchanged.
	 */
	private String filterTabs(String value) {
		return value;
	}

	/**
	 * Add one command item to a vector of items for one split button (Common UI or Classic)
	 * @param v vector of user actions to add the commands
	 * @param p_dataSource collection of commands to the application
	 * @param p_id id of the command to be identified when firing new requests
	 * @param p_image image url pointing to a relative resource or a resource relative to module path
	 * @return formCommand object
	 */
	private FormCommand addCommandItemIfSucces(Vector v, DataSource p_dataSource, String p_id, String p_image)
	{
		FormCommand fc = null;
		Command cmd = null;
		try
		{
			cmd = p_dataSource.getCommand(p_id);
			if(cmd != null)
			{
				// A command's own image takes precedence; p_image is only a fallback when none is
				// set.
				if(cmd.getImage() == null && p_image != null  && !"".equals(p_image))
					cmd.setImage(p_image);
				fc = new FormCommand(cmd);
				v.add(fc);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return fc;
	}
}
