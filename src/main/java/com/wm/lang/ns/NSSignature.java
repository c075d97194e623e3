/*
 * Pairs the input and output records of a service and converts them to and from IData. create
 * always gives two non-null records, using an empty record for a missing sig_in or sig_out. The
 * constructor and setters accept null, and getAsData then leaves that key out.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

/**
 * The input and output records of a service (keys <code>sig_in</code>, <code>sig_out</code>).
 */
public class NSSignature {

	public static final String KEY_IN = "sig_in";
	public static final String KEY_OUT = "sig_out";

	private NSRecord input;
	private NSRecord output;

	public NSSignature(NSRecord input, NSRecord output) {
		this.input = input;
		this.output = output;
	}

	/** The signature the data describes; a side that is absent is an empty record. */
	public static NSSignature create(Namespace ns, IData data) {
		// The data must not be null; NSService passes an empty IData when a node has no signature.
		IDataCursor c = data.getCursor();
		IData in = IDataUtil.getIData(c, KEY_IN);
		IData out = IDataUtil.getIData(c, KEY_OUT);
		c.destroy();
		return new NSSignature(in == null ? new NSRecord(ns) : NSRecord.create(ns, in),
				out == null ? new NSRecord(ns) : NSRecord.create(ns, out));
	}

	public NSRecord getInput() {
		return input;
	}

	public void setInput(NSRecord input) {
		this.input = input;
	}

	public NSRecord getOutput() {
		return output;
	}

	public void setOutput(NSRecord output) {
		this.output = output;
	}

	public IData getAsData() {
		IData data = IDataFactory.create();
		IDataCursor c = data.getCursor();
		if (input != null) {
			c.insertAfter(KEY_IN, input.getAsData());
		}
		if (output != null) {
			c.insertAfter(KEY_OUT, output.getAsData());
		}
		c.destroy();
		return data;
	}
}
