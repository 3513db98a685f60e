package com.calravio.internet.client;

import com.calravio.eboks.client.HTMLPrinter;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.trusted.AppStarter;
import com.calravio.webtop.client.trusted.SystemUtil;
import com.calravio.webtop.client.utils.BrowserLauncher;

import java.awt.Rectangle;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.FormView;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * Implements a simple html browser.
 */
public class HtmlPane extends JScrollPane implements HyperlinkListener,SearchProvider.IOffsetScrollPane
{

	private JEditorPane 	m_htmlPane;
	private SearchProvider 	m_searchProvider;
	private Framework 		m_framework;
	
	/**
	 * Replaces the standard form submission so a submitted form is loaded in this pane as a GET
	 * request built from the document base.
	 */
	class MyView extends FormView
    {
        private HTMLDocument m_doc;

        public MyView(Element element)
        {
            super( element );
            m_doc = (HTMLDocument) element.getDocument();
        }

        protected void submitData(String data)
        {

            // Build an url from the document base and the submitted
            // key/value pairs.
            URL baseURL = m_doc.getBase();
            
            // Drop any existing query string before appending the new one.
 
            String url = baseURL.toString();
            int index = url.indexOf('?');
            if(index != -1)
            {
                url = url.substring(0, index);
            }
            
            HtmlPane.this.setPageUrl(url + "?" + data);
        }
    } // end class MyView

    /**
     * Every view the standard factory makes as a FormView is swapped for MyView, so all form
     * controls submit through setPageUrl.
     */
    class MyFactory extends HTMLEditorKit.HTMLFactory
    {
        public View create(Element element)
        {
            View view = super.create( element );
            if(view instanceof FormView)
            {
                view = new MyView(element);
            }
            return view;
        }
    } // end class MyFactory

    class MyKit extends HTMLEditorKit
    {
        private ViewFactory m_factory;

        /**
         * Built lazily and then reused for every document the kit creates.
         */
        public ViewFactory getViewFactory()
        {
            if(m_factory == null)
            {
                m_factory = new MyFactory();
            }
            return m_factory;
        }
    } // end class MyKit

	// Constructor
	public HtmlPane(Framework a_fw)
	{
		m_framework = a_fw;
		
		m_htmlPane = new JEditorPane();
		setViewportView(m_htmlPane);
		m_htmlPane.setEditable(false);
		m_htmlPane.setContentType("text/html");
        // Generic listener for all hypertext links (clickable)
		m_htmlPane.addHyperlinkListener(this);
        // HTML form support. See HtmlPane.MyView class
        m_htmlPane.setEditorKit(new MyKit());
        
        // Created after setEditorKit, because setEditorKit installs a new document and the
        // provider is handed the document current at this point.
        m_searchProvider = new SearchProvider(m_framework,m_htmlPane.getDocument(),m_htmlPane.getHighlighter(),this);
	}
	
	
	/**
	 * Handle user clicking on a link
	 */
	public void hyperlinkUpdate(HyperlinkEvent e)
	{
	    // If a hyperlink become active (had been clicked).
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
		{
            // Get the source pane.
            JEditorPane pane = (JEditorPane)e.getSource();
            // If the event was not generated from a frame, ...
			if (!(e instanceof HTMLFrameHyperlinkEvent) ) 
			{				
				try {
                    // Get the eboks backend used to start applications
                    com.calravio.eboks.client.Backend eboksBackend = 
                            (com.calravio.eboks.client.Backend) m_framework.getBackend("eboks");
                    
					// ALT stuff maybe ... split the string.
					String desc = e.getDescription();
					// Splits on single quotes. For example, "javascript:wtPopup('app#x','1.0')"
					// gives five parts, with the application in elems[1] and the version in
					// elems[3].
					String[] elems = desc.split("\'");
					if (elems.length > 3) 
					{
						// The '#' to '^' swap happens only for wtPopup links.
						if (elems[0].startsWith("javascript:wtPopup"))
						{
							elems[1] = elems[1].replace('#', '^');
						}
                        eboksBackend.startApplicationWithVersion(elems[1], elems[3], "eboks");
						
						return;
					}
					else if (elems.length == 1) // get description and check to see if it is http
					{
						if (desc.startsWith("http"))
						{
							BrowserLauncher.openURL(m_framework, desc);
						} 
						else if (desc.startsWith("mailto"))
						{
							BrowserLauncher.openURL(m_framework, desc);
						} 
						else if (desc.startsWith("/"))
						{
							// Request for another page, so setPageUrl
							String base = m_framework.getWebtop().getWebtopBaseUrl();
							int index = base.lastIndexOf('/', base.length()-2);
							
							// Remove the last path segment from the base url
							base = base.substring(0, index);
							this.setPageUrl(base + desc);
						} 
						else if (desc.startsWith("file://") && SystemUtil.hasAccess())
						{
							if (!SystemUtil.isUnixOS())
							{
								// Decodes escapes such as "%20", and also turns '+' into a space,
								// before the scheme is stripped to leave a local path.
								desc = URLDecoder.decode(desc);
								desc = desc.replaceFirst("file://", "");
								// Start the local program.
								AppStarter.startLocalApplication(m_framework, desc, false, null, null);
							} 
							else 
							{
								ModalDialog.showMessage(m_framework, 
										m_framework.getResource("WT_APPSTART.starterror") + desc, 
										m_framework.getResource("WT_APPSTART.errortitle"), 
										"error.gif", null);
							}
							
						} else {
                            BrowserLauncher.openURL(m_framework, desc);
						}
						return;
					} 
					// Two or three parts start elems[1] with no version.
					eboksBackend.startApplicationWithVersion(elems[1], null, "eboks");
					return;
				} 
				catch (Exception t)
				{
					t.printStackTrace();
				}
			} 
			else 
			{
	            if (e instanceof HTMLFrameHyperlinkEvent)
	            {
	                HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent)e;
	                HTMLDocument doc = (HTMLDocument)pane.getDocument();
	                // Frame targets are loaded inside the current document rather than through
	                // setPageUrl.
	                doc.processHTMLFrameHyperlinkEvent(evt);
	            }
			}
		}
	}
	
	/**
	 * Scroll to a specific position inside the HTML document.
	 * 
	 * Method parameter specifies the ID.  The ID values are set with:
	 * 
	 * <a id="name">text</a>
	 * <p id="name">text</p>
	 * <h1 id="name">heading</h1>
	 * 
	 * @param a_anchor
	 */
	public void scrollToInternalAnchor(String a_anchor)
	{
		// Something to scroll to?
		Document d = m_htmlPane.getDocument();

		// If the doc isn't HTML, then just return
		if (d instanceof HTMLDocument)
		{
			// Cast the doc as HTML
			HTMLDocument doc = (HTMLDocument)d;

			// Get rid of the leading # that comes with an anchor reference.
			a_anchor = a_anchor.substring(1,a_anchor.length());
			// The leading character has already been removed, so a_anchor must be non-empty. The
			// element is looked up by its id attribute, and an unknown id scrolls nowhere.
			Element elem = doc.getElement(a_anchor);

			if (elem != null)
			{
				try
				{
					// Map start offset to view position relative to the
					// text component's coordinate system.
					Rectangle r = m_htmlPane.modelToView(elem.getStartOffset());
					if (r != null)
					{
						// To force the display to position the given offset
						// at the top of the view port, assign the height
						// of the visible area to the bounding rectangle's
						// height.
						Rectangle vis = m_htmlPane.getVisibleRect();
						r.height = vis.height;
						m_htmlPane.scrollRectToVisible(r);
					}
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	
	/**
	 * Set the html to show in this viewer from a url.
	 * 
	 * Simply forwards the URL to the HTML pane
	 * @param a_url
	 * @throws IOException
	 */
	public void setPage(URL a_url) throws IOException
	{
		m_htmlPane.setPage(a_url);
	}
	
	
	/**
	 * Set the html to show in this viewer from a url.
	 * 
	 * Will actually be called when a link is clicked, in
	 * order to show the corresponding page.
	 * @param a_urlString
	 */
	public void setPageUrl(String a_urlString)
	{
		try 
        {
            // A malformed string raises MalformedURLException, an IOException, so it is printed
            // here as well.
            m_htmlPane.setPage(new URL(a_urlString));
        } 
        catch (IOException e) 
        { 
            // TODO: log exception
            e.printStackTrace();
        }
	}

	
	/**
	 * Set the html to show from a string.  The report flag is not used.
	 * @param a_html
	 * @param report
	 */
	public void setPage(String a_html, boolean report)
	{
		// The text is parsed with the current content type, which is text/plain after any call to
		// add().
		m_htmlPane.setText(a_html);
	}
	
	
	/**
	 * Add a line of text to the content of the html.
	 * 
	 * @param a_line
	 */
	public void addLine(String a_line)
	{
		add(a_line+'\n');
	}
	
	
	/**
	 * Add chars to the display
	 * @param a_chars
	 */
	public void add(String a_chars)
	{
		// If content type isn't plain text, change it
		if (!m_htmlPane.getContentType().equals("text/plain"))
		{
			// Switching the type installs a new kit and a new empty document. Earlier content is
			// cleared, and MyKit's form handling no longer applies.
			m_htmlPane.setContentType("text/plain");
		}
		
		try 
		{
			// Add the string to the document.
			m_htmlPane.getDocument().insertString(m_htmlPane.getDocument().getLength(), a_chars, null);
		} 
		catch (BadLocationException e) 
		{
			// don't have to handle this one, it won't happen.
		}
		Runnable r = new Runnable() 
        {
            public void run()
            {
                // Deferred until after the insert has been laid out. The scroll bar clamps the
                // value to its maximum, which lands on the bottom.
                getVerticalScrollBar().setValue(m_htmlPane.getHeight());
            }
        };
        SwingUtilities.invokeLater(r);
	}
	
	/**
	 * Executes the print method of JEditorPane if it is available,
	 * otherwise falls back to HTMLPrinter.
	 */
	public void print() 
	{
		// Is there a print method available?
		try
		{
			// Looked up at runtime so the fallback is used where JEditorPane has no print().
			// Errors thrown by print itself are ignored.
			Method print = m_htmlPane.getClass().getMethod("print");
			print.invoke(m_htmlPane);
		}
		catch (InvocationTargetException e) {}
		catch (IllegalAccessException e) {}
		catch (NoSuchMethodException e)
		{
			try 
			{
				// No print method, so use the HTMLPrinter
				HTMLPrinter htmlPrinter = new HTMLPrinter();
				htmlPrinter.printJEditorPane(m_htmlPane, htmlPrinter.showPrintDialog());
			} 
			catch (Exception tce) 
			{
				tce.printStackTrace();
			}
		}
	}
	
	/**
	 * Similar to the find function of a browser. Shows
	 * a find dialog, and allows for search in the current page.
	 */
	public void find()
	{
		JDialog searchDialog = m_searchProvider.getSearchDialog();
		
		searchDialog.setVisible(true);
	}

	/**
	 * This method is used by the SearchProvider to scroll to a search result.
	 */
	public void scrollToOffset(int offset)
	{
		try {
			// Map start offset to view position relative to the
			// text component's coordinate system.
			Rectangle r = m_htmlPane.modelToView(offset);
			if (r != null) {
				// Scroll to the rectangle so the search word is in the
				// middle of the visible rect
				Rectangle vis = m_htmlPane.getVisibleRect();
				// Centres the offset. For example, r.y 1000 with a visible height of 400 puts
				// vis.y at 800.
				vis.y = r.y - vis.height / 2;
				vis.x = r.x - vis.width / 2;
				m_htmlPane.scrollRectToVisible(vis);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
