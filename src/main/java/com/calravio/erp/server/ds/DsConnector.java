/*
 * Connector object of type 61 that registers itself with the message server on init. It exchanges
 * framed requests and replies through that server. The send methods build OLE events tagged with
 * attribute 353: 1 for a plain request, 3, 5, 7 and 9 for file open, read, write and close, and 11
 * to stop. changeObject reads the even-numbered reply frames, consumes the attributes it knows
 * from the request and hands the result to the matching receive method on the server before the
 * base class handles the remaining attributes.
 */
package com.calravio.erp.server.ds;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class DsConnector extends DsObject {
  /**
   * Type and value pairs that createAttributeHashTable turns into this class's attribute table
   * when the class loads.
   */
  private static final int[][] s_attributeList = {    
    {67, 4},
    {7, 3},
    {215, 2},
    {353, 2},
    {349, 2},
    {50, 2},
    {244, 2},
  };

  private static final Hashtable s_attributeTable = createAttributeHashTable(s_attributeList);
  private int m_pid;

  public DsConnector(DsMessageServer msgServer, int oid, String name) {
    super(msgServer, oid, name);

    m_type = 61;
  }

  public static int[][] getAttributeList() {
    return s_attributeList;
  }

  @Override
  protected Hashtable getAttributeTable() {
    return s_attributeTable;
  }

  @Override
  protected void initObject(DsMessage request) throws ThreeGLException {
    // Makes this instance the server's connector, so later replies and sends go through it.
    m_msgServer.setConnectorObject(this);
  }
  
  @Override
  protected void changeObject(DsMessage request) throws ThreeGLException {
    Map<Integer, DsAttribute> attributes = request.getAttributes();
    // Defaults to 2 when the request carries no frame indicator, so the buffer, possibly null,
    // goes to setReply.
    int frameIndicator = 2;
    byte[] buffer = null;
    int fileId = 0;
    boolean eof = false;
    int status = 0;
    
    // Iterates a copy of the values because entries are removed from the request's map inside the
    // loop.
    List<DsAttribute> attributeValues = new ArrayList<DsAttribute>(attributes.values());
    
    // consume the connector attributes, leave the rest for the base class
    for (DsAttribute attribute : attributeValues) {
      int attributeType = attribute.getType();
      
      switch (attributeType) {
        case 353: // frame indicator
          frameIndicator = attribute.getValueInt();
          break;

        case 215: // buffer
          buffer = attribute.getValueVoid();
          break;

        case 349: // file id
          fileId = attribute.getValueInt();
          break;

        case 50: // end of file
          eof = attribute.getValueInt()!=0;
          break;

        case 244: // status
          status = attribute.getValueInt();
          break;

        // Attribute 7 is consumed without reading its value.
        case 7:
          break;

        default:
          // Unknown types skip the removal below and stay in the map for super.changeObject.
          continue;
      }

      // Removes by the boxed type code, so these attributes never reach the base class.
      attributes.remove(attributeType);
    }

    switch (frameIndicator) {
      case 2:
        m_msgServer.setReply(buffer);
        break;

      case 4:
        m_msgServer.receiveFileOpenReply(fileId);
        break;
        
      case 6:
        m_msgServer.receiveFileReadReply(fileId, eof, status, buffer);
        break;
        
      case 8:
        m_msgServer.receiveFileWriteReply(fileId, status);
        break;
        
      case 10:
        m_msgServer.receiveFileCloseReply(fileId, status);
        break;
        
      default:
        // Throws before super.changeObject, so the base class does not process the remaining
        // attributes for this request.
        throw new ThreeGLException("Not supported value for DsNaction: " + frameIndicator);
    }

    super.changeObject(request);
  }
  
  public void setPid(int a_pid) {
    m_pid = a_pid;
  }
  
  @Override
  protected int getProcessGroup() {
    // Zero until setPid is called.
    return m_pid;
  }

  public void sendRequest(byte[] a_request) {
    DsMessage event = new DsMessage();
    event.setOleEvent();
    
    DsAttribute attr = new DsAttribute(353);
    attr.setValue(1);
    event.addAttribute(attr);
    
    attr = new DsAttribute(215);
    attr.setValue(a_request);
    event.addAttribute(attr);
    
    // Every send method adds the 353 frame indicator first, then its payload attributes, and sends
    // the event the same way.
    sendEvent(event, true);
  }
  
  public void sendFileOpenRequest(String a_serverFile, int a_openMode) {
    DsMessage event = new DsMessage();
    event.setOleEvent();
    
    DsAttribute attr = new DsAttribute(353);
    attr.setValue(3);
    event.addAttribute(attr);
    
    attr = new DsAttribute(246);
    attr.setValue(a_serverFile);
    event.addAttribute(attr);
    
    attr = new DsAttribute(38);
    attr.setValue(a_openMode);
    event.addAttribute(attr);
    
    sendEvent(event, true);
  }
  
  public void sendFileReadRequest(int a_fileId) {
    DsMessage event = new DsMessage();
    event.setOleEvent();
    
    DsAttribute attr = new DsAttribute(353);
    attr.setValue(5);
    event.addAttribute(attr);
    
    attr = new DsAttribute(349);
    attr.setValue(a_fileId);
    event.addAttribute(attr);
    
    sendEvent(event, true);
  }
  
  public void sendFileWriteRequest(int a_fileId, boolean a_eof, byte[] a_buffer) {
    DsMessage event = new DsMessage();
    event.setOleEvent();
    
    DsAttribute attr = new DsAttribute(353);
    attr.setValue(7);
    event.addAttribute(attr);
    
    attr = new DsAttribute(349);
    attr.setValue(a_fileId);
    event.addAttribute(attr);
    
    attr = new DsAttribute(50);
    // End of file is encoded as 1 or 0, matching the nonzero test changeObject applies to
    // attribute 50 in replies.
    attr.setValue(a_eof?1:0);
    event.addAttribute(attr);
    
    attr = new DsAttribute(215);
    attr.setValue(a_buffer);
    event.addAttribute(attr);
    
    sendEvent(event, true);
  }
  
  public void sendFileCloseRequest(int a_fileId) {
    DsMessage event = new DsMessage();
    event.setOleEvent();
    
    DsAttribute attr = new DsAttribute(353);
    attr.setValue(9);
    event.addAttribute(attr);
    
    attr = new DsAttribute(349);
    attr.setValue(a_fileId);
    event.addAttribute(attr);
    
    sendEvent(event, true);
  }
  
  public void sendStopConnector() {
    DsMessage event = new DsMessage();
    event.setOleEvent();
    
    DsAttribute attr = new DsAttribute(353);
    attr.setValue(11);
    event.addAttribute(attr);
    
    sendEvent(event, true);    
  }
}
