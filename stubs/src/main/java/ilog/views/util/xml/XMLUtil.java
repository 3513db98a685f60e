/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.util.xml;

import java.io.OutputStream;
import java.util.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;

public final class XMLUtil
{
  private XMLUtil() { }
  public static Locale w3cLangToLocale(String lang) { return Locale.forLanguageTag(lang); }
  public static String localeToW3cLang(Locale l) { return l.toLanguageTag(); }
  /** Writes the document as indented XML, with the DOCTYPE ids when given. */
  public static void WriteDocument(Document doc, OutputStream out, String publicId, String systemId, Set cdataElements) throws Exception
  {
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.INDENT, "yes");
    t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    if (systemId != null) t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, systemId);
    if (publicId != null && systemId != null) t.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, publicId);
    t.transform(new DOMSource(doc), new StreamResult(out));
  }
}
