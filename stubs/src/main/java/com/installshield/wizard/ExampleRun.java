// The host's part of the installer example, beside the plain stand-in for the installer wizard
// host (com.installshield), which is not in this tree and not served.
package com.installshield.wizard;

import com.calravio.mpinstall.InitializeInstallAction;
import com.calravio.mpinstall.InstallCondition;
import com.calravio.mpinstall.InstallTomcatAction;
import com.calravio.mpinstall.InstallWebtopAction;
import com.calravio.mpinstall.LinuxDestinationPanel;
import com.calravio.mpinstall.LogFile;
import com.calravio.mpinstall.PasswordValidator;
import com.calravio.mpinstall.SpaceUsageValidator;
import com.calravio.mpinstall.StopWebserverPanel;
import com.calravio.mpinstall.UninstallWelcomePanel;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductTree;
import com.installshield.product.service.product.ProductService;
import com.installshield.util.TTYDisplay;
import com.installshield.wizard.service.MutableOperationState;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizardx.panels.UserInputField;
import com.installshield.wizardx.panels.UserInputFieldChoice;
import com.installshield.wizardx.panels.UserInputFieldValidator;
import com.installshield.wizardx.panels.UserInputPanel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Does what the wizard host does for the web tier installer: it creates the panels and actions of
 * com.calravio.mpinstall, runs the panels with the given inputs, installs a small web tier into a
 * folder, then uninstalls it keeping or deleting the configuration.
 * <p>
 * usage: ExampleRun folder [keep|delete|prompt] [adminPassword]
 */
public class ExampleRun
{
	private static final String[] CHOICES = { "keep", "delete", "prompt" };

	private PrintStream m_out;
	private TTYDisplay m_tty;

	public ExampleRun(TTYDisplay a_tty, PrintStream a_out)
	{
		m_tty = a_tty;
		m_out = a_out;
	}

	public static void main(String[] a_args) throws IOException
	{
		if (a_args.length < 1 || (a_args.length > 1 && !java.util.Arrays.asList(CHOICES).contains(a_args[1])))
		{
			System.err.println("usage: ExampleRun folder [keep|delete|prompt] [adminPassword]");
			System.exit(2);
		}
		File folder = new File(a_args[0]);
		String choice = a_args.length > 1 ? a_args[1] : "keep";
		String password = a_args.length > 2 ? a_args[2] : "secret1";
		ExampleRun run = new ExampleRun(new TTYDisplay(System.in, System.out), System.out);
		File media = Files.createTempDirectory("webtop-media").toFile();
		run.buildMedia(media);

		if (!run.install(folder, "8080", "webtop", password, password))
		{
			System.out.println("Installation stopped.");
			System.exit(1);
		}
		System.out.println();
		System.out.println("== Installed into " + folder.getAbsolutePath() + ":");
		run.list(folder);
		System.out.println("== " + LogFile.getLogFilePath() + File.separator + "installationlog.txt:");
		System.out.println(new String(Files.readAllBytes(new File(folder, "installationlog.txt").toPath())));

		run.uninstall(folder, choice);
		System.out.println();
		System.out.println("== Left after the uninstall (" + choice + "):");
		run.list(folder);
		if (!folder.exists())
			System.out.println("(nothing, " + folder.getPath() + " is gone)");
		Files.walk(media.toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
	}

	/**
	 * Writes the small archives the actions unpack, tomcat/tomcat.zip and j2eeDeployment/webtop.war,
	 * into a_media. The host runs the actions with the media folder as working directory; a Java
	 * program cannot change its own, so the actions' archive paths are pointed at a_media.
	 */
	public void buildMedia(File a_media) throws IOException
	{
		File tomcat = new File(a_media, "tomcat/tomcat.zip");
		writeZip(tomcat, new String[] { "tomcat/", "tomcat/conf/", "tomcat/webapps/", "config/", "config/usercontexts/",
			"config/usercontexts/Anonymous/" }, new String[] { "tomcat/conf/server.xml", "<Server port=\"8005\"/>\n",
			"config/WebtopProperties.xml", "<WebtopProperties/>\n", "config/usercontexts/Anonymous/context.xml", "<context/>\n" });
		File war = new File(a_media, "j2eeDeployment/webtop.war");
		writeZip(war, new String[] { "WEB-INF/", "images/", "images/corporate/" }, new String[] { "WEB-INF/web.xml", "<web-app/>\n",
			"VERSION.txt", "[Version info]\nVersion=4.0\n[Build info]\nBuildNumber=17\n", "images/corporate/webback.jpg", "jpg" });
		InstallTomcatAction.m_tomcatZipFile = tomcat.getPath();
		InstallWebtopAction.remoteWebtopWARFile = war.getPath();
	}

	private static void writeZip(File a_zip, String[] a_folders, String[] a_files) throws IOException
	{
		a_zip.getParentFile().mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(a_zip));
		for (int i = 0; i < a_folders.length; i++)
			zip.putNextEntry(new ZipEntry(a_folders[i]));
		for (int i = 0; i < a_files.length; i += 2)
		{
			zip.putNextEntry(new ZipEntry(a_files[i]));
			zip.write(a_files[i + 1].getBytes("UTF-8"));
		}
		zip.close();
	}

	/**
	 * The wizard, its services and the product with the installer's actions, installed into a_folder.
	 */
	private Wizard createWizard(String a_title, File a_folder, ProductTree[] a_product)
	{
		Wizard wizard = new Wizard(a_title, System.err);
		wizard.setUI(new WizardUI(wizard, m_tty));
		ProductTree product = new ProductTree(wizard.getServices());
		product.setProperty("installLocation", a_folder.getPath());
		product.setProperty("displayName", "Webtop");
		product.setProperty("vendor", "Calravio");
		product.setProperty("vendorWebsite", "http://localhost/");
		product.addAction(new InitializeInstallAction());
		product.addAction(new InstallTomcatAction());
		product.addAction(new InstallWebtopAction());
		wizard.getServices().putService("fileService", new FileService());
		wizard.getServices().putService("productService", new ProductService(product));
		wizard.getServices().setValue("isReplace", String.valueOf(new File(a_folder, "_uninst/uninstall.inf").exists()));
		a_product[0] = product;
		return wizard;
	}

	/**
	 * Runs the install panels with the given inputs, then the install (or the update, when the
	 * folder holds an install already). False when a panel did not let the user go on.
	 */
	public boolean install(File a_folder, String a_port, String a_virtualDir, String a_password, String a_repeatedPassword)
		throws IOException
	{
		ProductTree[] product = new ProductTree[1];
		Wizard wizard = createWizard("Webtop Setup", a_folder, product);
		WizardPanel destination = (WizardPanel) wizard.addBean("destination", new LinuxDestinationPanel());
		WizardPanel stopWebserver = (WizardPanel) wizard.addBean("i_stopwebserver", new StopWebserverPanel());
		UserInputPanel webserver = (UserInputPanel) wizard.addBean("i_webserver", new UserInputPanel());
		webserver.setFields(new UserInputField[] {
			field("port_number", 2, a_port, "int", new UserInputFieldValidator()),
			field("virtual_dir", 2, a_virtualDir, "", new SpaceUsageValidator()),
			field("admin_password", 3, a_password, "", null),
			field("veri_admin_password", 3, a_repeatedPassword, "", new PasswordValidator()) });
		InstallCondition newInstall = new InstallCondition();
		newInstall.setWizardBean(webserver);

		if (!wizard.runPanel(destination) || !wizard.runPanel(stopWebserver))
			return false;
		if (newInstall.evaluateTrueCondition() && !wizard.runPanel(webserver))
			return false;
		product[0].install(new ProductActionSupport(new MutableOperationState(m_out)), !newInstall.evaluateTrueCondition());
		// the installer program ends here
		LogFile.Close();
		return true;
	}

	/**
	 * Runs the uninstall panels, a_choice (keep, delete or prompt) answering what to do with the
	 * configuration, then the uninstall.
	 */
	public void uninstall(File a_folder, String a_choice) throws IOException
	{
		ProductTree[] product = new ProductTree[1];
		Wizard wizard = createWizard("Webtop Uninstall", a_folder, product);
		WizardPanel welcome = (WizardPanel) wizard.addBean("u_welcome", new UninstallWelcomePanel());
		WizardPanel stopWebserver = (WizardPanel) wizard.addBean("u_stopwebserver", new StopWebserverPanel());
		UserInputPanel input = (UserInputPanel) wizard.addBean("u_input", new UserInputPanel());
		UserInputField deleteOrKeep = field("delete_or_keep", 6, "", "", null);
		deleteOrKeep.setChoices(new UserInputFieldChoice[] { new UserInputFieldChoice("Keep the configuration", CHOICES[0]),
			new UserInputFieldChoice("Delete the configuration", CHOICES[1]), new UserInputFieldChoice("Ask for each item", CHOICES[2]) },
			java.util.Arrays.asList(CHOICES).indexOf(a_choice));
		input.setFields(new UserInputField[] { deleteOrKeep });

		if (wizard.runPanel(welcome) && wizard.runPanel(stopWebserver) && wizard.runPanel(input))
			product[0].uninstall(new ProductActionSupport(new MutableOperationState(m_out)));
	}

	private static UserInputField field(String a_name, int a_type, String a_value, String a_check, UserInputFieldValidator a_validator)
	{
		UserInputField field = new UserInputField(a_name, a_type, "", a_value);
		field.setValidators(a_check, a_validator == null ? new UserInputFieldValidator[0] : new UserInputFieldValidator[] { a_validator });
		return field;
	}

	private void list(File a_file)
	{
		File[] children = a_file.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
		{
			m_out.println(children[i].getPath() + (children[i].isDirectory() ? File.separator : "  (" + children[i].length() + " bytes)"));
			list(children[i]);
		}
	}
}
