/*
 * Holds a colour as one packed long, with red weighted by 65536, green by 256 and blue by 1. The
 * constructors pack a raw value, three components, or text made of decimal digits or rgb(r,g,b).
 * The accessors unpack it with division and remainder, and write prints it in the rgb form.
 */
package com.calravio.dem.client.spods;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.StringTokenizer;

public class sColour {
	private long m_colourValue;

	//  Constructors
	public sColour() {
		this.m_colourValue = 0;
	}
	
	public sColour(long aColourVal) {
		this.m_colourValue = aColourVal;
	}
	
	public sColour( int aRed, int aGreen, int aBleu ) {
		this.set(aRed, aGreen, aBleu);
	}		

	public sColour(final String a_colourCode) {
		if(a_colourCode != null && a_colourCode.length() != 0) {
			final char ch = a_colourCode.charAt(0);
			final int charValue = (int)ch;
			// Codes between '/' and ':' are the digits '0'..'9'. A leading digit sends the whole
			// string to Long parsing, which throws NumberFormatException on any non-digit.
			if(charValue < (int)':' && charValue > (int)'/' ){//we've got a digit
				m_colourValue = (new Long(a_colourCode)).longValue();
			} else if (ch == 'r' || ch == 'R' ) {//assume rgb( r,g,b ) for now
				int red, green, bleu;
				// "rgb(10, 20, 30)" splits into rgb, 10, 20, 30, and fewer tokens make nextToken
				// throw. If the first token is not rgb, the value stays 0.
				StringTokenizer strTok = new StringTokenizer(a_colourCode,",:() ;.",false);
				if( ( strTok.nextToken() ).equalsIgnoreCase(("rgb"))) {
					red   = colour ( strTok.nextToken() );
					green = colour ( strTok.nextToken() );
					bleu  = colour ( strTok.nextToken() );
					this.set( red, green, bleu );
				}
			}//end-else-if
		} else {
			this.m_colourValue = 0;
		}//end-else if-else 
	}//end-con sColour

/**
 * colour (String colourString) converts a string of decimal digits to an int
 */
public int colour( String colourString ) {
	//  convert the string to an integer
	int color = 0;
	int iter = colourString.length();//returns length of string
	for ( int k = 0; k < iter; k++ )
		color = ( ( 10 * color ) + ( (int)colourString.charAt( k ) - 48 ) );
	return color;
}

	public int red() {
		return (((int)m_colourValue / 256) / 256);
	}
	public int green() {
		return ((int)m_colourValue / 256) % 256;
	}
	public int bleu() {
		return (int)m_colourValue % 256;
	}

	public void set( int aRed, int aGreen, int aBleu ) {
		// (255,128,0) packs to 255*65536 + 128*256 = 16744448, and the accessors give back 255,
		// 128, 0.
		m_colourValue = (long)aRed;
		m_colourValue = (m_colourValue * 256) + (long)aGreen;
		m_colourValue = (m_colourValue * 256) + (long)aBleu;
	}

	public long swapRnB() {
		// For 16744448 the result is (0*256+128)*256+255 = 33023. The stored value is not changed.
		final long res = ( ( bleu() * 256 ) + green() ) * 256 + red();
		return res;
	}

	public void write(BufferedWriter bwriter) {
		final StringBuffer buf = new StringBuffer("");
		buf.append( "rgb(" + red() + ',' + green() + ',' + bleu() + ')' );
		try {
			bwriter.write(buf.toString());
		} catch( IOException e ) {
			return;
		}//end-catch
	}//end write

	public long getColourValue() {
		return m_colourValue;
	}

	public long getSwappedColourValue() {
		return swapRnB();
	}
}//end sColour
