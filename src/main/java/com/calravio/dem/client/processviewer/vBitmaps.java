/*
 * Lookup table from short image keys to icon file names, filled once by the constructor. Every key
 * it puts has a partner with a _d suffix, and each partner has its own file name except for
 * notauthorized. Three base keys, impl_text, rep_text and application, get different file names
 * when the look and feel at construction is InforLookAndFeel. A later change of look and feel does
 * not remap them.
 */
package com.calravio.dem.client.processviewer;

import com.calravio.laf.InforLookAndFeel;

import java.util.Hashtable;

import javax.swing.UIManager;

public class vBitmaps 
{
    /**
     * Key to file name; values are never null, so a missing key is the only way to get null back.
     */
    private Hashtable m_images = new Hashtable();
    public vBitmaps() 
    {
        nameToFileMapping();
    }    
    private void nameToFileMapping() 
    {
        m_images.put("evtauto", "process16.gif");
        m_images.put("evtauto_d", "process16_d.gif");       
        m_images.put("extstate", "trigger16.gif");
        m_images.put("extstate_d", "trigger16_d.gif");   
        
        if (UIManager.getLookAndFeel() instanceof InforLookAndFeel) {
            m_images.put("impl_text", "icons_help_16x16.png");
            m_images.put("rep_text", "icons_help_16x16.png");
            m_images.put("application", "icons_application_16x16.png");            
        }
        else {
            m_images.put("impl_text", "demhelp16.gif");
            m_images.put("rep_text", "demhelp16.gif");
            m_images.put("application", "application16.gif");            
        }
        
        m_images.put("impl_text_d", "demhelp16_d.gif");
        m_images.put("rep_text_d", "demhelp16_d.gif");
        
        m_images.put("subses", "subapplication16.gif");
        m_images.put("subses_d", "subapplication16_d.gif");
        m_images.put("utility", "support_app16.gif");
        m_images.put("utility_d", "support_app16_d.gif");
        m_images.put("url", "url16.gif");
        m_images.put("url_d", "url16_d.gif");
        m_images.put("application_d", "application16_d.gif");
        m_images.put("file_based", "file_based16.gif");
        m_images.put("file_based_d", "file_based16_d.gif");
        m_images.put("manual", "darkmanual16.gif");
        m_images.put("manual_d", "manual16_d.gif");
        m_images.put("process", "darkprocess16.gif");
        m_images.put("process_d", "process16_d.gif");
        m_images.put("trigger", "trigger16.gif");
        m_images.put("trigger_d", "trigger16_d.gif");
        
        // Both variants point at the same file.
        m_images.put("notauthorized", "notauthorized16.png");
        m_images.put("notauthorized_d", "notauthorized16.png");
    }

    /**
     * Returns null for a key not in the table.
     */
    public String getImageName(String chunkedName) {
        return (String)m_images.get(chunkedName);
    }

    /**
     * Adds a mapping or overwrites the file name of an existing key, including built-in ones.
     */
    protected void registerImg(String key, String val) {
        m_images.put(key,val);
    }

    public boolean isExistent(String imgName) {
        return m_images.containsKey(imgName);
    }
}
