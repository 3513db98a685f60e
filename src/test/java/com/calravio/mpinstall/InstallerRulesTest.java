/*
 * Runs the installer's field validators and its install condition through a real Wizard and
 * UserInputPanel, the way the wizard calls them. setUp gives the wizard a UI that records only the
 * title of each user message, followed by '|', in m_messages. A test can then check both what
 * validateField returned and which messages came up, in what order. The condition test binds the
 * condition to the panel and changes the wizard service value "isReplace" between evaluations.
 */
package com.calravio.mpinstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.installshield.util.TTYDisplay;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardUI;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizardx.panels.UserInputField;
import com.installshield.wizardx.panels.UserInputFieldValidator;
import com.installshield.wizardx.panels.UserInputPanel;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules of the installer's validators and its install condition, run as the wizard runs them.
 */
public class InstallerRulesTest
{
	private Wizard m_wizard;
	private UserInputPanel m_panel;
	private StringBuffer m_messages;

	@Before
	public void setUp()
	{
		m_wizard = new Wizard("Setup", System.err);
		m_messages = new StringBuffer();
		// The anonymous UI overrides displayUserMessage to append only the title, dropping the
		// message text and type, so the assertions compare titles alone.
		m_wizard.setUI(new WizardUI(m_wizard, new TTYDisplay(new ByteArrayInputStream(new byte[0]), System.out))
		{
			public void displayUserMessage(String a_title, String a_message, int a_type)
			{
				m_messages.append(a_title).append('|');
			}
		});
		// The panel is added to the wizard as a bean, so validation run on it and the condition
		// bound to it use this wizard's UI and services.
		m_panel = (UserInputPanel) m_wizard.addBean("i_webserver", new UserInputPanel());
	}

	private UserInputField field(String a_name, String a_value, UserInputFieldValidator a_validator)
	{
		UserInputField field = new UserInputField(a_name, 2, "", a_value);
		// A null a_validator gives the field an empty validator array instead of an array holding
		// null.
		field.setValidators("", a_validator == null ? new UserInputFieldValidator[0] : new UserInputFieldValidator[] { a_validator });
		return field;
	}

	private boolean passwords(String a_password, String a_repeated)
	{
		UserInputField repeated = field("veri_admin_password", a_repeated, new PasswordValidator());
		// Both fields go on the panel together, but only the repeated field is validated; its
		// PasswordValidator is the check that compares it with "admin_password".
		m_panel.setFields(new UserInputField[] { field("admin_password", a_password, null), repeated });
		return m_panel.validateField(repeated);
	}

	@Test
	public void passwordMustMatchAndHaveSixCharacters()
	{
		assertFalse(passwords("secret1", "secret2"));
		assertFalse(passwords("abc", "abc"));
		assertTrue(passwords("abcdef", "abcdef"));
		// a mismatch is reported before the length
		assertFalse(passwords("abc", "abd"));
		// One title per failed call: the mismatch, the too-short password, then the mismatch again
		// for "abc"/"abd". The successful third call adds nothing.
		assertEquals("Password does not match|Password invalid|Password does not match|", m_messages.toString());
	}

	@Test
	public void spacesAndEmptyValuesAreRefused()
	{
		UserInputField virtualDir = field("virtual_dir", "my webtop", new SpaceUsageValidator());
		m_panel.setFields(new UserInputField[] { virtualDir });
		assertFalse(m_panel.validateField(virtualDir));
		virtualDir.setValue("");
		assertFalse(m_panel.validateField(virtualDir));
		virtualDir.setValue("webtop");
		assertTrue(m_panel.validateField(virtualDir));
		// Each of the two refusals adds its own title, and the accepted value adds none.
		assertEquals("Spaces not allowed|Empty field not allowed|", m_messages.toString());
	}

	@Test
	public void aSilentInstallChecksTheFolderFieldWithoutAWindow()
	{
		// With no UI, as in a silent install, the folder check must still run, and it needs a
		// FileService registered under "fileService".
		m_wizard.setUI(null);
		m_wizard.getServices().putService("fileService", new FileService());
		UserInputField folder = new UserInputField("install_dir", 5, "", System.getProperty("java.io.tmpdir"));
		folder.setValidators("dir", new UserInputFieldValidator[] { new UserInputFieldValidator() });
		m_panel.setFields(new UserInputField[] { folder });
		assertTrue(m_panel.validateField(folder));
		folder.setValue(new File(System.getProperty("java.io.tmpdir"), "no such folder").getPath());
		// The existing temporary folder passes and a missing subfolder of it fails, with no UI to
		// show a message.
		assertFalse(m_panel.validateField(folder));
	}

	@Test
	public void onlyAnUpdateFailsTheInstallCondition()
	{
		InstallCondition condition = new InstallCondition();
		condition.setWizardBean(m_panel);
		assertTrue(condition.evaluateTrueCondition());
		m_wizard.getServices().setValue("isReplace", "false");
		assertTrue(condition.evaluateTrueCondition());
		m_wizard.getServices().setValue("isReplace", "TRUE");
		// An unset value and "false" both pass, while "TRUE" in capitals fails, so the comparison
		// ignores case.
		assertFalse(condition.evaluateTrueCondition());
	}
}
