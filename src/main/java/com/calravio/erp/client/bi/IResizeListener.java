/*
 * Callback contract that receives a new size as a Dimension.
 */
package com.calravio.erp.client.bi;

import java.awt.Dimension;

interface IResizeListener {
	  public void sizeChanged(final Dimension dim);
}
