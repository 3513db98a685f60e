/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.util.swing.table;

import javax.swing.table.DefaultTableCellRenderer;

public class IlvDefaultTableCellRenderer extends DefaultTableCellRenderer
{
  private final boolean bidi;
  public IlvDefaultTableCellRenderer() { this(false); }
  public IlvDefaultTableCellRenderer(boolean bidi) { this.bidi = bidi; }
  public boolean isBidi() { return bidi; }
}
