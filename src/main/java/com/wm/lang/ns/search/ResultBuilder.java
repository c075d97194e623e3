/*
 * Collects the descriptive fields of one search hit and hands them to SearchResult through
 * build(), which copies each field into a new result. The name, package, type and lock status
 * setters return the builder, so they can be chained after searchResult(). The six boolean flag
 * setters return void, so they must be called as separate statements before build().
 */
package com.wm.lang.ns.search;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSType;

public class ResultBuilder {

	NSName nsName;
	String nodePackage;
	NSType type;
	boolean isPublishable;
	boolean isNotification;
	boolean isXmlRecord;
	boolean isJsonSchemaRecord;
	boolean isAvroSchemaRecord;
	boolean isSchemaRegistryRecord;
	int lockStatus;
	
	public static ResultBuilder searchResult(){
		return new ResultBuilder();
	}
	/**
	 * Each call creates a separate SearchResult from the current field values, so reassigning
	 * builder fields afterwards does not change results already built.
	 */
	public SearchResult build(){
		return new SearchResult(this);
	}
	public ResultBuilder setNodePackage(String nodePackage){
		this.nodePackage = nodePackage;
		return this;
	}
	public ResultBuilder setType(NSType type){
		this.type = type;
		return this;
	}
	public ResultBuilder setLockStatus(int lockStatus){
		this.lockStatus = lockStatus;
		return this;
	}
	public ResultBuilder setNsName(NSName nsName){
		this.nsName = nsName;
		return this;
	}
	public void setPublishable(boolean isPublishable) {
		this.isPublishable = isPublishable;
	}
	public void setNotification(boolean isNotification) {
		this.isNotification = isNotification;
	}
	public void setXmlRecord(boolean isXmlRecord) {
		this.isXmlRecord = isXmlRecord;
	}
	public void setJsonSchemaRecord(boolean isJsonSchemaRecord) {
		this.isJsonSchemaRecord = isJsonSchemaRecord;
	}
	public void setAvroSchemaRecord(boolean isAvroSchemaRecord) {
		this.isAvroSchemaRecord = isAvroSchemaRecord;
	}
	public void setSchemaRegistryRecord(boolean isSchemaRegistryRecord) {
		this.isSchemaRegistryRecord = isSchemaRegistryRecord;
	}
	
}
