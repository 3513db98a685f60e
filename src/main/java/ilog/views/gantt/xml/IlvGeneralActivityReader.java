/*
 * Extends the simple activity reader so that createActivity builds general activities.
 * readActivity lets the superclass read the activity first, then reads user properties from the
 * same element.
 */
package ilog.views.gantt.xml;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.model.general.IlvGeneralActivity;
import ilog.views.gantt.property.IlvUserPropertyHolder;

import java.util.Date;

import org.w3c.dom.Element;

/**
 * An activity reader that creates general activities and reads their user
 * properties.
 */
public class IlvGeneralActivityReader extends IlvSimpleActivityReader {
    @Override
    public IlvActivity readActivity(Element sourceNode, IlvGanttDocumentReader.Context ctx)
            throws IlvGanttReaderException {
        IlvActivity activity = super.readActivity(sourceNode, ctx);

        // An activity that holds no user properties is returned exactly as the superclass read it,
        // with no property pass.
        if (activity instanceof IlvUserPropertyHolder)
            IlvGeneralUtil.readProperties(sourceNode, ctx,
                    (IlvUserPropertyHolder) activity);

        return activity;
    }

    @Override
    protected IlvActivity createActivity(String id, String name,
            Date startTime, Date endTime) {
        return new IlvGeneralActivity(id, name, startTime, endTime);
    }
}
