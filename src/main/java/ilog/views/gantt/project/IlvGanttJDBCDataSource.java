/*
 * Loads a table-based Gantt model from SQL queries, and stores those query settings in XML with
 * database file paths made relative to a base URL. When read runs, up to four query parameter
 * sets, for activities, resources, constraints and reservations, each feed a JDBC table model
 * through their own mapper. Serialization rewrites the path after the last DBQ= in each connection
 * URL so that it is relative to the base URL, and tags each query element with a model attribute.
 * Deserialization reads those elements back and resolves their relative paths against the base
 * URL. Path rewriting works on slash-separated components that the two locations share.
 */
package ilog.views.gantt.project;

import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.model.table.IlvTableGanttModel;
import ilog.views.util.data.IlvJDBCConnectionParameters;
import ilog.views.util.data.IlvJDBCQueryParameters;
import ilog.views.util.data.IlvJDBCTableModel;
import ilog.views.util.data.IlvTableModelMapper;
import ilog.views.util.internal.IlvURLUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class is an implementation of {@link IlvGanttDataSource} for connecting
 * to a SQL database.
 *
 */
public class IlvGanttJDBCDataSource
    extends IlvGanttDataSource {
    /**
     * Any of these four fields may be null, and a null field skips that part of the model in read
     * and in serialization.
     */
    private IlvJDBCQueryParameters activityQueryParameters;
    private IlvJDBCQueryParameters resourceQueryParameters;
    private IlvJDBCQueryParameters reservationQueryParameters;
    private IlvJDBCQueryParameters constraintQueryParameters;

    /**
     * Sets the activity query parameters.
     */
    public void setActivityQueryParameters(IlvJDBCQueryParameters activityQueryParameters)
    {
    	this.activityQueryParameters = activityQueryParameters;
    }

    /**
     * Returns the activity query parameters.
     */
    public IlvJDBCQueryParameters getActivityQueryParameters()
    {
    	return activityQueryParameters;
    }

    /**
     * @see ilog.views.gantt.project.IlvGanttDataSource#areActivitiesConfigured()
     */
    public boolean areActivitiesConfigured()
    {
    	// Configured means the parameters are set and their query is not the empty string.
    	return getActivityQueryParameters()!=null && !"".equals(getActivityQueryParameters().getQuery());
    }

    /**
     * Sets the resource query parameters.
     */
    public void setResourceQueryParameters(IlvJDBCQueryParameters resourceQueryParameters)
    {
    	this.resourceQueryParameters = resourceQueryParameters;
    }

    /**
     * Returns the resource query parameters.
     */
    public IlvJDBCQueryParameters getResourceQueryParameters()
    {
    	return resourceQueryParameters;
    }

    /**
     * @see ilog.views.gantt.project.IlvGanttDataSource#areResourcesConfigured()
     */
    public boolean areResourcesConfigured()
    {
    	// Same rule as for activities, applied to the resource query.
    	return getResourceQueryParameters()!=null && !"".equals(getResourceQueryParameters().getQuery());
    }

    /**
     * Sets the reservation query parameters.
     */
    public void setReservationQueryParameters(IlvJDBCQueryParameters reservationQueryParameters)
    {
    	this.reservationQueryParameters = reservationQueryParameters;
    }

    /**
     * Returns the reservation query parameters.
     */
    public IlvJDBCQueryParameters getReservationQueryParameters()
    {
    	return reservationQueryParameters;
    }

    /**
     * @see ilog.views.gantt.project.IlvGanttDataSource#areReservationsConfigured()
     */
    public boolean areReservationsConfigured()
    {
    	return getReservationQueryParameters()!=null && !"".equals(getReservationQueryParameters().getQuery());
    }

    /**
     * Sets the constraint query parameters.
     */
    public void setConstraintQueryParameters(IlvJDBCQueryParameters constraintQueryParameters)
    {
    	this.constraintQueryParameters = constraintQueryParameters;
    }

    /**
     * Returns the constraint query parameters.
     */
    public IlvJDBCQueryParameters getConstraintQueryParameters()
    {
    	return constraintQueryParameters;
    }


    /**
     * @see ilog.views.gantt.project.IlvGanttDataSource#areConstraintsConfigured()
     */
    public boolean areConstraintsConfigured()
    {
    	return getConstraintQueryParameters()!=null && !"".equals(getConstraintQueryParameters().getQuery());
    }

    public void read(IlvGanttModel model) throws Exception
    {
    	// Only a table Gantt model can take the mappers, so any other model is rejected before a
    	// connection opens.
    	if(!(model instanceof IlvTableGanttModel))
    	{
    	    throw new IllegalArgumentException("IlvGanttModel must be an IlvTableGanttModel subclass");
    	}
    	IlvTableGanttModel tableGanttModel = (IlvTableGanttModel) model;

    	// Holds the connections opened during this read, keyed by their connection parameters, so
    	// queries whose parameters are equal keys share one connection.
    	HashMap openedConnections = new HashMap(4);
    	if(activityQueryParameters!=null)
    	{
		// Builds the table model from the query and its parameters over a possibly shared
		// connection, binds it to the mapper carried by the query parameters, then hands that
		// mapper to the model.
		IlvJDBCTableModel tableModel = new IlvJDBCTableModel(
			openConnection(openedConnections, activityQueryParameters.getConnection()),
			activityQueryParameters.getQuery(),
			activityQueryParameters.getQueryParameters());

		IlvTableModelMapper activityMapper = activityQueryParameters.getMapper();
		activityMapper.setTableModel(tableModel);
		tableGanttModel.setActivityMapper(activityMapper);
    	}
    	if(resourceQueryParameters!=null)
    	{
		IlvJDBCTableModel tableModel = new IlvJDBCTableModel(
			openConnection(openedConnections, resourceQueryParameters.getConnection()),
			resourceQueryParameters.getQuery(),
			resourceQueryParameters.getQueryParameters());

		IlvTableModelMapper resourceMapper = resourceQueryParameters.getMapper();
		resourceMapper.setTableModel(tableModel);
		tableGanttModel.setResourceMapper(resourceMapper);
    	}
    	if(constraintQueryParameters!=null)
    	{
		IlvJDBCTableModel tableModel = new IlvJDBCTableModel(
			openConnection(openedConnections, constraintQueryParameters.getConnection()),
			constraintQueryParameters.getQuery(),
			constraintQueryParameters.getQueryParameters());

		IlvTableModelMapper constraintMapper = constraintQueryParameters.getMapper();
		constraintMapper.setTableModel(tableModel);
		tableGanttModel.setConstraintMapper(constraintMapper);
    	}
    	if(reservationQueryParameters!=null)
    	{
		IlvJDBCTableModel tableModel = new IlvJDBCTableModel(
			openConnection(openedConnections, reservationQueryParameters.getConnection()),
			reservationQueryParameters.getQuery(),
			reservationQueryParameters.getQueryParameters());

		IlvTableModelMapper reservationMapper = reservationQueryParameters.getMapper();
		reservationMapper.setTableModel(tableModel);
		tableGanttModel.setReservationMapper(reservationMapper);
    	}

    	// Called after all mappers are set, so it sees every one of them.
    	tableGanttModel.initializeMapping();
    }

    private Connection openConnection(HashMap openedConnections, IlvJDBCConnectionParameters connectionParameters) throws Exception
    {
		// Looks up the connection by its parameters object; on a miss it opens a connection
		// through the parameters and records it, so later queries in the same read reuse it.
		Connection connection = (Connection) openedConnections.get(connectionParameters);
		if(connection==null)
		{
		    connection = connectionParameters.getConnection();
		    openedConnections.put(connectionParameters, connection);
		}
		return connection;
    }

    public void write(IlvGanttModel model) throws Exception
    {
    	// Writing is not supported
    }

    /**
     * Each field is written in its relative version; the fields themselves keep their DBQ paths.
     * The model attribute tells deserializeImpl which field to fill.
     */
    protected void serializeImpl(Element element) throws Exception
    {
	// In the serialization process, the "DBQ" parameter of the database
	// connection string is replaced by a relative path
    	if(activityQueryParameters!=null)
    	{
    	    // A rewritten copy is serialized; when no base URL is set or no DBQ= is found, the
    	    // original parameters are serialized unchanged.
    	    Element queryElem = makeRelativeQueryParameters(activityQueryParameters).serialize(element);
    	    queryElem.setAttribute("model", "activities");
    	    element.appendChild(queryElem);
    	}
    	if(resourceQueryParameters!=null)
    	{
    	    Element queryElem = makeRelativeQueryParameters(resourceQueryParameters).serialize(element);
    	    queryElem.setAttribute("model", "resources");
    	    element.appendChild(queryElem);
    	}
    	if(constraintQueryParameters!=null)
    	{
    	    Element queryElem = makeRelativeQueryParameters(constraintQueryParameters).serialize(element);
    	    queryElem.setAttribute("model", "constraints");
    	    element.appendChild(queryElem);
    	}
    	if(reservationQueryParameters!=null)
    	{
    	    Element queryElem = makeRelativeQueryParameters(reservationQueryParameters).serialize(element);
    	    queryElem.setAttribute("model", "reservations");
    	    element.appendChild(queryElem);
    	}
    }

    protected void deserializeImpl(Element element) throws Exception
    {
        // Searches all descendants named query. An element whose model attribute matches none of
        // the four names is ignored, and a later element with the same name replaces an earlier
        // one.
        NodeList queryElems = element.getElementsByTagName("query");
        for(int i=0; i<queryElems.getLength(); i++)
        {
            Element queryElem = (Element) queryElems.item(i);
            if("activities".equals(queryElem.getAttribute("model")))
            {
                // Each deserialized set is resolved at once against the base URL, which
                // deserialize assigns before calling this method.
                activityQueryParameters = IlvJDBCQueryParameters.deserialize(element, queryElem);
                activityQueryParameters = resolveQueryParameters(activityQueryParameters);
            }
            else if("resources".equals(queryElem.getAttribute("model")))
            {
                resourceQueryParameters = IlvJDBCQueryParameters.deserialize(element, queryElem);
                resourceQueryParameters = resolveQueryParameters(resourceQueryParameters);
            }
            else if("constraints".equals(queryElem.getAttribute("model")))
            {
                constraintQueryParameters = IlvJDBCQueryParameters.deserialize(element, queryElem);
                constraintQueryParameters =resolveQueryParameters(constraintQueryParameters);
            }
            else if("reservations".equals(queryElem.getAttribute("model")))
            {
                reservationQueryParameters = IlvJDBCQueryParameters.deserialize(element, queryElem);
                reservationQueryParameters =resolveQueryParameters(reservationQueryParameters);
            }
        }
    }

    private IlvJDBCQueryParameters resolveQueryParameters(IlvJDBCQueryParameters queryParameters)
    {
        IlvJDBCQueryParameters result = queryParameters;
        URL baseURL = getBaseURL();
        // Without a base URL, or without DBQ= in the connection URL, the parameters are returned
        // unchanged.
        if(baseURL!=null)
        {
            IlvJDBCConnectionParameters connectionParameters = queryParameters.getConnection();
            String connectionURL = connectionParameters.getURL();
            int index = connectionURL.lastIndexOf("DBQ=");
            if(index!=-1)
            {
                // Everything after the last DBQ= is taken as the file path, so the path must end
                // the connection URL.
                String dbFilePath = connectionURL.substring(index+4);
                boolean startsWithSlash = false;
                // A path like /C:/db/x.dat is treated as a drive path written with a leading
                // slash: it is neither kept as absolute nor joined to the base, and below it only
                // loses that slash.
                if(dbFilePath.startsWith("/") && dbFilePath.length()>2 && dbFilePath.charAt(2)==':')//Windows OS
                {
                    startsWithSlash = true;
                }
                File file = new File(dbFilePath);
                if(!startsWithSlash && file.isAbsolute())
                {
                    // Keep absolute paths
                    return queryParameters;
                }
                // Keeps the URL up to and including DBQ=, so only the path is replaced.
                StringBuffer buffer = new StringBuffer(connectionURL.substring(0, index+4));
                String bastBaseURLString = IlvURLUtil.convertFileURLToFilename(baseURL);
                // Cuts the base file name after its last separator to get its folder; with no
                // separator, last is -1, the folder becomes empty and the path stays relative to
                // the working directory.
                int last = bastBaseURLString.lastIndexOf(File.separatorChar);
                if(last<bastBaseURLString.length())
                {
                    bastBaseURLString = bastBaseURLString.substring(0, last+1);
                }
                // Example: base file /p/chart.xml and path data/db.dat give /p/data/db.dat, which
                // getCanonicalFile then normalizes; if that fails, the joined file is kept as it
                // is.
                file = new File(bastBaseURLString+dbFilePath);
                try
                {
					file = file.getCanonicalFile();
				}
				catch (IOException e)
				{
					//Ignore
				}
                if(startsWithSlash)
                {
                    buffer.append(dbFilePath.substring(1).replace(File.separatorChar, '/'));
                }
                else
                {
                    // Separators become slashes, so the URL path uses slashes whatever the
                    // platform separator is.
                    buffer.append(file.toString().replace(File.separatorChar, '/'));
                }
                connectionURL = buffer.toString();
                // New connection and query parameter objects are built with all other settings
                // carried over, leaving the deserialized objects as they were.
                connectionParameters = new IlvJDBCConnectionParameters(connectionURL,
                                connectionParameters.getUserName(),
                                connectionParameters.getUserPassword(),
                                connectionParameters.getDriverClassName(),
                                connectionParameters.getDriverURL());
                result = new IlvJDBCQueryParameters(queryParameters.getQuery(),
                                queryParameters.getQueryParameters(),
                                connectionParameters,
                                queryParameters.getMapper());
            }
        }
        return result;
    }

    private IlvJDBCQueryParameters makeRelativeQueryParameters(IlvJDBCQueryParameters queryParameters)
    {
        IlvJDBCQueryParameters result = queryParameters;
        URL baseURL = getBaseURL();
        if(baseURL!=null)
        {
            IlvJDBCConnectionParameters connectionParameters = queryParameters.getConnection();
            String connectionURL = connectionParameters.getURL();
            int index = connectionURL.lastIndexOf("DBQ=");
            if(index!=-1)
            {
                // The file path is turned into an absolute file URL; if that fails, the original
                // parameters are returned.
                String dbFilePath = connectionURL.substring(index+4);
                File file = new File(dbFilePath);
                URL url = null;
                try
                {
                    url = IlvURLUtil.convertFileToAbsoluteURL(file);
                }
                catch (MalformedURLException e)
                {
                    // Error: return result
                }
                if(url!=null)
                {
                    // Example: a database at /p/data/db.dat with base /p/chart.xml is stored as
                    // DBQ=data/db.dat.
                    String newDBFilePath = relativePath(url, baseURL);
                    connectionURL = connectionURL.substring(0, index+4) + newDBFilePath;
                    connectionParameters = new IlvJDBCConnectionParameters(connectionURL,
                                    connectionParameters.getUserName(),
                                    connectionParameters.getUserPassword(),
                                    connectionParameters.getDriverClassName(),
                                    connectionParameters.getDriverURL());
                    result = new IlvJDBCQueryParameters(queryParameters.getQuery(),
                                    queryParameters.getQueryParameters(),
                                    connectionParameters,
                                    queryParameters.getMapper());
                }
            }
        }
        return result;
    }

    // Computes the path of url relative to baseURL.
    private static String relativePath(URL url, URL baseURL)
    {
        String ilv_pathURL =
            IlvURLUtil.convertFileURLToFilename(url).replace(File.separatorChar,'/');
        // URLs on a different protocol, host or port keep their full file path.
        if( !sameLocation( url, baseURL ) )
            return ilv_pathURL;
        String ilv_baseURLpath =
            IlvURLUtil.convertFileURLToFilename(baseURL).replace(File.separatorChar,'/');
        String ilv_query = url.getQuery();
        String ilv_ref   = url.getRef();
        List   ilv_urlComp  = splitPath (ilv_pathURL);
        // Identical paths give just their last component, such as chart.xml.
        if(ilv_pathURL.equals(ilv_baseURLpath))
            return (String)ilv_urlComp.get(ilv_urlComp.size()-1);
        List   ilv_baseComp = splitPath (ilv_baseURLpath);
        // A base path that does not end in a slash names a file, so its last component is dropped
        // to get the folder it sits in.
        if(!ilv_baseURLpath.endsWith("/"))  //if a file , not a dir
        {
            int i_size = ilv_baseComp.size()-1;
            ilv_baseComp.remove(i_size);
        }
        int    ilv_nComps   = commonPrefixLength (ilv_urlComp, ilv_baseComp);
        // With no shared leading component, the full path is returned.
        if(ilv_nComps==0)
            return ilv_pathURL;
        // When the whole URL path is a prefix of the base folder, one shared component is given
        // back so the result still names it; for url /p and base /p/sub/x.xml this yields ../../p.
        if(ilv_nComps==ilv_urlComp.size())
            ilv_nComps=ilv_nComps-1;
        ArrayList ilv_nPath = new ArrayList();
        for (int n=ilv_baseComp.size(); n>ilv_nComps; --n)
            ilv_nPath.add("..");
        for (int n=ilv_nComps; n<ilv_urlComp.size();  ++n) {
            Object o = ilv_urlComp.get(n);
            ilv_nPath.add(o);
        }
        return joinPath (ilv_nPath,ilv_ref,ilv_query);
    }

    private static boolean sameLocation (URL ilv_url, URL ilv_baseURL) {
        // Two URLs count as the same location when protocol, host and port are equal; paths are
        // not compared here.
        if (!ilv_url.getProtocol().equals(ilv_baseURL.getProtocol()))
            return false;
        if (!ilv_url.getHost().equals(ilv_baseURL.getHost()))
            return false;
        if (ilv_url.getPort()!=ilv_baseURL.getPort())
            return false;
        return true;
    }

    private static  List splitPath (String ilv_path) {
        List ilv_list = new ArrayList();
        // Only the text between slashes becomes components, so leading, trailing and repeated
        // slashes add no empty entries.
        StringTokenizer ilv_tokens = new StringTokenizer (ilv_path,"/");
        while (ilv_tokens.hasMoreElements()) {
            String ilv_name = (String)ilv_tokens.nextElement();
            if (ilv_name.length()==0)
                continue;
            ilv_list.add(ilv_name);
        }
        return ilv_list;
    }


    private static  int  commonPrefixLength (List ilv_name1, List ilv_name2) {
        // Counts leading components that are equal under case-sensitive string comparison,
        // stopping at the first mismatch or at the end of the shorter list.
        int  ilv_n    = 0;
        int  ilv_size = Math.min(ilv_name2.size(), ilv_name1.size());
        for (; ilv_n<ilv_size; ++ilv_n)
            if (!((String)ilv_name1.get(ilv_n)).equals((String)ilv_name2.get(ilv_n))) {
                return ilv_n;
            }
        return ilv_n;
    }


    private static  String joinPath (List<String> ilv_fileNames, String ilv_ref, String ilv_query) {
        // Joins components with slashes, then appends the reference after # and the query after ?,
        // each only when present.
        StringBuffer ilv_buf = new StringBuffer ();
        for (Iterator i = ilv_fileNames.iterator(); i.hasNext();) {
            String ilv_fileName = (String)i.next();
            ilv_buf.append(ilv_fileName);
            if (i.hasNext())
                ilv_buf.append("/");
        }
        if (ilv_ref!=null) {
            ilv_buf.append('#');
            ilv_buf.append(ilv_ref);
        }
        if (ilv_query!=null) {
            ilv_buf.append('?');
            ilv_buf.append(ilv_query);
        }
        return ilv_buf.toString();
    }

}
