package com.calravio.webtop.client.communication.external;

import com.calravio.webtop.client.communication.Tracer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * <code> ExternalMessageHandler </code> handles messages coming from an
 * external application. It is used by an
 * <code> ExternalConnectionHandler </code>. It supports the commands
 * {@value #COMMAND_PING} and {@value #COMMAND_RUNPROGRAM} and answers each
 * request with a {@link ReplyMessage}.
 */
public class ExternalMessageHandler implements IExternalMessageHandler {

	/**
	 * Command for running a program in WebUI.
	 */
	public static final String COMMAND_RUNPROGRAM = "runprogram"; //$NON-NLS-1$

	/**
	 * Command for testing the connection to WebUI (external application).
	 */
	public static final String COMMAND_PING = "ping"; //$NON-NLS-1$

	final private ExternalConnectionHandler.ConnectionInfo m_info;

	/**
	 * Constructs a new <code> ExternalMessageHandler </code> instance.
	 * 
	 * @param connectionInfo
	 *            Some information about the Connection.
	 */
	public ExternalMessageHandler (ExternalConnectionHandler.ConnectionInfo connectionInfo) {
		m_info = connectionInfo;
	}

	/**
	 * Handles a message from an external program.
	 * 
	 * @param request
	 *            The request message.
	 */
	public ReplyMessage handleMessage (RequestMessage request) {
		Tracer.getInstance ().trace ("ExternalMessageHandler: Handling message:\n" + request.toXMLString ()); //$NON-NLS-1$

		// retrieve the command from the request
		RequestMessage.Command command = request.getCommand ();
		// A request without a command element gets an error reply that echoes the request XML as
		// detail.
		if (command == null) {
			return createFailureReply (ReplyMessage.MessageLevel.ERROR, "Request does not contain a command", request.toXMLString ()); //$NON-NLS-1$
		}

		String name = command.getName ();
		
		// Ping is answered for any backend.
		if (COMMAND_PING.equals (name)) {
			return handlePingRequest ();
		}
		
		String backend = request.getBackend ();
		
		// runprogram is only accepted for the erp backend, which is also the value returned when
		// no backend attribute is set.
		if (COMMAND_RUNPROGRAM.equals (name) && 
				RequestMessage.DEFAULT_BACKEND_ERP.equals (backend)) {
			return handleRunSessionRequest (request);
		}
		
		Tracer.getInstance ().trace ("ExternalMessageHandler: Unsupported command: " + name); //$NON-NLS-1$
		// Every other command or backend pairing gets an error reply naming both.
		return createFailureReply (ReplyMessage.MessageLevel.ERROR, 
				String.format ("Command '%s' for backend '%s' is not supported", name, backend), request.toXMLString ());  //$NON-NLS-1$
	}
	
	private ReplyMessage handlePingRequest () {
		ReplyMessage reply = createSuccessReply ();
		// The summary and three detail lines report both port numbers, the version with build
		// number, and the base URL.
		reply.setMessage (ReplyMessage.MessageLevel.INFO, "Connection from port: " + m_info.getExternalClientPortNumber (),  //$NON-NLS-1$
				"Connection to port: " + m_info.getWebUIPortNumber (),  //$NON-NLS-1$
				"Version: " + m_info.getWebUIVersion () + " " + m_info.getWebUIBuildNumber (), //$NON-NLS-1$ //$NON-NLS-2$
				"Server: " + m_info.getWebUIURL ()); //$NON-NLS-1$
		Tracer.getInstance ().trace ("ExternalMessageHandler: ping reply:\n" + reply.toXMLString ()); //$NON-NLS-1$
		return reply;
	}
	
	private ReplyMessage handleRunSessionRequest (RequestMessage request) {
		RequestMessage.Command command = request.getCommand ();

		// the first argument is the startup form, the remaining ones are startup arguments
		List<String> arguments = command.getArguments ();
		// At least the startup form is needed; other arguments are optional.
		if (arguments.size () < 1) {
			return createFailureReply (ReplyMessage.MessageLevel.ERROR, 
					"\"runprogram\" command must have at least one argument", //$NON-NLS-1$
					request.toXMLString ());

		}
		
		// <startupbackend> <startupform> <arguments...>
		StringBuilder urlQuery = new StringBuilder ();
		urlQuery.append ("startupbackend=erp"); //$NON-NLS-1$
		// Example: arguments ["F1", "a b"] with parameter x=1 give
		// "startupbackend=erp&startupform=F1&startupargument1=a+b&x=1".
		urlQuery.append ("&startupform=").append (encodeQueryComponent (arguments.get (0))); //$NON-NLS-1$
		
		for (int i = 1; i < arguments.size (); i++) {
			// Startup arguments are numbered from 1, matching their position in the argument list.
			urlQuery.append ("&startupargument").append (i).append ('=').append (encodeQueryComponent (arguments.get (i))); //$NON-NLS-1$
		}
		
		// then all parameters as name=value pairs
		for (RequestMessage.Parameter param : request.getParameters ()) {
			urlQuery.append ('&').append (encodeQueryComponent (param.getName ())).append ('=').append (encodeQueryComponent (param.getValue ()));
		}
		
		Tracer.getInstance ().trace ("ExternalMessageHandler: Trying to change to URL " + urlQuery.toString ()); //$NON-NLS-1$
		m_info.getFramework ().changeUrl (urlQuery.toString ());		

		return createSuccessReply ();
	}

	private static String encodeQueryComponent (String value) {
		try {
			// String.valueOf turns a null name or value into the text "null" before encoding
			// instead of failing.
			return URLEncoder.encode (String.valueOf (value), "UTF-8"); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by the Java platform, so this is not expected to happen.
			throw new IllegalStateException (e);
		}
	}

	private ReplyMessage createSuccessReply () {
		return new ReplyMessage (true);
	}

	private ReplyMessage createFailureReply () {
		return new ReplyMessage (false);
	}

	/**
	 * Creates a failure reply message with a given severity, summary message
	 * and (optional) detail messages
	 */
	private ReplyMessage createFailureReply (ReplyMessage.MessageLevel severity, String summary, String... details) {
		ReplyMessage reply = createFailureReply ();
		reply.setMessage (severity, summary, details);
		return reply;
	}
}
