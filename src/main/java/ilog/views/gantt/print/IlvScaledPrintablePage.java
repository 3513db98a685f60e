package ilog.views.gantt.print;

import ilog.views.util.print.IlvPage;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;

/**
 * A page that scales its objects by xScale and yScale on top of the page transform already in the
 * graphics.
 */
public class IlvScaledPrintablePage extends IlvPage
{
	private double xScale = 1.0;
	private double yScale = 1.0;
	
	
	/**
	 * Constructs an ilvScaledPrintablePage.
	 * @param xScale The scale used to print horizontaly the page.
	 * @param yScale The scale used to print verticaly the page.
	 */
	public IlvScaledPrintablePage(double xScale, double yScale)
	{
		this.xScale = xScale;
		this.yScale = yScale;
	}
	/**
	 * @return Returns the xScale.
	 */
	public double getXScale()
	{
		return xScale;
	}
	/**
	 * @return Returns the yScale.
	 */
	public double getYScale()
	{
		return yScale;
	}
    /**
     * Prints the components added to the page. This method can be overriden to add a specific
     * rendering layer.
     * @param g the graphics component used for rendering
     * @param pageFormat the format of the page to print
     * @param pageIndex the index of the page
     */
    protected void printObjects(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException
    {
      	Graphics2D g2d = (Graphics2D)g;
      	AffineTransform oldTransform = g2d.getTransform();
      	
      	AffineTransform printScaleTransform = g2d.getTransform();
      	// Concatenation applies the scale in the current user space, after any existing page
      	// transform.
      	printScaleTransform.concatenate(new AffineTransform( xScale, 0.0, 0.0, yScale, 0.0, 0.0 ));
      		// Scale and shear are kept but the translation is floored to whole units, so drawing
      		// starts from an integral origin. For example, 72.6 becomes 72 and -0.4 becomes -1.
      		printScaleTransform.setTransform(printScaleTransform.getScaleX(),
						printScaleTransform.getShearY(),
						printScaleTransform.getShearX(),
						printScaleTransform.getScaleY(),
      				Math.floor(printScaleTransform.getTranslateX()),
					Math.floor(printScaleTransform.getTranslateY()));
      	
      	g2d.setTransform(printScaleTransform);
      	super.printObjects(g, pageFormat, pageIndex);
      	// Restoring the saved transform keeps the scale from leaking into anything drawn after the
      	// objects.
      	g2d.setTransform(oldTransform);
    }

}
