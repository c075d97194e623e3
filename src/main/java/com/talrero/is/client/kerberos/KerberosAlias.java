/*
 * Carries the six settings of a Kerberos alias and converts them to and from an IData document
 * whose keys are the field names with a capital first letter, for example krbAliasName under
 * KrbAliasName. The IData constructor hands its document to setIData, which reads every key
 * through one cursor, while getIData builds a fresh document holding the same six keys. The two
 * directions use identical key strings, so a document from getIData can be fed back to the IData
 * constructor.
 */
package com.talrero.is.client.kerberos;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.coder.IDataCodable;

/**
 * Java representation of the alias for Kerberos, convertible to and from idata format.
 * 
 */

public class KerberosAlias implements IDataCodable {

    private String krbAliasName;
    private String jaasContext;
    private String principalName;
    private String principalPassword;
    private String servicePrincipalName;
    private String servicePrincipalNameFormat;
    
    /**
     * Every field is taken from the document; a null document fails with a NullPointerException at
     * getCursor.
     */
    public KerberosAlias(IData data) {
    	setIData(data);
    }
    
    /**
     * Create KerberosAlias Java representation of the alias for Kerberos from its individual values.
     */
    public KerberosAlias(String krbAliasName, String jaasContext,  String principalName, String principalPassword, String servicePrincipalName, String servicePrincipalNameFormat) {
    	this.krbAliasName = krbAliasName;
    	this.jaasContext = jaasContext;
    	this.principalName = principalName;
    	this.principalPassword = principalPassword;
    	this.servicePrincipalName = servicePrincipalName;
    	this.servicePrincipalNameFormat = servicePrincipalNameFormat;
    }
    
	public String getKrbAliasName() {
		return krbAliasName;
	}
	
	public void setKrbAliasName(String krbAliasName) {
		this.krbAliasName = krbAliasName;
	}
	
	public String getJaasContext() {
		return jaasContext;
	}
	
	public void setJaasContext(String jaasContext) {
		this.jaasContext = jaasContext;
	}
	
	public String getPrincipalName() {
		return principalName;
	}
	
	public void setPrincipalName(String principalName) {
		this.principalName = principalName;
	}
	
	public String getPrincipalPassword() {
		return principalPassword;
	}
	
	public void setPrincipalPassword(String principalPassword) {
		this.principalPassword = principalPassword;
	}
	
	public String getServicePrincipalName() {
		return servicePrincipalName;
	}
	
	public void setServicePrincipalName(String servicePrincipalName) {
		this.servicePrincipalName = servicePrincipalName;
	}
	
	public String getServicePrincipalNameFormat() {
		return servicePrincipalNameFormat;
	}
	
	public void setServicePrincipalNameFormat(String servicePrincipalNameFormat) {
		this.servicePrincipalNameFormat = servicePrincipalNameFormat;
	}
	
	@Override
	public void setIData(IData idata) {
		// One cursor serves all six reads, and each value goes through its setter, so any setter
		// logic also applies to loaded data.
		IDataCursor idc = idata.getCursor();
		 
		this.setKrbAliasName(IDataUtil.getString(idc, "KrbAliasName"));
		this.setJaasContext(IDataUtil.getString(idc, "JaasContext"));
		this.setPrincipalName(IDataUtil.getString(idc, "PrincipalName"));
		this.setPrincipalPassword(IDataUtil.getString(idc, "PrincipalPassword"));
		this.setServicePrincipalName(IDataUtil.getString(idc, "ServicePrincipalName"));
		this.setServicePrincipalNameFormat(IDataUtil.getString(idc, "ServicePrincipalNameFormat")); 
		
		// The cursor is released only after all six reads; the document itself is not modified.
		idc.destroy();
	}

	@Override
	public IData getIData() {
		// A new document is made on each call, so editing the returned IData does not change this
		// alias.
		IData krbAlias = IDataFactory.create();
		
		IDataCursor idc = krbAlias.getCursor();
		 
		// Each insertAfter places its key after the one just added, giving the order KrbAliasName
		// through ServicePrincipalNameFormat.
		idc.insertAfter("KrbAliasName", krbAliasName);
		idc.insertAfter("JaasContext", jaasContext);
		idc.insertAfter("PrincipalName", principalName);
		idc.insertAfter("PrincipalPassword", principalPassword);
		idc.insertAfter("ServicePrincipalName", servicePrincipalName);
		idc.insertAfter("ServicePrincipalNameFormat", servicePrincipalNameFormat); 

		idc.destroy();
		
		return krbAlias;
	}


}
