/*
 * Keeps a process-wide list of permitted class names and rejects any other name with
 * ClassNotFoundException once checking is switched on. The list is read from an XML file through
 * IDataXMLCoder, taking the string array stored under "classlist", and can be replaced, extended
 * or reduced at runtime. Each rejected name is printed and stored once in a second list, which
 * dumpRuntimeClasses writes back in the same "classlist" format, so that file can later be loaded
 * as a whitelist. Both lists are static and shared by every caller in the JVM.
 */
package com.wm.util;

import com.talrero.is.util.IDataMap;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class WhiteListClassChecker
{
  /**
   * An ArrayList, so adding a name twice stores it twice, and remove(String) then drops only one
   * copy.
   */
  private static ArrayList<String> whiteListClasses = new ArrayList<String>();
  /**
   * Holds the names reported through logMessage, each name at most once, until dumpRuntimeClasses
   * writes them out.
   */
  private static ArrayList<String> runtimeWhiteListClasses = new ArrayList<String>();
  /**
   * Starts false, so checkWhiteListClasses returns at once until setEnableCheckWhiteList(true) is
   * called.
   */
  private static boolean checkWhiteList;

  public static void setEnableCheckWhiteList(boolean whitelist) {
    checkWhiteList = whitelist;
  }

  /**
   * Replaces the whole list with the file's "classlist" array, unlike add(File), which appends to
   * it. A missing file leaves the current list unchanged.
   */
  public static void init(File whiteListfile) throws IOException
  {
    if (whiteListfile.exists()) {
      IDataMap map = new IDataMap();
      IDataXMLCoder coder = new IDataXMLCoder();
      map = new IDataMap(coder.readFromFile(whiteListfile));
      whiteListClasses = new ArrayList<String>(Arrays.asList(map.getAsStringArray("classlist")));
    }
  }
  public static synchronized void add(File whiteListfile) throws IOException {
    if (whiteListfile.exists()) {
      IDataMap map = new IDataMap();
      IDataXMLCoder coder = new IDataXMLCoder();
      map = new IDataMap(coder.readFromFile(whiteListfile));
      ArrayList<String> classes = new ArrayList<String>(Arrays.asList(map.getAsStringArray("classlist")));
      whiteListClasses.addAll(classes);
    }
  }

  public static synchronized void add(ArrayList<String> classes){
    whiteListClasses.addAll(classes);
  }
  public static synchronized void add(String clazz) { whiteListClasses.add(clazz);}

  /**
   * Uses removeAll, so every copy of each name listed in the file is dropped.
   */
  public static synchronized void remove(File whiteListfile) throws IOException {
    if (whiteListfile.exists()) {
      IDataMap map = new IDataMap();
      IDataXMLCoder coder = new IDataXMLCoder();
      map = new IDataMap(coder.readFromFile(whiteListfile));
      ArrayList<String> classes = new ArrayList<String>(Arrays.asList(map.getAsStringArray("classlist")));
      whiteListClasses.removeAll(classes);
    }
  }
  public static synchronized void remove(ArrayList<String> classes){
    whiteListClasses.removeAll(classes);
  }
  public static synchronized void remove(String clazz){
    whiteListClasses.remove(clazz);
  }

  /**
   * A null name passes. For an unlisted name, the checked name is reduced first:
   * "com.a.Outer$Inner" is checked as "com.a.Outer", and "[[Ljava.lang.String;" as
   * "java.lang.String". The call passes if the reduced name is listed.
   */
  public static synchronized void checkWhiteListClasses(String name) throws ClassNotFoundException {
    if(!checkWhiteList)
      return;
    if ((name != null) && (!whiteListClasses.contains(name))) {
      String className = name;
      if (name.contains("$")) {
        className = name.substring(0, name.indexOf("$"));
      }

      // If the class is in form "[[Ljava.lang.String" then the webmethod deserilization can't
      // get the component. This class name conversion in that case.
      if(name.contains("[L")){
        // Takes the text after "[L" and removes the semicolon. For example, "[Lcom.a.B;" gives
        // "com.a.B".
        className = name.substring(name.indexOf("[L")+2);
        className = className.replace(";","");
      }
      if ((className != null) && (!whiteListClasses.contains(className))) {
        // There is no need check for primitive type(except void), see also Class.isPrimitive().
        if(className.startsWith("[")){
          Class clazz = Class.forName("["+className.replace("[","")).getComponentType();
          if(clazz.isPrimitive()){
            return;
          }
        }
        // Records the name before throwing, so it appears in the runtime list and the console
        // output.
        logMessage("checkWhiteListClasses",name);
        throw new ClassNotFoundException("Class:" + name + ", not in White List");
      }
    }
  }

  /**
   * Prints only names that are in neither list, then stores them, so repeated rejections of one
   * class print once.
   */
  public static synchronized void logMessage(String from, String className) {
    if ((!whiteListClasses.contains(className)) && (!runtimeWhiteListClasses.contains(className))){
      System.out.println("**** From : " + from + "; ClassName : " + className);
      runtimeWhiteListClasses.add(className);
    }
  }

  /**
   * Writes nothing, and creates no file, when no name has been recorded.
   */
  public static void dumpRuntimeClasses(File runtimeClassListFile)
    throws IOException
  {
    if (runtimeWhiteListClasses.size() > 0) {
      IDataMap map = new IDataMap();
      IDataXMLCoder coder = new IDataXMLCoder();
      map.put("classlist", runtimeWhiteListClasses.toArray(new String[runtimeWhiteListClasses.size()]));
      coder.writeToFile(runtimeClassListFile, map.getIData());
    }
  }
}
