/*
 * Text-entry widget built on a pooled text field, with optional browse, calendar and smart-link
 * buttons chosen by the type code passed to the constructor. User edits go from the document
 * listener methods to updateDatasourceWithValue and the widget listener. Datasource values come
 * back through datasourceValueChanged, which sets m_ignoreTextFieldChanges so its own setText is
 * not sent back. On BROWSE fields with autocomplete enabled, focus starts a timer whose tick polls
 * the text, asks the widget listener for matches and fills one popup window shared by all
 * instances. Date fields step their day, month or year with the arrow keys, using the pattern of
 * the static s_dateFormat.
 */
package com.calravio.webtop.client.widgets;

import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.ICustomizeHandler;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.TimerThread;
import com.calravio.webtop.client.dialogs.CalendarDialog;
import com.calravio.webtop.client.dialogs.ICalendarListener;
import com.calravio.webtop.client.trusted.SystemUtil;
import com.calravio.webtop.client.utils.HyperlinkValidator;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.PlainDocument;

/**
 * XEdit
 * The XEdit widget can be of the following types
 * EDIT		- Simple Edit box
 * BROWSE	- Edit Box with a browse button on the right
 * SHOW		- Same as EDIT, except that the box is displayonly
 * DATE		- Edit Box with a calendar button on the right
 * BROWSE_DATE - Edit Box with a calendar button on the right and a browse button
 * 
 * It also allows defining the length of the entry
 * 
 * Other features:
 * <ul>
 * <li>All logic related to the buttons is handled here. Buttons can be shown / hidden directly</li>
 * </ul>
 */
public class XEdit extends XWidget implements ICalendarListener, DocumentListener, TimerThread.TimerListener, AncestorListener
{
	/**
	 * Type codes for the constructor. setType treats DATE, BROWSE_DATE, SHOW_DATE and
	 * SHOW_DATE_UTC as dates, and the constructor treats SHOW, SHOW_DATE and SHOW_DATE_UTC as
	 * display only.
	 */
	public static final int EDIT 				= 1;
	public static final int SHOW 				= 2;
	public static final int BROWSE 				= 3;
	public static final int DATE 				= 4;
	public static final int PASSWORD 			= 5;
	public static final int BROWSE_DATE 		= 6;
	public static final int SHOW_DATE 			= 7;
	public static final int SHOW_DATE_UTC 		= 8;
	public static final int NUMERIC_EDIT 		= 9;
	
	private static final int RIGHT_IMAGE_WIDTH = 20;

	/**
	 * Shared by every instance. It is set through setDateFormat and reassigned each time a
	 * calendar opens, and setDate and the date arrow keys format and parse with it, so it must be
	 * set before those run.
	 */
	public static	SimpleDateFormat s_dateFormat = null;

	/**
	 * One popup for the whole client. Each time a list is shown, its content pane is emptied and
	 * filled with the current field's list, so the most recent caller owns it.
	 */
	private static JWindow s_autoCompleteWindow = null;
	/**
	 * Level picked in getAutoCompleteTimeOut; it multiplies s_autoCompleteInterval1.
	 */
	private static int s_autoCompleteTimeOut = 1;
	private static boolean s_autoCompleteSupported = false;
	private static int s_autoCompleteInterval1 = 10;
	/**
	 * Base length limit for typed text. Numeric fields may get one extra character for a leading
	 * minus sign in keyPressed.
	 */
	private int m_maxlength;
	private int m_displaylength = -1;
	private int m_type;
	private String m_smartLinkRefFields;	
	private boolean m_hasSmartLink;
	private String m_fieldAlignment;
	//FIXME split XEdit as per ShowDate instead 
	private boolean m_isDate = false;
	private JButton m_browseButton;
	private boolean m_browseButtonVisible = true;
	private boolean m_browseButtonDisabled = false;
	protected JButton m_calendarButton;
	private boolean m_calendarButtonVisible = true;
	private JButton m_smartlinkButton ;
	private Color m_originalForegroundColor = null;
	private Color m_oldForeground = null;
	/**
	 * True while datasourceValueChanged writes into the field, so the document events it causes do
	 * not push the same value back to the datasource.
	 */
	private boolean m_ignoreTextFieldChanges = false;
	/**
	 * When true, a date picked in the calendar is sent to the datasource at once by setDate
	 * instead of waiting for document events.
	 */
	private boolean m_triggerChangeAfterCalendar = false;
	/**
	 * Last text seen by tick; a difference means the user typed since the previous tick.
	 */
	private String m_lastAutoCompleteValue = new String("");
	private DefaultComboBoxModel<AutoCompleteItem> m_autoCompleteModel = null;
	private JList<AutoCompleteItem> m_autoCompleteList = null;
	private TimerThread m_autoCompletetimer = null;
	/**
	 * Whether the server reported more matches than it sent. While true, narrowing the text asks
	 * the server again instead of filtering the current list locally.
	 */
	private boolean m_AutoCompleteHasMore = false;
	/**
	 * When true, the last entry of m_autoCompleteModel is the "more" item, which opens the browse
	 * action instead of choosing a code.
	 */
	private boolean m_AutoCompleteShowMore = false;
	/**
	 * Tracks whether this instance last showed or hid the shared popup.
	 */
	private boolean m_AutoCompleteVisble = false;
	/**
	 * Text the current list was built or filtered for. tick filters locally only while the typed
	 * text still starts with it.
	 */
	private String m_lastAutoCompleteListValue = new String("");
	/**
	 * Set only for BROWSE fields, from the global flag as it stood when the constructor ran.
	 */
	private boolean m_hasAutoComplete = false;
	//In order to allow the hyperlink functionality, the following listeners are put in place
	private MouseListener		m_mouseListener = null;
	private MouseMotionListener 	m_mouseMotionListener = null;
	/**
	 * Whether the hyperlink mouse listeners are attached, so they are added and removed once per
	 * switch into or out of hyperlink mode.
	 */
	private boolean				m_mouseListenersActive=false;
	
	/**
	 * Set when a button is clicked while the field lacks focus. focusAccepted then runs the
	 * deferred browse or calendar, and focusRejected drops it.
	 */
	private boolean m_pendingBrowse = false;
	private boolean m_pendingCalendar = false;
	
	/**
	 * Borders shared by all calendar buttons. The rounded edge faces away from the text field:
	 * right for left-to-right layouts, left in bidi mode. The inner empty border adds 1 and 2
	 * pixels of side padding.
	 */
	private static final Border s_left2RightIconBorder = 
	     BorderFactory.createCompoundBorder(
	         new Left2RightIconBorder(),
	         BorderFactory.createEmptyBorder(0, 1, 0, 2)
	     );
	private static final Border s_right2LeftIconBorder = 
	     BorderFactory.createCompoundBorder(
	         new Right2LeftIconBorder(),
	         BorderFactory.createEmptyBorder(0, 2, 0, 1)
	     );
	
	/**
	 * IconBorder
	 */
	private abstract static class IconBorder extends AbstractBorder
	{
		private static final long serialVersionUID = 1L;
		
		/**
		 * SQUARE_SIZE is the diameter of the corner arcs, and OFFSET is where the straight edges
		 * stop so they meet the arcs.
		 */
		static final int SQUARE_SIZE = 6;
		static final int OFFSET = 3;

		/**
		 * Computes inclusive edge coordinates, so right is x + width - 1, and paints in the
		 * look-and-feel light color, or in a fixed color when the look and feel has none.
		 */
		public void paintBorder(Component a_c, Graphics a_graphics, int a_x, int a_y, int a_width, int a_height) 
		{
			int LEFT	= a_x;
			int RIGHT	= a_x + a_width - 1;
			int TOP		= a_y;
			int BOTTOM	= a_y + a_height - 1;
			
			Color color = XWidget.getDefaultLAFColor("TextField.light");
			if(color==null)
				color = new Color(12632256);
			
			a_graphics.setColor(color);
			paintIt(a_graphics, LEFT, TOP, RIGHT, BOTTOM);
		}

		abstract void paintIt(Graphics a_graphics, int a_left, int a_top, int a_right, int a_bottom);
	}
	
	/**
	 * Right2LeftIconBorder
	 */
	private static class Right2LeftIconBorder extends IconBorder
	{
		private Right2LeftIconBorder()
		{
			super();
		}
		
		/**
		 * Draws the top, left and bottom edges with rounded corners on the left. The right side is
		 * left open where the button joins the text field. The arcs start at 90 and 180 degrees
		 * and each sweeps a quarter circle.
		 */
		void paintIt(Graphics a_graphics, int a_left, int a_top, int a_right, int a_bottom)
		{
			a_graphics.drawLine(	a_left+OFFSET,			a_top,						a_right,			a_top);
			a_graphics.drawArc(		a_left,					a_top,						SQUARE_SIZE,	SQUARE_SIZE, 90, 90);
			a_graphics.drawLine(	a_left,					a_top+OFFSET,				a_left,				a_bottom-OFFSET);
			a_graphics.drawArc(		a_left,					a_bottom-SQUARE_SIZE,		SQUARE_SIZE,	SQUARE_SIZE, 180, 90);
			a_graphics.drawLine(	a_left+OFFSET,			a_bottom,					a_right, 			a_bottom);
		}
	}

	/**
	 * Left2RightIconBorder
	 */
	private static class Left2RightIconBorder extends IconBorder
	{
		private Left2RightIconBorder()
		{
			super();
		}

		/**
		 * Mirror of the right-to-left border: rounded corners on the right and an open left side.
		 */
		void paintIt(Graphics a_graphics, int a_left, int a_top, int a_right, int a_bottom)
		{
			a_graphics.drawLine(	a_left,					a_top,						a_right-OFFSET,		a_top);
			a_graphics.drawArc(		a_right-SQUARE_SIZE,	a_top, 						SQUARE_SIZE, 		SQUARE_SIZE, 0, 90);
			a_graphics.drawLine(	a_right,				a_top+OFFSET,				a_right,			a_bottom-OFFSET);
			a_graphics.drawArc(		a_right-SQUARE_SIZE,	a_bottom-SQUARE_SIZE,		SQUARE_SIZE, 		SQUARE_SIZE, -90, 90);
			a_graphics.drawLine(	a_left,					a_bottom,					a_right-OFFSET, 	a_bottom);
		}
	}

	/**
	 * Code and description pair for one popup entry. toString supplies the text the JList shows,
	 * for example code "A1" with description "Alpha" shows as "A1 (Alpha)", and a code with an
	 * empty description shows alone.
	 */
	private class AutoCompleteItem {

		private String m_code;
    	private String m_desc;
    	
    	private AutoCompleteItem(String code,String desc){
    		m_code = code;
        	m_desc = desc;
    	}
		
		private String getCode(){
			return m_code;
		}
		
		private String getDescription(){
			return m_desc;
		}
		
		public String toString()
		{
			return m_code + (m_desc!=null && m_desc.length()>0? " ("+m_desc+")":"");
		}
	}

	/**
	 * Only XEdits constructed afterwards are affected, because the constructor copies the flag
	 * into m_hasAutoComplete.
	 */
	public static void setAutoCompleteSupported(boolean supported,int interval1)
	{
		s_autoCompleteSupported = supported;
		s_autoCompleteInterval1 = interval1;
	}
	
	public static boolean getAutoCompleteSupported()
	{
		return s_autoCompleteSupported;
	}
	
	/**
	 * Maps the level to a timer interval. With an interval of 10, level 1 gives 10, level 2 gives
	 * 40, level 3 gives 60, level 4 gives 100 and any other level gives 200.
	 */
	private static int getAutoCompleteTimeOut()
	{
		int ret;
		switch(s_autoCompleteTimeOut)
		{
		case 1:
			ret = s_autoCompleteInterval1;
			break;
		case 2:
			ret = s_autoCompleteInterval1 * 4;
			break;
		case 3:
			ret = s_autoCompleteInterval1 * 6;
			break;
		case 4:
			ret = s_autoCompleteInterval1 * 10;
			break;
		default:
			ret = s_autoCompleteInterval1 * 20;
		}
		return ret;
	}
	
	/**
	 * XEdit
	 * @param a_fw
	 * @param a_size
	 * @param a_maxlength
	 * @param a_type
	 * @param a_fieldName
	 * @param a_smartLinkRefFields
	 * @param a_fieldAlignment
	 */
	public XEdit(Framework a_fw, int a_size, int a_maxlength, int a_type, String a_fieldName, String a_smartLinkRefFields, String a_fieldAlignment)
	{
		// Same as the full constructor with a_showAsLabel false.
		this(a_fw,a_size,a_maxlength,a_type,a_fieldName,a_smartLinkRefFields,a_fieldAlignment,false);
	}
	
	/**
	 * Most of the complicated button related logic is handled here
	 *
	 */
	public XEdit(Framework a_fw, int a_size, int a_maxlength, int a_type, String a_fieldName, String a_smartLinkRefFields, String a_fieldAlignment, boolean a_showAsLabel)
	{
		// The display-only flag is computed from a_type because m_type is not set yet when the
		// parent constructor runs.
		super(a_fw, a_fieldName, getTextField(a_size), (a_type== XEdit.SHOW || XEdit.SHOW_DATE == a_type || XEdit.SHOW_DATE_UTC == a_type), a_showAsLabel);
		
		setXWidgetSize(a_size);

		// The cast assumes the pooled field is an UnderlinedTextField.
		if(a_type==XEdit.PASSWORD)
			((UnderlinedTextField)m_mainComponent).makePassword();
		
		// Must run before the document setup below, since m_isDate decides whether a
		// length-limiting document is installed.
		setType(a_type);

		setOpaque(false);

		// Editable fields listen to their document so every edit reaches the datasource, and to
		// keys so keyPressed runs. Date fields keep the pooled document and get no length limit.
		if (!m_displayOnly)
		{
			if(!m_isDate) ((JTextField)m_mainComponent).setDocument(new JTextFieldLimit(a_maxlength));
			((JTextField)m_mainComponent).getDocument().addDocumentListener(this);
			((JTextField)m_mainComponent).addKeyListener(this);
		}
		else
		{
			if(!m_isDate) 
				((JTextField)m_mainComponent).setDocument(new JTextFieldLimit(a_maxlength));
		}
		
		if (m_type == XEdit.SHOW){
			setOpaque(false);
		}
		
		m_maxlength 			= a_maxlength;
		// The visible width comes from a_size, not from the maximum length.
		setDisplaylength(a_size);
		m_fieldAlignment 		= a_fieldAlignment;

		// With a size of zero or less no buttons are created, which is why later button code
		// checks for null.
		if(a_size>0)
		{	
			switch(m_type)
			{
			case BROWSE:
				createBrowseButton();
				addBrowseKeyMapping();
				// Autocomplete exists only on BROWSE fields. HasMore starts true so the first
				// typed text goes to the server instead of filtering an empty list.
				m_hasAutoComplete = getAutoCompleteSupported();
				m_AutoCompleteHasMore = m_hasAutoComplete;
				break;
				
			case DATE:
				createCalendarButton();
				addBrowseKeyMapping();
				break;
			
			case BROWSE_DATE:
				createBrowseButton();
				addBrowseKeyMapping();
				createCalendarButton();
				addBrowseKeyMapping();	
				break;
			}
		}
		
		m_smartLinkRefFields = a_smartLinkRefFields;
		// A smart link exists only when reference fields are given and not empty.
		m_hasSmartLink = a_smartLinkRefFields!=null && !a_smartLinkRefFields.equals("");
		
		// only create smartlink button if there is enough room
		if(m_hasSmartLink && a_size>0)	createSmartLinkButton();

		// handle field alignment
		if ("right".equals(m_fieldAlignment)) {
			((JTextField) m_mainComponent).setHorizontalAlignment(JTextField.TRAILING);
			// In bidi mode the widget is forced left to right, so trailing alignment places the
			// text on the right.
			if (getFramework().isInBidiMode()) {applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);}
		}
	}
	
	/**
	 * Fields wider than 10 characters are requested from the pool with their size; smaller ones
	 * use the default pooled field.
	 */
	private static JTextField getTextField(int size)
	{
		JTextField result = null;
		if(size > 10) 
			result = JComponentPool.getInstance().getTextField(size);
		else
			result = JComponentPool.getInstance().getTextField();
		return result;
	}
	
	/**
	 * To ensure a neat alignment in the grid control (for scroll bar etc), we are setting the
	 * width of the preferred size here.
	 */
	public Dimension getPreferredSize()
	{
		// Outside a grid, the text field width is scaled before button room is added: over 100 px
		// becomes 80%, size 1 becomes 150%, size 2 becomes 110%, and 20 px is added per browse or
		// calendar button. Example: 200 px with a browse button gives 160 + 20 = 180.
		if (isInGrid()) {return super.getPreferredSize();}
		
		Dimension d = new Dimension(m_mainComponent.getPreferredSize().width, m_mainComponent.getPreferredSize().height);
		
		if (d.width>100) {
			d.width = (int)(.80*d.width);  //shave off some of the width.
		}else if(m_size==1){
			d.width = (int)(1.5*d.width); 
		}else if(m_size==2){
			d.width = (int)(1.1*d.width); 
		}
		
		//Add button widths if we have them.
		if (m_browseButton!=null){
			d.width = d.width + 20;
		}
		if (m_calendarButton!=null){
			d.width = d.width + 20;
		}
		
		return d;
	}


	/**
	 * Sets the datasource; in bidi mode right aligned float columns are shown
	 * right to left, and browse fields in autocomplete mode get the
	 * autocomplete icon.
	 */
	public void setDataSource(AbstractDatasource a_ds, int a_rowNumber)
	{
		// The parent stores the datasource first, and the column lookups below read from it.
		super.setDataSource(a_ds, a_rowNumber);

		if (getFramework().isInBidiMode() && m_fieldName!=null)
		{
			if (!a_ds.getColumn(m_fieldName).getType().equalsIgnoreCase("string_mb"))
			{
			}
		}

		// handle field alignment
		if (getFramework().isInBidiMode() && m_fieldName!=null &&
			a_ds.getColumn(m_fieldName).getType().equalsIgnoreCase("float") && 
			"right".equals(m_fieldAlignment)) {
			((JTextField) m_mainComponent).setHorizontalAlignment(JTextField.LEADING);
			// Right-aligned float columns in bidi mode switch to leading alignment under
			// right-to-left orientation, replacing the left-to-right setting made in the
			// constructor.
			applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
		
		// if the edit is in autocomplete mode
		if (m_type == BROWSE && m_widgetListener!=null && m_widgetListener instanceof AbstractDatasource.Field)
		{
			
			// Appearance 4 on the bound field marks autocomplete mode and gets the autocomplete
			// icon.
			AbstractDatasource.Field f = (AbstractDatasource.Field)m_widgetListener;
			if (f.getAppearance() == 4)
			{
				setAutoCompleteBrowseIcon();
			}
		}		
	}
	
	/**
	 * Does nothing when no browse button was created.
	 */
	private void setAutoCompleteBrowseIcon()
	{
		if (m_browseButton!=null)
		{
			m_browseButton.setIcon(ResourceFactory.makeIcon("webtop/client/icons/auto.gif"));
			m_browseButton.setRolloverIcon(ResourceFactory.makeIcon("webtop/client/icons/auto_mo.gif"));
			if (m_browseButton instanceof ImageButton) {
				((ImageButton)m_browseButton).setType(ImageButton.Type.AUTOCOMPLETE);
			}
		}
	}

	public void setTriggerChangeAfterCalendar(boolean trigger)
	{
		m_triggerChangeAfterCalendar = trigger;
	}
	
	/**
	 * Sets the display length and resizes the text field to fit it.
	 */
	public void setDisplaylength(int displaylength)
	{
		m_displaylength = displaylength;
		// Width comes from the character count at the framework's pixels per character; the
		// current preferred height is kept.
		int width = XWidget.getPreferredSize(displaylength, Framework.PIXELS_PER_CHAR, isInGrid());
		int height = m_mainComponent.getPreferredSize().height;
		// Under the tree lock: off the event thread, the field's revalidate() runs invalidate() on
		// that thread, which would otherwise drop the size while it is being set.
		synchronized (m_mainComponent.getTreeLock())
		{
			m_mainComponent.setPreferredSize(new Dimension(width, height));
		}
	}
	
	public int getDisplaylength()
	{
		return m_displaylength;
	}

	/**
	 * Override the parent customize class
	 */
	public void customize(boolean a_depOnParent, ICustomizeHandler a_handler, boolean a_initialHidden)
	{
		// After the parent's customization, display-only types that are hideable get the
		// look-and-feel text field border. Date and browse buttons lose their rollover icon and
		// get the default cursor; this uses buttons made by the constructor.
		super.customize(a_depOnParent, a_handler, a_initialHidden);
		
		/*
		 * SHOW with no border, means a light border
		 */
		if(this.isHideable() && (m_type == SHOW || m_type == SHOW_DATE ||m_type == SHOW_DATE_UTC))
		{
			m_mainComponent.setBorder(UIManager.getBorder("TextField.border"));
		}
		
		/*
		 * Certain buttons should not be shown as rollover
		 */
		if (this.m_type == DATE)
		{
			m_calendarButton.setRolloverIcon(null);

			/*
			 * The hand cursor should also be disabled in customization
			 */
			Cursor handCursor = new Cursor(Cursor.DEFAULT_CURSOR);
			m_calendarButton.setCursor(handCursor);
		}
		else if(this.m_type == BROWSE || this.m_type == BROWSE_DATE)
		{
			m_browseButton.setRolloverIcon(null);

			/*
			 * The hand cursor should also be disabled in customization
			 */
			Cursor handCursor = new Cursor(Cursor.DEFAULT_CURSOR);
			m_browseButton.setCursor(handCursor);
		}
	}
	
	/**
	 * Clone the widget
	 */
	public XWidget cloneWidget()
	{
		// Built again from the constructor arguments only, so the current text, listener and
		// button visibility are not carried over.
		return new XEdit(getFramework(), getXWidgetSize(), m_maxlength, m_type, m_fieldName, m_smartLinkRefFields, m_fieldAlignment, showAsLabel());
	}

	/**
	 * To notify that the contents of the text area has changed, we override
	 * the document changed method.
	 */
	public void changedUpdate(DocumentEvent e)
	{
		// Each document change sends the full text to the datasource, with cacheChange true,
		// unless the change comes from datasourceValueChanged.
		if(!m_ignoreTextFieldChanges) updateDatasourceWithValue(true);
	}

	/**
	 * To notify that the contents of the text area has changed, we override
	 * the document changed method.
	 */
	public void insertUpdate(DocumentEvent ev)
	{
		if(!m_ignoreTextFieldChanges) updateDatasourceWithValue(true);
	}

	/**
	 * To notify that the contents of the text area has changed, we override
	 * the document changed method.
	 */
	public void removeUpdate(DocumentEvent e)
	{
		if(!m_ignoreTextFieldChanges) updateDatasourceWithValue(true);
	}

	/**
	 * Select the contents of the text field.
	 *
	 */
	public void focusGained(FocusEvent focusGainedEvent)
	{
		super.focusGained(focusGainedEvent);
		// When focus returns while the popup is showing, the caret goes to the end so typing
		// continues. Otherwise the whole text is selected for replacement.
		if(m_AutoCompleteVisble)
		{
			String curText = this.getText();
			if (curText != null)
			{
				int length = curText.length();
				((JTextField)m_mainComponent).setCaretPosition(length);
			} 
			
		}
		else
		{
			((JTextField)m_mainComponent).selectAll();
		}
		// The timer drives tick, and the ancestor listener keeps the popup placed under the field
		// while containers move.
		if(m_hasAutoComplete || m_AutoCompleteVisble)
		{
			startAutoCompleteTimer();
			addAncestorListener(this);
		}
	}
	
	/**
	 * Runs an action deferred by a button click made while the field lacked focus, then clears the
	 * flag so it runs once.
	 */
	public void focusAccepted()
	{
		if (m_pendingBrowse)
		{
			m_pendingBrowse = false;
			m_widgetListener.actionBrowse();
		}
		
		if (m_pendingCalendar)
		{
			m_pendingCalendar = false;
			showCalendar();
		}
	}
	
	public void focusRejected()
	{
		m_pendingBrowse = false;
		m_pendingCalendar = false;
	}
	
	/**
	 * Stops polling and the ancestor tracking. A selected entry other than the last one is
	 * committed. The last entry is excluded, so a selected "more" item never opens the browse on
	 * focus loss; when no such item is listed, the last real entry is excluded as well.
	 */
	public void focusLost(FocusEvent focusLostEvent)
	{
		if(m_hasAutoComplete || m_AutoCompleteVisble )
		{
			terminateAutoCompleteTimer();
			removeAncestorListener(this);
			if(m_autoCompleteList!=null && m_autoCompleteModel !=null  
					&& m_autoCompleteList.getSelectedIndex()!=m_autoCompleteModel.getSize()-1)
			{
				autoCompleteSelected();
			}					
			if(s_autoCompleteWindow!=null) setAutoCompleteVisible(false);
		}
		
	}

	/**
	 * Labels are not displayed by this widget.
	 */
	public void datasourceLabelChanged(String a_newLabel)
	{
		//we don't display labels
	}
	

	/**
	 * Finally when the datasource contents change, then we update screen contents
	 * automatically. However, we need to check whether the datasource designate there
	 * is a hyperlink to be subbed into this field or not.
	 */
	
	public void datasourceValueChanged(String a_newValue)
	{
		// Set for the whole update so the setText calls below do not send the value back to the
		// datasource.
		m_ignoreTextFieldChanges = true;
		if(a_newValue==null) a_newValue = "";
		// The smart-link button shows only when there is a value to link from.
		if(m_smartlinkButton != null) m_smartlinkButton.setVisible(!"".equals(a_newValue));

		if(isDate())
			a_newValue = formatDateValue(a_newValue, true);

		// A value longer than the limit is shown in full by raising the limit for one setText and
		// then restoring it. Example: limit 5 and value "ABCDEFG" set the limit to 7, write the
		// text, then set it back to 5, so later typing still obeys 5.
		boolean followDataSourceLength = !isDate() && a_newValue.length() > m_maxlength;
		
		JTextField textField = ((JTextField) m_mainComponent);
		if (followDataSourceLength && textField.getDocument() instanceof JTextFieldLimit )
		{
			JTextFieldLimit textControl = (JTextFieldLimit) textField.getDocument();
			int limit = textControl.getLimit();
			textControl.setLimit( a_newValue.length());
			textField.setText(a_newValue);
			textControl.setLimit( limit );
		}
		else
		{
			textField.setText(a_newValue);
		}
		// Recorded as the last autocomplete value so tick does not treat a datasource change as
		// typing.
		m_lastAutoCompleteValue = a_newValue;

		// Caret at 0 so the start of a long value is visible.
		textField.setCaretPosition(0);
		
		
		// A recognised hyperlink puts the field in hyperlink mode. The listeners are created on
		// first need and reused for later switches.
		boolean isUrl = HyperlinkValidator.getHyperlink(a_newValue)!=null;

		if(isUrl&& !m_mouseListenersActive){
			if(m_mouseListener==null){
				m_mouseListener = new MouseAdapter(){
					public void mousePressed(MouseEvent a_event){
						// A press opens the link only when the motion listener has set the hand
						// cursor, that is, when the pointer is over the text.
						try{
							// if the word isn't a link, then return
							if(!m_mainComponent.getCursor().equals(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)))
							{
								return;
							}
							String url = getText();
							HyperlinkValidator.launchUrl(getFramework(), url);

						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
				};
			}

			if(m_mouseMotionListener==null){
				m_mouseMotionListener = new MouseMotionAdapter(){
					public void mouseMoved(MouseEvent a_event){
						try{
							// Compares the pointer with the rendered text width. Example: text 80
							// px wide, a pointer at x 50 gets the hand cursor and one at x 90 gets
							// the text cursor. In right-to-left orientation the text is measured
							// from the right edge.
							FontMetrics fm = XEdit.this.getFontMetrics(XEdit.this.getFont());
							int textWidth	= fm.stringWidth(XEdit.this.getText());
							int mouseXPos = a_event.getX();
							boolean textCursor = (mouseXPos >= textWidth);
							if(!XEdit.this.getComponentOrientation().isLeftToRight()){
								textCursor = (mouseXPos <= XEdit.this.getWidth()-textWidth);
							}
							if(textCursor){
								m_mainComponent.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
							}
							else{
								m_mainComponent.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
				};
			}
			m_mainComponent.addMouseListener(m_mouseListener);
			m_mainComponent.addMouseMotionListener(m_mouseMotionListener);
			m_mouseListenersActive=true;
			setUnderlined(true);
			// The foreground is saved before turning blue so it can be restored when the value
			// stops being a link.
			m_oldForeground = m_mainComponent.getForeground();
			m_mainComponent.setForeground(Color.blue);
		}
		else if(m_mouseListenersActive && !isUrl){
			m_mainComponent.removeMouseListener(m_mouseListener);
			m_mainComponent.removeMouseMotionListener(m_mouseMotionListener);
			m_mouseListenersActive =false;
			m_mainComponent.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
			setUnderlined(false);
			m_mainComponent.setForeground(m_oldForeground);
		}
		// Keeps the select-all behaviour of focusGained after the text is replaced.
		if ( 	this.m_mainComponent.hasFocus() ) {
				((JTextField)m_mainComponent).selectAll();
		} 
		m_ignoreTextFieldChanges = false;

		// Runs after the flag is cleared so the parent's handling is not suppressed.
		super.datasourceValueChanged(a_newValue);
	}

	/**
	 * setEnabled - Based on enabled, we disable / enable the button as well.
	 * @param enabled
	 */
	public void setEnabled(boolean enabled)
	{
		// Display-only widgets ignore enabling. Otherwise editability follows the enabled state.
		if(m_displayOnly) return;
		super.setEnabled(enabled);
		((JTextField)m_mainComponent).setEditable(enabled);
		validate();
	}
	
	/*
	 * Lay out our widget with or without buttons
	 */
	public void setVisible(boolean visible)
	{
		// Returns early when nothing changes, except in customization. The state is read back from
		// the parent because it may not apply the request. A browse button turned off by
		// setWidgetBrowseEnabled stays hidden.
		if(isVisible() == visible && m_customize==null) return;
		
		super.setVisible(visible);

		visible = super.isVisible();
		
		showBrowseAndCalendarButton( m_browseButtonDisabled ? false : visible, visible);
		if( this.m_smartlinkButton != null) m_smartlinkButton.setVisible(visible);
	}
	
	/*
	 * Override the daddy definition to ensure that the buttons also
	 * gets updated with fedback by default
	 */
	public void setWidgetSpecificReadOnly(boolean readonly)
	{
		// Display-only widgets are never focusable. Read-only fields also hide their buttons and
		// turn off the Ctrl+B action.
		m_mainComponent.setFocusable(!m_displayOnly);
		((JTextField)m_mainComponent).setEditable(!readonly);
		showBrowseAndCalendarButton( m_browseButtonDisabled ? false : !readonly , !readonly);
	}
	
	/**
	 * This method allow changing the enabled of the browse independently from the enabled of the widget  
	 * @param enabled
	 */
	public void setWidgetBrowseEnabled(boolean enabled)
	{
		// Remembered so later setVisible and read-only changes keep the browse button hidden.
		m_browseButtonDisabled = !enabled;
		showBrowseAndCalendarButton( enabled , m_calendarButtonVisible);
	}
	
	/**
	 * setAppearance redefines the default way in which the screen component
	 * has to be handled.
	 */
	public void setAppearance(short a_appearance)
	{
		// Only SHOW and BROWSE react. For SHOW: 0 makes the font bold, 2 underlines, 1 applies
		// highlight colours after saving the foreground, and any other value restores the plain
		// look. For BROWSE, 4 switches to the autocomplete icon.
		Font currentFont;

		switch(this.m_type)
		{
			case XEdit.SHOW:
				currentFont = m_mainComponent.getFont();
				if(a_appearance == 0)
				{
					m_mainComponent.setFont(currentFont.deriveFont(Font.BOLD));
				}
				else if(a_appearance == 2)
				{
					setUnderlined(true);
				}
				else if (a_appearance == 1)
				{
					m_originalForegroundColor = m_mainComponent.getForeground();
					m_mainComponent.setOpaque(true);
					m_mainComponent.setBackground(UIManager.getColor("textHighlight"));
					m_mainComponent.setForeground(UIManager.getColor("textHighlightText"));
				}
				else
				{
					m_mainComponent.setOpaque(false);
					if(m_originalForegroundColor != null)
					{
						m_mainComponent.setForeground(m_originalForegroundColor);
					}

					m_mainComponent.setFont(currentFont.deriveFont(Font.PLAIN));
					setUnderlined(false);
				}
				break;
				
			case XEdit.BROWSE:
				if (a_appearance==4)
				{
					setAutoCompleteBrowseIcon();
				}
				break;
			default:
		}
		

	}

	/**
	 * Simple combo widget listener
	 * @param listener
	 */
	public void addActionListener(ActionListener listener)
	{
		((JTextField) m_mainComponent).addActionListener(listener);
	}

	public void updateDatasourceWithValue(boolean cacheChange)
	{
		// The text is passed as both value arguments. The parent's datasourceValueChanged is
		// called directly, skipping this class's override, so the field is not rewritten while the
		// user types.
		String text = ((JTextField)m_mainComponent).getText();
		if (m_widgetListener!=null)
		{
			m_widgetListener.valueChanged(text,text, cacheChange,null);
			super.datasourceValueChanged(text);
		}		
	}

	/**
	 * Does nothing unless the field is an UnderlinedTextField.
	 */
	private void setUnderlined(boolean a_underlined)
	{
		if (m_mainComponent instanceof UnderlinedTextField)
		{
			((UnderlinedTextField) m_mainComponent).setUnderlined(a_underlined);
		}
	}
	
	/**
	 * Static: one format serves every XEdit.
	 */
	public static void setDateFormat(SimpleDateFormat format)
	{
		s_dateFormat = format;
	}

	/**
	 * Binds Ctrl+B in the field's input map to the "zoom" action, which browses for browse types
	 * and opens the calendar for DATE. setBrowseActionEnabled finds it by that name.
	 */
	private void addBrowseKeyMapping()
	{
		
		InputMap keyMap = m_mainComponent.getInputMap();
		keyMap.put(KeyStroke.getKeyStroke("control B"),"zoom");
		
		ActionMap actionMap = m_mainComponent.getActionMap();
		actionMap.put("zoom", new AbstractAction()
				{		
					public void actionPerformed(ActionEvent e)
					{
						switch(m_type)
						{
							case BROWSE:
							case BROWSE_DATE:
								if (m_widgetListener!=null)
								{
									m_widgetListener.actionBrowse();
								}
								break;
							case DATE:
								showCalendar();
								break;

						}
						
					}
				}
			);
	}

	/*
	 * Returns the current value displayed in the text box
	 */
	public String getText()
	{
		// Returns null only when there is no main component.
		if (m_mainComponent!=null)
		{
			return ((JTextField)m_mainComponent).getText();
		}
		else
			return null;
	}

	/**
	 * createBrowseButton
	 *
	 */
	private void createBrowseButton()
	{
		// Bidi mode gets mirrored icons. A click while the field lacks focus requests focus and
		// defers the browse; otherwise it browses at once. The button is not focusable, so
		// clicking it does not take focus from the field.
		if(getFramework().isInBidiMode())
		{
			m_browseButton = new ImageButton(getFramework(), ImageButton.Type.BROWSE, ResourceFactory.makeIcon("webtop/client/icons/browse_bidi.gif"));
			m_browseButton.setRolloverIcon(ResourceFactory.makeIcon("webtop/client/icons/browse_bidi_mo.gif"));
		}
		else
		{
			m_browseButton = new ImageButton(getFramework(), ImageButton.Type.BROWSE, ResourceFactory.makeIcon("webtop/client/icons/browse.gif"));
			m_browseButton.setRolloverIcon(ResourceFactory.makeIcon("webtop/client/icons/browse_mo.gif"));
		}
		
		m_browseButton.addMouseListener(new MouseListener()
		{
			public void mouseReleased(MouseEvent e)
			{
				
			}
			
			public void mousePressed(MouseEvent e)
			{
				
			}
			
			public void mouseExited(MouseEvent e)
			{
				
			}
			
			public void mouseEntered(MouseEvent e)
			{
				
			}
			
			public void mouseClicked(MouseEvent e)
			{
				
				if(isEnabled())
				{
					if (!m_mainComponent.hasFocus())
					{
						m_mainComponent.requestFocusInWindow();
						m_pendingBrowse = true;
					}
					else if(m_widgetListener!=null)
					{
						m_widgetListener.actionBrowse();
					}
				}
				
			}
		});
		
		m_browseButton.setFocusable(false);
		add(m_browseButton);
	}

	/**
	 * The calendar button is like the browse button
	 */
	private void createCalendarButton()
	{	
		
		// The same image is used for the rollover, and the border comes from the shared
		// bidi-dependent borders.
		m_calendarButton = new ImageButton(getFramework(), ImageButton.Type.CALENDAR, ResourceFactory.makeIcon("webtop/client/icons/calendar2.png"));
		m_calendarButton.setRolloverIcon(ResourceFactory.makeIcon("webtop/client/icons/calendar2.png"));
		
		m_calendarButton.setFocusable(false);
		// We don't want an LAF-complying border here because it looks broken
		if(!getFramework().isInBidiMode())
		{
			m_calendarButton.setBorder(s_left2RightIconBorder);
		}
		else
		{
			m_calendarButton.setBorder(s_right2LeftIconBorder);
		}
		add(m_calendarButton);
		m_calendarButton.addMouseListener(new MouseListener()
		{
			public void mouseReleased(MouseEvent e)
			{
				
			}
			
			public void mousePressed(MouseEvent e)
			{
				
			}
			
			public void mouseExited(MouseEvent e)
			{
				
			}
			
			public void mouseEntered(MouseEvent e)
			{
				
			}
			
			public void mouseClicked(MouseEvent e)
			{
				
				// right mouse clicks are ignored
				boolean rightMouseClick = (e.getModifiers() & MouseEvent.BUTTON3_MASK) == MouseEvent.BUTTON3_MASK;
				// Right clicks are ignored. Like the browse button, a click without focus defers
				// the calendar until focus is accepted.
				if (!rightMouseClick && isEnabled())
				{
					if (!m_mainComponent.hasFocus())
					{
						m_mainComponent.requestFocusInWindow();
						m_pendingCalendar = true;
					}
					else
					{
						showCalendar();
					}
				}
				
			}
		});
	}

	/**
	 * showCalendar
	 */
	public void showCalendar()
	{
		// No calendar opens during customization. The listener is told first, and the dialog is
		// built and shown later on the event thread.
		if(m_customize!=null) return;
		
		if (m_widgetListener!=null)
		{
			m_widgetListener.actionBeforeCalendar();
		}
		
		Runnable r = new Runnable()
		{
			public void run()
			{
		
				CalendarDialog dlg = getCalendarDialog();

				// the calendar dialog must choose a date based upon the
				// current contents of the text field
				java.util.Date date;
				try
				{
					// The format is fetched again before parsing. Text that does not parse,
					// including empty text, preselects today.
					s_dateFormat = SystemUtil.getDateFormat(getFramework());
					date = s_dateFormat.parse(getText());
				}
				catch (java.text.ParseException exception)
				{
					date = new java.util.Date();
				}
				
				dlg.select(date);
				dlg.showModal();

		
			}
		};
	
		SwingUtilities.invokeLater(r);
		
	}

	private void createSmartLinkButton()
	{
		m_smartlinkButton = new ImageButton(getFramework(), ResourceFactory.makeIcon("webtop/client/icons/smart_link.gif"));
		// Clicking runs onLink.
		m_smartlinkButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					onLink();
				}
			});
		m_smartlinkButton.setFocusable(false);
		add(m_smartlinkButton);

	}

	/**
	 * Overridable so subclasses can supply another dialog. The dialog is tied to the selected tab
	 * page and reports back through setDate on this widget.
	 */
	protected CalendarDialog getCalendarDialog()
	{
		CalendarDialog dlg = new CalendarDialog(getFramework());
		dlg.setTabPage(getFramework().getWorkbook().getSelectedTabPage());
		dlg.setListener(this);
		return dlg;

	}

	/**
	 * Formats with the shared format and reports true in every case. Without the trigger flag, the
	 * datasource learns of the date only through the document events that setText causes.
	 */
	public boolean setDate(java.util.Date a_date)
	{
		((JTextField) m_mainComponent).setText(s_dateFormat.format(a_date));
		
		if (m_triggerChangeAfterCalendar)
		{
			updateDatasourceWithValue(false);
		}
		return true;
	}

	public boolean isDate(){
		return m_isDate;
	}

	/**
	 * Ignored during customization and when no smart link is configured.
	 */
	public void onLink()
	{
		if(m_customize!=null) return;
		
		if(m_hasSmartLink)
			m_widgetListener.actionSmartLink(this.m_smartLinkRefFields);
	}

	/**
	 * Converts UTC dates to the local date format; other values are
	 * returned unchanged.
	 * @param a_unformattedValue
	 * @param backEndToLocal
	 * @return
	 */
	protected String formatDateValue(String a_unformattedValue, boolean backEndToLocal)
	{
		// By default, no conversion is done
		String formattedValue = a_unformattedValue;

		// Only SHOW_DATE_UTC values are converted to the local format; every other value is
		// returned as given.
		if (m_type == XEdit.SHOW_DATE_UTC)
		{
			formattedValue = SystemUtil.getLocalFormattedDate(this.m_framework, a_unformattedValue);
		}
		
		return formattedValue;
	}
	
	public void setSupportsDateLocalization(boolean a_supports)
	{
		// intentionally empty
	}
	
	/**
	 * getType returns the type of the screen Edit box control we have displayed
	 * @return
	 */
	public int getType()
	{
		return this.m_type;
	}
	
	private void setType(int a_type)
	{
		m_type = a_type;
		// m_isDate is only ever set to true here, and the constructor calls this once.
		if (m_type == DATE || m_type == BROWSE_DATE || m_type == SHOW_DATE || m_type == SHOW_DATE_UTC)
		{
			m_isDate = true;
		}		
	}

	/**
	 * Each button changes only when its wanted state differs from the cached one. Both buttons
	 * toggle the same Ctrl+B action, so when both change in one call, the calendar's state is the
	 * one left on the action. The smart-link button follows a_show.
	 */
	private void showBrowseAndCalendarButton(boolean a_showBrowse,boolean a_show)
	{
		if(m_browseButton!=null)
		{
			if(m_browseButtonVisible != a_showBrowse)
			{
				m_browseButton.setVisible(a_showBrowse);
				m_browseButtonVisible = a_showBrowse;
				setBrowseActionEnabled(a_showBrowse);
			}
		}
		if (m_calendarButton!=null)
		{
			if (m_calendarButtonVisible != a_show)
			{
				m_calendarButton.setVisible(a_show);
				m_calendarButtonVisible = a_show;
				setBrowseActionEnabled(a_show);
			}
		}

		if( m_smartlinkButton != null && m_smartlinkButton.isVisible() != a_show)
		{
			m_smartlinkButton.setVisible(a_show);
		}

	}
	
	private void setBrowseActionEnabled(boolean a_show)
	{
		// Does nothing for types that have no "zoom" mapping.
		Action action = m_mainComponent.getActionMap().get("zoom");
		if (action!=null)
		{
			action.setEnabled(a_show);
		}
	}

	public boolean handleUpDownByGrid()
	{
		// Non-date or display-only fields always leave arrows to the grid.
		if(m_type!=XEdit.DATE || isDisplayOnly()) return true;
		
		Highlighter hilite = ((JTextField) m_mainComponent).getHighlighter();
		
		// With no highlight the length defaults to 5, so the grid handles arrows. A highlighted
		// date part of 4 characters or fewer, such as "dd" or "yyyy", keeps the arrows in the
		// field.
		int length = hilite.getHighlights().length==0?5:hilite.getHighlights()[0].getEndOffset()-hilite.getHighlights()[0].getStartOffset();
		// While a short date portion is highlighted, arrows up and down are
		// handled by the field itself to change that portion
		return length>4;
	}
	
	/**
	 * To process the key strokes, we will be mainly processing the additional ones
	 * that come, into this (ones like "Enter"). All others, like Tab / Arrow however
	 * will be handled by the grid
	 */
	
	public void keyPressed(KeyEvent e) {
		
		// While a date part is highlighted, Escape clears the highlight and selects all. The event
		// is consumed but still passed to the parent.
		if(e.getKeyCode() == KeyEvent.VK_ESCAPE && !handleUpDownByGrid())
		{
			Highlighter hilite = ((JTextField) m_mainComponent).getHighlighter();
			hilite.removeAllHighlights();
			((JTextField) m_mainComponent).selectAll();
			e.consume();
			super.keyPressed(e);
			return; 
		}
		
		if(m_type == NUMERIC_EDIT)
		{
			String text = ((JTextField) m_mainComponent).getText();
			if ( ((JTextField) m_mainComponent).getDocument() instanceof JTextFieldLimit) 
			{
				JTextFieldLimit theLimit = (JTextFieldLimit) ((JTextField) m_mainComponent).getDocument();
				if (theLimit.hasLimit())
				{
					// Runs before the key's character is inserted, so pressing minus already
					// allows one more character. Example: limit 3 becomes 4 for "-123", and
					// without a leading minus it returns to 3.
					if(text.startsWith("-") || e.getKeyCode() == KeyEvent.VK_MINUS)
					{
						if(theLimit.getLimit() == m_maxlength)
						{
							theLimit.setLimit(m_maxlength + 1);
						}
					}
					else
					{
						if(theLimit.getLimit() > m_maxlength)
						{
							theLimit.setLimit(m_maxlength);
						}
					}
				}
			}
		}
		else if(m_type == DATE)
		{
			// the user can press on the up and the down arrow key
			if(e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_UP)
			{
				// We first check if the cursor is in the appropriate widget!
				if(isInGrid() && handleUpDownByGrid())
				{
					// In a grid with no short part highlighted, the grid handles the arrow.
					super.keyPressed(e);
					return;
				}

				// Unparsable text starts from today.
				String text = ((JTextField) m_mainComponent).getText();
				java.util.Date date;
				try
				{
					date = s_dateFormat.parse(text);
				}
				catch (java.text.ParseException exception)
				{
					date = new java.util.Date();
				}

				java.util.Calendar c = java.util.Calendar.getInstance();
				c.setTime(date);

				// now change the time from a month / date / year perspective
				// depending on what the cursor is in
				String pattern = s_dateFormat.toPattern();
				int position = ((JTextField) m_mainComponent).getCaretPosition();
				String letter;
				if (position == text.length() && position > 0)
				{
		            letter = pattern.charAt(position-1)+"";
				} else {
					letter = pattern.charAt(position)+"";
				}
				
				if (!letter.equalsIgnoreCase("d") && !letter.equalsIgnoreCase("m") && !letter.equalsIgnoreCase("y"))
				{
		            letter = pattern.charAt(position-1)+"";
				}

				int selectionStart = pattern.indexOf(letter);
				int selectionEnd = pattern.lastIndexOf(letter)+1;
				
				if (letter.equalsIgnoreCase("d"))
				{
					// Steps DAY_OF_YEAR and lets the default lenient Calendar roll over. Example:
					// 31 December plus one day gives 1 January of the next year; likewise month 11
					// plus one becomes January.
					int day = c.get(java.util.Calendar.DAY_OF_YEAR);
					if (e.getKeyCode() == KeyEvent.VK_DOWN)
					{
						day--;
					} else {
						day++;
					}
					
					c.set(java.util.Calendar.DAY_OF_YEAR, day);
				} else if (letter.equalsIgnoreCase("m"))
				{
					int month = c.get(java.util.Calendar.MONTH);
					if (e.getKeyCode() == KeyEvent.VK_DOWN)
					{
						month--;
					} else {
						month++;
					}

					c.set(java.util.Calendar.MONTH, month);
				} else if (letter.equalsIgnoreCase("y"))
				{
					int year = c.get(java.util.Calendar.YEAR);
					if (e.getKeyCode() == KeyEvent.VK_DOWN)
					{
						year--;
					} else {
						year++;
					}

					c.set(java.util.Calendar.YEAR, year);
				}

				((JTextField) m_mainComponent).setText(s_dateFormat.format(c.getTime()));
				
				// The same pattern range is highlighted again after reformatting.
				// handleUpDownByGrid measures this highlight on the next arrow key.
				try
				{
					Highlighter hilite = ((JTextField) m_mainComponent).getHighlighter();
					hilite.removeAllHighlights();
					hilite.addHighlight(selectionStart, selectionEnd, DefaultHighlighter.DefaultPainter);
					((JTextField) m_mainComponent).select(selectionStart, selectionEnd);
				} catch (Exception ex) {
					// highlighting failures are ignored
				}

				((JTextField) m_mainComponent).setCaretPosition(position);

			}
			else if(e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyCode() == KeyEvent.VK_LEFT)
			{
				// Left and Right only move between date parts while one is highlighted; otherwise
				// they behave normally.
				Highlighter hilite = ((JTextField) m_mainComponent).getHighlighter();
				if (hilite.getHighlights().length > 0)
				{

					String text = ((JTextField) m_mainComponent).getText();

					String pattern = s_dateFormat.toPattern();
					int position = ((JTextField) m_mainComponent).getCaretPosition();
					String letter;
					if (position == text.length() && position > 0) letter = pattern.charAt(position-1)+""; else letter = pattern.charAt(position)+"";
					if (!letter.equalsIgnoreCase("d") && !letter.equalsIgnoreCase("m") && !letter.equalsIgnoreCase("y")) letter = pattern.charAt(position-1)+"";
					// Left starts from the first index of the current part, and Right from its
					// last index, or from the text end when the part ends the text.
					if(e.getKeyCode() == KeyEvent.VK_LEFT)
						position = pattern.indexOf(letter);
					else 
					{
						position = pattern.lastIndexOf(letter);
						if(position==text.length()-1)
						{
							position = text.length();
						}
					}
					// Steps one character outside the part, wrapping from 0 to the end and from
					// the end to 0.
					int newPosition;
					if(e.getKeyCode() == KeyEvent.VK_LEFT)
					{
						if (position == 0)
						{
							newPosition = text.length();
						} else {
							newPosition = position - 1;
						}
					} else {
						if (position == text.length())
						{
							newPosition = 0;
						} else {
							newPosition = position + 1;
						}
					}

					try
					{
						// A separator is skipped one more character in the direction of travel.
						// Example: "dd/MM/yyyy" with MM selected: Right lands on "/" at 5, takes
						// "y" at 6 and selects 6 to 10; Left lands on 2 and selects 0 to 2.
						String newLetter;
						if (newPosition == text.length()) newLetter = pattern.charAt(newPosition-1)+""; 
						else newLetter = pattern.charAt(newPosition)+"";
						if (!newLetter.equalsIgnoreCase("d") && !newLetter.equalsIgnoreCase("m") && !newLetter.equalsIgnoreCase("y"))
						{
							if(e.getKeyCode() == KeyEvent.VK_LEFT)
						           newLetter = pattern.charAt(newPosition - 1)+"";
							else 
								newLetter = pattern.charAt(newPosition + 1)+"";
						}
						//letters should only be exact matches
						int selectionStart = pattern.indexOf(newLetter);
						int selectionEnd = pattern.lastIndexOf(newLetter)+1;
						
						hilite.removeAllHighlights();
						hilite.addHighlight(selectionStart, selectionEnd, DefaultHighlighter.DefaultPainter);
						if(e.getKeyCode() == KeyEvent.VK_LEFT)
							((JTextField) m_mainComponent).setCaretPosition(selectionStart);
						else
							((JTextField) m_mainComponent).setCaretPosition(selectionEnd);
						((JTextField) m_mainComponent).select(selectionStart, selectionEnd);
						
						// Consumed so the text field does not also move the caret. If highlighting
						// fails, the key falls through to the popup handling and the parent.
						e.consume();
						return;
					} catch (Exception ex) {
						// highlighting failures are ignored
					}

				}
			}

		}		
		
		// While the popup is visible, the arrows cycle through its entries and are consumed so
		// neither the field nor the grid acts on them. Up from the first entry or from no
		// selection goes to the last; Down from the last or from no selection goes to the first.
		if(s_autoCompleteWindow!=null && s_autoCompleteWindow.isVisible()){
			int keyCode = e.getKeyCode();
			switch(keyCode)
			{
				case KeyEvent.VK_UP:
					int selIndex = m_autoCompleteList.getSelectedIndex();
					if(selIndex>0)
					{
						m_autoCompleteList.setSelectedIndex(--selIndex);
					}
					else
					{
						m_autoCompleteList.setSelectedIndex(m_autoCompleteModel.getSize()-1);
					}
					e.consume();
					break;
				case KeyEvent.VK_DOWN:
					selIndex = m_autoCompleteList.getSelectedIndex();
					if(selIndex<m_autoCompleteModel.getSize()-1 && selIndex!=-1)
					{
						m_autoCompleteList.setSelectedIndex(++selIndex);
					}
					else
					{
						m_autoCompleteList.setSelectedIndex(0);
					}
					e.consume();
					break;
				// Enter is consumed only when an entry is selected; otherwise it reaches the
				// parent.
				case KeyEvent.VK_ENTER:
					if(m_autoCompleteList.getSelectedIndex()!=-1)
					{
						autoCompleteSelected();
						e.consume();
					}
					break;
				// Escape hides only the popup and is consumed.
				case KeyEvent.VK_ESCAPE:
					setAutoCompleteVisible(false);
					e.consume();
					break;
			}
		}
		// Every key that did not return early reaches the parent, including consumed ones.
		super.keyPressed(e);
	}
	
	/**
	 * JTextFieldLimit: a document that limits its content to a maximum
	 * length and replaces tabs with spaces. A limit of zero or less means
	 * no limit.
	 *
	 */
	public static class JTextFieldLimit extends PlainDocument {
		/**
		 * Maximum length; zero or less means unlimited, as hasLimit shows.
		 */
		private int limit;

		public JTextFieldLimit(int limit)
		{
			this.limit = limit;
		}

		public void insertString(int offs, String str, AttributeSet a)
			throws BadLocationException {
			// Empty inserts are dropped before any counting.
			if (str == null || str.length() == 0) return;
			// Tabs become spaces before the length check, so each counts as one character.
			str = str.replaceAll("\t", " ");

			if (!hasLimit()) 
			{
				super.insertString(offs, str, a);
				return;
			}
			
			if ((getLength() + str.length()) <= limit) {
				super.insertString(offs, str, a);
			} else
			{
				// Text that does not fit is cut to the room left. Example: limit 5, length 3,
				// pasting "abcd" inserts "ab"; with no room left nothing is inserted.
				int spaceLeft = limit - getLength();
				if (spaceLeft > 0)
				{
					 super.insertString(offs,str.substring(0, spaceLeft),a);
				}
			}
		}
		
		public void replace(int offs, int length, String str, AttributeSet a) throws BadLocationException
		{
			// A null replacement is a plain removal and is passed through.
			if (str == null) {
				super.replace(offs,  length,  str,  a);
				return;
			}
			str = str.replaceAll("\t", " ");
			if (!hasLimit()) 
			{
				super.replace(offs,  length,  str,  a);
				return;
			}
			
			if ((getLength() + str.length() - length) <= limit) 
			{
				super.replace(offs,  length,  str,  a);
			}
			else
			{
				// The replaced characters free their room first. Example: limit 5, length 5,
				// replacing 2 characters with "xyz" gives 6, over the limit, so the room is 5 - 5
				// + 2 = 2 and "xy" is written.
				int spaceLeft = limit - getLength() + length;
				if (spaceLeft > 0)
				{
					 super.replace(offs,  length, str.substring(0, spaceLeft),a);
				}
				
			}
		}
		
		public void setLimit(int limit)
		{
			// Only later inserts are checked; text already present is not cut.
			this.limit = limit;
		}
		
		public int getLimit()
		{
			return this.limit;
		}
		
		public boolean hasLimit()
		{
			return this.limit > 0;
		}
		
	}
	
	protected int getRightMargin()
	{
		// Room taken by the smart-link button, 0 without it.
		return (m_smartlinkButton!=null?m_smartlinkButton.getWidth():0);
	}
	
	/**
	 * @see com.calravio.webtop.client.widgets.XWidget#getWidthSubComponent()
	 */
	public int getWidthSubComponent()
	{
		// Counts a fixed 16 per browse or calendar button plus the smart-link width. Example:
		// BROWSE_DATE without a smart link gives 32.
		int width = 0;
		
		if ( m_browseButton != null )
		{
			width += 16;
		}
		
		if ( m_calendarButton != null )
		{
			width += 16;
		}
		
		return (width + getRightMargin());
	}

	public void tick()
	{
		// Timer callback. Ticks while the field lacks focus do nothing, and the timer is not
		// rearmed by them.
		if (!m_mainComponent.hasFocus())
		{
			return;
		}
		
		String text = ((JTextField)m_mainComponent).getText();

		// On changed text that still extends the text the list was built for, the server is asked
		// again only if it reported more matches; otherwise the list is filtered locally.
		if(!text.equals(m_lastAutoCompleteValue)){
			m_lastAutoCompleteValue = text;
			if(m_lastAutoCompleteListValue!=null &&
					text.startsWith(m_lastAutoCompleteListValue)){
				if(m_AutoCompleteHasMore)
				{
					sendAutoCompleteRequest();
				}
				else
				{
					syncAutoCompleteList();
				}
			}
			else if(m_hasAutoComplete){
				// Text that no longer extends the listed value always needs a new server request.
				sendAutoCompleteRequest();
			}
			s_autoCompleteTimeOut = s_autoCompleteTimeOut--;
		}
		else{
			s_autoCompleteTimeOut = s_autoCompleteTimeOut++; 
		}
		
		// Polling stops once neither autocomplete nor the popup is active; otherwise the interval
		// is refreshed.
		if(!m_hasAutoComplete && !m_AutoCompleteVisble)
		{
			terminateAutoCompleteTimer();
		}
		else
		{
			startAutoCompleteTimer();
		}

	}

	/**
	 * The first call creates and starts the timer, and later calls only change its interval.
	 */
	private void startAutoCompleteTimer(){
		if(m_autoCompletetimer==null){
			m_autoCompletetimer = new TimerThread("autocomplete",this);
			m_autoCompletetimer.start(getAutoCompleteTimeOut());
		}else{
			m_autoCompletetimer.setInterval(getAutoCompleteTimeOut());
		}
	}
	
	private void terminateAutoCompleteTimer(){
		// The field is cleared so the next start creates a new timer.
		if(m_autoCompletetimer!=null){
			m_autoCompletetimer.terminate();
			m_autoCompletetimer=null;
		}
	}

	/**
	 * @see com.calravio.webtop.client.widgets.XWidget#isAutoCompleteVisible()
	 */
	public boolean isAutoCompleteVisible(){
		// Reports the shared window, so it is true even when another XEdit showed it.
		return s_autoCompleteWindow!=null && s_autoCompleteWindow.isVisible();
	}
	
	/**
	 * Entry point for lists supplied from outside. `more` decides whether the "more" item is
	 * appended.
	 */
	public void showAutoSuggestList(Vector<String> aCodes, Vector<String> aDescs, boolean more)
	{
		m_AutoCompleteShowMore = more;
		String[] codes = new String[aCodes.size()];
		String[] descs = new String[aDescs.size()];
		
		codes = aCodes.toArray(codes);
		descs = aDescs.toArray(descs);
		showAutoCompleteList(codes, descs);
		
	}
	
	private void showAutoCompleteList(String[] codes,String[] descs){
		// Records the text the list belongs to, which tick then compares against.
		m_lastAutoCompleteListValue = m_lastAutoCompleteValue;
    	
    	// The window is created once for all instances; the list and model once per instance.
    	if(s_autoCompleteWindow==null){
    		s_autoCompleteWindow = new JWindow();
    	}

    	
    	if(m_autoCompleteList==null){
    		m_autoCompleteList = new JList<AutoCompleteItem>();
    		m_autoCompleteList.addMouseListener(new MouseListener(){
    			// A click commits the entry under the pointer, and hovering selects it.
    			public void mouseClicked(MouseEvent e){
    				autoCompleteSelected();
    			}
    			
    			public void mouseEntered(MouseEvent e){
	    				
	    		}
    			
    			public void mouseExited(MouseEvent e){
	    				
	    		}
    			
    			public void mousePressed(MouseEvent e){
	    				
	    		}
    			
    			public void mouseReleased(MouseEvent e){
	    				
	    		}
    			
    		});
    		
    		m_autoCompleteList.addMouseMotionListener(new MouseMotionListener(){
    			
    			public void mouseDragged(MouseEvent e){
    				
    			}
    			
    			public void mouseMoved(MouseEvent e){
    				int index = m_autoCompleteList.locationToIndex(e.getPoint());
    				m_autoCompleteList.setSelectedIndex(index);
    			}
    		});
    
    		//List model properties
			m_autoCompleteModel = new DefaultComboBoxModel<AutoCompleteItem>();
			
			m_autoCompleteList.setModel(m_autoCompleteModel);
    		
    	}
    	
    
    	//Populate List
    	s_autoCompleteWindow.getContentPane().removeAll();
    	// Puts this instance's list into the shared window in place of any earlier one.
    	s_autoCompleteWindow.getContentPane().add(m_autoCompleteList);
    	
    	//first remove all elements
    	m_autoCompleteModel.removeAllElements();
    	for(int i = 0;i < codes.length;i++){
    		// When there are fewer descriptions than codes, the remaining codes get an empty
    		// description.
    		AutoCompleteItem item = new AutoCompleteItem(codes[i], descs.length>i?descs[i]:"");
    		m_autoCompleteModel.addElement(item); //add all elements
    	}
    	if(m_AutoCompleteShowMore)
    	{
			// The "more" item's text comes from the framework resources, and it is always the last
			// entry.
			AutoCompleteItem item = new AutoCompleteItem(getFramework().getResource("WT_AUTOCOMPLETE.more"),"");
    		m_autoCompleteModel.addElement(item);
    	}
    	
    	
    	//Show the list
		if(s_autoCompleteWindow.isVisible()) setAutoCompleteVisible(false);
		// Hidden first, then packed to the new content and placed before showing again.
		s_autoCompleteWindow.pack();
		positionAutoCompleteWindow();

		setAutoCompleteVisible(true);
    }

	private void positionAutoCompleteWindow()
	{
		Point p = getLocationOnScreen();
		Point framePos = getFramework().getParent().getLocationOnScreen();
		int frameHeight = getFramework().getParent().getHeight();
		// Placed below the field when the popup's height from the field's top still ends above the
		// frame's bottom, otherwise above. Example: frame at 0 with height 800, field at 700,
		// popup 150 high: 800 is not greater than 850, so the popup goes to 550.
		if(framePos.y+frameHeight>p.y+s_autoCompleteWindow.getHeight()){
			p.y += getHeight();
		}
		else{
			p.y -= s_autoCompleteWindow.getHeight();
		}
		p.x += 2;
		s_autoCompleteWindow.setLocation(p);
		
	}    
    
    
	private void sendAutoCompleteRequest()
	{
		// Empty text hides the popup without a request.
		if(m_lastAutoCompleteValue.length()==0){
			setAutoCompleteVisible(false);
			return;
		}
		
		// No request while the framework is busy.
		if(getFramework().getBusy())
		{
			s_autoCompleteTimeOut = s_autoCompleteTimeOut++; 
			return;
		}
		
		CommLib.InvokeLater r = new CommLib.InvokeLater()
		{
			public void run()
			{
				try
				{
					// The reply lists codes and descriptions separated by "~~", and "more" equal
					// to "yes" sets HasMore. Server lists always get the "more" item appended.
					String code = m_response.getArg("code");
					if(!code.equals("")){
						String[] codes = code.split("~~");
						String desc = m_response.getArg("desc");
						String[] descs = desc.split("~~");
						String more = m_response.getArg("more");
						m_AutoCompleteHasMore=more==null?false:more.equalsIgnoreCase("yes");
						m_AutoCompleteShowMore = true;
						showAutoCompleteList(codes, descs);
					}
					else if(s_autoCompleteWindow!=null){
						setAutoCompleteVisible(false);
					}
				}			
				catch(Exception e) {
					e.printStackTrace();
					if(s_autoCompleteWindow!=null){
						setAutoCompleteVisible(false);
					}
				}
			}
		};
	
		// Sent with the field's current text; the reply arrives later through the callback.
		m_widgetListener.actionAutoComplete(((JTextField)m_mainComponent).getText(),r);
	}
	
	private void syncAutoCompleteList(){
		m_lastAutoCompleteListValue = m_lastAutoCompleteValue;
		// Empty text hides the popup without filtering.
		if(m_lastAutoCompleteValue.length()>0)
		{
			boolean removed = false;
			// Keeps entries whose code or description starts with the typed text, ignoring case.
			// The "more" item is left out of the check, and the index advances only for kept
			// entries because a removal shifts the rest down.
			for(int i=0;i<m_autoCompleteModel.getSize()-(m_AutoCompleteShowMore?1:0);){
				AutoCompleteItem listValue = m_autoCompleteModel.getElementAt(i);
				// Example: entries A1, A2, B1 and "more" with text "a" remove only B1.
				if(listValue.getCode().toLowerCase().startsWith(m_lastAutoCompleteValue.toLowerCase())
				||listValue.getDescription().toLowerCase().startsWith(m_lastAutoCompleteValue.toLowerCase())){
					i++;
				}
				else{
					m_autoCompleteModel.removeElementAt(i);
					removed = true;
				}
			}
			// If only the "more" item, or nothing, remains, the popup hides. Otherwise it is
			// resized and placed again.
			if(removed){
				if(m_autoCompleteModel.getSize()==(m_AutoCompleteShowMore?1:0))
				{
					setAutoCompleteVisible(false);
				}
				else{
					s_autoCompleteWindow.pack();
					positionAutoCompleteWindow();
					if(!isAutoCompleteVisible()){
						setAutoCompleteVisible(true);
					}
				}
			}
			else if(!isAutoCompleteVisible() && m_autoCompleteModel!=null && m_autoCompleteModel.getSize()>1){
				// Nothing removed: a hidden popup is shown again when it holds more than one
				// entry.
				positionAutoCompleteWindow();
				setAutoCompleteVisible(true);
			}
		}
		else
		{
			setAutoCompleteVisible(false);
		}
		
	}
	
	private void autoCompleteSelected()
	{
		// A selected "more" item opens the browse instead of choosing a code.
		if(m_AutoCompleteShowMore && m_autoCompleteList.getSelectedIndex()==m_autoCompleteModel.getSize()-1){

			if(m_widgetListener!=null){
				m_widgetListener.actionBrowse();
			}
		}			
		else
		{
			// No selection does nothing. A chosen code is trimmed and written through
			// datasourceValueChanged, then sent to the datasource. The popup hides even when the
			// code equals the current text. Exceptions here are swallowed.
			int pos = m_autoCompleteList.getSelectedIndex();
			try{
				if(pos!=-1)
				{
					AutoCompleteItem listValue = m_autoCompleteModel.getElementAt(pos);
					String selValue = listValue.getCode();
					if(selValue != null)
					{
						if(!selValue.equals(getText())){
							datasourceValueChanged(selValue.trim());
							updateDatasourceWithValue(true);
						}
						setAutoCompleteVisible(false);
					}
				}
			}catch(Exception e){
	
			}
		}	
	}
	
	private void setAutoCompleteVisible(boolean visible){
		// Expects the shared window to exist.
		s_autoCompleteWindow.setVisible(visible);
		m_AutoCompleteVisble = visible;
	}


	public void ancestorAdded(AncestorEvent event) {
		
	}

	public void ancestorMoved(AncestorEvent event) {
		// Keeps the popup attached to the field when a container moves.
		if(isAutoCompleteVisible()) positionAutoCompleteWindow();
		
	}

	public void ancestorRemoved(AncestorEvent event) {
		
	}
	
	public void rightAlign()
	{
		((JTextField)m_mainComponent).setHorizontalAlignment(JTextField.RIGHT);
	}

	public boolean canBeFocusedIfEnabled()
	{
		// Display-only types and hidden widgets cannot take focus.
		return this.m_type != SHOW && m_type != SHOW_DATE && m_type != SHOW_DATE_UTC && this.isVisible();
	}

	public void setName(String a_name)
	{
		super.setName(a_name);
		if (m_browseButton!=null)
		{
			// Button names come from the widget name by replacing the first "_f". Example:
			// "cust_f" gives "cust_zb", "cust_zc" and "cust_sl". A name without "_f" is copied
			// unchanged.
			m_browseButton.setName(a_name.replaceFirst("_f","_zb"));
		}
		if (m_calendarButton!=null)
		{
			m_calendarButton.setName(a_name.replaceFirst("_f","_zc"));
		}
		if (m_smartlinkButton!=null){
			m_smartlinkButton.setName(a_name.replaceFirst("_f","_sl"));
		}
	}

	public final int getXWidgetMaxlength()
	{
		return m_maxlength;
	}

	public final String getXWidgetType()
	{
		// Unknown type codes map to an empty string.
		switch (m_type)
		{
		case EDIT:		return "EDIT";
		case SHOW:		return "SHOW";
		case BROWSE: 	return "BROWSE";
		case DATE:		return "DATE";
		case PASSWORD: 	return "PASSWORD";
		case BROWSE_DATE: return "BROWSE_DATE";
		case SHOW_DATE: return "SHOW_DATE";
		case SHOW_DATE_UTC: return "SHOW_DATE_UTC";
		case NUMERIC_EDIT: return "NUMERIC_EDIT";
		default: return "";
		}
	}
	
	/**
	 * Return true if the xedit is one of the types which can be edited
	 */
	protected boolean isSomeSortOfEdit(){
		return true;
	}
	
	/**
	 * return the size that is required by the content in the widget
	 * It is overridden by button because, when checking if the actual text
	 * within the widget wraps, the width of the buttons is never taken
	 * into account
	 */
	public int getSizeForContent(){
		// Adds the actual button widths unless the parent reports -1.
		int width = super.getSizeForContent();
		if (width != -1){
			if ( m_calendarButton != null ){
				width += m_calendarButton.getWidth();
			}
			if ( m_browseButton != null ){
				width += m_browseButton.getWidth();
			}
		}
		return width;
	}
	
	public boolean hasBrowseButton(){
		return m_browseButton != null && m_browseButton.isVisible();
	}
	
	public boolean hasCalendarButton(){
		return m_calendarButton != null && m_calendarButton.isVisible();
	}	
	
	public void repaintButton(){
		if(m_browseButton != null) m_browseButton.repaint();
		if(m_calendarButton != null) m_calendarButton.repaint();
	}

	/*
	 * Display only XEdits get decoration
	 */
	public boolean    isDecorationAllowed(){
		return isDisplayOnly();
	}
	
	@Override
	protected Color getNormalBackgroundColor() {
		// Editable, non-dummy widgets take the look-and-feel colour for their current state.
		if(!m_dummy && !isDisplayOnly())
			return getBackgroundColorByState(this);
		return super.getNormalBackgroundColor();
	}
	
	private static JTextField s_readOnlyXEdit;
	private static JTextField s_disabledXEdit;
	private static JTextField s_enabledXEdit;
	
	/**
	 * Get background color by XEdit state
	 * @param a_widget
	 * @return
	 *  the color
	 */
	public final static Color getBackgroundColorByState(XWidget a_widget) {
		// Three hidden template fields are created once, each fixed to one state, and their
		// look-and-feel backgrounds are read. Read-only takes priority over disabled.
		if (s_readOnlyXEdit == null) {
			s_readOnlyXEdit = JTextComponentCreator.createTextField();
			s_readOnlyXEdit.setVisible(true);
			s_readOnlyXEdit.setEnabled(true);
			s_readOnlyXEdit.setEditable(false);
		}
		if (s_disabledXEdit == null) {
			s_disabledXEdit = JTextComponentCreator.createTextField();
			s_disabledXEdit.setVisible(true);
			s_disabledXEdit.setEnabled(false);
		}
		if (s_enabledXEdit == null) {
			s_enabledXEdit = JTextComponentCreator.createTextField();
			s_enabledXEdit.setVisible(true);
			s_enabledXEdit.setEnabled(true);
		}
		
		Color color;
		if (a_widget.isReadOnly()){
			color = s_readOnlyXEdit.getBackground();
		} else if (!a_widget.isEnabled()){
			color = s_disabledXEdit.getBackground();
		} else {
			color = s_enabledXEdit.getBackground();			
		}
		return color;
	}
	
	@Override
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
	}
	
	@Override
	protected Color getNormalForegroundColor()
	{
		// Uses the look-and-feel text field foreground.
		return UIManager.getColor("TextField.foreground");		
	}
	
	public void makePassword()
	{
		// Changes the type after construction; buttons and the date flag stay as they were.
		m_type = PASSWORD;
		((UnderlinedTextField)m_mainComponent).makePassword();
	}
}
