package com.sun.java.swing.plaf.gtk;

/**
 * Empty stand-in for the look and feel class of the same name.
 */
public class GTKLookAndFeel
{
}
