package com.calravio.webtop.client;

/**
 * Interface that is used to receive messages.
 *
 */
public interface IMessageListener
{
  /**
   * Received a message.
   *
   * @param messageId the message id
   * @param context the context string
   */
  public void messageReceived(String messageId, String context);
}
