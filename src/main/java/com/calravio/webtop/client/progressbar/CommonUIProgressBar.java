package com.calravio.webtop.client.progressbar;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.utils.ArrayableVector;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

/**
 * Panel of message labels over an optional image-drawn bar. Each message keeps its own label,
 * matched by index, so later updates reuse labels instead of rebuilding the panel.
 */
public class CommonUIProgressBar extends JPanel implements IUpdatableProgressBar
{
	/**
	 * The inner bar reads the outer fields percentage and the six images when it paints, so it
	 * only draws once initializeImages has run.
	 */
	private CustomProgressBar m_bar = new CustomProgressBar(0, 100);
	private JPanel m_progressPanel;
	private JLabel m_progressLabel;
	private boolean m_showBar = false;
	private ArrayableVector<String> m_messages = null;
	private ArrayableVector<JLabel> m_messageLabels = new ArrayableVector<JLabel>();
	private int percentage = 0;
	/**
	 * Empty space in pixels on the left and right of the bar panel.
	 */
	private static final int MARGIN = 30;

	// The framework
	private Framework m_framework;

	/**
	 * Constructor
	 * 
	 * @param a_fw
	 */
	public CommonUIProgressBar(Framework a_fw, boolean a_showBar, ArrayableVector<String> messages)
	{
		m_framework = a_fw;
		m_showBar = a_showBar;
		m_messages = messages;
		// Throws if messages is null, since its size is read in the loop below.
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

		// create a JLabel for each string entry in messages
		for(int i=0; i<m_messages.getSize(); i++)
		{
			String message = m_messages.getElementAt(i);
			JLabel label = new JLabel(message);
			label.setAlignmentX(Component.LEFT_ALIGNMENT);
			m_messageLabels.setElementAt(label, i);
			add(label);
		}
		
		// 20 pixel gap between labels and progress bar
		add(Box.createVerticalStrut(20));
		
		// Without the bar, m_progressPanel stays null; updatePercentage checks m_showBar before
		// using it.
		if (m_showBar)
		{
			// set up the progress bar panel
			m_progressPanel = new JPanel();
			m_progressPanel.setBorder(new EmptyBorder(0,MARGIN,0,MARGIN));
			m_progressPanel.setLayout(new BoxLayout(m_progressPanel, BoxLayout.PAGE_AXIS));

			// set up the progress bar
			m_bar.
			setAlignmentX(Component.LEFT_ALIGNMENT);
			
			// The label goes above the bar here, the reverse of ProgressBar.
			m_progressPanel.add(setProgressLabel(0));
			m_progressPanel.add(m_bar);
			add(m_progressPanel);
		}
		// Runs after the bar is added, so a paint before this finds null images and draws only the
		// default bar.
		initializeImages();
	}

	/**
	 * Builds the label on first call and reuses it afterwards, so repeated updates change text
	 * without adding components.
	 */
	private JLabel setProgressLabel(int percentage)
	{
		if (m_progressLabel == null)
		{
			m_progressLabel = new JLabel();
			m_progressLabel.setBorder
				(new EmptyBorder(0, 0, 14, 0));
		}
		m_progressLabel.setText(m_framework.getResource(
				"DLG_PROGRESS.prog", new String[] { String.valueOf(percentage)}));
		return m_progressLabel;
	}

	/**
	 * Labels that already exist only get new text. Any extra message gets a new label inserted at
	 * its index. If the new list is shorter, the extra labels keep their old text.
	 */
	public void updateProgressBar(int percentageCompleted, ArrayableVector<String> messages)
	{
		m_messages = messages;
		for(int i=0; i<m_messages.getSize(); i++)
		{
			String message = m_messages.getElementAt(i);
			// retrieve the label by looking up the appropriate index in message labels
			JLabel label = m_messageLabels.getElementAt(i);
			// if the label is null, create a new one
			if(label == null)
			{
				label = new JLabel(message);
				label.setAlignmentX(Component.LEFT_ALIGNMENT);
				m_messageLabels.setElementAt(label, i);
				// Inserting at index i keeps new labels above the strut and the bar panel.
				add(label, i);
				// Layout is redone once, after the last new label, not after each one.
				if(i == m_messages.getSize()-1)
					validate();
			}
			// otherwise just update the text of the label
			else
			{
				label.setText(message);
			}
		}
			
		if (m_showBar)
		{
			updatePercentage(percentageCompleted);
		}
	}
	
	/**
	 * Values outside 0..100 are ignored and leave the bar and label as they were.
	 */
	public void updatePercentage(int percentageCompleted)
	{
		if (m_showBar)
		{
			if (0 <= percentageCompleted && percentageCompleted <= 100)
			{
				m_bar.setValue(percentageCompleted);
				setProgressLabel(percentageCompleted);
				// Stored so that paint can size the coloured bar.
				percentage = percentageCompleted; 
				m_progressPanel.repaint(); 
			}
		}		
	}
	
	/**
	 * Bar drawn from end images and a stretched center image laid over the default bar painting,
	 * with a fixed height of 8.
	 */
	public class CustomProgressBar extends JProgressBar
	{
		public CustomProgressBar(int min, int max)
		{
			super(min,max);
		}
		
		public Dimension getPreferredSize()
		{
			return new Dimension(300, 8);
		}

		/**
		 * Keeps the bar 8 pixels high when BoxLayout stretches it, while its width can still grow.
		 */
		public Dimension getMaximumSize()
		{
			Dimension dim = super.getMaximumSize();
			return new Dimension(dim.width, 8);
		}
		
		/**
		 * Check all the images loaded properly
		 */
		private boolean imagesLoaded()
		{
			return (background_bar_left != null 
					&& background_bar_center != null 
					&& background_bar_right != null
					&& bar_left != null 
					&& bar_center != null 
					&& bar_right != null);
		}
		
		/**
		 * Draws nothing extra until all six images are loaded.
		 */
		public void paint(Graphics g)
		{
			super.paint(g);

			if (imagesLoaded())
			{
				int width = getWidth();
				
				// background
				int x = 0;
				int y = 0;
				
				// background starting images: pixels
				int imageWidth = background_bar_left.getWidth(null);
				int imageHeight = background_bar_left.getHeight(null);
				
				// draw leftmost image
				g.drawImage(background_bar_left, x, y, imageWidth, imageHeight, null);			
				
				// draw center stretch image 
				// (the starting x pixel = width of the leftmost image
				// (the ending width in pixels = width of component - (widthleft+widthright))				
				g.drawImage(background_bar_center, imageWidth, y, width-2*imageWidth, imageHeight, null);				
				
				// draw rightmost image			
				g.drawImage(background_bar_right, width-imageWidth, y, imageWidth, imageHeight, null);
				
				// blue bar
				// bar's starting images: pixels. This should be here because background and bar heights are diff.
				imageWidth = bar_left.getWidth(null);
				imageHeight = bar_left.getHeight(null);
				
				// blue bar's width (component width minus two pixels off the side)
				int blueBarWidth = width - 2 * SIDE_MARGIN;
				
				// move y down by the top margin
				y += TOP_MARGIN;
				// move x over by the side margin
				x += SIDE_MARGIN;
					
				// At 0 percent only the background shows.
				if (percentage > 0)
				{
					// draw leftmost image
					g.drawImage(bar_left, x, y, imageWidth, imageHeight, null);			
					
					// draw center stretch image (the starting x pixel = width of the leftmost image
					// (the ending width in pixels = width of component - (widthleft+widthright))
					
					// actual percentage should be blue bar's width * percentage of completion
					int actualPercentage = blueBarWidth * percentage / 100;
					// x + imageWidth -- the x value should be moved over by the width of the left image
					g.drawImage(bar_center, x + imageWidth, y, actualPercentage - 2 * imageWidth, imageHeight, null);				
					
					// draw rightmost image
					// actual x = x + imageWidth (start) -- this is where the center image begins
					// + actualPercentage (the width of center image) -- where the center image ends
					// width of center image = actualPercentage - 2 * imageWidth (because we moved over by left image and
					//												right image comes after center image.)
					g.drawImage(bar_right, x+imageWidth+actualPercentage-2*imageWidth, y, imageWidth, imageHeight, null);
				}	
			}
		}
	}
	
	/**
	 * Offsets in pixels of the coloured bar inside the background.
	 */
	private static int SIDE_MARGIN = 1;	
	private static int TOP_MARGIN = 2;
	private Image background_bar_left;
	private Image background_bar_center;
	private Image background_bar_right;
	private Image bar_left;
	private Image bar_center;
	private Image bar_right;
	
	private void initializeImages()
	{
		background_bar_left = ResourceFactory.makeIcon("webtop/client/icons/commonui/indicatorbkgd_lft_3x8.png").getImage();
		background_bar_center = ResourceFactory.makeIcon("webtop/client/icons/commonui/indicatorbkgd_ctr_1x8.png").getImage();
		background_bar_right = ResourceFactory.makeIcon("webtop/client/icons/commonui/indicatorbkgd_rt_3x8.png").getImage();
		bar_left = ResourceFactory.makeIcon("webtop/client/icons/commonui/indicatorcolorbar_lft_3x6.png").getImage();
		bar_center = ResourceFactory.makeIcon("webtop/client/icons/commonui/indicatorcolorbar_ctr_1x6.png").getImage();
		bar_right = ResourceFactory.makeIcon("webtop/client/icons/commonui/indicatorcolorbar_rt_3x6.png").getImage();
	}
}
