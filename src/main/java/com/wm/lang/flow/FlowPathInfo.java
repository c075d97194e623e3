/*
 * Turns a FlowElement's position in a flow tree into a path string, and resolves such strings back
 * into child nodes or attribute values. createPath climbs the parent chain to the FlowRoot and
 * appends one ServicePathItem per level, root first. get and getPathNodes parse the string with
 * the inherited parsePath and step through it with get(parent, item): a non-negative index picks a
 * child, -1 gives null, and any other index names an attribute by its type. set walks the path the
 * same way, then writes the node or value named by the last item and records the outcome in a
 * search Item. validateMapPath checks a map field path against a record.
 */
package com.wm.lang.flow;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.ServicePathInfo;
import com.wm.lang.ns.WmPathItem;
import com.wm.lang.ns.search.FlowBody;
import com.wm.lang.ns.search.Info;
import com.wm.lang.ns.search.Item;
import com.wm.util.JournalLogger;

import java.util.Collection;
import java.util.ResourceBundle;

/**
 * Provides an implementation of the mechanics associated with service 
 * path information. The main purpose is to process a path and then set, 
 * or get, the data that the path references.
 */
public class FlowPathInfo extends ServicePathInfo {
  /**
   * Returned by getVersionTag and getVersionNumber for the superclass's use.
   */
  private static final String VERSION_TAG = "Flow Path";
  private static final String VERSION_NUMBER = "1.0";

  /** constant definition for a map-set field/value separator */
  public static final String MAPSET_FIELD_VALUE_SEP = "#";

  /** the instance of this pathinfo object */
  private static FlowPathInfo _instance = new FlowPathInfo();
  
  /**
   * Holds the "160.x" message texts attached to NOT_REFACTORED infos in set.
   */
  static final ResourceBundle bundle = ResourceBundle.getBundle("com.wm.lang.ns.resources.RefactorMessageBundle");

    protected FlowPathInfo() {
    }

    /** Return the current pathinfo instance */
    public static ServicePathInfo current() {
        // Typed as ServicePathInfo, so callers must cast to reach the FlowElement-specific methods
        // of this class.
        return _instance;
    }

    protected String getVersionTag() {
      return VERSION_TAG;
    }

    protected String getVersionNumber() {
      return VERSION_NUMBER;
    }
    
    /** 
     * Creates a path string for the given node, optionally ending
     * in an item for the given attribute.
     */
    public String createPath(FlowElement node, String attr, String attrPath) {
      // A null node gives null, not a path made only of the version header.
      if (node == null)
        return null;

      // Ancestor items are appended after the version header by the recursive helper, so the
      // finished string reads from the root down.
      StringBuffer buffer = new StringBuffer(createVersion());
      createPath(buffer, node, attr, attrPath);
      return buffer.toString();
    }
    
    /** 
     * Create a path string that can be used to find the data within a FlowElement tree.
     *
     * @param node the flow node object to create the path on
     */
    public String createPath(FlowElement node) {
        return createPath(node, null, null);
    }

    private void createPath(StringBuffer path, FlowElement node, String attr, String attrPath) {
        // The root adds no item of its own, so a direct child of the root produces the first item
        // in the path.
        if (node instanceof FlowRoot)
          return;
        
        // Recursing before appending puts ancestors first. Example: root, then a sequence at child
        // index 2, then an invoke at index 0 gives header + item(sequence type, 2) + item(invoke
        // type, 0).
        FlowElement parent = node.getParent();
        // recursively call the parent-node-processing for all parents until the root is found
        createPath(path, parent, null, null);
        ServicePathItem pathItem;
        // determine the path-item that represents this node
        if ((parent instanceof FlowInvoke) && (node instanceof FlowMap)) {
            if (parent.getInputMap() == node)
                attr = "input_map";
            else
                attr = "output_map";
            // Index -2 marks an attribute item. get treats every negative index except -1 as an
            // attribute name held in the type.
            pathItem = new ServicePathItem(attr, -2, null);
            path.append(pathItem.toString());
        }
        else {
            // If the node is not in its parent's nodes list, indexOf gives -1, and get later
            // resolves that item to null.
            pathItem = new ServicePathItem(node.getFlowType(), indexOf(parent, node), null);
            path.append(pathItem.toString());
            // Only the target node can carry an attribute item, because the recursive calls pass
            // null for attr.
            if (attr != null) {
              pathItem = new ServicePathItem(attr, -2, attrPath);
              path.append(pathItem.toString());
            }
        }
    }
    
    private int indexOf(FlowElement parent, FlowElement node) {
        int size = parent.nodes.size();
        for (int i=0; i<size; i++) {
            // Compares by identity, not equals, and returns the first position holding this exact
            // object.
            if (node == parent.nodes.get(i))
                return i;
        }
        return -1;
    }

    /** 
     * Given a path find the Object the path references.
     * @param root the root node of the service to look at
     * @param path the path identifying a given node within the service 
     */
    public Object get(FlowRoot root, String path) {
        if (root == null || path == null)
          return null;

        ServicePathItem[] items = null;
        // Parse errors are swallowed, so a malformed path returns null, just as a null argument
        // does.
        try {
        	items = parsePath(path);
        } catch (Exception e) {
        	// don't display or throw anything - items is still null below
        }
        if (items == null)
          return null;
        FlowElement parent = root;  
        // Each FlowElement result becomes the parent for the next item. The first non-element
        // result, an attribute value or null, is returned at once even if items remain.
        for (int i=0; i<items.length; i++) {
            Object o = get(parent, items[i]);
            if (o instanceof FlowElement)
                parent = (FlowElement)o;
            else
                return o;
        }
        // Reached only when every item resolved to an element; the deepest one is the result.
        return parent;
    }
    
    /**
     * Walks the path like get(FlowRoot, String) but keeps every step. The array has one slot per
     * item, and slots after an early stop stay null.
     */
    public Object[] getPathNodes(FlowRoot root, String path) {
        if (root == null || path == null)
          return null;

        ServicePathItem[] items = null;
        try {
        	items = parsePath(path);
        } catch (Exception e) {
        	// don't display or throw anything - items is still null below
        }
        if (items == null)
          return null;
        Object[] ret = new Object[items.length];
        FlowElement parent = root;  
        for (int i=0; i<items.length; i++) {
            Object o = get(parent, items[i]);
            ret[i] = o;
            if (o instanceof FlowElement)
                parent = (FlowElement)o;
            else
                return ret;
        }
        return ret;
    }

    /** 
     * Obtain the data object that is referenced by the specific pathItem
     * within the specified parent node.
     */
    public Object get(FlowElement parent, ServicePathItem item) {
      // Dispatch is by index first: children by position, -1 as unresolvable, and any other
      // negative value as an attribute named by getType().
      if (item.getIndex() >= 0)
          return parent.getNodeAt(item.getIndex());
      else if (item.getIndex() == -1)
          return null;
          

      /* get a FlowElement attribute value */
      String attr = item.getType();
      // These three names are checked before any type-specific name, so they apply to every
      // element type.
      if ("label".equals(attr))
          return parent.getName();
      else if ("scope".equals(attr))
          return parent.getScope();
      else if ("timeout".equals(attr))
          return parent.getTimeoutString();


      /* get a FlowInvoke attribute value */
      if (parent instanceof FlowInvoke) {
        // For an invoke only the two map names are recognised. Any other name returns null here
        // and does not fall through to the later checks.
        if ("input_map".equals(attr))
            return parent.getInputMap();
        else if ("output_map".equals(attr))
            return parent.getOutputMap();
        else
            return null;
      }
      
      /* get a FlowMap...attribute value */
      if (parent.getParent() instanceof FlowMap) {
          // A parent whose own parent is a FlowMap is a map step. Its field names depend on
          // whether it is a copy, set or delete.
          String field = null;
          if ((parent instanceof FlowMapCopy) && ("to_field".equals(attr)))
            field = ((FlowMapCopy)parent).getMapTo();
          else if ((parent instanceof FlowMapCopy) && ("from_field".equals(attr)))
              field = ((FlowMapCopy)parent).getMapFrom();
          else if ((parent instanceof FlowMapCopy) && ("condition".equals(attr)))
              field = ((FlowMapCopy)parent).getCondition();
          else if ((parent instanceof FlowMapCopy) && ("from".equals(attr)))
              field = ((FlowMapCopy)parent).getParsedFrom().getDataPathItem().getVarArrayIndex();
          else if ((parent instanceof FlowMapCopy) && ("to".equals(attr))) 
              field = ((FlowMapCopy)parent).getParsedTo().getDataPathItem().getVarArrayIndex();
          else if ((parent instanceof FlowMapSet) && ("field".equals(attr)))
              field = ((FlowMapSet)parent).getField();
          else if ((parent instanceof FlowMapSet) && ("field_value".equals(attr)))
              return parent;
          else if ((parent instanceof FlowMapDelete) && ("field".equals(attr)))
              field = ((FlowMapDelete)parent).getField();
          // Any name the map step does not match yields null here.
          return field;
      }

      /* get the FlowX node attribute */
      if (parent instanceof FlowLoop) {
        // Only one class branch of this else-if chain is examined. A name it does not match ends
        // at the final null.
        if ("in-array".equals(attr))
          return ((FlowLoop)parent).getInArray();
        else if ("out-array".equals(attr))
          return ((FlowLoop)parent).getOutArray();
      }
      else if (parent instanceof FlowBranch) {
        if ("switch".equals(attr))
          return ((FlowBranch)parent).getBranchSwitch();
      }
      else if (parent instanceof FlowRetry) {
        if ("$retries".equals(attr))
          return ((FlowRetry)parent).getCountString();
        else if ("backoff".equals(attr))
          return ((FlowRetry)parent).getBackoffString();
      }
      else if (parent instanceof FlowExit) {
        if ("failure-message".equals(attr))
          return ((FlowExit)parent).getFailureMessage();
        else if ("failure-name".equals(attr))
          return ((FlowExit)parent).getFailureName();
        else if ("failure-instance".equals(attr))  
          return ((FlowExit)parent).getFailureInstance();
      }
      else if (parent instanceof FlowWhile) {
        if ("condition".equals(attr))  
          return ((FlowWhile)parent).getCondition();
      }
      else if (parent instanceof FlowUntil) {
        if ("condition".equals(attr))  
          return ((FlowUntil)parent).getCondition();
      }
      else if (parent instanceof FlowSwitch) {
        if ("switchkey".equals(attr))  
          return ((FlowSwitch)parent).getSwitchKey();
      }
      else if (parent instanceof FlowSequence) {
        // A sequence exposes a condition only when it is in if/elseif/else form.
        if ("condition".equals(attr) && ((FlowSequence)parent).isSequenceIfElseifElse())
          return ((FlowSequence)parent).getCondition();
      }      
      return null;
    }
    
    
    /* ###############################################################
     * Path-based value setting 
     * ###############################################################
     */

    public Object set(FlowRoot root, Object node, String path, 
                              Collection<Item> searchItems) {
        // Writes the value or node through the path and usually returns the value it replaced.
        // searchItems must be non-null, since one Item describing this path is always added before
        // parsing.
        if (root == null || path == null)
            return null;

        Item item = new Item(new FlowBody(), path);
        searchItems.add(item);
        
        ServicePathItem[] items = null;
        try {
        	items = parsePath(path);
        } catch (Exception e) {
        	// don't display or throw anything - items is still null below
        }
        if (items == null) {
        	// An unparseable path is reported with message 160.5 and journalled, and nothing is
        	// changed.
        	item.addItemInfo(new Info(Info.InfoCode.NOT_REFACTORED, bundle.getString("160.5")));
          JournalLogger.logError(8, 160, root.getNSName(), path);
          return null;
        }
        FlowElement parent = root;  
        // Every item except the last must resolve to an element. Otherwise the walk stops with
        // message 160.4, because there is no parent to write into.
        for (int i=0; i<items.length-1; i++) {
            Object o = get(parent, items[i]);
            if (o instanceof FlowElement)
                parent = (FlowElement)o;
            else {
            	item.addItemInfo(new Info(Info.InfoCode.NOT_REFACTORED, bundle.getString("160.4")));
              JournalLogger.logError(8, 160, root.getNSName(), path);
              return null;
            }
        }
        int index = items[items.length-1].getIndex();
        // A positional last item with an element argument replaces that child and returns the old
        // one. A positional item with a non-element argument falls through to the attribute checks
        // below.
        if (index >= 0 && node instanceof FlowElement) {
            FlowElement ret = parent.getNodeAt(index);
            parent.setNodeAt((FlowElement)node, index);
            item.addItemInfo(new Info(Info.InfoCode.REFACTORED_OK));
            return ret;
        }
        else if (index == -1) {
        	item.addItemInfo(new Info(Info.InfoCode.NOT_REFACTORED));
          JournalLogger.logError(8, 160, root.getNSName(), path);
          return null;
        }
        // Generic attributes are matched first, then type-specific ones. Apart from the cases
        // above, a string value is required.
        String attr = items[items.length-1].getType();
        if ("scope".equals(attr) && node instanceof String) {
            String value = (String)node;
            String ret = parent.getScope();
            parent.setScope(value);
            item.addItemInfo(new Info(Info.InfoCode.REFACTORED_OK));
            return ret;
        }
        else if ("label".equals(attr) && node instanceof String) {
            String value = (String)node;
            String ret = parent.getName();
            parent.setName(value);
            item.addItemInfo(new Info(Info.InfoCode.REFACTORED_OK));
            return ret;
        }
        else if (!(parent instanceof FlowExit) && ("timeout".equals(attr)) && node instanceof String) {
            String value = (String)node;
            String ret = parent.getTimeoutString();
            parent.setTimeoutString(value);
            item.addItemInfo(new Info(Info.InfoCode.REFACTORED_OK));
            return ret;
        }
        else if ((parent instanceof FlowBranch) && ("switch".equals(attr)) && node instanceof String) {
            String value = (String)node;
            String ret = ((FlowBranch)parent).getBranchSwitch();
            ((FlowBranch)parent).setBranchSwitch(value);
            item.addItemInfo(new Info(Info.InfoCode.REFACTORED_OK));
            return ret;
        }
        else if ((parent instanceof FlowWhile) && ("condition".equals(attr)) && node instanceof String) {
            String value = (String)node;
            String ret = ((FlowWhile)parent).getCondition();
            ((FlowWhile)parent).setCondition(value);
            item.addItemInfo(new Info(Info.InfoCode.REFACTORED_OK));
            return ret;
        }
        else if ((parent instanceof FlowUntil) && ("condition".equals(attr)) && node instanceof String) {
            String value = (String)node;
            String ret = ((FlowUntil)parent).getCondition();
            ((FlowUntil)parent).setCondition(value);
            item.addItemInfo(new Info(Info.InfoCode.REFACTORED_OK));
            return ret;
        }
        else if ((parent instanceof FlowSwitch) && ("switchkey".equals(attr)) && node instanceof String) {
            String value = (String)node;
            String ret = ((FlowSwitch)parent).getSwitchKey();
            ((FlowSwitch)parent).setSwitchKey(value);
            item.addItemInfo(new Info(Info.InfoCode.REFACTORED_OK));
            return ret;
        }
        else if ((parent instanceof FlowSequence) && ("condition".equals(attr)) && node instanceof String && ((FlowSequence)parent).isSequenceIfElseifElse()) {
          String value = (String)node;
          String ret = ((FlowSequence)parent).getCondition();
          ((FlowSequence)parent).setCondition(value);
          item.addItemInfo(new Info(Info.InfoCode.REFACTORED_OK));
          return ret;
      }
        else if ((parent.getParent() instanceof FlowMap) && (node instanceof String)) {
            String value = (String)node;
            String ret = null;
            if (parent instanceof FlowMapCopy) {
              if ("to_field".equals(attr)) {
                ret = ((FlowMapCopy)parent).getMapTo();
                ((FlowMapCopy)parent).setMapTo(value);
                item.addItemInfo(new Info(Info.InfoCode.REFACTORED_OK));
              }
              else if ("from_field".equals(attr)) {
                ret = ((FlowMapCopy)parent).getMapFrom();
                ((FlowMapCopy)parent).setMapFrom(value);
                item.addItemInfo(new Info(Info.InfoCode.REFACTORED_OK));
              } else if ("condition".equals(attr)) {
                ret = ((FlowMapCopy)parent).getCondition();
                // If the expression is rejected, the old condition is still returned, but the Item
                // records message 160.1 and the error is journalled.
                try {
					((FlowMapCopy)parent).setCondition(value);
					item.addItemInfo(new Info(Info.InfoCode.REFACTORED_OK));
				} catch (MalformedExpressionException e) {
					e.printStackTrace();
					item.addItemInfo(new Info(Info.InfoCode.NOT_REFACTORED, bundle.getString("160.1")));
          			JournalLogger.logError(8, 160, root.getNSName(), path);
				}
              } else
                if ("from".equals(attr)) {
                  // The array index is changed on the parsed path first, and mapFrom is then
                  // rebuilt from that parsed path. Doing it in this order keeps the stored string
                  // and the parsed form in step.
                  ret = ((FlowMapCopy)parent).getParsedFrom().getDataPathItem().getVarArrayIndex();
                  ((FlowMapCopy)parent).getParsedFrom().getDataPathItem().setVarArrayIndex(value);
                  ((FlowMapCopy)parent).setMapFrom(((FlowMapCopy)parent).getParsedFrom().getPathString());
                  item.addItemInfo(new Info(Info.InfoCode.REFACTORED_OK));
                } else if ("to".equals(attr)) {
                  // This mirrors the "from" case for the target side: update the parsed index,
                  // then regenerate mapTo from it.
                  ret = ((FlowMapCopy)parent).getParsedTo().getDataPathItem().getVarArrayIndex();
                  ((FlowMapCopy)parent).getParsedTo().getDataPathItem().setVarArrayIndex(value);
                  ((FlowMapCopy)parent).setMapTo(((FlowMapCopy)parent).getParsedTo().getPathString());
                  item.addItemInfo(new Info(Info.InfoCode.REFACTORED_OK));
                }
            }
            else if (parent instanceof FlowMapSet) {
              if ("field".equals(attr)) {
                      ret = ((FlowMapSet)parent).getField();
                      ((FlowMapSet)parent).setField(value);
                      // After a rename, the declared type, when there is one, takes the data name
                      // from the newly parsed path so the two names agree.
                      if (((FlowMapSet)parent).dtype != null) {
                          ((FlowMapSet)parent).dtype.setName(((FlowMapSet)parent).getParsedPath().getDataName());
                      }
                      item.addItemInfo(new Info(Info.InfoCode.REFACTORED_OK));
              }
              else if ("field_value".equals(attr)) {
                      // Returns the field name rather than the previous input, and stores the
                      // value as the step's input.
                      ret = ((FlowMapSet)parent).getField();
                      ((FlowMapSet)parent).setInput(value);
                      item.addItemInfo(new Info(Info.InfoCode.REFACTORED_OK));
              }
            }
            else if ((parent instanceof FlowMapDelete) && ("field".equals(attr))) {
                ret = ((FlowMapDelete)parent).getField();
                ((FlowMapDelete)parent).setField(value);
                item.addItemInfo(new Info(Info.InfoCode.REFACTORED_OK));
            }
            return ret;
        }
        else if ((parent instanceof FlowInvoke) && (node instanceof FlowMap)) {
            // An invoke's maps are replaced whole, so node must be a FlowMap. An unmatched name
            // returns null.
            FlowMap ret = null;
            if ("input_map".equals(attr)) {
                ret = parent.getInputMap();
                parent.setInputMap((FlowMap)node);
                item.addItemInfo(new Info(Info.InfoCode.REFACTORED_OK));
            }
            else if ("output_map".equals(attr)) {
                ret = parent.getOutputMap();
                parent.setOutputMap((FlowMap)node);
                item.addItemInfo(new Info(Info.InfoCode.REFACTORED_OK));
            }
            return ret;
        }
        else if (parent instanceof FlowLoop) {
            // node must be a String here, since it is cast without a check. Loop and exit writes
            // return the new value, unlike most other branches.
            String value = (String)node;
            if ("in-array".equals(attr)) {
              ((FlowLoop)parent).setInArray((String)node);
              item.addItemInfo(new Info(Info.InfoCode.REFACTORED_OK));
              return value;
            }
            else if ("out-array".equals(attr)) {
              ((FlowLoop)parent).setOutArray((String)node);
              item.addItemInfo(new Info(Info.InfoCode.REFACTORED_OK));
              return value;
            }
        }
        else if (parent instanceof FlowExit) {
            String value = (String)node;
            if ("failure-message".equals(attr)) {
              ((FlowExit)parent).setFailureMessage((String)node);
              item.addItemInfo(new Info(Info.InfoCode.REFACTORED_OK));
              return value;
            }
            else if ("failure-name".equals(attr)) {
              ((FlowExit)parent).setFailureName((String)node);
              item.addItemInfo(new Info(Info.InfoCode.REFACTORED_OK));
              return value;
            }
            else if ("failure-instance".equals(attr)) {  
              ((FlowExit)parent).setFailureInstance((String)node);
              item.addItemInfo(new Info(Info.InfoCode.REFACTORED_OK));
              return value;
            }
        }
        else if (parent instanceof FlowRetry) {
            // Retry count and backoff are stored as strings, and the previous string is returned.
            String value = (String)node;
            String ret = null;
            if ("$retries".equals(attr)) {
              ret = ((FlowRetry)parent).getCountString();
              ((FlowRetry)parent).setCountString(value);
              item.addItemInfo(new Info(Info.InfoCode.REFACTORED_OK));
              return ret;
            }
            else if ("backoff".equals(attr)) {
              ret = ((FlowRetry)parent).getBackoffString();
              ((FlowRetry)parent).setBackoffString(value);
              item.addItemInfo(new Info(Info.InfoCode.REFACTORED_OK));
              return ret;
            }
        }
        // Reached when no rule matched the last item's name, parent type and value type.
        item.addItemInfo(new Info(Info.InfoCode.NOT_REFACTORED));
        JournalLogger.logError(8, 160, root.getNSName(), path);
        return null;
    }
    
    
    /**
     * Checks a map path against a record used for refactoring.
     * 
     * @param src the root node of the service
     * @param path the path of the map field within the service
     * @param new_nsf the record the map path is checked against
     * @return path corresponding to the FSR/MAPK with invalid new field 
     *         null otherwise
     */
    public String validateMapPath (FlowRoot src, String path, NSRecord new_nsf) {
      // Returns null when any argument is null or the path does not lead to a map field string.
      if (src == null || path == null || new_nsf == null)
        return null;
    
      // Only a string result is checked, for example a copy step's from_field or to_field.
      Object nodeObj = get(src, path);
      if (!(nodeObj instanceof String))
        return null;
    
      // Parses the map field into WmPathItems; an unparseable field gives null.
      MapWmPathInfo wmpi = MapWmPathInfo.create((String) nodeObj);
      if (wmpi == null)
        return null;
      
      WmPathItem[] out_path = wmpi.getPathItems();
      String out_nsf_name = new_nsf.getNSName().toString();
    
      // Finds the first item, ignoring the last, whose namespace name equals the record's. The
      // items after it are then walked through nested records of new_nsf.
      for (int i = 0; i < out_path.length - 1; i++) {
        if (out_nsf_name.equals(out_path[i].getNSName())) {
          NSRecord base_record = new_nsf;
          for (int j = i + 1; j < out_path.length - 1; j++) {
            // Each middle item must resolve to a nested record. Example: items [a(record R), b, c]
            // with new_nsf R check b at j=1. If b is not a record, the result is the prefix a+b up
            // to the failing item.
            NSField curr_field = NSRecordWmPathProcessor.get(base_record, out_path[j]);
            if (curr_field instanceof NSRecord)
              base_record = (NSRecord) curr_field;
            else {
              StringBuffer sb = new StringBuffer();
              for (int k = 0; k <= j; k++)
                sb.append(out_path[k].toString());
              return sb.toString();
            }
          }
          // When the final item is missing from the innermost record, the whole map field string
          // is returned as the invalid path.
          if (NSRecordWmPathProcessor.get(base_record, out_path[out_path.length - 1]) == null)
            return (String) nodeObj;
          else
            return null;
        }
      }
      // No item refers to the record, so there is nothing to check against it.
      return null;
    }

}
