/*
 * Builds palette content from a project directory on disk: each subdirectory becomes a category,
 * and each file inside it whose name ends in "igpr" becomes a Look entry. Category names,
 * descriptions and properties come from a "category" resource bundle; when no bundle or key is
 * found, the directory name or a fixed text is used instead. A single shared object viewer loads
 * each design in turn, so each Look reads the viewer's style sheet, chart and icon right after
 * setting its project. getDecorationRules builds a CSS model from a "-deco.css" sheet beside the
 * object's style sheet and keeps it for getCSS.
 */
package ilog.views.gantt.builder.editor.palette;

import ilog.views.builder.gui.palette.IlvPaletteModel;
import ilog.views.css.model.IlvRule;
import ilog.views.css.model.IlvRuleModel;
import ilog.views.css.model.IlvRuleModelImpl;
import ilog.views.css.model.gantt.IlvGanttCSS;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttChart;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.internal.IlvURLUtil;

import java.awt.Image;
import java.io.File;
import java.io.FilenameFilter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A <code>IlvPaletteModel</code> interface implementation that fills the
 * palette with directories and files of the project
 */
public class IlvGanttPaletteModel
    implements IlvPaletteModel
{
    public IlvGanttPaletteModel(String path)
    {
        this.projectPath = path;
    }

    /**
     * Returns the one viewer shared by every Look built in getObjects, so its state reflects the
     * last design loaded.
     */
    protected IlvGanttObjectViewer getLookViewer()
    {
        return objectViewer;
    }

    public Collection getCategories()
    {
        File project = new File(projectPath);
        // listFiles returns null when projectPath is not a readable directory, which is why the
        // null check below falls back to an empty list.
        File[] directories = project.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                File f = new File(dir, name);
                return f.isDirectory();
            }
        });

        if(directories != null){
            return Arrays.asList(directories);
        }

        return Collections.EMPTY_LIST;
    }

    public String getCategoryName(Object category)
    {
        File directory = (File) category;
        // Uses the current locale from IlvLocaleUtil, whereas Look.initialize looks up per-design
        // bundles with Locale.getDefault().
        Locale locale = IlvLocaleUtil.getCurrentLocale();
        ResourceBundle bundle = findBundle(directory, "category", locale);

        if (bundle != null) {
            try {
                // A missing "Name" key falls through to the directory name, the same result as
                // when no bundle is found.
                return bundle.getString("Name");
            }
            catch (MissingResourceException e) {
                // Nothing !
            }
        }

        return directory.getName();
    }

    public String getCategoryDescription(Object category)
    {
        File directory = (File) category;
        Locale locale = IlvLocaleUtil.getCurrentLocale();
        ResourceBundle bundle = findBundle(directory, "category", locale);
        if (bundle != null) {
            try {
                return bundle.getString("Description");
            }
            catch (MissingResourceException e) {
            }
        }

        return "No Description for this category";
    }

    public String getCategoryProperty(Object category, String property)
    {
        File directory = (File) category;
        Locale locale = IlvLocaleUtil.getCurrentLocale();
        ResourceBundle bundle = findBundle(directory, "category", locale);

        if (bundle != null) {
            try {
                // Any key missing from the bundle yields the directory name rather than null.
                return bundle.getString(property);
            }
            catch (MissingResourceException e) {
            }
        }

        return directory.getName();
    }

    public boolean isCategoryLongDescription(Object category)
    {
        return false;
    }

    public Collection getObjects(Object category)
    {
        File directory = (File)category;

        File[] files = directory.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // Matches by suffix only, so any name ending in those four letters is taken, with
                // or without a dot before them.
                return name.endsWith("igpr");
            }
        });

        List objects = new LinkedList();
        for (int i = 0; i < files.length; i++) {
            try {
                // A design that fails to load is printed and skipped, so the list can be shorter
                // than the number of matching files.
                objects.add(new Look(files[i], objectViewer));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return objects;
    }

    public Icon getObjectIcon(Object object)
    {
        Look look = (Look)object;
        return look.getIcon();
    }

    public String getObjectShortDescription(Object object)
    {
        Look look = (Look)object;
        return look.getShortDescription();
    }

    public String getObjectId(Object object)
    {
        Look look = (Look)object;
        return look.getID();
    }

    public URL getObjectStyleSheet(Object object)
    {
        Look look = (Look)object;
        return look.getStyleSheet();
    }

    public String getObjectLongDescription(Object object)
    {
        return null;
    }

    public IlvRule[] getDecorationRules(Object object)
    {
        // A new chart is created on each call only to carry the decoration style sheet; the
        // resulting CSS model replaces the css field that getCSS returns.
        IlvHierarchyChart chart = new IlvGanttChart();
        URL decoStyleSheet = getObjectStyleSheet(object);
        try{
            // Example: a style sheet "file:/p/look.css" gives "file:/p/look-deco.css".
            URL styleSheet = new URL(removeExtension(decoStyleSheet.toExternalForm()) + "-deco.css");
            chart.setStyleSheets(new String[] {styleSheet.toString()});
        }catch(Exception e){
            // If the URL cannot be built, the error is printed and the chart is used without the
            // decoration sheet.
            e.printStackTrace();
        }
        css = new IlvGanttCSS(chart, null);
        return ((IlvRuleModelImpl)css).getAllRules(false);
    }

    /**
     * Returns the css model for this palette.
     *
     * @return the css model for this palette.
     */
    public IlvRuleModel getCSS()
    {
        return css;
    }

    private String removeExtension(String path)
    {
        // Cuts at the last dot anywhere in the string; a path with no dot is returned unchanged.
        int index = path.lastIndexOf('.');
        if (index >= 0) {
            return path.substring(0, index);
        } else {
            return path;
        }
    }

    private static ResourceBundle findBundle(File directory, String name, Locale locale) {
        ResourceBundle bundle = null;
        try {
            // Example: directory "a/b" with name "category" gives the bundle name "a.b.category",
            // looked up on the normal class path.
            String bundleName = directory.toString().replace(File.separatorChar, '.') + '.' + name;
            bundle = ResourceBundle.getBundle(bundleName, locale);
        } catch (Exception e1) {
            try {
                // Fallback: a class loader that adds the directory itself to the search path, so a
                // bundle file there is found by its bare base name.
                ClassLoader classLoader = new URLClassLoader(new URL[] { IlvURLUtil.convertFileToAbsoluteURL(directory) });
                bundle = ResourceBundle.getBundle(name, locale, classLoader);
            }  catch(Exception e2) {
                // Nothing !
            }
        }

        // Null when both lookups fail; callers then fall back to file or directory names.
        return bundle;
    }

    private String projectPath;
    private IlvGanttObjectViewer objectViewer = new IlvGanttObjectViewer();

    static protected class Look
    {
        public Look(File design, IlvGanttObjectViewer objectViewer)
            throws Exception
        {
            // Order matters: initialize sets the viewer's project, and createIcon then reads the
            // chart that this project loaded.
            initialize(design, objectViewer);
            createIcon(objectViewer);
        }

        protected void initialize(File design, IlvGanttObjectViewer objectViewer)
            throws Exception
        {
            objectViewer.setProject(IlvURLUtil.convertFileToAbsoluteURL(design));
            styleSheet = objectViewer.getStyleSheet();

            String bundleName = design.getName();
            int index = bundleName.lastIndexOf('.');
            // Strips the extension to get the bundle base name, e.g. "plan.igpr" gives "plan";
            // index > 0 keeps a name that starts with its only dot, such as ".igpr", whole.
            if (index > 0) {
                bundleName = bundleName.substring(0, index);
            }

            ResourceBundle bundle = findBundle(design.getParentFile(), bundleName, Locale.getDefault());
            if (bundle == null) {
                shortDescription = design.getName();
            } else {
                try {
                    shortDescription = (String)bundle.getObject(SHORT_DESCRIPTION_KEY);
                }
                catch (MissingResourceException e) {
                    shortDescription = design.getName();
                }
            }
        }

        protected void createIcon(IlvGanttObjectViewer objectViewer)
        {
            IlvGanttModel model = objectViewer.getChart().getGanttModel();
            // Only the first object of the preorder walk from the root activity supplies the id
            // and icon; an empty walk leaves both null.
            Iterator root = model.activityPreorderIterator(model.getRootActivity());
            if (root.hasNext()) {
                Object object = root.next();
                // If that first object is not an IlvActivity, id stays null but an icon is still
                // attempted.
                if (object instanceof IlvActivity) {
                    id = ((IlvActivity)object).getID();
                }

                Image image = objectViewer.createIcon(object, 0, 0);
                // Can return null.
                if (image != null) {
                    icon = new ImageIcon(image);
                }
            }
        }

        public URL getStyleSheet()
        {
            return styleSheet;
        }

        protected void setIcon(ImageIcon icon)
        {
            this.icon = icon;
        }

        public ImageIcon getIcon()
        {
            return icon;
        }

        public String  getShortDescription()
        {
            return shortDescription;
        }

        protected void setID(String id)
        {
            this.id = id;
        }

        public String  getID()
        {
            return id;
        }

        private URL styleSheet;
        private ImageIcon icon;
        private String shortDescription;
        private String id = null;
        private static final String SHORT_DESCRIPTION_KEY = "ShortDescription";
    }
    /**
     * Set by getDecorationRules; null until that method is first called.
     */
    private IlvGanttCSS css;
}
