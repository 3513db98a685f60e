package com.calravio.eboks.client;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JEditorPane;

/**
 * Prints the page shown in a JEditorPane: the pane is scaled to the page width and cut into pages.
 */
public class HTMLPrinter implements Printable
{
	private PrinterJob m_job = PrinterJob.getPrinterJob();

	private JEditorPane m_pane;

	/**
	 * @return true when the user confirmed the print dialog
	 */
	public boolean showPrintDialog()
	{
		return m_job.printDialog();
	}

	public void printJEditorPane(JEditorPane a_pane, boolean a_print) throws PrinterException
	{
		// When a_print is false nothing is printed and the pane is not kept.
		if (!a_print)
			return;
		m_pane = a_pane;
		m_job.setPrintable(this);
		m_job.print();
	}

	public int print(Graphics a_g, PageFormat a_format, int a_page)
	{
		// Only scales down, so a pane narrower than the page prints at full size; Math.max keeps a
		// pane of width 0 from dividing by zero.
		double scale = Math.min(1.0, a_format.getImageableWidth() / Math.max(1, m_pane.getWidth()));
		// Page height in pane pixels: scale 0.5 and 700 printable points give 1400.
		double pageHeight = a_format.getImageableHeight() / scale;
		// A page starting at or below the pane's bottom ends the job.
		if (a_page * pageHeight >= m_pane.getHeight())
			return NO_SUCH_PAGE;
		Graphics2D g = (Graphics2D)a_g;
		g.translate(a_format.getImageableX(), a_format.getImageableY());
		g.scale(scale, scale);
		// Moves this page's slice to the top and clips to it, so only that slice is painted.
		g.translate(0, -a_page * pageHeight);
		g.setClip(0, (int)(a_page * pageHeight), m_pane.getWidth(), (int)Math.ceil(pageHeight));
		m_pane.print(g);
		return PAGE_EXISTS;
	}
}
