/*
 * Builds an XML help library for one backend version and language from a UTF-8 help dump, fetching
 * the dump first from a live Baan backend when run online. The offline generator reads the dump
 * twice. The first pass records each header's description in m_ids and gathers referenced links
 * into m_links, then writes a table of contents. The second pass writes one XML file per session
 * or topic, appending field help to its session's file, then closes every session file and
 * refreshes the search index. The online path connects, has the backend dump and send the file,
 * unpacks it and calls the offline generator, with each backend step run on a worker thread
 * through call.
 */
package com.calravio.erp.server.baan4;

import com.calravio.eboks.server.FileUtil;
import com.calravio.eboks.server.LogUtil;
import com.calravio.erp.server.connection.BaanConnectionException;
import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.erp.server.connection.ConnectionMethod;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.webtop.server.util.LanguageToLCConverter;
import com.calravio.webtop.server.util.SortedList;
import com.calravio.webtop.server.util.Unpack;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.util.StringUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Instance state is filled by the first pass over a dump and read by the second, so one instance
 * serves one generation run at a time.
 */
public class HelpContentCreator
{
	/**
	 * Header link, such as SEabcde1234x000, mapped to its normalized description; read by the
	 * table of contents and by handle to label links.
	 */
	private Properties m_ids;
	/**
	 * Every link referenced from body text during the first pass, in its final lookup form;
	 * decides which non-session, non-field headers get their own file.
	 */
	private Properties m_links;

	public HelpContentCreator()
	{
		m_ids = new Properties();
		m_links = new Properties();
	}

	/**
	 * Directories are created one level at a time because mkdir makes only the last level.
	 * Existing files with the same names are overwritten, and session files are reopened for
	 * appending later in the run.
	 */
	public void generateHelpContentOffline( String a_file, String a_version, String a_lc ) throws IOException
	{
		// open the offline file for reading
		FileInputStream fis = new FileInputStream( a_file );
		InputStreamReader reader = new InputStreamReader( fis, "UTF8" );
		BufferedReader br = new BufferedReader( reader );

		// create the help directories if necessary
		File backend = new File( FileUtil.getHelpDir() + "baanerp" );
		backend.mkdir();
		File version = new File( FileUtil.getHelpDir() + "baanerp" + File.separator + a_version );
		version.mkdir();
		// Every generated file lives under helpDir/baanerp/<version>/<lc>/, in toc/ or in
		// <pack>/<mod>/ subfolders.
		String currentDir = FileUtil.getHelpDir() + "baanerp" + File.separator + a_version + File.separator + a_lc + File.separator;
		File lc = new File( currentDir );
		lc.mkdir();
		File toc = new File( currentDir + "toc" + File.separator );
		toc.mkdir();

		// scan the file for ID lookups and gather the links
		String line;
		// Kept sorted so the table of contents can group consecutive sessions by package and
		// module; its contents also decide which session files get their closing tags at the end.
		SortedList sessions = new SortedList( false );
		line = br.readLine();
		while ( line != null )
		{
			// A header line has the form ###<link>=<description>~..., and anything after the tilde
			// is ignored.
			if ( line.startsWith( "###" ) && line.indexOf( '~' ) != -1 )
			{
				try
				{
					int index1 = line.indexOf( '=' );
					int index2 = line.indexOf( '~' );
					// A header without '=' throws here and is skipped silently by the empty catch,
					// so it adds no id and no session.
					String link = line.substring( 3, index1 );
					String desc = line.substring( index1 + 1, index2 );
					if ( link.startsWith( "SE" ))
					{

						LogUtil.println( "Found help for session " + link.substring( 2, link.length() ) + "." );
						sessions.addObject( link );
					}
					m_ids.setProperty( link, normalize( desc ) );
				} catch ( Exception e ) {}
			}
			else
			{
				// In the first pass the rendered text is discarded; the call only fills m_links
				// with references so the second pass knows which topics are linked.
				handle( line, true );
			}
			line = br.readLine();
		}
		br.close();
		reader.close();
		fis.close();

		// create toc for this backend
		LogUtil.println( "Constructing table of contents." );
		FileOutputStream fos = new FileOutputStream( currentDir + "toc" + File.separator + "backendTOC.xml" );
		OutputStreamWriter writer = new OutputStreamWriter( fos, "UTF8" );
		BufferedWriter bw = new BufferedWriter( writer );
		bw.write( "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" );
		bw.write( "<TOC ID=\"toc_main\" xml:lang=\"en\" Expired=\"No\">\n" );
		bw.write( "<Header>\n" );
		bw.write( "<Title xmlns:HTML=\"http://www.w3.org/TR/REC-html40\">" + "Baan " + a_version + "</Title>\n" );
		bw.write( "</Header>\n" );
		bw.write( "<Body>\n" );
		String curPack = null;
		String curMod = null;
		for ( int i = 0; i < sessions.size(); i++ )
		{
			String link = ( String ) sessions.elementAt( i );
			String desc = m_ids.getProperty( link );
			// Links are positional: for SEabcde1234x000 the package is ab (characters 2-3) and the
			// module is cde (characters 4-6).
			String pack = link.substring( 2, 4 );
			String mod = link.substring( 4, 7 );
			// Package and module titles come from IF headers built from these codes,
			// IF+ab+ab+_20010 and IF+ab+cde+10010; without them the raw codes are used as titles.
			String packDesc = m_ids.getProperty( "IF" + pack + pack + "_20010" );
			String modDesc = m_ids.getProperty( "IF" + pack + mod + "10010" );
			if ( packDesc == null ) packDesc = pack;
			if ( modDesc == null ) modDesc = mod;
			if ( packDesc != null && modDesc != null )
			{

				// Module con is written as conn in every path and href in this class, so TOC
				// links, file locations and cross-links stay consistent.
				if ( mod.equals( "con" )) mod = "conn";
				if ( link.startsWith( "SE" ))
					link = link.substring( 2, link.length() );
				link = "/baanerp/" + pack + "/" + mod + "/" + link;
				// A change of package closes both the open module book and the package book, and
				// clears curMod so the new package always opens a fresh module book.
				if ( !pack.equals( curPack ))
				{
					if ( curPack != null )
					{
						bw.write( "</Book></Book>\n" );
						curMod = null;
					}
					bw.write( "<Book Type=\"book\">\n" );
					bw.write( "<Title Update=\"Yes\">" + normalize( packDesc ) + "</Title>\n" );
					curPack = pack;
				}
				if ( !mod.equals( curMod ))
				{
					if ( curMod != null )
						bw.write( "</Book>\n" );
					bw.write( "<Book Type=\"book\">\n" );
					bw.write( "<Title Update=\"Yes\">" + normalize( modDesc ) + "</Title>\n" );
					curMod = mod;
				}

				bw.write( "<Entry Type=\"page\"><Link role=\"manual\" href=\"" + link + "\" type=\"simple\" show=\"replace\">" + normalize( desc ) + "</Link></Entry>\n" );
			}
		}
		// Closing tags are written only when at least one session was found. With an empty list
		// the file ends after <Body>.
		if ( curPack != null )
			bw.write( "</Book></Book></Body></TOC>\n" );
		bw.flush();
		bw.close();
		writer.close();
		fos.close();

		// open the offline file as input again
		// and create the xml files
		fis = new FileInputStream( a_file );
		reader = new InputStreamReader( fis, "UTF8" );
		br = new BufferedReader( reader );
		fos = null;
		writer = null;
		bw = null;
		// Records session+field ids already written so a repeated field header in the dump does
		// not append a second FieldHelp to the session file.
		Hashtable fields = new Hashtable( 1000, 100 );
		boolean fieldHelp = false;
		boolean sessionHelp = false;
		line = br.readLine();
		while ( line != null )
		{

			if ( line.startsWith( "###" ) && line.indexOf( '~' ) != -1 )
			{
				try
				{
					int index1 = line.indexOf( '=' );
					int index2 = line.indexOf( '~' );
					String link = line.substring( 3, index1 );
					String desc = line.substring( index1 + 1, index2 );
					// Set on every header, even one skipped below, and used by the closing logic
					// to choose which tags end the open file.
					sessionHelp = link.startsWith( "SE" );
					if ( isBeingLinked( link ) )
					{
						String pack = link.substring( 2, 4 );
						File packDir = new File( currentDir + pack );
						packDir.mkdir();
						String mod = link.substring( 4, 7 );
						if ( mod.equals( "con" )) mod = "conn";
						File modDir = new File( currentDir + pack + File.separator + mod );
						modDir.mkdir();
						if ( link.startsWith( "SE" ))
							link = link.substring( 2, link.length() );
						// Any linked header except a field header starts its own file. Its root
						// element, Session or ManualTopic, and its body wrapper depend on whether
						// the link is a session.
						if ( !link.startsWith( "FI" ) )
						{
							fieldHelp = false;
							String fileName = currentDir + pack + File.separator + mod + File.separator + link + ".xml";
							LogUtil.println( "Creating " + fileName );
							fos = new FileOutputStream( fileName );
							writer = new OutputStreamWriter( fos, "UTF8" );
							bw = new BufferedWriter( writer );
							bw.write( "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" );
							if ( sessionHelp )
								bw.write( "<Session ID=\"/baanerp/" + pack + "/" + mod + "/" + link + "\" xml:lang=\"" + a_lc + "\">\n" );
							else
								bw.write( "<ManualTopic ID=\"/baanerp/" + pack + "/" + mod + "/" + link + "\" xml:lang=\"" + a_lc + "\">\n" );
							bw.write( "<Header><Title>" + normalize( desc ) + "</Title></Header>\n" );
							if ( sessionHelp )
								bw.write( "<HelpTopic><Paragraph><Formula>\n" );
							else
								bw.write( "<GeneralSection><Paragraph><Formula>\n" );
						}
						else
						{
							// A field link is FI, then a 13-character session at positions 2-14
							// and one skipped character at 15, with the field name from 16 onward.
							// A shorter link throws and is logged by the catch below.
							String field = link.substring( 16, link.length() );
							String session = link.substring( 2, 15 );
							String fieldId = session + field;
							if ( !fields.containsKey( fieldId ) )
							{
								fieldHelp = true;
								fields.put( fieldId, fieldId );
								String fileName = currentDir + pack + File.separator + mod + File.separator + session + ".xml";
								// create the session xml file if necessary
								boolean exists = sessions.addObject( "SE" + session ) == -1;
								// A field whose session had no header of its own gets an empty
								// session skeleton, left open at <Fields> like a normal session
								// file, so FieldHelp elements can be appended.
								if ( !exists )
								{
									fos = new FileOutputStream( fileName, false );
									writer = new OutputStreamWriter( fos, "UTF8" );
									bw = new BufferedWriter( writer );
									bw.write( "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" );
									bw.write( "<Session ID=\"/baanerp/" + pack + "/" + mod + "/" + session + "\" xml:lang=\"" + a_lc + "\">\n" );
									bw.write( "<Header><Title>" + normalize( desc ) + "</Title></Header>\n" );
									bw.write( "<HelpTopic><Paragraph><Formula>\n" );
	
									bw.write( "</Formula></Paragraph></HelpTopic>\n" );
									bw.write( "<Fields>\n" );
									bw.flush();
									bw.close();
									writer.close();
									fos.close();
									bw = null;
								}

								// Field help is appended to the session file, which stays open
								// until the final loop writes </Fields></Session>.
								fos = new FileOutputStream( fileName, true );
								writer = new OutputStreamWriter( fos, "UTF8" );
								bw = new BufferedWriter( writer );
								bw.write( "<FieldHelp ID=\"" + field + "\">\n" );
								bw.write( "<Header><Title>" + normalize( desc ) + "</Title></Header>\n" );
								bw.write( "<FuncDesc><Formula>\n" );
							}
							else
							{
								// A duplicate field leaves bw null, so its body lines are skipped
								// by the else-if below.
								fieldHelp = false;
							}
						}
					}
				} catch ( Exception e ) 
				{
					e.printStackTrace();
					LogUtil.println( "Cannot handle line: " + line );
					// The failed header's open writer, if any, is dropped and the body lines that
					// follow are skipped until the next header.
					bw = null;
				}
			}
			else if ( bw != null )
			{
				// Body text goes through handle to turn references into Link elements. A line
				// ending in a link gets an explicit XML line break instead of a newline.
				line = handle( line, false );
				if ( line.endsWith( "</Link>" ))
				{
					line += "<BR/>";
				}
				else
				{
					line += "\n";
				}
				bw.write( line );
			}
			line = br.readLine();
			// The look-ahead read lets the current element close as soon as the next header or end
			// of file is seen, before the next header opens a new writer.
			if ( bw != null && ( line == null || line.startsWith( "###" ) && line.indexOf( '~' ) != -1 ))
			{
				if ( fieldHelp )
				{
					bw.write( "</Formula></FuncDesc>\n" );
					bw.write( "</FieldHelp>\n" );
				}
				else
				{
					if ( sessionHelp )
					{
						// Session files are closed only up to <Fields>; their field help and the
						// final closing tags are appended later.
						bw.write( "</Formula></Paragraph></HelpTopic>\n" );
						bw.write( "<Fields>\n" );
					}
					else
						bw.write( "</Formula></Paragraph></GeneralSection></ManualTopic>\n" );
				}
				bw.flush();
				bw.close();
				writer.close();
				fos.close();
				bw = null;
			}
		}
		// Runs after all field help is written, appending the session closers exactly once per
		// listed session.
		for ( int i = 0; i < sessions.size(); i++ )
		{
			String link = ( String ) sessions.elementAt( i );
			String session = link.substring( 2, link.length() );
			String pack = link.substring( 2, 4 );
			String mod = link.substring( 4, 7 );
			if ( mod.equals( "con" )) mod = "conn";
			fos = new FileOutputStream( currentDir + pack + File.separator + mod + File.separator + session + ".xml", true );
			writer = new OutputStreamWriter( fos, "UTF8" );
			bw = new BufferedWriter( writer );
			bw.write( "</Fields></Session>\n" );
			bw.flush();
			bw.close();
			writer.close();
			fos.close();
			bw = null;
		}

		// update the full text search index
		LogUtil.println( "Updating the full text search index." );
		// Runs only after every XML file is closed, so the index sees complete content.
		FileUtil.updateIndex( "baanerp", a_version, a_lc );
	}

	/**
	 * StringUtil.normalize is applied first. Box-drawing characters from U+2500 to U+256C are then
	 * flattened: the horizontal line becomes '-', the vertical line '|', and the rest a bullet. A
	 * null result gives an empty string.
	 */
	private String normalize( String a_line )
	{
		String normalized = StringUtil.normalize( a_line );
		StringBuffer out = new StringBuffer();
		int len = ( normalized != null ) ? normalized.length() : 0;
		for ( int i = 0; i < len; i++ )
		{
			char ch = normalized.charAt( i );
			if ( ch == 0x2500 ) out.append( "-" );
			else if ( ch == 0x2502 ) out.append( "|" );
			else if ( ch >= 0x2500 && ch <= 0x256C ) out.append( "\u2022" );
			else out.append( ch );
		}
		return out.toString();
	}

	/**
	 * Every session and field header counts as linked; other headers only if some body text
	 * referenced them in the first pass.
	 */
	private boolean isBeingLinked( String a_link )
	{
		return m_links.containsKey( a_link ) || ( a_link.startsWith( "SE" ) || ( a_link.startsWith( "FI" ) ));
	}

	/**
	 * Renders one body line: plain text is normalized, a resolvable %reference becomes a Link
	 * element, known markup codes are dropped while keeping their inner text, and any other
	 * reference is kept as %<link>. With a_gatherLinks set, each reference's final lookup form is
	 * also stored in m_links.
	 */
	private String handle( String a_line, boolean a_gatherLinks )
	{
		StringBuffer line = new StringBuffer();
		// Text from the first '|' onward is never shown or scanned for references.
		int index = a_line.indexOf( '|' ); // cut off everything from | on
		if ( index != -1 ) a_line = a_line.substring( 0, index );
		index = a_line.indexOf( '#' );
		// A '#' followed two characters later by '@', as in #IF@x, marks a reference written with
		// '#'. Every '#' on the line then becomes '%', and the '@' retry below strips the '@'.
		if ( index != -1 && a_line.length() > index + 3 && a_line.charAt( index + 3 ) == '@' )
		{
			a_line = a_line.replace( '#', '%' );
		}
		index = a_line.indexOf( '%' ); // references start with %
		while ( index != -1 )
		{
			if ( index != 0 )
				line.append( normalize( a_line.substring( 0, index ) ) );
			a_line = a_line.substring( index, a_line.length() );
			int i = 1;
			boolean cont = true;
			boolean showInternals = true;
			boolean waitForEnd = false;
			StringBuffer internals = new StringBuffer();
			// Scans the reference name, whose characters are letters, digits and . @ _ -. A
			// parenthesised part is gathered into internals, and the scan ends after its ')' or at
			// the first other character.
			while ( i < a_line.length() )
			{
				char c = a_line.charAt( i );
				if ( waitForEnd && c != ')' )
				{
					internals.append( c );
					i++;
				}
				else
				{
					if ( c == '(' )
					{
						waitForEnd = true;
						i++;
					}
					else if ( c == ')' )
					{
						if ( waitForEnd ) 
						{
							i++;
							waitForEnd = false;
						}
						break;
					}
					else if ( Character.isLetterOrDigit( c ) ||
							  c == '.' || c == '@' || c == '_' || c == '-' )
						i++;
					else break;
				}
			}
			index = i;
			if ( index > a_line.length() )
			{
				line.append( normalize( a_line.substring( 0, index ) ) );
			}
			else
			{
				// The link includes any parenthesised text, so %GO(target,text) yields
				// GO(target,text). Long prefixes are shortened: SESSIONx becomes SEx, SUBFUNCTIONx
				// becomes SFx and IFUNCTIONx becomes IFx.
				String link = a_line.substring( 1, index );
				if ( link.startsWith( "SESSION" ))
					link = "SE" + link.substring( 7, link.length() );
				else if ( link.startsWith( "SUBFUNCTION" ))
					link = "SF" + link.substring( 11, link.length() );
				else if ( link.startsWith( "IFUNCTION" ))
					link = "IF" + link.substring( 9, link.length() );
				String name = m_ids.getProperty( link );
				// The retries build on one another, each changing the link only if it is still
				// unresolved. A trailing '.' picked up from sentence punctuation goes first, then
				// an '@' or '"' at position 2, then '-' is replaced by '_'.
				if ( name == null && link.endsWith( "." ))
				{
					link = link.substring( 0, link.length() - 1 );
					name = m_ids.getProperty( link );
				}
				if ( name == null && link.length() > 2 && link.charAt( 2 ) == '@' )
				{
					link = link.substring( 0, 2 ) + link.substring( 3, link.length() );
					name = m_ids.getProperty( link );
				}
				if ( name == null && link.length() > 2 && link.charAt( 2 ) == '"' )
				{
					link = link.substring( 0, 2 ) + link.substring( 3, link.length() );
					name = m_ids.getProperty( link );
				}
				if ( name == null && link.indexOf( '-' ) != -1 )
				{
					link = link.replace( '-', '_' );
					name = m_ids.getProperty( link );
				}
				// The stored key is the link after retries, which matches the header ids that
				// isBeingLinked checks in the second pass.
				if ( a_gatherLinks )
				{
					m_links.setProperty( link, link );
				}
				if ( name != null )
				{
					String pack = link.substring( 2, 4 );
					String mod = link.substring( 4, 7 );
					if ( mod.equals( "con" )) mod = "conn";
					if ( link.startsWith( "SE" ))
						link = link.substring( 2, link.length() );
					// Field references point into their session page as
					// /baanerp/<pack>/<mod>/<session>^<field>, using the same positional layout as
					// the field headers.
					if ( link.startsWith( "FI" ))
					{
						String field = link.substring( 16, link.length() );
						String session = link.substring( 2, 15 );
						line.append( "<Link role=\"manual\" href=\"/baanerp/" + pack + "/" + mod + "/" + session + "^" + field + "\">" + normalize( name ) + "</Link>" );
					}
					else
						line.append( "<Link role=\"manual\" href=\"/baanerp/" + pack + "/" + mod + "/" + link + "\">" + normalize( name ) + "</Link>" );
				}
				else if ( link.startsWith( "GO" ))
				{
					// GO and MK show only the text after the first comma: for %GO(target,text) the
					// internals target,text become text. Without a comma nothing is shown.
					showInternals = internals.toString().indexOf( ',' ) != -1;
					internals.delete( 0, internals.toString().indexOf( ',' ) + 1 );
					cont = false;
				}
				else if ( link.startsWith( "MK" ))
				{
					showInternals = internals.toString().indexOf( ',' ) != -1;
					internals.delete( 0, internals.toString().indexOf( ',' ) + 1 );
					cont = false;
				}
				else if ( link.startsWith( "PFO" ))
				{
					// PFO and GD drop their parenthesised text entirely; the other recognized
					// codes keep it.
					showInternals = false;
					cont = false;
				}
				else if ( link.startsWith( "PIN" ))
				{
					cont = false;
				}
				else if ( link.startsWith( "PUN" ))
				{
					cont = false;
				}
				else if ( link.startsWith( "PIT" ))
				{
					cont = false;
				}
				else if ( link.startsWith( "PSC" ))
				{
					cont = false;
				}
				else if ( link.startsWith( "PCE" ))
				{
					cont = false;
				}
				else if ( link.startsWith( "PBO" ))
				{
					cont = false;
				}
				else if ( link.startsWith( "MARK" ))
				{
					cont = false;
				}
				else if ( link.startsWith( "GB" ))
				{
					cont = false;
				}
				else if ( link.startsWith( "BL" ))
				{
					cont = false;
				}
				else if ( link.startsWith( "PPR" ))
				{
					cont = false;
				}
				else if ( link.startsWith( "GD" ))
				{
					showInternals = false;
					cont = false;
				}
				else if ( link.startsWith( "SD" ))
				{
					cont = false;
				}
				else if ( link.startsWith( "PDI" ))
				{
					cont = false;
				}
				else
				{
					// An unresolved reference that is not a known code is echoed as written, minus
					// any parenthesised part.
					line.append( "%" + link );
				}
			}
			// A reference with cont still set and text after it continues the scan without
			// rendering its internals. Otherwise, when it is a markup code or ends the line, its
			// internals are rendered recursively with the same gather flag.
			if ( cont && index < a_line.length() )
			{
				a_line = a_line.substring( index, a_line.length() );
			}
			else
			{
				if ( showInternals )
				{
					String intern = handle( internals.toString(), a_gatherLinks );
					line.append( intern );
				}				
				a_line = a_line.substring( index, a_line.length() );
			}
			index = a_line.indexOf( '%' );
		}
		line.append( normalize( a_line ) );
		return line.toString();
	}

	/**
	 * Reads the connection settings for the named environment from WebtopProperties. Connecting
	 * and collecting user info each run on a worker thread through call.
	 */
	private Connection createBaanConnection( String baanEnv, String username, String password ) throws Exception
	{
		LogUtil.println( "Creating Baan connection with " + baanEnv + "." );
		// get params from properties file
		WebtopProperties properties = WebtopProperties.getInstance();
		String bse = properties.getBaanEnvironmentParam( baanEnv, "BSE" );
		String bshell = properties.getBaanEnvironmentParam( baanEnv, "BSHELL" );
		String cmd = properties.getBaanEnvironmentParam( baanEnv, "COMMAND" );
		String host = properties.getBaanEnvironmentParam( baanEnv, "HOST" );
		String port = properties.getBaanEnvironmentParam( baanEnv, "PORT" );
		String protocol = properties.getBaanEnvironmentParam( baanEnv, "PROTOCOL" );
		String baanVersion = properties.getBaanEnvironmentParam( baanEnv, "BAANVERSION" );


		try {
			// get a connection to Baan
			ConnectionMethod method = ConnectionMethod.info.value( protocol );
			Connection connection = ConnectionManager.createConnection( method );
			connection.setBSE( bse );
			connection.setBshellName( bshell );
			connection.setCommand( cmd );
			connection.setBackend( host );
			connection.setPort( Integer.parseInt( port ) );
			// set user
			connection.setUser( username );
			connection.setPassword( password );
			// Only the exact value BaanIV sets Baan IV mode. A missing BAANVERSION, like a missing
			// or non-numeric PORT, throws before any connect.
			connection.setBaanIV( baanVersion.equals("BaanIV") );
			// make connection
			call( connection, null, null );

			// get user data from Baan
			LogUtil.println( "Getting user data from the Baan system." );
			// A null first argument sends CallThread to its fallback branch, which runs
			// ConnectionManager.collectUserInfo on this connection.
			call( null, connection, null );
			return connection;
		} 
		catch ( BaanConnectionException ex )
		{
			String msg = "Error. Connection to the environment could not be established.\n";
			int reason = ex.getReason();
			switch ( reason )
			{
				// Reason 2 is reported as bad credentials. Every other reason points to
				// diagnostics, and the original exception is logged but replaced by a
				// RuntimeException carrying only the message.
				case 2:
					msg += "Wrong username or password.";
					break;
				default:
						msg += "Use diagnostics to test Baan environment settings.";
			}
			LogUtil.printStackTrace( ex );
			throw new RuntimeException( msg );
		}
		catch ( Exception e ){
			throw e;
		}
	}

	/**
	 * Asks the backend to dump help for the package range and returns the backend-side path of the
	 * dump file, read from the cpac output parameter.
	 */
	private String createHelpContent( Connection a_connection, String a_packFrom, String a_packTo ) throws Exception
	{
		LogUtil.println( "Getting help content file from Infor backend for packages from " + a_packFrom + " to " + a_packTo + "." );
		// parameters for DLL call
		Parameter clan = new Parameter( "clan","in" );
		Parameter cpacf = new Parameter( "cpacf","in" );
		Parameter cpact = new Parameter( "cpact","in" );
		// Output parameters carry no value, only a string type and length, so the backend can fill
		// them in.
		Parameter filename = new Parameter( "cpac","out" );
		Parameter errormsg = new Parameter( "cmod","out" );

		// set all parameters..
		clan.setValue(  "" );
		cpacf.setValue( a_packFrom );
		cpact.setValue( a_packTo );
		// don't set value at all..
		filename.setType("string");
		filename.setStringLength(256);
		errormsg.setType("string");
		errormsg.setStringLength(256);

		// create a BaanDLLCall
		BaanDLLCall dllCall = a_connection.createDLLCall( "ottdllhelp", "dump.help.from.webtop", "i8", new Parameter[] { clan, cpacf, cpact, filename, errormsg } );
	
		// execute BaanDLLCall and process result
		try{
			// The boolean return type lets CallThread treat a false result as failure. The cmod
			// output is logged when the call fails.
			dllCall.setReturnType("boolean");		
			call( dllCall, null, null );
			String fileName = filename.getStringValue();
			return fileName;
		} catch ( Exception e){
			if ( errormsg.getStringValue() != null ) LogUtil.println( errormsg.getStringValue() );
			LogUtil.printStackTrace( e );
			throw e;
		}
	}
	
	/**
	 * Returns the JVM temp directory with a trailing separator, so callers can append a file name
	 * directly.
	 */
	private String getTempDir() throws IOException
	{
		String tempDir = System.getProperty( "java.io.tmpdir" );
		File check = new File( tempDir );
		if ( check.exists() && check.isDirectory() )
		{
			if ( !tempDir.endsWith( File.separator ) )
				tempDir += File.separator;
			return tempDir;
		}
		throw new IOException( "System property 'java.io.tmpdir' is not an existing directory." );
	}

	/**
	 * Copies the backend file to the local temp directory under its base name and returns the
	 * local path. Any failure is logged and rethrown as a RuntimeException naming the file.
	 */
	private String download( Connection a_connection, String a_fileName )
	{
		try
		{
			InputStream is = a_connection.openForRead( a_fileName, false );
			// Both '/' and '\\' are handled as separators because backend paths may use either
			// style.
			int index = a_fileName.lastIndexOf( "/" );
			if ( index == -1 )
				index = a_fileName.lastIndexOf( "\\" );
			if ( index == -1 )
				index = 0;
			String filename = a_fileName.substring( index + 1, a_fileName.length() );
			String tempDir = getTempDir();
			String zipFile = tempDir + filename;			

		
			FileOutputStream os = new FileOutputStream( zipFile );
			int result = -1;
			byte[] b = new byte[ 4096 ];
			// Copies in 4 KB blocks until read returns -1.
			do
			{
				result = is.read( b );
				if ( result != -1 )
				{
					os.write( b, 0, result );
				}
			} while ( result != -1 );
			os.flush();
			os.close();
			return zipFile;
		}
		catch ( Exception e ) 
		{
			LogUtil.printStackTrace( e );
			throw new RuntimeException( "Error while downloading \"" + a_fileName + "\" from the Infor backend: " + e.getMessage() );
		}
	}
	
	/**
	 * Downloads first and removes the backend copy afterwards, so the file is still there if the
	 * download fails and the exception is rethrown.
	 */
	private String downloadHelpContent( Connection a_connection, String a_fileName) throws Exception
	{ 
		LogUtil.println( "Download help content file " + a_fileName + " from Infor backend." );
		String zipFile = null;
		try
		{
			// Runs download on the worker thread, so progress stars appear during a long transfer.
			zipFile = call( this, a_connection, a_fileName );
		}
		catch ( Exception e )
		{
			throw e;
		}
		try
		{
			// remove file from backend
			LogUtil.println( "Removing file " + a_fileName + " from Infor backend." );
			BaanDLLCall call = a_connection.createDLLCall( "ottdllxfe_gen", "remove.file.from.server", "i8", null );
			Parameter[] pms = new Parameter[1];

			// filename
			Parameter dumpfile = new Parameter( "filename", "in" );
			dumpfile.setValue( a_fileName );
			pms[0] = dumpfile;

			call.setParameters( pms );
			try
			{
				// A failed removal is only logged; the already downloaded local file is still
				// returned.
				call( call, null, null );
			}
			catch ( Exception ex ) 
			{
				LogUtil.println( "Cannot remove file " + a_fileName + " from Infor backend." );
				LogUtil.printStackTrace( ex );
			}
			if ( zipFile == null )
				throw new RuntimeException();
			return zipFile;
		}
		catch ( Exception e ) 
		{
			LogUtil.printStackTrace( e );
			throw new RuntimeException( "Error while downloading \"" + a_fileName + "\" from the Infor backend: " + e.getMessage() );
		}
	}

	/**
	 * Unpacks the archive into the temp directory and deletes it, generates XML from the unpacked
	 * dump, then deletes the dump.
	 */
	private void unzipHelpContent( String a_gzFileName, String a_pc, String a_lc ) throws Exception
	{
		LogUtil.println( "Unzipping help content file " + a_gzFileName + "." );
		// unzip the file
		String tempDir = getTempDir();
		File destination = null;
		if ( tempDir != null && !tempDir.equals( "" ))
			destination = new File( tempDir );
		Unpack.deflate( destination, new File( a_gzFileName ), null, System.out );

		// remove the zip file
		File file = new File( a_gzFileName );
		file.delete();

		// generate the xml files
		LogUtil.println( "Generating help content." );
		// The unpacked dump's name is taken as the archive path minus its last three characters.
		String fileName = a_gzFileName.substring( 0, a_gzFileName.length() - 3 );
		// Online runs always generate under version folder B40c, with the language code from the
		// connection.
		generateHelpContentOffline( fileName, "B40c", a_lc );

		// remove the offline file
		file = new File( fileName );
		file.delete();
	}

	/**
	 * Runs connect, dump, download and generation in order. The connection is closed even when a
	 * step fails, and any failure is logged rather than thrown to the caller.
	 */
	public void generateHelpContentOnline( String a_baanEnv, String a_username, String a_password, String a_packageFrom, String a_packageTo )
	{
		try
		{
			Connection conn = createBaanConnection( a_baanEnv, a_username, a_password );
			try
			{
				// create help content file on Baan
				String fileName = createHelpContent( conn, a_packageFrom, a_packageTo );

				// download file
				String zipFile = downloadHelpContent( conn, fileName );

				// get package combination and language number info from baan environment
				String packageCombination = conn.getConnectionData().getString( "package.combination" );
				String languageNumber = conn.getConnectionData().getString( "erp.language.number" );
				LogUtil.println( "Getting online help for package combination " + packageCombination + "." );
				LogUtil.println( "And for language number " + languageNumber + "." );
				String lc = LanguageToLCConverter.getLCForLanguageNumber( languageNumber );

				// unzip file and generate help content
				unzipHelpContent( zipFile, packageCombination, lc );
			}
			finally
			{
				conn.close();
			}
		}
		catch ( Exception e ) 
		{
			LogUtil.printStackTrace( e );
			e.printStackTrace();
		}
	}

	/**
	 * Runs one backend step on a CallThread and polls once a second, printing a star each second
	 * and a line break every 60. The worker's exception is rethrown on the caller, and its String
	 * result is returned, null for steps that produce none.
	 */
	private String call( Object a_object, Object a_arg1, Object a_arg2 ) throws Exception
	{
		CallThread call = new CallThread( a_object, a_arg1, a_arg2 );
		call.start();
		int i = 0;
		// Reading m_exception and m_return after isAlive turns false is valid because a thread's
		// termination happens-before another thread sees that.
		while ( call.isAlive() )
		{
			try{ Thread.sleep( 1000 ); } catch ( InterruptedException e ) {}
			i++;
			LogUtil.print( "*" );
			if ( i % 60 == 0 )
				LogUtil.println( "" );
		}
		LogUtil.println( " ready." );
		// Exceptions are rethrown here because one thrown inside the worker would otherwise only
		// end that thread.
		if ( call.m_exception != null )
			throw call.m_exception;
		return call.m_return;
	}

	/**
	 * Picks the step from the runtime type of the first argument. Outcomes are left in the public
	 * fields for call to read after the thread ends.
	 */
	public class CallThread extends Thread
	{
		private Object m_object;
		private Object m_argument1;
		private Object m_argument2;
		public String m_return;
		public Exception m_exception;

		public CallThread( Object a_object, Object a_argument1, Object a_argument2 )
		{
			m_object = a_object;
			m_argument1 = a_argument1;
			m_argument2 = a_argument2;
		}

		public void run()
		{
			try{
				if ( m_object instanceof BaanDLLCall )
				{
					BaanDLLCall call = ( BaanDLLCall ) m_object;
					call.execute();
					try
					{
						// A false boolean return is turned into an exception naming the DLL
						// function. An Error thrown while reading the boolean is ignored, so the
						// call then counts as success.
						if ( !call.getReturnBooleanValue() )
						{
							m_exception = new RuntimeException( "Something went wrong in BaanDLLCall " + call.getFunction() + "." );
						}
					}
					catch ( Error e ) {}
				}
				else if ( m_object instanceof Connection )
				{
					Connection conn = ( Connection ) m_object;
					conn.connect();
				}
				else if ( m_object instanceof HelpContentCreator )
				{
					HelpContentCreator c = ( HelpContentCreator ) m_object;
					m_return = c.download( ( Connection ) m_argument1, ( String ) m_argument2 );
				}
				else
				{
					// Any first argument that is not a DLL call, connection or creator, including
					// null, falls through to collecting user info for the connection in the second
					// argument.
					ConnectionManager.collectUserInfo( ( Connection ) m_argument1 );
				}
			}
			catch ( Exception e )
			{
				m_exception = e;
			}
		}
	}

	/**
	 * Manual test entry point: it sends log output to a local file, sets the base path and runs an
	 * online generation for a single package range.
	 */
	public static void main( String[] args )
	{
		try
		{
			// create log file
			FileOutputStream fos = new FileOutputStream( "c:\\log.txt" );
			PrintStream ps = new PrintStream( fos );
			LogUtil.startLogging( ps );

			FileUtil.setEBoksBasePath( "c://test" );

			HelpContentCreator creator = new HelpContentCreator();
			creator.generateHelpContentOnline( "kappa-baan4", "testuser", "<password>", "tt", "tt" );

			LogUtil.endLogging();
			ps.flush();
			ps.close();
			fos.close();
		}
		catch ( Exception e )
		{ 
			e.printStackTrace();
		}
	}

}
