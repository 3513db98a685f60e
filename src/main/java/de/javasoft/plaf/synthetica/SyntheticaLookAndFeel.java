package de.javasoft.plaf.synthetica;

/**
 * Empty stand-in for the look and feel class of the same name.
 */
public class SyntheticaLookAndFeel
{
}
