/*
 * Models a flow step that runs its child steps in order, either as a plain block, a
 * try/catch/finally part, an if/elseif/else branch or a switch case, and decides when that block
 * ends. Configuration arrives through setValues or setFromData, which parse exit-on, form, select,
 * failures, condition and case value, then rebuild the failure match table with initFailures.
 * getValues, getAsData and getReportable write the same keys back out. At run time init snapshots
 * the pipeline and sets start, and each invoke call checks exits, completion and errors before
 * pushing at most one child. catches matches an exception class name against the failure list, and
 * the two search methods extract paths from the condition expression.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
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
 * A sequence groups child steps, for example if/else branches
 * or try/catch error handling.
 */
public class FlowSequence extends FlowElement {

	
	/**
	 * Read by shouldComplete. FAILURE ends the block once an error is present, and SUCCESS ends it
	 * after any child returns without error, except on the first pass. DONE ends it only when the
	 * children run out or the state requests an exit.
	 */
	int exiton; // 0-failure on, 1-success on, 2-done always

	static final int FAILURE = 0; // failure exit
	static final int SUCCESS = 1; // success exit
	static final int DONE = 2; // normal exit
	
	public static final String KEY_SEQUENCE_EXITON = "exit-on";
	public static final String KEY_SEQUENCE_CONDITION = "condition";
    public static final String KEY_SEQUENCE_VALUE = "casevalue";
	
	/**
	 * Indexed by exiton in the trace output and offered as the property choices, so the order must
	 * stay FAILURE, SUCCESS, DONE to match the constants.
	 */
	public static final String[] exitonOptions = { 
		"FAILURE", // FAILURE
		"SUCCESS", // SUCCESS
		"DONE", // DONE
	};
	
	/**
	 * Indexes seqType and formOptions. setForm forces exiton to FAILURE for any form other than
	 * NORMAL, and setExitOn(SUCCESS) forces form back to NORMAL.
	 */
	int form; // 0-statements, 1-try, 2-catch, 3-finally 4-IF 5-ELSEIF 6-ELSE 7-CASE
	String condition;
    String caseValue;

	static final int NORMAL = 0; // normal statementslist
	public static final int TRY = 1;
	public static final int CATCH = 2;
	public static final int FINALLY = 3;
	public static final int IF = 4;
	public static final int ELSEIF = 5;
	public static final int ELSE = 6;
	public static final int CASE = 7;
    
    public static final String FAILURE_DELIM = " ";
    public static final String KEY_SEQUENCE_FORM = "form";
	/**
	 * Position must match the form constants; NORMAL has an empty label because a plain sequence
	 * never writes a form key.
	 */
	public static final String[] formOptions = { 
		"", // statements
		"TRY", 
		"CATCH",
		"FINALLY",
		"IF",
		"ELSEIF",
		"ELSE",
		"CASE",
	};
    
    /**
     * Space-separated exception class names or regex patterns. Null means no list, and every
     * setter turns an empty string into null.
     */
    String failures;
    /**
     * Built by initFailures together with isPattern; both arrays have one slot per token, and
     * catches walks them in step.
     */
    String[] failureList;
    boolean[] isPattern; // for failureList items that are regex patterns
    public static final String KEY_SEQUENCE_FAILURES = "failures";
	
	/**
	 * Chooses whether failures lists exceptions to catch (INCLUDE) or to let pass (EXCLUDE). The
	 * loaders force INCLUDE when failures is present with no select, and NONE when failures is
	 * null.
	 */
	int select;
	public static final int NONE = 0;
	public static final int INCLUDE = 1;
	public static final int EXCLUDE = 2;
	
    public static final String KEY_SEQUENCE_SELECT = "select";
	public static final String[] selectOptions = {
		"",
		"INCLUDE",
		"EXCLUDE",
	};
	
	/**
	 * Pipeline copy taken in init and again before each child is pushed; after an error it is
	 * copied back so the pipeline returns to its state before the failed child.
	 */
	IData save_pipeline;
	
	
	/**
	 * True from init until the end of the first invoke pass, so a SUCCESS exit cannot fire before
	 * any child has run.
	 */
	boolean start;
	/**
	 * Set when the child just pushed is a MAP step; shouldComplete then does not treat that
	 * child's return as a success exit.
	 */
	boolean lastPushedIsMap;
    /**
     * Set by shouldComplete: true only when it ends the block while a pending exit has signal 0.
     */
    boolean exitedSuccess = false;
	
	static final String KEY_SEQUENCE_STATE_SAVEPIPELINE = "savePipeline";
	static final String KEY_SEQUENCE_STATE_START = "start";
	static final String KEY_SEQUENCE_STATE_MAP = "map";

	/**
	 * Trace labels indexed by form.
	 */
	static String[] seqType = { "seq", "try", "catch", "finally", "if", "elseif", "else", "case" };

	static final String VALUE_SUCCESS = "SUCCESS";
	static final String VALUE_FAILURE = "FAILURE";
	static final String VALUE_DONE = "DONE";
	static final String VALUE_TRY = "TRY";
	static final String VALUE_CATCH = "CATCH";
	static final String VALUE_FINALLY = "FINALLY";
	static final String VALUE_IF = "IF";
	static final String VALUE_ELSEIF = "ELSEIF";
	static final String VALUE_ELSE = "ELSE";
	static final String VALUE_CASE = "CASE";
	public static final String VALUE_INCLUDE = "INCLUDE";
	public static final String VALUE_EXCLUDE = "EXCLUDE";
	
	public FlowSequence(Values val) {
		super(val);
		type = "SEQUENCE";
	}
	
	public FlowSequence(IData val) {
		super(val);
		type = "SEQUENCE";
	}

    /**
     * Adds six string fields to the parent's properties; only exit-on, form and select carry fixed
     * option lists.
     */
    @Override
    public NSRecord getProperties() {
		NSRecord prop = super.getProperties();
		
		NSField exiton = new NSField(null, KEY_SEQUENCE_EXITON, NSField.FIELD_STRING, 0);
		exiton.setStringOptions(exitonOptions);
		prop.addField(exiton);
		
		NSField form = new NSField(null, KEY_SEQUENCE_FORM, NSField.FIELD_STRING, 0);
		form.setStringOptions(formOptions);
		prop.addField(form);
		
		NSField select = new NSField(null, KEY_SEQUENCE_SELECT, NSField.FIELD_STRING, 0);
		select.setStringOptions(selectOptions);
		prop.addField(select);
		
		NSField failures = new NSField(null, KEY_SEQUENCE_FAILURES, NSField.FIELD_STRING, 0);
		prop.addField(failures);
		
		NSField condition = new NSField(null, KEY_SEQUENCE_CONDITION, NSField.FIELD_STRING, 0);
		prop.addField(condition);

        NSField caseValue = new NSField(null, KEY_SEQUENCE_VALUE, NSField.FIELD_STRING, 0);
		prop.addField(caseValue);
		
		return prop;
	}
    
    public int getExitOn() { return exiton; }
	/**
	 * Out-of-range values are ignored. Setting SUCCESS resets form to NORMAL, which keeps success
	 * exits and special forms exclusive. Because the reset checks the stored field, setExitOn(9)
	 * still resets form if exiton was already SUCCESS.
	 */
	public void setExitOn(int i) {
		if (i >= FAILURE && i <= DONE) {
			exiton = i;
		}
		
		if (exiton == SUCCESS) {
			form = NORMAL;
		}
	}
	public int getForm() { return form; }
	/**
	 * Any unknown form maps to SEQUENCE. The writers call this only when form is not NORMAL, so
	 * the SEQUENCE label is never written as a form value.
	 */
	public String getFormType() {
		switch (form) {
		case NORMAL: return "SEQUENCE"; 
		case TRY: return "TRY"; 
		case CATCH: return "CATCH"; 
		case FINALLY: return "FINALLY"; 
		case IF: return "IF";
		case ELSEIF: return "ELSEIF";
		case ELSE: return "ELSE";
		case CASE: return "CASE"; 
		default: return "SEQUENCE"; 
		}
		
	}

    public String getCondition() {
    	return condition;
    }
    
    public void setCondition(String condition) {
    	this.condition = condition;
    }  
    

    public String getCaseValue() {
    	return caseValue;
    }
    
    public void setCaseValue(java.lang.String caseValue) {
    	this.caseValue = caseValue;
    } 	
    
    @Override
    public boolean isTry() {
    	return form == FlowSequence.TRY;
    }
    
    @Override
    public boolean isCatch() {
    	return form == FlowSequence.CATCH;
    }
    
    @Override
    public boolean isFinally() {
    	return form == FlowSequence.FINALLY;
    }	
    
    @Override
    public boolean isSequenceIf() {
    	return form == FlowSequence.IF;
    }

    @Override
    public boolean isSequenceElseIf() {
    	return form == FlowSequence.ELSEIF;
    }
    
    @Override
    public boolean isSequenceElse() {
    	return form == FlowSequence.ELSE;
    }
    
    public boolean isSequenceIfElseifElse() {
    	return this.isSequenceIf() || this.isSequenceElseIf() || this.isSequenceElse();
    }
    
    @Override
    public boolean isSequenceCase() {
    	return form == FlowSequence.CASE;
    }
    
    /**
     * A case whose value is the literal $default marks the switch's default branch; a null
     * caseValue is never a default.
     */
    boolean isCaseDefault() {
    	return this.isSequenceCase() && caseValue != null && caseValue.equals("$default");
    }
    
	/**
	 * Out-of-range values are ignored, but exiton still becomes FAILURE whenever the stored form
	 * is above NORMAL.
	 */
	public void setForm(int i) {
		if (i >= NORMAL && i <= CASE) {
			form = i;
		}
		
		if (form > NORMAL) {
			exiton = FAILURE;
		}
	}
	public int getSelect() { return select; }
	/**
	 * Choosing NONE drops the failure list. catches tests failures for null first, so it then
	 * catches everything without reading failureList.
	 */
	public void setSelect(int i) {
		select = i;
		if (select == NONE) {
			failures = null;
		}
	}
	
    /**
     * Splits on single spaces and flags a token as a regex if it contains any of the characters in
     * the test string. Example: "java.io.IOException .*Timeout.*" gives two tokens; the first is
     * compared exactly because a dot alone does not flag it, and the second is matched as a
     * pattern because of the asterisk. With failures null, the arrays are left unchanged.
     */
    void initFailures() {
        if (failures == null) {
            return;
        }
        failureList = failures.split(FAILURE_DELIM);
        isPattern = new boolean[failureList.length];
        for (int i=0; i<failureList.length; i++) {
            char[] test = failureList[i].toCharArray();
            for (char c : test) {
                if ("\\[{(*+?|^".indexOf(c) >= 0) {
                    isPattern[i] = true;
                }
            }
        }
    }
    
	public String getFailures() { return failures; }
	/**
	 * Unlike the loaders, this leaves select unchanged when a non-empty list is set. catches then
	 * treats NONE like INCLUDE.
	 */
	public void setFailures(String s) {
		if (s != null && s.isEmpty()) {
			s = null;
		}
		failures = s;
		if (failures == null) {
			select = NONE;
		}	
        initFailures();
	}
	
	/**
	 * exit-on is always written, and unknown exiton values come out as FAILURE. The other keys
	 * appear only when they differ from their defaults.
	 */
	@Override
	public Values getValues() {
		Object[][] o = { 
				{ KEY_SEQUENCE_EXITON, exiton == SUCCESS ? "SUCCESS" 
				: exiton == DONE ? "DONE" : "FAILURE" } };
		Values v = super.getValues().copyFrom(new Values(o));
		if (form != NORMAL) {
			v.put(KEY_SEQUENCE_FORM, getFormType());
		}
		if (select != NONE) {
			v.put(KEY_SEQUENCE_SELECT, select == INCLUDE ? VALUE_INCLUDE : VALUE_EXCLUDE);
		}
		if (failures != null) {
			v.put(KEY_SEQUENCE_FAILURES, failures);
		}

        if (condition != null) {
        	v.put(KEY_SEQUENCE_CONDITION, condition);
        }

        if (caseValue != null) {
        	v.put(KEY_SEQUENCE_VALUE, caseValue);
        }
		return v;
	}
	
	/**
	 * A missing exit-on means FAILURE, while an unrecognised one keeps the current value. A
	 * missing or unknown form, condition or case value also keeps the current field. A missing or
	 * unknown select becomes NONE and is corrected at the end from failures.
	 */
	@Override
	public void setValues(Values val) {
		if (val == null) {
			return;
		}
		super.setValues(val);
		
        String eo = val.getString(KEY_SEQUENCE_EXITON);
        if (eo == null || eo.equalsIgnoreCase(VALUE_FAILURE)) {
        	exiton = FAILURE;
        } else if (eo.equalsIgnoreCase(VALUE_SUCCESS)) {
        	exiton = SUCCESS;
        } else if (eo.equalsIgnoreCase(VALUE_DONE)) {
        	exiton = DONE;
        }  
		
		String fo = val.getString(KEY_SEQUENCE_FORM);
        if (fo != null) {
            if (fo.equalsIgnoreCase(VALUE_TRY)) {
            	form = TRY;
            } else if (fo.equalsIgnoreCase(VALUE_CATCH)) {
            	form = CATCH;
            } else if (fo.equalsIgnoreCase(VALUE_FINALLY)) {
            	form = FINALLY;
            } else if (fo.equalsIgnoreCase(VALUE_IF)) {
            	form = IF;
            } else if (fo.equalsIgnoreCase(VALUE_ELSEIF)) {
            	form = ELSEIF;
            } else if (fo.equalsIgnoreCase(VALUE_ELSE)) {
            	form = ELSE;
            } else if (fo.equalsIgnoreCase(VALUE_CASE)) {
            	form = CASE;
            }      	
        } 
        
		String so = val.getString(KEY_SEQUENCE_SELECT);
        if (so != null) {
        	if (so.equalsIgnoreCase(VALUE_INCLUDE)) {
        		select = INCLUDE;
        	} else if (so.equalsIgnoreCase(VALUE_EXCLUDE)) {
        		select = EXCLUDE;
        	} else {
        		select = NONE;
        	}
        } else {
        	select = NONE;
        }
        
		String conditionSetting = val.getString(KEY_SEQUENCE_CONDITION);
        if (conditionSetting != null) {
            condition = conditionSetting;
        }
        
		String caseValueSetting = val.getString(KEY_SEQUENCE_VALUE);
        if (caseValueSetting != null) {
            caseValue = caseValueSetting;
        }
        
        failures = val.getString(KEY_SEQUENCE_FAILURES);
        if (failures != null && failures.isEmpty()) {
        	failures = null;
        }    
        initFailures();
        
        // A failure list with no select means INCLUDE, so loaded data never holds failures with
        // select NONE.
        if (failures != null && select == NONE) {
        	select = INCLUDE;
        }
        
        if (failures == null) {
        	select = NONE;
        }
	}
	
	/**
	 * Mirrors getValues into IData, except that an empty failures string is not written.
	 */
	@Override
	public IData getAsData() {
		IData val = super.getAsData();
		IDataCursor ic = val.getCursor();

		IDataUtil.put(ic, KEY_SEQUENCE_EXITON, exiton == SUCCESS ? "SUCCESS" 
			: exiton == DONE ? "DONE" : "FAILURE");
		if (form != NORMAL) {
			IDataUtil.put(ic, KEY_SEQUENCE_FORM, getFormType());
		}
		if (select != NONE) {
			IDataUtil.put(ic, KEY_SEQUENCE_SELECT, select == INCLUDE ? VALUE_INCLUDE : VALUE_EXCLUDE);
		}
		if (failures != null && !failures.isEmpty()) {
			IDataUtil.put(ic, KEY_SEQUENCE_FAILURES, failures);
		}

        if (condition != null) {
			IDataUtil.put(ic, KEY_SEQUENCE_CONDITION, condition);
        }

        if (caseValue != null) {
			IDataUtil.put(ic, KEY_SEQUENCE_VALUE, caseValue);
        }
		// Releases the cursor once every key is written.
		ic.destroy();
		
		return val;
	}

	/**
	 * Uses the same parsing rules as setValues. Any exception is printed and swallowed, so fields
	 * parsed before the failure keep their new values, and the cursor is destroyed either way.
	 */
	@Override
	public void setFromData(IData val) {
		if (val == null) {
			return;
		}
		super.setFromData(val);
		
		IDataCursor ic = val.getCursor();	
				
		try {
	        String eo = IDataUtil.getString(ic, KEY_SEQUENCE_EXITON);
			if (eo == null || eo.equalsIgnoreCase(VALUE_FAILURE)) {
				exiton = FAILURE;
			} else if (eo.equalsIgnoreCase(VALUE_SUCCESS)) {
				exiton = SUCCESS;
			} else if (eo.equalsIgnoreCase(VALUE_DONE)) {
				exiton = DONE;
			}
			
			String fo = IDataUtil.getString(ic, KEY_SEQUENCE_FORM);
	        if (fo != null) {
	            if (fo.equalsIgnoreCase(VALUE_TRY)) {
	            	form = TRY;
	            } else if (fo.equalsIgnoreCase(VALUE_CATCH)) {
	            	form = CATCH;
	            } else if (fo.equalsIgnoreCase(VALUE_FINALLY)) {
	            	form = FINALLY;
	            }
	            
	            // Checks the branch and case forms; a value can match at most one of the seven
	            // names across both chains.
	            if (fo.equalsIgnoreCase(VALUE_IF)) {
	            	form = IF;
	            } else if (fo.equalsIgnoreCase(VALUE_ELSEIF)) {
	            	form = ELSEIF;
	            } else if (fo.equalsIgnoreCase(VALUE_ELSE)) {
	            	form = ELSE;
	            } else if (fo.equalsIgnoreCase(VALUE_CASE)) {
	            	form = CASE;
	            }
	        } 
	        
			String so = IDataUtil.getString(ic, KEY_SEQUENCE_SELECT);
	        if (so != null) {
	        	if (so.equalsIgnoreCase(VALUE_INCLUDE)) {
	        		select = INCLUDE;
	        	} else if (so.equalsIgnoreCase(VALUE_EXCLUDE)) {
	        		select = EXCLUDE;
	        	} else {
	        		select = NONE;
	        	}
	        } else {
	        	select = NONE;
	        }
	        
			String conditionSetting = IDataUtil.getString(ic, KEY_SEQUENCE_CONDITION);
	        if (conditionSetting != null) {
	            condition = conditionSetting;
	        }
	        
			String caseValueSetting = IDataUtil.getString(ic, KEY_SEQUENCE_VALUE);
	        if (caseValueSetting != null) {
	            caseValue = caseValueSetting;
	        }
	        
	        failures = IDataUtil.getString(ic, KEY_SEQUENCE_FAILURES);
	        if (failures != null && failures.isEmpty()) {
	        	failures = null;
	        }    
	        initFailures();
	        
	        // Same normalisation as setValues: a failure list implies INCLUDE, and no list implies
	        // NONE.
	        if (failures != null && select == NONE) {
	        	select = INCLUDE;
	        }
	        
	        if (failures == null) {
	        	select = NONE;
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ic.destroy();
	}
	
	/**
	 * Combines parent state, the configuration from getValues and the runtime fields. start and
	 * map are stored as strings and read back with getBoolean in setStateValues.
	 */
	@Override
	public Values getStateValues() {
		Object[][] o = {
				{ KEY_SEQUENCE_STATE_SAVEPIPELINE, save_pipeline },
				{ KEY_SEQUENCE_STATE_START, String.valueOf(start) },
				{ KEY_SEQUENCE_STATE_MAP, String.valueOf(lastPushedIsMap) }
				};
		return super.getStateValues().copyFrom(getValues()).copyFrom(new Values(o));
	}
	
	/**
	 * Restores configuration through setValues before the runtime fields, so initFailures has
	 * rebuilt the match table before the sequence resumes.
	 */
	@Override
	public void setStateValues(Values val) {
		super.setStateValues(val);
		setValues(val);
		save_pipeline = IDataUtil.clone(val.getValues(KEY_SEQUENCE_STATE_SAVEPIPELINE));
		start = val.getBoolean(KEY_SEQUENCE_STATE_START);
		lastPushedIsMap = val.getBoolean(KEY_SEQUENCE_STATE_MAP);
	}
	
	/**
	 * form, condition and case value are always listed, possibly as null. select and failures are
	 * added only when set, then all are copied over the parent's reportable values.
	 */
	@Override
	public Values getReportable() {
		String form = getFormType();
		
		Object[][] o = {
				{ KEY_SEQUENCE_FORM, form },
                { KEY_SEQUENCE_CONDITION,    condition },
                { KEY_SEQUENCE_VALUE,    caseValue },
				};
		Values reportable = new Values(o);
		if (select != NONE) {
			reportable.put(KEY_SEQUENCE_SELECT, select == INCLUDE ? VALUE_INCLUDE : VALUE_EXCLUDE);
		}
		if (failures != null) {
			reportable.put(KEY_SEQUENCE_FAILURES, failures);
		}

		reportable = super.getReportable().copyFrom(reportable);
		return reportable;
	}
	
	/**
	 * Snapshots the pipeline before any child runs and sets start, so the entry pass of invoke
	 * cannot take a SUCCESS exit.
	 */
	@Override
	public void init(FlowState state) {
		save_pipeline = IDataUtil.clone(state.getPipeline());
		start = true;
	}
	
	public IData getSavedPipeline() {
		return save_pipeline;
	}

	/**
	 * A null exception does nothing. Otherwise it records the error, copies the handler's last
	 * exception into the state when a handler exists, and marks the state done.
	 */
	protected void handleError(FlowState state, Exception ex) {
		if (ex != null) {
			state.setError(ex);
			FlowExceptionHandler fex = state.getFlowExceptionHandler();
			if (fex != null) {
				state.setLastErrorInfo(fex.getException());
			}
			state.setDone(true);
		}
	}	
	
	/**
	 * Returns the node only when its type is a service; any other node or a missing name gives
	 * null.
	 */
	private NSService getService(Namespace ns, NSName name) {
		NSNode svc = ns.getNode(name);
		if (svc != null && svc.getNodeTypeObj().equals(NSService.TYPE)) {
			return (NSService)svc;
		}
		return null;
	}
	
	/**
	 * Validates only when the service's option value is 2; any other value returns true. The
	 * validator's isValid entry decides the result. If it is missing or validate throws, the
	 * result is false, and when no exception exists a FlowException is built with the service name
	 * and validation messages. Any failure goes through handleError, which marks the state done.
	 */
	protected boolean validateMessage(FlowState state, IData pipeline, boolean inOpt) {
		NSService svc = getService(state.getNamespace(), NSName.create(getNSName()));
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
            	if (ic.first("isValid")) {
                	valid = IDataUtil.getBoolean(ic);
            	}
            	ic.destroy();
            } catch (Exception e) {
            	ex = e;
            }
            
    		if (!valid || ex != null) {
    			Object[] subs = { svc.getNSName().getFullName(), 
    					FlowInvoke.getValidationMsgs(val) };
    			if (ex == null) {
		    		ex = new FlowException(FlowExceptionBundle.class, inOpt ? 
		        			FlowExceptionBundle.FAILED_INPUT_VALIDATION
		        			: FlowExceptionBundle.FAILED_OUTPUT_VALIDATION, "", subs);
    			}    			
				handleError(state, ex);
			}
    		return valid;
    	}
    	return true;
	}

	/**
	 * Called repeatedly, once on entry and again each time a child returns. Each call either
	 * finishes the block or pushes the next child.
	 */
	@Override
	public void invoke(FlowState state) {
		
		if (staticTrace) System.out.println("  -- " + (state.isRoot(this) ? "Root" : "Sequence") + 
				" -- <" + getDebugLabel() + "> -- " + seqType[form] + 
				" on: " + exitonOptions[exiton] + " -- index: " + nodeIndex);
		
		isRoot = true;
		if (state.isRoot(this)) {
	    } else {
	    	isRoot = false;
			// only log execution break point journal for non-root elements 
			if (JournalLogger.isLogEnabled(8, 49, 7)) {
				JournalLogger.log(8, 49, 7, getDebugLabel(), state.toString());
			}	    	
	    }

		// Input is validated only at the root, on its first pass, and only in incremental mode.
		if (isRoot && start && state.isIncremental()) {
			validateMessage(state, state.getPipeline(), true);
		}
		
		if (state.shouldExitImmediately(this)) {
			state.setDone(true);

			// on exit, nothing left to do 
			state.willHandleExit();
			return;
		}

		// already done, return immediately
		if (isDone()) {
			return;
		}
		

		// a case inside switches only. other form types work anywhere
		if (isSequenceCase()) {
			FlowElement parent = getParent();
	        if (!parent.isSwitch()) {
				handleError(state, new FlowException(FlowExceptionBundle.class, 
						FlowExceptionBundle.FAILURE_INVALID_CASE_WITHOUT_SWITCH, ""));
				state.setDone(true);
				return;
	        }
		}
		
		// If the element just popped is disabled, shouldComplete will not count its return as a
		// success exit.
		poppedDisabled = false;
		FlowElement last = state.last();
		if (last != null && !last.isEnabled()) {
			poppedDisabled = true;
		}
		
		// on a catch, we check to see if we should continue
		// depends on the failures list, or if catches all
		if (handleTryCatch(state)) {
			return;
		}

		/* normal, try, or catch   */
		/* entry, return from child, need to push next child   */

		if (shouldComplete(state)) {
			return;
		}

		/* on error, restore the pipeline saved before the failed step */
		if (state.getError() != null) {
			// Reached with an error only when exiton is SUCCESS or DONE, because a FAILURE block
			// already ended in shouldComplete. The pipeline object is emptied in place and
			// refilled from save_pipeline, so holders of the same object see the restored
			// contents.
			if (FlowElement.staticTrace) System.out.println("====> executing error cehck =====");
			FlowExceptionHandler fex = state.getFlowExceptionHandler();
			if (fex != null) {
				fex.resetException();
			}
			state.clearError();
			// need to remove all vars from current pipeline
			IData pipe = state.getPipeline();
			IDataCursor cursor = pipe.getCursor();
			if (cursor.first()) {
				while (cursor.delete());
			}
			cursor.destroy();
			// set clone pipeline to current
			IDataUtil.append(save_pipeline, pipe);
		} else if (FlowElement.restorePipelineOnTryStepError) {
			if (!isTry()) {
				save_pipeline = IDataUtil.clone(state.getPipeline());
			}
		} else {
			save_pipeline = IDataUtil.clone(state.getPipeline());
		}

        /* check for last executed if
         * as well as any subsequent else if / else 
         */
		ProcessingIfGroupOption ifGroupOption = findAndProcessIfGroup(state);
		// No child is pushed on this pass; start is still cleared so later passes can take a
		// SUCCESS exit.
		if (ifGroupOption == ProcessingIfGroupOption.IF_GROUP_SELECTION_DID_NOT_OCCUR_FOLLOWED_BY_IF) {
			if (this.start) {
				this.start = false;
			}
			return;
		}

		// A null result means every child has run. At the root in incremental mode, output is
		// validated next, and any error it records is acted on by the second shouldComplete call.
		FlowElement nextChild = state.pushNextNode();
		if (nextChild == null) {
			/* completed all children   */
			state.setDone(true);
			if (isRoot && state.isIncremental()) {
				validateMessage(state, state.getPipeline(), false);
				if (shouldComplete(state)) {
					return;
				}
			}
		} else {
			lastPushedIsMap = state.current().type.equals("MAP");
		}	
		
		// An elseif or else reached with no if group behind it is marked done and skipped, so it
		// never runs.
		if (ifGroupOption == ProcessingIfGroupOption.NO_IF_GROUP_FOUND &&
				nextChild != null && (nextChild.isSequenceElseIf() || nextChild.isSequenceElse())) {
			nextChild.setDone(true);
			nextChild.skipped = true;
		}
		
		// A catch runs only directly after a try or finally sibling; otherwise it is skipped.
		if (nextChild != null && nextChild.isCatch()) {
			if (previousChild == null 
					|| !previousChild.isTry() && !previousChild.isFinally()) {
				nextChild.setDone(true);
				nextChild.skipped = true;
			}
		}

		// A finally runs only directly after a try or catch sibling; otherwise it is skipped.
		if (nextChild != null && nextChild.isFinally()) {
			if (previousChild == null 
					|| !previousChild.isTry() && !previousChild.isCatch()) {
				nextChild.setDone(true);
				nextChild.skipped = true;
			}
		}
		if (start) {
			start = false;
		}

	}
	boolean poppedDisabled;
	
    boolean isRoot;

    /**
     * Ends the block in three cases: the state requests an exit; there is no error, exiton is
     * SUCCESS, this is not the first pass, and the returning child was neither a MAP nor disabled;
     * or an error is present and exiton is FAILURE. Example: with exiton SUCCESS, the second
     * invoke after a non-MAP child returns cleanly gives true. The exit is read before
     * willHandleExit so exitedSuccess reflects it.
     */
    boolean shouldComplete(FlowState state) {
		FlowExit fe = state.getExit();
		exitedSuccess = false;
		if (state.shouldExit() || 
				((state.getError() == null && 
				(exiton == SUCCESS && !start && !lastPushedIsMap && !poppedDisabled)) || 
                ((state.getError() != null && exiton == FAILURE) ) )) {
			state.setDone(true);
			// on exit, nothing left to do 
			state.willHandleExit();
	        exitedSuccess = fe != null && fe.signal == 0;
			return true;
		}
		return false;
	}

    
    /**
     * A null list catches everything. With EXCLUDE, any match returns false and no match returns
     * true. Otherwise any match returns true and no match returns false. Only the thrown class's
     * own name is compared, so listing java.io.IOException does not match a FileNotFoundException.
     * Patterns use String.matches, which must cover the whole name, so ".*Timeout.*" works but
     * "Timeout" alone does not.
     */
    boolean catches(Exception e) {
        if (failures == null) {
            return true;
        }
        int i=0;
        if (select == EXCLUDE) {
            for (String f : failureList) {
                String s = e.getClass().getName();
                if (isPattern[i]) {
                    if (s.matches(f)) {
                        return false;
                    }
                } else {
                    if (s.equals(f)) {
                        return false;
                    }
                }
                i++;
            }
            return true;
        } else {
            for (String f : failureList) {
            	String s = e.getClass().getName();
                if (isPattern[i]) {
                    if (s.matches(f)) {
                        return true;
                    }
                } else {
                    if (s.equals(f)) {
                        return true;
                    }
                }
                i++;
            }
        }
        return false;
    }
    
	/**
	 * Takes each path named in the condition expression, keeps those matching the search string,
	 * and adds one result item under the condition key.
	 */
	@Override
	public void regexSearchCurrent(String searchString, Collection<com.wm.lang.ns.search.Item> list, boolean substitutionEnabled) {
		List<String> conditionPaths = SearchUtil.getPathFromExpression(getCondition(), false);
		list.addAll(conditionPaths.stream()
				.filter(conditionPath -> SearchUtil.matches(searchString, conditionPath))
				.map(conditionPath -> new com.wm.lang.ns.search.Item(new FlowBody(), 
						((FlowPathInfo) FlowPathInfo.current()).createPath(this, KEY_SEQUENCE_CONDITION, conditionPath)))
				.collect(Collectors.toList()));
	}	
	
	/**
	 * Resolves the pipeline signature at this step, then keeps the condition paths for which
	 * matchExpressions returns a non-empty result.
	 */
	@Override
	public void exactSearchCurrent(SearchData searchData) {
		final NSSignature pipelineSignature = ((FlowRoot)getFlowRoot()).getSignatureState(
				searchData.getNamespace(), searchData.getSvcSignature()).getPipelineSignature(this);
		
		List<String> conditionPaths = SearchUtil.getPathFromExpression(getCondition(), true);
		searchData.getList().addAll(conditionPaths.stream()
				.filter(conditionPath -> !Strings.isEmpty(SearchUtil.matchExpressions(conditionPath, searchData.getSearchPath(), pipelineSignature, searchData.getLoopArrays())))
				.map(conditionPath -> new com.wm.lang.ns.search.Item(new FlowBody(), 
						((FlowPathInfo) FlowPathInfo.current()).createPath(this, KEY_SEQUENCE_CONDITION, conditionPath)))
				.collect(Collectors.toList()));
	}
}
