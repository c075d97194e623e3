/*
 * Repeats a block of child flow steps while a condition expression matches the pipeline,
 * optionally bounded by a maximum iteration count. The engine calls invoke repeatedly. At the
 * start of each pass it checks shouldContinueWhileLoop, rewinds to the first child, increments
 * iterationCount and writes it to the pipeline under $iterationCount; later calls push the
 * following children. The fields iterationStatus, iterationCount, save_pipeline and start carry
 * state between calls, and init must run before the first invoke to reset them. Configuration
 * round-trips through getValues/setValues and getAsData/setFromData, and cleanupWhileStep strips
 * the count key on the exit paths.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.search.FlowBody;
import com.wm.lang.ns.search.Item;
import com.wm.lang.ns.search.SearchData;
import com.wm.lang.ns.search.SearchUtil;
import com.wm.lang.schema.Validator;
import com.wm.lang.schema.ValidatorOptions;
import com.wm.util.Strings;
import com.wm.util.Values;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class FlowWhile extends FlowElement
{
   public enum IterationStatus {
       ITERATION_NOT_STARTED, ITERATION_IN_PROGRESS, ITERATION_COMPLETED
   }
   /**
    * Decides whether the next invoke begins a new pass (condition check and count increment) or
    * continues the current one.
    */
   IterationStatus iterationStatus = IterationStatus.ITERATION_NOT_STARTED;
   public static final String FAILURE_DELIM = " ";
   public static final String KEY_WHILE_ITERATION_COUNT = "$iterationCount";

	/**
	 * Space-delimited failure entries; initFailures derives failureList from it, with isPattern
	 * holding one flag per entry at the same index.
	 */
	String failures;
	String[] failureList;
	boolean[] isPattern;
	
	public final static String KEY_WHILE_FAILURES = "failures";
	public final static String KEY_WHILE_MAX_ITERATIONS = "maxiterations";
	public final static String KEY_WHILE_CONDITION = "condition";
	
	
	public String condition;
	IData save_pipeline;
    boolean start;
    boolean lastPushedIsMap;
    // 
    // Resolve if the exit we are handling is a success or fail
    //
    boolean exitedSuccess = false;

	final static String KEY_WHILE_STATE_SAVEPIPELINE = "savePipeline";
	final static String KEY_WHILE_STATE_START = "start";

    boolean poppedDisabled;
    /**
     * -1 (the default when the key is absent) disables the limit in shouldContinueWhileLoop.
     */
    int maxIterations;
    int iterationCount;
	
	public FlowWhile(Values val) {
		super(val);
		type = "WHILE";
		iterationCount = 0;

		setValues(val);
	}

	public void setIterationStatus(IterationStatus iterationStatus) {
		this.iterationStatus = iterationStatus;
	}

	public com.wm.lang.ns.NSRecord getProperties()
	{
		com.wm.lang.ns.NSRecord prop = super.getProperties();

		com.wm.lang.ns.NSField failures = new com.wm.lang.ns.NSField(null,FlowWhile.KEY_WHILE_FAILURES,1,0);
		prop.addField(failures);

		return prop;
	}

    public String getCondition()
    {
        return condition;
    }
    public void setCondition(String condition)
    {
        this.condition = condition;
    }
	
	void initFailures()
	{
		if (failures == null)
			return;
		// Splitting on a single space means "a  b" yields an empty middle entry as well as "a" and
		// "b".
		failureList = failures.split(FAILURE_DELIM);
		isPattern = new boolean[failureList.length];
		for (int i = 0; i < failureList.length; i++) {
			char[] test = failureList[i].toCharArray();
			for (char c : test) {
				// characters that mark an entry as a pattern
				if ("\\[{(*+?|^".indexOf(c) >= 0) {
					isPattern[i] = true; 
				}
			}
		}
	}
	
	public String getFailures()
	{
		return failures;
	}
	
	/**
	 * Mapping "" to null makes initFailures return early, so failureList and isPattern are left as
	 * they were rather than rebuilt.
	 */
	public void setFailures(String s)
	{
		// blank is treated as null
		if (s != null && s.isEmpty())
			s = null;
		failures = s;
		initFailures();
	}


	public com.wm.util.Values getValues()
	{
		com.wm.util.Values v = new com.wm.util.Values(new Object[][] {{}});
		v = super.getValues().copyFrom(v);

		// failures is written only when set, while maxiterations and condition are always written,
		// even when null or -1.
		if (failures != null)
			v.put(FlowWhile.KEY_WHILE_FAILURES,failures);
		v.put(KEY_WHILE_MAX_ITERATIONS,maxIterations);
		v.put(KEY_WHILE_CONDITION,condition);
		return v;
	}

	public void setValues(Values val)
	{
		if( val == null )
			return;
		super.setValues(val);
		failures = val.getString(FlowWhile.KEY_WHILE_FAILURES);
		if (failures != null && failures.isEmpty())
			failures = null;
		// A missing maxiterations value reads as -1, meaning no limit.
		maxIterations = val.getInt(KEY_WHILE_MAX_ITERATIONS,-1);
		condition = val.getString(KEY_WHILE_CONDITION);
		initFailures();
	}


	public IData getAsData()
	{
		IData val = super.getAsData();
		IDataCursor ic = val.getCursor();
			IDataUtil.put(ic, FlowWhile.KEY_WHILE_FAILURES,failures);
			IDataUtil.put(ic, KEY_WHILE_MAX_ITERATIONS,maxIterations);
			IDataUtil.put(ic, KEY_WHILE_CONDITION,condition);
		ic.destroy();
		return val;
	}

	public void setFromData(IData val)
	{
		if (val == null)
			return;

		super.setFromData(val);

		IDataCursor ic = val.getCursor();
		try {
	        // If any read throws, the stack trace is printed and fields read before the failure
	        // keep their new values; the cursor is still destroyed afterwards.
	        maxIterations = IDataUtil.getInt(ic, KEY_WHILE_MAX_ITERATIONS, -1);
	        condition = IDataUtil.getString(ic,KEY_WHILE_CONDITION);
			failures = IDataUtil.getString(ic,FlowWhile.KEY_WHILE_FAILURES);
		    if (failures != null && failures.isEmpty())
		    	failures = null;
			initFailures();
		} catch (Exception e){
            e.printStackTrace();
		}
		ic.destroy();
	}

	public Values getStateValues()
	{
		com.wm.util.Values v = new com.wm.util.Values(
			new Object[][] {
				{ KEY_WHILE_STATE_SAVEPIPELINE, save_pipeline },
				{ KEY_WHILE_STATE_START, String.valueOf(start) }
			});
		
		// Merges base state, this step's configuration, then the saved pipeline and the start flag
		// stored as a string; setStateValues reads the same keys back.
		return super.getStateValues().copyFrom(getValues()).copyFrom(v); 
	}

	/**
	 * Restores the step's state from the given values.
	 */
	public void setStateValues(Values val)
	{
		super.setStateValues(val);
		setValues(val);

		// Cloning keeps the restored snapshot from sharing its map with the caller's values.
		save_pipeline = IDataUtil.clone(val.getValues(KEY_WHILE_STATE_SAVEPIPELINE));
		start = val.getBoolean(KEY_WHILE_STATE_START);
	}

	/**
	 * Initialize the state
	 */
	public void init( FlowState state )
	{
		// The snapshot taken here is what the pipeline is rolled back to when a child step fails.
		save_pipeline = IDataUtil.clone(state.getPipeline());
		start = true;
		iterationCount = 0;
		iterationStatus = IterationStatus.ITERATION_NOT_STARTED;
	}

	/**
	 * A null exception is ignored; otherwise the error is recorded, the handler's last exception
	 * is copied, the count key is removed and the loop is marked done.
	 */
	protected void handleError(FlowState state, Exception ex) {
		if (ex == null) return;
		state.setError(ex);
		FlowExceptionHandler fex = state.getFlowExceptionHandler();
		if (fex != null) {
			state.setLastErrorInfo(fex.getException());
		}
		cleanupWhileStep(state);

		state.setDone(true);
	}

	private NSService getService(com.wm.lang.ns.Namespace ns, NSName name)
    {
        com.wm.lang.ns.NSNode svc = ns.getNode(name);
        if (svc  != null && svc.getNodeTypeObj().equals(NSService.TYPE))
            return (NSService) svc;
        return null;
    }

    protected boolean validateMessage(FlowState state, IData pipeline, boolean inOpt) {
        NSName name = NSName.create(getNSName());
        com.wm.lang.ns.Namespace ns = state.getNamespace();
        NSService svc = getService(ns, name);
        // Only an option value of 2 triggers validation below; any other value returns true
        // without checking.
        int vo = inOpt ? svc.getInputValidatorOptions() : svc.getOutputValidatorOptions();
        
        if (vo == 2) {
            IData val = null;
            NSRecord nsr = inOpt ? svc.getSignature().getInput() : svc.getSignature().getOutput();
            ValidatorOptions vtorOpts = Validator.getDefaultOptions();
            Validator vtor = Validator.create(pipeline, nsr, vtorOpts);
            boolean valid = false;
            Exception ex = null;
            try {
                val = vtor.validate();
                IDataCursor ic = val.getCursor();
                // A result lacking isValid leaves valid false, so it is treated as a failure.
                if (ic.first("isValid"))
                        valid = IDataUtil.getBoolean(ic);
                ic.destroy();
            } catch (Exception e) {
                ex = e;
            }
            // something went wrong
            if (valid == false || ex != null) {
                Object[] subs = { svc.getNSName().getFullName(), FlowInvoke.getValidationMsgs(val) };
                // With no thrown exception, a validation-failure exception is built for the input
                // or output direction, naming the service and the validator's messages.
                if (ex == null)
                    ex = new FlowException(FlowExceptionBundle.class,
                                           inOpt ? FlowExceptionBundle.FAILED_INPUT_VALIDATION 
                                                 : FlowExceptionBundle.FAILED_OUTPUT_VALIDATION,
                                          "",subs);
                handleError(state,ex);
            }
            return valid;
        }
        return true;
    }

	public void invoke(FlowState state) {
		// Reset the following conditions if entering the while loop again
		if(iterationStatus == IterationStatus.ITERATION_NOT_STARTED
				|| iterationStatus == IterationStatus.ITERATION_COMPLETED) {
			// Reset the status before proceeding
			if(iterationStatus == IterationStatus.ITERATION_COMPLETED) {
				iterationStatus = IterationStatus.ITERATION_NOT_STARTED;
			}
			// The condition is checked before the count is incremented, so with maxIterations 3
			// the check after the third pass sees 3 >= 3 and stops, running the body at most three
			// times.
			boolean continueWhileStep = shouldContinueWhileLoop(state);
			if(!continueWhileStep) {
				cleanupWhileStep(state);
				state.setDone(true);
				return;
			}
			// Each new pass restarts at the first child.
			state.setNextNode(0);
		}
		// When the try/catch handling consumes this call, nothing else is done now.
		boolean tryCatchHandled = handleTryCatch(state);
		if(tryCatchHandled) {
			return;
		}

		if(state.getError() != null) {
			cleanupWhileStep(state);
			state.setDone(true);
			state.willHandleExit();
			return;
		}

		// IterationCount related work begins
		if(iterationStatus == IterationStatus.ITERATION_NOT_STARTED) {
            iterationStatus = IterationStatus.ITERATION_IN_PROGRESS;
            iterationCount++;
			// put the iteration count on the pipeline
			IData pipeline = state.getPipeline();
			IDataCursor cursor = pipeline.getCursor();
			if(cursor.first(KEY_WHILE_ITERATION_COUNT)) {
				cursor.setValue(String.valueOf(iterationCount));
			} else {
				cursor.insertAfter(KEY_WHILE_ITERATION_COUNT, String.valueOf(iterationCount));
			}
			cursor.destroy();
		}
		// IterationCount related work ends

		if (staticTrace)
		{
			System.out.println("  -- " + (FlowState.isRoot(this)?"Root":"While") + " -- <" + getDebugLabel() + "> -- nodeIndex: " + nodeIndex);
		}
		else if (start && state.isIncremental())
		{
		    validateMessage(state, state.getPipeline(), true);
		}

		if( state.shouldExitImmediately(this) )
		{
			cleanupWhileStep(state);
			state.setDone(true);
			state.willHandleExit();
			return;
		}
		else if( state.shouldExit() )
		{
			state.willHandleExit();
			cleanupWhileStep(state);
			state.setDone(true);
		}
		else
		{
			// An iterate request moves the node index past the last child so the remaining
			// children of this pass are skipped, then marks the pending exit handled and clears
			// it.
			boolean shouldMoveToNextIteration = state.shouldIterate();
			if(shouldMoveToNextIteration) {
				int limit = getNodeCount(); // exit
				setNodeIndex(limit);
				state.exit.exitDone = true;
				state.exit = null;
			}
		}

		if( isDone() )
		{
			cleanupWhileStep(state);
			state.setDone(true);
			return;
		}

		poppedDisabled = false;

		// poppedDisabled records whether the child that just finished was disabled.
		FlowElement last = state.last();

		if( last != null && !last.isEnabled() )
		{
			poppedDisabled = true;
		}

		// On an error, the handler's exception and the error are cleared, the pipeline is emptied
		// and the saved snapshot is appended, rolling back what the failed child changed;
		// otherwise the snapshot is refreshed from the current pipeline.
		if( state.getError() != null )
		{
	        if( FlowElement.staticTrace )
	            System.out.println("====> executing error check =====");

	        FlowExceptionHandler fex = state.getFlowExceptionHandler();

	        if( fex != null )
	            fex.resetException();

	        state.clearError();

	        IData pipe = state.getPipeline();
	        IDataCursor cursor = pipe.getCursor();
	        // delete removes the entry at the cursor, and the loop runs until it reports nothing
	        // left.
	        if( cursor.first() )
	            while( cursor.delete() );
	        cursor.destroy();

	        IDataUtil.append(save_pipeline,pipe);
		}
		else
		{
			save_pipeline = IDataUtil.clone(state.getPipeline());
		}
	    
	    ProcessingIfGroupOption ifGroupOption = findAndProcessIfGroup(state);
	    // In this IF-group outcome, no child is pushed on this call, but start is still cleared.
	    if (ifGroupOption == ProcessingIfGroupOption.IF_GROUP_SELECTION_DID_NOT_OCCUR_FOLLOWED_BY_IF) {
			if( start )
				start = false;
			return;
		}
	    
	    // With at most one child left, resetting the status makes the next invoke start a new pass
	    // with a fresh condition check.
	    if(getRemainingChildNodesCount() <= 1) { // last element in a while
			iterationStatus = IterationStatus.ITERATION_NOT_STARTED;
		}

		FlowElement nextChild = state.pushNextNode();
		// No remaining child also ends the pass.
		if(nextChild == null) {
			iterationStatus = IterationStatus.ITERATION_NOT_STARTED;
		}
		lastPushedIsMap = ( state.current().type.equals("MAP") );
		if(ifGroupOption == ProcessingIfGroupOption.NO_IF_GROUP_FOUND) {
			// If there was no IF Group, and if the current element is ELSEIF or a Default case is present, we must mark it so it doesn't execute
		    if(nextChild != null && (nextChild.isSequenceElseIf() || nextChild.isSequenceElse())) {
		    	nextChild.setDone(true);
		    	nextChild.skipped = true;
		    }
		}

		// a CATCH or FINALLY without a preceding TRY is skipped
		  if(nextChild != null && nextChild.isCatch() && (previousChild == null || !(previousChild.isTry() || previousChild.isFinally() ))) {
		    nextChild.setDone(true);
		    nextChild.skipped = true;
		  }
		
		  // Likewise, a FINALLY that follows neither a TRY nor a CATCH is skipped.
		  if(nextChild != null && nextChild.isFinally() && (previousChild == null || !(previousChild.isTry() || previousChild.isCatch()   ))) {
		    nextChild.setDone(true);
		    nextChild.skipped = true;
		  }
	
		if( start )
			start = false;
	}

	boolean shouldContinueWhileLoop (FlowState state) {
		Object keyVal = state.getPipeline();
		// The condition is evaluated against the whole pipeline as a full expression.
		boolean conditionEvaluation = this.matches(keyVal, true /* treat as full expression */, this.condition);
		boolean maxIterationsReached = false;
		boolean ignoreMaxIterationsSetting = maxIterations == -1;

		if(!ignoreMaxIterationsSetting) {
			// Negative values other than -1 also never hit the limit; maxIterations 0 with
			// iterationCount 0 gives 0 >= 0, so the body never runs.
			maxIterationsReached = (maxIterations >= 0) && (iterationCount >= maxIterations);
		}

		return conditionEvaluation && !maxIterationsReached;
	}

	/**
	 * Reports the condition and the iteration limit but not the failures.
	 */
	public com.wm.util.Values getReportable()
	{
		com.wm.util.Values v = new com.wm.util.Values
		(
		new Object[][]
			{
				{ FlowWhile.KEY_WHILE_CONDITION, condition },
				{ FlowWhile.KEY_WHILE_MAX_ITERATIONS, maxIterations },
			}
		);
		return super.getReportable().copyFrom(v);
	}

	public void cleanupWhileStep(FlowState state) {
		// cleanup available, remove iteration count pipeline key
        IData pipeline = state.getPipeline();
        IDataCursor cursor = pipeline.getCursor();
        // Only the first $iterationCount entry is removed.
        if(cursor.first(KEY_WHILE_ITERATION_COUNT)) {
            cursor.delete(); // remove key
        }
        cursor.destroy();
    }
	
	@Override
    public void regexSearchCurrent(String searchString, Collection<Item> list, boolean substitutionEnabled) {
	    // Paths referenced by the condition that match the search string each become an Item
	    // addressed under the condition key.
	    List<String> conditionPaths = SearchUtil.getPathFromExpression(getCondition(), false);
	    list.addAll(conditionPaths.stream().filter(conditionPath -> SearchUtil.matches(searchString,
	        conditionPath)).map(conditionPath -> new Item(new FlowBody(),
	            ((FlowPathInfo) FlowPathInfo.current()).createPath(this, KEY_WHILE_CONDITION, conditionPath)))
	        .collect(Collectors.toList()));
	}

	@Override
    public void exactSearchCurrent(SearchData searchData) {
	    // The pipeline signature at this step is resolved so that condition paths can be matched
	    // exactly; a path is kept only when matchExpressions returns a non-empty result.
	    NSSignature pipelineSignature = ((FlowRoot) getFlowRoot())
	        .getSignatureState(searchData.getNamespace(), searchData.getSvcSignature())
	        .getPipelineSignature(this);
	    List<String> conditionPaths = SearchUtil.getPathFromExpression(getCondition(), true);
	    searchData.getList().addAll(conditionPaths.stream()
	        .filter(conditionPath -> !Strings.isEmpty(SearchUtil.matchExpressions(conditionPath, searchData.getSearchPath(), pipelineSignature, searchData.getLoopArrays())))
	        .map(conditionPath -> new Item(new FlowBody(), ((FlowPathInfo) FlowPathInfo.current()).createPath(this, KEY_WHILE_CONDITION, conditionPath)))
	        .collect(Collectors.toList()));
    }
}
