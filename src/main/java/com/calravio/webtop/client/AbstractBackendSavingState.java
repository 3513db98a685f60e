package com.calravio.webtop.client;

import com.calravio.webtop.client.communication.Tracer;
import com.calravio.webtop.client.communication.UserContext;
import com.calravio.webtop.client.trusted.SystemUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Array;

/**
 * Provides the base structure used for declaring a backend that will use the
 * tree caching functionality.
 */
public abstract class AbstractBackendSavingState extends AbstractBackend
{
	/**
	 * Menu item for toggling menu caching.
	 */
	private Command m_toggleCacheMenuCommand;

	/**
	 * Command for refreshing the menu.
	 */
	private Command m_refreshMenu;

	/**
	 * Constructor
	 * 
	 * @param id
	 *            the id to assign to this backend
	 */
	public AbstractBackendSavingState(String id)
	{
		super(id);
	}

	/**
	 * Checks the given key against the current navigation key for this
	 * backend.
	 * 
	 * @param key
	 *            the key to check
	 * @param duringLoad
	 *            whether or not this is done during a load of the cache
	 * @return true if the key equals the current navigation key
	 */
	public final boolean isNavigationKeyValid(String key, boolean duringLoad)
	{
		// Throws NullPointerException when key is null; the navigation key itself may be null and
		// is still compared without error.
		return key.equals(getNavigationKey(duringLoad));
	}

	/**
	 * This method should create a unique String representation for this
	 * backend, based upon user and backend.
	 * 
	 * @param duringLoad
	 *            whether or not this method is being executed during a load of
	 *            tree cache or document cache
	 * @return the navigation key string
	 */
	public abstract String getNavigationKey(boolean duringLoad);

	/**
	 * {@inheritDoc}
	 */
	@Override
	public FormCommand[] getOptionsMenu()
	{
		// Both commands are rebuilt on every call, so the fields always point at the commands of
		// the most recently built options menu.
		m_toggleCacheMenuCommand = new Command(getFramework(), "WT_CACHEMENU", this, "toggleCacheMenu");

		// Reading the setting can also store the default true when no value has been saved yet.
		if (isCachingEnabled())
		{
			m_toggleCacheMenuCommand.select();
		}

		FormCommand toggleCacheMenuFormCommand = new FormCommand(m_toggleCacheMenuCommand, 2);
		toggleCacheMenuFormCommand.setName("toggle.cache.menu");

		m_refreshMenu = new Command(getFramework(), "WT_REFRESHMENU", this, "refreshMenu");

		FormCommand refreshMenuFormCommand = new FormCommand(m_refreshMenu, 0);
		refreshMenuFormCommand.setName("refresh.menu");

		// The two cache entries follow whatever the superclass supplies; a null superclass menu
		// yields only these two.
		return concatenateOptions(super.getOptionsMenu(), new FormCommand[]
		{ toggleCacheMenuFormCommand, refreshMenuFormCommand });
	}

	/**
	 * Action performed for toggling on and off the caching of the menu to disk.
	 */
	public void toggleCacheMenu()
	{
		boolean currentSet = isCachingEnabled();

		setCachingEnabled(!currentSet);

		// Branches on the value from before the toggle, so the menu item shows the new state.
		if (currentSet)
		{
			m_toggleCacheMenuCommand.unselect();
		}
		else
		{
			m_toggleCacheMenuCommand.select();
		}
		// Sets the selection once more from the stored value, so the menu item matches the setting
		// even if the write did not take.
		m_toggleCacheMenuCommand.select(isCachingEnabled());
	}

	/**
	 * Retrieves the current setting for whether the menu is saved to disk or
	 * not.
	 * 
	 * @return defaults to true if there is no record, else retrieves
	 *         preference declared
	 */
	public boolean isCachingEnabled()
	{
		boolean isEnabled = true;
		String enabledString = UserContext.getInstance(getFramework().getCommLib()).getWUCValue(getId(), "settings",
				"options", "menu.caching");

		// A missing or empty value counts as enabled and is written back, so later reads find a
		// stored value.
		if (enabledString == null || "".equals(enabledString))
		{
			setCachingEnabled(isEnabled);
		}
		else
		{
			// Boolean.valueOf is case-insensitive, and any text other than "true" reads as false.
			isEnabled = Boolean.valueOf(enabledString).booleanValue();
		}

		return isEnabled;
	}

	/**
	 * Sets the value for enabling the caching to disk for the menu.
	 * 
	 * @param isEnabled
	 *            true or false
	 */
	public void setCachingEnabled(boolean isEnabled)
	{
		UserContext.getInstance(getFramework().getCommLib()).setWUCValue(getId(), "settings", "options", "menu.caching",
				String.valueOf(isEnabled));
	}

	/**
	 * Refreshes the menu, through the common UI when running inside it,
	 * otherwise by reloading the tree and restoring its state.
	 */
	public void refreshMenu()
	{
		if (getFramework().getWebtop().inCommonUI())
		{
			getFramework().refreshCommonUIMenu("erp");
		}
		else
		{
			getNodeProvider().getTree().reloadAndRestoreState();
		}
	}

	/**
	 * Takes two FormCommand Arrays and concatenates them together.
	 * 
	 * @param optionsA
	 *            the first array
	 * @param optionsB
	 *            the second array
	 * @return the concatenated array
	 */
	protected FormCommand[] concatenateOptions(FormCommand[] optionsA, FormCommand[] optionsB)
	{
		// A null array yields the other array itself, not a copy, and two nulls yield null.
		if (optionsA == null)
		{
			return optionsB;
		}

		if (optionsB == null)
		{
			return optionsA;
		}

		// figure out the lengths
		FormCommand[] options = new FormCommand[Array.getLength(optionsA) + Array.getLength(optionsB)];

		// do the copies
		System.arraycopy(optionsA, 0, options, 0, Array.getLength(optionsA));
		// The second array starts at index optionsA.length, e.g. lengths 3 and 2 give a 5-element
		// array with B at indexes 3 and 4.
		System.arraycopy(optionsB, 0, options, Array.getLength(optionsA), Array.getLength(optionsB));

		return options;
	}

	/**
	 * This method will write the xml header element of the document. CDATA can
	 * be used at will by the implementation, but should pay attention that all
	 * symbols are accounted for and escaped.
	 * 
	 * @param writer
	 *            the writer to use to write out the xml element
	 * @throws IOException
	 *             if an IO error occurs
	 */
	public abstract void writeHeaderData(Writer writer) throws IOException;

	/**
	 * Wraps the subclass header data in a header element and flushes, so it is written before the
	 * node data that follows.
	 */
	public final void writeHeaderElement(Writer writer) throws IOException
	{
		writer.write("<header>");
		writeHeaderData(writer);
		writer.write("</header>");
		writer.flush();
	}

	/**
	 * Saves current user Information, as well as the menu structure to a file
	 * on the system for later use.
	 * 
	 * @see SystemUtil#getNavigationNodesSaveDirectory
	 */
	public void save()
	{
		// The parsed key becomes the file name, so characters that are invalid in Windows paths
		// are removed first.
		String key = getParsedNavigationKey(false);

		if (key == null)
		{
			Tracer.getInstance().trace("Navigation key for saving tree could not be found");
			return;
		}

		Tracer.getInstance().trace("Navigation key: " + key);

		Tree tree = getNodeProvider().getTree();

		// Stops node downloading before the write starts, so the saved tree does not change while
		// it is written.
		tree.disallowNodeDownloading();

		try
		{

			String dirPath = SystemUtil.getNavigationNodesSaveDirectory();
			// Assumes the directory path already ends with a separator, since the key is appended
			// directly.
			String path = dirPath + key + ".xml";
			// Written as UTF-8; the order is header, nodes, then tree state, all inside a single
			// menuSave root element.
			OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
			writer.write("<menuSave>");
			writeHeaderElement(writer);
			getNodeProvider().writeToXmlFile(tree.getRootNode(), writer);
			tree.storeTreeStateToXml(writer);
			writer.write("</menuSave>");
			writer.flush();
			writer.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Tracer.getInstance().trace("Saving of navigation failed: " + e.getMessage());
		}
	}

	/**
	 * Parses out the character sequences that cause problems for files when
	 * trying to save/load them into/from memory.
	 */
	public String getParsedNavigationKey(boolean duringLoad)
	{
		String unparsedKey = getNavigationKey(duringLoad);
		if(unparsedKey != null){
			// Removing dots also stops the key from forming a relative path or a second extension,
			// e.g. "a.b/c" becomes "abc".
			unparsedKey = unparsedKey.replace(".", "");
			unparsedKey = unparsedKey.replace("/", "");
			unparsedKey = unparsedKey.replace("\\", "");
			unparsedKey = unparsedKey.replace(":", "");
			unparsedKey = unparsedKey.replace("*", "");
			unparsedKey = unparsedKey.replace("?", "");
			unparsedKey = unparsedKey.replace("\"", "");
			unparsedKey = unparsedKey.replace("<", "");
			unparsedKey = unparsedKey.replace(">", "");
			unparsedKey = unparsedKey.replace("|", "");
	}

		String parsedKey = unparsedKey;

		return parsedKey;
	}

	/**
	 * Narrows the return type; this backend's provider must be an AbstractNodeProvider or the cast
	 * throws ClassCastException.
	 */
	@Override
	public AbstractNodeProvider getNodeProvider()
	{
		return (AbstractNodeProvider) super.getNodeProvider();
	}
}
