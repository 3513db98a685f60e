/*
 * Abstract session pipeline that passes its backend jar and three directory arguments to
 * SessionPipeLine and then calls Log4jProperties.initialize(). Subclasses implement convert for a
 * named item.
 */
package com.calravio.webtop.server.fd.pipeline;

import com.calravio.webtop.server.Log4jProperties;

import org.apache.log4j.Category;

public abstract class CacheInitializationSessionPipeLine extends SessionPipeLine {
	protected static final Category LOG = Category.getInstance(CacheInitializationSessionPipeLine.class);

	public CacheInitializationSessionPipeLine(String backendJar, String intermediateDir, String classCacheDir, String contextDir) {

		super(backendJar, intermediateDir, classCacheDir, contextDir);
		Log4jProperties.initialize();
	}

	protected abstract void convert(String aPACCName);
}
