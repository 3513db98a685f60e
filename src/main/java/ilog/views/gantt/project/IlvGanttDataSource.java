package ilog.views.gantt.project;

import ilog.views.gantt.IlvGanttModel;

import java.net.URL;

import org.w3c.dom.Element;

/**
 * The <code>IlvGanttDataSource</code> class is the abstract superclass of the
 * classes that can load or save a Gantt chart model from a data source.
 * <p>For example, if activities, resources, constraints and reservations are
 * stored in table models, use the {@link IlvTableGanttModel} class for your Gantt
 * chart model and implement a sublass of <code>IlvGanttDataSource</code> that
 * stores and retrieves these table models. You can then set an instance of
 * your <code>IlvGanttDataSource</code> sublass to your
 * {@link IlvTableGanttModel} using the
 * {@link IlvTableGanttModel#setDataSource(IlvGanttDataSource)} method, and call
 * {@link IlvTableGanttModel#read()} to load the data, or call
 * {@link IlvTableGanttModel#write()} to save it.
 * These methods call the methods {@link #read(IlvGanttModel)} and
 * {@link #write(IlvGanttModel)} of the data source to load and save the data.
 * </p>
 */
public abstract class IlvGanttDataSource {
    /**
     * Set by serialize and deserialize and read by subclasses to turn paths relative or absolute.
     * It stays null until one of them runs.
     */
    private URL baseURL = null;
    private static final String CLASS_ATTRIBUTE = "class";

    protected IlvGanttDataSource() {}

    /**
     * Loads a Gantt chart model from a data source.
     * @param model The target Gantt chart model.
     */
    public abstract void read(IlvGanttModel model) throws Exception;

    /**
     * Saves a Gantt chart model to a data source.
     * @param model The source Gantt chart model.
     */
    public abstract void write(IlvGanttModel model) throws Exception;

    /**
     * Returns <code>true</code> if the write operation is supported. The default implementation returns <code>false</code>.
     */
    public boolean supportsWrite()
    {
    	return false;
    }

    /**
     * Returns a description of the data source.
     * @return A description of the data source. The default implementation returns the external form of the base URL.
     */
    public String getDescription()
    {
    	// Null when no base URL has been set.
    	String result = null;
    	URL baseURL = this.baseURL;
    	if(baseURL!=null)
    	{
    	    result = baseURL.toExternalForm();
    	}
    	return result;
    }

    /**
     * Returns <code>true</code> if the activities are configured.
     */
    public boolean areActivitiesConfigured()
    {
    	// By default all four kinds of data are reported as configured. Subclasses narrow this.
    	return true;
    }

    /**
     * Returns <code>true</code> if the resources are configured.
     */
    public boolean areResourcesConfigured()
    {
    	return true;
    }

    /**
     * Returns <code>true</code> if the constraints are configured.
     */
    public boolean areConstraintsConfigured()
    {
    	return true;
    }

    /**
     * Returns <code>true</code> if the reservations are configured.
     */
    public boolean areReservationsConfigured()
    {
    	return true;
    }

    /**
     * Writes a Gantt chart model data source into an XML DOM Element.
     * @param element The target XML element.
     * @param baseURL A base URL to resolve relative URLs in the deserialized
     * datasource.
     */
    public final void serialize(Element element, URL baseURL) throws Exception {
        // deserialize reads this class name back and instantiates it reflectively. A subclass
        // therefore needs a no-argument constructor that newInstance can call.
        element.setAttribute(CLASS_ATTRIBUTE, getClass().getName());
        // The base URL is stored before serializeImpl runs, so the subclass can make paths
        // relative to it. It replaces any earlier value.
        this.baseURL = baseURL;
        serializeImpl(element);
    }

    /**
     * Writes the implementation-specific data of a Gantt chart model into an
     * XML DOM Element.
     * @param element The target DOM Element.
     */
    protected abstract void serializeImpl(Element element) throws Exception;

    /**
     * Instantiates and configures a Gantt chart model data source
     * from a DOM Element.
     * @param element The source XML element.
     * @param baseURL A base URL to resolve relative URLs in the deserialized
     * datasource.
     * @return The deserialized data source, or null if the class named by the
     * element is not a data source class.
     */
    public static IlvGanttDataSource deserialize(Element element, URL baseURL) throws Exception {
        String className = element.getAttribute(CLASS_ATTRIBUTE);
        if(className==null) {
            throw new Exception("Data source element has no class");
        }
        try {
            IlvGanttDataSource result = null;
            // newInstance needs an accessible no-argument constructor. The base URL is set before
            // deserializeImpl so the subclass can resolve relative paths.
            Class c = Class.forName(className);
            // A class that is not a data source yields null rather than an exception.
            if(IlvGanttDataSource.class.isAssignableFrom(c)) {
                result = (IlvGanttDataSource)c.newInstance();
                result.baseURL = baseURL;
                result.deserializeImpl(element);
            }
            return result;
        } catch(Exception e) {
            throw new Exception("Exception while deserializing data souce", e);
        }
    }

    /**
     * Reads the implementation-specific data of a Gantt chart model data
     * source from an XML DOM Element.
     * @param element The source XML element.
     */
    protected abstract void deserializeImpl(Element element) throws Exception;

    /**
     * Returns the base URL used to resolve relative URLs in this data source.
     */
    protected URL getBaseURL() {
        return baseURL;
    }
}
