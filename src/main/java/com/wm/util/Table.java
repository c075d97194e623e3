package com.wm.util;

/** Rows of records held under one key of a Values. */
public class Table {

	private final Values[] rows;

	public Table(Values[] rows) {
		this.rows = rows;
	}

	public Values[] getValues() {
		return rows;
	}
}
