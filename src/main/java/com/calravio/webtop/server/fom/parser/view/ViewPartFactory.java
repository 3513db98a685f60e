/*
 * Turns a parsed XML element into a ViewPart by looking up the element's name in a static table of
 * creators, each of which passes the element to the constructor of one view part class. The table
 * is filled once in the static initializer when the class loads. Its key set doubles as the list
 * of supported element names returned by getViewPartNames. Callers must pass an element whose name
 * is one of the registered keys, since the lookup has no fallback.
 */
package com.calravio.webtop.server.fom.parser.view;

import com.calravio.webtop.server.fom.parser.FOMParseException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * A factory class used for creating view parts from xml.
 */
public class ViewPartFactory
{

	/**
	 * Each registered name gets one anonymous implementation whose only job is to forward the
	 * element to a view part constructor, so construction waits until a matching element is
	 * parsed.
	 */
	private interface ViewPartCreator
	{
	    /**
		 *  Allows the user to build the object from the xml definition.
		 *
		 *  @param   a_viewPartElement
		 *  @return  A view part created from the definition.
		 *  @throws FOMParseException
		 */
		ViewPart createViewPart(Element a_viewPartElement) throws FOMParseException;
	}

	/**
	 * Keyed by the exact element name as returned by Element.getName, case included; being a
	 * HashMap, iteration over it does not follow the registration order below.
	 */
	private static Map<String, ViewPartCreator> s_parts = new HashMap<String, ViewPartCreator>();

	static
	{
		// Adding a new kind of view part takes one more put here; putting an existing name again
		// replaces its earlier creator.
		s_parts.put("menubar", new ViewPartCreator()
		{
			@Override
			public ViewPart createViewPart(Element a_element)
					throws FOMParseException
			{
				return new MenubarViewPart(a_element);
			}
		});
		s_parts.put("toolbar", new ViewPartCreator()
		{
			@Override
			public ViewPart createViewPart(Element a_element)
					throws FOMParseException
			{
				return new ToolbarViewPart(a_element);
			}
		});
		s_parts.put("input", new ViewPartCreator()
		{
			@Override
			public ViewPart createViewPart(Element a_element)
					throws FOMParseException
			{
				return new InputViewPart(a_element);
			}
		});
		s_parts.put("output", new ViewPartCreator()
		{
			@Override
			public ViewPart createViewPart(Element a_element)
					throws FOMParseException
			{
				return new OutputViewPart(a_element);
			}
		});
		s_parts.put("label", new ViewPartCreator()
		{
			@Override
			public ViewPart createViewPart(Element a_element)
					throws FOMParseException
			{
				return new LabelViewPart(a_element);
			}
		});
		s_parts.put("listbox", new ViewPartCreator()
		{
			@Override
			public ViewPart createViewPart(Element a_element)
					throws FOMParseException
			{
				return new ListboxViewPart(a_element);
			}
		});
		s_parts.put("combobox", new ViewPartCreator()
		{
			@Override
			public ViewPart createViewPart(Element a_element)
					throws FOMParseException
			{
				return new ComboboxViewPart(a_element);
			}
		});
		s_parts.put("textarea", new ViewPartCreator()
		{
			@Override
			public ViewPart createViewPart(Element a_element)
					throws FOMParseException
			{
				return new TextAreaViewPart(a_element);
			}
		});
		s_parts.put("secret", new ViewPartCreator()
		{
			@Override
			public ViewPart createViewPart(Element a_element)
					throws FOMParseException
			{
				return new SecretViewPart(a_element);
			}
		});
		s_parts.put("buttongroup", new ViewPartCreator()
		{
			@Override
			public ViewPart createViewPart(Element a_element)
					throws FOMParseException
			{
				return new ButtonGroupViewPart(a_element);
			}
		});
		s_parts.put("checkbox", new ViewPartCreator()
		{
			@Override
			public ViewPart createViewPart(Element a_element)
					throws FOMParseException
			{
				return new CheckboxViewPart(a_element);
			}
		});
		s_parts.put("grid", new ViewPartCreator()
		{
			@Override
			public ViewPart createViewPart(Element a_element)
					throws FOMParseException
			{
				return new GridViewPart(a_element);
			}
		});
		s_parts.put("column", new ViewPartCreator()
		{
			@Override
			public ViewPart createViewPart(Element a_element)
					throws FOMParseException
			{
				return new ColumnViewPart(a_element);
			}
		});
		s_parts.put("pane", new ViewPartCreator()
		{
			@Override
			public ViewPart createViewPart(Element a_element)
					throws FOMParseException
			{
				return new PaneViewPart(a_element);
			}
		});
	}

	/**
	 * A view backed by s_parts rather than a separate copy, so it holds exactly the names
	 * registered in the static block.
	 */
	private final static Set<String> s_partNames = s_parts.keySet();

	/**
	 *  Create a view part from the definition.
	 *  @param   a_viewPartElement
	 *  @return  A view part created from the definition.
	 *  @throws FOMParseException
	 */
	static ViewPart createViewPart(Element a_viewPartElement)
			throws FOMParseException
	{
	    // For an element named "grid", the lookup yields the creator registered under "grid",
	    // which returns new GridViewPart(element); any FOMParseException from that constructor
	    // propagates to the caller.
	    return s_parts.get(a_viewPartElement.getName()).createViewPart(a_viewPartElement);
	}

    /**
     * @return  The set of views defined
     */
    static final Set<String> getViewPartNames()
    {
            return s_partNames;
    }

}
