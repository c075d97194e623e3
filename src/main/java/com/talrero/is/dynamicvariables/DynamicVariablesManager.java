/*
 * Builds its processor plugins from a configuration file when constructed, then serves two roles.
 * process applies each asset type's group of application properties through the processor
 * registered under that type, and the asset methods look up a processor by type or category and
 * delegate to it. Finding and replacing variables goes through the shared provider registry, not
 * through state held here. The processor map and the template reader are fixed once the
 * constructor returns. A processors file that cannot be read, or an entry that fails, is logged
 * and skipped rather than thrown.
 */
package com.talrero.is.dynamicvariables;

import com.talrero.is.dynamicvariables.assets.IAsset;
import com.talrero.is.dynamicvariables.assets.ILookupOption;
import com.talrero.is.dynamicvariables.assets.State;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The configuration variables manager the start creates: resolves variables through the
 * provider registry, holds the application properties read by the template reader, and routes
 * templating and asset calls to the processors registered in config/processors.cnf, each under
 * its name, which is the asset type its properties are grouped under
 * (assetType.alias.property).
 */
public class DynamicVariablesManager implements IDynamicVariablesManager {

	/** The environment variable that may list the application properties files or folders. */
	public static final String TEMPLATE_ENV_VARIABLE = "IS_APPLICATION_PROPERTIES";
	public static final String TEMPLATE_FILE = "application.properties";
	public static final String PROCESSORS_FILE = "processors.cnf";

	/**
	 * Insertion order follows processors.cnf, so lookups by name or category return matches in
	 * file order. An entry whose name repeats an earlier one replaces that processor but keeps its
	 * position.
	 */
	private final Map<String, IDynamicVariablesProcessor> processors = new LinkedHashMap<>();
	private final DynamicVariablesTemplateReader templateReader;

	/**
	 * Loads the processors of configDir/processors.cnf (IData XML: one document per processor,
	 * under its name) and reads the application properties: the files the environment variable
	 * names, or root/application.properties, or configDir/application.properties.
	 */
	public DynamicVariablesManager(File root, File configDir) throws IOException {
		File cnf = new File(configDir, PROCESSORS_FILE);
		IData cnfData = null;
		try {
			// A missing processors.cnf leaves cnfData null, so the manager starts with no
			// processors and every asset call fails with message 49 or 50.
			cnfData = cnf.isFile() ? new XMLCoder().readFromFile(cnf) : null;
		} catch (IOException e) {
			// A read failure is logged, not thrown, so a corrupt file also gives an empty
			// processor map.
			DynamicVariablesLogger.logError(40, e.toString());
		}
		IDataCursor c = cnfData == null ? null : cnfData.getCursor();
		while (c != null && c.next()) {
			try {
				// The value is cast to IData; an entry holding anything else throws
				// ClassCastException, which the catch below logs for that key alone.
				ProcessorInfo info = new ProcessorInfo(c.getKey(), (IData) c.getValue());
				// The class must have a no-argument constructor the manager can call, and it must
				// implement IDynamicVariablesProcessor, or the cast fails and the entry is
				// skipped.
				IDynamicVariablesProcessor p = (IDynamicVariablesProcessor) Class.forName(info.getClassName())
						.getDeclaredConstructor().newInstance();
				// Info is set before the processor goes into the map, so the category filter in
				// processors can read it.
				p.setProcessorInfo(info);
				// Keyed by info.getName(), not the cursor key; this name is what process and
				// processor(type) match against.
				processors.put(info.getName(), p);
			} catch (Exception | LinkageError e) {
				// LinkageError is caught as well as Exception, so a class that is missing or fails
				// to link drops only its own entry, and loading goes on with the next key.
				DynamicVariablesLogger.logError(40, c.getKey() + ": " + e);
			}
		}
		templateReader = new DynamicVariablesTemplateReader(TEMPLATE_ENV_VARIABLE, new File(root, TEMPLATE_FILE),
				new File(configDir, TEMPLATE_FILE));
	}

	/**
	 * Hands each group of application properties to the processor of its asset type, which
	 * applies them to its configuration files.
	 */
	public void process() {
		// Nothing is applied when processTemplate returns false.
		if (!templateReader.processTemplate()) {
			return;
		}
		Map<String, Properties> groups = DynamicVariablesHelper.groupProperties(templateReader.getProperties());
		for (Map.Entry<String, Properties> group : groups.entrySet()) {
			IDynamicVariablesProcessor p = processors.get(group.getKey());
			// A group with no processor is warned about and skipped, so one unknown type does not
			// stop the rest.
			if (p == null) {
				DynamicVariablesLogger.logWarning(49, group.getKey());
				continue;
			}
			try {
				p.process(group.getValue());
			} catch (DynamicVariablesException | RuntimeException e) {
				DynamicVariablesLogger.logError(9999, group.getKey() + ": " + e);
			}
		}
	}

	@Override
	public boolean containsDynamicVariable(String value) {
		// Null never holds a variable. Any registered prefix found anywhere in the value counts,
		// even inside other text.
		if (value != null) {
			for (String prefix : DynamicVariablesProviderRegistry.instance().getDynamicVariablesPrefix()) {
				if (value.contains(prefix)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public String replaceDynamicVariable(String value) {
		// Providers run in the registry's iteration order, each on the previous one's output, so
		// text produced by one provider can be replaced again by a later one. Null passes through
		// unchanged.
		for (IDynamicVariablesProvider provider : DynamicVariablesProviderRegistry.instance().getProviders().values()) {
			if (value != null && value.contains(provider.getDynamicVariablePrefix())) {
				value = provider.replaceDynamicVariable(value);
			}
		}
		return value;
	}

	@Override
	public Map<String, String> getDynamicVariables() {
		Map<String, String> all = new HashMap<>();
		for (IDynamicVariablesProvider provider : DynamicVariablesProviderRegistry.instance().getProviders().values()) {
			// Where two providers give the same name, the one visited later wins, because putAll
			// overwrites. Each call builds a new map.
			all.putAll(provider.getDynamicVariables());
		}
		return all;
	}

	@Override
	public Properties getOriginalProperties() {
		// A shallow copy, so callers can change the returned Properties without touching the
		// reader's. The two template getters below return this same copy.
		return (Properties) templateReader.getProperties().clone();
	}

	@Override
	public DynamicVariablesTemplateReader getDynamicVariablesTemplateReader() {
		return templateReader;
	}

	@Override
	public Properties getTemplateProperties() {
		return getOriginalProperties();
	}

	/** All the properties come from the template files. */
	@Override
	public Properties getTemplatePropertiesForOrigin() {
		return getOriginalProperties();
	}

	/** The processor registered for the type; message 49 if there is none. */
	private IDynamicVariablesProcessor processor(String type) throws DynamicVariablesConfigException {
		IDynamicVariablesProcessor p = processors.get(type);
		if (p == null) {
			throw new DynamicVariablesConfigException(DynamicVariablesHelper.getMessage(49, type));
		}
		return p;
	}

	/** The processors of the name and the category (null: any); message 49 or 50 if none. */
	private List<IDynamicVariablesProcessor> processors(String name, String category)
			throws DynamicVariablesConfigException {
		List<IDynamicVariablesProcessor> found = new ArrayList<>();
		for (Map.Entry<String, IDynamicVariablesProcessor> e : processors.entrySet()) {
			// A null name or category matches anything, so with both null every processor is
			// returned.
			if ((name == null || name.equals(e.getKey()))
					&& (category == null || category.equals(e.getValue().getProcessorInfo().getCategory()))) {
				found.add(e.getValue());
			}
		}
		if (found.isEmpty()) {
			// When both filters are given and nothing matches, the message names the processor
			// (49), not the category.
			throw new DynamicVariablesConfigException(name != null ? DynamicVariablesHelper.getMessage(49, name)
					: DynamicVariablesHelper.getMessage(50, category));
		}
		return found;
	}

	/** Keeps the assets in the state (null: any) and among the ids (null or empty: any). */
	private static void filter(List<? extends IAsset> assets, State state, Set<String> ids, List<IAsset> to) {
		for (IAsset a : assets) {
			if ((state == null || state == a.getState()) && (ids == null || ids.isEmpty() || ids.contains(a.getAssetId()))) {
				to.add(a);
			}
		}
	}

	@Override
	public List<IAsset> listAssets(String identifier, String category, State filterValue, Set<String> assetIdList)
			throws DynamicVariablesConfigException {
		List<IAsset> assets = new ArrayList<>();
		// The matching processors' assets are appended in map order; equal ids from different
		// processors are all kept.
		for (IDynamicVariablesProcessor p : processors(identifier, category)) {
			filter(p.listAssets(), filterValue, assetIdList, assets);
		}
		return assets;
	}

	@Override
	public List<IAsset> listAssets(String category, String processorName, State assetFilterValue,
			Set<String> assetPropertiesList, Map<String, String> assetProperties) throws DynamicVariablesConfigException {
		List<IAsset> assets = new ArrayList<>();
		for (IDynamicVariablesProcessor p : processors(processorName, category)) {
			// Only the state filters here; assetProperties go to the processor's own listAssets.
			filter(p.listAssets(assetProperties), assetFilterValue, null, assets);
		}
		return assets;
	}

	@Override
	public IAsset describeAsset(String assetType, String assetName) throws DynamicVariablesConfigException {
		// This method and each single-asset call below resolve the processor by exact type, so an
		// unknown type throws message 49 before any processor is reached.
		return processor(assetType).describeAsset(assetName);
	}

	@Override
	public boolean enableAsset(String assetType, String assetName) throws DynamicVariablesConfigException {
		return processor(assetType).enableAsset(assetName);
	}

	@Override
	public boolean disableAsset(String assetType, String assetName) throws DynamicVariablesConfigException {
		return processor(assetType).disableAsset(assetName);
	}

	@Override
	public boolean updateAsset(String assetType, String assetName, Map<String, String> readProperties)
			throws DynamicVariablesConfigException {
		return processor(assetType).updateAsset(assetName, readProperties);
	}

	@Override
	public String getAssetStateProperty(String assetType, String assetName) throws DynamicVariablesConfigException {
		return processor(assetType).getAssetStateProperty(assetName);
	}

	@Override
	public List<ILookupOption> lookupValues(String assetType, String referenceProperty, String currentValue,
			Map<String, String> assetProperties) throws DynamicVariablesConfigException {
		return processor(assetType).lookupValues(referenceProperty, currentValue, assetProperties);
	}

	@Override
	public String createAsset(String type, Map<String, String> asset, Map<String, String> assetProps)
			throws DynamicVariablesConfigException {
		return processor(type).createAsset(asset, assetProps);
	}

	@Deprecated
	@Override
	public void removeAsset(String type, String assetIdentifier) throws DynamicVariablesConfigException {
		processor(type).removeAsset(assetIdentifier);
	}

	@Override
	public void removeAsset(String type, String assetIdentifier, Map<String, String> removeProps)
			throws DynamicVariablesConfigException {
		processor(type).removeAsset(assetIdentifier, removeProps);
	}

	@Override
	public List<IAsset> describeAssetProperties(String type, Map<String, String> assetDetail)
			throws DynamicVariablesConfigException {
		return processor(type).describeAssetProperties(assetDetail);
	}

	@Override
	public List<Map<String, String>> getConnectionType(String assetType, String capability)
			throws DynamicVariablesConfigException {
		return processor(assetType).getConnectionType(capability);
	}
}
