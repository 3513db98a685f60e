// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.product;

import com.installshield.wizard.service.MutableOperationState;

/**
 * What the host hands to a running install action.
 */
public class ProductActionSupport
{
	private MutableOperationState m_operationState;

	public ProductActionSupport(MutableOperationState a_operationState)
	{
		m_operationState = a_operationState;
	}

	public MutableOperationState getOperationState()
	{
		return m_operationState;
	}
}
