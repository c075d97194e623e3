/*
 * Stores the text of a do-until condition for the flow runtime and moves it between the element's
 * Values and IData forms. Setters and parsers keep that single field in step. Invoke does not read
 * the condition and only ends this step. Both search methods split the condition into variable
 * paths and turn the matching paths into search Items that point at the "condition" key.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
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
import com.wm.util.Strings;
import com.wm.util.Values;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Flow UNTIL element. Holds the condition of a do-until construct.
 * 
 */
public class FlowUntil extends FlowElement {

	/**
	 * Expression text of the do-until construct. It is stored, serialized, reported and searched
	 * here, but never evaluated in this class.
	 */
	private String condition;

	public static final String KEY_DO_UNTIL_CONDITION = "condition";

	/**
	 * Contructor method.
	 * 
	 * @param val
	 *            Values
	 */
	public FlowUntil(Values val) {
		super(val);
		type = "UNTIL";
	}

	// //////////////////////////////////////////////////////////////////////////
	// flow object properties methods
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * getProperties
	 * 
	 * @return NSRecord
	 */
	public NSRecord getProperties() {
		NSRecord prop;

		prop = super.getProperties();

		return prop;
	}

	// //////////////////////////////////////////////////////////////////////////
	// flow object cover methods
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * getCondition
	 * 
	 * @return String
	 */
	public String getCondition() {
		return condition;
	}

	/**
	 * setCondition
	 * 
	 * @param condition
	 *            String
	 */
	public void setCondition(String condition) {
		this.condition = condition;
	}

	/**
	 * getValues
	 * 
	 * @return Values
	 */
	public Values getValues() {
		Object[][] o =
		{
			{}
		};
		// The row array holds no key/value pair, so the condition is added by the explicit put
		// below.
		Values v = super.getValues().copyFrom(new Values(o));

		v.put(KEY_DO_UNTIL_CONDITION, condition);
		return v;
	}

	/**
	 * setValues
	 * 
	 * @param val
	 *            Values
	 */
	public void setValues(Values val) {
		// A null map returns before the superclass is updated, so every field, including the
		// condition, is left unchanged.
		if (val == null)
			return;

		super.setValues(val);
		// The condition is overwritten on every non-null call, so a map without the key replaces
		// any earlier condition.
		condition = val.getString(KEY_DO_UNTIL_CONDITION);
	}

	/**
	 * getAsData
	 * 
	 * @return IData
	 */
	public IData getAsData() {
		IData val;
		IDataCursor ic;

		val = super.getAsData();
		ic = val.getCursor();
		// The condition is written with no null check, unlike the switch key in
		// FlowSwitch.getAsData.
		IDataUtil.put(ic, KEY_DO_UNTIL_CONDITION, condition);
		ic.destroy();
		return val;
	}

	/**
	 * setFromData
	 * 
	 * @param val
	 *            IData
	 */
	public void setFromData(IData val) {
		IDataCursor ic;

		// Same null guard as setValues: nothing is parsed, and no cursor is opened.
		if (val == null)
			return;

		super.setFromData(val);

		ic = val.getCursor();
		condition = IDataUtil.getString(ic, KEY_DO_UNTIL_CONDITION);
		ic.destroy();
	}

	/**
	 * getStateValues
	 * 
	 * @return Values
	 */
	public Values getStateValues() {
		Values v;

		v = super.getStateValues();

		return v;
	}

	/**
	 * setStateValues
	 * 
	 * @param val
	 *            Values
	 */
	public void setStateValues(Values val) {
		super.setStateValues(val);

		// The condition is restored from the same map as the saved state, because getStateValues
		// adds no keys of its own and this element keeps no per-run state.
		this.setValues(val);

	}

	// //////////////////////////////////////////////////////////////////////////
	// flow interpreter methods
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * init
	 * 
	 * @param state
	 *            FlowState
	 */
	public void init(FlowState state) {
		// Nothing is reset here, because this element has no execution state to clear.
		super.init(state);
	}

	/**
	 * Returns the named node only when it is a service, and null when the node is missing or of
	 * another type.
	 */
	private NSService getService(Namespace ns, NSName name) {
		NSNode svc;
		svc = ns.getNode(name);
		if (svc == null)
			return null;
		if (svc.getNodeTypeObj().equals(NSService.TYPE))
			return (NSService) svc;
		return null;
	}

	/**
	 * invoke
	 * 
	 * @param state
	 *            FlowState
	 */
	public void invoke(FlowState state) {
		// Only ends this step. The condition text plays no part in this method.
		state.setDone(true);

	}

	/**
	 * getReportable
	 * 
	 * @return Values
	 */
	public Values getReportable() {
		Values v = super.getReportable().copyFrom(
				new Values(new Object[][]
				{
				{ KEY_DO_UNTIL_CONDITION, condition } }));
		return v;
	}

	@Override
	public void regexSearchCurrent(String searchStr, Collection<Item> items, boolean substitutionEnabled) {
        // "condition"
        List<String> conditions = SearchUtil.getPathFromExpression(getCondition(), false);
		items.addAll(conditions.stream().filter(s -> SearchUtil.matches(searchStr, s))
				.map(s -> new Item(new FlowBody(), ((FlowPathInfo) FlowPathInfo.current()).createPath(this, KEY_DO_UNTIL_CONDITION, s)))
				.collect(Collectors.toList()));

    }

    @Override
	public void exactSearchCurrent(SearchData searchData) {
        // determine what signature to use
        FlowRoot root = (FlowRoot) getFlowRoot();
        // The pipeline signature in force at this element is used to resolve the condition's paths
        // against the searched path.
        NSSignature sig = root.getSignatureState(searchData.getNamespace(), searchData.getSvcSignature()).getPipelineSignature(this);

        // "condition"
        // no array indices in condition key. Item to highlight will be the matching path in the key
        List<String> conditions = SearchUtil.getPathFromExpression(getCondition(), true);
		// A path is kept only when matchExpressions returns a non-empty string, and each kept path
		// becomes one Item for the "condition" key.
		searchData.getList()
				.addAll(conditions
						.stream().filter(c -> !Strings
								.isEmpty(SearchUtil.matchExpressions(c, searchData.getSearchPath(), sig, searchData.getLoopArrays())))
						.map(c -> new Item(new FlowBody(), ((FlowPathInfo) FlowPathInfo.current())
								.createPath(this, KEY_DO_UNTIL_CONDITION, c)))
						.collect(Collectors.toList()));


    }

}
