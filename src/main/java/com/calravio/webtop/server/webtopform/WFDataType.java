package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.DataType;

/**
 * Wraps a FOM DataType; the package-private constructor keeps subclasses inside this package.
 */
public abstract class WFDataType
{
    private DataType m_dataType;

    /**
     * Prevents derrivation from outside
     */
    WFDataType( DataType a_dataType )
    {
      m_dataType = a_dataType;
    }

    /**
     * Sets the Mandatory attribute of the data type.
     */
    public void setMandatory(  )
    {
       // The no-argument form always sets mandatory to true.
       m_dataType.setMandatory(true);
    }

    /**
     * Sets the Mandatory attribute of the data type.
     */
    public void setMandatory( boolean a_mandatory )
    {
       m_dataType.setMandatory( a_mandatory);
    }

    /**
     * Returns the Mandatory attribute of the data type.
     */
    public boolean isMandatory()
    {
     return m_dataType.isMandatory();
    }

    /**
     * Returns the DataType (a FOM class) associated with this WFDataType.
     */
    final DataType getDataType()
    {
      // Returns the same instance, so changes made through it affect this data type.
      return m_dataType;
    }


}
