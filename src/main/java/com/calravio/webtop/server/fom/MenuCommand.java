/*
 * A menu command built on BaseCommand. It adds a sequence number that is -1 until set, an optional
 * shortcut key, an always-as-button flag and a separator flag. Form visitors reach it through
 * visitCommand. Its IButtonVisitor accept signals an unreachable contract instead of dispatching.
 * toXML adds BUTTON, SEPARATOR, SEQ_NO, SHORTCUT_KEY and SHOW_ALWAYS_AS_BUTTON children to the
 * base command element, and writes a missing shortcut as empty text.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.server.fom.type.LayoutType;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.Position;

import org.jdom.Element;

/**
 * MenuCommand - a tag to denote Commands for menus.
 */
public class MenuCommand extends BaseCommand
{
   private int m_seqNo = -1;
   private String m_shortcutKey;
   private boolean m_showAlwaysShowAsButton;
   private boolean m_separator;

   MenuCommand()
   { /* allowed */ }

   public MenuCommand(String a_actionID, boolean a_showButtonInDetails)
   {
      super(a_actionID, a_showButtonInDetails);
   }

   public MenuCommand(String a_actionID, Position a_position)
   {
      super(a_actionID, a_position);
   }

   @Override
   public void accept(IControlOrGroupVisitor a_formVisitor)
   {
      a_formVisitor.visitCommand(this);
   }

   /**
    * The contract message ties this path to a MenuCommand that is placed outside a CommandSetArea
    * group.
    */
   @Override
   public void accept(IButtonVisitor a_formVisitor)
   {
      Contract
            .unreachable("No ButtonVisitor should try to execute this. Apparently a MenuCommand appears outside a CommandSetArea (group of type area)");
   }

   public int getSeqNo()
   {
      return m_seqNo;
   }

   public void setSeqNo(int a_seqNo)
   {
      m_seqNo = a_seqNo;
   }

   /**
    * True for every layout type except NO_BUTTON. The value is derived, not stored, and does not
    * depend on the always-as-button flag.
    */
   public boolean showAsButton()
   {
      return getLayoutType() != LayoutType.NO_BUTTON;
   }

   /**
    * Commands have no child field, so this setter does nothing and getChildFieldBehind always
    * returns false.
    */
   public void setChildFieldBehind()
   {
      /* not valid for commands */
   }

   public boolean getChildFieldBehind()
   {
      return false;
   }

   public String getShortcutKey()
   {
      return m_shortcutKey;
   }

   public void setShortcutKey(String a_shortcutKey)
   {
      m_shortcutKey = a_shortcutKey;
   }

   public boolean hasShortcutKey()
   {
      return m_shortcutKey != null;
   }

   @Override
   public String toString()
   {
      return "MenuCommand \"" + getActionID() + "\"";
   }

   @Override
   Element toXML()
   {
      Element element = super.toXML();

      element.addContent(new Element("BUTTON").setText(String.valueOf(showAsButton())));
      element.addContent(new Element("SEPARATOR").setText(String.valueOf(m_separator)));
      element.addContent(new Element("SEQ_NO").setText(String.valueOf(getSeqNo())));
      element.addContent(new Element("SHORTCUT_KEY").setText(m_shortcutKey != null ? m_shortcutKey : ""));
      element.addContent(new Element("SHOW_ALWAYS_AS_BUTTON").setText(String.valueOf(m_showAlwaysShowAsButton)));
      return element;
   }

   public boolean isAlwaysShowAsButton()
   {
      return m_showAlwaysShowAsButton;
   }

   public void setAlwaysShowAsButton(boolean showAsButton)
   {
      m_showAlwaysShowAsButton = showAsButton;
   }

   /**
    * Only sets the flag; nothing in this class clears it again. It appears in XML as SEPARATOR.
    */
   public void addSeparator()
   {
      m_separator = true;

   }

   public boolean hasSeparator()
   {
      return m_separator;
   }
}
