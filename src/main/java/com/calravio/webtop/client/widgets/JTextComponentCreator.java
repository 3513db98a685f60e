/*
 * Static factories for text fields, text areas, text panes and underlined fields. Each builds the
 * component with the matching Swing constructor and passes it through attachBindings before
 * returning it. attachBindings is public, so a component built elsewhere can get the same
 * bindings.
 */
package com.calravio.webtop.client.widgets;

import java.awt.Event;
import java.awt.event.KeyEvent;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;

public class JTextComponentCreator {
    
    public static JTextField createTextField() {
        JTextField textField = new JTextField();
        attachBindings(textField);
        return textField;
    }
    
    public static JTextField createTextField(int columns) {
        JTextField textField = new JTextField(columns);
        attachBindings(textField);
        return textField;
    }
    
    public static JTextField createTextField(String text) {
        JTextField textField = new JTextField(text);
        attachBindings(textField);
        return textField;
    }
    
    public static JTextArea createTextArea() {
        JTextArea textField = new JTextArea();
        attachBindings(textField);
        return textField;
    }
    
    public static JTextArea createTextArea(int rows, int cols) {
        JTextArea textField = new JTextArea(rows, cols);
        attachBindings(textField);
        return textField;
    }
    
    public static JTextArea createTextArea(String text) {
        JTextArea textField = new JTextArea(text);
        attachBindings(textField);
        return textField;
    }
    
    public static JTextArea createTextArea(String text, int rows, int cols) {
        JTextArea textField = new JTextArea(text, rows, cols);
        attachBindings(textField);
        return textField;
    }
    
    public static JTextPane createTextPane() {
        JTextPane textField = new JTextPane();
        attachBindings(textField);
        return textField;
    }
    
    /**
     * Returns the UnderlinedTextField type rather than JTextField, so callers can use its own
     * members without a cast; JComponentPool's no-argument text field comes from here.
     */
    public static UnderlinedTextField createUnderlinedTextField() {
        UnderlinedTextField textField = new UnderlinedTextField();
        attachBindings(textField);
        return textField; 
    }
    
    public static void attachBindings(JTextComponent textComponent) {
        // Ctrl+C, Ctrl+V and Ctrl+X map to the copy, paste and cut actions by the names
        // DefaultEditorKit defines.
        JTextComponent.KeyBinding[] defaultBindings = {
            new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_C, Event.CTRL_MASK), DefaultEditorKit.copyAction),
            new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_V, Event.CTRL_MASK), DefaultEditorKit.pasteAction),
            new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_X, Event.CTRL_MASK), DefaultEditorKit.cutAction)
        };

        // loadKeymap looks up each action name among the component's own actions and adds the
        // binding to this keymap; a name with no matching action is skipped.
        Keymap k = textComponent.getKeymap();
        JTextComponent.loadKeymap(k, defaultBindings, textComponent.getActions());
    }
}
