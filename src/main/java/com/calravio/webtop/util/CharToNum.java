/*
 * Builds, on construction, a fixed lookup from short strings to Integer values and keeps it in a
 * protected table for subclasses or same-package code; nothing here reads it.
 */
package com.calravio.webtop.util;

import java.util.Hashtable;

public class CharToNum {
	/**
	 * Keyed by String, not Character, so a lookup must pass a one-character string such as "A"; a
	 * key that is not listed gives null from Hashtable.get. Hashtable methods are synchronized, so
	 * concurrent reads of the filled table need no extra locking.
	 */
	protected Hashtable m_table = new Hashtable();

	/**
	 * Puts one entry for each printable ASCII character from space to tilde, plus one key of three
	 * spaces, 96 entries in all. Lookups need an exact key match, so the three-space value is
	 * found only when exactly three spaces are passed, never by looking up single spaces.
	 */
	public CharToNum() {
		m_table.put("   ", new Integer(54));
		m_table.put(" ", new Integer(10));
		m_table.put("!", new Integer(178));
		m_table.put("\"", new Integer(198));
		m_table.put("#", new Integer(207));
		m_table.put("$", new Integer(32));
		m_table.put("%", new Integer(116));
		m_table.put("&", new Integer(76));
		m_table.put("'", new Integer(50));
		m_table.put("(", new Integer(82));
		m_table.put(")", new Integer(19));
		m_table.put("*", new Integer(73));
		m_table.put("+", new Integer(98));
		m_table.put(",", new Integer(105));
		m_table.put("-", new Integer(173));
		m_table.put(".", new Integer(143));
		m_table.put("/", new Integer(52));
		m_table.put("0", new Integer(49));
		m_table.put("1", new Integer(6));
		m_table.put("2", new Integer(222));
		m_table.put("3", new Integer(126));
		m_table.put("4", new Integer(70));
		m_table.put("5", new Integer(34));
		m_table.put("6", new Integer(97));
		m_table.put("7", new Integer(123));
		m_table.put("8", new Integer(45));
		m_table.put("9", new Integer(29));
		m_table.put(":", new Integer(48));
		m_table.put(";", new Integer(28));
		m_table.put("<", new Integer(83));
		m_table.put("=", new Integer(155));
		m_table.put(">", new Integer(183));
		m_table.put("?", new Integer(134));
		m_table.put("@", new Integer(27));
		m_table.put("A", new Integer(141));
		m_table.put("B", new Integer(171));
		m_table.put("C", new Integer(33));
		m_table.put("D", new Integer(89));
		m_table.put("E", new Integer(90));
		m_table.put("F", new Integer(42));
		m_table.put("G", new Integer(112));
		m_table.put("H", new Integer(188));
		m_table.put("I", new Integer(154));
		m_table.put("J", new Integer(99));
		m_table.put("K", new Integer(108));
		m_table.put("L", new Integer(167));
		m_table.put("M", new Integer(51));
		m_table.put("N", new Integer(94));
		m_table.put("O", new Integer(117));
		m_table.put("P", new Integer(139));
		m_table.put("Q", new Integer(146));
		m_table.put("R", new Integer(185));
		m_table.put("S", new Integer(60));
		m_table.put("T", new Integer(130));
		m_table.put("U", new Integer(172));
		m_table.put("V", new Integer(56));
		m_table.put("W", new Integer(140));
		m_table.put("X", new Integer(106));
		m_table.put("Y", new Integer(192));
		m_table.put("Z", new Integer(67));
		m_table.put("[", new Integer(53));
		m_table.put("\\", new Integer(74));
		m_table.put("]", new Integer(119));
		m_table.put("^", new Integer(113));
		m_table.put("_", new Integer(13));
		m_table.put("`", new Integer(81));
		m_table.put("a", new Integer(11));
		m_table.put("b", new Integer(180));
		m_table.put("c", new Integer(15));
		m_table.put("d", new Integer(25));
		m_table.put("e", new Integer(31));
		m_table.put("f", new Integer(191));
		m_table.put("g", new Integer(176));
		m_table.put("h", new Integer(153));
		m_table.put("i", new Integer(95));
		m_table.put("j", new Integer(78));
		m_table.put("k", new Integer(17));
		m_table.put("l", new Integer(38));
		m_table.put("m", new Integer(26));
		m_table.put("n", new Integer(65));
		m_table.put("o", new Integer(58));
		m_table.put("p", new Integer(100));
		m_table.put("q", new Integer(149));
		m_table.put("r", new Integer(241));
		m_table.put("s", new Integer(244));
		m_table.put("t", new Integer(210));
		m_table.put("u", new Integer(187));
		m_table.put("v", new Integer(115));
		m_table.put("w", new Integer(150));
		m_table.put("x", new Integer(59));
		m_table.put("y", new Integer(101));
		m_table.put("z", new Integer(125));
		m_table.put("{", new Integer(12));
		m_table.put("|", new Integer(193));
		m_table.put("}", new Integer(8));
		// Every put above uses a distinct key, so no entry overwrites another; adding a key that
		// is already listed would silently replace its first value.
		m_table.put("~", new Integer(96));
	}
}
