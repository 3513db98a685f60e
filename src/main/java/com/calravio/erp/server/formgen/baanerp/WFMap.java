/*
 * Holds one process-wide map from FieldInfo to WFEdit. It is created on the first getInstance call
 * and returned to every later caller, and its private constructors leave getInstance as the only
 * way to obtain it.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.webtopform.WFEdit;

import java.util.HashMap;
import java.util.Map;

public class WFMap extends HashMap<FieldInfo, WFEdit> {
	private static WFMap m_instance = null;

	private WFMap() {
		super();
	}

	private WFMap(int a_initialCapacity, float a_loadFactor) {
		super(a_initialCapacity, a_loadFactor);
	}

	private WFMap(int a_initialCapacity) {
		super(a_initialCapacity);
	}

	private WFMap(Map<FieldInfo, WFEdit> a_map) {
		super(a_map);
	}

	public static WFMap getInstance() {
		if (m_instance == null) {
			m_instance = new WFMap();
		}

		return m_instance;
	}
}
