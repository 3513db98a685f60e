/*
 * Declares one accessor that gives callers a Form; FormSource implements it by returning a stored
 * Form.
 */
package com.calravio.webtop.server.fom;

public interface IFormSource {
	Form getForm();
}
