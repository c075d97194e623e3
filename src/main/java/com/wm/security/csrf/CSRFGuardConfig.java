/*
 * Holds the CSRF guard settings: an enabled flag, three lists of patterns or pages, and a denial
 * action. setIData replaces every setting from an IData map, and getIData builds a new map from
 * the current state. Each list travels in the map as one newline-separated string, converted by
 * convertStringToList and convertListToString. resetToDefult and isDefaultConfiguration share one
 * default state: disabled, all lists empty, and action "ERROR".
 */
package com.wm.security.csrf;

import com.talrero.is.util.IDataMap;
import com.wm.data.IData;
import com.wm.util.Strings;
import com.wm.util.coder.IDataCodable;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the CSRF Guard Configurations
 * 
 */
public class CSRFGuardConfig implements IDataCodable {

    // Key Entity Variables
    private boolean isEnabled = false;

    private List<String> excludedUserAgentsList = new ArrayList<String>();
    private List<String> unprotectedURLsList = new ArrayList<String>();
    private List<String> landingPagesList = new ArrayList<String>();
    /**
     * Only "ERROR" or "REDIRECT" is ever stored here.
     */
    private String denialAction = "ERROR";

    public boolean isEnabled() {
	return isEnabled;
    }

    public List<String> getExcludedUserAgentsList() {
	return excludedUserAgentsList;
    }

    public List<String> getUnprotectedURLsList() {
	return unprotectedURLsList;
    }

    public String getActionToPerform() {
	return denialAction;
    }

    public List<String> getLandingPagesList() {
	return landingPagesList;
    }

    /*
     * (non-Javadoc)
     * @see com.wm.util.coder.IDataCodable#setIData(com.wm.data.IData)
     */
    public void setIData(IData idata) {
	IDataMap csrfConfigMap = new IDataMap(idata);

	this.isEnabled = csrfConfigMap.getAsBoolean("isEnabled");

	// Each list is replaced by a new list, not refilled, and a blank or missing string gives an
	// empty list.
	this.excludedUserAgentsList = convertStringToList(csrfConfigMap.getAsString("excludedUserAgents"));
	this.unprotectedURLsList = convertStringToList(csrfConfigMap.getAsString("unprotectedURLs"));
	this.landingPagesList = convertStringToList(csrfConfigMap.getAsString("landingPages"));
	String denailActionStr = csrfConfigMap.getAsString("denialAction");
	// Only a case-insensitive "REDIRECT" is kept, stored in upper case, so "redirect" becomes
	// "REDIRECT". Any other value, null included, falls back to "ERROR", because equalsIgnoreCase
	// on the literal returns false for null.
	if ("REDIRECT".equalsIgnoreCase(denailActionStr)) {
	    this.denialAction = denailActionStr.toUpperCase();
	} else {
	    this.denialAction = "ERROR";
	}

    }

    /*
     * (non-Javadoc)
     * @see com.wm.util.coder.IDataCodable#getIData()
     */
    public IData getIData() {
	IDataMap csrfConfigMap = new IDataMap();
	csrfConfigMap.put("isEnabled", isEnabled);
	// Lists are joined with "\n", the separator setIData splits on, so a round trip keeps the
	// non-blank items.
	csrfConfigMap.put("excludedUserAgents", convertListToString(this.excludedUserAgentsList));
	csrfConfigMap.put("unprotectedURLs", convertListToString(this.unprotectedURLsList));
	csrfConfigMap.put("landingPages", convertListToString(this.landingPagesList));
	csrfConfigMap.put("denialAction", denialAction);
	return csrfConfigMap.getIData();
    }

    /*
     * Convert String to List
     */
    public static List<String> convertStringToList(String str) {

	List<String> retval = new ArrayList<String>();

	if (Strings.isBlank(str)) {
	    return retval;
	}

	// The outer trim drops leading and trailing blank lines, and the split accepts both "\n" and
	// "\r\n". For example, " a\r\n\r\nb " splits into ["a", "", "b"].
	String strArr[] = str.trim().split("\\r?\\n");

	if (strArr == null || strArr.length == 0) {
	    return retval;
	}

	for (int i = 0; i < strArr.length; i++) {

	    // Blank entries such as the middle "" in the example above are skipped, and kept entries
	    // are trimmed, giving [a, b].
	    if (strArr[i] != null && strArr[i].trim().length() > 0) {
		retval.add(strArr[i].trim());
	    }
	}

	return retval;
    }

    /*
     * Convert list to String
     */
    public static String convertListToString(List<String> list) {

	StringBuilder sb = new StringBuilder();

	// The list must not be null, and an empty list yields "".
	int size = list.size();

	String newLineChar = "\n";

	for (int i = 0; i < size; i++) {

	    // The separator is dropped after the last element, so [a, b] gives "a\nb" with no trailing
	    // newline.
	    if (i == (size - 1)) {
		newLineChar = "";
	    }
	    sb.append(list.get(i).trim()).append(newLineChar);
	}

	return sb.toString();
    }

    @Override
    public String toString() {

	StringBuilder sb = new StringBuilder();

	sb.append("CSRF Guard Settings [ ").append("Enabled : ").append(this.isEnabled)
	        .append(" , Excluded User Agents : ").append(this.excludedUserAgentsList).append(" , Landing Pages : ")
	        .append(this.landingPagesList).append(" , Unprotected URLs : ").append(this.unprotectedURLsList)
	        .append(" , Denial Action : ").append(this.denialAction).append(" ]");

	return sb.toString();
    }

    /**
     * Reset to default.
     */
    public void resetToDefult() {
	// The lists are cleared in place, so any caller holding a list from a getter also sees it
	// emptied.
	this.isEnabled = false;

	if (excludedUserAgentsList != null) {
	    excludedUserAgentsList.clear();
	}

	if (unprotectedURLsList != null) {
	    unprotectedURLsList.clear();
	}

	if (landingPagesList != null) {
	    landingPagesList.clear();
	}

	this.denialAction = "ERROR";
    }

    /**
     * Checks if is default configuration.
     * 
     * @return true, if is default configuration
     */
    public boolean isDefaultConfiguration() {
	if (isEnabled) {
	    return false;
	}

	if (excludedUserAgentsList != null && !excludedUserAgentsList.isEmpty()) {
	    return false;
	}

	if (unprotectedURLsList != null && !unprotectedURLsList.isEmpty()) {
	    return false;
	}

	if (landingPagesList != null && !landingPagesList.isEmpty()) {
	    return false;
	}

	// This uses an exact-case comparison, which works because setIData and resetToDefult store the
	// action in upper case.
	if (!"ERROR".equals(this.denialAction)) {
	    return false;
	}

	return true;
    }
}
