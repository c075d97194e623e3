/*
 * Keeps the Values object passed at construction and, on each getValues call, copies the
 * superclass's fresh values into it and returns that same instance. The two audit-field entries
 * are set to null in the kept values whenever the fresh values lack them.
 */
package com.wm.app.b2b.client.ns;

import com.talrero.is.util.IDataMap;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

class ClientPlugInService extends ClientService {

	private Values _dataVal; 
	
	public static NSService create(Namespace aNamespace, Values aValues, ContextWrapper aContext) {
		return (NSService) new ClientPlugInService(aNamespace, aValues, aContext);
	}

	ClientPlugInService(Namespace ns, Values vals, ContextWrapper aContextWrapper) {
		super(ns, vals, aContextWrapper);
		_dataVal = vals; 
	}
	
    /**
     * Without kept values, the superclass result is returned unchanged.
     */
    @Override
    public Values getValues() {
    	if(_dataVal != null ) {
    		Values newValues = super.getValues();
    		_dataVal.copyFrom(newValues);
    		// Audit fields missing from the fresh values are cleared in the kept values
    		updateValues(_dataVal, newValues);
    		return _dataVal;
    	}
    	return super.getValues();
    }
	
    
    private void updateValues(Values toValues, Values fromValues) {
    	IDataMap toData = new IDataMap(toValues);
    	IDataMap fromData = new IDataMap(fromValues);
    	updateField(toData, fromData, "auditfields_input");
    	updateField(toData, fromData, "auditfields_output");
    }
    
    /**
     * Only puts null for a missing key and never copies a present value, because copyFrom has
     * already run.
     */
    private void updateField(IDataMap toData, IDataMap fromData, String fieldName) {
    	if(!fromData.containsKey(fieldName)) {
    		toData.put(fieldName, null);
    	}
    }
}
