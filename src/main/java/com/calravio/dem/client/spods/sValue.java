/*
 * Holds a string, long or double and converts between them on demand. The bits in m_state record
 * which form is present, and string parsing is cached. isLong and isDouble may change the stored
 * form as a side effect, so even read-only-looking calls update state.
 */
package com.calravio.dem.client.spods;

public class sValue
{
 // state bits:

 // no value is set
 private int m_isNothing;

 // a String pointer is set in m_str
 private int m_isNotNill;

 // m_numVal.m_asLong holds a value
 private int m_isLongValue;

 // m_numVal.m_asDouble holds a value
 private int m_isDoubleValue;

 // we've already tested the string pointed to by m_str for numeric value
 private int m_isNumberTested;

 private class numberValue
 {
  long m_asLong;
  double m_asDouble;
 }

 /**
  * All zero-length strings are replaced by this single instance, so emptiness can be checked by
  * identity.
  */
 private static String s_emptyStringValue;

 private String m_str;
 private int m_state;
 private numberValue m_numVal;

 /**
  * Each constructor must set the flag fields before using m_state; left at zero, every bit test
  * would fail.
  */
 public sValue()
 {
  m_isNothing = 0;
  m_isNotNill = 1;
  m_isLongValue = 2;
  m_isDoubleValue = 4;
  m_isNumberTested = 8;
  m_state = m_isNothing;
  m_numVal = new numberValue();
 }

 public sValue(String s)
 {
  m_isNothing = 0;
  m_isNotNill = 1;
  m_isLongValue = 2;
  m_isDoubleValue = 4;
  m_isNumberTested = 8;
  m_state = m_isNothing;
  m_numVal = new numberValue();
  // A null string leaves the state at nothing, so isNill returns true.
  copyString(s);
  if( s != null )
   m_state = m_isNotNill;
 }

 public sValue(char c)
 {
  m_isNothing = 0;
  m_isNotNill = 1;
  m_isLongValue = 2;
  m_isDoubleValue = 4;
  m_isNumberTested = 8;
  m_state = m_isNothing;
  m_numVal = new numberValue();
  // The character is stored as its numeric code.
  setLong((long)c);
 }

 public sValue(int num)
 {
  m_isNothing = 0;
  m_isNotNill = 1;
  m_isLongValue = 2;
  m_isDoubleValue = 4;
  m_isNumberTested = 8;
  m_state = m_isNothing;
  m_numVal = new numberValue();
  setLong((long)num);
 }

 public sValue(long l)
 {
  m_isNothing = 0;
  m_isNotNill = 1;
  m_isLongValue = 2;
  m_isDoubleValue = 4;
  m_isNumberTested = 8;
  m_state = m_isNothing;
  m_numVal = new numberValue();
  setLong(l);
 }

 public sValue(double d)
 {
  m_isNothing = 0;
  m_isNotNill = 1;
  m_isLongValue = 2;
  m_isDoubleValue = 4;
  m_isNumberTested = 8;
  m_state = m_isNothing;
  m_numVal = new numberValue();
  setDouble(d);
 }

 public sValue(sValue val)
 {
  m_isNothing = 0;
  m_isNotNill = 1;
  m_isLongValue = 2;
  m_isDoubleValue = 4;
  m_isNumberTested = 8;
  m_state = m_isNothing;
  m_numVal = new numberValue();
  setValue(val);
 }

 public sValue(sColour col)
 {
  m_isNothing = 0;
  m_isNotNill = 1;
  m_isLongValue = 2;
  m_isDoubleValue = 4;
  m_isNumberTested = 8;
  m_state = m_isNothing;
  m_numVal = new numberValue();
  setLong(col.getColourValue());
 }

 public void delete()
 {
  clearString();

  try
  {
  finalize();
  }
  catch(Throwable t)
  {
   // I DO NOT CARE.. I'M HERE TO DIE...
  }
 }

 /**
  * This does not clear m_str, so a parsed string keeps its original text for getString.
  */
 private void setLong(long number)
 {
  m_numVal.m_asLong = number;
  m_state = m_isLongValue | m_isNotNill;
 }

 private void setDouble(double number)
 {
  m_numVal.m_asDouble = number;
  m_state = m_isDoubleValue | m_isNotNill;
 }

 private void clearString()
 {
  m_str = null;
 }

 private void assignString(String s)
 {
  clearString();
  m_str = s;
 }

 /**
  * Nonempty strings get a fresh copy, and empty ones map to the shared instance.
  */
 private void copyString(String s)
 {
  if( s == null )
  {
   clearString();
  }
  else
  {
   int lenS = s.length();
   if( lenS == 0 )
   {
    assignString(s_emptyStringValue);
   }
   else
   {
    String aStr = new String();

    aStr = String.copyValueOf(s.toCharArray());
    assignString(aStr);
   }
  }
 }

 /**
  * Only one payload is copied, chosen in priority order long, double, string. A source parsed from
  * "007" copies as long 7, so the copy's getString returns "7".
  */
 public sValue setValue(sValue val)
 {
  clearString();
  m_state = val.m_state;

  if( (m_state & m_isLongValue) != 0 )
   m_numVal.m_asLong = val.m_numVal.m_asLong;
  else if( (m_state & m_isDoubleValue) != 0 )
   m_numVal.m_asDouble = val.m_numVal.m_asDouble;
  else if( (m_state & m_isNotNill) != 0 )
   copyString(val.m_str);

  return this;
 }

 public boolean isNill()
 {
  return (m_state == m_isNothing);
 }

 public boolean isEmpty()
 {
  return
   (m_state == m_isNothing) || (m_str == s_emptyStringValue) || (m_str == null);
 }

 /**
  * A string is parsed at most once: the tested bit makes later calls return false immediately.
  * "42" becomes long 42 and returns true. "2.5" fails as a long but is kept as double 2.5, with
  * the state set to double plus not-nill. "abc" keeps its tested bit and returns false from then
  * on.
  */
 public boolean isLong()
 {
  if( (m_state & m_isLongValue) != 0 )
   return true;

  if( m_state == m_isNothing )
   return false;

  if( (m_state & m_isDoubleValue) != 0 )
   return false;

  if( (m_state & m_isNumberTested) != 0 )
   return false;

  // The bit is set before the empty check, so an empty string is also never parsed again.
  m_state = m_state | m_isNumberTested;

  if( isEmpty() )
   return false; // can not convert Empty to any other value

  try
  {
	  Long tmpLong = new Long(m_str);
	  long value = tmpLong;
	  setLong(value);
	  return true;
  }
  catch (NumberFormatException n) 
  {
    // The flag is already set, so keep a decimal value that isDouble would otherwise skip.
    try
    {
     setDouble(new Double(m_str));
    }
    catch (NumberFormatException d)
    {
    }
    return false;
  }
 }

 /**
  * A value already holding a long answers false here, even though it is numeric.
  */
 public boolean isDouble()
 {
  if( (m_state & m_isDoubleValue) != 0 )
   return true;

  if( m_state == m_isNothing )
   return false;

  if( (m_state & m_isLongValue) != 0 )
   return false;

  if( (m_state & m_isNumberTested) != 0 )
   return false;

  m_state = m_state | m_isNumberTested;

  if( isEmpty() )
   return false; // can not convert Empty to any other value

  try
  {
	  Double tmpDouble = new Double(m_str);
	  double value = tmpDouble;
	  setDouble(value);
	  return true;
  }
  catch (NumberFormatException n) 
  {
    return false;
  }
 }

 /**
  * When the value cannot be read as a long, this returns 0, which cannot be told apart from a real
  * zero.
  */
 public long getLong()
 {
  if( isLong() )
   return m_numVal.m_asLong;

  return (long)0;
 }

 public double getDouble()
 {
  if( isDouble() )
   return m_numVal.m_asDouble;

  return 0.0;
 }

 /**
  * Stored text wins over numbers, so "007" returns "007" even after it has been parsed as 7.
  */
 public String getString()
 {
  if( m_str != null )
   return m_str;

  if( (m_state & m_isLongValue) != 0 ) 
  {
   return String.valueOf(m_numVal.m_asLong);
  }

  if( (m_state & m_isDoubleValue) != 0 )
  {
   return String.valueOf(m_numVal.m_asDouble);
  }

  return s_emptyStringValue;
 }

 /**
  * Strings "10" and long 10 are equal as longs. Strings "1.5" and "1.50" are equal as doubles.
  * Long 2 and double 2.0 fall through to the string comparison, "2" against "2.0", and are not
  * equal.
  */
 public boolean isEqual(sValue val)
 {
  // Prioritize comparison by datatype: long - double - string

  if( isLong() && val.isLong() )
   return getLong() == val.getLong();

  // A nill value equals only another nill value.
  if( isNill() || val.isNill() )
   return isNill() == val.isNill();

  if( isDouble() && val.isDouble() )
   return getDouble() == val.getDouble();

  if( getString().compareTo(val.getString()) == 0)
   return true;

  return false;
 }

 static{
   // The shared empty string is created before any instance exists.
   s_emptyStringValue = new String();
 }
}
