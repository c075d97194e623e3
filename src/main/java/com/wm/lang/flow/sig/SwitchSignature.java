/*
 * Builds the pipeline signature for a switch step. A selected node found among its children, or
 * one level into a nested switch child, is collected alone in a scope; otherwise the generic
 * Signature handling applies.
 */
package com.wm.lang.flow.sig;

import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowSwitch;
import com.wm.lang.flow.MapWmPathInfo;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;

public class SwitchSignature extends Signature {

	MapWmPathInfo		inPath;
	MapWmPathInfo	outPath;
	
	
	public SwitchSignature(FlowSwitch node, Namespace ns) {
		super(node, ns);
	}

	public void addSignature(NSSignature pipeline, FlowElement node) {
		addSignature(pipeline, node, false);
	}

	public void addSignature(NSSignature pipeline, FlowElement node, boolean all) {
		//check if this node is disabled
		if (!this.node.isEnabled()){
			return;
		}
		if (pipeline == null) {
			return;
		}

		// Selecting the switch itself ends the walk without adding any child output.
		if (this.node == node) {
			this.done = true;
			return;
		}
		
		FlowElement[] list = this.node.getNodes();
		if(list == null || list.length == 0) {
			return;
		}
			
		boolean find = false;
		// Nested switch children are searched only one level deep.
		for (int i=0;i<list.length;i++){
			if (list[i] == node){
				find=true;
				break;
			}
			if (list[i] instanceof com.wm.lang.flow.FlowSwitch){
				FlowElement[] nods = list[i].getNodes();
				for (int k=0;nods!=null && k<nods.length;k++){
					if (nods[k] == node){
						find=true;
						break;
					}
				}
			}
			if (find)
				break;
		}
		if (find){
			NSSignature scope = createScope(pipeline);  
			this.done = SignatureState.collectSignature(scope, node, node, this.namespace);
			// If the target did not finish the walk, the scope's input is recovered into the
			// pipeline; otherwise the scope replaces the pipeline's input and output.
			if (!this.done) {
				recoverScope(pipeline.getInput(), scope.getInput());
			} else {
				pipeline.setInput(scope.getInput());
				pipeline.setOutput(scope.getOutput());
			}
		} else {
			super.addSignature(pipeline, node, all);
		}
	}
}
