package com.calravio.eboks.server;

import com.calravio.eboks.util.GeneralUtil;
import com.calravio.webtop.server.util.LanguageToLCConverter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.xml.transform.Transformer;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.search.Query;
import org.apache.xerces.parsers.DOMParser;
import org.pdfbox.cos.COSDocument;
import org.pdfbox.pdfparser.PDFParser;
import org.pdfbox.pdmodel.PDDocument;
import org.pdfbox.pdmodel.PDDocumentInformation;
import org.pdfbox.util.PDFTextStripper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class IndexAndSearchDataSourceCreator extends DataSourceCreator
{
	/** Name of the file with index information.*/
    public static final String XML_FILE_NAME = "indexInfo.dat";
    
    /** The stylesheet storage.*/
    private StyleSheetStorage m_stylesheets = null;
    
    /** The xslt transformer. */
    private Transformer m_indexTransformer = null;
    
	/** The full text search index writer.*/
	private IndexWriter m_fullTextSearchWriter;
	
	/** The sorted keyword search index writer.*/
	private IndexWriter m_sortedKeywordSearchWriter;
	
	/** The full text search index reader.*/
	private IndexReader m_fullTextSearchReader;
	
	/** The sorted keyword search index reader.*/
	private IndexReader m_sortedKeywordSearchReader;
	
	/** The full path to the full text search index files.*/
	private String m_fullTextSearchPath;
	
	/** The full path to the sorted keyword search index files.*/
	private String m_keywordSearchPath;
	
    /** All documents that are referenced in the index.*/
    private Properties m_documentFiles = null;

    
	/***
	 * Default constructor
	 */
	public IndexAndSearchDataSourceCreator()
	{
		init();
	}
	
    /***
     * Gets the filename from directory name
     * 
     * @param a_dir Directory name
     * @return File name
     */
    @Override
    public String getFileName(String a_dir)
    {
    	return a_dir + XML_FILE_NAME;
    }
    
    /***
     * Creates a new IndexAndSearchDataSource
     * 
     * @param a_dir Directory name
     * @param a_version Version
     * @param a_lc Language code
     * @return An IndexAndSearchDataSource reference
     */
    @Override
    public Object create(String a_dir, String a_version, String a_lc)
    {
    	return new IndexAndSearchDataSource(a_dir, false);
    }
    
    /***
     * Generates the IndexAndSearchFiles.
     * 
     * @param a_dir Directory name
     * @param a_version Version
     * @param a_lc Language code
     */
    @Override
    public synchronized void generate(String a_dir, String a_version, String a_lc)
    {
        try
        {
        	emptyFileInfos(getFileName(a_dir));
        	
        	m_fullTextSearchPath = a_dir + "fulltextSearch" + File.separator;    		
        	m_keywordSearchPath = a_dir + "keywordSearch" + File.separator;
        	        	
        	// Opening with create=true and a null analyzer and closing at once leaves an empty
        	// index, so the later non-create open in loadIndexWriters finds an existing index.
        	m_fullTextSearchWriter = new IndexWriter(m_fullTextSearchPath, null, true);
        	m_fullTextSearchWriter.close();
        	m_fullTextSearchWriter = null;
        	
        	m_sortedKeywordSearchWriter = new IndexWriter(m_keywordSearchPath, null, true);
        	m_sortedKeywordSearchWriter.close();
        	m_sortedKeywordSearchWriter = null;
        	
        	load(a_dir, a_version, a_lc);
        	generateFiles(a_dir, a_version, a_lc, false);
        	save(a_dir, a_version, a_lc);
        }
        catch (IOException e)
        {
        	throw new EBoksException("eboks.error.fatal", "Can not create files for the index and the search.", e);
        }
    }

    /***
     * Loads the IndexAndSearchFiles.
     * 
     * @param a_dir Directory name
     * @param a_version Version
     * @param a_lc Language code
     */
    private void load(String a_dir, String a_version, String a_lc) throws IOException
    {
        loadIndexWriters(a_lc);
        
        m_documentFiles = new Properties();        
        try
        {
	        // A missing docFiles.dat is not an error: the exception is swallowed and the document
	        // list starts empty.
	        FileInputStream fis = 
	        	new FileInputStream(a_dir + "toc" + File.separatorChar + "docFiles.dat");
	        if (fis != null)
	        {
		        m_documentFiles.load(fis);
		        fis.close();
	        }
        } catch (IOException e)
        {

        }
    }
    
    /***
     * Saves the IndexAndSearchFiles.
     * 
     * @param a_dir Directory name
     * @param a_version Version
     * @param a_lc Language code
     */
    private void save(String a_dir, String a_version, String a_lc) throws IOException
    {
    	saveFileInfos(getFileName(a_dir));
        
        // Writers are optimized and closed before the readers, so the on-disk index is complete
        // when the reader handles are released.
        saveIndexWriters();

        if (m_fullTextSearchReader != null)
        {
	        m_fullTextSearchReader.close();
	        m_fullTextSearchReader = null;
        }
        
        if (m_sortedKeywordSearchReader != null)
        {
	        m_sortedKeywordSearchReader.close();
	        m_sortedKeywordSearchReader = null;
        }
        
        // The document list is written back on every save, so PDF titles collected during this run
        // replace the file contents.
        if (m_documentFiles != null)
        {
	        FileOutputStream fos = 
	        	new FileOutputStream(a_dir + "toc" + File.separatorChar + "docFiles.dat");
	        m_documentFiles.store(fos, "All doc and rtf files");
		    fos.flush();
		    fos.close();
			m_documentFiles = null;         	
        }
    }
    
	/***
	 * Loads the index writers
	 *
	 * @param a_lc Language code
	 * @throws  IOException
	 */
    private void loadIndexWriters(String a_lc) throws IOException
    {        
		// Removes lock files left by an earlier run that ended without closing its writers;
		// otherwise opening the writers below would fail on the lock.
		File deleteLock = new File(m_fullTextSearchPath + "write.lock");
		deleteLock.delete();
		
		deleteLock = new File(m_keywordSearchPath + "write.lock");
		deleteLock.delete();

		// create=false appends to the existing index; the full-text writer uses the tokenizing
		// analyzer, the keyword writer the one selected by the true flag.
		m_fullTextSearchWriter = 
			new IndexWriter(m_fullTextSearchPath, LanguageToLCConverter.getAnalyzer(a_lc, false), false);
		m_sortedKeywordSearchWriter = 
			new IndexWriter(m_keywordSearchPath, LanguageToLCConverter.getAnalyzer(a_lc, true), false);
    }
    
	/***
	 * Saves the IndexWriters.
	 * @throws IOException 
	 */
	private void saveIndexWriters() throws IOException
	{
        m_fullTextSearchWriter.optimize();
        m_fullTextSearchWriter.close();
        m_fullTextSearchWriter = null;
        
        m_sortedKeywordSearchWriter.optimize();
        
        m_sortedKeywordSearchWriter.close();
        m_sortedKeywordSearchWriter = null;        
	}
	
	/***
	 * Closes and reopens the IndexReaders.
	 * @throws IOException 
	 */
	private void saveAndLoadIndexReaders() throws IOException
	{
        m_fullTextSearchReader.close();
        m_sortedKeywordSearchReader.close();

		m_fullTextSearchReader = IndexReader.open(m_fullTextSearchPath);
		m_sortedKeywordSearchReader = IndexReader.open(m_keywordSearchPath);		
	}
	
    /***
     * Checks the IndexAndSearchFiles.
     * 
     * @param a_dir Directory name
     * @param a_version Version
     * @param a_lc Language code
     */
    @Override
    public synchronized void checkGenerated(String a_dir, String a_version, String a_lc)
    {
    	try
    	{
    		// A missing or unreadable info file means no previous run is recorded, so the index is
    		// rebuilt from scratch instead of checked incrementally.
    		loadFileInfos(getFileName(a_dir));
    	} catch(IOException e)
    	{
    		generate(a_dir, a_version, a_lc);
    		return;
    	}
    	
        try
        {		
        	m_fullTextSearchPath = a_dir + "fulltextSearch" + File.separator;    		
        	m_keywordSearchPath = a_dir + "keywordSearch" + File.separator;
        	
        	// Readers must be open before load and generateFiles, because processFile deletes
        	// stale entries of modified files through them.
        	m_fullTextSearchReader = IndexReader.open(m_fullTextSearchPath);
    		m_sortedKeywordSearchReader = IndexReader.open(m_keywordSearchPath);
        	
        	load(a_dir, a_version, a_lc);
        	generateFiles(a_dir, a_version, a_lc, true);
        	checkDeleted(a_lc);
        	// Reopens the readers after checkDeleted so that save closes readers that reflect all
        	// deletions made during this check.
        	saveAndLoadIndexReaders();
        	save(a_dir, a_version, a_lc);
		}
		catch (IOException e)
		{
			throw new EBoksException("eboks.error.fatal", "Can not create files for the index and the search.", e);
		}
    }
    
    /***
     * Deletes the IndexAndSearchFiles.
     * 
     * @param a_dir Directory name
     * @param a_version Version
     * @param a_lc Language code
     */
    @Override
    public synchronized void deleteGenerated(String a_dir, String a_version, String a_lc)
    {
    	try
        {
    		File infoFile = new File(getFileName(a_dir));
    		if (infoFile.exists())
    		{
    			infoFile.delete();
    		}

    		m_fullTextSearchPath = a_dir + "fulltextSearch" + File.separator;    		
        	m_keywordSearchPath = a_dir + "keywordSearch" + File.separator;
        	
        	m_fullTextSearchWriter = new IndexWriter(m_fullTextSearchPath, null, true);
        	m_fullTextSearchWriter.close();
        	m_fullTextSearchWriter = null;
        	
        	m_sortedKeywordSearchWriter = new IndexWriter(m_keywordSearchPath, null, true);
        	m_sortedKeywordSearchWriter.close();
        	m_sortedKeywordSearchWriter = null;
        }
        catch (IOException e)
        {
        	throw new EBoksException("eboks.error.fatal", "Can not delete files for the index and the search.", e);
        }
    }
    /***
     * Initialises the Storage of StyleSheets.
     */
	private void init()
	{
        m_stylesheets = StyleSheetStorage.getInstance();		
        m_indexTransformer = m_stylesheets.getTransformer("index.xsl");
	}
    
    /***
     * Generates the index entries for the xml- and pdf-files.
     */
    private synchronized void generateFiles(
    	String a_dir, String a_version, String a_lc, boolean a_onlyGenerateIfNeeded)
    {
    	try
    	{		
    		String backend = FileUtil.getBackend(a_dir);
    		File directory = new File(a_dir);
			processDirectory(
				backend, a_version, a_lc, directory, backend + "/" + a_version + "/" + a_lc + "/", 
				a_onlyGenerateIfNeeded);		
    	} catch(Throwable e)
    	{
    		LogUtil.println("Could not process directory: " + a_dir + ": " + e.toString());
    	}
    }
    
    /***
     * Processes all xml- and pdf-files of one directory.
     * @param a_backend Backend name
     * @param a_version Version
     * @param a_lc Language code
     * @param a_directory Directory
     * @param a_relativeDirectory Relative path to this directory
     * @param a_onlyGenerateIfNeeded Flag to process only modified or added files
     */
    private void processDirectory(
		String a_backend, String a_version, String a_lc, 
		File a_directory, String a_relativeDirectory, boolean a_onlyGenerateIfNeeded)
    {        
        String basePath = a_directory.getAbsolutePath();
        basePath = FileUtil.checkPath(basePath);

        if (a_onlyGenerateIfNeeded)
        {
        	LogUtil.println("checking " + basePath);
        } else
        {
        	LogUtil.println("processing " + basePath);
        }
        
        
        // read the names of all the files in the directory
        String[] directoryContents = a_directory.list();
        
        // loop through all the files
        for( int i = 0; i < directoryContents.length; i++ )
        {
        	// Skips the toc and both index directories at every level so generated data is never
        	// indexed.
        	if (!directoryContents[i].equalsIgnoreCase("toc") &&
        		!directoryContents[i].equalsIgnoreCase("fulltextSearch") &&
        		!directoryContents[i].equalsIgnoreCase("keywordSearch"))
        	{
	           	String fileName = directoryContents[i];
	           	
	           	// only process files that are not ohmenu.xml, indexInfo.dat or index.xml
	           	if (!fileName.equals(XML_FILE_NAME) &&
	           		!fileName.equals("ohmenu.xml") &&
	           		!fileName.equals("index.xml"))
	           	{
	               	String toProcess = basePath + fileName;
	               	fileName = a_relativeDirectory + fileName;
	               	
	               	// normalise the path separators
	               	toProcess = toProcess.replace('/', File.separatorChar);
	               	
	               	// get a java File object
	               	File toProcessFile = new File(toProcess);
	               	
	               	// see if it's a directory or if it's a file
	               	if( toProcessFile.isDirectory() )
	               	{     
	               		// recursively process the contents of the directory
						processDirectory(
							a_backend, a_version, a_lc, toProcessFile, 
							fileName + "/", a_onlyGenerateIfNeeded);     
	               	} else if( toProcessFile.isFile() )          
	               	{
	       				if( fileName.toLowerCase().endsWith(".xml") ||
	       					fileName.toLowerCase().endsWith(".pdf") )
	       				{
	       					processFile(
	       						a_backend, a_version, a_lc, toProcessFile, 
	       						fileName, a_onlyGenerateIfNeeded);       					
	       				}
	               	}
	           	}
        	}
       }
    }
    
    /***
     * Adds one xml- or pdf-file to the indexes.
     * @param a_backend Backend name
     * @param a_version Version
     * @param a_lc Language code
     * @param a_file xml- or pdf-file
     * @param a_relativePath Relative path to this file
     * @param a_onlyGenerateIfNeeded Flag to process only modified or added files
     */
    private void processFile(String a_backend, String a_version, String a_lc, 
    	File a_file, String a_relativePath, boolean a_onlyGenerateIfNeeded)
    {		
    	try
    	{
    		boolean processFile = false;
    		if (!a_onlyGenerateIfNeeded)
    		{
    			// everything will be generated
    			processFile = true;
    			// In a full rebuild the call is made only for its side effect of recording the
    			// file; its result is ignored because every file is processed anyway.
    			isFileAdded(a_file, a_relativePath);
    		} else
    		{
    			// generate index only for files that have changed
	    		processFile = isFileModified(a_file, a_relativePath);
	    		if (processFile)
	    		{
	    			// A modified file's old documents are removed from both indexes before it is
	    			// re-added, so no duplicates remain.
	    			delete(m_fullTextSearchReader, a_relativePath, a_lc);
	    			delete(m_sortedKeywordSearchReader, a_relativePath, a_lc);
	    		} else
	    		{
	    			if (isFileAdded(a_file, a_relativePath))
	    			{
	    				processFile = true;
	    			}
	    		}
    		}
    		
    		String filePath = a_file.getCanonicalPath();
        	// Takes the last four characters, e.g. "/a/b/Intro.PDF" gives ".pdf"; only ".xml" and
        	// ".pdf" files reach here.
        	String extension = 
        		filePath.substring(
        			filePath.length() - 4, 
        			filePath.length()).toLowerCase();
        	String helpId = "";
        	if (m_documentFiles == null)
        	{
        		m_documentFiles = new Properties(); 
        	}
        	
        	// creates helpId that is independent from how the backends are physically stored on the
        	// server.
            helpId = a_backend + File.separator + a_version + File.separator + a_lc;
            // Cuts the physical prefix up to backend/version/lc, e.g.
            // ".../webtop/4.1/en/sub/a.xml" becomes "/webtop/sub/a.xml"; if the segment is absent,
            // indexOf gives -1 and the substring starts at helpId.length()-1.
            int index = filePath.indexOf(helpId);
            helpId = '/' + a_backend + filePath.substring(index + helpId.length(), filePath.length());
            helpId = helpId.replace(File.separatorChar, '/');
            
    		if (extension.equals(".xml") )
    		{
    			// XML help ids drop the ".xml" suffix, e.g. "/webtop/sub/a"; PDF ids keep their
    			// extension.
    			helpId = helpId.substring(0, helpId.length() - 4);
    		}
    		
    		if (processFile)
    		{
    			if (extension.equals(".xml") )
    			{	
		            // Create a new input file stream
		            FileInputStream fis = new FileInputStream(a_file);

		            // Create an input source stream from the above file stream
		            StreamSource input = new StreamSource();
		            input.setInputStream(fis);
		            
		            // Create an output stream for the transformed input
		            ByteArrayOutputStream bos = new ByteArrayOutputStream();
		            StreamResult output = new StreamResult(bos);

		            // transform the input document
	                m_indexTransformer.transform(input, output);
		            fis.close();
		            
		            // Create a DOM parser to parse the transformed document
		            DOMParser parser = new DOMParser();

		            // Create an input source stream
		            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
		            InputSource is = new InputSource(bis);
		            parser.parse(is);

		            // add the transformed document root to the keyword index
		            add(parser.getDocument().getDocumentElement(), m_sortedKeywordSearchWriter, a_backend, a_version, a_relativePath);
		            
		            bos.close();
		            bis.close();	
		            
		            // Glossary files are parsed a second time, untransformed, so each
		            // glossaryentry becomes its own keyword document addressed as
		            // glossaryId^entryId.
		            if( a_file.getAbsolutePath().endsWith("glossary.xml") )
	            	{
						parser.parse(new InputSource(new FileInputStream(a_file)));
				        Document doc = parser.getDocument();
				    	Element root = doc.getDocumentElement();
				    	String glossaryHelpId = getId(root);
				                 
				    	Node childNode;
				    	Element childElement;
				    	String nodeName;
				    	NodeList children = root.getChildNodes();
				    	
				    	for (int i = 0; i < children.getLength(); i++) {
				    		childNode = children.item(i);
				    		if (childNode instanceof Element) {
				    			try {
				    				childElement = (Element) childNode;
	
				    				nodeName = childElement.getNodeName().toLowerCase();
				    						
				    				if (nodeName.equals("glossaryentry")) {
				    					String id = childElement.getAttribute("ID");
							            String term = GeneralUtil.fix(getNodeValue(childElement, "term"));
							            String synonym = GeneralUtil.fix(getNodeValue(childElement, "synonym"));
							            String acronym = GeneralUtil.fix(getNodeValue(childElement, "acronym"));
							            String abbrev = GeneralUtil.fix(getNodeValue(childElement, "abbreviation"));
							            String antonym = GeneralUtil.fix(getNodeValue(childElement, "antonym"));
							            String prefterm = GeneralUtil.fix(getNodeValue(childElement, "preferredterm"));
								        // Missing parts come back from getNodeValue as empty
								        // strings, so keywords may contain runs of spaces.
								        String keywords = term + " " + synonym + " " + acronym + " " + abbrev + " " + antonym + " " + prefterm;
							            
								        String zoomId = glossaryHelpId + '^' + id;
	
								        // insert the glossary document into the keywordSearch
							        add(
							        	m_sortedKeywordSearchWriter, "glossary", a_backend, a_version, a_relativePath, 
									            term, zoomId, keywords, false);     				    					
				    				}
				    			} catch (Exception e) {
				    				
				    			}
				    		}
				    	}
					}	    
			        // fulltextsearch
	            StringBuffer text = new StringBuffer();
	            final StringBuffer title = new StringBuffer();
	            final boolean[] dotitle = { false };
	            
	            // Captures the text of the first Title element only: once title has content, later
	            // Title elements no longer switch capturing on.
	            DefaultHandler handler = new IndexAndSearchDataSourceCreatorClosure(this, title, dotitle, text);
	            	
	        	XMLReader saxParser = 
	        		XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
	        	saxParser.setContentHandler(handler);
	        	InputSource source = new InputSource(new FileInputStream(a_file));
	        	// Namespace processing is off, so the qName passed to startElement is the raw tag
	        	// name compared with "Title".
	        	saxParser.setFeature("http://xml.org/sax/features/namespaces", false);
	        	saxParser.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
	        	
	        	saxParser.parse(source);	
	
		        add(
		        	m_fullTextSearchWriter, "body", a_backend, a_version, a_relativePath, 
			            title.toString(), helpId, text.toString(), false);        
    			} 
    			else if( extension.equals(".pdf") )
    			{
	    	        String pdfFileName = filePath;
	                StringBuffer allText = new StringBuffer();
	                String keywords = "";
	                String title = "";
	    	        
	    	        PDFTextStripper stripper = new PDFTextStripper();
	    	    
	    	        FileInputStream input = null;
	    	        Writer output = null;
	    	        COSDocument document = null;
	    	        PDDocument pddoc = null;
	    	           
	    	        try
	    	        {
		    	        input = new FileInputStream( pdfFileName );
		    	        PDFParser parser = new PDFParser( input );
		    	        parser.parse();
		    	        document = parser.getDocument();
		    	        pddoc = parser.getPDDocument();
		        	    	
		                // Encrypted PDFs are opened with the empty user password; files needing a
		                // real password fail and are logged by the outer catch.
		                if( document.isEncrypted() )
		                {
		                    pddoc.decrypt( "" );
		                }
		                
		                PDDocumentInformation info = pddoc.getDocumentInformation();
		                title = info.getTitle();
		                String subject = info.getSubject();
		                String kws = info.getKeywords();
		                if (title != null)
		                {
		                	keywords += title + ' ';
		                }		                
		                if (subject != null)
		                {
		                	// The subject is prefixed to the title, e.g. subject "Setup" and title
		                	// "Guide" give "Setup Guide"; with no title the result ends in "null".
		                	title = subject + ' ' + title;
		                	keywords += subject + ' ';		                	
		                }	
		                if (kws != null)
		                {
		                	keywords += kws + ' ';		                	
		                }
		                		                
		        	    StringWriter sw = new StringWriter();
		        	    stripper.writeText( document, sw );
		
				    	allText.append(sw.getBuffer().toString());
	    	        }
	    	        finally
	    	        {
	    	            if( input != null )
	    	            {
	    	                input.close();
	    	            }
	    	            if( output != null )
	    	            {
	    	                output.close();
	    	            }
	    	            if( document != null )
	    	            {
	    	                document.close();
	    	            }
	    	            if( pddoc != null )
	    	            {
	    	                pddoc.close();
	    	            }
	    	        }
	    		
	    			// Falls back to the file name so every PDF gets a non-empty display title.
	    			if (title == null || title.equals(""))
	    			{
	    				title = a_file.getName();
	    			}
	    			
	    	        // add the keywords to the keywordSearch
	    	        add(
	    	        	m_sortedKeywordSearchWriter, "body", a_backend, a_version, a_relativePath, 
	    	        	title, helpId, keywords, false);
	    			
	    	        // add the text to the fulltextSearch
		            add(
		            	m_fullTextSearchWriter, "body", a_backend, a_version, a_relativePath, 
		            	title, helpId, allText.toString(), false);
					
					// Only PDFs are recorded in the document list, keyed by help id with the title
					// as value.
					m_documentFiles.put(helpId, title);
    			}
    		}
    	} catch (Throwable e)
    	{
    		LogUtil.println("Could not process file: " + a_file + ": " + e.toString());
    		LogUtil.printStackTrace(e);
    	}
    }    
    
    /***
     * Processes one element of the xml-file to a string.
     * @param a_element Element.
     * @param a_text Text which will receive element information.
     */
    private void processElement(Element a_element, StringBuffer a_text)
    {
        NodeList children = a_element.getChildNodes();
        int numberOfChildren = children.getLength();
        Node childNode;
        
        for (int i = 0; i < numberOfChildren; i++)
        {
            childNode = children.item(i);
            if (childNode instanceof Element)
            {
                processElement((Element) childNode, a_text);
            } else
            {
                a_text.append(childNode.getNodeValue() + ' ');                
            }
        }
    }
    
    /***
     * Returns the help id of the xml-element.
     * @param a_root Element.
     * @return Help id.
     */
    private String getId(Element a_root)
    {
		return a_root.getAttribute("ID");
    }    
    
    /***
     * Returns the title of the xml-element.
     * @param a_root Element.
     * @return Title.
     */
    private String getTitle(Element a_root)
    {
		return getNodeValue(a_root, "title");
    }
    
    /***
     * Returns the values of any child node.
     * @param a_someRoot Some child element
     * @param a_nodeName Name of the searched node
     * @return Value
     */
    private String getNodeValue(Element a_someRoot, String a_nodeName)
    {
        try
        {
            // check whether this element is the searched element
            // if it's not loop through the children and look
            // for the searched element
            
            Element element = a_someRoot;
            String nodeName = a_someRoot.getNodeName().toLowerCase();
            if (nodeName.equals(a_nodeName))
            {
                // Returns the trimmed first child of the matching element; an element without text
                // children throws and yields "".
                return a_someRoot.getFirstChild().getNodeValue().trim();
            }
            
            else
            {
                Node node;
                for (int i = 0; i < a_someRoot.getChildNodes().getLength(); i++)
                {
                	node = element.getChildNodes().item(i);
                    if( node instanceof Element )
                    {
                        String value = getNodeValue((Element) node, a_nodeName);
                        // Compares references, so this relies on "" being returned as the interned
                        // literal; any other empty string would stop the search.
                        if (value != "")
                        {
                            return value;
                        }        
                    }
                }
            }
            return "";
        } catch( Exception e )
        {
            // on failure an empty string "" will be returned
        }
        
        return "";
    }
    
    /***
     * Adds all level2-nodes to the keyword search index.
     * @param a_someRoot Some root which can be 'index.dat'
     * @param a_helpId Corresponding helpId 
     * @param a_indexWriter keyword search IndexWriter
     * @param a_backend Backend name.
     * @param a_version Version number.
     * @param a_relativePath Relative path to the xml-file.
     */
    private void addLevel2Keywords(
    	Element a_someRoot, String a_helpId, IndexWriter a_indexWriter, String a_backend, 
    	String a_version, String a_relativePath)
    {
        try
        {        
            Element element = a_someRoot;
            String nodeName = a_someRoot.getNodeName().toLowerCase();
            if (nodeName.equals("level2"))
            {
                String title = a_someRoot.getFirstChild().getNodeValue().trim();
                Element keywordElement = (Element) element.getParentNode();
                // Takes item(1) rather than item(0) of the parent's children, which in a DOM with
                // whitespace text nodes is usually the first element child; if it is not an
                // Element the cast fails and the exception is printed.
                Element level1Element = (Element)keywordElement.getChildNodes().item(1);                
                String keyword = level1Element.getFirstChild().getNodeValue().trim();

                keyword = GeneralUtil.fix(keyword);
                
                // add the current new document to the index
                add(a_indexWriter, "body", a_backend, a_version, a_relativePath, 
                	title, a_helpId, keyword, true);            
            } else
            {
                Node node;
                for (int i = 0; i < a_someRoot.getChildNodes().getLength(); i++)
                {
                	node = element.getChildNodes().item(i);
                    if( node instanceof Element )
                    {
                        addLevel2Keywords((Element) node, a_helpId, a_indexWriter, a_backend, a_version, a_relativePath);
                    }
                }
            }
        } catch( Exception e )
        {
            e.printStackTrace();
        }
    }
    
    /***
     * Method add
     * @param a_root Root element
     * @param a_indexWriter IndexWriter
     * @param a_backend Backend name
     * @param a_version Version number
     * @param a_relativePath Path relative to backend 
     * @throws IOException 
     *
     */
    private void add(
    	Element a_root, IndexWriter a_indexWriter, String a_backend, String a_version, String a_relativePath)
    	throws IOException
    {
        // get the helpId by getting the Id from the root element
        String helpId = getId(a_root);
        
        // get the title by getting the title from the root element
        String title = getTitle(a_root);
        
        boolean cont = true;
        
        // Writer identity decides the mode: only the keyword writer gets level2 entries, and if
        // any were added (document count grew) the whole-element body document is skipped.
        if( a_indexWriter == m_sortedKeywordSearchWriter )
        {
            int ndocs1 = a_indexWriter.docCount();
            addLevel2Keywords(a_root, helpId, a_indexWriter, a_backend, a_version, a_relativePath);
            int ndocs2 = a_indexWriter.docCount();
            cont = ndocs1 == ndocs2;
        }
        
        if (cont)
        {
        	StringBuffer text = new StringBuffer();
        	
    		processElement(a_root, text);
    		
    		// clean up the text before indexing
    		String fixedText = GeneralUtil.fix(text.toString());
    		
    		add(
    			a_indexWriter, "body", a_backend, a_version, a_relativePath, 
    			title, helpId, fixedText, false);
        }
    }
    
    /***
     * Method add
     * @param a_indexWriter IndexWriter
     * @param a_name FieldName
     * @param a_backend Backend name
     * @param a_version Version number
     * @param a_relativePath Path relative to backend 
     * @param a_title Document title
     * @param a_helpId Document helpId
     * @param a_text Document text
     * @param a_textIsKeyword Flag that indicates wether the text should be a keyword
     * @throws IOException 
     * 
     */
    private void add(
        IndexWriter a_indexWriter, String a_name, String a_backend, String a_version, String a_relativePath, 
        String a_title, String a_helpId, String a_text, boolean a_textIsKeyword) throws IOException
    {
		// Throws if the title is null; PDF and XML paths supply non-null titles.
		a_title = a_title.trim();

		// transform helpId
		a_helpId = 
			GeneralUtil.includeBackendAndVersion(a_helpId, a_backend, a_version);
        
        // create the link value
        String value = a_title + "||" + a_helpId + "<>";
        
        // make a new, empty document
        org.apache.lucene.document.Document luceneDoc = 
        	new org.apache.lucene.document.Document();

        // Add the relative path as a field named "file"
        luceneDoc.add(Field.UnIndexed("file", a_relativePath));
        
        // Add the link value as a field named "link"
        luceneDoc.add(Field.UnIndexed("link", value));

        // Keyword mode stores the text untokenized, so a level2 keyword matches only as a whole
        // value.
        if (a_textIsKeyword)
        {
        	// Add "text" as an untokenized field
            luceneDoc.add(Field.Keyword(a_name, a_text));        	
        } else
        {
	        // Add "text" as an indexed field
	        luceneDoc.add(Field.Text(a_name, a_text));
        }
        
        // add the document to the index
        a_indexWriter.addDocument(luceneDoc);
    }
    
	/**
	 * Deletes all documents of a resource (file).
	 * @param a_reader IndexReader
	 * @param a_relativePath Full path of resource 
	 * @param a_lc Language code
	 * @throws IOException
	 */
	private void delete(IndexReader a_reader, String a_relativePath, String a_lc) throws IOException
	{
	    Vector docs = new Vector();

	    // Writers are closed and the readers reopened before scanning, so the collected document
	    // numbers belong to the index the deletions are made in.
	    boolean fullText = a_reader == m_fullTextSearchReader;
	    saveIndexWriters();
	    saveAndLoadIndexReaders();
	    a_reader = fullText ? m_fullTextSearchReader : m_sortedKeywordSearchReader;

	    // Collects matching document numbers first and deletes afterwards; numbers come from a
	    // single pass over 0..maxDoc()-1 of the current reader.
	    for( int i = 0; i < a_reader.maxDoc(); i++ )
	    {
	        // get the Lucene Document object
	        try
	        {
		        org.apache.lucene.document.Document doc = a_reader.document(i);
		        // Documents without a "file" field make getField return null; the resulting
		        // NullPointerException is not caught here and aborts the scan.
		        if( doc.getField("file").stringValue().equals(a_relativePath) )
		        {
		            docs.addElement(new Integer(i));
		        }
	        } catch( IllegalArgumentException e )
	        {
	        }
	    }
	    
	    // the writers, closed above, stay closed while deleting through the reader, so the reader
	    // and writers never hold the index at the same time; they are reopened below
	    if (docs.size() > 0)
	    {
	    	Enumeration e = docs.elements();
	    	int i;
	        while( e.hasMoreElements() )
	        {
	            i = ((Integer) e.nextElement()).intValue();
	            a_reader.delete(i);
	        }
	            
	        saveAndLoadIndexReaders();	    	
	    }	      
	    loadIndexWriters(a_lc);
	}
	
	/***
	 * Tests whether there are any deleted files, and deletes them from the index.
	 * @param a_lc Language Code.
	 */
	private void checkDeleted(String a_lc) throws IOException
	{
		Enumeration e = getRelativePathsOfDeletedFiles();
		while (e.hasMoreElements())
		{
			String path = (String)e.nextElement();
			// Entries for deleted files are removed from both indexes; each delete reopens readers
			// and writers.
			delete(m_fullTextSearchReader, path, a_lc);
			delete(m_sortedKeywordSearchReader, path, a_lc);
		}    	
	}
	
    /**
     * Test method.
     */
    public static void main(String[] args) throws IOException
    {
    	boolean rebuildIndex = false;

    	FileOutputStream fos = new FileOutputStream("c:/rebuildWebtop.txt");
    	PrintStream ps = new PrintStream(fos);
    	LogUtil.startLogging(ps);
    	    	
		FileUtil.setEBoksBasePath("c://development/config/webtop/help");
		FileUtil.getLCDirectories();
		
		IndexAndSearchDataSourceCreator creator = new IndexAndSearchDataSourceCreator();
		DataSourceContainer container = DataSourceContainer.create(creator);
		if (rebuildIndex)
		{
			container.rebuild("webtop", "4.1", "en");    		
		}
		IndexAndSearchDataSource source = 
    		(IndexAndSearchDataSource)container.getDataSource("webtop", "4.1", "en");
		
		Query q = IndexAndSearchDataSource.getQuery("en", "customer", true, "full", "body");
		Enumeration e = source.getSearchList(q, true, 100);
		IndexAndSearchDataSource.SearchResult searchResult;
		LogUtil.println("Found customer: ");
		while (e.hasMoreElements())
		{
			searchResult = (IndexAndSearchDataSource.SearchResult)e.nextElement();
			LogUtil.println(searchResult.toString());			
		}
    }
}
