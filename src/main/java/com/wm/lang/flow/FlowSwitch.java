package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;
import com.wm.lang.ns.search.FlowBody;
import com.wm.lang.ns.search.Item;
import com.wm.lang.ns.search.SearchData;
import com.wm.lang.ns.search.SearchUtil;
import com.wm.lang.schema.Validator;
import com.wm.lang.schema.ValidatorOptions;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;
import com.wm.util.Values;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Flow SWITCH element. Selects one of its child case sequences
 * by matching the value of the switch key in the pipeline.
 *
 */
public class FlowSwitch extends FlowElement
{
	/**
	 * Pipeline key that holds the switch key path in both the Values and IData forms of this
	 * element.
	 */
	public static final String	KEY_SWITCH_KEY		= "switchkey";

	/**
	 * Returned by selectCase when no case applies or the switch is invalid; any negative result
	 * makes invoke finish the switch.
	 */
	static final	int		CASE_NONE		= -1;
	/**
	 * Marks that no case has been picked in the current pass, so the next invoke must select one
	 * rather than finish.
	 */
	static final	int		CASE_UNSELECTED	= -2;

	MapWmPathInfo		keyPath;
	/**
	 * Saved and restored through the state values, so a resumed flow knows whether it is entering
	 * a case or returning from one.
	 */
	int					selectedCase;
	String				switchKey;
	
	static final String KEY_CASE_STATE_SELECTED = "selectedCase";

	static final String LOGSTRING_NULL = "<<NULL>>";
	 
	public FlowSwitch (Values val)
	{
		super(val);
		type = "SWITCH";
	}

	public FlowSwitch (IData data)
	{
		super(data);
		type = "SWITCH";
	}

	//////////////////////////////////////////////////////////////////////////
	//  flow object properties methods
	//////////////////////////////////////////////////////////////////////////
	/**
	 *  getProperties
	 *
	 * @return 		NSRecord
	 */
	public NSRecord getProperties ()
	{
		NSRecord		prop;
		NSField			f, cond;
		IData		hints;
		IDataCursor		ic;

		prop     = super.getProperties();
		f = new NSField(null, KEY_SWITCH_KEY, 1, 0);
		prop.addField(f);

		cond = new NSField(null, "evaluate-labels", 1, 0);
		hints = cond.getHints();
		if (hints == null)
		{
			hints = IDataFactory.create();
			cond.setHints(hints);
		}
		ic = hints.getCursor();
        ic.insertAfter("field_usereditable", String.valueOf(true));
        ic.destroy();
		cond.setStringOptions(new String[] {"false", "true"});
		prop.addField(cond);

		return prop;
	}

	//////////////////////////////////////////////////////////////////////////
	//  flow object cover methods
	//////////////////////////////////////////////////////////////////////////
	/**
	 *  getSwitchKey
	 *
	 * @return 		String
	 */
	public String getSwitchKey()
	{
		return switchKey;
	}

	/**
	 *  setSwitchKey
	 *
	 * @param 	key		String
	 */
	public void setSwitchKey(String key)
	{
		switchKey = key;
		// Reparse on every change so that keyPath, which selectCase reads, always follows
		// switchKey.
		keyPath = MapWmPathInfo.create(switchKey);
	}

	/**
	 *  getAsData
	 *
	 * @return	IData
	 */
	public IData getAsData()
	{
		IData		result;
		IDataCursor		ic;

		
		// If the switchKey is null, populate it from the keyPath.
		if (switchKey == null)
			switchKey = (keyPath == null) ? null : keyPath.getPathString();
		
		result = super.getAsData();
		ic = result.getCursor();
		if (switchKey != null) IDataUtil.put(ic, KEY_SWITCH_KEY, switchKey);
		ic.destroy();
		
		return result;
	}

	/**
	 *  setFromData
	 *
	 * @param 		val		IData
	 */
	public void setFromData(IData val)
	{
		IDataCursor		ic;

		super.setFromData(val);
		ic = val.getCursor();
		try
		{
			// If create throws, switchKey already holds the new value while keyPath keeps its
			// previous one; the exception is only logged.
			switchKey = IDataUtil.getString(ic, KEY_SWITCH_KEY);
			keyPath = MapWmPathInfo.create(switchKey);
		}
		catch(Exception e)
		{
			JournalLogger.logDebugPlus(3, 4, 49,
			 getDebugLabel(), e.toString());
			e.printStackTrace();
		}
		finally
		{
			// Released on both the success and the failure path.
			ic.destroy();
		}
	}

	/**
	 *  getValues
	 *
	 * @return	Values
	 */
	public Values getValues()
	{
		Values		v;
		
		// If the switchKey is null, populate it from the keyPath.
		if (switchKey == null)
			switchKey = (keyPath == null) ? null : keyPath.getPathString();
		
		Object[][] o =
		{
			{KEY_SWITCH_KEY, switchKey}
		};
		v = super.getValues().copyFrom(new Values(o));
		return v;
	}

	/**
	 *  setValues
	 *
	 * @param 		val		Values
	 */
	public void setValues(Values val)
	{
		super.setValues(val);
		try
		{
			switchKey = val.getNonEmptyString(KEY_SWITCH_KEY);
			keyPath = MapWmPathInfo.create(switchKey);
		}
		catch (Exception e)
		{
			JournalLogger.logDebugPlus(3, 4, 49,
			 getDebugLabel(), e.toString());
			e.printStackTrace();
		}
	}

	/**
	 *  getStateValues
	 *
	 * @return	Values
	 */
	public Values getStateValues()
	{
		Values		v;
		
		Object[][] o =
		{
			{KEY_CASE_STATE_SELECTED, String.valueOf(selectedCase)}
		};
		// State carries the full definition plus selectedCase, so setStateValues can rebuild
		// keyPath and the selection together.
		v = super.getStateValues().copyFrom(getValues()).copyFrom(new Values(o));
		return v;
	}

	/**
	 *  setStateValues
	 *
	 * @param 		val		Values
	 */
	public void setStateValues(Values val)
	{
		super.setStateValues(val);
		setValues(val);
		// Must come after setValues, which only restores switchKey and keyPath, not the selection.
		selectedCase = val.getInt(KEY_CASE_STATE_SELECTED);
	}

	//////////////////////////////////////////////////////////////////////////
	//  flow interpreter methods
	//////////////////////////////////////////////////////////////////////////
	/**
	 *  init
	 *
	 * @param 	state 	FlowState
	 */
	public void init(FlowState state)
	{
		// Each run of the switch starts unselected, so the first invoke picks a case.
		selectedCase = CASE_UNSELECTED;
	}

	/**
	 *  handleError
	 *
	 * @param 		state	FlowState
	 * @param 		ex		Exception
	 */
	protected void handleError(FlowState state, Exception ex)
	{
		// A null exception is ignored; otherwise the error is recorded and the switch stops.
		FlowExceptionHandler	fex;

		if (ex != null)
		{
			state.setError(ex);
			fex = state.getFlowExceptionHandler();
			if (fex != null)
				state.setLastErrorInfo(fex.getException());
			state.setDone(true);
		}
	}

	/**
	 * Returns null both for a missing node and for a node that is not a service.
	 */
	private NSService getService(Namespace ns, NSName name) {
        NSNode svc;
        svc = ns.getNode(name);
        if (svc == null) return null;
        if (svc.getNodeTypeObj().equals(NSService.TYPE)) return (NSService)svc;
        return null;
    }
	
	/**
     * Perform any pre/post invoke data validation on the pipeline.
     *
     * @param state         Current state of flow execution
     * @param pipeline      The <code>IData</code> pipeline to be validated
     * @param inOpt         Flag as to whether this pipeline is being validated on
     *                      the way <i>in</i> to the service (<code>true</code>)
     *                      or on the way <i>out</i> (<code>false</code>)
     * @return <code>true</code> if the pipeline either does not need to be
     *         validated or successfully passed validation, and <code>false</code>
     *         otherwise.
     * @see com.wm.lang.schema.Validator
     */
    protected boolean validateMessage(FlowState state, IData pipeline, boolean inOpt)
    {
        NSService       svc;
        Validator       vtor;
        ValidatorOptions    vtorOpts;
        IDataCursor     ic;
        boolean         valid;
        IData           val;
        NSRecord record;
        Exception ex;

        svc = getService(((FlowState)state).getNamespace(), NSName.create(getNSName()));
        int vo = (inOpt ? svc.getInputValidatorOptions() : svc.getOutputValidatorOptions());
        // validation is only performed for option value 2
        if (vo != 2) return true;

        val = null;
        record = (inOpt ? svc.getSignature().getInput()
                        : svc.getSignature().getOutput());
        vtorOpts = Validator.getDefaultOptions();
        vtor = Validator.create(pipeline, record, vtorOpts);
        // Stays false if validate throws or its result has no isValid entry.
        valid = false;
        ex = null;
        try
        {
            val = vtor.validate();
            ic = val.getCursor();
            if (ic.first("isValid"))
                valid = IDataUtil.getBoolean(ic);
            ic.destroy();
        }
        catch(Exception x) { ex = x; }
        if (!valid || ex != null)
        {
            Object[] subs = new Object[] { svc.getNSName().getFullName(), FlowInvoke.getValidationMsgs(val) };
            // An exception thrown by the validator is reported as it is; only a plain failed
            // result gets the generic validation message.
            if (ex == null)
                ex = new FlowException(FlowExceptionBundle.class, (inOpt
                        ? FlowExceptionBundle.FAILED_INPUT_VALIDATION
                        : FlowExceptionBundle.FAILED_OUTPUT_VALIDATION), "", subs);
            handleError(state, ex);
        }
        return valid;
    }

    
	/**
	 *  invoke
	 *
	 * @param 	state 	FlowState
	 */
	public void invoke(FlowState state)
	{
		if (JournalLogger.isLogEnabled(4, 49, 7))
			JournalLogger.log(4, 49, 8, getDebugLabel(), state.toString());

		// A pending exit ends the switch without selecting or running a case.
		if (state.shouldExit())
		{
			state.setDone(true);
			state.willHandleExit();
			return;
		}

		// The second invoke comes after the chosen case has run: reset for the next run and finish
		// the switch.
		if (selectedCase != CASE_UNSELECTED)
		{
			selectedCase = CASE_UNSELECTED;
			state.setDone(true);
			
		}
		else {
			// A negative result covers both "no match and no default" and an invalid switch; in
			// the invalid case an exit is already set.
			selectedCase = selectCase(state);
			if (selectedCase >= 0)
			{
				state.setNextNode(selectedCase);
				// If no node could be pushed there is nothing to run, so the switch ends now.
				if (state.pushNextNode() == null)
					state.setDone(true);
			}
			else
			{
				// no case matched and there is no default case
				state.setDone(true);
			}
		}
	}

	/**
	 * Returns the index of the active child - the case that matches the key
	 * field value - else the default case, else CASE_NONE if there is no match
	 * and no default or the switch is invalid.
	 */
	int selectCase(FlowState state)
	{
		int         i;
		FlowElement[]   node;
		Object      keyVal;
		int         defaultCaseIndex = CASE_NONE;
		int         matchingCaseIndex = CASE_NONE;

		
		// Without a parsed key path no case can be matched; exit with signalOptions[1] and report
		// the key as <<NULL>>.
		if (keyPath == null) {
			
                        FlowExit exit = new FlowExit(new Values(new Object[][]{ 
			 {"from", "$flow"},
                         {"signal", FlowExit.signalOptions[1]}
                        }));
                        exit.setLocalizedExceptionInfo(FlowExceptionBundle.FAILURE_INVALID_SWITCH_KEY,
			 "", LOGSTRING_NULL);
                        state.setExit(exit);
                        return -1;  
                
                }
                 
		// keyVal may be null when the path is absent from the pipeline; it is still passed to each
		// case's match.
		keyVal = IDataWmPathProcessor.getNode(state.getPipeline(), keyPath.getPathItems());
		node = getNodes();
		// A switch with no children selects nothing.
		if (node == null) return CASE_NONE;
		
		for (i = 0; i < node.length; i++)
		{
			FlowElement child = node[i];
			boolean casefound = false;
			// Disabled children are skipped entirely and count neither as cases nor as defaults.
			if (child.isEnabled() == true)
			{
				// Every enabled child must be a case sequence; any other child makes the whole
				// switch invalid.
				if (!(child.isSequenceCase()))
				{
                                    FlowExit exit = new FlowExit(new Values(new Object[][]{ 
			 {"from", "$flow"},
                         {"signal", FlowExit.signalOptions[1]}
                        }));
                                    exit.setLocalizedExceptionInfo(
                                        FlowExceptionBundle.FAILURE_INVALID_SWITCH_CHILD,
					 "", child.getVerboseName());
                                    state.setExit(exit);
                                    return -1;  
				}
				if (child.isSequenceCaseDefault()) // default
				{
					// Because the loop stops at the first matching case, a second default placed
					// after that case is not reported.
					if (defaultCaseIndex >= 0)
					{
                                            FlowExit exit = new FlowExit(new Values(new Object[][]{ 
			 {"from", "$flow"},
                         {"signal", FlowExit.signalOptions[1]}
                        }));
                                            exit.setLocalizedExceptionInfo(
                                                FlowExceptionBundle.FAILURE_MULTIPLE_DEFAULT_CASES,
							"", child.getVerboseName());
                                            state.setExit(exit);
                                            return -1;  
					}
					
					defaultCaseIndex = i;
				}
				else
				{
					// This cast depends on the isSequenceCase check above.
					String caseValueExpression = ((FlowSequence) child).getCaseValue();
					 
					// The first matching case in child order wins, e.g. with cases "A" at 1 and
					// "A" at 2 and key A, index 1 is chosen.
					casefound = child.matches(keyVal, false, caseValueExpression);
										
					if (casefound)
					{
						matchingCaseIndex = i;
						break;
					}
				}
			}
		}
		// fall back to the default case when no case value matched
        if (matchingCaseIndex < 0){
               // The default's position among the children does not matter; it is used only when
               // nothing matched.
               matchingCaseIndex = defaultCaseIndex;
        } 
      
		return matchingCaseIndex;        
	}
			
	/**
	 *  getReportable
	 *
	 * @return	Values
	 */
	public Values getReportable()
	{
		Values v = super.getReportable().copyFrom( 
			new Values (new Object[][] {
				{KEY_SWITCH_KEY, switchKey}
			})
		);
		return v;
	}

	
	/**
     * Regular-expression search for current element
     *
     * @param searchStr regular-expression to match
     * @param list collection to populate with {@link Item}s
     * @param substitutionEnabled ignored
     */
    @Override
    public void regexSearchCurrent(String searchStr, Collection<Item> list, boolean substitutionEnabled) {
        // "switchkey"
        List<String> keys = SearchUtil.getPathFromExpression(getSwitchKey(), false);
        // Adds one item for each path in the switch key that matches the expression.
        list.addAll(keys.stream().filter(s -> SearchUtil.matches(searchStr, s))
                .map(s -> new Item(new FlowBody(), ((FlowPathInfo) FlowPathInfo.current()).createPath(this, KEY_SWITCH_KEY, s)))
                .collect(Collectors.toList()));
    }

    /**
     * Exact-match based search for keys (key is either expression based such as a variable, or literal value)
     *
     * @param searchData {@link SearchData information needed for a proper search in Switch}.
     */
    @Override
    public void exactSearchCurrent(SearchData searchData) {

        // determine what signature to use
        FlowRoot root = (FlowRoot) getFlowRoot();
        // Matching uses the pipeline signature as it stands at this element.
        NSSignature sig = root.getSignatureState(searchData.getNamespace(), searchData.getSvcSignature()).getPipelineSignature(this);

        // "switchKey"
        // no array indices in switch key. Item to highlight will be the matching path in the key
        List<String> keys = SearchUtil.getPathFromExpression(getSwitchKey(), true);
        searchData.getList().addAll(keys.stream()
                .filter(s -> !Strings.isEmpty(SearchUtil.matchExpressions(s, searchData.getSearchPath(), sig, searchData.getLoopArrays())))
                .map(s -> new Item(new FlowBody(), ((FlowPathInfo) FlowPathInfo.current()).createPath(this, KEY_SWITCH_KEY, s)))
                .collect(Collectors.toList()));

    }
}
