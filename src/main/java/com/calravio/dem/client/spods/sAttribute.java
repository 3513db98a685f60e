package com.calravio.dem.client.spods;

import java.io.BufferedWriter;
import java.io.IOException;

public class 	sAttribute
{
	private sKey      m_key;
	private sValue    m_value;
	private long      m_view = 0;
	private sKey      m_alias;
	private String    m_aType;
	private sElement  m_parent;
	/**
	 * Each change stamps this tick. hasChanged compares against it to find attributes edited since
	 * a threshold.
	 */
	private sTick     m_lastChanged = new sTick();

	private static sKeyTable s_keytable = new sKeyTable();

	public sAttribute()
	{
 		m_view = 0;
		m_lastChanged.update();
	}

	/**
	 * Does not stamp m_lastChanged, unlike the other constructors.
	 */
	public sAttribute(sElement elem)
	{
		m_view = 0;
		m_parent = elem;
	}

	public sAttribute(sKey aKey, sValue aVal, long aView)
	{
		m_key = aKey;
		m_value = aVal;
		m_view = aView;
		m_lastChanged.update();
	}

	public sAttribute(sKey aKey, sValue aVal)
	{
		m_key = aKey;
		m_value = aVal;
		m_lastChanged.update();
	}

	/**
	 * Shares the key and value objects and copies the view. The alias, type and parent are not
	 * copied.
	 */
	public sAttribute(sAttribute attr)
	{
		m_key = attr.m_key;
		m_value = attr.m_value;
		m_view = attr.m_view;
		m_lastChanged.update();
	}

	public sAttribute copy(sAttribute attr)
	{
		if (this != attr)
		{
			m_key = attr.m_key;
			m_value = attr.m_value;
			m_view = attr.m_view;
			m_aType = attr.m_aType;
		}
		return(this);
	}

  protected void finalize() throws Throwable
  {
		// nothing yet.
    super.finalize();
  }

	public void delete()
	{
		try { finalize(); } catch(Throwable e) { }
	}

	public sKey getKey()
	{
		return(m_key);
	}

	/** Sets the key for this attribute to the given string.
	 * If this key doesn't yet exist in the environment,
	 *	a new key is allocated from the environment.
	 */
	public void setKey(String aKey)
	{
		m_key = str2key(aKey);
		m_lastChanged.update();
	}

	/** Sets the key for this attribute, directly to the given key.
	 */
	public void setKey(sKey aKey)
	{
		m_key = aKey;
		m_lastChanged.update();
	}

	/** returns the annotated value for this attribute */
	public sValue getValue()
	{
		return(m_value);
	}

	/** returns the annotated value for this attribute, or if this attribute is an alias, chases the reference(s) */
	public sValue getValue(sElement origin)
	{
		if(m_alias != null)
		{
			// Alias resolution starts from origin when given, otherwise from the parent. With
			// neither, it returns null.
			sElement restart = (origin == null) ? (m_parent == null) ? null : m_parent : origin;
			if (restart != null)
			{
				String anAliasId = m_alias.getName();
				// "parent:parent:key" climbs 2 levels for key. "Type:key" climbs to the nearest
				// ancestor of that type. With no colon, the alias is looked up directly as a key
				// on the start element.
				int index = anAliasId.indexOf(":");

				if (index != -1)
				{
					// Each "parent:" prefix is 6+1 characters, which advances sParentIdent by 7
					// per level.
					int lParentIdent = "parent".length();
					int sParentIdent = 0;
					int parentLevel = 0;
					if (index >= lParentIdent)
					{
						while(anAliasId.startsWith("parent:", sParentIdent))
						{
							sParentIdent += (lParentIdent +1);
							parentLevel++;	
						}

						if (parentLevel > 0)
						{
							return(restart.getParentValue(str2key(anAliasId.substring(sParentIdent)), parentLevel));
						}
					}
					sType aType = sElement.name2type(anAliasId.substring(0, index));
					return(restart.getParentValue(str2key(anAliasId.substring(index+1)), aType));
				}
				else
					return(restart.getValue(m_alias));
			}
			else
				return(null);
		}
		else
			return(getValue());
	}

	public void setValue(String name)
	{
		m_value = new sValue(name);
		m_lastChanged.update();
	}

	public void setValue(sValue name)
	{
		m_value = name;
		m_lastChanged.update();
	}

	/** Sets the view for this attribute as a bitpacked long. */
	public void setView(long aView)
	{
		m_view = aView;
		m_lastChanged.update();
	}

	/** Returns true if this attribute has all of the given bit values set.
	 * This operation returns true if mask is 0, even if the view is 0.
	 * Otherwise, if the view is 0, it returns false regardless of the mask.
	 */
	public boolean hasView(long mask)
	{
		// Example: with view 0b101, mask 0b100 gives true and mask 0b110 gives false.
		return(mask == 0 ? true : ((m_view & mask) == mask));
	}

	public long getView()
	{
		return(m_view);
	}

	/** Sets the type of this attribute, as a string.
	 */
	public void setType(String aType)
	{
		m_aType = aType;
		m_lastChanged.update();
	}

	/** Returns the string type of this attribute, or NULL if not set.
	 */
	public String getType()
	{
		return(m_aType);
	}

	/** Returns true if this attribute has a type set.
	 */
	public boolean hasType()
	{
		return(m_aType != null);
	}

	/** set alias for this attribute */
	public void setAlias(sKey anAlias)
	{
		m_alias = anAlias;
		m_lastChanged.update();
	}

	/** returns alias for this attribute */
	public sKey getAlias()
	{
		return(m_alias);
	}

	/** Returns true if this attribute, and the one given, are
	 * pointing to the same memory, or if both share the same
	 * key and value objects.
	 */
	public boolean isEqual(sAttribute attr)
	{
		// Compares keys and values by reference, not content.
		return(this == attr || (m_key == attr.m_key && m_value == attr.m_value));
	}

	public sTick getLastChanged()
	{
		return(m_lastChanged);
	}

	/** Returns "true" if this attribute's time stamp is greater
	 * than the given tick's time stamp.
	 * This implies that it has changed since the tick was
	 * created.
	 */
	public boolean hasChanged(sTick tick)
	{
		return(m_lastChanged.getTick() > tick.getTick());
	}

	/** Sets the containing element for this attribute. */
	public void setParent(sElement elem)
	{
		m_parent = elem;
	}

	/** returns the element which contains this attribute. */
	public sElement getParent()
	{
		return(m_parent);
	}

	/** Returns the key for the given name string.
	 *	This will create a new key if one did not exist before.
	 */
	public static sKey str2key(String aKey)
	{
		return(s_keytable.xlate(aKey));
	}

	/** Write attribute form of object **/
  public void write(BufferedWriter stream, boolean showView, boolean showAlias, sElement origin)
  {
    String attrString = new String();
    if((m_key != null) && (! m_key.getName().equals(attrString)))
			attrString = " name=\"" + m_key.getName() + "\"";

		if(showAlias && (m_alias != null) && (! m_alias.getName().equals(new String())))
			attrString += (" alias=" + "\"" + m_alias.getName() + "\"");

		/** If in the same view as defined in the parent element, do not output */
		sElement fallback;
		sAttribute mattr;

		// The view is written only when it differs from the same key's view in the parent's
		// post-attribute element, or when there is no such element.
		if(showView && ((m_parent == null) || ((fallback = m_parent.getPostAttribs()) == null) ||
							 ((mattr = fallback.find(m_key, true)) == null) || (mattr.getView() != m_view)))
			attrString += (" view=" + "\"" + getView() + "\"");

		sValue aVal;
		if((aVal = getValue(origin)) != null)
			attrString = ("<" + "atr" + attrString + ">" +
									aVal.getString() + "<" + "/" + "atr" + ">");
		else
			attrString = ("<" + "atr" + attrString + ">" +
									"<" + "/" + "atr" + ">");
		try
		{
			stream.write(attrString,0,attrString.length());
		}
		catch (IOException e) {}
	}

	public void write(sWritableContext context)
	{
    try
    {
      // At indent 1 or lower no tabs are written, so attributes sit one tab less deep than the
      // context indent.
      for(int t=0; t < (context.getIndent()-1); t++)
        context.stream().write("\t",0,"\t".length());
      write(context.stream(), context.isShowView(), context.isShowAlias(), context.getOrigin());
      context.stream().newLine();
    }
    catch (IOException e) {}
	}
}
