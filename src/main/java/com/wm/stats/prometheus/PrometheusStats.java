/*
 * Holds one metric sample and renders it in the Prometheus text exposition format: a HELP line, a
 * TYPE line, then the sample line with its labels, value and timestamp. The same fields can also
 * be turned into a webMethods IData document through getIData, which nests labels only when there
 * are any. Setters and addLabels change the state that both outputs read, so both reflect the
 * latest changes.
 */
package com.wm.stats.prometheus;

import com.talrero.is.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataCodable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PrometheusStats implements IDataCodable,Serializable{
	private static final long serialVersionUID = 1L;
	private String statName;
	private String help; 
	private String type;
	/**
	 * A HashMap, so labels print in hash iteration order rather than the order they were added,
	 * and adding an existing key replaces its value.
	 */
	private Map<String,String> labels = new HashMap<String,String>();
	private String value; 
	private String timestamp;
	
	/**
	 * Fixes the type to "gauge"; labels always start empty and are added afterwards with
	 * addLabels.
	 */
	public PrometheusStats(String statName,String value,String timestamp,String help){
		this(statName,value,timestamp,help,"gauge");
	}
	public PrometheusStats(String statName,String value,String timestamp,String help,String type){
		this.statName = statName;
		this.value = value;
		this.timestamp = timestamp;
		this.help = help;
		this.type = type;
	}
	public String getStatName() {
		return statName;
	}
	public void setStatName(String statName) {
		this.statName = statName;
	}
	public String getHelp() {
		return help;
	}
	public void setHelp(String help) {
		this.help = help;
	}
	public String getType() {		
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * Returns the live map rather than a copy, so a caller that changes it changes what toString
	 * and getIData emit.
	 */
	public Map<String, String> getAllLabels() {
		return this.labels;
	}
	public void addLabels(String key,String value) {
		this.labels.put(key, value);
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	
	/**
	 * For statName "jvm_mem", help "Memory", type "gauge", label host=a, value "5" and timestamp
	 * "123", this yields "# HELP jvm_mem Memory", "# TYPE jvm_mem gauge" and jvm_mem{host="a"} 5
	 * 123, each ending in a newline; with no labels the braces stay empty, as in "jvm_mem{} 5
	 * 123".
	 */
	public String toString() {
		StringBuilder str = new StringBuilder();
		
		str.append("# HELP "+this.statName+" "+this.help+"\n"
				+ "# TYPE "+this.statName+" "+this.type+"\n"
				+ this.statName+"{");
		
		Set<String> keys = this.labels.keySet();
		
		// Empty before the first label, so commas only appear between labels.
		String comma = "";
		
		for(String k:keys) {
			str.append(comma+k+"=\""+this.labels.get(k)+"\"");
			comma =",";
		}
		// The extra newline leaves a blank line between metrics when several outputs are joined
		// together.
		str.append("} "+this.value+" "+ this.timestamp+"\n\n");
		
		return str.toString();
	}
	
	public void setIData(IData data) {
	}

	public IData getIData() {
		IData data= IDataFactory.create();
		IDataCursor cursor = data.getCursor();
		cursor.insertAfter("statName", this.statName);
		cursor.insertAfter("help", this.help);
		cursor.insertAfter("type", this.type);
		cursor.insertAfter("timestamp", this.timestamp);
		cursor.insertAfter("value", this.value);
		// The "labels" entry is written only when at least one label exists; otherwise the
		// document has no such key.
		if(this.labels!=null && this.labels.size()>0) {
			IDataMap dataMap = new IDataMap(this.labels);
			cursor.insertAfter("labels", dataMap.getIData());	
		}		
		
		cursor.destroy();
		return data;

	}
}
