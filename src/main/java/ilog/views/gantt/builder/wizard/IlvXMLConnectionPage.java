/*
 * Lets the wizard user pick an XML file of Gantt data, loads it into a Gantt model and shows that
 * model in a table preview. verify reads the chosen URL into a freshly emptied model, and
 * clearModels detaches the preview tables before each load and again when the wizard finishes.
 * enterPage refills the page from a previously chosen XML source, and leavePage hands the wizard
 * either the descriptor it found on entry or a new one built from the loaded model and data
 * source.
 */
package ilog.views.gantt.builder.wizard;

import ilog.views.applications.util.wizard.IlvWizardPanel;
import ilog.views.builder.wizard.IlvXMLPage;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.builder.swing.IlvGanttTableModel;
import ilog.views.gantt.model.IlvDefaultGanttModel;
import ilog.views.gantt.project.IlvGanttDataSource;
import ilog.views.gantt.project.IlvGanttXMLDataSource;
import ilog.views.util.swing.internal.IlvFileFilterByExtension;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class IlvXMLConnectionPage extends IlvXMLPage
{
    private static final String DATA_FILE_KEY = "GanttWizard.DataXMLConnectionPage.GanttDataFile";
    /**
     * Relative path, resolved against the working directory, where the file chooser starts.
     */
    private static final String DEFAULT_DIRECTORY = "data/examples/";
    /**
     * Target of each read; clearModels replaces it with an empty model so each read starts from an
     * empty model.
     */
    private IlvGanttModel ganttModel = new IlvDefaultGanttModel();
    /**
     * Set by verify on each attempt, even one whose read fails, and used when the descriptor is
     * created.
     */
    private IlvGanttXMLDataSource dataSource;
    private IlvGanttModelDescriptor modelDescriptor;

    protected JComponent createTablePreview()
    {
        return new IlvGanttModelTablePanel();
    }

    protected JFileChooser createFileChooser() {
        JFileChooser fileChooser = super.createFileChooser();
        fileChooser.setCurrentDirectory(new File(DEFAULT_DIRECTORY));
        return fileChooser;
    }

    protected FileFilter getFileFilter()
    {
        // Accepts files ending in sdxl or xml; the description text comes from the wizard messages
        // under DATA_FILE_KEY.
        return new IlvFileFilterByExtension(new String[]{"sdxl", "xml"},
                                            IlvWizardPanel.getMessage(DATA_FILE_KEY), false);
    }

    protected boolean verify(URL connectionURL)
    {
        try {
            // Detaching first keeps the preview tables from holding the old model while it is
            // discarded and replaced.
            clearModels();
            ((IlvGanttModelTablePanel)getTablePreview()).setGanttModel(getBuilderWizard().getBuilder().getApplication(), null);
            dataSource = new IlvGanttXMLDataSource();
            dataSource.setDataURL(connectionURL);
            // A failure here or in the URL setup makes the page reject the file; the preview then
            // stays empty, since it was cleared above.
            dataSource.read(ganttModel);
            ((IlvGanttModelTablePanel)getTablePreview()).setGanttModel(getBuilderWizard().getBuilder().getApplication(), ganttModel);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void clearModels() {
        try {
            // Each of the four preview tables is detached in its own try block, so a failed cast
            // or other runtime error in one still lets the others be cleared.
            IlvGanttTableModel tableModel = (IlvGanttTableModel)(((IlvGanttModelTablePanel)getTablePreview()).getActivityTableModel());
            if (tableModel != null) {
                tableModel.setGanttModel(null);
            }
        } catch (RuntimeException e) {
        }
        try {
            IlvGanttTableModel tableModel = (IlvGanttTableModel)(((IlvGanttModelTablePanel)getTablePreview()).getResourceTableModel());
            if (tableModel != null) {
                tableModel.setGanttModel(null);
            }
        } catch (RuntimeException e) {
        }
        try {
            IlvGanttTableModel tableModel = (IlvGanttTableModel)(((IlvGanttModelTablePanel)getTablePreview()).getReservationTableModel());
            if (tableModel != null) {
                tableModel.setGanttModel(null);
            }
        } catch (RuntimeException e) {
        }
        try {
            IlvGanttTableModel tableModel = (IlvGanttTableModel)(((IlvGanttModelTablePanel)getTablePreview()).getConstraintTableModel());
            if (tableModel != null) {
                tableModel.setGanttModel(null);
            }
        } catch (RuntimeException e) {
        }
        ganttModel = new IlvDefaultGanttModel();
    }

    public void setWizard(IlvWizardPanel wizard)
    {
        super.setWizard(wizard);

        if (wizard != null) {
            setFinishEnabled(IlvGanttWizard.getWizard(this).h);
        }
    }

    public void enterPage()
    {
        super.enterPage();
        modelDescriptor = IlvGanttWizard.getModelDescriptor(this);
        // Only an XML data source that still has a URL refills the page.
        IlvGanttDataSource previousDataSource = modelDescriptor.b();
        if (previousDataSource instanceof IlvGanttXMLDataSource) {
            URL previousConnectionURL = ((IlvGanttXMLDataSource)previousDataSource).getDataURL();
            if (previousConnectionURL != null) {
                getURLField().setText(previousConnectionURL.toExternalForm());
                // Treats the stored URL as if the user had just chosen it, after putting its text
                // in the URL field.
                this.fileSelected(previousConnectionURL);
            }
        }
    }

    public boolean leavePage(int goto_)
    {
        if (!super.leavePage(goto_)) { return false; }
        // Value 0 passes back the descriptor captured in enterPage unchanged; 1 and 2 pass a new
        // descriptor built from the current model; any other value stores nothing.
        if (goto_ == 0) {
            IlvGanttWizard.setModelDescriptor(this, modelDescriptor);
        } else if (goto_ == 1 || goto_ == 2) {
            IlvGanttWizard.setModelDescriptor(this, createGanttModelDescriptor());
            final IlvGanttWizard wizard = (IlvGanttWizard)this.getWizard();
            // One listener is added per such leavePage call; each removes itself after its first
            // run, so it clears the preview only once.
            wizard.addFinishListener(new ActionListener() {
                    // when user clicks on Finish, clear the copy of the GanttModel that was used for the preview
                    public void actionPerformed(ActionEvent evt) {
                        clearModels();
                        wizard.removeFinishListener(this);
                    }
                }
            );
        }
        return true;
    }

    protected IlvGanttModelDescriptor createGanttModelDescriptor()
    {
        // Pairs the loaded model with the data source that read it, under a fixed identifier
        // string.
        return new IlvGanttModelDescriptor(ganttModel, dataSource, "ILOG_XML_SPECIAL_ID__");
    }


}
