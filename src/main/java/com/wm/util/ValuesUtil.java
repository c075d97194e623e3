package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Helper class to allow developers to move data back and forth
 * between the IData associated with Values and a standard Java Map.
 */

public class ValuesUtil {

  /**
   * Create a HashMap that contains a name/value pair for every item in the IData
   * contained in the given Values object.
   * @param v the Values object.
   * @return a HashMap.
   */
  public static HashMap getHashMap( Values v ) {
    HashMap map = new HashMap();
    return (HashMap) valuesToMap(v,map);
  }

  /**
   * Create a LinkedHashMap that contains a name/value pair for every item in the IData
   * contained in the given Values object.
   * @param v the Values object.
   * @return a LinkedHashMap.
   */
  public static LinkedHashMap<String,Object> getLinkedHashMap( Values v ) {
    LinkedHashMap<String,Object> map = new LinkedHashMap<String,Object>();
    return (LinkedHashMap<String,Object>) valuesToMap(v,map);
  }

  /**
   * Fill a Map with a name/value pair for every item in the IData
   * contained in the given Values object.
   * @param v the Values object.
   * @param map the Map implementation into which the values should be written.
   * @return the given map.
   */
  public static Map valuesToMap(Values v, Map map) {
    IData data = v.getIData();
    IDataCursor dc = data.getCursor();
    while(dc.next()) {
      String key = (String)dc.getKey();
      // not handling dup keys
      map.put(key, dc.getValue());
    }
    dc.destroy();
    return map;
  }


  /**
   * Put all key/value pairs from the map into an IData and return it wrapped in
   * a Values object.
   * @param map the map implementation to be converted to Values.
   * @return a Values object.
   */
  public static Values getValues(Map map) {
    IData data = IDataFactory.create();
    IDataCursor dc = data.getCursor();
    String key;
    Iterator i = map.keySet().iterator();
    while(i.hasNext()) {
      key = (String)i.next();
      dc.insertAfter(key,map.get(key));
    }
    dc.destroy();
    return Values.use(data);
  }
}
