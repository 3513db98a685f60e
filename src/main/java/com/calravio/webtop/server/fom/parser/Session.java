/*
 * Builds a Form from the root element of a FOM document in a single constructor pass. It reads the
 * id, the title, a required type and an optional numeric index. It then parses the model child and
 * builds the view against that model. The view's group is wrapped in a Controls named after the
 * lowercased type and the title. Those controls and the model's data sources are attached to a new
 * Form named by the id. The model must exist before the view, because the view and its group are
 * built from it.
 */
package com.calravio.webtop.server.fom.parser;

import com.calravio.webtop.server.fom.Controls;
import com.calravio.webtop.server.fom.Form;
import com.calravio.webtop.server.fom.Group;
import com.calravio.webtop.server.fom.parser.model.Model;
import com.calravio.webtop.server.fom.parser.view.View;
import com.calravio.webtop.util.StringUtil;

import org.jdom.Element;

/**
 * A representation of the root element in a FOM document.
 * 
 */
class Session 
{
    static enum Type
    {
    	DETAIL,
    	OVERVIEW
    }; 

    private static final String DEFAULT_INDEX = "1";
    private String m_id; // id of the session
    private String m_index = DEFAULT_INDEX; // index of the session
    private Type m_type;
    private String m_title;
    private Form m_form;
    
    Session(Element a_sessionElement) throws FOMParseException
    {
    	m_id = a_sessionElement.getChildText("id");
    	m_title = a_sessionElement.getChildText("title");
    	String typeText = a_sessionElement.getChildText("type");
    	// The type text is upper-cased before valueOf, so "detail" is accepted. Any other
    	// non-empty text makes valueOf throw IllegalArgumentException rather than
    	// FOMParseException.
    	if(StringUtil.notEmpty(typeText))
    		m_type = Type.valueOf(typeText.toUpperCase());
    	else
    		throw new FOMParseException(FOMParseException.Cause.REQUIRED_ELEMENT, "requires element \"type\"");
    	
    	String indexText = a_sessionElement.getChildText("index");
    	// An absent, empty or unparsable index, such as "x", leaves the default "1". A valid index
    	// is kept as text, so "007" stays "007".
    	if(StringUtil.notEmpty(indexText))
    	{
    		try
			{
    			Integer.parseInt(indexText);
    			m_index = indexText;
			}
			catch (NumberFormatException e)
			{
				m_index = DEFAULT_INDEX;
			}
    	}

    	Model model = new Model(a_sessionElement.getChild("model"), m_id);
    	
    	Controls controls = new Controls(m_type.toString().toLowerCase(), m_title);
    	View view = new View(a_sessionElement.getChild("view"), model);
    	Group group = view.getGroup4fom(model);
    	controls.add(group);
    	m_form = new Form(m_id);
    	m_form.addControls(controls);
    	m_form.setDataSources(model.getDataSources4fom());	
    }

    final String getId() {
        return m_id;
    }

    final Form getForm() 
    {
    	return m_form;
    }
}
