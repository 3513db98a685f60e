package com.calravio.erp.server.formgen.baanerp;

import com.calravio.erp.server.formgen.baanerp.type.BuildArea;
import com.calravio.webtop.server.webtopform.IWFControlFactory;

import java.util.List;
import java.util.Set;

/**
 * <code>IIndexFieldBuilder</code> is a field builder that builds those
 * associated with the top index group of a form. The fieldinfos of
 * these fields are then removed from the list of other top level fields
 * when building the top level.
 * 
 */
interface IIndexFieldBuilder
{
	/**
	 * Builds, individually, each field in <code>unbuiltFields</code> and adds
	 * it to <code>control</code>.
	 * 
	 * @param control
	 *            A group control to which the index fields are to be added.
	 * @param tagType
	 *            The tagType of the index fields to build.
	 * @param unbuiltFields
	 *            The fields which this builder might build.
	 */
	void build(IWFControlFactory control, BuildArea tagType,
			List<DynFieldInfo> unbuiltFields);
	
	/**
	 * @param fieldCategory
	 *            A BuildArea to query about previously build fields.
	 * @return The set of DynFieldInfo objects that define those fields
	 *         previously built by this builder for the specified
	 *         BuildArea.
	 */
	Set<DynFieldInfo> getFieldInfosBuiltFor(BuildArea fieldCategory);
}
