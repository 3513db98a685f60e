/*
 * Generates the source text of a client form class from a DHTMLForm and writes it, indented, to a
 * PrintWriter the caller supplies. printForm first assigns identifiers: w plus a number for
 * widgets and tabs, c plus a number for grid columns, d plus a number for data sources. It then
 * prints the class head, the constructor with data sources, commands, title, button bar, menus and
 * widgets, and closes the class. Widgets go through the visitor methods: containers lay out their
 * children, and leaf widgets print the lines from the WidgetProperties registered for their class.
 * The inner MenuWriter walks the command trees and shares the tab context fields.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

import com.calravio.webtop.server.SmartLinkProperties;
import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.DataType;
import com.calravio.webtop.server.fom.Edit;
import com.calravio.webtop.server.fom.FieldAlignment;
import com.calravio.webtop.server.fom.Group;
import com.calravio.webtop.server.fom.ISetType;
import com.calravio.webtop.server.fom.Label;
import com.calravio.webtop.server.fom.Value;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.CommaSeparatedList;
import com.calravio.webtop.server.util.Rectangle;
import com.calravio.webtop.server.util.VectorUtil;
import com.calravio.webtop.util.StringUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * One instance carries all of its state between calls. The identifier tables, the grid column
 * counter, the backend groups and the tab context fill up while a form prints. printForm resets
 * only the line-start and indentation state, so grid column names keep counting from where an
 * earlier form stopped.
 */
public class DHTMLFormWriter implements IDHTMLWidgetVisitor  {
	/**
	 * Used for a single fatal log entry, written when a group member has no widget derived from
	 * it.
	 */
	private static Category log = Category.getInstance(DHTMLFormWriter.class);

	private static final String CONTAINER_WIDGET_NAME	 ="c0";	
	/**
	 * Local command variables in the generated code are named CMD_ plus the identifier form of the
	 * action id. Standard commands live in the generated erpCommands object, so they are
	 * referenced through STANDARD_COMMAND_PREFIX instead.
	 */
	private static final String COMMAND_PREFIX			 = "CMD_";		
	private static final String STANDARD_COMMAND_CONTAINER		= "erpCommands";
	private static final String STANDARD_COMMAND_PREFIX		= STANDARD_COMMAND_CONTAINER+"."+COMMAND_PREFIX;
	/**
	 * Passed as the row argument of the edit, date, time, list box, check box and radio group
	 * constructor scripts.
	 */
	private static final String DEFAULT_ROWPARAMETER           = "0";
				
	/**
	 * Maps each widget inside a grid to the variable name of its generated XGrid.Column.
	 * createWidgetIdentifiers fills it; the grid script reads it, and so does addControlToMap for
	 * fields that have no w identifier.
	 */
	private Hashtable m_columnWidgets = new Hashtable();
	/**
	 * Cache from a model control or group to the Vector of widgets derived from it, created on the
	 * first lookup in getWidgetDerivedFrom. A control with no derived widget is cached as an empty
	 * Vector.
	 */
	private Map m_widgetsDerivedFrom;
	/**
	 * Next grid column number. It starts at 1, so the names c1, c2 and so on never equal c0, the
	 * top-level container variable that printConstructor declares.
	 */
	private int m_colomnVarCntr = 1;
	/**
	 * Keyed by exact runtime Class. getWidgetPropertiesFor therefore finds a strategy only for the
	 * classes registered in the constructor, not for their subclasses.
	 */
	private Hashtable m_widgetProperties = new Hashtable();
	/**
	 * Inner class instance. It reads m_form, m_currentTabId, m_currentTabPageId and
	 * m_tabGroupIDToIndex of this writer and prints through the writer's print methods.
	 */
	private final MenuWriter m_menuWriter=new MenuWriter();
	/**
	 * Non-null from setPrintWriter until finishPrinting. Every print method requires it, and
	 * isActive reports on it.
	 */
	private PrintWriter m_printWriter;
	private DHTMLForm m_form;
	/**
	 * One table holds widget, tab and data source identifiers. Widgets and tabs get w plus a
	 * running number, data sources get d plus theirs, and getWidgetIdentifier returns null for an
	 * object that was never registered.
	 */
	private final Hashtable m_idTable				= new Hashtable();	
	/**
	 * Indentation is written lazily, by printIndentation, when the next text starts a line.
	 * m_atBeginningOfLine tells whether it is still due, and startIndent and endIndent may only
	 * run while it is true.
	 */
	private int m_currentIndentLevel				= 0;		
	private boolean m_atBeginningOfLine				= true;		
	/**
	 * When true, printIndentation puts // in front of every new line.
	 */
	private boolean m_javaScriptCommentMode			= false;	
	/**
	 * When false, the three spaces per level are left out, but the level is still counted.
	 */
	private boolean m_useIndentation				= true;	
	/**
	 * Maps a backend group id to its BackendGroup. addBackendGroup creates the map lazily, and
	 * hasBackendGroups treats a null map and an empty one alike.
	 */
	private Map m_backendGroups;
	/**
	 * Root groups of every tab page on the form, collected by createTabGroupList. The list must
	 * exist before any BackendGroup is built, because the BackendGroup constructor searches it.
	 */
	private Vector m_tabGroupList = null;
	/**
	 * Cache for getTabGroupIds, keyed by tab root group.
	 */
	private Hashtable m_tabGroupIds = null;
	/**
	 * Maps a tab container identifier to its tab index as a string. visitTabs fills it, and
	 * MenuWriter uses it to prefix menu names, for example with 2: for the tab whose index is 2.
	 */
	private Map m_tabGroupIDToIndex = new HashMap();
	/**
	 * Identifier of the tab container whose menus are being printed. visitTabs sets it around
	 * printTabMenus, and it is null otherwise.
	 */
	private String m_currentTabId= null;
	/**
	 * Variable name of the current XTab.TabPage. MenuWriter adds tab commands and fake submenu
	 * commands to it.
	 */
	private String m_currentTabPageId =null;
	/**
	 * Identifiers of the character groups flagged as grid content and grid label, captured by
	 * visitGroup. An MGrid script reads them, so those groups must be visited before the grid's
	 * script prints; otherwise empty strings are passed.
	 */
	private String m_gridcontentid="";
	private String m_gridlabelid="";

	/**
	 * Widget classes resolved lazily by the constructor and shared by all instances; they are the
	 * keys of m_widgetProperties.
	 */
	static Class buttonClass;
	static Class dashboardButtonClass;
	static Class labelClass;
	static Class groupClass;
	static Class characterGroupClass;
	static Class characterGroupBoxClass;
	static Class tabsClass;
	static Class gridClass;
	static Class editFieldClass;
	static Class textAreaClass;
	static Class dateFieldClass;
	static Class timeFieldClass;
	static Class listBoxClass;
	static Class listBoxForStringClass;
	static Class checkBoxClass;
	static Class radioGroupClass;
	static Class radioButtonClass;
	static Class pictureClass;
	static Class lineWidgetClass;

/**
 * Strategy for one widget class. getConstructionScript returns the lines that declare and build
 * the widget, and getConstructionScriptForGridColumn returns the lines that configure an already
 * declared grid column variable. The defaults return no lines.
 */
private static abstract class WidgetProperties
	{
		public String[] getConstructionScript(DHTMLWidget a_widget, DHTMLFormWriter a_writer)
		{
		    return new String[0];
		}

		public String[] getConstructionScriptForGridColumn(DHTMLWidget a_widget, DHTMLFormWriter a_writer, String a_columnVarName)
		{
			return new String[0];
		}

		
	}

	/**
	 * A model group as it will appear as an XVirtualGroup variable on the client. groupId is the
	 * model id, widgetId is the variable name (g plus the id), and members holds the widget and
	 * group variables that createGroupMap gathers. It is an inner class because its constructor
	 * reads the writer's tab group list.
	 */
	private class BackendGroup
	{
		public String groupId;
		public String widgetId;
		public boolean isVirtual;
		public DHTMLGroup groupWidget = null;
		Collection members = new Vector();

		/**
		 * constructor
		 * @param a_groupId
		 * @param a_widgetId
		 * @param a_group
		 */
		public BackendGroup(String a_groupId, String a_widgetId, DHTMLGroup a_group)
		{
			this.groupId = a_groupId;
			this.widgetId = a_widgetId;
			this.groupWidget = a_group;
			// A tab root group is marked virtual, and lists its own variable as a member, when its
			// group ids also belong to groups that have members outside every tab. Otherwise the
			// group is virtual when it has no widget on the form. Both call sites in this class
			// pass null for that widget.
			if (hasTabGroups() && isTabGroup(a_groupId) && 
				hasWidgetsOutsideTab(a_groupId))
			{
				this.members.add(this.widgetId);
				this.isVirtual=true;
			}	
			else
				this.isVirtual=(groupWidget == null) ? true : false; // if the group is not on the form, we have to make it a virtual group
		}
		
		/**
		 * overwrite the toString
		 */
		public String toString()
		{
			// Debug form, for example 12(g12)[true] for group 12.
			return this.groupId + "(" +this.widgetId+")" +"[" +String.valueOf(this.isVirtual )+ "]";
		}

	}

		
    
/**
 * Registers one WidgetProperties per widget class. Each put resolves the class the first time any
 * instance is built and reuses the static field afterwards. The anonymous classes are inner
 * classes of this writer, so they call its helpers, such as getGroupId and getSmartLinks,
 * directly.
 */
public DHTMLFormWriter()
{
    m_columnWidgets = new Hashtable();    
    m_widgetProperties.put(buttonClass == null ?
        buttonClass = classForName("com.calravio.webtop.server.fom.compiler.dhtml.DHTMLButton") :
        buttonClass, new WidgetProperties()
    {
        // Emits an XButton with the command variable, the first data source d0, and the bind
        // object in quotes (an empty string when the button has none).
        public String[] getConstructionScript(DHTMLWidget a_widget, DHTMLFormWriter a_writer)
        {
            DHTMLButton widget = (DHTMLButton)a_widget;
            String identifier = a_writer.getWidgetIdentifier(widget);
            CommaSeparatedList args = new CommaSeparatedList();
            
            args.append(getCommandIdentifier(widget));
            args.append("d0");
            args.appendInDoubleQuotes(widget.hasBindObject() ? widget.getBindObject() : "");

            return new String[]
            {
                "XButton " + identifier + " = WF.createXButton" + args.getInBrackets() + ";"
            };
        }

        public String[] getConstructionScriptForGridColumn(DHTMLWidget a_widget, DHTMLFormWriter a_writer, String a_columnVarName)
        {
            // Buttons never become grid columns, so reaching this is treated as a contract
            // violation.
            Contract.unreachable("XButton has no construction script for grid column");
            return new String[0];
        }
    });

    m_widgetProperties.put(dashboardButtonClass == null ?
        dashboardButtonClass = classForName("com.calravio.webtop.server.fom.compiler.dhtml.DHTMLDashboardButton") :
        dashboardButtonClass, new WidgetProperties()
    {
        // With a data source, the column's set type supplies the true and false values and their
        // descriptions, and the command identifier moves to the end of the list. Without one, only
        // the command, d0 and the column name are written, in that order.
        public String[] getConstructionScript(DHTMLWidget a_widget, DHTMLFormWriter a_writer)
        {
            DHTMLDashboardButton widget = (DHTMLDashboardButton)a_widget;
            String identifier = a_writer.getWidgetIdentifier(widget);
            String dataSourceColumnName = widget.getDataSourceColumnName();
            CommaSeparatedList args = new CommaSeparatedList();
            if (widget.hasDataSource())
            {
                DHTMLDataSource.Column column = widget.getDataSource().getColumn(dataSourceColumnName);
                DataType dataType = column.getType();
                // The message is built only when contracts are on and the type is not a set type;
                // the casts below need ISetType in any case.
                Contract.require(!Contract.isOff() && !(dataType instanceof ISetType) ? "DataType should implement ISetType" : null);
                Value chkValue = ((ISetType)dataType).getValueOfType("truevalue");
                Value unChkValue = ((ISetType)dataType).getValueOfType("falsevalue");
                args.appendInDoubleQuotes(chkValue.getValue());
                args.appendInDoubleQuotes(unChkValue.getValue());
                args.appendInDoubleQuotes(chkValue.getDescription());
                args.appendInDoubleQuotes(unChkValue.getDescription());
                args.append("d0");
                args.appendInDoubleQuotes(dataSourceColumnName);
                args.append(widget.isDependentOnParent());
                args.append(getCommandIdentifier(widget));
            } else
            {
                args.append(getCommandIdentifier(widget));
                args.append("d0");                
                args.appendInDoubleQuotes(dataSourceColumnName);
            }
            return new String[]
            {
                "XDashBoardButton " + identifier + " = WF.createXDashBoardButton" + args.getInBrackets() + ";"
            };
        }

        public String[] getConstructionScriptForGridColumn(DHTMLWidget a_widget, DHTMLFormWriter a_writer, String a_columnVarName)
        {
            Contract.unreachable("XDashBoardButton has no construction script for grid column");
            return new String[0];
        }
    });
	m_widgetProperties.put(labelClass == null ?
	    labelClass = classForName("com.calravio.webtop.server.fom.compiler.dhtml.DHTMLLabel") :
	    labelClass, new WidgetProperties()
	  {

	    // Writes the label text, the data source, the parent dependency flag, an optional
	    // parameter, the group variable and an optional alignment. The argument count therefore
	    // depends on which optional parts are present.
	    public String[] getConstructionScript(DHTMLWidget a_widget , DHTMLFormWriter a_writer)
        {
	        DHTMLLabel widget = (DHTMLLabel)a_widget;
            String identifier = a_writer.getWidgetIdentifier(widget);

            // Fallback identifier for a form without data sources. With data sources the first one
            // is used, and createDataSourceIdentifiers names that one d0 as well.
            String dataSourceIdentifier = "d0";

            // use the first dataSource of the form
            Iterator dataSources = m_form.getDataSources().iterator();
 
            if (dataSources.hasNext())
            {
                DHTMLDataSource dataSource = (DHTMLDataSource)dataSources.next();
                dataSourceIdentifier = getDataSourceIdentifier(dataSource);
            }

            String parameter = widget.getDataSourceId();

			CommaSeparatedList args = new CommaSeparatedList();

			// Text with a line break somewhere after its first character becomes HTML; a newline
			// at position 0 or a leading <br> does not trigger this. For example, Name\nFirst
			// becomes <html>Name<br>First</html>.
			if (widget != null && widget.getText() != null && 
				(widget.getText().indexOf("<br>") > 0 || widget.getText().indexOf("\n") > 0))
			{
				String label = widget.getText();

				if (widget.getText().indexOf("\n") > 0)
					label = StringUtil.replace(label, "\n","<br>");

				label = "<html>" + label + "</html>";
				
        	    args.appendInDoubleQuotes(label);
			}
			else
        	    args.appendInDoubleQuotes(widget.getText());

        
			args.append(dataSourceIdentifier);
        	args.append(widget.isDependentOnParent());

			// Omitted when null or empty, which moves the group id one position to the left.
			if (parameter != null && !parameter.equals(""))
				args.appendInDoubleQuotes(parameter);

			args.append(getGroupId(widget));

			FieldAlignment fieldAlignment = widget.getFieldAlignment();
			
	        // NONE and LEFT add no argument; any other alignment is passed as its toString text.
	        if (fieldAlignment != null && !fieldAlignment.equals(FieldAlignment.NONE) && 
            	!fieldAlignment.equals(FieldAlignment.LEFT))
			{

        		args.appendInDoubleQuotes(fieldAlignment.toString());
			}

			String validateString = "XLabel "+identifier + " = WF.createXLabel";
			
            String dashboardString = validateString + args.getInBrackets() + ";";

            return  new String[] {dashboardString};
        }
		/**
		 * an XLabel can never occur in a grid
		 */	  
		public String[] getConstructionScriptForGridColumn(DHTMLWidget  a_widget, DHTMLFormWriter a_writer, String a_columnVarName)
		{
			Contract.unreachable("XLabel has no construction script for grid column");
			return new String[0];
			
		}
    });


	m_widgetProperties.put(groupClass == null ?
			groupClass = classForName("com.calravio.webtop.server.fom.compiler.dhtml.DHTMLGroup") :
			groupClass, new WidgetProperties()
	  {
		// Groups are printed by visitGroup and visitCharacterGroup, and neither asks for a group's
		// construction script.
		public String[] getConstructionScript(DHTMLWidget a_widget, DHTMLFormWriter a_writer)
		{
			// group is used just as a container at the moment.
			Contract.unreachable("Group has no construction script");
			return null;
		}
		public String[] getConstructionScriptForGridColumn(DHTMLWidget a_widget, DHTMLFormWriter a_writer, String a_columnVarName)
		{	
			Contract.unreachable("Group has no construction script for grid column");
			return new String[0];
		}
	  });
	  
	  m_widgetProperties.put(characterGroupClass == null ?
			characterGroupClass = classForName("com.calravio.webtop.server.fom.compiler.dhtml.DHTMLCharacterGroup") :
			characterGroupClass, new WidgetProperties()
	  {
		  public String[] getConstructionScript(DHTMLWidget a_widget, DHTMLFormWriter a_writer)
		  {
			  Contract.unreachable("XCharacterGroup has no construction script");
			  return null;
		  }
		  public String[] getConstructionScriptForGridColumn(DHTMLWidget a_widget, DHTMLFormWriter a_writer, String a_columnVarName)
		  {
			  Contract.unreachable("XCharacterGroup has no construction script for grid column");
			  return new String[0];
		  }
	  });
	  m_widgetProperties.put(characterGroupBoxClass == null ?
			characterGroupBoxClass = classForName("com.calravio.webtop.server.fom.compiler.dhtml.DHTMLCharacterGroupBox") :
			characterGroupBoxClass, new WidgetProperties()
	  {
		// A group box becomes an XCharacterGroup whose third argument is true, while
		// visitCharacterGroup writes false for an ordinary character group. Rows come before
		// columns, and the label is null when the box has none.
		public String[] getConstructionScript(DHTMLWidget a_widget, DHTMLFormWriter a_writer)
		{
			DHTMLCharacterGroupBox widget = (DHTMLCharacterGroupBox)a_widget;

			int nrCol = widget.getPosition().getColSpan();
			int nrRow = widget.getPosition().getRowSpan();
			String	label = null;
			
			if (widget.hasLabel())
				label  = widget.getLabel();

			CommaSeparatedList args = new CommaSeparatedList();
			args.append(nrRow);
			args.append(nrCol);
			args.append("true");
			args.appendInDoubleQuotes(label);
			String identifier = a_writer.getWidgetIdentifier(widget);
			String creationClause = "XCharacterGroup "+identifier + " = WF.createXCharacterGroup";

			return new String[]
			{
				creationClause + args.getInBrackets() + ";"
			};
		}

		public String[] getConstructionScriptForGridColumn(DHTMLWidget a_widget, DHTMLFormWriter a_writer, String a_columnVarName)
		{	
			Contract.unreachable("group box has no construction script for grid column");
			return new String[0];
		}
	  });

      m_widgetProperties.put(tabsClass == null ?
        tabsClass = classForName("com.calravio.webtop.server.fom.compiler.dhtml.DHTMLTabs") :
        tabsClass, new WidgetProperties()
      {

          // Tab panes are written by visitTabs and never through this strategy.
          public String[] getConstructionScript(DHTMLWidget a_widget, DHTMLFormWriter a_writer)
          {
              Contract.unreachable("Tab pane has no construction script");
              return null;
          }

          public String[] getConstructionScriptForGridColumn(DHTMLWidget a_widget, DHTMLFormWriter a_writer, String a_columnVarName)
          {
              Contract.unreachable("Tab pane has no construction script for grid column");
              return new String[0];
          }

      });

      m_widgetProperties.put(gridClass == null ? 
        gridClass = classForName("com.calravio.webtop.server.fom.compiler.dhtml.DHTMLGrid") : 
        gridClass, new WidgetProperties()
      {
    
        // Returns, in this order: the grid declaration, its customization provider, one extra
        // column for an MGrid, and then for each child either a header field, or an XGrid.Column
        // followed by the child's own column setup lines.
        public String[] getConstructionScript(DHTMLWidget a_widget, DHTMLFormWriter a_writer)
        {
			CommaSeparatedList args = new CommaSeparatedList();
			DHTMLGrid widget = (DHTMLGrid)a_widget;
			String identifier = a_writer.getWidgetIdentifier(widget);            
			Vector constructionScripts = new Vector();
            String gridType = widget.getType();
             
            String dataSourceIdentifier = a_writer.getDataSourceIdentifier(widget.getDataSource());

            // calculate the tabIndex that belongs to the grid
            int tabIndex = -1;

            // -1 remains when the container is not a DHTMLGroup. A group on a tab gives that tab's
            // index, and any other group gives 1.
            IDHTMLContainer gridContainer = widget.getContainer();
            if (gridContainer instanceof DHTMLGroup)
            {
                DHTMLTabs.Tab gridPage = ((DHTMLGroup)gridContainer).getTab();
                if (gridPage != null)
                {
                    tabIndex = gridPage.getTabIndex();
                } else
                {
                    tabIndex = 1;
                }
            }

            args.append(dataSourceIdentifier);    
			args.append(getCommandIdentifier(widget));
			args.appendInDoubleQuotes(tabIndex);
                        
			// The tab index is written as a quoted string. With data source d0, command CMD_X and
			// tab index 2, the line reads roughly MGrid w5 = WF.createMGrid(d0,CMD_X,"2");.
			constructionScripts.addElement(gridType + " " + identifier + " = WF.create" + gridType + args.getInBrackets() + ";");

			String customizationProvider = identifier + 
				".setGridCustomizationProvider(new GridCustomizationProvider(this," + identifier + "));";
			constructionScripts.addElement(customizationProvider);
			
           // An MGrid gets one addColumn call before any data column, with the grid label and grid
           // content character group variables and the step size.
           if("MGrid".equals(gridType))
            {
            	CommaSeparatedList args1 = new CommaSeparatedList();

            	args1.append(m_gridlabelid);
            	args1.append(m_gridcontentid);
            	args1.append(widget.getStepSize());
				String gridColumn = identifier + ".addColumn";
				constructionScripts.addElement(gridColumn + args1.getInBrackets() + ";");

			}
            int nrWidgets = widget.getNumberOfWidgets();
            String columnVar="";
            for (int i = 0; i < nrWidgets; i++)
            {
                DHTMLWidget nextWidget = widget.getWidget(i);
                CommaSeparatedList colArgs = new CommaSeparatedList();
                String grdColLabel = null;
                // Only simple data widgets supply a label; a null or empty label is written as
                // null.
                if (nextWidget instanceof DHTMLSimpleDataWidget)
                {
                    grdColLabel = ((DHTMLSimpleDataWidget)nextWidget).getLabel();
                }
                if (grdColLabel != null && !grdColLabel.equals(""))
                    colArgs.appendInDoubleQuotes(grdColLabel);
                else
                    colArgs.append(null);

                boolean gridColImgBtn = false;
                if (nextWidget instanceof DHTMLSimpleDataWidget)
                {
                    DHTMLSimpleDataWidget simpleWidget = (DHTMLSimpleDataWidget)nextWidget;

                    String dataSourceColumnName = simpleWidget.getDataSourceColumnName();

                    // Both stay -1 for widget types other than the five listed below.
                    int calculatedSize = -1;
                    int maxLength = -1;
                    
                    if (nextWidget instanceof DHTMLEditField 
                        || nextWidget instanceof DHTMLDateField
                        || nextWidget instanceof DHTMLTimeField
                        || nextWidget instanceof DHTMLListBox 
                        || nextWidget instanceof DHTMLCheckBox)
                      {
                         // for Grid the editfield width should be set to at least the size of the editfield
                         // to give equal chances to the column and the editfield width

                          int physicalSize = simpleWidget.getSize().getWidth();
                          
                          // even if size = 1, we give it at least minimum of 2

                          calculatedSize = Math.max(physicalSize,2);  

                         // we don't need to calculate the field width for YGrid
                         if(!"YGrid".equals(gridType)) 
                         {
                             // The header label may need more room than the field. The column
                             // width starts at the label width minus the type's extra size, then
                             // borrows the widths of following unlabeled columns until the label
                             // fits. Example: label width 12 and field width 3 give 12; an
                             // unlabeled next field of width 4 with extra 0 reduces it to 8; a
                             // labeled field after that stops the loop; calculatedSize becomes
                             // max(3, 8) = 8.
                             int columnWidth = StringUtil.getColumnLabelWidth(grdColLabel) - getExtraWidgetTypeSize(simpleWidget);
                             
                             int j = i + 1;
                             
                              while ((columnWidth > calculatedSize) && (j < nrWidgets))
                              {
                                   DHTMLWidget nextWidget1 = widget.getWidget(j);    
                                                    
                                   if (nextWidget1 instanceof DHTMLSimpleDataWidget)
                                   {
                                       // Any non-null label, including an empty one, counts here
                                       // as the start of another column.
                                       if (((DHTMLSimpleDataWidget)nextWidget1).getLabel() != null)  
                                       break; // there is a containing label/column
                                   
                                       // there is no labels for this column, so we share the label size                             
                                       int sharedSize = Math.max(((DHTMLSimpleDataWidget)nextWidget1).getSize().getWidth(),2);
                                       // Each borrowed field counts at least 2, like
                                       // calculatedSize, plus its type extra.
                                       columnWidth -= sharedSize + getExtraWidgetTypeSize((DHTMLSimpleDataWidget)nextWidget1);
                                       j++;
                                   }
                                   else
                                       j++;
                              } 
                              calculatedSize = Math.max(calculatedSize,columnWidth) ;
                         } // END YGRID
                        
                         // Max length is passed only for these field types; other data widgets
                         // keep -1.
                         maxLength = simpleWidget.getMaxLength();
                      }
                      
					// Header widgets become header fields of the grid and get no XGrid.Column. A
					// list box header carries its items, multi-select flag and type; other widgets
					// carry only their type.
					if (simpleWidget.getPartOfGridHeader())
					{
						CommaSeparatedList subColArgs = new CommaSeparatedList();

						subColArgs.append(dataSourceIdentifier);
						subColArgs.appendInDoubleQuotes(dataSourceColumnName);
						subColArgs.append(calculatedSize);

						if (simpleWidget instanceof DHTMLListBox)
						{
							DHTMLListBox list = (DHTMLListBox)simpleWidget;

							String listBoxItems = buildListItems(list);

							subColArgs.append(listBoxItems);

							subColArgs.append(list.isMultiSelect());
							String listBoxType = list.getType();
							subColArgs.append(listBoxType);

							String subColumn = identifier + ".addGridHeaderListBox";
							constructionScripts.addElement(subColumn + subColArgs.getInBrackets() + ";");
						}
						else // like edit field, checkbox and datefield
						{
							String dateTimeType = simpleWidget.getType();
							subColArgs.append(dateTimeType);

							String subColumn = identifier + ".addGridHeaderField";
							constructionScripts.addElement(subColumn + subColArgs.getInBrackets() + ";");
						}

					}
					else 
					{
                 	   // Column argument order: label, column name, group variable, width, max
                 	   // length, visible flag, image button flag, and then true only for initially
                 	   // hidden fields.
                 	   colArgs.appendInDoubleQuotes(dataSourceColumnName);

                 	   colArgs.append(getGroupId((DHTMLBaseWidget)nextWidget));
                   
                       colArgs.append(calculatedSize);
 
						colArgs.append(maxLength);

						colArgs.append(!simpleWidget.isHidden());

                       DHTMLDataSource dataSource = simpleWidget.getDataSource();

                       DHTMLDataSource.Column column = dataSource.getColumn(dataSourceColumnName);

                       // A lookup button is shown when the column is browsable and has a zoom
                       // session code that is non-empty and does not start with m.
                       if ( (column.isBrowsable()) && (column.getZoomSessionCode() != null) && 
                            (column.getZoomSessionCode().length() > 0) && (!column.getZoomSessionCode().startsWith("m")))
                            gridColImgBtn = true;

                       colArgs.append(gridColImgBtn);

                       // Appended only when true, so a visible field's argument list ends one
                       // entry earlier.
                       if(simpleWidget.isInitialHidden())
                           colArgs.append(simpleWidget.isInitialHidden());

						// Column variable names come from createWidgetIdentifiers, which printForm
						// runs before any script is printed.
						columnVar = (String)m_columnWidgets.get(nextWidget);

						String column1 = "XGrid.Column " + columnVar + " = " + identifier + ".addColumn";
						constructionScripts.addElement(column1 + colArgs.getInBrackets() + ";");

						// Every class used as a grid column must be registered in
						// m_widgetProperties; an unregistered class leaves properties null here.
						WidgetProperties properties = getWidgetPropertiesFor(nextWidget);
						        
						String[] scriptForColumn = properties.getConstructionScriptForGridColumn(nextWidget, a_writer, columnVar);
						for (int j = 0; j < scriptForColumn.length; j++)
						{
							constructionScripts.addElement(scriptForColumn[j]);
						}

						}
                   }
            }
            
            String[] constructionScript = new String[constructionScripts.size()];
            constructionScripts.copyInto(constructionScript);
            
            return constructionScript;
        }

        // Extra characters added for some field types: 2 for a list box of type 1, 2 for a date
        // field of type 4 or 6, 1 for an edit field of type 3, and 0 otherwise.
        private int getExtraWidgetTypeSize(DHTMLSimpleDataWidget a_widget)
        {
            int size = 0;
            if (a_widget instanceof DHTMLListBox)
            {  
                String type = a_widget.getType();
                if(type.equals("1"))
                   size = 2;
            }    
            else if (a_widget instanceof DHTMLDateField)
            {   
                String type = a_widget.getType();
                if (type.equals("4") || type.equals("6"))
				    size = 2;
             }
            else if (a_widget instanceof DHTMLEditField)
            {  
                String type = ((DHTMLEditField)a_widget).getType();
                if (type.equals("3"))
                  size = 1;
    	    }
            // no margin/spare space should be added to the other fields !
            return size;            
        }
      });

	  m_widgetProperties.put(editFieldClass == null ?
	    editFieldClass = classForName("com.calravio.webtop.server.fom.compiler.dhtml.DHTMLEditField") :
	    editFieldClass, new WidgetProperties()
	  {

		// Edit field arguments in order: width, max length, type, data source, column name, parent
		// dependency, row 0, quoted smart link list and group variable. True follows when the
		// field is initially hidden, and then the alignment when it is neither NONE nor LEFT.
		public String[] getConstructionScript(DHTMLWidget a_widget, DHTMLFormWriter a_writer)
		{
			DHTMLEditField widget = (DHTMLEditField)a_widget;

			int nrChars = widget.getSize().getWidth();
			int maxLength = widget.getMaxLength();
			String type = widget.getType();

			DHTMLDataSource dataSource = widget.getDataSource();

			String dataSourceIdentifier = a_writer.getDataSourceIdentifier(dataSource);

			String dataSourceColumnName = widget.getDataSourceColumnName();

			// retrieve the dependent smartlinks for the datasource/column from the property file
			String smartlinkList = getSmartLinks(dataSource, dataSourceColumnName);
			
			String identifier = a_writer.getWidgetIdentifier(widget);
			String creationClause = "XEdit "+identifier + " = WF.createXEdit";

			CommaSeparatedList args = new CommaSeparatedList();
			args.append(nrChars);
			args.append(maxLength);
			args.append(type);
			args.append(dataSourceIdentifier);
			args.appendInDoubleQuotes(dataSourceColumnName);
			args.append(widget.isDependentOnParent());
			args.append(DEFAULT_ROWPARAMETER);
			args.appendInDoubleQuotes(smartlinkList);
			args.append(getGroupId(widget));			

			if(widget.isInitialHidden())
                args.append(widget.isInitialHidden());
                
			FieldAlignment fieldAlignment = widget.getFieldAlignment();
			
	        if (!fieldAlignment.equals(FieldAlignment.NONE) && !fieldAlignment.equals(FieldAlignment.LEFT))
			{
        		args.appendInDoubleQuotes(fieldAlignment.toString());
			}


			return new String[]
			{
				creationClause + args.getInBrackets() + ";"
			};
		}
		// Configures an existing column as an edit column, with the type, the smart link list and
		// an optional alignment.
		public String[] getConstructionScriptForGridColumn(DHTMLWidget a_widget, DHTMLFormWriter a_writer, String a_variableName)
		{
			DHTMLEditField widget = (DHTMLEditField)a_widget;

			// first retrieve the name of the smart link fields from the property file
			DHTMLDataSource dataSource = widget.getDataSource();

			String dataSourceColumnName = widget.getDataSourceColumnName();

			String sType = widget.getType();

			String smartLink = getSmartLinks(dataSource, dataSourceColumnName);

			CommaSeparatedList colArgs = new CommaSeparatedList();

			colArgs.append(sType);
			colArgs.appendInDoubleQuotes(smartLink);
			
			String columnId = null;

			FieldAlignment fieldAlignment = widget.getFieldAlignment();
        	if (!fieldAlignment.equals(FieldAlignment.NONE) && !fieldAlignment.equals(FieldAlignment.LEFT))
			{
				colArgs.appendInDoubleQuotes(fieldAlignment.toString());
			}
			return new String[]
			{
				a_variableName + ".setTypeToEdit" + colArgs.getInBrackets() + ";"
			};
		}
	  });
	  
	  m_widgetProperties.put(textAreaClass == null ?
	    textAreaClass = classForName("com.calravio.webtop.server.fom.compiler.dhtml.DHTMLTextArea") :
	    textAreaClass, new WidgetProperties()
	  {
		// Text area arguments: data source, column, width, height, the EDIT mode constant, parent
		// dependency, read-only flag and group variable. No row or hidden argument is written.
		public String[] getConstructionScript(DHTMLWidget a_widget, DHTMLFormWriter a_writer)
		{
			DHTMLTextArea widget = (DHTMLTextArea)a_widget;

			CommaSeparatedList args = new CommaSeparatedList();

			args.append(a_writer.getDataSourceIdentifier(widget.getDataSource()));
			args.appendInDoubleQuotes(widget.getDataSourceColumnName());
			args.append(widget.getSize().getWidth());
			args.append(widget.getSize().getHeight());
			args.append("XTextArea.EDIT");
			args.append(widget.isDependentOnParent());
			args.append(widget.getReadOnly());
			args.append(getGroupId(widget));
			
			String identifier = a_writer.getWidgetIdentifier(a_widget);
			String creationClause = "XTextArea "+identifier + " = WF.createXTextArea";

			return new String[]
			{
				creationClause + args.getInBrackets() + ";"
			};
		}
		// The same setTypeToEdit call as an edit column, but without an alignment argument.
		public String[] getConstructionScriptForGridColumn(DHTMLWidget a_widget, DHTMLFormWriter a_writer, String a_variableName)
		{
			DHTMLTextArea widget = (DHTMLTextArea)a_widget;

			DHTMLDataSource dataSource = widget.getDataSource();

			String dataSourceColumnName = widget.getDataSourceColumnName();
            
            String smartLink = getSmartLinks(dataSource, dataSourceColumnName);

			CommaSeparatedList colArgs = new CommaSeparatedList();

			String sType = widget.getType();
 
			colArgs.append(sType);
			colArgs.appendInDoubleQuotes(smartLink);
        
			return new String[]
			{
				a_variableName + ".setTypeToEdit" + colArgs.getInBrackets() + ";"
			};
		}


	  });

	  m_widgetProperties.put(dateFieldClass == null ?
	    dateFieldClass = classForName("com.calravio.webtop.server.fom.compiler.dhtml.DHTMLDateField") :
	    dateFieldClass, new WidgetProperties()
	  {
		// A date field is emitted as an XEdit like an edit field, but without the smart link
		// argument, so its group variable sits one position earlier in the list.
		public String[] getConstructionScript(DHTMLWidget a_widget, DHTMLFormWriter a_writer)
		{

			DHTMLDateField widget = (DHTMLDateField)a_widget;
			
			int nrChars = widget.getSize().getWidth();
			int maxLength = widget.getMaxLength();
			String type = widget.getType();

			DHTMLDataSource dataSource = widget.getDataSource();

			String dataSourceIdentifier = a_writer.getDataSourceIdentifier(dataSource);

			String dataSourceColumnName = widget.getDataSourceColumnName();

			CommaSeparatedList args = new CommaSeparatedList();
			args.append(String.valueOf(nrChars));
			args.append(String.valueOf(maxLength));
			args.append(widget.getType());
			args.append(dataSourceIdentifier);
			args.appendInDoubleQuotes(dataSourceColumnName);
			args.append(widget.isDependentOnParent());
			args.append(DEFAULT_ROWPARAMETER);
            args.append(getGroupId(widget));
			
			if (widget.isInitialHidden())
			{
                args.append(widget.isInitialHidden());
            }
			FieldAlignment fieldAlignment = widget.getFieldAlignment();
			
	        if (!fieldAlignment.equals(FieldAlignment.NONE) && !fieldAlignment.equals(FieldAlignment.LEFT))
			{
        		args.appendInDoubleQuotes(fieldAlignment.toString());
			}
			
			String identifier = a_writer.getWidgetIdentifier(a_widget);
			
			String creationClause = "XEdit "+identifier + " = WF.createXEdit";
			String[] script = new String[]
			{
				creationClause + args.getInBrackets() + ";"
			};

			return script;
		}
		// The smart link slot of setTypeToEdit gets an empty string for date columns.
		public String[] getConstructionScriptForGridColumn(DHTMLWidget a_widget, DHTMLFormWriter a_writer, String a_variableName)
		{
			DHTMLDateField widget = (DHTMLDateField)a_widget;              

			CommaSeparatedList colArgs = new CommaSeparatedList();

			String sType = widget.getType();
        	colArgs.append(sType);
        	colArgs.appendInDoubleQuotes("");
            
			FieldAlignment fieldAlignment = widget.getFieldAlignment();
			
        	if (!fieldAlignment.equals(FieldAlignment.NONE) && !fieldAlignment.equals(FieldAlignment.LEFT))
			{
        		colArgs.appendInDoubleQuotes(fieldAlignment.toString());
			}
			

			return new String[]
			{
				a_variableName + ".setTypeToEdit" + colArgs.getInBrackets() + ";"
			};
		}

	  });

	  m_widgetProperties.put(timeFieldClass == null ?
	    timeFieldClass = classForName("com.calravio.webtop.server.fom.compiler.dhtml.DHTMLTimeField") :
	    timeFieldClass, new WidgetProperties()
	  {
		// Time field arguments: data source, column, parent dependency, row 0, read-only flag,
		// local time flag, group variable, and true when the field is initially hidden.
		public String[] getConstructionScript(DHTMLWidget a_widget, DHTMLFormWriter a_writer)
		{
			DHTMLTimeField widget = (DHTMLTimeField)a_widget;

			String dataSourceIdentifier = a_writer.getDataSourceIdentifier(widget.getDataSource());
			
			String dataSourceColumnName = widget.getDataSourceColumnName();

			CommaSeparatedList args = new CommaSeparatedList();
			args.append(dataSourceIdentifier);
			args.appendInDoubleQuotes(dataSourceColumnName);
			args.append(widget.isDependentOnParent());
			args.append(DEFAULT_ROWPARAMETER);
			args.append(widget.getReadOnly());
			// A max length of 8 or more gives true; a max length of 5 gives false.
			args.append(widget.getMaxLength() >= 8); // is it a local time
			args.append(getGroupId(widget));
			
        	if(widget.isInitialHidden())
            {
                args.append(widget.isInitialHidden());
            }
			
			String identifier = a_writer.getWidgetIdentifier(a_widget);

			String creationClause = "XTime "+identifier + " = WF.createXTime";

			return new String[]
			{
				creationClause + args.getInBrackets() + ";"
			};
		}
		// Time columns get only the read-only and local time flags, computed the same way as
		// above.
		public String[] getConstructionScriptForGridColumn(DHTMLWidget a_widget, DHTMLFormWriter a_writer, String a_variableName)
		{

			CommaSeparatedList colArgs = new CommaSeparatedList();

			colArgs.append(((DHTMLSimpleDataWidget)a_widget).getReadOnly());
			colArgs.append(((DHTMLTimeField)a_widget).getMaxLength() >= 8);
        
			return new String[]
			{
				a_variableName + ".setTypeToTime" + colArgs.getInBrackets() + ";"
			};
		}

	  });
	  
	  m_widgetProperties.put(listBoxClass == null ?
	    listBoxClass = classForName("com.calravio.webtop.server.fom.compiler.dhtml.DHTMLListBox") :
	    listBoxClass, new WidgetProperties()
	  {
		// List box arguments: the item array expression from buildListItems, width, data source,
		// column, parent dependency, row 0, type, true when initially hidden, group variable, and
		// true when multi-select. Here the hidden flag comes before the group variable, which is
		// the reverse of the edit field.
		public String[] getConstructionScript(DHTMLWidget a_widget, DHTMLFormWriter a_writer)
		{
			DHTMLListBox widget = (DHTMLListBox)a_widget;
			
			String identifier = a_writer.getWidgetIdentifier(a_widget);

			String listItemArguments = buildListItems(widget);
			String dataSourceIdentifier = a_writer.getDataSourceIdentifier(widget.getDataSource());
			String dataSourceColumnName = widget.getDataSourceColumnName();

			CommaSeparatedList args = new CommaSeparatedList();
			args.append(listItemArguments);
			args.append(widget.getSize().getWidth());
			args.append(dataSourceIdentifier);
			args.appendInDoubleQuotes(dataSourceColumnName);
			args.append(widget.isDependentOnParent());
			args.append(DEFAULT_ROWPARAMETER);
			args.append(widget.getType());
			
			if(widget.isInitialHidden())
            {
                args.append(widget.isInitialHidden());
            }			
		
			args.append(getGroupId(widget));

			if (widget.isMultiSelect())
				args.append(true);
			
			String creationClause = "XListBox "+identifier + " = WF.createXListBox";

			String[] script = new String[]
			{
				creationClause + args.getInBrackets() + ";"
			};

			return script;

		}

		// Multi-select lists use a separate column setter; both setters receive the type and the
		// item array.
		public String[] getConstructionScriptForGridColumn(DHTMLWidget a_widget, DHTMLFormWriter a_writer, String a_variableName)
		{
			DHTMLListBox widget = (DHTMLListBox)a_widget;            

			String listItemArguments = buildListItems(widget);

			String functionName = "";
			if (widget.isMultiSelect())
				functionName = a_variableName + ".setTypeToMultiSelectListBox";
			else
				functionName = a_variableName + ".setTypeToListBox";

			CommaSeparatedList colArgs = new CommaSeparatedList();
            
			String sType = widget.getType();
        	colArgs.append(sType);
			colArgs.append(listItemArguments);
        
			return new String[]
			{
				functionName + colArgs.getInBrackets() + ";"
			};
		}

	  });

	  m_widgetProperties.put(listBoxForStringClass == null ?
	    listBoxForStringClass = classForName("com.calravio.webtop.server.fom.compiler.dhtml.DHTMLListBoxForString") :
	    listBoxForStringClass, new WidgetProperties()
	  {
		// The same XListBox call, but with null in place of the item array and without the
		// multi-select argument.
		public String[] getConstructionScript(DHTMLWidget a_widget, DHTMLFormWriter a_writer)
		{

		    DHTMLListBoxForString widget = (DHTMLListBoxForString)a_widget;
        
    		String dataSourceIdentifier = a_writer.getDataSourceIdentifier(widget.getDataSource());
    		String dataSourceColumnName = widget.getDataSourceColumnName();

    		CommaSeparatedList args = new CommaSeparatedList();
    		args.append((String)null);
    		args.append(widget.getSize().getWidth());
    		args.append(dataSourceIdentifier);
    		args.appendInDoubleQuotes(dataSourceColumnName);
    		args.append(widget.isDependentOnParent());
    		args.append(DEFAULT_ROWPARAMETER);
			args.append(widget.getType());
            if (widget.isInitialHidden())
            {
                args.append(widget.isInitialHidden());
            }    		
			args.append(getGroupId(widget));
			String identifier = a_writer.getWidgetIdentifier(a_widget);

			String creationClause = "XListBox "+identifier + " = WF.createXListBox";

			String[] script = new String[]
			{
				creationClause + args.getInBrackets() + ";"
			};

			return script;
		}
		// Column setup with the type and null in place of the item array.
		public String[] getConstructionScriptForGridColumn(DHTMLWidget a_widget, DHTMLFormWriter a_writer, String a_variableName)
		{
			DHTMLListBoxForString widget = (DHTMLListBoxForString)a_widget;              


			CommaSeparatedList colArgs = new CommaSeparatedList();
                        
			colArgs.append(widget.getType());
			colArgs.append((String)null);		
        
			String functionName = a_variableName + ".setTypeToListBox";


			return new String[]
			{
				functionName + colArgs.getInBrackets() + ";"
			};
		}


	  });

	 
	  m_widgetProperties.put(checkBoxClass == null ?
	    checkBoxClass = classForName("com.calravio.webtop.server.fom.compiler.dhtml.DHTMLCheckBox") :
	    checkBoxClass, new WidgetProperties()
	  {
		// Check box arguments: checked and unchecked values, label, data source, column, parent
		// dependency, row 0, both value descriptions, group variable, and true when the box is
		// initially hidden.
		public String[] getConstructionScript(DHTMLWidget a_widget, DHTMLFormWriter a_writer)
		{

			DHTMLCheckBox widget = (DHTMLCheckBox)a_widget;

			String label = widget.getLabel();
			// only the part of the label before the first line break is used

			if  (label != null) {
				// For example, Active<br>flag becomes Active, so the label written below contains
				// no <br>.
				int posN = label.indexOf("<br>");
				if  (posN >=0)
					label = label.substring(0,posN);
				}
			
			String dataSourceIdentifier = a_writer.getDataSourceIdentifier(widget.getDataSource());
			String identifier = a_writer.getWidgetIdentifier(a_widget);

			CommaSeparatedList args = new CommaSeparatedList();
			args.appendInDoubleQuotes(widget.getCheckedValue());
			args.appendInDoubleQuotes(widget.getUncheckedValue());

			if ((label != null) && (label.indexOf("<br>") > 0))
			{
				label = "<html>" + label + "</html>";
        	    args.appendInDoubleQuotes(label);

			}
			else
        	    args.appendInDoubleQuotes(label);

			args.append(dataSourceIdentifier);
			args.appendInDoubleQuotes(widget.getDataSourceColumnName());
			args.append(widget.isDependentOnParent());
			args.append(DEFAULT_ROWPARAMETER);
			args.appendInDoubleQuotes(widget.getCheckedValueDescription());
			args.appendInDoubleQuotes(widget.getUncheckedValueDescription());			
			args.append(getGroupId(widget));
			if (widget.isInitialHidden())
				args.append(widget.isInitialHidden());

			String creationClause = "XCheckBox " + identifier + " = WF.createXCheckBox";

			return new String[]
			{
				creationClause + args.getInBrackets() + ";"
			};
		}
		// Check box columns take the two values, the literal null in place of a label, and the two
		// descriptions.
		public String[] getConstructionScriptForGridColumn(DHTMLWidget a_widget, DHTMLFormWriter a_writer,  String a_variableName )
		{
			DHTMLCheckBox widget = (DHTMLCheckBox)a_widget;

			CommaSeparatedList args = new CommaSeparatedList();

			args.appendInDoubleQuotes(widget.getCheckedValue());
			args.appendInDoubleQuotes(widget.getUncheckedValue());
        	args.append("null");
			args.appendInDoubleQuotes(widget.getCheckedValueDescription());
			args.appendInDoubleQuotes(widget.getUncheckedValueDescription());			

			return new String[]
			{
				a_variableName + ".setTypeToCheckBox"+ args.getInBrackets() + ";"
			};
		}


	  });
	  
	  m_widgetProperties.put(radioGroupClass == null ?
	    radioGroupClass = classForName("com.calravio.webtop.server.fom.compiler.dhtml.DHTMLRadioGroup") :
	    radioGroupClass, new WidgetProperties()
	  {
		// The radio group references the variables of its buttons, so those must already be
		// declared. visitGroup ensures this by visiting radio groups after every other child.
		public String[] getConstructionScript(DHTMLWidget a_widget, DHTMLFormWriter a_writer)
		{
			DHTMLRadioGroup widget = (DHTMLRadioGroup)a_widget;

			String radioButtons = getRadioButtons(widget);

			String dataSourceIdentifier = a_writer.getDataSourceIdentifier(widget.getDataSource());

			String dataSourceColumnName = widget.getDataSourceColumnName();
			
			CommaSeparatedList args = new CommaSeparatedList();
			args.append(radioButtons);
			args.append(dataSourceIdentifier);			
			args.appendInDoubleQuotes(dataSourceColumnName);	
			args.append(widget.isDependentOnParent());
			args.append(DEFAULT_ROWPARAMETER);
			args.append(getGroupId(widget));

			String identifier = a_writer.getWidgetIdentifier(widget);

			String creationClause = "XRadioGroup "+identifier + " = WF.createXRadioGroup";

			return new String[]
			{
				creationClause + args.getInBrackets() + ";"
			};
		}
		public String[] getConstructionScriptForGridColumn(DHTMLWidget a_widget, DHTMLFormWriter a_writer, String a_variableName)
		{
			
			Contract.require(!Contract.isOff() && !a_widget.getInGrid() ? null : "A radio group cannot occur in a grid.");

			return new String[0]; // a radio group cannot occur in a grid
		}
		// Builds an array expression of the button variables, for example new XRadioButton[]
		// {w3,w4} for buttons w3 and w4.
		private String getRadioButtons(DHTMLRadioGroup a_radioGroup ) 
		{
			CommaSeparatedList args = new CommaSeparatedList();

			Iterator radioButtons = a_radioGroup.getButtons().iterator();

			while (radioButtons.hasNext())
			{
				DHTMLRadioButton radioButton = (DHTMLRadioButton)radioButtons.next();
				args.append(getWidgetIdentifier(radioButton));
			}

			return "new XRadioButton[] " + args.getInBraces();
		}
	  });

	  m_widgetProperties.put(radioButtonClass == null ?
	    radioButtonClass = classForName("com.calravio.webtop.server.fom.compiler.dhtml.DHTMLRadioButton") :
	    radioButtonClass, new WidgetProperties()
	  {
		// A radio button is built from its value and that value's description.
		public String[] getConstructionScript(DHTMLWidget a_widget, DHTMLFormWriter a_writer)
		{
			DHTMLRadioButton widget = (DHTMLRadioButton)a_widget;

			CommaSeparatedList args = new CommaSeparatedList();

			args.appendInDoubleQuotes(widget.getValue().getValue());
			args.appendInDoubleQuotes(widget.getValue().getDescription());

			String identifier = a_writer.getWidgetIdentifier(a_widget);

			String creationClause = "XRadioButton "+identifier + " = WF.createXRadioButton";

			return new String[]
			{
				creationClause + args.getInBrackets() + ";"
			};
		}
		public String[] getConstructionScriptForGridColumn(DHTMLWidget a_widget, DHTMLFormWriter a_writer, String a_variableName)
		{
			
			Contract.require(!Contract.isOff() && !a_widget.getInGrid() ? null : "A radio group cannot occur in a grid.");

			return new String[0]; // a radio group cannot occur in a grid
		}


	  });

	m_widgetProperties.put(pictureClass == null ?
		pictureClass = classForName("com.calravio.webtop.server.fom.compiler.dhtml.DHTMLPicture") :
		pictureClass, new WidgetProperties()
	  {
		// Pictures produce only a comment line containing the label, both on the form and in a
		// grid.
		public String[] getConstructionScript(DHTMLWidget a_widget, DHTMLFormWriter a_writer)
		{
			return new String[] {"// Picture should be generated here: " +((DHTMLSimpleDataWidget)a_widget).getLabel()};
		}
		public String[] getConstructionScriptForGridColumn(DHTMLWidget a_widget, DHTMLFormWriter a_writer, String a_variableName)
		{	
			return new String[] {"// Picture should be generated here: " +((DHTMLSimpleDataWidget)a_widget).getLabel()};
		}
	  });

	m_widgetProperties.put(lineWidgetClass == null ?
		lineWidgetClass = classForName("com.calravio.webtop.server.fom.compiler.dhtml.DHTMLLineWidget") :
		lineWidgetClass, new WidgetProperties()
 	 {
		// Only a horizontal line with a label becomes an XLinedWidget, with that label and its
		// alignment. A vertical line, labeled or not, and an unlabeled line become an XLine with
		// the vertical flag.
		public String[] getConstructionScript(DHTMLWidget a_widget, DHTMLFormWriter a_writer)
		{
		    DHTMLLineWidget widget = (DHTMLLineWidget)a_widget;
		    String identifier = a_writer.getWidgetIdentifier(widget);

            if (widget.hasLabel() && !widget.isVertical())        
            {
                String label = widget.getLabel();
                int aligment = widget.getAligment();
                String creationClause = "XLinedWidget "+identifier + " = WF.createXLinedWidget" + "(" + StringUtil.jsDoubleQuoted(label) + "," + aligment + ")";
                
                return new String[]{creationClause + ";"};  
            } else
            {            
                // if the lined widget has no label, we have to use a normal Line        
		        String creationClause = "XLine "+identifier + " = WF.createXLine" + "(" +  widget.isVertical() + ")";
		        return new String[]{creationClause + ";"};    
            }
		}

		/**
		 * an XLine can never occur in a grid
		 */	  
		public String[] getConstructionScriptForGridColumn(DHTMLWidget  a_widget, DHTMLFormWriter a_writer, String a_columnVarName)
		{
			Contract.unreachable("XLinedWidget has no construction script for grid column");
			return new String[] {"// Line should be generated here: "};
		}

	  });
}

    /**
     * Looks up the reference fields linked to this data source column under the readable backend
     * version and joins them with commas, so fields a and b give a,b. An empty string comes back
     * when the properties are unavailable or no link exists.
     */
    private  String getSmartLinks(DHTMLDataSource dataSource, String dataSourceColumnName)
    {
    	String smartlinkList = "";
    	String refField;
        SmartLinkProperties smartLinkProps = SmartLinkProperties.getInstance();
        if ( (smartLinkProps!= null) && smartLinkProps.linkExists(getBackendVersion(), dataSource.getBackendSourceName(), dataSourceColumnName))
        {
        	String[] smartLinkFields = smartLinkProps.getRefFields(getBackendVersion(), dataSource.getBackendSourceName(), dataSourceColumnName);   
        	int nrFields = smartLinkFields.length;
        	// jam the ref fields in a string
        	for (int i=0; i < nrFields; i++)
        	{
	    		if (i>0) 
    				smartlinkList = smartlinkList + ",";	
				refField = smartLinkFields[i];
				smartlinkList = smartlinkList +  refField;
        	}
        }
        return smartlinkList;
    }
    
    
    /**
     * Lookup by the exact runtime class; see m_widgetProperties.
     */
    private WidgetProperties getWidgetPropertiesFor(DHTMLWidget a_widget)
            {
              return getWidgetPropertiesFor(a_widget.getClass());
            }

private WidgetProperties getWidgetPropertiesFor (Class a_class)
{
	return (WidgetProperties)m_widgetProperties.get(a_class);
}


    /**
     * Builds the generated variable name for a command. The action id is upper-cased and turned
     * into an identifier, then prefixed with CMD_, or with erpCommands.CMD_ for standard commands.
     * An alternative number above 0 adds _ plus that number.
     */
    private String getCommandIdentifier(IDHTMLCommandHandler a_handler)
    {
            
            // With no action id and no alternative number, the literal null is written into the
            // generated code.
            String result = "null";     
          	String actionId =  a_handler.getActionID();

          	if (actionId != null && !actionId.equals(""))
            {

				if (a_handler.isStandardCommand())
                {
					result = STANDARD_COMMAND_PREFIX + StringUtil.stringToIdentifier(actionId.toUpperCase());
                } else
                {
					result = COMMAND_PREFIX + StringUtil.stringToIdentifier(actionId.toUpperCase());
                }
            }
            if (a_handler.getAlternativeNumber() > 0)
            {
            	result += "_" + a_handler.getAlternativeNumber();
            }
            
            return result;
    }
    /**
     * Inserts the alternative number into form: action ids, so form:abc with alternative 3 becomes
     * form:3:abc. Other ids, and alternative 0, come back unchanged. The action id must not be
     * null.
     */
    public  String getFullActionID(IDHTMLCommandHandler a_handler)
    {
		String actionId =  a_handler.getActionID();
		String fullActionId = actionId;

		if (fullActionId.startsWith("form:") && a_handler.getAlternativeNumber() > 0)
		{
			fullActionId = "form:" + a_handler.getAlternativeNumber() + ":" + fullActionId.substring(5);
		}

		return fullActionId;

    }
/**
 * Prints the XGroup, then each child's construction followed by its placement in this group, and
 * finally radio groups and radio buttons. Nested groups print recursively through accept, so a
 * child's whole subtree appears before the line that adds the child.
 */
public void visitGroup(DHTMLGroup a_group)  throws DHTMLException
	{
	String virtualGrpId = null;
	
	// if the group has an ID then the widget id of the corresponding
	// backend group is passed to the group constructor

	if (a_group.getId() != null)
	{
	
		Group derivedFrom = (Group)a_group.getDerivedFrom();

		// createGroupMap has filled the backend groups before any group is visited. When the model
		// group is in the form's group map, this finds its g variable, which the XGroup receives
		// as its virtual group.
		Contract.require(!Contract.isOff() && derivedFrom == null ? 
				"A DHTMLGroup with an id should have a Group where it is derived from" : null);

		BackendGroup backendGroup = getBackendGroup(derivedFrom.getId());
		if (backendGroup != null)
			virtualGrpId = backendGroup.widgetId;
	}

	 /*************************************************************************************
	 * Print out the widget. This will include the widget constructor and the
	 * calls to add child's to the widget
	 **************************************************************************************/

	String groupWidgetId = getWidgetIdentifier(a_group);

	printXGroupConstructor(a_group, groupWidgetId, virtualGrpId);

	  /**
	    Radio groups and radio buttons are postponed and added to the group
	    after the other children.
	  */
	  List radios = new ArrayList();
	  // Radio buttons are constructed in the main loop but placed after the radio groups.
	  List buttons = new ArrayList();

	  // Child lines are indented one level deeper than the group line.
	  startIndent();

	 Iterator childIte = a_group.getSortedWidgets().iterator();

	 while(childIte.hasNext())
	 {
		 DHTMLWidget childWidget = (DHTMLWidget)childIte.next();

	  // Radio groups are neither constructed nor placed here, because their construction refers to
	  // button variables that may come later in the sorted order.
	  if (childWidget instanceof DHTMLRadioGroup)
	  {
		  radios.add(childWidget);
		  continue;                           //first print ordinary children
	  }

	  try
	  {
		 childWidget.accept(this);
	  }
	  catch(Exception e)
	  {
		 throw new DHTMLException(e);
	  }

	   String groupCaller = groupWidgetId;
	   String childID = getWidgetIdentifier(childWidget);
	   Rectangle pos = childWidget.getPosition();

	   // The button was already constructed by accept above; only its addItem call waits.
	   if (childWidget instanceof DHTMLRadioButton)
	   {
		   buttons.add(childWidget);
		   continue;
	   }
	   else if(childWidget instanceof DHTMLCharacterGroup)
	   {
			// Grid content and grid label character groups are constructed but not added to this
			// group. Their variables are remembered for the MGrid script instead.
			if(((DHTMLCharacterGroup)childWidget).isGridContent())
			{
				m_gridcontentid =getWidgetIdentifier(childWidget);				
	   			continue;
			}
	   		else if(((DHTMLCharacterGroup)childWidget).isGridLabel())
			{
				m_gridlabelid =getWidgetIdentifier(childWidget);
	   			continue;
				}
		 	println(groupCaller + ".addItem(" + childID + ", " + pos.getRow() + "," + pos.getColumn() + ", " + pos.getRowSpan() + "," + pos.getColSpan()+ ");"); 
			
		}// End Grid label and Grid content
	   else if(childWidget.getAligment() > 0)
		{
			// A positive widget alignment adds a sixth argument to addItem.
			println(groupCaller + ".addItem(" + childID + ", " + pos.getRow() + "," + pos.getColumn() + ", " + pos.getRowSpan() + "," + pos.getColSpan()+ "," + childWidget.getAligment() +");"); 
		}
		else
			println(groupCaller + ".addItem(" + childID + ", " + pos.getRow() + "," + pos.getColumn() + ", " + pos.getRowSpan() + "," + pos.getColSpan()+ ");"); 
      }

  /**
    Handle radio group and group buttons at the end.
    */

	 childIte = radios.iterator();

	 // Every radio button variable now exists, so the radio groups can be constructed and attached
	 // with addRadioGroup.
	 while(childIte.hasNext())
	 {
		 DHTMLWidget childWidget = (DHTMLWidget)childIte.next();

		 try
		 {
			childWidget.accept(this);
		 }
		 catch(Exception e)
		 {
			throw new DHTMLException(e);
		 }
				  
		 println(groupWidgetId + ".addRadioGroup(" + getWidgetIdentifier(childWidget)+ ");");        
	}

   childIte = buttons.iterator();

   while(childIte.hasNext())
   {
       DHTMLWidget childWidget = (DHTMLWidget)childIte.next();

       Rectangle pos = childWidget.getPosition();

       // Buttons are placed last, each at its own grid position.
       println(groupWidgetId + ".addItem(" + getWidgetIdentifier(childWidget)+ ", " + pos.getRow() + "," + pos.getColumn() + ", " + pos.getRowSpan() + "," + pos.getColSpan()+ ");");  
	}

  // Balances startIndent above. Both need the writer at the start of a line, which the preceding
  // println guarantees.
  endIndent();
}

    /**
     * Places one child of a character group. The start column and width come from the group's
     * column count, the boxes (widgets spanning several rows) that cover the child's row, label
     * alignment and the next widget on the same row. A data widget just behind a group box may
     * instead be attached to that box as a border widget.
     */
    private void printAddCharGroupItem(Vector a_inGroupBoxes, DHTMLCharacterGroup a_charGroup, DHTMLWidget previousWidget, DHTMLWidget a_childWidget, DHTMLWidget nextWidget)
    {
		// Right limit of the child. It starts at the group's column count and is reduced below.
		int nextColInRow = a_charGroup.getNumberOfColumns();

		// a label leaves one column free for a following widget on the same row
		int labelOffset = 0;

		int posRow = 0;
		int spanRow = 0;
		int posCol = 0;
		int spanCol = 0;
		int startCol = 0;
		
        Rectangle pos = a_childWidget.getPosition();
		posRow = pos.getRow();
        spanRow = pos.getRowSpan();
        posCol = pos.getColumn();
        spanCol = pos.getColSpan();

		// The start column stays the child's own column, except for right-aligned labels that
		// begin a row.
		startCol = posCol;
		
		String groupCaller = getWidgetIdentifier( a_charGroup);

		int colWidth = 0;
		if (a_childWidget instanceof DHTMLCharacterGroupBox)
		{
			int groupBoxSpanRow=((DHTMLCharacterGroupBox)a_childWidget).getPosition().getRowSpan();
		    spanRow = Math.max(spanRow, groupBoxSpanRow);
		}
        
        // Stays LEFT_ALIGNED unless the child is a centered or right-aligned label. The alignment
        // argument is written only when the value is positive.
        int valign = DHTMLWidget.LEFT_ALIGNED;

		// Aligned data widgets, and all children of grid content or grid label groups, keep their
		// own column and span unchanged.
		if ((a_childWidget.getAligment() > 0) && (a_childWidget instanceof DHTMLSimpleDataWidget))
		{
			println(groupCaller + ".addItem(" + getWidgetIdentifier(a_childWidget) +  ", " +
					 posRow + "," + posCol + ", " + pos.getRowSpan() + "," + spanCol +"," +  a_childWidget.getAligment() + ");");
			return;
		}
		else if(a_charGroup.isGridContent() || a_charGroup.isGridLabel())
		{
			println(groupCaller + ".addItem(" + getWidgetIdentifier(a_childWidget) +  ", " +
					 posRow + "," + posCol + ", " + pos.getRowSpan() + "," + spanCol + ");");
			return;
		}
		
		if(a_childWidget instanceof DHTMLLabel)
		{
		    // A label's width stops one column before the next widget on its row, leaving that
		    // column free.
		    labelOffset = 1;
		    DHTMLLabel labelWidget = (DHTMLLabel)a_childWidget;

		    // Centered and right-aligned labels end where their own span ends instead of at the
		    // group's right edge.
		    if (labelWidget.getFieldAlignment().equals(FieldAlignment.CENTER))
			{
				nextColInRow = posCol + spanCol;
		        valign = DHTMLWidget.CENTER_ALIGNED;
			}
 		    else if (labelWidget.getFieldAlignment().equals(FieldAlignment.RIGHT))
			{
				valign = DHTMLWidget.RIGHT_ALIGNED;

			// find the next column position in a current row
				nextColInRow = posCol + spanCol;

				// if the previous widget is not on the same row, the label
				// starts behind the group box it is placed in

	  			if ((previousWidget ==null) || (previousWidget.getPosition().getRow() != posRow))
    			{
		            // For each box covering the row, a label inside the box starts at the box's
		            // first column plus 1, and a label reaching to or past the box's right edge
		            // starts one column after that edge. For a box at column 2 spanning 10, a
		            // label at column 3 spanning 4 starts at 3, and one at column 10 spanning 5
		            // starts at 13.
		            startCol = 0;
	        		for (int k = 0; k < a_inGroupBoxes.size();k++)
					{
					    DHTMLWidget groupBoxWidget = (DHTMLWidget)a_inGroupBoxes.elementAt(k);
            	  		int groupBoxRow = groupBoxWidget.getPosition().getRow();
                  		int groupBoxRowSpan = groupBoxWidget.getPosition().getRowSpan();
            	  		int groupBoxCol = groupBoxWidget.getPosition().getColumn();
                  		int groupBoxColSpan = groupBoxWidget.getPosition().getColSpan();

						  if (posRow >= groupBoxRow && (posRow <= (groupBoxRow + groupBoxRowSpan)))
						  {
							if (posCol >= groupBoxCol && (posCol+spanCol) <= (groupBoxCol+groupBoxColSpan))
								startCol = groupBoxCol+1;
                    	  	if (posCol +spanCol >= (groupBoxCol+groupBoxColSpan))
								startCol = groupBoxCol + groupBoxColSpan + 1;
           	    		  }
					}
				}
			}
		}
        // find the next column position in a current row
		for (int k = 0; k < a_inGroupBoxes.size();k++)
		{
		    // For each box covering the row, a child inside the box may not reach past the box's
		    // last column, and a child ending before the box may not reach into it. For a box at
		    // column 10 spanning 6, a child inside ends at column 15 at most, and a child ending
		    // at or before column 10 ends at column 9 at most.
		    DHTMLWidget groupBoxWidget = (DHTMLWidget)a_inGroupBoxes.elementAt(k);
              int groupBoxRow = groupBoxWidget.getPosition().getRow();
                  int groupBoxRowSpan = groupBoxWidget.getPosition().getRowSpan();
              int groupBoxCol = groupBoxWidget.getPosition().getColumn();
                  int groupBoxColSpan = groupBoxWidget.getPosition().getColSpan();

			  if (posRow >= groupBoxRow && (posRow <= (groupBoxRow + groupBoxRowSpan)))
			  {
                if (posCol >= groupBoxCol && (posCol+spanCol) <= (groupBoxCol+groupBoxColSpan))
                  	nextColInRow = Math.min(nextColInRow, (groupBoxCol+groupBoxColSpan-1));
                  if (posCol +spanCol <= (groupBoxCol))
                  	nextColInRow = Math.min(nextColInRow, (groupBoxCol-1));
			  }
		}

		// check if the next widget is in the same row
		if (!(a_childWidget instanceof DHTMLCharacterGroupBox))
		{
			// A following widget on the same row caps the width at its column minus the label
			// offset. In a 40-column group, a label at column 0 followed on its row by a field at
			// column 12 gets width min(40, 12 - 1) - 0 = 11. A group box uses its own span
			// instead.
			if (nextWidget != null && posRow == nextWidget.getPosition().getRow())
				nextColInRow = Math.min(nextColInRow, nextWidget.getPosition().getColumn() - labelOffset);
      		colWidth = nextColInRow - startCol;
		}
		else
			colWidth = spanCol;

		// a data widget directly behind a group box on the same row is added as border widget of that group box
		boolean isBorderWidget = false;

		// A data widget becomes the border widget of the preceding group box when it is on the
		// box's row, starts 1 to 5 columns after the box's first column, and a next widget exists
		// on a different row. For a box at column 10, a field at column 14 qualifies and one at
		// column 16 does not.
		if (previousWidget != null && previousWidget instanceof DHTMLCharacterGroupBox
			&& a_childWidget instanceof DHTMLSimpleDataWidget
			&& posRow == previousWidget.getPosition().getRow()
			&& nextWidget != null && posRow != nextWidget.getPosition().getRow())
		{
			int colDistance = posCol - previousWidget.getPosition().getColumn();

			if (colDistance > 0 && colDistance <= 5)
				isBorderWidget = true;
		}
			
		// A border widget is handed to the box instead of being placed in the character group.
		if (isBorderWidget)
			 println(getWidgetIdentifier(previousWidget) + ".addBorderWidget(" + getWidgetIdentifier(a_childWidget)+ ");");				

		else if (valign > 0)
			println(groupCaller + ".addItem(" + getWidgetIdentifier(a_childWidget) + ", " +  posRow + "," + startCol + 
					", " + pos.getRowSpan() + "," + colWidth + "," +  valign + ");");
		else
			println(groupCaller + ".addItem(" + getWidgetIdentifier(a_childWidget) + ", " +  posRow + "," + startCol + 
					", " + pos.getRowSpan() + "," + colWidth + ");");
	}

/**
 * Prints a character group, then for each sorted child its construction followed by its placement.
 * The previous and next sorted children are passed so printAddCharGroupItem can find neighbours on
 * the same row.
 */
public void visitCharacterGroup(DHTMLCharacterGroup a_charGroup) throws DHTMLException
{
		String widgetIdentifier = getWidgetIdentifier(a_charGroup);

		// Create a character group
            int rowCount = a_charGroup.getNumberOfRows();
            int colCount = a_charGroup.getNumberOfColumns();

		String creattionClause = "XCharacterGroup "+ widgetIdentifier + " = WF.createXCharacterGroup"; 

		// The false flag marks an ordinary character group; a group box writes true in the same
		// position.
		String clause = creattionClause + "(" + String.valueOf(rowCount) + ", " + String.valueOf(colCount) + ", false";

		 // print followed by println writes one line; indentation is added only before the first
		 // part.
		 print(clause);
		 println(");");

		 startIndent();

			// Children spanning more than one row act as the boxes that printAddCharGroupItem uses
			// to limit columns.
			Vector verticalWidgets = new Vector();
			// collect any widget with rowspan > 1
			
			List widgets	= a_charGroup.getWidgets();
			Iterator ite = widgets.iterator();
			while(ite.hasNext())
			{
				DHTMLWidget childWidget = (DHTMLWidget)ite.next();
				Rectangle pos = childWidget.getPosition();
				if (pos.getRowSpan() > 1)
					verticalWidgets.add(childWidget);
			}

		// now print the items
		 List sortedChildWidgets = a_charGroup.getSortedWidgets();
		 
		 for(int j=0; j< sortedChildWidgets.size();j++)
		 {
			 DHTMLWidget nextWidget =null;
			 DHTMLWidget previousWidget =null;

			 
			 DHTMLWidget widget = (DHTMLWidget)sortedChildWidgets.get(j);
			 if(j+1 < sortedChildWidgets.size())
				 nextWidget = (DHTMLWidget)sortedChildWidgets.get(j+1);
			 if(j >0)
				 previousWidget = (DHTMLWidget)sortedChildWidgets.get(j-1);
			
			 try
			 {
				 // Construction comes before placement, so the addItem line refers to a declared
				 // variable; any failure is wrapped in DHTMLException.
				 widget.accept(this);
			 }
			 catch(Exception e)
			 {
				 throw new DHTMLException(e);
			 }

			 printAddCharGroupItem(verticalWidgets, a_charGroup, previousWidget, widget, nextWidget);

		 }
		 endIndent();
}


    /*
     * Character group box
     */
    public void visitCharacterGroupBox(DHTMLCharacterGroupBox a_characterGroupBox)
    {
        // Leaf widgets print only their own construction here; the parent's visitor prints the
        // line that places them.
        printWidgetConstructionScript(a_characterGroupBox);
    }

    /*
     * Static text button
     */
    
    public void visitButton(DHTMLButton a_button)
    {
        printWidgetConstructionScript(a_button);
    }

    	public void visitLabel(DHTMLLabel a_label)
    	{
			printWidgetConstructionScript(a_label);
    	}    

    	public void visitEditField(DHTMLEditField a_editField)
    	{
			printWidgetConstructionScript(a_editField);
    	}

    	public void visitTextArea(DHTMLTextArea a_textArea)
    	{
			printWidgetConstructionScript(a_textArea);
    	}

    	public void visitDateField(DHTMLDateField a_dateField)
    	{
			printWidgetConstructionScript(a_dateField);
    	}

    	public void visitTimeField(DHTMLTimeField a_timeField)
    	{
			printWidgetConstructionScript(a_timeField);
    	}

    	public void visitListBox(DHTMLListBox a_listBox)
    	{
			printWidgetConstructionScript(a_listBox);
    	}

		public void visitListBoxForString(DHTMLListBoxForString a_listbox)
    	{
			printWidgetConstructionScript(a_listbox);
    	}

    	public void visitRadioGroup(DHTMLRadioGroup a_radioGroup)
    	{
			printWidgetConstructionScript(a_radioGroup);
    	}

    	public void visitRadioButton(DHTMLRadioButton a_radioButton)
    	{
			printWidgetConstructionScript(a_radioButton);
    	}

    	public void visitCheckBox(DHTMLCheckBox a_checkBox)
    	{
			printWidgetConstructionScript(a_checkBox);
    	}
	
		public void visitPicture(DHTMLPicture a_dhtmlPicture)
		{
			printWidgetConstructionScript(a_dhtmlPicture);
		}
		
		public void visitLineWidget(DHTMLLineWidget a_lineWidget) 
		{
			printWidgetConstructionScript(a_lineWidget);
		}

		public void visitGrid(DHTMLGrid a_grid)
		{
            printWidgetConstructionScript(a_grid);
		}

        /**
         * Prints one XContainer per tab, then the XTab with one page per tab and that tab's menus.
         * When the backend version is the first of the four that getBackendVersion knows, each
         * container comes from a CreateXContainer method that printForm writes after the
         * constructor. Otherwise the tab's contents are printed inline.
         */
        public void visitTabs(DHTMLTabs a_tabs) throws DHTMLException
        {
            startIndent();
            
            List tabList = a_tabs.getTabs();
            
            // first write the containers for each tab
            
            for (int i=0; i < tabList.size(); i++)
            {
                DHTMLTabs.Tab a_tab = (DHTMLTabs.Tab)tabList.get(i);
                String wizWidgetIdentifier = getWidgetIdentifier(a_tab);
            
                int tabIndex = a_tab.getTabIndex();
                // Recorded before any menu is printed, because MenuWriter prefixes tab menu names
                // with this index.
                this.m_tabGroupIDToIndex.put(wizWidgetIdentifier, String.valueOf(tabIndex));
            
                if (isBaanIV())
                {                       
                    String creationClause = "XContainer " + wizWidgetIdentifier + " = "+ "CreateXContainer"+wizWidgetIdentifier+"(WF, d0, erpCommands);";
                    println(creationClause);                
                } else
                {
                    // The tab index is quoted, as in WF.createXContainer("2") for index 2.
                    String creationClause = "XContainer "+wizWidgetIdentifier + " = WF.createXContainer" + "(\""+tabIndex+"\")";
                    println(creationClause+ ";");
                    startIndent();
                    printSingleGroupContainer(a_tab, wizWidgetIdentifier);
                    endIndent();
               }
            }
            endIndent();
                
            // The XTab is declared after all containers, since each addTabPage call below passes a
            // container variable.
            String tabsWizWidgetIdentifier = getWidgetIdentifier(a_tabs);
            String creationTabClause = "XTab "+tabsWizWidgetIdentifier + " = WF.createXTab()";
            println(creationTabClause+ ";");
            startIndent();

            // now generate the commands and button bar entries for a tab
            // the a_tab will be the working context for the tab pages, commands and buttons derived from it
   
            for (int i=0; i < tabList.size(); i++)
            {
                DHTMLTabs.Tab a_tab = (DHTMLTabs.Tab)tabList.get(i);
                String a_tabContainer = getWidgetIdentifier(a_tab);
                String tlabel = a_tab.getLabel();
                
                Contract.require(!Contract.isOff() && tlabel == null ? "each tab should have a label" : null);
                // Page variables are the tab pane variable plus page and the position in the list,
                // for example w4page0 and w4page1.
                String a_tabPage = tabsWizWidgetIdentifier+"page" + i; 
                println("XTab.TabPage "+a_tabPage+" = "+tabsWizWidgetIdentifier+".addTabPage("+StringUtil.jsDoubleQuoted(tlabel)+", "+a_tabContainer+");"); 
                // Tab context for MenuWriter: the page variable receives tab commands, and the
                // container id selects the index prefix.
                m_currentTabPageId = a_tabPage;
                this.m_currentTabId = a_tabContainer;
                
                startIndent();
                this.m_menuWriter.printTabMenus(a_tab);
                endIndent();
                // Only the container id is cleared; m_currentTabPageId keeps the last page until
                // the next tab sets it.
                m_currentTabId = null;
           } 
            
            endIndent();
            
        }
	
	/**************************************************************************************************************************************
	 * DHTML Form Writer
	 *************************************************************************************************************************************/

	/**
	 * @return whether this writer is active with respect to writing
	 */
	public boolean isActive()
	{
		return m_printWriter != null;
	}

	/**
	 * @param a_printWriter The printWriter to set.
	 */
	public void setPrintWriter(PrintWriter a_printWriter)
	{
		// Must be called before each printForm, since finishPrinting detaches the writer.
		this.m_printWriter = a_printWriter;
	}
	/**
	 * Prints out the form
	 * @param a_form
	 * @throws DHTMLException
	 */
	public void printForm(DHTMLForm a_form) throws DHTMLException
	{
		// Entry point, and the order matters: the tab group list comes before any BackendGroup is
		// built, identifiers before any script refers to them, and the class head before the
		// constructor and methods.
		Contract.require(!Contract.isOff() && !isActive() ? "builder should be active" : null);

		// Only line-start and indentation state are reset; identifier tables keep entries from
		// earlier forms.
		m_atBeginningOfLine				= true;
		m_currentIndentLevel			= 0;
		m_form							= a_form;

		// Needed before createGroupMap, whose BackendGroup constructor searches the tab group
		// list.
		this.createTabGroupList();
		
		createWidgetIdentifiers();
		createDataSourceIdentifiers();

		String formName = getClassName();

		printHead(formName, a_form.getHeader());

		// For the first known backend version, commands are fields assigned in a createCommands
		// method, and every tab gets a container factory method. Otherwise, commands are locals of
		// the constructor.
		if (isBaanIV())
    		printCommandDeclarations();

		printConstructor(formName);

		if (isBaanIV())
			printCommandInitialisationMethod();

		if (isBaanIV())
		{
			for (Iterator allWidgets = m_form.getAllWidgets().iterator(); allWidgets.hasNext(); )
			{
				DHTMLWidget widget = (DHTMLWidget)allWidgets.next();
				if (widget instanceof DHTMLTabs)
				{
					// Counts from 1 within each tab pane, in list order.
					int tabIndex = 1;

					for (Iterator tabPages = ((DHTMLTabs)widget).getTabs().iterator(); tabPages.hasNext(); )
					{
						DHTMLTabs.Tab tabPage = (DHTMLTabs.Tab)tabPages.next();

						String wizWidgetIdentifier = getWidgetIdentifier(tabPage);
						printSingleGroupContainerMethod(tabPage, wizWidgetIdentifier, tabIndex);

						tabIndex++;
					}

				}
			}
		}
		finishPrinting();
	}

	/**
	 * returns the class name.
	 */
	private String getClassName()
	{
		DHTMLDataSource dataSource = m_form.getDataSources().iterator().next();
		String className = dataSource.getBackendSourceName();   			
		Map attributeMap = m_form.getUserVars();
		String title ="";
			title = m_form.getRepresentation();
	
		String backend = null;
		String toplines = null;
		if(attributeMap != null)
		{
			backend = (String)attributeMap.get("u_BACKEND_VERSION");
			toplines = (String)attributeMap.get("u_TOPLINES");
		}

		if (!"BaanIV".equals(backend))
			className = className+title;

		if (toplines != null)
			className = className+"_tl"+toplines;

		return className;
	}
	/**
	 * Prints the head of the form
	 * @param formName
	 */
	private void printHead(String formName, String formHeader)
	{
		// Opens the class with the header text, imports, declaration and opening brace, leaving
		// the indentation one level in for the rest of the class.
		if (formHeader!= null && formHeader.length() > 0)
			println(formHeader);
		println("import com.calravio.webtop.client.Command;");
		println("import com.calravio.erp.client.*;");
		println("import com.calravio.webtop.client.widgets.*;");
		println();
		println("public class " + formName + " extends ERPForm");

		println("{");
		startIndent();
	}
	/**
	 * Prints the constructor of the form
	 * @param formName
	 * @throws DHTMLException
	 */
	private void printConstructor(String formName) throws DHTMLException
	{
	
		// Prints the constructor in a fixed order that the generated code depends on: super call,
		// user variables, satellites, the handler and WF locals, data sources, erpCommands from
		// d0, commands, title, button bar, menus, container c0, and finally the widgets, which
		// refer to all earlier variables.
		String title = m_form.getRepresentation();
	
		 Iterator dataSources = m_form.getDataSources().iterator(); 
		 
		 // Focus events are enabled when the first data source needs them; a form without data
		 // sources writes false.
		 boolean fireFocusEvents = false;
    		 
		 if (dataSources.hasNext())
		 {
       		 DHTMLDataSource dataSource = (DHTMLDataSource)dataSources.next();
        	 fireFocusEvents = dataSource.focusEventsAreNeeded();
		 }
		 
		println("public " + formName);
		
		println("(Backend a_backend, String a_formCode, Session a_startupSession, boolean a_customize)");
		println("{");
		startIndent();
		println("super(a_backend, a_formCode, a_startupSession, a_customize," + new Boolean(fireFocusEvents).toString() + ");"); 

		printUserVars();

		if(m_form.hasSatellites()) {
			Iterator satellites = m_form.getSatellites().iterator();
			while(satellites.hasNext())
			{
				// Each satellite entry must hold at least four strings, all passed in quotes.
				String[] satelliteInfo = (String[])satellites.next();
				CommaSeparatedList args = new CommaSeparatedList();
				args.appendInDoubleQuotes(satelliteInfo[0]);
				args.appendInDoubleQuotes(satelliteInfo[1]);
				args.appendInDoubleQuotes(satelliteInfo[2]);
				args.appendInDoubleQuotes(satelliteInfo[3]);
				
				println("addSatellite"+args.getInBrackets()+";");
			}
		}

		println("FourGLSessionHandler handler = getFourGLSessionHandler();");
		println("XWidgetFactory WF = getWF();");

		// print the  construction scripts for the datasources that occur on the form
		printDataSourceConstructionScripts();

		// retrieve the standard command container
		println("CommandsERP erpCommands = d0.getERPCommands();");
     
		// print out all declared commandhandlers
		if (isBaanIV())
			println("createCommands(d0);");
		else
			printLocalHandlerDeclarations();

       // set the title of the session
	   CommaSeparatedList args = new CommaSeparatedList();     
	   // setTitle gets the form title, not the representation that the class name and the menu
	   // choices use.
	   args.appendInDoubleQuotes(m_form.getTitle());
        	
	   println("setTitle" + args.getInBrackets() +";");
        	
	   // print the session buttons
	   m_menuWriter.printSessionButtonBar();

	   // print the menus of the session
       if (!"zoom".equalsIgnoreCase(title) || isBaanIV())
       		m_menuWriter.printSessionMenus();

       // The top-level container gets tab index -1; printWidgetConstructionScripts adds the form's
       // root group to it.
       println("XContainer c0 = WF.createXContainer(\"-1\");");
       println("setTopLevelContainer(c0);");
       
       // print the widgets for the form
       printWidgetConstructionScripts();

       // finish the constructor
       endIndent();
       println("}");


	}
	

	/**
	 * prints out the user defined variables
	 */
	private void printUserVars()
	{
    	// Three user variables become setter calls: the backend version, customization prohibition
    	// when its value is true in any case, and the secondary title when the form has
    	// satellites. Every other variable is declared as a String local, so u_TITLE with value
    	// Main gives String u_TITLE = "Main". The order follows the map's iteration.
    	Map m = m_form.getUserVars();

    	// user defined variables 	
    	if(m != null)
    	{
    		Set uv_set = m.keySet();
    		for (Iterator uv_iter = uv_set.iterator();uv_iter.hasNext();)
    		{
    			String userVarName = (String)uv_iter.next();
    			
    			String userVarValue = (String)m.get(userVarName);

    			if (userVarName.equals("u_BACKEND_VERSION"))
    			{
    				println("setBackendVersion(" + StringUtil.jsDoubleQuoted(userVarValue) +");");
    				continue;	
				}
				else if (userVarName.equals("u_CUSTOMIZATION_PROHIBITED"))
				{
				   if (userVarValue.equalsIgnoreCase("true"))
				   {
					  println("setCufiAuthBySession(false);");
				   }
				   continue;
				}    			
    			else if(userVarName.equals("u_SECONDARY_TITLE"))
    			{
    				if (m_form.hasSatellites())
    				    println("setSecondaryTitle(" + StringUtil.jsDoubleQuoted(userVarValue) +");");
    				continue;	    				
    			}
				
    			println("String " + userVarName + " = " + StringUtil.jsDoubleQuoted(userVarValue) + ";");
    		}
    		println();
    	}
	}
	/**
	 * Retrieve the current backend version
	 */
	private String getBackendVersion()
	{
    	// Finds u_BACKEND_VERSION by looping over the keys and maps its four known values to
    	// readable version strings. A missing map, a missing variable or any other value gives an
    	// empty string.
    	Map m = m_form.getUserVars();

    	// user defined variables 	
    	String backendVersion = "";
    	if(m != null)
    	{
    		Set uv_set = m.keySet();
    		for (Iterator uv_iter = uv_set.iterator();uv_iter.hasNext();)
    		{
    			String userVarName = (String)uv_iter.next();
    			
    			if (userVarName.equals("u_BACKEND_VERSION"))
    			{
    				backendVersion = (String)m.get(userVarName);
    			}
    		}
    	}
    	
    	// store the version in a more readable form
    	if (backendVersion.equals("BaanIV"))
    		backendVersion = "Baan 4.0c";
    	else if (backendVersion.equals("Corelli"))
    		backendVersion = "iBaanERP 5.0c";
    	else if (backendVersion.equals("Reger"))
    		backendVersion = "iBaanERP 5.2a"; 
    	else if (backendVersion.equals("Gemini"))
    		backendVersion = "iBaanERP 6.0";
    	else
    		backendVersion = "";

    	return backendVersion;		
	}

	private boolean isBaanIV()
	{
		// True only for the first of the four known versions; the map is searched again on every
		// call.
		return getBackendVersion().equals("Baan 4.0c");
	}

	/**
	 * Declares each non-standard command as a local through d0.newCommand. The arguments are the
	 * full action id, the labels (or an ERROR placeholder when there are none), the access key or
	 * null, and the shortcut key or an empty string.
	 */
	private void printLocalHandlerDeclarations()
	{
		Iterator commandHandlerIte = m_form.getCommandHandlers().iterator();
		
		while(commandHandlerIte.hasNext())
		{
			IDHTMLCommandHandler handler = (IDHTMLCommandHandler)commandHandlerIte.next();
			if (!handler.isStandardCommand())
			{
				CommaSeparatedList labels		= new CommaSeparatedList();			
				String[] handlerLabels			= handler.getLabels();
				if (handlerLabels != null)
				{
					for(int i=0;i<handlerLabels.length;i++)
					{
						labels.appendInDoubleQuotes(handlerLabels[i]);
					}
				} else
				{
					labels.appendInDoubleQuotes("ERROR - "+handler.getActionID());
				}
				
				CommaSeparatedList commandArguments		= new CommaSeparatedList();
				// Alternative commands carry their number in the full action id, such as
				// form:2:abc.
				commandArguments.appendInDoubleQuotes(getFullActionID(handler));
				commandArguments.append("new String[] " + labels.getInBraces());

				String accelerator = null;
				if (handler instanceof DHTMLCommand)
					accelerator = ((DHTMLCommand)handler).getAccessKey();

				String variableName = getCommandIdentifier(handler);
				String newCommandCutomization = null;
				String newCommandStatement = "com.calravio.webtop.client.Command " + variableName + " = d0.newCommand";


				if (accelerator == null)
				{
					commandArguments.append( "null" );
				}
				else
				{
					commandArguments.appendInDoubleQuotes( accelerator);
				} 

                String shortcutKey = handler.getShortcutKey();

                if (shortcutKey != null)
                {
                	// Shortcut keys are rewritten into key-stroke form, so Ctrl+Shift+S becomes
                	// ctrl shift S.
                	shortcutKey = StringUtil.replace(shortcutKey, "Ctrl+", "ctrl ");
                	shortcutKey = StringUtil.replace(shortcutKey, "Alt+", "alt ");
                	shortcutKey = StringUtil.replace(shortcutKey, "Shift+", "shift ");                	
                	commandArguments.appendInDoubleQuotes(shortcutKey);
                }
				else
                	commandArguments.appendInDoubleQuotes("");                

                println(newCommandStatement + commandArguments.getInBrackets() + ";");				
			}
		}
	}
	/**
	 * Declares a null-initialised field per non-standard command; createCommands assigns them
	 * later, from the constructor.
	 */
	private void printCommandDeclarations()
	{
		Iterator commandHandlerIte = m_form.getCommandHandlers().iterator();
		
		while(commandHandlerIte.hasNext())
		{
			IDHTMLCommandHandler handler = (IDHTMLCommandHandler)commandHandlerIte.next();
			if (!handler.isStandardCommand())
			{
				print("private com.calravio.webtop.client.Command ");
				println(getCommandIdentifier(handler) + " = null;");			
			}
		}
		println();
	}
	// only for BaanIV
	private void printCommandInitialisationMethod()
	{
		// Writes createCommands, which assigns the fields declared by printCommandDeclarations. It
		// uses the same arguments that printLocalHandlerDeclarations passes to locals, with the
		// data source parameter in place of d0.
		println("");
        println("private void createCommands(DataSource a_datasource)");
        println("{");
        startIndent();

		Iterator commandHandlerIte = m_form.getCommandHandlers().iterator();  
		
		while(commandHandlerIte.hasNext())
		{
			IDHTMLCommandHandler handler = (IDHTMLCommandHandler)commandHandlerIte.next();

			if (handler.isStandardCommand())
			{
				continue;
			}
				CommaSeparatedList labels		= new CommaSeparatedList();			
				String[] handlerLabels			= handler.getLabels();
				if (handlerLabels != null)
				{
					for(int i=0;i<handlerLabels.length;i++)
					{
						labels.appendInDoubleQuotes(handlerLabels[i]);
					}
				} else
				{
					labels.appendInDoubleQuotes("ERROR - "+handler.getActionID());
				}


				CommaSeparatedList commandArguments		= new CommaSeparatedList();
				commandArguments.appendInDoubleQuotes(getFullActionID(handler));
				commandArguments.append("new String[] " + labels.getInBraces());

				String accelerator=null;
				if (handler instanceof DHTMLCommand)
				{
					IDHTMLCommandHandler handlerContainingAccelerator = handler;
					accelerator = ((DHTMLCommand)handlerContainingAccelerator).getAccessKey();
				}

				String variableName = getCommandIdentifier(handler);
				String newCommandCutomization = null;
				String newCommandStatement = "" + variableName + " = a_datasource.newCommand"; 

				if (accelerator == null)
					commandArguments.append("null");
				else
					commandArguments.appendInDoubleQuotes(accelerator);

                String shortcutKey = handler.getShortcutKey();

                if (shortcutKey != null)
					{
						shortcutKey = StringUtil.replace(shortcutKey, "Ctrl+", "ctrl ");
         	       shortcutKey = StringUtil.replace(shortcutKey, "Alt+", "alt ");
            	    	shortcutKey = StringUtil.replace(shortcutKey, "Shift+", "shift ");                	
                		commandArguments.appendInDoubleQuotes(shortcutKey);
					}	
                else
                	commandArguments.appendInDoubleQuotes("");  
                	
                println(newCommandStatement + commandArguments.getInBrackets() + ";");
		}
        endIndent();
        println("}");
	}

	/**
	 * prints the construction scripts for all widgets that are present on the form
	 *
	 */
	private void printWidgetConstructionScripts() throws DHTMLException
	{
		// createGroupMap fills the backend groups before printGroups declares them and before any
		// XGroup constructor looks them up. Exceptions from either step are wrapped in
		// DHTMLException.
		try
		{  	
			// create the groups that belong to the backend
			createGroupMap();
			printGroups();
			// now print the contents/widgets that belong to the main container of the class
			printSingleGroupContainer(m_form, "c0");

		}
		catch(Exception e)
		{
			throw new DHTMLException(e);
		}
	}

	/**
	 * The construction scripts for a tab need to be generated in a method
	 * This method need to generate the components (widgets) that occur on a page
	 */
    private void printSingleGroupContainerMethod(DHTMLPage a_page, String a_pageName, int tabIndex) throws DHTMLException
	{
		// Its parameter names match the variables the constructor uses, so the widget scripts
		// printed inside work unchanged.
		println("");
		println("private XContainer CreateXContainer" + a_pageName+ "(XWidgetFactory WF, DataSource d0, CommandsERP erpCommands)");
		println("{");
		startIndent();
		
		String creationTabClause = "XContainer "+a_pageName+" = WF.createXContainer(\""+tabIndex+"\");";
		println(creationTabClause);
		
		startIndent();
		printSingleGroupContainer(a_page, a_pageName);
		endIndent();
		
		// The tab container is returned to the declaration that visitTabs printed.
		println("return "+a_pageName+";");
		endIndent();
		println("}");
	}    
	
	/**
	 * Create the content of the form in a single container
	 * This method need to generate the components (widgets) that occur on a page
	 */
	private void printSingleGroupContainer(DHTMLPage a_page, String a_container) throws DHTMLException
	{
		// Visiting the root group prints the whole widget tree; the root group is then added to
		// the container variable.
		DHTMLGroup containerGroup = a_page.getRootGroup();

		try
		{
      	   containerGroup.accept(this);
		}
		catch(Exception e)
		{
			throw new DHTMLException(e);
		}
		String containerCaller = a_container;
		String childID = getWidgetIdentifier(containerGroup);
		println(containerCaller + ".addWidget("+childID+");");
	}
	
	/**
	 * Declares each data source, writes one addColumn line per column (name, type name, browsable
	 * and mandatory flags, case and zoom session code), then hands the data source to the session
	 * handler.
	 */
	private void printDataSourceConstructionScripts()
	{
		if(!this.formHasDataSources())
			return;

		Iterator dataSourceIte = m_form.getDataSources().iterator();
		while(dataSourceIte.hasNext())
		{
			DHTMLDataSource dataSource	= (DHTMLDataSource)dataSourceIte.next();
			String identifier			= getDataSourceIdentifier(dataSource);
			
			// print followed by println keeps the declaration and the factory call on one line.
			print("DataSource " + identifier + " = "); 
			println( "createDataSource();");
			                                          
			startIndent();
			Iterator columnIte = dataSource.getColumns().iterator();
			
			while(columnIte.hasNext())
			{
				DHTMLDataSource.Column column = (DHTMLDataSource.Column)columnIte.next();

				String name = column.getName();
				String typeName = column.getTypeName();
				String caseName = column.getCase();
				String zoomSessionCode = null;

				if (zoomSessionCode == null)
					zoomSessionCode = column.getZoomSessionCode();

				// A missing case or zoom code is written as an empty quoted string, as in
				// addColumn("id","long",false,true,"","").
				if (zoomSessionCode == null)
					zoomSessionCode = "";

				boolean browsable = column.isBrowsable();
				boolean mandatory = column.isMandatory();
				
				print(identifier + ".addColumn"+ "(\"" + name + "\",\""+typeName+"\"");
				print(","+browsable);
				print(","+mandatory);
				
				if (caseName == null)
					caseName = "";
				
				println(",\""+caseName+"\", \""+zoomSessionCode+"\");");
			}
			endIndent();
			
            println("handler.setDataSource(" + identifier + ");");
		}
	}
	/**
	 * print the construction script for the specified widget
	 * @param a_widget
	 */
	private void printWidgetConstructionScript(DHTMLWidget a_widget)
	{

		// A widget class without registered properties leaves properties null here.
		WidgetProperties properties = getWidgetPropertiesFor(a_widget);
		String[] script = properties.getConstructionScript(a_widget, this);
		for (int i = 0; i < script.length; i++)
		{
			println(script[i]);
		}
	}
	 
	/**
	 * Indentation changes are allowed only at a line start, so a half-written line keeps one
	 * consistent indentation.
	 */
	private void startIndent()
	{
		Contract.require(!Contract.isOff() && !m_atBeginningOfLine ? "indentation can only be changed at beginning of a line" : null);
		m_currentIndentLevel++;
	}

	 private void endIndent()
	 {
		 Contract.require(!Contract.isOff() && !m_atBeginningOfLine ? "indentation can only be changed at beginning of a line" : null);
		 
		 // An unbalanced endIndent writes a warning line directly to the writer, without
		 // indentation, and leaves the level at 0.
		 if(m_currentIndentLevel == 0)
		 {
			 m_printWriter.println("<!-- Warning: end indent without start -->");
			 return;
		}               
		 m_currentIndentLevel--;
	 }

	 /**
	  * print a string
	  * @param a_string
	  */
	private void print(String a_string)
	 {
		 // Leaves the line open; a following print or println continues it without new
		 // indentation.
		 Contract.require(!Contract.isOff() && !this.isActive() ? "builder should be active" : null);
		
		 printIndentation();
		 // Non-ASCII characters are escaped by StringUtil before writing.
		 m_printWriter.print(StringUtil.escapeNonAscii(a_string));
		 m_atBeginningOfLine = false;
	 }
	 

	/**
	 * prints a string
	 * @param a_string
	 */
	private void println(String a_string)
	{
		Contract.require(!Contract.isOff() && !this.isActive() ? "builder should be active" : null);

		printIndentation();
		m_printWriter.println(StringUtil.escapeNonAscii(a_string));
		m_atBeginningOfLine = true;
	}
	

	/**
	 * print an ( empty) line
	 */
	private void println()
	{
		println("");
	}
	
	private void printIndentation()
	{
		Contract.require(!Contract.isOff() && !this.isActive() ? "builder should be active" : null);

		// Indentation is written only once per line, before its first piece of text.
		if (!m_atBeginningOfLine)
			return;
        
		if (m_useIndentation)
			for (int i = 0; i < m_currentIndentLevel; i++)        
				m_printWriter.print("   ");

		if (m_javaScriptCommentMode)
			m_printWriter.print("// ");
	}
	
	private void finishPrinting()
	{
		// Closes the class brace that printHead opened. The writer is flushed and detached but not
		// closed, so the caller keeps ownership of it.
		println("}");
		Contract.require(!Contract.isOff() && !this.isActive() ? "builder should be active" : null);

		m_printWriter.flush();
		m_printWriter = null;

		Contract.ensure(!Contract.isOff() && this.isActive() ? "builder should not be active" : null);
	}

	/**
	 * Numbers every widget in getAllWidgets order as w0, w1 and so on, and the tabs of a tab pane
	 * take the numbers right after the pane. A group, a pane with two tabs and a field give w0, w1
	 * for the pane, w2 and w3 for the tabs, and w4. Grid children get c names instead.
	 */
	private void createWidgetIdentifiers()
	{
		Iterator ite = m_form.getAllWidgets().iterator();
		int counter = 0;
		
		while(ite.hasNext())
		{
			DHTMLWidget widget = (DHTMLWidget)ite.next();
			
			m_idTable.put(widget, "w"+counter);
			counter++;
			if(widget instanceof DHTMLTabs)
			{
				DHTMLTabs tabs = (DHTMLTabs)widget;
				List tabGroupList = tabs.getTabs();
				for(int i =0 ;i < tabGroupList.size() ;i++)
				{
					DHTMLTabs.Tab tab = (DHTMLTabs.Tab)tabGroupList.get(i);
					m_idTable.put(tab, "w"+counter);
					counter++;
				}
			} // handle the grid separately because of the column events
			else if (widget instanceof DHTMLGrid)
			{
				DHTMLGrid grid = (DHTMLGrid)widget;
				Iterator gridWidgetIterator = grid.getWidgets().iterator();
				while (gridWidgetIterator.hasNext())
				{
					DHTMLWidget gridWidget = (DHTMLWidget)gridWidgetIterator.next();
					// Column names are shared across all grids and forms printed by this instance.
					String columnIdentifier = "c"+String.valueOf(m_colomnVarCntr++);
					m_columnWidgets.put(gridWidget,columnIdentifier);
				}
			}
		}
	}

	/**
	 * generate a unique id for each datasource
	 *
	 */
    private void createDataSourceIdentifiers()
    {
        // Data sources are numbered d0, d1 and so on in iteration order, which is why several
        // scripts can assume the first one is d0.
        Iterator ite = m_form.getDataSources().iterator();
        int tempCounter = 0;
        
        while(ite.hasNext())
        {
            DHTMLDataSource dataSource = (DHTMLDataSource)ite.next();

			String tempID = "d"+tempCounter;

			m_idTable.put(dataSource, tempID);
			tempCounter++;
        }
    }
	/**
	 * @param a_object
	 * @return the identifier of the widget, tab or datasource
	 */
	private String getWidgetIdentifier(Object a_object)
	{
		return (String)m_idTable.get(a_object);
	}

    /**
	 * find the column variable within a grid associated with a widget
	 * @param a_widget
	 * @return the column variable
     */
	private String getColumnWidgetIdentifier(DHTMLWidget a_widget)
    {
        return (String)m_columnWidgets.get(a_widget);       
    }

	/**
	 * @param a_dataSource
	 * @return the identifier of the datasource
	 */
	private String getDataSourceIdentifier(DHTMLDataSource a_dataSource)
	{
		// Requires an identifier assigned by createDataSourceIdentifiers.
		Contract.require(!Contract.isOff() && !m_idTable.containsKey(a_dataSource) ? "Table should contain a datasource" : null);

		return (String)m_idTable.get(a_dataSource);
	}
	
	/**
	 * test if the form has a datasource
	 */
	private boolean formHasDataSources()
	{
		return m_form.getDataSources().iterator().hasNext();
	}

	/**
	 * prints the virtual groups and their member groups
	 */
	 private void printGroups()
	{
		// Declares one XVirtualGroup per distinct backend group variable, then the addMember calls
		// between them.
		if (!hasBackendGroups())
			return;

	    Collection virtualGroups = new HashSet();

		// first get all unique widgetids
		Map uniqueWidgetIdMap = new TreeMap();  // uses natural ordering
		// A TreeMap sorts the variable names as strings, so g10 is declared before g2. When two
		// backend groups share a variable, the first one in iteration keeps it.
		Iterator iter = getBackendGroups().iterator();
		while(iter.hasNext())
		{
			BackendGroup grp = (BackendGroup)iter.next();

			String widgetId = grp.widgetId;
			if (!uniqueWidgetIdMap.containsKey(widgetId))
				uniqueWidgetIdMap.put(widgetId, grp);
		}

		// for all the java widgets create the XVirtualGroup here
	    Set entries = uniqueWidgetIdMap.entrySet();
		Iterator entryItr = entries.iterator();
		while (entryItr.hasNext())
		{
			Map.Entry entry = (Map.Entry)entryItr.next();
			String widgetId = (String)entry.getKey();
			BackendGroup grp = (BackendGroup)entry.getValue();
			// Group 12 gives XVirtualGroup g12 = c0.createVirtualGroup(12); the group id is
			// written without quotes.
			println("XVirtualGroup "+widgetId+" = "+"c0" + ".createVirtualGroup("+grp.groupId+");");
			virtualGroups.add(widgetId);
	    }

		Map groupsMap = m_form.getGroupMap();
		Collection allBackendGroups = uniqueWidgetIdMap.values();

		List added = new ArrayList();

	    Iterator it = allBackendGroups.iterator();
		while (it.hasNext())
		{
			BackendGroup bgrp = (BackendGroup)it.next();
			String bg_id = bgrp.groupId;
			// Only member groups that are themselves declared virtual groups are added. A group is
			// never its own member, and each member is added once per group.
			Collection grpMmbrs = (Collection)groupsMap.get(bg_id);
			if (grpMmbrs != null)
			{
				Iterator i = grpMmbrs.iterator();
				while (i.hasNext())
				{
					Object member = i.next();
					if (member instanceof Group)
					{
						// it's a member group
						// don't add to collection unless it's in the allBackendGroups collection
						String mwidget = ((Group)member).getId();
						String wId= getWidgetIdFromBackendGroupId(allBackendGroups, mwidget);
						if (wId != null && !bg_id.equals(mwidget))
						{
							if (!added.contains(wId))
							{
								added.add(wId);
								println(bgrp.widgetId+".addMember("+wId+");");
							}
						}
					}
				}
				// Cleared per group, so the same member can be added to several groups.
				added.clear();
			}
		}
	}

	/**
	 * Linear search for the variable of the backend group with this id; null when none matches.
	 */
	private String getWidgetIdFromBackendGroupId(Collection allBackendGroups,
												 String backendGroupId)
	{
		String result = null;

		Iterator itr = allBackendGroups.iterator();
		while (result == null && itr.hasNext())
		{
			BackendGroup bgrp = (BackendGroup)itr.next();
			if (backendGroupId.equals(bgrp.groupId))
				result = bgrp.widgetId;
		}

		return result;
	}

	/**
	  * prints the construction of an XGroup with its size, box, alignment, label,
	  * optional checkbox field and virtual group.
	  */
	 private void printXGroupConstructor(DHTMLGroup a_group, String a_groupId, String a_virtualGroupId)
	 {
		 // XGroup arguments: rows, columns, box flag, max-width flag, alignment and label, then
		 // four checkbox arguments when both checkbox values are found, the virtual group variable
		 // or null, and the dashboard flag.
		 int rowAmount = a_group.getNumberOfRows();
		 int columnAmount = a_group.getNumberOfColumns();
		 boolean borderedBox = a_group.getShowBox();
         String checkboxField = a_group.getCheckboxField();  
         boolean autoWrap = a_group.getMakeMaxWidth();
         int alignment = a_group.getGroupAlignment().intValue();
         String groupLabel = a_group.getLabel();
             
		 CommaSeparatedList args = new CommaSeparatedList();
		 args.append(rowAmount);
		 args.append(columnAmount);
		 args.append(borderedBox);
		 args.append(autoWrap);   
		 args.append(alignment);
         args.appendInDoubleQuotes(groupLabel);
         
         if (checkboxField != null)
         {
            // the first dataSource of the form should contain the checkboxField         
            DHTMLDataSource dataSource = m_form.getDataSources().iterator().next();

            // The checkbox field must be a column of the first data source.
            String dataSourceIdentifier = getDataSourceIdentifier(dataSource);
            DHTMLDataSource.Column column = dataSource.getColumn(checkboxField);
            
            // The values fall back to the keys 1 and 2 when the type has no true or false value.
            // If either is still null, no checkbox arguments are written at all.
            Value chkValue = getCheckboxValue(column, "truevalue", "1");
            Value unchkValue = getCheckboxValue(column, "falsevalue", "2");
            
            if (chkValue != null && unchkValue != null)
            {
                String chkDescription = chkValue.getDescription();
                String unchkDescription = unchkValue.getDescription();
        
                args.appendInDoubleQuotes(checkboxField);
                args.append(dataSourceIdentifier);
                args.appendInDoubleQuotes(chkDescription);
                args.appendInDoubleQuotes(unchkDescription);
            }	 
        }   
        args.append(a_virtualGroupId != null ? a_virtualGroupId : "null");
        args.append(a_group.isDashboardGroup());

		 println("XGroup "+a_groupId + " = WF.createXGroup" + args.getInBrackets()+";");
	 }


    /**
     * The column type must implement ISetType. The value found by description wins over the value
     * with the default key.
     */
    private Value getCheckboxValue(DHTMLDataSource.Column a_column, String a_valueTypeDescription, String a_defaultValue)
    {
        Value result = null;

	    DataType dataType = a_column.getType();

	    Value value = ((ISetType)dataType).getValueOfType(a_valueTypeDescription);
        if (value == null)
            value = ((ISetType)dataType).getValue(a_defaultValue);

        result = value;

        return result;
    }
        
	/**
	 * Creates a Map with Group's as keys and a list containing the members. These members can be controls or other groups.
	 * The group will possibly be used even on a different part of the form and will be realised as a Virtual group
	 * on the client
	 */
	private void createGroupMap()
	{
		// Rebuilds each backend group's member list from the form's group map, creating a backend
		// group named g plus its id for every key not seen yet. Members are the widget variables
		// of controls and the variables of member groups.
		Map groupsOnForm = m_form.getGroupMap();

  		if(groupsOnForm!=null)
  		{
			 Set entries = groupsOnForm.entrySet();
			 Iterator iterator = entries.iterator();
			while(iterator.hasNext())
			{
			   Map.Entry entry = (Map.Entry)iterator.next();
			   String id = (String)entry.getKey();
			   List members = new ArrayList();
			   Collection groupMembers  = (Collection)entry.getValue();
			   if(groupMembers != null)
			     addMembersToList(members,groupMembers);

			   BackendGroup grp = getBackendGroup(id);
			   if (grp == null)
			   {
 			       grp = new BackendGroup(id, "g"+id, null);
			       addBackendGroup(id, grp);
			   }
			   // Replaces any member list the constructor set.
			   grp.members = members;
        }
    }
}
		

	/**
	 * Adds the Members of a Group to a List.
	 * These member can also be groups.
	 */
	private void addMembersToList(Collection a_list, Collection a_members)
	{
		// Only Group, Edit and Label members are recorded; other controls are ignored.
		Iterator iterator = a_members.iterator();

	  	while(iterator.hasNext())
	  	{
			ControlOrGroup member  = (ControlOrGroup)iterator.next();
			
			if(member instanceof Group)
			{
				addGroupToMap(a_list, member);
			}
			else if(member instanceof Edit
					|| member instanceof Label)
			{
				addControlToMap(a_list, member);
			}

	  	}
	}
	/**
	 * A control is added the List
	 * This can be any field, date etc...
	 * @param a_list
	 * @param a_member
	 */
   private void addControlToMap(Collection a_list, ControlOrGroup a_member)
   {            
	   // Adds the variable of each widget derived from the control. Grid fields have no w
	   // identifier, so they fall back to their column variable.
	   Collection widget = getWidgetDerivedFrom(a_member);
	   
	   if(widget!=null)
	   {
		 Iterator widgetIterator = widget.iterator();
		 while (widgetIterator.hasNext())
		 {
		   Object derivedWidget = widgetIterator.next();
		   String wId = getWidgetIdentifier(derivedWidget);

		   if (wId == null)
		   {
		   		wId = getColumnWidgetIdentifier(((DHTMLWidget)derivedWidget)); // for fields that are part of a grid
		   }

		   a_list.add(wId);
		 }
	   } else
	   {
	     // This log entry is written only on the first lookup of a control without widgets. Later
	     // lookups of the same control get the cached empty Vector, so nothing is added and
	     // nothing is logged.
	     log.fatal("widget could not be found - "+a_member.getClass().getName()+":"+a_member.getLabel());
	   }
    }
    /**
     * Add group to the list
     * @param a_list
     * @param a_member
     */
    private void addGroupToMap(Collection a_list, ControlOrGroup a_member )
	{
        // Member groups are listed by their backend group variable, and the backend group is
        // created if needed; duplicates are skipped.
        String  id    = ((Group)a_member).getId();
        BackendGroup  grp   = getBackendGroup(id);
        if (grp == null)
        {
           grp = new BackendGroup(id, "g"+id, null);
           addBackendGroup(id, grp);
        }
        String memberGrpId = grp.widgetId;
		if (!a_list.contains(memberGrpId))
			a_list.add(memberGrpId);
	}
	/**
	 * A widget can be derived from a group or control.
	 */
	private Vector getWidgetDerivedFrom(ControlOrGroup a_controlOrGroup)
	{
		// Searches all form widgets first, and the grid column widgets only when none matched,
		// then caches the result for the control.
		Vector widgetsDerivedFrom = null;

		 if(m_widgetsDerivedFrom!=null && m_widgetsDerivedFrom.containsKey(a_controlOrGroup))
		   widgetsDerivedFrom = (Vector)m_widgetsDerivedFrom.get(a_controlOrGroup);
		 else
		 {
            Iterator iterator = m_form.getAllWidgets().iterator();

			while (iterator.hasNext())
			{
				DHTMLWidget widget = (DHTMLWidget)iterator.next();

				if(widget.derivedFrom(a_controlOrGroup))
				{
					if(widgetsDerivedFrom == null)
						widgetsDerivedFrom = new Vector();
					widgetsDerivedFrom.addElement(widget);
				}               
			}
			if (widgetsDerivedFrom == null)
			{
			    Enumeration columnEnum = m_columnWidgets.keys();
			       
		        while(columnEnum.hasMoreElements())
			    {
		            Object columnWidget = columnEnum.nextElement();
		            if (columnWidget instanceof DHTMLWidget)
					{
						if (((DHTMLWidget)columnWidget).derivedFrom(a_controlOrGroup))
						{
						    if(widgetsDerivedFrom == null)
							    widgetsDerivedFrom = new Vector();
						    widgetsDerivedFrom.addElement(columnWidget);
						}            
					}
	            }
		    }
			if (m_widgetsDerivedFrom == null)
				m_widgetsDerivedFrom = new HashMap();

			if (widgetsDerivedFrom != null)
				m_widgetsDerivedFrom.put(a_controlOrGroup,widgetsDerivedFrom );
			else
				m_widgetsDerivedFrom.put(a_controlOrGroup, new Vector());

		 }

		return widgetsDerivedFrom;
	}
	private void createTabGroupList()
	{
        // Appends to any list built earlier, adding the root group of every tab.
        if(m_tabGroupList == null)	
        	m_tabGroupList = new Vector();

		Iterator ite = m_form.getAllWidgets().iterator();
        
		while(ite.hasNext())
		{
            DHTMLWidget widget = (DHTMLWidget)ite.next();
        
            if(widget instanceof DHTMLTabs)
            {
                DHTMLTabs tabs = (DHTMLTabs)widget;
                List tabGroupList = tabs.getTabs();                   
                Iterator iter = tabGroupList.iterator();
                while(iter.hasNext())
                {
                    DHTMLTabs.Tab tab = (DHTMLTabs.Tab)iter.next();
                    this.m_tabGroupList.addElement(tab.getRootGroup());
                    
                }
			}
		}
	}
    /**
     * True as soon as createTabGroupList has run, even for a form without tabs.
     */
    private boolean hasTabGroups()
    {
        return this.m_tabGroupList != null ? true : false;
    }	
    private boolean isTabGroup(String a_theGroupId)
    {
        DHTMLGroup group = getTabGroup(a_theGroupId);
        
        return group != null ? true : false;
	}
	// get Group for given id if it is part of tab otherwise null				
	private DHTMLGroup getTabGroup(String a_theGroupId)
	{
	    // Every tab root group must have a non-null id; the first root group whose id equals the
	    // argument is returned.
	    DHTMLGroup grp = null;
	     Enumeration enumer = m_tabGroupList.elements() ;
	    
	     while(enumer.hasMoreElements() && grp == null)
	     {
	        DHTMLGroup tabGroup  = (DHTMLGroup)enumer.nextElement();
	        String id = tabGroup.getId();
	        if(id.equals(a_theGroupId))
	          grp = tabGroup;
	     }
	     return grp;
	}	
    //get all ids of groups which are included in a tabgroup				
    private Collection getTabGroupIds(DHTMLGroup a_tabGroup)
    {
        // Returns the ids of the tab root group and of the groups directly in its group map entry,
        // cached per tab group; null for a null group.
        List ids = null;
        if (a_tabGroup != null)
        {
          if (m_tabGroupIds == null)
            m_tabGroupIds = new Hashtable();
          if (!m_tabGroupIds.containsKey(a_tabGroup))
          {
            ids = new ArrayList();
            ids.add(a_tabGroup.getId());
            Collection members = (Collection)m_form.getGroupMap().get(a_tabGroup.getId());
            if (members != null)
            {
              Iterator it = members.iterator();
              while(it.hasNext())
              {
                Object member = it.next();
                if (member instanceof Group)
                  ids.add(((Group)member).getId());    	
              }
            }
            m_tabGroupIds.put(a_tabGroup,ids);
          } else
          {
            ids = (List)m_tabGroupIds.get(a_tabGroup);
          }
        }
        return ids;
    }		    
    // check if group with groupId has members outside tab(s)							
    private boolean hasWidgetsOutsideTab(String a_theGroupId)
    {
        // True when a tab group, or one of its direct member groups, also has a member outside
        // every tab. If tab group 5 contains group 7 and group 7 holds a field placed outside the
        // tabs, the result is true.
        boolean yes = false;
        
        Vector members = getAllMembersOnForm();
        if (members != null)
        {
          Vector groupIds = getGroupIdsOutsideTabs();
          Collection tabGroupIds = getTabGroupIds(getTabGroup(a_theGroupId));
          if (tabGroupIds != null && groupIds != null)
          {
            yes = !VectorUtil.intersection(tabGroupIds,groupIds).isEmpty();
          }
        }
        
        return yes;
	}			
    // get all group ids from normal groups, which are not inside of tabs				
    private Vector getGroupIdsOutsideTabs()
    {
        // Ids of every group in the form's group map that has a member among the model elements of
        // widgets outside tabs. The Vector is created once any group has members, so it may be
        // empty; it is null when no group has any.
        Vector groupIds  = null;
        Vector members = getAllMembersOnForm();
        Map groupMap = m_form.getGroupMap();
        Set set = groupMap.keySet();
        Iterator iter = set.iterator();
        while(iter.hasNext())
        {
           String id = (String)iter.next();
           Collection member = (Collection)groupMap.get(id);
           if (member != null)
           {
             Iterator it = member.iterator();
             while(it.hasNext())
             {
               Object groupMember = it.next();
               if (groupIds == null)
                 groupIds = new Vector();
               if (members != null && members.contains(groupMember))
               {
                 if (!groupIds.contains(id))
                   groupIds.addElement(id);       	
               }
             }
           }
        }  	
        return groupIds;
    }		    
    // get all members of the form outside tabs			
    private Vector getAllMembersOnForm()
    {
        DHTMLGroup root = m_form.getRootGroup();
        Vector members = getMembersOfGroup(root);
        
        return members;
    }		
    // get all members of a group(widgets or groups)			
    private Vector getMembersOfGroup(IDHTMLContainer a_group)
    {
        // Collects the model element each leaf widget was derived from, recursing through
        // containers but skipping tab panes; null when there are none.
        Vector members = null;
        Iterator widgets = a_group.getWidgets().iterator();
        while(widgets.hasNext())
        {
          DHTMLWidget widget = (DHTMLWidget)widgets.next();
          if (!(widget instanceof DHTMLTabs))
          {
            if (widget instanceof IDHTMLContainer)
            {
              Vector vecs = getMembersOfGroup((IDHTMLContainer)widget);
              members = VectorUtil.concat(members,vecs);
            } else
            {
              if (widget.getDerivedFrom() != null)
              {
                if (members == null)
                  members = new Vector();
                members.addElement(widget.getDerivedFrom());
              }
            }
          }
        }
        return members;
    }		   
    /**
	 * builds the list items for a listbox
	 */
	private String buildListItems(DHTMLListBox a_listBox)
	{
		// Builds an item array expression. Values 1 Yes and 2 No give new XListItem[] with new
		// XListItem("1","Yes") and new XListItem("2","No") in braces.
		Iterator valueIte	= a_listBox.getValues().iterator();
		CommaSeparatedList args = new CommaSeparatedList();
		while(valueIte.hasNext())
		{
			Value value = (Value)valueIte.next();
			
			String v = value.getDescription();
			
			CommaSeparatedList itemArgs = new CommaSeparatedList();
			itemArgs.appendInDoubleQuotes(value.getValue());
            itemArgs.appendInDoubleQuotes(v);

			args.append("new XListItem" + itemArgs.getInBrackets());
		}
		return "new XListItem[] " + args.getInBraces();
	}

	private BackendGroup getBackendGroup(String a_id)
	{
	    // Null for a null id, or before any backend group exists.
	    if (m_backendGroups == null || a_id ==null)
	      return null;
        
        return (BackendGroup)m_backendGroups.get(a_id);
	}

    private void addBackendGroup(String a_id, BackendGroup a_grp)
	{
	   if (m_backendGroups == null)
	     m_backendGroups = new Hashtable();

        m_backendGroups.put(a_id, a_grp);
	}

    private boolean hasBackendGroups()
	{
	    return m_backendGroups == null || m_backendGroups.size()<=0 ? false : true;
	}

    private Collection getBackendGroups()
	{
        // Callers must check hasBackendGroups first, since the map may be null.
        return m_backendGroups.values();
	}

	/**
	 * Turns the widget's group id into the g variable that printGroups declares, so group 12 gives
	 * g12; a null or empty group id gives null.
	 */
	private String getGroupId(DHTMLBaseWidget a_groupId)
	{

		String result = a_groupId.getGroupId();
		
		if(result == null || result.equals(""))
			return null;
			
		return "g"+result;
	}


/**
  * This menu writer is used to generate the session buttonbar and menubar and the 
  * tabpage menu and buttonbar
  */
private class MenuWriter implements IDHTMLCommandTreeVisitor
{
 private boolean m_inMenu = true;  // indicates if menu is generated (otherwise buttonbar)
 private boolean m_onTab = false;     // indicates if the menu is generated for a tab
 private AreaType m_currentId;    // current areatype for printing
 private String m_currentArea;        // current area for printing of the command
 /**
  * Label of the command group being printed as a submenu; commands and separators inside it use
  * this label as their menu name.
  */
 private String m_currentSubMenuLabel;
 /**
  * Declaration prefix for the shared fakeCommand local. Only the first tab submenu declares it,
  * later ones reuse the variable, and nothing resets it between forms.
  */
 private String m_commandString = "com.calravio.webtop.client.Command ";
  
 public MenuWriter()
 {
 }



 /**
  * Generates the  button menu for a session.
  *
  */
 public void printSessionButtonBar()
 {
   // A button bar is printed for zoom and detail representations, for the first known backend
   // version, and for one particular backend source. That source gets only the session area; the
   // others get std, session and print. The form needs a data source.
   String title = m_form.getRepresentation();
            
   Iterator dataSources = m_form.getDataSources().iterator();
   String backendSourceName = ((DHTMLDataSource)dataSources.next()).getBackendSourceName();

   if (title !=null && (title.startsWith("zoom") || "detail".equalsIgnoreCase(title) || isBaanIV()) || ("ttadv9593m000".equals(backendSourceName)))
   {
	// generate the session buttonbar
	// there are buttons that are derived from local commands of from the standard groups print, session, std

	m_inMenu = false;    // a buttonbar is generated
    m_onTab = false;     // the buttonbar is not for a tab

   	m_currentId = AreaType.SESSIONBUTTONBAR;    // we have a sessionbuttonbar
   	if (!"ttadv9593m000".equals(backendSourceName))
   	{
   	    printAreaMenuTree(m_form,"std");	  // generate the std group to handle ok, cancel etc
     	printAreaMenuTree(m_form,"session");	  // generate the session groups local session buttons
	 	printAreaMenuTree(m_form,"print");	      // generate the the session buttons that are derived from the printbuttonbar(s)
	   } else
	   {
     	printAreaMenuTree(m_form,"session");	  // generate the session groups local session buttons
	   }
   }
}

    /**
     * Generates the menu for a session.
     *
     */

    public void printSessionMenus()
    {
		// In this step we generate all normal commands derived from the print and session area groups
           
		m_inMenu = true;    // a menu is generated
        m_onTab = false;        // not for a tab

		// Menus print the print area first, then the session area, each under its own area type.
		m_currentId = AreaType.PRINT;    // we have a print
        printAreaMenuTree(m_form,"print");
		m_currentId = AreaType.SPECIFIC;    // we have a session
        printAreaMenuTree(m_form,"session");

	}

   /**
   * Generates the menu for a tab page
   *
   */
   public void printTabMenus(DHTMLPage a_tab)
   {
      // Tab menus use the tab's own session-tab and print-tab areas with the tab area types, which
      // makes visitCommand prefix their menu names with the tab index.
      m_inMenu = true;
      m_onTab = true;
      
      m_currentId = AreaType.TABSPECIFIC;   // we have a tab specific command
      printAreaMenuTree(a_tab,"session-tab");
      m_currentId = AreaType.TABPRINT;   // we have a print
      printAreaMenuTree(a_tab,"print-tab");
      	  
   }
    // Tree Walker

    private void printAreaMenuTree(DHTMLPage a_ctxt, String a_area)
    {
		// Areas missing from the page are skipped. m_currentArea must be set before printMenu,
		// since commands and submenus write it into their calls.
		if(a_ctxt.containsArea(a_area))
		{
		   final DHTMLCommandGroup area = a_ctxt.getArea(a_area);

           m_currentArea = a_area;  // remember current area  (only used if printing a command!)

		   printMenu(area);
        }
    }

	// Menu walker - visitor pattern

	private void printMenu(DHTMLCommandGroup a_group)
     {
		DHTMLCommandTree prev    = null;

		for (Iterator ite = a_group.getTrees().iterator(); ite.hasNext();)
		{
   			DHTMLCommandTree ctree = (DHTMLCommandTree)ite.next();

			// Menus and tabs print every tree. On the session button bar, a tree is printed only
			// when it or its group is flagged to show as a button.
			if(this.m_onTab || m_inMenu || ctree.showButtonInDialogOrBrowse() || a_group.showButtonInDialogOrBrowse())  // we only goto accept if we print a button on sessionbar or a menu
			{
				// Two separators in a row are reduced to one. prev is updated even for trees that
				// were not printed, so a separator that follows a hidden tree still prints.
				if (prev !=null && (ctree instanceof DHTMLCommandSeparator && prev instanceof DHTMLCommandSeparator )) continue;	// don't print two separators after each other
   				ctree.accept(this);
			}
			prev = ctree;
		}
		println();
	}

	// Visitors
	/**
       * Prepares the generation of a menu or submenu
	 * Generates a command which is used as submenu if executed
	 * A command group can represent:
	 *  - session session-tab print or print-tab groups
	 *  - a submenu
	 * @param a_menuPart
	 */
	public void visitCommandGroup(DHTMLCommandGroup a_menuPart)
    {
        // Prints a submenu as a fake command carrying the menu name, area, label, access key and
        // action id. Its children are then printed under the SUBMENU area type with this label as
        // their menu name, and the previous area type is restored afterwards.
        String menuName = m_currentId.toString();

     	String fakeCommandCall = "addFakeCommand";

       	// generate a submenu using a fake command

        // if the menurequest is on a tab, then the area should be prefixed with the index of the tab
        if (onTab())
        {
            // On a tab, the menu name gets the tab index prefix, and the call is assigned to
            // fakeCommand, which is then added to the tab page.
            menuName = (String)m_tabGroupIDToIndex.get(m_currentTabId) + ":" + menuName;
            fakeCommandCall = m_commandString +"fakeCommand = " + fakeCommandCall;
            m_commandString="";
       	}

        CommaSeparatedList args = new CommaSeparatedList();                                        
        args.appendInDoubleQuotes(menuName);
        args.appendInDoubleQuotes(m_currentArea);       // remember to set the m_currentArea when determining the current area
        args.appendInDoubleQuotes(a_menuPart.getLabel());  // the menu label will be used as the command label
       	args.appendInDoubleQuotes(a_menuPart.getAccessKey());       
		args.appendInDoubleQuotes(a_menuPart.getActionId());

        println(fakeCommandCall + args.getInBrackets() + ";");

		// if the menu is for a tab, then the fake command needs to be added to the tabpage

		if(onTab())
			println(m_currentTabPageId + ".addCommand(fakeCommand);");

        AreaType previousArea = m_currentId;
        m_currentSubMenuLabel = a_menuPart.getLabel();  // save the submenu name in this variable

        m_currentId = AreaType.SUBMENU;

        startIndent();
        printMenu(a_menuPart);
        endIndent();
        m_currentId = previousArea;
	}
    /*
    * Here we just have to find out if we are dealing with a tab
    */
    private boolean onTab()
    {
        // Only tab area types count, and only after visitTabs has set a tab page.
        return (m_currentTabPageId != null && (m_currentId.equals(AreaType.TABPRINT) || m_currentId.equals(AreaType.TABSPECIFIC)));
    }

	/**
	 * Sets the text of labelled standard commands, the always-as-button flag and the explicit
	 * addCommand for file.continue. It then adds the command to the current menu, to the tab page
	 * when it is a tab button, and as default command for the default button of the session button
	 * bar. The addCommand part is skipped on the session button bar of forms with satellites.
	 */
	public void visitCommand(DHTMLCommand a_menuPart)
    {            
		String handlerIdentifier	= getCommandIdentifier(a_menuPart);

		// Standard commands already exist in erpCommands, so only their text is set, and only when
		// they carry labels.
		if (a_menuPart.isStandardCommand() && a_menuPart.hasLabels())
		{
			CommaSeparatedList labels	= new CommaSeparatedList();
			String[] commandLabels		= a_menuPart.getLabels();
			if (commandLabels != null)
			{
				for (int i=0 ; i<commandLabels.length ; i++)
					labels.appendInDoubleQuotes(commandLabels[i]);
			}
			println( handlerIdentifier + ".setText( new String[] " + labels.getInBraces() + ");" );
		}

        if (a_menuPart.isAlwaysShowAsButton())
			println(handlerIdentifier + ".setAlwaysShowAsButton(true);");

       	// The file.continue command is also added to the SPECIFIC session menu explicitly,
       	// whatever area it came from.
       	if (a_menuPart.getActionID().equals("file.continue"))
			println("addCommand(\"SPECIFIC\", \"session\", "+handlerIdentifier+");"); // zoom group is a fake so we add it manually
		
		if(!m_form.hasSatellites() || !m_currentId.equals(AreaType.SESSIONBUTTONBAR))
    	{
    		CommaSeparatedList args = new CommaSeparatedList();
    		
    		String menuName = null;

            // if the m_currentId is SUBMENU then use the m_currentSubMenuLabel as the menu name
            // otherwise we can use the received menu name as is   
            if (m_currentId.equals(AreaType.SUBMENU))
                menuName = m_currentSubMenuLabel;
            else
                menuName = m_currentId.toString();         

            // for a session-tab or print-tab group the menu name is prefixed with the index of the tab

            if ( m_currentTabId != null && (m_currentId.equals(AreaType.TABSPECIFIC) || m_currentId.equals(AreaType.TABPRINT)))
            {
                // Tab area names get the tab index prefix; index 2 gives 2: followed by the area
                // type text.
                menuName = (String)m_tabGroupIDToIndex.get(m_currentTabId) + ":" + menuName;
            }

			args.appendInDoubleQuotes(menuName);

       		args.appendInDoubleQuotes(m_currentArea);
			args.append(handlerIdentifier);

			println("addCommand" + args.getInBrackets() + ";");

			// If we are on a tab then we need to add the command also to the tab if it is supposed to be a button!
                
			if(a_menuPart.showButtonInDialogOrBrowse() &&
			   (m_currentId.equals(AreaType.TABSPECIFIC) || m_currentId.equals(AreaType.TABPRINT)))
				println(m_currentTabPageId + ".addCommand(" + handlerIdentifier + ");");

			// Only the session button bar sets a default command.
			if (a_menuPart.getButtonMode().equals(DHTMLCommandHandler.ButtonMode.DEFAULT_BUTTON) &&
				m_currentId.equals(AreaType.SESSIONBUTTONBAR))
				println( "setDefaultCommand(" + handlerIdentifier + ");" );
	  	}
	}

	public void visitCommandSeparator(DHTMLCommandSeparator a_separator)
    {
		// Button bars get no separators; menus use the same menu name rules as visitCommand.
		if(!m_currentId.equals(AreaType.SESSIONBUTTONBAR))  // Don't print a separator if we are on the buttonbar!
   	 	{
		   String menuName = null;
            
            if (m_currentId.equals(AreaType.SUBMENU))
                menuName = m_currentSubMenuLabel;
            else
                menuName = m_currentId.toString();

            if(m_currentTabId != null && (m_currentId.equals(AreaType.TABPRINT) || m_currentId.equals(AreaType.TABSPECIFIC) ))
            {
                menuName = (String)m_tabGroupIDToIndex.get(m_currentTabId) + ":" + menuName;
            }

            println("addSeparator(\"" + menuName +"\");");
     	}
	}
    
}  
  /**
   * util method to locate a class and throw an error upon failure
   * @param  a_name the fully qualified name of the class
   * @return the class
   */
  static Class classForName(String a_name)
  {
    try
    {
      // A missing class becomes NoClassDefFoundError, so a failed lookup surfaces when the first
      // writer is constructed.
      return Class.forName(a_name);
    }
    catch(ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
