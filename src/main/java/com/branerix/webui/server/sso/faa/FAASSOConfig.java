/*
 * Builds a fedlet SAML configuration directory from templates and a ConfigParams. save stores the
 * parameters, a shared parser, a transformer and an XPath factory in static fields, then runs the
 * processing steps in a fixed order. processIdpFile must come first because it sets the IdP entity
 * id that the extended IdP file and the circle-of-trust file use. Missing files are copied from
 * the template directory, then edited through XPath and rewritten in place. Properties files are
 * loaded, changed and stored the same way. In SaaS mode one SP file pair is produced per
 * environment type; otherwise a single pair is produced after other XML files are deleted.
 */
package com.branerix.webui.server.sso.faa;

import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.server.util.WebtopUtils;
import com.calravio.webtop.util.DateUtil;
import com.calravio.webtop.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.Properties;

import javax.security.cert.CertificateException;
import javax.security.cert.X509Certificate;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class FAASSOConfig
{
	/**
	 * Selects the base64 text of the IdP signing certificate. This path still matches after
	 * processIdpFile, because that method keeps the IDPSSODescriptor children.
	 */
	private static final String XPATH_IDP_TOKEN_SIGNING_CERT
        = "/EntityDescriptor/IDPSSODescriptor/KeyDescriptor[@use='signing']/KeyInfo/X509Data/X509Certificate";

	/**
	 * These static fields are filled by save and read by the private methods, so those methods
	 * work only after save has set them.
	 */
	static ConfigParams 	s_params;
	static String			s_configDir;
	static String			s_templateDir;
	static DocumentBuilder	s_builder;
	static XPathFactory		s_xpFactory;
	/**
	 * Filled by processIdpFile from the root entityID of idp.xml.
	 */
	static String			s_idpEntityId;
	static Transformer		s_transformer;
	static boolean			isInfor24Mode;

	/**
	 * Each entry becomes an upper-case suffix of the relying-party id in SaaS mode.
	 */
	private static final String[] envTypes = {"PRD","TRN","TST","DEV","DEV","DEM","AX1","AX2","AX3"};

	public static void save(ConfigParams a_params)
	{
		s_params = a_params;
		s_configDir = WebtopUtils.getFedletConfigPath();
		s_templateDir = WebtopUtils.getFedletTemplatePath();
		s_xpFactory = XPathFactory.newInstance();
		// Check if we are in Infor24 mode.
		isInfor24Mode = WebtopProperties.getInstance().isSaasMode();

		TransformerFactory transFactory = TransformerFactory.newInstance();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		try
		{
			FAASSOConfig.s_builder = factory.newDocumentBuilder();
			FAASSOConfig.s_transformer = transFactory.newTransformer();
		}
		catch (ParserConfigurationException e)
		{
			throw WebTopException.createGeneralException("Creation of parser failed", "", e, false);
		}
		catch (TransformerConfigurationException e)
		{
			throw WebTopException.createGeneralException("Creation of transformer failed", "", e, false);
		}
		// A newly created directory has no idp.xml, so processIdpFile then throws.
		File configDir = new File(s_configDir);
		if (!configDir.exists())
		{
			configDir.mkdirs();
		}
		try
		{
			processIdpFile();
			processIdpExtendedFile();
			processAllSPFiles();
			processFedletCotFile();
			processFedletConfigProperties();
			// Both files receive the same keystore password.
			writePassFile(".keypass");
			writePassFile(".storepass");
		}
		catch (XPathExpressionException e)
		{
			throw WebTopException.createGeneralException("Xpath expression error", "", e, false);
		}
	}

	/**
	 * Get expiry date of SAML signing certificate.
	 *
	 * @return The expiry date as string.
	 */
	public static String getSigningCertificateExpiryDate()
	{
		// The file is read from disk rather than from static state, so save need not have run
		// first.
		File idpFile = new File(WebtopUtils.getFedletConfigPath() + File.separator + "idp.xml");
		Date date = null;

		if (idpFile.exists() )
		{
			XPath xpath = XPathFactory.newInstance().newXPath();
			try
			{
				Node node = (Node)xpath.evaluate(
					XPATH_IDP_TOKEN_SIGNING_CERT,
					DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(idpFile),
					XPathConstants.NODE
				);
				if ((node != null) && (node instanceof Element))
				{
					Element element = (Element)node;

					X509Certificate cert = X509Certificate.getInstance(
						new ByteArrayInputStream(Base64.decodeBase64(element.getTextContent()))
					);
					// getNotAfter is the end of the certificate's validity period.
					date = cert.getNotAfter();
				}
			}
			catch (XPathExpressionException | DOMException | CertificateException | SAXException | IOException | ParserConfigurationException e)
			{
				// Do nothing. We don't care.
			}
		}
		// A missing file, a missing node, or any parse or certificate error leaves date null, and
		// DateUtil.asString receives null.
		return DateUtil.asString(date);
	}

	private static void processAllSPFiles()
		throws XPathExpressionException
	{
		// For "TST", this writes sp-TST.xml and sp-TST-extended.xml.
		if (isInfor24Mode)
		{
			for (int i = 0; i < envTypes.length; i++)
			{
				processSpFile(envTypes[i]);
				processSpExtendedFile(envTypes[i]);
			}
		}
		else
		{
			// In non-Infor24 mode we only configure one service.
			// All existing configuration must be deleted.
			deleteOldConfiguration();
			// Run the normal routine for the default configuration.
			processSpFile("");
			// The delete step removed sp.xml and sp-extended.xml, so both are copied again from
			// fresh templates here.
			processSpExtendedFile("");
		}
	}

	private static void deleteOldConfiguration()
	{ 
		// processIdpFile has already found idp.xml in this directory, so listFiles has a directory
		// to list.
		File folder = new File(s_configDir + File.separator);
		File[] listOfFiles = folder.listFiles();     

		for (int i = 0; i < listOfFiles.length; i++)
		{
			if (listOfFiles[i].isFile()) 
			{
				File file = listOfFiles[i];
				// Every file ending in .xml or .XML whose name does not start with "idp" is
				// removed, including per-environment sp-*.xml files. idp.xml and idp-extended.xml
				// are kept.
				if ((file.getName()).endsWith(".xml") || (file.getName()).endsWith(".XML"))
				{
					if (!(file.getName()).startsWith("idp"))
					{
						file.delete();
					}
				}
			}
		}
	}	

	private static void processIdpFile()
		throws XPathExpressionException
	{
		// idp.xml is never copied from a template, so it must already be present and writable.
		File idpFile = new File(s_configDir + File.separator + "idp.xml");
		if ( ! idpFile.exists())
			throw WebTopException.createGeneralException("File does not exist:"  + idpFile.getAbsolutePath(), "", null, false);
		if ( ! idpFile.canWrite())
			throw WebTopException.createGeneralException("No write permission for file: " + idpFile.getAbsolutePath(), "", null, false);

		Document doc = parseFile(idpFile);
		XPath xpath = s_xpFactory.newXPath();
		String expression = "/EntityDescriptor/@entityID";
		Node node = (Node)xpath.evaluate(expression, doc, XPathConstants.NODE);
		// The entityID must be an attribute of the root EntityDescriptor.
		if ((node == null) || ! (node instanceof Attr))
			throw WebTopException.createGeneralException("Attribute entityID missing", idpFile.getAbsolutePath(), null, false);

		Attr attr = (Attr)node;
		FAASSOConfig.s_idpEntityId = attr.getValue();
		Element topElement = doc.getDocumentElement();
		Node childElement = topElement.getFirstChild();
		Node nextElement;
		// The next sibling is read before removal, because a removed node no longer links to its
		// siblings. Only children named exactly "IDPSSODescriptor" survive; text nodes and all
		// other elements are dropped.
		while (childElement != null)
		{
			nextElement = childElement.getNextSibling();
			if (!childElement.getNodeName().equals("IDPSSODescriptor"))
			{
				topElement.removeChild(childElement);
			}
			childElement = nextElement;
		}
		// The file is overwritten, so later runs read the stripped version; the root entityID is
		// still present.
		serializeXml(doc, idpFile);

	}

	private static void processIdpExtendedFile()
		throws XPathExpressionException
	{
		File idpExtFile = copyIfNotExists("idp-extended.xml", "idp-extended.xml");
		Document doc = parseFile(idpExtFile);
		// The extended IdP file takes the entity id read from idp.xml.
		setAttributeValue(doc, "/EntityConfig/@entityID", FAASSOConfig.s_idpEntityId);
		serializeXml(doc, idpExtFile);
	}

	private static void processSpFile(String envType)
		throws XPathExpressionException
	{
		// The source is always the sp.xml template. "" targets sp.xml, and "tst" targets
		// sp-TST.xml.
		File spFile = copyIfNotExists("sp.xml", envType.equals("") ? "sp.xml" : "sp-" + envType.toUpperCase() + ".xml");

		Document doc = parseFile(spFile);
		// Relying party "rp" with "tst" gives entity id "rp:TST"; "" gives plain "rp".
		setAttributeValue(doc, "/EntityDescriptor/@entityID", envType.equals("") ? s_params.getRelyingPartyId() : s_params.getRelyingPartyId() + ":" + envType.toUpperCase());

		String location = s_params.getWebUIBaseUrl() + "/servlet/fedletSloRedirect";
		// Each setAttributeValue throws when the template lacks the targeted element or attribute.
		// The SP template must therefore contain HTTP-Redirect, HTTP-POST and SOAP logout
		// services, and POST and Artifact consumers.
		setAttributeValue(doc, "/EntityDescriptor/SPSSODescriptor/SingleLogoutService[@Binding='urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect']/@Location", location);
		setAttributeValue(doc, "/EntityDescriptor/SPSSODescriptor/SingleLogoutService[@Binding='urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect']/@ResponseLocation", location);

		location = s_params.getWebUIBaseUrl() + "/servlet/fedletSloPOST";
		setAttributeValue(doc, "/EntityDescriptor/SPSSODescriptor/SingleLogoutService[@Binding='urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST']/@Location", location);
		setAttributeValue(doc, "/EntityDescriptor/SPSSODescriptor/SingleLogoutService[@Binding='urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST']/@ResponseLocation", location);

		location = s_params.getWebUIBaseUrl() + "/servlet/fedletSloSoap";
		// The SOAP service gets only a Location, not a ResponseLocation.
		setAttributeValue(doc, "/EntityDescriptor/SPSSODescriptor/SingleLogoutService[@Binding='urn:oasis:names:tc:SAML:2.0:bindings:SOAP']/@Location", location);

		// With base "B", "" gives "B/servlet/consumeSAMLToken" and "TST" gives
		// "B/TST/consumeSAMLToken/metaAliastst". The lower-case suffix equals the metaAlias set in
		// the extended file.
		location = envType.equals("") ? s_params.getWebUIBaseUrl() + "/servlet/consumeSAMLToken" : s_params.getWebUIBaseUrl() + "/" + envType.toUpperCase() + "/consumeSAMLToken/metaAlias" + envType.toLowerCase();
		setAttributeValue(doc, "/EntityDescriptor/SPSSODescriptor/AssertionConsumerService[@Binding='urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST']/@Location", location);
		setAttributeValue(doc, "/EntityDescriptor/SPSSODescriptor/AssertionConsumerService[@Binding='urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Artifact']/@Location", location);
		serializeXml(doc, spFile);
	}

	private static void processSpExtendedFile(String envType)
		throws XPathExpressionException
	{
		File spExtFile = copyIfNotExists("sp-extended.xml", envType.equals("") ? "sp-extended.xml" : "sp-" + envType.toUpperCase() + "-extended.xml");
		Document doc = parseFile(spExtFile);
		setAttributeValue(doc, "/EntityConfig/@entityID", envType.equals("") ? s_params.getRelyingPartyId() : s_params.getRelyingPartyId() + ":" + envType.toUpperCase());
		// The default configuration keeps the template's metaAlias.
		if (!envType.equals(""))
		{
			setAttributeValue(doc, "/EntityConfig/SPSSOConfig/@metaAlias", envType.toLowerCase());
		}
		// setElementValue replaces the whole text of the selected Value element.
		setElementValue(doc, "/EntityConfig/SPSSOConfig/Attribute[@name='signingCertAlias']/Value", s_params.getKeystoreAlias());
		setElementValue(doc, "/EntityConfig/SPSSOConfig/Attribute[@name='appLogoutUrl']/Value", s_params.getWebUIBaseUrl() + "/servlet/logout");
		serializeXml(doc, spExtFile);
	}

	private static void processFedletCotFile()
	{
		File cotFile = copyIfNotExists("fedlet.cot", "fedlet.cot");
		Properties properties = loadPropertiesFile(cotFile);
		// IdP "I" with relying party "rp" gives "I, rp". In SaaS mode ", rp:PRD", ", rp:TRN" and
		// so on are added, one for each entry of envTypes.
		String trustedProviders = s_idpEntityId + ", " + s_params.getRelyingPartyId();
		if (isInfor24Mode)
		{
			for (int i = 0; i < envTypes.length; i++)
			{
				trustedProviders += ", " + s_params.getRelyingPartyId() + ":" + envTypes[i].toUpperCase();
			}
		}
		properties.setProperty("sun-fm-trusted-providers", trustedProviders);
		// Properties.store rewrites the whole file, so comments and layout from the template are
		// lost.
		storePropertiesFile(properties, cotFile);
	}

	private static void processFedletConfigProperties()
	{
		File propFile = copyIfNotExists("FederationConfig.properties", "FederationConfig.properties");
		Properties properties = loadPropertiesFile(propFile);
		properties.setProperty("com.sun.identity.saml.xmlsig.keystore", s_params.getKeystorePath());

		String debugLevel;
		// For example, level 2 yields "message", while 0, 3 or -1 yield "error".
		switch (s_params.getDebugLevel())
		{
			case 1:
				debugLevel = "warning";
				break;
			case 2:
				debugLevel = "message";
				break;
			default:
				debugLevel = "error";
				break;
		}

		properties.setProperty("com.iplanet.services.debug.level", debugLevel);
		storePropertiesFile(properties, propFile);
	}

	private static void writePassFile(String fileName)
	{
		File passFile = new File(s_configDir + File.separator + fileName);
		try
		{
			// PrintStream creates or truncates the file and writes the password with no line
			// break.
			PrintStream stream = new PrintStream(passFile);
			stream.print(s_params.getKeystorePassword());
			stream.close();
		}
		catch (FileNotFoundException e)
		{
			throw WebTopException.createGeneralException("Could not open file: " + passFile.getAbsolutePath(), "", e, false);
		}
	}

	private static void setAttributeValue(Document a_doc, String a_expression, String a_value)
		throws XPathExpressionException
	{
		XPath xpath = s_xpFactory.newXPath();
		// Only the first node matching the expression is changed.
		Node node = (Node)xpath.evaluate(a_expression, a_doc, XPathConstants.NODE);
		// The expression must end in an attribute step such as "/@entityID". An element match is
		// rejected.
		if ((node == null) || !(node instanceof Attr))
			throw WebTopException.createGeneralException("Missing attribute: " + a_expression, "", null, false);
		Attr attr = (Attr)node;
		attr.setValue(a_value);
	}

	private static void setElementValue(Document a_doc, String a_expression, String a_value)
		throws XPathExpressionException
	{
		XPath xpath = s_xpFactory.newXPath();
		Node node = (Node)xpath.evaluate(a_expression, a_doc, XPathConstants.NODE);
		// The expression must select an element; a match on an attribute or text node is rejected.
		if ((node == null) || !(node instanceof Element))
			throw WebTopException.createGeneralException("Missing Element: " + a_expression, "", null, false);
		Element element = (Element)node;
		element.setTextContent(a_value);
	}

	private static Properties loadPropertiesFile(File a_file)
	{
		try
		{
			Properties properties = new Properties();
			FileInputStream stream = new FileInputStream(a_file);
			properties.load(stream);
			stream.close();
			return properties;
		}
		catch (FileNotFoundException e)
		{
			throw WebTopException.createGeneralException("Could not open file: " + a_file.getAbsolutePath(), "", e, false);
		}
		catch (IOException e)
		{
			throw WebTopException.createGeneralException("Error during reading file: " + a_file.getAbsolutePath(), "", e, false);
		}
	}

	private static void storePropertiesFile(Properties a_properties, File a_file)
	{
		try
		{
			FileOutputStream stream = new FileOutputStream(a_file);
			a_properties.store(stream, null);
			stream.close();
		}
		catch (FileNotFoundException e)
		{
			throw WebTopException.createGeneralException("Could not open file: " + a_file.getAbsolutePath(), "", e, false);
		}
		catch (IOException e)
		{
			throw WebTopException.createGeneralException("Write error during storing properties file: " + a_file.getAbsolutePath(), "", e, false);
		}
	}

	private static Document parseFile(File a_file)
	{
		try
		{
			// This uses the single builder created in save.
			Document doc = s_builder.parse(a_file);
			return doc;
		}
		catch (Exception e)
		{
			throw WebTopException.createGeneralException("Error parsing XML file: " + a_file.getAbsolutePath(), "", e, true);
		}
	}

	private static void serializeXml(Document a_doc, File a_file)
	{
		try
		{
			FileOutputStream stream = new FileOutputStream(a_file);
			Result result = new StreamResult(stream);
			// Only the root element is serialized, so comments or processing instructions outside
			// it are not written back.
			Source source = new DOMSource(a_doc.getDocumentElement());
			// The property stays set on the shared transformer for every later call.
			s_transformer.setOutputProperty("standalone", "yes");                        
			s_transformer.transform(source, result);
			stream.close();
		}
		catch (FileNotFoundException e)
		{
			throw WebTopException.createGeneralException("Could not open file: " + a_file.getAbsolutePath(), "", e, false);
		}
		catch (TransformerException e)
		{
			throw WebTopException.createGeneralException("Transformer error during serializing XML file: " + a_file.getAbsolutePath(), "", e, false);
		}
		catch (IOException e)
		{
			throw WebTopException.createGeneralException("Write error during serializing XML file: " + a_file.getAbsolutePath(), "", e, false);
		}
	}

	private static File copyIfNotExists(String sourceFileName, String targetFileName)
	{
		File targetFile = new File(s_configDir + File.separator + targetFileName);
		// An existing file is kept as it is, and the process steps edit that copy rather than a
		// fresh template.
		if ( ! targetFile.exists())
		{
			File sourceFile = new File(s_templateDir + File.separator + sourceFileName);
			try
			{
				FileUtil.copyFile(sourceFile, targetFile);
			}
			catch (IOException e)
			{
				throw WebTopException.createGeneralException("Copy file failed. Source " + sourceFile.getAbsolutePath() + " Destination: " + targetFile.getAbsolutePath(), "", e, false);
			}
		}
		return targetFile;
	}
}
