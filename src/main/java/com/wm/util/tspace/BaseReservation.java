package com.wm.util.tspace;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Date;
import java.util.UUID;

/**
 * A reservation of temporary space: a unique id, the reserved size, an expiry date and a count
 * of references. The resource is released when the last reference is removed.
 */
public abstract class BaseReservation {

	/** Unique id of this reservation. */
	protected String id;

	protected long size;

	protected Date expirationDate;

	protected int refCount;

	protected BaseReservation(long size, Date expirationDate, int startingRefCount)
	throws ReservationInitException
	{
		this.id = UUID.randomUUID().toString().replace("-", "");
		this.size = size;
		this.expirationDate = expirationDate;
		this.refCount = startingRefCount;
	}

	public abstract InputStream getInputStream() throws IOException;

	public abstract OutputStream getOutputStream() throws IOException;

	public abstract URL getLocation() throws UnsupportedOperationException;

	public abstract boolean releaseResource();

	/**
	 * Removes a reference; the resource is released when none is left.
	 */
	public void removeReference() {
		boolean release;
		synchronized (this) {
			release = --refCount <= 0;
		}
		if (release)
			releaseResource();
	}

	/**
	 * Restores the base fields from the document and returns the subclass's part of it.
	 */
	protected IData setIDataUtil(IData idata) {
		id = ValuesEmulator.getString(idata, "id");
		size = Long.parseLong(ValuesEmulator.getString(idata, "size"));
		String exp = ValuesEmulator.getString(idata, "expirationDate");
		expirationDate = exp == null ? null : new Date(Long.parseLong(exp));
		refCount = Integer.parseInt(ValuesEmulator.getString(idata, "refCount"));
		IData data = (IData) ValuesEmulator.get(idata, "data");
		return data == null ? IDataFactory.create() : data;
	}

	/**
	 * Returns a document with the base fields and the subclass's part under "data".
	 */
	protected IData getIDataUtil(IData data) {
		IData idata = IDataFactory.create();
		ValuesEmulator.put(idata, "id", id);
		ValuesEmulator.put(idata, "size", String.valueOf(size));
		if (expirationDate != null)
			ValuesEmulator.put(idata, "expirationDate", String.valueOf(expirationDate.getTime()));
		ValuesEmulator.put(idata, "refCount", String.valueOf(refCount));
		ValuesEmulator.put(idata, "data", data);
		return idata;
	}
}
