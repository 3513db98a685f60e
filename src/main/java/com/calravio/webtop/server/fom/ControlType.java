/*
 * Fixed set of control kinds, each an EnumeratedType constant identified by a lower-case name
 * string. The private constructor keeps the set to the eleven constants declared here.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.util.EnumeratedType;

public class ControlType extends EnumeratedType
{
    public final static ControlType EDITBOX = new ControlType( "editbox" );
    public final static ControlType TEXTAREA = new ControlType( "textarea" );
    public final static ControlType DATEBOX = new ControlType( "datebox" );
    public final static ControlType TIMEBOX = new ControlType( "timebox" );
    public final static ControlType LISTBOX = new ControlType( "listbox" );
    public final static ControlType LISTBOX_STRING = new ControlType( "listbox_string" );
    public final static ControlType CHECKBOX = new ControlType( "checkbox" );
    /**
     * The name string is label_only, with an underscore that the field name lacks.
     */
    public final static ControlType LABELONLY = new ControlType( "label_only" );
    public final static ControlType RADIOBUTTON = new ControlType( "radiobutton" );
    public final static ControlType COMBOBOX = new ControlType( "combobox" );
    public final static ControlType PICTURE = new ControlType( "picture" );

    /**
     * Built from ControlType.class after every constant above, since static fields initialize in
     * declaration order.
     */
    public static final Info info = new Info( ControlType.class );

    private ControlType( String a_constantName )
    {
        super( a_constantName );
    }
}
