/*
 * Date data type backed by a FOM DateType. It is created as date-only and flagged as UTC or not
 * according to the Type given. The chosen Type is kept in m_type so that setAsTime can later
 * switch the value to date/time, which it does only for UTC dates; for NO_UTC the call has no
 * effect.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.DateType;
import com.calravio.webtop.util.EnumeratedType;

/**
 * Date data type, optionally UTC based.
 *
 */
public class WFDate extends WFDataType
{
  public static class Type extends EnumeratedType
  {
    private Type ( String a_value ){ super( a_value ); }

    //--------------------------------------------------------------------------
    // Field
    //--------------------------------------------------------------------------
    public static final Type UTC    = new Type("utc");
    public static final Type NO_UTC = new Type("no_utc");

    /**
     * Info receives Type's own Class, loaded once and cached in dateTypeClass.
     */
    public static final Info info = new Info ( dateTypeClass == null ?
                                               (dateTypeClass = loadClass ("com.calravio.webtop.server.webtopform.WFDate$Type") ) :
                                               dateTypeClass );
  }

    //--------------------------------------------------------------------------
    // Constructor
    //--------------------------------------------------------------------------
  /**
   *  Creates a WFDate object, sets it to date only, and
   *  UTC type only if explicitly specified.
   */
  public WFDate( Type a_type )
  {
     super( new DateType() );

     ((DateType)getDataType()).setIsTime( false );
     // setUTC stores m_type, which setAsTime reads later, so it must run here. A null a_type
     // throws NullPointerException at setUTC's equals call.
     setUTC( a_type );
  }


    //--------------------------------------------------------------------------
    // Methods
    //--------------------------------------------------------------------------
  /**
   *  Sets the DateType to date/time; only applies to the UTC type
   */
  public void setAsTime()
  {
     if ( m_type.equals( Type.UTC ))
         ((DateType)getDataType()).setIsTime( true );
  }


  /**
   *  Sets the isUTC value.
   */
  private void setUTC( Type a_bool )
  {
     m_type = a_bool;
     // Any value other than UTC, including NO_UTC, clears the UTC flag.
     if ( a_bool.equals( Type.UTC ))
         ((DateType)getDataType()).setIsUTC( true );
     else
         ((DateType)getDataType()).setIsUTC( false );
  }

    //--------------------------------------------------------------------------
    // Local data
    //--------------------------------------------------------------------------
  private Type m_type;

  static Class dateTypeClass;

  static Class loadClass( String a_className )
  {
      try
      {
          return Class.forName(a_className);
      }
      catch( ClassNotFoundException e)
      {
          throw new NoClassDefFoundError( e.getMessage());
      }
  }


}
