package ilog.views.gantt.graphic.renderer;

import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.swing.IlvSwingUtil;
import ilog.views.util.text.IlvDateFormatFactory;

import java.text.DateFormat;
import java.util.Date;

/**
 * A symbol rendering to use in a Gantt chart. This renderer draws a symbol in
 * the Gantt Chart.
 * This symbol extends the
 * <a href="../../../../../ilog/views/gantt/graphic/renderer/IlvBasicActivitySymbol.html">IlvBasicActivitySymbol</a>.
 * It adds the ability to display a tooltip when the mouse is over the symbol which
 * contains the description of the activity and the date of the symbol.
 */
public class IlvActivitySymbol extends IlvBasicActivitySymbol
{
    private DateFormat toolTipDateFormat;

    /**
     * The default tooltip format uses date and time styles of 2 in the current locale. It can be
     * replaced through setToolTipDateFormat.
     */
    public IlvActivitySymbol() {
	super();
        toolTipDateFormat = IlvDateFormatFactory
            .getDateTimeInstance(2,2,IlvLocaleUtil.getCurrentULocale());
    }

    public DateFormat getToolTipDateFormat() {
        return toolTipDateFormat;
    }

    public void setToolTipDateFormat(DateFormat toolTipDateFormat) {
        this.toolTipDateFormat = toolTipDateFormat;
    }

    /**
     * Subclasses can override this to change the first line of the HTML tooltip.
     */
    protected String getToolTipTextDescriptionPart(IlvActivityGraphic activity) {
        return activity.getActivity().getName();
    }

    /**
     * The tooltip shows the time on the side the symbol is aligned to. Any non-zero alignment uses
     * the end time.
     */
    public String getToolTipText(IlvActivityGraphic activity,
                                 IlvPoint point,
                                 IlvTransformer transformer) {
	Date d;
	// Alignment 0 means the symbol is aligned on the start time.
	if (getAlignment() == 0) {
	    d = getStartTime(activity);
	} else {
	    d = getEndTime(activity);
	}
        // The format must be non-null whenever a tooltip is requested.
        String text = toolTipDateFormat.format(d);
	if (text != null) {
	    // HTML tooltips show two lines, the description and the date. Plain tooltips show the date
	    // alone.
	    if (IlvSwingUtil.isHTMLToolTipsSupported()) {
                return IlvSwingUtil.createMultiLineToolTipText(new String[] {
                                     getToolTipTextDescriptionPart(activity),
                                     text},
                                     2);
            } else {
                return text;
            }
        }
        // This is reached only when the format yields null, and falls back to the renderer's own
        // tooltip text.
        return getToolTipText();
    }

}
