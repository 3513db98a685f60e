package ilog.views.gantt;

import java.io.Serializable;

/** 
 * <code>IlvRowRange</code> defines a contiguous period of visible rows.
 *
 * @see IlvHierarchyNode
 * @see IlvActivity
 */
public class IlvRowRange implements Serializable {
    
    /**
     * Default constructor.
     * Creates an empty range that has <code>first=-1</code>,
     * <code>last=-1</code>.
     */
    public IlvRowRange() { first = last = -1; }
        
    /** 
     * Constructor taking the values of the first and last row.
     */
    public IlvRowRange(int first, int last) {
        // No validation here; unlike setRange, this constructor accepts a first row greater than
        // the last.
        this.first = first;
        this.last = last;
    }

    /** 
     * Tests whether the range is empty.  An empty range is characterized by
     * the values <code>first=-1</code>, <code>last=-1</code>.
     * @return <code>true</code> if range is empty, <code>false</code> otherwise.
     */
    public boolean isEmpty() { 
        return first == -1 && last == -1;
    }
    
    /** 
     * Returns <code>true</code> iff <code>row</code> is within 
     * the range defined by its <code>first</code> and <code>last</code> 
     * fields.
     * @return <code>true</code> if <code>row</code> is within the range,
     * <code>false</code> otherwise.
     */
    public boolean contains(int row) {
        return first <= row && row <= last;
    }
    
    /** 
     * Returns the value of the first row of the range.
     * @return the value of the first row of the range.
     */    
    public int getFirst() {
        return first;
    }                      
    
    /** 
     * Sets the values of the first and last rows of the range.
     * @param first index of range start
     * @param last index of range end
     */
    public void setRange(int first, int last) {
        // The pair (-1, -1) is exempt so the range can be reset to empty. Otherwise first may
        // equal last (a single row) but must not exceed it.
        if (first != -1 || last != -1)
            if (first > last)
                throw new IllegalArgumentException(
                         "first must be smaller than last");
        this.first = first;
        this.last = last;
    }    
    
    /** 
     * Returns the value of the last row of the range.
     * @return the value of the last row of the range.
     */    
    public int getLast() {
        return last;
    }                      
    
    /** 
     * Returns the number of rows in the range.
     * @return the number of rows in the range.
     */
    public int length() { 
        if (isEmpty())
            return 0;
        else
            return last - first + 1;
    }
    
    /** 
     * Returns a string representing the state of the 
     * <code>IlvRowRange</code>.
     * @return String string representing the state of the <code>IlvRowRange</code>.
     */  
    public String toString() {
        
        StringBuffer sb = new StringBuffer (getClass().getName());
        
        sb.append("[");
        
        if (isEmpty())
            sb.append ("empty");
        else {
            sb.append (first);
            sb.append (" - ");	
            sb.append (last);
        }
        sb.append("]");
        return sb.toString();
    }
    
    /**
     * -1 in both fields is the empty marker that isEmpty tests.
     */
    private int first=-1, last=-1;
}
