package com.calravio.webtop.server.fom.compiler.dhtml;

import com.calravio.webtop.server.fom.ControlType;
import com.calravio.webtop.server.fom.Edit;
import com.calravio.webtop.server.fom.FieldAlignment;
import com.calravio.webtop.server.util.Size;

/**
 * The DHTMLSimpleDataWidget class represents a SimpleDataWidget in HTML.
 */
public abstract class DHTMLSimpleDataWidget extends DHTMLBaseWidget implements
  IDHTMLDataSourceRef
{

  public abstract void acceptEditCompiler(IDHTMLDataWidgetVisitor visitor);

  private DHTMLDataSource m_dataSource;

  private String m_columnName;

  private boolean m_hidden;

  private boolean m_readOnly;

  /**
   * -1 means no maximum length; hasMaxLength() tests against this value.
   */
  private int m_maxLength = -1;

  /**
   * Null means no size; hasSize() tests for null.
   */
  private Size m_size;

  private String m_label;

  private ControlType m_controlType;

  /**
   * Defaults to NONE rather than null.
   */
  private FieldAlignment m_fieldAlignment = FieldAlignment.NONE;

  private boolean m_partOfGridHeader = false;

  private boolean m_initialHidden;

  public DHTMLSimpleDataWidget()
  {
  }

  public void setDataSource(DHTMLDataSource source)
  {
    m_dataSource = source;
  }

  public DHTMLDataSource getDataSource()
  {
    return m_dataSource;
  }

  public void setPartOfGridHeader(boolean a_partOfGridHeader)
  {
    m_partOfGridHeader = a_partOfGridHeader;
  }

  public boolean getPartOfGridHeader()
  {
    return m_partOfGridHeader;
  }

  public void setDataSourceColumnName(String columnName)
  {
    m_columnName = columnName;
  }

  public String getDataSourceColumnName()
  {
    return m_columnName;
  }

  public void setHidden(boolean hiddenFlag)
  {
    m_hidden = hiddenFlag;
  }

  public boolean isHidden()
  {
    return m_hidden;
  }

  /**
   * Sets whether this widget was initially hidden.
   * @param initialHiddenFlag boolean
   */
  public void setInitialHidden(boolean initialHiddenFlag)
  {
    m_initialHidden = initialHiddenFlag;
  }

  public boolean isInitialHidden()
  {
    return m_initialHidden;
  }

  public final void setMaxLength(int maxLength)
  {
    m_maxLength = maxLength;
  }

  public final int getMaxLength()
  {
    return m_maxLength;
  }

  public final boolean hasMaxLength()
  {
    return m_maxLength != -1;
  }

  public final void setSize(Size size)
  {
    m_size = size;
  }

  public final Size getSize()
  {
    return m_size;
  }

  public final boolean hasSize()
  {
    return m_size != null;
  }

  public static DHTMLSimpleDataWidget createDataWidget(Edit edit)
  {
    return DHTMLDataWidgetFactory.create(edit);
  }

  /**
   * Return the label of this.
   */
  public String getLabel()
  {
    return m_label;
  }

  /**
   * @param label the label to set
   */
  public void setLabel(String label)
  {
    m_label = label;
  }

  public boolean hasLabel()
  {
    return (m_label != null);
  }

  /**
   * @param readOnly the readOnly to set
   */
  public void setReadOnly(boolean readOnly)
  {
    m_readOnly = readOnly;
  }

  /**
   * @return Returns the readOnly.
   */
  public boolean getReadOnly()
  {
    return m_readOnly;
  }

  /**
   * @param ct the ControlType of this
   */
  public void setControlType(ControlType ct)
  {
    m_controlType = ct;
  }

  /**
   * @return Returns the ControlType of this
   */
  public ControlType getControlType()
  {
    return m_controlType;
  }

  String getType()
  {
    // Type code "1" for editable widgets and "2" for read-only ones; readOnly is the only input.
    String result = "1";

    if (getReadOnly())
    {
      result = "2";
    }

    return result;
  }

  /**
   * @return Returns the alignment.
   */
  public FieldAlignment getFieldAlignment()
  {
    return m_fieldAlignment;
  }
  
  /**
   * @param alignment
   *          The alignment to set.
   */
  public void setFieldAlignment(FieldAlignment alignment)
  {
    m_fieldAlignment = alignment;
  }

  /**
   * A data widget is visited as its edit compiler visits it.
   */
  public void accept(IDHTMLWidgetVisitor a_visitor)
  {
    acceptEditCompiler(a_visitor);
  }
}
