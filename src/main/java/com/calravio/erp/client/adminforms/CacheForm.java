/*
 * Builds a Swing admin form for managing an ERP form cache and syncs its list of environments with
 * the "AdminServlet" backend. The constructor first sends a blocking "getdata" request, then
 * registers the Save, New and Remove commands, then lays out one grid of labelled inputs.
 * handleResponse turns the reply into an EnvironmentSet, and addEnvironment reads that set to fill
 * the environment combo box. actionPerformed switches the two language inputs on and off, and
 * forwards every other action command to the servlet. itemStateChanged shows or hides the login
 * fields and repacks the enclosing internal frame.
 */
package com.calravio.erp.client.adminforms;

import com.calravio.admin.client.forms.AdminDataSource;
import com.calravio.admin.client.forms.AdminForm;
import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.ButtonContainer;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.widgets.XContainer;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.client.widgets.XWidgetFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class CacheForm extends AdminForm implements ActionListener, ItemListener
{
  /**
   * Column order for EnvironmentDataSource.populate: value j of each m_stuff row is written to the
   * field named PARAMS[j], so each row needs at least these nine entries.
   */
  private static String[] PARAMS = {"Name","Host","BSE","Protocol","Port","Bshell","Command","Baan version","System message"};
  /**
   * Preferred width of Edit, ComboBox and Password; the getPreferredSize overrides keep only the
   * height from Swing.
   */
  private static int PREFERREDWIDTH = 210;
  /**
   * Preferred width of the LongEdit directory fields, about twice PREFERREDWIDTH so one path fits
   * on a line.
   */
  private static int LONGPREFERREDWIDTH = 440;
  private static Color DISABLEDCOLOR = new Color(239,244,246);
  private static Color ENABLEDCOLOR = Color.WHITE;
  
  private EnvironmentDataSource m_dataSource;
  private Command m_add;
  private Command m_remove;
  private Command m_save;
  /**
   * Assigned only in handleResponse and rebuilt on each response; addEnvironment dereferences it,
   * so it must be set before the layout methods run.
   */
  private EnvironmentSet m_environmentSet;
  private ComboBox m_environment;
  private XGroup m_innerGroup;
  
  private Edit m_packComb;
  private ComboBox m_langByName;
  private Edit m_langByCode;
  private Edit m_packFrom;
  private Edit m_packTo;  
  private Edit m_moduleFrom;
  private Edit m_moduleTo;
  private LongEdit m_xfeDir;
  private LongEdit m_logDir;
  private LongEdit m_cacheDir;
  
  private XWidgetFactory m_widgetFactory;
  private Edit m_username;
  private Password m_password;
  private XGroup m_loginGroup;  
  
  public CacheForm(AbstractBackend ab, String formName)
  {
    super(ab,formName);

    setButtonContainer(new ButtonContainer(getFramework()));
    
    m_dataSource = new EnvironmentDataSource();
    
    // Sent with async false before any widget is built, because addEnvironment needs
    // m_environmentSet, which only the response handler fills.
    sendRequest("getdata", false);
    m_save = m_dataSource.createCommand("Save", new String[]{"Save"});
    m_add = m_dataSource.createCommand("New", new String[]{"New"});
    m_remove = m_dataSource.createCommand("Remove", new String[]{"Remove"});
    
    m_save.enable();
    m_add.enable();
    // Remove starts disabled, and nothing in this form enables it again.
    m_remove.disable();
    
    getButtonContainer().showTabCommandButton(m_save, false, false, "");
    getButtonContainer().showTabCommandButton(m_add, false, false, "");
    getButtonContainer().showTabCommandButton(m_remove, false, false, "");
    
    getButtonContainer().refresh();
    
    // Routes data source actions to actionPerformed, which sends any non-language command to the
    // servlet.
    m_dataSource.setDataSourceActionListener(this);
    
    // now add UI components
    m_widgetFactory = getWF();
    XContainer mainContainer = m_widgetFactory.createXContainer("-1");
    XGroup mainGroup = m_widgetFactory.createXGroup(2, 1, false, true, 0, null, null, false);
    // The row index passed to addItem runs from 0 to 11 across the add methods, which matches the
    // 12 given here.
    m_innerGroup = m_widgetFactory.createXGroup(12, 5, true, true, 0, "", null, false);
    m_innerGroup.setColumnAlignment(1);    
    
    addEnvironment();
    addPackageCombination();
    addLanguage();
    addPackage();
    addModule();
    addXfeLocation();
    addLogDirectory();
    addFormCache();
    addConnect();
    
    mainGroup.addItem(m_innerGroup, 0, 0, 1, 1);
    mainContainer.addWidget(mainGroup);
    add(mainGroup, BorderLayout.CENTER);
  }
  
  private void addEnvironment()
  {
    JLabel envLabel = new JLabel("Environment");
    m_innerGroup.addItem(envLabel, 0, 0, 1, 3);
    
    // Item order follows the HashMap key set, so environments are not sorted.
    m_environment = new ComboBox(m_environmentSet.getDisplayNames());
    m_environment.setFocusable(true);
    m_environment.addItemListener(this);
    m_innerGroup.addItem(m_environment, 0, 3, 1, 1);
  }
  
  private void addPackageCombination()
  {
    JLabel label = new JLabel("Package Combination");
    m_innerGroup.addItem(label, 1, 0, 1, 3);
    
    m_packComb = new Edit();
    m_packComb.setFocusable(true);
    m_innerGroup.addItem(m_packComb, 1, 3, 1, 1);
  }
  
  private void addLanguage()
  {
    m_innerGroup.addItem(new JLabel("Language"), 2, 0, 1, 1);
    
    m_innerGroup.addItem(new JLabel("by name", JLabel.RIGHT), 2, 1, 1, 1, true);
    
    // Selected by default to match the initial state: by-name combo enabled, by-code field
    // disabled.
    JRadioButton b1 = new JRadioButton();
    b1.setActionCommand("languagename");
    b1.addActionListener(this);
    b1.setSelected(true);
    b1.setFocusable(true);
    m_innerGroup.addItem(b1, 2, 2, 1, 1);
    m_langByName = new ComboBox(LanguageSet.LANGUAGENAMES);
    // If the default name were missing from the map, the index would stay -1 and the combo would
    // start with no selection.
    m_langByName.setSelectedIndex(LanguageSet.DEFAULLANGUAGEINDEX);
    enable(m_langByName);
    m_innerGroup.addItem(m_langByName, 2, 3, 1, 1);
    
    m_innerGroup.addItem(new JLabel("by code", JLabel.RIGHT), 3, 1, 1, 1, true);
    JRadioButton b2 = new JRadioButton();
    b2.setActionCommand("languagecode");
    b2.addActionListener(this);
    b2.setFocusable(true);
    m_innerGroup.addItem(b2, 3, 2, 1, 1);
    m_langByCode = new Edit();
    disable(m_langByCode);
    m_innerGroup.addItem(m_langByCode, 3, 3, 1, 1);
    
    // Grouping makes the two radio buttons mutually exclusive, so exactly one language input is
    // active after each click.
    ButtonGroup bg = new ButtonGroup();
    bg.add(b1);
    bg.add(b2);
  }
  
  private void addPackage()
  {
    m_innerGroup.addItem(new JLabel("Package Range"), 4, 0, 1, 2);
    m_innerGroup.addItem(new JLabel("from"), 4, 2, 1, 1);
    m_packFrom = new Edit();
    enable(m_packFrom);
    m_innerGroup.addItem(m_packFrom, 4, 3, 1, 1);
    m_innerGroup.addItem(new JLabel("to",JLabel.CENTER), 4, 4, 1, 1);
    m_packTo = new Edit();
    enable(m_packTo);
    m_innerGroup.addItem(m_packTo, 4, 5, 1, 1);
  }
  
  private void addModule()
  {
    m_innerGroup.addItem(new JLabel("Module Range"), 5, 0, 1, 2);
    m_innerGroup.addItem(new JLabel("from"), 5, 2, 1, 1);
    m_moduleFrom = new Edit();
    enable(m_moduleFrom);
    m_innerGroup.addItem(m_moduleFrom, 5, 3, 1, 1);
    m_innerGroup.addItem(new JLabel("to",JLabel.CENTER), 5, 4, 1, 1);
    m_moduleTo = new Edit();
    enable(m_moduleTo);
    m_innerGroup.addItem(m_moduleTo, 5, 5, 1, 1);
  }
  
  private void addXfeLocation()
  {
    m_innerGroup.addItem(new JLabel("XFE Dump Directory"), 6, 0, 1, 3);
    
    m_xfeDir = new LongEdit();
    enable(m_xfeDir);
    m_innerGroup.addItem(m_xfeDir, 6, 3, 1, 3);
  }
  
  private void addLogDirectory()
  {
    m_innerGroup.addItem(new JLabel("Log Directory"), 7, 0, 1, 3);
    
    m_logDir = new LongEdit();
    enable(m_logDir);
    m_innerGroup.addItem(m_logDir, 7, 3, 1, 3);
  }
  
  private void addFormCache()
  {
    m_innerGroup.addItem(new JLabel("Form Cache Location"), 8, 0, 1, 3);
    
    m_cacheDir = new LongEdit();
    enable(m_cacheDir);
    m_innerGroup.addItem(m_cacheDir, 8, 3, 1, 3);
  }
  
  private void addConnect()
  {
    // Spacer whose height DummyLabel fixes at 25 pixels, separating the checkbox from the
    // directory rows.
    m_innerGroup.addItem(new DummyLabel(), 9, 0, 1, 5);
    JCheckBox checkBox = new JCheckBox("Get XFE Dumps from ERP backend");
    checkBox.setFocusable(true);
    checkBox.addItemListener(this);
    m_innerGroup.addItem(checkBox, 10, 0, 1, 5);
    
    m_loginGroup = m_widgetFactory.createXGroup(3, 2, true, true, 0, "", null, false);
    // Stays hidden until the checkbox is ticked; itemStateChanged toggles it.
    m_loginGroup.setVisible(false);
    m_innerGroup.addItem(m_loginGroup, 11, 0, 1, 5);
    
    m_loginGroup.addItem(new JLabel("User name"), 1, 0, 1, 1);
    m_username = new Edit();
    enable(m_username);
    m_loginGroup.addItem(m_username, 1, 1, 1, 1);
    
    m_loginGroup.addItem(new JLabel("Password"), 2,0,1,1);
    m_password = new Password();
    enable(m_password);
    m_loginGroup.addItem(m_password, 2,1,1,1);
  }
  
  public String getTitleForHeader()
  {
    return "ERP Form Cache Management";
  }
  
  public void actionPerformed(ActionEvent e)
  {    
    String action = e.getActionCommand();
    // Only the two radio buttons use commands starting with "language"; for example,
    // "languagecode" ends with "code" and so enables the code field.
    if (action.startsWith("language"))
    {
      // The cast holds only because no other component sends a "language…" command.
      JRadioButton b = (JRadioButton) e.getSource();
      b.setEnabled(true);
      if (action.endsWith("code"))
      {
        enable(m_langByCode);
        disable(m_langByName);
      }
      else if (action.endsWith("name"))
      {
        enable(m_langByName);
        disable(m_langByCode);
      }
    }
    else
    {
      // The command string is passed unchanged as the "action" argument and sent without waiting.
      sendRequest(e.getActionCommand(), true);
    }
  }
  
  /**
   * Makes an input editable, reachable by Tab and white, so its look matches its state.
   */
  private void enable(JComponent c)
  {
    c.setEnabled(true);
    c.setFocusable(true);
    c.setBackground(ENABLEDCOLOR);
  }
  
  /**
   * Besides greying the input, this removes it from the focus order, so Tab skips it.
   */
  private void disable(JComponent c)
  {
    c.setEnabled(false);
    c.setFocusable(false);
    c.setBackground(DISABLEDCOLOR);
  }
  
  /**
   * Every request targets the "environments" method on "AdminServlet"; only the action argument
   * changes.
   */
  private void sendRequest(String command, boolean async)
  {
    Request request = new Request(getFramework(), "AdminServlet", "erp");
    request.setArg("method", "environments");
    request.setArg("action", command);
    
    sendRequest(request, async);
  }
  
  protected void handleResponse(Response r)
  {
    if (r == null)
      return;
    
    // environments are separated by '#', their details by ','
    String environments = r.getArg("environments");
    // Each '#'-separated entry becomes one Environment, and the whole set is replaced on every
    // response; an empty list (no environments) gives an empty set.
    m_environmentSet = new EnvironmentSet(environments.length() == 0 ? new String[0] : environments.split("#"));
  }
  
  /**
   * Indexes environments by the label shown in the combo box, so a combo selection can be passed
   * straight to getEnvironment.
   */
  private class EnvironmentSet
  {
    private Map m_environments = new HashMap();
    private EnvironmentSet(String[] environments)
    {
      for(int i = 0; i < environments.length; i++)
      {
        Environment e = new Environment(environments[i].split(","));
        // Entry "prod,host1,bse1" becomes key "prod (host1)"; a second entry with the same name
        // and host replaces the first.
        m_environments.put(e.getName() +
                           " ("+e.getHostname()+")", e);
      }
    }
    
    private final Environment getEnvironment(Object displayName)
    {
      return (Environment)m_environments.get(displayName);
    }
    
    private final Object[] getDisplayNames()
    {
      return m_environments.keySet().toArray();
    }
  }
  
  private class Environment
  {
    private final String m_name;
    private final String m_hostname;
    private final String m_bse;
    
    /**
     * Needs at least three comma-separated parts, and extra parts are ignored; String.split drops
     * trailing empty parts, so "a,b," yields only two.
     */
    private Environment(String[] details)
    {
	    m_name = details[0];
	    m_hostname = details[1];
	    m_bse = details[2];
    }
    
    private final String getBse()
    {
      return m_bse;
    }
    
    private final String getHostname()
    {
      return m_hostname;
    }
    
    private final String getName()
    {
      return m_name;
    }
  }

  /**
   * Maps each language name shown in the combo to its code, and fixes the combo's default entry.
   */
  private static class LanguageSet
  {
    private static String s_defaultLanguageName = "English (United States)";
    private static int DEFAULLANGUAGEINDEX = -1;
    /**
     * A TreeMap keeps names in alphabetical order, so LANGUAGENAMES and every index into it follow
     * that order, not the order of the put calls below.
     */
    private static Map s_languageMap = new TreeMap();
    private static Object LANGUAGENAMES[];
    static
    {
      s_languageMap.put("Dutch (Standard)", "1");
      s_languageMap.put("English (United States)", "2");
      s_languageMap.put("German (Standard)", "3");
      s_languageMap.put("Japanese", "j");
      s_languageMap.put("French", "4");
      s_languageMap.put("Spanish (Traditional Sort)", "5");
      s_languageMap.put("Italian", "6");
      s_languageMap.put("Danish", "7");
      s_languageMap.put("Norwegian (Bokmal)", "8");
      s_languageMap.put("Swedish", "9");
      s_languageMap.put("Finnish", "f");
      s_languageMap.put("Portuguese (European)", "P");
      s_languageMap.put("Portuguese (Brazil)", "p");
      s_languageMap.put("Korean", "k");
      s_languageMap.put("Chinese (PRC - Simplified)", "o");
      s_languageMap.put("Chinese (Taiwan Region - Trad.)", "n");
      s_languageMap.put("Arabic (Saudi Arabia)", "a");
      s_languageMap.put("Bulgarian", "b");
      s_languageMap.put("Catalan", "c");
      s_languageMap.put("Polish", "d");
      s_languageMap.put("Greek", "e");
      s_languageMap.put("Estonian", "E");
      s_languageMap.put("Hebrew", "h");
      s_languageMap.put("Croatian", "H");
      s_languageMap.put("Latvian", "L");
      s_languageMap.put("Hungarian", "m");
      s_languageMap.put("Canadian French", "q");
      s_languageMap.put("Romanian", "r");
      s_languageMap.put("Russian", "R");
      s_languageMap.put("Serbian (cyrillic)", "Y");
      s_languageMap.put("Slovak", "w");
      s_languageMap.put("Slovenian", "s");
      s_languageMap.put("Czech", "t");
      s_languageMap.put("Turkish", "T");
      s_languageMap.put("Albanian", "A");
      s_languageMap.put("Lithuanian", "v");
  
      // Taken after all puts, because the array is a snapshot of the keys and later entries would
      // not appear.
      LANGUAGENAMES = s_languageMap.keySet().toArray();
      // Must run after LANGUAGENAMES is filled, since it searches that array.
      setDefaultLanguageIndex();
    }
    private static void setDefaultLanguageIndex()
    {
      // The loop stops at the first match, because DEFAULLANGUAGEINDEX stops being negative once
      // found.
      for(int i = 0; i < LANGUAGENAMES.length && DEFAULLANGUAGEINDEX < 0; i++)
      {
	      String languageName = (String)LANGUAGENAMES[i];
	      if (s_defaultLanguageName.equals(languageName))
	        DEFAULLANGUAGEINDEX = i;
      }
    }
  }
  
  /**
   * Fixed-height blank label used only as vertical spacing.
   */
  public class DummyLabel extends JLabel
  {
    public Dimension getPreferredSize()
    {
      Dimension pref = super.getPreferredSize();
      return new Dimension(pref.width, 25);
    }
  }  
  
  public class Edit extends JTextField
  {
    public Dimension getPreferredSize()
    {
      Dimension pref = super.getPreferredSize();
      return new Dimension(PREFERREDWIDTH, pref.height);
    }
  }

  public class LongEdit extends JTextField
  {
    public Dimension getPreferredSize()
    {
      Dimension pref = super.getPreferredSize();
      return new Dimension(LONGPREFERREDWIDTH, pref.height);
    }
  }
  
public class ComboBox extends JComboBox
  {
    public ComboBox(Object[] items)
    {
      super(items);
    }
    public Dimension getPreferredSize()
    {
      Dimension pref = super.getPreferredSize();
      return new Dimension(PREFERREDWIDTH, pref.height);
    }
  }
  
  public class Password extends JPasswordField
  {
    public Dimension getPreferredSize()
    {
      Dimension pref = super.getPreferredSize();
      return new Dimension(PREFERREDWIDTH, pref.height);
    }
  }
  /**
   * Copies the rows of m_stuff into the data source's field rows.
   */
  protected class EnvironmentDataSource extends AdminDataSource
  {
    protected String[][] m_stuff;
    
    public void populate()
    {
      // m_stuff.length of 3 gives last row 2; an empty m_stuff gives -1, and no row is then
      // filled.
      setLastRow(m_stuff.length - 1);
      for (int i = 0; i < m_stuff.length; i++)
    {
      // Field rows are created on demand, so a data source with fewer rows grows to fit m_stuff.
      FieldRow fr = getFieldRow(i);
      if (null == fr)
      {
        fr = addFieldRow(i);
      }
      if (i > getLastRow())
      {
        fr.clear();
        fr.setSelected(false);
      }
      else
      {
        for (int j = 0; j < PARAMS.length; j++)
        {
          Field f = fr.getField(PARAMS[j]);
          // Every field is set to state 2 before its value, and each row is left unselected.
          f.setState(2);
          f.setValue(m_stuff[i][j]);
        }
        fr.setSelected(false);
      }
    }
    // Clears a leftover row just past the new data, for example row 3 after an earlier four-row
    // load shrinks to three.
    FieldRow fr = getFieldRow(m_stuff.length);
    if (null != fr)
    {
      fr.clear();
    }
    }
  }
  
  /**
   * Repacking the frame makes it grow or shrink to fit the login group when that group appears or
   * disappears.
   */
  public void itemStateChanged(ItemEvent e)
  {
    // the environment combo box reports here too; only the checkbox toggles the login fields
    if (!(e.getItem() instanceof JCheckBox))
      return;
    JCheckBox cb = (JCheckBox) e.getItem();
    m_loginGroup.setVisible(cb.isSelected());
    
    Container c = getParent();
    // Climbs the component tree until it reaches the enclosing JInternalFrame, so the form has to
    // sit inside one.
    while (!(c instanceof JInternalFrame))
    {
      c = c.getParent();
    }
    ((JInternalFrame) c).pack();
  }
}
