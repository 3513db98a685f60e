/*
 * Runs form cache initialization from the command line over an XFE dump directory tree. main turns
 * the options into a ConversionInfo and calls convert, which checks the required directories and
 * times the run. createList expands any unset hostname, bse, package combination or language into
 * one clone per matching subdirectory, recursing until every clone is fully set. Each resulting
 * ConversionInfo is then converted in turn by XFEDumpConverter, over the files that getXFEFiles
 * selects for its Range.
 */
package com.calravio.erp.server.fd.pipeline.cache;

import com.calravio.erp.server.fd.pipeline.document.ConversionInfo;
import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.server.util.WebtopUtils;
import com.calravio.webtop.util.StringUtil;

import jargs.gnu.CmdLineParser;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * This class is to be used for offline conversion of xfe files.
 */
public class OfflineFormCacheGenerator extends FormCacheGenerator {

	/**
	 * Accepts XML files whose names fall inside the Range. The first two characters are looked up
	 * as the package code and the next three as the module code.
	 */
	private class OfflineXFEFilter implements FileFilter {

		private Range mi_range;
		
		OfflineXFEFilter(Range a_range) {
			mi_range = a_range;
		}
		
		/**
		 * Only regular files whose last extension is exactly ".xml" are checked, and the match is
		 * case-sensitive. So "abcde.XML" and "abcde.xml.bak" are rejected before any Range lookup.
		 */
		public boolean accept(File a_file) {
			boolean result = false;
			if (a_file.isFile()) {
				String name = a_file.getName();
				int dotIndex = name.lastIndexOf('.');
				if (dotIndex >= 0 && ".xml".equals(name.substring(dotIndex))) {
					result = contains(name);
				}
			}
			return result;
		}
		
		private boolean contains(String a_name) {
			
			boolean result = false;
	
			// For "abcde.xml" the package key is "ab". If that package lists modules, "cde" must
			// be one of them; if it lists none, the package alone admits the file. An unknown
			// package rejects the file.
			PackageInfo packageInfo = mi_range.getPackageInfo(a_name.substring(0, 2));
			if (packageInfo != null && packageInfo.getModuleInfoCount() > 0) {
				result = packageInfo.getModuleInfo(a_name.substring(2, 5)) != null;
			} else {
				result = packageInfo != null;
			}
			return result;
		}

	}
	
	/**
	 * Filled once by getHostNames and reused for every host directory listing.
	 */
	private List<String> m_hostNames;
	
	public OfflineFormCacheGenerator(ConversionInfo a_conversionInfo, PrintStream a_traceStream) throws IOException {
		super(a_conversionInfo, a_traceStream);
	}

	/**
	 * Each check hands Contract.require null when the setting is present and a message when it is
	 * empty. All checks are skipped when contracts are off.
	 */
	public void convert() {

	    ConversionInfo conversionInfo = getConversionInfo();
		// Only do contract checking when contracts are enabled
		if (Contract.isOn()) {
		    Contract.require(StringUtil.notEmpty(conversionInfo.getXfeRootDir()) ? null : "XFE root directory not set" );
		    Contract.require(StringUtil.notEmpty(conversionInfo.getCacheDir()) ? null : "Cache directory not set" );
		    Contract.require(StringUtil.notEmpty(conversionInfo.getFrameworkClassPath()) ? null : "Framework classPath not set" );
		    Contract.require(StringUtil.notEmpty(conversionInfo.getTempDir()) ? null : "Temporary directory not set" );
	    }

		long startTime = System.currentTimeMillis();

		// The duration is printed on both success and failure; a failure is reported to the trace
		// stream and rethrown, so the caller sees it.
		try {
		    convertXFEdump();
		    printDuration(startTime);
		} catch (Exception e) {
		    printDuration(startTime);
			TracePrinter.println(getTraceStream(), String.valueOf(e));
		    // The failure is wrapped in an unchecked exception, so convert declares no checked
		    // exceptions.
		    throw new RuntimeException(e);
		}
	}
	
	/**
	 * Makes one pass per fully expanded ConversionInfo: its Range and working directory select the
	 * XFE files, and a fresh XFEDumpConverter converts them. Start and finish lines are traced
	 * around each pass. An exception ends the loop, so later environments are not converted.
	 */
	private void convertXFEdump() throws ExecutionException {

		List<ConversionInfo> conversionInfos = getConversionInfoList();
		TeePrinter teePrinter = getTraceStream();
		
		for (ConversionInfo conversionInfo : conversionInfos) {

			TracePrinter.println(teePrinter);
			TracePrinter.println(teePrinter, "Started Offline Form Cache Initialization for environment \"" + conversionInfo.getEnvironmentInfo() + "\"");

			Range range = RangeMaker.getRange(conversionInfo);
			File[] xfeFiles = getXFEFiles(range, XFECacheInfo.getXFEWorkingDir(conversionInfo));
			new XFEDumpConverter(conversionInfo, teePrinter).convert(xfeFiles);

			TracePrinter.println(teePrinter, "Finished Offline Form Cache Initialization for environment \"" + conversionInfo.getEnvironmentInfo() + "\"");
		}
	}

	private List<ConversionInfo> getConversionInfoList() {
		
	    ConversionInfo conversionInfo = getConversionInfo();
		return createList(conversionInfo);
	}
	
	/**
	 * Fills the first unset field, in the order hostname, bse, package combination, language. For
	 * example, with hostname and bse both empty and host directories h1 and h2, two clones are
	 * made; each recurses and, its bse being empty, splits again per bse directory. Language is
	 * the last level, so its clones come back without further recursion. A fully set input comes
	 * back as an immutable one-element list.
	 */
	private List<ConversionInfo> createList(ConversionInfo a_conversionInfo) {
		
		List<ConversionInfo> result = new ArrayList<ConversionInfo>();
		
		// see if we need to process a list
		if (StringUtil.isEmpty(a_conversionInfo.getHostname())) {
			// hostname not set, get environments per host name
			conversionInfosPerHostName(a_conversionInfo, result);
		} else if (StringUtil.isEmpty(a_conversionInfo.getBse())) {
			// bse is not set, get all bses from file system
			conversionInfosPerBse(a_conversionInfo, result);
		} else if (StringUtil.isEmpty(a_conversionInfo.getPackComb())) {
			// package combination is not set, get all package combinations for file system
			conversionInfosPerPackComb(a_conversionInfo, result);
		} else if (StringUtil.isEmpty(a_conversionInfo.getLanguage())) {
			// language is not set, get all languages for file system
			result = getConversionInfos(a_conversionInfo, new Command() {
				File[] getDirs(final ConversionInfo another_conversionInfo) {
					return XFECacheInfo.getPackageCombinationDirs(another_conversionInfo);
				}
				void setParameter(final ConversionInfo another_conversionInfo, final String a_parameter) {
					another_conversionInfo.setLanguage(a_parameter);
				}
			});
		} else {
			// nothing is missing
			result = Collections.singletonList(a_conversionInfo);
		}
		
		return result;
	}

	/**
	 * Each package-combination clone goes back through createList, which expands the language if
	 * it is still empty.
	 */
	private void conversionInfosPerPackComb(ConversionInfo a_conversionInfo, List<ConversionInfo> result) {
	    
		List<ConversionInfo> conversionInfos = getConversionInfos(a_conversionInfo, new Command() {
			File[] getDirs(final ConversionInfo another_conversionInfo){
				return XFECacheInfo.getPackageCombinationDirs(another_conversionInfo);
			}
			void setParameter(final ConversionInfo another_conversionInfo, final String a_parameter) {
				another_conversionInfo.setPackComb(a_parameter);
			}
		});

		for (ConversionInfo conversionInfo : conversionInfos) {
		    result.addAll(createList(conversionInfo)); 
		}
	}
	
	/**
	 * Every bse clone is fed back to createList, so an empty package combination or language is
	 * expanded beneath it.
	 */
	private void conversionInfosPerBse(final ConversionInfo a_conversionInfo, List<ConversionInfo> result) {
	    
		List<ConversionInfo> conversionInfos = getConversionInfos(a_conversionInfo, new Command() {
			File[] getDirs(final ConversionInfo another_conversionInfo){
				return XFECacheInfo.getBseDirs(another_conversionInfo);
			}
			void setParameter(final ConversionInfo another_conversionInfo, final String a_parameter) {
				another_conversionInfo.setBse(a_parameter);
			}
		});
		
		for (ConversionInfo conversionInfo : conversionInfos) {
		    result.addAll(createList(conversionInfo)); 
		}
	}
	
	private void conversionInfosPerHostName(ConversionInfo a_conversionInfo, List<ConversionInfo> result) {
		
		List<ConversionInfo> conversionInfos = getConversionInfos(a_conversionInfo, new Command() {
			// Only subdirectories of the XFE root whose names match a configured HOST value count;
			// other folders there are ignored. A root that is not a directory lists as null, which
			// yields no clones.
			File[] getDirs(final ConversionInfo another_conversionInfo) {
			    File dir = new File(another_conversionInfo.getXfeRootDir());
			    return dir.listFiles(new FileFilter() {
					public boolean accept(File a_file) {
						return a_file != null && a_file.isDirectory() && getHostNames().contains(a_file.getName());
					}
				});
			}
			void setParameter(final ConversionInfo another_conversionInfo, final String a_parameter) {
				another_conversionInfo.setHostname(a_parameter);
			}
		});
		
		for (ConversionInfo conversionInfo : conversionInfos) {
		    result.addAll(createList(conversionInfo)); 
		}
	}
	
	/**
	 * Makes one clone of the input per directory the command returns, setting the command's field
	 * to that directory's name. Null or no directories give an immutable empty list. If cloning is
	 * not supported, the stack trace is printed and the list built so far is returned.
	 */
	private List<ConversionInfo> getConversionInfos(ConversionInfo a_conversionInfo, Command a_command) {
		
		List<ConversionInfo> result = Collections.emptyList();
		File[] dirs = a_command.getDirs(a_conversionInfo);
		if (dirs != null && dirs.length > 0) {
		    result = new ArrayList<ConversionInfo>();
			try {
			    for (int i = 0; i < dirs.length; i++) {
			        ConversionInfo newConversionInfo = (ConversionInfo) a_conversionInfo.clone();
			        a_command.setParameter(newConversionInfo, dirs[i].getName());
				    result.add(newConversionInfo);
			    }
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}

	/**
	 * Built on first call from the HOST parameter of each environment in WebtopProperties, then
	 * kept for the life of this generator. Configuration changes made after that first call are
	 * not seen.
	 */
	private List<String> getHostNames() {
		if (m_hostNames == null) {
			m_hostNames = new ArrayList<String>();
			WebtopProperties properties = WebtopProperties.getInstance();
			Collection<String> baanEnvironments = properties.getBaanEnvironments();
			for (String environment : baanEnvironments) {
				m_hostNames.add(properties.getBaanEnvironmentParam(environment, "HOST"));
			}
		}
		return m_hostNames;
	}
	
	final FileFilter getXFEFilter(Range a_range) {
		return new OfflineXFEFilter(a_range);
	}

	/**
	 * Pairs a directory listing with the ConversionInfo setter that receives each directory name,
	 * so getConversionInfos can serve every expansion level.
	 */
	private abstract class Command {
		abstract File[] getDirs(ConversionInfo a_conversionInfo);
		abstract void setParameter(ConversionInfo a_conversionInfo, String a_parameter);
	}
	
	/**
	 * Parses the options, then either lists environments (info), prints the configuration (diag)
	 * or runs the conversion. Each path ends in System.exit: status 0 for help, info and a
	 * completed run, and 2 for diag.
	 */
	public static void main(String[] args) throws Exception {
	    
        String FS = File.separator;
		
        AutoHelpParser parser = new AutoHelpParser();
        CmdLineParser.Option appsHomeOption = parser.addHelp(parser.addStringOption('a',"appshome"), "Path of application directory (required)");
        CmdLineParser.Option propsHomeOption = parser.addHelp(parser.addStringOption('w',"webtopprops"), "Path of directory that contains \"WebtopProperties.xml\" (required)");
        CmdLineParser.Option environmentOption = parser.addHelp(parser.addStringOption('e',"environment"), "Environment for which to initialize the form cache (required)");
        CmdLineParser.Option packcombOption = parser.addHelp(parser.addStringOption('c',"packcomb"), "Package combination for which to initialize the form cache (required)");
        CmdLineParser.Option languageOption = parser.addHelp(parser.addStringOption('l',"language"), "Language for which to initialize the form cache (required)");
        CmdLineParser.Option firstPackOption = parser.addHelp(parser.addStringOption('s',"startpack"), "First package of package range (optional - defaults to \"  \"");
        CmdLineParser.Option lastPackOption = parser.addHelp(parser.addStringOption('f',"finalpack"), "Last package of package range (optional - defaults to \"zz\"");
        CmdLineParser.Option xfeDirOption = parser.addHelp(parser.addStringOption('x',"xfedir"), "Root directory of the XFE dump directory structure (required)");
        CmdLineParser.Option tempDirOption = parser.addHelp(parser.addStringOption('t',"tempdir"), "Directory to store temporary results generated during form cache initialization" + "\n" +
			                                                                                       "(optional - defaults to system temp directory)");
        CmdLineParser.Option logDirOption = parser.addHelp(parser.addStringOption('r',"reportdir"), "Directory where the report is written to (optional - defaults to temporary directory)");
        CmdLineParser.Option infoOption = parser.addHelp(parser.addBooleanOption('i', "info"), "Displays available envirenments (optional)");
        CmdLineParser.Option diagOption = parser.addBooleanOption('d',"diag");
        
        try {
            if (parser.parseWithHelpCheck(args)) {
                System.exit(0); // Help information has been printed
            }
        }
        catch ( CmdLineParser.IllegalOptionValueException e1 ) {
            getRequiredOptionValue(parser, e1.getOption());
        }
        catch ( CmdLineParser.UnknownOptionException e2 ) {
            handleUnknownOption(e2.getOptionName());
        }
        
        // The WebtopProperties path is set first, ahead of the WebtopProperties lookups in the
        // info branch and in getHostNames.
        String propsHome = getRequiredOptionValue(parser, propsHomeOption);
        WebtopUtils.setWebtopConfigPath(propsHome);
        String xfeDir = getRequiredOptionValue(parser, xfeDirOption);

        // Info mode needs only the properties and XFE directories. It lists each environment found
        // under the XFE root with its HOST, padded so the hosts line up: with "dev" and "prod1",
        // maxLength is 5, so getFiller is asked for 5 - 3 + 4 = 6 after "dev".
        if (Boolean.TRUE.equals(parser.getOptionValue(infoOption))) {
        
            List<String> environmentList = XFECacheInfo.buildEnvironmentList(xfeDir);
    	    int maxLength = 0;
    	    for (String environment : environmentList) {
    	        maxLength = Math.max(maxLength, environment.length());
    	    }
    	    
    	    WebtopProperties webtopProperties = WebtopProperties.getInstance();
    	    
    	    System.out.println("Available environments:");
    	    for (String environment : environmentList) {
    	        String host = webtopProperties.getBaanEnvironmentParam(environment, "HOST");
    	        System.out.println(AutoHelpParser.getFiller(4) + environment + AutoHelpParser.getFiller(maxLength - environment.length() + 4) + "(" + host + ")");
    	    }
    	    System.exit(0);
        }
        
        String appsHome = getRequiredOptionValue(parser, appsHomeOption);
        String environment = getRequiredOptionValue(parser, environmentOption);
        String packComb = getRequiredOptionValue(parser, packcombOption);
        String language = getRequiredOptionValue(parser, languageOption);
        // The temp directory defaults to java.io.tmpdir, and the report directory defaults to
        // whichever temp directory was chosen. The pack range defaults to "  " through "zz".
        String tempDir = (String)parser.getOptionValue(tempDirOption, System.getProperty("java.io.tmpdir"));
        String logDir = (String)parser.getOptionValue(logDirOption, tempDir);
        String firstPack = (String)parser.getOptionValue(firstPackOption, "  ");
        String lastPack = (String)parser.getOptionValue(lastPackOption, "zz");
        
        // Drops one trailing separator, so with '/' as separator "/opt/apps/" yields a cache
        // directory of "/opt/apps/applets" rather than a doubled separator.
        if (appsHome.endsWith("\\") || appsHome.endsWith("/")) {
            appsHome = appsHome.substring(0, appsHome.length() - 1);
        }
        
        ConversionInfo conversionInfo = new ConversionInfo(environment);
        conversionInfo.setFrameworkClassPath(appsHome);
        conversionInfo.setCacheDir(appsHome + FS + "applets");
        conversionInfo.setXfeRootDir(xfeDir);
        conversionInfo.setTempDir(tempDir);
        conversionInfo.setLogDir(logDir);
        conversionInfo.setPackFrom(firstPack);
        conversionInfo.setPackTo(lastPack);
        conversionInfo.setPackComb(packComb);
        conversionInfo.setLanguage(language);

        // Prints the assembled ConversionInfo and exits with status 2 before any conversion.
        if (Boolean.TRUE.equals(parser.getOptionValue(diagOption))) {
            System.out.println(conversionInfo);
            System.exit(2);
        }
        
        FormCacheGenerator converter = new OfflineFormCacheGenerator(conversionInfo, System.out);
        converter.convert();
        System.exit(0);
    }
}
