/*
 * Converts AWT key events into DsMessage key-press or focus-change events that carry Baan key
 * codes. A static initializer fills a Hashtable from the s_keyMap pairs once, at class load.
 * getBaanKeyCode looks up a key's Java code in that table. toBaanKeyEvent builds a modifier mask,
 * takes a code from the typed character or from the table, and then adjusts function keys and
 * filters tabs. toChangeFocusEvent handles Tab, Shift+Tab and the arrow keys. Both methods return
 * null when no code results.
 */
package com.calravio.erp.client.bi;

import java.awt.event.KeyEvent;
import java.util.Hashtable;

/**
 * {@link DsKeys}
 * 
 * Used for converting a Java AWT KeyEvent to a Baan GUI KeyPressed event.
 * 
 */
public class DsKeys
{
	// Keys
	public static final int KEY_DOWN = 0x200;
	public static final int KEY_UP = 0x201;
	public static final int KEY_LEFT = 0x202;
	public static final int KEY_RIGHT = 0x203;
	public static final int KEY_HOME = 0x204;
	public static final int KEY_END = 0x205;

	public static final int KEY_PRINT = 0x20a;

	public static final int KEY_BACKTAB = 0x20c;
	public static final int KEY_BACKSPACE = 0x8;
	public static final int KEY_TAB = 0x9;
	public static final int KEY_RETURN = 0xd;
	public static final int KEY_ESC = 0x1b;
	public static final int KEY_DELETE = 0x7f;
	public static final int KEY_BACKSLASH = 0x1c;

	public static final int KEY_HELP = 0x226;
	public static final int KEY_DO = 0x227;
	public static final int KEY_FIND = 0x228;
	public static final int KEY_SELECT = 0x229;
	public static final int KEY_INSERT = 0x22a;
	public static final int KEY_REMOVE = 0x22b;
	public static final int KEY_PGUP = 0x22c;
	public static final int KEY_PGDN = 0x22d;

	public static final int KEY_COMPOSE = 0x320;
	public static final int KEY_COL_S = 0x321;
	public static final int KEY_REFRESH = 0x322;
	public static final int KEY_PUSH = 0x32a;
	public static final int KEY_REVERSE = 0x32b;
	public static final int KEY_LANG = 0x32c;
	public static final int KEY_FULL = 0x32d;
	public static final int KEY_MAGIC = 0x351;

	/**
	 * FIRST_BA_KEY and LAST_BA_KEY equal KEY_MENU and KEY_MOUSE, bounding an inclusive range of
	 * nine codes.
	 */
	public static final int FIRST_BA_KEY = 0x352;
	public static final int KEY_MENU = 0x352;
	public static final int KEY_NEXT_DISPLAY = 0x353;
	public static final int KEY_PREV_DISPLAY = 0x354;
	public static final int KEY_PROCESS = 0x355;
	public static final int KEY_KILL = 0x356;
	public static final int KEY_SWITCH = 0x357;
	public static final int KEY_I_DEBUG = 0x358;
	public static final int KEY_SHELL = 0x359;
	public static final int KEY_MOUSE = 0x35a;
	public static final int LAST_BA_KEY = 0x35a;

	public static final int KEY_SYNC = 0x3e8;

	/**
	 * F1_KEY to F12_KEY are contiguous, 0x400 to 0x40b, so toBaanKeyEvent can detect a function
	 * key with one range check.
	 */
	public static final int F1_KEY = 0x400;
	public static final int F2_KEY = 0x401;
	public static final int F3_KEY = 0x402;
	public static final int F4_KEY = 0x403;
	public static final int F5_KEY = 0x404;
	public static final int F6_KEY = 0x405;
	public static final int F7_KEY = 0x406;
	public static final int F8_KEY = 0x407;
	public static final int F9_KEY = 0x408;
	public static final int F10_KEY = 0x409;
	public static final int F11_KEY = 0x40a;
	public static final int F12_KEY = 0x40b;

	/**
	 * These offsets are added to a function key code. SHFT_CTRL_FKEY equals SHIFT_FKEY plus
	 * CONTROL_FKEY, so Ctrl+Shift+F1 gives 0x400 + 0x14 + 0x28 = 0x43c.
	 */
	public static final int SHIFT_FKEY = 0x14;
	public static final int CONTROL_FKEY = 0x28;
	public static final int SHFT_CTRL_FKEY = 0x3c;


	// Modifiers
	public static final int MOD_NONE = 0;
	/**
	 * Each modifier is a single distinct bit, so adding them in toBaanKeyEvent gives the same mask
	 * as or-ing them.
	 */
	public static final int MOD_ALT = 0x800;
	public static final int MOD_SHIFT = 0x1000;
	public static final int MOD_CTRL = 0x2000;
	public static final int MOD_FUTURE1 = 0x4000;
	public static final int MOD_FUTURE2 = 0x8000;

	/**
	 * Unicode.
	 */
	public static final int UNICODE = 0x9a000000;

	// Control characters for the clipboard and undo shortcuts.
	public static final char Control_C = 0x03;
	public static final char Control_V = 0x16;
	public static final char Control_X = 0x18;
	public static final char Control_Z = 0x1a;

	// A table mapping Java key codes to Baan key codes.
	private static final int[][] s_keyMap =
	{ { KeyEvent.VK_DOWN, KEY_DOWN }, { KeyEvent.VK_UP, KEY_UP },
			{ KeyEvent.VK_LEFT, KEY_LEFT }, { KeyEvent.VK_RIGHT, KEY_RIGHT },
			{ KeyEvent.VK_HOME, KEY_HOME }, { KeyEvent.VK_END, KEY_END },
			{ KeyEvent.VK_TAB, KEY_TAB }, { KeyEvent.VK_PRINTSCREEN, KEY_PRINT },
			{ KeyEvent.VK_DELETE, KEY_DELETE },
			{ KeyEvent.VK_HELP, KEY_HELP }, { KeyEvent.VK_INSERT, KEY_INSERT },
			{ KeyEvent.VK_PAGE_UP, KEY_PGUP },
			{ KeyEvent.VK_PAGE_DOWN, KEY_PGDN }, { KeyEvent.VK_F1, F1_KEY },
			{ KeyEvent.VK_F2, F2_KEY }, { KeyEvent.VK_F3, F3_KEY },
			{ KeyEvent.VK_F4, F4_KEY }, { KeyEvent.VK_F5, F5_KEY },
			{ KeyEvent.VK_F6, F6_KEY }, { KeyEvent.VK_F7, F7_KEY },
			{ KeyEvent.VK_F8, F8_KEY }, { KeyEvent.VK_F9, F9_KEY },
			{ KeyEvent.VK_F10, F10_KEY }, { KeyEvent.VK_F11, F11_KEY },
			{ KeyEvent.VK_F12, F12_KEY }

	};

	/**
	 * Filled once by the static initializer from s_keyMap and only read afterwards; it maps
	 * Integer Java key codes to Integer Baan codes.
	 */
	private static Hashtable s_keyTable = null;

	static
	{
		int size = s_keyMap.length;
		s_keyTable = new Hashtable(size);
		for (int i = 0; i < size; i++)
		{
			// If a Java key code appeared twice in s_keyMap, the later pair would replace the
			// earlier one.
			s_keyTable.put(new Integer(s_keyMap[i][0]), new Integer(
					s_keyMap[i][1]));
		}
	}

	/**
	 * Returns null when the event yields no Baan code, so callers must check the result before
	 * sending it.
	 */
	public static DsMessage toBaanKeyEvent(KeyEvent e)
	{
		DsMessage event = null;
		int modifier = 0;
		int baanKeyCode = 0;

		// Shift+Ctrl, for example, gives 0x1000 + 0x2000 = 0x3000.
		if (e.isShiftDown())
		{
			modifier += MOD_SHIFT;
		}
		if (e.isControlDown())
		{
			modifier += MOD_CTRL;
		}
		if (e.isAltDown())
		{
			modifier += MOD_ALT;
		}

		// A typed event sends its character directly. Any other event id, pressed or released
		// alike, is looked up through the key table.
		if (e.getID() == KeyEvent.KEY_TYPED)
		{
			char c = e.getKeyChar();
			// Enter arrives as a newline character and is sent as KEY_RETURN, 0xd.
			if (c == '\n')
			{
				c = KEY_RETURN;
			}

			// don't send KEY_TAB via the KeyTyped event
			if (c != KEY_TAB)
			{
				// The character value itself becomes the code, so typing 'a' sends 0x61. A NUL
				// character yields 0 and no event.
				baanKeyCode = c;
			}
		}
		else
		{
			baanKeyCode = getBaanKeyCode(e);

		if (baanKeyCode != 0)
		{
			// The function-key adjustment and the tab filter apply only to table-mapped keys,
			// never to typed characters. For example, Shift+F3 becomes 0x402 + 0x14 = 0x416.
			if (baanKeyCode >= F1_KEY && baanKeyCode <= F12_KEY)
			{
				if ((modifier & MOD_SHIFT) != 0)
				{
					baanKeyCode += SHIFT_FKEY;
				}
				if ((modifier & MOD_CTRL) != 0)
				{
					baanKeyCode += CONTROL_FKEY;
				}
			}
			if (baanKeyCode == KEY_TAB)
			{
				// A pressed Tab is kept only while Ctrl is held. Plain Tab and Shift+Tab give no
				// key event here, and toChangeFocusEvent turns them into focus changes.
				if ((modifier & MOD_CTRL) == 0)
				{
				// filter out tabs
				baanKeyCode = 0;
			}
			}
			}
		}

		if (baanKeyCode != 0)
		{
			event = new DsMessage();
			event.setKeyPressEvent(baanKeyCode, modifier);
		}

		return event;
	}

	/**
	 * Typed events carry no key code, so they always give null here.
	 */
	public static DsMessage toChangeFocusEvent(KeyEvent e)
	{
		DsMessage event = null;
		int baanKeyCode = 0;

		// Check for keys which should trigger a focus change
		int javaKeyCode = e.getKeyCode();
		switch (javaKeyCode)
		{
			case KeyEvent.VK_TAB:
				int modifiers = e.getModifiers();
				// The modifiers must equal SHIFT_MASK exactly, so Tab with Ctrl or Alt, alone or
				// combined with Shift, gives no event.
				if (modifiers == KeyEvent.SHIFT_MASK)
				{
					baanKeyCode = DsKeys.KEY_BACKTAB;
				}
				else
				if (modifiers == 0)
				{
					baanKeyCode = DsKeys.KEY_TAB;
				}
				break;
	
			case KeyEvent.VK_DOWN:
			case KeyEvent.VK_UP:
			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_RIGHT:
				// All four arrow keys are in the key table, so this always yields a nonzero code.
				baanKeyCode = getBaanKeyCode(e);
				break;
			}

		if (baanKeyCode != 0)
		{
			event = new DsMessage();
			event.setChangeFocusEvent(baanKeyCode);
		}

		return event;
	}

	protected static int getBaanKeyCode(KeyEvent e)
	{
		// An unmapped code gives 0, which both callers treat as no key.
		int javaKeyCode = e.getKeyCode();
		int baanKeyCode = 0;

		Integer baanKeyObject = (Integer) s_keyTable
				.get(new Integer(javaKeyCode));
		if (baanKeyObject != null)
		{
			baanKeyCode = baanKeyObject.intValue();
		}

		return baanKeyCode;
	}
}
