package com.wm.util;

import com.talrero.is.util.IDataMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

/** 
 * <code>ServerProperties</code> is a special properties object that allows for multi-threaded access.
 *
 */
public class ServerProperties extends Properties {

  /** Holds the data keyed by the property keys. */
  private Map<Object,Object> svrProps = new ConcurrentHashMap();

  /** Callbacks associated with property keys. */
  private Map<String, ArrayList<ServerPropertyCallbackHandle>> callbacks = new HashMap();

  /** For processing property change events. */
  private BlockingQueue<ServerPropertyChange> queue = new ArrayBlockingQueue(250000);

  /** Thread that processes server property events. */
  private ServerPropertyChangeManager mgr = new ServerPropertyChangeManager();

  /**
   * @param pKey
   * @param pVal
   * @return the previous value of the property
   */
  public Object setProperty(String pKey, String pVal) {
    // Only the value is checked here. A null key makes ConcurrentHashMap.put throw, and in both
    // cases nothing is stored.
    if (pVal == null) throw new NullPointerException();
    Object rc = svrProps.put(pKey, pVal);
    // A previous value that is not a String, stored earlier through put, is passed on as null.
    String oldVal = (rc instanceof String) ? (String) rc : null;
    // Only setProperty notifies. It fires even when the new value equals the old one, and put,
    // putAll and remove never notify.
    checkForCallback(pKey, oldVal, pVal);
    return rc;
  }

  /**
   * @see Properties#load(java.io.Reader)
   */
  public void load(Reader pIn) throws IOException {
    super.load(pIn);
  }
	
  public void load(InputStream pIn) throws IOException {
    super.load(pIn);
  }
	
  public void save(OutputStream pOut, String pHeader) {
    super.save(pOut, pHeader);
  }
	
  public void store(Writer pWriter, String pHeader) throws IOException {
    super.store(pWriter, pHeader);
  }
	
  public void store(OutputStream pOut, String pHeader) throws IOException {
    super.store(pOut, pHeader);
  }
	
  public void loadFromXML(InputStream pIn) throws IOException, InvalidPropertiesFormatException {
    super.loadFromXML(pIn);
  }
	
  public void storeToXML(OutputStream pOut, String pHeader) throws IOException {
    super.storeToXML(pOut, pHeader);
  }

  public void storeToXML(OutputStream pOut, String pHeader, String pEncode) throws IOException {
    super.storeToXML(pOut, pHeader, pEncode);
  }
	
  /**
   * @param pKey
   * @return the property value if it is a String, otherwise null
   */
  public String getProperty(String pKey) {
    // Values stored through put that are not Strings are invisible here and read as null. A null
    // key throws from ConcurrentHashMap.get.
    Object rc = svrProps.get(pKey);
    String str = (rc != null && rc instanceof String) ? (String)rc : null;
    return str;
  }
	
  /**
   * @param pKey
   * @param pDefault
   * @return the property value, or pDefault if there is none
   */
  public String getProperty(String pKey, String pDefault) {
    String val = getProperty(pKey);
    // The default also applies when the stored value is not a String.
    if (val == null) val = pDefault;
    return val;
  }
	
  public void list(PrintStream pOut) {
    super.list(pOut);
  }
	
  public void list(PrintWriter pOut) {
    super.list(pOut);
  }

  /**
   * Construct an object with the default properties.
   */
  public ServerProperties() {
    // Start the thread that handles property changes.
    mgr.start();
  }

  /**
   * Construct an object with the specified set of initial values.
   * @param defs the default properties.
   */
  public ServerProperties(Properties defs) {
    // this() starts the change manager before the defaults are copied. The copy writes svrProps
    // directly, so it queues no notifications.
    this();
    // propertyNames also lists keys from the defaults' own defaults chain, and throws
    // ClassCastException if any key is not a String.
    Enumeration defnames = defs.propertyNames();
    while (defnames.hasMoreElements()) {
      String defkey = (String) defnames.nextElement();
      // get returns only direct entries of defs, so keys that exist only in its nested defaults
      // are read through getProperty.
      Object defvalue = defs.get(defkey);
      if (defvalue == null) defvalue = defs.getProperty(defkey);
      if (defvalue != null) svrProps.put(defkey, defvalue);
    }
  }

    /**
     * The registerCallBack method allows a client to indicate what type of changes the client is interested in being
     * notified about. This is done via a pattern string that is used to match property keys. If any of the properties that
     * match this pattern string are changed, the client gets notified. A pattern is essentially a reg ex for matching
     * against property keys. See description of String matches method for more info on pattern matching behavior. The usual
     * caveats related to illegal patterns apply. A client may register multiple callbacks for the same pattern. The
     * result of registering multiple callbacks for the same pattern is that all clients are notified if the changes match
     * their pattern.
     * 
     * @param pattern
     *            A string used to match property keys for notification
     * @param callback
     *            The call back method for clients to handle notification of changes
     * @return ServerPropertyCallbackHandle A callback handle for unregistering callbacks.
     */
    public ServerPropertyCallbackHandle registerCallBack(String pattern, ServerPropertyChangeEvent callback) {
        // first check to see if we already have some callbacks using this
        // pattern; access is synchronized on the callbacks map.
        ServerPropertyCallbackHandle cbh = null;
        // The callbacks map is locked for every register and unregister. Registering the same
        // pattern again appends to its list.
        synchronized (callbacks) {
            ArrayList<ServerPropertyCallbackHandle> cbs = callbacks.get(pattern);
            if (cbs == null) {
                cbs = new ArrayList<ServerPropertyCallbackHandle>();
            }
            // Every registration gets its own handle, even for a callback already registered, so
            // unregistering one handle leaves the others active.
            cbh = new ServerPropertyCallbackHandle(pattern, callback);
            cbs.add(cbh);
            callbacks.put(pattern, cbs);
        }
        return cbh;
    }

    /**
     * The unregisterCallBack method allows clients to remove a property change callback. The client must pass in the
     * ServerPropertyCallbackHandle returned by a prior call to the registerCallBack method. If the callback handle provided
     * is for a pattern that is not in the callbacks attribute, this method returns without affecting the callbacks
     * attribute.
     * 
     * @param handle
     *            The callBack handle returned from a prior call to the registerCallBack method
     */
    public void unregisterCallBack(ServerPropertyCallbackHandle handle) {
        synchronized (callbacks) {
            ArrayList<ServerPropertyCallbackHandle> cbs = callbacks.get(handle.getPattern());
            if (cbs == null) {
                // Removing an absent pattern changes nothing.
                callbacks.remove(handle.getPattern());
                return;
            }
            int idx = cbs.indexOf(handle);
            if (idx > -1) {
                cbs.remove(idx);
            }
            // An empty list is dropped, so the pattern no longer takes part in matching.
            if (cbs.size() == 0) {
                callbacks.remove(handle.getPattern());
            }
        }
    }

  /**
   * The checkForCallback method check for callbacks associated with property key that matches the the key provided. If
   * matching callbacks are found, a ServerPropertyChange object containing the information about the change that was made
   * to the property is generated and placed on the queue.
   */
  private void checkForCallback(String key, String oldvalue, String newvalue) {
    synchronized (callbacks) {
      Set<String> keys = callbacks.keySet();
      String dyo = "change";
      Iterator<String> it = keys.iterator();
      while (it.hasNext()) {
        String pattern = it.next();
        // String.matches must match the whole key: "watt.*" matches "watt.debug.level", while "watt"
        // matches only the key "watt". An invalid pattern throws PatternSyntaxException out of
        // setProperty after the value is stored.
        if (key.matches(pattern)) {
          // found a match
          ArrayList<ServerPropertyCallbackHandle> cbs = callbacks.get(pattern);
          // An empty list is passed over and matching goes on with the next pattern.
          if (cbs.size() > 0) {
            // "add" when the key had no value before, otherwise "change".
            if (oldvalue == null) {
              dyo = "add";
            } else {
              if (newvalue == null) {
                dyo = "delete";
              }
            }
            // A copy of the list is queued, so handles added or removed later do not change who is
            // called.
            ServerPropertyChange spc = new ServerPropertyChange(dyo, key, oldvalue, newvalue,
                new ArrayList<ServerPropertyCallbackHandle>(cbs));
            boolean interrupted = false;
            while (true) {
              try {
                // put blocks the setting thread while 250000 changes are pending. An interrupt is
                // kept for the caller and the change is still queued.
                queue.put(spc);
                break;
              } catch (InterruptedException ie) {
                interrupted = true;
              }
            }
            if (interrupted) Thread.currentThread().interrupt();
            // The callbacks of every matching pattern are queued. A key matched by both "watt.*"
            // and its own exact pattern notifies both lists.
          }
        }
      }
    }
  }

  /**
   * Counts svrProps only. The inherited Hashtable storage is never filled by these overrides.
   */
  public int size() {
    int rc = 0;
	rc = svrProps.size();
    return rc;
  }

  public boolean isEmpty() {
    boolean rc = false;
    rc = svrProps.isEmpty();
    return rc;
  }

  public java.util.Enumeration<Object> propertyNames() {
    return keys();
  }

  /**
   * Both enumerations snapshot svrProps when created: type 0 for keys, 1 for values. Later changes
   * are not reflected.
   */
  public java.util.Enumeration<Object> keys() {
    return new Enumerator<Object>(0);
  }

  public java.util.Enumeration<Object> elements() {
    return new Enumerator<Object>(1);
  }

  /**
   * Returns <code>true</code> if this <code>ServerProperties</code> object contains at least one key to value mapping that
   * has the specified value.
   */
  public boolean contains(Object val) {
    boolean rc = false;
    if (val != null) rc = svrProps.containsValue(val);
    return rc;
  }

  /**
   * Returns <code>true</code> if this <code>ServerProperties</code> object contains at least one key to value mapping that
   * has the specified value.
   */
  public boolean containsValue(Object val) {
    boolean rc = false;
    if (val != null) rc = svrProps.containsValue(val);
    return rc;
  }

  /**
   * Returns <code>true</code> if this <code>ServerProperties</code> object contains at least one key to value mapping that
   * has the specified key.
   */
  public boolean containsKey(Object key) {
    boolean rc = false;
    if (key != null) rc = svrProps.containsKey(key);
    return rc;
  }

  /**
   * Return the contents of this <code>ServerProperties</code> object hashed on the specified key.
   */ 
  public Object get(Object key) {
    Object rc = null;
    if (key != null) rc = svrProps.get(key);
    return rc;
  }

  /**
   * Add the specified key to value mapping to this <code>ServerProperties</code> object. The set of keys and associated
   * mapped values is defined by the Properties class. The value is most often a <code>String</code>, but can be any value
   * object.
   * 
   * @param key
   * @param val
   * @return the previous value associated with this key if it is not found then, null.
   */
  public Object put(Object key, Object val) {
    // Rejects null keys and values, as Hashtable does, before anything is stored.
    if (val == null || key == null) throw new NullPointerException();
    Object rc = null;
    rc = svrProps.put(key, val);
    return rc;
  }

  /**
   * A null key throws. Removal queues no notification.
   */
  public Object remove(Object key) {
    if (key == null) throw new NullPointerException();
    Object rc = null;
    rc = svrProps.remove(key);
    return rc;
  }

  /**
   * Copies all of the mappings from the specified <code>Map</code> to this <code>ServerProperties</code> object. These
   * mappings will replace all mappings that this object had for any of the keys currently in the specified
   * <code>Map</code>.
   * 
   * @param t the mappings that are to be stored in this <code>Properties</code> object.
   * 
   */
  public void putAll(Map<? extends Object, ? extends Object> t) {
    // Every value is checked before anything is stored, so a null value leaves the map unchanged.
    Collection set = t.values();
    Object[] vals = new Object[set.size()];
    vals = set.toArray();
    for (int i = 0; i < vals.length; i++) { 
      if (vals[i] == null) throw new NullPointerException();
    }
    svrProps.putAll(t);
  }

  /**
   * Return a set view of the keys for this <code>ServerProperties</code> object. The set of keys is backed by this
   * <code>ServerProperties</code> object. Changes made to either one will propagate to the other.
   * 
   * @return java.util.Set
   */
  public Set<Object> keySet() {
    // Live ConcurrentHashMap views. Iteration is weakly consistent and never throws
    // ConcurrentModificationException.
    Set<Object> set = null;
    set = svrProps.keySet();
    return set;
  }

  /**
   * Return a set view of the key/value mappings for this <code>ServerProperties</code>. The set is backed by this
   * <code>ServerProperties</code> object. Changes made to either one will propagate to the other.
   * 
   * @return java.util.Set
   */
  public Set<Map.Entry<Object, Object>> entrySet() {
    Set<Map.Entry<Object, Object>> set = null;
    set = svrProps.entrySet();
    return set;
  }

  /**
   * Return a collection view of the values for this <code>ServerProperties</code> object.
   */
  public Collection<Object> values() {
    Collection<Object> col = null;
    col = svrProps.values();
    return col;
  }

  /**
   * <code>Enumerator</code> provides an implementation of the java.util.Enumeration interface. It is used to return the
   * keys or values of this <code>ServerProperties</code> object.
   */
  private class Enumerator<T> implements Enumeration<T> {

    private ArrayList<Object> list = new ArrayList();
    private int idx = 0;

    Enumerator(int type) {
      Set<Object> keys;
      Collection<Object> values;
      if (type == 0) {
        keys = keySet();
        Object keyarray[] = keys.toArray();
        for (int i=0; i<keyarray.length; i++) list.add(keyarray[i]);
      } else {
        values = values();
        Object valarray[] = values.toArray();
        for (int i=0; i<valarray.length; i++) list.add(valarray[i]);
      }
    }
  
    public boolean hasMoreElements() {
      return (idx < list.size());
    }
  
    public T nextElement() {
      // Past the end this returns null instead of throwing, so a null element cannot be told apart
      // from the end. Use hasMoreElements.
      if (idx >= list.size()) return null;
      return (T)(list.get(idx++));
    }
  }

  /**
   * A class used for inter-thread communication of a property change.  It is placed on the queue when a property value has changed.
   * <P>
   */
  class ServerPropertyChange {

    private String action, key, oldValue, newValue;
    private ArrayList<ServerPropertyCallbackHandle> cbs;

    public ServerPropertyChange() {

    }

    public ServerPropertyChange(String pAction, String pKey, String pOldVal,
                                String pNewVal, ArrayList<ServerPropertyCallbackHandle> pCbs) {
      action = pAction;
      key = pKey;
      oldValue = pOldVal;
      newValue = pNewVal;
      cbs = pCbs;
    }

    public String getAction() {
      return action;
    }

    public void setAction(String pAction) {
      action = pAction;
    }

    public String getKey() {
      return key;
    }

    public void setKey(String pKey) {
      key = pKey;
    }

    public String getOldValue() {
      return oldValue;
    }

    public void setOldValue(String pOldval) {
      oldValue = pOldval;
    }

    public String getNewValue() {
      return newValue;
    }

    public void setNewValue(String pNewval) {
      newValue = pNewval;
    }

    public ArrayList<ServerPropertyCallbackHandle> getCbs() {
      return cbs;
    }

    public void setCbs(ArrayList<ServerPropertyCallbackHandle> pCbs) {
      cbs = pCbs;
    }
  }

  /**
   * A thread class used for making a callback to the registered
   * consumer of a server property change.
   * <P>
   */
  class ServerPropertyChangeCallback extends Thread {

    private ServerPropertyChange event;
    private ServerPropertyChangeEvent callback;
    
    public ServerPropertyChangeCallback(ServerPropertyChange spc, ServerPropertyChangeEvent cb) {
      event = spc;
      callback = cb;
      // A daemon thread, so pending callbacks do not keep the JVM running.
      setDaemon(true);
    }

    /**
     * run method will invoke the appropriate method depending on the action
     * specified for the notification.
     */
    public void run() {
      // Matches the action strings set in checkForCallback. Any other action calls nothing.
      if (event.getAction().equals("add")) {
        callback.onAdd(event.getKey(), event.getNewValue());
      } else if (event.getAction().equals("delete")) {
        callback.onDelete(event.getKey(), event.getOldValue());
      } else if (event.getAction().equals("change")) {
        callback.onChange(event.getKey(), event.getOldValue(), event.getNewValue());
      }
    }
  }

  /**
   * A thread class used to manage the ServerProperty change
   * callback mechanism.
   */
  class ServerPropertyChangeManager extends Thread {

    /**
     * constructor handles initialization for the manager
     * object.
     */
    public ServerPropertyChangeManager() {
      setDaemon(true); // does not keep the JVM alive
    }

    /**
     * run method watches the queue for property changes
     * and then issues callbacks to all registered handles of the change.
     */
    public void run() {
      while (true) {
        try {
          // Blocks until a change is queued. The loop never exits.
          ServerPropertyChange event = queue.take();
          ArrayList<ServerPropertyCallbackHandle> cbs = event.getCbs();
          if (cbs != null) {
            // Each handle runs on its own new thread. Callbacks for one change run concurrently,
            // and two quick changes to the same key may be delivered out of order.
            for (int i=0; i<cbs.size(); i++) {
              ServerPropertyCallbackHandle hndl = cbs.get(i);
              ServerPropertyChangeCallback cb = new ServerPropertyChangeCallback(event, hndl.getCallback());
              cb.start();
            }
          }
        } catch (Throwable t) {
          // Catch anything that occurs.
          String text = com.wm.util.text.Strings.getErrorText(t, false);
          // Catching Throwable keeps the loop alive after a failure. Exceptions thrown by
          // callbacks occur on their own threads and never reach here.
          JournalLogger.logDebugPlus(9998, 109, text);
        }
      }
    }
  }

  /**
   * For testing only.
   */
  public static void main(String argv[]) {
    try {
      Properties props = new ServerProperties();
      // Needs a properties file path as the first argument. Without one, the exception is caught
      // below and only printed.
      File cnf = new File(argv[0]);
      FileInputStream in = new FileInputStream(cnf);
      try {
        props.load(in);
      } finally {
        in.close();
      }
      Enumeration keys = props.keys();
      // Iterate through the keys and values and dump them to
      // System.out.
      while (keys.hasMoreElements()) {
        String key = (String) keys.nextElement();
        String value = props.getProperty(key);
        System.out.println(key + "=" + value);
      }

      // Read and change the debug level.
      String debugkey = "watt.debug.level";
      String debug = props.getProperty(debugkey);
      System.out.println(debugkey + "=" + debug);
      // setProperty returns the previous value, not the new one.
      String newDebug = (String)props.setProperty(debugkey, "debug");
      debug = props.getProperty(debugkey);
      System.out.println(debugkey + "=" + debug);
      // A non-String value: getProperty returns null for this key, although get returns the
      // Integer.
      props.put("PIE-44131", Integer.valueOf("123"));
      Integer i = (Integer)props.get("PIE-44131");
      props.put("instrumentationKey1", (Double)123456.99);
      props.put("instrumentationKey2", (int)100);
      props.put("instrumentationKey1Str", (Float.valueOf((float)567.88)).toString());
      IDataMap map = new IDataMap();
      map.put("containsKey.instrumentationKey1", props.containsKey("instrumentationKey1"));
      map.put("containsKey.instrumentationKey2", props.containsKey("instrumentationKey2"));
      map.put("containsKey.instrumentationKey1Str", props.containsKey("instrumentationKey1Str"));
      Object k1 = props.get("instrumentationKey1");
      map.put("instrumentationKey1", k1 == null ? "null" : k1);
      Object k2 = props.get("instrumentationKey2");
      map.put("instrumentationKey2", k2 == null ? "null" : k2);
      Object k3 = props.get("instrumentationKey1Str");
      map.put("instrumentationKey1Str", k3 == null ? "null" : k3);

      props.remove("instrumentationKey1");
      props.remove("instrumentationKey2");
      props.remove("instrumentationKey1Str");

      // test the callback mechanism
      ServerPropertyChangeEvent callback1 = new ServerPropertyChangeEvent() {
        public void onAdd(String propName, String propValue) {
          System.out.println("CB1: onAdd: key="+propName+", value="+propValue);
        }
        public void onDelete(String propName, String propOldValue) {
          System.out.println("CB1: onDelete: key="+propName+", old value="+propOldValue);
        }
        public void onChange(String propName, String propOldValue, String propNewValue) {
          System.out.println("CB1: onChange: key="+propName+", old value="+propOldValue+", new value="+propNewValue);
        }
      };
      ServerPropertyChangeEvent callback2 = new ServerPropertyChangeEvent() {
        public void onAdd(String propName, String propValue) {
          System.out.println("CB2: onAdd: key="+propName+", value="+propValue);
        }
        public void onDelete(String propName, String propOldValue) {
          System.out.println("CB2: onDelete: key="+propName+", old value="+propOldValue);
        }
        public void onChange(String propName, String propOldValue, String propNewValue) {
          System.out.println("CB2: onChange: key="+propName+", old value="+propOldValue+", new value="+propNewValue);
        }
      };
      ServerPropertyChangeEvent callback3 = new ServerPropertyChangeEvent() {
        public void onAdd(String propName, String propValue) {
          System.out.println("CB3: onAdd: key="+propName+", value="+propValue);
        }
        public void onDelete(String propName, String propOldValue) {
          System.out.println("CB3: onDelete: key="+propName+", old value="+propOldValue);
        }
        public void onChange(String propName, String propOldValue, String propNewValue) {
          System.out.println("CB3: onChange: key="+propName+", old value="+propOldValue+", new value="+propNewValue);
        }
      };
 
      ServerPropertyCallbackHandle callbackhdl1 = ((ServerProperties)props).registerCallBack(debugkey, callback1);
      newDebug = (String)props.setProperty(debugkey, "trace");
      newDebug = (String)props.setProperty(debugkey, "Info");
      // "watt.*" also matches debugkey, so a change to it notifies the callbacks of both
      // matching patterns.
      ServerPropertyCallbackHandle callbackhdl2 = ((ServerProperties)props).registerCallBack("watt.*", callback2);
      newDebug = (String)props.setProperty("watt.server.thread.aging.limit", "6666");
      newDebug = (String)props.setProperty("watt.server.thread.usage.limit", "123456");
      ServerPropertyCallbackHandle callbackhdl3 = ((ServerProperties)props).registerCallBack("watt.*", callback3);
      // callback2 and callback3 now share the "watt.*" list, so both run for each of these
      // changes.
      newDebug = (String)props.setProperty("watt.server.thread.aging.limit", "7777");
      newDebug = (String)props.setProperty("watt.server.thread.usage.limit", "987654");
      ((ServerProperties)props).unregisterCallBack(callbackhdl2);
      newDebug = (String)props.setProperty("watt.server.thread.aging.limit", "8888");
      newDebug = (String)props.setProperty("watt.server.thread.usage.limit", "555555");
      ((ServerProperties)props).unregisterCallBack(callbackhdl3);
      // After both "watt.*" handles are gone that list is empty and dropped, so only callback1 can
      // still be called.
      newDebug = (String)props.setProperty(debugkey, "trace");
      newDebug = (String)props.setProperty("watt.server.thread.aging.limit", "60");
      ((ServerProperties)props).unregisterCallBack(callbackhdl1);
      newDebug = (String)props.setProperty(debugkey, "trace");
      newDebug = (String)props.setProperty("watt.server.thread.aging.limit", "60");

      keys = props.keys();
      while (keys.hasMoreElements()) {
        String key = (String) keys.nextElement();
        // Skipped because getProperty would print null for the Integer stored here.
        if (key.equals("PIE-44131")) continue;
        String value = props.getProperty(key);
        System.out.println(key + "=" + value);
      }
      Object vals[];
      Collection values = props.values();
      vals = values.toArray();
      for (int j=0; j<vals.length; j++) {
        System.out.println("value="+vals[j]);
      }

    } catch (Exception e) {
      System.out.println("Exception: " + e.getMessage());
    }
  }
}
