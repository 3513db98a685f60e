package com.calravio.webtop.client.utils;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.RepaintManager;

public class ComponentPrinter implements Printable {
  private Component component;

  /**
   * Prints a component, scaled and centered on the page.
   * 
   * @param c
   *          the component to be printed
   * @param printRect
   *          the area of the component to fit on the page
   */

  public static void printComponent(Component c, Rectangle printRect) {
    ComponentPrinter printer = new ComponentPrinter(c);
    printer.setPrintRect(printRect);
    printer.print();
  }

  private ComponentPrinter(Component c) {
    component = c;
  }

  private Rectangle m_printRect;

  public void setPrintRect(Rectangle r) {
    m_printRect = r;
  }

  public void print() {
    PrinterJob printJob = PrinterJob.getPrinterJob();
    printJob.setPrintable(this);
    // Nothing prints if the user cancels the dialog.
    if (printJob.printDialog())
      try {
        printJob.print();
      } catch (PrinterException pe) {
        System.out.println("Error printing: " + pe);
      }
  }

  // Scales to 90% of the imageable area and centers the result
  @Override
  public int print(Graphics g, PageFormat pf, int pageIndex) {
    // Everything fits on one page, so only page 0 exists.
    if (pageIndex > 0) {
      return (Printable.NO_SUCH_PAGE);
    } else {
      Graphics2D g2d = (Graphics2D) g;

      // A print rectangle must be set, with non-zero width and height.
      double xScale = pf.getImageableWidth() / m_printRect.getWidth();
      double yScale = pf.getImageableHeight() / m_printRect.getHeight();

      // The smaller ratio keeps the aspect ratio. For a 468x648 imageable area and a 936x648
      // rectangle: xScale 0.5, yScale 1.0, scale 0.5 × 0.9 = 0.45, width 421.2, startX =
      // imageableX + 23.4.
      double scale = Math.min(xScale, yScale);
      scale *= 0.90;

      double scaledWidth = m_printRect.getWidth() * scale;
      double scaledHeight = m_printRect.getHeight() * scale;

      double startX = pf.getImageableX() + 0.5 * (pf.getImageableWidth() - scaledWidth);
      double startY = pf.getImageableY() + 0.5 * (pf.getImageableHeight() - scaledHeight);

      g2d.translate(startX, startY);
      g2d.scale(scale, scale);
      // Translating by the negated rectangle origin after scaling puts the rectangle's top-left
      // corner at (startX, startY), so only the chosen area lands on the page.
      g2d.translate(-m_printRect.getX(), -m_printRect.getY());

      disableDoubleBuffering(component);
      component.paint(g2d);
      enableDoubleBuffering(component);

      return (Printable.PAGE_EXISTS);
    }
  }

  /**
   * Turns double buffering off globally, as it slows printing down.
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
