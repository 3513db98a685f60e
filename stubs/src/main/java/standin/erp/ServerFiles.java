// Plain stand-in for the business-logic server (the ERP application server with its bshell), a
// host this tree does not hold: the files it serves and stores over the "socket" transport.
package standin.erp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The open files of one connection. A server path is looked up first among the files stored
 * before (below the store directory), then among the shipped files (resources
 * standin/erp/files/...). Written files go to the store directory when their last block arrives
 * or when they are closed.
 */
class ServerFiles
{
	static final int BLOCK = 4096;

	private final ErpData m_data;
	private final Map<Integer, String> m_paths = new HashMap<Integer, String>();
	private final Map<Integer, ByteArrayOutputStream> m_writes = new HashMap<Integer, ByteArrayOutputStream>();
	private int m_nextId = 1;

	ServerFiles(ErpData a_data)
	{
		m_data = a_data;
	}

	/**
	 * @return the file id, or -1 when a file to read does not exist
	 */
	int open(String a_path, boolean a_write)
	{
		if (!a_write && readContent(a_path) == null)
			return -1;
		int id = m_nextId++;
		m_paths.put(id, a_path);
		if (a_write)
			m_writes.put(id, new ByteArrayOutputStream());
		return id;
	}

	/**
	 * @return the whole content of a file opened for reading; null if the id is unknown
	 */
	byte[] read(int a_id)
	{
		String path = m_paths.remove(a_id);
		return path == null || m_writes.containsKey(a_id) ? null : readContent(path);
	}

	boolean write(int a_id, byte[] a_block, boolean a_eof)
	{
		ByteArrayOutputStream content = m_writes.get(a_id);
		if (content == null)
			return false;
		content.write(a_block, 0, a_block.length);
		return !a_eof || close(a_id);
	}

	boolean close(int a_id)
	{
		String path = m_paths.remove(a_id);
		ByteArrayOutputStream content = m_writes.remove(a_id);
		if (path == null)
			return false;
		if (content == null)
			return true;
		File file = m_data.storedFile(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			content.writeTo(out);
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	void closeAll()
	{
		m_paths.clear();
		m_writes.clear();
	}

	private byte[] readContent(String a_path)
	{
		File file = m_data.storedFile(a_path);
		try (InputStream in = file.isFile() ? new java.io.FileInputStream(file)
				: ServerFiles.class.getResourceAsStream("files/" + ErpData.relativePath(a_path)))
		{
			return in == null ? null : in.readAllBytes();
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
