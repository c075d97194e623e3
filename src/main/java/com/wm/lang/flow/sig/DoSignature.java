/*
 * Builds the pipeline signature for a DO step and adds an $iterationCount field to the scope that
 * step creates. Both addSignature overloads end in the three-argument form. That form skips
 * disabled nodes, runs the base Signature logic, and adds the counter to the scope from
 * createScope only when the inherited done flag is true afterwards.
 */
package com.wm.lang.flow.sig;

import com.wm.lang.flow.FlowDo;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.MapWmPathInfo;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;
import com.wm.lang.ns.WmPathItem;

public class DoSignature extends Signature
{
	MapWmPathInfo inPath;
	MapWmPathInfo outPath;
	
	public DoSignature(FlowDo loop, Namespace theNS)
	{
		super(loop, theNS);
	}

	@Override
    public void addSignature(NSSignature pipeline, FlowElement selected) 
    {
        // The two-argument form passes isDeep as false.
        addSignature(pipeline, selected, false);
    }
    
    @Override
	public void addSignature(NSSignature pipeline, FlowElement selected, boolean isDeep)
    { 
        if (!(node.isEnabled()))
            return; // skip disabled nodes
        super.addSignature(pipeline, selected, isDeep);
		if(done)
			addDoParameters(createScope(pipeline));
    }
    
    // adds the $iterationCount variable to the DO scope
    void addDoParameters(NSSignature pipeline)
    {
    	// A null scope, or one without an input record, is left unchanged.
    	if (pipeline == null || (pipeline.getInput() == null))
    		return;
    	NSRecord input = pipeline.getInput();
    	WmPathItem iteratorCount = new WmPathItem("$iterationCount", null, -1, -1, -1, 1, 0);
    	NSRecordWmPathProcessor.create(input, iteratorCount);
    	
    }
    
}
