package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;
import com.wm.lang.ns.search.FlowBody;
import com.wm.lang.ns.search.Item;
import com.wm.lang.ns.search.SearchData;
import com.wm.lang.ns.search.SearchUtil;
import com.wm.util.CronJob;
import com.wm.util.JournalLogger;
import com.wm.util.LocalizedExceptionInfo;
import com.wm.util.Reportable;
import com.wm.util.Strings;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.lifecycle.LifecycleManager;
import com.wm.util.lifecycle.LifecycleTimerTask;
import com.wm.util.regex.PatternException;
import com.wm.util.regex.is.Pattern;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * This is the abstract super class for Flow elements. Some of the
 * fields in the class are superfluous to this or that sub-class,
 * but are included here in order to facilitate uniform handling.
 */
public abstract class FlowElement
    implements IDataPortable, ValuesCodable, Cloneable, Reportable 
{
    public static final String TYPE_ROOT = "ROOT";
    public static final String TYPE_INVOKE = "INVOKE";
    public static final String TYPE_BRANCH = "BRANCH";
    public static final String TYPE_RETRY = "RETRY";
    public static final String TYPE_SEQUENCE = "SEQUENCE";
    public static final String TYPE_LOOP  = "LOOP";
    public static final String TYPE_MAP   = "MAP";
    public static final String TYPE_EXIT  = "EXIT";
    public static final String TYPE_NOTIFY = "NOTIFY";
    public static final String TYPE_SPAWN = "SPAWN";
    public static final String TYPE_WAIT = "WAIT";
    public static final String TYPE_TRY = "TRY";
    public static final String TYPE_CATCH = "CATCH";
    public static final String TYPE_FINALLY = "FINALLY";
    public static final String TYPE_IF = "IF";
    public static final String TYPE_ELSEIF = "ELSEIF";
    public static final String TYPE_ELSE = "ELSE";
    public static final String TYPE_WHILE = "WHILE";
    public static final String TYPE_BREAK = "BREAK";
    public static final String TYPE_CONTINUE = "CONTINUE";
    public static final String TYPE_SWITCH = "SWITCH";
    public static final String TYPE_CASE = "CASE";
    public static final String TYPE_DO = "DO";
    public static final String TYPE_UNTIL = "UNTIL";
    public static final String TYPE_MAPCOPY = "MAPCOPY";
    public static final String TYPE_MAPDELETE = "MAPDELETE";
    public static final String TYPE_MAPSET = "MAPSET";
    public static final String TYPE_MAPEMPTY = "MAPEMPTY";
    public static final String TYPE_MAPINVOKE = "MAPINVOKE";
    public static final String TYPE_MAPFOREACH = "MAPFOREACH";
    
    public static final String KEY_ELEMENT_COMMENT = "comment";
    public static final String KEY_ELEMENT_TYPE = "type";
    public static final String KEY_ELEMENT_NAME = "label";
    public static final String KEY_ELEMENT_SCOPE = "scope";
    public static final String KEY_ELEMENT_INPUT_MAP = "input_map";
    public static final String KEY_ELEMENT_TIMEOUT = "timeout";
    public static final String KEY_ELEMENT_CONDITION = "evaluate-labels";
	public static final String KEY_ELEMENT_EXPAND = "expand";
    public static final String KEY_ELEMENT_NODES = "nodes";
    public static final String KEY_ELEMENT_OUTPUT_MAP = "output_map";
    public static final String KEY_ELEMENT_DISABLED = "disabled";
    public static final String KEY_ELEMENT_INVISIBLE = "invisible";
    public static final String KEY_ELEMENT_XPOS = "x-pos";
    public static final String KEY_ELEMENT_YPOS = "y-pos";
    public static final String KEY_ELEMENT_XTAIL = "x-tail";
    public static final String KEY_ELEMENT_YTAIL = "y-tail";
    public static final String KEY_ELEMENT_UI_HINT = "ui_hint";

    /** Keys unique to flow state values representations */
    static final String KEY_ELEMENT_STATE_NODEINDEX = "nodeIndex";
    static final String KEY_ELEMENT_STATE_PIPESTART = "pipeStart";
    static final String KEY_ELEMENT_STATE_PIPEDONE = "pipeDone";
    static final String KEY_ELEMENT_STATE_ID = "ID";

    String type;
    String name;
    String comment;
    String ui_hint;
    String scope;
    /**
     * Copy-on-write, so iterating the children stays valid while nodes are added or removed, but
     * every change copies the whole array.
     */
    CopyOnWriteArrayList<FlowElement> nodes;
    FlowMap input_map;
    FlowMap output_map;
    FlowElement parent;
    String timeout;			// The timeout for this element, as an ASCII literal
    String subsTimeout;   	// The runtime timeout
    Object[] timeoutSubList;

    boolean expand;			//Expand or collapse the element
    long timeout_ms;		// The timeout for this element
    long jobTime;			// Scheduler job time
    boolean isRegex;		// true if this is a regex-name

    boolean hasBreakPoint = false;
    boolean hasWatchPoint = false;
    boolean disabled = false;
    boolean invisible = false;
    int xPos = 0;
    int yPos = 0;
    int xTail = 0;
    int yTail = 0;
    Pattern pattern;
    CronJob timeoutTask;
    boolean inputMapOnly;	//if Input & Output maps are being viewed in isolation, this is set to true for input map 
    boolean outputMapOnly;	//if Input & Output maps are being viewed in isolation, this is set to true this for output map
    int	 id;
  
    /**
     * Together with pipeStart, nodeDone and id, this is runtime position that getStateValues saves
     * and setStateValues restores.
     */
    int nodeIndex;			// Index of the next child to be run	
    FlowElement previousChild = null;
    boolean pipeStart = true;
    boolean nodeDone = false;
    boolean isCondition = false;
    Exception	savedCatchFailure;
    FlowExit	savedExit;
    boolean	explicitExit;
    boolean skipped = false;
    
    /** Handler which will perform the timeout action */
    LifecycleTimerTask timerTask = null;

    public static boolean staticTrace = false;

    public static void setStaticTrace(boolean b) {
      staticTrace = b;
    }
    
    
    
    /**
     * Read once when the class loads, so changing the system property later has no effect.
     */
    static boolean restorePipelineOnTryStepError =
      Boolean.getBoolean("watt.server.flow.tryStep.restorePipelineOnError");

    public FlowElement(Values val) {
	setValues(val);
    }

    public FlowElement(IData val) {
	setFromData(val);
    }
    /**
     * Return the ID for this FlowElement
     */
	public int getID() {
		return id;
	}

	/**
	 * Set the ID for this FlowElement
	 */
    public void setID(int id) {
        this.id = id;
    }
    
    /**
     * Return true if the id of this FlowElement equals the id
     */
    public boolean equals(FlowElement fe) {
    	// This overloads equals(Object) rather than overriding it. List operations such as
    	// deleteNode's remove still use equals(Object). fe must be non-null.
    	return fe.getID() == getID();
    }


    /**
     * Return the name of this element, may be null
     */
    public String getName() {
    	// An empty label is reported as null. getDebugLabel still returns it as "".
    	if(name != null && name.length() == 0)
    		return null;
	return name;
    }
    
    public String getDebugLabel() {
    	return name == null ? "" : name;
    }

    /**
     * Sets the name of this element
     * @param name
     */
    public void setName(String name) {
    	this.name = name;
    	isRegex = name != null && name.length() >= 2 && name.startsWith("/") && name.endsWith("/");
    	pattern = null;
    }

    public String getDisplayType() {
        return getDisplayType(Locale.getDefault());
    }
    
    public String getDisplayType(Locale locale) {
    	ResourceBundle bundle = ResourceBundle.getBundle("com.wm.lang.flow.resources.FlowTypesBundle", locale);
    	String tempType = type;
    
    	// TRY, CATCH and FINALLY are sequences but are shown under their own display type.
    	if(isTry())
    		tempType = TYPE_TRY;
    	else if(isCatch())
    		tempType = TYPE_CATCH;
    	else if(isFinally())
    		tempType = TYPE_FINALLY;
    	
    	if (bundle == null) {
			return tempType;
		}
		String local_type = bundle.getString(tempType);
		if (local_type == null || local_type.length() == 0) {
			return tempType;
		}
		return local_type;
	}

    public String getVerboseName() {
        return getVerboseName(Locale.getDefault());
    }

    public String getVerboseName(Locale locale) {
	if (name != null && name.length() > 0) {
	    return name;
	}
	                        
	// INVOKE and MAPINVOKE elements must be FlowInvoke instances for this cast.
	if(getFlowType().equals(FlowElement.TYPE_MAPINVOKE)) {
		FlowInvoke temp = (FlowInvoke) this;
	    NSName service = temp.getService();
	    if(service != null) {
		    return (new LocalizedExceptionInfo(
	    		FlowExceptionBundle.class.getName(), 
	    		FlowExceptionBundle.TRANSFORMER,
	    		service.getFullName(),
	    		FlowExceptionBundle.class.getClassLoader())).formatMsgOnly(locale);
	    }
	} 

	if(getFlowType().equals(FlowElement.TYPE_INVOKE)) {
		FlowInvoke temp = (FlowInvoke) this;
	    NSName service = temp.getService();
	    if(service != null) {
		    return (new LocalizedExceptionInfo(
	    		FlowExceptionBundle.class.getName(), 
	    		FlowExceptionBundle.INVOKE_FOR,
	    		service.getFullName(),
	    		FlowExceptionBundle.class.getClassLoader())).formatMsgOnly(locale);
	    }
	} 
	    
        String unlabeled = (new LocalizedExceptionInfo(
        		FlowExceptionBundle.class.getName(), 
        		FlowExceptionBundle.UNLABELED,
        		FlowExceptionBundle.class.getClassLoader())).formatMsgOnly(locale);
        return unlabeled + ' ' + getDisplayType(locale);
    }

    /**
     * Return the comment of this element, may be null
     */
    public String getComment() { return comment; }
    /**
     * Sets the comment of this element
     */
    public void setComment(String comment) {
	this.comment = comment;
    }
    
    /**
     * Return the UI hint of this element, may be null
     */
    public String getUIHint() { return ui_hint; }
    /**
     * Sets the UI hint for this element
     */
    public void setUIHint(String uihint) {
	ui_hint = uihint;
    }

    /**
     * Return the type of this element
     */
    public String getFlowType() { return type; }

    /**
     * Get the timeout for this element
     */
    public long getTimeout() { return timeout_ms; }

    /**
     * Run any code which needs to run before invokation
     */
    public void init(FlowState state) { }

    /**
     * Run any code which needs to run before invokation
     * This is called once per Service
     */
    public void init(Namespace ns) {
	if (input_map != null)
	    input_map.init(ns);
	if (output_map != null)
	    output_map.init(ns);
	FlowElement[] nodes = getNodes();
	if (nodes == null || nodes.length == 0)
	    return;

	for (int i=0; i<nodes.length; i++) {
	    nodes[i].init(ns);
	}
    }

    /**
     * Run this element in the context of the parent supplied state object
     */
    public abstract void invoke(FlowState state);

    /**
     * Get an NSRecord giving the features of this node's editable fields.
     * This is for use in a properties panel, for example, in a ui.
     */
    public NSRecord getProperties() {
	NSRecord params = new NSRecord(null);
	params.addField(new NSField(null, "comment", 1, 0));
	params.addField(new NSField(null, "scope", 1, 0));
	params.addField(new NSField(null, "timeout", 1, 0));
        NSField label = new NSField(null, "label", 1, 0);
        IData hints = label.getHints();
        if (hints == null) {
            hints = IDataFactory.create();
            label.setHints(hints);
        }
        IDataCursor ic = hints.getCursor();
        ic.insertAfter("field_usereditable", String.valueOf(true));
        ic.destroy();
        // These options match isDefault() and the "$null" rule in matches().
        label.setStringOptions(new String[] { "$default", "$null" });
        params.addField(label);
	return params;
    }

    public boolean hasNodes() { return true; }

    /**
     * Returns null when no FlowRoot is found above this element.
     */
    public String getNSName() {
	FlowElement root = this;
	FlowElement tmp = root;
	while (tmp != null) {
	    if (root instanceof FlowRoot)
		return root.getNSName();
	    tmp = root.getParent();
	    if (tmp != null)
		root = tmp;
	}
	return null;
    }
    
    /**
     * The scheduled timer task takes precedence. Otherwise jobTime is a deadline in epoch
     * milliseconds, where 0 means no timeout.
     */
    public boolean isExpired() {
    	if(LifecycleManager.isTimeoutSupported() && timerTask != null) {
    		return timerTask.isTriggered();
    	}		
    	
    	
    	if(jobTime == 0) return false;
    	
    	if(jobTime < System.currentTimeMillis()) {
    		JournalLogger.log(16, 49, 7, getVerboseName());
    		return true;
    	}
    	return false;
    }

    public void setDone(boolean done) {
		nodeDone = done;
    }

    public boolean isDone() {
		return nodeDone;
    }

    public String getScope() { return scope; }

    public void setScope(String value) {
	scope = value;
    }
    
    /**
     * When the timeout holds variables, timeout_ms is left unchanged and the value is computed in
     * startTimer.
     */
    public void setTimeoutString(String value) {
    	this.timeout = value;
    	this.timeoutSubList = MapSet.processPath(MapSet.parseVars(timeout));
    	if(timeoutSubList == null) 
    		timeout_ms = convertTime(timeout);
    }
    
    public String getTimeoutString() { return timeout; }
    
    /** Return a scope string fully qualified from the root
    */
    public String getFullScope() {
	// Empty scopes are skipped. For example, root "a", a child with no scope and a grandchild "b"
	// give "a/b".
	StringBuilder fullScope = new StringBuilder();
	FlowElement element = this;
	String elemScope;
	while(element != null) {
	    elemScope = element.getScope();
	    if(elemScope != null && elemScope.length() > 0) {
		if(fullScope.length() > 0)
		    fullScope.insert(0, '/');
		fullScope.insert(0, elemScope);
	    }
	    element = element.getParent();
	}
	return fullScope.toString();
    }
    /**
     * Return a node at a given index, or null if none exist at that index
     */
    public FlowElement getNodeAt(int index) {
	if (nodes == null || index < 0 || index >= nodes.size())
	    return null;
	return nodes.get(index);
    }

    // Package level 
    FlowElement setNodeAt(FlowElement node, int index) {
	FlowElement ret = getNodeAt(index);
	if (ret == null)
	    return null;
	nodes.set(index, node);
	node.parent = this;
	return ret;
    }

    /**
     * Get the node array.
     * @return an array that is the children of this object - this is not the internal structure, only a copy
     */
    public FlowElement[] getNodes() {
	if (nodes == null)
	    return null;
	FlowElement[] e = new FlowElement[nodes.size()];
	nodes.toArray(e);
	return e;
    }

    /**
     * Get the child node array.
     * @return a copy of the children of this object, with the entries before the current node index set to null
     */
    public FlowElement[] getRemainingChildNodes() {
	// Entries before nodeIndex are null and indexes are kept aligned. When nodeIndex is at or past
	// the end, the copy is returned without any nulls.
	if (nodes == null)
	    return null;
	FlowElement[] allChildNodes = getNodes();
	int currentIndex = getNodeIndex();
	if (currentIndex < allChildNodes.length) {
	    FlowElement[] currentChildNodes = new FlowElement[allChildNodes.length];
	    for (int i = 0; i < allChildNodes.length; i++) {
		currentChildNodes[i] = (i >= currentIndex) ? allChildNodes[i] : (FlowElement) null;
	    }
	    return currentChildNodes;
	}
        return allChildNodes;
    }

    public int getRemainingChildNodesCount() {
	if (nodes == null)
	    return 0;
	FlowElement[] allChildNodes = getNodes();
	int currentIndex = getNodeIndex();
	if (currentIndex >= allChildNodes.length) {
	    return 0;
	}
	return allChildNodes.length - currentIndex;
    }

    /**
     * Get the number of nodes
     */
    public int getNodeCount() {
	return (nodes != null ? nodes.size() : 0);
    }

    /**
     * Add a node to the end of the child list. This does not copy the argument
     * @param node - The node to be added to the end of the list
     */
    public void addNode(FlowElement node) {
	if (hasNodes())
	    insertNodeAt(node, -1);
    }
    /**
     *
     * @param node - The node to be inserted
     * @param index - Inserted at this index
     */
    public void insertNodeAt(FlowElement node, int index) {
	if (!hasNodes())
	    return;
	if (nodes == null)
	    nodes = new CopyOnWriteArrayList<FlowElement>();
	// A negative or out-of-range index appends. Ignored entirely when the element does not accept
	// children.
	if (index >= 0 && index <= nodes.size())
	    nodes.add(index, node);
	else
	    nodes.add(node);
	node.parent = this;
    }
    /**
     * Delete a node from the children of this node.
     * Does nothing if this node does not support children.
     */
    public void deleteNode(FlowElement node) {
	if (!hasNodes())
	    return;

	if (nodes != null)
	    nodes.remove(node);
    }
    /**
     * Remove a node from the child nodes of this object.
     * @param index - The 0 indexed index from which to delete
     */
    public void deleteNodeAt(int index) {
	// An out-of-range index throws IndexOutOfBoundsException from the list.
	if (!hasNodes())
	    return;
	if (nodes != null)
	    nodes.remove(index);		
    }

    /**
     * Delete ALL of the Children of this Node
     */
    public void deleteAllNodes() {
	if (!hasNodes())
	    return;

	if (nodes != null)
	    nodes.clear();
    }
    /**
     * Returns a path identifying this node within its service
     */
    public String getPath() {
	// Each segment is the index by ID within the parent. A node whose ID is not found among its
	// siblings gives a "-1" segment.
	if (parent != null)
	    return Strings.cat(parent.getPath(), "/", Integer.toString(parent.indexOf(this)));
	return "";
    }

    public String getPathByRef() {
	if (parent != null)
	    return Strings.cat(parent.getPathByRef(), "/", Integer.toString(parent.indexByRef(this)));
	return "";
    }
    
    /**
     * Stops at home, so the path is relative to home. For home itself the result is "".
     */
    public String getPathByRef(FlowElement home) {
    	if (parent != null && this != home)
    	    return Strings.cat(parent.getPathByRef(home), "/", Integer.toString(parent.indexByRef(this)));
    	return "";
        }

    /**
     * Return the index of the next child to be run
     */
    public int getNodeIndex() {
	return nodeIndex;
    }
    /**
     * Iterate the node index
     */
    public void nextNodeIndex() {
	nodeIndex++;
    }
    /**
     * Set the node index of this element
     * @param nodeIndex
     */
    public void setNodeIndex(int nodeIndex) {
		this.nodeIndex = nodeIndex;
    }
    /**
     * Return the index of the given child, compared by ID.
     * If it is not in this object's list of children, return -1;
     * @param fe - The child to find the index of
     */
    int indexOf(FlowElement fe) {
		// Children are matched by ID, so with duplicate IDs the first sibling wins.
		if (nodes == null)
	    return -1;
	for (int i=0; i<nodes.size(); i++) {
	    if (nodes.get(i).equals(fe)) {
		return i;
	    }
	}
	return -1;
    }

    public int indexByRef(FlowElement fe) {
	if (nodes == null)
	    return -1;
	for (int i=0; i<nodes.size(); i++) {
	    if (nodes.get(i) == fe) {
		return i;
	    }
	}
	return -1;
    }    
    /**
     * Get the definition for a specific flow element
     */
    public FlowElement getNode(String type, String name) {
	// Depth-first with this element first. A null name finds only unlabeled elements, and
	// this.type must be non-null.
	if (type == null)
	    return null;
	if (this.type.equals(type)) {
	    if (name == null && this.name == null)
		return this;
	    if (name != null && name.equals(this.name))
		return this;
	}
	if (nodes == null)
	    return null;
	for (int i=0; i<nodes.size(); i++) {
	    FlowElement result;
	    // The maps are searched only when this element has children.
	    if(input_map != null) {
	      result = input_map.getNode(type, name);
	      if(result != null)
		  return result;
    	    }
          if(output_map != null) {
    	      result = output_map.getNode(type, name);
    	      if(result != null)
    		  return result;
          }
	    FlowElement fe = nodes.get(i);
	    if (fe != null) {
		result = fe.getNode(type, name);
		if (result != null)
		    return result;
	    }
	}
	return null;
    }
    

    
    /**
     * Search this element and its children for the search string
     * @param searchStr the string to look for
     * @param list the list of found elements
     */
    public void regexSearch(String searchStr, Collection<Item> list, boolean substitutionEnabled) {

      // Name of the current node
      List<String> namePaths = SearchUtil.getPathFromExpression(getName(), false);
      // Results are added in the order label, scope, timeout, input map, output map, node-specific
      // data, children.
      list.addAll(
          namePaths.stream()
          
          .filter(namePath -> SearchUtil.matchInPath(searchStr, namePath))
          .map(namePath -> new Item(new FlowBody(),
              ((FlowPathInfo) FlowPathInfo.current()).createPath(this, KEY_ELEMENT_NAME, namePath)))
              .collect(Collectors.toList()));
      
      // Scope of the current node
      if (SearchUtil.matchInPath(searchStr, getScope())) {
        String flowPath = ((FlowPathInfo) FlowPathInfo.current()).createPath(this, KEY_ELEMENT_SCOPE, getScope());
        list.add(new Item(new FlowBody(), flowPath));
      }

      // Timeout string
      List<String> timeoutPaths = SearchUtil.getPathFromExpression(getTimeoutString(), false);
      list.addAll(
          timeoutPaths.stream()
          .filter(timeoutPath -> SearchUtil.matchInPath(searchStr, timeoutPath))
          .map(timeoutPath -> new Item(new FlowBody(),
              ((FlowPathInfo) FlowPathInfo.current()).createPath(this, KEY_ELEMENT_TIMEOUT, timeoutPath)))
              .collect(Collectors.toList()));
      
      // Iterate on input map
      if (input_map != null) {
        input_map.regexSearch(searchStr, list, substitutionEnabled);
      }

      // Iterate on output map
      if (output_map != null) {
        output_map.regexSearch(searchStr, list, substitutionEnabled);
      }

      // Perform search on node specific data
      regexSearchCurrent(searchStr, list, substitutionEnabled);
  
      // Iterate on the sub nodes
      if (nodes != null) {
        for (int i = 0; i < nodes.size(); i++) {
          FlowElement fe = nodes.get(i);
          if (fe != null) {
            fe.regexSearch(searchStr, list, substitutionEnabled);
          }
      }
      }
    }

    public void exactSearch(SearchData searchData) {
      // The signature is taken from the flow root, so this must run on a tree whose top element is
      // a FlowRoot.
      NSSignature currentSignature =
          ((FlowRoot) getFlowRoot()).getSignatureState(searchData.getNamespace(), searchData.getSvcSignature())
              .getPipelineSignature(this, true);

      // Name of the current node
      List<String> namePaths = SearchUtil.getPathFromExpression(getName(), false);
      searchData
          .getList().addAll(
          namePaths.stream().filter(namePath -> !Strings.isEmpty(SearchUtil.matchExpressions(namePath,
                  searchData.getSearchPath(), currentSignature, searchData.getLoopArrays())))
              .map(namePath -> new Item(new FlowBody(),
                  ((FlowPathInfo) FlowPathInfo.current()).createPath(this, KEY_ELEMENT_NAME, namePath)))
              .collect(Collectors.toList()));

      // Scope of the current node
      if (!Strings.isEmpty(SearchUtil.matchExpressions(getScope(), searchData.getSearchPath(), currentSignature,
          searchData.getLoopArrays()))) {
        String flowPath = ((FlowPathInfo) FlowPathInfo.current()).createPath(this, KEY_ELEMENT_SCOPE, getScope());
        searchData.getList().add(new Item(new FlowBody(), flowPath));
      }

      // Timeout string
      List<String> timeoutPaths = SearchUtil.getPathFromExpression(getTimeoutString(), false);
      searchData.getList().addAll(
          timeoutPaths.stream()
              .filter(timeoutPath -> !Strings.isEmpty(SearchUtil.matchExpressions(timeoutPath,
                  searchData.getSearchPath(), currentSignature, searchData.getLoopArrays())))
              .map(timeoutPath -> new Item(new FlowBody(),
                  ((FlowPathInfo) FlowPathInfo.current()).createPath(this, KEY_ELEMENT_TIMEOUT, timeoutPath)))
              .collect(Collectors.toList()));

      // Perform search on node specific data
      exactSearchCurrent(searchData);

      // Iterate on the sub nodes
      if (nodes == null) {
        return;
      }

      for (int i = 0; i < nodes.size(); i++) {
        FlowElement fe = nodes.get(i);
        if (fe != null) {
          // The loop's array paths are registered only while each child is searched, and removed
          // afterwards. Paths inside the loop body are therefore matched as array elements, and
          // paths outside it are not.
          if (TYPE_LOOP.equals(type)) {
            addLoopPaths(currentSignature.getInput(), ((FlowLoop) this).getInArray(), searchData);
            addLoopPaths(currentSignature.getOutput(), ((FlowLoop) this).getInArray(), searchData);
            addLoopPaths(currentSignature.getInput(), ((FlowLoop) this).getOutArray(), searchData);
            addLoopPaths(currentSignature.getOutput(), ((FlowLoop) this).getOutArray(), searchData);
          }
          fe.exactSearch(searchData);

          if (TYPE_LOOP.equals(type)) {
            removeLoopPaths(currentSignature.getInput(), ((FlowLoop) this).getInArray(), searchData);
            removeLoopPaths(currentSignature.getOutput(), ((FlowLoop) this).getInArray(), searchData);
            removeLoopPaths(currentSignature.getInput(), ((FlowLoop) this).getOutArray(), searchData);
            removeLoopPaths(currentSignature.getOutput(), ((FlowLoop) this).getOutArray(), searchData);
          }
        }
      }
    }

    private void addLoopPaths(NSRecord record, String loopPath, SearchData searchData) {
      NSField field = NSRecordWmPathProcessor.getByPathName(record, loopPath);
      if (field != null) {
        searchData.addArrayPath(field.getPath());
      }
    }

    private void removeLoopPaths(NSRecord record, String loopPath, SearchData searchData) {
      NSField field = NSRecordWmPathProcessor.getByPathName(record, loopPath);
      if (field != null) {
        searchData.removeArrayPath(field.getPath());
      }
    }

    /**
     * Create a new instance of a FlowElement from the supplied
     * Values. Returns null for a missing or unknown type.
     */
    public static FlowElement create(Values val) {
	// Returns null for ROOT and for every type not listed, such as the TRY, CATCH, IF and CASE
	// display types.
	if (val == null)
	    return null;

	String type = val.getString("type");
	if (type == null)
	    return null;
	if (type.equals(TYPE_INVOKE))
	    return new FlowInvoke(val);
	if (type.equals(TYPE_SEQUENCE))
	    return new FlowSequence(val);
	if (type.equals(TYPE_BRANCH))
	    return new FlowBranch(val);
	if (type.equals(TYPE_RETRY))
	    return new FlowRetry(val);
	if (type.equals(TYPE_LOOP))
	    return new FlowLoop(val);
	if (type.equals(TYPE_MAP))
	    return new FlowMap(val);
	if (type.equals(TYPE_EXIT))
	    return new FlowExit(val);
	if (type.equals(TYPE_SPAWN))
	    return new FlowSpawn(val);
	if (type.equals(TYPE_NOTIFY))
	    return new FlowNotify(val);
	if (type.equals(TYPE_WAIT))
	    return new FlowWait(val);
	if (type.equals(TYPE_MAPCOPY))
	    return new FlowMapCopy(val);
	if (type.equals(TYPE_MAPDELETE))
	    return new FlowMapDelete(val);
	if (type.equals(TYPE_MAPSET))
	    return new FlowMapSet(val);
	if (type.equals(TYPE_MAPINVOKE))
	    return new FlowMapInvoke(val);
	if (type.equals(TYPE_MAPFOREACH))
	    return new FlowMapForEach(val);
	if (type.equals(TYPE_WHILE))
	    return new FlowWhile(val);
	if (type.equals(TYPE_BREAK))
	    return new FlowBreak(val);
	if (type.equals(TYPE_CONTINUE))
	    return new FlowContinue(val);
	if (type.equals(TYPE_SWITCH))
	    return new FlowSwitch(val);
	if (type.equals(TYPE_DO))
	    return new FlowDo(val);
	if (type.equals(TYPE_UNTIL))
	    return new FlowUntil(val);

	return null;
    }
    /**
     * Returns the type of this object
     */
    public String toString() { return type; }
    /**
     * Create a copy of the current node, but does not deep copy
     */
    public Object clone() {
	// Shallow copy: the nodes list, the maps, timerTask, pattern and the runtime state are all
	// shared with the original.
	try {
	    FlowElement newElement = (FlowElement)super.clone();
	    return newElement;
	} catch (CloneNotSupportedException e) {
	    return null;
	}
    }
    /**
     * Create a deep copy of the current node
     */
    public Object deepClone() {
	FlowElement newElement = (FlowElement)clone();
	if (newElement.nodes != null) {
	    // The cloned list is then filled with deep copies re-parented to the new element, so the
	    // original tree is left untouched.
	    newElement.nodes = (CopyOnWriteArrayList<FlowElement>)newElement.nodes.clone();
	    	CopyOnWriteArrayList<FlowElement> newNodes = newElement.nodes;
	    	for (int i=0; i<newNodes.size(); i++) {
	    	    newNodes.set(i, (FlowElement)(newNodes.get(i)).deepClone());
	    	    (newNodes.get(i)).setParent(newElement);
	    	}
	}
	if (newElement.input_map != null) {
	    newElement.input_map = (FlowMap)newElement.input_map.deepClone();
	}
	if (newElement.output_map != null) {
	    newElement.output_map = (FlowMap)newElement.output_map.deepClone();
	}
			
	return newElement;
    }
    /**
     * Set the parent of this node.
     * @param parent
     */
    public void setParent(FlowElement parent) { this.parent = parent; }
    public FlowElement getParent() { return parent; }
    public FlowElement getFlowRoot() {
	FlowElement root = this;
	while (root.getParent() != null) {
	    root = root.getParent();
	}
	return root;
    }
    public boolean isCondition() { return isCondition; }
    public void setIsCondition(boolean flag) { isCondition = flag; }
    /**
     * Checks ancestry by reference. An element does not contain itself.
     */
    public boolean containsNode(FlowElement node) {
	FlowElement parentNode = node.getParent();
	while (parentNode != null) {
	    if (parentNode == this)
		return true;
	    parentNode = parentNode.getParent();
	}
	return false;
    }
    public boolean isTry() {
    	// The cast happens only after the type check. type must be non-null.
    	return (type.equals(TYPE_SEQUENCE) && ((FlowSequence)this).isTry()
    	?true:false);
    }

    public boolean isCatch() {
    	return (type.equals(TYPE_SEQUENCE) && ((FlowSequence)this).isCatch()
    	?true:false);
    }

    public boolean isFinally() {
    	return (type.equals(TYPE_SEQUENCE) && ((FlowSequence)this).isFinally()
    	?true:false);
    }
    
    public boolean isCase() {
    	return (type.equals(TYPE_CASE)
    	&& ((FlowSequence)this).isSequenceCase()
    	?true:false);
    }
    
    public boolean isSequenceIf() {
    	return (this.type.equals(FlowElement.TYPE_SEQUENCE)
    	&& ((FlowSequence)this).isSequenceIf());
    }
    
    public boolean isSequenceElseIf() {
    	return (this.type.equals(FlowElement.TYPE_SEQUENCE)
    	&& ((FlowSequence)this).isSequenceElseIf());
    }
    
    public boolean isSequenceElse() {
    	return (this.type.equals(FlowElement.TYPE_SEQUENCE)
    	&& ((FlowSequence)this).isSequenceElse());
    }
    
    public boolean isSequenceCase() {
    	return (this.type.equals(FlowElement.TYPE_SEQUENCE)
    	&& ((FlowSequence)this).isSequenceCase());
    }
    
    public boolean isSequenceCaseDefault() {
    	return (this.isSequenceCase()
    	&& ((FlowSequence)this).isCaseDefault());
    }
    
    public boolean isSwitch() {
    	return (this.type.equals(FlowElement.TYPE_SWITCH));
    }
    
    /**
     * Converts a timeout string to milliseconds. A plain number or a
     * number followed by 's' is seconds, 'm' is minutes, 'h' is hours.
     */
    public static long convertTime(String val) {
        // Examples: "90" gives 90000, "5m" gives 300000, "2h" gives 7200000. With an unknown
        // suffix the number is kept as milliseconds, so "10x" gives 10.
        long result = 0;
        char time = 's';
        if (val == null) {
            return result;
        }
        if (val.length() == 0) {
            return result;
        }
        try {
            result = (val != null ? Long.parseLong(val.toString()) : 0L);
        } catch (NumberFormatException e) {
            // A value that does not parse as a plain number takes its last character as the unit.
            time = val.charAt(val.length() - 1);
            try {
                result =
                     Long.parseLong(val.substring(0, val.length() - 1));
            } catch (NumberFormatException ee) {
                // "" and null give 0, and so does any unparsable value such as "abc". 0 means no
                // timeout to startTimer.
                result = 0L;
            }
        }
        switch (time) {
          case 's':
            result *= 1000;
            break;
          case 'm':
            result *= 1000 * 60;
            break;
          case 'h':
            result *= 1000 * 60 * 60;
            break;
          default : break;
        }
        return result;
    }
    /**
     *  Parse the components of a string, split into literals and variable names
     *  delimited by '%'.
     */
      public static String [] parseVars(String str) {
	return MapSet.parseVars(str);
    }

    /**
     * Substitute the variables of a parsed string with their string values from the pipeline
     */
    protected String substituteVars(String [] list, Values pipeline) {
	StringBuffer sb = new StringBuffer();
	// The list alternates literal and variable name. An odd length ends with a trailing literal,
	// handled after the loop. For example, ["a","x","b"] with x="1" gives "a1b".
	int length = (list.length/2)*2;
	for (int i=0; i<length; i+=2) {
	    sb.append(list[i]);
	    String var = list[i+1];
	    // A leading slash is dropped so that "/x" and "x" name the same pipeline key.
	    if (var.startsWith("/"))
		var = var.substring(1);
	    // Only String values are substituted. A missing or non-String value puts "%x%" back
	    // unchanged.
	    Object ob = pipeline.getNode(var);
	    if (ob instanceof String)
		sb.append((String)ob);
	    else
		sb.append("%"+var+"%");
	}
	if ((list.length/2)*2 != list.length)
	    sb.append(list[list.length-1]);
	return sb.toString();
    }

    public FlowMap getInputMap() { return input_map; }
    public FlowMap getOutputMap() { return output_map; }
    /**
     * The map is forced into INPUT mode and re-parented, so a map moved from elsewhere serializes
     * as this element's input map.
     */
    public void setInputMap(FlowMap input_map) {
	this.input_map = input_map;
	if (input_map != null) {
	    input_map.setMode("INPUT");
	    input_map.parent = this;
	}
    }

    public void setOutputMap(FlowMap output_map) {
	this.output_map = output_map;
	if (output_map != null) {
	    output_map.setMode("OUTPUT");
	    output_map.parent = this;
	}
    }

    /**
     *  Return the structure as IData.
     */
    public IData getAsData() {
	// The children are placed as FlowElement objects, not as IData. Only the maps are converted,
	// and they are appended after the children.
	Vector tempNodes = null;
	if (nodes == null || nodes.isEmpty()) {
	    tempNodes = new Vector();
	} else {
	    tempNodes = new Vector();
	    for (int i = 0; i < nodes.size(); i++) {
		( tempNodes).add(nodes.get(i));
	    }
	}
	if (input_map != null)
	    ( tempNodes).addElement(input_map.getAsData());
	if (output_map != null)
	    ( tempNodes).addElement(output_map.getAsData());
	// Without children or maps the nodes key is left out altogether.
	if (tempNodes.isEmpty())
	    tempNodes = null;

	IData values = IDataFactory.create();
	IDataCursor ic = values.getCursor();
	if (comment != null)
	    ic.insertAfter(KEY_ELEMENT_COMMENT, comment);
	if (ui_hint != null)
	    ic.insertAfter(KEY_ELEMENT_UI_HINT, ui_hint);
	if (scope != null)
	    ic.insertAfter(KEY_ELEMENT_SCOPE, scope);
	ic.insertAfter(KEY_ELEMENT_TYPE, getFlowType());
	// A name of "" is written as null, because getName() maps an empty name to null.
	ic.insertAfter(KEY_ELEMENT_NAME, getName());
	if (tempNodes != null)
	    ic.insertAfter(KEY_ELEMENT_NODES, tempNodes);
	if (timeout != null)
	    ic.insertAfter(KEY_ELEMENT_TIMEOUT, timeout);
	if (disabled)
	    ic.insertAfter(KEY_ELEMENT_DISABLED, "true");
	if (invisible)
	    ic.insertAfter(KEY_ELEMENT_INVISIBLE, "true");
	if (isCondition)
	    ic.insertAfter(KEY_ELEMENT_CONDITION, "true");
	if (expand)
	    ic.insertAfter(KEY_ELEMENT_EXPAND, "true");
	if (xPos != 0)
	    ic.insertAfter(KEY_ELEMENT_XPOS, String.valueOf(xPos));
	if (yPos != 0)
	    ic.insertAfter(KEY_ELEMENT_YPOS, String.valueOf(yPos));
	if (xTail != 0)
	    ic.insertAfter(KEY_ELEMENT_XTAIL, String.valueOf(xTail));
	if (yTail != 0)
	    ic.insertAfter(KEY_ELEMENT_YTAIL, String.valueOf(yTail));
	ic.destroy();
	return values;
    }

    public void setFromData(IData val) {
	if (val == null) return;
	IDataCursor ic = val.getCursor();
	type = IDataUtil.getString(ic, KEY_ELEMENT_TYPE);
	name = IDataUtil.getString(ic, KEY_ELEMENT_NAME);
	comment = IDataUtil.getString(ic, KEY_ELEMENT_COMMENT);
	ui_hint = IDataUtil.getString(ic, KEY_ELEMENT_UI_HINT);
	scope = IDataUtil.getString(ic, KEY_ELEMENT_SCOPE);
	// Flags change only when their key is present, so a missing key keeps the current value.
	// setValues instead resets missing flags to false.
	if (ic.first(KEY_ELEMENT_DISABLED))
	    disabled = IDataUtil.getBoolean(ic);
	if (ic.first(KEY_ELEMENT_INVISIBLE))
	    invisible = IDataUtil.getBoolean(ic);
	if (ic.first(KEY_ELEMENT_CONDITION))
	    isCondition = IDataUtil.getBoolean(ic);
	if (ic.first(KEY_ELEMENT_EXPAND))
	    expand = IDataUtil.getBoolean(ic);
	xPos = IDataUtil.getInt(ic, KEY_ELEMENT_XPOS, 0);
	yPos = IDataUtil.getInt(ic, KEY_ELEMENT_YPOS, 0);
	xTail = IDataUtil.getInt(ic, KEY_ELEMENT_XTAIL, 0);
	yTail = IDataUtil.getInt(ic, KEY_ELEMENT_YTAIL, 0);
	// An empty scope is stored as null, so getFullScope and getAsData treat it as absent.
	if (scope != null && scope.length() == 0)
	    scope = null;
	timeout = IDataUtil.getString(ic, KEY_ELEMENT_TIMEOUT);
	this.timeoutSubList = MapSet.processPath(MapSet.parseVars(timeout));
	if(timeoutSubList == null)
		timeout_ms = convertTime(timeout);
	// A label wrapped in slashes is a regex. "/a.c/" qualifies and so does "//" (empty pattern),
	// while "/" alone does not.
	if (name != null &&
	    name.length() >= 2 &&
	    name.startsWith("/") &&
	    name.endsWith("/")) {
	    isRegex = true;
	}
	// A failure while building the children is passed on to the caller as a RuntimeException.
	// On success nodes is non-null even when there are no children.
	try {
	    Vector tempnodes = vectorFromValues(this, IDataUtil.get(ic, KEY_ELEMENT_NODES));
	    nodes = new CopyOnWriteArrayList<FlowElement>();
	    if (tempnodes != null)
		nodes.addAll(tempnodes);
	} catch (Exception e) {
	    throw new RuntimeException(e);
	} finally {
	    ic.destroy();
	}
    }
    /**
     * Return the structure as Values.  The values are returned copies, not as
     * the structure itself.
     */
    public Values getValues() {
	Vector tempNodes = null;
	if (nodes == null || nodes.isEmpty()) {
	    tempNodes = new Vector();
	} else {
	    tempNodes = new Vector();
	    for (int i = 0; i < nodes.size(); i++) {
		( tempNodes).add(nodes.get(i));
	    }
	}
	if (input_map != null)
	    ( tempNodes).addElement(input_map.getValues());
	if (output_map != null)
	    ( tempNodes).addElement(output_map.getValues());
	if (tempNodes.isEmpty())
	    tempNodes = null;

	// Null entries stand for absent keys. False flags and zero positions are written as null, and
	// reading them back yields false or 0.
	Object[][] o = {
	    {KEY_ELEMENT_COMMENT, comment},
	    {KEY_ELEMENT_UI_HINT, ui_hint},
	    {KEY_ELEMENT_SCOPE, scope},
	    {KEY_ELEMENT_TYPE, getFlowType()},
	    {KEY_ELEMENT_NAME, getName()},
	    {KEY_ELEMENT_NODES, tempNodes},
	    {KEY_ELEMENT_TIMEOUT, timeout},
	    {KEY_ELEMENT_DISABLED, (disabled ? "true" : null)},
	    {KEY_ELEMENT_INVISIBLE, (invisible ? "true" : null)},
	    {KEY_ELEMENT_CONDITION, (isCondition ? "true" : null)},
	    {KEY_ELEMENT_EXPAND, (expand ? "true" : null)},
	    {KEY_ELEMENT_XPOS, xPos != 0 ? String.valueOf(xPos) : null},
	    {KEY_ELEMENT_YPOS, yPos != 0 ? String.valueOf(yPos) : null},
	    {KEY_ELEMENT_XTAIL, xTail != 0 ? String.valueOf(xTail) : null},
	    {KEY_ELEMENT_YTAIL, yTail != 0 ? String.valueOf(yTail) : null}
	};
	Values values = new Values(o);
	return values;
    }
    /**
     * Set the structure from the Values supplied
     * @param val the Values object to be decoded
     */
    public void setValues(Values val) {
    
	if (val == null) return;
	type = val.getString(KEY_ELEMENT_TYPE);
	name = val.getString(KEY_ELEMENT_NAME);
	comment = val.getString(KEY_ELEMENT_COMMENT);
	ui_hint = val.getString(KEY_ELEMENT_UI_HINT);
	scope = val.getString(KEY_ELEMENT_SCOPE);
	disabled = val.getBoolean(KEY_ELEMENT_DISABLED);
	invisible = val.getBoolean(KEY_ELEMENT_INVISIBLE);
	isCondition = val.getBoolean(KEY_ELEMENT_CONDITION);
	expand = val.getBoolean(KEY_ELEMENT_EXPAND);
	xPos = val.getInt(KEY_ELEMENT_XPOS, 0);
	yPos = val.getInt(KEY_ELEMENT_YPOS, 0);
	xTail = val.getInt(KEY_ELEMENT_XTAIL, 0);
	yTail = val.getInt(KEY_ELEMENT_YTAIL, 0);
	if (scope != null && scope.length() == 0)
	    scope = null;
	timeout = val.getString(KEY_ELEMENT_TIMEOUT);
	this.timeoutSubList = MapSet.processPath(MapSet.parseVars(timeout));
	if(timeoutSubList == null)
		timeout_ms = convertTime(timeout);
	if (name != null &&
	    name.length() >= 2 &&
	    name.startsWith("/") &&
	    name.endsWith("/"))
	    isRegex = true;
	try {
	    Vector tempnodes = vectorFromValues(this, val.get(KEY_ELEMENT_NODES));
	    nodes = new CopyOnWriteArrayList<FlowElement>();
	    if (tempnodes != null)
		nodes.addAll(tempnodes);
	} catch (Exception e) {
	    throw new RuntimeException(e);
	}
    }
    
	/**
	 * The running position of this element is stored as strings, so a suspended flow can be
	 * resumed by setStateValues.
	 */
	public Values getStateValues() {
    	Object[][] o = {
    	    {KEY_ELEMENT_STATE_NODEINDEX, String.valueOf(nodeIndex)},
    	    {KEY_ELEMENT_STATE_PIPESTART, String.valueOf(pipeStart)},
    	    {KEY_ELEMENT_STATE_PIPEDONE, String.valueOf(nodeDone)},
    	    {KEY_ELEMENT_STATE_ID, String.valueOf(id)}
    	};
    	return new Values(o);
    }

    /**
     * All four keys are expected, because missing ones fall back to whatever Values returns by
     * default.
     */
    public void setStateValues(Values val) {
        nodeIndex = val.getInt(KEY_ELEMENT_STATE_NODEINDEX);
        pipeStart = val.getBoolean(KEY_ELEMENT_STATE_PIPESTART);
        nodeDone = val.getBoolean(KEY_ELEMENT_STATE_PIPEDONE);
        id = val.getInt(KEY_ELEMENT_STATE_ID);
    }
    
	/**
	 * Extract and return the array of nodes from a Values type object.
	 * Return null if the argument is neither a Vector nor a Values array
	 */
	public static Vector vectorFromValues(FlowElement parent, Object on) {
		if (on == null)
			return null;
	
		// Accepts only a Vector or a Values[]. Any other object yields null, and the caller then
		// leaves nodes empty.
		if (on instanceof Vector) {
			Vector v = (Vector) on;
			Vector nodes = new Vector(v.size());
	
			for (int i = 0; i < v.size(); i++) {
				createFlowElement(parent, v.elementAt(i), nodes);
			}
	
			return nodes;
	
		} else if (on instanceof Values[]) {
			Values[] v = (Values[]) on;
			Vector nodes = new Vector(v.length);
	
			for (int i = 0; i < v.length; i++) {
				createFlowElement(parent, v[i], nodes);
			}
	
			return nodes;
		}
		return null;
	}

	/**
	 * The element may be Values, IData or an already built FlowElement. Anything else fails the
	 * cast with ClassCastException. A null result from create() is dropped without error.
	 */
	static void createFlowElement(FlowElement parent, Object v, Vector nodes) {
		FlowElement next;
		if (v instanceof Values) {
			next = FlowElement.create((Values) v);
		} else if (v instanceof IData) {
			next = FlowElement.create(Values.use((IData) v));
		} else {
			next = (FlowElement) v;
		}
		if (next != null) {
			// parent must be non-null with a non-null type, because it is dereferenced below.
			next.parent = parent;
	
			// Search for input and output maps
			if (next.type != null
			// it's a map & the parent is NOT the root
					&& FlowElement.TYPE_MAP.equals(next.type)
					&& !parent.type.equals("ROOT")) {
				// A MAP under any parent other than ROOT is routed by its mode. This is how
				// getValues/getAsData round-trip: they append the maps to the node list, and
				// reading back turns them into input_map/output_map again. fm.mode must be
				// non-null.
				FlowMap fm = (FlowMap) (next);
				if (fm.mode.equals("INPUT") || fm.mode.equals("INVOKEINPUT")) {
					parent.setInputMap(fm);
					return;
				} else if (fm.mode.equals("OUTPUT") || fm.mode.equals("INVOKEOUTPUT")) {
					parent.setOutputMap(fm);
					return;
				}
			}
			// Maps under ROOT, and maps with any other mode, stay ordinary children.
			nodes.addElement(next);
		}
	}

    // Compile the label, without its surrounding slashes, into the pattern
    // of this instance. On failure the label is no longer treated as a regex.
    synchronized boolean initPattern() {
	try {
	    // Strips the surrounding slashes, so "/ab+/" compiles "ab+". Callers guarantee a length of
	    // at least 2 through isRegex.
	    String tmp = name.substring(1, name.length()-1);
	    pattern = Pattern.compile(tmp);
	    return true;
	} catch (PatternException pse) {
	    if (JournalLogger.isLogEnabled(4, 49, 7)) {
		JournalLogger.log(4, 49, 7, getName(), pse.toString());
		}
	    // A label that does not compile is treated as a plain string from then on, so the error is
	    // logged only once.
	    isRegex = false;
	    return false;
	}
    }

    // Match the value against the label as a regex, compiling the pattern on first use.
    synchronized boolean isRegexMatch(Object keyVal) {
	if (keyVal == null)
	    return false;
	String s = keyVal.toString();

	if (pattern ==  null)
	    if (!initPattern())
		return false;

	// find() succeeds on any substring match. "/ab/" matches "xaby"; anchors are needed for a
	// whole-value match.
	if(pattern.matcher(s).find()) {  
	    return true;
	}   
	return false;                   
    }

    // See if name matches pipeline
    boolean isConditionMatch(Object pipeline, String expression) {
	if (pipeline == null) return false;
	if (!(pipeline instanceof IData)) return false;

	// check name as condition 
	try {
	    // A malformed expression is logged and counts as no match, so the branch is skipped rather
	    // than failing the flow.
	    if (!ExpressionEvaluator.evalToBoolean(expression, (IData)pipeline))
		return false;
	} catch (MalformedExpressionException mpe) {
	    if (JournalLogger.isLogEnabled(4, 49, 7)) {
		JournalLogger.log(4, 49, 7, getName(), mpe.toString());
		}
	    return false;
	}
	return true;
    }

    // Convenience function for regexp
    boolean matches(Object keyVal, boolean isCondition) {
	return matches(keyVal, isCondition, name);
    }
    // Check if keyVal matches toCompare, does the check in the order listed:
    // if toCompare is null, return true only if keyVal is the empty string
    // if isCondition, does evaluation with keyVal as the pipeline and toCompare
    //		as the condition.
    // if keyVal is null, return true only if toCompare is "$null"
    // if toCompare equals keyVal as strings, return true
    // if isRegex, and toCompare is the label, a regex, try to match
    // return false - no match
    boolean matches(Object keyVal, boolean isCondition, String toCompare) {
	if (toCompare == null) {
	    return (keyVal != null && keyVal.toString().equals("") ? true : false);
	}
	if (isCondition)
	    return isConditionMatch(keyVal, toCompare);
	if (keyVal == null)
	    return (toCompare.equals("$null") ? true : false);
	if (toCompare.equals(keyVal.toString()))
	    return true;
	if (isRegex && toCompare == name)
	    return isRegexMatch(keyVal);
	return false;
    }
    boolean isDefault() {
    	if (name != null && name.equals("$default")) {
    		return true;
    	}
    	return false;
    }

    /** Starts the timer for this running element.
     *  @param state FlowState The running FlowState, whose pipeline supplies timeout variables.
     */
    public void startTimer(FlowState state) {
    	
    	//Substitute vals
    	long computedTimeout = 0;
    	// A timeout containing %variables% is resolved against the pipeline at each start. A fixed
    	// timeout uses the value parsed when the element was loaded.
    	if(timeoutSubList != null) {
	    	subsTimeout = MapSet.substituteVars(timeoutSubList, state.getPipeline());
	    	computedTimeout = convertTime(subsTimeout);
    	} else {
    		computedTimeout = this.timeout_ms;
    	}
    	
    	boolean generateExit = true;
    	// A computed timeout of 0 or less, including a string that does not parse, starts no
    	// timer.
    	if(computedTimeout > 0) {
	    if(LifecycleManager.isTimeoutSupported()) {
		//Check the type of parent
		if(parent != null && TYPE_SEQUENCE.equals(parent.type)) {
		    FlowSequence flowSequence = (FlowSequence)parent;
		    // A non-sequence child of a sequence whose exiton is 1 or 2 gets a timer that does not
		    // generate an exit.
		    if(flowSequence.exiton == 1 || flowSequence.exiton ==2) {
			if(  !TYPE_SEQUENCE.equals(this.type)) {
			    generateExit = false;
			}
		    }
		}
		timerTask = new LifecycleTimerTask(LifecycleManager.getLifecycleHandler(), getVerboseName(), generateExit);
		LifecycleManager.getTimer().schedule(timerTask, computedTimeout);
	    } else {
		// Without lifecycle timer support, only a deadline is recorded, and isExpired polls it.
		jobTime = System.currentTimeMillis() + computedTimeout;
	    }
    	}
    }
    
    /**
     * Cancel this flow element's timer.
     */
    public void cancelTimer() {
	// Clears the polled deadline and cancels any scheduled task. Either may be unset.
	if(jobTime > 0) {
	    jobTime = 0;
	}
	if(timerTask != null) {
	    timerTask.cancel();
	}
    }

    public boolean hasBreakPoint() {
	return hasBreakPoint;
    }

    public void setBreakPoint(boolean enable) {
	hasBreakPoint = enable;
    }

    public boolean hasWatchPoint() {
	return hasWatchPoint;
    }

    public void setWatchPoint(boolean enable) {
	hasWatchPoint = enable;
    }

    public boolean isEnabled() {
	return !disabled;
    }

    public void setEnabled(boolean enable) {
	disabled = !enable;
    }
    
    public boolean isExpanded() {
	return expand;
    	}
  
    public void setExpanded(boolean expand) {
	this.expand = expand;
    	}

    /**
     * Resets all the children position. The positions are set to 0.
     */
    public void resetChildrenPosition() {
      // Recurses depth-first and resets the children only; this element keeps its own position.
      FlowElement[] children = getNodes();
      if (children != null) {
  	for (int i = 0; i < children.length; i++) {
  	  FlowElement child = children[i];
  	  child.resetChildrenPosition();
  	  child.setXPos(0);
  	  child.setYPos(0);
  	  child.setXTail(0);
  	  child.setYTail(0);
  	}
      }
    }
    
    /**
	 * Sets the node X position
	 */
    public void setXPos(int x) {
	xPos = x;
    }

    /**
	 * Returns the node X position
	 */
    public int getXPos() {
    	return xPos;
    }
    
    /**
     * Sets the node Y position
     */
    public void setYPos(int y) {
	yPos = y;
    }

    /**
     * Returns the node Y position
     */
    public int getYPos() {
    	return yPos;
    }

    /**
	 * Sets the node X tail position
	 */
    public void setXTail(int x) {
	xTail = x;
    }

    /**
	 * Returns the node X tail position
	 */
    public int getXTail() {
    	return xTail;
    }

    /**
     * Sets the node Y tail position
     */
    public void setYTail(int y) {
	yTail = y;
    }

    /**
     * Returns the node Y tail position
     */
    public int getYTail() {
    	return yTail;
    }
    
    /**
     * Sets the node's visibility. This does not affect the children.
     */
    public void setInvisible(boolean b) {
	invisible = b;
    }

    public boolean isInvisible() {
	return invisible;
    }

    public void setVisible(boolean b) {
	invisible = !b;
    }
    
    public boolean isVisible() {
	return !invisible;
    }
    

    /**
     * Set to true if the Input or Output maps are being viewed in isolation
     */
    public void setInputMapOnly(boolean flag) {
    	inputMapOnly = flag;
    }

    /**
     * Set to true if the Input or Output maps are being viewed in isolation
     */
    public void setOutputMapOnly(boolean flag) {
    	outputMapOnly = flag;
    }
    
    /**
     * Returns true if only the Input map is being viewed.
     */
    public boolean inputMapOnly() {
    	return inputMapOnly;
    }

    /**
     * Returns true if only the Output map is being viewed.
     */
    public boolean outputMapOnly() {
    	return outputMapOnly;
    }
    
    /**
     * Get Values representing a subset of the structure. The
     * sub-elements of the structure needed only for persist
     * operation are omitted.
     */
    public Values getReportable() {
	// Unlike getValues, the input map comes first and the output map last around the children.
	// ui_hint, visibility, expansion and positions are left out.
	Vector tempNodes = new Vector();
	if (input_map != null) {
	    ( tempNodes).addElement(input_map.getReportable());
	}
	if (nodes != null && nodes.size() != 0) {
	    for (int i = 0; i < nodes.size(); i++) {
		FlowElement element = nodes.get(i);
		( tempNodes).addElement(element.getReportable());
	    }
	}
	if (output_map != null) {
	    ( tempNodes).addElement(output_map.getReportable());
	}
	if (tempNodes.isEmpty())
	    tempNodes = null;

	Object[][] o = {
	    {KEY_ELEMENT_COMMENT, comment},
	    {KEY_ELEMENT_SCOPE, scope},
	    {KEY_ELEMENT_TYPE, getFlowType()},
	    {KEY_ELEMENT_NAME, getName()},
	    {KEY_ELEMENT_NODES, tempNodes},
	    {KEY_ELEMENT_TIMEOUT, timeout},
	    {KEY_ELEMENT_DISABLED, (disabled ? "true" : null)},
	    {KEY_ELEMENT_CONDITION, (isCondition ? "true" : null)}
	};
	return new Values(o);
    }

    public void compressSchema(Namespace ns) {
        if (input_map != null)
            input_map.compressSchema(ns);
        if (output_map != null)
            output_map.compressSchema(ns);
        FlowElement[] nodes = getNodes();
        if (nodes == null || nodes.length == 0)
            return;

        for (int i=0; i<nodes.length; i++) {
            nodes[i].compressSchema(ns);
        }
    }

    public void regexSearchCurrent(String regex, Collection<Item> list, boolean substitutionEnabled) {
    }

    public void exactSearchCurrent(SearchData searchData) {
    }

    /**
     * Called after a child step has finished, with previousChild being that step. Returns true
     * only when it has set nodeIndex to a CATCH or FINALLY sequence and pushed it, so the caller
     * runs that node next. The scans below start at nodeIndex, which already points past
     * previousChild.
     */
    boolean handleTryCatch(FlowState state) {

	Exception pendingFailure = state.getError();
	boolean hasPendingFailure = pendingFailure != null;

	FlowExit pendingExit = state.getExit();
	boolean hasPendingExit = pendingExit != null;

	if (hasPendingFailure) {
	    if (previousChild != null && previousChild.isTry()) {
		if (restorePipelineOnTryStepError) {
		    // restore the pipeline saved by the TRY step
		    com.wm.data.IData backupPipeline = ((FlowSequence)previousChild).getSavedPipeline();
		    if (backupPipeline != null) {
			com.wm.data.IData pipe = state.getPipeline();
			com.wm.data.IDataCursor cursor = pipe.getCursor();
			// Empties the live pipeline in place and then appends the saved copy, so keys added by
			// the failed TRY are dropped while holders of the same pipeline object see the
			// restored contents.
			if (cursor.first()) while (cursor.delete());
			cursor.destroy();
			com.wm.data.IDataUtil.append(backupPipeline, pipe);
		    }
		}
		// the try has just failed, look for a catch that handles the error
		int ix = getNodeIndex();
		int limit = getNodeCount();
		int i = ix;
		// Disabled steps are skipped. The first enabled step that is neither a CATCH nor a FINALLY
		// ends the search, so only the handlers directly after the TRY are candidates.
		for (; i < limit; i++) {
		    FlowElement e = (FlowElement)getNodeAt(i);
		    if (e.isEnabled()) {
			if (e.isCatch()) {
			    Exception caught = state.getError();
			    // A CATCH that does not accept this error is passed over, and the search goes on
			    // to the next CATCH or a FINALLY.
			    if (((FlowSequence)e).catches(caught)) {
				// we are catching it, the error is reported as last failure
				state.lastFailureCaught = caught;
				savedCatchFailure = state.getError(); // save
				state.setLastFailure(savedCatchFailure); // it's also reported
				// The error is handled by the CATCH, so nothing is kept for a later FINALLY to
				// restore.
				savedCatchFailure = null;
				state.setError(null);
				// this will make sure the catch gets run
				setNodeIndex(i);
				state.pushNextNode();
				return true;
			    }
			}
			else if (e.isFinally()) {
			    // The error is kept in savedCatchFailure and cleared from the state so the FINALLY
			    // can run. It is put back when the FINALLY completes, in the
			    // previousChild.isFinally() branch.
			    savedCatchFailure = state.getError(); // save
			    state.setLastFailure(savedCatchFailure); // it's also reported
			    // this will make sure finally does not enter as TCF
			    state.setError(null);
			    // need to do a nodeIndex setting here because
			    // the finally may have been disabled.
			    setNodeIndex(i);
			    state.pushNextNode();
			    return true;
			}
			else break;
		    }
		}
		// it means we found no catch or finally candidate
		if (savedCatchFailure != null) {
		    // log the error
		    state.setError(savedCatchFailure);
		    // and report it to the previous try
		    state.willHandleExit();
		}
		return false;
	    }
	    else if (previousChild != null && previousChild.isCatch()) {

		// we've just stepped a catch, and still have an error
		// we must try to run a finally

		int ix = getNodeIndex();
		int limit = getNodeCount();
		int i = ix;
		// After a CATCH that still leaves an error, any further CATCH steps are ignored and only a
		// FINALLY is looked for.
		for (; i < limit; i++) {
		    FlowElement e = (FlowElement)getNodeAt(i);
		    if (e.isEnabled()) {
			if (e.isFinally()) {
			    savedCatchFailure = state.getError(); // save
			    // this will make sure finally does not enter as TCF
			    state.setError(null);
			    // need to do a nodeIndex setting here because
			    // the finally may have been disabled.
			    setNodeIndex(i);
			    state.pushNextNode();
			    return true;
			}
		    }
		}
		// it means we found no finally candidate
		if (savedCatchFailure != null) {
		    // log the error
		    state.setError(savedCatchFailure);
		    // and report it to the previous try
		    state.willHandleExit();
		}
	    }
	    else if (previousChild != null && previousChild.isFinally()) {

		// we've just stepped finally, we must restore the error here
		if (savedCatchFailure != null) {
		    // The saved error comes back only if the FINALLY ended cleanly. If the FINALLY raised
		    // its own error, that newer error replaces the saved one.
		    if (state.getError() == null) {
			state.setError(savedCatchFailure);
		    }
		    else {
			// the finally raised its own error, keep that one
			savedCatchFailure = state.getError();
		    }

		    // With no exit pending, the restored error is reported upward. An exit whose signal is
		    // 0 that was set by the FINALLY discards the error.
		    if (state.exit == null) {
			// report current error
			state.willHandleExit();
		    }
		    else if (state.exit.signal == 0) { 
			// a successful exit set after the error clears it
			state.setError(null);
			savedCatchFailure = null;
		    }
		}
	    }
	    else {
		// just reset state to allow other steps processing
		state.exitingFlow = false;
	    }

	}
	else if (hasPendingExit) {
	    // While an exit is unwinding, CATCH steps never run. Only a FINALLY directly after the TRY
	    // is run, with the exit held in savedExit meanwhile.
	    if (previousChild != null && previousChild.isTry()) {
		// find finally - catches cannot be active while unwinding an exit
		int ix = getNodeIndex();
		int limit = getNodeCount();
		int i = ix;
		for (; i < limit; i++) {
		    FlowElement e = (FlowElement)getNodeAt(i);
		    if (e.isEnabled()) {
			if (e.isCatch()) {
			    continue;
			}
			else if (e.isFinally()) {
			    // save the exit
			    savedExit = state.getExit(); 
			    // The exit is cleared so the FINALLY is not skipped as part of the unwinding.
			    state.setExit(null); // so we get through step
			    								 
			    setNodeIndex(i);
			    state.pushNextNode();
			    return true;
			}
			else break;
		    }
		}
	    }
	    else if (previousChild != null && previousChild.isCatch()) {
		// find finally
		int ix = getNodeIndex();
		int limit = getNodeCount();
		int i = ix;
		for (; i < limit; i++) {
		    FlowElement e = (FlowElement)getNodeAt(i);
		    if (e.isEnabled()) {
			if (e.isFinally()) {
			    // save the exit
			    savedExit = state.getExit(); 
			    state.setExit(null); // so we get through step
								 
			    setNodeIndex(i);
			    state.pushNextNode();
			    return true;
			}
		    }
		}
		// If there is no FINALLY after the CATCH, the held exit is put back and reported.
		if (savedExit != null) {
		    // log the exit
		    state.setExit(savedExit);
		    // and report it to the previous try
		    state.willHandleExit();
		}
	    }
	    else if (previousChild != null && previousChild.isFinally()) {
		// we've just stepped finally, we must restore the exit here
		if (savedExit != null) {
		    if (state.getExit() == null) {
			state.setExit(savedExit);
		    }
		    else {
			savedCatchFailure = state.getError();
		    }

		    if (state.exit == null) {
			// report current error
			state.willHandleExit();
		    }
		    else if (state.exit.signal == 0) { 
			// a successful exit clears the error
			state.setError(null);
			savedCatchFailure = null;
		    }
		}
	    }
	}
	else {
	    // no error
	    if (previousChild != null && previousChild.isTry()) {
		// the try ended normally, skip the catches and run a finally if present
		int ix = getNodeIndex();
		int limit = getNodeCount();
		int i = ix;
		// On normal completion every CATCH is skipped. A FINALLY found among the following
		// handlers is run next.
		for (; i < limit; i++) {
		    FlowElement e = (FlowElement)getNodeAt(i);
		    if (e.isEnabled()) {
			if (e.isCatch()) {
			    continue;
			}
			else if (e.isFinally()) {
			    // need to do a nodeIndex setting here because
			    // the finally may have been disabled.
			    setNodeIndex(i);
			    state.pushNextNode();
			    return true;
			}
			else break;
		    }
		}
		// With no FINALLY, nodeIndex moves to the first step after the handlers, or to the end.
		// This makes sure the CATCH steps are not run as ordinary steps.
		setNodeIndex(i);
	    }
	    else if (previousChild != null && previousChild.isTry()) {
		int i = 0;
	    }
	}
	return false;
    }
    
    

	protected static enum ProcessingIfGroupOption {
		NO_IF_GROUP_FOUND,
		IF_GROUP_SELECTION_OCCURRED,
		IF_GROUP_SELECTION_DID_NOT_OCCUR,
		IF_GROUP_SELECTION_DID_NOT_OCCUR_FOLLOWED_BY_IF
	}
	
	
	/**
	 * Handles an IF, ELSEIF... ELSE group that starts at the next remaining child. The first
	 * matching IF or ELSEIF wins, otherwise the ELSE, otherwise the step after the group.
	 * NO_IF_GROUP_FOUND is also returned when no branch matched and an ordinary non-IF step
	 * follows.
	 */
	protected ProcessingIfGroupOption findAndProcessIfGroup(FlowState state) {
		ProcessingIfGroupOption result = ProcessingIfGroupOption.NO_IF_GROUP_FOUND;
		boolean hasMoreNodes = state.hasMoreNodes();
		if (hasMoreNodes) {
			// Entries before nodeIndex are null here, so array positions are child indexes and can
			// be passed to setNextNode as they are.
			FlowElement[] remainingChildNodes = getRemainingChildNodes(); // need to update before processing
			// Only group members are filled in, at their child index, and every other slot stays
			// null. selectIfGroupSequence therefore returns a child index.
			FlowElement[] thisIfGroup = new FlowElement[remainingChildNodes.length];
			// Fill array with the If/ElseIf/Else node group
			int elseIndex = -1;
			int afterIfGroupNextStepIndex = -1;
			FlowElement firstRemainingNode = null;
			int firstRemainingNodeIndex = -1;
			for (int i = 0; i < remainingChildNodes.length; i++) {
				if (remainingChildNodes[i] != null) {
					firstRemainingNode = remainingChildNodes[i];
					firstRemainingNodeIndex = i;
					break;
				}
			}
			// First Node MUST be an If Sequence Node for us to process
			if (firstRemainingNodeIndex >= 0 && firstRemainingNode != null && firstRemainingNode.isSequenceIf()) {
				thisIfGroup[firstRemainingNodeIndex] = (firstRemainingNode);
				
				// Collect the following ElseIf nodes up to an Else or any other step
				for (int i = firstRemainingNodeIndex + 1; i < remainingChildNodes.length; i++) {
					// ELSEIF steps are collected until an ELSE or any other step. The ELSE is only
					// recorded, because it has no condition to evaluate.
					if (remainingChildNodes[i] != null) {
						if (remainingChildNodes[i].isSequenceElseIf()) {
							thisIfGroup[i] = remainingChildNodes[i];
						} else if (remainingChildNodes[i].isSequenceElse()) {
							elseIndex = i;
							break;
						} else {
							afterIfGroupNextStepIndex = i;
							break;
						}
					}
				}
				
				int selectedIndex = selectIfGroupSequence(state, thisIfGroup);
				if (selectedIndex != -1) {
					state.setNextNode(selectedIndex);
					result = ProcessingIfGroupOption.IF_GROUP_SELECTION_OCCURRED;
				} else if (elseIndex != -1) {
					state.setNextNode(elseIndex);
					result = ProcessingIfGroupOption.IF_GROUP_SELECTION_OCCURRED;
				} else if (afterIfGroupNextStepIndex != -1) {
					state.setNextNode(afterIfGroupNextStepIndex); // skip to first node after IfGroup
					// If the next step is itself a new IF, nodeIndex is moved onto it so the
					// caller can process that group straight away.
					if (remainingChildNodes[afterIfGroupNextStepIndex].isSequenceIf()) {
						setNodeIndex(afterIfGroupNextStepIndex); // move pointer to current
						result = ProcessingIfGroupOption.IF_GROUP_SELECTION_DID_NOT_OCCUR_FOLLOWED_BY_IF;
					}
				} else {
					// Nothing follows the group, so the next node is set past the end. For
					// example, with 3 children this is 4.
					state.setNextNode(remainingChildNodes.length + 1);
					result = ProcessingIfGroupOption.IF_GROUP_SELECTION_DID_NOT_OCCUR;
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns the index of the first node of the If group whose condition matches the pipeline
	 * @param state the running FlowState
	 * @param ifGroupNodes the nodes of the If group, other entries null
	 * @return the index of the matching node, or -1 if none matches or a node is not a sequence
	 */
	int selectIfGroupSequence(FlowState state, FlowElement[] ifGroupNodes) {
		// The conditions are evaluated against the whole pipeline in child order, so an earlier
		// ELSEIF shadows a later one that also matches.
		Object keyVal = state.getPipeline();
		int i = 0;
		
		// Iterate over all nodes of the set.
		for (i = 0; i < ifGroupNodes.length; i++) {
			FlowElement node = ifGroupNodes[i];
			if (node != null) {
				// node better be a sequence
				if(!(node instanceof FlowSequence)){				
					// A group member that is not a FlowSequence sets a failure exit built from
					// FlowExit.signalOptions[1] and stops the selection with -1.
					FlowExit exit = new FlowExit(new Values(new Object[][] {{"from", "$flow"}, {"signal", FlowExit.signalOptions[1]}}));
					exit.setLocalizedExceptionInfo(FlowExceptionBundle.FAILURE_INVALID_IF_ELSEIF_ELSE_NODE, "", node.getVerboseName());
					state.setExit(exit);
					return -1;									
				}
				String condition = ((FlowSequence)node).getCondition();
				if(node.matches(keyVal, true, condition)){				
					return i;
				}
			}
		}
		return -1;
	}
}
