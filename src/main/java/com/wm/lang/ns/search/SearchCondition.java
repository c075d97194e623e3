/*
 * Holds the parameters of one search: the text to look for, whether it applies to node names,
 * fields or both, an optional source node, a signature type, a substitution flag, an original path
 * and a timeout. Each constructor chains down to the single-string one. So every instance starts
 * with type BOTH, timeout -1 and substitution off unless a later step changes them.
 */
package com.wm.lang.ns.search;

import com.wm.lang.ns.NSNode;

public class SearchCondition {
	
	/**
	 * NODE, FIELD, BOTH
	 */
	public static enum SearchStringType{
		NODE, FIELD, BOTH; 
		/**
		 * Compares the constant names case-insensitively, so "field" and "FIELD" both give FIELD;
		 * a null or unknown name gives null.
		 */
		public static SearchStringType getType(String typeName){
			SearchStringType returnType = null;
			if(typeName == null){
				return null;
			}
			for(SearchStringType type : SearchStringType.values()){
				if(type.toString().equalsIgnoreCase(typeName)){
					returnType = type;
					break;
				}
			}
			return returnType;
		}
	}

	private static SearchStringType DEFAULT_SEARCHSTRING_TYPE = SearchStringType.BOTH;

	private String searchString;
	private String originalPath;
	private NSNode sourceNode;
	private SearchStringType searchStringType = DEFAULT_SEARCHSTRING_TYPE;
	private int signatureType;
	private boolean substitutionEnabled = false;
	/**
	 * The time out period for the search; -1 unless a positive value is given.
	 */
	private long searchTimeOut = -1;

	public SearchCondition(String searchString) {
		this.searchString = searchString;
	}

	public SearchCondition(String searchString, long timeout) {
		this(searchString);
		// A zero or negative timeout is ignored and the field keeps -1; for example, timeout 0
		// leaves getSearchTimeOut() returning -1.
		if (timeout > 0) {
			this.searchTimeOut = timeout;
		}
	}
	public SearchCondition(String searchString, SearchStringType searchStringType, NSNode sourceNode, long searchTimeOut) {
		this(searchString, searchStringType, sourceNode);
		if (searchTimeOut > 0) {
			this.searchTimeOut = searchTimeOut;
		}
	}

	public SearchCondition(String searchString, SearchStringType searchStringType, NSNode sourceNode) {
		this(searchString);
		// A null type falls back to BOTH, and no setter exists for this field, so
		// getSearchStringType never returns null.
		this.searchStringType = searchStringType == null ? DEFAULT_SEARCHSTRING_TYPE
				: searchStringType;
		this.sourceNode = sourceNode;
	}
	
	public String getOriginalPath() {
		return originalPath;
	}

	/**
	 * Returns this so the call can be chained directly after construction.
	 */
	public SearchCondition setOriginalPath(String originalPath) {
		this.originalPath = originalPath;
		return this;
	}
	
	public void setSignatureType(int sgnType){
		signatureType = sgnType;
	}
	
	public int getSignatureType(){
		return signatureType;
	}
	
	public void setSearchString(String sstr){
		searchString = sstr;
	}
		
	/**
	 * Unlike the constructors, this setter stores any value as given, including zero or a negative
	 * number.
	 */
	public void setSearchTimeOut(long searchTimeOut){
		this.searchTimeOut = searchTimeOut;
	}

	public String getSearchString() {
		return searchString;
	}

	public SearchStringType getSearchStringType() {
		return searchStringType;
	}

	public NSNode getSourceNode() {
		return sourceNode;
	}

	public long getSearchTimeOut() {
		return searchTimeOut;
	}

	public boolean isSubstitutionEnabled() {
		return substitutionEnabled;
	}

	public void setSubstitutionEnabled(boolean substitutionEnabled) {
		this.substitutionEnabled = substitutionEnabled;
	}

}
