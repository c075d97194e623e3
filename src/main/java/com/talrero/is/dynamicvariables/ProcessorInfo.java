package com.talrero.is.dynamicvariables;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataCodable;

import java.io.Serializable;
import java.util.Objects;

/**
 * Processor information holding object.
 */
public final class ProcessorInfo implements IDataCodable, Serializable{

	private static final long serialVersionUID = 1L;
	
	public static final String CLASS_NAME_PARAM = "className";
	public static final String DEPLOYER_TYPE_PARAM = "deployerType";
	public static final String CATEGORY_PARAM = "category";
	public static final String ORIGIN_ENABLED_PARAM = "originEnabled";

	//Processor name
	private String name;
	//The entry point for an audience. 
	private String className;
	//User understandable name. Same as audience name
	private String deployerType;
	//This is the category that this processor can have populated.
	//A processor can do much more. However, this allows it to be
	//populated by a Lookup.
	private String category;
	// True if the processor is enabled for Origin Server. False by default.
	private boolean originEnabled;
	
	/**
	 * Construct the object.
	 */
	public ProcessorInfo(String name, IData data) {
		this.name = name;
		// The name comes only from the argument. The other fields are filled from the IData, and
		// any of them it lacks stay null, or false for originEnabled.
		setIData(data);
	}
	
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getClassName() {
		return className;
	}
	
	public void setClassName(String className) {
		this.className = className;
	}
	
	public String getDeployerType() {
		return deployerType;
	}
	
	public void setDeployerType(String deployerType) {
		this.deployerType = deployerType;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public boolean isOriginEnabled() {
		return originEnabled;
	}

	public void setOriginEnabled(boolean originEnabled) {
		this.originEnabled = originEnabled;
	}
	

	@Override
	public void setIData(IData idata) {
		IDataCursor cursor = idata.getCursor();
		while(cursor.next()) {
			String key = cursor.getKey();
			switch(key) {
			case CLASS_NAME_PARAM: 
				// Values are turned into text with toString, so non-string values written by
				// getIData read back as well.
				setClassName(Objects.toString(cursor.getValue(), null));
				break;
			case DEPLOYER_TYPE_PARAM: 
				setDeployerType(Objects.toString(cursor.getValue(), null));
				break;
			case CATEGORY_PARAM: 
				setCategory(Objects.toString(cursor.getValue(), null));
				break;
			case ORIGIN_ENABLED_PARAM: 
				// parseBoolean yields true only for "true" in any case; any other text gives
				// false. This also reads back the Boolean that getIData stores.
				setOriginEnabled(Boolean.parseBoolean(cursor.getValue().toString()));
				break;
			default:
				// An unknown key is logged and skipped, and reading continues with the next key.
				DynamicVariablesLogger.logError(48, key);
			}				
		}
		cursor.destroy();
	}


	@Override
	public IData getIData() {
		IData data = IDataFactory.create();
		IDataCursor cursor = data.getCursor();
		cursor.setKey(name);
		cursor.insertAfter(CLASS_NAME_PARAM, className);
		cursor.insertAfter(DEPLOYER_TYPE_PARAM, deployerType);
		cursor.insertAfter(CATEGORY_PARAM, category);
		// This stores a Boolean object, not text. setIData reads it back through toString.
		cursor.insertAfter(ORIGIN_ENABLED_PARAM, originEnabled);
		cursor.destroy();
		return data;
	}
	
	@Override
	public int hashCode() {
		// Equality and hashing use only the name, so the name must not be null. Two infos with the
		// same name count as equal even if their other fields differ.
		return this.name.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj instanceof ProcessorInfo) {
			ProcessorInfo bean = (ProcessorInfo) obj;
			return this.name.equals(bean.name);
		}
		return false;
	}
}
