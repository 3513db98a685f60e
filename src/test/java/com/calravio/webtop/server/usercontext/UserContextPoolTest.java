/*
 * Checks that closing a user context whose profile cannot be written throws WebTopException. The
 * test points the server configuration at a temporary folder and hands the context a proxy session
 * backed by a map.
 */
package com.calravio.webtop.server.usercontext;

import static org.junit.Assert.fail;

import com.calravio.webtop.server.util.WebTopException;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UserContextPoolTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aCloseWhoseSaveFailsIsReported() throws Exception
	{
		// the profiles go to the temporary folder, if this JVM's server is not configured already
		File config = tmp.newFolder("config");
		FileWriter w = new FileWriter(new File(config, "WebtopProperties.xml"));
		w.write("<PROPERTIES><CATEGORY NAME=\"General\"><PROPERTY NAME=\"webtop.user.context.dir\">"
				+ tmp.newFolder("wuc").getPath() + "</PROPERTY></CATEGORY></PROPERTIES>");
		w.close();
		// The trailing separator matters because the configuration path is given as a folder
		// prefix.
		System.setProperty("WT_CONFIGPATH", config.getPath() + File.separator);
		final Map<String, Object> attributes = new HashMap<String, Object>();
		// The proxy answers only setAttribute, getAttribute, getId, getMaxInactiveInterval and
		// getLastAccessedTime; every other session method returns null.
		HttpSession session = (HttpSession)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpSession.class },
				(p, m, a) -> m.getName().equals("setAttribute") ? attributes.put((String)a[0], a[1])
						: m.getName().equals("getAttribute") ? attributes.get(a[0]) : m.getName().equals("getId") ? "s1"
						: m.getName().equals("getMaxInactiveInterval") ? (Object)Integer.valueOf(1800)
						: m.getName().equals("getLastAccessedTime") ? Long.valueOf(System.currentTimeMillis()) : null);
		// the window's connection, as the servlets set it
		attributes.put("current.id", ThreadLocal.withInitial(() -> "c1"));

		UserContext uc = new UserContext(null, "poolclose", "main", session, true);
		// the profile's file cannot be written: a folder is in its place
		new File(UserContextStorageToFile.getFullPathName(null, null, "poolclose", "main")).mkdirs();
		// fail throws an AssertionError, which the catch for WebTopException does not swallow, so
		// a close that succeeds fails the test.
		try
		{
			uc.close(session);
			fail("the profile was not saved");
		}
		catch (WebTopException e)
		{
		}
	}
}
