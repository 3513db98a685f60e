/*
 * Represents a width and height as a Point whose x is the width and y the height. It is built from
 * two ints or from a "width,height" string, and can be written out as an XML element named after
 * the class.
 */
package com.calravio.webtop.server.util;

import com.calravio.webtop.server.fom.Util;

import org.jdom.Element;

/**
 * A class for representing a Size in cartesian coordinate-system. Size 
 * is persistend as a Point with relative positions x and y. 
 *
 */

public class Size extends Point {

    private Size( int width, int height ) {
        super( width, height );
	}

    private Size( String widthComHeight ) {
        // When there is no comma after the first character, "1," is prefixed, so "5" becomes
        // "1,5": width 1, height 5.
        super( (widthComHeight.indexOf(",") > 0 ? widthComHeight : ("1," + widthComHeight)) );
    }

    public static Size create( int width, int height ) 
    {
   		return new Size( width, height );
    }

    public static Size createRC( String widhComHeight) 
    {
   		return new Size( widhComHeight );
    }

    public int getWidth() {
        return super.getX();
	}

    public int getHeight() {
        return super.getY();
    }

    /**
     * Zero counts as having a width; only negative values return false.
     */
    public boolean hasWidth() {
        return this.getWidth() >= 0;
    }

    public boolean hasHeight() {
        return this.getHeight() >= 0;
	}


	public Element toXML(Element element)
	{
        Element result = new Element(Util.getShortClassname(getClass()));
        result.setAttribute("Width", new Integer(this.getX()).toString());
        result.setAttribute("Heigth", new Integer(this.getY()).toString());
		return result;
	}

}
