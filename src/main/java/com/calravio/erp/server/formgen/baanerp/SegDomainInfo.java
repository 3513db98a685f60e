/*
 * Describes one segment read from an XML element: its ID attribute, a name derived from it, and
 * the start position and length taken from child elements. All fields are set once in the
 * constructor and only read afterwards.
 */
package com.calravio.erp.server.formgen.baanerp;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class SegDomainInfo {
  public static final int AL_NONE    = 1;
  public static final int AL_LEFT    = 2;
  public static final int AL_RIGHT   = 3;
  public static final int AL_CENTER  = 4;
  
  public static final int CV_NONE    = 1;
  public static final int CV_LOWER   = 2;
  public static final int CV_UPPER   = 3;
  
  private String m_segmentName;
  private String m_segmentId;
  private int    m_startPos;
  private int    m_length;
  
  // Constructor
  SegDomainInfo(Node seg) {
    readOneSegment(seg);
  }      

  private void readOneSegment(Node n) {
    m_segmentId = ((Element)n).getAttribute("ID");
    // For an ID of 2 the name becomes .segment.2.
    m_segmentName = ".segment." + m_segmentId;
    
    // Both values must be plain decimal text; otherwise Integer.parseInt throws
    // NumberFormatException and the object is never built.
    m_startPos = Integer.parseInt(Util.getDataValueOf((Element)n, "START_POS_OF_SEGMENT"));
    m_length = Integer.parseInt(Util.getDataValueOf((Element)n, "LENGTH_OF_SEGMENT"));
  }
  
  final String getId() {
    return m_segmentId;
  }
  
  final String getName() {
    return m_segmentName;
  }
  
  final int getLength() {
    return m_length;
  }
  
  final int getStartPosition() {
    return m_startPos;
  }
}
