/*
 * Describes where a search looks: package and node name patterns, the node types to include,
 * whether system packages count, and exact-match and case-insensitive options. A new scope matches
 * everything, with both patterns set to ".", system packages included and the other two options
 * off. Node types accumulate through setNodeType, and an empty list is reported as ALL.
 */
package com.wm.lang.ns.search;

import com.wm.util.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class SearchScope {
	
	public static final String DEFAULT_MATCH_ALL_PATTERN = ".";
	
	private String packageNamePattern;
	private boolean includeSystemPkg;
	private boolean isExactMatch;
	private String nodeNamePattern;
	private List<NodeType> nodeTypes = new ArrayList<NodeType>();
	private boolean caseInsensitive;

	public SearchScope(){
		packageNamePattern = DEFAULT_MATCH_ALL_PATTERN;
		includeSystemPkg = true;
		isExactMatch = false;
		nodeNamePattern = DEFAULT_MATCH_ALL_PATTERN;
		caseInsensitive = false;
	}
	
	public static enum NodeType {		
		SERVICE("Service"),FLOW_SERVICE("Flow Service"),JAVA_SERVICE("Java Service"),SPECIFICATION("Specification"),DOCUMENT("Document Type"),TRIGGER("webMethods Messaging Trigger") ,CONNECTOR("connector"),ALL("All");
		private String displayValue;
		private NodeType(String value){
			this.displayValue = value;
		}
		
		/**
		 * Compares the constant name case-insensitively, not the display string, so "flow_service"
		 * gives FLOW_SERVICE but "Flow Service" gives null.
		 */
		public static NodeType getType(String typeName){
			NodeType type = null;
			if(typeName == null){
				return null;
			}
			
			for(NodeType thisType  : NodeType.values()){
				if(thisType.toString().equalsIgnoreCase(typeName)){
					type = thisType;
					break;
				}
			}
			return type;
			
		}
			
		public String getDisplayString(){
			return displayValue;
		}
		/**
		 * Lists the concrete types in a fixed order, leaving out SERVICE and ALL; getAllTypes
		 * returns this shared static list itself, so a caller's change affects every later call.
		 */
		private static  Collection<NodeType> allNodeTypes = new LinkedList<SearchScope.NodeType>();
		static {
			allNodeTypes.add(FLOW_SERVICE);
			allNodeTypes.add(JAVA_SERVICE);
			allNodeTypes.add(SPECIFICATION);	
			allNodeTypes.add(DOCUMENT);
			allNodeTypes.add(CONNECTOR);
			allNodeTypes.add(TRIGGER);
		}
		public static Collection<NodeType> getAllTypes(){
			return allNodeTypes;
		}
	}	
	public String getPackageNamePattern() {
		return packageNamePattern;
	}

	public void setPackageNamePattern(String packageNamePattern) {
		// A value that Strings.isEmpty treats as empty is replaced by the match-all default.
		this.packageNamePattern = Strings.isEmpty(packageNamePattern)?DEFAULT_MATCH_ALL_PATTERN:packageNamePattern;
	}

	public String getNodeNamePattern() {
		return nodeNamePattern;
	}

	public void setNodeNamePattern(String nodeNamePattern) {
		this.nodeNamePattern = Strings.isEmpty(nodeNamePattern)?DEFAULT_MATCH_ALL_PATTERN:nodeNamePattern;
	}

	 public List<NodeType> getNodeTypes() {
		
		// Reading an empty list adds ALL to it, so this getter changes the scope; a later
		// setNodeType then appends after ALL rather than replacing it.
		if(nodeTypes.size() == 0){
			nodeTypes.add(NodeType.ALL);
		}
		return nodeTypes;
	}


	public void setNodeType(NodeType nodeType) {
		// Null is ignored, and duplicates are not checked, so setting the same type twice lists it
		// twice.
		if(nodeType!= null){
			nodeTypes.add(nodeType);
		}
	}


	public boolean isIncludeSystemPkg() {
		return includeSystemPkg;
	}

	public void setIncludeSystemPkg(boolean includeSystemPkg) {
		this.includeSystemPkg = includeSystemPkg;
	}

	public boolean isExactMatch() {
		return isExactMatch;
	}

	public void setExactMatch(boolean isExactMatch) {
		this.isExactMatch = isExactMatch;
	}
	
	public void setCaseInsensitive(boolean caseInsensitive){
		this.caseInsensitive = caseInsensitive;
	}
	
	public boolean isCaseInsensitive(){
		return caseInsensitive;
	}
}
