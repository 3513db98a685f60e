/*
 * Prints one AWT component as a single page. The static entry point creates a printer for the
 * component, stores the x and y offsets and opens the platform print dialog. When the job runs,
 * the page callback moves the graphics origin to the imageable area plus those offsets and paints
 * the component with the repaint manager's double buffering switched off.
 */
package com.calravio.webtop.client.utils;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.RepaintManager;

/**
 * The static printComponent method allows you to print any given component. The component's double buffering
 * is disabled temporarily while it is painted.
 *
 */
public class ComponentPrinter implements Printable
{
	private Component componentToBePrinted;

	/**
	 * Offsets in page units that are added to the imageable origin; for example, imageable X 72.0
	 * with offsetX 10 translates by 82.
	 */
	private int offsetX = 0;
	private int offsetY = 0;

	public static void printComponent(Component c, int offsetX, int offsetY)
	{
		ComponentPrinter printer = new ComponentPrinter(c);
		printer.setOffsetX(offsetX);
		printer.setOffSetY(offsetY);
		printer.print();
	}

	private ComponentPrinter(Component componentToBePrinted)
	{
		this.componentToBePrinted = componentToBePrinted;
	}

	public void setOffsetX(int offsetX)
	{
		this.offsetX = offsetX;
	}

	public void setOffSetY(int offsetY)
	{
		this.offsetY = offsetY;
	}

	public int getOffsetX()
	{
		return offsetX;
	}

	public int getOffsetY()
	{
		return offsetY;
	}

	public void print()
	{
		PrinterJob printJob = PrinterJob.getPrinterJob();
		printJob.setPrintable(this);

		// A cancelled dialog returns false, and then nothing is printed.
		if(printJob.printDialog())
		{
			try
			{
				printJob.print();
			}
			catch(PrinterException e)
			{
				System.out.println("Error printing: " + e);
			}
		}
	}

	public int print(Graphics g, PageFormat pageFormat, int pageIndex)
	{
		// Only page 0 exists, so the component is painted once without scaling, and any later
		// index ends the job.
		if(pageIndex > 0)
		{
			return(NO_SUCH_PAGE);
		}
		else
		{
			Graphics2D g2d = (Graphics2D)g;
			g2d.translate( new Double(offsetX + pageFormat.getImageableX()).intValue(), new Double(offsetY + pageFormat.getImageableY()).intValue());

			disableDoubleBuffering(componentToBePrinted);
			componentToBePrinted.paint(g2d);
			// Buffering is switched on afterwards whatever its earlier setting was, and the
			// setting lives on the shared repaint manager rather than on the component.
			enableDoubleBuffering(componentToBePrinted);

			return(PAGE_EXISTS);
		}
	}

	/**
	* Turns double buffering off globally.
	* @see enableDoubleBuffering(Component c)
	*/
	public static void disableDoubleBuffering(Component c) {
		RepaintManager currentManager = RepaintManager.currentManager(c);
		currentManager.setDoubleBufferingEnabled(false);
	}

	/**
	* Re-enables double buffering globally.
	*/
	public static void enableDoubleBuffering(Component c) {
		RepaintManager currentManager = RepaintManager.currentManager(c);
		currentManager.setDoubleBufferingEnabled(true);
	}
}
