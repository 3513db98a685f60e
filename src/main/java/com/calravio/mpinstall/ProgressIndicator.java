package com.calravio.mpinstall;

import com.installshield.product.ProductActionSupport;
import com.installshield.wizard.service.MutableOperationState;

import java.io.IOException;

/**
 * 
 * This class provides the tools for displaying the installer progress indicator
 *
 */
public class ProgressIndicator
{
	/**
	 * All progress state is static, so one unpack run at a time shares these counters, and every
	 * init overload replaces them.
	 */
	private static long					m_totalBytes;
	private static long					m_installedBytes;
	private static long					m_tomcatBytes, m_webtopBytes;
	private static MutableOperationState	m_progressIndicator;

	/**
	 * Initialize progress indicator object
	 * 
	 * @param strWebtop
	 *        string with path to webtop zip archive
	 * @param strMajordomo
	 *        string with path to tomcat zip archive
	 * @param support
	 *        pointer to ProductActionSupport object
	 */
	public static void init(String strWebtop, String strMajordomo, ProductActionSupport support)
	{
		m_progressIndicator = support.getOperationState();
		// Installed and total start at the same preset count, so the bar begins partway through
		// and the archive sizes added below stretch the total.
		m_installedBytes = 30136336;
		m_totalBytes = 30136336;
		calculateTotalBytes(strWebtop, strMajordomo);
	}

	/**
	 * Simplified initialization method (no accumulated byte count)
	 * 
	 * @param strWebtop
	 *        string with path to webtop zip archive
	 * @param support
	 *        pointer to ProductActionSupport object
	 */
	public static void init(String strWebtop, ProductActionSupport support)
	{
		m_progressIndicator = support.getOperationState();
		m_installedBytes = 0;
		m_totalBytes = 0;
		// The webtop path goes in the second slot here, so its size lands in m_webtopBytes and the
		// empty first path adds nothing.
		calculateTotalBytes("", strWebtop);
	}
	
	/**
	* Another (simplified) initialization method (different accumulated byte count)
	* 
	* @param zipfileByteCount
	*        byte count of zipfile
	* @param support
	*        pointer to ProductActionSupport object
	*/
	public static void init(long zipfileByteCount, ProductActionSupport support)
	{
		m_progressIndicator = support.getOperationState();
		// There is no archive scan here; the caller supplies the byte count, for example from
		// getZipSize.
		m_installedBytes = 30136336 + zipfileByteCount;
		m_totalBytes = 30136336 + zipfileByteCount;
	}
	

	public static void calculateTotalBytes(String strWebtop, String strMajordomo)
	{
		try
		{
			UnpackAction uaWebtop = new UnpackAction(strWebtop);
			UnpackAction uaMajordomo = new UnpackAction(strMajordomo);
			// The webtop archive size is stored in m_tomcatBytes and the other in m_webtopBytes;
			// only their sum is used here.
			m_tomcatBytes = uaWebtop.getSize();
			m_webtopBytes = uaMajordomo.getSize();
			// Adds to the preset from init rather than replacing it, so calling this twice counts
			// both archives twice.
			m_totalBytes += m_tomcatBytes + m_webtopBytes;
		}
		catch (IOException e)
		{
			LogFile.Log(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * This routine handles the updating of the progress indicator.
	 * 
	 * @param addedBytes is the number of bytes written in the last iteration.
	 */
	public static void updateStatus(long addedBytes)
	{
		m_installedBytes += addedBytes;
		// The minus one keeps the bar at 99 percent even when all bytes are counted. With a total
		// of 0 (the two-argument init and both archives missing or empty), this division throws
		// ArithmeticException.
		long done = (100 * m_installedBytes / m_totalBytes) - 1;
		// This throws a NullPointerException if no init method has run first.
		m_progressIndicator.setPercentComplete((int) done);
	}

	public static void setStatusDescription(String description)
	{
		m_progressIndicator.setStatusDescription(description);
	}

	public static void setStatusDetail(String detail)
	{
		m_progressIndicator.setStatusDetail(detail);
	}

	public static long getZipSize(String zipfile)
	{
		long size = 0L;
		try
		{
			// A file that cannot be opened gives 0 because UnpackAction sets its zip to null, so
			// an IOException rarely reaches this catch.
			size = new UnpackAction(zipfile).getSize();		
		}
		catch (IOException e)
		{
			LogFile.Log(e.getMessage());
			e.printStackTrace();
		}
		return size;
	}
}
