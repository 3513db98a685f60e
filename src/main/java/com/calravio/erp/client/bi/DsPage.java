/*
 * Keeps an ordered list of the components on one page, tracks which entry holds focus, and moves
 * focus between entries on arrow and Tab keys. When a move runs off either end of the list, the
 * key event is handed to the parent page if there is one; otherwise the search wraps around inside
 * this page. Components report focus through savePageFocus and mark themselves through
 * markForSync, and syncPage later syncs every marked component in list order. Tab-button entries
 * take part in navigation but are never linked back to the page through setPage.
 */
package com.calravio.erp.client.bi;

import java.awt.event.KeyEvent;
import java.util.Vector;

public class DsPage {
   /**
    * Page that receives the key event when focus moves past either end of this page's list; null
    * means focus wraps inside this page.
    */
   private DsPage m_parent;
   /**
    * True only while setLastPageFocus runs, so that backupFocus wraps to the end of this list
    * instead of handing the event to the parent.
    */
   private boolean m_ignoreParent;
   private boolean m_mode;
   private DsMwindow m_mwindow;
   /**
    * Entries in navigation order; the order of addPageField calls is the order of Right, Down and
    * Tab movement.
    */
   private Vector m_entries;
   /**
    * Null when no entry has accepted focus yet or after the focused component was deleted;
    * changePageFocus does nothing while it is null.
    */
   private DsPageFieldEntry m_curFocusEntry;

   public DsPage(boolean mode, DsMwindow mwindow, DsPage parent) {
      m_mode = mode;
      m_mwindow = mwindow;
      m_parent = parent;
      m_ignoreParent = false;

      m_entries = new Vector();
      m_curFocusEntry = null;
   }

   public void addPageField(DsComponent component, boolean isTabButtonCmp) {
      DsPageFieldEntry entry = new DsPageFieldEntry(component, isTabButtonCmp);

      if (!isTabButtonCmp) 
         component.setPage(this);

      m_entries.addElement(entry);
      
      // The first entry that accepts focus becomes the current focus entry.
      if (m_curFocusEntry == null && component.isFocusAllowed()) {         
         m_curFocusEntry = entry;
      }
   }

   public void deletePageField(DsComponent component) {
      int size = m_entries.size();
      DsPageFieldEntry entry;
      
      for (int i = 0; i < size; i++) {
         entry = (DsPageFieldEntry) m_entries.elementAt(i);
         // Only the first entry for the component is removed, and if it held focus no other entry
         // takes its place.
         if (entry.m_component == component) {
            m_entries.removeElementAt(i);
            if (m_curFocusEntry == entry) {
               m_curFocusEntry = null;
            }
			if (!entry.m_tabButton) {
				entry.m_component.setPage(null);
			}
            break;
         }
      }
   }
   
   /**
    * Unlinks every non-tab-button component and drops the entry list, so no other method can be
    * used on this page afterwards.
    */
   public void dispose() {
      int size = m_entries.size();
      DsPageFieldEntry entry;
      
      for (int i = 0; i < size; i++) {
         entry = (DsPageFieldEntry) m_entries.elementAt(i);
		 if (!entry.m_tabButton) {
			 entry.m_component.setPage(null);
		 }
      }
      m_entries = null;
   }

   /**
    * Right, Down and plain Tab move forward; Left, Up and Shift+Tab move back; other keys are
    * ignored.
    */
   public void changePageFocus(KeyEvent event) {
      if (m_curFocusEntry != null) {
         switch (event.getKeyCode()) {

            case KeyEvent.VK_RIGHT: case KeyEvent.VK_DOWN:
               advanceFocus(event);
               break;

            case KeyEvent.VK_LEFT:  case KeyEvent.VK_UP:
               backupFocus(event);
               break;
               
            case KeyEvent.VK_TAB:
               // Modifiers must equal exactly SHIFT_MASK, so Tab with Shift plus another modifier
               // moves forward.
               if (event.getModifiers() == KeyEvent.SHIFT_MASK) {
                  backupFocus(event);
               }
               else {
                  advanceFocus(event);
               }
               break;                  
         }
      }
   }

   protected void advanceFocus(KeyEvent event) {
      int size = m_entries.size();
      boolean finished = false;
      DsPageFieldEntry entry;
      // Arrow keys accept any entry that allows focus, Tab also needs a tab stop. Example with
      // four entries, focus at index 3 and no parent: i wraps to 0 and the first qualifying entry
      // from there gets focus.
      int i = m_entries.indexOf(m_curFocusEntry);
      
      while (!finished) {
         if (i + 1 < size) {
            i++;
         }
         else {
            // At the end of the list the parent moves focus from its own current entry, and this
            // page stops searching.
            if (m_parent != null && !m_ignoreParent) {
               m_parent.changePageFocus(event);            
               finished = true;
            }
            else {
               i = 0;
            }
         }
         if (!finished) {
            entry = (DsPageFieldEntry) m_entries.elementAt(i);
            // The current entry always qualifies, so a wrap-around search ends on it at worst and
            // cannot loop forever.
            if (
               (entry.m_component.isFocusAllowed() || (entry == m_curFocusEntry))
               && 
               (event.getKeyCode() != KeyEvent.VK_TAB || entry.m_component.isTabStop()
                  || (entry == m_curFocusEntry))
            ) {
               finished = true;
               setFocus(entry);
            }
         }
      }
   }

   /**
    * Mirror of advanceFocus walking towards index 0, wrapping to size - 1 when there is no parent
    * or the parent is ignored.
    */
   protected void backupFocus(KeyEvent event) {
      int size = m_entries.size();
      boolean finished = false;
      DsPageFieldEntry entry;
      int i = m_entries.indexOf(m_curFocusEntry);
      
      while (!finished) {
         if (i > 0) {
            i--;
         }
         else {
            if (m_parent != null && !m_ignoreParent) {
               m_parent.changePageFocus(event);
               finished = true;
            }
            else {
               i = size - 1;
            }
         }
         if (!finished) {
            entry = (DsPageFieldEntry) m_entries.elementAt(i);
            if (
               (entry.m_component.isFocusAllowed() || (entry == m_curFocusEntry))
               && 
               (event.getKeyCode() != KeyEvent.VK_TAB || entry.m_component.isTabStop()
                  || (entry == m_curFocusEntry))
            ) {
               finished = true;
               setFocus(entry);
            }
         }
      }
   }

   /**
    * Only asks the component for focus; m_curFocusEntry changes only through addPageField,
    * deletePageField, savePageFocus and setLastPageFocus.
    */
   protected void setFocus(DsPageFieldEntry entry) {
      if (entry != null) entry.m_component.setFocus();
   }

   public void savePageFocus(DsComponent component, boolean activatePage) {
      // findEntry returns null for a component not on this page, which stops key navigation until
      // another component saves focus.
      m_curFocusEntry = findEntry(component);
      if (activatePage) {
          m_mwindow.setActivePage(this);
      }
   }

   public void setLastPageFocus(KeyEvent event) {
      // Index 0 is treated as current so backupFocus wraps to the last index and searches
      // backward, landing on the last qualifying entry; the parent is ignored meanwhile so the
      // event is not passed up again.
      m_curFocusEntry = (DsPageFieldEntry) m_entries.elementAt(0);
      m_ignoreParent = true;
      backupFocus(event);
      m_ignoreParent = false;
   }
   
   public void markForSync(DsComponent component, boolean syncWithFocus) {
      DsPageFieldEntry entry = findEntry(component);

      if (entry != null) {
         // Passing false clears an earlier mark, so the last call before syncPage decides.
         entry.m_dirty = syncWithFocus;
      }
   }

   public void syncPage(boolean reachedFromTabOrder) {
      DsPageFieldEntry SyncedEntry = null;
      DsPageFieldEntry entry;
      int size = m_entries.size();


      // With tab order, the last dirty entry in list order is synced with focus; dirty entries at
      // indices 1 and 4 give true only to index 4.
      if (reachedFromTabOrder) {
         for (int i = 0; i < size; i++) {
   			entry = (DsPageFieldEntry) m_entries.elementAt(i);
            
            if (entry.m_dirty) { 
               SyncedEntry = entry;
            }
         }
      }

      for (int i = 0; i < size; i++) {
			entry = (DsPageFieldEntry) m_entries.elementAt(i);
         if (entry.m_dirty) { 
            // The flag is cleared before syncComponent runs, so a component that marks itself
            // again during its own sync stays marked for the next syncPage.
            entry.m_dirty = false;
            entry.m_component.syncComponent((entry == SyncedEntry));
         }
      }
   }

   public boolean isPageMode() {
      return m_mode;
   }


   /**
    * The base page has no default button to restore and no default action, so defaultAction
    * reports false.
    */
   public void restoreDefaultButton() {
   }


   public boolean defaultAction() {
      return false;
   }

   /**
    * Linear search by reference; when one component has several entries the first one wins.
    */
   protected DsPageFieldEntry findEntry(DsComponent component) {
      int size = m_entries.size();
      DsPageFieldEntry entry;
      DsPageFieldEntry  curEntry = null;

		for (int i = 0; i < size; i++) {
			entry = (DsPageFieldEntry) m_entries.elementAt(i);
         if (entry.m_component == component) {
            curEntry = entry;
            break;
         }
      }
      return curEntry;
   }
   
   private class DsPageFieldEntry {
      public DsComponent m_component;
      public boolean m_dirty;
      public boolean m_tabButton;

      public DsPageFieldEntry(DsComponent component, boolean isTabButtonCmp) {
         m_component = component;
         m_tabButton = isTabButtonCmp;
         m_dirty = false;
      }
   }
}
