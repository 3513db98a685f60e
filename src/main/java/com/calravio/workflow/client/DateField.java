/*
 * Shows a date as locale-formatted text in a read-only field, with a calendar button beside it.
 * The button opens a new modal calendar dialog each time, preselected with the current date and
 * reporting back to this panel as its listener. The constructor and setDate both keep the date and
 * the displayed text in step. The date must not be null, because both call getTime on it.
 */
package com.calravio.workflow.client;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.dialogs.CalendarDialog;
import com.calravio.webtop.client.dialogs.ICalendarListener;
import com.calravio.webtop.client.trusted.SystemUtil;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.client.utils.SpringUtilities;
import com.calravio.webtop.client.widgets.ImageButton;
import com.calravio.webtop.client.widgets.JTextComponentCreator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

public class DateField extends JPanel implements ICalendarListener
{
  private final Framework m_framework;
  private JTextField m_edit = null;
  private ImageButton m_imageButton = null;
  private Date m_date = null;

  public DateField(Framework a_fw, Date a_date)
  {
	m_edit = JTextComponentCreator.createTextField();
	m_framework = a_fw;
	m_date = a_date ;
	m_edit.setText(SystemUtil.getLocalFormattedDate(m_framework, m_date.getTime()));

	setLayout(new SpringLayout());
	add(m_edit);
	m_imageButton = new ImageButton(m_framework, ResourceFactory.makeIcon("webtop/client/icons/calendar.gif"));
	m_imageButton.setRolloverIcon(ResourceFactory.makeIcon("webtop/client/icons/calendar_mo.gif"));

	// The text can never be typed into; the date changes only through setDate.
	m_edit.setEnabled(false);
	m_imageButton.addActionListener( new ActionListener()
	{
	  public void actionPerformed(ActionEvent e)
	  {
		CalendarDialog dlg = getCalendarDialog();
		dlg.showModal();
	  }
	});
	add (m_imageButton);
	SpringUtilities.makeCompactGrid(this,
		1, 2,        //rows, cols
		0, 0,        //initX, initY
		3, 3);       //xPad, yPad
  }


  /**
   * Replaces the stored date and reformats the text; the return value is always true.
   */
  public boolean setDate(Date a_date)
  {
	m_date = a_date;
	m_edit.setText(SystemUtil.getLocalFormattedDate(m_framework, m_date.getTime()));
	return true;
  }

  public Date getDate ()
  {
	return (m_date);
  }

  /**
   * Toggles only the button; the text field stays disabled in every case.
   */
  public void setEnabled(boolean a_enable)
  {
	m_imageButton.setEnabled(a_enable);
  }

  /**
   * Protected so a subclass can supply a differently set up dialog; the listener is this panel.
   */
  protected CalendarDialog getCalendarDialog()
  {
	CalendarDialog dlg = new CalendarDialog(m_framework);
	dlg.select(m_date);
	dlg.setListener(this);
	return dlg;
  }

}
