package ilog.views.gantt.xml;

import ilog.views.gantt.IlvResource;
import ilog.views.gantt.property.IlvUserPropertyHolder;
import ilog.views.util.IlvRuntimeException;

import org.w3c.dom.Element;

/**
 * This class writes {@link IlvGeneralResource} named <em>resource</em>
 * in SDXL.
 */
public class IlvGeneralResourceWriter
    extends IlvSimpleResourceWriter
{

    /**
     * Fill in a &lt;resource&gt; node with the {@link IlvGeneralResource}
     * property as in :
     * <pre>
     * &lt;resource&gt;
     *   &lt;property name="a_property"&gt;A_VALUE&lt;/property&gt;
     * &lt;/resource&gt;
     * </pre>
     * @param element  The parent element.
     * @param res      The resource.
     * @param context  The writer context.
     */
    public void writeResource(Element element,
			      IlvResource res,
			      IlvGanttDocumentWriter.Context context)
    {
	// Base attributes come first; property children are appended afterwards to the same element.
	super.writeResource(element, res, context);
	// Resources without user properties are written with base attributes only.
	if (res instanceof IlvUserPropertyHolder) {
            try {
                IlvGeneralUtil.writeProperties(element, context,
                                               (IlvUserPropertyHolder)res);
            }
            catch (Exception e) {
                // Property write failures are rethrown unchecked, keeping the original exception
                // as cause.
                throw new IlvRuntimeException(e);
            }
        }
    }

}
