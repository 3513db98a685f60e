/*
 * Chooses the parameter handler for a Gantt servlet request from the value of its "request"
 * parameter. The values image, hitmap and capabilities each map to their own handler, and any
 * other value goes to the superclass. Each handler is created on first use and then reused through
 * the fields of the single factory instance. Every handler subclass starts from the common Gantt
 * parameters that GanttParameterHandler adds in its constructor, then adds the parameters of its
 * own request type.
 */
package ilog.views.gantt.servlet;

import ilog.views.util.servlet.IlvRequestParameter;
import ilog.views.util.servlet.IlvServletParameterHandler;
import ilog.views.util.servlet.IlvServletParameterHandlerFactory;

import javax.servlet.ServletRequest;

/**
 * The <CODE>IlvGanttServletParameterHandlerFactory</CODE> creates an 
 * instance of a parameter handler for the Gantt servlets.
 * 
 */
public class IlvGanttServletParameterHandlerFactory extends
IlvServletParameterHandlerFactory {

    /**
     * The constructor is private, so this instance, returned by getInstance, is the only one.
     */
    private static final IlvGanttServletParameterHandlerFactory INSTANCE = 
        new IlvGanttServletParameterHandlerFactory();
    
    /**
     * Returns the singleton instance of the factory.
     * @return the factory's instance.
     * 
     */
    public static IlvGanttServletParameterHandlerFactory getInstance() {
        return INSTANCE;
    }
    
    /**
     * These stay null until the first request of their type, and from then on that one handler is
     * returned for every request of the type.
     */
    private ImageRequestParametersHandler imageRequestParametersHandler;
    private CapabilitiesRequestParametersHandler capabilitiesRequestParametersHandler;
    private HitMapRequestParametersHandler hitMapRequestParametersHandler;
    
    private IlvGanttServletParameterHandlerFactory() {
    }
    
    /**
     * Returns the correct parameter handler depending on the request 
     * attributes.
     * @param servletRequest The request to treat.
     * @return The parameter handler.
     * 
     */
    @Override
	public synchronized IlvServletParameterHandler getServletParametersHandler(ServletRequest servletRequest) {
    	// The constants are on the left of equals, so a missing parameter (null) matches none of
    	// them and falls through to the superclass. For example, request=hitmap returns the hit
    	// map handler.
    	String req = servletRequest.getParameter("request");
    	if ("image".equals(req)) 
    	{
    		// The method is synchronized, so two request threads cannot both see null here and
    		// build two handlers for the same type.
    		if(imageRequestParametersHandler == null){
    			imageRequestParametersHandler = new ImageRequestParametersHandler();
    		}
    		return imageRequestParametersHandler;
    	} else if ("hitmap".equals(req))
    	{
    		if(hitMapRequestParametersHandler == null){
    			hitMapRequestParametersHandler = new HitMapRequestParametersHandler();
    		}
    		return hitMapRequestParametersHandler;
    	} else 
    	if("capabilities".equals(req)){
    		if(capabilitiesRequestParametersHandler == null){
    			capabilitiesRequestParametersHandler = new CapabilitiesRequestParametersHandler();
    		}
    		return this.capabilitiesRequestParametersHandler;
    	} else 
    		return super.getServletParametersHandler(servletRequest);
    }
    
    /**
     * An inner, non-static class, so each handler keeps a reference to the factory that created
     * it.
     */
    class GanttParameterHandler extends 
        IlvServletParameterHandler 
    {
        public GanttParameterHandler() {
            addDefaultParameters();
        }

        private void addDefaultParameters() {
            // comp is checked with the LIST comparator against chart;table;sheet, again with
            // NOT_CONTAINS against script, and facesService with LIST against forward; the other
            // parameters here carry no value to compare.
            addParameter("comp", true, "chart;table;sheet", true,
                         IlvRequestParameter.Comparator.LIST);
            addParameter("request", true);
            addParameter("height", true);
            addParameter("width", true);
            addParameter("again", false, "script", true,
                         IlvRequestParameter.Comparator.NOT_CONTAINS);
            addParameter("componentHeight", false);
            addParameter("componentWidth", false);
            addParameter("facesComponentId", false);
            addParameter("facesData", false);
            addParameter("facesService", false, "forward", true,
                         IlvRequestParameter.Comparator.LIST);
        }
    }
    
    class CapabilitiesRequestParametersHandler extends GanttParameterHandler {
        
        CapabilitiesRequestParametersHandler() {
            super();
            addParameter("action", false);
            addParameter("facesDataSourceId", false);
            addParameter("facesProject", false);
            addParameter("facesStyleSheets", false);
            // A capabilities request has its format compared with EQUALS against json, while the
            // image handler compares format against a list of image types.
            addParameter("format", true, "json", true, 
                         IlvRequestParameter.Comparator.EQUALS);
        }
    }

    class HitMapRequestParametersHandler extends GanttParameterHandler {
        
        HitMapRequestParametersHandler() {
            super();
            // On top of the common set, a hit map request adds the same image-format list as the
            // image handler, an image parameter checked with NOT_CONTAINS against script, and the
            // imapGenerator and hitInfo parameters.
            addParameter("format", false, "JPEG;PNG;GIF;JPG", true, 
                         IlvRequestParameter.Comparator.LIST);
            addParameter("image", false, "script", true,
                         IlvRequestParameter.Comparator.NOT_CONTAINS);
            addParameter("imapGenerator", false);
            addParameter("hitInfo", false);
        }
        
    }

    class ImageRequestParametersHandler extends GanttParameterHandler {
        
        ImageRequestParametersHandler() {
            // An image request adds the faces parameters also used for capabilities, plus the
            // display-area positions hpos and vpos and the startTime and endTime parameters.
            super();
            addParameter("action", false);
            addParameter("facesDataSourceId", false);
            addParameter("facesProject", false);
            addParameter("facesStyleSheets", false);
            addParameter("format", true, "JPEG;PNG;GIF;JPG", true, IlvRequestParameter.Comparator.LIST);
            addParameter("hpos", false);
            addParameter("startTime", false);
            addParameter("endTime", false);
            addParameter("vpos", false);
        }
    }
}
