/*
 * Keeps a process-wide registry, held by one private singleton, that maps schema component names
 * (QName) to namespace names (NSName). Entries are grouped first into four categories, then by
 * doctype domain. register and unregister choose the category from an NSField's role, and resolve
 * looks names up. setDomainIData and getDomainIData load and export the whole registry as nested
 * IData under the same four category keys. Every public method that touches the maps is static
 * synchronized, so access through them is serialized on the class lock.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.util.QName;

import java.util.HashMap;
import java.util.Iterator;

public class SchemaDoctypeRegistry {
 static final SchemaDoctypeRegistry _sdr = new SchemaDoctypeRegistry();
 
 /**
  * Each table maps a doctype domain to its own QName-to-NSName map; register creates that inner
  * map on the domain's first registration.
  */
 HashMap<String,HashMap<QName,NSName>> legacyRecords  = new HashMap<String,HashMap<QName,NSName>>();
 HashMap<String,HashMap<QName,NSName>> complexTypes  = new HashMap<String,HashMap<QName,NSName>>();

 HashMap<String,HashMap<QName,NSName>> elements  = new HashMap<String,HashMap<QName,NSName>>();
 HashMap<String,HashMap<QName,NSName>> attributes  = new HashMap<String,HashMap<QName,NSName>>();
 

 public static final SchemaDoctypeRegistry current() {
	 return _sdr;
 }
 
 private SchemaDoctypeRegistry() { }

 /**
  * Register an NSName as the resolution of a given QName within a doctype domain.
  */
  

public static final synchronized boolean register(NSField rec){
	// Role 5 goes to attributes, 3 to complexTypes, and 1 and 11 to elements, all keyed by
	// getSchemaComponentName. Role 0 goes to legacyRecords keyed by getSchemaTypeName instead. A
	// role-0 field without a type name, or any other role, returns true without storing anything.
	boolean successful=false;
	 if (rec.role()==5){
		 HashMap<String,HashMap<QName,NSName>> roleData=current().attributes;
		 QName qn=rec.getSchemaComponentName();
		 if (roleData!=null)successful=register(qn,rec.getNSName(),rec.getDocTypeDomain(),roleData);
	 }else if (rec.role()==3){ 
		 HashMap<String,HashMap<QName,NSName>> roleData=null;
		 roleData=current().complexTypes;
		 QName qn=rec.getSchemaComponentName();
		 if (roleData!=null)successful=register(qn,rec.getNSName(),rec.getDocTypeDomain(),roleData);
	 }else if (rec.role()==1 || rec.role()==11){
		 HashMap<String,HashMap<QName,NSName>> roleData=null;		 
		 roleData=current().elements;
		 QName qn=rec.getSchemaComponentName();
		 if (roleData!=null)successful=register(qn,rec.getNSName(),rec.getDocTypeDomain(),roleData);
	 }else if (rec.role()==0){
		 QName qn=rec.getSchemaTypeName();
		 if (qn==null)return true;
		 successful=register(qn,rec.getNSName(),rec.getDocTypeDomain(),current().legacyRecords);
		 }else{
		 return true;//other roles are not tracked
	 }	 
	 return successful;
 }

 /**
  * Uses the same role dispatch as register. It returns false only when the domain is null or the
  * table has no map for it; otherwise it returns true, even if nothing was removed.
  */
 public static final synchronized boolean unregister(NSField rec){
	 boolean successful=false;
	 if (rec.role()==5){
		 HashMap<String,HashMap<QName,NSName>> roleData=current().attributes;
		 QName qn=rec.getSchemaComponentName();
		 successful=unregister(qn,rec.getNSName(),rec.getDocTypeDomain(),roleData);
	 }else if (rec.role()==3){ 
		 HashMap<String,HashMap<QName,NSName>> roleData=null;
		 roleData=current().complexTypes;
		 QName qn=rec.getSchemaComponentName();
		 successful=unregister(qn,rec.getNSName(),rec.getDocTypeDomain(),roleData);
	 }else if (rec.role()==1 || rec.role()==11){
		 HashMap<String,HashMap<QName,NSName>> roleData=null;		 
		 roleData=current().elements;
		 QName qn=rec.getSchemaComponentName();
		 successful=unregister(qn,rec.getNSName(),rec.getDocTypeDomain(),roleData);
	 }else if (rec.role()==0){
		 QName qn=rec.getSchemaTypeName();
		 if (qn==null)return true;
		 
		 successful=unregister(qn,rec.getNSName(),rec.getDocTypeDomain(),current().legacyRecords);
	 }else{
		 return true;//other roles are not tracked
	 }
	 
	 return successful;
 }


 /**
  * Creates the domain's inner map on first use, then puts unconditionally, so it always returns
  * true and a later NSName for the same QName replaces the earlier one. A null domain becomes a
  * HashMap null key.
  */
 static final  boolean register(QName qn,NSName nsn, String domain, HashMap<String,HashMap<QName,NSName>> roleData){
	 HashMap<QName,NSName> map = null;
	 map = roleData.get(domain);
	 if (map==null){
		 map = new HashMap<QName,NSName>();
		 roleData.put(domain,map);
	 }
	 map.put(qn,nsn);
	 return true;
 }

 /**
  * Removes the entry only if it still points to the given NSName, so unregistering a stale field
  * leaves a newer registration for the same QName in place.
  */
 final static boolean unregister(QName qn,  NSName nsn, String domain,HashMap<String,HashMap<QName,NSName>> roleData){

	 HashMap<QName,NSName> map = null;
     map = roleData.get(domain);
     if (domain!=null && map!=null) {
    	 NSName old = map.get(qn);
         if (old!=null && old.equals(nsn))
           {
             map.remove(qn);
           }
           return true;
       }
     return false;
 }

 /**
  * Looks only in legacyRecords, where role-0 fields are registered; an unknown domain or QName
  * gives null.
  */
 public static synchronized NSName resolve(QName qn, NSRecord rec){
	 String domain=rec.getDocTypeDomain();
	 HashMap<QName,NSName> map = null;
	  map = current().legacyRecords.get(domain);
     if (map==null){
         return null;
     }
     return map.get(qn);
 }

 /**
  * Not synchronized itself; the lock is taken by the three-argument resolve it delegates to.
  */
 public static NSName resolve(QName qn, NSField rec,int role){
	 String domain=rec.getDocTypeDomain();
	 return resolve(qn,domain,role);
 }

 /**
  * Roles other than 5, 3, 1 and 11 select no table and return null, so legacyRecords is reachable
  * only through the NSRecord overload.
  */
 public static synchronized NSName resolve(QName qn, String domain,int role){
	 HashMap<QName,NSName> map = null;
	 HashMap<String,HashMap<QName,NSName>> roleData =null;
	 if (role==5)roleData=current().attributes;
	 if (role==3)roleData=current().complexTypes;
	 if (role==1 || role==11)roleData=current().elements;
	 if (roleData==null)return null;
	  map = roleData.get(domain);
    if (map==null){
        return null;
    }
    return map.get(qn);
 }


 //-----------------------------SETTERS
 
 public static synchronized void setDomainIData(IData idata) {
	   // Each of the four category keys is optional: a missing key leaves that table unchanged,
	   // and a present one is merged per domain by setRoleIData. Each lookup uses cursor.first
	   // with the key, so the order of keys in the input does not matter.
	   IDataCursor cursor = idata.getCursor();
	   if (cursor.first("legacyRecords")){
		   setRoleIData((IData)cursor.getValue(),current().legacyRecords);
	   }
	   
	   if (cursor.first("elements")){
		   setRoleIData((IData)cursor.getValue(),current().elements);
	   }

	   if (cursor.first("complexTypes")){
		   setRoleIData((IData)cursor.getValue(),current().complexTypes);
	   }

	   if (cursor.first("attributes")){
		   setRoleIData((IData)cursor.getValue(),current().attributes);
	   }
 }
 
 /**
  * Handles the first entry before the loop because cursor.first positions on it and next moves
  * past it; an empty IData does nothing. Domains in the input get their QName map replaced by
  * setMap, and domains absent from the input keep their entries.
  */
 public static synchronized void setRoleIData(IData idata,HashMap<String,HashMap<QName,NSName>> roleData) {
	 IDataCursor cursor = idata.getCursor();
	 if (cursor.first()){
		   String name = cursor.getKey();
		   HashMap<QName,NSName> map = roleData.get(name);
		   if (map==null){
			   map = new HashMap<QName,NSName>();
		   roleData.put(name, map);
		   }
		   setMap((IData)cursor.getValue(),map);
		
	   while (cursor.next()){
		   name = cursor.getKey();
		   map = roleData.get(name);
		   if (map==null){
			   map = new HashMap<QName,NSName>();
		   roleData.put(name, map);
		   }
		   setMap((IData)cursor.getValue(),map);
	   }
	   }
	 }
 
/**
 * Clears the map first, so afterwards it holds exactly the input's entries. Each key is split at
 * its first '#': the text after it is the first argument to QName.create, and the text up to, not
 * including, the character before '#' is the second. For "ab#c" (i=2) these are "c" and "a". A key
 * with no '#' makes substring(0, -2) throw StringIndexOutOfBoundsException.
 */
static synchronized void setMap(IData data, HashMap<QName, NSName> map) {
	 map.clear();
	 IDataCursor cursor = data.getCursor();
	 if (cursor.first()){
		 String qn= cursor.getKey();
		 int i=qn.indexOf('#');
	    map.put(QName.create(qn.substring(i+1),qn.substring(0, i-1)), NSName.create((String)cursor.getValue()));
	     while (cursor.next()){
	    	 qn = cursor.getKey();

	    	 i=qn.indexOf('#');
			 map.put(QName.create(qn.substring(i+1),qn.substring(0, i-1)), NSName.create((String)cursor.getValue()));
	       }
	     }		
	}
// -----------------------GETTERS 

 public static synchronized IData getDomainIData() {
	 // Exports the four tables under the same keys setDomainIData reads, so its output can be fed
	 // back to restore the registry.
	 IData data = IDataFactory.create();
	 IDataCursor idc = data.getCursor();
	 idc.insertAfter("legacyRecords", getRoleIData(current().legacyRecords));
	 idc.insertAfter("elements", getRoleIData(current().elements));
	 idc.insertAfter("complexTypes", getRoleIData(current().complexTypes));
	 idc.insertAfter("attributes", getRoleIData(current().attributes));
	 return data;
}

 /**
  * Adds one entry per domain, holding that domain's QName map converted by getMap; HashMap
  * iteration leaves the domain order unspecified.
  */
 public static synchronized IData getRoleIData(HashMap<String,HashMap<QName,NSName>> roleData) {
		 
	 IData data = IDataFactory.create();
	 IDataCursor idc = data.getCursor();
	 Iterator<String> keys =  roleData.keySet().iterator();
	 while (keys.hasNext()){
		 String key = keys.next();
	  IData temp = getMap(roleData.get(key));
	  idc.insertAfter(key, temp);
	 }
	 idc.destroy();
return data;
}

static synchronized IData getMap(HashMap<QName, NSName> map) {
	 // Each row pairs QName.toString() with NSName.toString(), so every value is a String,
	 // matching the cast in setMap; the table has exactly one row per map entry.
	 Object[][] table = new Object[map.size()][2];
	 Iterator<QName> keys = map.keySet().iterator();
	 int i=0;
     while (keys.hasNext()){
       Object key = keys.next();
       table[i][0]=key.toString();
       table[i][1]=map.get(key).toString();
       i++;
     }	 
		return IDataFactory.create(table);
	}
}
