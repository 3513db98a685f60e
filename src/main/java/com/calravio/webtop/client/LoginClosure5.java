package com.calravio.webtop.client;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

//A specific Document that implements custom editing
//Permitted characters are letters, digits, '_', ' ' and '-'
class LoginClosure5 extends PlainDocument  {
	private final Login login;

	LoginClosure5(final Login login) throws BadLocationException	{
		super();
		this.login = login;
	}

	// the filtering method
	public void insertString(final int offs, final String text, final AttributeSet attr) throws BadLocationException {
		// return immediately if the input String is null
		if (text == null) return;
		
		// else fill the result String
		String result = "";
		// Every other character is silently dropped; text that is only disallowed characters
		// inserts an empty string, e.g. "a$b-c!" inserts "ab-c".
		for(int i = 0; i < text.length(); i++) {
			final char current = text.charAt(i);
			// Character.isLetterOrDigit accepts any Unicode letter or digit, not only ASCII.
			if(Character.isLetterOrDigit(current)) result += current;
			else if (current == '_' || current == ' ' || current == '-') result += current;
		}
		super.insertString(offs, result, attr);
	}
}
