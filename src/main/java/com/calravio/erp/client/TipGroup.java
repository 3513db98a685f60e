package com.calravio.erp.client;

import com.calravio.laf.SSALookAndFeel;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.client.widgets.JTextComponentCreator;
import com.calravio.webtop.client.widgets.XGroup;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 *	TipGroup
 *
 *  This class is the graphical implementation for the Tips!... component
 *  on the home screen.
 */
public class TipGroup extends JPanel implements MouseListener
{
	//labels
	private String m_groupLabel;
	private String m_prevLabel;
	private String m_prevLabelTip;
	private String m_nextLabel;
	private String m_nextLabelTip;
	
	//the current tip text
	private String m_tip;
	
	//storage for text area to show tip
	private JTextArea m_tipLabel;
	
	//number of available tips
	private int m_maxTips = 18;
	
	//current tip number
	private int m_index;
	
	//for resources
	private Framework m_framework;
	
	public TipGroup(Framework f)
	{
		m_framework = f;
		setBackground(SSALookAndFeel.getERPHomeBackground());
		setLayout(new BorderLayout());
		
		//get the random tip number
		m_index = (int)Math.round(Math.random() * (m_maxTips -1));
		
		//get the labels
		m_groupLabel = f.getResource("WT.tipslabel");
		// The HTML text is also the key mouseClicked compares against to tell previous from next.
		m_prevLabel = "<html><nobr><u>" + f.getResource("WT.tipsprevious") + 
						"</u></nobr></html>";
		m_prevLabelTip = f.getResource("WT.tipsprevioustip");
		m_nextLabel = "<html><nobr><u>" + f.getResource("WT.tipsnext") +
						"</u></nobr></html>";
		m_nextLabelTip = f.getResource("WT.tipsnexttip");
		
		//get the tip
		m_tip = f.getResource("WT.tips" + m_index);
		
		//create the group
		XGroup g = new XGroup(f, 3, 6, true, false, m_groupLabel);
		g.setBackground(SSALookAndFeel.getERPHomeBackground());
		
		//create the tip area
		m_tipLabel = JTextComponentCreator.createTextArea();
		m_tipLabel.setEditable(false);
		m_tipLabel.setWrapStyleWord(true);
		m_tipLabel.setLineWrap(true);
		m_tipLabel.setBorder(new EmptyBorder(0,0,0,0));
		m_tipLabel.setText(m_tip);
		m_tipLabel.setBackground(g.getBackground());
		g.addItem(m_tipLabel, 1, 1, 1, 6);
		
		//add a label for spacing
		JLabel l2 = new JLabel(" ");
		g.addItem(l2, 2, 1, 1, 6);
		
		//create the previous tip button
		boolean bidi = f.isInBidiMode();
		// In bidi mode the arrows are swapped so they point in the reading direction.
		ImageIcon icon = bidi ? 
				ResourceFactory.makeIcon("erp/client/icons/next.gif") 
				: ResourceFactory.makeIcon("erp/client/icons/previous.gif");
		JLabel db = new JLabel(icon);
		g.addItem(db, 3, 1, 1, 1);
		JLabel pl = new JLabel(m_prevLabel);
		pl.setToolTipText(m_prevLabelTip);
		pl.setCursor(new Cursor(Cursor.HAND_CURSOR));
		pl.addMouseListener(this);
		g.addItem(pl, 3, 2, 1, 1);
		
		//separator
		JLabel l3 = new JLabel("|");
		g.addItem(l3, 3, 3, 1, 1);
		
		//create the next tip button
		JLabel nl = new JLabel(m_nextLabel);
		nl.setToolTipText(m_nextLabelTip);
		nl.setCursor(new Cursor(Cursor.HAND_CURSOR));
		nl.addMouseListener(this);
		g.addItem(nl, 3, 4, 1, 1);
		icon = bidi ? 
				ResourceFactory.makeIcon("erp/client/icons/previous.gif") 
				: ResourceFactory.makeIcon("erp/client/icons/next.gif");
		db = new JLabel(icon);
		g.addItem(db, 3, 5, 1, 1);
		
		//add the group
		add(g, BorderLayout.CENTER);
		
		int fontSize = m_tipLabel.getFont().getSize();
		
		//get prefsize
		setPreferredSize(new Dimension(220, 12 * fontSize));	
	}
	
	public void mouseClicked(MouseEvent arg) 
	{
		Object source = arg.getSource();
		// Only the two labels register this listener, so the cast to JLabel holds.
		String label = ((JLabel)source).getText();
		if (label.equals(m_prevLabel))
		{
			prevTip();
		}
		else if (label.equals(m_nextLabel))
		{
			nextTip();
		}
	}
	
	public void mouseEntered(MouseEvent arg) {}	
	
	public void mouseExited(MouseEvent arg) {}	
	
	public void mousePressed(MouseEvent arg) {}	
	
	public void mouseReleased(MouseEvent arg) {}	 

	/**
	 * Goes to the next tip.  If at the end (maxTips - 1),
	 * skips back to the first tip.  Tip number 12 is skipped.
	 */
	private void nextTip()
	{
		if (m_index ==  (m_maxTips - 1))
			m_index = 0;
		else
			m_index++;

		// Recursion skips index 12 going forward; prevTip still shows it.
		if (m_index == 12)
			nextTip();
		else
		{
			m_tip = m_framework.getResource("WT.tips" + m_index);
			m_tipLabel.setText(m_tip);
		}
	}
	
	/**
	 * Goes to the previous tip.  If at the beginning,
	 * goes to the end (maxTips - 1);
	 */
	private void prevTip()
	{
		// Wraps around: 0 goes to 17.
		if (m_index == 0)
			m_index = m_maxTips - 1;
		else
			m_index--;
		
		m_tip = m_framework.getResource("WT.tips" + m_index);
		m_tipLabel.setText(m_tip);
	}
}
