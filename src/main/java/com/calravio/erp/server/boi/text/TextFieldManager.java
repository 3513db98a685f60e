/*
 * Wraps each text operation of an external DLL as one Java method. Each method asks createCall for
 * a fresh call object from the shared connection and builds named in and out Parameter objects. It
 * fills the inputs or declares the expected out type, attaches the parameters as an array and
 * executes the call with the caller's WebTopResponse. Afterwards it copies the integer return
 * value and any out values into a small result object, wrapping XML out values in TextProperties
 * or buffer objects. The only state kept between calls is the connection given at construction.
 */
package com.calravio.erp.server.boi.text;

import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.webtop.server.util.WebTopResponse;

public class TextFieldManager
{
	/**
	 * Set only by the constructor and used by createCall on every method call; each call object it
	 * produces serves exactly one operation and is then discarded.
	 */
	private Connection m_connection;

	public TextFieldManager(Connection a_connection)
	{
		this.m_connection = a_connection;
	}

	/**
	 * Stores a text and gets its number back: TextNumber is the only out parameter, declared as
	 * int, and it is read into the result only after the call has executed. The ASCII buffer, RTF
	 * buffer and properties are each converted with asNode, so passing null for any of them throws
	 * a NullPointerException before any call is made.
	 */
	public Write_retobj Write(String a_textField, String a_language, int a_companyNumber, TextBufferAsc a_textBufferAsc, TextBufferRtf a_textBufferRtf, TextProperties a_textProperties, int a_bidi, WebTopResponse a_webtopResponse) throws BaanDLLCallException
	{
		BaanDLLCall	call		    		= createCall("boi_text_write");
		Parameter	textField			    = new Parameter("TextField", "in");
		Parameter   language			    = new Parameter("Language", "in");
		Parameter   companyNr			    = new Parameter("CompanyNumber", "in");
		Parameter   bufferAsc			    = new Parameter("TextBufferAsc", "in");
		Parameter   bufferRtf			    = new Parameter("TextBufferRtf", "in");
		Parameter   textProperties		    = new Parameter("TextProperties", "in");
		Parameter   textNumber			    = new Parameter("TextNumber", "out");
		Parameter   bidi				    = new Parameter("Bidi", "in");
		Write_retobj						result;

		textField.setValue(a_textField);
		language.setValue(a_language);
		companyNr.setValue(a_companyNumber);
		bufferAsc.setValue(a_textBufferAsc.asNode());
		bufferRtf.setValue(a_textBufferRtf.asNode());
		textProperties.setValue(a_textProperties.asNode());
		// An out parameter gets a type instead of a value; getIntValue further down reads what the
		// call placed in it.
		textNumber.setType("int");
		bidi.setValue(a_bidi);
		// Parameter order differs between functions (here Language comes second and TextNumber
		// sits just before Bidi), so keep each array exactly as written when editing.
		call.setParameters(new Parameter[] {textField, language, companyNr, bufferAsc, bufferRtf, textProperties, textNumber, bidi});
		// The return value and every out parameter are read only after this line, since they come
		// from this execution.
		call.executeCallAndStoreErrors(a_webtopResponse);
		result = new Write_retobj();
		// The function's own int result, typed by createCall, is kept apart from the TextNumber
		// out value so a caller can check both.
		result.setBoi_text_write(call.getReturnIntValue());
		result.setTextNumber(textNumber.getIntValue());
   		return(result);
	}

	/**
	 * Takes the same inputs as Write but passes an existing text number in instead of receiving
	 * one; with no out parameters, the result holds only the return value. The buffer and
	 * properties arguments must be non-null because asNode is called on each.
	 */
	public Rewrite_retobj Rewrite(String a_textField, String a_language, int a_companyNumber, int a_textNumber, TextBufferAsc a_textBufferAsc, TextBufferRtf a_textBufferRtf, TextProperties a_textProperties, int a_bidi, WebTopResponse a_webtopResponse) throws BaanDLLCallException
	{
		BaanDLLCall	call		    		= createCall("boi_text_rewrite");
		Parameter	textField			    = new Parameter("TextField", "in");
		Parameter   language			    = new Parameter("Language", "in");
		Parameter   companyNr			    = new Parameter("CompanyNumber", "in");
		Parameter   textNumber			    = new Parameter("TextNumber", "in");
		Parameter   bufferAsc			    = new Parameter("TextBufferAsc", "in");
		Parameter   bufferRtf			    = new Parameter("TextBufferRtf", "in");
		Parameter   textProperties		    = new Parameter("TextProperties", "in");
		Parameter   bidi				    = new Parameter("Bidi", "in");
		Rewrite_retobj						result;

		textField.setValue(a_textField);
		language.setValue(a_language);
		companyNr.setValue(a_companyNumber);
		textNumber.setValue(a_textNumber);
		bufferAsc.setValue(a_textBufferAsc.asNode());
		bufferRtf.setValue(a_textBufferRtf.asNode());
		textProperties.setValue(a_textProperties.asNode());
		bidi.setValue(a_bidi);
		// Here TextNumber goes between CompanyNumber and the buffers, unlike in Write.
		call.setParameters(new Parameter[] {textField, language, companyNr, textNumber, bufferAsc, bufferRtf, textProperties, bidi});
		call.executeCallAndStoreErrors(a_webtopResponse);
		result = new Rewrite_retobj();
		result.setBoi_text_rewrite(call.getReturnIntValue());
   		return(result);
	}

	/**
	 * Reads a text back: the three out parameters are declared as node type and, after execution,
	 * each getXMLValue result is wrapped by the TextProperties, TextBufferAsc or TextBufferRtf
	 * constructor. The wrappers are built whatever the return value is, so callers should look at
	 * getBoi_text_read before relying on their contents.
	 */
	public Read_retobj Read(String a_textField, int a_textNumber, int a_companyNumber, String a_language, WebTopResponse a_webtopResponse) throws BaanDLLCallException
	{
		BaanDLLCall	call		    		= createCall("boi_text_read");
		Parameter	textField			    = new Parameter("TextField", "in");
		Parameter   textNumber			    = new Parameter("TextNumber", "in");
		Parameter   companyNr			    = new Parameter("CompanyNumber", "in");
		Parameter   language			    = new Parameter("Language", "in");
		Parameter   textProperties		    = new Parameter("TextProperties", "out");
		Parameter   bufferAsc			    = new Parameter("TextBufferAsc", "out");
		Parameter   bufferRtf			    = new Parameter("TextBufferRtf", "out");
		Read_retobj							result;

		textField.setValue(a_textField);
		textNumber.setValue(a_textNumber);
		companyNr.setValue(a_companyNumber);
		language.setValue(a_language);
		textProperties.setType("node");
		bufferAsc.setType("node");
		bufferRtf.setType("node");
		// In this function the properties precede both buffers, the reverse of Write and Rewrite.
		call.setParameters(new Parameter[] {textField, textNumber, companyNr, language, textProperties, bufferAsc, bufferRtf});
		call.executeCallAndStoreErrors(a_webtopResponse);
		result = new Read_retobj();
		result.setBoi_text_read(call.getReturnIntValue());
		// If the returned XML is not an element named TextProperties, the constructor leaves every
		// field at its default (null strings, zero numbers).
		TextProperties	props = new TextProperties(textProperties.getXMLValue());
		result.setTextProperties(props);
		TextBufferAsc	textBufferAsc = new TextBufferAsc(bufferAsc.getXMLValue());
		result.setTextBufferAsc(textBufferAsc);
		TextBufferRtf	textBufferRtf = new TextBufferRtf(bufferRtf.getXMLValue());
		result.setTextBufferRtf(textBufferRtf);
   		return(result);
	}

	/**
	 * Fetches the ASCII buffer of one text as XML from the text number, language and company;
	 * unlike Read it takes no text field and returns no RTF buffer or properties.
	 */
	public AsciiToXML_retobj AsciiToXML(int a_textNumber, String a_language, int a_companyNumber, WebTopResponse a_webtopResponse) throws BaanDLLCallException
	{
		BaanDLLCall	call		    		= createCall("boi_ascii_to_xml");
		Parameter	textNumber			    = new Parameter("TextNumber", "in");
		Parameter   language			    = new Parameter("Language", "in");
		Parameter   companyNr			    = new Parameter("CompanyNumber", "in");
		Parameter   bufferAsc			    = new Parameter("TextBufferAsc", "out");
		AsciiToXML_retobj						result;

		textNumber.setValue(a_textNumber);
		language.setValue(a_language);
		companyNr.setValue(a_companyNumber);
		bufferAsc.setType("node");
		call.setParameters(new Parameter[] {textNumber, language, companyNr, bufferAsc});
		call.executeCallAndStoreErrors(a_webtopResponse);
		result = new AsciiToXML_retobj();
		result.setBoi_ascii_to_xml(call.getReturnIntValue());
		TextBufferAsc	textBufferAsc = new TextBufferAsc(bufferAsc.getXMLValue());
		result.setTextBufferAsc(textBufferAsc);
   		return(result);
	}

	/**
	 * Mirrors AsciiToXML for the RTF buffer: same three inputs and one node-typed out parameter,
	 * wrapped in TextBufferRtf after the call.
	 */
	public RtfToXML_retobj RtfToXML(int a_textNumber, String a_language, int a_companyNumber, WebTopResponse a_webtopResponse) throws BaanDLLCallException
	{
		BaanDLLCall	call		    		= createCall("boi_rtf_to_xml");
		Parameter	textNumber			    = new Parameter("TextNumber", "in");
		Parameter   language			    = new Parameter("Language", "in");
		Parameter   companyNr			    = new Parameter("CompanyNumber", "in");
		Parameter   bufferRtf			    = new Parameter("TextBufferRtf", "out");
		RtfToXML_retobj						result;

		textNumber.setValue(a_textNumber);
		language.setValue(a_language);
		companyNr.setValue(a_companyNumber);
		bufferRtf.setType("node");
		call.setParameters(new Parameter[] {textNumber, language, companyNr, bufferRtf});
		call.executeCallAndStoreErrors(a_webtopResponse);
		result = new RtfToXML_retobj();
		result.setBoi_rtf_to_xml(call.getReturnIntValue());
		TextBufferRtf	textBufferRtf = new TextBufferRtf(bufferRtf.getXMLValue());
		result.setTextBufferRtf(textBufferRtf);
   		return(result);
	}

	/**
	 * Passes only inputs, so the result carries nothing but the function's return value.
	 */
	public Delete_retobj Delete(String a_textField, int a_textNumber, int a_companyNumber, String a_language, WebTopResponse a_webtopResponse) throws BaanDLLCallException
	{
		BaanDLLCall	call		    		= createCall("boi_text_delete");
		Parameter	textField			    = new Parameter("TextField", "in");
		Parameter   textNumber			    = new Parameter("TextNumber", "in");
		Parameter   companyNr			    = new Parameter("CompanyNumber", "in");
		Parameter   language			    = new Parameter("Language", "in");
		Delete_retobj						result;

		textField.setValue(a_textField);
		textNumber.setValue(a_textNumber);
		companyNr.setValue(a_companyNumber);
		language.setValue(a_language);
		call.setParameters(new Parameter[] {textField, textNumber, companyNr, language});
		call.executeCallAndStoreErrors(a_webtopResponse);
		result = new Delete_retobj();
		result.setBoi_text_delete(call.getReturnIntValue());
   		return(result);
	}

	/**
	 * Looks up a text group's permission for a company; the permission arrives as an int out
	 * parameter separate from the return value.
	 */
	public Permission_retobj Permission(String a_textGroup, int a_companyNumber, WebTopResponse a_webtopResponse) throws BaanDLLCallException
	{
		BaanDLLCall	call		    		= createCall("boi_text_permission");
		Parameter	textGroup			    = new Parameter("TextGroup", "in");
		Parameter   companyNr			    = new Parameter("CompanyNumber", "in");
		Parameter   permission			    = new Parameter("TextGroupPermission", "out");
		Permission_retobj						result;

		textGroup.setValue(a_textGroup);
		companyNr.setValue(a_companyNumber);
		permission.setType("int");
		call.setParameters(new Parameter[] {textGroup, companyNr, permission});
		call.executeCallAndStoreErrors(a_webtopResponse);
		result = new Permission_retobj();
		result.setBoi_text_permission(call.getReturnIntValue());
		result.setTextGroupPermission(permission.getIntValue());
   		return(result);
	}

	/**
	 * Here the source and target text fields are ints, while the other methods pass a text field
	 * as a String. The properties argument is serialised with asNode, so it must be non-null.
	 * There are no out parameters, only the return value.
	 */
	public CopyBetweenCompanies_retobj CopyBetweenCompanies(int a_toTextField, int a_toCompanyNumber, int a_fromTextField, int a_fromCompanyNumber, int a_textNumber, TextProperties a_textProperties, WebTopResponse a_webtopResponse) throws BaanDLLCallException
	{
		BaanDLLCall	call		    		= createCall("boi_text_copy_between_companies");
		Parameter	toField				    = new Parameter("ToTextField", "in");
		Parameter   toCompany			    = new Parameter("ToCompanyNumber", "in");
		Parameter   fromField			    = new Parameter("FromTextField", "in");
		Parameter   fromCompany			    = new Parameter("FromCompanyNumber", "in");
		Parameter   textNumber			    = new Parameter("TextNumber", "in");
		Parameter   properties			    = new Parameter("TextProperties", "in");
		CopyBetweenCompanies_retobj						result;

		toField.setValue(a_toTextField);
		toCompany.setValue(a_toCompanyNumber);
		fromField.setValue(a_fromTextField);
		fromCompany.setValue(a_fromCompanyNumber);
		textNumber.setValue(a_textNumber);
		properties.setValue(a_textProperties.asNode());
		call.setParameters(new Parameter[] {toField, toCompany, fromField, fromCompany, textNumber, properties});
		call.executeCallAndStoreErrors(a_webtopResponse);
		result = new CopyBetweenCompanies_retobj();
		result.setBoi_text_copy_between_companies(call.getReturnIntValue());
   		return(result);
	}

	/**
	 * Copies one text of one company from LanguageFrom to LanguageTo; the array keeps the source
	 * language before the target.
	 */
	public CopyLanguage_retobj CopyLanguage(int a_textNumber, int a_companyNumber, String a_languageFrom, String a_languageTo, WebTopResponse a_webtopResponse) throws BaanDLLCallException
	{
		BaanDLLCall	call		    		= createCall("boi_text_copy_language");
		Parameter	textNumber			    = new Parameter("TextNumber", "in");
		Parameter   companyNr			    = new Parameter("CompanyNumber", "in");
		Parameter   fromLanguage			    = new Parameter("LanguageFrom", "in");
		Parameter   toLanguage			    = new Parameter("LanguageTo", "in");
		CopyLanguage_retobj						result;

		textNumber.setValue(a_textNumber);
		companyNr.setValue(a_companyNumber);
		fromLanguage.setValue(a_languageFrom);
		toLanguage.setValue(a_languageTo);
		call.setParameters(new Parameter[] {textNumber, companyNr, fromLanguage, toLanguage});
		call.executeCallAndStoreErrors(a_webtopResponse);
		result = new CopyLanguage_retobj();
		result.setBoi_text_copy_language(call.getReturnIntValue());
   		return(result);
	}

	/**
	 * Gets a text field's default group and window as two string out parameters; CompanyNumber is
	 * an input even though it is listed after them.
	 */
	public Defaults_retobj Defaults(String a_textField, int a_companyNumber, WebTopResponse a_webtopResponse) throws BaanDLLCallException
	{
		BaanDLLCall	call		    		= createCall("boi_text_defaults");
		Parameter	textField			    = new Parameter("TextField", "in");
		Parameter   textGroup			    = new Parameter("TextGroup", "out");
		Parameter   textWindow			    = new Parameter("TextWindow", "out");
		Parameter   companyNr			    = new Parameter("CompanyNumber", "in");
		Defaults_retobj						result;

		textField.setValue(a_textField);
		textGroup.setType("string");
		textWindow.setType("string");
		companyNr.setValue(a_companyNumber);
		// String out parameters need a length before the call runs: 8 for TextGroup and 15 for
		// TextWindow here, and Languages uses 40 for its list.
		textGroup.setStringLength(8);
		textWindow.setStringLength(15);
		// CompanyNumber stays last in this array, after both out parameters; keep this order when
		// editing.
		call.setParameters(new Parameter[] {textField, textGroup, textWindow, companyNr});
		call.executeCallAndStoreErrors(a_webtopResponse);
		result = new Defaults_retobj();
		result.setBoi_text_defaults(call.getReturnIntValue());
		result.setTextGroup(textGroup.getStringValue());
		result.setTextWindow(textWindow.getStringValue());
   		return(result);
	}

	/**
	 * Same lookup inputs as Read, but only the properties node is requested and wrapped in
	 * TextProperties.
	 */
	public Properties_retobj Properties(String a_textField, int a_textNumber, int a_companyNumber, String a_language, WebTopResponse a_webtopResponse) throws BaanDLLCallException
	{
		BaanDLLCall	call		    		= createCall("boi_text_properties");
		Parameter	textField			    = new Parameter("TextField", "in");
		Parameter   textNumber			    = new Parameter("TextNumber", "in");
		Parameter   companyNr			    = new Parameter("CompanyNumber", "in");
		Parameter   language			    = new Parameter("Language", "in");
		Parameter   properties			    = new Parameter("TextProperties", "out");
		Properties_retobj						result;

		textField.setValue(a_textField);
		textNumber.setValue(a_textNumber);
		companyNr.setValue(a_companyNumber);
		language.setValue(a_language);
		properties.setType("node");
		call.setParameters(new Parameter[] {textField, textNumber, companyNr, language, properties});
		call.executeCallAndStoreErrors(a_webtopResponse);
		result = new Properties_retobj();
		result.setBoi_text_properties(call.getReturnIntValue());
		result.setTextProperties(new TextProperties(properties.getXMLValue()));
   		return(result);
	}

	/**
	 * A window name and company go in; four int out parameters for position and size come back and
	 * are copied one by one into Window_retobj after execution.
	 */
	public Window_retobj Window(String a_textWindow, int a_companyNumber, WebTopResponse a_webtopResponse) throws BaanDLLCallException
	{
		BaanDLLCall	call		    		= createCall("boi_text_window");
		Parameter	textWindow			    = new Parameter("TextWindow", "in");
		Parameter   companyNr			    = new Parameter("CompanyNumber", "in");
		Parameter   startColumn			    = new Parameter("StartColumn", "out");
		Parameter   startRow			    = new Parameter("StartRow", "out");
		Parameter   nrColumns			    = new Parameter("NumberColumn", "out");
		Parameter   nrRows			    = new Parameter("NumberRow", "out");
		Window_retobj						result;

		textWindow.setValue(a_textWindow);
		companyNr.setValue(a_companyNumber);
		startColumn.setType("int");
		startRow.setType("int");
		nrColumns.setType("int");
		nrRows.setType("int");
		call.setParameters(new Parameter[] {textWindow, companyNr, startColumn, startRow, nrColumns, nrRows});
		call.executeCallAndStoreErrors(a_webtopResponse);
		result = new Window_retobj();
		result.setBoi_text_window(call.getReturnIntValue());
		result.setStartColumn(startColumn.getIntValue());
		result.setStartRow(startRow.getIntValue());
		result.setNumberColumn(nrColumns.getIntValue());
		result.setNumberRow(nrRows.getIntValue());
   		return(result);
	}

	/**
	 * Returns the languages present for a text as a single string out parameter limited to 40
	 * characters, alongside the return value.
	 */
	public Languages_retobj Languages(int a_textNumber, int a_companyNumber, WebTopResponse a_webtopResponse) throws BaanDLLCallException
	{
		BaanDLLCall	call		    		= createCall("boi_text_languages");
		Parameter	textNumber			    = new Parameter("TextNumber", "in");
		Parameter   companyNr			    = new Parameter("CompanyNumber", "in");
		Parameter   languages			    = new Parameter("PresentLanguages", "out");
		Languages_retobj						result;

		textNumber.setValue(a_textNumber);
		companyNr.setValue(a_companyNumber);
		languages.setType("string");
		languages.setStringLength(40);
		call.setParameters(new Parameter[] {textNumber, companyNr, languages});
		call.executeCallAndStoreErrors(a_webtopResponse);
		result = new Languages_retobj();
		result.setBoi_text_languages(call.getReturnIntValue());
		result.setPresentLanguages(languages.getStringValue());
   		return(result);
	}

	/**
	 * Takes both a text field and a text group, and returns the editor type as an int out
	 * parameter.
	 */
	public TextEditorType_retobj TextEditorType(String a_textField, String a_textGroup, int a_companyNumber, WebTopResponse a_webtopResponse) throws BaanDLLCallException
	{
		BaanDLLCall	call		    		= createCall("boi_text_editor_type");
		Parameter	textField			    = new Parameter("TextField", "in");
		Parameter   textGroup			    = new Parameter("TextGroup", "in");
		Parameter   companyNr			    = new Parameter("CompanyNumber", "in");
		Parameter   editorType			    = new Parameter("EditorType", "out");
		TextEditorType_retobj				result;

		textField.setValue(a_textField);
		textGroup.setValue(a_textGroup);
		companyNr.setValue(a_companyNumber);
		editorType.setType("int");
		call.setParameters(new Parameter[] {textField, textGroup, companyNr, editorType});
		call.executeCallAndStoreErrors(a_webtopResponse);
		result = new TextEditorType_retobj();
		result.setBoi_text_editor_type(call.getReturnIntValue());
		result.setEditorType(editorType.getIntValue());
   		return(result);
	}

	/**
	 * Every public method starts here: a new call object from the shared connection, bound to one
	 * fixed DLL, the given function name and an int return type. That return type is why each
	 * method reads getReturnIntValue. Callers add the parameters and execute the call themselves.
	 */
	private BaanDLLCall createCall(String a_function)
	{
		BaanDLLCall		call = m_connection.createDLLCall();

		call.setDLL("ottdlltextboi");
		call.setFunction(a_function);
		call.setReturnType("int");
		return(call);
	}
}
