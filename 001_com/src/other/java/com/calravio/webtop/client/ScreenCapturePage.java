/*
 * Shows up to eight saved form snapshots as a 2 by 4 grid of large buttons, each of which reruns
 * its saved shortcut when clicked. The list lives in one properties file per user context, with
 * keys thumb_N (an image file path) and item_N (a saved shortcut string), where slot 0 is the
 * newest. createScreenshot stores a new thumbnail at slot 0 and shifts older entries down, while
 * removeRecentlyClosed drops an entry and shifts later ones up. Both are synchronized, rewrite the
 * file and then queue refresh, which rebuilds the buttons from the file. m_currentPages keeps each
 * slot's item string without parameters so that new and removed items can be matched to slots.
 */
package com.calravio.webtop.client;

import com.calravio.webtop.client.communication.UserContext;
import com.calravio.webtop.client.shortcutbar.ShortcutItem;
import com.calravio.webtop.client.trusted.SystemUtil;
import com.calravio.webtop.util.StringUtil;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class ScreenCapturePage extends JPanel
{
   private static final int NUMBER_OF_ROWS = 2;
   private static final int NUMBER_OF_COLS = 4;
   private static final int GRID_TOTAL = NUMBER_OF_ROWS * NUMBER_OF_COLS;
   
   private String m_userContextName;
   /**
    * Item string of each grid slot, cut at #P#, as loaded by refresh; slots without a thumbnail
    * keep their previous value or null.
    */
   private String[] m_currentPages = new String[GRID_TOTAL];
   
   private Framework m_framework;

   /**
    * Size requested from provideThumb for each new thumbnail.
    */
   private static final int THUMB_WIDTH = 270;
   private static final int THUMB_HEIGHT = 220;

   private static final int EXTRA_WIDTH = 10; // for button edges
   private static final int EXTRA_HEIGHT = 60; // for text below

   /**
    * Select the branch of shiftThumbs: make room at slot 0, or remove one entry.
    */
   private static final int ACTION_CREATE = 1;
   private static final int ACTION_DELETE = 2;
   
   public ScreenCapturePage(Framework a_framework)
   {
      m_framework = a_framework;
      
      setLayout(new GridBagLayout());
      
      UserContext uc = UserContext.getInstance(getFramework().getCommLib());
      m_userContextName = uc.getUserContextName();
      
      if (uc.getEnvironment() != null)
      {
         // With an environment set, the name becomes environment + "_" + name, so each environment
         // keeps its own file.
         m_userContextName = uc.getEnvironment() + "_" + m_userContextName;
      }
      
      refresh();
   }

   private Framework getFramework()
   {
      return m_framework;
   }

   /**
    * Cuts at the first #P# marker, e.g. "a#P#b" gives "a"; strings without the marker come back
    * unchanged.
    */
   private String withoutParams(String a_itemString)
   {
      int pos = a_itemString.indexOf("#P#");
      if (pos != -1)
      {
         return a_itemString.substring(0, pos);
      }
      else
      {
         return a_itemString;
      }
   }

   /**
    * Shared prefix of the properties file and of every thumbnail file, inside a LastStarted folder
    * of the application directory.
    */
   private String getStartOfFileName()
   {
      return SystemUtil.getApplicationDirectory()
            + "LastStarted" + File.separator
            + StringUtil.stringToIdentifier(m_userContextName);
   }
   
   private void refresh()
   {
      // Old buttons are dropped first, so each call rebuilds the grid from the file alone.
      removeAll();
      
      GridBagConstraints c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 0;
      
      String prefixOfFilename = getStartOfFileName();
      Properties p = new Properties();
      File f = new File(prefixOfFilename + ".properties");

      // Without a file there is nothing to show, so the panel is left emptied.
      if (!f.exists())
      {
         return;
      }

      try
      {
         loadPropertiesFile(p, f);
         for (int i = 0; i < GRID_TOTAL; i++)
         {
            String thumb = p.getProperty("thumb_" + i);
            String itemString = p.getProperty("item_" + i);
            // Row-major placement: slot 5 goes to column 1, row 1. Slots without a thumb get no
            // button and leave their cell empty.
            c.gridx = i % NUMBER_OF_COLS;
            c.gridy = i / NUMBER_OF_COLS;
            
            if (thumb != null)
            {
               final ShortcutItem shortcutItem = new ShortcutItem(getFramework());
               shortcutItem.load(null, "fakekey", itemString);
               m_currentPages[i] = withoutParams(itemString);
               JButton button = createLargeButton(thumb, shortcutItem, m_currentPages[i]);
               add(button, c);
            }
         }
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
      finally
      {
         // Runs after loading or after a failure, so the panel lays out and repaints whatever
         // buttons were added.
         revalidate();
         repaint();
      }
   }
   
   /**
    * Button whose icon is redrawn to fit a share of the page: a quarter of the page width and half
    * its height, each taken after subtracting 20 pixels and capped at 280.
    */
   public class LargeButton extends JButton
   {
      private String m_imageFileName;

      public LargeButton(String a_imageFileName)
      {
         m_imageFileName = a_imageFileName;
         setIcon(new ImageIcon(m_imageFileName));
      }

      public Dimension getPreferredSize()
      {
         // Example: a 1000 by 600 page gives min(280, 245)=245 wide and min(280, 290)=280 high, so
         // the icon target after EXTRA_WIDTH and EXTRA_HEIGHT is 235 by 220.
         int suggestedWidth = Math.min(280, (ScreenCapturePage.this.getWidth() - 20) / 4);
         int suggestedHeight = Math.min(280, (ScreenCapturePage.this.getHeight() - 20) / 2);
         
         // We are making big buttons. We can only give portions of our screen.
         // Redraw the icon when it no longer fits the suggested size.
         int margin = 5;
         boolean maybeWeNeedToResizeTheIcon = false;
         // A difference of more than margin pixels on either axis triggers a redraw; smaller
         // differences keep the current icon.
         boolean maybeWeNeedToMakeItSmaller = 
            Math.abs((suggestedWidth - EXTRA_WIDTH) - getIcon().getIconWidth()) > margin;
				if (maybeWeNeedToMakeItSmaller)
					maybeWeNeedToResizeTheIcon = true;
				
				boolean maybeWeNeedToMakeItSmaller2 = 
            Math.abs((suggestedHeight - EXTRA_HEIGHT) - getIcon().getIconHeight()) > margin;
				if (maybeWeNeedToMakeItSmaller2)
					maybeWeNeedToResizeTheIcon = true;
				
				// Skipped when the target would be zero or negative, which happens when the page
				// is 60 pixels wide or less, or 140 pixels high or less.
				if (maybeWeNeedToResizeTheIcon && (suggestedWidth - EXTRA_WIDTH) > 0 && (suggestedHeight - EXTRA_HEIGHT) > 0)
				{
					int w = suggestedWidth - EXTRA_WIDTH;
					int h = suggestedHeight - EXTRA_HEIGHT;
			      BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			      Graphics2D g = bi.createGraphics();
			      
			      g.setClip(0, 0, w, h);
	            ImageIcon i1 = new ImageIcon(m_imageFileName);
	            // The original image is drawn at its own size and only clipped to w by h, so a
	            // larger image is cropped from the top-left rather than scaled, and a smaller one
	            // leaves the rest of the new image black.
	            g.drawImage(i1.getImage(), 
			          0, 0, i1.getIconWidth(), i1.getIconHeight(), null);  
			      
			      // Once the icon is replaced, later calls compare against the redrawn size, so
			      // redrawing stops after the icon matches the target.
			      setIcon(new ImageIcon(bi));
				}

         return new Dimension(suggestedWidth, suggestedHeight);
      }
      
      /**
       * Returning the preferred size keeps GridBagLayout from shrinking the button below its
       * computed share.
       */
      public Dimension getMinimumSize()
      {
         return getPreferredSize();
      }
   }   

   private LargeButton createLargeButton(String a_fileName, final ShortcutItem a_shortcutItem, String a_itemString)
   {
      LargeButton button = new LargeButton(a_fileName);
      button.setVerticalTextPosition(SwingConstants.BOTTOM);
      button.setHorizontalTextPosition(SwingConstants.CENTER);
      button.setText(a_shortcutItem.getText());
      button.setName(a_itemString);
      button.setIconTextGap(10);
      button.setFocusable(false);
      button.setPreferredSize(new Dimension(280, 280));
      button.setMinimumSize(getPreferredSize());
      button.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // Holding Ctrl while clicking opens the shortcut floating; otherwise it opens
            // non-floating.
            if ((e.getModifiers() & ActionEvent.CTRL_MASK) != 0)
            {
               a_shortcutItem.setFloating(true);
            }
            else
            {
               a_shortcutItem.setFloating(false);
            }
            
            a_shortcutItem.execute();
         }
      });
      
      return button;
   }
   
   public void takeScreenCaptureByClose(AbstractFormWidget a_afw)
   {
      // Only forms that enable the page are captured; a null form is ignored.
      if (a_afw != null && a_afw.isScreenCapturePageEnabled())
      {
         createScreenshot(a_afw);
      }
   }

   /**
    * Returns the text between name=" and the next quote; e.g. appl="crm" gives crm for the name
    * appl. A missing name gives an empty string.
    */
   private String getValue(String a_itemString, String a_value)
   {
      int start = a_itemString.indexOf(a_value+"=\"");
      if (start != -1)
      {
         String s1 = a_itemString.substring(start);
         start = s1.indexOf("=\"") + 2; //length of ="
         s1 = s1.substring(start);
         int end = s1.indexOf("\"");
         a_value = s1.substring(0, end);
      }
      else
         a_value = "";
      
      return a_value;
   }
   
   private boolean isSameSession(String a_newItemString, String a_existingItemString)
   {
      if (a_newItemString == null || a_existingItemString == null)
         return false;
      
      String newAppl = getValue(a_newItemString, "appl");
      String currentAppl = getValue(a_existingItemString, "appl");
      String newAction = getValue(a_newItemString, "action");
      String currentAction = getValue(a_existingItemString, "action");
      
      // Two items count as the same when appl and action both match, so two items lacking both
      // attributes also match, since both yield empty strings.
      return newAppl.equals(currentAppl) && newAction.equals(currentAction);
   }
   
   private synchronized void createScreenshot(final AbstractFormWidget a_afw)
   {
      try
      {
         String prefixOfFilename = getStartOfFileName();
         
         Properties p = new Properties();
         Date now = new Date();
         // The current time in milliseconds keeps each thumbnail file name distinct from earlier
         // ones.
         String thumbFileName = prefixOfFilename + "_thumb" + now.getTime() + ".png";

         final ShortcutItem shortcutItem = a_afw.getShortcutItem(false);
         StringBuffer sb = new StringBuffer();
         shortcutItem.save(sb);
         String itemString = sb.toString();
         
         // Defaults to the last slot, so with no matching entry the oldest one is dropped;
         // otherwise the matching entry is dropped, so a repeated item replaces its older entry.
         int pos = 7;
         for (int i = 0; i < GRID_TOTAL; i++)
         {
            if (isSameSession(itemString, m_currentPages[i]))
            {
               pos = i;
               break;
            }
         }
         // The thumbnail image is written before the properties change, so slot 0 can refer to it.
         a_afw.provideThumb(thumbFileName, THUMB_WIDTH, THUMB_HEIGHT);
         
         File f = new File(prefixOfFilename + ".properties");
         // Loads the existing file into p and moves slots 0 to pos-1 down by one, freeing slot 0;
         // the rest of p is kept when the file is saved.
         shiftThumbs(p, f, ACTION_CREATE, "", pos);
         
         p.setProperty("thumb_0", thumbFileName);
         p.setProperty("item_0", sb.toString());
         
         savePropertyFile(p, f);
         
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
      
      // Called even after a failure, so the grid is reloaded from whatever was written.
      callRefresh();
   }
   
   // Whether this page was started from the front end; always false
   public boolean isStartedByFrontend()
   {
      return false;
   }
   
   /**
    * Loads a_file into a_properties and rearranges the slot keys in place; when the file does not
    * exist, nothing is loaded and a_properties stays empty.
    */
   private void shiftThumbs(Properties a_properties,File a_file,int a_action,String a_identifier, int a_start)
    throws FileNotFoundException, IOException
   {
      if (!a_file.exists())
         return;

      loadPropertiesFile(a_properties, a_file);
      
      switch (a_action)
      {
         case ACTION_CREATE:
            // Walks down from a_start so each slot is copied to the next one before it is
            // overwritten. Example: a_start 2 deletes slot 2's image, then copies 1 to 2 and 0 to
            // 1.
            for (int i = a_start; i >= 0; i--)
            {
               String thumb = a_properties.getProperty("thumb_" + i);
               String itemString = a_properties.getProperty("item_" + i);
               if (thumb != null)
               {
                  if (i == a_start)
                  {
                     // delete the item replaced by the new item
                     File toDeleteFile = new File(thumb);
                     toDeleteFile.delete();
                  }
                  else
                  {
                     // having 0-3 -> 1-4
                     a_properties.setProperty("thumb_" + (i + 1), thumb);
                     a_properties.setProperty("item_" + (i + 1), itemString);
                  }
               }
            }
            break;
         case ACTION_DELETE:
            boolean foundIt = false;
            // Matches a_identifier against the in-memory slot strings. The matching slot's image
            // and keys are removed, and each later non-empty slot moves up one, both in the file
            // keys and in m_currentPages. An unknown identifier leaves everything unchanged.
            for (int i = 0; i < a_start; i++)
            {
               String thumb = a_properties.getProperty("thumb_" + i);
               String itemString = a_properties.getProperty("item_" + i);
               if (thumb != null)
               {
                  if (a_identifier.equals(m_currentPages[i]))
                  {
                     m_currentPages[i] = "";
                     foundIt = true;
                     File toDeleteFile = new File(thumb);
                     toDeleteFile.delete();
                     
                     // erase props, it will be replaced
                     a_properties.remove("thumb_" + i);
                     a_properties.remove("item_" + i);
                  }
                  else if (foundIt)
                  {
                     // having 2->1, 3->2, 4->3 
                     m_currentPages[i-1] = m_currentPages[i];
                     a_properties.remove("thumb_" + i);
                     a_properties.remove("item_" + i);
                     
                     a_properties.setProperty("thumb_" + (i - 1), thumb);
                     a_properties.setProperty("item_" + (i - 1), itemString);
                  }
               }
            }
            break;           
         default:
            break;
      }
   }

   public synchronized void removeRecentlyClosed(String a_identifier)
   {
      try
      {
         String prefixOfFilename = getStartOfFileName();
         Properties p = new Properties();
         File f = new File(prefixOfFilename + ".properties");
         // GRID_TOTAL as the limit makes the delete branch scan every slot; if the file does not
         // exist, p stays empty and an empty file is written.
         shiftThumbs(p, f, ACTION_DELETE, a_identifier, GRID_TOTAL);         
         savePropertyFile(p, f);
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
      callRefresh();
   }
  
   private void callRefresh()
   {
      // Queues the rebuild on the Swing event thread instead of running it inside the synchronized
      // caller.
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            refresh();
         }
      });
   }

   private void loadPropertiesFile(Properties a_properties, File a_file) throws FileNotFoundException, IOException
   {
      FileInputStream fis = new FileInputStream(a_file);      
      a_properties.load(fis);
      fis.close();
   }

   private void savePropertyFile(Properties a_properties, File a_file) throws FileNotFoundException, IOException
   {
      // Creates the LastStarted folder on the first save.
      a_file.getParentFile().mkdirs();
      FileOutputStream fos = new FileOutputStream(a_file);      
      a_properties.save(fos, "");
      fos.close();
   }
}
