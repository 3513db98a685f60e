/*
 * Shows a chart image generated by a server-side chart servlet, with an optional combo box for
 * switching the chart type. Each load goes through html(). It builds a servlet URL carrying the
 * panel background colour, the size, the chart id or chart XML and the type, and hands it to the
 * comm library. The callback treats the reply as a file name, fetches that file from the same
 * servlet, unzips it when the response is marked gzip, and shows the bytes as the label's icon.
 * Type changes and resizes both go through changeChart, which calls html again with the stored id
 * or XML.
 */
package com.calravio.webtop.client.widgets;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.xml.XMLElement;
import com.calravio.webtop.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class ChartWidget extends XWidget implements ActionListener
{
	private int m_width;
	/**
	 * A height of exactly -1 makes html only record the type without loading. Any other negative
	 * height is replaced by 500 by 400 on the next load.
	 */
	private int m_height;
	private boolean m_xml;
	private String m_chartID;
	private String m_chartxml;
	private String m_allowed;
	private JLabel m_chart;
	private JComboBox m_allowedList;	
	/**
	 * The last chart type used, reused whenever html gets no selection, for example after a
	 * resize.
	 */
	private String m_lastType;
	/**
	 * Set by every setBounds call and cleared by the deferred runnable that regenerates the chart.
	 * A burst of resizes therefore regenerates once, and later queued runnables return early.
	 */
	private boolean m_stillResizeToBeSend = false;
	
	public ChartWidget(Framework owner, String id, int width, int height)
	{
		super(owner, id, new JPanel(), false);
		setLayout(new BorderLayout());
		// Removing and re-adding the main component puts it in the BorderLayout centre, so it
		// fills the widget.
		remove(m_mainComponent);
		add(m_mainComponent, BorderLayout.CENTER);
		m_mainComponent.setLayout(new BorderLayout());
		m_chart = new JLabel();
		m_mainComponent.add(m_chart, BorderLayout.CENTER);
		this.m_width = width;
		this.m_height = height;	
		// The preferred size is fixed at 500 by 400 whatever width and height were passed.
		setPreferredSize(new Dimension(500,400));		
	}
	public ChartWidget(Framework owner, String id,String chartxml,  int width, int height)
	{
		this(owner, id, width, height);		
		m_xml = true;
		//remove xml encoding tag
		int i = chartxml.indexOf("?>");
		// i+2 skips past the two characters of "?>", so "<?xml ...?><chart>" becomes "<chart>".
		if (i != -1)
			chartxml = chartxml.substring(i+2, chartxml.length());
		//see if we have a list of allowed charts
		XMLElement config = new XMLElement();
		config.parseString(chartxml);
		// ALLOWED is read before the first html call so that the type combo box is built on that
		// first load.
		m_allowed = config.getStringAttribute("ALLOWED");
		html(chartxml, null, -1);
	}
	public ChartWidget(Framework owner, String id, String chartID, String allowed,String defaultSelect, int width, int height)
	{
		this(owner, id, width, height);				
		show(chartID, allowed, defaultSelect);
	}
	public void show(String id, String allowed, String selected)
	{
		m_xml = false;
		this.m_allowed = allowed;
		html(id, selected, -1);
	}
	private void html(String chartID, String selected, int index)
	{
		if (m_xml)
			this.m_chartxml = chartID;
		else
			m_chartID = chartID;	
		// Without a usable height or id, no request is sent; the else branch still records the
		// type so that a later load uses it.
		if (m_height != -1 && chartID != null)
		{			
				if (selected == null)
					selected = m_lastType;		
				if (m_height < 0)
				{
					m_width = 500;
					m_height = 400;					
				}									
				StringBuffer servlet = getChartServlet();
				StringBuffer writer = new StringBuffer();				
				writer.append(servlet.toString());
				// The skin value is the background colour as the signed ARGB int returned by
				// getRGB.
				writer.append("?skin=");
				writer.append(UIManager.getColor("Panel.background").getRGB());	
				writer.append("&width=");
				// The margins are 10 pixels, and the height loses 40 when the type row is shown;
				// 500 by 400 with an allowed list requests 490 by 360.
				writer.append(m_width - 10);
				writer.append("&height=");
				if (m_allowed != null)
					writer.append(m_height - 40);
				else
					writer.append(m_height - 10);
				if (m_xml)
					writer.append("&chartxml=");
				else
					writer.append("&chartid=");
				writer.append(chartID);
				// The combo box is built only once, on the first load that has an allowed list.
				// Its items are the "CHART.<name>" resources in m_allowed order, and the first
				// name is used when no type is selected.
				if (m_allowed != null && m_allowedList == null)
				{					
					Vector vec = StringUtil.split(m_allowed,',');
					m_allowedList = new JComboBox();
					int i = 0;
					for (Enumeration e = vec.elements();e.hasMoreElements();)
					{
						String chart = (String)e.nextElement();
						if (selected == null && i == 0)
						{
							selected = chart;
						}
						String resource = getFramework().getResource("CHART." + chart);		
						m_allowedList.addItem(resource);
						if (chart.equals(selected))
							m_allowedList.setSelectedIndex(i);
						i++;
					}
					// The listener is registered after the items and selection are set, so filling
					// the list does not call onChangeType.
					m_allowedList.addActionListener(this);
					JLabel a = new JLabel(getFramework().getResource("CHART.type"));		
					if (index >= 0)
						m_allowedList.setSelectedIndex(index);
					JPanel top = new JPanel();
					top.setLayout(new FlowLayout(FlowLayout.RIGHT));
					top.add(a);
					top.add(m_allowedList);							
					m_mainComponent.add(top,BorderLayout.NORTH);					
				}
				if (selected != null)
				{
					m_lastType = selected;
					writer.append("&type="+selected);
				}					
				if (this.getFramework().isInBidiMode())
					writer.append("&bidimode=true");
				StringBuffer responseBuffer = new StringBuffer();

				// Runs once loadURL has the servlet's reply in m_responseString. An error or a
				// null reply shows the could-not-generate text and clears the icon.
				CommLib.InvokeLater done = new CommLib.InvokeLater()
				{
					public void run()
					{
						String filename = m_responseString;
						if(getFramework().getCommLib().hasError(getFramework(),m_responseString) || filename == null)
						{
							m_chart.setText(getFramework().getResource("CHART.couldnotgenerate"));										
							m_chart.setIcon(null);
							return;
						}
						m_chart.setText("");
						try
						{
						    String location = servlet.toString() + "?filename="+ filename;
							StringBuffer responseBuffer = new StringBuffer();
					    	Object obj = null;
					    	// getResponse fills responseBuffer. When it reads "gzip" in any case,
					    	// the stream is wrapped for decompression.
					    	InputStream is = getFramework().getCommLib().getResponse(getFramework(), location, false, false, true, responseBuffer);
					    	InputStream gzin = null;
							InputStream uis;
							if(responseBuffer.toString().equalsIgnoreCase("gzip"))
							{
								gzin = new GZIPInputStream(is);
								uis = gzin;
							}
							else
								uis = is;
					    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
							byte[] buffer = new byte[1024];
							int len = -1;
							// Copies the image in 1024-byte chunks until read returns -1.
							while((len = uis.read(buffer)) >= 0)
							{
								baos.write(buffer, 0, len);
							}
							uis.close();
							if(gzin != null)
							{
								is.close();
							}
							baos.close();
							ImageIcon icon = new ImageIcon(baos.toByteArray());
							m_chart.setIcon(icon);
							uis.close();
						}
						catch(Exception e)
						{
							m_chart.setText(getFramework().getResource("CHART.couldnotgenerate"));
							e.printStackTrace();
						}
					}
				};
				getFramework().getCommLib().loadURL(getFramework().getCommLib(), writer.toString(), false,false,true, false, done);
		}	
		else
		{
			// The type is kept even when nothing is loaded, so the next real load uses it.
			m_lastType = selected;		
		}
	}
	public void changeChart(String chartID, String type, int index)
	{							
		html(chartID, type, index);
	}
	public void actionPerformed(ActionEvent e)
	{		
		onChangeType();
	}
	public void onChangeType()
	{
		// The combo index maps back to m_allowed because the items were added in the same order;
		// with "bar,pie", the second item gives "pie".
		Vector vec = StringUtil.split(m_allowed,',');
		int i = m_allowedList.getSelectedIndex();
		String selected = (String)vec.elementAt(i);
		m_lastType = selected;
		if (m_xml)	
			changeChart(m_chartxml, selected, i);
		else
			changeChart(m_chartID, selected, i);			
	}	
	public void finalize()
	{
	}
	/**
	 * The same base URL is used both for generating the chart and for fetching the generated file.
	 */
	private StringBuffer getChartServlet()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(getFramework().getCommLib().getWebtopBaseUrl());
		sb.append("servlet/com.calravio.chart.servlet.ChartServlet");
		return sb;
	}
	/**
	 * Overriding setBounds() This is needed because charts must be regenerated when they are resized
	 */
    public void setBounds(int x,int y,int w, int h)
    {
    	// Each call queues a runnable. The first runnable to find the comm library idle clears the
    	// flag and regenerates, and the rest return.
    	m_stillResizeToBeSend = true;
        super.setBounds(x,y,w,h);
		SwingUtilities.invokeLater(
                new Runnable()
                {
                    public void run()
                    {
                    	if(!m_stillResizeToBeSend)
                        {
                            // not the last event, ignore
                            return;
                        }
                        // While the response thread is busy, the runnable requeues itself and
                        // retries on a later event-queue pass.
                        if(getFramework().getCommLib().getResponseHandleThread().isBusy())
                        {
                            m_stillResizeToBeSend = true;
                            SwingUtilities.invokeLater(this);
                        }
                        else
                        {
                        	m_stillResizeToBeSend = false;
							//regenerate the chart with the new size
							m_width = getWidth();
							m_height = getHeight();					
							
							if (m_xml)
								changeChart(m_chartxml,null, -1);
							else
								changeChart(m_chartID,null, -1);	
                        }                                               
                    }
                }
            );
    }

}
