package com.wm.lang.flow.sig;

import com.wm.lang.flow.FlowBranch;
import com.wm.lang.flow.FlowDo;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowExit;
import com.wm.lang.flow.FlowInvoke;
import com.wm.lang.flow.FlowLoop;
import com.wm.lang.flow.FlowMap;
import com.wm.lang.flow.FlowRetry;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.FlowSequence;
import com.wm.lang.flow.FlowSwitch;
import com.wm.lang.flow.FlowWhile;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.NSRecordUtil;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;
import com.wm.lang.ns.WmPathInfo;
import com.wm.lang.ns.WmPathItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * State object used to keep track of our most recently computed signature.
 * <p>
 * The signature is a full descriptor of what is <b>currently</b> available in the 
 * pipeline. More specifically this descriptor is what you get <b>after</b> the node specified is executed. 
 */
public class SignatureState {

	FlowRoot		root;
	Namespace		namespace;
	NSSignature serviceSig;
	
	FlowElement lastNode;
	
	/** Create a new signature state for the given node, in the given namespace */
	public SignatureState(FlowRoot root, Namespace ns, NSSignature serviceSig) {
		this.root = root;
		this.namespace = ns;
		this.serviceSig = serviceSig;
	}
	
	/** get The pipeline signature after the node executed */
	public NSSignature getPipelineSignature(FlowElement node) {
		return getPipelineSignature(node, false);
	}
	
	/** get The pipeline signature after the node executed */
	public NSSignature getPipelineSignature(FlowElement node, boolean allVars) {
		// The input side starts as a deep clone of the service input, so the marking and merging
		// below never alter the service signature itself.
		NSRecord in = null, out = null;
		in =  new NSRecord(this.namespace);
		out = new NSRecord(this.namespace);
		
		if (this.serviceSig != null && this.serviceSig.getInput() != null) {			
			NSRecord input = (NSRecord) this.serviceSig.getInput().deepClone();		
			Signature.markNode(input, false);
			NSRecordUtil.merge(input, in);
		}
		
		NSSignature sig = new NSSignature(in, out);
		
		FlowElement[] list = this.root.getNodes();
		if(list == null || list.length == 0) {
			return sig;
		}
		
		// Top-level steps are walked in order; the walk stops at the first step whose collector
		// reports done, meaning the selected node was reached.
		for (int i=0;i<list.length;i++){

      //For a loop we need to merge the input and ouput of the service to 
			//simulate the pipeline 
			if (list[i] instanceof com.wm.lang.flow.FlowLoop){
				if (null != this.serviceSig && this.serviceSig.getOutput() != null){
					NSRecord output = (NSRecord) this.serviceSig.getOutput().deepClone();
					Signature.markNode(output, false);
					NSRecordUtil.merge(output, sig.getOutput(), false);
				}
			}
			
			if (collectSignature(sig, list[i], node, this.namespace, allVars)) {
				break;
			}
			
		}

    //Add the serviceSignature to the generated signature in a custom way.
		if (null != this.serviceSig && this.serviceSig.getOutput() != null && isLastNode(node)) {
		  NSRecord serviceOutput = (NSRecord) this.serviceSig.getOutput().deepClone();
		  Signature.markNode(serviceOutput, false);		
			customMerge(serviceOutput, sig.getOutput(), node);
			
			//If the selected node is a map or an invoke inside a loop,
			//reduce the dimensions of the loop's array paths in the
			//generated output signature.
			adjustLastMapOrInvokeInALoop(node, sig.getOutput());
		}
				
		return sig;
	}

  /**
   * The effect of this method is to merge source and destination pipeline data in 
   * a manner that preserves the existing data in the destination pipeline, while adding
   * data from the source pipeline to the destination pipeline.
   */
	public static void customMerge(NSRecord source, NSRecord destination,
			FlowElement selected) {
		
		// A null record on either side, or an empty source, leaves the destination as it is.
		if(destination == null || source == null) {
			return;
		}
		
		if(source.getFieldCount() < 1) {
			return;
		}
		
	  // Matched source fields are removed from this clone as they are used. Whatever is left is
	  // appended at the end, and the caller's source is never changed.
	  NSRecord sourceClone = (NSRecord) source.deepClone();
		NSField[] destFields = destination.getFieldNodes();

		for(int i=0;i<destFields.length;i++) {
			
			// Look up the source field with the same name as the destination field.
			NSField sourceField = sourceClone.getFieldByName(destFields[i].getName());
			if(!sourceFieldExists(sourceField)) {
				continue;
			}

			// A source field of type 2 is not merged into a destination field of type 4.
			if(sourceField.getType() == 2
			  && destFields[i].getType() == 4) {
			  sourceClone.removeField(sourceField);
			  continue;
			}
			
			// On a mismatch the source field is added next to the destination field, not in its
			// place. With several destination fields of the same name, it is only added when none
			// of the later ones match it.
			if(eitherTypeOrDimensionDoNotMatch(sourceField, destFields[i], selected)) {
				NSField[] destFieldsAll = destination.getFieldsByName(destFields[i].getName());
				if (destFieldsAll.length == 1) {
					destination.addField(sourceField);
				} else {
					boolean isOneFieldEqual = false;
					// the fields of that name after this one, counted among those fields
					for (int j=java.util.Arrays.asList(destFieldsAll).indexOf(destFields[i])+1;j<destFieldsAll.length;j++){
						if (destFieldsAll[j].equals(destFields[i])) {
							isOneFieldEqual = true;
						} else {
							if (!eitherTypeOrDimensionDoNotMatch(destFieldsAll[j], sourceField, selected)) {
								isOneFieldEqual = true;
							}
						}
					}
					if (!isOneFieldEqual) {
						destination.addField(sourceField);
					}
				}
				sourceClone.removeField(sourceField);
				continue;
			}

			// A matching reference is left untouched, and a matching record is merged recursively.
			// Any other field is replaced at index i, so it keeps its position.
			if(destFields[i] instanceof NSRecordRef) {
				// do nothing -- as of today we have no way to verify
				// the contents of the destination reference at this time
				
			} else if(destFields[i] instanceof NSRecord) {
				customMerge( (NSRecord)sourceField, (NSRecord)destFields[i], selected );
				
			}	else {
			  destination.removeField(destFields[i]);
			  destination.insertFieldAt(sourceField, i);
			}
			
			sourceClone.removeField(sourceField);
		}
		
		
		if(sourceClone.getFieldCount() < 1) {
			return;
		}
		
		// destFields is reused here to hold the unmatched source fields.
		destFields = sourceClone.getFieldNodes();
		for(int i=0;i<destFields.length;i++) {
			destination.addField(destFields[i]);
		}
		
		return;
	}
	
	private static boolean sourceFieldExists(NSField sourceField) {
		if (sourceField == null) {
			return false;
		}
		return true;
	}

	private static boolean eitherTypeOrDimensionDoNotMatch(NSField sourceField, NSField destField, FlowElement selected) {
		// Both lists are empty unless the selected node is a map or an invoke.
		List inArrayPaths = getInArrayPathsOfLoopAncestors(selected);
		List outArrayPaths = getOutArrayPathsOfLoopAncestors(selected);

		String sourceVerbosePath = sourceField.getPath();
		WmPathItem[] wmPathItems = WmPathInfo.parsePath(sourceVerbosePath);
		// The path is rebuilt from item names only, e.g. "/root/list", so it can be compared with
		// a loop's array path.
		StringBuffer buffer = new StringBuffer();
		for (int j=0;j<wmPathItems.length;j++){
			WmPathItem wmPathItem = wmPathItems[j];
			buffer.append("/");
			buffer.append(wmPathItem.getName());
		}
		String sourcePath = buffer.toString();

		int sourceFieldDimensions = sourceField.getDimensions();
		// Inside a loop over this path, one dimension is dropped before comparing. For example, a
		// source of dimension 1 at a loop's in-array matches a destination of dimension 0. The
		// drop happens only once, even if several loops name the path.
		if (inArrayPaths.contains(sourcePath) || outArrayPaths.contains(sourcePath)) {
			sourceFieldDimensions--;
		}
		
		if(sourceField.getType() == 4
		    && destField.getType() == 4) {
			String sourceRecName = ((NSRecordRef)sourceField).getTargetName().toString();
			String destRecName = ((NSRecordRef)destField).getTargetName().toString();
			if(!sourceRecName.equals(destRecName)) {
				return true;
			}
		}
		
		if(sourceField.getType() != destField.getType()) {
			return true;
		}

		if(sourceFieldDimensions != destField.getDimensions()) {
			return true;
		}
		
		return false;
	}

  /** 
   * Get a list of all the paths (per the string representation of a wM path,
   * e.g. /root/subrec/myString) that are present as values of the 
   * com.wm.lang.flow.FlowLoop.getInArray() method for any loops that contain
   * the map or invoke selected by the user
   */
  private static List getInArrayPathsOfLoopAncestors(FlowElement selected) {
   
    if(notAMapOrAnInvoke(selected)) {
      return Collections.EMPTY_LIST;
    }
    
    List inArrayPaths = new ArrayList();
    FlowElement currentElement = selected;

    // The walk stops at the element without a parent, so that top element is never checked.
    while(currentElement.getParent() != null) {
      if(currentElement instanceof com.wm.lang.flow.FlowLoop) {
        String inArrayPath = ((FlowLoop) currentElement).getInArray();
        inArrayPaths.add(inArrayPath);
      }
      currentElement = currentElement.getParent();
    }

    return inArrayPaths;
  }
  
  /** 
   * Get a list of all the paths (per the string representation of a wM path,
   * e.g. /root/subrec/myString) that are present as values of the 
   * com.wm.lang.flow.FlowLoop.getOutArray() method for any loops that contain
   * the map or invoke selected by the user
   */
  private static List getOutArrayPathsOfLoopAncestors(FlowElement selected) {

    if(notAMapOrAnInvoke(selected)) {
      return Collections.EMPTY_LIST;
    }
    
    List outArrayPaths = new ArrayList();
    FlowElement currentElement = selected;

    while(currentElement.getParent() != null) {
      if(currentElement instanceof com.wm.lang.flow.FlowLoop) {
        String outArrayPath = ((FlowLoop) currentElement).getOutArray();
        outArrayPaths.add(outArrayPath);
      }
      currentElement = currentElement.getParent();
    }

    return outArrayPaths;
  }

  private void adjustLastMapOrInvokeInALoop(FlowElement selected, NSRecord outputPipeline) {
    if(notAMapOrAnInvoke(selected)) {
      return;
    }
    
    // Every enclosing loop is counted, but only the nearest loop's paths are reduced, once per
    // loop. With two nested loops, the nearest loop's in-array and out-array each lose two
    // dimensions.
    int loopAncestorCount = 0;
    FlowElement currentElement = selected;
    FlowLoop firstLoopAncestor = null;

    while(currentElement.getParent() != null) {
      if(currentElement instanceof com.wm.lang.flow.FlowLoop) {
        loopAncestorCount++;
        if(firstLoopAncestor == null) {
          firstLoopAncestor = (FlowLoop) currentElement;
        }
      }
      currentElement = currentElement.getParent();
    }
    
    if(loopAncestorCount == 0) {
      return;
    }
    
    String inArrayPath = firstLoopAncestor.getInArray();
    reduceArrayPath(outputPipeline, inArrayPath, loopAncestorCount);

    String outArrayPath = firstLoopAncestor.getOutArray();
    reduceArrayPath(outputPipeline, outArrayPath, loopAncestorCount);
  }

  private static boolean notAMapOrAnInvoke(FlowElement selected) {
    boolean isAMap = selected instanceof FlowMap;
    boolean isAnInvoke = selected instanceof FlowInvoke;
    return ! isAMap && ! isAnInvoke;
  }

  private void reduceArrayPath(NSRecord outputPipeline, String arrayPath, int loopAncestorCount) {
    NSField arrayField = 
      NSRecordWmPathProcessor.get(outputPipeline, arrayPath);
    
    // A path that is absent from the output pipeline is left alone.
    if(arrayField == null) {
      return;
    }
    
    for(int i = 0; i < loopAncestorCount; i++) {
      LoopSignature.dimReduction(outputPipeline, arrayPath);
    }

  }

  public static boolean collectSignature(NSSignature sig, FlowElement node, FlowElement map, Namespace ns) {
		return collectSignature(sig, node, map, ns, false);
	}
	
	/**
	 * Returns true when the caller should stop walking, either because the selected node was
	 * reached or because the node type is not handled. An exit never stops the walk, and a
	 * sequence uses the base Signature collector.
	 */
	public static boolean collectSignature(NSSignature sig, FlowElement node, FlowElement map, Namespace ns, boolean allVars) {
		if (node instanceof FlowInvoke) {
			InvokeSignature collector = new InvokeSignature((FlowInvoke) node, ns);
			collector.addSignature(sig, map, allVars);
			return collector.isDone();
		} else if (node instanceof FlowMap) {
			MapSignature collector = new MapSignature((FlowMap) node, ns);
			collector.addSignature(sig, map, allVars);		
			return collector.isDone();
		} else if (node instanceof FlowBranch) {
			BranchSignature collector = new BranchSignature((FlowBranch)node, ns);
			collector.addSignature(sig, map, allVars);
			return collector.isDone();
		} else if (node instanceof FlowLoop) {
			LoopSignature collector = new LoopSignature((FlowLoop) node, ns);
			collector.addSignature(sig, map, allVars);			
			return collector.isDone();
		} else if (node instanceof FlowRetry) {
			RetrySignature collector = new RetrySignature((FlowRetry) node, ns);
			collector.addSignature(sig, map, allVars);
			return collector.isDone();
		} else if (node instanceof FlowSequence) {
			Signature collector = new Signature((FlowSequence)node, ns);
			collector.addSignature(sig, map, allVars);
			return collector.isDone();
		} else if (node instanceof FlowExit) {
			// do nothing
			return false;
		} else if (node instanceof FlowWhile) {
			WhileSignature collector = new WhileSignature((FlowWhile) node, ns);
			collector.addSignature(sig, map, allVars);
			return collector.isDone();
		} else if (node instanceof FlowDo) {
			DoSignature collector = new DoSignature((FlowDo) node, ns);
			collector.addSignature(sig, map, allVars);
			return collector.isDone();
		} else if (node instanceof com.wm.lang.flow.FlowSwitch) {
			SwitchSignature collector = new SwitchSignature((com.wm.lang.flow.FlowSwitch) node, ns);
			collector.addSignature(sig, map, allVars);
			return collector.isDone();
		}
		return true;
	}
	

	/** Check if selected node is the last node overall */
	boolean isLastNode(FlowElement currNode) {
		lastNode = findLastNode(root);

		// The last node will be the FlowMap but, in the case where the
		// lastNode is a FlowBranch, the lastNode could be the last case and we may be 
		// selecting an invoke contained within that last case
		if (lastNode.getParent() instanceof FlowBranch) {
			lastNode = lastNode.getParent();
		}
	
		return (lastNode == null || lastNode == currNode || currNode.getParent() == lastNode);
	}

	FlowElement findLastNode(FlowElement node) {
		// Recursively keep picking the last enabled node; a map, an invoke
		// or a disabled node is returned as is
		if (node instanceof FlowMap || node instanceof FlowInvoke)
			return node;

		if (!node.isEnabled())
			return node;

		FlowElement[] list = node.getNodes();
		if(list == null || list.length == 0 ) {
			return node;
		}
	
		// descend into the last enabled child
		for (int i=list.length-1;i>=0;i--){
			if (list[i].isEnabled()){
				return findLastNode(list[i]);
			}
		}
			
		return node;
	}
}
