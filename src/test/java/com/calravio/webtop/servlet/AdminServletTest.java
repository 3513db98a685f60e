/*
 * Drives the administration service through the in-process dispatcher and checks changes in the
 * replies and, where it can, in the state behind them: WebtopProperties, Log4jProperties, a
 * profile file, and fresh PropertiesAuthenticator and PropertiesAuthorizer objects. Under
 * NAME_ASCENDING the letter prefixes fix the order: a runs before any log-on, b logs on, and c to
 * i rely on that log-on still holding. All requests go through admin, which adds the fixed target,
 * service and language arguments.
 */
package com.calravio.webtop.servlet;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import Acme.Crypto.SE;

import com.calravio.webtop.server.login.PropertiesAuthenticator;
import com.calravio.webtop.server.login.PropertiesAuthorizer;
import com.calravio.webtop.server.util.WebtopProperties;

/**
 * The administration console's requests (service WebtopAdminServlet) through DispatchServlet, one
 * client session for the whole class, in method order. The admin password is set in this test's
 * own configuration.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdminServletTest
{
	/**
	 * The folder lives for the whole class and JUnit deletes it after the last test; test d writes
	 * its log file into it too.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void configure() throws Exception
	{
		File config = tmp.newFolder("config");
		// Set before the first WebtopProperties.getInstance call below, with the separator
		// appended to the folder path.
		System.setProperty("WT_CONFIGPATH", config.getPath() + File.separator);
		Files.copy(new File("src/main/webapp/WEB-INF/config/log4j.dtd").toPath(), new File(config, "log4j.dtd").toPath());
		// Test b logs on with this value; test a uses another one and must be refused.
		WebtopProperties.getInstance().setAdminPassword("secret");
	}

	private static String admin(String a_query) throws Exception
	{
		// a_query starts with the method name and may carry more pairs:
		// admin("manage.backends&action=remove.example1") sends
		// webtop.method=manage.backends&action=remove.example1 after the fixed target, service and
		// language.
		return LocalRequests.post("target=webtop&service=WebtopAdminServlet&language=english&webtop.method=" + a_query);
	}

	private static String login(String a_password) throws Exception
	{
		// The user is always Administrator; the password goes through SE's es before it joins the
		// query, as in LocalRequests.login.
		return admin("button.login&webtop.user=Administrator&webtop.password=" + SE.getInstance().es(a_password));
	}

	@Test
	public void a_wrongAdminPasswordIsRefusedAndTheConsoleStaysClosed() throws Exception
	{
		String dialog = admin("logindialog");
		assertTrue(dialog, dialog.contains("ID=\"button.login\"") && !dialog.contains("not authenticated"));
		String reply = login("wrong");
		// system=admin appears only in a successful reply, as test b checks; the get.all.backends
		// below then shows the console stayed closed.
		assertTrue(reply, reply.contains("error.message") && !reply.contains("system=admin"));
		reply = admin("get.all.backends");
		assertTrue(reply, reply.contains("not authenticated as an Administrator"));
	}

	@Test
	public void b_adminPasswordOfTheSettingsOpensTheConsole() throws Exception
	{
		assertTrue(login("secret").contains("system=admin"));
		String reply = admin("get.all.backends");
		// Each listed backend is followed by a comma, here and in test c.
		assertTrue(reply, reply.contains("erp,"));
	}

	@Test
	public void c_backendsAreAddedAndAnUnknownClassIsReported() throws Exception
	{
		// The action add. carries no name; the class comes in backend, and the reply lists it with
		// the same trailing comma.
		String reply = admin("manage.backends&action=add.&backend=com.calravio.example1.server.Backend");
		assertTrue(reply, reply.contains("com.calravio.example1.server.Backend,"));
		reply = admin("manage.backends&action=add.&backend=no.such.Backend");
		assertTrue(reply, reply.contains("Could not find or initiate backend implementation class: no.such.Backend"));
		reply = admin("manage.backends&action=remove.example1");
		// The name to remove follows remove. in the action; afterwards the reply must no longer
		// mention example1.
		assertFalse(reply, reply.contains("example1"));
	}

	@Test
	public void d_loggingFileAndLevelAreShownAndSaved() throws Exception
	{
		String log = new File(tmp.getRoot(), "admin.log").getPath();
		// The reply to submit is not checked; the getdata call below reads the saved values back.
		String reply = admin("logging.configuration&action=submit&logger.main.level=DEBUG&logger.main.file=" + log);
		reply = admin("logging.configuration&action=getdata");
		assertTrue(reply, reply.contains("NAME='logger.main.level'><![CDATA[DEBUG]]>") && reply.contains("NAME='logger.main.file'><![CDATA[" + log + "]]>"));
		// The file also reaches the Log4jProperties singleton, not only the reply.
		assertEquals(log, com.calravio.webtop.server.Log4jProperties.getInstance().getMainLogFile());
	}

	private static String profileRequest(String a_action) throws Exception
	{
		return admin("manage.userprofiles&action=" + a_action + "&userid=jdoe&context=default");
	}

	@Test
	public void e_userProfilesInTheirEnvironmentAreListedAndChanged() throws Exception
	{
		// The file sits at jdoe/standin/default.wuc under the user context directory, and its USER
		// and NAME match the userid and context that profileRequest sends.
		File wuc = new File(WebtopProperties.getInstance().getUserContextDirectory(), "jdoe/standin/default.wuc");
		wuc.getParentFile().mkdirs();
		// The element carries no ROLE, TRACE or EDITHELP attribute, and get.data shows role
		// normaluser for it.
		Files.write(wuc.toPath(), "<USERCONTEXT NAME=\"default\" USER=\"jdoe\">\n</USERCONTEXT>\n".getBytes(StandardCharsets.UTF_8));
		String reply = admin("manage.userprofiles&action=get.data");
		assertTrue(reply, reply.contains("<user name=\"jdoe\" wucname=\"default\"") && reply.contains("role=\"normaluser\""));

		reply = profileRequest("setrole&role=homepagecreator");
		assertTrue(reply, reply.contains("NAME='status'><![CDATA[status.ok]]>") && reply.contains("NAME='role'><![CDATA[homepagecreator]]>"));
		// Replies to these two switches are not checked; their effect is read from the file below.
		profileRequest("trace&switch=ON");
		profileRequest("edit.help&switch=ON");
		String profile = new String(Files.readAllBytes(wuc.toPath()), StandardCharsets.UTF_8);
		assertTrue(profile, profile.contains("ROLE=\"homepagecreator\"") && profile.contains("TRACE=\"ON\"") && profile.contains("EDITHELP=\"ON\""));
		reply = admin("manage.userprofiles&action=get.data");
		// get.data reports the three file attributes as traceenabled, edithelp and role, in that
		// order.
		assertTrue(reply, reply.contains("traceenabled=\"true\" edithelp=\"true\" role=\"homepagecreator\""));

		// userprofiledir is set to the directory already in use, so the listing still finds the
		// default profile.
		reply = admin("manage.userprofiles&action=userprofile.submit.global.options&userprofile.suppress.warning.in.use=true&userprofiledir="
				+ WebtopProperties.getInstance().getUserContextDirectory());
		assertTrue(reply, reply.contains("NAME='userprofile.suppress.warning.in.use'><![CDATA[true]]>") && reply.contains("wucname=\"default\""));
		assertEquals("true", WebtopProperties.getInstance().getUserContextSuppressWarningInUse());

		profileRequest("trace&switch=OFF");
		// Switching off writes TRACE="OFF" into the file instead of dropping the attribute.
		assertTrue(new String(Files.readAllBytes(wuc.toPath()), StandardCharsets.UTF_8).contains("TRACE=\"OFF\""));
		profileRequest("remove.wuc");
		assertFalse(wuc.exists());
	}

	@Test
	public void f_loginClassesAreSetOnlyWhenTheyImplementTheInterfaces() throws Exception
	{
		// The authenticator class is valid, but the authorizer, java.lang.String, does not
		// implement IAuthorize, so the submit is refused.
		String reply = admin("login.configuration&action=submit&authenticator=com.calravio.webtop.server.login.PropertiesAuthenticator"
				+ "&authorizer=java.lang.String");
		assertTrue(reply, reply.contains("does not implement the com.calravio.webtop.server.login.IAuthorize interface"));
		assertEquals(PropertiesAuthenticator.class.getName(), WebtopProperties.getInstance().getLoginAuthenticator());
	}

	@Test
	public void g_basicAuthenticatorUsersAreKeptAndChecked() throws Exception
	{
		admin("manage.basic.authenticator&action=add.user&username=alice&password=pw1");
		String reply = admin("manage.basic.authenticator&action=change.password&username=alice&password=pw2");
		assertTrue(reply, reply.contains("<user name=\"alice\" password=\"pw2\" />"));
		// A fresh PropertiesAuthenticator reads the settings, so the change reached them and not
		// only the reply.
		assertTrue(new PropertiesAuthenticator().authenticate("alice", "pw2", null));
		try
		{
			// A wrong password must end in WebTopException; a plain false return falls through to
			// fail.
			new PropertiesAuthenticator().authenticate("alice", "pw1", null);
			fail("old password accepted");
		}
		catch (com.calravio.webtop.server.util.WebTopException e)
		{
		}
		reply = admin("manage.basic.authenticator&action=add.user&username=&password=x");
		assertTrue(reply, reply.contains("An empty username is not allowed"));
		reply = admin("manage.basic.authenticator&action=remove.user&username=alice");
		assertFalse(reply, reply.contains("alice"));
	}

	@Test
	public void h_basicAuthorizerRightsApplyPerUserOverTheDefault() throws Exception
	{
		admin("manage.basic.authorizer&action=changecreatemodify.default&allowCreateModify=false");
		String reply = admin("manage.basic.authorizer&action=addcreatemodify.user&username=bob&allowCreateModify=true");
		assertTrue(reply, reply.contains("defaultCreateModifyAllowed'><![CDATA[false") && reply.contains("<user name=\"bob\" createmodify=\"true\" />"));
		// bob has his own entry, so the default false does not apply to him, while carol, with
		// none, gets it.
		assertTrue(new PropertiesAuthorizer().canUserChangeSettings("bob"));
		assertFalse(new PropertiesAuthorizer().canUserChangeSettings("carol"));
		admin("manage.basic.authorizer&action=remove.user&username=bob");
		assertFalse(new PropertiesAuthorizer().canUserChangeSettings("bob"));
	}

	@Test
	public void i_defaultLanguageIsSet() throws Exception
	{
		String reply = admin("manage.languages&action=set.default.language&defaultlang=english");
		assertTrue(reply, reply.contains("defaultLanguage'><![CDATA[english]]>") && reply.contains("english,"));
		// The default language is stored under I18N/default as the name of its properties file,
		// english.properties.
		assertEquals("english.properties", WebtopProperties.getInstance().getProperty("I18N", "default"));
	}
}
