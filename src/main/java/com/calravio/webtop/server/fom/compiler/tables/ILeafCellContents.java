package com.calravio.webtop.server.fom.compiler.tables;

/**
 * Provides size information for the contents of a leaf cell.
 */

public interface ILeafCellContents
{
  /**
   * Width of the cell contents, used as both the single column width and the total in LeafCell.
   */
  public IWidth getContentsWidth ( );
  public IWidth getContentsHeight ( );
}
