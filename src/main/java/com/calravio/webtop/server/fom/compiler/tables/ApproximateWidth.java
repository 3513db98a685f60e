/*
 * Holds a non-negative integer width and combines it with other IWidth values through add, max,
 * subtract, subtractOrZero and divide, each returning this or a new instance, never changing
 * m_width. A zero width of any IWidth type acts as a neutral operand and compares equal to this
 * zero. Contract.require gets a message only when contracts are on and the rule is broken.
 */
package com.calravio.webtop.server.fom.compiler.tables;

import com.calravio.webtop.server.lang.Contract;

/**
 * Represents the width of either a column, a cell or a whole table. These widths
 * can be added together, compared and scaled.
 */
public class ApproximateWidth implements IWidth
{
 private final int m_width;

 /**
  * @param width non-negative width.
  */
 public ApproximateWidth( int width )
 {
   // The message is null when contracts are off or the width is non-negative.
   Contract.require ( !Contract.isOff ( ) && width < 0 ? "width cannot be negative, but was: " + width : null );
   m_width = width;
 }

 public boolean equals ( Object o )
 {
   if ( o == null ) return false;
   // A zero width equals any zero IWidth, even one of another class.
   if ( isZero ( ) && o instanceof IWidth )
   {
     IWidth other = ( IWidth ) o;
     if ( other.isZero ( ) ) return true;
   }
   if ( o instanceof ApproximateWidth == false ) return false;
   ApproximateWidth other = ( ApproximateWidth ) o;
   return this.getValue ( ) == other.getValue ( );
 }

 public int hashCode ( )
 {
   // Zero hashes like IWidth.ZERO, keeping hashCode consistent with the cross-type equality above.
   if ( isZero ( ) ) return IWidth.ZERO.hashCode ( );
   return this.getValue ( );
 }

 public String toString ( )
 {
   return "<" + getValue ( ) + ">";
 }

 public IWidth add(IWidth that)
 {
   // A zero operand of any type is accepted; a non-zero one must be an ApproximateWidth.
   Contract.require ( !Contract.isOff ( ) && !that.isZero ( ) && !( that instanceof ApproximateWidth)
                      ? "can only add ApproximateWidth to each other" : null );
   // Returning this before the cast lets zero operands of other IWidth classes pass.
   if( that.isZero())
     return this;
   return new ApproximateWidth( this.getValue ( ) + ( ( ApproximateWidth ) that ).getValue ( ) );
 }

 public IWidth max(IWidth that)
 {
   Contract.require ( !Contract.isOff ( ) && !that.isZero ( ) && !( that instanceof ApproximateWidth)
                      ? "can only compare ApproximateWidth with each other" : null );
   if( that.isZero()){
     return this;
   }
   return new ApproximateWidth( Math.max ( this.getValue ( ),
                                           ( ( ApproximateWidth ) that ).getValue ( ) ) );
 }

 public IWidth subtract ( IWidth that )
 {
   Contract.require ( !Contract.isOff ( ) && !that.isZero ( ) && !( that instanceof ApproximateWidth)
                      ? "can only compare ApproximateWidth with each other" : null );
   if( that.isZero() ) return this;
   int thisWidth = getValue ( );
   int thatWidth = ( ( ApproximateWidth ) that ).getValue ( );

   // For example, 3 minus 5 breaks this rule, while subtractOrZero gives 0 instead.
   Contract.require ( !Contract.isOff ( ) && thisWidth < thatWidth
                      ? "first operand of width subtraction cannot be smaller than the second one" : null );
   return new ApproximateWidth( thisWidth - thatWidth );
 }

 public IWidth subtractOrZero ( IWidth that )
 {
   Contract.require ( !Contract.isOff ( ) && !that.isZero ( ) && !( that instanceof ApproximateWidth)
                      ? "can only compare ApproximateWidth with each other" : null );
   if( that.isZero()) return this;
   int thisWidth = getValue ( );
   int thatWidth = ( ( ApproximateWidth ) that ).getValue ( );
   // Negative differences clamp to zero, e.g. 3 minus 5 gives max(0, -2) = 0.
   return new ApproximateWidth( Math.max ( 0, thisWidth - thatWidth ) );
 }

 public double divide(IWidth that)
 {
   Contract.require ( !Contract.isOff ( ) && !( that instanceof ApproximateWidth)
                      ? "can only compare ApproximateWidth with each other" : null );
   int thisWidth = getValue ( );
   double result = thisWidth;
   // A zero divisor returns this width unchanged, e.g. 7 divided by zero gives 7.0.
   if ( !that.isZero ( ) )
   {
     double thatWidth = ( ( ApproximateWidth ) that ).getValue ( );
     result = result / thatWidth;
   }
   return result;
}

  public boolean isZero()
  {
    return ( getValue ( ) == 0 );
  }

  public int getValue()
  {
    return m_width;
  }
}
