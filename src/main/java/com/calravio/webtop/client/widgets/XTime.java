/*
 * Provides a Swing time-entry widget that shows a time in the framework's display format and
 * reports edits to its widget listener as backend strings in HHmm or HHmmss form. Values from the
 * datasource go through getTime into the inner JTime field. Each document change runs
 * updateDatasourceWithValue, which parses the text with the display formatter, then a simpler
 * formatter, then fixed fallback patterns, and formats the result back into backend form. Arrow
 * keys step or highlight the hour, minute, second or AM/PM part in place. The formatters and field
 * widths are static and shared by every instance, and the constructor must create them before any
 * value is parsed.
 */
package com.calravio.webtop.client.widgets;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.trusted.SystemUtil;
import com.calravio.webtop.client.utils.DateTimeUtil;
import com.calravio.webtop.util.StringUtil;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

// a time edit field; the backend format is HHmm or HHmmss
public class XTime extends XWidget implements DocumentListener
{

   /**
    * Picks the seconds or no-seconds variant everywhere: display format, simple formatter, backend
    * format, field width, and whether arrow keys can reach a seconds part.
    */
   private boolean m_showseconds;
   /**
    * Display widths cached across instances; -1 means not yet measured. They are computed once, by
    * the first constructor, and are not redone when the formatters are re-created on Unix.
    */
   private static int s_sizeWithSeconds = -1;
   private static int s_sizeWithoutSeconds = -1;

   /**
    * Shared by all instances; a null value here is what makes the constructor build this and the
    * three formatters that follow.
    */
   private static DateFormatter s_dateFormatterSimple = null;
   private static DateFormatter s_dateFormatterSecondsSimple;
   /**
    * Backend formats serve both directions: getTime parses incoming datasource strings with them,
    * and updateDatasourceWithValue formats parsed dates with them before reporting.
    */
   private static SimpleDateFormat s_backEndFormat;
   private static SimpleDateFormat s_backEndFormatSeconds;

   /**
    * Last-resort parsers tried in three passes: first HH:mm or h:mmaa, then HHmm or hhmmaa, then
    * HH or hhaa. Because each accepts only text of its own pattern length, "0930" is skipped by
    * HH:mm (5 characters) and parsed by HHmm (4 characters).
    */
   private static SimpleDateFormat s_fallback1 = new FallbackSimpleDateFormat("HH:mm");
   private static SimpleDateFormat s_fallback2 = new FallbackSimpleDateFormat("HHmm");
   private static SimpleDateFormat s_fallback3 = new FallbackSimpleDateFormat("HH");
   private static SimpleDateFormat s_fallback4 = new FallbackSimpleDateFormat("h:mmaa");
   private static SimpleDateFormat s_fallback5 = new FallbackSimpleDateFormat("hhmmaa");
   private static SimpleDateFormat s_fallback6 = new FallbackSimpleDateFormat("hhaa");

   /**
    * Set while a datasource value is being shown, so the document events caused by that
    * programmatic setValue are not sent back out through updateDatasourceWithValue.
    */
   private boolean m_ignoreTextFieldChanges = false;

   // only parses text whose length matches the pattern length
   private static class FallbackSimpleDateFormat extends SimpleDateFormat
   {
      private FallbackSimpleDateFormat()
      {
         super();
      }

      private FallbackSimpleDateFormat(String a_pattern, DateFormatSymbols a_formatSymbols)
      {
         super(a_pattern, a_formatSymbols);
      }

      private FallbackSimpleDateFormat(String a_pattern, Locale a_locale)
      {
         super(a_pattern, a_locale);
      }

      private FallbackSimpleDateFormat(String a_pattern)
      {
         super(a_pattern);
      }

      /**
       * On a length mismatch this returns null without touching a_pos, instead of letting
       * SimpleDateFormat try a partial or lenient parse.
       */
      public Date parse(String a_text, ParsePosition a_pos)
      {
         if (textCanBeParsed(a_text))
            return super.parse(a_text, a_pos);
         else
            return null;
      }

      /**
       * A length mismatch gives null rather than a ParseException, which is why the caller tests
       * value for null after each attempt as well as catching the exception.
       */
      public Date parse(String a_source) throws ParseException
      {
         if (textCanBeParsed(a_source))
            return super.parse(a_source);
         else
            return null;
      }

      /**
       * Compares against the raw pattern length, so "hhaa" (4) accepts "09pm" and "h:mmaa" (6)
       * accepts "9:30am". Null text is never parseable.
       */
      private boolean textCanBeParsed(String a_text)
      {
         return (a_text != null && a_text.length() == toPattern().length());
      }
   }

   /**
    * Formatted text field that starts with a default DateFormatter; the XTime constructor later
    * swaps that formatter's format for the framework display format.
    */
   private static class JTime extends JFormattedTextField
   {
      /**
       * True only for the duration of the superclass focus handling.
       */
      private boolean m_inProcessFocusEvent = false;

      public JTime()
      {
         super(new DateFormatter());
      }

      // while JFormattedTextField is having its focusEvent processed
      // calls to setText and setValue are ignored
      public void processFocusEvent(FocusEvent e)
      {
         // JFormattedTextField may commit or revert its text while it handles focus changes; with
         // the flag raised, those setText and setValue calls do nothing, so the text as typed
         // survives a focus change.
         m_inProcessFocusEvent = true;
         super.processFocusEvent(e);
         m_inProcessFocusEvent = false;
      }

      public void setText(String a_text)
      {
         if (m_inProcessFocusEvent == false)
            super.setText(a_text);
      }

      public void setValue(Object a_value)
      {
         if (m_inProcessFocusEvent == false)
            super.setValue(a_value);
      }
   }

   /**
    * Order matters. The static formatters must exist before the width is chosen and before any
    * value is parsed. The display format is installed before the listeners are registered, so
    * later document events are parsed with it.
    */
   public XTime(Framework a_fw, int a_size, boolean a_displayOnly, boolean a_showseconds, String a_fieldName)
   {
      super(a_fw, a_fieldName, new JTime(), a_displayOnly);

      // initialise static date formatters
      // on Unix they are re-initialised for every new widget
      if (s_dateFormatterSimple == null || SystemUtil.isUnixOS())
      {

         // initialise simple date formatter which will be used as a fall back if framework's time format does not
         // succeed in parsing the field
         s_dateFormatterSimple = new DateFormatter();
         s_dateFormatterSecondsSimple = new DateFormatter();

         // The simple formatter mirrors only the clock style of the framework format. A pattern
         // ending in the AM/PM letter "a", such as "h:mm a", becomes "hhmmaa"; any other pattern
         // becomes "HHmm".
         String pattern = SystemUtil.getTimeFormatWithoutSeconds(getFramework()).toPattern();
         if (pattern.endsWith("a"))
            pattern = "hhmmaa";
         else
            pattern = "HHmm";
         s_dateFormatterSimple.setFormat(new SimpleDateFormat(pattern));
         pattern = SystemUtil.getTimeFormatWithSeconds(getFramework()).toPattern();
         if (pattern.endsWith("a"))
            pattern = "hhmmssaa";
         else
            pattern = "HHmmss";
         s_dateFormatterSecondsSimple.setFormat(new SimpleDateFormat(pattern));
         // The backend formats are created only here, so getTime and updateDatasourceWithValue
         // depend on at least one constructor having run.
         s_backEndFormatSeconds = new SimpleDateFormat("HHmmss");
         s_backEndFormat = new SimpleDateFormat("HHmm");
      }

      if (s_sizeWithSeconds == -1)
      {
         // The sample time has a two-digit hour, minute and second, so the width covers the widest
         // usual rendering. With "HH:mm:ss" it renders as "11:11:59" (length 8). With "h:mm a" in
         // an English locale it renders as "11:11 AM" (length 8).
         Calendar c = Calendar.getInstance();
         c.set(1970, 1, 1, 11, 11, 59);
         s_sizeWithSeconds = SystemUtil.getTimeFormatWithSeconds(getFramework()).format(c.getTime()).length();
         s_sizeWithoutSeconds = SystemUtil.getTimeFormatWithoutSeconds(getFramework()).format(c.getTime()).length();
      }

      m_showseconds = a_showseconds;
      if (m_showseconds)
         setXWidgetSize(s_sizeWithSeconds);
      else
         setXWidgetSize(s_sizeWithoutSeconds);

      // After this, the field both displays values and makes its first parse attempt with the
      // framework display format.
      setOpaque(false);
      ((DateFormatter) ((JFormattedTextField) m_mainComponent).getFormatter()).setFormat(getDateFormatter());

      ((JFormattedTextField) m_mainComponent).addKeyListener(this);
      ((JFormattedTextField) m_mainComponent).getDocument().addDocumentListener(this);
   }

   // the framework's display time format, with or without seconds
   private SimpleDateFormat getDateFormatter()
   {
      // Besides picking the display pattern, this format also supplies the AM/PM strings that the
      // arrow-key handling searches for in the text.
      if (m_showseconds)
         return SystemUtil.getTimeFormatWithSeconds(getFramework());
      else
         return SystemUtil.getTimeFormatWithoutSeconds(getFramework());
   }

   /**
    * Second parse attempt in updateDatasourceWithValue, used when the display formatter rejects
    * the text.
    */
   private DateFormatter getDateFormatterSimple()
   {
      if (m_showseconds)
         return s_dateFormatterSecondsSimple;
      else
         return s_dateFormatterSimple;
   }

   public void datasourceLabelChanged(String a_newLabel)
   {
   }

   public void datasourceStateChanged(int a_newState)
   {
   }

   /**
    * Turns a backend string into a Date and sets it as the field value, so the field shows it in
    * display format. A null date leaves the field empty.
    */
   public void datasourceValueChanged(String a_newValue)
   {
      m_ignoreTextFieldChanges = true;

      Date date = getTime(a_newValue);

      ((JFormattedTextField) m_mainComponent).setValue(date);

      if (m_mainComponent.hasFocus())
         ((JFormattedTextField) m_mainComponent).selectAll();

      // The superclass receives the displayed text, not the backend string that came in.
      super.datasourceValueChanged(((JFormattedTextField) m_mainComponent).getText());
      m_ignoreTextFieldChanges = false;
   }

   /**
    * Makes the incoming string fit the backend pattern for the current mode before parsing. With
    * seconds shown, "0930" becomes "093000" and parses as 09:30:00. Without seconds, "093015" is
    * cut to "0930". Blank or null input gives null. A ParseException is printed and also gives
    * null.
    */
   private Date getTime(String a_txt)
   {
      try
      {

         if (a_txt == null || a_txt.trim().equals(""))
            return null;

         Date date = null;

         // datasource time may or may not have seconds on it,
         // so pad or cut the field to the expected length
         if (m_showseconds && a_txt.length() == 4)
            date = s_backEndFormatSeconds.parse(a_txt + "00");
         else if (m_showseconds == false && a_txt.length() == 6)
            date = s_backEndFormat.parse(a_txt.substring(0, 4));
         else if (m_showseconds)
            date = s_backEndFormatSeconds.parse(a_txt);
         else
            date = s_backEndFormat.parse(a_txt);
         return date;
      }
      catch (ParseException e)
      {
         e.printStackTrace();
      }
      return null;
   }

   public XWidget cloneWidget()
   {
      // The clone keeps the display-only flag, seconds mode and field name; as a new XTime it goes
      // through the static setup again, which re-creates the formatters on Unix.
      return new XTime(getFramework(), -1, m_displayOnly, m_showseconds, m_fieldName);
   }

   public void focusGained(FocusEvent focusGainedEvent)
   {
      super.focusGained(focusGainedEvent);
      Runnable r = new Runnable()
      {
         public void run()
         {
            ((JFormattedTextField) m_mainComponent).selectAll();
         }
      };
      // Deferred until the current focus event has been fully processed, so the selection is made
      // on the field's final text.
      SwingUtilities.invokeLater(r);
   }

   public void focusLost(FocusEvent focusLostEvent)
   {
      super.focusLost(focusLostEvent);
   }

   public String getText()
   {
      // Returns the text in display format, not the backend form.
      return ((JFormattedTextField) m_mainComponent).getText();
   }

   public void setWidgetSpecificReadOnly(boolean a_readOnly)
   {
      // Tab focus depends only on display-only, while editability follows a_readOnly. A read-only
      // field that is not display-only can still be tabbed to.
      m_mainComponent.setFocusable(!m_displayOnly); // allows tab order to find it.
      ((JFormattedTextField) m_mainComponent).setEditable(!a_readOnly);
   }

   /**
    * True means the grid should handle up/down. A missing highlight counts as length 5 so it
    * forces true. A highlighted part such as the hour "09" (2 characters) returns false, so the
    * widget steps the time. A selectAll on "09:30" (5 characters) returns true. Display-only
    * fields always defer to the grid.
    */
   public boolean handleUpDownByGrid()
   {
      if (isDisplayOnly() == false)
      {
         // without a highlight, or with a highlight longer than 4 characters,
         // up/down arrows are left to the grid
         Highlighter hilite = ((JTextField) m_mainComponent).getHighlighter();
         int length = (hilite.getHighlights().length == 0) ? 5 : hilite.getHighlights()[0].getEndOffset()
               - hilite.getHighlights()[0].getStartOffset();
         return length > 4;
      }
      else
         return true;
   }

   /**
    * Escape, up/down and left/right are handled here; every other key goes to the superclass.
    */
   public void keyPressed(KeyEvent e)
   {
      // escape on a field with a short highlight selects the whole text
      if (e.getKeyCode() == KeyEvent.VK_ESCAPE && !handleUpDownByGrid())
      {
         Highlighter hilite = ((JTextField) m_mainComponent).getHighlighter();
         // Removing the part highlight and selecting everything makes handleUpDownByGrid true
         // again, so in a grid the next up/down goes back to row navigation. The key is still
         // passed to the superclass after being consumed.
         hilite.removeAllHighlights();
         ((JTextField) m_mainComponent).selectAll();
         e.consume();
         super.keyPressed(e);
         return;
      }
      else if (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_UP)
      {
         // if in grid and handle up downs to grid, skip
         if (isInGrid() && handleUpDownByGrid())
         {
            super.keyPressed(e);
            return;
         }
         // up/down changes the part of the time under the caret:
         // hours by an hour, minutes by a minute, seconds by a second,
         // and toggles AM/PM

         String[] ampm = getDateFormatter().getDateFormatSymbols().getAmPmStrings();

         try
         {
            int position = ((JFormattedTextField) m_mainComponent).getCaretPosition();
            String text = getText();

            String AM = ampm[0];
            String PM = ampm[1];

            int AMpos = text.indexOf(AM);
            int PMpos = text.indexOf(PM);

            int selectionStart = 0;
            int selectionEnd = 0;
            // A caret at or after the AM marker toggles it. For example, "09:30 AM" with the caret
            // at 7 becomes "09:30 PM" with 6..8 selected. This setText produces document events,
            // so the new value is reported through updateDatasourceWithValue.
            if (AMpos > -1 && position >= AMpos)
            {
               selectionStart = AMpos;
               selectionEnd = selectionStart + PM.length();
               text = text.substring(0, AMpos) + PM;
               ((JFormattedTextField) m_mainComponent).setText(text);
            }
            else if (PMpos > -1 && position >= PMpos)
            {
               selectionStart = PMpos;
               selectionEnd = selectionStart + AM.length();
               text = text.substring(0, PMpos) + AM;
               ((JFormattedTextField) m_mainComponent).setText(text);
            }
            else
            {
               // An empty field has a null value, and Calendar.setTime(null) throws. Control then
               // goes to the outer catch, which starts from the current time.
               Date time = (Date) ((JFormattedTextField) m_mainComponent).getValue();

               Calendar c = Calendar.getInstance();
               c.setTime(time);

               int hour = 0;
               // With a 12-hour display, Calendar.HOUR gives 0 to 11, so 0 is shown as 12 for
               // midnight and noon.
               if (AMpos > -1 || PMpos > -1)
               {
                  hour = c.get(Calendar.HOUR);
                  if (hour == 0)
                     hour = 12;
               }
               else
                  hour = c.get(Calendar.HOUR_OF_DAY);

               int minute = c.get(Calendar.MINUTE);
               // The hour is searched unpadded and the minute and second padded to two digits,
               // each searched after the previous part. With "09:05:07", the hour "9" is at 1, the
               // minute "05" is found at 3, and the second "07" is found at 6.
               String hourString = "" + hour;
               String minuteString = "";
               String secondString = "";
               // look up previous minutes and seconds to position our selection
               if (minute < 10)
                  minuteString = "0" + minute;
               else
                  minuteString = "" + minute;

               int sec = c.get(Calendar.SECOND);
               if (sec < 10)
                  secondString = "0" + sec;
               else
                  secondString = "" + sec;

               selectionStart = text.indexOf(hourString);
               int minuteIndex = selectionStart + hourString.length();
               selectionEnd = minuteIndex;
               minuteIndex += text.substring(minuteIndex).indexOf(minuteString);

               int secondIndex = minuteIndex + minuteString.length();
               if (m_showseconds)
                  secondIndex += text.substring(secondIndex).indexOf(secondString);
               else
                  secondIndex = Integer.MAX_VALUE;

               // Steps are 3,600,000 ms for an hour, 60,000 ms for a minute and 1,000 ms for a
               // second, applied to the Date from getValue. Going past midnight wraps the
               // displayed time, so 23:30 plus one hour shows 00:30.
               long timelong = time.getTime();
               // A caret before the minute part steps the hour, and the selection stays on the
               // hour range found above.
               if (position < minuteIndex)
               {
                  if (e.getKeyCode() == KeyEvent.VK_DOWN)
                     timelong -= 3600000L;
                  else
                     timelong += 3600000L;
                  time.setTime(timelong);
               }
               else if ((minuteIndex <= position) && (position < secondIndex))
               {
                  selectionStart = minuteIndex;
                  selectionEnd = minuteIndex + minuteString.length();
                  if (e.getKeyCode() == KeyEvent.VK_DOWN)
                     timelong -= 60000L;
                  else
                     timelong += 60000L;
                  time.setTime(timelong);
               }
               else
               {
                  selectionStart = secondIndex;
                  selectionEnd = secondIndex + secondString.length();
                  if (e.getKeyCode() == KeyEvent.VK_DOWN)
                     timelong -= 1000L;
                  else
                     timelong += 1000L;
                  time.setTime(timelong);
               }

               ((JFormattedTextField) m_mainComponent).setValue(time);
               // the new text may be one character shorter
               char endChar = ((JTextField) m_mainComponent).getText().charAt(selectionEnd - 1);
               if (!Character.isDigit(endChar))
               {
                  selectionEnd--;
                  if (position > 0)
                     position--;
               }
            }
            try
            {
               // Offsets can be invalid when a part was not found by indexOf; addHighlight then
               // throws, and the field simply stays without a highlight.
               Highlighter hilite = ((JFormattedTextField) m_mainComponent).getHighlighter();
               hilite.addHighlight(selectionStart, selectionEnd, DefaultHighlighter.DefaultPainter);
            }
            catch (Exception ex)
            {
               // ignore exception, just no highlight
            }
            ((JFormattedTextField) m_mainComponent).setCaretPosition(position);
         }
         catch (Exception ex)
         {
            // no usable time in the field: start from the current time and highlight the hour
            Date time = new Date();
            ((JFormattedTextField) m_mainComponent).setValue(time);
            // Setting the current time fires document events that report it. The hour is then
            // located the same way as above and highlighted as the starting part.
            Calendar c = Calendar.getInstance();
            c.setTime(time);
            String text = getText();
            int AMpos = text.indexOf(ampm[0]);
            int PMpos = text.indexOf(ampm[1]);
            int selectionStart = 0;
            int hour = 0;
            if (AMpos > -1 || PMpos > -1)
            {
               hour = c.get(Calendar.HOUR);
               if (hour == 0)
                  hour = 12;
            }
            else
               hour = c.get(Calendar.HOUR_OF_DAY);

            String hourString = "" + hour;
            selectionStart = text.indexOf(hourString);
            int selectionEnd = selectionStart + hourString.length();
            try
            {
               Highlighter hilite = ((JFormattedTextField) m_mainComponent).getHighlighter();
               hilite.addHighlight(selectionStart, selectionEnd, DefaultHighlighter.DefaultPainter);
            }
            catch (Exception exc)
            {
               // ignore exception, just no highlight
            }
         }
         // Consuming the key stops the field's default up/down handling after the time has been
         // changed here.
         e.consume();
      }
      else if (e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_RIGHT)
      {
         // left/right moves the caret, wrapping around, and highlights the
         // hour, minute, second or AM/PM part at the new position
         try
         {
            // The caret wraps around: LEFT at 0 goes to the end of the text, and RIGHT at the end
            // goes to 0.
            int position = ((JFormattedTextField) m_mainComponent).getCaretPosition();
            String text = getText();
            int newPosition;
            if (e.getKeyCode() == KeyEvent.VK_LEFT)
            {
               if (position == 0)
                  newPosition = text.length();
               else
                  newPosition = position - 1;
            }
            else
            {
               if (position == text.length())
                  newPosition = 0;
               else
                  newPosition = position + 1;
            }

            String[] ampm = getDateFormatter().getDateFormatSymbols().getAmPmStrings();

            String AM = ampm[0];
            String PM = ampm[1];

            int AMpos = text.indexOf(AM);
            int PMpos = text.indexOf(PM);

            int selectionStart = 0;
            int selectionEnd = 0;

            // Unlike up/down, this only highlights the marker and does not toggle it.
            if (AMpos > -1 && newPosition >= AMpos)
            {
               selectionStart = AMpos;
               selectionEnd = selectionStart + AM.length();
            }
            else if (PMpos > -1 && newPosition >= PMpos)
            {
               selectionStart = PMpos;
               selectionEnd = selectionStart + PM.length();
            }
            else
            {
               // A null value throws here and leaves everything unchanged, through the outer
               // catch. A position before the minute part keeps the hour range selected.
               Date time = (Date) ((JFormattedTextField) m_mainComponent).getValue();
               Calendar c = Calendar.getInstance();
               c.setTime(time);

               int hour = 0;
               if (AMpos > -1 || PMpos > -1)
               {
                  hour = c.get(Calendar.HOUR);
                  if (hour == 0)
                     hour = 12;
               }
               else
                  hour = c.get(Calendar.HOUR_OF_DAY);

               int minute = c.get(Calendar.MINUTE);
               String hourString = "" + hour;
               String minuteString = "";
               String secondString = "";
               // look up previous minutes and seconds to position our selection
               if (minute < 10)
                  minuteString = "0" + minute;
               else
                  minuteString = "" + minute;

               int sec = c.get(Calendar.SECOND);
               if (sec < 10)
                  secondString = "0" + sec;
               else
                  secondString = "" + sec;

               selectionStart = text.indexOf(hourString);
               int minuteIndex = selectionStart + hourString.length();
               selectionEnd = minuteIndex;
               minuteIndex += text.substring(minuteIndex).indexOf(minuteString);

               int secondIndex = minuteIndex + minuteString.length();
               if (m_showseconds)
                  secondIndex += text.substring(secondIndex).indexOf(secondString);
               else
                  secondIndex = Integer.MAX_VALUE;

               if ((minuteIndex <= newPosition) && (newPosition < secondIndex))
               {
                  selectionStart = minuteIndex;
                  selectionEnd = minuteIndex + minuteString.length();
               }
               else if (newPosition >= secondIndex)
               {
                  selectionStart = secondIndex;
                  selectionEnd = secondIndex + secondString.length();
               }

            }

            try
            {
               Highlighter hilite = ((JFormattedTextField) m_mainComponent).getHighlighter();
               // Part-wise movement happens only when a highlight already exists, such as one from
               // up/down or the selection highlight. The caret then goes to the start of the new
               // part for LEFT or its end for RIGHT. Without a highlight, the caret just moves by
               // one.
               if (hilite.getHighlights().length > 0)
               {
                  hilite.removeAllHighlights();
                  hilite.addHighlight(selectionStart, selectionEnd, DefaultHighlighter.DefaultPainter);
                  if (e.getKeyCode() == KeyEvent.VK_LEFT)
                     ((JFormattedTextField) m_mainComponent).setCaretPosition(selectionStart);
                  else
                     ((JFormattedTextField) m_mainComponent).setCaretPosition(selectionEnd);
               }
               else
                  ((JFormattedTextField) m_mainComponent).setCaretPosition(newPosition);
            }
            catch (Exception ex)
            {
               // ignore exception, just no highlight
            }
         }
         catch (Exception ex)
         {
         }
         // The caret has already been placed above, so consuming the key keeps the field from
         // moving it a second time.
         e.consume();
      }
      else
      {
         super.keyPressed(e);
      }
   }

   // whether the field can be tabbed to or not.
   public boolean canBeFocusedIfEnabled()
   {
      // Tab focus depends only on visibility, not on display-only or read-only state.
      return isVisible();
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.calravio.webtop.client.widgets.XWidget#isSomeSortOfEdit()
    *
    * always returns true
    */
   protected boolean isSomeSortOfEdit()
   {
      return true;
   }

   public void changedUpdate(DocumentEvent e)
   {
      // Every keystroke reaches updateDatasourceWithValue. A full replacement such as setText
      // arrives as a removal followed by an insertion, so the listener is also called with the
      // in-between text.
      if (m_ignoreTextFieldChanges == false)
      {
         // value changed - edit
         updateDatasourceWithValue(true);
      }
   }

   public void insertUpdate(DocumentEvent ev)
   {
      if (m_ignoreTextFieldChanges == false)
      {
         // value changed - edit
         updateDatasourceWithValue(true);
      }

   }

   public void removeUpdate(DocumentEvent e)
   {
      if (m_ignoreTextFieldChanges == false)
      {
         // value changed - edit
         updateDatasourceWithValue(true);
      }

   }

   /**
    * Does nothing without a widget listener. Otherwise it turns the current text into a Date, then
    * reports it in backend form, or reports the raw text when no parse succeeds. For example,
    * "9:30" under "H:mm" is reported as "093000" and "0930".
    */
   protected void updateDatasourceWithValue(boolean a_isRealChange)
   {
      String text = ((JFormattedTextField) m_mainComponent).getText();
      if (m_widgetListener != null)
      {

         text = text.trim();
         Date value = null;
         if (text.startsWith("-") || text.startsWith("+"))
         {
            // relative time: "+n" or "-n" seconds from now
            try
            {

               // When the "erp" backend supports server dates, the relative text is passed up
               // unchanged for the backend to evaluate, and the local computation is skipped.
               AbstractBackend erpBackend = getFramework().getBackend("erp");
               if (erpBackend != null && erpBackend.supportsServerDate())
               {
                  // the backend evaluates the relative time itself, so pass the text up as is
                  m_widgetListener.valueChanged(text, text, a_isRealChange, null);
                  super.datasourceValueChanged(text);
               }
               else
               {
                  // A lone "+" or "-" means now. "-90" means 90 seconds ago. A non-numeric tail
                  // throws, leaving value null, so the raw text is reported.
                  int secs = 0;
                  if (text.length() > 1)
                     secs = Integer.parseInt(text.substring(1));

                  Date now = new Date();
                  if (text.startsWith("-"))
                     value = new Date(now.getTime() - 1000 * secs);
                  else
                     value = new Date(now.getTime() + 1000 * secs);
               }
            }
            catch (Exception ex)
            {
               value = null;
            }
         }
         else
         {
            // pad a three digit time such as 930 to 0930
            if (text.length() == 3 && StringUtil.isNumeric(text))
               text = "0" + text;
            try
            {
               // The display formatter is tried first; it throws ParseException when the text does
               // not fit the framework pattern.
               value = (Date) ((JFormattedTextField) m_mainComponent).getFormatter().stringToValue(text);
            }
            catch (ParseException e)
            {
               // the framework's time format could not parse the text,
               // fall back to the simple formatter
               try
               {
                  // Uses the same seconds mode as the display. The text is first rewritten by
                  // DateTimeUtil.convertInfor24to12HourClock using the simple pattern (for example
                  // HHmm or hhmmaa) and then parsed.
                  DateFormatter dateFormatter = getDateFormatterSimple();
                  text = DateTimeUtil.convertInfor24to12HourClock(text,
                        ((SimpleDateFormat) dateFormatter.getFormat()).toPattern());
                  value = (Date) dateFormatter.stringToValue(text);
               }
               catch (Exception e2)
               {
                  // still unparseable, try a sequence of fallback formats

                  try
                  {
                     // In each pass, text containing "am" or "pm" uses the 12-hour pattern,
                     // numeric text uses the 24-hour pattern, and other text leaves value null.
                     if (hasAmPm(text))
                        value = s_fallback4.parse(text);
                     else if (StringUtil.isNumeric(text))
                        value = s_fallback1.parse(text);
                  }
                  catch (ParseException e3)
                  {
                     value = null;
                  }

                  if (value == null)
                  {
                     try
                     {
                        if (hasAmPm(text))
                           value = s_fallback5.parse(text);
                        else if (StringUtil.isNumeric(text))
                           value = s_fallback2.parse(text);
                     }
                     catch (ParseException e3)
                     {
                        value = null;
                     }
                  }

                  if (value == null)
                  {
                     try
                     {
                        if (hasAmPm(text))
                           value = s_fallback6.parse(text);
                        else if (StringUtil.isNumeric(text))
                           value = s_fallback3.parse(text);
                     }
                     catch (ParseException e3)
                     {
                        value = null;
                     }
                  }
               }
            }
         }
         // Only a successfully parsed time is converted to backend strings.
         if (value != null)
         {
            if (m_widgetListener != null)
            {
               String backendFormat = "";
               if (m_showseconds)
                  backendFormat = s_backEndFormatSeconds.format(value);
               else
                  backendFormat = s_backEndFormat.format(value);

               if (!"".equals(backendFormat))
               {
                  // The first argument is always in HHmmss form, while the second follows the
                  // seconds mode. For 14:05:09 without seconds, these are "140509" and "1405".
                  m_widgetListener.valueChanged(s_backEndFormatSeconds.format(value), backendFormat, a_isRealChange,
                        null);

               }
            }
         }
         else
         {
            // unparseable text is passed on as entered
            m_widgetListener.valueChanged(text, text, a_isRealChange, null);
         }
      }
   }

   private boolean hasAmPm(String a_text)
   {
      // Looks for the literal "am" or "pm" in any case, not for the locale's AM/PM strings used by
      // the arrow keys.
      return (a_text.toLowerCase().contains("am") || a_text.toLowerCase().contains("pm"));
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.calravio.webtop.client.widgets.XWidget#isDecorationAllowed()
    * 
    * allows decoration only when display only
    */
   public boolean isDecorationAllowed()
   {
      // Decoration is allowed only while the field is display-only.
      return isDisplayOnly();
   }

   /**
    * Returns the foreground color to be used when in its 'normal' state.
    */
   protected Color getNormalForegroundColor()
   {
      // Uses the look-and-feel text field foreground, the same as a plain text field.
      return UIManager.getColor("TextField.foreground");
   }

   /**
    * Returns the background color based on the editor style to be used when in its 'normal' state.
    */
   protected Color getNormalBackgroundColor()
   {
      // Editable, non-dummy fields use XEdit's state-based background, so they match the other
      // edit fields.
      if (!m_dummy && !isDisplayOnly())
      {
         return XEdit.getBackgroundColorByState(this);
      }

      return super.getNormalBackgroundColor();
   }
}
