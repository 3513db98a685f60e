/*
 * Shows a month grid in a dialog where the user picks a date by clicking, by arrow keys, with the
 * previous/next month buttons or with the year spinner and month box, and hands the date to an
 * ICalendarListener on OK. The year spinner and month box decide which month is shown: a change to
 * either fires update(), which refills the six-week grid, the week numbers and the month title,
 * then highlights the old day number again. setSelected writes the chosen day into the shared
 * m_calendar and the result label. select(Date) moves to a date by setting the spinner and box
 * first, so the grid is rebuilt before the day is highlighted.
 */
package com.calravio.webtop.client.dialogs;

import com.calravio.laf.SSALookAndFeel;
import com.calravio.laf.ux3.Ux3LookAndFeel;
import com.calravio.webtop.client.FixedBoxLayout;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.trusted.SystemUtil;
import com.calravio.webtop.client.utils.InforCalendar;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.client.widgets.ImageButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Identify a calendar dialog.
 */
public class CalendarDialog extends InternalFrame implements ItemListener, MouseListener, FocusListener, KeyListener,
		ActionListener, ChangeListener {

	/**
	 * Day counts for January to December, indexed by Calendar month constants. February's 28 is
	 * raised to 29 by getMonthLength in leap years.
	 */
	private static final int[] s_monthlength = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	/**
	 * The three CMD_ strings are the action commands of the Today, previous-month and next-month
	 * buttons; actionPerformed compares against them.
	 */
	private static String CMD_TODAY = "TODAY";

	private static String CMD_PREVMONTH = "PREVMONTH";

	private static String CMD_NEXTMONTH = "NEXTMONTH";

    private Color WEEK_DAYS_FOREGROUND;

    private Color DAYS_FOREGROUND;

    /**
     * Despite its name, this colour is used as the text colour of cells from the previous or next
     * month. setSelected compares a label's foreground with this exact object to tell those cells
     * apart.
     */
    private Color DAYS_BACKGROUND;

    private Color SELECTED_DAY_FOREGROUND;

    /**
     * Set as every day cell's background, but visible only on the selected cell, because
     * setSelected makes just that label opaque.
     */
    private Color SELECTED_DAY_BACKGROUND;
	    
    private Border EMPTY_BORDER = BorderFactory.createEmptyBorder(1, 1, 1, 1);
	
	private InforCalendar m_calendar;

	/**
	 * Row 0 holds the weekday headers; rows 1 to 6 hold six weeks of day cells, 42 in all.
	 */
	private JLabel[][] m_daysLabels;

	/**
	 * Receives keyboard focus and arrow keys for the day grid.
	 */
	private FocusablePanel m_daysGrid;

	private JComboBox m_monthBox;

	private JSpinner m_yearBox;

	/**
	 * Number of leading cells in the first week that belong to the previous month, from 0 to 6.
	 */
	private int m_offset;

	/**
	 * Number of days in the month shown, used to bound keyboard moves and to clamp the selected
	 * day when the month changes.
	 */
	private int m_lastDay;

	/**
	 * The currently highlighted cell; null until the first selection.
	 */
	private JLabel m_dayLabel;

	private boolean m_okClicked;

	private String[] m_daylist;

	private String[] m_monthlist;

	private JLabel[] m_weekLabels;

	private JLabel m_resultDate;

	private JLabel m_monthText;

	private int m_day;

	private int m_month;

	private int m_year;

	private String m_week;

	private ICalendarListener m_listener;

	private JPanel m_weeksPanel;

	/**
	 * Set by tellCancelled so that doCancel also notifies the listener; nothing shown here resets
	 * it.
	 */
	private boolean m_tellCancelled = false;

	/**
	 * When true, addRigidArea adds no spacing.
	 */
	private final boolean m_inCommonUI;

	/**
	 * A Calendar day-of-week constant (1 to 7). Java runs field initializers right after
	 * super(framework) returns and before the constructor body, so the framework is already
	 * available here and the value is set before the day-name loop reads it.
	 */
	private final int m_firstDayOfWeek = initFirstDayOfWeek();

	public CalendarDialog(final Framework framework) {
		super(framework);

		m_inCommonUI = framework.getWebtop().inCommonUI();

        // Weekday headers stay black. Day colours come from the look and feel's calendar
        // properties when it is SSALookAndFeel, otherwise from fixed defaults.
        WEEK_DAYS_FOREGROUND = Color.BLACK;
        
        if (UIManager.getLookAndFeel() instanceof SSALookAndFeel) {
            DAYS_FOREGROUND = SSALookAndFeel.getColorProperty("Calendar.daysColor");
            DAYS_BACKGROUND = SSALookAndFeel.getColorProperty("Calendar.disabledDaysColor");
            SELECTED_DAY_FOREGROUND = SSALookAndFeel.getColorProperty("Calendar.selectedDayForegroundColor");
            SELECTED_DAY_BACKGROUND = SSALookAndFeel.getColorProperty("Calendar.selectedDayBackgroundColor");
        } else {
            DAYS_FOREGROUND = Color.BLUE;
            DAYS_BACKGROUND = Color.GRAY;
            SELECTED_DAY_FOREGROUND = Color.WHITE;
            SELECTED_DAY_BACKGROUND = Color.BLUE;	            
        }
	    
		m_daylist = new String[7];

		setTitle(framework.getResource("CALENDAR_INFO.title"));
		setName("dialog_calendar");

		/* Day names, starting at the first day of the week */
		for (int i = 0; i < 7; ++i) {
			// Resource index 0 pairs with Calendar.SUNDAY, so the index is the day-of-week
			// constant minus one, wrapped past 6. For example, with Monday (2) first, i = 6 gives
			// 7, which wraps to index 0.
			final int workingDay = m_firstDayOfWeek - 1 + i;
			if (workingDay > 6) {
				m_daylist[i] = framework.getResource("CALENDAR_INFO.days[" + (workingDay - 7) + "]");
			}
			else {
				m_daylist[i] = getFramework().getResource("CALENDAR_INFO.days[" + workingDay + "]");
			}
		}

		m_monthlist = new String[12];

		for (int i = 0; i < 12; ++i) {
			m_monthlist[i] = getFramework().getResource("CALENDAR_INFO.months[" + i + "]");
		}

		m_week = getFramework().getResource("CALENDAR_INFO.week");

		// construct() needs the day and month names loaded above. It ends by calling update(), so
		// the grid is filled before the buttons are added.
		construct();
		addOKButton();
		addCancelButton();
		applyComponentOrientation(getFramework().getComponentOrientation());
	}

	private int initFirstDayOfWeek() {
		final int specifiedFirstDayOfWeek = getFramework().getFirstDayOfWeek();
		final Calendar instance = Calendar.getInstance();
		// Uses the framework's first day of week only when it falls within Calendar's DAY_OF_WEEK
		// range (1 to 7). Otherwise it uses the default locale's value.
		if (specifiedFirstDayOfWeek >= instance.getMinimum(Calendar.DAY_OF_WEEK)
				&& specifiedFirstDayOfWeek <= instance.getMaximum(Calendar.DAY_OF_WEEK)) {
			return specifiedFirstDayOfWeek;
		}
		else {
			return Calendar.getInstance().getFirstDayOfWeek();
		}
	}

	private void construct() {
		m_calendar = new InforCalendar(m_firstDayOfWeek);

		// Combo index equals the Calendar month constant (0 = January). The code relies on this
		// wherever it passes getSelectedIndex() to Calendar.
		m_monthBox = new JComboBox<>(m_monthlist);
		m_monthBox.setMaximumRowCount(12);
		m_monthBox.addItemListener(this);

		// Only the YEAR field of the spinner's date is read. Setting the calendar field to YEAR
		// makes the arrows step one year at a time, and the editor shows just the year.
		final SpinnerDateModel spinnerDateModel = new SpinnerDateModel();
		spinnerDateModel.setCalendarField(Calendar.YEAR);

		m_yearBox = new JSpinner(spinnerDateModel);
		JSpinner.DateEditor editor = new JSpinner.DateEditor(m_yearBox, "yyyy");
		m_yearBox.setEditor(editor);
		m_yearBox.addChangeListener(this);

		m_daysLabels = new JLabel[7][7];

		for (int i = 0; i < 7; ++i) {
			m_daysLabels[0][i] = new JLabel(m_daylist[i], JLabel.RIGHT);
			m_daysLabels[0][i].setForeground(WEEK_DAYS_FOREGROUND);
		}

		for (int i = 1; i < 7; ++i) {
			for (int j = 0; j < 7; ++j) {
				m_daysLabels[i][j] = new JLabel(" ", JLabel.RIGHT);
				m_daysLabels[i][j].setForeground(DAYS_FOREGROUND);
				m_daysLabels[i][j].setBackground(SELECTED_DAY_BACKGROUND);
				m_daysLabels[i][j].setBorder(EMPTY_BORDER);

				// Only date cells get the mouse listener, so clicking a weekday header does
				// nothing.
				m_daysLabels[i][j].addMouseListener(this);
			}
		}

		final JPanel p = new JPanel();
		final String selyear = getFramework().getResource("CALENDAR_INFO.selyear");
		final String selmonth = getFramework().getResource("CALENDAR_INFO.selmonth");

		p.add(new JLabel(selyear, JLabel.RIGHT));
		p.add(m_yearBox);
		p.add(new JLabel(selmonth, JLabel.RIGHT));
		p.add(m_monthBox);

		m_daysGrid = new FocusablePanel(new GridLayout(7, 7, 5, 0));
		m_daysGrid.addFocusListener(this);
		m_daysGrid.addKeyListener(this);
		for (int i = 0; i < 7; ++i) {
			for (int j = 0; j < 7; ++j) {
				m_daysGrid.add(m_daysLabels[i][j]);
			}
		}
		m_daysGrid.setBackground(Color.white);

		final JPanel daysGridH = new JPanel();
		daysGridH.add(m_daysGrid);

		// Seven rows to line up with the day grid. The blank first label sits beside the weekday
		// header row, leaving six week-number labels.
		m_weeksPanel = new JPanel(new GridLayout(7, 1, 5, 0));
		m_weeksPanel.add(new JLabel(" ", JLabel.RIGHT));

		m_weekLabels = new JLabel[6];
		for (int i = 1; i < 7; ++i) {
			m_weekLabels[i - 1] = new JLabel(m_week + i, JLabel.RIGHT);
			m_weekLabels[i - 1].setBorder(EMPTY_BORDER);
			m_weeksPanel.add(m_weekLabels[i - 1]);
		}
		m_weeksPanel.setBorder(EMPTY_BORDER);

		final JPanel weeksPanelH = new JPanel();
		weeksPanelH.add(m_weeksPanel);

		final JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new FixedBoxLayout(mainPanel, 3));

		final JPanel resultPanel = new JPanel();
		resultPanel.setLayout(new FixedBoxLayout(resultPanel, 2));
		JLabel preSelectLabel = new JLabel(" " + getFramework().getResource("CALENDAR_INFO.selected"), JLabel.RIGHT);
        resultPanel.add(preSelectLabel);
		m_resultDate = new JLabel("");
		resultPanel.add(m_resultDate);
		resultPanel.add(Box.createHorizontalGlue());
		mainPanel.add(resultPanel);

		mainPanel.add(p);

		final JPanel p2 = new JPanel();

		final boolean isInBidiMode = getFramework().isInBidiMode();
		// In bidi mode the icons are swapped, so the previous-month arrow points right and the
		// next-month arrow points left.
		ImageIcon prevIcon = isInBidiMode ? ResourceFactory.makeIcon("webtop/client/icons/arrow-right.gif")
				: ResourceFactory.makeIcon("webtop/client/icons/arrow-left.gif");
		ImageIcon prevHoverIcon = isInBidiMode ? ResourceFactory.makeIcon("webtop/client/icons/arrow-right_mo.gif")
				: ResourceFactory.makeIcon("webtop/client/icons/arrow-left_mo.gif");
		ImageIcon nextIcon = isInBidiMode ? ResourceFactory.makeIcon("webtop/client/icons/arrow-left.gif")
				: ResourceFactory.makeIcon("webtop/client/icons/arrow-right.gif");
		ImageIcon nextHoverIcon = isInBidiMode ? ResourceFactory.makeIcon("webtop/client/icons/arrow-left_mo.gif")
				: ResourceFactory.makeIcon("webtop/client/icons/arrow-right_mo.gif");

		// ux3 image resources
		if (UIManager.getLookAndFeel() instanceof Ux3LookAndFeel) {
			prevIcon = isInBidiMode ? ResourceFactory.makeIcon("laf/ux3/icons/calendar_right.png") : ResourceFactory
					.makeIcon("laf/ux3/icons/calendar_left.png");
			prevHoverIcon = isInBidiMode ? ResourceFactory.makeIcon("laf/ux3/icons/calendar_right_hover.png")
					: ResourceFactory.makeIcon("laf/ux3/icons/calendar_left_hover.png");
			nextIcon = isInBidiMode ? ResourceFactory.makeIcon("laf/ux3/icons/calendar_left.png") : ResourceFactory
					.makeIcon("laf/ux3/icons/calendar_right.png");
			nextHoverIcon = isInBidiMode ? ResourceFactory.makeIcon("laf/ux3/icons/calendar_left_hover.png")
					: ResourceFactory.makeIcon("laf/ux3/icons/calendar_right_hover.png");
		}

		JButton pmButton = new ImageButton(getFramework(), prevIcon);
		pmButton.setRolloverIcon(prevHoverIcon);
		pmButton.setToolTipText(getFramework().getResource("CALENDAR_INFO.prevmonth"));
		pmButton.addActionListener(this);
		pmButton.setActionCommand(CMD_PREVMONTH);
		p2.add(pmButton);
		m_monthText = new JLabel("");
		p2.add(m_monthText);

		// month text colour for the ux3 look and feel
		if (UIManager.getLookAndFeel() instanceof Ux3LookAndFeel) {
			m_monthText.setForeground(new Color(255, 100, 0));
		}

		JButton nmButton = new ImageButton(getFramework(), nextIcon);
		nmButton.setRolloverIcon(nextHoverIcon);
		nmButton.setToolTipText(getFramework().getResource("CALENDAR_INFO.nextmonth"));
		nmButton.addActionListener(this);
		nmButton.setActionCommand(CMD_NEXTMONTH);
		p2.add(nmButton);
		mainPanel.add(p2);

		final JPanel contentPane = new JPanel();
		contentPane.setLayout(new FixedBoxLayout(contentPane, 2));
		contentPane.add(weeksPanelH);
		contentPane.add(daysGridH);

		mainPanel.add(contentPane);

		setContent(mainPanel);
		update();
	}

	public ICalendarListener getListener() {
		return m_listener;
	}

	public void setListener(final ICalendarListener listener) {
		m_listener = listener;
	}

	/**
	 * Suppresses the base class spacing when running in the common UI.
	 */
	protected void addRigidArea(final JPanel jpanel) {
		if (!m_inCommonUI) {
			super.addRigidArea(jpanel);
		}
	}

	/**
	 * Adds a Today button whose TODAY command is handled in actionPerformed by select(), which
	 * jumps to the current date.
	 */
	protected void addOtherButtons(final JPanel jpanel) {
		final JButton tdButton = new JButton(getFramework().getResource("CALENDAR_INFO.today"));
		tdButton.addActionListener(this);
		tdButton.setActionCommand(CMD_TODAY);
		jpanel.add(tdButton);
		jpanel.add(Box.createRigidArea(new Dimension(5, 0)));
	}

	public void actionPerformed(final ActionEvent event) {
		// The base class handles its own commands first; commands not matched below are ignored
		// here.
		super.actionPerformed(event);

		if (event.getActionCommand().equals(CMD_TODAY)) {
			select();
		}
		else if (event.getActionCommand().equals(CMD_PREVMONTH)) {
			// Goes back one month but keeps the selected day number. It reads the day from
			// m_dayLabel, so a day must already be selected.
			final InforCalendar it = new InforCalendar(m_firstDayOfWeek);
			it.setTime(((SpinnerDateModel) m_yearBox.getModel()).getDate());
			int rYar = it.get(Calendar.YEAR);
			int rMon = m_monthBox.getSelectedIndex();
			int rDay = Integer.parseInt(m_dayLabel.getText());
			if (rMon == Calendar.JANUARY) {
				rMon = Calendar.DECEMBER;
				--rYar;
			}
			else {
				--rMon;
			}
			// keep the day inside the target month
			rDay = Math.min(rDay, getMonthLength(rMon, rYar));
			m_calendar.set(rYar, rMon, rDay);
			final Date slcDate = m_calendar.getTime();
			select(slcDate);
		}
		else {
			if (event.getActionCommand().equals(CMD_NEXTMONTH)) {
				final InforCalendar it = new InforCalendar(m_firstDayOfWeek);
				it.setTime(((SpinnerDateModel) m_yearBox.getModel()).getDate());
				int rYar = it.get(Calendar.YEAR);
				int rMon = m_monthBox.getSelectedIndex();
				int rDay = Integer.parseInt(m_dayLabel.getText());
				if (rMon == Calendar.DECEMBER) {
					rMon = Calendar.JANUARY;
					++rYar;
				}
				else {
					++rMon;
				}
				// keep the day inside the target month
				rDay = Math.min(rDay, getMonthLength(rMon, rYar));
				m_calendar.set(rYar, rMon, rDay);
				final Date slcDate = m_calendar.getTime();
				select(slcDate);
			}
		}
	}

	/**
	 * Fires setDate() when OK is pressed.
	 */
	public boolean beforeOK() {
		// m_calendar holds the last selection, because setSelected writes year, month and day into
		// it on every change.
		if (m_listener == null) {
			return true;
		}

		final Date date = m_calendar.getTime();
		return m_listener.setDate(date);

	}

	/**
	 * Returns -1 when no cell is selected yet or when the selected label holds a non-number such
	 * as " ".
	 */
	private int getSelectedDay() {
		if (m_dayLabel == null) {
			return -1;
		}
		try {
			return Integer.parseInt(m_dayLabel.getText());
		}
		catch (final NumberFormatException ex) {
			return -1;
		}
	}

	/**
	 * Handles a click or keyboard selection of one cell. A cell from another month moves the view
	 * to that month through select(Date); a cell in the shown month is just highlighted and its
	 * date recorded.
	 */
	private void setSelected(final JLabel dayl) {
		final InforCalendar it = new InforCalendar(m_firstDayOfWeek);
		it.setTime(((SpinnerDateModel) m_yearBox.getModel()).getDate());
		int rYar = it.get(Calendar.YEAR);
		int rMon;
		int rDay;
		if (dayl.getForeground() == DAYS_BACKGROUND) {
			rMon = m_monthBox.getSelectedIndex();
			rDay = Integer.parseInt(dayl.getText());
			// Cells before the month are at least day 23 (at most 6 cells from a month of 28 or
			// more days). Cells after the month are at most day 14 (42 cells minus a 28-day month
			// with offset 0). So a day below 15 belongs to the next month, and any other to the
			// previous month.
			if (rDay < 15) {
				if (rMon == Calendar.DECEMBER) {
					rMon = Calendar.JANUARY;
					++rYar;
				}
				else {
					++rMon;
				}
			}
			else if (rMon == Calendar.JANUARY) {
				rMon = Calendar.DECEMBER;
				--rYar;
			}
			else {
				--rMon;
			}
			m_calendar.set(rYar, rMon, rDay);
			final Date slcDate = m_calendar.getTime();
			select(slcDate);
		}
		else {
			// Resets the previously selected cell to plain text so that only one cell is
			// highlighted.
			if (m_dayLabel != null) {
				m_dayLabel.setForeground(DAYS_FOREGROUND);
				m_dayLabel.setOpaque(false);
				m_dayLabel.setBorder(EMPTY_BORDER);
			}
			m_dayLabel = dayl;
			m_dayLabel.setForeground(SELECTED_DAY_FOREGROUND);
			m_dayLabel.setOpaque(true);
			try {
				rDay = Integer.parseInt(dayl.getText());
			}
			catch (final NumberFormatException e) {
				rDay = 1;
			}
			// Records the full date in m_calendar, which beforeOK later reports, and shows it
			// formatted in the result label.
			m_calendar.set(rYar, m_monthBox.getSelectedIndex(), rDay);
			final Date slcDate = m_calendar.getTime();
			m_resultDate.setText(getFormat(getFramework()).format(slcDate));
		}
	}

	/**
	 * Maps a day of the current month to its cell. For example, with m_offset 6, day 1 goes to row
	 * 1, column 6, and day 2 to row 2, column 0.
	 */
	private void setSelected(final int day) {
		setSelected(m_daysLabels[(day + m_offset - 1) / 7 + 1][(day + m_offset - 1) % 7]);
	}

	/**
	 * Rebuilds the grid for the month in m_monthBox and the year in m_yearBox. It then reselects
	 * the old day number so the highlight follows a month or year change.
	 */
	private void update() {

		int oldday = getSelectedDay();

		for (int i = 0; i < 7; ++i) {
			m_daysLabels[1][i].setText(" ");
			m_daysLabels[5][i].setText(" ");
			m_daysLabels[6][i].setText(" ");
		}
		// The day is set to 1 before the month so that a lenient calendar on day 31 does not roll
		// a shorter month forward. The month is then read from the combo box and the year from the
		// spinner.
		m_calendar.set(Calendar.DAY_OF_MONTH, 1);
		m_calendar.set(Calendar.MONTH, m_monthBox.getSelectedIndex() + 0);
		final InforCalendar it = new InforCalendar(m_firstDayOfWeek);
		it.setTime(((SpinnerDateModel) m_yearBox.getModel()).getDate());
		final int rYar = it.get(Calendar.YEAR);
		m_calendar.set(Calendar.YEAR, rYar);
		// For example, with Monday (2) as the first day of the week and the 1st on a Wednesday
		// (4), the offset is 2. With the 1st on a Sunday (1) the result is -1, which becomes 6.
		m_offset = m_calendar.get(Calendar.DAY_OF_WEEK) - it.getFirstDayOfWeek();
		if (m_offset < 0) {
			m_offset = 7 + m_offset;
		}

		m_lastDay = m_calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		final int weekMonth = m_monthBox.getSelectedIndex() + 0;
		m_monthText.setText(m_monthlist[weekMonth] + " " + rYar);

		final InforCalendar prevCalendar = new InforCalendar(m_firstDayOfWeek);
		int prevMonth = (m_monthBox.getSelectedIndex() == Calendar.JANUARY) ? Calendar.DECEMBER : (m_monthBox.getSelectedIndex() - 1 + 0);
		int prevYear = (m_monthBox.getSelectedIndex() == Calendar.JANUARY) ? rYar - 1 : rYar;
		prevCalendar.set(Calendar.DAY_OF_MONTH, 1);
		prevCalendar.set(Calendar.MONTH, prevMonth);
		prevCalendar.set(Calendar.YEAR, prevYear);
		final int prevlastDay = prevCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		final InforCalendar nextCalendar = new InforCalendar(m_firstDayOfWeek);
		int nextMonth = (m_monthBox.getSelectedIndex() == Calendar.DECEMBER) ? Calendar.JANUARY : (m_monthBox.getSelectedIndex() + 1);
		int nextYear = (m_monthBox.getSelectedIndex() == Calendar.DECEMBER) ? rYar + 1 : rYar;
		nextCalendar.set(Calendar.DAY_OF_MONTH, 1);
		nextCalendar.set(Calendar.MONTH, nextMonth);
		nextCalendar.set(Calendar.YEAR, nextYear);

		int labelMonth = 0;
		int labelYear = 0;
		int labelDay = 0;
		Color dayColor = null;

		// Fills 42 cells with a running position day from 1 to 42. With offset 3 and a 30-day
		// previous month, positions 1 to 3 show 28, 29 and 30 in grey. The current month follows,
		// and positions after it start again at 1 for the next month.
		for (int j = 0; j <= 5; ++j) {
			for (int k = 0; k <= 6; ++k) {
				final int day = j * 7 + k + 1;
				if (day - 1 < m_offset) {
					labelMonth = prevCalendar.get(Calendar.MONTH);
					labelYear = prevCalendar.get(Calendar.YEAR);
					labelDay = day + prevlastDay - m_offset;
					dayColor = DAYS_BACKGROUND;
				}
				if (day - 1 >= m_offset && day - 1 < m_lastDay + m_offset) {
					labelMonth = weekMonth;
					labelYear = rYar;
					labelDay = day - m_offset;
					dayColor = DAYS_FOREGROUND;
				}
				if (day - 1 >= m_lastDay + m_offset) {
					labelMonth = nextCalendar.get(Calendar.MONTH);
					labelYear = nextCalendar.get(Calendar.YEAR);
					labelDay = day - m_lastDay - m_offset;
					dayColor = DAYS_BACKGROUND;
				}
				setDayLabel(j, k, labelDay, dayColor);
				// Each week label takes the week-of-year of the first cell in its row, so a row
				// that starts in the previous or next month uses that month and year.
				if (k == 0) {
					setWeekLabel(j, labelYear, labelMonth, labelDay);
				}
			}
		}
		if (oldday != -1) {
			// Clamps the day, for example 31 to 30 when switching to a 30-day month.
			if (oldday > m_lastDay) {
				oldday = m_lastDay;
			}
			setSelected(oldday);
		}
	}

	private void setDayLabel(final int row, final int col, final int day, final Color color) {
		m_daysLabels[row + 1][col].setText(String.valueOf(day));
		m_daysLabels[row + 1][col].setForeground(color);
	}

	private void setWeekLabel(final int row, final int year, final int month, final int day) {
		final String txt = m_week + getWeekNumber(year, month, day);
		m_weekLabels[row].setText(txt);
	}

	/**
	 * Selecting the current cell again on focus changes re-applies its highlight and result text.
	 */
	public void focusGained(final FocusEvent e) {
		setSelected(m_dayLabel);
	}

	public void focusLost(final FocusEvent e) {
		setSelected(m_dayLabel);
	}

	/**
	 * Both the month box and the year spinner feed the same rebuild.
	 */
	public void itemStateChanged(final ItemEvent e) {
		update();
	}

	public void stateChanged(final ChangeEvent e) {
		update();
	}

	/**
	 * Arrow keys move the selection within the month with setSelected. At a month edge they build
	 * a date in the neighbouring month and go through select(Date), which switches the view. Other
	 * keys are ignored.
	 */
	public void keyPressed(final KeyEvent e) {
		final int selectedDay = getSelectedDay();
		switch (e.getKeyCode()) {
		default:
			break;

		case KeyEvent.VK_LEFT: {
			// At day 1, LEFT goes to the last day of the previous month, with December of the year
			// before when leaving January.
			if (selectedDay > 1) {

				setSelected(selectedDay - 1);
			}
			else {
				final InforCalendar it = new InforCalendar(m_firstDayOfWeek);

				it.setTime(((SpinnerDateModel) m_yearBox.getModel()).getDate());
				int year = it.get(Calendar.YEAR);
				int month = m_monthBox.getSelectedIndex() - 1;
				if (month < 0) {
					year--;
					month = Calendar.DECEMBER;
				}
				final int monthLength = getMonthLength(month, year);
				m_calendar.set(year, month, monthLength);
				final Date slcDate = m_calendar.getTime();
				select(slcDate);
			}
			break;
		}
		case KeyEvent.VK_RIGHT: {
			// At the last day, RIGHT goes to day 1 of the next month, crossing into January of the
			// next year after December.
			if (selectedDay < m_lastDay) {
				setSelected(selectedDay + 1);
			}
			else {

				final InforCalendar it = new InforCalendar(m_firstDayOfWeek);
				it.setTime(((SpinnerDateModel) m_yearBox.getModel()).getDate());
				int year = it.get(Calendar.YEAR);
				int month = m_monthBox.getSelectedIndex() + 1;
				if (month > Calendar.DECEMBER) {
					month = Calendar.JANUARY;
					year++;
				}
				m_calendar.set(year, month, 1);
				final Date slcDate = m_calendar.getTime();
				select(slcDate);
			}
			break;
		}
		case KeyEvent.VK_UP: {
			if (selectedDay > 7) {
				setSelected(selectedDay - 7);
			}
			else {
				final InforCalendar it = new InforCalendar(m_firstDayOfWeek);
				it.setTime(((SpinnerDateModel) m_yearBox.getModel()).getDate());
				int year = it.get(Calendar.YEAR);
				int month = m_monthBox.getSelectedIndex() - 1;
				if (month < 0) {
					year--;
					month = Calendar.DECEMBER;
				}
				final int monthLength = getMonthLength(month, year);
				// Moving up from the first week lands seven days earlier in the previous month.
				// For example, selectedDay = 3 with a 28-day previous month gives 28 - 4 = 24.
				final int day = monthLength - Math.abs(selectedDay - 7);
				m_calendar.set(year, month, day);
				final Date slcDate = m_calendar.getTime();
				select(slcDate);
			}
			break;
		}
		case KeyEvent.VK_DOWN: {
			if (selectedDay <= m_lastDay - 7) {
				setSelected(selectedDay + 7);
			}
			else {
				final InforCalendar it = new InforCalendar(m_firstDayOfWeek);
				it.setTime(((SpinnerDateModel) m_yearBox.getModel()).getDate());
				int year = it.get(Calendar.YEAR);
				int month = m_monthBox.getSelectedIndex() + 1;
				if (month > Calendar.DECEMBER) {
					month = Calendar.JANUARY;
					year++;
				}
				// Moving down past the month end wraps into the next month. For example, selectedDay = 28
				// with m_lastDay 30 gives 5.
				final int day = (selectedDay - m_lastDay) + 7;
				m_calendar.set(year, month, day);
				final Date slcDate = m_calendar.getTime();
				select(slcDate);
			}
			break;
		}
		}
	}

	public void keyReleased(final KeyEvent e) {
	}

	public void keyTyped(final KeyEvent e) {
	}

	/**
	 * Blank cells are ignored. A double click selects and confirms through doOk. A single click
	 * moves focus to the grid so that the arrow keys work next.
	 */
	public void mouseClicked(final MouseEvent e) {
		final JLabel label = (JLabel) e.getSource();
		if (!label.getText().equals(" ")) {
			setSelected(label);
			if (e.getClickCount() >= 2) {
				doOk();
			}
			else {
				m_daysGrid.requestFocus();
			}
		}
	}

	public void mouseEntered(final MouseEvent e) {
	}

	public void mouseExited(final MouseEvent e) {
	}

	public void mousePressed(final MouseEvent e) {
	}

	public void mouseReleased(final MouseEvent e) {
	}

	/**
	 * Reads day, month and year out of the date before touching the widgets. Setting the spinner
	 * and month box fires update(), which resets m_calendar's fields, so the values must be
	 * captured first. Once the grid shows the target month, setSelected(m_day) highlights the day.
	 */
	public Date select(final Date slDate) {
		m_calendar.setTime(slDate);
		m_day = m_calendar.get(Calendar.DAY_OF_MONTH);
		m_month = m_calendar.get(Calendar.MONTH);
		m_year = m_calendar.get(Calendar.YEAR);
		m_yearBox.setValue(slDate);
		m_monthBox.setSelectedIndex(m_month - 0);
		setSelected(m_day);

		m_okClicked = false;
		if (!m_okClicked) {
			return null;
		}
		m_calendar.set(Calendar.DAY_OF_MONTH, getSelectedDay());
		m_calendar.set(Calendar.MONTH, m_monthBox.getSelectedIndex() + 0);
		final InforCalendar it = new InforCalendar(m_firstDayOfWeek);
		it.setTime(((SpinnerDateModel) m_yearBox.getModel()).getDate());
		final int rYar = it.get(Calendar.YEAR);
		m_calendar.set(Calendar.YEAR, rYar);
		return m_calendar.getTime();
	}

	/**
	 * Selects today's date, as used by the Today button.
	 */
	public Date select() {
		java.util.Date d = new java.util.Date();
		Date qd = d;
		return select(qd);
	}

	/**
	 * Opts in to a setDate(null) call on cancel.
	 */
	public void tellCancelled() {
		m_tellCancelled = true;
	}

	/**
	 * Fires setDate(null) when Cancel is pressed and tellCancelled had been called.
	 */
	public void doCancel() {
		if (m_listener != null && m_tellCancelled) {
			m_listener.setDate(null);
		}

		super.doCancel();
	}

	/**
	 * For February, uses the Gregorian rule by checking whether year divided by 4, 100 or 400 is a
	 * whole number: divisible by 4 and not by 100, or divisible by 400. So a year divisible by 100
	 * but not 400 keeps 28 days.
	 */
	private int getMonthLength(final int month, final int year) {
		if (month == Calendar.FEBRUARY) {
			final double yearBy4 = year / 4D;
			final double yearBy400 = year / 400D;
			final double yearBy100 = year / 100D;
			if (yearBy4 == Math.floor(yearBy4) && yearBy100 != Math.floor(yearBy100) || yearBy400 == Math.floor(yearBy400)) {
				return 29;
			}
		}
		return s_monthlength[month];
	}

	private int getWeekNumber(final int i, final int j) {

		final InforCalendar it = new InforCalendar(m_firstDayOfWeek);
		it.setTime(((SpinnerDateModel) m_yearBox.getModel()).getDate());
		it.set(m_year, i - 0, 1);
		return it.get(Calendar.WEEK_OF_YEAR);
	}

	private int getWeekNumber(final int year, final int month, final int day) {

		// Uses the dialog's first day of week, so week numbers match the grid's column order.
		final InforCalendar it = new InforCalendar(m_firstDayOfWeek);
		it.set(year, month, day);
		return it.get(Calendar.WEEK_OF_YEAR);
	}

	/**
	 * The date format used for the result label comes from the framework's system settings.
	 */
	public static DateFormat getFormat(final Framework framework) {
		return SystemUtil.getDateFormat(framework);
	}

	/**
	 * Widens the preferred size so the week and day panels fit.
	 */
	public Dimension getPreferredSize() {
		// Takes the larger of the base preferred width and the week panel plus day grid plus a
		// fixed margin; the height stays the same.
		final int weekDaysPanelWidth = m_daysGrid.getPreferredSize().width;
		final int weeksPanelWidth = m_weeksPanel.getPreferredSize().width;
		return new Dimension(Math.max(super.getPreferredSize().width, weekDaysPanelWidth + weeksPanelWidth + 34),
				super.getPreferredSize().height);
	}

	/**
	 * Reports itself as focusable so the day grid can take keyboard focus and receive the key and
	 * focus events registered in construct().
	 */
	private static class FocusablePanel extends JPanel {

		public FocusablePanel(final LayoutManager layout) {
			super(layout);
		}

		public boolean isFocusable() {
			return true;
		}

	}
}
