/*
 * Lays out one diagram attribute, such as a bitmap, label or text, around its parent element and
 * pushes the result onto a display component in the diagram container. syncIn attaches a
 * constraint set, taken from a shared element stored under "constrs" in the diagram's
 * alternate-files table. syncToGraph sizes the attribute, then places it in one of three ways: by
 * a named side of a symbol parent, by coordinates relative to that parent, or along a middle
 * segment of a relation's polyline. It then styles the component and may swap in an image
 * component. The m_parent* and m_attr* fields are scratch state shared by these steps, so sizing
 * must run before any placement.
 */
package com.calravio.dem.client.processviewer.velements;

import com.calravio.dem.client.processviewer.vcomponents.vComponent;
import com.calravio.dem.client.processviewer.vcomponents.vImage;
import com.calravio.dem.client.spods.sColour;
import com.calravio.dem.client.spods.sElement;
import com.calravio.dem.client.spods.sType;
import com.calravio.dem.client.spods.sValue;

import java.awt.Point;
import java.util.Hashtable;

// VGraphAttribute-base class for the special classes-symbol,
// relation, labels,...
public class VGraphAttribute extends VDiagElement {
	/**
	 * Side code set by translateSidePosition: 0 to 8 for the named sides and 100 for any other
	 * string; it keeps its previous value when no side position is stored.
	 */
	protected int m_sidepos;
	/**
	 * Image component rebuilt by getDimensionAttribute whenever a bitmap is set; syncToGraph swaps
	 * it in for m_comp.
	 */
	private vImage m_icomp; // is a component
	/**
	 * Set when the bitmap name is "url" and not reset in this class; it makes syncToGraph lift the
	 * image above the attribute's y position.
	 */
	private boolean m_urlImage = false;
	protected sElement m_context; // is a sElement
	/**
	 * Gap in pixels between the parent box and an attribute, and between stacked attributes on the
	 * same side.
	 */
	protected int m_offset = 3;
	/**
	 * setBasePoint reads this flag on sibling attributes to decide which ones already hold a
	 * placed component.
	 */
	protected boolean m_exists = false;
	/**
	 * The parent box fields are overwritten only when the parent stores a non-empty value, so
	 * otherwise they keep the values from an earlier sync.
	 */
	protected int m_parentwidth;
	protected int m_parentheight;
	protected int m_parentxpos;
	protected int m_parentypos;
	/**
	 * The attribute's size and final position, produced by sizing and placement and then copied
	 * onto the component.
	 */
	protected int m_attrwidth;
	protected int m_attrheight;
	protected int m_attrxpos;
	protected int m_attrypos;

	public VGraphAttribute() {
	}

	/**
	 * Returns false for this class, because doGetExisted always reports false; subclasses that
	 * override this method can let syncToGraph run past its early return.
	 */
	public boolean getExisted() {
		return doGetExisted();
	}

	private boolean doGetExisted()
	{
		// Clearing m_exists here also makes this attribute invisible to siblings' setBasePoint
		// scans.
		m_exists = false;
		return false;
	}

	public void syncIn() {
		super.syncIn();

		// Constraints are done here:
		if ((m_tmpval = getValue(s_constraintsKey)) != null
				&& !m_tmpval.isEmpty()) {
			// Runs only when a non-empty constraints name is stored, after the base class sync.
			setConstraints(m_tmpval.getString());
		}
	}

	/**
	 * Links this element to the first member of the shared constraint set whose type matches the
	 * given name. If no member matches, the fallback is left as it was. Once loaded, the set is
	 * reused by every attribute in the diagram.
	 */
	private void setConstraints(String constrNm)
	{
		// Several steps here:
		Hashtable altFilesNames = getDiagram().getAltFilesNames();
		if (((sElement) altFilesNames.get("constrs")) == null) {
			readConstraints(); // Read the constraints from file
		}

		// Now, try to find appropriate constraints in this object:
		sType constrType = sElement.name2type(constrNm);
		// This relies on readConstraints having stored an element under "constrs"; otherwise the
		// lookup yields null.
		sElement constrs = (sElement) altFilesNames.get("constrs");
		int x;
		for (x = 0; x < constrs.getNMembers(); x++) {
			if (constrs.getMember(x).isOfType(constrType)) {
				// Set the pre-free pointer to the constraints
				setPreFallback(constrs.getMember(x));
				return;
			}
		}
	}

	/**
	 * Asks the diagram container to load constrs.bdm, passing this element's post fallback.
	 */
	private void readConstraints() {
		// Read the file constrs.bdm with the constraints-data
		getDiagram().getDiagramContainer().getConstraints("constrs.bdm",
				getPostFallback());
	}

	public void syncToGraph() {

		// Document elements never get a graphical component.
		if (getType().getName().equals("EMEAODocument")) {
			return;
		}

		if (this instanceof VGraphAttribute && !getExisted()) {
			return;
		}

		super.syncToGraph();

		// Sizing must come first, because firstChild, addChildren and the timer offset all read
		// m_attrwidth and m_attrheight.
		getDimensionAttribute();
		sElement parent = getParent();
		if (parent.isOfType(s_GESymbolType)) {
			getParentAttributes();
			// When the position type is neither "BySide" nor "ByCoord", or is absent, the position
			// stays as it was from the previous sync.
			if ((m_tmpval = getValue(s_typeposKey)) != null
					&& m_tmpval.getString().equals("BySide")) {
				calculateBySidePosition();
			} else if ((m_tmpval != null)
					&& m_tmpval.getString().equals("ByCoord")) {
				calculateByCoordPosition();
			}
		} else if (parent.isOfType(s_GERelationType)) {
			calculateRelationSubSymbol();
		}
		if (m_comp != null) {

			// Check if the component must be transparent:
			m_comp.setTransparent(((m_tmpval = getValue(s_transparentKey)) != null) ? m_tmpval
					.isEqual(s_oneVal)
					: false);

			// All attribute components go on layer 3.
			m_comp.setLayerInfo(3);
			getDiagram().getDiagramContainer().addvComponent(m_comp);

			m_comp.setXPos(m_attrxpos);
			m_comp.setYPos(m_attrypos);

			setMaxDiagramDimension();

			// Is there a color set for this object?
			if ((m_tmpval = getValue(s_colorKey)) != null
					&& !m_tmpval.isEmpty()) {
				sColour scol = new sColour(m_tmpval.getString());
				m_comp.setCompColor((int) scol.getColourValue());
			}

			// Is there a gradientcolor set for this object?
			if ((m_tmpval = getValue(s_colorGradienttopKey)) != null
					&& !m_tmpval.isEmpty()) {
				sColour scol = new sColour(m_tmpval.getString());
				m_comp.setTopGradientColor((int) scol.getColourValue());
			}

			// Is there a dimmedcolor set for this object?
			if ((m_tmpval = getValue(s_dimmedcolorKey)) != null
					&& !m_tmpval.isEmpty()) {
				sColour scol = new sColour(m_tmpval.getString());
				m_comp.setDimmedColor((int) scol.getColourValue());
			}

			// Set dimmed state of this component. The parent's dimmed state
			// is transported to the side elements:
			m_comp
					.setDimmed(((m_tmpval = parent
							.getValue(s_isdimmedKey)) != null) ? m_tmpval
							.isEqual(s_oneVal) : false);
		}

		// Here, the component can change from empty-comp to icomp
		if (m_comp != null
				&& (m_tmpval = getValue(s_bitmapKey)) != null
				&& !m_tmpval.isEmpty()) {
			// A notauthorized bitmap is only shown when the parent has an
			// isauthorized value

			if (m_tmpval.getString().equals("notauthorized")) {
				// Without an isauthorized value on the parent, the "notauthorized" bitmap is not
				// swapped in; the method returns at this point.
				if ((m_tmpval = parent.getValue(s_isauthorizedKey)) == null) {
					return;
				}
			}
			vComponent temp = m_comp;

			// The old component stops receiving events, and the image component takes over this
			// element as its listener.
			m_comp.removeListener();
			m_comp.setSelectable(false);
			m_comp = m_icomp;
			m_icomp.setZoom(getDiagram().getDiagramContainer().getZoom());

			m_icomp.setLayerInfo(3);
			m_icomp.addListener(this);
			m_icomp.setXPos(m_attrxpos);
			if (m_urlImage) {
				// A url image sits above the anchor: with height 20 and y 50, its top is at 28.
				m_icomp.setYPos(m_attrypos - m_icomp.getHeight() - 2);
			} else {
				m_icomp.setYPos(m_attrypos);
			}
			getDiagram().getDiagramContainer().addvComponent(m_icomp);

			temp.setFrame(0); // remove border
			temp.setXPos(m_attrxpos - 1);
			temp.setYPos(m_attrypos - 1);
			temp.setWidth(m_icomp.getWidth() + 2);
			temp.setHeight(m_icomp.getHeight() + 2);
		}
	}

	public void setMaxDiagramDimension() {

		super.setMaxDiagramDimension();
	}

	/*
	 * Private methods to obtain several kind of data
	 */

	private void getDimensionAttribute() {
		// The bitmap name, with "_d" added when the parent is dimmed, names the image fetched from
		// the container. The image's size then becomes the attribute size.
		if (((m_tmpval = getValue(s_bitmapKey)) != null)
				&& !m_tmpval.isEmpty()) {
			String imgName = m_tmpval.getString();
			if (imgName.equals("url")) {
				m_urlImage = true;
			}
			// The previous image is removed before rebuilding, so repeated syncs do not stack
			// image components in the container.
			if (m_icomp != null) {
				getDiagram().getDiagramContainer().removeComponent(m_icomp);
			}
			m_icomp = new vImage();

			// The dimmed state is important to the static images:
			m_icomp
					.setDimmed((m_tmpval = getParent().getValue(
							s_isdimmedKey)) != null ? m_tmpval
							.isEqual(s_oneVal) : false);
			if (m_icomp.isDimmed()) {
				// For example "start" becomes "start_d". Dimmed images are also made unselectable.
				imgName += "_d";
				m_icomp.setSelectable(false);
			}
			m_icomp.setId(imgName);
			if (((m_tmpval = getValue(s_isselectableKey)) != null)
					&& m_tmpval.isEqual(s_zeroVal)) {
				m_icomp.setSelectable(false);
			}

			if (((m_tmpval = getValue(s_linknameKey)) != null)
					&& (!m_tmpval.isEmpty())
					&& ((m_tmpval.getString().equals("activity.type")) || (m_tmpval
							.getString()
							.equals("receiving.external.trigger.state")))) {
				// Images linked to these two names still show but cannot be clicked.
				m_icomp.setMayBeClicked(false);
			}

			m_icomp.setImage(getDiagram().getDiagramContainer().getImage(imgName));
			m_attrwidth = m_icomp.getWidth();
			m_attrheight = m_icomp.getHeight();
		} else {
			// Width of attribute: taken from the saved width (and height),
			// except for the activitytype

			if (((m_tmpval = getValue(s_widthKey)) != null)
					&& !(m_tmpval.isEmpty())
					&& !(isOfType(s_activitytypeType))) {
				// The saved width and height are applied to m_comp, which must exist here. Height
				// is read only when a width is present; activity types always fall through to the
				// 0 by 18 default.
				m_attrwidth = (int) m_tmpval.getLong();
				m_comp.setWidth(m_attrwidth);
				if (((m_tmpval = getValue(s_heightKey)) != null)
						&& !(m_tmpval.isEmpty())) {
					m_attrheight = (int) m_tmpval.getLong();
					m_comp.setHeight(m_attrheight);
				}
			} else {
				m_attrwidth = 0;
				m_attrheight = 18; // standard height
			}
		}
	}

	// Here, the size and position are stored from the parent
	private void getParentAttributes() {

		// Copies the parent's stored size and position for use by the side and coordinate
		// placements.
		sElement parent = getParent();

		if (((m_tmpval = parent.getValue(s_widthKey)) != null)
				&& !m_tmpval.isEmpty()) {
			m_parentwidth = (int) m_tmpval.getLong();
		}
		if (((m_tmpval = parent.getValue(s_heightKey)) != null)
				&& !m_tmpval.isEmpty()) {
			m_parentheight = (int) m_tmpval.getLong();
		}
		if (((m_tmpval = parent.getValue(s_posxKey)) != null)
				&& !m_tmpval.isEmpty()) {
			m_parentxpos = (int) m_tmpval.getLong();
		}
		if (((m_tmpval = parent.getValue(s_posyKey)) != null)
				&& !m_tmpval.isEmpty()) {
			m_parentypos = (int) m_tmpval.getLong();
		}
	}

	private void calculateBySidePosition() {

		translateSidePosition();
		// If no earlier sibling on the same side was found, firstChild places the attribute
		// against the parent. Otherwise setBasePoint has copied that sibling's box, and
		// addChildren steps past it.
		if (setBasePoint()) {
			firstChild();
		} else {
			addChildren();
		}
	}

	private void calculateByCoordPosition() {

		// Offsets are relative to the parent origin: a parent at x 200 with posx 15 gives 215. A
		// missing value keeps the previous position.
		if ((m_tmpval = getValue(s_posxKey)) != null) {
			m_attrxpos = (int) m_tmpval.getLong() + m_parentxpos;
		}
		if ((m_tmpval = getValue(s_posyKey)) != null) {
			m_attrypos = (int) m_tmpval.getLong() + m_parentypos;
		}

		// Descriptions take the position of the parent's first member when
		// it differs from their own:
		if (getParent().getMember(0) instanceof VGraphAttribute
				&& ((getType().getName().equals("Description")) || (getType()
						.getName().equals("RelativeDescription")))) {
			// This assumes the parent has at least one member. The first member's coordinates win
			// on each axis where they differ from this element's own.
			VGraphAttribute relative;
			relative = (VGraphAttribute) getParent().getMember(0);

			if ((((m_tmpval = relative.getValue(s_posxKey)) != null)
					&& !m_tmpval.isEmpty())
					&& !relative.getValue(s_posxKey).isEqual(
							getValue(s_posxKey))) {
				m_attrxpos = (int) m_tmpval.getLong() + m_parentxpos;
			}
			if ((((m_tmpval = relative.getValue(s_posyKey)) != null)
					&& !m_tmpval.isEmpty())
					&& !relative.getValue(s_posyKey).isEqual(
							getValue(s_posyKey))) {
				m_attrypos = (int) m_tmpval.getLong() + m_parentypos;
			}
		}
	}

	private void translateSidePosition() {
		// Without a side position, m_sidepos keeps its prior value, which starts as 0 (left).
		if ((m_tmpval = getValue(s_sideposKey)) == null) {
			return;
		}

		String fSidePos = m_tmpval.getString();

		if (fSidePos.equals("left")) {
			m_sidepos = 0;
		} else if (fSidePos.equals("right")) {
			m_sidepos = 1;
		} else if (fSidePos.equals("top")) {
			m_sidepos = 2;
		} else if (fSidePos.equals("middle")) {
			m_sidepos = 3;
		} else if (fSidePos.equals("bottom")) {
			m_sidepos = 4;
		} else if (fSidePos.equals("left_from_bottom")) {
			m_sidepos = 5;
		} else if (fSidePos.equals("right_from_bottom")) {
			m_sidepos = 6;
		} else if (fSidePos.equals("top_from_right")) {
			m_sidepos = 7;
		} else if (fSidePos.equals("bottom_from_right")) {
			m_sidepos = 8;
		} else {
			// 100 matches no case in firstChild or addChildren, so the position is left unchanged.
			m_sidepos = 100;
		}
	}

	/**
	 * Scans the parent's members in order for non-symbol attributes that already exist. Among
	 * those sharing this side, it copies the box of the last one that has no posx.
	 */
	private boolean setBasePoint() {
		boolean firstchild = true;

		sElement elem;
		VGraphAttribute relative;
		sElement parent = getParent();
		for (int i = 0; i < parent.getNMembers(); i++) {
			elem = parent.getMember(i);

			if ((!elem.isOfType(s_GESymbolType)) && elem instanceof VGraphAttribute
					&& ((VGraphAttribute) elem).m_exists) {
				relative = (VGraphAttribute) elem;
				if (equals(relative))
				{
					// Reaching itself ends the loop, so only siblings listed before this attribute
					// are considered.
					i = parent.getNMembers();
				} else if (m_sidepos == relative.m_sidepos) {
					// When adding multiple attributes of the same position
					// without providing the posx & posy
					//
					// Here, the right position is checked
					if (relative.getValue(s_posxKey) == null) {
						m_attrxpos = relative.getComponent().getXPos();
						m_attrypos = relative.getComponent().getYPos();
						m_attrwidth = relative.getComponent().getWidth();
						m_attrheight = relative.getComponent().getHeight();

						firstchild = false;
					}

				}

			}
		}
		return firstchild;
	}

	private void firstChild() {
		// With parent x 50 and width 100, offset 3 and attribute width 20: left gives x 27, right
		// gives x 153.
		switch (m_sidepos) {
		case 0:
			m_attrxpos = m_parentxpos - m_offset - m_attrwidth;
			m_attrypos = m_parentypos;
			break;
		case 1:
			m_attrxpos = m_parentxpos + m_parentwidth + m_offset;
			m_attrypos = m_parentypos;
			break;
		case 2:
			m_attrxpos = m_parentxpos;
			m_attrypos = m_parentypos - m_offset - m_attrheight;
			break;
		case 3:
			if (!isOfType(s_GELabelType)) {
				if (m_attrwidth < m_parentwidth) {
					// Centering inside the parent: parent at x 50 with width 100 and attribute
					// width 40 gives x 80. Labels and wide attributes sit at the parent origin
					// instead.
					m_attrxpos = m_parentxpos + (m_parentwidth - m_attrwidth)
							/ 2;
					m_attrypos = m_parentypos
							+ (m_parentheight - m_attrheight) / 2;
				} else {
					m_attrxpos = m_parentxpos;
					m_attrypos = m_parentypos;
				}
			} else {
				m_attrxpos = m_parentxpos;
				m_attrypos = m_parentypos;
			}
			break;
		case 4:
			m_attrxpos = m_parentxpos;
			m_attrypos = m_parentypos + m_offset + m_parentheight;
			break;
		case 5:
			m_attrxpos = m_parentxpos - m_offset - m_attrwidth;
			m_attrypos = m_parentypos + m_parentheight - m_attrheight;
			break;
		case 6:
			m_attrxpos = m_parentxpos + m_parentwidth + m_offset;
			m_attrypos = m_parentypos + m_parentheight - m_attrheight;
			break;
		case 7:
			m_attrxpos = m_parentxpos + m_parentwidth - m_attrwidth;
			m_attrypos = m_parentypos - m_offset - m_attrheight;
			break;
		case 8:
			m_attrxpos = m_parentxpos - m_attrwidth + m_parentwidth;
			m_attrypos = m_parentypos + m_parentheight + m_offset;
			break;
		}
	}

	private void addChildren() {
		// Steps one box plus the offset away from the copied sibling box. A right-side sibling at
		// y 50 with height 18 gives y 71. Middle (3) does not stack.
		switch (m_sidepos) {
		case 0:
			m_attrypos = m_attrypos + m_offset + m_attrheight;
			break;
		case 1:
			m_attrypos = m_attrypos + m_offset + m_attrheight;
			break;
		case 2:
			m_attrxpos = m_attrxpos + m_offset + m_attrwidth;
			break;
		case 4:
			m_attrxpos = m_attrxpos + m_offset + m_attrwidth;
			break;
		case 5:
			m_attrypos = m_attrypos - m_offset - m_attrheight;
			break;
		case 6:
			m_attrypos = m_attrypos - m_offset - m_attrheight;
			break;
		case 7:
			m_attrxpos = m_attrxpos - m_offset - m_attrwidth;
			break;
		case 8:
			m_attrxpos = m_attrxpos - m_offset - m_attrwidth;
			break;
		}
	}

	private void calculateRelationSubSymbol() {
		Point beginp, endp;
		sElement parent = getParent();
		// The parent must be a VRelation. Fewer than two points leaves the position unchanged.
		Point[] midpoints = ((VRelation) parent).parseMidpoints();

		int t = midpoints.length - 2;

		if (t < 0) {
			return;
		}

		// Two points: the anchor is the midpoint of the single segment.
		if (t == 0) {
			beginp = midpoints[0];
			endp = midpoints[1];

			beginp = new Point((beginp.x + endp.x) / 2,
					(beginp.y + endp.y) / 2);
		} else if (t == 1) {
			beginp = midpoints[1];
			endp = midpoints[2];

		} else {
			// Picks a middle segment. Six points give t 2 and points 2 to 3; five points give t 1,
			// then odd length, so also points 2 to 3.
			t /= 2;

			if (midpoints.length % 2 == 0) {
				beginp = midpoints[t];
				endp = midpoints[t + 1];
			} else {
				beginp = midpoints[t + 1];
				endp = midpoints[t + 2];
			}
		}

		// Offset of the sub-symbol relative to the chosen relation segment
		int our_x = 0, our_y = 0;
		boolean found;
		found = false;

		sType type;
		// For conditions, the offset comes from the sibling relative text whose linkname matches
		// the condition kind. The element's own posx and posy are used only when no such sibling
		// is found.
		if (((type = getType()) == s_dynamicconditionType)
				|| (type == s_staticconditionType)) {
			for (int x = 0; x < parent.getNMembers(); ++x) {
				sElement elem = parent.getMember(x);
				if (elem.isOfType(s_relativetextType)
						&& (m_tmpval = elem.getValue(s_linknameKey)) != null
						&& (m_tmpval.getString().equals((type == s_dynamicconditionType) ? "dynamic.description"
								: "static.description"))) {
					found = true;
					if ((m_tmpval = ((VGraphAttribute) elem).getValue(s_posxKey)) != null) {
						our_x = (int) (m_tmpval.getDouble());
					}

					if ((m_tmpval = ((VGraphAttribute) elem).getValue(s_posyKey)) != null) {
						our_y = (int) (m_tmpval.getDouble());
					}
					x = parent.getNMembers();
				}
			}
			if (!found) {
				if ((m_tmpval = getValue(s_posxKey)) != null) {
					our_x = (int) (m_tmpval.getDouble());
				}
				if ((m_tmpval = getValue(s_posyKey)) != null) {
					our_y = (int) (m_tmpval.getDouble());
				}
			}
		} else if (isOfType(s_timerType)) {
			// Timers add half their own size, so the offset refers to their center.
			if ((m_tmpval = getValue(s_posxKey)) != null) {
				our_x = (int) (m_tmpval.getDouble() + (m_attrwidth / 2));
			}
			if ((m_tmpval = getValue(s_posyKey)) != null) {
				our_y = (int) (m_tmpval.getDouble() + (m_attrheight / 2));
			}
		}

		// our_x runs along the segment and our_y across it. On a segment from (0,0) to (10,0), an
		// offset of (4,3) gives (4,-3).
		double len = Math.sqrt(((endp.x - beginp.x) * (endp.x - beginp.x) + (endp.y - beginp.y)
				* (endp.y - beginp.y)));
		// A zero-length segment would divide by zero, so the anchor point itself is used.
		if (len == 0.0) {
			m_attrxpos = beginp.x;
			m_attrypos = beginp.y;
		} else {
			m_attrxpos = (int) (beginp.x + (our_x * (endp.x - beginp.x)) / len + (our_y * (endp.y - beginp.y))
					/ len);
			m_attrypos = (int) (beginp.y + (our_x * (endp.y - beginp.y)) / len + (our_y * (beginp.x - endp.x))
					/ len);
		}
	}

	// Sets the context's extension for the diagram type and returns the
	// matching container name.
	public String adjustDiaContainer(String diatype) {

		// m_context must be set before this call. An unknown diagram type returns "" and leaves
		// the extension unchanged.
		if (diatype.equals("business_function_diagram")) {
			m_context.setValue(s_extensionKey, new sValue("bfd"));
			return "bfds";
		} else if (diatype.equals("business_control_diagram")) {
			m_context.setValue(s_extensionKey, new sValue("bcd"));
			return "bcds";
		} else if (diatype.equals("business_process_diagram")) {
			m_context.setValue(s_extensionKey, new sValue("bpd"));
			return "bpds";
		} else {
			return "";
		}
	}

	public void onClick() {
		// Clicks are forwarded only while a component exists.
		if (m_comp != null) {
			super.onClick();
		}
	}

}
