/*
 * Lets the user pick an environment and one of its profiles, then asks the framework to start a
 * new profile with that pair. Showing the dialog queues a request to the user settings servlet;
 * the reply's environments element becomes Environment objects, each owning its Profile children,
 * and these fill the environment list. Selecting an environment fills the profile list from that
 * environment's profiles. OK, or a double-click on a profile, sends the environment and profile
 * names to the framework.
 */
package com.calravio.webtop.client.dialogs;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.xml.XMLElement;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class StartProfileDialog extends InternalFrame
{

	/**
	 * Holds Environment objects; its single selection decides what m_profilesList shows.
	 */
	private JList m_environmentList;
	private JList m_profilesList;
	private JPanel m_mainPanel;

//------------------------------------------------------------------------------	
	public StartProfileDialog( Framework a_fw )
	{
		super(a_fw);
		//-- Add the name to the frame so that gui can find the frame uniquely.
		if(Webtop.inGuiTestMode())
		{
			setName("dialog_question_open.profile");
		}
		//-- Set up the title of the dialog
		setTitle(a_fw.getResource("WT_OPENPROFILE.text"));
		m_mainPanel = new JPanel(new BorderLayout());

		// Create the environments panel, containing a header on top with the list of environments below
		JPanel envPanel = new JPanel(new BorderLayout());
		envPanel.add(new JLabel(a_fw.getResource("WT_OPENPROFILE.envheader")+":"), BorderLayout.NORTH);
		
		m_environmentList = new JList();
		if(Webtop.inGuiTestMode())
			m_environmentList.setName(StartProfileDialog.this.getName() + ".environments");
		m_environmentList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_environmentList.setLayoutOrientation(JList.VERTICAL);
		m_environmentList.addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e) {
				JList list = (JList) e.getSource();
				// getFirstIndex is the low end of the changed range, not the selected row, so the
				// Environment is read from getSelectedValue; a cleared selection gives null and
				// leaves the profile list as it is.
				int selection = e.getFirstIndex();
				if( selection >= 0) {
					Environment env = (Environment)list.getSelectedValue();
					if( env != null )
						populateProfileList(env);
				}
			}
		});
		JScrollPane envListContainer = new JScrollPane(m_environmentList);
		envListContainer.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		envListContainer.setPreferredSize(new Dimension(175,100));
		envPanel.add(envListContainer, BorderLayout.CENTER); 

		// Create the profiles panel, containing a header on top with the list of profiles on the bottom
		JPanel profPanel = new JPanel(new BorderLayout());
		profPanel.setBorder(BorderFactory.createEmptyBorder(0,10,0,0));
		profPanel.add(new JLabel(a_fw.getResource("WT_OPENPROFILE.profheader")+":"), BorderLayout.NORTH);
		m_profilesList = new JList();
		if(Webtop.inGuiTestMode())
			m_profilesList.setName(StartProfileDialog.this.getName() + ".profiles");
		m_profilesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_profilesList.setLayoutOrientation(JList.VERTICAL);
			
		// A double-click on a profile row acts like OK; locationToIndex gives -1 on an empty list,
		// and that case is skipped.
		m_profilesList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if(e.getClickCount() >= 2) {
					int index = m_profilesList.locationToIndex(e.getPoint());
					if (index >= 0) {
						m_profilesList.ensureIndexIsVisible(index);

						doOk();
					}
				}
			}
		});

		JScrollPane profListContainer = new JScrollPane(m_profilesList);
		profListContainer.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		profListContainer.setPreferredSize(new Dimension(175,100));
		profPanel.add(profListContainer,BorderLayout.CENTER);


		//Add the two panels to the main panel
		m_mainPanel.add(envPanel,BorderLayout.WEST);
		m_mainPanel.add(profPanel,BorderLayout.CENTER);

		addOKButton(true);
		addCancelButton();
		// Each list's scroll pane asks for 175 by 100, so the two lists fit side by side within
		// this 400 by 200 size.
		this.setPreferredSize(new Dimension(400,200));
	}
//------------------------------------------------------------------------------	
	public void show() {

		// request the environments; the lists are filled when the reply arrives
		constructDialogContent();

		// The environment request is only queued, so the dialog first appears with empty lists,
		// which the reply callback fills later.
		setContent(m_mainPanel);

		super.show();
	}
	
	
//------------------------------------------------------------------------------
	public void doOk()
	{
		// With no profile selected, a warning is shown and the dialog stays open; super.doOk runs
		// only after startNewProfile has been called.
		Profile selProf = (Profile) m_profilesList.getSelectedValue(); 
		if( selProf != null ) {
			Environment env = selProf.getEnvironment();

			// The environment comes from the profile's back-reference, which
			// Environment.addProfile sets, not from the environment list's current selection.
			Map<String,String> parameters = new HashMap<String, String>(2);
			parameters.put("baan.environment", env.getName());
			parameters.put("webtop.user.context", selProf.getName());

			getFramework().startNewProfile(parameters);
			
			super.doOk();
		} else {
			ModalDialog.showWarning(getFramework(), getFramework().getResource("WT_OPENPROFILE.nonesel"));
		}
	}

//------------------------------------------------------------------------------

	private void constructDialogContent() {

		// Runs once the reply arrives and reads the environments argument of m_response, then
		// revalidates so the filled lists are laid out again.
		CommLib.InvokeLater after = new CommLib.InvokeLater() {
			public void run() {
				XMLElement envs = m_response.getArgAsElt("environments");
				populateEnvironmentList(envs.getChildren().elements(), envs.getChildren().size() );
				StartProfileDialog.this.revalidate();
			}
		};
		
		// Building and sending the request happens on the comm library's response-handling thread
		// rather than the calling thread.
		Runnable r = new Runnable() {
			public void run() {
				Request request = new Request(getFramework(), "UserSettingsServlet", "webtop");
				request.setArg("webtop.method", "list.wucs.by.environment");
				request.send(after);
			}
		};
		getFramework().getCommLib().getResponseHandleThread().addRunnable(r);
	}

//------------------------------------------------------------------------------
	private void populateEnvironmentList(Enumeration<XMLElement> envElements, int count) {		
		List<Environment> envCollection = new ArrayList<Environment>();
		while( envElements.hasMoreElements() )
		{
			XMLElement environmentElem = envElements.nextElement();
			Environment environment = getEnvironment( environmentElem );
			envCollection.add(environment);
		}
		//sort the environments in reverse order of their natural ordering
		Collections.sort(envCollection, Collections.reverseOrder());
		// compareTo already sorts names in descending case-insensitive order, and reverseOrder
		// flips that, so "b" and "A" end up listed as "A", "b". Selecting index 0 afterwards fires
		// the selection listener, which fills the profile list; on an empty list JList ignores the
		// index.
		m_environmentList.setListData(envCollection.toArray( new Environment[envCollection.size()]));
		//select the first one
		m_environmentList.setSelectedIndex(0);
	}
	
//------------------------------------------------------------------------------
	private void populateProfileList(Environment environment) {
		// The list comes back already sorted, because addProfile sorts again after each insert.
		List<Profile> profs = environment.getProfiles(); 
		m_profilesList.setListData(profs.toArray( new Profile[profs.size()] ));
		m_profilesList.setSelectedIndex(0);
	}
	
	private Environment getEnvironment( XMLElement element )
	{
		// Every child element of an environment is read as a profile; the environment's display
		// name is its NAME attribute.
		Environment env = new Environment((String)element.getAttribute("NAME"));
		addProfiles( element.enumerateChildren(), env );
		return env;
	}
	
	private Profile getProfile( XMLElement element )
	{
		String name = (String)element.getAttribute( "NAME" );
		String strReadonly = (String)element.getAttribute( "READONLY" );
		// Only the exact string "TRUE" marks a profile read-only; a missing attribute or "true"
		// gives false.
		Profile p = new Profile(name,"TRUE".equals ( strReadonly ));
		return p;
	}
	
	private void addProfiles( Enumeration<XMLElement> profElements, Environment environment )
	{
		while( profElements.hasMoreElements() )
		{
			XMLElement profileElem = profElements.nextElement();
			environment.addProfile ( getProfile( profileElem )); 
		}
	}
	
	private class Environment implements Comparable<Environment>
	{
		private List<Profile> profiles = new ArrayList<Profile>();
		private String name;
		public Environment()
		{			
		}
		public Environment(String name)
		{
			this();
			this.name=name;
		}
		public String getName()
		{
			return name;
		}
		public void addProfile(Profile prof)
		{
			// Setting the back-reference here is what lets doOk find the environment from the
			// selected profile alone.
			prof.setEnvironment(this);
			profiles.add(prof);
			//sort the profiles in reverse order of their natural ordering
			Collections.sort(profiles, Collections.reverseOrder());
		}
		public List<Profile> getProfiles()
		{
			// Callers get a read-only view, so profiles can only be added through addProfile,
			// which keeps the sorting.
			return Collections.unmodifiableList(profiles);
		}
		//needed for the list box to use that as display text
		public String toString()
		{
			// JList shows this text for each row.
			return name;
		}
		public int compareTo(Environment environment ){
			//compares the passed-in name against this one, case-insensitively
			return environment.getName().compareToIgnoreCase(name);
		}
	}	
	
	private class Profile implements Comparable<Profile>
	{
		private String name;
		private boolean readonly;
		private Environment environment;
		
		private Profile(String name, boolean readonly)
		{
			this.name = name;
			this.readonly = readonly;
		}

		public String getName()
		{
			return name;
		}
		public boolean isReadonly()
		{
			return readonly;
		}
		public void setReadonly (boolean readonly)
		{
			this.readonly=readonly;
		}

	    public String toString()
	    {
	    	String name = getName();
	    	if (isReadonly())
	    	{
	    		// A read-only profile is shown with the in-use indicator resource appended to its
	    		// name; getName still returns the bare name that doOk sends.
	    		name = name + " " + getFramework().getResource( "WUC_IN_USE.indicator" );
	    	}
	    	return name;
	    }
		
		public Environment getEnvironment()
		{
			return environment;
		}
		
		public void setEnvironment(Environment environment)
		{
			this.environment=environment;
		}
		public int compareTo(Profile profile ){
			//compares the passed-in name against this one, case-insensitively
			return profile.getName().compareToIgnoreCase( name );
		}
	}	
}
