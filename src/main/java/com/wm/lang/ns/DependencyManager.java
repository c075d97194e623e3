package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.lang.ns.search.SearchCondition;
import com.wm.lang.ns.search.SearchResult;
import com.wm.lang.ns.search.SearchScope;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * webMethods Service Platform: IS Server
 *
 * <P>Abstract class for dependency management<BR>
 */
public abstract class DependencyManager
{
    /**
     * References filter interface.  Handles filtering either by association
     *  or dependent node.
     *
     * <pre>
     *       public Object filter(Object reference);
     * </pre>
     */
    public static interface Filter {

		/**
		 * Takes and returns Object, so each implementation decides what a reference looks like.
		 */
		public Object filter(Object x);
		
		/**
		 * Has the same shape as filter but is kept separate, so the two checks can differ per
		 * implementation.
		 */
		public Object securityFilter(Object x);

    }
    
    public static String DEPENDENCY_MANAGER_ENABLE_WATT = "watt.server.ns.dependencyManager";//default value is true
    public static String DEPENDENCY_MANAGER_ENABLE_WATT_DEFAULT = "true";
    /**
     * Shared key string; implementations and callers must use the same spelling.
     */
    public static String REFERENCED_BY = "referencedBy";
    /**
     * Tells if this dependency manager is currently enabled.
     * @return true if so
     */
    public abstract boolean isEnabled();

    /**
     * Enables or disables this dependency manager.
     * @param b flag value
     */
    public abstract void setEnabled(boolean b);

    /**
     * <p>Invoked to scan and register any reference the specified node has
     * on other nodes.</p>
     * @param x the <code>NSNode</code> object to register
     * @return true if it has successfully been registered, false otherwise
     */
    public abstract boolean register(Object x);

    /**
     * <p>Invoked to register a file that is a dsp. For now we do not store them 
     * in the NS, but there is still a need to register their dependencies
     * </p>
     * @param f the <code>File</code> object to register
     */
    public abstract void registerDSP(File f);

    /**
     * <p>Invoked to stop tracking references from/to the specified node.</p>
     * @param x the <code>NSNode</code> object to unregister
     * @return true if it has successfully been unregistered, false otherwise
     */
    public abstract boolean unregister(Object x);

    /**
     * Unregisters and deletes all nodes.
     */
    public abstract void clearNodes();

    /**
     * @param x the <code>NSNode</code> object to check
     */
    public abstract boolean hasNode(Object x);

    /**
     * <p>Retrieves all references the specified node references.</p>
     * @param x the <code>NSNode</code> object on which to retrieve references
     * @return an array of <code>NSReference</code> objects, or null if no
     *   references exist
     */
    public abstract NSReference[] getReferenceInfo(Object x);

    /**
     * <p>Obtains a list of nodes the specified node refers which have not been created.</p>
     * @param x the <code>NSNode</code> object to verify
     * @param context the filtering context to use
     * @return list of unresolved references
     */
    public abstract IData getUnResolved(Object x, DependencyManager.Filter context);

    /**
     * <p>Obtains a list of nodes the specified node refers.</p>
     * @param x the <code>NSNode</code> object to verify
     * @param context the filtering context to use
     * @return list of referenced nodes
     */
    public abstract IData getReferenced(Object x, DependencyManager.Filter context);

    /**
     * <p>Obtains a list of nodes referring to the specified node.</p>
     * @param node the <code>NSNode</code> object to find
     * @param context the filtering context to use
     * @param byID whether to search references by id or by name
     * @return a list of the nodes referring to the specified one
     */
    public abstract IData getDependent(Object node, DependencyManager.Filter context, boolean byID);

    /**
     * <p>Obtains a list of nodes referring to the specified node.</p>
     * @param node the <code>NSNode</code> object to find
     * @param context the filtering context to use
     * @return a list of the nodes referring to the specified one
     */
    public abstract IData getDependent(Object node, DependencyManager.Filter context);

    /**
     * <p>Obtains a list of nodes referring to the specified node.</p>
     * @param node the <code>NSNode</code> object to find
     * @param context the filtering context to use
     * @param except a list of nodes that should not be part of the analysis, prevents potential recursions and optimizes
     * @return a list of the nodes referring to the specified one
     */
    public abstract IData getDependent(Object node, DependencyManager.Filter context, Object[] except);

    /**
     * <p>Obtains a list of nodes referring to the specified node.</p>
     * @param node the <code>NSNode</code> object to find
     * @param context the filtering context to use
     * @param except a list of nodes that should not be part of the analysis, prevents potential recursions and optimizes
     * @param byID whether to search references by id or by name
     * @return a list of the nodes referring to the specified one
     */
    public abstract IData getDependent(Object node, DependencyManager.Filter context, Object[] except, boolean byID);

    /**
     * <p>Obtains a list of nodes paths referring to the specified node.</p>
     * @param node the <code>NSNode</code> object to find
     * @param context the filtering context to use
     * @param except a list of nodes that should not be part of the analysis, prevents circular dependency
     * @return a list of the nodes path referring to the specified one
     */
    public abstract String[] getDependentNodes(Object node, DependencyManager.Filter context, Object[] except);

    /**
     * <p>Obtains a list of nodes paths referring to the specified node.</p>
     * @param node the <code>NSNode</code> object to find
     * @param context the filtering context to use
     * @param except a list of nodes that should not be part of the analysis, prevents potential recursions and optimizes
     * @param byID whether to search references by id or by name
     * @return a list of the nodes path referring to the specified one
     */
    public abstract String[] getDependentNodes(Object node, DependencyManager.Filter context, Object[] except, boolean byID);

    /**
     * Look for dependents that have invalid paths according to the specified node.
     */
    public abstract IData getDependentWithInvalidPaths(Object node, DependencyManager.Filter context);

    /**
     * Look for invalid paths in a specified node.
     */
    public abstract IData getInvalidPaths(Object node);

    /**
     * <p>Changes all the references in the dependency manager from the specified <code>NSNode</code> object
     * to the specified <code>NSNode</code> object.</p>
     *
     * @param n0 the old <code>NSNode</code> object to replace
     * @param n1 the new <code>NSNode</code> object
     * @param filter the filtering context to use
     * @param recursive tells whether the search and update of references
     *   must be recursive (deep search)
     * @throws Exception exception thrown when managing a node
     */
    public abstract void changeReference(Object n0, Object n1, DependencyManager.Filter filter, boolean recursive) throws Exception;

    /**
     * <p>Changes all the references in the dependency manager from the specified <code>NSNode</code> object
     *   to the specified <code>NSNode</code> object.</p>
     *
     * @param n0 the old <code>NSNode</code> object to replace
     * @param n1 the new <code>NSNode</code> object
     * @param filter the filtering context to use
     * @throws Exception exception thrown when managing a node
     */
    public abstract void changeReference(Object n0, Object n1, DependencyManager.Filter filter) throws Exception;

    /**
     * <p>Changes all the references in the dependency manager from the specified <code>NSNode</code> object
     * to the specified <code>NSNode</code> object.</p>
     *
     * @param n0 the old <code>NSNode</code> object to replace
     * @param n1 the new <code>NSNode</code> object
     * @param except a list of nodes that should not be part of the analysis
     * @param recursive tells whether the search and update of references
     *   must be recursive (deep search)
     * @throws Exception exception thrown when managing a node
     */
    public abstract void changeReference(Object n0, Object n1, Object[] except, boolean recursive) throws Exception;

    /**
     * <p>Changes all the references in the dependency manager from the specified <code>NSNode</code> object
     * to the specified <code>NSNode</code> object.</p>
     *
     * @param n0 the old <code>NSNode</code> object to replace
     * @param n1 the new <code>NSNode</code> object
     * @param except a list of nodes that should not be part of the analysis
     * @param recursive tells whether the search and update of references
     *   must be recursive (deep search)
     * @param byID whether to search references by id or by name
     * @throws Exception exception thrown when managing a node
     */
    public abstract void changeReference(Object n0, Object n1, Object[] except, boolean recursive, boolean byID) throws Exception;

    /**
     * <p>Retrieve a list of nodes matching a filter condition</p>
     * @param filter a filter object
     * @return a list of nodes
     */
    public abstract String[] search(Filter filter);

    /**
     * <p>Retrieve a list of nodes matching a filter condition</p>
     * @param filter a filter object
     * @return a list of nodes
     */
    public abstract Object[] searchNodes(Filter filter);
    
    /**
     * <p>Retrieve a list of nodes matching a search condition</p>
     * @param scope the search scope
     * @param condition the search condition
     * @return a collection of nodes
     */
    public abstract Collection<SearchResult> search(SearchScope scope, SearchCondition condition);
    
    /**
     * <p>Retrieve a list of nodes depending to a node matching a filter condition</p>
     * @param namespace
     * @param node, the node for which dependences are searched
     * @param searchType, the type of the node service/specification...
     * @return a list of nodes
     */
    public abstract Collection<SearchResult> getDependents(Namespace namespace, NSNode node, String searchType);
    
    /**
     * <p>Replace the old node reference by the new node name</p>
     * @param oldNodeName
     * @param newNodeName
     * @param collection, the nodes containing references to the old node
     * @param namespace
     * @param type, the type of node
     * @return the list of modified node
     */
    public abstract Collection<SearchResult> refactor(String oldNodeName, String newNodeName, Collection<SearchResult> collection,Namespace namespace, String type);
    
    /**
     * <p>Get all the dependents of a node</p>
     * @param input, the input to scan
     * @param dependents the list of dependents to populate
     */
    public abstract void extractDependents(IData input, List<String> dependents);
        
	/**
	 * <p>Attempts to resolve the specified refrerence, and if the resolution is successful the referenced object is
	 * locked.</p>
	 *
	 * @param reference the <code>NSReference</code> object representing the reference to the object to resolve
	 * @param errors a list of <code>NSException</code> objects where to record the encountered errors
	 * @param isPublic flag to indicate if the object represented by the reference is public (visible from other
	 *   <code>Namespace</code> sessions) or private
	 * @param context the dependency filtering context to use
	 * @param collector an optional list where to store successfully resolved objects; this list may then be used to
	 *  atomically release all locks
	 * @return true if the object was successfully resolved and locked, false otherwise
	 */
    public abstract boolean resolveAndLock(NSReference reference, com.wm.util.List errors, boolean isPublic, Filter context, com.wm.util.List collector);

    /**
	 * <p>Attempts to resolve the specified refrerence.</p>
	 *
	 * @param reference the <code>NSReference</code> object representing the reference to the object to resolve
	 * @param errors a list of <code>NSException</code> objects where to record the encountered errors
	 * @param isPublic flag to indicate if the object represented by the reference is public (visible from other
	 *   <code>Namespace</code> sessions) or private
	 * @param context the dependency filtering context to use
	 * @param collector an optional list where to store successfully resolved objects
	 * @return true if the object was successfully resolved, false otherwise
	 */
    public abstract boolean resolve(NSReference reference, com.wm.util.List errors, boolean isPublic, Filter context, com.wm.util.List collector);

    /**
     * <p>Finds the objects referring to the specified node, lock them and places them in the specified list.</p>
	 *
     * @param node the base <code>NSNode</code> object
     * @param errors a list of <code>NSException</code> objects where to record the encountered errors
     * @param context the dependency filtering context to use
     * @param collector an optional list where to store successfully resolved objects; this list may then be used to
	 *  atomically release all locks
     * @param except a list of nodes that should not be part of the analysis, prevents potential recursions and optimizes;
     * so of these objects are not dependent by definition, like REST adapters or WSDL services
     *
     * @param byID whether to search references by id or by name
     * @return true if the dependencies were successfully found, false otherwise
     */
    public abstract boolean dependentAndLock(Object node, com.wm.util.List errors, Filter context, com.wm.util.List collector, Object[] except, boolean byID);

    /**
     * <p>Finds the objects referring to the specified node and places them in the specified list.</p>
	 *
     * @param node the base <code>NSNode</code> object
     * @param errors a list of <code>NSException</code> objects where to record the encountered errors
     * @param context the dependency filtering context to use
     * @param collector an optional list where to store successfully resolved objects
     * @param except a list of nodes that should not be part of the analysis, prevents potential recursions and optimizes
     * @param byID whether to search references by id or by name
     * @return true if the dependencies were successfully found, false otherwise
     */
    public abstract boolean dependent(Object node, com.wm.util.List errors, Filter context, com.wm.util.List collector, Object[] except, boolean byID);

    /**
     * <p>Appends the specified dependency information to the specified node.</p>
     * @param n the <code>NSNode</code> on which to append references
     * @param refs the array of <code>NSRefernce</code> objects to append
     * @return true if the references were appended successfully, false otherwise
     */
    public abstract boolean appendReferences(Object n, NSReference[] refs);

    /**
     * <p>Removes the specified node, unregisters it from this dependency
     * manager and deletes all references the node itself.</p>
     * @param node the <code>NSNode</code> object to delete
     * @param info an optional <code>IData</code> object where to collect
     *   cleaning information
     * @throws Exception exception thrown when deleting a reference from a node
     */
    public abstract void deleteReference(NSNode node, IData info) throws Exception;

    /**
     * Returned as a set, so each resource name appears once.
     */
    public abstract Set<String> findAllTheResources(NSNode node);

    /**
     * Lets a caller pass records and an existing set, so results from several nodes can be
     * gathered into one set.
     */
    public abstract Set<String> findAllTheResources(NSNode node, IData[] rec, Set<String> resources);

    /**
     * <p>Retrieves a list of <code>NSNode</code> objects representing the parent nodes in the specified
     * node's hierarchy.</p>
     *
     * @param node the <code>NSNode</code> object from which to retrieve the path
     * @param rootID the identifier of the actual parent of the specified node (i.e. the last node for which
     *  hierarchy information is required) or <code>null</code> to keep up to the first node; keeping this setting
     *  to <code>null</code> may cause troubles since after deleting a node this dependency manager still contains the
     *  data of the node itself but not of its parent
     * @return a list the <code>NSNode</code> objects upward from the specified node, or <code>null</code> if none
     *  could be found
     */
    public abstract Object[] getPathNodes(Object node, String rootID);

}
