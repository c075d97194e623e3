package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.Validator;
import com.wm.lang.schema.ValidatorOptions;
import com.wm.util.Values;

/**
 * Runs its children as a DO...UNTIL loop. The body always runs once before the UNTIL condition is
 * checked, unless maxiterations is 0. The loop stops when the condition matches or the iteration
 * limit is reached. The current pass number is kept in the pipeline under $iterationCount.
 */
public class FlowDo extends FlowElement {

    /**
     * Pipeline key holding the number of the current DO iteration.
     * It is removed from the pipeline again in cleanupDoStep().
     */
    public static final String KEY_DO_ITERATION_COUNT = "$iterationCount";


    /**
     * Attribute key for the iteration limit. -1 means no limit and 0 means the body never runs.
     */
    public static final String KEY_DO_MAX_ITERATIONS = "maxiterations";

    /**
     * Condition text taken from the UNTIL element that is the last child of this DO.
     */
    public String condition;

    IData save_pipeline;
    boolean start;
    boolean lastPushedIsMap;
    String [] failureList;
    boolean [] isPattern;

    boolean poppedDisabled;

    int maxIterations;
    int iterationCount;
    public enum IterationStatus {
        ITERATION_NOT_STARTED, ITERATION_IN_PROGRESS, ITERATION_COMPLETED
    }
    /**
     * Moves from NOT_STARTED to IN_PROGRESS at the start of a pass and back to NOT_STARTED before
     * the next pass.
     */
    IterationStatus iterationStatus = IterationStatus.ITERATION_NOT_STARTED;

    public void setIterationStatus(IterationStatus iterationStatus) {
        this.iterationStatus = iterationStatus;
    }

    public FlowDo(Values val) {
        super(val);
        type = "DO";
        iterationCount = 0;
        setValues(val);
    }

    @Override
    public NSRecord getProperties() {
        NSRecord prop = super.getProperties();
        return prop;
    }

    @Override
    public Values getValues() {
        Object[][] rows = {new Object[0]};
        Values v = super.getValues().copyFrom(new Values(rows));
        v.put(KEY_DO_MAX_ITERATIONS, maxIterations);
        return v;
    }

    @Override
    public void setValues(Values val) {
        if(val == null)  {
            return;
        }
        super.setValues(val);
        maxIterations = val.getInt(KEY_DO_MAX_ITERATIONS, -1); // default value -1 represents no max set on do.until loop
    }

    @Override
    public IData getAsData() {
        // The do element as data should show the maxIterations attribute
        IData val = super.getAsData();
        IDataCursor ic = val.getCursor();
         IDataUtil.put(ic,KEY_DO_MAX_ITERATIONS,maxIterations);
        ic.destroy();
        return val;
    }

    @Override
    public void setFromData(IData val) {
        if(val == null)  {
            return;
        }
        super.setFromData(val);

        IDataCursor ic = val.getCursor();
        try {
            // If parsing fails, the exception is printed and maxIterations keeps its previous
            // value.
            maxIterations = IDataUtil.getInt(ic,KEY_DO_MAX_ITERATIONS, -1); // default value -1 represents no max set on do.until loop
        } catch (Exception e) {
            e.printStackTrace();
        }
        ic.destroy();
    }

    public Values getStateValues() {
        // start is stored as a String and read back with getBoolean in setStateValues.
        Object[][] rows = {{KEY_DO_STATE_SAVEPIPELINE,save_pipeline},{KEY_DO_STATE_START,String.valueOf(start)}};
        return super.getStateValues().copyFrom(getValues()).copyFrom(new Values(rows));
    }

    static final String KEY_DO_STATE_SAVEPIPELINE = "savePipeline";
    static final String KEY_DO_STATE_START = "start";

    public void setStateValues(Values val) {
        super.setStateValues(val);
        setValues(val);
        // A copy is kept so that later changes to val do not alter the saved pipeline.
        save_pipeline = IDataUtil.clone(val.getValues(KEY_DO_STATE_SAVEPIPELINE));
        start = val.getBoolean(KEY_DO_STATE_START);
    }

    public void init(FlowState state) {
        save_pipeline = IDataUtil.clone(state.getPipeline());
        start = true;
        iterationCount = 0;
        iterationStatus = IterationStatus.ITERATION_NOT_STARTED;
    }

    boolean exitedSuccess = false;

    /**
     * A null exception is ignored. Otherwise the error is recorded, the iteration count is removed
     * and the DO is marked done.
     */
    protected void handleError(FlowState state, Exception ex) {
    	if (ex != null) {
    		state.setError(ex);
    		FlowExceptionHandler fex = state.getFlowExceptionHandler();
            if (fex != null) {
    	        state.setLastErrorInfo(fex.getException());
    	    }
            cleanupDoStep( state );
    		state.setDone(true);
    	}
    }

	private NSService getService(Namespace ns, NSName name) {
	    NSNode svc = ns.getNode(name);
	    if (svc != null && svc.getNodeTypeObj().equals(NSService.TYPE)) {
	        return ( NSService )svc;
	    }
	    return null;
	}
	
    protected boolean validateMessage( FlowState state, IData pipeline, boolean inOpt ) {
		NSService svc = getService( state.getNamespace(), NSName.create(getNSName()) );
		int vo = inOpt ? svc.getInputValidatorOptions() : svc.getOutputValidatorOptions();
		// Only option value 2 triggers validation. Any other value passes without checking.
		if ( vo != 2 ) {
			return true;
		} else {
			IData val = null;
			NSRecord nsr = inOpt ? svc.getSignature().getInput() : svc.getSignature().getOutput();
			ValidatorOptions vtorOpts = Validator.getDefaultOptions();
			Validator vtor = Validator.create( pipeline, nsr, vtorOpts );
			Exception ex = null;
			boolean valid = false;
			try {
				val =  vtor.validate();
		        IDataCursor ic = val.getCursor();
		        if (ic.first("isValid")) {
		            valid = IDataUtil.getBoolean(ic);
		        }
		        ic.destroy();
			} catch ( Exception e ) {
				ex = e;
			}
			// A validator exception counts as invalid and is reported as is. A plain failed result
			// gets a FlowException instead. Both paths end the DO through handleError.
			if ( !valid || ex != null ) {
		    	Object[] subs = new Object[] {svc.getNSName().getFullName(), FlowInvoke.getValidationMsgs(val)};
				if ( ex == null ) {
					ex = new FlowException(FlowExceptionBundle.class, inOpt ? FlowExceptionBundle.FAILED_INPUT_VALIDATION : FlowExceptionBundle.FAILED_OUTPUT_VALIDATION, "", subs);
				}
				handleError(state, ex);
			}
			return valid;
		}
    }

    /**
     * Processing incremental DO_UNTIL element.
     * shouldContinueDoUntilLoop returns boolean value and based on this boolean is value state is updated.
     * @param state
     */
    public void invoke(FlowState state) {

        // Initialize the condition from the UNTIL element, which must be the last child of this DO
        if(condition==null) {
            FlowElement[] remainingChildNodes = getRemainingChildNodes();
            // The UNTIL element is read from the last slot. An empty child list is reported
            // the same way as a missing UNTIL element.
            FlowElement lastNode = remainingChildNodes.length > 0 ? remainingChildNodes[remainingChildNodes.length - 1] : null;
            if (lastNode instanceof FlowUntil) {
                condition = ((FlowUntil) lastNode).getCondition();
            } else    {
                handleError(state, new FlowException(FlowExceptionBundle.class, FlowExceptionBundle.DO_WITHOUT_UNTIL, ""));
                cleanupDoStep( state );
                state.setDone(true);
                return;
            }
        }

        if (handleTryCatch(state)) return;

        if (state.getError() != null) {
            cleanupDoStep( state );
            state.setDone(true);
            state.willHandleExit();
            return;
        }

        if (maxIterations == 0) {
            // if the user had set 0 in maxiterations then do not execute even once.
            cleanupDoStep( state );
            state.setDone(true);
            return;
        }

        if ((getRemainingChildNodesCount() < 1) || (iterationStatus == IterationStatus.ITERATION_COMPLETED)) {
            //We reach here at the very start when no child node has been added to state in last loop iteration (by subroutine)
            //and there is no more child node left to be processed in our current iteration.
            //Checking if loop should end or this loop needs to processed again
            boolean continueDoStep = shouldContinueDoUntilLoop(state);
            if (!continueDoStep) {
                cleanupDoStep( state );
                setDone(true);
                return;
            } else {
                //continuing again
                iterationStatus = IterationStatus.ITERATION_NOT_STARTED;
                state.setNextNode(0);
            }
        }

        if (iterationStatus == IterationStatus.ITERATION_NOT_STARTED) {
            iterationStatus = IterationStatus.ITERATION_IN_PROGRESS;

            //update iterationCount on pipleine, incrementing it
            iterationCount++ ;
            IData pipeline = state.getPipeline();
            IDataCursor cursor = pipeline.getCursor();
            // The existing key is updated in place, so the pipeline never holds two counts.
            if(cursor.first(KEY_DO_ITERATION_COUNT))
                cursor.setValue(String.valueOf(iterationCount));
            else
                cursor.insertAfter(KEY_DO_ITERATION_COUNT,String.valueOf(iterationCount));
            cursor.destroy();
        }

        if (staticTrace) {
            System.out.println("  -- "+((FlowState.isRoot(this))?"Root" : "Do")+" -- <"+getDebugLabel()+"> -- nodeIndex: "+nodeIndex);
        } else if (start && state.isIncremental()) {
           validateMessage(state, state.getPipeline(), true);
        }

        if (state.shouldExitImmediately(this)) {
            cleanupDoStep( state );
            state.setDone(true);    //if break appears in DO element then the DO is done.
            state.willHandleExit();
            return;
        }

        if (state.shouldExit()) {
            cleanupDoStep( state );
            state.willHandleExit();
            state.setDone(true);
        } else {
            boolean shouldMoveToNextIteration = state.shouldIterate();
            if (shouldMoveToNextIteration) {
                // On an iterate request, the node index jumps past the last child so the rest of
                // this pass is skipped. The next call then finds no remaining children and
                // re-evaluates the condition. The exit is marked done and cleared so it acts only
                // once.
                int limit = getNodeCount();
                this.setNodeIndex(limit);
                state.exit.exitDone = true;
                state.exit = null;
            }
        }

        if (isDone()) {
            cleanupDoStep( state );
            state.setDone(true);
            return;
        }

        poppedDisabled = false;
        FlowElement last = state.last();
        if (last != null && !last.isEnabled()) {
            poppedDisabled = true;
        }
        // On error, restore the pipeline saved before the failed step; otherwise save the current one
        if (state.getError() != null ) {
                if (FlowElement.staticTrace) {
                    System.out.println("====> executing error check =====");
                }
                FlowExceptionHandler fex = state.getFlowExceptionHandler();
                if (fex != null) {
                    fex.resetException();
                }
                state.clearError();
                IData pipeline = state.getPipeline();
                IDataCursor cursor = pipeline.getCursor();
                if (cursor.first()){
                    // delete() returns false once nothing is left, so this loop removes every
                    // entry.
                    while (cursor.delete() ) {
                    }
                }
                cursor.destroy();

            // The pipeline object is emptied and refilled in place rather than replaced, so every
            // holder of this instance sees the restored contents.
            IDataUtil.append(save_pipeline,pipeline);
        } else {
            // Snapshot taken before the next child runs, so a later failure can roll back to it.
            save_pipeline = IDataUtil.clone(state.getPipeline());
        }

        // If an If Group is pending because out invoke was called again after a selection did not occur
        // we need to make sure that we do not push any of the children of the If Group that are not in failed status
        // basically any eleements enclosed by If Group have to be marked as being done or not done based on the status
        ProcessingIfGroupOption ifGroupOption = findAndProcessIfGroup( state );

        // No child is pushed on this call. start is still cleared so input validation does not
        // repeat.
        if (ifGroupOption == ProcessingIfGroupOption.IF_GROUP_SELECTION_DID_NOT_OCCUR_FOLLOWED_BY_IF)  {
            if (start) {
                start = false;
            }
            return;
        }

        FlowElement nextChild = state.pushNextNode();

        // No child was left to push, so the next pass will start fresh and increment the count.
        if (nextChild == null) {
        	iterationStatus = IterationStatus.ITERATION_NOT_STARTED;
        }

        lastPushedIsMap = state.current().type.equals("MAP");
        // ELSE-IF and ELSE children outside an If Group are skipped rather than run.
        if ( ifGroupOption == ProcessingIfGroupOption.NO_IF_GROUP_FOUND && nextChild != null && (nextChild.isSequenceElseIf() || nextChild.isSequenceElse()) ) {
            nextChild.setDone(true);
            nextChild.skipped = true;
        }
        // CATCH runs only directly after TRY or FINALLY. Otherwise it is marked done and skipped.
        if (nextChild != null && nextChild.isCatch() && (previousChild == null || (!previousChild.isTry() && !previousChild.isFinally()))) {
            nextChild.setDone(true);
            nextChild.skipped = true;
        }
        // FINALLY runs only directly after TRY or CATCH. Otherwise it is marked done and skipped.
        if (nextChild != null && nextChild.isFinally() && (previousChild == null || (!previousChild.isTry() && !previousChild.isCatch()))) {
            nextChild.setDone(true);
            nextChild.skipped = true;
        }

        if (start) {
            start = false;
        }
    }

    /**
     * This methods process DO_UNTIL and returns its status for further processing
     * @param state
     * @return boolean
     */
    boolean shouldContinueDoUntilLoop(FlowState state) {

        //DO_UNTIL processing happening for the first time
        if (iterationCount == 0 && maxIterations != 0)     {
            // The first check always continues, so the body runs at least once. maxIterations 0
            // never gets here because invoke returns earlier.
            return true;
        }

        // Check if maxIterations reached
        Object keyVal = state.getPipeline();
        boolean ignoreMaxIterationsSetting = (maxIterations == -1 );

        // if maxIterations attribute was not set on DO.until element, it is set to -1 by default
        // else if value is >=0 do iterationCount & maxIterations match test
        boolean maxIterationsReached = !ignoreMaxIterationsSetting && (maxIterations >= 0) && (iterationCount >= maxIterations);

        // If the condition matches or maxIterations is reached, signal that we should not execute the next iteration.
        boolean conditionEvaluation = matches(keyVal, true, condition);

        // With maxIterations 3, the loop stops after the third pass, when iterationCount is 3.
        // With -1, only the condition can stop it.
        boolean returnValue = !conditionEvaluation && !maxIterationsReached;
        return returnValue;
    }

    public Values getReportable() {
        Object[][] rows = {
                { KEY_DO_MAX_ITERATIONS, maxIterations },
        };
        return super.getReportable().copyFrom(new Values( rows ));
    }

    /**
     * removes {@link #KEY_DO_ITERATION_COUNT} from the pipeline (e.g. when a do_until exits)
     */
    public void cleanupDoStep (FlowState state)    {
        IData pipeline = state.getPipeline();
        IDataCursor cursor = pipeline.getCursor();
        if(cursor.first(KEY_DO_ITERATION_COUNT))
            cursor.delete();
        cursor.destroy();
    }


}
