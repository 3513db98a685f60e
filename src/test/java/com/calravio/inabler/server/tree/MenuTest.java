/*
 * Checks that Menu keeps entries from a top-level o element and from every m branch when its
 * private fillMenu walks the parsed root node.
 */
package com.calravio.inabler.server.tree;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.w3c.dom.Node;

public class MenuTest
{
	@Test
	public void aMenuDefinitionWithSeveralBranchesKeepsTheEntriesOfAllOfThem() throws Exception
	{
		// the menu message as the server's answer is wrapped: an entry, then two m branches
		Menu menu = new Menu(new StringReader("<menu><o j=\"A\" d=\"Apps\"/>"
				+ "<m><o j=\"B\" d=\"Books\"/></m><m><o j=\"C\" d=\"Cars\"/></m></menu>"));
		// fillMenu and the root node are private, so reflection calls fillMenu with the menu's own
		// root node and the menu itself as target.
		Field root = Menu.class.getDeclaredField("m_rootNode");
		root.setAccessible(true);
		Method fillMenu = Menu.class.getDeclaredMethod("fillMenu", Node.class, Menu.class);
		fillMenu.setAccessible(true);
		fillMenu.invoke(menu, root.get(menu), menu);
		// Three entries: A at the top and B and C, each from its own m branch, so the second
		// branch is not dropped.
		assertEquals(3, menu.getMenuElements().size());
		assertEquals("Apps", menu.getMenuElement("A").getLabel());
		assertEquals("Cars", menu.getMenuElement("C").getLabel());
	}
}
