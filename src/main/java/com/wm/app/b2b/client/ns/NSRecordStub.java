package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.EventDescription;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSType;

/**
 * Client-side stub for a record node.
 */
public class NSRecordStub extends NSNodeStub
{
  /**
   * Null counts as false in isNotificationRecord.
   */
  Boolean isNotificationRecord;

  /*
  The record's event description; when set, the record can be published.
  */
  EventDescription eventDescription;
  
  /*
  Indicates whether the record requires XML support, for example because it
  contains a field of type MIXED_OBJECT or SOAP_OBJECT.
  */
  Boolean isXmlRecord;
  
    /**
  * When a wM JSON type is used then this property will be true.
  */
  Boolean isJson;
  
   /**
  * When an avro document type is used, then this will be true.
  */
  Boolean isAvro;
  
   /**
  * When avro document type with schema registry is used, then this will be true.
  */
    Boolean isUsingSchemaRegistry;
  
    
  // role
  byte recordRole;

  
/**
* Constructor:
*/
  public NSRecordStub(NSPackage nsPackage, NSName nsName, NSType nsType)
  {
  	super(nsPackage, nsName, nsType, null);
  }
  
  
 public EventDescription getEventDescription() {
	 return this.eventDescription;
 }
  
   
  /**
   * Returns the raw Boolean, which is null if never set. isNotificationRecord and isXmlRecord
   * instead map null to false.
   */
  public Boolean isJson() {
  	  return isJson;
  }
  
  
  public void setIsJson(Boolean isJson) {
  	this.isJson = isJson;
  }
  
    /**
     * Null if never set.
     */
    public Boolean isAvro() {
  	  return isAvro;
  }
  
  
  public void setIsAvro(Boolean isAvro) {
  	this.isAvro = isAvro;
  }

    /**
     * Null if never set.
     */
    public Boolean isUsingSchemaRegistry() {
  	  return this.isUsingSchemaRegistry;
  }
  
  
  public void setIsUsingSchemaRegistry(Boolean s) {
  	this.isUsingSchemaRegistry = s;
  }
  
  
    /**
     * Returns true when this record can be used in a publication service.
     */
    public boolean isPublishableRecord()    {
        // Publishable exactly when an event description has been set.
        return this.eventDescription != null;        
    }
  
    
    public void setEventDescription(EventDescription ed)    {
        this.eventDescription = ed;
    }
  
 
  public void setNotificationRecordFlag(Boolean b){
    this.isNotificationRecord = b;
  }
  
  public boolean isNotificationRecord(){
    return this.isNotificationRecord != null && this.isNotificationRecord; //a null value is also considered as not a notification
  }
  
  public void setXmlRecordFlag(Boolean b){
   this.isXmlRecord = b;
   }
  
  public boolean isXmlRecord(){
  	if(this.isXmlRecord != null){
  	   return this.isXmlRecord;
	 }else{
	   return false;
	 }
  }
  
  /**
   * Stored as given, with no range check.
   */
  public void setRole(byte r) {
  this.recordRole = r;
  }
  
  public byte getRole(){
  return recordRole;
  }
  
}
