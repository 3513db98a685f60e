/*
 * Represents a modeling company and loads its models on demand. getModels sends the company number
 * as an XML dataset to a DLL function over the given Connection, then turns each child element of
 * the returned node into a DEMModel. The list is cached only on success; failures return null, so
 * the next call retries.
 */
package com.calravio.erp.server;

import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.webtop.util.StringUtil;

import java.util.Vector;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class represents a modeling company.
 */
public class DEMModelingCompany
{

  private String m_companyNumber;

  private String m_companyDescription;

  /**
   * Cached models; null until getModels succeeds, then reused for every later call.
   */
  private Vector<DEMModel> m_models;
  
  private static Logger LOG = Logger.getLogger(DEMModelingCompany.class);
  

  public DEMModelingCompany(String a_companyNumber, String a_companyDescription)
  {

    m_companyNumber = a_companyNumber;
    m_companyDescription = a_companyDescription;
    m_models = null;

  }

  public String getCompanyNumber()
  {
    return m_companyNumber;
  }

  public String getCompanyDescription()
  {
    return m_companyDescription;
  }
  
  
  /**
   * Returns the company number and description as one string.
   * @return
   */
  public String getCompanyNrAndDescription()
  {
    // Joined by one space, e.g. 100 and Main give "100 Main".
    return m_companyNumber + " " + m_companyDescription;
  }

  public Vector<DEMModel> getModels(Connection a_connection)
  {
    // Once cached, the list is returned without touching the connection, so a different connection
    // argument has no effect.
    if (m_models != null) {
      return m_models;
    }
    // For company 100 this gives <dataset company="100"/>.
    String datasetString = "<dataset company=\""+ m_companyNumber
    + "\"/>";
  Parameter datasetParam = new Parameter("dataset", "in");
  datasetParam.setXMLValue(datasetString);
  Parameter outNodeParam = new Parameter("output.node.id", "out");
  outNodeParam.setType("node");
  // In-out parameter, sent empty with room for 132 characters, through which the DLL reports its
  // error text.
  Parameter errorParam = new Parameter("error.mess", "inout");
  errorParam.setValue("");
  errorParam.setStringLength(132);
  {
    BaanDLLCall dllCall = a_connection.createDLLCall("otgintwebtop", "getmodels", "i8",
        new Parameter[] {datasetParam, outNodeParam, errorParam});
    try
    {
      dllCall.execute();
    }
    catch (BaanDLLCallException exc)
    {
      LOG.error("Could not get models for this modeling company", exc);
      return null;
    }
    Node result = null;
    // A negative return value means the call failed; the error text is logged at debug level only
    // and null is returned.
    if (dllCall.getReturnLongValue() < 0)
    {
      String errorMsg = errorParam.getStringValue();
      LOG.debug(errorMsg);
      return null;
    }
    result = outNodeParam.getXMLValue();
    Node model = result.getFirstChild();
    LOG.debug("retrieved models successfully");
    // Created before the loop, so a result with no children yields an empty list that is still
    // cached.
    m_models = new Vector<DEMModel>();
    // Every child of the output node is cast to Element, so it must hold only element nodes.
    while (model != null)
    {
      String description = ((Element) model).getAttribute("description");
      description = StringUtil.normalize(description);
      String demmodel = ((Element) model).getAttribute("model");
      demmodel = StringUtil.normalize(demmodel);
      String version = ((Element) model).getAttribute("version");
      version = StringUtil.normalize(version);
      String versionDescription = ((Element) model).getAttribute("description");
      versionDescription = StringUtil.normalize(versionDescription);
      String optPhase = ((Element) model).getAttribute("optimization.phase");
      optPhase = StringUtil.normalize(optPhase);
      String optPhaseDescription = ((Element) model).getAttribute("phase.description");
      optPhaseDescription = StringUtil.normalize(optPhaseDescription);
      DEMModel dm = new DEMModel(description, demmodel,
                                 version,
                                 optPhase,
                                 versionDescription,
                                 optPhaseDescription);
      m_models.addElement(dm);
      model = model.getNextSibling();
    }
  }
  return m_models;

  }

}
