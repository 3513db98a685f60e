package com.calravio.webtop.client.communication.external;

/**
 * Defines the protocol used by {@link ExternalConnectionHandler} to delegate request messages to sub handlers.
 */
public interface IExternalMessageHandler
{

	/**
	 * Passes the given parsed request message to the actual handler and returns its reply.
	 * 
	 * @param message
	 *            the request message to handle
	 * 
	 * @return the reply message for the given request
	 */
	ReplyMessage handleMessage(RequestMessage message);

}
