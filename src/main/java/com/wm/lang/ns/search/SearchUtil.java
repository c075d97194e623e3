package com.wm.lang.ns.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.WmPathInfo;

/**
 * Helpers of the namespace search: the variable paths in a step's expression, regex and exact
 * matching, and the IData form of items and infos.
 */
public class SearchUtil {

	private static final Pattern VARIABLE = Pattern.compile("%([^%]+)%");

	/**
	 * The variable paths of an expression: each <code>%path%</code> it holds or, where it holds
	 * none, the whole text. With noIndices the array indices (<code>[..]</code>) are dropped.
	 * A null or blank expression gives an empty list.
	 */
	public static List<String> getPathFromExpression(String expression, boolean noIndices) {
		List<String> paths = new ArrayList<String>();
		if (expression == null || expression.trim().length() == 0) {
			return paths;
		}
		Matcher m = VARIABLE.matcher(expression);
		while (m.find()) {
			paths.add(noIndices ? stripIndices(m.group(1)) : m.group(1));
		}
		if (paths.isEmpty() && expression.indexOf('%') < 0) {
			paths.add(noIndices ? stripIndices(expression.trim()) : expression.trim());
		}
		return paths;
	}

	/**
	 * True where the regular expression is found in the text; a search string that is no valid
	 * expression is looked for as plain text. A null text never matches.
	 */
	public static boolean matchInPath(String searchStr, String text) {
		if (searchStr == null || text == null) {
			return false;
		}
		try {
			return Pattern.compile(searchStr).matcher(text).find();
		} catch (PatternSyntaxException e) {
			return text.contains(searchStr);
		}
	}

	/** The same test as {@link #matchInPath(String, String)}. */
	public static boolean matches(String searchStr, String text) {
		return matchInPath(searchStr, text);
	}

	/**
	 * Resolves a variable path (<code>a/b[0]</code>) in the signature, input first, and returns the
	 * field path it names where that is the searched path or lies below it; else null. A field in
	 * one of the loop arrays is taken as that array, whose dimension the loop has reduced.
	 */
	public static String matchExpressions(String varPath, String searchPath, NSSignature sig,
			List<String> loopArrays) {
		if (varPath == null || searchPath == null || sig == null) {
			return null;
		}
		String found = resolve(sig.getInput(), varPath);
		if (found == null) {
			found = resolve(sig.getOutput(), varPath);
		}
		if (found == null) {
			return null;
		}
		if (loopArrays != null) {
			for (String array : loopArrays) {
				String reduced = reduceLastDim(array);
				if (reduced != null && (found.equals(reduced) || found.startsWith(reduced + "/"))) {
					found = array + found.substring(reduced.length());
					break;
				}
			}
		}
		return found.equals(searchPath) || found.startsWith(searchPath + "/") ? found : null;
	}

	/** The item as a result carries it: itemPath, itemLocation (the kind's class name) and info. */
	public static IData toIData(Item item) {
		IData data = IDataFactory.create();
		IDataCursor c = data.getCursor();
		c.insertAfter(SearchConstants.ITEM_PATH, item.getItemPath());
		if (item.getLocationType() != null) {
			c.insertAfter(SearchConstants.ITEM_LOCATION, item.getLocationType().getClass().getSimpleName());
		}
		c.insertAfter(SearchConstants.INFO, toIData(item.getItemInfo()));
		c.destroy();
		return data;
	}

	/** One IData (code, message) per info. */
	public static IData[] toIData(Collection<Info> infos) {
		IData[] list = new IData[infos == null ? 0 : infos.size()];
		int i = 0;
		for (Info info : infos == null ? new ArrayList<Info>() : infos) {
			IData data = IDataFactory.create();
			IDataCursor c = data.getCursor();
			c.insertAfter(SearchConstants.INFO_CODE, info.getCode() == null ? null : info.getCode().name());
			if (info.getMessage() != null) {
				c.insertAfter(SearchConstants.INFO_MESSAGE, info.getMessage());
			}
			c.destroy();
			list[i++] = data;
		}
		return list;
	}

	private static String stripIndices(String path) {
		return path.replaceAll("\\[[^\\]]*\\]", "");
	}

	/**
	 * The field path of a variable path in the record, or null where a name is not there. Each
	 * segment is read as a path item (<code>name(occurrence);type;dims</code>).
	 */
	private static String resolve(NSRecord record, String varPath) {
		StringBuilder path = new StringBuilder();
		NSField field = null;
		for (String name : stripIndices(varPath).split("/")) {
			if (name.isEmpty()) {
				continue;
			}
			if (field != null) {
				if (field instanceof NSRecordRef && ((NSRecordRef) field).getFieldCount() == 0) {
					record = ((NSRecordRef) field).getNSRecord();
				} else {
					record = field instanceof NSRecord ? (NSRecord) field : null;
				}
			}
			String fieldName;
			try {
				fieldName = WmPathInfo.parseItem(name).getName();
			} catch (NumberFormatException e) {
				return null;
			}
			field = record == null ? null : record.getFieldByName(fieldName);
			if (field == null) {
				return null;
			}
			path.append('/').append(field.getName()).append(';').append(field.getType()).append(';')
					.append(field.getDimensions());
		}
		return field == null ? null : path.toString();
	}

	/** The path with the dimension of its last segment one lower, or null for a non-array. */
	private static String reduceLastDim(String path) {
		int i = path == null ? -1 : path.lastIndexOf(';');
		if (i < 0) {
			return null;
		}
		try {
			int dims = Integer.parseInt(path.substring(i + 1));
			return dims > 0 ? path.substring(0, i + 1) + (dims - 1) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
