package ilog.views.gantt.graphic;

import ilog.views.IlvManagerLayer;
import ilog.views.IlvManagerView;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.gantt.graphic.grid.IlvGanttGridContext;
import ilog.views.gantt.graphic.grid.IlvGanttGridRenderer;
import ilog.views.util.print.IlvPrintUtil;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * Layer that draws a {@link ilog.views.gantt.graphic.grid.IlvGanttGridRenderer} in a view.
 */
class IlvGanttGridLayer
    extends IlvManagerLayer
{
    private IlvGanttGridContext context;
    private IlvGanttGridRenderer grid;

    IlvGanttGridLayer(IlvGanttGridRenderer grid, IlvGanttGridContext context)
    {
        super(Integer.MAX_VALUE, Integer.MAX_VALUE);
        this.context = context;
        this.setGrid(grid);
    }

    /**
     * Returns the grid renderer that is rendered in this layer.
     * @return the grid renderer
     */
    public IlvGanttGridRenderer getGrid() 
    {
        return this.grid;
    }
    
    /**
     * Sets the grid renderer to render in this layer.
     * @param grid the grid renderer to draw in this grid layer
     */
    public void setGrid(IlvGanttGridRenderer grid) 
    {
        this.grid = grid;
    }
    
    /**
     * Draws the grid.
     * @param g the graphic environment
     */
    void drawGrid(Graphics g, IlvGanttGridContext context) 
    {
        // A null renderer is allowed and simply draws nothing.
        if (this.grid != null) {
            this.grid.draw(g, context);
        }
    }
    
    /**
     * Same as draw but doesn't use the bounding box of the layer, and
     * will be drawn over the whole view.
     */
    @Override
    protected void draw(Graphics g, IlvManagerView view)
    {
        if (!isVisible(view)) {
            return;
        }
        
        // The layer's own content is drawn first, so the grid paints on top of it.
        super.draw(g, view);
        
        // The grid is drawn with the live context instead of the layer bounding box, so it covers
        // the whole view.
        this.drawGrid(g, this.context);
    }
    
    public void print(Graphics g, IlvRect rect, IlvTransformer t) {        
        if (!this.isVisible()) {
            return;
        }
        // Works on a copy so that transforming and intersecting do not alter the caller's
        // rectangle.
        IlvRect box = new IlvRect(rect);
        if (t != null) {
            t.boundingBox(box, false);
        }
        Shape oldClip = g.getClip();
        Rectangle graphicsClip = g.getClipBounds();
        if (graphicsClip != null) {
            // Printing is limited to the part of the requested area that lies inside the current
            // clip.
            box.intersection(new IlvRect(graphicsClip.x, graphicsClip.y,
                                         graphicsClip.width,
                                         graphicsClip.height));
        }
        Rectangle2D.Float target = new Rectangle2D.Float(box.x, box.y,
                                                         box.width, box.height);
        // The graphics must be a Graphics2D; any other Graphics fails here with
        // ClassCastException.
        Graphics2D g2d = (Graphics2D) g;
        g2d.clip(target);
        // The previous hint and clip are saved and restored after drawing, leaving the caller's
        // graphics state as it was.
        Object oldVal = g2d.getRenderingHint(IlvPrintUtil.KEY_PRINTING);
        g2d.setRenderingHint(IlvPrintUtil.KEY_PRINTING,
                IlvPrintUtil.VALUE_PRINT_ON);   

        // The context is wrapped with the print transformer, so the grid is laid out with it
        // rather than with the view transformer.
        this.drawGrid
        (g, new IlvTransformedGanttGridContext(this.context, t));
        g2d.setRenderingHint(IlvPrintUtil.KEY_PRINTING, oldVal); 
        g2d.setClip(oldClip);
    }
}
