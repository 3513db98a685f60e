// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.wizard.awt;

import java.awt.Label;
import java.awt.Panel;
import java.util.StringTokenizer;

/**
 * Text of one or more lines, a label per line.
 */
public class AWTText extends Panel
{
	public AWTText(String a_text)
	{
		super(new ColumnLayout());
		StringTokenizer lines = new StringTokenizer(a_text, "\n");
		while (lines.hasMoreTokens())
			add(new Label(lines.nextToken()), ColumnConstraints.createLeftAlign());
	}
}
