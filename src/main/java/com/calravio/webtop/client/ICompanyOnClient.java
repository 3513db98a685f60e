/*
 * Declares sendMessage, which takes a SharepointEntityType and a map of string parameters.
 */
package com.calravio.webtop.client;

import java.util.Map;

public interface ICompanyOnClient
{
	public void sendMessage (SharepointEntityType entityType, Map<String, String> parms);
}
