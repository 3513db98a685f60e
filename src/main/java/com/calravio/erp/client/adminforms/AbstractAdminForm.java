/*
 * Gives admin forms an abstract base that passes the backend and identifier straight to the form
 * widget superclass.
 */
package com.calravio.erp.client.adminforms;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractFormWidget;

public abstract class AbstractAdminForm extends AbstractFormWidget
{
	public AbstractAdminForm(AbstractBackend backend, String id)
	{
		super(backend, id);
	}
}
