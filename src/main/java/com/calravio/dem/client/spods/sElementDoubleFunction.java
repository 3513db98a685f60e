/*
 * Joins two element functions, so each processed element gets a full apply of the first one and
 * then of the second.
 */
package com.calravio.dem.client.spods;

public class sElementDoubleFunction extends sElementFunction {
	private sElementFunction m_func1;
	private sElementFunction m_func2;

	public sElementDoubleFunction(sElementFunction f1, sElementFunction f2) {
		m_func1 = f1;
		m_func2 = f2;
	}
	@Override
	public void process(sElement elem) {
		elem.apply( m_func1 );
		elem.apply( m_func2 );
	}
}
