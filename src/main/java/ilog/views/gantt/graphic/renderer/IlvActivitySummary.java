package ilog.views.gantt.graphic.renderer;

import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.gantt.graphic.IlvActivityGraphic;

import java.awt.Color;

/**
 * The graphic representation for a chart activity summary.
 * It is made of a main bar, a start symbol and an end symbol.
 */
public class IlvActivitySummary
    extends IlvActivityCompositeRenderer {


    /**
     * Creates a summary.
     */
    public IlvActivitySummary() {
        // The main bar always shows the center text as its tooltip, ignoring the start and end
        // edge zones of IlvActivityBar.
        IlvActivityBar mainBar = new IlvActivityBar() {
            public String getToolTipText(IlvActivityGraphic activityGraphic,
                                         IlvPoint mousePoint,
                                         IlvTransformer t)
            {
                return getToolTipCenterText(activityGraphic, mousePoint, t);
            }
        };
        IlvActivityGraphicRenderer startSymbol = new IlvActivitySymbol();
        IlvActivitySymbol endSymbol = new IlvActivitySymbol();
        // Adding order fixes the indices used by the accessors: 0 is the main bar, 1 the start
        // symbol and 2 the end symbol.
        addRenderer(mainBar);
        addRenderer(startSymbol);
        addRenderer(endSymbol);

        mainBar.setBottomMargin(.5f);
        mainBar.setBackground(Color.cyan);
        // The bar shows the label from setLabel instead of the activity name. While no label is
        // set, null is passed to the base label.
        mainBar.setDisplayedProperty(null);
        mainBar.setThickness(0);

        startSymbol.setForeground(Color.blue);
        endSymbol.setForeground(Color.blue);

        // Alignment 1 is the same value setEndSymbol applies, and setStartSymbol uses 0.
        endSymbol.setAlignment(1);
    }

    /**
     * Returns the main bar (the aggregated bar at the summary level).
     */
    public IlvActivityRenderer getMainBar()
    {
        return getRenderer(0);
    }

    /** 
     * Sets the main bar (the aggregated bar at the summary level).
     */
    public void setMainBar(IlvActivityRenderer bar)
    {
        // If fewer renderers exist, setRenderer pads with nulls first.
        setRenderer(0, bar);
    }

    /**
     * Returns the symbol for the start of the aggregated activities 
     * (like the start of the first row activity).
     */
    public IlvActivityRenderer getStartSymbol()
    {
        return getRenderer(1);
    }

    /** 
     * Sets the symbol for the start of the aggregated activities 
     */
    public void setStartSymbol(IlvActivityRenderer symbol)
    {
        // The alignment is forced on the passed symbol itself, so a symbol shared elsewhere
        // changes too. Other renderer types are stored unchanged.
        if (symbol instanceof IlvBasicActivitySymbol)
            ((IlvBasicActivitySymbol)symbol).setAlignment(0);
        setRenderer(1, symbol);
    }

    /**
     * Returns the symbol for the end of the aggregated activities 
     * (like the end of the last row activity).
     */
    public IlvActivityRenderer getEndSymbol()
    {
        return getRenderer(2);
    }

    /** 
     * Sets the symbol for the end of the aggregated activities 
     * @param sym The new value
     */
    public void setEndSymbol(IlvActivityRenderer sym)
    {
        // The alignment is forced on the passed symbol itself, so a symbol shared elsewhere
        // changes too.
        if (sym instanceof IlvBasicActivitySymbol)
            ((IlvBasicActivitySymbol)sym).setAlignment(1);
        setRenderer(2, sym);
    }

}
