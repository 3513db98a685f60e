/*
 * Writes the text of a Java form class for the web client into a JavaSourceDocument, using the
 * document's string PrintWriter. The three-argument generate builds the document from the session
 * properties and from the one field, the destination directory. It then picks one of two fixed
 * class bodies by comparing the session id with "singleocc" and "multiocc"; any other id throws.
 * Every exception raised while writing is rewrapped as a generator ExecutionException. The field
 * is read each time a document is built, so setDestinationDir must run before generate for the
 * directory to reach that document.
 */
package com.calravio.example2.server;

import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.fd.pipeline.document.FormDefinitionDocument;
import com.calravio.webtop.server.fd.pipeline.document.ISessionProperties;
import com.calravio.webtop.server.fd.pipeline.document.JavaSourceDocument;

import java.io.PrintWriter;
import java.util.Set;

/**
 * <code>JavaSourceGenerator</code> takes a Example2 definition and
 * generates Java source code output from it.
 */
public class JavaSourceGenerator
{
   /**
    * Every string getter here returns null and the timestamp getter returns 0; passed to the
    * three-argument generate, its null session id matches neither "singleocc" nor "multiocc", so
    * that call ends in the generator exception.
    */
   private class ExampleSessionProperties implements ISessionProperties
   {

      public String getLanguage()
      {
         return null;
      }

      public String getSessionId()
      {
         return null;
      }

      public String getSessionMode()
      {
         return null;
      }

      public long getSessionLastModified()
      {
         return 0;
      }
      public String getClassName()
      {
         return null;
      }

      public String getPackageName()
      {
         return null;
      }
   }

   /**
    * Directory handed to each JavaSourceDocument that generate creates; it is null until
    * setDestinationDir is called and is read again on every call, so a later change affects only
    * documents built afterwards.
    */
   private String m_destinationDir;

   /**
    * Leaves the destination directory null; setDestinationDir is the only member that assigns it.
    */
   public JavaSourceGenerator()
   {
   }

   /**
    * Returns null for any input without reading the definition document, so callers must handle a
    * null set rather than an empty one.
    */
   public Set generate(FormDefinitionDocument a_formDefDocument)
   {
       return null;
   }

   /**
    * Creates one source document and fills its string with the text of a form class chosen only by
    * the session id; for example "multiocc" selects the grid form, while "MultiOcc" would not
    * match because equals is case-sensitive, and that call would fail.
    */
   public JavaSourceDocument generate(FormDefinitionDocument a_formDefinition,
                                      ISessionProperties  a_sessionProperties,
                                      String a_formMode)
   {
      // The document is built before any writing, from the same session properties that choose the
      // branch below and from the current destination directory; it is the object returned on
      // success.
      JavaSourceDocument fixMe =
          new JavaSourceDocument(a_sessionProperties, m_destinationDir);

      // Everything that can fail, including the branch that rejects an unknown session id, sits
      // inside this try so that the catch can turn it into one exception type.
      try
      {
          // get the PrintWriter for writing to the string of the document
          PrintWriter out = fixMe.getStringPrintWriter();
          // Calling equals on the literal keeps a null session id from raising a
          // NullPointerException here; null simply falls through to the else branch.
          if ("singleocc".equals(a_sessionProperties.getSessionId()))
          {
              // The first line written is empty and no package statement follows, so the emitted
              // text starts directly with its imports.
              out.println( "" );
              out.println( "import com.calravio.example2.client.*;" );
              out.println( "import com.calravio.webtop.client.AbstractBackend;" );
              out.println( "import com.calravio.webtop.client.Command;" );
              out.println( "import com.calravio.webtop.client.FormCommand;" );
              out.println( "import com.calravio.webtop.client.Framework;" );
              out.println( "import com.calravio.webtop.client.widgets.*;" );
              // The generated class takes the same name as the session id that selected this
              // branch and extends ExampleForm, whose constructor it calls first with the backend
              // and form code.
              out.println( "public class singleocc extends ExampleForm" );
              out.println( "{" );
              out.println( "    public singleocc(Backend a_backend, String a_formCode)" );
              out.println( "    {" );
              out.println( "        super(a_backend, a_formCode);" );
              out.println( "        String string2 = \"71\";" );
              out.println( "        String string3 = \"1.3\";" );
              // Every widget below comes from this one factory, and every data-bound widget refers
              // to the single data source created on the next line.
              out.println( "        XWidgetFactory xWidgetFactory = getWF();" );
              out.println( "        DataSource dataSource = createDataSource();" );
              // Columns are registered under table.field names that the widgets later quote
              // verbatim; here only the template code column passes true for both flags and
              // non-empty third and fourth arguments, and it is the field bound by xLabel1 and
              // xEdit1.
              out.println( "        dataSource.addColumn(\"ttams150.ctmp\", \"string\", true, true, \"upper\", \"ttams1550s000\");" );
              out.println( "        dataSource.addColumn(\"ttams150.cero\", \"string\", false, false, \"\", \"\");" );
              out.println( "        dataSource.addColumn(\"ttams150.roro\", \"enum\", false, true, \"\", \"\");" );
              out.println( "        dataSource.addColumn(\"ttams150.cerw\", \"string\", false, false, \"\", \"\");" );
              out.println( "        dataSource.addColumn(\"ttams150.rwro\", \"enum\", false, true, \"\", \"\");" );
              out.println( "        dataSource.addColumn(\"ttams150.cobe\", \"enum\", false, false, \"\", \"\");" );
              out.println( "        dataSource.addColumn(\"ttams150.ostd\", \"string\", false, false, \"\", \"\");" );
              out.println( "        dataSource.addColumn(\"ttams150.obic\", \"string\", false, false, \"\", \"\");" );
              out.println( "        dataSource.addColumn(\"ttams150.df_i\", \"enum\", false, true, \"\", \"\");" );
              out.println( "        dataSource.addColumn(\"ttams150.df_w\", \"enum\", false, true, \"\", \"\");" );
              out.println( "        dataSource.addColumn(\"ttams150.df_bl\", \"enum\", false, true, \"\", \"\");" );
              out.println( "        dataSource.addColumn(\"ttams150.df_b\", \"enum\", false, true, \"\", \"\");" );
              out.println( "        dataSource.addColumn(\"ttams150.df_y\", \"enum\", false, true, \"\", \"\");" );
              out.println( "        dataSource.addColumn(\"ttams150.df_t\", \"enum\", false, true, \"\", \"\");" );
              out.println( "        dataSource.addColumn(\"ttams150.df_n\", \"enum\", false, true, \"\", \"\");" );
              out.println( "        dataSource.addColumn(\"ttams150.df_s\", \"enum\", false, true, \"\", \"\");" );
              out.println( "        dataSource.addColumn(\"ttams150.gr_i\", \"enum\", false, true, \"\", \"\");" );
              out.println( "        dataSource.addColumn(\"ttams150.gr_c\", \"enum\", false, true, \"\", \"\");" );
              out.println( "        dataSource.addColumn(\"ttams150.gr_l\", \"enum\", false, true, \"\", \"\");" );
              out.println( "        dataSource.addColumn(\"ttams150.gr_n\", \"enum\", false, true, \"\", \"\");" );
              out.println( "        dataSource.addColumn(\"ttams150.crfo\", \"enum\", false, false, \"\", \"\");" );
              out.println( "        dataSource.addColumn(\"ttams150.crme\", \"enum\", false, false, \"\", \"\");" );
              out.println( "        dataSource.addColumn(\"ttams150.crms\", \"enum\", false, false, \"\", \"\");" );
              out.println( "        dataSource.addColumn(\"ttams150.proj\", \"enum\", false, false, \"\", \"\");" );
              // The outer container gets id "-1", while the four tab containers created later get
              // "1" to "4", one per tab page in the order Edit, Difference, Search, General.
              out.println( "        XContainer xContainer1 = xWidgetFactory.createXContainer(\"-1\");" );
              // Variable numbers differ from the arguments: xVirtualGroup2 is created with 10, and
              // xVirtualGroup3 through xVirtualGroup10 with 2 through 9.
              out.println( "        XVirtualGroup xVirtualGroup1 = xContainer1.createVirtualGroup(1);" );
              out.println( "        XVirtualGroup xVirtualGroup2 = xContainer1.createVirtualGroup(10);" );
              out.println( "        XVirtualGroup xVirtualGroup3 = xContainer1.createVirtualGroup(2);" );
              out.println( "        XVirtualGroup xVirtualGroup4 = xContainer1.createVirtualGroup(3);" );
              out.println( "        XVirtualGroup xVirtualGroup5 = xContainer1.createVirtualGroup(4);" );
              out.println( "        XVirtualGroup xVirtualGroup6 = xContainer1.createVirtualGroup(5);" );
              out.println( "        XVirtualGroup xVirtualGroup7 = xContainer1.createVirtualGroup(6);" );
              out.println( "        XVirtualGroup xVirtualGroup8 = xContainer1.createVirtualGroup(7);" );
              out.println( "        XVirtualGroup xVirtualGroup9 = xContainer1.createVirtualGroup(8);" );
              out.println( "        XVirtualGroup xVirtualGroup10 = xContainer1.createVirtualGroup(9);" );
              // These calls build a tree: xVirtualGroup1 holds xVirtualGroup3 to xVirtualGroup7,
              // and xVirtualGroup5, xVirtualGroup6 and xVirtualGroup7 each hold the virtual group
              // of a titled group on their tab, with xVirtualGroup7 holding two, xVirtualGroup10
              // and xVirtualGroup2.
              out.println( "        xVirtualGroup1.addMember(xVirtualGroup3);" );
              out.println( "        xVirtualGroup1.addMember(xVirtualGroup4);" );
              out.println( "        xVirtualGroup1.addMember(xVirtualGroup5);" );
              out.println( "        xVirtualGroup1.addMember(xVirtualGroup6);" );
              out.println( "        xVirtualGroup1.addMember(xVirtualGroup7);" );
              out.println( "        xVirtualGroup5.addMember(xVirtualGroup8);" );
              out.println( "        xVirtualGroup6.addMember(xVirtualGroup9);" );
              out.println( "        xVirtualGroup7.addMember(xVirtualGroup10);" );
              out.println( "        xVirtualGroup7.addMember(xVirtualGroup2);" );
              // xGroup1 becomes the top-level group; it receives xGroup2 at coordinates 0,0 and
              // the tab control at 1,0, matching the 2 and 1 passed as its first arguments.
              out.println( "        XGroup xGroup1 = xWidgetFactory.createXGroup(2, 1, false, true, 0, null, null, false);" );
              out.println( "        XGroup xGroup2 = xWidgetFactory.createXGroup(1, 2, false, false, 0, null, null, false);" );
              // Header row: a label and an edit field bound to the template code column, both tied
              // to xVirtualGroup3 and placed side by side in xGroup2 at 0,0 and 0,1.
              out.println( "        XLabel xLabel1 = xWidgetFactory.createXLabel(\"Template Code:\", dataSource, false, \"ttams150.ctmp\", xVirtualGroup3);" );
              out.println( "        xGroup2.addItem(xLabel1, 0, 0, 1, 1);" );
              out.println( "        XEdit xEdit1 = xWidgetFactory.createXEdit(13, 13, 3, dataSource, \"ttams150.ctmp\", false, 0, \"\", xVirtualGroup3);" );
              out.println( "        xGroup2.addItem(xEdit1, 0, 1, 1, 1);" );
              out.println( "        xGroup1.addItem(xGroup2, 0, 0, 1, 1);" );
              out.println( "        XContainer xContainer2 = xWidgetFactory.createXContainer(\"1\");" );
              // Edit tab: xGroup3 is created with 7 and 2, and its items use first coordinates 0
              // to 6 and second coordinates 0 and 1, with labels at 0 and inputs at 1.
              out.println( "        XGroup xGroup3 = xWidgetFactory.createXGroup(7, 2, false, true, 3, null, xVirtualGroup4, false);" );
              out.println( "        XLabel xLabel2 = xWidgetFactory.createXLabel(\"Editor Read-Only Command:\", dataSource, false, \"ttams150.cero\", xVirtualGroup4);" );
              out.println( "        xGroup3.addItem(xLabel2, 0, 0, 1, 1);" );
              out.println( "        XEdit xEdit2 = xWidgetFactory.createXEdit(40, 256, 1, dataSource, \"ttams150.cero\", false, 0, \"\", xVirtualGroup4);" );
              out.println( "        xGroup3.addItem(xEdit2, 0, 1, 1, 1);" );
              out.println( "        XLabel xLabel3 = xWidgetFactory.createXLabel(\"Starting editor on:\", dataSource, false, \"ttams150.roro\", xVirtualGroup4);" );
              out.println( "        xGroup3.addItem(xLabel3, 1, 0, 1, 1);" );
              // The list box offers values "1" and "2" for the enum column ttams150.roro; the same
              // two items are repeated for ttams150.rwro below.
              out.println( "        XListBox xListBox1 = xWidgetFactory.createXListBox(new XListItem[]{ new XListItem(\"1\", \"Local System\"), new XListItem(\"2\", \"Server\") }, 12, dataSource, \"ttams150.roro\", false, 0, 1, xVirtualGroup4);" );
              out.println( "        xGroup3.addItem(xListBox1, 1, 1, 1, 1);" );
              out.println( "        XLabel xLabel4 = xWidgetFactory.createXLabel(\"Editor Read/Write Command:\", dataSource, false, \"ttams150.cerw\", xVirtualGroup4);" );
              out.println( "        xGroup3.addItem(xLabel4, 2, 0, 1, 1);" );
              out.println( "        XEdit xEdit3 = xWidgetFactory.createXEdit(40, 256, 1, dataSource, \"ttams150.cerw\", false, 0, \"\", xVirtualGroup4);" );
              out.println( "        xGroup3.addItem(xEdit3, 2, 1, 1, 1);" );
              out.println( "        XLabel xLabel5 = xWidgetFactory.createXLabel(\"Starting editor on:\", dataSource, false, \"ttams150.rwro\", xVirtualGroup4);" );
              out.println( "        xGroup3.addItem(xLabel5, 3, 0, 1, 1);" );
              out.println( "        XListBox xListBox2 = xWidgetFactory.createXListBox(new XListItem[]{ new XListItem(\"1\", \"Local System\"), new XListItem(\"2\", \"Server\") }, 12, dataSource, \"ttams150.rwro\", false, 0, 1, xVirtualGroup4);" );
              out.println( "        xGroup3.addItem(xListBox2, 3, 1, 1, 1);" );
              // Each check box in this form passes "1" and "2" as its first two values and "Yes"
              // and "No" near the end, and is bound to an enum column; this one has no separate
              // label and sits alone at second coordinate 1 of row 4.
              out.println( "        XCheckBox xCheckBox1 = xWidgetFactory.createXCheckBox(\"1\", \"2\", \"Backup before Edit R/W\", dataSource, \"ttams150.cobe\", false, 0, \"Yes\", \"No\", xVirtualGroup4);" );
              out.println( "        xGroup3.addItem(xCheckBox1, 4, 1, 1, 1);" );
              out.println( "        XLabel xLabel6 = xWidgetFactory.createXLabel(\"Source Generator Options:\", dataSource, false, \"ttams150.ostd\", xVirtualGroup4);" );
              out.println( "        xGroup3.addItem(xLabel6, 5, 0, 1, 1);" );
              out.println( "        XEdit xEdit4 = xWidgetFactory.createXEdit(45, 256, 1, dataSource, \"ttams150.ostd\", false, 0, \"\", xVirtualGroup4);" );
              out.println( "        xGroup3.addItem(xEdit4, 5, 1, 1, 1);" );
              out.println( "        XLabel xLabel7 = xWidgetFactory.createXLabel(\"Compile Options:\", dataSource, false, \"ttams150.obic\", xVirtualGroup4);" );
              out.println( "        xGroup3.addItem(xLabel7, 6, 0, 1, 1);" );
              out.println( "        XEdit xEdit5 = xWidgetFactory.createXEdit(45, 256, 1, dataSource, \"ttams150.obic\", false, 0, \"\", xVirtualGroup4);" );
              out.println( "        xGroup3.addItem(xEdit5, 6, 1, 1, 1);" );
              out.println( "        xContainer2.addWidget(xGroup3);" );
              out.println( "        XContainer xContainer3 = xWidgetFactory.createXContainer(\"2\");" );
              out.println( "        XGroup xGroup4 = xWidgetFactory.createXGroup(8, 1, false, true, 3, null, xVirtualGroup5, false);" );
              // Difference tab: titled xGroup5 is nested in xGroup4 with a span of 8 in the first
              // coordinate, the same 8 both groups were created with, so its eight check boxes at
              // 0 through 7 fill the tab.
              out.println( "        XGroup xGroup5 = xWidgetFactory.createXGroup(8, 2, true, true, 3, \"Difference Command\", xVirtualGroup8, false);" );
              out.println( "        XCheckBox xCheckBox2 = xWidgetFactory.createXCheckBox(\"1\", \"2\", \"Consider upper- and lower-case to be the same\", dataSource, \"ttams150.df_i\", false, 0, \"Yes\", \"No\", xVirtualGroup8);" );
              out.println( "        xGroup5.addItem(xCheckBox2, 0, 1, 1, 1);" );
              out.println( "        XCheckBox xCheckBox3 = xWidgetFactory.createXCheckBox(\"1\", \"2\", \"Ignore all white spaces\", dataSource, \"ttams150.df_w\", false, 0, \"Yes\", \"No\", xVirtualGroup8);" );
              out.println( "        xGroup5.addItem(xCheckBox3, 1, 1, 1, 1);" );
              out.println( "        XCheckBox xCheckBox4 = xWidgetFactory.createXCheckBox(\"1\", \"2\", \"Ignore changes in the amount of white space\", dataSource, \"ttams150.df_bl\", false, 0, \"Yes\", \"No\", xVirtualGroup8);" );
              out.println( "        xGroup5.addItem(xCheckBox4, 2, 1, 1, 1);" );
              out.println( "        XCheckBox xCheckBox5 = xWidgetFactory.createXCheckBox(\"1\", \"2\", \"Ignore changes whose lines are all blank\", dataSource, \"ttams150.df_b\", false, 0, \"Yes\", \"No\", xVirtualGroup8);" );
              out.println( "        xGroup5.addItem(xCheckBox5, 3, 1, 1, 1);" );
              out.println( "        XCheckBox xCheckBox6 = xWidgetFactory.createXCheckBox(\"1\", \"2\", \"Output in two columns\", dataSource, \"ttams150.df_y\", false, 0, \"Yes\", \"No\", xVirtualGroup8);" );
              out.println( "        xGroup5.addItem(xCheckBox6, 4, 1, 1, 1);" );
              out.println( "        XCheckBox xCheckBox7 = xWidgetFactory.createXCheckBox(\"1\", \"2\", \"Expand tabs to spaces in output\", dataSource, \"ttams150.df_t\", false, 0, \"Yes\", \"No\", xVirtualGroup8);" );
              out.println( "        xGroup5.addItem(xCheckBox7, 5, 1, 1, 1);" );
              out.println( "        XCheckBox xCheckBox8 = xWidgetFactory.createXCheckBox(\"1\", \"2\", \"Treat absent file as empty\", dataSource, \"ttams150.df_n\", false, 0, \"Yes\", \"No\", xVirtualGroup8);" );
              out.println( "        xGroup5.addItem(xCheckBox8, 6, 1, 1, 1);" );
              out.println( "        XCheckBox xCheckBox9 = xWidgetFactory.createXCheckBox(\"1\", \"2\", \"Report when two files are the same\", dataSource, \"ttams150.df_s\", false, 0, \"Yes\", \"No\", xVirtualGroup8);" );
              out.println( "        xGroup5.addItem(xCheckBox9, 7, 1, 1, 1);" );
              out.println( "        xGroup4.addItem(xGroup5, 0, 0, 8, 1);" );
              out.println( "        xContainer3.addWidget(xGroup4);" );
              out.println( "        XContainer xContainer4 = xWidgetFactory.createXContainer(\"3\");" );
              out.println( "        XGroup xGroup6 = xWidgetFactory.createXGroup(4, 1, false, true, 3, null, xVirtualGroup6, false);" );
              // The Search tab repeats that pattern with 4: titled xGroup7 holds four check boxes
              // and is placed in xGroup6 with a span of 4.
              out.println( "        XGroup xGroup7 = xWidgetFactory.createXGroup(4, 2, true, true, 3, \"Search Command\", xVirtualGroup9, false);" );
              out.println( "        XCheckBox xCheckBox10 = xWidgetFactory.createXCheckBox(\"1\", \"2\", \"Consider upper- and lower-case to be the same\", dataSource, \"ttams150.gr_i\", false, 0, \"Yes\", \"No\", xVirtualGroup9);" );
              out.println( "        xGroup7.addItem(xCheckBox10, 0, 1, 1, 1);" );
              out.println( "        XCheckBox xCheckBox11 = xWidgetFactory.createXCheckBox(\"1\", \"2\", \"Displays only a count of matching lines\", dataSource, \"ttams150.gr_c\", false, 0, \"Yes\", \"No\", xVirtualGroup9);" );
              out.println( "        xGroup7.addItem(xCheckBox11, 1, 1, 1, 1);" );
              out.println( "        XCheckBox xCheckBox12 = xWidgetFactory.createXCheckBox(\"1\", \"2\", \"List just the names of files\", dataSource, \"ttams150.gr_l\", false, 0, \"Yes\", \"No\", xVirtualGroup9);" );
              out.println( "        xGroup7.addItem(xCheckBox12, 2, 1, 1, 1);" );
              out.println( "        XCheckBox xCheckBox13 = xWidgetFactory.createXCheckBox(\"1\", \"2\", \"Precedes each line with the relative number in the file\", dataSource, \"ttams150.gr_n\", false, 0, \"Yes\", \"No\", xVirtualGroup9);" );
              out.println( "        xGroup7.addItem(xCheckBox13, 3, 1, 1, 1);" );
              out.println( "        xGroup6.addItem(xGroup7, 0, 0, 4, 1);" );
              out.println( "        xContainer4.addWidget(xGroup6);" );
              out.println( "        XContainer xContainer5 = xWidgetFactory.createXContainer(\"4\");" );
              out.println( "        XGroup xGroup8 = xWidgetFactory.createXGroup(4, 1, false, true, 3, null, xVirtualGroup7, false);" );
              // The General tab stacks two titled groups in xGroup8: xGroup9 at 0,0 and xGroup10
              // at 2,0, each spanning 2 of the 4 that xGroup8 was created with.
              out.println( "        XGroup xGroup9 = xWidgetFactory.createXGroup(2, 2, true, true, 3, \"Immediate conversion to runtime after change\", xVirtualGroup10, false);" );
              out.println( "        XCheckBox xCheckBox14 = xWidgetFactory.createXCheckBox(\"1\", \"2\", \"Forms\", dataSource, \"ttams150.crfo\", false, 0, \"Yes\", \"No\", xVirtualGroup10);" );
              out.println( "        xGroup9.addItem(xCheckBox14, 0, 1, 1, 1);" );
              out.println( "        XCheckBox xCheckBox15 = xWidgetFactory.createXCheckBox(\"1\", \"2\", \"Menus\", dataSource, \"ttams150.crme\", false, 0, \"Yes\", \"No\", xVirtualGroup10);" );
              out.println( "        xGroup9.addItem(xCheckBox15, 1, 1, 1, 1);" );
              out.println( "        xGroup8.addItem(xGroup9, 0, 0, 2, 1);" );
              // xGroup10 uses xVirtualGroup2, the virtual group created with 10, and its two check
              // boxes bind the ttams150.crms and ttams150.proj columns.
              out.println( "        XGroup xGroup10 = xWidgetFactory.createXGroup(2, 2, true, true, 3, \"Actions after Ctrl+Shift+X\", xVirtualGroup2, false);" );
              out.println( "        XCheckBox xCheckBox16 = xWidgetFactory.createXCheckBox(\"1\", \"2\", \"Create Release Notes\", dataSource, \"ttams150.crms\", false, 0, \"Yes\", \"No\", xVirtualGroup2);" );
              out.println( "        xGroup10.addItem(xCheckBox16, 0, 1, 1, 1);" );
              out.println( "        XCheckBox xCheckBox17 = xWidgetFactory.createXCheckBox(\"1\", \"2\", \"Zoom to Project\", dataSource, \"ttams150.proj\", false, 0, \"Yes\", \"No\", xVirtualGroup2);" );
              out.println( "        xGroup10.addItem(xCheckBox17, 1, 1, 1, 1);" );
              out.println( "        xGroup8.addItem(xGroup10, 2, 0, 2, 1);" );
              out.println( "        xContainer5.addWidget(xGroup8);" );
              // The tab control is filled only after all four containers are complete, and the
              // order of addTabPage calls pairs each title with its container.
              out.println( "        XTab xTab = xWidgetFactory.createXTab();" );
              out.println( "        XTab.TabPage tabPage1 = xTab.addTabPage(\"Edit\", xContainer2);" );
              out.println( "        XTab.TabPage tabPage2 = xTab.addTabPage(\"Difference\", xContainer3);" );
              out.println( "        XTab.TabPage tabPage3 = xTab.addTabPage(\"Search\", xContainer4);" );
              out.println( "        XTab.TabPage tabPage4 = xTab.addTabPage(\"General\", xContainer5);" );
              out.println( "        xGroup1.addItem(xTab, 1, 0, 1, 1);" );
              out.println( "        xContainer1.addWidget(xGroup1);" );
              // setTopLevelGroup receives xGroup1, the group just added to the outer container, so
              // the whole widget tree exists before the constructor ends.
              out.println( "        setTopLevelGroup(xGroup1);" );
              out.println( "    }" );
              // getMenu builds new Command objects on each call; the single File menu wraps one
              // Exit command that sends "close" to the form itself.
              out.println( "    public FormCommand[] getMenu()" );
              out.println( "    {" );
              out.println( "        Command exit = new Command(this, \"close\");" );
              out.println( "        exit.setText(\"Exit\");" );
              out.println( "        exit.setAccesskey(\"E\");" );
              out.println( "        exit.setShortcut(\"alt X\");" );
              out.println( "        exit.setImage(\"webtop/client/icons/close.gif\");" );
              out.println( "        FormCommand fileExit = new FormCommand(exit);" );
              out.println( "        FormCommand fileMenu = new FormCommand(\"File\", \"i\", \"alt I\", new FormCommand[]{fileExit});" );
              out.println( "        return new FormCommand[]{fileMenu};" );
              out.println( "    }" );
              out.println( "    public FormCommand[] getToolBar()" );
              out.println( "    {" );
              // Index 0 is the only menu getMenu returns, so the toolbar takes the File menu's
              // children, here just Exit.
              out.println( "        return getMenu()[0].getChildren();" );
              out.println( "    }" );
              out.println( "    public String getTitleForHeader()" );
              out.println( "    {" );
              // Both titles are looked up as framework resources by key rather than being written
              // into the generated text.
              out.println( "        return Framework.getInstance().getResource(\"TITLE_FOR_HEADER\");" );
              out.println( "    }" );
              out.println( "    public String getTitleForTab()" );
              out.println( "    {" );
              out.println( "        return Framework.getInstance().getResource(\"TITLE_FOR_TAB\");" );
              out.println( "    }" );
              out.println( "}" );
          }
          else if ("multiocc".equals(a_sessionProperties.getSessionId()))
          {
              // Same header as the single-record form, except that a blank line separates the
              // imports from the class declaration.
              out.println( "" );
              out.println( "import com.calravio.example2.client.*;" );
              out.println( "import com.calravio.webtop.client.AbstractBackend;" );
              out.println( "import com.calravio.webtop.client.Command;" );
              out.println( "import com.calravio.webtop.client.FormCommand;" );
              out.println( "import com.calravio.webtop.client.Framework;" );
              out.println( "import com.calravio.webtop.client.widgets.*;" );
              out.println( "" );
              out.println( "public class multiocc extends ExampleForm" );
              out.println( "{" );
              out.println( "    public multiocc(Backend a_backend, String a_formCode)" );
              out.println( "    {" );
              out.println( "        super(a_backend, a_formCode);" );
              out.println( "        String string2 = \"71\";" );
              out.println( "        String string3 = \"1.3\";" );
              out.println( "        XWidgetFactory xWidgetFactory = getWF();" );
              out.println( "        DataSource dataSource = createDataSource();" );
              // Six columns of table ttaad200 back the grid; user, package combination, company
              // and language pass true as the first flag and a non-empty last argument, while name
              // and user type do not.
              out.println( "        dataSource.addColumn(\"ttaad200.user\", \"string\", true, true, \"lower\", \"ttaad2500m000\");" );
              out.println( "        dataSource.addColumn(\"ttaad200.name\", \"string\", false, false, \"\", \"\");" );
              out.println( "        dataSource.addColumn(\"ttaad200.utyp\", \"enum\", false, true, \"\", \"\");" );
              out.println( "        dataSource.addColumn(\"ttaad200.pacc\", \"string\", true, true, \"lower\", \"ttaad1520m000\");" );
              out.println( "        dataSource.addColumn(\"ttaad200.comp\", \"number\", true, false, \"\", \"ttaad1100m000\");" );
              out.println( "        dataSource.addColumn(\"ttaad200.clan\", \"string\", true, true, \"\", \"ttaad1510m000\");" );
              out.println( "        XContainer xContainer = xWidgetFactory.createXContainer(\"-1\");" );
              out.println( "        XVirtualGroup xVirtualGroup = xContainer.createVirtualGroup(1);" );
              out.println( "        XGroup xGroup = xWidgetFactory.createXGroup(1, 1, false, true, 0, null, null, false);" );
              // The third argument "grid1" is the same string later passed to
              // initializeDataSourceRowListener, the only other place the generated code names
              // this grid.
              out.println( "        XGrid xGrid = xWidgetFactory.createXGrid(dataSource, null,\"grid1\");" );
              // Each grid column gives its header, the data source column and the shared virtual
              // group, then two numbers and two flags; the last flag is true for exactly the four
              // columns whose addColumn call passed true first.
              out.println( "        XGrid.Column xGridColumn1 = xGrid.addColumn(\"User\", \"ttaad200.user\", xVirtualGroup, 8, 8, true, true);" );
              out.println( "        xGridColumn1.setTypeToEdit(2, \"\");" );
              out.println( "        XGrid.Column xGridColumn2 = xGrid.addColumn(\"Name\", \"ttaad200.name\", xVirtualGroup, 20, 30, true, false);" );
              out.println( "        xGridColumn2.setTypeToEdit(2, \"\");" );
              out.println( "        XGrid.Column xGridColumn3 = xGrid.addColumn(\"User Type\", \"ttaad200.utyp\", xVirtualGroup, 11, 11, true, false);" );
              // The enum user type column is shown as a list box with values "1" and "2"; every
              // other column is an edit, and only the company edit passes a third "right"
              // argument.
              out.println( "        xGridColumn3.setTypeToListBox(2, new XListItem[]{ new XListItem(\"1\", \"Super user\"), new XListItem(\"2\", \"Normal user\") });" );
              out.println( "        XGrid.Column xGridColumn4 = xGrid.addColumn(\"Pck. Comb.\", \"ttaad200.pacc\", xVirtualGroup, 9, 8, true, true);" );
              // The package combination edit passes its own column name as the second argument,
              // where the other edits pass an empty string.
              out.println( "        xGridColumn4.setTypeToEdit(2, \"ttaad200.pacc\");" );
              out.println( "        XGrid.Column xGridColumn5 = xGrid.addColumn(\"Company\", \"ttaad200.comp\", xVirtualGroup, 7, 3, true, true);" );
              out.println( "        xGridColumn5.setTypeToEdit(2, \"\", \"right\");" );
              out.println( "        XGrid.Column xGridColumn6 = xGrid.addColumn(\"Lang.\", \"ttaad200.clan\", xVirtualGroup, 5, 1, true, true);" );
              out.println( "        xGridColumn6.setTypeToEdit(2, \"\");" );
              out.println( "        dataSource.initializeDataSourceRowListener(\"grid1\");" );
              out.println( "        xGroup.addItem(xGrid, 0, 0, 1, 1);" );
              out.println( "        xContainer.addWidget(xGroup);" );
              out.println( "        setTopLevelGroup(xGroup);" );
              out.println( "    }" );
              out.println( "    " );
              // Returns two menus in a fixed order, File at index 0 and Navigate at index 1;
              // getToolBar depends on that order.
              out.println( "    public FormCommand[] getMenu()" );
              out.println( "    {" );
              out.println( "        Command exit = new Command(this, \"close\");" );
              out.println( "        exit.setText(\"Exit\");" );
              out.println( "        exit.setAccesskey(\"E\");" );
              out.println( "        exit.setShortcut(\"alt X\");" );
              out.println( "        exit.setImage(\"webtop/client/icons/close.gif\");" );
              out.println( "        FormCommand e = new FormCommand(exit);" );
              out.println( "        FormCommand fileMenu = new FormCommand(\"File\", \"i\", \"alt I\", new FormCommand[]{e});" );
              out.println( "        " );
              // The four navigation commands target the data source rather than the form, sending
              // "first", "prevset", "nextset" and "last", while Exit targets the form with
              // "close".
              out.println( "        Command first = new Command(getDataSource(), \"first\");" );
              out.println( "        first.setText(\"First\");" );
              out.println( "        first.setAccesskey(\"F\");" );
              out.println( "        first.setShortcut(\"alt F\");" );
              out.println( "        first.setImage(\"webtop/client/icons/actions/first_set.gif\");" );
              out.println( "        Command prev = new Command(getDataSource(), \"prevset\");" );
              out.println( "        prev.setText(\"Previous set\");" );
              out.println( "        prev.setAccesskey(\"P\");" );
              out.println( "        prev.setShortcut(\"alt P\");" );
              out.println( "        prev.setImage(\"webtop/client/icons/actions/prev_set.gif\");" );
              out.println( "        Command next = new Command(getDataSource(), \"nextset\");" );
              out.println( "        next.setText(\"Next set\");" );
              out.println( "        next.setAccesskey(\"N\");" );
              out.println( "        next.setShortcut(\"alt N\");" );
              out.println( "        next.setImage(\"webtop/client/icons/actions/next_set.gif\");" );
              out.println( "        Command last = new Command(getDataSource(), \"last\");" );
              out.println( "        last.setText(\"Last\");" );
              out.println( "        last.setAccesskey(\"L\");" );
              out.println( "        last.setShortcut(\"alt L\");" );
              out.println( "        last.setImage(\"webtop/client/icons/actions/last_set.gif\");" );
              out.println( "        FormCommand f = new FormCommand(first);" );
              out.println( "        FormCommand p = new FormCommand(prev);" );
              out.println( "        FormCommand n = new FormCommand(next);" );
              out.println( "        FormCommand l = new FormCommand(last);" );
              // The Navigate menu lists its children as first, previous set, next set, last.
              out.println( "        FormCommand navMenu  = new FormCommand(\"Navigate\", \"n\", \"alt n\", new FormCommand[]{f,p,n,l});" );
              out.println( "        " );
              out.println( "        return new FormCommand[]{fileMenu, navMenu};" );
              out.println( "    }" );
              out.println( "    " );
              out.println( "    public FormCommand[] getToolBar()" );
              out.println( "    {" );
              // Index 1 picks the Navigate menu, so the toolbar holds the four navigation
              // commands; swapping the menu order in getMenu would put Exit there instead.
              out.println( "        return getMenu()[1].getChildren();" );
              out.println( "    }" );
              out.println( "    " );
              out.println( "    public String getTitleForHeader()" );
              out.println( "    {" );
              out.println( "        return Framework.getInstance().getResource(\"TITLE_FOR_HEADER\");" );
              out.println( "    }" );
              out.println( "    " );
              out.println( "    public String getTitleForTab()" );
              out.println( "    {" );
              out.println( "        return Framework.getInstance().getResource(\"TITLE_FOR_TAB\");" );
              out.println( "    }" );
              out.println( "    " );
              out.println( "}" );
          }
          else
          {
                // Any session id other than the two literals, null included, lands here; the catch
                // below rewraps it, so callers never receive this RuntimeException directly.
                throw new RuntimeException("Cannot find form definition");
          }
          // The writer is closed only after one of the two branches has printed its class; the
          // else branch throws before reaching this line.
          out.close();
      }
      catch (Exception ioe)
      {
        // Any Exception raised in the try, from the writer or from the unknown-id check, becomes a
        // generator ExecutionException under the "example2.message" key, with the original
        // exception passed along.
        throw ExecutionException.createGeneratorException("example2.message", ioe, true);
      }
      // Reached only on success, after the document's string has been filled and the writer
      // closed.
      return fixMe;
   }

   /**
    * Stores the directory used by documents built in later generate calls; a null argument returns
    * the field to its initial unset state.
    */
   public void setDestinationDir(String a_destinationDir)
   {
      m_destinationDir = a_destinationDir;
   }
}
