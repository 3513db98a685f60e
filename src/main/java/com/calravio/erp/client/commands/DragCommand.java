/*
 * Builds a callBusinessLogic request marked as a drag, naming the drop target and listing the
 * dragged nodes. The selection and the target node are optional and come from the setters, which
 * must be called before getRequest for their values to be sent.
 */
package com.calravio.erp.client.commands;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.TreeNode;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.xml.XMLElement;

import java.util.Enumeration;
import java.util.Vector;

public class DragCommand extends ERPHandlerFormCommand {
    private String m_targetId;
    private XMLElement m_selection;
    private TreeNode m_targetNode;
    private boolean m_ctrlKey = false;
    
    public DragCommand(String sessionId, String targetId, boolean ctrlKey) 
    {
        super(sessionId);
        m_targetId = targetId;
        m_ctrlKey = ctrlKey;
    }
    
    public void setTreeSelection(XMLElement selection) 
    {
        m_selection = selection;
    }
   
    public void setTargetNode(TreeNode target) 
    {
        m_targetNode = target;
    }
   
    public Request getRequest(Framework framework) 
    {
        Request res = getCommLib(framework).createRequest("DataServlet", "erp");
        res.setArg("dragCommand","true");
        res.setArg("method","callBusinessLogic");
        res.setArg("sessionId", getSessionID());
        res.setArg("targetId",m_targetId);
        
        // Each child of the selection becomes node1, node2 and so on; a null selection, or one
        // without children, adds no node arguments.
        createNodeArgs(m_selection,res);
        
        if (m_targetNode != null) 
        {
            res.setArg("targetNode", m_targetNode.getNodeId());
        }
        // ctrlKey is sent only when true, so its absence means the key was not held.
        if (m_ctrlKey == true) 
        {
            res.setArg("ctrlKey","TRUE");
        }
        return res;
    }

    private void createNodeArgs(XMLElement sourceNode, Request req) 
    {
        if (sourceNode != null) 
        {
            Vector children = sourceNode.getChildren();
            if (children != null && children.size() > 0) 
            {
                Enumeration children2 = children.elements();
                // Post-increment numbers the arguments from 1; children with ids a, b and c give
                // node1=a, node2=b and node3=c.
                int counter = 1;
                while (children2.hasMoreElements()) 
                {
                    XMLElement el = (XMLElement) children2.nextElement();
                    String nodeId = (String) el.getAttribute("id");
                    req.setArg("node"+counter++,nodeId);
                }
            }
        }
    }
}
