package ilog.views.gantt.xml;

import ilog.views.gantt.IlvResource;
import ilog.views.gantt.model.general.IlvGeneralResource;
import ilog.views.gantt.property.IlvUserPropertyHolder;

import org.w3c.dom.Element;

/**
 * This class reads {@link IlvGeneralResource} from a SDXL document.
 */
public class IlvGeneralResourceReader
    extends IlvSimpleResourceReader
{
    /**
     * Creates and returns an {@link IlvGeneralResource} from an
     * XML element in a SDXL document.
     * @param element  A DOM element.
     * @param context  The reader context.
     */
    public IlvResource readResource(Element element,
                                    IlvGanttDocumentReader.Context context)
        throws IlvGanttReaderException
    {
	// Built through the overridden createResource, so the result is normally a property holder.
	IlvResource resource = super.readResource(element, context);
        // Resource types without user properties skip property reading.
        if (resource instanceof IlvUserPropertyHolder) {
            IlvGeneralUtil.readProperties(element, context,
                                          (IlvUserPropertyHolder)resource);
        }
        return resource;
    }

    /**
     * Hook used by the base reader; id, name and levels are passed through unchanged.
     */
    protected IlvResource createResource(String id, String name, float levels) {
        return new IlvGeneralResource(id, name, levels);
    }
}
