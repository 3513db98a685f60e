package com.calravio.webtop.server.fom.compiler;

import static org.junit.Assert.*;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

import com.calravio.webtop.server.fom.Form;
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
		// Display size, field length and string type are all 9.
		group.creaddWFEdit(WFEdit.Type.EDITBOX, new WFSize(9), 9, new WFDataSource("tccom100.bpid", new WFString(9)));
		Form form = wfForm.getForm();
		// The header must come first in the generated source.
		form.setHeader("package forms.test;");

		StringWriter source = new StringWriter();
		// generate returns the form type; the class name is the session code followed by that
		// type.
		String type = new FormCompiler().generate(form, null, new FormOutputTarget(new PrintWriter(source)));

		assertEquals("detail", type);
		String text = source.toString();
		assertTrue(text, text.startsWith("package forms.test;"));
		assertTrue(text, text.contains("public class tccom4100m000detail extends ERPForm"));
		assertTrue(text, text.contains("\"tccom100.bpid\""));
		assertTrue(text, text.contains("\"Customer\""));
	}
}
