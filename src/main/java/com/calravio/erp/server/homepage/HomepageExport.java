/*
 * Exports one homepage of a user profile into archives in a storage, either through exportHomepage
 * or in bulk from the command line. For each homepage, extractHomepagesFragment reads the
 * profile's webtop 'homepages' category from the user context and prunes it to the homepage's
 * startpages, layouts, titles and referenced items. It then adds the homepage's shortcut
 * categories and wraps everything in an INCLUDE/APPLICATION document. saveHomepageArchive writes
 * that document as XML into a temp directory, and storeHomepage stores it, then gathers
 * translatable title and desc entries with extractI18NProperties, writes them per language with
 * saveI18NProperties and stores each resource file as a further archive. The builder, temp
 * directories and storage used by these steps are inherited from HomepageTransport. main reads
 * connection options and a CSV file of user, profile, homepage, package and module lines and calls
 * exportHomepage once per line.
 */
package com.calravio.erp.server.homepage;

import com.calravio.erp.server.Util;
import com.calravio.erp.server.connection.BaanConnectionException;
import com.calravio.erp.server.fd.pipeline.cache.AutoHelpParser;
import com.calravio.webtop.server.homepage.UTF8Properties;
import com.calravio.webtop.server.usercontext.UserContext;
import com.calravio.webtop.server.usercontext.UserContextException;
import com.calravio.webtop.server.util.LanguageToLCConverter;
import com.calravio.webtop.util.StringUtil;

import jargs.gnu.CmdLineParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.filter.Filter;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Allows the export of existing Homepages.<br>
 * <br>
 * Exports the defined translation properties as well.<br>
 * Exports the shortcut categories belonging to the homepage being exported.
 */
public class HomepageExport extends HomepageTransport {
	private static final String TAG_COMPONENT = "COMPONENT";
	private static final String SHORTCUTS_PREFIX = "shortcuts";
	private static final String CDATA_DESC = "desc=";
	/**
	 * Attribute names put on the INCLUDE root by extractHomepagesFragment; DUPLICATE is always
	 * given OVERWRITE_EX_OWNER there.
	 */
	private static final String ATTR_DUPLICATE = "DUPLICATE";
	private static final String ATTR_NAME = "NAME";
	private static final String ATTR_ORIGUSER = "ORIG_USER";
	private static final String ATTR_ORIGCONTEXT = "ORIG_CONTEXT";
	private static final String KEY_ACTION = "action=";
	private static final String VALUE_HOMEPAGES = "homepages";
	private static final String VALUE_TITLES = "titles";
	private static final String VALUE_WEBTOP = "webtop";
	private static final String VALUE_LAYOUTS = "layouts";
	private static final String VALUE_STARTPAGES = "startpages";
	private static final String VALUE_RENAME = "RENAME";
	private static final String VALUE_SKIP = "SKIP";
	private static final String VALUE_OVERWRITE = "OVERWRITE";
	private static final String VALUE_OVERWRITE_EX_OWNER = "OVERWRITE_EX_OWNER";
	private static final String TAG_INCLUDE = "INCLUDE";
	private static final String TAG_APPLICATION = "APPLICATION";
	private static final String TAG_STARTPAGES = "startpages";
	/**
	 * Upper bound on the characters of a homepage id used in file names; getHomepageId4File cuts a
	 * 30-character id to its first 28.
	 */
	private static final int MAX_FILENAME_LENGTH = 28;

	/**
	 * Uses an existing storage and temp directory; all setup is done by HomepageTransport.
	 */
	public HomepageExport(HomepageStorage a_storage, File a_tempDir)
			throws HomepageException {
		super(a_storage, a_tempDir);
	}

	/**
	 * Connects by environment, package combination and credentials; main uses this form, and a
	 * failed connection surfaces as BaanConnectionException.
	 */
	public HomepageExport(String a_environment, String a_pacc, String a_user,
			String a_password, String a_tempDir)
			throws BaanConnectionException, HomepageException {
		super(a_environment, a_pacc, a_user, a_password, a_tempDir);
	}

	/**
	 * Returns the title stored for the homepage in any 'titles' COMPONENT of the document, or null
	 * when no such component has a child named after the homepage holding CDATA. Only the first
	 * CDATA child is read; its trimmed text is returned whole unless it contains '=', in which
	 * case the part between the first and second '=' is used, so "title=Sales" gives "Sales" and
	 * "a=b=c" gives "b".
	 */
	private String getHomepageTitle(Document a_document, String a_homepageId) {
		// Extract homepage title
		Iterator iter = a_document.getDescendants(new Filter() {
			public boolean matches(Object a_content) {
				if (a_content instanceof Element) {
					Element element = (Element) a_content;
					return TAG_COMPONENT.equals(element.getName())
							&& VALUE_TITLES.equals(element
									.getAttributeValue(ATTR_NAME));
				}
				return false;
			}
		});
		// The first titles component with a matching child and CDATA wins; later ones are not
		// looked at.
		while (iter.hasNext()) {
			Element titlesComponent = (Element) iter.next();
			Element titleProperty = getChildWithName(titlesComponent,
					a_homepageId);
			if (titleProperty != null) {
				List content = titleProperty.getContent(new Filter() {
					public boolean matches(Object a_content) {
						return a_content instanceof CDATA;
					}
				});
				if (content != null && content.size() > 0) {
					CDATA cdata = (CDATA) content.get(0);
					String text = cdata.getTextTrim();
					if (text.indexOf('=') != -1) {
						return text.split("=")[1];
					} else {
						return text;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Stores the homepage archive, then the homepage's translation resources as separate archives,
	 * all with the same override flag. The archive file must already exist, since it is stored
	 * from its parent directory together with the info; extractI18NProperties is given the info's
	 * id.
	 */
	private void storeHomepage(IHomepageInfo a_homepageInfo,
			File a_homepageArchiveFile, HomepageProfile prof, String language,
			boolean override) throws HomepageException, UserContextException,
			IOException {
		HomepageStorage storage = getStorage();
		IHomepageArchive homepageArchive;
		homepageArchive = new HomepageArchive(
				a_homepageArchiveFile.getParentFile(), a_homepageInfo);
		storage.store(homepageArchive, override);
		// create homepage's i18nproperties
		Map<String, List<String[]>> propertyMap = extractI18NProperties(prof,
				a_homepageInfo.getId());
		File[] propertyArchiveFiles = saveI18NProperties(propertyMap, language);
		for (int i = 0; i < propertyArchiveFiles.length; i++) {
			File propertyFile = propertyArchiveFiles[i];
			// Each resource file gets its own info: the file name first, the homepage title with "
			// (homep. prop.)" appended, and the homepage's package and module.
			IHomepageInfo homepageInfo = new HomepageInfo(
					propertyFile.getName(), a_homepageInfo.getTitle()
							+ " (homep. prop.)", a_homepageInfo.getPackage(),
					a_homepageInfo.getModule());
			storage.store(
					new HomepageArchive(propertyFile.getParentFile(),
							homepageInfo), override);
		}
	}

	/**
	 * Builds the export document for one homepage and throws HomepageException -108 when the
	 * profile has no homepages category or no title for the homepage. Pruning runs in two passes:
	 * the first keeps startpages, layouts, titles and every 'items' component, the second keeps
	 * only the items the homepage's startpages name in their actions.
	 */
	private Document extractHomepagesFragment(HomepageProfile a_profile,
			String a_homepage) throws UserContextException, HomepageException {
		UserContext uc = new UserContext(null, a_profile.getUser(),
				a_profile.getName());
		// get 'homepages' category
		org.w3c.dom.Element frag = uc.getWUCFragmentAsElement(VALUE_WEBTOP,
				VALUE_HOMEPAGES);
		if (frag == null) {
			throw new HomepageException("No Homepages defined for "
					+ a_profile.getUser() + "/" + a_profile.getName(),
					-108);
		}
		// The root is detached from its Document because JDOM only adds elements without a parent,
		// and it is later placed under APPLICATION; the same Document is reused as the output with
		// a new root.
		Element homepagesCategory = getBuilder().build(frag);
		Document document = (Document) homepagesCategory.getParent();
		document.detachRootElement();
		// get all 'items'-component-names: used to delete non-existing items
		List<String> itemNames = getItemComponentNames(homepagesCategory);
		String[] childrenToKeep = Util.concat(new String[] { VALUE_STARTPAGES,
				VALUE_LAYOUTS, VALUE_TITLES }, itemNames
				.toArray(new String[itemNames.size()]));
		// remove all components but 'startpages', 'layouts', 'titles' and the
		// 'items' components
		filter(homepagesCategory, childrenToKeep);
		// filter out all components which are not for the homepage
		List homepagesComponents = homepagesCategory
				.getContent(new Filter() {
					// After the first filter every remaining child is an Element with a NAME from
					// the keep list, so the name here is not null; items components are not
					// matched.
					public boolean matches(Object a_object) {
						if (a_object instanceof Element) {
							String name = ((Element) a_object)
									.getAttributeValue(ATTR_NAME);
							return name.equals(VALUE_STARTPAGES)
									|| name.equals(VALUE_LAYOUTS)
									|| name.equals(VALUE_TITLES);
						} else {
							return false;
						}
					}
				});
		Iterator<Element> iter = homepagesComponents.iterator();
		while (iter.hasNext()) {
			Element componentElement = iter.next();
			// Inside startpages, layouts and titles only the child named exactly after the
			// homepage survives; a titles component left empty means the homepage is not defined
			// for this profile.
			filter(componentElement, new String[] { a_homepage });
			if (VALUE_TITLES.equals(componentElement.getAttributeValue(ATTR_NAME))) {
				if (componentElement.getChildren().size() == 0) {
					throw new HomepageException("Homepage \"" + a_homepage
							+ "\" undefined for " + a_profile.getUser() + "/"
							+ a_profile.getName(),
							-108);
				}
			}
		}
		// find all 'items' used by the given homepage
		// by searching the 'startpages' for actions
		List<String> validItemNames = new ArrayList<String>();
		Element startPages = getChildWithName(homepagesCategory,
				VALUE_STARTPAGES);
		if (startPages != null) {
			Iterator iter1 = startPages.getDescendants(new Filter() {
				public boolean matches(Object a_object) {
					return a_object instanceof CDATA;
				}
			});
			while (iter1.hasNext()) {
				CDATA cdata = (CDATA) iter1.next();
				String text = cdata.getText();
				// action=
				int actionIndex = 0;
				int semicolonIndex = 0;
				int startIndex = 0;
				// Finds every 'action=' in the CDATA; each value runs up to the next ';', which
				// must follow every occurrence, and the next search starts at that ';'. For
				// "action=orders;x=1;action=stock;" this records itemsorders and itemsstock, then
				// indexOf returns -1 and the loop ends.
				while (actionIndex != -1) {
					actionIndex = text.indexOf(KEY_ACTION, startIndex);
					if (actionIndex != -1) {
						actionIndex += KEY_ACTION.length();
						semicolonIndex = text.indexOf(';', actionIndex);
						String actionName = Util.trimQuotes(text.substring(
								actionIndex, semicolonIndex));
						validItemNames.add("items" + actionName);
					}
					startIndex = semicolonIndex;
				}
			}
		}
		// keep only the 'items' referenced by the startpages
		childrenToKeep = Util.concat(new String[] { VALUE_STARTPAGES,
				VALUE_LAYOUTS, VALUE_TITLES }, validItemNames
				.toArray(new String[validItemNames.size()]));
		// Because startpages was already reduced to this homepage's child, only its actions count;
		// a homepage without startpages keeps no items at all.
		filter(homepagesCategory, childrenToKeep);
		// append the shortcut categories 'shortcuts' (if any)
		List<Element> shortcutCategories = getHomepageShortcutList(
				new String[] { a_homepage }, uc);
		// construct include/sourcedocument structure
		Element applicationElement = new Element(TAG_APPLICATION);
		applicationElement.setAttribute(ATTR_NAME, VALUE_WEBTOP);
		applicationElement.addContent(homepagesCategory);
		// The shortcut categories were removed from their own freshly built fragment, so they have
		// no parent and can be added here.
		for (Element shortcutCategory : shortcutCategories) {
			applicationElement.addContent(shortcutCategory);
		}
		// The root INCLUDE carries the homepage id, DUPLICATE and the source user and profile, and
		// holds APPLICATION NAME=webtop with the pruned homepages category followed by the
		// shortcut categories.
		Element includeElement = new Element(TAG_INCLUDE);
		includeElement.addContent(applicationElement);
		includeElement.setAttribute(ATTR_DUPLICATE, VALUE_OVERWRITE_EX_OWNER);
		includeElement.setAttribute(ATTR_NAME, a_homepage);
		includeElement.setAttribute(ATTR_ORIGUSER, a_profile.getUser());
		includeElement.setAttribute(ATTR_ORIGCONTEXT, a_profile.getName());
		document.setRootElement(includeElement);
		return document;
	}

	/**
	 * Collects translation pairs for one homepage into a map from homepage id to [key, value]
	 * pairs, read from its title properties, the desc= entries of its startpages properties and
	 * the desc= entries of its shortcut categories. Every source is matched exactly against the
	 * given id, so the map holds at most one key, that id, and stays empty when nothing splits
	 * into two parts.
	 */
	private Map<String, List<String[]>> extractI18NProperties(
			HomepageProfile a_profile, String a_homepage)
			throws UserContextException {
		Map<String, List<String[]>> propertyMap = new HashMap<String, List<String[]>>();
		String userid = a_profile.getUser();
		String profile = a_profile.getName();
		// Copied into a final local so the anonymous filters can read it.
		final String homepage = a_homepage;
		UserContext uc = new UserContext(null, userid, profile);
		Element homepageTitles = m_builder.build(uc.getWUCFragmentAsElement(
				VALUE_WEBTOP, VALUE_HOMEPAGES, VALUE_TITLES));
		List titleProperties = homepageTitles.getContent(new Filter() {
			public boolean matches(Object a_arg) {
				if (a_arg instanceof Element) {
					Element propertyElement = (Element) a_arg;
					return hasName(propertyElement, new String[] { homepage });
				}
				return false;
			}
		});
		Iterator<Element> iter = titleProperties.iterator();
		while (iter.hasNext()) {
			Element propertyElement = iter.next();
			String homepageId = propertyElement.getAttributeValue(ATTR_NAME);
			// Only the first content node of a title property is read, and it is expected to be
			// CDATA.
			CDATA cdata = (CDATA) propertyElement.getContent(0);
			String titleData = cdata.getText();
			// Blank title data is skipped, and only text that Util.splitKeyValue turns into
			// exactly two parts becomes a pair.
			if (StringUtil.notEmpty(titleData)) {
				// If titleData != 'blank' this will extract the translations
				// into a key-value format that can be stored in a properties
				// object.
				String[] i18nTitle = Util.splitKeyValue(titleData);
				if (i18nTitle.length == 2) {
					if (!propertyMap.containsKey(homepageId)) {
						propertyMap.put(homepageId, new ArrayList<String[]>());
					}
					List<String[]> propertyList = propertyMap.get(homepageId);
					propertyList.add(i18nTitle);
				}
			}
		}
		org.w3c.dom.Element fragmentAsElement = uc
				.getWUCFragmentAsElement(VALUE_WEBTOP, VALUE_HOMEPAGES,
						VALUE_STARTPAGES);
		// The startpages fragment may be absent, in which case only titles and shortcuts
		// contribute.
		if (fragmentAsElement != null) {
			Element homepageStartpages = m_builder.build(fragmentAsElement);
			List startpageProperties = homepageStartpages
					.getContent(new Filter() {
						public boolean matches(Object a_arg) {
							if (a_arg instanceof Element) {
								Element propertyElement = (Element) a_arg;
								return hasName(propertyElement,
										new String[] { homepage });
							}
							return false;
						}
					});
			Iterator<Element> iter1 = startpageProperties.iterator();
			while (iter1.hasNext()) {
				Element propertyElement = iter1.next();
				String homepageId = propertyElement
						.getAttributeValue(ATTR_NAME);
				addDesc(propertyMap, propertyElement, homepageId);
			}
		}
		List<Element> shortcutCategories = getHomepageShortcutList(
				new String[] { homepage }, uc);
		for (Element shortcutElement : shortcutCategories) {
			String shortcutCategoryId = shortcutElement
					.getAttributeValue(ATTR_NAME);
			// category names may come without a '.' suffix
			int dotIndex = shortcutCategoryId.indexOf('.');
			// The id is the text between the 'shortcuts' prefix and the first '.', so
			// "shortcutsSALES.1" and "shortcutsSALES" both give "SALES"; this mirrors the match in
			// getHomepageShortcutList, so the id equals the homepage.
			String homepageId = shortcutCategoryId.substring(
					SHORTCUTS_PREFIX.length(), dotIndex > -1 ? dotIndex
							: shortcutCategoryId.length());
			addDesc(propertyMap, shortcutElement, homepageId);
		}
		return propertyMap;
	}

	/**
	 * Writes the document as pretty-printed XML into the temp directory of its homepage and
	 * returns the file. The directory is looked up with the untouched NAME attribute, before any
	 * shortening. In the second check an id "SALES" becomes "SALES" plus HOMEPAGE_ARCHIVE_EXT, and
	 * a 40-character id without the extension becomes its first 28 characters plus the extension.
	 */
	private File saveHomepageArchive(Document a_document) throws IOException {
		String name = a_document.getRootElement()
				.getAttributeValue(ATTR_NAME);
		File tempDir = getTempDirFor(name);
		// Names longer than MAX_FILENAME_LENGTH plus the extension are cut back to the part before
		// the extension. The next check then shortens that part to MAX_FILENAME_LENGTH and adds
		// the extension again. A name without the extension is left as it is here and shortened
		// by the next check.
		if (name.length() > MAX_FILENAME_LENGTH
				+ HOMEPAGE_ARCHIVE_EXT.length()
				&& name.indexOf(HOMEPAGE_ARCHIVE_EXT) != -1) {
			name = name.substring(0, name
					.indexOf(HOMEPAGE_ARCHIVE_EXT));
		}
		if (!name.endsWith(HOMEPAGE_ARCHIVE_EXT)) {
			name = getHomepageId4File(name);
			name += HOMEPAGE_ARCHIVE_EXT;
		}
		// Write file to the location specified above
		XMLOutputter outputter;
		outputter = new XMLOutputter(Format.getPrettyFormat());
		File archiveFile = new File(tempDir, name);
		outputter.output(a_document, new FileOutputStream(archiveFile));
		return archiveFile;
	}

	/**
	 * Writes one properties file per map entry and returns the files in the map's iteration order,
	 * which a HashMap does not fix. Each file is named from the shortened homepage id, '_', the
	 * code from LanguageToLCConverter or the raw language when that gives null, and
	 * HOMEPAGE_RESOURCE_EXT.
	 */
	private File[] saveI18NProperties(Map<String, List<String[]>> a_map,
			String a_language) throws IOException {
		String isoLC = LanguageToLCConverter.getLCIgnoringDefault(a_language);
		List<File> files = new ArrayList<File>();
		Iterator<Map.Entry<String, List<String[]>>> iter = a_map.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, List<String[]>> entry = iter.next();
			String homepageId = entry.getKey();
			String homepageId4File = getHomepageId4File(homepageId);
			UTF8Properties i18nProperties = new UTF8Properties();
			File i18nArchive = new File(
					getTempDirFor(homepageId4File), homepageId4File + "_"
							+ (isoLC != null ? isoLC : a_language)
							+ HOMEPAGE_RESOURCE_EXT);
			// An existing file for the same homepage and language is loaded first, so its other
			// keys are kept and matching keys take the new values.
			if (i18nArchive.exists()) {
				FileInputStream fis = new FileInputStream(i18nArchive);
				i18nProperties.load(fis);
				fis.close();
			}
			List<String[]> propertyList = entry.getValue();
			Iterator<String[]> iter1 = propertyList.iterator();
			while (iter1.hasNext()) {
				String[] propertieSet = iter1.next();
				// Keys are the trimmed id, '.', and the trimmed pair key, while the value is kept
				// as is: pair {"title", "Sales"} for homepage "SALES" is stored as
				// SALES.title=Sales.
				i18nProperties.setProperty(homepageId.trim() + "."
						+ propertieSet[0].trim(), propertieSet[1]);
			}
			FileOutputStream fos = new FileOutputStream(i18nArchive);
			i18nProperties.store(fos, null);
			fos.close();
			files.add(i18nArchive);
		}
		return files.toArray(new File[files.size()]);
	}

	/**
	 * Ids longer than MAX_FILENAME_LENGTH are cut to that length; ids of at most 28 characters
	 * come back unchanged.
	 */
	private String getHomepageId4File(String a_homepageId) {
		if (StringUtil.notEmpty(a_homepageId)
				&& a_homepageId.length() > MAX_FILENAME_LENGTH) {
			return a_homepageId.substring(0, MAX_FILENAME_LENGTH);
		}
		return a_homepageId;
	}

	/**
	 * Returns the webtop children whose NAME starts with 'shortcuts' and whose id, the text after
	 * that prefix up to the first '.', equals one of the given homepage ids. removeContent
	 * detaches them from a freshly built webtop element, so the caller can add them to another
	 * document.
	 */
	private List<Element> getHomepageShortcutList(final String[] homepageIdArray, UserContext uc)
			throws UserContextException {
		Element webtopApplication = m_builder.build(uc
				.getWUCFragmentAsElement(VALUE_WEBTOP));
		List shortcutCategories = webtopApplication.removeContent(new Filter() {
			public boolean matches(Object a_child) {
				if (a_child instanceof Element) {
					String name = ((Element) a_child)
							.getAttributeValue(ATTR_NAME);
					if (name.startsWith(SHORTCUTS_PREFIX)) {
						int dotIndex = name.indexOf('.');
						String firstNameSegment = dotIndex > -1 ? name
								.substring(0, dotIndex) : name;
						String id = firstNameSegment.substring(SHORTCUTS_PREFIX
								.length());
						return hasName(id, homepageIdArray);
					}
				}
				return false;
			}
		});
		return shortcutCategories;
	}

	/**
	 * Returns the first direct child whose NAME equals a_name, or null when none does.
	 */
	private Element getChildWithName(Element a_element, String a_name) {
		List<Element> children = a_element.getChildren();
		for (Element element : children) {
			String name = element.getAttributeValue(ATTR_NAME);
			if (name.equals(a_name)) {
				return element;
			}
		}
		return null;
	}

	/**
	 * Lists, in document order, the NAMEs of direct children that start with "items".
	 */
	private List<String> getItemComponentNames(Element homepagesCategory) {
		List<String> itemComponentNames = new ArrayList<String>();
		List<Element> children = homepagesCategory.getChildren();
		for (Element element : children) {
			String name = element.getAttributeValue(ATTR_NAME);
			if (name.startsWith("items")) {
				itemComponentNames.add(name);
			}
		}
		return itemComponentNames;
	}

	/**
	 * Adds a [key, value] pair to the homepage's list for every desc= entry in any CDATA below the
	 * element. Each value runs from after 'desc=' to the next ';', goes through Util.trimQuotes
	 * and is kept only if Util.splitKeyValue splits it in two. The list for an id is made on first
	 * use and shared by later calls, so titles, startpages and shortcuts all add to one list.
	 */
	private void addDesc(Map<String, List<String[]>> a_propertyMap,
			Element a_shortcutElement, String a_homepageId) {
		Iterator iterator = a_shortcutElement.getDescendants(new Filter() {
			public boolean matches(Object a_arg0) {
				return a_arg0 instanceof CDATA;
			}
		});
		while (iterator.hasNext()) {
			CDATA cdata = (CDATA) iterator.next();
			String text = cdata.getText();
			int descIndex = text.indexOf(CDATA_DESC);
			while (descIndex != -1) {
				String desc = text.substring(descIndex);
				int semicolonIndex = desc.indexOf(';');
				desc = desc.substring(CDATA_DESC.length(), semicolonIndex);
				desc = Util.trimQuotes(desc);
				String[] i18nDesc = Util.splitKeyValue(desc);
				if (i18nDesc.length == 2) {
					if (!a_propertyMap.containsKey(a_homepageId)) {
						a_propertyMap
								.put(a_homepageId, new ArrayList<String[]>());
					}
					List<String[]> propertyList = a_propertyMap
							.get(a_homepageId);
					propertyList.add(i18nDesc);
				}
				// semicolonIndex is relative to the substring starting at descIndex, so their sum
				// is the absolute position of that ';'; for "desc=a;desc=b;" the first match is at
				// 0, its ';' at 6, and the search from 6 finds the next desc= at 7.
				descIndex = text.indexOf(CDATA_DESC, descIndex
						+ semicolonIndex);
			}
		}
	}

	/**
	 * Removes every child that is not an Element, and every Element whose NAME is not in the keep
	 * list; an Element without NAME never matches and is removed as well.
	 */
	private void filter(Element a_homepageFragmentChild,
			final String[] a_childrenToKeep) {
		// remove all elements whose name is not in a_childrenToKeep
		a_homepageFragmentChild.removeContent(new Filter() {
			public boolean matches(Object a_child) {
				if (a_child instanceof Element) {
					return !hasName((Element) a_child, a_childrenToKeep);
				}
				// remove all non-elements
				return true;
			}
		});
	}

	private boolean hasName(Element a_element, String[] a_nameArray) {
		String name = a_element.getAttributeValue(ATTR_NAME);
		return hasName(name, a_nameArray);
	}

	/**
	 * Exact, case-sensitive comparison against each entry; a null name matches none of them.
	 */
	private boolean hasName(String a_name, String[] a_nameArray) {
		for (int i = 0; i < a_nameArray.length; i++) {
			String homepageName = a_nameArray[i];
			if (homepageName.equals(a_name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Exports the specified Homepage for the specified user + profile.
	 * 
	 * @param a_user
	 *            The user the Homepage needs to be exported for.
	 * @param a_profile
	 *            The profile the Homepage needs to be exported for.
	 * @param a_homepageId
	 *            The homepage id of the Homepage that needs to be exported.
	 * @param a_package
	 *            The package for which the Homepage needs to be exported.
	 * @param a_module
	 *            The package module for which the Homepage needs to be
	 *            exported.
	 * @param a_override
	 *            Passed on to the storage when storing the archives.
	 * @throws UserContextException
	 *             An exception occured while accessing the user's profile
	 *             information.
	 * @throws IOException
	 *             An exception occured while writing the Homepage XML data to
	 *             disk.
	 * @throws HomepageException
	 *             An exception occured while storing the Homepage (XML data).
	 */
	public final void exportHomepage(String a_user, String a_profile,
			String a_homepageId, String a_package, String a_module,
			boolean a_override) throws UserContextException, IOException,
			HomepageException {
		HomepageProfile homepageProfile = new HomepageProfile(a_profile,
				a_user);
		Document document = extractHomepagesFragment(homepageProfile,
				a_homepageId);
		// The title is read from the already pruned document, so only the homepage's own title
		// property can match; it may be null.
		String title = getHomepageTitle(document, a_homepageId);
		// The archive must be written before storeHomepage, which stores it from the file's
		// directory and uses the file name as the info's first value.
		File homepageArchiveFile = saveHomepageArchive(document);
		IHomepageInfo homepageInfo = new HomepageInfo(
				homepageArchiveFile.getName(), title, a_package, a_module);
		storeHomepage(homepageInfo, homepageArchiveFile, homepageProfile,
				getLanguage(homepageProfile), a_override);
	}

	/**
	 * Reads the first value of webtop/framework/i18n/NameValue from the profile's user context and
	 * returns the part after the first '=' in lower case, so "lang=English" gives "english" and a
	 * value without '=' comes back whole in lower case. Returns null when the lookup throws
	 * UserContextException or yields no iterator.
	 */
	private String getLanguage(HomepageProfile a_homepageProfile) {
		Iterator<String> values = null;
		try {
			UserContext context = new UserContext(null, a_homepageProfile
					.getUser(), a_homepageProfile.getName());
			values = context.getWUCValues(VALUE_WEBTOP,
					"framework",
					"i18n",
					"NameValue");
		} catch (UserContextException e) {
			// ignore exception
		}
		// determine language
		if (values != null) {
			String langProp = values.next();
			return langProp.substring(langProp.indexOf("=") + 1).toLowerCase();
		}
		return null;
	}

	/**
	 * @param a_args
	 *            -e A valid <code>Environment</code> configured with the web
	 *            tier. -u A valid baan user with access to the specified
	 *            environment and the web tier. -p The password for the
	 *            specified user. -f A comma separated file containing
	 *            information about homepages that need to be imported/exported.
	 *            -t A directory to be used to store temporary data. This value
	 *            is optional. If not specified it defaults to the system's
	 *            temporary directory. -l A file to write the log report to. If
	 *            not specified the log information is sent to stdout.
	 */
	public static void main(String[] a_args) {
		// Saved because -l redirects System.out and System.err to the log file; both are restored
		// before the final exit.
		PrintStream consoleOut = System.out;
		PrintStream consoleErr = System.err;
		HomepageCLIHelper helper = new HomepageCLIHelper();
		AutoHelpParser parser = new AutoHelpParser();
		CmdLineParser.Option environmentOption = parser
				.addHelp(parser.addStringOption('e', "environment"),
						"Environment to connect with to access homepage archive (required)");
		CmdLineParser.Option packcombOption = parser
				.addHelp(parser.addStringOption('c', "packcomb"),
						"Package combination for environment to connect with to access homepage archive (required)");
		CmdLineParser.Option userOption = parser.addHelp(parser.addStringOption('u',
				"user"), "User name to login with into the specified environment (required)");
		CmdLineParser.Option passwordOption = parser.addHelp(parser.addStringOption('p',
				"password"), "Password to login with into the specified environment (required)");
		CmdLineParser.Option fileOption = parser.addHelp(parser.addStringOption('f', "file"),
				"Comma separated file containing information about homepages that need to be imported/exported (required)");
		CmdLineParser.Option tempDirOption = parser.addHelp(parser.addStringOption('t',
				"tempdir"), "Directory to store temporary data (optional - defaults to system temporary directory)");
		CmdLineParser.Option logDirOption = parser.addHelp(parser.addStringOption('l',
				"logfile"), "File where the log report is written to (optional - output defaults to console)");
		CmdLineParser.Option infoOption = parser.addHelp(parser.addBooleanOption('i',
				"info"), "Displays available environments (optional)");
		CmdLineParser.Option diagOption = parser.addHelp(parser.addBooleanOption('d',
				"diag"), "Diagnostics (optional)");
		try {
			// When parseWithHelpCheck returns true the program exits with status 0 before any
			// option is read.
			if (parser.parseWithHelpCheck(a_args)) {
				System.exit(0);
			}
			Object diag = parser.getOptionValue(diagOption);
			// An absent -d flag counts as false.
			helper.setInDiagMode(diag == null ? false : ((Boolean) diag)
					.booleanValue());
		} catch (CmdLineParser.IllegalOptionValueException e1) {
			helper.getRequiredOptionValue(parser, e1.getOption());
		} catch (CmdLineParser.UnknownOptionException e2) {
			helper.handleUnknownOption(e2.getOptionName());
		}
		// Check for specific options
		if (Boolean.TRUE.equals(parser.getOptionValue(infoOption))) {
			try {
				helper.displayEnvironments();
			} catch (HomepageException e) {
				helper.handleException(e);
			}
			System.exit(0);
		}
		// process main arguments & options
		String environment = helper.getRequiredOptionValue(parser,
				environmentOption);
		String pacc = helper.getRequiredOptionValue(parser, packcombOption);
		String user = helper.getRequiredOptionValue(parser, userOption);
		String password = helper.getRequiredOptionValue(parser, passwordOption);
		String homepagesFilename = helper.getRequiredOptionValue(parser,
				fileOption);
		// -t falls back to the JVM temp directory from java.io.tmpdir.
		String tempDir = (String) parser.getOptionValue(tempDirOption, System
				.getProperty("java.io.tmpdir"));
		String logFileName = (String) parser.getOptionValue(logDirOption);
		HomepageExport exporter = null;
		try {
			// Only the announcement lines go to the console; from the banner on, output and errors
			// go to the log stream.
			if (StringUtil.notEmpty(logFileName)) {
				System.out.println();
				System.out
						.println("Homepage Export --- Progress information will be written to "
								+ logFileName);
				System.out.println();
				// setup logging environment
				PrintStream logFileStream = helper
						.getLogFileStream(logFileName);
				System.setOut(logFileStream);
				System.setErr(logFileStream);
			}
			printExportBanner();
			System.out.println("Environment:        " + environment);
			System.out.println("Packet Combination: " + pacc);
			System.out.println("User:               " + user);
			System.out.println("Input File:         " + homepagesFilename);
			System.out.println("Temp Directory:     " + tempDir);
			System.out.println();
			String[][] homepageLines = helper.readCSVFile(new File(
					homepagesFilename));
			// Each CSV line must hold five values, used below in this order: user, profile,
			// homepage id, package, module.
			if (!helper.isValid(homepageLines)) {
				throw new HomepageException(
						"Format of input file incorrect. "
								+ "Each line must have 5 comma-separated values",
						-112);
			}
			if (homepageLines != null && homepageLines.length > 0) {
				// The connection is opened only when there is at least one line to export.
				exporter = new HomepageExport(environment, pacc, user,
						password, tempDir);
				helper.printProgress(new String[] { "User", "Profile",
						"Homepage", "Package", "Module" });
				helper.printProgressSeparator();
				for (int i = 0; i < homepageLines.length; i++) {
					String[] params = homepageLines[i];
					// Each line is exported with override true; a failure on one line is reported
					// with its values and the loop goes on with the next.
					try {
						exporter.exportHomepage(params[0].trim(), params[1]
								.trim(), params[2].trim(), params[3].trim(),
								params[4].trim(), true);
						helper.printProgress(params);
					} catch (IOException e) {
						helper.handleException(e, params);
					} catch (UserContextException e) {
						helper.handleException(e, params);
					} catch (HomepageException e) {
						helper.handleException(e, params);
					}
				}
			}
		} catch (BaanConnectionException e) {
			// Failures outside the per-line handling close the storage if the exporter was already
			// created, are reported, and end the program with status 1.
			if (exporter != null) {
				exporter.closeStorage();
			}
			helper.handleException(e);
			System.exit(1);
		} catch (IOException e) {
			if (exporter != null) {
				exporter.closeStorage();
			}
			helper.handleException(e);
			System.exit(1);
		} catch (HomepageException e) {
			if (exporter != null) {
				exporter.closeStorage();
			}
			helper.handleException(e);
			System.exit(1);
		}
		// Console streams are restored so output after the run no longer goes to the log file.
		System.setOut(consoleOut);
		System.setErr(consoleErr);
		// finished program successfully
		System.exit(0);
	}

	private static void printExportBanner() {
		System.out.println();
		System.out.println("Homepage Export");
		System.out.println("---------------");
		System.out.println();
	}
}
