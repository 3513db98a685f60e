/*
 * Base for form-building info objects, which answer questions about the session by delegating to a
 * SessionDefinition. setSessDefReference must run before any other method, since every query goes
 * through getSessDefReference, whose contract rejects an unset reference. It also tags DOM
 * elements with debug ids and filters field lists down to those visible in the current
 * representation.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.lang.Contract;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class InfoObject
{
	/**
	 * Shared by all the query methods below, and null until setSessDefReference is called.
	 */
	private SessionDefinition m_sessionDefinition = null;

	// this flag and counter only used for debug
	private static int m_debugID = 0;
	/**
	 * Static, so the flag and the id counter apply to every InfoObject at once.
	 */
	private static boolean m_debugIsOn = false;

	final void setSessDefReference(SessionDefinition a_sessDef)
	{
		Contract.require(!Contract.isOff() && (a_sessDef == null) ? "setSessDefReference got a null pointer instead of a SessionDefinitionReference" : null);
		m_sessionDefinition = a_sessDef;
	}

	final SessionDefinition getSessDefReference()
	{
		Contract.require(!Contract.isOff() && (m_sessionDefinition == null) ? "SessionDefinitionReference not set" : null);
		return m_sessionDefinition;
	}

	SessionType getSessionType()
	{
		return getSessDefReference().getSessionInfo().getSessionType();
	}

	public final boolean isDynamic()
	{
		return getSessDefReference().sessionIsDynamic();
	}

	public final boolean isStatic()
	{
		return !isDynamic();
	}

	public final boolean isCorelli()
	{
		return getSessDefReference().getSessionInfo().isBackendCorelli();
	}

	public final boolean isBaanIV()
	{
		return getSessDefReference().getSessionInfo().isBackendBaanIV();
	}

	public final boolean isCorelliOrBaanIV()
	{
		return isCorelli() || isBaanIV();
	}

	/**
	 * True when the session's current representation set includes OVERVIEW, even if other types
	 * are present too.
	 */
	final boolean inOverview()
	{
		return getSessDefReference().getRepresentationType().hasRepresentationType(RepresentationType.OVERVIEW);
	}

	boolean hasRichView()
	{
		return getSessDefReference().hasRichView();
	}

	boolean hasRepeatingGroup()
	{
		return getSessDefReference().hasRepeatingGroup();
	}

	boolean hasDynamicIndexSwitching()
	{
		return getSessDefReference().getSessionInfo().hasDynamicIndexSwitching();
	}

	final boolean inDetail()
	{
		return getSessDefReference().getRepresentationType().hasRepresentationType(RepresentationType.DETAILS);
	}

	final boolean inZoom()
	{
		return getSessDefReference().getRepresentationType().hasRepresentationType(RepresentationType.ZOOM);
	}

	final boolean inSatellite()
	{
		return getSessDefReference().getRepresentationType().hasRepresentationType(RepresentationType.SATELLITE);
	}

	private boolean debugIsOn()
	{
		return m_debugIsOn;
	}

	final void addDebugID(Node a_node)
	{
		// Only Element nodes get the attribute, and each tagged element takes the next value of
		// the shared counter.
		if ((a_node != null) && debugIsOn() && (a_node instanceof Element))
			((Element)a_node).setAttribute("DEBUG_ID", String.valueOf(m_debugID++));
	}

	protected final List<DynFieldInfo> filterFieldsWithCurrentRepresenation(Collection a_setOfFieldInfos)
	{
		// A null input gives an empty list, never null.
		List<DynFieldInfo> filteredSet = new ArrayList<DynFieldInfo>();
		if (a_setOfFieldInfos != null)
		{
			// The raw collection must hold only DynFieldInfo; any other element type throws
			// ClassCastException here.
			Iterator<DynFieldInfo> i = a_setOfFieldInfos.iterator();
			while (i.hasNext())
			{
				DynFieldInfo fieldInfo = i.next();
				if (fieldInfo.matchesRepresentation())
				{
					GroupInfo groupInfo = fieldInfo.getGroupInfo();
					// A field is kept only if both the field and its group chain match the current
					// representation.
					if (groupInfo.matchesRepresentationRecursive())
					{
						filteredSet.add(fieldInfo);
					}
				}
			}
		}

		return filteredSet;
	}

	protected boolean repeatViewFieldsOfFirstTab()
	{
		// True for sessions without a rich view, and also for sessions with dynamic index
		// switching even when a rich view exists.
		return (!hasRichView() || hasDynamicIndexSwitching());
	}
}
