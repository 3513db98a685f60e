/*
 * Stand-in for the licence utility of the gantt library (JViews), which is not served.
 * It holds only the member the launcher calls. Like a licence server that cannot be reached,
 * it always refuses.
 */
package ilog.views.util;

public class IlvProductUtil
{
  /**
   * Asks for the deployment licence of a_product; always refused.
   */
  public static void DeploymentLicenseRequired(String a_product)
  {
    throw new SecurityException("No deployment licence for " + a_product);
  }
}
