/*
 * Window object of type 3 that, when asked for attribute 44, answers with the oid of its process's
 * current top window; every other get request goes to the inherited handling.
 */
package com.calravio.erp.server.ds;

public class DsCWindow extends DsDummy {
  private DsProcess m_process;

  public DsCWindow(DsMessageServer msgServer, int oid, String name, DsProcess process) {
    super(msgServer, oid, name, 3);

    m_process = process;
  }

  @Override
  protected DsMessage getObject(DsMessage request) {
    DsAttribute attribute = request.getAttribute(44);

    if (attribute != null) {
      // answer with the oid of the process's top window
      DsMessage reply = new DsMessage();
      reply.setReply(request);

      // The attribute object taken from the request is reused as the reply value.
      attribute.setValue(m_process.getTopWindow().getOid());
      reply.addAttribute(attribute);
      return reply;
    }
    else
      return super.getObject(request);
  }
}
