/*
 * Turns chart XML into JFreeChart images and serves them over HTTP. getChartHtml calls
 * getFileName, which calls generateChart to read the XML through ChartXMLReader and build one of
 * several chart kinds. getFileName then renders the chart as a numbered PNG in the temp directory
 * and fills a ChartRenderingInfo, which getChartHtml turns into an image map plus an IMG tag. A
 * later request passes that file path to sendAndDeleteChart, which accepts only chartN.png files
 * inside the temp directory, streams the file and deletes it. The temp directory and the file
 * counter are static and shared by all callers.
 */
package com.calravio.chart.server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Stroke;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpServletResponse;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.SeriesRenderingOrder;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.AbstractCategoryItemRenderer;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.servlet.ServletUtilities;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.DefaultKeyedValues;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.Dataset;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleInsets;
import org.jfree.util.UnitType;
import org.xml.sax.SAXException;

/**
 * ChartGenerator class:
 * This class parses chart xml data and generates a chart.
 * It enables getting an HTML img element with an image map for the chart and sending of chart images by HTTP
 */

public class ChartGenerator
{
    public static final Font                DEFAULT_AXIS_LABEL_FONT      = new Font("SansSerif", Font.BOLD, 10);
    public static final Paint               DEFAULT_AXIS_LABEL_PAINT     = new Color(0x336699);
    public static final RectangleInsets     DEFAULT_AXIS_LABEL_INSETS    = new RectangleInsets(3,3,3,3);
    
    public static final Font                DEFAULT_TICK_LABEL_FONT      = new Font("SansSerif", Font.PLAIN, 10);
    public static final Paint               DEFAULT_TICK_LABEL_PAINT     = Color.black;
    public static final RectangleInsets     DEFAULT_TICK_LABEL_INSETS    = new RectangleInsets(2,2,2,2);

    public static final Stroke              DEFAULT_TICK_STROKE          = new BasicStroke(1f);
    public static final Paint               DEFAULT_TICK_PAINT           = new Color(0x336699);

    /**
     * A dash array of {0, 2, 0, 2} with round caps draws zero-length dashes two units apart, and
     * each one shows as a round dot one unit wide, so range gridlines come out dotted.
     */
    public static final Stroke              DEFAULT_GRID_LINE_STROKE     = new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0f, new float[] {0f, 2f, 0f, 2f}, 0f);

    public static final RectangleInsets     DEFAULT_PLOT_INSETS          = new RectangleInsets(2,2,2,10);
    public static final RectangleInsets     DEFAULT_PIE_PLOT_INSETS      = new RectangleInsets(2,2,2,2);

    /**
     * Two units wide; applyDefaultPlotStyle sets it on every plot's main renderer, and the bar
     * case also sets it on each line overlay renderer.
     */
    public static final Stroke              DEFAULT_LINE_STROKE          = new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);

    public static final Paint[]             DEFAULT_LIGHT_COLORS         = new Paint[] {
        new Color(0xFF3333), new Color(0xCCFFCC), new Color(0xFFCCFF),
        new Color(0x9999FF), new Color(0xFFCCCC), new Color(0xFFCC33),
        new Color(0xCCCCFF) };
    
    /**
     * getSeriesPaint falls back to these ten paints when the reader gives no series paints,
     * cycling through them by series index.
     */
    public static final Paint[]             DEFAULT_DARK_COLORS          = new Paint[] {
        new Color(0x993333), new Color(0x669966), new Color(0x996699),
        new Color(0x336699), new Color(0x333399), new Color(0x999933),        
        new Color(0xFF3333), new Color(0x9999FF), new Color(0xFFCC33),
        new Color(0x5C81AA)};

    public static final double                DEFAULT_3D_EFFECT             = 10d;

    /**
     * Holds the number of the last chart file written; only changed inside a block synchronized on
     * ChartGenerator.class, and it starts again from zero whenever the class is loaded.
     */
    private static int                     s_chartCounter               = 0;
    /**
     * Set once by getFileName to java.io.tmpdir with a trailing separator, so file names can be
     * appended directly; sendAndDeleteChart reads it and uses java.io.tmpdir itself while it is
     * still null.
     */
    private static String                  TEMP_DIR;

    
    /** Enumerations for:
     ** ChartType
     ** SeriesType
     ** DataType
     */
    public enum ChartType
    {
        /**
         * getFileName maps its type string to one of these with valueOf on the upper-cased text,
         * so "linestair" selects LINESTAIR and an unknown name throws IllegalArgumentException.
         */
        PIE, BAR, HORIZONTALBAR, STACKEDBAR, AREA, LINE, LINESTAIR, LINESCATTER, LINESPLINE, SPLINE, XY
    }
    
    /**
     * Picks which series the category dataset builders take: NORMAL skips series whose
     * getShowAsLine() is true, LINE keeps only those series, and ALL keeps every series.
     */
    public enum SeriesType
    {
        NORMAL, LINE, ALL
    }

    /**
     * The reader reports the X axis as one of these kinds; DATE and TIME lead generateChart to
     * time-series datasets, STRING to category datasets, and the other kinds to numeric XY
     * datasets.
     */
    public enum DataType
    {
        DATE, STRING, LONG, TIME, DOUBLE
    }

    /**
     * This method checks if a given enum contains a value
     * @param clazz - The enum to check
     * @param type - The value to verify
     * @return - True if the enum contains the value, otherwise false
     */
    public static boolean enumContains(Class<?> clazz, String type)
    {
        // Each block runs only for its own enum class, and the names are compared after
        // upper-casing both sides, so "Pie" matches PIE; any other class falls through to false,
        // and a null type throws NullPointerException at toUpperCase.
        if (clazz.equals(ChartType.class))
            for (ChartType val : ChartType.values())
            {
                if (val.toString().toUpperCase().equals(type.toUpperCase()))
                    return true;
            }
        if (clazz.equals(SeriesType.class))
            for (SeriesType val : SeriesType.values())
            {
                if (val.toString().toUpperCase().equals(type.toUpperCase()))
                    return true;
            }
        if (clazz.equals(DataType.class))
            for (DataType val : DataType.values())
            {
                if (val.toString().toUpperCase().equals(type.toUpperCase()))
                    return true;
            }
        return false;
    }

    /**
     * Bar renderer whose 3D depth is fixed at 10 units across and 10 up, because both offset
     * getters ignore whatever offsets the base class holds.
     */
    static class CustomBarRenderer3D extends BarRenderer3D
    {
        private static final long serialVersionUID = -7806678298594668020L;

        @Override
        public double getXOffset()
        {
            return 10d;
        }

        @Override
        public double getYOffset()
        {
            return 10d;
        }

        public CustomBarRenderer3D()
        {
        }
    }

    /**
     * This method generates a chart according to the given XML
     * @param chartXML - A xml presents the information for the chart
     * @param skin - The background color of the chart
     * @param type - Type of the chart
     * @param width - the width of the chart
     * @param height - the height of the chart
     * @param chartServletUrl - This url enables retrieving of the chart image
     * @param lc - The language locale
     * @param inBiDiMode - BiDi indication
     * @return - The generated chart as HTML string
     * @throws IOException
     * @throws SAXException
     */
    public static String getChartHtml(String chartXML, String skin, String type, int width, int height, String chartServletUrl, String lc, boolean inBiDiMode) throws IOException, SAXException
    {
        // A one-element array lets getFileName hand back the rendering info it fills while
        // drawing; the image map below needs it.
        ChartRenderingInfo[] info = new ChartRenderingInfo[1];
        String filename = getFileName(chartXML, skin, type, width, height, info, lc, inBiDiMode);
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // The map name takes the number from the returned file name, such as map "CHART3" for
        // "chart3.png". The IMG tag's USEMAP below must use the same value.
        String name = new File(filename).getName();
        String mapName = "CHART" + name.substring("chart".length(), name.length() - ".png".length());
        // info[0] holds item shapes only after the PNG has been rendered, so this call has to come
        // after getFileName; the same width and height go to the rendering and to the IMG tag, so
        // the map coordinates match the displayed image.
        ChartUtilities.writeImageMap(pw, mapName, info[0], false);
        // The full server-side path goes in the filename parameter; sendAndDeleteChart later
        // receives it and checks it against the temp directory.
        pw.println("<IMG SRC='" + chartServletUrl + "?filename=" + filename
                + "' WIDTH='" + width
                + "' HEIGHT='" + height
                + "' BORDER='0' USEMAP='#"
                + mapName + "'>");

        // The HTML is read from the buffer before the writers are closed; the result is the MAP
        // element followed by the IMG line.
        String html = sw.toString();
        pw.close();
        sw.close();
        return html;
    }

    /**
     * This method sends a response containing a chart by the given HTTP server response
     * @param chartFileName - The chart file path
     * @param aResponse - The HTTP response to write the chart image
     * @throws IOException
     */
    public static void sendAndDeleteChart(String chartFileName, HttpServletResponse aResponse) throws IOException
    {
        File file = new File(chartFileName);
        // Canonical form of this directory is the only place files may be served from.
        File tempDir = new File(TEMP_DIR != null ? TEMP_DIR : System.getProperty("java.io.tmpdir"));
        // Only chart image files that resolve to inside the chart temp directory are served; any
        // other name is reported as not found, whether or not it exists.
        if (!isInsideDirectory(file, tempDir) || !file.getName().matches("chart\\d+\\.png"))
            throw new FileNotFoundException(chartFileName);
        // Streams the PNG to the response, and the file is deleted only after sending returns; if
        // sending throws, the file stays on disk.
        ServletUtilities.sendTempFile(file, aResponse);
        File delete = new File(chartFileName);
        delete.delete();
    }

    /**
     * Canonical paths resolve "..", "." and, where the platform supports them, symbolic links
     * before the comparison, so a name like "/tmp/../etc/chart1.png" is tested at its real
     * location.
     */
    private static boolean isInsideDirectory(File file, File dir) throws IOException
    {
        String dirPath = dir.getCanonicalPath();
        // The trailing separator stops a sibling such as "/tmp2/chart1.png" from passing as inside
        // "/tmp", since "/tmp2/" does not start with "/tmp/".
        if (!dirPath.endsWith(File.separator))
            dirPath += File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }
    
    /**
     * This method returns a complete path to a chart image the given parameters and saves it to the disk
     * @param chartXML - A xml presenting the information for the chart
     * @param a_skin - The background color of the chart
     * @param a_type - Type of the chart
     * @param a_width - the width of the chart
     * @param a_height - the height of the chart
     * @param a_out - This Object array will contain the chart rendering information
     * @param a_lc - The language locale
     * @param inBiDiMode - BiDi indication
     * @return - The path to the generated chart image
     * @throws IOException
     * @throws SAXException
     */
    public static String getFileName(String chartXML, String a_skin, String a_type, int a_width, int a_height, Object[] a_out, String a_lc, boolean inBiDiMode) throws IOException, SAXException
    {
        // The temp directory is looked up on the first call only; later calls reuse the cached
        // value and skip the existence check.
        if (TEMP_DIR == null)
        {
            TEMP_DIR = System.getProperty("java.io.tmpdir");
            File check = new File(TEMP_DIR);
            if (!check.exists() || !check.isDirectory())
                throw new IOException("System property 'java.io.tmpdir' is not an existing directory.");
            if (!TEMP_DIR.endsWith(File.separator))
                TEMP_DIR += File.separator;
        }
        // The type string is upper-cased and passed to valueOf, so generateChart always gets a
        // non-null type from here and the XML's own TYPE attribute is ignored on this path.
        JFreeChart chart = generateChart(chartXML, a_skin, ChartType.valueOf(a_type.toUpperCase()), a_lc, inBiDiMode);

        // write chart
        ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());
        // The info object goes to the caller before rendering; saveChartAsPNG fills it while
        // drawing, so the caller sees the finished entities once this method returns. A null or
        // empty array is accepted and nothing is handed back.
        if ((a_out != null) && a_out.length > 0) a_out[0] = info;

        int chartNumber;
        // The increment is guarded so two requests never get the same number; on the first call
        // after loading, chartNumber is 1 and the file is chart1.png.
        synchronized (ChartGenerator.class)
        {
            chartNumber = ++s_chartCounter;
        }
        // This name pattern is exactly what sendAndDeleteChart accepts with its chart\d+\.png
        // check.
        String filename = TEMP_DIR + "chart" + chartNumber + ".png";
        File file = new File(filename);
        // The PNG is rendered at the requested size; the file is left in the temp directory until
        // sendAndDeleteChart removes it.
        ChartUtilities.saveChartAsPNG(file, chart, a_width, a_height, info);
        return filename;
    }

    /**
     * This method generates a chart according to the given XML
     * The chart is generated according to the given type, except when the given type is not specified,
     * when it is overrun by the type from the given chart XML
     * @param a_chartXML - A xml presents the information for the chart
     * @param a_skin - The background color of the chart
     * @param a_type - Type of the chart
     * @param a_lc - The language locale
     * @param inBiDiMode - BiDi indication
     * @return - The generated chart
     * @throws IOException
     * @throws SAXException
     */
    public static synchronized JFreeChart generateChart(String a_chartXML, String a_skin, ChartType a_type, String a_lc, boolean inBiDiMode) throws IOException, SAXException
    {
        // Background colour is worked out before parsing, and the same colour goes to the plot,
        // the chart, the legend and the pie labels below.
        Color bgColor = getBgColor(a_skin);

        ChartXMLReader reader = new ChartXMLReader(a_chartXML, a_lc, inBiDiMode);
        // A null type lets the XML decide; getFileName never passes null, so only direct callers
        // use the reader's type.
        ChartType type = a_type == null ? reader.getType() : a_type;

        // generate chart
        JFreeChart chart = null;
        
        // save current default locale
        Locale currentDefaultLocale = Locale.getDefault();
        
        // Locale.setDefault changes the locale of the whole JVM, which is why the method is
        // synchronized on the class; the date axis and createTimeSeriesDataset's Second objects
        // pick up the chart locale while it is set.
        if (reader.getXTypeIsDateOrTime())
            // temporarily set default locale to the chart locale
            Locale.setDefault(reader.getLocale());
        
        try
        {
        // Every ChartType constant has a case below, so chart is non-null by the time the common
        // styling after the switch runs.
        switch (type)
        {
            case PIE:
            {
                // Only the first series feeds a pie; the legend, tooltips and URLs are turned off,
                // so chart.getLegend() is null and the legend styling after the switch is skipped.
                PieDataset dataset = createPieDataset(reader);
                chart = ChartFactory.createPieChart(reader.getTitle(), dataset, false, false, false);
                PiePlot piePlot = (PiePlot)chart.getPlot();
                piePlot.setLabelLinksVisible(false);
                piePlot.setInsets(DEFAULT_PIE_PLOT_INSETS);
                piePlot.setOutlineStroke(new BasicStroke(0f));
                piePlot.setOutlinePaint(DEFAULT_TICK_LABEL_PAINT);
                piePlot.setLabelFont(DEFAULT_TICK_LABEL_FONT);
                piePlot.setLabelPaint(DEFAULT_TICK_LABEL_PAINT);
                piePlot.setLabelBackgroundPaint(bgColor);
                piePlot.setLabelOutlinePaint(bgColor);
                piePlot.setLabelShadowPaint(bgColor);
                piePlot.setShadowXOffset(0d);
                piePlot.setShadowYOffset(0d);
                // Slices are coloured by their position in the dataset, using the same palette
                // lookup as the series of the other chart kinds.
                for (int i = 0; i < dataset.getItemCount(); i++)
                    piePlot.setSectionPaint(dataset.getKey(i), getSeriesPaint(reader, i));
                break;
            }

            case BAR:
            case HORIZONTALBAR:
            {
                // normal data
                CategoryDataset barData = createCategoryDataset(reader, SeriesType.NORMAL);
                // Only series not flagged as lines form the bars; HORIZONTALBAR differs from BAR
                // only in plot orientation and category label angle.
                chart = ChartFactory.createBarChart(reader.getTitle(), reader.getXTitle(), reader.getYTitle(), barData, type == ChartType.HORIZONTALBAR ? PlotOrientation.HORIZONTAL : PlotOrientation.VERTICAL, true, false, false);

                CategoryPlot categoryPlot = (CategoryPlot)chart.getPlot();

                // The flat StandardBarPainter with no shadow replaces the default gradient look.
                BarRenderer barRenderer = ((BarRenderer)categoryPlot.getRenderer());
                barRenderer.setBarPainter(new StandardBarPainter());
                barRenderer.setShadowVisible(false);

                // add the series marked as line, as lines on this bar data.
                CategoryDataset[] lineData = createCategoryDatasetArray(reader, SeriesType.LINE);

                // Each line series gets its own dataset and renderer at an index just past the bar
                // rows. With the string sample in main, Serie 2 and Serie 4 make two bar rows, so
                // the line series Serie 1 and Serie 3 go to indices 2 and 3 and take paints 2 and
                // 3.
                for (int i = 0; i < lineData.length; i++)
                {
                    int seriesIndex = i + barData.getRowCount();
                    // Lines are drawn with no shapes at the points: the arguments turn lines on
                    // and shapes off.
                    AbstractCategoryItemRenderer itemRenderer = new LineAndShapeRenderer(true, false);
                    categoryPlot.setDataset(seriesIndex, lineData[i]);
                    itemRenderer.setPaint(getSeriesPaint(reader, seriesIndex));
                    itemRenderer.setStroke(DEFAULT_LINE_STROKE);
                    categoryPlot.setRenderer(seriesIndex, itemRenderer);
                }

                // This sets paints on the primary bar renderer by reader series index, while the
                // bars are numbered by their position among the non-line series. In the string
                // sample the bar rows Serie 2 and Serie 4 get paints 0 and 1, not paints 1 and 3.
                applySeriesPaint(reader, categoryPlot);

                // keep original series rendering order
                categoryPlot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);

                // A width ratio of 1 lets a category label take the full category width before it
                // wraps; vertical bars get labels turned 90 degrees, horizontal bars keep them
                // level.
                CategoryAxis domainAxis = categoryPlot.getDomainAxis();
                domainAxis.setMaximumCategoryLabelWidthRatio(1f);
                applyDefaultAxisStyle(domainAxis);
                domainAxis.setCategoryLabelPositions(type == ChartType.HORIZONTALBAR ? CategoryLabelPositions.STANDARD : CategoryLabelPositions.UP_90);
                applyDefaultAxisStyle(categoryPlot.getRangeAxis());
                applyDefaultPlotStyle(categoryPlot);
                break;
            }

            case STACKEDBAR:
            {
                // Every series is stacked here, line-flagged ones included, since the ALL overload
                // is used.
                Dataset data = createCategoryDataset(reader);
                chart = ChartFactory.createStackedBarChart(reader.getTitle(), reader.getXTitle(), reader.getYTitle(), (CategoryDataset) data, PlotOrientation.VERTICAL, true, false, false);

                CategoryPlot categoryPlot2 = (CategoryPlot)chart.getPlot();
                BarRenderer barRenderer2 = ((BarRenderer)categoryPlot2.getRenderer());
                barRenderer2.setBarPainter(new StandardBarPainter());
                barRenderer2.setShadowVisible(false);

                applySeriesPaint(reader, categoryPlot2);

                CategoryAxis domainAxis = categoryPlot2.getDomainAxis();
                applyDefaultAxisStyle(domainAxis);
                domainAxis.setMaximumCategoryLabelWidthRatio(1f);
                domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);
                applyDefaultAxisStyle(categoryPlot2.getRangeAxis());

                applyDefaultPlotStyle(categoryPlot2);

                break;
            }

            case LINE:
            case LINESTAIR:
            case LINESCATTER:
            case LINESPLINE:
            case SPLINE:
            case XY:
            {
                // Date or time X values make a time series, STRING X values make categories, and
                // anything else makes numeric XY points; only LINESTAIR changes the data, by
                // adding step points, and the other line-family types draw the same way as LINE.
                Object data = reader.getXTypeIsDateOrTime() ? createTimeSeriesDataset(reader, type == ChartType.LINESTAIR) : (reader.getXType() == DataType.STRING ? createCategoryDataset(reader) : createXYSeriesDataset(reader, type == ChartType.LINESTAIR));

                // A time series collection is an XYDataset, so date and time data always take the
                // XY branch and get an XYPlot, which setDateAxis relies on when it casts.
                chart = (data instanceof CategoryDataset) ? 
                        ChartFactory.createLineChart(reader.getTitle(), reader.getXTitle(), reader.getYTitle(), 
                                (CategoryDataset) data, PlotOrientation.VERTICAL, true, false, false)
                        : ChartFactory.createXYLineChart(reader.getTitle(), reader.getXTitle(), reader.getYTitle(), 
                                (XYDataset) data, PlotOrientation.VERTICAL, true, false, false);

                applyChartTheme(reader, chart.getPlot());
                break;
            }

            case AREA:
            {
                // Non-date X values are treated as category labels here, so numeric X such as the
                // long sample in main gives evenly spaced categories rather than a scaled axis.
                Object data = reader.getXTypeIsDateOrTime() ? createTimeSeriesDataset(reader, false) : createCategoryDataset(reader);
                chart = reader.getXTypeIsDateOrTime() ? ChartFactory.createXYAreaChart(reader.getTitle(), reader.getXTitle(), reader.getYTitle(), (XYDataset) data, PlotOrientation.VERTICAL, true, false, false) : ChartFactory.createAreaChart(reader.getTitle(), reader.getXTitle(), reader.getYTitle(), (CategoryDataset) data, PlotOrientation.VERTICAL, true, false, false);
                applyChartTheme(reader, chart.getPlot());
                break;
            }
        }

        // Pie charts have no legend, so this styling runs only for the other kinds.
        if (chart.getLegend() != null)
            applyLegendStyle(chart.getLegend(), bgColor);
        Plot plot = chart.getPlot();

        plot.setBackgroundPaint(bgColor);
        chart.setBackgroundPaint(bgColor);
        // The factory title is replaced so that it uses the small tick label font with zero
        // padding.
        TextTitle title = new TextTitle(reader.getTitle(), DEFAULT_TICK_LABEL_FONT);
        title.setPadding(new RectangleInsets(UnitType.RELATIVE, 0d, 0d, 0d, 0d));
        chart.setTitle(title);

        // The subtitle is added only when the XML supplies one, in a 12-point plain font.
        if (reader.getSubtitle() != null)
        {
            TextTitle subTitle = new TextTitle(reader.getSubtitle(), new Font("SansSerif", Font.PLAIN, 12));
            subTitle.setPadding(new RectangleInsets(UnitType.RELATIVE, 0d, 0d, 0d, 0d));
            chart.addSubtitle(subTitle);
        }

        }
        finally
        {
        // Restores the locale saved before the switch above, on every path.
        if (reader.getXTypeIsDateOrTime())
            // restore original default locale
            Locale.setDefault(currentDefaultLocale);
        }
        
        return chart;
    }

    /**
     * Mirrors a plot for right-to-left layout. Horizontal plots only move the domain axis to the
     * bottom-or-right side. A vertical category plot gets a rebuilt dataset in reversed column
     * order with the range axis on the right. A vertical XY plot has its domain axis inverted.
     */
    private static void applyBiDi(Plot plot, boolean isHorizontal)
    {
        if (plot instanceof CategoryPlot)
        {
            CategoryDataset origDataset = ((CategoryPlot) plot).getDataset();
            CategoryPlot catPlot = (CategoryPlot)plot;

            if (isHorizontal)
            {
                catPlot.setDomainAxisLocation(AxisLocation.BOTTOM_OR_RIGHT);
            }
            else
            {
                // Values are read as Double and unboxed into a new grid, so every cell must hold a
                // number.
                int nSeries = origDataset.getRowCount();
                int nXPoints = origDataset.getColumnCount();
                List<double[]> dataList = new ArrayList<double[]>();
                double[][] data = new double[nSeries][nXPoints];

                // reverse the data points
                for (int i = 0; i < nSeries; i++)
                {
                    int j = 0;

                    // j counts up while x counts down, so columns A, B, C holding 1, 2, 3 become
                    // 3, 2, 1; the column keys are reversed below to match.
                    for (int x = nXPoints - 1; x >= 0; x--)
                    {
                        data[i][j] = (Double) origDataset.getValue(i, x);
                        j++;
                    }

                    dataList.add(data[i]);
                }

                List<String> legends = new ArrayList<String>(origDataset.getRowKeys());
                Collections.reverse(legends);

                List<String> columnKeys = new ArrayList<String>(origDataset.getColumnKeys());
                Collections.reverse(columnKeys);

                // set the reversed dataset
                CategoryDataset reversedDataset = DatasetUtilities.createCategoryDataset(legends.toArray(new String[0]), columnKeys.toArray(new String[0]), dataList.toArray(new double[0][0]));
                // The new dataset replaces the primary dataset only; datasets at other indices are
                // left unchanged.
                catPlot.setDataset(reversedDataset);
                catPlot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_RIGHT);
            }
        }
        else if (plot instanceof XYPlot)
        {
            XYPlot xyPlot = (XYPlot)plot;
            if (isHorizontal)
                xyPlot.setDomainAxisLocation(AxisLocation.BOTTOM_OR_RIGHT);
            else
            {
                xyPlot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_RIGHT);
                xyPlot.getDomainAxis().setInverted(true);
            }
        }
    }

    /**
     * Styles a line or area plot. setDateAxis runs before the axis styling so that the new
     * DateAxis, rather than the replaced axis, gets the default fonts and paints.
     */
    private static void applyChartTheme(ChartXMLReader reader, Plot plot)
    {
        applySeriesPaint(reader, plot);
        setDateAxis(reader, plot);
        // Anything that is not a CategoryPlot is cast to XYPlot, so this works only for these two
        // plot kinds.
        applyDefaultAxisStyle(plot instanceof CategoryPlot ? ((CategoryPlot) plot).getDomainAxis() : ((XYPlot) plot).getDomainAxis());
        applyDefaultAxisStyle(plot instanceof CategoryPlot ? ((CategoryPlot) plot).getRangeAxis() : ((XYPlot) plot).getRangeAxis());
        applyDefaultPlotStyle(plot);
    }

    /**
     * Replaces the domain axis with a DateAxis titled with the X title and automatic tick units;
     * for date or time data the plot is always an XYPlot, so the cast holds.
     */
    private static void setDateAxis(ChartXMLReader reader, Plot plot)
    {
        // apply date style axis.
        if (reader.getXTypeIsDateOrTime())
        {
            DateAxis dateaxis = new DateAxis(reader.getXTitle());
            dateaxis.setAutoTickUnitSelection(true);
            ((XYPlot)plot).setDomainAxis(dateaxis);
        }
    }

    /**
     * Paints each reader series by its index on the plot's primary renderer only; renderers at
     * other indices keep the paints they already have.
     */
    private static void applySeriesPaint(ChartXMLReader reader, Plot plot)
    {
        int seriesCount = reader.getSeriesSize();

        for (int i = 0; i < seriesCount; i++)
        {
            if (plot instanceof CategoryPlot)
                ((CategoryPlot) plot).getRenderer().setSeriesPaint(i, getSeriesPaint(reader, i));

            if (plot instanceof XYPlot)
                ((XYPlot) plot).getRenderer().setSeriesPaint(i, getSeriesPaint(reader, i));
        }
    }

    /**
     * Gives every axis the same label and tick fonts, paints, insets and tick mark stroke.
     */
    private static void applyDefaultAxisStyle(Axis axis)
    {
        axis.setLabelFont(DEFAULT_AXIS_LABEL_FONT);
        axis.setLabelPaint(DEFAULT_AXIS_LABEL_PAINT);
        axis.setLabelInsets(DEFAULT_AXIS_LABEL_INSETS);
        axis.setTickLabelFont(DEFAULT_TICK_LABEL_FONT);
        axis.setTickLabelPaint(DEFAULT_TICK_LABEL_PAINT);
        axis.setTickLabelInsets(DEFAULT_TICK_LABEL_INSETS);
        axis.setTickMarkPaint(DEFAULT_TICK_PAINT);
        axis.setTickMarkStroke(DEFAULT_TICK_STROKE);
    }

    /**
     * Full alpha makes series opaque; both plot kinds then get the range axis on the left or
     * bottom, dotted range gridlines, a plot outline, forward rendering order and the two-unit
     * line stroke.
     */
    private static void applyDefaultPlotStyle(Plot plot)
    {
        plot.setForegroundAlpha(1f);

        // XY-plot styling
        if (plot instanceof XYPlot)
        {
            XYPlot xyPlot = (XYPlot)plot;
            xyPlot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
            xyPlot.setRangeGridlinePaint(DEFAULT_TICK_PAINT);
            xyPlot.setRangeGridlineStroke(DEFAULT_GRID_LINE_STROKE);
            xyPlot.setOutlinePaint(DEFAULT_TICK_LABEL_PAINT);
            // keep original series rendering order
            xyPlot.setSeriesRenderingOrder(SeriesRenderingOrder.FORWARD);
            xyPlot.getRenderer().setStroke(DEFAULT_LINE_STROKE);
        }

        // Category plot styling
        if (plot instanceof CategoryPlot)
        {
            CategoryPlot catPlot = (CategoryPlot)plot;
            catPlot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
            catPlot.setRangeGridlinePaint(DEFAULT_TICK_PAINT);
            catPlot.setRangeGridlineStroke(DEFAULT_GRID_LINE_STROKE);
            catPlot.setOutlinePaint(DEFAULT_TICK_LABEL_PAINT);
            // keep original series rendering order
            catPlot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
            catPlot.getRenderer().setStroke(DEFAULT_LINE_STROKE);

            // gap between the bars within a category
            CategoryItemRenderer categoryitemrenderer = catPlot.getRenderer();
            // An item margin of 0.1 leaves 10 percent of each category's width as gaps between the
            // bars inside it.
            if (catPlot.getRenderer() instanceof BarRenderer)
                ((BarRenderer) categoryitemrenderer).setItemMargin(0.1D);
        }
    }

    /**
     * Four named skins map to fixed colours. Any other text is parsed as a decimal RGB integer, so
     * "255" gives Color(0, 0, 255). Text that does not parse, including null, falls back to fully
     * transparent white.
     */
    private static Color getBgColor(String a_skin)
    {
        Color bgColor = null;

        if ("ms".equals(a_skin))
            bgColor = new Color(0xcc, 0xcc, 0xcc);
        else if ("purple".equals(a_skin))
            bgColor = new Color(0xe9, 0xea, 0xee);
        else if ("blue".equals(a_skin))
            bgColor = new Color(0xdb, 0xe9, 0xf7);
        else if ("ssa".equals(a_skin))
            bgColor = new Color(0xf4,0xf6,0xfa);
        else
            try { bgColor = new Color(new Integer(a_skin).intValue()); } catch (Exception e) { bgColor = new Color(0xFF, 0xFF, 0xFF, 0x00); }

        // Color(int) drops the top byte, so parsed skins are always opaque and only the fallback
        // is transparent.
        return bgColor;
    }

    /**
     * The legend gets the tick label font and paint, no padding, and the chart background colour.
     */
    private static void applyLegendStyle(LegendTitle legend, Color a_bgPaint)
    {
        legend.setItemFont(DEFAULT_TICK_LABEL_FONT);
        legend.setItemPaint(DEFAULT_TICK_LABEL_PAINT);
        legend.setPadding(0d, 0d, 0d, 0d);
        legend.setBackgroundPaint(a_bgPaint);
    }

    /**
     * Includes every series, whatever its line flag.
     */
    private static Dataset createCategoryDataset(ChartXMLReader reader)
    {
        return createCategoryDataset(reader, SeriesType.ALL);
    }

    /**
     * Builds one category dataset from the selected series. The categories come from the X values
     * of the first selected series, and each row holds its series' Y values. Every series must
     * have at least as many points as series 0.
     */
    private static CategoryDataset createCategoryDataset(ChartXMLReader reader, SeriesType seriesType)
    {
        int nSeries = reader.getSeriesSize();
        // The point count of series 0 sets the width for all series; extra points in other series
        // are ignored.
        int nXPoints = reader.getChartData(0).size();
        List<double[]> dataList = new ArrayList<double[]>();
        // Rows are indexed by reader position, but only the selected rows are copied to dataList,
        // so unselected rows leave unused zeroed slots here.
        double[][] data = new double[nSeries][nXPoints];
        String[] cats = new String[nXPoints];
        List<String> legend = new ArrayList<String>();

        boolean catInitDone = false;
        // keep unique cat names
        Hashtable<String, String> uniqueCats = new Hashtable<String, String>();

        //take data from objects
        for (int i = 0; i < nSeries; i++)
        {
            // With LINE, series not flagged as lines are skipped; with NORMAL or ALL, this test
            // never skips.
            if (!(reader.getChartData(i).getShowAsLine() || seriesType != SeriesType.LINE))
                continue;

            // With NORMAL, line-flagged series are skipped, which leaves them for the bar chart's
            // separate line datasets.
            if (reader.getChartData(i).getShowAsLine() && seriesType == SeriesType.NORMAL)
                continue;

            legend.add(reader.getChartData(i).m_title);

            // inner is X axis
            for (int x = 0; x < nXPoints; x++)
            {
                String[] elem = reader.getChartData(i).getData(x);
                // Category names are taken only from the first selected series; later series
                // supply only Y values by position.
                if (!catInitDone)
                {
                    String cat = elem[0].toString();
                    // Repeated X labels are made unique by prefixing spaces: "A", "A", "B" become
                    // "A", " A", "B", so each point keeps its own column.
                    while (uniqueCats.containsKey(cat))
                        cat = " " + cat;
                    cats[x] = cat;
                    uniqueCats.put(cat, cat);
                }
                // Y text is parsed as a double; non-numeric text throws NumberFormatException,
                // which is not caught here.
                data[i][x] = new Double(elem[1]).doubleValue();
            }

            catInitDone = true;
            dataList.add(data[i]);
        }

        // Legend titles, categories and selected rows are given in matching order; the series
        // titles become the row keys.
        CategoryDataset dataset = DatasetUtilities.createCategoryDataset(legend.toArray(new String[0]), cats, dataList.toArray(new double[0][0]));
        return dataset;
    }

    /**
     * Builds one single-row dataset per selected series, keyed by that series' title, so the bar
     * chart can attach each line series to its own renderer.
     */
    private static CategoryDataset[] createCategoryDatasetArray(ChartXMLReader reader, SeriesType seriesType)
    {
        int nSeries = reader.getSeriesSize();
        // The point count of series 0 is used for every series, as in createCategoryDataset.
        int nXPoints = reader.getChartData(0).size();

        // keep unique cat names
        Hashtable<String, String> uniqueCats = new Hashtable<String, String>();
        List<CategoryDataset> datasetArray = new ArrayList<CategoryDataset>();

        //take data from objects
        for (int i = 0; i < nSeries; i++)
        {
            // The same two filters as createCategoryDataset decide which series are taken.
            if (!(reader.getChartData(i).getShowAsLine() || seriesType != SeriesType.LINE))
                continue;

            if (reader.getChartData(i).getShowAsLine() && seriesType == SeriesType.NORMAL)
                continue;

            // Holds this series' points in X order, keyed by category name.
            DefaultKeyedValues values = new DefaultKeyedValues();

            // inner is X axis
            for (int x = 0; x < nXPoints; x++)
            {
                String[] elem = reader.getChartData(i).getData(x);
                String cat = elem[0].toString();

                // Spaces are prefixed only for the series at reader index 0; other series use
                // their X text as given, so a repeated label there maps to the same key.
                if (i == 0)
                    while (uniqueCats.containsKey(cat))
                        cat = " " + cat;

                // Names are recorded in a table shared by all series, so later duplicate checks
                // see earlier series' labels as well.
                uniqueCats.put(cat, cat);
                values.addValue(cat, new Double(elem[1]));
            }

            // Each dataset gets one row named by the series title.
            datasetArray.add(DatasetUtilities.createCategoryDataset(reader.getChartData(i).m_title, values));
        }

        return datasetArray.toArray(new CategoryDataset[0]);
    }

    /**
     * Makes one time series per reader series, with each point placed in the second that holds its
     * date or time. In stair mode a step point repeats the previous value just before each new
     * point. No two points of a series may fall in the same second, since TimeSeries rejects a
     * repeated period.
     */
    private static TimeSeriesCollection createTimeSeriesDataset(ChartXMLReader reader, boolean stair)
    {
        TimeSeriesCollection dataset = new TimeSeriesCollection();
        
        TimeZone timeZone;
        
        // Date values are placed in UTC and time values in the JVM default zone.
        if (reader.getXTypeIsDate())
    		timeZone = TimeZone.getTimeZone("UTC");
        else
        	timeZone = TimeZone.getDefault();

        // generateChart has already switched the default locale to the chart locale for date and
        // time data, so this picks up that locale.
        Locale locale = Locale.getDefault();
        
        for (int i = 0; i < reader.getSeriesSize(); i++)
        {
            TimeSeries s = new TimeSeries(reader.getChartData(i).m_title);
            for (int j = 0; j < reader.getChartData(i).size(); j++)
            {
                // For points at 0 and 60 seconds with Y values 10 and 40, a point (59 s, 10) is
                // added before (60 s, 40), so the line stays flat and then jumps.
                if (stair && j > 0)
                {
                    String oldValue = reader.getChartData(i).getData(j - 1)[1];
                    Date newDate = reader.getChartData(i).getDateOrTime(j);
                    // Uses the same time zone and locale as the data points, so the step point
                    // stays one second before the point that follows it.
                    newDate = new Date(newDate.getTime() - 1000); // one second before the next point
                    // The step point reuses the Y text of the previous point.
                    s.add(new Second(newDate, timeZone, locale), Double.valueOf(oldValue));
                }
                String[] data = reader.getChartData(i).getData(j);
                Date date = reader.getChartData(i).getDateOrTime(j);
                // Every original point is added after its step point, so the series keeps time
                // order.
                s.add(new Second(date, timeZone, locale), Double.valueOf(data[1]));
            }
            dataset.addSeries(s);
        }

        return dataset;
    }

    /**
     * Makes one numeric XY series per reader series, parsing both X and Y as doubles.
     */
    private static XYSeriesCollection createXYSeriesDataset(ChartXMLReader reader, boolean stair)
    {
        XYSeriesCollection dataset = new XYSeriesCollection();
        for (int i = 0; i < reader.getSeriesSize(); i++)
        {
            XYSeries s = new XYSeries(reader.getChartData(i).m_title);
            for (int j = 0; j < reader.getChartData(i).size(); j++)
            {
                // In stair mode, for X values 1 and 2 with Y values 10 and 20, a point (1.99999,
                // 10) is added before (2, 20), so the line holds the old value until just before
                // the next X.
                if (stair && j > 0)
                {
                    String oldValue = reader.getChartData(i).getData(j - 1)[1];
                    String[] newData = reader.getChartData(i).getData(j);

                    double newX = new Double(newData[0]) - 0.00001D; // just before the next point
                    double newY = new Double(oldValue);

                    s.add(newX, newY);
                }

                String[] data = reader.getChartData(i).getData(j);
                double x = new Double(data[0]).doubleValue();
                double y = new Double(data[1]).doubleValue();
                // The original point follows its step point, so each jump is a near-vertical
                // segment.
                s.add(x, y);
            }
            dataset.addSeries(s);
        }

        return dataset;
    }

    /**
     * Builds the pie slices from the first series only, with each X label as a slice key and its Y
     * as the slice size.
     */
    private static PieDataset createPieDataset(ChartXMLReader reader)
    {
        DefaultPieDataset data = new DefaultPieDataset();
        int nXPoints = reader.getChartData(0).size();

        // inner is X axis
        for (int x = 0; x < nXPoints; x++)
        {
            String[] elem = reader.getChartData(0).getData(x);
            // Setting a key that is already present replaces its value, so repeated X labels leave
            // one slice holding the last value.
            data.setValue(elem[0], new Double(elem[1]));
        }

        return data;
    }

    /**
     * Uses the reader's paints when it has any, otherwise the dark default palette, and wraps the
     * index so any series count has a colour.
     */
    private static Paint getSeriesPaint(ChartXMLReader a_reader, int seriesIndex)
    {
        Paint[] data = a_reader.getSeriesPaint();

        if (data == null)
            data = DEFAULT_DARK_COLORS;

        // The modulo cycles the palette: with the ten default paints, series 12 gets the paint at
        // index 2.
        return data[seriesIndex % data.length];
    }

    /**
     * Local demo: renders three sample XML documents in each listed chart type and shows the PNG
     * files as buttons in three windows. The files stay in the temp directory.
     */
    public static void main(String[] args)
    {
        try
        {
            // Series 4 carries TYPE='LINE', so in the bar cases it is drawn as a line over the
            // three bar series.
            String timeData =
                "<CHARTDATA " +
                "        TYPE='bar'" +
                "        TITLE='Chart demo'" +
                "        SUBTITLE='a שלום something'" +
                "        XTITLE='Bla&apos;s'" +
                "        YTITLE='Waarde'" +
                "        XTYPE='date'" +
                "        YTYPE='long'>" +
                "          <SERIES TITLE='Series 1' HREF='http://Series 1'>" +
                "                <DATA X='732230' Y='10'   HREF='http://Series 1.1'/>" +
                "               <DATA X='732231' Y='40'   HREF='http://Series 1.1'/>" +
                "               <DATA X='732232' Y='20'   HREF='http://Series 1.2'/>" +
                "               <DATA X='732233' Y='5'/>" +
                "               <DATA X='732234' Y='30'   HREF='http://Series 1.4'/>" +
                "          </SERIES>" +
                "          <SERIES TITLE='Series 2' HREF='http://Series 2' >" +
                "                <DATA X='732230' Y='20'   HREF='http://Series 1.1'/>" +
                "               <DATA X='732231' Y='10'   HREF='http://Series 1.1'/>" +
                "               <DATA X='732232' Y='40'   HREF='http://Series 1.2'/>" +
                "               <DATA X='732233' Y='15'/>" +
                "               <DATA X='732234' Y='10'   HREF='http://Series 1.4'/>" +
                "          </SERIES>" +
                "          <SERIES TITLE='Series 3'>" +
                "                <DATA X='732230' Y='7'   HREF='http://Series 1.1'/>" +
                "               <DATA X='732231' Y='14'   HREF='http://Series 1.1'/>" +
                "               <DATA X='732232' Y='10'   HREF='http://Series 1.2'/>" +
                "               <DATA X='732233' Y='50'/>" +
                "               <DATA X='732234' Y='20'   HREF='http://Series 1.4'/>" +
                "          </SERIES>" +
                "          <SERIES TITLE='Series 4'  TYPE='LINE'>" +
                "                <DATA X='732230' Y='30'   HREF='http://Series 1.1'/>" +
                "               <DATA X='732231' Y='20'   HREF='http://Series 1.1'/>" +
                "               <DATA X='732232' Y='5'   HREF='http://Series 1.2'/>" +
                "               <DATA X='732233' Y='25'/>" +
                "               <DATA X='732234' Y='15'   HREF='http://Series 1.4'/>" +
                "          </SERIES>" +
                "</CHARTDATA>";

            String stringData =
                "<CHARTDATA " +
                "       TYPE='bar'" +
                "        TITLE='Chart demo'" +
                "        SUBTITLE='WebTop'" +
                "        XTITLE='Bla&apos;s'" +
                "        YTITLE='Waarde'" +
                "        XTYPE='string'" +
                "        YTYPE='long'>" +
                "            <SERIES TITLE='Serie 1' TYPE='LINE'>" +
                "                 <DATA X='Bla 1' Y='2'   />" +
                "                <DATA X='Bla 2' Y='4'  />" +
                "                <DATA X='Bla 3' Y='8'  />" +
                "                <DATA X='Bla 4' Y='16'   />" +
                "            </SERIES>" +
                "            <SERIES TITLE='Serie 2'>" +
                "                 <DATA X='Bla 1' Y='5'   />" +
                "                <DATA X='Bla 2' Y='10'  />" +
                "                <DATA X='Bla 3' Y='15'  />" +
                "                <DATA X='Bla 4' Y='20'   />" +
                "            </SERIES>" +
                "            <SERIES TITLE='Serie 3' TYPE='LINE'>" +
                "                 <DATA X='Bla 1' Y='4'   />" +
                "                <DATA X='Bla 2' Y='8'  />" +
                "                <DATA X='Bla 3' Y='16'  />" +
                "                <DATA X='Bla 4' Y='32'   />" +
                "            </SERIES>" +
                "            <SERIES TITLE='Serie 4'>" +
                "                 <DATA X='Bla 1' Y='10'   />" +
                "                <DATA X='Bla 2' Y='15'  />" +
                "                <DATA X='Bla 3' Y='20'  />" +
                "                <DATA X='Bla 4' Y='25'   />" +
                "            </SERIES>" +
                "</CHARTDATA>";

            String longData =
                "<CHARTDATA " +
                "       TYPE='area'" +
                "       TITLE='Chart demo' " +
                "       SUBTITLE='Webtop 丈' " +
                "       XTITLE='Category' " +
                "       YTITLE='Value' " +
                "       XTYPE='long' " +
                "       YTYPE='long'> " +
                "           <SERIES TITLE='Series 1' HREF='http://Series 1' COLOR='0000ff'> " +
                "                <DATA X='1' Y='10'   HREF='http://Series 1.1'/> " +
                "               <DATA X='2' Y='20'   HREF='http://Series 1.2'/> " +
                "               <DATA X='3' Y='5' /> " +
                "               <DATA X='4' Y='30'   HREF='http://Series 1.4'/> " +
                "               <DATA X='5' Y='50' /> " +
                "               <DATA X='6' Y='70'   HREF='http://Series 1.4'/> " +
                "               <DATA X='7' Y='90' /> " +
                "               <DATA X='8' Y='110'   HREF='http://Series 1.4'/> " +
                "           </SERIES> " +
                "           <SERIES TITLE='Series 2' HREF='http://Series 2' COLOR='00ff00'> " +
                "                <DATA X='1' Y='5'    HREF='http://Series 2.1'/> " +
                "               <DATA X='2' Y='40'   HREF='http://Series 2.2'/> " +
                "               <DATA X='3' Y='15' /> " +
                "               <DATA X='4' Y='110'   HREF='http://Series 2.4'/> " +
                "               <DATA X='5' Y='30' /> " +
                "               <DATA X='6' Y='20'   HREF='http://Series 1.4'/> " +
                "               <DATA X='7' Y='70' /> " +
                "               <DATA X='8' Y='30'   HREF='http://Series 1.4'/> " +
                "           </SERIES>" +
                "</CHARTDATA>";
            
            JFrame frame = new JFrame("שלום CPU 2 (Test line CPU AMS             )");
            JFrame frame2 = new JFrame("String data");
            JFrame frame3 = new JFrame("Long data");
            frame.getContentPane().setLayout(new FlowLayout());
            frame2.getContentPane().setLayout(new FlowLayout());
            frame3.getContentPane().setLayout(new FlowLayout());
            // Each type name goes through getFileName's case-insensitive lookup, so lower-case
            // names work.
            String[] firstTypes = new String[] { "bar", "horizontalbar", "pie", "stackedbar", "horizontalbar", "area", "line", "linestair" };

            for (int i = 0; i < firstTypes.length; i++)
            {
                String type = firstTypes[i];
                // A null output array means no rendering info is returned, which only the image
                // map needs.
                String fileName = getFileName(timeData, "ssa", type, 300, 200, null, "nl", true);
                String fileName2 = getFileName(stringData, "ssa", type, 300, 200, null, "nl", true);
                String fileName3 = getFileName(longData, "ssa", type, 300, 200, null, "nl", true);

                System.out.println(fileName);
                System.out.println(fileName2);
                System.out.println(fileName3);

                // ImageIcon loads the PNG from the path that getFileName returned.
                frame.getContentPane().add(new JButton(new ImageIcon(fileName))); 
                frame2.getContentPane().add(new JButton(new ImageIcon(fileName2))); 
                frame3.getContentPane().add(new JButton(new ImageIcon(fileName3))); 
            }

            // The frames are sized and shown only after all images have been added.
            frame.setSize(800, 1000);
            frame3.setSize(800, 1000);
            frame2.setSize(800, 1000);
            frame.setVisible(true);
            frame2.setVisible(true);
            frame3.setVisible(true);
        }

        catch (Exception e)
        {
            System.out.println("Exception - " + e.toString());
            e.printStackTrace();
        }
    }

}
