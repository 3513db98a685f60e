/*
 * Stands in for a real backend. connect and close only toggle a flag, and the setters log their
 * value before delegating to the superclass. executeDLLCall builds a synthetic XML reply from the
 * call's function name, return type and parameters, then feeds it back through parseReplyMessage.
 * File access throws IOException, and hooks are not stored.
 */
package com.calravio.erp.server.connection;

import com.calravio.webtop.server.util.DOMConverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Helper implementation of the Connection object, intended to be used during debugging or unit testing.
 */
public class DummyConnection extends AbstractConnection implements Serializable
{
	private static Logger LOG = Logger.getLogger(DummyConnection.class);

	/**
	 * Toggled by connect and close; read only by isOpen, since executeDLLCall does not check it.
	 */
	private boolean m_connected;

	DummyConnection(ConnectionMethod a_connectionMethod)
	{
		super(a_connectionMethod);
		m_connected = false;
	}

	/**
	 * @see com.calravio.erp.server.connection.Connection#setBackend(String)
	 */
	public void setBackend(String a_backend)
	{
		LOG.info("Setting backend: " + a_backend);
		super.setBackend(a_backend);
	}
	
	/**
	 * @see com.calravio.erp.server.connection.Connection#setUser(String)
	 */
	public void setUser(String a_userName)
	{
		LOG.info("Setting user name: " + a_userName);
		super.setUser(a_userName);
	}
	
	/**
	 * @see com.calravio.erp.server.connection.Connection#setPassword(String)
	 */
	public void setPassword(String a_password)
	{
		// Only asterisks are logged, never the password value.
		LOG.info("Setting password ******");
		super.setPassword(a_password);
	}
	
	/**
	 * @see com.calravio.erp.server.connection.Connection#setBSE(String)
	 */
	public void setBSE(String a_bsePath)
	{
		LOG.info("Setting BSE: " + a_bsePath);
		super.setBSE(a_bsePath);
	}
	
	/**
	 * @see com.calravio.erp.server.connection.Connection#setClientLocation(String)
	 */
	public void setClientLocation(String a_machineName)
	{
		LOG.info("Setting client location: " + a_machineName);
		super.setClientLocation(a_machineName);
	}
	
	/**
	 * @see com.calravio.erp.server.connection.Connection#setPort(int)
	 */
	public void setPort(int a_portNumber)
	{
		LOG.info("Setting port number: " + a_portNumber);
		super.setPort(a_portNumber);
	}
	
	/**
	 * @see com.calravio.erp.server.connection.Connection#setBshellName(String)
	 */
	public void setBshellName(String a_bshellName)
	{
		LOG.info("Setting bshell: " + a_bshellName);
		super.setBshellName(a_bshellName);
	}
	
	/**
	 * @see com.calravio.erp.server.connection.Connection#setCommand(String)
	 */
	public void setCommand(String a_command)
	{
		LOG.info("Setting command: " + a_command);
		super.setCommand(a_command);
	}
	
	/**
	 * Dummy method, will always succeed
	 */
	public void validate()
	{
		LOG.info("Calling validate()");
	}
	
	/**
	 * Dummy method, will always succeed
	 */
	public void connect()
	{
		LOG.info("Calling connect()");
		m_connected = true;
	}	

	/**
	 * Closing the dummy connection will always succeed
	 * @see com.calravio.erp.server.connection.Connection#close()
	 */
	public void close()
	{
		LOG.info("Calling close()");
		m_connected = false;
	}
	

	/**
	 * Will always return a message that depends on the supplied BaanDLLCall object in a standard way:
	 * <reply>
	 * 		<dllFunctionName>
	 * 			<dllFunctionName>Sample Return Value</dllFunctionName>
	 * 			<parameterName scope="out/inout" dt="...">Sample Output Value</parameterName>
	 * 		</dllFunctionName>
	 * </reply>
	 * @see com.calravio.erp.server.connection.Connection#executeDLLCall(BaanDLLCall)
	 */
	public void executeDLLCall(BaanDLLCall a_dllCall) throws BaanDLLCallException
	{
		// The lowercased function name becomes the element name, so a function "GetName" yields a
		// <getname> element inside <reply>.
		String method = a_dllCall.getFunction().toLowerCase();
		Parameter[] parameters = a_dllCall.getParameters();
		String returnType = a_dllCall.getReturnType();
		
		Node replyNode = DOMConverter.convertStringToNode("<reply/>");
		Document doc = replyNode.getOwnerDocument();
		Node node = replyNode.appendChild(doc.createElement(method));
		// For a non-void return type, a child element with the same name holds a fixed sample. A
		// type outside string, boolean, r8, int, node and xmlstring leaves that child empty.
		if (!returnType.equals("void"))
		{
			Node node2 = node.appendChild(doc.createElement(method));
			if (returnType.equals("string"))
				node2.appendChild(doc.createTextNode("Some Return String"));
			else if (returnType.equals("boolean"))
				node2.appendChild(doc.createTextNode("true"));
			else if (returnType.equals("r8"))
				node2.appendChild(doc.createTextNode("3.14159"));
			else if (returnType.equals("int"))
				node2.appendChild(doc.createTextNode("12345"));
			else if (returnType.equals("node") || returnType.equals("xmlstring"))
				node2.appendChild(doc.createElement("someReturnNode")).appendChild(doc.createTextNode("Some return Text"));
		}

		// Example: function "GetName" returning "string", with an out parameter "o.val" of type
		// "int", gives <reply><getname><getname>Some Return String</getname><o.val scope="out"
		// dt="int">54321</o.val></getname></reply>.
		if (parameters != null)
		{
			for (int i = 0; i < parameters.length; ++i)
			{
				String scope = parameters[i].getScope();
				// Parameters with scope "in" are left out of the reply; every other scope gets an
				// element named after the parameter.
				if (!scope.equals("in"))
				{
					Element paramElement = doc.createElement(parameters[i].getName());
					node.appendChild(paramElement);
					paramElement.setAttribute("scope", scope);
					String type = parameters[i].getType();
					// Structured types are marked with ct="elements" instead of a dt attribute.
					// They also get an extra attribute and a child element below.
					if (type.equals("node") || type.equals("xmlstring"))
						paramElement.setAttribute("ct", "elements");
					else
						paramElement.setAttribute("dt", type);

					if (type.equals("string"))
						paramElement.appendChild(doc.createTextNode("Some String"));
					else if (type.equals("boolean"))
						paramElement.appendChild(doc.createTextNode("false"));
					else if (type.equals("r8"))
						paramElement.appendChild(doc.createTextNode("2.71828"));
					else if (type.equals("int"))
						paramElement.appendChild(doc.createTextNode("54321"));
					else if (type.equals("node") || type.equals("xmlstring"))
					{
						paramElement.setAttribute("attr", "top-level attribute");
						paramElement.appendChild(doc.createElement("someParamNode")).appendChild(doc.createTextNode("some text"));						
					}
				}
			}
		}
		String replyString = DOMConverter.convertNodeToString(replyNode);
		byte[] replyMessage = null;
		try
		{
			replyMessage = replyString.getBytes("UTF8");
		}
		catch (UnsupportedEncodingException ex)
		{
			replyMessage = new byte[] {'o','o','p','s'};
		}
		
		// No DS message buffer is produced here, so null is passed even when the call asks for DS
		// messages.
		a_dllCall.parseReplyMessage(replyMessage, null);
	}

	public InputStream openForRead(String a_serverFile, boolean a_textMode) throws IOException
	{
		throw new IOException("Not implemented");
	}

	public OutputStream openForWrite(String a_serverFile, boolean a_textMode) throws IOException
	{
		throw new IOException("Not implemented");
	}

	public boolean isOpen()
	{
		return m_connected;
	}
	
	public void addHook(ConnectionHook a_hook)
	{
	}

	public void removeHook(ConnectionHook a_hook) 
	{
	}
	
}
