/*
 * Abstract callback whose subclasses each implement navigationCompleted to handle a TreeNode.
 */
package com.calravio.webtop.client;

public abstract class NavigationPathCallback {
	public abstract void navigationCompleted(TreeNode node);
}
