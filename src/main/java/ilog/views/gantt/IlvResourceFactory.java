package ilog.views.gantt;

/**
 * A factory for resources.
 */
public interface IlvResourceFactory {

    /**
     * Creates a new resource.
     */
    public IlvResource createResource();

}
