/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package ch.randelshofer.quaqua;

public class QuaquaLookAndFeel {
}
