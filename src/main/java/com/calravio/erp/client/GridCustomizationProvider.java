/*
 * Reads, applies, saves and removes the column layout of one form grid: column order, visibility,
 * widths and the frozen column count. Each public call checks the backend's supportsCUFI flag and
 * picks one of two stores. With it, the layout is built from the last processed session data, and
 * changes are sent as XML either as a FormPersonalize request or to CustomizeServlet. Without it,
 * a compact string is kept as a key value through CommLib. The session code, mode and index are
 * captured at construction and key every request, and saveCustomizations can shorten the mode for
 * all later calls.
 */
package com.calravio.erp.client;

import com.calravio.erp.client.commands.FormPersonalize;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.IGridCustomizationProvider;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Tracer;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.utils.ArrayableVector;
import com.calravio.webtop.client.widgets.XGrid;
import com.calravio.webtop.client.widgets.XGrid.Column;
import com.calravio.webtop.client.xml.XMLElement;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Grid customization provider for ERP forms. The grid layout is stored as
 * CUFI on the ERP server when the backend supports it, otherwise it is
 * stored in the WUC.
 */
public class GridCustomizationProvider implements IGridCustomizationProvider
{
	public static abstract class InvokeLater extends CommLib.InvokeLater
	{
		public Runnable	m_runAfter;
	}

	private ERPForm	m_form;
	private XGrid	m_grid;
	/**
	 * Session identity used to key both stores; set from the form at construction.
	 */
	String			m_sessionCode = "";
	String			m_sessionMode = "";
	/**
	 * Defaults to "1" when the form has no dynamic index; satellite-mode requests send "1"
	 * regardless.
	 */
	String			m_sessionIndex = "";
	/**
	 * Session customization XML, loaded on the first isForeverHidden call and reused afterwards;
	 * nothing here reloads it.
	 */
	private XMLElement m_customizations = null;
	/**
	 * True only for DefaultERPForm instances; selects the XML-form branches in getLayoutString,
	 * applyCustomization and getVersion.
	 */
	private boolean	m_isXmlForm = false;
	/**
	 * When true, getHiddenFields does nothing unless forced.
	 */
	private boolean	m_hiddenFieldsDone = false;
	
	public GridCustomizationProvider(ERPForm a_form, XGrid a_grid)
	{
		m_form = a_form;    
		m_grid = a_grid;
		m_sessionCode = m_form.getFormCode();
		m_sessionMode = m_form.getModeAsString();
		m_sessionIndex = m_form.getDynamicIndex();
		if (m_sessionIndex.equals(""))
		{
			m_sessionIndex = "1";
		}
		m_isXmlForm = ((a_form instanceof DefaultERPForm));
		// Non-XML forms and Baan4-specific startup sessions never need the hidden-field fetch, so
		// they start as done.
		m_hiddenFieldsDone = (!m_isXmlForm) || a_form.getStartupSession().isBaan4SpecificSession();
	}

	private String getFormGroup()
	{
		// The tab number doubles as the grid group in the key-value name and in the GROUP
		// attributes of the XML.
		return m_grid.getTabNumber();
	}

	public void applyCustomization(Vector columns, int[] noFrozenColumns)
	{
		// Any exception while parsing, such as a non-numeric item, ends the method silently and
		// leaves the column changes already made in place.
		try
		{
			Vector<String> movedFieldsFromViewToGrid = new Vector<String>();
			String sCustomization;

			sCustomization = getCustomizationString();
			Tracer.getInstance().trace("received layout: " + sCustomization);
			// Null means no layout is available, so the columns keep their current state.
			if (sCustomization == null)
				return ;

			int nFirstIndex = sCustomization.indexOf("|");
			int nLastIndex = sCustomization.lastIndexOf("|");
			// The order part is everything before the first "|". For "2,0,1,$2$||,120,-1,80" this
			// is "2,0,1,$2$", which splits into "2","0","1","$2$"; the "$2$" item matches no
			// column index and is ignored.
			String substr = trimCommas(sCustomization.substring(0,nFirstIndex));

			Vector<String> columnOrder = createVectorFromString(substr);
			//sanitize because somehow an extra leading [ and trailing ] is added
			columnOrder = sanitizeColumnOrder(columnOrder);
			
			for (int i = 0; i < columns.size(); i++)
			{
				Column column = (Column) columns.elementAt(i);
			
				// Fields moved from the view into the grid are forced visible once per name, so a
				// second column with the same name keeps its state.
				if (!m_isXmlForm && wasMovedToGrid(column) && !movedFieldsFromViewToGrid.contains(column.m_colName)) //fields moved cannot be double displayed
				{
					column.setVisible(true);
					movedFieldsFromViewToGrid.add(column.m_colName);
				}
			
				// The column's position in the stored order becomes its m_order. In the example
				// above column 0 gets order 1 and column 2 gets order 0. Columns absent from the
				// order are hidden unless they are forever hidden.
				int order = columnOrder.indexOf(String.valueOf(i));
			
				if (order == -1)
				{
				// if not in layout,make it invisible
					if (!column.isForeverHidden())
					{
						column.setCufiVisible(false);
					}
				}
				else
				{
				// else make it visible and assign the order
					column.setCufiVisible(true);
					column.m_order = order;
				}
			}

			// Widths follow the last "|". In the example ",120,-1,80" gives "120","-1","80",
			// matched to columns by position; surplus widths are skipped.
			substr = trimCommas(sCustomization.substring(nLastIndex+1));
			Vector columnWidths = createVectorFromString(substr);
			for (int i=0; i<columnWidths.size();i++)
			{
				if (columns.size()>i)
				{
					Column col = (Column)columns.elementAt(i);
					// "-1" marks a column without a stored width, which keeps its current width.
					if (!columnWidths.elementAt(i).toString().equals("-1"))
					{
						int size = Integer.parseInt(columnWidths.elementAt(i).toString());
						// Example: 25080 gives 25 px and size 80. With 5080 the pixel value is
						// raised to 10, the size becomes 5080 - 10000 and is clamped to 0.
						if (size>=1000) //width encoded as px * 1000 + size
						{
							int colSizePx = size / 1000;
							if (colSizePx<10)
								colSizePx=10; //width in px cannot be smaller than 10px
							int colSize = size - (colSizePx * 1000);
							if (colSize<0)
								colSize=0;
							col.setCustomizedWidth(colSize, true, colSizePx);
						}
						else
						{
							// Plain sizes below 1000 are used as-is, with negatives clamped to 0.
							if (size < 0)
								size = 0;
							col.setCustomizedWidth(size, false, 0);
						}
					}
				}
			}

			// The frozen count sits between the first and last "$". With fewer than two "$" the
			// indexes are equal and noFrozenColumns[0], the caller's out value, is left unchanged.
			nFirstIndex = sCustomization.indexOf("$");
			nLastIndex = sCustomization.lastIndexOf("$");			
			if (nFirstIndex != nLastIndex)
			{
				String frozencols = sCustomization.substring(nFirstIndex+1,nLastIndex);
				noFrozenColumns[0] = Integer.parseInt(frozencols);
			}
		}
		catch (Exception e) 
		{
		}
	}

	/**
	 * Saves the grid customizations to the ERP server, or the layout to the
	 * WUC when the backend does not support CUFI.
	 * 
	 * @param columns all columns
	 * @param noFrozenColumns frozen columns
	 */
	public void saveCustomizations(Vector originalColumns, Vector columns, Vector sortedColumns, int noFrozenColumns, boolean a_onClose)
	{
		if (((Backend) m_form.getBackend()).supportsCUFI())
		{
			// The mode is cut at its first underscore, e.g. "A_B" becomes "A". The field itself
			// changes, so every later request uses the shortened mode.
			if (m_sessionMode.indexOf("_") != -1)
			{
				m_sessionMode = m_sessionMode.substring(0, m_sessionMode.indexOf("_"));
			}
			saveCustomizationsToERPServer(originalColumns, columns, sortedColumns, noFrozenColumns, a_onClose);
			// The changes warning is shown from the framework resources when the form is in
			// customize mode.
			if (m_form.isInCustomizeMode() || isFieldMadeVisible(columns))
			{
				Framework frameWork = m_form.getFramework();
				String title = frameWork.getResource("CUSTOMIZE_SAVE_CHANGES.title");
				String text2 = frameWork.getResource("CUSTOMIZE_SAVE_CHANGES.text2");
				ModalDialog.showMessage(m_form.getFramework(), text2, title, "warning.png", null);
			}
		}
		else
		{
			// Without CUFI only the compact order, width and freeze string is stored; visibility
			// flags are not sent.
			String value = composeLayoutString(columns, noFrozenColumns);
			saveLayoutToWUC(value);
		}
	}
	

	public void removeAllCustomizations(Vector originalColumns)
	{
		// With CUFI a remove request goes to the server; otherwise the stored key value is
		// overwritten with an empty string.
		if (((Backend) m_form.getBackend()).supportsCUFI())
		{
			removeCustomizationsFromERPServer(originalColumns);
		}
		else
		{
			saveLayoutToWUC("");
		}
	}
	
	public boolean mayColumnBeHiddenOrMoved(Column column, StringBuffer reason)
	{
		// Restrictions apply only when the backend is focus master; otherwise every column may be
		// hidden or moved and reason is left untouched.
		if (((Backend) m_form.getBackend()).isFocusMaster())
		{
			boolean mayBeHiddenOrMoved = true;
			// Types 1 and 3 behave alike: with a widget subtype other than 2 the column is locked
			// and the reason text is appended from the framework resources.
			switch (column.m_type)
			{
				case 1:
					if (column.m_widgetsubType != 2)
					{
						mayBeHiddenOrMoved = false;
					}
				case 3:
					if (column.m_widgetsubType != 2)
					{
						mayBeHiddenOrMoved = false;
					}
					break;
	
				default:
					break;
			}
			
			if (!mayBeHiddenOrMoved)
			{
				reason.append(m_form.getFramework().getResource("WT_GRID.LDNoHideOrMoveEditableWidget.desc"));
			}

			return mayBeHiddenOrMoved;
		}
		else
		{
			return true; // may always be hidden
		}
	}
	
	public boolean isForeverHidden(XGrid.Column column)
	{
		// Without CUFI no column is forever hidden.
		if (!((Backend) m_form.getBackend()).supportsCUFI())
			return false;

		if (m_customizations == null)
			m_customizations = CustomizeHandler.getSessionCustomization(m_form.getFramework(), m_sessionCode,
					getCustomizationsSessionMode(), "satellite".equals(m_sessionMode)?"1":m_sessionIndex);
		// Side effect: a column with its own session customization entry gets its CUFI visibility
		// set from that entry before the forever-hidden check is delegated.
		if (CustomizeHandler.isSessionCustomization(column.m_colName, column.m_group.getGroupId(), m_customizations))
			column.setCufiVisible(CustomizeHandler.isVisible(column.m_colName, column.m_group.getGroupId(), m_customizations));
		return CustomizeHandler.isForeverHidden(column, m_form.getStartupSession(), m_customizations);
	}

	
	/**
	 * Gets the Hidden fields from customization server
	 */
	public void getHiddenFields(boolean force)
	{
		// Runs once unless forced; the flag is set only after a full pass.
		if (m_hiddenFieldsDone && !force)
			return ;
		
		// Each child element describes a hidden field: NAME, GRP (default 1) and the IH flag. A
		// GRP value that is not an integer throws out of this method.
		XMLElement formElement =
			CustomizeHandler.getHiddenGridFields(m_form.getFramework(), m_form.getPID());
		Enumeration elements = formElement.enumerateChildren();
		while (elements.hasMoreElements())
		{
			Column col;
			XMLElement elt = (XMLElement) elements.nextElement();
			String name = elt.getStringAttribute("NAME", "?");
			int grp = Integer.valueOf(elt.getStringAttribute("GRP", "1")).intValue();
  
			col = m_grid.getColumn(name);
			boolean ihidden = elt.getBooleanAttribute("IH", "Y", "N", false);
			// An existing column flagged IH is marked initially hidden.
			if (col != null && ihidden)
				col.m_initialHidden = true;
			// By operator precedence this is col == null, or a group mismatch on a non-CDF column.
			// Such fields get a string column in the data source if needed, then a new grid column
			// parsed from the element, which starts hidden.
			if (col == null || col.getGroupId() != grp && !col.isCDF())
			{
// add the field to the data source if it is not there yet
				if (m_form.getDataSource().getColumn(name) == null)
					m_form.getDataSource().addColumn(name, "string", false, false, null, null);
  
				col = ERPFormParser.parseGridColumn(elt, (DefaultERPForm) m_form, m_grid);
				//if field moved, make sure it is not visible
				col.setCufiVisible(false);
			}
		}

		// The original column set is registered only after all hidden fields have been added.
		m_grid.addOriginalColumns();
		m_hiddenFieldsDone = true;
	}
	
	/**
	 * Called when the personalization dialog is shown; nothing to do here.
	 */
	public void onShowPersonalizationDialog() 
	{
	}

	/**
	 * Returns information if field was moved to grid
	 */
	private boolean wasMovedToGrid(Column column)
	{
		// Decided by the data source from the column name alone.
		return m_form.getDataSource().fieldToMoveToGrid(column.m_colName);
	}

	private String getCustomizationString()
	{
		String layout;
		// With CUFI the layout is built from session data instead of being read from a store.
		if (((Backend) m_form.getBackend()).supportsCUFI())
		{
			layout = getLayoutString();
		}
		else
		{
			CommLib commLib = m_form.getFramework().getCommLib();
			// Key is "XGrid" + tab number + "_" + session index, e.g. "XGrid2_1"; saveLayoutToWUC
			// writes the same key.
			layout = commLib.getKeyValue("erp", "BaanERP", m_sessionCode, "XGrid" + getFormGroup() + "_" + m_sessionIndex);
		}
		return layout;
	}

	/**
	 * Returns the layout string containing ordering, freeze state and column
	 * widths
	 */
	private String getLayoutString()
	{
		// construct order of the fields in the grid
		Session session = m_form.getFourGLSessionHandler().getLastProcessedSessionData();
		// Tuple 1 of the last processed session data supplies field visibility and widths; both
		// are null when no session has been processed.
		Session.Tuple tuple = session != null ? session.getTupleByNumber(1) : null;
		String layoutString = "";
		Vector columns = m_grid.getColumns();
		
		// we need a Hashtable here to deal with duplicates
		// containing these the columns to be included in the layout string
		Hashtable gridFields = new Hashtable();

		// gridFields keeps one column per name so that duplicates, like a field moved into the
		// grid, are written only once.
		int size = columns.size();
		for (int i = 0; i < size; i++)
		{
			Column column = (Column) columns.elementAt(i);
			// XML forms list every column index in grid order, with no visibility filtering.
			if (m_isXmlForm)
			{
				gridFields.put(column.m_colName, column);
				layoutString += column.m_index + ",";
			}
			else
			{
				if (!column.isForeverHidden() || wasMovedToGrid(column))
				{
					// For a duplicate name, a column with more continuations replaces the kept one
					// only if all its continuation fields exist in the tuple; otherwise the kept
					// one is replaced only if its own continuations are incomplete.
					if (gridFields.get(column.m_colName) != null) //already added to table (we need to check if continuations are in same grid as before)
					{
						Column currentAddedCol = (Column)gridFields.get(column.m_colName);
						if (column.m_numContinuations > currentAddedCol.m_numContinuations)
						{
							if (allFieldPresentForCol(column, tuple))
							{
								//replace the column
								gridFields.remove(currentAddedCol);
								gridFields.put(column.m_colName, column);
							}
						}
						else
						{
							if (!allFieldPresentForCol(currentAddedCol, tuple))
							{
								//replace the column
								gridFields.remove(currentAddedCol);
								gridFields.put(column.m_colName, column);
							}
						}
					}
					else
						gridFields.put(column.m_colName, column);
				}
				
				boolean movedToGrid = wasMovedToGrid(column);
				if (column.isVisible() || movedToGrid)
				{
					boolean visible = true;
					// When the server did not customize the order, a column counts as visible only
					// if tuple 1 has a field of that name marked visible.
					if (session != null && !session.orderCustomized() && tuple != null)
					{
						visible = false;
						Session.Field field = tuple.getFieldByName(column.m_colName);
						visible = field != null ? field.isVisible() : false;
					}

					// A moved field is written only if it is the column kept in gridFields for its
					// name.
					if (visible && (!movedToGrid || gridFields.containsValue(column)))
						layoutString += column.m_index + ",";
				}
			}
		}

		// construct the column width string
		String widthStr = "";
		// Widths are written only when session data exists: one entry per column with a leading
		// comma and "-1" where the field has no width, e.g. ",120,-1,80" for three columns.
		if(session != null)
		{
			int size1 = columns.size();
			for (int col = 0; col < size1; col++)
			{
				Column column = (Column) columns.elementAt(col);
				Session.Field field = tuple != null ? tuple.getFieldByName(column.m_colName) : null;
				if (field != null && field.hasWidth())
					widthStr = widthStr + "," + field.getWidth();
				else
					widthStr = widthStr + ",-1";
			}
			// if the order is customized by the server, compose the order
			// string from the field order of the server response

			if(session.orderCustomized() && tuple != null && !((Backend) m_form.getBackend()).supportsCUFIGuid()) 
			{
				// A server-customized order replaces the order built above when the backend lacks
				// CUFI GUID support: tuple fields are walked in sequence and mapped to columns by
				// name.
				layoutString = "";
				int tupleFieldCount = tuple.getFieldCount();
				for (int i = 0; i < tupleFieldCount; i++)
				{
					Session.Field field = tuple.getField(i);
					String fieldName = field.getName();
					Column column = (Column)gridFields.get(fieldName);
					// Only real columns start an entry; their continuations are taken as the next
					// columns in the grid vector and added only if visible in the tuple.
					if (column != null && column.m_real)
					{
						layoutString += column.m_index + ",";
						//take care of continuations
						for (int j=0; j< column.m_numContinuations; j++)
						{
							Column subcol = (Column)columns.elementAt(columns.indexOf(column) + j +1);
							Session.Field subfield = tuple.getFieldByName(subcol.m_colName);
							boolean visible = (subfield != null) ? subfield.isVisible() : false;
							if (visible)
								layoutString += (column.m_index + j + 1) + ",";
						}
					}
				}
			}
			
			// Recorded on the grid so that saveCustomizationsToERPServer knows whether to write
			// COLUMN order entries.
			m_grid.setColumnOrderCustomized(session.orderCustomized());
		}

		int sessionFrozenTuples = session != null ? session.getNoFrozenTuples() : 0;
		int gridFrozenColumns = m_grid.getNoOfFrozenColumns();
		
		// The larger of the session and grid frozen counts wins, e.g. session 2 and grid 1 give 2.
		int value =  gridFrozenColumns < sessionFrozenTuples ? sessionFrozenTuples : gridFrozenColumns;

		layoutString += "$"  + value + "$";

		// add || + column width string

		layoutString = layoutString.substring(0, layoutString.length()) + "||" + widthStr;

		return layoutString;
	}

	private boolean allFieldPresentForCol(Column column, Session.Tuple tuple)
	{
		// Continuations are taken as the columns at grid positions m_index + 1 through m_index +
		// m_numContinuations. Returns false at the first one missing from the tuple, and true when
		// there are none.
		Vector columns = m_grid.getColumns();
		for (int j=1; j <= column.m_numContinuations; j++)
		{
			Column subColumn = (Column)columns.elementAt(column.m_index + j);
			Session.Field field = tuple.getFieldByName(subColumn.m_colName);
			if (field == null)
				return false;
		}
		return true;
	}

	/**
	 * Sometimes a leading [ and trailing ] are added to the column order, get
	 * rid of them if present
	 * 
	 */
	private Vector<String> sanitizeColumnOrder(Vector<String> a_columnOrder)
	{
		// Each element loses one leading "[", then one leading space, then one trailing "]", e.g.
		// "[2" becomes "2" and "1]" becomes "1". The vector is changed in place and returned.
		for (int i=0;i<a_columnOrder.size();i++)
		{
			String element = a_columnOrder.elementAt(i).toString(); 
			if (element.startsWith("[")) { element = element.substring(1); }
			if (element.startsWith(" ")) { element = element.substring(1); }
			if (element.endsWith("]")) { element = element.substring(0,element.length()-1); }
	
			a_columnOrder.setElementAt(element, i);
		}
		
		return a_columnOrder;
	}
	
	/**
	 * Strip double commas
	 * 
	 * @param a_string to cleanup
	 * @return cleaned string
	 */
	private String trimCommas(String a_string)
	{
		// Each pass drops one comma of the first ",," pair: "1,,,2" becomes "1,,2", then "1,2". A
		// single leading or trailing comma stays.
		int index = a_string.indexOf(",,");
		while (index > -1)
		{
			a_string = a_string.substring(0, index) + a_string.substring(index + 1);
			index = a_string.indexOf(",,");
		}

		return a_string;
	}

	/**
	 * Create a vector from the comma separated string in a_string
	 * 
	 * @param a_string the string to create a vector from
	 * @return vector created from list
	 */
	private Vector<String> createVectorFromString(String a_string)
	{
		Vector<String> result = new Vector<String>();
		// Empty items are dropped and a non-empty remainder is added, e.g. ",120,-1," gives
		// "120","-1". An empty input gives an empty vector.
		int index = a_string.indexOf(",");
		while (index > -1)
		{
			String item = a_string.substring(0, index);
			if (item != null && !(item.equals("")))
				result.addElement(item);
			a_string = a_string.substring(index + 1);
			index = a_string.indexOf(",");
		}
		if (a_string.length() > 0)
		{
			result.addElement(a_string);
		}
		return result;
	}

	private void saveCustomizationsToERPServer(Vector originalColumns, Vector columns, Vector sortedColumns,
			int noFrozenColumns, boolean a_onClose)
	{
		String colName;
		StringBuffer xml = new StringBuffer();

		// Builds SESSION > COLUMNS (group and frozen count) plus FIELDS (visibility, moves and
		// widths).
		xml.append("<SESSION><COLUMNS GROUP='");
		xml.append(getFormGroup());
		xml.append("' FREEZED='");
		xml.append(String.valueOf(noFrozenColumns));
		xml.append("'>");

		// Order entries are written only when the grid's order was customized. ORDER is 1-based,
		// so m_order 0 is written as 1. Visible columns are also marked CUFI visible.
		if (m_grid.isColumnOrderCustomized())
		{
			for (int i = 0, size = columns.size(); i < size; i++)
			{
				Column column = (Column) columns.elementAt(i);
				if (column.isVisible())
				{
					column.setCufiVisible(true);
					colName = saveFieldCustomization(column, true);
					if (colName != null)
					{
						xml.append("<COLUMN NAME='");
						xml.append(colName);
						xml.append("' GROUP='");
						xml.append(getFormGroup());
						xml.append("' VISIBLE='TRUE' ORDER='");
						xml.append(column.m_order + 1 + "'/>");
					}
				}
			}
		}
		xml.append("</COLUMNS>");
		xml.append("<FIELDS>");
		Column column;
		for (int i = 0, size = columns.size(); i < size; i++)
		{
			column = (Column) columns.elementAt(i);
			// Only dirty, not forever hidden columns are written. Their dirty state is cleared
			// first, so a later save does not repeat them.
			if (!column.isForeverHidden() && column.hasDirtyState())
			{
				column.setDirtyState(0, false);
				// Initially hidden CDF columns become MOVE entries with GROUP -1. They are written
				// as not visible when hidden, or when sortedColumns is missing or too short for
				// their order. Otherwise MOVETAB takes the group of a column from the end of
				// sortedColumns, or from originalColumns when that column is a CDF.
				if (column.isCDF() && column.isInitialHidden())
				{
					colName = saveFieldCustomization(column, false);
					if (colName != null)
					{
						xml.append("<MOVE NAME='");
						xml.append(colName);
						xml.append("' GROUP='");
						xml.append("-1");
						{
							if (!column.isVisible() || (sortedColumns == null) || sortedColumns.size() <= column.m_order)
							{
								xml.append("' VISIBLE='FALSE'/>" );
							}
							else
							{
								long groupId = 0;
								int j=sortedColumns.size()-1;
								Column lastColumn = (Column)sortedColumns.elementAt(j);
								while ((lastColumn == null || lastColumn.isInitialHidden()) && (j > 0))
									lastColumn = (Column)sortedColumns.elementAt(j--);
								if (lastColumn.isCDF())
								{
									j=originalColumns.size()-1;
									lastColumn = (Column)originalColumns.elementAt(j);
									while ((lastColumn == null || lastColumn.isCDF()))
										lastColumn =(Column)originalColumns.elementAt(j--);
								}
								groupId = lastColumn.getGroupId();
								String prevColName = "";
								{
									xml.append("' MOVETAB='");
									xml.append(groupId);
									xml.append("' MOVEAFTER='");
									xml.append(prevColName);
									xml.append("' VISIBLE='TRUE'/>" );
								}
							}
						}
					}
				}
				else
				{
					// Other columns become FIELD entries with their own group; names containing
					// "time" are kept only for real columns.
					colName = saveFieldCustomization(column, column.m_real);
					if (colName != null)
					{
						xml.append("<FIELD NAME='");
						xml.append(colName);
						xml.append("' GROUP='");
						xml.append(column.getGroupId());
						if (column.isVisible())
						{
							xml.append("' VISIBLE='TRUE'/>");
						}
						else
						{
							xml.append("' VISIBLE='FALSE'/>");
						}
					}
				}
			}
		}

		// Width entries are written when the size differs from the original column at the same
		// position or is marked customized. originalColumns must be at least as long as columns.
		for (int i=0, size = columns.size(); i < size; i++)
		{
			Column origColumn = (Column)originalColumns.elementAt(i);
			column = (Column)columns.elementAt(i);
			if ((column.m_size != origColumn.m_size) || column.m_sizeCustomized)
			{
				xml.append("<WIDTH NAME='");
				xml.append(column.m_colName);
				xml.append("' GROUP='");
				xml.append(getFormGroup());
				xml.append("' WIDTH='");
				if (column.m_useColumnSize)
				{
					// Same encoding applyCustomization decodes: 25 px with size 80 is written as
					// 25080.
					xml.append(column.m_sizeInpx * 1000+column.m_size);
				}
				else
				{
					xml.append(column.m_size);
				}
				xml.append("'/>");
			}
		}
		xml.append("</FIELDS></SESSION>");

		// When the backend supports it, the XML goes through the session handler as
		// FormPersonalize, except on close, which uses the CustomizeServlet save request.
		if (((Backend)m_form.getBackend()).supportsSaveHideField() && !a_onClose)
		{
			FormPersonalize persevent = new FormPersonalize(m_form.m_four4GLSessionHandler.getPID());
			persevent.setPersonalizeXml(xml.toString());
			m_form.m_four4GLSessionHandler.handleRequest(persevent);
		}
		else
		{
			Request req = m_form.getFramework().getCommLib().createRequest("CustomizeServlet", "erp");

			req.setArg("method", "save");
			req.setArg("sessionCode", m_sessionCode);
			req.setArg("sessionMode", getCustomizationsSessionMode());
			req.setArg("sessionIndex", "satellite".equals(m_sessionMode)?"1":m_sessionIndex);
			req.setArg("sessionCustomization", xml.toString());
			req.send(null);
		}
	}

	/**
	 * Return mode for storing session customizations. When the backend does
	 * not support satellite customizations, satellite customizations are
	 * stored in the OVERVIEW mode.
	 * 
	 * @return mode to store session customizations
	 */
	private String getCustomizationsSessionMode()
	{
		String mode = m_sessionMode;
		// The match on "satellite" is exact; other modes pass through unchanged.
		if (!((Backend)m_form.getBackend()).supportsCUFISatellite() && "satellite".equals(mode))
			mode = "OVERVIEW";
		return mode;
	}
	
	/**
	 * Removed all session customization of the current grid from the erpserver.
	 */
	public void removeCustomizationsFromERPServer(Vector originalColumns)
	{
		String colName;
		StringBuffer xml = new StringBuffer();
		xml.append("<SESSION>");
		xml.append("<COLUMNS GROUP='");
		xml.append(getFormGroup());
		// The frozen count is reset to 0.
		xml.append("' FREEZED='0'/>");

		// Field entries, which carry no VISIBLE attribute, are sent only when the backend does not
		// own the personalization dialog; one is written for each accepted original column.
		if (!m_form.isPersonalizationDialogByBackend())
		{
			Column column;
			xml.append("<FIELDS>");
			for (int i = 0, size = originalColumns.size(); i < size; i++)
			{
				column = (Column) originalColumns.elementAt(i);
				colName = saveFieldCustomization(column, column.m_real);
				if (colName != null)
				{
					xml.append("<FIELD NAME='");
					xml.append(colName);
					xml.append("' GROUP='");
					xml.append(column.getGroupId());
					xml.append("'/>");
				}
			}

			// An empty MOVE element is sent only when the backend supports CDF moves.
			if (((Backend) m_form.getBackend()).supportsCDFMove())
				xml.append("<MOVE/>");
				
			xml.append("</FIELDS>");
		}
		xml.append("<WIDTHS></WIDTHS>");
		xml.append("</SESSION>");
		Request req;
		req = m_form.getFramework().getCommLib().createRequest("CustomizeServlet", "erp");

		req.setArg("method", "remove");
		req.setArg("sessionCode", m_sessionCode);
		req.setArg("sessionMode", getCustomizationsSessionMode());
		req.setArg("sessionIndex", "satellite".equals(m_sessionMode)? "1" : m_sessionIndex);
		req.setArg("sessionCustomization", xml.toString());
		req.send(null);
	}
	
	public long getVersion()
	{
		// Version 2 only for XML forms whose backend supports personalization.
		if(m_isXmlForm && m_form.isBackendSupportsPersonalization())
			return 2;
		
		return 1;
	}

	private String saveFieldCustomization(Column a_column, boolean a_acceptTime)
	{
		String name = a_column.m_colName;

		//only child tables
		int index1 = name.lastIndexOf(".");
		// Names with "time" after their last dot are rejected unless a_acceptTime; with no dot the
		// whole name is searched.
		if (name.indexOf("time",index1) != -1 && !a_acceptTime)
			return null;
		String prefix = ".segment.";
		int startIndex = name.lastIndexOf(prefix);
		// Names without ".segment." are returned unchanged.
		if (startIndex == -1)
			return name;
		int idStart = startIndex + prefix.length();
			
		int dashIndex = name.indexOf('-', idStart);
		int endIndex = dashIndex != -1 ? dashIndex : name.length();
		
		// Segment names are rejected when the column's m_name is empty.
		if(a_column.m_name.isEmpty())
			return null;
		
		// The ".segment." part up to the next dash is removed: "a.segment.3-b" becomes "a-b" and
		// "a.segment.3" becomes "a".
		return name.substring(0, startIndex) + name.substring(endIndex);
	}
	
	private void saveLayoutToWUC(String a_layoutString)
	{
		CommLib commLib = m_form.getFramework().getCommLib();
		// Written under the key getCustomizationString reads.
		commLib.setKeyValue("erp", "BaanERP", m_sessionCode, "XGrid" + getFormGroup() + "_" + m_sessionIndex,
				a_layoutString);
	}

	/**
	 * Compose column order, column widths and freeze state as layout
	 * 
	 * @param columns all columns
	 * @param noFrozenColumns current number of freezed columns
	 * @return the layout string containing column order and freeze state
	 */
	private String composeLayoutString(Vector columns, int noFrozenColumns)
	{
		ArrayableVector orderedColumns = m_grid.getColumnsInCurrentOrder();
		StringBuffer buffer = new StringBuffer();
		// Null entries in the current order are skipped.
		for (int i = 0, size = orderedColumns.getSize(); i < size; i++)
		{
			Integer index = (Integer) orderedColumns.getElementAt(i);
			if (index != null)
			{
				buffer.append(orderedColumns.getElementAt(i) + ",");
			}
		}
		// Produces "order,|,widths,$n$", e.g. indices 2,0,1, sizes 120,80,60 and 1 frozen give
		// "2,0,1,|,120,80,60,$1$". The "$1$" after the widths is not read as a width when there
		// are exactly as many widths as columns.
		buffer.append("|,");
		for (int i = 0, size = columns.size(); i < size; i++)
		{
			Column column = (Column) columns.elementAt(i);
			buffer.append(column.m_size);
			buffer.append(",");
		}
		buffer.append("$");
		buffer.append(String.valueOf(noFrozenColumns));
		buffer.append("$");

		// cut off a trailing ,
		String newLayoutString = buffer.toString();
		if (newLayoutString.charAt(newLayoutString.length() - 1) == ',')
		{
			newLayoutString = newLayoutString.substring(0, newLayoutString.length() - 1);
		}
		
		return newLayoutString;
	}

	/**
	 * Checks the columns for fields made visible in the grid.
	 * 
	 * @param columns columns to check
	 * @return always false
	 */
	private boolean isFieldMadeVisible(Vector columns)
	{
		Column column;
		boolean result = false;

		int size = columns.size();
		for (int i = 0; i < size; i++)
		{
			column = (Column) columns.elementAt(i);
			if (column.isVisible())
			{
			}
		}
		return result;
	}

	public void cdfStateChanged(Column column, boolean madeVisible)
	{
		// A null column rebuilds every other grid of the data source.
		if (column == null)
		{
			Enumeration e = m_form.getDataSource().getGrids().elements();
			while (e.hasMoreElements())
			{
				Object f = e.nextElement();
				if (f instanceof XGrid && f != m_grid)
					((XGrid) f).rebuildGrid();
			}
		}
		else if (m_form.getDataSource().getGrids().size() > 1)
		{
			// A specific column is reported to the other grids only when the data source has more
			// than one grid; this grid is always skipped.
			Enumeration e = m_form.getDataSource().getGrids().elements();
			while (e.hasMoreElements())
			{
				Object f = e.nextElement();
				if (f instanceof XGrid && f != m_grid)
					((XGrid) f).cdfChangedInAnotherGrid(column, madeVisible);
			}
		}
	}
}
