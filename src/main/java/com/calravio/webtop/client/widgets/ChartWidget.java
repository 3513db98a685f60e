/*
 * Shows a server-rendered chart image in a Swing panel, optionally with a combo box for choosing
 * the chart type from a comma-separated list of allowed types. Both show and changeChart go
 * through html, which builds a chart servlet request carrying the panel colour, size, chart id and
 * type and hands it to CommLib.loadURL. Its callback treats the reply as a file name, fetches that
 * file from the same servlet, inflates it when the reported encoding is gzip, and sets the bytes
 * as the label's icon. Choosing a type, or resizing by more than 25 pixels, requests the same
 * chart id again with the current type.
 */
package com.calravio.webtop.client.widgets;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.UIManager;

public class ChartWidget extends XWidget implements ActionListener
{
    /**
     * Size last sent to the server, which the resize timer compares against to decide on a reload.
     */
    private int m_width;
    private int m_height;
    private String m_chartID;
    /**
     * Comma-separated chart type keys; when null no type combo is built and the type comes from
     * m_type.
     */
    private String m_allowed;
    private JLabel m_chart;
    /**
     * Built on the first html call that has m_allowed set; its indexes follow the order of the
     * split m_allowed list.
     */
    private JComboBox m_allowedList;
    private String m_type;
    /**
     * Debounce timer for resizes; null when no resize is pending.
     */
    private Timer m_resizeTimer;

    public ChartWidget(Framework a_fw, String a_fieldName, int a_width, int a_height)
    {
        // The main panel is re-added at the centre of a BorderLayout; the chart label fills its
        // centre and a type bar may later take its north.
        super(a_fw, a_fieldName, new JPanel(), false);
        setLayout(new BorderLayout());
        remove(m_mainComponent);
        add(m_mainComponent, BorderLayout.CENTER);
        m_mainComponent.setLayout(new BorderLayout());
        m_chart = new JLabel();
        m_mainComponent.add(m_chart, BorderLayout.CENTER);

        // A width or height of -1 makes both fall back to 600 by 500.
        if (a_width == -1 || a_height == -1)
        {
            a_width = 600;
            a_height = 500;
        }

        setPreferredSize(new Dimension(a_width, a_height));
    }

    public void show(String a_chartId, String a_allowed, String a_type)
    {
        m_allowed = a_allowed;
        // m_type is kept only when there is no allowed list; otherwise the combo selection
        // supplies the type.
        if (m_allowed == null)
        {
            m_type = a_type;
        }
        html(a_chartId, a_type, -1);
    }

    private void html(String a_chart, String a_type, int a_selectedIndex)
    {
        // With no type given and an existing combo, the combo index picks from the split list,
        // e.g. allowed "PIE,BAR" with index 1 gives BAR.
        if(a_type == null && m_allowedList != null)
        {
            List<String> list = StringUtil.split(m_allowed , ',');
            int index = m_allowedList.getSelectedIndex();
            a_type = list.get(index);
        }

        m_chartID = a_chart;
        m_width = getPreferredSize().width;
        m_height = getPreferredSize().height;
        final StringBuffer base = getChartServlet();
        final StringBuffer url = new StringBuffer();
        url.append(base.toString());
        url.append("?skin=");
        // The skin value is the Panel.background colour as a packed RGB int.
        url.append(UIManager.getColor("Panel.background").getRGB());
        url.append("&width=");
        // Margins are subtracted from the size: 10 in each direction, or 40 in height when a type
        // bar exists, so a 600x500 widget with allowed types asks for 590x460.
        url.append(getPreferredSize().width - 10);
        url.append("&height=");
        if (m_allowed != null)
        {
            url.append(getPreferredSize().height - 40);
        }
        else
        {
            url.append(getPreferredSize().height - 10);
        }
        url.append("&chartid=");
        url.append(a_chart);

        // The combo is created only once; later calls keep it and change only the URL.
        if (m_allowed != null && m_allowedList == null)
        {
            List<String> list = StringUtil.split(m_allowed , ',');

            m_allowedList = new JComboBox();
            int i = 0;
            for (String type : list)
            {
                // With no type given, the first allowed type becomes the default and index 0 is
                // selected.
                if (a_type == null && i == 0)
                {
                    a_type = type;
                }
                // Items show the translated CHART.<type> text, while the index still maps back to
                // the raw key in m_allowed.
                String translatedType = getFramework().getResource("CHART." + type);
                m_allowedList.addItem(translatedType);
                if (type.equals(a_type))
                {
                    m_allowedList.setSelectedIndex(i);
                }
                i++;
            }
            // The listener is added after the items, so filling the combo does not trigger a
            // reload.
            m_allowedList.addActionListener(this);

            JLabel label = new JLabel(getFramework().getResource("CHART.type"));
            if (a_selectedIndex >= 0)
            {
                m_allowedList.setSelectedIndex(a_selectedIndex);
            }

            JPanel north  = new JPanel();
            north.setLayout(new FlowLayout(FlowLayout.TRAILING));
            north.add(label);
            north.add(m_allowedList);
            m_mainComponent.add(north, BorderLayout.NORTH);
        }

        // With no type resolved, the type parameter is left out of the request.
        if(a_type != null)
        {
            url.append("&type=" + a_type);
        }

        if (getFramework().isInBidiMode())
        {
            url.append("&bidimode=true");
        }

        CommLib.InvokeLater invokeLater = new CommLib.InvokeLater(){
            public void run()
            {
                // The first request's reply is used as the name of the generated image file.
                String filename = m_responseString;
                if (!getFramework().getCommLib().hasError(getFramework(), m_responseString) && filename != null)
                {
                    m_chart.setText("");

                    try
                    {
                        String url = base.toString() + "?filename=" + filename;
                        StringBuffer encoding = new StringBuffer();
                        InputStream is = null;
                        InputStream originalStream = getFramework().getCommLib().getResponse(getFramework(), url, false, true, encoding);
                        InputStream gzipStream = null;
                        // Only a gzip encoding from the second request wraps the stream in a
                        // GZIPInputStream; any other value reads it as is.
                        if (encoding.toString().equalsIgnoreCase("gzip"))
                        {
                            gzipStream = new GZIPInputStream(originalStream);
                            is = gzipStream;
                        }
                        else
                        {
                            is = originalStream;
                        }
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int len=-1;
                        // read returns -1 at end of stream, so each chunk of up to 1024 bytes is
                        // copied into memory until then.
                        while ((len=is.read(buffer)) >= 0)
                        {
                            out.write(buffer, 0, len);
                        }
                        is.close();
                        // when reading through a gzip stream, close the underlying stream as well
                        if (gzipStream != null)
                        {
                            originalStream.close();
                        }
                        out.close();
                        ImageIcon icon = new ImageIcon(out.toByteArray());
                        m_chart.setIcon(icon);
                        is.close();

                    }
                    catch (Exception e)
                    {
                        // Any exception while fetching or reading shows the could-not-generate
                        // text in the label.
                        m_chart.setText(getFramework().getResource("CHART.couldnotgenerate"));
                        e.printStackTrace();
                    }
                }
                else
                {
                    // An error reply or null file name shows the message and drops any earlier
                    // icon.
                    m_chart.setText(getFramework().getResource("CHART.couldnotgenerate"));
                    m_chart.setIcon(null);
                }
            }
        };

        getFramework().getCommLib().loadURL(getFramework().getCommLib(), url.toString(), false, true, false, invokeLater);

    }

    public void changeChart(String a_chart, String a_type, int a_selectedIndex)
    {
        html(a_chart, a_type, a_selectedIndex);
    }

    public void actionPerformed(ActionEvent e)
    {
        onChangeType();
    }

    public void onChangeType()
    {
        String type = getCurrentType();
        changeChart(m_chartID, type, -1);
    }

    /**
     * Maps the combo index back to the raw type key; without a combo the type stored by show is
     * returned.
     */
    private String getCurrentType()
    {
        if(m_allowed != null && m_allowedList != null)
        {
            List<String> list = StringUtil.split(m_allowed , ',');
            int index = m_allowedList.getSelectedIndex();

            return list.get(index);
        }
        return m_type;
    }

    private StringBuffer getChartServlet()
    {
        StringBuffer url = new StringBuffer();
        url.append(getFramework().getCommLib().getWebtopBaseUrl());
        url.append("servlet/com.calravio.chart.servlet.ChartServlet");
        return url;
    }

    /**
     * Each call restarts a 500 ms timer, so a burst of resizes leads to at most one reload after
     * they stop.
     */
    public void setBounds(int x, int y, int w, int h)
    {
        super.setBounds(x,y,w,h);
        if (m_resizeTimer == null)
        {
            final ActionListener action = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    m_resizeTimer.stop();
                    m_resizeTimer = null;
                    // Only a change of more than 25 pixels in either dimension reloads; 600 to 620
                    // wide is ignored, 600 to 630 reloads.
                    if (Math.abs(getWidth() - m_width) > 25 || Math.abs(getHeight() - m_height) > 25)
                    {
                        setPreferredSize(new Dimension(getWidth(), getHeight()));
                        onChangeType();
                    }
                }
            };
            m_resizeTimer = new Timer(500, action);
        }
        m_resizeTimer.restart();
    }
}
