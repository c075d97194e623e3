/*
 * Represents one node found by a search: its name, package, type, lock status and descriptive
 * flags, plus matched items and informational messages. Instances are made by ResultBuilder within
 * the package or decoded from an IData by the public constructor. getIData encodes them back under
 * the same SearchConstants keys, writing booleans as strings and converting items and infos
 * through SearchUtil. setIData does nothing, so decoding must go through the constructor.
 */
package com.wm.lang.ns.search;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.Namespace;
import com.wm.util.coder.IDataCodable;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;

public class SearchResult implements IDataCodable {
	private NSName nsName;
	private String nodePackage;
	private NSType type;
	/**
	 * setLockStatus accepts null, but getLockStatus unboxes this value to int, so it must be
	 * non-null when read.
	 */
	private Integer lockStatus;
	private boolean isPublishable;
	private boolean isNotification;
	private boolean isXmlRecord;
	private boolean isJsonSchemaRecord;
	private boolean isAvroSchemaRecord;
	private boolean isSchemaRegistryRecord;
	/**
	 * LinkedHashSet keeps insertion order and skips an element equal to one already present;
	 * getIData fills its item array in this order.
	 */
	private Collection<Item> items = new LinkedHashSet<Item>();
	private Collection<Info> infos = new LinkedHashSet<Info>();


	SearchResult() {
	}
	
	
	SearchResult(ResultBuilder resultBuilder){
		this();
		this.nsName = resultBuilder.nsName;
		this.nodePackage  = resultBuilder.nodePackage;
		this.type = resultBuilder.type;
		this.lockStatus = resultBuilder.lockStatus;
		this.isNotification = resultBuilder.isNotification;
		this.isPublishable = resultBuilder.isPublishable;
		this.isXmlRecord = resultBuilder.isXmlRecord;
		this.isJsonSchemaRecord = resultBuilder.isJsonSchemaRecord;
		this.isAvroSchemaRecord = resultBuilder.isAvroSchemaRecord;
		this.isSchemaRegistryRecord = resultBuilder.isSchemaRegistryRecord;
	}

	@SuppressWarnings("static-access")
	public SearchResult(Namespace ns, IData data) {
		this();
		// Each read below opens a fresh cursor on the same data, so the order of the reads does
		// not matter.
		String nsName = IDataUtil.getString(data.getCursor(), SearchConstants.NODE_NAME);
		this.nsName = NSName.create(nsName);
		nodePackage = IDataUtil.getString(data.getCursor(),SearchConstants.NODE_PKG);
		// Starts from a fresh NSType and replaces it only when the stored value is already an
		// NSType, so a missing or differently typed entry still leaves type non-null.
		type = NSType.create();
		Object typeObj = IDataUtil.get(data.getCursor(), SearchConstants.NODE_NSTYPE);
		if (typeObj instanceof NSType) {
			type = (NSType) typeObj;
		}
		// A missing lock status decodes as 0.
		lockStatus = IDataUtil.getInt(data.getCursor(),SearchConstants.LOCK_STATUS,0);
		isPublishable = IDataUtil.getBoolean(data.getCursor(), SearchConstants.IS_PUBLISHABLE);
		isNotification = IDataUtil.getBoolean(data.getCursor(), SearchConstants.IS_NOTIFICATION);
		isXmlRecord = IDataUtil.getBoolean(data.getCursor(), SearchConstants.IS_XMLRECORD);
		isJsonSchemaRecord = IDataUtil.getBoolean(data.getCursor(), SearchConstants.IS_JSONSCHEMA_RECORD);
		isAvroSchemaRecord = IDataUtil.getBoolean(data.getCursor(), SearchConstants.IS_AVROSCHEMA_RECORD);
		isSchemaRegistryRecord = IDataUtil.getBoolean(data.getCursor(), SearchConstants.IS_SCHEMAREGISTRY_RECORD);
		IData[] infoArray = IDataUtil.getIDataArray(data.getCursor(), SearchConstants.INFO);
		// A missing info array is treated as empty; each entry becomes an Info built from its code
		// string, mapped through InfoCode.getInfoCode, and its message.
		for (int i = 0; infoArray != null && i < infoArray.length; i++) {
			addInfo(new Info(Info.InfoCode.getInfoCode(IDataUtil.getString(infoArray[i].getCursor(), SearchConstants.INFO_CODE)), IDataUtil.getString(infoArray[i].getCursor(), SearchConstants.INFO_MESSAGE)));
		}
		IData[] itemIDataArray = IDataUtil.getIDataArray(data.getCursor(),SearchConstants.ITEMS);
		// A missing items array is replaced by an empty one, so the loop runs zero times.
		for(IData itemData: itemIDataArray == null ? new IData[0] : itemIDataArray){
			String itemPath = IDataUtil.getString(itemData.getCursor(),SearchConstants.ITEM_PATH);
			// The location is stored as the simple class name of a LocationType subclass, and this
			// string must be present because equals is called on it.
			String locationTypeStr = IDataUtil.getString(itemData.getCursor(),SearchConstants.ITEM_LOCATION);
			IData[] itemInfo = IDataUtil.getIDataArray(itemData.getCursor(),SearchConstants.INFO);
			LocationType locationType = null;
			// Names are compared exactly, so "DocBody" gives a DocBody; an unrecognised name
			// leaves locationType null, and the item is still created with it.
			if(locationTypeStr.equals(FlowBody.class.getSimpleName())){
				locationType = new FlowBody();
			}else if(locationTypeStr.equals(DocBody.class.getSimpleName())){
				locationType = new DocBody();
			}else if(locationTypeStr.equals(Input.class.getSimpleName())){
				locationType = new Input();
			}else if(locationTypeStr.equals(Output.class.getSimpleName())){
				locationType = new Output();
			}else if(locationTypeStr.equals(TriggerBody.class.getSimpleName())){
				locationType = new TriggerBody();
			}
			Item item = new Item(locationType, itemPath);
			if(itemInfo!= null){
				for(int i =0; i < itemInfo.length;i++){
					item.addItemInfo(new Info(Info.InfoCode.getInfoCode(IDataUtil.getString(itemInfo[i].getCursor(),SearchConstants.INFO_CODE)), IDataUtil.getString(itemInfo[i].getCursor(),SearchConstants.INFO_MESSAGE)));
				}
			}
			// item is never null here, so every decoded entry is offered to the set.
			addResult(item);
		}
		
	}

	public void addResult(Item item) {
		if (item != null) {
			items.add(item);
		}
	}

	public void addInfo(Info info){
		// Unlike addResult, this method does not filter out null, so a null info is added to the
		// set.
		infos.add(info);
	}
	
	public Collection<Info> getInfos(){
		return infos;
	}
	
	public void addResult(Collection<Item> newItems) {
		// Null elements in newItems are not filtered out here, unlike in the single-item
		// addResult.
		items.addAll(newItems);
	}

	/**
	 * Returns the live set, so anything a caller adds to it changes this result directly.
	 */
	public Collection<Item> getItems() {
		return items;
	}

	public boolean hasResults() {
		return !items.isEmpty();
	}
	
	public int getLockStatus(){
		return lockStatus;
	}
	public void setLockStatus(Integer lockStatus){
		this.lockStatus = lockStatus;
	}
	@Override
	public void setIData(IData idata) {
		
	}

	@Override
	public IData getIData() {
		IData iData = IDataFactory.create();
		// A null name is written as a null value, and the type is stored as the NSType object
		// itself, which matches the instanceof check in the decoding constructor.
		IDataUtil.put(iData.getCursor(), SearchConstants.NODE_NAME, nsName == null ? null : nsName.getFullName());
		IDataUtil.put(iData.getCursor(),SearchConstants.NODE_PKG, nodePackage);
		IDataUtil.put(iData.getCursor(),SearchConstants.NODE_NSTYPE, type);	
		// String.valueOf turns each flag into "true" or "false".
		IDataUtil.put(iData.getCursor(), SearchConstants.IS_PUBLISHABLE, String.valueOf(isPublishable));
		IDataUtil.put(iData.getCursor(), SearchConstants.IS_NOTIFICATION, String.valueOf(isNotification));
		IDataUtil.put(iData.getCursor(), SearchConstants.IS_XMLRECORD, String.valueOf(isXmlRecord));
		IDataUtil.put(iData.getCursor(), SearchConstants.IS_JSONSCHEMA_RECORD, String.valueOf(isJsonSchemaRecord));
		IDataUtil.put(iData.getCursor(), SearchConstants.IS_AVROSCHEMA_RECORD, String.valueOf(isAvroSchemaRecord));
		IDataUtil.put(iData.getCursor(), SearchConstants.IS_SCHEMAREGISTRY_RECORD, String.valueOf(isSchemaRegistryRecord));
		IDataUtil.put(iData.getCursor(),SearchConstants.LOCK_STATUS,lockStatus);
		IDataUtil.put(iData.getCursor(),SearchConstants.INFO,SearchUtil.toIData(infos));
		// The array is sized to the set before iterating, and count advances once per item, so for
		// three items slots 0, 1 and 2 are filled in insertion order.
		IData[] itemIDataArray = new IData[items.size()];
		Iterator<Item> itemIterator = items.iterator();
		Item item = null;
		IData itemData = null;
		int count=0;
		while(itemIterator .hasNext()){
			item = itemIterator.next();
			itemData = SearchUtil.toIData(item);
			itemIDataArray[count++]=itemData ;
		}
		
		IDataUtil.put(iData.getCursor(),SearchConstants.ITEMS,itemIDataArray);
		return iData;
	}

	public NSName getNSName() {
		return nsName;
	}

	public String getNodePackage() {
		return nodePackage;
	}

	public NSType getType() {
		return type;
	}


	public boolean isPublishable() {
		return isPublishable;
	}


	public void setPublishable(boolean isPublishable) {
		this.isPublishable = isPublishable;
	}


	public boolean isNotification() {
		return isNotification;
	}


	public void setNotification(boolean isNotification) {
		this.isNotification = isNotification;
	}


	public boolean isXmlRecord() {
		return isXmlRecord;
	}


	public void setXmlRecord(boolean isXmlRecord) {
		this.isXmlRecord = isXmlRecord;
	}
	
	public boolean isJsonSchemaRecord() {
		return isJsonSchemaRecord;
	}

	public void setJsonSchemaRecord(boolean jsonSchemaRecord) {
		isJsonSchemaRecord = jsonSchemaRecord;
	}

	public boolean isAvroSchemaRecord() {
		return isAvroSchemaRecord;
	}

	public void setAvroSchemaRecord(boolean avroSchemaRecord) {
		isAvroSchemaRecord = avroSchemaRecord;
	}
	public boolean isSchemaRegistryRecord() {
		return isSchemaRegistryRecord;
	}

	public void setSchemaRegistryRecord(boolean isSchemaRegistryRecord) {
		this.isSchemaRegistryRecord = isSchemaRegistryRecord;
	}

}
