/*
 * Holds, as shared constants, the element types and attribute keys that the process viewer's
 * visual elements use to read and write model data. Each type comes from sElement.name2type and
 * each key from sAttribute.str2key, so callers pass around these objects instead of repeating the
 * raw strings. The initializers are method calls, so no field is a compile-time constant. The
 * values are computed once, when the interface is first initialized, which happens on the first
 * read of any of its fields.
 */
package com.calravio.dem.client.processviewer.velements;

import com.calravio.dem.client.spods.sAttribute;
import com.calravio.dem.client.spods.sElement;
import com.calravio.dem.client.spods.sKey;
import com.calravio.dem.client.spods.sType;

/**
 * The interface declares only fields, and interface fields are implicitly public, static and
 * final. A class that implements it can therefore use every constant by its simple name, and no
 * instance state is involved.
 */
public interface vCommonKeys {

	// static keys used in the business model
	static final sType s_ESDDiagramType = sElement
			.name2type("enterprise_structure_diagram");

	/**
	 * The "GE" types run through most of this list. Their constant names mirror the string with a
	 * "Type" suffix added, so the string, not the Java name, is what gets matched.
	 */
	static final sType s_GERelationType = sElement.name2type("GERel");

	static final sType s_GEDiagramListType = sElement.name2type("GEDiagramList");

	static final sType s_relativedescrType = sElement
			.name2type("RelativeDescription");

	static final sType s_contextType = sElement.name2type("context");
	
	static final sType s_GEAttrType = sElement.name2type("GEAttr");

	static final sType s_GETextType = sElement.name2type("GEText");

	static final sType s_GESymbolType = sElement.name2type("GESymbol");

	static final sType s_stateType = sElement.name2type("state");

	static final sType s_controlType = sElement.name2type("control");

	static final sType s_activityType = sElement.name2type("activity");

	/**
	 * The type for "activity_type" is a different value from s_activitytypeKey further down. That
	 * key is built from "activity.type" through the attribute converter, so one cannot stand in
	 * for the other.
	 */
	static final sType s_activitytypeType = sElement.name2type("activity_type");

	static final sType s_relativetextType = sElement
			.name2type("GERelativeText");

	static final sType s_staticconditionType = sElement
			.name2type("static_condition");

	static final sType s_dynamicconditionType = sElement
			.name2type("dynamic_condition");

	static final sType s_GEHeaderType = sElement.name2type("GEHeader");

	static final sType s_TimeTriggerRelType = sElement
			.name2type("TimeTriggerRel");

	/**
	 * The three header types use strings with an "EMEHeader" prefix, while their Java names drop
	 * it. s_headersymbType further down belongs to the same family.
	 */
	static final sType s_headerlabelType = sElement.name2type("EMEHeaderLabel");

	static final sType s_headertextType = sElement.name2type("EMEHeaderText");

	static final sType s_headerattrType = sElement.name2type("EMEHeaderAttr");

	static final sType s_timerType = sElement.name2type("Timer");

	static final sType s_repositoryType = sElement.name2type("Repository");

	static final sType s_GEMemoType = sElement.name2type("GEMemo");

	static final sType s_GEBoolType = sElement.name2type("GEBool");

	static final sType s_GEBitmapLinkType = sElement.name2type("GEBitmapLink");

	static final sType s_GEDecompType = sElement.name2type("GEDecomp");

	static final sType s_GEDiagramType = sElement.name2type("GEDiagram");

	static final sType s_GELinkType = sElement.name2type("GELink");

	static final sType s_GELabelType = sElement.name2type("GELabel");
	
	static final sType s_GERunnableType = sElement.name2type("GERunnable");

	static final sType s_outputstateType = sElement.name2type("output_state");

	static final sType s_inputstateType = sElement.name2type("input_state");	

	/**
	 * The from/to pair uses the same "attribute" stem as s_attrKey. Keep the three strings in step
	 * if the stem ever changes.
	 */
	static final sKey s_toattrKey = sAttribute.str2key("to.attribute");

	static final sKey s_fromattrKey = sAttribute.str2key("from.attribute");

	static final sKey s_attrKey = sAttribute.str2key("attribute");

	static final sKey s_diagramseqKey = sAttribute.str2key("diagram.sequence");

	static final sKey s_typenameKey = sAttribute.str2key("type.name");

	static final sKey s_extensionKey = sAttribute.str2key("extension");

	static final sKey s_nestedprocidKey = sAttribute
			.str2key("nested.process.id");

	static final sKey s_categoriesKey = sAttribute.str2key("categories");

	static final sKey s_alternativeKey = sAttribute.str2key("alternatives");

	static final sKey s_autocreateKey = sAttribute.str2key("is_autocreate");

	static final sKey s_shapeKey = sAttribute.str2key("shape");
	
	static final sKey s_frameKey = sAttribute.str2key("frame");

	/**
	 * Size and position are stored as separate scalar keys, one per axis or dimension, rather than
	 * as a single compound value.
	 */
	static final sKey s_heightKey = sAttribute.str2key("size.height");

	static final sKey s_widthKey = sAttribute.str2key("size.width");

	static final sKey s_posxKey = sAttribute.str2key("position.x");

	static final sKey s_posyKey = sAttribute.str2key("position.y");

	/**
	 * The colour keys share the "color." prefix. Each sub-key such as "color.select" or
	 * "color.shadow" names its own attribute, separate from plain "color".
	 */
	static final sKey s_colorKey = sAttribute.str2key("color");
	
	static final sKey s_colorGradienttopKey = sAttribute.str2key("color.gradienttop");
	
	static final sKey s_colorOverrideKey = sAttribute.str2key("color.override");
	
	static final sKey s_colorSelectKey = sAttribute.str2key("color.select");
	
	static final sKey s_colorShadowKey = sAttribute.str2key("color.shadow");
	
	static final sKey s_colorShadowTopGradientKey = sAttribute.str2key("color.shadowTopGradient");
	
	static final sKey s_colorShadowBorderKey = sAttribute.str2key("color.shadowBorder");

	static final sKey s_sideposKey = sAttribute.str2key("position.side");

	static final sKey s_typeposKey = sAttribute.str2key("position.type");

	static final sKey s_idKey = sAttribute.str2key("id");

	static final sKey s_textcodeKey = sAttribute.str2key("text.code");
	
	static final sKey s_aohelpKey = sAttribute.str2key("ao.help");

	/**
	 * The background and border keys are separate attributes from the "color." family above. For
	 * example, "border.color" and "color.shadowBorder" are different keys.
	 */
	static final sKey s_backcolorKey = sAttribute.str2key("background.color");
	
	static final sKey s_bordercolorKey = sAttribute.str2key("border.color");
	
	static final sKey s_borderwidthKey = sAttribute.str2key("border.width");
	
	static final sKey s_bordertopwidthKey = sAttribute.str2key("border.topwidth");

	static final sKey s_bitmapbackgroundKey = sAttribute
			.str2key("background.bitmap");

	static final sKey s_isdimmedKey = sAttribute.str2key("is_dimmed");

	static final sKey s_isauthorizedKey = sAttribute.str2key("is_authorized");

	static final sKey s_isselectedKey = sAttribute.str2key("is_selected");
	
	/**
	 * These four keys describe a rectangle by its origin and extent, with "background." in front
	 * of each name.
	 */
	static final sKey s_backgroundxKey = sAttribute.str2key("background.x");
	
	static final sKey s_backgroundyKey = sAttribute.str2key("background.y");
	
	static final sKey s_backgroundwidthKey = sAttribute.str2key("background.width");
	
	static final sKey s_backgroundheightKey = sAttribute.str2key("background.height");

	/**
	 * s_bitmapKey and s_bitmapType both start from the text "bitmap". They are produced by
	 * different converters into different classes, so an attribute key and an element type never
	 * compare equal even with matching text.
	 */
	static final sKey s_bitmapKey = sAttribute.str2key("bitmap");

	static final sType s_bitmapType = sElement.name2type("bitmap");

	static final sKey s_visibleKey = sAttribute.str2key("is_visible");

	static final sKey s_transparentKey = sAttribute.str2key("is_transparent");

	/**
	 * The name s_linepattern lacks the usual "Key" suffix, but it is an sKey like the others. Its
	 * dimmed counterpart is s_dimlinepatternKey.
	 */
	static final sKey s_linewidthKey = sAttribute.str2key("line.width");

	static final sKey s_linepattern = sAttribute.str2key("line.pattern");

	static final sKey s_linestyleKey = sAttribute.str2key("line.style");

	/**
	 * The link endpoints are keyed as "source.id" and "destination.id", while the Java names say
	 * source and target. Look them up with the strings shown here.
	 */
	static final sKey s_sourceKey = sAttribute.str2key("source.id");

	static final sKey s_targetKey = sAttribute.str2key("destination.id");

	static final sKey s_midpointsKey = sAttribute.str2key("midpoints");

	static final sKey s_arrowheadKey = sAttribute.str2key("arrow.head");

	static final sKey s_directionKey = sAttribute.str2key("direction");

	/**
	 * The "dimmed." keys give alternative line and colour attributes. Each one sits alongside its
	 * normal key, such as "line.width" and "dimmed.line.width".
	 */
	static final sKey s_dimlinewidthKey = sAttribute.str2key("dimmed.line.width");

	static final sKey s_dimlinepatternKey = sAttribute
			.str2key("dimmed.line.pattern");

	static final sKey s_isselectableKey = sAttribute.str2key("is_selectable");

	static final sKey s_isactivatableKey = sAttribute.str2key("is_activatable");

	/**
	 * The font keys share the "font." prefix. Bold and italic use the "is_" naming form, for
	 * example "font.is_bold".
	 */
	static final sKey s_fontnameKey = sAttribute.str2key("font.name");

	static final sKey s_fontsizeKey = sAttribute.str2key("font.size");

	static final sKey s_fontitalicKey = sAttribute.str2key("font.is_italic");

	static final sKey s_fontboldKey = sAttribute.str2key("font.is_bold");

	static final sKey s_textAlignKey = sAttribute.str2key("text.align");

	static final sKey s_textcolorKey = sAttribute.str2key("text.color");

	static final sKey s_dimmedcolorKey = sAttribute.str2key("dimmed.color");

	static final sKey s_dimmedbordercolorKey = sAttribute
			.str2key("dimmed.border.color");

	static final sKey s_dimmedtextcolorKey = sAttribute
			.str2key("dimmed.text.color");

	static final sKey s_beginstateKey = sAttribute.str2key("begin.state");

	static final sKey s_endstateKey = sAttribute.str2key("end.state");

	static final sKey s_linknameKey = sAttribute.str2key("link.name");

	/**
	 * The header value font and header text font each have the same five keys: name, size, bold,
	 * italic and underline. They differ only in the "header.value." and "header.text." prefixes.
	 */
	static final sKey s_headervalfontnameKey = sAttribute
			.str2key("header.value.font.name");

	static final sKey s_headervalfontsizeKey = sAttribute
			.str2key("header.value.font.size");

	static final sKey s_headervalfontboldKey = sAttribute
			.str2key("header.value.font.is_bold");

	static final sKey s_headervalfontitalKey = sAttribute
			.str2key("header.value.font.is_italic");

	static final sKey s_headervalfontunderlineKey = sAttribute
			.str2key("header.value.font.is_underlined");

	static final sKey s_headertextfontnameKey = sAttribute
			.str2key("header.text.font.name");

	static final sKey s_headertextfontsizeKey = sAttribute
			.str2key("header.text.font.size");

	static final sKey s_headertextfontboldKey = sAttribute
			.str2key("header.text.font.is_bold");

	static final sKey s_headertextfontitalKey = sAttribute
			.str2key("header.text.font.is_italic");

	static final sKey s_headertextfontunderlineKey = sAttribute
			.str2key("header.text.font.is_underlined");

	/**
	 * The start position and delta keys are kept per axis, like the position keys above.
	 */
	static final sKey s_startposxKey = sAttribute.str2key("start_position.x");

	static final sKey s_startposyKey = sAttribute.str2key("start_position.y");

	static final sKey s_deltaxKey = sAttribute.str2key("delta.x");

	static final sKey s_deltayKey = sAttribute.str2key("delta.y");

	static final sKey s_categorydescrKey = sAttribute
			.str2key("category.description");

	/**
	 * s_ridKey resolves the string "command_rid", which is not spelled the way its Java name
	 * suggests. Any lookup goes by this exact string.
	 */
	static final sKey s_ridKey = sAttribute.str2key("command_rid");

	static final sKey s_constraintsKey = sAttribute.str2key("constraints");

	/**
	 * "activity.type" and "control.type" follow the dotted naming style of the other keys, not the
	 * underscore style used in the matching type names.
	 */
	static final sKey s_activitytypeKey = sAttribute.str2key("activity.type");
	
	static final sKey s_controltypeKey = sAttribute.str2key("control.type");

	static final sKey s_categoryKey = sAttribute.str2key("category");

	/**
	 * The types "bdml", "EMEHeaderSymbol" and "GEList" are declared here among the keys rather
	 * than with the other types near the top. Only the name strings passed to name2type decide
	 * what they match.
	 */
	static final sType s_bdmlType = sElement.name2type("bdml");

	static final sType s_headersymbType = sElement
			.name2type("EMEHeaderSymbol");

	static final sType s_GEListType = sElement.name2type("GEList");

	/**
	 * The remaining keys are short strings with no visual prefix, such as "name", "type" and
	 * "sequence". Some have a longer dotted variant, for example "authorization" and
	 * "authorization.description".
	 */
	static final sKey s_descriptionKey = sAttribute.str2key("description");

	static final sKey s_modelnameKey = sAttribute.str2key("model.name");

	static final sKey s_applicationKey = sAttribute.str2key("application");

	static final sKey s_nameKey = sAttribute.str2key("name");

	static final sKey s_typeKey = sAttribute.str2key("type");

	static final sKey s_imageKey = sAttribute.str2key("image");

	static final sKey s_businessmodelKey = sAttribute.str2key("business.model");

	static final sKey s_sequenceKey = sAttribute.str2key("sequence");

	static final sKey s_authKey = sAttribute.str2key("authorization");

	static final sKey s_authdescKey = sAttribute
			.str2key("authorization.description");

	/**
	 * s_tokennameKey resolves "token.name" and is the last constant in the interface.
	 */
	static final sKey s_tokennameKey = sAttribute.str2key("token.name");

}
