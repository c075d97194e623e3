/*
 * String constants for global variables: field names, the config folder and file, status words,
 * and the key and handle prefixes read by GlobalVariables.
 */
package com.wm.util;

public class GlobalVariablesConstants {
    
    public static final String PACKAGE_NAME = "packageName";
    public static final String KEY = "key";
    public static final String VALUE = "value";
    public static final String IS_SECURE = "isSecure";
    public static final String CONFIG_DIR = "config";
    public static final String CONFIG_FILENAME = "globalVariables.cnf";
    public static final String GLOBAL_VARIABLES = "globalVariables";
    /**
     * GlobalVariables.createHandle prepends this to a key, so secure variable "db" is stored in
     * the password manager under "gvhandle.db", and the map keeps that handle as its value.
     */
    public static final String HANDLE_PREFIX = "gvhandle.";
    public static final String MESSAGE = "message";
    public static final String STATUS = "status";
    public static final String ERROR = "Error";
    public static final String SUCCESS = "Success";
    public static final String SPECIAL_CHAR_LIST = "? ~ ` ! @ # $ % ^ & * ( ) - + = { } | [ ] \\ : \" ; ' < > , /";
    /**
     * A key such as "server:x" reads x from the server map only, and "package:x" reads x from
     * package variables only; an unprefixed key falls back from package to server.
     */
    public static final String SERVER_SCOPE_PREFIX = "server:";
    public static final String PACKAGE_SCOPE_PREFIX = "package:";
    public static final String PASSWORD_FIELD_ASTERISKS = "*****";
    public static final String GLOBAL_VARIABLE_PROCESSOR_TYPE = "globalVariable";
}
