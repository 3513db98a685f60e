/*
 * Resolves one component-info identifier into a typed value. For the bitmap type it turns the id
 * into a backslash-separated image path and fetches the Image from the manager, registering
 * unknown names with the shared vBitmaps. For dimmed, transparent, frame, linestyle, linepattern,
 * arrowhead and state it stores either the type name or the id itself. Other types leave the value
 * null, which getValue reports as null.
 */
package com.calravio.dem.client.processviewer;

import com.calravio.dem.client.processviewer.velements.vCommonKeys;

import java.util.StringTokenizer;

public class vCompInfo
{
	private vCompInfoManager m_manager;
	private IType m_type;
	private IValue m_value;
	private vBitmaps m_bitmaps;
	
	
	public vCompInfo()
	{
	}
	
	public vCompInfo(IType type, String id, vCompInfoManager manager, vBitmaps bitmaps)
	{
		m_type=type;
		m_bitmaps=bitmaps;
		m_manager=manager;
		setValue(id);
	}
	private void setValue(String id)
	{
		if (m_type.getType().equals(vCommonKeys.s_bitmapType))
		{
			// Both backslash and dot split the id: "a.b.c" gives prefix "a\b\" and last token "c".
			StringTokenizer st = new StringTokenizer(id,"\\.");
			int nTokens=st.countTokens();
			String temp="";
			String tempPrefix="";
			for (int x=0; x<nTokens-1; x++)
			{
				tempPrefix+=st.nextToken()+"\\";
			}
				String ident = st.nextToken();
			// A last token already known to the registry is swapped for its registered image name;
			// otherwise it is registered against the full id and used unchanged.
			if((temp = m_bitmaps.getImageName(ident))!=null){
				m_value = new IValue(m_manager.getImage(tempPrefix+temp));
			}
			else{
				m_bitmaps.registerImg(ident,id);
			m_value = new IValue(m_manager.getImage(tempPrefix+ident));
			}
		}
		String type=m_type.getType();
		if (type.equals("dimmed"))
		{
			m_value = new IValue("dimmed");
		}
		else if(type.equals("transparent"))
		{
			m_value = new IValue("transparent");
		}
		else if (type.equals("frame"))
		{
			m_value = new IValue(id);
			
		}
		else if (type.equals("linestyle"))
		{
			m_value = new IValue(id);
			
		}
		else if (type.equals("linepattern"))
		{
			m_value = new IValue(id);
			
		}
		else if (type.equals("arrowhead"))
		{
			m_value = new IValue(id);
			
		}
		else if (type.equals("state"))
		{
			m_value = new IValue(id);
			
		}
	}
	public Object getValue()
	{
		if(m_value!=null)
		return m_value.getValue();
		else
		return null;
	}
	public String getType()
	{
		return m_type.getType();
	}
	
}
