/*
 * Base for objects tagged with representation types, deciding whether they take part in the
 * session's current representation.
 */
package com.calravio.erp.server.formgen.baanerp;

abstract class Representation extends InfoObject
{
	final boolean matchesRepresentation()
	{
		RepresentationType currentType = getSessDefReference().getRepresentationType();
		// In a satellite representation an object matches when it has OVERVIEW; otherwise it
		// matches when it shares any type with the current set.
		if (currentType.hasRepresentationType(RepresentationType.SATELLITE))
		{
			return hasRepresentationType(RepresentationType.OVERVIEW);
		}
		else
		{
			return hasRepresentationType(currentType);
		}
	}

	abstract boolean hasRepresentationType(int representationType);
	abstract boolean hasRepresentationType(RepresentationType representationTypes);
}
