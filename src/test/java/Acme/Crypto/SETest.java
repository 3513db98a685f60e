/*
 * Asserts that the string returned for a password is a comma-separated list of signed integers,
 * changes with one letter's case, and turns back into the password.
 */
package Acme.Crypto;

import static org.junit.Assert.*;

import org.junit.Test;

public class SETest
{
	@Test
	public void passwordRoundTripsThroughTheCommaSeparatedForm()
	{
		SE se = SE.getInstance();
		String encrypted = se.es("s3cret pass");

		assertTrue(encrypted.matches("-?\\d+(,-?\\d+)*"));
		assertFalse(encrypted.equals(se.es("s3cret pasS")));
		assertEquals("s3cret pass", se.ds(encrypted));
	}
}
