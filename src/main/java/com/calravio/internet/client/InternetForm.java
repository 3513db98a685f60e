package com.calravio.internet.client;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.FormCommand;
import com.calravio.webtop.client.init.Webtop;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;
import java.net.URL;

/**
 * Form widget that shows a single HtmlPane. Its title is either given or the default.
 */
public class InternetForm extends AbstractFormWidget
{
	private HtmlPane m_htmlPane;
    // Default title
    private String m_title = "Webtop servlet";

	/**
	 * InternetForm constructor with a url string and a title.
	 * 
	 * @param a_internetBackend
	 * @param a_url
	 * @param a_title
	 */
	public InternetForm(AbstractBackend a_internetBackend, String a_url, String a_title)
	{	
        // The title is assigned only after the delegated constructor returns, so anything reading
        // it during construction sees the default.
        this(a_internetBackend, a_url);
        m_title = a_title;
	}
    
    public InternetForm(AbstractBackend a_internetBackend, URL a_url, String a_title)
    {
        this(a_internetBackend, a_url);
        m_title = a_title;
    }

	/**
	 * InternetForm constructor that takes a url string.
	 * @param a_internetBackend
	 * @param a_url
	 */
	public InternetForm(AbstractBackend a_internetBackend, String a_url)
	{
		super(a_internetBackend,"");
				
		// Display or repaint control
		m_htmlPane = new HtmlPane(getFramework());
		// A failed load is only printed, and the form is still built with an empty pane.
		m_htmlPane.setPageUrl(a_url);
		m_htmlPane.setPreferredSize(new Dimension(600, 400));
        if (Webtop.inGuiTestMode())
        {
            // Only this constructor names the pane for GUI tests.
            m_htmlPane.setName("browser_frame");
        }
		
		// Add control
		this.add(m_htmlPane, BorderLayout.CENTER);
	}

    
    /**
     * Alternate constructor that takes a URL
     * @param a_internetBackend
     * @param a_url
     */
    public InternetForm(AbstractBackend a_internetBackend, URL a_url)
    {
        super(a_internetBackend,"");
                
        // Display or repaint control
        m_htmlPane = new HtmlPane(getFramework());
        // A failed load is only printed, and the form is still shown.
        try
        {
            m_htmlPane.setPage(a_url);
        } 
        catch (IOException e)
        {
            // TODO: log exception
            e.printStackTrace();
        }
        m_htmlPane.setPreferredSize(new Dimension(600, 400));
        
        // Add control
        this.add(m_htmlPane, BorderLayout.CENTER);
    }
		
	/**
	 * Helper method to decide if concrete form will handle embedded rich client controls defined
	 * as Applets or Java Bean Serialized controls.
	 * @return boolean
	 */
	public boolean canHaveApplet()
	{
		return false;
	}
    
    public String getTitleForTab()
    {
        return m_title;
    }
    
    public String getTitleForHeader()
    {
        return m_title;
    }
    
    public FormCommand[] getToolBar()
    {
        Command print = new Command( m_htmlPane,"print" );
        print.setImage( "webtop/client/icons/actions/print_data.png" );
        // A new command and array are built on every call.
        FormCommand[] commands = new FormCommand[] { new FormCommand(print) }; 
        return commands;
    }

}
