package ilog.views.gantt.model;

/**
 * Resource used as a root resource in the hierarchy.
 * It is assumed that this resource is not displayed.
 */
public final class IlvNullResource extends IlvSimpleResource {
  /**
   * Creates a null resource.
   */
  public IlvNullResource() {
    // Every root resource has the same fixed ID and name.
    super("RootResource", "Resources", 0);
  }
}
