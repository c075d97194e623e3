/*
 * Supplies a list-based resource bundle of flow step type names in which each key maps to the
 * identical string, so a lookup of "LOOP" returns "LOOP".
 */
package com.wm.lang.flow.resources;

import java.util.ListResourceBundle;

public class FlowTypesBundle extends ListResourceBundle
{
	@Override
	public Object[][] getContents()
	{
		return contents;
	}



	/**
	 * All 30 rows use the same text as key and value. A step type with no row here makes getString
	 * throw MissingResourceException.
	 */
	static final Object contents[][] =
		{
        {"INVOKE","INVOKE"},
        {"BRANCH","BRANCH"},
        {"RETRY","RETRY"},
        {"SEQUENCE","SEQUENCE"},
        {"LOOP","LOOP"},
        {"MAP","MAP"},
        {"EXIT","EXIT"},
        {"NOTIFY","NOTIFY"},
        {"SPAWN","SPAWN"},
        {"WAIT","WAIT"},
        {"MAPINVOKE","MAPINVOKE"},
        {"TRY","TRY"},
        {"CATCH","CATCH"},
        {"FINALLY","FINALLY"},
        {"IF","IF"},
        {"ELSEIF","ELSEIF"},
        {"ELSE","ELSE"},
        {"WHILE","WHILE"},
        {"DO","DO"},
        {"UNTIL","UNTIL"},
        {"SWITCH","SWITCH"},
        {"CASE","CASE"},
        {"ROOT","ROOT"},
        {"BREAK","BREAK"},
        {"CONTINUE","CONTINUE"},
        {"MAPCOPY","MAPCOPY"},
        {"MAPDELETE","MAPDELETE"},
        {"MAPSET","MAPSET"},
        {"MAPEMPTY","MAPEMPTY"},
        {"MAPFOREACH","MAPFOREACH"}};

}
