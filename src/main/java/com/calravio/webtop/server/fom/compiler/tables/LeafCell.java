package com.calravio.webtop.server.fom.compiler.tables;

/**
 * Represents a TableCell that is a normal cell, not a nested table.
 */

public class LeafCell extends TableCell
{
  private final ILeafCellContents m_contents;

  /**
   * Creates an instance of a <code>LeafCell</code> without information
   * on the number of rows and columns spanned.
   * @param row
   * @param column
   * @param contents the contents of the cell. Cannot be <code>null</code>.
   */
  public LeafCell(int row, int column, ILeafCellContents contents)
  {
    super(row, column);
    m_contents = contents;
  }

  /**
   * Creates an instance of a <code>LeafCell</code>.
   * @param row
   * @param column
   * @param rowSpan
   * @param colSpan
   * @param contents the contents of the cell. Cannot be <code>null</code>.
   */
  LeafCell(int row, int column, int rowSpan, int colSpan, ILeafCellContents contents)
  {
    super(row, column, rowSpan, colSpan);
    m_contents = contents;
  }

  public boolean equals ( Object obj )
  {
    if ( obj == null )
    {
      return false;
    }
    if ( obj instanceof LeafCell == false )
    {
      return false;
    }

    LeafCell other = ( LeafCell ) obj;
    // Contents must be non-null, as documented on the constructors.
    return super.equals ( other ) && this.getContents ( ).equals ( other.getContents ( ) );
  }

  public int hashCode ( )
  {
    // Uses only the TableCell part, which stays consistent with equals since equal cells have
    // equal base parts.
    return super.hashCode ( );
  }

   public Object clone ( )
   {
    // the contents are shared, not copied
    return new LeafCell ( this.getRow ( ), this.getColumn ( ), this.getRowSpan ( ),
                          this.getColSpan ( ), this.getContents ( ) );
   }

  final String contentsToString()
  {
    return this.getContents ( ).toString ( );
  }

  final void computeWidthsBottumUp()
  {
    // is a no-op for leaf cells.
  }

  /**
   * A leaf is one column whose total equals its contents width, with no extra.
   */
  final ColumnWidths getMergedWidths()
  {
    IWidth width = this.getContents ( ).getContentsWidth ( );
    return new ColumnWidths ( new IWidth[] {width}, width);
  }

  final void computeWidthsTopDown ( ColumnWidths downstreamWidths )
  {
    // is a no-op for leaf cells.
  }

  public ILeafCellContents getContents ( )
  {
    return m_contents;
  }
}
