/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.print;

import ilog.views.gantt.IlvHierarchyChart;
import java.awt.*;
import java.awt.print.*;
import javax.swing.*;

/** Prints a chart through the Java print service, or shows its first page in a dialog. */
public class IlvGanttPrintingController
{
  private final IlvGanttPrintableDocument document;
  public IlvGanttPrintingController(IlvHierarchyChart chart) { document = new IlvGanttPrintableDocument(chart); }
  public Object getDocument() { return document; }
  public void print(boolean showDialog) throws PrinterException
  {
    PrinterJob job = PrinterJob.getPrinterJob();
    job.setPrintable(document);
    if (!showDialog || job.printDialog()) job.print();
  }
  public void printPreview(JDialog dialog)
  {
    final PageFormat pf = PrinterJob.getPrinterJob().defaultPage();
    JComponent page = new JComponent() {
      protected void paintComponent(Graphics g)
      {
        g.setColor(Color.white);
        g.fillRect(0, 0, getWidth(), getHeight());
        document.print(g, pf, 0);
      }
    };
    page.setPreferredSize(new Dimension((int) pf.getWidth(), (int) pf.getHeight()));
    dialog.getContentPane().add(new JScrollPane(page), BorderLayout.CENTER);
    dialog.pack();
    dialog.setVisible(true);
  }
}
