/*
 * Shows a home-page pane of workload or alert items as shortcuts and keeps their counts current.
 * When loaded, it splits its form code into a backend id, a library prefix and a list-method name,
 * asks that backend for the item list, and parses each item into a WorkLoadItem kept in an
 * insertion-ordered map keyed by id. The shortcut bar is built and loaded on the event thread;
 * shortcuts are then matched to items by id and each visible item asks the backend for its count.
 * Backend calls run on the comm library's response-handle thread, and Swing work is handed to the
 * event thread. As the bar's ShortcutProvider, the form supplies each shortcut's label, images,
 * text and colour from the item's state, and saves and loads the per-item settings in the user
 * context.
 */
package com.calravio.homepages.client;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.communication.UserContext;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.shortcutbar.ShortcutBar;
import com.calravio.webtop.client.shortcutbar.ShortcutGroupBar;
import com.calravio.webtop.client.shortcutbar.ShortcutItem;
import com.calravio.webtop.client.utils.SwingUtil;
import com.calravio.webtop.client.widgets.JTextComponentCreator;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.client.xml.XMLElement;
import com.calravio.webtop.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;

public class WorkLoadForm
    extends AbstractFormWidget
    implements ShortcutItem.ShortcutProvider
{
  /**
   * Colours set by setWorkLoadItemOk: the green one when an item is below its threshold, the red
   * one when the threshold is reached.
   */
  private static Color s_darkGreenColor = new Color(183,195,155);
  private static Color s_redColor = new Color(222,146,122);

  /**
   * Icon paths handed to the shortcut bar through getImageSmall and getImageLarge: workload items
   * always get the workload pair and alert items the warning pair.
   */
  private static String s_workloadLargeImage = "webtop/client/icons/workload32.png";
  private static String s_workloadSmallImage = "webtop/client/icons/workload16.png";
  private static String s_warningLargeImage = "webtop/client/icons/warning32.png";
  private static String s_warningSmallImage = "webtop/client/icons/warning16.png";




  /**
   * State of one item: its definition from the backend list, the result of the last count call,
   * the user's settings (visibility, count or amount, threshold, value, refresh rate) and the
   * display fields the provider getters return. As its own timer's listener, each tick triggers a
   * new count request.
   */
  public class WorkLoadItem
      implements ActionListener
  {
    public String m_id;
    public String m_label;
    public String m_type;
    public String m_unit;
    public String m_countFunction;
    public String m_sessionStartFunction;
    public boolean m_supportCount;
    public boolean m_supportAmount;
    public boolean m_visible = true;
    /**
     * Set after every count request, even a failed one; while it is true, retrieveCount calls the
     * backend again only if a refresh rate is set or the form is in alert mode.
     */
    public boolean m_countCalled = false;
    public int m_count;
    public String m_countDescription;
    public String m_amount;
    public String m_amountDescription;
    /**
     * 0 means count and 1 means amount, matching the combo's entry order in the personalize dialog
     * and the branch taken in paintShortcut.
     */
    public int m_countOrAmount = 0;
    /**
     * Kept as the text the user typed; it is parsed as an int only when the shortcut is painted,
     * and text that does not parse counts as below the threshold.
     */
    public String m_threshold = "";
    /**
     * Sent to the backend as the value argument of each count call; retrieveCount sets it to null
     * for items without a type and to "0" for typed items that have none yet.
     */
    public String m_value = null;
    /**
     * In minutes; setRefreshRate turns it into a timer delay in milliseconds.
     */
    private int m_refreshRate = 0;
    private javax.swing.Timer m_timer;
    public String m_additionalText;
    public Color m_additionalColor;
    public String m_imageSmall;
    public String m_imageLarge;
    public XMLElement m_additionalInfo;
    public ShortcutItem m_scItem;

    public void actionPerformed(ActionEvent e)
    {
      retrieveCount(this);
    }

    /**
     * A positive rate (re)starts the timer with rate × 60000 ms, e.g. 5 gives 300000 ms. It is
     * stopped before setDelay and started after, so the countdown begins again from the new delay.
     * The product fits in an int only for rates up to 35791 minutes. Zero or a negative rate stops
     * a running timer but keeps it for later reuse.
     */
    public void setRefreshRate(int a_refreshRate)
    {
      m_refreshRate = a_refreshRate;
      if (a_refreshRate <= 0)
      {
        if (m_timer == null)
        {
          // do nothing
        }
        else if (m_timer.isRunning())
        {
          m_timer.stop();;
        }
      }
      else
      {
        if (m_timer == null)
        {
          m_timer = new Timer(a_refreshRate * 60000, this);
        }
        m_timer.stop();
        m_timer.setDelay(a_refreshRate * 60000);
        m_timer.start();
      }
    }
  }

  /**
   * Insertion order follows the backend list; personalize builds its rows in this order, and
   * beforeOK relies on walking it the same way.
   */
  private LinkedHashMap m_items = new LinkedHashMap();
  /**
   * Third segment of the form code; it is put in front of the count and session-start function
   * names.
   */
  private String m_dll;
  private ShortcutGroupBar m_shortcutGroupBar;
  private ShortcutBar m_shortcutBar;
  /**
   * Switches the form to alert mode: counts come from getAlertCount, shortcuts get warning icons
   * and show only when non-zero, the label is the returned description, and a different set of
   * settings is saved.
   */
  private boolean m_alert;
  public String m_backendId;
  /**
   * Read once at construction; only then does the dialog show a refresh-rate column and does OK
   * apply refresh rates.
   */
  private boolean m_homepageCreator;
  /**
   * Static and reassigned each time the dialog is built: a 4-pixel top inset for the unit labels.
   */
  private static Border CELLBORDER;

  public WorkLoadForm(Backend a_backend, String a_formCode, String a_title)
  {

    this(a_backend, a_formCode, a_title, false);
  }

  /**
   * A null title becomes empty before setTitle.
   */
  public WorkLoadForm(Backend a_backend, String a_formCode, String a_title, boolean a_alert)
  {
    super(a_backend, a_formCode);
    m_alert = a_alert;
    if (a_title == null)
    {
      a_title = "";
    }
    setTitle(a_title);
    m_homepageCreator = UserContext.getInstance(getFramework().getCommLib()).isHomepageCreator();
  }

  public String getTitleForTab()
  {
    return getTitle();
  }

  public String getTitleForHeader()
  {
    return getTitle();
  }

  protected void onSavePaneInHomePage(String a_homePageId)
  {
    m_shortcutGroupBar.save();
  }

  /**
   * On the event thread this re-queues itself on the response-handle thread and returns, so the
   * backend call below never runs on the event thread. The form code needs at least three
   * dot-separated segments, otherwise elementAt throws. Example: "a.b.c.d" gives backend "b",
   * library "c" and method "c.d": the loop builds "c.d." and the substring drops the trailing dot.
   */
  protected void onLoadPaneInHomePage(final String a_homePageId)
  {
    // The form is placed on the home page on the event thread, which may not ask the backend.
    if (SwingUtilities.isEventDispatchThread())
    {
      getFramework().getCommLib().getResponseHandleThread().addRunnable(new Runnable()
      {
        public void run()
        {
          onLoadPaneInHomePage(a_homePageId);
        }
      });
      return;
    }
    String workloadlist = "";
    Vector args = StringUtil.split(getFormCode(), '.');
    String backend = (String) args.elementAt(1);
    m_backendId = backend;
    m_dll = (String) args.elementAt(2);
    for (int i = 2; i < args.size(); i++)
    {
      workloadlist += args.elementAt(i) + ".";
    }
    workloadlist = workloadlist.substring(0, workloadlist.length() - 1);
    XMLElement list = null;
    // A failing backend call is only printed; the list stays null, so no items are parsed, but the
    // bar is still built and loaded.
    try
    {
      list = getFramework().getBackend(backend).getXmlElementFromMethod(workloadlist);
    }
     catch (Exception e)
    {
      e.printStackTrace();
    }
    final XMLElement theList = list;
    Runnable r = new Runnable()
    {
      public void run()
      {
      // The bars are created only on the first load; a refresh reuses them after their shortcuts
      // were removed.
      if (m_shortcutGroupBar == null)
      {
        m_shortcutGroupBar = new ShortcutGroupBar(getFramework());
        m_shortcutBar = new ShortcutBar(getFramework(), m_shortcutGroupBar, WorkLoadForm.this);
        add(m_shortcutGroupBar, BorderLayout.CENTER);
        m_shortcutGroupBar.addGroup(null, m_shortcutBar);
        // The pane may already be shown (its load runs off the event thread): lay out the bar it now holds.
        revalidate();
      }

    	// The menu entry and the dialog title use the alert or the workload resource depending on
    	// the mode.
    	String title = "";
      if(m_alert)
    	  title = getFramework().getResource("HOMEPAGES.alert.personalize");
      else
    	  title = getFramework().getResource("HOMEPAGES.workload.personalize");


      JMenuItem customize = new JMenuItem(title);
      Command command = new Command(WorkLoadForm.this, "personalize");
      customize.addActionListener(command);
      m_shortcutBar.setExtraMenuItems(
          new JMenuItem[]{customize});
          if(theList != null)
          {
			  Enumeration e = theList.getChildren().elements();
		      while (e.hasMoreElements())
		      {
		        // Each child of the list is one item. It starts hidden and stays hidden unless its
		        // visibility is set later, for example by load() or by the personalize dialog.
		        WorkLoadItem item = new WorkLoadItem();
		        item.m_visible = false;
		        XMLElement itemElement = (XMLElement) e.nextElement();
		        Enumeration e2 = itemElement.getChildren().elements();
		        while (e2.hasMoreElements())
		        {
		          XMLElement element = (XMLElement) e2.nextElement();
		          String elName = element.getName();
		          // Child names are matched without regard to case; unknown names are ignored and
		          // a repeated name keeps its last content.
		          if ("id".equalsIgnoreCase(elName))
		          {
		            item.m_id = element.getContent();
		          }
		          else if ("label".equalsIgnoreCase(elName))
		          {
		            item.m_label = element.getContent();
		          }
		          else if ("countFunction".equalsIgnoreCase(elName))
		          {
		            item.m_countFunction = element.getContent();
		          }
		          else if ("unit".equalsIgnoreCase(elName))
		          {
		            item.m_unit = element.getContent();
		          }
		          else if ("type".equalsIgnoreCase(elName))
		          {
		            item.m_type = element.getContent();
		          }
		          else if ("sessionStartFunction".equalsIgnoreCase(elName))
		          {
		            // Only the session-start function is stored with the library prefix; the count
		            // function is prefixed on every call in retrieveCount.
		            item.m_sessionStartFunction = m_dll + "." + element.getContent();
		          }
		          else if ("supportCount".equalsIgnoreCase(elName))
		          {
		            // Only the exact text "true" enables the flag; "TRUE", other text or a missing
		            // element leave it false.
		            item.m_supportCount = "true".equals(element.getContent());
		          }
		          else if ("supportAmount".equalsIgnoreCase(elName))
		          {
		            item.m_supportAmount = "true".equals(element.getContent());
		          }
		          else if ("additionalInfo".equalsIgnoreCase(elName))
		          {
		            item.m_additionalInfo = element;
		          }
		        }
		        // A duplicate id replaces the earlier item but keeps the position of the first
		        // insertion, as a LinkedHashMap does on re-insertion.
		        m_items.put(item.m_id, item);
		      }
		    }
		      // Stored shortcuts are loaded under the key formed by the home-page id, a dot and
		      // the form code.
		      m_shortcutGroupBar.load(a_homePageId, a_homePageId + "." + getFormCode());
    	}
    };
    // Waiting here ensures the bar exists and holds its loaded shortcuts before refreshItems reads
    // them.
    SwingUtil.invokeOnEventDispatchThreadAndWait(getFramework(), r);
    refreshItems();
  }

  /**
   * Called after the shortcut bar is loaded: each shortcut with a matching item id is linked to
   * that item, visible items get a fresh count and hidden ones hide their shortcut. Shortcuts
   * without a matching item are left as they are, and an empty bar opens the personalize dialog so
   * the user can pick items.
   */
  private void refreshItems()
  {
    // this can't be done in the same the loading as items might not yet been
    // loaded into the shortcutbar. Therefore, we can't at that moment know
    // which workloaditem belongs to which shortcut
    Enumeration items = m_shortcutBar.getItems();
    if (!items.hasMoreElements())
    {
      // if no elements were found, personalize is called to search for them
      personalize();
    }
    else
    {
      while (items.hasMoreElements())
      {
        final ShortcutItem item = (ShortcutItem) items.nextElement();
        final String id = item.getId();
        if (id != null)
        {
          final WorkLoadItem wlItem = getWorkLoadItem(id);
          if (wlItem != null)
          {
            // Once linked, paintShortcut reuses this shortcut instead of adding a new one to the
            // bar.
            wlItem.m_scItem = item;
            if (wlItem.m_visible)
            {
              // Clearing the flag makes retrieveCount call the backend even if the item has no
              // refresh rate.
              wlItem.m_countCalled = false;
              retrieveCount(wlItem);
            }
            else
            {
              item.setVisible(false);
            }
          }
        }
      }
    }
  }

  /**
   * Asks the backend for an item's count or amount and repaints its shortcut. An item with neither
   * support skips the backend and is painted with an empty amount. Example: count supported, flag
   * already set, rate 0, workload mode, so nothing happens. The whole body is guarded: a
   * non-numeric count makes parseInt throw, which is printed, and the shortcut is not repainted.
   */
  private void retrieveCount(final WorkLoadItem a_item)
  {
    Runnable r = new Runnable()
    {
      public void run()
      {
        try
        {
          if (a_item.m_supportAmount || a_item.m_supportCount)
          {
            if (!a_item.m_countCalled || a_item.m_refreshRate > 0 || m_alert)
            {
              if (a_item.m_type == null)
              {
                a_item.m_value = null;
              }
              else
              {
                if (a_item.m_value == null)
                {
                  a_item.m_value = "0";
                }
              }
              AbstractBackend theBackend = getFramework().getBackend(m_backendId);
              XMLElement result = null;
              try
              {
                if (m_alert)
                {
                  result = theBackend.getAlertCount(a_item.m_id, m_dll + "." +
                      a_item.m_countFunction, a_item.m_value, "long",
                      a_item.m_additionalInfo);
                }
                else
                {
                  result = theBackend.getWorkLoadCount(a_item.m_id, m_dll + "." +
                      a_item.m_countFunction, a_item.m_value, "long",
                      a_item.m_additionalInfo);
                }
              }
              catch (Exception e)
              {
                result = null;
              }

              // Set before checking the result, so a failed call is not retried until the flag is
              // cleared, a timer runs or the form is in alert mode.
              a_item.m_countCalled = true;
              if (result != null)
              {
                Enumeration e = result.getChildren().elements();
                while (e.hasMoreElements())
                {
                  XMLElement element = (XMLElement) e.nextElement();
                  String elName = element.getName();
                  if ("description".equalsIgnoreCase(elName))
                  {
                    a_item.m_countDescription = element.getContent();
                  }
                  else if ("count".equalsIgnoreCase(elName))
                  {
                    a_item.m_count = Integer.parseInt(element.getContent());
                  }
                  else if ("amount".equalsIgnoreCase(elName))
                  {
                    a_item.m_amount = element.getContent();
                  }
                  else if ("amountDescription".equalsIgnoreCase(elName))
                  {
                    a_item.m_amountDescription = element.getContent();
                  }
                }
                paintShortcut(a_item);
              }
              else
              {
                // With no result the shortcut is hidden and the stored count and amount are reset,
                // without repainting.
                if (a_item.m_scItem != null)
                {
                  a_item.m_scItem.setVisible(false);
                }
                a_item.m_count = 0;
                a_item.m_amount = null;
              }
            }
          }
          else
          {
            a_item.m_countOrAmount = 0;
            a_item.m_amount = "";
            paintShortcut(a_item);
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    };
    // Backend calls may not run on the event thread, so from there the work is queued; from any
    // other thread it runs at once on the caller's thread.
    if (SwingUtilities.isEventDispatchThread())
    {
      getFramework().getCommLib().getResponseHandleThread().addRunnable(r);
    }
     else
    {
      r.run();
    }
  }

  /**
   * Fetches every item's count on the response-handle thread (each retrieveCount runs at once
   * there), then builds and shows the modal dialog on the event thread. The request is queued even
   * when called off the event thread.
   */
  public void personalize()
  {
    Runnable r = new Runnable()
    {
      public void run()
      {
        Iterator e = m_items.keySet().iterator();
        while (e.hasNext())
        {
          WorkLoadItem item = (WorkLoadItem) m_items.get(e.next());
          retrieveCount(item); // to make sure that the current count is in
        }

        Runnable r = new Runnable()
        {
          public void run()
          {
          JPanel content = new JPanel();
          content.setLayout(new BorderLayout());

          // Row 0 is the header and is never filled; row i holds the controls of the i-th item in
          // map order. The loop replaces each row with five entries: check box, combo, threshold,
          // value, and the refresh-rate field or null.
          final JComponent[][] comps = new JComponent[m_items.size() + 1][4];
          String title = "";
          if(m_alert)
        	  title = getFramework().getResource("HOMEPAGES.alert.personalize");
          else
        	  title = getFramework().getResource("HOMEPAGES.workload.personalize");

          final XGroup workLoadGroup = new XGroup(getFramework(), 1, 1, true, true, title);
          // Grid columns: 0 show, 1 count or amount, 2 threshold, 3 spacer, 4 unit, 5 value, 6
          // spacer, 7 refresh rate; the "critical" and "value" headers each span two columns.
          final XGroup workLoadItems = new XGroup(getFramework(), m_items.size() + 1, 8, false, false, null);
          workLoadItems.addItem(new JLabel(getFramework().getResource("HOMEPAGES.show")), 0, 0, 1, 2);
          if (!m_alert)
          {
            workLoadItems.addItem(new JLabel(getFramework().getResource("HOMEPAGES.critical")), 0, 1, 1, 2);
          }
          final JLabel valueLabel = new JLabel(getFramework().getResource("HOMEPAGES.value"));
          workLoadItems.addItem(new JLabel(" "), 0, 3, 1, 1);
          workLoadItems.addItem(valueLabel, 0, 4, 1, 2);
          workLoadItems.addItem(new JLabel(" "), 0, 6, 1, 1);
          if (m_homepageCreator)
          {
        	  workLoadItems.addItem(new JLabel(getFramework().getResource("HOMEPAGES.refreshrate")), 0, 7, 1, 1);
          }

          int row = 1;
          boolean anItemHasType = false;

          CELLBORDER = new BorderUIResource.EmptyBorderUIResource(4,0,0,0);

          Iterator e = m_items.keySet().iterator();
          while (e.hasNext())
          {
            WorkLoadItem item = (WorkLoadItem) m_items.get(e.next());
            JCheckBox visible = new JCheckBox(item.m_label);
            visible.setSelected(item.m_visible);
            final JComboBox amountCountCombo = new JComboBox();
            amountCountCombo.addItem(getFramework().getResource("HOMEPAGES.count"));
            amountCountCombo.addItem(getFramework().getResource("HOMEPAGES.amount"));
            // Both supported: the user's choice is shown. Only one: that one is fixed and the
            // combo disabled. Neither: combo and threshold are hidden.
            if (item.m_supportCount && item.m_supportAmount)
            {
              amountCountCombo.setSelectedIndex(item.m_countOrAmount);
            }
             else if (item.m_supportCount)
            {
              amountCountCombo.setSelectedIndex(0);
              amountCountCombo.setEnabled(false);
            }
             else if (item.m_supportAmount)
            {
              amountCountCombo.setSelectedIndex(1);
              amountCountCombo.setEnabled(false);
            }
             else
            {
              amountCountCombo.setVisible(false);
            }

            final JTextField threshold = JTextComponentCreator.createTextField();
            threshold.setColumns(5);
            threshold.setText(item.m_threshold);
            if (!amountCountCombo.isVisible())
            {
            	threshold.setVisible(false);
            }

            final JTextField value = JTextComponentCreator.createTextField();
            value.setColumns(5);
            value.setText(item.m_value);
            value.setEnabled(false);

            final JLabel unit = new JLabel();
            unit.setText(item.m_unit);
            unit.setBorder(CELLBORDER);

            // In alert mode count or amount and threshold are not offered, whatever the item
            // supports.
            if (m_alert)
            {
              amountCountCombo.setVisible(false);
              threshold.setVisible(false);
            }

            // Value and unit appear only for items with a type; if no item has one, the value
            // header is hidden too.
            if (item.m_type == null)
            {
              value.setEnabled(false);
              value.setVisible(false);
              unit.setVisible(false);
            }
             else
            {
              anItemHasType = true; // to get the label visible
              value.setEnabled(true);
            }
            workLoadItems.addItem(visible, row, 0, 1, 1);
            workLoadItems.addItem(amountCountCombo, row, 1, 1, 1);
            workLoadItems.addItem(threshold, row, 2, 1, 1);
            workLoadItems.addItem(unit, row, 4, 1, 1);
            workLoadItems.addItem(value, row, 5, 1, 1);
            JTextField refreshRate = null;
            if (m_homepageCreator)
            {
              refreshRate = JTextComponentCreator.createTextField();
              refreshRate.setColumns(5);
              refreshRate.setText(item.m_refreshRate + "");
              workLoadItems.addItem(refreshRate, row, 7, 1, 1);
            }

            comps[row] = new JComponent[]{visible, amountCountCombo, threshold, value, refreshRate};
            row++;
          }
          if (!anItemHasType)
          {
            valueLabel.setVisible(false);
          }

          JScrollPane scrollPane = new JScrollPane(workLoadItems);
          scrollPane.setBorder(null);
          workLoadGroup.addItem(scrollPane, 0, 0, 1, 1);

          // Keeps the preferred width but fixes the height at 200 pixels, so long lists scroll.
          scrollPane.setPreferredSize(new Dimension(scrollPane.getPreferredSize().width,200));

          content.add(workLoadGroup, BorderLayout.CENTER);

          // Applies each row to its item when OK is pressed, walking the map in the same order the
          // rows were built so comps[i] matches the i-th item. Returning true lets the dialog
          // close. A non-numeric refresh rate makes parseInt throw before the remaining rows are
          // applied.
          InternalFrame dialog = new InternalFrame(getFramework()){
        	  public boolean beforeOK() {
        		  Iterator it = m_items.keySet().iterator();
                  for (int i = 1; i < comps.length; i++)
                  {
                    WorkLoadItem item = (WorkLoadItem) m_items.get(it.next());
                    boolean retrieveCount = false;
                    item.m_visible = ( (JCheckBox) comps[i][0]).isSelected();
                    // A changed count-or-amount choice or value clears the flag, so the next
                    // retrieveCount really calls the backend; only visible items are recounted,
                    // but every item is repainted.
                    if ( ( (JComboBox) comps[i][1]).getSelectedIndex() !=
                        item.m_countOrAmount)
                    {
                      item.m_countOrAmount = ( (JComboBox) comps[i][1]).
                          getSelectedIndex();
                      retrieveCount = true;
                    }
                    item.m_threshold = ( (JTextField) comps[i][2]).getText();
                    if (!( (JTextField) comps[i][3]).getText().equals(item.m_value))
                    {
                      item.m_value = ( (JTextField) comps[i][3]).getText();
                      retrieveCount = true;
                    }
                    item.m_value = ( (JTextField) comps[i][3]).getText();
                    if (m_homepageCreator)
                    {
                      // An empty refresh-rate field means 0, which stops the item's timer.
                      if (!( (JTextField) comps[i][4]).getText().equals(""))
                      {
                        item.setRefreshRate(Integer.parseInt( ( (JTextField) comps[i][4]).getText()));
                      }
                      else
                      {
                        item.setRefreshRate(0);
                      }

                    }

                    if (retrieveCount)
                    {
                      item.m_countCalled = false;
                    }
                    if (item.m_visible)
                    {
                      retrieveCount(item);
                    }
                    paintShortcut(item);
                  }
        		  return true;
        	  }
          };
          dialog.setContent(content);
          dialog.addOKButton();
          dialog.addCancelButton();
          if(m_alert)
        	  dialog.setTitle(title);
          else
        	  dialog.setTitle(title);
          dialog.showModal();
          };
        };
        // This runnable runs on the response-handle thread, so the dialog is built on the event
        // thread.
        SwingUtilities.invokeLater(r);
       };
    };
    getFramework().getCommLib().getResponseHandleThread().addRunnable(r);
  }

  /**
   * Creates and adds the item's shortcut on first use (hidden in alert mode), then sets its icons,
   * text and colour. Alert mode: a visible item's shortcut shows only when count > 0 or the amount
   * parses as a float > 0; e.g. count 0 and amount "2.5" shows it. Workload mode: the count or
   * amount is compared with the threshold as ints; e.g. count 7 and threshold "5" gives 7 < 5
   * false, so red. An empty or non-numeric threshold, or an amount such as "12.50" or null, fails
   * to parse and gives green.
   */
  private void paintShortcut(WorkLoadItem a_item)
  {
    if (a_item.m_scItem == null)
    {
      a_item.m_scItem = new ShortcutItem(getFramework(), a_item.m_id, this);
      m_shortcutBar.addShortcut(a_item.m_scItem);
      a_item.m_scItem.setVisible(!m_alert);
    }
    if (m_alert)
    {
      if (a_item.m_visible)
      {
        a_item.m_imageLarge = s_warningLargeImage;
        a_item.m_imageSmall = s_warningSmallImage;
        float amount = 0;
        if (a_item.m_amount != null)
        {
          try
          {
            amount = Float.parseFloat(a_item.m_amount);
          }
          catch (NumberFormatException e)
          {
            //do nothing
          }
        }
        a_item.m_scItem.setVisible(a_item.m_count > 0 || amount > 0);
      }
      else
      {
        if (a_item.m_scItem != null)
        {
          a_item.m_scItem.setVisible(false);
        }
      }
    }
    else
    {
      if (!a_item.m_supportAmount && !a_item.m_supportCount)
      {
        // there is no amount or count, so don't show it
        setWorkLoadItemOk(a_item, true);
      }
       else
      {
        if (a_item.m_countOrAmount == 0)
        {
          // count, so show number of items and color of item accordingly
          a_item.m_additionalText = a_item.m_count + "";
          try
          {
            if(a_item.m_threshold != null)
            {
              int t = Integer.parseInt(a_item.m_threshold);
              setWorkLoadItemOk(a_item, a_item.m_count < t);
            }
            else
            {
              setWorkLoadItemOk(a_item, true);
            }
          }
           catch (NumberFormatException e)
          {
            setWorkLoadItemOk(a_item, true);
          }
        }
         else
        {
          a_item.m_additionalText = a_item.m_amount + "";
          try
          {
            if(a_item.m_threshold != null)
            {
              int amount = Integer.parseInt(a_item.m_amount);
              int t = Integer.parseInt(a_item.m_threshold);
              setWorkLoadItemOk(a_item, amount < t);
            }
            else
            {
              setWorkLoadItemOk(a_item, true);
            }
          }
           catch (NumberFormatException e)
          {
            setWorkLoadItemOk(a_item, true);
          }
        }
      }
      if (a_item.m_scItem != null)
      {
        a_item.m_scItem.setVisible(a_item.m_visible);
      }
    }
        a_item.m_scItem.repaintShortcut();
  }

  /**
   * Only the colour depends on the outcome; both branches set the same workload icons.
   */
  private void setWorkLoadItemOk(WorkLoadItem a_item, boolean a_ok)
  {
    if (a_ok)
    {
      a_item.m_additionalColor = s_darkGreenColor;
      a_item.m_imageLarge = s_workloadLargeImage;
      a_item.m_imageSmall = s_workloadSmallImage;
    }
     else
    {
      a_item.m_additionalColor = s_redColor;
      a_item.m_imageLarge = s_workloadLargeImage;
      a_item.m_imageSmall = s_workloadSmallImage;
    }
  }


  /**
   * Returns null for an unknown id; the provider methods below use the result directly, so an
   * unknown id throws a NullPointerException.
   */
  private WorkLoadItem getWorkLoadItem(String a_id)
  {
    WorkLoadItem item = (WorkLoadItem) m_items.get(a_id);
    return item;
  }

  public String getImageSmall(String a_id)
  {
    return getWorkLoadItem(a_id).m_imageSmall;
  }

  public String getImageLarge(String a_id)
  {
    return getWorkLoadItem(a_id).m_imageLarge;
  }

  /**
   * In alert mode the label is the description from the last count result, otherwise the label
   * from the item list.
   */
  public String getLabel(String a_id)
  {
    if(m_alert)
      return getWorkLoadItem(a_id).m_countDescription;
    else
      return getWorkLoadItem(a_id).m_label;
  }

  public String getAdditionalText(String a_id)
  {
    return getWorkLoadItem(a_id).m_additionalText;
  }

  public Color getAdditionalColor(String a_id)
  {
    return getWorkLoadItem(a_id).m_additionalColor;
  }

  public void setVisible(String a_id, boolean a_visible)
  {
    getWorkLoadItem(a_id).m_visible = a_visible;
  }

  public boolean isVisible(String a_id)
  {
    return getWorkLoadItem(a_id).m_visible;
  }

  /**
   * Starts the item's session-start function on the form's backend, passing the id, the additional
   * info as pretty-printed XML if present, and for typed items the value as "amount".
   */
  public void execute(String a_id)
  {
    WorkLoadItem item = getWorkLoadItem(a_id);
    Hashtable props = new Hashtable();
    props.put("id", item.m_id);
    if (item.m_additionalInfo != null)
    {
      props.put("additionalInfo", item.m_additionalInfo.toPrettyString(true));
    }
    if (item.m_type != null)
    {
      props.put("amount", item.m_value);
    }
    props.put("dllcall", item.m_sessionStartFunction);
    getFramework().startApplication(m_backendId, item.m_sessionStartFunction,props);
  }

  /**
   * Joins the settings with "#P#", each followed by the separator. Example in workload mode:
   * visible true, count, threshold "5" and rate 10 give "true#P#0#P#5#P#10#P#". Alert mode stores
   * visibility, value and refresh rate instead. The key is "items" plus the form code and "item"
   * plus the item id.
   */
  public void save(String a_id)
  {
    UserContext uc = UserContext.getInstance(getFramework().getCommLib());
    String sep = "#P#";
    String storedItem = "";
    if (m_alert)
    {
      storedItem += getWorkLoadItem(a_id).m_visible + sep;
      storedItem += getWorkLoadItem(a_id).m_value + sep;
      storedItem += getWorkLoadItem(a_id).m_refreshRate + sep;
    }
    else
    {
      storedItem += getWorkLoadItem(a_id).m_visible + sep;
      storedItem += getWorkLoadItem(a_id).m_countOrAmount + sep;
      storedItem += getWorkLoadItem(a_id).m_threshold + sep;
      storedItem += getWorkLoadItem(a_id).m_refreshRate + sep;
    }
    uc.setWUCValue("webtop", "homepages", "items" + getFormCode(), "item" + a_id, storedItem);
  }

  public void removeFromWUC(String a_id)
  {
    UserContext uc = UserContext.getInstance(getFramework().getCommLib());
    uc.deleteWUCFragment("webtop", "homepages", "items" + getFormCode(), "item" + a_id);
  }


  /**
   * Reverses save: without a stored value the item keeps its defaults. Fields are read by
   * position, so the stored layout must match the current mode; a missing field makes elementAt
   * throw and a non-numeric number makes parseInt throw.
   */
  public void load(String a_id)
  {
    UserContext uc = UserContext.getInstance(getFramework().getCommLib());
    String storedItem = uc.getWUCValue("webtop", "homepages", "items" + getFormCode(), "item" + a_id);
    if(storedItem == null)
      return;
    Vector values = StringUtil.split(storedItem, "#P#");
    if (m_alert)
    {
      getWorkLoadItem(a_id).m_visible = "true".equals(values.elementAt(0));
      getWorkLoadItem(a_id).m_value = (String) values.elementAt(1);
      getWorkLoadItem(a_id).m_refreshRate = Integer.parseInt( (String) values.
          elementAt(2));
    }
    else
    {
      getWorkLoadItem(a_id).m_visible = "true".equals(values.elementAt(0));
      getWorkLoadItem(a_id).m_countOrAmount = Integer.parseInt( (String) values.
          elementAt(1));
      getWorkLoadItem(a_id).m_threshold = (String) values.elementAt(2);
      getWorkLoadItem(a_id).m_refreshRate = Integer.parseInt( (String) values.
          elementAt(3));
    }
  }

  /**
   * A click on a shortcut shows that shortcut's menu, a click anywhere else shows the bar's menu.
   */
  public JPopupMenu createPopupMenu(Component clickedComponent)
  {
    if (clickedComponent instanceof ShortcutItem)
    {
      return ( (ShortcutItem) clickedComponent).createPopupMenu();
    }
     else
    {
      return m_shortcutBar.createPopupMenu();
    }
  }

  /**
   * Removes all shortcuts, then reloads the list. Items in the new list get fresh objects under
   * their ids, and refreshItems links them to the reloaded shortcuts.
   */
  protected void onRefreshPaneInHomePage(String a_homePageId)
  {
    m_shortcutBar.removeAllShortcuts();
    onLoadPaneInHomePage(a_homePageId);
  }
}
