/*
 * Caches vCompInfo objects by identifier and stores the images they resolve to, sharing one
 * vBitmaps registry with each info. getInfo builds an info on first request via createCompInfo,
 * which splits "type.id" and, if the resulting value is null, widens the id by one more dotted
 * token and retries once. Images are looked up by name in m_images, so an info built before its
 * image was added gets whatever getImage returns for a missing name.
 */
package com.calravio.dem.client.processviewer;

import java.awt.Image;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class vCompInfoManager
{
	private Hashtable m_compInfos;
	private Hashtable m_images;
	private vBitmaps m_bitmaps;
	
	public vCompInfoManager()
	{
		m_compInfos=new Hashtable();
		m_bitmaps=new vBitmaps();
		m_images = new Hashtable();
	}
	public vCompInfo getInfo(String identifier)
	{
		if((m_compInfos.get(identifier)==null) && (createCompInfo(identifier)))
		{
			return (vCompInfo)m_compInfos.get(identifier);
		}
		else
		return (vCompInfo)m_compInfos.get(identifier);
	}
	
	private boolean createCompInfo(String identifier)
	{
		StringTokenizer st = new StringTokenizer(identifier,".");
		// "bitmap.a.png" gives type "bitmap" and id "a"; with fewer than two tokens nextToken
		// throws NoSuchElementException.
		String type=st.nextToken();				
		String id=st.nextToken();
		vCompInfo info=new vCompInfo(new IType(type), id, this, m_bitmaps);
		if(info!=null)
		{
			// Retry with the next token appended: "bitmap.a.png" first tries id "a", then "a.png".
			if(info.getValue()==null)
			{
				id+="."+st.nextToken();
				info=new vCompInfo(new IType(type), id, this, m_bitmaps);
			}
			m_compInfos.put(identifier,info);
			return true;
		}
		else
		return false;
	}
	
	public void addImage(String name, Image img)
	{
		// The first image stored under a name is kept; later adds with that name are ignored.
		if(!m_images.containsKey(name))
		{
			m_images.put(name, img);
		}
	}

	public boolean isImageStored(String imgName)
	{
		return m_images.containsKey(imgName);
	}
	
	public String checkName(String imgName)
	{
		// Known names map to their registered image name; unknown ones are registered under
		// themselves and returned unchanged.
		if(m_bitmaps.isExistent(imgName))
			return m_bitmaps.getImageName(imgName);
		else
		{
			StringTokenizer st = new StringTokenizer(imgName,"\\.");
			int nTokens=st.countTokens();
			String tempPrefix="";
			for (int x=0; x<nTokens-1; x++)
			{
			tempPrefix+=st.nextToken();
			if(nTokens>(1+1))
				tempPrefix+="\\";
			}
			st.nextToken();
			m_bitmaps.registerImg(imgName,imgName);
			return imgName;
		}
	}
	
	public Image getImage(String imgName)
	{
		return (Image)m_images.get(imgName);
	}
	
}
