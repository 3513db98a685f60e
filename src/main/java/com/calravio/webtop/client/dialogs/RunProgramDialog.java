package com.calravio.webtop.client.dialogs;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.IAppStarter;
import com.calravio.webtop.client.IWidgetListener;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.UserContext;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.utils.ArrayableVector;
import com.calravio.webtop.client.widgets.XComboBox;
import com.calravio.webtop.client.widgets.XEdit;
import com.calravio.webtop.client.widgets.XListBox;
import com.calravio.webtop.client.widgets.XListItem;
import com.calravio.webtop.client.xml.XMLElement;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

//------------------------------------------------------------------------------
public class RunProgramDialog extends InternalFrame implements IAppStarter
{
	//-- DECLARATIONS
	private ProgramsList m_programs;
	private BackendList m_backends;
	private XEdit m_programDescription;
	/**
	 * Only backends that report hasRunProgram are listed; the display text falls back to the
	 * backend id when the application name is empty.
	 */
	private ArrayableVector<XListItem> m_availableBackends = new ArrayableVector<XListItem>();
	private static final int MAX_HISTORY_ITEMS = 25;
	
	/**
	 * Shared across all dialogs and never reset, so every Program created in this JVM gets a
	 * distinct numeric key for its list item.
	 */
	private static int s_count = 0;
	
	private final static String NAMEPREFIX = "runprog";
	
	private JCheckBox m_checkbox;
	
//------------------------------------------------------------------------------
	public RunProgramDialog(Framework a_fw)
	{
		super(a_fw);
		applyCommonUIDialogLayout = false;
		setTitle(getFramework().getResource("WT_RUNSESSION.text"));
		//--
		//-- create the run program dialog
		//--
		AbstractBackend[] abstract_backends = getFramework().getAvailableBackends();
		for (int i=0; i < abstract_backends.length; i++)
		{
			if (abstract_backends[i].hasRunProgram())
			{
				String appName = abstract_backends[i].getApplicationName();
				// An empty application name would give a blank row, so the id is shown instead.
				if (appName.equalsIgnoreCase("")) appName = abstract_backends[i].getId();
				
				m_availableBackends.addElement(new XListItem(abstract_backends[i].getId(), appName));
			}
		}
		//--
		JPanel content = new JPanel();
		// header
		JLabel openLabel = new JLabel( getFramework().getResource("WT_HEADER.session") );
		// description
		m_programDescription = new XEdit(getFramework(), 30, 300, 2, "programDescription", "", "");
		//erp systems
		m_backends = new BackendList( m_availableBackends, 15, 1, false, "" );
		//programs or sessions
		m_programs = new ProgramsList( loadProgramsHistoryForBackend(m_backends.getValue()), 0, 1, "", false);
			
		Program program = (Program)m_programs.getSelectedItem();
		if (program!=null) m_programDescription.datasourceValueChanged(program.getDescription());
				
		//-- Just for GUI automated testing
		if (Webtop.inGuiTestMode())
		{
			setName(NAMEPREFIX);
			m_programs.setName(NAMEPREFIX + ".session");
			m_backends.setName(NAMEPREFIX + ".backend");
		}
		//--
		if(a_fw.getWebtop().inCommonUI())
		{
			//build the layout
			content = new JPanel(new GridBagLayout());
			
			if (getFramework().isInBidiMode())
			{
				content.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			}
			
			GridBagConstraints c = new GridBagConstraints();

			m_checkbox = new JCheckBox(getFramework().getResource("WT_RUNSESSION.newwindow"), getFramework().isOpenSessionsInNewPage());
			
			c.fill = GridBagConstraints.HORIZONTAL;

			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 1;
			
			c.weightx = 0.2;	
			content.add(openLabel,c);
			
			
			c.gridx = 1;
			c.weightx = 0.8;
			content.add(m_programs,c);
			
			c.gridy = 1;
			content.add(m_programDescription,c);
			
			c.gridy = 2;
			content.add(m_checkbox,c);
		}
		else
		{
			// layout
			content.setLayout( new BorderLayout(6,6) );
			content.add(openLabel, getFramework().isInBidiMode() ? "East" : "West");
			content.add(m_programs, "Center");
			content.add(m_backends, getFramework().isInBidiMode() ? "West" : "East");
			content.add(m_programDescription, "South");
		}
		//--
		setContent(content);
		//--
		addOKButton();
		addCancelButton();
				
		applyComponentOrientation(getFramework().getComponentOrientation()); 
	}
//------------------------------------------------------------------------------
	private ArrayableVector<Program> loadProgramsHistoryForBackend(String backend)
	{
		ArrayableVector<Program> programs = new ArrayableVector<Program>();
		
		// Each child of the per-backend "runprograms" element is one history entry: its NAME
		// attribute is the program code and its first child holds the description text.
		XMLElement m_xmlDoc = UserContext.getInstance( getFramework().getCommLib() ).getWUCElement(backend, "runprograms");
		String programName = "";
		String programDescription = "";
		//--
		if( m_xmlDoc!=null )
		{
			Enumeration programsNode = m_xmlDoc.enumerateChildren();
			while(programsNode.hasMoreElements())
			{
				XMLElement groupElem = (XMLElement)programsNode.nextElement();
				programName = groupElem.getStringAttribute( "NAME" );
				// Assumes every entry has at least one child element; an entry without one would
				// throw here.
				programDescription = ((XMLElement)groupElem.getChildren().get(0)).getContent();
				programs.addElement(new Program(programName,programDescription));
			}
		}
		//--
		return programs;
	}
	
//------------------------------------------------------------------------------
	public void doOk()
	{
		try
		{
			// The dialog hides before starting the application and is shown again only if the
			// start throws.
			hide();
			String program = m_programs.getSelectedItemText().trim();
			String backend = m_backends.getValue();
			// An empty or null backend, or a hidden one, makes OK just close the dialog without
			// starting anything.
			if (backend != null && !backend.equals("") && !getFramework().getBackend(backend).isHidden())
			{
				Hashtable<String, String> a_nameValuePairs = null;
				// The parameter table stays null outside the common UI, so startApplication then
				// gets no "floating" flag.
				if (getFramework().getWebtop().inCommonUI())
				{
					//setup parameters when in common UI			
					if (m_checkbox != null)
					{						
						a_nameValuePairs = new Hashtable<String, String>();
						if (m_checkbox.isSelected())
						{
							a_nameValuePairs.put("floating", "true");
						}
						else
						{
							a_nameValuePairs.put("floating", "false");
						}
					}
					// The checkbox state is also stored as the framework default, so the next
					// dialog opens with the same choice.
					getFramework().setOpenSessionsInNewPage(m_checkbox.isSelected());
				}
				getFramework().startApplication(backend, program, a_nameValuePairs, this);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			show();
		}
	}

//------------------------------------------------------------------------------
	public void formCreated(boolean a_succesfull,String a_backend, String a_formCode, String a_formName)
	{
		// Called back by startApplication with the outcome; the dialog closes either way, but
		// history is only written on success.
		if ( a_succesfull )
		{
			//we will pop the frame where the focus was put previously, before actually creating formula, sheet, program..
			//so, when creating a sheet, run-program board will popup with focus roaming inside: it is going to reset the
			//previous popped frame to be the focus-owner, so that when this run-program board is closed/cancel'd , focus will
			//not roam inside underlying last-focus spreadsheet
			resetFocusOwnerPreviousFrame();
		}

		doCancel();
		//-----------------------
		//-- set the next to run in the WUC now
		//-- the wuc is now updated to reflect
		//-- the User's last 25 executed reports
		//-----------------------
		if (a_succesfull)
		{
			UserContext userContext = UserContext.getInstance( getFramework().getCommLib() );			

			//clean any old entries (deduplicate)
			userContext.deleteWUCFragment(a_backend, "runprograms", null, null);

			// Without a form name the code doubles as the title, so the history entry never has an
			// empty description.
			if (a_formName == null || "".equals(a_formName))
			{
				a_formName = a_formCode;
			}
			userContext.setWUCValue(a_backend, "runprograms", a_formCode, "title", a_formName);

			ArrayableVector<XListItem> historyItems = m_programs.getListItems();
			Program itemAdded=(Program) m_programs.getSelectedItem();
			//remove itemAdded from the vector, it has already been recorded above
			if (itemAdded!=null) historyItems.removeElement(itemAdded);
			//update the cache of history
			for( int i=0; historyItems!=null && i<historyItems.getSize() && i < MAX_HISTORY_ITEMS - 1; i++ )
			{
				Program program = (Program)historyItems.getElementAt(i);
				String programCode = program.getText();
				
				//Record the previous program in the history, except for the one just acted on
				if(!programCode.equals(a_formCode)) userContext.setWUCValue(a_backend, "runprograms", programCode, "title", program.getDescription());
			}
	
			userContext.save();
		}	
	}
		
//------------------------------------------------------------------------------        
	private class BackendList extends XListBox implements IWidgetListener
	{
		/**
		 * Set by ProgramsList when a typed program code switches the backend, so the next
		 * valueChanged keeps the typed text instead of selecting the first history entry;
		 * valueChanged clears it again.
		 */
		public boolean m_fromPrograms = false;
		public BackendList(ArrayableVector<XListItem> a_listItemsVector, int a_size, int a_type, boolean a_isMultiSelect, String a_fieldName)
		{
			super(RunProgramDialog.this.getFramework(), a_listItemsVector, a_size, a_type, a_isMultiSelect, a_fieldName);
			addWidgetListener(this);
			//
			datasourceValueChanged("erp");
			if ((getValue() == null || getValue().equals("")) && a_listItemsVector.getSize()>0)
			{
				datasourceValueChanged(a_listItemsVector.getElementAt(0).getValue());
			}
		}
		
		public void actionSmartLink(String refFields) {
		}
		
		public void actionBrowse() {
			//not used here
		}

		public void actionAutoComplete(String value,
				final CommLib.InvokeLater rununder) {
			//not used here
		}
		
		public void actionBeforeCalendar() {
			//not used here
		}

		public void actionSpecialkey(KeyEvent e) {
			//not used here
		}

		public void focusGained(FocusEvent focusGainedEvent)
		{
			//not used here
		}
		
		public void focusLost(FocusEvent focusLostEvent)
		{
			//not used here
		}
		
		//XListBox instances will inform you when the current selection changes
		public void valueChanged(String a_fieldValue, String a_value2Send2Backend, boolean cacheChange, Component a_gotFocus) {
			
			// Every backend change reloads that backend's own history into the programs list.
			ArrayableVector items = loadProgramsHistoryForBackend(getValue());
			
			//each backend can have its own history
			m_programs.setListItems( items );
			//select the first program of the history
			//dont set the program when the backend change was made because of the program linked with the backend
			if (m_fromPrograms)
			{	
				m_fromPrograms = false;
			}
			else 
			{
				if (items.getSize()>0) 
				{
					Program p = (Program)items.getElementAt(0);
					m_programs.datasourceValueChanged(p.getValue());
					m_programDescription.datasourceValueChanged(p.getDescription());
				}
				else
				{
					//description
					m_programDescription.datasourceValueChanged("");
				}
			}
			m_programDescription.validate();
			
			// A longer description can need more width, so the dialog only grows to its preferred
			// size and never shrinks here.
			if (RunProgramDialog.this.getSize().getWidth() < RunProgramDialog.this.getPreferredSize().getWidth())
			{
				RunProgramDialog.this.setSize(RunProgramDialog.this.getPreferredSize());
			}
		}
	}
	
//------------------------------------------------------------------------------
//-- Class for a specialized ListItem
//------------------------------------------------------------------------------
	private class Program extends XListItem	
	{
		private String m_programDescription="";
		
		Program(String programCode, String programDescription)
		{
			// The item key comes from the shared counter while the visible text is the program
			// code, so two entries with the same code still have different keys.
			super(String.valueOf(s_count++), programCode);
			m_programDescription = programDescription;
		}
		
		public String getDescription()
		{
			return m_programDescription;
		}
	}
//------------------------------------------------------------------------------        
    private class ProgramsList extends XComboBox implements IWidgetListener, ActionListener
    {
    	public ProgramsList(ArrayableVector a_listItemsVector, int a_size, int a_type, String a_fieldName, boolean a_restrictValues)
		{
			super( RunProgramDialog.this.getFramework(), a_listItemsVector, a_size, a_type, a_fieldName, a_restrictValues);
			addWidgetListener( this );
			
			// Preselects the first, most recent, history entry when there is one.
			if (a_listItemsVector.getSize()>0)
			{
				datasourceValueChanged(((Program) a_listItemsVector.getElementAt(0)).getValue());
			}
		}

		public String getAutoCompleteValue( String a_value2Send2Backend )
		{
			// Autocompletion is delegated to the currently selected backend.
			AbstractBackend backend = getFramework().getBackend( m_backends.getValue() );
			String newValue = backend.autoCompleteProgram(a_value2Send2Backend);
			return newValue;
		}
		public void actionAutoComplete(String value,
				final CommLib.InvokeLater rununder) {
			//not used here
		}
		public void actionBrowse() {
			//not used here
		}
		//XComboBox instances will inform you when the current value changes
	    public void valueChanged(String a_fieldValue, String a_value2Send2Backend, boolean cacheChange, Component a_gotFocus) {
		    	Program program = (Program) m_programs.getSelectedItem();
		    	if (program!=null) m_programDescription.datasourceValueChanged(program.getDescription());
			}
	    
	    //XComboBox instances will inform you when the text has changed via typing in the text portion
	    public void newItemBeingTyped(String a_newTextSofar) {
	    	//clear description
	    	m_programDescription.datasourceValueChanged("");
	    	//dynamic switch of backend
	    	AbstractBackend[] backends = getFramework().getAvailableBackends();

	    	for (int i=0;i<backends.length; i++)
	    	{
	    		// The first backend that recognizes the typed text wins; the others are not
	    		// consulted.
	    		if (backends[i].recognizedAsProgram(a_newTextSofar))
	    		{
	    			//set the backend
	    			//only if it has not changed
	    			if (!backends[i].getId().equals(m_backends.getValue()))
	    			{
	        			// The flag is set again after datasourceValueChanged because that call may
	        			// already fire valueChanged and clear it, and the direct valueChanged call
	        			// below must still see it set.
	        			m_backends.m_fromPrograms = true;
	    				m_backends.datasourceValueChanged(backends[i].getId());
	        			m_backends.m_fromPrograms = true;
		    			m_backends.valueChanged(backends[i].getId(), backends[i].getId(), false, null);
	    			}		    			
	    			break;
	    		}
	    	}	    	
 	    }

	    
	    public void focusGained(FocusEvent focusGainedEvent)
		{
			//not used here
		}
		
		public void focusLost(FocusEvent focusLostEvent)
		{
			//not used here
		}
		
		public void actionSmartLink(String refFields) {
			//not used here
		}
		
		public void actionCustomize(Object o,String a){
			//not used here
		}
		
		public Dimension getPreferredSize()
		{
			// Width is fixed at 175 so long history entries cannot widen the combo box; only the
			// height follows the look and feel.
			return new Dimension(175,super.getPreferredSize().height);
		}

		public void actionSpecialkey(KeyEvent e) {
			//not used here
		}
		public void actionBeforeCalendar() {
			//not used here
		}
    }
}
