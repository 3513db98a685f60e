package com.calravio.dem.client.spods;

import java.io.BufferedWriter;

public class sWritableContext 
{
    private BufferedWriter m_strm;
    private int            m_indent;
    private int            m_indentStep;
    private boolean        m_showView;
    private boolean        m_showAlias;
    private sElement       m_origin;

    /**
     * Construct an sWritableContext with the given stream. The current indent level defaults to 0.
     * @param stream - BufferedWriter to wrap.
     */
    public sWritableContext(BufferedWriter stream)
         {
                  init(stream);
         }

    /**
     * Construct an sWritableContext with the given stream and current indent level.
     * @param stream Stream used for writing.
     * @param i Initial indent level
     */
    public sWritableContext(BufferedWriter stream, int i)
         {
                  init(stream);
                  // Applied after init, which would otherwise reset it to 0.
                  m_indent = i;
         }

    /**
     *Initializes the context.
     *Called by constructors.
     *@param stream - Stream used for writing.
     */
    private void  init(BufferedWriter stream)
    {
            m_strm = stream;
            m_indent = 0;
            m_indentStep = 1;
            m_showView = false;
            m_showAlias = false;
    }

    /**
     * stream - Access the BufferedWriter used
    */
    public  BufferedWriter stream()
    {
            return m_strm;
    }

    /**
     *Get the indent level that this context is supposed to start at. 
     *Elements can use this indent level for formatting their output
     *<br><b>Note:</b> This implies that a single XML element has to
     *be completely written to be considered "on-level", i.e. without a net change to the indent.
     *@return int
     */
    public  int getIndent()
    {
        return m_indent;
    }

    /**
      * Convenience method for increasing the indent to the next indent level
     */
    public  void indent()
    {
            // No bound is enforced; unbalanced unindent calls can make the indent negative.
            m_indent = m_indent + m_indentStep;
    }

    /**
     * Convenience method for decreasing the indent to the previous indent level
     */
    public  void unindent()
    {
            m_indent = m_indent - m_indentStep;
    }

    /**
     * Hook for invoking context-specific writing of an element
     * @param elem Element to write
     * @param stage Stage for this write step
     * @param data Additional data, dependent on the stage
     */
    public  void dispatchWrite(sElement elem, int stage, Void data)
    {
            elem.doWrite(this, stage, data);
    }
    
    public  boolean isShowView()
    {
            return m_showView;
    }
    
    public  boolean isShowAlias()
    {
            return m_showAlias;
    }
    
    public  sElement getOrigin()
    {
            return m_origin;
    }
    
    public  void setOrigin(sElement anOrigin)
    {
           m_origin = anOrigin;
    }

}
