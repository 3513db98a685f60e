/*
 * Places a browser-side HTML iframe over the area this Swing component covers, and drives it only
 * through JavaScript calls made with Webtop.executeJavaScript, keyed by an id the page returns
 * when the frame is created. addNotify creates the frame and replays any URL stored earlier. A
 * Swing timer and setBounds keep sending the component's position relative to its top-level
 * ancestor. Ancestor events and modal-child callbacks show and hide the frame, and a screen
 * capture is painted in its place while it is hidden. removeNotify waits several event-queue turns
 * before destroying the frame, so a quick re-add cancels the teardown.
 */
package com.calravio.webtop.client.widgets;

import com.calravio.internet.client.IBrowser;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.IFrameworkListener;
import com.calravio.webtop.client.init.Webtop;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * This class wraps an html iframe using the browser bridge.
 */
public class HTMLIFrame extends JComponent implements IFrameworkListener, IBrowser {

    /**
     * Id assigned by the page's create call; it stays 0 if that call fails or returns a
     * non-numeric value.
     */
    private int m_id;

    private Framework m_framework;

    /**
     * True between ancestorAdded and ancestorRemoved; tempHide and repositioning do nothing while
     * it is false.
     */
    private boolean m_ontop = false;

    /**
     * While set, ancestor events neither show nor hide the frame, so it stays hidden for the modal
     * child.
     */
    private boolean m_modalChildActive = false;
    
    /**
     * Set by init and cleared by onClose; while false, setUrl only stores its arguments and
     * repositioning is skipped.
     */
    private boolean m_init = false;

    private String m_url;

    private String m_params;

    /**
     * Set by removeNotify and cleared by addNotify or the deferred close; while set, repositioning
     * is skipped.
     */
    private boolean m_beingRemoved = false;
    
    private boolean m_hidden = false;
    
    /**
     * Polls the position: about 10 ms after a bounds change, otherwise every 500 ms.
     */
    private Timer m_timer;
    
    private BufferedImage m_screenshot;

    /**
     * Constructor.
     * 
     * @param a_fw
     */
    public HTMLIFrame(Framework a_fw) {

        m_framework = a_fw;
        
        // Popups and tooltips open in their own windows instead of being painted inside this
        // component's window.
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);
        ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
        
        // Replaces the factory for every popup in the JVM, not just this component's; the
        // anonymous subclass is needed because Popup's constructor is protected.
        PopupFactory.setSharedInstance(new PopupFactory() {
               

            public Popup getPopup(Component owner, Component contents, int x, int y) {
                return new Popup(owner, contents, x, y)
                {       
                };
            }
        });



        this.addAncestorListener(new AncestorListener() {
            public void ancestorRemoved(AncestorEvent e) {
                m_ontop = false;
                if (! m_modalChildActive)
                {
                    hideIFrame();
                }
            }

            public void ancestorMoved(AncestorEvent e) {
            }

            public void ancestorAdded(AncestorEvent e) {

                m_ontop = true;
                if (! m_modalChildActive)
                {
                    showIFrame();
                }

            }
        });
        
        // First fires after 10 ms, then every 500 ms; repositionIFrame restarts the timer on each
        // successful run.
        m_timer = new Timer(10, new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                repositionIFrame();
            }
        });
        
        m_timer.setInitialDelay(10);
        m_timer.setDelay(500);
        m_timer.start();
        

    }

    public int getId() {
        return m_id;
    }

    /**
     * This function creates the html iframe in the browser and hooks up
     * nessisary listeners to the html iframe.
     */
    private void init() {

        try {
            // The bridge may return the id as Integer, Double or Float, and each is truncated to
            // an int, so 3.0 becomes 3.
            Object id = Webtop.executeJavaScript(m_framework.getWebtop(), "infor.erpln.iframe.create()");
            if (id instanceof Integer) {
                m_id = (Integer) id;
            }
            else if (id instanceof Double) {
                double d = (Double)id;
                m_id = (int)d;
            }
            else if (id instanceof Float) {
                float f = (Float)id;
                m_id = (int)f;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        // Registration and m_init happen even if creation threw, so later calls then use id 0.
        m_framework.addFrameworkListener(this);
        m_init = true;
        
        // Replays a URL set before creation, using the posted form when parameters were given.
        if (m_url != null)
        {
            if (m_params != null)
            {
                setUrl(m_url, m_params);
            }
            else
            {
                setUrl(m_url);
            }
        }

    }

    public void removeNotify() {
        super.removeNotify();
        m_beingRemoved = true;
     
        // A one-element array gives the anonymous Runnable a counter it can change.
        final int[] count = new int[1];
        
        Runnable r = new Runnable() 
        {
            public void run()
            {
                // The runnable reposts itself five times and closes on its sixth run, unless
                // addNotify has cleared m_beingRemoved in the meantime.
                if (count[0] < 5 && m_beingRemoved)
                {
                    count[0]++;
                    SwingUtilities.invokeLater(this);
                    return;
                }
                
                if (m_beingRemoved)
                {
                    onClose();
                    m_beingRemoved = false;
                }
            }
        };
        
        SwingUtilities.invokeLater(r);
    }

    public void addNotify() {
        super.addNotify();
        
        // A re-add while removal is pending only cancels it, so the existing frame is kept and
        // init is not run again.
        if (m_beingRemoved)
        {
            m_beingRemoved = false;
        }
        else
        {
            init();
            
            if (m_ontop) {
                repositionIFrame();
                showIFrame();
            }
        }

    }

    /**
     * This function cleansup the resources associated with this browser
     * instance.
     */
    public void onClose() {
        // The timer is stopped and m_init cleared before destroy, so no further setbounds calls
        // are sent for the destroyed id.
        m_timer.stop();
        m_init = false;
        m_framework.removeFrameworkListener(this);
        destroy();
    }

    /**
     * Temporarilly hide this iframe.
     * 
     * @param a_hide - if true the iframe is hidden, if false the
     * iframe is shown.
     */
    public void tempHide(boolean a_hide) {
        
        // Ignored while not on top, so m_hidden is not changed.
        if (! m_ontop)
        {
            return;
        }
        
        m_hidden = a_hide;
        
        if (a_hide)
        {
            // The capture is taken before hiding so that it still contains the iframe's pixels.
            takeScreenShot();            
            hideIFrame();
        }
        else
        {
            showIFrame();
        }
    }

    public void onModalChildOpened() {        
        m_modalChildActive = true;
        tempHide(true);
    }
    
    private void takeScreenShot() {
        try {   

            // If Robot or the capture throws, m_screenshot becomes null and paint falls back to
            // normal painting.
            Robot r = new Robot();

            Point p = new Point();
            SwingUtilities.convertPointToScreen(p, this);
        

            BufferedImage image = r.createScreenCapture(new Rectangle(
                                            p.x,
                                            p.y,
                                            this.getWidth(),
                                            this.getHeight()));

            m_screenshot = image;
                   

        }catch(Exception e){
            e.printStackTrace();
            m_screenshot = null;
        }
    }
    
    public void paint(Graphics g)
    {
        // While hidden, the captured image is drawn at the origin over the normal painting.
        if (m_hidden && m_screenshot != null)
        {
            
            super.paint(g);
            g.drawImage(m_screenshot, 0, 0, null);
        }
        else
        {
            
            super.paint(g);
        }
    }

    public void onModalChildClosed() {
        m_modalChildActive = false;
        tempHide(false);
    }
    
    public void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x, y, width, height);

        if (m_init)
        {
            // After a resize or move, polling restarts at 10 ms so the frame follows quickly; the
            // next reposition sets it back to 500 ms.
            m_timer.stop();            
            m_timer.setInitialDelay(10);
            m_timer.setDelay(10);
            m_timer.start();
        }
    }

    private void repositionIFrame() {
        
        if (! m_init || ! m_ontop ||  m_hidden || m_beingRemoved)
        {
            return;
        }
        
        m_timer.stop();
        m_timer.setInitialDelay(500);
        m_timer.setDelay(500);
        m_timer.start();

        Point point = null;
        try
        {
            // Throws if there is no top-level ancestor, in which case this round is skipped.
            point = SwingUtilities.convertPoint(this, 0, 0, getTopLevelAncestor());
        }
        catch (Throwable t)
        {
            return;
        }

                try {

                        int appletWidth = m_framework.getAppletWidth();
                        // Sends the id, x, y, width, height and the applet width.
                        Webtop.executeJavaScript(m_framework.getWebtop(), "infor.erpln.iframe.setbounds(" + m_id + "," + point.x + "," + point.y + "," + this.getWidth() + "," + this.getHeight() + "," + appletWidth + ")");
                }
                catch (Exception e) {
                        e.printStackTrace();
                }

    }

    /**
     * Set the URL of the iframe.
     * 
     * @param url - the url of the html document.
     */
    public void setUrl(String url) {
        m_url = url;
        
        if (! m_init)
        {
            return;
        }
        
        try {
            // Escaped because the URL is embedded in a single-quoted JavaScript string.
            String u = encode(url);
            Webtop.executeJavaScript(m_framework.getWebtop(), "infor.erpln.iframe.seturl(" + m_id + ",'" + u + "')");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private String encode(String url)
    {
        // Backslashes are doubled before quotes are escaped; in the reverse order the backslash
        // added before a quote would be doubled as well. Example: it's\x becomes it\'s\\x.
        String u = url.replaceAll("\\\\", "\\\\\\\\");
        u = u.replaceAll("'", "\\\\'");
        return u;
    }

    public void setUrl(String url, String params) {
        m_url = url;
        m_params = params;
        
        if (! m_init)
        {
            return;
        }
        
        try {
            String u = encode(url);
            String p = encode(params);
            Webtop.executeJavaScript(m_framework.getWebtop(), "infor.erpln.iframe.postUrl(" + m_id + ",'" + u + "','" + p + "')");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setContent(String content) {
        // Destroys the browser frame and shows the content as label text instead.
        onClose();
        JLabel label = new JLabel();
        label.setText(content);
        this.removeAll();
        this.setLayout(new BorderLayout());
        this.add(label, BorderLayout.CENTER);
        revalidate();
    }

    public void addBrowserToParent(JComponent a_parent) {
        a_parent.add(this, BorderLayout.CENTER);
    }

    /**
     * Show the browser.
     */
    private void showIFrame() {
        try {
            Webtop.executeJavaScript(m_framework.getWebtop(), "infor.erpln.iframe.show(" + m_id + ")");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hide the browser.
     */
    private void hideIFrame() {
        try {
            Webtop.executeJavaScript(m_framework.getWebtop(), "infor.erpln.iframe.hide(" + m_id + ")");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Destory the html iframe.
     */
    public void destroy() {
        try {
            Webtop.executeJavaScript(m_framework.getWebtop(), "infor.erpln.iframe.destroy(" + m_id + ")");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void postMessage(String type, String data) {
        try {
            // String.valueOf turns a null type into "null"; data is inserted without escaping, as
            // a JavaScript expression.
            String t = encode(String.valueOf(type));
            Webtop.executeJavaScript(m_framework.getWebtop(), "infor.erpln.iframe.postMessage(" + m_id + ",'" + t + "'," + data + ")");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
