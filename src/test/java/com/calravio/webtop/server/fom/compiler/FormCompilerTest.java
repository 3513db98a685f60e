package com.calravio.webtop.server.fom.compiler;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.jdom.output.XMLOutputter;
import org.junit.Test;

import com.calravio.webtop.server.fom.Form;
import com.calravio.webtop.server.fom.compiler.dhtml.DHTMLCommand;
import com.calravio.webtop.server.fom.compiler.dhtml.DHTMLCommandGroup;
import com.calravio.webtop.server.fom.compiler.dhtml.DHTMLCommandSeparator;
import com.calravio.webtop.server.fom.compiler.dhtml.DHTMLDataSource;
import com.calravio.webtop.server.fom.compiler.dhtml.DHTMLForm;
import com.calravio.webtop.server.fom.compiler.dhtml.DHTMLFormWriter;
import com.calravio.webtop.server.fom.compiler.dhtml.JavaFormWriter;
import com.calravio.webtop.server.fom.parser.FOMParseException;
import com.calravio.webtop.server.fom.parser.FOMParser;
import com.calravio.webtop.server.fom.type.GroupAlignment;
import com.calravio.webtop.server.webtopform.WFBackend;
import com.calravio.webtop.server.webtopform.WFCanvas;
import com.calravio.webtop.server.webtopform.WFDataSource;
import com.calravio.webtop.server.webtopform.WFEdit;
import com.calravio.webtop.server.webtopform.WFForm;
import com.calravio.webtop.server.webtopform.WFGroup;
import com.calravio.webtop.server.webtopform.WFSize;
import com.calravio.webtop.server.webtopform.WFString;

/**
 * A form defined through the WF classes, as the form generator builds it, is compiled into the
 * source of a form class.
 */
public class FormCompilerTest
{
	@Test
	public void smallFormBecomesAFormClass()
	{
		WFForm wfForm = WFForm.getInstance(WFForm.Positioning.RELATIVE, new WFBackend("tccom4100m000", false));
		WFCanvas canvas = wfForm.creaddWFCanvas("Customers", "detail");
		WFGroup group = canvas.creaddWFGroup();
		group.creaddWFLabel("Customer");
		group.creaddWFEdit(WFEdit.Type.EDITBOX, new WFSize(9), 9, new WFDataSource("tccom100.bpid", new WFString(9)));
		Form form = wfForm.getForm();
		form.setHeader("package forms.test;");

		StringWriter source = new StringWriter();
		String type = new FormCompiler().generate(form, null, new FormOutputTarget(new PrintWriter(source)));

		assertEquals("detail", type);
		String text = source.toString();
		assertTrue(text, text.startsWith("package forms.test;"));
		assertTrue(text, text.contains("public class tccom4100m000detail extends ERPForm"));
		assertTrue(text, text.contains("\"tccom100.bpid\""));
		assertTrue(text, text.contains("\"Customer\""));
	}

	/** The XML of a form holds the data source a dashboard button is bound to, inside the button. */
	@Test
	public void theXMLOfADashboardButtonHoldsItsDataSource()
	{
		WFForm wfForm = WFForm.getInstance(WFForm.Positioning.RELATIVE, new WFBackend("tccom4100m000", false));
		WFGroup group = wfForm.creaddWFCanvas("Customers", "detail").creaddWFGroup();
		group.creaddWFDashboardButton(new String[] { "Chart" }, "chart", new WFDataSource("tccom100.bpid", new WFString(9)));

		String xml = new XMLOutputter().outputString(wfForm.getForm().toXML());

		assertTrue(xml, xml.matches("(?s).*<DashboardButton[ >]((?!</DashboardButton>).)*<id>tccom100.bpid</id>.*"));
	}

	/** A DHTML form is printed as the source of its form class, with the commands of its menus. */
	@Test
	public void theDHTMLWriterKeepsTheCommandsAfterTwoSeparatorsOfAMenu() throws Exception
	{
		StringWriter source = new StringWriter();
		DHTMLFormWriter writer = new DHTMLFormWriter();
		writer.setPrintWriter(new PrintWriter(source));
		writer.printForm(menuWithTwoSeparators());

		String text = source.toString().replace(System.lineSeparator(), "\n").replaceAll("\n +", "\n");
		assertTrue(text, text.contains("addCommand(\"SPECIFIC\", \"session\", erpCommands.CMD_TCCOM_OPEN);\naddSeparator(\"SPECIFIC\");\n"
				+ "erpCommands.CMD_TCCOM_PRINT.setText( new String[] {\"Print\"});\naddCommand(\"SPECIFIC\", \"session\", erpCommands.CMD_TCCOM_PRINT);\n"));
	}

	/** A DHTML form is printed by the Java writer as the source of its form class, with the commands of its menus. */
	@Test
	public void theJavaWriterKeepsTheCommandsAroundTwoSeparatorsOfAMenu() throws Exception
	{
		StringWriter source = new StringWriter();
		JavaFormWriter writer = new JavaFormWriter();
		writer.setPrintWriter(new PrintWriter(source));
		writer.printForm(menuWithTwoSeparators());

		String text = source.toString().replace(System.lineSeparator(), "\n").replaceAll("\n +", "\n");
		assertTrue(text, text.contains("addCommand(\"SPECIFIC\", \"session\", m_erpCommands.CMD_TCCOM_OPEN, false, false);\naddSeparator(\"SPECIFIC\");\n"
				+ "m_erpCommands.CMD_TCCOM_PRINT.setText( new String[] {\"Print\"});\naddCommand(\"SPECIFIC\", \"session\", m_erpCommands.CMD_TCCOM_PRINT, false, false);\n"));
	}

	/** A form whose session menu holds Open, two separators in a row, and Print. */
	private static DHTMLForm menuWithTwoSeparators()
	{
		DHTMLForm form = new DHTMLForm("Customers", "overview");
		form.addDataSource(new DHTMLDataSource("tccom100", "tccom4100m000"));
		DHTMLCommandGroup session = new DHTMLCommandGroup("session");
		session.addTree(new DHTMLCommand(new String[] { "Open" }, "tccom:open"));
		session.addTree(new DHTMLCommandSeparator());
		session.addTree(new DHTMLCommandSeparator());
		session.addTree(new DHTMLCommand(new String[] { "Print" }, "tccom:print"));
		form.addArea(session);
		form.getRootGroup().setGroupAlignment(GroupAlignment.NONE);
		return form;
	}

	/** A FOM document whose session has no type is refused with a parse error. */
	@Test
	public void aFOMSessionWithoutATypeIsAParseError()
	{
		try
		{
			parseFOM("<session><id>tccom4100m000</id><title>Customers</title>"
					+ "<model><item><id>tccom100.nama</id><string><length>35</length></string></item></model>"
					+ "<view><input><bind>tccom100.nama</bind><row>1</row><column>1</column><length>35</length></input></view></session>");
			fail("parsed");
		}
		catch (FOMParseException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("\"type\""));
		}
	}

	/** A FOM label bound to no item of the model is refused with a parse error; one bound to an item is read. */
	@Test
	public void aFOMLabelWithoutABindingIsAParseError() throws Exception
	{
		String model = "<session><id>tccom4100m000</id><title>Customers</title><type>detail</type>"
				+ "<model><item><id>tccom100.nama</id><string><length>35</length></string></item></model><view>";
		assertNotNull(parseFOM(model + "<label><text>Name</text><bind>tccom100.nama</bind><row>1</row><column>1</column><length>4</length></label></view></session>"));
		try
		{
			parseFOM(model + "<label><text>Name</text><row>1</row><column>1</column><length>4</length></label></view></session>");
			fail("parsed");
		}
		catch (FOMParseException e)
		{
			assertTrue(e.getMessage(), e.getMessage().startsWith("Cannot bind ViewPart to a ModelItem instance"));
		}
	}

	private static Form parseFOM(String a_document) throws FOMParseException
	{
		return FOMParser.getInstance().parse(new ByteArrayInputStream(a_document.getBytes()));
	}
}
