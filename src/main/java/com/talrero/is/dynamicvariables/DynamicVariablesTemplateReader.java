package com.talrero.is.dynamicvariables;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Properties;

/**
 * This class handles the retrieval of property files.
 * By default, this class only assumes there will be a single property
 * file and no dynamic config. In this case, it will read from the property
 * file just as it does today and there is no conflict. If the environment
 * variable is set, then it will read from all the property files the environment
 * variable points to. If it points to a directory, we will search for all 
 * properties files in that directory. File names must end with ".properties" 
 * to be considered. Properties can be overridden based on the order in which 
 * the files are read. The order in the case of a directory is ASCII order of 
 * the file names. The order when done manually is left to right in the path. 
 */
public class DynamicVariablesTemplateReader {
	
	private Properties properties;
	private boolean processTemplate;
	
	/**
	 * Construct the reader.
	 * @param envVariable The name of the environment variable that points to a multi-file setup.
	 * @param primaryFile The default property file if the environment variable is not set.
	 * @param secondaryFile A fallback property file if the environment variable is not set and the primary file does not exist.
	 * @throws IOException Thrown when we have an exception reading the property files.
	 */
	public DynamicVariablesTemplateReader(String envVariable, File primaryFile, File secondaryFile) throws IOException {
		this.properties = new Properties();
		String templateFile = System.getenv(envVariable);
		// An empty variable is treated the same as an unset one.
		if (templateFile == null || templateFile.isEmpty()) {
			// Primary way where we have a single directory and a single property file. 
			if (primaryFile.exists()) {
				DynamicVariablesLogger.logInfo(16, primaryFile.getAbsolutePath());
				// Only one file is read in this branch. The secondary file is used only when the
				// primary does not exist.
				FileInputStream fs = new FileInputStream(primaryFile);
				this.processTemplate = true;
				try {
					this.properties.load(fs);
				} finally {
					fs.close();
				}
			} else if (secondaryFile.exists()) {
				DynamicVariablesLogger.logInfo(16, secondaryFile.getAbsolutePath());
				FileInputStream fs = new FileInputStream(secondaryFile);
				this.processTemplate = true;
				try {
					this.properties.load(fs);
				} finally {
					fs.close();
				}
			}
			// If neither file exists, properties stay empty and processTemplate stays false.
			return;
		} 
		// If the environment variable is set, we are going to read from multi properties.
		// This can be a path or set of paths (paths can be directories or files.)
		File[] files = getPropertiesFiles(templateFile);
		DynamicVariablesLogger.logDebug(114, "");
		// Files are merged in list order and putAll overwrites existing keys, so the last file
		// wins. Example: a.properties sets x=1 and b.properties sets x=2, which gives x=2.
		for (int i = 0; i < files.length; i++) {
			FileInputStream fs = new FileInputStream(files[i]);
			Properties prop = new Properties();
			try {
				DynamicVariablesLogger.logDebug(113,
						files[i].getAbsolutePath());
				prop.load(fs);
				// Log any properties that the newly read file overrides.
				checkForDupes(this.properties, prop);
				// checkForDupes has to run before this merge. Afterwards every new key would
				// already be present and would be logged as an override.
				this.properties.putAll(prop);
				this.processTemplate = true;
			} finally {
				// Don't leak file handles.
				fs.close();
			}
		}
		// This is also reached when every listed path is missing or its directories hold no
		// .properties files, because those are skipped with a warning.
		if (files.length == 0) {
			// The environment variable is set, but it points to nothing. This is an error
			DynamicVariablesLogger.logCritical(15, templateFile);
			this.processTemplate = false;
		}
		DynamicVariablesLogger.logDebug(115, "");
	}
	
	/**
	 * Get the merged properties.
	 * @return The properties.
	 */
	public Properties getProperties() {
		return this.properties;
	}
	
	/**
	 * If we have properties, we are templating or otherwise processing.
	 * @return If we are processing the properties.
	 */
	public boolean processTemplate() {
		return this.processTemplate;
	}
	
	/**
	 * From a path get a list of all the properties files. The path can contain
	 * files or directories. If a directory is encountered, any file in it with
	 * the extension .properties is added. Files named directly are added as they
	 * are. If a file does not exist, a warning is logged and it is skipped. 
	 * The path is comma separated.
	 * @param template The path. Ex: /tmp/somefile.properties,../moreprops
	 * @return The list of all properties files.
	 */
	private File[] getPropertiesFiles(String template) {
		ArrayList<File> propFiles = new ArrayList<File>();
		// Segments are not trimmed, so in "a.properties, b" the second name is " b" with a leading
		// space.
		String[] fname = template.split(",");
		for (int i = 0; i < fname.length; i++) {
			File f = new File(fname[i]);
			if (!f.exists()) {
				DynamicVariablesLogger.logWarning(111, f.getAbsolutePath());
				continue;
			}
			if (f.isDirectory()) {
				// This is a directory. Add any and all property files.
				processDirectory(propFiles, f);
				continue;
			}
			// just add it.
			propFiles.add(f);
		}
		return propFiles.toArray(new File[0]);
	}

	/**
	 * Given a directory, we are going to enumerate all its property files.
	 * @param propFiles The list to add the properties files to.
	 * @param dir The directory to scan.
	 */
	private void processDirectory(ArrayList<File> propFiles, File dir) {
		// The suffix match is case-sensitive, so "X.PROPERTIES" is not picked up.
		File[] files = dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if (name.endsWith(".properties")) {
					return true;
				}
				return false;
			}
		});
		if (files == null) {
			return;
		}
		ArrayList<File> newFiles = new ArrayList<File>();
		// Skip directories even if they have the .properties extension.
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				continue;
			}
			newFiles.add(files[i]);
		}
		// For a single directory, sort the files by name in ascending ASCII order.
		newFiles.sort(new Comparator<File>() {
			@Override
			public int compare(File o1, File o2) {
				// All files share one directory, so comparing full paths orders them by name.
				// String.compareTo compares UTF-16 code units, so "B.properties" sorts before
				// "a.properties".
				String fname1 = o1.getAbsolutePath();
				String fname2 = o2.getAbsolutePath();
				return fname1.compareTo(fname2);
			}
		});
		// Each directory is sorted only among its own files. Directories and named files keep the
		// order they have in the path.
		propFiles.addAll(newFiles);
	}

	/**
	 * Check if new properties override already read ones. Every override is logged.
	 * @param allProps All the properties we have read in so far.
	 * @param newProps The newly read properties we are trying to set.
	 */
	private void checkForDupes(Properties allProps, Properties newProps) {
		Enumeration keys = newProps.keys();
		while (keys.hasMoreElements()) {
			// The cast holds because Properties.load only stores String keys.
			String key = (String) keys.nextElement();
			String allVal = allProps.getProperty(key);
			if (allVal != null) {
				String newVal = newProps.getProperty(key);
				// Overriding is allowed; it is only logged so the user can
				// find it in the logs.
				DynamicVariablesLogger.logInfo(112, 
						key, allVal, newVal);
			}
		}
	}
}
