/*
 * Drives a text editor form. buildInitialForm turns the session's command XML into a nested menu
 * tree under m_topMenu and reads the initial text, editor state and size from the text element.
 * handleAdditionalLogic then replaces the form's text with text the server sends, or inserts it at
 * the caret. onCommand handles import, export and help on the client and sends every other command
 * to the server as a TextRequest wrapped in a TextCommand. For save and exit-type commands the
 * text is attached only when it differs from m_text or an insertion is pending (m_textChanged).
 */
package com.calravio.erp.client;

import com.calravio.erp.client.commands.TextCommand;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.FormCommand;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.xml.XMLElement;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Session handler for a text editor form.
 *
 */
public class TextHandler extends FourGLSessionHandler 
{
    private String m_text = null;
    /**
     * Exposed through getEditorState; stays 1 unless the text element's STATE attribute is
     * READONLY (any case), which sets it to 3.
     */
    private int m_editorState = 1;
    
    /**
     * Root of the menu tree: buildCommands adds group, command and separator children to it, and
     * getMenu turns it into an array.
     */
    private DynamicFormCommand m_topMenu = 
        new DynamicFormCommand("topmenu", "topmenu", null);
    /**
     * Maps a command ID to its menu entry; only TEXTCOMMAND leaves are registered here, and
     * getMenu uses its size to decide whether there is any menu.
     */
    private Hashtable m_DynamicFormCommands = new Hashtable();
    /**
     * Defaults of 25 rows and 80 columns hold unless the text element carries non-empty ROWS or
     * COLUMNS attributes.
     */
    private int m_txtRows = 25;
    private int m_txtCols = 80;
    /**
     * Set after a server INSERT, because m_text is synced to the form right after and an equality
     * check alone would then see no change; cleared only by save and saveexit.
     */
    private boolean m_textChanged = false;
    
    //names of the attributes in the xml file
    public static final String TEXTCOMMAND = "TEXTCOMMAND";
    public static final String STATUS = "STATUS";
    public static final String SEPARATOR = "SEPARATOR";
    public static final String GROUP = "GROUP";
    public static final String ID = "ID";
    public static final String LABEL = "LABEL";
    public static final String STATE = "STATE";
    public static final String NUMCOL = "COLUMNS";
    public static final String NUMROW = "ROWS";
    public static final String ACTION = "ACTION";
    
    public static final String ENABLED = "ENABLED";
    public static final char AMP = '&';
    
    //UTF-8 Byte Order Mark 
    private static final int[] BOM = new int[]{0xEF, 0xBB, 0xBF};
    
	public TextHandler(TextForm form, String appCode, String sessionCode)
	{
		super(form, appCode, sessionCode, false);
	}

	public void buildInitialForm(Session session)
	{
		XMLElement textCommands = session.getTextCommands();
		XMLElement text = session.getText();
		
		if(textCommands != null)
		{
			buildCommands(textCommands, m_topMenu);
		}
		
		if(text != null)
		{
			m_text = text.getContent();
			// Any STATE value other than READONLY keeps the default editor state of 1.
			if(text.getStringAttribute(STATE).equalsIgnoreCase("READONLY"))
				m_editorState = 3;
			
			String cols = (String)text.getAttribute(NUMCOL); 
			// A missing or empty attribute keeps the default; a non-numeric value makes
			// Integer.parseInt throw NumberFormatException out of this method.
			if(cols != null && !cols.equals("")) 
				m_txtCols = Integer.parseInt(cols); 
			
			String rows = (String)text.getAttribute(NUMROW); 
			if(rows != null && !rows.equals(""))
				m_txtRows = Integer.parseInt(rows); 			
		}
	}
	
    /**
     * Runs for later session responses; absent command or text elements leave the form as it is.
     */
    protected void handleAdditionalLogic(Session curSession)
    {
        XMLElement xmlSessionCommands = curSession.getTextCommands();
        XMLElement text = curSession.getText();
        
        //update text commands (if needed)
        if (xmlSessionCommands != null)
            updateCommandStates(xmlSessionCommands);
        
        //update text (if needed)
        if (text != null)
        {
        	// INSERT splices the server content in at the caret and moves the caret past it; e.g.
        	// text "abcdef", caret 2, content "XY" gives "abXYcdef" with the caret at 4.
        	if("INSERT".equalsIgnoreCase(text.getStringAttribute(ACTION)))
        	{
        		int txtlen = ((TextForm)getForm()).getTextLength(); 
        		int curpos = ((TextForm)getForm()).getTextPosition(); 
        		String txtpart1 = ((TextForm)getForm()).getTextValue(0, curpos);
        		String txtpart2 = ((TextForm)getForm()).getTextValue(curpos,txtlen);
        		String value = txtpart1 + text.getContent() + txtpart2; 
        		((TextForm)getForm()).setTextValue(value);
        		((TextForm)getForm()).setTextPosition(curpos + text.getContent().length());
        		m_textChanged = true; 
        	}
        	else
        	{
        		((TextForm)getForm()).setTextValue(text.getContent());
        	}
        	// The baseline becomes whatever the form now shows, so a plain replacement counts as
        	// unchanged, and only m_textChanged keeps an insertion pending.
        	m_text= ((TextForm)getForm()).getTextValue();
        }
    }	
    

	public void onCommand(String id, Integer state, Component source)
	{
		String txt = null;
		Object value = null;
		
		// Import runs synchronously on the calling thread, including its file chooser.
		if (id.equals("txt.import"))
		{
			onImport();
			return;
		}
		else if(id.equals("txt.export"))
		{
			Runnable r = new Runnable() 
			{
				public void run() 
				{
					onExport();
				}
			};
			
			// On the event dispatch thread, export runs on a new thread so this call returns at
			// once; on any other thread it runs in the caller.
			if(SwingUtilities.isEventDispatchThread())
			{	
				Thread t = new Thread(r);
				t.start();
			}
			else
			{
				r.run();
			}
			return;
		}
		else if (id.equals("txt.save") || id.equals("txt.exit") || 
			 id.equals("txt.dconnect") || id.equals("txt.chnlang") || 
			 id.equals("txt.cplang") || id.equals("txt.saveexit")|| id.equals("txt.print"))
		{
			// Only these commands carry the editor text; for all other commands txt stays null.
			txt = ((TextForm)getForm()).getTextValue();
			//If nothing has changed send null
			if (m_text != null && (txt.length() == m_text.length()) && 
				txt.compareTo(m_text) == 0 && !m_textChanged)	
			{
				// Equal text with no pending insertion is sent as null; e.g. m_text "abc", form
				// "abc", m_textChanged false sends no text.
				txt = null;
			}
			
			else if (id.equals("txt.save") || id.equals("txt.saveexit"))
			{
				// Only save and saveexit adopt the sent text as the new baseline; exit, print and
				// the others leave it, so the same changes are sent again next time.
				m_text = txt;
				m_textChanged = false; 
			}
		}
		else if (id.equals("txt.help"))
		{
			String word = ((TextForm)getForm()).getSelectedWord();
			if (word != null)
			{
				if (word.startsWith("%"))
				{
					word = word;
				}
				else
					word = null;
			}
			//help is opened in eboks, only from Gemini onwards
			Backend bk = (Backend)getForm().getBackend();
			// When the backend does not report this version, the help command does nothing.
			if(bk.isERPVersionGeminiOrLater())
			{
				
				final Backend backend = bk;
				
				Thread thr = new Thread()
				{
					public void run()
					{
						Hashtable args = new Hashtable();
						args.put("version",backend.getPackageVersion("tt"));
						String locator ="/baanerp/tt/txt/tttxt2230s000";
						getFramework().startApplication("eboks",locator,args);
					}
				};
			
				
				// The thread is never started; it is queued as a runnable on the response handling
				// thread, where its run passes the tt package version and a fixed locator to
				// startApplication.
				getFramework().getCommLib().getResponseHandleThread().addRunnable(thr);						
			}
			return;
		}
		
		//Get selected word if any 
		String word = ((TextForm)getForm()).getSelectedWord();
		
		// The selected word goes out as the textcode argument and txt as the text argument;
		// TextRequest drops either one when it is null.
		TextRequest request = new TextRequest( 
		                                    getFramework(),
		                                    getPID(),
                                            id,
                                            txt,
                                            word);
		
		handleRequest(new TextCommand(request, getPID(), this));	
	}
	
	/**
	 * Returns null when no TEXTCOMMAND leaf was registered, even if groups or separators were
	 * added.
	 */
	public FormCommand[] getMenu() 
	{
		if(m_DynamicFormCommands.size() != 0) 
			return(m_topMenu.createFormCommandArray()); 
		else 
			return(null);
	}
	
    /**
     * Walks one XML level and recurses into groups, so the menu tree mirrors the XML nesting;
     * unknown element names are ignored.
     */
    public void buildCommands(XMLElement xmlSessionCommands, DynamicFormCommand parentCommand)    
    {        
        //BUILD MENU's FOR EACH SUBGROUP    
        Enumeration groups = xmlSessionCommands.enumerateChildren();    
        
        //used so we can assure access keys are unique    
        Vector currentCommandAccessKeyList = new Vector();        
        while (groups.hasMoreElements())
        {    
            XMLElement xmlGroup = (XMLElement)groups.nextElement(); 
            String name = xmlGroup.getName();    
            //BUILDS SUBMENUS    
            if(name.equalsIgnoreCase(GROUP))
            {    
                String commandID = xmlGroup.getStringAttribute(ID); 
               
                String[] labelAndAccessKey = getLabelAndAccessKey(xmlGroup);
                // A group without a single-character key gets the first label character not
                // already taken by a group at this level; e.g. groups "File" then "Format" get "F"
                // and "o". If every character is taken, the key stays as it was.
                if(labelAndAccessKey[1] == null ||
                   labelAndAccessKey[1].length() != 1) 
                {                       
                    String text = labelAndAccessKey[0];                        					
                    for(int i=0; i < text.length(); ++i) 
                    {                            
                        String accKey = text.substring(i, i + 1);                            
                        if(currentCommandAccessKeyList.contains(accKey)) 
                            continue;                            
                        labelAndAccessKey[1] = accKey;
                        currentCommandAccessKeyList.add(accKey);
                        break;                        
                    }                    
                }    
                else    
                {    
                    labelAndAccessKey[1] = labelAndAccessKey[1];    
                    // An explicit key is recorded so that later groups at this level avoid it;
                    // keys of TEXTCOMMAND items are not recorded.
                    currentCommandAccessKeyList.add(labelAndAccessKey[1]);    
                }    
                
                DynamicFormCommand currentGroup = new DynamicFormCommand(
                                                        commandID, 
                                                        labelAndAccessKey[0], 
                                                        labelAndAccessKey[1]);
                parentCommand.addChild(currentGroup);  
                
                
                //RECURSIVELY PROCESS THIS SUBMENU FROM THE XML    
                if(xmlGroup.countChildren() > 0) 
                    buildCommands(xmlGroup, currentGroup);
            }    
            //BUILDS A MENUITEM    
            else if(name.equalsIgnoreCase(TEXTCOMMAND) )
            {    
            	String commandID = xmlGroup.getStringAttribute(ID); 
                String[] labelAndAccessKey = getLabelAndAccessKey(xmlGroup);
                String status = xmlGroup.getStringAttribute(STATE);
 
                Command cmd = getDataSource().createCommand(commandID, 
                                                            new String[]{labelAndAccessKey[0]}, 
                                                            null, 
                                                            true, 
                                                            labelAndAccessKey[1],
                                                            "");

                // The command is enabled only when STATE equals ENABLED (any case); any other
                // value disables it.
                cmd.enable(status.equalsIgnoreCase(ENABLED)?true:false);    
                DynamicFormCommand currentCommand = 
                    new DynamicFormCommand(
                                    cmd, 
                                    0); 
                // A repeated ID replaces the earlier map entry, but both entries stay in the menu
                // tree.
                m_DynamicFormCommands.put(commandID, currentCommand);
                
                if(parentCommand != null)    
                    parentCommand.addChild(currentCommand);    
            }    
            //BUILDS A SEPARATOR    
            else if(name.equalsIgnoreCase(SEPARATOR))
            {    
            	parentCommand.addChild(new DynamicFormCommand());
            }    
        }       
    }    
    
    /**
     * Left empty, so command states in later responses have no effect.
     */
    protected void updateCommandStates(XMLElement xmlSessionCommands)
    {    
        // command states are not updated here
    }
    
    /**
    * 4GL STRING PATTERN:   TEXT&XXXXX WHERE & INDICATES ACCESS KEY    
    */
	protected String[] getLabelAndAccessKey(XMLElement xmlMenuItem)
	{
		// Index 0 is the label with its first '&' removed and index 1 the character after it; e.g.
		// "Sa&ve" gives ["Save", "v"]. With no '&', or one only at the end, the label is unchanged
		// and the key is null. A null LABEL gives [null, null].
		String[] labelAndAccessKey = new String[2];
		String labelString = xmlMenuItem.getStringAttribute(LABEL);
		labelAndAccessKey[1] = null;
		if(labelString != null)
		{
			int ai = labelString.indexOf(AMP);
			if(ai >= 0 && ai < labelString.length() - 1)
			{
			    char ak = labelString.charAt(ai + 1);
				labelAndAccessKey[1] = new String(new char[]{ak});
				labelAndAccessKey[0] = labelString.substring(0, ai) +
					labelString.substring(ai + 1);
				
			}
			else
				labelAndAccessKey[0] = labelString;
		}
		else
			labelAndAccessKey[0] = labelString;
		return(labelAndAccessKey);
	}
	
	/** When user closes form, closes it directly or sends the exit command.
	*/
	public void onClose()
	{
		// With no PID there is no server session, so the form is closed locally; otherwise
		// txt.exit goes through onCommand, whose change check decides whether text is sent.
		if(getPID() == null)
		{
			close();
			return; 
		}
		else
		{
			onCommand("txt.exit", new Integer(-1), null);
		}
	}
	
	/**
	 * Appends the chosen file's lines to the current editor text, ending each with "\n"; the file
	 * is read as UTF-8 when it starts with BOM, otherwise in the platform default charset.
	 */
	private void onImport()
	{
	  JFileChooser fc = new JFileChooser();
	  boolean startsWith = false; 
	  if(fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
	  {
		  File file = fc.getSelectedFile();
		  TextForm txtForm = (TextForm)getForm();
		  String buf = txtForm.getTextValue();
		  FileInputStream in;
		  
		  if(file != null)
		  {
			  startsWith = startsWithBOM(file);
		    
			  // An IOException is swallowed, so lines read before it stay in buf.
			  try 
			  {
			    in = new FileInputStream(file);
			  	InputStream inStream = new BufferedInputStream(in);
			    InputStreamReader rd;
			    String line;
			  
			    if(startsWith)
			    	rd= new InputStreamReader(inStream,"UTF8");
			    else
			    	rd= new InputStreamReader(inStream);
			    BufferedReader reader = new BufferedReader(rd);
				
			    do
			    {
			    	line = reader.readLine();
			    	if(line != null)
			    		buf += line + "\n";
			    }
				while(line != null);
				
				reader.close();
				rd.close();
				inStream.close();
				in.close();
			  }
			  catch (IOException e){}
			}

		  // The ".rtf" check is case-sensitive, and the truncation applies to the whole buffer,
		  // including text that was already in the editor.
		  txtForm.setTextValue(truncateForRTF(file.getPath().endsWith(".rtf"),buf));
		}
	}
	
	/**
	 * Detects existence of Unicode BOM at start of passed file.
	 * 
	 * If the file contains UTF-16 or UTF-32 text, it will not detect it correctly.
	 * 
	 * @param file file to check for BOM
	 * @return true if file starts with a UTF8 BOM
	 */
	private static boolean startsWithBOM( File file )
	{
		// Only interested in UTF-8 unicode BOM
		if( file.length() < BOM.length )
			return false;
		// A read error gives false; files shorter than BOM return false before being opened.
		boolean result = false;
		int[] firstLetters = new int[BOM.length];
		InputStream stream = null;
		try
		{
			stream = new FileInputStream( file );
			for( int i = 0; i < BOM.length; i++ )
			{
				firstLetters[i] = stream.read();
			}
			result = Arrays.equals( firstLetters, BOM );
		}
		catch( Exception e )
		{
		}
		finally
		{
			try
			{
				if( stream != null )
					stream.close();
			}
			catch( IOException e )
			{
			}
		}
		return result;
	}
	/**
	 * For RTF text of length 4 or more the last three characters are dropped, e.g. "abcd" gives
	 * "a"; shorter text is returned unchanged.
	 */
	private String truncateForRTF(boolean fromRTF,String text)
	{
		// strips the last three characters of text read from an RTF file
		if(fromRTF)
		{
			return (text.length() >= 4 )? text.substring(0, text.length()-3):text;			
		}
		else
		{
			return text;
		}
	}	
	/**
	 * Writes the text shown in the editor as UTF-8 with platform line separators.
	 */
	private void onExport()
	{
		String curText = ((TextForm)m_form).getTextValue();
		// Empty or null text shows an information message instead of the save dialog.
		if(curText != null && curText.length() != 0)
		{
			JFileChooser fc = new JFileChooser();
			if(fc.showSaveDialog(null) == JFileChooser.APPROVE_OPTION)
			{
				File file = fc.getSelectedFile();
				
				if(file != null)
				{
					try
					{
						FileOutputStream out = new FileOutputStream(file.getAbsolutePath());
						OutputStreamWriter osr = new OutputStreamWriter(out,"UTF8");
						BufferedWriter writer = new BufferedWriter(osr);
						
						// String.split drops trailing empty strings, so trailing blank lines are
						// not written; every written line, including the last, ends with the
						// platform separator. IOExceptions are ignored.
						String[] lines = curText.split("\n");
						for(int i = 0; i < lines.length; i++)
						{
							writer.write(lines[i]);
							writer.newLine();
						}
						
						writer.flush();
						writer.close();
						osr.close();
						out.close();
					}
					catch(java.io.IOException ex)
					{
					
					}
					
				}
			}
		}
		else
		{
			ModalDialog.showMessage(getFramework(), getFramework().getResource("WT_MESSAGE.m_export_2"), "",
					"info.gif", null);
		}
	}
	
	public int getTextRows()
	{
		return m_txtRows;
	}

	public int getTextCols()
	{
		return m_txtCols;
	}
	
	public int getEditorState()
	{
		return m_editorState;
	}

}
