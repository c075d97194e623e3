package com.wm.util.coder;

import com.wm.data.IData;

/** An object that a coder stores as an IData and restores from one. */
public interface IDataCodable {

	IData getIData();

	void setIData(IData data);
}
