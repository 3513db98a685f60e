package com.calravio.webtop.server.fom.compiler.tables;

import com.calravio.webtop.server.lang.Contract;

/**
 The widths of all columns of a table together with the total width.

 */
public class ColumnWidths {

  /**
   * An instance of this class represents a table that spans no columns.
   */
  public ColumnWidths() {
    this(new IWidth[0], IWidth.ZERO);
  }


  /**
   * Store a copy of the given column widths and the given total.
   */
  public ColumnWidths(final IWidth[] widths, final IWidth totalWidth) {
    // The array is copied, so later changes to the caller's array do not reach this object; the
    // IWidth elements themselves are shared.
    m_widths = widths.clone();
    m_totalWidth = totalWidth;
  }

  /**
   * Use the given ideal widths as approximate widths; the total is their sum plus <code>fortyPercent</code>.
   */
  public ColumnWidths(final int [] idealWidths, final int fortyPercent)  {
    // Example: ideal widths {10, 20, 30} with fortyPercent 24 give three approximate columns and
    // an approximate total of 84.
    this(toWidths(idealWidths), new ApproximateWidth(total(idealWidths) + fortyPercent));
  }

  /**
   * Convenience method to call <code>ColumnWidths( int[] idealWidths, 0)</code>
   * @see #ColumnWidths(int[],int)
   * @param idealWidths the (explicitly given) ideal widths for all columns.
   */
  public ColumnWidths(final int[] idealWidths) {
    this(idealWidths, 0);
  }

  //
  //-- Private helper methods

  /**
   * Return the column widths as an IWidth[].
   */
  private static IWidth[] toWidths(final int[] w) {
    ApproximateWidth[] widths = new ApproximateWidth[w.length];
    for (int i = 0; i < w.length; ++i) {
      widths[i] = new ApproximateWidth(w[i]);
    }
    return widths;
  }

  /**
   * Return the total.
   */
  private static int total(final int[] widths) {
    int total = 0;
    for (int i = 0; i < widths.length; ++i) {
      total += widths[i];
    }
    return total;
  }

  /**
   * Null-safe equals.
   */
  private static boolean equal(final IWidth lhs, final IWidth rhs) {
    return (lhs == null && rhs == null) || ((lhs != null) && lhs.equals(rhs));
  }

  //
  //-- Accessor methods overriding the Object behavior

  /**
   * Equal if the total width and all column widths are equal.
   */
  public boolean equals(final Object object) {
    /* NOTE: use appropriate caution; m_totalWidth can be an approximate width
     an more than one value can produce the same approximate width. */
    if (object == null || !(object instanceof ColumnWidths)) {
      return false;
    }
    ColumnWidths that = (ColumnWidths)object;
    if (this.getLength() != that.getLength() ||
        !equal(this.m_totalWidth, that.m_totalWidth)) {
      return false;
    }
    for (int i = 0; i < this.getLength(); ++i) {
      // Column widths are compared without a null check, so every entry of m_widths must be
      // non-null here; only the total is null-tolerant.
      if (!this.m_widths[i].equals(that.m_widths[i])) {
        return false;
      }
    }
    return true;
  }

  /**
   Returns a constant hash code.
   */
  public int hashCode() {
    // A constant keeps hashCode consistent with equals, which compares approximate widths that may
    // match for different values; hash-based collections then degrade to linear search.
    return 0;
  }

  //
  //-- Public methods

  public String toString() {
    StringBuffer result = new StringBuffer();
    String separator = "";
    result.append("ColumnWidths[");
    for (int i = 0; i < this.getLength(); ++i) {
      IWidth w = this.m_widths[i];
      result.append(separator);
      result.append(w.toString());
      separator = ", ";
    }
    result.append("; ");
    result.append(m_totalWidth);
    result.append("]");
    return result.toString();
  }

  /**
   @return a new ColumnWidths with maximal column widths; columns
   are constructed so that all columns are aligned.
   */
  public ColumnWidths max(final ColumnWidths that) {
    IWidth[] widths = new IWidth[Math.max(this.getLength(), that.getLength())];
    final int sharedLength = Math.min(this.getLength(), that.getLength());
    IWidth extendedThisWidth = this.m_totalWidth;
    IWidth extendedThatWidth = that.m_totalWidth;
    for (int i = 0; i < sharedLength; ++i) {
      final IWidth thisWidth = this.m_widths[i];
      final IWidth thatWidth = that.m_widths[i];
      final IWidth maxWidth = thisWidth.max(thatWidth);
      widths[i] = maxWidth;
      // Each side's total is widened by the amount its column grows to the shared maximum.
      // Example: total 50 with column 10 against a column of 15 becomes 50 - 10 + 15 = 55.
      extendedThisWidth = extendedThisWidth.subtract(thisWidth).add(maxWidth);
      extendedThatWidth = extendedThatWidth.subtract(thatWidth).add(maxWidth);
    }
    // When both lengths are equal the loop below runs zero times, so the choice of array does not
    // matter.
    final IWidth[] overflowWidths = this.getLength() > sharedLength ? this.m_widths : that.m_widths;
    for (int i = sharedLength; i < overflowWidths.length; ++i) {
      widths[i] = overflowWidths[i];
    }
    // Columns past the shared prefix keep their own widths and are already counted in their
    // owner's total, so the larger extended total covers both tables.
    IWidth totalWidth = extendedThisWidth.max(extendedThatWidth);
    return new ColumnWidths(widths, totalWidth);
  }

  /**
   * @return a new column width object with only those widths up to the shortest length;
   * columns are constructed so that prefixes are aligned.
   * @see #max(ColumnWidths)
   */
  public ColumnWidths maxPrefix(final ColumnWidths that) {
    final int sharedLength = Math.min(this.getLength(), that.getLength());
    IWidth[] widths = new IWidth[sharedLength];
    IWidth extendedThisWidth = this.m_totalWidth;
    IWidth extendedThatWidth = that.m_totalWidth;
    for (int i = 0; i < sharedLength; ++i) {
      final IWidth thisWidth = this.m_widths[i];
      final IWidth thatWidth = that.m_widths[i];
      final IWidth maxWidth = thisWidth.max(thatWidth);
      widths[i] = maxWidth;
      extendedThisWidth = extendedThisWidth.subtract(thisWidth).add(maxWidth);
      extendedThatWidth = extendedThatWidth.subtract(thatWidth).add(maxWidth);
    }

    // Unlike select, the total is not recomputed from the kept columns; it keeps each table's full
    // extended total, including widths beyond the prefix.
    IWidth totalWidth = extendedThisWidth.max(extendedThatWidth);
    return new ColumnWidths(widths, totalWidth);
  }

  /**
   * @return a new ColumnWidths that provides space for
   * <em>shift</em> new columns on the left and that uses the same width
   * for all columns already present.
   */
  public ColumnWidths shiftRight(final int shift) {
    // The check is built only when contracts are on; a negative shift would otherwise fail on
    // array allocation or leave leading slots unset.
    Contract.require(!Contract.isOff() && shift < 0 ? "Negative column shift not allowed" : null);
    IWidth[] shiftedWidths = new IWidth[shift + this.getLength()];
    for (int i = 0; i < shift; ++i) {
      shiftedWidths[i] = IWidth.ZERO;
    }
    for (int i = 0; i < this.getLength(); ++i) {
      shiftedWidths[shift + i] = this.at(i);
    }
    // The added columns are zero width, so the total stays unchanged.
    return new ColumnWidths(shiftedWidths, m_totalWidth);
  }

  /**
   * Return the width of the table's column span at place <em>column</em> with
   * <em>span</em> columns width.
   * @param column the column to start looking from
   * @param span the number of columns to look at
   */
  public IWidth total(final int column, final int span) {
    // Only the upper bound is checked; a negative column fails on the array index.
    Contract.require(!Contract.isOff() && column + span > getLength() ? "column/span "+column+"/"+span+" must not exceed "+getLength()+" columns" : null);
    IWidth result = IWidth.ZERO;
    for (int i = 0; i < span; ++i) {
      result = result.add(this.m_widths[column + i]);
    }
    return result;
  }


  /**
   * Assume that <code>colspan</code> columns starting from <code>start</code>
   * are replaced by a single column, and return the resulting column widths.
   * @param start ranges from 0 to <code>getLength() - 1</code>
   * @param colspan at least 1; limited to the columns from <code>start</code> on
   * @return the column widths; the new column has the accumulated column widths
   */
  public ColumnWidths merge(final int start, final int colspan) {
    Contract.require(!Contract.isOff() && colspan < 1 ? "expected a valid colspan, instead of " + colspan : null);
    Contract.require(!Contract.isOff() && (0 > start || start >= getLength()) ? "expected a valid start column, instead of " +  start : null);
    // A colspan that runs past the end is clipped. Example: 5 columns, start 3, colspan 4 gives
    // length 2 and a result of 4 columns.
    final int length = Math.min(colspan, getLength() - start);
    IWidth[] widths = new IWidth[this.getLength() - length + 1];
    for (int i = 0; i < this.getLength(); ++i) {
      final IWidth width = this.at(i);
      // Columns before start keep their index, columns inside the span collapse onto start, and
      // later ones move left by length - 1.
      final int column = i < start ? i : i < start + length ? start : i - length + 1;
      // The first width reaching a slot is stored as is; later ones in the span are added, so the
      // merged column holds the sum.
      widths[column] = widths[column] == null ? width : widths[column].add(width);
    }
    return new ColumnWidths(widths, m_totalWidth);
  }

  /**
   * @return a sub-sequence of this sequence of column widths with preserved column widths.
   * @param start ranges from 0 to <code>getLength()</code>
   * @param colspan non-negative; limited to <code>getLength()-start</code>
   */
  public ColumnWidths select(final int start, final int colspan) {
    Contract.require(!Contract.isOff() && colspan < 0 ? "expected a valid colspan, instead of " + colspan : null);
    Contract.require(!Contract.isOff() && (0 > start || start > getLength()) ? "expected a valid start column, instead of " +  start : null);
    // start may equal getLength(), which yields an empty selection with a zero total.
    final int length = Math.min(colspan, getLength() - start);
    IWidth[] widths = new IWidth[length];
    IWidth totalWidth = IWidth.ZERO;
    for (int i = 0; i < length; ++i) {
      final IWidth width = this.at(start + i);
      widths[i] = width;
      // The total is rebuilt from the selected columns, unlike merge and shiftRight, which keep
      // the stored total.
      totalWidth = totalWidth.add(width);
    }
    return new ColumnWidths(widths, totalWidth);
  }


  /**
   * Return the width at column <code>i</code>.
   */
  public IWidth at(final int i) {
    Contract.require(!Contract.isOff() && i < 0 ? "expected a non-negative position, instead of " +  i : null);
    Contract.require(!Contract.isOff() && i >= getLength() ? "expected a legal position, instead of " +  i : null);
    return m_widths[i];
  }

  public int getLength() {
    return m_widths.length;
  }

  /**
   * Return the total width of the table.
   */
  public IWidth getTotalWidth(){
    return m_totalWidth;
  }

  //
  //-- Data members
  private final IWidth[] m_widths;
    // Total width of the table; it is stored separately to
    // hold discrepancies caused by rounding errors.
  private final IWidth m_totalWidth;
}
