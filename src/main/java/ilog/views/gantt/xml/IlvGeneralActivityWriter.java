/*
 * Writes an activity through the superclass first, then adds its user properties to the same
 * element when the activity holds them; any other activity is written by the superclass alone.
 */
package ilog.views.gantt.xml;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.property.IlvUserPropertyHolder;

import org.w3c.dom.Element;

/**
 * An activity writer that also writes the user properties of activities.
 */
public class IlvGeneralActivityWriter extends IlvSimpleActivityWriter {
    @Override
    public void writeActivity(Element targetNode, IlvActivity activity,
            IlvGanttDocumentWriter.Context ctx) throws Exception {
        super.writeActivity(targetNode, activity, ctx);

        if (activity instanceof IlvUserPropertyHolder)
            IlvGeneralUtil.writeProperties(targetNode, ctx,
                    (IlvUserPropertyHolder) activity);
    }
}
