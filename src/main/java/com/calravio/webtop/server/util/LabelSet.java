package com.calravio.webtop.server.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A set of labels, each stored under a context key together with its
 * length and height.
 */
public class LabelSet
{
    // TODO: Don't allow null string key and null Label objects.

    private static final String CR = "\r";

    private class Label
    {
      private Label(String a_label, int a_length, int a_height)
      {
        m_label = a_label;
        m_length = a_length;
        m_height = a_height;
      }

      private int getHeight()
      {
		return m_height;
	  }

      void setHeight(int height)
      {
		m_height = height;
	  }

      String getLabel()
      {
		return m_label;
	  }

      void setLabel(String label)
      {
		m_label = label;
	  }

      int getLength()
      {
		return m_length;
	  }

      void setLength(int length)
      {
		m_length = length;
	  }

      private String m_label;
      private int m_length;
      private int m_height;
    }

    /**
     * A mapping of strings to label objects.
     */
    private Map<String, Label> m_labelSet = new HashMap<String, Label>();

    /**
     * A sorted map that maps the length of a label to it's context.
     */
    private SortedMap<Integer, String> m_lengthMap = new TreeMap<Integer, String>();

    /**
     * Add a label with the specified context.  The context string
     * is how this label is refered to when performing retrieve operations.
     * The context should be different than the label, however, they
     * can be the same.  A <code>Label</code> may be added multiple
     * times unless the key (context) for all the entries is different.
     * @param a_context A label to associate with this label.  A key must
     * be unique.
     * @param a_label The label to use.
     * @param a_length The length of this label.
     * @param a_height The height of this label.
     */
    public void add(
        String a_context,
        String a_label,
        int a_length,
        int a_height)
    {
        // A null label is silently ignored. A repeated context replaces the earlier label.
        if (a_label != null)
        {
            Label label = new Label(a_label, a_length, a_height);
            m_labelSet.put(a_context, label);            
            // Labels of equal length share one key here, so only the last context added for a
            // given length is kept.
            m_lengthMap.put(new Integer(a_length), a_context);     
        }
    }

    /**
     * Add a label with the specified context.  If the context
     * exists, then this operation is equivalent to appending
     * the text to the label.  If the context does not exist,
     * then this operation is identical to the add operation.
     * One (1) line break is used by default.
     */
    public void addOrConcat(String a_context, String a_label, int a_length, int a_height)
    {
      addOrConcat(a_context, a_label, a_length, a_height, 1, 0);
    }

    /**
     * Add a label with the specified context.  If the context
     * exists, then this operation is equivalent to appending
     * the text to the label.  If the context does not exist,
     * then this operation is identical to the add operation.
     */
    public void addOrConcat(String a_context, String a_label, int a_length, int a_height,
      int a_useCR, int a_WhiteSpaceRequired)
    {
      // Concatenation keeps the longest length and, when line breaks are used, adds the new height
      // plus one for each extra break. For example, height 2, a_height 1 and a_useCR 2 gives 2 + 1
      // + 1 = 4.
      if (a_label != null)
      {
        Label label = m_labelSet.get(a_context);

        String labelContent = "";
        for(int i=0; i<a_useCR; i++)
          labelContent += CR;

        for(int i=0; i<a_WhiteSpaceRequired; i++)
          labelContent += " ";

        // When the context is new, the separator is still prefixed, so the stored label starts
        // with the line breaks and spaces.
        if(label != null)
        {
          label.setLabel(label.getLabel() + labelContent + a_label);
          // The length map is not updated here, so getShortestLabel and getLongestLabel go by the
          // length given on the first add.
          label.setLength(Math.max(label.getLength(), a_length));

          // With no line break, the text is joined on the same line and the height stays
          // unchanged.
          if(a_useCR != 0)
            label.setHeight(label.getHeight() + a_height + (a_useCR - 1));
        }
        else
          add(a_context, labelContent + a_label, a_length, a_height);
      }
    }

    /**
     * Add a label with the specified context.  The context string
     * is how this label is refered to when performing retrieve operations.
     * The context should be different than the label, however, they
     * can be the same.  A <code>Label</code> may be added multiple
     * times unless the key (context) for all the entries is different.
     * @param a_context A label to associate with this label.  A key must
     * be unique.
     * @param a_label The label to use.
     * @param a_length The length of this label.
     */
    public void add(
        String a_context,
        String a_label,
        int a_length)
    {
        // A height of one line is assumed.
        add(a_context, a_label, a_length, 1);
    }

    /**
     * Return the list of labels that contains in this set.
     * @return The labels, or null if the set is empty.
     */
    public String[] getLabels()
    {
        Collection<Label> values = m_labelSet.values();
        String[] result = new String[values.size()];
        int index = 0;

        for (Label label : m_labelSet.values()){
            result[index++] = label.getLabel();
        }

        // An empty set gives null rather than an empty array.
        if (result.length > 0)
        {
            return result;
        }
        return null;
    }

    /**
     * Return the label string associated with the specified context.
     * @param a_context The context of the label to retrieve.
     * @return The label, or null when no label is applicable.
     */
    public String getLabelWithContext(String a_context)
    {
        String labelValue = null;
        Label label = m_labelSet.get(a_context);

        if (label != null)
        {
            labelValue = label.getLabel();

            // A label made of only one line break counts as absent, so hasLabelWithContext returns
            // false for it.
            if(labelValue.equals(CR))
              return null;
        }

        return labelValue;
    }

    /**
     * Does this set contain an entry with the specified context.
     * @return true if an entry is found with the specified context,
     * false otherwise.
     */
    public boolean hasLabelWithContext(String a_context)
    {
      return getLabelWithContext(a_context) != null;
    }

    public String getShortestLabel()
    {
		// firstKey throws NoSuchElementException when no label has been added, so callers should
		// check hasLabels first.
		String context = m_lengthMap.get(m_lengthMap.firstKey());
        return (context != null) ? getLabelWithContext(context) : null;
    }

    public String getLongestLabel()
    {
        // lastKey throws NoSuchElementException on an empty set, just as firstKey does in
        // getShortestLabel.
        String context = m_lengthMap.get(m_lengthMap.lastKey());
        return (context != null) ? getLabelWithContext(context) : null;
    }

    public boolean hasLabels()
    {
        return !m_labelSet.isEmpty();
    }

    /**
     * Removes the label with the specified context and its entries in the length map.
     * @return true if a label with the context was removed.
     */
    public boolean remove(String a_context, String a_label, int a_length, int a_height)
    {
        boolean result = false;

        // Only the context is used to find the entry; the label, length and height arguments are
        // not consulted.
        if (m_labelSet.remove(a_context) != null) {
            result = true;
            // Now remove it from the length map.
            Iterator<Map.Entry<Integer, String>> i = m_lengthMap.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry<Integer, String> mapEntry = i.next();
                // Scans every entry because the length map is keyed by length, not by context.
                if (mapEntry.getValue().equals(a_context)) {
                    String other = null;
                    for (Map.Entry<String, Label> labelEntry : m_labelSet.entrySet()) {
                        if (labelEntry.getValue().getLength() == mapEntry.getKey().intValue()) {
                            other = labelEntry.getKey();
                            break;
                        }
                    }
                    if (other != null) {
                        mapEntry.setValue(other);
                    } else {
                        i.remove();
                    }
                }
            }
        }
        return result;
    }

    public boolean replace(String a_context, String a_label, int a_length, int a_height)
    {
        boolean result = false;
        // Removing first clears any length-map entry that still points at this context.
        remove(a_context, a_label, a_length, a_height);
        add(a_context, a_label, a_length, a_height);
        // Always false, whatever the remove and add did.
        return result;
    }

    public int getWidth()
    {
        int width = 0;
        for(Label label : m_labelSet.values())
        {
            width = Math.max(width, label.getLength());
        }

        return width;
    }

    /**
     * Return the string representation of this set suitable for debugging
     * and tracing only.
     * @return The labels in brackets separated by commas, or null if the set is empty.
     */
    public String toString()
    {
      String[] labels = getLabels();
      String string = null;
      
      if (labels != null) {
          string = "[";
              for (int i = 0; i < labels.length; i++) {
                  string += labels[i] + ",";
              }
          if (string.endsWith(",")) {
              string = string.substring(0, string.length()-1);
          }
          string += "]";
      }

      return string;
    }
}
