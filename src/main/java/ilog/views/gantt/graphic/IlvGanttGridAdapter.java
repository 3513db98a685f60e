/*
 * Lets grid renderers read a Gantt sheet's locale, transformer, time converter and visible rows
 * through the grid context interface. Each method forwards straight to the sheet given at
 * construction.
 */
package ilog.views.gantt.graphic;

import com.ibm.icu.util.ULocale;

import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.gantt.graphic.grid.IlvGanttGridContext;

class IlvGanttGridAdapter
    implements IlvGanttGridContext
{

    private IlvGanttSheet ganttSheet;
    
    public IlvGanttGridAdapter(IlvGanttSheet sheet)
    {
        this.ganttSheet = sheet;
    }

    public ULocale getULocale()
    {
        // Locale and transformer come from the sheet's manager-view side.
        return ((IlvManagerView) this.ganttSheet).getULocale();
    }

    public IlvTransformer getTransformer()
    {
        return ((IlvManagerView) this.ganttSheet).getTransformer();
    }

    public IlvTimeConverter getTimeConverter()
    {
        return this.ganttSheet.getTimeConverter();
    }

    public int getVisibleGanttRowCount()
    {
        return this.ganttSheet.getVisibleGanttRowCount();
    }

    public IlvGanttRow getVisibleGanttRowAt(int index)
    {
        return this.ganttSheet.getVisibleGanttRowAt(index);
    }

    /**
     * Only the point's vertical position picks the row, via yFloor; x plays no part.
     */
    public IlvGanttRow getVisibleGanttRowAt(IlvPoint point)
    {
        return this.ganttSheet.ganttRowFromPosition(point.yFloor());
    }
}
