package com.wm.security.csrf;

import com.wm.util.Config;
import com.wm.util.template.Reporter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the JS content for the CSRF Guard Template and decides which
 * resources are checked for the CSRF token
 * 
 */
public class CSRFGuardJS {

	private static CSRFGuardJS instance = null;

	private byte[] jsHeaderContent = null;
	private byte[] jsFooterContent = null;

	private CSRFGuardConfig guardConfig;

	private Set<String> defaultByPassList = new HashSet<String>();
	
	/**
	 * Private Constructor
	 */
	private CSRFGuardJS() {
		setDefaultLandingPages();
	}
	
	public boolean isCSRFGuardEnabled() {
		if(null != guardConfig) {
		    return guardConfig.isEnabled();
		}

		return false;
	}

	public byte[] getJsHeaderContent() {
		return jsHeaderContent;
	}

	public void setJsHeaderContent(byte[] templateContent) {
		jsHeaderContent = templateContent;
	}

	public byte[] getJsFooterContent() {
		return jsFooterContent;
	}

	public void setJsFooterContent(byte[] jsFooterContent) {
		this.jsFooterContent = jsFooterContent;
	}
	
	public void setCSRFGuardConfig(CSRFGuardConfig guardConfig) {
		this.guardConfig = guardConfig;
	}

	/**
	 * Initialize CSRF Guard JS. To be called during server initialization
	 */
	public static void initialize() {
		if (instance == null) {
			instance = new CSRFGuardJS();
		}
	}

	/**
	 * Returns CSRF Guard JS instance.
	 * 
	 * @return
	 */
	public static CSRFGuardJS getInstance() {
		return instance;
	}

	public CSRFGuardConfig getCSRFGuardConfig() {
		return this.guardConfig;
	}

	public void setDefaultLandingPages(Set<String> pages) {
		if (pages != null && !pages.isEmpty()) {
			this.defaultByPassList.addAll(pages);
		}
	}

	/**
	 * Determines if the CSRF token of a request for the passed in resource
	 * has to be checked.
	 * 
	 * @param resource
	 *            requested resource
	 * @return boolean
	 */
	public boolean needToCheckToken(String resource) {

		// Return false if passed in resource is a default by pass resource
		// Landing Page resources ( e.g Login DSP ) would be determined as a
		// default
		// by pass always
		if (resource.length() == 0 || this.defaultByPassList.contains(resource)) {
			return false;
		}

		if (this.guardConfig.getLandingPagesList().contains(resource)) {
			return false;
		}

		// Return false if resource is a unprotected
		return !isResourcePresent(resource, guardConfig.getUnprotectedURLsList());
	}

	/**
	 * Determines if the CSRF token has to be inserted for the passed in
	 * resource.
	 * 
	 * @param resource
	 *            requested resource
	 * @return boolean
	 */
	public boolean needToInsertToken(String resource) {

		// Return true if passed in resource is a default by pass resource
		// Landing Page resources ( e.g Login DSP ) would be determined as a
		// default by pass always
		if (resource.length() == 0 || this.defaultByPassList.contains(resource)) {
			return true;
		}
		
		if (this.guardConfig.getLandingPagesList().contains(resource)) {
			return true;
		}

		// Return false if resource is a unprotected
		return !isResourcePresent(resource, guardConfig.getUnprotectedURLsList());
	}
	
	/**
	 * Determines if the passed in user agent is to be excluded. 
	 * 
	 * @param userAgent
	 * @return boolean
	 */
	public boolean isAgentAllowed(String userAgent) {
		return isResourcePresent(userAgent, guardConfig.getExcludedUserAgentsList());
	}
	
	/*
	 * Check if the passed in resource is present in given pattern list
	 */
	private static boolean isResourcePresent(String resource, List<String> patternList) {

		for (int i = 0; i < patternList.size(); i++) {

			String pattern = patternList.get(i).trim();

			if (pattern.indexOf('*') < 0) {
				if (pattern.equalsIgnoreCase(resource)) {
					return true;
				}
			} else {
				resource = resource.toUpperCase();
				pattern = pattern.toUpperCase();

				pattern = pattern.replace(".", "\\.");
				pattern = pattern.replace("*", ".*");

				Pattern compile = Pattern.compile(pattern);

				Matcher matcher = compile.matcher(resource);

				if (matcher.matches()) {
					return true;
				}
			}
		}

		return false;
	}

	/*
	 * Set default by pass landing page resources.
	 */
	private void setDefaultLandingPages() {
		this.defaultByPassList.add("Default/index.html");
		this.defaultByPassList.add("WmRoot/");
		this.defaultByPassList.add("Default/");
		this.defaultByPassList.add("WmRoot/index.dsp");
		this.defaultByPassList.add("WmRoot/home.dsp");
		this.defaultByPassList.add("WmRoot/sessionTimeout_withCSRF.dsp");
		this.defaultByPassList.add("WmRoot/blankdsp.dsp");
		this.defaultByPassList.add("WmRoot/menu.dsp");
		this.defaultByPassList.add("WmRoot/stats-general.dsp");
		this.defaultByPassList.add("WmRoot/top.dsp");
		this.defaultByPassList.add("index.dsp");
		this.defaultByPassList.add("menu.dsp");
		this.defaultByPassList.add("stats-general.dsp");
		this.defaultByPassList.add("top.dsp");
		this.defaultByPassList.add("WmRoot/security-oauth-get-authcode.dsp");
		this.defaultByPassList.add("invoke/wm.server.csrfguard:getCSRFSecretToken");
		this.defaultByPassList.add("invoke/wm.server.csrfguard:isCSRFGuardEnabled");
		this.defaultByPassList.add("invoke/wm.server:login");
		String adminDirective = Config.getProperty("admin", "watt.server.adminDirective");
		this.defaultByPassList.add(adminDirective + "/csrfguard/token");
		this.defaultByPassList.add("/");
	}
    
	/**
     * Clear DSP Cache 
     * 
     * @return
     */
    public boolean clearDSPCache() {
    	return Reporter.removeDSPsFromCache();
    }
    
	/**
     * Reset CSRF Guard Config   
     */
    public void resetCSRFConfig() {
    	this.guardConfig.resetToDefult();
    }
    
    /**
     * Is CSRF configured   
     */
    public boolean isCSRFGuardConfigured() {
    	if (guardConfig != null && !guardConfig.isDefaultConfiguration()) {
    	    return true;
    	}
    	
    	return false;
    }

}
